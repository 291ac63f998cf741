/*
 * Runs a payment screen for a room action. On start it fetches the wallet balance and splits the
 * requested amount into a wallet part and a part still to charge. It then pays either from the
 * wallet alone, after a pay-password dialog, or through a server order and the Alipay SDK:
 * paystep1 creates the order, paystep2 checks the server's signature field and runs PayTask on a
 * worker thread, mHandler receives the SDK result on the main thread, and paystep3 polls the trade
 * status. Both successful paths end in upLoardingState, which posts a room request and, when the
 * first returned record has status 3, notifies the member's key, updates local room data and
 * closes the screen. The flags ispaying, checking and isupdating stop a request from being sent
 * again while the same kind is still in flight.
 */
package com.pelmevex.zozo.activity.room;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.F8_3_SetPwdActivity;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.db.entity.TRoomMember;
import com.pelmevex.zozo.dialog.InputPwdDialog;
import com.pelmevex.zozo.event.SetEvent;
import com.pelmevex.zozo.event.WorkReportEvent;
import com.pelmevex.zozo.interf.DBMgrCompletion;
import com.pelmevex.zozo.interf.OnDlgClickListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.ShifuMe;
import com.pelmevex.zozo.pay.alipay.PayResult;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C11_1_1_PayActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Result extras put into the Intent passed to setResult when paystep3 sees a completed trade.
	 */
	public static final String EXTRA_FROZEN = "frozen";
	public static final String EXTRA_USABLE = "usable";
	public static final String EXTRA_TRADEID = "tradeid";
	
	/**
	 * Input extras read once in onCreate; a missing extra leaves 0.
	 */
	public static final String EXTRA_PAY = "pay";
	public static final String EXTRA_TID = "tid";
	/**
	 * Message what codes handled by mHandler; paystep2 sends SDK_PAY_FLAG with the raw SDK result
	 * string as obj.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * moneyvalue is the full price, and doWebUpdate splits it into balancevalue (the wallet part)
	 * and chargevalue (the rest). With a price of 50 and 30 usable, that gives 30 and 20. With 80
	 * usable, it gives 50 and 0.
	 */
	private double moneyvalue = 0;
	private double balancevalue = 0;
	private double usablemoneyvalue = 0;
	private double chargevalue = 0;

	private TextView moneyrighttext;
	private TextView usablemoneyView;
	private TextView balanceView;
	private TextView needpayView;

	private View paytypelayout;

	private View zhifubao;
	private View weixin;
	private View unionpay;

	private ImageView cbzhifubao;
	private ImageView cbweixin;
	private ImageView cbunionpay;
	
	/**
	 * Starts at -1 so the first onPaytypeClick(0) from initViews is not skipped by the equality
	 * guard.
	 */
	private int paytype = -1;

	private Button payButton;
	
	/**
	 * Each flag guards one request kind and is cleared at the start of that request's parseJson.
	 * upLoardingState reuses ispaying, so balance and order payments are blocked while it runs.
	 */
	private boolean ispaying = false;
	private boolean checking = false;
	private boolean isupdating = false;
	private boolean bwebupdated = false;
	
	private int curTid = 0;
	private int vid = 0;
	private String curTradeID = null;
	/**
	 * Set in paystep1 and read again in paystep2. The signature check only matches if both use the
	 * same value, so paystep1 must run first.
	 */
	private String encryptedTime;
	
	private Long roomId;
	private long friendgk;
	/**
	 * Carries the delayed paystep3 retries, kept apart from mHandler; both are cleared in
	 * onDestroy.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Created on the activity's main thread, so the SDK result sent from the worker thread is
	 * handled where toasts and views may be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// The return value is not used; only getResultStatus decides the branch.
				payResult.getResult();

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// Both success and unknown go to paystep3, so the server's trade record, not
					// the SDK string, decides the final outcome.
					paystep3();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// 判断resultStatus 为“8000”则代表支付结果未知(可能已经支付，由支付服务确认)
					paystep3();
				} else {
					// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
					Toast.makeText(C11_1_1_PayActivity.this, "支付失败", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(C11_1_1_PayActivity.this,
						"检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f8_5_activity_pay);
		this.setTitle("支付");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// A missing "pay" extra gives 0, so the price line stays blank and, once the balance
		// arrives, the whole amount counts as covered by the wallet.
		moneyvalue = getIntent().getDoubleExtra(EXTRA_PAY, 0);
		curTid = getIntent().getIntExtra(EXTRA_TID,0);
		vid = getIntent().getIntExtra("vid", 0);
		roomId = getIntent().getLongExtra("roomid", 0);
		// vid 0: the payment starts the vote on this member
		friendgk = getIntent().getLongExtra("friendgk", 0);
		Log.d("[ZOZO]", "F8_5_PayActivity:"+moneyvalue+" curTid:"+curTid+"vid"+vid+"roomId"+roomId);
		initViews();
		// The pay button stays disabled until this request returns status 1.
		doWebUpdate();
	}

	@Override
	protected void onDestroy() {
		// Drops pending paystep3 retries and undelivered SDK results so they do not run against a
		// destroyed activity.
		handler.removeCallbacksAndMessages(null);
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initViews() {
		paytypelayout = findViewById(R.id.paytypelayout);
		zhifubao = findViewById(R.id.zhifubao);
		weixin = findViewById(R.id.weixin);
		unionpay = findViewById(R.id.unionpay);

		moneyrighttext = (TextView) findViewById(R.id.moneyrighttext);
		usablemoneyView = (TextView) findViewById(R.id.usablemoney);

		cbzhifubao = (ImageView) findViewById(R.id.cbzhifubao);
		cbweixin = (ImageView) findViewById(R.id.cbweixin);
		cbunionpay = (ImageView) findViewById(R.id.cbunionpay);

		payButton = (Button) findViewById(R.id.payButton);
		
		balanceView = (TextView) findViewById(R.id.balance);
		needpayView = (TextView) findViewById(R.id.needpay);

		zhifubao.setOnClickListener(this);
		weixin.setOnClickListener(this);
		unionpay.setOnClickListener(this);
		payButton.setOnClickListener(this);

		cbzhifubao.setOnClickListener(this);
		cbweixin.setOnClickListener(this);
		cbunionpay.setOnClickListener(this);
		
		// Before the balance is known, chargevalue is 0, and a click would take the wallet-only
		// path with a wrong split.
		payButton.setEnabled(false);
		
		updateViews();
		// 0: alipay, 1: weixin, 2: unionpay
		onPaytypeClick(0);
	}
	
	/**
	 * The price line is always refreshed. The balance lines and the payment type section appear
	 * only after doWebUpdate has succeeded, and the section is hidden when nothing is left to
	 * charge.
	 */
	private void updateViews() {
		if (moneyvalue > 0) {
			moneyrighttext.setText(String.format("%.2f 元", moneyvalue));
		}else {
			moneyrighttext.setText("");
		}
		if (bwebupdated) {
			balanceView.setText(Html.fromHtml("钱包余额支付 <font color=\"#FF0000\">"+ String.format("%.2f 元", balancevalue)+ "</font>"));
			usablemoneyView.setText(Html.fromHtml("目前可用余额 <font color=\"#FF0000\">"+ String.format("%.2f 元", usablemoneyvalue)+ "</font>"));
			needpayView.setText(Html.fromHtml("支付 <font color=\"#3bbd79\">"+ String.format("%.2f 元", chargevalue)+ "</font>, 选择支付方式"));
			
			if (chargevalue <= 0) {
				paytypelayout.setVisibility(View.GONE);
			}else {
				paytypelayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Types 1 and 2 only show a not-supported toast and keep the current selection, so in this
	 * code paytype only moves from -1 to 0.
	 */
	private void onPaytypeClick(int itype) {
		if (paytype == itype){
			return;
		}		
		if (itype == 1) {
			showMiddleToast(R.string.pay_type_weixin_not_support);
			return;
		}else if (itype == 2) {
			showMiddleToast(R.string.pay_type_unionpay_not_support);
			return;
		}
		
		paytype = itype;
		
		// Redraws all three check images so exactly the selected one shows as checked.
		if (paytype == 0) {
			cbzhifubao.setImageResource(R.drawable.checkbox_circle_checked);
		}else {
			cbzhifubao.setImageResource(R.drawable.checkbox_circle_unchecked);
		}
		if (paytype == 1) {
			cbweixin.setImageResource(R.drawable.checkbox_circle_checked);
		}else {
			cbweixin.setImageResource(R.drawable.checkbox_circle_unchecked);
		}
		if (paytype == 2) {
			cbunionpay.setImageResource(R.drawable.checkbox_circle_checked);
		}else {
			cbunionpay.setImageResource(R.drawable.checkbox_circle_unchecked);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.zhifubao:
		case R.id.cbzhifubao:
			onPaytypeClick(0);
			break;
		case R.id.weixin:
		case R.id.cbweixin:
			onPaytypeClick(1);
			break;
		case R.id.unionpay:
		case R.id.cbunionpay:
			onPaytypeClick(2);
			break;
		// The route depends only on chargevalue: 0 or less pays from the wallet, anything more
		// goes through the order and SDK flow. paytype is not read here.
		case R.id.payButton:
			String name="支付";
			String description="订单支付";
			
			if (chargevalue <= 0) {
				payByBalance(name, description);
			}else {
				paystep1(name, description);
			}
			
			break;
		default:
			break;
		}
	}

	
	private void payByBalance(final String name,final String description) {
		// bsetpwd is filled by doWebUpdate from the "password" field of the balance response.
		if (!ShifuMe.instance().bsetpwd) {
			//弹出对话框提示设置支付密码
			needSetPayPwd();
			return;
		}
		try {
			InputPwdDialog dlg = InputPwdDialog.newInstance(
					getString(R.string.title_input_paypwd),
					getString(R.string.pay_input_pwd_hint));
			// Only the string callback acts; it passes the typed password on, and a plain OK does
			// nothing.
			dlg.setOkHandler(new OnDlgClickListener() {
				@Override
				public void onClickOKWithString(String szpwd) {
					doWebPayByBalance(szpwd,name,description);
				}

				@Override
				public void onClickOK() {
				}
			});

			dlg.show(getSupportFragmentManager().beginTransaction(), "dialog_inputpwd");
		} catch (Exception e) {
			Log.e("[ZOZO]", "payByBalance exception", e);
		}
	}

	private void doWebPayByBalance(String szpwd,String subject,String body) {
		if (ispaying) {
			return;
		}

		ispaying = true;
		showProgressBar(true);

		// The password is hashed, then the hash with the salt string appended is hashed again;
		// paystep2 builds its check value the same way.
		String szRealPwd = ZzcryptWrapper.instance().make_crypt_ec_m(szpwd);
		szRealPwd = ZzcryptWrapper.instance().make_crypt_ec_m(String.format("%s%s", szRealPwd, "YOUR_PAY_SALT"));

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "yuetuoguan");		
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		// Locale.US keeps a dot as the decimal separator, so 12.5 is sent as "12.50" whatever the
		// device locale.
		params.put("bybalance", String.format(Locale.US, "%.2f", balancevalue));
		params.put("subject", subject);
		params.put("body", body);
		params.put("vid", vid);
		params.put("roomid", roomId);
		params.put("friendgk", friendgk);
		params.put("password", szRealPwd);
		Log.d("[ZOZO]", "doWebPayByBalance PARAM:"+params.keySet());
		
		WebMgr.instance().request_roomPay(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject jsonobj, int errorcode) {
				// The flag and progress bar are reset before any status check, so every response,
				// success or failure, allows a new attempt.
				ispaying = false;
				showProgressBar(false);
				
				if (errorcode == 0) {
					int status = jsonobj.optInt("status");
					Log.d("[ZOZO]", "doWebPayByBalance:"+jsonobj.toString());
					if (status == 1) {
						showMiddleToast(R.string.pay_result_success);
						// The server may send a new vid; if it sends none, the one from the intent
						// is kept for upLoardingState.
						vid = jsonobj.optInt("vid", vid);
						upLoardingState();
						return;
					}else if (status == 200) {
						showMiddleToast(R.string.error_wrong_pay_pwd);
						return;
					}else if (status == 515) {
						showMiddleToast(R.string.pay_qianbao_yuebuzu_payfail);
						return;
					}else if (status == 517) {
						showMiddleToast(R.string.pay_qianbao_not_tuoguan_payfail);
						return;
					}else if (status == 523) {
						showMiddleToast(R.string.pay_tuoguan_wrong_money);
						return;
					}
				}

				// Reached on a transport error (errorcode not 0) or any status not handled above.
				showMiddleToast(R.string.pay_payfail);
			}

			@Override
			public void done() {
			}
		});
	}
	
	
	private void paystep1(String name,String description) {
		if (ispaying) {
			return;
		}
		
		ispaying = true;
		showProgressBar(true);
		
		// The current time string, encrypted, is sent as "a" and kept in encryptedTime for the
		// check in paystep2.
		encryptedTime = ZzcryptWrapper.instance().make_crypt_ec_m(Global.getTimeFull(System.currentTimeMillis()));

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "zhifutuoguan");		
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("tid", curTid);
		params.put("a", encryptedTime);
		// Both parts of the split are sent, so the server receives the wallet share and the amount
		// to charge separately.
		params.put("money", String.format(Locale.US, "%.2f", chargevalue));
		params.put("bybalance", String.format(Locale.US, "%.2f", balancevalue));
		params.put("subject", name);
		params.put("body", description);
		params.put("vid", vid);
		params.put("roomid", roomId);
		params.put("friendgk", friendgk);
		params.put("channel", 1);
		Log.d("[ZOZO]", "PARAM:"+params.keySet());
		
		WebMgr.instance().request_Pay(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject jsonobj, int errorcode) {
				ispaying = false;
				showProgressBar(false);
				
				if (errorcode == 0) {
					int status = jsonobj.optInt("status");
					Log.d("[ZOZO]", "paystep1:"+jsonobj.toString());
					if (status == 1) {
						// A status 1 without a "data" object returns without a toast or SDK call.
						JSONObject dataJson = jsonobj.optJSONObject("data");						
						if (dataJson != null) {
							Log.d("[ZOZO]", "paystep1:"+dataJson.toString());
							
							String b = dataJson.optString("b");
							String e = dataJson.optString("e");
							String payinfo = dataJson.optString("payinfo");
							String tradeid = dataJson.optString("tradeid");
							
							paystep2(b, e, payinfo, tradeid);
						}
						return;
					}else if (status == 200) {
						showMiddleToast(R.string.error_wrong_pay_pwd);
						return;
					}else if (status == 517) {
						showMiddleToast(R.string.pay_qianbao_not_tuoguan_payfail);
						return;
					}else if (status == 516) {
						showMiddleToast(R.string.pay_qianbao_charge_payfail);
						return;
					}else if (status == 523) {
						showMiddleToast(R.string.pay_tuoguan_wrong_money);
						return;
					}
				}

				showMiddleToast(R.string.pay_payfail);
			}

			@Override
			public void done() {
			}
		});		
	}
	
	private void paystep2(String b,String e,final String payinfo,String tradeid) {
		// verify the server signature before starting the Alipay SDK
		String content = String.format("%s.%s", encryptedTime, b);
		String myenc = ZzcryptWrapper.instance().make_crypt_ec_m(content);
		myenc = ZzcryptWrapper.instance().make_crypt_ec_m(String.format("%s%s", myenc, "YOUR_PAY_SALT"));
		
		if (!myenc.substring(8, 24).equals(e)) {
			showMiddleToast(R.string.pay_verify_sec_failed);
			return;
		}
		
		// Stored for paystep3, which queries this trade id, including on every retry.
		curTradeID = tradeid;
		
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// PayTask.pay blocks until the SDK flow ends, which is why it runs on this new
				// thread rather than the main thread.
				PayTask alipay = new PayTask(C11_1_1_PayActivity.this);
				String result = alipay.pay(payinfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	/**
	 * Asks the server for the trade state. The outer status says whether the query worked; the
	 * nested data status says how far the trade has got.
	 */
	private void paystep3() {
		if (checking) {
			return;
		}
		
		checking = true;
		showProgressBar(true);
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "getpayinfo");		
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("tradeid", curTradeID);
		Log.d("[ZOZO]", "paystep3 PARAM:"+params.keySet());
		
		WebMgr.instance().request_Pay(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject jsonobj, int errorcode) {
				checking = false;
				showProgressBar(false);
				
				if (errorcode == 0) {
					int status = jsonobj.optInt("status");
					Log.d("[ZOZO]", "paystep3:"+jsonobj.toString());
					if (status == 1) {
						JSONObject dataJson = jsonobj.optJSONObject("data");						
						if (dataJson != null) {
							// 2 means completed, any higher value is shown as a failed payment,
							// and lower values lead to the retry below.
							int apstatus = dataJson.optInt("status");
							double usable = dataJson.optDouble("usablemoney");
							double frozen = dataJson.optDouble("frozenmoney");
							// Below 2 the trade is still in progress. The query repeats every 1000
							// ms (as after a network error) until the status is 2 or higher or the
							// screen is destroyed. checking is already false at this point, so the
							// delayed call is not swallowed by its own guard.
							if (apstatus < 2) {
								Log.d("[ZOZO]", "支付中,重新查询...");
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										paystep3();
									}
								}, 1000);								
							}else if (apstatus == 2) {
								showMiddleToast(R.string.pay_result_success);
								// The caller gets the new usable and frozen amounts and the trade
								// id.
								Intent data = new Intent();
								data.putExtra(EXTRA_USABLE, usable);
								data.putExtra(EXTRA_FROZEN, frozen);
								data.putExtra(EXTRA_TRADEID, curTradeID);

								setResult(RESULT_OK, data);
								finish();
								// finish() only schedules the close, so these lines still run and
								// the room update goes ahead after the result is set.
								vid = dataJson.optInt("vid", vid);
								upLoardingState();
							}else {
								showMiddleToast(R.string.pay_result_failed);
							}
						}else {
							showMiddleToast(R.string.pay_payfail);
						}
						return;
					}else if (status == 200) {
						// Status 200 and 512 show their own messages and end polling; no retry is
						// scheduled for them.
						showMiddleToast(R.string.error_wrong_pay_pwd);
						return;
					}else if (status == 512) {
						showMiddleToast(R.string.pay_tradeid_not_exist);
						return;
					}

					showMiddleToast(R.string.pay_payfail);
				}else {
					// A query that brought no answer (a network error) leaves the trade's state
					// unknown, and it may be paid, so it is asked again as for a trade in progress.
					showMiddleToast(R.string.error_network_error);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							paystep3();
						}
					}, 1000);
				}
			}

			@Override
			public void done() {
			}
		});		
	}
	
	/**
	 * Fetches the wallet state, stores it in ShifuMe for payByBalance, and computes the
	 * wallet/charge split.
	 */
	private void doWebUpdate() {
		if (isupdating) {
			return;
		}
		
		isupdating = true;
		showProgressBar(true);
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "getmoney");		
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		Log.d("[ZOZO]", "PARAM:"+params.keySet());
		
		WebMgr.instance().request_Pay(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject jsonobj, int errorcode) {
				isupdating = false;
				showProgressBar(false);
				
				if (errorcode == 0) {
					int status = jsonobj.optInt("status");
					Log.d("[ZOZO]", "doWebUpdate:"+jsonobj.toString());
					if (status == 1) {
						// Enabled only on status 1. On a transport error no toast is shown and the
						// button stays disabled.
						payButton.setEnabled(true);
						bwebupdated = true;
						JSONObject dataJson = jsonobj.optJSONObject("data");						
						if (dataJson != null) {
							double usablemoney = dataJson.optDouble("usablemoney");
							double frozenmoney = dataJson.optDouble("frozenmoney");
							int password = dataJson.optInt("password");
							
							ShifuMe.instance().usable = usablemoney;
							ShifuMe.instance().frozen = frozenmoney;
							// Any positive value counts as having a pay password; 0 or an absent
							// field counts as none.
							if (password > 0 ) {
								ShifuMe.instance().bsetpwd = true;
							} else {
								ShifuMe.instance().bsetpwd = false;
							}
							
							usablemoneyvalue = ShifuMe.instance().usable;
							Log.d("[ZOZO]", "可用余额："+usablemoneyvalue);
							// Usable funds that cover the price take the full price and leave
							// nothing to charge. Otherwise all usable funds are used: a price of
							// 50 with 30 usable charges 20.
							if (ShifuMe.instance().usable >= moneyvalue) {
								balancevalue = moneyvalue;
								chargevalue = 0;
							}else {
								balancevalue = ShifuMe.instance().usable;
								chargevalue = moneyvalue - balancevalue;
							}
							
							updateViews();
							
							// When the wallet alone can pay but no password exists, the
							// set-password prompt appears at once instead of waiting for the pay
							// click.
							if (usablemoney >= moneyvalue && !ShifuMe.instance().bsetpwd) {
								needSetPayPwd();
							}
						}
						return;
					}else if (status == 200) {
						showMiddleToast(R.string.error_wrong_pay_pwd);
						return;
					}

					showMiddleToast(R.string.pay_query_balance_failed);
				}
			}

			@Override
			public void done() {
			}
		});		
	}
	
	/**
	 * The dialog's button opens the set-password screen and closes the dialog; this screen stays
	 * open underneath.
	 */
	private void needSetPayPwd() {
		showDialog(getString(R.string.dlg_title_hint),
				getString(R.string.pay_byyue_must_set_pwd),
				new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						Intent intent =new Intent(C11_1_1_PayActivity.this,F8_3_SetPwdActivity.class);
						startActivity(intent);
						C11_1_1_PayActivity.super.cancelAlertDialog();
					}
				});
	}
	/**
	 * Sends the room request that follows a successful payment, with the room id and the vid the
	 * payment returned.
	 */
	private void upLoardingState(){
		ispaying = true;
		showProgressBar(true);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "roomdelxq");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("roomid", roomId);
		params.put("vid", vid);
		Log.d("[ZOZO]", "upLoardingState PARAM:"+params.keySet());
		
		WebMgr.instance().request_roominfozWithZip(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject jsonobj, int errorcode) {
				ispaying = false;
				showProgressBar(false);
				
				if (errorcode == 0) {
					int status = jsonobj.optInt("status");
					Log.d("[ZOZO]", "upLoardingState:"+jsonobj.toString());
					if (status == 1) {
						showMiddleToast(R.string.pay_result_success);
						
						JSONArray jsonArray = jsonobj.optJSONArray("data");						
						if (jsonArray != null && jsonArray.length() > 0) {
							long friendGlobkey=0;
							// Only the first record is read. Any status other than 3 returns here,
							// after the success toast, without updating local data or closing the
							// screen.
							if (jsonArray.length() > 0) {	
								JSONObject object = jsonArray.optJSONObject(0);
								int status2 = object.optInt("status");								
								if (status2 == 3) {
									friendGlobkey = object.optLong("friedngk");
									EventBus.getDefault().post(SetEvent.PAY_PP);
								}else {
									return;
								}
							}
							// The local room is looked up to put its name into the notice sent to
							// the member.
							TChatRoom tprroom = MsgMgr.instance(C11_1_1_PayActivity.this).queryAChatRoom(roomId);
							try {
							
								JSONObject fobj = new JSONObject();
								fobj.put("u", Login.instance().curLoginUser.name);
								fobj.put("g", Login.instance().globalkey);
								fobj.put("d", roomId);
								fobj.put("n", tprroom.getRoomname());
								String senddata = "v"+fobj.toString();
								
								Long friendKey = friendGlobkey;
								// The notice is sent only when the record supplied a positive key;
								// otherwise that step is skipped and the rest still runs.
								if (friendKey > 0) {
									MsgMgr.instance(C11_1_1_PayActivity.this).doSendNotiMsgCenter_Message(senddata, friendKey, (long)(System.currentTimeMillis()/1000), DBConst.MMT_NOTI_ROOM_KICKOFF);
								}
								
							}catch (JSONException e) {
								e.printStackTrace();
							}
							
							// A room record with just the id, version 0 and total 1 is handed to
							// doWebUpdateRooms.
							TChatRoom aroom = new TChatRoom();
							aroom.initDefault();
							aroom.setRoomid(roomId);
							aroom.setVer(0);
							aroom.setTotalnum(1);

							ArrayList<TChatRoom> rooms = new ArrayList<TChatRoom>();
							rooms.add(aroom);
							MsgMgr.instance(C11_1_1_PayActivity.this).doWebUpdateRooms(rooms);
							
							EventBus.getDefault().post(new WorkReportEvent(WorkReportEvent.WREvent.WRE_NEEDWEBUPDATE));
							
							// A member record with the room id and the key read above is handed to
							// doRemoveRoomMembers; its completion result is ignored.
							TRoomMember amember = new TRoomMember();
							amember.initDefault();
							amember.setRoomid(roomId);
							amember.setGlobalkey(friendGlobkey);
							ArrayList<TRoomMember> members = new ArrayList<TRoomMember>();
							members.add(amember);							
							MsgMgr.instance(C11_1_1_PayActivity.this).doRemoveRoomMembers(members, new DBMgrCompletion(){
								@Override
								public void DBMgrCompletionHandler(DBCompletionResultType result,
										Object response, int error) {
									
								}
								});
							// The "time" value comes from the top-level response, not the data
							// record, and goes into the room notice as "d".
							int time = jsonobj.optInt("time");			
							try {
								JSONObject obj = new JSONObject();
								obj.put("t", "c");
								obj.put("u", Login.instance().curLoginUser.name);
								obj.put("d", time);
								String content = obj.toString();
								
								MsgMgr.instance(C11_1_1_PayActivity.this).doSendNotiRoomNotitextMessage(content, roomId, (long)(System.currentTimeMillis()/1000));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							EventBus.getDefault().post(new WorkReportEvent(WorkReportEvent.WREvent.WRE_MEMBER));
							// The screen closes here only for status 3; other cases above return
							// earlier and leave it open.
							finish();
						}
						return;
					}
				}

				// Only the room's update failed here: the payment itself already went through.
				showMiddleToast("支付成功，群信息更新失败");
			}

			@Override
			public void done() {
			}
		});
	}
}
