/*
 * Lists the red packets the logged-in user has sent. onCreate hides the action bar, inflates the
 * layout and issues one request through WebMgr.request_RedbagWithZip. That request carries the
 * login's globalkey and websession plus the lastid cursor. The callback parses each element of the
 * response's "data" array into a Redbag, appends it to bags and attaches a fresh MyAdapter, which
 * renders bags row by row. A non-zero name shows an error toast instead.
 */
package com.pelmevex.zozo.activity.room;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.Redbag;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedBagHistoryActivity extends BaseActivity {

    private static String TAG = RedBagHistoryActivity.class.getSimpleName();
    TextView title;
    ListView redBagHistory;
    //分页参数，红包ID
    private long lastid = 0;
    /**
     * Filled by the request callback and read by MyAdapter; entries are appended and the list is
     * never cleared.
     */
    private List<Redbag> bags = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

    private void getDataFromNet() {
        HashMap<String,Object> params = new HashMap<>();
        params.put("type"," mypub");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session",Login.instance().websession);
        params.put("lastid",lastid);

        WebMgr.instance().request_RedbagWithZip(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int name) {
                // name 0 is the only path that can fill the list; with name 0 but a status other
                // than 1, nothing is listed and no toast appears.
                if(name==0){
                    Log.e(TAG, json.toString());
                    int status = json.optInt("status");
                    if(status == 1){//成功状态
                        JSONArray dataArray = json.optJSONArray("data");
                        Log.e(TAG, "dataArray是："+dataArray);
                        // The null check sits in the loop condition, so a missing "data" array
                        // skips parsing but still attaches an empty adapter.
                        for (int i = 0; dataArray != null && i < dataArray.length(); i++) {
                            Redbag bag = new Redbag();
                            bag.fromJson(dataArray.optJSONObject(i));
                            bags.add(bag);
                        }
                        redBagHistory.setAdapter(new MyAdapter());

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
            return bags.size();
        }

        @Override
        public Object getItem(int i) {
            return bags.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses the recycled row when the ListView supplies one and inflates a new row only
            // when it is null.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.sendredlistadaper, null);
            }
            // The date line multiplies pubtime by 1000L, treating it as seconds for Date's
            // milliseconds and doing the multiplication in long. For example, 3,000,000 × 1000 =
            // 3,000,000,000, which is above the int maximum of 2,147,483,647 but fits in a long.
            Redbag bag = bags.get(i);
            ((TextView) view.findViewById(R.id.time)).setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(bag.pubtime * 1000L)));
            // The name slot holds the sender, as in SendRedListActivity's rows: every packet here is
            // the user's own, and a post packet has no blessing.
            ((TextView) view.findViewById(R.id.name)).setText(Login.instance().curLoginUser.name);
            ((TextView) view.findViewById(R.id.send)).setText("发出" + bag.money + "元");
            // Like the name, the avatar is the current user's, so it is identical on every row;
            // only the date and amount vary.
            ImageLoader.getInstance().displayImage(WebMgr.composeAvatarPath(Login.instance().curLoginUser.avatar),
                    (ImageView) view.findViewById(R.id.avatar), ImageLoadTool.optionsAvatar);
            return view;
        }
    }
}
