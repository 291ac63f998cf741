/*
 * Collects a withdrawal amount, a destination type and an account, validates them, and submits a
 * signed apply request. onCreate reads the available balance from the EXTRA_USABLE extra, binds
 * the views and selects type 0. Clicks go through onClick either to onPaytypeClick, which swaps
 * the checkbox icons and the visible account field, or to doCommitWithDraw. doCommitWithDraw
 * checks the input and then calls doWebPay. On success, a dialog's button returns the server's
 * amount and tixian values to the caller with RESULT_OK and closes the screen. The title bar
 * action opens the withdrawal history screen.
 */
package com.pelmevex.zozo.activity.magicBox;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.WebConst;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.MoneyInput;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.TitleBar;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import java.util.HashMap;

import org.json.JSONObject;

public class F9_6_WithdrawActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = "F9_6_WithdrawActivity";
    /**
     * EXTRA_AMOUNT and EXTRA_TIXIAN key the result intent built after a successful apply;
     * EXTRA_USABLE keys the balance read in onCreate.
     */
    public final static String EXTRA_AMOUNT = "amount";
    public final static String EXTRA_TIXIAN = "tixian";
    public static final String EXTRA_USABLE = "usable";
    private View zhifubao;
    private View weixin;
    private View zfbaccount;
    private View wxaccount;
    private ImageView cbzhifubao;
    private ImageView cbweixin;
    private Button payButton;
    private TextView moneyvalue;
    private EditText tixianvalue;
    private EditText alipayCountvalue;
    private EditText weixinCountvalue;
    /**
     * Starts at -1 so the first onPaytypeClick(0) call is not skipped by its equal-type check.
     */
    private int paytype = -1;        // 0 zhifubao 1 微信
    /**
     * Blocks a second submission until the response callback clears it.
     */
    private boolean ispaying = false;
    /**
     * Available balance in display units, not hundredths. It defaults to 0 when the extra is
     * missing, in which case every amount fails the upper-limit check.
     */
    private double dusable = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f9_6_activity_withdraw);

        initTitleBar();

        dusable = getIntent().getDoubleExtra(EXTRA_USABLE,0);

        initViews();

        initEvent();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setVisibility(View.VISIBLE);

        titleBar.setLeftImageResource(R.drawable.title_back);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(0xffffffff);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.setTitle("提现");
        titleBar.setTitleColor(0xffffffff);

        titleBar.setActionTextColor(0xffffffff);
        titleBar.addAction(new TitleBar.TextAction("提现记录") {
            @Override
            public void performAction(View view) {

                // Opens the history screen on top of this one; this screen stays open underneath.
                Intent intent = new Intent(F9_6_WithdrawActivity.this, F9_3_TixianHistoryActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initViews() {
        zhifubao = (View) findViewById(R.id.zhifubao);
        weixin = (View) findViewById(R.id.weixin);
        zfbaccount = (View) findViewById(R.id.zfbaccount);
        wxaccount = (View) findViewById(R.id.wxaccount);

        moneyvalue = (TextView) findViewById(R.id.moneyvalue);

        cbzhifubao = (ImageView) findViewById(R.id.cbzhifubao);
        cbweixin = (ImageView) findViewById(R.id.cbweixin);
        payButton = (Button) findViewById(R.id.payButton);

        tixianvalue = (EditText) findViewById(R.id.tixianvalue);

        zhifubao.setOnClickListener(this);
        weixin.setOnClickListener(this);
        payButton.setOnClickListener(this);
        cbzhifubao.setOnClickListener(this);
        cbweixin.setOnClickListener(this);

        alipayCountvalue = (EditText) findViewById(R.id.zfbaccountvalue);
        weixinCountvalue = (EditText) findViewById(R.id.wxaccountvalue);

        // Because paytype starts at -1, this runs the full update, checking the first option and
        // showing only its account field.
        onPaytypeClick(0);
        MoneyInput.setPricePoint(tixianvalue);
        // Formats the balance with two decimals, e.g. 123.4 becomes 123.40.
        moneyvalue.setText(String.format("%.2f 元", dusable));
    }

    private void initEvent() {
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
     * Each branch pair sets one checkbox icon. The account fields change only for type 0 or type
     * 1, so the field matching the selected type is the only one visible.
     */
    private void onPaytypeClick(int type) {
        if (paytype == type) {
            return;
        }
        paytype = type;
        if (paytype == 0) {
            cbzhifubao.setImageResource(R.drawable.checkbox_circle_checked);
            zfbaccount.setVisibility(View.VISIBLE);
            wxaccount.setVisibility(View.GONE);
        } else {
            cbzhifubao.setImageResource(R.drawable.checkbox_circle_unchecked);
        }
        if (paytype == 1) {
            cbweixin.setImageResource(R.drawable.checkbox_circle_checked);
            zfbaccount.setVisibility(View.GONE);
            wxaccount.setVisibility(View.VISIBLE);
        } else {
            cbweixin.setImageResource(R.drawable.checkbox_circle_unchecked);
        }
    }

    @Override
    public void onClick(View view) {
        // Each destination row and its checkbox icon share a handler, so tapping either selects
        // the same type.
        switch (view.getId()) {
            case R.id.zhifubao:
            case R.id.cbzhifubao:
                onPaytypeClick(0);
                break;
            case R.id.weixin:
            case R.id.cbweixin:
                onPaytypeClick(1);
                break;
            case R.id.payButton:
                doCommitWithDraw(paytype);
                break;
        }
    }

    /**
     * Checks run in this order: type, empty amount, empty account, zero amount, below 50, above
     * the balance. With a balance of 60, entering 30 hits the minimum message and entering 80 hits
     * the over-balance message.
     */
    private void doCommitWithDraw(final int paytype) {
        String inmoney = tixianvalue.getText().toString().trim();
        String account  = "";
        if(paytype == 0){
            account = alipayCountvalue.getText().toString().trim();
        } else if(paytype == 1){
            account = weixinCountvalue.getText().toString().trim();
        } else {
            return;
        }
        if (inmoney.length() == 0) {
            showMiddleToast("请输入提现金额");
            return;
        }
        if (account.length() == 0) {
            showMiddleToast("请输入提现的账号");
            return;
        }
        double dmoney = Helper.string2double(inmoney);
        // A parsed amount of exactly 0.0 is rejected before the range checks.
        if (dmoney == 0.0) {
            showMiddleToast("请输入正确的提现金额");
            return;
        }
        if (dmoney < 50.0) {
            showMiddleToast("提现的金额最低要求为50元,不满50元无法正常提现，每天提现次数不超过五次");
            return;
        }

        //金额不能超出可提现金额
        if(dmoney > dusable){
            showMiddleToast("提现金额不能超过可提金额");
            return;
        }

        doWebPay(paytype, dmoney, account);
    }

    private void doWebPay(final int paytype, double dmoney, String account) {
        if (ispaying) {
            return;
        }
        ispaying = true;
        showProgressBar(true);
        // Converts to whole hundredths by rounding instead of truncating. For example, 0.29 * 100
        // is 28.999... in double; rounding gives 29, while a plain cast would give 28.
        int money = (int) Math.round(dmoney * 100.0);
        HashMap<String, Object> params_get = new HashMap<String, Object>();

        params_get.put("type", "tixianapply");

        String phone = Login.instance().phone;
        params_get.put("phone", phone);

        // This seconds value is sent as the time parameter and is also part of the signed string
        // below, so both carry the same number.
        long tm = System.currentTimeMillis() / 1000;
        params_get.put("time", tm);
        params_get.put("platform", "android");
        PackageManager packageManager = null;
        String applicationName = null;
        String curVersionCode = "60";
        {
            packageManager = getPackageManager();
            try {
                applicationName = getPackageName();
                PackageInfo packageInfo;
                packageInfo = packageManager.getPackageInfo(applicationName, 0);
                curVersionCode = packageInfo.versionCode + "";
                Log.e("[ZOZO]","curVersionCode:  " + curVersionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        params_get.put("version", curVersionCode);

        params_get.put("money", money);
        params_get.put("mode", paytype);
        params_get.put("account", account);

        // The signed string covers phone, time, mode and the integer money value, and must use
        // exactly the values placed in the map.
        String seccode_src = "phone=" + phone + "&" + "time=" + tm + "&" + "mode=" + paytype + "&" + "money="
                + money + "&" + "salt=SALT_PLACEHOLDER";
        String check_code = ZzcryptWrapper.instance().make_crypt_ec_m(seccode_src);
        params_get.put("seccode", check_code);
        Log.e("[ZOZO]", "params_get: " + params_get.toString());
        WebMgr.instance().request_HeziBuhuo(params_get, new WebMgrCompletion() {
            @Override
            public void done() {

            }

            @Override
            public void parseJson(JSONObject jsonObject, int err) {
                // Cleared before the result is checked, so the user can resubmit after any
                // failure.
                ispaying = false;
                showProgressBar(false);
                if (err != 0) {
                    showMiddleToast(R.string.withdraw_result_fail);
                } else {
                    int status = jsonObject.optInt("status");
                    Log.e(TAG, "doWebPay:" + jsonObject.toString());
                    if (status == 1) {
                        // optInt yields 0 for missing fields; both values are captured here and
                        // passed back to the caller only when the dialog button is pressed.
                        final int famount = jsonObject.optInt("amount");
                        final int ftixian = jsonObject.optInt("tixian");
                        // Only the dialog's button sets RESULT_OK and finishes the screen; until
                        // it is pressed, the activity stays open.
                        showDialog("提现申请提示", "提现申请已提交。", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                cancelAlertDialog();
                                Intent intent = new Intent();
                                intent.putExtra(EXTRA_AMOUNT,famount);
                                intent.putExtra(EXTRA_TIXIAN,ftixian);
                                setResult(RESULT_OK,intent);
                                finish();
                            }
                        }, null, "知道了", "");
                    } else if (status == WebConst.Error_pay_pay_yuebuzu){
                        showMiddleToast("钱包余额不足,提现提交失败。");
                    } else {
                        showMiddleToast(R.string.withdraw_result_fail);
                    }
                }
            }
        });
    }
}
