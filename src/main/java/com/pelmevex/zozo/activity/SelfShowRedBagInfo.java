/*
 * Shows who claimed one red packet sent by the logged-in user. The sender's avatar and nickname
 * come from the login state, and the amount comes from the launching intent. The claim list comes
 * from a zipped "redbagdispatch" web request. onCreate reads the packet id, last id and amount
 * from the extras, starts the request, and then binds views and click handlers. The request
 * callback parses each object in the "data" array into an RBRobInfo, appends it to robData and
 * attaches a new MyAdapter to the list, whose rows read robData by position.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.room.RedBagHistoryActivity;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.RBRobInfo;
import com.pelmevex.zozo.model.User;
import com.pelmevex.zozo.view.emoji.EmojiconTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查看红包详情的activity
 *
 */
public class SelfShowRedBagInfo extends BaseActivity implements View.OnClickListener {

    TextView back;
    ImageView my_Avatar;
    TextView userNickName;

    /**
     * Amount text passed in under "bagMoneyKey"; it is shown as is in sendHowMuch.
     */
    String redbagMoney;

    TextView redbag_history;
    ListView listView;

    String bagid;               // 红包id
    /**
     * Passed in under "lastidKey" and sent unchanged as the "lastid" request parameter next to
     * bagid.
     */
    String lastid;
    private User curUser;       // 当前登陆用户

    /**
     * Shared state: the request callback is the only code that appends to it, and MyAdapter reads
     * its size and rows from it; nothing in this class removes entries.
     */
    private List<RBRobInfo> robData = new ArrayList<>();

    MyAdapter mAdapter;
    TextView sendHowMuch;      // 发送多少钱
    private static String TAG = SelfShowRedBagInfo.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_selfshow_baginfo);

        // The three keys are expected in the launching intent's extras; getString yields null for
        // a key that is absent, and that null is then sent as a request parameter.
        Bundle bundle = this.getIntent().getExtras();
        bagid = bundle.getString("bagidKey");
        lastid = bundle.getString("lastidKey");
        redbagMoney = bundle.getString("bagMoneyKey");

        // The request is started before the views are looked up; the list is filled only when the
        // request callback runs.
        getDataFromNet();
        initView();
        initEvent();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Copies the current login user so its globalkey and name can be read for the header.
        curUser = new User(Login.instance().curLoginUser);
        back = (TextView) findViewById(R.id.self_redbag_back);
        my_Avatar = (ImageView) findViewById(R.id.my_avatar);
        userNickName = (TextView) findViewById(R.id.tv_my_nickname);
        redbag_history = (TextView) findViewById(R.id.redbag_history);
        sendHowMuch = (TextView) findViewById(R.id.tv_i_send_howmuch);
        sendHowMuch.setText(redbagMoney);
        // 显示头像
        String localPath = MsgMgr.instance(this).getLocalAvatarPath(curUser.globalkey);
        String imgUrl = "file://" + localPath;
        ImageLoader.getInstance().displayImage(imgUrl, my_Avatar, ImageLoadTool.optionsAvatar);
        // For a user named "Amy" the header reads "Amy的红包".
        userNickName.setText(curUser.name + "的红包");
        listView = (ListView) findViewById(R.id.listview_who_robbed_me);
    }

    /**
     * 网络获取数据，看数据里一共有多少人领取过红包
     * type=redbagdispatch&globalkey=&session=&bagid=&lastid=
     */
    private void getDataFromNet() {
        // All values are strings taken from Login and the intent extras.
        HashMap params = new HashMap<>();
        params.put("type", "redbagdispatch");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("bagid", bagid);
        params.put("lastid", lastid);

        Log.e(TAG, "红包领取详情网络请求参数：bagid=" + bagid + ", lastid=" + lastid);

        // Only parseJson does work in this callback; done() is left empty.
        WebMgr.instance().request_RedbagWithZip(params, new WebMgrCompletion() {
            @Override
            public void done() {

            }

            @Override
            public void parseJson(JSONObject jsonObject, int iStatus) {
                // An iStatus of 0 means the request itself succeeded; any other value only shows a
                // toast. After that, the server's own "status" must be 1 for the data to be used,
                // and other status values are ignored without a message.
                if (iStatus == 0) {
                    Log.e(TAG, jsonObject.toString());
                    int status = jsonObject.optInt("status");
                    Log.e(TAG, "红包领取信息服务器返回的status是：" + status);
                    if (status == 1) {
                        JSONArray dataArray = jsonObject.optJSONArray("data");
                        Log.e(TAG, "dataArray是：" + dataArray);

                        // An absent or empty "data" array leaves the adapter unset, so the list
                        // stays blank.
                        if (dataArray != null && dataArray.length() > 0) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject mObject = dataArray.optJSONObject(i);
                                // optJSONObject returns null for elements that are not objects,
                                // and those elements are skipped.
                                if (mObject != null) {
                                    RBRobInfo mRbRobInfo = new RBRobInfo();
                                    Log.e(TAG, "妈的第一组数据**********************************是：" + mObject);
                                    // fromJson fills the fields that getView later reads:
                                    // globalkey, avatar, name, time and money.
                                    mRbRobInfo.fromJson(mObject);
                                    if (mRbRobInfo == null) {
                                        return;
                                    }
                                    robData.add(mRbRobInfo);
                                    Log.e(TAG, "解析的Money是：" + mRbRobInfo.money);
                                }
                            }
                            Log.e(TAG, "robData的大小是***********************：" + robData.size());
                            // The adapter is created only after every entry has been parsed, so
                            // the first layout already sees the full robData.
                            mAdapter = new MyAdapter(SelfShowRedBagInfo.this);
                            listView.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                        }

                    }
                } else {
                    showMiddleToast("网络数据获取异常");
                }
            }
        });
    }

    /**
     * 初始化控件点击事件
     */
    private void initEvent() {
        back.setOnClickListener(this);
        redbag_history.setOnClickListener(this);
    }

    /**
     * ListView的适配器
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        private MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return robData.size();
        }

        @Override
        public Object getItem(int position) {
            return robData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id; rows have no stable id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.e(TAG, "getView方法被调用了.....");
            // 自定义视图
            ViewHolder holder;
            // Row recycling: a new row is inflated and its children are cached in a ViewHolder
            // only when no recycled view is given; otherwise the holder stored in the tag is
            // reused.
            if (convertView == null) {
                holder = new ViewHolder();

                // 获取list_item布局文件的视图
                convertView = mInflater.inflate(R.layout.activity_whorobbedme_listview, null);

                // 获取控件对象
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.name = (EmojiconTextView) convertView.findViewById(R.id.name);
                holder.time = (TextView) convertView.findViewById(R.id.time_when_robbed);
                holder.moneyHowMuch = (TextView) convertView.findViewById(R.id.self_listview_robbed_how_much);

                // 设置控件集到convertView
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 检查本地是否缓存了头像
            String localPath = MsgMgr.instance(SelfShowRedBagInfo.this).getLocalAvatarPath(robData.get(position).globalkey);
            String imgUrl;
            File file = new File(localPath);
            if (file.exists() && file.isFile()) { // 缓冲文件存在
                imgUrl = "file://" + localPath;//file:///mnt/sdcard/...
            } else {
                imgUrl = WebMgr.composeAvatarPath(robData.get(position).avatar);
            }

            ImageLoader.getInstance().displayImage(imgUrl, holder.avatar, ImageLoadTool.optionsAvatar);
            holder.name.setText(robData.get(position).name);
            Log.e(TAG, "ListView中的数据抢红包人的名字是：" + robData.get(position).name);

            // dayToNow takes milliseconds, so the seconds value is scaled, for example 1500000000
            // becomes 1500000000000; the long literal makes the product a long even if time is an
            // int, which avoids int overflow.
            holder.time.setText(Global.dayToNow(robData.get(position).time * 1000L));
            // For example, a money value of 1.5 is shown as "1.5元".
            holder.moneyHowMuch.setText(robData.get(position).money + "元");
            return convertView;
        }
    }

    /**
     * 视图容器类
     */
    static class ViewHolder {
        public ImageView avatar;
        public EmojiconTextView name;
        public TextView time;
        public TextView moneyHowMuch;
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Only the two views registered in initEvent reach this switch; any other id falls through
        // without action.
        switch (v.getId()) {
            case R.id.self_redbag_back:
                SelfShowRedBagInfo.this.finish();
                break;
            case R.id.redbag_history:
                goToRedBagHistoryActivity();
                break;
        }
    }

    /**
     * 这里跳转到查看所有红包的页面
     */
    private void goToRedBagHistoryActivity() {
        // Opens the history screen without extras; this activity stays on the back stack beneath
        // it.
        Intent redBagHistoryIntent = new Intent(SelfShowRedBagInfo.this, RedBagHistoryActivity.class);
        startActivity(redBagHistoryIntent);
    }
}
