package com.pelmevex.zozo.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.AppTestBase;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.C2_MsgCenterActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.oa.work.G5_6_StaffSelActivity;
import com.pelmevex.zozo.activity.util.F_StrangerViewActivity;
import com.pelmevex.zozo.comdb.entity.TDepart;
import com.pelmevex.zozo.comdb.entity.TStaff;
import com.pelmevex.zozo.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zozostub.ChatPeer;
import zozostub.ContactsFixture;

/** A company invitation accepted, then staff picked through the contact tab's company entry, opening their profile. */
@RunWith(RobolectricTestRunner.class)
public class OrgPickTest extends ContactsTestBase {

    @Test
    public void pickAStaffOfTheJoinedCompany() throws Exception {
        long alice = server.addUser("13800000001", "secret1", "Alice");
        long bob = server.addUser("13800000002", "secret2", "Bob");
        long comid = ContactsFixture.company(server, "Acme", bob, "Sales", bob);
        try (ChatPeer peer = ChatPeer.login(server, bob, "secret2")) {
            // the company's admin invites Alice (message centre notice 102)
            peer.send('M', alice, "a{\"d\":" + comid + ",\"u\":\"Bob\",\"c\":\"Acme\"}", 1);
            login("13800000001", "secret1");
            MainActivity main = openMain();
            ListView chats = main.findViewById(R.id.chatListView);
            // the message centre is chattype 5
            waitFor("the message centre", () -> AppTestBase.chatRowOfType(chats, 5) >= 0);
            chats.getAdapter().getView(AppTestBase.chatRowOfType(chats, 5), null, chats).findViewById(R.id.content_layout).performClick();
            AppTestBase.acceptNewest(next(main, C2_MsgCenterActivity.class));

            // the company arrives from the server: the contact tab's header names it
            BrowseContactsTest.contactList(main);
            TextView name = main.findViewById(R.id.companyname);
            waitFor("the company's name", () -> "Acme".equals(name.getText().toString()));
            main.findViewById(R.id.menu_company).performClick();
            G5_6_StaffSelActivity sel = next(main, G5_6_StaffSelActivity.class);
            ListView list = sel.findViewById(R.id.listView);
            clickRow(list, TDepart.class, "Sales");
            clickRow(list, TStaff.class, "Bob");
            assertTrue(sel.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(sel).getResultCode());
            assertEquals(bob, shadowOf(sel).getResultIntent().getLongExtra(G5_6_StaffSelActivity.EXTRA_GLOBALKEY, 0));

            // the pick opens the picked member's profile
            shadowOf(main).receiveResult(sel.getIntent(), shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
            F_StrangerViewActivity profile = next(main, F_StrangerViewActivity.class);
            assertEquals(bob, ((User) profile.getIntent().getSerializableExtra("curUser")).globalkey);
        }
    }

    /** Clicks the row of the list whose item is a cls named name. */
    static void clickRow(ListView list, Class<?> cls, String name) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            String n = o instanceof TDepart ? ((TDepart) o).getName() : o instanceof TStaff ? ((TStaff) o).getName() : null;
            if (cls.isInstance(o) && name.equals(n)) {
                a.getView(i, null, list).performClick();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
