package com.pelmevex.zozo.view;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Popup window around a content view.
 */
public class CustomPopwindow {

    private final PopupWindow mPopupWindow;

    public CustomPopwindow(View contentView, int width, int height) {
        mPopupWindow = new PopupWindow(contentView, width, height, true);
    }

    public void dissmiss() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
