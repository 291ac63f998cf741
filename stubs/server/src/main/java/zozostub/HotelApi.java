package zozostub;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;

/**
 * Endpoints of the hotel minibar: charge.php (charge.example: begincharge, commitcharge; the
 * charge server: commitrepair, tixianapply, nearbyhotel) and reportz.php (the charge server's
 * reports), routed on the path charge/... These calls carry no session: the caller is the account
 * with the "phone" sent.
 *
 * State: hotels with their rooms' boxes (doors holding goods), the goods a hotel sells, the
 * hotel's stock, the sales, who works for which hotel (distributor 99, hotel 1, restocker 101)
 * and the restockers' wallets. Tests seed it with the public static methods; the boxes answer on
 * the box channel ({@link BoxChannel}) at the box host (a setting, 127.0.0.1 by default).
 */
public final class HotelApi extends Area {

    static final int ROLE_HOTEL = 1;
    static final int ROLE_DISTRIBUTOR = 99;
    static final int ROLE_RESTOCKER = 101;

    /** Not authorised for this box or hotel (the app then shows the shop page). */
    static final int ST_NOT_AUTH = 7001;
    static final int ST_NO_BOX = 7004;
    static final int ST_BAD_GOODS = 7005;
    static final int ST_WRONG_PWD = 7006;
    static final int ST_DOOR_NOT_EMPTY = 7009;
    static final int ST_NO_HOTEL = 7020;
    static final int ST_LOW_BALANCE = 515;

    /** Rows per page of the hotel lists (the app asks for more at 20). */
    static final int PAGE = 20;

    private static final Map<Store, HotelApi> BY_STORE = Collections.synchronizedMap(new WeakHashMap<>());

    static final class Hotel {
        long hid;
        String name;
        double lat;
        double lon;
        int price;
        String star = "";
        String address = "";
        /** The goods the hotel sells: gid -> restock pay per item (cents). */
        final Map<Long, Long> goods = new LinkedHashMap<>();
        /** The hotel's stock, store room and boxes together: gid -> count. */
        final Map<Long, Integer> stock = new LinkedHashMap<>();
        /** Spare ratio per goods: the store room runs low when boxes x ratio reach the stock. */
        final Map<Long, Double> bpl = new LinkedHashMap<>();
    }

    static final class Goods {
        long gid;
        String title;
        String barcode;
        long price;
    }

    static final class Box {
        long mid;
        long hid;
        String deviceid;
        String publicid;
        String password;
        String room;
        long[] door;
        long[] last;
        boolean[] open;
        final Set<Integer> bad = new TreeSet<>();
        long lastLogin;
        long lastSale;
    }

    static final class Sale {
        long hid;
        long mid;
        long gid;
        long money;
        long time;
    }

    static final class Worker {
        int role;
        final Set<Long> hotels = new LinkedHashSet<>();
        long amount;
        long tixian;
        final List<Map<String, Object>> money = new ArrayList<>();
        final List<Map<String, Object>> withdrawals = new ArrayList<>();
    }

    static final class Repair {
        String deviceid;
        String room;
        String doors;
        String reason;
        String phone;
    }

    private final Map<Long, Hotel> hotels = new LinkedHashMap<>();
    private final Map<Long, Goods> goods = new LinkedHashMap<>();
    private final List<Box> boxes = new ArrayList<>();
    private final List<Sale> sales = new ArrayList<>();
    private final Map<String, Worker> workers = new LinkedHashMap<>();
    private final List<Repair> repairs = new ArrayList<>();
    private String boxHost = "127.0.0.1";
    private BoxChannel channel;
    private long nextId = 1;

    HotelApi(HttpApi api) {
        super(api);
        BY_STORE.put(store, this);
    }

    static HotelApi of(StubServer s) {
        return BY_STORE.get(s.store());
    }

    // ---------------------------------------------------------------- seeds and probes for tests

    /** The host the boxes' channel listens on and begincharge names. Call before adding boxes. */
    public static void setBoxHost(StubServer s, String host) {
        HotelApi h = of(s);
        synchronized (h) {
            h.boxHost = host;
        }
    }

    public static long addHotel(StubServer s, String name, double lat, double lon) {
        HotelApi h = of(s);
        synchronized (h) {
            Hotel o = new Hotel();
            o.hid = h.nextId++;
            o.name = name;
            o.lat = lat;
            o.lon = lon;
            h.hotels.put(o.hid, o);
            return o.hid;
        }
    }

    /** A product; price in cents. */
    public static long addGoods(StubServer s, String title, String barcode, long price) {
        HotelApi h = of(s);
        synchronized (h) {
            Goods g = new Goods();
            g.gid = h.nextId++;
            g.title = title;
            g.barcode = barcode;
            g.price = price;
            h.goods.put(g.gid, g);
            return g.gid;
        }
    }

    /**
     * The hotel sells gid and holds stock of it (store room and boxes together); a restocker earns
     * pay (cents) per item put into a box.
     */
    public static void sellsGoods(StubServer s, long hid, long gid, long pay, int stock) {
        HotelApi h = of(s);
        synchronized (h) {
            Hotel o = h.hotels.get(hid);
            o.goods.put(gid, pay);
            o.stock.put(gid, stock);
            o.bpl.put(gid, 1.0);
        }
    }

    /** A box with empty doors in a room of the hotel. Starts the box channel. */
    public static void addBox(StubServer s, long hid, String room, String publicid, String deviceid,
                              String password, int doors) throws IOException {
        HotelApi h = of(s);
        synchronized (h) {
            if (h.channel == null) {
                h.channel = new BoxChannel(h.boxHost, h.boxState());
            }
            Box b = new Box();
            b.mid = h.nextId++;
            b.hid = hid;
            b.room = room;
            b.publicid = publicid;
            b.deviceid = deviceid;
            b.password = password;
            b.door = new long[doors];
            b.last = new long[doors];
            b.open = new boolean[doors];
            h.boxes.add(b);
        }
    }

    /** The account with this phone works for these hotels in this role. */
    public static void setRole(StubServer s, String phone, int role, long... hids) {
        HotelApi h = of(s);
        synchronized (h) {
            Worker w = h.worker(phone);
            w.role = role;
            for (long hid : hids) {
                w.hotels.add(hid);
            }
        }
    }

    /** A restocker's earnings booked by the back office (cents). */
    public static void earn(StubServer s, String phone, long cents, String message) {
        HotelApi h = of(s);
        synchronized (h) {
            h.book(h.worker(phone), cents, "", message);
        }
    }

    /** The back office put gid into a door of the box. */
    public static void fill(StubServer s, String deviceid, int door, long gid) {
        HotelApi h = of(s);
        synchronized (h) {
            Box b = h.box(deviceid);
            b.door[door - 1] = gid;
            b.last[door - 1] = gid;
        }
    }

    /** A guest buys what a door of the box holds. Returns false for an empty door. */
    public static boolean sell(StubServer s, String deviceid, int door) {
        HotelApi h = of(s);
        synchronized (h) {
            Box b = h.box(deviceid);
            long gid = b.door[door - 1];
            if (gid == 0) {
                return false;
            }
            Sale sale = new Sale();
            sale.hid = b.hid;
            sale.mid = b.mid;
            sale.gid = gid;
            sale.money = h.goods.get(gid).price;
            sale.time = now();
            h.sales.add(sale);
            Hotel o = h.hotels.get(b.hid);
            o.stock.put(gid, Math.max(0, o.stock.getOrDefault(gid, 0) - 1));
            b.door[door - 1] = 0;
            b.lastSale = sale.time;
            return true;
        }
    }

    /** Someone shuts an open door of the box; the box reports its doors to the app. */
    public static void closeDoor(StubServer s, String deviceid, int door) {
        HotelApi h = of(s);
        BoxChannel ch;
        synchronized (h) {
            h.box(deviceid).open[door - 1] = false;
            ch = h.channel;
        }
        ch.reportDoors(deviceid);
    }

    /** Which doors of the box the app has opened and are still open (1-based). */
    public static List<Integer> openDoors(StubServer s, String deviceid) {
        HotelApi h = of(s);
        synchronized (h) {
            List<Integer> out = new ArrayList<>();
            Box b = h.box(deviceid);
            for (int i = 0; i < b.open.length; i++) {
                if (b.open[i]) {
                    out.add(i + 1);
                }
            }
            return out;
        }
    }

    /** Whether the app has logged in on the box's channel (it has its session then). */
    public static boolean loggedIn(StubServer s, String deviceid) {
        HotelApi h = of(s);
        synchronized (h) {
            return h.box(deviceid).lastLogin > 0;
        }
    }

    /** The goods id a door holds (0 = empty). */
    public static long doorGoods(StubServer s, String deviceid, int door) {
        HotelApi h = of(s);
        synchronized (h) {
            return h.box(deviceid).door[door - 1];
        }
    }

    /** The hotel's stock of gid (store room and boxes). */
    public static int stock(StubServer s, long hid, long gid) {
        HotelApi h = of(s);
        synchronized (h) {
            return h.hotels.get(hid).stock.getOrDefault(gid, 0);
        }
    }

    /** {total, being withdrawn} of the restocker's wallet, in cents. */
    public static long[] wallet(StubServer s, String phone) {
        HotelApi h = of(s);
        synchronized (h) {
            Worker w = h.worker(phone);
            return new long[]{w.amount, w.tixian};
        }
    }

    /** The faults reported, as "room:doors:reason". */
    public static List<String> repairs(StubServer s) {
        HotelApi h = of(s);
        synchronized (h) {
            List<String> out = new ArrayList<>();
            for (Repair r : h.repairs) {
                out.add(r.room + ":" + r.doors + ":" + r.reason);
            }
            return out;
        }
    }

    // ---------------------------------------------------------------- routing

    @Override
    Map<String, Object> route(String path, String file, Map<String, String> p) {
        if (!path.contains("/charge/")) {
            return null;
        }
        String type = p.getOrDefault("type", "");
        if (file.equals("charge.php")) {
            switch (type) {
                case "begincharge":
                    return beginCharge(p);
                case "commitcharge":
                    return commitCharge(p);
                case "commitrepair":
                    return commitRepair(p);
                case "tixianapply":
                    return withdraw(p);
                case "nearbyhotel":
                    return nearbyHotel(p);
                default:
                    return null;
            }
        }
        if (file.equals("reportz.php")) {
            return report(type, p);
        }
        return null;
    }

    private synchronized Map<String, Object> report(String type, Map<String, String> p) {
        Worker w = workers.get(p.getOrDefault("phone", ""));
        switch (type) {
            case "checkstatus":
                if (w == null || w.role == 0) {
                    return status(1, "data", 0, "buhuo", 0);
                }
                return status(1, "data", w.role, "buhuo", w.role == ROLE_RESTOCKER ? 1 : 0);
            case "reportmyhotels":
            case "reportallbuhuo":
            case "reportjxsmoney":
            case "reportshopsales":
            case "reportroom":
            case "reportstock":
            case "reportonestock":
            case "reportneedbuhuo":
            case "reportjxsabuhuo":
            case "reportshoponehotel":
            case "fetchhotelroom":
            case "reportmoney":
            case "reportjxsonemoney":
            case "buhuomoney":
            case "buhuomoneyrecord":
            case "tixianrecord":
                break;
            default:
                return null;
        }
        if (w == null || w.role == 0) {
            return status(ST_NOT_AUTH);
        }
        switch (type) {
            case "buhuomoney":
                return status(1, "data", w.amount, "tixian", w.tixian);
            case "buhuomoneyrecord":
                return status(1, "data", before(w.money, "rid", toLong(p.get("lastid"))));
            case "tixianrecord":
                return status(1, "data", before(w.withdrawals, "tid", toLong(p.get("lastid"))));
            default:
                break;
        }
        List<Hotel> mine = new ArrayList<>();
        for (long hid : w.hotels) {
            mine.add(hotels.get(hid));
        }
        if (mine.isEmpty()) {
            return status(ST_NO_HOTEL);
        }
        switch (type) {
            case "reportmyhotels": {
                int page = Math.max(1, toInt(p.get("page")));
                return status(1, "page", page, "hotel", shorts(page(mine, page)));
            }
            case "reportallbuhuo": {
                List<Object> list = new ArrayList<>();
                for (Hotel h : mine) {
                    int hezi = 0;
                    int doors = 0;
                    for (Box b : boxesOf(h.hid)) {
                        int empty = emptyDoors(b);
                        hezi += empty > 0 ? 1 : 0;
                        doors += empty;
                    }
                    Map<String, Object> o = shortJson(h);
                    o.put("hezi", hezi);
                    o.put("door", doors);
                    list.add(o);
                }
                return status(1, "hotel", list);
            }
            case "reportjxsmoney": {
                int page = Math.max(1, toInt(p.get("page")));
                Map<String, Object> r = status(1, "page", page);
                r.putAll(moneySummary(mine));
                List<Hotel> pg = page(mine, page);
                List<Object> today = new ArrayList<>();
                for (Hotel h : pg) {
                    Map<String, Object> o = new LinkedHashMap<>();
                    o.put("hid", h.hid);
                    o.put("type", 0);
                    o.put("day", Integer.parseInt(day(now())));
                    o.put("money", yuan(total(Collections.singletonList(h), day(now()), "yyyyMMdd")));
                    today.add(o);
                }
                r.put("today", today);
                r.put("hotel", shorts(pg));
                return r;
            }
            case "reportshopsales": {
                int page = Math.max(1, toInt(p.get("page")));
                List<Hotel> pg = page(mine, page);
                List<Object> list = new ArrayList<>();
                for (Hotel h : pg) {
                    Map<String, Object> o = new LinkedHashMap<>();
                    o.put("hid", h.hid);
                    o.put("type", 0);
                    o.put("time", now());
                    o.put("money", yuan(total(Collections.singletonList(h), day(now()), "yyyyMMdd")));
                    o.put("goods", "");
                    list.add(o);
                }
                return status(1, "page", page, "hotel", shorts(pg), "sales", list);
            }
            default:
                break;
        }
        // the rest name a hotel ("hotel"; 0 = the first of the caller's); without one the room
        // and stock reports cover all of the caller's hotels
        long hid = toLong(p.get("hotel"));
        Hotel h = hid == 0 ? mine.get(0) : hotels.get(hid);
        if (h == null || !w.hotels.contains(h.hid)) {
            return status(ST_NOT_AUTH);
        }
        List<Hotel> one = Collections.singletonList(h);
        List<Hotel> asked = p.containsKey("hotel") ? one : mine;
        switch (type) {
            case "reportmoney":
            case "reportjxsonemoney": {
                List<Object> gl = new ArrayList<>();
                for (Hotel x : asked) {
                    gl.addAll(goodsShorts(x));
                }
                return status(1, "watchday", now(), "hotelgoods", hotelGoods(asked),
                        "today", moneyReports(asked, true, true), "hmoney", moneyReports(asked, false, false),
                        "hgmoney", moneyReports(asked, true, false), "hotel", shorts(asked), "goods", gl);
            }
            case "reportroom": {
                List<Object> devices = new ArrayList<>();
                List<Object> login = new ArrayList<>();
                List<Object> sale = new ArrayList<>();
                for (Hotel x : asked) {
                    for (Box b : boxesOf(x.hid)) {
                        Map<String, Object> d = deviceJson(b);
                        d.put("status", b.lastLogin > 0 ? 1 : 0);
                        devices.add(d);
                        login.add(dateJson(b, b.lastLogin));
                        sale.add(dateJson(b, b.lastSale));
                    }
                }
                return status(1, "hotel", shorts(asked), "device", devices, "login", login, "sale", sale);
            }
            case "reportstock":
            case "reportonestock": {
                List<Object> stock = new ArrayList<>();
                List<Object> boxstock = new ArrayList<>();
                List<Object> gl = new ArrayList<>();
                for (Hotel x : asked) {
                    for (Map.Entry<Long, Integer> e : x.stock.entrySet()) {
                        stock.add(stockJson(x.hid, e.getKey(), e.getValue()));
                        int inBoxes = 0;
                        for (Box b : boxesOf(x.hid)) {
                            for (long g : b.door) {
                                inBoxes += g == e.getKey() ? 1 : 0;
                            }
                        }
                        boxstock.add(stockJson(x.hid, e.getKey(), inBoxes));
                    }
                    gl.addAll(goodsShorts(x));
                }
                return status(1, "hotelgoods", hotelGoods(asked), "stock", stock, "boxstock", boxstock,
                        "hotel", shorts(asked), "goods", gl);
            }
            case "reportneedbuhuo":
            case "reportjxsabuhuo": {
                List<Object> devices = new ArrayList<>();
                for (Box b : boxesOf(h.hid)) {
                    if (emptyDoors(b) == 0) {
                        continue;
                    }
                    Map<String, Object> d = deviceJson(b);
                    for (int i = 0; i < b.door.length; i++) {
                        d.put("door" + (i + 1), b.door[i]);
                        d.put("last" + (i + 1), b.last[i]);
                    }
                    devices.add(d);
                }
                return status(1, "hotel", shorts(one), "device", devices, "hotelgoods", hotelGoods(one),
                        "goods", goodsShorts(h));
            }
            case "reportshoponehotel": {
                List<Object> sums = new ArrayList<>();
                String[][] periods = {{"0", "yyyyMMdd"}, {"2", "yyyyMM"}, {"4", "yyyy"}};
                for (String[] pr : periods) {
                    long t = total(one, new SimpleDateFormat(pr[1]).format(new Date(now() * 1000)), pr[1]);
                    Map<String, Object> o = new LinkedHashMap<>();
                    o.put("hid", h.hid);
                    o.put("type", Integer.parseInt(pr[0]));
                    o.put("time", now());
                    o.put("money", t == 0 ? "" : yuan(t));
                    o.put("goods", "");
                    sums.add(o);
                }
                // this month's orders, newest first
                List<Object> orders = new ArrayList<>();
                for (int i = sales.size() - 1; i >= 0; i--) {
                    Sale s = sales.get(i);
                    if (s.hid == h.hid && month(s.time).equals(month(now()))) {
                        Map<String, Object> o = new LinkedHashMap<>();
                        o.put("hid", h.hid);
                        o.put("type", 1);
                        o.put("time", s.time);
                        o.put("money", yuan(s.money));
                        o.put("goods", String.valueOf(s.gid));
                        orders.add(o);
                    }
                }
                return status(1, "sales", sums, "orders", orders, "hotel", shorts(one), "goods", goodsShorts(h));
            }
            default: { // fetchhotelroom
                List<Object> devices = new ArrayList<>();
                for (Box b : boxesOf(h.hid)) {
                    devices.add(deviceJson(b));
                }
                return status(1, "hotel", shorts(one), "device", devices);
            }
        }
    }

    // ---------------------------------------------------------------- charge.php

    /**
     * The restocker scanned a box: its doors (what each holds), the goods the hotel sells and
     * where its box channel is. Anyone else gets 7001 (the app then opens the shop page).
     */
    private synchronized Map<String, Object> beginCharge(Map<String, String> p) {
        Box b = null;
        for (Box x : boxes) {
            if (x.publicid.equals(p.get("publicid"))) {
                b = x;
            }
        }
        if (b == null) {
            return status(ST_NO_BOX);
        }
        Worker w = workers.get(p.getOrDefault("phone", ""));
        if (w == null || w.role != ROLE_RESTOCKER || !w.hotels.contains(b.hid)) {
            return status(ST_NOT_AUTH);
        }
        Hotel h = hotels.get(b.hid);
        List<Object> doors = new ArrayList<>();
        for (int i = 0; i < b.door.length; i++) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("door", i + 1);
            Goods g = goods.get(b.door[i]);
            d.put("barcode", g == null ? "" : g.barcode);
            d.put("title", g == null ? "" : g.title);
            d.put("subcode", "");
            d.put("image", "");
            doors.add(d);
        }
        List<Object> gl = new ArrayList<>();
        for (long gid : h.goods.keySet()) {
            Goods g = goods.get(gid);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("goodsid", g.gid);
            o.put("barcode", g.barcode);
            o.put("title", g.title);
            o.put("subcode", "");
            o.put("image", "");
            gl.add(o);
        }
        StringBuilder bad = new StringBuilder();
        for (int d : b.bad) {
            bad.append(bad.length() == 0 ? "" : ",").append(d);
        }
        return status(1, "data", doors, "deviceid", b.deviceid, "room", b.room, "ipaddr", boxHost,
                "port", channel.port(), "password", b.password, "baddoors", bad.toString(),
                "goods", gl, "subgoods", new ArrayList<Object>());
    }

    /**
     * The restocker closed the doors: door "2,5" now hold gid "11,30" (taken from the hotel's
     * store room). Each item pays the restocker the hotel's pay for it.
     */
    private synchronized Map<String, Object> commitCharge(Map<String, String> p) {
        Box b = box(p.getOrDefault("deviceid", ""));
        if (b == null) {
            return status(ST_NO_BOX);
        }
        if (!b.password.equals(p.get("password"))) {
            return status(ST_WRONG_PWD);
        }
        Worker w = workers.get(p.getOrDefault("phone", ""));
        if (w == null || w.role != ROLE_RESTOCKER || !w.hotels.contains(b.hid)) {
            return status(ST_NOT_AUTH);
        }
        String[] ds = p.getOrDefault("door", "").split(",");
        String[] gs = p.getOrDefault("gid", "").split(",");
        if (ds.length != gs.length) {
            return status(500);
        }
        Hotel h = hotels.get(b.hid);
        for (int i = 0; i < ds.length; i++) {
            int d = toInt(ds[i]);
            long gid = toLong(gs[i]);
            if (d < 1 || d > b.door.length || !h.goods.containsKey(gid)) {
                return status(ST_BAD_GOODS);
            }
            if (b.door[d - 1] != 0) {
                return status(ST_DOOR_NOT_EMPTY);
            }
        }
        for (int i = 0; i < ds.length; i++) {
            int d = toInt(ds[i]);
            long gid = toLong(gs[i]);
            b.door[d - 1] = gid;
            b.last[d - 1] = gid;
            book(w, h.goods.get(gid), goods.get(gid).title, h.name + " " + b.room + " 补货");
        }
        return status(1);
    }

    private synchronized Map<String, Object> commitRepair(Map<String, String> p) {
        Box b = box(p.getOrDefault("deviceid", ""));
        Worker w = workers.get(p.getOrDefault("phone", ""));
        if (b == null) {
            return status(ST_NO_BOX);
        }
        if (w == null || !w.hotels.contains(b.hid)) {
            return status(ST_NOT_AUTH);
        }
        Repair r = new Repair();
        r.deviceid = b.deviceid;
        r.room = p.getOrDefault("room", b.room);
        r.doors = p.getOrDefault("doors", "");
        r.reason = p.getOrDefault("reason", "");
        r.phone = p.get("phone");
        repairs.add(r);
        for (String d : r.doors.split(",")) {
            if (toInt(d) > 0) {
                b.bad.add(toInt(d));
            }
        }
        return status(1);
    }

    /** A withdrawal (cents) is held until paid out; more than the free balance is refused. */
    private synchronized Map<String, Object> withdraw(Map<String, String> p) {
        Worker w = workers.get(p.getOrDefault("phone", ""));
        if (w == null || w.role == 0) {
            return status(ST_NOT_AUTH);
        }
        long money = toLong(p.get("money"));
        if (money <= 0) {
            return status(500);
        }
        if (money > w.amount - w.tixian) {
            return status(ST_LOW_BALANCE);
        }
        w.tixian += money;
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("tid", nextId++);
        t.put("money", money);
        t.put("mode", toInt(p.get("mode")));
        t.put("account", p.getOrDefault("account", ""));
        t.put("message", "提现申请");
        t.put("status", 0);
        t.put("create", now());
        t.put("update", now());
        w.withdrawals.add(t);
        return status(1, "amount", w.amount, "tixian", w.tixian);
    }

    /** Hotels within radius (metres) of the point and of the star asked ("" = any), nearest first; juli in metres. */
    private synchronized Map<String, Object> nearbyHotel(Map<String, String> p) {
        double lat = parse(p.get("latitude"));
        double lon = parse(p.get("longitude"));
        double radius = parse(p.get("radius"));
        String star = p.getOrDefault("star", "");
        List<Object[]> found = new ArrayList<>();
        for (Hotel h : hotels.values()) {
            double m = distanceKm(lat, lon, h.lat, h.lon) * 1000;
            if ((radius <= 0 || m <= radius) && (star.isEmpty() || star.equals(h.star))) {
                found.add(new Object[]{m, h});
            }
        }
        found.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
        // pages count from 0 here
        int page = Math.max(0, toInt(p.get("page")));
        List<Object> list = new ArrayList<>();
        for (int i = page * PAGE; i < found.size() && i < (page + 1) * PAGE; i++) {
            Hotel h = (Hotel) found.get(i)[1];
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("hid", h.hid);
            o.put("name", h.name);
            o.put("address", h.address);
            o.put("cityid", 0);
            o.put("hashezi", boxesOf(h.hid).isEmpty() ? 0 : 1);
            o.put("image", "");
            o.put("juli", found.get(i)[0]);
            o.put("lat", h.lat);
            o.put("lon", h.lon);
            o.put("price", h.price);
            o.put("score", 0.0);
            o.put("star", h.star);
            o.put("stardesc", "");
            list.add(o);
        }
        return status(1, "data", list);
    }

    // ---------------------------------------------------------------- helpers

    private BoxChannel.Boxes boxState() {
        return new BoxChannel.Boxes() {
            @Override
            public String password(String deviceid) {
                synchronized (HotelApi.this) {
                    Box b = box(deviceid);
                    if (b != null) {
                        b.lastLogin = now();
                    }
                    return b == null ? null : b.password;
                }
            }

            @Override
            public boolean[] doors(String deviceid) {
                synchronized (HotelApi.this) {
                    return box(deviceid).open.clone();
                }
            }

            @Override
            public void opened(String deviceid, int door) {
                synchronized (HotelApi.this) {
                    Box b = box(deviceid);
                    if (door >= 1 && door <= b.open.length) {
                        b.open[door - 1] = true;
                    }
                }
            }
        };
    }

    private void book(Worker w, long cents, String goodsTitle, String message) {
        w.amount += cents;
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("rid", nextId++);
        r.put("money", cents);
        r.put("goods", goodsTitle);
        r.put("message", message);
        r.put("dir", 0);
        r.put("time", now());
        w.money.add(r);
    }

    /** Newest first, ids below lastid (0 = from the newest), one page. */
    private static List<Object> before(List<Map<String, Object>> rows, String idKey, long lastid) {
        List<Object> out = new ArrayList<>();
        for (int i = rows.size() - 1; i >= 0 && out.size() < PAGE; i--) {
            long id = (Long) rows.get(i).get(idKey);
            if (lastid == 0 || id < lastid) {
                out.add(rows.get(i));
            }
        }
        return out;
    }

    private Worker worker(String phone) {
        return workers.computeIfAbsent(phone, k -> new Worker());
    }

    private Box box(String deviceid) {
        for (Box b : boxes) {
            if (b.deviceid.equals(deviceid)) {
                return b;
            }
        }
        return null;
    }

    private List<Box> boxesOf(long hid) {
        List<Box> out = new ArrayList<>();
        for (Box b : boxes) {
            if (b.hid == hid) {
                out.add(b);
            }
        }
        return out;
    }

    private static int emptyDoors(Box b) {
        int n = 0;
        for (int i = 0; i < b.door.length; i++) {
            n += b.door[i] == 0 && !b.bad.contains(i + 1) ? 1 : 0;
        }
        return n;
    }

    private static <T> List<T> page(List<T> all, int page) {
        int from = Math.min(all.size(), (page - 1) * PAGE);
        return all.subList(from, Math.min(all.size(), from + PAGE));
    }

    private static Map<String, Object> shortJson(Hotel h) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("hid", h.hid);
        o.put("name", h.name);
        o.put("shortname", h.name);
        return o;
    }

    private static List<Object> shorts(List<Hotel> hs) {
        List<Object> out = new ArrayList<>();
        for (Hotel h : hs) {
            out.add(shortJson(h));
        }
        return out;
    }

    private List<Object> goodsShorts(Hotel h) {
        List<Object> out = new ArrayList<>();
        for (long gid : h.goods.keySet()) {
            Goods g = goods.get(gid);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("gid", g.gid);
            o.put("name", g.title);
            o.put("shortname", g.title);
            out.add(o);
        }
        return out;
    }

    private static List<Object> hotelGoods(List<Hotel> hs) {
        List<Object> out = new ArrayList<>();
        for (Hotel h : hs) {
            for (Map.Entry<Long, Long> e : h.goods.entrySet()) {
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("lid", h.hid * 1000 + e.getKey());
                o.put("hid", h.hid);
                o.put("gid", e.getKey());
                o.put("bpl", h.bpl.getOrDefault(e.getKey(), 1.0));
                out.add(o);
            }
        }
        return out;
    }

    private static Map<String, Object> stockJson(long hid, long gid, int n) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("hid", hid);
        o.put("gid", gid);
        o.put("stock", n);
        return o;
    }

    private static Map<String, Object> deviceJson(Box b) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("mid", b.mid);
        d.put("hid", b.hid);
        d.put("doors", b.door.length);
        d.put("deviceid", b.deviceid);
        d.put("room", b.room);
        return d;
    }

    private static Map<String, Object> dateJson(Box b, long time) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("mid", b.mid);
        d.put("deviceid", b.deviceid);
        d.put("date", time);
        return d;
    }

    /**
     * The sales of these hotels summed per hotel (per goods if perGoods, else gid 0): today's
     * (type 0) if today, else those before today per day (type 0), per month (type 1, day yyyyMM)
     * and this year (type 2, day yyyy).
     */
    private List<Object> moneyReports(List<Hotel> hs, boolean perGoods, boolean today) {
        String now = day(now());
        Set<Long> ids = new LinkedHashSet<>();
        for (Hotel h : hs) {
            ids.add(h.hid);
        }
        Map<String, long[]> sums = new LinkedHashMap<>();
        for (Sale s : sales) {
            String d = day(s.time);
            if (!ids.contains(s.hid) || now.equals(d) != today) {
                continue;
            }
            String g = ":" + (perGoods ? s.gid : 0);
            List<String> keys = new ArrayList<>();
            keys.add(s.hid + ":0:" + d + g);
            if (!today) {
                keys.add(s.hid + ":1:" + month(s.time) + g);
                if (d.startsWith(now.substring(0, 4))) {
                    keys.add(s.hid + ":2:" + now.substring(0, 4) + g);
                }
            }
            for (String k : keys) {
                long[] v = sums.computeIfAbsent(k, x -> new long[2]);
                v[0]++;
                v[1] += s.money;
            }
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, long[]> e : sums.entrySet()) {
            String[] k = e.getKey().split(":");
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("hid", Long.parseLong(k[0]));
            o.put("gid", Long.parseLong(k[3]));
            o.put("type", Integer.parseInt(k[1]));
            o.put("day", Integer.parseInt(k[2]));
            o.put("sum", e.getValue()[0]);
            o.put("money", yuan(e.getValue()[1]));
            out.add(o);
        }
        return out;
    }

    private Map<String, Object> moneySummary(List<Hotel> hs) {
        long t = now();
        Map<String, Object> m = new LinkedHashMap<>();
        long today = total(hs, day(t), "yyyyMMdd");
        m.put("watchday", t);
        m.put("todaymoney", yuan(today));
        m.put("yesterdaymoney", yuan(total(hs, day(t - 86400), "yyyyMMdd")));
        long six = 0;
        for (int i = 0; i < 7; i++) {
            six += total(hs, day(t - i * 86400L), "yyyyMMdd");
        }
        m.put("sixdaymoney", yuan(six));
        // the month and the year before today: the app adds today's to them
        m.put("monthmoney", yuan(total(hs, month(t), "yyyyMM") - today));
        String year = new SimpleDateFormat("yyyy").format(new Date(t * 1000));
        m.put("yearmoney", yuan(total(hs, year, "yyyy") - today));
        m.put("lastyearmoney", yuan(total(hs, String.valueOf(Integer.parseInt(year) - 1), "yyyy")));
        return m;
    }

    /** The sales money (cents) of these hotels in the period named by fmt. */
    private long total(List<Hotel> hs, String period, String fmt) {
        long sum = 0;
        Set<Long> ids = new LinkedHashSet<>();
        for (Hotel h : hs) {
            ids.add(h.hid);
        }
        SimpleDateFormat f = new SimpleDateFormat(fmt);
        for (Sale s : sales) {
            if (ids.contains(s.hid) && f.format(new Date(s.time * 1000)).equals(period)) {
                sum += s.money;
            }
        }
        return sum;
    }

    private static String day(long sec) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(sec * 1000));
    }

    private static String month(long sec) {
        return new SimpleDateFormat("yyyyMM").format(new Date(sec * 1000));
    }

    private static String yuan(long cents) {
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    private static double parse(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }
}
