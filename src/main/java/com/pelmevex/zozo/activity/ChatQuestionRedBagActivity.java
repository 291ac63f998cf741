/*
 * Entry screen for a question red packet: the user types a question, which is passed with type 4
 * to ChatCommonRedBagActivity. Like the password screen, it registers on the EventBus in onCreate,
 * unregisters in onDestroy, and finishes when MME_PREPAIREDBAG is posted.
 */
package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.event.MsgMgrEvent;

import de.greenrobot.event.EventBus;

/**
 * 圈回调的 问题红包
 */
public class ChatQuestionRedBagActivity extends BaseActivity {
	EditText hint;
	TextView title,question_back,next_Step_bt;
	LinearLayout next_Step;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_question_redpocket);
		initView();
		iniData();
		initEvent();
	}

	private void initView(){
		title = (TextView) findViewById(R.id.titleTv);
		title.setText("发动态红包");
		question_back = (TextView) findViewById(R.id.backTv);
		next_Step = (LinearLayout) findViewById(R.id.ll_question_redbag_next);
		next_Step_bt = (TextView) findViewById(R.id.tv_question_red_pocket_bt);
		hint = (EditText) findViewById(R.id.et_qusetion_redbag_tishi);
	}

	/**
	 * Every event is ignored except the one signalling that the packet has been prepared.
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
	
	
	private void initEvent() {
		question_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		next_Step.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				checkQuestion();
			}
		});
	}
	
	private void checkQuestion(){
		String ques = hint.getText().toString().trim();
		// A question that is empty after trimming shows a toast and keeps the user on this screen.
		// Otherwise the trimmed text becomes the quesQues extra, which the next screen stores as
		// its hint.
		if (ques.length() > 0) {
			Intent intent = new Intent(ChatQuestionRedBagActivity.this, ChatCommonRedBagActivity.class);
			String content = hint.getText().toString().trim();
			intent.putExtra("chatbagtype", 4);	//0普通红包  1动态红包  2群聊红包 3密码红包 4问题红包
			intent.putExtra("quesQues", content);		//问题红包问题
			startActivity(intent);
		}else {
			showButtomToast("请输入你的问题...");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void iniData() {

	}
}
