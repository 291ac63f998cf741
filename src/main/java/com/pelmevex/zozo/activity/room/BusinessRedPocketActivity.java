/*
 * Business red-packet screen that only routes taps: back closes it, and the two image buttons open
 * the send-packet and business-info screens. Views are looked up first, then this activity is
 * registered as their click listener, so the lookup must come before the binding.
 */
package com.pelmevex.zozo.activity.room;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevex.zozo.R;

/**
 * 商家的红包界面
 */

public class BusinessRedPocketActivity extends Activity implements View.OnClickListener {

    private ImageView seting_BusinessInfo;
    private ImageView bs_sendRedBag;
    private TextView back;
    private TextView title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_redpocket);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        // Title text is set in code, not from the layout.
        title = (TextView) findViewById(R.id.titleTv);
        title.setText("商家红包");
        back = (TextView) findViewById(R.id.backTv);
        bs_sendRedBag = (ImageView) findViewById(R.id.business_iv_sendbag);
        seting_BusinessInfo = (ImageView) findViewById(R.id.business_iv_setting_businessinfo);
    }

    private void initData() {
        // One listener, this activity, serves all three views; onClick tells them apart by id.
        back.setOnClickListener(this);
        bs_sendRedBag.setOnClickListener(this);
        seting_BusinessInfo.setOnClickListener(this);
    }

    private void initEvent() {

    }

    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.backTv:
                finish();
                break;
            case R.id.business_iv_sendbag:
                startSendBRBActivity();
                break;
            case R.id.business_iv_setting_businessinfo:
                startSettingInfoActivity();
                break;
        }
    }

    /**
     * 启动发出商家红包
     */
    private void startSendBRBActivity() {
        // Launched with no extras and no result expected, so this screen stays underneath.
        Intent intent = new Intent(this, SendBRBActivity.class);
        startActivity(intent);
    }

    /**
     * 启动设置商家信息界面
     */
    private void startSettingInfoActivity() {
        // Also launched without extras or a result request.
        Intent intent = new Intent(this, SettingBusinessInfo.class);
        startActivity(intent);
    }
}
