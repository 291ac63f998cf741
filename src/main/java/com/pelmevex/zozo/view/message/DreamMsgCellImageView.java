/*
 * Image message cell built on the msgcell_image layouts chosen by direction. It binds the bubble
 * view and spinner after inflation. render only runs the base rendering, so the bubble view is
 * bound here but never filled with image data.
 */
package com.pelmevex.zozo.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.message.XMessageModel;
import com.pelmevex.zozo.view.richeditor.DreamBubbleImageView;

public class DreamMsgCellImageView extends BaseMsgCellView {
	private DreamBubbleImageView messageBIV;
	
	public static DreamMsgCellImageView inflater(Context context, ViewGroup parent, boolean isFromMe, boolean isRoom) {
		int layoutId = isFromMe ? R.layout.msgcell_image_fromme_item : R.layout.msgcell_image_tome_item;
		DreamMsgCellImageView view = (DreamMsgCellImageView) LayoutInflater.from(context).inflate(layoutId, parent, false);
		view.setIsFromMe(isFromMe);
		view.setIsRoom(isRoom);
		return view;
	}
	

	public DreamMsgCellImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		messageBIV = (DreamBubbleImageView) findViewById(R.id.message_image);
		// The spinner is looked up for both directions; an incoming layout without one leaves it
		// null, which renderState tolerates.
		progressBar = (ProgressBar) findViewById(R.id.progress);
	}
	
	@Override
	public void render(XMessageModel msg,Context context) {
		super.render(msg,context);
	}
}
