package com.pelmevex.zozo.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.C3_ChatRoomActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.room.C11_1_1_GroupRomveListViewActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import zozostub.ChatPeer;

/** Group chat between the app's user Ann and Bob on the chat channel. */
public class GroupChatTest extends GroupTestBase {

    @Test
    public void roomTextBothWaysAndTheMemberList() throws Exception {
        long a = server.addUser("13933300001", "secret1", "Ann");
        long b = server.addUser("13933300002", "secret2", "Bob");
        // Ann made the group earlier (from another phone); Bob joined it
        OtherUser annElsewhere = new OtherUser(server, "13933300001", "secret1");
        long roomid = annElsewhere.post("chatroom.php", "createroom", "roomname", "Climbers", "roomtype", 0,
                "jointype", 0, "maxnum", 50, "class", 8).getLong("data");
        OtherUser bobWeb = new OtherUser(server, "13933300002", "secret2");
        assertEquals(1, bobWeb.post("chatroom.php", "joingroup", "roomid", roomid).getInt("status"));

        MainActivity main = logIn("13933300001", "secret1", a);
        waitFor("the room and its members from the login", () -> msgMgr().queryAChatRoom(roomid) != null
                && msgMgr().queryARoomMember(roomid, b) != null);
        ChatPeer bob = peer(b, "secret2");

        bob.send('n', roomid, "hello climbers", 1);
        ListView list = main.findViewById(R.id.chatListView);
        waitFor("the room chat in the conversation list", () -> chatRow(list, roomid) >= 0);
        View row = list.getAdapter().getView(chatRow(list, roomid), null, list);
        assertEquals("Bob: hello climbers", ((TextView) row.findViewById(R.id.content)).getText().toString());

        row.findViewById(R.id.content_layout).performClick();
        C3_ChatRoomActivity chat = next(C3_ChatRoomActivity.class);
        waitFor("the message in the room chat", () -> lastShown(chat) != null
                && "hello climbers".equals(lastShown(chat).getMessage()));
        assertEquals(b, lastShown(chat).getFromgk());

        ((EditText) chat.findViewById(R.id.message_text)).setText("hi Bob");
        chat.findViewById(R.id.send_message_btn).performClick();
        waitFor("Bob to get the room text", () -> bob.received().stream()
                .anyMatch(m -> m.type == 'n' && m.to == roomid && m.from == a && m.body.endsWith("hi Bob")));
        waitFor("the server's ack", () -> lastShown(chat).getMsgstate() == 11);

        // the member list from the chat's menu
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.action_contact2));
        C11_1_1_GroupRomveListViewActivity members = started(C11_1_1_GroupRomveListViewActivity.class);
        ListView ml = members.findViewById(R.id.memberListView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ml.getAdapter().getCount(); i++) {
            names.add(String.valueOf(ml.getAdapter().getItem(i)));
        }
        assertTrue(names.contains("Ann"));
        assertTrue(names.contains("Bob"));
        assertEquals(2, names.size());
    }

    @Test
    public void roomMessagesSentWhileAwayArriveAtLogin() throws Exception {
        long a = server.addUser("13933300005", "secret1", "Ann");
        long b = server.addUser("13933300006", "secret2", "Bob");
        OtherUser annElsewhere = new OtherUser(server, "13933300005", "secret1");
        long roomid = roomOf(annElsewhere, "Sailors", 0, new OtherUser(server, "13933300006", "secret2"));
        ChatPeer bob = peer(b, "secret2");
        long id = bob.send('n', roomid, "while you were out", 1);
        waitFor("the server's ack", () -> bob.isAcked(id));

        MainActivity main = logIn("13933300005", "secret1", a);
        ListView list = main.findViewById(R.id.chatListView);
        waitFor("the room chat in the conversation list", () -> chatRow(list, roomid) >= 0);
        View row = list.getAdapter().getView(chatRow(list, roomid), null, list);
        assertEquals("Bob: while you were out", ((TextView) row.findViewById(R.id.content)).getText().toString());
    }
}
