package com.pelmevex.zozo.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.D3_2_AuthFriendActivity;
import com.pelmevex.zozo.activity.K4_BusinessMenActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.onetepFriendActivity;
import com.pelmevex.zozo.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import zozostub.ContactsFixture;

/** Add many people at once (MainActivity's recommendation popup, onetepFriendActivity). */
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
        login("13800000001", "secret1");
        openMain();
        // the main screen's recommendation request is answered with nothing to recommend (121)
        waitForAnswers();
        assertNull(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void oneStepAddOfAListOfPeople() throws Exception {
        long alice = server.addUser("13800000001", "secret1", "Alice");
        long bob = server.addUser("13800000002", "secret2", "Bob");
        long carol = server.addUser("13800000003", "secret3", "Carol");
        login("13800000001", "secret1");
        // the func tab's business contacts, searched by name, hand the people found to the one-step screen
        MainActivity main = openMain();
        main.findViewById(R.id.tab_func).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.relationship).performClick();
        K4_BusinessMenActivity people = next(main, K4_BusinessMenActivity.class);
        EditText search = people.findViewById(R.id.editText);
        search.setText("o");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = people.findViewById(R.id.listView);
        waitFor("Bob and Carol found", () -> list.getAdapter().getCount() > 1 && list.getAdapter().getItem(1) instanceof User);
        people.findViewById(R.id.addfriend).performClick();
        onetepFriendActivity one = next(people, onetepFriendActivity.class);
        one.findViewById(R.id.button).performClick();
        D3_2_AuthFriendActivity auth = next(one, D3_2_AuthFriendActivity.class);
        auth.onOptionsItemSelected(new RoboMenuItem(R.id.submit));
        waitFor("requests sent", auth::isFinishing);
        waitFor("one-step screen closed", one::isFinishing);
        assertEquals(Integer.valueOf(1), ContactsFixture.requestGroup(server, alice, bob));
        assertEquals(Integer.valueOf(1), ContactsFixture.requestGroup(server, alice, carol));
    }
}
