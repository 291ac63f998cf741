// Stand-in for com.external.tagview.TagView (a vendored tag widget not served by any
// registry): shows its tags as rounded labels, left to right, starting a new line when a tag
// does not fit in the width (setmWidth, or the view's own width while it is 0). A tap on a tag
// reports it to the OnTagClickListener; a tap on a deletable tag's "×" removes the tag and then
// tells the OnTagDeleteListener.
package com.external.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TagView extends ViewGroup {
    private static final float TEXT_SIZE_SP = 14f;
    private static final float TAG_MARGIN_DP = 5f;
    private static final float TAG_PADDING_H_DP = 8f;
    private static final float TAG_PADDING_V_DP = 5f;

    private final List<Tag> mTags = new ArrayList<Tag>();
    private int mWidth;
    private OnTagClickListener mClickListener;
    private OnTagDeleteListener mDeleteListener;

    public TagView(Context context) {
        super(context);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addTag(Tag tag) {
        mTags.add(tag);
        drawTags();
    }

    /**
     * Adds tag in front of the last tag (at the end when there is none).
     */
    public void insertTagBeforeLast(Tag tag) {
        mTags.add(Math.max(0, mTags.size() - 1), tag);
        drawTags();
    }

    public void remove(int position) {
        mTags.remove(position);
        drawTags();
    }

    public void removeAllTags() {
        mTags.clear();
        drawTags();
    }

    /**
     * The tags in display order. The list is the view's own: change it only through the view.
     */
    public List<Tag> getTags() {
        return mTags;
    }

    /**
     * Width, in pixels, the tags wrap at. 0 (the default) means the view's own width.
     */
    public void setmWidth(int width) {
        mWidth = width;
        requestLayout();
    }

    public int getmWidth() {
        return mWidth;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mClickListener = listener;
    }

    public void setOnTagDeleteListener(OnTagDeleteListener listener) {
        mDeleteListener = listener;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private void drawTags() {
        removeAllViews();
        for (int i = 0; i < mTags.size(); i++) {
            addView(makeTagView(mTags.get(i), i));
        }
    }

    private GradientDrawable background(Tag tag, int fill) {
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadius(dp(tag.radius));
        d.setColor(fill);
        d.setStroke(dp(tag.layoutBorderSize), tag.layoutBorderColor);
        return d;
    }

    private View makeTagView(final Tag tag, final int position) {
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(dp(TAG_PADDING_H_DP), dp(TAG_PADDING_V_DP), dp(TAG_PADDING_H_DP), dp(TAG_PADDING_V_DP));
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, background(tag, tag.layoutColorPress));
        states.addState(new int[]{}, background(tag, tag.layoutColor));
        layout.setBackground(states);

        TextView text = new TextView(context);
        text.setText(tag.text);
        text.setTextColor(tag.tagTextColor);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        text.setSingleLine(true);
        layout.addView(text);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onTagClick(tag, position);
                }
            }
        });

        if (tag.isDeletable) {
            TextView delete = new TextView(context);
            delete.setText("×");
            delete.setTextColor(tag.deleteIndicatorColor);
            delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
            delete.setPadding(dp(TAG_PADDING_H_DP), 0, 0, 0);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove(position);
                    if (mDeleteListener != null) {
                        mDeleteListener.onTagDeleted(tag, position);
                    }
                }
            });
            layout.addView(delete);
        }
        return layout;
    }

    private int wrapWidth(int widthMeasureSpec) {
        if (mWidth > 0) {
            return mWidth;
        }
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            return Integer.MAX_VALUE;
        }
        return MeasureSpec.getSize(widthMeasureSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int limit = wrapWidth(widthMeasureSpec);
        int inner = limit == Integer.MAX_VALUE ? limit : limit - getPaddingLeft() - getPaddingRight();
        int margin = dp(TAG_MARGIN_DP);
        int x = 0, lineHeight = 0, height = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, inner), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > inner) {
                height += lineHeight + margin;
                x = 0;
                lineHeight = 0;
            }
            x += w + margin;
            widest = Math.max(widest, x - margin);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        int width = widest + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int limit = mWidth > 0 ? mWidth : r - l;
        int inner = limit - getPaddingLeft() - getPaddingRight();
        int margin = dp(TAG_MARGIN_DP);
        int x = 0, y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > inner) {
                y += lineHeight + margin;
                x = 0;
                lineHeight = 0;
            }
            child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + w, y + h);
            x += w + margin;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
