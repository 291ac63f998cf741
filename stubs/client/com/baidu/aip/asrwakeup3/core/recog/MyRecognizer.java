// Stand-in for com.baidu.aip.asrwakeup3.core.recog.MyRecognizer of the Baidu speech demo core
// (not served). There is no recognition engine here: start() reports that recognition began and,
// with "accept-audio-data" (or "accept-audio-volume") set, records the microphone (16 kHz mono
// 16-bit PCM) until the end, handing each block read to the listener; stop() ends it with an
// error saying no engine is present (so callers finish as after an empty recognition), and
// cancel()/release() end it without a result.
package com.baidu.aip.asrwakeup3.core.recog;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.baidu.aip.asrwakeup3.core.recog.listener.IRecogListener;

import java.util.Map;

public class MyRecognizer {
    private static final String TAG = "MyRecognizer";
    /** Error code reported when recognition ends: no engine is installed. */
    public static final int ERROR_NO_ENGINE = 9001;

    private final IRecogListener listener;
    private static final int SAMPLE_RATE = 16000;

    private volatile boolean running;
    private boolean released;
    private Thread recordThread;

    public MyRecognizer(Context context, IRecogListener listener) {
        this.listener = listener;
    }

    /**
     * params: pid (language model), vad, accept-audio-volume, accept-audio-data.
     */
    public void start(Map<String, Object> params) {
        if (released) {
            Log.w(TAG, "start after release");
            return;
        }
        Log.i(TAG, "start " + params);
        running = true;
        listener.onAsrReady();
        final boolean wantData = Boolean.TRUE.equals(params.get("accept-audio-data"));
        final boolean wantVolume = Boolean.TRUE.equals(params.get("accept-audio-volume"));
        if (wantData || wantVolume) {
            recordThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    record(wantData, wantVolume);
                }
            }, "asr-record");
            recordThread.start();
        }
    }

    /** Reads the microphone while running; the listener gets the PCM and/or its volume. */
    private void record(boolean wantData, boolean wantVolume) {
        int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        int size = Math.max(min, 3200);
        AudioRecord rec;
        try {
            rec = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            rec.startRecording();
        } catch (RuntimeException e) {
            Log.w(TAG, "no microphone: " + e);
            return;
        }
        byte[] buf = new byte[size];
        try {
            while (running) {
                int n = rec.read(buf, 0, buf.length);
                if (n <= 0) {
                    continue;
                }
                if (wantData) {
                    listener.onAsrAudio(buf, 0, n);
                }
                if (wantVolume) {
                    int peak = 0;
                    for (int i = 0; i + 1 < n; i += 2) {
                        int v = Math.abs((short) ((buf[i] & 0xFF) | (buf[i + 1] << 8)));
                        peak = Math.max(peak, v);
                    }
                    listener.onAsrVolume(peak * 100 / 32768, peak);
                }
            }
        } finally {
            rec.stop();
            rec.release();
        }
    }

    /** Ends the recording thread; the audio it read is all handed over when this returns. */
    private void endRecording() {
        running = false;
        Thread t = recordThread;
        recordThread = null;
        if (t != null) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void stop() {
        if (!running) {
            return;
        }
        endRecording();
        listener.onAsrFinishError(ERROR_NO_ENGINE, "no speech recognition engine");
    }

    public void cancel() {
        if (!running) {
            return;
        }
        endRecording();
        listener.onAsrExit();
    }

    public void release() {
        cancel();
        released = true;
    }
}
