/*
 * Lists the Fapiao records fetched from the server with the login credentials, and lets the user
 * pick one, edit one or add a new one. initViews loads the list once through webUpdate. Tapping a
 * row returns that record to the caller and closes the screen. The edit icon and the add button
 * open F7_1_AddActivity for a result, and onActivityResult merges the returned record into
 * dataSource locally instead of reloading. Each change to dataSource is followed by updateViews,
 * so the adapter and the empty-state view stay in step.
 */
package com.pelmevex.zozo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Fapiao;
import com.pelmevex.zozo.model.Login;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class F7_2_SelActivity extends BackActivity implements View.OnClickListener {
    /**
     * Backing list shared by the adapter, webUpdate and onActivityResult. The adapter reads it
     * directly, so every change must be followed by updateViews.
     */
    private List<Fapiao> dataSource = new ArrayList<>();
    public static final String EXTRA_SELFID = "selfid";
    public static final String EXTRA_SELFAPIAO = "fapaio";
    /**
     * Used as request codes for startActivityForResult and matched in onActivityResult.
     */
    public static final int RESULT_REQUEST_ADD = 1000;
    public static final int RESULT_REQUEST_EDIT = 1001;

    ListView listView;
    View blankLayout;
    private FapiaoAdapter adapter;
    private boolean isLoading = false;

    /**
     * fid of the record the caller marks as current; the row whose fid matches shows selicon. It
     * is 0 when the extra is absent.
     */
    int selfid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f7_2_activity_sel);
        selfid = getIntent().getIntExtra(EXTRA_SELFID, 0);
        initViews();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listView);
        blankLayout = findViewById(R.id.blankLayout);

        findViewById(R.id.toolbar_add).setOnClickListener(this);

        adapter = new FapiaoAdapter(this);
        listView.setAdapter(adapter);

        // The first updateViews shows the empty state while the list is still empty; webUpdate
        // then fills the list when its response arrives.
        updateViews();
        webUpdate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESULT_REQUEST_ADD) {
            if (resultCode == RESULT_OK && data != null) {
                Fapiao fapiao = (Fapiao) data.getSerializableExtra(F7_1_AddActivity.EXTRA_FAPIAOVALUE);
                if (fapiao != null) {
                    // Newly added records go to the top of the list.
                    dataSource.add(0,fapiao);
                    updateViews();
                }
            }
        } else if (requestCode == RESULT_REQUEST_EDIT) {
            if (resultCode == RESULT_OK && data != null) {
                Fapiao fapiao = (Fapiao) data.getSerializableExtra(F7_1_AddActivity.EXTRA_FAPIAOVALUE);
                if (fapiao != null) {
                    // The match is by fid, and the fields are copied into the existing object so
                    // its position in the list is kept. With no match nothing changes.
                    for (Fapiao item : dataSource) {
                        if (item.fid==fapiao.fid) {
                            item.fromFapiao(fapiao);//直接修改数据源中的对象
                            updateViews();
                            return;
                        }
                    }
                }
            }
        }
    }

    void updateViews() {
        adapter.notifyDataSetChanged();
        setBlankLayout();
    }

    private void setBlankLayout() {
        if (blankLayout != null) {
            // The empty-state view is shown only while the list has no entries.
            if (dataSource.size() == 0) {
                blankLayout.setVisibility(View.VISIBLE);
            } else {
                blankLayout.setVisibility(View.GONE);
            }
        }
    }

    void toolbar_add() {
        Intent intent = new Intent(this, F7_1_AddActivity.class);
        intent.putExtra(F7_1_AddActivity.EXTRA_EDITMODE, false);
        startActivityForResult(intent, RESULT_REQUEST_ADD);
    }

    private void doEdit(Fapiao fapiao) {
        Intent intent = new Intent(this, F7_1_AddActivity.class);
        intent.putExtra(F7_1_AddActivity.EXTRA_EDITMODE, true);
        Bundle bundle = new Bundle();
        // The record travels serialized, so F7_1 edits its own copy; its changes reach this list
        // only through onActivityResult.
        bundle.putSerializable(F7_1_AddActivity.EXTRA_EDITFAPIAO,fapiao);
        intent.putExtras(bundle);
        startActivityForResult(intent, RESULT_REQUEST_EDIT);
    }

    /**
     * Returns the chosen record under EXTRA_SELFAPIAO and closes this screen.
     */
    private void doSelect(Fapiao fapiao) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_SELFAPIAO, fapiao);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void webUpdate() {
        // Calls made while a load is running are ignored; the callback clears isLoading.
        if (isLoading) {
            return;
        }
        isLoading = true;
        showProgressBar(true, R.string.loading);
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "getfapiaolist");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);

        // 日志中不输出登录凭据
        HashMap<String, Object> logParams = new HashMap<>(params);
        logParams.remove("globalkey");
        logParams.remove("session");
        Log.d("[ZOZO]", "PARAM:" + logParams.toString());
        WebMgr.instance().request_Fapiao(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject obj, int code) {
                isLoading = false;
                showProgressBar(false);
                if (code == 0) {
                    int status = obj.optInt("status");
                    Log.d("[ZOZO]", "webUpdate:" + obj.toString());
                    if (status == 1) {
                        JSONArray array = obj.optJSONArray("data");
                        // A null or empty array leaves the current list as it is. Only a non-empty
                        // array replaces it, and entries that are not objects are skipped.
                        if (array != null && array.length() > 0) {
                            dataSource.clear();
                            for (int i = 0; i < array.length(); ++i) {
                                JSONObject dataObj = array.optJSONObject(i);
                                if (dataObj != null) {
                                    Fapiao fapiao = new Fapiao();
                                    fapiao.fromJson(dataObj);
                                    dataSource.add(fapiao);
                                }
                            }
                        }

                        updateViews();
                        return;
                    }
                }
                // Reached on a nonzero code or on any status other than 1.
                showMiddleToast(R.string.fapiao_query_failed);
            }

            @Override
            public void done() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.toolbar_add) {
            toolbar_add();
        }
    }

    private class FapiaoAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater = null;
        private Context ctx;

        public FapiaoAdapter(Context ctx) {
            this.ctx = ctx;
            this.mLayoutInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return dataSource.size();
        }

        @Override
        public Object getItem(int position) {
            return dataSource.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions; rows are not identified by fid here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated only when no recycled view is given. The holder stored as the
            // view's tag avoids repeating the findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = this.mLayoutInflater.inflate(R.layout.f7_2_fapiaoitem, parent, false);
                holder.selicon = (ImageView) convertView.findViewById(R.id.selicon);
                holder.comname = (TextView) convertView.findViewById(R.id.comname);
                holder.addr = (TextView) convertView.findViewById(R.id.addr);
                holder.editicon = (ImageView) convertView.findViewById(R.id.editicon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Fapiao fapiao = dataSource.get(position);
            if (fapiao != null) {
                if (selfid==fapiao.fid) {
                    holder.selicon.setVisibility(View.VISIBLE);
                } else {
                    holder.selicon.setVisibility(View.GONE);
                }
                holder.comname.setText(fapiao.comname);
                holder.addr.setText(fapiao.addr);

                // Listeners are set again on every bind, so a recycled row always acts on the
                // record now at its position.
                holder.editicon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doEdit(fapiao);
                    }
                });
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doSelect(fapiao);
                    }
                });
            }

            return convertView;
        }
    }

    static class ViewHolder {
        ImageView selicon;
        TextView comname;
        TextView addr;
        ImageView editicon;
    }
}
