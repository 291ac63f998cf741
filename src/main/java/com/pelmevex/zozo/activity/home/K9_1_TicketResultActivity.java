/*
 * Shows the outcome of a ticket check entirely from intent extras. When "sucess" is 1, the success
 * layout is filled with the title, fee, nickname, phone and apply time. Otherwise the failure
 * layout shows the "msg" text. checkBtn opens K9_CheckTicketActivity when "caller" is 1 and
 * K9_TicketInputActivity otherwise, finishing this screen either way.
 */
package com.pelmevex.zozo.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.view.TitleBar;

import java.util.Date;

public class K9_1_TicketResultActivity extends BaseActivity {
	private TextView fee_tv,nickname_tv,applytime_tv,applyphone_tv;
	private TextView title_tv,failmsg;
	private Button checkBtn,viewBtn;
	private View sucesslayout,faillayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k9_1_activity_ticket_result);
		// Any value other than 1, including a missing extra (0), counts as failure.
		int status = this.getIntent().getIntExtra("sucess", 0);
		// A missing extra defaults to 1, which opens the check-ticket screen.
		int caller = this.getIntent().getIntExtra("caller", 1);
		
		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftImageResource(R.drawable.title_back);
		titleBar.setLeftText("返回");
		titleBar.setLeftTextColor(-1);
		titleBar.setLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				K9_1_TicketResultActivity.this.finish();
			}
		});
		if (status == 1) {
			titleBar.setTitle(this.getString(R.string.k11_ticket_resultok_title));
		}else {
			titleBar.setTitle(this.getString(R.string.k11_ticket_resultfail_title));
		}
		titleBar.setTitleColor(-1);
		titleBar.setDividerColor(Color.GRAY);
		
		fee_tv = (TextView)findViewById(R.id.fee_tv);
		nickname_tv = (TextView)findViewById(R.id.nickname_tv);
		applytime_tv =(TextView)findViewById(R.id.applytime_tv);
		applyphone_tv =(TextView)findViewById(R.id.applyphone_tv);
		title_tv = (TextView)findViewById(R.id.title_tv);
		failmsg=(TextView)findViewById(R.id.failmsg);
		checkBtn = (Button)findViewById(R.id.checkBtn);
		viewBtn = (Button)findViewById(R.id.viewBtn);
		sucesslayout = findViewById(R.id.sucesslayout);
		faillayout = findViewById(R.id.faillayout);
		if (status == 1) {
			sucesslayout.setVisibility(View.VISIBLE);
			faillayout.setVisibility(View.GONE);
			
			String nname = this.getIntent().getStringExtra("name");
			int time = this.getIntent().getIntExtra("time",0);
			String phone = this.getIntent().getStringExtra("phone");
			String fee = this.getIntent().getStringExtra("money");
			String title = this.getIntent().getStringExtra("title");
			
			title_tv.setText(title);
			
			// Only a fee above zero is shown as an amount per person; any other result shows the
			// free label.
			if(Helper.string2double(fee) > 0.0){
				fee_tv.setText(fee + "元/人");
			}else {
				fee_tv.setText("免费");
			}
			
			nickname_tv.setText(nname);
			applyphone_tv.setText(phone);
			// time is in seconds; multiplying by 1000L keeps it in long, because 1,500,000,000 ×
			// 1000 would overflow an int.
			Date date= new Date(time * 1000L);
			String datetime = Global.mDateMDHM.format(date);
			applytime_tv.setText(datetime);
			
		}else { //失败
			sucesslayout.setVisibility(View.GONE);
			faillayout.setVisibility(View.VISIBLE);
			//失败的原因
			String msg = this.getIntent().getStringExtra("msg");
			failmsg.setText(msg);
		}
		
		// Both targets finish this activity, so going back skips the result screen.
		if (caller == 1) {
			checkBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(K9_1_TicketResultActivity.this, K9_CheckTicketActivity.class);
					K9_1_TicketResultActivity.this.startActivity(intent);
					K9_1_TicketResultActivity.this.finish();
				}
			});
		} else {
			checkBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(K9_1_TicketResultActivity.this, K9_TicketInputActivity.class);
					K9_1_TicketResultActivity.this.startActivity(intent);
					K9_1_TicketResultActivity.this.finish();
				}
			});
		}
		
	}
}
