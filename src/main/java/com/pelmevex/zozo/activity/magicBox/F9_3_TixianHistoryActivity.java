/*
 * Shows the user's withdrawal records as a paged list loaded from the server. onCreate attaches
 * the adapter to the list and sends the first request. sendRequest builds a signed parameter map
 * and marks a request as in flight. Its callback appends or replaces the parsed records, saves the
 * last record's tid as the paging cursor, and enables further paging after a full page of 20. The
 * adapter reads dataSource directly, and drawing the final row calls loadMore. loadMore only
 * requests the next page when no request is running and more pages may exist.
 */
package com.pelmevex.zozo.activity.magicBox;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.hezi.TixianRecord;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class F9_3_TixianHistoryActivity extends BaseActivity {
    private View blankLayout;
    private TixianAdapter adapter;
    /**
     * Shared by the adapter and the response callback. It starts empty, so getCount is 0 until the
     * first successful response.
     */
    private List<TixianRecord> dataSource = new ArrayList<TixianRecord>();
    private ListView histListView;
    /**
     * Recomputed from each non-empty page: true only when that page held 20 or more rows. An empty
     * page sets it false.
     */
    boolean bCanLoadMore = false;
    /**
     * True from sendRequest until its callback runs; while it is set, both sendRequest and
     * loadMore return without doing anything.
     */
    boolean isLoading = false;
    /**
     * Set by loadMore. While true, requests send the stored lastid and responses append to
     * dataSource instead of clearing it.
     */
    boolean willLoadMore = false;
    /**
     * tid of the last record in dataSource after a non-empty page; sent as the cursor for the next
     * page.
     */
    private int lastid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f9_3_activity_tixian_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("提现记录");
        histListView = (ListView) findViewById(R.id.histlist);
        blankLayout = findViewById(R.id.layout_no_data);
        adapter = new TixianAdapter(this);
        histListView.setAdapter(adapter);
        // willLoadMore is still false here, so this request sends lastid 0 and its response
        // replaces the list.
        sendRequest();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Cached in each row view's tag so findViewById runs only once per inflated row, not on every
     * recycle.
     */
    static class TixianViewHolder {
        TextView tixiandao;
        TextView account;
        TextView amount;
        TextView status;
        TextView message;
        TextView txtime;
    }

    private class TixianAdapter extends BaseAdapter {
        private Context ctx;
        private LayoutInflater mLayoutInflater = null;

        public TixianAdapter(Context ctx) {
            this.ctx = ctx;
            mLayoutInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            if (dataSource == null) {
                return 0;
            }
            return dataSource.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Positions outside 0..count-1 return null instead of throwing.
            if (arg0 < getCount() && arg0 >= 0) {
                return dataSource.get(arg0);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View v, ViewGroup container) {
            // 缓存
            TixianViewHolder holder = null;
            TixianRecord rec = dataSource.get(pos);
            if (v == null) {
                // attachToRoot is false because the ListView adds the returned row itself.
                v = mLayoutInflater.inflate(R.layout.f9_3_tixian_item, container, false);
                holder = new TixianViewHolder();
                holder.tixiandao = (TextView) v.findViewById(R.id.tixiandao);
                holder.account = (TextView) v.findViewById(R.id.account);
                holder.amount = (TextView) v.findViewById(R.id.amount);
                holder.status = (TextView) v.findViewById(R.id.status);
                holder.message = (TextView) v.findViewById(R.id.message);
                holder.txtime = (TextView) v.findViewById(R.id.txtime);
                v.setTag(holder);
            } else {
                // 取出holder
                holder = (TixianViewHolder) v.getTag();
            }

            // Mode 0 picks the first destination label; any other mode value shows the second.
            if (rec.mode == 0) {
                holder.tixiandao.setText("提现到：支付宝");
            } else {
                holder.tixiandao.setText("提现到：微信");
            }

            holder.account.setText("账号：" + rec.account);

            // money is stored in hundredths of the displayed unit, e.g. 12345 becomes 123.45 and
            // prints with two decimals.
            double famount = rec.money / 100.0;
            holder.amount.setText(String.format("金额：¥%.2f元", famount));
            // Status 1 and 2 get their own labels; every other value, including 0, keeps this
            // default in-progress label.
            String fstatus = "提现中";
            if (rec.status == 1) {
                fstatus = "已完成";
            } else if (rec.status == 2) {
                fstatus = "提现失败";
            }
            holder.status.setText("状态：" + fstatus);
            if (rec.message.length() > 0) {
                holder.message.setText("附加消息：" + rec.message);
            } else {
                holder.message.setText("附加消息：无");
            }
            // create holds seconds. Multiplying by the long 1000L makes the product long, so
            // values above about 2,147,483 do not overflow int before the millisecond conversion.
            holder.txtime.setText("申请时间：" + Global.getTimeFull(rec.create * 1000L));
            // True only for the last row (size minus pos equals 1). With 20 rows, drawing pos 19
            // calls loadMore, which ignores the call while loading or when no more pages are
            // expected.
            if (dataSource.size() - pos <= 1) {
                loadMore();
            }
            return v;
        }

    }

    /**
     * Shows the no-data view only when dataSource is empty. It runs after every response with err
     * 0.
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

    public void loadMore() {
        if (!isLoading) {
            if (bCanLoadMore) {
                willLoadMore = true;
                sendRequest();
            }
        }
    }

    private void sendRequest() {
        if (isLoading) {
            return;
        }
        // Set before the network call, so repeated calls from getView during scrolling return
        // early until the callback clears the flag.
        isLoading = true;
        showProgressBar(true);

        HashMap<String, Object> params_get = new HashMap<>();
        params_get.put("type", "tixianrecord");
        final String phone = Login.instance().phone;
        params_get.put("phone", phone);

        // The same seconds value is sent as the time parameter and embedded in the seccode source,
        // so both carry an identical value.
        final long tm = System.currentTimeMillis() / 1000;
        params_get.put("time", tm);
        params_get.put("platform", "android");

        PackageManager packageManager = null;
        String applicationName = null;
        // Kept as the version value when the package lookup below throws.
        String curVersionCode = "60";
        {
            packageManager = getPackageManager();
            try {
                applicationName = getPackageName();
                PackageInfo packageInfo;
                packageInfo = packageManager.getPackageInfo(applicationName, 0);
                curVersionCode = packageInfo.versionCode + "";
                Log.e("[ZOZO]","curVersionCode:  " + curVersionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        params_get.put("version", curVersionCode);

        // The signed string repeats the exact phone and time values sent as parameters.
        String seccode_src = "phone=" + phone + "&" + "time=" + tm + "&" + "salt=SALT_PLACEHOLDER";
        String seccode = ZzcryptWrapper.instance().make_crypt_ec_m(seccode_src);
        params_get.put("seccode", seccode);

        // The first load sends 0; later pages send the tid of the last record already loaded.
        if (willLoadMore) {
            params_get.put("lastid", lastid);
        } else {
            params_get.put("lastid", 0);
        }
        Log.d("[ZOZO]", "PARAM:" + params_get.toString());
        WebMgr.instance().request_HeziReportWithZip(params_get, new WebMgrCompletion() {
            @Override
            public void done() {

            }

            @Override
            public void parseJson(JSONObject jsonObject, int err) {
                // Cleared first, so a new request is possible after any reply, including errors.
                isLoading = false;
                // 隐藏菊花
                showProgressBar(false);
                if (err != 0) {
                } else {
                    int status = jsonObject.optInt("status");
                    Log.d("[ZOZO]", "sendRequest:" + jsonObject.toString());
                    if (status == 1) {
                        JSONArray data_json = jsonObject.optJSONArray("data");
                        // A missing or empty data array leaves the current list untouched and
                        // stops further paging.
                        if (data_json != null && data_json.length() > 0) {
                            if (willLoadMore == false) {
                                dataSource.clear();
                            }
                            for (int i = 0; i < data_json.length(); i++) {
                                JSONObject jobj = data_json.optJSONObject(i);
                                // Null array entries are skipped rather than added.
                                if (jobj != null) {
                                    TixianRecord rec = new TixianRecord();
                                    rec.fromJson(jobj);
                                    dataSource.add(rec);
                                }
                            }
                            TixianRecord rec = dataSource.get(dataSource.size() - 1);
                            lastid = rec.tid;
                            // A full page of 20 means another page may exist. For example, 20 rows
                            // set the flag to true and 7 rows set it to false.
                            if (data_json.length() >= 20) {
                                bCanLoadMore = true;
                            } else {
                                bCanLoadMore = false;
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            bCanLoadMore = false;
                        }
                    } else {
                        // Any status other than 1 shows a failure toast but keeps the rows already
                        // shown.
                        showMiddleToast(R.string.pay_query_moneyhist_failed);
                    }
                    setBlankLayout();
                }
            }
        });
    }
}
