/*
 * Compound form row: a title with a required-field star next to an edit text, inflated from a
 * layout into this LinearLayout. The setters change the child views directly once construction is
 * done. setSeq and setType store plain ints in the public fields i and c for the caller to read
 * back, and isNotNull mirrors the star's visibility.
 */
package com.pelmevex.zozo.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.util.DensityUtil;

public class SingleEditTextView extends LinearLayout {

    /**
     * setIsNotNull keeps this in step with the star; writing the field directly leaves the star as
     * it was.
     */
    public boolean isNotNull = false;
    public TextView titleTextView;
    private TextView starTextView;
    public EditText contentEditText;
    /**
     * Holds -1 until setSeq is called; c likewise until setType.
     */
    public int i = -1;
    public int c = -1;
    private RelativeLayout titleLayout;
    private LinearLayout rightLayout;
    private Context mContext;

    public SingleEditTextView(Context context) {
        this(context, null);
    }

    public SingleEditTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both sides get zero width and share the row by weight; in a horizontal LinearLayout, weights
     * 1 and 3 give the title a quarter and the edit area three quarters. The edit area also gets a
     * 5 dp left margin and 3 dp top and bottom margins, converted to pixels.
     */
    public void setWeight(float lefTtitle, float rightEdittext) {
        LayoutParams params = new LayoutParams(
                0,
                LayoutParams.WRAP_CONTENT, rightEdittext);
        params.setMargins(
                DensityUtil.dip2px(mContext, 5),
                DensityUtil.dip2px(mContext, 3),
                0,
                DensityUtil.dip2px(mContext, 3)
        );
        titleLayout.setLayoutParams(
                new LayoutParams(
                        0,
                        LayoutParams.WRAP_CONTENT, lefTtitle));
        rightLayout.setLayoutParams(params);
    }

    public void setSeq(int seq) {
        i = seq;
    }

    public void setType(int type) {
        this.c = type;
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setIsNotNull(boolean isNotNull) {
        if (isNotNull) {
            starTextView.setVisibility(VISIBLE);
        } else {
            starTextView.setVisibility(GONE);
        }
        this.isNotNull = isNotNull;
    }

    public void setHint(String hint) {
        contentEditText.setHint(hint);
    }

    /**
     * Replaces the input type with plain digits, so no sign or decimal point can be typed.
     */
    public void setNumber() {
        contentEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public void setMaxWords(int maxNum) {
        // Zero or negative leaves the current filters untouched; a positive value replaces all
        // filters with one length filter, so 10 stops input at 10 characters.
        if (maxNum > 0)
            contentEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxNum)});
    }

    public SingleEditTextView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children directly, so the lookups
        // below search that tree. The other constructors reach here with defStyleAttr 0.
        View view = layoutInflater.inflate(R.layout.layout_single_edittext, this);
        titleTextView = (TextView) view.findViewById(R.id.title);
        starTextView = (TextView) view.findViewById(R.id.star);
        contentEditText = (EditText) view.findViewById(R.id.content);
        titleLayout = (RelativeLayout) view.findViewById(R.id.titleLayout);
        rightLayout = (LinearLayout) view.findViewById(R.id.rightLayout);
    }
}
