// Stand-in for com.twotoasters.jazzylistview.JazzyListView of JazzyListView (not served): a
// ListView that animates each row coming into view while scrolling, with the JazzyEffect set by
// setTransitionEffect. Only rows that were not visible at the previous scroll step animate; the
// rows shown when the list is first laid out do not.
package com.twotoasters.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.AbsListView;
import android.widget.ListView;

public class JazzyListView extends ListView {
    private static final int DURATION = 600;

    private JazzyEffect mEffect;
    private OnScrollListener mAdditionalListener;
    private int mFirstVisible = -1;
    private int mLastVisible = -1;

    public JazzyListView(Context context) {
        super(context);
        init();
    }

    public JazzyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JazzyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mAdditionalListener != null) {
                    mAdditionalListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                animateNewRows(firstVisibleItem, firstVisibleItem + visibleItemCount - 1);
                if (mAdditionalListener != null) {
                    mAdditionalListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    /**
     * The list keeps its own scroll listener for the effect and passes every call on to l.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mAdditionalListener = l;
    }

    public void setTransitionEffect(JazzyEffect effect) {
        mEffect = effect;
    }

    private void animateNewRows(int first, int last) {
        boolean started = mFirstVisible != -1;
        if (mEffect != null && started && last >= first) {
            // Rows above the previous first one came in at the top, rows below the previous last
            // one at the bottom.
            for (int position = first; position < mFirstVisible && position <= last; position++) {
                animateRow(position, first, -1);
            }
            for (int position = Math.max(mLastVisible + 1, first); position <= last; position++) {
                animateRow(position, first, 1);
            }
        }
        mFirstVisible = first;
        mLastVisible = last;
    }

    private void animateRow(int position, int first, int scrollDirection) {
        View item = getChildAt(position - first);
        if (item == null) {
            return;
        }
        item.animate().cancel();
        mEffect.initView(item, position, scrollDirection);
        ViewPropertyAnimator animator = item.animate().setDuration(DURATION);
        mEffect.setupAnimation(item, position, scrollDirection, animator);
        animator.start();
    }
}
