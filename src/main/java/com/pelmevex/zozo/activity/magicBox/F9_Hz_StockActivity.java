/*
 * Fetches a stock report from the server, turns the JSON reply into keyed lookup maps, and draws
 * one table per hotel showing each goods item's in-machine stock and spare stock. doHeziWebUpdate
 * sends a signed request, and its callback fills hotelGoodsDict, hotelStockDict, boxStockDict,
 * hotelDict and goodsDict. It then calls refreshData, where calc_stock builds ReportExcelModel
 * tables into dataSource and drawView inflates one row view per table line into excelwrapper. All
 * maps are keyed by formatted strings, so the formats used when filling and when reading must
 * match exactly. A positive hotel id extra narrows the request to that one hotel.
 */
package com.pelmevex.zozo.activity.magicBox;

import android.content.pm.PackageInfo;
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
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 库存信息界面, hotelid>0 时只查看单个酒店的信息
 */
public class F9_Hz_StockActivity  extends BackActivity {
    /**
     * Intent extra key for the hotel id; missing or 0 selects the all-hotels report, while a
     * positive value selects the single-hotel report type in doHeziWebUpdate.
     */
    public static final String EXTRA_HID= "hid";

    private int hotelid = 0;//0:没有,其他：单酒店
    private LinearLayout excelwrapper;
    private ArrayList<ReportExcelModel> dataSource;
    private Map<String, ArrayList<HotelGoods>> hotelGoodsDict; //合作伙伴授权的商品 key=hid.${hid}, value:List<HotelGoods>
    private Map<String, HotelStock> hotelStockDict; //库存信息表,key=${hid}_${gid}
    private Map<String, HotelStock> boxStockDict; //机内库存表,key=${hid}_${gid}
    private Map<String, HotelShort> hotelDict; //酒店表,key=hid_${hid}
    private Map<String, GoodsShort> goodsDict; //商品表,key=gid_${gid}
    /**
     * Set when a request starts and reset in its callback, so repeated calls to doHeziWebUpdate
     * while a reply is pending are ignored.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f9_hz_activity_stock);
        // Defaults to 0 when the extra is absent, which makes doHeziWebUpdate send the all-hotels
        // request.
        hotelid = getIntent().getIntExtra(EXTRA_HID, 0);
        setTitle("库存信息");

        // The maps and list must exist before doHeziWebUpdate runs, because its callback writes
        // into them.
        hotelGoodsDict = new HashMap<>();
        hotelStockDict = new HashMap<>();
        boxStockDict = new HashMap<>();
        hotelDict = new HashMap<>();
        goodsDict = new HashMap<>();
        dataSource = new ArrayList<>();
        excelwrapper = (LinearLayout) findViewById(R.id.gridwrapper);

        // The request is asynchronous; nothing is drawn until the callback reaches refreshData.
        doHeziWebUpdate();
    }

    /**
     * Clearing dataSource first makes calc_stock rebuild the tables from the current maps instead
     * of appending to earlier results.
     */
    private void refreshData() {
        dataSource.clear();

        calc_stock();
        drawView();
    }

    /*
    dataSource : array(
        array( //酒店
            array( "${text}" ),
            array( "商品", "机内库存", "备品库存"),
            array("商品名称1", 1, 1),
            array("商品名称2", 2, 10),
        );
     */

    private void calc_stock() {
        // Produces exactly one table per hotel in hotelDict; HashMap iteration order is
        // unspecified, so hotel tables appear in no fixed order.
        Iterator<String> iterator = hotelDict.keySet().iterator();
        while(iterator.hasNext()) {
            String key = iterator.next();
            HotelShort hs = hotelDict.get(key);

            ReportExcelModel model = new ReportExcelModel();

            //组装酒店名称
            ReportExcelLine line3 = new ReportExcelLine();
            // The first line of every table is a single cell holding the hotel's short name.
            line3.textArray.add(hs.shortname);
            model.addALine(line3);

            //组装商品表头
            ReportExcelLine line4 = new ReportExcelLine();
            line4.textArray.add("商品");
            line4.textArray.add("机内库存");
            line4.textArray.add("备品库存");
            // bgMap is keyed by column index, so cells 0 to 2 of the header row get a yellow
            // background.
            line4.bgMap.put(0, Color.YELLOW);
            line4.bgMap.put(1, Color.YELLOW);
            line4.bgMap.put(2, Color.YELLOW);
            model.addALine(line4);

            // Must use the same "hid.%d" format as the parse step; hotelDict uses "hid_%d"
            // instead, so the two key styles are not interchangeable.
            String auth_key = String.format("hid.%d", hs.hid);

            ArrayList<HotelGoods> goodsArray = hotelGoodsDict.get(auth_key);
            if(goodsArray!=null && goodsArray.size() > 0) {
                for(HotelGoods hg : goodsArray) {
                    String goods_key = String.format("gid_%d", hg.gid);
                    GoodsShort gs = goodsDict.get(goods_key);
                    // Goods whose id has no entry in goodsDict are skipped entirely, so they
                    // produce no row even if stock exists for them.
                    if(gs == null) continue;

                    //组装具体商品
                    ReportExcelLine line5 = new ReportExcelLine();
                    line5.textArray.add(gs.shortname);

                    // Stock and box-stock maps share the "hid_gid" key format, so one key reads
                    // both.
                    String stock_key = String.format("%d_%d", hg.hid, hg.gid);
                    HotelStock hs_stock = hotelStockDict.get(stock_key);
                    HotelStock hs_box = boxStockDict.get(stock_key);
                    // The in-machine column shows the box stock, or "0" when the reply had no
                    // boxstock entry for this hotel and goods pair.
                    if(hs_box !=null) {
                        line5.textArray.add(String.format("%d", hs_box.stock));
                    } else {
                        line5.textArray.add("0");
                    }

                    // The spare column shows total stock minus box stock, clamped at 0. It turns
                    // red when box stock times bpl reaches the total: stock 30, box 10, bpl 2
                    // gives 20 >= 30 false, so "20" plain; with bpl 3 it gives 30 >= 30, so "20"
                    // red. With no box entry, the raw total is shown and is red below 50, so 49 is
                    // red and 50 is not.
                    if(hs_stock != null) {
                        int show = hs_stock.stock;
                        boolean needred = false;
                        if(hs_box !=null) {
                            show = hs_stock.stock - hs_box.stock;
                            if(show < 0)
                                show = 0;
                            if(hs_box.stock * hg.bpl >= hs_stock.stock )
                                needred = true;

                        } else {
                            if(hs_stock.stock < 50)
                                needred = true;
                        }

                        String showstr = String.format("%d", show);
                        if (needred) {
                            line5.textArray.add( getCharSequenceBuilder(showstr, 0, showstr.length(), Color.RED));
                        } else {
                            line5.textArray.add(showstr);
                        }
                    } else {
                        // With no stock entry at all, the spare column is a red "0".
                        line5.textArray.add( getCharSequenceBuilder("0", 0, 1, Color.RED));
                    }

                    model.addALine(line5);
                }
            } else {
                //组装fake商品
                ReportExcelLine line5 = new ReportExcelLine();
                line5.textArray.add("无商品");
                line5.textArray.add("0");
                line5.textArray.add("0");
                model.addALine(line5);
            }

            dataSource.add(model);
        }
    }

    private void drawView() {
        // Converts 40dp to pixels with rounding; at density 2.0 this is 80.5, truncated to 80.
        // That value is the fixed height of every row.
        int padding = (int) (40 * getResources().getDisplayMetrics().density + 0.5f);

        final LayoutInflater layoutInflater = LayoutInflater.from(this);
        Iterator<ReportExcelModel> iterator = dataSource.iterator();
        // i counts tables drawn and isfirst marks the first line of the current table; together
        // they add a 15dp top margin only before the first row of the second and later tables.
        int i = 0;
        while(iterator.hasNext()) {
            ReportExcelModel model = iterator.next();

            boolean isfirst = true;

            for(ReportExcelLine line : model.datas) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        padding);

                View v = layoutInflater.inflate(R.layout.table_excel_cell, excelwrapper, false);

                TableRowTextView tableRow = v.findViewById(R.id.tableRow);
                // Only lines with colour entries, which here means the header row, get a
                // background colour map.
                if(line.bgMap.size() > 0) {
                    tableRow.setBgColorMap(line.bgMap);
                }

                tableRow.setTextList(line.textArray);

                if(isfirst && i > 0) {
                    lp.topMargin = Helper.dip2px(F9_Hz_StockActivity.this, 15);
                }

                excelwrapper.addView(v, lp);

                isfirst = false;
            }

            i++;
        }

    }

    /**
     * Colours the characters in [start, end) of target; SPAN_EXCLUSIVE_EXCLUSIVE means text later
     * inserted at either edge does not take the colour.
     */
    private SpannableStringBuilder getCharSequenceBuilder(String target, int start, int end, int color) {
        SpannableStringBuilder sb = new SpannableStringBuilder(target);
        sb.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    private void doHeziWebUpdate() {
        if(isLoading)
            return ;

        isLoading = true;
        showProgressBar(true);

        HashMap<String, Object> params_get = new HashMap<String, Object>();
        // A positive hotelid sends the single-hotel report type with that hotel id; otherwise the
        // all-hotels type is sent with no hotel parameter.
        if (hotelid > 0) {
            params_get.put("type", "reportonestock");
            params_get.put("hotel", hotelid);
        } else {
            params_get.put("type", "reportstock");
        }
        params_get.put("phone", Login.instance().phone);
        // Time in whole seconds; the same value goes both into the time parameter and into the
        // signed string below, so the two always agree.
        long time = System.currentTimeMillis() / 1000L;
        params_get.put("time", time);
        params_get.put("platform", "android");

        // Fallback sent as the version when the package lookup throws NameNotFoundException.
        String curVersionCode = "60";
        try {
            PackageInfo packageInfo = F9_Hz_StockActivity.this.getPackageManager().getPackageInfo(F9_Hz_StockActivity.this.getPackageName(), 0);
            curVersionCode = "" + packageInfo.versionCode;
            Log.e("[ZOZO]", "curVersionCode:  " + curVersionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params_get.put("version", curVersionCode);

        // The signed string joins the phone, the same time value and a salt, and is encrypted by
        // ZzcryptWrapper into the seccode parameter.
        String signsec = "phone=" + Login.instance().phone + "&time=" + time + "&salt=SALT_PLACEHOLDER";
        String signsec_encrypt = ZzcryptWrapper.instance().make_crypt_ec_m(signsec);
        params_get.put("seccode", signsec_encrypt);
        Log.e("[ZOZO]", "params_get: " + params_get.toString());

        WebMgr.instance().request_HeziReportWithZip(params_get, new WebMgrCompletion() {
            @Override
            public void done() {

            }

            @Override
            public void parseJson(JSONObject jsonObject, int code) {
                // Reset before any checks, so the progress bar is hidden and a new request is
                // allowed even when the reply is an error.
                isLoading = false;
                showProgressBar(false);

                // A nonzero transport code returns silently, with no message shown and no maps
                // changed.
                if (code != 0) {
                    //bad webs
                    return;
                }
                Log.d("[ZOZO]", "hotel stock json: " + jsonObject.toString());
                int status = jsonObject.optInt("status");
                if (status == 1) {
                    // Clears the hotel-goods, stock, hotel and goods maps before refilling them
                    // from this reply.
                    hotelGoodsDict.clear();
                    hotelStockDict.clear();
                    hotelDict.clear();
                    goodsDict.clear();

                    //合伙人授权的商品
                    JSONArray hgArray = jsonObject.optJSONArray("hotelgoods");
                    // Groups hotelgoods entries into one list per hotel key; a goods id already in
                    // that hotel's list is dropped, so the first entry for a pair wins.
                    if(hgArray!=null && hgArray.length()>0) {
                        for(int i=0; i<hgArray.length(); i++) {
                            JSONObject o = hgArray.optJSONObject(i);

                            HotelGoods hg = new HotelGoods();
                            hg.fromJson(o);

                            String key = String.format("hid.%d", hg.hid);
                            ArrayList<HotelGoods> goods = hotelGoodsDict.get(key);
                            if(goods != null) {
                                boolean isauth = false;
                                for(HotelGoods sg : goods) {
                                    if(sg.gid == hg.gid) {
                                        isauth = true;
                                        break;
                                    }
                                }
                                if(!isauth)
                                    goods.add(hg);
                            } else {
                                ArrayList<HotelGoods> goodsArray = new ArrayList<HotelGoods>();
                                goodsArray.add(hg);
                                hotelGoodsDict.put(key, goodsArray);
                            }
                        }
                    }

                    // Stock entries are keyed by "hid_gid"; a later entry with the same pair
                    // overwrites the earlier one.
                    JSONArray stockArray = jsonObject.optJSONArray("stock");
                    if(stockArray!=null && stockArray.length()>0) {
                        for(int i=0; i<stockArray.length(); i++) {
                            JSONObject o = stockArray.optJSONObject(i);

                            HotelStock hs = new HotelStock();
                            hs.fromJson(o);

                            String key = String.format("%d_%d", hs.hid, hs.gid);
                            hotelStockDict.put(key, hs);

                            //库存中出现未授权的商品时，补进该酒店的商品列表
                            String auth_key = String.format("hid.%d", hs.hid);
                            // A goods id that has stock but is missing from the hotel's authorised
                            // list is appended with lid 0, so calc_stock still draws a row for it.
                            // This only happens when the hotel already has a list and gid is above
                            // 0; hotels with no hotelgoods entries get no list created here.
                            ArrayList<HotelGoods> goodsArray = hotelGoodsDict.get(auth_key);
                            if(goodsArray != null && hs.gid>0) {
                                boolean isauth = false;
                                for(HotelGoods sg : goodsArray) {
                                    if(sg.gid == hs.gid) {
                                        isauth = true;
                                        break;
                                    }
                                }
                                if(!isauth) {
                                    HotelGoods hg = new HotelGoods();
                                    hg.hid = hs.hid;
                                    hg.lid = 0;
                                    hg.gid = hs.gid;
                                    goodsArray.add(hg);
                                    Log.e("[ZOZO]", String.format("发现销售记录中有未授权商品：hid=%d, gid=%d", hs.hid, hs.gid));
                                }
                            }

                        }
                    }

                    // Box stock is indexed and back-filled into the authorised lists in the same
                    // way as the stock array above.
                    JSONArray boxArray = jsonObject.optJSONArray("boxstock");
                    if(boxArray!=null && boxArray.length()>0) {
                        for(int i=0; i<boxArray.length(); i++) {
                            JSONObject o = boxArray.optJSONObject(i);

                            HotelStock hs = new HotelStock();
                            hs.fromJson(o);

                            String key = String.format("%d_%d", hs.hid, hs.gid);
                            boxStockDict.put(key, hs);

                            //与上面 stock 的补充处理一致

                            String auth_key = String.format("hid.%d", hs.hid);
                            ArrayList<HotelGoods> goodsArray = hotelGoodsDict.get(auth_key);
                            if(goodsArray != null && hs.gid>0) {
                                boolean isauth = false;
                                for(HotelGoods sg : goodsArray) {
                                    if(sg.gid == hs.gid) {
                                        isauth = true;
                                        break;
                                    }
                                }
                                if(!isauth) {
                                    HotelGoods hg = new HotelGoods();
                                    hg.hid = hs.hid;
                                    hg.lid = 0;
                                    hg.gid = hs.gid;
                                    goodsArray.add(hg);
                                    Log.e("[ZOZO]", String.format("发现销售记录中有未授权商品：hid=%d, gid=%d", hs.hid, hs.gid));
                                }
                            }

                        }
                    }

                    // Only hotels listed here get a table in calc_stock, even if goods or stock
                    // entries reference other hotel ids.
                    JSONArray hotelArray = jsonObject.optJSONArray("hotel");
                    if(hotelArray!=null && hotelArray.length()>0) {
                        for(int i=0; i<hotelArray.length(); i++) {
                            JSONObject o = hotelArray.optJSONObject(i);

                            HotelShort hs = new HotelShort();
                            hs.fromJson(o);

                            String key = String.format("hid_%d", hs.hid);
                            hotelDict.put(key, hs);
                        }
                    }

                    // Goods entries supply the display names that calc_stock looks up by "gid_%d".
                    JSONArray goodsArray = jsonObject.optJSONArray("goods");
                    if(goodsArray!=null && goodsArray.length()>0) {
                        for(int i=0; i<goodsArray.length(); i++) {
                            JSONObject o = goodsArray.optJSONObject(i);

                            GoodsShort gs = new GoodsShort();
                            gs.fromJson(o);

                            String key = String.format("gid_%d", gs.gid);
                            goodsDict.put(key, gs);
                        }
                    }

                    // Drawing happens only after every map has been filled from this reply.
                    refreshData();
                    return;
                }else if(status == 7020) {
                    showMiddleToast("您没有可供查看的酒店。");
                } else if (status == 7001||status == 7002){
                    showMiddleToast(R.string.error_notauth );
                }else {
                    showMiddleToast(R.string.error_network_error);
                }
            }
        });
    }
}
