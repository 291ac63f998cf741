/*
 * Shows a paged list of column posts written by the user whose key arrives in the "globkey" intent
 * extra, and lets the viewer like, comment on, open or delete them. onCreate builds the views,
 * points the adapter at the shared dataSource list and fires the first request. sendRequest is the
 * one fetch path behind first load, pull-to-refresh, footer load-more, retry, sendTweetClicked and
 * returns from child screens. isLoading keeps two fetches from overlapping, and willLoadMore
 * decides whether a response replaces the list or is appended after lastid. Like and delete send
 * their own requests, then change the Post in place or remove it and redraw the adapter.
 */
package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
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
import com.pelmevex.zozo.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WhoSpacialActivity extends BaseActivity implements PostListListener,
		SwipeRefreshLayout.OnRefreshListener, FootUpdate.LoadMore,SendRooomTweetListener {

	public static final int RESULT_SEND = 1005;
	/**
	 * Used as the request code for both child screens; onActivityResult refreshes the list when
	 * either one returns RESULT_OK.
	 */
	public static final int RESULT_EDIT_TWEET = 1006;
	/**
	 * Set before a fetch is sent and cleared at the start of its callback; sendRequest, loadMore
	 * and onRefresh all return early while it is true.
	 */
	boolean isLoading = false;

	private ListView listView;
	private View parentView;
	private SpacialTweetAdapter adapter;

	// pull to refresh
	private SwipeRefreshLayout swipeRefreshLayout;

	private List<Post> dataSource = new ArrayList<Post>();
	protected ArrayList<RoomDynamic> mData = new ArrayList<RoomDynamic>();
	// 分页
	boolean willLoadMore = false;
	/**
	 * After a full page, this holds the did of the last post kept in dataSource. It is sent as the
	 * cursor on the next load-more, while a refresh sends 0.
	 */
	private long lastid = 0;
	/**
	 * True only after the latest non-empty page had 20 or more raw rows; loadMore does nothing
	 * while it is false.
	 */
	boolean bCanLoadMore = false;

	private View blankLayout;
	private String name = "";
	private long globkey;

	/**
	 * findViewById may return null when the layout lacks the view, so the check avoids a crash.
	 * The empty view shows only when no posts are held.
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whospacial_fragment);
		// Defaults to 0 when the extra is missing; it is sent as "friendgk" on every fetch.
		globkey = getIntent().getLongExtra("globkey", 0);
		
		// initViews must run before initRefreshLayout, which dereferences swipeRefreshLayout. The
		// adapter must exist before sendRequest, because the callback redraws it.
		initTitleBar();
		initViews();
		initRefreshLayout();
		adapter = new SpacialTweetAdapter(this, this, dataSource);
		listView.setAdapter(adapter);

		sendRequest();
	}

	/**
	 * A retry goes through onRefresh, so it is ignored while a fetch is running and it replaces
	 * the list rather than appending to it.
	 */
	View.OnClickListener onClickRetry = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			onRefresh();
		}
	};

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

	protected final void enableSwipeRefresh(boolean enabled) {
		swipeRefreshLayout.setEnabled(enabled);
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.listView);
		blankLayout = findViewById(R.id.layout_no_data);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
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

		titleBar.setTitle("专栏");
		titleBar.setTitleColor(Color.WHITE);
		titleBar.setDividerColor(Color.GRAY);
		titleBar.setActionTextColor(Color.WHITE);
		titleBar.addAction(new TitleBar.TextAction("") {
			@Override
			public void performAction(View view) {
			}
		});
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

	// 点击动态
	@Override
	public void onPostClicked(final Post tweet) {
		// Expects tweet.pics to be non-null; when it is empty, the fixed fallback image is passed
		// instead of the first picture.
		String pic="http://www.img-host.example/img/jn180.png";
		ArrayList<String> array=tweet.pics;
		if(array.size()>0){
			pic=array.get(0);
		}
		
		Intent intent = new Intent(this, SpacialActivity.class);
		intent.putExtra("globkey", tweet.globalkey);
		intent.putExtra("did", tweet.did);
		intent.putExtra("pic",pic);
		intent.putExtra("title",tweet.title);
		intent.putExtra("content", tweet.content);
		startActivityForResult(intent, RESULT_EDIT_TWEET);
	}

	// 用户详情
	@Override
	public void onUserClicked(long globalkey) {
		Helper.gotoUserInfo(globalkey, this, false);
	}

	// 转发
	@Override
	public void onShare(Post tweet) {

	}

	// 评论
	@Override
	public void onComment(Post tweet) {

		Intent intent = new Intent(WhoSpacialActivity.this, L2_TweetDetailActivity.class);
		intent.putExtra("tweetObject", tweet);
		intent.putExtra("roomId", tweet.roomid);
		startActivityForResult(intent, RESULT_EDIT_TWEET);
	}

	// 点赞
	@Override
	public void onLike(final Post tweet, final int position) {

		HashMap<String, Object> params = new HashMap<String, Object>();
		// cid works as this viewer's liked flag, and the request carries the flipped value: cid 0
		// sends "1", and any other value sends "0".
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
		// The log copy has the session removed so the session token is not written to the log.
		HashMap<String, Object> logParams = new HashMap<String, Object>(params);
		logParams.remove("session");
		Log.d("[ZOZO]", "params = " + logParams);
		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int status) {
				boolean success = (status == 0 && json
						.optInt("status") == 1);
				// On success the same Post object is changed: cid 0 with likenum 3 becomes cid 1
				// with likenum 4. A cid other than 0 or 1 is left as it is.
				if (success) {
					Post tweet2 = tweet;
					if (tweet.cid == 0) {

						tweet2.cid = 1;

						tweet.likenum++;
					} else if (tweet.cid == 1) {
						tweet2.cid = 0;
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
		// 删除
		showDialog(getString(R.string.dlg_title_hint),
				getString(R.string.tweet_remove_hint), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is closed before the delete request goes out; the result then
						// arrives on its own through deleteTweet.
						cancelAlertDialog();
						deleteTweet(tweet);
					}
				}, null,
				getString(R.string.txt_common_del),
				getString(R.string.btn_dialog_cancel));
	}

	@Override
	public void onPullloadMore() {
		loadMore();
	}

	// 请求数据
	private void sendRequest() {
		if (isLoading) {
			return;
		}
		isLoading = true;
		// The progress bar appears only for an empty list; with posts already shown, the swipe
		// indicator or the existing rows stand in for it.
		if (dataSource.size() > 0) {

		} else {
			showProgressBar(true);
		}

		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("type", "mycolumu");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("friendgk", globkey);
		// A refresh asks for the first page with lastid 0, and a load-more continues after the
		// last kept post.
		if (willLoadMore) {
			params.put("lastid", lastid);
		} else {
			params.put("lastid", 0);
		}
		HashMap<String, Object> logParams = new HashMap<String, Object>(params);
		logParams.remove("session");
		Log.d("[ZOZO]", "params----->" + logParams);
		WebMgr.instance().request_roomdiscuz(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int status) {
				// Loading and spinner state are cleared before the status check, so a failed
				// response does not block later fetches. It also leaves the list as it was.
				isLoading = false;
				swipeRefreshLayout.setRefreshing(false);
				showProgressBar(false);
				if (status == 0 && json.optInt("status") == 1) {

					JSONArray jsonArray = json.optJSONArray("data");
					JSONArray jsonArray2 = json.optJSONArray("apply");
					
					// 获取数据成功
					if (jsonArray != null && jsonArray.length() > 0) {
						// The list is cleared only on a refresh, so load-more pages are appended.
						if (!willLoadMore) {
							dataSource.clear();
						}
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jObject = jsonArray.optJSONObject(i);
								if (jObject == null) {
									continue;
								}
								Post tweet = new Post();
								tweet.fromJson(jObject);
								// Only mode-1 posts are kept, but dropped rows still count toward
								// the page-size test below.
								if (tweet.mode == 1) {
									dataSource.add(tweet);
								}
							}
						}

						// show load more if length >= requested count
						if (jsonArray.length() >= 20 && dataSource.size() > 0) {
							lastid = dataSource.get(dataSource.size() - 1).did;
							bCanLoadMore = true;
						} else {
							bCanLoadMore = false;
						}

					} else {
						bCanLoadMore = false;
					}
					
					// The adapter is handed the list again before notify, so its rows match
					// dataSource after a clear or an append.
					adapter.resetData(dataSource);
					adapter.notifyDataSetChanged();
					setBlankLayout();
				}
			}

			@Override
			public void done() {
			}

		});
	}

	// 加载更多
	@Override
	public void loadMore() {
		if (isLoading || !bCanLoadMore) {
			return;
		}
		Log.d("[ZOZO]", "tweet loadMore");
		// Marks the fetch as an append before sendRequest reads the flag.
		willLoadMore = true;
		sendRequest();
	}

	// 刷新
	@Override
	public void onRefresh() {
		if (isLoading) {
			return;
		}
		Log.d("[ZOZO]", "tweet onRefresh");
		// Resetting the flag makes the next fetch start from the first page even if a load-more
		// came before it.
		willLoadMore = false;
		sendRequest();
	}

	@Override
	public void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		// RESULT_OK from a post or comment screen means the content may have changed, so the whole
		// list is fetched again.
		if (request == RESULT_EDIT_TWEET && result == RESULT_OK) {

			onRefresh();
		}

	}

	// ===========================================
	// Request APIs
	// ===========================================

	public void deleteTweet(final Post tweet) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "deldiscuz");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", tweet.did);
		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int status) {
				boolean success = (status == 0 && json
						.optInt("status") == 1);
				if (success) {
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
		// Fetches again with whatever willLoadMore holds from the last refresh or load-more.
		sendRequest();
	}

	@Override
	public void onRedBagClicked(Post tweet, int position) {
	}
}
