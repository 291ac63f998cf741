package com.pelmevex.zozo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Small numbered button with a rounded outline drawn as its own background.
 */
public class ButtonBgUi extends TextView {

    public ButtonBgUi(Context context) {
        super(context);
        init();
    }

    public ButtonBgUi(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setStroke((int) density, Color.rgb(0x2c, 0xb7, 0xf6));
        bg.setCornerRadius(4 * density);
        setBackground(bg);
        setGravity(Gravity.CENTER);
        setTextColor(Color.rgb(0x2c, 0xb7, 0xf6));
    }
}
