/*
 * Lets the user set up a room red packet: a count, an amount and a distribution mode, chosen by
 * tapping one of two tabs. Tapping the packet area opens a pay-password dialog, and the entered
 * password is verified through a checkpwd request to WebMgr. Only when the server reports status 1
 * does SendRedBagData build a Redbag, post it on the EventBus as a new-red-bag event and close the
 * screen. The amount sent on is the one captured at check time, so the check must finish before
 * the packet is built.
 */
package com.pelmevex.zozo.activity.room;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.dialog.InputPwdDialog;
import com.pelmevex.zozo.event.MsgMgrEvent;
import com.pelmevex.zozo.interf.OnDlgClickListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.Redbag;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

public class SendRoomRedPocketActivity extends FragmentActivity implements
		View.OnClickListener {

	private String TAG = SendRoomRedPocketActivity.class.getSimpleName();
	private TextView title;
	private TextView back;
	private boolean isPinShouQi = true;
	private TextView pinShouQi;
	private View pinShouQi_v;
	private TextView puTong;
	private View puTong_v;
	private TextView jinE;
	private EditText et_RedPocketNum;
	private EditText et_RedPocketSum;
	private LinearLayout saiQian;
	/**
	 * Distribution mode sent as redbag.moneytype: 0 after the first tab, 2 after the second, and 0
	 * by default if no tab is tapped.
	 */
	private int get_deliverType;
	private String redPocketNum;
	private String redPocketSum;
	private String got_redPocketpayPwd;
	private String tiShi;
	/**
	 * Value of the "password" intent extra, sent as extext2 both in the check request and in the
	 * Redbag.
	 */
	String password_pwd;
	private String get_redPocketSum;
	private String get_redPocketNum;
	String md5pwd_F;
	public String websession;
	public long globalkey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_room_redpocket);
		Log.e("[ZOZO]",
				"SendRoomRedPocketActivity下一步进入的页面。。。。。。。下一步进入的页面");
		// initEvent attaches listeners to the views that initView looks up, so this order must
		// hold.
		initView();
		initData();
		initEvent();

	}

	private void initView() {
		title = (TextView) findViewById(R.id.titleTv);
		title.setText("发空间红包");
		back = (TextView) findViewById(R.id.backTv);
		pinShouQi = (TextView) findViewById(R.id.tv_sendroom_red_pocket_pinshouqi);
		pinShouQi_v = findViewById(R.id.tv_sendroom_red_pocket_pinshouqi_v);

		puTong = (TextView) findViewById(R.id.tv_sendroom_red_pocket_putong);
		puTong_v = findViewById(R.id.tv_sendroom_red_pocket_putong_v);
		jinE = (TextView) findViewById(R.id.send_room_redpocket_jin_e);
		et_RedPocketNum = (EditText) findViewById(R.id.send_room_redpocket_num);
		et_RedPocketSum = (EditText) findViewById(R.id.send_room_redpocket_count);
		saiQian = (LinearLayout) findViewById(R.id.common_red_pocket);

	}

	private void initData() {
		Intent intent = getIntent();
		// Null when the extra is absent; it is passed on unchanged as redbag.extext.
		tiShi = intent.getStringExtra("tishi");

		password_pwd = intent.getStringExtra("password");
		Log.e(TAG, "tiShi" + tiShi);
	}

	private void initEvent() {
		back.setOnClickListener(this);
		pinShouQi.setOnClickListener(this);
		puTong.setOnClickListener(this);
		saiQian.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.backTv:
			finish();
			break;

		case R.id.tv_sendroom_red_pocket_pinshouqi:
			pinShouQi_v.setVisibility(View.VISIBLE);
			puTong_v.setVisibility(View.GONE);
			// With mode 0 the amount field is labelled as the total amount, and with mode 2 as the
			// amount for each packet.
			jinE.setText("总金额");
			get_deliverType = 0;
			break;
		case R.id.tv_sendroom_red_pocket_putong:
			pinShouQi_v.setVisibility(View.GONE);
			puTong_v.setVisibility(View.VISIBLE);
			jinE.setText("单个金额");
			get_deliverType = 2;
			break;
		case R.id.common_red_pocket:
			showRedBagPassWordInputDialog();
			break;
		}

	}

	private void showRedBagPassWordInputDialog() {
		InputPwdDialog dlg = InputPwdDialog.newInstance(this
				.getString(R.string.title_input_paypwd), this
				.getString(R.string.pay_input_pwd_hint));
		dlg.setOkHandler(new OnDlgClickListener() {
			@Override
			public void onClickOKWithString(String pwd) {
				// Stored in a field because confirmPwd reads the password from there rather than
				// taking it as a parameter.
				got_redPocketpayPwd = pwd.trim();
				Log.e(TAG, "弹框中got_redPocketpayPwd");
				confirmPwd();
				Log.e(TAG, "dialog中得到的密码加密前的密码");
			}

			@Override
			public void onClickOK() {
			}
		});
		dlg.show(getSupportFragmentManager().beginTransaction(),
				"dialog_inputpwd");
	}
	
	private void confirmPwd() {

		HashMap params = new HashMap();
		params.put("type", "checkpwd");
		params.put("extext2", password_pwd);
		
		// Unix seconds plus one day, e.g. 1,000,000 becomes 1,086,400.
		params.put("endtime", String.valueOf(System.currentTimeMillis() / 1000
				+ (24 * 3600)));
		redPocketSum = et_RedPocketSum.getText().toString().trim();
		params.put("money", redPocketSum);
		// Captures the amount at request time, so the packet carries the checked amount even if
		// the field is edited before the reply arrives.
		final String checkedSum = redPocketSum;
		params.put("globalkey", Login.instance().globalkey);

		params.put("session", Login.instance().websession);
		Log.e(TAG, "confirmPwd中得到的支付密码");
		// The pay password is hashed, salted, then hashed again
		String tempPwd = ZzcryptWrapper.instance()
				.make_crypt_ec_m(got_redPocketpayPwd);
		// The first hash is joined directly to the fixed string with no separator, and the result
		// is hashed again.
		md5pwd_F = String.format("%s%s", tempPwd, "381987d375be5b533fc11198005ab02d");
		md5pwd_F = ZzcryptWrapper.instance().make_crypt_ec_m(md5pwd_F);
		params.put("password", md5pwd_F);
		Log.e("[ZOZO]", "checkPWD");
		WebMgr.instance().request_Pay(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int errorCode) {
				// A non-zero errorCode means the request itself failed; otherwise the JSON status
				// decides, and only 1 counts as a correct password.
				if (errorCode == 0) {
					Log.e("[ZOZO]", "upLoadRedBag json = " + json.toString());
					int statusCode = json.optInt("status");
					Toast.makeText(SendRoomRedPocketActivity.this,
							"status" + statusCode, Toast.LENGTH_SHORT).show();
					if (statusCode == 1) {
						get_redPocketSum = checkedSum;
						SendRedBagData();
					} else {
						Toast.makeText(SendRoomRedPocketActivity.this,
								"支付密码错误!!!", Toast.LENGTH_SHORT).show();

					}
				} else {
					Toast.makeText(SendRoomRedPocketActivity.this,
							"服务器请求失败" + errorCode, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void done() {

			}
		});
		
	
	}
	/**
	 * Builds a type 3 Redbag from the verified hash, the chosen mode, the typed count and the
	 * checked amount.
	 */
	private void SendRedBagData() {
		Log.e(TAG, "密码加密加密后的密码");
		Redbag redbag = new Redbag();
		redbag.type = 3;
		redbag.pwd_J = md5pwd_F;
		// Computed again here rather than reused from the check, so it can differ from the check's
		// endtime by the request's duration.
		redbag.endtime = System.currentTimeMillis() / 1000
				+ (24 * 3600);
		redbag.moneytype = get_deliverType;
		redPocketNum = et_RedPocketNum.getText().toString().trim();
		try {
			// An empty or non-numeric count shows a toast and returns without finishing, so the
			// user must tap again and re-enter the password.
			redbag.maxpeople = Integer.parseInt(redPocketNum);
		} catch (NumberFormatException e) {
			Toast.makeText(SendRoomRedPocketActivity.this,
					"请输入正确的红包个数", Toast.LENGTH_SHORT).show();
			return;
		}
		// The sum is the one that was submitted to the password check.
		redPocketSum = get_redPocketSum;
		redbag.money = redPocketSum;
		redbag.extext = tiShi;
		redbag.extext2 = password_pwd;
		// Hands the packet to whichever EventBus subscriber handles MME_NEWREDBAG, then closes the
		// screen.
		EventBus.getDefault().post(
				new MsgMgrEvent(MsgMgrEvent.MMEvent.MME_NEWREDBAG, redbag));
		finish();
	}


}
