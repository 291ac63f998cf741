package com.pelmevex.zozo.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.F2_FriendViewActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.home.B3_NearbyPersonActivity;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.SettingMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zozostub.ContactsFixture;

/** A friend's profile shows how far away he was last placed and when, from his last position on the server. */
@RunWith(RobolectricTestRunner.class)
public class ResponseFieldsTest extends ContactsTestBase {

    @Test
    public void friendProfileShowsHisDistanceAndWhen() throws Exception {
        long alice = server.addUser("13800000071", "secret1", "Alice");
        long bob = server.addUser("13800000072", "secret2", "Bob");
        ContactsFixture.befriend(server, alice, bob, 2, 2);
        ContactsFixture.post(server, bob, "lbs.php", "type", "setpos", "latitude", "31.2300", "longitude", "121.4800",
                "hidepos", "0", "sex", "0");
        login("13800000071", "secret1");
        waitFor("contacts synced", () -> MsgMgr.instance(RuntimeEnvironment.getApplication()).queryAContact(bob) != null);
        MainActivity main = openMain();
        // the nearby people screen takes Alice's own position
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens the login started
        }
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.findViewById(R.id.tab_func).performClick();
        idle();
        main.findViewById(R.id.nearby_people).performClick();
        B3_NearbyPersonActivity nearby = next(B3_NearbyPersonActivity.class);
        fix("上海市", "上海市", 31.23, 121.47);
        waitFor("Alice placed", () -> SettingMgr.instance(nearby).currentLocation.latitude != 0);
        main.findViewById(R.id.tab_contact).performClick();
        idle();
        ListView list = BrowseContactsTest.contactList(main);
        waitFor("Bob listed", () -> BrowseContactsTest.rows(list).contains("Bob"));
        FriendProfileTest.contactRow(list, "Bob").performClick();

        F2_FriendViewActivity view = next(main, F2_FriendViewActivity.class);
        TextView where = view.findViewById(R.id.gpslocation);
        waitFor("his distance and when", () -> where.getText().toString().matches("\\d+米 \\| 刚刚"));
    }
}
