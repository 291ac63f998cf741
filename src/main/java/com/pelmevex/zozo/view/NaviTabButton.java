package com.pelmevex.zozo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One button of the main screen's bottom tab bar: icon over title, a selected and an unselected
 * look, and an unread badge (a count, or a plain red dot) at the icon's top right.
 */
public class NaviTabButton extends FrameLayout {

    private static final int COLOR_SELECTED = Color.rgb(0x2c, 0xb7, 0xf6);
    private static final int COLOR_UNSELECTED = Color.rgb(0x99, 0x99, 0x99);

    private final ImageView mImage;
    private final TextView mTitle;
    private final TextView mNotify;
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable mSelectedImg;
    private Drawable mUnselectedImg;
    private int mIndex;
    private boolean mShowDot = false;

    public NaviTabButton(Context context) {
        this(context, null);
    }

    public NaviTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        mImage = new ImageView(context);
        int iconSize = (int) (26 * density);
        content.addView(mImage, new LinearLayout.LayoutParams(iconSize, iconSize));
        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mTitle.setTextColor(COLOR_UNSELECTED);
        mTitle.setGravity(Gravity.CENTER);
        content.addView(mTitle, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        mNotify = new TextView(context);
        mNotify.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        mNotify.setTextColor(Color.WHITE);
        mNotify.setGravity(Gravity.CENTER);
        mNotify.setMinWidth((int) (16 * density));
        mNotify.setPadding((int) (4 * density), 0, (int) (4 * density), 0);
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(Color.RED);
        badge.setCornerRadius(8 * density);
        mNotify.setBackground(badge);
        mNotify.setVisibility(GONE);
        LayoutParams notifyLp = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (16 * density),
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        notifyLp.leftMargin = (int) (22 * density);
        notifyLp.topMargin = (int) (2 * density);
        addView(mNotify, notifyLp);

        mDotPaint.setColor(Color.RED);
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setSelectedImage(Drawable img) {
        mSelectedImg = img;
    }

    public void setUnselectedImage(Drawable img) {
        mUnselectedImg = img;
        if (mImage.getDrawable() == null) {
            mImage.setImageDrawable(img);
        }
    }

    public void setSelectedButton(boolean selected) {
        mImage.setImageDrawable(selected ? mSelectedImg : mUnselectedImg);
        mTitle.setTextColor(selected ? COLOR_SELECTED : COLOR_UNSELECTED);
    }

    /**
     * Shows the unread count on the badge (99+ above 99); 0 or less hides it.
     */
    public void setUnreadNotify(int unread) {
        if (unread <= 0) {
            mNotify.setVisibility(GONE);
        } else {
            mNotify.setText(unread > 99 ? "99+" : String.valueOf(unread));
            mNotify.setVisibility(VISIBLE);
        }
    }

    /**
     * Shows a red dot without a number while unread is above 0.
     */
    public void setUnreadDot(int unread) {
        mShowDot = unread > 0;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShowDot) {
            float density = getResources().getDisplayMetrics().density;
            canvas.drawCircle(getWidth() / 2f + 15 * density, 8 * density, 4 * density, mDotPaint);
        }
    }
}
