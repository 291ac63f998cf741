package com.pelmevex.zozo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.pelmevex.zozo.activity.comeAcross.InertiaTimerTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Vertical wheel of text items. The item on the middle line is the selected one; dragging
 * scrolls the wheel, a fling keeps it turning (InertiaTimerTask) and it always comes to rest with
 * an item on the middle line. With looping on, the items repeat endlessly.
 */
public class WheelView extends View {

    /** Handler message: redraw. */
    private static final int MSG_INVALIDATE = 1000;
    /** Handler message: the fling has ended, settle onto an item. */
    private static final int MSG_SCROLL_LOOP = 2000;
    /** Handler message: the wheel came to rest, report the selection. */
    private static final int MSG_SELECTED_ITEM = 3000;

    private static final int VISIBLE_ITEMS = 7;
    private static final float LINE_SPACING = 2.0f;

    public List<String> items = new ArrayList<String>();
    public boolean isLoop = true;
    /** Height of one item row in pixels. */
    public float itemHeightOuter;
    /** Index of the item on the middle line when totalScrollY is 0. */
    public int initPosition;
    /** How far the wheel has been turned, in pixels; positive turns towards later items. */
    public int totalScrollY;

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INVALIDATE:
                    invalidate();
                    break;
                case MSG_SCROLL_LOOP:
                    smoothScroll();
                    break;
                case MSG_SELECTED_ITEM:
                    onItemSelected();
                    break;
            }
        }
    };

    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor();
    private volatile ScheduledFuture<?> mFuture;
    private final GestureDetector mGestureDetector;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCenterTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private OnItemSelectedListener mListener;

    public interface OnItemSelectedListener {
        void onItemSelected(int selectedIndex, String item);
    }

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = 18 * getResources().getDisplayMetrics().scaledDensity;
        mTextPaint.setColor(Color.rgb(0xaf, 0xaf, 0xaf));
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mCenterTextPaint.setColor(Color.rgb(0x31, 0x31, 0x31));
        mCenterTextPaint.setTextSize(textSize);
        mCenterTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(Color.rgb(0xd4, 0xd4, 0xd4));
        mLinePaint.setStrokeWidth(1);
        itemHeightOuter = textSize * LINE_SPACING;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                cancelFuture();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                synchronized (WheelView.this) {
                    totalScrollY += (int) distanceY;
                    clampIfNotLooping();
                }
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                cancelFuture();
                mFuture = EXECUTOR.scheduleWithFixedDelay(new InertiaTimerTask(WheelView.this, velocityY),
                        0, 10, TimeUnit.MILLISECONDS);
                return true;
            }
        });
    }

    /**
     * Shows the items with the given one on the middle line.
     */
    public void setItems(List<String> items, int initPosition) {
        this.items = items;
        this.initPosition = initPosition;
        this.totalScrollY = 0;
        requestLayout();
        invalidate();
    }

    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    /**
     * The item on the middle line now, also while the wheel is still coming to rest.
     */
    public int getSelectedPosition() {
        return items.isEmpty() ? initPosition : indexAt(Math.round(totalScrollY / itemHeightOuter));
    }

    public String getSelectedItem() {
        if (items.isEmpty()) {
            return null;
        }
        return items.get(getSelectedPosition());
    }

    /**
     * Stops a running fling or settle animation.
     */
    public synchronized void cancelFuture() {
        if (mFuture != null && !mFuture.isCancelled()) {
            mFuture.cancel(true);
            mFuture = null;
        }
    }

    private int indexAt(int offsetRows) {
        int size = items.size();
        int index = initPosition + offsetRows;
        if (isLoop) {
            index = ((index % size) + size) % size;
        }
        return index;
    }

    private void clampIfNotLooping() {
        if (isLoop || items.isEmpty()) {
            return;
        }
        int top = (int) (-initPosition * itemHeightOuter);
        int bottom = (int) ((items.size() - 1 - initPosition) * itemHeightOuter);
        if (totalScrollY < top) {
            totalScrollY = top;
        } else if (totalScrollY > bottom) {
            totalScrollY = bottom;
        }
    }

    /**
     * Turns the wheel the rest of the way onto the nearest item, a step every 10 ms.
     */
    private synchronized void smoothScroll() {
        cancelFuture();
        float rem = totalScrollY % itemHeightOuter;
        final int offset;
        if (rem > itemHeightOuter / 2) {
            offset = (int) (itemHeightOuter - rem);
        } else if (rem < -itemHeightOuter / 2) {
            offset = (int) (-itemHeightOuter - rem);
        } else {
            offset = (int) -rem;
        }
        mFuture = EXECUTOR.scheduleWithFixedDelay(new Runnable() {
            int remaining = offset;

            @Override
            public void run() {
                synchronized (WheelView.this) {
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    int step = (int) (remaining * 0.1f);
                    if (step == 0) {
                        step = remaining < 0 ? -1 : 1;
                    }
                    if (remaining == 0) {
                        cancelFuture();
                        handler.sendEmptyMessage(MSG_SELECTED_ITEM);
                        return;
                    }
                    if (Math.abs(remaining) <= 1) {
                        step = remaining;
                    }
                    totalScrollY += step;
                    remaining -= step;
                    handler.sendEmptyMessage(MSG_INVALIDATE);
                }
            }
        }, 0, 10, TimeUnit.MILLISECONDS);
    }

    private void onItemSelected() {
        if (items.isEmpty()) {
            return;
        }
        int selectedIndex = getSelectedPosition();
        invalidate();
        if (mListener != null) {
            mListener.onItemSelected(selectedIndex, items.get(selectedIndex));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeightOuter * VISIBLE_ITEMS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mFuture == null) {
            smoothScroll();
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items == null || items.isEmpty()) {
            return;
        }
        float centerY = getHeight() / 2f;
        float itemTop = centerY - itemHeightOuter / 2;
        float itemBottom = centerY + itemHeightOuter / 2;
        canvas.drawLine(0, itemTop, getWidth(), itemTop, mLinePaint);
        canvas.drawLine(0, itemBottom, getWidth(), itemBottom, mLinePaint);

        int rowsScrolled = (int) (totalScrollY / itemHeightOuter);
        float partial = totalScrollY % itemHeightOuter;
        int half = VISIBLE_ITEMS / 2 + 1;
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2;
        for (int row = -half; row <= half; row++) {
            int index = indexAt(rowsScrolled + row);
            if (index < 0 || index >= items.size()) {
                continue;
            }
            float y = centerY + row * itemHeightOuter - partial;
            boolean inCenter = y > itemTop && y < itemBottom;
            canvas.drawText(items.get(index), getWidth() / 2f, y + baselineShift,
                    inCenter ? mCenterTextPaint : mTextPaint);
        }
    }
}
