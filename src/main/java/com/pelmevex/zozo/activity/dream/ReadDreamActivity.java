/*
 * Lists the user's dreams of one kind in a swipe-to-refresh ListView, loaded page by page from the
 * server through WebMgr. The mode from the launching intent picks the title, the request type and
 * the field used as the paging cursor, and is also passed to the adapter. onRefresh and loadMore
 * both set willLoadMore and call sendRequest, which shares isLoading, lastid and bCanLoadMore with
 * them to decide whether a response replaces or extends list.
 */
package com.pelmevex.zozo.activity.dream;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.adapter.DreadReadAdapter;
import com.pelmevex.zozo.interf.PostListListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Community.Post;
import com.pelmevex.zozo.model.Dream;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.support.FootUpdate;
import com.pelmevex.zozo.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:梦想列表
 */
public class ReadDreamActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, FootUpdate.LoadMore, PostListListener {

    public static final int READ = 1;
    public static final int PUB = 2;
    /**
     * Intent extra key for the mode; a missing extra gives 0, which sets no title and selects the
     * fetchmyread request.
     */
    public static final String NAME = "name";

    private List<Dream> list;
    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean isLoading;
    private boolean willLoadMore;
    /**
     * Paging cursor sent as lastid on a load-more, taken from the last entry's mid or rid
     * depending on mode.
     */
    private int lastid;
    /**
     * Stays false until a page of 3 or more entries arrives, so loadMore is ignored before that.
     */
    private boolean bCanLoadMore;
    private DreadReadAdapter adapter;
    private int mode;

    public ReadDreamActivity() {
        super();
        list = new ArrayList<Dream>();
        lastid = 0;
        isLoading = false;
    }

    protected final boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    protected final void setRefreshing(final boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    protected final void initRefreshLayout() {
        swipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
    }

    protected final void disableRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    protected final void enableSwipeRefresh(final boolean enabled) {
        swipeRefreshLayout.setEnabled(enabled);
    }

    /**
     * The layout must be set before the refresh layout and views are looked up, and mode must be
     * read before the title and adapter use it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_dream);
        initRefreshLayout();
        this.mode = getIntent().getIntExtra(NAME, 0);
        initTitleBar();
        initView();
        onRefresh();
    }


    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setLeftImageResource(R.drawable.title_back);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadDreamActivity.this.finish();
            }
        });
        // Only the READ and PUB modes set a title; any other mode keeps the title bar's default.
        if(mode==READ) {
            titleBar.setTitle("我发布的梦想");
        }else if(mode==PUB){
            titleBar.setTitle("我看过的梦想");
        }
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setActionTextColor(Color.WHITE);
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        adapter = new DreadReadAdapter(this, list,mode,this);
        listView.setAdapter(adapter);
    }

    private void sendRequest() {
        if (isLoading) return;
        isLoading = true;
        showProgressBar(true);
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Mode 1 (READ) sends fetchmypub; every other mode, including the default 0, sends
        // fetchmyread.
        if(mode==1){
            params.put("type", "fetchmypub");
        }else {
            params.put("type", "fetchmyread");
        }

        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        if (willLoadMore) {
            params.put("lastid", lastid);
        } else {
            params.put("lastid", 0);
        }
        Log.e("[ZOZO]", "发布的梦想params:" + params.get("type") + " lastid=" + params.get("lastid"));
        WebMgr.instance().request_catchDreamWithZip(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject jsonObj, int code) {
                showProgressBar(false);
                // Cleared before the code check, so a failed request does not block later
                // refreshes or load-mores.
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                if (code != 0) {
                    showMiddleToast(R.string.tweet_send_failed);
                    return;
                }
                Log.e("[ZOZO]", "发布的梦想成功:" + jsonObj);
                int showStatus = jsonObj.optInt("status");
                if (showStatus == 1) {
                    // On a refresh, the old entries are dropped only after a successful response.
                    if (!willLoadMore) {
                        list.clear();
                    }
                    JSONArray jsonarray = jsonObj.optJSONArray("data");
                    boolean isNull = jsonarray != null;
                    boolean isLeng = jsonarray != null && jsonarray.length() > 0;
                    if (isNull & isLeng) {
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = jsonarray.getJSONObject(i);
                                if (jsonObject != null) {
                                    Dream dream = new Dream();
                                    dream.fromJosn(jsonObject);
                                    list.add(dream);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // A page of 3 or more raw entries keeps paging on. For example, in mode 1
                        // a page of 3 sets lastid to the mid of the last list entry, and a later
                        // page of 2 is appended and ends paging; other modes use rid as the cursor
                        // instead.
                        if (jsonarray.length() >= 3) {
                            if(mode==1)
                            lastid = list.get(list.size() - 1).mid;
                            else lastid = list.get(list.size() - 1).rid;
                            bCanLoadMore = true;
                        } else {
                            bCanLoadMore = false;
                        }
                    } else {
                        bCanLoadMore = false;
                    }
                    // The adapter is redrawn on every successful response, and an empty list also
                    // shows a toast.
                    adapter.notifyDataSetChanged();
                    if (list.size() == 0) {
                        showMiddleToast("暂无数据");
                    }
                } else {
                    // A status other than 1 leaves list, cursor and bCanLoadMore unchanged.
                    showMiddleToast(R.string.tweet_send_failed);
                }
            }

            @Override
            public void done() {
            }
        });

    }

    @Override
    public void onRefresh() {
        if (isLoading) return;
        Log.d("[ZOZO]", "tweet onRefresh");
        willLoadMore = false;
        sendRequest();
    }

    @Override
    public void loadMore() {
        // Ignored while a fetch runs, or once a short page has ended paging.
        if (isLoading) return;
        if (!bCanLoadMore) return;
        Log.d("[ZOZO]", "tweet loadMore");
        willLoadMore = true;
        sendRequest();
    }


    /**
     * Only delegates to loadMore, so the same guards apply.
     */
    public void onPullloadMore() {
        Log.e("[ZOZO]", "调用了onPullloadMore");
        loadMore();
    }


    public void onLike(Post post, int position) {

    }

    public void onComment(Post post) {

    }

    public void onUserClicked(long userGlobalKey) {

    }

    public void onRedBagClicked(Post post, int position) {

    }

    public void onShare(Post post) {

    }

    public void onDelete(Post post, int position) {

    }

    public void onPostClicked(Post post) {

    }

}
