/*
 * Treats a call within 500 ms of the last accepted click as a double click; rejected calls leave
 * lastClickTime unchanged.
 */
package com.pelmevex.zozo.activity.util;

import android.util.Log;

public class PowerfulUtils {
    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if ( time - lastClickTime < 500) {
            Log.e("lastClickTime是：",""+lastClickTime);
            return true;
        }
        lastClickTime = time;
        return false;
    }

}
