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
 * Endpoints of the dreams (dream.php, dreamz.php and the uploads updreamspx.php, updreampic.php,
 * upmxavatar.php) and of the come-across cards (meet.php, meetz.php, upmeetpic.php).
 *
 * Dreams: a user's published dream ("mx", id mid) can be picked up by others (pickupmx, which
 * also records a read, id rid). A reply opens a chat between the publisher and the one who
 * replied; each message has an id cid. The head of a chat is the dream itself. No screen of the
 * app publishes a dream: tests seed them with {@link #publish}.
 *
 * Come-across: a user's card is set by meet.php updateuser (with pictures from upmeetpic.php);
 * meetz.php fetchdata answers 1140 until then, else the cards of the others who set theirs.
 */
public final class DreamsApi extends Area {

    /** pickupmx: no dream left to pick up. */
    static final int ST_NO_DREAM = 1101;
    /** meetz.php fetchdata: my card is not set yet. */
    static final int ST_NO_CARD = 1140;
    /** meet.php zan: liking needs a VIP membership. */
    static final int ST_NEED_VIP = 360;
    /** meet.php zan: already liked. */
    static final int ST_ALREADY = 201;

    /** The card's fields by their bit in meet.php updateuser's "mark". */
    static final String[] CARD_FIELDS = {"name", "birth", "slogan", "job", "area", "college", "education",
            "hometown", "figure", "skincolor", "marriage", "emotion", "album1", "album2", "album3", "album4",
            "album5", "album6", "radius", "ageleft", "ageright", "fsex"};

    /** Messages per page of fetchachat and chats per page of fetchchats. */
    static final int CHAT_PAGE = 20;
    /** Dreams per page of fetchmypub and fetchmyread. */
    static final int DREAM_PAGE = 10;

    private static final Map<Store, DreamsApi> BY_STORE = Collections.synchronizedMap(new WeakHashMap<>());

    static final class Mx {
        long mid;
        long pubgk;
        String content = "";
        /** "name;seconds" of a file under resource/dream/, or "". */
        String voice = "";
        /** Comma-separated picture names under resource/dream/, or "". */
        String pic = "";
        int mode;
        int area;
        double lat;
        double lon;
        long time;
    }

    static final class Read {
        long rid;
        long mid;
        long time;
    }

    static final class Chat {
        Mx mx;
        /** The one who replied to the dream (the other side is mx.pubgk). */
        long other;
        final List<Msg> msgs = new ArrayList<>();
        /** Per side: the last cid read (readchat), the cid up to which chats were cleared. */
        final Map<Long, Long> readUpTo = new LinkedHashMap<>();
        final Map<Long, Long> clearedUpTo = new LinkedHashMap<>();
        final Set<Long> blockedBy = new HashSet<>();

        long partner(long gk) {
            return gk == mx.pubgk ? other : mx.pubgk;
        }
    }

    static final class Msg {
        long cid;
        long fromgk;
        String content = "";
        String voice = "";
        String pic = "";
        double lat;
        double lon;
        long time;
    }

    static final class Card {
        final Map<String, String> fields = new LinkedHashMap<>();
        final Set<Long> zans = new HashSet<>();
        final Set<Long> favorites = new HashSet<>();
    }

    private final List<Mx> dreams = new ArrayList<>();
    private final Map<Long, List<Read>> reads = new LinkedHashMap<>();
    private final List<Chat> chats = new ArrayList<>();
    /** Dream nickname and avatar (dream.php setuser, upmxavatar.php): gk -> {name, avatar}. */
    private final Map<Long, String[]> profiles = new LinkedHashMap<>();
    private final Map<Long, Card> cards = new LinkedHashMap<>();
    private long nextMid = 1;
    private long nextRid = 1;
    private long nextCid = 1;

    DreamsApi(HttpApi api) {
        super(api);
        BY_STORE.put(store, this);
    }

    static DreamsApi of(StubServer s) {
        return BY_STORE.get(s.store());
    }

    // ---------------------------------------------------------------- seeds for tests

    /**
     * gk publishes a dream (no screen of the app does). voice is "file;seconds" or "", pic a
     * comma-separated list of files or "". Returns its mid.
     */
    public static long publish(StubServer s, long gk, String content, String voice, String pic, int mode) {
        DreamsApi d = of(s);
        synchronized (d) {
            Mx m = new Mx();
            m.mid = d.nextMid++;
            m.pubgk = gk;
            m.content = content;
            m.voice = voice;
            m.pic = pic;
            m.mode = mode;
            Store.User u = d.store.user(gk);
            m.area = u == null ? 0 : u.area;
            m.time = now();
            d.dreams.add(m);
            return m.mid;
        }
    }

    /**
     * gk replies with text in the chat about dream mid with chatwith, as replymx from gk's app
     * would (cid of the chat's last message, or 0 to open it). Returns the status.
     */
    public static int reply(StubServer s, long gk, long mid, long chatwith, String text) {
        DreamsApi d = of(s);
        synchronized (d) {
            Chat c = d.chat(mid, gk, chatwith);
            Map<String, String> p = new java.util.HashMap<>();
            p.put("mid", String.valueOf(mid));
            p.put("cid", String.valueOf(c == null ? 0 : lastCid(c)));
            p.put("content", text);
            return (Integer) d.reply(d.store.user(gk), p).get("status");
        }
    }

    /** The texts of the messages in the chat between a and b about dream mid, oldest first. */
    public static List<String> chatTexts(StubServer s, long mid, long a, long b) {
        DreamsApi d = of(s);
        synchronized (d) {
            List<String> out = new ArrayList<>();
            Chat c = d.chat(mid, a, b);
            if (c != null) {
                for (Msg m : c.msgs) {
                    out.add(m.content.isEmpty() ? (m.voice.isEmpty() ? m.pic : m.voice) : m.content);
                }
            }
            return out;
        }
    }

    /** gk's dream nickname and avatar as the server keeps them. */
    public static String[] dreamProfile(StubServer s, long gk) {
        DreamsApi d = of(s);
        synchronized (d) {
            return d.profile(gk).clone();
        }
    }

    /** gk's come-across card field (null when no card is set). */
    public static String cardField(StubServer s, long gk, String key) {
        DreamsApi d = of(s);
        synchronized (d) {
            Card c = d.cards.get(gk);
            return c == null ? null : c.fields.get(key);
        }
    }

    /** Who gk has liked (zan) and favoured on the come-across cards. */
    public static Set<Long> likedBy(StubServer s, long gk, boolean favorite) {
        DreamsApi d = of(s);
        synchronized (d) {
            Set<Long> out = new HashSet<>();
            for (Map.Entry<Long, Card> e : d.cards.entrySet()) {
                if ((favorite ? e.getValue().favorites : e.getValue().zans).contains(gk)) {
                    out.add(e.getKey());
                }
            }
            return out;
        }
    }

    /** gk's come-across card holds these fields (as meet.php updateuser would set them). */
    public static void setCard(StubServer s, long gk, Map<String, String> fields) {
        DreamsApi d = of(s);
        synchronized (d) {
            d.card(gk).fields.putAll(fields);
        }
    }

    // ---------------------------------------------------------------- routing

    @Override
    Map<String, Object> route(String path, String file, Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        switch (file) {
            case "dream.php":
                return dream(type, p);
            case "dreamz.php":
                return dreamz(type, p);
            case "updreamspx.php":
            case "updreampic.php":
                return uploadFile(p, "dream");
            case "upmxavatar.php":
                return uploadAvatar(p);
            case "meet.php":
                return meet(type, p);
            case "meetz.php":
                return "fetchdata".equals(type) ? fetchCards(p) : null;
            case "upmeetpic.php":
                return uploadFile(p, "meetpic");
            default:
                return null;
        }
    }

    private synchronized Map<String, Object> dream(String type, Map<String, String> p) {
        if (!oneOf(type, "setuser", "replymx", "removemsg", "removechats", "blackchat", "readchat")) {
            return null;
        }
        Store.User me = auth(p);
        if (me == null) {
            return status(201);
        }
        switch (type) {
            case "setuser":
                profile(me.gk)[0] = p.getOrDefault("name", "");
                return status(1);
            case "replymx":
                return reply(me, p);
            case "removemsg":
                return removeMsg(me, toLong(p.get("cid")));
            case "removechats":
                for (Chat c : chats) {
                    if (c.mx.pubgk == me.gk || c.other == me.gk) {
                        c.clearedUpTo.put(me.gk, lastCid(c));
                    }
                }
                return status(1);
            case "blackchat": {
                Chat c = chat(toLong(p.get("mid")), me.gk, toLong(p.get("chatwith")));
                if (c == null) {
                    return status(0);
                }
                c.blockedBy.add(me.gk);
                return status(1);
            }
            default: {
                Chat c = chatOfCid(toLong(p.get("cid")));
                if (c == null || c.mx.mid != toLong(p.get("mid")) || !inChat(c, me.gk)) {
                    return status(0);
                }
                c.readUpTo.put(me.gk, lastCid(c));
                return status(1);
            }
        }
    }

    private synchronized Map<String, Object> dreamz(String type, Map<String, String> p) {
        if (!oneOf(type, "pickupmx", "getuser", "fetchachat", "fetchchats", "fetchmypub", "fetchmyread")) {
            return null;
        }
        Store.User me = auth(p);
        if (me == null) {
            return status(201);
        }
        switch (type) {
            case "pickupmx":
                return pickup(me, toInt(p.get("sex")));
            case "getuser": {
                String[] pr = profile(toLong(p.get("friendgk")));
                return status(1, "name", pr[0], "avatar", pr[1]);
            }
            case "fetchachat":
                return fetchChat(me, toLong(p.get("mid")), toLong(p.get("chatwith")), toLong(p.get("lastid")));
            case "fetchchats":
                return fetchChats(me, toLong(p.get("lasttime")));
            case "fetchmypub": {
                long lastid = toLong(p.get("lastid"));
                List<Object> list = new ArrayList<>();
                for (int i = dreams.size() - 1; i >= 0 && list.size() < DREAM_PAGE; i--) {
                    Mx m = dreams.get(i);
                    if (m.pubgk == me.gk && (lastid == 0 || m.mid < lastid)) {
                        list.add(mxJson(m));
                    }
                }
                return status(1, "data", list);
            }
            default: {
                long lastid = toLong(p.get("lastid"));
                List<Object> list = new ArrayList<>();
                List<Read> mine = reads.getOrDefault(me.gk, Collections.emptyList());
                for (int i = mine.size() - 1; i >= 0 && list.size() < DREAM_PAGE; i--) {
                    Read r = mine.get(i);
                    if (lastid == 0 || r.rid < lastid) {
                        Map<String, Object> o = mxJson(mx(r.mid));
                        o.put("rid", r.rid);
                        list.add(o);
                    }
                }
                return status(1, "data", list);
            }
        }
    }

    // ---------------------------------------------------------------- dreams

    /**
     * The newest dream of another user that gk has not picked up yet, from the asked sex
     * (0 male, 1 female, 2 either).
     */
    private Map<String, Object> pickup(Store.User me, int sex) {
        Set<Long> seen = new HashSet<>();
        for (Read r : reads.getOrDefault(me.gk, Collections.emptyList())) {
            seen.add(r.mid);
        }
        for (int i = dreams.size() - 1; i >= 0; i--) {
            Mx m = dreams.get(i);
            Store.User pub = store.user(m.pubgk);
            if (m.pubgk == me.gk || seen.contains(m.mid) || pub == null || (sex != 2 && pub.sex != sex)) {
                continue;
            }
            Read r = new Read();
            r.rid = nextRid++;
            r.mid = m.mid;
            r.time = now();
            reads.computeIfAbsent(me.gk, k -> new ArrayList<>()).add(r);
            return status(1, "data", mxJson(m));
        }
        return status(ST_NO_DREAM);
    }

    /**
     * A reply: cid names the last message shown (its chat), or 0 for the first reply of the one
     * who picked the dream up, which opens the chat with the publisher. data is the new cid.
     */
    private Map<String, Object> reply(Store.User me, Map<String, String> p) {
        long cid = toLong(p.get("cid"));
        Chat c;
        if (cid > 0) {
            c = chatOfCid(cid);
            if (c == null || !inChat(c, me.gk)) {
                return status(0);
            }
        } else {
            Mx m = mx(toLong(p.get("mid")));
            if (m == null || m.pubgk == me.gk) {
                return status(0);
            }
            c = chat(m.mid, me.gk, m.pubgk);
            if (c == null) {
                c = new Chat();
                c.mx = m;
                c.other = me.gk;
                chats.add(c);
            }
        }
        if (c.blockedBy.contains(c.partner(me.gk))) {
            return status(0);
        }
        Msg msg = new Msg();
        msg.cid = nextCid++;
        msg.fromgk = me.gk;
        msg.content = p.getOrDefault("content", "");
        msg.voice = p.getOrDefault("voice", "");
        msg.pic = p.getOrDefault("url", "");
        msg.lat = toDouble(p.get("latitude"));
        msg.lon = toDouble(p.get("longitude"));
        msg.time = now();
        c.msgs.add(msg);
        c.readUpTo.put(me.gk, msg.cid);
        return status(1, "data", msg.cid);
    }

    private Map<String, Object> removeMsg(Store.User me, long cid) {
        Chat c = chatOfCid(cid);
        if (c == null) {
            return status(0);
        }
        for (int i = 0; i < c.msgs.size(); i++) {
            Msg m = c.msgs.get(i);
            if (m.cid == cid) {
                if (m.fromgk != me.gk) {
                    return status(0);
                }
                c.msgs.remove(i);
                return status(1);
            }
        }
        return status(0);
    }

    /**
     * A chat page: data[0] is the dream itself (the head) on the first page, then up to
     * CHAT_PAGE messages, newest first, older than lastid; more = 1 while older ones remain.
     */
    private Map<String, Object> fetchChat(Store.User me, long mid, long chatwith, long lastid) {
        Chat c = chat(mid, me.gk, chatwith);
        Mx m = c == null ? mx(mid) : c.mx;
        if (m == null || (c == null && m.pubgk != chatwith)) {
            return status(0);
        }
        List<Object> list = new ArrayList<>();
        if (lastid == 0) {
            Map<String, Object> head = mxJson(m);
            head.put("fromgk", m.pubgk);
            head.put("cid", 0);
            list.add(head);
        }
        int more = 0;
        int n = 0;
        List<Msg> msgs = c == null ? Collections.<Msg>emptyList() : c.msgs;
        for (int i = msgs.size() - 1; i >= 0; i--) {
            Msg g = msgs.get(i);
            if (lastid != 0 && g.cid >= lastid) {
                continue;
            }
            if (n == CHAT_PAGE) {
                more = 1;
                break;
            }
            list.add(msgJson(c, g));
            n++;
        }
        return status(1, "data", list, "more", more);
    }

    /** gk's chats, the latest message first, older than lasttime (seconds; 0 = from the newest). */
    private Map<String, Object> fetchChats(Store.User me, long lasttime) {
        List<Chat> mine = new ArrayList<>();
        for (Chat c : chats) {
            if (!inChat(c, me.gk) || c.blockedBy.contains(me.gk) || c.msgs.isEmpty()) {
                continue;
            }
            if (lastCid(c) <= c.clearedUpTo.getOrDefault(me.gk, 0L)) {
                continue;
            }
            if (lasttime != 0 && last(c).time >= lasttime) {
                continue;
            }
            mine.add(c);
        }
        mine.sort((a, b) -> Long.compare(lastCid(b), lastCid(a)));
        List<Object> list = new ArrayList<>();
        for (Chat c : mine) {
            if (list.size() == CHAT_PAGE) {
                break;
            }
            Msg g = last(c);
            Map<String, Object> o = msgJson(c, g);
            o.put("chatwith", c.partner(me.gk));
            o.put("status", g.fromgk != me.gk && g.cid > c.readUpTo.getOrDefault(me.gk, 0L) ? 1 : 0);
            list.add(o);
        }
        return status(1, "data", list);
    }

    private Map<String, Object> mxJson(Mx m) {
        Map<String, Object> o = new LinkedHashMap<>();
        Store.User pub = store.user(m.pubgk);
        String[] pr = profile(m.pubgk);
        o.put("mid", m.mid);
        o.put("globalkey", m.pubgk);
        o.put("pubgk", m.pubgk);
        o.put("chatwith", m.pubgk);
        o.put("name", pr[0]);
        o.put("avatar", pr[1]);
        o.put("sex", pub == null ? 0 : pub.sex);
        o.put("area", m.area);
        o.put("mode", m.mode);
        o.put("content", m.content);
        o.put("voice", m.voice);
        o.put("pic", m.pic);
        o.put("latitude", (long) m.lat);
        o.put("longitude", (long) m.lon);
        o.put("time", m.time);
        return o;
    }

    /** A message with the chat's two sides: name/avatar the publisher's, fname/favatar the other's. */
    private Map<String, Object> msgJson(Chat c, Msg g) {
        Map<String, Object> o = mxJson(c.mx);
        String[] other = profile(c.other);
        String[] from = profile(g.fromgk);
        o.put("fname", other[0]);
        o.put("favatar", other[1]);
        o.put("cid", g.cid);
        o.put("fromgk", g.fromgk);
        o.put("content", g.content);
        o.put("voice", g.voice);
        o.put("pic", g.pic);
        o.put("time", g.time);
        if (g.fromgk == c.other) {
            o.put("avatar", from[1]);
        }
        return o;
    }

    // ---------------------------------------------------------------- come-across

    private synchronized Map<String, Object> meet(String type, Map<String, String> p) {
        if (!type.equals("zan") && !type.equals("updateuser")) {
            return null;
        }
        // zan names the liked user in "globalkey"; the caller is the session's owner.
        Store.User me = type.equals("zan") ? store.userBySession(p.get("session")) : auth(p);
        if (me == null) {
            return status(201);
        }
        if (type.equals("updateuser")) {
            // "mark" has a bit per field the screen changed (CARD_FIELDS order); the others are
            // sent as placeholders and kept as they were.
            Card c = card(me.gk);
            long mark = toLong(p.get("mark"));
            for (int bit = 0; bit < CARD_FIELDS.length; bit++) {
                if ((mark & (1L << bit)) != 0 && p.containsKey(CARD_FIELDS[bit])) {
                    c.fields.put(CARD_FIELDS[bit], p.get(CARD_FIELDS[bit]));
                }
            }
            return status(1);
        }
        Card target = cards.get(toLong(p.get("globalkey")));
        if (target == null) {
            return status(0);
        }
        // a VIP membership of any level (PayApi's) that has not ended
        boolean vip = false;
        for (int level = 1; level <= 3; level++) {
            vip |= PayApi.vipEnd(store, me.gk, level) > System.currentTimeMillis() / 1000;
        }
        switch (toInt(p.get("mode"))) {
            case 1:
                // Taking a like back: only members like, so only they can.
                if (!vip) {
                    return status(ST_NEED_VIP);
                }
                target.zans.remove(me.gk);
                return status(1);
            case 3:
                if (!vip) {
                    return status(ST_NEED_VIP);
                }
                if (!target.zans.add(me.gk)) {
                    return status(ST_ALREADY);
                }
                return status(1);
            case 4:
                target.favorites.add(me.gk);
                return status(1);
            case 2:
                target.favorites.remove(me.gk);
                return status(1);
            default:
                return status(0);
        }
    }

    /**
     * fetchdata for the caller (globalkey = the session's owner): 1140 without a card, else "user"
     * the others' cards that match the caller's wanted sex (fsex 2 = either) and "data" the
     * caller's own encounters (none are tracked). For another user's key: that user's card.
     */
    private synchronized Map<String, Object> fetchCards(Map<String, String> p) {
        Store.User me = store.userBySession(p.get("session"));
        if (me == null) {
            return status(201);
        }
        long gk = toLong(p.get("globalkey"));
        if (gk != me.gk) {
            Card c = cards.get(gk);
            return c == null ? status(ST_NO_CARD) : status(1, "data", cardJson(gk, c, me.gk));
        }
        Card mine = cards.get(me.gk);
        if (mine == null) {
            return status(ST_NO_CARD);
        }
        int fsex = toInt(mine.fields.getOrDefault("fsex", "2"));
        List<Object> users = new ArrayList<>();
        for (Map.Entry<Long, Card> e : cards.entrySet()) {
            Store.User u = store.user(e.getKey());
            if (u == null || u.gk == me.gk || (fsex != 2 && u.sex != fsex)) {
                continue;
            }
            users.add(cardJson(u.gk, e.getValue(), me.gk));
        }
        return status(1, "user", users, "data", new ArrayList<Object>());
    }

    private Map<String, Object> cardJson(long gk, Card c, long viewer) {
        Store.User u = store.user(gk);
        Map<String, Object> o = new LinkedHashMap<>(c.fields);
        o.put("globalkey", gk);
        o.putIfAbsent("name", u == null ? "" : u.name);
        o.put("avatar", c.fields.getOrDefault("album1", u == null ? "" : u.avatar));
        o.put("sex", u == null ? 0 : u.sex);
        o.put("zan", c.zans.contains(viewer) ? 1 : 0);
        o.put("zaned", c.zans.size());
        o.put("favorite", c.favorites.contains(viewer) ? 1 : 0);
        o.put("favorited", c.favorites.size());
        return o;
    }

    // ---------------------------------------------------------------- helpers

    private synchronized Map<String, Object> uploadAvatar(Map<String, String> p) {
        return uploadFile(p, "avatar", (me, name) -> profile(me.gk)[1] = name);
    }

    /** The dream nickname and avatar; until set, the account's own name and avatar. */
    private String[] profile(long gk) {
        String[] pr = profiles.get(gk);
        if (pr == null) {
            Store.User u = store.user(gk);
            pr = new String[]{u == null ? "" : u.name, u == null ? "" : u.avatar};
            profiles.put(gk, pr);
        }
        return pr;
    }

    private Card card(long gk) {
        return cards.computeIfAbsent(gk, k -> new Card());
    }

    private Mx mx(long mid) {
        for (Mx m : dreams) {
            if (m.mid == mid) {
                return m;
            }
        }
        return null;
    }

    /** The chat about dream mid between a and b (one of them its publisher). */
    private Chat chat(long mid, long a, long b) {
        for (Chat c : chats) {
            if (c.mx.mid == mid && ((c.mx.pubgk == a && c.other == b) || (c.mx.pubgk == b && c.other == a))) {
                return c;
            }
        }
        return null;
    }

    private Chat chatOfCid(long cid) {
        for (Chat c : chats) {
            for (Msg m : c.msgs) {
                if (m.cid == cid) {
                    return c;
                }
            }
        }
        return null;
    }

    private static boolean inChat(Chat c, long gk) {
        return c.mx.pubgk == gk || c.other == gk;
    }

    private static Msg last(Chat c) {
        return c.msgs.get(c.msgs.size() - 1);
    }

    private static long lastCid(Chat c) {
        return c.msgs.isEmpty() ? 0 : last(c).cid;
    }
}
