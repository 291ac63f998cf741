package com.pelmevex.zozo.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small text badge pinned over a corner of a target view. The target is moved into a frame that
 * also holds the badge, in the target's place in its parent. Starts hidden.
 */
public class BadgeView extends TextView {

    private static final int POSITION_TOP_LEFT = 1;
    private static final int POSITION_TOP_RIGHT = 2;
    private static final int POSITION_BOTTOM_LEFT = 3;
    private static final int POSITION_BOTTOM_RIGHT = 4;
    private static final int POSITION_CENTER = 5;

    private int mBadgePosition = POSITION_TOP_RIGHT;

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setVisibility(GONE);
        attachTo(context, target);
    }

    private void attachTo(Context context, View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout container = new FrameLayout(context);
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetLp = target.getLayoutParams();
        parent.removeView(target);
        parent.addView(container, index, targetLp);
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        applyPosition();
    }

    /**
     * 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 centre.
     */
    public void setBadgePosition(int position) {
        mBadgePosition = position;
        applyPosition();
    }

    private void applyPosition() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        if (lp == null) {
            return;
        }
        switch (mBadgePosition) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case POSITION_CENTER:
                lp.gravity = Gravity.CENTER;
                break;
            case POSITION_TOP_RIGHT:
            default:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                break;
        }
        setLayoutParams(lp);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
