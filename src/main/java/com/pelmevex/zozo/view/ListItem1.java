package com.pelmevex.zozo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tappable list row: one line of text with a chevron at the right end. The text can come from
 * android:text in the layout or from setText.
 */
public class ListItem1 extends LinearLayout {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Paint mArrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView mTextView;

    public ListItem1(Context context) {
        super(context);
        init(context, null, 15);
    }

    public ListItem1(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 15);
    }

    /**
     * For ListItemSmall, which uses a smaller text size.
     */
    protected ListItem1(Context context, AttributeSet attrs, float textSizeSp) {
        super(context, attrs);
        init(context, attrs, textSizeSp);
    }

    private void init(Context context, AttributeSet attrs, float textSizeSp) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        setPadding((int) (12 * density), (int) (10 * density), (int) (28 * density), (int) (10 * density));
        mTextView = new TextView(context);
        mTextView.setSingleLine();
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        mTextView.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        addView(mTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        if (attrs != null) {
            int textRes = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
            if (textRes != 0) {
                mTextView.setText(textRes);
            } else {
                mTextView.setText(attrs.getAttributeValue(ANDROID_NS, "text"));
            }
        }
        mArrowPaint.setColor(Color.rgb(0xbb, 0xbb, 0xbb));
        mArrowPaint.setStyle(Paint.Style.STROKE);
        mArrowPaint.setStrokeWidth(1.5f * density);
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float x = getWidth() - 14 * density;
        float cy = getHeight() / 2f;
        float h = 5 * density;
        canvas.drawLine(x - h, cy - h, x, cy, mArrowPaint);
        canvas.drawLine(x, cy, x - h, cy + h, mArrowPaint);
    }
}
