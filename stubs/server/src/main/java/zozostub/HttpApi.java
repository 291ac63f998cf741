package zozostub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * The HTTP side. The app reaches the server through it as an HTTP proxy, so the request line
 * carries an absolute URI (http://www.app-server.example/jxapi/login.php); only the path is used.
 *
 * Answers are JSON objects with "status" (1 = OK). Paths whose file name ends in "z.php" (but setz.php), and
 * login.php, offmsg.php, getgf.php, haoyoutuijian.php and api2/topiclist.php, answer the JSON as raw gzip bytes WITHOUT a
 * Content-Encoding header (the client un-gzips them itself). GET /resource/... and /download/...
 * serve files from the data directory; column/column.php?did=... a column article as HTML.
 */
final class HttpApi implements HttpHandler {

    /** Base of the links the server hands out (file URLs); the app resolves it through the proxy. */
    static final String BASE_URL = "http://www.app-server.example/";

    private final Store store;
    private final Path dataDir;
    private final String chatHost;

    /** The areas' endpoints, asked in turn for the php files that route() itself doesn't know. */
    private final List<Area> areas = new ArrayList<>();
    /** The messaging area, which keeps the company each user joined (oacom.php invitereply). */
    final MessagingApi messaging;

    HttpApi(Store store, Path dataDir, String chatHost) {
        this.store = store;
        this.dataDir = dataDir;
        this.chatHost = chatHost;
        areas.add(messaging = new MessagingApi(this));
        areas.add(new ContactsApi(this));
        areas.add(new GroupsApi(this));
        areas.add(new CommunitiesApi(this));
        areas.add(new PostsApi(this));
        areas.add(new PayApi(this));
        areas.add(new EventsApi(this));
        areas.add(new DiscoverApi(this));
        areas.add(new DreamsApi(this));
        areas.add(new MeApi(this));
        areas.add(new HotelApi(this));
        areas.add(new OrgApi(this));
        areas.add(new VotePayApi(this));
    }

    Store store() {
        return store;
    }

    Path dataDir() {
        return dataDir;
    }

    static boolean gzipped(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        // setz.php is the one "z" file the client reads as plain JSON (WebMgr.Setz)
        return (name.endsWith("z.php") && !name.equals("setz.php")) || name.equals("login.php") || name.equals("offmsg.php") || name.equals("getgf.php")
                || name.equals("haoyoutuijian.php") || name.equals("topiclist.php");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path == null) {
                path = "/";
            }
            if ("GET".equals(ex.getRequestMethod()) && (path.startsWith("/resource/") || path.startsWith("/download/"))) {
                serveFile(ex, path);
                return;
            }
            Map<String, String> p = params(ex);
            // the column pages (SpacialActivity's web view) are HTML
            String page = path.equals("/column/column.php") ? PostsApi.of(store).columnPage(toLong(p.get("did"))) : null;
            if (page != null) {
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> reply = route(path, p);
            if (reply == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] json = Json.write(reply).getBytes(StandardCharsets.UTF_8);
            if (gzipped(path)) {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                try (GZIPOutputStream gz = new GZIPOutputStream(bo)) {
                    gz.write(json);
                }
                send(ex, 200, "application/octet-stream", bo.toByteArray());
            } else {
                send(ex, 200, "application/json; charset=utf-8", json);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /**
     * Answers a php file: the account files here, then each area in turn. A file or type that no
     * one knows gets null (404).
     */
    private Map<String, Object> route(String path, Map<String, String> p) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, Object> r = account(name, p);
        for (int i = 0; r == null && i < areas.size(); i++) {
            r = areas.get(i).route(path, name, p);
        }
        return r;
    }

    /** The data another area answers to this request with type and friendgk changed (else []). */
    private Object dataOf(String file, String type, Map<String, String> p, long friendgk) {
        Map<String, String> q = new HashMap<>(p);
        q.put("type", type);
        q.put("friendgk", String.valueOf(friendgk));
        Map<String, Object> r = route("/jxapi/" + file, q);
        return r != null && r.get("data") != null ? r.get("data") : new ArrayList<Object>();
    }

    private Map<String, Object> account(String name, Map<String, String> p) {
        switch (name) {
            case "register.php":
                return register(p);
            case "login.php":
                return login(p);
            case "rspwd.php":
                return resetPassword(p);
            case "version.php":
                return version(p);
            case "member.php":
                return member(p);
            case "offmsg.php":
                return offmsg(p);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- account

    private Map<String, Object> register(Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        String phone = p.getOrDefault("phone", "");
        if (type.equals("checkphone")) {
            if (store.userByPhone(phone) != null) {
                return status(101, "msg", "该手机号已注册");
            }
            return status(1);
        }
        if (type.equals("regiex")) {
            String pwd = p.getOrDefault("password", "");
            if (phone.isEmpty() || pwd.isEmpty()) {
                return status(0, "msg", "缺少手机号或密码");
            }
            Store.User u = store.register(phone, pwd, p.getOrDefault("name", ""), toInt(p.get("sex")),
                    toInt(p.get("area")), p.get("referee"));
            if (u == null) {
                return status(101, "msg", "该手机号已注册");
            }
            return status(1, "globalkey", u.gk, "jxid", u.jxid, "session", store.newSession(u), "host", chatHost);
        }
        if (type.equals("modiphone")) {
            Store.User u = auth(p);
            if (u == null) {
                return status(201);
            }
            if (!store.changePhone(u, phone)) {
                return status(101, "msg", "该手机号已注册");
            }
            Map<String, Object> r = status(1);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("phone", u.phone);
            r.put("data", data);
            return r;
        }
        return null;
    }

    private Map<String, Object> login(Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        Store.User u;
        if (type.equals("loginbyphone")) {
            u = store.userByPhone(p.get("phone"));
        } else if (type.equals("loginbyglobalkey")) {
            u = store.user(toLong(p.get("globalkey")));
        } else if (type.equals("loginbyjxid")) {
            u = store.userByJxid(p.get("jxid"));
        } else {
            return null;
        }
        if (u == null) {
            return status(100);
        }
        if (!u.pwdHash.equals(p.get("password"))) {
            return status(200);
        }
        Map<String, Object> r = status(1);
        r.put("globalkey", u.gk);
        r.put("jxid", u.jxid);
        r.put("session", store.newSession(u));
        r.put("host", chatHost);
        r.put("hidepos", u.hidepos);
        r.put("roleex", u.roleex);
        r.put("pyqcover", u.pyqcover);
        r.put("setz", new LinkedHashMap<String, Object>(u.setz));
        List<Object> rooms = new ArrayList<>();
        for (Store.Room room : store.roomsOf(u.gk)) {
            Map<String, Object> ro = new LinkedHashMap<>();
            ro.put("roomid", room.roomid);
            Store.RoomMember rm = store.roomMember(room, u.gk);
            ro.put("rcvtype", rm == null ? 1 : rm.rcvtype);
            ro.put("ver", room.ver);
            rooms.add(ro);
        }
        r.put("room", rooms);
        Map<String, Object> mybasic = basic(u, null);
        mybasic.putIfAbsent("renmai", "");
        r.put("mybasic", mybasic);
        long[] range = store.offlineRange(u.gk);
        r.put("minid", range[0]);
        r.put("maxid", range[1]);
        r.put("msgid", u.msgid);
        return r;
    }

    private Map<String, Object> resetPassword(Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        String phone = p.getOrDefault("phone", "");
        Store.User u = store.userByPhone(phone);
        if (type.equals("1")) {
            if (u == null) {
                return status(100);
            }
            return status(1, "data", store.newResetSession(phone));
        }
        if (type.equals("3")) {
            String session = store.resetSession(phone);
            if (u == null || session == null) {
                return status(404);
            }
            // The client's check: crypt(crypt(session.yzm.phone) + key), characters 8..23.
            String keyStr = session + "." + p.getOrDefault("yzm", "") + "." + phone;
            String check = Crypt.crypt(Crypt.crypt(keyStr) + Crypt.RESET_KEY).substring(8, 24);
            String pwd = p.getOrDefault("password", "");
            if (!check.equals(p.get("check")) || pwd.isEmpty()) {
                return status(404);
            }
            // The wallet's reset (F8_4_1_ResetPwdActivity) is reached only logged in with the chat
            // online, the login screen's (A4_1_ResetPwdNextActivity) only logged out.
            if (store.chat.isOnline(u.gk)) {
                PayApi.resetPayPassword(store, u.gk, pwd);
            } else {
                store.setPassword(u, pwd);
            }
            return status(1);
        }
        return null;
    }

    private Map<String, Object> version(Map<String, String> p) {
        if (!"checkupdate".equals(p.get("type"))) {
            return null;
        }
        Object[] rel = store.release();
        String apk = (String) rel[2];
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("apk", apk.isEmpty() ? "" : BASE_URL + "download/" + apk);
        data.put("dv", rel[0]);
        data.put("sv", rel[1]);
        return status(1, "data", data);
    }

    // ---------------------------------------------------------------- members and friends

    private Map<String, Object> member(Map<String, String> p) {
        Store.User me = auth(p);
        if (me == null) {
            return status(201);
        }
        String type = p.getOrDefault("type", "");
        switch (type) {
            case "getuserbasic": {
                Store.User u = store.user(toLong(p.get("usergk")));
                if (u == null) {
                    return status(106);
                }
                Map<String, Object> data = basic(u, me);
                data.put("seemc", u.setz.get("seemc"));
                data.put("seemp", u.setz.get("seemp"));
                data.put("bussp", u.setz.get("bussp"));
                data.put("stch", u.setz.get("stch"));
                // the person's communities and posts, as communityz comunitylist and roomdiscuz
                // fetchroomtweets (outside rooms) hand them to this viewer
                data.put("communitylist", dataOf("communityz.php", "comunitylist", p, u.gk));
                data.put("dislist", dataOf("roomdiscuz.php", "fetchroomtweets", p, u.gk));
                return status(1, "data", data);
            }
            case "search": {
                List<Object> list = new ArrayList<>();
                for (Store.User u : store.search(p.getOrDefault("number", ""))) {
                    list.add(basic(u, me));
                }
                return status(1, "data", list);
            }
            case "queryaddfriend": {
                long to = toLong(p.get("friendgk"));
                if (store.user(to) == null || to == me.gk) {
                    return status(106);
                }
                if (store.pendingRequest(me.gk, to)) {
                    return status(202);
                }
                Store.FriendRequest fr = store.addFriendRequest(me.gk, to, toInt(p.get("gtype")));
                return status(1, "data", fr.code);
            }
            case "queryaddmorefriend": {
                List<Object> list = new ArrayList<>();
                for (String s : p.getOrDefault("friendgk", "").split("[^0-9]+")) {
                    if (s.isEmpty()) {
                        continue;
                    }
                    long to = toLong(s);
                    if (store.user(to) == null || to == me.gk || store.pendingRequest(me.gk, to)) {
                        continue;
                    }
                    Store.FriendRequest fr = store.addFriendRequest(me.gk, to, toInt(p.get("gtype")));
                    Map<String, Object> o = new LinkedHashMap<>();
                    o.put("globalkey", to);
                    o.put("code", fr.code);
                    list.add(o);
                }
                return status(1, "data", list);
            }
            case "agreebefriend": {
                long from = toLong(p.get("friendgk"));
                if (!store.agreeFriend(me, from, p.getOrDefault("seccode", ""), toInt(p.get("gtype")))) {
                    return status(404);
                }
                return status(1);
            }
            default:
                return null;
        }
    }

    /**
     * The User.basicFromJson keys. For a viewer, ctype 2 marks a friend (1 otherwise), plus 64
     * (the app's CT_BLACKLIST) when the viewer has blacklisted them, and gtype
     * is the viewer's group for that friend.
     */
    Map<String, Object> basic(Store.User u, Store.User viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", u.name);
        m.put("avatar", u.avatar);
        m.put("pyqcover", u.pyqcover);
        m.put("globalkey", u.gk);
        String[] memo = viewer == null ? null : viewer.memos.get(u.gk);
        m.put("memo", memo == null ? "" : memo[0]);
        Integer gtype = viewer == null ? null : viewer.friends.get(u.gk);
        m.put("ctype", viewer == null ? 0 : (gtype != null ? 2 : 1) | (viewer.blacklist.contains(u.gk) ? 64 : 0));
        m.put("gtype", gtype == null ? 0 : gtype);
        m.put("phone", u.phone);
        m.put("comid", messaging.companyOf(u.gk));
        m.put("jxid", u.jxid);
        m.put("ver", u.ver);
        m.put("subver", 0);
        m.put("rights", 0);
        m.put("sign", "");
        m.put("comname", "");
        m.put("job", "");
        m.put("truename", "");
        m.put("degree", 0);
        m.put("jifen", 0);
        m.put("birth", 0);
        m.put("sex", u.sex);
        m.put("area", u.area);
        m.put("hangye", 0);
        m.put("email", "");
        m.put("supplys", "");
        m.put("needs", "");
        m.put("telphone", "");
        m.put("website", "");
        m.put("interest", "");
        m.put("hometownarea", 0);
        m.put("hometown", "");
        m.put("dialect", "");
        m.put("college", "");
        m.put("emotion", "");
        m.put("memophone", memo == null ? "" : memo[1]);
        // where lbs.php last placed the user (none while hidden: sethidepos)
        m.put("latitude", u.hidepos == 1 ? 0.0 : u.lat);
        m.put("longitude", u.hidepos == 1 ? 0.0 : u.lon);
        m.put("date", u.posTime);
        m.put("status", u.status);
        m.put("canaddfriend", 1);
        PayApi.putVip(store, u.gk, m);
        m.putAll(u.profile);
        return m;
    }

    // ---------------------------------------------------------------- offline messages

    /**
     * Hands over (and forgets) the one-to-one messages kept for the user while offline. Optional
     * minid / maxid bound the server ids (sid) taken; 107 when there is nothing.
     */
    private Map<String, Object> offmsg(Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        if (type.equals("roomoffline") || type.equals("roomhist")) {
            return null; // the room messages: GroupsApi
        }
        Store.User me = auth(p);
        if (me == null) {
            return status(201);
        }
        List<Store.OffMsg> msgs = store.takeOffline(me.gk, toLong(p.get("minid")), toLong(p.get("maxid")));
        if (msgs.isEmpty()) {
            return status(107);
        }
        return status(1, "data", GroupsApi.msgs(msgs));
    }

    // ---------------------------------------------------------------- helpers

    Store.User auth(Map<String, String> p) {
        return store.authorised(toLong(p.get("globalkey")), p.get("session"));
    }

    static Map<String, Object> status(int s, Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", s);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static int toInt(String s) {
        return (int) toLong(s);
    }

    static long toLong(String s) {
        if (s == null) {
            return 0;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        Path f = dataDir.resolve(path.substring(1)).normalize();
        if (!f.startsWith(dataDir) || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            ex.close();
            return;
        }
        send(ex, 200, "application/octet-stream", Files.readAllBytes(f));
        ex.close();
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            decodeForm(q, m);
        }
        if ("POST".equals(ex.getRequestMethod())) {
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct == null || ct.startsWith("application/x-www-form-urlencoded")) {
                decodeForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), m);
            } else if (ct.startsWith("multipart/form-data")) {
                decodeMultipart(ct, readAll(ex.getRequestBody()), m);
            }
        }
        return m;
    }

    private static void decodeForm(String s, Map<String, String> m) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /**
     * Multipart form: text parts become parameters; a file part (one with a filename) is kept as
     * its bytes in ISO-8859-1 under its field name, with the filename under "name.filename"
     * (see saveUpload).
     */
    private static void decodeMultipart(String ct, byte[] body, Map<String, String> m) {
        int bi = ct.indexOf("boundary=");
        if (bi < 0) {
            return;
        }
        String boundary = ct.substring(bi + 9).replace("\"", "").trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int he = part.indexOf("\r\n\r\n");
            if (he < 0) {
                continue;
            }
            String head = part.substring(0, he);
            String data = part.substring(he + 4);
            if (data.endsWith("\r\n")) {
                data = data.substring(0, data.length() - 2);
            }
            java.util.regex.Matcher nm = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!nm.find()) {
                continue;
            }
            String name = nm.group(1);
            java.util.regex.Matcher fm = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (fm.find()) {
                m.put(name, data);
                m.put(name + ".filename", fm.group(1));
            } else {
                m.put(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Stores the uploaded file part "upfile" under resource/dir/ with a fresh name and returns
     * that name, or null when the request has no file.
     */
    String saveUpload(Map<String, String> p, String dir) {
        String data = p.get("upfile");
        if (data == null) {
            return null;
        }
        String fn = p.getOrDefault("upfile.filename", "");
        String ext = fn.lastIndexOf('.') >= 0 ? fn.substring(fn.lastIndexOf('.')) : "";
        String name = store.randomHex(8) + ext;
        try {
            Path d = dataDir.resolve("resource").resolve(dir);
            Files.createDirectories(d);
            Files.write(d.resolve(name), data.getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return name;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(body);
            }
        }
    }
}
