package com.pelmevex.zozo.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.C1_ChatActivity;
import com.pelmevex.zozo.activity.F8_5_PayActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.club.ClubDetail_1Activity;
import com.pelmevex.zozo.activity.club.ClubcenterActivity;
import com.pelmevex.zozo.activity.club.ClupPayActivity;
import com.pelmevex.zozo.message.XChatModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import zozostub.ChatPeer;
import zozostub.PayApi;

/**
 * "Read quietly": for a non-member the long-press menu offers the club, which sells V1 from
 * the balance; after the next login the menu opens the chat without marking it read.
 */
public class QuietReadingTest extends MsgTestBase {

    @Test
    public void aMemberReadsAChatQuietly() throws Exception {
        long a = server.addUser("13922200021", "secret1", "Ann");
        long b = server.addUser("13922200022", "secret2", "Bob");
        PayApi.deposit(server, a, 10);
        PayApi.setPayPassword(server, a, "123456");
        MainActivity main = logIn("13922200021", "secret1", a);
        ChatPeer bob = peer(b, "secret2");
        long id = bob.send('a', a, "read me quietly", 1);
        waitFor("the chat", () -> chatRow(main.findViewById(R.id.chatListView), b) >= 0);

        // not a member yet: the menu offers the club and leaves the chat unread
        readQuietly(main, b);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        ClubcenterActivity club = next(ClubcenterActivity.class);
        ListView list = main.findViewById(R.id.chatListView);
        assertEquals(1, ((XChatModel) list.getAdapter().getItem(chatRow(list, b))).getUnread());
        club.findViewById(R.id.person).performClick();
        ClubDetail_1Activity detail = next(ClubDetail_1Activity.class);
        ListView prices = detail.findViewById(R.id.listview);
        waitFor("the prices", () -> prices.getAdapter() != null && prices.getCount() > 1);
        prices.getAdapter().getView(0, null, prices).performClick();
        detail.findViewById(R.id.open).performClick();
        ClupPayActivity clup = next(ClupPayActivity.class);
        clup.findViewById(R.id.payButton).performClick();
        F8_5_PayActivity pay = next(F8_5_PayActivity.class);
        waitFor("the balance", () -> pay.findViewById(R.id.payButton).isEnabled());
        pay.findViewById(R.id.payButton).performClick();
        enterPayPassword(pay, "123456");
        waitFor("the payment", pay::isFinishing);
        shadowOf(clup).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        waitFor("the membership", clup::isFinishing);

        MainActivity again = restartFromStart();
        ListView chats = again.findViewById(R.id.chatListView);
        waitFor("the chat", () -> chatRow(chats, b) >= 0);
        readQuietly(again, b);
        C1_ChatActivity chat = next(C1_ChatActivity.class);
        waitFor("the message shown", () -> lastShown(chat) != null && lastShown(chat).getMessageid() == id);
        advance(6000);
        // leaving the chat and the app: no read notice went to Bob, the chat is still unread
        ListView later = restartFromStart().findViewById(R.id.chatListView);
        waitFor("the chat", () -> chatRow(later, b) >= 0);
        assertEquals(1, ((XChatModel) later.getAdapter().getItem(chatRow(later, b))).getUnread());
        assertFalse(bob.received().stream().anyMatch(m -> m.type == '0'));
    }

    /** Long-presses the chat with chatwith in the conversation list and taps "read quietly". */
    private static void readQuietly(MainActivity main, long chatwith) {
        ListView list = main.findViewById(R.id.chatListView);
        rowAt(list, chatRow(list, chatwith)).findViewById(R.id.content_layout).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
    }
}
