// Part of the stand-ins ChatRecogListener and MessageStatusRecogListener: both tell their screen
// through a handler and pass the recorded audio and the volume to an AsrAudioData.
package com.baidu.aip.asrwakeup3.core.recog.listener;

import android.os.Handler;

abstract class HandlerRecogListener implements IRecogListener {
    protected final Handler handler;
    /** Where the recorded audio goes. */
    private final AsrAudioData audioData;

    HandlerRecogListener(Handler handler, AsrAudioData audioData) {
        this.handler = handler;
        this.audioData = audioData;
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
}
