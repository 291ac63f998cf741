package com.pelmevex.zozo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Floating image button the user can drag anywhere inside its parent. A touch that does not move
 * past the touch slop is an ordinary click.
 */
public class DragView extends ImageView {

    private final int mTouchSlop;
    private float mDownRawX, mDownRawY;
    private float mStartTranslationX, mStartTranslationY;
    private boolean mDragging;

    public DragView(Context context) {
        this(context, null);
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mStartTranslationX = getTranslationX();
                mStartTranslationY = getTranslationY();
                mDragging = false;
                setPressed(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                if (!mDragging && Math.hypot(dx, dy) > mTouchSlop) {
                    mDragging = true;
                    setPressed(false);
                }
                if (mDragging) {
                    moveTo(mStartTranslationX + dx, mStartTranslationY + dy);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                setPressed(false);
                if (!mDragging) {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Moves the view, kept inside its parent's bounds.
     */
    private void moveTo(float translationX, float translationY) {
        View parent = (View) getParent();
        if (parent != null) {
            float minX = -getLeft();
            float maxX = parent.getWidth() - getRight();
            float minY = -getTop();
            float maxY = parent.getHeight() - getBottom();
            translationX = Math.max(minX, Math.min(maxX, translationX));
            translationY = Math.max(minY, Math.min(maxY, translationY));
        }
        setTranslationX(translationX);
        setTranslationY(translationY);
    }
}
