package com.pelmevex.zozo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.shifu.H3_11_SmallChangeDetailActivity;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The wallet's money history (payz:moneyhist, paged by lastid, 20 rows a page). Each row shows
 * what the money was for, when, and the amount (green "+" for money in, "-" for money out); a
 * tap opens the record in H3_11_SmallChangeDetailActivity.
 */
public class F8_2_MoneyHistoryActivity extends BackActivity {

    /** One record: money is in hundredths of a yuan, time in seconds, dir 0 = in, 1 = out. */
    static class MoneyRecord {
        long id;
        long time;
        long money;
        int dir;
        String subject;
        String tradeid;
        int tdid;

        void fromJson(JSONObject json) {
            id = json.optLong("id");
            time = json.optLong("time");
            money = json.optLong("money");
            dir = json.optInt("dir");
            subject = json.optString("subject");
            tradeid = json.optString("tradeid");
            tdid = json.optInt("tdid");
        }

        String moneyText() {
            return String.format(dir == 0 ? "+ ¥%.2f" : "- ¥%.2f", money / 100.0);
        }
    }

    private ListView histListView;
    private View blankLayout;
    private List<MoneyRecord> dataSource = new ArrayList<MoneyRecord>();
    private HistAdapter adapter;
    private boolean bCanLoadMore = false;
    private boolean isLoading = false;
    private boolean willLoadMore = false;
    private final int MAGIC_NUM = 20;
    private long lastid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f9_2_activity_money_history);
        setTitle("资金明细");

        histListView = (ListView) findViewById(R.id.histlist);
        blankLayout = findViewById(R.id.layout_no_data);
        adapter = new HistAdapter(this);
        histListView.setAdapter(adapter);
        histListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MoneyRecord record = dataSource.get(position);
                Intent intent = new Intent(F8_2_MoneyHistoryActivity.this, H3_11_SmallChangeDetailActivity.class);
                intent.putExtra("type", record.subject);
                intent.putExtra("time", Global.getTimeFull(record.time * 1000L));
                intent.putExtra("money", record.moneyText());
                intent.putExtra("ordernumber", record.tradeid);
                intent.putExtra("tdid", record.tdid);
                startActivity(intent);
            }
        });
        sendRequest();
    }

    private void loadMore() {
        if (isLoading || !bCanLoadMore) {
            return;
        }
        willLoadMore = true;
        sendRequest();
    }

    private void sendRequest() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        showProgressBar(true);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "moneyhist");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("lastid", willLoadMore ? lastid : 0);
        WebMgr.instance().request_PayWithZip(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int error) {
                isLoading = false;
                showProgressBar(false);
                if (error != 0) {
                    showMiddleToast(R.string.pay_query_moneyhist_failed);
                    return;
                }
                if (json.optInt("status") == 1) {
                    JSONArray arr = json.optJSONArray("data");
                    if (!willLoadMore) {
                        dataSource.clear();
                    }
                    if (arr != null && arr.length() > 0) {
                        for (int i = 0; i < arr.length(); ++i) {
                            JSONObject item = arr.optJSONObject(i);
                            if (item != null) {
                                MoneyRecord record = new MoneyRecord();
                                record.fromJson(item);
                                dataSource.add(record);
                            }
                        }
                        lastid = dataSource.get(dataSource.size() - 1).id;
                        bCanLoadMore = arr.length() >= MAGIC_NUM;
                    } else {
                        bCanLoadMore = false;
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    showMiddleToast(R.string.pay_query_moneyhist_failed);
                }
                willLoadMore = false;
                blankLayout.setVisibility(dataSource.size() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void done() {
            }
        });
    }

    static class AFViewHolder {
        TextView title, time, info;
    }

    private class HistAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        HistAdapter(Context c) {
            mLayoutInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return dataSource.size();
        }

        @Override
        public Object getItem(int i) {
            return dataSource.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AFViewHolder holder;
            MoneyRecord record = dataSource.get(position);
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.f8_2_hist_item, parent, false);
                holder = new AFViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.info = (TextView) convertView.findViewById(R.id.info);
                convertView.setTag(holder);
            } else {
                holder = (AFViewHolder) convertView.getTag();
            }
            holder.title.setText(record.subject);
            holder.time.setText(Global.getTimeFull(record.time * 1000L));
            holder.info.setText(record.moneyText());
            holder.info.setTextColor(getResources().getColor(
                    record.dir == 0 ? R.color.font_green : R.color.menu_normal_color));
            // Binding the last row asks for the next page.
            if (position == dataSource.size() - 1) {
                loadMore();
            }
            return convertView;
        }
    }
}
