/*
 * Shows a paged list of hotels, each paired with a sales amount, fetched from a signed web
 * request. onCreate wires the ListView to the inner adapter and asks for page 1. When the adapter
 * binds the last row it asks for the next page, and each successful response either replaces or
 * extends dataSource and hotelMoneyDict. The adapter joins the two collections on the key
 * "hid_<hid>". The isLoading flag keeps requests from overlapping, and the canloadmore flag stops
 * paging. Tapping a row opens F9_Hz_ShopActivity with that hotel's hid.
 */
package com.pelmevex.zozo.activity.magicBox;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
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
import com.pelmevex.zozo.model.hezi.HotelMoney;
import com.pelmevex.zozo.model.hezi.HotelShort;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class F9_Hz_JXSShopActivity extends com.pelmevex.zozo.activity.BackActivity {
    /**
     * Reads dataSource and hotelMoneyDict straight from this activity, so it must be notified
     * after either one changes.
     */
    private com.pelmevex.zozo.activity.magicBox.F9_Hz_JXSShopActivity.HotelAdapter adapter;

    private ArrayList<HotelShort> dataSource = null;

    private ListView hotelListView;

    /**
     * Only ever set to false in this class, so after a short page or an error status no further
     * load-more request is sent.
     */
    private boolean canloadmore = true;
    private int listmode = 0;
    /**
     * Holds the page number the server last reported, kept at 1 or more; a load-more asks for
     * curpage+1.
     */
    private int curpage = 1;

    /**
     * True from the moment a request is sent until its parseJson callback runs; while true,
     * doHeziWebUpdate returns at once.
     */
    private boolean isLoading = false;

    private View blankLayout;

    /**
     * Sales entries keyed by "hid_" plus the hotel id, for example hid 12 gives "hid_12", so
     * getView can find a hotel's amount without scanning.
     */
    private Map<String, HotelMoney> hotelMoneyDict;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f9_hz_activity_jxsroom);
        setTitle("商城销量信息");
        dataSource = new ArrayList<HotelShort>();
        hotelMoneyDict = new HashMap<String, HotelMoney>();

        hotelListView = (ListView)findViewById(R.id.hotellist);
        blankLayout = (View) findViewById(R.id.layout_no_data);

        adapter = new com.pelmevex.zozo.activity.magicBox.F9_Hz_JXSShopActivity.HotelAdapter(F9_Hz_JXSShopActivity.this);
        hotelListView.setAdapter(adapter);
        // Initial load: page 1, and any earlier contents are cleared when it succeeds.
        doHeziWebUpdate(false);
    }

    /**
     * Called only after a successful response, so the no-data view is not shown before the first
     * reply arrives.
     */
    private void setBlankLayout() {
        if(blankLayout != null) {
            if (dataSource.size() == 0) {
                blankLayout.setVisibility(View.VISIBLE);
            } else {
                blankLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Triggered from getView when the last row is bound; the isLoading check inside
     * doHeziWebUpdate also drops repeat calls.
     */
    public void onHotelPullloadMore() {
        Log.d("[ZOZO]","onHotelPullloadMore");
        if (canloadmore) {
            doHeziWebUpdate(true);
        }

    }

    private void doHeziWebUpdate(final boolean isloadmore) {
        // Returns before touching any state, so the progress bar and page parameters of the
        // request already running are left alone.
        if (isLoading) {
            return;
        }
        isLoading = true;
        showProgressBar(true);

        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("type", "reportshopsales");
        params.put("phone", Login.instance().phone);
        // Whole seconds; the same value goes into both the "time" parameter and the signed string,
        // so the two match.
        long timeint = System.currentTimeMillis()/1000;
        params.put("time", timeint);
        params.put("platform", "android");

        String versionStr;

        try {
            // Sends the app's versionCode as text; if the package lookup fails, a fixed fallback
            // string is sent instead.
            int curVersionCode = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            versionStr = ""+curVersionCode;
            Log.e("[ZOZO]","curVersionCode:  "+curVersionCode);
        }catch(PackageManager.NameNotFoundException e)  {
            e.printStackTrace();
            versionStr = "60";
        }

        params.put("version", versionStr);
        String salt = "YOUR_SALT_HERE";

            // seccode is generated from phone, time and salt by ZzcryptWrapper.instance().make_crypt_ec_m
            String seccodeUnSignStr = "phone=" + Login.instance().phone + "&time=" + timeint + "&salt=" + salt;
            String seccodeStr = ZzcryptWrapper.instance().make_crypt_ec_m(seccodeUnSignStr);

            params.put("seccode", seccodeStr);
        // For example, after page 2 has arrived a load-more requests page 3, while a refresh
        // always requests page 1.
        if (isloadmore) {
            params.put("page", curpage+1);
        } else {
            params.put("page", 1);
        }


        Log.e("[ZOZO]","params_get: " + params.toString());

            // Asynchronous; all handling happens in parseJson, and done is left empty.
            WebMgr.instance().request_HeziReportWithZip(params, new WebMgrCompletion() {
                @Override
                public void parseJson(JSONObject json, int jsonType) {
                    // Cleared before jsonType and status are checked, so a failed or unparsed
                    // reply still lets the next request through.
                    isLoading = false;
                    showProgressBar(false);
                    if (jsonType == 0) {
                        Log.d("[ZOZO]", "hotel stock json: " + json.toString());


                        int status = json.optInt("status");
                        if (status == 1) { // 有效数据
                            // Takes the page from the response rather than the one requested; a
                            // missing or zero value becomes 1.
                            curpage = json.optInt("page");
                            if(curpage <1) {
                                curpage = 1;
                            }
                            // Only a refresh clears the collections, so a load-more page is
                            // appended after the rows already shown.
                            if (!isloadmore){
                                dataSource.clear();
                                hotelMoneyDict.clear();
                            }
                            JSONArray data = json.optJSONArray("hotel");
                            if (data != null && data.length() > 0) {
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject dataItemJson = data.optJSONObject(i);
                                    HotelShort hs = new HotelShort();
                                    hs.fromJson(dataItemJson);

                                    dataSource.add(hs);
                                }

                            }

                            JSONArray salesList = json.optJSONArray("sales");
                            if (salesList != null && salesList.length() > 0) {
                                for (int i = 0; i < salesList.length(); i++) {
                                    JSONObject itemDict = salesList.optJSONObject(i);
                                    HotelMoney hm = new HotelMoney();
                                    hm.fromJson(itemDict);
                                    // This key format has to match the one built in getView, or
                                    // amounts would show as blank.
                                    String hidKey = String.format("hid_%d", hm.hid);
                                    hotelMoneyDict.put(hidKey,hm);
                                }
                            }

                            // A page with fewer than 20 hotels, or none at all, counts as the last
                            // page. A full page of exactly 20 allows one more request, which may
                            // come back empty.
                            if (data == null || data.length() < 20) {
                                canloadmore = false;
                            }

                            // Runs only on status 1; on error statuses the list keeps its earlier
                            // rows and the blank view is not updated.
                            adapter.notifyDataSetChanged();
                            setBlankLayout();

                            return;

                        } else if (status == 7001 || status == 7002) {
                            canloadmore = false;
                            showMiddleToast(R.string.error_notauth);
                        }else if (status == 7020) {
                            canloadmore = false;
                            showMiddleToast("您没有可供查看的酒店。");
                        } else {
                            canloadmore = false;
                            showMiddleToast(R.string.error_network_error);
                        }
                    }
                }

                @Override
                public void done() {

                }
            });
    }


    private class HotelAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater = null;
        private Context ctx = null;

        // 构造函数
        public HotelAdapter(Context context) {
            ctx = context;
            this.mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            if(dataSource == null) {
                return 0;
            }
            Log.e("[ZOZO]","getCount="+dataSource.size());
            return dataSource.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions return null instead of throwing.
            if(position < getCount() && position >=0) {
                return dataSource.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View rowView, ViewGroup parent) {
            final HotelShort hotel = dataSource.get(position);
            AFViewHolder holder = null;
            // Inflates a row and caches its child views in the tag only on first use; recycled
            // rows reuse the cached holder.
            if(rowView==null){
                rowView = mLayoutInflater.inflate(R.layout.f9_hz_hotel_item,parent,false);

                holder = new AFViewHolder();
                holder.lefttext = (TextView)rowView.findViewById(R.id.lefttext);
                holder.righttext = (TextView)rowView.findViewById(R.id.righttext);
                holder.devideline = (View)rowView.findViewById(R.id.devideline);
                holder.hotelitem = (View)rowView.findViewById(R.id.hotelitem);
                rowView.setTag(holder);
            } else {
                holder = (AFViewHolder) rowView.getTag();
            }

            holder.lefttext.setText(hotel.shortname);
            String hidKey = String.format("hid_%d", hotel.hid);
            HotelMoney hm = hotelMoneyDict.get(hidKey);
            // Shows an empty amount when the sales list had no entry for this hotel's hid.
            holder.righttext.setText(hm!=null ? hm.money : "");

            // Hides the divider under the final row only.
            if (position == dataSource.size() - 1) {
                holder.devideline.setVisibility(View.GONE);
            } else {
                holder.devideline.setVisibility(View.VISIBLE);
            }

            // A new listener is set on every bind and captures this position's hotel, so a
            // recycled row opens the hotel it now shows.
            holder.hotelitem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(F9_Hz_JXSShopActivity.this, com.pelmevex.zozo.activity.magicBox.F9_Hz_ShopActivity.class);
                    intent.putExtra("hid", hotel.hid);
                    startActivity(intent);
                }
            });

            // Binding the last row requests the next page; canloadmore and isLoading keep repeated
            // binds from sending duplicate requests.
            if (position == dataSource.size() - 1) { // 滚动到最底部
                onHotelPullloadMore();
            }

            return rowView;
        }

    }

    /**
     * Static, so it holds no reference to the activity; it only caches the four child views of a
     * row.
     */
    static class AFViewHolder {
        TextView lefttext;
        TextView righttext;
        View devideline;
        View hotelitem;
    }


}
