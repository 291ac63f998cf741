/*
 * Shows a paged list of posts fetched from the server in one of five fetch modes, and lets the
 * user like, review, delete and open posts and grab red packets attached to them. sendRequest
 * builds a request from fetchMode, willLoadMore, lastid, isshenhe and roomid; its callback
 * replaces or extends dataSource, and the adapter renders that list and calls back through the
 * PostListListener methods. isLoading keeps a second fetch from starting while one is pending, and
 * willLoadMore must be set by the caller before each fetch. EventBus delivers SetEvent and
 * CoverEvent to update the notice bar and the header cover, so registration in onCreate must be
 * paired with unregistration in onDestroy.
 */
package com.pelmevex.zozo.activity;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.actionsheet.ActionSheet;
import com.baoyz.actionsheet.ActionSheet.ActionSheetListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.community.L2_TweetDetailActivity;
import com.pelmevex.zozo.activity.community.L2_TweetVideoDetailActivity;
import com.pelmevex.zozo.activity.community.SpacialActivity;
import com.pelmevex.zozo.activity.room.C11_TweetSendActivity;
import com.pelmevex.zozo.activity.room.E0_TweetDetailActivity;
import com.pelmevex.zozo.adapter.L0_TweetAdapter;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.db.entity.TContact;
import com.pelmevex.zozo.dialog.SelectPicturePopupWindow;
import com.pelmevex.zozo.event.CoverEvent;
import com.pelmevex.zozo.event.SetEvent;
import com.pelmevex.zozo.interf.PostListListener;
import com.pelmevex.zozo.interf.SendRooomTweetListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Community.Post;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.Redbag;
import com.pelmevex.zozo.model.RoomDynamic;
import com.pelmevex.zozo.model.User;
import com.pelmevex.zozo.support.FootUpdate;
import com.pelmevex.zozo.view.CustomPopupWindow;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the listeners for the adapter, swipe layout, footer loader, send callback, view
 * clicks and cover popup, so all of them work on the same dataSource and the same loading flags
 * held here.
 */
public class E0_TweetActivity extends BaseActivity implements PostListListener,
		SwipeRefreshLayout.OnRefreshListener, FootUpdate.LoadMore, SendRooomTweetListener,
		OnClickListener,SelectPicturePopupWindow.PictureSelectListener {

	/**
	 * Request codes for startActivityForResult. onActivityResult matches RESULT_SEND and
	 * RESULT_EDIT_TWEET and refreshes when either returns RESULT_OK.
	 */
	public static final int RESULT_SEND = 1005;
	public static final int RESULT_EDIT_TWEET = 1006;
	public static final int RESULT_EDIT_ADDITION = 1007;
	private boolean popIsShowed = false;
	/**
	 * Set in onCreate from fetchMode. It is false for modes 0 and 2 and true for every other mode,
	 * and it decides whether the personal cover header is inflated.
	 */
	private boolean hasHeaderView = false;
	/**
	 * Review mode, switched from the action sheet. While it is true, sendRequest adds flag=1 and
	 * onLike opens the approve/reject sheet instead of sending a like.
	 */
	private boolean isshenhe = false;
	private TextView centerTitle;
	private RelativeLayout leftButton;
	private RelativeLayout rightButton;
	private View titleView;
	private View blankLayout;
	private View actions_layout ;
	private LinearLayout messagerli;
	private TextView messager;
	private ImageView avatar;
	private View headView;
	private View parentView;
	
	private ListView listView;
	private L0_TweetAdapter adapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	
	private ImageView mPersonalCover;
	private TextView mPersonalCoverName;
	private ImageView mPersonalCoverAvatar;

	/**
	 * Anchor view for the cover picture popup opened in onClick.
	 */
	private View popupwindowLocation;
	
	/**
	 * sendRequest sets this to true before the request and the fetch callback clears it.
	 * sendRequest, loadMore and onRefresh all return early while it is set.
	 */
	boolean isLoading = false;

	// data
	private List<Post> dataSource = new ArrayList<Post>();

	private String addition;
	/**
	 * The code also handles 3 (another user's posts, with friendGK taken from the intent) and 4
	 * (the user's own posts). Any other value is requested as mode 0 but gets no title.
	 */
	private int fetchMode; // 0-广场,1-好友 2-群 
	/**
	 * For mode 4 this is the logged-in user's key and for mode 3 it is the "globalkey" extra,
	 * defaulting to 0. Modes 3 and 4 send it as friendgk.
	 */
	public long friendGK;
	protected ArrayList<RoomDynamic> mData = new ArrayList<RoomDynamic>();
	/**
	 * Picks append (true) or replace (false) for the next sendRequest. loadMore sets it to true
	 * and onRefresh sets it to false. Other callers, such as onCreate, a successful red-packet
	 * grab and sendTweetClicked, reuse whatever value was last set.
	 */
	boolean willLoadMore = false;
	private User curUser;
	private RelativeLayout mMomentsContent;
    private CustomPopupWindow mPop;
	/**
	 * The did of the last post in dataSource after a full page. It is sent as lastid only when
	 * loading more, and otherwise 0 is sent. It is also passed to the own-red-packet screen.
	 */
	private long lastid = 0;
	/**
	 * True only when the last successful page returned at least 20 entries. loadMore does nothing
	 * while it is false.
	 */
	boolean bCanLoadMore = false;

	/**
	 * Taken from the "roomId" extra, defaulting to 0. It is sent with fetches and likes and
	 * forwarded to the send and detail screens.
	 */
	private long roomid;
	private TChatRoom room;
	
	private String personalCoverUrl = "";
	
	/**
	 * The trimmed text typed into the red-packet password dialog. It is written only by
	 * confirmPassword and read by robRedBag as the "answer" parameter.
	 */
	String get_guessPwd;

	/**
	 * Retry handler that reruns onRefresh, so it is subject to the same isLoading guard.
	 */
	OnClickListener onClickRetry = new OnClickListener() {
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

	/**
	 * Must run after init has found swipeRefreshLayout. Pull-to-refresh then calls onRefresh on
	 * this activity.
	 */
	protected final void initRefreshLayout() {
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(R.color.green);
	}

	/**
	 * Unlike the other helpers, this one tolerates a layout that has not been found yet.
	 */
	protected final void disableRefreshing() {
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setEnabled(false);
		}
	}

	protected final void enableSwipeRefresh(final boolean enable) {
		swipeRefreshLayout.setEnabled(enable);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered before any request is sent, so events posted from this activity's own
		// callbacks reach its onEventMainThread methods.
		EventBus.getDefault().register(this);
		
		setContentView(R.layout.e0_tweet_activity);
		
		curUser = new User(Login.instance().curLoginUser);

		// 聊天室的ID
		roomid = this.getIntent().getLongExtra("roomId", 0);
		// 动态的获取模式
		fetchMode = this.getIntent().getIntExtra("fetchMode", 0);
		// TA 的动态(3)取传入的 globalkey，我的动态(4)取自己的
		friendGK = fetchMode == 4 ? Login.instance().globalkey : this.getIntent().getLongExtra("globalkey", 0);
		// Only modes 0 and 2 skip the header; modes 1, 3, 4 and any other value get it.
		if (fetchMode == 0 || fetchMode == 2) {
			hasHeaderView = false;
		} else {
			hasHeaderView = true;
		}

		// init has to run before 181-183, because those lines use the listView and
		// swipeRefreshLayout it looks up. initViews reads fetchMode, which is already set above.
		init();
		initViews();

		initRefreshLayout();
		// The adapter gets this activity as its listener and dataSource as the list it renders.
		adapter = new L0_TweetAdapter(this, this, dataSource);
		listView.setAdapter(adapter);
		// The header always shows the logged-in user's cover, name and avatar, even in mode 3
		// where the posts belong to another user.
		if (hasHeaderView) {
			headView = LayoutInflater.from(this).inflate(R.layout.personal_header, listView, false);
			mPersonalCover = (ImageView)headView.findViewById(R.id.iv_personal_cover);
			mPersonalCover.setOnClickListener(this);
			// The cover path is built from the login user's pyqcover with composeAvatarPath, the
			// same helper used for avatars.
			String personalCoverUrl = WebMgr.composeAvatarPath(Login.instance().curLoginUser.pyqcover);
			Log.e("[ZOZO]", "personalCoverUrl: " + personalCoverUrl);
			ImageLoader.getInstance().displayImage(personalCoverUrl,mPersonalCover,ImageLoadTool.optionsAvatar);

			mPersonalCoverName = (TextView) headView.findViewById(R.id.tv_personal_cover_name);
			mPersonalCoverName.setText(Login.instance().curLoginUser.name);

			mPersonalCoverAvatar= (ImageView) headView.findViewById(R.id.iv_personal_cover_avatar);
			String imgPath = WebMgr.composeAvatarPath(Login.instance().curLoginUser.avatar);
			ImageLoader.getInstance().displayImage(imgPath, mPersonalCoverAvatar, ImageLoadTool.optionsAvatar);
			// The avatar shares the onClick handler, but onClick has no case for this view id, so
			// tapping it does nothing.
			mPersonalCoverAvatar.setOnClickListener(this);

			listView.addHeaderView(headView);
		}

		// The first fetch runs with willLoadMore false, so lastid 0 is sent. checkTweetZan fills
		// the notice bar separately.
		sendRequest();
		checkTweetZan();

	}

	private void initViews() {
		initTitleBar();
		mMomentsContent = (RelativeLayout) findViewById(R.id.moments_contents);
		// popupwindow显示的位置
		popupwindowLocation = findViewById(R.id.popupwindowLocation);
	}

	private void init(){
		listView = (ListView) findViewById(R.id.listView);
		blankLayout = findViewById(R.id.layout_no_data);
		actions_layout = findViewById(R.id.actions_layout);
		avatar = (ImageView)findViewById(R.id.avatar);
		messager = (TextView)findViewById(R.id.messge);
		messagerli = (LinearLayout)findViewById(R.id.messageli);
		// Opening the list of notices also hides the bar and posts CHECK_GONE. This activity
		// receives that event too, which hides the bar a second time without posting again.
		messagerli.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(E0_TweetActivity.this,ZanListActivity.class);
				startActivity(intent);
				messagerli.setVisibility(View.GONE);
				EventBus.getDefault().post(SetEvent.CHECK_GONE);
			}
		});
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
	}
	
	private void initTitleBar(){
		ActionBar actionBar = getSupportActionBar();
		titleView = LayoutInflater.from(E0_TweetActivity.this).inflate(
				R.layout.left_center_right_text_bar, null);
		centerTitle = (TextView) titleView.findViewById(R.id.center_title_bar);
		leftButton = (RelativeLayout) titleView.findViewById(R.id.rl_titlebar_leftext);
		rightButton = (RelativeLayout) titleView.findViewById(R.id.rl_titlebar_righttext);
		
		// 普通用户直接发布，其余用户显示功能菜单
		if (Login.instance().curLoginUser.globalkey < 10000 
				|| SettingMgr.instance(E0_TweetActivity.this).nRoleEX == 2) {
			TextView rightButtontext = (TextView)titleView.findViewById(R.id.titlebar_righttext);
			rightButtontext.setText("功能");
		}
		

		// The custom bar view is stretched to fill the whole action bar.
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(titleView, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
		// The title follows fetchMode. Values outside 0-4 keep whatever text the layout defines.
		if (fetchMode == 0) {
			centerTitle.setText("动态广场");
		} else if (fetchMode == 1) {
			centerTitle.setText("朋友圈");
		} else if (fetchMode == 2) {
			centerTitle.setText("群动态");
		} else if (fetchMode == 3) {
			centerTitle.setText("TA 的动态");
		} else if (fetchMode == 4) {
			centerTitle.setText("我的动态");
		}

		leftButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				E0_TweetActivity.this.finish();
			}
		});
		rightButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 普通用户直接发布，其余用户显示功能菜单
				if (Login.instance().curLoginUser.globalkey >= 10000 
						&& SettingMgr.instance(E0_TweetActivity.this).nRoleEX != 2) {
					Intent intent = new Intent(E0_TweetActivity.this,C11_TweetSendActivity.class);
					intent.putExtra("roomId", roomid);
					// pubmode mapping: fetchMode 0 gives 0, 1 or 4 give 2, and 2, 3 or any other
					// value give 1. For example, fetchMode 3 sends pubmode 1.
					int mode = 1;
					if (fetchMode == 0) mode = 0;
					else if (fetchMode == 1 || fetchMode == 4) mode = 2;
					intent.putExtra("pubmode", mode);
					// The send screen returns through onActivityResult, which refreshes the list
					// on RESULT_OK.
					startActivityForResult(intent, RESULT_SEND);
				} else {
					// The listener matches on index, so the order of these three items sets what
					// each one does.
					E0_TweetActivity.this.onCreateActionBarMenu("发布", "开始审核", "退出审核");
				}
			}
		});
	}
	
	/**
	 * Shows the empty-state view when dataSource is empty. It is called only after a successful
	 * fetch, so deletes and review removals do not update it.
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
	public void onResume()
	{
		super.onResume();
		Log.v("[ZOZO]", "L0_TweetActivity onResume");
	}

	@Override
	public void onDestroy()
	{
		// Unregistered before super.onDestroy, so no more events are delivered to the views being
		// torn down.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		Log.v("[ZOZO]", "L0_TweetActivity onDestroy");
	}

	/**
	 * This activity posts CHECKS_VISIBILITY and CHECK_GONE itself and also receives them. Handling
	 * an event never posts a new one, so this does not loop.
	 */
	public void onEventMainThread(SetEvent event){
		switch (event){
			case CHECKS_ZAN:
				checkTweetZan();
				break;
			case CHECK_GONE:
				messagerli.setVisibility(View.GONE);
				break;
			case CHECKS_VISIBILITY:
				messagerli.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	/**
	 * 显示更多功能
	 * @param items 功能项
	 */
	public void onCreateActionBarMenu(String... items) {
		ActionSheet.Builder builder = ActionSheet.createBuilder(this,
				getSupportFragmentManager());
		builder.setCancelableOnTouchOutside(true);
		builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
		builder.setOtherButtonTitles(items);
		builder.setListener(new ActionSheetListener() {
			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int index) {
				if (index == 0) {//发布
					Intent intent = new Intent(E0_TweetActivity.this,C11_TweetSendActivity.class);
					intent.putExtra("roomId", roomid);
					// The initial value of 2 is always overwritten, so the mapping is the same as
					// at 283.
					int mode = 2;
					if (fetchMode == 0) mode = 0;
					else if (fetchMode == 1 || fetchMode == 4) mode = 2;
					else mode = 1;
					intent.putExtra("pubmode", mode);
					startActivityForResult(intent, RESULT_SEND);
				} else if (index == 1) {//开始审核
					// The list is refetched only when review mode actually changes. If a fetch is
					// already pending, onRefresh returns at once and the list stays stale until
					// the next refresh.
					if (!isshenhe) {
						isshenhe = true;
						onRefresh();
					}
					
				} else if (index == 2) {//退出审核
					if (isshenhe) {
						isshenhe = false;
						onRefresh();
					}
				}
			}

			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

			}
		});
		builder.show();
	}

	/**
	 * The first item sends review verdict 1 and the second sends verdict 0. doShenhe supplies the
	 * labels.
	 */
	public void onShenheActionBarMenu(final Post post, String... items) {
		ActionSheet.Builder builder = ActionSheet.createBuilder(this,
				getSupportFragmentManager());
		builder.setCancelableOnTouchOutside(true);
		builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
		builder.setOtherButtonTitles(items);
		builder.setListener(new ActionSheetListener() {
			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int index) {
				if (index == 0) {
					webShenhe(post, 1);
					
				} else if (index == 1) {
					webShenhe(post, 0);
				}
			}

			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

			}
		});
		builder.show();
	}
	
	/**
	 * Returns early when no header was inflated, which happens in modes 0 and 2.
	 */
	public void onEventMainThread(final CoverEvent event) {
		Log.e("[ZOZO]", "setCover_bus:" + event.getEvent());
		if (mPersonalCover == null) {
			return;
		}
		switch (event.getEvent()){
			case 1:
				String personalCoverUrl = WebMgr.composeAvatarPath(Login.instance().curLoginUser.pyqcover);
				Log.e("[ZOZO]", "personalCoverUrl: " + personalCoverUrl);
				ImageLoader.getInstance().displayImage(personalCoverUrl,mPersonalCover,ImageLoadTool.optionsAvatar);
				break;
			case 2:
				showImage("drawable://" + R.drawable.personal_cover2);
				break;
			case 3:
				showImage("drawable://" + R.drawable.personal_cover3);
				break;
			case 4:
				showImage("drawable://" + R.drawable.personal_cover4);
				break;
			case 5:
				showImage("drawable://" + R.drawable.personal_cover5);
				break;
			case 6:
				showImage("drawable://" + R.drawable.personal_cover6);
				break;
			case 7:
				showImage("drawable://" + R.drawable.personal_cover7);
				break;
			case 8:
				showImage("drawable://" + R.drawable.personal_cover8);
				break;
			case 9:
				showImage("drawable://" + R.drawable.personal_cover9);
				break;
			default:
				break;
		}

	}
	/**
	 * Loads without ImageLoadTool options, so the loader's default display options apply.
	 */
	private void showImage(String imageUrl){
		ImageLoader.getInstance().displayImage(imageUrl, mPersonalCover);
	}
	
	/**
	 * Asks the server for pending notices and shows or hides the bar above the list to match. The
	 * EventBus posts keep the bar in other subscribers in step with this one.
	 */
	public void checkTweetZan() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "friclicklist");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("mode", 1);
 	    Log.e("[ZOZO]", "E0checkTweetZanparams----->tweet;" + params);
		WebMgr.instance().request_roomdiscuz(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int error) {
				if (error == 0) {
					if (json.optInt("status") == 1) {
						JSONArray array = json.optJSONArray("apply");
						JSONArray array2 = json.optJSONArray("click");
						// For example, 2 "apply" entries and 3 "click" entries show "您有5条消息". The
						// avatar comes from the first apply entry when there is one, otherwise
						// from the first click entry.
						if (array.length() > 0||array2.length()>0){
							messagerli.setVisibility(View.VISIBLE);
							EventBus.getDefault().post(SetEvent.CHECKS_VISIBILITY);
							// Background alpha uses the 0-255 scale, so 80 is roughly one third
							// opaque.
							messagerli.getBackground().setAlpha(80);
							
							JSONObject o=null;
							if (array.length()>0){
								o = array.optJSONObject(0);
							}else {
								o = array2.optJSONObject(0);
							}
							// A Post is built from the entry only to read its avatar field.
							Post post = new Post();
							post.fromJson(o);
							String imgPath = WebMgr.composeAvatarPath(post.avatar);
							ImageLoader.getInstance().displayImage(imgPath,avatar,ImageLoadTool.optionsAvatar);
							int length = array.length()+array2.length();
							messager.setText("您有"+length+"条消息");
						} else {
							messagerli.setVisibility(View.GONE);
							EventBus.getDefault().post(SetEvent.CHECK_GONE);
						}
					}
				}
			}

			@Override
			public void done() {

			}
		});
	}

	/**
	 * Routes by post.mode. Mode 1 opens SpacialActivity. Mode 2 opens the video detail only when
	 * there are at least two pics, and otherwise does nothing. Every other mode, including 5 set
	 * for red-packet posts, opens E0_TweetDetailActivity.
	 */
	@Override
	public void onPostClicked(Post post) {
		Log.e("[ZOZO]", "mode" + post.mode + "uri" + post.pics);
		if (post.mode == 1) {
			ArrayList<String> pics = post.pics;
			// Fallback image used when the post has no pictures.
			String uri = "http://www.photos.example/img/jn180.png";
			if (pics.size() > 0) {
				uri = pics.get(0);
			}
			Intent intent = new Intent(E0_TweetActivity.this, SpacialActivity.class);
			intent.putExtra("globkey", post.globalkey);
			intent.putExtra("pic", uri);
			intent.putExtra("did", post.did);
			intent.putExtra("title", post.title);
			intent.putExtra("content", post.content);
			Log.e("[ZOZO]", "mode==" + post.mode);

			startActivityForResult(intent, RESULT_EDIT_TWEET);
		} else if(post.mode == 2){
			if (post.pics.size() > 1) {
				Intent intent = new Intent(E0_TweetActivity.this,L2_TweetVideoDetailActivity.class);
				intent.putExtra("tweetObject", post);
				intent.putExtra("roomId", roomid);
				intent.putExtra("type", 1);
				startActivityForResult(intent, RESULT_EDIT_TWEET);
			}
			Log.e("[ZOZO]", "mode==" + post.mode);
		} else {
			Intent intent = new Intent(E0_TweetActivity.this,E0_TweetDetailActivity.class);
			intent.putExtra("tweetObject", post);
			intent.putExtra("roomId", roomid);
			intent.putExtra("type", 1);
			startActivityForResult(intent, RESULT_EDIT_TWEET);
			Log.e("[ZOZO]", "mode==" + post.mode);
		}
	}
	//抢红包的操作 开始
	@Override
	public void onRedBagClicked(final Post post, final int position) {
		final String pwd_from_bag = post.redbag.extext2;
		final int bg_id = post.redbag.bagid;
		// Float.parseFloat throws if moneyleft is null or not numeric, so the whole click handler
		// needs a numeric string here.
		final float moneyLeft = Float.parseFloat(post.redbag.moneyleft);
		final long globkey = post.redbag.globalkey;

		// The sender's own packet opens SelfShowRedBagInfo, with bagid, lastid and money passed as
		// strings.
		if(Login.instance().globalkey==globkey ){
			Intent intent = new Intent(this,SelfShowRedBagInfo.class);
			Bundle bd = new Bundle();
			bd.putString("bagidKey",bg_id+"");
			bd.putString("lastidKey",lastid+"");
			bd.putString("bagMoneyKey", post.redbag.money);
			intent.putExtras(bd);
			Log.e("[ZOZO]","点击红包后：bg_id："+bg_id+"lastid："+lastid);
			startActivity(intent);
		} else {
			// For example, a moneyleft of "0" or "0.00" parses to 0 and goes to
			// showRobbedOverDialog.
			if (moneyLeft > 0) {
				//红包类型为2时弹出普通的dialog，否则加载带输入框的dialog。
				if(post.redbag.type == 2){
					showRobCommonDialog(bg_id, post);//弹出普通的dialog
				}else{  // 其他类型弹出带有密码框的dialog
					//加载抢红包的dialog
					final View rob_view = LayoutInflater.from(this).inflate(R.layout.dialog_rob_redbag_pwd, null);
					TextView dl_tv_nickname = (TextView) rob_view.findViewById(R.id.dl_tv_nickname);
					dl_tv_nickname.setText(post.name);
					TextView dl_tv_hint = (TextView) rob_view.findViewById(R.id.dl_tv_hint);
					dl_tv_hint.setText(post.redbag.extext);
					final Dialog dialog = new Dialog(this);
					dialog.setContentView(rob_view);
					dialog.getWindow().setBackgroundDrawableResource(
							android.R.color.transparent);
					TextView dl_close = (TextView) rob_view.findViewById(R.id.dl_close);
					TextView button_answered_confirm = (TextView) rob_view.findViewById(R.id.button_answered_confirm);
					ImageView dl_iv_avatar = (ImageView) rob_view.findViewById(R.id.dl_iv_avatar);
					String localPath = MsgMgr.instance(this)
							.getLocalAvatarPath(post.globalkey);
					String imgPath;
					File f = new File(localPath);
					if (f.exists() && f.isFile()) {
						imgPath = "file://" + localPath;
					} else {
						imgPath = WebMgr.composeAvatarPath(post.avatar);
					}
					Log.e("[ZOZO]", "头像的路径*****头像的路径"+imgPath);
					ImageLoader.getInstance().displayImage(imgPath, dl_iv_avatar, ImageLoadTool.optionsAvatar);
					final EditText rob_dl_input = (EditText) rob_view.findViewById(R.id.dl_et_inputpwd_guess);

					dl_close.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					button_answered_confirm.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// 拿到dialog里用户输入的密码
							confirmPassword();
						}
						// Type 4 packets accept any non-empty answer and leave the check to the
						// server. Other types compare the trimmed input with extext2 locally
						// before sending. For example, typing " abc " matches "abc".
						private void confirmPassword() {
							get_guessPwd = rob_dl_input.getText().toString().trim();
							//点击确定按钮后--判断红包类型，是4即答对问题
							if(post.redbag.type == 4){
								//有输入就去抢红包，没有就Toast提示回答问题。
								if(get_guessPwd.length() > 0){   //不为0就代表输入内容
									dialog.dismiss();  //让抢红包移除
									robRedBag(pwd_from_bag, bg_id, post);
								}else{
									Toast.makeText(E0_TweetActivity.this, "请回答问题", Toast.LENGTH_SHORT).show();
								}
							}else{ //其他类型校验密码
								if(get_guessPwd.equals(pwd_from_bag)){
									dialog.dismiss();
									robRedBag(pwd_from_bag, bg_id, post);//抢红包了
								} else {
									Toast.makeText(E0_TweetActivity.this, "密码不正确", Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
					Context context =dialog.getContext();
					// Looks up the framework dialog title divider by name. If it is not found, the
					// null check skips recoloring it.
					int divierId  = context.getResources().getIdentifier("android:id/titleDivider", null, null);
					View dividerView = dialog.findViewById(divierId);
					if(dividerView != null){
						dividerView.setBackgroundColor(Color.TRANSPARENT);
					}
					// The size is applied after show, as 75% of screen width and 50% of height. A
					// 1080x1920 screen gives a 810x960 dialog.
					dialog.show();
					DisplayMetrics dm = context.getResources().getDisplayMetrics();
					int W = dm.widthPixels;
					int H = dm.heightPixels;
					WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
					lp.width  = (int) (W*0.75);
					lp.height = (int) (H*0.5);
					dialog.setCanceledOnTouchOutside(false);
					dialog.getWindow().setAttributes(lp);

				}
			} else {  //红包被领完
				showRobbedOverDialog(post,position); //弹出已被领完的dialog
			}
		}
	}

	//弹出抢普通的红包dialog
	private void showRobCommonDialog(int bagid, final Post post) {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "getredbag");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("bagid", bagid);
		params.put("answer", "");
		Log.e("[ZOZO]", "params=======抢普通红包的参数" + params);
		WebMgr.instance().request_Redbag(params,
				new WebMgrCompletion() {

					@Override
					public void parseJson(JSONObject json, int error) {
						if (error == 0) {
							int status = json.optInt("status");
							Log.e("[ZOZO]","parseJson*****parseJson****parseJson中的status" + status);
							// Status 1 shows the amount from "data". Statuses 1121-1126 each map
							// to their own toast, and any other status, or a nonzero error, shows
							// a generic error toast.
							switch (status) {
								case 1:
									View view = LayoutInflater.from(E0_TweetActivity.this).inflate(R.layout.dialog_rob_over_or_not, null);
									final Dialog robSuccess_Dialog = new Dialog(E0_TweetActivity.this);
									LinearLayout ll_show_money = (LinearLayout) view.findViewById(R.id.dl_ll_robbed);
									ll_show_money.setVisibility(View.VISIBLE);
									TextView tv_robbed_howmuch = (TextView) view.findViewById(R.id.tv_robbed_howmuch);
									String show_rob_money = json.optString("data");
									Log.e("[ZOZO]", "密码红包抢了多少钱" + show_rob_money);
									tv_robbed_howmuch.setText(show_rob_money);
									TextView restore = (TextView) view.findViewById(R.id.restore_to_count);
									restore.setVisibility(View.VISIBLE);
									TextView tv_really = (TextView) view.findViewById(R.id.dl_tv_redbag_over);
									tv_really.setVisibility(View.GONE);
									robSuccess_Dialog.setContentView(view);
									robSuccess_Dialog.getWindow().setBackgroundDrawableResource(
											android.R.color.transparent);
									TextView close_dl = (TextView) view.findViewById(R.id.dl_close_another);
									ImageView civ_avatar = (ImageView) view.findViewById(R.id.civ_avatar);
									TextView name = (TextView) view.findViewById(R.id.tv_show_redbag_sb);
									name.setText(post.name + "的红包");
									String path;
									String localPath = MsgMgr.instance(E0_TweetActivity.this).getLocalAvatarPath(post.globalkey);
									File f = new File(localPath);
									if (f.exists() && f.isFile()) {
										path = "file://" + localPath;
									}else {
										path = WebMgr.composeAvatarPath(post.avatar);
									}
									ImageLoader.getInstance().displayImage(path, civ_avatar, ImageLoadTool.optionsAvatar);

									close_dl.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View view) {
											robSuccess_Dialog.dismiss();
										}
									});
									Context context =robSuccess_Dialog.getContext();
									int divierId  = context.getResources().getIdentifier("android:id/titleDivider", null, null);
									View dividerView = robSuccess_Dialog.findViewById(divierId);
									if(dividerView != null){
										dividerView.setBackgroundColor(Color.TRANSPARENT);
									}
									robSuccess_Dialog.show();
									DisplayMetrics dm = context.getResources().getDisplayMetrics();
									int W = dm.widthPixels;
									int H = dm.heightPixels;
									WindowManager.LayoutParams lp = robSuccess_Dialog.getWindow().getAttributes();
									lp.width  = (int) (W*0.75);
									// Success dialog is 75% of screen width and 80% of height.
									lp.height = (int) (H*0.8);
									robSuccess_Dialog.setCanceledOnTouchOutside(false);
									robSuccess_Dialog.getWindow().setAttributes(lp);

									// sendRequest is asynchronous, so the next two lines only
									// redraw the current list. The refreshed posts arrive in its
									// callback, which uses whatever willLoadMore was last set.
									sendRequest();
									adapter.resetData(dataSource);
									adapter.notifyDataSetChanged();
									break;
								case 1121:
									Toast.makeText(E0_TweetActivity.this, "红包不存在...", Toast.LENGTH_SHORT).show();
									break;
								case 1122:
									Toast.makeText(E0_TweetActivity.this, "红包以领完...", Toast.LENGTH_SHORT).show();
									break;
								case 1123:
									Toast.makeText(E0_TweetActivity.this, "红包以领过不能重复...", Toast.LENGTH_SHORT).show();
									break;
								case 1124:
									Toast.makeText(E0_TweetActivity.this, "自己发的红包不能领...", Toast.LENGTH_SHORT).show();
									break;
								case 1125:
									Toast.makeText(E0_TweetActivity.this, "红包过期...", Toast.LENGTH_SHORT).show();
									break;
								case 1126:
									Toast.makeText(E0_TweetActivity.this, "密码错误,请再试一次...", Toast.LENGTH_SHORT).show();
									break;
								default:
									Toast.makeText(E0_TweetActivity.this,"领红包错误,请报告联系示例公司官方",Toast.LENGTH_SHORT).show();
									break;
							}
						} else {
							Toast.makeText(E0_TweetActivity.this, "红包请求错误,请联系示例公司官方", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void done() {

					}
				});
	}


	//点击被领完的红包 ，  弹出的dialog
	private void showRobbedOverDialog(Post post,int pos) {
		final View view = LayoutInflater.from(this).inflate(R.layout.dialog_redbag_robbed_over, null);
		final Dialog other_Dialog = new Dialog(this);
		other_Dialog.setContentView(view);
		other_Dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView close_dl = (TextView) view.findViewById(R.id.dl_close_another_over);
		TextView tv_really = (TextView) view.findViewById(R.id.dl_tv_redbag_over_really);
		tv_really.setVisibility(View.VISIBLE);
		ImageView civ_avatar = (ImageView) view.findViewById(R.id.civ_avatar);
		TextView name = (TextView) view.findViewById(R.id.tv_show_redbag_sb_over);
		name.setText(post.name + "的红包");
		String path;
		String localPath = MsgMgr.instance(this).getLocalAvatarPath(post.globalkey);
		File f = new File(localPath);
		if (f.exists() && f.isFile()) {
			path = "file://" + localPath;
		}else {
			path = WebMgr.composeAvatarPath(post.avatar);
		}
		ImageLoader.getInstance().displayImage(path, civ_avatar, ImageLoadTool.optionsAvatar);

		close_dl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				other_Dialog.dismiss();
			}
		});
		int divierId = this.getResources().getIdentifier("android:id/titleDivider", null, null);
		View dividerView = other_Dialog.findViewById(divierId);
		if (dividerView != null) {
			dividerView.setBackgroundColor(Color.TRANSPARENT);
		}
		other_Dialog.show();
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		int W = dm.widthPixels;
		int H = dm.heightPixels;
		WindowManager.LayoutParams lp = other_Dialog.getWindow().getAttributes();
		lp.width = (int) (W * 0.75);
		lp.height = (int) (H * 0.8);
		other_Dialog.setCanceledOnTouchOutside(false);
		other_Dialog.getWindow().setAttributes(lp);
	}

	//验证密码正确，抢红包请求数据的方法
	private void robRedBag(String pwd_from_bag,int bagid,final Post post) {
		Log.e("[ZOZO]", "抢红包密码正确，继续弹出抢成功的dialog了");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "getredbag");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("bagid", bagid);
		params.put("answer", get_guessPwd);
		Log.e("[ZOZO]", "params=======bagid=" + bagid);
		WebMgr.instance().request_Redbag(params,
				new WebMgrCompletion() {

					@Override
					public void parseJson(JSONObject json, int error) {
						Log.e("[ZOZO]", "parseJson*****parseJson****parseJson中的error" + error);
						Log.e("[ZOZO]", "请求红包返回的json" + json.toString());
						if (error == 0) {
							int status = json.optInt("status");
							Log.e("[ZOZO]","parseJson*****parseJson****parseJson中的status" + status);
							switch (status) {
								case 1:
									View view = LayoutInflater.from(E0_TweetActivity.this).inflate(R.layout.dialog_rob_over_or_not, null);
									final Dialog robSuccess_Dialog = new Dialog(E0_TweetActivity.this);
									LinearLayout ll_show_money = (LinearLayout) view.findViewById(R.id.dl_ll_robbed);
									ll_show_money.setVisibility(View.VISIBLE);
									TextView tv_robbed_howmuch = (TextView) view.findViewById(R.id.tv_robbed_howmuch);
									String show_rob_money = json.optString("data");
									Log.e("[ZOZO]", "密码红包抢了多少钱" + show_rob_money);
									tv_robbed_howmuch.setText(show_rob_money);
									TextView restore = (TextView) view.findViewById(R.id.restore_to_count);
									restore.setVisibility(View.VISIBLE);
									TextView tv_really = (TextView) view.findViewById(R.id.dl_tv_redbag_over);
									tv_really.setVisibility(View.GONE);
									robSuccess_Dialog.setContentView(view);
									// The refetch is started before the dialog is built, and its
									// result lands later in the sendRequest callback.
									sendRequest();
									adapter.resetData(dataSource);
									adapter.notifyDataSetChanged();
									robSuccess_Dialog.getWindow().setBackgroundDrawableResource(
											android.R.color.transparent);
									TextView close_dl = (TextView) view.findViewById(R.id.dl_close_another);
									ImageView civ_avatar = (ImageView) view.findViewById(R.id.civ_avatar);
									TextView name = (TextView) view.findViewById(R.id.tv_show_redbag_sb);
									name.setText(post.name+ "的红包");
									String path;
									String localPath = MsgMgr.instance(E0_TweetActivity.this).getLocalAvatarPath(post.globalkey);
									File f = new File(localPath);
									if (f.exists() && f.isFile()) {
										path = "file://" + localPath;
									} else {
										path = WebMgr.composeAvatarPath(post.avatar);
									}
									ImageLoader.getInstance().displayImage(path, civ_avatar, ImageLoadTool.optionsAvatar);

									close_dl.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View view) {
											robSuccess_Dialog.dismiss();
										}
									});
									Context context =robSuccess_Dialog.getContext();
									int divierId  = context.getResources().getIdentifier("android:id/titleDivider", null, null);
									View dividerView = robSuccess_Dialog.findViewById(divierId);
									if(dividerView != null){
										dividerView.setBackgroundColor(Color.TRANSPARENT);
									}
									robSuccess_Dialog.show();
									DisplayMetrics dm = context.getResources().getDisplayMetrics();
									int W = dm.widthPixels;
									int H = dm.heightPixels;
									WindowManager.LayoutParams lp = robSuccess_Dialog.getWindow().getAttributes();
									lp.width  = (int) (W*0.75);
									lp.height = (int) (H*0.8);
									robSuccess_Dialog.setCanceledOnTouchOutside(false);
									robSuccess_Dialog.getWindow().setAttributes(lp);
									adapter.notifyDataSetChanged();
									break;
								case 1121:
									Toast.makeText(E0_TweetActivity.this, "红包不存在...", Toast.LENGTH_SHORT).show();
									break;
								case 1122:
									Toast.makeText(E0_TweetActivity.this, "红包以领完...", Toast.LENGTH_SHORT).show();
									break;
								case 1123:
									Toast.makeText(E0_TweetActivity.this, "红包以领过不能重复...", Toast.LENGTH_SHORT).show();
									break;
								case 1124:
									Toast.makeText(E0_TweetActivity.this, "自己发的红包不能领...", Toast.LENGTH_SHORT).show();
									break;
								case 1125:
									Toast.makeText(E0_TweetActivity.this, "红包过期...", Toast.LENGTH_SHORT).show();
									break;
								case 1126:
									Toast.makeText(E0_TweetActivity.this, "密码错误,请再试一次...", Toast.LENGTH_SHORT).show();
									break;
								default:
									Toast.makeText(E0_TweetActivity.this,"领红包错误,请报告联系示例公司官方",Toast.LENGTH_SHORT).show();
									break;
							}
						} else {
							Toast.makeText(E0_TweetActivity.this, "红包请求错误,请联系示例公司官方", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void done() {

					}
				});
	}
	//抢红包的操作 结束


	@Override
	public void onUserClicked(long globalKey) {
		Helper.gotoUserInfo(globalKey, this, false);
	}
	@Override
	public void onComment(Post post) {
		Intent intent = new Intent(E0_TweetActivity.this,L2_TweetDetailActivity.class);
		intent.putExtra("tweetObject", post);
		intent.putExtra("roomId", roomid);
		intent.putExtra("type", 1);
		startActivityForResult(intent, RESULT_EDIT_TWEET);
	}
	
	/**
	 * post.cid holds the current like state. 0 sends cid "1" (like) and anything else sends "0".
	 * For example, cid 0 with likenum 3 becomes cid 1 with likenum 4 after status 1.
	 */
	public void doLike(final Post post, final int position) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (post.cid == 0) {
			params.put("cid", "1");
		} else {
			params.put("cid", "0");
		}
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", post.did);
		params.put("type", "clicklike");
		params.put("roomid", roomid);
		Log.d("[ZOZO]", "params = " + params);
		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int error) {
				boolean bOk = false;
				if (error == 0) {
					Log.d("[ZOZO]", "json = " + json);
					if (json.optInt("status") == 1) {
						bOk = true;
					}
				}
				if (bOk) {
					// cid is flipped on the dataSource entry at position, and likenum on the post
					// passed in, so position must index dataSource.
					Post tempPost = dataSource.get(position);
					if (post.cid == 0) {
						tempPost.cid = 1;
						post.likenum++;
					} else if(post.cid == 1) {
						tempPost.cid = 0;
						post.likenum--;
					}
					adapter.notifyDataSetChanged();
				} else {
					showMiddleToast(R.string.tweet_like_failed);
				}
				// Redraws on both success and failure.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void done() {

			}
		});
	}

	/**
	 * Sends the review verdict, 1 for pass and 0 for fail. On status 1, either verdict removes the
	 * post from the visible list.
	 */
	public void webShenhe(final Post post, final int mode) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "tweetshenhe");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", post.did);
		params.put("mode", mode);
		Log.d("[ZOZO]", "params = " + params);
		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int error) {
				if (error == 0) {
					if (json.optInt("status") == 1) {
						dataSource.remove(post);
						adapter.resetData(dataSource);
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void done() {

			}
		});
	}
	
	public void doShenhe(final Post post, final int position) {
		onShenheActionBarMenu(post, "通过", "不通过");
	}

	/**
	 * In review mode the like button turns into the approve/reject action.
	 */
	@Override
	public void onLike(final Post post, final int position) {
		if (isshenhe) {
			doShenhe(post, position);
		} else {
			doLike(post, position);
		}
		
	}

	@Override
	public void onShare(Post post) {

	}

	@Override
	public void onDelete(final Post post, int position) {
		// Asks for confirmation first. cancelAlertDialog closes the prompt before the delete
		// request goes out.
		showDialog(getString(R.string.dlg_title_hint), getString(R.string.tweet_remove_hint), new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancelAlertDialog();
				deleteTweet(post);
			}
		}, null, getString(R.string.txt_common_del), getString(R.string.btn_dialog_cancel));
	}

	@Override
	public void onPullloadMore() {
		loadMore();
	}

	/**
	 * The single fetch path for refresh, load-more and post-action reloads. The parameters come
	 * from the current fetchMode, willLoadMore, lastid, isshenhe and roomid.
	 */
	private void sendRequest() {
		if (isLoading) {
			return;
		}
		isLoading = true;
		// The full-screen progress bar appears only when the list is empty. Otherwise the swipe
		// indicator or footer shows progress.
		if (dataSource.size() <= 0 ) {
			showProgressBar(true);
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "fetchtweetsnew");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		if (fetchMode == 1) {
			params.put("mode", 1);
			// Mode 1 sends a comma-separated list of keys built by getMyFriendsGk. Modes 3 and 4
			// send the single friendGK.
			params.put("friendgk", getMyFriendsGk());
		} else if (fetchMode == 2) {
			params.put("mode", 2);
		} else if (fetchMode == 3) {
			params.put("mode", 3);
			params.put("friendgk", friendGK);
		} else if (fetchMode == 4) {
			params.put("mode", 4);
			params.put("friendgk", friendGK);
		} else {
			params.put("mode", 0);
		}
		
		if (willLoadMore) {
			params.put("lastid", lastid);
		} else {
			params.put("lastid", 0);
		}
		
		params.put("roomid", roomid);

		if (isshenhe) {
			params.put("flag", 1);
		}
		
		Log.d("[ZOZO]", "E0_TweetActivity params:" + params);
		WebMgr.instance().request_roomdiscuz(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int error) {
				// The loading flags and indicators are reset before the error check, so a failed
				// request still allows the next one.
				isLoading = false;
				swipeRefreshLayout.setRefreshing(false);
				showProgressBar(false);
				if (error == 0) {
					Log.d("[ZOZO]", "E0_TweetActivity json:" + json);
					if (json.optInt("status") == 1) {
						// Only a status-1 reply touches the list. A refresh clears it here, so an
						// error or other status keeps the old posts.
						if (!willLoadMore) {
							dataSource.clear();
						}
						JSONArray datalist = json.optJSONArray("data");
						JSONArray redbaglist = json.optJSONArray("redbag");
						
						if (datalist != null && datalist.length()>0) {
						
							if (datalist != null) {
								
								for (int i=0; i<datalist.length(); i++) {
									JSONObject jsonObject = datalist.optJSONObject(i);
									if (jsonObject != null) {
										Post discuz = new Post();
										discuz.fromJson(jsonObject);
										dataSource.add(discuz);
									}
								}
							}
							
							// Pages are treated as full at 20 entries. For example, 20 entries
							// whose last did is 512 set lastid to 512 for the next loadMore. Fewer
							// than 20, or none, stop further load-more.
							if (datalist.length() >= 20) {
								lastid = dataSource.get(dataSource.size() - 1).did;
								bCanLoadMore = true;
							} else {
								bCanLoadMore = false;
							}
						} else {
							bCanLoadMore = false;
						}

						Log.d("[ZOZO]", "dataArray.length()=" + (datalist != null ? datalist.length() : 0) + " lastid=" + lastid +  " bCanLoadMore=" + bCanLoadMore);
						adapter.resetData(dataSource);
						adapter.notifyDataSetChanged();
						setBlankLayout();
						// Each red packet is matched to the first post whose did equals its oid,
						// across every page in dataSource, and turns that post into mode 5 with
						// the packet attached. This happens after the adapter was notified.
						if(redbaglist != null && redbaglist.length() > 0){
							for (int i = 0; i < redbaglist.length(); i++) {
								JSONObject jsonObject2 = redbaglist.optJSONObject(i);
								if (jsonObject2 != null) {
									Redbag redbag = new Redbag();
									redbag.fromJson(jsonObject2);
									long oid = redbag.oid;
									for (Post post : dataSource) {
										if (post.did == oid ) {
											post.mode = 5;
											post.redbag = redbag;
											break;
										}
									}
								}
							}
						}
					}
				}
			}

			@Override
			public void done() {

			}
		});
	}
	
	/**
	 * Footer trigger. It does nothing while a fetch is pending or when the last page was short,
	 * and otherwise fetches the next page after lastid.
	 */
	@Override
	public void loadMore() {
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
	
	/**
	 * Swipe and retry trigger. It replaces the list from lastid 0 and also refreshes the notice
	 * bar, but only when no fetch is pending.
	 */
	@Override
	public void onRefresh() {
		if (isLoading) {
			return;
		}
		
		Log.d("[ZOZO]", "tweet onRefresh");
		willLoadMore = false;
		sendRequest();
		checkTweetZan();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_SEND) {
			if (resultCode == RESULT_OK) {
				onRefresh();
			}
		} else if(requestCode == RESULT_EDIT_TWEET) {
			if (resultCode == RESULT_OK) {
				onRefresh();
			}
		}
	}

	/**
	 * Removes the post with List.remove(Object), which matches by equals, only after the server
	 * confirms status 1. Any other reply shows the failure toast and keeps the post.
	 */
	public void deleteTweet(final Post tweet ) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "deldiscuz");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", tweet.did);
		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int error) {
				if (error == 0 && json.optInt("status") == 1) {
					dataSource.remove(tweet);
					adapter.resetData(dataSource);
					adapter.notifyDataSetChanged();
					return;
				}
				showMiddleToast(R.string.tweet_remove_failed);
			}

			@Override
			public void done() {

			}
		});
	}

	@Override
	public void sendTweetClicked(Post tweet) {
		// Refetches with whatever willLoadMore was last set.
		sendRequest();
	}
	
	/**
	 * Builds the friendgk list, starting with the user's own key, as "self,friend,friend...". For
	 * example, own key 100 with friends 7 and 9 gives "100,7,9". The order follows the values of
	 * _contactsDict.
	 */
	private String getMyFriendsGk() {
		String allfgk = "";
		allfgk += Login.instance().globalkey;
		Collection<TContact> contacts = MsgMgr.instance(this)._contactsDict.values();
		for (TContact contact : contacts) {
			if (contact != null && contact.getRealCType() == DBConst.CT_FRIENDS) {
				// 40~240 的分组未解除保护时跳过
				if (contact.getGtype() >= DBConst.FGT_SECRET_1 && contact.getGtype() <= DBConst.FGT_SECRET_END) {
					// Contacts in the secret group range are left out unless their group type is a
					// key in _deProtectGroupDict.
					if (!MsgMgr.instance(this)._deProtectGroupDict.containsKey(contact.getGtype())) {
						continue;
					}
				}
				
				allfgk += ",";
				allfgk += contact.getGlobalkey();
			}
		}
		
		return allfgk;
	}

	@Override
	public void onClick(View v) {
		// Only the cover image is handled. It opens the picture popup with code 1003, and the
		// choice comes back through onItemSelected.
		switch (v.getId()) {
			case R.id.iv_personal_cover:
				final SelectPicturePopupWindow menuCoverWindow = new SelectPicturePopupWindow(E0_TweetActivity.this,1003);
				menuCoverWindow.setPictureListener(this);
				menuCoverWindow.showPopupWindow(popupwindowLocation);
				break;
		}
	}

	private void changePersonalCover() {
		Intent intent = new Intent(this,CoverSelectActivity.class);
		startActivity(intent);

	}
	/**
	 * 背景变暗
	 * @param from 起始透明度
	 * @param to 目标透明度
	 */
	private void dimBackground(final float from, final float to) {
		final Window bgWindow = getWindow();
		final ValueAnimator bgAnim = ValueAnimator.ofFloat(from, to);
		bgAnim.setDuration(500);
		bgAnim.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				WindowManager.LayoutParams params = bgWindow.getAttributes();
				params.alpha = (float) animation.getAnimatedValue();
				bgWindow.setAttributes(params);
			}
		});
		bgAnim.start();
	}
	
	/**
	 * Only tag 1001 is handled, and it opens the cover selection screen. The index is not used.
	 */
	@Override
	public void onItemSelected(int index, int tag) {
		switch (tag) {
			case 1001:
				changePersonalCover();
				break;
		}
	}

}
