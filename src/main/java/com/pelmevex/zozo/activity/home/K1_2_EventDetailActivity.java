/*
 * Shows one event's detail screen. It starts with only the event id from the launching intent,
 * then fetchDetail asks the server for the event, the recommended events and the latest comments,
 * and refreshUI fills every view from them. The body HTML goes into a WebView, where an injected
 * script and a JavaScript bridge make each image open a pager. The toolbar and header buttons
 * drive commenting, applying, following, one-to-one chat and group chat; each sends a server
 * request whose callback updates the event object and the views. The isLoading flag keeps the
 * fetch, comment, apply and follow requests from overlapping, and isWebFetched blocks most actions
 * until the first fetch succeeds.
 */
package com.pelmevex.zozo.activity.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.WebConst;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.C1_1_LocationViewActivity;
import com.pelmevex.zozo.activity.C1_ChatActivity;
import com.pelmevex.zozo.activity.C3_ChatRoomActivity;
import com.pelmevex.zozo.activity.ImagePagerActivity;
import com.pelmevex.zozo.activity.room.C11_AdditionalinformationActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.adapter.K1_CommentAdapter;
import com.pelmevex.zozo.adapter.K1_EventAdapter;
import com.pelmevex.zozo.common.ClickSmallImage;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.common.URLImageGetter;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.dialog.EventReplyDialog;
import com.pelmevex.zozo.event.MsgMgrEvent;
import com.pelmevex.zozo.interf.EventCommentListListener;
import com.pelmevex.zozo.interf.HomeEventListListener;
import com.pelmevex.zozo.interf.OnDlgClickListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.message.XChatModel;
import com.pelmevex.zozo.model.Home.EventApply;
import com.pelmevex.zozo.model.Home.EventComment;
import com.pelmevex.zozo.model.Home.HomeEvent;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.TitleBar;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class K1_2_EventDetailActivity extends BaseActivity implements
		OnClickListener, HomeEventListListener, EventCommentListListener {
	public static final int MARKET_TYPE_WECHAT = 1;
	public static final String TITLE = "示例应用分享";
	/**
	 * Static, so every instance shares it; refreshUI overwrites it with the CJK-only text of
	 * whichever event was rendered last.
	 */
	public static String CONTENT = "";

	private View toolbar_comment;
	private View toolbar_groupchat;
	private View toolbar_apply;
	private ImageView avatar;
	private TextView focus;
	private TextView contact;
	private TextView title_tv;
	private WebView webView;
	private TextView pubdate_tv;
	private TextView viewcount_tv;
	private TextView event_time_tv;
	private TextView event_loc_tv;
	private TextView event_person_tv;
	private TextView event_fee_tv;
	private TextView name_tv;
	private TextView commentnum_tv;
	private TextView tb_commentnum_tv;
	private TextView tb_apply_tv;
	private TextView sign_tv;
	private TextView docomment_tv;
	private TextView tuijianmore_tv;
	private TextView nopinglun_tv;
	private TextView commentmore_tv;
	private ListView commentListView;
	private ListView eventListView;
	private View tuijianlayout;
	private View userlayout;
	private URLImageGetter imgGetter;
	private View container;

	/**
	 * Created in onCreate with only aid set. fetchDetail fills the rest through fromJson, and the
	 * callbacks change cid, applynum, reply and follow in place so the views can be updated
	 * without fetching again.
	 */
	private HomeEvent event;
	private List<HomeEvent> eventDatasource = new ArrayList<HomeEvent>();
	/**
	 * Holds at most the five newest comments shown on this screen, because fetchDetail and
	 * onAddComment both trim it to five; the full list lives on the comment screen.
	 */
	private List<EventComment> commentDatasource = new ArrayList<EventComment>();

	public K1_CommentAdapter commentAdapter;
	public K1_EventAdapter eventAdapter;

	/**
	 * One guard shared by fetchDetail, doWebComment, doWebApply and doWebFollow: while one of
	 * these requests is out, the others return at once. The chat room requests do not check it.
	 */
	private boolean isLoading = false;
	/**
	 * Set only when the detail request returns status 1; until then location, comment list,
	 * commenting, applying and following do nothing.
	 */
	private boolean isWebFetched = false;

	/**
	 * Read from the intent's type extra; a value of 1 hides the recommended events block in
	 * refreshUI.
	 */
	private int type = 0;
	/**
	 * Set in refreshUI once the event's end time has passed; while true, taps on the apply button
	 * are ignored.
	 */
	private boolean eath = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.k1_2_activity_event_detail);
		event = new HomeEvent();
		// At this point only the id extra is known; a missing extra gives 0, and that value is
		// sent to the server as aid.
		event.aid = getIntent().getIntExtra("id", 0);
		type = getIntent().getIntExtra("type", 0);

		TitleBar tb = (TitleBar) findViewById(R.id.title_bar);
		tb.setLeftImageResource(R.drawable.title_back);
		tb.setLeftText("返回");
		tb.setLeftTextColor(Color.WHITE);
		tb.setLeftClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tb.setTitle("活动详情");
		tb.setTitleColor(Color.WHITE);
		tb.setDividerColor(Color.GRAY);

		container = findViewById(R.id.container);
		toolbar_comment = findViewById(R.id.toolbar_comment);
		toolbar_groupchat = findViewById(R.id.toolbar_groupchat);
		toolbar_apply = findViewById(R.id.toolbar_apply);

		title_tv = (TextView) findViewById(R.id.title_tv);
		webView = (WebView) findViewById(R.id.webview);
		pubdate_tv = (TextView) findViewById(R.id.pubdate_tv);
		viewcount_tv = (TextView) findViewById(R.id.viewcount_tv);

		event_time_tv = (TextView) findViewById(R.id.event_time_tv);
		event_loc_tv = (TextView) findViewById(R.id.event_loc_tv);
		event_person_tv = (TextView) findViewById(R.id.event_person_tv);
		event_fee_tv = (TextView) findViewById(R.id.event_fee_tv);

		name_tv = (TextView) findViewById(R.id.name_tv);
		sign_tv = (TextView) findViewById(R.id.sign_tv);
		commentnum_tv = (TextView) findViewById(R.id.commentnum_tv);
		docomment_tv = (TextView) findViewById(R.id.docomment_tv);
		tuijianmore_tv = (TextView) findViewById(R.id.tuijianmore_tv);
		nopinglun_tv = (TextView) findViewById(R.id.nopinglun_tv);
		tb_commentnum_tv = (TextView) findViewById(R.id.tb_commentnum_tv);
		commentmore_tv = (TextView) findViewById(R.id.commentmore_tv);
		tb_apply_tv = (TextView) findViewById(R.id.tb_apply_tv);
		avatar = (ImageView) findViewById(R.id.avatar);
		focus = (TextView) findViewById(R.id.focus);
		contact = (TextView) findViewById(R.id.contact);

		tuijianlayout = findViewById(R.id.tuijianlayout);
		userlayout = findViewById(R.id.userlayout);

		commentListView = (ListView) findViewById(R.id.commentListView);
		eventListView = (ListView) findViewById(R.id.eventListView);

		// JavaScript must be enabled for the click-binding script injected in onPageFinished, and
		// the bridge name imagelistner must match the window.imagelistner call in that script.
		webView.getSettings().setJavaScriptEnabled(true);
		// 与js交互
		webView.addJavascriptInterface(new MyJavascriptInterface(this),
				"imagelistner");

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// html加载完成之后，添加监听图片的点击js函数：
				// 遍历所有的img节点并添加onclick函数，点击时调用imagelistner对象的openImage方法
				webView.loadUrl("javascript:(function(){"
						+ "var objs = document.getElementsByTagName(\"img\"); "
						+ "for(var i=0;i<objs.length;i++)  " + "{"
						+ "    objs[i].onclick=function()  " + "      { "
						+ "          window.imagelistner.openImage(this.src);  "
						+ "      }  " + "}" + "})()");
			}

			// Delegating to the default WebViewClient returns false, so the WebView loads tapped
			// links itself.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		// Both adapters hold the same list objects that fetchDetail and onAddComment fill, and
		// report clicks back through this activity's listener methods.
		eventAdapter = new K1_EventAdapter(this, eventDatasource, this, 0);
		eventListView.setAdapter(eventAdapter);

		commentAdapter = new K1_CommentAdapter(this, commentDatasource, this);
		commentListView.setAdapter(commentAdapter);

		toolbar_comment.setOnClickListener(this);
		toolbar_groupchat.setOnClickListener(this);
		toolbar_apply.setOnClickListener(this);

		event_loc_tv.setOnClickListener(this);
		userlayout.setOnClickListener(this);
		focus.setOnClickListener(this);
		contact.setOnClickListener(this);
		docomment_tv.setOnClickListener(this);
		tuijianmore_tv.setOnClickListener(this);
		commentmore_tv.setOnClickListener(this);

		// The second register argument is the EventBus subscriber priority.
		fetchDetail();
		EventBus.getDefault().register(this, 170);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register in onCreate, so the bus stops delivering comment events to a
		// destroyed activity.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.toolbar_comment:
			doComment();
			break;
		case R.id.toolbar_groupchat:
			doGroupChat();
			break;
		case R.id.toolbar_apply:
			// An ended event leaves the button inert, even when the user applied earlier.
			if(eath){
				break;
			}
			// A positive cid means the user has already applied, so the tap opens the ticket page
			// for that application; otherwise a new apply request is sent.
			if (event.cid > 0) {
				gotoEventApply(event.cid);
			} else {
				doWebApply();
			}
			break;
		case R.id.event_loc_tv:
			gotoLocation();
			break;
		case R.id.userlayout:
			// Passes the name as shown, so the sponsor is used when refreshUI chose it; the follow
			// state goes under the decoder key and the global key under globkey.
			startActivity(new Intent(this, HostDataActivity.class).putExtra("type", 2)
					.putExtra("avatar", event.avatar).putExtra("name", name_tv.getText().toString())
					.putExtra("decoder", event.follow).putExtra("globkey", event.globalkey));
			break;
		case R.id.focus:
			doFollow();
			break;
		case R.id.contact:
			doChat();
			break;
		case R.id.docomment_tv:
			doComment();
			break;
		case R.id.tuijianmore_tv:
			break;
		case R.id.commentmore_tv:
			gotoComments();
			break;
		}
	}

	// 接收事件
	public void onEventMainThread(MsgMgrEvent event) {
		// EventBus calls this on the main thread because of the onEventMainThread name, so views
		// can be touched directly. Only MME_PUBACOMMENT is handled: its first parameter must be an
		// EventComment, and a null one is ignored.
		switch (event.event) {
		case MME_PUBACOMMENT: {
			Log.d("[ZOZO]", "onEventMainThread ADD COMMENT");
			EventComment c = (EventComment) event.getParams().get(0);
			if (c == null) {
				return;
			}
			onAddComment(c);
		}
			break;
		}

	}

	/**
	 * Fills every view from event and the two lists. It is called only from a successful detail
	 * fetch, and it is what makes the container visible.
	 */
	private void refreshUI() {
		container.setVisibility(View.VISIBLE);

		title_tv.setText(event.title);
		// Keeps only characters in the CJK range U+4E00–U+9FA5, so tags, digits, Latin letters and
		// punctuation are dropped; for example, "<p>活动ABC</p>" becomes "活动".
		CONTENT = event.content.replaceAll("[^\u4e00-\u9fa5]", "");
		// The viewport meta tag and the img max-width rule shrink wide images to the screen width
		// and keep their aspect ratio.
		String html = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>p{letter-spacing:0.05em;line-height:1.3em} img{ max-width:100%; height:auto;}</style></head><body>"
				+ event.content + "</body></html>";

		Log.d("[ZOZO]", "HTML =" + html);
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

		// Server times are in seconds. Multiplying by the long literal 1000L gives milliseconds in
		// long arithmetic, so the result cannot overflow even if the field is an int; 86400
		// becomes 86400000 ms.
		Date tpub = new Date(event.tpub * 1000L);
		String pubdate = Global.mDateMD.format(tpub);

		pubdate_tv.setText(pubdate);
		viewcount_tv.setText(event.views + "");

		Date tstart = new Date(event.tstart * 1000L);
		String sstart = Global.mDateMDHM.format(tstart);

		Date tend = new Date(event.tend * 1000L);
		String send = Global.mDateMDHM.format(tend);

		event_time_tv.setText(sstart + " 至 " + send);
		event_loc_tv.setText(event.addr);
		event_person_tv.setText("已报名" + event.applynum + "人/限"
				+ event.totalnum + "人报名");
		// The fee string is parsed with Helper.string2double; any value above zero is shown with a
		// per-person suffix, and zero or below shows the free label.
		if (Helper.string2double(event.fee) > 0.0) {
			event_fee_tv.setText(event.fee + "元/人");
		} else {
			event_fee_tv.setText("免费");
		}
		String avatarURL = null;
		// With no logo, a locally cached avatar file for the organiser's global key is used when
		// it exists as a regular file; otherwise the server avatar path built by WebMgr is used.
		// Both are drawn as circles.
		if (event.logourl.isEmpty()) {
			String filePath = MsgMgr.instance(K1_2_EventDetailActivity.this)
					.getLocalAvatarPath(event.globalkey);
			File file = new File(filePath);
			if (file.exists() && file.isFile()) {
				avatarURL = "file://" + filePath;
			} else {
				avatarURL = WebMgr.instance().composeAvatarPath(event.avatar);
			}
			ImageLoader.getInstance().displayImage(avatarURL, avatar,
					ImageLoadTool.circleAvatar);
		} else {

			// A non-empty logourl is appended to the server's logo folder; the format call only
			// copies the string.
			String filePath = "http://www.appserver.example/resource/logo/"
					+ event.logourl;

			avatarURL = String.format("%s", filePath);
			ImageLoader.getInstance().displayImage(avatarURL, avatar,
					ImageLoadTool.circleAvatar);
		}

		// A non-empty sponsor replaces the organiser's own name.
		if (event.sponsor.isEmpty()) {
			name_tv.setText(event.name);
		} else {
			name_tv.setText(event.sponsor);
		}

		if (event.sign != null && event.sign.length() > 0) {
			sign_tv.setText(event.sign);
		} else {
			sign_tv.setText("Ta组织活动太忙,还没腾出空写简介");
		}

		if (event.follow == 1) {
			focus.setText("已关注");
		} else {
			focus.setText("+ 关注");
		}

		commentnum_tv.setText("评论(" + event.reply + ")");
		tb_commentnum_tv.setText("评论(" + event.reply + ")");

		// A positive cid marks the user as already applied: the button shows the applied label in
		// orange, otherwise the apply label in blue.
		if (event.cid > 0) {
			tb_apply_tv.setText("已报名");
			toolbar_apply
					.setBackgroundColor(getResources().getColor(R.color.orange));
		} else {
			tb_apply_tv.setText("我要报名");
			toolbar_apply.setBackgroundColor(getResources().getColor(
					R.color.btnbgblue));
		}

		// This runs after the cid check, so an ended event shows the ended label in orange whether
		// or not the user applied.
		long tnow = System.currentTimeMillis();
		if ((event.tend * 1000L) < tnow) {
			toolbar_apply
					.setBackgroundColor(getResources().getColor(R.color.orange));
			tb_apply_tv.setText("已结束");
			eath = true;
		}

		// reply is the server's total count, not the list size. With reply 8 the list shows five
		// and the more link appears; with 3 it shows all three and hides the link.
		if (event.reply > 0) {
			commentAdapter.resetData(commentDatasource);
			nopinglun_tv.setVisibility(View.GONE);
			commentListView.setVisibility(View.VISIBLE);
			if (event.reply > 5) {
				commentmore_tv.setVisibility(View.VISIBLE);
			} else {
				commentmore_tv.setVisibility(View.GONE);
			}
		} else {
			nopinglun_tv.setVisibility(View.VISIBLE);
			commentListView.setVisibility(View.GONE);
			commentmore_tv.setVisibility(View.GONE);
		}

		// An empty recommendation list hides the block; type 1 hides it regardless.
		if (eventDatasource.size() > 0) {
			eventAdapter.resetData(eventDatasource);
		} else {
			tuijianlayout.setVisibility(View.GONE);
		}
		if (type == 1){
			tuijianlayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPullloadMore() {

	}

	@Override
	public void onItemClick(int position, int type, String content) {
		// Adapter callback for a tapped recommended event; the position is passed on as the id
		// extra of a new detail screen.
		gotoDetail(position);
	}

	@Override
	public void onUserClick(long id) {
		Log.d("[ZOZO]", "onUserClick:" + id);
	}

	@Override
	public void onCommentClick(int aid) {
		Log.d("[ZOZO]", "onCommentClick:" + aid);
	}

	@Override
	public void onCommentPullloadMore() {

	}

	/**
	 * Starts another instance of this activity on top. No type extra is set, so the new screen
	 * keeps its recommendations visible.
	 */
	private void gotoDetail(int id) {
		Intent intent = new Intent(this, K1_2_EventDetailActivity.class);
		intent.putExtra("id", id);
		startActivity(intent);
	}

	private void gotoLocation() {
		if (!isWebFetched) {
			return;
		}
		// The coordinates come from the fetched event, hence the isWebFetched check; the address
		// text goes under the url key.
		LatLng latLng = new LatLng(event.latitude, event.longitude);
		Intent intent = new Intent(this, C1_1_LocationViewActivity.class);
		intent.putExtra("latitude", latLng.latitude);
		intent.putExtra("longitude", latLng.longitude);

		intent.putExtra("url", event.addr);

		startActivity(intent);
	}

	private void gotoComments() {
		if (!isWebFetched) {
			return;
		}
		Intent intent = new Intent(this, K1_3_CommentActivity.class);
		// The comment screen gets only the event id and loads the full list itself.
		intent.putExtra("id", event.aid);
		startActivity(intent);
	}

	private void doComment() {
		if (!isWebFetched) {
			return;
		}
		// The dialog's string callback rejects null or empty text with a toast and posts anything
		// else. Exceptions thrown while building or showing the dialog are caught and dropped.
		try {
			EventReplyDialog dlg = EventReplyDialog.newInstance("我要评论",
					"请输入评论内容");
			dlg.setOkHandler(new OnDlgClickListener() {
				@Override
				public void onClickOKWithString(String str) {
					if (str == null || "".equals(str)) {
						showMiddleToast("请输入评论内容");
					} else {
						doWebComment(str);
					}
				}

				@Override
				public void onClickOK() {

				}
			});
			dlg.show(getSupportFragmentManager().beginTransaction(),
					"dialog_acceptance");
		} catch (Exception ex) {

		}
	}

	private void doFollow() {
		// Tapping on your own account shows a notice and sends no request. Unfollowing asks for
		// confirmation first, while following is sent at once.
		if (event.globalkey == Login.instance().globalkey) {
			showDialog(getString(R.string.dlg_title_hint), "不能关注自己", null,
					null, "知道了", null);
		} else {
			if (event.follow == 1) {
				showDialog(getString(R.string.dlg_title_hint), "确定取消关注?",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								doWebFollow();
								cancelAlertDialog();
							}
						}, null);
			} else {
				doWebFollow();
			}
		}
	}

	private void doApply(EventApply apply) {
		// Opened after a new apply succeeds, in mode 1 with the parsed EventApply; gotoEventApply
		// instead uses mode 0 with only the cid of an earlier application.
		Intent intent = new Intent(this, K1_4_TicketActivity.class);
		intent.putExtra("mode", 1);
		intent.putExtra("data", apply);
		intent.putExtra("arrow", 0);
		startActivity(intent);
	}

	private void gotoEventApply(int cid) {
	
		Intent intent = new Intent(this, K1_4_TicketActivity.class);
		intent.putExtra("mode", 0);
		intent.putExtra("cid", cid);
		intent.putExtra("arrow", 0);
		startActivity(intent);
	}

	void doChat() {
		// Searches MsgMgr's in-memory chat list for a one-to-one chat with the organiser's global
		// key. cid stays -1 when none is found, and the chat screen gets that value together with
		// the peer key.
		long cid = -1;

		if(MsgMgr.instance(K1_2_EventDetailActivity.this)._chatsArray != null &&
				MsgMgr.instance(K1_2_EventDetailActivity.this)._chatsArray.size() >0){
			for (XChatModel cm : MsgMgr
					.instance(K1_2_EventDetailActivity.this)._chatsArray) {
				if (cm.chattype == DBConst.CMT_P2P && cm.chatwith == event.globalkey) {
					cid = cm.cid;
					break;
				}
			}
		}
		

		Intent intent = new Intent(this, C1_ChatActivity.class);
		intent.putExtra("cid", cid);
		intent.putExtra("chatwith", event.globalkey);
		intent.putExtra("chattype", DBConst.CMT_P2P);
		startActivity(intent);
	}

	private void onAddComment(EventComment c) {
		// The new comment goes first and the total goes up, then the list is trimmed to five. With
		// five shown, the new one lands at index 0, the old fifth item moves to index 5 and is
		// removed.
		commentDatasource.add(0, c);
		event.reply++;
		commentnum_tv.setText("评论(" + event.reply + ")");
		tb_commentnum_tv.setText("评论(" + event.reply + ")");
		while (commentDatasource.size() > 5) {
			commentDatasource.remove(5);
		}
		commentAdapter.resetData(commentDatasource);
		// When reply reaches 1, the empty-state label was showing and is swapped for the list.
		if (event.reply == 1) {
			nopinglun_tv.setVisibility(View.GONE);
			commentListView.setVisibility(View.VISIBLE);
		}
		if (event.reply > 5) {
			commentmore_tv.setVisibility(View.VISIBLE);
		} else {
			commentmore_tv.setVisibility(View.GONE);
		}
	}

	public void fetchDetail() {
		// A second call while any guarded request is in flight returns at once. The zip request
		// variant is used here, unlike the plain request_RoomDiscu used for actions.
		if (isLoading) {
			return;
		}
		isLoading = true;
		showProgressBar(true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "roomactixq");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("aid", event.aid);
		Log.d("[ZOZO]", "fetchDetail params:" + params);
		WebMgr.instance().request_RoomDiscuWithZip(params,
				new WebMgrCompletion() {

					@Override
					public void parseJson(JSONObject json, int err2) {
						// Cleared before the result is checked, so a failed request does not lock
						// out later ones.
						isLoading = false;
						showProgressBar(false);

						Log.d("[ZOZO]", "fetchDetail json:" + json);
						if (err2 == 0) {
							int status = json.optInt("status");
							if (status == 1) {
								isWebFetched = true;
								JSONObject data = json.optJSONObject("data");
								// fromJson fills the same object that already carries aid.
								event.fromJson(data);

								// Recommended events are appended to the list the event adapter
								// already holds; a missing or empty array leaves the list empty,
								// and refreshUI then hides the block.
								JSONArray tui = json.optJSONArray("tui");
								if (tui != null) {
									if (tui.length() > 0) {
										for (int i = 0; i < tui.length(); i++) {
											JSONObject jobj = tui
													.optJSONObject(i);
											HomeEvent it = new HomeEvent();
											it.fromJson(jobj);
											eventDatasource.add(it);
										}
									}
								}

								JSONArray reply = json.optJSONArray("reply");
								if (reply != null) {
									if (reply.length() > 0) {
										for (int i = 0; i < reply.length(); i++) {
											JSONObject jobj = reply
													.optJSONObject(i);
											EventComment it = new EventComment();
											it.fromJson(jobj);
											commentDatasource.add(it);
										}
									}
								}
								// The server may send more than five replies; only the first five
								// are kept for this screen.
								while (commentDatasource.size() > 5) {
									commentDatasource.remove(5);
								}
								// Only a status-1 reply reaches refreshUI. On any other result the
								// screen keeps its initial state and isWebFetched stays false.
								refreshUI();
							}
						}
					}

					@Override
					public void done() {

					}
				});
	}

	private void doWebComment(final String scomment) {
		// Posts the text for this event. On success the comment is built locally from the
		// logged-in user and the current time in seconds, not read back from the server, and then
		// shown through onAddComment. A transport error shows a failure toast; any status other
		// than 1 shows nothing.
		if (isLoading) {
			return;
		}
		isLoading = true;
		showProgressBar(true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "applyac");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("aid", event.aid);
		params.put("content", scomment);
		Log.d("[ZOZO]", "doWebComment params:" + params);
		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int err2) {
				isLoading = false;
				showProgressBar(false);

				Log.d("[ZOZO]", "doWebComment json:" + json);
				if (err2 == 0) {
					int status = json.optInt("status");
					if (status == 1) {
						EventComment c = new EventComment();
						c.aid = event.aid;
						c.name = Login.instance().curLoginUser.name;
						c.globalkey = Login.instance().globalkey;
						c.content = scomment;
						c.time = System.currentTimeMillis() / 1000;
						c.avatar = Login.instance().curLoginUser.avatar;
						onAddComment(c);
						showMiddleToast("评论成功");
					}
				} else {
					showMiddleToast("评论失败");
				}
			}

			@Override
			public void done() {

			}
		});
	}

	private void doWebApply() {
		// Needs the fetched event for aid and for the counters updated on success.
		if (!isWebFetched) {
			return;
		}
		if (isLoading) {
			return;
		}
		isLoading = true;
		showProgressBar(true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "joinac");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("aid", event.aid);
		Log.d("[ZOZO]", "doWebApply params:" + params);
		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int err2) {
				isLoading = false;
				showProgressBar(false);

				Log.d("[ZOZO]", "doWebApply json:" + json);
				if (err2 == 0) {
					int status = json.optInt("status");
					if (status == 1) {
						EventApply ea = new EventApply();
						JSONObject data = json.optJSONObject("data");
						if (data != null) {
							ea.fromJson(data);
							// The returned cid marks the event as applied, so the next tap on the
							// button opens the ticket page instead of applying again.
							event.cid = ea.cid;
							event.applynum++;
							tb_apply_tv.setText("已报名");
							event_person_tv.setText("已报名" + event.applynum + "人/限"
									+ event.totalnum + "人报名");
							toolbar_apply.setBackgroundColor(getResources()
									.getColor(R.color.orange));
							doApply(ea);
							showMiddleToast("报名成功");
						} else {
							showMiddleToast("报名失败");
						}
					} else if (status == WebConst.Error_active_no_repeat) {
						showMiddleToast("您已报名,不能重复报名");
					}
				}
			}

			@Override
			public void done() {

			}
		});
	}

	private void doWebFollow() {
		if (!isWebFetched) {
			return;
		}
		if (isLoading) {
			return;
		}
		isLoading = true;
		showProgressBar(true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "followac");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("friendgk", event.globalkey);
		// The mode follows the current state: 2 when already following, to unfollow, and 1 to
		// follow.
		if (event.follow == 1) {
			params.put("mode", 2);
		} else {
			params.put("mode", 1);
		}
		Log.d("[ZOZO]", "doWebFollow params:" + params);
		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int err2) {
				isLoading = false;
				showProgressBar(false);

				Log.d("[ZOZO]", "doWebFollow json:" + json);
				if (err2 == 0) {
					int status = json.optInt("status");
					if (status == 1) {
						// The flag is flipped only after the server confirms, and the label and
						// toast are then chosen from the new value.
						if (event.follow == 1) {
							event.follow = 0;
						} else {
							event.follow = 1;
						}
						if (event.follow == 1) {
							focus.setText("已关注");
							showMiddleToast("关注成功");
						} else {
							focus.setText("+ 关注");
							showMiddleToast("取消关注成功");
						}
					} else if (status == 1035) {
						showMiddleToast("操作失败");
					}
				}
			}

			@Override
			public void done() {

			}
		});
	}

	private void doGroupChat() {
		if (event == null) {
			return;
		}
		// Group chat needs a linked room. A room already known to MsgMgr opens directly; otherwise
		// only a user who has applied (cid non-zero) may join, and everyone else is told to join
		// the event first.
		if (event.roomid > 0) {
			if (MsgMgr.instance(K1_2_EventDetailActivity.this)
					.queryAChatRoom(event.roomid) != null) {
				enterChatRoom();
			} else {
				if(event.cid != 0){
					joinChatRoom();
				}else{
					showDialog(getString(R.string.dlg_title_hint), "请先参加活动",
							null, null, "知道了", null);
				}
			}
		} else {
			showDialog(getString(R.string.dlg_title_hint), "该活动没有关联群组",
					null, null, "知道了", null);
		}
	}

	private void enterChatRoom() {
		// Same lookup as doChat, but for group chats keyed by the room id; -1 is passed when the
		// local chat list has no entry.
		long cid = -1;
		if(MsgMgr.instance(K1_2_EventDetailActivity.this)._chatsArray != null &&
				MsgMgr.instance(K1_2_EventDetailActivity.this)._chatsArray.size() > 0){
			for (XChatModel cm : MsgMgr.instance(K1_2_EventDetailActivity.this)._chatsArray) {
				if (cm.chattype == DBConst.CMT_P2Q && cm.chatwith == event.roomid) {
					cid = cm.cid;
					break;
				}
			}
		}
		
		Intent intent = new Intent(this, C3_ChatRoomActivity.class);
		intent.putExtra("cid", cid);
		intent.putExtra("chatwith", event.roomid);
		intent.putExtra("chattype", DBConst.CMT_P2Q);
		startActivity(intent);
	}

	private void joinChatRoom() {
		// Fetches the room's details and hands them to nextJoinChatroom. A transport error or a
		// status other than 1 shows the network error toast. It does not check isLoading.
		showProgressBar(true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "communityxq");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("roomid", event.roomid);
		Log.d("[ZOZO]", "joinChatRoom param:" + params);
		WebMgr.instance().request_CommunityWithZip(params,
				new WebMgrCompletion() {

					@Override
					public void parseJson(JSONObject json, int err) {
						showProgressBar(false);
						if (err == 0) {
							Log.d("[ZOZO]", "joinChatRoom json:" + json);
							int status = json.optInt("status");
							if (status == 1) {
								JSONObject data = json.optJSONObject("data");
								TChatRoom mcr = new TChatRoom();
								mcr.dataFromJson(data);
								nextJoinChatroom(mcr);
								return;
							}
						}
						showMiddleToast(R.string.error_network_error);
					}

					@Override
					public void done() {

					}
				});
	}

	private void webApplyChatroom(final long roomid) {
		// Sends the join request for the room. On success it registers the room locally and sends
		// the room a notice that this user joined.
		showProgressBar(true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "joingroup");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("roomid", roomid);
		Log.d("[ZOZO]", "webApplyChatroom:" + params.toString());
		WebMgr.instance().request_ChatRoom(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int err) {
				showProgressBar(false);
				if (err == 0) {
					int status = json.optInt("status");
					Log.d("[ZOZO]", "webApplyChatroom json" + json + ";error:"
							+ err);
					if (status == 1) {
						showMiddleToast("您已加入群,现在可以群聊了.");
						TChatRoom cr = new TChatRoom();
						// A default room record with version 0 is passed to
						// MsgMgr.doWebUpdateRooms so the local room list picks up the new group.
						cr.initDefault();
						cr.setRoomid(roomid);
						cr.setVer(0);
						ArrayList<TChatRoom> crs = new ArrayList<TChatRoom>();
						crs.add(cr);
						MsgMgr.instance(K1_2_EventDetailActivity.this)
								.doWebUpdateRooms(crs);

						// The notice payload holds the user's name and the current time in
						// seconds, converted by DataUtil.getInt, and is sent to the room through
						// MsgMgr with the current time.
						int toairdate = DataUtil.getInt(Long.valueOf(System
								.currentTimeMillis() / 1000));

						try {
							JSONObject ttb = new JSONObject();
							ttb.put("t", "a");
							ttb.put("u", Login.instance().curLoginUser.name);
							ttb.put("d", toairdate);

							String obj = ttb.toString();

							MsgMgr.instance(K1_2_EventDetailActivity.this)
									.doSendNotiRoomNotitextMessage(obj, roomid,
											System.currentTimeMillis() / 1000);
						} catch (JSONException e) {

							e.printStackTrace();
						}

					} else {
						showMiddleToast("申请入群失败,请检查网络后重试");
					}
				} else {
					showMiddleToast("申请入群失败,请检查网络后重试");
				}
			}

			@Override
			public void done() {

			}
		});
	}

	private void nextJoinChatroom(TChatRoom mcr) {
		// A jointype of 1 opens a form screen with the room id, name and creator key; 0 joins
		// directly through webApplyChatroom; any other value does nothing.
		if (mcr.getJointype() == 1) {
			Intent intent = new Intent(
					K1_2_EventDetailActivity.this,
					C11_AdditionalinformationActivity.class);
			intent.putExtra("roomId", mcr.getRoomid());
			intent.putExtra("name", mcr.getRoomname());
			intent.putExtra("creategk", mcr.getCreategk());
			startActivity(intent);
		} else if (mcr.getJointype() == 0) {
			webApplyChatroom(mcr.getRoomid());
		}
	}

	// js通信接口
	public class MyJavascriptInterface {

		private Context context;

		public MyJavascriptInterface(Context context) {
			this.context = context;
		}

		/**
		 * The annotation makes the method callable from page script. WebView calls it on a
		 * background thread, so it only builds and starts an intent.
		 */
		@JavascriptInterface
		public void openImage(String img) {
			// Image URLs are extracted from the raw content again on every click. The clicked src
			// is matched by exact string, so clicking the third of three images opens the pager at
			// 2, and the pager opens at 0 when nothing matches.
			ArrayList<String> imgArry = Helper
					.getHtmlImgList(event.content);

			// When no images are found in the content, the click is ignored.
			if (imgArry != null && imgArry.size() != 0) {

				Log.d("[ZOZO]", "click PIC=" + img);
				int value = 0;

				for (int i = 0; i < imgArry.size(); i++) {
					Log.d("[ZOZO]", "PIC=" + imgArry.get(i));
					if (img.equals(imgArry.get(i))) {
						value = i;
						break;
					}
				}

				Log.d("[ZOZO]", "click value=" + value);
				ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(
						imgArry, value, false);
				Intent intent = new Intent(K1_2_EventDetailActivity.this,
						ImagePagerActivity.class);
				// mArrayUri 里存放图片的url的list
				intent.putStringArrayListExtra("mArrayUri", param.urls);
				// 当前位置
				intent.putExtra("mPagerPosition", param.pos);
				intent.putExtra("needEdit", param.needEdit);
				startActivity(intent);

			}
		}
	}
}
