package com.pelmevex.zozo.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.AddFriendActivity;
import com.pelmevex.zozo.activity.D1_AddUserActivity;
import com.pelmevex.zozo.activity.D2_2_AuthFriendActivity;
import com.pelmevex.zozo.activity.D3_2_GroupSelActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.util.F_StrangerViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import zozostub.ContactsFixture;

/** Add a friend by phone number, from the contact tab's menu. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendTest extends ContactsTestBase {

    static D1_AddUserActivity openSearch(MainActivity main) {
        main.findViewById(R.id.tab_contact).performClick();
        ShadowLooper.idleMainLooper();
        contactMenu(main, R.id.action_addfriend);
        AddFriendActivity add = next(main, AddFriendActivity.class);
        add.findViewById(R.id.seachRe).performClick();
        return next(add, D1_AddUserActivity.class);
    }

    /** Picks the named group on D3_2_GroupSelActivity (opened by from) and hands the result back. */
    static void pickGroup(Activity from, Intent pick, String name) {
        D3_2_GroupSelActivity groupSel = org.robolectric.Robolectric.buildActivity(D3_2_GroupSelActivity.class, pick).setup().get();
        ListView groups = groupSel.findViewById(R.id.groupListView);
        boolean found = false;
        for (int i = 0; i < groups.getAdapter().getCount(); i++) {
            Object g = groups.getAdapter().getItem(i);
            if (g instanceof com.pelmevex.zozo.db.entity.TContactsGroup
                    && name.equals(((com.pelmevex.zozo.db.entity.TContactsGroup) g).getName())) {
                groups.getAdapter().getView(i, null, groups).performClick();
                found = true;
            }
        }
        assertTrue("group " + name + " listed", found);
        groupSel.onOptionsItemSelected(new RoboMenuItem(R.id.submit));
        assertTrue(groupSel.isFinishing());
        shadowOf(from).receiveResult(pick, Activity.RESULT_OK, shadowOf(groupSel).getResultIntent());
    }

    static void search(D1_AddUserActivity d1, String number) {
        ((SearchView) d1.findViewById(R.id.searchView)).setQuery(number, true);
    }

    /** The page of the one user found by number on the add-friend search. */
    private F_StrangerViewActivity strangerPage(String number) {
        D1_AddUserActivity d1 = openSearch(openMain());
        search(d1, number);
        ListView users = d1.findViewById(R.id.userListView);
        waitFor("the user found", () -> users.getAdapter().getCount() == 1);
        users.getAdapter().getView(0, null, users).performClick();
        return next(d1, F_StrangerViewActivity.class);
    }

    @Test
    public void unknownNumberShowsNoUser() throws Exception {
        server.addUser("13800000001", "secret1", "Alice");
        login("13800000001", "secret1");
        D1_AddUserActivity d1 = openSearch(openMain());
        search(d1, "13899999999");
        waitFor("answer", () -> d1.findViewById(R.id.layout_no_user).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) d1.findViewById(R.id.userListView)).getAdapter().getCount());
    }

    @Test
    public void searchThenAskToBeFriends() throws Exception {
        long alice = server.addUser("13800000001", "secret1", "Alice");
        long bob = server.addUser("13800000002", "secret2", "Bob");
        // a group of my own to put Bob in
        ContactsFixture.post(server, alice, "group.php", "type", "addgroup", "groupname", "Golf", "isprivate", "0");
        ContactsFixture.post(server, bob, "community.php", "type", "crecomm", "roomname", "Anglers", "city", "0",
                "avatar", "", "mode", "3", "descr", "fish", "jointype", "0", "allread", "0");
        login("13800000001", "secret1");

        F_StrangerViewActivity stranger = strangerPage("13800000002");
        // his page lists the communities he is in
        ListView his = stranger.findViewById(R.id.communitylistview);
        waitFor("his community", () -> his.getAdapter() != null && his.getAdapter().getCount() == 1);
        stranger.findViewById(R.id.toolbar_add).performClick();
        D2_2_AuthFriendActivity auth = next(stranger, D2_2_AuthFriendActivity.class);

        auth.findViewById(R.id.selgroup).performClick();
        Intent pick = shadowOf(auth).getNextStartedActivityForResult().intent;
        pickGroup(auth, pick, "Golf");

        auth.onOptionsItemSelected(new RoboMenuItem(R.id.submit));
        waitFor("request sent", auth::isFinishing);
        assertEquals(Integer.valueOf(10), ContactsFixture.requestGroup(server, alice, bob));
        // frame 41 reaches Bob (offline: kept for him)
        waitFor("frame 41 kept for Bob", () -> ContactsFixture.offlineTypes(server, bob).contains(0x41));
    }

    @Test
    public void strangerPageRefreshesOnPull() throws Exception {
        server.addUser("13800000001", "secret1", "Alice");
        long bob = server.addUser("13800000002", "secret2", "Bob");
        ContactsFixture.post(server, bob, "community.php", "type", "crecomm", "roomname", "Anglers", "city", "0",
                "avatar", "", "mode", "3", "descr", "fish", "jointype", "0", "allread", "0");
        login("13800000001", "secret1");
        F_StrangerViewActivity stranger = strangerPage("13800000002");
        ListView his = stranger.findViewById(R.id.communitylistview);
        waitFor("his community", () -> his.getCount() == 1);
        ContactsFixture.post(server, bob, "community.php", "type", "crecomm", "roomname", "Golfers", "city", "0",
                "avatar", "", "mode", "3", "descr", "golf", "jointype", "0", "allread", "0");
        // a pull asks again: the new community shows and the spinner stops
        SwipeRefreshLayout pull = stranger.findViewById(R.id.swipeRefreshLayout);
        pull.setRefreshing(true);
        stranger.onRefresh();
        waitFor("refreshed", () -> his.getCount() == 2 && !pull.isRefreshing());
    }
}
