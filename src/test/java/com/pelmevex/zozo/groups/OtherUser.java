package com.pelmevex.zozo.groups;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import zozostub.StubServer;

/**
 * Another user's app, played by plain HTTP requests to the stub: login.php as the app logs in
 * (password crypt(crypt(pwd)+salt), crypt = MD5 hex), then any php file with globalkey/session.
 */
public final class OtherUser {
    public final StubServer server;
    public final long gk;
    String session;

    public OtherUser(StubServer server, String phone, String pwd) throws Exception {
        this.server = server;
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("type", "loginbyphone");
        p.put("phone", phone);
        p.put("password", md5(md5(pwd) + "YOUR_PASSWORD_SALT"));
        JSONObject r = raw("login.php", p);
        if (r.optInt("status") != 1) {
            throw new AssertionError("login " + r);
        }
        gk = r.optLong("globalkey");
        session = r.optString("session");
    }

    /** POST jxapi/file with type and the given key/values plus globalkey and session. */
    public JSONObject post(String file, String type, Object... kv) throws Exception {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("type", type);
        p.put("globalkey", gk);
        p.put("session", session);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            p.put((String) kv[i], kv[i + 1]);
        }
        return raw(file, p);
    }

    private JSONObject raw(String file, Map<String, Object> p) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : p.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        URL url = new URL("http://127.0.0.1:" + server.getHttpPort() + "/jxapi/" + file);
        HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        }
        byte[] body;
        try (InputStream in = c.getInputStream()) {
            body = in.readAllBytes();
        }
        if (file.endsWith("z.php") || file.equals("login.php")) {
            try (InputStream in = new GZIPInputStream(new java.io.ByteArrayInputStream(body))) {
                body = in.readAllBytes();
            }
        }
        return new JSONObject(new String(body, StandardCharsets.UTF_8));
    }

    static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) sb.append(String.format("%02x", b & 0xFF));
        return sb.toString();
    }
}
