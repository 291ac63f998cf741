package com.pelmevex.zozo.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.D4_1_SecretPwdActivity;
import com.pelmevex.zozo.activity.D4_GroupManageActivity;
import com.pelmevex.zozo.activity.E0_1_1_CancelProtectActivity;
import com.pelmevex.zozo.activity.E0_1_SecretaryActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.manager.MsgMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import zozostub.ContactsFixture;

/** Friends in a password group stay hidden until unlocked. */
@RunWith(RobolectricTestRunner.class)
public class HiddenContactsTest extends ContactsTestBase {

    @Test
    public void secretGroupUnlockedByPassword() throws Exception {
        long alice = server.addUser("13800000001", "secret1", "Alice");
        long bob = server.addUser("13800000002", "secret2", "Bob");
        long eve = server.addUser("13800000003", "secret3", "Eve");
        String made = ContactsFixture.post(server, alice, "group.php", "type", "addgroup",
                "groupname", "Secret", "isprivate", "1", "memo", "1234");
        assertTrue(made, made.contains("\"data\":40"));
        ContactsFixture.befriend(server, alice, bob, 1, 1);
        ContactsFixture.befriend(server, alice, eve, 40, 1);
        login("13800000001", "secret1");
        MsgMgr mm = MsgMgr.instance(RuntimeEnvironment.getApplication());
        waitFor("contacts synced", () -> mm._contactsDict.keySet().containsAll(List.of(bob, eve)));

        MainActivity main = openMain();
        ListView list = BrowseContactsTest.contactList(main);
        waitFor("list filled", () -> BrowseContactsTest.rows(list).size() == 2);
        assertEquals(List.of("B", "Bob"), BrowseContactsTest.rows(list));

        // the function tab's secretary, then "show protected contacts"
        main.findViewById(R.id.tab_func).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.txms).performClick();
        E0_1_SecretaryActivity secretary = next(main, E0_1_SecretaryActivity.class);
        ListView guides = secretary.findViewById(R.id.listView);
        guides.getAdapter().getView(1, null, guides).findViewById(R.id.guide).performClick();
        E0_1_1_CancelProtectActivity cancel = next(secretary, E0_1_1_CancelProtectActivity.class);
        cancel.findViewById(R.id.guideButton).performClick();
        D4_1_SecretPwdActivity pwd = next(cancel, D4_1_SecretPwdActivity.class);

        ((EditText) pwd.findViewById(R.id.editview)).setText("0000");
        pwd.onOptionsItemSelected(new RoboMenuItem(R.id.submit));
        assertFalse(pwd.isFinishing());
        ((EditText) pwd.findViewById(R.id.editview)).setText("1234");
        pwd.onOptionsItemSelected(new RoboMenuItem(R.id.submit));
        assertTrue(pwd.isFinishing());

        main.findViewById(R.id.tab_contact).performClick();
        waitFor("Eve shown", () -> BrowseContactsTest.rows(list).contains("Eve"));
        // the spinner now has the secret group after the four fixed entries
        Spinner spinner = BrowseContactsTest.findSpinner(main);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 4, 4);
        waitFor("secret group only", () -> BrowseContactsTest.rows(list).size() == 2);
        assertEquals(List.of("E", "Eve"), BrowseContactsTest.rows(list));
    }

    @Test
    public void hideAFriendInANewPasswordGroup() throws Exception {
        long alice = server.addUser("13800000001", "secret1", "Alice");
        long bob = server.addUser("13800000002", "secret2", "Bob");
        ContactsFixture.befriend(server, alice, bob, 1, 1);
        login("13800000001", "secret1");
        MsgMgr mm = MsgMgr.instance(RuntimeEnvironment.getApplication());
        waitFor("contacts synced", () -> mm.queryAContact(bob) != null);
        MainActivity main = openMain();
        BrowseContactsTest.contactList(main);

        // D0's menu, group management: a new protected group "Private" with password pw1
        contactMenu(main, R.id.action_groupmanager);
        D4_GroupManageActivity manage = next(main, D4_GroupManageActivity.class);
        manage.findViewById(R.id.addsecretgroup).performClick();
        MoreInfoTest.enterText(manage, "Private");
        MoreInfoTest.enterText(manage, "pw1");
        waitFor("group made", () -> mm._groupsArray.size() == 1);
        // locked: not offered until the password is given
        ListView groups = manage.findViewById(R.id.groupListView);
        assertEquals(3, groups.getAdapter().getCount());
        manage.findViewById(R.id.unlockgroup).performClick();
        D4_1_SecretPwdActivity pwd = next(manage, D4_1_SecretPwdActivity.class);
        ((EditText) pwd.findViewById(R.id.editview)).setText("pw1");
        pwd.onOptionsItemSelected(new RoboMenuItem(R.id.submit));
        assertTrue(pwd.isFinishing());

        // Bob's more-info screen: move him into the protected group
        ListView list = main.findViewById(R.id.contact_list);
        FriendProfileTest.contactRow(list, "Bob").performClick();
        com.pelmevex.zozo.activity.F2_FriendViewActivity view = next(main, com.pelmevex.zozo.activity.F2_FriendViewActivity.class);
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_more));
        com.pelmevex.zozo.activity.F2_MoreInfoActivity more = next(view, com.pelmevex.zozo.activity.F2_MoreInfoActivity.class);
        more.findViewById(R.id.groupinfo).performClick();
        android.content.Intent pick = org.robolectric.Shadows.shadowOf(more).getNextStartedActivityForResult().intent;
        AddFriendTest.pickGroup(more, pick, "Private");
        waitFor("Bob hidden on the server", () -> Integer.valueOf(40).equals(ContactsFixture.friendGroup(server, alice, bob)));
    }
}
