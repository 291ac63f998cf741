package com.pelmevex.zozo.activity.club;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BackActivity;
import com.pelmevex.zozo.activity.F8_5_PayActivity;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Pays for a VIP membership chosen in ClubDetail_1Activity ("pay" the price, "tid" the days,
 * "grade" the level, "globkey" the friend it is a gift for, 0 for oneself). The payment itself
 * runs in F8_5_PayActivity (wallet balance, then Alipay); once paid, rd:cremem opens the
 * membership and the screen returns RESULT_OK.
 */
public class ClupPayActivity extends BackActivity {

    private static final int RESULT_REQUEST_PAY = 1001;

    private double pay;
    private int day;
    private int grade;
    private long globkey;
    private Button payButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clup_pay);
        setTitle(R.string.act_clubpay_title);

        Intent intent = getIntent();
        pay = intent.getDoubleExtra("pay", 0);
        day = intent.getIntExtra("tid", 0);
        grade = intent.getIntExtra("grade", 0);
        globkey = intent.getLongExtra("globkey", 0);

        ((TextView) findViewById(R.id.payInfo)).setText(
                getString(R.string.act_clubpay_info, grade, day, pay));
        ((TextView) findViewById(R.id.payTarget)).setText(globkey == 0
                ? getString(R.string.act_clubpay_for_me) : getString(R.string.act_clubpay_for_friend, globkey));
        payButton = (Button) findViewById(R.id.payButton);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent payIntent = new Intent(ClupPayActivity.this, F8_5_PayActivity.class);
                payIntent.putExtra(F8_5_PayActivity.EXTRA_PAY, pay);
                payIntent.putExtra(F8_5_PayActivity.EXTRA_TID, day);
                startActivityForResult(payIntent, RESULT_REQUEST_PAY);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_REQUEST_PAY && resultCode == RESULT_OK) {
            openMembership();
        }
    }

    private void openMembership() {
        showProgressBar(true);
        payButton.setEnabled(false);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "cremem");
        params.put("globalkey", globkey == 0 ? Login.instance().globalkey : globkey);
        params.put("session", Login.instance().websession);
        params.put("level", grade);
        params.put("day", day);
        WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject result, int error) {
                showProgressBar(false);
                payButton.setEnabled(true);
                if (error == 0 && result.optInt("status") == 1) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showMiddleToast(R.string.send_feedback_faild);
                }
            }

            @Override
            public void done() {
            }
        });
    }
}
