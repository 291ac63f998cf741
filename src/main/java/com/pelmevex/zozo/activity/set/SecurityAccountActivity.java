/*
 * Shows and changes the account-protection setting acpr, which SettingMgr's app settings store as
 * "0" or "1". initView sets the toggle from the stored value, and each change goes through
 * Loadingclub, which posts a "set" request via WebMgr.request_seting. Only a reply status of 1
 * saves the new value and posts SetEvent.SET_ANQUAN on EventBus; any other outcome puts the toggle
 * back to the stored value. onCreate also calls RequstPhoneType, which queries "loginphone" and
 * clears the phone label on success. The applyingResponse flag is raised while either callback
 * moves the toggle, so those changes made in code do not start another request.
 */
package com.pelmevex.zozo.activity.set;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.event.SetEvent;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 账号安全与保护
 *
 */
public class SecurityAccountActivity extends BaseActivity {
	private ToggleButton isNotNameToggleButton;
	private TextView phoneName;
	/**
	 * True only while a reply callback is setting the toggle: setChecked fires the change
	 * listener, and Loadingclub returns early on this flag so that restoring the toggle is not
	 * sent back to the server.
	 */
	private boolean applyingResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_account);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("账号安全与保护");
		initView();
		RequstPhoneType();
	}

	private void initView() {
		isNotNameToggleButton = (ToggleButton) findViewById(R.id.creatVote__tbt);
		phoneName = (TextView) findViewById(R.id.phoneName);

		// The starting state is set before the listener is attached below, so it sends no request;
		// any stored value other than "0" shows the toggle as on.
		if (SettingMgr.instance(this).appSetting.acpr.equals("0")) {
			isNotNameToggleButton.setChecked(false);
		} else {
			isNotNameToggleButton.setChecked(true);
		}
		isNotNameToggleButton
				.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked maps to "1" and unchecked to "0".
						if (isChecked) {
							Loadingclub("1");
						} else {
							Loadingclub("0");
						}
					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * grade is the value to request, "1" or "0", as passed by the toggle listener.
	 */
	private void Loadingclub(final String grade) {
		if (applyingResponse) return;
		showProgressBar(true);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", "set");
		map.put("globalkey", Login.instance().globalkey);
		map.put("session", Login.instance().websession);
		map.put("set", "acpr");
		map.put("up", grade);
		Log.d("[ZOZO]", "PARAMrecord:" + map.get("type") + "   grade    " + grade);
		WebMgr.instance().request_seting(map, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject jsonObj, int error) {
				showProgressBar(false);
				// Raised before any setChecked call below so the listener's call into Loadingclub
				// returns at once; it is lowered at the end of this callback.
				applyingResponse = true;
				if (error == 0) {
					Log.d("[ZOZO]", "textjsonrecord" + jsonObj + ";error:"
							+ error);
					// Only a status of 1 commits the change: the value is saved locally first,
					// then the toggle is set to match and other screens are notified.
					if (jsonObj.optInt("status") == 1) {
						SettingMgr.instance(SecurityAccountActivity.this).appSetting.acpr = grade;
						SettingMgr.instance(SecurityAccountActivity.this)
								.saveAppSetting();
						if (grade.equals("1")) {
							isNotNameToggleButton.setChecked(true);
						} else {
							isNotNameToggleButton.setChecked(false);
						}
						EventBus.getDefault().post(SetEvent.SET_ANQUAN);
					} else {
						// On a rejection or a transport error the toggle goes back to the stored
						// acpr, which still holds the earlier value because it is written only on
						// success.
						if (SettingMgr.instance(SecurityAccountActivity.this).appSetting.acpr
								.equals("1")) {
							isNotNameToggleButton.setChecked(true);
						} else {
							isNotNameToggleButton.setChecked(false);
						}
						showMiddleToast(R.string.send_feedback_faild);
					}
				} else {
					if (SettingMgr.instance(SecurityAccountActivity.this).appSetting.acpr
							.equals("1")) {
						isNotNameToggleButton.setChecked(true);
					} else {
						isNotNameToggleButton.setChecked(false);
					}
					showMiddleToast(R.string.send_feedback_faild);
				}
				applyingResponse = false;
			}

			@Override
			public void done() {
			}
		});
	}

	/**
	 * Asks the server for the login phone using the session credentials; it sends no setting
	 * change.
	 */
	private void RequstPhoneType() {
		showProgressBar(true);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", "loginphone");
		map.put("globalkey", Login.instance().globalkey);
		map.put("session", Login.instance().websession);
		Log.d("[ZOZO]", "PARAMrecord:" + map.get("type"));
		WebMgr.instance().Setz(map, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject jsonObj, int error) {
				showProgressBar(false);
				// Same guard as in Loadingclub, because the failure branches below call
				// setChecked.
				applyingResponse = true;
				if (error == 0) {
					Log.d("[ZOZO]", "textjsonrecord" + jsonObj + ";error:"
							+ error);
					if (jsonObj.optInt("status") == 1) {
						// On success the phone label is emptied; the reply body is not read here.
						phoneName.setText("");
					} else {
						// Failure paths bring the toggle back in line with the stored acpr and
						// show the failure toast.
						if (SettingMgr.instance(SecurityAccountActivity.this).appSetting.acpr
								.equals("1")) {
							isNotNameToggleButton.setChecked(true);
						} else {
							isNotNameToggleButton.setChecked(false);
						}
						showMiddleToast(R.string.send_feedback_faild);
					}
				} else {
					if (SettingMgr.instance(SecurityAccountActivity.this).appSetting.acpr
							.equals("1")) {
						isNotNameToggleButton.setChecked(true);
					} else {
						isNotNameToggleButton.setChecked(false);
					}
					showMiddleToast(R.string.send_feedback_faild);
				}
				applyingResponse = false;
			}
			@Override
			public void done() {
			}
		});
	}
}
