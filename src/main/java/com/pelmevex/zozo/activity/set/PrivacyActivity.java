/*
 * Shows five privacy switches, each tied to one stored setting (stch, phones, hidenearby, seemp or
 * bussp), where "0" means off and any other value means on, plus a row that opens
 * BlacklistActivity. Each user flip passes "1" or "0" with its key to Loadingclub, which posts it
 * to the server. Only a response with status 1 overwrites and saves the stored value; otherwise
 * resyncSwitch puts the flipped switch back. applyingResponse is raised around every switch change
 * made from a response, so those changes are not sent again. An accepted bussp change is also
 * posted on the default EventBus.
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
import com.pelmevex.zozo.event.SetEvent;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

public class PrivacyActivity extends BaseActivity {

    private RelativeLayout lacklistRe;
    private ToggleButton   isNotNameToggleButton;
    private ToggleButton   isNotNameToggleButton7;
    private ToggleButton   shownearToggleButton;
    private ToggleButton   sjButton;
    private ToggleButton   switch_searchphone;
    /**
     * Raised only while a response handler is changing switches, not for the whole request.
     * Loadingclub returns early while it is set, which stops listener callbacks fired by those
     * setChecked calls from sending requests.
     */
    private boolean        applyingResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("隐私策略");
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {

        // Widget ids do not match the settings they carry. As the checks below show, stch uses
        // creatVote__tbt, seemp uses creatVote__tbt7, bussp uses creatVote__tbt2, phones uses
        // switch_searchphone and hidenearby uses shownearbybutton.
        isNotNameToggleButton = (ToggleButton) findViewById(R.id.creatVote__tbt);
        switch_searchphone = (ToggleButton) findViewById(R.id.switch_searchphone);

        isNotNameToggleButton7 = (ToggleButton) findViewById(R.id.creatVote__tbt7);
        //         在附近找我
        shownearToggleButton = (ToggleButton) findViewById(R.id.shownearbybutton);
        sjButton = (ToggleButton) findViewById(R.id.creatVote__tbt2);
        //黑名单
        lacklistRe = (RelativeLayout) findViewById(R.id.creatVote__anonymity_re8);

        //获取允许陌生人状态
        if (SettingMgr.instance(this).appSetting.stch.equals("0")) {
            isNotNameToggleButton.setChecked(false);

        } else {
            isNotNameToggleButton.setChecked(true);
        }
        //手机通讯录开关
        if (SettingMgr.instance(this).appSetting.phones.equals("0")) {
            switch_searchphone.setChecked(false);
        } else {
            switch_searchphone.setChecked(true);
        }
        Log.d("[ZOZO]", "PrivacyActivity phones=" + SettingMgr.instance(this).appSetting.phones);
        // 在附近找我开关
        if (SettingMgr.instance(this).appSetting.hidenearby.equals("0")) {
            shownearToggleButton.setChecked(false);
        } else {
            shownearToggleButton.setChecked(true);
        }
        // 接受商家内容开关
        if (SettingMgr.instance(this).appSetting.bussp.equals("0")) {
            sjButton.setChecked(false);
        } else {
            sjButton.setChecked(true);
        }

        // Same "0"-is-off rule for seemp. All five loads run before any listener is attached, so
        // none of them sends a request.
        if (SettingMgr.instance(this).appSetting.seemp.equals("0")) {
            isNotNameToggleButton7.setChecked(false);
        } else {
            isNotNameToggleButton7.setChecked(true);
        }


        // The listeners send the new state as "1" or "0" and leave storage alone; the stored value
        // changes only in the response handler after the server accepts it.
        isNotNameToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean mIsChecked) {
                if (!mIsChecked) {
                    Loadingclub("0", "stch");//关闭上传服务端
                } else {
                    Loadingclub("1", "stch");//打开提醒上传服务端
                }
            }
        });


        //   手机通讯录设置监听
        switch_searchphone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean mIsChecked) {
                if (!mIsChecked) {
                    Loadingclub("0", "phones");//关闭上传服务端
                } else {
                    Loadingclub("1", "phones");//打开提醒上传服务端
                }
            }
        });


        shownearToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean mIsChecked) {
                if (!mIsChecked) {
                    Loadingclub("0", "hidenearby");//关闭上传服务端
                } else {
                    Loadingclub("1", "hidenearby");//打开提醒上传服务端
                }
            }
        });


        isNotNameToggleButton7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean mIsChecked) {
                if (!mIsChecked) {
                    Loadingclub("0", "seemp");//关闭上传服务端
                } else {
                    Loadingclub("1", "seemp");//打开提醒上传服务端
                }
            }
        });

        sjButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean mIsChecked) {
                if (!mIsChecked) {
                    Loadingclub("0", "bussp");//关闭上传服务端
                } else {
                    Loadingclub("1", "bussp");//打开提醒上传服务端
                }
            }
        });


        //黑名单开启
        lacklistRe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The blacklist row only opens BlacklistActivity; it sends no setting.
                Intent intent = new Intent(PrivacyActivity.this, BlacklistActivity.class);
                startActivity(intent);
            }
        });


    }

    // 上传服务端，成功后保存在配置文件
    private void Loadingclub(final String grade, final String type) {
        // The request carries type "set", the key in set and the new value in up, plus globalkey
        // and session from Login. The guard returns before the progress bar is shown, so a flip
        // made while a response is being applied neither shows progress nor sends anything.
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

                // Success needs error 0 and status 1; optInt gives 0 for a missing status, so that
                // counts as failure too.
                if (error == 0) {
                    Log.d("[ZOZO]", "textjsonrecord" + root + ";error:" + error);
                    int status1 = root.optInt("status");
                    if (status1 == 1) {
                        // Raised here only on the success path; the failure path raises it
                        // separately around resyncSwitch.
                        applyingResponse = true;
                        // The type selects one key to write and save, and then the matching switch
                        // is set from the saved value. That value usually already matches the
                        // user's flip, so setChecked leaves the switch as it is. Example:
                        // switching phones on sends up "1"; status 1 stores phones as "1" and
                        // switch_searchphone stays checked.
                        if (type.equals("stch")) {
                            SettingMgr.instance(PrivacyActivity.this).appSetting.stch = grade;
                            SettingMgr.instance(PrivacyActivity.this).saveAppSetting();
                            // 允许陌生人是否给我发消息状态
                            if (SettingMgr.instance(PrivacyActivity.this).appSetting.stch.equals("0")) {
                                isNotNameToggleButton.setChecked(false);
                            } else {
                                isNotNameToggleButton.setChecked(true);
                            }
                        }
                        if (type.equals("phones")) {
                            SettingMgr.instance(PrivacyActivity.this).appSetting.phones = grade;
                            SettingMgr.instance(PrivacyActivity.this).saveAppSetting();
                            //允许手机找我
                            if (SettingMgr.instance(PrivacyActivity.this).appSetting.phones.equals("0")) {
                                switch_searchphone.setChecked(false);
                            } else {
                                switch_searchphone.setChecked(true);
                            }
                        }
                        if (type.equals("hidenearby")) {
                            SettingMgr.instance(PrivacyActivity.this).appSetting.hidenearby = grade;
                            SettingMgr.instance(PrivacyActivity.this).saveAppSetting();
                            if (SettingMgr.instance(PrivacyActivity.this).appSetting.hidenearby.equals("0")) {
                                shownearToggleButton.setChecked(false);
                            } else {
                                shownearToggleButton.setChecked(true);
                            }
                        }
                        if (type.equals("seemp")) {
                            SettingMgr.instance(PrivacyActivity.this).appSetting.seemp = grade;
                            SettingMgr.instance(PrivacyActivity.this).saveAppSetting();
                            if (SettingMgr.instance(PrivacyActivity.this).appSetting.seemp.equals("0")) {
                                isNotNameToggleButton7.setChecked(false);
                            } else {
                                isNotNameToggleButton7.setChecked(true);
                            }
                        }
                        if (type.equals("bussp")) {
                            SettingMgr.instance(PrivacyActivity.this).appSetting.bussp = grade;
                            SettingMgr.instance(PrivacyActivity.this).saveAppSetting();
                            //接受商家
                            if (SettingMgr.instance(PrivacyActivity.this).appSetting.bussp.equals("0")) {
                                sjButton.setChecked(false);
                            } else {
                                sjButton.setChecked(true);
                            }
                            // Posted only after bussp is saved and its switch set, and only for an
                            // accepted bussp change; the other keys post nothing.
                            EventBus.getDefault().post(SetEvent.SET_SJ);
                        }
                        // Cleared before returning so later user flips are sent again.
                        applyingResponse = false;
                        return;
                    }
                }
                // Reached when error is nonzero or status is not 1. The stored setting stays as it
                // was, the switch is set back to it, and a toast is shown.
                applyingResponse = true;
                // Example: switching seemp on while stored seemp is "0" and getting status 0 back
                // leaves seemp at "0", so resyncSwitch unchecks the switch. The listener this
                // fires reaches Loadingclub and stops at the guard.
                resyncSwitch(type);
                applyingResponse = false;
                showMiddleToast(R.string.set_commit_faild);
            }

            @Override
            public void done() {

            }
        });
    }

    /**
     * Sets only the switch named by type from its stored value: checked unless the value is "0".
     * An unrecognised type changes nothing. Callers raise applyingResponse first, because a state
     * change here fires that switch's listener.
     */
    private void resyncSwitch(String type) {
        if ("stch".equals(type)) {
            isNotNameToggleButton.setChecked(!SettingMgr.instance(this).appSetting.stch.equals("0"));
        } else if ("phones".equals(type)) {
            switch_searchphone.setChecked(!SettingMgr.instance(this).appSetting.phones.equals("0"));
        } else if ("hidenearby".equals(type)) {
            shownearToggleButton.setChecked(!SettingMgr.instance(this).appSetting.hidenearby.equals("0"));
        } else if ("seemp".equals(type)) {
            isNotNameToggleButton7.setChecked(!SettingMgr.instance(this).appSetting.seemp.equals("0"));
        } else if ("bussp".equals(type)) {
            sjButton.setChecked(!SettingMgr.instance(this).appSetting.bussp.equals("0"));
        }
    }
}
