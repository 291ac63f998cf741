/*
 * Resets the payment password through an SMS code. onCreate reads the phone number and reset
 * session from the intent, then builds the views, which immediately offers to send a code. SMSSDK
 * results are forwarded as Messages to handler, which shows toasts or, once the code is verified,
 * calls doWebResetPwd. That method hashes the password and a check value before posting them
 * through WebMgr, and finishes the activity on success. A one-second timer keeps the resend button
 * disabled until the countdown runs out.
 */
package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.common.enter.SimpleTextWatcher;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Register;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import java.util.HashMap;

import org.json.JSONObject;

public class F8_4_1_ResetPwdActivity extends BackActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f8_4_1_activity_reset_pwd);
        Intent intent = getIntent();
        phonenum = intent.getStringExtra("phonenum");
        resetPwdSession = intent.getStringExtra("resetPwdSession");
        initCurView();

        // The SDK callback only packs event, result and data into a Message, so all view updates
        // happen in handler rather than inside afterEvent.
        smseh = new EventHandler(){
            @Override
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }
        };
        SMSSDK.setAskPermisionOnReadContact(false);
        SMSSDK.registerEventHandler(smseh);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the SDK from posting results to this finished activity.
        SMSSDK.unregisterEventHandler(smseh);
        countdown = 0;
    }
    private Register register;
    private int countdown = 0;
    /**
     * The resend lockout in seconds, used both as the first button label and as the starting
     * countdown.
     */
    private final int SMSCODECOUNTDOWN = 90;
    EventHandler smseh;

    // SMSSDK 回调: arg1 为事件, arg2 为结果, obj 为数据或 Throwable
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            //返回结果result为-1表示成功
            if (result == -1) {
                //回调完成
                if (event == 3) {
                    //提交验证码成功
                    doWebResetPwd();
                }else if (event == 2){
                    //获取验证码成功
                    Toast.makeText(F8_4_1_ResetPwdActivity.this, "验证码已经发送", Toast.LENGTH_SHORT).show();
                    showProgressBar(false);
                }else if (event == 1){
                    showProgressBar(false);
                }
            }else {
                // A rejected code re-enables the next button so the user can retype. The return
                // skips the detail parsing below, so only this toast appears.
                if (event == 3) {
                	Toast.makeText(F8_4_1_ResetPwdActivity.this, "验证码错误,请输入正确的验证码", Toast.LENGTH_SHORT).show();;
                    showProgressBar(false);
                    nextButton.setEnabled(true);
                    return;
                }else if (event == 2){
                    //获取验证码失败
                    Toast.makeText(F8_4_1_ResetPwdActivity.this, "验证码发送失败,请稍候重试", Toast.LENGTH_SHORT).show();
                }else if (event != 1){
                    Toast.makeText(F8_4_1_ResetPwdActivity.this, "验证码错误,请退出后重试.", Toast.LENGTH_SHORT).show();
                }
                showProgressBar(false);
                nextButton.setEnabled(true);
                //根据返回的错误信息，给toast提示
                try {
                    ((Throwable) data).printStackTrace();
                    Throwable throwable = (Throwable) data;

                    JSONObject object = new JSONObject(throwable.getMessage());
                    String des = object.optString("detail");
                    object.optInt("status");
                    if (!des.isEmpty()) {
                        Toast.makeText(F8_4_1_ResetPwdActivity.this, des, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }
        }
    };


    void initCurView() {
        captcha = (EditText) findViewById(R.id.captcha);
        newPassword = (EditText) findViewById(R.id.newPassword);
        confirmPassword = (EditText) findViewById(R.id.confirmPassword);
        sendCaptcha = (Button) findViewById(R.id.sendCaptcha);
        sendCaptcha.setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);

        // register carries phone, session, code and password through the whole flow and is filled
        // step by step.
        register = new Register();

        captcha.addTextChangedListener(textWatcher);
        newPassword.addTextChangedListener(textWatcher);
        confirmPassword.addTextChangedListener(textWatcher);
        // All fields start empty, so this disables the next button until each has text.
        updateNextButton();


        register.phone = phonenum;
        register.resetPwdSession = resetPwdSession;
        // A code request is offered as soon as the screen opens, still gated by the confirm
        // dialog.
        sendCaptcha();
    }

    Button sendCaptcha, nextButton;
    EditText captcha, newPassword, confirmPassword;
    String phonenum;
    String resetPwdSession;

    //检查是否重置按钮显示正确
    private void updateNextButton() {
        // These checks use raw lengths, so spaces count here while nextButton() trims. A code of "
        // " enables the button, but it trims to length 0 and fails the length check there.
        if (captcha.getText().length() == 0) {
            nextButton.setEnabled(false);
            return;
        }
        if (newPassword.getText().length() == 0) {
            nextButton.setEnabled(false);
            return;
        }
        if (confirmPassword.getText().length() == 0) {
            nextButton.setEnabled(false);
            return;
        }
        nextButton.setEnabled(true);
    }

    /**
     * Each tick lowers countdown by one and reschedules itself after a second. Starting at 90, the
     * first tick shows 89. When countdown goes from 1 to 0, the text resets and the button is
     * re-enabled.
     */
    Runnable timerRunable = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown > 0) {
                sendCaptcha.setText(countdown + "秒重新发送");
                timerHandler.postDelayed(timerRunable, 1000);
            } else {
                sendCaptcha.setText("重新发送");
                sendCaptcha.setEnabled(true);
            }
        }
    };
    Handler timerHandler = new Handler();

    void sendCaptcha() {
        // The code is requested only after the user confirms the dialog. The country code is fixed
        // at "86" here and in the submit call.
        showDialog("提示", String.format("我们将发送验证码短信到这个号码:%s %s", "86", register.phone), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SMSSDK.getVerificationCode("86", register.phone);
                showProgressBar(true, "正在发送验证码");
                // Sending is locked and the countdown starts before the SDK answers. If sending
                // then fails, the button stays disabled until the countdown ends.
                sendCaptcha.setEnabled(false);
                sendCaptcha.setText(SMSCODECOUNTDOWN + "秒重新发送");
                countdown = SMSCODECOUNTDOWN;
                timerHandler.postDelayed(timerRunable, 1000);
                F8_4_1_ResetPwdActivity.super.cancelAlertDialog();
            }
        });
    }
    void nextButton() {
        String captchaStr = captcha.getText().toString().trim();
        String newPasswordStr = newPassword.getText().toString().trim();
        String confirmPasswordStr = confirmPassword.getText().toString().trim();

        // The code must be at least 4 characters, then both passwords must match, then the length
        // must be 6 to 64 inclusive. A matching "12345" passes the first two checks and fails the
        // length check.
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
        // Submission goes to SMSSDK first; the server reset only happens from handler on event 3
        // success. The next button stays disabled until that path or a failure re-enables it.
        SMSSDK.submitVerificationCode("86", register.phone, register.captcha);
        nextButton.setEnabled(false);
    }

    private void doWebResetPwd() {

        // The plain password is kept so every failure path can restore register.passwd from its
        // hashed form.
        String oldpwd = register.passwd;

        // The password is hashed, then the hash plus a fixed suffix is hashed again. Only the
        // second result is sent.
        register.passwd = ZzcryptWrapper.instance().make_crypt_ec_m(register.passwd);
        {
            String buildKey1 = "381987d375be5b533fc11198005ab02d";
            String pwd = ZzcryptWrapper.instance().make_crypt_ec_m(String.format("%s%s", register.passwd, buildKey1));
            register.passwd = pwd;
        }

        // The check value hashes "session.code.phone", hashes that result plus the same suffix,
        // and keeps characters 8 to 23, which is 16 characters. substring(8, 24) requires a hash
        // of at least 24 characters.
        String keyStr = String.format("%s.%s.%s", register.resetPwdSession, register.captcha, register.phone);
        {
            String buildKey1 = "381987d375be5b533fc11198005ab02d";
            String pwd = ZzcryptWrapper.instance().make_crypt_ec_m(keyStr);
            pwd = ZzcryptWrapper.instance().make_crypt_ec_m(String.format("%s%s", pwd, buildKey1));
            keyStr = pwd.substring(8, 24);
        }

        HashMap<String, Object> params = new HashMap<>();
        // Type 3 completes the reset that F8_4_SecurityActivity starts with type 1.
        params.put("type", 3);//3为确认重置(修改密码)
        params.put("phone", register.phone);
        params.put("yzm", register.captcha);
        params.put("check", keyStr);
        params.put("password", register.passwd);

        WebMgr.instance().request_resetpwd(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int retcode) {
                // The button and progress bar are restored before the status is read. Status 1
                // finishes the screen, 404 shows the not-authorised message, and any other status
                // or a nonzero retcode shows a network error.
                nextButton.setEnabled(true);
                showProgressBar(false);
                if (retcode == 0) {
                    int status = json.optInt("status");
                    Log.d("[ZOZO]", "重置密码json=" + json.toString());
                    if (status == 1) {
                        showMiddleToast(R.string.pay_resetpwd_success);
                        F8_4_1_ResetPwdActivity.this.finish();
                        Log.d("[ZOZO]", "修改密码成功");
                    } else if (status == 404) {
                        register.passwd = oldpwd;
                        showMiddleToast(R.string.error_notauth);
                    } else {
                        register.passwd = oldpwd;
                        showMiddleToast(R.string.error_network_error);
                    }
                } else {
                    register.passwd = oldpwd;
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

    TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            updateNextButton();
        }
    };

}
