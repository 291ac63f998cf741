// Stand-in for com.baidu.aip.asrwakeup3.core.recog.listener.MessageStatusRecogListener (Baidu
// speech demo core, not served): turns recogniser events into handler messages whose what is
// the IStatus state and whose obj is a text line.
package com.baidu.aip.asrwakeup3.core.recog.listener;

import android.os.Handler;
import android.os.Message;

import com.baidu.aip.asrwakeup3.core.recog.IStatus;

public class MessageStatusRecogListener implements IRecogListener, IStatus {
    private final Handler handler;
    /** Where the recorded audio goes. */
    private final AsrAudioData audioData;

    public MessageStatusRecogListener(Handler handler, AsrAudioData audioData) {
        this.handler = handler;
        this.audioData = audioData;
    }

    @Override
    public void onAsrReady() {
        send(STATUS_READY, "recognition started", false);
    }

    @Override
    public void onAsrFinishError(int errorCode, String errorMessage) {
        send(STATUS_FINISHED, "recognition error " + errorCode + ": " + errorMessage, false);
    }

    /** The PCM goes straight to the receiver, on the recording thread, in order. */
    @Override
    public void onAsrAudio(byte[] data, int offset, int length) {
        if (audioData != null) {
            audioData.onAsrAudio(data, offset, length);
        }
    }

    /** The volume is for the screen, so it is handed over on the handler's thread. */
    @Override
    public void onAsrVolume(final int volumePercent, final int volume) {
        if (audioData != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    audioData.onAsrVolume(volumePercent, volume);
                }
            });
        }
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
