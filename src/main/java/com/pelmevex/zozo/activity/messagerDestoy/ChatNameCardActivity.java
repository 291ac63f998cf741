/*
 * Shows a name-card chat message taken from the "message" extra: an avatar, a name and an id. On
 * opening, the screen builds a read-state entry for the message, reports it through MsgMgr if the
 * message was received, and then has MsgMgr mark the message as destroyed. A 30-second countdown
 * with a pulsing label then closes the screen.
 */
package com.pelmevex.zozo.activity.messagerDestoy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.message.XMessageModel;
import com.pelmevex.zozo.message.XReadStateModel;
import com.pelmevex.zozo.view.AvatarCacheView;

import java.util.HashMap;
import java.util.Map;

public class ChatNameCardActivity extends Activity {

	private AvatarCacheView ncAvatar;
	private TextView ncName;
	private TextView ncJxid;
	private XMessageModel message;
	/**
	 * Keyed by message id; it starts empty in each activity instance, so initView() creates the
	 * entry for the shown message.
	 */
	protected Map<Long,XReadStateModel> 	sendReadStateQueueDict = new HashMap<Long,XReadStateModel>();
	protected TextView timeView;
	private Handler handler = new Handler();
	private int time = 30;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_name_card);
		// Deserialized from the intent; initView() reads several of its fields right away.
		message = (XMessageModel)getIntent().getSerializableExtra("message");
		initView();
		setTime();
	}
	private void initView() {
		ncAvatar = (AvatarCacheView)findViewById(R.id.nc_avatar);
		ncName = (TextView)findViewById(R.id.nc_name);
		ncJxid= (TextView)findViewById(R.id.nc_jxid);
		timeView = (TextView)findViewById(R.id.timeView);
		
		ncAvatar.setAvatar(message.ncgk,message.url);
		ncName.setText(message.bigurl);
		ncJxid.setText(message.ncjxid);
		
		XReadStateModel state = sendReadStateQueueDict.get(message.getMessageid());
		if (state == null){
				state = new XReadStateModel();
				state.msg = message;
				state.bHandled = false;
				sendReadStateQueueDict.put(message.getMessageid(), state);
		}
		// Only incoming messages (MD_TOME) send a read-state update; the entry is created for
		// outgoing ones too but not reported.
		if(message.getMsgdir() == DBConst.MD_TOME){
			MsgMgr.instance(ChatNameCardActivity.this).onUIReadMsgStateChanged(sendReadStateQueueDict,true);
		}
		// The message is marked destroyed as soon as the card is shown, whichever way it was sent,
		// not when the countdown ends.
		MsgMgr.instance(ChatNameCardActivity.this).setMessageDestoryed(message);
		
	}
	
	/**
	 * Ticks once per second: 30 becomes 29 after the first second, the label reaches 0 after 30
	 * ticks, and the next tick closes the screen.
	 */
	public void setTime(){
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(time <= 0){
					finish();
				}else{
					time --;
					setTime();
					timeView.setText(time + "");
					startAnimal();
				}
			}
		}, 1000);
	}
	private void startAnimal(){
		AnimationSet aSet = new AnimationSet(true);   
		ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.5f, 1, 0.5f, Animation.RELATIVE_TO_SELF,   
	         0.5f, Animation.RELATIVE_TO_SELF, 0.5f);   
		 scaleAnimation.setDuration(1000);
		 aSet.addAnimation(scaleAnimation);
		 timeView.startAnimation(aSet);
	}
	@Override
	protected void onDestroy() {
		// Removes the queued tick before teardown so finish() and the label update cannot run on a
		// destroyed activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
