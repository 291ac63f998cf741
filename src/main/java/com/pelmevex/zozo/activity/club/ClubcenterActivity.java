/*
 * Lists four membership grades plus one extra entry, and opens a detail screen for the one tapped.
 * Each grade row opens ClubDetail_1Activity with a display name and a grade from 1 to 4. The
 * mypublish view opens ClubstartDitailActivity with the V4 values. All launches share one request
 * code, so any of them returning RESULT_OK closes this screen.
 */
package com.pelmevex.zozo.activity.club;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;

public class ClubcenterActivity extends BaseActivity implements View.OnClickListener{
	private View view;
	private RelativeLayout relativeLayout1;
	private RelativeLayout relativeLayout2;
	private RelativeLayout relativeLayout3;
	private RelativeLayout relativeLayout4;

	/**
	 * This matches the detail screen's own constant, but request codes are matched only within the
	 * activity that starts the request, so this one needs to be distinct only here.
	 */
	private static final int RESULT_REQUEST_PAY = 1005;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("会员");
		setContentView(R.layout.activity_clubcenter);
		initView();
	}

	public void initView() {
		relativeLayout1 = (RelativeLayout) findViewById(R.id.person);
		relativeLayout2 = (RelativeLayout) findViewById(R.id.service);
		relativeLayout3 = (RelativeLayout) findViewById(R.id.com);
		relativeLayout4 = (RelativeLayout) findViewById(R.id.com4);
		view = findViewById(R.id.mypublish);

		relativeLayout1.setOnClickListener(this);
		relativeLayout2.setOnClickListener(this);
		relativeLayout3.setOnClickListener(this);
		relativeLayout4.setOnClickListener(this);
		view.setOnClickListener(this);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The grade extra becomes the level of the plan list the detail screen loads, and that
		// screen forwards it to its payment screen.
		case R.id.person:
			Intent intent1 = new Intent(ClubcenterActivity.this, ClubDetail_1Activity.class);
			intent1.putExtra("name", "V1会员");
			intent1.putExtra("grade", 1);
			startActivityForResult(intent1, RESULT_REQUEST_PAY);
			break;
		case R.id.service:
			Intent intent2 = new Intent(ClubcenterActivity.this, ClubDetail_1Activity.class);
			intent2.putExtra("name", "V2会员");
			intent2.putExtra("grade", 2);
			startActivityForResult(intent2, RESULT_REQUEST_PAY);
			break;
		case R.id.com:
			Intent intent3 = new Intent(ClubcenterActivity.this, ClubDetail_1Activity.class);
			intent3.putExtra("name", "V3会员");
			intent3.putExtra("grade", 3);
			startActivityForResult(intent3, RESULT_REQUEST_PAY);
			break;
		case R.id.com4:
			Intent intent4 = new Intent(ClubcenterActivity.this, ClubDetail_1Activity.class);
			intent4.putExtra("name", "V4会员");
			intent4.putExtra("grade", 4);
			startActivityForResult(intent4, RESULT_REQUEST_PAY);
			break;
		case R.id.mypublish:
			Intent intent0= new Intent(ClubcenterActivity.this, ClubstartDitailActivity.class);
			intent0.putExtra("name", "V4会员");
			intent0.putExtra("grade", 4);
			startActivityForResult(intent0, RESULT_REQUEST_PAY);
			break;

		default:
			break;
		}
		
	}
	@Override
	protected void  onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case RESULT_REQUEST_PAY:

			// ClubDetail_1Activity returns RESULT_OK only from its payment-success dialog, so this
			// closes the member centre together with it.
			if (resultCode == RESULT_OK) {
				ClubcenterActivity.this.finish();

			}
		break;
		}
	}
}
