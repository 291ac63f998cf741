// Stand-in for com.external.horizontallistview.HorizontalListView (a vendored list widget not
// served by any registry): an AdapterView that lays its adapter's items out in one row,
// scrolls sideways by drag or fling, and reports a tap on an item to its OnItemClickListener.
package com.external.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    /** How far the row is scrolled, in pixels from its left end. */
    private int mScrollOffset;
    private int mMaxScroll;
    /** Adapter position of the first child view. */
    private int mFirstVisible;
    private final LinkedList<View> mRecycled = new LinkedList<View>();
    private final GestureDetector mGesture;
    private final Scroller mScroller;
    private final int mTouchSlop;
    private float mDownX;
    private boolean mDragging;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            mScrollOffset = 0;
            mRecycled.clear();
            removeAllViewsInLayout();
            requestLayout();
            invalidate();
        }
    };

    private final Runnable mFlingStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX());
                post(this);
            }
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollTo(mScrollOffset + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mScroller.fling(mScrollOffset, 0, (int) -velocityX, 0, 0, mMaxScroll, 0, 0);
                post(mFlingStep);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        int position = getPositionForView(child);
                        performItemClick(child, position, mAdapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void scrollTo(int offset) {
        int clamped = Math.max(0, Math.min(offset, mMaxScroll));
        if (clamped != mScrollOffset) {
            mScrollOffset = clamped;
            requestLayout();
        }
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mObserver.onInvalidated();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls so that the item at position starts at the left edge (as far as the row allows).
     */
    @Override
    public void setSelection(int position) {
        if (mAdapter == null) {
            return;
        }
        int x = 0;
        for (int i = 0; i < position && i < mAdapter.getCount(); i++) {
            View child = obtainMeasured(i);
            x += child.getMeasuredWidth();
            mRecycled.add(child);
        }
        mScrollOffset = x;
        requestLayout();
    }

    @Override
    public int getFirstVisiblePosition() {
        return mFirstVisible;
    }

    @Override
    public int getLastVisiblePosition() {
        return mFirstVisible + getChildCount() - 1;
    }

    private View obtainMeasured(int position) {
        View convert = mRecycled.isEmpty() ? null : mRecycled.removeFirst();
        View child = mAdapter.getView(position, convert, this);
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            child.setLayoutParams(lp);
        }
        int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int available = getHeight() - getPaddingTop() - getPaddingBottom();
        int heightSpec;
        if (lp.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else if (available > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(available, lp.height == ViewGroup.LayoutParams.MATCH_PARENT
                    ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(widthSpec, heightSpec);
        return child;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                && mAdapter != null && mAdapter.getCount() > 0) {
            View first = obtainMeasured(0);
            int height = first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            mRecycled.add(first);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            mRecycled.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        if (mAdapter == null) {
            return;
        }

        int width = right - left;
        int x = getPaddingLeft() - mScrollOffset;
        int total = 0;
        mFirstVisible = 0;
        for (int position = 0; position < mAdapter.getCount(); position++) {
            View child = obtainMeasured(position);
            int w = child.getMeasuredWidth();
            if (x + w > 0 && x < width) {
                int childTop = getPaddingTop();
                if (getChildCount() == 0) {
                    mFirstVisible = position;
                }
                addViewInLayout(child, -1, child.getLayoutParams(), true);
                child.layout(x, childTop, x + w, childTop + child.getMeasuredHeight());
            } else {
                mRecycled.add(child);
            }
            x += w;
            total += w;
        }
        mMaxScroll = Math.max(0, total + getPaddingLeft() + getPaddingRight() - width);
        if (mScrollOffset > mMaxScroll) {
            mScrollOffset = mMaxScroll;
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    /**
     * Position of the item that view is, or is inside of.
     */
    @Override
    public int getPositionForView(View view) {
        View item = view;
        while (item != null && item.getParent() != this) {
            if (!(item.getParent() instanceof View)) {
                return INVALID_POSITION;
            }
            item = (View) item.getParent();
        }
        int index = indexOfChild(item);
        return index < 0 ? INVALID_POSITION : mFirstVisible + index;
    }

    /**
     * Drags are taken from the children; taps are left to them.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDragging = false;
                mGesture.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGesture.onTouchEvent(event);
    }
}
