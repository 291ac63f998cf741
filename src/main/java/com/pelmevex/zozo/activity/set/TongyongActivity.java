/*
 * Shows the general settings screen, where four toggles mirror string flags in SettingMgr's
 * appSetting ("0" means off, any other value means on). Each user change goes through Loadingclub,
 * which sends a "set" request through WebMgr. On success its callback saves the new value,
 * re-syncs the toggle and posts a SetEvent; otherwise it restores the toggle from the stored value
 * and shows a failure toast. The callback and the listeners share the applyingResponse flag, so
 * setChecked calls made while a reply is applied do not fire new requests. Two rows open other
 * screens: the manage item and the chat background picker.
 */
package com.pelmevex.zozo.activity.set;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.ManageFuncPageActivity;
import com.pelmevex.zozo.activity.room.BackGroundRoomActivity;
import com.pelmevex.zozo.event.SetEvent;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

public class TongyongActivity extends BaseActivity implements View.OnClickListener {

	String TAG = TongyongActivity.class.getSimpleName();
	private ToggleButton button;
	private View mamageFuncPage;
	private ToggleButton fjButton;
	private ToggleButton searchGroup;
	private ToggleButton mishuto;
	private LinearLayout chatBackground;
	private LinearLayout picVideoFile;
	private ToggleButton eventButton;
	private ToggleButton sjButton;
	/**
	 * True only while a server reply is being applied to the toggles; Loadingclub returns at once
	 * while it is set, which stops the setChecked calls in its own callback from looping back into
	 * another request.
	 */
	private boolean applyingResponse;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tongyong);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("通用");
		// initView must run before initEvent, since mamageFuncPage is only looked up at the end of
		// initView and would still be null in initEvent otherwise.
		initView();
		initEvent();
		Log.e(TAG, "Tongyong_main");
	}

	private void initView() {
		mChatBackGround = findViewById(R.id.chat_background);
		mChatBackGround.setOnClickListener(this);
		button = (ToggleButton) findViewById(R.id.btn_switch_zhaoyizhao);
		fjButton = (ToggleButton) findViewById(R.id.creatVote__tbt);
		searchGroup = (ToggleButton) findViewById(R.id.btn_switch_search_group);
		mishuto = (ToggleButton) findViewById(R.id.mishuto);
		
		
		// Initial states come from the saved settings, and any value other than "0" checks the
		// toggle; listeners are attached only afterwards, so these setChecked calls send no
		// request.
		if (SettingMgr.instance(this).appSetting.nearp.equals("0")) {
			fjButton.setChecked(false);
		} else {
			fjButton.setChecked(true);
		}
		
		if (SettingMgr.instance(this).appSetting.event.equals("0")) {
			searchGroup.setChecked(false);
		} else {
			searchGroup.setChecked(true);
		}
		
		if (SettingMgr.instance(this).appSetting.sec.equals("0")) {
			mishuto.setChecked(false);
		} else {
			mishuto.setChecked(true);
		}
		
		if (SettingMgr.instance(this).appSetting.find.equals("0")) {
			button.setChecked(false);
		} else {
			button.setChecked(true);
		}
		// Each listener maps the new checked state to "1" or "0" plus a setting key; the key
		// decides which field and toggle Loadingclub updates when the reply arrives.
		fjButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == false) {
					Loadingclub("0", "nearp");
				} else {
					Loadingclub("1", "nearp");
					// bMapHideMe is set in memory as soon as nearby is switched on, before and
					// regardless of the server reply; switching off leaves it unchanged.
					SettingMgr.instance(TongyongActivity.this).appSetting.bMapHideMe = true;
				}
			}
		});
		searchGroup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked == false) {
				Loadingclub("0", "event");
			} else {
				Loadingclub("1", "event");
			}
		}
		});
		mishuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == false) {
					Loadingclub("0", "sec");
				} else {
					Loadingclub("1", "sec");
				}
			}
		});

		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					Loadingclub("1", "find");
				} else {
					Loadingclub("0", "find");
				}
			}
		});
		mamageFuncPage = findViewById(R.id.manage_item);
	}

	private void initEvent() {
		// The manage row has its own listener, while the chat background row goes through the
		// activity's onClick.
		mamageFuncPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TongyongActivity.this, ManageFuncPageActivity.class);
				Log.e(TAG, "启动发现管理页");
				startActivity(intent);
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
	 * Guards doFindYiFind against overlapping requests; it is cleared at the start of the reply
	 * callback whatever the outcome.
	 */
	private boolean isFind = false;
	private void doFindYiFind(final boolean flag){
		if(isFind)
			return;
		
		isFind = true;
		
		showProgressBar(true);
		
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("type", "sethidepos");
        param.put("globalkey", Login.instance().globalkey);
        param.put("session", Login.instance().websession);
        // hidepos is sent as 1 when flag is true and 0 otherwise.
        param.put("hidepos", (flag ? 1 : 0));
        Log.d("[ZOZO]", "PARAM:" + param.get("hidepos"));
        
        WebMgr.instance().request_LBSAction(param, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject textjson, int error) {
                isFind = false;
                
				showProgressBar(false);

                if (error == 0) 
                {
                	int staut = textjson.optInt("status");
                	Log.d("[ZOZO]", "doFindYiFind:" + textjson.toString());
                	// Only status 1 counts as success; flag true then stores and saves bMapHideMe
                	// as true, flag false stores it as false.
                	if(staut == 1)
                	{
                		if(flag)
                		{
    						SettingMgr.instance(TongyongActivity.this).appSetting.bMapHideMe = true;
    						SettingMgr.instance(TongyongActivity.this).saveAppSetting();
    						showMiddleToast(R.string.setting_mapfriend_off_success);
                		}
                		else
                		{
    						SettingMgr.instance(TongyongActivity.this).appSetting.bMapHideMe = false;
    						SettingMgr.instance(TongyongActivity.this).saveAppSetting();
    						showMiddleToast(R.string.setting_mapfriend_on_success);
                		}
                		
                		return;
                	}
                }
                
                {
                	// Reached on a transport error or any status other than 1; the toast wording
                	// depends on flag alone and no setting is changed.
                	if(flag)
                		showMiddleToast(R.string.setting_mapfriend_off_failed);
                	else
                		showMiddleToast(R.string.setting_mapfriend_on_failed);
                }
            }

            @Override
            public void done() {
            }
        });
	}


	
	
	private void Loadingclub(final String grade, final String type) {
		// A call made while a reply is being applied is dropped, so no progress bar or request is
		// started.
		if (applyingResponse) return;
		showProgressBar(true);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("type", "set");
		param.put("globalkey", Login.instance().globalkey);
		param.put("session", Login.instance().websession);
		param.put("set", type);
		// set names the field and up carries the requested value, e.g. set=find, up=0 to turn the
		// find switch off.
		param.put("up", grade);
		Log.e(TAG, "查看找群的Type到底是多少PARAMrecord:" + type + "   grade    " + grade);
		WebMgr.instance().request_seting(param, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject textjson, int error) {
				Log.e(TAG, "网络请求是否成功error：" + error);
				showProgressBar(false);
				// Raised before any setChecked below so that the listeners those calls trigger
				// return early instead of re-sending.
				applyingResponse = true;
				if (error == 0) {
					Log.d("[ZOZO]", "textjsonrecord" + textjson + ";error:" + error);
					int res = textjson.optInt("status");
					Log.e(TAG, "网络请求返回的status" + res);
					// Only error 0 with status 1 is treated as success; any other combination
					// falls through to the restore path below.
					if (res == 1) {
						Log.e(TAG, "************************************************************Type是："+type);
						if(type.equals("find")){
					
							// Toggle changes made while a response is applied send no
							// request.
							SettingMgr.instance(TongyongActivity.this).appSetting.find = grade;
							SettingMgr.instance(TongyongActivity.this).saveAppSetting();
							if (SettingMgr.instance(TongyongActivity.this).appSetting.find.equals("0")) {
								button.setChecked(false);
							} else {
								button.setChecked(true);
							}
							// The event is posted after saving, so subscribers reading appSetting
							// see the new value.
							EventBus.getDefault().post(SetEvent.SET_ZZ);
						} else if (type.equals("sec")) {
							SettingMgr.instance(TongyongActivity.this).appSetting.sec = grade;
							SettingMgr.instance(TongyongActivity.this).saveAppSetting();
							if (SettingMgr.instance(TongyongActivity.this).appSetting.sec.equals("0")) {
								mishuto.setChecked(false);
							} else {
								mishuto.setChecked(true);
							}
							EventBus.getDefault().post(SetEvent.SET_MS);
						}else if (type.equals("nearp")) {
							SettingMgr.instance(TongyongActivity.this).appSetting.nearp = grade;
							SettingMgr.instance(TongyongActivity.this).saveAppSetting();
							if (SettingMgr.instance(TongyongActivity.this).appSetting.nearp.equals("0")) {
								fjButton.setChecked(false);
							} else {
								fjButton.setChecked(true);
							}
							EventBus.getDefault().post(SetEvent.SET_FJ);
							
						}else if (type.equals("event")) {
							Log.e(TAG, "找群的**********//*******///*****type是：" + type);
							SettingMgr.instance(TongyongActivity.this).appSetting.event = grade;
							SettingMgr.instance(TongyongActivity.this).saveAppSetting();
							if (SettingMgr.instance(TongyongActivity.this).appSetting.event.equals("0")) {
								
								searchGroup.setChecked(false);
							} else {
								searchGroup.setChecked(true);
							}
							EventBus.getDefault().post(SetEvent.SET_SG);
							
						}

						// Cleared before returning so the next user change is sent again.
						applyingResponse = false;
						return;
					}
				
				}
				// On failure the stored value was not changed, so re-applying it puts the toggle
				// back: e.g. find is "1", the user unchecks, the request fails, find stays "1" and
				// button is re-checked while applyingResponse blocks its listener.
				if(type.equals("find")){
					if (SettingMgr.instance(TongyongActivity.this).appSetting.find.equals("0")) {
						button.setChecked(false);
					} else {
						button.setChecked(true);
					}
				} else if (type.equals("sec")) {
					if (SettingMgr.instance(TongyongActivity.this).appSetting.sec.equals("0")) {
						mishuto.setChecked(false);
					} else {
						mishuto.setChecked(true);
					}
				} else if (type.equals("nearp")) {
					if (SettingMgr.instance(TongyongActivity.this).appSetting.nearp.equals("0")) {
						fjButton.setChecked(false);
					} else {
						fjButton.setChecked(true);
					}
				} else if (type.equals("event")) {
					Log.e(TAG, "我想看看appSetting中的searchgroup到底是：" + SettingMgr.instance(TongyongActivity.this).appSetting.event);
					if (SettingMgr.instance(TongyongActivity.this).appSetting.event.equals("0")) {
						Log.e(TAG, "SettingMgrsearchgroup.equals0*****************************应该失败了");
						searchGroup.setChecked(false);
					} else {
						searchGroup.setChecked(true);
					}
				}
			
				Log.e(TAG, "找群上传网络后的type到底是多少type是:" + type);
				showMiddleToast(R.string.send_feedback_faild);
				applyingResponse = false;
			}

			@Override
			public void done() {
			}
		});

	};

	private View mChatBackGround;

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// Only the chat background row is routed here; other rows set their own listeners.
		if (id == R.id.chat_background) {
			Log.e(TAG, "chat_background");
			changeChatBackground();
		}

	}

	private void changeChatBackground() {
		Intent intent = new Intent(TongyongActivity.this, BackGroundRoomActivity.class);
		// Opens the background picker with type 2 and the logged-in user's globalkey as roomid,
		// under request code 1000.
		intent.putExtra("type", 2);
		intent.putExtra("roomid", Login.instance().curLoginUser.globalkey);
		startActivityForResult(intent, 1000);
	}
}
