package zozostub;

import java.util.Map;

/** Test helper: sets and reads discover state (positions, profile fields) on the stub server. */
public final class DiscoverProbe {

    private DiscoverProbe() {
    }

    /** Places the user at lat/lon, last seen secondsAgo seconds ago. */
    public static void place(StubServer s, long gk, double lat, double lon, long secondsAgo) {
        Store.User u = s.store().user(gk);
        synchronized (s.store()) {
            u.lat = lat;
            u.lon = lon;
            u.posTime = System.currentTimeMillis() / 1000 - secondsAgo;
        }
    }

    /** Sets profile fields the way member.php updateuser would (sex, area, hangye, supplys...). */
    public static void profile(StubServer s, long gk, Map<String, Object> fields) {
        Store.User u = s.store().user(gk);
        synchronized (s.store()) {
            for (Map.Entry<String, Object> e : fields.entrySet()) {
                if (e.getKey().equals("sex")) {
                    u.sex = (Integer) e.getValue();
                } else if (e.getKey().equals("area")) {
                    u.area = (Integer) e.getValue();
                } else {
                    u.profile.put(e.getKey(), e.getValue());
                }
            }
        }
    }

    /** The user hides their position from the map (lbs.php sethidepos 1). */
    public static void hide(StubServer s, long gk) {
        synchronized (s.store()) {
            s.store().user(gk).hidepos = 1;
        }
    }

    /** A company created by reggk, as the back office would (the app has no screen for it). */
    public static long addCompany(StubServer s, String comname, long reggk) {
        return OrgApi.addCompany(s, comname, reggk);
    }

    /** Goods that company comid offers (the app has no screen that publishes them). */
    public static int addGoods(StubServer s, long comid, String title, String descr) {
        return OrgApi.addGoods(s, comid, title, descr, 0);
    }

    public static double[] position(StubServer s, long gk) {
        Store.User u = s.store().user(gk);
        return new double[]{u.lat, u.lon};
    }
}
