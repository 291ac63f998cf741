/*
 * Collects a hint and a password for a password red packet and hands them to
 * SendRoomRedPocketActivity. onCreate inflates the layout and looks up the views. It then makes
 * this activity the click listener for both the back control and the next-step layout. A next-step
 * tap copies the trimmed field contents into mTiShi and mPassWord. Only when the password is
 * non-empty does it start the send screen with them as the "tishi" and "password" extras and close
 * itself; otherwise it shows a toast and stays.
 */
package com.pelmevex.zozo.activity.room;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.zozo.R;

public class PwdRedPocketActivity extends Activity implements View.OnClickListener{

    TextView title;
    TextView back;
    LinearLayout nextStep;
    EditText et_redpackage_tishi;
    EditText et_redpackage_password;
    /**
     * Written only by initData, so these hold the trimmed text from the latest next-step tap, not
     * the live field contents.
     */
    private String mTiShi;
    private String mPassWord;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_redpocket);
        initView();
        initEvent();

    }

    private void initView() {
        title = (TextView) findViewById(R.id.titleTv);
        title.setText("设置密码");
        back = (TextView) findViewById(R.id.backTv);
        nextStep = (LinearLayout) findViewById(R.id.nextStepLayout);
        et_redpackage_tishi = (EditText) findViewById(R.id.et_redpackage_tishi);
        et_redpackage_password = (EditText) findViewById(R.id.et_redpackage_password);
    }

    private void initData() {
        // Trimming turns a password of only spaces into an empty string, which is rejected below;
        // the hint is never checked and may be empty.
        mTiShi = et_redpackage_tishi.getText().toString().trim();
        mPassWord = et_redpackage_password.getText().toString().trim();
    }

    private void initEvent() {
        back.setOnClickListener(this);
        nextStep.setOnClickListener(this);

        et_redpackage_tishi.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        et_redpackage_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    @Override
    public void onClick(View view) {
        // Both registered views route here by id, and any other id is ignored.
        switch (view.getId()) {
            case R.id.backTv:
                finish();
                break;
            case R.id.nextStepLayout:
                goToSendRoomPocket();
                break;
        }
    }

    private void goToSendRoomPocket() {
        initData();
        // For example, a password field holding "  " trims to "", whose length is 0, so the toast
        // branch runs and no screen is started.
        if (mPassWord.length() > 0) {
            Intent intent = new Intent(this, SendRoomRedPocketActivity.class);
            intent.putExtra("tishi",mTiShi);
            intent.putExtra("password", mPassWord);
            startActivity(intent);
            // Finishing after startActivity removes this screen from the back stack, so leaving
            // the send screen does not return here.
            finish();
        } else {
            Toast.makeText(PwdRedPocketActivity.this, "请输入密码红包的密码", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
