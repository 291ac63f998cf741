/*
 * Image message cell: it inflates the fromme or tome image layout, binds the bubble image and
 * spinner, and after the base rendering hands the stored message to the bubble view to display.
 */
package com.pelmevex.zozo.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.message.XMessageModel;
import com.pelmevex.zozo.view.BubbleImageView;

public class MsgCellImageView extends BaseMsgCellView {
	private BubbleImageView messageBIV;
	
	public static MsgCellImageView inflater(Context context, ViewGroup parent, boolean isFromMe, boolean isRoom) {
		int layoutId = isFromMe ? R.layout.msgcell_image_fromme_item : R.layout.msgcell_image_tome_item;
		MsgCellImageView view = (MsgCellImageView) LayoutInflater.from(context).inflate(layoutId, parent, false);
		view.setIsFromMe(isFromMe);
		view.setIsRoom(isRoom);
		return view;
	}
	

	public MsgCellImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		messageBIV = (BubbleImageView) findViewById(R.id.message_image);
		// Looked up for both directions; when the layout has no progress view this stays null,
		// which renderState checks for.
		progressBar = (ProgressBar) findViewById(R.id.progress);
	}
	
	@Override
	public void render(XMessageModel msg,Context context) {
		super.render(msg,context);
		
		// Uses the field xmessage, which super.render has just set, so this call must stay after
		// the super call.
		messageBIV.setImageData(xmessage);
	}
	
	public BubbleImageView getMessageBIV() {
		return messageBIV;
	}
}
