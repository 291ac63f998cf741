package com.pelmevex.zozo.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.D3_2_AuthFriendActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.onetepFriendActivity;
import com.pelmevex.zozo.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;

import zozostub.ContactsFixture;

/** Job 33: add many people at once (MainActivity's recommendation popup, onetepFriendActivity). */
@RunWith(RobolectricTestRunner.class)
public class AddManyTest extends ContactsTestBase {

    @Test
    public void recommendationPopupAddsEveryone() throws Exception {
        long alice = server.addUser("13800000001", "secret1", "Alice");
        long bob = server.addUser("13800000002", "secret2", "Bob");
        long carol = server.addUser("13800000003", "secret3", "Carol");
        long dave = server.addUser("13800000004", "secret4", "Dave");
        ContactsFixture.befriend(server, alice, dave, 1, 1);
        login("13800000001", "secret1");
        MainActivity main = openMain();
        waitFor("popup", () -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow pop = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.button_addall).performClick();

        D3_2_AuthFriendActivity auth = next(main, D3_2_AuthFriendActivity.class);
        auth.onOptionsItemSelected(new RoboMenuItem(R.id.submit));
        waitFor("requests sent", auth::isFinishing);
        assertEquals(Integer.valueOf(1), ContactsFixture.requestGroup(server, alice, bob));
        assertEquals(Integer.valueOf(1), ContactsFixture.requestGroup(server, alice, carol));
        assertEquals(null, ContactsFixture.requestGroup(server, alice, dave));
        waitFor("frames 41 kept", () -> ContactsFixture.offlineTypes(server, bob).contains(0x41)
                && ContactsFixture.offlineTypes(server, carol).contains(0x41));
        assertTrue(!pop.isShowing());
    }

    @Test
    public void nothingToRecommendShowsNoPopup() throws Exception {
        long alice = server.addUser("13800000001", "secret1", "Alice");
        long bob = server.addUser("13800000002", "secret2", "Bob");
        ContactsFixture.befriend(server, alice, bob, 1, 1);
        String reply = ContactsFixture.post(server, alice, "memberz.php", "type", "recommend");
        assertTrue(reply, reply.contains("\"status\":121"));
    }

    @Test
    public void oneStepAddOfAListOfPeople() throws Exception {
        long alice = server.addUser("13800000001", "secret1", "Alice");
        long bob = server.addUser("13800000002", "secret2", "Bob");
        long carol = server.addUser("13800000003", "secret3", "Carol");
        login("13800000001", "secret1");
        ArrayList<User> people = new ArrayList<>();
        for (long gk : new long[]{bob, carol}) {
            User u = new User();
            u.globalkey = gk;
            u.name = gk == bob ? "Bob" : "Carol";
            people.add(u);
        }
        // as B3_NearbyPersonActivity / K4_BusinessMenActivity open it
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), onetepFriendActivity.class);
        i.putExtra("list", people);
        onetepFriendActivity one = Robolectric.buildActivity(onetepFriendActivity.class, i).setup().get();
        one.findViewById(R.id.button).performClick();
        D3_2_AuthFriendActivity auth = next(one, D3_2_AuthFriendActivity.class);
        auth.onOptionsItemSelected(new RoboMenuItem(R.id.submit));
        waitFor("requests sent", auth::isFinishing);
        waitFor("one-step screen closed", one::isFinishing);
        assertEquals(Integer.valueOf(1), ContactsFixture.requestGroup(server, alice, bob));
        assertEquals(Integer.valueOf(1), ContactsFixture.requestGroup(server, alice, carol));
    }
}
