// Stand-in for com.baidu.aip.asrwakeup3.core.recog.MyRecognizer of the Baidu speech demo core
// (not served). There is no recognition engine here: start() reports that recognition began,
// no audio is recorded, stop() ends it with an error saying no engine is present (so callers
// finish as after an empty recognition), and cancel()/release() end it without a result.
package com.baidu.aip.asrwakeup3.core.recog;

import android.content.Context;
import android.util.Log;

import com.baidu.aip.asrwakeup3.core.recog.listener.IRecogListener;

import java.util.Map;

public class MyRecognizer {
    private static final String TAG = "MyRecognizer";
    /** Error code reported when recognition ends: no engine is installed. */
    public static final int ERROR_NO_ENGINE = 9001;

    private final IRecogListener listener;
    private boolean running;
    private boolean released;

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
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        listener.onAsrFinishError(ERROR_NO_ENGINE, "no speech recognition engine");
    }

    public void cancel() {
        if (!running) {
            return;
        }
        running = false;
        listener.onAsrExit();
    }

    public void release() {
        cancel();
        released = true;
    }
}
