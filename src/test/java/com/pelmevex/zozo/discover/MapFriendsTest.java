package com.pelmevex.zozo.discover;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.LocationSource;
import com.pelmevex.zozo.R;
import com.amap.api.services.core.PoiItem;
import com.pelmevex.zozo.activity.E2_3_FriendGroupActivity;
import com.pelmevex.zozo.activity.E2_MapFriendsActivity;
import com.pelmevex.zozo.activity.FindmoveActivity;
import com.pelmevex.zozo.fragment.E0_FuncFragment;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.me.AppRun;
import com.pelmevex.zozo.me.StubLoginTestBase;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.MapNearbyPerson;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import zozostub.DiscoverProbe;
import zozostub.MeProbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: people on the map and hiding myself (E2_MapFriendsActivity). The screen opens and takes its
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
        E2_MapFriendsActivity map = AppRun.open(main, E2_MapFriendsActivity.class);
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
     * The map asks findperson2 for the visible circle once the camera settles; that needs the
     * map's projection (native), so the request is sent here as the screen sends it.
     */
    @Test
    public void findPersonLeavesOutHiddenAndFarPeople() throws Exception {
        long bob = server.addUser("13800000022", "x", "Bob");
        long carol = server.addUser("13800000023", "x", "Carol");
        long far = server.addUser("13800000024", "x", "Far");
        DiscoverProbe.place(server, bob, 31.231, 121.475, 60);
        DiscoverProbe.place(server, carol, 31.232, 121.476, 60);
        DiscoverProbe.place(server, far, 39.9, 116.4, 60);
        DiscoverProbe.hide(server, carol);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "findperson2");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("latitude", 31.23);
        params.put("longitude", 121.47);
        params.put("sex", 2);
        params.put("radius", 0.05);
        final List<Long> found = new ArrayList<>();
        final boolean[] done = new boolean[1];
        WebMgr.instance().request_LBSActionWithZip(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int err) {
                JSONArray a = json.optJSONArray("data");
                for (int i = 0; a != null && i < a.length(); i++) {
                    MapNearbyPerson person = new MapNearbyPerson();
                    person.fromJson(a.optJSONObject(i));
                    found.add(person.globalkey);
                }
                done[0] = true;
            }

            @Override
            public void done() {
            }
        });
        AppRun.waitFor(() -> done[0]);
        Collections.sort(found);
        assertEquals(Arrays.asList(me, bob), found);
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
    @SuppressWarnings("unchecked")
    private static java.util.Set<Long> pointKeys(E2_MapFriendsActivity map) {
        try {
            java.lang.reflect.Field f = E2_MapFriendsActivity.class.getDeclaredField("clusterMgr");
            f.setAccessible(true);
            Object mgr = f.get(map);
            java.lang.reflect.Field p = mgr.getClass().getDeclaredField("pointSource");
            p.setAccessible(true);
            synchronized (mgr.getClass()) {
                return new java.util.HashSet<>(((java.util.Map<Long, ?>) p.get(mgr)).keySet());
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
        assertTrue(AppRun.waitStarted(main, E2_MapFriendsActivity.class) != null);
    }

    @Test
    public void findAPlaceToMoveTheMapTo() {
        E2_MapFriendsActivity map = openMapAt(31.23, 121.47);
        map.findViewById(R.id.image).performClick();
        Intent i = AppRun.waitStarted(map, FindmoveActivity.class);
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

    @Test
    public void aClusterOfPeopleOpensTheirList() {
        ArrayList<MapNearbyPerson> people = new ArrayList<>();
        for (long gk : new long[]{10002, 10003}) {
            MapNearbyPerson p = new MapNearbyPerson();
            p.globalkey = gk;
            p.latitude = 31.23;
            p.longitude = 121.47;
            people.add(p);
        }
        Intent i = new Intent(main, E2_3_FriendGroupActivity.class);
        i.putExtra("personlist", people);
        E2_3_FriendGroupActivity group = Robolectric.buildActivity(E2_3_FriendGroupActivity.class, i).setup().get();
        GridView grid = group.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
    }

    static void clickSheetButton(android.support.v4.app.FragmentActivity a, String text) {
        AppRun.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("actionSheet") != null
                && a.getSupportFragmentManager().findFragmentByTag("actionSheet").getView() != null);
        Fragment sheet = a.getSupportFragmentManager().findFragmentByTag("actionSheet");
        Button b = find((ViewGroup) sheet.getView(), text);
        b.performClick();
    }

    private static Button find(ViewGroup g, String text) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
                return (Button) v;
            }
            if (v instanceof ViewGroup) {
                Button b = find((ViewGroup) v, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
