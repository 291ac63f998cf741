/*
 * Makes a GridView that can be dragged up to 100 density-independent pixels past its ends
 * vertically, whatever vertical limit the framework passes in. Each constructor stores the context
 * and computes that pixel limit once, and overScrollBy puts it in place of maxOverScrollY on every
 * call, leaving the horizontal limit as given.
 */
package com.pelmevex.zozo.activity.room;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.GridView;

/**
 * 改写GridView的Y轴最大过度滚动距离，从而实现像Ios一样的回弹表现
 */
public class Ios_ListView extends GridView {

    private Context mContext;
    /**
     * Given in dp. At density 2.0 it becomes 200 px, and at 1.5 it becomes 150 px.
     */
    private static final int MAX_Y_OVERSCROLL_DISTANCE=100;
    private int mMaxYOverscrollDistance;
    public Ios_ListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext=context;
        initBounceListView();
    }

    public Ios_ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        initBounceListView();
    }

    public Ios_ListView(Context context) {
        super(context);
        mContext=context;
        initBounceListView();
    }

    //初始化GridView
    private void initBounceListView()
    {
        final DisplayMetrics metrics=mContext.getResources().getDisplayMetrics();
        final float density=metrics.density;
        // The int cast truncates, so density 1.33 gives 133 px rather than 133.0.
        mMaxYOverscrollDistance= (int) (density*MAX_Y_OVERSCROLL_DISTANCE);
    }
    //实现OverScrollBy方法
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        //前面的参数我用不着
        //把表示Y轴方向的最大滑动参数改掉，从而实现效果
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, mMaxYOverscrollDistance, isTouchEvent);
    }

}
