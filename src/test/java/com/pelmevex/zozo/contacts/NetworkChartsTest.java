package com.pelmevex.zozo.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.github.mikephil.charting.charts.PieChart;
import com.pelmevex.zozo.AppTestBase;
import com.pelmevex.zozo.R;

import com.pelmevex.zozo.activity.C3_ChatRoomActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.room.C11_1_1_GroupInformationActivity;
import com.pelmevex.zozo.activity.room.C11_GroupChatActivity;
import com.pelmevex.zozo.activity.peopleBase.PeopleBaseRoom;
import com.pelmevex.zozo.activity.peopleBase.PeopleBase;
import com.pelmevex.zozo.manager.MsgMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;


import java.util.List;

import zozostub.ContactsFixture;

/** The charts of my contacts (Me tab, PeopleBase) and of a room's members (PeopleBaseRoom). */
@RunWith(RobolectricTestRunner.class)
public class NetworkChartsTest extends ContactsTestBase {

    @Test
    public void chartsCountMyFriends() throws Exception {
        long alice = server.addUser("13800000001", "secret1", "Alice");
        long bob = server.addUser("13800000002", "secret2", "Bob");
        long carol = server.addUser("13800000003", "secret3", "Carol");
        long dan = server.addUser("13800000004", "secret4", "Dan");
        ContactsFixture.setSex(server, carol, 2);
        ContactsFixture.befriend(server, alice, bob, 1, 1);
        ContactsFixture.befriend(server, alice, carol, 1, 1);
        ContactsFixture.befriend(server, alice, dan, 1, 1);
        login("13800000001", "secret1");
        MsgMgr mm = MsgMgr.instance(RuntimeEnvironment.getApplication());
        waitFor("contacts synced", () -> mm._contactsDict.keySet().containsAll(List.of(bob, carol, dan)));

        MainActivity main = openMain();
        main.findViewById(R.id.tab_me).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.mypu).performClick();
        PeopleBase charts = next(main, PeopleBase.class);
        // one woman, two men
        assertTrue(textShown(charts, "女生1人"));
        assertTrue(textShown(charts, "男生2人"));
        PieChart pie = charts.findViewById(R.id.chart1);
        assertEquals(true, pie != null);
    }

    @Test
    public void roomChartsCountTheMembers() throws Exception {
        long alice = server.addUser("13800000001", "secret1", "Alice");
        long bob = server.addUser("13800000002", "secret2", "Bob");
        long carol = server.addUser("13800000003", "secret3", "Carol");
        ContactsFixture.setSex(server, bob, 1);
        ContactsFixture.setSex(server, carol, 2);
        // Bob was born in 1985 (1985-06-01 UTC), Carol gave no birth date
        ContactsFixture.post(server, bob, "member.php", "type", "updateuser", "birth", "486432000");
        String made = ContactsFixture.post(server, alice, "chatroom.php", "type", "createroom", "roomname", "Golf",
                "roomtype", "0", "jointype", "0", "maxnum", "50", "class", "8");
        long roomid = new org.json.JSONObject(made).getLong("data");
        ContactsFixture.post(server, bob, "chatroom.php", "type", "joingroup", "roomid", "" + roomid);
        ContactsFixture.post(server, carol, "chatroom.php", "type", "joingroup", "roomid", "" + roomid);
        login("13800000001", "secret1");
        MsgMgr mm = MsgMgr.instance(RuntimeEnvironment.getApplication());
        waitFor("the room from the login", () -> mm.queryAChatRoom(roomid) != null);

        // contact tab's group list > the room's chat > its info screen > the members' charts
        MainActivity main = openMain();
        BrowseContactsTest.contactList(main);
        main.findViewById(R.id.menu_groupchat).performClick();
        C11_GroupChatActivity groups = next(main, C11_GroupChatActivity.class);
        AppTestBase.roomRow(groups.findViewById(R.id.pinnedListView), roomid).findViewById(R.id.templLayout).performClick();
        C3_ChatRoomActivity chat = next(groups, C3_ChatRoomActivity.class);
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.action_contact));
        C11_1_1_GroupInformationActivity info = next(chat, C11_1_1_GroupInformationActivity.class);
        waitFor("room stats", () -> textShown(info, "3/50人"));
        info.findViewById(R.id.linearLayout_li).performClick();
        PeopleBaseRoom charts = next(info, PeopleBaseRoom.class);
        assertTrue(textShown(charts, "女生1人"));
        assertTrue(textShown(charts, "男生1人"));
        // the birth decades: one of the two in the 80s
        assertEquals("50.0%", charts.textView3.getText().toString());
    }

    static boolean textShown(android.app.Activity a, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
