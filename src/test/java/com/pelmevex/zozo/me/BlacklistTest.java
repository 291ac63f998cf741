package com.pelmevex.zozo.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.F1_SettingActivity;
import com.pelmevex.zozo.activity.F2_FriendViewActivity;
import com.pelmevex.zozo.activity.F2_MoreInfoActivity;
import com.pelmevex.zozo.activity.set.BlacklistActivity;
import com.pelmevex.zozo.activity.set.PrivacyActivity;
import com.pelmevex.zozo.fragment.F0_MeFragment;
import com.pelmevex.zozo.manager.MsgMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import zozostub.ContactsFixture;
import zozostub.MeProbe;

/** The privacy settings' blacklist lists the people I blocked (before or during this run) and takes them off it. */
@RunWith(RobolectricTestRunner.class)
public class BlacklistTest extends StubLoginTestBase {

    @Test
    public void aBlockedFriendIsListedAndTakenOff() throws Exception {
        long alice = server.addUser("13800000005", "secret5", "Alice");
        long bob = server.addUser("13800000006", "secret6", "Bob");
        long carol = server.addUser("13800000007", "secret7", "Carol");
        ContactsFixture.befriend(server, alice, bob, 1, 1);
        ContactsFixture.befriend(server, alice, carol, 3, 3);
        ContactsFixture.post(server, alice, "member.php", "type", "blackperson", "friendgk", "" + bob, "mode", "1");
        logIn("13800000005", "secret5", alice);
        AppRun.waitFor(() -> MsgMgr.instance(main).queryAContact(carol) != null);

        // Carol is blocked from her more-info screen while the app runs
        main.findViewById(R.id.tab_contact).performClick();
        idle();
        ListView contacts = main.findViewById(R.id.contact_list);
        AppRun.waitFor(() -> contactRow(contacts, carol) >= 0);
        contacts.getAdapter().getView(contactRow(contacts, carol), null, contacts).performClick();
        F2_FriendViewActivity profile = open(main, F2_FriendViewActivity.class);
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_more));
        open(profile, F2_MoreInfoActivity.class).findViewById(R.id.blacklistcheck).performClick();
        AppRun.waitFor(() -> MeProbe.blocks(server, alice, carol));

        main.findViewById(R.id.tab_me).performClick();
        AppRun.fragmentView(main, F0_MeFragment.class).findViewById(R.id.seting).performClick();
        F1_SettingActivity hub = open(main, F1_SettingActivity.class);
        hub.findViewById(R.id.settingPrivacy).performClick();
        PrivacyActivity privacy = open(hub, PrivacyActivity.class);
        privacy.findViewById(R.id.creatVote__anonymity_re8).performClick();
        BlacklistActivity black = open(privacy, BlacklistActivity.class);
        ListView list = black.findViewById(R.id.blackListView);
        AppRun.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Bob", list.getAdapter().getItem(0));
        assertEquals("Carol", list.getAdapter().getItem(1));

        list.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        AppRun.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Carol", list.getAdapter().getItem(0));
        assertEquals(View.GONE, black.findViewById(R.id.layout_no_data).getVisibility());
        assertFalse(MeProbe.blocks(server, alice, bob));
    }
}
