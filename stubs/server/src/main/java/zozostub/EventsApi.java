package zozostub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Endpoints of the events (roomdiscu / roomdiscuz types, phpexcel/acjoinexcel.php and the event
 * search of communityz searchcommunity mode 9). No screen creates an event, so tests add them
 * with addEvent, as the web back office would.
 */
public final class EventsApi extends Area {

    private static final Map<Store, EventsApi> BY_STORE = Collections.synchronizedMap(new WeakHashMap<>());

    static final class Event {
        long aid;
        long host;
        String title;
        String content;
        long start;
        long end;
        String location;
        double latitude;
        double longitude;
        String money;
        int count;
        long roomid;
        long time;
        int readnum;
        /** gk of the users allowed to check tickets besides the host. */
        final Set<Long> checkers = new LinkedHashSet<>();
        final List<Apply> applies = new ArrayList<>();
        final List<Comment> comments = new ArrayList<>();
    }

    static final class Apply {
        long cid;
        long gk;
        String signid;
        long time;
        /** 0 signed up, 4 ticket checked (K1_4_TicketActivity's codes). */
        int status;
        long checkedAt;
    }

    static final class Comment {
        long id;
        long gk;
        String content;
        long time;
    }

    private final Map<Long, Event> events = new LinkedHashMap<>();
    /** host gk -> followers. */
    private final Map<Long, Set<Long>> followers = new LinkedHashMap<>();
    private final List<String[]> mails = new ArrayList<>();
    /** The host profile of each user (set.php memsign): {name, present, logourl}. */
    private final Map<Long, String[]> hosts = new LinkedHashMap<>();
    private long nextAid = 1;
    private long nextCid = 1;
    private long nextComment = 1;

    EventsApi(HttpApi api) {
        super(api);
        BY_STORE.put(store, this);
    }

    // ---------------------------------------------------------------- seeds for tests

    /**
     * An event of host's, from start to end (seconds), at location; money "0" is free; count
     * limits the sign-ups (0 = no limit); roomid is its group (0 = none). Returns its aid.
     */
    public static int addEvent(StubServer s, long host, String title, String content, long start, long end,
                               String location, String money, int count, long roomid) {
        EventsApi api = BY_STORE.get(s.store());
        synchronized (api) {
            Event e = new Event();
            e.aid = api.nextAid++;
            e.host = host;
            e.title = title;
            e.content = content;
            e.start = start;
            e.end = end;
            e.location = location;
            e.money = money;
            e.count = count;
            e.roomid = roomid;
            e.time = System.currentTimeMillis() / 1000;
            api.events.put(e.aid, e);
            return (int) e.aid;
        }
    }

    /** The ticket number gk got for event aid, or null when gk has not signed up. */
    public static String ticketOf(StubServer s, int aid, long gk) {
        EventsApi api = BY_STORE.get(s.store());
        synchronized (api) {
            Event e = api.events.get((long) aid);
            Apply a = e == null ? null : api.applyOf(e, gk);
            return a == null ? null : a.signid;
        }
    }

    /** What gk's ticket for event aid shows as its QR code (see writeTicketCode), or null when gk has not signed up. */
    public static String ticketCode(StubServer s, int aid, long gk) {
        EventsApi api = BY_STORE.get(s.store());
        synchronized (api) {
            Event e = api.events.get((long) aid);
            Apply a = e == null ? null : api.applyOf(e, gk);
            return a == null ? null : ticketText(e, a);
        }
    }

    /** gk signs up for event aid (on the web page); returns the ticket number, null when refused. */
    public static String signUp(StubServer s, int aid, long gk) {
        EventsApi api = BY_STORE.get(s.store());
        synchronized (api) {
            Map<String, String> p = new LinkedHashMap<>();
            p.put("aid", String.valueOf(aid));
            Store.User u = s.store().user(gk);
            if (u == null || toInt(String.valueOf(api.join(u, p).get("status"))) != 1) {
                return null;
            }
            return ticketOf(s, aid, gk);
        }
    }

    /** Whether event aid still exists. */
    public static boolean exists(StubServer s, int aid) {
        EventsApi api = BY_STORE.get(s.store());
        synchronized (api) {
            return api.events.containsKey((long) aid);
        }
    }

    /** The sign-up lists mailed so far, each as {to, title, list link}. */
    public static List<String[]> mails(StubServer s) {
        EventsApi api = BY_STORE.get(s.store());
        synchronized (api) {
            return new ArrayList<>(api.mails);
        }
    }

    // ---------------------------------------------------------------- routing

    @Override
    Map<String, Object> route(String path, String file, Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        if (file.equals("acjoinexcel.php")) {
            synchronized (this) {
                return export(p);
            }
        }
        if (file.equals("logoup.php") || (file.equals("set.php") && type.equals("memsign"))
                || (file.equals("setz.php") && type.equals("signread"))) {
            Store.User u = auth(p);
            if (u == null) {
                return status(201);
            }
            synchronized (this) {
                return hostProfile(u, file, p);
            }
        }
        boolean search = file.equals("communityz.php") && type.equals("searchcommunity") && toInt(p.get("mode")) == 9;
        if (!search && !file.equals("roomdiscu.php") && !file.equals("roomdiscuz.php")) {
            return null;
        }
        Store.User me = auth(p);
        synchronized (this) {
            if (search) {
                return me == null ? status(201) : search(me, p);
            }
            switch (file + ":" + type) {
                case "roomdiscuz.php:roomactixq":
                    return me == null ? status(201) : detail(me, p);
                case "roomdiscuz.php:applyaclist":
                    return me == null ? status(201) : comments(p);
                case "roomdiscuz.php:ticket":
                    return me == null ? status(201) : ticket(me, p);
                case "roomdiscuz.php:joinren":
                    return me == null ? status(201) : applicants(me, p);
                case "roomdiscuz.php:actilist":
                    return me == null ? status(201) : actilist(me, p);
                case "roomdiscuz.php:follolist":
                    return me == null ? status(201) : follolist(me, p);
                case "roomdiscu.php:joinac":
                    return me == null ? status(201) : join(me, p);
                case "roomdiscu.php:followac":
                    return me == null ? status(201) : follow(me, p);
                case "roomdiscu.php:applyac":
                    return me == null ? status(201) : comment(me, p);
                case "roomdiscu.php:delactive":
                    return me == null ? status(201) : delete(me, p);
                case "roomdiscu.php:sendmail":
                    return me == null ? status(201) : mail(me, p);
                case "roomdiscu.php:modifyac":
                    return me == null ? status(201) : modify(me, p);
                case "roomdiscu.php:settickren":
                    return me == null ? status(201) : setChecker(me, p);
                case "roomdiscu.php:signid":
                    return me == null ? status(201) : check(me, byTicket(p.getOrDefault("signid", "").replace(" ", "")));
                case "roomdiscu.php:scancode":
                    return me == null ? status(201) : scan(me, p);
                default:
                    return null;
            }
        }
    }

    // ---------------------------------------------------------------- reading

    private Map<String, Object> detail(Store.User me, Map<String, String> p) {
        Event e = events.get(toLong(p.get("aid")));
        if (e == null) {
            return status(404);
        }
        e.readnum++;
        List<Object> tui = new ArrayList<>();
        for (Event o : events.values()) {
            if (o.host == e.host && o.aid != e.aid) {
                tui.add(eventJson(o, me));
            }
        }
        List<Object> reply = new ArrayList<>();
        for (int i = e.comments.size() - 1; i >= 0; i--) {
            reply.add(commentJson(e, e.comments.get(i)));
        }
        Map<String, Object> r = status(1);
        r.put("data", eventJson(e, me));
        r.put("tui", tui);
        r.put("reply", reply);
        return r;
    }

    private Map<String, Object> comments(Map<String, String> p) {
        Event e = events.get(toLong(p.get("aid")));
        if (e == null) {
            return status(404);
        }
        long lastid = toLong(p.get("lastid"));
        List<Object> list = new ArrayList<>();
        for (int i = e.comments.size() - 1; i >= 0 && list.size() < 20; i--) {
            Comment c = e.comments.get(i);
            if (lastid <= 0 || c.id < lastid) {
                list.add(commentJson(e, c));
            }
        }
        Map<String, Object> r = status(1);
        r.put("data", list);
        return r;
    }

    private Map<String, Object> ticket(Store.User me, Map<String, String> p) {
        long cid = toLong(p.get("cid"));
        for (Event e : events.values()) {
            for (Apply a : e.applies) {
                if (a.cid == cid && a.gk == me.gk) {
                    Map<String, Object> r = status(1);
                    r.put("data", applyJson(e, a));
                    return r;
                }
            }
        }
        return status(404);
    }

    /** The sign-ups of my event (host or checker). */
    private Map<String, Object> applicants(Store.User me, Map<String, String> p) {
        Event e = events.get(toLong(p.get("aid")));
        if (e == null) {
            return status(404);
        }
        if (e.host != me.gk) {
            return status(404);
        }
        long lastid = toLong(p.get("lastid"));
        List<Object> list = new ArrayList<>();
        for (Apply a : e.applies) {
            if (lastid > 0 && a.cid <= lastid) {
                continue;
            }
            Store.User u = store.user(a.gk);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("fid", a.cid);
            o.put("cid", a.cid);
            o.put("globalkey", a.gk);
            o.put("name", u == null ? "" : u.name);
            o.put("avatar", u == null ? "" : u.avatar);
            // the sign-up's own introduction (set.php memsign), as follolist gives it
            o.put("present", hosts.containsKey(a.gk) ? hosts.get(a.gk)[1] : "");
            o.put("title", e.title);
            o.put("time", a.time);
            o.put("status", a.status);
            o.put("content", e.checkers.contains(a.gk) ? "1" : "0");
            list.add(o);
        }
        Map<String, Object> r = status(1);
        r.put("data", list);
        return r;
    }

    /**
     * The events of friendgk (or mine): status 2 the ones hosted, 1 the ones signed up for, 4 the
     * ones whose tickets I may check; without status both hosted and signed up.
     */
    private Map<String, Object> actilist(Store.User me, Map<String, String> p) {
        long who = toLong(p.get("friendgk")) > 0 ? toLong(p.get("friendgk")) : me.gk;
        int st = toInt(p.get("status"));
        long lastid = toLong(p.get("lastid"));
        List<Object> list = new ArrayList<>();
        List<Event> all = new ArrayList<>(events.values());
        for (int i = all.size() - 1; i >= 0 && list.size() < 20; i--) {
            Event e = all.get(i);
            boolean hosted = e.host == who;
            boolean joined = applyOf(e, who) != null;
            boolean checker = e.checkers.contains(who);
            boolean wanted = st == 2 ? hosted : st == 1 ? joined : st == 4 ? checker : hosted || joined;
            if (wanted && (lastid <= 0 || e.aid < lastid)) {
                list.add(eventJson(e, store.user(who)));
            }
        }
        Map<String, Object> r = status(1);
        r.put("data", list);
        return r;
    }

    /** mode 2: the users who follow me as a host; mode 1: the hosts I follow. */
    private Map<String, Object> follolist(Store.User me, Map<String, String> p) {
        long lastid = toLong(p.get("lastid"));
        List<Long> who = new ArrayList<>();
        if (toInt(p.get("mode")) == 1) {
            for (Map.Entry<Long, Set<Long>> f : followers.entrySet()) {
                if (f.getValue().contains(me.gk)) {
                    who.add(f.getKey());
                }
            }
        } else {
            who.addAll(followers.getOrDefault(me.gk, Collections.emptySet()));
        }
        List<Object> list = new ArrayList<>();
        for (long gk : who) {
            Store.User u = store.user(gk);
            if (u == null || (lastid > 0 && gk <= lastid)) {
                continue;
            }
            String[] h = hosts.get(gk);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("fid", gk);
            o.put("globalkey", gk);
            o.put("name", h == null ? u.name : h[0]);
            o.put("avatar", u.avatar);
            o.put("present", h == null ? "" : h[1]);
            list.add(PayApi.putVip(store, gk, o));
        }
        Map<String, Object> r = status(1);
        r.put("data", list);
        return r;
    }

    private Map<String, Object> search(Store.User me, Map<String, String> p) {
        String name = p.getOrDefault("name", "").trim();
        List<Event> found = new ArrayList<>();
        for (Event e : events.values()) {
            if (!name.isEmpty() && e.title.contains(name)) {
                found.add(e);
            }
        }
        int page = Math.max(1, toInt(p.get("page")));
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * 20; i < found.size() && i < page * 20; i++) {
            list.add(eventJson(found.get(i), me));
        }
        Map<String, Object> r = status(1);
        r.put("data", list);
        r.put("apply", new ArrayList<Object>());
        return r;
    }

    // ---------------------------------------------------------------- changing

    /** Signs me up: a ticket number; 1035 when already signed up, 1034 when full. */
    private Map<String, Object> join(Store.User me, Map<String, String> p) {
        Event e = events.get(toLong(p.get("aid")));
        if (e == null) {
            return status(404);
        }
        if (applyOf(e, me.gk) != null) {
            return status(1035);
        }
        if (e.count > 0 && e.applies.size() >= e.count) {
            return status(1034);
        }
        Apply a = new Apply();
        a.cid = nextCid++;
        a.gk = me.gk;
        a.time = System.currentTimeMillis() / 1000;
        do {
            StringBuilder sb = new StringBuilder();
            for (char c : store.randomHex(12).toCharArray()) {
                sb.append(Character.digit(c, 16) % 10);
            }
            a.signid = sb.substring(0, 12);
        } while (byTicket(a.signid) != null);
        try {
            writeTicketCode(e, a);
        } catch (java.io.IOException | com.google.zxing.WriterException ex) {
            return status(0);
        }
        e.applies.add(a);
        Map<String, Object> r = status(1);
        r.put("data", applyJson(e, a));
        return r;
    }

    /** mode 1 follows the host friendgk, 2 stops following. */
    private Map<String, Object> follow(Store.User me, Map<String, String> p) {
        long host = toLong(p.get("friendgk"));
        if (store.user(host) == null || host == me.gk) {
            return status(1035);
        }
        Set<Long> f = followers.computeIfAbsent(host, k -> new LinkedHashSet<>());
        if (toInt(p.get("mode")) == 2) {
            f.remove(me.gk);
        } else {
            f.add(me.gk);
        }
        return status(1);
    }

    private Map<String, Object> comment(Store.User me, Map<String, String> p) {
        Event e = events.get(toLong(p.get("aid")));
        String content = p.getOrDefault("content", "").trim();
        if (e == null || content.isEmpty()) {
            return status(404);
        }
        Comment c = new Comment();
        c.id = nextComment++;
        c.gk = me.gk;
        c.content = content;
        c.time = System.currentTimeMillis() / 1000;
        e.comments.add(c);
        return status(1);
    }

    private Map<String, Object> delete(Store.User me, Map<String, String> p) {
        Event e = events.get(toLong(p.get("aid")));
        if (e == null || e.host != me.gk) {
            return status(404);
        }
        events.remove(e.aid);
        return status(1);
    }

    /** Keeps the mail that would go out with the sign-up list (to, title, list link). */
    private Map<String, Object> mail(Store.User me, Map<String, String> p) {
        Event e = events.get(toLong(p.get("aid")));
        String to = p.getOrDefault("mail", "").trim();
        if (e == null || e.host != me.gk || !to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return status(404);
        }
        mails.add(new String[]{to, p.getOrDefault("title", ""), p.getOrDefault("url", "")});
        return status(1);
    }

    private Map<String, Object> modify(Store.User me, Map<String, String> p) {
        Event e = events.get(toLong(p.get("aid")));
        if (e == null || e.host != me.gk) {
            return status(404);
        }
        long start = toLong(p.get("start"));
        long end = toLong(p.get("end"));
        if (start <= 0 || end < start) {
            return status(0);
        }
        e.start = start;
        e.end = end;
        e.location = p.getOrDefault("location", e.location);
        e.latitude = parseDouble(p.get("latitude"), e.latitude);
        e.longitude = parseDouble(p.get("longitude"), e.longitude);
        return status(1);
    }

    /** The host names the applicants (friendgk, comma-separated) who may check tickets. */
    private Map<String, Object> setChecker(Store.User me, Map<String, String> p) {
        Event e = events.get(toLong(p.get("aid")));
        if (e == null || e.host != me.gk) {
            return status(404);
        }
        Set<Long> chosen = new LinkedHashSet<>();
        for (String s : p.getOrDefault("friendgk", "").split(",")) {
            long who = toLong(s);
            if (who > 0) {
                if (applyOf(e, who) == null) {
                    return status(404);
                }
                chosen.add(who);
            }
        }
        e.checkers.clear();
        e.checkers.addAll(chosen);
        return status(1);
    }

    private Map<String, Object> scan(Store.User me, Map<String, String> p) {
        Object[] found = null;
        Event e = events.get(toLong(p.get("aid")));
        if (e != null) {
            for (Apply a : e.applies) {
                if (a.cid == toLong(p.get("cid")) && a.gk == toLong(p.get("friendgk"))
                        && a.signid.equals(p.getOrDefault("safety", ""))) {
                    found = new Object[]{e, a};
                }
            }
        }
        return check(me, found);
    }

    /** Checks a ticket: 1033 no such ticket, 1037 not the host or a checker, 1035 checked before. */
    private Map<String, Object> check(Store.User me, Object[] found) {
        if (found == null) {
            return status(1033);
        }
        Event e = (Event) found[0];
        Apply a = (Apply) found[1];
        if (e.host != me.gk && !e.checkers.contains(me.gk)) {
            return status(1037);
        }
        if (a.status == 4) {
            return status(1035);
        }
        a.status = 4;
        a.checkedAt = System.currentTimeMillis() / 1000;
        Store.User u = store.user(a.gk);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("globalkey", a.gk);
        d.put("name", u == null ? "" : u.name);
        d.put("phone", u == null ? "" : u.phone);
        d.put("time", a.checkedAt);
        d.put("money", e.money);
        d.put("title", e.title);
        Map<String, Object> r = status(1);
        r.put("data", d);
        return r;
    }

    /**
     * The sign-up list as a tab-separated sheet under resource/excel/, its path in "data" (one
     * dot only: the manager screen drops every dot but the one before "xls").
     */
    private Map<String, Object> export(Map<String, String> p) {
        Event e = events.get(toLong(p.get("aid")));
        if (e == null) {
            return status(404);
        }
        StringBuilder csv = new StringBuilder("name\tphone\tticket\tstatus\n");
        for (Apply a : e.applies) {
            Store.User u = store.user(a.gk);
            csv.append(u == null ? "" : u.name).append('\t').append(u == null ? "" : u.phone).append('\t')
                    .append(a.signid).append('\t').append(a.status).append('\n');
        }
        String name = "acjoin" + e.aid + store.randomHex(4) + ".xls";
        try {
            java.nio.file.Path dir = api.dataDir().resolve("resource").resolve("excel");
            java.nio.file.Files.createDirectories(dir);
            java.nio.file.Files.write(dir.resolve(name), csv.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } catch (java.io.IOException ex) {
            return status(0);
        }
        Map<String, Object> r = status(1);
        r.put("data", "resource/excel/" + name);
        return r;
    }

    /** The host profile: logoup.php stores the logo, memsign saves, signread reads it back. */
    private Map<String, Object> hostProfile(Store.User me, String file, Map<String, String> p) {
        if (file.equals("logoup.php")) {
            String name = api.saveUpload(p, "logo");
            return name == null ? status(301) : status(1, "data", name);
        }
        String[] h = hosts.get(me.gk);
        if (file.equals("set.php")) {
            String name = p.getOrDefault("name", "").trim();
            String present = p.getOrDefault("present", "").trim();
            if (name.isEmpty() || present.isEmpty()) {
                return status(0);
            }
            hosts.put(me.gk, new String[]{name, present, p.getOrDefault("logourl", "")});
            return status(1, "data", name);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("name", h == null ? "" : h[0]);
        d.put("present", h == null ? "" : h[1]);
        d.put("logourl", h == null ? "" : h[2]);
        return status(1, "data", d);
    }

    // ---------------------------------------------------------------- helpers

    private static String ticketText(Event e, Apply a) {
        return "pelmevex#eventapgk#" + e.aid + "#" + a.cid + "#" + a.gk + "#" + a.signid;
    }

    /**
     * The ticket's QR code as resource/accode/&lt;signid&gt;.png (the "url" of applyJson), holding what
     * the gatekeeper's scanner (K9_CheckTicketActivity) reads: pelmevex#eventapgk#aid#cid#globalkey#signid.
     */
    private void writeTicketCode(Event e, Apply a) throws java.io.IOException, com.google.zxing.WriterException {
        writeQrCode(ticketText(e, a), "accode", a.signid);
    }

    private Apply applyOf(Event e, long gk) {
        for (Apply a : e.applies) {
            if (a.gk == gk) {
                return a;
            }
        }
        return null;
    }

    private Object[] byTicket(String signid) {
        for (Event e : events.values()) {
            for (Apply a : e.applies) {
                if (a.signid.equals(signid)) {
                    return new Object[]{e, a};
                }
            }
        }
        return null;
    }

    private Map<String, Object> eventJson(Event e, Store.User viewer) {
        Store.User host = store.user(e.host);
        Apply mine = viewer == null ? null : applyOf(e, viewer.gk);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("aid", e.aid);
        o.put("globalkey", e.host);
        o.put("name", host == null ? "" : host.name);
        o.put("avatar", host == null ? "" : host.avatar);
        // the host profile (set.php memsign), once the host has saved one
        String[] h = hosts.get(e.host);
        o.put("present", h == null ? "" : h[1]);
        o.put("sponsor", h != null ? h[0] : host == null ? "" : host.name);
        o.put("logourl", h == null ? "" : h[2]);
        o.put("title", e.title);
        o.put("content", e.content);
        o.put("pics", "");
        o.put("money", e.money);
        o.put("time", e.time);
        o.put("start", e.start);
        o.put("end", e.end);
        o.put("city", 0);
        o.put("location", e.location);
        o.put("latitude", e.latitude);
        o.put("longitude", e.longitude);
        o.put("roomid", e.roomid);
        o.put("status", e.end < System.currentTimeMillis() / 1000 ? 2 : 1);
        o.put("alynum", e.comments.size());
        o.put("cid", mine == null ? 0 : mine.cid);
        o.put("readnum", e.readnum);
        o.put("num", e.applies.size());
        o.put("count", e.count);
        o.put("gz", viewer != null && followers.getOrDefault(e.host, Collections.emptySet()).contains(viewer.gk) ? 1 : 0);
        return o;
    }

    private Map<String, Object> applyJson(Event e, Apply a) {
        Store.User u = store.user(e.host);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("cid", a.cid);
        o.put("aid", e.aid);
        o.put("name", u == null ? "" : u.name);
        o.put("start", e.start);
        o.put("location", e.location);
        o.put("title", e.title);
        o.put("signid", a.signid);
        o.put("url", a.signid + ".png");
        o.put("latitude", e.latitude);
        o.put("longitude", e.longitude);
        o.put("status", a.status);
        o.put("money", e.money);
        return o;
    }

    private Map<String, Object> commentJson(Event e, Comment c) {
        Store.User u = store.user(c.gk);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", c.id);
        // the app reads a comment's own id under "aid" (the next page's lastid)
        o.put("aid", c.id);
        o.put("globalkey", c.gk);
        o.put("name", u == null ? "" : u.name);
        o.put("avatar", u == null ? "" : u.avatar);
        o.put("content", c.content);
        o.put("time", c.time);
        return o;
    }

    private static double parseDouble(String s, double dflt) {
        try {
            return s == null ? dflt : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
