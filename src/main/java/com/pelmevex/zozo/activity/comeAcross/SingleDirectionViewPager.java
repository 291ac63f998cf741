package com.pelmevex.zozo.activity.comeAcross;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager of the come-across cards that can only be swiped forward: a drag towards the
 * previous card is swallowed. Pages set in code are not restricted.
 */
public class SingleDirectionViewPager extends ViewPager {

    private float mDownX;

    public SingleDirectionViewPager(Context context) {
        super(context);
    }

    public SingleDirectionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && ev.getX() > mDownX) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && ev.getX() > mDownX) {
            // Finger moving right would bring back the previous card.
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
