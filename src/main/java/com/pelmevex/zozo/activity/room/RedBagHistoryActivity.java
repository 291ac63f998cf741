package com.pelmevex.zozo.activity.room;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedBagHistoryActivity extends BaseActivity {

    private static String TAG = RedBagHistoryActivity.class.getSimpleName();
    TextView title;
    ListView redBagHistory;
    //分页参数，红包ID
    private long lastid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The built-in action bar is hidden, and the title is set through titleTv instead.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_redbag_history_record);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.titleTv);
        title.setText("红包记录");
        redBagHistory = (ListView) findViewById(R.id.listview_redbag_history);
    }

    private void initData() {
        getDataFromNet();
    }

    /**
     * Requests one page of the user's red packet history. lastid is the paging cursor, a red
     * packet id, and is 0 here, so the first page is requested.
     */
    private void getDataFromNet() {
        HashMap<String,Object> params = new HashMap<>();
        params.put("type"," mypub");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session",Login.instance().websession);
        // Session credentials come from the Login singleton and must be set before this screen
        // opens.
        params.put("lastid",lastid);

        WebMgr.instance().request_RedbagWithZip(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int name) {
                // A name of 0 means a response arrived. Any other value shows the network error
                // toast.
                if(name==0){
                    Log.e(TAG, json.toString());
                    int status = json.optInt("status");
                    // Only status 1 is handled. Any other status shows no message.
                    if(status == 1){//成功状态
                        JSONArray dataArray = json.optJSONArray("data");
                        Log.e(TAG, "dataArray是："+dataArray);

                    }
                }else{
                    showMiddleToast("网络数据获取异常");
                }
            }

            @Override
            public void done() {

            }
        });
    }

    private void initEvent() {

    }

    private class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            return null;
        }
    }
}
