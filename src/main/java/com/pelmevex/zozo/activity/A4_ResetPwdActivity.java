/*
 * Runs the first step of a password reset, in which the user enters a phone number. The next
 * button is enabled only while the input field is non-empty. A click checks the trimmed number and
 * posts a type 1 request carrying the phone to WebMgr. On status 1, unless the SMS code limit has
 * been reached, it opens A4_1_ResetPwdNextActivity with the phone and the session string from the
 * response's "data" field.
 */
package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.WebConst;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.enter.SimpleTextWatcher;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.manager.WebMgr;

import java.util.HashMap;

import org.json.JSONObject;

public class A4_ResetPwdActivity extends BackActivity  implements View.OnClickListener{

    /**
     * Intent key for the phone number; the session string goes under the literal key
     * "resetPwdSession".
     */
    public static String EXTRA_PHONENUM = "phonenum";
    Button nextButton;
    EditText editName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a4_activity_reset_pwd);
        init();
    }


    void init() {
        editName = (EditText) findViewById(R.id.editName);
        nextButton = (Button) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);

        editName.addTextChangedListener(textWatcher);
        // Called once here because the watcher fires only on later edits, so the button starts
        // disabled for an empty field.
        updateNextButton();
    }


    TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            updateNextButton();
        }
    };

    private void updateNextButton() {
        // Counts the untrimmed text, so a field of only spaces still enables the button; the
        // trimmed value is checked on click instead.
        if(editName.getText().length() == 0)
            nextButton.setEnabled(false);
        else
            nextButton.setEnabled(true);
    }


    void nextButton() {

        final String phone = editName.getText().toString().trim();
        if (!Helper.isMobileNumber(phone))
        {
            showDialog(getString(R.string.dlg_title_hint), getString(R.string.login_wrong_phonenum),
                    null, null, getString(R.string.btn_dialog_common),null);
            return;
        }

        showProgressBar(true);
        // Disabling blocks a second request while one is pending; the callback re-enables the
        // button.
        nextButton.setEnabled(false);

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("type", 1);
        data.put("phone", phone);
        WebMgr.instance().request_resetpwd(data, new WebMgrCompletion(){
            @Override
            public void parseJson(JSONObject object, int err) {
                // Restored before any branch, so network errors, error statuses and the early
                // return for the SMS limit all leave the button usable and the spinner hidden.
                nextButton.setEnabled(true);
                showProgressBar(false);

                if(err != 0)
                {
                    showMiddleToast(R.string.error_network_error);
                }
                else
                {
                    // optInt yields 0 when "status" is missing, which falls into the generic
                    // network-error branch.
                    int status = object.optInt("status");
                    if(status == 1)
                    {
                        // 获取校验码次数过多
                        SettingMgr inst = SettingMgr.instance(null);
                        // Even a successful reply stops here once the stored count reaches 5, so 4
                        // proceeds and 5 shows the limit toast; the count is not changed in this
                        // method.
                        if(inst.captchaSMSTimes >= 5)
                        {
                            showMiddleToast(R.string.error_register_exceed_max_smscount);
                            return;
                        }
                        String resetPwdSession = object.optString("data");
                        gotoResetPwdNextVC(phone,resetPwdSession);
                    }
                    else {
                        // Only the phone-not-registered code gets its own message; every other
                        // status shows the network error.
                        if(status == WebConst.Error_register_phone_notexist)
                            showMiddleToast(R.string.error_resetpwd_phone_not_register);
                        else
                            showMiddleToast(R.string.error_network_error);
                    }
                }
            }

            @Override
            public void done() {
            }
        });
    }

    private void gotoResetPwdNextVC(String phone, String resetPwdSession) {
        Intent intent = new Intent(this, A4_1_ResetPwdNextActivity.class);
        intent.putExtra(EXTRA_PHONENUM, phone);
        intent.putExtra("resetPwdSession",resetPwdSession);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.nextButton)
            nextButton();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
