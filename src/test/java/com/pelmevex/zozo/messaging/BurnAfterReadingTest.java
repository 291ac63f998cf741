package com.pelmevex.zozo.messaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.C1_ChatActivity;
import com.pelmevex.zozo.activity.messagerDestoy.ChatImagerActivity;
import com.pelmevex.zozo.activity.messagerDestoy.ChatMessagerDestryActivity;
import com.pelmevex.zozo.activity.messagerDestoy.ChatTextActivity;
import com.pelmevex.zozo.message.XMessageModel;
import com.pelmevex.zozo.view.message.MsgCellDestoryView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import zozostub.ChatPeer;
import zozostub.ContactsFixture;

/** Burn after reading, toggled in the chat; a burnt message opens once. */
public class BurnAfterReadingTest extends MsgTestBase {

    @Test
    public void sendInBurnModeAndReadABurningMessageOnce() throws Exception {
        long a = server.addUser("13977700001", "secret1", "Ann");
        long b = server.addUser("13977700002", "secret2", "Bob");
        ChatPeer bob = peer(b, "secret2");
        ContactsFixture.befriend(server, a, b, 1, 1);
        logIn("13977700001", "secret1", a);
        C1_ChatActivity chat = openChat(b);

        shadowOf(chat).clickMenuItem(R.id.action_autodestroy);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        ((EditText) chat.findViewById(R.id.message_text)).setText("burn me");
        chat.findViewById(R.id.send_message_btn).performClick();
        waitFor("the burning text", () -> bob.received().stream().anyMatch(m -> m.body.equals("burn me")));
        assertEquals(2, bob.received().stream().filter(m -> m.body.equals("burn me")).findFirst().get().control);

        long id = bob.send('a', a, "read once", 2);
        waitFor("Bob's burning text", () -> shows(chat, m -> m.getMessageid() == id));
        tapBurning(chat, id);
        Intent first = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatTextActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("read once", first.getStringExtra("content"));
        Robolectric.buildActivity(ChatTextActivity.class, first).setup();
        waitFor("the read notice", () -> bob.received().stream().anyMatch(m -> m.type == '0' && m.body.contains(id + ";")));

        waitFor("the message to burn", () -> shows(chat, m -> m.getMessageid() == id && m.getMsgstate() == 51));
        tapBurning(chat, id);
        assertEquals(ChatMessagerDestryActivity.class.getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBurningPictureOpensOnceInItsViewer() throws Exception {
        long a = server.addUser("13977700003", "secret1", "Ann");
        long b = server.addUser("13977700004", "secret2", "Bob");
        ChatPeer bob = peer(b, "secret2");
        ContactsFixture.befriend(server, a, b, 1, 1);
        logIn("13977700003", "secret1", a);
        C1_ChatActivity chat = openChat(b);

        long id = bob.send('d', a, "snap.jpg;snap.jpg", 2);
        waitFor("Bob's burning picture", () -> shows(chat, m -> m.getMessageid() == id));
        tapBurning(chat, id);
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatImagerActivity.class.getName(), viewer.getComponent().getClassName());
        Robolectric.buildActivity(ChatImagerActivity.class, viewer).setup();
        waitFor("the picture to burn", () -> shows(chat, m -> m.getMessageid() == id && m.getMsgstate() == 51));
        tapBurning(chat, id);
        assertEquals(ChatMessagerDestryActivity.class.getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    private static void tapBurning(C1_ChatActivity chat, long id) {
        ListView lv = chat.findViewById(R.id.message_list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof XMessageModel && ((XMessageModel) o).getMessageid() == id) {
                ((MsgCellDestoryView) lv.getAdapter().getView(i, null, lv)).getMessageCover().performClick();
                idle();
                return;
            }
        }
    }
}
