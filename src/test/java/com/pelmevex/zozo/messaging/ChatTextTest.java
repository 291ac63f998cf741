package com.pelmevex.zozo.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.C1_ChatActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.PreviewTextActivity;
import com.pelmevex.zozo.activity.WebActivity;
import com.pelmevex.zozo.message.XMessageModel;
import com.pelmevex.zozo.view.emoji.EmotionsPageView;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import zozostub.ChatPeer;
import zozostub.ContactsFixture;

/** One-to-one text between the app's user Ann and a second user Bob on the chat channel. */
public class ChatTextTest extends MsgTestBase {

    @Test
    public void receiveInConversationListThenReply() throws Exception {
        long a = server.addUser("13911100001", "secret1", "Ann");
        long b = server.addUser("13911100002", "secret2", "Bob");
        MainActivity main = logIn("13911100001", "secret1", a);
        ChatPeer bob = peer(b, "secret2");

        long first = bob.send('a', a, "hello Ann", 1);
        ListView list = main.findViewById(R.id.chatListView);
        waitFor("the chat in the conversation list", () -> chatRow(list, b) >= 0);
        View row = list.getAdapter().getView(chatRow(list, b), null, list);
        assertEquals("hello Ann", ((TextView) row.findViewById(R.id.content)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.badge)).getText().toString());

        // opening the chat reads the message: Bob gets the read notice with its id
        row.findViewById(R.id.content_layout).performClick();
        C1_ChatActivity chat = next(C1_ChatActivity.class);
        waitFor("the message shown", () -> lastShown(chat) != null && lastShown(chat).getMessageid() == first);
        View cell = textCell(chat, "hello Ann");
        assertFalse("a received cell shows the send-failed mark or the spinner", cell.findViewById(R.id.plaint).getVisibility() == View.VISIBLE || cell.findViewById(R.id.progress).getVisibility() == View.VISIBLE);
        waitFor("the read notice", () -> advanced(1000) && bob.received().stream().anyMatch(m -> m.type == '0' && m.body.contains(first + ";")));

        // Bob typing shows in the title
        bob.send('N', a, "a{\"f\":" + b + ",\"t\":" + a + ",\"v\":\"1\"}", 1);
        waitFor("the typing notice", () -> "对方正在输入..".contentEquals(chat.getSupportActionBar().getTitle()));

        // Ann typing sends the notice, then her text goes out and is acked
        ((EditText) chat.findViewById(R.id.message_text)).setText("hi Bob");
        waitFor("Ann's typing notice", () -> bob.received().stream().anyMatch(m -> m.type == 'N' && m.body.startsWith("a{")));
        chat.findViewById(R.id.send_message_btn).performClick();
        waitFor("Bob to get the reply", () -> bob.received().stream().anyMatch(m -> m.type == 'a' && m.body.equals("hi Bob")));
        waitFor("the server's ack", () -> lastShown(chat).getMsgdir() == 1 && lastShown(chat).getMsgstate() == 11);
        XMessageModel sent = lastShown(chat);

        // Bob reads it: Ann's message turns read
        bob.send('0', a, sent.getMessageid() + ";", 1);
        waitFor("the read state", () -> lastShown(chat).getMsgstate() >= 20);
    }

    @Test
    public void blankTextIsNotSent() throws Exception {
        long a = server.addUser("13911100003", "secret1", "Ann");
        long b = server.addUser("13911100004", "secret2", "Bob");
        ChatPeer bob = peer(b, "secret2");
        ContactsFixture.befriend(server, a, b, 1, 1);
        logIn("13911100003", "secret1", a);
        C1_ChatActivity chat = openChat(b);
        ((EditText) chat.findViewById(R.id.message_text)).setText("   ");
        chat.findViewById(R.id.send_message_btn).performClick();
        ((EditText) chat.findViewById(R.id.message_text)).setText("after");
        chat.findViewById(R.id.send_message_btn).performClick();
        waitFor("the next text", () -> bob.received().stream().anyMatch(m -> m.type == 'a'));
        assertFalse(bob.received().stream().anyMatch(m -> m.type == 'a' && !m.body.equals("after")));
    }

    @Test
    public void messagesStayAfterARestart() throws Exception {
        long a = server.addUser("13911100005", "secret1", "Ann");
        long b = server.addUser("13911100006", "secret2", "Bob");
        ChatPeer bob = peer(b, "secret2");
        ContactsFixture.befriend(server, a, b, 1, 1);
        logIn("13911100005", "secret1", a);
        C1_ChatActivity chat = openChat(b);
        ((EditText) chat.findViewById(R.id.message_text)).setText("kept 😀");
        chat.findViewById(R.id.send_message_btn).performClick();
        waitFor("Bob to get it", () -> bob.received().stream().anyMatch(m -> m.body.equals("kept 😀")));

        MainActivity main = restartFromStart();
        waitFor("the chat channel to log in again", () -> server.isOnline(a));
        ListView list = main.findViewById(R.id.chatListView);
        waitFor("the chat in the conversation list", () -> chatRow(list, b) >= 0);
        View row = list.getAdapter().getView(chatRow(list, b), null, list);
        assertEquals("kept 😀", ((TextView) row.findViewById(R.id.content)).getText().toString());
        row.findViewById(R.id.content_layout).performClick();
        C1_ChatActivity again = next(C1_ChatActivity.class);
        waitFor("the stored message", () -> lastShown(again) != null && "kept 😀".equals(lastShown(again).getMessage()));
        assertTrue(lastShown(again).getMsgdir() == 1);
    }

    @Test
    public void emojiGoesInTheTextAndAnEmotionGoesAlone() throws Exception {
        long a = server.addUser("13911100007", "secret1", "Ann");
        long b = server.addUser("13911100008", "secret2", "Bob");
        ChatPeer bob = peer(b, "secret2");
        ContactsFixture.befriend(server, a, b, 1, 1);
        logIn("13911100007", "secret1", a);
        C1_ChatActivity chat = openChat(b);

        chat.findViewById(R.id.show_emo_btn).performClick();
        advance(100);
        EmotionsPageView pages = chat.findViewById(R.id.view_epv);
        tapEmotion(pages, 0);
        ((EditText) chat.findViewById(R.id.message_text)).append(" ok");
        chat.findViewById(R.id.send_message_btn).performClick();
        waitFor("the emoji text", () -> bob.received().stream().anyMatch(m -> m.type == 'a' && m.body.equals("\uD83D\uDE04 ok")));

        // a picture emotion (event type 2) is sent at once as frame 63
        pages.setPageSelect(2);
        advance(100);
        tapEmotion(pages, 2);
        waitFor("the emotion", () -> bob.received().stream().anyMatch(m -> m.type == 'c' && m.body.contains("小骷髅")));
    }

    /** A double tap on a text opens it on its own screen; a web address in it opens the web screen. */
    @Test
    public void doubleTapOpensTheWholeText() throws Exception {
        long a = server.addUser("13911100009", "secret1", "Ann");
        long b = server.addUser("13911100010", "secret2", "Bob");
        ChatPeer bob = peer(b, "secret2");
        ContactsFixture.befriend(server, a, b, 1, 1);
        logIn("13911100009", "secret1", a);
        C1_ChatActivity chat = openChat(b);
        bob.send('a', a, "a long message", 1);
        waitFor("Bob's text", () -> shows(chat, m -> "a long message".equals(m.getMessage())));

        TextView text = textCell(chat, "a long message").getMessageTV();
        for (int i = 0; i < 2; i++) {
            text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        }
        PreviewTextActivity preview = next(PreviewTextActivity.class);
        assertEquals("a long message", ((TextView) preview.findViewById(R.id.content)).getText().toString());

        // a web address in a text opens the web screen at the address written, with either scheme
        String both = "see http://a.example/x or https://www.example.org/menu?day=sat"
                + " or https://b.example:8443/y or www.c.example/z";
        bob.send('a', a, both, 1);
        waitFor("Bob's links", () -> shows(chat, m -> both.equals(m.getMessage())));
        TextView links = textCell(chat, both).getMessageTV();
        Spanned spans = (Spanned) links.getText();
        for (ClickableSpan link : spans.getSpans(0, spans.length(), ClickableSpan.class)) {
            link.onClick(links);
        }
        Set<String> opened = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            opened.add(startedIntent(WebActivity.class).getStringExtra("url"));
        }
        assertEquals(new HashSet<>(Arrays.asList("http://a.example/x", "https://www.example.org/menu?day=sat",
                "https://b.example:8443/y", "http://www.c.example/z")), opened);
    }
}
