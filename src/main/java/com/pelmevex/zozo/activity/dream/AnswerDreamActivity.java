/*
 * Runs the reply screen for one conversation tied to a Dream record: it lists the messages, lets
 * the user send text, emoji, a recorded voice clip or picked photos, and posts each reply to the
 * server through WebMgr. onCreate reads the Dream and a mode from the Intent; mode 1 fetches the
 * conversation with sendRequest, and mode 2 shows only the passed Dream. Fetched pages collect in
 * list, which sendRequest rebuilds in reverse into list_anti, the list the adapter shows; sendText
 * appends to list_anti and deleter removes from it. The input bar switches between the keyboard
 * and three bottom panels (emoji, menu, voice) through currentinput and a global-layout listener
 * that measures the keyboard. Voice goes from the recorder thread to uiHandler, then uploadVoice,
 * then sendText; photos go from onActivityResult through uploadTweet and uploadImage, one at a
 * time, then to sendText once per photo.
 */
package com.pelmevex.zozo.activity.dream;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.ImagePagerActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.adapter.AnswerDreamMessagerAdapter;
import com.pelmevex.zozo.adapter.C1_MessageAdapter;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.PhotoOperate;
import com.pelmevex.zozo.common.photopick.ImageInfo;
import com.pelmevex.zozo.common.photopick.PhotoPickActivity;
import com.pelmevex.zozo.db.SystemConfigSp;
import com.pelmevex.zozo.handler.AudioPlayerHandler;
import com.pelmevex.zozo.handler.AudioRecordHandler;
import com.pelmevex.zozo.interf.DreamMsgCellDelegate;
import com.pelmevex.zozo.interf.PostListListener;
import com.pelmevex.zozo.interf.QueryLocationListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.AddressMgr;
import com.pelmevex.zozo.manager.LocationMgr;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Community.Post;
import com.pelmevex.zozo.model.Dream;
import com.pelmevex.zozo.model.DreamPhoto;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.support.EmojiMapUtil;
import com.pelmevex.zozo.support.FootUpdate;
import com.pelmevex.zozo.support.audio.SpeexEncoder;
import com.pelmevex.zozo.view.ChatEditView;
import com.pelmevex.zozo.view.DreamChatMenuView;
import com.pelmevex.zozo.view.EmotionsToolBarView2;
import com.pelmevex.zozo.view.TitleBar;
import com.pelmevex.zozo.view.emoji.Emotion;
import com.pelmevex.zozo.view.emoji.EmotionsIndicatorView;
import com.pelmevex.zozo.view.emoji.EmotionsPageView;
import com.pelmevex.zozo.view.emoji.interf.IEMView;
import com.pelmevex.zozo.view.message.DreamCellVoiceView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerDreamActivity extends BaseActivity implements QueryLocationListener, SwipeRefreshLayout.OnRefreshListener, PostListListener, FootUpdate.LoadMore, DreamMsgCellDelegate, View.OnClickListener, View.OnTouchListener, TextWatcher, SensorEventListener {

	/**
	 * Intent extra key for the Serializable Dream that onCreate reads first and uses at once, so
	 * callers must always supply it.
	 */
	public static final String CONTENT = "content";
	/**
	 * Equals the literal key onCreate reads. Value 1 loads the conversation from the server, 2
	 * shows only the passed Dream, and any other value leaves the list empty.
	 */
	public static final String MODE = "mode";
	public static final int RESULT = 0x100;

	/**
	 * Server path of the last uploaded voice clip, set in uploadVoice just before the reply that
	 * carries it is sent.
	 */
	private String voiceUrl;

	/**
	 * Last successful location fix reported to QueryCurrentLocationCompletion. Both stay 0.0 until
	 * a fix succeeds, and both are sent with every reply.
	 */
	private double latitude;
	private double longitude;

	private int mode;

	private SwipeRefreshLayout swipeRefreshLayout;
	private AnswerDreamMessagerAdapter adapter;
	private ListView listView;

	/**
	 * cid of the last element of list after a full page. It is sent as lastid only while
	 * willLoadMore is set; 0 asks for the first page.
	 */
	private int lastid = 0;
	private boolean bCanLoadMore;//是否能够执行加载更多操作
	/**
	 * True when the current fetch continues paging (loadMore) rather than refreshing. It decides
	 * whether list is cleared first and which lastid is sent.
	 */
	private boolean willLoadMore;
	/**
	 * Blocks a second fetch while one is in flight. sendRequest sets it, and the response callback
	 * clears it on every outcome.
	 */
	private boolean isLoading = false;
	/**
	 * Items in the order the server returns them, accumulated across pages and cleared on refresh.
	 */
	private List<Dream> list = new ArrayList<>();
	/**
	 * Reversed copy of list that the adapter displays. Replies and deletions are applied only
	 * here, so a later rebuild from list drops them.
	 */
	private List<Dream> list_anti = new ArrayList<>();
	/**
	 * The "more" value of the last fetched page. It decides where list's first element ends up
	 * when list_anti is rebuilt.
	 */
	private int more = 1;


	/**
	 * Set after a reply succeeds; both back paths then return RESULT_OK to the caller.
	 */
	private Boolean replied = false;
	private int index = 1;

	private Dream dream;


	protected static final int RESULT_REQUEST_PICK_PHOTO = 1001;
	protected static final int RESULT_REQUEST_QEURY_LOCATION = 1002;
	protected static final int RESULT_REQUEST_SEL_CONTACT = 1003;
	protected static final int RESULT_REQUEST_TRANS_SEL_CONTACT = 1004;
	protected static final int RESULT_REQUEST_TRANS_SEL_JINGYAN = 1005;

	/**
	 * Static, so each onCreate replaces the previous instance. It is registered with
	 * AudioRecordHandler at each press, so recorder-thread messages are handled on the main
	 * thread.
	 */
	static protected Handler uiHandler = null;

	//聊天输入状态
	protected final static int CURRENT_INPUT_NONE = 0; //没有键盘显示
	protected final static int CURRENT_INPUT_TEXT = 1; //输入文本
	protected final static int CURRENT_INPUT_EMOTION = 2; //表情
	protected final static int CURRENT_INPUT_MENU = 3; //菜单
	protected final static int CURRENT_INPUT_VOICE = 4; //录音
	/**
	 * The panel the user last asked for. When the keyboard appears, the layout listener hides
	 * every panel that doesn't match this value.
	 */
	protected int currentinput = CURRENT_INPUT_NONE;

	protected boolean chatedit_focused = false; //chat message输入框是否获取焦点
	/**
	 * Lets the focus listener skip showing the keyboard when focus was requested by an emoji tap
	 * rather than by the user.
	 */
	protected boolean focus_edit_by_emojiinput = false;//是否为点击emoticon获取的焦点

	/**
	 * y1 is the touch Y at press and y2 the latest Y. A rise of more than 180 px (y1 - y2 > 180)
	 * marks the recording as cancelled.
	 */
	protected float x1 = 0;
	protected float y1 = 0;
	protected float x2 = 0;
	protected float y2 = 0;
	protected boolean bCancelRecord = false; //是否取消录音
	protected int lastLVHeight = 0; //上一次lv高度

	protected LinearLayout baseRoot; //最顶级的父容器
	/**
	 * Integer.MIN_VALUE means not measured yet. The first layout pass stores the root's visible
	 * bottom as the keyboard-closed baseline.
	 */
	int rootBottom = Integer.MIN_VALUE; //输入监听使用
	int keyboardHeight = 0; //标记键盘高度
	int menuPanelHeight = 0; //表情 + - 面板高度
	int savedKeyboardHeight = 0; //保存键盘高度
	/**
	 * Id of the default input method, used as the SystemConfigSp key so a keyboard height is
	 * remembered per input method.
	 */
	protected String currentInputMethod;

	/**
	 * Avatar URL filled in by upload(). It stays empty until that request succeeds, so replies
	 * sent before then carry an empty avatar locally.
	 */
	private String myAvatar = "";

	protected ChatEditView messageEdt = null;
	protected TextView sendBtn = null;
	protected ImageButton recordAudioBtn = null;
	protected ImageButton recordAudioArrow = null;
	protected ImageView keyboardInputImg = null;  //切换到键盘按钮
	protected ImageView soundVolumeImg = null;
	protected RelativeLayout soundVolumeLayout = null;
	protected ImageView audioInputImg = null;  //切换到语音输入按钮
	protected ImageView addPhotoBtn = null;
	protected ImageView addEmoBtn = null;
	protected RelativeLayout emoLayout = null;
	/**
	 * Path handed to the recorder at each press, derived from the user's globalkey.
	 */
	protected String audioSavePath = null;
	protected InputMethodManager inputManager = null;
	protected TextView textView_new_msg_tip = null;
	protected Handler handler = new Handler();
	protected ArrayList<Object> msgArray = null;
	protected C1_MessageAdapter msgAdapter = null;

	/**
	 * A new recorder is created at each press and runs on audioRecorderThread. Stopping it means
	 * setting recording to false.
	 */
	protected AudioRecordHandler audioRecorderInstance = null;
	protected Thread audioRecorderThread = null;
	/**
	 * Overlay shown while recording; it also shows the cancel and too-short states by swapping its
	 * background.
	 */
	protected Dialog soundVolumeDialog = null;

	//表情面板 + - 面板 录音面板
	protected RelativeLayout addOthersPanelView = null;
	protected RelativeLayout voicePanelView = null;
	protected DreamChatMenuView mChatMenuPageView;
	protected EmotionsIndicatorView mEmotionsIndicatorView;
	protected EmotionsToolBarView2 mEmotionsToolBarView;
	protected EmotionsPageView mEmotionsPageView; //表情界面

	protected ImageView backgroudImageView = null;
	/**
	 * Screen-bright lock held during voice playback, timed to the clip length plus 10 seconds.
	 * releaseWakeLock resets it to null.
	 */
	protected PowerManager.WakeLock wakeLock = null;

	//距离传感器
	protected SensorManager sensorManager = null;
	/**
	 * Proximity sensor. Its listener is registered in initAudioSensor and removed in onDestroy,
	 * and both callbacks have empty bodies.
	 */
	protected Sensor sensor = null;

	/**
	 * Scales picked images down before uploadImage sends them.
	 */
	PhotoOperate photoOperate = new PhotoOperate(this);
	/**
	 * Photos from the current pick. Each serviceUri is filled in as its upload succeeds, and
	 * uploadTweet sends the replies once every entry has one.
	 */
	private List<DreamPhoto> dreamImagerList = new ArrayList<>();

	/**
	 * Infers the keyboard height from how far baseRoot's visible bottom rose above its first
	 * measurement. For example, a baseline bottom of 1920 and a bottom of 1100 give keyboardHeight
	 * 820, which is saved per input method.
	 */
	protected ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {

			Rect r = new Rect();
			baseRoot.getGlobalVisibleRect(r);
			// The first call only records the baseline, so it relies on the keyboard being closed
			// at the first layout pass.
			if (rootBottom == Integer.MIN_VALUE) {
				rootBottom = r.bottom;
				return;
			}

			// A bottom above the baseline means the keyboard is open; otherwise the height is 0
			// and nothing is saved.
			if (r.bottom < rootBottom) {
				keyboardHeight = rootBottom - r.bottom;
			} else {
				keyboardHeight = 0;
			}

			// Only positive heights are stored, so closing the keyboard keeps the last real height
			// for sizing panels.
			if (keyboardHeight > 0) {
				savedKeyboardHeight = keyboardHeight;
				SystemConfigSp.instance().init(AnswerDreamActivity.this);
				SystemConfigSp.instance().setIntConfig(currentInputMethod, keyboardHeight);
				// Hides the panels that don't match currentinput, so a panel left open as a
				// keyboard-sized placeholder disappears once the real keyboard is on screen.
				if (currentinput != CURRENT_INPUT_EMOTION)
					emoLayout.setVisibility(View.GONE);
				if (currentinput != CURRENT_INPUT_MENU)
					addOthersPanelView.setVisibility(View.GONE);
				if (currentinput != CURRENT_INPUT_VOICE)
					voicePanelView.setVisibility(View.GONE);
			}

			Rect r2 = new Rect();
			listView.getGlobalVisibleRect(r2);
			// Scrolls to the newest item whenever the list's visible height changes, for example
			// when the keyboard or a panel opens. The lastLVHeight > 0 check skips the first
			// measurement.
			if (lastLVHeight > 0 && lastLVHeight != r2.height()) {
				scrollToBottomListItem();
			}
			lastLVHeight = r2.height();
		}
	};

	/**
	 * Only menu index 0 is handled; it opens the photo picker through photo().
	 */
	protected DreamChatMenuView.OnChatMenuGridViewItemClick onChatMenuGridViewItemClick = new DreamChatMenuView.OnChatMenuGridViewItemClick() {
		@Override
		public void onItemClick(int menuindex, int imageindex) {
			Log.d("[ZOZO]", "onChatMenuGridViewItemClick menuindex = " + menuindex);
			switch (menuindex) {
				case 0: // open album
				{
					photo();
					break;
				}
			}
		}
	};


	/**
	 * When the edit box gains focus and a panel is showing, the first visible panel (menu, then
	 * emoji, then voice) is resized to savedKeyboardHeight. The keyboard then takes the same space
	 * and the layout doesn't jump. The layout listener hides the panel once the keyboard is
	 * measured.
	 */
	protected View.OnFocusChangeListener msgEditOnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			boolean needshowkeyboard = false;
			// Recorded before the early return so the emoji handler always knows the real focus
			// state.
			chatedit_focused = hasFocus;
			if (focus_edit_by_emojiinput) {
				focus_edit_by_emojiinput = false;
				return;
			}
			if (hasFocus) {
				Log.d("[ZOZO]", "OnFocusChangeListener hasFocus = " + hasFocus);
				RelativeLayout pl = null;
				currentinput = CURRENT_INPUT_TEXT;
				if (addOthersPanelView.getVisibility() == View.VISIBLE) {
					needshowkeyboard = true;
					pl = addOthersPanelView;
				} else if (emoLayout.getVisibility() == View.VISIBLE) {
					needshowkeyboard = true;
					pl = emoLayout;
				} else if (voicePanelView.getVisibility() == View.VISIBLE) {
					needshowkeyboard = true;
					pl = voicePanelView;
				}
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				if (needshowkeyboard) {
					if (savedKeyboardHeight > 0) {
						if (pl != null) {
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pl.getLayoutParams();
							lp.height = savedKeyboardHeight;
							pl.setLayoutParams(lp);
						}
					}
				}
				inputManager.showSoftInput(messageEdt, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	};

	/**
	 * Posts a "replymx" reply for dream.mid and, on status 1, appends a matching local Dream to
	 * list_anti. Callers pass empty strings, never null, for the parts they don't use, because
	 * voiceurl and picurl are dereferenced in the callback. Voice arrives as "path;seconds"; for
	 * example "v/a.spx;7" becomes voiceurl "v/a.spx" with voiceduration 7.
	 */
	private void sendText(final String input, final String voiceurl,  final String picurl) {
		showProgressBar(true);
		// The converted text is kept for the local item, so what is shown matches what was sent.
		final String finalInput = Helper.url2md(EmojiMapUtil.unicode2emoji(input));
		HashMap<String, Object> paraMap = new HashMap<>();
		paraMap.put("type", "replymx");
		paraMap.put("globalkey", Login.instance().globalkey);
		paraMap.put("session", Login.instance().websession);
		paraMap.put("mid", dream.mid);
		// Sends the cid of the last displayed item as the reference, or 0 when the list is empty.
		if (list_anti.size() > 0) {
			paraMap.put("cid", list_anti.get(list_anti.size() - 1).cid);
		} else {
			paraMap.put("cid", 0);
		}
		if (picurl != null)
			paraMap.put("url", picurl);
		paraMap.put("content", finalInput);
		paraMap.put("voice", voiceurl);
		paraMap.put("latitude", latitude);
		paraMap.put("longitude", longitude);
		Log.e("[ZOZO]", "params" + paraMap.keySet());
		WebMgr.instance().request_DreamContent(paraMap, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int error) {
				showProgressBar(false);
				// error 0 means the request completed. Status 1 means the server accepted the
				// reply, and "data" then holds the new cid.
				if ((error == 0)) {
					int status = json.optInt("status");
					int cid = json.optInt("data");
					Log.e("[ZOZO]", "回复json" + json);
					if (status == 1) {
						Dream tweetNew = new Dream();
						tweetNew.content = finalInput;
						tweetNew.cid = cid;
						tweetNew.fromgk = Login.instance().curLoginUser.globalkey;
						tweetNew.avatar = myAvatar;
						// A non-empty voice marks type 2. A non-empty picture overrides this with
						// type 3; text replies keep the type Dream gives by default.
						if(!voiceurl.isEmpty()){
							tweetNew.type = 2; // 语音
						}
						if (voiceurl.contains(";")) {
							String[] voicetime=voiceurl.split(";");
							tweetNew.voiceduration= DataUtil.getInt(voicetime[1]);
							tweetNew.voiceurl=voicetime[0];
						}
						if(!picurl.isEmpty()){
							tweetNew.type = 3; // 图片
							tweetNew.picurl = WebMgr.composeDreamPath(picurl);
						}
						// Appends before notifying and scrolling, so the scroll uses the new size.
						list_anti.add(tweetNew);
						adapter.notifyDataSetChanged();
						scrollToBottomListItem();

						// Makes both back paths report RESULT_OK.
						replied = true;
						for (int i = 0; i < list_anti.size(); i++) {
							Log.e("[zozo]", "list_anti" + list_anti.get(i).content);
						}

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
	/**
	 * Fetches the logged-in user's own profile ("getuser", with friendgk set to their own
	 * globalkey) only to fill myAvatar for locally built replies.
	 */
	private void upload(){
		HashMap<String,Object> paramMap = new HashMap<>();
		paramMap.put("type","getuser");
		paramMap.put("globalkey", Login.instance().globalkey);
		paramMap.put("session", Login.instance().websession);
		paramMap.put("friendgk", Login.instance().globalkey);
		WebMgr.instance().request_catchDreamWithZip(paramMap, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int error) {
				if (error == 0){
					int status = json.optInt("status");
					String name = json.optString("name");
					String avatar =json.optString("avatar");
					Log.e("[ZOZO]", "回复json" + json);
					// The avatar is stored only on status 1; any other outcome shows the network
					// toast and leaves myAvatar as it was.
					if (status==1){
						myAvatar= WebMgr.composeAvatarPath(avatar);
					}
					else {
						showMiddleToast("请求失败，请检查网络");
					}
				}else {
					showMiddleToast("请求失败，请检查网络");
				}
			}

			@Override
			public void done() {

			}
		});
	}

	/**
	 * Sends "removemsg" for the message's cid and, on status 1, removes index position from
	 * list_anti. It relies on position still pointing at the same item when the response arrives.
	 */
	private void deleter(final Dream mynews, final int position) {
		showProgressBar(true);
		HashMap<String, Object> paraMap = new HashMap<>();
		paraMap.put("type", "removemsg");
		paraMap.put("globalkey", Login.instance().globalkey);
		paraMap.put("session", Login.instance().websession);
		paraMap.put("cid", mynews.cid);
		Log.e("[ZOZO]", "params" + paraMap.keySet());
		WebMgr.instance().request_DreamContent(paraMap, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int error) {
				showProgressBar(false);
				if ((error == 0)) {
					int status = json.optInt("status");
					Log.e("[ZOZO]", "回复json" + json);
					if (status == 1) {
						list_anti.remove(position);
						adapter.notifyDataSetChanged();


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

	protected final boolean isRefreshing() {
		return swipeRefreshLayout.isRefreshing();
	}

	protected final void setRefreshing(boolean value) {
		swipeRefreshLayout.setRefreshing(value);
	}

	/**
	 * Must run before any fetch, because sendRequest's callback calls setRefreshing on this
	 * layout.
	 */
	protected final void initRefreshLayout() {
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(R.color.green);

	}

	/**
	 * The only refresh helper that tolerates a null layout.
	 */
	protected final void disableRefreshing() {
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setEnabled(false);
		}
	}


	protected final void enableSwipeRefresh(boolean value) {
		swipeRefreshLayout.setEnabled(value);
	}



	/**
	 * The order matters: initView creates the adapter that mode 2 notifies, and
	 * initSoftInputMethod runs after initView, so menuPanelHeight is still 0 while initView sizes
	 * the panels.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer_dream);
		// Read with no null check and dereferenced on the next line, so the CONTENT extra is
		// required.
		dream = (Dream) getIntent().getSerializableExtra(CONTENT);//消息来源
		Log.e("[ZOZO]","DIDIAN地点；"+dream.area);
		mode = getIntent().getIntExtra("mode", 0);

		initRefreshLayout();
		initTiterBar();
		initView();

		// In mode 1 the list fills only when the server answers, so the later scroll here has
		// nothing to do until that response scrolls again.
		if (mode == 1) {
			sendRequest();
		}else if (mode == 2) {
			list_anti.add(dream);
			adapter.notifyDataSetChanged();

		}
		initSoftInputMethod();
		initAudioHandler();
		initAudioSensor();
		// Runs on every creation to fetch the user's avatar, independent of mode.
		upload();

		scrollToBottomListItem();


	}

	@SuppressWarnings({"unchecked", "static-access"})
	protected void initAudioHandler() {
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.d("[ZOZO]", "AUDIO HANDLER msg=" + msg.what + " bCancelRecord=" + bCancelRecord);
				switch (msg.what) {
					case 3: {
						onReceiveMaxVolume((Integer) msg.obj); //显示音量
						break;
					}

					case 4: {
						Log.d("[ZOZO]", "HandlerConstant.RECORD_AUDIO_TOO_LONG");
							// Stops the recorder and resets the dialog and button, the same
							// cleanup a finger lift does.
							if (audioRecorderInstance.isRecording()) {
								audioRecorderInstance.setRecording(false);
							}

							if (soundVolumeDialog.isShowing()) {
								soundVolumeDialog.dismiss();
							}

							recordAudioBtn.setImageResource(R.drawable.voicebtn);
						break;
					}

					case 6: {
						// A cancelled recording swallows exactly one finish or fail message, then
						// the flag resets for the next press.
						if (bCancelRecord) {
							bCancelRecord = false;
							break;
						}

						SpeexEncoder.SpeexEncoderJob job = (SpeexEncoder.SpeexEncoderJob) msg.obj;
						if (job instanceof SpeexEncoder.SpeexEncoderJob &&
								job.audiopath.length() != 0) {
							Log.d("[ZOZO]", "HandlerConstant.RECORD_AUDIO_FINISHED: " + job.audiolen);
							// Clips under 0.5 s count as too short. Longer ones are capped at 60 s
							// and rounded half up: 3.4 gives (34+5)/10 = 3.9, which is 3; 3.6
							// gives 4.1, which is 4; 75 gives 60.
							if (job.audiolen >= 0.5) {
								float audiofilelen = job.audiolen > 60 ? 60 : job.audiolen;
								int  v= (int)((audiofilelen*10 + 5)/10);

								Log.e("[zozo]","走起了");
								uploadVoice(job.audiopath,v);
							} else {
								// Shows the too-short background without the volume image for 700
								// ms, then dismisses it if it is still showing.
								soundVolumeImg.setVisibility(View.GONE);
								soundVolumeLayout.setBackgroundResource(R.drawable.sound_volume_short_tip_bk);
								soundVolumeDialog.show();

								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (soundVolumeDialog.isShowing()) {
											soundVolumeDialog.dismiss();
										}
									}
								}, 700);
							}
						} else {
							// An empty encoded path gets the same too-short overlay, with nothing
							// uploaded.
							Log.d("[ZOZO]", "RECORD_AUDIO_FINISHED ERROR");

							soundVolumeImg.setVisibility(View.GONE);
							soundVolumeLayout.setBackgroundResource(R.drawable.sound_volume_short_tip_bk);
							soundVolumeDialog.show();

							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (soundVolumeDialog.isShowing()) {
										soundVolumeDialog.dismiss();
									}
								}
							}, 700);
						}

						break;
					}

					case 7: {
						if (bCancelRecord) {
							bCancelRecord = false;
							break;
						}

						// A failed recording is only logged; the UI was already reset when the
						// finger lifted.
						Log.d("[ZOZO]", "RECORD_AUDIO_FAILED");

						break;
					}
				}
			}
		};
	}






	protected void initAudioSensor() {
		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		// Registers this activity for proximity events; onDestroy unregisters the listener.
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
	}


	/**
	 * Binds every view and listener. The adapter shares list_anti itself, so notifyDataSetChanged
	 * after a change to that list is enough to refresh the screen. Location tracking starts here,
	 * and its result arrives in QueryCurrentLocationCompletion.
	 */
	private void initView() {
		listView = (ListView) findViewById(R.id.listView);
		adapter = new AnswerDreamMessagerAdapter(this, list_anti,this,this);
		listView.setAdapter(adapter);
		LocationMgr.instance().startLocation(this);


		sendBtn = (TextView) findViewById(R.id.send_message_btn);
		baseRoot = (LinearLayout)findViewById(R.id.msg_base_root);
		recordAudioArrow = (ImageButton) findViewById(R.id.record_voice_arrow);
		audioInputImg = (ImageView) findViewById(R.id.voice_btn);
		messageEdt = (ChatEditView)findViewById(R.id.message_text);
		RelativeLayout.LayoutParams editLayoutParams = (RelativeLayout.LayoutParams)messageEdt.getLayoutParams();
		// Places the edit box between the voice and emoji buttons.
		editLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.show_emo_btn);
		editLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.voice_btn);

		keyboardInputImg = (ImageView) findViewById(R.id.show_keyboard_btn);
		addPhotoBtn = (ImageView) findViewById(R.id.show_add_photo_btn);
		addEmoBtn = (ImageView) findViewById(R.id.show_emo_btn);

		messageEdt.setOnFocusChangeListener(msgEditOnFocusChangeListener);
		messageEdt.setOnClickListener(this);
		messageEdt.addTextChangedListener(this);
		// Sends only on an Enter key-down with non-empty trimmed text. Returning false leaves the
		// event to default handling.
		messageEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.d("[ZOZO]", "onEditorAction actionId:" + actionId + "KeyEvent:" + event);
				if (event != null) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) { // 是按下 不是松开
						if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
							String content = messageEdt.getText().toString().trim();
							if (content.length() > 0) {
								sendText(content, "", "");
								messageEdt.setText("");
								scrollToBottomListItem();
							}
						}
					}
				}
				return false;
			}
		});

		addPhotoBtn.setOnClickListener(this);
		addEmoBtn.setOnClickListener(this);
		keyboardInputImg.setOnClickListener(this);
		audioInputImg.setOnClickListener(this);
		recordAudioArrow.setOnClickListener(this);
		sendBtn.setOnClickListener(this);

		// The dialog and its views must exist before the touch listener on the record button can
		// show them.
		initSoundVolumeDlg();

		voicePanelView = (RelativeLayout)findViewById(R.id.voice_panel);
		recordAudioBtn = (ImageButton) findViewById(R.id.record_voice_btn);
		recordAudioBtn.setOnTouchListener(this);
		RelativeLayout.LayoutParams recordAudioLayout = (RelativeLayout.LayoutParams)voicePanelView.getLayoutParams();
		// Called from onCreate, this branch sees menuPanelHeight 0 and keeps the XML height. Each
		// panel gets menuPanelHeight when it is opened later.
		if (menuPanelHeight > 0) {
			recordAudioLayout.height = menuPanelHeight;
			voicePanelView.setLayoutParams(recordAudioLayout);
		}


		addOthersPanelView = (RelativeLayout)findViewById(R.id.add_others_panel);
		RelativeLayout.LayoutParams lpAddOthers = (RelativeLayout.LayoutParams)addOthersPanelView.getLayoutParams();
		if (menuPanelHeight > 0) {
			lpAddOthers.height = menuPanelHeight;
			addOthersPanelView.setLayoutParams(lpAddOthers);
		}

		mChatMenuPageView = (DreamChatMenuView) findViewById(R.id.view_chatmenu);
		mChatMenuPageView.setOnChatMenuGridViewItemClick(onChatMenuGridViewItemClick);
		mChatMenuPageView.setAdapter();

		emoLayout = (RelativeLayout)findViewById(R.id.emo_layout);
		RelativeLayout.LayoutParams lpEmoLayout = (RelativeLayout.LayoutParams)emoLayout.getLayoutParams();
		if (menuPanelHeight > 0) {
			lpEmoLayout.height = menuPanelHeight;
			emoLayout.setLayoutParams(lpEmoLayout);
		}

		mEmotionsPageView = (EmotionsPageView) findViewById(R.id.view_epv);
		mEmotionsIndicatorView = (EmotionsIndicatorView) findViewById(R.id.view_eiv);
		mEmotionsToolBarView = (EmotionsToolBarView2) findViewById(R.id.view_etv);
		mEmotionsPageView.setEmotionData();
		mEmotionsToolBarView.setEmotionData();

		mEmotionsPageView.setOnIndicatorListener(new EmotionsPageView.OnEmotionsPageViewListener() {
			@Override
			public void emotionsPageViewInitFinish(int pageCount) {
				mEmotionsIndicatorView.init(pageCount);
			}

			@Override
			public void emotionsPageViewCountChanged(int pageCount) {
				mEmotionsIndicatorView.setIndicatorCount(pageCount);
			}

			@Override
			public void playTo(int position) {
				mEmotionsIndicatorView.playTo(position);
			}

			@Override
			public void playBy(int oldPosition, int newPosition) {
				mEmotionsIndicatorView.playBy(oldPosition, newPosition);
			}
		});

		// Emoji taps with event type 2 are ignored, type 1 deletes one character, and anything
		// else inserts the emoji at the cursor. Focus is moved to the box with the flag set, so no
		// keyboard pops up.
		mEmotionsPageView.setIViewListener(new IEMView() {
			@Override
			public void onItemClick(Emotion emotion) {
				if (emotion.getEventType() == 2) {
					return;
				}
				if (messageEdt != null) {
					if(!chatedit_focused)
					{
						focus_edit_by_emojiinput = true;
						messageEdt.setFocusable(true);
						messageEdt.setFocusableInTouchMode(true);
						messageEdt.requestFocus();
					}
					if (emotion.getEventType() == 1) { // 删除
						KeyEvent deldown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
						messageEdt.onKeyDown(KeyEvent.KEYCODE_DEL, deldown);
					} else {
						// A negative selection start means no cursor, so the emoji is appended at
						// the end.
						int index = messageEdt.getSelectionStart(); // 算出光标位置
						Editable edit = messageEdt.getEditableText(); // 获取EditText的文字
						if (index < 0) {
							edit.append(emotion.getEmoji());
						} else {
							edit.insert(index, emotion.getEmoji()); // 光标所在位置插入文字
						}
					}
				}
			}

			@Override
			public void onPageChangeTo(int position) {
				mEmotionsToolBarView.setToolBtnSelect(position);
			}

			@Override
			public void onItemDisplay(Emotion emotion) {
			}
		});

		mEmotionsToolBarView.setOnToolBarItemClickListener(new EmotionsToolBarView2.OnToolBarItemClickListener() {
			@Override
			public void onToolBarItemClick(int position) {
				mEmotionsPageView.setPageSelect(position);
			}
		});

		// Registered last because the listener touches emoLayout, addOthersPanelView and
		// voicePanelView, which must already be bound.
		baseRoot.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
	}

	protected void initSoundVolumeDlg() {
		// Builds the full-screen, untitled volume overlay once. Its image and background are
		// changed per state instead of creating new dialogs.
		soundVolumeDialog = new Dialog(this, R.style.SoundVolumeStyle);
		soundVolumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		soundVolumeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		soundVolumeDialog.setContentView(R.layout.sound_volume_dialog);
		soundVolumeDialog.setCanceledOnTouchOutside(true);
		soundVolumeImg = (ImageView)soundVolumeDialog.findViewById(R.id.sound_volume_img);
		soundVolumeLayout = (RelativeLayout)soundVolumeDialog.findViewById(R.id.sound_volume_bk);
	}



	 /**
	  * Opens the photo picker, which reports back to onActivityResult. On API 23 and above it
	  * first needs both storage and camera permissions, and a denial goes through request code
	  * 100, which onRequestPermissionsResult continues. Below API 23 it opens the picker directly.
	  */
	 public void photo() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(AnswerDreamActivity.this,
					Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
					&&
					ContextCompat.checkSelfPermission(AnswerDreamActivity.this,
							Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent(AnswerDreamActivity.this, PhotoPickActivity.class);
				startActivityForResult(intent, RESULT_REQUEST_PICK_PHOTO);

			} else {
				// When the system says to explain the request, a dialog asks first, and only its
				// confirm button requests the permissions.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.READ_EXTERNAL_STORAGE)
						|| ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.CAMERA)
						) {
					showDialog("权限提示", "使用相机需要获取访问权限，现在开启？", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelAlertDialog();
							ActivityCompat.requestPermissions(AnswerDreamActivity.this,
									new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
									100);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelAlertDialog();
						}
					}, "开启", "取消");
				} else {
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
							100);
				}
			}
		} else {

			Intent intent = new Intent(AnswerDreamActivity.this, PhotoPickActivity.class);
			startActivityForResult(intent, RESULT_REQUEST_PICK_PHOTO);
		}

	}
	/**
	 * Maps the recorder's amplitude onto seven images by fixed bands. For example, 700 falls in
	 * 600 to under 1200 and shows image 03; 30000 shows image 07.
	 */
	protected void onReceiveMaxVolume(int volume) {
		if (volume < 200.0) {
			soundVolumeImg.setImageResource(R.drawable.sound_volume_01);
		}
		else if (volume >= 200.0 && volume < 600) {
			soundVolumeImg.setImageResource(R.drawable.sound_volume_02);
		}
		else if (volume >= 600.0 && volume < 1200) {
			soundVolumeImg.setImageResource(R.drawable.sound_volume_03);
		}
		else if (volume >= 1200.0 && volume < 2400) {
			soundVolumeImg.setImageResource(R.drawable.sound_volume_04);
		}
		else if (volume >= 2400.0 && volume < 10000) {
			soundVolumeImg.setImageResource(R.drawable.sound_volume_05);
		}
		else if (volume >= 10000.0 && volume < 28000.0) {
			soundVolumeImg.setImageResource(R.drawable.sound_volume_06);
		}
		else if (volume >= 28000.0) {
			soundVolumeImg.setImageResource(R.drawable.sound_volume_07);
		}
	}
	/**
	 * Loads the keyboard height saved for the current input method, defaulting to 260 dp when none
	 * is saved. The bottom panels default to 220 dp.
	 */
	protected void initSoftInputMethod() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		inputManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		SystemConfigSp.instance().init(this);
		currentInputMethod = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		keyboardHeight = SystemConfigSp.instance().getIntConfig(currentInputMethod);
		if (keyboardHeight == 0)
			keyboardHeight = Helper.dip2px(this, 260);
		savedKeyboardHeight = keyboardHeight;
		menuPanelHeight = Helper.dip2px(this, 220);
	}


	/**
	 * The title's back button mirrors onKeyDown's back handling. The title adds the province and
	 * city only when dream.area is non-zero.
	 */
	private void initTiterBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftImageResource(R.drawable.title_back);
		titleBar.setLeftText("返回");
		titleBar.setLeftTextColor(Color.WHITE);
		titleBar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (replied) {
					Intent data = new Intent();
					setResult(Activity.RESULT_OK, data);
				}
				finish();
			}
		});
		String area = "";
		if(dream.area !=0){
			AddressMgr.CityMapIndex city = AddressMgr.instance(this).queryCity(dream.area);
			area  = city.prov +" " + city.city ;
		}
		titleBar.setTitle("来自"+area+"梦想");
		titleBar.setTitleColor(Color.WHITE);
	}

	/**
	 * Only a successful fix updates the stored coordinates; failures keep the previous values,
	 * which start at 0.
	 */
	@Override
	public void QueryCurrentLocationCompletion(LatLng currLocation, String city, String address, boolean success) {
		if (success) {
			double latitude = currLocation.latitude;
			double longitude = currLocation.longitude;
			this.latitude = latitude;
			this.longitude = longitude;
			Log.d("[ZOZO]", "latitude " + latitude+"longitude "+longitude);
		}
	}


	/**
	 * Fetches one page of the conversation ("fetchachat" for dream.mid and chatwith). Paging sends
	 * lastid and appends to list; a refresh sends 0 and replaces list. isLoading rejects
	 * overlapping calls.
	 */
	private void sendRequest() {
			if (isLoading) {
				return;
			}
			isLoading = true;
			showProgressBar(true);
			HashMap<String, Object> paraMap = new HashMap<>();
			paraMap.put("type", "fetchachat");
			paraMap.put("globalkey", Login.instance().globalkey);
			paraMap.put("session", Login.instance().websession);
			paraMap.put("mid", dream.mid);
			paraMap.put("chatwith", dream.chatwith);
			if (willLoadMore) {
				paraMap.put("lastid", lastid);
			} else {
				paraMap.put("lastid", 0);
			}
			Log.e("[ZOZO]", "单个消息聊天界面params:" + paraMap.keySet());
			WebMgr.instance().request_catchDreamWithZip(paraMap, new WebMgrCompletion() {
				@Override
				public void parseJson(JSONObject json, int error) {
					showProgressBar(false);
					isLoading = false;
					swipeRefreshLayout.setRefreshing(false);
					if ((error == 0)) {
						Log.e("[ZOZO]", "单个消息聊天界面:" + json);
						int status = json.optInt("status");
						if (status == 1) {
							// Cleared only on a refresh, so pages accumulate while loading more.
							if (!willLoadMore) {
								list.clear();
							}
							JSONArray dataArr = json.optJSONArray("data");
							more = json.optInt("more");
							if (dataArr != null && dataArr.length() > 0) {
								for (int i = 0; i < dataArr.length(); i++) {
									try {
										JSONObject jsonData = dataArr.getJSONObject(i);
										if (jsonData != null) {
											Dream tweetNew = new Dream();
											tweetNew.fromJosn(jsonData);
											// Each item's type comes from the first non-empty
											// field: content gives 1, voiceurl gives 2, picurl
											// gives 3.
											tweetNew.toMe = tweetNew.fromgk == Login.instance().curLoginUser.globalkey;
											if (!tweetNew.content.isEmpty()) {
												tweetNew.type = 1; // 文本
											}else if (!tweetNew.voiceurl.isEmpty()){
												tweetNew.type = 2; // 语音
											}else if (!tweetNew.picurl.isEmpty()){
												tweetNew.type = 3; // 图片
											}
											list.add(tweetNew);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								Log.e("[ZOZO]", "list.sizefor;" + list.size());
								// A page of 20 or more items is taken as full: its last cid
								// becomes the next lastid and paging stays enabled. Shorter or
								// empty pages stop paging.
								if (dataArr.length() >= 20) {
									Log.e("[ZOZO]", "list.size" + list.size());
									lastid = list.get(list.size() -1).cid;
									bCanLoadMore = true;
								} else {
									bCanLoadMore = false;
								}
							} else {
								bCanLoadMore = false;
							}
							if (list.size() > 0) {

								// Rebuilds the display list reversed. When more is non-zero,
								// list's first element is skipped. When more is 0, that element,
								// which ends up last, is moved to the front. For example, list
								// [A,B,C] gives [A,C,B] with more 0, and [C,B] otherwise.
								list_anti.clear();
								for (int i = list.size() -1; i>=0; i--) {

									if (more != 0 && i == 0) {
										continue;
									}
									list_anti.add(list.get(i));
								}
								if (more == 0) {
									Dream hao = list_anti.remove(list_anti.size() - 1);
									list_anti.add(0, hao);
								}

								adapter.notifyDataSetChanged();
								scrollToBottomListItem();
							} else {
								// An empty result leaves list_anti unchanged and only shows a
								// toast.
								showMiddleToast("暂无数据");
							}
						} else {
							showMiddleToast("网路不畅");
						}
					} else {
						showMiddleToast("网路不畅");
					}
				}

				@Override
				public void done() {
				}
			});
	}

	/**
	 * Only mode 1 reloads from the server. Other modes stop the spinner at once, since their list
	 * isn't fetched.
	 */
	@Override
	public void onRefresh() {
			if (mode == 1) {
				if (isLoading) {
					return;
				}
				Log.d("[ZOZO]", "tweet onRefresh");
				willLoadMore = false;
				sendRequest();
			}else {
				swipeRefreshLayout.setRefreshing(false);
			}
	}

	@Override
	public void onPullloadMore() {
		Log.e("[ZOZO]", "调用了onPullloadMore");
		loadMore();
	}

	/**
	 * Pages only when no fetch is running and the last page was full.
	 */
	@Override
	public void loadMore() {
		if (!isLoading && bCanLoadMore) {
			Log.d("[ZOZO]", "tweet loadMore");
			willLoadMore = true;
			sendRequest();
		}
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports RESULT_OK when a reply was sent and is reported as handled. Other keys go
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (replied) {
				Intent data = new Intent();
				setResult(Activity.RESULT_OK, data);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}



	@Override
	public void didDoubleSelectedOnTextMessage(Dream message, int position) {

	}

	/**
	 * Plays the tapped voice message. Tapping the clip that is already playing stops it, and
	 * tapping a different clip stops the current one and starts the new one. The local file name
	 * is the part of voiceurl after the last '/', or the whole URL if there is no '/'.
	 */
	@Override
	public void multiMediaMessageDidSelectedOnMessage(Dream message, int position, final View v) {

		DreamCellVoiceView voiceRenderView = (DreamCellVoiceView)v;
		voiceRenderView.render(message, this);

		Log.e("[ZOZO]","进入了第三关voiceRenderView"+message.voiceurl);
		// Releasing first resets wakeLock to null, so the acquire below always creates a fresh
		// lock for the new clip.
		releaseWakeLock();
		//取出url中的文件名
		int lastIndexOf=message.voiceurl.lastIndexOf("/");
		String name= message.voiceurl;
		if(lastIndexOf>=0) {
			 name = message.voiceurl.substring(lastIndexOf + 1, message.voiceurl.length());
		}
		final String AUDIOPATH = Helper.getShifuRemoteAudioSavePath(name,this);
		Log.e("[ZOZO]","AUDIOPATH"+AUDIOPATH);
		String currentPlayPath = AudioPlayerHandler.getInstance().getCurrentPlayPath();
		if (currentPlayPath != null && AudioPlayerHandler.getInstance().isPlaying()) {
			AudioPlayerHandler.getInstance().stopPlayer();
			if (currentPlayPath.equals(AUDIOPATH)) {
				return;
			}
		}

		((DreamCellVoiceView) v).startPlay(AUDIOPATH);
		// Keeps the screen on for the clip plus 10 seconds; for example, a 7 s clip holds the lock
		// for 17000 ms.
		acquireWakeLock(this, (message.voiceduration + 10) * 1000);
	}

	/**
	 * Creates and acquires a timed lock only when none is stored. Any exception is logged and
	 * swallowed.
	 */
	protected void acquireWakeLock(final Context context, long timeout) {
		try {
			if (this.wakeLock == null)
			{
				this.wakeLock = ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "zozo_msgcheckwakelock");
				this.wakeLock.acquire(timeout);
				Log.i("[ZOZO]", "acquireWakeLock:" + timeout);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void didSelectedAvatarOnMessage(Dream message, int position) {

	}

	/**
	 * Opens the image pager on the message's single picture at position 0, with editing off.
	 */
	@Override
	public void onCellDisplayed(Dream message) {
		Intent intent = new Intent(AnswerDreamActivity.this,ImagePagerActivity.class);
		ArrayList<String> mArrayUri = new ArrayList<>();
		mArrayUri.add(message.picurl);
		intent.putExtra("mArrayUri",mArrayUri);
		intent.putExtra("mPagerPosition",0);
		intent.putExtra("needEdit",false);
		startActivity(intent);
		mArrayUri.clear();
	}

	@Override
	public void didonLongAvatarOnMessage(Dream message, int position) {

	}

	/**
	 * Shows the message action list; choosing item 0 deletes the message through deleter.
	 */
	@Override
	public void needPopMenu(final Dream message, final int position) {
		final AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setItems(R.array.message_action_voice_no_withdraw, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					dlg.show().dismiss();
					deleter(message, position);
				}
			}
		});
		dlg.show();
	}


	/**
	 * Releases the lock only if it is held. The lock is always reset to null, so the next
	 * acquireWakeLock builds a new one.
	 */
	protected void releaseWakeLock() {
		try {
			if ((this.wakeLock != null) && (this.wakeLock.isHeld())) {
				this.wakeLock.release();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		this.wakeLock = null;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Any text shows the send button and hides the photo button and its label; empty text reverses
	 * this.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.length() > 0) {
			sendBtn.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams editLayoutParams = (RelativeLayout.LayoutParams)messageEdt.getLayoutParams();
			editLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.show_emo_btn);
			addPhotoBtn.setVisibility(View.GONE);
			findViewById(R.id.show_add_photo_btn_label).setVisibility(View.GONE);
		} else {
			addPhotoBtn.setVisibility(View.VISIBLE);
			findViewById(R.id.show_add_photo_btn_label).setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams editLayoutParams = (RelativeLayout.LayoutParams)messageEdt.getLayoutParams();
			editLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.show_emo_btn);
			sendBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onClick(View v) {
		// Routes the input-bar buttons. Panel switches set the window to ADJUST_NOTHING while a
		// panel replaces the keyboard, and to ADJUST_RESIZE while the keyboard replaces a panel.
		switch (v.getId()) {
			case R.id.message_text:
			{
				// Same switch to the keyboard as the focus listener, for taps on a box that
				// already has focus.
				boolean needshowkeyboard = false;

				Log.d("[ZOZO]", "C1 Input text click");
				RelativeLayout pl = null;
				currentinput = CURRENT_INPUT_TEXT;
				if (addOthersPanelView.getVisibility() == View.VISIBLE) {
					needshowkeyboard = true;
					pl = addOthersPanelView;
				} else if (emoLayout.getVisibility() == View.VISIBLE) {
					needshowkeyboard = true;
					pl = emoLayout;
				} else if (voicePanelView.getVisibility() == View.VISIBLE) {
					needshowkeyboard = true;
					pl = voicePanelView;
				}
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				if (needshowkeyboard) {
					if (savedKeyboardHeight > 0) {
						if (pl != null) {
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pl.getLayoutParams();
							lp.height = savedKeyboardHeight;
							pl.setLayoutParams(lp);
						}
					}
				}
				if (!messageEdt.hasFocus())
					messageEdt.requestFocus();
				inputManager.showSoftInput(messageEdt, InputMethodManager.SHOW_IMPLICIT);
				break;
			}

			// Shows or hides the voice panel without changing the input mode; the arrow image
			// follows.
			case R.id.record_voice_arrow: {
				if (voicePanelView.getVisibility() == View.VISIBLE) {
					voicePanelView.setVisibility(View.GONE);
					recordAudioArrow.setImageResource(R.drawable.voice_arrowup);
				} else {
					voicePanelView.setVisibility(View.VISIBLE);
					recordAudioArrow.setImageResource(R.drawable.voice_arrowdown);
				}
				break;
			}
			case R.id.send_message_btn: {
				String input = messageEdt.getText().toString();
				Log.d("[ZOZO]", "BaseChatActivity#chat content:" + input);
				input = input.trim();
				if (input.length() > 0)
				{
					sendText(input,"","");
					messageEdt.setText("");
					scrollToBottomListItem();
				}
				break;
			}
			// When the menu panel is already open, a tap switches to the keyboard. The panel is
			// left visible at keyboard height as a placeholder until the layout listener hides it,
			// because currentinput is no longer MENU.
			case R.id.show_add_photo_btn: {
				recordAudioArrow.setVisibility(View.GONE);
				findViewById(R.id.record_voice_arrow_label).setVisibility(View.GONE);
				keyboardInputImg.setVisibility(View.GONE);
				findViewById(R.id.show_keyboard_btn_label).setVisibility(View.GONE);
				messageEdt.setVisibility(View.VISIBLE);
				audioInputImg.setVisibility(View.VISIBLE);
				findViewById(R.id.voice_btn_label).setVisibility(View.VISIBLE);
				addEmoBtn.setVisibility(View.VISIBLE);
				if (addOthersPanelView.getVisibility() == View.VISIBLE)
				{
					currentinput = CURRENT_INPUT_TEXT;

					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					if (savedKeyboardHeight > 0)
					{
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)addOthersPanelView.getLayoutParams();
						lp.height = savedKeyboardHeight;
						addOthersPanelView.setLayoutParams(lp);
					}

					if (!messageEdt.hasFocus())
						messageEdt.requestFocus();
					inputManager.showSoftInput(messageEdt, InputMethodManager.SHOW_IMPLICIT);
				} else if (addOthersPanelView.getVisibility() == View.GONE)
				{
					// ADJUST_NOTHING stops the window from resizing while the keyboard hides and
					// the panel takes its place.
					currentinput = CURRENT_INPUT_MENU;
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
					if (menuPanelHeight > 0)
					{
						((RelativeLayout.LayoutParams)addOthersPanelView.getLayoutParams()).height = menuPanelHeight;
					}
					inputManager.hideSoftInputFromWindow(messageEdt.getWindowToken(), 0);
					//显示会话其他功能面板
					addOthersPanelView.setVisibility(View.VISIBLE);
				}

				if (emoLayout != null && emoLayout.getVisibility() == View.VISIBLE)
				{
					emoLayout.setVisibility(View.GONE);
				}

				if (voicePanelView.getVisibility() == View.VISIBLE) {
					voicePanelView.setVisibility(View.GONE);
				}
				break;
			}

			// 表情按钮点击
			case R.id.show_emo_btn: {
				recordAudioArrow.setVisibility(View.GONE);
				findViewById(R.id.record_voice_arrow_label).setVisibility(View.GONE);
				keyboardInputImg.setVisibility(View.GONE);
				findViewById(R.id.show_keyboard_btn_label).setVisibility(View.GONE);
				messageEdt.setVisibility(View.VISIBLE);
				audioInputImg.setVisibility(View.VISIBLE);
				findViewById(R.id.voice_btn_label).setVisibility(View.VISIBLE);
				addEmoBtn.setVisibility(View.VISIBLE);

				//更换表情界面
				if (emoLayout.getVisibility() == View.VISIBLE)
				{
					currentinput = CURRENT_INPUT_TEXT;

					Log.d("[ZOZO]", "hide emo layout  ");
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

					if (savedKeyboardHeight > 0)
					{
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)emoLayout.getLayoutParams();
						lp.height = savedKeyboardHeight;
						emoLayout.setLayoutParams(lp);
					}

					if (!messageEdt.hasFocus())
						messageEdt.requestFocus();
					inputManager.showSoftInput(messageEdt, InputMethodManager.SHOW_IMPLICIT);
				} else if (emoLayout.getVisibility() == View.GONE)
				{
					currentinput = CURRENT_INPUT_EMOTION;
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
					if (menuPanelHeight > 0)
					{
						((RelativeLayout.LayoutParams)emoLayout.getLayoutParams()).height = menuPanelHeight;
					}
					inputManager.hideSoftInputFromWindow(messageEdt.getWindowToken(), 0);
					emoLayout.setVisibility(View.VISIBLE);
				}
				if (addOthersPanelView.getVisibility() == View.VISIBLE)
				{
					addOthersPanelView.setVisibility(View.GONE);
				}

				if (voicePanelView.getVisibility() == View.VISIBLE) {
					voicePanelView.setVisibility(View.GONE);
				}
				break;
			}

			// Leaves voice mode by bringing the text controls back. The keyboard is requested only
			// if the voice panel was open; that panel is resized to keyboard height and then
			// hidden by the layout listener.
			case R.id.show_keyboard_btn: {
				currentinput = CURRENT_INPUT_TEXT;
				recordAudioArrow.setVisibility(View.GONE);
				findViewById(R.id.record_voice_arrow_label).setVisibility(View.GONE);
				keyboardInputImg.setVisibility(View.GONE);
				findViewById(R.id.show_keyboard_btn_label).setVisibility(View.GONE);
				messageEdt.setVisibility(View.VISIBLE);
				audioInputImg.setVisibility(View.VISIBLE);
				findViewById(R.id.voice_btn_label).setVisibility(View.VISIBLE);
				addEmoBtn.setVisibility(View.VISIBLE);

				if (voicePanelView.getVisibility() == View.VISIBLE) {
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					if (savedKeyboardHeight > 0) {
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) voicePanelView.getLayoutParams();
						lp.height = savedKeyboardHeight;
						voicePanelView.setLayoutParams(lp);
					}

					if (!messageEdt.hasFocus())
						messageEdt.requestFocus();
					inputManager.showSoftInput(messageEdt, InputMethodManager.SHOW_IMPLICIT);
				}
				break;
			}

			// Enters voice mode only after the permission check passes.
			case R.id.voice_btn: {
				checkReadStorage();
				break;
			}


			default:
				break;
		}
	}



	/**
	 * Needs storage and record-audio permissions on API 23 and above. Requests use code 300, which
	 * onRequestPermissionsResult doesn't act on, so after a grant recording starts on the next tap
	 * of the voice button.
	 */
	protected void checkReadStorage() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(AnswerDreamActivity.this,
					Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
					&&
					ContextCompat.checkSelfPermission(AnswerDreamActivity.this,
							Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
				recordVoice();

			} else {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.READ_EXTERNAL_STORAGE)
						|| ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.RECORD_AUDIO)
						) {
					showDialog("权限提示", "聊天需要开启读取文件的权限,否则不能使用发送图片、录音等功能", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelAlertDialog();
							ActivityCompat.requestPermissions(AnswerDreamActivity.this,
									new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
									300);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelAlertDialog();
						}
					}, "开启", "取消");
				} else {
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
							300);

				}
			}

		} else {
			recordVoice();

		}
	}

	 /**
	  * Switches the bar to voice mode: it hides the text controls, shows the arrow and keyboard
	  * buttons, and opens the voice panel at menuPanelHeight with the keyboard hidden.
	  */
	 protected void recordVoice() {
		currentinput = CURRENT_INPUT_VOICE;
		messageEdt.setVisibility(View.GONE);
		audioInputImg.setVisibility(View.GONE);
		findViewById(R.id.voice_btn_label).setVisibility(View.GONE);
		recordAudioArrow.setImageResource(R.drawable.voice_arrowdown);
		recordAudioArrow.setVisibility(View.VISIBLE);
		findViewById(R.id.record_voice_arrow_label).setVisibility(View.VISIBLE);
		keyboardInputImg.setVisibility(View.VISIBLE);
		findViewById(R.id.show_keyboard_btn_label).setVisibility(View.VISIBLE);
		emoLayout.setVisibility(View.GONE);
		addOthersPanelView.setVisibility(View.GONE);

		//发送输入框无文字 显示 + 号图标
		messageEdt.setText("");

		// Only a closed panel is opened here; an already open one keeps its current height.
		if (voicePanelView.getVisibility() == View.GONE) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
			if (menuPanelHeight > 0)
			{
				((RelativeLayout.LayoutParams)voicePanelView.getLayoutParams()).height = menuPanelHeight;
			}
			inputManager.hideSoftInputFromWindow(messageEdt.getWindowToken(), 0);
			voicePanelView.setVisibility(View.VISIBLE);
		}

		if (addOthersPanelView.getVisibility() == View.VISIBLE) {
			addOthersPanelView.setVisibility(View.GONE);
		}
		if (emoLayout.getVisibility() == View.VISIBLE) {
			emoLayout.setVisibility(View.GONE);
		}
	}


	/**
	 * Pressing the record button starts a new recorder thread. Dragging more than 180 px up shows
	 * the cancel state, and lifting or a cancelled gesture stops recording. The outcome arrives on
	 * uiHandler as message 6 or 7. Returning false leaves the events to other handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.record_voice_btn) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				bCancelRecord = false;

				// Stops any playing message first, so playback doesn't run while recording.
				if (AudioPlayerHandler.getInstance().isPlaying())
				{
					AudioPlayerHandler.getInstance().stopPlayer();
				}

				y1 = event.getY();
				recordAudioBtn.setImageResource(R.drawable.voicebtn_hl);

				soundVolumeImg.setImageResource(R.drawable.sound_volume_01);
				soundVolumeImg.setVisibility(View.VISIBLE);
				soundVolumeLayout.setBackgroundResource(R.drawable.sound_volume_default_bk);
				soundVolumeDialog.show();

				audioSavePath = Helper.getAudioSavePath(Login.instance().globalkey, AnswerDreamActivity.this);
				audioRecorderInstance = new AudioRecordHandler(audioSavePath);
				AudioRecordHandler.registerAudioHandler(uiHandler);
				audioRecorderThread = new Thread(audioRecorderInstance);
				audioRecorderInstance.setRecording(true);
				Log.d("[ZOZO]", "C1_CHATACTIVITY audio record thread starts :" + audioSavePath);
				audioRecorderThread.start();
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				y2 = event.getY();
				if (y1 - y2 > 180) {
					soundVolumeImg.setVisibility(View.GONE);
					soundVolumeLayout.setBackgroundResource(R.drawable.sound_volume_cancel_bk);
				} else {
					soundVolumeImg.setVisibility(View.VISIBLE);
					soundVolumeLayout.setBackgroundResource(R.drawable.sound_volume_default_bk);
				}

			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				y2 = event.getY();
				// A system-cancelled gesture is treated like a drag-up cancel, so its recording is
				// discarded.
				if (y1 - y2 > 180 || event.getAction() == MotionEvent.ACTION_CANCEL) {
					bCancelRecord = true;
				}

				if (audioRecorderInstance.isRecording()) {
					audioRecorderInstance.setRecording(false);
				}

				if (soundVolumeDialog.isShowing()) {
					soundVolumeDialog.dismiss();
				}

				recordAudioBtn.setImageResource(R.drawable.voicebtn);
			}
			return false;
		}
		return false;
	}



	/**
	 * Selects the last item only when there are at least two items.
	 */
	protected void scrollToBottomListItem() {
		Log.d("[ZOZO]", "BaseChatActivity#scrollToBottomListItem");
		ListView lv = listView;
		if (lv != null) {
			int selection = list_anti.size();
			if (selection > 1) {
				lv.setSelection(selection - 1);
				Log.d("[ZOZO]", "lv.setSelection " +selection);
			}
		}
	}

		/**
		 * Uploads the encoded clip and, on success, sends a reply whose voice is "path;seconds".
		 * An empty or null path returns at once. Every failure hides the progress bar and shows
		 * the send-failed toast.
		 */
		void uploadVoice(String url,final int  len) {
			if(url==null||url.length()==0){
				return;
			}
			Log.e("[ZOZO]","1uploadVoicepath"+url);

            WebMgr.instance().upload_dream_Voice(url,  new WebMgrCompletion(){

				@Override
				public void parseJson(JSONObject json, int error) {
					if (error==0){
						int status = json.optInt("status");
						if (status==1){
							Log.e("[ZOZO]", "voicejson" + "------>" + json + ";error----->" + error);
							String voicepath=json.optString("data");

							if (voicepath != null && voicepath.length() > 0) {
								voiceUrl = voicepath;
									sendText("", voiceUrl + ";" + len , "");
								} else {
									showProgressBar(false);
									showMiddleToast(R.string.shifu_send_failed);
								}
						} else {
							showProgressBar(false);
							showMiddleToast(R.string.shifu_send_failed);
						}

					} else {
						showProgressBar(false);
						showMiddleToast(R.string.shifu_send_failed);
					}
				}

				@Override
				public void done() {

				}
			});
		}



	/**
	 * Clears the audio player and sets MsgMgr's _curChatWith to -1 whenever the screen stops.
	 */
	@Override
	protected void onStop()
	{
		Log.d("[ZOZO]", "BaseChatActivity#onStop");
		AudioPlayerHandler.getInstance().clear();
		MsgMgr.instance(this)._curChatWith = -1;
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// Removes the proximity listener registered in initAudioSensor.
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// Only code 100 (photo) is handled, and only the first result, storage, is checked before
		// opening the picker.
		switch (requestCode) {
			case 100: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {


					Intent intent = new Intent(AnswerDreamActivity.this, PhotoPickActivity.class);
					startActivityForResult(intent, RESULT_REQUEST_PICK_PHOTO);

				} else {
					showMiddleToast("发送照片需要开启读取文件的权限");
				}
				return;
			}
		}
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("[ZOZO]", "BaseChatActivity onActivityResult");
		if (requestCode == RESULT_REQUEST_PICK_PHOTO && resultCode == RESULT_OK) {
			dreamImagerList.clear();
			try {
				ArrayList<ImageInfo> tems = (ArrayList<ImageInfo>) data.getSerializableExtra("data");
				index = 1;
				for (ImageInfo tem : tems) {
					Log.d("[ZOZO]", "tem.path:" + tem.path);
					String temPath = Global.getPath(this, Uri.parse(tem.path));
					Log.e("[ZOZO]","发送图片:"+temPath);
					DreamPhoto dreamPhoto = new DreamPhoto();
					dreamPhoto.path = "file://" + temPath;
					dreamImagerList.add(dreamPhoto);
				}
				uploadTweet();
			} catch (Exception e) {
				showMiddleToast("缩放图片失败");
				Log.e("[ZOZO]", "缩放图片失败");
				return;
			}
		}
	}



	/**
	 * Uploads the first photo that has no serviceUri yet and returns. uploadImage calls this again
	 * after each success, so three photos take four calls, and the last one sends one reply per
	 * photo. A failed upload ends the chain.
	 */
	private void uploadTweet() {
		boolean isCompleted = true;
		for (int i = 0; i < dreamImagerList.size(); i++){
			if (dreamImagerList.get(i).serviceUri.isEmpty()){
				uploadImage(dreamImagerList.get(i),i+1);
				isCompleted = false;
				break;
			}
		}
		if (isCompleted){
			for (int i = 0; i < dreamImagerList.size(); i++) {
				sendText("","",dreamImagerList.get(i).serviceUri);
			}

		}
	}

	/**
	 * Scales the photo with photoOperate using a 400 * 1024 limit, then uploads it. Index is
	 * 1-based and written back to Index - 1 on success. The next step is posted to the main
	 * handler.
	 */
	private void uploadImage(DreamPhoto dreamPhoto, final int Index) {
		showProgressBar(true);

		final File file;
		try {
			file = photoOperate.scal(Uri.parse(dreamPhoto.path), 400 * 1024);
		} catch (Exception e) {
			showProgressBar(false);
			showMiddleToast("缩放图片失败");
			Global.errorLog(e);
			return;
		}
		// A missing scaled file is reported the same way as a scaling exception, and nothing is
		// uploaded.
		if (file != null && file.exists()) {
			showProgressBar(true);
			final String imagePath = file.getAbsolutePath();
			Log.e("[ZOZO]","图片path"+imagePath);
			HashMap<String, Object> paramsMap = new HashMap<>();
			paramsMap.put("file", "upfile");
			paramsMap.put("index", Index);
			paramsMap.put("globalkey", Login.instance().globalkey);
			paramsMap.put("session", Login.instance().websession);

			Log.e("[ZOZO]", "PARAM:" + paramsMap.keySet().toString());
			WebMgr.instance().request_Updreampic(paramsMap, imagePath, new WebMgrCompletion() {
				@Override
				public void parseJson(JSONObject json, int error) {
					if ((error == 0)) {
						int status = json.optInt("status");
						if (status == 1) {
							String imagePath = json.optString("data");
							Log.e("[ZOZO]","imagePath"+imagePath);
							if (imagePath != null && imagePath.length() > 0) {
								dreamImagerList.get(Index - 1).serviceUri = imagePath;
								// 继续上传下一张或发送
								handler.post(new Runnable() {
									@Override
									public void run() {
										uploadTweet();
									}
								});
							} else {
								showProgressBar(false);
								showMiddleToast("图片上传失败");
							}
						} else {
							showProgressBar(false);
							showMiddleToast("图片上传失败");
						}

					} else {
						showProgressBar(false);
						showMiddleToast("图片上传失败");

					}

				}

				@Override
				public void done() {
				}
			});
		} else {
			showProgressBar(false);
			showMiddleToast("缩放图片失败");
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {

	}

	/**
	 * The PostListListener callbacks below have empty bodies on this screen.
	 */
	@Override
	public void onComment(Post tweet) {

	}

	@Override
	public void onDelete(Post tweet, int position) {

	}

	@Override
	public void onLike(Post tweet, int position) {

	}

	@Override
	public void onPostClicked(Post tw) {

	}

	@Override
	public void onUserClicked(long userId) {

	}

	@Override
	public void onRedBagClicked(Post tw, int Position) {

	}

	@Override
	public void onShare(Post tweet) {

	}

}
