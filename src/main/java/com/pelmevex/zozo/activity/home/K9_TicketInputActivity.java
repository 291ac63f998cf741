/*
 * Keeps a typed ticket code grouped into blocks of four characters, keeps the cursor where the
 * user expects, and submits the digits for check-in. The TextWatcher in initListener shares
 * beforeStr, afterStr, index and changeIndex across its callbacks. It rewrites the field itself,
 * so each edit passes through the watcher again until the text stops changing. The check button
 * strips the spaces and validates the code; doWebCheckin then posts it with the login's globalkey
 * and session and opens K9_1_TicketResultActivity or a dialog according to the returned status.
 */
package com.pelmevex.zozo.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.WebConst;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.TitleBar;

import java.util.HashMap;

import org.json.JSONObject;

public class K9_TicketInputActivity extends BaseActivity {
	private EditText editview;
	private Button checkBtn;
	private String beforeStr = "";
	private String afterStr = "";
	private String changeStr = "";
	/**
	 * Cursor position to restore after reformatting; onTextChanged refreshes it only while
	 * changeIndex is true, so the watcher's own setText does not overwrite the user's position.
	 */
	private int index = 0;
	private boolean changeIndex = true;
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k9_activity_ticket_input);
		
		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftImageResource(R.drawable.title_back);
		titleBar.setLeftText("返回");
		titleBar.setLeftTextColor(Color.WHITE);
		titleBar.setLeftClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		titleBar.setTitle(getString(R.string.k11_ticket_pwd_title));
		titleBar.setTitleColor(Color.WHITE);
		titleBar.setDividerColor(Color.GRAY);
		titleBar.setActionTextColor(Color.WHITE);
		// Switches to K9_CheckTicketActivity and finishes this screen, so back does not return
		// here.
		titleBar.addAction(new TitleBar.TextAction(
				getString(R.string.k11_ticket_scan_title)) {
			@Override
			public void performAction(View view) {
				Intent intent = new Intent(K9_TicketInputActivity.this, K9_CheckTicketActivity.class);
				startActivity(intent);
				finish();
			}
		});

		editview = (EditText) findViewById(R.id.editview);
		checkBtn = (Button) findViewById(R.id.checkBtn);
		//设置输入提示文字大小
		SpannableString  ss = new SpannableString("请输入用户出示的数字码");
		// The true flag makes 18 a dip size; it styles the hint only.
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(18, true);
		ss.setSpan(ass, 0, ss.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		editview.setHint(new SpannedString(ss));
		
		initListener();
	}

	public void initListener() {
		editview.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				afterStr = s.toString();

				if (changeIndex)
					index = editview.getSelectionStart();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				beforeStr = s.toString();

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field, or a pass whose text did not change, ends the re-entry loop and
				// re-enables cursor tracking.
				if ("".equals(s.toString()) || s.toString() == null
						|| beforeStr.equals(afterStr)) {
					changeIndex = true;
					return;
				}
				changeIndex = false;
				// Removes every space, then adds one after each fourth character unless it is the
				// last: "123456789" becomes "1234 5678 9", and "12345678" becomes "1234 5678".
				char[] charArray = s.toString().replace(" ", "").toCharArray();
				changeStr = "";
				for (int i = 0; i < charArray.length; i++) {
					changeStr += charArray[i]
							+ ((i + 1) % 4 == 0 && (i + 1) != charArray.length ? " "
									: "");
				}

	
	
				// Insertion example: typing 5 after "1234" gives index 5, and changeStr "1234 5"
				// has length 6 == index+1, so index = 6-5+5 = 6, the end. Inserting 9 before the
				// space of "1234 5678" gives index 5, just past a space slot (4, 9, 14), so index
				// moves to 6, right after the 9 in "1234 9567 8".
				if (afterStr.length() > beforeStr.length()) {
					if (changeStr.length() == index + 1) {
						index = changeStr.length() - afterStr.length() + index;
					}
					if (index % 5 == 0 && changeStr.length() > index + 1) {
						index++;
					}
				} else if (afterStr.length() < beforeStr.length()) {
					// On deletion, a cursor just before a space slot with text after it stays put.
					// Otherwise it shifts by the length difference, and it moves past a space when
					// the new length is a multiple of 5.
					if ((index + 1) % 5 == 0 && index > 0
							&& changeStr.length() > index + 1) {
					} else {
						index = changeStr.length() - afterStr.length() + index;
						if (afterStr.length() % 5 == 0
								&& changeStr.length() > index + 1) {
							index++;
						}
					}
				}

				// Fires the watcher again with changeIndex false; that nested pass rebuilds the
				// same string and stops at the unchanged-text check.
				editview.setText(changeStr);
				editview.setSelection(index);
			}
		});

		checkBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String code = editview.getText().toString();
				code = code.replace(" ", "");
				// A complete entry is 12 characters once the spaces are removed, displayed as
				// "1234 5678 9012".
				if (!Helper.isPureInt(code) || code.length() != 12) {
					showMiddleToast("请输入12位正确的门票密码");
					return;
				}
				doWebCheckin(code);
			}
		});
	}

	private void gotoTicketResult(int success, String msg) {
		Intent intent = new Intent(K9_TicketInputActivity.this,
				K9_1_TicketResultActivity.class);
		intent.putExtra("sucess", success);
		intent.putExtra("msg", msg);
		intent.putExtra("caller", 2);
		startActivity(intent);
		K9_TicketInputActivity.this.finish();
	}
	
	protected void doWebCheckin(final String code) {
		// A call made while a request is pending returns at once; only parseJson clears isLoading.
		if(isLoading){
			return;
		}
		isLoading = true;
		showProgressBar(true);
		HashMap <String, Object > params = new HashMap<String, Object >();
		params.put("type", "signid");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("signid", code);

		Log.d("[ZOZO]", "doWebCheckin signid:" + code);
		WebMgr.instance().request_RoomDiscu(params,
				new WebMgrCompletion() {

					@Override
					public void parseJson(JSONObject json, int error) {
						showProgressBar(false);
						isLoading = false;
						Log.d("[ZOZO]", "doWebCheckin json:" + json);
						// Only error 0 with status 1 carries data. Three known failure statuses
						// open the result screen with 0 or show a dialog. Any other outcome leaves
						// this screen with the spinner hidden.
						if (error == 0) {
							int status = json.optInt("status");
							if (status == 1) {
								JSONObject dataObj = json
										.optJSONObject("data");
								long globalkey = dataObj
										.optLong("globalkey");
								String name = dataObj.optString("name");
								int time = dataObj.optInt("time");
								String phone = dataObj.optString("phone");
								String money = dataObj.optString("money");
								String title = dataObj.optString("title");
	
								Intent intent = new Intent(
										K9_TicketInputActivity.this,
										K9_1_TicketResultActivity.class);
								intent.putExtra("sucess", 1);
								intent.putExtra("caller", 2);
								intent.putExtra("globalkey", globalkey);
								intent.putExtra("name", name);
								intent.putExtra("time", time);
								intent.putExtra("phone", phone);
								intent.putExtra("money", money);
								intent.putExtra("title", title);
								startActivity(intent);
	
								K9_TicketInputActivity.this
										.finish();
							} else if (status == WebConst.Error_active_wrong_ticket) {
								gotoTicketResult(
										0,
										"验票失败,不是活动的门票");
							} else if (status == WebConst.Error_active_no_repeat) {
								gotoTicketResult(0,
										"已验过票,不能重复验票");
							} else if (status == WebConst.Error_active_no_rights) {
								showDialog(
										getString(R.string.dlg_title_hint),
										"您未被授权对此活动进行验票",
										null, null, "确定",
										null);
							}
						}
					}

					@Override
					public void done() {
					}
				});
	}
}
