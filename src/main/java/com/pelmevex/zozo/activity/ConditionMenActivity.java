/*
 * Lists the people matching the filters chosen in ConditionActivity, which are read once from the
 * launching Intent, and pages through them with WebMgr.request_PossibleUser. onRefresh starts
 * again from the first page. Each response appends people to dataSource as HomePost entries of
 * hptype 2, and scrolling to the bottom requests the next page keyed by lastid. bIsWebFetching
 * allows one request at a time; a refresh asked for meanwhile waits in pendingRefresh until the
 * response arrives. Avatar taps open the person's profile, and row taps open
 * D2_2_AuthFriendActivity for them.
 */
package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.adapter.ConditionUserAdapter;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.interf.AvatarListCellListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Home.HomePost;
import com.pelmevex.zozo.model.Home.NearbyPerson;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.User;
import com.pelmevex.zozo.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConditionMenActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AvatarListCellListener,AbsListView.OnScrollListener {
    private static String TAG = "ConditionMenActivity";
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private ConditionUserAdapter adapter;
    /**
     * Set by loadMore but cleared again as soon as webFetchNearbyData starts, so bIsWebFetching is
     * the flag that actually blocks overlapping requests.
     */
    private boolean isLoadingMore = false; // 是否正在加载更多
    private boolean bIsWebFetching;     // 网络请求中
    /**
     * True only when the last response held at least 20 items; gates loading on scroll.
     */
    private boolean canLoadMore;
    private List<HomePost> dataSource = new ArrayList<>();  // 数据源
    private List<Long> list=new ArrayList<>();
    private String phones;
    /**
     * Index one past the last visible row, updated in onScroll.
     */
    private int lastItem=0;
    private int sex=0;
    /**
     * Paging cursor: 0 asks for the first page; after a full page it is the globalkey of the last
     * person kept.
     */
    private long lastid=0;
    private String keyword="";
    private long starttime=0;
    /**
     * Age bounds from ConditionActivity: starttime is the later timestamp, endTime the earlier.
     */
    private  long endTime=0;
    private long endtime=0;
    private int area=0;
    private String hometown="0";
    private int hangye=0;
    private Intent intent;
    private LinearLayout nodataLi;
    private boolean pendingRefresh;     // 加载中收到的刷新请求
    protected final boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    protected final void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    protected final void initRefreshLayout() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
    }

    /**
     * Null-checked so it can be called before initRefreshLayout has run.
     */
    protected final void disableRefreshing() {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setEnabled(false);
    }

    protected final void enableSwipeRefresh(boolean enabled) {
        swipeRefreshLayout.setEnabled(enabled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_possible_men);

        // getStringExtra returns null for an absent extra, which replaces the field defaults for
        // keyword and hometown.
        intent=getIntent();
        sex=  intent.getIntExtra("sex",0);
        keyword= intent.getStringExtra("keyword");
        starttime=intent.getLongExtra("starttime",0);
        endTime=intent.getLongExtra("endTime",0);
        area=intent.getIntExtra("area",0);
        hangye=intent.getIntExtra("hangye",0);
        hometown=intent.getStringExtra("hometown");
        Log.e(TAG,"keyWorld;"+keyword+"     startTime;"+starttime+"     are："+area+"   hangye"+hangye+"      homeTwon; "+hometown+"  sex"+sex);
        initView();
        initRefreshLayout();
        initTitleBar();
        // onRefresh comes last because its response handler uses the adapter, nodataLi and
        // swipeRefreshLayout set up just before.
        onRefresh();
    }
    private void initView() {
        listView = (ListView) findViewById(R.id.listView);
        nodataLi= (LinearLayout) findViewById(R.id.layout_no_data);
        adapter=new ConditionUserAdapter(this,this,dataSource,list,false);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftImageResource(R.drawable.title_back);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle("符合条件的人");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setActionTextColor(Color.WHITE);
    }

    @Override
    public void onRefresh() {
        // Resetting lastid to 0 and clearing the list makes the next request fetch the first page
        // again. A refresh that arrives while a request is in flight runs once that request returns.
        if (bIsWebFetching) {
            pendingRefresh = true;
            return;
        }
        lastid=0;
        dataSource.clear();
        webFetchNearbyData();
    }
    private void webFetchNearbyData() {
        Log.e("[ZOZO]", "webFetchNearbyData");
        // Clears isLoadingMore on every call, including the one made from loadMore.
        isLoadingMore = false;
        if (bIsWebFetching)
            return;
        Log.e("[ZOZO]", "webFetchNearbyData66666");
        bIsWebFetching = true;
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "pickupperson");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("lastid",lastid);
        params.put("keyword", keyword);//关键字
        params.put("sex", sex);//性别
        // The age bounds are sent crosswise: endTime, the earlier timestamp, goes as starttime,
        // and starttime goes as endtime, so the server gets them in ascending order. Example: ages
        // 20 to 30 send starttime = now − 946,080,000 and endtime = now − 630,720,000.
        params.put("starttime",endTime);
        params.put("endtime",starttime);
        params.put("area",area);
        params.put("hangye", hangye);//行业
        params.put("hometown", hometown);
        Log.e("[ZOZO]", "yjnwebFetchNearbyDataparams"+params.toString());

        WebMgr.instance().request_PossibleUser(params, new WebMgrCompletion() {
            @Override
            public void done() {

            }

            @Override
            public void parseJson(JSONObject jsonData, int commandResult) {
                // The fetching flag is cleared before anything else so a pending onRefresh can
                // start its request; this response is then dropped, since the refresh clears the
                // list and resets lastid anyway.
                bIsWebFetching = false;
                if (pendingRefresh) {
                    pendingRefresh = false;
                    onRefresh();
                    return;
                }
                // The spinner stops before the status check, so a failed request also ends the
                // refresh; on failure the list and canLoadMore stay as they were.
                swipeRefreshLayout.setRefreshing(false);
                Log.e("[ZOZO]", "webFetchNearbyDataJSON" + jsonData);
                if (commandResult != 0 || jsonData.optInt("status") != 1)  {
                    showMiddleToast("参数错误");
                    return;
                }

                // 解析数据
                JSONArray jsonArray = jsonData.optJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        HomePost hpMsg = new HomePost();
                        NearbyPerson nearbyModel = new NearbyPerson();
                        nearbyModel.fromJson(jsonObject);
                        hpMsg.pdata = nearbyModel;
                        hpMsg.hptype = 2;
                        // A person is added only when the != check against the logged-in user's
                        // globalkey passes, so a page can add fewer rows than it returned.
                        if(nearbyModel.globalkey!=Login.instance().globalkey)
                        dataSource.add(hpMsg);
                    }
                }
                //是否有更多的数据
                if (jsonArray != null && jsonArray.length() >= 20) {
                    // More pages are assumed when the raw array, counted before that check, has 20
                    // or more items; the cursor then becomes the globalkey of the last entry in
                    // dataSource.
                    canLoadMore = true;
                    NearbyPerson nearbyModel= (NearbyPerson) dataSource.get(dataSource.size()-1).pdata;
                    lastid=nearbyModel.globalkey;

                } else {
                    canLoadMore = false;
                }
                // The empty-state layout is shown only when nothing has been collected across all
                // pages so far.
                if(dataSource.size()>0){
                nodataLi.setVisibility(View.GONE);}else {
                    nodataLi.setVisibility(View.VISIBLE);
                }
                Log.e("[zozo]","datasourcesize"+dataSource.size());
                adapter.resetData(dataSource);
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onAvatarClick(Object data, View view) {
        HomePost hpMsg = (HomePost)data;
        // Ignores null data and anything other than a hptype 2 entry, the only kind this screen
        // adds.
        if(hpMsg == null || hpMsg.hptype != 2)
            return;

        NearbyPerson nbPerson=(NearbyPerson)hpMsg.pdata;
        if(nbPerson != null)
            Helper.gotoUserInfo(nbPerson.globalkey, ConditionMenActivity.this,false);
    }

    @Override
    public void onCellClick(Object data, View view) {
        HomePost hpMsg = (HomePost)data;
        // Only globalkey, avatar and name are copied into a new User, which travels to
        // D2_2_AuthFriendActivity as the serializable curUser extra.
        User nearUser = new User();
        NearbyPerson person = (NearbyPerson) hpMsg.pdata;
        nearUser.globalkey = person.globalkey;
        nearUser.avatar = person.avatar;
        nearUser.name = person.name;
        Intent intent = new Intent(ConditionMenActivity.this, D2_2_AuthFriendActivity.class);
        Bundle mbundle = new Bundle();
        mbundle.putSerializable("curUser", nearUser);
        intent.putExtras(mbundle);
        startActivity(intent);
    }

    @Override
    public void onCellLongPressed(Object data, View view) {

    }


    private void loadMore() {
        // Skips when a request is already out; otherwise the next page is fetched with the current
        // lastid.
        if (isLoadingMore || bIsWebFetching) {
            return;
        } else {
            isLoadingMore = true;
            webFetchNearbyData();
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.e("[ZOZO]","scrollState="+scrollState);
        // Loads more only once scrolling stops with the last row visible and the previous page was
        // full. Example: with an adapter count of 20, a first visible row of 14 and 6 rows visible
        // give lastItem 20, which matches.
        if(lastItem==adapter.getCount() && scrollState== SCROLL_STATE_IDLE && canLoadMore) {

            Log.e("[ZOZO]","拉到最底部");
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.lastItem=firstVisibleItem+visibleItemCount;
        Log.e("[ZOZO]","lastItem="+lastItem+" firstVisibleItem "+firstVisibleItem+"  visibleItemCount"+visibleItemCount);
    }
}
