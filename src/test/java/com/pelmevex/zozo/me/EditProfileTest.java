package com.pelmevex.zozo.me;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.F2_FriendViewActivity;
import com.pelmevex.zozo.activity.F3_SettingMineInfoActivity;
import com.pelmevex.zozo.activity.IndustrySelActivity;
import com.pelmevex.zozo.activity.QrcodeViewActivity;
import com.pelmevex.zozo.activity.SettingMLTextActivity;
import com.pelmevex.zozo.activity.SettingTextActivity;
import com.pelmevex.zozo.activity.VoiceRecordActivity;
import com.pelmevex.zozo.activity.magicBox.NewQRScanActivity;
import com.pelmevex.zozo.fragment.E0_FuncFragment;
import com.pelmevex.zozo.fragment.F0_MeFragment;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import zozostub.MeProbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edit my profile from the me tab (F3_SettingMineInfoActivity, member:updateuser, upavatar). */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest extends StubLoginTestBase {
    private long gk;

    @Before
    public void setUp() throws Exception {
        gk = startAndLogInAlice("13800000002", "secret2");
        main.findViewById(R.id.tab_me).performClick();
    }

    private F3_SettingMineInfoActivity openProfile() {
        AppRun.fragmentView(main, F0_MeFragment.class).findViewById(R.id.morearrow).performClick();
        return open(main, F3_SettingMineInfoActivity.class);
    }

    /** Types text into the SettingTextActivity that the profile opened and saves it; returns the screen. */
    private SettingTextActivity editText(Activity profile, String text) {
        Intent i = startedBy(profile, SettingTextActivity.class);
        SettingTextActivity st = Robolectric.buildActivity(SettingTextActivity.class, i).setup().get();
        ((EditText) st.findViewById(R.id.editview)).setText(text);
        shadowOf(st).clickMenuItem(R.id.submit);
        return st;
    }

    @Test
    public void renameAndChangeSexAreSavedOnTheServer() {
        F3_SettingMineInfoActivity profile = openProfile();
        View nickname = profile.findViewById(R.id.nicknamelayout);
        nickname.performClick();
        SettingTextActivity st = editText(profile, "Bob");
        assertTrue(st.isFinishing());
        shadowOf(profile).receiveResult(shadowOf(profile).peekNextStartedActivityForResult().intent,
                shadowOf(st).getResultCode(), shadowOf(st).getResultIntent());
        assertEquals("Bob", ((TextView) nickname.findViewById(R.id.righttext)).getText().toString());

        // The signature is edited on the multi-line text screen.
        profile.findViewById(R.id.tagslayout).performClick();
        Intent ml = startedBy(profile, SettingMLTextActivity.class);
        SettingMLTextActivity mlt = Robolectric.buildActivity(SettingMLTextActivity.class, ml).setup().get();
        ((EditText) mlt.findViewById(R.id.editview)).setText("Coffee first");
        shadowOf(mlt).clickMenuItem(R.id.submit);
        shadowOf(profile).receiveResult(ml, shadowOf(mlt).getResultCode(), shadowOf(mlt).getResultIntent());

        profile.findViewById(R.id.sexlayout).performClick();
        AppRun.clickDialogItem(1);

        shadowOf(profile).clickMenuItem(R.id.submit);
        AppRun.waitFor(profile::isFinishing);

        assertEquals("Bob", MeProbe.name(server, gk));
        assertEquals(1, MeProbe.sex(server, gk));
        assertEquals("Coffee first", MeProbe.profile(server, gk, "sign"));
        assertEquals("Bob", Login.instance().curLoginUser.name);
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
    }

    @Test
    public void anEmptyNameIsRefused() {
        F3_SettingMineInfoActivity profile = openProfile();
        profile.findViewById(R.id.nicknamelayout).performClick();
        SettingTextActivity st = editText(profile, "");
        // the editor gets its length hint as text
        assertEquals(profile.getString(R.string.setting_textlen_max20),
                String.valueOf(((EditText) st.findViewById(R.id.editview)).getHint()));
        assertFalse(st.isFinishing());
        assertEquals(profile.getString(R.string.setting_textlen_0), ShadowToast.getTextOfLatestToast());
        assertEquals("Alice", MeProbe.name(server, gk));
    }

    @Test
    public void aValueOverTheLimitIsCutWhenTheEditorOpens() {
        String value = "abcdefghijklmnopqrstuvwxyz";
        Intent i = new Intent(main, SettingTextActivity.class)
                .putExtra(SettingTextActivity.EXTRA_STVALUE, value).putExtra(SettingTextActivity.EXTRA_STMAXWORDS, 20);
        SettingTextActivity st = Robolectric.buildActivity(SettingTextActivity.class, i).setup().get();
        assertEquals(value.substring(0, 20), ((EditText) st.findViewById(R.id.editview)).getText().toString());
        Intent ml = new Intent(main, SettingMLTextActivity.class)
                .putExtra(SettingMLTextActivity.EXTRA_STVALUE, value).putExtra(SettingMLTextActivity.EXTRA_STMAXWORDS, 20);
        SettingMLTextActivity mlt = Robolectric.buildActivity(SettingMLTextActivity.class, ml).setup().get();
        assertEquals(value.substring(0, 20), ((EditText) mlt.findViewById(R.id.editview)).getText().toString());
    }

    @Test
    public void newAvatarIsUploaded() throws Exception {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        F3_SettingMineInfoActivity profile = openProfile();
        profile.findViewById(R.id.avatarlayout).performClick();
        // The one-time content warning closes itself after 10 s; then camera or gallery.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        AppRun.clickDialogItem(1);
        Intent gallery = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());

        File picked = File.createTempFile("picked", ".jpg");
        Files.write(picked.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(profile).getNextStartedActivity();
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(picked.toPath(), new File(out.getPath()).toPath());
        assertEquals("", MeProbe.avatar(server, gk));
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());

        AppRun.waitFor(() -> !MeProbe.avatar(server, gk).isEmpty());
        File stored = server.getDataDir().resolve("resource/avatar/" + MeProbe.avatar(server, gk)).toFile();
        assertTrue(stored.isFile());
        AppRun.waitFor(() -> profile.getString(R.string.setting_upload_avatar_ok).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void dialectRecordingAndBirthdayAreSaved() throws Exception {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        F3_SettingMineInfoActivity profile = openProfile();
        profile.findViewById(R.id.anew).performClick();
        Intent rec = startedBy(profile, VoiceRecordActivity.class);
        // What the recorder hands back: the recorded file and its length.
        File voice = File.createTempFile("dialect", ".spx");
        Files.write(voice.toPath(), new byte[]{'O', 'g', 'g', 'S', 1, 2, 3});
        shadowOf(profile).receiveResult(rec, Activity.RESULT_OK,
                new Intent().putExtra("path", voice.getPath()).putExtra("time", 3));
        assertEquals("3秒", ((TextView) profile.findViewById(R.id.g11_announcemendetails_recordfile)).getText().toString());

        profile.findViewById(R.id.birthlayout).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1991, 4, 20);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> !picker.isShowing());
        assertEquals("1991-05-20", ((TextView) profile.findViewById(R.id.birthlayout).findViewById(R.id.righttext)).getText().toString());

        shadowOf(profile).clickMenuItem(R.id.submit);
        AppRun.waitFor(profile::isFinishing);
        String dialect = (String) MeProbe.profile(server, gk, "dialect");
        assertTrue(server.getDataDir().resolve("resource/dialect/" + dialect).toFile().isFile());
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis((Long) MeProbe.profile(server, gk, "birth") * 1000);
        assertEquals(1991, c.get(java.util.Calendar.YEAR));
        assertEquals(20, c.get(java.util.Calendar.DAY_OF_MONTH));
    }

    /** Reads the industry list from assets/hangye.json (the assets must be in the resource apk). */
    @Test
    public void industryIsPickedAndSaved() {
        F3_SettingMineInfoActivity profile = openProfile();
        profile.findViewById(R.id.industrylayout).performClick();
        Intent i = startedBy(profile, IndustrySelActivity.class);
        IndustrySelActivity sel = Robolectric.buildActivity(IndustrySelActivity.class, i).setup().get();
        ListView main = sel.findViewById(R.id.mainlist);
        main.getAdapter().getView(1, null, main).performClick();
        ListView sub = sel.findViewById(R.id.sublist);
        sub.getAdapter().getView(1, null, sub).performClick();
        shadowOf(sel).clickMenuItem(R.id.submit);
        shadowOf(profile).receiveResult(i, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
        assertEquals("保险", ((TextView) profile.findViewById(R.id.industrylayout).findViewById(R.id.righttext)).getText().toString());
        shadowOf(profile).clickMenuItem(R.id.submit);
        AppRun.waitFor(profile::isFinishing);
        assertEquals(202L, MeProbe.profile(server, gk, "hangye"));
    }

    @Test
    public void qrCardOpensWithMyCode() {
        F3_SettingMineInfoActivity profile = openProfile();
        profile.findViewById(R.id.comcode).performClick();
        QrcodeViewActivity qr = open(profile, QrcodeViewActivity.class);
        assertTrue(qr.getIntent().getStringExtra("url").endsWith("resource/erwm/member_" + gk + ".png"));
        ImageView card = qr.findViewById(R.id.qrimg_qu_net);
        AppRun.waitFor(() -> qrText(card) != null);

        // the card scanned from the discover tab opens my profile
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        main.findViewById(R.id.tab_func).performClick();
        AppRun.fragmentView(main, E0_FuncFragment.class).findViewById(R.id.func_scan).performClick();
        NewQRScanActivity scanner = open(main, NewQRScanActivity.class);
        scanner.handleResult(qrText(card));
        Intent friend = startedBy(scanner, F2_FriendViewActivity.class);
        assertEquals(gk, ((User) friend.getSerializableExtra(F2_FriendViewActivity.EXTRA_CURUSER)).globalkey);
    }
}
