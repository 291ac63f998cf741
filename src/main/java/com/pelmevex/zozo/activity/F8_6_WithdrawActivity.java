package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.MoneyInput;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.ShifuMe;
import com.pelmevex.zozo.view.TitleBar;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Withdraws wallet money to an Alipay or WeChat account (pay:tixianapply; money in hundredths,
 * mode 0 Alipay / 1 WeChat). The usable balance comes from ShifuMe; on success the balances the
 * server returns are stored there and the wallet redraws them.
 */
public class F8_6_WithdrawActivity extends BaseActivity implements View.OnClickListener {

    private View zfbaccount, wxaccount;
    private ImageView cbzhifubao, cbweixin;
    private Button payButton;
    private TextView moneyvalue;
    private EditText tixianvalue, alipayCountvalue, weixinCountvalue;
    private int paytype = -1;        // 0 zhifubao 1 微信
    private boolean ispaying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f9_6_activity_withdraw);
        initTitleBar();
        initViews();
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
        titleBar.addAction(new TitleBar.TextAction("资金明细") {
            @Override
            public void performAction(View view) {
                startActivity(new Intent(F8_6_WithdrawActivity.this, F8_2_MoneyHistoryActivity.class));
            }
        });
    }

    private void initViews() {
        zfbaccount = findViewById(R.id.zfbaccount);
        wxaccount = findViewById(R.id.wxaccount);
        moneyvalue = (TextView) findViewById(R.id.moneyvalue);
        cbzhifubao = (ImageView) findViewById(R.id.cbzhifubao);
        cbweixin = (ImageView) findViewById(R.id.cbweixin);
        payButton = (Button) findViewById(R.id.payButton);
        tixianvalue = (EditText) findViewById(R.id.tixianvalue);
        alipayCountvalue = (EditText) findViewById(R.id.zfbaccountvalue);
        weixinCountvalue = (EditText) findViewById(R.id.wxaccountvalue);

        findViewById(R.id.zhifubao).setOnClickListener(this);
        findViewById(R.id.weixin).setOnClickListener(this);
        cbzhifubao.setOnClickListener(this);
        cbweixin.setOnClickListener(this);
        payButton.setOnClickListener(this);

        onPaytypeClick(0);
        MoneyInput.setPricePoint(tixianvalue);
        moneyvalue.setText(String.format("%.2f 元", ShifuMe.instance().usable));
    }

    private void onPaytypeClick(int type) {
        if (paytype == type) {
            return;
        }
        paytype = type;
        cbzhifubao.setImageResource(paytype == 0 ? R.drawable.checkbox_circle_checked : R.drawable.checkbox_circle_unchecked);
        cbweixin.setImageResource(paytype == 1 ? R.drawable.checkbox_circle_checked : R.drawable.checkbox_circle_unchecked);
        zfbaccount.setVisibility(paytype == 0 ? View.VISIBLE : View.GONE);
        wxaccount.setVisibility(paytype == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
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
                doCommitWithDraw();
                break;
        }
    }

    private void doCommitWithDraw() {
        String inmoney = tixianvalue.getText().toString().trim();
        String account = (paytype == 0 ? alipayCountvalue : weixinCountvalue).getText().toString().trim();
        if (inmoney.length() == 0) {
            showMiddleToast("请输入提现金额");
            return;
        }
        if (account.length() == 0) {
            showMiddleToast("请输入提现的账号");
            return;
        }
        double dmoney = Helper.string2double(inmoney);
        if (dmoney <= 0.0) {
            showMiddleToast("请输入正确的提现金额");
            return;
        }
        if (dmoney > ShifuMe.instance().usable) {
            showMiddleToast("提现金额不能超过可提金额");
            return;
        }
        if (ispaying) {
            return;
        }
        ispaying = true;
        showProgressBar(true);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "tixianapply");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("money", (int) Math.round(dmoney * 100.0));
        params.put("mode", paytype);
        params.put("account", account);
        WebMgr.instance().request_Pay(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int err) {
                ispaying = false;
                showProgressBar(false);
                if (err != 0) {
                    showMiddleToast(R.string.withdraw_result_fail);
                    return;
                }
                int status = json.optInt("status");
                if (status == 1) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        ShifuMe.instance().usable = data.optDouble("usablemoney", ShifuMe.instance().usable);
                        ShifuMe.instance().frozen = data.optDouble("frozenmoney", ShifuMe.instance().frozen);
                        ShifuMe.instance().taskfrozen = data.optDouble("taskfrozen", ShifuMe.instance().taskfrozen);
                    }
                    showDialog("提现申请提示", "提现申请已提交。", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            cancelAlertDialog();
                            setResult(RESULT_OK, new Intent());
                            finish();
                        }
                    }, null, "知道了", "");
                } else if (status == 515) {
                    showMiddleToast("钱包余额不足,提现提交失败。");
                } else {
                    showMiddleToast(R.string.withdraw_result_fail);
                }
            }

            @Override
            public void done() {
            }
        });
    }
}
