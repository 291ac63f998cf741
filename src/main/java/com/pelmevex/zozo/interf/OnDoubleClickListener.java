package com.pelmevex.zozo.interf;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that tells a single tap from a double tap: a second touch-down within
 * DOUBLE_TAP_TIMEOUT ms of the first gives onDoubleClick, otherwise onClick follows the timeout.
 * It never consumes the touch, so the view's own click and long-click listeners still work.
 */
public abstract class OnDoubleClickListener implements View.OnTouchListener {

    private static final int DOUBLE_TAP_TIMEOUT = 300;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int count = 0;
    private long firstDown = 0;

    public abstract void onDoubleClick(View v);

    public abstract void onClick(View v);

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            long now = System.currentTimeMillis();
            if (count == 1 && now - firstDown <= DOUBLE_TAP_TIMEOUT) {
                count = 0;
                handler.removeCallbacksAndMessages(null);
                onDoubleClick(v);
            } else {
                count = 1;
                firstDown = now;
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (count == 1) {
                            count = 0;
                            onClick(v);
                        }
                    }
                }, DOUBLE_TAP_TIMEOUT);
            }
        }
        return false;
    }
}
