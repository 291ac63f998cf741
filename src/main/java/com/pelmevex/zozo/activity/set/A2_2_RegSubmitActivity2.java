package com.pelmevex.zozo.activity.set;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.WebConst;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.activity.BackActivity;
import com.pelmevex.zozo.activity.SmsCodeSteps;
import com.pelmevex.zozo.common.enter.SimpleTextWatcher;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Verification step of changing the account's phone (opened by ReplacePhoneNuberActivity with
 * "regPhone" and "pw"): the login password must match, SMSSDK sends and checks a code for the new
 * number, then register:modiphone moves the account to it.
 */
public class A2_2_RegSubmitActivity2 extends BackActivity implements View.OnClickListener {

    private String regPhone;
    private String md5Pwd;
    private String code;
    SmsCodeSteps smsSteps;

    EditText captcha;
    Button sendCaptcha, nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a2_2_activity_reg_submit);
        setTitle("更换手机号");
        regPhone = getIntent().getStringExtra("regPhone");
        // Hashed as the login screen hashes it, to compare with the password this account logged
        // in with.
        String pw = getIntent().getStringExtra("pw");
        String strTemp = ZzcryptWrapper.instance().make_crypt_ec_m(pw);
        md5Pwd = ZzcryptWrapper.instance().make_crypt_ec_m(String.format("%s%s", strTemp, "YOUR_PASSWORD_SALT"));

        ((TextView) findViewById(R.id.regPhone)).setText(regPhone);
        captcha = (EditText) findViewById(R.id.captcha);
        sendCaptcha = (Button) findViewById(R.id.sendCaptcha);
        nextButton = (Button) findViewById(R.id.nextButton);
        sendCaptcha.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        captcha.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                nextButton.setEnabled(s.length() > 0);
            }
        });
        nextButton.setEnabled(false);

        smsSteps = new SmsCodeSteps(this, sendCaptcha, new SmsCodeSteps.Listener() {
            @Override
            public void onCodeChecked() {
                doWebModiPhone();
            }

            @Override
            public void onStepFailed() {
                nextButton.setEnabled(true);
            }
        });

        if (!md5Pwd.equals(Login.instance().md5pwd)) {
            showDialog("提示", "密码错误，请重新输入", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelAlertDialog();
                    finish();
                }
            }, null, "确定", "");
            return;
        }
        sendCaptcha();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        smsSteps.release();
    }

    void sendCaptcha() {
        smsSteps.send(regPhone);
        SettingMgr.instance(null).captchaSMSTimes++;
    }

    void nextButton() {
        code = captcha.getText().toString().trim();
        if (code.length() < 4) {
            showMiddleToast("请输入验证码");
            return;
        }
        showProgressBar(true, "正在提交信息");
        nextButton.setEnabled(false);
        SMSSDK.submitVerificationCode("86", regPhone, code);
    }

    private void doWebModiPhone() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("type", "modiphone");
        map.put("globalkey", Login.instance().globalkey);
        map.put("session", Login.instance().websession);
        map.put("phone", regPhone);
        WebMgr.instance().request_register(map, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int error) {
                showProgressBar(false);
                nextButton.setEnabled(true);
                if (error != 0) {
                    showMiddleToast(R.string.error_network_error);
                    return;
                }
                int status = json.optInt("status");
                if (status == 1) {
                    // The new number is the one to log in with from now on.
                    Login.instance().phone = regPhone;
                    if (Login.instance().curLoginUser != null) {
                        Login.instance().curLoginUser.phone = regPhone;
                    }
                    SettingMgr setting = SettingMgr.instance(A2_2_RegSubmitActivity2.this);
                    setting.newlyLogin.phone = regPhone;
                    setting.newlyLogin.saveToFile(ZozoApp.getInstance().getCacheConfigPath() + "savegk.set");
                    showMiddleToast("手机号已更换");
                    setResult(RESULT_OK, new Intent());
                    finish();
                } else if (status == WebConst.Error_register_checkphone_exist) {
                    showDialog("提示", getString(R.string.error_register_checkphone_exist), null, null, "知道了", null);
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
