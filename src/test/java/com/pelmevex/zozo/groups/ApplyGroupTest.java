package com.pelmevex.zozo.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.C2_MsgCenterActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.home.K9_1_HostSeachViewActivity;
import com.pelmevex.zozo.activity.room.C11_1_1_1_AdditionalinformationActivity;
import com.pelmevex.zozo.activity.room.C11_1_1_GroupAplayIformationActivity;
import com.pelmevex.zozo.activity.room.C11_1_SearchGroupActivity;
import com.pelmevex.zozo.activity.room.C11_GroupChatActivity;
import com.pelmevex.zozo.fragment.K9_HostSearchGroupFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import zozostub.ChatPeer;

/** Find a group, apply to it (a full one refuses), and the owner approves in the message centre. */
public class ApplyGroupTest extends GroupTestBase {

    static boolean isMember(OtherUser asker, long roomid, long gk) throws Exception {
        JSONObject r = asker.post("chatroomz.php", "fetchmembers", "roomid", roomid, "page", 1);
        JSONArray l = r.optJSONArray("data");
        for (int i = 0; l != null && i < l.length(); i++) {
            if (l.getJSONObject(i).getLong("globalkey") == gk) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void findFromTheSearchBarAndApply() throws Exception {
        long a = server.addUser("13966600001", "secret1", "Ann");
        long b = server.addUser("13966600002", "secret2", "Bob");
        OtherUser annWeb = new OtherUser(server, "13966600001", "secret1");
        long roomid = roomOf(annWeb, "Chess club", 1);
        ChatPeer ann = peer(a, "secret1");

        MainActivity main = logIn("13966600002", "secret2", b);
        K9_1_HostSeachViewActivity search = search(main, 3, "Chess");
        K9_HostSearchGroupFragment groups = fragment(search.getSupportFragmentManager(), K9_HostSearchGroupFragment.class);
        assertNotNull(groups);
        ListView lv = groups.getView().findViewById(R.id.userListView);
        waitFor("the search result", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0
                && lv.getAdapter().getItem(0) != null);
        View row = lv.getAdapter().getView(0, null, lv);
        row.performClick();

        C11_1_1_GroupAplayIformationActivity card = started(C11_1_1_GroupAplayIformationActivity.class);
        card.findViewById(R.id.deleter_textview).performClick();
        C11_1_1_1_AdditionalinformationActivity note = started(C11_1_1_1_AdditionalinformationActivity.class);
        ((EditText) note.findViewById(R.id.g11_announcement_et)).setText("I play chess");
        note.onOptionsItemSelected(new RoboMenuItem(R.id.b11_allsigin));

        waitFor("Ann's message-centre notice", () -> ann.received().stream()
                .anyMatch(m -> m.type == 'M' && m.body.startsWith("s{") && m.body.contains("I play chess")));
        assertTrue(note.isFinishing());
        // Ann agrees from her phone: Bob is in
        assertEquals(1, annWeb.post("chatroom.php", "answerapply", "roomid", roomid, "friendgk", b, "mode", 1).getInt("status"));
        assertTrue(isMember(annWeb, roomid, b));
    }

    @Test
    public void findFromTheGroupListsMenuAFullGroupRefuses() throws Exception {
        server.addUser("13966600005", "secret1", "Ann");
        long b = server.addUser("13966600006", "secret2", "Bob");
        OtherUser annWeb = new OtherUser(server, "13966600005", "secret1");
        long roomid = roomOf(annWeb, "Bridge club", 1);
        // room for its owner only
        annWeb.post("chatroom.php", "updateroom", "roomid", roomid, "maxnum", 1);
        MainActivity main = logIn("13966600006", "secret2", b);

        // the contact tab's group list > its title bar menu > find a group
        main.findViewById(R.id.tab_contact).performClick();
        idle();
        main.findViewById(R.id.menu_groupchat).performClick();
        C11_GroupChatActivity groups = started(C11_GroupChatActivity.class);
        titleAction(groups.findViewById(R.id.title_bar), null).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.ly_item2).performClick();
        C11_1_SearchGroupActivity find = started(C11_1_SearchGroupActivity.class);
        ((SearchView) find.findViewById(R.id.searchView)).setQuery("Bridge", true);
        ListView lv = find.findViewById(R.id.userListView);
        waitFor("the group found", () -> lv.getAdapter().getCount() == 1);
        lv.getAdapter().getView(0, null, lv).performClick();
        C11_1_1_GroupAplayIformationActivity card = started(C11_1_1_GroupAplayIformationActivity.class);
        assertEquals(String.valueOf(roomid), ((TextView) card.findViewById(R.id.roomIdtextview)).getText().toString());
        card.findViewById(R.id.deleter_textview).performClick();
        C11_1_1_1_AdditionalinformationActivity note = started(C11_1_1_1_AdditionalinformationActivity.class);
        note.onOptionsItemSelected(new RoboMenuItem(R.id.b11_allsigin));
        waitFor("the refusal", () -> "群人数到达上限，不能再加入".equals(latestToast()));
        assertFalse(note.isFinishing());
        assertFalse(isMember(annWeb, roomid, b));
    }

    @Test
    public void theOwnerApprovesInTheMessageCentre() throws Exception {
        long a = server.addUser("13966600003", "secret1", "Ann");
        long b = server.addUser("13966600004", "secret2", "Bob");
        OtherUser annWeb = new OtherUser(server, "13966600003", "secret1");
        long roomid = roomOf(annWeb, "Go club", 1);
        OtherUser bobWeb = new OtherUser(server, "13966600004", "secret2");
        // an open room would take Bob at once; this one wants an application
        assertEquals(404, bobWeb.post("chatroom.php", "joingroup", "roomid", roomid).getInt("status"));
        // nobody approves an application never made
        assertEquals(404, annWeb.post("chatroom.php", "answerapply", "roomid", roomid, "friendgk", b, "mode", 1).getInt("status"));
        assertEquals(1, bobWeb.post("chatroom.php", "roomapply", "roomid", roomid).getInt("status"));

        MainActivity main = logIn("13966600003", "secret1", a);
        ChatPeer bob = peer(b, "secret2");
        bob.send('M', a, "s{\"u\":\"Bob\",\"g\":" + b + ",\"d\":" + roomid + ",\"n\":\"Go club\",\"m\":\"hi\"}", 1);
        ListView list = main.findViewById(R.id.chatListView);
        waitFor("the message centre in the conversation list", () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object o = list.getAdapter().getItem(i);
                if (o instanceof com.pelmevex.zozo.message.XChatModel && ((com.pelmevex.zozo.message.XChatModel) o).chattype == 5) {
                    return true;
                }
            }
            return false;
        });
        int pos = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof com.pelmevex.zozo.message.XChatModel && ((com.pelmevex.zozo.message.XChatModel) o).chattype == 5) {
                pos = i;
            }
        }
        list.getAdapter().getView(pos, null, list).findViewById(R.id.content_layout).performClick();
        C2_MsgCenterActivity centre = next(C2_MsgCenterActivity.class);
        ListView ml = centre.findViewById(R.id.msgListView);
        waitFor("the application in the message centre", () -> ml.getAdapter() != null && ml.getAdapter().getCount() > 0);
        int last = ml.getAdapter().getCount() - 1;
        ml.getAdapter().getView(last, null, ml).findViewById(R.id.rbutton).performClick();

        waitFor("Bob in the room's members here", () -> msgMgr().queryARoomMember(roomid, b) != null);
        assertTrue(isMember(bobWeb, roomid, b));
        waitFor("Bob's answer notice", () -> bob.received().stream().anyMatch(m -> m.type == 'M' && m.body.startsWith("u{")));
        // a second approval finds him a member already
        assertEquals(1004, annWebAgain(a).post("chatroom.php", "answerapply", "roomid", roomid, "friendgk", b, "mode", 1).getInt("status"));
    }

    private OtherUser annWebAgain(long a) throws Exception {
        return new OtherUser(server, "13966600003", "secret1");
    }
}
