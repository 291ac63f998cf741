/*
 * Shows the wallet balance as a usable amount and a frozen amount, both held as integer hundredths
 * and displayed divided by 100 with two decimals. onCreate builds the views and calls doWebUpdate,
 * whose callback stores the total and frozen values and calls updateViews. The withdrawal screen
 * is started for a result with the usable amount. When it returns RESULT_OK, its "amount" and
 * "tixian" extras replace the stored values without a new request.
 */
package com.pelmevex.zozo.activity.magicBox;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * 我的钱包界面
 */
public class F9_MyWalletActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult.
     */
    public static final int RESULT_REQUEST_WITHDRAW=1003;

    private TextView  usablemoney;
    private TextView  frozenmoney;

    private View record;
    private View security;

    /**
     * Both amounts are integers in hundredths; they stay 0 until a reply or a withdrawal result
     * sets them.
     */
    private int moneytotal; //总金额
    private int moneytixian; //冻结（提现中）金额

    /**
     * Blocks a second balance request while one is pending; cleared in the callback.
     */
    private boolean isupdating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f9_activity_my_wallet);
        // The up arrow is handled in onOptionsItemSelected, which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("我的钱包");
        initViews();
        doWebUpdate();
    }

    private void initViews() {
        usablemoney = (TextView) findViewById(R.id.usablemoney);
        frozenmoney = (TextView) findViewById(R.id.frozenmoney);
        record = findViewById(R.id.record);
        security = findViewById(R.id.security);

        record.setOnClickListener(this);
        security.setOnClickListener(this);

        // Called before any reply arrives, so both fields first show zero amounts.
        updateViews();
    }

    private void updateViews() {
        // Shows moneytotal minus the frozen part.
        usablemoney.setText(String.format("¥ %.2f", (moneytotal - moneytixian)/100f));
        frozenmoney.setText(String.format("¥ %.2f", moneytixian/100f));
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
    protected void onActivityResult(final int requestCode, final int resultcode, final Intent intent) {
        // Only a successful withdrawal result updates the amounts; a missing extra reads as 0 and
        // sets that amount to zero.
        if(requestCode == RESULT_REQUEST_WITHDRAW && resultcode == RESULT_OK) {
            moneytotal = intent.getIntExtra("amount", 0);
            moneytixian = intent.getIntExtra("tixian", 0);
            updateViews();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch(id) {
            case R.id.record:
                Intent intent_record = new Intent(this, F9_2_MoneyHistoryActivity.class);
                startActivity(intent_record);
                break;
            case R.id.security:
                // Passes usable as a double in whole units: total 9876 with frozen 0 gives 98.76.
                double usable = (moneytotal - moneytixian)/100.0;
                Intent intent_usable = new Intent(this, F9_6_WithdrawActivity.class);
                intent_usable.putExtra("usable", usable);
                startActivityForResult(intent_usable, RESULT_REQUEST_WITHDRAW);
                break;
            default:
                break;
        }
    }

    private void doWebUpdate() {
        if(isupdating) {
            return;
        }

        isupdating = true;
        showProgressBar(true);

        HashMap<String, Object> params_get = new HashMap<>();
        params_get.put("type", "buhuomoney");

        params_get.put("phone", Login.instance().phone);
        // Seconds since the epoch; the same value is used in the time parameter and in the signed
        // string.
        long time = System.currentTimeMillis()/1000;
        params_get.put("time", time);
        params_get.put("platform", "android");

        // Fallback version sent when the package lookup fails.
        String curVersionCode = "60";
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            curVersionCode = "" + packageInfo.versionCode;
            Log.e("[ZOZO]","curVersionCode:  "+ curVersionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params_get.put("version", curVersionCode);

        // Phone, time and salt are joined and encrypted by ZzcryptWrapper to form the seccode
        // parameter.
        String signsec = "phone=" + Login.instance().phone + "&time=" + time + "&salt=SALT_PLACEHOLDER";
        String signsec_encrypt = ZzcryptWrapper.instance().make_crypt_ec_m(signsec);
        params_get.put("seccode", signsec_encrypt);
        Log.e("[ZOZO]", "params_get: " + params_get.toString());

        WebMgr.instance().request_HeziReportWithZip(params_get, new WebMgrCompletion() {
            @Override
            public void done() {
            }

            @Override
            public void parseJson(JSONObject jsonObject, int code) {
                // Reset first, so every reply, failed or not, hides the progress bar and allows
                // another request.
                isupdating = false;
                showProgressBar(false);

                // Both a transport failure and a status other than 1 show the balance-query
                // failure message and leave the stored amounts as they were.
                if (code != 0) {
                    //bad webs
                    showMiddleToast(R.string.pay_query_balance_failed);
                    return;
                }
                int status = jsonObject.optInt("status");
                Log.d("[ZOZO]", "doWebUpdate:" + jsonObject.toString());

                if(status != 1) {
                    //bad status
                    showMiddleToast(R.string.pay_query_balance_failed);
                    return;
                }

                // optInt returns 0 for a missing key, so a reply without "data" or "tixian" shows
                // that amount as zero.
                int money = jsonObject.optInt("data");
                int tixian = jsonObject.optInt("tixian");

                moneytotal = money;
                moneytixian = tixian;

                updateViews();
            }
        });
    }
}
