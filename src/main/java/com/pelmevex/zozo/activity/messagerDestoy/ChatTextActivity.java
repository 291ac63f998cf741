/*
 * Shows the text from the "content" extra on a full screen that closes when its container is
 * tapped. The activity registers itself with the app as a logout listener. A one-second handler
 * loop counts down from 30, showing and pulsing the remaining seconds, then closes the screen.
 */
package com.pelmevex.zozo.activity.messagerDestoy;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.activity.BaseActivity;

public class ChatTextActivity extends BaseActivity {

	TextView txtContent = null;
	protected TextView timeView;
	private Handler handler = new Handler();
	private int time = 30;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chattext);
		txtContent = (TextView) findViewById(R.id.content);
		timeView = (TextView)findViewById(R.id.timeView);
		String content = getIntent().getStringExtra("content");
		
		// The click listener goes on the text view's parent, so a tap anywhere in that container
		// closes the screen.
		txtContent.setText(content);
		((View)txtContent.getParent()).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChatTextActivity.this.finish();
				
			}
		});
		ZozoApp.getInstance().addLogoutListener(this);
		setTime();
	}
	/**
	 * Each run schedules the next tick before updating the label, so the display goes 29 down to 0
	 * and the following tick, about 31 seconds after opening, finishes the activity.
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
		// Scales the counter from full to half size about its centre over the one-second tick; the
		// view returns to full size when each animation ends.
		AnimationSet aSet = new AnimationSet(true);   
		ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.5f, 1, 0.5f, Animation.RELATIVE_TO_SELF,   
	         0.5f, Animation.RELATIVE_TO_SELF, 0.5f);   
		 scaleAnimation.setDuration(1000);
		 aSet.addAnimation(scaleAnimation);
		 timeView.startAnimation(aSet);
	}
	@Override
	protected void onDestroy() {
		// Clearing the handler stops a pending tick from running finish() or updating timeView
		// after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
