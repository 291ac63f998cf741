package com.pelmevex.zozo.dreams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.dream.AnswerDreamActivity;
import com.pelmevex.zozo.activity.dream.DreamMessagerActivity;
import com.pelmevex.zozo.model.Dream;
import com.pelmevex.zozo.model.Login;

import org.junit.Test;

import zozostub.DreamsApi;

/** The dream inbox (my tab > messages): open a chat, which marks it read; block a chat. */
public class DreamInboxTest extends DreamsTestBase {

    private static Dream row(ListView list, int i) {
        return (Dream) list.getAdapter().getItem(i);
    }

    /** The row as the list draws it (in a holder, so that a long press finds a parent). */
    private static View rowView(ListView list, int i) {
        View v = list.getAdapter().getView(i, null, list);
        new android.widget.FrameLayout(list.getContext()).addView(v);
        return v;
    }

    @Test
    public void openingAChatReadsItAndBlockingHidesItAndStopsReplies() {
        MainActivity main = logInAs("13700000011", "secret1");
        long alice = Login.instance().globalkey;
        long bob = server.addUser("13700000012", "x", "Bob");
        long carol = server.addUser("13700000013", "x", "Carol");
        long mid = DreamsApi.publish(server, alice, "a house by the sea", "", "", 2);
        assertEquals(1, DreamsApi.reply(server, bob, mid, alice, "where?"));
        assertEquals(1, DreamsApi.reply(server, carol, mid, alice, "nice"));

        DreamMessagerActivity inbox = dreamInbox(main);
        ListView list = inbox.findViewById(R.id.listView);
        waitFor("the two chats", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // the latest message first, both unread
        assertEquals("nice", row(list, 0).content);
        assertEquals(carol, row(list, 0).chatwith);
        assertEquals(1, row(list, 1).status);

        rowView(list, 1).performClick();
        AnswerDreamActivity chat = next(AnswerDreamActivity.class);
        ListView talk = chat.findViewById(R.id.listView);
        waitFor("the chat with Bob", () -> talk.getAdapter().getCount() == 2);
        // the dream itself heads the chat
        assertEquals("a house by the sea", ((Dream) talk.getAdapter().getItem(0)).content);
        assertEquals("where?", ((Dream) talk.getAdapter().getItem(1)).content);
        waitFor("the read mark", () -> row(list, 1).status == 0);

        rowView(list, 0).performLongClick();
        clickDialog(R.id.ok);
        waitFor("the blocked chat to leave the list", () -> list.getAdapter().getCount() == 1);
        assertEquals(bob, row(list, 0).chatwith);
        assertTrue(DreamsApi.reply(server, carol, mid, alice, "hello?") != 1);
    }
}
