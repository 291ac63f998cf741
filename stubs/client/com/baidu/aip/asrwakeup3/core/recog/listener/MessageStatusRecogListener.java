// Stand-in for com.baidu.aip.asrwakeup3.core.recog.listener.MessageStatusRecogListener (Baidu
// speech demo core, not served): turns recogniser events into handler messages whose what is
// the IStatus state and whose obj is a text line.
package com.baidu.aip.asrwakeup3.core.recog.listener;

import android.os.Handler;
import android.os.Message;

import com.baidu.aip.asrwakeup3.core.recog.IStatus;

public class MessageStatusRecogListener extends HandlerRecogListener implements IStatus {
    public MessageStatusRecogListener(Handler handler, AsrAudioData audioData) {
        super(handler, audioData);
    }

    @Override
    public void onAsrReady() {
        send(STATUS_READY, "recognition started", false);
    }

    @Override
    public void onAsrFinishError(int errorCode, String errorMessage) {
        send(STATUS_FINISHED, "recognition error " + errorCode + ": " + errorMessage, false);
    }

    @Override
    public void onAsrExit() {
        send(STATUS_NONE, "recognition ended", false);
    }

    /**
     * arg2 is 1 only for a final result.
     */
    private void send(int what, String text, boolean finalResult) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg2 = finalResult ? 1 : 0;
        msg.obj = text;
        handler.sendMessage(msg);
    }
}
