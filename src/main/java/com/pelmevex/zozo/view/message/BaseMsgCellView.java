/*
 * Renders the shared parts of a chat message cell from an XMessageModel: the avatar, the sender
 * name in rooms, and a delivery-state label, exclamation mark and progress spinner. Each subclass
 * inflates its layout, calls setIsFromMe and setIsRoom, and may assign progressBar, which this
 * class never looks up itself. render stores the message and finishes with renderState.
 * renderState can also be called alone later to refresh only the state widgets after the stored
 * message's state changes.
 */
package com.pelmevex.zozo.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.db.entity.TRoomMember;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.message.XMessageModel;
import com.pelmevex.zozo.view.AvatarCacheView;

public class BaseMsgCellView extends RelativeLayout {

	protected XMessageModel xmessage;
	protected AvatarCacheView avatarView;
	protected ProgressBar progressBar;
	protected ImageView exclamation;
	protected boolean isFromMe;
	protected boolean isRoom; //消息来自群还是个人
	protected TextView stateTV = null;
	protected TextView unameTV = null;
	

	protected BaseMsgCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Any of these lookups returns null when the layout lacks the id. render checks only
		// unameTV, so every layout that reaches render needs avatar, message_state and plaint
		// views.
		avatarView = (AvatarCacheView) findViewById(R.id.avatar);
		stateTV = (TextView) findViewById(R.id.message_state);
		unameTV = (TextView) findViewById(R.id.uname);
		exclamation =(ImageView)findViewById(R.id.plaint);
	}
	
	public void render(XMessageModel msg,Context context) {
		xmessage = msg;

		// Sender id 1 always gets the bundled gk1 drawable instead of an avatar looked up by id
		// and URL.
		if (xmessage.getFromgk() == 1) {
			avatarView.setAvatarResource(R.drawable.gk1);
			
		} else {
			avatarView.setAvatar(xmessage.getFromgk(), xmessage.avatar);
		}
		
		if (unameTV != null) {
			// The room member is found by room id (togk) and sender id (fromgk). When no member
			// record exists, the text is blanked so a reused cell does not keep a previous
			// sender's name.
			if (isRoom) {
				TRoomMember m = MsgMgr.instance(context).queryARoomMember(xmessage.getTogk(), xmessage.getFromgk());
				if (m != null) {
					unameTV.setText(m.getDispName());
				}
				else {
					unameTV.setText("");
				}
				unameTV.setVisibility(View.VISIBLE);
			}
			else {
				unameTV.setVisibility(View.GONE);
			}
		}
		
		renderState();
	}
	
	public XMessageModel getXmessage() {
		return xmessage;
	}
	
	public void setIsFromMe(boolean isFromMe) {
		this.isFromMe = isFromMe;
	}
	
	public void setIsRoom(boolean isRoom) {
		this.isRoom = isRoom;
	}
	
	public AvatarCacheView getAvatarView() {
		return avatarView;
	}
	/**
	 * Does nothing until render has stored a message. Outgoing messages go through the state
	 * branches below; incoming messages only show or hide the destroyed label.
	 */
	public void renderState() {

		
		if (xmessage == null)
			return;
		
		// In every outgoing branch, chat type CMT_P2Q hides both the label and the exclamation
		// mark.
		if (xmessage.getMsgdir() == DBConst.MD_FROMME) { //from me
			stateTV.setVisibility(View.VISIBLE);
			if (xmessage.getMsgstate() == DBConst.MS_BE_READ) { //已读
				if (xmessage.getChattype() != DBConst.CMT_P2Q) {
					exclamation.setVisibility(View.GONE);
					if (xmessage.getControl() == DBConst.MC_DESTROY) {
						stateTV.setText(R.string.msgstate_destory);
						stateTV.setTextColor(getResources().getColor(R.color.message_state_destroy));
					}
					else {
						stateTV.setText(R.string.msgstate_read); //已经读
						stateTV.setTextColor(getResources().getColor(R.color.day_edit_hit_color));
					}
					stateTV.setVisibility(View.VISIBLE);
				}
				else {
					exclamation.setVisibility(View.GONE);
					stateTV.setVisibility(View.GONE);
				}

				// Once the message is read or acknowledged, the spinner is hidden; it stays
				// null-checked because some subclasses assign it only for outgoing cells.
				if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
					progressBar.setVisibility(View.GONE); 
				}
			}
			else if (xmessage.getMsgstate() == DBConst.MS_RCVACK) { //已发送，未读
				if (xmessage.getChattype() != DBConst.CMT_P2Q) {
					exclamation.setVisibility(View.GONE);
					stateTV.setText(R.string.msgstate_unread);
					stateTV.setTextColor(getResources().getColor(R.color.day_colorPrimary));
					stateTV.setVisibility(View.VISIBLE);
				}
				else {
					exclamation.setVisibility(View.GONE);
					stateTV.setVisibility(View.GONE);
				}
				if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
					progressBar.setVisibility(View.GONE); 
				}
			}
			else if (xmessage.getMsgstate() == DBConst.MS_RCVACK_BLACKLIST) {
				stateTV.setVisibility(View.GONE);
				if (xmessage.getChattype() != DBConst.CMT_P2Q) {
					exclamation.setVisibility(View.VISIBLE);
				}
				else {
					exclamation.setVisibility(View.GONE);
				}
				if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
					progressBar.setVisibility(View.GONE); 
				}
			}
			else if (xmessage.getMsgstate() == DBConst.MS_RCVACK_STRANGER) {
				stateTV.setVisibility(View.GONE);
				if (xmessage.getChattype() != DBConst.CMT_P2Q) {
					exclamation.setVisibility(View.VISIBLE);
				}
				else {
					exclamation.setVisibility(View.GONE);
				}
				if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
					progressBar.setVisibility(View.GONE); 
				}
			}
			else if (xmessage.getMsgstate() < DBConst.MS_RCVACK) { //message in sending
				exclamation.setVisibility(View.GONE);
				//正在发送中
				stateTV.setText("");
				stateTV.setVisibility(View.GONE);
				Log.d("[ZOZO]", "before 显示发送进度");
				if (progressBar != null) {
					Log.d("[ZOZO]", "显示发送进度");
					progressBar.setVisibility(View.VISIBLE);

				}
				
			}
		}
		else { //to me
			
			
			// An incoming non-CMT_P2Q message shows the destroyed label only when its control is
			// MC_DESTROY and its state is between 44 and 55 inclusive. The exclamation mark and
			// spinner are left untouched for incoming messages.
			if (xmessage.getChattype() != DBConst.CMT_P2Q ) {
				if (xmessage.getControl() == DBConst.MC_DESTROY && xmessage.getMsgstate() >= 44 && xmessage.getMsgstate() <= 55) {
					stateTV.setVisibility(View.VISIBLE);
					stateTV.setText(R.string.msgstate_destory);
					stateTV.setTextColor(getResources().getColor(R.color.message_state_destroy));
				}
				else {
					stateTV.setVisibility(View.GONE);
				}
			}
		}
	}


}
