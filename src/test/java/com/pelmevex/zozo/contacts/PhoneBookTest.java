package com.pelmevex.zozo.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.D2_1_NewFriendActivity;
import com.pelmevex.zozo.activity.D2_2_AuthFriendActivity;
import com.pelmevex.zozo.activity.D3_1_MBPhoneFriendActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.db.entity.TAddFriend;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zozostub.ContactsFixture;

/** Friends from the phone book (D3_1_MBPhoneFriendActivity) and hiding my phone. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest extends ContactsTestBase {

    /** The names of the "add" rows (progress 1) of a new-friends list. */
    static java.util.List<String> toAdd(ListView list) {
        java.util.List<String> r = new java.util.ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof TAddFriend && ((TAddFriend) a.getItem(i)).getProgress() == 1) {
                r.add(((TAddFriend) a.getItem(i)).getName());
            }
        }
        return r;
    }

    @Test
    public void phoneBookPeopleToAddAndHidingMyPhone() throws Exception {
        long alice = server.addUser("13800000001", "secret1", "Alice");
        long bob = server.addUser("13800000002", "secret2", "Bob");
        long carol = server.addUser("13800000003", "secret3", "Carol");
        // Carol hides her phone: people who have her number are not told
        ContactsFixture.post(server, carol, "set.php", "type", "set", "set", "hidephone", "up", "1");
        PhoneBook.install("Bob", "+86 138 0000 0002", "Carol", "13800000003");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        login("13800000001", "secret1");
        waitFor("phone book matched", () -> SettingMgr.instance(RuntimeEnvironment.getApplication()).getHytjSetting().contactsNum == 1);

        MainActivity main = openMain();
        BrowseContactsTest.contactList(main);
        main.findViewById(R.id.menu_newfriends).performClick();
        D2_1_NewFriendActivity d21 = next(main, D2_1_NewFriendActivity.class);
        ListView requests = d21.findViewById(R.id.contactlist);
        waitFor("Bob proposed", () -> toAdd(requests).contains("Bob"));
        assertEquals(1, toAdd(requests).size());

        d21.findViewById(R.id.addphone).performClick();
        D3_1_MBPhoneFriendActivity d31 = next(d21, D3_1_MBPhoneFriendActivity.class);
        ListView list = d31.findViewById(R.id.contactlist);
        // "find me by my phone" starts off on a new install; switching it on lists the matches
        ToggleButton toggle = d31.findViewById(R.id.btn_switch_zhaoyizhao);
        toggle.setChecked(true);
        waitFor("Bob listed", () -> toAdd(list).contains("Bob"));
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof TAddFriend) {
                a.getView(i, null, list).findViewById(R.id.btnaction).performClick();
            }
        }
        Intent auth = shadowOf(d31).getNextStartedActivity();
        assertEquals(D2_2_AuthFriendActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals(bob, ((User) auth.getSerializableExtra("curUser")).globalkey);

        // switching "find me by my phone" off hides Alice's phone on the server
        toggle.setChecked(false);
        waitFor("phone hidden", () -> "1".equals(SettingMgr.instance(d31).appSetting.hidephone));
        String other = ContactsFixture.post(server, bob, "memberz.php", "type", "mightknow", "number", "13800000001");
        assertTrue(other, !other.contains("\"globalkey\":" + alice));
    }

    @Test
    public void theNextAccountOnThePhoneIsNotOfferedTheLastOnesMatches() throws Exception {
        server.addUser("13800000001", "secret1", "Alice");
        server.addUser("13800000002", "secret2", "Bob");
        server.addUser("13800000004", "secret4", "Dave");
        PhoneBook.install("Bob", "13800000002");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        login("13800000001", "secret1");
        waitFor("phone book matched", () -> SettingMgr.instance(RuntimeEnvironment.getApplication()).getHytjSetting().contactsNum == 1);
        SettingMgr.instance(RuntimeEnvironment.getApplication()).actionLogout(0, "");
        PhoneBook.install();
        login("13800000004", "secret4");
        assertEquals(0, SettingMgr.instance(RuntimeEnvironment.getApplication()).getHytjSetting().contactsNum);
    }
}
