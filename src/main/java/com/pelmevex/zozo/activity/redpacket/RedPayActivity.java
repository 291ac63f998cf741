/*
 * Pays for a red packet with the wallet balance, topped up when needed by an external payment
 * through the Alipay SDK. onCreate reads the amount and red-packet settings from the Intent, then
 * doWebUpdate fetches the wallet and splits the amount into a balance part and a charge part. If
 * nothing is left to charge, Pay asks for the payment password and sends one request. Otherwise
 * paystep1 creates the order, paystep2 checks the server's token and runs PayTask on a worker
 * thread, mHandler passes its result to the main thread, and paystep3 polls the trade until it
 * settles. Busy flags stop repeat requests, while paramA and curTradeID carry state between the
 * steps, and success posts WRE_CLOSERED and finishes.
 */
package com.pelmevex.zozo.activity.redpacket;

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
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.F8_3_SetPwdActivity;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.dialog.InputPwdDialog;
import com.pelmevex.zozo.event.WorkReportEvent;
import com.pelmevex.zozo.interf.OnDlgClickListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.ShifuMe;
import com.pelmevex.zozo.pay.alipay.PayResult;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 支付，至少有三个参数：总金额、余额支付、剩余需支付
 */

public class RedPayActivity extends BaseActivity implements View.OnClickListener {
	
	public static final String EXTRA_TID = "tid";
	
	/**
	 * Keys of the result Intent that paystep3 returns with RESULT_OK: the trade ID and the usable
	 * and frozen amounts reported by the server.
	 */
	public static final String EXTRA_TRADEID = "tradeid";
	public static final String EXTRA_FROZEN = "frozen";
	public static final String EXTRA_USABLE = "usable";
	
	/**
	 * Key for the total amount; a missing extra gives 0.0, which leaves the amount label empty.
	 */
	public static final String EXTRA_PAY = "pay";

	/**
	 * What-codes for mHandler: SDK_PAY_FLAG carries PayTask's raw result string from the worker
	 * thread, while SDK_CHECK_FLAG only shows its object in a toast.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	
	private View paytypelayout;
	private View zhifubao;
	private View weixin;
	private View unionpay;
	private TextView moneyrighttext;
	private TextView usablemoneyView;
	private ImageView cbzhifubao;
	private ImageView cbweixin;
	private ImageView cbunionpay;
	private Button payButton;

	private TextView balanceView;
	private TextView needpayView;

	/**
	 * Total to pay, fixed for the life of the screen once onCreate reads it.
	 */
	private double moneyvalue = 0.0;

	/**
	 * balancevalue is the part taken from the wallet and chargevalue the rest to pay externally;
	 * doWebUpdate sets them so they always add up to moneyvalue.
	 */
	private double balancevalue = 0.0;
	private double usablemoneyvalue = 0.0;
	private double chargevalue = 0.0;

	/**
	 * Starts at -1 so the onPaytypeClick(0) in initViews is not skipped by its same-type check.
	 */
	private int paytype = -1; //0=zhifubao, 1=weixin, 2=yinlian
	
	/**
	 * Busy flags, each set before its request and cleared at the start of its callback: ispaying
	 * for both pay requests, checking for the status query, isupdating for the balance fetch;
	 * bwebupdated turns true once a balance has loaded.
	 */
	private boolean ispaying = false;
	private boolean checking = false;
	private boolean isupdating = false;
	private boolean bwebupdated = false;

	/**
	 * paramA is the value sent as "a" in paystep1 and reused by paystep2 to rebuild the token, and
	 * curTradeID is the trade that paystep3 queries.
	 */
	private String paramA;
	private String curTradeID;
	/**
	 * Red-packet settings from the launching Intent, forwarded to the server by both pay requests.
	 */
	private int mode;
	private String modevalue="";
	private Long endTime;
	private int way;
	private int numble;
	private int count;
	private String name;
	private String bless;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.f8_5_activity_pay);
		
		setTitle("支付");
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Missing extras fall back to 0, while the string extras are null when absent.
		moneyvalue = getIntent().getDoubleExtra(EXTRA_PAY, 0.0);
		mode = (int) getIntent().getIntExtra("mode",0);
		endTime = (Long) getIntent().getLongExtra("endTime",0);
		modevalue = (String) getIntent().getStringExtra("modevalue");
		way = (int) getIntent().getIntExtra("way",0);
		count = (int) getIntent().getIntExtra("count",0);
		name = (String) getIntent().getStringExtra("name");
		bless = (String) getIntent().getStringExtra("bless");
		Log.e("[ZOZO]","   moneyvalue"+moneyvalue+"   mode"+mode+"   endTime"+endTime+"   way"+way+"   count"+count);
		
		initViews();
		
		// Pay stays disabled until this balance fetch returns status 1.
		doWebUpdate();
	}

	@Override
	protected void onDestroy() {
		// Drops queued poll runnables and any pay result not yet delivered, so neither runs after
		// the activity is gone.
		handler.removeCallbacksAndMessages(null);
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	private void initViews() {
        paytypelayout = findViewById(R.id.paytypelayout);
		zhifubao = findViewById(R.id.zhifubao);
		weixin = findViewById(R.id.weixin);
		unionpay = findViewById(R.id.unionpay);

		moneyrighttext = (TextView)findViewById(R.id.moneyrighttext);
		usablemoneyView = (TextView)findViewById(R.id.usablemoney);
        cbzhifubao = (ImageView) findViewById(R.id.cbzhifubao);
        cbweixin = (ImageView) findViewById(R.id.cbweixin);
        cbunionpay = (ImageView) findViewById(R.id.cbunionpay);
        payButton = (Button)findViewById(R.id.payButton);
        balanceView = (TextView)findViewById(R.id.balance);
        needpayView = (TextView)findViewById(R.id.needpay);

        // Each payment row and its checkbox image go to the same onClick branch.
        zhifubao.setOnClickListener(this);
        weixin.setOnClickListener(this);
        unionpay.setOnClickListener(this);
        payButton.setOnClickListener(this);
        cbzhifubao.setOnClickListener(this);
        cbweixin.setOnClickListener(this);
        cbunionpay.setOnClickListener(this);
        
        // Pay cannot be pressed before the split between balance and charge is known.
        payButton.setEnabled(false);
        
        // bwebupdated is still false here, so only the total label is filled.
        updateViews();
        
        onPaytypeClick(0);
	}

    private void updateViews() {
        // A total of zero or less shows an empty label instead of 0.00.
        if (moneyvalue > 0.0) {
            moneyrighttext.setText(String.format("%.2f 元", moneyvalue));
        } else {
            moneyrighttext.setText("");
        }

        if (bwebupdated) {
            balanceView.setText(Html.fromHtml("钱包余额支付 <font color=\"#FF0000\">" + String.format("%.2f 元", balancevalue) + "</font>"));
            usablemoneyView.setText(Html.fromHtml("目前可用余额 <font color=\"#FF0000\">" + String.format("%.2f 元", usablemoneyvalue) + "</font>"));
            needpayView.setText(Html.fromHtml("支付 <font color=\"#3bbd79\">" + String.format("%.2f 元", chargevalue) + "</font>, 选择支付方式"));

            // When the balance covers everything there is nothing left to charge, so the
            // payment-type section is hidden.
            if (chargevalue <= 0.0)
                paytypelayout.setVisibility(View.GONE);
            else
                paytypelayout.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes the screen without paying or setting a result.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void onPaytypeClick(int pt) {
		// Tapping the type that is already selected does nothing.
		if (paytype == pt) {
			return;
		}
		
		// Types 1 and 2 only show a not-supported toast and keep the current selection, so 0 is
		// the only type that can be chosen.
		if (pt == 1) {
			showMiddleToast(R.string.pay_type_weixin_not_support);
			return;
		} else if (pt == 2) {
			showMiddleToast(R.string.pay_type_unionpay_not_support);
			return;
		}
		
		paytype = pt;

		// All three images are refreshed so only the chosen type shows as checked.
		if (paytype == 0)
			cbzhifubao.setImageResource(R.drawable.checkbox_circle_checked);
		else
			cbzhifubao.setImageResource(R.drawable.checkbox_circle_unchecked);

		if (paytype == 1)
			cbweixin.setImageResource(R.drawable.checkbox_circle_checked);
		else
			cbweixin.setImageResource(R.drawable.checkbox_circle_unchecked);

		if (paytype == 2)
			cbunionpay.setImageResource(R.drawable.checkbox_circle_checked);
		else
			cbunionpay.setImageResource(R.drawable.checkbox_circle_unchecked);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
		case R.id.payButton:
			{
				String subject = "支付";
				String body = "订单支付";
				
				// The path depends only on chargevalue: zero means the balance covers the whole
				// amount, so it pays by balance with a password; otherwise the three-step external
				// flow starts.
				if (chargevalue <= 0.0)
					payByBalance(subject, body);
				else
					paystep1(subject, body);
			} break;
		default:
			break;
		}
	}

	private void payByBalance(final String subject, final String body) {
		// bsetpwd comes from doWebUpdate; without a payment password the user is sent to set one
		// instead of being asked for it.
		if (!ShifuMe.instance().bsetpwd) {
			needSetPayPwd();
			return;
		}
		
		try {
			InputPwdDialog dlg = InputPwdDialog.newInstance(getString(R.string.title_input_paypwd), getString(R.string.pay_input_pwd_hint));
			
			// The entered password arrives through onClickOKWithString, which starts the request,
			// while the plain OK callback does nothing.
			dlg.setOkHandler(new OnDlgClickListener() {
                @Override
                public void onClickOK() { }

                @Override
                public void onClickOKWithString(String pwd) {
                    doWebPayByBalance(pwd, subject, body);
                }
            });
			
			dlg.show(getSupportFragmentManager().beginTransaction(), "dialog_inputpwd");
		} catch (Exception e) {
			Log.e("[ZOZO]", "payByBalance exception", e);
		}
	}
	
	private void doWebPayByBalance(final String pwd, final String subject, final String body) {
		
    	// A second tap while a request is in flight is ignored until the callback clears ispaying.
    	if (ispaying) {
    		return;
    	}
    	ispaying = true;
    	
    	showProgressBar(true);
    	
    	// The password goes through make_crypt_ec_m, the salt is appended, and the result goes
    	// through it again; only this second value is sent.
    	String clearpwd = ZzcryptWrapper.instance().make_crypt_ec_m(pwd);
    	String stage1pwd = ZzcryptWrapper.instance().make_crypt_ec_m(String.format("%s%s", clearpwd, "CRYPT_SALT_PLACEHOLDER"));
    	
    	HashMap<String, Object> kv = new HashMap<>();
    	
    	kv.put("type", "yuetuoguan");
    	kv.put("globalkey", Login.instance().globalkey);
    	kv.put("session", Login.instance().websession);
    	
    	// Locale.US keeps a dot as the decimal separator on any device locale; on this path
    	// balancevalue equals moneyvalue.
    	kv.put("bybalance",  String.format(Locale.US, "%.2f", balancevalue));
    	kv.put("subject", subject);
		kv.put("body", body);
    	kv.put("password", stage1pwd);
		kv.put("mode", mode);
		kv.put("endtime", endTime);
		kv.put("modevalue", modevalue);
		kv.put("name", name);
		kv.put("blessing", bless);
		kv.put("way", way);
		// Way 1 sends the count from the Intent; any other way sends the amount times six,
		// truncated, so 2.50 gives 15, and the field is overwritten for the success toast.
		if(way==1){
			kv.put("count", count);
		}else {
			count = (int) (moneyvalue * 6);
			kv.put("count", count);
		}
    	
    	Log.d("[ZOZO]", "doWebPayByBalance PARAM:" + kv.keySet().toString());
    	
    	WebMgr.instance().request_redPacker(kv, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int status_code) {
			ispaying = false;
		        showProgressBar(false);
		        // status_code 0 means the request itself succeeded; the server's own outcome is in
		        // the "status" field.
		        if (status_code == 0) {
		            int stat = json.optInt("status");
		            Log.d("[ZOZO]", "doWebPayByBalance:" + json.toString());
		            // The success toast reports count times five people for way 1 (count 4 gives
		            // 20), or the amount times six otherwise, then WRE_CLOSERED is posted before
		            // the screen closes.
		            if (1 == stat) {
						if (way==1){
							showMiddleToast( "支付成功,系统将红包通知"+(count*5)+"人");
						}else {
							count = (int) (moneyvalue * 6);
							showMiddleToast( "支付成功,系统将红包通知"+count+"人");
						}
						EventBus.getDefault().post(new WorkReportEvent(WorkReportEvent.WREvent.WRE_CLOSERED));
		                finish();
		            } else if (200 == stat) {
		            	//密码错误
		            	showMiddleToast(R.string.error_wrong_pay_pwd);
		            } else if (515 == stat) {
		            	//钱包余额不足
		            	showMiddleToast(R.string.pay_qianbao_yuebuzu_payfail);
		            } else if (517 == stat) {
		            	//钱包未开通,不允许托管支付
		            	showMiddleToast(R.string.pay_qianbao_not_tuoguan_payfail);
		            } else if (523 == stat) {
		            	//支付金额错误
		            	showMiddleToast(R.string.pay_tuoguan_wrong_money);
		            } else if (1047 == stat) {
						showMiddleToast("未设置商家信息无法发红包");
					} else {
		            	//提示,支付失败
		            	showMiddleToast(R.string.pay_payfail);
		            }
		        } else {
		            //提示,支付失败
		            showMiddleToast(R.string.pay_payfail);
		        }
			}

			@Override
			public void done() {

			}
		});
    }
	
	/**
	 * Step one asks the server to create the order for the external charge, along with the wallet
	 * portion and the red-packet settings.
	 */
	private void paystep1(final String subject, final String body) {
    	if (ispaying) {
    		return;
    	}
    	ispaying = true;
    	
    	showProgressBar(true);
    	
    	// A new value made from the current time; it is kept in paramA because paystep2 needs it
    	// to check the server's reply.
    	paramA = ZzcryptWrapper.instance().make_crypt_ec_m(Global.getTimeFull(System.currentTimeMillis()));
    	
    	HashMap<String, Object> kv = new HashMap<>();
    	
    	kv.put("type", "zhifutuoguan");
    	kv.put("globalkey", Login.instance().globalkey);
    	kv.put("session", Login.instance().websession);
    	
    	kv.put("a", paramA);
    	// money is the external charge and bybalance the wallet portion, both as two-decimal
    	// strings.
    	kv.put("money", String.format(Locale.US, "%.2f", chargevalue));
    	kv.put("bybalance",  String.format(Locale.US, "%.2f", balancevalue));
    	kv.put("subject", subject);
		kv.put("body", body);

		kv.put("mode", mode);
		kv.put("channel", 1);
		kv.put("endtime", endTime);
		kv.put("modevalue", modevalue);
		kv.put("name", name);
		kv.put("blessing", bless);
		kv.put("way", way);
		// Same count rule as the balance payment: the Intent's count for way 1, otherwise the
		// amount times six.
		if(way==1){
			kv.put("count", count);
		}else {
			count = (int) (moneyvalue * 6);
			kv.put("count", count);
		}

    	Log.d("[ZOZO]", "PARAM:" + kv.keySet().toString());
		//一步:
    	WebMgr.instance().request_redPacker(kv, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int status_code) {
			ispaying = false;
		        showProgressBar(false);
		        if (status_code == 0) {
		            int stat = json.optInt("status");
		            Log.d("[ZOZO]", "paystep1:" + json.toString());
		            //对paystep1 的返回值判断
		            if (1 == stat) {
		                JSONObject data = json.optJSONObject("data");
		                // With status 1 but no data object, the flow stops here without a toast.
		                if (data != null) {
		                	Log.d("[ZOZO]", "paystep1:" + data.toString());
		                	
		                	// b and e are the server's check values, payinfo is the order string
		                	// given to PayTask, and tradeid is the trade paystep3 will query.
		                	String cryptb = data.optString("b");
		                	String crypte = data.optString("e");
		                	String payinfo = data.optString("payinfo");
		                	String tradeid = data.optString("tradeid");
		                	//进行二步
		                	paystep2(cryptb, crypte, payinfo, tradeid);
		                }
		            } else if (200 == stat) {
		            	//密码错误
		            	showMiddleToast(R.string.error_wrong_pay_pwd);
		            } else if (517 == stat) {
		            	//钱包未开通,不允许托管支付
		            	showMiddleToast(R.string.pay_qianbao_not_tuoguan_payfail);
		            } else if (516 == stat){
		            	//充值支付失败
		            	showMiddleToast(R.string.pay_qianbao_charge_payfail);
		            } else if (523 == stat) {
		            	//支付金额错误
		            	showMiddleToast(R.string.pay_tuoguan_wrong_money);
		            } else {
		            	//提示,支付失败
		            	showMiddleToast(R.string.pay_payfail);
		            }
		        } else {
		        	//提示,支付失败
		        	showMiddleToast(R.string.pay_payfail);
		        }
			}

			@Override
			public void done() {

			}
		});
    }
	//二步:
    private void paystep2(String cryptB, String crypte, final String payinfo, String tradeid) {
    	
    	// The token is rebuilt from paramA and the server's b: joined with a dot, put through
    	// make_crypt_ec_m, salted, and put through it again.
    	String cryptA = paramA;
    	String cryptMulti = cryptA + "." + cryptB;
            String b = ZzcryptWrapper.instance().make_crypt_ec_m(cryptMulti);
            
            String tokenstr = String.format("%s%s", b, "CRYPT_SALT_PLACEHOLDER");
            String token = ZzcryptWrapper.instance().make_crypt_ec_m(tokenstr);

            // Characters 8 to 23 of the token must equal e, or the flow stops before PayTask runs;
            // substring needs a token of at least 24 characters.
            String mytoken = token.substring(8, 24);
    	
    	if (!mytoken.equals(crypte)) {
    		showMiddleToast(R.string.pay_verify_sec_failed);
    		return;
    	}
        
        // Stored only after the check passes, so paystep3 never queries a trade that failed
        // verification.
        curTradeID = tradeid;

        /**
    	 * 完整的符合支付宝参数规范的订单信息
    	 */
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(RedPayActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payinfo, true);

                // The result goes to mHandler, which was created on the main thread, so paystep3
                // and the toasts run where views may be touched.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        // PayTask.pay blocks until its payment screen returns, so it must not run on the main
        // thread.
        payThread.start();
    }


    //Handler
    private Handler handler = new Handler();
    //Handler
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Only the parsed resultStatus decides the branch.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    // Both 9000 and 8000 go on to paystep3, where the server's trade status
                    // decides the outcome; any other status shows a failure toast and leaves the
                    // screen open.
                    if (TextUtils.equals(resultStatus, "9000")) {
                    	//进行三步
                    	paystep3();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                    	//进行三步
                    	paystep3();
                    } else {
                    	Toast.makeText(RedPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.makeText(RedPayActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        };
    };
    
    //三步:
    private void paystep3() {
        // Stops a second query while one is in flight; the delayed retry works because the
        // callback clears this flag first.
        if (checking) {
            return;
        }
        checking = true;

        showProgressBar(true);

        HashMap<String, Object> kv = new HashMap<>();

        // Asks about the trade saved in paystep2.
        kv.put("type", "getpayinfo");
        kv.put("globalkey", Login.instance().globalkey);
        kv.put("session", Login.instance().websession);

        //tradeid
        kv.put("tradeid", curTradeID);

        Log.d("[ZOZO]", "paystep3 PARAM:" + kv.keySet().toString());
        
        WebMgr.instance().request_Pay(kv, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int status_code) {
			checking = false;
		        showProgressBar(false);
		        if (status_code == 0) {
		            int stat = json.optInt("status");
		            Log.d("[ZOZO]", "paystep3:" + json.toString());
		            //对paystep3 的返回值判断
		            if (1 == stat) {
		                JSONObject data = json.optJSONObject("data");
		                if (data != null) {
			                int paystatus = data.optInt("status");
			                // optDouble returns NaN when a field is absent, so the result extras
			                // can carry NaN.
			                final double usable = data.optDouble("usablemoney");
			                final double frozen = data.optDouble("frozenmoney");
		                	// Status below 2 means the payment is still in progress, so the query
		                	// is repeated after 1000 ms. checking was already cleared above, so
		                	// the delayed paystep3 call is not blocked by its own guard. Polling
		                	// continues as long as the server keeps returning a status below 2,
		                	// until the screen is destroyed.
		                	if (paystatus < 2) {
		                		//支付中,重新查询
		                		Log.d("[ZOZO]", "支付中,重新查询...");
		                		handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										paystep3();
									}
								}, 1000);
		                		return;
		                	} else if (paystatus == 2) {

								// Status 2 completes the payment: toast, event, then the result
								// Intent with the trade ID and the server's amounts goes back to
								// the caller.
								if (way==1){
									showMiddleToast( "支付成功,系统将红包通知"+(count*5)+"人");
								}else {
									count = (int) (moneyvalue * 6);
									showMiddleToast( "支付成功,系统将红包通知"+count+"人");
								}
								EventBus.getDefault().post(new WorkReportEvent(WorkReportEvent.WREvent.WRE_CLOSERED));
		                		Intent data1 = new Intent();
				    			data1.putExtra(EXTRA_USABLE, usable);
				    			data1.putExtra(EXTRA_FROZEN, frozen);
				    			data1.putExtra(EXTRA_TRADEID, curTradeID);
				    			setResult(RESULT_OK, data1);
		                        finish();
		                	} else if (paystatus == 1047) {
								showMiddleToast("未设置商家信息");
							}	else {
		                		//提示,支付失败
		                		showMiddleToast(R.string.pay_result_failed);
		                	}
		                } else {
		                	//提示,支付失败
		    	            showMiddleToast(R.string.pay_payfail);
		                }
		            } else if (200 == stat) {
		            	//密码错误
		            	showMiddleToast(R.string.error_wrong_pay_pwd);
		            } else if (512 == stat){
		            	//交易单号不存在
		            	showMiddleToast(R.string.pay_tradeid_not_exist);
		            } else {
		            	//提示,支付失败
		            	showMiddleToast(R.string.pay_payfail);
		            }
		        }
			}

			@Override
			public void done() {

			}
		});
        
    }
    
    /**
     * Loads the wallet balance and password flag, then works out how much of the total the balance
     * can cover.
     */
    private void doWebUpdate() {
        if (isupdating) {
            return;
        }
        isupdating = true;

        showProgressBar(true);

        HashMap<String, Object> kv = new HashMap<String, Object>();

        kv.put("type", "getmoney");
        kv.put("globalkey", Login.instance().globalkey);
        kv.put("session", Login.instance().websession);

        Log.d("[ZOZO]", "PARAM:" + kv.keySet().toString());
        
        WebMgr.instance().request_Pay(kv, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int status_code) {
			isupdating = false;
		        showProgressBar(false);
		        if (status_code == 0) {
		            int stat = json.optInt("status");
		            Log.d("[ZOZO]", "doWebUpdate:" + json.toString());
		            if (1 == stat) {
						// Pay is enabled on status 1 even when the data object is missing.
						payButton.setEnabled(true);
						bwebupdated = true;
						JSONObject result = json.optJSONObject("data");
						if (result != null) {
							double usable = result.optDouble("usablemoney");
							double frozen = result.optDouble("frozenmoney");
							// A password value above zero means a payment password has been set.
							int psw = result.optInt("password");
							ShifuMe.instance().usable = usable;
							ShifuMe.instance().frozen = frozen;
							ShifuMe.instance().bsetpwd = (psw > 0);

							usablemoneyvalue = ShifuMe.instance().usable;
							Log.d("[ZOZO]", "可用余额：" + usablemoneyvalue);

							// If usable covers the total, it all comes from the balance with
							// nothing to charge; otherwise the whole balance is used and the rest
							// is charged, so a total of 10.00 with 6.50 usable gives 6.50 and
							// 3.50.
							if (ShifuMe.instance().usable >= moneyvalue) {
								balancevalue = moneyvalue;
								chargevalue = 0;
							} else {
								balancevalue = ShifuMe.instance().usable;
								chargevalue = moneyvalue - balancevalue;
							}

							updateViews();

							// A user who will pay entirely from the balance is asked at once to
							// set a password if none exists, because payByBalance needs one.
							if (usable >= moneyvalue) {
								if (!ShifuMe.instance().bsetpwd) {
									needSetPayPwd();
								}
							}
						}
		            } else if (200 == stat) {
		            	//密码错误
		            	showMiddleToast(R.string.error_wrong_pay_pwd);
		            } else {
		                showMiddleToast(R.string.pay_query_balance_failed);
		            }
		        }
			}

			@Override
			public void done() {

			}
		});
    }

    //需要设置支付密码
    private void needSetPayPwd() {
        // The dialog's button opens the set-password screen and closes the dialog, while this
        // payment screen stays open underneath.
        showDialog(getString(R.string.dlg_title_hint), getString(R.string.pay_byyue_must_set_pwd), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RedPayActivity.this, F8_3_SetPwdActivity.class));
                RedPayActivity.super.cancelAlertDialog();
            }
        });
    }
}
