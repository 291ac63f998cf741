package com.pelmevex.zozo.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.home.K1_2_EventDetailActivity;
import com.pelmevex.zozo.activity.home.K1_3_CommentActivity;
import com.pelmevex.zozo.activity.home.K1_4_TicketActivity;

import com.pelmevex.zozo.groups.OtherUser;

import org.junit.Test;

import zozostub.EventsApi;

/**
 * An event found in the search tab, signed up for (once only), followed,
 * its group joined and commented.
 */
public class EventDetailTest extends EventsTestBase {

    private static void reply(K1_2_EventDetailActivity detail, String text) {
        advance(100); // the dialog asks for the keyboard 50 ms after it shows

        Fragment f = detail.getSupportFragmentManager().findFragmentByTag("dialog_acceptance");
        assertNotNull("no comment dialog", f);
        View root = ((DialogFragment) f).getDialog().getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.editview)).setText(text);
        root.findViewById(R.id.okbtn).performClick();
        idle();
    }

    @Test
    public void signUpGetsATicketOnceThenFollowJoinTheGroupAndComment() throws Exception {
        long host = server.addUser("13900000051", "secret1", "Host");
        long ann = server.addUser("13900000052", "secret1", "Ann");
        OtherUser hostApp = new OtherUser(server, "13900000051", "secret1");
        long group = hostApp.post("community.php", "crecomm", "roomname", "Tea lovers", "city", 0, "avatar", "",
                "mode", 3, "descr", "tea", "jointype", 0, "allread", 0).getLong("roomid");
        long now = System.currentTimeMillis() / 1000;
        int aid = EventsApi.addEvent(server, host, "Spring tea party", "<p>Tea</p>", now + DAY, now + 2 * DAY,
                "Town hall", "0", 50, group);

        K1_2_EventDetailActivity detail = findEvent(ann, "13900000052", "tea");
        assertEquals("Spring tea party", text(detail, R.id.title_tv));

        // the event's group is for those who signed up
        detail.findViewById(R.id.toolbar_groupchat).performClick();
        assertTrue(visibleTexts(shownDialog().getWindow().getDecorView()).contains("请先参加活动"));
        shownDialog().dismiss();

        detail.findViewById(R.id.toolbar_apply).performClick();
        waitForToast("报名成功");
        String ticket = EventsApi.ticketOf(server, aid, ann);
        assertNotNull(ticket);
        K1_4_TicketActivity shown = next(K1_4_TicketActivity.class);
        assertEquals(ticket, text(shown, R.id.ticket_num_tv).replace(" ", ""));
        ImageView code = shown.findViewById(R.id.ticket_erwm);
        waitFor("the ticket's QR code", () -> qrText(code) != null);
        String[] scanned = qrText(code).split("#");
        assertEquals("pelmevex#eventapgk#" + aid, scanned[0] + "#" + scanned[1] + "#" + scanned[2]);
        assertEquals(ann + "#" + ticket, scanned[4] + "#" + scanned[5]);

        // a second tap shows the same ticket, fetched by its number
        detail.findViewById(R.id.toolbar_apply).performClick();
        K1_4_TicketActivity again = next(K1_4_TicketActivity.class);
        waitFor("the ticket", () -> ticket.equals(text(again, R.id.ticket_num_tv).replace(" ", "")));

        detail.findViewById(R.id.focus).performClick();
        waitForToast("关注成功");

        // signed up, Ann joins the event's group
        detail.findViewById(R.id.toolbar_groupchat).performClick();
        waitForToast("您已加入群,现在可以群聊了.");
        assertEquals(2, hostApp.post("chatroomz.php", "fetchmembers", "roomid", group, "page", 1)
                .getJSONArray("data").length());

        for (int i = 0; i < 25; i++) {
            hostApp.post("roomdiscu.php", "applyac", "aid", aid, "content", "Note " + i);
        }
        detail.findViewById(R.id.toolbar_comment).performClick();
        reply(detail, "Count me in");
        waitForToast("评论成功");
        detail.findViewById(R.id.commentmore_tv).performClick();
        K1_3_CommentActivity comments = next(K1_3_CommentActivity.class);
        ListView list = comments.findViewById(R.id.commentListView);
        waitFor("the comment", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertTrue(visibleTexts(rows(list).get(0)).toString(), visibleTexts(rows(list).get(0)).contains("Count me in"));
        // the last row asks for the next page, after the oldest comment shown so far
        waitFor("the first page", () -> list.getAdapter().getCount() == 20);
        list.getAdapter().getView(19, null, list);
        waitFor("the older comments", () -> list.getAdapter().getCount() == 26);
    }

    @Test
    public void theCommentDialogClosedAtOnceLeavesTheEventOpen() {
        long host = server.addUser("13900000055", "secret1", "Host");
        long cy = server.addUser("13900000056", "secret1", "Cy");
        EventsApi.addEvent(server, host, "Night run", "<p>Run</p>", now() + DAY, now() + 2 * DAY, "Park gate", "0", 0, 0);
        K1_2_EventDetailActivity detail = findEvent(cy, "13900000056", "run");
        detail.findViewById(R.id.toolbar_comment).performClick();
        idle();
        DialogFragment f = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("dialog_acceptance");
        f.getDialog().findViewById(R.id.cancelbtn).performClick();
        advance(100); // past the keyboard request posted 50 ms after the dialog showed
        assertEquals("Night run", text(detail, R.id.title_tv));
    }

    @Test
    public void signingUpTwiceIsRefused() {
        long host = server.addUser("13900000053", "secret1", "Host");
        long bea = server.addUser("13900000054", "secret1", "Bea");
        int aid = EventsApi.addEvent(server, host, "Autumn walk", "<p>Walk</p>", now() + DAY, now() + 2 * DAY,
                "Park gate", "0", 0, 0);
        K1_2_EventDetailActivity detail = findEvent(bea, "13900000054", "walk");

        // Bea signs up on the event's web page while the screen is open, then taps sign up
        String ticket = EventsApi.signUp(server, aid, bea);
        detail.findViewById(R.id.toolbar_apply).performClick();
        waitForToast("您已报名,不能重复报名");
        assertEquals(ticket, EventsApi.ticketOf(server, aid, bea));
    }
}
