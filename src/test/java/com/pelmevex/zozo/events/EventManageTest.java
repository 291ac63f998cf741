package com.pelmevex.zozo.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.Manifest;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.SettingMLTextActivity;
import com.pelmevex.zozo.activity.SettingTextActivity;
import com.pelmevex.zozo.activity.home.K10_1_1_AplayManagerActivity;
import com.pelmevex.zozo.activity.home.K1_2_EventDetailActivity;
import com.pelmevex.zozo.activity.home.K1_4_TicketActivity;
import com.pelmevex.zozo.activity.home.K9_1_1_AplayManagerActivity;
import com.pelmevex.zozo.activity.home.K9_1_1_HDManagerActivity;
import com.pelmevex.zozo.activity.home.K9_1_1_ModifiedHD;
import com.pelmevex.zozo.activity.home.K9_1_MeissueActivity;
import com.pelmevex.zozo.activity.home.K9_1_TicketResultActivity;
import com.pelmevex.zozo.activity.home.K9_CheckTicketActivity;
import com.pelmevex.zozo.activity.home.K9_SponsorActivity;
import com.pelmevex.zozo.activity.home.K9_TicketInputActivity;
import com.pelmevex.zozo.activity.magicBox.NewQRScanActivity;
import com.pelmevex.zozo.pay.GalleryPicks;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import zozostub.EventsApi;

/**
 * The host manages an event from "my events" on the me tab (edits it,
 * exports and mails its list, deletes it) and names a ticket checker, who scans a ticket from the
 * discover tab's scanner, then checks by number.
 */
public class EventManageTest extends EventsTestBase {

    /** The host's "my events" from the me tab, then the first event's manager. */
    private K9_1_1_HDManagerActivity manageFirstEvent(long gk, String phone) {
        ListView mine = myEvents(gk, phone).findViewById(R.id.listView);
        waitFor("my events", () -> mine.getAdapter().getCount() > 0);
        rows(mine).get(0).performClick();
        K9_1_1_HDManagerActivity manager = next(K9_1_1_HDManagerActivity.class);
        GridView grid = manager.findViewById(R.id.gridview);
        waitFor("the manager's items", () -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 7);
        return manager;
    }

    private static View cell(GridView grid, int position) {
        layout(grid);
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private K9_1_TicketResultActivity checkTicket(K9_TicketInputActivity input, String number) {
        type(input, R.id.editview, number);
        input.findViewById(R.id.checkBtn).performClick();
        return next(K9_1_TicketResultActivity.class);
    }

    @Test
    public void hostNamesACheckerWhoChecksTicketsOnce() throws Exception {
        long host = server.addUser("13900000061", "secret1", "Host");
        long ann = server.addUser("13900000062", "secret1", "Ann");
        long bob = server.addUser("13900000063", "secret1", "Bob");
        long now = now();
        int aid = EventsApi.addEvent(server, host, "Book club", "<p>Books</p>", now + DAY, now + 2 * DAY,
                "Library", "0", 0, 0);
        EventsApi.signUp(server, aid, ann);
        String bobTicket = EventsApi.signUp(server, aid, bob);

        K9_1_1_HDManagerActivity manager = manageFirstEvent(host, "13900000061");
        GridView grid = manager.findViewById(R.id.gridview);

        cell(grid, 0).performClick();
        K9_1_1_AplayManagerActivity applicants = next(K9_1_1_AplayManagerActivity.class);
        ListView list = applicants.findViewById(R.id.listView);
        waitFor("the sign-ups", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        rows(list);
        assertTrue(visibleTexts(list).toString(), visibleTexts(list).contains("Ann"));
        assertTrue(visibleTexts(list).contains("Bob"));

        cell(grid, 5).performClick();
        K10_1_1_AplayManagerActivity checkers = next(K10_1_1_AplayManagerActivity.class);
        ListView people = checkers.findViewById(R.id.listView);
        waitFor("the sign-ups", () -> people.getAdapter() != null && people.getAdapter().getCount() >= 2);
        List<View> rows = rows(people);
        for (View r : rows) {
            if (visibleTexts(r).contains("Ann")) {
                r.performClick();
            }
        }
        clickText(checkers.getWindow().getDecorView(), checkers.getString(R.string.btn_dialog_ok));

        // Ann scans Bob's ticket in the discover tab's scanner, which hands it to the ticket
        // scanner: once, then never again by its number; a wrong number says so
        otherPhone();
        MainActivity main = startAndLogIn(ann, "13900000062", "secret1");
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.tab_func).performClick();
        idle();
        main.findViewById(R.id.func_scan).performClick();
        String code = EventsApi.ticketCode(server, aid, bob);
        next(NewQRScanActivity.class).handleResult(code);
        // the checker's scanner takes the code it was handed and checks it at once
        next(K9_CheckTicketActivity.class);
        K9_1_TicketResultActivity ok = next(K9_1_TicketResultActivity.class);
        assertTrue(visibleTexts(ok.getWindow().getDecorView()).toString(),
                visibleTexts(ok.getWindow().getDecorView()).contains("Book club"));

        ok.findViewById(R.id.checkBtn).performClick();
        K9_CheckTicketActivity scan = next(K9_CheckTicketActivity.class);
        clickText(scan.getWindow().getDecorView(), scan.getString(R.string.k11_ticket_pwd_title));
        K9_1_TicketResultActivity twice = checkTicket(next(K9_TicketInputActivity.class), bobTicket);
        assertEquals("已验过票,不能重复验票", text(twice, R.id.failmsg));

        twice.findViewById(R.id.checkBtn).performClick();
        String other = bobTicket.startsWith("1") ? "2" + bobTicket.substring(1) : "1" + bobTicket.substring(1);
        K9_1_TicketResultActivity bad = checkTicket(next(K9_TicketInputActivity.class), other);
        assertEquals("验票失败,不是活动的门票", text(bad, R.id.failmsg));

        // Ann finds the event among those she checks tickets for
        meEntry(main, R.id.check_tickets);
        ListView checks = next(K9_1_MeissueActivity.class).findViewById(R.id.listView);
        waitFor("the events she checks", () -> checks.getAdapter().getCount() > 0);
        assertTrue(visibleTexts(rows(checks).get(0)).toString(), visibleTexts(rows(checks).get(0)).contains("Book club"));

        // Bob's ticket, from his tickets on the me tab, reads checked and names the host
        otherPhone();
        meEntry(startAndLogIn(bob, "13900000063", "secret1"), R.id.my_tickets);
        ListView tickets = next(K9_1_MeissueActivity.class).findViewById(R.id.listView);
        waitFor("his tickets", () -> tickets.getAdapter().getCount() > 0);
        rows(tickets).get(0).performClick();
        K1_4_TicketActivity ticket = next(K1_4_TicketActivity.class);
        waitFor("the ticket", () -> bobTicket.equals(text(ticket, R.id.ticket_num_tv).replace(" ", "")));
        assertEquals("已验票", text(ticket, R.id.ticket_state_tv));
        assertEquals("Host", text(ticket, R.id.event_zbf_tv));
    }

    @Test
    public void theSignUpListShowsEachOnesIntroduction() throws Exception {
        // Ann saves her introduction from "my events" before she signs up
        long ann = server.addUser("13900000069", "secret1", "Ann");
        myEvents(ann, "13900000069").findViewById(R.id.sponsor).performClick();
        K9_SponsorActivity profile = next(K9_SponsorActivity.class);
        waitFor("the empty profile", () -> "未填写".equals(text(profile, R.id.righttext1)));
        profile.findViewById(R.id.hostname).performClick();
        ShadowActivity.IntentForResult name = GalleryPicks.started(profile, SettingTextActivity.class);
        shadowOf(profile).receiveResult(name.intent, Activity.RESULT_OK, new Intent().putExtra("editvalue", "Ann Reads"));
        profile.findViewById(R.id.hostintryduse).performClick();
        ShadowActivity.IntentForResult present = GalleryPicks.started(profile, SettingMLTextActivity.class);
        shadowOf(profile).receiveResult(present.intent, Activity.RESULT_OK, new Intent().putExtra("editvalue", "Reads on Fridays"));
        idle();
        GalleryPicks.pickLogoFromGallery(profile, GalleryPicks.jpeg(profile, "ann.jpg"));
        GalleryPicks.save(profile);
        waitForToast("成功提交");

        long host = server.addUser("13900000070", "secret1", "Host");
        int aid = EventsApi.addEvent(server, host, "Book club", "<p>Books</p>", now() + DAY, now() + 2 * DAY,
                "Library", "0", 0, 0);
        EventsApi.signUp(server, aid, ann);
        otherPhone();
        cell(manageFirstEvent(host, "13900000070").findViewById(R.id.gridview), 0).performClick();
        ListView list = next(K9_1_1_AplayManagerActivity.class).findViewById(R.id.listView);
        waitFor("the sign-ups", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 1);
        rows(list);
        assertTrue(visibleTexts(list).toString(), visibleTexts(list).contains("Reads on Fridays"));
    }

    @Test
    public void someoneNeitherHostNorCheckerMayNotCheckATicket() {
        long host = server.addUser("13900000066", "secret1", "Host");
        long ann = server.addUser("13900000067", "secret1", "Ann");
        long carl = server.addUser("13900000068", "secret1", "Carl");
        int aid = EventsApi.addEvent(server, host, "Quiz night", "<p>Quiz</p>", now() + DAY, now() + 2 * DAY,
                "Pub", "0", 0, 0);
        EventsApi.signUp(server, aid, ann);

        MainActivity main = startAndLogIn(carl, "13900000068", "secret1");
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.tab_func).performClick();
        idle();
        main.findViewById(R.id.func_scan).performClick();
        next(NewQRScanActivity.class).handleResult(EventsApi.ticketCode(server, aid, ann));
        next(K9_CheckTicketActivity.class);
        waitFor("the refusal", () -> shownDialog() != null
                && visibleTexts(shownDialog().getWindow().getDecorView()).contains("您未被授权对此活动进行验票"));
    }

    @Test
    public void hostMovesTheEndThenExportsAndMailsTheList() throws Exception {
        long host = server.addUser("13900000065", "secret1", "Host");
        long ann = server.addUser("13900000066", "secret1", "Ann");
        int aid = EventsApi.addEvent(server, host, "Quiz night", "<p>Quiz</p>", now() + DAY, now() + 2 * DAY,
                "Pub", "0", 0, 0);
        EventsApi.signUp(server, aid, ann);
        K9_1_1_HDManagerActivity manager = manageFirstEvent(host, "13900000065");
        GridView grid = manager.findViewById(R.id.gridview);

        // the end moves a day later
        cell(grid, 1).performClick();
        K9_1_1_ModifiedHD edit = next(K9_1_1_ModifiedHD.class);
        waitFor("the event to edit", () -> "Quiz night".equals(text(edit, R.id.edittitle)));
        edit.findViewById(R.id.event_endtime_tv2).performClick();
        AlertDialog picker = (AlertDialog) shownDialog();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 3);
        find(picker.getWindow().getDecorView(), DatePicker.class)
                .updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        clickText(edit.getWindow().getDecorView(), "修改");
        waitForToast("修改成功");
        cell(grid, 4).performClick();
        K1_2_EventDetailActivity shown = next(K1_2_EventDetailActivity.class);
        String day = new SimpleDateFormat("MM-dd").format(end.getTime());
        waitFor("the new end", () -> text(shown, R.id.event_time_tv).contains("至 " + day));

        // the list's link is copied, then mailed
        cell(grid, 2).performClick();
        idle();
        clickText(manager.getWindow().getDecorView(), "复制下载链接");
        waitFor("the copied link", () -> shownDialog() != null
                && visibleTexts(shownDialog().getWindow().getDecorView()).contains("网址已复制"));
        clickDialog(R.id.ok);
        ClipboardManager cb = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        String link = cb.getPrimaryClip().getItemAt(0).getText().toString();
        String file = link.replace("http://www.appserver.example/", "");
        assertTrue(new String(Files.readAllBytes(server.getDataDir().resolve(file)), "UTF-8").contains("Ann"));

        cell(grid, 2).performClick();
        idle();
        clickText(manager.getWindow().getDecorView(), "发送到邮箱");
        Dialog ask = shownDialog();
        ((EditText) ask.findViewById(R.id.eidttext)).setText("host@club.example");
        ((android.support.v7.app.AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the mail", () -> EventsApi.mails(server).size() == 1);
        String[] mail = EventsApi.mails(server).get(0);
        assertEquals("host@club.example", mail[0]);
        assertEquals("Quiz night", mail[1]);
        // the mail carries a fresh export of the list
        assertTrue(new String(Files.readAllBytes(server.getDataDir().resolve(mail[2])), "UTF-8").contains("Ann"));
    }

    @Test
    public void hostDeletesTheEvent() {
        long host = server.addUser("13900000064", "secret1", "Host");
        long now = now();
        int aid = EventsApi.addEvent(server, host, "Chess", "<p>Chess</p>", now + DAY, now + 2 * DAY,
                "Park", "0", 0, 0);

        K9_1_1_HDManagerActivity manager = manageFirstEvent(host, "13900000064");
        GridView grid = manager.findViewById(R.id.gridview);
        cell(grid, 6).performClick();
        shownDialog().findViewById(R.id.ok).performClick();
        waitFor("the event to go", () -> !EventsApi.exists(server, aid));
        assertTrue(manager.isFinishing());
        assertFalse(EventsApi.exists(server, aid));
    }
}
