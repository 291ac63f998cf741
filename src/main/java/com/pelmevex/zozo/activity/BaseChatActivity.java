/*
 * Drives one chat screen. It loads the conversation's messages through MsgMgr into msgArray, shows
 * them with C1_MessageAdapter, and reloads them when MsgMgrEvent notices arrive from the event
 * bus. The bottom bar switches among the keyboard, an emoji panel, an add-others menu and a
 * hold-to-record voice panel. The current choice is tracked in currentinput, and panels are sized
 * from a keyboard height that the global layout listener measures and stores per input method.
 * Read receipts collect in sendReadStateQueueDict as cells appear or media open, and are flushed
 * by a 5-second timer, in onStop, or at once for MC_DESTROY messages. The didSend and didTranspond
 * hooks are empty in this class, so a send only takes effect where a subclass overrides them; this
 * class gathers the input, permissions, recording, red-bag claims, forwarding and drafts and hands
 * them to those hooks.
 */
package com.pelmevex.zozo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.baoyz.actionsheet.ActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.messagerDestoy.CharvoicemessagerActivity;
import com.pelmevex.zozo.activity.messagerDestoy.ChatGifEmotionActivity;
import com.pelmevex.zozo.activity.messagerDestoy.ChatImagerActivity;
import com.pelmevex.zozo.activity.messagerDestoy.ChatLocationViewActivity;
import com.pelmevex.zozo.activity.messagerDestoy.ChatMessagerActivity;
import com.pelmevex.zozo.activity.messagerDestoy.ChatMessagerDestryActivity;
import com.pelmevex.zozo.activity.messagerDestoy.ChatNameCardActivity;
import com.pelmevex.zozo.activity.messagerDestoy.ChatTextActivity;
import com.pelmevex.zozo.activity.util.PowerfulUtils;
import com.pelmevex.zozo.adapter.C1_MessageAdapter;
import com.pelmevex.zozo.common.ClickSmallImage;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.common.photopick.ImageInfo;
import com.pelmevex.zozo.common.photopick.PhotoPickActivity;
import com.pelmevex.zozo.db.SystemConfigSp;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.db.entity.TContact;
import com.pelmevex.zozo.db.entity.TMessage;
import com.pelmevex.zozo.dialog.RobRedBagDialog;
import com.pelmevex.zozo.event.AudioEvent;
import com.pelmevex.zozo.event.MsgMgrEvent;
import com.pelmevex.zozo.handler.AudioPlayerHandler;
import com.pelmevex.zozo.handler.AudioRecordHandler;
import com.pelmevex.zozo.interf.DBMgrCompletion;
import com.pelmevex.zozo.interf.MsgCellDelegate;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.manager.XFrameMgr;
import com.pelmevex.zozo.message.ChatRedBag;
import com.pelmevex.zozo.message.XMessageModel;
import com.pelmevex.zozo.message.XReadStateModel;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.User;
import com.pelmevex.zozo.support.audio.SpeexEncoder;
import com.pelmevex.zozo.view.ChatEditView;
import com.pelmevex.zozo.view.ChatMenuView;
import com.pelmevex.zozo.view.PopupList;
import com.pelmevex.zozo.view.emoji.Emotion;
import com.pelmevex.zozo.view.emoji.EmotionsIndicatorView;
import com.pelmevex.zozo.view.emoji.EmotionsPageView;
import com.pelmevex.zozo.view.emoji.EmotionsToolBarView;
import com.pelmevex.zozo.view.emoji.interf.IEMView;
import com.pelmevex.zozo.view.message.MsgCellVoiceView;
import com.pelmevex.zozo.xframe.XFMgrStateEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础聊天类： basechatActivity里面的会被其他定制好了的类来引用和覆盖掉方法
 */
public class BaseChatActivity extends BaseActivity

        implements MsgCellDelegate,
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        View.OnTouchListener,
        TextWatcher,
        SensorEventListener
{
    /**
     * Values of currentinput, the input the bottom bar is showing. When the keyboard opens, the
     * global layout listener hides each panel whose mode is not current. So the value set before
     * the keyboard appears decides which panel, if any, stays on screen.
     */
    protected static final int CURRENT_INPUT_NONE = 0;
    protected static final int CURRENT_INPUT_TEXT = 1;
    protected static final int CURRENT_INPUT_EMOTION = 2;
    protected static final int CURRENT_INPUT_MENU = 3;
    protected static final int CURRENT_INPUT_VOICE = 4;

    /**
     * Request codes passed to startActivityForResult. onActivityResult handles pick-photo,
     * location, contact and forward-contact itself and passes every other code, including
     * RESULT_REQUEST_GET_REDBAG, to the superclass. RESULT_REQUEST_TRANS_SEL_JINGYAN is the code
     * used when C3_RoomConditionActivity is opened from the action sheet.
     */
    protected static final int RESULT_REQUEST_PICK_PHOTO = 1001;
    protected static final int RESULT_REQUEST_QEURY_LOCATION = 1002;
    protected static final int RESULT_REQUEST_SEL_CONTACT = 1003;
    protected static final int RESULT_REQUEST_TRANS_SEL_CONTACT = 1004;
    protected static final int RESULT_REQUEST_TRANS_SEL_JINGYAN = 1005;
    protected static final int RESULT_REQUEST_GET_REDBAG = 1006;

    /**
     * Intent extra keys read in onCreate. onNewIntent rereads only EXTRA_CID and EXTRA_CHATWITH.
     * EXTRA_ROOMTYPE is not read in this class: roomType comes from the stored chat room instead.
     */
    public static final String EXTRA_CID = "cid";
    public static final String EXTRA_CHATWITH = "chatwith";
    public static final String EXTRA_CHATTYPE = "chattype";
    public static final String EXTRA_ROOMTYPE = "roomtype";
    public static final String EXTRA_QUIETLLY = "quietly";


    /**
     * 所有继承此类的实例共用一个实例，使用static修饰
     */
    protected static Handler uiHandler;

    /**
     * These two accessors and enableSwipeRefresh need initRefreshLayout to have run, because
     * swipeRefreshLayout stays null until initView calls it.
     */
    protected final boolean isRefreshing()
    {
        return swipeRefreshLayout.isRefreshing();
    }

    protected final void setRefreshing(boolean isRefreshing)
    {
        swipeRefreshLayout.setRefreshing(isRefreshing);
    }

    protected SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Called from initView after setContentView. A pull-down then calls onRefresh, which loads
     * older messages when bCanLoadMore allows.
     */
    protected final void initRefreshLayout()
    {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
    }

    /**
     * Unlike enableSwipeRefresh, this checks for null, so it does nothing when called before the
     * layout exists.
     */
    protected final void disableRefreshing()
    {
        if (swipeRefreshLayout != null)
        {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    protected final void enableSwipeRefresh(boolean enable)
    {
        swipeRefreshLayout.setEnabled(enable);
    }

    /**
     * Builds a main-thread poll that runs every 5000 ms. When read receipts are queued and the
     * screen is not in quiet mode, it hands the whole queue to MsgMgr. The runnable re-posts
     * itself on each run, so it keeps going until destroyUnreadCheckTimer removes it.
     */
    protected void createUnreadCheckTimer()
    {
        unreadCheckTimer = new Handler();

        unreadCheckRunable = new Runnable()
        {
            @Override
            public void run()
            {
                if (sendReadStateQueueDict.size() > 0)
                {
                    Log.d("[ZOZO]", "presend read msg state");

                    // In quiet mode nothing is reported, and the queued entries stay in the map
                    // for the next tick.
                    if (quietly)
                    {
                        Log.d("[ZOZO]", "悄悄的读");
                    }
                    else
                    {
                        MsgMgr.instance(BaseChatActivity.this).onUIReadMsgStateChanged(sendReadStateQueueDict, true);
                    }
                }

                // Re-posting at the end of each run keeps a 5000 ms gap between the end of one run
                // and the start of the next.
                unreadCheckTimer.postDelayed(this, 5000);
            }
        };

        // The first tick comes 5 s after creation, not at once.
        unreadCheckTimer.postDelayed(unreadCheckRunable, 5000);
    }

    /**
     * Removes the pending tick and drops both references. A second call does nothing because the
     * handler is then null. onDestroy calls this before it nulls the queue that the runnable
     * reads.
     */
    protected void destroyUnreadCheckTimer()
    {
        if (unreadCheckTimer != null)
        {
            unreadCheckTimer.removeCallbacks(unreadCheckRunable);
            unreadCheckTimer = null;
            unreadCheckRunable = null;
        }
    }

    /**
     * The latest red-bag result dialog. redBagChatDialogShow replaces it on each call, and the
     * close listener dismisses whatever this field holds at that moment.
     */
    private RobRedBagDialog mRobRedBagDialog;


    // 从其他activity传入的值
    protected boolean quietly;
    protected long curCid; // 有可能为-1，使用前要防止为-1的情况
    protected long chatwith;
    protected short curChattype; //会话类型
    protected int roomType; //群聊时群组房间类型
    /**
     * Never set to true in this class. When it is true, the load callbacks leave bCanLoadMore
     * unchanged, the background preference key uses roomindex instead of chat, and the flush in
     * onStop passes false instead of true.
     */
    protected boolean isRoomMode = false;
    protected int currentinput = CURRENT_INPUT_NONE;  //当前是哪个输入类型

    /**
     * Created together in createUnreadCheckTimer and cleared together in destroyUnreadCheckTimer.
     */
    protected Runnable unreadCheckRunable;
    protected Handler unreadCheckTimer;

    /**
     * Held while a voice clip plays. acquireWakeLock creates a lock only while this is null, and
     * releaseWakeLock always sets it back to null.
     */
    protected PowerManager.WakeLock wakeLock;
    /**
     * chatedit_focused mirrors the edit box's focus. focus_edit_by_emojiinput is set just before
     * an emoji tap focuses the box, so the focus listener skips opening the keyboard once and
     * clears the flag.
     */
    protected boolean chatedit_focused = false;
    protected boolean focus_edit_by_emojiinput = false;

    /**
     * The room preferences that hold the chat background choice. They are read in initView and
     * again on MME_DIDUPDATACHATBG.
     */
    private SharedPreferences sharepreference;


    /**
     * Set by doPreTranspondMessage. It is cleared when the forward dialog is confirmed or
     * cancelled, or when the contact picker returns without RESULT_OK.
     */
    protected XMessageModel tran_msg;  //待转发的消息

    /**
     * Set when a press on the record button ends with an upward swipe or a cancelled touch, or
     * when the screen is destroyed mid-recording. The audio handler then drops the next finished
     * or failed result and resets the flag, and each new press also clears it.
     */
    protected boolean bCancelRecord = false;

    protected LinearLayout baseRoot;

    protected ListView listViewMsg = null;
    protected ChatEditView messageEdt = null;
    protected TextView sendBtn = null;
    protected ImageButton recordAudioBtn = null;
    protected ImageButton recordAudioArrow = null;

    protected ImageView keyboardInputImg = null;
    protected ImageView soundVolumeImg = null;
    protected RelativeLayout soundVolumeLayout = null;
    protected ImageView audioInputImg = null;
    protected ImageView addPhotoBtn = null;
    protected ImageView addEmoBtn = null;
    protected RelativeLayout emoLayout = null;

    /**
     * A fresh path from Helper.getAudioSavePath is taken on every press of the record button.
     */
    protected String audioSavePath = null;
    protected InputMethodManager inputManager = null;

    /**
     * Hidden when the list stops scrolling with its last row visible, when the tip is tapped, and
     * whenever scrollToBottomListItem runs.
     */
    protected TextView textView_new_msg_tip = null;

    /**
     * 此参数用来管理所有的消息
     */
    protected ArrayList<Object> msgArray = null;
    /**
     * 用来管理数据的adapter
     */
    protected C1_MessageAdapter msgAdapter = null;

    /**
     * Each press of the record button makes a new recorder and thread. The previous recorder is
     * only stopped through setRecording(false).
     */
    protected AudioRecordHandler audioRecorderInstance = null;
    protected Thread audioRecorderThread = null;

    protected Dialog soundVolumeDialog = null; //录音的弹出框
    protected RelativeLayout addOthersPanelView = null; //加号的编辑子栏面板视图
    protected RelativeLayout voicePanelView = null; //声音子栏面板视图
    protected ImageView backgroudImageView = null;

    /**
     * Proximity sensor used to switch the voice playback mode. It is registered in onCreate and
     * unregistered in onDestroy.
     */
    protected SensorManager sensorManager = null;
    protected Sensor sensor = null;
    protected float x1 = 0;
    /**
     * y1 keeps the touch height where the record button was pressed, and y2 the latest move or
     * release height. A rise of more than 180 px, y1 - y2 > 180, counts as cancel.
     */
    protected float y1 = 0;
    protected float x2 = 0;
    protected float y2 = 0;
    protected String takePhotoSavePath = "";
    /**
     * List height from the previous layout pass. It is 0 until the first measurement, so that
     * first measurement never triggers a scroll.
     */
    protected int lastLVHeight = 0;

    /**
     * Secure-settings id of the active input method. The measured keyboard height is stored under
     * this key.
     */
    protected String currentInputMethod;
    /**
     * Bottom of baseRoot's visible rect on the first layout pass, used as the baseline with no
     * keyboard. MIN_VALUE marks it as not yet measured, and nothing resets it afterwards.
     */
    int rootBottom = Integer.MIN_VALUE;
    /**
     * keyboardHeight is the latest measured or stored height and is set to 0 when the keyboard is
     * closed. savedKeyboardHeight is the last nonzero height, used to resize panels that the
     * keyboard replaces. menuPanelHeight is the fixed 220 dp height given to panels as they open.
     */
    int keyboardHeight = 0;
    int menuPanelHeight = 0;
    int savedKeyboardHeight = 0;

    /**
     * Selects the toolbar-less layout and makes updateTitleWithXFrameState return at once. It is
     * false unless changed before initView runs.
     */
    protected boolean bCmuMode = false;

    /**
     * listPopItem is cleared and refilled for every popup menu, so a popup position is simply the
     * order in which items were added. voicepopItem is filled in initItemInfo.
     */
    private List<String> listPopItem = new ArrayList<String>();
    private List<String> voicepopItem = new ArrayList<String>();

    protected ChatMenuView mChatMenuPageView;
    //表情控件 view 组合 分为上中下
    protected EmotionsPageView mEmotionsPageView;
    protected EmotionsIndicatorView mEmotionsIndicatorView;
    protected EmotionsToolBarView mEmotionsToolBarView;

    /**
     * bCanLoadMore follows the last load result and decides whether a pull-down loads older
     * messages.
     */
    protected boolean bCanLoadMore = false;
    protected boolean bAutoDestroryMode = false;

    /**
     * Blocks a second load-more while one is running. It is set before doLoadAChatMore and cleared
     * at the end of its callback.
     */
    protected boolean loadingMoreMessage = false;

    /**
     * Remembers that storage read and audio recording were seen granted, so later taps on the
     * voice button skip the permission checks.
     */
    protected boolean bHasRecordAuth = false;

    /**
     * Read receipts waiting to be sent, keyed by message id so each message is queued at most
     * once. onCellDisplayed and opened media fill it. The timer, onStop and the opening of
     * MC_DESTROY text or location messages hand it whole to MsgMgr. onDestroy sets it to null.
     */
    protected Map<Long, XReadStateModel> sendReadStateQueueDict = new HashMap<Long, XReadStateModel>();

    /**
     * Created on the main thread with the activity, so posted work runs on the UI thread. It is
     * used to hide the too-short tip, stop the refresh spinner, restore the title, and send picked
     * photos one by one.
     */
    protected Handler handler = new Handler();

    // 当前播放的语音消息在列表中的位置
    private int voiceIndex = 0;


    /**
     * The order of steps matters. The intent extras and msgArray are set before initView builds
     * the adapter on msgArray. initSoftInputMethod runs first so menuPanelHeight is known when
     * initView sizes the panels. The sensor permission is only requested; the proximity listener
     * is registered whether it is granted or not.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //获取传感器权限
        if (Build.VERSION.SDK_INT >= 23)
        {
            // On API 23 and above the body-sensor permission is requested with code 400. When the
            // system says a rationale is due, a dialog asks first; otherwise the system prompt
            // appears directly.
            int  checkself = ContextCompat.checkSelfPermission(this, Manifest.permission.BODY_SENSORS);
            if(!(checkself==(PackageManager.PERMISSION_GRANTED)))
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BODY_SENSORS))
                {
                    showDialog("权限提示", "需要访问重力传感器功能,否则不能使用相关功能", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v){
                            cancelAlertDialog();
                            ActivityCompat.requestPermissions(BaseChatActivity.this, new String[]{Manifest.permission.BODY_SENSORS}, 400);
                        }
                    }, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v){
                            cancelAlertDialog();
                        }
                    }, "开启", "取消");
                }
                else
                {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BODY_SENSORS}, 400);
                }
            }
        }

        // 初始化传入的参数
        curCid = getIntent().getLongExtra(EXTRA_CID, -1);
        // chatwith defaults to 0 and the chat type to 0 when the extras are missing. The chat room
        // lookup uses chatwith as the room id, and when no room matches, roomType keeps its
        // default 0.
        chatwith = getIntent().getLongExtra(EXTRA_CHATWITH, 0);
        curChattype = getIntent().getShortExtra(EXTRA_CHATTYPE, (short) 0);
        quietly = getIntent().getBooleanExtra(EXTRA_QUIETLLY, false);
        TChatRoom rs = MsgMgr.instance(this).queryAChatRoom(chatwith);
        if(null!=rs)
        {
            roomType = rs.getType();
        }

        Log.d("[ZOZO]", "BaseChatActivity cid= " + curCid + "chatwith= " + chatwith + " curChattype=" + curChattype + " roomType=" + roomType);


        // Created before initView because the adapter is built around this same list, and later
        // loads fill it in place.
        msgArray = new ArrayList<Object>();

        initSoftInputMethod();

        initAudioHandler();
        initAudioSensor();

        initView();

        // bCanLoadMore starts true. In non-room mode the callback then sets it from whether the
        // database reported more rows.
        bCanLoadMore = true;
        MsgMgr.instance(this).doLoadAChat(curCid, msgArray, new DBMgrCompletion()
        {
            @Override
            public void DBMgrCompletionHandler(DBMgrCompletion.DBCompletionResultType resultTypeId, Object resp, int value)
            {
                if (isRoomMode == false)
                {
                    if (resultTypeId == DBMgrCompletion.DBCompletionResultType.DCRT_CANLOADMORE)
                    {
                        bCanLoadMore = true;
                    } else
                    {
                        bCanLoadMore = false;
                    }
                }

                // Worked case: if the first load returns nothing, or fewer rows than
                // DBConst.MESSAGE_READ_PERTIME, bReload stays true and doBlankLoadARoomChat also
                // runs on the same list. A full page, size >= MESSAGE_READ_PERTIME, skips that
                // extra load.
                boolean bReload = true;
                if (resultTypeId != DBMgrCompletion.DBCompletionResultType.DCRT_NO)
                {
                    if (msgArray.size() >= DBConst.MESSAGE_READ_PERTIME)
                    {
                        bReload = false;
                    }

                    // The adapter is refreshed only when the result is not DCRT_NO. An empty
                    // result leaves the screen as initView built it.
                    onReload();
                }

                if (bReload)
                {
                    MsgMgr.instance(BaseChatActivity.this).doBlankLoadARoomChat(curCid, chatwith, msgArray, null);
                }
            }
        });

        initItemInfo();

        // Registers with the event bus at priority 130. This routes MsgMgrEvent, XFMgrStateEvent
        // and AudioEvent to the matching onEventMainThread methods. onDestroy unregisters.
        EventBus.getDefault().register(this, 130);
    }

    /**
     * Adds the delete and retract labels to voicepopItem. A second call would append them again,
     * so it runs once, from onCreate.
     */
    protected void initItemInfo()
    {
        voicepopItem.add("删除");
        voicepopItem.add("撤回");

    }

    /**
     * Gate in front of the voice input. Below API 23, or once bHasRecordAuth is set, it goes
     * straight to recordVoice. Otherwise both storage read and audio recording must be granted. If
     * either is missing, it asks for both with code 300, after a rationale dialog when the system
     * says one is due, and onRequestPermissionsResult continues only if both come back granted.
     */
    protected void checkReadStorage()
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            if (bHasRecordAuth)
            {
                recordVoice();
            } else
            {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED)
                {
                    recordVoice();
                    bHasRecordAuth = true;
                } else
                {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO))
                    {
                        showDialog("权限提示", "聊天需要开启读取文件的权限,否则不能使用发送图片、录音等功能", new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v){
                                BaseChatActivity.super.cancelAlertDialog();
                                ActivityCompat.requestPermissions(BaseChatActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 300);
                            }
                        }, new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v){
                                BaseChatActivity.super.cancelAlertDialog();
                            }
                        }, "开启", "取消");

                    } else
                    {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 300);
                    }
                }

            }
        } else
        {
            recordVoice();
        }

    }

    // 初始化软键盘的监听
    protected void initSoftInputMethod()
    {
        // ADJUST_RESIZE is the base mode. The panel toggles switch to ADJUST_NOTHING while a panel
        // takes the keyboard's place and switch back when the keyboard returns.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        SystemConfigSp.instance().init(this);
        // The keyboard height is stored per input method id, so each keyboard brings back its own
        // last measured height. With nothing stored yet (a stored 0), the fallback is 260 dp.
        String keyboardHeightKey = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        currentInputMethod = keyboardHeightKey;
        keyboardHeight = SystemConfigSp.instance().getIntConfig(keyboardHeightKey);
        if (keyboardHeight == 0)
        {
            keyboardHeight = Helper.dip2px(this, 260);
        }

        savedKeyboardHeight = keyboardHeight;
        // Panels opened from a button get this fixed 220 dp. A panel about to be replaced by the
        // keyboard is resized to savedKeyboardHeight instead.
        menuPanelHeight = Helper.dip2px(this, 220);
    }

    /**
     * Registers this activity for proximity readings at the normal rate. onSensorChanged ignores
     * them unless a voice clip is playing.
     */
    protected void initAudioSensor()
    {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    // 语音录制的监听
    protected void initAudioHandler()
    {
        // Replaced on every onCreate, and set again on a record press once onDestroy has cleared
        // it. Because the field is static, the most recently created chat
        // screen receives all recorder messages. Codes handled: 3 volume level, 4 too long, 6
        // finished, 7 failed.
        uiHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                Log.d("[ZOZO]", "AUDIO HANDLER msg=" + msg.what + " bCancelRecord=" + bCancelRecord);

                switch (msg.what)
                {
                    case 3: // 收到录音音量

                        // msg.obj is cast to int here, so for code 3 the recorder must send a
                        // boxed Integer.
                        onReceiveMaxVolume((int) msg.obj);
                        break;

                    case 4: // 录音时间过长

                        Log.d("[ZOZO]", "HandlerConstant.RECORD_AUDIO_TOO_LONG");

                        // Too long: the recorder is stopped if still running, the volume dialog is
                        // closed and the button image is reset.
                        if (audioRecorderInstance.isRecording())
                        {
                            audioRecorderInstance.setRecording(false); //停止录制
                        }

                        if (soundVolumeDialog.isShowing())
                        {
                            soundVolumeDialog.dismiss();
                        }

                        recordAudioBtn.setImageResource(R.drawable.voicebtn);

                        break;

                    case 7: // 录音失败

                        // A failure after a cancelled press is swallowed and clears the flag. Any
                        // other failure is only logged.
                        if (bCancelRecord)
                        {
                            bCancelRecord = false;
                            break;
                        } else
                        {
                            Log.d("[ZOZO]", "RECORD_AUDIO_FAILED");
                        }


                        break;

                    case 6: // 录音完成

                    {
                        // A cancelled recording is discarded without sending, and the flag is
                        // reset for the next press.
                        if (bCancelRecord)
                        {
                            bCancelRecord = false;

                            break;
                        }

                        SpeexEncoder.SpeexEncoderJob job = (SpeexEncoder.SpeexEncoderJob) msg.obj;
                        // Only a job with a non-empty audio path is sent. A null job fails the
                        // instanceof test and, like an empty path, shows the too-short tip.
                        if (job instanceof SpeexEncoder.SpeexEncoderJob
                                && job.audiopath.length() != 0)
                        {
                            Log.d("[ZOZO]", "HandlerConstant.RECORD_AUDIO_FINISHED: " + job.audiolen);

                            if (job.audiolen >= 0.5)
                            {
                                float len = job.audiolen;
                                if (len > 60)
                                {
                                    len = 60;
                                }

                                // Caps the length at 60 s, then rounds half up. For example, 2.4 s
                                // gives (24 + 5) / 10 = 2.9, truncated to 2; 2.6 s gives 3.1,
                                // truncated to 3; a 75 s clip is sent as 60.
                                int slen = (int) (((len * 10) + 5) / 10);

                                // Uses MsgMgr's clock, as every didSend hook that takes a time
                                // does in this class.
                                long nowts = MsgMgr.instance(BaseChatActivity.this).getTime();
                                didSendVoice(job.audiopath, slen, nowts);

                            } else
                            {
                                // 录音太短的提示
                                soundVolumeImg.setVisibility(View.GONE);
                                // Too short: the volume image is hidden and the short-tip
                                // background is shown in the same dialog. The handler closes it
                                // after 700 ms if it is still open.
                                soundVolumeLayout.setBackgroundResource(R.drawable.sound_volume_short_tip_bk);
                                soundVolumeDialog.show();
                                handler.postDelayed(new Runnable()
                                {
                                    public void run(){
                                        if (soundVolumeDialog.isShowing())
                                        {
                                            soundVolumeDialog.dismiss();
                                        }
                                    }
                                }, 700);

                            }
                        } else
                        {
                            Log.d("[ZOZO]", "RECORD_AUDIO_FINISHED ERROR");
                            soundVolumeImg.setVisibility(View.GONE);
                            soundVolumeLayout.setBackgroundResource(R.drawable.sound_volume_short_tip_bk);
                            soundVolumeDialog.show();
                            handler.postDelayed(new Runnable()
                            {
                                public void run(){
                                    if (soundVolumeDialog.isShowing())
                                    {
                                        soundVolumeDialog.dismiss();
                                    }
                                }
                            }, 700);

                        }

                    }

                    break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * Builds the whole screen once, from onCreate: layout, message list and adapter, input bar
     * listeners, panel heights, emoji views, chat background, title, read timer and saved draft.
     * The draft is restored last, after the text watcher is attached. So a non-empty draft also
     * runs onTextChanged, which shows the send button.
     */
    protected void initView()
    {
        // 初始化界面
        if (bCmuMode)
        {
            // The cmu layout sets no support action bar. updateTitleWithXFrameState returns early
            // in that mode, so the title is never set on it.
            setContentView(R.layout.c1_activity_chat_cmu);
        } else
        {
            setContentView(R.layout.c1_activity_chat);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }

        initRefreshLayout();

        // 初始化消息列表
        baseRoot = (LinearLayout) findViewById(R.id.msg_base_root);
        listViewMsg = (ListView) findViewById(R.id.message_list);

        textView_new_msg_tip = (TextView) findViewById(R.id.tt_new_msg_tip);
        backgroudImageView = (ImageView) findViewById(R.id.backgroundimageview);
        // The adapter gets this activity both as context and as the MsgCellDelegate that receives
        // cell taps, long presses and display notices.
        msgAdapter = new C1_MessageAdapter(this, this, msgArray, isRoomMode);
        listViewMsg.setAdapter(msgAdapter);

        listViewMsg.setOnTouchListener(listViewMsgOnTouchListener);
        // PauseOnScrollListener pauses image loading while the list scrolls or flings. The
        // override also hides the new-message tip once scrolling stops with the last row visible.
        listViewMsg.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true)
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                super.onScrollStateChanged(view, scrollState);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    // getCount() - 1 is the last row, so the tip stays while any newer row is
                    // still off screen.
                    if (view.getLastVisiblePosition() == view.getCount() - 1)
                    {
                        textView_new_msg_tip.setVisibility(View.GONE);
                    }
                }
            }
        });

        textView_new_msg_tip.setOnClickListener(this);

        sendBtn = (TextView) findViewById(R.id.send_message_btn);
        recordAudioArrow = (ImageButton) findViewById(R.id.record_voice_arrow);

        audioInputImg = (ImageView) findViewById(R.id.voice_btn);
        messageEdt = (ChatEditView) findViewById(R.id.message_text);
        // Places the edit box between the voice button and the emoji button. onTextChanged applies
        // the same LEFT_OF rule again on each change.
        RelativeLayout.LayoutParams chatedit_layoutparams = (RelativeLayout.LayoutParams) messageEdt.getLayoutParams();
        chatedit_layoutparams.addRule(RelativeLayout.LEFT_OF, R.id.show_emo_btn);
        chatedit_layoutparams.addRule(RelativeLayout.RIGHT_OF, R.id.voice_btn);
        keyboardInputImg = (ImageView) findViewById(R.id.show_keyboard_btn);
        addPhotoBtn = (ImageView) findViewById(R.id.show_add_photo_btn);
        addEmoBtn = (ImageView) findViewById(R.id.show_emo_btn);

        messageEdt.setOnFocusChangeListener(msgEditOnFocusChangeListener);
        // The background key is roomindex plus chatwith in room mode and chat plus chatwith
        // otherwise. A missing key reads as an empty string, and then no background is set.
        sharepreference =this.getSharedPreferences("room", 0);
        String roomindex;
        if(isRoomMode)
        {
            roomindex = sharepreference.getString("roomindex"+chatwith, "");
        }
        else
        {
            roomindex = sharepreference.getString("chat"+chatwith, "");
        }

        if(roomindex.equals("one"))
        {
        	ImageLoader.getInstance().displayImage("drawable://2131230837",backgroudImageView);
        }
        else  if(roomindex.equals("two"))
        {
        	ImageLoader.getInstance().displayImage("drawable://2131230838",backgroudImageView);
        }
        else  if(roomindex.equals("three"))
        {
        	ImageLoader.getInstance().displayImage("drawable://2131230839",backgroudImageView);
        }
        else if(!roomindex.equals("") && new File(roomindex.replace("file://","")).exists())
        {
        	ImageLoader.getInstance().displayImage(roomindex,backgroudImageView);
        	ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(roomindex.replace("file://",""));
        	backgroudImageView.setTag(param);
        }

        messageEdt.setOnClickListener(this);
        messageEdt.addTextChangedListener(this);
        // Sends the trimmed text on the Enter key's down event, then clears the box and scrolls.
        // Editor actions that carry no key event are ignored. Returning false leaves the event to
        // the default handling too.
        messageEdt.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent)
            {
                if ((keyEvent != null) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                {
                    String chatcontent = messageEdt.getText().toString().trim();
                    if (chatcontent.length() > 0) {
                        long nowts = MsgMgr.instance(BaseChatActivity.this).getTime();
                        didSendText(chatcontent, nowts);
                        messageEdt.setText("");
                        scrollToBottomListItem();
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

        // The volume dialog has to exist before any press on the record button, because onTouch
        // shows it and the audio handler writes into its views.
        initSoundVolumeDlg();
        //右下按钮
        voicePanelView = (RelativeLayout) findViewById(R.id.voice_panel);
        recordAudioBtn = (ImageButton) findViewById(R.id.record_voice_btn);
        recordAudioBtn.setOnTouchListener(this);

        // 声音子栏弹框的高度
        RelativeLayout.LayoutParams voicePanelViewLP = (RelativeLayout.LayoutParams) voicePanelView.getLayoutParams();
        // Each of the three panels starts at menuPanelHeight when that value is positive.
        if (menuPanelHeight > 0)
        {
            voicePanelViewLP.height = menuPanelHeight;
            voicePanelView.setLayoutParams(voicePanelViewLP);
        }

        //视频，照片等子栏弹框的高度
        addOthersPanelView = (RelativeLayout) findViewById(R.id.add_others_panel);
        RelativeLayout.LayoutParams gvViewLP = (RelativeLayout.LayoutParams) addOthersPanelView.getLayoutParams();
        if (menuPanelHeight > 0)
        {
            gvViewLP.height = menuPanelHeight;
            addOthersPanelView.setLayoutParams(gvViewLP);
        }

        mChatMenuPageView = (ChatMenuView) findViewById(R.id.view_chatmenu);

        // Menu grid taps go to onChatMenuGridViewItemClick, which maps each index to an action.
        mChatMenuPageView.setOnChatMenuGridViewItemClick(onChatMenuGridViewItemClick);
        mChatMenuPageView.setAdapter();
        //表情最外层父控件
        emoLayout = (RelativeLayout) findViewById(R.id.emo_layout);
        //表情子栏弹框的高度
        RelativeLayout.LayoutParams emoLayoutViewLP = (RelativeLayout.LayoutParams) emoLayout.getLayoutParams();
        if (menuPanelHeight > 0)
        {
            emoLayoutViewLP.height = menuPanelHeight;
            emoLayout.setLayoutParams(emoLayoutViewLP);
        }

        mEmotionsPageView = (EmotionsPageView) findViewById(R.id.view_epv);
        mEmotionsIndicatorView = (EmotionsIndicatorView) findViewById(R.id.view_eiv);//中部的控件
        mEmotionsToolBarView = (EmotionsToolBarView) findViewById(R.id.view_etv);//底部的那一排表情分类图标

        // 向控件传递所有表情数据
        mEmotionsPageView.setEmotionData();
        mEmotionsToolBarView.setEmotionData();

        // 向mEmotionsIndicatorView传递切换页面监听以及刷新
        mEmotionsPageView.setOnIndicatorListener(new EmotionsPageView.OnEmotionsPageViewListener()
        {

            @Override
            public void emotionsPageViewInitFinish(int count)
            {
                mEmotionsIndicatorView.init(count);
            }

            @Override
            public void emotionsPageViewCountChanged(int newCount)
            {
                mEmotionsIndicatorView.setIndicatorCount(newCount);
            }

            @Override
            public void playTo(int position)
            {
                mEmotionsIndicatorView.playTo(position);
            }

            @Override
            public void playBy(int startPosition, int nextPosition)
            {
                mEmotionsIndicatorView.playBy(startPosition, nextPosition);
            }
        });

        // 接受表情点击事件
        mEmotionsPageView.setIViewListener(new IEMView()
        {

            @Override
            public void onItemClick(Emotion bean)
            {
                // Event type 2 sends the emotion as its own message. Type 1 acts as a backspace in
                // the edit box. Any other type inserts the emoji text at the cursor.
                if (bean.getEventType() == 2)
                {
                    // 直接作为表情消息发送
                    long nowts = MsgMgr.instance(BaseChatActivity.this).getTime();
                    didSendEmotion(bean.getEmoji(), nowts);

                    return;
                }


                if (messageEdt != null)
                {
                    // Focusing the box here sets focus_edit_by_emojiinput first, so the focus
                    // listener returns early and does not open the keyboard over the emoji panel.
                    if (!chatedit_focused)
                    {
                        focus_edit_by_emojiinput = true;
                        messageEdt.setFocusable(true);
                        messageEdt.setFocusableInTouchMode(true);
                        messageEdt.requestFocus();
                    }
                    if (bean.getEventType() == 1)
                    {
                        // 删除键
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        messageEdt.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                    } else
                    {
                        // getSelectionStart returns -1 when the text has no cursor, and then the
                        // emoji goes at the end.
                        int index = messageEdt.getSelectionStart();
                        Editable editable = messageEdt.getEditableText();
                        if (index < 0)
                        {
                            editable.append(bean.getEmoji());
                        } else
                        {
                            editable.insert(index, bean.getEmoji());
                        }
                    }
                }
            }

            @Override
            public void onItemDisplay(Emotion bean)
            {
            }

            @Override
            public void onPageChangeTo(int position)
            {
                // Keeps the category toolbar in step with the page being shown; a toolbar tap in
                // turn selects that page.
                mEmotionsToolBarView.setToolBtnSelect(position);
            }
        });

        // 向mEmotionsToolBarVIew传递切换页面监听以及刷新
        mEmotionsToolBarView.setOnToolBarItemClickListener(new EmotionsToolBarView.OnToolBarItemClickListener()
        {
            @Override
            public void onToolBarItemClick(int position)
            {
                mEmotionsPageView.setPageSelect(position);
            }
        });

        // Attached to baseRoot, whose visible rect shrinks under ADJUST_RESIZE when the keyboard
        // opens. The listener measures the keyboard from that and hides panels.
        baseRoot.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        // Sets the first title from the current socket state; later changes arrive as
        // XFMgrStateEvent.
        updateTitleWithXFrameState(XFrameMgr.instance(this).getSocketStatus());
        //创建定时发送已读状态的定时器
        createUnreadCheckTimer();
        // Reads the draft that onDestroy saved for this chatwith.
        getdraftContent();
    }

    /**
     * Tears down the sensor listener, read timer, bus registration and any running recording, and
     * clears the shared handler. It then saves the trimmed draft for this account and chatwith and
     * posts MME_Draft.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        //取消传感器的注册监听
        sensorManager.unregisterListener(this, sensor);
        destroyUnreadCheckTimer();

        // Nulled only after the timer is removed, because the timer's runnable reads this map.
        sendReadStateQueueDict = null;

        EventBus.getDefault().unregister(this);
        // A recording that is still running is flagged as cancelled before it is stopped, so its
        // result is not sent.
        if (audioRecorderInstance != null && audioRecorderInstance.isRecording())
        {
            bCancelRecord = true;
            audioRecorderInstance.setRecording(false);
        }
        // The static handler is cleared. The next press on the record button, on any chat screen,
        // builds a new one in onTouch.
        uiHandler = null;
        //把文本编辑框的内容保存
        String darft_content = messageEdt.getText().toString().trim();
        // Preferences name is config plus the account globalkey; entry is darft_content plus
        // chatwith. A blank box stores an empty string, which clears the draft.
        SharedPreferences.Editor editor = this.getSharedPreferences("config" + Login.instance().globalkey, 0).edit();
        editor.putString("darft_content" + chatwith, darft_content);
        editor.commit();
        //发送通知回会话界面
        EventBus.getDefault().post(new MsgMgrEvent(MsgMgrEvent.MMEvent.MME_Draft));
    }

    /**
     * Marks this chatwith as the open chat in MsgMgr and, unless in quiet mode, marks every
     * message of the conversation read. onStop undoes the first and repeats the second.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        MsgMgr.instance(this)._curChatWith = chatwith;
        if (!quietly) //安静
        {
            MsgMgr.instance(this).setChatAllMsgRead(curCid, curChattype); //全部阅读（当前会话）
        }
    }

    /**
     * Stops any voice playback and flushes queued read receipts unless in quiet mode. Here the
     * flag passed is !isRoomMode, where the timer and media opens pass true. Then the open-chat
     * marker is cleared to -1.
     */
    @Override
    protected void onStop()
    {
        Log.d("[ZOZO]", "BaseChatActivity#onStop");

        AudioPlayerHandler.getInstance().clear();

        if (sendReadStateQueueDict.size() > 0)
        {
            Log.d("[ZOZO]", "presend read msg state");
            if (!quietly)
            {
                //发送已读状态
                MsgMgr.instance(this).onUIReadMsgStateChanged(sendReadStateQueueDict, !isRoomMode);
            }
        }

        // Cleared before super.onStop, so MsgMgr no longer treats this conversation as open once
        // the screen is hidden.
        MsgMgr.instance(this)._curChatWith = -1;
        if (!quietly)
        {
            MsgMgr.instance(this).setChatAllMsgRead(curCid, curChattype);
        }

        super.onStop();
    }

    @Override
    protected void onStart()
    {
        Log.d("[ZOZO]", "BaseChatActivity#onStart");

        super.onStart();
    }

    @Override
    protected void onPause()
    {
        Log.d("[ZOZO]", "BaseChatActivity#onPause");

        super.onPause();
    }

    /**
     * Reuses this screen for another conversation. Only cid and chatwith are reread, so the chat
     * type, quiet mode and roomType keep their earlier values. doReloadData then fills msgArray
     * for the new cid.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        Log.d("[ZOZO]", "BaseChatActivity#onNewIntent: " + this);
        super.onNewIntent(intent);

        // setIntent comes first, so the getIntent calls below read the new extras.
        setIntent(intent);

        if (intent == null)
        {
            return;
        }

        // 初始化传入的参数
        curCid = getIntent().getLongExtra(EXTRA_CID, -1);
        chatwith = getIntent().getLongExtra(EXTRA_CHATWITH, 0);
        Log.d("[ZOZO]", "BaseChatActivity onNewIntent cid= " + curCid + "chatwith= " + chatwith);
        doReloadData();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Logs and delegates unchanged; every picker in this class goes through here.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        Log.d("[ZOZO]", "BaseChatActivity CALL startActivityForResult");

        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d("[ZOZO]", "BaseChatActivity onActivityResult");

        // The photo picker returns an ArrayList of ImageInfo under data. With several images, each
        // is posted to the handler as its own runnable, so paths are resolved and sent one by one
        // in pick order. A single image is sent at once. An exception while reading the list or
        // sending that single image, for example a missing or empty list, shows the scaling-failed
        // toast.
        if (requestCode == RESULT_REQUEST_PICK_PHOTO)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                try
                {
                    ArrayList<ImageInfo> tmparray = (ArrayList<ImageInfo>) data.getSerializableExtra("data");
                    if (tmparray.size() > 1)//上传多张图片
                    {
                        for (ImageInfo tem : tmparray)
                        {
                            Log.d("[ZOZO]", "tem.path:" + tem.path);
                            final Uri imageUrl = Uri.parse(tem.path);//原图uri
                            // Each posted runnable resolves its own path, so an exception in one
                            // is not caught here and does not reach the toast above.
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run(){
                                    String path = Global.getPath(BaseChatActivity.this, imageUrl);//获取本地图片路径
                                    Log.d("[ZOZO]", "发送图片:" + path);
                                    long nowts = MsgMgr.instance(BaseChatActivity.this).getTime();
                                    didSendPhoto(path, nowts, false);
                                }
                            });
                        }
                    } else//单张图片
                    {

                        final Uri imageUrl = Uri.parse(tmparray.get(0).path);
                        String path = Global.getPath(BaseChatActivity.this, imageUrl);
                        long nowts = MsgMgr.instance(BaseChatActivity.this).getTime();
                        didSendPhoto(path, nowts, false);
                    }
                } catch (Exception e)
                {
                    showMiddleToast("缩放图片失败");
                    Log.e("[ZOZO]", "缩放图片失败");
                }
            }
        } else if (requestCode == RESULT_REQUEST_QEURY_LOCATION)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // Sends the chosen place's title and coordinates with an empty image path.
                PoiItem poiItem = data.getParcelableExtra("location");
                if (poiItem != null)
                {
                    LatLonPoint latlonPoint = poiItem.getLatLonPoint();
                    String name = poiItem.getTitle();
                    long nowts = MsgMgr.instance(this).getTime();
                    didSendGeoLocationsPhoto("", name, latlonPoint.getLatitude(), latlonPoint.getLongitude(), nowts);
                }
            }
        } else if (requestCode == RESULT_REQUEST_SEL_CONTACT)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // A contact id of 0 or below means nothing was chosen, and nothing is sent.
                long selgk = data.getLongExtra("contact", 0);
                if (selgk > 0)
                {
                    TContact contact = MsgMgr.instance(this).queryAContact(selgk);
                    if (contact != null)
                    {
                        doSendContactNameCard(contact);
                    }
                }
            }
        } else if (requestCode == RESULT_REQUEST_TRANS_SEL_CONTACT)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // Forward target chosen: a dialog shows the target's name. Confirm forwards
                // tran_msg and cancel drops it. A non-OK result also drops it, so a later pick
                // cannot forward a stale message.
                final long globalkey = data.getLongExtra("contact", 0);
                String name = data.getStringExtra("name");
                if (globalkey > 0)
                {
                    if (tran_msg != null)
                    {

                        showDialog("确定发给：", "" + name, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v){
                                doTranspondMessage(globalkey, tran_msg);
                                cancelAlertDialog();
                                tran_msg = null;
                            }
                        }, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v){
                                tran_msg = null;
                                cancelAlertDialog();
                            }
                        });
                    }
                }
            } else
            {
                tran_msg = null;
            }
        } else
        {
            // Codes not handled above, including RESULT_REQUEST_GET_REDBAG, go to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == RESULT_REQUEST_TRANS_SEL_JINGYAN && resultCode == Activity.RESULT_OK)
        {
            String time = data.getStringExtra("time");
        }

    }

    /**
     * True when the folder already holds T_redbag.png, the file that writeRedBagPhoto creates.
     */
    private boolean isExist(String path)
    {
        File file = new File(path + "/T_redbag.png");
        if (file.exists())
        {
            return true;
        }
        return false;
    }

    /**
     * Copies the chat_redbag.png asset to path/T_redbag.png in 512-byte chunks, creating the last
     * folder level first if it is missing. Success shows a toast; I/O errors are only printed.
     */
    public void writeRedBagPhoto(String path)
    {

        File file = new File(path);
        if (!file.exists())
        {
            file.mkdir();
        }
        // Both streams are closed when the block ends, also after a failed read or write.
        try (InputStream fis = getResources().getAssets().open("chat_redbag.png");
             FileOutputStream fos = new FileOutputStream(path + "/T_redbag.png"))
        {
            byte[] buffer = new byte[512];
            int len = 0;
            while ((len = fis.read(buffer)) > 0)
            {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            showMiddleToast("红包图片写入成功");
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Creates RedBagDir under strPath. mkdir makes only that last folder, so strPath itself must
     * already exist, or nothing is created and no error is raised.
     */
    public void makeRedBagDir(String strPath)
    {
        String folder = strPath + "/RedBagDir/";
        File file = new File(folder);
        if (!file.exists())
        {
            try
            {
                //按照指定的路径创建文件夹
                file.mkdir();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Central click handler for the input bar. The panel toggles work together with the global
     * layout listener. Choosing the keyboard leaves the open panel visible but at keyboard height,
     * and once the keyboard shows, the listener hides the panel because currentinput is then TEXT.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.message_text:
            {
                Log.d("[ZOZO]", "C1 Input text click");
                // Finds the first visible panel in the order add-others, emoji, voice. It is
                // resized to the saved keyboard height before the keyboard opens, so the space it
                // holds matches the keyboard that replaces it.
                boolean blayoutview = false;
                RelativeLayout currentlayout = null;

                currentinput = CURRENT_INPUT_TEXT;
                if (addOthersPanelView.getVisibility() == View.VISIBLE)
                {
                    currentlayout = addOthersPanelView;
                    blayoutview = true;
                } else if (emoLayout.getVisibility() == View.VISIBLE)
                {
                    currentlayout = emoLayout;
                    blayoutview = true;
                } else if (voicePanelView.getVisibility() == View.VISIBLE)
                {
                    currentlayout = voicePanelView;
                    blayoutview = true;
                }
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                if (blayoutview && savedKeyboardHeight > 0 && currentlayout != null)
                {
                    RelativeLayout.LayoutParams slp = (RelativeLayout.LayoutParams) currentlayout.getLayoutParams();
                    slp.height = savedKeyboardHeight;
                    currentlayout.setLayoutParams(slp);
                }
                if(messageEdt.hasFocus()==false)
                {
                    messageEdt.requestFocus();
                }
                inputManager.showSoftInput(messageEdt,
                        InputMethodManager.SHOW_IMPLICIT);
            }
            break;

            case R.id.show_keyboard_btn:

                // Returns from voice mode to text. It restores the edit box, voice button and
                // emoji button and hides the arrow and keyboard button.
                currentinput = CURRENT_INPUT_TEXT;

                recordAudioArrow.setVisibility(View.GONE);
                findViewById(R.id.record_voice_arrow_label).setVisibility(View.GONE);
                keyboardInputImg.setVisibility(View.GONE);
                findViewById(R.id.show_keyboard_btn_label).setVisibility(View.GONE);
                messageEdt.setVisibility(View.VISIBLE);
                audioInputImg.setVisibility(View.VISIBLE);
                findViewById(R.id.voice_btn_label).setVisibility(View.VISIBLE);
                addEmoBtn.setVisibility(View.VISIBLE);

                // The keyboard is only asked for when the voice panel was open. Otherwise the bar
                // just switches back and the keyboard stays closed.
                if (voicePanelView.getVisibility() == View.VISIBLE) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    if (savedKeyboardHeight > 0) {
                        RelativeLayout.LayoutParams slp = (RelativeLayout.LayoutParams) voicePanelView.getLayoutParams();
                        slp.height = savedKeyboardHeight;
                        voicePanelView.setLayoutParams(slp);
                    }
                    if(messageEdt.hasFocus()==false)
                    {
                        messageEdt.requestFocus();
                    }
                    inputManager.showSoftInput(messageEdt,
                            InputMethodManager.SHOW_IMPLICIT);
                }
                break;
            case R.id.send_message_btn: {
                // The untrimmed text is logged, but the trimmed text is sent. Whitespace-only
                // input sends nothing and stays in the box.
                String chatcontent = messageEdt.getText().toString();
                String fullcontent = chatcontent.trim();
                Log.d("[ZOZO]", "BaseChatActivity#chat content:" + chatcontent);

                if (fullcontent.length() > 0) {
                    long nowts = MsgMgr.instance(BaseChatActivity.this).getTime();
                    didSendText(fullcontent, nowts);
                    messageEdt.setText("");
                    scrollToBottomListItem();
                }
            }
            break;
            case R.id.show_emo_btn://表情

                recordAudioArrow.setVisibility(View.GONE);
                findViewById(R.id.record_voice_arrow_label).setVisibility(View.GONE);
                keyboardInputImg.setVisibility(View.GONE);
                findViewById(R.id.show_keyboard_btn_label).setVisibility(View.GONE);
                messageEdt.setVisibility(View.VISIBLE);
                audioInputImg.setVisibility(View.VISIBLE);
                findViewById(R.id.voice_btn_label).setVisibility(View.VISIBLE);
                addEmoBtn.setVisibility(View.VISIBLE);
                // A tap while the panel is open goes back to the keyboard. A tap while it is
                // closed switches to ADJUST_NOTHING, hides the keyboard and opens the panel at
                // menuPanelHeight.
                if (emoLayout.getVisibility() == View.VISIBLE) {

                    currentinput = CURRENT_INPUT_TEXT;  //返回控制键盘
                    Log.d("[ZOZO]", "hide emo layout  ");
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    if (savedKeyboardHeight > 0) {
                        final RelativeLayout.LayoutParams elp = (RelativeLayout.LayoutParams) emoLayout.getLayoutParams();
                        elp.height = savedKeyboardHeight;
                        emoLayout.setLayoutParams(elp);
                    }
                    if(messageEdt.hasFocus()==false)
                    {
                        messageEdt.requestFocus();
                    }
                    inputManager.showSoftInput(messageEdt,
                            InputMethodManager.SHOW_IMPLICIT);

                } else if (emoLayout.getVisibility() == View.GONE) {
                    currentinput = CURRENT_INPUT_EMOTION;
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                    if (menuPanelHeight > 0) {
                        RelativeLayout.LayoutParams elp = (RelativeLayout.LayoutParams) emoLayout.getLayoutParams();
                        // The height is written into the panel's existing params. The
                        // setVisibility call right after requests the layout that applies it.
                        elp.height = menuPanelHeight;
                    }
                    inputManager.hideSoftInputFromWindow(messageEdt.getWindowToken(), 0);
                    emoLayout.setVisibility(View.VISIBLE);
                }
                // Whichever branch ran, the other two panels are hidden, so at most one panel is
                // open.
                if (addOthersPanelView.getVisibility() == View.VISIBLE)//添加的编辑栏的总布局
                {
                    addOthersPanelView.setVisibility(View.GONE);
                }

                if (voicePanelView.getVisibility() == View.VISIBLE)//声音编辑的总布局
                {
                    voicePanelView.setVisibility(View.GONE);
                }
                break;
            case R.id.show_add_photo_btn:
                recordAudioArrow.setVisibility(View.GONE);
                findViewById(R.id.record_voice_arrow_label).setVisibility(View.GONE);
                keyboardInputImg.setVisibility(View.GONE);
                findViewById(R.id.show_keyboard_btn_label).setVisibility(View.GONE);
                messageEdt.setVisibility(View.VISIBLE);
                audioInputImg.setVisibility(View.VISIBLE);
                findViewById(R.id.voice_btn_label).setVisibility(View.VISIBLE);
                addEmoBtn.setVisibility(View.VISIBLE);
                // Same toggle as the emoji button, for the add-others panel, with currentinput
                // MENU while it is open.
                if (addOthersPanelView.getVisibility() == View.VISIBLE) {
                    currentinput = CURRENT_INPUT_TEXT;  //返回控制键盘
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    if (savedKeyboardHeight > 0) {
                        final RelativeLayout.LayoutParams emlp1 = (RelativeLayout.LayoutParams) addOthersPanelView.getLayoutParams();
                        emlp1.height = savedKeyboardHeight;
                        addOthersPanelView.setLayoutParams(emlp1);
                    }
                    if(messageEdt.hasFocus()==false)
                    {
                        messageEdt.requestFocus();
                    }
                    inputManager.showSoftInput(messageEdt,
                            InputMethodManager.SHOW_IMPLICIT);
                } else if (addOthersPanelView.getVisibility() == View.GONE) {
                    currentinput = CURRENT_INPUT_MENU;
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

                    if (menuPanelHeight > 0) {
                        RelativeLayout.LayoutParams emlp = (RelativeLayout.LayoutParams) addOthersPanelView.getLayoutParams();
                        emlp.height = menuPanelHeight;
                    }

                    inputManager.hideSoftInputFromWindow(messageEdt.getWindowToken(), 0);
                    addOthersPanelView.setVisibility(View.VISIBLE);
                }
                if (emoLayout != null) {
                    if (emoLayout.getVisibility() == View.VISIBLE) {
                        emoLayout.setVisibility(View.GONE);
                    }
                }
                if (voicePanelView.getVisibility() == View.VISIBLE)//声音编辑的总布局
                {
                    voicePanelView.setVisibility(View.GONE);
                }
                break;

            case R.id.voice_btn:
                // The voice button always goes through the permission gate, which ends in
                // recordVoice.
                checkReadStorage();
				break;
            case R.id.record_voice_arrow://声音下面的箭头
                // The arrow only shows or hides the voice panel and flips its own image; the
                // keyboard and input mode stay as they are.
                if (voicePanelView.getVisibility() == View.VISIBLE)
                {
                    voicePanelView.setVisibility(View.GONE);
                    recordAudioArrow.setImageResource(R.drawable.voice_arrowup);

                } else {
                    voicePanelView.setVisibility(View.VISIBLE);
                    recordAudioArrow.setImageResource(R.drawable.voice_arrowdown);
                }
                break;


            // Jumps to the newest message and hides the tip.
            case R.id.tt_new_msg_tip:
                scrollToBottomListItem();
                textView_new_msg_tip.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 录音按钮
     */
    protected void recordVoice()
    {
        // Switches the bar to voice mode. The edit box and voice button hide, the arrow and
        // keyboard button show, and the text is cleared, which brings back the add-photo button
        // through onTextChanged.
        currentinput = CURRENT_INPUT_VOICE; //当前显示声音输入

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
        messageEdt.setText("");

        // The voice panel is opened only when it is closed, so a repeated tap on the voice button
        // leaves it open.
        if (voicePanelView.getVisibility() == View.GONE)//声音编辑的总布局
        {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            if (menuPanelHeight > 0)
            {
                RelativeLayout.LayoutParams emlp = (RelativeLayout.LayoutParams) voicePanelView.getLayoutParams();
                emlp.height = menuPanelHeight;
            }
            inputManager.hideSoftInputFromWindow(messageEdt.getWindowToken(), 0);
            voicePanelView.setVisibility(View.VISIBLE);
        }

        if (addOthersPanelView.getVisibility() == View.VISIBLE)//添加的编辑栏的总布局
        {
            addOthersPanelView.setVisibility(View.GONE);
        }

        if (emoLayout.getVisibility() == View.VISIBLE)
        {
            emoLayout.setVisibility(View.GONE);

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Only the record button is handled. Every path returns false, so other touch handling on
        // the button still runs.
        if (v.getId() == R.id.record_voice_btn)
        {
            int action = event.getAction();
            // 如果按下屏幕
            if (action == MotionEvent.ACTION_DOWN)
            {
                // ACTION_DOWN stops any playing voice and shows the volume dialog. It then starts
                // a new recorder thread writing to a fresh path.
                bCancelRecord = false;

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
                Window window = soundVolumeDialog.getWindow();
                Display display = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams wl = window.getAttributes();
                // The dialog is sized from the display: on a 1080 x 1920 screen, 0.18 x 1920 gives
                // 345 px high and 0.3 x 1080 gives 324 px wide.
                wl.height = (int) (0.18 * display.getHeight());
                wl.width = (int) (0.3 * display.getWidth());
                window.setAttributes(wl);

                // 开始录音
                audioSavePath = Helper.getAudioSavePath(Login.instance().globalkey, this);
                audioRecorderInstance = new AudioRecordHandler(audioSavePath);
                // Another chat screen's onDestroy may have cleared the static handler, so it is
                // rebuilt here before being registered with the recorder.
                if (uiHandler == null)
                {
                    initAudioHandler();
                }
                AudioRecordHandler.registerAudioHandler(uiHandler);
                audioRecorderThread = new Thread(audioRecorderInstance);
                audioRecorderInstance.setRecording(true);
                Log.d("[ZOZO]", "C1_CHATACTIVITY audio record thread starts :" + audioSavePath);
                audioRecorderThread.start();
            } else if (action == MotionEvent.ACTION_MOVE)
            {
                // Moving more than 180 px above the press point shows the cancel background
                // without the volume image; moving back below that restores both.
                y2 = event.getY();
                // 上滑取消
                if (y1 - y2 > 180)
                {
                    soundVolumeImg.setVisibility(View.GONE);
                    soundVolumeLayout.setBackgroundResource(R.drawable.sound_volume_cancel_bk);

                } else
                {
                    soundVolumeImg.setVisibility(View.VISIBLE);
                    soundVolumeLayout.setBackgroundResource(R.drawable.sound_volume_default_bk);
                }

            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            {
                y2 = event.getY();
                // Releasing more than 180 px above the press point, or a cancelled touch, marks the
                // recording as cancelled before it is stopped. The audio handler then discards the
                // finished or failed message the recorder posts afterwards.
                if (y1 - y2 > 180 || action == MotionEvent.ACTION_CANCEL)
                {
                    bCancelRecord = true;

                }

                if (audioRecorderInstance.isRecording())
                    audioRecorderInstance.setRecording(false); //停止录制
                if (soundVolumeDialog.isShowing())
                    soundVolumeDialog.dismiss();
                recordAudioBtn.setImageResource(R.drawable.voicebtn);
            }
            return false;
        }
        return false;
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        try
        {
            // 如果不是语音播放中的话,直接返回
            if (!AudioPlayerHandler.getInstance().isPlaying())
            {
                return;
            }

            // A reading equal to the sensor's maximum range means nothing is near and selects mode
            // 0. Any nearer reading selects mode 3. Exceptions are logged and ignored.
            float range = event.values[0];
            float max = sensor.getMaximumRange();

            Log.d("[ZOZO]", "onSensorChanged range: " + range + "MAX: " + max);

            if (sensor != null && range == max)
            {
                AudioPlayerHandler.getInstance().setAudioMode(0, this);
            } else
            {
                AudioPlayerHandler.getInstance().setAudioMode(3, this);
            }
        } catch (Exception e)
        {
            Log.e("[ZOZO]", e.getMessage());
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after)
    {


    }

    @Override
    public void onTextChanged(CharSequence s, final int start,
                              int before, int count)
    {
        // Non-empty text shows the send button and hides add-photo with its label; empty text
        // reverses this. Both branches keep the edit box left of the emoji button.
        if (s.length() > 0)
        {
            sendBtn.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams clp = (RelativeLayout.LayoutParams) messageEdt.getLayoutParams();
            clp.addRule(RelativeLayout.LEFT_OF, R.id.show_emo_btn);

            addPhotoBtn.setVisibility(View.GONE);
            findViewById(R.id.show_add_photo_btn_label).setVisibility(View.GONE);
        } else
        {
            addPhotoBtn.setVisibility(View.VISIBLE);
            findViewById(R.id.show_add_photo_btn_label).setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams clp = (RelativeLayout.LayoutParams) messageEdt.getLayoutParams();
            clp.addRule(RelativeLayout.LEFT_OF, R.id.show_emo_btn);
            sendBtn.setVisibility(View.GONE);
        }

        // The subtraction starts from 0, so interval is the current time in seconds. The check
        // therefore passes whenever text remains in the box, and each such change sends a
        // writing-state notice.
        long time = System.currentTimeMillis()/1000;
        long interval = time -0;
        if(interval>3 && s.toString().isEmpty()==false)
        {
            // 通知对方正在输入
            JSONObject json = new JSONObject();
            // The notice is the letter a followed by JSON holding the sender's globalkey as f,
            // chatwith as t and state code "1" as v. It goes to chatwith stamped with the system
            // clock in seconds.
            try {
                json.put("f", Login.instance().curLoginUser.globalkey);
                json.put("t", chatwith);
                json.put("v", "1");//输入状态码  为1
                final String raw = "a" + json.toString();
                MsgMgr.instance(this).doSendNotiWritingStateMessage(raw, chatwith, System.currentTimeMillis() / 1000);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            long defTimeMillis = System.currentTimeMillis() / 1000;
        }
    }

    public void onEventMainThread(MsgMgrEvent event)
    {
        Log.d("[ZOZO]", "BaseActivity onEventMainThread");

        // Events for one conversation first resolve curCid, which may still be -1, by looking it
        // up from chatwith and the chat type, and are ignored for other conversations. Events that
        // apply to every chat reload without a check.
        switch (event.event)
        {
            case MME_DIDUPDATEAROOMMEMBERS: {
                long rid = (long) event.getParams().get(0);
                // Reloads only when the updated room is the one shown; the first parameter is the
                // room id.
                if (rid == chatwith) {
                    doReloadData();
                }
            }
            break;
            case MME_DIDMSGMGRFINISHEDINIT:
                doReloadData();
                break;

            case MME_DIDUPDATACHATBG:

            {
                // Uses the same key and preset mapping as initView, but a custom value is shown
                // without checking that its file exists.
                String roombg = sharepreference.getString((isRoomMode ? "roomindex" : "chat") + chatwith, "");
                if(roombg.equals("one"))
                {
                    ImageLoader.getInstance().displayImage("drawable://2131230837",backgroudImageView);
                }
                else if(roombg.equals("two"))
                {
                    ImageLoader.getInstance().displayImage("drawable://2131230838",backgroudImageView);
                }
                else if(roombg.equals("three"))
                {
                    ImageLoader.getInstance().displayImage("drawable://2131230839",backgroudImageView);
                }
                else if(!roombg.equals(""))
                {
                    ImageLoader.getInstance().displayImage(roombg,backgroudImageView);
                    ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(roombg.replace("file://",""));
                    backgroudImageView.setTag(param);
                }
            }
            break;
            case MME_DIDSENDOUTAMSG:
            {
                TMessage toMsg = (TMessage) event.getParams().get(0);
                if (toMsg == null)
                {
                    return;
                }

                if (toMsg instanceof TMessage)
                {
                    // A message sent from another screen only reloads this list if it belongs to
                    // the current cid.
                    if (curCid == -1)
                    {
                        curCid = MsgMgr.instance(this).queryChatCid(chatwith, curChattype);
                    }

                    if (toMsg.getCid() != curCid)
                    {
                        return;
                    }

                    doReloadData();
                }
            }
            break;

            case MME_DIDRECEIVEAMSG: {
                TMessage toMsg = (TMessage) event.getParams().get(0);
                if (toMsg == null) {
                    return;
                }

                if (toMsg instanceof TMessage) {
                    if (curCid == -1) {
                        curCid = MsgMgr.instance(this).queryChatCid(chatwith, curChattype);
                    }

                    if (toMsg.getCid() != curCid) {
                        return;
                    }
                    //更新表中对应的消息状态
                    if (!MsgMgr.instance(this)._bIsBackgroundRun)
                    {
                        MsgMgr.instance(this).doUpdateStateByMsgID(toMsg.getMessageid(), toMsg.getFromgk(), DBConst.MS_READ_CLEAR_BADGE);
                    }

                    doReloadData();

                }
            }

            break;


            case MME_PREPAIREDBAG:

            {
                // The event's first parameter is a ChatRedBag, which is passed whole to
                // didSendChatRedBag.
                ChatRedBag redBag = (ChatRedBag) event.getParams().get(0);
                long timestamp = MsgMgr.instance(this).getTime();
                String pwd = redBag.J_pwd;
                String money = redBag.sendHowMuch;
                int bagSmallType = redBag.bagType;
                String mWishS = redBag.wishS;
                didSendChatRedBag(redBag);

            }

            break;


            // Chat removal, room and contact updates, expired destroy-mode messages and
            // retractions all reload and scroll to the bottom.
            case MME_DIDREMOVEACHAT:
            case MME_DIDUPDATECHATROOMS:
            case MME_DIDWEBUPDATECONTACTS:
            case MME_DIDAUTODESTROYMSGDIE:
            case MME_DIDRETREATMSGWITHFROMGK:
                doReloadData();
                break;

            case MME_DIDOFFLINEMSGDOWNLOADED:
            case MME_DIDOFFLINEROOMBLANKDOWNLOAD: {
                // After offline messages for this cid arrive, the list reloads and, unless in
                // quiet mode, the whole conversation is marked read again.
                long cid = (long) event.getParams().get(0);
                if (curCid == -1) {
                    curCid = MsgMgr.instance(this).queryChatCid(chatwith, curChattype);
                }
                if (cid == curCid) {
                    doReloadData();
                    if (!quietly)
                    {
                        MsgMgr.instance(this).setChatAllMsgRead(curCid, curChattype);
                    }
                }
            }
            break;

            case MME_UNREADNUMCHANGED:
                updateTitleWithXFrameState(XFrameMgr.instance(this).getSocketStatus());
                break;

            case MME_DIDSENDRECIVEACK:
                // An acknowledgement reloads only when its id matches a message this user sent
                // that is in the loaded list. The reading position is kept.
                long gk = (long) event.getParams().get(0);

                for (Object o : msgArray) {
                    if (!(o instanceof XMessageModel))
                        continue;

                    XMessageModel messageModel = (XMessageModel) o;
                    if ((messageModel.getMsgdir() == DBConst.MD_FROMME) && (messageModel.getMessageid() == gk)) {
                        doReloadDataWithoutScroll();
                        break;
                    }
                }
                break;

            case MME_DIDAUTODESTROYMSGDIEWITHCID: {
                long cid = (long) event.getParams().get(0);

                if (curCid == -1) {
                    curCid = MsgMgr.instance(this).queryChatCid(chatwith, curChattype);
                }

                if (cid == curCid) {
                    doReloadData();
                }
            }
            break;

            // Removals and read notices reload without scrolling, so the reader's place is kept.
            case MME_DIDREMOVEAMESSAGE:
                doReloadDataWithoutScroll();
                break;
            case MME_DIDRECEIVEBEREADMSG:
                long bwith = (long) event.getParams().get(0);
                if (bwith != chatwith) {
                    return;
                }
                doReloadDataWithoutScroll();
                break;
            case MME_DIDSENDOUTREADSTATEMSG: {
                doReloadDataWithoutScroll();
            }
            break;

            default:
                break;
        }
    }

    public void onEventMainThread(XFMgrStateEvent event)
    {
        updateTitleWithXFrameState(event);
    }

    protected void updateTitleWithXFrameState(XFMgrStateEvent event) {
        // The title is the contact's display name, or the default title when there is no contact.
        // A suffix is added when disconnected or in any connecting phase.
        if (bCmuMode) {
            return;
        }

        TContact contact = MsgMgr.instance(this).queryAContact(chatwith);
        String title;

        if (contact != null) {
            title = contact.getDispName();
        } else {
            title = getString(R.string.chat_title_state_normal);
        }

        switch (event) {
            case STATE_XFMGR_DISCONNECTED:
                title += getString(R.string.title_state_disconnect);
                break;
            case STATE_XFMGR_CONNECTING:
            case STATE_XFMGR_OPENING:
            case STATE_XFMGR_NEGOTIATING:
            case STATE_XFMGR_LOGINING:
                title += getString(R.string.title_state_connecting);
                break;
            case STATE_XFMGR_SHURUSTART: {
                // 对方正在输入
                TMessage kl = MsgMgr.instance(this).inputMessage;

                Log.e("[zozo]", "输入message" + kl.getFromgk() + "chatwith" + chatwith);
                // The typing text replaces the title only when the typing message came from
                // chatwith. In every case STATE_XFMGR_CONNECTED is posted after 2000 ms, which
                // comes back through onEventMainThread and rebuilds the normal title.
                if (chatwith == kl.getFromgk()) {
                    title = "对方正在输入..";
                }

                // 2秒后恢复标题
                final Runnable runnable1 = new Runnable()
                {
                    @Override
                    public void run(){
                        EventBus.getDefault().post(XFMgrStateEvent.STATE_XFMGR_CONNECTED);
                    }
                };
                handler.postDelayed(runnable1, 2000);
            }
            break;
            default:
                MsgMgr.instance(this).getUnreadNumExcludeCid(curCid);
                break;
        }

        // The support action bar exists only in the non-cmu layout, and the early return above
        // covers the cmu layout.
        getSupportActionBar().setTitle(title);
    }

    /**
     * On API 23 and above, opens PhotoPickActivity for RESULT_REQUEST_PICK_PHOTO only when storage
     * read and camera are both granted. Otherwise it asks for both with code 100, after a
     * rationale dialog when due. Below API 23 it opens the picker directly.
     */
    public void photo()
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED)
            {
                startActivityForResult(new Intent(this, PhotoPickActivity.class), RESULT_REQUEST_PICK_PHOTO);

            } else
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
                {
                    showDialog("权限提示", "使用相机需要获取访问权限，现在开启？", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v){
                            BaseChatActivity.super.cancelAlertDialog();
                            ActivityCompat.requestPermissions(BaseChatActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
                        }
                    }, new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v){
                            BaseChatActivity.super.cancelAlertDialog();
                        }
                    }, "开启", "取消");

                } else
                {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
                }
            }

        } else
        {
            startActivityForResult(new Intent(this, PhotoPickActivity.class), RESULT_REQUEST_PICK_PHOTO);
        }

    }

    /**
     * Menu index 1 ends here with a not-supported toast.
     */
    public void takeVideo()
    {
        showMiddleToast("暂时不支持...");

    }

    /**
     * Each request code resumes the action that asked: 100 opens the photo picker, 200 the
     * location search, 300 voice mode, and 400 only warns when the sensor permission is refused.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 100://拍照权限回调
            {
                // Only grantResults[0] decides here. For request 100 that entry is
                // READ_EXTERNAL_STORAGE.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    startActivityForResult(new Intent(this, PhotoPickActivity.class), RESULT_REQUEST_PICK_PHOTO);
                } else
                {
                    showMiddleToast("发送照片需要开启读取文件的权限");
                }
                return;
            }

            // Location depends on its single fine-location entry.
            case 200://定位权限回调
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    startActivityForResult(new Intent(this, SearchQureyLocationActivity.class), RESULT_REQUEST_QEURY_LOCATION);
                } else
                {
                    showMiddleToast("发送位置需要开启定位的权限");
                }
                return;
            // Both storage and audio must be granted. grantResults.length > 1 guards the read of
            // the second entry, and success also sets bHasRecordAuth.
            case 300://语音录音回调
                if (grantResults.length > 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                {
                    recordVoice();
                    bHasRecordAuth = true;

                } else
                {
                    showMiddleToast("录音需要开启读取文件的权限");
                }
                return;
            case 400://传感器权限回调
                // A refused sensor permission only shows a notice; the proximity listener stays
                // registered.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    showMiddleToast("录音需要开启重力传感器的权限");
                }
                break;
            default:
                break;
        }


    }

    //回调接口
    protected ChatMenuView.OnChatMenuGridViewItemClick onChatMenuGridViewItemClick = new ChatMenuView.OnChatMenuGridViewItemClick()
    {
        @Override
        public void onItemClick(final int menuindex, int page)
        {

            Log.d("[ZOZO]", "menuindex: " + menuindex + "    page: " + page);
            // Taps inside PowerfulUtils' fast-double-click window are dropped. Indices 0 to 4 map
            // to photo, video, contact card, location and red bag; the red bag gets isP2P true
            // unless in room mode.
            if (PowerfulUtils.isFastDoubleClick())
            {
                Log.e("[ZOZO]", "这是快速的点击........这是快速的点击........这是快速的点击........");
                return;
            }

            switch (menuindex)
            {
                case 0: //照片
                    photo();

                    break;
                case 1: //视频
                    takeVideo();
                    break;
                case 2: //名片
                    sendContact();
                    break;
                case 3: //地图位置
                    sendLocation();
                    break;
                case 4:  //创建和打开红包界面
                    chatSendRedBag(isRoomMode ? false : true);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 发送地理位置
     */
    protected void sendLocation()
    {
        // On API 23 and above, fine location must be granted. A missing grant asks with code 200,
        // after a rationale dialog when due, and onRequestPermissionsResult opens the search
        // screen if it is granted.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
                {
                    showDialog("权限提示", "发送位置需要开启定位的权限,否则不能使用发送位置功能", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v){
                            BaseChatActivity.super.cancelAlertDialog();
                            ActivityCompat.requestPermissions(BaseChatActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 200);
                        }
                    }, new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v){
                            BaseChatActivity.super.cancelAlertDialog();
                        }
                    }, "开启", "取消");

                } else
                {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 200);
                }

            } else
            {
                startActivityForResult(new Intent(this, SearchQureyLocationActivity.class), RESULT_REQUEST_QEURY_LOCATION);
            }
        } else
        {
            startActivityForResult(new Intent(this, SearchQureyLocationActivity.class), RESULT_REQUEST_QEURY_LOCATION);
        }

    }

    /**
     * The picked contact comes back in onActivityResult as a globalkey under contact.
     */
    protected void sendContact()
    {
        startActivityForResult(new Intent(this, D5_ContactSelActivity.class), RESULT_REQUEST_SEL_CONTACT);

    }

    /**
     * Passes isP2P to SendChatRedBag as ISP2P. Its result code goes to the superclass, not to a
     * branch of this class's onActivityResult.
     */
    protected void chatSendRedBag(boolean isP2P)
    {
        Intent intent = new Intent(this, SendChatRedBag.class);
        intent.putExtra("ISP2P", isP2P);
        startActivityForResult(intent, RESULT_REQUEST_GET_REDBAG);
    }

    /**
     * Refuses to send the card of the person being chatted with, then asks for confirmation. Only
     * the confirm button turns the contact into a User and calls didSendNameCard.
     */
    protected void doSendContactNameCard(final TContact contact)
    {
        if (chatwith == contact.getGlobalkey())
        {
            showDialog(getString(R.string.dlg_title_hint), getString(R.string.namecard_sendto_himself), null, null, "确定", null);
            return;
        }

        String title = String.format(getString(R.string.namecard_query_presend), contact.getName());
        showDialog(getString(R.string.dlg_title_hint), title, new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                User user = new User(contact);
                long nowts = MsgMgr.instance(BaseChatActivity.this).getTime();
                didSendNameCard(user, nowts);
                BaseChatActivity.super.cancelAlertDialog();
            }
        }, null);
    }

    /**
     * A press on the message list drops focus, closes every panel and the keyboard and resets
     * currentinput to NONE. Returning false lets the list still scroll and receive clicks.
     */
    protected View.OnTouchListener listViewMsgOnTouchListener = new View.OnTouchListener()
    {

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                currentinput = CURRENT_INPUT_NONE;
                messageEdt.clearFocus();
                if (emoLayout.getVisibility() == View.VISIBLE)
                {
                    emoLayout.setVisibility(View.GONE);
                }
                if (addOthersPanelView.getVisibility() == View.VISIBLE)
                {
                    addOthersPanelView.setVisibility(View.GONE);
                }
                if (voicePanelView.getVisibility() == View.VISIBLE)//声音编辑的总布局
                {
                    recordAudioArrow.setImageResource(R.drawable.voice_arrowup);
                    voicePanelView.setVisibility(View.GONE);
                }
                inputManager.hideSoftInputFromWindow(messageEdt.getWindowToken(), 0);
            }
            return false;
        }
    };

    /**
     * Gaining focus from anything but an emoji tap runs the same steps as tapping the box: any
     * open panel is resized to keyboard height and the keyboard opens. Losing focus only updates
     * chatedit_focused.
     */
    protected View.OnFocusChangeListener msgEditOnFocusChangeListener = new View.OnFocusChangeListener()
    {

        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            chatedit_focused = hasFocus;

            // Focus caused by an emoji tap is skipped once, and the flag is cleared so the next
            // focus gain is handled normally.
            if (focus_edit_by_emojiinput == true)
            {
                focus_edit_by_emojiinput = false;
                return;
            }

            if (!hasFocus)
            {
                return;
            }

            Log.d("[ZOZO]", "OnFocusChangeListener hasFocus = " + hasFocus);

            boolean blayoutview = false;
            RelativeLayout currentlayout = null;

            currentinput = CURRENT_INPUT_TEXT;
            if (addOthersPanelView.getVisibility() == View.VISIBLE)
            {
                currentlayout = addOthersPanelView;
                blayoutview = true;
            } else if (emoLayout.getVisibility() == View.VISIBLE)
            {
                currentlayout = emoLayout;
                blayoutview = true;
            } else if (voicePanelView.getVisibility() == View.VISIBLE)//声音编辑的总布局
            {
                currentlayout = voicePanelView;
                blayoutview = true;
            }
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            if (blayoutview && savedKeyboardHeight > 0 && currentlayout != null)
            {
                RelativeLayout.LayoutParams slp = (RelativeLayout.LayoutParams) currentlayout.getLayoutParams();
                slp.height = savedKeyboardHeight;
                currentlayout.setLayoutParams(slp);
            }

            inputManager.showSoftInput(messageEdt,
                    InputMethodManager.SHOW_IMPLICIT);
        }
    };
    /**
     * Measures the keyboard as how far baseRoot's visible bottom rose above the first recorded
     * bottom. For example, a baseline of 1920 and a current bottom of 1180 give a 740 px keyboard,
     * which is stored for this input method and used for panels. A bottom at or below the baseline
     * counts as no keyboard and sets keyboardHeight to 0.
     */
    protected ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
    {
        @Override
        public void onGlobalLayout()
        {
            Rect r = new Rect();

            baseRoot.getGlobalVisibleRect(r);
            // The first pass only records the baseline and returns before the list-height check,
            // so lastLVHeight is first set on the second pass.
            if (rootBottom == Integer.MIN_VALUE)
            {
                rootBottom = r.bottom;
                return;
            } else if (r.bottom < rootBottom)
            {
                keyboardHeight = rootBottom - r.bottom;

                savedKeyboardHeight = keyboardHeight;

                // saved keyboard height
                SystemConfigSp.instance().init(BaseChatActivity.this);
                SystemConfigSp.instance().setIntConfig(currentInputMethod, keyboardHeight);
                // With the keyboard up, every panel that does not match currentinput is hidden,
                // which completes a swap from a panel back to the keyboard.
                if (currentinput != CURRENT_INPUT_EMOTION)
                {
                    emoLayout.setVisibility(View.GONE);
                }

                if (currentinput != CURRENT_INPUT_MENU)
                {
                    addOthersPanelView.setVisibility(View.GONE);
                }

                if (currentinput != CURRENT_INPUT_VOICE)
                {
                    voicePanelView.setVisibility(View.GONE);
                }

            } else
            {
                keyboardHeight = 0;
            }
            // 列表高度变化时滚动到底部
            {
                // Any change of the list's visible height after the first measurement, such as a
                // keyboard or panel opening or closing, scrolls to the newest message.
                Rect rc = new Rect();
                listViewMsg.getGlobalVisibleRect(rc);
                if (lastLVHeight > 0 && lastLVHeight != rc.height())
                {
                    scrollToBottomListItem();
                }

                lastLVHeight = rc.height();
            }
        }
    };

    /**
     * 发送信息 聊天气泡
     */
    protected void didSendText(String content, long time) {
    }

    /**
     * 发送地理图片 聊天气泡
     */
    protected void didSendGeoLocationsPhoto(String path, String name, double latitude, double longitude, long time) {
    }

    /**
     * 发送名片 聊天气泡
     */
    protected void didSendNameCard(User user, long time) {
    }

    /**
     * 发送语音 聊天气泡
     */
    protected void didSendVoice(String path, int duration, long time) {
    }

    /**
     * 发送表情 聊天气泡
     */
    protected void didSendEmotion(String emoji, long time) {
    }

    /**
     * 转发聊天气泡
     */
    protected void didTranspondText(long toGlobalKey, String content, long time, byte isGroup) {
    }

    /**
     * Forwarding hooks, empty here. doTranspondMessage calls them with the target globalkey, the
     * system clock in seconds and (byte) 1 as the last argument.
     */
    protected void didTranspondVoice(long toGlobalKey, String path, int duration, long time, byte isGroup) {
    }

    protected void didTranspondPhoto(long _toGk, String _path, long _time, byte _isGroup, boolean bOriginal) {
    }

    protected void didTranspondGeoLocationsPhoto(long toGlobalKey, String path, String url, double latitude, double longitude, long time, byte isGroup) {
    }

    protected void didTranspondNameCard(long toGlobalKey, User user, long time, byte isGroup) {
    }

    protected void didTranspondEmotion(long toGlobalKey, String emoji, long time, byte isGroup) {
    }

    /**
     * Empty hook with no caller in this class.
     */
    protected void didCollectAMessage(long id, String type, String jsonStr, long time) {
    }

    /**
     * 照 片
     */
    protected void didSendPhoto(String path, long time, boolean b_orimg) {
    }


    /**
     * 发送红包
     */
    protected void didSendChatRedBag(ChatRedBag redBag) {
    }


    /**
     * Handles a tap on a message's content. Messages with control MC_DESTROY open their own
     * viewer, or ChatMessagerDestryActivity once MsgMgr reports them destroyed, and then return.
     * Other messages open the picture gallery, play voice, show a location or claim a red bag;
     * other types do nothing.
     */
    @Override
    public void multiMediaMessageDidSelectedOnMessage(XMessageModel msg, int index, View view) {
        if (msg == null) {
            return;
        }
        Log.d("[ZOZO]", "multiMediaMessageDidSelectedOnMessage msgtype=" + msg.getMsgtype());

        // Reset on every tap, and only the voice branch sets it again. So a tap on any other
        // message ends the automatic play chain in onEventMainThread(AudioEvent).
        voiceIndex = 0;

        if (msg.getControl() == DBConst.MC_DESTROY) {
            boolean bDied = MsgMgr.instance(this).isMessageDestoryed(msg);

            switch (msg.getMsgtype()) {
                case DBConst.MMT_TEXT: // 文本

                    if (bDied) {
                        Intent intent = new Intent(this, ChatMessagerDestryActivity.class);
                        startActivity(intent);
                    } else
                    {
                        String jxStr = msg.getMessage();
                        Intent intent = new Intent(this, ChatTextActivity.class);
                        intent.putExtra("message", msg);
                        intent.putExtra("content", jxStr);
                        startActivity(intent);
                        // For text, the receipt is queued and, for a received message outside
                        // quiet mode, the whole queue is sent at once rather than waiting for the
                        // timer. The message is then marked destroyed, so the next tap opens the
                        // destroyed viewer.
                        XReadStateModel readState = sendReadStateQueueDict.get(msg.getMessageid());
                        if (readState == null) {
                            readState = new XReadStateModel();
                            readState.msg = msg;
                            readState.bHandled = false;
                            sendReadStateQueueDict.put(msg.getMessageid(), readState);
                        }

                        if (msg.getMsgdir() == DBConst.MD_TOME && !quietly) {
                            //接收方直接发送已读
                            MsgMgr.instance(this).onUIReadMsgStateChanged(sendReadStateQueueDict, true);
                        }

                        MsgMgr.instance(this).setMessageDestoryed(msg);
                    }

                    break;

                case DBConst.MMT_EMOTION: {
                    if (bDied) {
                        Intent intent = new Intent(this, ChatMessagerDestryActivity.class);
                        startActivity(intent);
                    } else
                    {

                        Intent intent = new Intent(this, ChatGifEmotionActivity.class);
                        intent.putExtra("message", msg);
                        startActivity(intent);
                    }
                }
                break;

                case DBConst.MMT_PICTURE: // 图片

                    if (bDied) {
                        Intent intent = new Intent(this, ChatMessagerDestryActivity.class);
                        startActivity(intent);
                    } else
                    {
                        Intent intent = new Intent(this, ChatImagerActivity.class);
                        intent.putExtra("message", msg);
                        startActivity(intent);
                    }

                    break;

                case DBConst.MMT_VOICE: // 语音
                case DBConst.MMT_VOICE_TEXT:

                    if (bDied) {
                        Intent intent = new Intent(this, ChatMessagerDestryActivity.class);
                        startActivity(intent);

                    } else
                    {
                        Intent intent = new Intent(this, CharvoicemessagerActivity.class);
                        intent.putExtra("message", msg);
                        startActivity(intent);

                    }


                    break;

                case DBConst.MMT_NAMECARD: // 名片
                    if (bDied) {
                        Intent intent = new Intent(this, ChatMessagerDestryActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, ChatNameCardActivity.class);
                        intent.putExtra("message", msg);
                        startActivity(intent);
                    }

                    break;

                case DBConst.MMT_MAP: // 位置
                    if (bDied) {
                        Intent intent = new Intent(this, ChatMessagerDestryActivity.class);
                        startActivity(intent);
                    } else {
                        // Only a message with a location opens the viewer and is queued, marked
                        // destroyed and reported. Without a location nothing happens.
                        LatLng location = msg.location;

                        if (location != null) {
                            Intent intent = new Intent(this, ChatLocationViewActivity.class);
                            intent.putExtra("latitude", location.latitude);
                            intent.putExtra("longitude", location.longitude);
                            intent.putExtra("url", msg.url);
                            startActivity(intent);

                            XReadStateModel readState = sendReadStateQueueDict.get(msg.getMessageid());
                            if (readState == null) {
                                readState = new XReadStateModel();
                                readState.msg = msg;
                                readState.bHandled = false;
                                sendReadStateQueueDict.put(msg.getMessageid(), readState);
                            }

                            MsgMgr.instance(this).setMessageDestoryed(msg);

                            if (msg.getMsgdir() == DBConst.MD_TOME && !quietly) {
                                //接收方直接发送已读
                                MsgMgr.instance(this).onUIReadMsgStateChanged(sendReadStateQueueDict, true);
                            }

                        }
                    }

                    break;

                case DBConst.MMT_GIF:

                    if (bDied) {
                        Intent intent = new Intent(this, ChatMessagerDestryActivity.class);
                        startActivity(intent);
                    } else
                    {
                        Intent intent = new Intent(this, ChatMessagerActivity.class);
                        startActivity(intent);
                    }

                    break;


                // In MC_DESTROY mode a red bag only shows a toast and is not claimed.
                case DBConst.MMT_REDBAG: // 红包

                    if (bDied) {
                        showMiddleToast("焚毁模式的红包");
                    } else {

                        showMiddleToast("basechatActivity中领红包了");
                    }
                    break;

                default:
                    break;
            }

            return;
        }
        short subtype = msg.getMsgtype();
        switch (subtype) {
            case DBConst.MMT_PICTURE: { // 图片
                // Collects the local file URI of every picture message in list order. fiex is the
                // tapped picture's place among the pictures, matched by fromgk and messageid, not
                // its list index. For example, pictures at list positions 2, 5 and 9 with the one
                // at 9 tapped give fiex 2.
                ArrayList<String> mArrayUri = new ArrayList<>();
                int fiex = 0;
                int photoIndex = 0;
                for (Object object : msgArray) {
                    if (object instanceof XMessageModel) {
                        XMessageModel mChatMessage = (XMessageModel) object;
                        if (mChatMessage.getMsgtype() == DBConst.MMT_PICTURE) {
                            if (mChatMessage.getFromgk() == msg.getFromgk() && mChatMessage.getMessageid() == msg.getMessageid()) {
                                fiex = photoIndex;
                            }
                            String imgUrl = "file://" + MsgMgr.instance(this).getLocalPicturePath(mChatMessage.getFromgk(), mChatMessage.getMessageid());
                            mArrayUri.add(imgUrl);
                            //图片类型的消息数量
                            photoIndex++;
                        }
                    }
                }
                if (mArrayUri.size() > 0)
                {
                    Intent intent = new Intent(this, ImagePagerActivity.class);
                    // 图片的地址
                    intent.putStringArrayListExtra("mArrayUri",mArrayUri);
                    intent.putExtra("mPagerPosition",fiex);
                    intent.putExtra("needEdit",false);
                    startActivity(intent);
                }
                break;
            }

            case DBConst.MMT_VOICE: { // 语音

                // index is stored so that AudioEvent can go on to the next row. A received voice
                // not yet marked MS_VOICEMSG_READ is marked read on the model and its receipt
                // queued.
                this.voiceIndex = index;
                //收到的语音在播放时标记为已读
                if (msg.getMsgdir() == DBConst.MD_TOME) {
                    if (msg.getMsgstate() != DBConst.MS_VOICEMSG_READ) {
                        msg.setMsgstate(DBConst.MS_VOICEMSG_READ);

                        XReadStateModel readState = sendReadStateQueueDict.get(msg.getMessageid());
                        if (readState == null) {
                            readState = new XReadStateModel();
                            readState.msg = msg;
                            readState.bHandled = false;
                            sendReadStateQueueDict.put(msg.getMessageid(), readState);
                        }

                    }
                }

                // view must be the cell's MsgCellVoiceView. The AudioEvent path passes one freshly
                // built by the adapter.
                MsgCellVoiceView vv = (MsgCellVoiceView) view;

                vv.render(msg, this);

                vv.setRead(msg.getFromgk(), msg.getMessageid());

                // Any earlier wake lock is released first, so acquireWakeLock, which only acts
                // when none is stored, takes a fresh one for this clip.
                releaseWakeLock();
                String path = MsgMgr.instance(this).getLocalVoicePath(msg.getFromgk(), msg.getMessageid());

                String oldpath = AudioPlayerHandler.getInstance().getCurrentPlayPath();
                // If a clip is playing it is stopped. When the tapped clip is the one that was
                // playing, the tap only stops it; any other tap goes on to start the new path.
                if (oldpath != null) {
                    // 停止当前语音的播放
                    if (AudioPlayerHandler.getInstance().isPlaying()) {
                        AudioPlayerHandler.getInstance().stopPlayer();

                        // 如果说是关闭播放，那么不再处理下面的打开操作
                        if (oldpath.equals(path)) {
                            return;
                        }
                    }
                }
                vv.startPlay(path);

                int audioLength = msg.voiceduration;
                // Keeps the screen on for the clip plus 10 s: an 8 s clip holds the lock 10000 +
                // 8000 = 18000 ms.
                acquireWakeLock(this, 10000 + audioLength * 1000);
                break;
            }
            case DBConst.MMT_MAP: { // 位置
                LatLng location = msg.location;

                if (location != null) {
                    Intent intent = new Intent(this, C1_1_LocationViewActivity.class);
                    intent.putExtra("latitude", location.latitude);
                    intent.putExtra("longitude", location.longitude);
                    intent.putExtra("url", msg.url);
                    startActivity(intent);
                }
                break;
            }

            case DBConst.MMT_REDBAG: {
                //开始领取红包

                long fromGk = msg.getFromgk();
                String name = msg.name;
                // The message text minus its first character is JSON. v, d, n and g are read with
                // defaults. o, the bag type, is read with getInt for received bags, so if it is
                // missing a JSONException ends the claim.
                String json = msg.getMessage().toString().substring(1);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String version = jsonObject.optString("v");
                    int bagid = jsonObject.optInt("d");
                    String bagMemberName = jsonObject.optString("n"); //userName
                    String bagMemberNumber = jsonObject.optString("g");
                    String avatar = msg.avatar;
                    // A received bag goes to robRedBag. A bag this user sent opens the result
                    // dialog in mode 0 with a notice text instead.
                    if (msg.getMsgdir() == DBConst.MD_TOME) {
                        long fromgk = msg.getFromgk();
                        int bagTypeInt = jsonObject.getInt("o");
                        robRedBag(bagTypeInt, bagid, fromGk, bagMemberName, avatar, version);

                    } else {
                        String betersString = "自己不能领取自己的红包哦~";
                        redBagChatDialogShow(betersString, bagMemberName, avatar, fromGk, 0, version);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Modes 0 and 1 show the given text; any other mode shows a fixed already-claimed text in mode
     * 2. Each call builds a new dialog and stores it in mRobRedBagDialog.
     */
    private void redBagChatDialogShow(String betersString, String bagMemberName, String avatar, long mFromGk, int i, String version) {
        mRobRedBagDialog = new RobRedBagDialog(BaseChatActivity.this);
        if (i == 1) {
            mRobRedBagDialog.setMoneyAndMode(betersString, i, version);
        } else if (i == 0) {
            mRobRedBagDialog.setMoneyAndMode(betersString, i, version);
        } else {
            String message = "红包已经领过了,";
            mRobRedBagDialog.setMoneyAndMode(message, 2, version);
        }
        mRobRedBagDialog.setName(bagMemberName);
        mRobRedBagDialog.setAvatar(avatar, mFromGk);
        mRobRedBagDialog.setCloseOnClikListener(new RobRedBagDialog.onCloseOnClikListener() {
            @Override
            public void onCloseClick() {
                mRobRedBagDialog.dismiss();
            }
        });
        mRobRedBagDialog.setDetailOnClikListener(new RobRedBagDialog.onDetailOnClikListener() {
            @Override
            public void onDetailClick() {
            }
        });
        mRobRedBagDialog.show();
    }

    /**
     * Types 1 and 2 return at once. Type 0 is claimed immediately with an empty answer. Types 3
     * and 4 open the same answer dialog, whose confirm button claims with the trimmed input and
     * closes. Any other type shows nothing.
     */
    private void robRedBag(final int typeInt, final int bagid, final long mbergk, final String mFName, final String avatar, final String version) {
        if (typeInt == 1) {
            return;
        } else if (typeInt == 0) {
            fetchRobRedbag(typeInt, bagid, mbergk, mFName, avatar, version, "");
            return;
        } else if (typeInt == 2) {
            return;
        } else if (typeInt == 3) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.dialog_chatredbag_pwdinput, null);
            ((TextView) view.findViewById(R.id.dl_tv_nickname)).setText(mFName);
            ((TextView) view.findViewById(R.id.dl_tv_hint)).setText(version);
            final Dialog dialog = new Dialog(this);
            dialog.setCancelable(true);
            dialog.setContentView(view);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView close = (TextView) view.findViewById(R.id.dl_close);
            TextView confirm = (TextView) view.findViewById(R.id.button_answered_confirm);
            ImageView imageView = (ImageView) view.findViewById(R.id.dl_iv_avatar);
            // Uses the locally stored avatar when that path is an existing file, otherwise the web
            // path built from the message's avatar field.
            String url = MsgMgr.instance(this).getLocalAvatarPath(mbergk);
            File normalAvatarFile = new File(url);
            String user_avatar =
                    normalAvatarFile.exists()
                            && normalAvatarFile.isFile() ?
                            "file://" + url : WebMgr.composeAvatarPath(avatar);
            ImageLoader.getInstance().displayImage(user_avatar, imageView, ImageLoadTool.optionsAvatar);
            final EditText rob_dl_input = (EditText) view.findViewById(R.id.dl_et_inputpwd_guess);

            // 口令红包的取消按钮
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmPassword();
                    dialog.dismiss();
                }

                private void confirmPassword() {
                    String bagPwd = rob_dl_input.getText().toString().trim();
                    fetchRobRedbag(typeInt, bagid, mbergk, mFName, avatar, version, bagPwd);
                }
            });
            Context context = dialog.getContext();
            // When the dialog has the platform title divider, it is made transparent.
            int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = dialog.findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(Color.TRANSPARENT);
            }

            dialog.show();
            //最好放在show 的后面，否则大小不是自己设置的大小
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int w_screen = dm.widthPixels;
            int h_screen = dm.heightPixels;
            android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Sized after show: on a 1080 x 1920 screen the dialog becomes 810 x 960 px. Taps
            // outside it no longer close it, but back still does because it stays cancelable.
            params.width = (int) (w_screen * 0.75);
            params.height = (int) (h_screen * 0.5);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(params);
        } else if (typeInt == 4) {

            // Same dialog and claim flow as type 3.
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.dialog_chatredbag_pwdinput, null);
            ((TextView) view.findViewById(R.id.dl_tv_nickname)).setText(mFName);
            ((TextView) view.findViewById(R.id.dl_tv_hint)).setText(version);
            final Dialog dialog = new Dialog(this);
            dialog.setCancelable(true);
            dialog.setContentView(view);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView close = (TextView) view.findViewById(R.id.dl_close);
            TextView confirm = (TextView) view.findViewById(R.id.button_answered_confirm);
            ImageView imageView = (ImageView) view.findViewById(R.id.dl_iv_avatar);

            String url = MsgMgr.instance(this).getLocalAvatarPath(mbergk);
            File normalAvatarFile = new File(url);
            String user_avatar =
                    normalAvatarFile.exists()
                            && normalAvatarFile.isFile() ?
                            "file://" + url : WebMgr.composeAvatarPath(avatar);
            ImageLoader.getInstance().displayImage(user_avatar, imageView, ImageLoadTool.optionsAvatar);

            final EditText rob_dl_input = (EditText) view.findViewById(R.id.dl_et_inputpwd_guess);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmPassword();

                    dialog.dismiss();
                }

                private void confirmPassword() {

                    String bagPwd = rob_dl_input.getText().toString().trim();
                    fetchRobRedbag(typeInt, bagid, mbergk, mFName, avatar, version, bagPwd);
                }

            });
            Context context = dialog.getContext();
            int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = dialog.findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(Color.TRANSPARENT);
            }

            dialog.show();
            //最好放在show 的后面，否则大小不是自己设置的大小
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int w_screen = dm.widthPixels;
            int h_screen = dm.heightPixels;
            android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = (int) (w_screen * 0.75);
            params.height = (int) (h_screen * 0.5);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(params);

        }
    }


    /**
     * 发起抢红包的网络请求
     *
     * @param typeInt  类型
     * @param bagid
     * @param mbergk
     * @param mFName
     * @param avatar
     * @param version
     * @param bagPwd   密码
     */
    private void fetchRobRedbag(final int typeInt, final int bagid, final long mbergk, final String mFName, final String avatar, final String version, final String bagPwd) {
        // Sends the claim with the account's globalkey and session, the bag id and the typed
        // answer, which is empty for type 0. A WebMgr status of 0 means a response arrived; the
        // JSON status then decides the outcome.
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "getredbag");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("bagid", bagid);
        params.put("answer", bagPwd);
        Log.d("[ZOZO]", "params抢聊天红包的" + params);
        WebMgr.instance().request_Redbag(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int status) {
                if (status == 0) {
                    // JSON status 1 is a successful claim, and data is the amount. It shows the
                    // dialog in mode 1 and sends chatwith a notice: the letter b plus JSON with
                    // the claimer's name u, globalkey g, bag id d, and the bag sender's name n and
                    // globalkey i.
                    int retStatus = json.optInt("status");
                    if (retStatus == 1) {
                        String money = json.optString("data");
                        // 展示抢到钱的提示dialog
                        redBagChatDialogShow(money, mFName, avatar, mbergk, 1, version);
                        // 向对方发送领取消息
                        try {
                            JSONObject json1 = new JSONObject();
                            json1.put("u", Login.instance().curLoginUser.name);
                            json1.put("g", Login.instance().globalkey);
                            json1.put("d", bagid);
                            json1.put("n", mFName);
                            json1.put("i", mbergk);
                            final String raw = "b" + json1.toString();
                            long timestamp = System.currentTimeMillis() / 1000;
                            MsgMgr.instance(BaseChatActivity.this).doSendMsgExtend_RedbagMessage(raw, chatwith, (byte) 1, (byte) 1, (byte) 12, timestamp);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Failure codes 1121 to 1126 each show their own message, 1122 through the
                        // dialog in mode 2. Any other code is shown raw after the word status.
                        if (retStatus == 1121) {
                            showMiddleToast("红包不存在...");
                            return;
                        }
                        if (retStatus == 1122) {
                            redBagChatDialogShow("0", mFName, avatar, mbergk, 2, version);
                            return;
                        }
                        if (retStatus == 1123) {
                            showMiddleToast("红包以领过不能重复...");
                            return;
                        }
                        if (retStatus == 1124) {
                            showMiddleToast("自己发的红包不能领...");
                            return;
                        }
                        if (retStatus == 1125) {
                            showMiddleToast("红包已过期...");
                            return;
                        }
                        if (retStatus == 1126) {
                            showMiddleToast("密码错误,请再试一次...");
                            return;
                        }
                        showMiddleToast("status" + retStatus);
                    }
                } else {
                    showMiddleToast("网络错误,请稍后重试...");
                }
            }

            @Override
            public void done() {

            }
        });

    }


    /**
     * Opens the profile of the message's sender.
     */
    @Override
    public void didSelectedAvatarOnMessage(XMessageModel msg, int index) {
        if (msg == null) {
            return;
        }
        Helper.gotoUserInfo(msg.getFromgk(), this, false);
    }

    @Override
    public void didonLongAvatarOnMessage(XMessageModel msg, int index) {
        ArrayList<TChatRoom> mChatRooms = MsgMgr.instance(this)._roomsArray;
        Long creategk = Long.valueOf(0);
        for (int i = 0; i < mChatRooms.size(); i++) {
            if (mChatRooms.get(i).getRoomid() == chatwith) {
                creategk = mChatRooms.get(i).getCreategk();
            }
        }

        // 群主长按头像可以@或禁言
        if (Login.instance().globalkey == creategk.longValue()) {
            onCreateActionBarMenu(msg.name, "@Ta", "禁言");
        } else {
            messageEdt.setText("@" + msg.name + " ");
        }
    }

    @Override
    public void didDoubleSelectedOnTextMessage(XMessageModel msg, int index) {
    }

    /**
     * 消息已经显示出来
     */
    @Override
    public void onCellDisplayed(XMessageModel msg) {
        //自己发的不用发已读
        if (msg.getMsgdir() != DBConst.MD_TOME) {
            return;
        }
        if (msg.getControl() == DBConst.MC_DESTROY) {
            return;
        }
        // Voice is queued when it is played and video is not queued here. Other received messages
        // below MS_READMSG are queued once per message id.
        boolean bUnreaded = ((msg.getMsgtype() != DBConst.MMT_VOICE) &&
                (msg.getMsgtype() != DBConst.MMT_VIDEO) &&
                (msg.getMsgstate() < DBConst.MS_READMSG));
        if (!bUnreaded) {
            return;
        }

        XReadStateModel readState = sendReadStateQueueDict.get(msg.getMessageid());
        if (readState == null) {
            readState = new XReadStateModel();
            readState.msg = msg;
            readState.bHandled = false;
            sendReadStateQueueDict.put(msg.getMessageid(), readState);
        }
    }

    /**
     * Selects the last row only when the list holds at least two rows; with one or none the list
     * stays where it is. The new-message tip is hidden either way.
     */
    protected void scrollToBottomListItem()
    {
        Log.d("[ZOZO]", "BaseChatActivity#scrollToBottomListItem");

        if (listViewMsg != null)
        {
            int cnt = msgArray.size();
            if (cnt > 1)
            {
                listViewMsg.setSelection(cnt - 1);
                Log.d("[ZOZO]", "lv.setSelection " + cnt);
            }
        }

        if (textView_new_msg_tip.getVisibility() == View.VISIBLE)
        {
            textView_new_msg_tip.setVisibility(View.GONE);
        }


    }

    /**
     * 添加该消息时间
     */
    protected void addMsgTime()
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }

    /**
     * Hides the keyboard before finish so it does not stay up over the previous screen.
     */
    protected void doFinish()
    {
        inputManager.hideSoftInputFromWindow(messageEdt.getWindowToken(), 0); //强制隐藏键盘
        finish();
    }

    /**
     * 下拉加载更多消息
     */
    @Override
    public void onRefresh()
    {
        // When no older messages remain, the spinner still shows for one second before it stops.
        if (bCanLoadMore)
        {
            doLoadMoreData();
        } else
        {
            final Runnable runnable2 = new Runnable()
            {
                @Override
                public void run(){
                    swipeRefreshLayout.setRefreshing(false);

                }
            };
            handler.postDelayed(runnable2, 1000);


        }
    }

    /**
     * addMsgTime is an empty hook here. The adapter gets the refreshed list, the view jumps to the
     * newest message, and the title is rebuilt.
     */
    protected void onReload()
    {
        addMsgTime();
        if (msgAdapter != null)
        {

            msgAdapter.resetMsgArray(msgArray);
            msgAdapter.notifyDataSetChanged();
        }
        scrollToBottomListItem();
        updateTitleWithXFrameState(XFrameMgr.instance(this).getSocketStatus());
    }

    /**
     * Keeps the reader's place. It finds the row of the message that was first visible before the
     * load, matched by fromgk and messageid, and selects it; if the model is null or gone, row 0
     * is selected. For example, after 20 older messages load, a message that was at row 3 is found
     * at row 23 and selected.
     */
    protected void onReloadWithoutScroll(XMessageModel firstModel)
    {
        addMsgTime();
        if (msgAdapter != null)
        {
            int ffidx = 0;

            if (firstModel != null)
            {
                for (int i = 0; i < msgArray.size(); i++)
                {
                    Object o = msgArray.get(i);

                    if (o instanceof XMessageModel)
                    {
                        XMessageModel model = (XMessageModel) o;
                        if ((firstModel.getFromgk() == model.getFromgk()) &&
                                (firstModel.getMessageid() == model.getMessageid()))
                        {
                            ffidx = i;
                            break;
                        }

                    }
                }
            }

            msgAdapter.resetMsgArray(msgArray);
            msgAdapter.notifyDataSetChanged();

            listViewMsg.setSelection(ffidx);

            Log.d("[ZOZO]", "onReloadWithoutScroll pos=" + ffidx);
        }

        updateTitleWithXFrameState(XFrameMgr.instance(this).getSocketStatus());
    }

    /**
     * Reloads the current cid into msgArray. A DCRT_NO result leaves the list and screen as they
     * were.
     */
    public void doReloadData()
    {

        MsgMgr.instance(this).doLoadAChat(curCid, msgArray, new DBMgrCompletion()
        {
            @Override
            public void DBMgrCompletionHandler(DBMgrCompletion.DBCompletionResultType resultTypeId, Object resp, int value) {
                if (isRoomMode == false) {
                    if (resultTypeId == DBMgrCompletion.DBCompletionResultType.DCRT_CANLOADMORE) {
                        bCanLoadMore = true;
                    } else {
                        bCanLoadMore = false;
                    }
                }

                if (resultTypeId != DBMgrCompletion.DBCompletionResultType.DCRT_NO) {
                    onReload();

                }

            }
        });
    }

    /**
     * Returns the first XMessageModel at or after startIdx, skipping rows of other types. It
     * returns null for an empty list or when none follows.
     */
    protected XMessageModel getFirstVisibleModel(ArrayList<Object> array, int startIdx)
    {
        if (array == null || array.size() == 0)
        {
            return null;
        }

        XMessageModel mFirstVisibleModel = null;

        for (int i = startIdx; i < array.size(); i++)
        {
            Object o = array.get(i);

            if (o instanceof XMessageModel)
            {
                mFirstVisibleModel = (XMessageModel) o;
                break;
            }
        }

        return mFirstVisibleModel;
    }

    public void doReloadDataWithoutScroll()
    {
        // The first visible model is captured before the load changes msgArray, so its identity
        // can be found again afterwards.
        final XMessageModel firstModel = getFirstVisibleModel(msgArray, listViewMsg.getFirstVisiblePosition());
        MsgMgr.instance(this).doLoadAChat(curCid, msgArray, new DBMgrCompletion()
        {
            @Override
            public void DBMgrCompletionHandler(DBMgrCompletion.DBCompletionResultType resultTypeId, Object resp, int value)
            {
                if(isRoomMode == false)
                {
                    if (resultTypeId == DBMgrCompletion.DBCompletionResultType.DCRT_CANLOADMORE)
                    {
                        bCanLoadMore = true;
                    } else
                    {
                        bCanLoadMore = false;
                    }
                }

                if (resultTypeId != DBMgrCompletion.DBCompletionResultType.DCRT_NO)
                {
                    onReloadWithoutScroll(firstModel);
                }
            }
        });
    }

    public void doLoadMoreData()
    {
        // A load already in progress makes a new pull-down only stop the spinner.
        if (loadingMoreMessage)
        {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        int firstVisiblePosition = listViewMsg.getFirstVisiblePosition();
        final XMessageModel firstModel = getFirstVisibleModel(msgArray, firstVisiblePosition);

        loadingMoreMessage = true;
        MsgMgr.instance(this).doLoadAChatMore(curCid, msgArray, new DBMgrCompletion()
        {
            @Override
            public void DBMgrCompletionHandler(DBMgrCompletion.DBCompletionResultType resultTypeId, Object resp, int value)
            {
                // The spinner stops as soon as the result comes. loadingMoreMessage is cleared
                // last, after the list has been redrawn.
                swipeRefreshLayout.setRefreshing(false);

                if(isRoomMode == false)
                {
                    if (resultTypeId == DBMgrCompletion.DBCompletionResultType.DCRT_CANLOADMORE)
                    {
                        bCanLoadMore = true;
                    } else
                    {
                        bCanLoadMore = false;
                    }
                }

                if (resultTypeId != DBMgrCompletion.DBCompletionResultType.DCRT_NO)
                {

                    onReloadWithoutScroll(firstModel);
                }

                loadingMoreMessage = false;
            }
        });
    }

    //根据录音音量显示对应的图片
    protected void onReceiveMaxVolume(int volume)
    {
        // Maps the recorder's peak volume to seven images: below 200 the first, then bands up to
        // 600, 1200, 2400, 10000 and 28000, and from 28000 the last.
        if (volume < 200.0)
            soundVolumeImg.setImageResource(R.drawable.sound_volume_01);
        else if (volume >= 200.0 && volume < 600)
            soundVolumeImg.setImageResource(R.drawable.sound_volume_02);
        else if (volume >= 600.0 && volume < 1200)
            soundVolumeImg.setImageResource(R.drawable.sound_volume_03);
        else if (volume >= 1200.0 && volume < 2400)
            soundVolumeImg.setImageResource(R.drawable.sound_volume_04);
        else if (volume >= 2400.0 && volume < 10000)
            soundVolumeImg.setImageResource(R.drawable.sound_volume_05);
        else if (volume >= 10000.0 && volume < 28000.0)
            soundVolumeImg.setImageResource(R.drawable.sound_volume_06);
        else if (volume >= 28000.0)
            soundVolumeImg.setImageResource(R.drawable.sound_volume_07);
    }

    /**
     * Builds the recording dialog once, full screen and without a title. Its two views are what
     * onTouch, the audio handler and onReceiveMaxVolume change.
     */
    protected void initSoundVolumeDlg()
    {
        soundVolumeDialog = new Dialog(this, R.style.SoundVolumeStyle);
        soundVolumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        soundVolumeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        soundVolumeDialog.setContentView(R.layout.sound_volume_dialog);
        soundVolumeDialog.setCanceledOnTouchOutside(true);
        soundVolumeImg = (ImageView) soundVolumeDialog.findViewById(R.id.sound_volume_img);
        soundVolumeLayout = (RelativeLayout) soundVolumeDialog.findViewById(R.id.sound_volume_bk);
    }

    /**
     * Long-press menus by message type. MC_DESTROY messages, voice, video, file and GIF messages
     * get none. The items are rebuilt in listPopItem each time, so a popup position is the index
     * of the item added, and retract is offered only for the user's own messages within 120 s of
     * msgdate.
     */
    @Override
    public void needPopMenu(final XMessageModel msg, View anchor, final int pos)
    {

        if (msg.getControl() == DBConst.MC_DESTROY)
        {
            return;
        }
        switch (msg.getMsgtype())
        {
            case DBConst.MMT_TEXT: // 文本
            {
                int[] location = new int[2];
                if (msg.getMsgdir() == DBConst.MD_FROMME)
                {
                    anchor.getLocationOnScreen(location);
                    // x is not a screen position. The user's own messages use three quarters of
                    // the anchor width and others one quarter, so a width of 400 gives 300 or 100.
                    // y is the anchor's top on screen plus 50.
                    int half = anchor.getWidth() / 2;
                    location[0] = half + (half / 2);
                    location[1] = location[1] + 50;
                    listPopItem.clear();
                    listPopItem.add("复制");
                    listPopItem.add("转发");
                    listPopItem.add("收藏");
                    listPopItem.add("删除");


                    // 两分钟内可以撤回
                    if (((System.currentTimeMillis() / 1000) - msg.getMsgdate()) <= 120)
                    {
                        listPopItem.add("撤回");
                    }

                } else
                {
                    anchor.getLocationOnScreen(location);
                    int half = anchor.getWidth() / 2;
                    location[0] = half - (half / 2);
                    location[1] = location[1] + 50;
                    listPopItem.clear();
                    listPopItem.add("复制");
                    listPopItem.add("转发");
                    listPopItem.add("收藏");
                    listPopItem.add("删除");
                }
                new PopupList(anchor.getContext()).showPopupListWindow(anchor, pos, location[0], location[1],
                        listPopItem,
                        new PopupList.PopupListListener()
                        {
                            @Override
                            public boolean showPopupList(View adapterView, View contextView, int contextPosition)
                            {
                                Log.d("[ZOZO]", "showPopupList   contextPosition  " + contextPosition);
                                return true;
                            }

                            @Override
                            public void onPopupListClick(View contextView, int contextPosition, int position)
                            {
                                Log.d("[ZOZO]", "onPopupListClick  contextPosition" + contextPosition + "    position   " + position);
                                switch (position)
                                {
                                    case 0://复制
                                        String lastmessage = msg.getMessage();
                                        Helper.copy(BaseChatActivity.this, lastmessage);
                                        showButtomToast("已复制");
                                        break;
                                    case 1: //转发
                                        doPreTranspondMessage(msg);
                                        break;
                                    case 2://收藏
                                    {
                                        // Saves the text to favorites through WebMgr with category
                                        // 1 and an empty ref. Only a success status shows a toast;
                                        // failures are silent.
                                        HashMap<String, Object> params_profile = new HashMap<String, Object>();
                                        params_profile.put("type", "addfavorite");
                                        params_profile.put("globalkey", Login.instance().globalkey);
                                        params_profile.put("session", Login.instance().websession);
                                        params_profile.put("content", msg.getMessage());
                                        params_profile.put("catagory", 1);
                                        params_profile.put("ref", "");
                                        Log.d("[ZOZO]", "params: " + params_profile.toString());
                                        WebMgr.instance().request_FuncCollect(params_profile, new WebMgrCompletion()
                                        {
                                            @Override
                                            public void parseJson(JSONObject json, int status)
                                            {
                                                if (status == 0)
                                                {
                                                    int retStatus = json.optInt("status");
                                                    if (retStatus == 1)
                                                    {
                                                        Log.d("[ZOZO]", "successCollect_status: " + retStatus + "  json: " + json.toString());

                                                        showButtomToast("收藏成功");
                                                    }

                                                }
                                            }

                                            @Override
                                            public void done()
                                            {

                                            }
                                        });

                                        Log.d("[ZOZO]", "fromGk" + msg.getFromgk() + "name  " + msg.name + "message  " + msg.getMessage() + "date  " + msg.getMsgdate());
                                        break;
                                    }
                                    case 3://删除
                                        MsgMgr.instance(BaseChatActivity.this).doRemoveAMessage(msg);
                                        break;
                                    // Retract writes the local retracted form first, then notifies
                                    // the other side with the message id, partner and original
                                    // date, and redraws the list.
                                    case 4://撤回，生成相应的消息到本地并发送撤回到服务器

                                        MsgMgr.instance(BaseChatActivity.this).localRetreatMsg(msg);

                                        MsgMgr.instance(BaseChatActivity.this).doSendNotiRetreat_Message(msg.getMessageid() + "", msg.chatWith(), msg.getMsgdate());
                                        msgAdapter.notifyDataSetChanged();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                return;
            }
            // Plain voice messages get no long-press menu.
            case DBConst.MMT_VOICE:
                return;

            case DBConst.MMT_EMOTION:
            case DBConst.MMT_PICTURE:
            case DBConst.MMT_MAP:
            case DBConst.MMT_NAMECARD:
            {
                int[] loc = new int[2];
                //判断是发出还是接收到的消息
                if (msg.getMsgdir() == DBConst.MD_FROMME)
                {
                    anchor.getLocationOnScreen(loc);
                    int ha = anchor.getWidth() / 2;
                    loc[0] = ha + (ha / 2);

                    loc[1] = loc[1] + 50;
                    //加入PopupList的选项
                    listPopItem.clear();

                    listPopItem.add("转发");
                    listPopItem.add("删除");

                    if (((System.currentTimeMillis() / 1000) - msg.getMsgdate()) <= 120)
                    {
                        listPopItem.add("撤回");
                    }

                } else
                {
                    anchor.getLocationOnScreen(loc);
                    int ha = anchor.getWidth() / 2;
                    loc[0] = ha - (ha / 2);
                    loc[1] = loc[1] + 50;
                    listPopItem.clear();
                    listPopItem.add("转发");
                    listPopItem.add("删除");
                }


                new PopupList(anchor.getContext()).showPopupListWindow(anchor, pos, loc[0], loc[1],
                        listPopItem,
                        new PopupList.PopupListListener()
                        {
                            @Override
                            public boolean showPopupList(View adapterView, View contextView, int contextPosition)
                            {
                                Log.d("[ZOZO]", "showPopupList   contextPosition  " + contextPosition);
                                return true;
                            }

                            @Override
                            public void onPopupListClick(View contextView, int contextPosition, int position)
                            {
                                Log.d("[ZOZO]", "onPopupListClick  contextPosition" + contextPosition + "    position   " + position);
                                switch (position)
                                {
                                    case 0://转发消息
                                        doPreTranspondMessage(msg);
                                        break;
                                    case 1://删除
                                        MsgMgr.instance(BaseChatActivity.this).doRemoveAMessage(msg);
                                        break;
                                    case 2://撤回
                                        MsgMgr.instance(BaseChatActivity.this).localRetreatMsg(msg);
                                        MsgMgr.instance(BaseChatActivity.this).doSendNotiRetreat_Message(msg.getMessageid() + "", msg.chatWith(), msg.getMsgdate());
                                        msgAdapter.notifyDataSetChanged();
                                        break;
                                    default:
                                        break;
                                }
                            }

                        });
                return;
            }

            case DBConst.MMT_VIDEO:
                Log.d("[ZOZO]", "MMT_VIDEO");
                return;
            case DBConst.MMT_FILE:
                Log.d("[ZOZO]", "MMT_FILE");
                return;
            case DBConst.MMT_GIF:
                Log.d("[ZOZO]", "MMT_GIF");
                return;
            // Voice-text messages offer only delete, plus retract for the user's own messages
            // within 120 s.
            case DBConst.MMT_VOICE_TEXT:
            {
                int[] location1 = new int[2];
                //判断是发出还是接收到的消息
                if (msg.getMsgdir() == DBConst.MD_FROMME)
                {
                    anchor.getLocationOnScreen(location1);
                    int half = anchor.getWidth() / 2;
                    location1[0] = half + (half / 2);
                    location1[1] = location1[1] + 50;
                    listPopItem.clear();
                    listPopItem.add("删除");
                    if (((System.currentTimeMillis() / 1000) - msg.getMsgdate()) <= 120)
                    {
                        listPopItem.add("撤回");
                    }

                } else
                {
                    anchor.getLocationOnScreen(location1);
                    int half = anchor.getWidth() / 2;
                    location1[0] = half - (half / 2);
                    location1[1] = location1[1] + 50;
                    listPopItem.clear();
                    listPopItem.add("删除");
                }
                new PopupList(anchor.getContext()).showPopupListWindow(anchor, pos, location1[0], location1[1],
                        listPopItem,
                        new PopupList.PopupListListener()
                        {
                            @Override
                            public boolean showPopupList(View adapterView, View contextView, int contextPosition)
                            {
                                Log.d("[ZOZO]", "showPopupList   contextPosition  " + contextPosition);
                                return true;
                            }

                            @Override
                            public void onPopupListClick(View contextView, int contextPosition, int position)
                            {
                                Log.d("[ZOZO]", "onPopupListClick  contextPosition" + contextPosition + "    position   " + position);
                                switch (position)
                                {
                                    case 0://删除 直接删除
                                        MsgMgr.instance(BaseChatActivity.this).doRemoveAMessage(msg);
                                        break;
                                    case 1: //撤回
                                        MsgMgr.instance(BaseChatActivity.this).localRetreatMsg(msg);
                                        MsgMgr.instance(BaseChatActivity.this).doSendNotiRetreat_Message(msg.getMessageid() + "", msg.chatWith(), msg.getMsgdate());
                                        msgAdapter.notifyDataSetChanged();
                                        break;
                                    default:
                                        break;
                                }
                            }

                        });

                break;
            }
            default:
                break;
        }
    }

    //转发信息
    protected void doPreTranspondMessage(XMessageModel msg)
    {
        Log.d("[ZOZO]", "doPreTranspondMessage");
        tran_msg = msg;
        startActivityForResult(new Intent(BaseChatActivity.this, RecentlyContactActivity.class), RESULT_REQUEST_TRANS_SEL_CONTACT);
    }

    /**
     * Forwards by type through the didTranspond hooks, stamped with the system clock in seconds.
     * Voice shows success only when a local path was found. A picture needs its local file, or a
     * dialog ends it. A location needs coordinates. A card of the person in this chat is refused
     * and any other card needs a confirm. Other types show a not-supported notice.
     */
    protected void doTranspondMessage(final long togk, XMessageModel msg)
    {
        Log.d("[ZOZO]", "doTranspondMessage");
        if (msg == null)
        {
            return;
        }

        switch (msg.getMsgtype())
        {
            case DBConst.MMT_TEXT: // 文本

                Log.d("[ZOZO]", "GroupToPersonMsg " + msg.getMessage() + "  togk  " + togk);

                didTranspondText(togk, msg.getMessage(), System.currentTimeMillis() / 1000, (byte) 1);

                showMiddleToast("转发成功");
                break;

            case DBConst.MMT_VOICE: // 语音
            {
                String path = MsgMgr.instance(this).getLocalVoicePath(msg.getFromgk(), msg.getMessageid());

                didTranspondVoice(togk, path, msg.voiceduration, System.currentTimeMillis() / 1000, (byte) 1);

                if (path.isEmpty() == false)
                {
                    showMiddleToast("转发成功");
                }

                break;
            }

            case DBConst.MMT_PICTURE: // 图片
            {
                String path = MsgMgr.instance(null).getLocalPicturePath(msg.getFromgk(), msg.getMessageid());

                File f = new File(path);
                if (!f.exists() || !f.isFile())
                {
                    showDialog(getString(R.string.dlg_title_hint), getString(R.string.transpond_file_not_exist), null, null);
                    return;
                }

                didTranspondPhoto(togk, path, System.currentTimeMillis() / 1000, (byte) 1, false);



                break;
            }

            case DBConst.MMT_EMOTION: // 表情
            {
                didTranspondEmotion(togk, msg.getMessage(), System.currentTimeMillis() / 1000, (byte) 1);

                showMiddleToast("转发成功");
                break;

            }

            case DBConst.MMT_MAP: // 位置

                if (msg.location == null)
                {
                    break;
                }
                didTranspondGeoLocationsPhoto(togk, "", msg.url, msg.location.latitude, msg.location.longitude,
                        System.currentTimeMillis() / 1000, (byte) 1);

                showMiddleToast("转发成功");
                break;

            case DBConst.MMT_NAMECARD: // 名片

                if (msg.ncgk == chatwith)
                {
                    showDialog(getString(R.string.dlg_title_hint), getString(R.string.namecard_sendto_himself), null, null, "确定", null);
                    return;
                }
                // The card's User is built from the message fields as they are stored: ncgk,
                // bigurl, url and ncjxid.
                final User u = new User();
                u.globalkey = msg.ncgk;
                u.name = msg.bigurl;
                u.avatar = msg.url;
                u.jxid = msg.ncjxid;

                String title = String.format(getString(R.string.transpond_namecard_query), u.name);
                showDialog(getString(R.string.dlg_title_hint), title, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v){
                        didTranspondNameCard(togk, u, System.currentTimeMillis() / 1000, (byte) 1);
                        BaseChatActivity.super.cancelAlertDialog();
                    }
                }, null);

                break;

            default:
                showButtomToast(R.string.transpond_not_support);
        }
    }

    /**
     * Creates and acquires a timed screen-bright wake lock only when none is stored, so its
     * timeout ends it even if releaseWakeLock is never called. Errors are printed and ignored.
     */
    protected void acquireWakeLock(Context context, long time)
    {

        try
        {
            if (wakeLock == null)
            {
                PowerManager pManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "zozo_msgcheckwakelock");
                wakeLock.acquire(time);
                Log.i("[ZOZO]", "acquireWakeLock:" + time);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Releases the lock if it is held and always clears the field, so the next acquireWakeLock
     * creates a new lock.
     */
    protected void releaseWakeLock()
    {
        try
        {
            if (wakeLock != null && wakeLock.isHeld())
            {
                wakeLock.release();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        wakeLock = null;
    }


    /**
     * Shows a cancelable action sheet with args as its buttons. The fixed indices below match the
     * two-argument call from didonLongAvatarOnMessage.
     */
    public void onCreateActionBarMenu(final String name, String... args)
    {
        ActionSheet.Builder builder2 = ActionSheet.createBuilder(this, getSupportFragmentManager());
        builder2.setCancelableOnTouchOutside(true);
        builder2.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));

        String[] titlearray = new String[args.length];

        for (int i = 0; i < args.length; i++)
        {
            titlearray[i] = args[i];
        }

        builder2.setOtherButtonTitles(titlearray);
        builder2.setListener(new ActionSheet.ActionSheetListener()
        {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean b)
            {
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index)
            {
                // Button 0 writes "@  " and the name into the edit box, replacing its text. Button
                // 1 opens C3_RoomConditionActivity for RESULT_REQUEST_TRANS_SEL_JINGYAN.
                if (index == 0)
                {
                    messageEdt.setText("@  " + name);
                } else if (index == 1)
                {
                    Intent intent  =new Intent(BaseChatActivity.this,C3_RoomConditionActivity.class);
                    startActivityForResult(intent,RESULT_REQUEST_TRANS_SEL_JINGYAN);
                }
            }
        });
        builder2.show();
    }

    /**
     * Reads the draft that onDestroy saved under the same preferences name and key. With no draft
     * it sets an empty string.
     */
    public void getdraftContent()
    {
        //获取草稿
        Log.d("[ZOZO]", "getdraftContent存");
        SharedPreferences prefs2 = getSharedPreferences("config" + Login.instance().globalkey, 0);
        String editContent = prefs2.getString("darft_content" + chatwith, "").toString();
        messageEdt.setText(editContent);
    }

    public void onEventMainThread(AudioEvent event)
    {
        switch (event)
        {
            case ANIMOTION_STOP_PLAY:
            {
                // 播放结束后自动播放下一条收到的语音
                Log.d("[ZOZO]", "暂停了哦我将播放下一条   voiceIndex" + voiceIndex + " msgArraysize" + msgArray.size());
                // When playback ends, the next row is handed on only if voiceIndex is nonzero and
                // a next row exists; for example, with voiceIndex 4 and 10 rows, 9 > 4 allows row
                // 5 to be checked. That row must be a received voice or voice-text message.
                if (voiceIndex != 0 && msgArray.size() - 1 > voiceIndex
                        && msgArray.get(voiceIndex + 1) instanceof XMessageModel)
                {
                    XMessageModel vocieMessage = (XMessageModel) msgArray.get(voiceIndex + 1);
                    Log.d("[ZOZO]", "vocieMessage   vocieMessage.getMsgtype()" + vocieMessage.getMsgtype() + " vocieMessage.getMsgdir()" + vocieMessage.getMsgdir());
                    if (vocieMessage != null
                            && (vocieMessage.getMsgtype() == DBConst.MMT_VOICE || vocieMessage.getMsgtype() == DBConst.MMT_VOICE_TEXT)
                            && vocieMessage.getMsgdir() == DBConst.MD_TOME)
                    {
                        Log.d("[ZOZO]", "我将播放下一条  listViewMsg.getChildCount()" + listViewMsg.getChildCount());
                        listViewMsg.getChildCount();
                        // The view comes from a fresh adapter getView, not the cell on screen. The
                        // call then stores voiceIndex + 1, so the chain continues down the list
                        // one row at a time.
                        View view = msgAdapter.getView(voiceIndex + 1, null, listViewMsg);
                        multiMediaMessageDidSelectedOnMessage(vocieMessage, voiceIndex + 1, view);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void retreatedEditAgain(XMessageModel msg)
    {
    }

}
