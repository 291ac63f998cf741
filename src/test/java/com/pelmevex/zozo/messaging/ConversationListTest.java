package com.pelmevex.zozo.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.C2_ComNotiActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.redpacket.RedListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import zozostub.ChatPeer;

/** The conversation list (it opens each chat type's screen, long-press deletes) and company notices. */
public class ConversationListTest extends MsgTestBase {

    @Test
    public void longPressDeletesAConversation() throws Exception {
        long a = server.addUser("13922200001", "secret1", "Ann");
        long b = server.addUser("13922200002", "secret2", "Bob");
        MainActivity main = logIn("13922200001", "secret1", a);
        peer(b, "secret2").send('a', a, "to be deleted", 1);
        ListView list = main.findViewById(R.id.chatListView);
        waitFor("the chat", () -> chatRow(list, b) >= 0);

        rowAt(list, chatRow(list, b)).findViewById(R.id.content_layout).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(menu);
        menu.getListView().performItemClick(null, 0, 0);
        waitFor("the chat to go", () -> chatRow(list, b) < 0);
    }

    @Test
    public void noticesOpenTheirScreensByChatType() throws Exception {
        long a = server.addUser("13922200003", "secret1", "Ann");
        long b = server.addUser("13922200004", "secret2", "Bob");
        MainActivity main = logIn("13922200003", "secret1", a);
        ChatPeer bob = peer(b, "secret2");
        ListView list = main.findViewById(R.id.chatListView);

        bob.send('L', a, "a{\"d\":7,\"n\":\"Acme\",\"u\":\"Bob\"}", 1);
        waitFor("the company chat", () -> chatRowOfType(list, 6) >= 0);
        rowAt(list, chatRowOfType(list, 6)).findViewById(R.id.content_layout).performClick();
        C2_ComNotiActivity noti = next(C2_ComNotiActivity.class);
        ListView notices = noti.findViewById(R.id.msgListView);
        waitFor("the company notice", () -> notices.getAdapter().getCount() > 0);

        bob.send('M', a, "y{\"d\":3,\"u\":\"Bob\"}", 1);
        waitFor("the red bag chat", () -> chatRowOfType(list, 8) >= 0);
        rowAt(list, chatRowOfType(list, 8)).findViewById(R.id.content_layout).performClick();
        Intent red = shadowOf(app()).getNextStartedActivity();
        assertEquals(RedListActivity.class.getName(), red.getComponent().getClassName());
        assertEquals(8, red.getShortExtra("chattype", (short) 0));
    }

    @Test
    public void anEventNoticeOpensInTheCompanyNotices() throws Exception {
        long a = server.addUser("13922200005", "secret1", "Ann");
        long b = server.addUser("13922200006", "secret2", "Bob");
        MainActivity main = logIn("13922200005", "secret1", a);
        ListView list = main.findViewById(R.id.chatListView);
        peer(b, "secret2").send('L', a, "d{\"d\":7,\"t\":\"Picnic\",\"u\":\"Bob\"}", 1);
        waitFor("the company chat", () -> chatRowOfType(list, 6) >= 0);
        rowAt(list, chatRowOfType(list, 6)).findViewById(R.id.content_layout).performClick();
        ListView notices = (ListView) next(C2_ComNotiActivity.class).findViewById(R.id.msgListView);
        waitFor("the event notice", () -> notices.getAdapter().getCount() > 0);
        assertNotNull(rowAt(notices, notices.getAdapter().getCount() - 1));
    }
}
