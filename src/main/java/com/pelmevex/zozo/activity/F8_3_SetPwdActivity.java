package com.pelmevex.zozo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.ShifuMe;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sets the wallet's pay password (the wallet and the pay screens open it when none is set),
 * sent hashed once with pay:setpwd.
 */
public class F8_3_SetPwdActivity extends BackActivity {

    private EditText editPassword, confirmPassword;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f8_3_activity_set_pwd);
        setTitle(R.string.title_set_paypwd);

        editPassword = (EditText) findViewById(R.id.editPassword);
        confirmPassword = (EditText) findViewById(R.id.confirmPassword);
        submitButton = (Button) findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String pwd = editPassword.getText().toString().trim();
        String confirm = confirmPassword.getText().toString().trim();
        if (pwd.length() < 6 || pwd.length() > 64) {
            showMiddleToast("密码长度需为6-64位");
            return;
        }
        if (!pwd.equals(confirm)) {
            showMiddleToast("两次输入的密码不一致");
            return;
        }
        // The paying screens each add their own salt to crypt(pwd) before hashing again, so the
        // server keeps crypt(pwd) and checks each of them against it.
        String md5pwd = ZzcryptWrapper.instance().make_crypt_ec_m(pwd);

        showProgressBar(true);
        submitButton.setEnabled(false);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "setpwd");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("password", md5pwd);
        WebMgr.instance().request_Pay(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int error) {
                showProgressBar(false);
                submitButton.setEnabled(true);
                if (error == 0 && json.optInt("status") == 1) {
                    ShifuMe.instance().bsetpwd = true;
                    showMiddleToast("支付密码设置成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showMiddleToast(R.string.web_submit_failed);
                }
            }

            @Override
            public void done() {
            }
        });
    }
}
