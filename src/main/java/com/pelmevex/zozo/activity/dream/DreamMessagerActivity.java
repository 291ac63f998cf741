/*
 * Shows the current user's chat messages in a swipe-to-refresh ListView, fetched page by page from
 * the server through WebMgr using the login's globalkey and session. onRefresh and loadMore both
 * lead into sendRequest, which shares the isLoading, willLoadMore, lastid and bCanLoadMore fields
 * to decide whether a response replaces or extends list. The adapter calls back through
 * DreamListListener. A tap opens AnswerDreamActivity and may mark the entry read, while a delete
 * asks for confirmation before removing the entry on the server. The title bar menu opens settings
 * or clears every message, and coming back from settings or the answer screen with RESULT_OK
 * reloads the first page.
 */
package com.pelmevex.zozo.activity.dream;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.adapter.DreamMessagerAdapter;
import com.pelmevex.zozo.interf.DreamListListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Dream;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.support.FootUpdate;
import com.pelmevex.zozo.view.PopupMenu;
import com.pelmevex.zozo.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:消息列表
 */
public class DreamMessagerActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, FootUpdate.LoadMore, DreamListListener {

    public static final int READ = 1;
    public static final int PUB = 2;
    public static final int RESULT = 3;
    /**
     * Intent extra key for the mode int, which onCreate reads with a default of 0 and hands to the
     * adapter.
     */
    public static final String NAME = "name";

    /**
     * Backing data shared with the adapter; it is changed in place and followed by
     * notifyDataSetChanged, so the adapter must keep this same instance.
     */
    private List<Dream> list;
    private LinearLayout nodata;
    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set while a fetch is in flight; onRefresh, loadMore and sendRequest all return early while
     * it is true, and only parseJson clears it.
     */
    private boolean isLoading;
    /**
     * Decides, for the request being built and for its response, whether the page is appended
     * (true) or replaces the list (false).
     */
    private boolean willLoadMore;
    /**
     * Paging cursor sent as lasttime on a load-more; after a full page it holds the time of the
     * last entry.
     */
    private long lastid;
    /**
     * Starts false, so loadMore does nothing until a response brings back a full page of 20 or
     * more items.
     */
    private boolean bCanLoadMore;
    private DreamMessagerAdapter adapter;
    private int mode;
    /**
     * Title bar action view, used as the anchor where the popup menu is shown.
     */
    private ImageView mCollectView;

    public DreamMessagerActivity() {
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

    /**
     * This helper checks for null, so it can be called before initRefreshLayout has run.
     */
    protected final void disableRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    protected final void enableSwipeRefresh(final boolean enabled) {
        swipeRefreshLayout.setEnabled(enabled);
    }

    /**
     * The order matters. The layout must be set before any findViewById, and mode must be read
     * before initView builds the adapter with it; the final onRefresh loads the first page.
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
                DreamMessagerActivity.this.finish();
            }
        });
        titleBar.setTitle("消息");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setActionTextColor(Color.WHITE);
        titleBar.setActionTextColor(Color.WHITE);

        mCollectView = (ImageView) titleBar.addAction(new TitleBar.ImageAction(R.drawable.ic_action_common) {
            @Override
            public void performAction(View view) {
                setPopumenu();
            }
        });
    }

    /**
     * Builds a menu anchored at the title bar action. The first entry opens SetMyActivity with
     * request code 256, so a RESULT_OK return refreshes the list, and the third clears all
     * messages on the server.
     */
    private void setPopumenu() {
        String[] items = {"设置", "", "清空消息"};
        PopupMenu popupMenu = new PopupMenu(this, items, new int[]{0, 0, 0});
        popupMenu.showLocation(mCollectView);
        popupMenu.setOnItemClickListener(new PopupMenu.OnItemClickListener() {
            @Override
            public void onClick(PopupMenu.MENUITEM itemId, String itemName) {
                if (itemId == PopupMenu.MENUITEM.ITEM1){
                    Intent intent = new Intent(DreamMessagerActivity.this, SetMyActivity.class);
                    startActivityForResult(intent, 256);
                }else if (itemId == PopupMenu.MENUITEM.ITEM2){
                }else if (itemId == PopupMenu.MENUITEM.ITEM3){
                    sendDeleterRequest();
                }
            }
        });
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listView);
        nodata = (LinearLayout) findViewById(R.id.layout_no_data);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        adapter = new DreamMessagerAdapter(this, list, mode, this);
        listView.setAdapter(adapter);
    }

    /**
     * Sends a removechats request. Only a status of 1 empties the local list and notifies the
     * adapter; otherwise the list is left untouched and a toast is shown.
     */
    private void sendDeleterRequest() {
        showProgressBar(true);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "removechats");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        Log.e("[ZOZO]", "删除params:" + params.get("type"));
        WebMgr.instance().request_DreamContent(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject jsonObj, int code) {
                showProgressBar(false);
                // A non-zero code means the request itself failed, so jsonObj is not read.
                if (code != 0) {
                    showMiddleToast("数据删除失败，请检查网络");
                    return;
                }
                Log.e("[ZOZO]", "删除:" + jsonObj);
                int showStatus = jsonObj.optInt("status");
                if (showStatus == 1) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    showMiddleToast("数据删除失败，请检查网络");
                }
            }

            @Override
            public void done() {
            }
        });

    }

    /**
     * Builds and sends a fetchchats page request. lasttime is 0 for a refresh and lastid for a
     * load-more, so the server returns either the first page or the page after the last loaded
     * entry.
     */
    private void sendRequest() {
        // This guard sits on top of the callers' own, so a direct call during a pending fetch
        // cannot start a parallel request.
        if (isLoading) return;
        isLoading = true;
        showProgressBar(true);
        HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("type", "fetchchats");

        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        if (willLoadMore) {
            params.put("lasttime", lastid);
        } else {
            params.put("lasttime", 0);
        }

        Log.e("[ZOZO]", "梦想聊天params:" + params.get("type") + " lasttime=" + params.get("lasttime"));
        WebMgr.instance().request_catchDreamWithZip(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject jsonObj, int code) {
                showProgressBar(false);
                // Cleared before the code check, so a failed request still lets the user refresh
                // or load more again.
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                if (code != 0) {
                    showMiddleToast("数据请求失败，请检查网络");
                    return;
                }
                Log.e("[ZOZO]", "梦想聊天:" + jsonObj);
                int showStatus = jsonObj.optInt("status");
                if (showStatus == 1) {
                    // A refresh replaces the list only once a successful response arrives, so the
                    // old entries stay visible if the request fails.
                    if (!willLoadMore) {
                        list.clear();
                    }
                    JSONArray jsonarray = jsonObj.optJSONArray("data");
                    boolean isNull = jsonarray != null;
                    boolean isLeng = jsonarray != null && jsonarray.length() > 0;
                    // Entered only when data is present and non-empty; a missing or empty array
                    // ends paging.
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
                        // 20 or more raw entries means another page may exist. For example, a
                        // first page of 20 sets lastid to the time of list entry 19 and enables
                        // load-more, and a following page of 7 is appended and disables it.
                        // Skipped entries still count toward the length.
                        if (jsonarray.length() >= 20) {
                            lastid = list.get(list.size() - 1).time;
                            bCanLoadMore = true;
                        } else {
                            bCanLoadMore = false;
                        }
                    } else {
                        bCanLoadMore = false;
                    }
                    // The empty view and the no-data toast appear only when the whole list is
                    // empty, not just the latest page.
                    if (list.size() > 0) {
                        adapter.notifyDataSetChanged();
                        nodata.setVisibility(View.GONE);
                    } else {
                        adapter.notifyDataSetChanged();
                        nodata.setVisibility(View.VISIBLE);
                        showMiddleToast("暂无数据");
                    }
                } else {
                    // A status other than 1 leaves list, cursor and bCanLoadMore as they were.
                    showMiddleToast("数据请求失败，请检查网络");
                }
            }

            @Override
            public void done() {
            }
        });

    }

    @Override
    public void onRefresh() {
        // Ignored while a fetch is pending; that fetch's response then turns off the swipe
        // indicator.
        if (isLoading) return;
        Log.d("[ZOZO]", "tweet onRefresh");
        willLoadMore = false;
        sendRequest();
    }

    @Override
    public void loadMore() {
        // Does nothing during a fetch or after the last page, so repeated footer triggers send at
        // most one request.
        if (isLoading) return;
        if (!bCanLoadMore) return;
        Log.d("[ZOZO]", "tweet loadMore");
        willLoadMore = true;
        sendRequest();
    }

    @Override
    public void onDreamClicked(final Dream post, final int position) {
        showDialog("删除", "删除后将不会收到后续的回应", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleter(post, position);
                cancelAlertDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAlertDialog();
            }
        }, "确定", "取消");
    }

    @Override
    public void Clicked(Dream dream, int position) {
        Intent intent = new Intent(this, AnswerDreamActivity.class);
        intent.putExtra("content", list.get(position));
        intent.putExtra("mode", 1);
        startActivityForResult(intent, 256);

        if (dream.status == 1 && dream.fromgk != Login.instance().curLoginUser.globalkey) {
            setDreamRead(list.get(position), position);
        }
    }

    @Override
    public void setRed(Dream dream, int position) {

    }

    public void onPullloadMore() {
        Log.e("[ZOZO]", "调用了onPullloadMore");
        loadMore();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 256) {
            if (resultCode == RESULT_OK) {
                onRefresh();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //发送删除请求
    private void deleter(final Dream dream, final int position) {
        // Sends blackchat with this entry's mid and chatwith. On status 1, the entry at the
        // position captured when the dialog opened is removed locally.
        showProgressBar(true);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "blackchat");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("mid", dream.mid);
        params.put("chatwith", dream.chatwith);
        Log.e("[ZOZO]", "params" + params.get("type") + " mid=" + params.get("mid"));
        WebMgr.instance().request_DreamContent(params, new WebMgrCompletion() {

            @Override
            public void parseJson(JSONObject jsonObj, int code) {
                showProgressBar(false);
                if (code != 0) {
                    showMiddleToast(R.string.tweet_comment_failed);
                    return;
                }
                int showStatus = jsonObj.optInt("status");
                Log.e("[ZOZO]", "回复json" + jsonObj);
                if (showStatus == 1) {
                    list.remove(position);
                    adapter.notifyDataSetChanged();
                } else {
                    showMiddleToast(R.string.tweet_comment_failed);
                }
            }

            @Override
            public void done() {

            }
        });
    }


    //发送已读请求（只是标记了一下是否已读）
    private void setDreamRead(final Dream dream, final int position) {
        // Sends readchat with mid and cid. On status 1, only the local entry's status is set to 0
        // and the adapter is redrawn, with no refetch.
        showProgressBar(true);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "readchat");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("mid", dream.mid);
        params.put("cid", dream.cid);
        Log.e("[ZOZO]", "params" + params.get("type") + " mid=" + params.get("mid") + " cid=" + params.get("cid"));
        WebMgr.instance().request_DreamContent(params, new WebMgrCompletion() {

            @Override
            public void parseJson(JSONObject jsonObj, int code) {
                showProgressBar(false);
                if (code != 0) {
                    showMiddleToast("请求失败");
                    return;
                }
                int showStatus = jsonObj.optInt("status");
                Log.e("[ZOZO]", "回复json" + jsonObj);
                if (showStatus == 1) {
                    list.get(position).status = 0;
                    adapter.notifyDataSetChanged();
                } else {
                    showMiddleToast("请求失败");
                }
            }

            @Override
            public void done() {
            }
        });
    }
}
