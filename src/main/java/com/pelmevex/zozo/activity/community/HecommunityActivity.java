/*
 * Shows the communities another user belongs to, identified by the "globalkey" long extra, and
 * opens a community screen when a row is tapped. onCreate reads that key, finds the views and
 * starts webRequestList. webRequestList posts a "comunitylist" request with the current login's
 * globalkey and session plus the other user's key. The response callback turns each JSON entry
 * into a Communityroom, fills dataSource, installs a fresh G1_AddCompanyAdapter and toggles the
 * no-data view. Pull-to-refresh reruns the same request, and the isLoading flag stops a second
 * request from starting while one is pending.
 */
package com.pelmevex.zozo.activity.community;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.interf.HomeEventListListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Communityroom;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.PagerSlidingTabStrip;
import com.pelmevex.zozo.view.PopupMenu;
import com.pelmevex.zozo.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HecommunityActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, HomeEventListListener {
    private String TAG = HecommunityActivity.class.getSimpleName();

    /**
     * Like setRefreshing and enableSwipeRefresh, this uses swipeRefreshLayout without a null
     * check, so initRefreshLayout must have run first; disableRefreshing is the only one that
     * tolerates an unset layout.
     */
    protected final boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    protected final void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    protected final void initRefreshLayout() {
        swipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipeRefreshLayout);

        // Registering the activity here routes the pull gesture to onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
    }

    protected final void disableRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    protected final void enableSwipeRefresh(boolean flag) {
        swipeRefreshLayout.setEnabled(flag);
    }

    private SwipeRefreshLayout swipeRefreshLayout;// 刷新主件

    private TextView nodataTextView;// 无数据显示
    private LinearLayout layout;// 内容视图
    private View blankLayout;// 提示视图无数据显示
    private ListView listView; // 社群列表
    private PopupWindow popupWindow;
    private PopupMenu popupMenu;
    private ImageView iv_menu;
    private ImageView mCollectView;

    private ArrayList<Communityroom> list;
    private ArrayList<Communityroom> list2;

    // 参数
    public int index=0;

    /**
     * Set when a list request starts and cleared in the response callback; while it is true,
     * webRequestList returns before sending anything.
     */
    private boolean isLoading = false;// 分页刷新的标识 false不在刷新 true正在刷新
    /**
     * Set back to true on each pull-to-refresh.
     */
    private boolean canloadmore = true;// 是否能继续加载更多 false不再加载 true继续加载;

    private int lastid = 0;

    private int type;

    /**
     * Holds the rows parsed from the latest response. It is emptied at the start of each request,
     * and setBlankLayout reads it to decide whether to show the no-data view.
     */
    private List<Communityroom> dataSource = new ArrayList<Communityroom>();

    private List<List<Communityroom>> contentMapList = new ArrayList<List<Communityroom>>();
    private List<String> headerlist = new ArrayList<String>();

    private long friendGk;

    protected ViewPager mViewPager;
    public PagerSlidingTabStrip mTabStrip;
    public int category;
    public G1_AddCompanyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hecommunity);
        Log.e(TAG, "hecommnityActivity_created");
        // Defaults to 0 when the caller left out the extra, and that 0 is then sent as friendgk.
        friendGk = getIntent().getLongExtra("globalkey", 0l);


        // initView already fires the network request. initRefreshLayout must therefore assign
        // swipeRefreshLayout before the response callback runs, because the callback calls
        // setRefreshing on it.
        initView();
        initRefreshLayout();
        initTitleBar();
    }

    private void initView() {
        listView = (ListView) this.findViewById(R.id.pinnedListView);
        layout = (LinearLayout) this.findViewById(R.id.linearLayout);
        blankLayout = (View) this.findViewById(R.id.layout_no_data);
        nodataTextView = (TextView) this.findViewById(R.id.nodataTextView);

        webRequestList();
    }


    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftImageResource(R.drawable.title_back);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击标题栏返回按钮
                finish();
            }
        });
        titleBar.setTitle("他参加的社群");
        titleBar.setTitleColor(Color.WHITE);

    }

    // 当数据为空时 显示layout_no_data提示界面
    @SuppressWarnings("deprecation")
    private void setBlankLayout() {
        if (blankLayout != null) {
            // Reads the activity's dataSource, not the adapter's copy, so it reflects the last
            // parsed response.
            if (dataSource.size() == 0) {
                blankLayout.setVisibility(View.VISIBLE);

            } else {
                blankLayout.setVisibility(View.GONE);
            }
        }
    }

    // SwipeRefreshLayout - 下拉刷新事件
    @Override
    public void onRefresh() {
        Log.d("[ZOZO]", "onRefresh :" + category);

        // The reload is not paged: it sends no lastid, so the whole list is fetched again.
        canloadmore = true;
        // 服务器数据请求
        webRequestList();

    }

    // SwipeRefreshLayout - 上拉加载过程
    @Override
    public void onPullloadMore() {
    }

    // 页卡条目点击响应
    @Override
    public void onItemClick(int type, int pos, String person_globalkey) {

    }

    public void webRequestList() {
        // The three lists are cleared before the isLoading check, so a call made while a request
        // is pending still empties them but sends nothing.
        headerlist.clear();
        dataSource.clear();
        contentMapList.clear();
        if (isLoading)
            return;
        isLoading = true;
        showProgressBar(true);
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("type", "comunitylist");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("friendgk", friendGk);

        Log.d("[ZOZO]", "seachRoomRequestList params:" + params.toString());

        WebMgr.instance().request_CommunityWithZip(params, new WebMgrCompletion() {

            public void done() {

            }

            public void parseJson(JSONObject json, int errInfo) {
                // These resets run before the error checks, so the spinner and refresh indicator
                // stop whenever a reply is handled here, whatever its outcome.
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                showProgressBar(false);
                // Only errInfo 0 with status 1 rebuilds the list. For any other outcome dataSource
                // stays empty, but the adapter already on the ListView keeps its own rows and the
                // no-data view is not updated.
                if (errInfo == 0) {
                    Log.d("[ZOZO]", "seachRoomRequestList json:" + json);

                    int status = json.optInt("status");
                    if (status == 1) {
                        // list and list2 are created only here, so onActivityResult depends on a
                        // successful load having happened first.
                        list = new ArrayList<Communityroom>();
                        list2 = new ArrayList<Communityroom>();

                        JSONArray data = json.optJSONArray("data");
                        // With an empty data array the loop is skipped, and an adapter with no
                        // rows is still installed, so setBlankLayout shows the no-data view.
                        if (data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject object = data.optJSONObject(i);
                                Communityroom room = new Communityroom();
                                room.FromJson(object);
                                dataSource.add(room);

                            }

                            if (dataSource.size() <= 0) {
                                return;
                            }

                        }

                        // A new adapter is built for each response because it copies dataSource
                        // into its own list. Clearing dataSource later does not change what is
                        // displayed.
                        adapter = new G1_AddCompanyAdapter(HecommunityActivity.this, dataSource);
                        listView.setAdapter(adapter);

                        setBlankLayout();
                    }
                }
            }

        });

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    public static final int RESULT_CREATROOM = 1006; // 创建社群标识


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles a result from a screen started with request code 1006 that returned RESULT_OK
        // and carried a Communityroom under "comunity"; adapter must already exist here.
        if (requestCode == RESULT_CREATROOM && resultCode == RESULT_OK) {
            // 创建社群
            Communityroom communityroom = (Communityroom) data.getSerializableExtra("comunity");
            // Inserting at index 0 makes list2 non-empty, so the first branch below is the one
            // taken.
            list2.add(0, communityroom);

            if (list2.size() > 0) {
                // 如果有「他的社群」
                contentMapList.add(list2);// 添加
            } else if (list.size() > 0) {
                contentMapList.add(list);
            }
            adapter.notifyDataSetChanged();

        }

    }


    /**
     * Row adapter over a private copy of the list passed in. resetData replaces that copy in place
     * and leaves the caller's list untouched.
     */
    public class G1_AddCompanyAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater = null;
        private List<Communityroom> dataSource = new ArrayList<Communityroom>();

        private Context ctx;

        public G1_AddCompanyAdapter(Context ctx, List<Communityroom> dataSource) {
            this.ctx = ctx;
            mLayoutInflater = LayoutInflater.from(ctx);
            // A null or empty argument leaves the copy empty, which gives a count of 0.
            if (dataSource != null && dataSource.size() > 0) {
                this.dataSource.clear();
                this.dataSource.addAll(dataSource);
            }
        }

        public void resetData(List<Communityroom> dataSource) {
            this.dataSource.clear();
            if (dataSource != null && dataSource.size() > 0) {
                this.dataSource.addAll(dataSource);
            }
        }

        @Override
        public int getCount() {
            if (dataSource == null) {
                return 0;
            }
            return dataSource.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions return null instead of throwing.
            if (position < getCount() && position >= 0) {
                return dataSource.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so ids do not stay stable across data changes.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.attenttionadapter2, null);
                // Each row view stores itself as its tag. The recycle branch reads it back and
                // casts it to LinearLayout, so the root of attenttionadapter2 must be a
                // LinearLayout or the cast fails.
                view.setTag(view);
            } else {
                view = (LinearLayout) convertView.getTag();
            }

            final Communityroom room = dataSource.get(position);

            ImageView avatarImageView = (ImageView) view.findViewById(R.id.avatar);
            TextView textView = (TextView) view.findViewById(R.id.title);
            TextView describeTextView = (TextView) view.findViewById(R.id.industry);
            TextView memberCountTextView = (TextView) view.findViewById(R.id.number);
            textView.setText(room.name);
            memberCountTextView.setText(room.count + "人");
            describeTextView.setText("" + room.present);

            // WebMgr turns the room's avatar value into a full picture path before ImageLoader
            // fetches it with the no-default avatar options.
            String avatarfileName = WebMgr.composeRoomPicPath(room.avatar);

            ImageLoader.getInstance().displayImage(avatarfileName, avatarImageView, ImageLoadTool.optionsAvatarnodefault);

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                         public void onClick(View v) {
                    boolean isJion = false;

                    // Membership is decided locally by scanning the chat rooms MsgMgr holds for
                    // one whose id matches this room; no request is made.
                    List<TChatRoom> roomlists = MsgMgr.instance(HecommunityActivity.this)._roomsArray;
                    for (TChatRoom r : roomlists) {
                        if (r.getRoomid() == room.roomid) {
                            isJion = true;
                            break;
                        }
                    }

                    Intent intent = new Intent(HecommunityActivity.this, L0_CommunityActivity.class);
                    // This boolean is replaced by the later putExtra with the same key. The opened
                    // screen therefore receives "type" as an int: 0 when already joined, 1
                    // otherwise.
                    intent.putExtra("type", true);
                    intent.putExtra("roomId", room.roomid);
                    intent.putExtra("rname", room.name);
                    intent.putExtra("creategk", room.creategk);
                    intent.putExtra("joinType", room.jointype);
                    intent.putExtra("allread", room.allread);
                    if (isJion) {// 已经加入
                        intent.putExtra("type", 0);
                    } else {
                        intent.putExtra("type", 1);
                    }
                    startActivity(intent);
                }
            });
            return view;
        }
    }


}
