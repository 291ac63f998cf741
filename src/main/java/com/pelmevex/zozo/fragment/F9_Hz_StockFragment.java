/*
 * Builds a stock report with one table per hotel. One request fetches four arrays: goods assigned
 * to each hotel, stock counts, hotel names and goods names. Each array is parsed into its own map,
 * and refreshData then turns the maps into one ReportExcelModel per hotel and inflates a row view
 * for each line of it. The maps use separate key formats, and parsing and calc_stock must agree on
 * them: "hid.N" for goods lists, "N_M" for stock by hotel and goods id, "hid_N" for hotels and
 * "gid_N" for goods names. isLoading stops a second request from starting while one is pending.
 */
package com.pelmevex.zozo.fragment;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.hezi.GoodsShort;
import com.pelmevex.zozo.model.hezi.HotelGoods;
import com.pelmevex.zozo.model.hezi.HotelShort;
import com.pelmevex.zozo.model.hezi.HotelStock;
import com.pelmevex.zozo.model.hezi.ReportExcelLine;
import com.pelmevex.zozo.model.hezi.ReportExcelModel;
import com.pelmevex.zozo.view.TableRowTextView;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class F9_Hz_StockFragment extends BaseFragment {

    /**
     * Container for every report row view; it is set in onCreateView before the request is sent.
     */
    private LinearLayout excelwrapper;
    /**
     * One model per hotel, rebuilt by calc_stock on each refresh. Its lines run in order: hotel
     * name, header, then one line per goods item.
     */
    private ArrayList<ReportExcelModel> dataSource;

    /**
     * Goods assigned to each hotel, keyed "hid.<hid>". Parsing keeps at most one entry per gid in
     * each list.
     */
    private Map<String, ArrayList<HotelGoods>> hotelGoodsDict;
    /**
     * Stock record per hotel/goods pair, keyed "<hid>_<gid>". A later record for the same pair
     * replaces the earlier one.
     */
    private Map<String, HotelStock> hotelStockDict;
    /**
     * Hotels to report on, keyed "hid_<hid>"; only hotels in this map get a table.
     */
    private Map<String, HotelShort> hotelDict;
    /**
     * Goods names keyed "gid_<gid>"; goods missing here are left out of the tables.
     */
    private Map<String, GoodsShort> goodsDict;

    /**
     * True from sending the request until its parseJson runs; while true, doHeziWebUpdate returns
     * at once.
     */
    private boolean isLoading = false;

    public F9_Hz_StockFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The maps and list are created here so they exist before onCreateView starts the request
        // whose callback fills them.
        hotelGoodsDict = new HashMap<>();
        hotelStockDict = new HashMap<>();
        hotelDict = new HashMap<>();
        goodsDict = new HashMap<>();
        dataSource = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.f9_hz_fragment_stock, container, false);
        excelwrapper = (LinearLayout) view.findViewById(R.id.gridwrapper);

        // Rows are drawn only when the response arrives, so the view is returned empty at first.
        doHeziWebUpdate();

        return view;
    }

    private void refreshData(){
        // Cleared first so that models from an earlier response are not repeated.
        dataSource.clear();
        calc_stock();
        drawView();
    }

    private void calc_stock(){
        // Tables follow HashMap iteration order of hotelDict. Goods lists for hids absent from
        // hotelDict are never shown.
        for(String key : hotelDict.keySet()){
            HotelShort hs = hotelDict.get(key);

            ReportExcelModel model = new ReportExcelModel();
            ReportExcelLine hotelName = new ReportExcelLine();
            hotelName.textArray.add(hs.shortname);
            model.addALine(hotelName);

            ReportExcelLine title = new ReportExcelLine();
            title.textArray.add("商品");
            title.textArray.add("库存");
            title.bgMap.put(0, Color.YELLOW);
            title.bgMap.put(1, Color.YELLOW);
            model.addALine(title);

            // Must use the "hid.%d" format of the hotelgoods parsing, not the "hid_%d" format of
            // hotelDict.
            String hotelkey = String.format("hid.%d", hs.hid);
            ArrayList<HotelGoods> goods = hotelGoodsDict.get(hotelkey);
            if(goods != null && goods.size() > 0){
                for(HotelGoods hg : goods){
                    String gkey = String.format("gid_%d", hg.gid);
                    GoodsShort gs = goodsDict.get(gkey);
                    // A goods item with no entry in goodsDict gets no row at all, rather than a
                    // row without a name.
                    if(gs == null){
                        continue;
                    }
                    ReportExcelLine line = new ReportExcelLine();
                    line.textArray.add(gs.shortname);

                    String stockkey = String.format("%d_%d", hg.hid, hg.gid);
                    HotelStock hstock = hotelStockDict.get(stockkey);
                    if(hstock != null){
                        String sstake = String.format("%d", hstock.stock);
                        // Counts of 50 or more are shown plain and lower counts in red; for
                        // example, 49 gives a red "49" and 50 a plain "50".
                        if(hstock.stock >= 50){
                            line.textArray.add(sstake);
                        }else{
                            SpannableStringBuilder ssi = getCharSequenceBuilder(sstake, 0, sstake.length(), Color.RED);
                            line.textArray.add(ssi);
                        }
                    }
                    else{
                        // A goods item with no stock record counts as zero and is highlighted like
                        // a low count.
                        SpannableStringBuilder ssi = getCharSequenceBuilder("0", 0, 1, Color.RED);
                        line.textArray.add(ssi);
                    }

                    model.addALine(line);
                }
            }
            else{
                // A hotel with no assigned goods gets a single line reading 无商品 with an
                // unhighlighted "0".
                ReportExcelLine line = new ReportExcelLine();
                line.textArray.add("无商品");
                line.textArray.add("0");

                model.addALine(line);
            }
            dataSource.add(model);
        }
    }

    private void drawView(){
        int dimension = 40;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts a 40dp row height to pixels, rounding to nearest: density 2.0 gives 80.5, so
        // 80; density 1.5 gives 60.5, so 60.
        int pixelValue = (int) (dimension * metrics.density + 0.5f);

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Counts the tables drawn so far, so that only the first table is drawn without a top gap.
        int index = 0;
        for(ReportExcelModel model : dataSource){
            boolean firstRow = true;
            for(ReportExcelLine line : model.datas){
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, pixelValue);

                View child = inflater.inflate(R.layout.table_excel_cell, excelwrapper, false);

                TableRowTextView tbtv =(TableRowTextView) child.findViewById(R.id.tableRow);

                // Only lines that carry background entries, such as the yellow header, set a color
                // map; other rows keep the cell's default.
                if(line.bgMap.size() > 0){
                    tbtv.setBgColorMap(line.bgMap);
                }
                tbtv.setTextList(line.textArray);

                // Adds a 15dp gap above the first row of each hotel's table except the first,
                // which separates the tables visually.
                if(firstRow && index > 0){
                    params.topMargin = Helper.dip2px(getActivity(), 15);
                }

                excelwrapper.addView(child, params);
                firstRow = false;
            }
            index++;
        }
    }

    /**
     * Colours the text from start up to but not including end; callers pass 0 and the full length,
     * so the whole string is coloured.
     */
    private SpannableStringBuilder getCharSequenceBuilder(String text, int start, int end, int color) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        ForegroundColorSpan bgColor = new ForegroundColorSpan(color);
        ssb.setSpan(bgColor, start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    private void doHeziWebUpdate(){
        // Ignores calls while a request is in flight, so only one response at a time refills the
        // maps.
        if(isLoading){
            return;
        }

        isLoading = true;
        showProgressBar(true);

        HashMap<String, Object> params_get = new HashMap<>();

        params_get.put("type", "reportstock");
        params_get.put("phone", Login.instance().phone);
        // Unix time in seconds; the same value goes into the signed string below.
        long stamp = System.currentTimeMillis() / 1000;
        params_get.put("time", stamp);
        params_get.put("platform", "android");

        String curVersionCode;
        try {
            // The app's integer versionCode is sent as a string; if the package lookup fails, "60"
            // is sent instead.
            curVersionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode + "";
            Log.e("[ZOZO]", "curVersionCode:  " + curVersionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            curVersionCode = 60 + "";
        }
        params_get.put("version", curVersionCode);

        // 签名：由 phone、time 和盐值生成
        String code = "phone=" + Login.instance().phone + "&time=" + stamp + "&salt=" + "SALT_PLACEHOLDER";
        // The seccode is computed from the same phone and stamp values that are sent as
        // parameters, so the two must stay in step.
        String seccode = ZzcryptWrapper.instance().make_crypt_ec_m(code);
        params_get.put("seccode", seccode);

        Log.e("[ZOZO]", "params_get: " + params_get.toString());
        WebMgr.instance().request_HeziReportWithZip(params_get, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int i) {
                // Reset before the activity check so that the spinner is released and later
                // requests are allowed even when the result is dropped.
                isLoading = false;
                showProgressBar(false);
                // The screen may have been closed before the answer came.
                if (getActivity() == null) {
                    return;
                }

                // A nonzero i leaves the maps and the screen unchanged, and no message is shown.
                if(i == 0) {
                    Log.d("[ZOZO]", "hotel stock json: " + json.toString());

                    int status = json.optInt("status");
                    if(status == 1){
                        // All maps are emptied before refilling, so hotels or goods missing from
                        // this response disappear from the report.
                        hotelGoodsDict.clear();
                        hotelStockDict.clear();
                        hotelDict.clear();
                        goodsDict.clear();

                        JSONArray hotelgoods = json.optJSONArray("hotelgoods");
                        if(hotelgoods != null && hotelgoods.length() > 0){
                            for(int loop = 0; loop < hotelgoods.length(); loop++){
                                JSONObject js =  hotelgoods.optJSONObject(loop);
                                HotelGoods sh = new HotelGoods();
                                sh.fromJson(js);

                                String key = String.format("hid.%d", sh.hid);
                                ArrayList<HotelGoods> hotelOneGoods = hotelGoodsDict.get(key);
                                // Repeated gid entries for the same hotel are skipped, and the
                                // first record wins.
                                if(hotelOneGoods != null){
                                    boolean bFound = false;
                                    for(HotelGoods h : hotelOneGoods){
                                        if(h.gid == sh.gid){
                                            bFound = true;
                                            break;
                                        }
                                    }
                                    if(!bFound) {
                                        hotelOneGoods.add(sh);
                                    }
                                }
                                else{
                                    hotelOneGoods = new ArrayList<>();
                                    hotelOneGoods.add(sh);
                                    hotelGoodsDict.put(key, hotelOneGoods);
                                }
                            }
                        }

                        // Stock must be parsed after hotelgoods, because it adds goods to the
                        // per-hotel lists built there.
                        JSONArray stocks = json.optJSONArray("stock");
                        if(stocks != null && stocks.length() > 0){
                            for(int loop = 0; loop < stocks.length(); loop++){
                                JSONObject js =  stocks.optJSONObject(loop);
                                HotelStock sh = new HotelStock();
                                sh.fromJson(js);
                                String key = String.format("%d_%d", sh.hid, sh.gid);
                                hotelStockDict.put(key, sh);

                                String hotelgoodkey = String.format("hid.%d", sh.hid);
                                ArrayList<HotelGoods> hotelGoods = hotelGoodsDict.get(hotelgoodkey);
                                // A stock record for a goods item not assigned to the hotel adds
                                // an entry with lid 0. This happens only when the hotel already
                                // has a list and gid is positive; otherwise the record stays in
                                // hotelStockDict but gets no row.
                                if(hotelGoods != null && sh.gid > 0){
                                    boolean bFound = false;
                                    for(HotelGoods h : hotelGoods){
                                        if(h.gid == sh.gid){
                                            bFound = true;
                                            break;
                                        }
                                    }
                                    if(!bFound) {
                                        HotelGoods newHg = new HotelGoods();
                                        newHg.hid = sh.hid;
                                        newHg.lid = 0;
                                        newHg.gid = sh.gid;
                                        hotelGoods.add(newHg);
                                        Log.e("[ZOZO]", String.format("发现销售记录中有未授权商品：hid=%d, gid=%d", sh.hid, sh.gid));
                                    }
                                }
                            }
                        }

                        JSONArray hotels = json.optJSONArray("hotel");
                        if(hotels != null && hotels.length() > 0){
                            for(int loop = 0; loop < hotels.length(); loop++){
                                JSONObject js =  hotels.optJSONObject(loop);
                                HotelShort sh = new HotelShort();
                                sh.fromJson(js);
                                String key = String.format("hid_%d", sh.hid);
                                hotelDict.put(key, sh);
                            }
                        }

                        JSONArray goods = json.optJSONArray("goods");
                        if(goods != null && goods.length() > 0){
                            for(int loop = 0; loop < goods.length(); loop++){
                                JSONObject js =  goods.optJSONObject(loop);
                                GoodsShort sh = new GoodsShort();
                                sh.fromJson(js);
                                String key = String.format("gid_%d", sh.gid);
                                goodsDict.put(key, sh);
                            }
                        }
                        // Runs only after all four maps are filled, because calc_stock reads all
                        // of them together.
                        refreshData();
                    }
                    else{
                        // 7001 and 7002 show the not-authorised message, 7020 says there are no
                        // hotels to view, and any other status shows the network error.
                        switch (status){
                            case 7001:
                            case 7002:
                                showMiddleToast(R.string.error_notauth);
                                break;
                            case 7020:
                                showMiddleToast("您没有可供查看的酒店。");
                                break;

                            default:
                                showMiddleToast(R.string.error_network_error);
                                break;
                        }
                    }
                }
            }

            @Override
            public void done() {

            }
        });
    }
}
