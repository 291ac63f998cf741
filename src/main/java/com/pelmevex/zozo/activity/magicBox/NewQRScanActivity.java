/*
 * Scans a QR code with the inherited capture screen and routes the decoded text. Box codes start a
 * restocking request, and a successful reply opens ProductInfoActivity. Other web links either
 * trigger a company lookup or open WebActivity. Codes split by '#' open ticket checking, a group
 * card or a friend page, and text that nothing accepts is shown in a dialog before the screen
 * closes. Server replies arrive in WebMgrCompletion callbacks, which hide the progress bar and
 * then start the next screen or finish. The activity registers with EventBus in afterInitView and
 * unregisters in onDestroy.
 */
package com.pelmevex.zozo.activity.magicBox;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.external.yzq.zxinglibrary.android.CaptureActivity;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.F2_FriendViewActivity;
import com.pelmevex.zozo.activity.WebActivity;
import com.pelmevex.zozo.activity.home.K9_CheckTicketActivity;
import com.pelmevex.zozo.activity.room.C11_1_1_GroupAplayIformationActivity;
import com.pelmevex.zozo.common.Base64;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.db.entity.TContact;
import com.pelmevex.zozo.dialog.ConfirmDialog;
import com.pelmevex.zozo.event.MsgMgrEvent;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.HZXFrameMgr;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Company;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.User;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewQRScanActivity extends CaptureActivity {

    /**
     * Keys under which doConnectBoxSocket stores the restock data in the Intent it starts for
     * ProductInfoActivity.
     */
    public static final String EXTRA_DEVICEID = "device_id";
    public static final String EXTRA_ROOM = "room";
    public static final String EXTRA_PWDNET = "pwd_net";
    public static final String EXTRA_SECCODE = "seccode";
    public static final String EXTRA_URLSERVER = "urlServerFill";
    public static final String EXTRA_PUBLICID = "publicId";
    public static final String EXTRA_URLBUY = "urlbuy";
    public static final String EXTRA_DOORLIST = "doorlist";
    public static final String EXTRA_SUBGOODSLIST = "subgoodslist";
    public static final String EXTRA_GOODSLIST = "goodslist";

    /**
     * The dialog currently shown by showScanSuccessDialog or showDialogWithExit; both set it back
     * to null once the user confirms.
     */
    protected ConfirmDialog mConfirmDialog;
    /**
     * deviceId, room and mPassword stay null until a status-1 restock reply sets them;
     * doConnectBoxSocket then reads them when it builds the next screen.
     */
    protected String deviceId;
    protected String room;
    protected String mPassword;

    @Override
    protected void afterInitView() {
        // Registers with priority 130 so onEventMainThread can receive MsgMgrEvent posts; this
        // must stay paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this, 130);
        initTitleBar();
    }

    @Override
    protected void titleBackFunc() {
        finish();
    }

    /**
     * The order of the checks matters: the box marker is tested before the generic URL test, so a
     * box link is never opened as a plain web page. A '#' code that analysisZX rejects falls
     * through to the raw-text dialog.
     */
    @Override
    public void handleResult(String result) {
        if(result.contains("box.example")){
            boxDataAnilize(result);
            return;
        }
        if(Helper.isUrl(result)){    //网址链接
            Log.e("[ZOZO]","isurl_1: ");
            analysisUrl(result);
            return;
        }
        if(result.startsWith("pelmevex#")){
            Log.e("[ZOZO]","pelmevex_2: ");
            if(true == analysisZX(result)){
                Log.e("[ZOZO]","start_pelmevex");
                return;
            }
        }
        // 无法识别的二维码，显示原文后退出
        showDialog(getString(R.string.dlg_title_hint), result, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelAlertDialog();
                finish();
            }
        }, null, getString(R.string.btn_dialog_common), null);
    }

    /**
     * Keeps the whole scanned text as the purchase URL and takes everything after the first '=' as
     * the public id. The restock server URL is a fixed constant, not read from the scan.
     */
    private void boxDataAnilize(String result) {
        String boxInfo = result;    //扫码获取到的盒子端的数据
        Log.e("[ZOZO]","boxInfo: " + boxInfo);
        String urlBuy = boxInfo;    //购物地址
        Log.e("[ZOZO]","url_box: " + urlBuy);
        String urlServerFill = "http://charge.example/charge/charge.php";
        Log.e("[ZOZO]","urlServer——Fill  :  " + urlServerFill);
        // For text ending in '?id=42' the id is '42'. With no '=' in the text, indexOf returns -1,
        // so the start becomes 0 and the whole text is used as the id.
        int indexS = urlBuy.indexOf("=") + 1;
        int indexE = urlBuy.length();
        final String publicId = urlBuy.substring(indexS,indexE);    //publicid
        pre_requestFillGoods(publicId, urlServerFill, urlBuy);
    }

    /**
     * 扫描结果dialog（扫描完成结果的弹窗）
     */
    protected void showScanSuccessDialog(String msg, final int type) {
        // Only a confirmed click closes the dialog; for types 0 and 1 it then calls the inherited
        // reScan, and for other types it only closes.
        mConfirmDialog = new ConfirmDialog(this, R.style.MyDialogStyle, msg, new ConfirmDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm, String strDialogString) {
                if (confirm) {
                    Log.e("[ZOZO]","good_scan_success");
                    dialog.dismiss();
                    mConfirmDialog = null;
                    if(type == 0 || type == 1){
                        reScan();
                    }
                }
            }
        });
        mConfirmDialog.setTitle("提示");
        mConfirmDialog.show();
        // The window attributes are read after show() and the width is set to 80% of the display;
        // for example, a display 1080 px wide gives 864 px.
        Window dialogWindow = mConfirmDialog.getWindow();
        Display d = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = (int) (d.getWidth() * 0.8);  // 宽度设置为屏幕宽度的0.8  
        dialogWindow.setAttributes(p);
    }

    /**
     * 解析http类型的二维码链接并跳转web界面
     * @param result
     */
    private void analysisUrl(String result) {
        // couldAddCompany ends up true unless the link is a company page with a purely numeric id.
        // In that case the method either finishes with a toast because a company is already set,
        // or hands off to searchComWithStr, whose callback decides what happens next.
        boolean couldAddCompany = false;
        Log.e("[ZOZO]","网页链接");
        if (result.contains("http://www.site.example/")){
            if(result.contains("comd.php?comid=")){
                // Everything after the marker is taken as the id, so extra trailing parameters
                // make it non-numeric and the link opens as a web page instead.
                String com = result.substring(result.indexOf("comd.php?comid=") + "comd.php?comid=".length());
                if(Helper.isPureInt(com)){
                    long comid = Helper.string2long(com);
                    // A comid above 0 means the user already has a company. The same id gives the
                    // "add again" toast and a different id gives the "cannot add" toast; both then
                    // close the screen without any request.
                    if(Login.instance().getCompany().comid > 0){//表示已有公司
                        if(Login.instance().getCompany().comid == comid){
                            showMiddleToast(R.string.company_add_again);
                        }else{
                            showMiddleToast(R.string.company_cannot_add_have_company);
                        }
                        finish();
                        return;
                    }

                    searchComWithStr(com);
                }else{
                    couldAddCompany = true;
                }
            }else{
                couldAddCompany = true;
            }
        }else{
            couldAddCompany = true;
        }

        if(couldAddCompany == true){
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra(WebActivity.EXTRA_URL, result);
            startActivity(intent);
            finish();
        }

    }

    /**
     * 添加公司
     * @param comString
     */
    private void searchComWithStr(final String comString){
        // Sends a company search built from the session fields. It returns quietly only when the
        // first data entry is a JSON object and parses. Any other outcome, including a request
        // error, shows the cannot-handle toast and closes the screen.
        showProgressBar(true);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "search");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("com", comString);
        params.put("mode", 2);
        WebMgr.instance().request_CompanyAction(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json_all, int error) {
                showProgressBar(false);
                if (error == 0) {
                    int status = json_all.optInt("status");
                    if (status == 1) {// 该公司用户表中存在
                        JSONArray array = json_all.optJSONArray("data");
                        if (array != null && array.length() > 0) {
                            JSONObject itemObject = array.optJSONObject(0);
                            if (itemObject != null) {
                                Company.CompanySearchResult companySearchResult = new Company.CompanySearchResult();
                                companySearchResult.fromBasicJson(itemObject);
                                return;
                            }
                        }
                    }
                    showMiddleToast(R.string.qrcode_cannot_handle);
                    finish();
                }else{
                    //请求失败
                    showMiddleToast(R.string.qrcode_cannot_handle);
                    finish();
                }
            }
            @Override
            public void done() {

            }
        });
    }

    /**
     * 盒子补货的http请求
     */
    private void pre_requestFillGoods(final String publicId,final String urlServer,
                                      final String urlBoxBuy){
        // Builds and signs the begincharge request, then turns the reply into the next screen or
        // an exit. The progress bar shown here is hidden first thing in the callback, before
        // status is checked.
        showProgressBar(true);
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("type", "begincharge");
        params.put("phone", Login.instance().phone);
        params.put("publicid", publicId);
        // The same time value is sent as a field and is also part of the signed text below.
        long time = System.currentTimeMillis();
        params.put("time",time);    //计算盐用到的time，传的时候需要转换成long型
        params.put("platform","android");   //这个进行判断app是什么系统
        int curVersionCode = 0; //app的版本号
        try {
            curVersionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            Log.e("[ZOZO]","curVersionCode:  " + curVersionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, 60 is sent as the version instead.
            curVersionCode = 60;
        }
        params.put("version",curVersionCode + "");    //传给服务器让其判断是否需要退出充值

        // The signed text joins phone, publicid and time in that order, followed by the salt. The
        // ZzcryptWrapper result becomes seccode and is also passed on to ProductInfoActivity
        // through doConnectBoxSocket.
        String stringA = "phone=" + Login.instance().phone + "&publicid=" + publicId + "&time=" +
                time + "&salt=SALT_PLACEHOLDER";
        final String charge_seccode = ZzcryptWrapper.instance().make_crypt_ec_m(stringA);
        params.put("seccode",charge_seccode);
        Log.e("[ZOZO]","params_get: " + params.toString());
        WebMgr.instance().request_ChargeBox(params, urlServer, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int error) {
                showProgressBar(false);
                if(error == 0){
                    int status = json.optInt("status");
                    Log.e("[ZOZO]","json_box: " + json.toString());
                    // Status 1 continues to the box screen. Statuses 500, 7002, 7004 and any
                    // unlisted value show a toast and finish. 7003 and 7010 show the exit dialog.
                    // 7001 opens the scanned text itself in WebActivity.
                    switch (status){
                        case 1:
                            final JSONArray dataArray = json.optJSONArray("data");
                            {
                                // These values are written to fields, not locals, so
                                // doConnectBoxSocket can read room, and the deviceId field it
                                // passes to HZXFrameMgr matches the device_id it puts in the
                                // Intent.
                                deviceId = json.optString("deviceid");
                                room = json.optString("room");
                                String ipAddr = json.optString("ipaddr");
                                int port = json.optInt("port");
                                mPassword = json.optString("password");
                                Log.e("[ZOZO]","deviceId : " + deviceId + " ipAddr:  " + ipAddr +"  mPort:  " + port);
                                // baddoors is a comma-separated list of door numbers; for example,
                                // "2,5" marks doors 2 and 5 as bad, while an empty value leaves
                                // baddoorsArray null and marks none.
                                final String str_bad_doors = json.optString("baddoors");    //服务器检测到的坏门
                                String[] baddoorsArray = null;
                                if(str_bad_doors != null && str_bad_doors.length() > 0){
                                    baddoorsArray = str_bad_doors.split(",");
                                }

                                // The 5 is only an initial capacity; the list grows to hold every
                                // door object in data.
                                final ArrayList<PerDoor> arrayDoor = new ArrayList<>(5);
                                JSONArray array = json.optJSONArray("data");
                                if (array != null) {
                                    for (int i = 0; i < array.length(); ++i) {
                                        // Entries that are not JSON objects are skipped without
                                        // notice, here and in the goods and sub-goods loops below.
                                        JSONObject itemObject = array.optJSONObject(i);
                                        if (itemObject != null) {
                                            PerDoor friend = new PerDoor();
                                            friend.fromJson(itemObject);
                                            if(baddoorsArray != null && baddoorsArray.length > 0){
                                                // Door numbers are compared as text, so "2" matches
                                                // door 2 but " 2" with a space does not; setBadDoor
                                                // also clears that door's cancharge.
                                                String sd = ("" + friend.door);
                                                int sLength = baddoorsArray.length;
                                                for(int index = 0 ; index < sLength; index++){
                                                    if(sd.equals(baddoorsArray[index])){
                                                        friend.setBadDoor(true);   //标记为坏门
                                                        Log.e("[ZOZO]","发现坏门=" + sd);
                                                        break;
                                                    }
                                                }
                                            }
                                            arrayDoor.add(friend);
                                        }
                                    }
                                }

                                final ArrayList<Goods> arrayGoods = new ArrayList<>();
                                JSONArray arrayGoodsJsonArray = json.optJSONArray("goods");
                                if (arrayGoodsJsonArray != null) {
                                    for (int i = 0; i < arrayGoodsJsonArray.length(); ++i) {
                                        JSONObject itemObject = arrayGoodsJsonArray.optJSONObject(i);
                                        if (itemObject != null) {
                                            Goods goods = new Goods();
                                            goods.fromJson(itemObject);
                                            arrayGoods.add(goods);
                                        }
                                    }
                                }

                                final ArrayList<SubGoods> arraySubGoods = new ArrayList<>();
                                JSONArray arraySudGoodsJsonArray = json.optJSONArray("subgoods");
                                if (arraySudGoodsJsonArray != null) {
                                    for (int i = 0; i < arraySudGoodsJsonArray.length(); ++i) {
                                        JSONObject itemObject = arraySudGoodsJsonArray.optJSONObject(i);
                                        if (itemObject != null) {
                                            SubGoods subGoods = new SubGoods();
                                            subGoods.fromJson(itemObject);
                                            arraySubGoods.add(subGoods);
                                        }
                                    }
                                }


                                doConnectBoxSocket(deviceId,ipAddr,urlServer,urlBoxBuy,port,mPassword,publicId,
                                        arrayDoor,arrayGoods,arraySubGoods,charge_seccode);

                            }
                            break;
                        case 500:
                            Log.e("[ZOZO]","params_error_boxCharge");
                            showMiddleToast(R.string.qrcode_cannot_handle);
                            finish();
                            break;
                        case 7003:  //盒子的服务不在线
                            showDialogWithExit("盒子不在线，请稍后再试！");
                            break;
                        case 7001:
                            {
                                {
                                    Intent intent = new Intent(NewQRScanActivity.this, WebActivity.class);
                                    intent.putExtra(WebActivity.EXTRA_URL, urlBoxBuy);
                                    startActivity(intent);
                                    Log.e("[ZOZO]", "buy_url_is: " + urlBoxBuy + publicId);
                                    finish();
                                }
                            }
                            break;
                        case 7002:
                            showMiddleToast(R.string.qrcode_cannot_handle);
                            finish();
                            break;
                        case 7004:
                            showMiddleToast(R.string.qrcode_cannot_handle);
                            finish();
                            break;
                        case 7010:  //服务器要求app的强制退出补胶
                            showDialogWithExit("app版本太低，请升级到最新版本进行补货");
                            break;
                        default:{
                            Log.e("[ZOZO]","unKnown_error");
                            showMiddleToast(R.string.qrcode_cannot_handle);
                            finish();
                        }break;

                    }
                }else{
                    showMiddleToast(R.string.qrcode_cannot_handle);
                    finish();
                }
            }
            @Override
            public void done() {
            }
        });
    }

    /**
     * 展示dialog然后退出补货页面
     */
    protected void showDialogWithExit(String msg) {
        // Unlike showScanSuccessDialog, confirming here always finishes the activity, so this
        // dialog is used for replies after which restocking cannot continue.
        mConfirmDialog = new ConfirmDialog(this, R.style.MyDialogStyle, msg, new ConfirmDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm, String strDialogString) {
                if (confirm) {
                    Log.e("[ZOZO]","good_scan_success");
                    dialog.dismiss();
                    mConfirmDialog = null;
                    finish();
                }
            }
        });
        mConfirmDialog.setTitle("提示");
        mConfirmDialog.setIsHideConfirmButton(1);
        mConfirmDialog.show();
        Window dialogWindow = mConfirmDialog.getWindow();
        Display d = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = (int) (d.getWidth()*0.8);  // 宽度设置为屏幕宽度的0.8
        dialogWindow.setAttributes(p);
    }


    /**
     * Points HZXFrameMgr at the box's address and port before opening ProductInfoActivity. The
     * three lists go into a Bundle as Serializable ArrayLists, so their element classes must stay
     * Serializable; the remaining strings go in as plain extras. The scanner closes once the new
     * screen is started.
     */
    private void doConnectBoxSocket(String device_id,String str_ipaddr,String urlServerFill,String urlbuy,int mPort,String mPassword
    ,String publicId,ArrayList<PerDoor> doorList,ArrayList<Goods> goodsList,ArrayList<SubGoods> subGoodsList,String seccode){
        Log.e("[ZOZO]","deviceId_check: " + device_id);

        // Passes the deviceId field rather than the device_id parameter; they hold the same value
        // because the only caller passes that field.
        HZXFrameMgr.instance(this).doSetHZXServerHost(str_ipaddr, mPort, true,deviceId,mPassword);

        Intent intent = new Intent(NewQRScanActivity.this, ProductInfoActivity.class);
        Bundle bundle = new Bundle();
        // The flag is stored under the key "devide" exactly as spelled, so any reader must use the
        // same spelling.
        bundle.putBoolean("devide",true);
        bundle.putSerializable(EXTRA_GOODSLIST,goodsList);
        bundle.putSerializable(EXTRA_DOORLIST,doorList);
        bundle.putSerializable(EXTRA_SUBGOODSLIST,subGoodsList);
        intent.putExtras(bundle);

        intent.putExtra(EXTRA_DEVICEID, device_id);
        intent.putExtra(EXTRA_ROOM,room);
        intent.putExtra(EXTRA_PWDNET,mPassword);
        intent.putExtra(EXTRA_PUBLICID,publicId);
        intent.putExtra(EXTRA_SECCODE,seccode);
        intent.putExtra(EXTRA_URLSERVER,urlServerFill);
        intent.putExtra(EXTRA_URLBUY,urlbuy);
        startActivity(intent);
        finish();
    }

    /**
     *扫描到其他类型的二维码
     */
    private boolean analysisZX(String result) {
        String[] arr = result.split("#");

        Log.e("[ZOZO]","二维码" + Arrays.toString(arr));

        if (arr.length < 3) {
            return false;
        }

        // The whole original text, not the split fields, is passed to the ticket screen under
        // "result".
        if (arr[1].equals("eventapgk")) {
            startActivity(new Intent(this, K9_CheckTicketActivity.class).putExtra("result", result));
            finish();
            return true;
        } else if (arr[1].equals("room")) {
            // Room codes need four fields. The room id in field 2 is Base64-decoded before the
            // search, and the seccode in field 3 is only logged.
            if (arr.length >= 4) {
                String room = arr[2];
                String seccode = arr[3];
                room = new String(Base64.decode(room));
                Log.d("[ZOZO]","扫码:roomid=" + room + " seccode=" + seccode);
                openRoomCard(room);
                return true;
            }
        }
        else if (arr[1].equals("member"))    //添加好友
        {
            // The global key in field 2 is Base64-decoded and must parse as a long; otherwise the
            // method returns false and the raw text is shown. A locally stored contact is
            // preferred over a user built from the key alone.
            if (arr.length >= 4){
                String gk = arr[2];
                String code = arr[3];
                gk = new String(Base64.decode(gk));
                Log.e("[ZOZO]","扫码:globalkey=" + gk + " seccode=" + code);
                long globalkey;
                try {
                    globalkey = Long.parseLong(gk);
                } catch (NumberFormatException e) {
                    return false;
                }
                TContact friend = MsgMgr.instance(this).queryAContact(globalkey);
                User user = friend != null ? new User(friend) : User.userWithGlobalKey(globalkey);
                Intent intent = new Intent(this, F2_FriendViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(F2_FriendViewActivity.EXTRA_CURUSER, user);
                intent.putExtras(bundle);
                // Unlike the other branches, this one does not call finish(), so the scanner stays
                // under the friend page.
                startActivity(intent);
                return true;
            }
        }else{
            Log.e("[ZOZO]","没有已知类型的二维码");
        }
        return false;
    }

    /** The group's apply card (C11_1_1_GroupAplayIformationActivity), the group found by its number. */
    private void openRoomCard(final String roomid) {
        // Searches rooms by the decoded id, first page only. A request error leaves data null, so
        // the loop is skipped and the method ends with the toast and finish.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "searchroom");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("name", roomid);
        params.put("page", 1);
        WebMgr.instance().request_ChatRoomWithZip(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int error) {
                JSONArray data = error == 0 ? json.optJSONArray("data") : null;
                for (int i = 0; data != null && i < data.length(); i++) {
                    TChatRoom room = new TChatRoom();
                    room.dataFromJson(data.optJSONObject(i));
                    // Only an entry whose id prints exactly as the scanned id is taken, so other
                    // rooms in the results list are skipped.
                    if (String.valueOf(room.getRoomid()).equals(roomid)) {
                        Intent intent = new Intent(NewQRScanActivity.this, C11_1_1_GroupAplayIformationActivity.class);
                        intent.putExtra("roomId", room.getRoomid());
                        intent.putExtra("TChatRoom", room);
                        startActivity(intent);
                        finish();
                        return;
                    }
                }
                showMiddleToast(R.string.qrcode_cannot_handle);
                finish();
            }

            @Override
            public void done() {
            }
        });
    }

    /**
     * Gives the EventBus registration in afterInitView a subscriber method; the event is ignored.
     */
    public void onEventMainThread(MsgMgrEvent event) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
