package com.pelmevex.zozo.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.F1_SettingActivity;
import com.pelmevex.zozo.activity.set.BlacklistActivity;
import com.pelmevex.zozo.activity.set.PrivacyActivity;
import com.pelmevex.zozo.fragment.F0_MeFragment;
import com.pelmevex.zozo.manager.MsgMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import zozostub.ContactsFixture;
import zozostub.MeProbe;

/** Job 105: the privacy settings' blacklist lists the people I blocked and takes them off it. */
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

        main.findViewById(R.id.tab_me).performClick();
        AppRun.fragmentView(main, F0_MeFragment.class).findViewById(R.id.seting).performClick();
        F1_SettingActivity hub = open(main, F1_SettingActivity.class);
        hub.findViewById(R.id.settingPrivacy).performClick();
        PrivacyActivity privacy = open(hub, PrivacyActivity.class);
        privacy.findViewById(R.id.creatVote__anonymity_re8).performClick();
        BlacklistActivity black = open(privacy, BlacklistActivity.class);
        ListView list = black.findViewById(R.id.blackListView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bob", list.getAdapter().getItem(0));

        list.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        AppRun.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, black.findViewById(R.id.layout_no_data).getVisibility());
        assertFalse(MeProbe.blocks(server, alice, bob));
    }
}
