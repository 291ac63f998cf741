/*
 * Lists community posts returned by a "searchcommunity" request in a pull-to-refresh ListView with
 * a status footer. sendRequest stores the search name and page, appends the parsed posts to
 * dataSource, which is the list the adapter was built with, and then sets the footer to a spinner,
 * an end text or hidden. When scrolling stops on the footer, the next page is requested if the
 * last page was full. Pull-to-refresh, or an OK result from the detail screen, clears the list and
 * restarts at page 1 with mode 5. Like and delete come back from the adapter as PostListListener
 * calls and change the shown posts in place.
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
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.community.L2_TweetDetailActivity;
import com.pelmevex.zozo.adapter.L0_TweetAdapter;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.interf.PostListListener;
import com.pelmevex.zozo.interf.SendRooomTweetListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Community.Post;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.RoomDynamic;
import com.pelmevex.zozo.support.FootUpdate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class K9_1_HostTweetFragment extends BaseFragment implements PostListListener, SwipeRefreshLayout.OnRefreshListener, FootUpdate.LoadMore, SendRooomTweetListener,AbsListView.OnScrollListener{
    public static final int RESULT_SEND = 1005;
    /**
     * Request code used when opening the detail screen; onActivityResult matches it to decide
     * whether to reload.
     */
    public static final int RESULT_EDIT_TWEET = 1006;

    private View parentView;
    private RelativeLayout firstView;
    private ListView listView;
    private View blankLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set when a search request starts and cleared in its callback, so onScrollStateChanged cannot
     * start a second page request while one is running.
     */
    boolean isLoading = false;

    private L0_TweetAdapter adapter;
    /**
     * Position of the last visible row, written by onScroll; the footer follows the adapter's rows
     * at position adapter.getCount(), so equality means the footer is on screen.
     */
    private int lastItem=0;
    /**
     * Page last requested; starts at 1, is raised by scrolling and is stepped back when a later
     * page fails.
     */
    private int page = 1;
    /**
     * Same list object the adapter was built with; responses append to it and onRefresh clears it.
     */
    public List<Post> dataSource = new ArrayList<>();
    protected ArrayList<RoomDynamic> mData = new ArrayList<>();
    boolean willLoadMore = false;
    private View footer;
    private ProgressBar progressBar;
    private TextView nodatatextview;
    private long lastid = 0;
    private long globkey;
    boolean bCanLoadMore = false;
    /**
     * Last search text; onRefresh returns early while it is empty, so refresh and paging act only
     * after a sendRequest call.
     */
    private String name="";
    /**
     * True only when the last successful response held 20 or more posts, which is the sign that
     * another page may exist.
     */
    public boolean willLoardMore=false;


    protected final boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    protected final void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Needs swipeRefreshLayout already looked up by initViews, otherwise this throws.
     */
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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.searchtweet_fragment, container, false);
        // initViews must run first, because the refresh setup and setAdapter both use the views it
        // finds.
        initViews(view);
        initRefreshLayout();
        adapter = new L0_TweetAdapter(getActivity(),this,dataSource);
        listView.setAdapter(adapter);
        initRefreshLayout();
        return view;
    }

    private void initViews(View parentView) {
        listView = (ListView) parentView.findViewById(R.id.listView);
        blankLayout = parentView.findViewById(R.id.layout_no_data);
        swipeRefreshLayout = (SwipeRefreshLayout) parentView.findViewById(R.id.swipeRefreshLayout);
        firstView=(RelativeLayout)parentView.findViewById(R.id.firstView);

        // Footer holding a spinner and an end-of-results text; sendRequest switches between them
        // or hides the footer.
        footer = LayoutInflater.from(getActivity()).inflate(R.layout.business_listview_foot,
                null, false);
        nodatatextview = (TextView) footer.findViewById(R.id.nodatatextview);
        progressBar = (ProgressBar) footer.findViewById(R.id.progressBar);
        listView.addFooterView(footer);

        listView.setOnScrollListener(this);
    }

    private void setBlankLayout() {
        if (blankLayout != null) {
            // The empty-state view appears only when there are no posts; the null check covers
            // calls made before the view exists.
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
    }

    @Override
    public void onPostClicked(Post tweet) {
        // Passes the whole post and its room id; the detail screen's result comes back through
        // onActivityResult under RESULT_EDIT_TWEET.
        Intent intent = new Intent(getActivity(), L2_TweetDetailActivity.class);
        intent.putExtra("tweetObject", tweet);
        intent.putExtra("roomId", tweet.roomid);
        startActivityForResult(intent, RESULT_EDIT_TWEET);
    }

    @Override
    public void onUserClicked(long userId) {
        Helper.gotoUserInfo(userId, getContext(), false);
    }

    @Override
    public void onShare(Post tweet) {

    }

    @Override
    public void onComment(Post tweet) {
        Intent intent = new Intent(getActivity(), L2_TweetDetailActivity.class);
        intent.putExtra("tweetObject", tweet);
        intent.putExtra("roomId", tweet.roomid);

        startActivityForResult(intent, RESULT_EDIT_TWEET);
    }

    @Override
    public void onLike(final Post tweet, final int position) {
        HashMap<String, Object> params = new HashMap<>();
        // cid 1 marks a post the user has liked, and the request sends the opposite of the current
        // value: cid 0 sends "1" and cid 1 sends "0".
        if (tweet.cid == 0) {
            params.put("cid", "1");
        } else {
            params.put("cid", "0");
        }
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("did", tweet.did);
        params.put("type", "clicklike");
        params.put("roomid", tweet.roomid);

        Log.d("[ZOZO]", "params = " + params);
        WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int errorno) {
                boolean bLikeSucceed = false;
                // Success needs both no transport error and status 1; anything else shows the
                // failure toast and leaves the post unchanged.
                if (errorno == 0) {
                    int status = json.optInt("status");
                    if (status == 1) {
                        bLikeSucceed = true;
                    }
                }

                if (bLikeSucceed) {
                    // The post passed in is updated directly, so later changes to dataSource do not
                    // affect which post is updated.
                    Post post = tweet;
                    // The like is toggled locally only after the server accepts it: a post with
                    // cid 0 and likenum 5 becomes cid 1 and likenum 6. A cid other than 0 or 1
                    // changes nothing.
                    if (tweet.cid == 0) {
                        post.cid = 1;
                        tweet.likenum++;
                    } else if (tweet.cid == 1) {
                        post.cid = 0;
                        tweet.likenum--;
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
    public void onDelete(final Post tweet, final int position) {
        // Asks for confirmation first; deleteTweet runs only from the delete button, and the
        // cancel button has no listener.
        showDialog(getString(R.string.dlg_title_hint), getString(R.string.tweet_remove_hint),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelAlertDialog();
                        deleteTweet(tweet);
                    }
                }, null, getString(R.string.txt_common_del), getString(R.string.btn_dialog_cancel));
    }

    /**
     * Sends one search page request. name and page are stored so onRefresh and scrolling can
     * repeat the search. Results are only appended, so a new search starts from an empty list only
     * when the caller clears dataSource, as onRefresh does.
     */
    public void sendRequest(String name, int mode, int page) {
        this.name=name;
        this.page=page;
        firstView.setVisibility(View.GONE);
        isLoading = true;
        // The full progress indicator is shown only while the list is empty; later pages rely on
        // the footer spinner.
        if (dataSource.size() <= 0) {
            showProgressBar(true);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "searchcommunity");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("name", name);
        params.put("page", page);
        params.put("mode", mode);

        Log.e("[ZOZO]", "params----->" + params);
        WebMgr.instance().request_CommunityWithZip(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int errorno) {
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                showProgressBar(false);
                // A failed request for a page above 1 steps page back, so the next scroll asks for
                // that page again: if page 3 fails, page drops to 2 and the next scroll sends 3.
                // errorno is tested first, so json is read only when errorno is 0.
                if ((errorno != 0 || json.optInt("status") != 1) && K9_1_HostTweetFragment.this.page > 1) {
                    K9_1_HostTweetFragment.this.page--;
                }
                if (errorno == 0) {
                    int status = json.optInt("status");
                    if (status == 1) {
                        Log.e("[ZOZO]", "params----->" + json);
                        JSONArray arrEvent = json.optJSONArray("data");
                        json.optJSONArray("apply");
                        if (arrEvent != null && arrEvent.length() > 0) {
                            if (arrEvent != null && arrEvent.length() > 0) {
                                for (int i = 0; i < arrEvent.length(); i++) {
                                    JSONObject tweetObject = arrEvent.optJSONObject(i);
                                    // Entries that are not JSON objects are skipped.
                                    if (tweetObject != null) {
                                        Post tweet = new Post();
                                        tweet.fromJson(tweetObject);
                                        dataSource.add(tweet);
                                    }
                                }
                            }
                        }
                        footer.setVisibility(View.VISIBLE);
                        // Footer state: 20 or more posts keep the spinner and allow another page,
                        // 1 to 19 show the end text, and an empty page hides the footer. So a full
                        // page followed by an empty one ends with no footer.
                        if(arrEvent != null && arrEvent.length()>=20){
                            K9_1_HostTweetFragment.this.willLoardMore=true;
                            nodatatextview.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                        }else {

                            if(arrEvent != null && arrEvent.length()>0){
                                progressBar.setVisibility(View.GONE);
                                nodatatextview.setVisibility(View.VISIBLE);

                            }else {
                                footer.setVisibility(View.GONE);
                                nodatatextview.setVisibility(View.GONE);

                            }
                            K9_1_HostTweetFragment.this.willLoardMore=false;
                        }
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
    public void onRefresh() {
        // Nothing happens before the first search. Resetting page and clearing the list is what
        // makes sendRequest build a new list, and mode is always 5 here whatever the first call
        // used.
        if (name.isEmpty()) {
            return;
        }
        Log.e("[ZOZO]", "tweet onRefresh");
        willLoardMore = false;
        page = 1;
        dataSource.clear();
        sendRequest(name, 5, page);
    }

    @Override
    public void loadMore() {

    }


    @Override
    public void onPullloadMore() {

    }

    @Override
    public void onRedBagClicked(Post post, int position) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RESULT_EDIT_TWEET) {
            // Only an OK result reloads the list; any other result keeps the current posts and
            // paging state.
            if (resultCode == Activity.RESULT_OK) {
                onRefresh();
            }
        }
    }

    @Override
    public void sendTweetClicked(Post post) {

    }

    public void deleteTweet(final Post tweet) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "deldiscuz");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("did", tweet.did);

        WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
            @Override
            public void parseJson(final JSONObject json, int errorno) {
                // On success that post object is removed from dataSource and the list is handed to
                // the adapter again. On failure the list stays as it is and a toast is shown.
                if (errorno == 0 && json.optInt("status") == 1) {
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


    View.OnClickListener onClickRetry = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Runs the same reload as pull-to-refresh.
            onRefresh();
        }
    };
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.e("[ZOZO]","scrollState="+scrollState+"    adapter.getCount()"+adapter.getCount());
        // Fires when scrolling stops with the footer as the last visible row. With 20 posts the
        // footer is position 20, and a first visible row of 12 with 9 rows on screen gives
        // lastItem 20. The next page is requested only if the last page was full and no request is
        // running.
        if (lastItem == adapter.getCount() && scrollState == SCROLL_STATE_IDLE) {
            Log.e("[ZOZO]","拉到最底部");
            if(willLoardMore && !isLoading){
                page=page+1;
                K9_1_HostTweetFragment.this.sendRequest(name, 5, page);
            }
            Log.e("[ZOZO]", "page="+page+"  willLoardMore"+willLoardMore);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Position of the last row on screen, the footer included.
        lastItem = firstVisibleItem + visibleItemCount - 1;
        Log.e("[ZOZO]","lastItem="+lastItem);
    }
}
