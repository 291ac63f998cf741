/*
 * Location message cell: after the base rendering it shows a fixed map drawable in the bubble and
 * the message's url field as the title text. As in the other cells, the spinner is bound only for
 * outgoing messages, in afterInflate once the flags are set.
 */
package com.pelmevex.zozo.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.message.XMessageModel;
import com.pelmevex.zozo.view.BubbleImageView;

public class MsgCellMapView extends BaseMsgCellView {
	private TextView messageTV;
	private BubbleImageView messageBIV;
	
	public static MsgCellMapView inflater(Context context, ViewGroup parent, boolean isFromMe, boolean isRoom) {
		int layoutId = isFromMe ? R.layout.msgcell_map_fromme_item : R.layout.msgcell_map_tome_item;
		MsgCellMapView view = (MsgCellMapView) LayoutInflater.from(context).inflate(layoutId, parent, false);
		view.setIsFromMe(isFromMe);
		view.setIsRoom(isRoom);
		view.afterInflate();
		return view;
	}
	

	public MsgCellMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		messageTV = (TextView) findViewById(R.id.message_map_title);
		messageBIV = (BubbleImageView) findViewById(R.id.message_image);
	}
	
	protected void afterInflate() {
		if (isFromMe)
			progressBar = (ProgressBar) findViewById(R.id.progress);
	}
	
	@Override
	public void render(XMessageModel msg,Context context) {
		super.render(msg,context);
		
		// The same drawable is used for every location; the message direction is passed along with
		// it so the bubble view gets the side.
		messageBIV.setCustImageResource(R.drawable.map_cell_loc, xmessage.getMsgdir());
		// The title text is taken from the url field, not from the message body.
		messageTV.setText(xmessage.url);
	}
	
	public BubbleImageView getMessageBIV() {
		return messageBIV;
	}
}
