package com.pelmevex.zozo.contacts;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.AddFriendActivity;
import com.pelmevex.zozo.activity.ConditionActivity;
import com.pelmevex.zozo.activity.ConditionMenActivity;
import com.pelmevex.zozo.activity.D2_2_AuthFriendActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.PossibleMenActivity;
import com.pelmevex.zozo.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import zozostub.ContactsFixture;

import static org.robolectric.Shadows.shadowOf;

/** People you may know (from the phone book) and people found by conditions (sex, hometown). */
@RunWith(RobolectricTestRunner.class)
public class FindPeopleTest extends ContactsTestBase {

    static AddFriendActivity openAddFriend(MainActivity main) {
        main.findViewById(R.id.tab_contact).performClick();
        ShadowLooper.idleMainLooper();
        contactMenu(main, R.id.action_addfriend);
        return next(main, AddFriendActivity.class);
    }

    @Test
    public void peopleFromMyPhoneBook() throws Exception {
        server.addUser("13800000001", "secret1", "Alice");
        long bob = server.addUser("13800000002", "secret2", "Bob");
        server.addUser("13800000003", "secret3", "Carol");
        PhoneBook.install("Bob at work", "138-0000-0002", "Someone", "13911112222");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        login("13800000001", "secret1");

        AddFriendActivity add = openAddFriend(openMain());
        add.findViewById(R.id.possible).performClick();
        PossibleMenActivity possible = next(add, PossibleMenActivity.class);
        ListView list = possible.findViewById(R.id.listView);
        waitFor("Bob proposed", () -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).performClick();
        Intent auth = shadowOf(possible).getNextStartedActivity();
        assertEquals(D2_2_AuthFriendActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals(bob, ((User) auth.getSerializableExtra("curUser")).globalkey);
    }

    @Test
    public void peopleByConditions() throws Exception {
        server.addUser("13800000001", "secret1", "Alice");
        long bob = server.addUser("13800000002", "secret2", "Bob");
        long carol = server.addUser("13800000003", "secret3", "Carol");
        // profile sexes: 0 a man, 1 a woman
        ContactsFixture.setSex(server, bob, 0);
        ContactsFixture.setSex(server, carol, 1);
        long dora = server.addUser("13800000004", "secret4", "Dora");
        ContactsFixture.setSex(server, dora, 1);
        ContactsFixture.post(server, carol, "member.php", "type", "updateuser", "hometown", "Hangzhou");
        ContactsFixture.post(server, dora, "member.php", "type", "updateuser", "hometown", "Suzhou");
        login("13800000001", "secret1");

        AddFriendActivity add = openAddFriend(openMain());
        add.findViewById(R.id.person).performClick();
        ConditionActivity cond = next(add, ConditionActivity.class);
        cond.findViewById(R.id.girlli).performClick();
        cond.findViewById(R.id.hometown).performClick();
        MoreInfoTest.enterText(cond, "Hangzhou");
        cond.findViewById(R.id.button).performClick();
        ConditionMenActivity men = next(cond, ConditionMenActivity.class);
        ListView list = men.findViewById(R.id.listView);
        waitFor("Carol found", () -> list.getAdapter().getCount() == 1);
        assertEquals("♀ 20", ((android.widget.TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.age)).getText().toString());
        list.getAdapter().getView(0, null, list).findViewById(R.id.addfriend).performClick();
        Intent auth = shadowOf(men).getNextStartedActivity();
        assertEquals(D2_2_AuthFriendActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals(carol, ((User) auth.getSerializableExtra("curUser")).globalkey);
    }
}
