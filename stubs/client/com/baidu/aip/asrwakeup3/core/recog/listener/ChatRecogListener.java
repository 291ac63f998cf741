// Stand-in for com.baidu.aip.asrwakeup3.core.recog.listener.ChatRecogListener (Baidu speech
// demo core, not served): recogniser events as handler messages for the chat screen.
// what 10 = started, 70 = recognition over (the text so far stands); obj is a text line.
package com.baidu.aip.asrwakeup3.core.recog.listener;

import android.os.Handler;
import android.os.Message;

public class ChatRecogListener implements IRecogListener {
    public static final int MSG_READY = 10;
    public static final int MSG_FINISH = 70;

    private final Handler handler;
    /** Where the recorded audio goes. */
    private final AsrAudioData audioData;

    public ChatRecogListener(Handler handler, AsrAudioData audioData) {
        this.handler = handler;
        this.audioData = audioData;
    }

    @Override
    public void onAsrReady() {
        send(MSG_READY, "recognition started");
    }

    @Override
    public void onAsrFinishError(int errorCode, String errorMessage) {
        send(MSG_FINISH, "recognition error " + errorCode + ": " + errorMessage);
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
    }

    private void send(int what, String text) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = text;
        handler.sendMessage(msg);
    }
}
