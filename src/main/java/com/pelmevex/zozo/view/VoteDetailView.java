package com.pelmevex.zozo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.pelmevex.zozo.R;

/**
 * One option row of a vote's detail page, inflated from view_votedetailitem: check box, option
 * text, vote count with its bar, and a grid for the voters. The screen fills the children through
 * findViewById.
 */
public class VoteDetailView extends LinearLayout {

    public VoteDetailView(Context context) {
        this(context, null);
    }

    public VoteDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_votedetailitem, this, true);
    }
}
