/*
 * Drives restocking of one group of doors by barcode scanning: it reads the door list, the goods
 * still to stock, their sub goods and the device credentials from the launching intent, then
 * treats each scan result as either a main item or one of its bound sub goods. Scans pass from
 * handleResult to doFillGoodsLogic, which collects a main code and up to two sub codes in the temp
 * fields until the combination matches an entry of fillBill, then writes that item's barcode,
 * title, goodsid and image onto the current door and prunes fillBill. Door-closed events then
 * either return the updated door list to the caller or open the next door that can still be
 * charged and resume scanning.
 */
package com.pelmevex.zozo.activity.magicBox;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.dialog.ConfirmDialog;
import com.pelmevex.zozo.event.MsgMgrEvent;
import com.pelmevex.zozo.manager.HZXFrameMgr;

import java.util.ArrayList;

public class BuhuoQRScanActivity extends NewQRScanActivity {

    /**
     * Set from isFinishedFillGoods when the current door reports closed; true means no door in the
     * group can still be charged.
     */
    private boolean isfinish = false;

    private boolean isThisDoorFirstScan = false;  // 是否当前柜子的第一次打开
    private String subTempBarcode = "";
    /**
     * Door number being stocked; 0 means none was passed in. Only the PerDoor whose door equals
     * this value is written by a scan, and decideOpenWhichBox moves it on to the next chargeable
     * door.
     */
    private int currentDoor;
    /**
     * Scan state for the item being built on the current door: the accepted main code and up to
     * two sub codes, each empty until set. resetTemp clears all three after a door is assigned, so
     * a half-built combination never carries over to the next item.
     */
    private String tempMainCode = "";
    private String tempSubCode1 = "";
    private String tempSubCode2 = "";

    /**
     * Replaced by the intent extra in afterInitView; its PerDoor entries are updated in place by
     * scans and handed back to the caller by finishBuhuo and onBackPressed.
     */
    protected ArrayList<PerDoor> doorList = new ArrayList<PerDoor>();   //传递过来的柜子列表
    /**
     * Full goods list as passed in; the name, image, id and binding lookups read this list, so
     * they still work for goods already placed on a door.
     */
    protected ArrayList<Goods> goodsList = new ArrayList<Goods>();     //柜子货道货物信息列表
    /**
     * Goods whose barcode has been found on some door; initFillData adds to it without duplicates
     * and subtracts it from fillBill.
     */
    protected ArrayList<Goods> goodsInDoorList = new ArrayList<Goods>();
    protected ArrayList<SubGoods> subGoodsList = new ArrayList<SubGoods>();  //赠品信息列表
    /**
     * Starts as a copy of goodsList and only shrinks in initFillData. Every binding check
     * (isCompleteFill2, isPartialMatch, is2SubGoodsMatch, isStillNeedFillSubGoods) looks only
     * here, so an item already placed on a door no longer matches.
     */
    protected ArrayList<Goods> fillBill = new ArrayList<Goods>();  //仍需补货的商品列表
    private boolean isCanScan = false;  //是否可以扫描
    private StringBuilder mSb = new StringBuilder();
    private int doorCloseTime; //关门时间
    private int doorCloseState;  //当前关门信息
    private int mainSubNum = 0;
    private String urlServerFill;  //补货服务器接口
    private String urlServerBuy;  //售货服务器接口
    private String mPublicId;
    private String mSeccode;

    @Override
    protected void afterInitView() {
        super.afterInitView();
        Intent intent = getIntent();
        intent.getExtras();
        // A missing currentDoor extra gives the default 0 and calls finish(), which only schedules
        // the close, so the statements below still run.
        currentDoor = intent.getIntExtra("currentDoor", 0);
        if (currentDoor == 0) {
            Log.e("[ZOZO]", "开门错误");
            finish();
        } else {
            isThisDoorFirstScan = true;
            isCanScan = true;
        }
        doorList.clear();
        goodsList.clear();


        // The lists are replaced by the deserialized extras; an extra that is absent makes the
        // field null.
        doorList = (ArrayList<PerDoor>) intent.getSerializableExtra("doorlist");
        goodsList = (ArrayList<Goods>) intent.getSerializableExtra("goodslist");
        subGoodsList = (ArrayList<SubGoods>) intent.getSerializableExtra("subgoodslist");


        // deviceId and mPassword are fields of the parent class; deviceId is the one later passed
        // to openBox.
        deviceId = intent.getStringExtra("device_id");
        mPassword = intent.getStringExtra("pwd_net");
        mPublicId = intent.getStringExtra("publicId");
        mSeccode = intent.getStringExtra("seccode");
        urlServerFill = intent.getStringExtra("urlServerFill");

        //初始化页面数据
        fillBill.addAll(goodsList);
        // Seeds fillBill with every goods entry, then initFillData removes those whose barcode is
        // already on a door, so only unplaced goods remain. Example: goods A, B, C with door 1
        // already holding B leaves fillBill as A, C.
        initFillData();
    }


    @Override
    protected void initTitleBar() {
        tv_title.setText("");
    }

    @Override
    protected void titleBackFunc() {
        // The back control in the title bar returns the door list as a result, the same way a
        // finished restock does.
        finishBuhuo();
    }

    @Override
    public void onEventMainThread(MsgMgrEvent event) {
        // The door-closed event acts only when currentDoor is among the doors reported shut; other
        // doors closing are logged and ignored.
        switch (event.event) {
            case MME_DOORCLOSED:  //返回的所有柜子的状态， 需要判断传递过来的currentDoor 货道状态是否是关门状态
                ArrayList<Object> params = event.getParams();
                // params[0] is the number of doors reported and params[1] a byte array of (doorId,
                // status) pairs, so door i sits at index 2i and its status at 2i+1. Example: count
                // 2 with bytes 1,2,3,0 means door 1 has status 2 and door 3 status 0, so
                // doorIsClose becomes true when currentDoor is 1.
                int doorCount = (int) params.get(0);
                byte[] doorStatus = (byte[]) event.getParams().get(1);
                boolean doorIsClose = false;
                for (int i = 0; i < doorCount; i++) { // 得到每个货道的状态
                    byte doorId = doorStatus[i * 2];
                    byte doorStatusTmp = doorStatus[i * 2 + 1];
                    Log.e("[ZOZO]", "doorClosed door=" + doorId + " status=" + doorStatusTmp);
                    if (doorId == currentDoor && (doorStatusTmp == 2)) {  //2表示门关了
                        doorIsClose = true;  // 关门了
                        break;
                    }
                }

                if (doorIsClose) {

                    // Once the current door is shut, the group is finished only when no PerDoor
                    // still reports canCharge; otherwise any scan dialog still showing is
                    // dismissed, the next chargeable door is opened and scanning restarts.
                    isfinish = isFinishedFillGoods();
                    Log.e("[ZOZO]", "doorClosed isfinish=" + isfinish);
                    if (isfinish) {  //表示没有可充值的柜子了
                        finishBuhuo();
                    } else {
                        if (null != mConfirmDialog) {
                            mConfirmDialog.dismiss();
                        }
                        decideOpenWhichBox();
                        reScan();
                    }
                } else {
                    Log.e("[ZOZO]", "doorClosed currentdoor is not closed");
                }
                break;
            case MME_BOXOFFLINE:   //表示盒子掉线了
                notifyBoxOffline();
                break;
            case MME_GOODSFULL:     //表示所有货道都被占满了
                // Ends the activity without setting a result, so the caller gets no door list on
                // this path.
                finish();
                break;
        }
    }


    /**
     * 检查当前柜子组是否充值完毕
     */
    private boolean isFinishedFillGoods() {
        // An empty door list counts as finished; the first door that can still be charged ends the
        // check with false.
        for (PerDoor tmp : doorList) {
            if (tmp.canCharge()) {    //还有可以充值的柜子，就返回false,表示还没充值完
                return false;
            }
        }
        return true;
    }


    /**
     * Shows a confirm dialog for the offline box; confirming dismisses it and calls finish() with
     * no result set, so door changes made so far are not passed back.
     */
    private void notifyBoxOffline() {
        //盒子掉线 弹窗提醒
        mConfirmDialog = new ConfirmDialog(BuhuoQRScanActivity.this, R.style.MyDialogStyle, "盒子掉线了,请稍后重试！", new ConfirmDialog.OnCloseListener() {

            @Override
            public void onClick(Dialog dialog, boolean confirm, String str) {
                if (confirm) {
                    Log.e("[ZOZO]", "box_already_offLine");
                    dialog.dismiss();
                    finish();
                }
            }
        });
        mConfirmDialog.setTitle("提示");
        mConfirmDialog.show();
        Window dialogWindow = mConfirmDialog.getWindow();
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Width is set to 80% of the display width in pixels: a 1080 px wide screen gives an 864
        // px dialog.
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(p);
    }

    @Override
    protected void showScanSuccessDialog(String str, final int type) {
        //扫码结果提示
        mConfirmDialog = new ConfirmDialog(BuhuoQRScanActivity.this, R.style.MyDialogStyle, str, new ConfirmDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm, String str) {
                if (confirm) {
                    Log.e("[ZOZO]", "good_scan_success");
                    dialog.dismiss();
                    // Clearing the reference means the door-closed handler, which checks for null,
                    // does not dismiss a dialog that is already gone.
                    mConfirmDialog = null;
                    if (type == 0) {
                        reScan();
                    } else if (type == 1) {
                        reScan();
                    }
                }

            }
        });
        mConfirmDialog.setTitle("提示");
        mConfirmDialog.show();
        Window dialogWindow = mConfirmDialog.getWindow();
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(p);
    }

    @Override
    public void handleResult(String result) {
        //扫码，如果是合格的就加到扫码列表
        Log.e("[ZOZO]", "scaned_test: " + result);
        doFillGoodsLogic(result);
    }


    /**
     * Picks the first PerDoor in list order that can still be charged and sends an open command
     * for it. The door-closed handler calls this only after isFinishedFillGoods returned false, so
     * there a chargeable door exists and currentDoor moves to it.
     */
    private void decideOpenWhichBox() {  //判断打开哪个盒子.
        if (doorList == null) {
            Log.e("[ZOZO]", "decideOpenWhichBox doorList is empty");
            return;
        }
        for (PerDoor tmp : doorList) {
            Log.e("[ZOZO]", "decide_barCode: " + tmp.barcode);
            if (tmp.canCharge()) {   //找到第一个可以补货的柜子
                currentDoor = tmp.door;
                Log.e("[ZOZO]", "for_currentDoor: " + currentDoor);
                break;
            }
        }
        if (currentDoor > 0) {  //打开盒子
            isCanScan = true;
            Log.e("[ZOZO]", "currentDoor" + currentDoor + "  deviceId  " + deviceId);
            openBox(currentDoor, deviceId);
            isThisDoorFirstScan = true;
        }
    }

    /**
     * 根据一个扫码的子货 获取包含这个子货的商品名
     */
    private String getRelativeGoodsBySubGoods(String barcode) {
        // Builds a hint naming the main goods a scanned sub code could belong to, leaving out
        // mains already on a door. The first loop finds an unplaced item bound to exactly this
        // code; the second finds one whose two-code group contains it and also names that group's
        // other sub. Each loop stops at its first hit even if that main is taken. Example: sub S
        // bound alone to P and inside group S,T of Q gives "P\n或 Q和T"; with both parts empty the
        // result is "".
        String result = "";
        String mainOneSub = "";
        String twoSubMainName = "";
        String oneSubMainName = "";
        for (Goods goods : fillBill) {
            Log.e("[ZOZO]", "fillBill_getRelativeGoodsBySubGoods: " + goods.title);
            if (goods.subcode.equals(barcode)) {   //一个子货绑定
                if (!isExistingMainGoods(goods.barcode)) {   //这次的主货不冲突
                    twoSubMainName = checkGoodsNameMain(goods.barcode);
                }
                break;
            }
        }
        for (Goods goods : fillBill) {    //可选子货绑定
            Log.e("[ZOZO]", "mainBar:" + goods.barcode + "subBar: " + goods.subcode);
            // Only subcodes longer than 15 characters are treated as two-code groups in this
            // search.
            if (goods.subcode.length() > 15) {
                if (isMatchAlternativeSub(goods.subcode, barcode)) {  //表示满足
                    if (!isExistingMainGoods(goods.barcode)) {
                        mainOneSub = goods.barcode;
                        oneSubMainName = checkGoodsNameMain(goods.barcode);
                    }
                    break;
                }
            }
        }
        if (twoSubMainName.length() > 0 && oneSubMainName.length() > 0) {
            result = twoSubMainName + "\n或 " + oneSubMainName + "和" + getSubGoodsNameSub2(mainOneSub, barcode);
        } else if (twoSubMainName.length() > 0 && oneSubMainName.length() == 0) {
            result = twoSubMainName;
        } else if (twoSubMainName.equals("") && oneSubMainName.length() > 0) {
            result = oneSubMainName + "和" + getSubGoodsNameSub2(mainOneSub, barcode);
        }
        return result;
    }

    /**
     * 替代商品组是否匹配
     */
    private boolean isMatchAlternativeSub(String twoSectionSub, String barcode) {
        // Splits the subcode on commas and reports whether the scanned code equals one of the
        // parts; splits into one or two parts are checked, and any longer split returns false.
        // Example: "A,B" with B gives true, with C false.
        Log.e("[ZOZO]", "twoSectionSub: " + twoSectionSub);
        String[] rvArr = getSubGoods(twoSectionSub);
        Log.e("[ZOZO]", "rvArr: " + rvArr.toString());
        if (rvArr.length == 1) {  //一级绑定
            if (rvArr[0].equals(barcode)) {
                return true;
            }
        } else if (rvArr.length == 2) {   // 二级绑定
            if (rvArr[0].equals(barcode) || rvArr[1].equals(barcode)) {
                return true;
            }
        }
        return false;
    }

    private boolean isExistingMainGoods(String barcode) {  ///判断这个柜子组中是否有这个主货
        // A main barcode already written to any door in the group blocks reuse on the current
        // door. A null door list counts as no conflict; the whole list is scanned and any hit
        // makes the result true.
        if (doorList == null) {
            return false;
        }
        boolean result = false;
        for (PerDoor tmp : doorList) {
            if (tmp.barcode.equals(barcode)) {
                result = true;
            }
        }
        return result;
    }

    private boolean isHaveSubGoods(String barCode) {
        // True when some unplaced entry with this main barcode has a non-empty subcode; entries
        // already placed have left fillBill and do not count.
        boolean result = false;
        for (Goods goods : fillBill) {
            if (goods.barcode.equals(barCode) && goods.subcode.length() > 0) {
                result = true;
            }
        }
        return result;
    }

    private void doFillGoodsLogic(String scanResult) {
        // Handles one scan as a step of a state machine. An illegal code is rejected; otherwise
        // only the PerDoor matching currentDoor is handled. A main code is checked against door
        // conflicts and combined with any sub codes already collected; a sub code is taken only if
        // some unplaced item binds it, then combined with the held main or the other sub. When a
        // main and its exact sub set match a fillBill entry the door gets that item; partial
        // states keep the temp fields and prompt for what is missing.
        if (isLegalProduct(scanResult)) {
            for (PerDoor door : doorList) {
                if (door.door == currentDoor) {   // 只处理当前打开的柜子
                    if (isMainGoods(scanResult)) {  //扫描了一个主货
                        if (!isExistingMainGoods(scanResult)) { //这次的主货不与柜子组中其他的主货有冲突

                            // A main is already held, so this main scan changes nothing and the
                            // prompt repeats what is still missing.
                            if (tempMainCode.length() > 0) {  // 继续添加替代商品，
                                if (tempSubCode1.length() > 0) {  //仍然在扫描替代商品
                                    showScanSuccessDialog("当前扫描的商品组合不正确，\n请继续扫描赠品：\n" + getSubGoodsNameSub2(tempMainCode, tempSubCode1), 0);
                                } else {  // 在扫描原装绑定的商品
                                    if (isHaveSubGoods(tempMainCode)) {  //主货有绑定
                                        if (tempSubCode1.length() == 0) {    //还没开始扫子货
                                            showScanSuccessDialog("当前扫描的商品组合不正确，\n请继续扫描赠品：\n" + getSubGoodsNameMain(tempMainCode), 0);
                                        } else if (tempSubCode1.length() > 0) {  //开始扫描子货
                                            showScanSuccessDialog("oneMain_oneSub_stillScanedMain", 0);
                                        }
                                    } else {  // 主货没有绑定
                                        showScanSuccessDialog("该商品已经添加过了，请扫描其他商品", 0);   //扫描重复的主货
                                    }
                                }
                            } else {  //首次扫描
                                // No main yet but two subs were collected first: the main must
                                // complete the pair exactly, in either order. Example: subs A and
                                // B with main M succeed only if fillBill holds M with subcode
                                // "A,B" or "B,A".
                                if (tempSubCode1.length() > 0 && tempSubCode2.length() > 0) {  //两个赠品都添加了
                                    boolean isCompleteFill = isCompleteFill2(scanResult, tempSubCode1, tempSubCode2);   //满足两个绑定
                                    if (isCompleteFill) {  // 都满足了
                                        showScanSuccessDialog(checkGoodsNameMain(scanResult) + " 扫描成功 \n请关门", 1);
                                        // Writing these fields onto the shared PerDoor is what
                                        // marks the item as placed: initFillData matches door
                                        // barcodes against fillBill, and isExistingMainGoods now
                                        // reports this barcode.
                                        door.barcode = scanResult;
                                        door.title = checkGoodsNameMain(scanResult);
                                        door.goodsid = checkGoodsId(scanResult);
                                        door.image = getMainGoodsImage(scanResult);
                                        // initFillData must run after the door barcode is set,
                                        // otherwise the item would stay in fillBill; resetTemp
                                        // follows so the next item starts empty.
                                        initFillData();  //每添加完一个商品，要更新2个列表
                                        resetTemp();
                                    } else {
                                        showScanSuccessDialog("当前扫描的商品组合不正确，\n请继续扫描：\n" + getMainGoodsNameBy2Sub(tempSubCode1, tempSubCode2), 0);
                                    }
                                } else if (tempSubCode1.length() > 0) {    //只添加了一个赠品
                                    // One sub collected: an exact single binding finishes the
                                    // door; if the sub is only one half of this main's group, the
                                    // main is held and the other half is requested.
                                    boolean isFillComplete = isCompleteFill2(scanResult, tempSubCode1, "");   //满足绑定
                                    if (isFillComplete) {  // 都满足了
                                        Log.e("[ZOZO]", "tempSubCode1_length_maincoode_length");
                                        showScanSuccessDialog(checkGoodsNameMain(scanResult) + " 已扫描成功 \n请关闭盒子", 1);
                                        door.barcode = scanResult;
                                        door.title = checkGoodsNameMain(scanResult);
                                        door.goodsid = checkGoodsId(scanResult);
                                        door.image = getMainGoodsImage(scanResult);
                                        initFillData();  //每添加完一个商品，要更新2个列表
                                        resetTemp();
                                    } else {
                                        boolean isPartialMatch = isPartialMatch(scanResult, tempSubCode1, "");   //半满足绑定
                                        if (isPartialMatch) {  //存在某个商品与 他匹配
                                            tempMainCode = scanResult;
                                            Log.e("[ZOZO]", "isPartialMatch_main: ");
                                            showScanSuccessDialog(checkGoodsNameMain(tempMainCode) + " 已扫描成功 \n请继续扫描赠品：\n" + getSubGoodsNameSub2(tempMainCode, tempSubCode1), 0);
                                        } else {   //主货与赠品不匹配

                                            showScanSuccessDialog("当前扫描的商品组合不正确，\n请继续扫描：\n" + getRelativeGoodsBySubGoods(tempSubCode1), 0);
                                        }
                                    }
                                } else {    //一个赠品都没有添加
                                    // No sub codes yet: a main with any binding is held in
                                    // tempMainCode to await its sub goods, while one without a
                                    // binding is placed at once.
                                    boolean containsSubGoods = isContainsSubGoods(scanResult);  //如果主货包含赠品
                                    if (containsSubGoods) {  //主货绑定赠品了
                                        tempMainCode = scanResult;
                                        showScanSuccessDialog(checkGoodsNameMain(scanResult) + " 已扫描成功，\n请继续扫描赠品：\n" + getSubGoodsNameMain(tempMainCode), 0);
                                    } else {  //主货没有 绑定赠品
                                        showScanSuccessDialog(checkGoodsNameMain(scanResult) + "已扫描成功，\n请关门", 1);
                                        door.barcode = scanResult;
                                        door.title = checkGoodsNameMain(scanResult);
                                        door.goodsid = checkGoodsId(scanResult);
                                        door.image = getMainGoodsImage(scanResult);
                                        initFillData();  //每添加完一个商品，要更新2个列表
                                        resetTemp();
                                    }
                                }
                            }
                        } else {   //主货添加过了
                            showScanSuccessDialog("该商品已经添加过了，请扫描其他商品", 0);   //扫描已经添加过的主货
                        }
                    } else {  //扫描了一个子货
                        // A sub code is only useful while some unplaced item still binds it, alone
                        // or inside a two-code group.
                        boolean isCanPut = isStillNeedFillSubGoods(scanResult);
                        if (isCanPut) {    //需要添加赠品
                            if (tempMainCode.length() > 0) {  //主货已经被上次添加，
                                if (tempSubCode1.length() > 0) {    //开始添加第二个赠品

                                    // With a main and a first sub held, the new sub must complete
                                    // the main's two-code group; scanning the first sub again is
                                    // refused.
                                    if (tempSubCode1.equals(scanResult)) {   //扫描了已添加的子货
                                        showScanSuccessDialog("该商品已经添加过了，\n 请继续扫描：\n" + getSubGoodsNameSub2(tempMainCode, tempSubCode1), 0);
                                    } else {
                                        boolean isMatch_1_oneSub = isCompleteFill2(tempMainCode, tempSubCode1, scanResult);
                                        if (isMatch_1_oneSub) {    //这个子货 跟这个主货 匹配好了 可以放了
                                            showScanSuccessDialog(getSubGoodsNameSub(scanResult) + " 添加成功，\n请关闭盒子", 0);
                                            door.barcode = tempMainCode;
                                            door.title = checkGoodsNameMain(tempMainCode);
                                            door.goodsid = checkGoodsId(tempMainCode);
                                            door.image = getMainGoodsImage(tempMainCode);
                                            initFillData();
                                            resetTemp();
                                        } else {
                                            showScanSuccessDialog("当前扫描的商品组合不正确，\n请继续扫描：\n" + getSubGoodsNameSub2(tempMainCode, tempSubCode1), 0);
                                        }
                                    }
                                } else {   //开始添加第一个赠品
                                    // Main held and no sub yet: a single-code binding completes
                                    // the door; if the code is half of the main's group it becomes
                                    // tempSubCode1 and the other half is requested.
                                    boolean isMatch_1_oneSub = isCompleteFill2(tempMainCode, scanResult, "");
                                    if (isMatch_1_oneSub) {
                                        showScanSuccessDialog(getSubGoodsNameSub(scanResult) + " 添加成功，\n请关闭盒子", 1);
                                        door.barcode = tempMainCode;
                                        door.title = checkGoodsNameMain(tempMainCode);
                                        door.goodsid = checkGoodsId(tempMainCode);
                                        door.image = getMainGoodsImage(tempMainCode);
                                        initFillData();
                                        resetTemp();
                                    } else {   //半满足绑定
                                        boolean isPartialMatch = isPartialMatch(tempMainCode, scanResult, "");
                                        if (isPartialMatch) {    //半匹配成功

                                            tempSubCode1 = scanResult;
                                            String lastSubName = getSubGoodsNameSub(tempSubCode1);
                                            Log.e("[ZOZO]", "lastSubName_onemain_oneSub:" + lastSubName);
                                            String nextSubName = getSubGoodsNameSub2(tempMainCode, tempSubCode1);
                                            Log.e("[ZOZO]", "lastSubName: " + nextSubName);
                                            showScanSuccessDialog(lastSubName + " 已扫描成功 \n请继续扫描赠品：\n" + nextSubName, 0);
                                        } else {//可能扫描的是其他主货的子货
                                            showScanSuccessDialog("当前扫描的商品组合不正确，\n请继续扫描赠品：\n" + getSubGoodsNameMain(tempMainCode), 0);
                                        }
                                    }
                                }
                            } else {    //未添加主货
                                // No main held: up to two subs are collected first, the second
                                // must form with the first the exact group of some unplaced item
                                // in either order, and the main is then requested by name.
                                if (tempSubCode1.length() > 0 && tempSubCode2.length() > 0) {  //都添加了两个子货
                                    showScanSuccessDialog("该商品已经添加过了,\n 请继续扫描：\n" + getMainGoodsNameBy2Sub(tempSubCode1, tempSubCode2), 0);
                                } else {  //添加了一个赠品或0个赠品了
                                    if (tempSubCode1.length() > 0) {    //开始添加第二个赠品
                                        if (tempSubCode1.equals(scanResult)) {  //扫描了一个已添加的
                                            showScanSuccessDialog("该商品已经添加过了，\n请继续扫描：\n" + getRelativeGoodsBySubGoods(tempSubCode1), 0);
                                        } else {
                                            boolean is2SubMatch = is2SubGoodsMatch(tempSubCode1, scanResult);
                                            if (is2SubMatch) {
                                                tempSubCode2 = scanResult;
                                                showScanSuccessDialog(getSubGoodsNameSub(scanResult) + " 已扫描成功,\n 请继续扫描：\n" + getMainGoodsNameBy2Sub(tempSubCode1, tempSubCode2), 0);
                                            } else {
                                                showScanSuccessDialog("unknown error please contact me", 0);
                                            }
                                        }
                                    } else {  //开始添加第一个赠品
                                        boolean canPut = isScanedSubCanPut(scanResult);
                                        if (canPut) {
                                            tempSubCode1 = scanResult;
                                            showScanSuccessDialog(getSubGoodsNameSub(tempSubCode1) + " 添加成功，\n请继续扫描： \n" + getRelativeGoodsBySubGoods(tempSubCode1), 0);
                                        } else { //这个商品不符合 也不属于这个主货添的补货目标
                                            showScanSuccessDialog("盒子中已有此赠品，请扫描其他商品", 0);
                                        }
                                    }
                                }
                            }
                        } else {
                            showScanSuccessDialog("该赠品的捆绑商品已经添加过了，\n请扫描其他商品", 0);  //扫描子货了
                        }
                    }
                    // Only the door matching currentDoor is handled, so the loop stops after it;
                    // if no door matches, the scan shows no dialog at all.
                    break;
                }
            }
        } else {
            showScanSuccessDialog("商品不合法，请扫描合法的商品", 0);  //这里可能是误扫，或者不合法商品
        }
    }


    private boolean isStillNeedFillSubGoods(String scanresult) {   //仍然需要添加子货
        // Scans fillBill: subcodes of up to 15 characters must equal the code, longer ones are
        // split and matched by part; empty subcodes are skipped.
        for (Goods good : fillBill) {
            if (good.subcode.length() > 0) {
                if (good.subcode.length() > 15) {
                    if (isMatchAlternativeSub(good.subcode, scanresult)) {  //可选子货绑定的商品匹配上了就行
                        return true;
                    }
                } else {
                    if (good.subcode.equals(scanresult)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean is2SubGoodsMatch(String tempSubCode1, String tempSubCode2) {
        // Order-independent: codes A and B match an unplaced entry with subcode "A,B" or "B,A".
        // The whole list is scanned and any hit makes the result true.
        boolean result = false;
        for (Goods good : fillBill) {
            if (good.subcode.equals(tempSubCode1 + "," + tempSubCode2) || good.subcode.equals(tempSubCode2 + "," + tempSubCode1)) {
                result = true;
            }
        }
        return result;
    }


    private boolean isCompleteFill2(String barcode, String subCode1, String subCode2) {
        // Exact match of a main barcode and its full sub set within fillBill. With two subs both
        // orders are tried; with only subCode1 the subcode must equal it alone; an empty subCode1
        // gives false.
        boolean result = false;
        if (subCode1.length() > 0 && subCode2.length() > 0) {
            for (Goods good : fillBill) {
                if (good.barcode.equals(barcode) && good.subcode.equals(subCode1 + "," + subCode2)) {
                    result = true;
                }
                if (good.barcode.equals(barcode) && good.subcode.equals(subCode2 + "," + subCode1)) {
                    result = true;
                }
            }
        } else if (subCode1.length() > 0) {    //只有一个子货
            for (Goods good : fillBill) {
                if (good.barcode.equals(barcode) && good.subcode.equals(subCode1)) {
                    result = true;
                }
            }
        }

        return result;
    }


    private boolean isPartialMatch(String barcode, String subCode1, String subCode2) {
        // True when some unplaced entry with this main barcode has a subcode whose comma parts
        // (one or two) include subCode1; an empty subCode1 gives false. Example: M bound to "A,B"
        // with subCode1 A is a partial match, while isCompleteFill2(M, A, "") is not.
        boolean result = false;
        if (subCode1.length() > 0) {
            for (Goods good : fillBill) {
                if (good.barcode.equals(barcode) && isMatchAlternativeSub(good.subcode, subCode1)) {
                    result = true;
                }
            }
        }
        Log.e("[ZOZO]", "isPartialMatch: " + result);
        return result;
    }


    private boolean isScanedSubCanPut(String subBarcode) {
        // Accepts a first sub code if any unplaced item binds it alone (exact subcode) or as a
        // part of a subcode longer than 15 characters.
        boolean matchSingle = false, matchAlternative = false;
        for (Goods good : fillBill) {
            if (good.subcode.equals(subBarcode)) {   //一级绑定
                matchSingle = true;
            }
        }
        for (Goods goods : fillBill) {
            Log.e("[ZOZO]", "mainBar:" + goods.barcode + "subBar: " + goods.subcode);
            if (goods.subcode.length() > 15) {  //扫描的是可选子货绑定
                if (isMatchAlternativeSub(goods.subcode, subBarcode)) {  //表示满足
                    matchAlternative = true;
                }
            }
        }
        return (matchSingle || matchAlternative);
    }


    private void resetTemp() {
        // Called after every placement so the next scan starts from an empty combination.
        tempMainCode = "";
        tempSubCode1 = "";
        tempSubCode2 = "";
    }


    private String getSubGoodsNameMain(String mainCode) {   //根据主货码获取子货名
        // Names the sub goods of a main barcode, looked up in goodsList: one name for a single
        // binding, both names joined with 和 for a pair. When subTempBarcode holds one part of the
        // pair only the other part is named, and "error" is returned if it matches neither; an
        // unknown barcode gives "".
        String result = "";
        for (Goods goods : goodsList) {
            if (goods.barcode.equals(mainCode)) {
                String[] subGoodsArray = getSubGoods(goods.subcode);
                switch (subGoodsArray.length) {
                    case 1:
                        result = getSubGoodsNameSub(subGoodsArray[0]);    //获取一个子货    barSub得到对应的subName
                        break;
                    case 2:
                        if (subTempBarcode.length() > 0) {  //这个子货已经添加了    例如 subTemp  =  A1
                            if (subTempBarcode.contains(",")) {  //不可能吧 是子货
                                result = "error";
                            } else {  // 已经添加了A1  剩下的还可以加A2B2
                                if (subTempBarcode.equals(subGoodsArray[0])) {
                                    result = getSubGoodsNameSub(subGoodsArray[1]);   //B2
                                } else if (subTempBarcode.equals(subGoodsArray[1])) {
                                    result = getSubGoodsNameSub(subGoodsArray[0]);    ///A2
                                } else {
                                    result = "error";
                                }
                            }
                        } else { //subTemp 什么都没有
                            result = getSubGoodsNameSub(subGoodsArray[0]) + "和" + getSubGoodsNameSub(subGoodsArray[1]);
                        }
                        break;
                }
                break;
            }
        }
        return result;
    }

    private String getSubGoodsNameSub(String barCode) {   //根据子货码获取name
        if (goodsList == null) {
            return "";
        }
        // Title of the first sub goods entry with this barcode, or "" when none matches.
        String result = "";
        for (SubGoods subGoods : subGoodsList) {
            if (barCode.equals(subGoods.barcode)) {
                result = subGoods.title;
                break;
            }
        }
        return result;
    }


    private String[] getSubGoods(String subCodeStr) {
        // Example: "A,B" splits into A and B; a code without a comma yields a one-element array.
        return subCodeStr.split("\\,");   //按","分割子货码
    }

    private String getSubGoodsNameSub2(String mainbarcode, String subBarcode) {   //根据主货码获取子货名，在知道一个子货的情况下
        // Given a main barcode and one of its sub codes, names the remaining sub: for a pair the
        // other part, for a single binding that sub itself. If the known code is in neither part a
        // toast is shown and "" returned. Example: a main bound to "A,B" with A known returns B's
        // title.
        String result = "";
        if (goodsList == null) {
            return result;
        }
        for (Goods goods : goodsList) {
            if (goods.barcode.equals(mainbarcode)) {
                String[] subGoodsArray = getSubGoods(goods.subcode);
                switch (subGoodsArray.length) {
                    case 1:
                        result = getSubGoodsNameSub(subGoodsArray[0]);
                        break;
                    case 2:
                        if (subGoodsArray[0].equals(subBarcode)) {
                            result = getSubGoodsNameSub(subGoodsArray[1]);
                        } else if (subGoodsArray[1].equals(subBarcode)) {
                            result = getSubGoodsNameSub(subGoodsArray[0]);
                        } else {
                            showButtomToast("赠品名称获取错误...");
                        }
                        break;
                }
                break;
            }
        }
        return result;
    }


    private boolean isMainGoods(String barcode) {
        // Checks goodsList, not fillBill, so a main already placed is still recognised and then
        // refused as a duplicate in doFillGoodsLogic.
        boolean result = false;
        for (Goods tmp : goodsList) {
            if (barcode.equals(tmp.barcode)) {
                result = true;
                break;
            }
        }
        return result;
    }

    private boolean isLegalProduct(String barcode) {  // 是否合法的商品码
        // Legal means listed as a main item or as a sub goods entry; anything else gets the
        // illegal-product dialog.
        return isMainGoods(barcode) || isSubGoods(barcode);
    }

    private boolean isContainsSubGoods(String mainCode) {  //主货是否 包含子货绑定
        if (goodsList == null) {
            return false;
        }
        // Any non-empty subcode on the first entry with this barcode counts as a binding.
        boolean result = false;
        for (Goods tmp : goodsList) {
            if (mainCode.equals(tmp.barcode) && tmp.subcode.length() > 0) {
                result = true;
                break;
            }
        }
        return result;
    }

    private boolean isSubGoods(String barcode) {
        if (goodsList == null) {
            return false;
        }
        boolean result = false;
        // Looks the code up in subGoodsList and stops at the first match.
        for (SubGoods tmp : subGoodsList) {
            Log.e("[ZOZO]", "subgoodsCOde: " + tmp.barcode);
            if (barcode.equals(tmp.barcode)) {
                result = true;
                break;
            }
        }
        return result;
    }


    private int checkGoodsId(String barcode) {
        if (goodsList == null) {
            return 0;
        }
        // Returns 0 when no entry has the barcode; there is no break, so the last matching entry's
        // id wins.
        int result = 0;
        for (Goods tmp : goodsList) {
            if (barcode.equals(tmp.barcode)) {
                result = tmp.goodsid;
            }
        }
        return result;
    }


    private String getMainGoodsNameBy2Sub(String sub1, String sub2) {   //根据两个赠品码获取主货名
        // Title of the unplaced item whose subcode is exactly the two codes in either order; if
        // several match the last one in fillBill wins, and none gives "".
        String result = "";
        for (Goods good : fillBill) {
            if (good.subcode.equals(sub1 + "," + sub2) || good.subcode.equals(sub2 + "," + sub1)) {
                result = good.title;
            }
        }
        return result;
    }


    private String checkGoodsNameMain(String barcode) {   //根据主货码获取主货名
        if (goodsList == null) {
            return "";
        }
        // Title of the first goodsList entry with this barcode, written to PerDoor.title on
        // placement.
        String result = "";
        for (Goods tmp : goodsList) {
            if (barcode.equals(tmp.barcode)) {
                result = tmp.title;
                break;
            }
        }
        return result;
    }


    private String getMainGoodsImage(String barcode) {   //根据主货码获取主货图片
        if (goodsList == null) {
            return "";
        }
        // Image of the first goodsList entry with this barcode, written to PerDoor.image on
        // placement.
        String result = "";
        for (Goods tmp : goodsList) {
            if (barcode.equals(tmp.barcode)) {
                result = tmp.image;
                break;
            }
        }
        return result;
    }


    private void finishBuhuo() {
        // Returns the door list, with whatever items were placed, as the result with code -1,
        // which is Activity.RESULT_OK; setResult comes before finish so the caller receives it.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("doorlist", doorList);
        intent.putExtras(bundle);
        setResult(-1, intent);
        finish();
    }


    private void openBox(int currentDoor, String deviceId) {

        // Sends the open command for the given door through the HZXFrameMgr instance for this
        // activity.
        Log.e("[ZOZO]", "开盒 : " + currentDoor + " deviceId: " + deviceId);
        HZXFrameMgr.instance(this).openBox(currentDoor, deviceId);
    }


    //更新仍然要补的商品列表
    private void initFillData() {
        // Moves every fillBill entry whose barcode now appears on some door into goodsInDoorList,
        // then rebuilds fillBill as the difference. Example: fillBill A, B, C with a door holding
        // B leaves A, C, and B stays recorded. removeAll relies on Goods.equals and drops every
        // entry equal to a placed one.
        for (Goods goods : fillBill) {
            for (PerDoor door : doorList) {
                if (goods.barcode.equals(door.barcode)) {   //已放入柜子的商品加入goodsInDoorList
                    Log.e("[ZOZO]", "theirNameEquals");
                    if (!goodsInDoorList.contains(goods)) {
                        goodsInDoorList.add(goods);
                    }
                }
            }
        }
        //求差集 list goodsInDoorList
        ArrayList<Goods> tempFillBill = new ArrayList<>(fillBill);  //fillBill与goodsInDoorList的差集

        tempFillBill.removeAll(goodsInDoorList);
        Log.e("[ZOZO]", "tempFillBill_size: " + tempFillBill.size());

        // fillBill is cleared and refilled rather than reassigned, so the same list object stays
        // in use.
        fillBill.clear();
        fillBill.addAll(tempFillBill);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // Sets the same result as finishBuhuo before the default back handling closes the
        // activity, so the caller receives the updated door list either way.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("doorlist", doorList);
        intent.putExtras(bundle);
        setResult(-1, intent);
        super.onBackPressed();
        Log.e("[ZOZO]", "onBackPressed");
    }
}
