/*
 * Message cell that exposes its message_image view through getMessageCover for callers to fill.
 * The spinner is bound only for outgoing cells, and render adds nothing to the base rendering.
 */
package com.pelmevex.zozo.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.message.XMessageModel;

public class MsgCellDestoryView extends BaseMsgCellView {
	private ImageView messageCover;
	
	public static MsgCellDestoryView inflater(Context context, ViewGroup parent, boolean isFromMe, boolean isRoom) {
		int layoutId = isFromMe ? R.layout.msgcell_destory_fromme_item : R.layout.msgcell_destory_tome_item;
		MsgCellDestoryView view = (MsgCellDestoryView) LayoutInflater.from(context).inflate(layoutId, parent, false);
		view.setIsFromMe(isFromMe);
		view.setIsRoom(isRoom);
		// afterInflate runs after the flags are set, because onFinishInflate fires during inflate,
		// before isFromMe has a value.
		view.afterInflate();
		return view;
	}
	

	public MsgCellDestoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		messageCover = (ImageView) findViewById(R.id.message_image);
	}
	
	/**
	 * Incoming cells keep progressBar null, so renderState skips every spinner step for them.
	 */
	protected void afterInflate() {
		if (isFromMe)
			progressBar = (ProgressBar) findViewById(R.id.progress);
	}
	
	@Override
	public void render(XMessageModel msg,Context context) {
		super.render(msg,context);
		
	}
	
	public ImageView getMessageCover() {
		return messageCover;
	}
}
