/*
 * Shows a paged list of tweets from the server with pull-to-refresh and load-more, and routes each
 * row action (open, comment, like, delete, user) from the adapter back through the
 * TweetListListener callbacks. Refresh and load-more share sendRequest, which sends tid 0 to start
 * over or lastid to append, while isLoading stops requests from overlapping. Screens started with
 * RESULT_EDIT_TWEET return an action code that onActivityResult uses to patch mData in place. One
 * EnterEmojiLayout is the comment input: onComment stores a Comment in its EditText tag, and
 * onClickSendText reads the target tid back from that tag. Touching the list and several callbacks
 * close that input first.
 */
package com.pelmevex.zozo.activity;

import android.app.Activity;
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
import com.pelmevex.zozo.support.EmojiMapUtil;
import com.pelmevex.zozo.support.FootUpdate;
import com.pelmevex.zozo.view.layout.EnterEmojiLayout;
import com.pelmevex.zozo.view.layout.EnterLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class E1_TweetActivity extends BaseActivity
		implements  SwipeRefreshLayout.OnRefreshListener, FootUpdate.LoadMore, TweetListListener, EmojiFragment.IntfEnterEmojiLayout
{
	/**
	 * Extras returned by screens started with RESULT_EDIT_TWEET: the action code is read from
	 * TWEET_ACTION, and the payload from TWEET_ACTION_DATA, which is a TweetObject for add and
	 * changed but a long tid for delete.
	 */
	public static final String TWEET_ACTION = "ACTION";
    public static final int TWEET_ACTION_ADD = 1;
    public static final int TWEET_ACTION_DELETE = 2;
    public static final int TWEET_ACTION_CHANGED = 3;
    public static final String TWEET_ACTION_DATA = "DATA";
	/**
	 * Both the compose screen and the detail screen use this one request code, so onActivityResult
	 * dispatches on the returned action, not on which screen was opened.
	 */
	private static final int RESULT_EDIT_TWEET = 100;
	private FootUpdate mFootUpdate = new FootUpdate();
	/**
	 * Paging cursor: the tid of the last tweet in mData after a non-empty page, sent only when
	 * willLoadMore is set.
	 */
	private long 				lastid = 0;
	/**
	 * Set after a non-empty page and cleared after an empty one, so loadMore does nothing until a
	 * page has arrived and stops once the server returns nothing more.
	 */
	boolean 					bCanLoadMore = false;
	/**
	 * Set in sendRequest and cleared at the start of the response callback; onRefresh, loadMore
	 * and sendRequest all return early while it is true.
	 */
	boolean 					isLoading = false;
	/**
	 * Chooses between appending after lastid and replacing the list; the callback reads it again,
	 * and the isLoading guards keep it from changing while a request is pending.
	 */
	boolean 					willLoadMore = false;
	private SwipeRefreshLayout swipeRefreshLayout;

	private E1_TweetAdapter adapter;
	/**
	 * Shared with the adapter; changes are pushed with resetData and notifyDataSetChanged.
	 */
	protected ArrayList<Tweet.TweetObject> mData = new ArrayList<Tweet.TweetObject>();
	private JazzyListView listView;
    private View blankLayout;
    private View commonEnterRoot;
    EnterEmojiLayout mEnterLayout;
	
	protected final boolean isRefreshing() {
		return this.swipeRefreshLayout.isRefreshing();
	}

	protected final void setRefreshing(boolean refreshing) {
		this.swipeRefreshLayout.setRefreshing(refreshing);
	}

	protected final void initRefreshLayout() {
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		// 设置下拉进度的主题颜色
		swipeRefreshLayout.setColorSchemeResources(R.color.green);
	}
	/**
	 * The null check lets this run before initRefreshLayout, unlike the other refresh helpers.
	 */
	protected final void disableRefreshing() {
		if(swipeRefreshLayout != null) {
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
		Log.d("[ZOZO]", "E1_TweetActivity onCreate");
		
		// initViews must come first because mFootUpdate.init and setAdapter use listView, and
		// initRefreshLayout must precede onRefresh because the response callback calls
		// swipeRefreshLayout.setRefreshing.
		initViews();
		initRefreshLayout();
		
        mFootUpdate.init(listView, mInflater, this);
		adapter = new E1_TweetAdapter(this, this, mData);
		listView.setAdapter(adapter);
		// Returning false leaves the event to the list so scrolling still works; a press or drag
		// only closes any open comment input.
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
		
		mEnterLayout = new EnterEmojiLayout(this, onClickSendText, EnterLayout.Type.TextOnly, EnterEmojiLayout.EmojiType.SmallOnly);
		mEnterLayout.hide();
		
		// First load at startup; mData is empty, so sendRequest shows the full progress bar.
		onRefresh();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.d("[ZOZO]", "E1_TweetActivity onDestroy");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_tweet, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch(id)
		{
			case android.R.id.home:
				// Up navigation closes the screen without a transition animation.
				finish();
				overridePendingTransition(0, 0);
				return true;
			case R.id.action_new:
				{Intent intent = new Intent(E1_TweetActivity.this, E1_1_TweetSendActivity.class);
				this.startActivityForResult(intent, E1_TweetActivity.RESULT_EDIT_TWEET);
				}
				// After starting the compose screen, control falls through to the superclass
				// handler.
				break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	private void initViews()
	{
		listView = (JazzyListView)findViewById(R.id.listView);
		blankLayout = findViewById(R.id.blankLayout);
		commonEnterRoot = findViewById(R.id.commonEnterRoot);
		listView.setTransitionEffect(new UpSlideInEffect());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == RESULT_EDIT_TWEET) {
			// The whole condition reduces to data being non-null, so any returned Intent is
			// processed whatever the result code.
			if((resultCode == Activity.RESULT_OK || data != null) && data != null) {
				int action = data.getIntExtra(TWEET_ACTION, 0);
				if(action == TWEET_ACTION_ADD) {
					Tweet.TweetObject tweet = (Tweet.TweetObject) data.getSerializableExtra(TWEET_ACTION_DATA);
					// A newly posted tweet goes to the top of the list.
					mData.add(0, tweet);
					adapter.resetData(mData);
					adapter.notifyDataSetChanged();
				}
				else if(action == TWEET_ACTION_DELETE) {
					// Delete scans by tid and removes the first match only; an unknown tid, or the
					// default 0, leaves the list unchanged.
					long tid = data.getLongExtra(TWEET_ACTION_DATA, 0);
					for (int i = 0; i < mData.size(); i++) {
						Tweet.TweetObject tweet = mData.get(i);
						if (tweet.tid == tid) {
							mData.remove(i);
							adapter.resetData(mData);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
				else if(action == TWEET_ACTION_CHANGED) {
					Log.i("[ZOZO]", "TWEET_ACTION_CHANGED");
					Tweet.TweetObject tweet = (Tweet.TweetObject) data.getSerializableExtra(TWEET_ACTION_DATA);
					if (tweet != null) {
						for (int i = 0; i < mData.size(); i++) {
							Tweet.TweetObject oldTweet = mData.get(i);
							if (oldTweet.tid == tweet.tid) {
								oldTweet.comments = tweet.comments;
								oldTweet.likes = tweet.likes;
								oldTweet.liked = tweet.liked;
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
	 * Returns true only when the input was open and has now been closed; callers treat true as
	 * consuming the tap, so while commenting the first tap on a row just closes the input.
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
		if (!isLoading && bCanLoadMore) {
			Log.d("[ZOZO]", "tweet loadMore");
			// Set before sendRequest so the request carries lastid instead of 0.
			willLoadMore = true;
			this.sendRequest();
		}
	}

	@Override
	public void onRefresh() {
		// A refresh is ignored while any request runs, including a pending load-more.
		if (isLoading) {
			return;
		}
		Log.d("[ZOZO]", "tweet onRefresh");
		willLoadMore = false;
		this.sendRequest();
	}
	
	private void sendRequest() {
		if (isLoading) {
			return;
		}
		isLoading = true;
		// The full-screen progress bar appears only for an empty list; otherwise the swipe spinner
		// or the footer shows the load.
		if (mData.size() <= 0) {
			showProgressBar(true);
		}
        HashMap<String, Object> params = new HashMap<String,Object>();
        params.put("type", "thread_list");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        // Example: if the last loaded tweet has tid 480, load-more sends tid 480 with pagesize 20,
        // while a refresh always sends 0.
        if (willLoadMore) {
        	params.put("tid", lastid);
        }
        else {
        	params.put("tid", 0);
        }
        params.put("pagesize", 20);

		WebMgr.instance().request_TweetsWithZip(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject jsonObj, int error) {
				// Loading state is reset before parsing, so a failed response also allows the next
				// refresh or load-more.
				isLoading = false;
		    	swipeRefreshLayout.setRefreshing(false);
		    	showProgressBar(false);
				if (error == 0 && jsonObj.optInt("status") == 1) {
					JSONArray jsonArray = jsonObj.optJSONArray("data");
					if (jsonArray != null && jsonArray.length() > 0) {
						// The list is cleared only when a refresh brings data; an empty refresh
						// keeps the old tweets on screen and just turns load-more off.
						if (!willLoadMore) {
							mData.clear();
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject tweetObj = jsonArray.optJSONObject(i);
							if (tweetObj != null) {
								Tweet.TweetObject tweet = new Tweet.TweetObject();
								tweet.fromJson(tweetObj);
								mData.add(tweet);
							}
						}
		
						// The cursor comes from the last element of the whole list, which after an
						// append is the last tweet of the new page.
						lastid = mData.get(mData.size() - 1).tid;
						bCanLoadMore = true;
						adapter.resetData(mData);
						adapter.notifyDataSetChanged();
					}
					else {
						bCanLoadMore = false;
					}
					// The blank view depends on the list size and the success flag; its retry
					// button runs onRefresh.
					BlankViewDisplay.setBlank(mData.size(), E1_TweetActivity.this, true, blankLayout, onClickRetry);
				}
				else {
					BlankViewDisplay.setBlank(mData.size(), E1_TweetActivity.this, false, blankLayout, onClickRetry);
				}
			}
			@Override
			public void done() {
			}
		});
	}
	
	@Override
	public void onTweetClicked(Tweet.TweetObject tweet) {
		if (hideSoftkeyboard()) {
			return;
		}
		Intent intent = new Intent(E1_TweetActivity.this, TweetDetailActivity.class);
		intent.putExtra("tweetObject", tweet);
		E1_TweetActivity.this.startActivityForResult(intent, RESULT_EDIT_TWEET);
	}

	@Override
	public void onUserClicked(long uid) {
		if (hideSoftkeyboard()) {
			return;
		}
		Helper.gotoUserInfo(uid, this, false);
	}
	
	View.OnClickListener onClickSendText = new View.OnClickListener() {
		@Override
		public void onClick(View view)
		{
            String content = mEnterLayout.getContent().trim();
            // Empty or whitespace-only input sends nothing and shows no progress.
            if(content.length() == 0) return;

            showProgressBar(true);
            
            // The tag is the Comment that onComment stored, so this listener depends on onComment
            // having run for the current input.
            final Tweet.Comment comment = (Tweet.Comment)mEnterLayout.content.getTag();
            final long tid = comment.tid;
            // Text is converted with EmojiMapUtil.unicode2emoji before it goes into the request.
            String message = EmojiMapUtil.unicode2emoji(content);
            
            HashMap<String, Object> params = new HashMap<String,Object>();
            params.put("type", "reply");
            params.put("globalkey", Login.instance().globalkey);
            params.put("session", Login.instance().websession);
            params.put("tid", tid);
            params.put("message", message);

    		WebMgr.instance().request_Tweet_DoComment(params, new WebMgrCompletion() {
    			@Override
    			public void parseJson(JSONObject jsonObj, int error) {
    		        showProgressBar(false);
    				if (error == 0 && jsonObj.optInt("status") == 1) {
    					JSONObject jsonData = jsonObj.optJSONObject("data");
    					if (jsonData != null) {
    						Tweet.Comment result = new Tweet.Comment();
    						result.fromJson(jsonData);
    						//refresh
    						Tweet.TweetObject tweet = null;
    						// The tweet is found again by tid because a refresh during the request
    						// replaces the objects in mData; if it is gone, the input is still
    						// cleared and closed.
    						for (Tweet.TweetObject t : mData) {
    							if (t.tid == tid) {
    								tweet = t;
    								break;
    							}
    						}
    						if (tweet != null) {
    							tweet.addNewComment(result);
    				            adapter.resetData(mData);
    				            adapter.notifyDataSetChanged();
    						}
    						
    						mEnterLayout.clearContent();
    						mEnterLayout.restoreDelete(result);
    						hideSoftkeyboard();
    						showMiddleToast(R.string.tweet_comment_ok);
    						return;
    					}
    				}
    				// Every failure path ends here; success returns early after its own toast.
    				showMiddleToast(R.string.tweet_comment_failed);
    			}
    			@Override
    			public void done() {
    			}
    		});
    	}
	};

	@Override
	public void onComment(Tweet.TweetObject tweet, View view) {
		if (hideSoftkeyboard()) {
			return;
		}

		final EditText content = this.mEnterLayout.content;
		final Tweet.Comment comment = new Tweet.Comment(tweet);
		// The hint string means "comment".
		content.setHint("评论");
		content.setTag(comment);
		mEnterLayout.closeEnterPanel();
		mEnterLayout.show();
		// The input is shown before restoreLoad and before the heights below are measured.
		mEnterLayout.restoreLoad(comment);
		
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int height = view.getHeight();
		int enterHeight = commonEnterRoot.getHeight();
		int[] listLocation = new int[2];
		listView.getLocationOnScreen(listLocation);
		int listHeight = listView.getHeight();
		
		// Distance from the bottom of the tapped view plus the input bar to the bottom of the
		// list. Example: view top 1000, height 100, bar 150, list top 200, height 1000 gives
		// 1000+100+150-1200 = 50, so the list scrolls 50 px and the row sits above the bar.
		int needScrollY = location[1] + height + enterHeight -  (listLocation[1] + listHeight);
		Log.i("[ZOZO]", "needScrollY = " + needScrollY);
		// A 1 ms duration makes the scroll effectively immediate.
		listView.smoothScrollBy(needScrollY, 1);
		
		content.requestFocus();
		Global.popSoftkeyboard(this, content, true);
	}
	@Override
	public void onLike(final Tweet.TweetObject tweet) {
        HashMap<String, Object> params = new HashMap<String,Object>();
        // tweet.liked already holds the wanted state: true sends "like", false sends "unlike".
        if (tweet.liked) {
	        params.put("type", "like");
        }
        else {
	        params.put("type", "unlike");
        }
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("tid", tweet.tid);

		WebMgr.instance().request_Tweet_DoLike(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject jsonObj, int error) {
				boolean success = false;
				if (error == 0 && jsonObj.optInt("status") == 1) {
					success = true;
				}

				// On success the local like registry is updated to match the server.
				if (success) {
					if (tweet.liked) {
		            	Login.instance().tweetLikeMgr().addLiked(tweet.tid);
		            }
		            else {
		            	Login.instance().tweetLikeMgr().removeLiked(tweet.tid);
		            }
				}
	            else {
					showMiddleToast(R.string.tweet_like_failed);
		            // On failure the flag is flipped back and likes moves one step with it, never
		            // below zero.
		            tweet.liked = !tweet.liked;
		            if (tweet.liked) {
		            	tweet.likes += 1;
		            }
		            else {
		            	tweet.likes -= 1;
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
	public void onDelete(final Tweet.TweetObject tweet) {
		if (hideSoftkeyboard()) {
			return;
		}
	    // delete
	   	this.showDialog(this.getString(R.string.dlg_title_hint),  this.getString(R.string.tweet_remove_hint),
	                new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                    	E1_TweetActivity.super.cancelAlertDialog();
	                    	deleteTweet(tweet);
	                    }
	                },
	                null,
	                this.getString(R.string.txt_common_del), this.getString(R.string.btn_dialog_cancel));
	}
	
	@Override
	public void onPullloadMore() {
		// Footer pulls go through loadMore, so its isLoading and bCanLoadMore checks apply.
		this.loadMore();
	}
	
	View.OnClickListener onClickRetry = new View.OnClickListener() {
		@Override
		public void onClick(View view)
		{
			onRefresh();
		}
	};
	
	/**
	 * Sends tid and pid; on success the same object is removed from mData, and on failure the list
	 * is left alone and a toast is shown.
	 */
	public void deleteTweet(final Tweet.TweetObject tweet) {
        HashMap<String, Object> params = new HashMap<String,Object>();
        params.put("type", "delete");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("tid", tweet.tid);
        params.put("pid", tweet.pid);

		WebMgr.instance().request_Tweet_DeleteTweet(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject jsonObj, int error) {
				boolean success = false;
				if (error == 0 && jsonObj.optInt("status") == 1) {
					success = true;
				}
				if (success) {
					mData.remove(tweet);
					adapter.resetData(mData);
					adapter.notifyDataSetChanged();
				}
				else {
					showMiddleToast(R.string.tweet_remove_failed);
				}
			}
			@Override
			public void done() {
			}
		});
	}

    /**
     * Lets the emoji fragment reach the same input layout that onComment and onClickSendText use.
     */
    @Override
    public EnterLayout getEnterLayout() {
        return mEnterLayout;
    }
}
