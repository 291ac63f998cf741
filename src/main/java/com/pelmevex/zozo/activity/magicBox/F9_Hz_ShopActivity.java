/*
 * Shows one hotel's shop sales in two tables: a sales summary and this month's orders. onCreate
 * reads the hotel id from the intent and calls doHeziWebUpdate, which sends a signed request. The
 * response callback fills the fields hotelSalesList, hotelOrdersList, goodsDict and hotelModel. It
 * then calls refreshData, which rebuilds the two ReportExcelModel lists with calc_sales and
 * calc_order. Last, drawView inflates one row view per ReportExcelLine into the two LinearLayout
 * wrappers. Every table row is built only from the fields the callback last filled.
 */
package com.pelmevex.zozo.activity.magicBox;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BackActivity;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.hezi.GoodsShort;
import com.pelmevex.zozo.model.hezi.HotelMoney;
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

public class F9_Hz_ShopActivity extends BackActivity {
    /**
     * Intent extra key for the hotel id. A missing extra gives hotel id 0, which is still sent to
     * the server.
     */
    public static final String EXTRA_HID = "hid";
    private int hotelid = 0;
    private HotelShort hotelModel;
    /**
     * Maps keys of the form "gid_<id>" to goods. Filled from the response's "goods" array and read
     * by calc_order to turn order goods ids into names.
     */
    private Map<String, GoodsShort> goodsDict;

    /**
     * Each ReportExcelModel is one table section made of ReportExcelLine rows. drawView gives
     * every section after the first in a list a top gap.
     */
    private ArrayList<ReportExcelModel> saledataSource;
    private ArrayList<ReportExcelModel> orderdataSource;
    private LinearLayout excelwrapper;
    private LinearLayout excelwrapper2;

    private ArrayList<HotelMoney> hotelSalesList;
    private ArrayList<HotelMoney> hotelOrdersList;

    /**
     * Blocks a second request while one is in flight. Set in doHeziWebUpdate and cleared at the
     * start of the response callback.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f9_hz_activity_shop);
        // Defaults to 0 when the extra is absent.
        hotelid = getIntent().getIntExtra(EXTRA_HID, 0);
        setTitle("商城销量信息");

        hotelModel = null;

        goodsDict = new HashMap<String, GoodsShort>();

        saledataSource = new ArrayList<ReportExcelModel>();
        orderdataSource = new ArrayList<ReportExcelModel>();
        hotelSalesList = new ArrayList<HotelMoney>();
        hotelOrdersList = new ArrayList<HotelMoney>();

        excelwrapper = (LinearLayout) findViewById(R.id.gridwrapper);
        excelwrapper2 = (LinearLayout) findViewById(R.id.gridwrapper2);

        // Tables are drawn only after the response arrives; until then both wrappers stay empty.
        doHeziWebUpdate();
    }

    /**
     * Clears and rebuilds both section lists from the current response fields, then draws.
     * Clearing first keeps each list at exactly one model per call.
     */
    private void refreshData() {
        saledataSource.clear();
        orderdataSource.clear();

        calc_sales();
        calc_order();

        drawView();
    }

    //build excel sales section
    private void calc_sales() {
        ReportExcelModel itemModel = new ReportExcelModel();
        String formatterTxt = "";
        if (hotelModel != null) {
            formatterTxt = hotelModel.shortname + " - ";
        }

        //总标题
        ReportExcelLine aLine = new ReportExcelLine();
        aLine.textArray.add(formatterTxt + "订单汇总");
        itemModel.addALine(aLine);

        //数据标题
        ReportExcelLine aLine2 = new ReportExcelLine();
        aLine2.textArray.add("今日");
        aLine2.textArray.add("本月");
        aLine2.textArray.add("今年");

        //设置标题行背景色
        aLine2.bgMap.put(0, Color.YELLOW);
        aLine2.bgMap.put(1, Color.YELLOW);
        aLine2.bgMap.put(2, Color.YELLOW);
        itemModel.addALine(aLine2);

        //数据行
        ReportExcelLine aLine3;
        // A HotelMoney with type 0 fills the "today" column, type 2 the month column and type 4
        // the year column; other types are ignored. If several items share a type, the last one
        // wins. A type that never appears leaves its cell as an empty string. An empty money
        // string shows "no sales"; otherwise the amount gets " 元" appended, so "120" becomes "120
        // 元".
        if (hotelSalesList.size() > 0) {
            String str_t = "", str_m = "", str_y = "";
            for (HotelMoney item : hotelSalesList) {
                if (item.type == 0) {
                    str_t = item.money.equals("") ? "无销量" : item.money + " 元";
                } else if (item.type == 2) {
                    str_m = item.money.equals("") ? "无销量" : item.money + " 元";
                } else if (item.type == 4) {
                    str_y = item.money.equals("") ? "无销量" : item.money + " 元";
                }
            }

            aLine3 = new ReportExcelLine();
            aLine3.textArray.add(str_t);
            aLine3.textArray.add(str_m);
            aLine3.textArray.add(str_y);
        } else {
            aLine3 = new ReportExcelLine();
            aLine3.textArray.add("无销量");
            aLine3.textArray.add("无销量");
            aLine3.textArray.add("无销量");
        }
        itemModel.addALine(aLine3);

        saledataSource.add(itemModel);
    }

    //build excel order section
    private void calc_order() {
        ReportExcelModel itemModel = new ReportExcelModel();

        //总标题
        ReportExcelLine aLine = new ReportExcelLine();
        aLine.textArray.add("本月订单");
        itemModel.addALine(aLine);

        //数据标题
        ReportExcelLine aLine2 = new ReportExcelLine();
        aLine2.textArray.add("时间");
        aLine2.textArray.add("商品");
        aLine2.textArray.add("金额");

        //设置标题行背景色
        aLine2.bgMap.put(0, Color.YELLOW);
        aLine2.bgMap.put(1, Color.YELLOW);
        aLine2.bgMap.put(2, Color.YELLOW);
        itemModel.addALine(aLine2);

        //数据行
        if (hotelOrdersList.size() > 0) {
            for (HotelMoney order : hotelOrdersList) {
                ReportExcelLine aLine3 = new ReportExcelLine();
                // The 1000L literal forces long arithmetic, which keeps a large time from
                // overflowing int before it is formatted as a day.
                String str = Global.dayFromTime(order.time * 1000L);
                aLine3.textArray.add(str);
                // The goods field is a comma-separated id list. For example, "3,9" is looked up as
                // "gid_3" and "gid_9", matching the "gid_%d" keys built in the callback. Ids not
                // found in goodsDict are skipped, and a comma is added only between names actually
                // found, so an unknown first id leaves no leading comma.
                String[] goods = order.goods.split(",");
                String goodsNames = "";
                for (int i = 0, len = goods.length; i < len; i++) {
                    String key = String.format("gid_%s", goods[i]);
                    GoodsShort item = goodsDict.get(key);
                    if (item != null) {
                        if (goodsNames.length() > 0) {
                            goodsNames += ",";
                        }
                        goodsNames += item.shortname;
                    }
                }
                aLine3.textArray.add(goodsNames);
                aLine3.textArray.add(order.money + " 元");

                itemModel.addALine(aLine3);
            }
        } else {
            ReportExcelLine aLine3 = new ReportExcelLine();
            aLine3.textArray.add("无销量");
            aLine3.textArray.add("");
            aLine3.textArray.add("");

            itemModel.addALine(aLine3);
        }

        orderdataSource.add(itemModel);
    }

    //绘制表格
    private void drawView() {
        //高度40dp
        float scale = getResources().getDisplayMetrics().density;
        // Converts 40dp to pixels, rounding to nearest. At density 1.3125 this gives 52.5 + 0.5 =
        // 53.0, so 53 px.
        int height = (int)(40 * scale + 0.5f);
        LayoutInflater inflater = LayoutInflater.from(F9_Hz_ShopActivity.this);

        int index = 0;
        for(ReportExcelModel itemModel : saledataSource) {
            //重复画model section
            boolean first = true;
            for(ReportExcelLine item : itemModel.datas) {
                //重复画 单个的LineView-Row
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);
                // Inflated with a parent but attachToRoot false, so the row is added explicitly
                // below with its own layout params.
                View tableRowView = inflater.inflate(R.layout.table_excel_cell, excelwrapper, false);
                TableRowTextView aRow = (TableRowTextView)tableRowView.findViewById(R.id.tableRow);
                //设置背景
                if(item.bgMap.size()>0){
                    aRow.setBgColorMap(item.bgMap);
                }
                aRow.setTextList(item.textArray);

                //非第一个section的首行加上间距
                if(first&&index>0){
                    layoutParams.topMargin =  Helper.dip2px(F9_Hz_ShopActivity.this,15);
                }
                excelwrapper.addView(tableRowView,layoutParams);
                first = false;
            }
            index ++;
        }

        //second
        index = 0;
        for(ReportExcelModel itemModel : orderdataSource) {
            //重复画model section
            boolean first = true;
            for(ReportExcelLine item : itemModel.datas) {
                //重复画 单个的LineView-Row
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);
                View tableRowView = inflater.inflate(R.layout.table_excel_cell, excelwrapper2, false);
                TableRowTextView aRow = (TableRowTextView)tableRowView.findViewById(R.id.tableRow);
                //设置背景
                if(item.bgMap.size()>0){
                    aRow.setBgColorMap(item.bgMap);
                }
                aRow.setTextList(item.textArray);

                //非第一个section的首行加上间距
                if(first&&index>0){
                    layoutParams.topMargin =  Helper.dip2px(F9_Hz_ShopActivity.this,15);
                }
                excelwrapper2.addView(tableRowView,layoutParams);
                first = false;
            }
            index ++;
        }
    }

    //生成spannable string
    private SpannableStringBuilder getCharSequenceBuilder(String text, int start, int end, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(color);
        builder.setSpan(redSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    private void doHeziWebUpdate() {
        // Returns at once if a request is still pending, so repeated calls send at most one
        // request at a time.
        if(isLoading) {
            return;
        }
        isLoading = true;

        showProgressBar(true);
        HashMap<String, Object> params_get = new HashMap<String, Object>();
        params_get.put("type", "reportshoponehotel");
        params_get.put("hotel", hotelid);
        params_get.put("phone", Login.instance().phone);
        // Unix time in seconds. The same value goes into the "time" parameter and into the signed
        // string below, so the two must stay in step.
        long lt = System.currentTimeMillis() / 1000;
        params_get.put("time", lt);
        params_get.put("platform", "android");
        // The app's versionCode is sent as a string. If the package lookup fails, the fixed
        // fallback "60" is used instead.
        String curVersionCode = null;
        try {
            curVersionCode = "" + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            Log.e("[ZOZO]", "curVersionCode:  " + curVersionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            curVersionCode = "60";
        }
        params_get.put("version", curVersionCode);
        // The seccode is made from the same phone and time values sent as plain parameters, plus a
        // salt, and passed through ZzcryptWrapper. Changing either parameter without changing this
        // string makes them disagree.
        String _estr = "phone=" + Login.instance().phone + "&time=" + lt + "&salt=SALT_PLACEHOLDER";
        String seccode = ZzcryptWrapper.instance().make_crypt_ec_m(_estr);
        params_get.put("seccode", seccode);
        Log.e("[ZOZO]", "params_get: " + params_get.toString());
        WebMgr.instance().request_HeziReportWithZip(params_get, new WebMgrCompletion() {
            @Override
            public void parseJson(org.json.JSONObject response, int errno) {
                isLoading = false;
                showProgressBar(false);
                if (errno == 0) {
                    Log.d("[ZOZO]", "hotel stock json: " + response.toString());
                    int result = response.optInt("status");
                    // Status 1 is success. 7001 and 7002 show the not-authorized message. 7020
                    // shows "You have no hotel available to view." Any other status shows the
                    // network error message.
                    if (result == 1) {
                        //解析sales,orders,hotel,goods
                        goodsDict.clear();
                        hotelSalesList.clear();
                        hotelOrdersList.clear();

                        JSONArray sales = response.optJSONArray("sales");
                        if (sales != null && sales.length() > 0) {
                            for (int i = 0; i < sales.length(); i++) {
                                JSONObject item = sales.optJSONObject(i);
                                HotelMoney aItem = new HotelMoney();
                                aItem.fromJson(item);
                                hotelSalesList.add(aItem);
                            }
                        }

                        JSONArray orders = response.optJSONArray("orders");
                        if (orders != null && orders.length() > 0) {
                            for (int i = 0; i < orders.length(); i++) {
                                JSONObject item = orders.optJSONObject(i);
                                HotelMoney aItem = new HotelMoney();
                                aItem.fromJson(item);
                                hotelOrdersList.add(aItem);
                            }
                        }

                        // Only the first hotel element is used. If the array is missing or empty,
                        // hotelModel keeps its previous value, and the sales title then has no
                        // name prefix while that value is still null.
                        JSONArray hotel = response.optJSONArray("hotel");
                        if (hotel != null && hotel.length() > 0) {
                            if (hotel.length() > 0) {
                                JSONObject item = hotel.optJSONObject(0);
                                hotelModel = new HotelShort();
                                hotelModel.fromJson(item);
                            }
                        }

                        JSONArray goods = response.optJSONArray("goods");
                        if (goods != null && goods.length() > 0) {
                            for (int i = 0; i < goods.length(); i++) {
                                JSONObject item = goods.optJSONObject(i);
                                GoodsShort aItem = new GoodsShort();
                                aItem.fromJson(item);
                                // Keys use the numeric gid, so they must match the string ids that
                                // calc_order splits from each order's goods list.
                                String key = String.format("gid_%d", aItem.gid);
                                goodsDict.put(key, aItem);
                            }
                        }

                        // Redraws only after all four collections are filled, because calc_order
                        // needs goodsDict and calc_sales needs hotelModel.
                        refreshData();
                    } else if (result == 7001 || result == 7002) {
                        showMiddleToast(R.string.error_notauth);
                    } else if (result == 7020) {
                        showMiddleToast("您没有可供查看的酒店。");
                    } else {
                        showMiddleToast(R.string.error_network_error);
                    }
                }
            }

            // Empty; all result handling happens in parseJson.
            @Override
            public void done() {

            }
        });
    }

}
