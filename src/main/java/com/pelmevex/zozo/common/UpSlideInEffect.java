package com.pelmevex.zozo.common;

import android.view.View;
import android.view.ViewPropertyAnimator;

import com.twotoasters.jazzylistview.JazzyEffect;

/**
 * List item effect: a row scrolled into view from below rises half its height into place; rows
 * coming in from above are left alone.
 */
public class UpSlideInEffect implements JazzyEffect {

    @Override
    public void initView(View item, int position, int scrollDirection) {
        if (scrollDirection > 0) {
            item.setTranslationY(item.getHeight() / 2f);
        }
    }

    @Override
    public void setupAnimation(View item, int position, int scrollDirection, ViewPropertyAnimator animator) {
        if (scrollDirection > 0) {
            animator.translationY(0);
        }
    }
}
