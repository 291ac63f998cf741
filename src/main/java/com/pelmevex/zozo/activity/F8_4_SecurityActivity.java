/*
 * Starts a payment-password reset from the security screen. Tapping the reset view shows a confirm
 * dialog. Confirming runs nextStep, which sends a type 1 request for the logged-in phone. On
 * status 1 it opens F8_4_1_ResetPwdActivity with the phone and the session string returned in
 * "data".
 */
package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;

import java.util.HashMap;

import org.json.JSONObject;

/**
 *  支付安全界面
 */
public class F8_4_SecurityActivity extends BackActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f8_4_activity_security);
        initCurViews();
    }

    void initCurViews() {
        View resetpwdView = findViewById(R.id.resetpwd);
        resetpwdView.setOnClickListener(this);
    }

    void resetpwd() {
        showDialog(getString(R.string.dlg_title_hint),
                getString(R.string.pay_resetpwd_send_captcha_hint), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        F8_4_SecurityActivity.super.cancelAlertDialog();
                        nextStep();
                    }
                });
    }

    /**
     * This flag is true while a reset request is in flight, so repeated confirms are ignored.
     * parseJson clears it.
     */
    private boolean isresetpwd = false;

    void nextStep() {
        if(isresetpwd) return;

        isresetpwd=true;
        showProgressBar(true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", 1);
        String phone = Login.instance().phone;
        params.put("phone", phone);
        WebMgr.instance().request_resetpwd(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int retcode) {
                isresetpwd=false;
                showProgressBar(false);
                if (retcode == 0) {
                    int status = json.optInt("status");
                    if (status == 1) {
                        // The local SMS limit is checked only after the server accepts. A count of
                        // 5 or more stops navigation even though a session was returned. This file
                        // only reads the count.
                        int captchaSMSTimes = SettingMgr.instance(null).captchaSMSTimes;
                        if (captchaSMSTimes >= 5) {
                            showMiddleToast(R.string.error_register_exceed_max_smscount);
                            return;
                        }
                        // The session is passed on as resetPwdSession and later goes into the
                        // check value built in doWebResetPwd.
                        String resetPwdSession = json.optString("data");
                        gotoResetPwdNextVC(Login.instance().phone, resetPwdSession);
                    } else if (status == 100) {
                        showMiddleToast(R.string.error_resetpwd_phone_not_register2);
                    } else {
                        showMiddleToast(R.string.error_network_error);
                    }
                } else {
                    showMiddleToast(R.string.error_network_error);
                }
            }

            @Override
            public void done() {
            }
        });
    }

    private void gotoResetPwdNextVC(String phone, String resetPwdSession) {
        Intent intent = new Intent(this, F8_4_1_ResetPwdActivity.class);
        intent.putExtra("phonenum", phone);
        intent.putExtra("resetPwdSession", resetPwdSession);
        this.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.resetpwd) {
            resetpwd();
        }
    }
}
