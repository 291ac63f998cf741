// Stand-in for com.baidu.aip.asrwakeup3.core.util.MyLogger of the Baidu speech demo core (not
// served): logs a line and also hands it, as msg.obj, to the handler set with setHandler.
package com.baidu.aip.asrwakeup3.core.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class MyLogger {
    private static final String TAG = "MyLogger";
    private static Handler sHandler;

    public static void setHandler(Handler handler) {
        sHandler = handler;
    }

    public static void info(String message) {
        Log.i(TAG, message);
        Handler handler = sHandler;
        if (handler != null) {
            Message msg = Message.obtain();
            msg.obj = message;
            handler.sendMessage(msg);
        }
    }
}
