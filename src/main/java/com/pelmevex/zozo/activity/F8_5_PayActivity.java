/*
 * Lets the user pay an amount for a given tid, first from the wallet balance and then, for any
 * shortfall, through the Alipay SDK. onCreate reads the amount and tid from the Intent, and
 * doWebUpdate fetches the balance and splits the amount into a wallet part and a charge part
 * before the pay button is enabled. A click takes one of two routes. When nothing needs charging,
 * payByBalance asks for a password and doWebPayByBalance sends it. Otherwise paystep1 creates an
 * order, paystep2 checks the reply against a hash of paramA and runs the SDK on a worker thread,
 * and paystep3 polls the trade until it settles. The flags ispaying, checking and isupdating stop
 * each kind of request from running twice at once, and each success closes the screen with
 * RESULT_OK.
 */
package com.pelmevex.zozo.activity;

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
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.dialog.InputPwdDialog;
import com.pelmevex.zozo.interf.OnDlgClickListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.ShifuMe;
import com.pelmevex.zozo.pay.alipay.PayResult;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class F8_5_PayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent keys. EXTRA_PAY and EXTRA_TID are read in onCreate. The other three are written into
     * the result Intent by paystep3 when a charged payment succeeds.
     */
    public static final String EXTRA_PAY = "pay";
    public static final String EXTRA_TID = "tid";
    public static final String EXTRA_USABLE = "usable";
    public static final String EXTRA_FROZEN = "frozen";
    public static final String EXTRA_TRADEID = "tradeid";
    /**
     * After doWebUpdate, moneyvalue equals balancevalue plus chargevalue. For example, an amount
     * of 50 with 30 usable gives 30 from the wallet and 20 to charge.
     */
    private double moneyvalue = 0;  // 需要支付的总金额
    private double balancevalue = 0; // 钱包余额支付金额；
    private double usablemoneyvalue = 0;  // 当前钱包余额；
    private double chargevalue = 0;  // 需要充值金额；

    /**
     * Starts at -1 so that the first onPaytypeClick(0) call is not stopped by its equality guard.
     * Only 0 is ever stored, because 1 and 2 return early.
     */
    private int paytype = -1;

    private View paytypelayout;
    private View zhifubao;
    private View weixin;
    private View unionpay;
    private TextView moneyrighttext;
    private TextView balanceView;
    private TextView needpayView;
    private TextView usablemoneyView;
    private ImageView cbzhifubao;
    private ImageView cbweixin;
    private ImageView cbunionpay;

    /**
     * Set in paystep1 and read again in paystep2 to rebuild the expected check value, so both
     * steps must see the same string.
     */
    private String paramA;

    private Button payButton;

    /**
     * Shared by doWebPayByBalance and paystep1, so only one of the two payment requests can be
     * outstanding at a time.
     */
    private boolean ispaying = false;
    /**
     * Guards paystep3. The reply handler clears it before any delayed re-query is scheduled.
     */
    private boolean checking = false;

    private boolean isupdating = false;
    /**
     * Becomes true only after a successful balance reply. Until then, updateViews leaves the three
     * balance lines untouched.
     */
    private boolean bwebupdated = false;

    /**
     * Defaults to 0 when the Intent has no tid. curTradeID is filled in only by paystep2 after the
     * check value matches, and paystep3 reads it.
     */
    private int curTid = 0;
    private String curTradeID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f8_5_activity_pay);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing amount becomes 0, which updateViews shows as an empty amount text.
        moneyvalue = getIntent().getDoubleExtra(EXTRA_PAY, 0);
        curTid = getIntent().getIntExtra(EXTRA_TID, 0);

        Log.d("[ZOZO]", "F8_5_PayActivity:" + moneyvalue + " curTid:" + curTid);
        initViews();

        // The pay button stays disabled until this request returns status 1, so no payment can
        // start with unsplit amounts.
        doWebUpdate();
    }

    @Override
    protected void onDestroy() {
        // Drops pending polling runnables and undelivered SDK results so that none of them run
        // against a finished activity.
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

        // Keeps payments blocked until doWebUpdate has computed balancevalue and chargevalue.
        payButton.setEnabled(false);

        updateViews();
        // Marks Alipay as selected from the start. This works because paytype is still -1 here.
        onPaytypeClick(0);
    }

    private void updateViews() {
        // A zero or negative amount shows an empty text instead of "0.00 元".
        if (moneyvalue > 0) {
            moneyrighttext.setText(String.format("%.2f 元", moneyvalue));
        }
        else {
            moneyrighttext.setText("");
        }

        if(bwebupdated) {
            balanceView.setText(Html.fromHtml("钱包余额支付 <font color=\"#FF0000\">" + String.format("%.2f 元", balancevalue) + "</font>"));
            usablemoneyView.setText(Html.fromHtml("目前可用余额 <font color=\"#FF0000\">" + String.format("%.2f 元", usablemoneyvalue) + "</font>"));
            needpayView.setText(Html.fromHtml("支付 <font color=\"#3bbd79\">" + String.format("%.2f 元", chargevalue) + "</font>, 选择支付方式"));

            // Hides the payment-method chooser when the wallet covers the whole amount, since no
            // charge will happen.
            if(chargevalue <= 0) {
                paytypelayout.setVisibility(View.GONE);
            }
            else {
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
     * Selects a payment method. Reselecting the current method does nothing, and the two
     * unsupported methods only show a toast, leaving the previous selection in place.
     */
    private void onPaytypeClick(int value) {
        if(paytype == value) {
            return;
        }

        if(value == 1)
        {
            showMiddleToast(R.string.pay_type_weixin_not_support);
            return;
        }
        else if(value == 2)
        {
            showMiddleToast(R.string.pay_type_unionpay_not_support);
            return;
        }

        paytype = value;

        // All three circles are redrawn on each call, so exactly one shows as checked when paytype
        // is 0, 1 or 2.
        if(paytype == 0) {
            cbzhifubao.setImageResource(R.drawable.checkbox_circle_checked);
        }
        else {
            cbzhifubao.setImageResource(R.drawable.checkbox_circle_unchecked);
        }

        if(paytype == 1) {
            cbweixin.setImageResource(R.drawable.checkbox_circle_checked);
        }
        else {
            cbweixin.setImageResource(R.drawable.checkbox_circle_unchecked);
        }

        if(paytype == 2) {
            cbunionpay.setImageResource(R.drawable.checkbox_circle_checked);
        }
        else {
            cbunionpay.setImageResource(R.drawable.checkbox_circle_unchecked);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.payButton:
            {
                final String subject = "支付";
                final String body = "订单支付";
                // chargevalue is 0 whenever the usable balance covers moneyvalue, so this choice
                // follows the split made in doWebUpdate.
                if( chargevalue <= 0) // 余额支付
                {
                    payByBalance(subject, body);
                }
                else
                {
                    paystep1(subject, body);
                }
            }
                break;

            case R.id.cbzhifubao:
            case R.id.zhifubao:
                onPaytypeClick(0);
                break;

            case R.id.cbweixin:
            case R.id.weixin:
                onPaytypeClick(1);
                break;

            case R.id.cbunionpay:
            case R.id.unionpay:
                onPaytypeClick(2);
                break;

            default:
                break;
        }

    }


    private void payByBalance(final String subject, final String body) {

        // bsetpwd comes from the last balance reply. Without a payment password, the user is sent
        // to the setup prompt instead of the dialog.
        if (!ShifuMe.instance().bsetpwd) {
            needSetPayPwd();
            return;
        }
        try {
            // Any exception while building or showing the dialog is only logged, and no payment
            // starts.
            InputPwdDialog dlg = InputPwdDialog.newInstance(getString(R.string.title_input_paypwd), getString(R.string.pay_input_pwd_hint));
            dlg.setOkHandler(new OnDlgClickListener() {
                @Override
                public void onClickOKWithString(String string) {
                    // Only the string callback sends a request. The plain onClickOK does nothing.
                    doWebPayByBalance(string, subject, body);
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

    /**
     * Sends the wallet-only payment of balancevalue. It hashes the password twice: first the raw
     * text, then that hash with a fixed suffix appended. Only the second hash is sent.
     */
    private void doWebPayByBalance(String string, String subject, String body) {
        if (ispaying)
            return;

        ispaying = true;

        showProgressBar(true);

        String pwd_be = ZzcryptWrapper.instance().make_crypt_ec_m(string);
        String pwd_m = ZzcryptWrapper.instance().make_crypt_ec_m(String.format("%s%s", pwd_be, "YOUR_PAY_SALT"));


        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("type", "yuetuoguan");
        map.put("globalkey", Login.instance().globalkey);
        map.put("session", Login.instance().websession);
        map.put("tid", curTid);
        // Locale.US keeps a dot as the decimal separator whatever the device locale, so 12.5 is
        // sent as "12.50" rather than "12,50".
        map.put("bybalance", String.format(Locale.US, "%.2f", balancevalue));
        map.put("subject", subject);
        map.put("body", body);

        Log.d("[ZOZO]", "doWebPayByBalance PARAM:" + map.toString());
        // Added after the log line, so the logged parameters do not include the hashed password.
        map.put("password", pwd_m);
        WebMgr.instance().request_Pay(map,new WebMgrCompletion() {
            @Override
            public void done() {

            }

            @Override
            public void parseJson(JSONObject json, int retcode) {
                // The flag and progress bar are reset for every reply before the status is read,
                // so the user can retry after any outcome.
                ispaying = false;
                showProgressBar(false);

                Log.d("[ZOZO]", "doWebPayByBalance111111:" + json.toString());
                // A nonzero retcode, or a status not handled below, falls through to the generic
                // failure toast at the end.
                if (retcode == 0) {
                    int status = json.optInt("status");
                    Log.d("[ZOZO]", "doWebPayByBalance:" + json.toString());
                    if (status == 1) {
                        showMiddleToast(R.string.pay_result_success);
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                        return;
                    } else if (status == 200) {
                        showMiddleToast(R.string.error_wrong_pay_pwd);
                        return;
                    }
                    else if(status == 515)
                    {
                        showMiddleToast(R.string.pay_qianbao_yuebuzu_payfail);
                        return;
                    }
                    else if(status == 517)
                    {
                        showMiddleToast(R.string.pay_qianbao_not_tuoguan_payfail);
                        return;
                    }
                    else if(status == 523)
                    {
                        showMiddleToast(R.string.pay_tuoguan_wrong_money);
                        return;
                    }
                }
                showMiddleToast(R.string.pay_payfail);
            }
        });
    }


    /**
     * Asks the server to create a charge order for chargevalue, with balancevalue also sent. On
     * status 1 it hands the returned b, e, payinfo and tradeid to paystep2.
     */
    private void paystep1(final String subject, final String body) {
        if (ispaying)
            return;
        ispaying = true;
        showProgressBar(true);

        // A hash of the current time, kept in the field because paystep2 combines it with the
        // server's b value.
        paramA = ZzcryptWrapper.instance().make_crypt_ec_m(Global.getTimeFull(System.currentTimeMillis()));
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("type", "zhifutuoguan");
        map.put("globalkey", Login.instance().globalkey);
        map.put("session", Login.instance().websession);
        map.put("tid", curTid);
        map.put("a", paramA);
        map.put("money", String.format(Locale.US, "%.2f", chargevalue));
        map.put("bybalance", String.format(Locale.US, "%.2f", balancevalue));
        map.put("subject", subject);
        map.put("body", body);
        map.put("channel", 1); // 1=alipay

        Log.d("[ZOZO]", "PARAM:" + map.toString());
        WebMgr.instance().request_Pay(map,new WebMgrCompletion() {
            @Override
            public void done() {

            }

            public void parseJson(JSONObject json, int retcode) {
                ispaying = false;
                showProgressBar(false);
                if (retcode == 0) {
                    int status = json.optInt("status");

                    Log.d("[ZOZO]", "paystep1:" + json.toString());
                    if (status == 1) {

                        JSONObject jsondata = json.optJSONObject("data");
                        // If status is 1 but data is missing, the method returns with no toast and
                        // the flow stops.
                        if (jsondata != null) {
                            Log.d("[ZOZO]", "paystep1:" + jsondata.toString());
                            String b = jsondata.optString("b");
                            String e = jsondata.optString("e");
                            String payinfo = jsondata.optString("payinfo");
                            String tradeid = jsondata.optString("tradeid");
                            paystep2(b, e, payinfo, tradeid);
                        }
                        return;
                    } else if (status == 200) {
                        showMiddleToast(R.string.error_wrong_pay_pwd);
                        return;
                    }
                    else if (status==517){
                        showMiddleToast(R.string.pay_qianbao_not_tuoguan_payfail);
                        return;
                    }
                    else if (status==516){
                        showMiddleToast(R.string.pay_qianbao_charge_payfail);
                        return;
                    }
                    else if(status == 523)
                    {
                        showMiddleToast(R.string.pay_tuoguan_wrong_money);
                        return;
                    }
                }
                showMiddleToast(R.string.pay_payfail);
            }
        });
    }

    private void paystep2(String b, String e, final String payinfo, String tradeid) {
        // Rebuilds the expected value. It joins paramA and b with a dot, hashes the result,
        // appends the fixed suffix, hashes again, and takes characters 8 to 23 (16 characters).
        // This is compared with the server's e, and a mismatch stops before the SDK is called.
        String g = String.format("%s.%s", paramA, b);
        String g_m = ZzcryptWrapper.instance().make_crypt_ec_m(g);
        String g_m_m = ZzcryptWrapper.instance().make_crypt_ec_m(String.format("%s%s", g_m, "YOUR_PAY_SALT"));

        String yourmye = g_m_m.substring(8, 24);
        if (!yourmye.equals(e)) {
            showMiddleToast(R.string.pay_verify_sec_failed);
            return;
        }

        // Stored only after the check passes, so paystep3 queries the trade that was verified.
        curTradeID = tradeid;

        Log.d("[ZOZO]", "paystep2 mye=" + yourmye);
        Log.d("[ZOZO]", "payinfo=" + payinfo);

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(F8_5_PayActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payinfo, true);

                // The blocking pay call runs on the worker thread. Its result string is posted to
                // mHandler so that the UI work happens on the main thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    /**
     * handler carries the one-second polling delays in paystep3, and mHandler receives SDK
     * results. onDestroy clears both.
     */
    private Handler handler = new Handler();

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the raw SDK string. Only getResultStatus is used to choose
                    // the branch, and the return value of getResult is not used.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        paystep3();
                    } else if(TextUtils.equals(resultStatus, "8000")){
                        // “8000”代表支付结果还在等待确认，以服务端查询结果为准
                        paystep3();
                    } else {
                        // 其他值判断为支付失败
                        Toast.makeText(F8_5_PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    // Shows whatever object the message carries, joined to a fixed prefix.
                    Toast.makeText(F8_5_PayActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Queries the server for the state of curTradeID after the SDK reports success or pending. On
     * payment status 2, it returns the new balances to the caller.
     */
    private void paystep3() {
        if (checking)
            return;
        checking = true;
        showProgressBar(true);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("type", "getpayinfo");
        map.put("globalkey", Login.instance().globalkey);
        map.put("session", Login.instance().websession);
        map.put("tradeid", curTradeID);

        Log.d("[ZOZO]", "paystep3 PARAM:" + map.toString());
        WebMgr.instance().request_Pay(map,new WebMgrCompletion() {
            @Override
            public void done() {

            }

            @Override
            public void parseJson(JSONObject json, int retcode) {
                checking = false;
                showProgressBar(false);
                // When retcode is nonzero, the spinner is hidden and no toast is shown.
                if (retcode == 0) {
                    int status = json.optInt("status");
                    Log.d("[ZOZO]", "paystep3:" + json.toString());
                    if (status == 1) {
                        JSONObject jsondata = json.optJSONObject("data");
                        if (jsondata != null) {
                            int status2 = jsondata.optInt("status"); // 支付状态 小于2支付中 2已支付
                            double usable = jsondata.optDouble("usablemoney"); // 可用余额
                            double frozen = jsondata.optDouble("frozenmoney"); // 冻结余额
                            // Every status below 2 schedules another query one second later.
                            // checking was already cleared above, so the delayed paystep3 gets
                            // past its guard. Polling stops only on status 2 or higher, on an
                            // error reply, or once the screen is destroyed.
                            if (status2 < 2) // 等待支付完成
                            {
                                if (isDestroyed())
                                    return;
                                Log.d("[ZOZO]", "支付中,重新查询...");
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        paystep3();
                                    }
                                }, 1000);
                                return;
                            }
                            // Status 2 ends the screen with the usable and frozen balances and the
                            // trade id. Any status above 2 only shows a failure toast and leaves
                            // the screen open.
                            if (status2 == 2) { // 支付成功
                                showMiddleToast(R.string.pay_result_success);
                                Intent intent = new Intent();
                                intent.putExtra(EXTRA_USABLE, usable);
                                intent.putExtra(EXTRA_FROZEN, frozen);
                                intent.putExtra(EXTRA_TRADEID, curTradeID);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                showMiddleToast(R.string.pay_result_failed);
                            }
                            return;
                        }
                        else {
                            showMiddleToast(R.string.pay_payfail);
                            return;
                        }
                    } else if (status == 200) {
                        showMiddleToast(R.string.error_wrong_pay_pwd);
                        return;
                    }
                    else if(status == 512)
                    {
                        showMiddleToast(R.string.pay_tradeid_not_exist);
                        return;
                    }
                    else {
                        showMiddleToast(R.string.pay_payfail);
                    }
                }
            }
        });
    }


    /**
     * Fetches the wallet state, stores it in ShifuMe, and derives the wallet and charge split from
     * moneyvalue. It also enables the pay button.
     */
    private void doWebUpdate() {
        if (isupdating)
            return;

        isupdating = true;
        showProgressBar(true);

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("type", "getmoney");
        map.put("globalkey", Login.instance().globalkey);
        map.put("session", Login.instance().websession);
        Log.d("[ZOZO]", "PARAM:" + map.toString());
        WebMgr.instance().request_Pay(map,new WebMgrCompletion() {
            @Override
            public void done() {

            }

            public void parseJson(JSONObject json, int retcode) {
                isupdating = false;
                showProgressBar(false);
                if (retcode == 0) {
                    int status = json.optInt("status");
                    Log.d("[ZOZO]", "doWebUpdate:" + json.toString());
                    if (status == 1) {
                        // Enabled as soon as status is 1, before the data object is checked.
                        payButton.setEnabled(true);
                        bwebupdated = true;

                        JSONObject jsondata = json.optJSONObject("data");
                        if (jsondata != null) {
                            double usable = jsondata.optDouble("usablemoney");
                            double frozen = jsondata.optDouble("frozenmoney");
                            // Any value above 0 counts as "password set".
                            int bsetpassword = jsondata.optInt("password");

                            ShifuMe.instance().usable = usable;
                            ShifuMe.instance().frozen = frozen;
                            ShifuMe.instance().bsetpwd = bsetpassword > 0 ? true : false;

                            usablemoneyvalue = ShifuMe.instance().usable;
                            Log.d("[ZOZO]", "可用余额：" + usablemoneyvalue);

                            // The wallet pays up to its usable amount and the rest is charged. For
                            // an amount of 100: usable 120 gives balance 100 and charge 0; usable
                            // 40 gives balance 40 and charge 60.
                            if(ShifuMe.instance().usable >= moneyvalue) {
                                balancevalue = moneyvalue;
                                chargevalue = 0;
                            }
                            else {
                                balancevalue = ShifuMe.instance().usable;
                                chargevalue = moneyvalue - balancevalue;
                            }

                            updateViews();

                            // Prompts right away only when the wallet alone covers the amount,
                            // since only that route needs the payment password.
                            if(usable >= moneyvalue && !ShifuMe.instance().bsetpwd) {
                                needSetPayPwd();
                            }
                        }
                        return;
                    } else if (status == 200) {
                        showMiddleToast(R.string.error_wrong_pay_pwd);
                        return;
                    }
                    else {
                        showMiddleToast(R.string.pay_query_balance_failed);
                    }
                }
            }
        });
    }

    /**
     * Shows a hint dialog whose button opens F8_3_SetPwdActivity and closes the alert. This screen
     * stays open underneath.
     */
    private void needSetPayPwd() {

        showDialog(getString(R.string.dlg_title_hint), getString(R.string.pay_byyue_must_set_pwd), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(F8_5_PayActivity.this, F8_3_SetPwdActivity.class);
                startActivity(intent);
                // Called through the superclass reference because this code runs inside an
                // anonymous listener.
                F8_5_PayActivity.super.cancelAlertDialog();
            }
        });
    }
}
