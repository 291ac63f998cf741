package com.pelmevex.zozo.me;

import android.widget.EditText;
import android.widget.ToggleButton;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.A2_LoginActivity;
import com.pelmevex.zozo.activity.F1_SettingActivity;
import com.pelmevex.zozo.activity.ManageFuncPageActivity;
import com.pelmevex.zozo.activity.set.A2_2_RegSubmitActivity2;
import com.pelmevex.zozo.activity.set.MessagealertSettingsActivity;
import com.pelmevex.zozo.activity.set.PrivacyActivity;
import com.pelmevex.zozo.activity.set.ReplacePhoneNuberActivity;
import com.pelmevex.zozo.activity.set.SecurityAccountActivity;
import com.pelmevex.zozo.activity.set.TongyongActivity;
import com.pelmevex.zozo.activity.set.XXMDLActivity;
import com.pelmevex.zozo.fragment.F0_MeFragment;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.model.Login;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.smssdk.SMSSDK;
import zozostub.MeProbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** The settings hub and its screens (general, notifications, privacy, security, phone change, log out); the blacklist is in BlacklistTest. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends StubLoginTestBase {
    private long gk;

    @Before
    public void setUp() throws Exception {
        gk = startAndLogInAlice("13800000003", "secret3");
        main.findViewById(R.id.tab_me).performClick();
    }

    private F1_SettingActivity openHub() {
        AppRun.fragmentView(main, F0_MeFragment.class).findViewById(R.id.seting).performClick();
        return open(main, F1_SettingActivity.class);
    }

    /** Opens the hub and from it the screen behind its item id. */
    private <T extends android.app.Activity> T openFromHub(int id, Class<T> screen) {
        F1_SettingActivity hub = openHub();
        hub.findViewById(id).performClick();
        return open(hub, screen);
    }

    /** Flips the toggle and waits until the server and the app's settings hold the value for key. */
    private void flip(android.app.Activity a, int id, String key, String expected) {
        ToggleButton t = a.findViewById(id);
        t.performClick();
        AppRun.waitFor(() -> expected.equals(MeProbe.setz(server, gk, key)) && expected.equals(appSetting(a, key)));
    }

    private static String appSetting(android.app.Activity a, String key) {
        try {
            Object s = SettingMgr.instance(a).appSetting;
            return (String) s.getClass().getField(key).get(s);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void generalTogglesAreSaved() {
        TongyongActivity general = openFromHub(R.id.settingGeneral, TongyongActivity.class);
        flip(general, R.id.btn_switch_search_group, "event", "0");
        assertEquals("0", SettingMgr.instance(general).appSetting.event);
        flip(general, R.id.creatVote__tbt, "nearp", "0");
        flip(general, R.id.creatVote__tbt, "nearp", "1");
        assertEquals("1", SettingMgr.instance(general).appSetting.nearp);

        general.findViewById(R.id.manage_item).performClick();
        assertNotNull(startedBy(general, ManageFuncPageActivity.class));
    }

    @Test
    public void theFindSwitchLeavesMyMapVisibility() {
        TongyongActivity general = openFromHub(R.id.settingGeneral, TongyongActivity.class);
        assertFalse(SettingMgr.instance(general).appSetting.bMapHideMe);
        flip(general, R.id.btn_switch_zhaoyizhao, "find", "0");
        assertFalse(SettingMgr.instance(general).appSetting.bMapHideMe);
    }

    @Test
    public void notificationsAndDoNotDisturbAreSaved() {
        F1_SettingActivity hub = openHub();
        // do-not-disturb is reached from the hub too
        hub.findViewById(R.id.settingNoDisturb).performClick();
        assertNotNull(startedBy(hub, XXMDLActivity.class));
        hub.findViewById(R.id.settingMsgAlert).performClick();
        MessagealertSettingsActivity alerts = open(hub, MessagealertSettingsActivity.class);
        flip(alerts, R.id.btn_switch_msgdetail, "notishow", "0");
        assertEquals("0", SettingMgr.instance(alerts).appSetting.notishow);

        alerts.findViewById(R.id.feedback).performClick();
        XXMDLActivity dnd = open(alerts, XXMDLActivity.class);
        flip(dnd, R.id.creatVote__tbt3, "notd24", "0");
        assertEquals("0", SettingMgr.instance(dnd).appSetting.notd24);
    }

    @Test
    public void privacyTogglesAreSaved() {
        PrivacyActivity privacy = openFromHub(R.id.settingPrivacy, PrivacyActivity.class);
        flip(privacy, R.id.switch_searchphone, "phones", "0");
        assertEquals("0", SettingMgr.instance(privacy).appSetting.phones);
    }

    @Test
    public void accountProtectionIsSaved() {
        SecurityAccountActivity security = openFromHub(R.id.settingSecurity, SecurityAccountActivity.class);
        flip(security, R.id.creatVote__tbt, "acpr", "0");
        assertEquals("0", SettingMgr.instance(security).appSetting.acpr);
    }

    @Test
    public void changedPhoneNumberLogsIn() {
        F1_SettingActivity hub = openHub();
        hub.findViewById(R.id.settingPhone).performClick();
        ReplacePhoneNuberActivity replace = open(hub, ReplacePhoneNuberActivity.class);
        ((EditText) replace.findViewById(R.id.editPassword)).setText("secret3");
        // a number another account has is refused
        server.addUser("13900000008", "x", "Bob");
        ((EditText) replace.findViewById(R.id.editName)).setText("13900000008");
        replace.findViewById(R.id.loginButton).performClick();
        String taken = replace.getString(R.string.error_register_checkphone_exist);
        AppRun.waitFor(() -> shownDialog() != null && visibleTexts(shownDialog().getWindow().getDecorView()).contains(taken));
        shownDialog().dismiss();
        ((EditText) replace.findViewById(R.id.editName)).setText("13900000009");
        replace.findViewById(R.id.loginButton).performClick();
        A2_2_RegSubmitActivity2 verify = open(replace, A2_2_RegSubmitActivity2.class);
        ((EditText) verify.findViewById(R.id.captcha)).setText(SMSSDK.getLastCode());
        verify.findViewById(R.id.nextButton).performClick();
        AppRun.waitFor(verify::isFinishing);
        assertEquals("13900000009", Login.instance().phone);

        // Log out from the hub, then log in with the new number.
        hub.findViewById(R.id.logoutButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertNotNull(startedBy(hub, A2_LoginActivity.class));
        assertFalse(Login.instance().globalkey == gk && Login.instance().websession.length() > 0);
        logIn("13900000009", "secret3", gk);
        assertEquals(gk, Login.instance().globalkey);
    }
}
