/*
 * Shows one room's posts in a swipe-to-refresh list that loads more as it pages, and lets the user
 * like, comment on, delete and open each post. onCreate builds the views, the adapter and a hidden
 * emoji input bar, then calls onRefresh. onRefresh and loadMore both go through sendRequest, which
 * isLoading guards and which uses willLoadMore to choose between clearing mData and appending to
 * it. mData is the list that every callback changes before passing it to the adapter through
 * resetData and notifyDataSetChanged. The input field's tag links the comment input to a post:
 * onComment sets it and onClickSendText reads it.
 */
package com.pelmevex.zozo.activity.room;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.twotoasters.jazzylistview.JazzyListView;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.adapter.C1_TweetAdapter;
import com.pelmevex.zozo.common.BlankViewDisplay;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.UpSlideInEffect;
import com.pelmevex.zozo.fragment.EmojiFragment;
import com.pelmevex.zozo.interf.TweetListListener2;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Comment;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.RoomDynamic;
import com.pelmevex.zozo.support.EmojiMapUtil;
import com.pelmevex.zozo.support.FootUpdate;
import com.pelmevex.zozo.view.layout.EnterEmojiLayout;
import com.pelmevex.zozo.view.layout.EnterLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 亲 这是群动态哦
 */
public class C11_TweetActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, FootUpdate.LoadMore, TweetListListener2, EmojiFragment.IntfEnterEmojiLayout {
	/**
	 * onComment uses its height to work out how far to scroll the list so the tapped post stays
	 * above the input bar.
	 */
	private View commonEnterRoot;
	private Intent intent;
	private String TAG = C11_TweetActivity.class.getSimpleName();
	private JazzyListView listView;
	private View blankLayout;
	private C1_TweetAdapter adapter;
	/**
	 * onCreate passes this activity to its init call, together with the list and the inflater.
	 */
	private FootUpdate mFootUpdate = new FootUpdate();
	EnterEmojiLayout mEnterLayout;

	/**
	 * Holds the did of the last item after a full page, and is sent as lastid on load-more; a
	 * refresh sends 0 instead.
	 */
	private long lastid = 0;
	boolean bCanLoadMore = false;
	/**
	 * sendRequest sets this and the response callback clears it, so a refresh and a load-more can
	 * never be in flight together.
	 */
	boolean isLoading = false;
	boolean willLoadMore = false;// 是否是加载更多, fasle是刷新

	/**
	 * These extra keys and action codes are read from the result Intent in onActivityResult; any
	 * other action value, including the default 0, changes nothing.
	 */
	public final static String TWEET_ACTION = "ACTION";
	public final static String TWEET_ACTION_DATA = "DATA";
	public final static int TWEET_ACTION_ADD = 1;
	public final static int TWEET_ACTION_DELETE = 2;
	public final static int TWEET_ACTION_CHANGED = 3;

	private SwipeRefreshLayout swipeRefreshLayout;
	private long roomId;

	/**
	 * This and the other unguarded helpers below need initRefreshLayout to have run first; only
	 * disableRefreshing checks for null.
	 */
	protected final boolean isRefreshing() {
		return swipeRefreshLayout.isRefreshing();
	}

	protected final void setRefreshing(boolean refreshing) {
		swipeRefreshLayout.setRefreshing(refreshing);
	}

	protected final void initRefreshLayout() {
		// This must run after setContentView, or findViewById finds nothing.
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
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

	/**
	 * This one list is shared by the adapter, the network callbacks and onActivityResult, and each
	 * change is followed by resetData and a notify.
	 */
	protected ArrayList<RoomDynamic> mData = new ArrayList<RoomDynamic>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.e1_activity_tweet);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("群动态");
		intent = getIntent();
		// Defaults to 0 when the caller passes no roomId, and that value is then sent as roomid on
		// every request.
		roomId = intent.getLongExtra("roomId", 0L);
		Log.d("[ZOZO]", "E1_TweetActivity onCreate");
		// initViews must run before mFootUpdate.init and setAdapter, which both use listView, and
		// initRefreshLayout must run before onRefresh, whose callback calls swipeRefreshLayout.
		initViews();
		initRefreshLayout();
		mFootUpdate.init(listView, mInflater, this);

		adapter = new C1_TweetAdapter(this, this, mData);
		listView.setAdapter(adapter);
		// Returning false lets the list still scroll, while any press or drag first closes the
		// comment input bar.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					hideSoftkeyboard();
					break;
				}
				return false;
			};
		});

		mEnterLayout = new EnterEmojiLayout(this, onClickSendText,
				EnterLayout.Type.TextOnly, EnterEmojiLayout.EmojiType.SmallOnly);
		// The input bar starts hidden and is shown only by onComment.
		mEnterLayout.hide();
		onRefresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("[ZOZO]", "E1_TweetActivity onDestroy");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_tweet, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			// Passing 0 for both animations closes the screen with no transition.
			overridePendingTransition(0, 0);
			return true;
		}

		// This branch does not return true, so control still reaches the super call.
		if (id == R.id.action_new) {
			Intent intent = new Intent(C11_TweetActivity.this,
					C11_TweetSendActivity.class);
			intent.putExtra("roomId", roomId);
			intent.putExtra("pubmode", 1);
			startActivityForResult(intent, RESULT_EDIT_TWEET);
		}

		return super.onOptionsItemSelected(item);
	}

	private void initViews() {
		listView = (JazzyListView) findViewById(R.id.listView);
		blankLayout = findViewById(R.id.blankLayout); // 空页面的leyout，包含断网等信息
		commonEnterRoot = findViewById(R.id.commonEnterRoot); // 评论输入框布局

		listView.setTransitionEffect(new UpSlideInEffect());
	}

	/**
	 * 发表动态回来后，刷新此页
	 */
	private final static int RESULT_EDIT_TWEET = 100;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RESULT_EDIT_TWEET) {
			if (data != null) {
				int action = data.getIntExtra(TWEET_ACTION, 0);
				if (action == TWEET_ACTION_ADD) {
					RoomDynamic newTweet = (RoomDynamic) data
							.getSerializableExtra(TWEET_ACTION_DATA);
					// A new post goes at index 0 so it shows first, and lastid is left as it was.
					mData.add(0, newTweet); // 插入新的动态到头上
					adapter.resetData(mData);
					adapter.notifyDataSetChanged();
				} else if (action == TWEET_ACTION_DELETE) {
					long deleteTid = data.getLongExtra(TWEET_ACTION_DATA, 0);
					// Posts are matched by tid here, and only the first match is removed.
					for (int i = 0; i < mData.size(); i++) {
						if (mData.get(i).tid == deleteTid) {
							mData.remove(i);
							adapter.resetData(mData);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				} else if (action == TWEET_ACTION_CHANGED) {
					Log.i("[ZOZO]", "TWEET_ACTION_CHANGED");
					RoomDynamic changedTweet = (RoomDynamic) data
							.getSerializableExtra(TWEET_ACTION_DATA);
					if (changedTweet != null) {
						for (int i = 0; i < mData.size(); i++) {
							RoomDynamic t = mData.get(i);
							if (t.tid == changedTweet.tid) {
								// Only the comments are copied onto the existing post; the adapter
								// is reset even when no post matches.
								t.comments = changedTweet.comments;
								break;
							}
						}
					}
					adapter.resetData(mData);
					adapter.notifyDataSetChanged();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * @return true表示隐藏了软键盘
	 */
	private boolean hideSoftkeyboard() {
		// Returns false when the bar is hidden so callers go on; true means the tap was spent
		// closing the bar.
		if (!mEnterLayout.isShow())
			return false;
		Log.d("[ZOZO]", "hideSoftkeyboard");
		mEnterLayout.restoreSaveStop();
		mEnterLayout.clearContent();
		mEnterLayout.hideKeyboard();
		mEnterLayout.hide();
		return true;
	}

	@Override
	public void loadMore() {
		if (isLoading)
			return;
		// bCanLoadMore becomes true only after a page of 20 or more, and false after a shorter or
		// empty page.
		if (!bCanLoadMore)
			return;

		Log.d("[ZOZO]", "tweet loadMore");
		willLoadMore = true;
		sendRequest();
	}

	@Override
	public void onRefresh() {
		if (isLoading)
			return;

		Log.d("[ZOZO]", "tweet onRefresh");
		willLoadMore = false;
		sendRequest();
	}

	/**
	 * 获取动态列表
	 */
	private void sendRequest() {
		if (isLoading)
			return;
		isLoading = true;
		// The full progress bar shows only over an empty list; otherwise the swipe indicator is
		// the only sign of loading.
		if (mData.size() <= 0)
			showProgressBar(true);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "fetchroomtweets");
		params.put("globalkey", Login.instance().globalkey); // 会话的globalkey
		params.put("session", Login.instance().websession); // 会话的session
		params.put("mode", 2);
		if (willLoadMore) {
			params.put("lastid", lastid); // 最后一条的id，后续即是要获取更多的用lastid
		} else {
			params.put("lastid", 0);
		}
		params.put("roomid", roomId);

		WebMgr.instance().request_roomdiscuz(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int error) {
				// The loading state is cleared before any check, so a retry can start after a
				// failure too.
				isLoading = false;
				swipeRefreshLayout.setRefreshing(false);
				showProgressBar(false);

				// On failure the loaded posts are kept, and setBlank gets the current count and
				// the retry listener.
				if (error != 0 || json.optInt("status") != 1) { // 出错了或请求失败, 如果有错误界面就设成错误页面，否则忽略
					BlankViewDisplay.setBlank(mData.size(), this,
							false, blankLayout, onClickRetry);
					return;
				}

				JSONArray jdata = json.optJSONArray("data");
				JSONArray japply = json.optJSONArray("apply");
				// An empty page leaves mData untouched even on refresh, so the old list stays on
				// screen and paging stops.
				if (jdata != null && jdata.length() > 0) {
					if (!willLoadMore) {
						mData.clear(); // 如果是刷新，清空数据
					}
					for (int i = 0; i < jdata.length(); ++i) {
						JSONObject item = jdata.optJSONObject(i);
						if (item != null) {
							RoomDynamic tweet = new RoomDynamic();
							tweet.fromJson(item);
							mData.add(tweet);
						}
					}

					// A page of 20 sets lastid to the did of its 20th item, which is now the last
					// item in mData, and allows load-more; a page of 7 stops paging.
					if (jdata.length() >= 20) {
						lastid = mData.get(mData.size() - 1).did;
						bCanLoadMore = true; // 一页最多20条数据，有可能后面还有数据，如果数据不足20条，说明后面没数据了
					} else {
						bCanLoadMore = false;
					}
					adapter.resetData(mData);
					adapter.notifyDataSetChanged();
				} else { // 没有更多数据
					bCanLoadMore = false;
				}
				BlankViewDisplay.setBlank(mData.size(), this, true,
						blankLayout, onClickRetry);
				if (japply != null) {
					for (int i = 0; i < japply.length(); ++i) {
						JSONObject item = japply.optJSONObject(i);
						ArrayList<Comment> comment = new ArrayList<Comment>();
						if (item != null) {
							Comment tweet = new Comment();
							tweet.fromJson(item);
							comment.add(tweet);
						}
					}
				}

			}

			@Override
			public void done() {
			}
		});
	}

	@Override
	public void onTweetClicked(RoomDynamic tweet) {
		// When the input bar is open, the tap only closes it.
		if (hideSoftkeyboard())
			return;

		Intent intent = new Intent(this, RoomTweetDetailActivity.class);
		intent.putExtra("tweetObject", tweet);
		intent.putExtra("roomId", roomId);
		startActivityForResult(intent, RESULT_EDIT_TWEET);
	}

	@Override
	public void onUserClicked(long userId) {
		if (hideSoftkeyboard())
			return;

		Helper.gotoUserInfo(userId, this, false);
	}

	/**
	 * 评论动态
	 */
	@Override
	public void onComment(RoomDynamic tweet, View view) {
		if (hideSoftkeyboard())
			return;

		// The tag holds a new Comment built from the post, and onClickSendText later reads the
		// post's did from it.
		EditText editText = mEnterLayout.content;
		Comment newComment = new Comment(tweet);

		editText.setHint("评论");
		editText.setTag(newComment);
		mEnterLayout.closeEnterPanel();
		mEnterLayout.show();
		mEnterLayout.restoreLoad(newComment);

		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int y = location[1];
		int height = view.getHeight();

		int[] location2 = new int[2];
		listView.getLocationOnScreen(location2);
		int listY = location2[1];
		int listH = listView.getHeight();

		// This is the distance from the list's bottom edge to the tapped view's bottom plus the
		// input bar. For example, a view ending at 900, a bar of 120 and a list spanning 100 to
		// 900 give 120, which scrolls the list up by 120 pixels; a negative value scrolls it the
		// other way.
		int needScrollY = y + height + commonEnterRoot.getHeight()
				- (listY + listH);
		Log.i("[ZOZO]", "needScrollY = " + needScrollY);
		listView.smoothScrollBy(needScrollY, 1);

		editText.requestFocus();
		Global.popSoftkeyboard(this, editText, true);
	}

	/**
	 * 赞或取消赞动态
	 */
	@Override
	public void onLike(final RoomDynamic tweet) {
		HashMap<String, Object> params = new HashMap<String, Object>();

		// A post with cid 0 sends "0" and any other cid sends "1".
		if (tweet.cid == 0)
		{
			params.put("cid", "0"); // 0是取消赞，1是赞
		} else {
			params.put("cid", "1"); // 0是取消赞，1是赞
		}

		params.put("globalkey", Login.instance().globalkey); // 会话的globalkey
		params.put("session", Login.instance().websession); // 会话的session
		params.put("did", tweet.did); // 动态DID
		params.put("type", "clicklike");
		params.put("roomid", roomId);

		Log.d("[ZOZO]", "clicklike did = " + tweet.did);
		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int error) {
				boolean ok = false;
				if (error == 0) {
					Log.d("[ZOZO]", "json = " + json);
					if (json.optInt("status") == 1) {
						ok = true;
					}
				}
				// On success the like manager follows cid: 1 adds the did and any other value
				// removes it.
				if (ok) {
					if (tweet.cid == 1) {
						Login.instance().tweetLikeMgr().addLiked(tweet.did);
					} else {
						Login.instance().tweetLikeMgr().removeLiked(tweet.did);
					}

					adapter.notifyDataSetChanged();
				} else {
					showMiddleToast(R.string.tweet_like_failed);

					// 恢复点赞状态
					if (tweet.cid == 1) {
						tweet.cid = 0;
					} else {
						tweet.cid = 1;
					}

					if (tweet.cid == 1) {
						tweet.likenum++;
					} else {
						tweet.likenum--;
						if (tweet.likenum < 0)
							tweet.likenum = 0;
					}

					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void done() {
			}
		});
	}

	@Override
	public void onDelete(final RoomDynamic tweet) {
		if (hideSoftkeyboard())
			return;

		// Only the confirm button has a listener; it closes the dialog and then starts the delete
		// request.
		showDialog(getString(R.string.dlg_title_hint),
				getString(R.string.tweet_remove_hint), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						C11_TweetActivity.super.cancelAlertDialog();
						deleteTweet(tweet);
					}
				}, null, getString(R.string.txt_common_del),
				getString(R.string.btn_dialog_cancel));
	}

	public void deleteTweet(final RoomDynamic tweet) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "deldiscuz");
		params.put("globalkey", Login.instance().globalkey); // 会话的globalkey
		params.put("session", Login.instance().websession); // 会话的session
		params.put("did", tweet.did); // 动态DID

		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int error) {
				if (error == 0 && json.optInt("status") == 1) {
					// The post is removed by object; if it is no longer in mData, nothing changes
					// and only the adapter is refreshed.
					mData.remove(tweet);
					adapter.resetData(mData);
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
	public void onPullloadMore() {
		loadMore();
	}

	/**
	 * setBlank gets this listener, so retrying from the blank page runs a normal refresh.
	 */
	View.OnClickListener onClickRetry = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			onRefresh();
		}
	};

	/**
	 * 发送评论的click函数
	 */
	View.OnClickListener onClickSendText = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Input that is empty after trimming is ignored and sends no request.
			String content = mEnterLayout.getContent().trim();
			if (content.length() == 0)
				return;

			showProgressBar(true);
			// This relies on onComment having set a Comment as the tag; any other tag would fail
			// the cast.
			long did = ((Comment) mEnterLayout.content.getTag()).did;
			String realContent = EmojiMapUtil.unicode2emoji(content);

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("type", "applydis");
			params.put("globalkey", Login.instance().globalkey); // 会话的globalkey
			params.put("session", Login.instance().websession); // 会话的session
			params.put("did", did); // 动态DID
			params.put("content", realContent); // 回复的内容
			params.put("roomid", roomId);

			Log.d("[ZOZO]", "applydis did = " + did);
			WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {

				@Override
				public void parseJson(JSONObject json, int error) {
					// The progress bar is hidden on every response, whether it succeeded or not.
					showProgressBar(false);
					Log.e(TAG, "评论请求网络返回的error是：" + error);
					if (error == 0) {// 0 是请求成功
						Log.d("[ZOZO]", "json" + json);
						if (json.optInt("status") == 1) { // 有返回数据才行
							JSONObject jdata = json.optJSONObject("data");
							if (jdata != null) {
								Comment newComment = new Comment();
								newComment.fromJson(jdata);

								RoomDynamic tweet = null;
								// The first post with the same did gets the comment; if none is
								// found, the input is still cleared and success is still shown.
								for (RoomDynamic t : mData) {
									if (t.did == did) {
										tweet = t;
										break;
									}
								}
								if (tweet != null) {
									tweet.addNewComment(newComment);
									adapter.resetData(mData);
									adapter.notifyDataSetChanged();
								}
								mEnterLayout.clearContent();
								mEnterLayout.restoreDelete(newComment);
								hideSoftkeyboard();

								showMiddleToast(R.string.tweet_comment_ok);
								return;
							}
						}
					}
					// Every path that does not return early above, such as a network error, a bad
					// status or missing data, ends with the failure toast.
					showMiddleToast(R.string.tweet_comment_failed);
				}

				@Override
				public void done() {
				}
			});
		}
	};

	@Override
	public EnterLayout getEnterLayout() {
		return mEnterLayout;
	}
}
