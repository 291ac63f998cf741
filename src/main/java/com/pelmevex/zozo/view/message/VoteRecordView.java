/*
 * One row of a vote record: a LinearLayout that inflates its own layout and exposes its number
 * label, text label and grid as public fields for the caller to fill.
 */
package com.pelmevex.zozo.view.message;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.view.AutoHeightGridView;

public class VoteRecordView extends LinearLayout {
    private Context context;
    private Activity activity;
    public LayoutInflater mInflater;
    public TextView numble;
    public TextView editText;
    public AutoHeightGridView CreateVoteAutoHeightGridView;

    public ImageView deleter;
    public ImageView picture;

    public VoteRecordView(Context context) {
        this(context, null);
    }

    public VoteRecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoteRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // The cast needs an Activity context; any other Context throws ClassCastException here.
        activity = (Activity) context;
        mInflater = LayoutInflater.from(context);
        // With attachToRoot true, the layout's views become children of this view, so v is this
        // view and the lookups below search its own children.
        View v = LayoutInflater.from(context).inflate(R.layout.view_voterecorditem, this, true);

        numble = (TextView) v.findViewById(R.id.creavote_numble);
        editText = (TextView) v.findViewById(R.id.createadapter_edittext);
        CreateVoteAutoHeightGridView = (AutoHeightGridView) v.findViewById(R.id.b11_votedetail_gridView);
    }

    public TextView getnumbleSetText() {
        return numble;
    }
}
