package zozostub;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: a second user on the stub's chat channel, logged in with the app's handshake
 * (0x25, then 0x28 with crypt(password hash + tag)). It sends message frames as the app lays them
 * out (D1 body for the types the app encodes), acks every frame it receives and keeps the
 * message frames (type >= 0x30) with their decoded body.
 */
public final class ChatPeer implements Closeable {

    /** A message frame received by the peer. */
    public static final class Msg {
        public final int type;
        public final long msgid;
        public final long from;
        public final long to;
        public final int control;
        public final String body;

        Msg(byte[] f) {
            type = f[4] & 0xFF;
            msgid = FrameCodec.unpack(f, 5);
            from = FrameCodec.unpack(f, 10);
            to = FrameCodec.unpack(f, 15);
            control = f[27];
            byte[] raw = Arrays.copyOfRange(f, 28, f.length - 1);
            if (f[1] == FrameCodec.ENC_D1) {
                raw = FrameCodec.decodeD1(raw);
            }
            body = new String(raw, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return Integer.toHexString(type) + " " + from + "->" + to + " #" + msgid + " " + body;
        }
    }

    private final Socket socket;
    private final OutputStream out;
    private final long gk;
    private final byte[] session;
    private final List<Msg> received = new ArrayList<>();
    private final List<Long> acked = new ArrayList<>();
    private long nextMsgid = 1000;
    private StubServer server;
    private String webSession = "";

    private ChatPeer(Socket socket, long gk, byte[] session) throws IOException {
        this.socket = socket;
        this.out = socket.getOutputStream();
        this.gk = gk;
        this.session = session;
    }

    /** Logs gk in with its plain password; returns once the server has answered with 0x2A. */
    public static ChatPeer login(StubServer server, long gk, String plainPassword) throws IOException {
        Socket s = new Socket(InetAddress.getLoopbackAddress(), server.getChatPort());
        s.setSoTimeout(10000);
        InputStream in = s.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] session = Arrays.copyOfRange(handshake(s, in, buf, gk, plainPassword, "chatpeer00000001", 2), 5, 7);
        s.setSoTimeout(0);
        ChatPeer p = new ChatPeer(s, gk, session);
        p.server = server;
        Thread t = new Thread(() -> p.readLoop(in, buf), "chatpeer-" + gk);
        t.setDaemon(true);
        t.start();
        return p;
    }

    /**
     * The app's login handshake for gk on s: 0x25 negotiation, then 0x28 with crypt(password hash
     * + tag), the device token and the device kind (byte 43); returns the server's 0x2A answer.
     */
    static byte[] handshake(Socket s, InputStream in, ByteArrayOutputStream buf, long gk, String plainPassword,
            String deviceToken, int kind) throws IOException {
        OutputStream out = s.getOutputStream();
        byte[] nego = head(11, 0x25);
        FrameCodec.pack(gk, nego, 5);
        FrameCodec.checksum(nego);
        out.write(nego);
        byte[] tag = Arrays.copyOfRange(read(in, buf, 0x26), 5, 9);

        byte[] token = deviceToken.getBytes(StandardCharsets.US_ASCII);
        byte[] login = head(10 + 32 + 2 + token.length + 1, 0x28);
        FrameCodec.pack(gk, login, 5);
        String pwd = Crypt.crypt(Crypt.loginPassword(plainPassword) + new String(tag, StandardCharsets.US_ASCII));
        System.arraycopy(pwd.getBytes(StandardCharsets.US_ASCII), 0, login, 10, 32);
        login[42] = 1;
        login[43] = (byte) kind;
        System.arraycopy(token, 0, login, 44, token.length);
        FrameCodec.checksum(login);
        out.write(login);
        return read(in, buf, 0x2A);
    }

    /**
     * Sends a message frame of this type to togk, as the app would (D1 body for a n w u h i),
     * and returns its msgid.
     */
    public long send(int type, long togk, String body, int control) throws IOException {
        long msgid;
        synchronized (this) {
            msgid = nextMsgid++;
        }
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        boolean d1 = "anwuhi".indexOf(type) >= 0;
        if (d1) {
            data = FrameCodec.encodeD1(data);
        }
        byte[] f = head(28 + data.length + 1, type);
        if (d1) {
            f[1] = FrameCodec.ENC_D1;
        }
        FrameCodec.pack(msgid, f, 5);
        FrameCodec.pack(gk, f, 10);
        FrameCodec.pack(togk, f, 15);
        FrameCodec.pack(System.currentTimeMillis() / 1000, f, 20);
        f[25] = session[0];
        f[26] = session[1];
        f[27] = (byte) control;
        System.arraycopy(data, 0, f, 28, data.length);
        FrameCodec.checksum(f);
        write(f);
        return msgid;
    }

    /**
     * Logs this user in to the web API (login.php by phone) so that web() can make the calls a
     * second device would (create a room, invite...).
     */
    public void webLogin(String phone, String plainPassword) throws IOException {
        String r = post("login.php", "type", "loginbyphone", "phone", phone, "password", Crypt.loginPassword(plainPassword));
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"session\":\"([0-9a-f]+)\"").matcher(r);
        if (!m.find()) {
            throw new IOException("web login refused: " + r);
        }
        webSession = m.group(1);
    }

    /** POSTs jxapi/FILE with the pairs kv plus globalkey/session; returns the JSON reply. */
    public String web(String file, String... kv) throws IOException {
        String[] all = Arrays.copyOf(kv, kv.length + 4);
        all[kv.length] = "globalkey";
        all[kv.length + 1] = String.valueOf(gk);
        all[kv.length + 2] = "session";
        all[kv.length + 3] = webSession;
        return post(file, all);
    }

    private String post(String file, String... kv) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(java.net.URLEncoder.encode(kv[i], "UTF-8")).append('=')
                    .append(java.net.URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                "http://127.0.0.1:" + server.getHttpPort() + "/jxapi/" + file).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        byte[] body;
        try (InputStream in = c.getInputStream()) {
            body = in.readAllBytes();
        }
        if (HttpApi.gzipped("/jxapi/" + file)) {
            try (InputStream gz = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(body))) {
                body = gz.readAllBytes();
            }
        }
        return new String(body, StandardCharsets.UTF_8);
    }

    /** GETs a file the server serves (resource/..., download/...). */
    public byte[] download(String path) throws IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                "http://127.0.0.1:" + server.getHttpPort() + "/" + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** The message frames received so far, oldest first. */
    public synchronized List<Msg> received() {
        return new ArrayList<>(received);
    }

    /** True once the server acked this msgid. */
    public synchronized boolean isAcked(long msgid) {
        return acked.contains(msgid);
    }

    private void readLoop(InputStream in, ByteArrayOutputStream buf) {
        byte[] chunk = new byte[4096];
        try {
            for (byte[] f : FrameCodec.split(buf)) {
                handle(f);
            }
            int n;
            while ((n = in.read(chunk)) > 0) {
                buf.write(chunk, 0, n);
                for (byte[] f : FrameCodec.split(buf)) {
                    handle(f);
                }
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void handle(byte[] f) throws IOException {
        int func = f[1] & 0xFF;
        if (func == 0xFC) {
            synchronized (this) {
                acked.add(FrameCodec.unpack(f, 2));
            }
            return;
        }
        if (func >= 0xF0 || f.length < 29 || (f[4] & 0xFF) < 0x30) {
            return;
        }
        Msg m = new Msg(f);
        synchronized (this) {
            received.add(m);
        }
        byte[] ack = new byte[8];
        ack[0] = (byte) 0xFF;
        ack[1] = (byte) 0xFC;
        FrameCodec.pack(m.msgid, ack, 2);
        write(ack);
    }

    private void write(byte[] f) throws IOException {
        synchronized (out) {
            out.write(f);
            out.flush();
        }
    }

    private static byte[] head(int len, int type) {
        byte[] f = new byte[len];
        f[0] = (byte) 0xFF;
        f[1] = FrameCodec.ENC_PLAIN;
        f[4] = (byte) type;
        return f;
    }

    private static byte[] read(InputStream in, ByteArrayOutputStream buf, int type) throws IOException {
        byte[] chunk = new byte[1024];
        while (true) {
            for (byte[] f : FrameCodec.split(buf)) {
                if (f.length > 4 && (f[4] & 0xFF) == type) {
                    return f;
                }
            }
            int n = in.read(chunk);
            if (n <= 0) {
                throw new IOException("chat server closed before frame " + Integer.toHexString(type));
            }
            buf.write(chunk, 0, n);
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
