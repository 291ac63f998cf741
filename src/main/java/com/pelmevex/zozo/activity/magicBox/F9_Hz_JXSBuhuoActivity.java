/*
 * Lists the hotels that need restocking for the logged-in account, showing a count pair for each.
 * onCreate binds HotelAdapter to the list and calls doHeziWebUpdate, whose callback refills
 * dataSource, refreshes the adapter and shows or hides the empty-state view. Tapping a hotel opens
 * F9_Hz_BuhuoActivity in mode 99 with that hotel's hid, so that screen requests data for that one
 * hotel.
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
import com.pelmevex.zozo.model.hezi.HotelNeedBuhuo;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 盒子供货系统加盟商待补货汇总 酒店列表展示
 *
 */
public class F9_Hz_JXSBuhuoActivity extends BackActivity {

    private ListView hotelListView;
    private View blankLayout;
    private HotelAdapter adapter;
    /**
     * Shared by the request callback, which refills it, and the adapter, which reads it.
     */
    private ArrayList<HotelNeedBuhuo> dataSource;

    /**
     * Keeps a second request from starting before the first calls back.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f9_hz_activity_jxsbuhuo);
        setTitle("待补货酒店信息");
        dataSource = new ArrayList<HotelNeedBuhuo>();
        hotelListView = (ListView) findViewById(R.id.hotellist);
        blankLayout = findViewById(R.id.layout_no_data);
        adapter = new HotelAdapter(this);
        hotelListView.setAdapter(adapter);

        doHeziWebUpdate();
    }

    /**
     * Called only after a successful reply; until then the empty-state view keeps its layout
     * visibility.
     */
    private void setBlankLayout() {
        if (blankLayout != null) {
            if (dataSource.size() == 0) {
                blankLayout.setVisibility(View.VISIBLE);
            } else {
                blankLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the same signed parameters as the single-hotel screen, but with type "reportallbuhuo"
     * and no mode or hotel parameter.
     */
    private void doHeziWebUpdate() {
        if (isLoading)
            return;

        isLoading = true;
        showProgressBar(true);

        HashMap<String, Object> params_get = new HashMap<String, Object>();
        params_get.put("type", "reportallbuhuo");
        params_get.put("phone", Login.instance().phone);
        // The same seconds value goes into both the "time" parameter and the signed string.
        long timestamp = System.currentTimeMillis() / 1000;
        params_get.put("time", timestamp);
        params_get.put("platform", "android");
        // Stays "60" if the package lookup fails.
        String curVercode = "60";
        try {
            curVercode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + "";
            Log.e("[ZOZO]", "curVersionCode:  " + curVercode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params_get.put("version", curVercode);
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
                // Reset before checking err, so a failed request allows a later retry; nonzero err
                // shows nothing.
                isLoading = false;
                showProgressBar(false);

                if (err == 0) {
                    Log.d("[ZOZO]", "hotel stock json: " + json.toString());

                    int status = json.optInt("status");
                    if (status == 1) {
                        // Cleared only on status 1; other statuses keep the previous list on
                        // screen.
                        dataSource.clear();

                        JSONArray hotelArray = json.optJSONArray("hotel");
                        if (hotelArray != null && hotelArray.length() > 0) {
                            for (int i = 0; i < hotelArray.length(); ++i) {
                                JSONObject curObj = hotelArray.optJSONObject(i);
                                HotelNeedBuhuo hburow = new HotelNeedBuhuo();
                                hburow.fromJson(curObj);
                                dataSource.add(hburow);
                            }
                        }

                        // The adapter is notified after the list is fully rebuilt, then the empty
                        // view is updated from the new size.
                        adapter.notifyDataSetChanged();
                        setBlankLayout();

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


    /**
     * Caches a row's views in the row's tag so recycled rows skip findViewById.
     */
    static class AFViewHolder {
        TextView lefttext;
        TextView righttext;
        View devideline;
        View hotelitem;
    }

    private class HotelAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater = null;
        private Context ctx;

        public HotelAdapter(Context ctx) {
            this.ctx = ctx;
            mLayoutInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {

            // Returns 0 while the list does not exist.
            if (dataSource == null)
                return 0;
            Log.e("[ZOZO]", "getCount=" + dataSource.size());

            return dataSource.size();
        }

        @Override
        public Object getItem(int position) {

            // Positions outside 0 to getCount()-1 return null instead of throwing.
            if (position >= getCount() || position < 0)
                return null;

            return dataSource.get(position);
        }

        @Override
        public long getItemId(int position) {

            // The position doubles as the id because rows have no separate key here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final HotelNeedBuhuo hotel = dataSource.get(position);
            AFViewHolder holder = null;

            // A new row is inflated only when there is no recycled view; otherwise its cached
            // holder is reused.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.f9_hz_hotel_item, parent, false);
                holder = new AFViewHolder();
                holder.lefttext = (TextView) convertView.findViewById(R.id.lefttext);
                holder.righttext = (TextView) convertView.findViewById(R.id.righttext);
                holder.devideline = convertView.findViewById(R.id.devideline);
                holder.hotelitem = convertView.findViewById(R.id.hotelitem);
                convertView.setTag(holder);
            } else {
                holder = (AFViewHolder) convertView.getTag();
            }

            holder.lefttext.setText(hotel.shortname);
            // Shows hezi and door as a pair, e.g. 3 and 7 give "3/7".
            holder.righttext.setText(String.format("%d/%d", hotel.hezi, hotel.door));

            // The divider is hidden only on the last row, and set visible on others because
            // recycled views may have it hidden.
            if (position == dataSource.size() - 1) {
                holder.devideline.setVisibility(View.GONE);
            } else {
                holder.devideline.setVisibility(View.VISIBLE);
            }

            // A new listener is set on each bind so a recycled row opens the hotel now at this
            // position, which is captured in the final hotel variable.
            holder.hotelitem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(F9_Hz_JXSBuhuoActivity.this, F9_Hz_BuhuoActivity.class);
                    // Mode 99 makes the restock screen send type "reportjxsabuhuo" with this
                    // hotel's id.
                    intent.putExtra(F9_Hz_BuhuoActivity.EXTRA_MODE, 99);
                    intent.putExtra(F9_Hz_BuhuoActivity.EXTRA_HID, hotel.hid);
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }


}
