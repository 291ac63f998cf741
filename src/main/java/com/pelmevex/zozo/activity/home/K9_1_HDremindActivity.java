/*
 * Shows the activity reminder screen from activity_remindhd with a title bar whose back button
 * closes it; nothing in this class reads or writes the toggle buttons or the layout field.
 */
package com.pelmevex.zozo.activity.home;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.view.TitleBar;

public class K9_1_HDremindActivity extends BaseActivity {

	private boolean isFind = false;
	private ToggleButton XxTzbt1;
	private ToggleButton Tsbt2;
	private RelativeLayout mindalaoRelativeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remindhd);

		initTitleBar();
	}

	private void initTitleBar() {
		TitleBar mTitleBar = (TitleBar) findViewById(R.id.title_bar);

		mTitleBar.setLeftImageResource(R.drawable.title_back);
		mTitleBar.setLeftText("返回");
		mTitleBar.setLeftTextColor(Color.WHITE);
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		mTitleBar.setTitle("活动提醒");
		mTitleBar.setTitleColor(Color.WHITE);
		mTitleBar.setDividerColor(Color.GRAY);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The action bar home button also finishes the screen, and any other item goes to the
			// default handling.
			case android.R.id.home:
				finish();
				return  true;
		}
		return super.onOptionsItemSelected(item);
	}


}
