/*
 * Shows the signed-in user's own tweets in a swipe-to-refresh list with paging, likes and
 * deletion. sendRequest is the only list loader: onRefresh clears willLoadMore to reload from the
 * start, loadMore sets it to append the page after lastid, and isLoading lets only one request run
 * at a time. Each response rebuilds dataSource, which the adapter shares and renders, and updates
 * bCanLoadMore and lastid for the next page. Reloads are also started by a TWEET_RFRESH event, the
 * retry listener, a sent tweet and a successful return from the tweet detail screen.
 */
package com.pelmevex.zozo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.community.L2_TweetDetailActivity;
import com.pelmevex.zozo.adapter.L0_TweetAdapter;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.event.SetEvent;
import com.pelmevex.zozo.interf.PostListListener;
import com.pelmevex.zozo.interf.SendRooomTweetListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Community.Post;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.RoomDynamic;
import com.pelmevex.zozo.support.FootUpdate;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTweetFragment extends BaseFragment implements PostListListener,
        SwipeRefreshLayout.OnRefreshListener, FootUpdate.LoadMore, SendRooomTweetListener {
    public static final int RESULT_SEND = 1005;

    /**
     * Request code used when opening tweet details; an OK result carrying it reloads the list.
     */
    public static final int RESULT_EDIT_TWEET = 1006;

    /**
     * Set when a list request starts and cleared only in its callback; while it is set,
     * sendRequest, onRefresh and loadMore do nothing.
     */
    boolean isLoading = false;
    private View parentView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View blankLayout;
    private ListView listView;

    private L0_TweetAdapter adapter;
    /**
     * Shared with the adapter, which is also handed it again through resetData after every change.
     */
    private List<Post> dataSource = new ArrayList<Post>();
    protected ArrayList<RoomDynamic> mData = new ArrayList<>();
    /**
     * True while appending the next page and false when reloading from the first page; sendRequest
     * reads it both for the lastid parameter and to decide whether to clear the list.
     */
    boolean willLoadMore = false;
    /**
     * did of the last post kept from the most recent full page, sent as lastid when loading more.
     */
    private long lastid = 0;
    boolean bCanLoadMore = false; // 是否可以继续加载更多的数据
    private String name = "";

    /**
     * Retry runs a normal refresh, so it is ignored while a request is in flight.
     */
    View.OnClickListener onClickRetry = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onRefresh();
        }
    };

    /**
     * These helpers use swipeRefreshLayout, which is only set in initViews, so they must run after
     * onCreateView; only disableRefreshing tolerates a null layout.
     */
    protected final boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    protected final void setRefreshing(boolean is) {
        swipeRefreshLayout.setRefreshing(is);
    }

    protected final void initRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
    }

    protected final void disableRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    protected final void enableSwipeRefresh(boolean enable) {
        swipeRefreshLayout.setEnabled(enable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered with priority 10 here and unregistered in onDestroy, so events arrive between
        // onCreate and onDestroy regardless of the view lifecycle.
        EventBus.getDefault().register(this, 10);
    }

    /**
     * Called on the main thread for each SetEvent; only TWEET_RFRESH is handled and every other
     * value is ignored.
     */
    public void onEventMainThread(SetEvent event) {
        switch (event) {
            case TWEET_RFRESH:
                onRefresh();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews must run before initRefreshLayout, which attaches to the layout it finds. The
        // adapter must exist before sendRequest because the response callback updates it.
        View view = inflater.inflate(R.layout.tweet_fragment, container, false);
        initViews(view);
        initRefreshLayout();

        adapter = new L0_TweetAdapter(getActivity(), this, dataSource);
        listView.setAdapter(adapter);

        sendRequest();

        return view;
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        blankLayout = view.findViewById(R.id.layout_no_data);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
    }

    /**
     * Shows the empty-state view when there are no posts and hides it otherwise.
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

    @Override
    public void onResume() {
        super.onResume();
        Log.v("[ZOZO]", "L0_TweetActivity onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("[ZOZO]", "L0_TweetActivity onDestroy");

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPostClicked(Post post) {
        {
            Intent intent = new Intent(getActivity(), L2_TweetDetailActivity.class);
            intent.putExtra("tweetObject", post);
            intent.putExtra("roomId", post.roomid);
            startActivityForResult(intent, RESULT_EDIT_TWEET);
        }
    }

    @Override
    public void onUserClicked(long gk) {
        {
            Helper.gotoUserInfo(gk, getContext(), false);
        }
    }

    @Override
    public void onComment(Post post) {

        Intent intent = new Intent(getActivity(), L2_TweetDetailActivity.class);
        intent.putExtra("tweetObject", post);
        intent.putExtra("roomId", post.roomid);
        startActivityForResult(intent, RESULT_EDIT_TWEET);
    }


    @Override
    public void onLike(final Post post, final int position) {
        HashMap<String, Object> params = new HashMap<>();
        if (post.cid == 0) {
            params.put("cid", "1");
        } else {
            params.put("cid", "0");
        }
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("did", post.did);
        params.put("type", "clicklike");
        params.put("roomid", post.roomid);
        Log.d("[ZOZO]", "params = " + params);
        WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject jsonObject, int retCode) {

                // On success the local post is flipped to match. For example, cid 0 with likenum 5
                // becomes cid 1 with likenum 6; a cid other than 0 or 1 is left unchanged.
                boolean bOk = retCode == 0 && jsonObject.optInt("status") == 1;
                if (bOk) {
                    if (post.cid == 0) {
                        post.cid = 1;
                        post.likenum++;
                    } else if (post.cid == 1) {
                        post.cid = 0;
                        post.likenum--;
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    showMiddleToast(R.string.tweet_like_failed);
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void done() {

            }
        });
    }

    @Override
    public void onDelete(final Post post, int position) {


        // Deletion runs only after the user confirms; the dialog is closed first, then the delete
        // request is sent.
        showDialog(getString(R.string.dlg_title_hint),
                getString(R.string.tweet_remove_hint),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        cancelAlertDialog();
                        deleteTweet(post);
                    }
                }, null, getString(R.string.txt_common_del),
                getString(R.string.btn_dialog_cancel));


    }

    @Override
    public void onRedBagClicked(Post post, int position) {


    }


    @Override
    public void onShare(Post post) {


    }

    @Override
    public void onPullloadMore() {
        loadMore();
    }

    private void sendRequest() {
        // The call is dropped if a request is already running, since isLoading is cleared only in
        // the response callback.
        if (isLoading) return;
        isLoading = true;
        // The progress bar is shown only when nothing is listed yet; otherwise the swipe indicator
        // or the existing list stays visible.
        if (dataSource.size() <= 0) {
            showProgressBar(true);
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "fetchtweetsnew");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        // friendgk is set to the signed-in user's own key.
        params.put("mode", 4);
        params.put("friendgk", Login.instance().globalkey);

        // A reload starts from lastid 0; loading more continues from the did saved from the
        // previous full page.
        if (willLoadMore) {
            params.put("lastid", lastid);
        } else {

            params.put("lastid", 0);
        }

        Log.d("[ZOZO]", "params----->" + params);
        WebMgr.instance().request_roomdiscuz(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject jsonObject, int retCode) {
                // Flags and indicators are reset before the result is checked, so a failed request
                // still unlocks sendRequest and stops the spinners.
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                showProgressBar(false);

                if (retCode == 0) {
                    if (jsonObject.optInt("status") == 1) {

                        JSONArray array = jsonObject.optJSONArray("data");

                        JSONArray applayjson = jsonObject.optJSONArray("apply");
                        // An empty or missing page leaves the current list as it is and stops
                        // further paging.
                        if (array != null && array.length() > 0) {
                            // Only a reload replaces the list; loading more appends to it.
                            if (!willLoadMore) {
                                dataSource.clear();
                            }
                            if (array != null) {

                                for (int i = 0; i < array.length(); ++i) {
                                    JSONObject obj = array.optJSONObject(i);
                                    if (obj != null) {
                                        Post post = new Post();
                                        post.fromJson(obj);
                                        // Only posts with mode 0 or 2 are kept; any others in the
                                        // page are skipped.
                                        if (post.mode == 0 || post.mode == 2) {

                                            dataSource.add(post);
                                        }
                                    }
                                }
                            }

                            // A page of at least 20 entries counts as full, so more may follow and
                            // lastid becomes the did of the last kept post. For example, 20
                            // entries returned allow another loadMore, while 12 entries end
                            // paging.
                            if (array.length() >= 20) {
                                lastid = dataSource.get(dataSource.size() - 1).did;
                                bCanLoadMore = true;
                            } else {
                                bCanLoadMore = false;
                            }
                        } else {
                            bCanLoadMore = false;
                        }

                        // The adapter is reset and redrawn even when the page was empty, and then
                        // the empty-state view is updated from the list size.
                        adapter.resetData(dataSource);
                        adapter.notifyDataSetChanged();

                        setBlankLayout();

                    }
                }

            }

            @Override
            public void done() {

            }
        });
    }

    @Override
    public void loadMore() {
        // Appends only when no request is running and the last page was full; willLoadMore stays
        // true until the next onRefresh.
        if (!isLoading && bCanLoadMore) {
            Log.d("[ZOZO]", "tweet loadMore");
            willLoadMore = true;
            sendRequest();
        }
    }

    @Override
    public void onRefresh() {
        // Ignored while loading; otherwise reloads from the first page.
        if (isLoading) return;
        Log.d("[ZOZO]", "tweet onRefresh");

        willLoadMore = false;
        sendRequest();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only after the detail screen reports RESULT_OK for RESULT_EDIT_TWEET.
        if (requestCode == RESULT_EDIT_TWEET && resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }

    public void deleteTweet(final Post tweet) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "deldiscuz");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("did", tweet.did);

        WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject jsonObject, int retCode) {
                if (retCode == 0 && jsonObject.optInt("status") == 1) {
                    // The post is removed locally only after the server confirms, matched by
                    // List.remove using equals on Post.
                    dataSource.remove(tweet);
                    adapter.resetData(dataSource);
                    adapter.notifyDataSetChanged();
                } else {
                    showMiddleToast(R.string.tweet_remove_failed);
                }
            }

            @Override
            public void done() {

            }
        });
    }

    @Override
    public void sendTweetClicked(Post tweet) {
        // Runs sendRequest with the current willLoadMore, so it either reloads or appends
        // depending on the last load.
        sendRequest();
    }

}
