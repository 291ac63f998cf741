/*
 * Shows the doors of one box in a grid and drives a restock session for it. onCreate reads the
 * door, goods and gift lists and the credentials from the launching intent, and initView decides
 * whether any door can still be charged. The start button opens the first chargeable door through
 * HZXFrameMgr and launches BuhuoQRScanActivity for a result. onActivityResult swaps in the
 * returned door list, and refreshData rebuilds the pending door and goods-id strings that the
 * finish button sends to the server through WebMgr. Every server reply is shown in a dialog, and
 * confirming it closes the activity.
 */
package com.pelmevex.zozo.activity.magicBox;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.WebActivity;
import com.pelmevex.zozo.dialog.ConfirmDialog;
import com.pelmevex.zozo.event.MsgMgrEvent;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.HZXFrameMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.ButtonBgUi;
import com.pelmevex.zozo.view.TitleBar;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ProductInfoActivity extends BaseActivity implements OnClickListener {
    private ArrayList<String> scandBarList, filledGoodsName;
    private ArrayList<PerDoor> doorList;
    private ArrayList<Goods> goodsList;
    private ArrayList<String> resourceGoods;
    private ArrayList<SubGoods> subGoodsList;
    private List<String> resourceGoods_S = new ArrayList<String>();
    private List<Integer> visiEmptyDoor = new ArrayList<Integer>();
    /**
     * Set by initView: true only when the door list is non-empty and no door reports canCharge();
     * it disables both fill buttons and makes the start button end the activity.
     */
    private boolean isFull = false;
    private int tempIndex = 0;
    /**
     * Guards notifyServerFinishFillGoods so a second tap cannot send another commit while one is
     * in flight; the response callback clears it.
     */
    private boolean isuploading = false;

    private String urlServer;
    private Button mButtonWantBuy;
    private Button mButtonStart;
    private TextView txtInfo;
    private String deviceId;
    private String mPassword;
    private String room;
    /**
     * Comma-joined door numbers from refreshData, for example "3,5"; empty until a scan result
     * comes back.
     */
    private String filledDoor;//保存补货的门
    /**
     * Goods ids in the same order as filledDoor, for example "12,40" for doors 3 and 5.
     */
    private String mGoodsId;
    private Button mButtonFinish;
    private ConfirmDialog mConfirmDialog;
    private String mSeccode;
    private String publicid;
    GridView gridView;
    private String buyUrl;
    private LinearLayout llBuyOrFill;

    /**
     * Request code that onActivityResult matches to accept the scanner's updated door list.
     */
    public static final int RESULT_REQUEST_SCANGOODS = 1001;

    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("[ZOZO]", "ProductInfoActivity onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_info_1);

        intent = getIntent();

        Bundle bundle = intent.getExtras();

        initTitleBar();

        // The door list must be in the extras, because initView and the adapter iterate it right
        // away.
        doorList = (ArrayList<PerDoor>) bundle.getSerializable("doorlist");

        goodsList = (ArrayList<Goods>) bundle.getSerializable("goodslist");

        subGoodsList = (ArrayList<SubGoods>) bundle.getSerializable("subgoodslist");

        deviceId = intent.getStringExtra("device_id");
        room = intent.getStringExtra("room");
        mPassword = intent.getStringExtra("pwd_net");
        publicid = intent.getStringExtra("publicId");
        mSeccode = intent.getStringExtra("seccode");
        urlServer = intent.getStringExtra("urlServerFill");
        Log.e("[ZOZO]", "buyinfo: " + urlServer + publicid);
        buyUrl = intent.getStringExtra("urlbuy");
        Log.e("[ZOZO]", "whats_server: " + urlServer);

        Log.e("[ZOZO]", " deviceId: " + deviceId);

        // Both pending strings start empty, so the finish button does nothing until refreshData
        // has filled them.
        filledDoor = "";
        mGoodsId = "";

        initCommonView();

        initView();

        initEvent();
    }


    private void initTitleBar() {
        TitleBar title = (TitleBar) findViewById(R.id.title_bar_fillgoods1);
        title.setLeftImageResource(R.drawable.title_back);
        title.setLeftText("返回");
        title.setLeftTextColor(Color.WHITE);
        title.setLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title.setTitle("补货详情");
        title.setTitleColor(Color.WHITE);
        title.setDividerColor(Color.GRAY);
    }


    private void initCommonView() {
        txtInfo = (TextView) findViewById(R.id.txtInfo);
        txtInfo.setText("房间：" + room + " 盒子：" + deviceId);

        gridView = (GridView) findViewById(R.id.gridView);
        // The adapter is an instance field, so it already exists when onCreate attaches it here.
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        mButtonWantBuy = (Button) findViewById(R.id.bt_i_want_to_buy);
        mButtonWantBuy.setOnClickListener(this);
        mButtonStart = (Button) findViewById(R.id.bt_start_fill);
        mButtonStart.setOnClickListener(this);
        mButtonFinish = (Button) findViewById(R.id.bt_finish_fill);
        mButtonFinish.setOnClickListener(this);
    }

    private void initView() {
        // Stops at the first chargeable door with isFull false; otherwise each non-chargeable door
        // sets it true. Doors [full, empty] give true and then false, and an empty list leaves it
        // false.
        for (PerDoor aDoorList : doorList) {
            if (aDoorList.canCharge()) {
                isFull = false;
                break;
            } else {
                isFull = true;
            }
        }

        if (isFull) {
            mButtonStart.setText("无需补货");
            mButtonStart.setEnabled(false);
            mButtonFinish.setEnabled(false);
        } else {
            mButtonStart.setText("开始补货");
        }
    }


    private void initEvent() {
        Log.e("[ZOZO]", "initEvent");
    }

    BaseAdapter adapter = new BaseAdapter() {
        // Keeps one inflated view per position and ignores convertView, so each door's row view is
        // reused for the whole life of the activity.
        private Map<Integer, View> vhwList = new HashMap<Integer, View>();

        @Override
        public int getCount() {
            return doorList.size();
        }

        @Override
        public Object getItem(int position) {
            return doorList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            View view = vhwList.get(position);
            if (view == null) {
                view = mInflater.inflate(R.layout.buhuo_door, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.iv_box = (ImageView) view.findViewById(R.id.iv_box);
                viewHolder.btn_door = (ButtonBgUi) view.findViewById(R.id.btn_door);
                viewHolder.tv_info = (TextView) view.findViewById(R.id.tv_info);
                viewHolder.tv_sub_info = (TextView) view.findViewById(R.id.tv_sub_info);

                view.setTag(viewHolder);
                vhwList.put(position, view);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            PerDoor perdoor = doorList.get(position);
            // A damaged door takes priority over any goods data the door holds.
            if (perdoor.isbaddoor) {
                viewHolder.tv_info.setText("已损坏");
                viewHolder.iv_box.setImageResource(R.drawable.door_bad);
            } else {
                // A non-empty barcode means the door holds goods, so its title and image are
                // shown; ImageLoader loads the image asynchronously into the cell.
                if (perdoor.barcode.length() > 0) {
                    viewHolder.tv_info.setText(perdoor.title);
                    ImageLoader.getInstance().displayImage(perdoor.image, viewHolder.iv_box);

                    if (perdoor.subcode.length() > 0) {
                        String subgoodname = getSubGoodsName(perdoor.subcode);
                        viewHolder.tv_sub_info.setText("赠：" + subgoodname);
                    } else {
                        viewHolder.tv_sub_info.setText("无赠品");
                    }
                } else {
                    viewHolder.tv_info.setText("待补货");
                    viewHolder.iv_box.setImageResource(R.drawable.sell_out);
                }
            }

            // The door label is the 1-based grid position, not the door's own number field.
            viewHolder.btn_door.setText((position + 1) + "");

            return view;
        }

        class ViewHolder {
            ImageView iv_box;
            ButtonBgUi btn_door;
            TextView tv_info;
            TextView tv_sub_info;
        }
    };

    /**
     * Redraws the grid, then collects the doors that have cancharge set and a scanned barcode.
     * Each entry is appended with a leading comma, which substring(1) strips: doors 3 and 5 give
     * ",3,5" and then "3,5".
     */
    private void refreshData() {
        adapter.notifyDataSetChanged();
        StringBuilder door = new StringBuilder();
        StringBuilder gid = new StringBuilder();
        for (PerDoor aDoorList : doorList) {
            if (aDoorList.cancharge && aDoorList.barcode.length() > 0) {
                door.append("," + aDoorList.door);
                gid.append("," + aDoorList.goodsid);
            }
        }

        String door_ = door.toString();
        String g_id = gid.toString();

        if (door_.length() > 0) {
            filledDoor = door_.substring(1);
        } else {
            filledDoor = "";
        }

        if (g_id.length() > 0) {
            mGoodsId = gid.toString().substring(1);
        } else {
            mGoodsId = "";
        }
    }

    /**
     * A code of up to 14 characters is treated as one barcode and returns the first matching
     * title. A longer code is split on commas and only its first two parts are matched. Titles are
     * joined with no separator, in the order of subGoodsList: "A,B" returns titleA+titleB if A
     * comes first in the list.
     */
    private String getSubGoodsName(String subCode) {
        String subGName = "";
        int len = subCode.length();

        if (len <= 0) {
            return "";
        }

        if (len <= 14) {
            for (SubGoods subGoods : subGoodsList) {
                if (subCode.equals(subGoods.barcode)) {
                    // 找到有附加赠品，返回第一个赠品
                    subGName = subGoods.title;
                    break;
                }
            }
        } else {
            StringBuilder subGoodsBuilder = new StringBuilder();
            String[] goodsCode = subCode.split("\\,");

            for (SubGoods subg : subGoodsList) {
                // The else-if means one gift entry adds its title at most once, even if both codes
                // equal its barcode.
                if (goodsCode[0].equals(subg.barcode)) {
                    subGoodsBuilder.append(subg.title);
                } else if (goodsCode.length > 1 && goodsCode[1].equals(subg.barcode)) {
                    subGoodsBuilder.append(subg.title);
                }
            }

            subGName = subGoodsBuilder.toString();
        }

        return subGName;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_i_want_to_buy:
                // Opens the purchase page passed in as urlbuy and closes this screen.
                Intent webIntent = new Intent(this, WebActivity.class);
                webIntent.putExtra(WebActivity.EXTRA_URL, buyUrl);
                startActivity(webIntent);
                finish();
                break;
            case R.id.bt_start_fill:
                // When nothing needs restocking, tells listeners on the default EventBus and
                // leaves without opening a door.
                if (isFull) {
                    EventBus.getDefault().post(new MsgMgrEvent(MsgMgrEvent.MMEvent.MME_GOODSFULL));
                    finish();
                    return;
                }

                // 0 stands for "no chargeable door found"; openFirstEmptyDoor ignores any value
                // that is not positive.
                int door = 0;
                for (PerDoor aDoorList : doorList) {
                    if (aDoorList.canCharge()) {
                        door = aDoorList.door;
                        break;
                    }
                }

                openFirstEmptyDoor(door);
                break;
            case R.id.bt_finish_fill:
                notifyServerFinishFillGoods();
                break;
        }
    }

    /**
     * Opens the physical door before the scanner starts, so the user can place goods while
     * scanning.
     */
    private void openFirstEmptyDoor(int door) {
        if (door > 0) {
            openBox(door, deviceId);
            startScanOnlyBarCodeActivity(door);
        }
    }

    private void startScanOnlyBarCodeActivity(int currentDoor) {
        Intent in = new Intent(this, BuhuoQRScanActivity.class);
        Bundle bundle = new Bundle();
        // Uses the ZXing scan action with ONE_D_MODE, which limits scanning to one-dimensional
        // barcodes.
        in.setAction("com.google.zxing.client.android.SCAN");
        in.putExtra("SCAN_MODE", "ONE_D_MODE");

        bundle.putSerializable("goodslist", goodsList);
        bundle.putSerializable("doorlist", doorList);
        bundle.putSerializable("subgoodslist", subGoodsList);
        in.putExtra("device_id", deviceId);
        in.putExtra("pwd_net", mPassword);
        in.putExtra("publicId", publicid);
        in.putExtra("seccode", mSeccode);
        in.putExtra("urlServerFill", urlServer);
        // Tells the scanner which door was just opened; the scanner returns the whole updated door
        // list, which onActivityResult reads.
        in.putExtra("currentDoor", currentDoor);

        in.putExtras(bundle);

        startActivityForResult(in, RESULT_REQUEST_SCANGOODS);
    }

    private void openBox(int door, String deviceId) {
        Log.e("[ZOZO]", "开盒 : " + door + " deviceId: " + deviceId);
        Log.e("[ZOZO]", "open_first_door:  boxNum:  " + door + "           deviceId:     " + deviceId);
        // The HZXFrameMgr singleton is bound to this context, and onDestroy disconnects it.
        HZXFrameMgr.instance(this).openBox(door, deviceId);
    }

    private void notifyServerFinishFillGoods() {
        Log.e("[ZOZO]", "notifyServerFinishFillGoods filledDoor.length(): " + filledDoor.length() + " mGoodsId.length(): " + mGoodsId.length());
        // Returns silently when nothing has been scanned yet, or after a successful commit has
        // cleared both strings.
        if (filledDoor.length() == 0 || mGoodsId.length() == 0) {
            return;
        }
        if (isuploading) {
            return;
        }
        isuploading = true;
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "commitcharge");
        params.put("phone", Login.instance().phone);
        params.put("deviceid", deviceId);
        params.put("password", mPassword);
        long curTime = System.currentTimeMillis();
        params.put("time", curTime);

        // The signed string covers the same phone, deviceid and time values that go into params,
        // so the same curTime is used in both places.
        String check = "phone=" +
                Login.instance().phone + "&" +
                "deviceid=" + deviceId + "&" +
                "time=" + curTime + "&" +
                "salt=" + "YOUR_SALT_HERE";

        String seccode = ZzcryptWrapper.instance().make_crypt_ec_m(check);
        params.put("seccode", seccode);


        params.put("door", filledDoor);
        params.put("gid", mGoodsId);

        Log.e("[ZOZO]", "params_fullfill_goods: door=" + filledDoor + " gid=" + mGoodsId);


        WebMgr.instance().request_ChargeBox(params, urlServer, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int responseCode) {
                // Cleared on every reply before it is handled, so the user can retry after any
                // error.
                isuploading = false;
                if (responseCode == 0) {
                    Log.e("[ZOZO]", "request_ChargeBox json:" + json.toString());

                    int status = json.optInt("status");

                    Log.e("[ZOZO]", "FilledUp_status:" + status);

                    // Each status is shown as a message. Only status 1 clears the pending doors
                    // and goods ids, so a later tap on finish does nothing, while an error status
                    // keeps them for a retry.
                    switch (status) {
                        case 7001:
                            showFillGoodsSuccessDialog("未授权用户");
                            break;
                        case 7002:
                            showFillGoodsSuccessDialog("非法访问");
                            break;
                        case 7003:
                            showFillGoodsSuccessDialog("盒子不在线，请稍后再试");
                            break;
                        case 7004:
                            showFillGoodsSuccessDialog("盒子不存在，请找客服确认");
                            break;
                        case 7005:
                            showFillGoodsSuccessDialog("补货商品不合法，请重新补货");
                            break;
                        case 7006:
                            showFillGoodsSuccessDialog("用户密码错误,请确认后再试");
                            break;
                        case 7007:
                            showFillGoodsSuccessDialog("门的个数大于条码的个数");
                            break;
                        case 7008:
                            showFillGoodsSuccessDialog("未许可的商品，请重新再试");
                            break;
                        case 7009:
                            showFillGoodsSuccessDialog("补货的门不空，不能补货");
                            break;
                        case 500:
                            showFillGoodsSuccessDialog("参数错误");
                            break;
                        case 1:
                            filledDoor = "";
                            mGoodsId = "";

                            showFillGoodsSuccessDialog("补货完成");
                            break;
                        default:
                            showFillGoodsSuccessDialog("未知错误，请联系示例公司客服");
                            break;
                    }
                } else {
                    // Any non-zero responseCode is treated as a connection problem, and the JSON
                    // is not read.
                    showFillGoodsSuccessDialog("请检查网络...");
                }
            }

            @Override
            public void done() {

            }
        });
    }

    /**
     * Used for every result message, not only success. Confirming dismisses the dialog and
     * finishes the activity; cancelling leaves the user on this screen.
     */
    private void showFillGoodsSuccessDialog(String tips) {
        mConfirmDialog = new ConfirmDialog(this, R.style.MyDialogStyle, tips, new ConfirmDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm, String index) {
                if (confirm) {
                    Log.e("[ZOZO]", "good_scan_success");
                    dialog.dismiss();
                    finish();
                }
            }
        });
        mConfirmDialog.setTitle("提示");
        mConfirmDialog.show();

        Window mWindow = mConfirmDialog.getWindow();
        Display display = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // The width is set after show(), once the dialog has a window: 80% of the display, for
        // example 1080 px gives 864.
        lp.width = (int) (display.getWidth() * 0.8);
        mWindow.setAttributes(lp);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("[ZOZO]", "ProductInfoActivity onDestory");
        // Closes the connection that openBox opened through the frame manager.
        HZXFrameMgr.instance(this).disconnect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful return from the scanner with data replaces the door list. A cancelled
        // scan keeps the old list and the old pending strings.
        if (requestCode == RESULT_REQUEST_SCANGOODS && resultCode == RESULT_OK) {
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                // getCount and getView read this field, so refreshData's notifyDataSetChanged
                // shows the new list in the cached row views.
                doorList = (ArrayList<PerDoor>) bundle.getSerializable("doorlist");
                refreshData();
            }
        }
    }

}
