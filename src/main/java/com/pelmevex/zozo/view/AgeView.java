/*
 * Compound view that inflates the ageview layout into itself. It exposes six container views, each
 * paired with a text view, as public fields that callers show, hide or fill. All lookups happen
 * once, in the three-argument constructor, which the other two constructors delegate to.
 */
package com.pelmevex.zozo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmevex.zozo.R;

public class AgeView extends LinearLayout {

    public LayoutInflater mInflater;
    public View view1;
    public TextView textView1;
    public View view2;
    public TextView textView2;
    public View view3;
    public TextView textView3;
    public View view4;
    public TextView textView4;
    public View view5;
    public TextView textView5;
    public View view6;
    public TextView textView6;

    public AgeView(Context context){
        this(context, null);
    }

    public AgeView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public AgeView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        mInflater = LayoutInflater.from(context);
        // With attachToRoot true, the layout's views are added to this view and the returned root
        // is this view itself, so the lookups below search those children.
        View rootView = LayoutInflater.from(context).inflate(
                R.layout.ageview, this, true);

        // Each view field is matched with the text view whose id is its own id plus a trailing t.
        view1 = rootView.findViewById(R.id.ll);
        textView1 = (TextView) rootView.findViewById(R.id.llt);

        view2 = rootView.findViewById(R.id.jl);
        textView2 = (TextView) rootView.findViewById(R.id.jlt);

        view3 = rootView.findViewById(R.id.bl);
        textView3 = (TextView) rootView.findViewById(R.id.blt);

        view4 = rootView.findViewById(R.id.ql);
        textView4 = (TextView) rootView.findViewById(R.id.qlt);

        view5 = rootView.findViewById(R.id.lul);
        textView5 = (TextView) rootView.findViewById(R.id.lult);

        view6 = rootView.findViewById(R.id.wl);
        textView6 = (TextView) rootView.findViewById(R.id.wlt);
    }
}
