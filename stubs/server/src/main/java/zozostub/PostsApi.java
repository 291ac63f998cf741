package zozostub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Endpoints of the posts and columns: roomdiscu.php / roomdiscuz.php (posts of the square, of
 * friends, of a room, one person's; comments, likes, pins, moderation, columns and their
 * followers), the uploads uproompic.php / videoup.php / uppyqcover.php, and the api2 work circle
 * (topiclist.php, topicpost.php, like.php).
 */
final class PostsApi extends Area {

    /** Rows per page of every list here (the client stops paging on a shorter page). */
    static final int PAGE = 20;

    /** One post (a "discuz"). mode 0 text/pictures, 1 column article, 2 video (+ cover picture). */
    static final class Discuz {
        long did;
        long gk;
        long roomid;
        int mode;
        String content = "";
        String title = "";
        String urls = "";
        String locahost = "";
        String phone = "";
        double latitude;
        double longitude;
        long time;
        /** 1 on the square (gchang), 1 in the friends' circle (pyquan). */
        boolean square;
        boolean circle;
        /** Who may read it: 0/1 everyone, 2 the author's friends, 3 only fgks, 4 all but fgks, 6 only the author. */
        int readmode;
        final Set<Long> fgks = new HashSet<>();
        /** Moderation, as the client shows it (status): 0 under review, 1 passed, 60 refused. */
        int shenhe;
        /** Pinned in its room (topdiscuz). */
        boolean top;
        int readnum;
        final Set<Long> readers = new HashSet<>();
        /** Who liked it, in order. */
        final List<Long> likes = new ArrayList<>();
        final List<Apply> applies = new ArrayList<>();
    }

    /** A comment on a post. */
    static final class Apply {
        long aid;
        long did;
        long gk;
        String content;
        long time;
    }

    /** A like or a comment on someone's post, shown to the post's author until read. */
    static final class Notice {
        long owner;
        long from;
        long did;
        /** null for a like. */
        Apply apply;
        long time;
        boolean read;
    }

    /** api2 work circle: a thread (tid) and its replies (pid). */
    static final class Thread {
        long tid;
        long pid;
        long gk;
        String message;
        long dateline;
        int views;
        final Set<Long> likes = new HashSet<>();
        final List<Reply> replies = new ArrayList<>();
    }

    static final class Reply {
        long pid;
        long tid;
        long gk;
        String message;
        long dateline;
    }

    private final List<Discuz> posts = new ArrayList<>();
    private final List<Notice> notices = new ArrayList<>();
    /** Column followers: follower gk -> the columnists followed. */
    private final Map<Long, Set<Long>> following = new LinkedHashMap<>();
    private final List<Thread> threads = new ArrayList<>();
    private long nextDid = 1;
    private long nextAid = 1;
    private long nextTid = 1;
    private long nextPid = 1;

    private static final Map<Store, PostsApi> BY_STORE = Collections.synchronizedMap(new WeakHashMap<>());

    PostsApi(HttpApi api) {
        super(api);
        BY_STORE.put(store, this);
    }

    static PostsApi of(Store store) {
        return BY_STORE.get(store);
    }

    @Override
    Map<String, Object> route(String path, String file, Map<String, String> p) {
        boolean api2 = path.contains("/api2/");
        switch (file) {
            case "roomdiscu.php":
                return roomdiscu(p);
            case "roomdiscuz.php": {
                Map<String, Object> r = roomdiscuz(p);
                if (r != null && r.get("redbag") != null) {
                    // the red packets attached to the listed posts, kept by the pay area
                    r.put("redbag", PayApi.postBags(store, listedDids(r)));
                }
                return r;
            }
            case "videoup.php":
                return uploadFile(p, "video");
            case "uppyqcover.php":
                return uploadCover(p);
            case "topiclist.php":
                return api2 ? topiclist(p) : null;
            case "topicpost.php":
                return api2 ? topicpost(p) : null;
            case "like.php":
                return api2 ? like(p) : null;
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- roomdiscu.php

    private synchronized Map<String, Object> roomdiscu(Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        if (!oneOf(type, "crediscuz", "clicklike", "tweetshenhe", "deldiscuz", "readdis", "applydis", "delapply",
                "topdiscuz", "followcolumn")) {
            return null;
        }
        Store.User me = auth(p);
        if (me == null) {
            return status(201);
        }
        switch (type) {
            case "crediscuz":
                return create(me, p);
            case "clicklike": {
                Discuz d = post(toLong(p.get("did")));
                if (d == null || !canRead(me, d)) {
                    return status(0);
                }
                boolean like = toInt(p.get("cid")) == 1;
                if (like && !d.likes.contains(me.gk)) {
                    d.likes.add(me.gk);
                    notice(d, me.gk, null);
                } else if (!like) {
                    d.likes.remove(me.gk);
                }
                return status(1);
            }
            case "tweetshenhe": {
                Discuz d = post(toLong(p.get("did")));
                if (d == null) {
                    return status(0);
                }
                if (me.roleex != 2) {
                    return status(404);
                }
                d.shenhe = toInt(p.get("mode")) == 1 ? 1 : 60;
                return status(1);
            }
            case "deldiscuz": {
                Discuz d = post(toLong(p.get("did")));
                if (d == null || (d.gk != me.gk && !roomCreator(me, d))) {
                    return status(404);
                }
                posts.remove(d);
                notices.removeIf(n -> n.did == d.did);
                return status(1);
            }
            case "readdis": {
                Discuz d = post(toLong(p.get("did")));
                if (d == null) {
                    return status(0);
                }
                if (d.readers.add(me.gk)) {
                    d.readnum++;
                }
                return status(1, "data", d.readnum);
            }
            case "applydis": {
                Discuz d = post(toLong(p.get("did")));
                String content = p.getOrDefault("content", "").trim();
                if (d == null || content.isEmpty() || !canRead(me, d)) {
                    return status(0);
                }
                Apply a = new Apply();
                a.aid = nextAid++;
                a.did = d.did;
                a.gk = me.gk;
                a.content = content;
                a.time = now();
                d.applies.add(a);
                notice(d, me.gk, a);
                return status(1, "data", applyRow(a));
            }
            case "delapply": {
                Discuz d = post(toLong(p.get("did")));
                long aid = toLong(p.get("aid"));
                if (d == null) {
                    return status(0);
                }
                for (Apply a : d.applies) {
                    if (a.aid == aid && (a.gk == me.gk || d.gk == me.gk)) {
                        d.applies.remove(a);
                        notices.removeIf(n -> n.apply == a);
                        return status(1);
                    }
                }
                return status(404);
            }
            case "topdiscuz": {
                Discuz d = post(toLong(p.get("did")));
                if (d == null) {
                    return status(0);
                }
                // A room's posts are pinned by the room's creator, a post elsewhere by its author.
                if (d.roomid != 0 ? !roomCreator(me, d) : d.gk != me.gk) {
                    return status(404);
                }
                d.top = toInt(p.get("mode")) == 1;
                return status(1);
            }
            case "followcolumn": {
                long gk = toLong(p.get("friendgk"));
                if (store.user(gk) == null || gk == me.gk) {
                    return status(0);
                }
                Set<Long> s = following.computeIfAbsent(me.gk, k -> new java.util.LinkedHashSet<>());
                if (toInt(p.get("mode")) == 1) {
                    s.add(gk);
                } else {
                    s.remove(gk);
                }
                return status(1);
            }
            default:
                return null;
        }
    }

    private Map<String, Object> create(Store.User me, Map<String, String> p) {
        String content = p.getOrDefault("content", "").trim();
        String urls = p.getOrDefault("url", "").trim();
        if (content.isEmpty() && urls.isEmpty()) {
            return status(0);
        }
        long roomid = toLong(p.get("roomid"));
        if (roomid != 0 && !inRoom(me, roomid)) {
            return status(404);
        }
        Discuz d = new Discuz();
        d.did = nextDid++;
        d.gk = me.gk;
        d.roomid = roomid;
        d.mode = toInt(p.get("mode"));
        d.content = content;
        d.title = p.getOrDefault("title", "");
        if ("null".equals(d.title)) {
            d.title = "";
        }
        d.urls = urls;
        d.locahost = p.getOrDefault("locahost", "");
        d.phone = p.getOrDefault("phone", "");
        d.latitude = toDouble(p.get("latitude"));
        d.longitude = toDouble(p.get("longitude"));
        d.time = now();
        d.square = roomid == 0 && toInt(p.get("gchang")) == 1;
        d.circle = roomid == 0 && toInt(p.get("pyquan")) == 1;
        d.readmode = toInt(p.get("readmode"));
        d.fgks.addAll(gks(p.getOrDefault("fgks", "")));
        posts.add(d);
        return status(1, "data", row(d, me));
    }

    // ---------------------------------------------------------------- roomdiscuz.php

    private synchronized Map<String, Object> roomdiscuz(Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        if (!oneOf(type, "fetchtweetsnew", "fetchroomtweets", "friclicklist", "clicklist", "disxq", "applylist",
                "clickxqlist", "mycolumu", "colummemlist")) {
            return null;
        }
        Store.User me = auth(p);
        if (me == null) {
            return status(201);
        }
        long lastid = toLong(p.get("lastid"));
        switch (type) {
            case "fetchtweetsnew":
                return feed(me, p, lastid);
            case "fetchroomtweets": {
                // roomid 0: the platform's posts (outside rooms); friendgk: only that person's.
                long roomid = toLong(p.get("roomid"));
                long friendgk = toLong(p.get("friendgk"));
                List<Object> data = new ArrayList<>();
                List<Object> top = new ArrayList<>();
                for (Discuz d : newestFirst()) {
                    if (d.roomid != roomid || d.shenhe == 60 || (friendgk != 0 && d.gk != friendgk)
                            || !canRead(me, d)) {
                        continue;
                    }
                    if (d.top) {
                        top.add(row(d, me));
                    }
                    if ((lastid <= 0 || d.did < lastid) && data.size() < PAGE) {
                        data.add(row(d, me));
                    }
                }
                return status(1, "data", data, "apply", new ArrayList<Object>(), "redbag", new ArrayList<Object>(),
                        "top", top);
            }
            case "friclicklist":
            case "clicklist": {
                // friclicklist and clicklist mode 1 (the platform feed's check) tell the unread notices;
                // clicklist mode 2 (the notice list) hands them over and marks them read.
                List<Object> apply = new ArrayList<>();
                List<Object> click = new ArrayList<>();
                for (int i = notices.size() - 1; i >= 0; i--) {
                    Notice n = notices.get(i);
                    if (n.owner != me.gk || n.read) {
                        continue;
                    }
                    (n.apply != null ? apply : click).add(noticeRow(n));
                    if (type.equals("clicklist") && "2".equals(p.get("mode"))) {
                        n.read = true;
                    }
                }
                return status(1, "apply", apply, "click", click);
            }
            case "disxq": {
                Discuz d = post(toLong(p.get("did")));
                if (d == null || !canRead(me, d)) {
                    return status(0);
                }
                List<Object> data = new ArrayList<>();
                data.add(row(d, me));
                return status(1, "data", data);
            }
            case "applylist": {
                Discuz d = post(toLong(p.get("did")));
                if (d == null || !canRead(me, d)) {
                    return status(0);
                }
                List<Object> data = new ArrayList<>();
                for (int i = d.applies.size() - 1; i >= 0 && data.size() < PAGE; i--) {
                    Apply a = d.applies.get(i);
                    if (lastid <= 0 || a.aid < lastid) {
                        data.add(applyRow(a));
                    }
                }
                return status(1, "data", data);
            }
            case "clickxqlist": {
                Discuz d = post(toLong(p.get("did")));
                if (d == null || !canRead(me, d)) {
                    return status(0);
                }
                List<Object> data = new ArrayList<>();
                for (int i = d.likes.size() - 1; i >= 0; i--) {
                    Store.User u = store.user(d.likes.get(i));
                    if (u != null) {
                        Map<String, Object> m = userKeys(u);
                        m.put("did", d.did);
                        data.add(m);
                    }
                }
                return status(1, "data", data);
            }
            case "mycolumu": {
                // My column articles, with the counts of my columns' readers' comments (count), of
                // my followers (mydy, which the app shows under 关注我的) and of the columnists I
                // follow (dymy, under 我关注的). friendgk (WhoSpacialActivity) asks for another's.
                long owner = p.containsKey("friendgk") ? toLong(p.get("friendgk")) : me.gk;
                List<Object> data = new ArrayList<>();
                int count = 0;
                for (Discuz d : newestFirst()) {
                    if (d.gk != owner || d.mode != 1) {
                        continue;
                    }
                    count += d.applies.size();
                    if ((lastid <= 0 || d.did < lastid) && data.size() < PAGE) {
                        data.add(row(d, me));
                    }
                }
                return status(1, "data", data, "apply", new ArrayList<Object>(), "count", count,
                        "mydy", followers(owner).size(), "dymy", following.getOrDefault(owner, new HashSet<>()).size());
            }
            case "colummemlist": {
                // mode 1: who follows my columns; mode 2: whose columns I follow. fid pages the list.
                List<Long> gks = toInt(p.get("mode")) == 1 ? followers(me.gk)
                        : new ArrayList<>(following.getOrDefault(me.gk, new HashSet<>()));
                List<Object> data = new ArrayList<>();
                for (Long gk : gks) {
                    Store.User u = store.user(gk);
                    if (u == null || (lastid > 0 && gk <= lastid) || data.size() >= PAGE) {
                        continue;
                    }
                    Map<String, Object> m = userKeys(u);
                    m.put("fid", gk);
                    data.add(m);
                }
                return status(1, "data", data);
            }
            default:
                return null;
        }
    }

    /**
     * fetchtweetsnew. mode 0 the square (flag 1: the square's posts not yet moderated), 1 the
     * posts of friendgk (a comma list: me and my friends) in the friends' circle, 2 a room's posts,
     * 3 one person's, 4 mine.
     */
    private Map<String, Object> feed(Store.User me, Map<String, String> p, long lastid) {
        int mode = toInt(p.get("mode"));
        boolean flag = toInt(p.get("flag")) == 1;
        long roomid = toLong(p.get("roomid"));
        Set<Long> gks = gks(p.getOrDefault("friendgk", ""));
        List<Object> data = new ArrayList<>();
        for (Discuz d : newestFirst()) {
            if (data.size() >= PAGE) {
                break;
            }
            if (lastid > 0 && d.did >= lastid) {
                continue;
            }
            boolean in;
            switch (mode) {
                case 0:
                    in = d.square && (flag ? d.shenhe == 0 : d.shenhe != 60);
                    break;
                case 1:
                    in = d.circle && gks.contains(d.gk) && (d.gk == me.gk || me.friends.containsKey(d.gk));
                    break;
                case 2:
                    in = roomid != 0 && d.roomid == roomid;
                    break;
                default:
                    in = d.roomid == 0 && gks.contains(d.gk);
                    break;
            }
            if (in && canRead(me, d)) {
                data.add(row(d, me));
            }
        }
        return status(1, "data", data, "apply", new ArrayList<Object>(), "redbag", new ArrayList<Object>());
    }

    private List<Long> followers(long gk) {
        List<Long> l = new ArrayList<>();
        for (Map.Entry<Long, Set<Long>> e : following.entrySet()) {
            if (e.getValue().contains(gk)) {
                l.add(e.getKey());
            }
        }
        return l;
    }

    private boolean canRead(Store.User me, Discuz d) {
        if (d.gk == me.gk) {
            return true;
        }
        if (d.roomid != 0) {
            return inRoom(me, d.roomid);
        }
        Store.User author = store.user(d.gk);
        switch (d.readmode) {
            case 2:
                return author != null && author.friends.containsKey(me.gk);
            case 3:
                return d.fgks.contains(me.gk);
            case 4:
                return !d.fgks.contains(me.gk);
            case 6:
                return false;
            default:
                return true;
        }
    }

    private boolean inRoom(Store.User me, long roomid) {
        Store.Room room = store.room(roomid);
        return room != null && store.roomMembers(room).contains(me.gk);
    }

    /** The globalkeys in a list such as "10001,10002". */
    private static Set<Long> gks(String list) {
        Set<Long> gks = new HashSet<>();
        for (String s : list.split("[^0-9]+")) {
            if (!s.isEmpty()) {
                gks.add(toLong(s));
            }
        }
        return gks;
    }

    private boolean roomCreator(Store.User me, Discuz d) {
        Store.Room room = d.roomid == 0 ? null : store.room(d.roomid);
        if (room == null) {
            return false;
        }
        synchronized (store) {
            return room.creategk == me.gk;
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Long> listedDids(Map<String, Object> r) {
        List<Long> dids = new ArrayList<>();
        for (String key : new String[]{"data", "top"}) {
            Object rows = r.get(key);
            if (rows instanceof List) {
                for (Object row : (List<Object>) rows) {
                    dids.add((Long) ((Map<String, Object>) row).get("did"));
                }
            }
        }
        return dids;
    }

    /**
     * The post a red packet goes out with (redbag.php sendredbag, way 0): its text and place, in
     * the room roomid, else on the square and in the friends' circle for everyone. Returns its
     * did, or 0 when the room doesn't have me.
     */
    synchronized long redbagPost(Store.User me, Map<String, String> p) {
        long roomid = toLong(p.get("roomid"));
        if (roomid != 0 && !inRoom(me, roomid)) {
            return 0;
        }
        Discuz d = new Discuz();
        d.did = nextDid++;
        d.gk = me.gk;
        d.roomid = roomid;
        d.content = p.getOrDefault("content", "").trim();
        d.locahost = p.getOrDefault("locahost", "");
        d.latitude = toDouble(p.get("latitude"));
        d.longitude = toDouble(p.get("longitude"));
        d.time = now();
        d.square = roomid == 0;
        d.circle = roomid == 0;
        d.readmode = toInt(p.get("readmode"));
        posts.add(d);
        return d.did;
    }

    /**
     * The column page SpacialActivity shows (column/column.php?did=...): the column article's title
     * and text as HTML, or null when did is no column article.
     */
    synchronized String columnPage(long did) {
        Discuz d = post(did);
        if (d == null || d.mode != 1) {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(d.title) + "</title></head><body><h1>"
                + html(d.title) + "</h1><div>" + html(d.content).replace("\n", "<br>") + "</div></body></html>";
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private Discuz post(long did) {
        for (Discuz d : posts) {
            if (d.did == did) {
                return d;
            }
        }
        return null;
    }

    private List<Discuz> newestFirst() {
        List<Discuz> l = new ArrayList<>(posts);
        java.util.Collections.reverse(l);
        return l;
    }

    /** Page page of the posts me may read whose title or content holds text (the global search's posts page). */
    synchronized List<Object> search(Store.User me, String text, int page) {
        List<Discuz> found = new ArrayList<>();
        for (Discuz d : newestFirst()) {
            if (!text.isEmpty() && d.shenhe != 60 && canRead(me, d) && (d.title.contains(text) || d.content.contains(text))) {
                found.add(d);
            }
        }
        List<Object> data = new ArrayList<>();
        for (Discuz d : page(found, page, PAGE)) {
            data.add(row(d, me));
        }
        return data;
    }

    private void notice(Discuz d, long from, Apply a) {
        if (d.gk == from) {
            return;
        }
        Notice n = new Notice();
        n.owner = d.gk;
        n.from = from;
        n.did = d.did;
        n.apply = a;
        n.time = now();
        notices.add(n);
    }

    private Map<String, Object> userKeys(Store.User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("globalkey", u.gk);
        m.put("name", u.name);
        m.put("avatar", u.avatar);
        m.put("sex", u.sex);
        m.put("pyqcover", u.pyqcover);
        m.put("job", u.profile.getOrDefault("job", ""));
        m.put("companyname", u.profile.getOrDefault("comname", ""));
        m.put("birthday", u.profile.getOrDefault("birth", 0L));
        return PayApi.putVip(store, u.gk, m);
    }

    /** userKeys of the user gk, none when there is no such user. */
    private Map<String, Object> userKeys(long gk) {
        Store.User u = store.user(gk);
        return u != null ? userKeys(u) : new LinkedHashMap<>();
    }

    /** A post as the Post model reads it; cid is 1 when the viewer has liked it. */
    private Map<String, Object> row(Discuz d, Store.User viewer) {
        Map<String, Object> m = userKeys(d.gk);
        m.put("globalkey", d.gk);
        m.put("did", d.did);
        m.put("roomid", d.roomid);
        m.put("mode", d.mode);
        m.put("title", d.title);
        m.put("content", d.content);
        m.put("urls", d.urls);
        m.put("time", d.time);
        m.put("locahost", d.locahost);
        m.put("latitude", d.latitude);
        m.put("longitude", d.longitude);
        m.put("likenum", d.likes.size());
        m.put("cid", d.likes.contains(viewer.gk) ? 1 : 0);
        m.put("applynum", d.applies.size());
        m.put("comments", d.applies.size());
        m.put("readnum", d.readnum);
        m.put("status", d.shenhe);
        m.put("top", d.top ? 1 : 0);
        List<Object> apply = new ArrayList<>();
        for (Apply a : d.applies) {
            apply.add(applyRow(a));
        }
        m.put("apply", apply);
        return m;
    }

    private Map<String, Object> applyRow(Apply a) {
        Map<String, Object> m = userKeys(a.gk);
        m.put("globalkey", a.gk);
        m.put("aid", a.aid);
        m.put("did", a.did);
        m.put("content", a.content);
        m.put("time", a.time);
        return m;
    }

    /** A notice: who liked or commented (name, avatar), on which post (did, title), the comment. */
    private Map<String, Object> noticeRow(Notice n) {
        Map<String, Object> m = userKeys(n.from);
        Discuz d = post(n.did);
        m.put("did", n.did);
        m.put("title", d == null ? "" : d.title);
        m.put("urls", d == null ? "" : d.urls);
        m.put("mode", d == null ? 0 : d.mode);
        // zp 1: a like; otherwise a comment
        m.put("zp", n.apply == null ? 1 : 0);
        m.put("content", n.apply == null ? "" : n.apply.content);
        m.put("aid", n.apply == null ? 0 : n.apply.aid);
        m.put("time", n.time);
        return m;
    }

    // ---------------------------------------------------------------- uploads

    private Map<String, Object> uploadCover(Map<String, String> p) {
        return uploadFile(p, "avatar", (me, name) -> {
            synchronized (store) {
                me.pyqcover = name;
            }
        });
    }

    // ---------------------------------------------------------------- api2 work circle

    private synchronized Map<String, Object> topiclist(Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        if (!type.equals("thread_list") && !type.equals("thread_detail")) {
            return null;
        }
        Store.User me = auth(p);
        if (me == null) {
            return status(201);
        }
        long tid = toLong(p.get("tid"));
        int pagesize = Math.max(1, toInt(p.get("pagesize")));
        List<Object> data = new ArrayList<>();
        if (type.equals("thread_list")) {
            // Newest first; tid is the last one the client holds (0: the newest page).
            for (int i = threads.size() - 1; i >= 0 && data.size() < pagesize; i--) {
                Thread t = threads.get(i);
                if (tid <= 0 || t.tid < tid) {
                    data.add(threadRow(t));
                }
            }
        } else {
            Thread t = thread(tid);
            if (t == null) {
                return status(0);
            }
            t.views++;
            int page = Math.max(1, toInt(p.get("page")));
            for (int i = (page - 1) * pagesize; i < t.replies.size() && data.size() < pagesize; i++) {
                data.add(replyRow(t.replies.get(i)));
            }
        }
        return status(1, "data", data);
    }

    private synchronized Map<String, Object> topicpost(Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        Store.User me = auth(p);
        switch (type) {
            case "post_pic":
                return uploadFile(p, "room");
            case "post": {
                if (me == null) {
                    return status(201);
                }
                String message = p.getOrDefault("message", "").trim();
                if (message.isEmpty()) {
                    return status(0);
                }
                Thread t = new Thread();
                t.tid = nextTid++;
                t.pid = nextPid++;
                t.gk = me.gk;
                t.message = message;
                t.dateline = now();
                threads.add(t);
                return status(1, "data", threadRow(t));
            }
            case "reply": {
                if (me == null) {
                    return status(201);
                }
                Thread t = thread(toLong(p.get("tid")));
                String message = p.getOrDefault("message", "").trim();
                if (t == null || message.isEmpty()) {
                    return status(0);
                }
                Reply rp = new Reply();
                rp.pid = nextPid++;
                rp.tid = t.tid;
                rp.gk = me.gk;
                rp.message = message;
                rp.dateline = now();
                t.replies.add(rp);
                return status(1, "data", replyRow(rp));
            }
            case "delete": {
                if (me == null) {
                    return status(201);
                }
                Thread t = thread(toLong(p.get("tid")));
                long pid = toLong(p.get("pid"));
                if (t == null) {
                    return status(0);
                }
                if (pid == 0 || pid == t.pid) {
                    if (t.gk != me.gk) {
                        return status(404);
                    }
                    threads.remove(t);
                    return status(1);
                }
                for (Reply rp : t.replies) {
                    if (rp.pid == pid) {
                        if (rp.gk != me.gk && t.gk != me.gk) {
                            return status(404);
                        }
                        t.replies.remove(rp);
                        return status(1);
                    }
                }
                return status(0);
            }
            default:
                return null;
        }
    }

    private synchronized Map<String, Object> like(Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        if (!type.equals("like") && !type.equals("unlike")) {
            return null;
        }
        Store.User me = auth(p);
        if (me == null) {
            return status(201);
        }
        Thread t = thread(toLong(p.get("tid")));
        if (t == null) {
            return status(0);
        }
        if (type.equals("like")) {
            t.likes.add(me.gk);
        } else {
            t.likes.remove(me.gk);
        }
        return status(1);
    }

    private Thread thread(long tid) {
        for (Thread t : threads) {
            if (t.tid == tid) {
                return t;
            }
        }
        return null;
    }

    private Map<String, Object> threadRow(Thread t) {
        Map<String, Object> m = userKeys(t.gk);
        m.put("tid", t.tid);
        m.put("pid", t.pid);
        m.put("message", t.message);
        m.put("dateline", t.dateline);
        m.put("views", t.views);
        // The client reads the reply count under "content".
        m.put("content", t.replies.size());
        m.put("likes", t.likes.size());
        return m;
    }

    private Map<String, Object> replyRow(Reply rp) {
        Map<String, Object> m = userKeys(rp.gk);
        m.put("tid", rp.tid);
        m.put("pid", rp.pid);
        m.put("message", rp.message);
        m.put("dateline", rp.dateline);
        return m;
    }
}
