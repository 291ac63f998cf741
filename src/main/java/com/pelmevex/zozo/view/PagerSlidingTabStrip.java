package com.pelmevex.zozo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Row of tab views above a ViewPager. The tabs share the width evenly, the tab of the current
 * page is selected and underlined, and tapping a tab turns the pager to it.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int INDICATOR_HEIGHT_DP = 2;

    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mPager;
    private OnClickTabListener mOnClickTabListener;
    private int mCurrentPosition = 0;
    private float mCurrentOffset = 0f;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorPaint.setColor(Color.rgb(0x2c, 0xb7, 0xf6));
        mIndicatorPaint.setStyle(Paint.Style.FILL);
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mCurrentPosition = position;
                mCurrentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        selectTab(mPager.getCurrentItem());
    }

    public void setOnClickTabListener(OnClickTabListener listener) {
        mOnClickTabListener = listener;
    }

    /**
     * Appends a tab view; its position is its index among the tabs.
     */
    public void addTab(View tab) {
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = mTabsContainer.indexOfChild(v);
                if (mPager != null) {
                    mPager.setCurrentItem(index);
                }
                if (mOnClickTabListener != null) {
                    mOnClickTabListener.onClickTab(v, index);
                }
            }
        });
        mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        selectTab(mPager == null ? mCurrentPosition : mPager.getCurrentItem());
    }

    /**
     * Removes count tabs starting at index.
     */
    public void removeTab(int index, int count) {
        mTabsContainer.removeViews(index, count);
        selectTab(mPager == null ? 0 : mPager.getCurrentItem());
    }

    public void removeAllTab() {
        mTabsContainer.removeAllViews();
        mCurrentPosition = 0;
        mCurrentOffset = 0f;
        invalidate();
    }

    private void selectTab(int position) {
        mCurrentPosition = position;
        mCurrentOffset = 0f;
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            mTabsContainer.getChildAt(i).setSelected(i == position);
        }
        if (position >= 0 && position < mTabsContainer.getChildCount()) {
            View tab = mTabsContainer.getChildAt(position);
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mTabsContainer.getChildCount();
        if (isInEditMode() || count == 0 || mCurrentPosition >= count) {
            return;
        }
        View current = mTabsContainer.getChildAt(mCurrentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // While the pager is being dragged the line slides between the two tabs.
        if (mCurrentOffset > 0f && mCurrentPosition < count - 1) {
            View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
            left = mCurrentOffset * next.getLeft() + (1f - mCurrentOffset) * left;
            right = mCurrentOffset * next.getRight() + (1f - mCurrentOffset) * right;
        }
        int height = getHeight();
        float lineHeight = INDICATOR_HEIGHT_DP * getResources().getDisplayMetrics().density;
        canvas.drawRect(left, height - lineHeight, right, height, mIndicatorPaint);
    }

    /**
     * Told which tab was tapped.
     */
    public interface OnClickTabListener {
        void onClickTab(View v, int index);
    }
}
