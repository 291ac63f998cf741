package zozostub;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * All server state, in memory. Every method locks the store, so the HTTP and chat threads see one
 * consistent state.
 */
final class Store {

    static final String[] SETZ_KEYS = {"acpr", "notd24", "stch", "phones", "seemc", "bussp", "receinfo",
            "notishow", "proto", "event", "hotel", "find", "searchgroup", "nearp", "scname", "scrname", "seemp", "sec"};

    static final class User {
        long gk;
        String jxid;
        String phone;
        /** The value the client sends as "password": crypt(crypt(pwd) + salt). */
        String pwdHash;
        String name;
        int sex;
        int area;
        String referee = "";
        String avatar = "";
        int status = 0;
        long ver = 1;
        int hidepos = 0;
        /** Role sent as login's roleex: 2 lets the user moderate the square (tweetshenhe). */
        int roleex = 0;
        /** The moments cover (uppyqcover.php), a file name under resource/avatar/. */
        String pyqcover = "";
        /** Current web session (login.php / register.php), checked on every authorised request. */
        String session = "";
        final Map<String, String> setz = new LinkedHashMap<>();
        /** Friends of this user: friend gk -> group type. */
        final Map<Long, Integer> friends = new LinkedHashMap<>();
        /** This user's memo and memo phone for each friend (friendmodi.php moditype 10). */
        final Map<Long, String[]> memos = new LinkedHashMap<>();
        /** The people this user has blocked (member.php blackperson). */
        final java.util.Set<Long> blacklist = new java.util.HashSet<>();
        /** Profile fields set by member.php updateuser (User.basicFromJson keys: job, comname, sign...). */
        final Map<String, Object> profile = new LinkedHashMap<>();
        /** The largest message id the account's app reported (upmsgid.php). */
        long msgid = 0;
        /** Last position the user reported (lbs.php setpos, or any lbsz.php search sent from it); posTime 0 = none. */
        double lat;
        double lon;
        long posTime;
    }

    static final class FriendRequest {
        long from;
        long to;
        int gtype;
        String code;
    }

    static final class OffMsg {
        long sid;
        long from;
        long msgid;
        long date;
        int type;
        int control;
        String msg;
    }

    static final class Room {
        long roomid;
        long nextSid = 1;
        final List<Long> members = new ArrayList<>();
        // the room's data (TChatRoom.dataFromJson keys); type 12 is a community
        String name = "";
        long creategk;
        int type;
        int jointype;
        int maxnum;
        int roomclass;
        String avatar = "";
        String addr = "";
        int city;
        String interest = "";
        String descr = "";
        String keytag = "";
        int visible;
        int mode;
        int allread;
        int ver = 1;
        long time;
        /** Per member: gk -> data (TRoomMember.dataFromJson keys). */
        final Map<Long, RoomMember> memberInfo = new LinkedHashMap<>();
        /** Room messages as relayed, oldest first (their sid is the room sid). */
        final List<OffMsg> history = new ArrayList<>();
    }

    static final class RoomMember {
        long gk;
        String namecard = "";
        /** Bit 0 owner, bit 1 admin. */
        int auth;
        int rcvtype = 1;
        long time;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> byPhone = new HashMap<>();
    private final Map<String, Long> byJxid = new HashMap<>();
    private final Map<String, String> resetSessions = new HashMap<>();
    /** The chat channel (StubServer): rspwd.php tells the wallet's reset by the user being online. */
    ChatServer chat;
    /** Told of each new account (MeApi writes its QR card). */
    java.util.function.Consumer<User> registered;
    private final List<FriendRequest> friendRequests = new ArrayList<>();
    private final Map<Long, List<OffMsg>> offline = new HashMap<>();
    private final Map<Long, Room> rooms = new HashMap<>();
    private long nextGk = 10001;
    private long nextOffSid = 1;

    // release offered by version.php
    private int releaseDv = 0;
    private String releaseSv = "";
    private String releaseApk = "";

    synchronized String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xFF));
        }
        return sb.toString();
    }

    /** n random bytes from 'A'..'Z' and 'a'..'z' (never 00 or FF). */
    synchronized byte[] randomLetters(int n) {
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) letters.charAt(random.nextInt(letters.length()));
        }
        return b;
    }

    synchronized User userByPhone(String phone) {
        Long gk = phone == null ? null : byPhone.get(phone);
        return gk == null ? null : users.get(gk);
    }

    synchronized User userByJxid(String jxid) {
        Long gk = jxid == null ? null : byJxid.get(jxid);
        return gk == null ? null : users.get(gk);
    }

    synchronized User user(long gk) {
        return users.get(gk);
    }

    /** All accounts, in the order they were made. */
    synchronized List<User> allUsers() {
        return new ArrayList<>(users.values());
    }

    /** True when owner has blocked gk: the chat relay refuses gk's messages to owner. */
    synchronized boolean blocks(long owner, long gk) {
        User u = users.get(owner);
        return u != null && u.blacklist.contains(gk);
    }

    /** Every user, in globalkey order. */
    synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    /** The user whose current web session this is, or null (PayApi: a VIP gift names another user). */
    synchronized User userBySession(String session) {
        if (session == null || session.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (session.equals(u.session)) {
                return u;
            }
        }
        return null;
    }

    /** Creates an account; null when the phone is already registered. */
    synchronized User register(String phone, String pwdHash, String name, int sex, int area, String referee) {
        if (byPhone.containsKey(phone)) {
            return null;
        }
        User u = new User();
        u.gk = nextGk++;
        u.jxid = String.valueOf(u.gk + 800000);
        u.phone = phone;
        u.pwdHash = pwdHash;
        u.name = name;
        u.sex = sex;
        u.area = area;
        u.referee = referee == null ? "" : referee;
        for (String k : SETZ_KEYS) {
            u.setz.put(k, "1");
        }
        users.put(u.gk, u);
        byPhone.put(phone, u.gk);
        byJxid.put(u.jxid, u.gk);
        if (registered != null) {
            registered.accept(u);
        }
        return u;
    }

    /** comid -> the users the company invited (message centre notice 102: chat frame 4D "a{...}"). */
    private final Map<Long, java.util.Set<Long>> companyInvites = new HashMap<>();

    synchronized void inviteToCompany(long comid, long gk) {
        companyInvites.computeIfAbsent(comid, k -> new java.util.HashSet<>()).add(gk);
    }

    synchronized boolean invitedToCompany(long comid, long gk) {
        return companyInvites.getOrDefault(comid, java.util.Set.of()).contains(gk);
    }

    /** Like register, with this globalkey (the service's own accounts are below 10000); null when taken. */
    synchronized User register(long gk, String phone, String pwdHash, String name) {
        long next = nextGk;
        nextGk = gk;
        User u = users.containsKey(gk) ? null : register(phone, pwdHash, name, 0, 0, "");
        nextGk = next;
        return u;
    }

    synchronized String newSession(User u) {
        u.session = randomHex(16);
        return u.session;
    }

    /** The user whose current web session this is, or null. */
    synchronized User authorised(long gk, String session) {
        User u = users.get(gk);
        if (u == null || session == null || session.isEmpty() || !session.equals(u.session)) {
            return null;
        }
        return u;
    }

    synchronized boolean changePhone(User u, String phone) {
        if (byPhone.containsKey(phone)) {
            return false;
        }
        byPhone.remove(u.phone);
        u.phone = phone;
        byPhone.put(phone, u.gk);
        u.ver++;
        return true;
    }

    synchronized String newResetSession(String phone) {
        String s = randomHex(8);
        resetSessions.put(phone, s);
        return s;
    }

    synchronized String resetSession(String phone) {
        return resetSessions.get(phone);
    }

    synchronized void setPassword(User u, String pwdHash) {
        u.pwdHash = pwdHash;
        resetSessions.remove(u.phone);
    }

    synchronized List<User> search(String number) {
        List<User> r = new ArrayList<>();
        for (User u : users.values()) {
            if (number.equals(u.phone) || number.equals(u.jxid) || number.equals(String.valueOf(u.gk))) {
                r.add(u);
            }
        }
        return r;
    }

    // ---- friends

    synchronized boolean pendingRequest(long from, long to) {
        return friendRequest(from, to) != null;
    }

    /** The pending request from -> to, or null. */
    synchronized FriendRequest friendRequest(long from, long to) {
        for (FriendRequest r : friendRequests) {
            if (r.from == from && r.to == to) {
                return r;
            }
        }
        return null;
    }

    synchronized FriendRequest addFriendRequest(long from, long to, int gtype) {
        FriendRequest r = new FriendRequest();
        r.from = from;
        r.to = to;
        r.gtype = gtype;
        r.code = randomHex(8);
        friendRequests.add(r);
        return r;
    }

    /**
     * Accepts the request "from" sent to "me" with this code. Both become friends; false when no
     * such request exists.
     */
    synchronized boolean agreeFriend(User me, long from, String code, int gtype) {
        FriendRequest found = null;
        for (FriendRequest r : friendRequests) {
            if (r.from == from && r.to == me.gk && r.code.equals(code)) {
                found = r;
                break;
            }
        }
        User other = users.get(from);
        if (found == null || other == null) {
            return false;
        }
        friendRequests.remove(found);
        me.friends.put(from, gtype);
        other.friends.put(me.gk, found.gtype);
        return true;
    }

    // ---- message ids

    synchronized void reportMsgid(User u, long msgid) {
        if (msgid > u.msgid) {
            u.msgid = msgid;
        }
    }

    // ---- offline messages

    synchronized void storeOffline(long to, OffMsg m) {
        m.sid = nextOffSid++;
        offline.computeIfAbsent(to, k -> new ArrayList<>()).add(m);
    }

    /** The messages waiting for gk, left in place. */
    synchronized List<OffMsg> offlineOf(long gk) {
        List<OffMsg> l = offline.get(gk);
        return l == null ? new ArrayList<>() : new ArrayList<>(l);
    }

    /** Smallest and largest sid of the messages waiting for gk, {0,0} when none. */
    synchronized long[] offlineRange(long gk) {
        List<OffMsg> l = offline.get(gk);
        if (l == null || l.isEmpty()) {
            return new long[]{0, 0};
        }
        return new long[]{l.get(0).sid, l.get(l.size() - 1).sid};
    }

    /**
     * Removes and returns the messages waiting for gk whose sid lies in [minid, maxid]; a bound
     * of 0 or less is open.
     */
    synchronized List<OffMsg> takeOffline(long gk, long minid, long maxid) {
        List<OffMsg> r = new ArrayList<>();
        List<OffMsg> l = offline.get(gk);
        if (l == null) {
            return r;
        }
        for (OffMsg m : new ArrayList<>(l)) {
            if ((minid <= 0 || m.sid >= minid) && (maxid <= 0 || m.sid <= maxid)) {
                r.add(m);
                l.remove(m);
            }
        }
        return r;
    }

    // ---- rooms

    synchronized Room room(long roomid) {
        return rooms.get(roomid);
    }

    synchronized long nextRoomSid(Room r) {
        return r.nextSid++;
    }

    synchronized List<Long> roomMembers(Room r) {
        return new ArrayList<>(r.members);
    }

    synchronized List<Room> roomsOf(long gk) {
        List<Room> l = new ArrayList<>();
        for (Room r : rooms.values()) {
            if (r.members.contains(gk)) {
                l.add(r);
            }
        }
        return l;
    }

    private long nextRoomId = 20001;

    /** A new room owned by owner (its only member, auth 1). */
    synchronized Room createRoom(User owner, long now) {
        Room r = new Room();
        r.roomid = nextRoomId++;
        r.creategk = owner.gk;
        r.time = now;
        rooms.put(r.roomid, r);
        addRoomMember(r, owner.gk, 1, now);
        return r;
    }

    synchronized RoomMember addRoomMember(Room r, long gk, int auth, long now) {
        RoomMember m = r.memberInfo.get(gk);
        if (m == null) {
            m = new RoomMember();
            m.gk = gk;
            m.time = now;
            r.memberInfo.put(gk, m);
            r.members.add(gk);
        }
        m.auth = auth;
        r.ver++;
        return m;
    }

    synchronized void removeRoomMember(Room r, long gk) {
        r.members.remove(gk);
        r.memberInfo.remove(gk);
        r.ver++;
    }

    synchronized RoomMember roomMember(Room r, long gk) {
        return r.memberInfo.get(gk);
    }

    synchronized void removeRoom(long roomid) {
        rooms.remove(roomid);
    }

    synchronized List<Room> allRooms() {
        return new ArrayList<>(rooms.values());
    }

    synchronized void addRoomHistory(Room r, OffMsg m) {
        r.history.add(m);
    }

    /** Up to max messages of the room with sid above aftersid (or, with beforesid > 0, below it), oldest first. */
    synchronized List<OffMsg> roomHistory(Room r, long aftersid, long beforesid, int max) {
        List<OffMsg> l = new ArrayList<>();
        for (OffMsg m : r.history) {
            if (m.sid > aftersid && (beforesid <= 0 || m.sid < beforesid)) {
                l.add(m);
            }
        }
        return l.size() > max ? new ArrayList<>(l.subList(l.size() - max, l.size())) : l;
    }

    // ---- release

    synchronized void setRelease(int dv, String sv, String apk) {
        releaseDv = dv;
        releaseSv = sv;
        releaseApk = apk;
    }

    synchronized Object[] release() {
        return new Object[]{releaseDv, releaseSv, releaseApk};
    }
}
