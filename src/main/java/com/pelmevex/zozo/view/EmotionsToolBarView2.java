package com.pelmevex.zozo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmevex.zozo.view.emoji.EmotionSet;
import com.pelmevex.zozo.view.emoji.EmotionsUtils;

import java.util.List;

/**
 * Row of emotion set icons under the emotion pages of the dream answer screen. Tapping an icon
 * selects its set; the selected icon gets a grey background.
 */
public class EmotionsToolBarView2 extends HorizontalScrollView {

    private static final String DRAWABLE_SCHEME = "drawable://";

    private final LinearLayout mContainer;
    private OnToolBarItemClickListener mListener;

    public EmotionsToolBarView2(Context context) {
        this(context, null);
    }

    public EmotionsToolBarView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        mContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Adds one icon per set held by EmotionsUtils.
     */
    public void setEmotionData() {
        mContainer.removeAllViews();
        List<EmotionSet> sets = EmotionsUtils.instance(getContext()).mEmotionSetList;
        int width = (int) (56 * getResources().getDisplayMetrics().density);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < sets.size(); i++) {
            ImageView icon = new ImageView(getContext());
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            icon.setPadding(padding, padding, padding, padding);
            setIcon(icon, sets.get(i));
            final int index = i;
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setToolBtnSelect(index);
                    if (mListener != null) {
                        mListener.onToolBarItemClick(index);
                    }
                }
            });
            mContainer.addView(icon, new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
        }
        setToolBtnSelect(0);
    }

    /**
     * The set's icon is a "drawable://" resource uri; without one the set's first emotion is shown.
     */
    private void setIcon(ImageView icon, EmotionSet set) {
        String uri = set.getIconUri();
        if (uri != null && uri.startsWith(DRAWABLE_SCHEME)) {
            icon.setImageResource(Integer.parseInt(uri.substring(DRAWABLE_SCHEME.length())));
        } else if (!set.getEmotionList().isEmpty()) {
            icon.setImageResource(set.getEmotionList().get(0).getIcon());
        }
    }

    public void setToolBtnSelect(int position) {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            mContainer.getChildAt(i).setBackgroundColor(i == position ? Color.rgb(0xe0, 0xe0, 0xe0) : Color.TRANSPARENT);
        }
        if (position >= 0 && position < mContainer.getChildCount()) {
            View child = mContainer.getChildAt(position);
            smoothScrollTo(child.getLeft() - (getWidth() - child.getWidth()) / 2, 0);
        }
    }

    public void setOnToolBarItemClickListener(OnToolBarItemClickListener listener) {
        mListener = listener;
    }

    public interface OnToolBarItemClickListener {
        void onToolBarItemClick(int position);
    }
}
