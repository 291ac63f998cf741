package zozostub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Endpoints of the contacts: friends, requests, groups of contacts.
 *
 * getgf.php (the contact sync at login), friendmodi.php (memo, group, delete), group.php (new
 * contact groups), memberz.php (people you may know, search by conditions, recommendations),
 * haoyoutuijian.php (the people of my phone book), report.php, and the member.php types HttpApi
 * leaves over (blacklist, person flags, status).
 *
 * Contact groups: gtype 1..3 are the fixed groups every user has (business, staff, friends; the
 * app puts a new friend in 1 unless told otherwise), 4 is "no group"; neither is listed by getgf,
 * as the app adds them itself (contacts_group_default) and takes every listed gtype up to 19 as a
 * user's own group. A user's own groups get gtype 10..19, password-protected ones 40..240 (their
 * memo is the password).
 * Friends and their gtype live in Store.User.friends, memos in Store.User.memos, the blocked
 * people in Store.User.blacklist (Store.blocks).
 */
final class ContactsApi extends Area {

    static final String[] FIXED_GROUPS = {"商务", "同事", "朋友"};
    static final int FIRST_OWN_GTYPE = 10;
    static final int LAST_OWN_GTYPE = 19;
    static final int FIRST_SECRET_GTYPE = 40;
    static final int LAST_SECRET_GTYPE = 240;
    /** memberz.php pages hold this many people. */
    static final int PAGE = 20;

    static final class Group {
        int gtype;
        String name;
        String memo;
        long ver = 1;
    }

    static final class Report {
        long from;
        int reporttype;
        long postid;
        long friendgk;
        int mode;
        String reason;
        String content;
    }

    /** Contact groups of each user: gk -> gtype -> group. */
    private final Map<Long, Map<Integer, Group>> groups = new HashMap<>();
    private final List<Report> reports = new ArrayList<>();

    ContactsApi(HttpApi api) {
        super(api);
    }

    /** The php files and types answered here; other types of these files fall through. */
    private static final Map<String, Set<String>> TYPES = new HashMap<>();

    static {
        TYPES.put("getgf.php", Set.of("getgf"));
        TYPES.put("friendmodi.php", Set.of("modifriend", "delfriend"));
        TYPES.put("group.php", Set.of("addgroup"));
        TYPES.put("memberz.php", Set.of("mightknow", "pickupperson", "recommend"));
        TYPES.put("report.php", Set.of("report"));
        TYPES.put("haoyoutuijian.php", Set.of("haoyoutuijian"));
        TYPES.put("member.php", Set.of("blackperson", "fetchblacklist", "fetchpersonauth", "setstatus"));
    }

    @Override
    Map<String, Object> route(String path, String file, Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        Set<String> types = TYPES.get(file);
        if (types == null || !types.contains(type)) {
            return null;
        }
        Store.User me = auth(p);
        if (me == null) {
            return status(201);
        }
        switch (file) {
            case "getgf.php":
                return getgf(me);
            case "friendmodi.php":
                return friendmodi(me, type, p);
            case "group.php":
                return addgroup(me, p);
            case "memberz.php":
                return memberz(me, type, p);
            case "report.php":
                return report(me, p);
            case "haoyoutuijian.php":
                return phoneBookMatches(me, p);
            default:
                return member(me, type, p);
        }
    }

    // ---------------------------------------------------------------- getgf.php

    /**
     * data{group:[{gtype,name,memo,ver}], friend:[userbasic with the viewer's gtype and memo]}.
     * The group list holds the user's own groups only, not the fixed ones.
     */
    private Map<String, Object> getgf(Store.User me) {
        List<Object> glist = new ArrayList<>();
        synchronized (this) {
            for (Group g : groupsOf(me.gk).values()) {
                if (g.gtype < FIRST_OWN_GTYPE) {
                    continue;
                }
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("gtype", g.gtype);
                o.put("name", g.name);
                o.put("memo", g.memo);
                o.put("ver", g.ver);
                glist.add(o);
            }
        }
        List<Object> flist = new ArrayList<>();
        for (Long gk : friendKeys(me)) {
            Store.User f = store.user(gk);
            if (f != null) {
                flist.add(api.basic(f, me));
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("group", glist);
        data.put("friend", flist);
        Map<String, Object> r = status(1);
        r.put("data", data);
        return r;
    }

    private List<Long> friendKeys(Store.User me) {
        synchronized (store) {
            return new ArrayList<>(me.friends.keySet());
        }
    }

    private boolean isFriend(Store.User me, long gk) {
        synchronized (store) {
            return me.friends.containsKey(gk);
        }
    }

    // ---------------------------------------------------------------- friendmodi.php

    /**
     * modifriend moditype 1 moves the friend to group gtype (one of the fixed groups or one of
     * mine); moditype 10 sets memo and memophone. delfriend drops the friend from my list.
     * 106 when the person is not my friend.
     */
    private Map<String, Object> friendmodi(Store.User me, String type, Map<String, String> p) {
        long fgk = toLong(p.get("friendgk"));
        if (!isFriend(me, fgk)) {
            return status(106);
        }
        if ("delfriend".equals(type)) {
            synchronized (store) {
                me.friends.remove(fgk);
                me.memos.remove(fgk);
            }
            return status(1);
        }
        int moditype = toInt(p.get("moditype"));
        if (moditype == 1) {
            int gtype = toInt(p.get("gtype"));
            boolean known;
            synchronized (this) {
                known = gtype == 4 || groupsOf(me.gk).containsKey(gtype);
            }
            if (!known) {
                return status(404);
            }
            synchronized (store) {
                me.friends.put(fgk, gtype);
            }
            return status(1);
        }
        if (moditype == 10) {
            synchronized (store) {
                me.memos.put(fgk, new String[]{p.getOrDefault("memo", ""), p.getOrDefault("memophone", "")});
            }
            return status(1);
        }
        return status(404);
    }

    // ---------------------------------------------------------------- group.php

    /**
     * addgroup: groupname, isprivate (1 = password-protected, password in memo) -> data = the new
     * gtype. 113 when I already have a group of that name, 110 when no gtype is left.
     */
    private synchronized Map<String, Object> addgroup(Store.User me, Map<String, String> p) {
        String name = p.getOrDefault("groupname", "").trim();
        boolean secret = toInt(p.get("isprivate")) == 1;
        String memo = secret ? p.getOrDefault("memo", "") : "";
        if (name.isEmpty() || (secret && memo.isEmpty())) {
            return status(404);
        }
        Map<Integer, Group> mine = groupsOf(me.gk);
        for (Group g : mine.values()) {
            if (g.name.equals(name)) {
                return status(113);
            }
        }
        int first = secret ? FIRST_SECRET_GTYPE : FIRST_OWN_GTYPE;
        int last = secret ? LAST_SECRET_GTYPE : LAST_OWN_GTYPE;
        int gtype = first;
        while (gtype <= last && mine.containsKey(gtype)) {
            gtype++;
        }
        if (gtype > last) {
            return status(110);
        }
        Group g = new Group();
        g.gtype = gtype;
        g.name = name;
        g.memo = memo;
        mine.put(gtype, g);
        Map<String, Object> r = status(1);
        r.put("data", gtype);
        return r;
    }

    /** The user's groups, the fixed ones first. */
    private Map<Integer, Group> groupsOf(long gk) {
        return groups.computeIfAbsent(gk, k -> {
            Map<Integer, Group> m = new LinkedHashMap<>();
            for (int i = 0; i < FIXED_GROUPS.length; i++) {
                Group g = new Group();
                g.gtype = i + 1;
                g.name = FIXED_GROUPS[i];
                g.memo = "";
                m.put(g.gtype, g);
            }
            return m;
        });
    }

    // ---------------------------------------------------------------- member.php

    private Map<String, Object> member(Store.User me, String type, Map<String, String> p) {
        if (type.equals("fetchblacklist")) {
            // data[]: the userbasic of each person I blocked
            List<Object> list = new ArrayList<>();
            for (Store.User u : store.users()) {
                if (store.blocks(me.gk, u.gk)) {
                    list.add(api.basic(u, me));
                }
            }
            return status(1, "data", list);
        }
        long fgk = toLong(p.get("friendgk"));
        Store.User other = store.user(fgk);
        if (other == null || fgk == me.gk) {
            return status(106);
        }
        switch (type) {
            case "blackperson": {
                synchronized (store) {
                    if (toInt(p.get("mode")) == 1) {
                        me.blacklist.add(fgk);
                    } else {
                        me.blacklist.remove(fgk);
                    }
                }
                return status(1);
            }
            case "fetchpersonauth": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("isblack", store.blocks(me.gk, fgk) ? 1 : 0);
                data.put("ismsgnoalert", 0);
                data.put("notseehistweet", 0);
                data.put("notseemytweet", 0);
                Map<String, Object> r = status(1);
                r.put("data", data);
                return r;
            }
            case "setstatus": {
                // Only the service's own accounts (globalkey below 10000) may silence or stop users.
                if (me.gk >= 10000) {
                    return status(404);
                }
                int st = toInt(p.get("status"));
                if (st != 0 && st != 2 && st != 3) {
                    return status(404);
                }
                synchronized (store) {
                    other.status = st;
                    other.ver++;
                }
                return status(1);
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- memberz.php

    private Map<String, Object> memberz(Store.User me, String type, Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        switch (type) {
            case "mightknow":
                list.addAll(inPhoneBook(me, p.getOrDefault("number", "")));
                break;
            case "pickupperson": {
                String keyword = p.getOrDefault("keyword", "").trim();
                int sex = toInt(p.get("sex"));
                int area = toInt(p.get("area"));
                long lastid = toLong(p.get("lastid"));
                // born between starttime and endtime (ConditionActivity's age range), of the
                // industry and hometown asked, where these are set
                long born0 = toLong(p.get("starttime"));
                long born1 = toLong(p.get("endtime"));
                long hangye = toLong(p.get("hangye"));
                String hometown = p.getOrDefault("hometown", "").trim();
                for (Store.User u : others(me)) {
                    if (u.gk <= lastid || isFriend(me, u.gk)) {
                        continue;
                    }
                    if (!keyword.isEmpty() && !u.name.contains(keyword) && !keyword.equals(u.phone) && !keyword.equals(u.jxid)) {
                        continue;
                    }
                    // ConditionActivity asks 1 for men and 2 for women (0 = either); a profile
                    // keeps 0 for a man and 1 for a woman
                    if ((sex != 0 && u.sex != sex - 1) || (area != 0 && u.area != area)) {
                        continue;
                    }
                    Object birth;
                    Object hy;
                    Object ht;
                    synchronized (store) {
                        birth = u.profile.getOrDefault("birth", 0L);
                        hy = u.profile.getOrDefault("hangye", 0L);
                        ht = u.profile.getOrDefault("hometown", "");
                    }
                    if ((born0 != 0 && ((Long) birth < born0 || (Long) birth > born1))
                            || (hangye != 0 && (Long) hy != hangye) || (!hometown.isEmpty() && !hometown.equals(ht))) {
                        continue;
                    }
                    list.add(api.basic(u, me));
                    if (list.size() == PAGE) {
                        break;
                    }
                }
                break;
            }
            case "recommend": {
                // People I am not linked with yet and have not asked already.
                for (Store.User u : others(me)) {
                    if (!isFriend(me, u.gk) && !store.pendingRequest(me.gk, u.gk)) {
                        list.add(api.basic(u, me));
                        if (list.size() == PAGE) {
                            break;
                        }
                    }
                }
                if (list.isEmpty()) {
                    return status(121);
                }
                break;
            }
            default:
                return null;
        }
        Map<String, Object> r = status(1);
        r.put("data", list);
        return r;
    }

    /**
     * The users (not me, not my friends) whose phone is among numbers (the phone numbers of my
     * phone book, comma separated), leaving out those who hide their phone (set.php hidephone 1).
     */
    private List<Object> inPhoneBook(Store.User me, String numbers) {
        Set<String> wanted = new HashSet<>();
        for (String s : numbers.split(",")) {
            String n = s.replaceAll("[^0-9]", "");
            if (n.startsWith("86") && n.length() == 13) {
                n = n.substring(2);
            }
            if (!n.isEmpty()) {
                wanted.add(n);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Store.User u : others(me)) {
            String hide;
            synchronized (store) {
                hide = u.setz.get("hidephone");
            }
            if (wanted.contains(u.phone) && !"1".equals(hide) && !isFriend(me, u.gk)) {
                list.add(api.basic(u, me));
            }
        }
        return list;
    }

    /** haoyoutuijian.php: the people of my phone book who use the service (data[] userbasic). */
    private Map<String, Object> phoneBookMatches(Store.User me, Map<String, String> p) {
        Map<String, Object> r = status(1);
        r.put("data", inPhoneBook(me, p.getOrDefault("number", "")));
        return r;
    }

    /** Every user but me, in globalkey order. */
    private List<Store.User> others(Store.User me) {
        List<Store.User> l = new ArrayList<>();
        for (Store.User u : store.users()) {
            if (u.gk != me.gk) {
                l.add(u);
            }
        }
        return l;
    }

    // ---------------------------------------------------------------- report.php

    private synchronized Map<String, Object> report(Store.User me, Map<String, String> p) {
        String reason = p.getOrDefault("reason", "");
        if (reason.isEmpty()) {
            return status(404);
        }
        Report rp = new Report();
        rp.from = me.gk;
        rp.reporttype = toInt(p.get("reporttype"));
        rp.postid = toLong(p.get("postid"));
        rp.friendgk = toLong(p.get("friendgk"));
        rp.mode = toInt(p.get("mode"));
        rp.reason = reason;
        rp.content = p.getOrDefault("content", "");
        reports.add(rp);
        return status(1);
    }

    synchronized List<Report> reports() {
        return new ArrayList<>(reports);
    }
}
