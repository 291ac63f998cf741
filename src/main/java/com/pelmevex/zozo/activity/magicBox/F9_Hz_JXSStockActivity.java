/*
 * Shows a per-hotel stock summary fetched from the server. doHeziWebUpdate sends a signed request;
 * on a status-1 reply it parses the hotelgoods, stock, boxstock, hotel and goods arrays into keyed
 * maps. refreshData then rebuilds the list of hotel keys, and calc_stock turns each hotel into a
 * ReportExcelModel table. The adapter lists hotels by short name; tapping one puts that hotel's
 * table on the shared Login instance and opens F9_Hz_ExcelActivity with the hotel's full name as
 * title. The maps are shared state written by the response callback and read by calc_stock and the
 * adapter, so parsing must finish before calc_stock runs.
 */
package com.pelmevex.zozo.activity.magicBox;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BackActivity;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.hezi.GoodsShort;
import com.pelmevex.zozo.model.hezi.HotelGoods;
import com.pelmevex.zozo.model.hezi.HotelShort;
import com.pelmevex.zozo.model.hezi.HotelStock;
import com.pelmevex.zozo.model.hezi.ReportExcelLine;
import com.pelmevex.zozo.model.hezi.ReportExcelModel;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class F9_Hz_JXSStockActivity extends BackActivity {
    /**
     * Set when a request starts and cleared in the response callback; while it is true
     * doHeziWebUpdate returns at once.
     */
    private boolean isLoading = false;
    /**
     * Keyed "hid.<hid>"; each list holds at most one HotelGoods per gid, because both the
     * hotelgoods parsing and the stock/boxstock back-fill check for an existing gid before adding.
     */
    private Map<String, ArrayList<HotelGoods>> hotelGoodsDict; //酒店-商品表
    /**
     * Keyed "<hid>_<gid>"; a later record with the same pair replaces an earlier one.
     */
    private Map<String, HotelStock> hotelStockDict; //销售记录
    /**
     * Uses the same "<hid>_<gid>" keys as hotelStockDict, so calc_stock can look up both records
     * with one key.
     */
    private Map<String, HotelStock> boxStockDict; //盒子库存记录
    /**
     * Keyed "hid_<hid>" (underscore, unlike the "hid." keys of hotelGoodsDict); these keys fill
     * hotelArray and key hotelExcelDict.
     */
    private Map<String, HotelShort> hotelDict; //酒店名称表
    /**
     * Keyed "gid_<gid>"; calc_stock skips any hotel goods whose gid has no entry here.
     */
    private Map<String, GoodsShort> goodsDict; //商品名称表

    /**
     * Keyed by the same "hid_<hid>" strings as hotelDict and rebuilt from scratch on every
     * refreshData.
     */
    private Map<String, ReportExcelModel> hotelExcelDict;//每个酒店的excel表格数据
    /**
     * Hotel keys in the order the HashMap key set yields them, which sets the row order; the
     * adapter reads rows by index from here.
     */
    private ArrayList<String> hotelArray;
    private ListView hotelListView;

    private HotelAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f9_hz_activity_jxsstock);
        setTitle("库存信息");

        hotelGoodsDict = new HashMap<>();
        hotelStockDict = new HashMap<>();
        boxStockDict = new HashMap<>();
        hotelDict = new HashMap<>();
        goodsDict = new HashMap<>();
        hotelArray = new ArrayList<>();
        hotelExcelDict = new HashMap<>();

        // The adapter is attached before any data arrives, so the list starts empty and fills when
        // refreshData calls notifyDataSetChanged.
        hotelListView = (ListView)findViewById(R.id.hotellist);
        adapter = new HotelAdapter(this);
        hotelListView.setAdapter(adapter);

        //通过web更新数据
        doHeziWebUpdate();
    }

    /**
     * Must run after the maps are filled: it replaces the hotel key list, recomputes every table,
     * then notifies the adapter so visible rows and click targets match the new data.
     */
    private void refreshData() {
        hotelArray.clear();   //获得所有酒店数组
        hotelArray.addAll(hotelDict.keySet());

        hotelExcelDict.clear();
        calc_stock();  //计算库存
        adapter.notifyDataSetChanged();
    }

    //库存计算
    private void calc_stock() {
        //遍历酒店
        for (String akey : hotelDict.keySet()) {
            //初始化酒店
            HotelShort hs = hotelDict.get(akey);
            // Each hotel gets one table: a name row, a yellow three-column header row, then one
            // row per named goods item, or a single "无商品" row with two zeros when the hotel has no
            // goods list.
            ReportExcelModel hotelExcel = new ReportExcelModel();
            //初始化第一行显示酒店名字
            ReportExcelLine hotelLine = new ReportExcelLine();
            hotelLine.textArray.add(hs.shortname);
            hotelExcel.addALine(hotelLine);
            //初始化第二行显示商品、机内、备品
            ReportExcelLine goodsTitleLine = new ReportExcelLine();
            goodsTitleLine.textArray.add("商品");
            goodsTitleLine.textArray.add("机内库存");
            goodsTitleLine.textArray.add("备品库存");
            goodsTitleLine.bgMap.put(0, Color.YELLOW);
            goodsTitleLine.bgMap.put(1, Color.YELLOW);
            goodsTitleLine.bgMap.put(2, Color.YELLOW);
            hotelExcel.addALine(goodsTitleLine);
            //初始化每个商品信息
            String hotelkey = String.format("hid.%d",hs.hid);
            // The lookup key is built from hs.hid with the "hid." prefix, matching how
            // hotelGoodsDict is filled, not the "hid_" key of the outer loop.
            ArrayList<HotelGoods> goodsArray = hotelGoodsDict.get(hotelkey);

            if(goodsArray!=null && goodsArray.size() > 0) {
                for(HotelGoods goods: goodsArray) {
                    String goodskey = String.format("gid_%d",goods.gid);
                    GoodsShort goodsShort = goodsDict.get(goodskey);
                    // Goods without a name entry are left out of the table, including ones
                    // back-filled from stock or box records.
                    if(goodsShort == null) {
                        continue;
                    }

                    //初始化单个商品行
                    ReportExcelLine goodsLine = new ReportExcelLine();
                    goodsLine.textArray.add(goodsShort.shortname);  //商品简称
                    //计算机内库存和备品库存
                    String stockkey = String.format("%d_%d",goods.hid,goods.gid);
                    // Both stock maps are read with the "<hid>_<gid>" key taken from the
                    // HotelGoods entry.
                    HotelStock hotelstock = hotelStockDict.get(stockkey);   //销售记录
                    HotelStock boxstock = boxStockDict.get(stockkey);  //盒子库存
                    // Column two is the box stock, or "0" when no box record exists.
                    if (boxstock != null) {
                        goodsLine.textArray.add(String.format("%d",boxstock.stock)); //盒子库存显示
                    } else {
                        goodsLine.textArray.add("0");
                    }
                    if (hotelstock != null) {
                        // Column three starts from the sales-record stock; with a box record it
                        // becomes that stock minus the box stock, clamped at zero, e.g. stock 120
                        // and box 150 give -30, shown as 0.
                        int canbringcount = hotelstock.stock;
                        boolean isredcolor;
                        if (boxstock != null) {      //当hotelstock和boxstock都有的情况
                            //盒子库存与bpl之积不小于hotelstock时文本标红
                            int alreadycount =  boxstock.stock;
                            canbringcount = hotelstock.stock - alreadycount;  //除去盒子库存后剩下的
                            canbringcount = canbringcount >= 0 ? canbringcount : 0;
                            // Red when box stock times bpl reaches the record stock: box 30, bpl
                            // 4, stock 120 gives 120 >= 120, so the remaining 90 is shown red;
                            // with bpl 3 it is 90 < 120 and plain.
                            if (alreadycount * goods.bpl >= hotelstock.stock) {
                                isredcolor = true;
                            } else {
                                isredcolor = false;
                            }
                        } else {  //只有hotelstock
                            // Without a box record the full stock is shown, red below 50: 40 is
                            // red, 50 is plain.
                            isredcolor = hotelstock.stock < 50;
                        }
                        String bigcanbringcount = String.format("%d",canbringcount);
                        if (isredcolor) {
                            // Only red cells become a SpannableStringBuilder; plain cells stay
                            // String, so a row mixes both kinds of text.
                            goodsLine.textArray.add(getCharSequenceBuilder(bigcanbringcount,0,bigcanbringcount.length(),Color.RED));
                        } else {
                            goodsLine.textArray.add(bigcanbringcount);
                        }
                    } else {  //没有hotelstock
                        // A goods item with no sales record is shown as a red zero in column
                        // three.
                        goodsLine.textArray.add(getCharSequenceBuilder("0", 0, 1, Color.RED));
                    }

                    hotelExcel.addALine(goodsLine);
                }
            }
            else {
                ReportExcelLine goodsLine = new ReportExcelLine();
                goodsLine.textArray.add("无商品");
                goodsLine.textArray.add("0");
                goodsLine.textArray.add("0");
                hotelExcel.addALine(goodsLine);
            }
            // Stored under the hotelDict key so the adapter's click handler can find the table
            // with the row's key.
            hotelExcelDict.put(akey,hotelExcel);
        }
    }

    /**
     * Colours characters start to end-1 of str; SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from
     * spreading to text inserted at either edge. Callers here pass 0 and the full length, so the
     * whole string is coloured.
     */
    private SpannableStringBuilder getCharSequenceBuilder(String str, int start, int end, int auColor) {
        SpannableStringBuilder b = new SpannableStringBuilder(str);
        b.setSpan(new ForegroundColorSpan(auColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return b;
    }

    private void doHeziWebUpdate() {
        // Ignores calls while a request is pending; the flag is cleared at the top of parseJson.
        if (isLoading) return;
        isLoading = true;
        showProgressBar(true);

        HashMap<String, Object> params_get = new HashMap<String, Object>();
        params_get.put("type", "reportstock");
        params_get.put("phone", Login.instance().phone);
        // Time in whole seconds; the same value goes into both the time parameter and the signed
        // string, so the two must stay in step.
        long theTime = System.currentTimeMillis()/1000;
        params_get.put("time", theTime);
        params_get.put("platform", "android");
        String curVersionCode;
        try {
            // The installed versionCode is sent as a string; if the package lookup fails, the
            // fixed value "60" is sent instead.
            int versionCode = this.getPackageManager().getPackageInfo( this.getPackageName(), 0).versionCode;
            curVersionCode = "" + versionCode;
            Log.e("[ZOZO]","curVersionCode:  "+curVersionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            curVersionCode = "60";
        }
        params_get.put("version",curVersionCode);
        // The signed input joins phone, time and salt in a fixed order; the wrapper's output is
        // sent as seccode alongside the plain phone and time.
        String seccodec = "phone=" + Login.instance().phone + "&time=" + theTime + "&salt=YOUR_SALT_HERE";
        String seccode = ZzcryptWrapper.instance().make_crypt_ec_m(seccodec);
        params_get.put("seccode",seccode);
        Log.e("[ZOZO]","params_get: "+ params_get.toString());
        // The reply comes back through WebMgrCompletion; parseJson resets the loading flag and
        // progress bar before checking anything, so any reply it receives, whatever its code,
        // allows a new request.
        WebMgr.instance().request_HeziReportWithZip(params_get, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int responseCode) {
                isLoading = false;
                showProgressBar(false);
                // Only responseCode 0 is examined; other codes just hide the progress bar with no
                // message.
                if (responseCode == 0) {
                    Log.d("[ZOZO]", "hotel stock json: " + json.toString());
                    int status = json.optInt("status");
                    // Status 1 replaces the data; 7001 and 7002 show the not-authorized message,
                    // 7020 a no-hotels message, anything else a network error, and none of these
                    // touch the maps.
                    if (status == 1) {
                        // These maps are cleared before parsing so their entries from a previous
                        // reply are replaced, not merged.
                        hotelGoodsDict.clear();
                        hotelStockDict.clear();
                        hotelDict.clear();
                        goodsDict.clear();

                        //处理hotelgoods
                        JSONArray hotelgoodsArray = json.optJSONArray("hotelgoods");
                        // hotelgoods must be parsed first: the stock and boxstock loops below only
                        // add to goods lists that already exist here.
                        if(hotelgoodsArray!=null && hotelgoodsArray.length() > 0) {
                            for(int i=0; i<hotelgoodsArray.length();i++){
                                JSONObject hotelgoodsObj = hotelgoodsArray.optJSONObject(i);
                                HotelGoods hotelgoods = new HotelGoods();
                                hotelgoods.fromJson(hotelgoodsObj);
                                String hotelkey = String.format("hid.%d",hotelgoods.hid);
                                ArrayList<HotelGoods> goodsArray = hotelGoodsDict.get(hotelkey);
                                // A repeated hid/gid pair keeps the first entry and drops later
                                // ones.
                                if(goodsArray!=null) {
                                    boolean bfound = false;
                                    for(HotelGoods hg:goodsArray) {
                                        if(hg.gid == hotelgoods.gid) {
                                            bfound = true;
                                            break;
                                        }
                                    }
                                    if(!bfound) {
                                        goodsArray.add(hotelgoods);
                                    }
                                }
                                else {
                                    goodsArray = new ArrayList<>();
                                    goodsArray.add(hotelgoods);
                                    hotelGoodsDict.put(hotelkey,goodsArray);
                                }
                            }
                        }

                        //处理stock
                        JSONArray stockArray = json.optJSONArray("stock");
                        if(stockArray!=null && stockArray.length() > 0) {
                            for(int i=0; i<stockArray.length();i++){
                                JSONObject stockObj = stockArray.optJSONObject(i);
                                HotelStock stock = new HotelStock();
                                stock.fromJson(stockObj);
                                String stockkey = String.format("%d_%d",stock.hid,stock.gid);
                                // Stock records are stored even for hotels with no goods list, but
                                // then appear in no table, since calc_stock walks only goods
                                // lists.
                                hotelStockDict.put(stockkey,stock);

                                String hotelkey = String.format("hid.%d",stock.hid);
                                ArrayList<HotelGoods> goodsArray = hotelGoodsDict.get(hotelkey);
                                if (goodsArray != null) {
                                    // A positive gid missing from the hotel's goods list is
                                    // appended as a HotelGoods with lid 0, so it still gets a
                                    // table row; gid 0 or below is never added.
                                    if (stock.gid > 0) {
                                        boolean bfound = false;
                                        for (HotelGoods hg : goodsArray) {
                                            if (hg.gid == stock.gid) {
                                                bfound = true;
                                                break;
                                            }
                                        }
                                        if (!bfound) {
                                            //hotelgoods中没有gid的情况
                                            HotelGoods hg = new HotelGoods();
                                            hg.hid = stock.hid;
                                            hg.lid = 0;
                                            hg.gid = stock.gid;
                                            goodsArray.add(hg);
                                            Log.e("[ZOZO]", String.format("发现销售记录中有未授权商品：hid=%d, gid=%d", stock.hid, stock.gid));
                                        }
                                    }
                                }
                            }
                        }
                        //处理boxstock
                        JSONArray boxStockArray = json.optJSONArray("boxstock");
                        if(boxStockArray!=null && boxStockArray.length() > 0) {
                            for(int i=0; i<boxStockArray.length();i++){
                                JSONObject boxstockObj = boxStockArray.optJSONObject(i);
                                HotelStock boxstock = new HotelStock();
                                boxstock.fromJson(boxstockObj);
                                String filterkey = String.format("%d_%d",boxstock.hid,boxstock.gid);
                                // Same handling as stock records: stored by "<hid>_<gid>", and a
                                // missing positive gid is appended to the hotel's existing goods
                                // list.
                                boxStockDict.put(filterkey,boxstock);

                                String hotelkey = String.format("hid.%d",boxstock.hid);
                                ArrayList<HotelGoods> goodsArray = hotelGoodsDict.get(hotelkey);
                                if (goodsArray != null) {
                                    if (boxstock.gid > 0) {
                                        boolean bfound = false;
                                        for (HotelGoods hg : goodsArray) {
                                            if (hg.gid == boxstock.gid) {
                                                bfound = true;
                                                break;
                                            }
                                        }
                                        if (!bfound) {
                                            //hotelgoods中没有gid的情况
                                            HotelGoods hg = new HotelGoods();
                                            hg.hid = boxstock.hid;
                                            hg.lid = 0;
                                            hg.gid = boxstock.gid;
                                            goodsArray.add(hg);
                                            Log.e("[ZOZO]", String.format("发现销售记录中有未授权商品：hid=%d, gid=%d", boxstock.hid, boxstock.gid));
                                        }
                                    }
                                }
                            }
                        }
                        //处理hotel
                        JSONArray hotelarray = json.optJSONArray("hotel");
                        if(hotelarray!=null && hotelarray.length() > 0) {
                            for(int i=0; i<hotelarray.length();i++){
                                JSONObject hotelObj = hotelarray.optJSONObject(i);
                                HotelShort hotel = new HotelShort();
                                hotel.fromJson(hotelObj);
                                // Hotels use the underscore key, which becomes both the list key
                                // and the hotelExcelDict key.
                                String hotelkey = String.format("hid_%d",hotel.hid);
                                hotelDict.put(hotelkey,hotel);
                            }
                        }
                        //处理goods
                        JSONArray goodsarray = json.optJSONArray("goods");
                        if(goodsarray!=null && goodsarray.length() > 0) {
                            for(int i=0; i<goodsarray.length();i++){
                                JSONObject goodsObj = goodsarray.optJSONObject(i);
                                GoodsShort goods = new GoodsShort();
                                goods.fromJson(goodsObj);
                                String goodskey = String.format("gid_%d",goods.gid);
                                goodsDict.put(goodskey,goods);
                            }
                        }

                        // Runs only after all five arrays are parsed, since calc_stock reads every
                        // map.
                        refreshData();
                    }
                    else if (status == 7001 || status == 7002) {
                        showMiddleToast(R.string.error_notauth);
                    }
                    else if(status == 7020) {
                        showMiddleToast("您没有可供查看的酒店。");
                    }
                    else {
                        showMiddleToast(R.string.error_network_error);
                    }
                }
            }

            @Override
            public void done() {
            }
        });
    }

    /**
     * Caches a row's views on the row itself through setTag, so recycled rows skip findViewById.
     */
    static class AFViewHolder {
        public TextView lefttext;
        public TextView righttext;
        public View devideline;
        public View hotelitem;
    }

    private class HotelAdapter extends BaseAdapter {
        private Context ctx;
        private LayoutInflater mLayoutInflater = null;

        public HotelAdapter(Context context) {
            ctx = context;
            mLayoutInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            if(hotelArray == null)
                return 0;
            Log.e("[ZOZO]","getCount="+ hotelArray.size());
            return hotelArray.size();
        }

        @Override
        public Object getItem(int position) {
            if(position < getCount() && position >= 0) {
                return hotelArray.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // akey is final so the click listener below reads this row's hotel; each getView call
            // replaces the listener, so a recycled row never keeps an old hotel.
            final String akey = hotelArray.get(position);
            Log.e("[ZOZO]","getView akey="+akey);
            AFViewHolder holder;
            if(view == null) {
                view = mLayoutInflater.inflate(R.layout.f9_hz_hotel_item,parent,false);
                holder = new AFViewHolder();
                holder.lefttext = (TextView) view.findViewById(R.id.lefttext);
                holder.righttext = (TextView) view.findViewById(R.id.righttext);
                holder.devideline = view.findViewById(R.id.devideline);
                holder.hotelitem = view.findViewById(R.id.hotelitem);
                view.setTag(holder);
            }
            else {
                holder = (AFViewHolder) view.getTag();
            }
            //设置文本
            HotelShort hs = hotelDict.get(akey);
            // Rows whose key has no hotel entry show "未知".
            String shortname = "未知";
            if(hs != null) {
                shortname = hs.shortname;
            }
            holder.lefttext.setText(shortname);
            //右边文字隐藏
            holder.righttext.setText("");
            // The divider is hidden on the last row only and set back to visible otherwise,
            // because recycled rows keep their earlier visibility.
            if(position == hotelArray.size()-1) {
                holder.devideline.setVisibility(View.GONE);
            }
            else {
                holder.devideline.setVisibility(View.VISIBLE);
            }

            holder.hotelitem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HotelShort hs = hotelDict.get(akey);
                    // The table is looked up at click time, so it reflects the latest refreshData.
                    ReportExcelModel excelModel = hotelExcelDict.get(akey);

                    Intent intent = new Intent(F9_Hz_JXSStockActivity.this, F9_Hz_ExcelActivity.class);
                    intent.putExtra("title", hs.name);
                    // The table reaches the next screen through the shared Login instance rather
                    // than the intent; only the title travels in the intent.
                    Login.instance().hotelObj = excelModel;
                    startActivity(intent);
                }
            });
            return view;
        }
    }
}
