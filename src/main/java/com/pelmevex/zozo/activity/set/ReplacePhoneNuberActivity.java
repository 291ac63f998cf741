/*
 * Lets the signed-in user ask to move their account to a new phone number. initView shows the
 * current number from Login and wires the submit button. The button's handler checks the password
 * and the new number locally, then sends a "checkphone" request through WebMgr.request_register.
 * While that request is pending, the button is disabled and a progress bar is shown; the callback
 * restores both before acting on the reply status. A status of 1 passes the number and password to
 * A2_2_RegSubmitActivity2 for SMS verification and closes this screen, as long as SettingMgr's SMS
 * captcha count is below five.
 */
package com.pelmevex.zozo.activity.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.WebConst;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 更换手机号码
 */
public class ReplacePhoneNuberActivity extends BaseActivity {
	EditText phoneNumber, passWord;
	TextView crurentPhoneNumberTextView;
	Button bt;
	/**
	 * Request code passed to startActivityForResult when the verification screen is launched.
	 */
	private final int RESULT_CLOSE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_replace_phone_nuber);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("更换手机号");
		initView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar Up arrow enabled in onCreate arrives as android.R.id.home; it closes this
		// screen and consumes the event.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initView() {
		crurentPhoneNumberTextView = (TextView) findViewById(R.id.curentphonenumble);
		crurentPhoneNumberTextView.setText(Login.instance().phone);
		passWord = (EditText) findViewById(R.id.editPassword);
		phoneNumber = (EditText) findViewById(R.id.editName);
		bt = (Button) findViewById(R.id.loginButton);
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both inputs are trimmed, so a field holding only spaces counts as empty.
				final String pw = passWord.getText().toString().trim();
				final String number = phoneNumber.getText().toString().trim();

				// Checks run in order and stop at the first failure: empty password, empty number,
				// malformed number, then a number equal to the current one; the server is
				// contacted only once all of them pass.
				if (pw.isEmpty()) {
					showMiddleToast("请输入密码");
					return;
				}

				else if (number.isEmpty()) {
					showMiddleToast("请输入手机号码");
					return;
				}
				else if (!Helper.isMobileNumber(number)) {
					showDialog(getString(R.string.dlg_title_hint),
							getString(R.string.login_wrong_phonenum), null,
							null, getString(R.string.btn_dialog_common), null);
					return;
				}
				else if (number.equals(Login.instance().phone)) {
					// Either dialog button only dismisses the dialog, so the user stays on the
					// form to edit the number.
					showDialog("", "更换手机号不能与当前手机号一致", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							cancelAlertDialog();
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							cancelAlertDialog();
						}
					}, "知道了", "");
					return;
				}
				else if (!Helper.isMobileNumber(number)) {
					showDialog(getString(R.string.dlg_title_hint),
							getString(R.string.login_register_wrong_phonenum),
							null, null, getString(R.string.btn_dialog_common),
							null);
					return;
				}

				// Disabling the button stops repeated taps from sending more checkphone requests
				// until the callback turns it back on.
				showProgressBar(true);
				bt.setEnabled(false);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("type", "checkphone");
				map.put("phone", number);
				WebMgr.instance().request_register(map,
						new WebMgrCompletion() {
							@Override
							public void parseJson(JSONObject jsonObj, int error) {
								// This runs for every reply, including errors, so the form is
								// usable again whatever the outcome.
								bt.setEnabled(true);
								showProgressBar(false);
								if (error == 0) {
									// optInt yields 0 when status is missing, so such a reply
									// never takes the status 1 path.
									int status = jsonObj.optInt("status");
									if (status == 1) {
										// Verification is refused once SettingMgr records five or
										// more SMS captcha sends; below that, the new number and
										// password go to the verification screen as the regPhone
										// and pw extras.
										if (SettingMgr.instance(null).captchaSMSTimes < 5) {
											// 启动验证界面
											Intent i = new Intent(
													ReplacePhoneNuberActivity.this,
													A2_2_RegSubmitActivity2.class);
											i.putExtra("regPhone", number);
											i.putExtra("pw", pw);
											startActivityForResult(i,
													RESULT_CLOSE);
											finish();
										} else
											showMiddleToast(R.string.error_register_exceed_max_smscount);
									} else if (status == WebConst.Error_register_checkphone_exist) {
										showDialog("提示",
												getResources()
														.getString(
																R.string.error_register_checkphone_exist),
												null, null, "知道了", null);

									} else
										showMiddleToast(R.string.error_network_error);

								} else
									showMiddleToast(R.string.error_network_error);
							}

							@Override
							public void done() {

							}
						});

			}
		});
	}

	/**
	 * Posts a "modiphone" request carrying the session's globalkey and websession together with
	 * the given number.
	 */
	private void sendRequest(String string) {
		showProgressBar(true);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", "modiphone");
		map.put("globalkey", Login.instance().globalkey);
		map.put("session", Login.instance().websession);
		map.put("phone", string);
		WebMgr.instance().request_register(map, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject jsonObj, int error) {
				// The progress bar is hidden for any reply; nothing else happens when error is
				// nonzero.
				showProgressBar(false);
				if (error == 0) {
					if (jsonObj.optInt("status") == 1) {
						jsonObj.optJSONObject("data");
					}
					showMiddleToast(R.string.send_feedback_faild);
				}
			}

			@Override
			public void done() {

			}
		});
	}
}
