package com.pelmevex.zozo.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.A2_LoginActivity;
import com.pelmevex.zozo.activity.C1_ChatActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.StartActivity;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import zozostub.ChatPeer;
import zozostub.ContactsFixture;

/** Offline messages are fetched after login (offmsg); message ids are reported (upmsgid). */
public class OfflineMessagesTest extends MsgTestBase {

    @Test
    public void messagesSentWhileOfflineArriveAfterLogin() throws Exception {
        long a = server.addUser("13944400001", "secret1", "Ann");
        long b = server.addUser("13944400002", "secret2", "Bob");
        ChatPeer bob = peer(b, "secret2");
        long id = bob.send('a', a, "while you were out", 1);
        waitFor("the server to keep it", () -> bob.isAcked(id));

        MainActivity main = logIn("13944400001", "secret1", a);
        ListView list = main.findViewById(R.id.chatListView);
        waitFor("the offline message in the list", () -> advanced(200) && chatRow(list, b) >= 0);
        assertEquals("while you were out",
                ((TextView) rowAt(list, chatRow(list, b)).findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void aNewInstallGoesOnAfterTheReportedMessageId() throws Exception {
        long a = server.addUser("13944400003", "secret1", "Ann");
        long b = server.addUser("13944400004", "secret2", "Bob");
        ChatPeer bob = peer(b, "secret2");
        ContactsFixture.befriend(server, a, b, 1, 1);
        logIn("13944400003", "secret1", a);
        C1_ChatActivity chat = openChat(b);
        for (String t : new String[]{"one", "two"}) {
            ((EditText) chat.findViewById(R.id.message_text)).setText(t);
            chat.findViewById(R.id.send_message_btn).performClick();
        }
        waitFor("both texts", () -> bob.received().stream().filter(m -> m.type == 'a').count() == 2);
        long last = bob.received().stream().filter(m -> m.type == 'a').mapToLong(m -> m.msgid).max().getAsLong();

        // the next start reports the id; then the app's data is gone, as on a new install
        restartFromStart();
        waitFor("the chat login", () -> server.isOnline(a));
        advance(1000);
        killApp();
        File files = app().getFilesDir();
        deleteAll(new File(files, "config"));
        deleteAll(app().getDatabasePath("jxdb_" + a + ".db"));
        app().onCreate();
        open(StartActivity.class);
        advance(1200);
        A2_LoginActivity login = next(A2_LoginActivity.class);
        ((EditText) login.findViewById(R.id.editName)).setText("13944400003");
        ((EditText) login.findViewById(R.id.editPassword)).setText("secret1");
        login.findViewById(R.id.loginButton).performClick();
        main = next(MainActivity.class);
        waitFor("the chat login", () -> server.isOnline(a));
        C1_ChatActivity again = openChat(b);
        ((EditText) again.findViewById(R.id.message_text)).setText("three");
        again.findViewById(R.id.send_message_btn).performClick();
        waitFor("the third text", () -> bob.received().stream().anyMatch(m -> m.body.equals("three")));
        List<Long> ids = bob.received().stream().filter(m -> m.body.equals("three")).map(m -> m.msgid)
                .collect(Collectors.toList());
        assertTrue("msgid " + ids.get(0) + " after " + last, ids.get(0) > last);
    }

    private static void deleteAll(File f) {
        File[] kids = f.listFiles();
        if (kids != null) {
            for (File k : kids) {
                deleteAll(k);
            }
        }
        f.delete();
    }
}
