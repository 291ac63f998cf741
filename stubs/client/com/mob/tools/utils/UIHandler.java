// Stand-in for com.mob.tools.utils.UIHandler of MobSDK (not served): runs a Handler.Callback
// for a message on the main thread after a delay.
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * Hands msg to callback.handleMessage on the main thread after delayMillis. Returns true when
     * the message was queued.
     */
    public static boolean sendMessageDelayed(final Message msg, long delayMillis, final Handler.Callback callback) {
        final Message copy = Message.obtain(msg);
        return sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.handleMessage(copy);
                copy.recycle();
            }
        }, delayMillis);
    }
}
