package com.pelmevex.zozo.discover;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.E0_1_SecretaryActivity;
import com.pelmevex.zozo.activity.E0_TweetActivity;
import com.pelmevex.zozo.activity.E2_MapFriendsActivity;
import com.pelmevex.zozo.activity.K4_BusinessMenActivity;
import com.pelmevex.zozo.activity.home.K9_1_HostSeachViewActivity;
import com.pelmevex.zozo.activity.comeAcross.MainComeAcrossActivity;
import com.pelmevex.zozo.activity.dream.MainDream;
import com.pelmevex.zozo.activity.magicBox.NewQRScanActivity;
import com.pelmevex.zozo.activity.ManageFuncPageActivity;
import com.pelmevex.zozo.activity.home.B3_1_FilterActivity;
import com.pelmevex.zozo.activity.home.B3_NearbyPersonActivity;
import com.pelmevex.zozo.fragment.E0_FuncFragment;
import com.pelmevex.zozo.me.AppRun;
import com.pelmevex.zozo.me.StubLoginTestBase;
import com.pelmevex.zozo.model.Home.HomePost;
import com.pelmevex.zozo.model.Home.NearbyPerson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import zozostub.DiscoverProbe;
import zozostub.MeProbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The discover tab and its customisation; nearby people with a filter. */
@RunWith(RobolectricTestRunner.class)
public class NearbyPeopleTest extends StubLoginTestBase {
    private long me;

    @Before
    public void setUp() throws Exception {
        me = startAndLogInAlice("13800000011", "secret");
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.findViewById(R.id.tab_func).performClick();
    }

    static List<String> names(ListView list) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            l.add(((NearbyPerson) ((HomePost) o).pdata).name);
        }
        return l;
    }

    @Test
    public void eachEntryOpensItsScreen() {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View func = AppRun.fragmentView(main, E0_FuncFragment.class);
        int[] ids = {R.id.top_search_bar, R.id.nearby_people, R.id.kzgc, R.id.func_scan, R.id.txms, R.id.zyz,
                R.id.relationship, R.id.dream, R.id.func_dream, R.id.func_meet};
        Class<?>[] screens = {K9_1_HostSeachViewActivity.class, B3_NearbyPersonActivity.class, E0_TweetActivity.class,
                NewQRScanActivity.class, E0_1_SecretaryActivity.class, E2_MapFriendsActivity.class,
                K4_BusinessMenActivity.class, E0_TweetActivity.class, MainDream.class, MainComeAcrossActivity.class};
        for (int i = 0; i < ids.length; i++) {
            func.findViewById(ids[i]).performClick();
            assertNotNull(startedBy(main, screens[i]));
        }
    }

    @Test
    public void customisingTheTabHidesNearbyPeople() {
        View func = AppRun.fragmentView(main, E0_FuncFragment.class);
        assertEquals(View.VISIBLE, func.findViewById(R.id.nearby_people).getVisibility());
        main.func_RightMore.performClick();
        ManageFuncPageActivity manage = open(main, ManageFuncPageActivity.class);
        ((ToggleButton) manage.findViewById(R.id.creatVote__tbt)).performClick();
        AppRun.waitFor(() -> "0".equals(MeProbe.setz(server, me, "nearp"))
                && func.findViewById(R.id.nearby_people).getVisibility() == View.GONE);
    }

    @Test
    public void nearbyPeopleNearestFirstAndFilteredBySex() {
        long bob = server.addUser("13800000012", "x", "Bob");
        long carol = server.addUser("13800000013", "x", "Carol");
        long dave = server.addUser("13800000014", "x", "Dave");
        java.util.Map<String, Object> girl = new java.util.HashMap<>();
        girl.put("sex", 1);
        DiscoverProbe.profile(server, carol, girl);
        DiscoverProbe.place(server, bob, 31.2310, 121.4740, 60);
        DiscoverProbe.place(server, carol, 31.2305, 121.4738, 120);
        DiscoverProbe.place(server, dave, 31.2400, 121.4800, 40 * 86400);

        AppRun.fragmentView(main, E0_FuncFragment.class).findViewById(R.id.nearby_people).performClick();
        B3_NearbyPersonActivity nearby = open(main, B3_NearbyPersonActivity.class);
        fix("", "", 31.2304, 121.4737);
        ListView list = nearby.findViewById(R.id.listView);
        AppRun.waitFor(() -> list.getAdapter().getCount() == 2);
        // Dave was last seen 40 days ago, outside the 30-day default.
        assertEquals(java.util.Arrays.asList("Carol", "Bob"), names(list));
        double[] mine = DiscoverProbe.position(server, me);
        assertEquals(31.2304, mine[0], 1e-9);

        shadowOf(nearby).clickMenuItem(R.id.action_filter);
        Intent fi = startedBy(nearby, B3_1_FilterActivity.class);
        B3_1_FilterActivity filter = Robolectric.buildActivity(B3_1_FilterActivity.class, fi).setup().get();
        filter.findViewById(R.id.sex_boy).performClick();
        shadowOf(filter).clickMenuItem(R.id.submit);
        shadowOf(nearby).receiveResult(fi, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        AppRun.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(java.util.Arrays.asList("Bob"), names(list));
    }
}
