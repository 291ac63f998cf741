package com.pelmevex.zozo.posts;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

import zozostub.StubServer;

/**
 * Test helper: another person using the server from their own phone, speaking the app's HTTP
 * protocol to the stub directly (log in, post, like, comment, befriend).
 */
final class OtherUser {

    static final String PASSWORD = "secret9";

    final StubServer server;
    final long gk;
    final String session;

    private OtherUser(StubServer server, long gk, String session) {
        this.server = server;
        this.gk = gk;
        this.session = session;
    }

    static OtherUser register(StubServer server, String phone, String name) throws Exception {
        server.addUser(phone, PASSWORD, name);
        JSONObject r = call(server, "jxapi/login.php", "type", "loginbyphone", "phone", phone,
                "password", md5(md5(PASSWORD) + "YOUR_PASSWORD_SALT"));
        return new OtherUser(server, r.getLong("globalkey"), r.getString("session"));
    }

    /** The app's own user, speaking from the test with the app's session. */
    static OtherUser of(StubServer server, long gk, String session) {
        return new OtherUser(server, gk, session);
    }

    /** A request as this user (globalkey and session added). */
    JSONObject call(String path, Object... kv) throws Exception {
        Object[] all = new Object[kv.length + 4];
        System.arraycopy(kv, 0, all, 0, kv.length);
        all[kv.length] = "globalkey";
        all[kv.length + 1] = gk;
        all[kv.length + 2] = "session";
        all[kv.length + 3] = session;
        return call(server, path, all);
    }

    /** Posts a text to the square and the friends' circle; returns its did. */
    long post(String content) throws Exception {
        JSONObject r = call("jxapi/roomdiscu.php", "type", "crediscuz", "content", content, "url", "",
                "roomid", 0, "mode", 0, "visible", 0, "title", "", "locahost", "", "gchang", 1, "pyquan", 1);
        return r.getJSONObject("data").getLong("did");
    }

    /** Publishes a column article (mode 1) on the square; returns its did. */
    long column(String title, String content) throws Exception {
        JSONObject r = call("jxapi/roomdiscu.php", "type", "crediscuz", "content", content, "url", "",
                "roomid", 0, "mode", 1, "visible", 0, "title", title, "locahost", "", "gchang", 1, "pyquan", 0);
        return r.getJSONObject("data").getLong("did");
    }

    /** Posts a video (mode 2) to the square: url is "video,cover" as the app sends it; returns its did. */
    long video(String content, String clip, String cover) throws Exception {
        JSONObject r = call("jxapi/roomdiscu.php", "type", "crediscuz", "content", content, "url", clip + "," + cover,
                "roomid", 0, "mode", 2, "visible", 0, "title", "", "locahost", "", "gchang", 1, "pyquan", 1);
        return r.getJSONObject("data").getLong("did");
    }

    /** Posts a text with a common red packet of yuan for one taker, as C11_TweetSendActivity sends it (redbag.php, way 0). */
    void redbagPost(String content, String yuan, String payPassword) throws Exception {
        call("jxapi/redbag.php", "type", "sendredbag", "way", 0, "mode", 2, "moneytype", 0, "money", yuan,
                "maxpeople", 1, "endtime", System.currentTimeMillis() / 1000 + 86400, "blessing", "", "extext", "",
                "extext2", "", "content", content, "password", md5(md5(payPassword) + "PAY_PWD_SALT_PLACEHOLDER"));
    }

    /** Uploads a file as the app does (multipart part "upfile"); returns the name the server keeps. */
    String upload(String php, String filename, byte[] data) throws Exception {
        String b = "zozo" + System.nanoTime();
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getHttpPort() + "/jxapi/" + php
                + "?globalkey=" + gk + "&session=" + URLEncoder.encode(session, "UTF-8"))
                .openConnection(java.net.Proxy.NO_PROXY);
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        try (OutputStream o = c.getOutputStream()) {
            o.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"upfile\"; filename=\"" + filename
                    + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            o.write(data);
            o.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8)).getString("data");
        }
    }

    /** Both become friends: this user asks, other agrees. */
    void befriend(OtherUser other) throws Exception {
        String code = call("jxapi/member.php", "type", "queryaddfriend", "friendgk", other.gk, "gtype", 1)
                .getString("data");
        other.call("jxapi/member.php", "type", "agreebefriend", "friendgk", gk, "seccode", code, "gtype", 1);
    }

    static JSONObject call(StubServer server, String path, Object... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(String.valueOf(kv[i]), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getHttpPort() + "/" + path)
                .openConnection(java.net.Proxy.NO_PROXY);
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        byte[] bytes;
        try (InputStream in = c.getInputStream()) {
            bytes = readAll(in);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.endsWith("z.php") || name.equals("login.php") || name.equals("topiclist.php")) {
            bytes = readAll(new GZIPInputStream(new ByteArrayInputStream(bytes)));
        }
        return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            bo.write(b, 0, n);
        }
        return bo.toByteArray();
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
