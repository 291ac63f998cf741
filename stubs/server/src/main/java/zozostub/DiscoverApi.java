package zozostub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Endpoints of the discover: positions (lbs.php setpos / sethidepos), nearby people and the map
 * (lbsz.php nearbyperson / findperson2), business contacts (lbsz.php screen / screen2, set.php
 * renmai) and smart match (lbsz.php firstpage2: people, and companies' goods from OrgApi).
 *
 * Positions are the users' own (Store.User lat/lon/posTime): every lbsz.php search sent with a
 * latitude and longitude also records where the caller is. Distances are in degrees, as the app
 * reads them (B0_HomeAdapter multiplies by 111111 for metres; the map's radius is in degrees).
 */
final class DiscoverApi extends Area {

    /** Rows per page of nearbyperson, screen and screen2 (the app asks for more at 20). */
    static final int PAGE_SIZE = 20;

    /** Smart-match ids already given: "me:other:mtype" -> id, so a match keeps its id. */
    private final Map<String, Long> matchIds = new HashMap<>();
    private long nextMatchId = 1;

    DiscoverApi(HttpApi api) {
        super(api);
    }

    @Override
    Map<String, Object> route(String path, String file, Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        if (file.equals("lbs.php")) {
            if (type.equals("setpos")) {
                return setPos(p);
            }
            if (type.equals("sethidepos")) {
                return setHidePos(p);
            }
            return null;
        }
        if (file.equals("lbsz.php")) {
            switch (type) {
                case "nearbyperson":
                    return nearbyPerson(p);
                case "findperson2":
                    return findPerson(p);
                case "screen":
                    return screen(p);
                case "screen2":
                    return screenByName(p);
                case "firstpage2":
                    return smartMatch(p);
                default:
                    return null;
            }
        }
        if (file.equals("set.php") && type.equals("renmai")) {
            return setRenmai(p);
        }
        return null;
    }

    // ---------------------------------------------------------------- positions

    private Map<String, Object> setPos(Map<String, String> p) {
        Store.User u = auth(p);
        if (u == null) {
            return status(201);
        }
        record(u, p);
        synchronized (store) {
            if (p.containsKey("hidepos")) {
                u.hidepos = toInt(p.get("hidepos"));
            }
        }
        return status(1);
    }

    private Map<String, Object> setHidePos(Map<String, String> p) {
        Store.User u = auth(p);
        if (u == null) {
            return status(201);
        }
        synchronized (store) {
            u.hidepos = toInt(p.get("hidepos")) == 1 ? 1 : 0;
        }
        return status(1);
    }

    /** Keeps the caller's position when the request carries one (0,0 is no fix). */
    private void record(Store.User u, Map<String, String> p) {
        double lat = toDouble(p.get("latitude"));
        double lon = toDouble(p.get("longitude"));
        if (lat == 0 && lon == 0) {
            return;
        }
        synchronized (store) {
            u.lat = lat;
            u.lon = lon;
            u.posTime = System.currentTimeMillis() / 1000;
        }
    }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dlat = lat1 - lat2;
        double dlon = lon1 - lon2;
        return Math.sqrt(dlat * dlat + dlon * dlon);
    }

    /** Every user with a position, the caller included, as a snapshot. */
    private List<Store.User> placed() {
        List<Store.User> l = new ArrayList<>();
        synchronized (store) {
            for (Store.User u : store.allUsers()) {
                if (u.posTime > 0) {
                    l.add(u);
                }
            }
        }
        return l;
    }

    private Map<String, Object> row(Store.User u, Store.User me, double lat, double lon) {
        Map<String, Object> m = api.basic(u, me);
        m.put("latitude", u.lat);
        m.put("longitude", u.lon);
        m.put("date", u.posTime);
        m.put("distance", distance(lat, lon, u.lat, u.lon));
        m.put("hidenearby", "1".equals(u.setz.get("hidenearby")) ? 1 : 0);
        return m;
    }

    /**
     * People near the caller seen since "date" (seconds), nearest first; sex 0/1 keeps one sex,
     * anything else all. Those who hide from the nearby list (setz hidenearby 1) are left out.
     */
    private Map<String, Object> nearbyPerson(Map<String, String> p) {
        Store.User me = auth(p);
        if (me == null) {
            return status(201);
        }
        record(me, p);
        double lat = toDouble(p.get("latitude"));
        double lon = toDouble(p.get("longitude"));
        long since = toLong(p.get("date"));
        int sex = p.containsKey("sex") ? toInt(p.get("sex")) : 2;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Store.User u : placed()) {
            if (u.posTime < since || "1".equals(u.setz.get("hidenearby"))) {
                continue;
            }
            if ((sex == 0 || sex == 1) && u.sex != sex) {
                continue;
            }
            rows.add(row(u, me, lat, lon));
        }
        rows.sort((a, b) -> Double.compare((Double) a.get("distance"), (Double) b.get("distance")));
        return status(1, "data", page(rows, toInt(p.get("page")), PAGE_SIZE));
    }

    /**
     * People on the map within radius (degrees) of the point, of one sex (0/1) or all. Users who
     * hide their position (hidepos 1) are left out, the caller too; setshow 1 shows the caller
     * again (hidepos 0) before the search.
     */
    private Map<String, Object> findPerson(Map<String, String> p) {
        Store.User me = auth(p);
        if (me == null) {
            return status(201);
        }
        if (toInt(p.get("setshow")) == 1) {
            synchronized (store) {
                me.hidepos = 0;
            }
        }
        record(me, p);
        double lat = toDouble(p.get("latitude"));
        double lon = toDouble(p.get("longitude"));
        double radius = toDouble(p.get("radius"));
        int sex = p.containsKey("sex") ? toInt(p.get("sex")) : 2;
        List<Object> list = new ArrayList<>();
        for (Store.User u : placed()) {
            if (u.hidepos == 1 || distance(lat, lon, u.lat, u.lon) > radius) {
                continue;
            }
            if ((sex == 0 || sex == 1) && u.sex != sex) {
                continue;
            }
            Map<String, Object> m = row(u, me, lat, lon);
            list.add(m);
        }
        return status(1, "data", list);
    }

    // ---------------------------------------------------------------- business contacts

    /**
     * Business contacts: users other than the caller, filtered by industry (workclass: the
     * comma-separated industry ids, one of which is their hangye), area (equal) and sex (0/1; 2 is
     * all). Users who hide from business search (setz bussp 0) are left out.
     */
    private Map<String, Object> screen(Map<String, String> p) {
        Store.User me = auth(p);
        if (me == null) {
            return status(201);
        }
        String workclass = p.getOrDefault("workclass", "");
        int area = toInt(p.get("area"));
        int sex = p.containsKey("sex") ? toInt(p.get("sex")) : 2;
        List<Map<String, Object>> rows = new ArrayList<>();
        synchronized (store) {
            for (Store.User u : store.allUsers()) {
                if (u.gk == me.gk || "0".equals(u.setz.get("bussp"))) {
                    continue;
                }
                if (!workclass.isEmpty() && !java.util.Arrays.asList(workclass.split(","))
                        .contains(String.valueOf(u.profile.getOrDefault("hangye", "")))) {
                    continue;
                }
                if (area != 0 && u.area != area) {
                    continue;
                }
                if ((sex == 0 || sex == 1) && u.sex != sex) {
                    continue;
                }
                rows.add(api.basic(u, me));
            }
        }
        return status(1, "data", page(rows, toInt(p.get("page")), PAGE_SIZE));
    }

    /** Business contacts whose name, company or job contains "name". */
    private Map<String, Object> screenByName(Map<String, String> p) {
        Store.User me = auth(p);
        if (me == null) {
            return status(201);
        }
        String name = p.getOrDefault("name", "").trim();
        if (name.isEmpty()) {
            return status(1, "data", new ArrayList<Object>());
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        synchronized (store) {
            for (Store.User u : store.allUsers()) {
                if (u.gk == me.gk || "0".equals(u.setz.get("bussp"))) {
                    continue;
                }
                String com = String.valueOf(u.profile.getOrDefault("comname", ""));
                String job = String.valueOf(u.profile.getOrDefault("job", ""));
                if (u.name.contains(name) || com.contains(name) || job.contains(name)) {
                    rows.add(api.basic(u, me));
                }
            }
        }
        return status(1, "data", page(rows, toInt(p.get("page")), PAGE_SIZE));
    }

    /** The industries the user follows in business contacts (mybasic.renmai on the next login). */
    private Map<String, Object> setRenmai(Map<String, String> p) {
        Store.User u = auth(p);
        if (u == null) {
            return status(201);
        }
        synchronized (store) {
            u.profile.put("renmai", p.getOrDefault("workclass", ""));
        }
        return status(1);
    }

    // ---------------------------------------------------------------- smart match

    /** The "}@$"-separated items of a supplys / needs value, trimmed and lower-cased. */
    static List<String> items(Object v) {
        List<String> l = new ArrayList<>();
        if (v == null) {
            return l;
        }
        for (String s : String.valueOf(v).split("\\}@\\$")) {
            s = s.trim().toLowerCase();
            if (!s.isEmpty()) {
                l.add(s);
            }
        }
        return l;
    }

    static boolean overlap(List<String> a, List<String> b) {
        for (String x : a) {
            if (b.contains(x)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Person rows (dtype 2) matching the caller: mtype 1 when the other's supplys meet my needs,
     * mtype 2 when the other's needs meet my supplys; goods rows (dtype 3, mtype 1) of the
     * companies' goods (OrgApi) whose title is one of my needs. Each match keeps one growing id; only ids
     * above lastid are returned.
     */
    private Map<String, Object> smartMatch(Map<String, String> p) {
        Store.User me = auth(p);
        if (me == null) {
            return status(201);
        }
        record(me, p);
        double lat = toDouble(p.get("latitude"));
        double lon = toDouble(p.get("longitude"));
        long lastid = toLong(p.get("lastid"));
        List<Object> list = new ArrayList<>();
        List<Store.User> users;
        List<String> myNeeds;
        List<String> mySupplys;
        synchronized (store) {
            users = new ArrayList<>(store.allUsers());
            myNeeds = items(me.profile.get("needs"));
            mySupplys = items(me.profile.get("supplys"));
        }
        for (Store.User u : users) {
            if (u.gk == me.gk) {
                continue;
            }
            List<String> supplys;
            List<String> needs;
            synchronized (store) {
                supplys = items(u.profile.get("supplys"));
                needs = items(u.profile.get("needs"));
            }
            for (int mtype = 1; mtype <= 2; mtype++) {
                boolean match = mtype == 1 ? overlap(myNeeds, supplys) : overlap(mySupplys, needs);
                if (!match) {
                    continue;
                }
                long id = matchId(me.gk, u.gk, mtype);
                if (id <= lastid) {
                    continue;
                }
                Map<String, Object> m = row(u, me, lat, lon);
                m.put("id", id);
                m.put("dtype", 2);
                m.put("mtype", mtype);
                list.add(m);
            }
        }
        for (Map<String, Object> g : OrgApi.of(store).goods()) {
            if (!overlap(myNeeds, items(g.get("title")))) {
                continue;
            }
            long id = goodsMatchId(me.gk, (Integer) g.get("sjid"));
            if (id <= lastid) {
                continue;
            }
            g.put("id", id);
            g.put("dtype", 3);
            g.put("mtype", 1);
            list.add(g);
        }
        list.sort((a, b) -> Long.compare((Long) ((Map<?, ?>) a).get("id"), (Long) ((Map<?, ?>) b).get("id")));
        return status(1, "data", list);
    }

    private synchronized long matchId(long me, long other, int mtype) {
        return matchIds.computeIfAbsent(me + ":" + other + ":" + mtype, k -> nextMatchId++);
    }

    private synchronized long goodsMatchId(long me, int sjid) {
        return matchIds.computeIfAbsent(me + ":goods" + sjid, k -> nextMatchId++);
    }
}
