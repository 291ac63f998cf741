// Stand-in for com.baidu.aip.asrwakeup3.core.inputstream.InFileStream of the Baidu speech demo
// core (not served): keeps the context that file-based audio input would read assets with.
package com.baidu.aip.asrwakeup3.core.inputstream;

import android.content.Context;

public class InFileStream {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }
}
