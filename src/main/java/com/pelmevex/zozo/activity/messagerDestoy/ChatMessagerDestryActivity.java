/*
 * Shows the activity_char_read layout under a title bar with white text and a gray divider; the
 * back item on the left closes the screen.
 */
package com.pelmevex.zozo.activity.messagerDestoy;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.view.TitleBar;

public class ChatMessagerDestryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_char_read);
		initTitleBar();
	}
	private void initTitleBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftImageResource(R.drawable.title_back);
		titleBar.setLeftText("返回");
		titleBar.setLeftTextColor(Color.WHITE);
		titleBar.setLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishes only this activity, returning to the screen below it; nothing else is
				// saved or reported.
				ChatMessagerDestryActivity.this.finish();
			}
		});
		titleBar.setTitle("阅后即焚");
		titleBar.setTitleColor(Color.WHITE);
		titleBar.setDividerColor(Color.GRAY);
		titleBar.setActionTextColor(Color.WHITE);
	}
}
