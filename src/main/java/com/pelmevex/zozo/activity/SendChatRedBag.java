/*
 * Lets the user pick which kind of red packet to send from a chat: ordinary, password or question.
 * Each choice starts its own activity, and this chooser stays open until the back text is tapped
 * or an MME_PREPAIREDBAG event arrives on the EventBus. The activity registers with the bus in
 * onCreate and unregisters in onDestroy, so the event is only handled while the screen exists.
 */
package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.event.MsgMgrEvent;

import de.greenrobot.event.EventBus;

/**
 * 从聊天界面点击红包按钮弹出的activity
 * 发红包的类型选择界面
 *
 */
public class SendChatRedBag extends BaseActivity implements View.OnClickListener {

    TextView title;
    TextView back;
    private View redBag1;
    private View redBag2;
    private View redBag3;
    TextView notify_redBag;

    TextView commonRedBag;       // 普通红包
    View commonRedBag_V;         // 普通红包指示View
    TextView commandKey;         // 口令红包
    View commandKey_V;           // 口令红包指示View

    RelativeLayout setCommandKey;   // 设置口令的布局

    EditText input_cash;         // 输入的金额
    EditText wishText;           // 祝福语输入的文字

    EditText commandText;        // 口令红包的输入框
    private String got_redPocketpayPwd;

    TextView bt_inPutMoney;
    TextView moneyTV;
    /**
     * Read from the "ISP2P" extra, false when the extra is absent.
     */
    boolean isP2P;               // 是否是单聊界面传过来的
    /**
     * Starts at 0.
     */
    int deliver_type = 0;        // 投递类型（默认为0）
    String get_cash;             // 填写的金额
    String get_Pocket_Num;       // 填写的红包个数
    String md5pwd_F;
    String TAG = SendChatRedBag.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_chatsend_redbag_choose);

        isP2P = getIntent().getBooleanExtra("ISP2P", false);
        initView();
        initData();

        /**
         *注册事件总线（优先级130）
         */
        EventBus.getDefault().register(this, 130);
    }

    /**
     * Runs on the main thread for every MsgMgrEvent posted while registered; only MME_PREPAIREDBAG
     * closes the chooser, and all other events are ignored.
     */
    public void onEventMainThread(MsgMgrEvent msgMgrEvent) {
        switch (msgMgrEvent.event) {
            case MME_PREPAIREDBAG: // 准备红包
                SendChatRedBag.this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * The back text and the three choice cards all use this activity as their click listener, and
     * onClick tells them apart by view id.
     */
    private void initView() {
        back = (TextView) findViewById(R.id.tv_choose_redbag_back);
        back.setOnClickListener(this);
        redBag1 = findViewById(R.id.chat_common_bag);
        redBag1.setOnClickListener(this);
        redBag2 = findViewById(R.id.chat_password_bag);
        redBag2.setOnClickListener(this);
        redBag3 = findViewById(R.id.chat_question_bag);
        redBag3.setOnClickListener(this);
    }

    private void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_choose_redbag_back:
                SendChatRedBag.this.finish();
                break;
            case R.id.chat_common_bag:
                sendCommonRedBag();
                break;
            case R.id.chat_password_bag:
                sendPwdRedBag();
                break;
            case R.id.chat_question_bag:
                sendQuestionRedBag();
                break;
        }
    }


    /**
     * Each choice screen is started with no extras; the chooser itself stays underneath it until
     * finished.
     */
    private void sendCommonRedBag() {
        startActivity(new Intent(SendChatRedBag.this, ChatCommonRedBagActivity.class));
    }

    private void sendPwdRedBag() {
        startActivity(new Intent(SendChatRedBag.this, ChatPwdRedBagActivity.class));
    }

    private void sendQuestionRedBag() {
        startActivity(new Intent(SendChatRedBag.this, ChatQuestionRedBagActivity.class));
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops further events from reaching this destroyed instance.
        super.onDestroy();
        /**
         *取消事件总线
         */
        EventBus.getDefault().unregister(this);
    }

    private void showPWDInputDialog() {
    }

    private void confirmPwd() {
    }

    private void checkRedBagInfo() {
    }
}
