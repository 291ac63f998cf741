/*
 * Lets the user top up a balance in three steps. First, the user picks an amount on a separate
 * input screen and chooses a payment channel. Second, paystep1 asks the server for an order, and
 * paystep2 checks the reply's check value before handing the payment info to PayTask on a
 * background thread. Third, the SDK result comes back through mHandler on the main thread, and
 * paystep3 polls the server once a second with the saved trade id until the trade settles, then
 * returns the new balances as the activity result. paramA and curTradeID carry state between
 * steps, while ispaying and checking stop a step from starting twice while its request is pending.
 */
package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.pay.alipay.PayResult;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class F8_1_ChargeActivity extends BaseActivity implements View.OnClickListener {

	private static String TAG=F8_1_ChargeActivity.class.getSimpleName();

	/**
	 * Extra keys under which paystep3 hands the new balances and the trade id back to the caller.
	 */
	public static final String EXTRA_USABLE = "usable";
	public static final String EXTRA_FROZEN = "frozen";
	public static final String EXTRA_TASKFROZEN="taskfrozen";
	public static final String EXTRA_TRADEID="tradeid";
	/**
	 * Request code for MoneyInputActivity; onActivityResult only reads results that carry it.
	 */
	public static final int RESULT_REQUEST_MONEYINPUT = 1000;
	
	/**
	 * Encrypted timestamp made in paystep1 and sent as "a"; paystep2 reuses it to rebuild the
	 * expected check value, so it must survive between the two steps.
	 */
	private String paramA;

	/**
	 * Amount chosen on the input screen; it stays zero until one is returned, and paystep1 refuses
	 * to pay while it is zero or less.
	 */
	private double moneyvalue = 0;
	/**
	 * Starts at -1 so the first selection in initViews is not skipped; only 0 is ever stored
	 * because types 1 and 2 are refused.
	 */
	private int paytype = -1;

	private View money, zhifubao, weixin,  unionpay;
	private TextView moneyrighttext;
	private ImageView cbzhifubao, cbweixin , cbunionpay;
	private Button payButton;

	/**
	 * Carries the delayed repeat of paystep3; cleared in onDestroy.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f8_1_activity_charge);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Dropping pending callbacks and messages keeps the one-second poll and the SDK result
		// from reaching a finished activity.
		handler.removeCallbacksAndMessages(null);
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initViews() {
		money = findViewById(R.id.money);
		zhifubao = findViewById(R.id.zhifubao);
		weixin = findViewById(R.id.weixin);
		moneyrighttext = (TextView) findViewById(R.id.moneyrighttext);
		cbzhifubao = (ImageView) findViewById(R.id.cbzhifubao);
		cbweixin = (ImageView) findViewById(R.id.cbweixin);
		cbunionpay = (ImageView) findViewById(R.id.cbunionpay);
		payButton = (Button) findViewById(R.id.payButton);

		money.setOnClickListener(this);
		zhifubao.setOnClickListener(this);
		weixin.setOnClickListener(this);
		payButton.setOnClickListener(this);
		cbzhifubao.setOnClickListener(this);
		cbweixin.setOnClickListener(this);
		cbunionpay.setOnClickListener(this);

		// Preselects type 0; this works only because paytype still holds -1 here.
		onPaytypeClick(0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RESULT_REQUEST_MONEYINPUT) {
			if (resultCode == RESULT_OK) {
				if (data == null)
					return;
				// A missing extra yields 0, which paystep1 then rejects.
				this.moneyvalue = data.getDoubleExtra("editvalue", 0);
				moneyrighttext.setText(String.format("%.2f 元", this.moneyvalue));
			}
		}
	}

	private void onPaytypeClick(int type) {
		
		// Clicking the channel that is already selected does nothing.
		if (this.paytype == type) {
			return;
		}
		// Types 1 and 2 only show a toast and leave the previous choice and the checkbox images as
		// they were.
		if (type == 1) {
			showMiddleToast(R.string.pay_type_weixin_not_support);
			return;
		}
		else if (type == 2) {
			showMiddleToast(R.string.pay_type_unionpay_not_support);
			return;
		}
		this.paytype = type;
		//第一个checkbox的改变
		if (this.paytype == 0) {
			cbzhifubao.setImageResource(R.drawable.checkbox_circle_checked);
		} else {
			cbzhifubao.setImageResource(R.drawable.checkbox_circle_unchecked);
		}
		//第二个checkbox的改变
		if (this.paytype == 1) {
			cbweixin.setImageResource(R.drawable.checkbox_circle_checked);
		} else {
			cbweixin.setImageResource(R.drawable.checkbox_circle_unchecked);
		}
		//第三个checkbox的改变
		if (this.paytype == 2) {
			cbunionpay.setImageResource(R.drawable.checkbox_circle_checked);
		} else {
			cbunionpay.setImageResource(R.drawable.checkbox_circle_unchecked);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.money:
			Intent intent = new Intent(F8_1_ChargeActivity.this, MoneyInputActivity.class);
			startActivityForResult(intent, RESULT_REQUEST_MONEYINPUT);
			break;
		case R.id.zhifubao:
		case R.id.cbzhifubao:
			onPaytypeClick(0);
			break;
		case R.id.weixin:
		case R.id.cbweixin:
			onPaytypeClick(1);
			break;
		case R.id.cbunionpay:
			onPaytypeClick(2);
			break;
		case R.id.payButton:
			paystep1("充值", "用户充值");
			break;
		default:
			break;
		}
	}
	private boolean ispaying=false;
	private boolean checking=false;
	private void paystep1(String subject,String body) {
		if (moneyvalue <= 0) {
			showMiddleToast("请输入充值金额");
			return;
		}
		// Ignores further taps while an order request is outstanding; the callback clears the
		// flag.
		if(ispaying)
			return;
		ispaying=true;
		showProgressBar(true);
		paramA = ZzcryptWrapper.instance().make_crypt_ec_m(Global.getTimeFull(System.currentTimeMillis()));

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "pay");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("a", paramA);
		// Locale.US keeps a dot as the decimal separator, so 12.5 is always sent as "12.50"
		// whatever the device locale.
		String value = String.format(Locale.US, "%.2f", moneyvalue);
		params.put("money", value);
		params.put("subject", subject);
		params.put("body", body);
		params.put("tdtype",1);
		params.put("channel", 1);
		WebMgr.instance().request_Pay(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int errcode) {
				ispaying=false;
				showProgressBar(false);
				// On a nonzero errcode this callback only hides the progress bar and shows nothing
				// further.
				if (errcode != 0) {
					return;
				}

				int status = json.optInt("status");
				if (status == 1) {
					JSONObject dataObj = json.optJSONObject("data");
					if (dataObj == null) {
						return;
					}
					Log.e("[ZOZO]", "paystep1:" + dataObj.toString());
					String b = dataObj.optString("b");
					String e = dataObj.optString("e");
					String payinfo=dataObj.optString("payinfo");
					String tradeid=dataObj.optString("tradeid");
					Log.e("[ZOZO]", "b:" + b + "  e:" + e+" payinfo;"+payinfo+"   tradeid;"+tradeid);
					// The server's b and e go to paystep2 for verification, while payinfo and
					// tradeid are used only if that check passes.
					paystep2(b, e,payinfo,tradeid);
					Log.e(TAG, "第二步携带的参数是：b:"+b+",e:"+e+",payinfo:"+payinfo+",tradeid:"+tradeid);
				}
				else {
					if (status == 200) {
						showMiddleToast(R.string.error_wrong_pay_pwd);
					}
					else if(status==513){
						showMiddleToast(R.string.error_notset_pay_pwd);
					}
					else {
						showMiddleToast(R.string.pay_payfail);
					}
				}
			}

			@Override
			public void done() {
			}
		});
	}
	private String curTradeID;
	private void paystep2(String b, String e,String payinfo,String tradeid) {
		// The expected value is built in three steps: encrypt "paramA.b", append a fixed suffix
		// and encrypt again, then keep characters 8 to 23 (16 characters). Payment starts only if
		// this equals e from the server.
		String c = paramA + "." + b;
		String mydd = ZzcryptWrapper.instance().make_crypt_ec_m(c);
		String pp = String.format("%s%s", mydd, "PAY_SALT_PLACEHOLDER");
		String mye = ZzcryptWrapper.instance().make_crypt_ec_m(pp).substring(8, 24);
		if (!mye.equals(e)) {
			showMiddleToast(R.string.pay_verify_sec_failed);
			return;
		}
		// Kept for paystep3, which queries by it and returns it to the caller.
		this.curTradeID=tradeid;//保存当前充值的流水订单号
		Log.e("[ZOZO]","paystep2 mye="+mye);
		Log.e("[ZOZO]","payinfo="+payinfo);
		// PayTask.pay blocks until the user finishes, so it runs on a new thread and its raw
		// result string is posted to mHandler.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask aliPay = new PayTask(F8_1_ChargeActivity.this);
				// 调用支付接口，获取支付结果
				String result = aliPay.pay(payinfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may show toasts and start requests.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					// PayResult parses the raw SDK string; only its resultStatus decides the
					// branch below.
					PayResult payResult = new PayResult((String) msg.obj);
					payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						// Both 9000 and 8000 lead to the server query, so the server's status, not
						// the SDK's, decides whether the top-up succeeded.
						paystep3();
					} else if (TextUtils.equals(resultStatus, "8000")) {
						paystep3();
					}else{
						Toast.makeText(F8_1_ChargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					}
					break;
				}
				case SDK_CHECK_FLAG: {
					Toast.makeText(F8_1_ChargeActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
					break;
				}
				default:
					break;
			}
		};
	};


	/**
	 * Queries the server for the state of curTradeID and repeats itself until the trade leaves the
	 * pending states.
	 */
	private void paystep3() {
		if(checking)
			return;
		checking=true;
		showProgressBar(true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "getpayinfo");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("tradeid", curTradeID);
		WebMgr.instance().request_Pay(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int errcode) {
				checking=false;
				showProgressBar(false);
				// A nonzero errcode ends polling here without any message.
				if (errcode == 0) {
					int status = json.optInt("status");
					if (status == 1) {
						JSONObject dataObj = json.optJSONObject("data");
						if (dataObj != null) {
							Log.e("[ZOZO]", "paystep3:" + dataObj.toString());
							int payStatus=dataObj.optInt("status");
							double usablemoney=dataObj.optDouble("usablemoney");
							double frozenmoney=dataObj.optDouble("frozenmoney");
							double taskfrozen=dataObj.optDouble("taskfrozen");
							// 尚未完成时每秒重新查询
							if(payStatus<2){
								// Stops polling once the activity has been destroyed.
								if(isDestroyed())
									return;
								Log.d("[ZOZO]","支付中,重新查询...");
								// For example, status 0 or 1 schedules another query one second
								// later. checking was already cleared above, so the repeated call
								// is not blocked by its own guard.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										 paystep3();
									}
								},1000);
								return;
							}
							// Status 2 returns the usable, frozen and task-frozen amounts and the
							// trade id to the caller and closes. Any status above 2 shows a
							// failure and stops polling.
							if(payStatus==2){//支付完成，返回界面
								showMiddleToast(R.string.pay_result_success);
								Intent data=new Intent();
								data.putExtra(EXTRA_USABLE,usablemoney);
								data.putExtra(EXTRA_FROZEN,frozenmoney);
								data.putExtra(EXTRA_TASKFROZEN,taskfrozen);
								data.putExtra(EXTRA_TRADEID,curTradeID);
								setResult(RESULT_OK,data);
								finish();
							}else{
                                showMiddleToast(R.string.pay_result_failed);
                            }
						}
						else {
							showMiddleToast(R.string.pay_payfail);
						}
					}
					else {
						// Codes 200 and 512 get their own messages; every other status shows the
						// generic payment failure.
						if (status == 200) {
							showMiddleToast(R.string.error_wrong_pay_pwd);
						}
						else if(status==512){
							showMiddleToast(R.string.pay_tradeid_not_exist);
						}
						else {
							showMiddleToast(R.string.pay_payfail);
						}
					}
				}
			}

			@Override
			public void done() {
			}
		});
	}
}
