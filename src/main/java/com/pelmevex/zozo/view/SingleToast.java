package com.pelmevex.zozo.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new message replaces the one still on screen instead of queueing
 * behind it. The long flag picks Toast.LENGTH_LONG over LENGTH_SHORT.
 */
public class SingleToast {

    private final Context mContext;
    private final int mDuration;
    private Toast mToast;

    public SingleToast(Context context, boolean isLong) {
        mContext = context;
        mDuration = isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
    }

    public void showButtomToast(String msg) {
        show(msg, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    public void showButtomToast(int resId) {
        showButtomToast(mContext.getString(resId));
    }

    public void showMiddleToast(String msg) {
        show(msg, Gravity.CENTER);
    }

    public void showMiddleToast(int resId) {
        showMiddleToast(mContext.getString(resId));
    }

    private void show(String msg, int gravity) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(mContext, msg, mDuration);
        if (gravity == Gravity.CENTER) {
            mToast.setGravity(gravity, 0, 0);
        }
        mToast.show();
    }
}
