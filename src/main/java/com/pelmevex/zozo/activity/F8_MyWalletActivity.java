/*
 * Shows the wallet balances and pay-password state kept in the shared ShifuMe singleton, and opens
 * the charge, withdraw, history, security, membership, red packet and invoice screens. onCreate
 * draws the cached ShifuMe values first, then starts a server balance query whose reply writes
 * fresh values back into ShifuMe and redraws. A charge result copies the balances returned in the
 * result extras into ShifuMe. A withdraw result only redraws from ShifuMe. The security entry is
 * refused until one server query has succeeded, because only then is the password flag taken from
 * the server.
 */
package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.club.ClubcenterActivity;
import com.pelmevex.zozo.activity.redpacket.MyRePacker;
import com.pelmevex.zozo.activity.shifu.H8_TiXianQuestionActivity;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.ShifuMe;

import java.util.HashMap;

import org.json.JSONObject;

public class F8_MyWalletActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Request codes matched in onActivityResult; the set password result resyncs from the server,
	 * the reset password result changes nothing here.
	 */
	public static final int RESULT_REQUEST_CHARGE = 1000;
	public static final int RESULT_REQUEST_SETPWD = 1001;
	public static final int RESULT_REQUEST_RESETPWD = 1002;
	public static final int RESULT_REQUEST_WITHDRAW = 1003;
	
	private TextView usablemoney, frozenmoney;
	private TextView taskmoney, securityrighttext;
	private View toolbar_add, toolbar_take, record;
	private View memberShip; // 达人绿色通道
	private View security;
	private Button txButton;
	/**
	 * True while a balance query is in flight, so overlapping queries are refused. Cleared when
	 * the reply callback runs.
	 */
	private boolean isupdating = false;
	private boolean webupdated = false; // 是否从网络同步过余额
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f8_activity_my_wallet);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initViews();
		// The query runs after initViews, so the screen already shows the last known ShifuMe
		// numbers while the reply is pending.
		doWebUpdate();
	}

	

	private void initViews()
	{
		usablemoney = (TextView) findViewById(R.id.usablemoney);
		taskmoney = (TextView) findViewById(R.id.taskmoney);
		securityrighttext=(TextView) findViewById(R.id.securityrighttext);
		toolbar_add = findViewById(R.id.toolbar_add);
		toolbar_take = findViewById(R.id.toolbar_take);
		record = findViewById(R.id.record);
		security = findViewById(R.id.security);
		txButton = (Button) findViewById(R.id.txButton);
		

		toolbar_add.setOnClickListener(this);
		toolbar_take.setOnClickListener(this);
		record.setOnClickListener(this);
		security.setOnClickListener(this);
		txButton.setOnClickListener(this);
		memberShip = findViewById(R.id.rl_vip_root); // 达人绿色通道
		memberShip.setOnClickListener(this);
		findViewById(R.id.myredpacker).setOnClickListener(this);
		findViewById(R.id.fapiao).setOnClickListener(this);
		updateViews();
	}

	private void updateViews()
	{
		// Two decimals in the default locale, e.g. 12.5 becomes "12.50".
		usablemoney.setText(String.format("%.2f", ShifuMe.instance().usable));
		taskmoney.setText(String.format("%.2f", ShifuMe.instance().taskfrozen));
		// The row label follows the flag: "reset" when a password exists, "set" otherwise.
		if(ShifuMe.instance().bsetpwd)
		{
			securityrighttext.setText(getString(R.string.title_reset_paypwd));
		}
		else
		{
			securityrighttext.setText(getString(R.string.title_set_paypwd));
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == RESULT_REQUEST_CHARGE)
		{
			if (resultCode == RESULT_OK)
			{
				// 更新银变数
				double usable = data.getDoubleExtra("usable", 0.0);
				double frozen = data.getDoubleExtra("frozen", 0.0);
				double taskfrozen = data.getDoubleExtra("taskfrozen", 0.0);
				// Missing extras read as 0.0, so all three ShifuMe balances are overwritten even
				// if the charge screen left one out.
				ShifuMe.instance().usable = usable;
				ShifuMe.instance().frozen = frozen;
				ShifuMe.instance().taskfrozen = taskfrozen;
				updateViews();
			}
		}
		else if(requestCode==RESULT_REQUEST_SETPWD)
		{
			// Runs for any resultCode. It is skipped if a query is still in flight, because of the
			// isupdating guard.
			doWebUpdate();
		}else if(requestCode == RESULT_REQUEST_RESETPWD)
		{
		}else if(requestCode == RESULT_REQUEST_WITHDRAW)
		{
			if(resultCode ==RESULT_OK)
			{
				// No extras are read here; the redraw shows whatever ShifuMe holds at this point.
				updateViews();
			}
		}
	}


	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.record:
				startActivity(new Intent(this, F8_2_MoneyHistoryActivity.class));
				break;
			case R.id.security:
				// Before the first successful sync, bsetpwd holds only a cached value, so choosing
				// between the set and reset flows is refused.
				if(!webupdated)
				{
					showMiddleToast(R.string.pay_cannotdo_before_websync);
					break;
				}
				if(ShifuMe.instance().bsetpwd)
				{
					startActivity(new Intent(this,F8_4_SecurityActivity.class));
				}
				else
				{
					// Started for a result so that returning from it triggers a resync, which
					// picks up the new password flag.
					startActivityForResult(new Intent(this,F8_3_SetPwdActivity.class), RESULT_REQUEST_SETPWD);
				}
				break;
			case R.id.toolbar_add:
				startActivityForResult(new Intent(this, F8_1_ChargeActivity.class), RESULT_REQUEST_CHARGE);
				break;
			case R.id.toolbar_take:
				startActivityForResult(new Intent(this, F8_6_WithdrawActivity.class), RESULT_REQUEST_WITHDRAW);
				break;
			case R.id.rl_vip_root:
				// 点击达人
				startActivity(new Intent(this, ClubcenterActivity.class));
				break;
			
			case R.id.myredpacker:
				startActivity(new Intent(this, MyRePacker.class));
				break;
			case R.id.fapiao:
				startActivity(new Intent(this, F7_2_SelActivity.class));
				break;
			case R.id.txButton:
			{
				Intent intent = new Intent(this, H8_TiXianQuestionActivity.class);
				// Only a relative page name is passed; the question screen decides how it is
				// resolved.
				intent.putExtra("url", "bquestions.html");
				startActivity(intent);
			}
			break;
			default:
		}
	}

	private void doWebUpdate()
	{
		if (isupdating)
			return;

		isupdating = true;
		showProgressBar(true);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("type", "getmoney");
		param.put("globalkey", Login.instance().globalkey);
		param.put("session", Login.instance().websession);
		Log.d("[ZOZO]", "PARAM:" + param.get("type"));
		WebMgr.instance().request_Pay(param, new WebMgrCompletion()
			{
				@Override
				public void done()
				{
				}

				@Override
				public void parseJson(JSONObject json, int code)
				{
					// Both flags are cleared before the code check, so every outcome hides the
					// progress bar and allows a later query.
					isupdating = false;
					showProgressBar(false);
					if (code != 0)
					{
						showMiddleToast(R.string.pay_query_balance_failed);
						return;
					}

					int status = json.optInt("status");
					Log.d("[ZOZO]", "doWebUpdate:" + json.toString());
					// Only status 1 counts as success. Any other status, or a missing one (optInt
					// gives 0), falls through to the failure toast.
					if (status == 1)
					{
						webupdated = true;
						JSONObject data = json.optJSONObject("data");
						// With status 1 but no data object, webupdated is still set while the
						// balances stay as they were.
						if (data != null)
						{
							// optDouble yields NaN for a missing key, which would then be written
							// to ShifuMe and shown as "NaN".
							double usablemoney = data.optDouble("usablemoney");
							double frozenmoney = data.optDouble("frozenmoney");
							double taskfrozen = data.optDouble("taskfrozen");
							int pwdtype = data.optInt("password");
							ShifuMe.instance().usable = usablemoney;
							ShifuMe.instance().frozen = frozenmoney;
							ShifuMe.instance().taskfrozen = taskfrozen;
							// Any positive value means a password is set, e.g. 2 becomes true,
							// while 0 or a missing key becomes false.
							ShifuMe.instance().bsetpwd = pwdtype > 0;
							updateViews();
						}
						return;
					}
					showMiddleToast(R.string.pay_query_balance_failed);
				}
			});
	}

	
}
