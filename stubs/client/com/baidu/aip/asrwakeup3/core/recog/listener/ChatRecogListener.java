// Stand-in for com.baidu.aip.asrwakeup3.core.recog.listener.ChatRecogListener (Baidu speech
// demo core, not served): recogniser events as handler messages for the chat screen.
// what 10 = started, 70 = recognition over (the text so far stands); obj is a text line.
package com.baidu.aip.asrwakeup3.core.recog.listener;

import android.os.Handler;
import android.os.Message;

public class ChatRecogListener extends HandlerRecogListener {
    public static final int MSG_READY = 10;
    public static final int MSG_FINISH = 70;

    public ChatRecogListener(Handler handler, AsrAudioData audioData) {
        super(handler, audioData);
    }

    @Override
    public void onAsrReady() {
        send(MSG_READY, "recognition started");
    }

    @Override
    public void onAsrFinishError(int errorCode, String errorMessage) {
        send(MSG_FINISH, "recognition error " + errorCode + ": " + errorMessage);
    }

    @Override
    public void onAsrExit() {
    }

    private void send(int what, String text) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = text;
        handler.sendMessage(msg);
    }
}
