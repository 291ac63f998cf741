/*
 * Shows the do-not-disturb screen, where the first toggle mirrors the notd24 setting ("0" off, any
 * other value on) and each change is sent through Loadingclub as a "set" request. On status 1 the
 * reply callback saves the new value; on any other outcome it keeps the stored one. Either way
 * both toggles are re-synced, with the second always the inverse of the first. applyingResponse
 * blocks the listener from sending while the callback changes the toggles.
 */
package com.pelmevex.zozo.activity.set;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;

import java.util.HashMap;

import org.json.JSONObject;

public class XXMDLActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xxmdl);
		// 打开返回键
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("消息免打扰");
		initView();
	}
	ToggleButton toggleButton1;
	ToggleButton toggleButton2;
	/**
	 * True only while a reply is being applied, so setChecked calls in the callback do not trigger
	 * another request.
	 */
	private boolean applyingResponse;
	private void initView() {
		 toggleButton1 = (ToggleButton) findViewById(R.id.creatVote__tbt3);
		 toggleButton2 = (ToggleButton) findViewById(R.id.creatVote__tbt4);
		 // Only toggleButton1 is set from storage and given a listener; toggleButton2 changes only
		 // when a reply is handled.
		 if (SettingMgr.instance(this).appSetting.notd24.equals("0")) {
				toggleButton1.setChecked(false);
			} else {
				toggleButton1.setChecked(true);
			}
		 toggleButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					Loadingclub("1", "notd24");
				}else{
					Loadingclub("0", "notd24");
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
	
	private void Loadingclub(final String grade, final String type) {
		// Dropped while a reply is being applied, so no request or progress bar starts.
		if (applyingResponse) return;
		showProgressBar(true);
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("type", "set");
        param.put("globalkey", Login.instance().globalkey);
        param.put("session", Login.instance().websession);
        param.put("set", type);
        param.put("up", grade);
        Log.d("[ZOZO]", "PARAMrecord:" + type + "   grade    "+grade);
        WebMgr.instance().request_seting(param, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject textjson, int error) {
				showProgressBar(false);
				// Raised before any setChecked so the toggleButton1 listener returns early.
				applyingResponse = true;
                if (error == 0) 
                {
                	Log.d("[ZOZO]", "textjsonrecord"+textjson+";error:"+error);
                	int res = textjson.optInt("status");
			      	if (res == 1)
			      	{

						SettingMgr.instance(XXMDLActivity.this).appSetting.notd24 = grade;
						SettingMgr.instance(XXMDLActivity.this).saveAppSetting();
						if (SettingMgr.instance(XXMDLActivity.this).appSetting.notd24.equals("0")) {
							toggleButton1.setChecked(false);
							 toggleButton2.setChecked(true);
						} else {
							toggleButton1.setChecked(true);
							 toggleButton2.setChecked(false);
						}
							
						applyingResponse = false;
						return;
			      	}
                }
                		// Failure path: notd24 is unchanged, so e.g. a stored "0" unchecks
                		// toggleButton1 again and checks toggleButton2, then a failure toast is
                		// shown.
                		if (SettingMgr.instance(XXMDLActivity.this).appSetting.notd24.equals("0")) {
							toggleButton1.setChecked(false);
							 toggleButton2.setChecked(true);
						} else {
							toggleButton1.setChecked(true);
							 toggleButton2.setChecked(false);
						}
						showMiddleToast(R.string.send_feedback_faild);
						applyingResponse = false;
            }

            @Override
            public void done() {
            }
        });
    };
	
	
}
