/*
 * First step of a password red packet: the user enters an optional hint and a required secret,
 * then continues to ChatCommonRedBagActivity with type 3 and both values as extras. The activity
 * is subscribed to the EventBus for its whole lifetime, registering in onCreate and unregistering
 * in onDestroy. It finishes when MME_PREPAIREDBAG arrives, which the next screen posts once the
 * packet is assembled. Until then it stays in the back stack, so pressing Back on the amount
 * screen returns here.
 */
package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.event.MsgMgrEvent;

import de.greenrobot.event.EventBus;

/**
 * 密码红包
 */
public class ChatPwdRedBagActivity extends BaseActivity implements View.OnClickListener{
	TextView title,back;
	EditText et_redpackage_tishi;
	EditText et_redpackage_password;
	LinearLayout nextStep;
	/**
	 * These hold snapshots of the two fields, refreshed by initData; they are not kept in sync
	 * while the user types.
	 */
	private String mTiShi,mPassWord;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_pwd_redpocket);
		EventBus.getDefault().register(this);
		initView();
		initData();
		initEvent();
	}

	/**
	 * EventBus calls this on the main thread because of the onEventMainThread name. Any event
	 * other than MME_PREPAIREDBAG is ignored.
	 */
	public void onEventMainThread(MsgMgrEvent event) {
		switch (event.event) {
			case MME_PREPAIREDBAG:
				finish();
				break;
			default:
				break;
		}
	}
	
	private void initView(){
		title = (TextView) findViewById(R.id.titleTv);
		title.setText("设置密码");
		back = (TextView) findViewById(R.id.backTv);
		nextStep = (LinearLayout) findViewById(R.id.nextStepLayout);
		et_redpackage_tishi = (EditText) findViewById(R.id.et_redpackage_tishi);
		et_redpackage_password = (EditText) findViewById(R.id.et_redpackage_password);
	}
	
	/**
	 * Runs once at setup, while the fields are still empty, and again on each tap of the next-step
	 * row. The values sent are therefore the ones present at the moment of the tap.
	 */
	private void initData() {
		mTiShi = et_redpackage_tishi.getText().toString().trim();
		mPassWord = et_redpackage_password.getText().toString().trim();
	}

	private void initEvent() {
		back.setOnClickListener(this);
		nextStep.setOnClickListener(this);
		et_redpackage_tishi.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_redpackage_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.backTv:
			this.finish();
			break;
		case R.id.nextStepLayout:	//跳转发红包页
			goToSendChatRedBag();
			break;
		}
	}
	
	/**
	 * 跳发红包页
	 */
	private void goToSendChatRedBag(){
		initData();
		// Only the secret is required, and an empty hint is still sent as "". Input made only of
		// whitespace is trimmed to empty and rejected.
		if (mPassWord.length() > 0) {
			Intent intent = new Intent(ChatPwdRedBagActivity.this, ChatCommonRedBagActivity.class);
			intent.putExtra("chatbagtype", 3);	//0普通红包 1动态红包  2群聊红包 3密码红包 4问题红包
			intent.putExtra("pwdHint", mTiShi);			//密码提示语
			intent.putExtra("pwdredbagPwd", mPassWord);	//密码
			startActivity(intent);
		} else {
			Toast.makeText(ChatPwdRedBagActivity.this, "请输入密码红包的密码", Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
