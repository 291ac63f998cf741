/*
 * Lets the user switch five discovery features on or off. Each toggle mirrors a string in
 * SettingMgr's appSetting, where "0" means off and any other value means on. Each toggle change
 * sends the setting key and "1" or "0" to the server through Loadingclub. On success the new value
 * is stored, saved and posted on EventBus as a per-feature SetEvent. On a refused or failed
 * request, the toggle is set back to the stored value and a toast is shown. The applyingResponse
 * flag keeps the toggle changes the callback makes from sending further requests.
 */
package com.pelmevex.zozo.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.event.SetEvent;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

public class ManageFuncPageActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = "ManageFuncPageActivity";
    private ToggleButton searchAndSearchButton;
    private ToggleButton fjButton;
    private ToggleButton searchGroup;
    private ToggleButton mishuto;
    private ToggleButton hotelToggleButton;
    private ToggleButton relationToggleButton;
    /**
     * True only while a server response is being applied. Loadingclub ignores any toggle listener
     * fired by the setChecked calls made in that window.
     */
    private boolean applyingResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e(TAG, "发现管理页界面");
        setContentView(R.layout.activity_manage_func);

        // The action bar's home button closes the page through onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("管理发现页");
        initView();
        initEvent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returning true marks the home event as handled; every other menu item goes to the base
        // activity.
        if (id == android.R.id.home) {
            Log.e(TAG, "发现页管理返回");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {

        // Each ToggleButton maps to one setting key: searchAndSearchButton to find, fjButton to
        // nearp, searchGroup to event, hotelToggleButton to bussp, and mishuto to sec.
        searchAndSearchButton = (ToggleButton) findViewById(R.id.btn_switch_zhaoyizhao);
        fjButton = (ToggleButton) findViewById(R.id.creatVote__tbt);
        searchGroup = (ToggleButton) findViewById(R.id.btn_switch_search_group);
        mishuto = (ToggleButton) findViewById(R.id.mishuto);
        hotelToggleButton = (ToggleButton) findViewById(R.id.btn_switch_nearbyhotel);
        relationToggleButton = (ToggleButton) findViewById(R.id.btn_switch_relationship);


        // The toggles are set from stored settings before any listener is attached, so these first
        // setChecked calls send no requests.
        if (SettingMgr.instance(ManageFuncPageActivity.this).appSetting.nearp.equals("0")) {
            fjButton.setChecked(false);
        } else {
            fjButton.setChecked(true);
        }

        if (SettingMgr.instance(ManageFuncPageActivity.this).appSetting.event.equals("0")) {
            searchGroup.setChecked(false);
        } else {
            searchGroup.setChecked(true);
        }
        if (SettingMgr.instance(ManageFuncPageActivity.this).appSetting.event.equals("0")) {
            searchGroup.setChecked(false);
        } else {
            searchGroup.setChecked(true);
        }
        if (SettingMgr.instance(ManageFuncPageActivity.this).appSetting.bussp.equals("0")) {
            hotelToggleButton.setChecked(false);
        } else {
            hotelToggleButton.setChecked(true);
        }

        if (SettingMgr.instance(ManageFuncPageActivity.this).appSetting.sec.equals("0")) {
            mishuto.setChecked(false);
        } else {
            mishuto.setChecked(true);
        }

        if (SettingMgr.instance(ManageFuncPageActivity.this).appSetting.find.equals("0")) {
            searchAndSearchButton.setChecked(false);
        } else {
            searchAndSearchButton.setChecked(true);
        }

        // Each listener passes "0" when unchecked and "1" when checked, together with the key that
        // the server and Loadingclub's callback use to pick the setting.
        fjButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!b) {
                    Loadingclub("0", "nearp");
                } else {
                    Loadingclub("1", "nearp");
                    // bMapHideMe is set when nearby is switched on.
                    SettingMgr.instance(ManageFuncPageActivity.this).appSetting.bMapHideMe = true;
                }

            }
        });

        searchGroup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!b) {
                    Loadingclub("0", "event");
                } else {
                    Loadingclub("1", "event");
                }
            }
        });

        hotelToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!isChecked) {
                    Loadingclub("0", "bussp");
                } else {
                    Loadingclub("1", "bussp");
                }
            }
        });

        mishuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (!isChecked) {
                    Loadingclub("0", "sec");
                } else {
                    Loadingclub("1", "sec");
                }
            }
        });

        searchAndSearchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    Loadingclub("1", "find");
                } else {
                    Loadingclub("0", "find");
                }
            }
        });
    }

    /**
     * grade is the new value, "0" or "1", and type is the setting key. The callback captures both
     * and uses type to choose which field and which toggle to update.
     */
    private void Loadingclub(final String grade, final String type) {
        // Only the callback window is guarded. A second toggle flipped while a request is still
        // pending sends its own request.
        if (applyingResponse) return;
        showProgressBar(true);
        // The request carries the login's globalkey and session, with the key under set and the
        // value under up.
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "set");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("set", type);
        params.put("up", grade);
        Log.e(TAG, "查看找群的Type到底是多少PARAMrecord set:" + type + "   grade    " + grade);

        WebMgr.instance().request_seting(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject jobj, int result) {
                Log.e(TAG, "网络请求是否成功error：" + result);
                // The progress bar is hidden before the result is read, so it is off whatever the
                // outcome.
                showProgressBar(false);
                // Raised before any setChecked call below and lowered at the end, so it brackets
                // every toggle change this callback makes.
                applyingResponse = true;
                // A result of 0 means the request itself came back. A status of 1 in the body
                // means the server accepted the change.
                if (result == 0) {
                    Log.d("[ZOZO]", "textjsonrecord" + jobj + ";error:" + result);
                    int status = jobj.optInt("status");
                    Log.e(TAG, "网络请求返回的status" + status);
                    if (status == 1) {
                        Log.e(TAG, "************************************************************Type是：" + type);
                        if (type.equals("find")) {
                            // The field is updated and saved before the toggle is set from it, so
                            // the toggle, the saved setting and the SET_ZZ event all carry the
                            // same value.
                            SettingMgr.instance(ManageFuncPageActivity.this).appSetting.find = grade;
                            SettingMgr.instance(ManageFuncPageActivity.this).saveAppSetting();
                            if (SettingMgr.instance(ManageFuncPageActivity.this).appSetting.find.equals("0")) {
                                // Toggle changes made while a response is applied send no
                                // request.
                                searchAndSearchButton.setChecked(false);
                            } else {
                                searchAndSearchButton.setChecked(true);
                            }
                            // Each key posts its own SetEvent constant, so subscribers can tell
                            // which feature changed.
                            EventBus.getDefault().post(SetEvent.SET_ZZ);
                        } else if (type.equals("bussp")) {
                            SettingMgr.instance(ManageFuncPageActivity.this).appSetting.bussp = grade;
                            SettingMgr.instance(ManageFuncPageActivity.this).saveAppSetting();
                            if (SettingMgr.instance(ManageFuncPageActivity.this).appSetting.bussp.equals("0")) {
                                hotelToggleButton.setChecked(false);
                            } else {
                                hotelToggleButton.setChecked(true);
                            }
                            EventBus.getDefault().post(SetEvent.SET_SJ);
                        } else if (type.equals("sec")) {
                            SettingMgr.instance(ManageFuncPageActivity.this).appSetting.sec = grade;
                            SettingMgr.instance(ManageFuncPageActivity.this).saveAppSetting();
                            if (SettingMgr.instance(ManageFuncPageActivity.this).appSetting.sec.equals("0")) {
                                mishuto.setChecked(false);
                            } else {
                                mishuto.setChecked(true);
                            }
                            EventBus.getDefault().post(SetEvent.SET_MS);
                        } else if (type.equals("nearp")) {
                            // Example: turning fjButton on sends up "1" for nearp. A status 1
                            // reply stores nearp as "1", keeps fjButton checked and posts SET_FJ.
                            SettingMgr.instance(ManageFuncPageActivity.this).appSetting.nearp = grade;
                            SettingMgr.instance(ManageFuncPageActivity.this).saveAppSetting();
                            if (SettingMgr.instance(ManageFuncPageActivity.this).appSetting.nearp.equals("0")) {
                                fjButton.setChecked(false);
                            } else {
                                fjButton.setChecked(true);
                            }

                            EventBus.getDefault().post(SetEvent.SET_FJ);
                        } else if (type.equals("event")) {
                            Log.e(TAG, "找群的**********//*******///*****type是：" + type);
                            // The event key follows the same pattern: store the value, save it,
                            // set searchGroup from it, then post SET_SG.
                            SettingMgr.instance(ManageFuncPageActivity.this).appSetting.event = grade;
                            SettingMgr.instance(ManageFuncPageActivity.this).saveAppSetting();
                            if (SettingMgr.instance(ManageFuncPageActivity.this).appSetting.event.equals("0")) {
                                searchGroup.setChecked(false);
                            } else {
                                searchGroup.setChecked(true);
                            }
                            EventBus.getDefault().post(SetEvent.SET_SG);
                        }
                    } else {
                        // The server refused the change, so the toggle returns to the stored
                        // value. The listener fires, but Loadingclub sends nothing while a
                        // response is applied.
                        if (type.equals("find")) {
                            // Example: find is stored as "0" and the user checked the toggle. The
                            // refusal leaves find at "0", so the button is unchecked again.
                            if (SettingMgr.instance(ManageFuncPageActivity.this).appSetting.find.equals("0")) {
                                searchAndSearchButton.setChecked(false);
                            } else {
                                searchAndSearchButton.setChecked(true);
                            }
                        } else if (type.equals("bussp")) {
                            if (SettingMgr.instance(ManageFuncPageActivity.this).appSetting.bussp.equals("0")) {
                                hotelToggleButton.setChecked(false);
                            } else {
                                hotelToggleButton.setChecked(true);
                            }
                        } else if (type.equals("sec")) {
                            if (SettingMgr.instance(ManageFuncPageActivity.this).appSetting.sec.equals("0")) {
                                mishuto.setChecked(false);
                            } else {
                                mishuto.setChecked(true);
                            }
                        } else if (type.equals("nearp")) {
                            if (SettingMgr.instance(ManageFuncPageActivity.this).appSetting.nearp.equals("0")) {
                                fjButton.setChecked(false);
                            } else {
                                fjButton.setChecked(true);
                            }
                        } else if (type.equals("event")) {
                            Log.e(TAG, "appSetting中的searchgroup到底是：" + SettingMgr.instance(ManageFuncPageActivity.this).appSetting.event);
                            if (SettingMgr.instance(ManageFuncPageActivity.this).appSetting.event.equals("0")) {
                                Log.e(TAG, "SettingMgrsearchgroup.equals0*****************************应该失败了");
                                searchGroup.setChecked(false);
                            } else {
                                searchGroup.setChecked(true);
                            }
                        }

                        Log.e(TAG, "找群上传网络后的type到底是多少type是:" + type);
                        // A refused change and a failed request both show the same toast string.
                        showMiddleToast(R.string.send_feedback_faild);
                    }

                } else {
                    // A failed request, where result is not 0, is handled like a refusal. Nothing
                    // is stored, the toggle for this type is reset from the stored value, and the
                    // toast is shown.
                    if (type.equals("find")) {
                        if (SettingMgr.instance(ManageFuncPageActivity.this).appSetting.find.equals("0")) {
                            searchAndSearchButton.setChecked(false);
                        } else {
                            searchAndSearchButton.setChecked(true);
                        }
                    } else if (type.equals("bussp")) {
                        if (SettingMgr.instance(ManageFuncPageActivity.this).appSetting.bussp.equals("0")) {
                            hotelToggleButton.setChecked(false);
                        } else {
                            hotelToggleButton.setChecked(true);
                        }
                    } else if (type.equals("sec")) {
                        if (SettingMgr.instance(ManageFuncPageActivity.this).appSetting.sec.equals("0")) {
                            mishuto.setChecked(false);
                        } else {
                            mishuto.setChecked(true);
                        }
                    } else if (type.equals("nearp")) {
                        if (SettingMgr.instance(ManageFuncPageActivity.this).appSetting.nearp.equals("0")) {
                            fjButton.setChecked(false);
                        } else {
                            fjButton.setChecked(true);
                        }
                    } else if (type.equals("event")) {
                        Log.e(TAG, "appSetting中的searchgroup到底是：" + SettingMgr.instance(ManageFuncPageActivity.this).appSetting.event);
                        if (SettingMgr.instance(ManageFuncPageActivity.this).appSetting.event.equals("0")) {
                            Log.e(TAG, "SettingMgrsearchgroup.equals0*****************************应该失败了");
                            searchGroup.setChecked(false);
                        } else {
                            searchGroup.setChecked(true);
                        }
                    }
                    Log.e(TAG, "找群上传网络后的type到底是多少type是:" + type);
                    showMiddleToast(R.string.send_feedback_faild);
                }
                // Lowered only after all the setChecked calls, so every listener they fired has
                // already returned early. A later flip by the user sends a request again.
                applyingResponse = false;

            }

            @Override
            public void done() {

            }

        });
    }

    @Override
    public void onClick(View v) {
        // The switch has no cases, so clicks routed here do nothing.
        switch (v.getId()) {

        }
    }

    private void initData() {

    }

    private void initEvent() {

    }
}
