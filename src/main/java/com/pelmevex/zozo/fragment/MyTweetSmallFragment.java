/*
 * Shows the signed-in user's own posts in a list whose SpacialTweetAdapter shares the dataSource
 * list. The first page loads on create, on pull-to-refresh, from the retry listener, after a
 * RESULT_OK edit reply and after a post is sent, and loadMore appends further pages. sendRequest
 * is the only path to the server: isLoading keeps one list request in flight, willLoadMore chooses
 * between replacing and appending, and lastid carries the paging cursor between calls. Adapter
 * callbacks open other screens, toggle likes and delete posts through WebMgr, changing the shared
 * list and redrawing on success. Most helpers use views bound in onCreateView, so they need it to
 * have run first.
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
import com.pelmevex.zozo.activity.community.SpacialActivity;
import com.pelmevex.zozo.adapter.SpacialTweetAdapter;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the current user's own posts ("mycolumu") with pull-to-refresh and paged loading; each
 * page request sends the "did" of the last received post as "lastid".
 */
public class MyTweetSmallFragment extends BaseFragment implements PostListListener, SwipeRefreshLayout.OnRefreshListener, FootUpdate.LoadMore, SendRooomTweetListener {

    public static final int RESULT_SEND = 1005;
    /**
     * Request code used for both the post screen and the comment screen; a RESULT_OK reply to it
     * triggers onRefresh.
     */
    public static final int RESULT_EDIT_TWEET = 1006;
    private long globkey;
    private SpacialTweetAdapter adapter;
    /**
     * Set when a list request starts and cleared only in its response handler; sendRequest,
     * loadMore and onRefresh return early while it is set.
     */
    boolean isLoading = false;
    private List<Post> dataSource = new ArrayList<Post>();
    protected ArrayList<RoomDynamic> mData = new ArrayList<>();
    /**
     * Chooses how the next response is used: false clears dataSource and requests lastid 0, true
     * appends and sends the stored lastid. It stays true after a page load until onRefresh or
     * sendTweetClicked sets it false.
     */
    boolean willLoadMore = false;
    /**
     * Paging cursor, changed only when a response brings a full page of 20 or more entries.
     */
    private long lastid = 0;
    private View blankLayout;
    private View parentView;
    /**
     * True only after the last successful response carried a full page; loadMore does nothing
     * while it is false.
     */
    boolean bCanLoadMore = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private String name = "";

    View.OnClickListener onClickRetry = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onRefresh();
        }
    };



    /**
     * These helpers, apart from disableRefreshing, use swipeRefreshLayout without a null check, so
     * they must not run before onCreateView binds it.
     */
    protected final boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    protected final void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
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


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are bound before initRefreshLayout, and the adapter is set before sendRequest,
        // because the refresh setup and the response handler both use them.
        View view = inflater.inflate(R.layout.tweet_fragment,container,false);
        globkey = Login.instance().globalkey;
        initViews(view);
        initRefreshLayout();

        // The adapter gets the same dataSource list that the request handlers fill, and this
        // fragment as the listener for its post actions.
        adapter = new SpacialTweetAdapter(getActivity(), this, dataSource);
        listView.setAdapter(adapter);

        sendRequest();
        return view;
    }
    private void initViews(View v) {
        listView = (ListView) v.findViewById(R.id.listView);
        blankLayout = v.findViewById(R.id.layout_no_data);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
    }
    /**
     * Shows the empty-state view only when dataSource holds no posts; it runs after each
     * successful list load.
     */
    private void setBlankLayout() {
        if (blankLayout == null)
            return;
        if (dataSource.size() == 0) {
            blankLayout.setVisibility(View.VISIBLE);
        } else {
            blankLayout.setVisibility(View.GONE);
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
    public void onPostClicked(Post post) {

        // The next screen gets the first picture, or a fixed default image when the post has none,
        // along with the post's key, did, title and content.
        ArrayList<String> pictures = post.pics;
        String picurl = "";
        if (pictures.size() > 0) {
            picurl = pictures.get(0);
        } else {
            picurl = "http://img.example/img/jn180.png";
        }

        Intent intent = new Intent(getActivity(),SpacialActivity.class);
        intent.putExtra("globkey",post.globalkey);
        intent.putExtra("did",post.did);
        intent.putExtra("pic",picurl);
        intent.putExtra("title",post.title);
        intent.putExtra("content",post.content);

        startActivityForResult(intent,RESULT_EDIT_TWEET);
    }

    @Override
    public void onUserClicked(long globkey) {

        Helper.gotoUserInfo(globkey, getContext(), false);
    }

    @Override
    public void onComment(Post tweetPost) {

        // The whole Post goes to the detail screen; a RESULT_OK reply reloads the list.
        Intent intent = new Intent(getActivity(), L2_TweetDetailActivity.class);
        intent.putExtra("tweetObject", tweetPost);
        intent.putExtra("roomId", tweetPost.roomid);
        startActivityForResult(intent, RESULT_EDIT_TWEET);
    }

    @Override
    public void onLike(final Post tweetPost, final int position) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        // The request asks for the other state: cid 0 sends "1", and any other cid sends "0".
        if (tweetPost.cid == 0) {
            params.put("cid", "1");
        } else {
            params.put("cid", "0");
        }
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("did", tweetPost.did);
        params.put("type", "clicklike");
        params.put("roomid", tweetPost.roomid);
        Log.d("[ZOZO]", "params = " + params);

        WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
            @Override
            public void done() {
            }

            @Override
            public void parseJson(JSONObject json, int statusCode) {

                boolean bSuccess = false;
                if (statusCode == 0) {
                    int status = json.optInt("status");
                    if (status == 1) {
                        bSuccess = true;
                    }
                }

                if (bSuccess) {

                    // On success, cid and likenum are flipped on the passed post.
                    Post post = tweetPost;


                    // For example, a post with cid 0 and likenum 5 becomes cid 1 and likenum 6; a
                    // cid other than 0 or 1 is left as it is.
                    if (tweetPost.cid == 0) {
                        post.cid = 1;
                        tweetPost.likenum = tweetPost.likenum + 1;
                    } else if (tweetPost.cid == 1) {
                        post.cid = 0;
                        tweetPost.likenum = tweetPost.likenum - 1;
                    }
                    adapter.notifyDataSetChanged();

                } else {
                    // On failure the post is not changed and only a toast is shown.
                    showMiddleToast(R.string.tweet_like_failed);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDelete(final Post post, int position) {
        // Asks for confirmation first; only the delete button's listener closes the dialog and
        // sends the request, and the cancel button has no listener.
        showDialog(
                getString(R.string.dlg_title_hint),
                getString(R.string.tweet_remove_hint),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelAlertDialog();
                        deleteTweet(post);
                    }
                },
                null,
                getString(R.string.txt_common_del),
                getString(R.string.btn_dialog_cancel));
    }


    @Override
    public void onShare(Post post) {

    }

    @Override
    public void onRedBagClicked(Post post, int pos) {

    }

    @Override
    public void onPullloadMore() {
        // Delegates to loadMore, so the same loading and paging guards apply.
        loadMore();
    }

    private void sendRequest() {
        if (isLoading) {
            return;
        }
        isLoading = true;

        // The progress bar is shown only when nothing is listed yet, so a refresh or page load of
        // a filled list does not show it.
        if (dataSource.size() <= 0) {
            showProgressBar(true);
        }


        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "mycolumu");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        // A first-page request sends lastid 0 even when a cursor is stored, so a refresh always
        // starts from the top.
        if (willLoadMore) {
            params.put("lastid", lastid);
        }else {
            params.put("lastid",0);
        }


        Log.d("[ZOZO]", "params----->" + params);
        WebMgr.instance().request_roomdiscuz(params, new WebMgrCompletion() {
            @Override
            public void done() {
            }

            @Override
            public void parseJson(JSONObject json, int statusCode) {

                // Loading state is cleared before the status check, so a failed response still
                // allows the next request; on failure the list and paging flags stay as they were.
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                showProgressBar(false);

                boolean bSuccess = false;
                // Success needs both statusCode 0 and a JSON "status" of 1.
                if (statusCode == 0) {

                    Log.d("[ZOZO]", "json----->" + json);

                    int status = json.optInt("status");
                    if (status == 1) {
                        bSuccess = true;
                    }
                }

                if (bSuccess) {

                    JSONArray dataArray = json.optJSONArray("data");
                    json.optJSONArray("apply");

                    // An empty or absent data array keeps the current list, even on a refresh, and
                    // stops further paging.
                    if (dataArray != null && dataArray.length() > 0) {

                        // The list is cleared only once a non-empty page has arrived, so old posts
                        // stay visible until new ones replace them.
                        if (willLoadMore == false) {
                            dataSource.clear();
                        }

                        // Starts from the current cursor, so a page with no readable entries
                        // leaves the cursor unchanged.
                        long lastEntryId = lastid;
                        if (dataArray != null) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject postJson = dataArray.optJSONObject(i);

                                if (postJson == null) {
                                    continue;
                                }

                                Post post = new Post();
                                post.fromJson(postJson);
                                lastEntryId = post.did;

                                // Only posts with mode 1 are listed, but every parsed entry moves
                                // the cursor and the full array length decides whether more pages
                                // follow.
                                if (post.mode == 1) {
                                    dataSource.add(post);
                                }
                            }
                        }


                        // A page of 20 entries is taken as full, so more may follow. The cursor is
                        // the did of the last parsed JSON entry, kept or not. For example,
                        // if that entry has did 481, the next request sends lastid 481.
                        if (dataArray.length() >= 20) {
                            lastid = lastEntryId;
                            bCanLoadMore = true;
                        } else {
                            bCanLoadMore = false;
                        }
                    } else {
                        bCanLoadMore = false;
                    }




                    // The adapter is reset with dataSource and redrawn, then the empty-state view
                    // is updated to match.
                    adapter.resetData(dataSource);
                    adapter.notifyDataSetChanged();
                    setBlankLayout();
                }
            }
        });
    }


    @Override
    public void loadMore() {
        // Both guards run before willLoadMore is set, so a refused call does not change how an
        // in-flight response is applied.
        if (isLoading) {
            return;
        }
        if (!bCanLoadMore) {
            return;
        }

        Log.d("[ZOZO]", "tweet loadMore");
        willLoadMore = true;
        sendRequest();
    }

    @Override
    public void onRefresh() {

        // This check comes before willLoadMore is cleared; without it, an in-flight page load
        // would be handled as a refresh and its response would clear the list instead of
        // appending.
        if (isLoading) {
            return;
        }

        Log.d("[ZOZO]", "tweet onRefresh");
        willLoadMore = false;
        sendRequest();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_EDIT_TWEET with RESULT_OK reloads the list; other results are ignored.
        if (requestCode == RESULT_EDIT_TWEET && resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }

    /**
     * Sends a deldiscuz request for the post's did. On success it removes the first list element
     * equal to post and redraws; on failure the list is left as it is and a toast is shown.
     */
    public void deleteTweet(final Post post){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "deldiscuz");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("did",post.did);

        WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
            @Override
            public void done() {
            }

            @Override
            public void parseJson(JSONObject json, int statusCode) {

                boolean bSuccess = false;
                if (statusCode == 0) {

                    int status = json.optInt("status");
                    if (status == 1) {
                        bSuccess = true;
                    }
                }

                if (bSuccess) {
                   dataSource.remove(post);
                   adapter.resetData(dataSource);
                   adapter.notifyDataSetChanged();
                } else {
                    showMiddleToast(R.string.tweet_remove_failed);
                }
            }
        });
    }

    /**
     * If a list request is already in flight, sendRequest returns at once and this call does not
     * reload anything.
     */
    @Override
    public void sendTweetClicked(Post post) {

        // Reloads the first page so the new post is shown.
        willLoadMore = false;
        sendRequest();
    }
}
