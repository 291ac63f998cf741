/*
 * Name-card message cell: after the base rendering it fills a second avatar and two text lines
 * from the message's name-card fields. The inflater sets the direction and room flags, then calls
 * afterInflate so only outgoing cells bind a spinner. getMessageLayout exposes the card container
 * to callers.
 */
package com.pelmevex.zozo.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.message.XMessageModel;
import com.pelmevex.zozo.view.AvatarCacheView;

//显示名片卡片
public class MsgCellNamecardView extends BaseMsgCellView {

	private RelativeLayout messageLayout;
	private AvatarCacheView ncAvatar;
	private TextView ncName;
	private TextView ncJxid;
	
	public static MsgCellNamecardView inflater(Context context, ViewGroup parent, boolean isFromMe, boolean isRoom) {
		int layoutId = isFromMe ? R.layout.msgcell_namecard_fromme_item : R.layout.msgcell_namecard_tome_item;
		MsgCellNamecardView view = (MsgCellNamecardView) LayoutInflater.from(context).inflate(layoutId, parent, false);
		view.setIsFromMe(isFromMe);
		view.setIsRoom(isRoom);
		view.afterInflate();
		return view;
	}
	

	public MsgCellNamecardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		messageLayout = (RelativeLayout) findViewById(R.id.message_layout);
		ncAvatar = (AvatarCacheView) findViewById(R.id.nc_avatar);
		ncName = (TextView) findViewById(R.id.nc_name);
		ncJxid = (TextView) findViewById(R.id.nc_jxid);
	}
	
	/**
	 * Runs from the inflater after isFromMe is set; onFinishInflate runs too early to read the
	 * flag.
	 */
	protected void afterInflate() {
		if (isFromMe)
			progressBar = (ProgressBar) findViewById(R.id.progress);
	}
	
	@Override
	public void render(XMessageModel msg,Context context) {
		super.render(msg,context);

		// The card avatar is keyed by ncgk with url as its image source. bigurl supplies the name
		// text and ncjxid the id text, independent of the sender avatar set in the base render.
		ncAvatar.setAvatar(msg.ncgk, msg.url);
		ncName.setText(msg.bigurl);
		ncJxid.setText(msg.ncjxid);
		
	}
	
	public View getMessageLayout() {
		return messageLayout;
	}
}
