package com.pelmevex.zozo.me;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.F1_SettingActivity;
import com.pelmevex.zozo.activity.F3_SettingMineInfoActivity;
import com.pelmevex.zozo.fragment.F0_MeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zozostub.HotelApi;
import zozostub.VipSeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The me tab shows my name and id and opens its entries. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest extends StubLoginTestBase {

    @Test
    public void meTabShowsMeAndOpensSettingsAndProfile() {
        startAndLogInAlice("13800000001", "secret1");
        main.findViewById(R.id.tab_me).performClick();
        View me = AppRun.fragmentView(main, F0_MeFragment.class);

        assertEquals("Alice", ((TextView) me.findViewById(R.id.name)).getText().toString());
        assertEquals("810001", ((TextView) me.findViewById(R.id.jifen)).getText().toString());

        me.findViewById(R.id.seting).performClick();
        assertNotNull(startedBy(main, F1_SettingActivity.class));
        me.findViewById(R.id.morearrow).performClick();
        assertNotNull(startedBy(main, F3_SettingMineInfoActivity.class));
    }

    /** A distributor's "my hotel" entry is still shown after the screen turns, on the me tab alone. */
    @Test
    public void theHotelEntryStaysAfterTheScreenTurns() {
        HotelApi.setRole(server, "13800000002", 99);
        startAndLogInAlice("13800000002", "secret1");
        main.findViewById(R.id.tab_me).performClick();
        View entry = AppRun.fragmentView(main, F0_MeFragment.class).findViewById(R.id.myhotel);
        waitFor("the my-hotel entry", () -> entry.getVisibility() == View.VISIBLE);
        Fragment me = main.getSupportFragmentManager().findFragmentByTag("tab_me");
        main.recreate();
        idle();
        // the messages tab shows again, and the restored me tab is hidden, not laid over it
        assertTrue(me.isHidden());
        assertEquals(View.VISIBLE, me.getView().findViewById(R.id.myhotel).getVisibility());
    }

    /** A member who leaves the app before the me tab's membership answer comes back. */
    @Test
    public void theMembershipAnswerAfterLeavingIsLeftAlone() {
        VipSeed.give(server, startAndLogInAlice("13800000003", "secret1"), 1, 30);
        main.findViewById(R.id.tab_me).performClick();
        // the tab shows and asks; the answer is not let in before the app is left
        main.getSupportFragmentManager().executePendingTransactions();
        closeScreens();
        waitForAnswers();
    }
}
