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
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.enter.SimpleTextWatcher;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Register;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import org.json.JSONObject;

/**
 * Registers a new account: register:checkphone refuses a phone already in use, SMSSDK sends and
 * checks the code, then register:regiex creates the account and SettingMgr.onRegisterSuccess
 * signs it in.
 */
public class A2_RegisterActivity extends BackActivity implements View.OnClickListener {

    private Register register = new Register();
    SmsCodeSteps smsSteps;
    EditText editPhone, captcha, editName, editPassword;
    Button sendCaptcha, registerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a2_activity_register);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        smsSteps.release();
    }

    void initView() {
        editPhone = (EditText) findViewById(R.id.editPhone);
        captcha = (EditText) findViewById(R.id.captcha);
        editName = (EditText) findViewById(R.id.editName);
        editPassword = (EditText) findViewById(R.id.editPassword);
        sendCaptcha = (Button) findViewById(R.id.sendCaptcha);
        registerButton = (Button) findViewById(R.id.registerButton);
        sendCaptcha.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        findViewById(R.id.terms).setOnClickListener(this);
        smsSteps = new SmsCodeSteps(this, sendCaptcha, new SmsCodeSteps.Listener() {
            @Override
            public void onCodeChecked() {
                doWebRegister();
            }

            @Override
            public void onStepFailed() {
                updateRegisterButton();
            }
        });

        editPhone.addTextChangedListener(textWatcher);
        captcha.addTextChangedListener(textWatcher);
        editName.addTextChangedListener(textWatcher);
        editPassword.addTextChangedListener(textWatcher);
        updateRegisterButton();
    }

    TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            updateRegisterButton();
        }
    };

    private void updateRegisterButton() {
        registerButton.setEnabled(editPhone.getText().length() > 0 && captcha.getText().length() > 0
                && editName.getText().length() > 0 && editPassword.getText().length() > 0);
    }

    /**
     * Asks the server whether the phone is free; only then is the SMS code requested.
     */
    void sendCaptcha() {
        final String phone = editPhone.getText().toString().trim();
        if (!Helper.isMobileNumber(phone)) {
            showDialog(getString(R.string.dlg_title_hint), getString(R.string.login_register_wrong_phonenum),
                    null, null, getString(R.string.btn_dialog_common), null);
            return;
        }
        register.phone = phone;
        showProgressBar(true);
        sendCaptcha.setEnabled(false);
        WebMgr.instance().request_register(register.toCheckPhoneParams(), new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int error) {
                showProgressBar(false);
                sendCaptcha.setEnabled(true);
                if (error != 0) {
                    showMiddleToast(R.string.error_network_error);
                    return;
                }
                int status = json.optInt("status");
                if (status == 1) {
                    if (SettingMgr.instance(null).captchaSMSTimes >= 5) {
                        showMiddleToast(R.string.error_register_exceed_max_smscount);
                        return;
                    }
                    confirmSendCaptcha();
                } else if (status == WebConst.Error_register_checkphone_exist) {
                    String msg = json.optString("msg");
                    if (msg.length() == 0) {
                        msg = getString(R.string.error_register_checkphone_exist);
                    }
                    showDialog(getString(R.string.dlg_title_hint), msg, null, null, "知道了", null);
                } else {
                    showMiddleToast(R.string.error_network_error);
                }
            }

            @Override
            public void done() {
            }
        });
    }

    private void confirmSendCaptcha() {
        showDialog("提示", String.format("我们将发送验证码短信到这个号码:%s %s", "86", register.phone), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smsSteps.send(register.phone);
                SettingMgr.instance(null).captchaSMSTimes++;
                cancelAlertDialog();
            }
        });
    }

    void registerButton() {
        String phone = editPhone.getText().toString().trim();
        if (!Helper.isMobileNumber(phone)) {
            showDialog(getString(R.string.dlg_title_hint), getString(R.string.login_register_wrong_phonenum),
                    null, null, getString(R.string.btn_dialog_common), null);
            return;
        }
        register.phone = phone;
        register.captcha = captcha.getText().toString().trim();
        register.name = editName.getText().toString().trim();
        register.passwd = editPassword.getText().toString().trim();
        int valid = register.checkValid();
        if (valid == 1) {
            showMiddleToast("请输入验证码");
            return;
        } else if (valid == 2) {
            showMiddleToast("密码长度需为6-64位");
            return;
        } else if (valid == 3) {
            showMiddleToast("请输入昵称");
            return;
        }
        showProgressBar(true, "正在提交信息");
        registerButton.setEnabled(false);
        // The account is created only after SMSSDK accepts the code (event 3).
        SMSSDK.submitVerificationCode("86", register.phone, register.captcha);
    }

    private void doWebRegister() {
        final String plainPwd = register.passwd;
        // Same two-pass hash as the login screen, so the new account can log in with it.
        String strTemp = ZzcryptWrapper.instance().make_crypt_ec_m(plainPwd);
        register.passwd = ZzcryptWrapper.instance().make_crypt_ec_m(String.format("%s%s", strTemp, "YOUR_PASSWORD_SALT"));

        WebMgr.instance().request_register(register.toParams(), new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int error) {
                showProgressBar(false);
                updateRegisterButton();
                if (error != 0) {
                    register.passwd = plainPwd;
                    showMiddleToast(R.string.error_network_error);
                    return;
                }
                int status = json.optInt("status");
                if (status == 1) {
                    SettingMgr.instance(A2_RegisterActivity.this).onRegisterSuccess(json, register);
                    ZozoApp.getInstance().loginInit();
                    Intent intent = new Intent(A2_RegisterActivity.this, MainActivity.class);
                    // Clears the login screen below, as a login does.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    setResult(RESULT_OK);
                    finish();
                } else if (status == WebConst.Error_register_checkphone_exist) {
                    register.passwd = plainPwd;
                    String msg = json.optString("msg");
                    if (msg.length() == 0) {
                        msg = getString(R.string.error_register_checkphone_exist);
                    }
                    showDialog(getString(R.string.dlg_title_hint), msg, null, null, "知道了", null);
                } else {
                    register.passwd = plainPwd;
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
        } else if (id == R.id.registerButton) {
            registerButton();
        } else if (id == R.id.terms) {
            Intent intent = new Intent(this, A2_1_TermsActivity.class);
            intent.putExtra("type", 0);
            startActivity(intent);
        }
    }
}
