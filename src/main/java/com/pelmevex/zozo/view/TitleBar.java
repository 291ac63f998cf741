package com.pelmevex.zozo.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevex.zozo.R;

/**
 * Title bar: a back item on the left (icon plus text), a centred title with an optional subtitle
 * line, a row of actions on the right and a thin divider along the bottom edge.
 */
public class TitleBar extends RelativeLayout implements View.OnClickListener {

    private static final int DEFAULT_HEIGHT_DP = 48;
    private static final int ACTION_PADDING_DP = 10;

    private TextView mLeftText;
    private LinearLayout mCenterLayout;
    private TextView mTitleText;
    private TextView mSubTitleText;
    private LinearLayout mRightLayout;
    private View mDividerView;

    private int mActionTextColor = Color.WHITE;

    public TitleBar(Context context) {
        super(context);
        init(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Callers colour the texts white, so a bar without a background from its layout gets the
        // app's primary colour.
        if (getBackground() == null) {
            setBackgroundColor(getResources().getColor(R.color.day_colorPrimary));
        }
        int padding = dip2px(ACTION_PADDING_DP);

        mLeftText = new TextView(context);
        mLeftText.setGravity(Gravity.CENTER_VERTICAL);
        mLeftText.setSingleLine();
        mLeftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mLeftText.setPadding(padding, 0, padding, 0);
        mLeftText.setCompoundDrawablePadding(dip2px(2));
        RelativeLayout.LayoutParams leftLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftLp.addRule(ALIGN_PARENT_LEFT);
        addView(mLeftText, leftLp);

        mCenterLayout = new LinearLayout(context);
        mCenterLayout.setOrientation(LinearLayout.VERTICAL);
        mCenterLayout.setGravity(Gravity.CENTER);
        mTitleText = new TextView(context);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleText.setSingleLine();
        mTitleText.setEllipsize(TextUtils.TruncateAt.END);
        mTitleText.setGravity(Gravity.CENTER);
        mCenterLayout.addView(mTitleText);
        mSubTitleText = new TextView(context);
        mSubTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mSubTitleText.setSingleLine();
        mSubTitleText.setGravity(Gravity.CENTER);
        mSubTitleText.setVisibility(GONE);
        mCenterLayout.addView(mSubTitleText);
        RelativeLayout.LayoutParams centerLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        centerLp.addRule(CENTER_IN_PARENT);
        addView(mCenterLayout, centerLp);

        mRightLayout = new LinearLayout(context);
        mRightLayout.setOrientation(LinearLayout.HORIZONTAL);
        mRightLayout.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams rightLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightLp.addRule(ALIGN_PARENT_RIGHT);
        addView(mRightLayout, rightLp);

        mDividerView = new View(context);
        RelativeLayout.LayoutParams dividerLp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 1);
        dividerLp.addRule(ALIGN_PARENT_BOTTOM);
        addView(mDividerView, dividerLp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A wrap_content bar gets the standard height; an exact height from the layout is kept.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(dip2px(DEFAULT_HEIGHT_DP), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setLeftImageResource(int resId) {
        mLeftText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setLeftClickListener(View.OnClickListener l) {
        mLeftText.setOnClickListener(l);
    }

    public void setLeftText(CharSequence title) {
        mLeftText.setText(title);
    }

    public void setLeftTextColor(int color) {
        mLeftText.setTextColor(color);
    }

    public void setTitle(CharSequence title) {
        mTitleText.setText(title);
    }

    public void setTitleColor(int color) {
        mTitleText.setTextColor(color);
    }

    public void setSubTitleColor(int color) {
        mSubTitleText.setTextColor(color);
    }

    public void setDividerColor(int color) {
        mDividerView.setBackgroundColor(color);
    }

    /**
     * Colour for text actions added after this call.
     */
    public void setActionTextColor(int color) {
        mActionTextColor = color;
    }

    /**
     * Appends an action at the right end and returns its view: an ImageView for an action with a
     * drawable, otherwise a TextView. An icon shows its word under it; both take the tap.
     */
    public View addAction(Action action) {
        View view = inflateAction(action);
        View child = view;
        int word = action.getDrawable() != 0 ? actionWord(action.getDrawable()) : 0;
        if (word != 0) {
            LinearLayout box = new LinearLayout(getContext());
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            box.setTag(action);
            box.setOnClickListener(this);
            box.addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1));
            TextView text = new TextView(getContext());
            text.setText(word);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            text.setTextColor(mActionTextColor);
            box.addView(text);
            child = box;
        }
        mRightLayout.addView(child, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    /** The word shown under an action's icon: the menu (更多), publish, or the packet help. */
    private static int actionWord(int drawable) {
        if (drawable == R.drawable.ic_action_common) {
            return R.string.label_menu_more;
        } else if (drawable == R.drawable.ic_menu_write) {
            return R.string.label_menu_publish;
        } else if (drawable == R.drawable.redwenhao) {
            return R.string.act_help_redbag_title;
        }
        return 0;
    }

    public void removeAction(Action action) {
        for (int i = 0; i < mRightLayout.getChildCount(); i++) {
            View view = mRightLayout.getChildAt(i);
            if (view.getTag() == action) {
                mRightLayout.removeView(view);
                return;
            }
        }
    }

    public int getActionCount() {
        return mRightLayout.getChildCount();
    }

    private View inflateAction(Action action) {
        View view;
        if (action.getDrawable() != 0) {
            ImageView img = new ImageView(getContext());
            img.setScaleType(ImageView.ScaleType.CENTER);
            img.setImageResource(action.getDrawable());
            view = img;
        } else {
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setText(action.getText());
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            text.setTextColor(mActionTextColor);
            view = text;
        }
        int padding = dip2px(ACTION_PADDING_DP);
        view.setPadding(padding, 0, padding, 0);
        view.setTag(action);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag instanceof Action) {
            ((Action) tag).performAction(view);
        }
    }

    private int dip2px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * One item of the right-hand action row.
     */
    public interface Action {
        String getText();

        int getDrawable();

        void performAction(View view);
    }

    /**
     * An action shown as an icon.
     */
    public static abstract class ImageAction implements Action {
        private int mDrawable;

        public ImageAction(int drawable) {
            mDrawable = drawable;
        }

        @Override
        public int getDrawable() {
            return mDrawable;
        }

        @Override
        public String getText() {
            return null;
        }
    }

    /**
     * An action shown as text.
     */
    public static abstract class TextAction implements Action {
        private final String mText;

        public TextAction(String text) {
            mText = text;
        }

        @Override
        public int getDrawable() {
            return 0;
        }

        @Override
        public String getText() {
            return mText;
        }
    }
}
