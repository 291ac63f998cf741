/*
 * Runs the phone-and-password login screen. onCreate reads a logout reason and hint text from the
 * Intent, shows a notice for reasons 1 to 3, then init wires the views, refills the last-used
 * phone and avatar, and shows the privacy and permission dialogs the first time. Two text watchers
 * keep the login button enabled only while both fields are non-empty. The phone watcher swaps the
 * avatar as the number changes. Tapping login hashes the password, sends the request through
 * WebMgr, and routes the returned status either to onLoginSucess, which opens MainActivity, or to
 * a toast or an upgrade dialog.
 */
package com.pelmevex.zozo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.WebConst;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.activity.util.AppUpdateUtil;
import com.pelmevex.zozo.activity.util.PreferencesUtil;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.common.enter.SimpleTextWatcher;
import com.pelmevex.zozo.dialog.LicenseDialog;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.manager.XFrameMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.json.JSONObject;

public class A2_LoginActivity extends BaseActivity implements View.OnClickListener {

    // 登录界面消息提醒的原因
    // 0 正常登出
    // 1 被踢出
    // 2 版本过低
    // 3 密码错误
    public static final int REASON_LOGOUT = 0;
    public static final int REASON_KICKOUT = 1;
    public static final int REASON_LOWVER = 2;
    public static final int REASON_PWDERROR = 3;

    private static String TAG = "A2_LoginActivity";

    CircleImageView userIcon;
    EditText editName;
    EditText editPassword;
    View loginButton;

    private String lastPhone;
    public final int PHONELEN = 11;
    private final int RESULT_CLOSE = 100;

    String hintText;
    int reason;

    /**
     * Created without a Looper argument, so it runs on the thread that builds the activity, which
     * is the main thread. Only message 1 does anything: it starts the app download and stores the
     * current time under "updatetime". The upgrade dialog in loginButton sends that message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e("[ZOZO]", "我来了是1" + AppUpdateUtil.isLastVersion(A2_LoginActivity.this));
            if (msg.what == 1) {
                Log.e("[ZOZO]", "我的进入到了下载的页面");
                AppUpdateUtil.newInstance(A2_LoginActivity.this).downloadFile(A2_LoginActivity.this);
                PreferencesUtil.put(A2_LoginActivity.this, "updatetime", System.currentTimeMillis());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.a2_activity_login);

        Intent intent = getIntent();
        // A missing extra gives 0, the normal-logout value, which shows no notice.
        reason = intent.getIntExtra("reason", 0);
        hintText = intent.getStringExtra("hintText");

        intNotify();
        init();
    }

    private void intNotify() {
        // Only reasons 1 to 3 get a dialog; 0 or any value outside that range returns without one.
        if (reason < 1 || reason > 3) return;
        showDialog("提示", hintText, null, null, "确定", null);

    }

    void init() {
        editName = findViewById(R.id.editName);
        editPassword = findViewById(R.id.editPassword);
        loginButton = findViewById(R.id.loginButton);
        loginButton.setOnClickListener(this);
        userIcon = findViewById(R.id.userIcon);

        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.loginFail).setOnClickListener(this);
        // The phone field gets its own watcher because it also updates the avatar; the password
        // watcher only refreshes the button.
        editName.addTextChangedListener(textWatcherPhone);
        editPassword.addTextChangedListener(textWatcher);

        String lastPhone = SettingMgr.instance(this).newlyLogin.phone;
        long avatargk = SettingMgr.instance(this).newlyLogin.avatargk;

        // Refilling the phone fires textWatcherPhone while the lastPhone field is still null. The
        // watcher therefore skips the avatar branch and only records the text.
        if (lastPhone != null && lastPhone.length() > 0) {
            editName.setText(Login.instance().phone);
            editPassword.requestFocus();

            // The avatar is drawn only when the last login had a positive avatar key and its
            // cached file exists, so a missing file leaves the layout's default image.
            if (avatargk > 0) {
                String path = MsgMgr.instance(this).getLocalAvatarPath(avatargk);
                File f = new File(path);
                if (f.exists() && f.isFile()) {
                    path = "file://" + path;
                    Bitmap bm = ImageLoader.getInstance().loadImageSync(path, ImageLoadTool.optionsMsgBubble);
                    userIcon.setImageBitmap(bm);
                }
            }
        }

        upateLoginButton();
        {
            // Records the refilled phone as the baseline, so the watcher reacts only to later
            // edits.
            this.lastPhone = editName.getText().toString();
        }


        // 首次进入登录页时弹出隐私协议说明
        int nLicense = PreferencesUtil.getInt(A2_LoginActivity.this, "login_license", 0);
        Log.d("[ZOZO]", "login_license=" + nLicense);
        // The flag is written as soon as the dialog is shown, not when it is dismissed, so the
        // notice appears once per install even if the user leaves without tapping it.
        if (nLicense == 0) {
            showlicensedlg();
            PreferencesUtil.put(A2_LoginActivity.this, "login_license", 1);
        }


    }

    void showlicensedlg() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        String sss = "欢迎使用掌信云！我们将通过《隐私协议》和《掌信云服务条款》帮助您了解我们收集、使用、存储和共享个人信息的情况，特别是我们采集的个人信息的类型与用途的对应关系。此外，您还能了解到您所享有的相应权利及实现途径，以及我们为保护好您的个人信息所采用的安全技术。\n" +
                "\n" +
                "如您同意，请点击下方按钮开始接受我们的服务。";

        SpannableStringBuilder infoSpanStr = new SpannableStringBuilder(sss);
        final String xieyi = "《隐私协议》";
        final String protocol = "《掌信云服务条款》";
        // Both offsets come from searching the message for the exact bracketed titles, so editing
        // the text without keeping those titles would move or break the clickable ranges.
        int pos = sss.indexOf(xieyi);
        int localIndex2 = sss.indexOf(protocol);
        infoSpanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Log.d("[ZOZO]", "click xieyi 1");
                Intent intent = new Intent(A2_LoginActivity.this, A2_1_TermsActivity.class);
                // Type 1 opens the privacy terms; the second span passes 0 for the service terms.
                intent.putExtra("type", 1);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // An opaque colour with no underline makes the link look unlike plain text.
                ds.setColor(Color.argb(0xff, 0x3b, 0xbd, 0x79));
                ds.setUnderlineText(false);
            }
        }, pos, pos + xieyi.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        infoSpanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Log.d("[ZOZO]", "click xieyi 2");
                Intent intent = new Intent(A2_LoginActivity.this, A2_1_TermsActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.argb(0xff, 0x3b, 0xbd, 0x79));
                ds.setUnderlineText(false);
            }
        }, localIndex2, localIndex2 + protocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        LicenseDialog dlg = new LicenseDialog.Builder(this, "个人隐私保护指引")
                .contentText(infoSpanStr)
                .buttonText("我知道了")
                .build();
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing the privacy notice chains straight into the permission notice, so the
                // two always appear in that order.
                showPrivilegeDlg();
            }
        });
        dlg.show();
        Window window = dlg.getWindow();

        // The width is set after show() so the dialog window exists. Integer division happens
        // first: a 1080-pixel screen gives 1080 / 4 * 3 = 810, and 1081 also gives 810.
        window.setLayout(width / 4 * 3, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    void showPrivilegeDlg() {
        LicenseDialog dlg = new LicenseDialog.Builder(this, "权限申请")
                .contentText("为了正常识别手机设备和运营商网络，保证您能正常使用掌信云提供的服务，以及方便您在消息系统中使用图片、语音、位置等功能，以及接收短信验证码，请允许掌信云查看电话信息以及访问位置信息等权限。")
                .buttonText("我知道了")
                .build();
        dlg.show();

        Window window = dlg.getWindow();
        if (window != null) {

            // Unlike the privacy dialog, this one is anchored to the bottom and spans the full
            // width.
            window.setGravity(Gravity.BOTTOM); //设置窗口在底部
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(lp);
        }
    }

    void loginButton() {
        String phone = editName.getText().toString().trim();
        // An invalid number stops here, before the progress bar or any request, so the button
        // stays enabled.
        if (!Helper.isMobileNumber(phone)) {
            showDialog(getString(R.string.dlg_title_hint), getString(R.string.login_wrong_phonenum),
                    null, null, getString(R.string.btn_dialog_common), null);
            return;
        }
        showProgressBar(true, R.string.login_logining);
        // Disabled to block repeat taps while the request is pending; the callback turns it back
        // on whatever the outcome.
        loginButton.setEnabled(false);

        final String strPwd = editPassword.getText().toString();
        // The password goes through make_crypt_ec_m, the fixed suffix is appended, and the
        // combined string is passed through make_crypt_ec_m again. Only that final value is sent.
        String strTemp = ZzcryptWrapper.instance().make_crypt_ec_m(strPwd);
        String temp = String.format("%s%s", strTemp, "YOUR_PASSWORD_SALT");



        String md5Pwd = ZzcryptWrapper.instance().make_crypt_ec_m(temp);

        Login.instance().md5pwd = md5Pwd;

        // Both values are stored on the shared Login object before toByPhoneParams builds the
        // request from it.
        Login.instance().phone = phone;
        WebMgr.instance().request_login(Login.instance().toByPhoneParams(false), new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int error) {
                showProgressBar(false);
                loginButton.setEnabled(true);
                WebMgr.instance().webState = WebConst.WLS_DISCONNECT;

                Log.d("[ZOZO]", "login error:" + error + ";json:" + json);
                // A non-zero error means the request itself failed, so json is not read; only
                // error 0 goes on to check the server status.
                if (error != 0) {
                    showMiddleToast(R.string.error_network_error);
                } else {
                    int nStatus = json.optInt("status");
                    // Status 1 is the only success path. The manual-login flag is set before
                    // onLoginSucess so later code can tell it apart from an automatic login.
                    if (nStatus == 1) { // 正常
                        XFrameMgr.instance(A2_LoginActivity.this).loginByManual = true;
                        onLoginSucess(json);
                    } else if (nStatus == WebConst.Error_register_phone_notexist) { // 手机号码不存在
                        showMiddleToast(R.string.error_login_phone_not_register);
                    } else if (nStatus == WebConst.Error_password_error) { // 密码错误
                        showMiddleToast(R.string.error_login_password_error);
                    } else if (nStatus == WebConst.Error_version_toolow) {
                        // The confirm button posts message 1 to mHandler, which starts the
                        // download. The second button only closes the dialog.
                        showDialog("", "您当前的版本过低，请升级到最新版本", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mHandler.sendEmptyMessage(1);
                                cancelAlertDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelAlertDialog();
                            }
                        }, "确定", "");
                    } else if (nStatus == 10) { // 账户被停用
                        showMiddleToast("涉嫌不合法言论,已经停用您的账户");
                    } else if (nStatus == 3) {
                        showMiddleToast("涉嫌不合法言论，已经停用您的账户");
                    } else {
                        showMiddleToast(R.string.error_network_error);
                    }
                }
            }

            @Override
            public void done() {

            }

        });
    }

    void loginFail() {
        Log.d("[ZOZO]", "点击忘记密码");
        Intent intent = new Intent(this, A4_ResetPwdActivity.class);
        startActivity(intent);
    }

    void register() {
        Intent intent = new Intent(this, A2_RegisterActivity.class);
        startActivity(intent);
    }


    TextWatcher textWatcherPhone = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            String newPhone = editable.toString();
            // Nothing changes when there is no baseline yet or the text is unchanged, but the new
            // text is still recorded below.
            if (lastPhone == null || lastPhone.equals(newPhone)) {
                //do nothing
            } else {
                if (newPhone != null) {
                    // Clearing the field resets the avatar to the launcher icon. Lengths other
                    // than 0 and PHONELEN leave the current image as it is.
                    if (newPhone.length() == 0) {
                        userIcon.setImageResource(R.mipmap.ic_launcher);
                    } else if (newPhone.length() == PHONELEN) {
                        String lastPhone = SettingMgr.instance(A2_LoginActivity.this).newlyLogin.phone;
                        long avatargk = SettingMgr.instance(A2_LoginActivity.this).newlyLogin.avatargk;

                        // The saved avatar returns only when the full 11-character entry matches
                        // the last-login phone exactly. A different 11-digit number does not reset
                        // the icon.
                        if (lastPhone != null && lastPhone.length() > 0 && lastPhone.equals(newPhone) && avatargk > 0) {
                            String path = MsgMgr.instance(A2_LoginActivity.this).getLocalAvatarPath(avatargk);
                            File f = new File(path);
                            if (f.exists() && f.isFile()) {
                                path = "file://" + path;
                                Bitmap bm = ImageLoader.getInstance().loadImageSync(path, ImageLoadTool.optionsMsgBubble);
                                userIcon.setImageBitmap(bm);
                            }
                        }
                    }
                }
            }
            lastPhone = newPhone;

            upateLoginButton();
        }
    };

    TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            upateLoginButton();
        }
    };

    private void upateLoginButton() {
        // Only emptiness is checked here; the phone format is checked later, in loginButton.
        if (editName.getText().length() == 0) {
            loginButton.setEnabled(false);
        } else if (editPassword.getText().length() == 0) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }

    private void onLoginSucess(JSONObject json) {
        // Settings are saved from the response before the app-wide loginInit runs.
        SettingMgr.instance(this).onLoginSuccess(json);
        ZozoApp.getInstance().loginInit();

        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the login screen, so Back from MainActivity does not return to it.
        finish();
    }

    @Override
    public void onLogout() {
        Log.d("[ZOZO]", "A1_LoginActivity onLogout");
    }

    @Override
    public void onClick(View view) {
        // Routes taps from the three views that init registered with this listener; any other id
        // is ignored.
        switch (view.getId()) {
            case R.id.loginButton:
                loginButton();
                break;
            case R.id.loginFail:
                loginFail();
                break;
            case R.id.register:
                register();
                break;
        }
    }

    // 登录界面的注册页面返回到登录界面。
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("[ZOZO]", String.format("resultRegiter = %d", resultCode));
        // Any child screen that returns RESULT_OK closes the login screen as well; other result
        // codes keep it open.
        if (resultCode == RESULT_OK) { //返回结果成功时关闭本界面
            this.finish();
        }
    }
}
