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
 * The app has no screen that creates a company or its goods (request_ShangJiAction has no
 * callers); tests add them with addCompany / addGoods, as the back office would.
 * 201: not logged in (globalkey/session).
 */
final class OrgApi extends Area {

    private static final Map<Store, OrgApi> BY_STORE = Collections.synchronizedMap(new WeakHashMap<>());

    static final class Company {
        long comid;
        String comname;
        long reggk;
        String logo = "";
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
        return null;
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
