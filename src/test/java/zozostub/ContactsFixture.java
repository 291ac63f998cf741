package zozostub;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Test helper of the contacts tests: state set straight into the stub's store. */
public final class ContactsFixture {

    private ContactsFixture() {
    }

    /** a and b become friends; a keeps b in group gtypeA, b keeps a in gtypeB. */
    public static void befriend(StubServer s, long a, long b, int gtypeA, int gtypeB) {
        Store st = s.store();
        synchronized (st) {
            st.user(a).friends.put(b, gtypeA);
            st.user(b).friends.put(a, gtypeB);
        }
    }

    /** The group a keeps b in, or null when b is not a's friend. */
    public static Integer friendGroup(StubServer s, long a, long b) {
        Store st = s.store();
        synchronized (st) {
            return st.user(a).friends.get(b);
        }
    }

    /** a's memo and memo phone for b, or null. */
    public static String[] memo(StubServer s, long a, long b) {
        Store st = s.store();
        synchronized (st) {
            return st.user(a).memos.get(b);
        }
    }

    public static String session(StubServer s, long gk) {
        Store st = s.store();
        synchronized (st) {
            return st.user(gk).session;
        }
    }

    public static void setSex(StubServer s, long gk, int sex) {
        Store st = s.store();
        synchronized (st) {
            st.user(gk).sex = sex;
        }
    }

    /**
     * Posts a form to the stub as user gk (a fresh web session is made for it, so call this
     * before the app logs that user in) and returns the JSON text of the reply.
     */
    public static String post(StubServer s, long gk, String php, String... kv) throws Exception {
        String session = s.store().newSession(s.store().user(gk));
        StringBuilder body = new StringBuilder("globalkey=" + gk + "&session=" + session);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + s.getHttpPort() + "/jxapi/" + php).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            byte[] b = in.readAllBytes();
            if (HttpApi.gzipped(php)) {
                b = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(b)).readAllBytes();
            }
            return new String(b, StandardCharsets.UTF_8);
        }
    }

    /** The gtype of the pending friend request from -> to, or null when there is none. */
    public static Integer requestGroup(StubServer s, long from, long to) {
        Store.FriendRequest r = s.store().friendRequest(from, to);
        return r == null ? null : r.gtype;
    }

    /** The seccode of the pending friend request from -> to, or null. */
    public static String requestCode(StubServer s, long from, long to) {
        Store.FriendRequest r = s.store().friendRequest(from, to);
        return r == null ? null : r.code;
    }

    /** The frame types of the messages kept for gk while offline. */
    public static List<Integer> offlineTypes(StubServer s, long gk) {
        List<Integer> l = new ArrayList<>();
        for (Store.OffMsg m : s.store().offlineOf(gk)) {
            l.add(m.type);
        }
        return l;
    }

    /**
     * from asks to be to's friend as the app does: member.php queryaddfriend, then frame 41
     * ("code}@$text}@$name}@$avatar"), kept for the offline receiver.
     */
    public static void askFriend(StubServer s, long from, long to, int gtype, String text) throws Exception {
        String reply = post(s, from, "member.php", "type", "queryaddfriend", "friendgk", "" + to, "gtype", "" + gtype);
        if (!reply.contains("\"status\":1")) {
            throw new IllegalStateException(reply);
        }
        Store.User f = s.store().user(from);
        keepOffline(s, from, to, 0x41, requestCode(s, from, to) + "}@$" + text + "}@$" + f.name + "}@$" + f.avatar);
    }

    /** A chat frame of this type from -> to, kept by the server for the offline receiver. */
    public static void keepOffline(StubServer s, long from, long to, int type, String body) {
        Store.OffMsg m = new Store.OffMsg();
        m.from = from;
        m.msgid = System.nanoTime();
        m.date = System.currentTimeMillis() / 1000;
        m.type = type;
        m.control = 1;
        m.msg = body;
        s.store().storeOffline(to, m);
    }

    /** A company made by reggk with one department holding staff, as the back office would. Returns its comid. */
    public static long company(StubServer s, String comname, long reggk, String depart, long... staff) {
        long comid = OrgApi.addCompany(s, comname, reggk);
        OrgApi.addDepart(s, comid, depart, staff);
        return comid;
    }
}
