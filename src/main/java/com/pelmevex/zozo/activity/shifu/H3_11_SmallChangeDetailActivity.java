/*
 * Shows the details of one balance transaction, all taken from extras in the launching Intent. The
 * amount is coloured by its sign, and the order-number row appears only when a positive tdid
 * arrives. The back key and the action-bar home button both end in onBackPressed.
 */
package com.pelmevex.zozo.activity.shifu;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.util.StringUtil;

public class H3_11_SmallChangeDetailActivity extends BaseActivity {

	public TextView tv_tradetype;
	public TextView tv_tradetime;
	public TextView tv_tradeordernumber;
	public TextView tv_ordernumber;
	public TextView tv_tradevalue;
	public TextView tv_tdtype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.h3_11_activity_smallchangedetail_view);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		tv_tradetype = (TextView) findViewById(R.id.tv_tradetype);
		tv_tradetime = (TextView) findViewById(R.id.tv_tradetime);
		tv_tradeordernumber = (TextView) findViewById(R.id.tv_tradeordernumber);
		tv_ordernumber = (TextView) findViewById(R.id.tv_ordernumber);
		tv_tradevalue = (TextView) findViewById(R.id.tv_tradevalue);
		tv_tdtype = (TextView) findViewById(R.id.tv_tdtype);
		
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}

		tv_tradetype.setText(intent.getStringExtra("type"));
		tv_tradetime.setText(intent.getStringExtra("time"));

		// The amount is shown as the raw string. Only its colour is chosen here.
		String value = intent.getStringExtra("money");

		tv_tradevalue.setText(value);
		// A value containing "+" (for example "+12.50") turns green, and any other valid value
		// gets menu_normal_color. When StringUtil.isValid rejects the value, the layout's colour
		// is kept.
		if (StringUtil.isValid(value)) {
			if (value.contains("+")) {
				tv_tradevalue.setTextColor(getResources().getColor(R.color.font_green));
			} else {
				tv_tradevalue.setTextColor(getResources().getColor(R.color.menu_normal_color));
			}
		}

		// The same "type" extra fills both tv_tradetype and tv_tdtype.
		tv_tdtype.setText(intent.getStringExtra("type"));
		tv_tradeordernumber.setText(intent.getStringExtra("ordernumber"));

		// A missing extra gives -1. Any id of 0 or below hides the row with GONE, and the listener
		// checks tdid > 0 again before navigating.
		final int tdid = intent.getIntExtra("tdid", -1);
		if (tdid > 0) {
			tv_ordernumber.setVisibility(View.VISIBLE);
		} else {
			tv_ordernumber.setVisibility(View.GONE);
		}
		tv_ordernumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("[ZOZO]", "tdid:"+tdid);
				if(tdid > 0){
					gotoShifuDetail(tdid);
				}
			}
		});
	}

	private void gotoShifuDetail(int tdid) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 makes a held-down back key trigger onBackPressed once; back key
		// events do not reach super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				onBackPressed();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass handles the item first. Only items it leaves unhandled reach the home
		// check, and everything else returns false.
		if (super.onOptionsItemSelected(item)) {
			return true;
		}
		int id = item.getItemId();

		if (id == android.R.id.home) {
			this.onBackPressed();
			return true;
		}

		return false;
	}
}
