package com.pelmevex.zozo.dreams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.comeAcross.ComeAcrossAboutMeActivity;
import com.pelmevex.zozo.activity.comeAcross.ComeAcrossMeActivity;
import com.pelmevex.zozo.activity.comeAcross.ComeAcrossMeSetting;
import com.pelmevex.zozo.activity.comeAcross.MainComeAcrossActivity;
import com.pelmevex.zozo.common.photopick.ImageInfo;
import com.pelmevex.zozo.dialog.ComeAcrossThumbDialog;
import com.pelmevex.zozo.dialog.CommonDialog;
import com.pelmevex.zozo.common.photopick.PhotoPickActivity;
import com.pelmevex.zozo.model.Login;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import zozostub.DreamsApi;

/** The come-across cards (func tab > 遇见). */
public class ComeAcrossTest extends DreamsTestBase {

    private MainComeAcrossActivity openCards(MainActivity main) {
        main.findViewById(R.id.tab_func).performClick();
        idle();
        main.findViewById(R.id.func_meet).performClick();
        return next(MainComeAcrossActivity.class);
    }

    private static Map<String, String> card(String name, String fsex) {
        Map<String, String> m = new HashMap<>();
        m.put("name", name);
        m.put("fsex", fsex);
        m.put("slogan", "hi from " + name);
        return m;
    }

    @Test
    public void withoutMyCardTheAppLeadsToSettingIt() throws Exception {
        MainActivity main = logInAs("13700000041", "secret1");
        openCards(main);
        waitFor("the question to set my card", () -> dialogSays("您还没有设置偶遇 信息"));
        clickDialog(R.id.ok);
        ComeAcrossMeActivity me = next(ComeAcrossMeActivity.class);

        // my card's picture, from the album
        long gk = Login.instance().globalkey;
        File jpg = new File(me.getCacheDir(), "card.jpg");
        try (FileOutputStream o = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(me).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // an album slot before any cover opens the picker too
        me.findViewById(R.id.iv_comeacross_perinfo_1).performClick();
        assertEquals(PhotoPickActivity.class.getName(),
                shadowOf(me).getNextStartedActivityForResult().intent.getComponent().getClassName());
        me.findViewById(R.id.ll_comeacross_uppic).performClick();
        Intent pick = shadowOf(me).getNextStartedActivityForResult().intent;
        assertEquals(PhotoPickActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<ImageInfo> chosen = new ArrayList<>();
        chosen.add(new ImageInfo("file://" + jpg.getAbsolutePath()));
        shadowOf(me).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", chosen));
        waitFor("my card on the server", () -> DreamsApi.cardField(server, gk, "album1") != null);
        String name = DreamsApi.cardField(server, gk, "album1");
        assertTrue(Files.isRegularFile(server.getDataDir().resolve("resource/meetpic/" + name)));

        // the settings send every field but mark only the radius as changed
        me.findViewById(R.id.bt_comeacross_setting).performClick();
        ComeAcrossMeSetting setting = next(ComeAcrossMeSetting.class);
        // and the age range, once dragged (the upper thumb, from 30)
        View ages = setting.findViewById(R.id.seekbar2);
        float x = ages.getWidth() * 0.6f;
        ages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        ages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        String max = ((TextView) setting.findViewById(R.id.tv_comeacross_setting_maxage)).getText().toString();
        assertTrue(max, Integer.parseInt(max) > 30);
        setting.findViewById(R.id.meet_info_restore).performClick();
        waitFor("the settings saved", setting::isFinishing);
        assertEquals(name, DreamsApi.cardField(server, gk, "album1"));
        assertEquals(null, DreamsApi.cardField(server, gk, "slogan"));
        assertEquals("18", DreamsApi.cardField(server, gk, "ageleft"));
        assertEquals(max, DreamsApi.cardField(server, gk, "ageright"));
    }

    @Test
    public void cardsOfTheWantedSexAndAFavourite() {
        MainActivity main = logInAs("13700000051", "secret1");
        long me = Login.instance().globalkey;
        long bob = server.addUser("13700000052", "x", "Bob");
        long dora = server.addUser("13700000053", "x", "Dora");
        Map<String, Object> girl = new HashMap<>();
        girl.put("sex", 1);
        zozostub.DiscoverProbe.profile(server, dora, girl);
        DreamsApi.setCard(server, me, card("Me", "1"));
        DreamsApi.setCard(server, bob, card("Bobby", "2"));
        DreamsApi.setCard(server, dora, card("Dori", "2"));

        MainComeAcrossActivity cards = openCards(main);
        ViewPager pager = cards.findViewById(R.id.come_across_viewpager);
        waitFor("the cards", () -> pager.getAdapter() != null);
        // only the women, as my card asks
        assertEquals(1, pager.getAdapter().getCount());
        View page = pager.getChildAt(0);
        assertEquals("Dori", ((TextView) page.findViewById(R.id.etv_come_across_name)).getText().toString());

        page.findViewById(R.id.iv_comeacross_adore).performClick();
        waitFor("the favourite", () -> DreamsApi.likedBy(server, me, true).equals(Collections.singleton(dora)));

        // likes are for members only: the server refuses and the app offers membership
        page.findViewById(R.id.iv_comeacross_thumbup).performClick();
        waitFor("the membership offer", () -> shownDialog() instanceof ComeAcrossThumbDialog);
        assertTrue(DreamsApi.likedBy(server, me, false).isEmpty());
    }

    private static void answerDialog(String text) {
        waitFor("the input dialog", () -> shownDialog() instanceof CommonDialog);
        android.app.Dialog d = shownDialog();
        ((EditText) d.findViewById(R.id.et_content)).setText(text);
        d.findViewById(R.id.submit).performClick();
        idle();
    }

    @Test
    public void aboutMeSavesMyNameAndShowsMySaying() {
        MainActivity main = logInAs("13700000061", "secret1");
        long gk = Login.instance().globalkey;
        DreamsApi.setCard(server, gk, card("Me", "2"));
        MainComeAcrossActivity cards = openCards(main);
        cards.findViewById(R.id.meet_info_setting).performClick();
        ComeAcrossMeActivity me = next(ComeAcrossMeActivity.class);
        me.findViewById(R.id.ll_come_across_meinfo).performClick();
        Intent asked = shadowOf(me).getNextStartedActivityForResult().intent;
        ComeAcrossAboutMeActivity about = next(ComeAcrossAboutMeActivity.class);

        about.findViewById(R.id.et_comeacross_nick_name).performClick();
        answerDialog(" Moon ");
        assertEquals("Moon", ((EditText) about.findViewById(R.id.et_comeacross_nick_name)).getText().toString());
        about.findViewById(R.id.et_comeacross_sign).performClick();
        answerDialog("night owl");
        about.findViewById(R.id.meet_info_aboutme_restore).performClick();
        assertTrue(about.isFinishing());

        // the server gets the name, the radius and the saying
        waitFor("my name on the card", () -> "Moon".equals(DreamsApi.cardField(server, gk, "name")));
        assertEquals("50", DreamsApi.cardField(server, gk, "radius"));
        assertEquals("night owl", DreamsApi.cardField(server, gk, "slogan"));

        shadowOf(me).receiveResult(asked, shadowOf(about).getResultCode(), shadowOf(about).getResultIntent());
        assertEquals("night owl", ((TextView) me.findViewById(R.id.come_across_my_saying)).getText().toString());
    }

    /** Logs in with a card named "Me" and opens its about-me screen from the cards' settings. */
    private ComeAcrossAboutMeActivity openAboutMe(String phone) {
        MainActivity main = logInAs(phone, "secret1");
        DreamsApi.setCard(server, Login.instance().globalkey, card("Me", "2"));
        openCards(main).findViewById(R.id.meet_info_setting).performClick();
        next(ComeAcrossMeActivity.class).findViewById(R.id.ll_come_across_meinfo).performClick();
        return next(ComeAcrossAboutMeActivity.class);
    }

    @Test
    public void aboutMeKeepsMyNameWhenItsDialogIsCancelled() {
        ComeAcrossAboutMeActivity about = openAboutMe("13700000091");
        long gk = Login.instance().globalkey;

        about.findViewById(R.id.et_comeacross_nick_name).performClick();
        waitFor("the input dialog", () -> shownDialog() instanceof CommonDialog);
        shownDialog().findViewById(R.id.cancel).performClick();
        idle();
        about.findViewById(R.id.meet_info_aboutme_restore).performClick();
        waitForAnswers();
        assertEquals("Me", DreamsApi.cardField(server, gk, "name"));
    }

    @Test
    public void aFavouriteOnACardWithAWideKey() {
        MainActivity main = logInAs("13700000071", "secret1");
        long me = Login.instance().globalkey;
        // globalkeys take five bytes, past the int range
        long dora = server.addServiceUser(5000000001L, "13700000072", "x", "Dora");
        DreamsApi.setCard(server, me, card("Me", "2"));
        DreamsApi.setCard(server, dora, card("Dori", "2"));
        ViewPager pager = openCards(main).findViewById(R.id.come_across_viewpager);
        waitFor("the card", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        pager.getChildAt(0).findViewById(R.id.iv_comeacross_adore).performClick();
        waitFor("the favourite", () -> DreamsApi.likedBy(server, me, true).equals(Collections.singleton(dora)));
    }

    @Test
    public void aboutMeShowsAndSendsTheFigurePicked() {
        ComeAcrossAboutMeActivity about = openAboutMe("13700000081");
        long gk = Login.instance().globalkey;

        about.findViewById(R.id.et_comeacross_body).performClick();
        android.support.v7.app.AlertDialog picker = shownDialog(android.support.v7.app.AlertDialog.class);
        com.pelmevex.zozo.view.WheelView wheel = picker.findViewById(R.id.wheel_view_wv);
        // the wheel dragged a little past the fourth figure, 丰满, and 确定 pressed before it settles back
        float row = wheel.itemHeightOuter;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 4.4f * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_MOVE, 10, row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, row, 0));
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("丰满", ((EditText) about.findViewById(R.id.et_comeacross_body)).getText().toString());
        about.findViewById(R.id.meet_info_aboutme_restore).performClick();
        waitFor("my figure on the card", () -> "3".equals(DreamsApi.cardField(server, gk, "figure")));
    }

    @Test
    public void turningTheAboutMePickersLeavesNoThreadBehind() {
        ComeAcrossAboutMeActivity about = openAboutMe("13700000101");
        waitForAnswers();
        int threads = 0;
        for (int field : new int[] {R.id.et_comeacross_body, R.id.et_comeacross_skin,
                R.id.et_comeacross_marriage, R.id.et_comeacross_emotion}) {
            about.findViewById(field).performClick();
            android.support.v7.app.AlertDialog picker = shownDialog(android.support.v7.app.AlertDialog.class);
            com.pelmevex.zozo.view.WheelView wheel = picker.findViewById(R.id.wheel_view_wv);
            // a drag up by 50 pixels, then let go: the wheel settles on a later item
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 10, 150, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, 150, 0));
            picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            if (threads == 0) {
                threads = Thread.getAllStackTraces().size();
            }
        }
        assertEquals(threads, Thread.getAllStackTraces().size());
    }
}
