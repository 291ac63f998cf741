/*
 * A LinearLayout that only inflates view_searchview and attaches it to itself. It adds no
 * listeners or state of its own beyond the stored context.
 */
package com.pelmevex.zozo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.pelmevex.zozo.R;

public class SearchView extends LinearLayout {
    private Context mContext;

    public SearchView(Context context) {
        this(context, null, 0);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.view_searchview, this, true);
    }
}
