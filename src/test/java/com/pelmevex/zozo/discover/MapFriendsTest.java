package com.pelmevex.zozo.discover;

import android.Manifest;
import android.graphics.Point;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.model.LatLng;
import com.pelmevex.zozo.R;
import com.amap.api.services.core.PoiItem;
import com.pelmevex.zozo.activity.E2_3_FriendGroupActivity;
import com.pelmevex.zozo.activity.E2_MapFriendsActivity;
import com.pelmevex.zozo.activity.FindmoveActivity;
import com.pelmevex.zozo.fragment.E0_FuncFragment;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.me.AppRun;
import com.pelmevex.zozo.me.StubLoginTestBase;
import com.pelmevex.zozo.support.map.Cluster;
import com.pelmevex.zozo.support.map.ClusterItem;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import zozostub.DiscoverProbe;
import zozostub.MeProbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * People on the map and hiding myself (E2_MapFriendsActivity). The screen opens and takes its
 * location fix here; the map's projection is native, so the fetch it starts on a camera change
 * cannot run and its request is checked on its own.
 */
@RunWith(RobolectricTestRunner.class)
public class MapFriendsTest extends StubLoginTestBase {
    private long me;

    @Before
    public void setUp() throws Exception {
        me = startAndLogInAlice("13800000021", "secret");
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.findViewById(R.id.tab_func).performClick();
    }

    private E2_MapFriendsActivity openMapAt(double lat, double lon) {
        AppRun.fragmentView(main, E0_FuncFragment.class).findViewById(R.id.zyz).performClick();
        E2_MapFriendsActivity map = open(main, E2_MapFriendsActivity.class);
        // The SDK: the my-location layer activates the source, the fix arrives, the camera settles.
        map.activate(new LocationSource.OnLocationChangedListener() {
            @Override
            public void onLocationChanged(android.location.Location l) {
            }
        });
        AMapLocation loc = new AMapLocation("gps");
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        loc.setErrorCode(0);
        map.onLocationChanged(loc);
        return map;
    }

    /**
     * The filter menu asks findperson2 at once, before any camera change has set the visible
     * radius (here none can: the projection is native), so the circle is the fix point itself.
     */
    @Test
    public void theSexFilterAsksForPeopleOfOneSex() throws Exception {
        long bob = server.addUser("13800000025", "x", "Bob");
        long carol = server.addUser("13800000026", "x", "Carol");
        long erin = server.addUser("13800000027", "x", "Erin");
        long dora = server.addUser("13800000028", "x", "Dora");
        DiscoverProbe.profile(server, carol, Collections.singletonMap("sex", (Object) 1));
        DiscoverProbe.profile(server, erin, Collections.singletonMap("sex", (Object) 1));
        DiscoverProbe.profile(server, dora, Collections.singletonMap("sex", (Object) 1));
        DiscoverProbe.place(server, bob, 31.23, 121.47, 60);
        DiscoverProbe.place(server, carol, 31.23, 121.47, 60);
        DiscoverProbe.place(server, erin, 31.23, 121.47, 60);
        DiscoverProbe.place(server, dora, 31.5, 121.9, 60);
        DiscoverProbe.hide(server, erin);
        E2_MapFriendsActivity map = openMapAt(31.23, 121.47);

        shadowOf(map).clickMenuItem(R.id.action_filter);
        clickSheetButton(map, "只看女生");
        AppRun.waitFor(() -> pointKeys(map).size() > 0);
        assertEquals(Collections.singleton(carol), pointKeys(map));
    }

    /** The people the map's cluster manager holds, by globalkey. */
    private static java.util.Set<Long> pointKeys(E2_MapFriendsActivity map) {
        return points(map).keySet();
    }

    /** A copy of the people the map's cluster manager holds. */
    @SuppressWarnings("unchecked")
    private static java.util.Map<Long, ClusterItem> points(E2_MapFriendsActivity map) {
        try {
            java.lang.reflect.Field f = E2_MapFriendsActivity.class.getDeclaredField("clusterMgr");
            f.setAccessible(true);
            Object mgr = f.get(map);
            java.lang.reflect.Field p = mgr.getClass().getDeclaredField("pointSource");
            p.setAccessible(true);
            synchronized (mgr.getClass()) {
                return new java.util.HashMap<>((java.util.Map<Long, ClusterItem>) p.get(mgr));
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void hidingMyselfClearsMyPositionAndLeaves() {
        E2_MapFriendsActivity map = openMapAt(31.23, 121.47);
        shadowOf(map).clickMenuItem(R.id.action_filter);
        clickSheetButton(map, "清除位置信息并退出");
        AppRun.waitFor(map::isFinishing);
        assertEquals(1, MeProbe.hidepos(server, me));
        assertTrue(SettingMgr.instance(map).appSetting.bMapHideMe);

        // hidden, 找一找 first offers to show me again
        AppRun.fragmentView(main, E0_FuncFragment.class).findViewById(R.id.zyz).performClick();
        clickDialog(R.id.ok);
        AppRun.waitFor(() -> !SettingMgr.instance(main).appSetting.bMapHideMe);
        assertEquals(0, MeProbe.hidepos(server, me));
        assertTrue(startedBy(main, E2_MapFriendsActivity.class) != null);
    }

    @Test
    public void findAPlaceToMoveTheMapTo() {
        E2_MapFriendsActivity map = openMapAt(31.23, 121.47);
        map.findViewById(R.id.image).performClick();
        Intent i = startedBy(map, FindmoveActivity.class);
        FindmoveActivity find = Robolectric.buildActivity(FindmoveActivity.class, i).setup().get();
        EditText where = find.findViewById(R.id.etLocation);
        where.setText("广场");
        where.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = find.findViewById(R.id.poilist);
        // Two places match, plus the list's footer row.
        AppRun.waitFor(() -> list.getAdapter().getCount() == 3);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        AppRun.waitFor(find::isFinishing);
        PoiItem picked = shadowOf(find).getResultIntent().getParcelableExtra("cameraupdate");
        assertEquals("人民广场", picked.getTitle());
        shadowOf(map).receiveResult(i, shadowOf(find).getResultCode(), shadowOf(find).getResultIntent());
    }

    /**
     * A cluster of more than one person opens their list. The cluster manager hands a tapped
     * cluster marker to the map; clusters need the map's projection (native), so the cluster of
     * the people the map holds is handed to it here as the manager does.
     */
    @Test
    public void aClusterOfPeopleOpensTheirList() {
        long bob = server.addUser("13800000031", "x", "Bob");
        long carol = server.addUser("13800000032", "x", "Carol");
        DiscoverProbe.place(server, bob, 31.23, 121.47, 60);
        DiscoverProbe.place(server, carol, 31.23, 121.47, 60);
        E2_MapFriendsActivity map = openMapAt(31.23, 121.47);
        shadowOf(map).clickMenuItem(R.id.action_filter);
        clickSheetButton(map, "查看全部");
        AppRun.waitFor(() -> pointKeys(map).containsAll(Arrays.asList(bob, carol)));

        Cluster cluster = new Cluster(new Point(0, 0), new LatLng(31.23, 121.47));
        cluster.addClusterItem(points(map).get(bob));
        cluster.addClusterItem(points(map).get(carol));
        map.onClick(null, cluster);
        E2_3_FriendGroupActivity group = open(map, E2_3_FriendGroupActivity.class);
        GridView grid = group.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
    }

    static void clickSheetButton(android.support.v4.app.FragmentActivity a, String text) {
        AppRun.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("actionSheet") != null
                && a.getSupportFragmentManager().findFragmentByTag("actionSheet").getView() != null);
        Fragment sheet = a.getSupportFragmentManager().findFragmentByTag("actionSheet");
        findText(sheet.getView(), text).performClick();
    }
}
