package com.pelmevex.zozo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView over a sectioned adapter that keeps the header of the section at the top of the list
 * pinned there while its rows scroll under it; the next section's header pushes it up and out.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * What the list needs from its sectioned adapter. Positions count the adapter's rows,
     * section headers included, without the list's own header views.
     */
    public interface PinnedSectionedHeaderAdapter {
        boolean isSectionHeader(int position);

        int getSectionForPosition(int position);

        View getSectionHeaderView(int section, View convertView, ViewGroup parent);

        int getCount();
    }

    private OnScrollListener mOnScrollListener;
    private PinnedSectionedHeaderAdapter mAdapter;
    private View mCurrentHeader;
    private int mCurrentSection = -1;
    private float mHeaderOffset;

    public PinnedHeaderListView(Context context) {
        super(context);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mCurrentHeader = null;
        mCurrentSection = -1;
        mAdapter = adapter instanceof PinnedSectionedHeaderAdapter ? (PinnedSectionedHeaderAdapter) adapter : null;
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        updateHeader(firstVisibleItem, visibleItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    private void updateHeader(int firstVisibleItem, int visibleItemCount) {
        // The list's own header views (a search bar ...) scroll normally; pinning starts below them.
        int position = firstVisibleItem - getHeaderViewsCount();
        if (mAdapter == null || mAdapter.getCount() == 0 || position < 0) {
            mCurrentHeader = null;
            mHeaderOffset = 0;
            invalidate();
            return;
        }
        int section = mAdapter.getSectionForPosition(position);
        if (mCurrentHeader == null || section != mCurrentSection) {
            mCurrentHeader = mAdapter.getSectionHeaderView(section, mCurrentHeader, this);
            mCurrentSection = section;
            measureHeader(mCurrentHeader);
        }
        mHeaderOffset = 0;
        for (int i = 1; i < visibleItemCount; i++) {
            int next = position + i;
            if (next >= mAdapter.getCount()) {
                break;
            }
            if (mAdapter.isSectionHeader(next)) {
                View nextView = getChildAt(i);
                if (nextView != null && nextView.getTop() < mCurrentHeader.getMeasuredHeight()) {
                    mHeaderOffset = nextView.getTop() - mCurrentHeader.getMeasuredHeight();
                }
                break;
            }
        }
        invalidate();
    }

    private void measureHeader(View header) {
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        header.measure(widthSpec, heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mAdapter == null || mCurrentHeader == null) {
            return;
        }
        int saveCount = canvas.save();
        canvas.translate(getPaddingLeft(), mHeaderOffset);
        canvas.clipRect(0, 0, getWidth(), mCurrentHeader.getMeasuredHeight());
        mCurrentHeader.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mCurrentHeader != null) {
            measureHeader(mCurrentHeader);
        }
    }
}
