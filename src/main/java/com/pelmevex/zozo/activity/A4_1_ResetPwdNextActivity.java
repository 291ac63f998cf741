package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.smssdk.SMSSDK;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.WebConst;
import com.pelmevex.zozo.common.enter.SimpleTextWatcher;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Register;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Second step of resetting a forgotten login password: SMSSDK sends and checks a code for the
 * phone A4_ResetPwdActivity passed, then rspwd type=3 sets the new password and the user goes
 * back to the login screen.
 */
public class A4_1_ResetPwdNextActivity extends BackActivity implements View.OnClickListener {

    private Register register;
    SmsCodeSteps smsSteps;

    Button sendCaptcha, nextButton;
    EditText captcha, newPassword, confirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f8_4_1_activity_reset_pwd);
        Intent intent = getIntent();
        register = new Register();
        register.phone = intent.getStringExtra(A4_ResetPwdActivity.EXTRA_PHONENUM);
        register.resetPwdSession = intent.getStringExtra("resetPwdSession");

        initCurView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        smsSteps.release();
    }

    void initCurView() {
        captcha = (EditText) findViewById(R.id.captcha);
        newPassword = (EditText) findViewById(R.id.newPassword);
        confirmPassword = (EditText) findViewById(R.id.confirmPassword);
        sendCaptcha = (Button) findViewById(R.id.sendCaptcha);
        sendCaptcha.setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        smsSteps = new SmsCodeSteps(this, sendCaptcha, new SmsCodeSteps.Listener() {
            @Override
            public void onCodeChecked() {
                doWebResetPwd();
            }

            @Override
            public void onStepFailed() {
                nextButton.setEnabled(true);
            }
        });

        captcha.addTextChangedListener(textWatcher);
        newPassword.addTextChangedListener(textWatcher);
        confirmPassword.addTextChangedListener(textWatcher);
        updateNextButton();
        sendCaptcha();
    }

    private void updateNextButton() {
        nextButton.setEnabled(captcha.getText().length() > 0 && newPassword.getText().length() > 0
                && confirmPassword.getText().length() > 0);
    }

    TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            updateNextButton();
        }
    };

    void sendCaptcha() {
        showDialog("提示", String.format("我们将发送验证码短信到这个号码:%s %s", "86", register.phone), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smsSteps.send(register.phone);
                cancelAlertDialog();
            }
        });
    }

    void nextButton() {
        String captchaStr = captcha.getText().toString().trim();
        String newPasswordStr = newPassword.getText().toString().trim();
        String confirmPasswordStr = confirmPassword.getText().toString().trim();

        if (captchaStr.length() < 4) {
            showMiddleToast("请输入验证码");
            return;
        }
        if (!newPasswordStr.equals(confirmPasswordStr)) {
            showMiddleToast("两次输入的密码不一致");
            return;
        }
        if (newPasswordStr.length() < 6 || newPasswordStr.length() > 64) {
            showMiddleToast("密码长度需为6-64位");
            return;
        }
        register.captcha = captchaStr;
        register.passwd = newPasswordStr;
        showProgressBar(true, "正在提交信息");
        SMSSDK.submitVerificationCode("86", register.phone, register.captcha);
        nextButton.setEnabled(false);
    }

    private void doWebResetPwd() {
        // The login password: the same two-pass hash and suffix as the login screen sends.
        String strTemp = ZzcryptWrapper.instance().make_crypt_ec_m(register.passwd);
        String md5Pwd = ZzcryptWrapper.instance().make_crypt_ec_m(String.format("%s%s", strTemp, "YOUR_PASSWORD_SALT"));

        // The check value, built as the pay-password reset builds it: session.code.phone, hashed
        // twice, characters 8 to 23.
        String keyStr = String.format("%s.%s.%s", register.resetPwdSession, register.captcha, register.phone);
        {
            String buildKey1 = "381987d375be5b533fc11198005ab02d";
            String pwd = ZzcryptWrapper.instance().make_crypt_ec_m(keyStr);
            pwd = ZzcryptWrapper.instance().make_crypt_ec_m(String.format("%s%s", pwd, buildKey1));
            keyStr = pwd.substring(8, 24);
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("type", 3);
        params.put("phone", register.phone);
        params.put("yzm", register.captcha);
        params.put("check", keyStr);
        params.put("password", md5Pwd);

        WebMgr.instance().request_resetpwd(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int retcode) {
                nextButton.setEnabled(true);
                showProgressBar(false);
                if (retcode != 0) {
                    showMiddleToast(R.string.error_network_error);
                    return;
                }
                int status = json.optInt("status");
                if (status == 1) {
                    showMiddleToast("密码已重置，请用新密码登录");
                    // Back to the login screen, closing the first reset step as well.
                    Intent intent = new Intent(A4_1_ResetPwdNextActivity.this, A2_LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                } else if (status == WebConst.Error_unauth_action) {
                    showMiddleToast(R.string.error_notauth);
                } else {
                    showMiddleToast(R.string.error_network_error);
                }
            }

            @Override
            public void done() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sendCaptcha) {
            sendCaptcha();
        } else if (id == R.id.nextButton) {
            nextButton();
        }
    }
}
