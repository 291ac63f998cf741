/*
 * Shows a chat room's posts in a list, with up to five pinned posts as rows in a list header, and
 * handles likes, pinning, deleting and red-packet grabbing from those posts. sendRequest fetches
 * one page from the server. Its callback rebuilds dataSource without the pinned ids, attaches red
 * packets to their posts by id, and hands the list to the adapter. Pull-to-refresh, load-more,
 * event-bus events and returning screens all lead back to sendRequest; the shared isLoading flag
 * keeps fetches from overlapping, and willLoadMore and lastid choose between the first page and
 * the next one. The intent extras type and allread decide which bottom bar appears and whether
 * posting is offered at all.
 */
package com.pelmevex.zozo.activity.community;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.actionsheet.ActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.room.C11_AdditionalinformationActivity;
import com.pelmevex.zozo.activity.room.C11_TweetSendActivity;
import com.pelmevex.zozo.activity.room.TweetRedBagDetailActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.adapter.L0_TweetAdapter;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.event.MsgMgrEvent;
import com.pelmevex.zozo.interf.PostListListener;
import com.pelmevex.zozo.interf.SendRooomTweetListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Community.Post;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.Redbag;
import com.pelmevex.zozo.model.RoomDynamic;
import com.pelmevex.zozo.support.FootUpdate;
import com.pelmevex.zozo.view.ListItem1;
import com.pelmevex.zozo.view.TitleBar;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's post listener, the swipe layout's refresh listener, the footer's
 * load-more hook and the send-tweet listener, so all four callback paths meet in the fetch and
 * dialog code of this one activity.
 */
public class L0_TweetActivity extends BaseActivity implements PostListListener,SwipeRefreshLayout.OnRefreshListener,FootUpdate.LoadMore,SendRooomTweetListener{
	private static final String TAG = "L0_TweetActivity";
	private View parentView;
	private ListView listView;
	private View blankLayout;
	private L0_TweetAdapter adapter;
	/**
	 * Read from the "joinType" extra and set to 9 when the extra is absent. The join bar opens the
	 * additional-information screen for 1 and sends a join request for 0; for any other value a
	 * click on it does nothing.
	 */
	private int joinType;
	private View actions_layout;
	/**
	 * Both come from intent extras and are 0 when missing; roomid is sent unchanged in every room
	 * request made here.
	 */
	private long roomid,creategk;
	/**
	 * type 1 together with allread 1 hides posting and shows the no-limits layout, and type 4
	 * shows the title bar. onEventMainThread can later change both to 0 once the room appears
	 * locally.
	 */
	private int type,allread;
	private String name,addition;
	private ListItem1 one,two,three,four,five;
	private LinearLayout fiveLi,fourLi,threeLi,twoLi,releaseRelativeLayout;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	public static final int RESULT_SEND = 1005;
	public static final int RESULT_EDIT_TWEET = 1006;
	public static final int RESULT_EDIT_ADDITION = 1007;
	/**
	 * Set to true when a fetch starts and back to false when its callback runs. While it is true,
	 * refresh, load-more and sendRequest all return at once.
	 */
	boolean isLoading = false;
	/**
	 * dataSource is the list the adapter shows. dataSource_li is a working copy used to drop
	 * pinned posts without disturbing a loop over dataSource. dataSource_top holds the pinned
	 * posts shown in the header rows.
	 */
	private List<Post> dataSource = new ArrayList<Post>();
	private List<Post> dataSource_li = new ArrayList<Post>();
	private List<Post> dataSource_top = new ArrayList<Post>();
	protected ArrayList<RoomDynamic> mData = new ArrayList<RoomDynamic>();
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * When true, the next fetch sends lastid and appends its page; when false, it sends 0 and
	 * replaces the list.
	 */
	boolean willLoadMore = false;//加载更多
	/**
	 * The did of the last post in dataSource, recorded only after a page of 20 or more posts.
	 */
	private long lastid = 0;
	/**
	 * Turned on only when the latest page had at least 20 posts; loadMore does nothing while it is
	 * false.
	 */
	boolean bCanLoadMore = false; 
	private TChatRoom room;
	private LinearLayout linearLayout,nodataLayout;
	/**
	 * Any click runs a full refresh, which is skipped if a fetch is already running.
	 */
	View.OnClickListener onClickRetry = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onRefresh();
		}
	};
	/**
	 * This and the wrappers below assume init has already found the swipe layout; only
	 * disableRefreshing checks it for null.
	 */
	protected final boolean isRefreshing() {
		return swipeRefreshLayout.isRefreshing();
	}
	protected final void setRefreshing(boolean toValue) {
		swipeRefreshLayout.setRefreshing(toValue);
	}

	/**
	 * Connects pull-to-refresh to onRefresh and sets the spinner colour. It must run after init,
	 * because the layout field is null until then.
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l0_tweet_fragment);
		roomid = getIntent().getLongExtra("roomId", 0);
		type = getIntent().getIntExtra("type", 0);
		name = getIntent().getStringExtra("name");
		creategk = getIntent().getLongExtra("creategk", 0);
		// Both default to 9 when the extra is missing, which matches none of the branches tested
		// below.
		joinType = getIntent().getIntExtra("joinType", 9);
		allread = getIntent().getIntExtra("allread", 9);
		init();
		initViews();
		initRefreshLayout();
		adapter = new L0_TweetAdapter(this,this,dataSource);
		View headview = LayoutInflater.from(this).inflate(R.layout.headtickt, null);
		one = (ListItem1) headview.findViewById(R.id.one);
		two = (ListItem1) headview.findViewById(R.id.two);
		three = (ListItem1) headview.findViewById(R.id.three);
		four = (ListItem1) headview.findViewById(R.id.four);
		five = (ListItem1) headview.findViewById(R.id.five);
		twoLi = (LinearLayout) headview.findViewById(R.id.twoLi);
		threeLi = (LinearLayout) headview.findViewById(R.id.threeLi);
		fourLi = (LinearLayout) headview.findViewById(R.id.fourLi);
		fiveLi = (LinearLayout) headview.findViewById(R.id.fiveLi);
		// The header goes in before setAdapter, which older Android versions require for a
		// ListView.
		listView.addHeaderView(headview);
		listView.setAdapter(adapter);
		sendRequest();
		// Registers with a priority argument of 130 so that onEventMainThread receives MsgMgrEvent
		// on the main thread; onDestroy unregisters it.
		EventBus.getDefault().register(this, 130);
	}

	/**
	 * Can run a second time from onEventMainThread. Each setOnClickListener call replaces the
	 * earlier listener, so a repeat run does not stack handlers.
	 */
	private void initViews() {
		linearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(joinType==1){
					Intent intent = new Intent(L0_TweetActivity.this,C11_AdditionalinformationActivity.class);
					intent.putExtra("roomId", roomid);
					intent.putExtra("name", name);
					intent.putExtra("creategk", creategk);
					startActivity(intent);
				}else if(joinType==0){
					uploardingAplyGroup();
				}
			}
		});
		// type 1 with allread 1 hides the posting bar, shows the no-limits layout and returns
		// early. The posting bar then gets no click handler, and the join bar keeps its layout
		// visibility.
		if(type==1){
			if(allread == 1){
				releaseRelativeLayout.setVisibility(View.GONE);
				nodataLayout.setVisibility(View.VISIBLE);
				return ;
			}
		}else{
			nodataLayout.setVisibility(View.GONE);
		}
		Log.e("[ZOZO]", "conzoule"+type);
		// type 4 only adds the title bar and leaves both bars as the layout defines them. type 1
		// offers the join bar, and every other type offers the posting bar.
		if(type==4){
			initTitleBar();
		}else if(type==1){
			releaseRelativeLayout.setVisibility(View.GONE);
			linearLayout.setVisibility(View.VISIBLE);
		}else{
			Log.e("[ZOZO]", "SWOYINGJCLKJDKLSJDLKF"+type);
			releaseRelativeLayout.setVisibility(View.VISIBLE);
			linearLayout.setVisibility(View.GONE);
		}
		
		releaseRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(L0_TweetActivity.this,C11_TweetSendActivity.class);
				intent.putExtra("roomId", roomid);
				intent.putExtra("pubmode", 1);
				// With type 4 this activity starts the send screen itself and gets the result in
				// onActivityResult. Other types assume the activity sits inside a parent activity,
				// so the parent starts the screen and receives the result.
				if(type==4){
					startActivityForResult(intent, RESULT_SEND);
				}else{
					getParent().startActivityForResult(intent, RESULT_SEND);
				}
			}
		});
	}

	/**
	 * Looks up every view that later code uses, so it must run before anything else in onCreate.
	 */
	private void init() {
		listView = (ListView) findViewById(R.id.listView);
		blankLayout = findViewById(R.id.layout_no_data);
		actions_layout = findViewById(R.id.actions_layout);
		releaseRelativeLayout = (LinearLayout) findViewById(R.id.toolbar_comment);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		linearLayout = (LinearLayout) findViewById(R.id.toolbar_comment2);
		nodataLayout= (LinearLayout) findViewById(R.id.layout_no_limits);
	}

	/**
	 * Runs on the main thread for each MsgMgrEvent posted on the bus.
	 */
	public void onEventMainThread(MsgMgrEvent msgMgrEvent){
		switch (msgMgrEvent.event) {
		case MME_DIDUPDATECHATROOMS:
			
			// In the type 1 view, a chat-room update counts only once this room exists in the
			// local store. The view then switches to type 0 with allread 0, reruns initViews to
			// show the posting bar, and refreshes. Views of any other type simply refresh.
			if(type==1){
				if(MsgMgr.instance(this).queryAChatRoom(roomid)!=null){
					type = 0;
					allread =0;
					initViews();
					onRefresh();
				}
			}else{
				onRefresh();
			}
			break;
		case MME_CALLREFRESHMOMENTS:
			onRefresh();
			break;

		default:
			break;
		}
	}
	/**
	 * Used only for type 4. The back control finishes the activity, and name+"" turns a null name
	 * into the text "null".
	 */
	private void initTitleBar(){
		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setVisibility(View.VISIBLE);
		titleBar.setLeftImageResource(R.drawable.title_back);
		titleBar.setLeftText("返回");
		titleBar.setLeftTextColor(Color.WHITE);
		titleBar.setLeftClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		titleBar.setTitle(name+"");
		titleBar.setTitleColor(Color.WHITE);
		titleBar.setActionTextColor(Color.WHITE);
		
	}
	/**
	 * The empty-state view appears only when there are neither list posts nor pinned posts. For
	 * example, 0 list posts and 2 pinned posts keep it hidden.
	 */
	private void setBlankLayout() {
		if (blankLayout != null) {
			if (dataSource.size() == 0) {
				if(dataSource_top.size()==0){
					blankLayout.setVisibility(View.VISIBLE);
				}else{
					blankLayout.setVisibility(View.GONE);
				}
				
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

	// PostListListener
	@Override
	public void onPostClicked(Post post) {
		if (post.mode == 1){ // 特殊帖
			// A mode 1 post passes its first picture, or a fixed default image when it has no
			// pictures.
			String uri;
			if( post.pics.size() > 0 )
				uri = post.pics.get(0);
			else
				uri = "http://www.app.example/img/jn180.png";
			
			Intent intent = new Intent(this,SpacialActivity.class);
			intent.putExtra("globkey", post.globalkey);
			intent.putExtra("did", post.did);
			intent.putExtra("pic", uri);
			intent.putExtra("title", post.title);
			intent.putExtra("content", post.content);
			getParent().startActivityForResult(intent, RESULT_EDIT_TWEET);
			
		}else if(post.mode==2){
			// A mode 2 post opens the video detail screen only when it has more than one picture;
			// otherwise the click does nothing.
			if(post.pics.size()>1){
				Intent intent = new Intent(this,L2_TweetVideoDetailActivity.class);
				intent.putExtra("tweetObject", post);
				intent.putExtra("roomId", roomid);
				intent.putExtra("type", 1);
				getParent().startActivityForResult(intent, RESULT_EDIT_TWEET);
			}
		}else if(post.mode==5){
			// 红包帖子
			Intent redbag_intent = new Intent(this,TweetRedBagDetailActivity.class);
			redbag_intent.putExtra("tweetObject", post);
			redbag_intent.putExtra("roomId", roomid);
			redbag_intent.putExtra("type", 1);
			redbag_intent.putExtra("pingtai", 1);
			getParent().startActivityForResult(redbag_intent, RESULT_EDIT_TWEET);
		}else{
			Intent intent = new Intent(this,L2_TweetDetailActivity.class);
			intent.putExtra("tweetObject", post);
			intent.putExtra("roomId", roomid);
			getParent().startActivityForResult(intent, RESULT_EDIT_TWEET);
			Log.e("[ZOZO]", "mode"+post.mode+"uri"+post.pics);
		}

	}

	/**
	 * Holds the last trimmed answer typed into the red-packet dialog. robRedBag sends this field
	 * as the answer, so it has to be set before robRedBag runs.
	 */
	String get_guessPwd;
	//点击有红包图片的进行拆红包
	@Override
	public void onRedBagClicked(final Post post, final int position) {
		// 点击红包弹出对话框
		final String pwd_from_bag = post.redbag.extext2; // 得到条目中的密码
		final int bg_id = post.redbag.bagid; // 得到条目中的bag_id
		final float remain_count = Float.parseFloat(post.redbag.moneyleft); // 得到条目红包剩余金额
		long bagSendUserId = post.redbag.globalkey; // 得到条目红包是谁发的
		long  myUserId = Login.instance().globalkey; // 得到当前用户的globalkey
		if(myUserId == bagSendUserId){ //  如果和自己发的红包一个人不让弹出对话框
			Toast.makeText(L0_TweetActivity.this, "自己发的红包不能抢!!!", Toast.LENGTH_SHORT).show();
			return;
		}
		// With money left, type 2 sends the grab request at once and every other type first asks
		// for an answer. With 0 or less left, the finished dialog is shown instead.
		if(remain_count>0){ // 金额大于0
			if(post.redbag.type == 2){ // 普通红包
				showRobCommonDialog(bg_id, post);
			}else{ // 密码和问题回答
				View view = LayoutInflater.from(this).inflate(R.layout.dialog_rob_redbag_pwd, null);
				// 设置标题
				((TextView)view.findViewById(R.id.dl_tv_nickname)).setText(post.name);
				// 设置内容
				((TextView)view.findViewById(R.id.dl_tv_hint)).setText(post.redbag.extext);
				final Dialog dialog = new Dialog(L0_TweetActivity.this);
				dialog.setContentView(view);
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); // 背景透明
				TextView dl_close = (TextView) view.findViewById(R.id.dl_close); // 拿关闭按钮
				ImageView imageView = (ImageView) view.findViewById(R.id.dl_iv_avatar);
				String mPic = null;
				// Uses the locally cached avatar file when it exists as a regular file, and
				// otherwise builds the server avatar path. The dialogs below repeat the same rule.
				String pic = MsgMgr.instance( this ).getLocalAvatarPath( post.globalkey );
				File file = new File( pic );
				if( file.exists() && file.isFile() )
					mPic = "file://" + pic;
				else{
					mPic = WebMgr.composeAvatarPath( post.avatar );
				}
				Log.e("L0_TweetActivity", "头像的路径*****头像的路径"+mPic);
				ImageLoader.getInstance().displayImage(mPic, imageView, ImageLoadTool.optionsAvatar);
				final EditText rob_dl_input = (EditText) view.findViewById(R.id.dl_et_inputpwd_guess); // 猜输入口令的edittext
				// The hint asks for a password for type 3 and for an answer for every other type
				// that reaches this dialog.
				if(post.redbag.type == 3){ // 如果标记是口令红包
					rob_dl_input.setHint(new SpannableString("请输入密码..."));
				}else{ // 如果标记是问题回答红包
					rob_dl_input.setHint(new SpannableString("请输入答案..."));
				}
				
				dl_close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// modify dialog divider color
				Context adtivity = dialog.getContext();
				// Looks up the platform title divider by name. getIdentifier returns 0 when it is
				// not found, findViewById then gives null, and that is why the colour change is
				// guarded.
				int dividerId = adtivity.getResources().getIdentifier(
						"android:id/titleDivider", null, null);
				View dividerView = dialog.findViewById(dividerId);
				if (dividerView != null) dividerView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
				// The size is set after show. On a 1080 by 1920 screen the dialog becomes 810 by
				// 960 pixels, that is 0.75 of the width and 0.5 of the height.
				dialog.show();				
				// 获取屏幕宽度和高度
				DisplayMetrics displaysMetrics = adtivity.getResources().getDisplayMetrics();
				int screenWidth = displaysMetrics.widthPixels;
				int screenHeight = displaysMetrics.heightPixels;
				android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
				p.width = (int) (screenWidth * 0.75);
				p.height = (int) (screenHeight * 0.5);
				dialog.setCanceledOnTouchOutside(false);
				dialog.getWindow().setAttributes(p);
				
				// 拿到软键盘输入框的回车
				rob_dl_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// 如果是软键盘屏幕真的监听到回车了
						Log.e("L0_TweetActivity", "软键盘监听到了*******************软键盘监听到了******软键盘监听到了***软键盘监听到了");
						// Because && binds tighter than ||, the Enter-key test is one grouped
						// term. A null event can still match through the SEND or DONE action ids.
						if (actionId == EditorInfo.IME_ACTION_SEND ||
							    actionId == EditorInfo.IME_ACTION_DONE  ||
							    event != null &&
							    event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
							    event.getAction() == KeyEvent.ACTION_DOWN){
							Log.e("L0_TweetActivity", "回车监听到了*******************回车监听到了******回车监听到了***回车监听到了");
							// 讲文字内容取到并进行字符串的转换
							get_guessPwd = rob_dl_input.getText().toString().trim();
							// 判断标记，如果标记值为问答则向服务器发送一次请求不进行对比
							// 若标记值为口令则需要进行对比，一致就发起抢包以及网络请求
							if(post.redbag.type == 4){ // 判断问答字符串
								if(get_guessPwd.length()>0){ // 有回答字符
									dialog.dismiss(); // 先让dialog消失
									robRedBag(pwd_from_bag,bg_id, post);
									return false;
								}else{
									Toast.makeText(L0_TweetActivity.this, "请回答问题", Toast.LENGTH_SHORT).show();
									return false;
								}
							}
							// Any other type must match extext2 exactly after trimming before a
							// request is sent; on a mismatch the dialog stays open with a toast.
							if(get_guessPwd.equals(pwd_from_bag)){
								Log.e("L0_TweetActivity", "dialog中拿到输入的密码");
								Log.e("L0_TweetActivity", "条目拿到的红包密码");
								dialog.dismiss(); // 先让dialog消失
								// 调抢红包的请求，只需要传bagid 和 answer口令
								robRedBag(pwd_from_bag,bg_id, post);
							}else{
								Toast.makeText(L0_TweetActivity.this, "密码不正确", Toast.LENGTH_SHORT).show();
							}
						}
					// Returning false on every path leaves the editor's default handling of the
					// action in place.
					return false;
					}
				});
			}
		}else{ 
			// 领完了
			showRobbedOverDialog(post, position);
			
		}
	}
	/**
	 * pwd_from_bag is not sent; the answer is whatever get_guessPwd holds.
	 */
	private void robRedBag(String pwd_from_bag, int bg_id, final Post post) {
		Log.e("L0_TweetActivity", "抢红包密码正确，继续弹出抢成功的dialog了");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "getredbag");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("bagid", bg_id);
		params.put("answer", get_guessPwd);
		Log.e("L0_TweetActivity", "params======="+params.keySet());
		// The callback shows a success dialog only for status 1, using the "data" string as the
		// amount text. Each status from 1121 to 1126 has its own toast, any other status gets a
		// generic one, and a non-zero error gets a request-failure toast.
		WebMgr.instance().request_Redbag(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int error) {
				Log.e("L0_TweetActivity", "parseJson*****parseJson****parseJson中的error"+error);
				if(error == 0){
					int status = json.optInt("status");
					Log.e("L0_TweetActivity", "parseJson*****parseJson****parseJson中的status"+status);
					if(status == 1){ // 领取成功
						// 预设一个dialog
						View dialog_rob_over_or_not_view = LayoutInflater.from(L0_TweetActivity.this).inflate(R.layout.dialog_rob_over_or_not, null);
						final Dialog robSuccess_Dialog = new Dialog(L0_TweetActivity.this);
						((LinearLayout)dialog_rob_over_or_not_view.findViewById(R.id.dl_ll_robbed)).setVisibility(View.VISIBLE);
						TextView robbed_tv = ((TextView)dialog_rob_over_or_not_view.findViewById(R.id.tv_robbed_howmuch));
						String robbed_money = json.optString("data");
						Log.e("L0_TweetActivity", "密码红包抢了多少钱"+robbed_money);
						robbed_tv.setText(robbed_money);
						((TextView)dialog_rob_over_or_not_view.findViewById(R.id.restore_to_count)).setVisibility(View.VISIBLE);
						((TextView)dialog_rob_over_or_not_view.findViewById(R.id.dl_tv_redbag_over)).setVisibility(View.GONE);
						robSuccess_Dialog.setContentView(dialog_rob_over_or_not_view);
						robSuccess_Dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); // 背景透明
						TextView dl_close_another = (TextView) dialog_rob_over_or_not_view.findViewById(R.id.dl_close_another);
						ImageView imageView = (ImageView) dialog_rob_over_or_not_view.findViewById(R.id.civ_avatar);
						((TextView)dialog_rob_over_or_not_view.findViewById(R.id.tv_show_redbag_sb)).setText(post.name+"的红包");
						String mPic = null;
						String pic = MsgMgr.instance( L0_TweetActivity.this ).getLocalAvatarPath( post.globalkey );
						File file = new File( pic );
						if( file.exists() && file.isFile() )
							mPic = "file://" + pic;
						else{
							mPic = WebMgr.composeAvatarPath( post.avatar );
						}
						ImageLoader.getInstance().displayImage(mPic, imageView, ImageLoadTool.optionsAvatar);
						dl_close_another.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								robSuccess_Dialog.dismiss();
							}
						});
						// modify dialog divider color
						Context adtivity = robSuccess_Dialog.getContext();
						int dividerId = adtivity.getResources().getIdentifier(
								"android:id/titleDivider", null, null);
						View dividerView = robSuccess_Dialog.findViewById(dividerId);
						if (dividerView != null) dividerView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
						robSuccess_Dialog.show();				
						// 获取屏幕宽度和高度
						DisplayMetrics displaysMetrics = adtivity.getResources().getDisplayMetrics();
						int screenWidth = displaysMetrics.widthPixels;
						int screenHeight = displaysMetrics.heightPixels;
						android.view.WindowManager.LayoutParams p = robSuccess_Dialog.getWindow().getAttributes();
						p.width = (int) (screenWidth * 0.75);
						// This dialog takes 0.8 of the screen height, while the answer dialog
						// takes 0.5.
						p.height = (int) (screenHeight * 0.8);
						robSuccess_Dialog.setCanceledOnTouchOutside(false);
						robSuccess_Dialog.getWindow().setAttributes(p);
						
						Toast.makeText(L0_TweetActivity.this, "领红包求网status"+status, Toast.LENGTH_LONG).show();
						// Redraws the list, although nothing here changes the post's packet data.
						adapter.notifyDataSetChanged();
					}else if(status == 1121){
						Toast.makeText(L0_TweetActivity.this,"红包不存在...", Toast.LENGTH_SHORT).show();
					}else if(status == 1122){
						Toast.makeText(L0_TweetActivity.this, "红包以领完...", Toast.LENGTH_SHORT).show();
						
					}else if(status == 1123){
						Toast.makeText(L0_TweetActivity.this, "红包以领过不能重复...", Toast.LENGTH_SHORT).show();
						
					}else if(status == 1124){
						Toast.makeText(L0_TweetActivity.this, "自己发的红包不能领...", Toast.LENGTH_SHORT).show();
						
					}else if(status == 1125){
						Toast.makeText(L0_TweetActivity.this, "红包过期...", Toast.LENGTH_SHORT).show();
						
					}else if(status == 1126){
						Toast.makeText(L0_TweetActivity.this, "密码错误,请再试一次...", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(L0_TweetActivity.this, "领红包错误,请报告联系星河科技官方", Toast.LENGTH_SHORT).show();
					}
					
				}else{
					Toast.makeText(L0_TweetActivity.this, "红包请求错误,请联系星河科技官方", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void done() {
				
			}
		});
		// Shown as soon as the request is issued, before any reply arrives.
		Toast.makeText(this, "红包还有钱呢", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sends the same grab request with an empty answer and handles status and errors the same way
	 * as robRedBag, without the status toast on success.
	 */
	private void showRobCommonDialog(int bg_id, final Post post) {
		// 发出url的json请求（globalkey、session、bagid发出请求）
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "getredbag");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("bagid", bg_id);
		params.put("answer", "");
		Log.e("L0_TweetActivity", "params======="+"抢普通红包的参数"+params.keySet());
		WebMgr.instance().request_Redbag(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int error) {
				Log.e("L0_TweetActivity", "parseJson*****parseJson****parseJson中的error"+error);
				if(error == 0){
					int status = json.optInt("status");
					Log.e("L0_TweetActivity", "parseJson*****parseJson****parseJson中的status"+status);
					if(status == 1){ // 领取成功
						// 预设一个dialog
						View dialog_rob_over_or_not_view = LayoutInflater.from(L0_TweetActivity.this).inflate(R.layout.dialog_rob_over_or_not, null);
						final Dialog robSuccess_Dialog = new Dialog(L0_TweetActivity.this);
						((LinearLayout)dialog_rob_over_or_not_view.findViewById(R.id.dl_ll_robbed)).setVisibility(View.VISIBLE);
						TextView robbed_tv = ((TextView)dialog_rob_over_or_not_view.findViewById(R.id.tv_robbed_howmuch));
						String robbed_money = json.optString("data");
						Log.e("L0_TweetActivity", "密码红包抢了多少钱"+robbed_money);
						robbed_tv.setText(robbed_money);
						((TextView)dialog_rob_over_or_not_view.findViewById(R.id.restore_to_count)).setVisibility(View.VISIBLE);
						((TextView)dialog_rob_over_or_not_view.findViewById(R.id.dl_tv_redbag_over)).setVisibility(View.GONE);
						robSuccess_Dialog.setContentView(dialog_rob_over_or_not_view);
						robSuccess_Dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); // 背景透明
						TextView dl_close_another = (TextView) dialog_rob_over_or_not_view.findViewById(R.id.dl_close_another);
						ImageView imageView = (ImageView) dialog_rob_over_or_not_view.findViewById(R.id.civ_avatar);
						((TextView)dialog_rob_over_or_not_view.findViewById(R.id.tv_show_redbag_sb)).setText(post.name+"的红包");
						String mPic = null;
						String pic = MsgMgr.instance( L0_TweetActivity.this ).getLocalAvatarPath( post.globalkey );
						File file = new File( pic );
						if( file.exists() && file.isFile() )
							mPic = "file://" + pic;
						else{
							mPic = WebMgr.composeAvatarPath( post.avatar );
						}
						ImageLoader.getInstance().displayImage(mPic, imageView, ImageLoadTool.optionsAvatar);
						dl_close_another.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								robSuccess_Dialog.dismiss();
							}
						});
						// modify dialog divider color
						Context adtivity = robSuccess_Dialog.getContext();
						int dividerId = adtivity.getResources().getIdentifier(
								"android:id/titleDivider", null, null);
						View dividerView = robSuccess_Dialog.findViewById(dividerId);
						if (dividerView != null) dividerView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
						robSuccess_Dialog.show();				
						// 获取屏幕宽度和高度
						DisplayMetrics displaysMetrics = adtivity.getResources().getDisplayMetrics();
						int screenWidth = displaysMetrics.widthPixels;
						int screenHeight = displaysMetrics.heightPixels;
						android.view.WindowManager.LayoutParams p = robSuccess_Dialog.getWindow().getAttributes();
						p.width = (int) (screenWidth * 0.75);
						p.height = (int) (screenHeight * 0.8);
						robSuccess_Dialog.setCanceledOnTouchOutside(false);
						robSuccess_Dialog.getWindow().setAttributes(p);
						adapter.notifyDataSetChanged();
					}else if(status == 1121){
						Toast.makeText(L0_TweetActivity.this,"红包不存在...", Toast.LENGTH_SHORT).show();
					}else if(status == 1122){
						Toast.makeText(L0_TweetActivity.this, "红包以领完...", Toast.LENGTH_SHORT).show();
						
					}else if(status == 1123){
						Toast.makeText(L0_TweetActivity.this, "红包以领过不能重复...", Toast.LENGTH_SHORT).show();
						
					}else if(status == 1124){
						Toast.makeText(L0_TweetActivity.this, "自己发的红包不能领...", Toast.LENGTH_SHORT).show();
						
					}else if(status == 1125){
						Toast.makeText(L0_TweetActivity.this, "红包过期...", Toast.LENGTH_SHORT).show();
						
					}else if(status == 1126){
						Toast.makeText(L0_TweetActivity.this, "密码错误,请再试一次...", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(L0_TweetActivity.this, "领红包错误,请报告联系星河科技官方", Toast.LENGTH_SHORT).show();
					}
					
				}else{
					Toast.makeText(L0_TweetActivity.this, "红包请求错误,请联系星河科技官方", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void done() {
				
			}
		});
		
	}
	/**
	 * Shows the finished-packet dialog with the sender's name and avatar. It makes no request and
	 * does not change the post.
	 */
	private void showRobbedOverDialog(Post post,int postion) {
		View dialog_rob_over_or_not_view = LayoutInflater.from(this).inflate(R.layout.dialog_redbag_robbed_over, null);
		final Dialog robSuccess_Dialog = new Dialog(this);
		robSuccess_Dialog.setContentView(dialog_rob_over_or_not_view);
		robSuccess_Dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); // 背景透明
		TextView dl_close_another = (TextView) dialog_rob_over_or_not_view.findViewById(R.id.dl_close_another_over);
		// 显示红包已领完的提示内容
		TextView robOverContent_tv = (TextView) dialog_rob_over_or_not_view.findViewById(R.id.dl_tv_redbag_over_really);
		robOverContent_tv.setVisibility(View.VISIBLE);
		ImageView imageView = (ImageView) dialog_rob_over_or_not_view.findViewById(R.id.civ_avatar);
		((TextView)dialog_rob_over_or_not_view.findViewById(R.id.tv_show_redbag_sb_over)).setText(post.name+"的红包");
		String mPic = null;
		String pic = MsgMgr.instance( this ).getLocalAvatarPath( post.globalkey );
		File file = new File( pic );
		if( file.exists() && file.isFile() )
			mPic = "file://" + pic;
		else{
			mPic = WebMgr.composeAvatarPath( post.avatar );
		}
		ImageLoader.getInstance().displayImage(mPic, imageView, ImageLoadTool.optionsAvatar);
		dl_close_another.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				robSuccess_Dialog.dismiss();
			}
		});
		// modify dialog divider color
		Context adtivity = robSuccess_Dialog.getContext();
		int dividerId = adtivity.getResources().getIdentifier(
				"android:id/titleDivider", null, null);
		View dividerView = robSuccess_Dialog.findViewById(dividerId);
		if (dividerView != null) dividerView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		robSuccess_Dialog.show();				
		// 获取屏幕宽度和高度
		DisplayMetrics displaysMetrics = adtivity.getResources().getDisplayMetrics();
		int screenWidth = displaysMetrics.widthPixels;
		int screenHeight = displaysMetrics.heightPixels;
		android.view.WindowManager.LayoutParams p = robSuccess_Dialog.getWindow().getAttributes();
		p.width = (int) (screenWidth * 0.75);
		p.height = (int) (screenHeight * 0.8);
		robSuccess_Dialog.setCanceledOnTouchOutside(false);
		robSuccess_Dialog.getWindow().setAttributes(p);
	}


	@Override
	public void onUserClicked(long uid) {
		Helper.gotoUserInfo(uid, this, false);
	}

	@Override
	public void onComment(Post post) {
		Intent intent = new Intent( this,L2_TweetDetailActivity.class );
		intent.putExtra("tweetObject", post);
		intent.putExtra("roomId", roomid);
		intent.putExtra("discus", post.list);
		getParent().startActivityForResult(intent, RESULT_EDIT_TWEET);
	}

	@Override
	public void onLike(final Post post, final int position) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (post.cid == 0) { // Do like
			params.put("cid", "1");
		} else { // Cancel
			params.put("cid", "0");
		}
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", post.did);
		params.put("type", "clicklike");
		params.put("roomid", roomid);

		Log.d("[ZOZO]", "params = " + params.keySet());

		
		WebMgr.instance().request_RoomDiscu(params,new WebMgrCompletion() {
			
			@Override
			public void parseJson(JSONObject json, int error) {
				int k = 0;
				if (error == 0) {
					Log.d("[ZOZO]", "json = " + json);
					int status = json.optInt("status");
					if (status == 1)
						k = 1;
				}
				// Only a reply with error 0 and status 1 changes local state. For example, cid 0
				// with likenum 4 becomes cid 1 with likenum 5. Any other cid value is left alone,
				// and a failed request shows a toast.
				if (k != 0) {
					Post post2 = post;
					if ( post.cid == 0 ){
						post2.cid = 1;
						post.likenum++;
					}else if( post.cid == 1 ){
						post2.cid = 0;
						post.likenum--;
					}
					adapter.notifyDataSetChanged();
				} else {
					showMiddleToast(R.string.tweet_like_failed);
				}
				// update ui after ACK get
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void done() {
				
			}
		});
	}

	@Override
	public void onDelete(final Post post, final int position) {
		
		TChatRoom room = MsgMgr.instance(this).queryAChatRoom(post.roomid);
		if(room!=null){
			if(room.getCreategk()==Login.instance().globalkey){
				// type 0 marks an unpinned post, so the first button pins it; any other type
				// offers to unpin.
				if(post.type == 0){
					onCreateActionBarMenu(post,"置顶","删除");
				}else{
					onCreateActionBarMenu(post, "取消置顶","删除");
				}
			}else {
				if(post.globalkey==Login.instance().globalkey){
					onCreateActionBarMenu2(post,"删除");
				}
			}
		}
	}
	@Override
	public void onPullloadMore() {
		loadMore();
	}
	/**
	 * Shows the full-screen progress bar only while the list is empty, so later refreshes rely on
	 * the swipe spinner.
	 */
	private void sendRequest() { 
		if (isLoading)
			return;
		isLoading = true;
		if( dataSource.size()<=0 )
			showProgressBar(true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "fetchroomtweets");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("mode", 2);
		if (willLoadMore) {
			params.put("lastid", lastid);
		} else {
			params.put("lastid", 0);
		}
		params.put("roomid", roomid);
		Log.e("L0_TweetActivity", "params----->tweet;L0_TweetActivity中上传数据"+ params.keySet());
		// The callback is where isLoading becomes false again.
		WebMgr.instance().request_roomdiscuz(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int error) {
				// The flags and spinners are reset before error is checked, so a failed request
				// never blocks later fetches.
				isLoading = false;
				swipeRefreshLayout.setRefreshing(false);
				showProgressBar(false);
				if (error == 0) {
					Log.e("[ZOZO]", "json----->tweet;" + json);
					if (json.optInt("status") == 1) {
						
						// Only a full refresh clears the lists; a load-more page is appended to
						// both.
						if (willLoadMore == false) {
							dataSource.clear();
							dataSource_li.clear();
						}
						JSONArray array = json.optJSONArray("data");
						JSONArray array1 = json.optJSONArray("redbag");
						JSONArray toparray = json.optJSONArray("top");
						// When "data" is empty, load-more is turned off and the pinned list and
						// header are left as they were.
						if(array!=null&&array.length()>0){
							if (array != null) {
								for (int i = 0; i < array.length(); i++) {
									final JSONObject json2 = array.optJSONObject(i);
									if (json2 != null) {
										Post post = new Post();
										post.fromJson(json2);
										dataSource.add(post);
										dataSource_li.add(post);
									}
								}
							}
								// The pinned list is rebuilt from every page that has data,
								// including load-more pages.
								dataSource_top.clear();
								if(toparray!=null&&toparray.length()>0){
									if(toparray != null){
										for(int i = 0;i<toparray.length();i++){
											final JSONObject json3 = toparray.optJSONObject(i);
											if(json3!=null){
												Post postToppost = new Post();
												// type 1 is set before fromJson fills in the rest;
												// onDelete reads type to choose between pin and
												// unpin.
												postToppost.type = 1;
												postToppost.fromJson(json3);
												dataSource_top.add(postToppost);
											}
										}
									}
								}
							
							
							// Twenty posts count as a full page. If a page returns 20 posts and
							// the last one has did 500, the next load-more sends lastid 500. Fewer
							// than 20 posts end paging.
							if( array.length()>=20 ){
								lastid = dataSource.get( dataSource.size() - 1).did;
								bCanLoadMore = true;
							}else
								bCanLoadMore = false;
							
							//将置顶的帖子重dataSouce中删除
							for(int j = 0;j<dataSource.size();j++){
								for(int i =0;i<dataSource_top.size();i++){
									if(dataSource.get(j).did==dataSource_top.get(i).did){
										dataSource_li.remove(dataSource.get(j));
									}
								}
							}
							dataSource.clear();
							dataSource.addAll(dataSource_li);
							// Each index shows its own row and hides the rows after it, so the
							// rows left visible equal the number of pinned posts, up to five. With
							// 3 pinned posts, rows one to three end up visible. Entries after the
							// fifth are ignored.
							if(dataSource_top.size()>0){
								for(int i = 0;i<dataSource_top.size();i++){
									// The click handlers need an effectively final copy of i. They
									// read dataSource_top when clicked, so a later refresh changes
									// which post a row opens.
									final int finalI = i;
									if(i==0){
										one.setVisibility(View.VISIBLE);
										one.setText(dataSource_top.get(i).title);
										twoLi.setVisibility(View.GONE);
										threeLi.setVisibility(View.GONE);
										fourLi.setVisibility(View.GONE);
										fiveLi.setVisibility(View.GONE);
										one.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												onPostClicked(dataSource_top.get(finalI));
											}
										});
									}else if(i==1){
										twoLi.setVisibility(View.VISIBLE);
										two.setText(dataSource_top.get(i).title);
										threeLi.setVisibility(View.GONE);
										fourLi.setVisibility(View.GONE);
										fiveLi.setVisibility(View.GONE);
										two.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												onPostClicked(dataSource_top.get(finalI));
											}
										});
									}else if(i==2){
										threeLi.setVisibility(View.VISIBLE);
										three.setText(dataSource_top.get(i).title);
										fourLi.setVisibility(View.GONE);
										fiveLi.setVisibility(View.GONE);
										three.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												onPostClicked(dataSource_top.get(finalI));
											}
										});
									}else if(i==3){
										fourLi.setVisibility(View.VISIBLE);
										four.setText(dataSource_top.get(i).title);
										fiveLi.setVisibility(View.GONE);
										four.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												onPostClicked(dataSource_top.get(finalI));
											}
										});
									}else if(i==4){
										fiveLi.setVisibility(View.VISIBLE);
										five.setText(dataSource_top.get(i).title);
										five.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												onPostClicked(dataSource_top.get(finalI));
											}
										});
									}
								}
							}else{
								one.setVisibility(View.GONE);
								twoLi.setVisibility(View.GONE);
								threeLi.setVisibility(View.GONE);
								fourLi.setVisibility(View.GONE);
								fiveLi.setVisibility(View.GONE);
							}
							Log.e("[ZOZO]", "dataSourcesize"+dataSource.size());
							Log.e("[ZOZO]", "dataSource_topsize"+dataSource_top.size());
							Log.e("[ZOZO]", "2dataSourcesize"+dataSource.size());
							Log.e("[ZOZO]", "2dataSource_topsize"+dataSource_top.size());
						}else{
							bCanLoadMore = false;
						}
						/*
						 * 下面是为了把红包数据取出来
						 */
						if(array1!=null&&array1.length()>0){
							for(int i=0;i<array1.length();i++){
								JSONObject obj = array1.optJSONObject(i);
								if(obj!=null){
									Redbag redbag = new Redbag();
									redbag.fromJson(obj);
									for(int j=0;j<dataSource.size();j++){
										Post post = dataSource.get(j);
										if(post.did == redbag.oid){
											// 标记一下红包，现在是动态添加的红包，所以post中的mode的值就不再是原来的1或者是2啦
											post.mode = 5;
											post.redbag = redbag;
											break;
										}
									}
								}
							}
						}
						// The adapter receives the rebuilt list only when status is 1. On error or
						// any other status, the list and the empty-state view stay as they were.
						adapter.resetData(dataSource);
						Log.e("[ZOZO]", "3dataSourcesize"+dataSource.size());
						Log.e("[ZOZO]", "3dataSource_topsize"+dataSource_top.size());
						for(int i =0 ;i < dataSource.size() ; i ++ ){
							Post post = dataSource.get(i);
							Log.d("[ZOZO]", "tweet type" + post.type);
							Log.d("[ZOZO]", "tweet name" + post.title);
						}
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
		if( isLoading || !bCanLoadMore )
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
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if( requestCode == RESULT_SEND ){
			if( resultCode == RESULT_OK ){
				Post post = (Post) data.getSerializableExtra("DATA");
				dataSource.add(post);
				Log.e("L0_TweetActivity", "测试文字是怎么添加到dataSource中的********************************************************************************");
				Log.e("L0_TweetActivity", "测试文字是怎么添加到dataSource中的"+post.content);
				adapter.resetData(dataSource);
			}
		}else if( requestCode == RESULT_EDIT_TWEET ){
			if( resultCode == RESULT_OK ){
				onRefresh();
			}
		}
	}	
	
	/**
	 * On status 1, removes the same Post object from dataSource. The pinned header and
	 * dataSource_top keep it until the next refresh.
	 */
	public void deleteTweet(final Post tweet){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "deldiscuz");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", tweet.did);
		Log.e("[ZOZO]", "deleteTweetPARAMS"+params.keySet().toString());
		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int error) {
				if(error == 0){
					int status = json.optInt("status");
					Log.e("[ZOZO]", "deleteTweetjson"+json);
					if(status == 1){
						dataSource.remove(tweet);
						adapter.resetData(dataSource);
						adapter.notifyDataSetChanged();
						return;
					}
				}
				showMiddleToast(R.string.tweet_remove_failed);
			}

			@Override
			public void done() {
				
			}
		});
	}
	//置顶
	public void Stick(final Post tweet){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "topdiscuz");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", tweet.did);
		params.put("roomid",roomid);
		if(tweet.type==0){
			params.put("mode",1);
		}else{
			params.put("mode",2);
		}
		Log.e("[ZOZO]", "PARAMD"+params.keySet().toString());
		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
			
			@Override
			public void parseJson(JSONObject json, int error) {
				if(error==0){
					Log.e("[ZOZO]", "json"+json.toString());
					int status = json.optInt("status");
					if(status==1){
						onRefresh();
						return;
					}
					
				}
				showMiddleToast("置顶失败");
			}
			
			@Override
			public void done() {
				
			}
		});
	}
	@Override
	public void sendTweetClicked(Post post) {
		sendRequest();
	}
	/**
	 * Sends the join request and hides the progress bar when the reply arrives. On status 1 it
	 * stores a default local room record with version 0 and then posts a small JSON notice to the
	 * room with the user's name and the current time in seconds.
	 */
	private void uploardingAplyGroup() {
		showProgressBar(true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "joingroup");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("roomid", roomid);
		Log.d("[ZOZO]", "uploardingAplyGroupPARAM:"+params.keySet().toString());
		WebMgr.instance().request_ChatRoom(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int error) {
				showProgressBar(false);
				if(error == 0){
					int status = json.optInt("status");
					Log.d("[ZOZO]", "json"+json+";error:"+error);
					if(status == 1){
						showMiddleToast("申请成功");
						TChatRoom chatRoom = new TChatRoom();
						chatRoom.initDefault();
						chatRoom.setRoomid(roomid);
						chatRoom.setVer(0);
						ArrayList<TChatRoom> al = new ArrayList<TChatRoom>();
						al.add(chatRoom);
						MsgMgr.instance(L0_TweetActivity.this).doWebUpdateRooms(al);
						int  tt =DataUtil.getInt(System.currentTimeMillis()/1000);
						try {
							JSONObject obj = new JSONObject();
							obj.put("t", "a");
							obj.put("u", Login.instance().curLoginUser.name);
							obj.put("d", tt);
							String contentText = obj.toString();
							MsgMgr.instance(L0_TweetActivity.this)
									.doSendNotiRoomNotitextMessage(contentText, roomid,
											System.currentTimeMillis() / 1000);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return;
					}
				}
				showMiddleToast(R.string.send_feedback_faild);
			}

			@Override
			public void done() {
				
			}
		});
	}
	
	// 群主菜单：置顶/取消置顶、删除
	public void onCreateActionBarMenu(final Post post,String ...button) {
		ActionSheet.Builder builder = ActionSheet
				.createBuilder(this,this.getSupportFragmentManager());
		builder.setCancelableOnTouchOutside(true);
		builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
		builder.setOtherButtonTitles(button);

		builder.setListener(new ActionSheet.ActionSheetListener() {
			public void onOtherButtonClick(ActionSheet actionSheet,
					int index) {
				if(index ==0){
					Stick(post);
				}else if(index == 1){
					deleteTweet(post);
				}
			}
			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
			}
		});
		builder.show();
	}
	/**
	 * Offers delete as its only button, at index 0.
	 */
	public void onCreateActionBarMenu2(final Post post,String ...button) {
		ActionSheet.Builder builder = ActionSheet
				.createBuilder(this,this.getSupportFragmentManager());
		builder.setCancelableOnTouchOutside(true);
		builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
		builder.setOtherButtonTitles(button);

		builder.setListener(new ActionSheet.ActionSheetListener() {
			public void onOtherButtonClick(ActionSheet actionSheet, int index) {
				if (index == 0) {
					deleteTweet(post);
				}
			}

			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
			}
		});
		builder.show();
	}
	@Override
	public void onShare(Post post) {
		
	}

	

}
