package com.pelmevex.zozo.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

/**
 * Dialog helpers.
 */
public class DialogUtil {

    /**
     * A spinning progress indicator shown as a popup over the screen while something loads.
     */
    public static class LoadingPopupWindow extends PopupWindow {

        public LoadingPopupWindow(Context context) {
            super(new ProgressBar(context), ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setFocusable(false);
            setOutsideTouchable(false);
        }
    }
}
