/*
 * Collects the amount and greeting for a chat red packet, asks for the payment password in a
 * dialog, and posts the assembled packet on the EventBus. The packet type and any secret or hint
 * arrive as intent extras from the previous screen. Type 3 carries a hint and a secret, type 4
 * carries a question, and other types carry neither. Posting MME_PREPAIREDBAG also closes any open
 * ChatPwdRedBagActivity or ChatQuestionRedBagActivity, since both finish on that event.
 */
package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.dialog.InputPwdDialog;
import com.pelmevex.zozo.event.MsgMgrEvent;
import com.pelmevex.zozo.interf.OnDlgClickListener;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.message.ChatRedBag;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import de.greenrobot.event.EventBus;

/**
 * 普通红包
 */
public class ChatCommonRedBagActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout mRedBagTitle;
	private TextView  mTitle,back;
	private EditText wishText;
	private TextView btFillMoney;
	private EditText etCash;
	/**
	 * These "" defaults are what get written into the packet for types that supply no secret or
	 * question.
	 */
	private String pwdHint = "",pwdredbagPwd="",quesQues = "";
	private int type;
	private String got_redPocketpayPwd;
	String md5pwd_F ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_chat_common_redbag);
		Intent intent = getIntent();
		// The type defaults to 0 when the extra is absent. The switch fills in the secret and hint
		// only for types 3 and 4, and type 4 reuses pwdHint to hold the question.
		type = intent.getIntExtra("chatbagtype", 0);
		switch (type) {
		case 3://密码红包
			pwdHint = intent.getStringExtra("pwdHint");
			pwdredbagPwd = intent.getStringExtra("pwdredbagPwd");
			break;
		case 4://问题红包
			pwdHint = intent.getStringExtra("quesQues");
			break;
		}
		initView();
		iniData();
		initEvent();
	}

	private void initView(){
		back = (TextView)findViewById(R.id.backTv);
		back.setOnClickListener(this);
		mRedBagTitle = (RelativeLayout)findViewById(R.id.rl);
		mRedBagTitle.setBackgroundColor(Color.parseColor("#DC143C"));
		mTitle = (TextView) findViewById(R.id.titleTv);
		mTitle.setText("发红包");
		mTitle.setTextColor(Color.parseColor("#CCEEAD0E"));
		etCash = (EditText) findViewById(R.id.et_chat_redbagcommon_cash);		//红包金额
		btFillMoney = (TextView)findViewById(R.id.tv_chat_red_bag_btn);		//红包填好确认键
		btFillMoney.setOnClickListener(this);
		wishText = (EditText) findViewById(R.id.et_chat_redbag_wish);			//红包留言
	}

	private void iniData() {

	}

	private void initEvent() {

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.backTv:
			finish();
			break;
		case R.id.tv_chat_red_bag_btn:		//红包填写完毕 跳支付密码框
			checkRedBagInfo();
				break;
		default:
			break;
		}
	}
	
	/**
	 * 输入红包金额弹出支付密码框
	 */
	private void checkRedBagInfo(){
		String cash = etCash.getText().toString().trim();
		if (cash == null||"".equals(cash)) {
			showMiddleToast("请输入金额...");
		}else {
			double tip;
			// Text that cannot be parsed is treated as 0, so it reaches the error toast instead of
			// throwing. For example, "abc" becomes 0 and is rejected, "0.0005" is below the 0.001
			// floor and is also rejected, and "5" opens the password dialog.
			try {
				tip = Double.parseDouble(cash);
			} catch (NumberFormatException e) {
				tip = 0;
			}
			if (tip >= 0.001) {
				showPWDInputDialog();
			}else{
				showMiddleToast("红包金额格式错误!!!");
			}
		}
	}
	/**
	 * 输入红包金额 - 支付密码弹出框
	 */
	private void showPWDInputDialog() {
		InputPwdDialog dialog = InputPwdDialog.newInstance(getString(R.string.title_input_paypwd), getString(R.string.pay_input_pwd_hint));
		dialog.setOkHandler(new OnDlgClickListener() {
			@Override
			public void onClickOKWithString(String pwd) {
				// The password is stored in a field rather than passed as an argument, because
				// confirmPwd reads it from there.
				got_redPocketpayPwd = pwd.trim();
				confirmPwd();
			}
			@Override
			public void onClickOK() {
			}
		});
		dialog.show(getSupportFragmentManager().beginTransaction(), "dialog_inputpwd");
	}
	
	private void confirmPwd(){
		// 支付密码先加密一次，再拼接盐值后再次加密
		String m = ZzcryptWrapper.instance().make_crypt_ec_m(got_redPocketpayPwd);
		md5pwd_F = ZzcryptWrapper.instance().make_crypt_ec_m(String.format("%s%s",m,"YOUR_PAY_PWD_SALT"));
		// The amount is read again from the field as trimmed text, not as the parsed double, so
		// the packet carries the amount exactly as typed.
		String cash = etCash.getText().toString().trim();
		String wish = wishText.getText().toString().trim();
		if (wish.length() <= 0) {
			wish = "恭喜发财,大吉大利";
		}
		ChatRedBag bag = new ChatRedBag();
		bag.sendTime = MsgMgr.instance(ChatCommonRedBagActivity.this).getTime();	//发送红包时间
		bag.bagType = type;		//0普通红包 1动态红包  2群聊红包 3密码红包 4问题红包
		bag.sendHowMuch = cash;	//红包金额
		bag.J_pwd = md5pwd_F;		//输入支付密码
		bag.wishS = wish;		//留言
		bag.bagSecret = pwdredbagPwd;		//密码红包密码
		bag.qusetionOrStir = pwdHint;		//密码红包提示语 -- 问题红包问题
		// This event is the only way the packet leaves this screen; nothing is returned through
		// setResult.
		EventBus.getDefault().post(new MsgMgrEvent(MsgMgrEvent.MMEvent.MME_PREPAIREDBAG,bag));
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
