package com.pelmevex.zozo.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.home.K10_1_1_AplayManagerActivity;
import com.pelmevex.zozo.activity.home.K9_1_1_AplayManagerActivity;
import com.pelmevex.zozo.activity.home.K9_1_1_HDManagerActivity;
import com.pelmevex.zozo.activity.home.K9_1_MeissueActivity;
import com.pelmevex.zozo.activity.home.K9_1_TicketResultActivity;
import com.pelmevex.zozo.activity.home.K9_CheckTicketActivity;
import com.pelmevex.zozo.activity.home.K9_TicketInputActivity;
import com.pelmevex.zozo.pay.PayAppTestBase;

import java.util.List;

import org.junit.Test;

import zozostub.EventsApi;

/**
 * Issue 10, jobs 85 to 87: the host manages an event from "my events" (K9_1_MeissueActivity, which
 * no screen starts), names a ticket checker, who then checks tickets by number.
 */
public class EventManageTest extends PayAppTestBase {

    private static final long DAY = 86400;

    /** "My events" of the given type (1 hosted, 4 tickets to check), then the first event. */
    private void openFirstEvent(int type) {
        Intent i = new Intent(app(), K9_1_MeissueActivity.class).putExtra("type", type);
        K9_1_MeissueActivity mine = open(K9_1_MeissueActivity.class, i);
        ListView list = mine.findViewById(R.id.listView);
        waitFor("my events", () -> list.getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount() > 0);
        rows(list).get(0).performClick();
    }

    private static View cell(GridView grid, int position) {
        layout(grid);
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private static View viewWithText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = viewWithText(((ViewGroup) v).getChildAt(i), text);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    private static void clickText(Activity a, String text) {
        View v = viewWithText(a.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" on " + a.getClass().getSimpleName(), v);
        v.performClick();
        idle();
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
        long now = System.currentTimeMillis() / 1000;
        int aid = EventsApi.addEvent(server, host, "Book club", "<p>Books</p>", now + DAY, now + 2 * DAY,
                "Library", "0", 0, 0);
        EventsApi.signUp(server, aid, ann);
        String bobTicket = EventsApi.signUp(server, aid, bob);

        startAndLogIn(host, "13900000061", "secret1");
        openFirstEvent(1);
        K9_1_1_HDManagerActivity manager = next(K9_1_1_HDManagerActivity.class);
        GridView grid = manager.findViewById(R.id.gridview);
        waitFor("the manager's items", () -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 7);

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
        clickText(checkers, checkers.getString(R.string.btn_dialog_ok));

        // Ann checks Bob's ticket by its number: once, then never again; a wrong number says so
        otherPhone();
        startAndLogIn(ann, "13900000062", "secret1");
        waitFor("Ann to be a checker", () -> {
            openFirstEventIfListed();
            return checkerScreenOpened;
        });
        K9_CheckTicketActivity scan = next(K9_CheckTicketActivity.class);
        clickText(scan, scan.getString(R.string.k11_ticket_pwd_title));
        K9_TicketInputActivity input = next(K9_TicketInputActivity.class);
        K9_1_TicketResultActivity ok = checkTicket(input, bobTicket);
        assertTrue(visibleTexts(ok.getWindow().getDecorView()).toString(),
                visibleTexts(ok.getWindow().getDecorView()).contains("Book club"));

        K9_TicketInputActivity again = open(K9_TicketInputActivity.class, new Intent(app(), K9_TicketInputActivity.class));
        K9_1_TicketResultActivity twice = checkTicket(again, bobTicket);
        assertEquals("已验过票,不能重复验票", text(twice, R.id.failmsg));

        K9_TicketInputActivity wrong = open(K9_TicketInputActivity.class, new Intent(app(), K9_TicketInputActivity.class));
        String other = bobTicket.startsWith("1") ? "2" + bobTicket.substring(1) : "1" + bobTicket.substring(1);
        K9_1_TicketResultActivity bad = checkTicket(wrong, other);
        assertEquals("验票失败,不是活动的门票", text(bad, R.id.failmsg));
    }

    private boolean checkerScreenOpened;

    private void openFirstEventIfListed() {
        Intent i = new Intent(app(), K9_1_MeissueActivity.class).putExtra("type", 4);
        K9_1_MeissueActivity mine = open(K9_1_MeissueActivity.class, i);
        ListView list = mine.findViewById(R.id.listView);
        waitFor("the list", () -> !mine.isFinishing());
        settle(500);
        if (list.getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount() > 0) {
            rows(list).get(0).performClick();
            checkerScreenOpened = true;
        }
    }

    @Test
    public void hostDeletesTheEvent() {
        long host = server.addUser("13900000064", "secret1", "Host");
        long now = System.currentTimeMillis() / 1000;
        int aid = EventsApi.addEvent(server, host, "Chess", "<p>Chess</p>", now + DAY, now + 2 * DAY,
                "Park", "0", 0, 0);

        startAndLogIn(host, "13900000064", "secret1");
        openFirstEvent(1);
        K9_1_1_HDManagerActivity manager = next(K9_1_1_HDManagerActivity.class);
        GridView grid = manager.findViewById(R.id.gridview);
        waitFor("the manager's items", () -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 7);
        cell(grid, 6).performClick();
        shownDialog().findViewById(R.id.ok).performClick();
        waitFor("the event to go", () -> !EventsApi.exists(server, aid));
        assertTrue(manager.isFinishing());
        assertFalse(EventsApi.exists(server, aid));
    }
}
