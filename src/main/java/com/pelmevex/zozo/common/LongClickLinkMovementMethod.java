package com.pelmevex.zozo.common;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Link handling for post texts: a tap on a link opens it, while a press held past the long-press
 * time copies the link's address instead of opening it.
 */
public class LongClickLinkMovementMethod extends LinkMovementMethod {

    private static LongClickLinkMovementMethod sInstance;

    private Context mContext;
    private ClickableSpan mPressedSpan;
    private long mDownTime;

    /**
     * One shared instance; each call points it at the given context's application context for the copy toast.
     */
    public static LongClickLinkMovementMethod getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LongClickLinkMovementMethod();
        }
        sInstance.mContext = context != null ? context.getApplicationContext() : null;
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            mPressedSpan = findSpan(widget, buffer, event);
            mDownTime = event.getEventTime();
            if (mPressedSpan != null) {
                Selection.setSelection(buffer, buffer.getSpanStart(mPressedSpan),
                        buffer.getSpanEnd(mPressedSpan));
                return true;
            }
        } else if (action == MotionEvent.ACTION_UP) {
            ClickableSpan span = findSpan(widget, buffer, event);
            Selection.removeSelection(buffer);
            if (span != null && span == mPressedSpan) {
                mPressedSpan = null;
                if (event.getEventTime() - mDownTime >= ViewConfiguration.getLongPressTimeout()) {
                    if (span instanceof URLSpan && mContext != null) {
                        Helper.copy(mContext, ((URLSpan) span).getURL());
                        Toast.makeText(mContext, "已复制", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    span.onClick(widget);
                }
                return true;
            }
            mPressedSpan = null;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            mPressedSpan = null;
            Selection.removeSelection(buffer);
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private ClickableSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
