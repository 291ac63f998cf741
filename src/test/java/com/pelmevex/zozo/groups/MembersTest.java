package com.pelmevex.zozo.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.room.C11_1_1_1_1_GroupAssignment;
import com.pelmevex.zozo.activity.room.C11_1_1_1_1_Groupdeleter;
import com.pelmevex.zozo.activity.room.C11_1_1_1_Grouplinkman;
import com.pelmevex.zozo.activity.room.C11_1_1_GroupInformationActivity;
import com.pelmevex.zozo.activity.room.C11_1_1_GroupInformationActivity2;
import com.pelmevex.zozo.activity.room.C12_1_1_1_1_GroupAssigmment;
import com.pelmevex.zozo.activity.room.C12_1_1_1_1_Groupdeleter;
import com.pelmevex.zozo.activity.room.C12_1_1_1_Groupmember;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import zozostub.ChatPeer;
import zozostub.VipSeed;

/** Invite friends, kick members and set admins, hand the group over (from both information screens). */
public class MembersTest extends GroupTestBase {

    /** The row of the list whose name view shows name. */
    private static View row(ListView lv, String name) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            TextView t = v.findViewById(R.id.b11_tstatffadapter_name);
            if (t != null && name.equals(t.getText().toString())) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void inviteAFriend() throws Exception {
        long a = server.addUser("13977700001", "secret1", "Ann");
        long c = server.addUser("13977700002", "secret3", "Carl");
        server.addUser("13977700003", "secret4", "Dan");
        OtherUser annWeb = new OtherUser(server, "13977700001", "secret1");
        OtherUser carlWeb = new OtherUser(server, "13977700002", "secret3");
        String code = annWeb.post("member.php", "queryaddfriend", "friendgk", c, "gtype", 1).getString("data");
        assertEquals(1, carlWeb.post("member.php", "agreebefriend", "friendgk", a, "seccode", code, "gtype", 1).getInt("status"));
        long roomid = roomOf(annWeb, "Cooks", 1);

        logIn("13977700001", "secret1", a);
        waitFor("Carl among the contacts and the room", () -> msgMgr().queryAContact(c) != null
                && msgMgr().queryAChatRoom(roomid) != null);
        ChatPeer carl = peer(c, "secret3");

        C11_1_1_GroupInformationActivity info = groupInfo(roomid);
        GridView grid = info.findViewById(R.id.roomMemberGridView);
        waitFor("the member grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 3);
        // the owner's grid: the members, then the add tile, then the remove tile
        grid.getAdapter().getView(grid.getAdapter().getCount() - 2, null, grid).performClick();
        C11_1_1_1_Grouplinkman pick = open(C11_1_1_1_Grouplinkman.class, startedBy(info, C11_1_1_1_Grouplinkman.class));
        ListView contacts = pick.findViewById(R.id.contact_list);
        waitFor("Carl in the list", () -> contacts.getAdapter() != null && row(contacts, "Carl") != null);
        ((CheckBox) row(contacts, "Carl").findViewById(R.id.departCheckBox)).setChecked(true);
        pick.onOptionsItemSelected(new RoboMenuItem(R.id.b11_allsigin));

        waitFor("Carl's invitation", () -> carl.received().stream()
                .anyMatch(m -> m.type == 'M' && m.body.startsWith("r{") && m.body.contains("Cooks")));
        // Carl accepts from his phone; Dan, never invited, cannot
        OtherUser dan = new OtherUser(server, "13977700003", "secret4");
        assertEquals(404, dan.post("chatroom.php", "answerinvite", "roomid", roomid, "mode", 1).getInt("status"));
        assertEquals(1, carlWeb.post("chatroom.php", "answerinvite", "roomid", roomid, "mode", 1).getInt("status"));
        assertEquals(1004, carlWeb.post("chatroom.php", "answerinvite", "roomid", roomid, "mode", 1).getInt("status"));
        assertTrue(member(carlWeb, roomid, c) != null);
    }

    @Test
    public void kickAMemberAndHandTheGroupOver() throws Exception {
        long a = server.addUser("13977700011", "secret1", "Ann");
        long b = server.addUser("13977700012", "secret2", "Bob");
        long c = server.addUser("13977700013", "secret3", "Carl");
        OtherUser annWeb = new OtherUser(server, "13977700011", "secret1");
        OtherUser bobWeb = new OtherUser(server, "13977700012", "secret2");
        OtherUser carlWeb = new OtherUser(server, "13977700013", "secret3");
        long roomid = roomOf(annWeb, "Painters", 0, bobWeb, carlWeb);

        logIn("13977700011", "secret1", a);
        waitFor("the members from the login", () -> msgMgr().queryARoomMember(roomid, c) != null);
        ChatPeer carl = peer(c, "secret3");

        // kick Carl from the grid's remove tile
        C11_1_1_GroupInformationActivity info = groupInfo(roomid);
        GridView grid = info.findViewById(R.id.roomMemberGridView);
        waitFor("the member grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
        grid.getAdapter().getView(4, null, grid).performClick();
        C12_1_1_1_1_Groupdeleter del = open(C12_1_1_1_1_Groupdeleter.class, startedBy(info, C12_1_1_1_1_Groupdeleter.class));
        ListView lv = del.findViewById(R.id.listView);
        waitFor("the members", () -> row(lv, "Carl") != null);
        row(lv, "Carl").performClick();
        findText(del.findViewById(R.id.title_bar), "删除").performClick();
        waitFor("Carl told", () -> carl.received().stream().anyMatch(m -> m.type == 'M' && m.body.startsWith("v{")));
        waitFor("Carl gone here", () -> msgMgr().queryARoomMember(roomid, c) == null);
        assertEquals(null, member(bobWeb, roomid, c));
        // the owner cannot be kicked, and a plain member kicks nobody
        assertEquals(404, bobWeb.post("chatroom.php", "kickoff", "roomid", roomid, "friendgk", a).getInt("status"));

        // hand the group to Bob
        C11_1_1_GroupInformationActivity infoAgain = groupInfo(roomid);
        infoAgain.findViewById(R.id.groupmen_zhuanrang).performClick();
        C12_1_1_1_1_GroupAssigmment give = open(C12_1_1_1_1_GroupAssigmment.class,
                startedBy(infoAgain, C12_1_1_1_1_GroupAssigmment.class));
        ListView gl = give.findViewById(R.id.listView);
        waitFor("the members", () -> gl.getAdapter() != null && row(gl, "Bob") != null);
        row(gl, "Bob").performClick();
        findText(give.findViewById(R.id.title_bar), give.getString(R.string.btn_dialog_ok)).performClick();
        waitFor("Bob the owner", () -> memberInt(bobWeb, roomid, b, "auth") == 1);
        assertEquals(0, member(bobWeb, roomid, a).getInt("auth"));
        // Ann is no longer the owner: no second transfer
        assertEquals(404, new OtherUser(server, "13977700011", "secret1")
                .post("chatroom.php", "transfer", "roomid", roomid, "friendgk", b).getInt("status"));
    }

    @Test
    public void theOwnerSetsAdminsWhoMayKickMembersButNotAdmins() throws Exception {
        long a = server.addUser("13977700021", "secret1", "Ann");
        long b = server.addUser("13977700022", "secret2", "Bob");
        long c = server.addUser("13977700023", "secret3", "Carl");
        OtherUser annWeb = new OtherUser(server, "13977700021", "secret1");
        OtherUser bobWeb = new OtherUser(server, "13977700022", "secret2");
        OtherUser carlWeb = new OtherUser(server, "13977700023", "secret3");
        long roomid = roomOf(annWeb, "Singers", 0, bobWeb, carlWeb);

        logIn("13977700021", "secret1", a);
        waitFor("the members from the login", () -> msgMgr().queryARoomMember(roomid, c) != null);
        // the admin picker from the info screen's manager entry
        C11_1_1_GroupInformationActivity info = groupInfo(roomid);
        info.findViewById(R.id.c11_1_setmanagerli).performClick();
        C12_1_1_1_1_Groupdeleter admins = started(C12_1_1_1_1_Groupdeleter.class);
        ListView lv = admins.findViewById(R.id.listView);
        waitFor("the members", () -> row(lv, "Bob") != null);
        row(lv, "Bob").performClick();
        findText(admins.findViewById(R.id.title_bar), "确定").performClick();
        waitFor("Bob an admin", () -> memberInt(carlWeb, roomid, b, "auth") == 2);
        // only the owner names admins
        assertEquals(404, carlWeb.post("community.php", "setadmin", "roomid", roomid, "friendgk", c, "mode", 2).getInt("status"));
        // an admin may not kick the owner; he may kick a member
        assertEquals(404, bobWeb.post("chatroom.php", "kickoff", "roomid", roomid, "friendgk", a).getInt("status"));
        assertEquals(1, bobWeb.post("chatroom.php", "kickoff", "roomid", roomid, "friendgk", c).getInt("status"));
        assertFalse(member(bobWeb, roomid, c) != null);
    }

    @Test
    public void theMemberListShowsCompanyJobAndVipBadge() throws Exception {
        long a = server.addUser("13977700041", "secret1", "Ann");
        long b = server.addUser("13977700042", "secret2", "Bob");
        OtherUser bobWeb = new OtherUser(server, "13977700042", "secret2");
        bobWeb.post("member.php", "updateuser", "comname", "Acme", "job", "Engineer");
        VipSeed.give(server, b, 2, 30);
        long roomid = roomOf(new OtherUser(server, "13977700041", "secret1"), "Weavers", 0, bobWeb);
        logIn("13977700041", "secret1", a);
        waitFor("the members from the login", () -> msgMgr().queryARoomMember(roomid, b) != null);

        // a member's tile of the info screen's grid opens the member list
        C11_1_1_GroupInformationActivity info = groupInfo(roomid);
        GridView grid = info.findViewById(R.id.roomMemberGridView);
        waitFor("the member grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        grid.getAdapter().getView(0, null, grid).performClick();
        ListView lv = (ListView) open(C12_1_1_1_Groupmember.class, startedBy(info, C12_1_1_1_Groupmember.class))
                .findViewById(R.id.listView);
        View[] bob = new View[1];
        waitFor("Bob's row", () -> {
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
                View v = lv.getAdapter().getView(i, null, lv);
                TextView t = v.findViewById(R.id.name);
                if (t != null && "Bob".equals(t.getText().toString())) {
                    bob[0] = v;
                    return true;
                }
            }
            return false;
        });
        assertEquals("Acme", ((TextView) bob[0].findViewById(R.id.company)).getText().toString());
        assertEquals("Engineer", ((TextView) bob[0].findViewById(R.id.role)).getText().toString());
        assertEquals(View.VISIBLE, bob[0].findViewById(R.id.renzhen).getVisibility());
    }

    @Test
    public void theNextPageOfTheMemberListKeepsTheFirst() throws Exception {
        long a = server.addUser("13977700061", "secret1", "Ann");
        OtherUser[] others = new OtherUser[20];
        for (int i = 0; i < others.length; i++) {
            server.addUser("139777001" + (10 + i), "secret2", "M" + i);
            others[i] = new OtherUser(server, "139777001" + (10 + i), "secret2");
        }
        long roomid = roomOf(new OtherUser(server, "13977700061", "secret1"), "Choir", 0, others);
        logIn("13977700061", "secret1", a);
        GridView grid = groupInfo(roomid).findViewById(R.id.roomMemberGridView);
        waitFor("the member grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.getAdapter().getView(0, null, grid).performClick();
        C12_1_1_1_Groupmember list = started(C12_1_1_1_Groupmember.class);
        ListView lv = list.findViewById(R.id.listView);
        waitFor("the 21 members", () -> rowCount(lv) == 21);
        // scrolled to the footer: the full page asks for page 2, which the server answers empty
        scrollToEnd(list, lv, 22);
        waitForAnswers();
        assertEquals(21, rowCount(lv));
    }

    @Test
    public void theSecondInfoScreenKicksAndHandsOver() throws Exception {
        long a = server.addUser("13977700031", "secret1", "Ann");
        long b = server.addUser("13977700032", "secret2", "Bob");
        long c = server.addUser("13977700033", "secret3", "Carl");
        OtherUser bobWeb = new OtherUser(server, "13977700032", "secret2");
        long roomid = roomOf(new OtherUser(server, "13977700031", "secret1"), "Potters", 0, bobWeb,
                new OtherUser(server, "13977700033", "secret3"));
        MainActivity main = logIn("13977700031", "secret1", a);
        waitFor("the members from the login", () -> msgMgr().queryARoomMember(roomid, c) != null);

        C11_1_1_GroupInformationActivity2 info = info2(main, "Potters");
        GridView grid = info.findViewById(R.id.roomMemberGridView);
        waitFor("the member grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
        grid.getAdapter().getView(4, null, grid).performClick();
        C11_1_1_1_1_Groupdeleter del = started(C11_1_1_1_1_Groupdeleter.class);
        ListView lv = del.findViewById(R.id.contact_list);
        waitFor("the members", () -> lv.getAdapter() != null && row(lv, "Carl") != null);
        ((CheckBox) row(lv, "Carl").findViewById(R.id.departCheckBox)).setChecked(true);
        del.onOptionsItemSelected(new RoboMenuItem(R.id.b11_allsigin));
        waitFor("Carl gone here", () -> msgMgr().queryARoomMember(roomid, c) == null);
        assertEquals(null, member(bobWeb, roomid, c));

        ChatPeer bob = peer(b, "secret2");
        info.findViewById(R.id.groupmen_zhuanrang).performClick();
        C11_1_1_1_1_GroupAssignment give = started(C11_1_1_1_1_GroupAssignment.class);
        ListView gl = give.findViewById(R.id.contact_list);
        waitFor("the members", () -> gl.getAdapter() != null && row(gl, "Bob") != null);
        ((CheckBox) row(gl, "Bob").findViewById(R.id.departCheckBox)).setChecked(true);
        give.onOptionsItemSelected(new RoboMenuItem(R.id.b11_allsigin));
        waitFor("Bob the owner", () -> memberInt(bobWeb, roomid, b, "auth") == 1);
        // Bob's notice names the group he was handed
        waitFor("Bob's notice", () -> bob.received().stream().anyMatch(m -> m.body.startsWith("x{")));
        assertTrue(bob.received().stream().anyMatch(m -> m.body.startsWith("x{") && m.body.contains("\"n\":\"Potters\"")));
    }
}
