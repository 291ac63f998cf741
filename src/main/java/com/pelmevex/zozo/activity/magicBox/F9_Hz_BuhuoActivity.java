/*
 * Shows, for one hotel, the box doors that need restocking, with a suggested product for each
 * door. onCreate checks the mode from the intent and then starts doHeziWebUpdate. Its callback
 * fills deviceArray, hotelGoodsDict and goodsDict from the response and calls refreshData.
 * refreshData rebuilds dataSource with calc_hzdata and then has drawView add one table row per
 * line to excelwrapper. addALine turns one door of one device into a row, finding the product
 * through goodsDict. isLoading stops a second request from starting while one is still waiting for
 * its callback.
 */
package com.pelmevex.zozo.activity.magicBox;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BackActivity;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.hezi.GoodsShort;
import com.pelmevex.zozo.model.hezi.HeziCharge;
import com.pelmevex.zozo.model.hezi.HotelGoods;
import com.pelmevex.zozo.model.hezi.HotelShort;
import com.pelmevex.zozo.model.hezi.ReportExcelLine;
import com.pelmevex.zozo.model.hezi.ReportExcelModel;
import com.pelmevex.zozo.view.TableRowTextView;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class F9_Hz_BuhuoActivity extends BackActivity {

    /**
     * Intent extra keys; EXTRA_HID is only sent to the server when EXTRA_MODE is 99.
     */
    public static final String EXTRA_HID = "hid";
    public static final String EXTRA_MODE = "mode";

    /**
     * Read from EXTRA_HID with default 0 and sent as the "hotel" parameter only in mode 99.
     */
    private int hotelid;
    /**
     * Mode 99 switches the request type, mode 2 sends "mode"=1, and mode 1 sends "mode"=0; any
     * other value closes the screen in onCreate.
     */
    private int viewmode;
    /**
     * First entry of the response's "hotel" array; while it is null, calc_hzdata adds no table.
     */
    private HotelShort hotel;
    /**
     * One entry per device from the response; each device can add up to eight door rows.
     */
    private ArrayList<HeziCharge> deviceArray;
    /**
     * Keyed "hid.<hid>"; each list holds at most one entry per gid for that hotel.
     */
    private Map<String, ArrayList<HotelGoods>> hotelGoodsDict;
    /**
     * Keyed "gid_<gid>"; the key is built the same way here when parsing and in addALine when
     * looking up, so both formats must stay identical.
     */
    private Map<String, GoodsShort> goodsDict;
    /**
     * Tables to draw; refreshData clears it, so it holds at most the one model that calc_hzdata
     * adds.
     */
    private ArrayList<ReportExcelModel> dataSource;
    private LinearLayout excelwrapper;

    /**
     * Set when a request starts and cleared in its callback.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f9_hz_activity_buhuo);

        // Missing extras default to 0, which fails the mode check below and closes the screen.
        viewmode = getIntent().getIntExtra(EXTRA_MODE, 0);
        hotelid = getIntent().getIntExtra(EXTRA_HID, 0);

        // valid modes: 1, 2, or 99 (single hotel opened from the dealer list)
        if (viewmode > 0 && (viewmode <= 2 ||
                viewmode == 99)) {
            setTitle("待补货房间");

            // The collections are only created on a valid mode, before the request, because the
            // callback clears and fills them.
            deviceArray = new ArrayList<HeziCharge>();
            hotelGoodsDict = new HashMap<String, ArrayList<HotelGoods>>();
            goodsDict = new HashMap<String, GoodsShort>();
            dataSource = new ArrayList<ReportExcelModel>();

            excelwrapper = (LinearLayout) findViewById(R.id.gridwrapper);

            doHeziWebUpdate();
        } else {
            // Invalid modes such as 0 or 3 close the screen without sending a request.
            finish();
        }
    }

    /**
     * Clearing first keeps dataSource to the freshly built model before it is drawn.
     */
    private void refreshData() {
        dataSource.clear();
        calc_hzdata();
        drawView();
    }

    /**
     * Returns a row only when the chosen door's doorN field is 0, with the room, a door label and
     * a product name looked up from the matching lastN field; e.g. idx 3 with door3 == 0 and last3
     * == 15 uses key "gid_15". It returns null when the field is nonzero or idx is outside 1 to 8.
     */
    private ReportExcelLine addALine(int idx, HeziCharge devicedata) {
        boolean isok = false;
        int placeid = 0;
        String doorname = "";

        if (idx == 1) {
            if (devicedata.door1 == 0) {
                isok = true;
                doorname = "1号门";
                placeid = devicedata.last1;
            }
        } else if (idx == 2) {
            if (devicedata.door2 == 0) {
                isok = true;
                doorname = "2号门";
                placeid = devicedata.last2;
            }
        } else if (idx == 3) {
            if (devicedata.door3 == 0) {
                isok = true;
                doorname = "3号门";
                placeid = devicedata.last3;
            }
        } else if (idx == 4) {
            if (devicedata.door4 == 0) {
                isok = true;
                doorname = "4号门";
                placeid = devicedata.last4;
            }
        } else if (idx == 5) {
            if (devicedata.door5 == 0) {
                isok = true;
                doorname = "5号门";
                placeid = devicedata.last5;
            }
        } else if (idx == 6) {
            if (devicedata.door6 == 0) {
                isok = true;
                doorname = "6号门";
                placeid = devicedata.last6;
            }
        } else if (idx == 7) {
            if (devicedata.door7 == 0) {
                isok = true;
                doorname = "7号门";
                placeid = devicedata.last7;
            }
        } else if (idx == 8) {
            if (devicedata.door8 == 0) {
                isok = true;
                doorname = "8号门";
                placeid = devicedata.last8;
            }
        }

        if (!isok)
            return null;

        ReportExcelLine textLine = new ReportExcelLine();

        textLine.textArray.add(devicedata.room);
        textLine.textArray.add(doorname);
        String gidkey = String.format("gid_%d", placeid);
        GoodsShort goods = goodsDict.get(gidkey);
        // An unknown product id still adds an empty third cell, so every row keeps three columns.
        if (goods == null)
            textLine.textArray.add("");
        else
            textLine.textArray.add(goods.shortname);

        return textLine;
    }

    /**
     * Builds one table: a line with the hotel name, a yellow three-column header, then each
     * device's qualifying doors in order 1 to 8. When there are no devices, it adds a single
     * placeholder row instead.
     */
    private void calc_hzdata() {
        if (hotel == null)
            return;

        ReportExcelModel hzmodel = new ReportExcelModel();
        ReportExcelLine line_hotel = new ReportExcelLine();
        line_hotel.textArray.add(hotel.shortname);
        hzmodel.addALine(line_hotel);
        ReportExcelLine line_title = new ReportExcelLine();
        line_title.textArray.add("房间");
        line_title.textArray.add("门");
        line_title.textArray.add("建议商品");
        // bgMap keys are column indexes 0 to 2 of the header line.
        line_title.bgMap.put(0, Color.YELLOW);
        line_title.bgMap.put(1, Color.YELLOW);
        line_title.bgMap.put(2, Color.YELLOW);
        hzmodel.addALine(line_title);

        if (deviceArray.size() > 0) {
            for (HeziCharge ditem : deviceArray) {
                ReportExcelLine line1 = addALine(1, ditem);
                if (line1 != null)
                    hzmodel.addALine(line1);

                ReportExcelLine line2 = addALine(2, ditem);
                if (line2 != null)
                    hzmodel.addALine(line2);

                ReportExcelLine line3 = addALine(3, ditem);
                if (line3 != null)
                    hzmodel.addALine(line3);

                ReportExcelLine line4 = addALine(4, ditem);
                if (line4 != null)
                    hzmodel.addALine(line4);

                ReportExcelLine line5 = addALine(5, ditem);
                if (line5 != null)
                    hzmodel.addALine(line5);

                // Devices with exactly 5 doors skip doors 6 to 8; any other doors value checks all
                // eight.
                if (ditem.doors == 5)
                    continue;

                ReportExcelLine line6 = addALine(6, ditem);
                if (line6 != null)
                    hzmodel.addALine(line6);

                ReportExcelLine line7 = addALine(7, ditem);
                if (line7 != null)
                    hzmodel.addALine(line7);

                ReportExcelLine line8 = addALine(8, ditem);
                if (line8 != null)
                    hzmodel.addALine(line8);
            }

        } else {
            // The placeholder row also has three cells, two of them empty, to match the header
            // columns.
            ReportExcelLine textLine = new ReportExcelLine();
            textLine.textArray.add("无需补货");
            textLine.textArray.add("");
            textLine.textArray.add("");
            hzmodel.addALine(textLine);
        }

        dataSource.add(hzmodel);
    }

    private void drawView() {
        // Row height is 40dp in pixels, rounded by the +0.5; e.g. density 3.0 gives 120.5, which
        // becomes 120.
        int border_h = (int) (40 * getResources().getDisplayMetrics().density + 0.5f);
        LayoutInflater inflater = LayoutInflater.from(this);
        boolean isFirstLine;
        int idx = 0;
        for (ReportExcelModel item : dataSource) {
            isFirstLine = true;
            for (ReportExcelLine line : item.datas) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, border_h);

                View view = inflater.inflate(R.layout.table_excel_cell, excelwrapper, false);
                TableRowTextView rowview = (TableRowTextView) view.findViewById(R.id.tableRow);
                // Only lines with colors get a color map; the header is the only such line built
                // here.
                if (line.bgMap.size() > 0) {
                    rowview.setBgColorMap(line.bgMap);
                }
                rowview.setTextList(line.textArray);

                // Adds a 15dp gap above the first row of every table after the first; with the
                // single model from calc_hzdata, no gap is applied.
                if (isFirstLine && idx > 0) {
                    params.topMargin = Helper.dip2px(this, 15);
                }

                excelwrapper.addView(view, params);

                isFirstLine = false;
            }

            idx += 1;
        }
    }

    /**
     * Builds the request and its signature, then handles the reply in the callback. Returns at
     * once while an earlier request has not called back.
     */
    private void doHeziWebUpdate() {
        if (isLoading)
            return;

        isLoading = true;
        showProgressBar(true);

        HashMap<String, Object> params_get = new HashMap<String, Object>();
        // Mode 99 asks for one hotel by id; modes 1 and 2 send no hotel parameter.
        if (viewmode == 99) {
            params_get.put("type", "reportjxsabuhuo");
            params_get.put("hotel", hotelid);
        } else {
            params_get.put("type", "reportneedbuhuo");
        }
        params_get.put("phone", Login.instance().phone);
        if (viewmode == 2) {
            params_get.put("mode", 1);
        } else {
            params_get.put("mode", 0);
        }
        // Seconds since the epoch; the same value goes into both the "time" parameter and the
        // signed string, so the two must match.
        long timestamp = System.currentTimeMillis() / 1000;
        params_get.put("time", timestamp);
        params_get.put("platform", "android");
        // If the package lookup fails, the version sent stays "60".
        String curVercode = "60";
        try {
            curVercode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + "";
            Log.e("[ZOZO]", "curVersionCode:  " + curVercode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params_get.put("version", curVercode);
        // The signature covers the phone and time, plus a fixed salt field, and is sent as
        // "seccode".
        String to_sign = "phone=" + Login.instance().phone + "&time=" + timestamp + "&salt=SALT_PLACEHOLDER";
        String sign = ZzcryptWrapper.instance().make_crypt_ec_m(to_sign);

        params_get.put("seccode", sign);

        Log.e("[ZOZO]", "params_get: " + params_get.toString());

        WebMgr.instance().request_HeziReportWithZip(params_get, new WebMgrCompletion() {

            @Override
            public void done() {

            }

            @Override
            public void parseJson(JSONObject json, int err) {
                // The flag and progress bar are reset whatever the result, so a failed request
                // does not block the next one; when err is nonzero, nothing else happens.
                isLoading = false;
                showProgressBar(false);

                if (err == 0) {
                    Log.d("[ZOZO]", "hotel buhuo json: " + json.toString());

                    int status = json.optInt("status");
                    if (status == 1) {
                        // All three collections are cleared before refilling, so entries from an
                        // earlier reply do not remain.
                        deviceArray.clear();
                        hotelGoodsDict.clear();
                        goodsDict.clear();

                        JSONArray hotelArray = json.optJSONArray("hotel");
                        // Only the first hotel in the array is used.
                        if (hotelArray != null && hotelArray.length() > 0) {
                            if (hotelArray.length() > 0) {
                                JSONObject curlineObj = hotelArray.optJSONObject(0);
                                HotelShort htl = new HotelShort();
                                htl.fromJson(curlineObj);
                                hotel = htl;
                            }
                        }

                        JSONArray deviceArray1 = json.optJSONArray("device");
                        if (deviceArray1 != null && deviceArray1.length() > 0) {
                            for (int i = 0; i < deviceArray1.length(); ++i) {
                                JSONObject curObj = deviceArray1.optJSONObject(i);
                                HeziCharge chzObj = new HeziCharge();
                                chzObj.fromJson(curObj);
                                deviceArray.add(chzObj);
                            }
                        }
                        JSONArray hotelgoodsArray = json.optJSONArray("hotelgoods");
                        if (hotelgoodsArray != null && hotelgoodsArray.length() > 0) {
                            for (int i = 0; i < hotelgoodsArray.length(); ++i) {
                                JSONObject curObj = hotelgoodsArray.optJSONObject(i);
                                HotelGoods hgood = new HotelGoods();
                                hgood.fromJson(curObj);

                                // A product is added to a hotel's list only if no entry with the
                                // same gid is already there; the first such entry wins.
                                String hidkey = String.format("hid.%d", hgood.hid);
                                ArrayList<HotelGoods> hgarray = hotelGoodsDict.get(hidkey);
                                if (hgarray != null) {
                                    boolean needAdd = true;
                                    for (HotelGoods obj : hgarray) {
                                        if (obj.gid == hgood.gid) {
                                            needAdd = false;
                                            break;
                                        }
                                    }

                                    if (needAdd)
                                        hgarray.add(hgood);
                                } else {
                                    ArrayList<HotelGoods> newHgarray = new ArrayList<HotelGoods>();
                                    newHgarray.add(hgood);
                                    hotelGoodsDict.put(hidkey, newHgarray);
                                }
                            }
                        }

                        JSONArray goodsArray = json.optJSONArray("goods");
                        if (goodsArray != null && goodsArray.length() > 0) {
                            for (int i = 0; i < goodsArray.length(); ++i) {
                                JSONObject curObj = goodsArray.optJSONObject(i);
                                GoodsShort good = new GoodsShort();
                                good.fromJson(curObj);

                                // A later product with the same gid replaces the earlier one in
                                // goodsDict.
                                String gidkey = String.format("gid_%d", good.gid);
                                goodsDict.put(gidkey, good);
                            }
                        }

                        // Drawing happens only after goodsDict is filled, because addALine reads
                        // product names from it.
                        refreshData();
                    } else if (status == 7001 || status == 7002) {
                        showMiddleToast(R.string.error_notauth);
                    } else if (status == 7020) {
                        showMiddleToast("您没有可供查看的酒店。");
                    } else {
                        showMiddleToast(R.string.error_network_error);
                    }
                }
            }
        });
    }

}
