package com.pelmevex.zozo.view.layout;

import android.app.Activity;
import android.view.View;

/**
 * Text-only input bar for the screens that host EmojiFragment2 pages: the same text field, send
 * button, keyboard and emoji editing as EnterLayout.
 */
public class EnterLayout2 extends EnterLayout {

    public EnterLayout2(Activity activity, View.OnClickListener sendTextOnClick, Type type) {
        super(activity, sendTextOnClick, type);
    }
}
