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
        /** Current web session (login.php / register.php), checked on every authorised request. */
        String session = "";
        final Map<String, String> setz = new LinkedHashMap<>();
        /** Friends of this user: friend gk -> group type. */
        final Map<Long, Integer> friends = new LinkedHashMap<>();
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
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> byPhone = new HashMap<>();
    private final Map<String, Long> byJxid = new HashMap<>();
    private final Map<String, String> resetSessions = new HashMap<>();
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
        for (FriendRequest r : friendRequests) {
            if (r.from == from && r.to == to) {
                return true;
            }
        }
        return false;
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

    // ---- offline messages

    synchronized void storeOffline(long to, OffMsg m) {
        m.sid = nextOffSid++;
        offline.computeIfAbsent(to, k -> new ArrayList<>()).add(m);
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
