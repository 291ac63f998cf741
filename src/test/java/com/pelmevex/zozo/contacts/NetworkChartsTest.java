package com.pelmevex.zozo.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.github.mikephil.charting.charts.PieChart;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.peopleBase.PeopleBase;
import com.pelmevex.zozo.manager.MsgMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import java.util.List;

import zozostub.ContactsFixture;

/** Job 35: the charts of my contacts (Me tab, PeopleBase): sexes, ages and trades of the friends. */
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
        server.addUser("13800000001", "secret1", "Alice");
        login("13800000001", "secret1");
        // a room's member counts as the group screens pass them on (TChatRoom from the room search)
        com.pelmevex.zozo.db.entity.TChatRoom room = new com.pelmevex.zozo.db.entity.TChatRoom();
        room.initDefault();
        room.dataFromJson(new org.json.JSONObject("{\"roomid\":20001,\"name\":\"Golf\","
                + "\"sexarr\":[{\"name\":\"girl\",\"num\":3},{\"name\":\"boy\",\"num\":1}],"
                + "\"hangyearr\":[]}"));
        android.content.Intent i = new android.content.Intent(RuntimeEnvironment.getApplication(),
                com.pelmevex.zozo.activity.peopleBase.PeopleBaseRoom.class);
        i.putExtra("room", room);
        com.pelmevex.zozo.activity.peopleBase.PeopleBaseRoom charts =
                org.robolectric.Robolectric.buildActivity(com.pelmevex.zozo.activity.peopleBase.PeopleBaseRoom.class, i).setup().get();
        assertTrue(textShown(charts, "女生3人"));
        assertTrue(textShown(charts, "男生1人"));
    }

    static boolean textShown(android.app.Activity a, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
