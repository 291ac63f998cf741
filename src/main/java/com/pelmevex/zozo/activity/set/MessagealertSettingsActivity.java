/*
 * Shows three message-alert switches backed by the stored app settings proto, receinfo and
 * notishow, where "0" means off and any other value means on. initView sets each switch from
 * storage before attaching its listener, so those first setChecked calls send nothing. Each later
 * user flip calls Loadingclub with "1" or "0" and the setting key. Loadingclub posts the change to
 * the server, writes the stored value only after a status of 1, and then brings the switches back
 * in line with storage. The applyingResponse flag, shared by the listeners and the response
 * handler, keeps switch changes made by the handler from being sent again.
 */
package com.pelmevex.zozo.activity.set;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;

import java.util.HashMap;

import org.json.JSONObject;

public class MessagealertSettingsActivity extends BaseActivity {

    private static String TAG = "MessagealertSettingsActivity";

    private ToggleButton   receiveInfoToggle;
    private ToggleButton   protoToggle;
    private ToggleButton   XxDetail;
    /**
     * True while a server response is being applied to the switches. Loadingclub returns at once
     * while it is set, so the handler's own setChecked calls, which fire the listeners, do not
     * start new requests.
     */
    private boolean        applyingResponse;

    private RelativeLayout mindalaoRelativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagealert_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("消息提醒设置");
        initView();
    }

    private void initView() {

        // The row with id feedback only opens XXMDLActivity; it takes no part in the settings
        // sync.
        mindalaoRelativeLayout = (RelativeLayout) findViewById(R.id.feedback);
        protoToggle = (ToggleButton) findViewById(R.id.btn_switch_msgsendalert2);
        XxDetail = (ToggleButton) findViewById(R.id.btn_switch_msgdetail);
        receiveInfoToggle = (ToggleButton) findViewById(R.id.btn_switch_msgsendalert);
        Log.e("TAG", "     notishow" + SettingMgr.instance(this).appSetting.notishow + " receinfo" + SettingMgr.instance(this).appSetting.receinfo+"");
        // A stored value maps to switch state by comparison with "0": "0" gives unchecked, and any
        // other string, such as "1", gives checked. These loads run before the listeners below are
        // attached, so none of them sends a request.
        if (SettingMgr.instance(this).appSetting.proto.equals("0")) {
            protoToggle.setChecked(false);
        } else {
            protoToggle.setChecked(true);
        }
        if (SettingMgr.instance(this).appSetting.receinfo.equals("0")) {
            receiveInfoToggle.setChecked(false);
        } else {
            receiveInfoToggle.setChecked(true);
        }
        if (SettingMgr.instance(this).appSetting.notishow.equals("0")) {
            XxDetail.setChecked(false);
        } else {
            XxDetail.setChecked(true);
        }


        // Each listener only maps the new checked state to "1" or "0" and passes its key; the
        // stored value is not touched until the server accepts the change.
        protoToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean bKeepOpen) {

                if (bKeepOpen) {
                    Loadingclub("1", "proto");//打开提醒上传服务端
                } else {
                    Loadingclub("0", "proto");//关闭上传服务端
                }
            }
        });

        XxDetail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean bKeepOpen) {

                if (bKeepOpen) {
                    Loadingclub("1", "notishow");//打开提醒上传服务端
                } else {
                    Loadingclub("0", "notishow");//关闭上传服务端
                }
            }
        });


        receiveInfoToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean bKeepOpen) {

                if (bKeepOpen) {
                    Loadingclub("1", "receinfo");//打开提醒上传服务端
                } else {
                    Loadingclub("0", "receinfo");//关闭上传服务端
                }
            }
        });

        mindalaoRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessagealertSettingsActivity.this, XXMDLActivity.class);
                startActivity(intent);
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and simply closes this
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Set while a sethidepos request is in flight, so repeated calls are ignored until the
     * response arrives; the callback clears it first, on success and failure alike.
     */
    private boolean isFind = false;

    /**
     * Sends the map-hide preference as hidepos 1 or 0 through request_LBSAction. Only when error
     * is 0 and status is 1 does it set receiveInfoToggle to the inverse of bMapHideMe and store
     * and save bMapHideMe. Either way, a toast matching the requested direction reports the
     * outcome.
     */
    private void doFindYiFind(final boolean bMapHideMe) {
        // 防止重复点击
        if (isFind) {
            return;
        }
        isFind = true;
        this.showProgressBar(true);

        HashMap<String, Object> PARAM = new HashMap<String, Object>();
        PARAM.put("type", "sethidepos");
        PARAM.put("globalkey", Login.instance().globalkey);
        PARAM.put("session", Login.instance().websession);
        PARAM.put("hidepos", bMapHideMe ? 1 : 0);

        WebMgr.instance().request_LBSAction(PARAM, new WebMgrCompletion() {

            @Override
            public void parseJson(JSONObject root, int error) {
                isFind = false;
                showProgressBar(false);
                if (error == 0 && root.optInt("status") == 1) {
                    receiveInfoToggle.setChecked(!bMapHideMe);
                    if (bMapHideMe) { // 打开了隐藏地图状态
                        SettingMgr.instance(MessagealertSettingsActivity.this).appSetting.bMapHideMe = true;
                        SettingMgr.instance(MessagealertSettingsActivity.this).saveAppSetting();
                        showMiddleToast(R.string.setting_mapfriend_off_success);
                    } else {
                        SettingMgr.instance(MessagealertSettingsActivity.this).appSetting.bMapHideMe = false;
                        SettingMgr.instance(MessagealertSettingsActivity.this).saveAppSetting();
                        showMiddleToast(R.string.setting_mapfriend_on_success);
                    }
                } else {
                    if (bMapHideMe) {
                        showMiddleToast(R.string.setting_mapfriend_off_failed);
                    } else {
                        showMiddleToast(R.string.setting_mapfriend_on_failed);
                    }
                }
            }

            @Override
            public void done() {

            }
        });
    }


    // 上传服务端，成功后保存在配置文件
    private void Loadingclub(final String grade, final String type) {
        // Sends one setting as type "set", with set holding the key and up holding "1" or "0",
        // along with the login's globalkey and session. While applyingResponse is true it returns
        // before showing the progress bar or building the request, which keeps switch changes made
        // by the response handler local.
        if (applyingResponse) return;
        this.showProgressBar(true);

        HashMap<String, Object> PARAMrecord = new HashMap<String, Object>();
        PARAMrecord.put("type", "set");
        PARAMrecord.put("globalkey", Login.instance().globalkey);
        PARAMrecord.put("session", Login.instance().websession);
        PARAMrecord.put("set", type);
        PARAMrecord.put("up", grade);

        Log.d("[ZOZO]", "PARAMrecord set:" + type + "   grade    " + grade);
        WebMgr.instance().request_seting(PARAMrecord, new WebMgrCompletion() {

            @Override
            public void parseJson(JSONObject root, int error) {
                showProgressBar(false);
                // Raised before any setChecked below, on both outcomes, so listener callbacks
                // fired here reach Loadingclub and stop at its guard.
                applyingResponse = true;

                // Success needs both a zero error and status 1; optInt reads a missing status as
                // 0, which counts as failure. Example: flipping notishow on sends up "1"; with
                // status 1, notishow becomes "1" and is saved, and then the switches are redrawn.
                if (error == 0) {
                    Log.d("[ZOZO]", "textjsonrecord" + root + ";error:" + error);
                    int status1 = root.optInt("status");
                    if (status1 == 1) {
                        // Only the key named by type is overwritten and saved; a type matching
                        // none of the three changes nothing but still resyncs the switches.
                        if (type.equals("proto")) {
                            SettingMgr.instance(MessagealertSettingsActivity.this).appSetting.proto = grade;
                            SettingMgr.instance(MessagealertSettingsActivity.this).saveAppSetting();
                        } else if (type.equals("receinfo")) {
                            SettingMgr.instance(MessagealertSettingsActivity.this).appSetting.receinfo = grade;
                            SettingMgr.instance(MessagealertSettingsActivity.this).saveAppSetting();
                        } else if (type.equals("notishow")) {
                            SettingMgr.instance(MessagealertSettingsActivity.this).appSetting.notishow = grade;
                            SettingMgr.instance(MessagealertSettingsActivity.this).saveAppSetting();
                        }
                        // Resyncs all three switches from storage. Switch changes made while a
                        // response is applied send no request.
                        if (SettingMgr.instance(MessagealertSettingsActivity.this).appSetting.proto.equals("0")) {
                            protoToggle.setChecked(false);
                        } else {
                            protoToggle.setChecked(true);
                        }
                        if (SettingMgr.instance(MessagealertSettingsActivity.this).appSetting.receinfo.equals("0")) {
                            receiveInfoToggle.setChecked(false);
                        } else {
                            receiveInfoToggle.setChecked(true);
                        }

                        if (SettingMgr.instance(MessagealertSettingsActivity.this).appSetting.notishow.equals("0")) {
                            XxDetail.setChecked(false);
                        } else {
                            XxDetail.setChecked(true);
                        }
                        // Cleared before returning so the next user flip is sent; the failure path
                        // below clears it as well.
                        applyingResponse = false;
                        return;
                    }
                }
                // 提交失败，恢复开关状态
                if (type.equals("proto")) {
                    // Failure leaves storage untouched, so only the switch named by type is set
                    // back to its stored value. For example, a rejected proto "1" with stored
                    // proto "0" unchecks protoToggle again.
                    if (SettingMgr.instance(MessagealertSettingsActivity.this).appSetting.proto.equals("0")) {
                        protoToggle.setChecked(false);
                    } else {
                        protoToggle.setChecked(true);
                    }
                }
                if (type.equals("receinfo")) {
                    if (SettingMgr.instance(MessagealertSettingsActivity.this).appSetting.receinfo.equals("0")) {
                        receiveInfoToggle.setChecked(false);
                    } else {
                        receiveInfoToggle.setChecked(true);
                    }
                }
                if (type.equals("notishow")) {
                    if (SettingMgr.instance(MessagealertSettingsActivity.this).appSetting.notishow.equals("0")) {
                        XxDetail.setChecked(false);
                    } else {
                        XxDetail.setChecked(true);
                    }
                }
                // The toast follows the revert, for transport errors and non-1 statuses alike.
                showMiddleToast(R.string.send_feedback_faild);
                applyingResponse = false;
            }

            @Override
            public void done() {

            }
        });
    }
}
