/*
 * Shows a pull-to-refresh, paged list of tweets and keeps it in step with the server and with the
 * screens it opens. onRefresh and loadMore both go through sendRequest, which posts a
 * "thread_list" request; its callback replaces or extends mData and pushes it into the adapter.
 * The adapter reports taps, likes, comments and deletes back through TweetListListener, and each
 * action sends its own request and patches mData when the reply arrives. One EnterEmojiLayout
 * input bar is shared by every comment: onComment fills and shows it, onClickSendText posts it,
 * and hideSoftkeyboard closes it. The compose and detail screens return their changes through
 * onActivityResult.
 */
package com.pelmevex.zozo.activity;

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
import com.pelmevex.zozo.adapter.E1_TweetAdapter;
import com.pelmevex.zozo.common.BlankViewDisplay;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.UpSlideInEffect;
import com.pelmevex.zozo.fragment.EmojiFragment;
import com.pelmevex.zozo.interf.TweetListListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.Tweet;
import com.pelmevex.zozo.model.Tweet.Comment;
import com.pelmevex.zozo.model.Tweet.TweetObject;
import com.pelmevex.zozo.support.EmojiMapUtil;
import com.pelmevex.zozo.support.FootUpdate;
import com.pelmevex.zozo.view.layout.EnterEmojiLayout;
import com.pelmevex.zozo.view.layout.EnterLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class E1_WorkCycleActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		FootUpdate.LoadMore, TweetListListener, EmojiFragment.IntfEnterEmojiLayout {

	/**
	 * Footer helper bound to the list in onCreate; it calls back into loadMore when the user pages
	 * past the end.
	 */
	private FootUpdate mFootUpdate = new FootUpdate();
	private E1_TweetAdapter adapter;
	/**
	 * Set from the last element of mData after every non-empty page and sent as the "tid" cursor
	 * on the next load-more request.
	 */
	private long lastid = 0; // 加载更多时 最后一条id
	/**
	 * Becomes true after a page with at least one item and false after an empty page, so paging
	 * stops once the server returns nothing.
	 */
	boolean bCanLoadMore = false;
	/**
	 * Allows only one list request at a time; it is set in sendRequest and cleared when the reply
	 * arrives, whether or not the request succeeded.
	 */
	boolean isLoading = false;
	/**
	 * Chooses between refresh and paging for the current request; the reply callback reads it
	 * again to decide whether mData is cleared first.
	 */
	boolean willLoadMore = false;
	/**
	 * Used for both the compose screen and the detail screen, so both send their results through
	 * the same onActivityResult branch.
	 */
	private static final int RESULT_EDIT_TWEET = 100;
	private JazzyListView listView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private View blankLayout;
	protected ArrayList<Tweet.TweetObject> mData = new ArrayList<Tweet.TweetObject>();

	/**
	 * Result-intent keys: ACTION holds one of the codes below, and DATA holds a tweet object (add,
	 * changed) or a tid (delete).
	 */
	public static final String TWEET_ACTION = "ACTION";
	public static final String TWEET_ACTION_DATA = "DATA";
	public static final int TWEET_ACTION_ADD = 1;
	public static final int TWEET_ACTION_DELETE = 2;
	public static final int TWEET_ACTION_CHANGED = 3;

	private View commonEnterRoot;
	EnterEmojiLayout mEnterLayout;

	protected final boolean isRefreshing() {
		return swipeRefreshLayout.isRefreshing();
	}

	protected final void setRefreshing(boolean loading) {
		swipeRefreshLayout.setRefreshing(loading);
	}

	protected final void initRefreshLayout() {
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.e1_activity_tweet);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		initViews();
		initRefreshLayout();
		// initViews must run first because the footer and the adapter need listView to exist.
		mFootUpdate.init(listView, mInflater, this);
		adapter = new E1_TweetAdapter(this, this, mData);
		listView.setAdapter(adapter);
		// Any touch-down or drag on the list closes an open comment bar; returning false lets the
		// list still scroll and handle clicks.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
					hideSoftkeyboard();
				}
				return false;
			}
		});

		// Built once with text-only input and the small emoji set; it stays hidden until onComment
		// shows it.
		mEnterLayout = new EnterEmojiLayout(this, onClickSendText, EnterLayout.Type.TextOnly,
				EnterEmojiLayout.EmojiType.SmallOnly);
		mEnterLayout.hide();

		// Starts the first page load, with the progress bar because mData is still empty.
		onRefresh();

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
			overridePendingTransition(0, 0);
			return true;
		}

		if (id == R.id.action_new) {
			Intent intent = new Intent(E1_WorkCycleActivity.this, E1_1_TweetSendActivity.class);
			startActivityForResult(intent, RESULT_EDIT_TWEET);
		}

		// The compose item starts the screen and then also falls through to the superclass
		// handler.
		return super.onOptionsItemSelected(item);
	}

	private void initViews() {
		listView = (JazzyListView) findViewById(R.id.listView);
		blankLayout = (View) findViewById(R.id.blankLayout);
		commonEnterRoot = (View) findViewById(R.id.commonEnterRoot);
		listView.setTransitionEffect(new UpSlideInEffect());

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles results from both the compose screen and the detail screen; any unknown action
		// code leaves the list unchanged.
		if (requestCode == RESULT_EDIT_TWEET && (resultCode == RESULT_OK || data != null)) {

			int action = data.getIntExtra(TWEET_ACTION, 0);

			if (action == TWEET_ACTION_ADD) {
				Tweet.TweetObject tweet = null;
				tweet = (TweetObject) data.getSerializableExtra(TWEET_ACTION_DATA);
				// New tweets go to index 0, so they show at the top of the list.
				mData.add(0, tweet);
				adapter.resetData(mData);
				adapter.notifyDataSetChanged();
			} else if (action == TWEET_ACTION_DELETE) {
				long tid = data.getLongExtra(TWEET_ACTION_DATA, 0);
				// Removes only the first entry whose tid matches the returned id.
				for (int i = 0; i < mData.size(); i++) {
					if (mData.get(i).tid == tid) {
						mData.remove(i);
						adapter.resetData(mData);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			} else if (action == TWEET_ACTION_CHANGED) {
				Log.i("[ZOZO]", "TWEET_ACTION_CHANGED");
				Tweet.TweetObject tweet = null;
				tweet = (TweetObject) data.getSerializableExtra(TWEET_ACTION_DATA);
				// Copies only comments, likes and liked into the existing object and keeps its
				// other fields; the adapter is refreshed even when no tid matches.
				if (tweet != null) {
					for (int i = 0; i < mData.size(); i++) {
						TweetObject sourcetweet = mData.get(i);
						if (sourcetweet.tid == tweet.tid) {
							sourcetweet.comments = tweet.comments;
							sourcetweet.likes = tweet.likes;
							sourcetweet.liked = tweet.liked;
							break;
						}
					}
				}

				adapter.resetData(mData);
				adapter.notifyDataSetChanged();

			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns true only when the comment bar was open. Tap handlers use this to let a tap close
	 * the bar without also running its action. restoreSaveStop runs before clearContent, so it
	 * still sees the typed text.
	 */
	private boolean hideSoftkeyboard() {
		if (!mEnterLayout.isShow()) {
			return false;
		}
		Log.d("[ZOZO]", "hideSoftkeyboard");
		mEnterLayout.restoreSaveStop();
		mEnterLayout.clearContent();
		mEnterLayout.hideKeyboard();
		mEnterLayout.hide();
		return true;
	}

	@Override
	public void loadMore() {
		// Ignored while a request is in flight or after the last page came back empty.
		if (isLoading || !bCanLoadMore) {
			return;
		}
		Log.d("[ZOZO]", "tweet loadMore");
		willLoadMore = true;
		sendRequest();

	}

	// OnRefreshListener
	@Override
	public void onRefresh() {
		if (isLoading) {
			return;
		}
		Log.d("[ZOZO]", "tweet onRefresh");
		// A refresh starts from the first page again (tid 0) and replaces the list when data
		// arrives.
		willLoadMore = false;
		sendRequest();
	}

	private void sendRequest() {

		if (isLoading) {
			return;
		}
		isLoading = true;
		// The centre progress bar appears only when there is nothing on screen; otherwise the
		// swipe indicator shows the load.
		if (mData.size() <= 0) {
			showProgressBar(true);
		}

		HashMap<String, Object> mapValue = new HashMap<String, Object>();
		mapValue.put("type", "thread_list");
		mapValue.put("globalkey", Login.instance().globalkey);
		mapValue.put("session", Login.instance().websession);

		// Cursor paging: 0 asks for the newest 20, and a load-more sends the last tid it got. For
		// example, if the last item shown has tid 5123, the next request asks for the 20 after tid
		// 5123.
		if (willLoadMore) {
			mapValue.put("tid", lastid);
		} else {
			mapValue.put("tid", 0);
		}
		mapValue.put("pagesize", 20);

		WebMgr.instance().request_TweetsWithZip(mapValue, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int errCode) {

				// The loading state and both spinners are reset first, so a failed reply still
				// allows the next refresh.
				isLoading = false;
				swipeRefreshLayout.setRefreshing(false);
				showProgressBar(false);
				if (errCode == 0 && json.optInt("status") == 1) {
					JSONArray dataArray = json.optJSONArray("data");
					// An empty page keeps the current list even on a refresh; it only stops
					// further paging.
					if (dataArray != null && dataArray.length() > 0) {
						if (!willLoadMore) {
							mData.clear();
						}
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject o = dataArray.optJSONObject(i);
							if (o != null) {
								Tweet.TweetObject tweet = new Tweet.TweetObject();
								tweet.fromJson(o);
								mData.add(tweet);
							}
						}

						// mData is non-empty here because at least one object was just added or
						// old items were kept.
						lastid = mData.get(mData.size() - 1).tid;
						bCanLoadMore = true;
						adapter.resetData(mData);
						adapter.notifyDataSetChanged();
					} else {
						bCanLoadMore = false;
					}

					// The blank or error view depends on the item count and on whether the request
					// succeeded; its retry button runs onRefresh.
					BlankViewDisplay.setBlank(mData.size(), this, true, blankLayout, onClickRetry);
				}

				else {
					BlankViewDisplay.setBlank(mData.size(), this, false, blankLayout, onClickRetry);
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
			onRefresh();
		}
	};

	@Override
	public void onTweetClicked(TweetObject tweet) {

		// When the comment bar is open, the tap only closes it.
		if (hideSoftkeyboard()) {
			return;
		}
		Intent intent = new Intent(this, TweetDetailActivity.class);
		intent.putExtra("tweetObject", tweet);
		this.startActivityForResult(intent, RESULT_EDIT_TWEET);
	}

	@Override
	public void onUserClicked(long globalkey) {
		if (hideSoftkeyboard()) {
			return;
		}

		Helper.gotoUserInfo(globalkey, this, false);

	}

	@Override
	public void onComment(TweetObject tweet, View itemviewBottom) {
		if (hideSoftkeyboard()) {
			return;
		}

		EditText content = mEnterLayout.content;
		// The Comment is stored as the EditText's tag; onClickSendText reads it back to learn
		// which tweet is being answered.
		Comment comment = new Comment(tweet);
		content.setHint("评论");
		content.setTag(comment);
		mEnterLayout.closeEnterPanel();
		mEnterLayout.show();

		// Loads any saved draft for this comment target into the input after it is shown.
		mEnterLayout.restoreLoad(comment);// 读取草稿

		// 列表滚动分析
		int buttomLocation[] = new int[2];
		int buttomHeight = 0;
		itemviewBottom.getLocationOnScreen(buttomLocation);
		buttomHeight = itemviewBottom.getHeight();

		int listviewLocation[] = new int[2];
		listView.getLocationOnScreen(listviewLocation);
		int listviewHeight = listView.getHeight();

		int needScrollY = buttomLocation[1] + buttomHeight + commonEnterRoot.getHeight()
				- (listviewLocation[1] + listviewHeight);
		Log.i("[ZOZO]", "needScrollY = " + needScrollY);

		// A duration of 1 ms makes the scroll close to instant.
		listView.smoothScrollBy(needScrollY, 1);

		content.requestFocus();
		Global.popSoftkeyboard(this, content, true);
	}

	@Override
	public void onLike(final TweetObject tweet) {

		HashMap<String, Object> mapValue = new HashMap<String, Object>();
		// The request type follows the tweet's liked flag as it is at the moment of the call: true
		// sends "like" and false sends "unlike".
		if (tweet.liked) {
			mapValue.put("type", "like");
		} else {
			mapValue.put("type", "unlike");
		}

		mapValue.put("globalkey", Login.instance().globalkey);
		mapValue.put("session", Login.instance().websession);
		mapValue.put("tid", tweet.tid);

		WebMgr.instance().request_Tweet_DoLike(mapValue, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int errCode) {
				boolean result = false;
				if (errCode == 0 && json.optInt("status") == 1) {
					result = true;
				}

				// On success the global like record is updated to match the flag.
				if (result) {
					if (tweet.liked) {
						Login.instance().tweetLikeMgr().addLiked(tweet.tid);
					} else {
						Login.instance().tweetLikeMgr().removeLiked(tweet.tid);
					}
				} else {
					showMiddleToast(R.string.tweet_like_failed);
					// On failure, liked is inverted and likes moves one step in the same
					// direction, never below zero; only then is the list redrawn.
					tweet.liked = !tweet.liked;
					if (tweet.liked) {
						tweet.likes++;
					} else {
						tweet.likes--;
						if (tweet.likes < 0) {
							tweet.likes = 0;
						}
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
	public void onDelete(final TweetObject tweet) {
		if (hideSoftkeyboard()) {
			return;
		}

		// The delete request is sent only from the dialog's confirm button; cancel passes null and
		// does nothing.
		showDialog(getString(R.string.dlg_title_hint), getString(R.string.tweet_remove_hint),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cancelAlertDialog();
						deleteTweet(tweet);
					}
				}, null, getString(R.string.txt_common_del), getString(R.string.btn_dialog_cancel));

	}

	@Override
	public void onPullloadMore() {
		loadMore();
	}

	public void deleteTweet(final TweetObject tweet) {

		HashMap<String, Object> mapValue = new HashMap<String, Object>();

		mapValue.put("type", "delete");
		mapValue.put("globalkey", Login.instance().globalkey);
		mapValue.put("session", Login.instance().websession);
		mapValue.put("tid", tweet.tid);
		// Sends both tid and pid of the tweet.
		mapValue.put("pid", tweet.pid);

		WebMgr.instance().request_Tweet_DeleteTweet(mapValue, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int errCode) {
				boolean result = false;
				if (errCode == 0 && json.optInt("status") == 1) {
					result = true;
				}

				if (result) {
					// Removes the same tweet object that was passed in, matched by equals rather
					// than by tid.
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

	View.OnClickListener onClickSendText = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Input that is empty after trimming sends nothing and shows no progress bar.
			String content = mEnterLayout.getContent().trim();
			if (content.length() == 0) {
				return;
			}
			showProgressBar(true);

			final Comment tweetComment = (Comment) mEnterLayout.content.getTag();
			// The tid is captured now, so the reply is matched to the tweet that was open when
			// Send was pressed.
			final long tid = tweetComment.tid;
			// The message text is passed through EmojiMapUtil.unicode2emoji before it is sent.
			String message = EmojiMapUtil.unicode2emoji(content);

			HashMap<String, Object> mapValue = new HashMap<String, Object>();
			mapValue.put("type", "reply");
			mapValue.put("globalkey", Login.instance().globalkey);
			mapValue.put("session", Login.instance().websession);
			mapValue.put("tid", tid);
			mapValue.put("message", message);

			WebMgr.instance().request_Tweet_DoComment(mapValue, new WebMgrCompletion() {

				@Override
				public void parseJson(JSONObject json, int errCode) {
					showProgressBar(false);
					boolean result = false;
					if (errCode == 0 && json.optInt("status") == 1) {
						result = true;
					}

					if (result) {
						// The server returns the new comment in "data". It is added to the
						// matching tweet in mData if that tweet is still listed; if "data" is
						// missing, the send is reported as failed.
						JSONObject objComment = json.optJSONObject("data");
						if (objComment != null) {
							Comment comment = new Comment();
							comment.fromJson(objComment);

							// 刷新前端
							TweetObject sourceTweet = null;
							for (TweetObject tweet : mData) {
								if (tweet.tid == tid) {
									sourceTweet = tweet;
									break;
								}
							}
							if (sourceTweet != null) {
								sourceTweet.addNewComment(comment);// 刷新前端的评论
								adapter.resetData(mData);
								adapter.notifyDataSetChanged();
							}

							// Only after a successful send are the input cleared, the draft for
							// this comment deleted, and the bar closed.
							mEnterLayout.clearContent();
							mEnterLayout.restoreDelete(comment);

							hideSoftkeyboard();
							showMiddleToast(R.string.tweet_comment_ok);
						} else {
							showMiddleToast(R.string.tweet_comment_failed);
						}

					} else {
						showMiddleToast(R.string.tweet_comment_failed);
					}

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
