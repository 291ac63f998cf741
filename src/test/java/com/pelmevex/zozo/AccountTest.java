package com.pelmevex.zozo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.pelmevex.zozo.activity.A2_LoginActivity;
import com.pelmevex.zozo.activity.A2_RegisterActivity;
import com.pelmevex.zozo.activity.A4_1_ResetPwdNextActivity;
import com.pelmevex.zozo.activity.A4_ResetPwdActivity;
import com.pelmevex.zozo.activity.AboutzxActivity;
import com.pelmevex.zozo.activity.F1_SettingActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.util.AppUpdateUtil;
import com.pelmevex.zozo.manager.SettingMgr;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import cn.smssdk.SMSSDK;
import zozostub.OtherDevice;

/** Registering, logging in and out, a forgotten password and release updates, run through the app's screens against the stub. */
public class AccountTest extends AppTestBase {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String dialogText() {
        return shownDialog() == null ? "" : String.join(" ", visibleTexts(shownDialog().getWindow().getDecorView()));
    }

    /** Waits for the screen's "we will text this number" question, says yes and returns the code texted. */
    private static String confirmSms(String phone) {
        waitFor("the SMS question", () -> dialogText().contains(phone));
        clickDialog(R.id.ok);
        waitFor("the code to be sent", () -> "验证码已经发送".equals(latestToast()));
        return SMSSDK.getLastCode();
    }

    @Test
    public void registerNewAccount() {
        open(A2_LoginActivity.class).findViewById(R.id.register).performClick();
        A2_RegisterActivity reg = next(A2_RegisterActivity.class);
        type(reg, R.id.editPhone, "13900000011");
        reg.findViewById(R.id.sendCaptcha).performClick();
        type(reg, R.id.captcha, confirmSms("13900000011"));
        type(reg, R.id.editName, "Bob");
        type(reg, R.id.editPassword, "secret2");
        reg.findViewById(R.id.registerButton).performClick();

        next(MainActivity.class);
        long newGk = SettingMgr.instance(null).loginGK;
        waitFor("the new account's chat login", () -> newGk > 0 && server.isOnline(newGk));
    }

    @Test
    public void registerRefusesATakenPhone() {
        server.addUser("13900000012", "secret1", "Ann");
        open(A2_LoginActivity.class).findViewById(R.id.register).performClick();
        A2_RegisterActivity reg = next(A2_RegisterActivity.class);
        type(reg, R.id.editPhone, "13900000012");
        reg.findViewById(R.id.sendCaptcha).performClick();
        waitFor("the server's refusal", () -> dialogText().contains("该手机号已注册"));
    }

    @Test
    public void logInWithPhoneAndPassword() {
        MainActivity main = loggedIn("13900000013");
        assertFalse(main.isFinishing());
    }

    @Test
    public void wrongPasswordStaysOnLogin() {
        server.addUser("13900000014", "secret1", "Ann");
        A2_LoginActivity login = open(A2_LoginActivity.class);
        logIn(login, "13900000014", "wrong99");
        waitFor("the error", () -> login.getString(R.string.error_login_password_error).equals(latestToast()));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void resetForgottenPassword() {
        server.addUser("13900000015", "oldpass1", "Ann");
        open(A2_LoginActivity.class).findViewById(R.id.loginFail).performClick();
        A4_ResetPwdActivity reset = next(A4_ResetPwdActivity.class);
        type(reset, R.id.editName, "13900000099");
        reset.findViewById(R.id.nextButton).performClick();
        waitFor("the unknown phone's refusal",
                () -> reset.getString(R.string.error_resetpwd_phone_not_register).equals(latestToast()));
        type(reset, R.id.editName, "13900000015");
        reset.findViewById(R.id.nextButton).performClick();
        A4_1_ResetPwdNextActivity step2 = next(A4_1_ResetPwdNextActivity.class);
        type(step2, R.id.captcha, confirmSms("13900000015"));
        type(step2, R.id.newPassword, "newpass2");
        type(step2, R.id.confirmPassword, "newpass2");
        step2.findViewById(R.id.nextButton).performClick();

        A2_LoginActivity login = next(A2_LoginActivity.class);
        logIn(login, "13900000015", "oldpass1");
        waitFor("the old password's refusal",
                () -> login.getString(R.string.error_login_password_error).equals(latestToast()));
        logIn(login, "13900000015", "newpass2");
        next(MainActivity.class);
    }

    @Test
    public void kickedOutByAnotherLogin() throws Exception {
        MainActivity main = loggedIn("13900000016");
        try (OtherDevice other = OtherDevice.login(server, gk, "secret1")) {
            A2_LoginActivity login = next(A2_LoginActivity.class);
            assertEquals(A2_LoginActivity.REASON_KICKOUT, login.getIntent().getIntExtra("reason", -1));
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void logOutFromSettings() {
        MainActivity main = loggedIn("13900000017");
        main.findViewById(R.id.tab_me).performClick();
        idle();
        main.findViewById(R.id.seting).performClick();
        next(F1_SettingActivity.class).findViewById(R.id.logoutButton).performClick();
        clickDialog(R.id.ok);

        next(A2_LoginActivity.class);
        waitFor("the chat channel to log out", () -> !server.isOnline(gk));
        assertFalse(SettingMgr.instance(null).isAutoLogin());
    }

    @Test
    public void newerReleaseIsOfferedAndDownloaded() throws Exception {
        Path apk = Files.createTempFile("release", ".apk");
        Files.write(apk, "not really an apk".getBytes(StandardCharsets.UTF_8));
        server.setRelease(1000000, "9.9", apk);
        MainActivity main = loggedIn("13900000018");
        advance(1000);
        waitFor("the update offer", () -> dialogText().contains("有新版本是否升级？"));
        // the file is gone from the server for a while: the download fails and says so
        Path served = server.getDataDir().resolve("download").resolve(apk.getFileName());
        Path aside = Files.move(served, served.resolveSibling("aside"));
        clickDialog(R.id.ok);
        waitFor("the failure", () -> "下载失败".equals(latestToast()));
        Files.move(aside, served);

        // checked again from the about screen, it downloads
        main.findViewById(R.id.tab_me).performClick();
        idle();
        main.findViewById(R.id.seting).performClick();
        next(F1_SettingActivity.class).findViewById(R.id.settingAbout).performClick();
        next(AboutzxActivity.class).findViewById(R.id.checkupdate).performClick();
        waitFor("the update offer again", () -> dialogText().contains("有新版本是否升级？"));
        clickDialog(R.id.ok);

        File local = new File(AppUpdateUtil.APP_LOCAL_URL);
        waitFor("the download", () -> local.length() == apk.toFile().length());
        assertArrayEquals(Files.readAllBytes(apk), Files.readAllBytes(local.toPath()));
    }

    @Test
    public void checkWithoutNewerReleaseSaysLatest() {
        MainActivity main = loggedIn("13900000019");
        main.findViewById(R.id.tab_me).performClick();
        idle();
        main.findViewById(R.id.seting).performClick();
        next(F1_SettingActivity.class).findViewById(R.id.settingAbout).performClick();
        next(AboutzxActivity.class).findViewById(R.id.checkupdate).performClick();
        waitFor("the answer", () -> "已经是最新版本".equals(latestToast()));
    }
}
