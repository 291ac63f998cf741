/*
 * Shows a pull-to-refresh feed of posts with a pinned top post in the list header, and lets the
 * user like, delete, open and comment on posts and claim red envelopes attached to them.
 * sendRequest is the central path: it fetches a page from the server, fills dataSource, marks
 * posts that have a matching red envelope as mode 5, and pushes the list to L0_TweetAdapter, which
 * reports taps back through the PostListListener methods. The flags isLoading, willLoadMore,
 * bCanLoadMore and lastid coordinate paging, so that onRefresh, loadMore and the pull-to-load
 * footer never start overlapping fetches. checkTweetZan keeps a banner of incoming like and apply
 * messages current and shares its visibility with other screens through EventBus. A location fix
 * from LocationMgr is compared with the city stored in preferences, and if the city has changed
 * the user is offered to publish a place post describing the move.
 */
package com.pelmevex.zozo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.WebConst;
import com.pelmevex.zozo.activity.community.L2_TweetDetailActivity;
import com.pelmevex.zozo.activity.community.L2_TweetVideoDetailActivity;
import com.pelmevex.zozo.activity.community.SpacialActivity;
import com.pelmevex.zozo.activity.community.TweetPlaceDetailActivity;
import com.pelmevex.zozo.activity.room.C11_TweetSendActivity;
import com.pelmevex.zozo.activity.room.TweetRedBagDetailActivity;
import com.pelmevex.zozo.adapter.L0_TweetAdapter;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.event.SetEvent;
import com.pelmevex.zozo.interf.PostListListener;
import com.pelmevex.zozo.interf.QueryLocationListener;
import com.pelmevex.zozo.interf.SendRooomTweetListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.LocationMgr;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.SettingMgr;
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
import org.json.JSONObject;

/**
 * 新增动态界面 ，点赞 ,发现
 */
public class K6_TweetActivity extends BaseActivity  implements
		  PostListListener, SwipeRefreshLayout.OnRefreshListener,FootUpdate.LoadMore,SendRooomTweetListener,QueryLocationListener{

    /**
     * Request code for the compose screen opened from the title bar; onActivityResult reloads the
     * feed when that screen returns RESULT_OK.
     */
    public static final int RESULT_REQUEST_NEW_TWEET = 10001;
	/**
	 * Request code for every detail screen opened from a post; a RESULT_OK result from any of them
	 * triggers onRefresh.
	 */
	public static final int RESULT_EDIT_TWEET = 10002;
	private String TAG = K6_TweetActivity.class.getSimpleName();
	
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Set by sendRequest before a fetch and cleared first thing in its callback; sendRequest,
	 * loadMore and onRefresh all return early while it is true, so at most one feed fetch is in
	 * flight at a time.
	 */
	boolean isLoading = false;

	private L0_TweetAdapter adapter;
	private ListView listView;
	/**
	 * Backing list shared with the adapter: sendRequest clears it on a fresh load and appends to
	 * it on load-more, deleteTweet removes from it, and each change is followed by
	 * adapter.resetData and notifyDataSetChanged.
	 */
	private List<Post> dataSource = new ArrayList<>();
	/**
	 * Dereferences swipeRefreshLayout without a null check, so it may only be called after
	 * initRefreshLayout or initViews has run.
	 */
	protected final boolean isRefreshing() {
		return swipeRefreshLayout.isRefreshing();
	}

	protected ArrayList<RoomDynamic> mData = new ArrayList<>();


	/**
	 * 1决定是否在走着悬挂上拉加载更多,默认为不加载
	 */
	boolean willLoadMore = false;

	
	/**
	 * Same precondition as isRefreshing: swipeRefreshLayout must already be looked up.
	 */
	protected final void setRefreshing(boolean refreshing) {
		swipeRefreshLayout.setRefreshing(refreshing);
	}
	
	/**
	 * Must run after setContentView, because it finds the layout by id and registers this activity
	 * as the OnRefreshListener that receives pull gestures in onRefresh.
	 */
	protected final void initRefreshLayout() {
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		// Set the color resources used in the progress animation from color resources.
		// The first color will also be the color of the bar that grows in response to a user swipe gesture.
		swipeRefreshLayout.setColorSchemeResources(R.color.green);	
	}
	
	/**
	 * The null check lets this be called safely before initRefreshLayout; enableSwipeRefresh below
	 * has no such check.
	 */
	protected final void disableRefreshing() {
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setEnabled(false);
		}
	}	
	
	protected final void enableSwipeRefresh(boolean bEnable) {
		swipeRefreshLayout.setEnabled(bEnable);
	}		
	
	/**
	 * Never reassigned in this class, so every feed, like and detail request sends room id 0.
	 */
	private long roomid = 0;
	/**
	 * The did of the last post in dataSource after a full page arrives; sendRequest sends it as
	 * the paging cursor when loading more, and onRedBagClicked forwards it to the owner's red
	 * envelope screen.
	 */
	private long lastid = 0;
	/**
	 * True only when the last successful page held 20 or more posts; loadMore refuses to fetch
	 * while it is false.
	 */
	boolean bCanLoadMore = false;
	/**
	 * When true, sendRequest shows the progress bar. onRefresh sets it to false so a pull gesture
	 * only shows the swipe spinner, and the fetch callback sets it back to true.
	 */
	private boolean isnotShowDialog = true;// 判断动画的显示
    private ImageView avatar;
	private TextView messager;

	/**
	 * Built from the server's "top" array; stays null until a fetch returns at least one top
	 * entry, and the header item opens it through onPostClicked.
	 */
	private Post TopPost;
	private ListItem1 one;
    private LinearLayout messagerli;
	/**
	 * Guards movenewcity so that repeated confirmations cannot publish the move post twice; it is
	 * cleared in the publish callback on any response.
	 */
	private boolean isRuning=false;
    private View blankLayout;
	/**
	 * Holds the text typed in the password dialog, because robRedBag reads it from this field as
	 * the "answer" parameter instead of taking it as an argument.
	 */
	String get_guessPwd;
	ImageView rob_redbag;

	/**
	 * 提供给外界的静态类R外界定制事件状态用
	 */
	public static K6_TweetActivity mK6_TweetActivity;

	/**
	 * The order matters: views must exist before initRefreshLayout and initViews look them up, and
	 * the adapter created in initViews must exist before sendRequest's callback calls resetData on
	 * it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k6_tweet_activity);
		// Static handle to the live instance; onDestroy clears it only when it still points at
		// this object.
		mK6_TweetActivity = this;
		initTitleBar();
		initRefreshLayout();
		initViews();
		// Registers this activity as the location listener; the result arrives later in
		// QueryCurrentLocationCompletion.
		seachLacation();
		sendRequest();

		checkTweetZan();
		// Subscribes with priority 170, so SetEvent posts reach onEventMainThread on the main
		// thread; onDestroy unregisters.
		EventBus.getDefault().register(this,170);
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
				finish();
			}
		});
		titleBar.setTitle("动态");
		titleBar.setTitleColor(Color.WHITE);
		titleBar.setActionTextColor(Color.WHITE);
        // The compose action opens C11_TweetSendActivity with roomId 0 and pubmode 2, and returns
        // through RESULT_REQUEST_NEW_TWEET so a successful post reloads the feed.
        ImageView addAction = (ImageView) titleBar.addAction(new TitleBar.ImageAction(R.drawable.ic_menu_write) {
			@Override
			public void performAction(View view) {
				Intent intent = new Intent(K6_TweetActivity.this, C11_TweetSendActivity.class);
				intent.putExtra("roomId", 0);
				intent.putExtra("pubmode", 2);
				startActivityForResult(intent, RESULT_REQUEST_NEW_TWEET);
			}
		});

	}

    /**
     * Receives SetEvent posts from any sender, this activity included. CHECKS_ZAN rechecks the
     * message banner, MME_REFRESHMOMENTS reloads the feed and CHECK_GONE hides the banner; any
     * other value, such as the CHECKS_VISIBILITY posted by checkTweetZan, falls through unhandled.
     */
    public void onEventMainThread(SetEvent setEvent){
        switch (setEvent){
            case CHECKS_ZAN:
				Log.e("[ZOZO]","k6一直被通知");
                checkTweetZan();//检查消息通知
                break;
            case MME_REFRESHMOMENTS:
				sendRequest();//重新加载消息
                break;
			case CHECK_GONE:
				messagerli.setVisibility(View.GONE);
				break;
        }
    }


	@Override
    public void onDestroy() {
        super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Compares before clearing, so destroying an older instance does not wipe the reference
		// that a newer instance set in onCreate.
		if (mK6_TweetActivity == this) {
			mK6_TweetActivity = null;
		}

		}
	public void seachLacation() {

		LocationMgr.instance().startLocation(this);

	}

	/**
	 * 初始化控件
	 */
	private void initViews ()
	{
		// The header holds the pinned top post. It is inflated with no parent and added to the
		// ListView before setAdapter is called, which older Android versions require for header
		// views.
		View headView = LayoutInflater.from(this).inflate(R.layout.headtickt, null);
		one= (ListItem1) headView.findViewById(R.id.one);
		one.setVisibility(View.VISIBLE);

        listView=(ListView)findViewById(R.id.listView);
		listView.addHeaderView(headView);

		// Empty-state view shown by setBlankLayout and by the failure path of sendRequest when
		// dataSource is empty.
		blankLayout = findViewById(R.id.layout_no_data);

        swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        avatar=(ImageView)findViewById(R.id.avatar);
        messager=(TextView)findViewById(R.id.messge);
        messagerli=(LinearLayout)findViewById(R.id.messageli);

		// The activity is passed twice: once as the Context and once as the PostListListener that
		// receives the row callbacks.
		adapter = new L0_TweetAdapter(this, this, dataSource);
		// Tapping the banner opens the like list, hides the banner locally and broadcasts
		// CHECK_GONE so other subscribers hide theirs too; this activity also receives that event
		// and hides the banner again.
		messagerli.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(K6_TweetActivity.this,ZanListActivity.class);
				startActivity(intent);
				messagerli.setVisibility(View.GONE);
				EventBus.getDefault().post(SetEvent.CHECK_GONE);

			}
		});
		one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes TopPost, which is still null if no fetch has returned a top entry yet.
				onPostClicked(TopPost);
			}
		});


		listView.setAdapter(adapter);
	}
	/**
	 * Shows the empty-state view exactly when dataSource has no posts; it does nothing if the view
	 * was not found in the layout.
	 */
	private void setBlankLayout() {
		if(blankLayout!=null){
			Log.d("[ZOZO]","setBlankLayout SIZE="+dataSource.size());
			if(dataSource.size()==0){
				blankLayout.setVisibility(View.VISIBLE);
			}else{
				blankLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Picks the detail screen from post.mode: 1 opens the column screen with the first picture, 2
	 * opens the video screen, 4 the place screen, 5 the red envelope screen, and any other value
	 * the generic detail screen. A post becomes mode 5 when sendRequest matched it to a red
	 * envelope. Each detail screen returns through RESULT_EDIT_TWEET, so a RESULT_OK result
	 * reloads the feed.
	 */
	@Override
	public void onPostClicked(Post post) {
		Log.e("[ZOZO]","mode"+post.mode+"uri"+post.pics);
		if (post.mode==1)
		{	//专栏
			ArrayList<String> tmpurl=post.pics;
			String uri;
			// An empty picture list falls back to a fixed default image address, so the "pic"
			// extra is never empty.
			if(tmpurl.size()>0)
			{
				uri=tmpurl.get(0);
			}else {
				uri="http://www.sample-host.example/img/jn180.png";
			}

			Intent gotoDetail = new Intent(K6_TweetActivity.this, SpacialActivity.class);
			gotoDetail.putExtra("globkey",post.globalkey);
			gotoDetail.putExtra("did",post.did);
			gotoDetail.putExtra("pic",uri);
			gotoDetail.putExtra("title",post.title);
			gotoDetail.putExtra("content",post.content);
			Log.d("[ZOZO]","专栏 did="+post.did+" title="+post.title+" content="+post.content);
			startActivityForResult(gotoDetail, RESULT_EDIT_TWEET);

		}
		else if(post.mode==2)
		{//视频
			// The video screen opens only when pics holds more than one entry; with zero or one
			// entry the tap does nothing.
			if (post.pics.size()>1){
				Intent gotoDetail = new Intent(K6_TweetActivity.this, L2_TweetVideoDetailActivity.class);
				gotoDetail.putExtra("tweetObject", post);
				gotoDetail.putExtra("roomId", roomid);
				// Every non-column screen receives the whole Post as the Serializable or
				// Parcelable extra "tweetObject" together with roomid, which is always 0 here.
				gotoDetail.putExtra("type", 1);//这里是教练的动态详情
				gotoDetail.putExtra("pingtai", 1);//这里是平台的动态详情
				startActivityForResult(gotoDetail, RESULT_EDIT_TWEET);
			}

		}
		else if(post.mode==4){
			Intent gotoDetail = new Intent(K6_TweetActivity.this, TweetPlaceDetailActivity.class);
		
			gotoDetail.putExtra("tweetObject", post);
			gotoDetail.putExtra("roomId", roomid);
			gotoDetail.putExtra("type", 1);//这里是教练的动态详情
			gotoDetail.putExtra("pingtai", 1);//这里是平台的动态详情
			startActivityForResult(gotoDetail, RESULT_EDIT_TWEET);
			Log.e("[ZOZO]","startActivityForResult onPostClicked="+RESULT_EDIT_TWEET);
		}
		else if(post.mode==5) {
			Intent gotoDetail = new Intent(K6_TweetActivity.this, TweetRedBagDetailActivity.class);

			gotoDetail.putExtra("tweetObject", post);
			gotoDetail.putExtra("roomId", roomid);
			gotoDetail.putExtra("type", 1);//这里是教练的动态详情
			gotoDetail.putExtra("pingtai", 1);//这里是平台的动态详情
			startActivityForResult(gotoDetail, RESULT_EDIT_TWEET);
			Log.e("[ZOZO]","startActivityForResult onPostClicked="+RESULT_EDIT_TWEET);
		}
		else{
			Intent gotoDetail = new Intent(K6_TweetActivity.this, L2_TweetDetailActivity.class);
			gotoDetail.putExtra("tweetObject", post);
			gotoDetail.putExtra("roomId", roomid);
			gotoDetail.putExtra("type", 1);//这里是教练的动态详情
			gotoDetail.putExtra("pingtai", 1);//这里是平台的动态详情
			startActivityForResult(gotoDetail, RESULT_EDIT_TWEET);
			Log.d("[ZOZO]","startActivityForResult onPostClicked="+RESULT_EDIT_TWEET);
			}
		}

	/**
	 * Opens the profile of the tapped user through Helper, passing false as the third argument.
	 */
	@Override
	public void onUserClicked(long globalkey) {
		Helper.gotoUserInfo(globalkey, this, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible, so the message banner catches up after the
		// user returns from another screen.
		checkTweetZan();
	}


	@Override
	public void onPause() {
		super.onPause();
		// Releases any inline video player started from a list row when the activity leaves the
		// foreground.
		JZVideoPlayer.releaseAllVideos();
	}

	/**
	 * Routes modes 1 and 2 the same way onPostClicked does, but without the "pingtai" extra. Every
	 * other mode, including 4 and 5, opens the generic detail screen here.
	 */
	@Override
	public void onComment(Post post) {
		//专栏
		if (post.mode==1) {
			ArrayList<String> tmpurl = post.pics;
			String uri;
			if (tmpurl.size() > 0) {
				uri = tmpurl.get(0);
			} else {
				uri = "http://www.sample-host.example/img/jn180.png";
			}
			Intent gotoDetail = new Intent(K6_TweetActivity.this, SpacialActivity.class);
			gotoDetail.putExtra("globkey", post.globalkey);
			gotoDetail.putExtra("did", post.did);
			gotoDetail.putExtra("pic", uri);
			gotoDetail.putExtra("title", post.title);
			gotoDetail.putExtra("content", post.content);
			startActivityForResult(gotoDetail, RESULT_EDIT_TWEET);
		}
 else if(post.mode==2)
			{//视频
        if (post.pics.size()>1){
            Intent gotoDetail = new Intent(K6_TweetActivity.this, L2_TweetVideoDetailActivity.class);
            gotoDetail.putExtra("tweetObject", post);
            gotoDetail.putExtra("roomId", roomid);
            gotoDetail.putExtra("type", 1);//这里是教练的动态详情
            startActivityForResult(gotoDetail, RESULT_EDIT_TWEET);
        }

		}
			else {
				Intent gotoDetail = new Intent(K6_TweetActivity.this, L2_TweetDetailActivity.class);
				gotoDetail.putExtra("tweetObject", post);
				gotoDetail.putExtra("roomId", roomid);
				gotoDetail.putExtra("type", 1);//这里是教练的动态详情
				startActivityForResult(gotoDetail, RESULT_EDIT_TWEET);
				Log.d("[ZOZO]","startActivityForResult onPostClicked="+RESULT_EDIT_TWEET);
			}

	}
	/**
	 * Toggles the like on one post. A post with cid 0 sends "1" and every other cid sends "0". On
	 * success cid flips between 0 and 1 and likenum moves with it: for example cid 0 with likenum
	 * 3 becomes cid 1 with likenum 4. A cid other than 0 or 1 sends "0" but changes nothing
	 * locally on success.
	 */
	@Override
	public void onLike(final Post post, final int position) 
	{
		HashMap<String, Object> params = new HashMap<>();
		// 点赞啊
		if(post.cid==0)
		{
			params.put("cid","1");
		}else {
			params.put("cid","0");
		}

		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", post.did);
		params.put("type", "clicklike");
		params.put("roomid",roomid);
		Log.e("[ZOZO]", "params = " + params);
		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject jo, int error) {
				boolean bResult = false;
				if (error == 0) {
                    Log.e("[ZOZO]","json = " + jo+"error"+error);
					// Only status 1 counts as success; a transport error or any other status
					// leaves the post unchanged and shows a toast.
					if (jo.optInt("status") == 1) {
						bResult = true;
					}
				}
				
				if (bResult) {
					// tweet and post are the same object, so the changes below edit the entry held
					// in dataSource directly, and notifying the adapter is enough to redraw the
					// row.
					Post tweet = post;
					// 点赞成功
					sendRequstLiuran(tweet.did);
					if(post.cid==0)
					{
						tweet.cid=1;
						post.likenum++;
					}else if(post.cid==1){
						tweet.cid=0;
						post.likenum--;
					}
					adapter.notifyDataSetChanged();//实时更新赞
				} else {
					showMiddleToast(R.string.tweet_like_failed);
					//点赞失败，状态保持不变
				}
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void done() {
			}
		});		 
	}

	/**
	 * 9：删除方法
	 */
	@Override
	public void onDelete(final Post post, final int position) {
	
		// The delete request is sent only after the user confirms; the confirm handler closes the
		// dialog first, then calls deleteTweet with the same post and row position.
		showDialog(getString(R.string.dlg_title_hint), getString(R.string.tweet_remove_hint), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				cancelAlertDialog();
				deleteTweet(post, position);
			}
		}, null,
				getString(R.string.txt_common_del),
				getString(R.string.btn_dialog_cancel));
	}

	/**
	 * Footer callback; goes through loadMore, so it obeys the same isLoading and bCanLoadMore
	 * guards.
	 */
	@Override
	public void onPullloadMore() {
		 loadMore();
		
	}



	/**
	 * Three outcomes. If the current user published the envelope, their own envelope details
	 * screen opens. Otherwise, if money is left, a type 2 envelope is claimed straight away and
	 * any other type first asks for a password or answer. If no money is left, a local "all taken"
	 * dialog is shown. moneyleft is parsed with Float.parseFloat, which throws
	 * NumberFormatException on a non-numeric string.
	 */
	@Override
	public void onRedBagClicked(final Post post, int position) {
		// The expected password comes from the envelope data held in the post, and the typed input
		// is compared with it below.
		final String pwd_from_bag = post.redbag.extext2;


		final int bg_id = post.redbag.bagid;
		float moneyleft = Float.parseFloat(post.redbag.moneyleft);
        long nowID = Login.instance().globalkey;
		long bagpublisher_id = post.redbag.globalkey;
		if (nowID == bagpublisher_id){
			Intent intent = new Intent(K6_TweetActivity.this, SelfShowRedBagInfo.class);
			Bundle bundle = new Bundle();

			bundle.putString("bagidKey", "" + bg_id);
			bundle.putString("lastidKey", "" + lastid);
			bundle.putString("bagMoneyKey", post.redbag.money);
			intent.putExtras(bundle);
			Log.e(TAG, "点击红包后：bg_id：" + bg_id + "lastid：" + lastid);
			startActivity(intent);
		}else {
			if (moneyleft > 0) {
				if (post.redbag.type == 2) {//不用密码的红包
					showRobCommonDialog(bg_id,post);
				} else {
					View inflate_rob_pwd_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_rob_redbag_pwd, null);
					TextView tv_nickname = (TextView) inflate_rob_pwd_dialog.findViewById(R.id.dl_tv_nickname);
					tv_nickname.setText(post.name);
					TextView rob_mention = (TextView) inflate_rob_pwd_dialog.findViewById(R.id.dl_tv_hint);
					rob_mention.setText(post.redbag.extext);
					final Dialog rob_dlg = new Dialog(this);
					rob_dlg.setContentView(inflate_rob_pwd_dialog);
					rob_dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					TextView rob_dl_close = (TextView) inflate_rob_pwd_dialog.findViewById(R.id.dl_close);
					TextView rob_dl_confirm_answered = (TextView) inflate_rob_pwd_dialog.findViewById(R.id.button_answered_confirm);
					ImageView rob_iv_avatar = (ImageView) inflate_rob_pwd_dialog.findViewById(R.id.dl_iv_avatar);
					//显示头像
					String path = MsgMgr.instance(this).getLocalAvatarPath(post.globalkey);
					String uri;
					File file = new File(path);
					if (!file.exists() || !file.isFile()) {
						uri = WebMgr.composeAvatarPath(post.avatar);
					} else {
						uri = "file://" + path;
					}
					Log.e(TAG, "头像的路径*****头像的路径" + uri);
					ImageLoader.getInstance().displayImage(uri, rob_iv_avatar, ImageLoadTool.optionsAvatar);
					final EditText rob_dl_input = (EditText) inflate_rob_pwd_dialog.findViewById(R.id.dl_et_inputpwd_guess);
					rob_dl_close.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							rob_dlg.dismiss();
						}
					});
					rob_dl_confirm_answered.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.e(TAG, "确定按钮被点击了setOnClickListener的onClick方法执行了");
							confirmPassword();
						}

						// For a type 4 question envelope, any non-empty answer is accepted locally
						// and the server judges it. For every other type, the trimmed input must
						// equal extext2 exactly before a claim is sent: for example, extext2 "abc"
						// and input " abc " match after trimming. A mismatch shows a toast and
						// keeps the dialog open.
						private void confirmPassword() {
							Log.e(TAG, "get_guessPwd判断了confirmPassword是：2131296688");
							get_guessPwd = rob_dl_input.getText().toString().trim();
							// 弹出dialog从这里开始的
							//判定是不是问答题红包
							if (post.redbag.type == 4) {
								if (get_guessPwd.length() <= 0) {
									Toast.makeText(K6_TweetActivity.this, "请回答问题", Toast.LENGTH_SHORT).show();
								} else {
									rob_dlg.dismiss();
									robRedBag(pwd_from_bag, bg_id, post);
								}

							} else {
								// 是不是密码类型的红包
								if (get_guessPwd.equals(pwd_from_bag)) {
									Log.e(TAG, "dialog中拿到输入的密码get_guessPwd");
									Log.e(TAG, "条目拿到的红包密码pwd_from_bg");
									rob_dlg.dismiss();
									robRedBag(pwd_from_bag, bg_id, post);
								} else {
									Toast.makeText(K6_TweetActivity.this, "密码不正确", Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
					Context context = rob_dlg.getContext();
					// Looks up the platform's title divider by resource name and, if the dialog
					// has one, paints it with color 0, which is fully transparent.
					int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
					View divider = rob_dlg.findViewById(dividerId);
					if (divider != null) {
						divider.setBackgroundColor(0);
					}
					// The window size is set after show: 75% of the screen width and 50% of its
					// height, so a 1080×1920 screen gives an 810×960 dialog. Touching outside the
					// dialog does not close it.
					rob_dlg.show();
					DisplayMetrics d = context.getResources().getDisplayMetrics();
					int width = d.widthPixels;
					int height = d.heightPixels;
					WindowManager.LayoutParams layoutParams = rob_dlg.getWindow().getAttributes();
					layoutParams.width = (int) (width * 0.75);
					layoutParams.height = (int) (height * 0.5);
					rob_dlg.setCanceledOnTouchOutside(false);
					rob_dlg.getWindow().setAttributes(layoutParams);
				}
			} else {
				// 抢过之后点击粗来的dialog
				showRobbedOverDialog(post, position);
			}
		}
    }

	/**
	 * Sends a claim request with get_guessPwd as the answer. On status 1 it shows the amount from
	 * "data" in a success dialog and reloads the feed; each known failure status has its own
	 * toast, and any other status or a transport error shows a generic error toast.
	 */
	private void robRedBag(String pwd_from_bag, int bg_id, final Post post) {
		//type模式下产生的弹出框
		Log.e(TAG, "抢红包密码正确，继续弹出抢成功的dialog了");
		HashMap<String, Object> params = new HashMap<>();
		params.put("type", "getredbag");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("bagid", bg_id);//加的红包的ID
		params.put("answer", get_guessPwd);
		Log.e(TAG, "params=======" + params.keySet());
		WebMgr.instance().request_Redbag(params, new WebMgrCompletion() {
		@Override
            public void parseJson(JSONObject jo, int error) {

                Log.e(TAG, "parseJson*****parseJson****parseJson中的error" + error);
                Log.e(TAG, "请求红包返回的json" + jo.toString());
                if (error == 0) {
                    int status = jo.optInt("status");
                    Log.e(TAG, "parseJson*****parseJson****parseJson中的status" + status);
                    if (status == 1) {//红包没有问题
                        View inflate_robed_try_again = LayoutInflater.from(K6_TweetActivity.this).inflate(R.layout.dialog_rob_over_or_not, null);
                        final Dialog robSuccess_Dialog = new Dialog(K6_TweetActivity.this);
                        LinearLayout robbed = (LinearLayout) inflate_robed_try_again.findViewById(R.id.dl_ll_robbed);
                        robbed.setVisibility(View.VISIBLE);
                       TextView tv1=(TextView)inflate_robed_try_again.findViewById(R.id.tv_robbed_howmuch);
                        String robed_number = jo.optString("data");
                        Log.e(TAG, "密码红包抢了多少钱" + robed_number);
                        tv1.setText(robed_number);
                        TextView restore_to_count= (TextView) inflate_robed_try_again.findViewById(R.id.restore_to_count);
                        restore_to_count.setVisibility(View.VISIBLE);



                        //在弹出的抢红包的dialog中恢复到钱袋
                        TextView remain_times = (TextView) inflate_robed_try_again.findViewById(R.id.dl_tv_redbag_over);
                        remain_times.setVisibility(View.GONE);
                        robSuccess_Dialog.setContentView(inflate_robed_try_again);

                        // sendRequest is asynchronous, so the new amounts appear only when its
                        // callback resets the adapter; the resetData call here redraws the list
                        // that is currently held.
                        sendRequest();
                        adapter.resetData(dataSource);
                        adapter.notifyDataSetChanged();// 刷新页面数据，更新钱数


                        robSuccess_Dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        TextView close_try_again = (TextView) inflate_robed_try_again.findViewById(R.id.dl_close_another);
                        ImageView rod_avatar = (ImageView) inflate_robed_try_again.findViewById(R.id.civ_avatar);
                        TextView rod_who = (TextView) inflate_robed_try_again.findViewById(R.id.tv_show_redbag_sb);
                        rod_who.setText(post.name + "的红包");
                        //显示头像
                        String path = MsgMgr.instance(K6_TweetActivity.this).getLocalAvatarPath(post.globalkey);
                        String uri2;
                        File file = new File(path);
                        if (!file.exists() || !file.isFile()) {
                            uri2 = WebMgr.composeAvatarPath(post.avatar);
                        } else {
                            uri2 = "file://" + path;
                        }
                        ImageLoader.getInstance().displayImage(uri2, rod_avatar, ImageLoadTool.optionsAvatar);
                        close_try_again.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                robSuccess_Dialog.dismiss();
                            }
                        });
                        Context context = robSuccess_Dialog.getContext();
                        int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
                        View divider = robSuccess_Dialog.findViewById(dividerId);
                        if (divider != null) {
                            divider.setBackgroundColor(0);
                        }
                        robSuccess_Dialog.show();
                        DisplayMetrics d = context.getResources().getDisplayMetrics();
                        int width = d.widthPixels;
                        int height = d.heightPixels;
                        WindowManager.LayoutParams layoutParams = robSuccess_Dialog.getWindow().getAttributes();
                        layoutParams.width = (int) (width * 0.75);
                        // Unlike the password dialog, the result dialogs take 80% of the screen
                        // height.
                        layoutParams.height = (int) (height * 0.8);
                        robSuccess_Dialog.setCanceledOnTouchOutside(false);

                        robSuccess_Dialog.getWindow().setAttributes(layoutParams);
                        adapter.notifyDataSetChanged();
                    }else  if(status==1121){//红包不存在
                        Toast.makeText(K6_TweetActivity.this, "红包不存在...", Toast.LENGTH_SHORT).show();

                    }else  if(status==1122){//红包以领完
                        Toast.makeText(K6_TweetActivity.this, "红包以领完...", Toast.LENGTH_SHORT).show();
                    }else  if(status==1123){//红包以领过
                        Toast.makeText(K6_TweetActivity.this, "红包以领过不能重复...", Toast.LENGTH_SHORT).show();
                    }else  if(status==1124){//自己发的红包
                        Toast.makeText(K6_TweetActivity.this, "自己发的红包不能领...", Toast.LENGTH_SHORT).show();
                    }else  if(status==1125){//红包过期
                        Toast.makeText(K6_TweetActivity.this, "红包过期...", Toast.LENGTH_SHORT).show();
                    }else  if(status==1126){//密码错误
                        Toast.makeText(K6_TweetActivity.this, "密码错误,请再试一次...", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(K6_TweetActivity.this, "领红包错误,请报告联系星河圈官方", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(K6_TweetActivity.this, "红包请求错误,请联系星河圈官方", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void done() {

            }
        });
    }

	/**
	 * Claims an envelope that needs no password: the same request as robRedBag but with an empty
	 * answer and no dialog before it. On success it shows the result dialog first and then reloads
	 * the feed.
	 */
	private void showRobCommonDialog(int bg_id, final Post post) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("type", "getredbag");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("bagid", bg_id);//加的红包的ID
		params.put("answer", "");
		Log.e(TAG, "params=======抢普通红包的参数" + params);
		WebMgr.instance().request_Redbag(params, new WebMgrCompletion() {
			@Override
				public void parseJson(JSONObject jo, int error) {

					Log.e(TAG, "parseJson*****parseJson****parseJson中的error" + error);
					if (error == 0) {
						int status = jo.optInt("status");
						Log.e(TAG, "parseJson*****parseJson****parseJson中的status" + status);
						// Success handling mirrors robRedBag; the status codes below map to the
						// same toasts.
						if (status == 1) {//红包没有问题
							View inflate_robed_try_again = LayoutInflater.from(K6_TweetActivity.this).inflate(R.layout.dialog_rob_over_or_not, null);
							final Dialog robSuccess_Dialog = new Dialog(K6_TweetActivity.this);
							LinearLayout robbed = (LinearLayout) inflate_robed_try_again.findViewById(R.id.dl_ll_robbed);
							robbed.setVisibility(View.VISIBLE);
							TextView tv1 = (TextView) inflate_robed_try_again.findViewById(R.id.tv_robbed_howmuch);
							String robed_number = jo.optString("data");
							Log.e(TAG, "密码红包抢了多少钱" + robed_number);
							tv1.setText(robed_number);
                            TextView restore_to_count = (TextView) inflate_robed_try_again.findViewById(R.id.restore_to_count);
                            restore_to_count.setVisibility(View.VISIBLE);

							//在弹出的抢红包的dialog中恢复到钱袋
                            TextView remain_times = (TextView) inflate_robed_try_again.findViewById(R.id.dl_tv_redbag_over);
                            remain_times.setVisibility(View.GONE);
							robSuccess_Dialog.setContentView(inflate_robed_try_again);

							robSuccess_Dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
							TextView close_try_again = (TextView) inflate_robed_try_again.findViewById(R.id.dl_close_another);
							ImageView rod_avatar = (ImageView) inflate_robed_try_again.findViewById(R.id.civ_avatar);
							TextView rod_who = (TextView) inflate_robed_try_again.findViewById(R.id.tv_show_redbag_sb);
							rod_who.setText(post.name + "的红包");
							//显示头像
							String path = MsgMgr.instance(K6_TweetActivity.this).getLocalAvatarPath(post.globalkey);
							String uri2;
							File file = new File(path);
							if (!file.exists() || !file.isFile()) {
								uri2 = WebMgr.composeAvatarPath(post.avatar);
							} else {
								uri2 = "file://" + path;
							}
							ImageLoader.getInstance().displayImage(uri2, rod_avatar, ImageLoadTool.optionsAvatar);
							close_try_again.setOnClickListener(new View.OnClickListener() {//取消按钮没什么逻辑
								@Override
								public void onClick(View v) {
									robSuccess_Dialog.dismiss();
								}
							});
							Context context = robSuccess_Dialog.getContext();
							int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
							View divider = robSuccess_Dialog.findViewById(dividerId);
							if (divider != null) {
								divider.setBackgroundColor(0);
							}
							robSuccess_Dialog.show();
							DisplayMetrics d = context.getResources().getDisplayMetrics();
							int width = d.widthPixels;
							int height = d.heightPixels;
							WindowManager.LayoutParams layoutParams = robSuccess_Dialog.getWindow().getAttributes();
							layoutParams.width = (int) (width * 0.75);
							layoutParams.height = (int) (height * 0.8);
							robSuccess_Dialog.setCanceledOnTouchOutside(false);

							robSuccess_Dialog.getWindow().setAttributes(layoutParams);
							sendRequest();
							adapter.resetData(dataSource);
							adapter.notifyDataSetChanged();// 刷新页面数据，更新钱数
						} else if (status == 1121) {//红包不存在
							Toast.makeText(K6_TweetActivity.this, "红包不存在...", Toast.LENGTH_SHORT).show();
						} else if (status == 1122) {//红包以领完
							Toast.makeText(K6_TweetActivity.this, "红包以领完...", Toast.LENGTH_SHORT).show();
						} else if (status == 1123) {//红包以领过
							Toast.makeText(K6_TweetActivity.this, "红包以领过不能重复...", Toast.LENGTH_SHORT).show();
						} else if (status == 1124) {//自己发的红包
							Toast.makeText(K6_TweetActivity.this, "自己发的红包不能领...", Toast.LENGTH_SHORT).show();
						} else if (status == 1125) {//红包过期
							Toast.makeText(K6_TweetActivity.this, "红包过期...", Toast.LENGTH_SHORT).show();
						} else if (status == 1126) {//密码错误
							Toast.makeText(K6_TweetActivity.this, "密码错误,请再试一次...", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(K6_TweetActivity.this, "领红包错误,请报告联系星河圈官方", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(K6_TweetActivity.this, "红包请求错误,请联系星河圈官方", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void done() {

				}
			});

	}

	/**
	 * A purely local dialog that tells the user the envelope is empty; no request is sent.
	 */
	private void showRobbedOverDialog(Post post, int position) {
		View inflate_finished_try_again = LayoutInflater.from(this).inflate(R.layout.dialog_redbag_robbed_over, null);
		final Dialog dlg_robed_try_again = new Dialog(this);
        dlg_robed_try_again.setContentView(inflate_finished_try_again);
		dlg_robed_try_again.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView close_try_again = (TextView) inflate_finished_try_again.findViewById(R.id.dl_close_another_over);
		TextView redbag_over = (TextView) inflate_finished_try_again.findViewById(R.id.dl_tv_redbag_over_really);
		redbag_over.setVisibility(View.VISIBLE);
		ImageView rod_avatar = (ImageView) inflate_finished_try_again.findViewById(R.id.civ_avatar);
		TextView rod_who = (TextView) inflate_finished_try_again.findViewById(R.id.tv_show_redbag_sb_over);
		rod_who.setText(post.name + "的红包");
		//显示头像
		String path = MsgMgr.instance(K6_TweetActivity.this).getLocalAvatarPath(post.globalkey);
		String uri;
		File file = new File(path);
		if (!file.exists() || !file.isFile()) {
			uri = WebMgr.composeAvatarPath(post.avatar);
		} else {
			uri = "file://" + path;
		}
		ImageLoader.getInstance().displayImage(uri, rod_avatar, ImageLoadTool.optionsAvatar);
		close_try_again.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg_robed_try_again.dismiss();
			}
		});
		// Uses the activity's own resources rather than the dialog's context to find the divider
		// id and the display size.
		int dividerId = getResources().getIdentifier("android:id/titleDivider", null, null);
		View divider = dlg_robed_try_again.findViewById(dividerId);
		if (divider != null) {
			divider.setBackgroundColor(0);
		}
		dlg_robed_try_again.show();
		DisplayMetrics d = getResources().getDisplayMetrics();
		int width = d.widthPixels;
		int height = d.heightPixels;
		WindowManager.LayoutParams layoutParams = dlg_robed_try_again.getWindow().getAttributes();
		layoutParams.width = (int) (width * 0.75);
		layoutParams.height = (int) (height * 0.8);
		dlg_robed_try_again.setCanceledOnTouchOutside(false);
		dlg_robed_try_again.getWindow().setAttributes(layoutParams);
	}


	/**
	 * Both request codes react the same way: RESULT_OK calls onRefresh, which reloads the feed and
	 * the message banner; canceled results are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("[ZOZO]", "K6_TweetFragment onActivityResult=" + requestCode +"   resultCode "+ resultCode);
		if (requestCode==RESULT_REQUEST_NEW_TWEET)
		{
			if (resultCode==RESULT_OK)//发表了动态再重新刷新
			{
				Log.e("[ZOZO]", "K6_TweetFragment onActivityResult______redBags=" + requestCode);
				onRefresh();
			}
		}
		else if(requestCode==RESULT_EDIT_TWEET)
		{
			if(resultCode==RESULT_OK)
			{
				onRefresh();
			}
		}
	}

	/**
	 * Loads one page of the feed. willLoadMore is copied into the final bLoadMore and reset at
	 * once, so the callback knows whether this was a fresh load or a next page. A fresh load sends
	 * lastid 0 and replaces dataSource, while a next page sends the stored lastid and appends to
	 * it. Returns immediately while another fetch is running.
	 */
	private void sendRequest(){
		if(isLoading){
			return;
		}
		isLoading = true;
		if (isnotShowDialog) {
			showProgressBar(true);
		}
		HashMap<String, Object> params = new HashMap<>();
		params.put("type", "fetchroomtweets");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		// Mode 2 is always sent; roomid and mode together select which feed the server returns.
		params.put("mode",2);//区别于教练的动态也没必要了
		final boolean bLoadMore = willLoadMore;
		willLoadMore = false;
		if (bLoadMore) {
			params.put("lastid", lastid);
		} else {
			params.put("lastid", 0);
		}
		params.put("roomid", roomid);
		Log.e("[ZOZO]", "params----->tweet;" + params);
		WebMgr.instance().request_roomdiscuz(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject jo, int error) {
				// The flags are reset before the response is checked, so a failed or malformed
				// response still unlocks the next fetch and stops the spinner.
				isnotShowDialog = true;
				isLoading = false;
				swipeRefreshLayout.setRefreshing(false);
				showProgressBar(false);
				if (error == 0) {
					Log.e("[ZOZO]", "json----->tweet;" + jo);
					if (jo.optInt("status") == 1) {
						// A fresh load clears the list only after the server confirmed status 1,
						// so a failed reload keeps the old posts on screen.
						if(!bLoadMore){
							dataSource.clear();
						}

						JSONArray dataArray = jo.optJSONArray("data");
						JSONArray dataArray2 = jo.optJSONArray("top");
						Log.e("[ZOZO]", "json----->tweet;" + jo);
						Log.e("[ZOZO]", "JSONArray----->dataArray;" + dataArray);
						Log.e("[ZOZO]", "JSONArray----->dataArray2;" + dataArray2);
						//红包
						JSONArray rbArray = jo.optJSONArray("redbag");
						Log.e(TAG, "rbArray=红包数据啊红包数据" + rbArray);

							// Posts are appended in server order; null entries in the array are
							// skipped.
							if(dataArray!=null&&dataArray.length()>0){
								if(dataArray!=null) {
									for (int i = 0; i < dataArray.length(); i++) {
										JSONObject tweetJson = dataArray.optJSONObject(i);//JSONArray里面的是JSONObject;
										if (tweetJson != null) {
                                                Post tweetObject = new Post();

												tweetObject.fromJson(tweetJson);//这个dataSourse也要用来刷新列表，也就是说我把它刷新下就行了。差个值而已。

												dataSource.add(tweetObject);
										}
								}
							}
								// Each valid top entry overwrites TopPost, so the last one wins.
								// Its content has <p> tags swapped for <span> before hyperlink
								// coloring, and the header shows the plain-text result. Top
								// entries are read only when the "data" array is non-empty.
								if (dataArray2 != null && dataArray2.length() > 0) {
									if (dataArray2 != null) {
										for (int i = 0; i < dataArray2.length(); i++) {
											JSONObject tweetJson2 = dataArray2.optJSONObject(i);//JSONArray里面的是JSONObject;
											if (tweetJson2 != null) {
												Log.e("[ZOZO]", "置顶的东西tweetJson" + tweetJson2.toString());

												TopPost = new Post();
												TopPost.fromJson(tweetJson2);
												Spannable spannable = Global.changeHyperlinkColor(TopPost.content.trim().replace("<p>", "<span>").replace("</p>", "</span>"));
												one.setText(spannable.toString());

											}
										}

									}
								}


								// The page size is 20: a page of 20 or more sets lastid to the did
								// of the last post in dataSource and allows another load, while
								// for example a page of 7 stops paging. A missing or empty "data"
								// array also stops paging.
								if (dataArray.length() >= 20) {

									lastid = dataSource.get(dataSource.size() - 1).did;
									bCanLoadMore = true;
								} else {
									bCanLoadMore = false;
								}
							}else {
								bCanLoadMore = false;
							}

						// Each red envelope marks the first post in dataSource whose did equals
						// its oid, setting mode 5 and attaching the envelope; this is what sends
						// later taps to the red envelope paths. Envelopes without a matching post
						// are dropped.
						if (rbArray != null && rbArray.length() > 0) {

							for (int i = 0; i < rbArray.length(); i++) {
								JSONObject rbJson = rbArray.optJSONObject(i);//JSONArray里面的是JSONObject
								if (rbJson != null) {
									Redbag rb = new Redbag();
									rb.fromJson(rbJson);
									// 只标记第一条对应的动态
									for(Post post : dataSource) {
										if (post.did == rb.oid){
											post.mode = 5;
											post.redbag = rb;
											break;
										}
									}
								}
							}
						}

						// The adapter is reset only after all parsing and marking, so it never
						// shows a half-built list.
						adapter.resetData(dataSource);
						adapter.notifyDataSetChanged();//更新挂单状态
	
						setBlankLayout();
					} else {
						showMiddleToast("数据异常");
					}
				} else {
					// On a transport failure the posts already loaded stay in place, and the
					// empty-state view reflects whatever dataSource still holds.
					showMiddleToast("请求失败，请检查网络");//红包可能也到这里了
					//这里已经加载了条目的
					if(dataSource.size()==0){
						blankLayout.setVisibility(View.VISIBLE);
					}else{
						blankLayout.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void done() {
			}
		});
	}
	/**
	 * Fetches the next page only when no fetch is running and the last page was full; it sets
	 * willLoadMore so sendRequest sends lastid and appends.
	 */
	@Override
	public void loadMore(){
		if(isLoading||!bCanLoadMore){
			return;
		}
		
		Log.d("[ZOZO]","tweet loadMore");
		willLoadMore = true;
		sendRequest();
		

	}
	/**
	 * 检测点赞经验
	 */
	public void checkTweetZan(){
		HashMap<String, Object> params = new HashMap<>();
		params.put("type", "clicklist");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("mode",1);
		Log.e("[ZOZO]", "k6checkTweetZanparams----->tweet;" + params);
		WebMgr.instance().request_roomdiscuz(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject jo, int error) {
				if (error == 0) {
					Log.e("[ZOZO]", "k6checkTweetZanjson----->tweet;" + jo);
					int status = jo.optInt("status");
					Log.e("[ZOZO]","status;"+status);
					if (jo.optInt("status") == 1) {
						//自己收到点赞的消息放这里面

						JSONArray data1 = jo.optJSONArray("apply");
						JSONArray data2 = jo.optJSONArray("click");

						// Both arrays are dereferenced without null checks, so the response must
						// contain "apply" and "click" arrays when status is 1.
						Log.e("[ZOZO]", "k6checkTweetZanjson----->dataArray;" + (data1.length()));

						if (((data1.length() > 0)||(data2.length()>0))){
							messagerli.setVisibility(View.VISIBLE);
							// Drawable alpha runs from 0 to 255, so 80 makes the banner background
							// roughly one third opaque.
							messagerli.getBackground().setAlpha(80);
							EventBus.getDefault().post(SetEvent.CHECKS_VISIBILITY);
							JSONObject object=null;
							if(data1.length()>0) {
							 object = data1.optJSONObject(0);
							}else {
							 object = data2.optJSONObject(0);
							}
							Post post = new Post();
							post.fromJson(object);
							String path3 = WebMgr.composeAvatarPath(post.avatar);
							ImageLoader.getInstance().displayImage(path3, avatar, ImageLoadTool.optionsAvatar);

							int messageCount=data1.length()+data2.length();
							messager.setText("您有"+messageCount+"条消息");

						}else {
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
	 * Called by the swipe gesture and after returning from child screens. It forces a fresh first
	 * page without the progress bar and refreshes the message banner; while a fetch is running it
	 * does nothing, which also skips the banner check.
	 */
	@Override
	public void onRefresh() {
		if(isLoading){
			return;
		}
		
		Log.d("[ZOZO]","tweet onRefresh");
		
		willLoadMore = false;
		isnotShowDialog = false;
		sendRequest();
		checkTweetZan();

	}
	//删帖
	public void deleteTweet(final Post tweet, final int position) 
	{
		// Sends the delete request and, on status 1, removes the same Post object from dataSource
		// and scrolls the list near the old row; any transport error or other status falls through
		// to the failure toast.
		HashMap<String, Object> params = new HashMap<>();
		params.put("type", "deldiscuz");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", tweet.did);
		Log.e("[ZOZO]","PARAMS"+params.toString());
		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject jo, int error) {
				if (error == 0) {
					if (jo.optInt("status") == 1) {
						//成功 
						
						Log.e("[ZOZO]", "json"+jo.toString());
						
						dataSource.remove(tweet);
						adapter.resetData(dataSource);
						adapter.notifyDataSetChanged();
						// position is the row index that the adapter passed to onDelete.
						listView.setSelection(position);
						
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
	
	/**
	 * Called by the adapter after a post is sent from a row; it reloads the feed, subject to the
	 * isLoading guard.
	 */
	@Override
	public void sendTweetClicked(Post object) {
		sendRequest();
	}
    /**
     *
     * @param tid 参数为did行话点赞的接口参数
     */
	private void sendRequstLiuran(int tid) {
		// Reports that the post with this did was read; the response status and "data" array are
		// only read and logged, and nothing on screen changes.
		HashMap<String, Object> params = new HashMap<>();
		params.put("type", "readdis");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("did", tid);
		Log.e("[ZOZO]", "sendRequstLiuran请求详情params;" + params.toString());
		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject jo, int error) {
				if (error == 0) {
					Log.e("[ZOZO]", "sendRequstLiuran请求详情json----->tweet;" + jo);
					int status = jo.optInt("status");
					JSONArray UserArray = jo.optJSONArray("data");
				}
			}

			@Override
			public void done() {
			}

		});
	}
	/**
	 * Runs for each location result. On success it first reads the previously stored city and
	 * coordinates, then overwrites them with the new fix. The move prompt appears only when a
	 * previous city and nonzero coordinates exist and the city name has changed: for example,
	 * stored city A and a new fix in city B show the dialog, and confirming calls movenewcity with
	 * both positions.
	 */
	@Override
	public void QueryCurrentLocationCompletion(LatLng ptGPS, String szAddress,
											   String szCity, boolean bResult) {
		if(bResult)
		{
				String szCityPre="";
				double dLatitudePre=0.0;
				double d_LongitudePre=0.0;
				SharedPreferences sharedPreferences = getSharedPreferences("movecity",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// The old values must be read before the editor commits, or the comparison below
				// would see the new fix.
				szCityPre=sharedPreferences.getString("city","");
				dLatitudePre=sharedPreferences.getFloat("latitude",0f);
				d_LongitudePre=sharedPreferences.getFloat("longitude",0f);
				editor.putString("city", szCity);
				// Coordinates are stored as float, so the saved values lose precision compared
				// with the double from the fix.
				editor.putFloat("latitude", (float)ptGPS.latitude);
				editor.putFloat("longitude", (float)ptGPS.longitude);
				// commit writes synchronously, so the values are saved before the dialog can
				// appear.
				editor.commit();

				if(szCityPre.isEmpty()|| dLatitudePre==0.0|| d_LongitudePre==0.0)
				{

				}else{

					//移民提示，在这个城市停留是否抒怀

					if(szCity.equals(szCityPre))
					{
						// 还在老家
					}
					else
					{
						// 家人，我来了
						final String szOldcity=szCityPre;
						final double dlatiOld=dLatitudePre;
						final double dlongiOld=d_LongitudePre;
						final String szNewcity=szCity;
						final double dlatiNew=ptGPS.latitude;
						final double dlongiNew=ptGPS.longitude;
						// Stores the new position so that webUploadLocation, called after a
						// successful publish, sends it.
						SettingMgr.instance(K6_TweetActivity.this).currentLocation = ptGPS;
						showDialog("", "您到达了"+szNewcity+"，发个动态告诉小伙伴们吧.", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								movenewcity(szOldcity,dlatiOld,dlongiOld,szNewcity,dlatiNew,dlongiNew);
								cancelAlertDialog();

							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								cancelAlertDialog();
							}
						}, "现在就去", "以后再说");
					}
				}
		}
	}
	// 迁移提醒
	private  void movenewcity( String szOldcity, double dlatiOld,double dlongiOld,
							   String szNewcity, double dlatiNew,double dlongiNew) {
		// Returns at once if a publish is already running; isRuning is set back to false in the
		// callback.
		if(isRuning==true) {
			return;
		}else {
			isRuning=true;
		}
		// The raw old and new city names and coordinates are sent in the "url" parameter, while
		// the readable summary goes in "content".
		String szOldnew = "oldcity="+szOldcity+" lati="+dlatiOld+" longi="+dlongiOld+" newcity="+szNewcity+" lati="+dlatiNew+" longi="+dlongiNew;
		// AMapUtils returns the straight-line distance in meters. Under 1000 it is truncated to
		// whole meters, for example 850.6 becomes "850米"; otherwise it is shown in kilometers with
		// one decimal, for example 12345 becomes "12.3公里".
		float m=AMapUtils.calculateLineDistance(new LatLng(dlatiOld,dlongiOld),new LatLng(dlatiNew,dlongiNew));
		String szKilo;
		String szInfomsg;
		if(m<1000)
		{
			int imeter=(int)m;
			szKilo=szInfomsg = imeter+"米";
		}else{
			String szUnit = String.format("%.1f公里", m/1000);
			szKilo=szUnit;
		}
		// The published text has the form "old city-new city-distance".
		szInfomsg=szOldcity +"-"+szNewcity +"-"+szKilo;

		// The device model string is sent as the "phone" field.
		String szPhone = Build.MODEL;
		HashMap<String, Object> params = new HashMap<>();
		params.put("type", "crediscuz");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("content", szInfomsg);
		params.put("url", szOldnew);
		params.put("latitude", dlatiNew);
		params.put("longitude", dlongiNew);
		params.put("phone", szPhone);
		params.put("roomid", "");
		// Mode 4 is the place post type that onPostClicked routes to TweetPlaceDetailActivity.
		params.put("mode",4);
		params.put("visible",0);
		params.put("title","");
		params.put("locahost","");
		Log.d("[ZOZO]", "发布动态params:" + params);
		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject jo, int error) {
				showProgressBar(false);
				isRuning=false;
				if (error == 0) {
					Log.d("[ZOZO]", "发布动态:" + jo);
					int status = jo.optInt("status");
					// "data" is read as an int for the failure messages below, where the server
					// puts a number there; on success the same key holds an object, which is
					// parsed separately.
					int suggestion = jo.optInt("data");
					if (status == 1) {
						// 成功
						JSONObject tweetJson = jo.optJSONObject("data");
						// Success needs both status 1 and an object in "data"; it then uploads the
						// new position and reloads the feed, and a status 1 response without that
						// object ends at the generic failure toast.
						if (tweetJson != null) {
							Post newTweet = new Post();
							newTweet.fromJson(tweetJson);

							
							showMiddleToast(R.string.tweet_send_ok);
							webUploadLocation(SettingMgr.instance(K6_TweetActivity.this).currentLocation);
							onRefresh();

							return;
						}
					}
					else {
						// 返回失败
						if(status==342){
							showMiddleToast("欢迎使用星河圈，每"+suggestion+"分钟内只能发布一条动态，请稍后再发");
							return;
						}else if(status==341){
							showMiddleToast("您每天只能发布"+suggestion+"条动态,您今日已到达上限");
							return;
						}else if(status==340){
							if(suggestion==2){
								int start = jo.optInt("start");
								int end = jo.optInt("end");
								// start and end are in seconds, so dividing by 86400 gives whole
								// days, truncated: for example start 0 and end 259200 give 3 days.
								int days = (end-start)/(24*60*60) ;
								showMiddleToast("你已被平台禁言"+days+"天");
							}
							else{
								showMiddleToast("你已被平台停用");
							}
							return;
						}else if(status==350) {
							showMiddleToast("您的内容包含敏感词汇");
							return;
						}
					}


				}
				// Reached on a transport error, on an unlisted status, or on status 1 without a
				// post object.
				showMiddleToast(R.string.tweet_send_failed);
			}
				@Override
				public void done() {
				}
		});
	}
	

	/**
	 * 上传位置信息
	 */
	private void webUploadLocation(LatLng ptLocation) {

		// Skips the upload when no user is logged in or the web layer has not reached the
		// logged-in state.
		if (Login.instance().globalkey <= 0 || WebMgr.instance().webState < WebConst.WLS_LOGINED) {
			return;
		}

		HashMap<String, Object> params = new HashMap<>();
		params.put("type", "setpos");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("longitude", ptLocation.longitude);
		params.put("latitude", ptLocation.latitude);
		params.put("sex", Login.instance().curLoginUser.sex);
		// The hide-position setting is sent as 1 when on and 0 when off; the server response is
		// only checked and logged.
		params.put("hidepos", SettingMgr.instance(this).appSetting.bMapHideMe ? 1 : 0);

		WebMgr.instance().request_LBSAction(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject jo, int error) {
				if (error == 0) {
					int status = jo.optInt("status");
					Log.d("[ZOZO]", "json匹配的;" + jo);
					if (status == 1) {
						long timeNow = System.currentTimeMillis()/1000;
						Log.d("[ZOZO]", "上传位置成功！");
					}
				}
			}

			@Override
			public void done() {
			}

		});
		
	}

    @Override
    public void onShare(Post post) {

    }

	/**
	 * The video player handles back first, for example to leave full screen; the activity closes
	 * only when the player does not consume the press.
	 */
	@Override
	public void onBackPressed() {
		if (JZVideoPlayer.backPress()) {
			return;
		}
		super.onBackPressed();
	}


}
