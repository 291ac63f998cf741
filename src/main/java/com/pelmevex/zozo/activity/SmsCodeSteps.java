package com.pelmevex.zozo.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

/**
 * The SMS code steps of registering, resetting the login password and changing the phone:
 * SMSSDK's events are handed to the main thread, the send button counts down before it sends
 * again, and the screen hears when the code checked out or a step failed.
 */
public class SmsCodeSteps {

    public interface Listener {
        /** SMSSDK accepted the code (event 3). */
        void onCodeChecked();

        /** Sending or checking the code failed; the progress bar is already hidden. */
        void onStepFailed();
    }

    private static final int SMSCODECOUNTDOWN = 90;

    private final BaseActivity activity;
    private final Button sendCaptcha;
    private final Listener listener;
    private final EventHandler smseh;
    private int countdown = 0;

    public SmsCodeSteps(BaseActivity activity, Button sendCaptcha, Listener listener) {
        this.activity = activity;
        this.sendCaptcha = sendCaptcha;
        this.listener = listener;
        // SMSSDK may call back on another thread, so every event is handed to the handler.
        smseh = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        };
        SMSSDK.registerEventHandler(smseh);
    }

    /** Called from the screen's onDestroy. */
    public void release() {
        SMSSDK.unregisterEventHandler(smseh);
        countdown = 0;
    }

    /** Asks SMSSDK for a code to the phone and starts the countdown on the send button. */
    public void send(String phone) {
        SMSSDK.getVerificationCode("86", phone);
        activity.showProgressBar(true, "正在发送验证码");
        sendCaptcha.setEnabled(false);
        sendCaptcha.setText(SMSCODECOUNTDOWN + "秒重新发送");
        countdown = SMSCODECOUNTDOWN;
        timerHandler.postDelayed(timerRunable, 1000);
    }

    // event 2: code sent, 3: code checked; result -1 is success.
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            if (result == -1) {
                if (event == 3) {
                    listener.onCodeChecked();
                } else if (event == 2) {
                    Toast.makeText(activity, "验证码已经发送", Toast.LENGTH_SHORT).show();
                    activity.showProgressBar(false);
                }
            } else {
                if (event == 3) {
                    Toast.makeText(activity, "验证码错误,请输入正确的验证码", Toast.LENGTH_SHORT).show();
                } else if (event == 2) {
                    Toast.makeText(activity, "验证码发送失败,请稍候重试", Toast.LENGTH_SHORT).show();
                }
                activity.showProgressBar(false);
                listener.onStepFailed();
            }
        }
    };

    private final Runnable timerRunable = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown > 0) {
                sendCaptcha.setText(countdown + "秒重新发送");
                timerHandler.postDelayed(timerRunable, 1000);
            } else {
                sendCaptcha.setText("重新发送");
                sendCaptcha.setEnabled(true);
            }
        }
    };
    private final Handler timerHandler = new Handler();
}
