package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.set.MessagealertSettingsActivity;
import com.pelmevex.zozo.activity.set.PrivacyActivity;
import com.pelmevex.zozo.activity.set.ReplacePhoneNuberActivity;
import com.pelmevex.zozo.activity.set.SecurityAccountActivity;
import com.pelmevex.zozo.activity.set.TongyongActivity;
import com.pelmevex.zozo.activity.set.XXMDLActivity;
import com.pelmevex.zozo.manager.SettingMgr;

/**
 * The settings hub opened from the "me" tab: one row per settings screen, the about screen, and
 * the logout button.
 */
public class F1_SettingActivity extends BackActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f1_activity_setting);
        setTitle(R.string.act_setting_title);

        findViewById(R.id.settingMsgAlert).setOnClickListener(this);
        findViewById(R.id.settingNoDisturb).setOnClickListener(this);
        findViewById(R.id.settingPrivacy).setOnClickListener(this);
        findViewById(R.id.settingGeneral).setOnClickListener(this);
        findViewById(R.id.settingSecurity).setOnClickListener(this);
        findViewById(R.id.settingPhone).setOnClickListener(this);
        findViewById(R.id.settingAbout).setOnClickListener(this);
        findViewById(R.id.logoutButton).setOnClickListener(this);
    }

    private void logout() {
        showDialog("", getString(R.string.act_setting_logout_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAlertDialog();
                // Logs out of both servers and opens the login screen; every open screen,
                // this one included, is finished through its logout listener.
                SettingMgr.instance(F1_SettingActivity.this).actionLogout(A2_LoginActivity.REASON_LOGOUT, "");
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.settingMsgAlert) {
            startActivity(new Intent(this, MessagealertSettingsActivity.class));
        } else if (id == R.id.settingNoDisturb) {
            startActivity(new Intent(this, XXMDLActivity.class));
        } else if (id == R.id.settingPrivacy) {
            startActivity(new Intent(this, PrivacyActivity.class));
        } else if (id == R.id.settingGeneral) {
            startActivity(new Intent(this, TongyongActivity.class));
        } else if (id == R.id.settingSecurity) {
            startActivity(new Intent(this, SecurityAccountActivity.class));
        } else if (id == R.id.settingPhone) {
            startActivity(new Intent(this, ReplacePhoneNuberActivity.class));
        } else if (id == R.id.settingAbout) {
            startActivity(new Intent(this, AboutzxActivity.class));
        } else if (id == R.id.logoutButton) {
            logout();
        }
    }
}
