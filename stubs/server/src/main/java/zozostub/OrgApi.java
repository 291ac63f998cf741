package zozostub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The companies that a company QR code names (NewQRScanActivity).
 * - oacom.php search com mode: mode 2 looks the company up by its id (com); data holds the one
 *   company found (comname, comid, globalkey of its creator, logo), empty when none.
 * - a company's goods (shangji: sjid, title, descr, hangye, date) are offered to smart match
 *   (lbsz.php firstpage2, DiscoverApi) through goods().
 * - oacomz.php getcombasic comid: for a member of the company (MessagingApi's invitereply), data
 *   holds combasic (the Company.fromBasicJson keys), depart (did, fid, seq, name), member (one row
 *   a department's staff, did its own number, fid its department; members in no department have
 *   fid 0) and ver, the company's version; 404 for anyone else.
 * The app has no screen that creates a company, its departments or its goods (request_ShangJiAction
 * has no callers); tests add them with addCompany / addDepart / addGoods, as the back office would.
 * 201: not logged in (globalkey/session).
 */
final class OrgApi extends Area {

    private static final Map<Store, OrgApi> BY_STORE = Collections.synchronizedMap(new WeakHashMap<>());

    static final class Company {
        long comid;
        String comname;
        long reggk;
        String logo = "";
        int ver = 1;
        final List<Depart> departs = new ArrayList<>();
    }

    static final class Depart {
        int did;
        String name;
        long[] staff;
    }

    static final class Goods {
        int sjid;
        long comid;
        String title;
        String descr;
        int hangye;
        long date;
    }

    private final Map<Long, Company> companies = new LinkedHashMap<>();
    private long nextComid = 1;
    private final List<Goods> goods = new ArrayList<>();
    private int nextSjid = 1;

    OrgApi(HttpApi api) {
        super(api);
        BY_STORE.put(store, this);
    }

    // ---------------------------------------------------------------- seeds for tests

    /** A company named comname created by reggk. Returns its comid. */
    static long addCompany(StubServer s, String comname, long reggk) {
        OrgApi api = BY_STORE.get(s.store());
        synchronized (api) {
            Company c = new Company();
            c.comid = api.nextComid++;
            c.comname = comname;
            c.reggk = reggk;
            api.companies.put(c.comid, c);
            return c.comid;
        }
    }

    /** A department name of company comid holding the staff gks (top level). Returns its did. */
    static int addDepart(StubServer s, long comid, String name, long... staff) {
        OrgApi api = BY_STORE.get(s.store());
        synchronized (api) {
            Company c = api.companies.get(comid);
            Depart d = new Depart();
            d.did = c.departs.size() + 1;
            d.name = name;
            d.staff = staff;
            c.departs.add(d);
            c.ver++;
            return d.did;
        }
    }

    /** Goods of company comid, published now. Returns its sjid. */
    static int addGoods(StubServer s, long comid, String title, String descr, int hangye) {
        OrgApi api = BY_STORE.get(s.store());
        synchronized (api) {
            Goods g = new Goods();
            g.sjid = api.nextSjid++;
            g.comid = comid;
            g.title = title;
            g.descr = descr;
            g.hangye = hangye;
            g.date = System.currentTimeMillis() / 1000;
            api.goods.add(g);
            return g.sjid;
        }
    }

    static OrgApi of(Store store) {
        return BY_STORE.get(store);
    }

    synchronized boolean hasCompany(long comid) {
        return companies.containsKey(comid);
    }

    /**
     * Every company's goods as rows of the app's GoodsPost (sjid, comid, comname, title, descr,
     * pic, hangye, status, date) with the company creator's globalkey, name, avatar and job.
     */
    List<Map<String, Object>> goods() {
        List<Map<String, Object>> rows = new ArrayList<>();
        synchronized (this) {
            for (Goods g : goods) {
                Company c = companies.get(g.comid);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("sjid", g.sjid);
                m.put("comid", g.comid);
                m.put("comname", c.comname);
                m.put("title", g.title);
                m.put("descr", g.descr);
                m.put("pic", "");
                m.put("hangye", g.hangye);
                m.put("status", 1);
                m.put("date", g.date);
                m.put("globalkey", c.reggk);
                rows.add(m);
            }
        }
        synchronized (store) {
            for (Map<String, Object> m : rows) {
                Store.User u = store.user((Long) m.get("globalkey"));
                if (u != null) {
                    m.put("name", u.name);
                    m.put("avatar", u.avatar);
                    m.put("job", u.profile.getOrDefault("job", ""));
                }
            }
        }
        return rows;
    }

    @Override
    Map<String, Object> route(String path, String file, Map<String, String> p) {
        if (file.equals("oacom.php") && "search".equals(p.get("type")) && toInt(p.get("mode")) == 2) {
            return searchById(p);
        }
        if (file.equals("oacomz.php") && "getcombasic".equals(p.get("type"))) {
            return comBasic(p);
        }
        return null;
    }

    private Map<String, Object> comBasic(Map<String, String> p) {
        Store.User me = auth(p);
        if (me == null) {
            return status(201);
        }
        long comid = toLong(p.get("comid"));
        List<Object> departs = new ArrayList<>();
        List<Object> members = new ArrayList<>();
        List<long[]> staff = new ArrayList<>();
        Map<String, Object> basic = new LinkedHashMap<>();
        int ver;
        synchronized (this) {
            Company c = companies.get(comid);
            if (c == null || api.messaging.companyOf(me.gk) != comid) {
                return status(404);
            }
            ver = c.ver;
            basic.put("comid", c.comid);
            basic.put("comname", c.comname);
            basic.put("reggk", c.reggk);
            basic.put("logo", c.logo);
            basic.put("longitude", 0.0);
            basic.put("latitude", 0.0);
            for (Depart d : c.departs) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("did", d.did);
                m.put("fid", 0);
                m.put("seq", d.did);
                m.put("name", d.name);
                departs.add(m);
                for (long gk : d.staff) {
                    staff.add(new long[]{gk, d.did});
                }
            }
        }
        for (Store.User u : store.users()) {
            if (api.messaging.companyOf(u.gk) == comid && staff.stream().noneMatch(r -> r[0] == u.gk)) {
                staff.add(new long[]{u.gk, 0});
            }
        }
        synchronized (store) {
            for (long[] gkFid : staff) {
                Store.User u = store.user(gkFid[0]);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("globalkey", u.gk);
                m.put("name", u.name);
                m.put("avatar", u.avatar);
                m.put("phone", u.phone);
                m.put("did", members.size() + 1);
                m.put("fid", gkFid[1]);
                members.add(m);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("combasic", basic);
        data.put("depart", departs);
        data.put("member", members);
        data.put("ver", ver);
        return status(1, "data", data);
    }

    private synchronized Map<String, Object> searchById(Map<String, String> p) {
        if (auth(p) == null) {
            return status(201);
        }
        List<Object> data = new ArrayList<>();
        Company c = companies.get(toLong(p.get("com")));
        if (c != null) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("comname", c.comname);
            m.put("comid", c.comid);
            m.put("globalkey", String.valueOf(c.reggk));
            m.put("logo", c.logo);
            data.add(m);
        }
        return status(1, "data", data);
    }
}
