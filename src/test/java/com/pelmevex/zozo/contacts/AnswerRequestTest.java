package com.pelmevex.zozo.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.D2_1_NewFriendActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.db.entity.TAddFriend;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.db.entity.TContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zozostub.ContactsFixture;

/** A friend request arrives (frame 41); D2_1_NewFriendActivity accepts it (agreebefriend, frame 42). */
@RunWith(RobolectricTestRunner.class)
public class AnswerRequestTest extends ContactsTestBase {

    @Test
    public void acceptRequestIntoAGroup() throws Exception {
        long alice = server.addUser("13800000001", "secret1", "Alice");
        long bob = server.addUser("13800000002", "secret2", "Bob");
        ContactsFixture.askFriend(server, bob, alice, 1, "I am Bob");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        login("13800000001", "secret1");
        MsgMgr mm = MsgMgr.instance(RuntimeEnvironment.getApplication());
        waitFor("request received", () -> mm.getUnreadAddFriend() == 1);

        MainActivity main = openMain();
        ListView contacts = BrowseContactsTest.contactList(main);
        main.findViewById(R.id.menu_newfriends).performClick();
        D2_1_NewFriendActivity d21 = next(main, D2_1_NewFriendActivity.class);
        ListView list = d21.findViewById(R.id.contactlist);
        waitFor("request listed", () -> requestRow(list) >= 0);
        ListAdapter a = list.getAdapter();
        a.getView(requestRow(list), null, list).findViewById(R.id.btnaction).performClick();

        Intent pick = shadowOf(d21).getNextStartedActivityForResult().intent;
        AddFriendTest.pickGroup(d21, pick, "朋友");
        waitFor("Bob is a friend", () -> {
            TContact c = mm.queryAContact(bob);
            return c != null && c.getRealCType() == 2;
        });
        assertEquals(Integer.valueOf(3), ContactsFixture.friendGroup(server, alice, bob));
        assertEquals(Integer.valueOf(1), ContactsFixture.friendGroup(server, bob, alice));
        // the answer (frame 42) is kept for Bob, who is offline
        waitFor("frame 42 kept for Bob", () -> ContactsFixture.offlineTypes(server, bob).contains(0x42));
        waitFor("Bob listed", () -> BrowseContactsTest.rows(contacts).contains("Bob"));

        // Bob, on his own phone, gets the answer and sees Alice among his friends
        newDevice();
        login("13800000002", "secret2");
        MsgMgr bobs = MsgMgr.instance(RuntimeEnvironment.getApplication());
        waitFor("Alice is Bob's friend", () -> {
            TContact c = bobs.queryAContact(alice);
            return c != null && c.getRealCType() == 2 && c.getGtype() == 1;
        });
    }

    /** The adapter row of the incoming request, or -1. */
    static int requestRow(ListView list) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof TAddFriend && ((TAddFriend) a.getItem(i)).getProgress() == 16) {
                return i;
            }
        }
        return -1;
    }
}
