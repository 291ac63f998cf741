/*
 * Runs a chat screen with push-to-talk speech input. It loads one conversation's messages through
 * MsgMgr into msgArray, shows them through C1_MessageAdapter, and switches the bottom area between
 * the soft keyboard, an emoji panel, a '+' menu panel and a voice panel. A press on the record
 * button starts both a speech recognizer and a Speex encoder fed with the recognizer's PCM, and
 * the voice message goes out only after both the recognition-end status and the encoder's finish
 * callback have arrived. Read receipts build up in sendReadStateQueueDict and are flushed every 5
 * seconds and in onStop. EventBus events trigger reloads, title updates or chained voice playback,
 * while the actual sends go to did* hooks that do nothing in this class.
 */
package com.pelmevex.zozo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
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
import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer;
import com.baidu.aip.asrwakeup3.core.recog.listener.AsrAudioData;
import com.baidu.aip.asrwakeup3.core.recog.listener.ChatRecogListener;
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
import com.pelmevex.zozo.interf.DBMgrCompletion;
import com.pelmevex.zozo.interf.MsgCellDelegate;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.SettingMgr;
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
import com.pelmevex.zozo.view.message.MsgCellVoiceTextView;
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
 * The activity is its own listener for most widgets. The shared onClick and onTouch switch on the
 * view id, and the TextWatcher, SensorEventListener and AsrAudioData callbacks all land on this
 * one instance, so the input mode, recording flags and read queue they share are plain fields
 * further down.
 */
public class BaseAsrChatActivity extends BaseActivity implements MsgCellDelegate,
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, View.OnTouchListener, TextWatcher, AsrAudioData, SensorEventListener {
    /**
     * Intent extra keys. onCreate reads cid, chatwith, chattype and quietly; onNewIntent re-reads
     * only cid and chatwith; roomType is taken from the stored chat room rather than from an
     * extra.
     */
    public static final String EXTRA_CHATTYPE = "chattype";
    public static final String EXTRA_CID = "cid";
    public static final String EXTRA_CHATWITH = "chatwith";
    public static final String EXTRA_ROOMTYPE = "roomtype";
    public static final String EXTRA_QUIETLLY = "quietly";

    /**
     * Request codes for startActivityForResult, dispatched in onActivityResult. They are kept
     * apart from the runtime-permission codes 100, 200, 300 and 400 that
     * onRequestPermissionsResult handles.
     */
    protected static final int RESULT_REQUEST_PICK_PHOTO = 1001;
    protected static final int RESULT_REQUEST_QEURY_LOCATION = 1002;
    protected static final int RESULT_REQUEST_SEL_CONTACT = 1003;
    protected static final int RESULT_REQUEST_TRANS_SEL_CONTACT = 1004;
    protected static final int RESULT_REQUEST_TRANS_SEL_JINGYAN = 1005;
    protected static final int RESULT_REQUEST_GET_REDBAG = 1006;
    /**
     * The 'room' preferences file, opened in initView and read again on MME_DIDUPDATACHATBG to
     * find this chat's background image.
     */
    private SharedPreferences sharepreference;

    protected SwipeRefreshLayout swipeRefreshLayout; // 下拉刷新

    /**
     * These helpers dereference swipeRefreshLayout directly, so they may only run after initView
     * has called initRefreshLayout.
     */
    protected final boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    protected final void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Must run after setContentView, since findViewById needs the inflated layout; a pull gesture
     * then calls onRefresh on this activity.
     */
    protected final void initRefreshLayout() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
    }

    /**
     * Unlike enableSwipeRefresh, this one tolerates a call before the layout exists.
     */
    protected final void disableRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    protected final void enableSwipeRefresh(boolean enable) {
        swipeRefreshLayout.setEnabled(enable);
    }


    /**
     * Emoji page, indicator and tool bar views, wired to each other in initView so paging, the
     * indicator dots and the tool bar selection stay in step.
     */
    protected EmotionsIndicatorView mEmotionsIndicatorView;
    protected EmotionsToolBarView mEmotionsToolBarView;
    protected EmotionsPageView mEmotionsPageView;
    protected ChatMenuView mChatMenuPageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // On API 23 and above, asks for BODY_SENSORS under request code 400, showing the rationale
        // dialog first when the system asks for one. A refusal only produces a toast in
        // onRequestPermissionsResult; the proximity listener is registered below either way.
        int body = 0;
        if (Build.VERSION.SDK_INT >= 23) {
            // 检测是否有body权限
            body = ContextCompat.checkSelfPermission(BaseAsrChatActivity.this, Manifest.permission.BODY_SENSORS);
            if (body != PackageManager.PERMISSION_GRANTED) {
                // 没有权限，申请权限。
                if (ActivityCompat.shouldShowRequestPermissionRationale(BaseAsrChatActivity.this, Manifest.permission.BODY_SENSORS)) {
                    showDialog("权限提示", "需要访问重力传感器功能,否则不能使用相关功能",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    cancelAlertDialog();

                                    ActivityCompat.requestPermissions(BaseAsrChatActivity.this, new String[]{Manifest.permission.BODY_SENSORS}, 400);
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    cancelAlertDialog();
                                }
                            }, "开启", "取消"

                    );
                } else {
                    ActivityCompat.requestPermissions(BaseAsrChatActivity.this, new String[]{Manifest.permission.BODY_SENSORS}, 400);
                }
            }
        }
        // A missing cid reads as -1. The event handlers replace it with
        // MsgMgr.queryChatCid(chatwith, curChattype) the first time a message event arrives. A
        // missing partner reads as 0.
        curCid = getIntent().getLongExtra(EXTRA_CID, -1);
        chatwith = getIntent().getLongExtra(EXTRA_CHATWITH, 0);
        curChattype = getIntent().getShortExtra(EXTRA_CHATTYPE, (short) 0);
        quietly = getIntent().getBooleanExtra(EXTRA_QUIETLLY, false);

        // roomType keeps its default 0 when chatwith has no stored chat room.
        TChatRoom tr = MsgMgr.instance(BaseAsrChatActivity.this).queryAChatRoom(chatwith);
        if (tr != null) {
            roomType = tr.getType();
        }

        Log.d("[ZOZO]", "BaseAsrChatActivity cid= " + curCid
                + "chatwith= " + chatwith + " curChattype="
                + curChattype + " roomType=" + roomType
        );

        // msgArray must exist before initView hands it to the adapter and before doLoadAChat fills
        // it.
        msgArray = new ArrayList<>();

        // Order matters here. initSoftInputMethod computes menuPanelHeight and the keyboard
        // heights that initView applies to the panels. initView must then create the adapter, list
        // and tip view before the load completion below calls onReload.
        initSoftInputMethod();

        initAudioSensor();

        initView();

        bCanLoadMore = true;
        // bCanLoadMore is set true first, so in room mode, where the completion leaves it alone,
        // pulling to refresh always tries to load older messages.
        MsgMgr.instance(this).doLoadAChat(curCid, msgArray, new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBCompletionResultType type, Object data, int completionIdentifier) {
                if (!isRoomMode) {
                    if (type == DBCompletionResultType.DCRT_CANLOADMORE) {
                        bCanLoadMore = true;
                    } else {
                        bCanLoadMore = false;
                    }
                }
                // A blank room load is started when the result was DCRT_NO or fewer than
                // DBConst.MESSAGE_READ_PERTIME rows were loaded, and it is passed no completion. A
                // full page from the database skips it.
                boolean bDoLoadBlank = true;
                if (type != DBCompletionResultType.DCRT_NO) {
                    if (msgArray.size() >= DBConst.MESSAGE_READ_PERTIME) {
                        bDoLoadBlank = false;
                    }
                    onReload();
                }
                if (bDoLoadBlank) {
                    MsgMgr.instance(BaseAsrChatActivity.this)
                            .doBlankLoadARoomChat(curCid, chatwith, msgArray, null);
                }
            }
        });

        initItemInfo();

        // Registers with EventBus at priority 130. The three onEventMainThread overloads receive
        // MsgMgrEvent, XFMgrStateEvent and AudioEvent on the main thread, and onDestroy
        // unregisters.
        EventBus.getDefault().register(this, 130);
    }

    /**
     * Builds the recognizer lazily, once, on the first switch to voice input. The Handler is
     * created on the calling UI thread, so status messages and the 60-second timer message are
     * handled by asrHandleMsg on that thread.
     */
    protected void initAsr() {
        if (this.asrHandler != null) {
            // already init
            return;
        }
        this.asrHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                asrHandleMsg(msg);
            }
        };

        // The listener posts recognizer status to asrHandler and receives this activity as its
        // AsrAudioData target, which is how onAsrAudio and onAsrVolume get called.
        statusListener = new ChatRecogListener(asrHandler, BaseAsrChatActivity.this);
        myRecognizer = new MyRecognizer(this, statusListener);
    }

    protected void initItemInfo() {

        voicepopItem.add("删除");
        voicepopItem.add("撤回");

    }


    /**
     * Gate for voice input. On API 23 and above, both READ_EXTERNAL_STORAGE and RECORD_AUDIO must
     * be granted before recordVoice runs. A grant seen once is cached in bHasRecordAuth so later
     * taps skip the check. A missing grant requests both under code 300, either directly or after
     * the rationale dialog, and onRequestPermissionsResult then resumes recordVoice.
     */
    protected void checkReadStorage() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (bHasRecordAuth == true) {
                recordVoice();
            } else {
                // 检查该权限是否已经获取
                int storagePermission = ContextCompat.checkSelfPermission(BaseAsrChatActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                int recordPermission = ContextCompat.checkSelfPermission(BaseAsrChatActivity.this, Manifest.permission.RECORD_AUDIO);
                if (storagePermission == PackageManager.PERMISSION_GRANTED && recordPermission == PackageManager.PERMISSION_GRANTED) {
                    recordVoice();
                    bHasRecordAuth = true;
                } else {
                    // 如果没有授予该权限，就去提示用户请求
                    if (ActivityCompat.shouldShowRequestPermissionRationale(BaseAsrChatActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(BaseAsrChatActivity.this, Manifest.permission.RECORD_AUDIO)) {
                        showDialog("权限提示", "聊天需要开启读取文件的权限,否则不能使用发送图片、录音等功能",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        BaseAsrChatActivity.super.cancelAlertDialog();

                                        ActivityCompat.requestPermissions(BaseAsrChatActivity.this,
                                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                                                300);
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        BaseAsrChatActivity.super.cancelAlertDialog();
                                    }
                                }, "开启", "取消"

                        );
                    } else {
                        ActivityCompat.requestPermissions(BaseAsrChatActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                                300);
                    }
                }
            }
        } else {
            recordVoice();
        }
    }

    /**
     * Keyboard height is remembered per input method. The default IME's id is the key into
     * SystemConfigSp, where onGlobalLayoutListener stores every height it measures. When nothing
     * is stored yet (0), 260 dp is assumed; the emoji, menu and voice panels use a fixed 220 dp.
     */
    protected void initSoftInputMethod() {
        // ADJUST_RESIZE lets the window shrink when the keyboard opens, and that shrinking root is
        // what onGlobalLayoutListener measures.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SystemConfigSp is initialised with this context before its stored value is read.
        SystemConfigSp.instance().init(this);
        currentInputMethod = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        keyboardHeight = SystemConfigSp.instance().getIntConfig(currentInputMethod);

        if (keyboardHeight == 0) {
            keyboardHeight = Helper.dip2px(this, 260f);
        }

        savedKeyboardHeight = keyboardHeight;
        menuPanelHeight = Helper.dip2px(this, 220f);
    }


    /**
     * Registers for proximity readings, which onSensorChanged uses to switch voice playback
     * between speaker and earpiece; onDestroy unregisters with the same sensor.
     */
    protected void initAudioSensor() {
        // 获取传感器管理服务
        sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        sensorManager.registerListener(this, sensor,
                SensorManager.SENSOR_DELAY_NORMAL);

    }

    protected void initView() {
        // bCmuMode selects a layout without the toolbar. updateTitleWithXFrameState returns at
        // once in that mode, so the action bar title is never touched there.
        if (bCmuMode) {
            setContentView(R.layout.c1_activity_chat_cmu);
        } else {
            setContentView(R.layout.c1_activity_chat);
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }
        initRefreshLayout(); // 下拉刷新

        baseRoot = (LinearLayout) findViewById(R.id.msg_base_root);
        listViewMsg = (ListView) findViewById(R.id.message_list);

        //进聊天窗口时显示的新消息tip
        textView_new_msg_tip = (TextView) findViewById(R.id.tt_new_msg_tip);

        backgroudImageView = (ImageView) findViewById(R.id.backgroundimageview);

        // The adapter receives msgArray and this activity as MsgCellDelegate. Cell taps, long
        // presses and display notices therefore come back to the delegate methods below.
        msgAdapter = new C1_MessageAdapter(this, this, msgArray, isRoomMode);
        listViewMsg.setAdapter(msgAdapter);
        listViewMsg.setOnTouchListener(listViewMsgOnTouchListener);
        // Pauses image loading while the list is scrolled or flung. When scrolling comes to rest
        // with the last row visible, the new-message tip is hidden because the newest message is
        // now on screen.
        listViewMsg.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true) {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                super.onScrollStateChanged(absListView, scrollState);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int lastPos = absListView.getLastVisiblePosition();
                    int cnt = absListView.getCount();
                    if (lastPos == cnt - 1) {
                        textView_new_msg_tip.setVisibility(View.GONE);
                    }
                }

            }
        });

        // Tapping the tip scrolls to the newest message and hides it, handled in onClick.
        textView_new_msg_tip.setOnClickListener(this);
        sendBtn = (TextView) findViewById(R.id.send_message_btn);

        recordAudioArrow = (ImageButton) findViewById(R.id.record_voice_arrow);

        audioInputImg = (ImageView) findViewById(R.id.voice_btn);

        messageEdt = (ChatEditView) findViewById(R.id.message_text);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) messageEdt
                .getLayoutParams();
        // Places the edit box between the voice button on its left and the emoji button on its
        // right.
        lp.addRule(RelativeLayout.LEFT_OF, R.id.show_emo_btn);
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.voice_btn);

        keyboardInputImg = (ImageView) findViewById(R.id.show_keyboard_btn);
        addPhotoBtn = (ImageView) findViewById(R.id.show_add_photo_btn);
        addEmoBtn = (ImageView) findViewById(R.id.show_emo_btn);

        //滚动字幕
        asr_text = (TextView) findViewById(R.id.asr_text);
        messageEdt.setOnFocusChangeListener(msgEditOnFocusChangeListener);


        //聊天背景图片
        sharepreference = getSharedPreferences("room", Context.MODE_PRIVATE);
        String imageurl = "";
        if (this.isRoomMode) {
            imageurl = sharepreference.getString("roomindex" + chatwith, "");
        } else {
            imageurl = sharepreference.getString("chat" + chatwith, "");
        }
        if (imageurl.equals("one")) {
            ImageLoader.getInstance().displayImage("drawable://2131230837", backgroudImageView);
        } else if (imageurl.equals("two")) {
            ImageLoader.getInstance().displayImage("drawable://2131230838", backgroudImageView);
        } else if (imageurl.equals("three")) {
            ImageLoader.getInstance().displayImage("drawable://2131230839", backgroudImageView);
        } else {
            if (!imageurl.equals("")) {
                File imagef = new File(imageurl.replace("file://", ""));
                if (imagef.exists()) {
                    ImageLoader.getInstance().displayImage(imageurl, backgroudImageView);
                    // The tag holds the plain file path so a tap on the background can open the
                    // full image through ClickSmallImage.
                    ClickSmallImage.ClickImageParam p_hearicon_info = new ClickSmallImage.ClickImageParam(imageurl.replace("file://", ""));
                    backgroudImageView.setTag(p_hearicon_info);
                }

            }
        }


        // The edit box reports clicks to onClick and text changes to onTextChanged, which drives
        // the send button and the typing notice.
        messageEdt.setOnClickListener(this);
        messageEdt.addTextChangedListener(this);

        // Sends on an Enter key-down event that comes with a KeyEvent; IME actions without one
        // (event null) are ignored. Returning false still lets the default handling run.
        messageEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            // Text that is only whitespace is not sent and the box is left as it
                            // is.
                            String s = messageEdt.getText().toString().trim();
                            if (s.length() > 0) {

                                long ts = MsgMgr.instance(BaseAsrChatActivity.this)
                                        .getTime();
                                didSendText(s, ts);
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

        // The volume dialog must exist before the first touch on the record button, since onTouch
        // shows and sizes it.
        initSoundVolumeDlg();

        voicePanelView = (RelativeLayout) findViewById(R.id.voice_panel);

        recordAudioBtn = (ImageButton) findViewById(R.id.record_voice_btn);
        recordAudioBtn.setOnTouchListener(this);
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) voicePanelView
                .getLayoutParams();
        // The voice, '+' and emoji panels all start at menuPanelHeight. The click handlers later
        // swap their height to savedKeyboardHeight while the keyboard takes over.
        if (menuPanelHeight > 0) {
            lp1.height = menuPanelHeight;
            voicePanelView.setLayoutParams(lp1);
        }

        addOthersPanelView = (RelativeLayout) findViewById(R.id.add_others_panel);
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) addOthersPanelView
                .getLayoutParams();
        if (menuPanelHeight > 0) {
            lp2.height = menuPanelHeight;
            addOthersPanelView.setLayoutParams(lp2);
        }

        //*****************     表情  ****************//
        //（+）菜单部分
        mChatMenuPageView = (ChatMenuView) findViewById(R.id.view_chatmenu);
        // Menu grid taps go to onChatMenuGridViewItemClick, which maps the item index to an
        // action.
        mChatMenuPageView.setOnChatMenuGridViewItemClick(onChatMenuGridViewItemClick);
        mChatMenuPageView.setAdapter();

        //表情框（笑脸）部分
        emoLayout = (RelativeLayout) findViewById(R.id.emo_layout);
        RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) emoLayout
                .getLayoutParams();
        if (menuPanelHeight > 0) {
            lp3.height = menuPanelHeight;
            emoLayout.setLayoutParams(lp3);
        }

        mEmotionsPageView = (EmotionsPageView) findViewById(R.id.view_epv);
        mEmotionsIndicatorView = (EmotionsIndicatorView) findViewById(R.id.view_eiv);
        mEmotionsToolBarView = (EmotionsToolBarView) findViewById(R.id.view_etv);

        // 表情view初始化设置图片数据及显示内容
        mEmotionsPageView.setEmotionData();
        mEmotionsToolBarView.setEmotionData();
        // 设置表情监听
        mEmotionsPageView
                .setOnIndicatorListener(new EmotionsPageView.OnEmotionsPageViewListener() {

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
                    public void playBy(int startPosition, int nextPosition) {
                        mEmotionsIndicatorView.playBy(startPosition, nextPosition);
                    }
                });
        // 设置表情滑动界面监听
        mEmotionsPageView.setIViewListener(new IEMView() {

            @Override
            public void onItemDisplay(Emotion emotion) {
            }

            @Override
            public void onItemClick(Emotion emotion) {
                // 事件类型 2: 动态表情，直接发送；1: 删除键
                if (emotion.getEventType() == 2) {
                    long ts = MsgMgr.instance(BaseAsrChatActivity.this)
                            .getTime();
                    didSendEmotion(emotion.getEmoji(), ts);
                } else {
                    if (messageEdt != null) {
                        // When the edit box lacks focus, focus is requested with
                        // focus_edit_by_emojiinput set. msgEditOnFocusChangeListener consumes that
                        // flag and skips opening the keyboard, so the emoji panel stays up.
                        if (!chatedit_focused) {
                            focus_edit_by_emojiinput = true;
                            messageEdt.setFocusable(true);
                            messageEdt.setFocusableInTouchMode(true);
                            messageEdt.requestFocus();
                        }
                        if (emotion.getEventType() == 1) {
                            // Deletion is a synthetic KEYCODE_DEL key-down, so the edit box
                            // removes a character or the selection exactly as a keyboard backspace
                            // would.
                            KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN,
                                    KeyEvent.KEYCODE_DEL);
                            messageEdt.onKeyDown(KeyEvent.KEYCODE_DEL, key);
                        } else {
                            int index = messageEdt.getSelectionStart();
                            Editable editable = messageEdt.getEditableText();
                            // A negative selection start means there is no cursor; the emoji is
                            // then appended at the end.
                            if (index < 0) {
                                editable.append(emotion.getEmoji());
                            } else {
                                editable.insert(index, emotion.getEmoji());
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageChangeTo(int position) {
                mEmotionsToolBarView.setToolBtnSelect(position);
            }
        });
        // 设置底部表情切换滑动界面监听
        mEmotionsToolBarView
                .setOnToolBarItemClickListener(new EmotionsToolBarView.OnToolBarItemClickListener() {

                    // A tool bar tap jumps the page view to that page, and the page view's
                    // onPageChangeTo moves the tool bar selection back in step.
                    @Override
                    public void onToolBarItemClick(int pagerPosition) {
                        mEmotionsPageView.setPageSelect(pagerPosition);
                    }
                });

        // Keyboard opening and closing is detected through this global layout listener; see
        // onGlobalLayoutListener.
        baseRoot.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        // Sets the first title from the socket state as it is now; later states arrive as
        // XFMgrStateEvent.
        updateTitleWithXFrameState(XFrameMgr.instance(BaseAsrChatActivity.this).getSocketStatus());


        //创建未读消息定时器
        createUnreadCheckTimer();

        //显示草稿
        getdraftContent();
    }

    /**
     * Every 5 seconds on the main thread, hands the queued read receipts to MsgMgr unless the chat
     * was opened quietly. The runnable reposts itself, so it keeps running until
     * destroyUnreadCheckTimer removes it. It passes true as the second argument whatever the room
     * mode, unlike the flush in onStop.
     */
    protected void createUnreadCheckTimer() {
        unreadCheckTimer = new Handler();
        unreadCheckRunable = new Runnable() {
            @Override
            public void run() {
                if (sendReadStateQueueDict.size() > 0) {
                    Log.d("[ZOZO]", "presend read msg state");
                    if (quietly) {
                        Log.d("[ZOZO]", "悄悄的读");
                    } else {
                        MsgMgr.instance(BaseAsrChatActivity.this).onUIReadMsgStateChanged(sendReadStateQueueDict, true);
                    }
                }
                unreadCheckTimer.postDelayed(this, 5 * 1000);
            }
        };
        unreadCheckTimer.postDelayed(unreadCheckRunable, 5 * 1000);
    }

    /**
     * A second call does nothing, because the handler is set to null after its callbacks are
     * removed.
     */
    protected void destroyUnreadCheckTimer() {
        if (unreadCheckTimer != null) {
            unreadCheckTimer.removeCallbacks(unreadCheckRunable);
            unreadCheckTimer = null;
            unreadCheckRunable = null;
        }
    }


    /**
     * Builds the floating record-status dialog once. Its image, countdown text and background
     * layout are kept in fields so that onTouch, onReceiveMaxVolume, the countdown timer and
     * onSpeexEncoderFinished can change them.
     */
    protected void initSoundVolumeDlg() {
        soundVolumeDialog = new Dialog(BaseAsrChatActivity.this,
                R.style.SoundVolumeStyle);
        soundVolumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        soundVolumeDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        soundVolumeDialog.setContentView(R.layout.sound_volume_dialog);
        // A touch outside the dialog cancels only the dialog, not the recording.
        soundVolumeDialog.setCanceledOnTouchOutside(true);

        soundVolumeImg = (ImageView) soundVolumeDialog
                .findViewById(R.id.sound_volume_img);

        soundCdTV = (TextView) soundVolumeDialog.findViewById(R.id.countdown);


        soundVolumeLayout = (RelativeLayout) soundVolumeDialog
                .findViewById(R.id.sound_volume_bk);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A recording still running is cancelled with bCancelRecord set, so a late
        // onSpeexEncoderFinished throws the file away instead of sending it.
        if (isAsrRecording) {
            bCancelRecord = true;
            isAsrRecording = false;
            asrCancel();
        }

        if (myRecognizer != null) {
            myRecognizer.release();
        }

        // Unregisters the same listener and sensor pair registered in initAudioSensor.
        sensorManager.unregisterListener(this, sensor);
        destroyUnreadCheckTimer();
        // The queue is dropped only after the timer is removed, so the timer can no longer read
        // it.
        sendReadStateQueueDict = null;

        EventBus.getDefault().unregister(this);

        // Saves the trimmed text as this chat's draft in the per-user 'config' preferences, under
        // 'darft_content' plus chatwith, which getdraftContent reads back. MME_Draft then tells
        // the event subscribers that a draft changed; an empty box saves an empty draft.
        String content = messageEdt.getText().toString().trim();
        SharedPreferences.Editor editor = getSharedPreferences("config" + Login.instance().globalkey, MODE_PRIVATE).edit();
        editor.putString("darft_content" + chatwith, content);
        editor.commit();

        MsgMgrEvent aevent = new MsgMgrEvent(MsgMgrEvent.MMEvent.MME_Draft);
        EventBus.getDefault().post(aevent);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Publishing chatwith as MsgMgr._curChatWith marks this conversation as the one on screen;
        // onStop resets it to -1.
        MsgMgr.instance(this)._curChatWith = this.chatwith;
        if (!quietly) {
            // Opening quietly skips marking the chat read here, in onStop, in the periodic flush
            // and on offline downloads.
            MsgMgr.instance(this).setChatAllMsgRead(curCid, curChattype);
        }
    }

    @Override
    protected void onStop() {
        Log.d("[ZOZO]", "BaseAsrChatActivity#onStop");
        AudioPlayerHandler.getInstance().clear();
        // Flushes the pending read receipts before leaving. Unlike the 5-second timer, the second
        // argument here is true only for one-to-one chats.
        if (sendReadStateQueueDict.size() > 0) {
            Log.d("[ZOZO]", "presend read msg state");
            if (!quietly) {
                MsgMgr.instance(this).onUIReadMsgStateChanged(sendReadStateQueueDict, !isRoomMode);
            }
        }
        MsgMgr.instance(this)._curChatWith = -1;
        if (!quietly) {
            MsgMgr.instance(this).setChatAllMsgRead(curCid, curChattype);
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        Log.d("[ZOZO]", "BaseAsrChatActivity#onStart");
        super.onStart();
    }

    @Override
    protected void onPause() {
        Log.d("[ZOZO]", "BaseAsrChatActivity#onPause");
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("[ZOZO]", "BaseAsrChatActivity#onNewIntent: " + this);
        super.onNewIntent(intent);
        // setIntent comes first so that getIntent below returns the new extras.
        setIntent(intent);
        if (intent == null) {
            return;
        }
        // As in onCreate, a missing cid reads as -1.
        curCid = getIntent().getLongExtra(EXTRA_CID, -1);
        chatwith = getIntent().getLongExtra(EXTRA_CHATWITH, 0);
        Log.d("[ZOZO]", "BaseAsrChatActivity onNewIntent cid= " + curCid
                + "chatwith= " + chatwith);
        // Only cid and partner are re-read. The chat type, the quietly flag, the room type and the
        // background keep the values from onCreate, and the reload scrolls to the bottom.
        doReloadData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Log.d("[ZOZO]", "BaseAsrChatActivity CALL startActivityForResult");
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        Log.d("[ZOZO]", "BaseAsrChatActivity onActivityResult");
        if (requestCode == RESULT_REQUEST_PICK_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // 获取返回的图片列表
                    ArrayList<ImageInfo> listData = (ArrayList<ImageInfo>) data
                            .getSerializableExtra("data");

                    // With several images, each send is posted to the main handler as its own
                    // runnable, so they run one after another once this callback returns, each
                    // with its own timestamp. Exceptions inside those runnables occur later and
                    // are not caught here. In the single-image branch an empty list throws in
                    // get(0) and ends in the catch, which shows the toast.
                    if (listData.size() > 1) {
                        for (final ImageInfo im : listData) {
                            Log.d("[ZOZO]", "tem.path:" + im.path);
                            final Uri uri = Uri.parse(im.path);
                            handler.post
                                    (
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    String imagePath = Global.getPath(BaseAsrChatActivity.this, uri);
                                                    Log.d("[ZOZO]", "发送图片:" + imagePath);
                                                    long ts = MsgMgr.instance(BaseAsrChatActivity.this)
                                                            .getTime();
                                                    didSendPhoto(imagePath, ts, false);
                                                }
                                            }
                                    );
                        }
                    } else {
                        String imagePath = Global.getPath(BaseAsrChatActivity.this, Uri.parse(listData.get(0).path));
                        long ts = MsgMgr.instance(BaseAsrChatActivity.this)
                                .getTime();
                        didSendPhoto(imagePath, ts, false);
                    }
                } catch (Exception e) {
                    showMiddleToast("缩放图片失败");
                    Log.e("[ZOZO]", "缩放图片失败");
                }
            }
        } else if (requestCode == RESULT_REQUEST_QEURY_LOCATION) {
            if (resultCode == Activity.RESULT_OK) {
                // The location picker returns a PoiItem; its title and coordinates are sent with
                // an empty image path, latitude first.
                PoiItem poiItem = data.getParcelableExtra("location");
                if (poiItem != null) {
                    LatLonPoint llp = poiItem.getLatLonPoint();
                    long ts = MsgMgr.instance(BaseAsrChatActivity.this)
                            .getTime();
                    didSendGeoLocationsPhoto("", poiItem.getTitle(),
                            llp.getLatitude(), llp.getLongitude(), ts);
                }
            }
        } else if (requestCode == RESULT_REQUEST_SEL_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {
                // 0, the default for a missing extra, means no contact was chosen, and nothing is
                // sent.
                long contactgk = data.getLongExtra("contact", 0);
                if (contactgk > 0) {
                    final TContact tc = MsgMgr.instance(
                            BaseAsrChatActivity.this).queryAContact(contactgk);
                    if (tc != null) {

                        doSendContactNameCard(tc);
                    }
                }
            }
        } else if (requestCode == RESULT_REQUEST_TRANS_SEL_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {
                final long contactgk = data.getLongExtra("contact", 0);
                final String name = data.getStringExtra("name");
                if (contactgk > 0) {
                    // Forwarding needs the message stored by doPreTranspondMessage. Both dialog
                    // buttons clear tran_msg so a later pick cannot resend it, and a cancelled
                    // pick clears it as well.
                    if (tran_msg != null) {

                        showDialog("确定发给：", "" + name,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        doTranspondMessage(contactgk, tran_msg);
                                        cancelAlertDialog();
                                        tran_msg = null;
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        tran_msg = null;
                                        cancelAlertDialog();
                                    }
                                }

                        );
                    }
                }

            } else {
                tran_msg = null;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == RESULT_REQUEST_TRANS_SEL_JINGYAN) {
            if (resultCode == Activity.RESULT_OK) {
                data.getStringExtra("time");
            }
        }

    }

    private boolean isExist(String filePath) {
        //判断红包图片文件是否存在
        String fileName = "/T_redbag.png";
        File file = new File(filePath + fileName);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    //写图片到sd卡
    public void writeRedBagPhoto(String storePath) {
        // Copies the bundled asset chat_redbag.png to storePath/T_redbag.png, creating storePath
        // first when it is missing. mkdir creates only the last directory level, so the parent
        // must already exist; any failure is only printed.
        File filed = new File(storePath);
        if (!filed.exists()) {
            filed.mkdir(); //没有这个文件夹，需要去创建
        }
        AssetManager assetManager = getResources().getAssets();  //得到assets资源，
        // Both streams are closed when the block ends, also after a failed read or write.
        try (InputStream myInput = assetManager.open("chat_redbag.png");  //输入流读取assets目录下的文件
             FileOutputStream outfile = new FileOutputStream(storePath + "/T_redbag.png")) {  //得到输出流
            int size = 0;
            byte[] buffer = new byte[512];
            // Copies in 512-byte chunks until read returns 0 or -1 at the end of the asset.
            while ((size = myInput.read(buffer)) > 0) {
                outfile.write(buffer, 0, size);
            }
            outfile.flush();
            showMiddleToast("红包图片写入成功");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //红包调用的地方需要创建父文件夹
    public void makeRedBagDir(String storePath) {
        // Creates the RedBagDir subfolder under storePath if it is absent; as in writeRedBagPhoto,
        // only the last level is created.
        File fileddir = new File(storePath + "/RedBagDir/");  //父文件夹
        if (!fileddir.exists()) {
            try {
                fileddir.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected ChatMenuView.OnChatMenuGridViewItemClick onChatMenuGridViewItemClick = new
            ChatMenuView.OnChatMenuGridViewItemClick() {
                @Override
                public void onItemClick(int im, int position) {
                    Log.d("[ZOZO]", "menuindex: " + im + "    page: " + position);
                    // Taps that come closer together than PowerfulUtils.isFastDoubleClick allows
                    // are dropped, so a single tap cannot open a picker twice.
                    if (PowerfulUtils.isFastDoubleClick()) {
                        Log.e("[ZOZO]", "这是快速的点击........这是快速的点击........这是快速的点击........");
                        return;
                    }
                    // Item index to action: 0 photo picker, 1 takeVideo, 2 name card, 3 location,
                    // 4 red bag. For the red bag the peer-to-peer flag is true outside room mode.
                    switch (im) {
                        case 0:
                            photo();
                            break;
                        case 1:
                            takeVideo();
                            break;
                        case 2:
                            sendContact();
                            break;
                        case 3:
                            sendLocation();
                            break;
                        case 4:
                            chatSendRedBag(!isRoomMode);
                            break;


                        default:
                            break;
                    }
                }
            };

    // 语音功能
    protected void recordVoice() {
        // Switches the input bar to voice mode: the edit box and voice button are hidden, the
        // arrow and keyboard buttons are shown, and the text is cleared. Clearing passes through
        // onTextChanged, which brings the add-photo button back.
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
        messageEdt.setText("");
        // Before the voice panel is shown, the window stops resizing (ADJUST_NOTHING) and the
        // keyboard is hidden. The panel then takes the place of the keyboard without the list
        // being resized. If the panel is already visible, this block is skipped.
        if (voicePanelView.getVisibility() == View.GONE) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
            );
            if (menuPanelHeight > 0) {
                RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) voicePanelView
                        .getLayoutParams();
                lp1.height = menuPanelHeight;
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

        // initAsr builds the recognizer only on the first call. asrStart checks myRecognizer for
        // null, and the recognizer exists from this point on.
        initAsr();

    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        switch (v.getId()) {
            case R.id.record_voice_btn:
                // Press: stops any voice playback and records the start y. It shows the volume
                // dialog sized to 18% of the display height and 30% of its width (on 1080x1920
                // that is 324 wide and 345 high), then starts recognition and encoding.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    bCancelRecord = false;
                    if (AudioPlayerHandler.getInstance().isPlaying()) {
                        AudioPlayerHandler.getInstance().stopPlayer();
                    }
                    y1 = ev.getY();
                    recordAudioBtn.setImageResource(R.drawable.voicebtn_hl);

                    soundVolumeImg.setImageResource(R.drawable.sound_volume_01);
                    soundVolumeImg.setVisibility(View.VISIBLE);
                    soundVolumeLayout
                            .setBackgroundResource(R.drawable.sound_volume_default_bk);
                    soundVolumeDialog.show();
                    Window dialogWindow = soundVolumeDialog.getWindow();
                    WindowManager m = getWindowManager();
                    Display d = m.getDefaultDisplay();
                    WindowManager.LayoutParams p = dialogWindow.getAttributes();
                    p.height = (int) (d.getHeight() * 0.18); // 高度设置为屏幕的0.18
                    p.width = (int) (d.getWidth() * 0.30); // 宽度设置为屏幕的0.3

                    dialogWindow.setAttributes(p);

                    asrStart();
                } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    // Dragging more than 180 pixels upward from the press point shows the cancel
                    // background, and moving back restores the volume image. For example, a press
                    // at y=900 dragged to y=700 gives 200, which is over 180.
                    y2 = ev.getY();
                    if (y1 - y2 > 180) {
                        soundVolumeImg.setVisibility(View.GONE);
                        soundVolumeLayout
                                .setBackgroundResource(R.drawable.sound_volume_cancel_bk);
                    } else {
                        soundVolumeImg.setVisibility(View.VISIBLE);
                        soundVolumeLayout
                                .setBackgroundResource(R.drawable.sound_volume_default_bk);
                    }
                } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    y2 = ev.getY();
                    // The cancel decision is taken from the release point, or made when the touch
                    // is cancelled.
                    if (y1 - y2 > 180 || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                        bCancelRecord = true;
                    }

                    // asrStop runs in both cases. With bCancelRecord set, onSpeexEncoderFinished
                    // drops the file and resets the flag instead of sending.
                    asrStop();

                    if (soundVolumeDialog.isShowing()) {
                        soundVolumeDialog.dismiss();
                    }
                    recordAudioBtn.setImageResource(R.drawable.voicebtn);
                }

                // Returning false leaves the button's own touch handling active.
                return false;
        }
        return false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            // Acts only while a voice message is playing. A reading equal to the sensor's maximum
            // range means nothing is near, so playback uses normal speaker mode. Any smaller
            // reading switches to in-communication mode for the earpiece.
            if (!AudioPlayerHandler.getInstance().isPlaying())
                return;
            float range = event.values[0];
            Log.d("[ZOZO]", "onSensorChanged range: " + range + "MAX: "
                    + sensor.getMaximumRange());
            if (sensor != null && range == sensor.getMaximumRange())// 远离听筒
            {
                AudioPlayerHandler.getInstance().setAudioMode(
                        AudioManager.MODE_NORMAL,
                        BaseAsrChatActivity.this
                );
            } else// 靠近听筒
            {
                AudioPlayerHandler.getInstance().setAudioMode(
                        AudioManager.MODE_IN_COMMUNICATION,
                        BaseAsrChatActivity.this
                );
            }

        } catch (Exception e) {
            Log.e("[ZOZO]", e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tt_new_msg_tip:
                scrollToBottomListItem();
                textView_new_msg_tip.setVisibility(View.GONE);
                break;

            // Tapping the edit box moves to keyboard input. The visible panel, checked in the
            // order '+', emoji, voice, is first resized to savedKeyboardHeight so it fills the
            // keyboard's space while the keyboard opens. onGlobalLayoutListener then hides it once
            // the window shrinks, because currentinput is now TEXT.
            case R.id.message_text: {
                Log.d("[ZOZO]", "C1 Input text click");
                RelativeLayout currentPanel = null;
                currentinput = CURRENT_INPUT_TEXT;
                boolean bFound = false;
                if (addOthersPanelView.getVisibility() == View.VISIBLE) {
                    currentPanel = addOthersPanelView;
                    bFound = true;
                } else if (emoLayout.getVisibility() == View.VISIBLE) {
                    currentPanel = emoLayout;
                    bFound = true;
                } else if (voicePanelView.getVisibility() == View.VISIBLE) {
                    currentPanel = voicePanelView;
                    bFound = true;
                }

                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                );
                if (bFound) {
                    if (savedKeyboardHeight > 0 && currentPanel != null) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) currentPanel.getLayoutParams();
                        lp.height = savedKeyboardHeight;
                        currentPanel.setLayoutParams(lp);
                    }
                }
                if (!messageEdt.hasFocus()) {
                    messageEdt.requestFocus();
                }

                inputManager.showSoftInput(messageEdt, InputMethodManager.SHOW_IMPLICIT);

                break;
            }

            // Clearing the box after sending fires onTextChanged with empty text, which hides the
            // send button and brings back the add-photo button.
            case R.id.send_message_btn: {
                String content = messageEdt.getText().toString();
                String msg = content.trim();
                Log.d("[ZOZO]", "BaseAsrChatActivity#chat content:" + content);
                if (msg.length() > 0) {
                    long ts = MsgMgr.instance(BaseAsrChatActivity.this)
                            .getTime();
                    didSendText(msg, ts);
                    messageEdt.setText("");
                    scrollToBottomListItem();
                }

                break;
            }

            // Voice mode is entered only through the permission gate in checkReadStorage.
            case R.id.voice_btn: {
                checkReadStorage();
                break;
            }

            // Collapses or expands the voice panel without leaving voice mode; the arrow image
            // shows which way the next tap will go.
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

            // Restores the text-input bar and then toggles the '+' panel. If it was open, it is
            // sized like the keyboard and the keyboard is shown, so the layout listener replaces
            // it. If it was closed, MENU mode stops window resizing, hides the keyboard and shows
            // the panel. The emoji and voice panels close in both cases.
            case R.id.show_add_photo_btn: {

                recordAudioArrow.setVisibility(View.GONE);
                findViewById(R.id.record_voice_arrow_label).setVisibility(View.GONE);
                keyboardInputImg.setVisibility(View.GONE);
                findViewById(R.id.show_keyboard_btn_label).setVisibility(View.GONE);
                messageEdt.setVisibility(View.VISIBLE);
                audioInputImg.setVisibility(View.VISIBLE);
                findViewById(R.id.voice_btn_label).setVisibility(View.VISIBLE);
                addEmoBtn.setVisibility(View.VISIBLE);

                if (addOthersPanelView.getVisibility() == View.VISIBLE) {
                    currentinput = CURRENT_INPUT_TEXT;
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    );
                    if (savedKeyboardHeight > 0) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) addOthersPanelView.getLayoutParams();
                        lp.height = savedKeyboardHeight;
                        addOthersPanelView.setLayoutParams(lp);
                    }
                    if (!messageEdt.hasFocus()) {
                        messageEdt.requestFocus();
                    }
                    inputManager.showSoftInput(messageEdt, InputMethodManager.SHOW_IMPLICIT);
                } else if (addOthersPanelView.getVisibility() == View.GONE) {
                    currentinput = CURRENT_INPUT_MENU;
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                    );
                    if (menuPanelHeight > 0) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) addOthersPanelView.getLayoutParams();
                        lp.height = menuPanelHeight;
                    }
                    inputManager.hideSoftInputFromWindow(messageEdt.getWindowToken(), 0);
                    addOthersPanelView.setVisibility(View.VISIBLE);
                }
                if (emoLayout != null) {
                    if (emoLayout.getVisibility() == View.VISIBLE) {
                        emoLayout.setVisibility(View.GONE);
                    }
                }

                if (voicePanelView.getVisibility() == View.VISIBLE) {
                    voicePanelView.setVisibility(View.GONE);
                }

                break;
            }

            // Same toggle as the '+' button, applied to the emoji panel with EMOTION mode; the '+'
            // and voice panels close afterwards.
            case R.id.show_emo_btn: {

                recordAudioArrow.setVisibility(View.GONE);
                findViewById(R.id.record_voice_arrow_label).setVisibility(View.GONE);
                keyboardInputImg.setVisibility(View.GONE);
                findViewById(R.id.show_keyboard_btn_label).setVisibility(View.GONE);
                messageEdt.setVisibility(View.VISIBLE);
                audioInputImg.setVisibility(View.VISIBLE);
                findViewById(R.id.voice_btn_label).setVisibility(View.VISIBLE);
                addEmoBtn.setVisibility(View.VISIBLE);

                if (emoLayout.getVisibility() == View.VISIBLE) {
                    currentinput = CURRENT_INPUT_TEXT;
                    Log.d("[ZOZO]", "hide emo layout  ");
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    );
                    if (savedKeyboardHeight > 0) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) emoLayout.getLayoutParams();
                        lp.height = savedKeyboardHeight;
                        emoLayout.setLayoutParams(lp);
                    }

                    if (!messageEdt.hasFocus()) {
                        messageEdt.requestFocus();
                    }
                    inputManager.showSoftInput(messageEdt, InputMethodManager.SHOW_IMPLICIT);
                } else if (emoLayout.getVisibility() == View.GONE) {
                    currentinput = CURRENT_INPUT_EMOTION;
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                    );
                    if (menuPanelHeight > 0) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) emoLayout.getLayoutParams();
                        lp.height = menuPanelHeight;
                    }
                    inputManager.hideSoftInputFromWindow(messageEdt.getWindowToken(), 0);
                    emoLayout.setVisibility(View.VISIBLE);
                }
                if (addOthersPanelView.getVisibility() == View.VISIBLE) {
                    addOthersPanelView.setVisibility(View.GONE);
                }
                if (voicePanelView.getVisibility() == View.VISIBLE) {
                    voicePanelView.setVisibility(View.GONE);
                }
                break;
            }

            // Leaves voice mode for text. The keyboard is brought up over the voice panel only
            // when that panel is open; otherwise the bar just returns to the text buttons without
            // showing the keyboard.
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
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    );
                    if (savedKeyboardHeight > 0) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) voicePanelView.getLayoutParams();
                        lp.height = savedKeyboardHeight;
                        voicePanelView.setLayoutParams(lp);
                    }
                    if (!messageEdt.hasFocus()) {
                        messageEdt.requestFocus();
                    }
                    inputManager.showSoftInput(messageEdt, InputMethodManager.SHOW_IMPLICIT);
                }

                break;

            }

            default:
                break;
        }
    }

    /**
     * A touch on the message list dismisses all input: focus is cleared, every panel is hidden and
     * the keyboard is closed. Returning false lets the list still scroll and deliver item clicks.
     */
    protected View.OnTouchListener listViewMsgOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                currentinput = CURRENT_INPUT_NONE;
                messageEdt.clearFocus();
                if (emoLayout.getVisibility() == View.VISIBLE) {
                    emoLayout.setVisibility(View.GONE);
                }
                if (addOthersPanelView.getVisibility() == View.VISIBLE) {
                    addOthersPanelView.setVisibility(View.GONE);
                }
                if (voicePanelView.getVisibility() == View.VISIBLE) {
                    recordAudioArrow.setImageResource(R.drawable.voice_arrowup);
                    voicePanelView.setVisibility(View.GONE);
                }
                inputManager.hideSoftInputFromWindow(messageEdt.getWindowToken(), 0);
            }
            return false;
        }
    };

    /**
     * Gaining focus from anything other than an emoji insertion acts like a tap on the edit box
     * (see the message_text case in onClick). When the focus came from an emoji tap, the flag is
     * consumed and nothing else happens, so the emoji panel stays open. Losing focus only updates
     * chatedit_focused.
     */
    protected View.OnFocusChangeListener msgEditOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            chatedit_focused = b;
            if (focus_edit_by_emojiinput) {
                focus_edit_by_emojiinput = false;
            } else {
                if (b) {
                    Log.d("[ZOZO]", "OnFocusChangeListener hasFocus = " + b);
                    currentinput = CURRENT_INPUT_TEXT;
                    RelativeLayout currentPanel = null;
                    boolean bFound = false;
                    if (addOthersPanelView.getVisibility() == View.VISIBLE) {
                        currentPanel = addOthersPanelView;
                        bFound = true;
                    } else if (emoLayout.getVisibility() == View.VISIBLE) {
                        currentPanel = emoLayout;
                        bFound = true;
                    } else if (voicePanelView.getVisibility() == View.VISIBLE) {
                        currentPanel = voicePanelView;
                        bFound = true;
                    }
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    );

                    if (bFound) {
                        if (savedKeyboardHeight > 0 && currentPanel != null) {
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) currentPanel.getLayoutParams();
                            lp.height = savedKeyboardHeight;
                            currentPanel.setLayoutParams(lp);
                        }
                    }
                    inputManager.showSoftInput(messageEdt, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }
    };


    protected ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Detects the keyboard from the visible bottom of the root view. The first call only
            // records that bottom in rootBottom. Later, a smaller bottom means the keyboard is
            // open, and its height is the difference: rootBottom 1800 and a bottom of 1100 give
            // 700. That value is stored for the current input method and kept as
            // savedKeyboardHeight.
            int default_val = Integer.MIN_VALUE;
            Rect r = new Rect();
            baseRoot.getGlobalVisibleRect(r);
            if (rootBottom == default_val) {
                rootBottom = r.bottom;
                return;
            } else {
                if (r.bottom < rootBottom) // keyboard opened
                {
                    keyboardHeight = rootBottom - r.bottom;
                    savedKeyboardHeight = keyboardHeight;
                    SystemConfigSp.instance().init(BaseAsrChatActivity.this);
                    SystemConfigSp.instance().setIntConfig(currentInputMethod, keyboardHeight);
                    // Panels that do not match currentinput are hidden. A panel left at keyboard
                    // height during a switch to text therefore disappears as soon as the keyboard
                    // is up.
                    if (currentinput != CURRENT_INPUT_EMOTION) {
                        emoLayout.setVisibility(View.GONE);
                    }
                    if (currentinput != CURRENT_INPUT_MENU) {
                        addOthersPanelView.setVisibility(View.GONE);
                    }

                    if (currentinput != CURRENT_INPUT_VOICE) {
                        voicePanelView.setVisibility(View.GONE);
                    }
                } else {
                    // An equal or larger bottom means the keyboard is closed; savedKeyboardHeight
                    // keeps the last measured value.
                    keyboardHeight = 0;
                }
            }

            // Any change in the list's visible height after the first measurement, such as a
            // keyboard or panel opening or closing, scrolls to the newest message. The first
            // layout only records the height.
            Rect rlv = new Rect();
            listViewMsg.getGlobalVisibleRect(rlv);
            if (lastLVHeight > 0
                    && lastLVHeight != rlv.height()) {
                scrollToBottomListItem();
            }
            lastLVHeight = rlv.height();
        }
    };

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Non-empty text swaps the add-photo button for the send button, and empty text swaps them
        // back.
        if (s.length() > 0) {
            sendBtn.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) messageEdt.getLayoutParams();
            lp.addRule(RelativeLayout.LEFT_OF, R.id.show_emo_btn);
            addPhotoBtn.setVisibility(View.GONE);
            findViewById(R.id.show_add_photo_btn_label).setVisibility(View.GONE);
        } else {
            addPhotoBtn.setVisibility(View.VISIBLE);
            findViewById(R.id.show_add_photo_btn_label).setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) messageEdt.getLayoutParams();
            lp.addRule(RelativeLayout.LEFT_OF, R.id.show_emo_btn);
            sendBtn.setVisibility(View.GONE);
        }
        // Sends a typing notice at most once per more than 3 seconds, counted in whole seconds
        // from inputTime. With inputTime 100, edits at 101 to 103 send nothing, and an edit at 104
        // sends and moves inputTime to 104. Because inputTime starts at 0, the first non-empty
        // edit always sends.
        long now = System.currentTimeMillis();
        long span = now / 1000 - inputTime;
        if (span > 3 && !s.toString().isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("f", Login.instance().curLoginUser.globalkey);
                jsonObject.put("t", chatwith);
                jsonObject.put("v", "1");
                // The payload is 'a' followed by JSON holding the sender's globalkey (f), the
                // partner (t) and v set to "1".
                String jstring1 = "a" + jsonObject.toString();
                MsgMgr.instance(BaseAsrChatActivity.this).doSendNotiWritingStateMessage(jstring1, chatwith, (now / 1000));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            inputTime = now / 1000;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void onEventMainThread(MsgMgrEvent aevent) {
        Log.d("[ZOZO]", "BaseActivity onEventMainThread");
        MsgMgrEvent.MMEvent ev = aevent.event;
        // Most events reload and scroll to the newest row. Read-state sends, removals, read
        // receipts from the partner and acks reload without scrolling, so the reader's place is
        // kept.
        switch (ev) {
            case MME_DIDREMOVEACHAT:
            case MME_DIDMSGMGRFINISHEDINIT:
            case MME_DIDWEBUPDATECONTACTS:
            case MME_DIDAUTODESTROYMSGDIE:
            case MME_DIDUPDATECHATROOMS:
            case MME_DIDRETREATMSGWITHFROMGK:
                doReloadData();
                break;

            case MME_DIDSENDOUTREADSTATEMSG:
                doReloadDataWithoutScroll();
                break;

            // A received message is handled only when it belongs to this conversation. curCid may
            // still be -1 if the chat had no id on open; it is resolved from chatwith and
            // curChattype on first use.
            case MME_DIDRECEIVEAMSG: {
                TMessage xMsg = (TMessage) aevent.getParams().get(0);
                if (xMsg == null) {
                    return;
                }
                if (xMsg instanceof TMessage) {
                    if (curCid == -1) {
                        curCid = MsgMgr.instance(this).queryChatCid(chatwith, curChattype);
                    }
                    if (xMsg.getCid() != curCid) {
                        return;
                    }
                    // While the app is in the foreground, the message is marked
                    // MS_READ_CLEAR_BADGE at once. The list then reloads, and if automatic reading
                    // is on in the settings, text messages are spoken.
                    if (!MsgMgr.instance(BaseAsrChatActivity.this)._bIsBackgroundRun) {
                        //not in bg
                        MsgMgr.instance(BaseAsrChatActivity.this)
                                .doUpdateStateByMsgID(xMsg.getMessageid(), xMsg.getFromgk(), DBConst.MS_READ_CLEAR_BADGE);
                    }
                    doReloadData();
                    // 文本消息自动朗读
                    if (xMsg.getMsgtype() == DBConst.MMT_TEXT && SettingMgr.instance(BaseAsrChatActivity.this).appSetting.bAutoTTS) {
                        MsgMgr.instance(BaseAsrChatActivity.this).tts_speak(xMsg.getMessage());
                    }
                }
                break;
            }

            case MME_DIDSENDOUTAMSG: {
                TMessage xMsg = (TMessage) aevent.getParams().get(0);
                if (xMsg == null) {
                    return;
                }
                if (xMsg instanceof TMessage) {
                    if (curCid == -1) {
                        curCid = MsgMgr.instance(this).queryChatCid(chatwith, curChattype);
                    }
                    if (xMsg.getCid() != curCid) {
                        return;
                    }
                    doReloadData();
                }
                break;
            }

            // A prepared red bag is passed straight on to didSendChatRedBag.
            case MME_PREPAIREDBAG: {
                //准备红包信息 然后发红包
                ChatRedBag redBagmsg = (ChatRedBag) aevent.getParams().get(0);
                long timestamp = MsgMgr.instance(BaseAsrChatActivity.this).getTime();
                String redPwd = redBagmsg.J_pwd;
                String sms = redBagmsg.sendHowMuch;
                int mtype = redBagmsg.bagType;
                String tips = redBagmsg.wishS;
                didSendChatRedBag(redBagmsg);
                break;
            }

            // Offline downloads for this chat reload the list and mark everything read unless the
            // chat was opened quietly. The first parameter is unboxed as the cid.
            case MME_DIDOFFLINEMSGDOWNLOADED:
            case MME_DIDOFFLINEROOMBLANKDOWNLOAD: {
                long cid = (Long) aevent.getParams().get(0);
                if (curCid == -1) {
                    curCid = MsgMgr.instance(this).queryChatCid(chatwith, curChattype);
                }
                if (cid == curCid) {
                    doReloadData();
                    if (!quietly) {
                        MsgMgr.instance(this).setChatAllMsgRead(curCid, curChattype);
                    }
                }
                break;
            }

            case MME_DIDREMOVEAMESSAGE:
                doReloadDataWithoutScroll();
                break;

            // Read receipts from anyone other than the partner are ignored.
            case MME_DIDRECEIVEBEREADMSG: {
                long fromgk = (Long) aevent.getParams().get(0);
                if (fromgk != chatwith) {
                    return;
                }
                doReloadDataWithoutScroll();
                break;
            }

            // An ack carries a message id. The list reloads only if one of our own (MD_FROMME)
            // messages in it has that id, and the scan stops at the first match.
            case MME_DIDSENDRECIVEACK: {
                long ts = (Long) aevent.getParams().get(0);
                for (Object obj : msgArray) {
                    if (obj instanceof XMessageModel) {
                        XMessageModel xmsg = (XMessageModel) obj;
                        if (xmsg.getMsgdir() == DBConst.MD_FROMME && xmsg.getMessageid() == ts) {
                            doReloadDataWithoutScroll();
                            break;
                        }
                    }
                }
                break;
            }

            case MME_DIDAUTODESTROYMSGDIEWITHCID: {
                long cid = (Long) aevent.getParams().get(0);
                if (curCid == -1) {
                    curCid = MsgMgr.instance(this).queryChatCid(chatwith, curChattype);
                }
                if (cid == curCid) {
                    doReloadData();
                }
                break;
            }

            case MME_UNREADNUMCHANGED:
                updateTitleWithXFrameState(XFrameMgr.instance(this).getSocketStatus());
                break;
            // Repaints the chat background using the same preference keys and values as initView.
            case MME_DIDUPDATACHATBG: {
                //这里只有聊天背景图需要刷新
                String imageurl = sharepreference.getString((isRoomMode ? "roomindex" : "chat") + chatwith, "");
                if (imageurl.equals("one")) {
                    ImageLoader.getInstance().displayImage("drawable://2131230837", backgroudImageView);
                } else if (imageurl.equals("two")) {
                    ImageLoader.getInstance().displayImage("drawable://2131230838", backgroudImageView);
                } else if (imageurl.equals("three")) {
                    ImageLoader.getInstance().displayImage("drawable://2131230839", backgroudImageView);
                } else if (!imageurl.equals("")) {
                    ImageLoader.getInstance().displayImage(imageurl, backgroudImageView);
                    ClickSmallImage.ClickImageParam p_hearicon_info = new ClickSmallImage.ClickImageParam(imageurl.replace("file://", ""));
                    backgroudImageView.setTag(p_hearicon_info);
                }
                break;
            }
            // Member changes for any other room are ignored.
            case MME_DIDUPDATEAROOMMEMBERS: {   //房间成员更新提示
                long roomgk = (Long) aevent.getParams().get(0);
                if (roomgk == chatwith)
                    this.doReloadData();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Socket state changes rebuild the title; the typing state also comes through here.
     */
    public void onEventMainThread(XFMgrStateEvent event) {
        updateTitleWithXFrameState(event);
    }

    protected void updateTitleWithXFrameState(XFMgrStateEvent event) {
        if (bCmuMode) {
            return;
        }
        // The title starts from the contact's display name, then a fixed name for partner 1, then
        // a default string. A suffix is added for a disconnected socket or for any of the four
        // connecting stages.
        String state = null;
        // get contact name
        TContact ctt = MsgMgr.instance(this).queryAContact(chatwith);
        if (ctt != null) {
            state = ctt.getDispName();
        } else if (chatwith == 1L) {
            state = "示例团队";
        } else {
            state = getString(R.string.chat_title_state_normal);
        }

        // add state info
        switch (event) {
            case STATE_XFMGR_DISCONNECTED: {
                state += getString(R.string.title_state_disconnect);
                break;
            }

            case STATE_XFMGR_CONNECTING:
            case STATE_XFMGR_OPENING:
            case STATE_XFMGR_NEGOTIATING:
            case STATE_XFMGR_LOGINING: {
                state += getString(R.string.title_state_connecting);
                break;
            }

            // The typing text replaces the title only when MsgMgr.inputMessage comes from this
            // partner. Two seconds later STATE_XFMGR_CONNECTED is posted; that update falls into
            // the default branch and restores the plain name.
            case STATE_XFMGR_SHURUSTART: {
                TMessage message = MsgMgr.instance(this).inputMessage;
                long gk = message.getFromgk();
                if (chatwith == gk) {
                    state = "对方正在输入..";
                }
                handler.postDelayed
                        (
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        EventBus.getDefault().post(XFMgrStateEvent.STATE_XFMGR_CONNECTED); //如果2秒后没有变化就显示连接正常。
                                    }
                                },
                                2000
                        );
                break;
            }
            default: {
                MsgMgr.instance(this).getUnreadNumExcludeCid(curCid);
                break;
            }
        }

        getSupportActionBar().setTitle(state);
    }

    /**
     * On API 23 and above, both READ_EXTERNAL_STORAGE and CAMERA are needed before
     * PhotoPickActivity opens. Otherwise both are requested under code 100, with the rationale
     * dialog first when the system asks for one. The picker's result comes back in
     * onActivityResult as RESULT_REQUEST_PICK_PHOTO.
     */
    public void photo() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检测是否有读存储卡的权限和照相的权限
            int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (storagePermission == PackageManager.PERMISSION_GRANTED && cameraPermission == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, PhotoPickActivity.class);
                startActivityForResult(intent, RESULT_REQUEST_PICK_PHOTO);
            } else {
                // 如果没有授予该权限，就去提示用户请求
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {

                    showDialog("权限提示", "使用相机需要获取访问权限，现在开启？",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    BaseAsrChatActivity.super.cancelAlertDialog();

                                    ActivityCompat.requestPermissions(BaseAsrChatActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                                            100);
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    BaseAsrChatActivity.super.cancelAlertDialog();
                                }
                            }, "开启", "取消"
                    );
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                            100);
                }
            }
        } else {
            Intent intent = new Intent(this, PhotoPickActivity.class);
            startActivityForResult(intent, RESULT_REQUEST_PICK_PHOTO);
        }


    }

    public void takeVideo() {
        showMiddleToast("暂时不支持...");
    }

    /**
     * Request codes: 100 photo, 200 location, 300 recording, 400 body sensor. A grant retries the
     * action; only the first result is checked, except for recording, where both are.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, PhotoPickActivity.class);
                    startActivityForResult(intent, RESULT_REQUEST_PICK_PHOTO);
                } else {
                    showMiddleToast("发送照片需要开启读取文件的权限");
                }
                break;
            case 200:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, SearchQureyLocationActivity.class);
                    startActivityForResult(intent, RESULT_REQUEST_QEURY_LOCATION);
                } else {
                    showMiddleToast("发送位置需要开启定位的权限");
                }
                break;
            case 300:
                // Both results must be granted, in the order they were requested: storage first,
                // then audio. The grant is then cached so checkReadStorage skips the check next
                // time.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    recordVoice();
                    bHasRecordAuth = true;
                } else {
                    showMiddleToast("录音需要开启读取文件的权限");
                }
                break;
            case 400:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showMiddleToast("录音需要开启重力传感器的权限");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Selects the last row when there are at least two rows; with one row nothing is selected. The
     * new-message tip is hidden in every case.
     */
    protected void scrollToBottomListItem() {
        Log.d("[ZOZO]", "BaseAsrChatActivity#scrollToBottomListItem");
        ListView lv = this.listViewMsg;
        if (lv != null) {
            int size = msgArray.size();
            if (size > 1) {
                lv.setSelection(size - 1);
                Log.d("[ZOZO]", "lv.setSelection " + size);
            }
        }
        if (textView_new_msg_tip.getVisibility() == View.VISIBLE) {
            textView_new_msg_tip.setVisibility(View.GONE);
        }
    }

    protected void doFinish() {
        inputManager.hideSoftInputFromWindow(messageEdt.getWindowToken(), 0);
        finish();
    }

    @Override
    public void onRefresh() {
        // When no older messages remain, nothing is loaded, and the spinner is stopped after one
        // second through the main handler.
        if (bCanLoadMore) {
            doLoadMoreData();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
        }
    }

    /**
     * addMsgTime, a hook that does nothing here, runs before the adapter is refreshed, so any rows
     * it adds to msgArray are shown.
     */
    protected void onReload() {
        addMsgTime();
        if (msgAdapter != null) {
            msgAdapter.resetMsgArray(msgArray);
            msgAdapter.notifyDataSetChanged();
        }
        scrollToBottomListItem();
        updateTitleWithXFrameState(XFrameMgr.instance(this).getSocketStatus());
    }

    /**
     * Keeps the reader's place. The message that was first on screen before the load is looked up
     * by sender and message id in the refreshed array, and the list jumps to its new index. If 20
     * older rows were put in front of a message at index 5, it is found at 25 and selected there.
     * If it is gone or null, the list goes to the top.
     */
    protected void onReloadWithoutScroll(XMessageModel firstModel) {
        addMsgTime();
        if (msgAdapter != null) {
            int pos = 0;
            if (firstModel != null) {
                // 找到加载前第一条可见消息的新位置
                for (int i = 0; i < msgArray.size(); i++) {
                    Object obj = msgArray.get(i);
                    if (obj instanceof XMessageModel) {
                        XMessageModel xmsg = (XMessageModel) obj;
                        if (firstModel.getFromgk() == xmsg.getFromgk() && firstModel.getMessageid() == xmsg.getMessageid()) {
                            pos = i;
                            break;
                        }
                    }
                }
            }
            msgAdapter.resetMsgArray(msgArray);
            msgAdapter.notifyDataSetChanged();
            listViewMsg.setSelection(pos);
            Log.d("[ZOZO]", "onReloadWithoutScroll pos=" + pos);
        }
        updateTitleWithXFrameState(XFrameMgr.instance(this).getSocketStatus());
    }

    /**
     * Reloads the whole conversation into msgArray and scrolls to the newest row; bCanLoadMore
     * follows the result only outside room mode.
     */
    public void doReloadData() {
        MsgMgr.instance(this).doLoadAChat(curCid, msgArray, new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBCompletionResultType type, Object data, int completionIdentifier) {
                if (!isRoomMode) {
                    if (type == DBCompletionResultType.DCRT_CANLOADMORE) {
                        bCanLoadMore = true;
                    } else {
                        bCanLoadMore = false;
                    }
                }
                if (type != DBCompletionResultType.DCRT_NO) {
                    onReload();
                }
            }
        });
    }

    /**
     * Returns the first message model at or after startPos, skipping other row objects. It returns
     * null for a null or empty list, or when no message follows.
     */
    protected XMessageModel getFirstVisibleModel(ArrayList<Object> list, int startPos) {
        XMessageModel xmsg = null;
        if (list != null && list.size() != 0) {
            for (int i = startPos; i < list.size(); i++) {
                Object obj = list.get(i);
                if (obj instanceof XMessageModel) {
                    xmsg = (XMessageModel) obj;
                    break;
                }
            }
            return xmsg;
        }
        return null;
    }

    public void doReloadDataWithoutScroll() {
        // The anchor is taken before the reload changes msgArray, because the first visible
        // position refers to the old contents.
        final XMessageModel visiblemsg = getFirstVisibleModel(msgArray, listViewMsg.getFirstVisiblePosition());
        MsgMgr.instance(this).doLoadAChat(curCid, msgArray, new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBCompletionResultType type, Object data, int completionIdentifier) {
                if (!isRoomMode) {
                    if (type == DBCompletionResultType.DCRT_CANLOADMORE) {
                        bCanLoadMore = true;
                    } else {
                        bCanLoadMore = false;
                    }
                }
                if (type != DBCompletionResultType.DCRT_NO) {
                    onReloadWithoutScroll(visiblemsg);
                }
            }
        });
    }

    public void doLoadMoreData() {
        // loadingMoreMessage blocks a second pull while a load is pending, and a rejected pull
        // stops the spinner at once. The flag is cleared only when the completion runs.
        if (loadingMoreMessage) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        final XMessageModel visiblemsg = getFirstVisibleModel(msgArray, listViewMsg.getFirstVisiblePosition());
        loadingMoreMessage = true;
        MsgMgr.instance(this).doLoadAChatMore(curCid, msgArray, new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBCompletionResultType type, Object data, int completionIdentifier) {
                swipeRefreshLayout.setRefreshing(false);
                if (!isRoomMode) {
                    if (type == DBCompletionResultType.DCRT_CANLOADMORE) {
                        bCanLoadMore = true;
                    } else {
                        bCanLoadMore = false;
                    }
                }
                if (type != DBCompletionResultType.DCRT_NO) {
                    onReloadWithoutScroll(visiblemsg);
                }
                loadingMoreMessage = false;
            }
        });
    }

    /**
     * Maps the recognizer volume to seven images; each bound belongs to the higher image.
     */
    protected void onReceiveMaxVolume(int voiceValue) {
        // For instance, 600 shows image 03, 27999 shows image 06 and any value of 28000 or more
        // shows image 07.
        double value = voiceValue;
        if (value < 200.0) {
            soundVolumeImg.setImageResource(R.drawable.sound_volume_01);
        } else if (value >= 200.0 && voiceValue < 600) {
            soundVolumeImg.setImageResource(R.drawable.sound_volume_02);
        } else if (value >= 600.0 && voiceValue < 1200) {
            soundVolumeImg.setImageResource(R.drawable.sound_volume_03);
        } else if (value >= 1200.0 && voiceValue < 2400) {
            soundVolumeImg.setImageResource(R.drawable.sound_volume_04);
        } else if (value >= 2400.0 && voiceValue < 10000) {
            soundVolumeImg.setImageResource(R.drawable.sound_volume_05);
        } else if (value >= 10000.0 && value < 28000.0) {
            soundVolumeImg.setImageResource(R.drawable.sound_volume_06);
        } else if (value >= 28000.0) {
            soundVolumeImg.setImageResource(R.drawable.sound_volume_07);
        }
    }

    @Override
    public void multiMediaMessageDidSelectedOnMessage(XMessageModel xmsg, int position, View view) {

        if (xmsg == null) {
            return;
        }
        Log.d("[ZOZO]", "multiMediaMessageDidSelectedOnMessage msgtype=" + xmsg.getMsgtype());
        // voiceIndex is reset on every tap and set again only for voice rows. The auto-play chain
        // in the AudioEvent handler only continues from a non-zero index.
        voiceIndex = 0;

        // 阅后即焚消息
        if (xmsg.getControl() == DBConst.MC_DESTROY) {
            boolean bDestryed = MsgMgr.instance(BaseAsrChatActivity.this)
                    .isMessageDestoryed(xmsg);
            String msgStr;
            switch (xmsg.getMsgtype()) {
                case DBConst.MMT_TEXT: // 文本
                    if (bDestryed) {
                        Intent chatMessagesr = new Intent(BaseAsrChatActivity.this,
                                ChatMessagerDestryActivity.class);
                        startActivity(chatMessagesr);
                    } else {
                        msgStr = xmsg.getMessage();
                        Intent msgIntent = new Intent(BaseAsrChatActivity.this,
                                ChatTextActivity.class);
                        msgIntent.putExtra("message", xmsg);
                        msgIntent.putExtra("content", msgStr);
                        startActivity(msgIntent);

                        // 对对方进行已读应答
                        XReadStateModel tReadMsgState = sendReadStateQueueDict.get(xmsg.getMessageid());
                        if (tReadMsgState == null) {
                            XReadStateModel tReadState = new XReadStateModel();
                            tReadState.msg = xmsg;
                            tReadState.bHandled = false;
                            sendReadStateQueueDict.put(xmsg.getMessageid(), tReadState);
                        }
                        if (xmsg.getMsgdir() == DBConst.MD_TOME) {
                            if (!quietly) {
                                MsgMgr.instance(BaseAsrChatActivity.this).onUIReadMsgStateChanged(sendReadStateQueueDict, true);
                            }
                        }
                        MsgMgr.instance(BaseAsrChatActivity.this)
                                .setMessageDestoryed(xmsg);
                    }
                    break;

                case DBConst.MMT_EMOTION: // 表情
                    if (bDestryed) {
                        Intent chatMessagesr = new Intent(BaseAsrChatActivity.this,
                                ChatMessagerDestryActivity.class);
                        startActivity(chatMessagesr);
                    } else {
                        Intent msgIntent = new Intent(BaseAsrChatActivity.this,
                                ChatGifEmotionActivity.class);
                        msgIntent.putExtra("message", xmsg);
                        startActivity(msgIntent);
                    }
                    break;
                case DBConst.MMT_VOICE_TEXT: // 语音文字
                case DBConst.MMT_VOICE: // 语音
                    if (bDestryed) {
                        Intent chatMessagesr = new Intent(BaseAsrChatActivity.this,
                                ChatMessagerDestryActivity.class);
                        startActivity(chatMessagesr);
                    } else {
                        Intent msgIntent = new Intent(BaseAsrChatActivity.this,
                                CharvoicemessagerActivity.class);
                        msgIntent.putExtra("message", xmsg);
                        startActivity(msgIntent);
                    }
                    break;
                case DBConst.MMT_PICTURE: // 图片
                    if (bDestryed) {
                        Intent chatMessagesr = new Intent(BaseAsrChatActivity.this,
                                ChatMessagerDestryActivity.class);
                        startActivity(chatMessagesr);
                    } else {
                        Intent chatimaage = new Intent(BaseAsrChatActivity.this,
                                ChatImagerActivity.class);
                        chatimaage.putExtra("message", xmsg);
                        startActivity(chatimaage);
                    }
                    break;

                case DBConst.MMT_MAP: // 位置
                    if (bDestryed) {
                        Intent chatMessagesr = new Intent(BaseAsrChatActivity.this,
                                ChatMessagerDestryActivity.class);
                        startActivity(chatMessagesr);
                    } else {
                        // A location message without coordinates does nothing, and no receipt is
                        // queued.
                        LatLng pos = xmsg.location;
                        if (pos == null) {
                            return;
                        }
                        Intent chatl = new Intent(BaseAsrChatActivity.this,
                                ChatLocationViewActivity.class);
                        chatl.putExtra("latitude", pos.latitude);
                        chatl.putExtra("longitude", pos.longitude);
                        chatl.putExtra("url", xmsg.url);
                        startActivity(chatl);

                        // 对对方进行已读应答
                        XReadStateModel tReadMsgState = sendReadStateQueueDict.get(xmsg.getMessageid());
                        if (tReadMsgState == null) {
                            XReadStateModel tReadState = new XReadStateModel();
                            tReadState.msg = xmsg;
                            tReadState.bHandled = false;
                            sendReadStateQueueDict.put(xmsg.getMessageid(), tReadState);
                        }
                        MsgMgr.instance(BaseAsrChatActivity.this)
                                .setMessageDestoryed(xmsg);

                        if (xmsg.getMsgdir() == DBConst.MD_TOME) {
                            if (!quietly) {
                                MsgMgr.instance(BaseAsrChatActivity.this).onUIReadMsgStateChanged(sendReadStateQueueDict, true);
                            }
                        }
                    }

                    break;
                case DBConst.MMT_NAMECARD: // 名片
                    if (bDestryed) {
                        Intent chatMessagesr = new Intent(BaseAsrChatActivity.this,
                                ChatMessagerDestryActivity.class);
                        startActivity(chatMessagesr);
                    } else {
                        Intent msgIntent = new Intent(BaseAsrChatActivity.this,
                                ChatNameCardActivity.class);
                        msgIntent.putExtra("message", xmsg);
                        startActivity(msgIntent);
                    }
                    break;

                case DBConst.MMT_REDBAG: // 红包
                    if (bDestryed) {
                        showMiddleToast("焚毁模式的红包");
                    } else {
                        showMiddleToast("basechatActivity中领红包了");
                    }
                    break;

                case DBConst.MMT_GIF:
                    if (bDestryed) {
                        Intent chatMessagesr = new Intent(BaseAsrChatActivity.this,
                                ChatMessagerDestryActivity.class);
                        startActivity(chatMessagesr);
                    } else {
                        Intent msgIntent = new Intent(BaseAsrChatActivity.this,
                                ChatMessagerActivity.class);
                        startActivity(msgIntent);
                    }
                    break;
                default:
                    break;
            }
            return;
        }

        switch (xmsg.getMsgtype()) {
            case DBConst.MMT_VOICE: { // 语音
                this.voiceIndex = position;
                // An incoming voice message that has not yet reached MS_VOICEMSG_READ is marked
                // read on the tap and queued for a receipt. Tapping does not change outgoing
                // messages.
                if (xmsg.getMsgdir() == DBConst.MD_TOME) {
                    if (xmsg.getMsgstate() != DBConst.MS_VOICEMSG_READ) {
                        xmsg.setMsgstate(DBConst.MS_VOICEMSG_READ);

                        // 对对方进行已读应答
                        XReadStateModel tReadMsgState = sendReadStateQueueDict.get(xmsg.getMessageid());
                        if (tReadMsgState == null) {
                            XReadStateModel tReadState = new XReadStateModel();
                            tReadState.msg = xmsg;
                            tReadState.bHandled = false;
                            sendReadStateQueueDict.put(xmsg.getMessageid(), tReadState);
                        }
                    }
                }
                MsgCellVoiceView msgView = (MsgCellVoiceView) view;
                msgView.render(xmsg, this);
                msgView.setRead(xmsg.getFromgk(), xmsg.getMessageid());

                // Any earlier wake lock is released first, which also sets the field to null, so
                // acquireWakeLock below creates a fresh one. A tap on the clip that is already
                // playing only stops it; a tap on another clip stops the current one and starts
                // this one.
                releaseWakeLock();
                String path = MsgMgr.instance(BaseAsrChatActivity.this)
                        .getLocalVoicePath(xmsg.getFromgk(), xmsg.getMessageid());
                String playpath = AudioPlayerHandler.getInstance().getCurrentPlayPath();
                if (playpath != null && AudioPlayerHandler.getInstance().isPlaying()) {
                    AudioPlayerHandler.getInstance().stopPlayer();
                    // 点击当前在播放的，只停止播放
                    if (playpath.equals(path)) {
                        return;
                    }

                }
                msgView.startPlay(path);

                // The wake lock times out 10 seconds after the clip's length: a 15-second clip
                // holds it for 25000 ms.
                acquireWakeLock(BaseAsrChatActivity.this,
                        (xmsg.voiceduration + 10) * 1000);
                break;
            }

            case DBConst.MMT_VOICE_TEXT: { // 语音文字
                // Same flow as a plain voice message, using the voice-text cell view.
                this.voiceIndex = position;
                if (xmsg.getMsgdir() == DBConst.MD_TOME) {
                    if (xmsg.getMsgstate() != DBConst.MS_VOICEMSG_READ) {
                        xmsg.setMsgstate(DBConst.MS_VOICEMSG_READ);

                        // 对对方进行已读应答
                        XReadStateModel tReadMsgState = sendReadStateQueueDict.get(xmsg.getMessageid());
                        if (tReadMsgState == null) {
                            XReadStateModel tReadState = new XReadStateModel();
                            tReadState.msg = xmsg;
                            tReadState.bHandled = false;
                            sendReadStateQueueDict.put(xmsg.getMessageid(), tReadState);
                        }
                    }
                }
                MsgCellVoiceTextView msgView = (MsgCellVoiceTextView) view;
                msgView.render(xmsg, this);
                msgView.setRead(xmsg.getFromgk(), xmsg.getMessageid());

                releaseWakeLock();
                String path = MsgMgr.instance(BaseAsrChatActivity.this)
                        .getLocalVoicePath(xmsg.getFromgk(), xmsg.getMessageid());
                String playpath = AudioPlayerHandler.getInstance().getCurrentPlayPath();
                if (playpath != null && AudioPlayerHandler.getInstance().isPlaying()) {
                    AudioPlayerHandler.getInstance().stopPlayer();
                    // 点击当前在播放的，只停止播放
                    if (playpath.equals(path)) {
                        return;
                    }

                }
                msgView.startPlay(path);

                acquireWakeLock(BaseAsrChatActivity.this,
                        (xmsg.voiceduration + 10) * 1000);
                break;
            }

            case DBConst.MMT_PICTURE: { // 图片
                Intent intent;
                // Builds a gallery of every picture message in the conversation, in list order, as
                // local file URIs. currentIndex is the tapped picture's place among the pictures
                // only, matched by sender and message id, and it stays 0 if no match is found.
                ArrayList<String> mArrayUrl = new ArrayList<String>();
                int currentIndex = 0; // 用来记录当前大图的索引
                int index = 0; // 用来表示列表中图片的位置
                for (Object obj : msgArray) {
                    if (obj instanceof XMessageModel) {
                        XMessageModel xMessageModel = (XMessageModel) obj;
                        if (xMessageModel.getMsgtype() != DBConst.MMT_PICTURE) {
                            continue;
                        }
                        if (xmsg.getFromgk() == xMessageModel.getFromgk()) {
                            if (xmsg.getMessageid() == xMessageModel.getMessageid()) {
                                currentIndex = index;
                            }
                        }
                        String imgUri = "file://"
                                + MsgMgr.instance(BaseAsrChatActivity.this).getLocalPicturePath(
                                xMessageModel.getFromgk(), xMessageModel.getMessageid());
                        mArrayUrl.add(imgUri);
                        index++;
                    }
                }

                if (mArrayUrl.size() > 0) {
                    intent = new Intent(BaseAsrChatActivity.this,
                            ImagePagerActivity.class);
                    intent.putStringArrayListExtra("mArrayUri", mArrayUrl);
                    intent.putExtra("mPagerPosition", currentIndex);
                    intent.putExtra("needEdit", false);
                    startActivity(intent);
                }
                break;
            }
            case DBConst.MMT_MAP: { // 位置
                LatLng pos = xmsg.location;
                if (pos == null) {
                    return;
                }
                Intent chatl = new Intent(BaseAsrChatActivity.this,
                        C1_1_LocationViewActivity.class);
                chatl.putExtra("latitude", pos.latitude);
                chatl.putExtra("longitude", pos.longitude);
                chatl.putExtra("url", xmsg.url);
                startActivity(chatl);

                break;
            }
            case DBConst.MMT_REDBAG: { // 红包
                long chatroom = xmsg.getFromgk();
                String imgMsg = xmsg.getMessage().toString();
                // The body is a one-character prefix followed by JSON. After the prefix is
                // stripped, 'v' is the blessing, 'd' the bag id, 'n' the sender's name, 'o' the
                // bag type and 'a' the hint. A body that does not parse, or has no 'o' on an
                // incoming bag, is printed and ignored.
                imgMsg = imgMsg.substring(1);
                try {
                    JSONObject jsonObject2 = new JSONObject(imgMsg);
                    String imgMsgS = jsonObject2.optString("v");
                    int bagid = jsonObject2.optInt("d");
                    String sendName = jsonObject2.optString("n");
                    jsonObject2.optString("g");
                    String sendAvatar = xmsg.avatar;
                    // Incoming bags go on to robRedBag. A tap on one's own bag only shows the
                    // dialog in mode 0, with a message that the sender cannot claim it.
                    if (xmsg.getMsgdir() == DBConst.MD_TOME) {
                        xmsg.getFromgk();
                        int bagTypeInt = jsonObject2.getInt("o");
                        robRedBag(bagTypeInt, bagid, chatroom, sendName, sendAvatar, imgMsgS, jsonObject2.optString("a"));
                    } else {
                        String smg = "自己不能领取自己的红包哦~";
                        redBagChatDialogShow(smg, sendName, sendAvatar, chatroom, 0, imgMsgS);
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

    // 修改并重写消息
    @Override
    public void retreatedEditAgain(XMessageModel msg) {
        // Only retracted messages can be put back into the edit box for rewriting.
        if (msg.getControl() == DBConst.MC_RETREATED) {
            messageEdt.setText(msg.getMessage());
            inputManager.showSoftInput(messageEdt, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void didSelectedAvatarOnMessage(XMessageModel xmsg, int position) {
        if (xmsg == null)
            return;

        // Opens the sender's profile; the false flag is passed unchanged to Helper.gotoUserInfo.
        Helper.gotoUserInfo(xmsg.getFromgk(), BaseAsrChatActivity.this, false);
    }

    @Override
    public void didDoubleSelectedOnTextMessage(XMessageModel xmsg, int position) {

    }


    /**
     * 长按头像 输入框@功能
     */
    @Override
    public void didonLongAvatarOnMessage(final XMessageModel xmsg, int position) {
        // Looks up the creator of the room whose id equals chatwith. If several rooms match, the
        // last one wins, and with none the creator stays 0. The room creator gets a sheet offering
        // '@Ta' and mute; everyone else gets '@name ' typed straight into the box.
        ArrayList<TChatRoom> roomList = MsgMgr.instance(this)._roomsArray;
        Long chongid = 0l;
        for (int i = 0; i < roomList.size(); i++) {
            long roomid = roomList.get(i).getRoomid();
            if (roomid == chatwith) {
                chongid = roomList.get(i).getCreategk();
            }
        }
        if (Login.instance().globalkey == chongid.longValue()) {
            onCreateActionBarMenu(xmsg.name, "@Ta", "禁言");
        } else {
            messageEdt.setText("@" + xmsg.name + " ");
        }

    }

    /**
     * Sheet buttons are indexed in the order given. Index 0 puts a mention of username into the
     * box, and index 1 opens the room condition screen under RESULT_REQUEST_TRANS_SEL_JINGYAN.
     */
    public void onCreateActionBarMenu(final String username, String... othersstrname) {
        ActionSheet.Builder ams = ActionSheet.createBuilder(this, getSupportFragmentManager());
        ams.setCancelableOnTouchOutside(true);
        ams.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
        ams.setOtherButtonTitles(othersstrname);
        ams.setListener
                (
                        new ActionSheet.ActionSheetListener() {
                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                            }

                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                if (index == 0) {
                                    //"@ta "
                                    messageEdt.setText("@  " + username);
                                } else if (index == 1) {

                                    Intent intent = new Intent(BaseAsrChatActivity.this, C3_RoomConditionActivity.class);
                                    startActivityForResult(intent, RESULT_REQUEST_TRANS_SEL_JINGYAN);
                                }
                            }
                        }
                );
        ams.show();

    }


    @Override
    public void onCellDisplayed(XMessageModel xmsg) {
        // Queues a read receipt when an incoming cell appears on screen. Burn-after-reading
        // messages, voice and video (which are acknowledged on open or play instead), and messages
        // already at MS_READMSG or beyond are skipped.
        int msgdir = xmsg.getMsgdir();
        if (msgdir != DBConst.MD_TOME) {
            return;
        }
        if (xmsg.getControl() == DBConst.MC_DESTROY) {
            return;
        }
        // 语音和视频不在显示时应答
        boolean bValid = xmsg.getMsgtype() != DBConst.MMT_VOICE && xmsg.getMsgtype() != DBConst.MMT_VIDEO && xmsg.getMsgstate() < DBConst.MS_READMSG;

        if (!bValid) {
            return;
        }

        // 对对方进行已读应答
        XReadStateModel tReadMsgState = sendReadStateQueueDict.get(xmsg.getMessageid());
        if (tReadMsgState == null) {
            XReadStateModel tReadState = new XReadStateModel();
            tReadState.msg = xmsg;
            tReadState.bHandled = false;
            sendReadStateQueueDict.put(xmsg.getMessageid(), tReadState);
        }
    }

    /****************************
     * 长按消息  弹出菜单
     **********************************/
    private List<String> listPopItem = new ArrayList<String>();

    private List<String> voicepopItem = new ArrayList<String>();

    @Override
    public void needPopMenu(final XMessageModel xmsg, final View view, final int contextPosition) {
        // Burn-after-reading messages get no popup.
        if (xmsg.getControl() == DBConst.MC_DESTROY) {
            return;
        }
        switch (xmsg.getMsgtype()) {
            case DBConst.MMT_TEXT: { // 文本
                int[] location = new int[2];    //得到item的坐标
                if (xmsg.getMsgdir() == DBConst.MD_FROMME) {
                    view.getLocationOnScreen(location);

                    // The horizontal anchor is measured within the cell, not on the screen: own
                    // messages use three quarters of the width and received ones one quarter, so a
                    // width of 800 gives 600 or 200. The vertical anchor is the cell's screen y
                    // plus 50.
                    int x = (view.getWidth() / 2);
                    int x1 = (x / 2);
                    location[0] = x + x1;

                    int y = 50;
                    location[1] = location[1] + y;
                    listPopItem.clear();
                    listPopItem.add("复制");
                    listPopItem.add("转发");
                    listPopItem.add("收藏");
                    listPopItem.add("删除");
                    // Retract is offered only for one's own messages within 120 seconds of
                    // msgdate. Since it is added last, its index exists only in that case.
                    if (((System.currentTimeMillis() / 1000) - xmsg.getMsgdate()) <= 120) {
                        listPopItem.add("撤回");
                    }
                } else {
                    view.getLocationOnScreen(location);
                    int x = (view.getWidth() / 2);
                    int x1 = (x / 2);
                    location[0] = x - x1;

                    int y = 50;
                    location[1] = location[1] + y;
                    listPopItem.clear();
                    listPopItem.add("复制");
                    listPopItem.add("转发");
                    listPopItem.add("收藏");

                    listPopItem.add("删除");
                }
                PopupList mPopupList = new PopupList(view.getContext());
                mPopupList.showPopupListWindow(
                        view,
                        contextPosition,
                        location[0],
                        location[1],
                        listPopItem,
                        new PopupList.PopupListListener() {
                            @Override
                            public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                                Log.d("[ZOZO]", "showPopupList   contextPosition  " + contextPosition);
                                return true;
                            }

                            @Override
                            public void onPopupListClick(View contextView, int contextPosition, int position) {
                                Log.d("[ZOZO]", "onPopupListClick  contextPosition" + contextPosition + "    position   " + position);
                                // Positions follow the order the items were added: 0 copy, 1
                                // forward, 2 favourite, 3 delete, 4 retract.
                                switch (position) {
                                    case 0:
                                        //复制
                                        Helper.copy(BaseAsrChatActivity.this, (xmsg.getMessage()));
                                        showButtomToast("已复制");
                                        break;
                                    case 1:
                                        //转发
                                        doPreTranspondMessage(xmsg);

                                        break;
                                    case 2:
                                        //收藏
                                        long fromGk = xmsg.getFromgk();
                                        String name = xmsg.name;
                                        String message = xmsg.getMessage();
                                        long date = xmsg.getMsgdate();

                                        // The favourite request posts the text with type
                                        // 'addfavorite', catagory 1 and an empty ref, signed with
                                        // the login globalkey and web session. Only ssid 0
                                        // together with status 1 gives the success toast; every
                                        // other outcome is silent.
                                        HashMap<String, Object> params = new HashMap<>();
                                        params.put("type", "addfavorite");
                                        params.put("globalkey", Login.instance().globalkey);
                                        params.put("session", Login.instance().websession);
                                        params.put("content", xmsg.getMessage());
                                        params.put("catagory", 1);
                                        params.put("ref", "");
                                        Log.d("[ZOZO]", "params: type=addfavorite");
                                        WebMgr.instance().request_FuncCollect(params, new WebMgrCompletion() {
                                            @Override
                                            public void parseJson(JSONObject json, int ssid) {
                                                if (ssid != 0) {
                                                    return;
                                                }
                                                // 状态码
                                                int status = json.optInt("status");
                                                if (status == 1)//成功的时候
                                                {
                                                    Log.d("[ZOZO]", "successCollect_status: " + status + "  json: " + json.toString());
                                                    showButtomToast("收藏成功");
                                                }

                                            }

                                            @Override
                                            public void done() {
                                            }
                                        });
                                        Log.d("[ZOZO]", "fromGk" + fromGk + "name  " + name + "message  " + message + "date  " + date);
                                        break;
                                    case 3:
                                        // 删除
                                        MsgMgr.instance(BaseAsrChatActivity.this).doRemoveAMessage(xmsg);

                                        break;
                                    case 4:
                                        // 撤回
                                        MsgMgr.instance(BaseAsrChatActivity.this).localRetreatMsg(xmsg);
                                        MsgMgr.instance(BaseAsrChatActivity.this).
                                                doSendNotiRetreat_Message
                                                        ("" + xmsg.getMessageid(), xmsg.chatWith(), xmsg.getMsgdate());
                                        msgAdapter.notifyDataSetChanged();
                                        break;
                                }
                            }
                        }
                );

                break;

            }

            // Emotion, picture, location and name-card messages share a popup of forward and
            // delete, plus retract for one's own messages within 120 seconds.
            case DBConst.MMT_EMOTION: // 表情
            case DBConst.MMT_PICTURE: // 图片
            case DBConst.MMT_MAP: // 位置
            case DBConst.MMT_NAMECARD: { // 名片
                int[] location = new int[2];    //得到item的坐标
                if (xmsg.getMsgdir() == DBConst.MD_FROMME) {
                    view.getLocationOnScreen(location);
                    int x = (view.getWidth() / 2);
                    int x1 = (x / 2);
                    location[0] = x + x1;

                    int y = 50;
                    location[1] = location[1] + y;
                    listPopItem.clear();

                    listPopItem.add("转发");

                    listPopItem.add("删除");
                    if (((System.currentTimeMillis() / 1000) - xmsg.getMsgdate()) <= 120) {
                        listPopItem.add("撤回");
                    }
                } else {
                    view.getLocationOnScreen(location);
                    int x = (view.getWidth() / 2);
                    int x1 = (x / 2);
                    location[0] = x - x1;

                    int y = 50;
                    location[1] = location[1] + y;
                    listPopItem.clear();
                    listPopItem.add("转发");
                    listPopItem.add("删除");
                }
                PopupList mPopupList = new PopupList(view.getContext());

                mPopupList.showPopupListWindow(
                        view,
                        contextPosition,
                        location[0],
                        location[1],
                        listPopItem,
                        new PopupList.PopupListListener() {
                            @Override
                            public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                                Log.d("[ZOZO]", "showPopupList   contextPosition  " + contextPosition);
                                return true;
                            }

                            @Override
                            public void onPopupListClick(View contextView, int contextPosition, int position) {
                                Log.d("[ZOZO]", "onPopupListClick  contextPosition" + contextPosition + "    position   " + position);

                                // Positions here are 0 forward, 1 delete and 2 retract, the last
                                // existing only when it was offered.
                                switch (position) {
                                    case 0:
                                        //转发
                                        doPreTranspondMessage(xmsg);

                                        break;

                                    case 1:
                                        // delete
                                        MsgMgr.instance(BaseAsrChatActivity.this).doRemoveAMessage(xmsg);
                                        break;

                                    case 2:
                                        // 撤回message
                                        MsgMgr.instance(BaseAsrChatActivity.this).localRetreatMsg(xmsg);
                                        MsgMgr.instance(BaseAsrChatActivity.this).
                                                doSendNotiRetreat_Message
                                                        ("" + xmsg.getMessageid(), xmsg.chatWith(), xmsg.getMsgdate());
                                        msgAdapter.notifyDataSetChanged();

                                        break;
                                }
                            }
                        }
                );


                break;

            }

            case DBConst.MMT_VIDEO:
                Log.d("[ZOZO]", "MMT_VIDEO");
                break;
            case DBConst.MMT_FILE:
                Log.d("[ZOZO]", "MMT_FILE");
                break;
            case DBConst.MMT_GIF:
                Log.d("[ZOZO]", "MMT_GIF");
                break;

            case DBConst.MMT_VOICE: // 语音
            // Voice messages get only delete, plus retract for one's own messages within 120
            // seconds, at positions 0 and 1.
            case DBConst.MMT_VOICE_TEXT: { // 语音文字
                int[] location = new int[2];    //得到item的坐标
                if (xmsg.getMsgdir() == DBConst.MD_FROMME) {
                    view.getLocationOnScreen(location);
                    int x = (view.getWidth() / 2);
                    int x1 = (x / 2);
                    location[0] = x + x1;

                    int y = 50;
                    location[1] = location[1] + y;
                    listPopItem.clear();
                    listPopItem.add("删除");
                    if (((System.currentTimeMillis() / 1000) - xmsg.getMsgdate()) <= 120) {
                        listPopItem.add("撤回");
                    }
                } else {
                    view.getLocationOnScreen(location);
                    int x = (view.getWidth() / 2);
                    int x1 = (x / 2);
                    location[0] = x - x1;

                    int y = 50;
                    location[1] = location[1] + y;
                    listPopItem.clear();
                    listPopItem.add("删除");
                }
                PopupList mPopupList = new PopupList(view.getContext());

                mPopupList.showPopupListWindow(
                        view,
                        contextPosition,
                        location[0],
                        location[1],
                        listPopItem,
                        new PopupList.PopupListListener() {
                            @Override
                            public boolean showPopupList(View adapterView, View contextView, int contextPosition) {
                                Log.d("[ZOZO]", "showPopupList   contextPosition  " + contextPosition);
                                return true;
                            }

                            @Override
                            public void onPopupListClick(View contextView, int contextPosition, int position) {
                                Log.d("[ZOZO]", "onPopupListClick  contextPosition" + contextPosition + "    position   " + position);

                                switch (position) {
                                    case 0:
                                        // 删除
                                        MsgMgr.instance(BaseAsrChatActivity.this).doRemoveAMessage(xmsg);
                                        break;
                                    case 1:
                                        // 撤回
                                        MsgMgr.instance(BaseAsrChatActivity.this).localRetreatMsg(xmsg);
                                        MsgMgr.instance(BaseAsrChatActivity.this).
                                                doSendNotiRetreat_Message
                                                        ("" + xmsg.getMessageid(), xmsg.chatWith(), xmsg.getMsgdate());
                                        msgAdapter.notifyDataSetChanged();
                                        break;
                                }
                            }
                        }
                );
                break;
            }

            default:
                break;
        }
    }

    // 发送位置
    protected void sendLocation() {
        // Sending a location needs ACCESS_FINE_LOCATION on API 23 and above. Without it, code 200
        // is requested, and onRequestPermissionsResult opens SearchQureyLocationActivity if the
        // user grants it. The chosen place comes back as RESULT_REQUEST_QEURY_LOCATION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检测是否有定位的权限
            int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (locationPermission == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, SearchQureyLocationActivity.class);
                startActivityForResult(intent, RESULT_REQUEST_QEURY_LOCATION);
            } else {
                // 如果没有授予该权限，就去提示用户请求
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showDialog("权限提示", "发送位置需要开启定位的权限,否则不能使用发送位置功能",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    BaseAsrChatActivity.super.cancelAlertDialog();

                                    ActivityCompat.requestPermissions(BaseAsrChatActivity.this,
                                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                            200);
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    BaseAsrChatActivity.super.cancelAlertDialog();
                                }
                            }, "开启", "取消"
                    );
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            200);
                }
            }
        } else {
            Intent intent = new Intent(this, SearchQureyLocationActivity.class);
            startActivityForResult(intent, RESULT_REQUEST_QEURY_LOCATION);
        }
    }

    /*****************
     * 名片分享
     ************************/
    protected void sendContact() {
        // The chosen contact's globalkey comes back in the 'contact' extra under
        // RESULT_REQUEST_SEL_CONTACT.
        Intent intent = new Intent(this, D5_ContactSelActivity.class);
        startActivityForResult(intent, RESULT_REQUEST_SEL_CONTACT);
    }


    /*****************
     * 发红包
     ************************/
    protected void chatSendRedBag(boolean bSendState) {
        // bSendState travels as the 'ISP2P' extra; the menu passes true for one-to-one chats.
        // onActivityResult hands RESULT_REQUEST_GET_REDBAG on to the superclass.
        Intent intentRed = new Intent(BaseAsrChatActivity.this, SendChatRedBag.class);
        intentRed.putExtra("ISP2P", bSendState);
        startActivityForResult(intentRed, RESULT_REQUEST_GET_REDBAG);
    }


    protected void doSendContactNameCard(final TContact tc) {
        // Refuses to send the partner their own card, showing an OK-only dialog. Otherwise it asks
        // for confirmation, then converts the contact to a User and sends it with a fresh MsgMgr
        // timestamp.
        if (chatwith == tc.getGlobalkey()) {
            showDialog
                    (
                            getString(R.string.dlg_title_hint),
                            getString(R.string.namecard_sendto_himself),
                            null,
                            null
                            , "确定", null
                    );
        } else {
            String QueryStr = String.format(getString(R.string.namecard_query_presend), tc.getName());
            showDialog(
                    getString(R.string.dlg_title_hint),
                    QueryStr,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            User user = new User(tc);

                            long ts = MsgMgr.instance(
                                    BaseAsrChatActivity.this)
                                    .getTime();
                            didSendNameCard(user, ts);
                            BaseAsrChatActivity.super.cancelAlertDialog();
                        }
                    },
                    null
            );
        }
    }

    /**
     * Does nothing in this class. Every text send path above ends here, so text is only sent where
     * a subclass overrides this.
     */
    protected void didSendText(String text, long ts) {

    }

    /**
     * Receives the Speex file path first and the recognized text second, as called from
     * onSpeexEncoderFinished and asrHandleMsg; does nothing here.
     */
    protected void didSendVoice(String voiceAMRPath, String voiceSpeexPath,
                                int voicelen, long ts) {

    }

    protected void didSendEmotion(String emoji, long ts) {

    }

    /**
     * The photo picker path always passes bOriginal as false; does nothing here.
     */
    protected void didSendPhoto(String path, long ts, boolean bOriginal) {

    }

    /**
     * x receives the latitude and y the longitude, as passed from onActivityResult; does nothing
     * here.
     */
    protected void didSendGeoLocationsPhoto(String path, String name, double x,
                                            double y, long ts) {

    }

    protected void didSendNameCard(User user, long ts) {

    }

    /**
     * Receives the bag from MME_PREPAIREDBAG unchanged; does nothing here.
     */
    protected void didSendChatRedBag(ChatRedBag bag) {

    }

    /**
     * The forwarding hooks receive the target, a timestamp in seconds and msgstate 1 from
     * doTranspondMessage; they do nothing here.
     */
    protected void didTranspondText(long to, String text, long ts, byte msgstate) {

    }

    protected void didTranspondVoice(long to, String voiceAMRPath,
                                     int voicelen, long ts, byte msgstate) {

    }

    protected void didTranspondVoiceText(long to, String voiceAMRPath,
                                         int voicelen, String voiceSpeexPath, long ts, byte msgstate) {

    }

    protected void didTranspondEmotion(long to, String emocode, long ts,
                                       byte msgstate) {

    }

    protected void didTranspondPhoto(long to, String localpath, long ts,
                                     byte msgstate, boolean bOriginal) {

    }

    protected void didTranspondNameCard(long to, User user, long ts,
                                        byte msgstate) {

    }

    protected void didTranspondGeoLocationsPhoto(long to, String localpath,
                                                 String pn, double x, double y, long ts, byte msgstate) {

    }

    protected void didCollectAMessage(long fromGk, String name, String message, long date) {

    }

    /**
     * Called at the start of onReload and onReloadWithoutScroll, before the adapter is refreshed;
     * does nothing here.
     */
    protected void addMsgTime() {

    }

    protected void doPreTranspondMessage(XMessageModel msg) {
        Log.d("[ZOZO]", "doPreTranspondMessage");
        // Keeps the message in tran_msg while RecentlyContactActivity is open. onActivityResult
        // confirms the chosen target and then calls doTranspondMessage.
        this.tran_msg = msg;
        Intent contact_sel = new Intent(BaseAsrChatActivity.this, RecentlyContactActivity.class);
        startActivityForResult(contact_sel, RESULT_REQUEST_TRANS_SEL_CONTACT);
    }

    protected void doTranspondMessage(final long togk, XMessageModel xmsg) {
        Log.d("[ZOZO]", "doTranspondMessage");
        if (xmsg == null) {
            return;
        }
        // Re-sends a stored message to togk according to its type, stamped with the current time
        // in seconds and msgstate 1. Types not listed get a not-supported toast.
        switch (xmsg.getMsgtype()) {
            case DBConst.MMT_TEXT: { // 文本
                Log.d("[ZOZO]", "GroupToPersonMsg " + xmsg.getMessage() + "  togk  " + togk);
                didTranspondText(togk, xmsg.getMessage(), System.currentTimeMillis() / 1000, (byte) 1);
                showMiddleToast("转发成功");
                break;
            }
            case DBConst.MMT_VOICE: { // 语音
                String path = MsgMgr.instance(this)
                        .getLocalVoicePath(xmsg.getFromgk(), xmsg.getMessageid());
                didTranspondVoice(togk, path, xmsg.voiceduration, System.currentTimeMillis() / 1000, (byte) 1);
                // The success toast is skipped when no local voice path was found, though the hook
                // is still called.
                if (!path.isEmpty()) {
                    showMiddleToast("转发成功");
                }
                break;
            }
            case DBConst.MMT_VOICE_TEXT: { // 语音文字
                String path = MsgMgr.instance(this)
                        .getLocalVoicePath(xmsg.getFromgk(), xmsg.getMessageid());
                didTranspondVoiceText(togk, path, xmsg.voiceduration, xmsg.bigurl,
                        System.currentTimeMillis() / 1000, (byte) 1);
                if (!path.isEmpty()) {
                    showMiddleToast("转发成功");
                }
                break;
            }
            case DBConst.MMT_EMOTION: // 表情
                didTranspondEmotion(togk, xmsg.getMessage(), System.currentTimeMillis() / 1000, (byte) 1);
                showMiddleToast("转发成功");
                break;
            case DBConst.MMT_PICTURE: { // 图片
                String localpath = MsgMgr.instance(null)
                        .getLocalPicturePath(xmsg.getFromgk(), xmsg.getMessageid());
                File file = new File(localpath);
                // Pictures are forwarded only when the local file exists as a regular file;
                // otherwise a dialog explains instead.
                if (file.exists() && file.isFile()) {
                    didTranspondPhoto(togk, localpath, System.currentTimeMillis() / 1000, (byte) 1, false);
                    break;
                }
                showDialog(getString(R.string.dlg_title_hint), getString(R.string.transpond_file_not_exist),
                        null, null);
                break;
            }
            case DBConst.MMT_MAP: // 位置
                // Locations without coordinates are skipped without any message. bigurl is passed
                // as the local path and url as the place name.
                if (xmsg.location == null) {
                    break;
                }
                didTranspondGeoLocationsPhoto(togk, xmsg.bigurl, xmsg.url, xmsg.location.latitude,
                        xmsg.location.longitude, System.currentTimeMillis() / 1000, (byte) 1);
                showMiddleToast("转发成功");
                break;
            case DBConst.MMT_NAMECARD: { // 名片
                // A name card of the current chat partner is refused; any other card is rebuilt as
                // a User and sent only after confirmation.
                if (xmsg.ncgk == chatwith) {
                    showDialog(getString(R.string.dlg_title_hint),
                            getString(R.string.namecard_sendto_himself), null, null, "确定", null);
                    return;
                }
                final User user = new User();
                user.globalkey = xmsg.ncgk;
                user.name = xmsg.bigurl;
                user.avatar = xmsg.url;
                user.jxid = xmsg.ncjxid;
                String QueryStr = String.format(getString(R.string.transpond_namecard_query), user.name);
                showDialog(getString(R.string.dlg_title_hint), QueryStr, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        didTranspondNameCard(togk, user, System.currentTimeMillis() / 1000, (byte) 1);
                        BaseAsrChatActivity.super.cancelAlertDialog();
                    }
                }, null);
                break;
            }
            default:
                showButtomToast(R.string.transpond_not_support);
                break;
        }
    }

    protected void acquireWakeLock(Context context, long timeout) {
        try {
            // Creates and acquires a bright-screen wake lock only when the field is empty. The
            // timeout releases it by itself, and releaseWakeLock must clear the field before
            // another one can be taken.
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "zozo_msgcheckwakelock");
                wakeLock.acquire(timeout);
                Log.i("[ZOZO]", "acquireWakeLock:" + timeout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the lock if it is still held and clears the field in every case; exceptions are
     * only printed.
     */
    protected void releaseWakeLock() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        wakeLock = null;
    }

    /**
     * Which input area is active. onGlobalLayoutListener keeps only the panel matching this value
     * when the keyboard opens, and the list touch resets it to NONE.
     */
    protected static final int CURRENT_INPUT_NONE = 0;
    protected static final int CURRENT_INPUT_TEXT = 1;
    protected static final int CURRENT_INPUT_EMOTION = 2;
    protected static final int CURRENT_INPUT_MENU = 3;
    protected static final int CURRENT_INPUT_VOICE = 4;
    /**
     * Serves both as the asrHandler message code for the 60-second limit and, divided by 10, as
     * the 60-second start of the countdown.
     */
    protected static final int ASR_RECORD_TIME_60 = 600;
    protected int currentinput = CURRENT_INPUT_NONE;
    protected boolean chatedit_focused = false;
    /**
     * Set just before an emoji tap requests focus, and consumed by msgEditOnFocusChangeListener so
     * that this focus change opens no keyboard.
     */
    protected boolean focus_edit_by_emojiinput = false;

    /**
     * Set by an upward swipe, a cancelled touch or onDestroy, and read and reset by
     * onSpeexEncoderFinished. A new press clears it.
     */
    protected boolean bCancelRecord = false;

    protected ListView listViewMsg = null;
    protected ChatEditView messageEdt = null;
    protected TextView sendBtn = null; //发送按钮
    protected ImageButton recordAudioBtn = null;
    protected ImageButton recordAudioArrow = null;
    protected ImageView keyboardInputImg = null;
    protected ImageView soundVolumeImg = null;
    protected TextView soundCdTV = null;
    protected RelativeLayout soundVolumeLayout = null;

    protected ImageView audioInputImg = null;
    protected ImageView addPhotoBtn = null;
    protected ImageView addEmoBtn = null;
    protected RelativeLayout emoLayout = null;
    protected String audioSavePath = null;

    protected InputMethodManager inputManager = null;

    /**
     * -1 until known, then resolved on the first message event. chatwith is compared with contact
     * globalkeys and room ids.
     */
    protected long curCid;
    protected long chatwith;
    /**
     * When true, no read receipts are sent and the chat is never marked read.
     */
    protected boolean quietly;


    protected short curChattype;
    protected int roomType;
    protected LinearLayout baseRoot;

    /**
     * Integer.MIN_VALUE marks that the root's bottom has not been measured yet.
     */
    int rootBottom = Integer.MIN_VALUE;
    int keyboardHeight = 0;
    int menuPanelHeight = 0;
    /**
     * The last measured keyboard height, or the stored or default height from initSoftInputMethod,
     * used to size panels while switching to the keyboard. keyboardHeight drops to 0 when the
     * keyboard closes; this one does not.
     */
    int savedKeyboardHeight = 0;
    protected String currentInputMethod;

    protected boolean bCmuMode = false;

    /**
     * Whether a pull-to-refresh should load older messages; set by every load completion outside
     * room mode.
     */
    protected boolean bCanLoadMore = false;
    protected boolean bAutoDestroryMode = false;
    protected boolean loadingMoreMessage = false;

    protected boolean bHasRecordAuth = false;

    protected boolean isRoomMode = false;
    /**
     * Pending read receipts keyed by message id. onCellDisplayed and media taps fill it, the
     * 5-second timer and onStop send it, and onDestroy sets it to null.
     */
    protected Map<Long, XReadStateModel> sendReadStateQueueDict = new HashMap<Long, XReadStateModel>();

    // 待转发的消息
    protected XMessageModel tran_msg;

    // 未读消息定时器
    protected Handler unreadCheckTimer;
    protected Runnable unreadCheckRunable;

    protected PowerManager.WakeLock wakeLock;

    // 正在输入通知的上次发送时间（秒）
    private long inputTime = 0;

    protected TextView asr_text = null; // 音转字的字幕条
    protected MyRecognizer myRecognizer; //  语音识别
    /**
     * A new encoder is created for each recording in asrStart and runs on encodeThread. onAsrAudio
     * feeds it, and asrStop or asrCancel end it.
     */
    private SpeexEncoder encoder; /* 对pcm数据编码 */
    private Thread encodeThread;

    private ChatRecogListener statusListener;
    private RobRedBagDialog mRobRedBagDialog;

    // for sensor
    protected SensorManager sensorManager = null;

    protected Sensor sensor = null;

    /**
     * Two-way handshake for sending a voice message: asr_finished is set when recognition ends and
     * spx_finished when the encoder finishes. Whichever arrives second sends using spx_filepath,
     * asrVoiceText and asr_voicelen, then clears its own flag; asrStart resets both.
     */
    protected int asr_voicelen = 0;
    private boolean asr_finished = false;
    private boolean spx_finished = false;
    private String spx_filepath = "";

    protected ArrayList<Object> msgArray = null;
    protected C1_MessageAdapter msgAdapter = null;

    protected Handler asrHandler = null;

    private boolean isAsrRecording = false;
    private long tAsrBeginTime = 0;
    protected String asrVoiceText = "";
    private byte[] audio_data_unused = null; // 检测到的未满320字节的数据

    protected Dialog soundVolumeDialog = null;

    // The two panels
    protected RelativeLayout addOthersPanelView = null;
    protected RelativeLayout voicePanelView = null;

    protected ImageView backgroudImageView = null;

    protected float x1 = 0;
    /**
     * y1 is the press position and y2 the latest move or release position; onTouch compares them
     * against 180 pixels.
     */
    protected float y1 = 0;
    protected float x2 = 0;
    protected float y2 = 0;

    protected String takePhotoSavePath = "";

    protected TextView textView_new_msg_tip = null;

    /**
     * 0 until the first layout pass; onGlobalLayoutListener compares each new list height against
     * it.
     */
    protected int lastLVHeight = 0;

    /**
     * List position of the voice row last tapped. The value 0 stops the auto-play chain.
     */
    private int voiceIndex = 0;


    /**
     * Splits the recognizer's PCM into 320-byte blocks for the encoder. Bytes left over from the
     * previous call are put in front, and if the total is still under 320 all of it is kept for
     * next time. Otherwise each whole block is turned into shorts and passed to encoder.putData,
     * and any tail under 320 bytes is kept. For example, 100 saved bytes plus 700 new make 800:
     * two blocks (640 bytes) go out and 160 are kept.
     */
    @Override
    public void onAsrAudio(byte[] data, int offset, int length) {
        /* 1. 组包 */
        byte[] alldata;
        if (audio_data_unused != null && audio_data_unused.length > 0) {
            int len = audio_data_unused.length + length;
            alldata = new byte[len];
            System.arraycopy(audio_data_unused, 0, alldata, 0, audio_data_unused.length);
            System.arraycopy(data, offset, alldata, audio_data_unused.length, length);
        } else {
            alldata = new byte[length];
            System.arraycopy(data, offset, alldata, 0, length);
        }

        if (alldata.length < 320) {
            audio_data_unused = new byte[alldata.length];
            System.arraycopy(alldata, 0, audio_data_unused, 0, alldata.length);
            return;
        }
        int ptr = 0;
        int len = alldata.length;

        while (len - ptr >= 320) {
            byte[] sixtybytes = new byte[320];
            System.arraycopy(alldata, ptr, sixtybytes, 0, 320);
            ptr += 320;

            short[] shorts = Helper.toShortArray(sixtybytes);
            encoder.putData(shorts, shorts.length);

            Log.d("[ZOZO]", "onAsrAudio offset=" + offset + " length=" + length + " data.length=" + data.length + " alldata.len" + alldata.length
                    + " ptr=" + ptr + " short.length=" + shorts.length);
        }

        if (len - ptr > 0) {
            int r_len = len - ptr;
            audio_data_unused = new byte[r_len];
            System.arraycopy(alldata, ptr, audio_data_unused, 0, r_len);
            Log.d("[ZOZO]", "===============>copy 剩余数据，长度=" + r_len);
        } else {
            audio_data_unused = null;
        }
    }

    @Override
    public void onAsrVolume(int volumePercent, int volume) {
        // The raw volume, not the percentage, picks the meter image.
        Log.d("[ZOZO]", "onAsrVolume volumePercent=" + volumePercent + " volume=" + volume);
        onReceiveMaxVolume(volume);
    }

    @Override
    public void onSpeexEncoderFinished(String spxfilepath, float time) {
        // Runs when the encoder closes its file. A cancelled recording is thrown away and the
        // cancel flag cleared, so the next recording starts clean.
        if (bCancelRecord) {
            // 不发送
            bCancelRecord = false;
            return;
        }

        // An empty path shows the too-short background for 700 ms and sends nothing.
        if (spxfilepath.length() == 0) {
            Log.d("[ZOZO]", "RECORD_AUDIO_FINISHED ERROR");

            soundVolumeImg
                    .setVisibility(View.GONE);
            soundVolumeLayout
                    .setBackgroundResource(R.drawable.sound_volume_short_tip_bk);
            soundVolumeDialog.show();

            handler.postDelayed
                    (
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (soundVolumeDialog.isShowing()) {
                                        soundVolumeDialog.dismiss();
                                    }
                                }
                            },
                            700
                    );
            return;
        }

        spx_filepath = spxfilepath;

        Log.d("[ZOZO]", "HandlerConstant.RECORD_AUDIO_FINISHED: " + time);
        // A recording under 0.5 seconds is not sent either. The recognized text is also cleared so
        // it cannot ride along with the next recording.
        if (time < 0.5) {
            soundVolumeImg
                    .setVisibility(View.GONE);
            soundVolumeLayout
                    .setBackgroundResource(R.drawable.sound_volume_short_tip_bk);
            soundVolumeDialog.show();

            handler.postDelayed
                    (
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (soundVolumeDialog.isShowing()) {
                                        soundVolumeDialog.dismiss();
                                    }
                                }
                            },
                            700
                    );

            asrVoiceText = "";
            asr_text.setText(asrVoiceText);

            return;
        }

        // The duration is capped at 60 seconds and rounded to the nearest second: 3.4 s gives
        // (34+5)/10 = 3.9, stored as 3, while 3.6 s gives 4.1, stored as 4.
        if (time > 60) {
            time = 60;
        }
        int time_v = (int) ((time * 10 + 5) / 10);

        asr_voicelen = time_v;
        spx_finished = true;
        // If recognition finished first, the voice is sent from here; otherwise the status-70
        // branch of asrHandleMsg sends it when recognition ends.
        if (asr_finished) {
            // 发送
            long ts = MsgMgr.instance(BaseAsrChatActivity.this)
                    .getTime();
            didSendVoice(spx_filepath, asrVoiceText, asr_voicelen, ts);
            spx_finished = false;
            asrVoiceText = "";
            asr_text.setText(asrVoiceText);

            Log.d("[ZOZO]", "onSpeexEncoderFinished 后到，从这里发送语音");

        }

    }


    protected void asrHandleMsg(Message msg) {
        Log.d("[ZOZO]", "asrHandleMsg=" + (String) msg.obj + " what=" + msg.what);

        // Runs on the thread that created asrHandler. Codes 30 and 40 carry the text recognized so
        // far in msg.obj, shown live in asr_text; other listed codes are ignored.
        switch (msg.what) {
            case 1:
            case 10:
            case 20:
                break;

            case 30:
            case 40:
                // 识别中的文字
                asrVoiceText = (String) msg.obj;
                asr_text.setText(asrVoiceText);
                break;

            case 50:
                break;

            // Recognition has ended: the voice is sent from here only if the encoder already
            // finished, otherwise onSpeexEncoderFinished sends it later.
            case 70:
                // 识别结束
                asr_finished = true;
                if (spx_finished) {
                    // 发送
                    long ts = MsgMgr.instance(BaseAsrChatActivity.this)
                            .getTime();
                    didSendVoice(spx_filepath, asrVoiceText, asr_voicelen, ts);
                    asr_finished = false;
                    asrVoiceText = "";
                    asr_text.setText(asrVoiceText);
                    Log.d("[ZOZO]", "ChatRecogListener STATUS_ASRFINISH 后到，从这里发送语音");
                }
                break;

            // Posted by the timer thread after 60 seconds. It stops recording just as a release
            // would, closes the dialog and restores the button image.
            case ASR_RECORD_TIME_60:
                Log.d("[ZOZO]", "ASR_RECORD_TIME_60");
                asrStop();
                if (soundVolumeDialog.isShowing()) {
                    soundVolumeDialog.dismiss();
                }

                recordAudioBtn.setImageResource(R.drawable.voicebtn);
                break;
            default:
                break;
        }
    }


    /* 识别一段话 */
    protected Map<String, Object> fetchParams() {
        // The language setting nasrlang selects one of four pid values: 1, 2 and 3 each have their
        // own, and any other value keeps the first. The two accept flags ask for the volume and
        // raw PCM callbacks consumed in onAsrVolume and onAsrAudio.
        int pid = 15372;

        int nlang = SettingMgr.instance(BaseAsrChatActivity.this).appSetting.nasrlang;
        switch (nlang) {
            case 1:
                pid = 16372;
                break;
            case 2:
                pid = 1837;
                break;

            case 3:
                pid = 17372;
                break;
        }

        Map<String, Object> params = new HashMap<String, Object>();

        params.put("pid", pid);
        params.put("vad", "touch");
        // 返回音频音量数据
        params.put("accept-audio-volume", true);

        // PCM数据回调
        params.put("accept-audio-data", true);

        return params;
    }

    protected void asrStart() {
        // Starts one recording. Any playback is stopped, a new Speex encoder opens on a fresh
        // audio path, and the recognized text, duration and both finish flags are reset. Then the
        // timer thread, the encoder thread, the recognizer and the on-screen countdown start in
        // that order.
        if (AudioPlayerHandler.getInstance().isPlaying()) {
            AudioPlayerHandler.getInstance().stopPlayer();
        }

        audioSavePath = Helper.getAudioSavePath(Login
                .instance().globalkey, BaseAsrChatActivity.this);
        Log.d("[ZOZO]", "start -- audioSavePath=" + audioSavePath);

        // encode record -- speex_audio
        encoder = new SpeexEncoder(audioSavePath, 16000, BaseAsrChatActivity.this);
        encodeThread = new Thread(encoder);
        encoder.setRecording(true, 0);

        Log.d("[ZOZO]", "chat#audio#encoder thread starts");

        /* 定时器, max_time second */
        isAsrRecording = true;
        tAsrBeginTime = System.currentTimeMillis();
        asrVoiceText = "";
        asr_voicelen = 0;
        asr_finished = false;
        spx_finished = false;
        asr_text.setText(asrVoiceText);

        // Polls every 500 ms while recording. After 60 seconds it posts ASR_RECORD_TIME_60 to
        // asrHandler and exits, so the stop itself runs on the UI thread. When asrStop clears
        // isAsrRecording, the loop ends within one sleep.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isAsrRecording) {
                    long tnow = System.currentTimeMillis();
                    if (tnow - tAsrBeginTime >= 60 * 1000) {
                        Message msg = asrHandler.obtainMessage();
                        {
                            msg.what = BaseAsrChatActivity.ASR_RECORD_TIME_60;
                            asrHandler.sendMessage(msg);
                        }
                        break;
                    }

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                Log.d("[ZOZO]", "chat#audio#timer thread ends");
            }
        }).start();

        encodeThread.start();

        Map<String, Object> params = fetchParams();

        if (myRecognizer != null) {
            myRecognizer.start(params);
        }

        createCDTimer();
    }


    protected void asrStop() {
        // The duration is wall time since asrStart in seconds; for example 4200 ms gives 4.2. The
        // encoder receives it with setRecording(false, time), and its finish callback then decides
        // whether to send. encoder must have been set by asrStart.
        isAsrRecording = false;
        if (myRecognizer != null) {
            myRecognizer.stop();
        }
        float time = (float) ((System.currentTimeMillis() - tAsrBeginTime) / 1000.0);
        encoder.setRecording(false, time);

        stopCDTimer();
    }


    /**
     * Like asrStop, but cancels the recognizer instead of stopping it. It does not clear
     * isAsrRecording; onDestroy does that itself before calling it.
     */
    protected void asrCancel() {
        if (myRecognizer != null) {
            myRecognizer.cancel();
        }
        float time = (float) ((System.currentTimeMillis() - tAsrBeginTime) / 1000.0);
        encoder.setRecording(false, time);

        stopCDTimer();
    }

    private Handler _countdownTimer;
    private Runnable _countdownRunable;
    private int _countdownidx = 0;

    /**
     * _countdownidx starts at ASR_RECORD_TIME_60 / 10 = 60 and drops by one each second. The
     * remaining seconds appear in the dialog from 10 down, so after 50 ticks it shows 10. The
     * timer stops at 0 or when recording ends.
     */
    private void createCDTimer() {
        _countdownTimer = new Handler();
        _countdownRunable = new Runnable() {
            @Override
            public void run() {
                _countdownidx--;
                if (!isAsrRecording || _countdownidx <= 0) {
                    return;
                }

                if (soundCdTV != null) {
                    if (_countdownidx <= 10) {
                        soundCdTV.setText(_countdownidx + "");
                    }
                }

                _countdownTimer.postDelayed(this, 1000);
            }
        };
        _countdownidx = ASR_RECORD_TIME_60 / 10;
        _countdownTimer.postDelayed(_countdownRunable, 1000);
    }

    private void stopCDTimer() {
        // Clears the pending tick and resets the counter, so a new recording starts from 60 again.
        if (_countdownTimer != null) {
            _countdownTimer.removeCallbacks(_countdownRunable);
            _countdownTimer = null;
            _countdownRunable = null;
            _countdownidx = 0;
        }
    }

    /**
     * Main-thread handler for delayed UI work: posted photo sends, dialog dismissal, stopping the
     * spinner and resetting the typing title.
     */
    protected Handler handler = new Handler();

    private void redBagChatDialogShow(String smg, String sendName, String avatar, long fromgk, int i, String blessing) {
        // A new dialog replaces mRobRedBagDialog on each call. Modes 0 and 1 pass smg straight
        // through, and any other mode shows an already-claimed text in mode 2.
        mRobRedBagDialog = new RobRedBagDialog(BaseAsrChatActivity.this);

        if (i == 1) {
            mRobRedBagDialog.setMoneyAndMode(smg, i, blessing);
        } else if (i == 0) {
            mRobRedBagDialog.setMoneyAndMode(smg, i, blessing);
        } else {
            mRobRedBagDialog.setMoneyAndMode("红包已经领过了," + "", 2, blessing);
        }

        mRobRedBagDialog.setName(sendName);
        mRobRedBagDialog.setAvatar(avatar, fromgk);
        mRobRedBagDialog.setCloseOnClikListener(
                new RobRedBagDialog.onCloseOnClikListener() {
                    @Override
                    public void onCloseClick() {
                        mRobRedBagDialog.dismiss();
                    }
                }

        );
        mRobRedBagDialog.setDetailOnClikListener(
                new RobRedBagDialog.onDetailOnClikListener() {
                    @Override
                    public void onDetailClick() {

                    }
                }
        );
        mRobRedBagDialog.show();
    }


    /**
     * typeInt selects the flow. 0 claims at once with an empty answer; 3 and 4 first ask for a password.
     * Any other value does nothing.
     */
    private void robRedBag(final int typeInt, final int bagid, final long fromgk, final String fName, final String avatar, final String blessing, String hint) {
        switch (typeInt) {
            case 0: {
                String answer = "";
                //普通红包  没有口令 直接请求领红包接口

                fetchRobRedbag(typeInt, bagid, fromgk, fName, avatar, blessing, answer);
                break;
            }
            case 3: {
                //口令输入框
                LayoutInflater inflater = LayoutInflater.from(this);
                View layout = inflater.inflate(R.layout.dialog_chatredbag_pwdinput, null);
                TextView tvName = (TextView) layout.findViewById(R.id.dl_tv_nickname);
                tvName.setText(fName);
                TextView tvBlessing = (TextView) layout.findViewById(R.id.dl_tv_hint);
                tvBlessing.setText(hint);
                final Dialog dialog = new Dialog(BaseAsrChatActivity.this);
                dialog.setCancelable(true);
                dialog.setContentView(layout);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//将对话框背景设置透明。
                TextView closeButton = (TextView) layout.findViewById(R.id.dl_close);
                final TextView sureButton = (TextView) layout.findViewById(R.id.button_answered_confirm);
                String imgaviconUriString;
                ImageView hearIcon = (ImageView) layout.findViewById(R.id.dl_iv_avatar);
                String headiconURL = MsgMgr.instance(BaseAsrChatActivity.this).getLocalAvatarPath(fromgk);
                File imgefile = new File(headiconURL);
                if (imgefile.exists() && imgefile.isFile()) {
                    //头像路径是正常的
                    imgaviconUriString = "file://" + headiconURL;
                } else {
                    //使用网络头像
                    imgaviconUriString = WebMgr.composeAvatarPath(avatar);
                }
                ImageLoader.getInstance().displayImage(imgaviconUriString, hearIcon, ImageLoadTool.optionsAvatar);
                //确定按钮触发的事件
                final EditText rob_dl_input = (EditText) layout.findViewById(R.id.dl_et_inputpwd_guess);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                sureButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmPassword();
                        dialog.dismiss();
                    }

                    private void confirmPassword() {
                        String answer = rob_dl_input.getText().toString().trim();
                        fetchRobRedbag(typeInt, bagid, fromgk, fName, avatar, blessing, answer);
                    }
                });

                Context dialogContext = dialog.getContext();
                // Looks up the platform title divider by name and clears its colour when it is
                // present.
                int dialodTextTitleId = dialogContext.getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = dialog.findViewById(dialodTextTitleId);
                if (divider != null) {
                    divider.setBackgroundColor(0);
                }
                dialog.show();


                // The dialog takes 75% of the screen width and 50% of its height, so 810 by 960 on
                // 1080x1920. A touch outside does not close it.
                DisplayMetrics dm = dialogContext.getResources().getDisplayMetrics();

                int width = dm.widthPixels;
                int hight = dm.heightPixels;
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.width = (int) (width * 0.75);
                lp.height = (int) (hight * 0.5);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setAttributes(lp);


                break;
            }
            case 4: {
                //口令输入框
                LayoutInflater inflater = LayoutInflater.from(this);
                View layout = inflater.inflate(R.layout.dialog_chatredbag_pwdinput, null);
                TextView tvName = (TextView) layout.findViewById(R.id.dl_tv_nickname);
                tvName.setText(fName);

                TextView tvBlessing = (TextView) layout.findViewById(R.id.dl_tv_hint);
                tvBlessing.setText(hint);

                final Dialog dialog = new Dialog(BaseAsrChatActivity.this);
                dialog.setCancelable(true);
                dialog.setContentView(layout);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//将对话框背景设置透明。

                TextView closeButton = (TextView) layout.findViewById(R.id.dl_close);
                final TextView sureButton = (TextView) layout.findViewById(R.id.button_answered_confirm);

                String imgaviconUriString;
                ImageView hearIcon = (ImageView) layout.findViewById(R.id.dl_iv_avatar);
                String headiconURL = MsgMgr.instance(BaseAsrChatActivity.this).getLocalAvatarPath(fromgk);
                File imgefile = new File(headiconURL);
                if (imgefile.exists() && imgefile.isFile()) {
                    //头像路径是正常的
                    imgaviconUriString = "file://" + headiconURL;
                } else {
                    //使用网络头像
                    imgaviconUriString = WebMgr.composeAvatarPath(avatar);
                }
                ImageLoader.getInstance().displayImage(imgaviconUriString, hearIcon, ImageLoadTool.optionsAvatar);


                //确定按钮触发的事件
                final EditText rob_dl_input = (EditText) layout.findViewById(R.id.dl_et_inputpwd_guess);


                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                sureButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmPassword();
                        dialog.dismiss();
                    }

                    private void confirmPassword() {
                        String answer = rob_dl_input.getText().toString().trim();
                        fetchRobRedbag(typeInt, bagid, fromgk, fName, avatar, blessing, answer);
                    }
                });

                Context dialogContext = dialog.getContext();
                int dialodTextTitleId = dialogContext.getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = dialog.findViewById(dialodTextTitleId);
                if (divider != null) {
                    divider.setBackgroundColor(0);
                }
                dialog.show();


                DisplayMetrics dmnine = dialogContext.getResources().getDisplayMetrics();

                int width = dmnine.widthPixels;
                int hight = dmnine.heightPixels;
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.width = (int) (width * 0.75);
                lp.height = (int) (hight * 0.5);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setAttributes(lp);
                break;
            }
            default:
                break;
        }
    }

    private void fetchRobRedbag(final int typeInt, final int bagid, final long fromgk, final String fName, final String avatar, final String blessing, final String answer) {
        // Asks the server for the bag with the user's session and the answer, which is empty for
        // plain bags. Only ssid 0 means a server reply; anything else shows a network error toast.
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "getredbag");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("bagid", bagid);
        params.put("answer", answer);
        Log.d("[ZOZO]", "params抢聊天红包的 bagid=" + bagid);
        WebMgr.instance().request_Redbag(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int ssid) {
                if (ssid == 0) {
                    int status = json.optInt("status");
                    // Status 1 shows the amount from 'data' and notifies the chat with 'b'
                    // followed by JSON holding the claimer's name, the claimer's globalkey, the
                    // bag id, the sender's name and the sender's id. The codes 1121 to 1126 map to
                    // toasts, except 1122, which shows the dialog in mode 2; unknown codes are
                    // shown raw.
                    if (status == 1)//取到红包数据
                    {
                        String money = json.optString("data");

                        redBagChatDialogShow(money, fName, avatar, fromgk, 1, blessing);
                        try {
                            //成功领取红包后,发送消息给对方
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("u", Login.instance().curLoginUser.name);
                            jsonObject.put("g", Login.instance().globalkey);
                            jsonObject.put("d", bagid);
                            jsonObject.put("n", fName);// 发包人姓名
                            jsonObject.put("i", fromgk);// 发包人id
                            String conectString = "b" + jsonObject.toString();
                            long ts = System.currentTimeMillis() / 1000;
                            MsgMgr.instance(BaseAsrChatActivity.this).doSendMsgExtend_RedbagMessage(conectString, chatwith, (byte) 1, (byte) 1, (byte) 12, ts);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (status == 1121) {
                        showMiddleToast("红包不存在...");
                    } else if (status == 1122) {
                        redBagChatDialogShow("0", fName, avatar, fromgk, 2, blessing);

                    } else if (status == 1123) {
                        showMiddleToast("红包以领过不能重复...");//红包以领取过不能重复

                    } else if (status == 1124) {
                        showMiddleToast("自己发的红包不能领...");

                    } else if (status == 1125) {
                        showMiddleToast("红包已过期...");

                    } else if (status == 1126) {
                        showMiddleToast("密码错误,请再试一次...");

                    } else {
                        showMiddleToast("status" + status);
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

    public void getdraftContent() {
        Log.d("[ZOZO]", "getdraftContent存");
        // Restores the draft saved in onDestroy, or empty text when there is none. setText passes
        // through onTextChanged just as typing does.
        SharedPreferences sharedPreferences = getSharedPreferences("config" + Login.instance().globalkey, MODE_PRIVATE);
        String content = sharedPreferences.getString("darft_content" + chatwith, "").toString();
        messageEdt.setText(content);
    }

    public void onEventMainThread(AudioEvent aevent) {
        switch (aevent) {
            case ANIMOTION_STOP_PLAY: {
                Log.d("[ZOZO]", "暂停了哦我将播放下一条" + "   voiceIndex" + voiceIndex + " msgArraysize" + msgArray.size());
                // When a clip finishes, playback continues with the next row if it is an incoming
                // voice or voice-text message that has not been read. The chain stops at position
                // 0, at the last row, at a non-message row or at a voice already read.
                if (voiceIndex != 0 && msgArray.size() - 1 > voiceIndex
                        && msgArray.get(voiceIndex + 1) instanceof XMessageModel) {
                    XMessageModel vocieMessage = (XMessageModel) msgArray.get(voiceIndex + 1);
                    Log.d("[ZOZO]", "vocieMessage   vocieMessage.getMsgtype()" + vocieMessage.getMsgtype() + " vocieMessage.getMsgdir()" + vocieMessage.getMsgdir());
                    // 自动播放下一条未读的收到的语音
                    if (vocieMessage != null && (vocieMessage.getMsgtype() == DBConst.MMT_VOICE || vocieMessage.getMsgtype() == DBConst.MMT_VOICE_TEXT) && vocieMessage.getMsgdir() == DBConst.MD_TOME) {
                        if (vocieMessage.getMsgstate() == DBConst.MS_VOICEMSG_READ) {
                            //已读过消息状态
                            return;
                        }
                        Log.d("[ZOZO]", "我将播放下一条  listViewMsg.getChildCount()" + listViewMsg.getChildCount());
                        listViewMsg.getChildCount();

                        // The next cell view is built fresh through the adapter instead of being
                        // taken from the list. The tap handler is then re-entered with position
                        // voiceIndex + 1, which sets voiceIndex again so the chain carries on.
                        View view = msgAdapter.getView(voiceIndex + 1, null, listViewMsg);

                        multiMediaMessageDidSelectedOnMessage(vocieMessage, voiceIndex + 1, view);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
