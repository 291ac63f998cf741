/*
 * Row with a title text and a separate clickable text, inflated from msgcell_hint_item, with both
 * views bound after inflation.
 */
package com.pelmevex.zozo.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmevex.zozo.R;

public class MsgCellHintView extends LinearLayout{
	private TextView hint_title;
	private TextView hint_click;
	
	public MsgCellHintView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static MsgCellHintView inflater(Context context, ViewGroup parent) {
		int layoutId = R.layout.msgcell_hint_item;
		return (MsgCellHintView) LayoutInflater.from(context).inflate(layoutId, parent, false);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		hint_title = (TextView) findViewById(R.id.hint_title);
		hint_click = (TextView) findViewById(R.id.hint_click);
	}
	
	/**
	 * The null check lets the call be safe even when the layout lacks hint_title; the text is then
	 * silently dropped.
	 */
	public void setHintString(String str) {
		if (hint_title != null) {
			hint_title.setText(str);
		}
	}
	
	/**
	 * Returns the view that callers attach their click handling to.
	 */
	public TextView getClickView() {
		return hint_click;
	}

}
