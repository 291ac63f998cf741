package zozostub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The TCP chat channel (frames as in FrameCodec), one thread per connection.
 *
 * Handshake: 0x25 (gk) -> 0x26 with a fresh 4-letter tag; 0x28 login whose 32-character password
 * must equal crypt(pwdHash + tag), pwdHash being the "password" value login.php checks -> 0x2A with
 * a fresh 2-letter session. A wrong password, an unknown gk or a login without negotiation closes
 * the connection. A new login of a user who is already connected sends 0x21 (that user's gk, the
 * old connection's session, the new login's device type) to the old connection and closes it.
 * FF FE is answered with FF FD. Message frames (type >= 0x30) are acked with FC(msgid) and relayed
 * by togk unchanged; for a user who is not connected, one-to-one frames are kept for offmsg.php.
 * Room frames (0x6E..0x78, togk = room id) go to the other connected members with a server sid
 * and are kept as the room's history (offmsg.php roomoffline / roomhist);
 * an unknown room gets FB(msgid, 1). 0x29 with the right session logs out and closes.
 * A company invitation relayed (message centre notice 102, 4D "a{...\"d\":comid...}") is kept for
 * oacom.php invitereply.
 */
final class ChatServer {

    private static final int IDLE_TIMEOUT_MS = 6 * 60 * 1000;
    private static final Pattern COMPANY_INVITE = Pattern.compile("^a\\{.*\"d\":(\\d+)");

    private final Store store;
    private final ServerSocket server;
    private final Map<Long, Conn> online = new HashMap<>();
    private final List<Conn> all = new ArrayList<>();
    private volatile boolean running = true;

    ChatServer(Store store, int port) throws IOException {
        this.store = store;
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    int port() {
        return server.getLocalPort();
    }

    void start() {
        Thread t = new Thread(() -> {
            while (running) {
                try {
                    Socket s = server.accept();
                    Conn c = new Conn(s);
                    synchronized (this) {
                        all.add(c);
                    }
                    Thread ct = new Thread(c::run, "chat-" + s.getPort());
                    ct.setDaemon(true);
                    ct.start();
                } catch (IOException e) {
                    if (running) {
                        e.printStackTrace();
                    }
                }
            }
        }, "chat-accept");
        t.setDaemon(true);
        t.start();
    }

    void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        List<Conn> copy;
        synchronized (this) {
            copy = new ArrayList<>(all);
        }
        for (Conn c : copy) {
            c.close();
        }
    }

    /** True while gk has a logged-in connection. */
    synchronized boolean isOnline(long gk) {
        return online.containsKey(gk);
    }

    private final class Conn {
        final Socket socket;
        final OutputStream out;
        long gk;
        byte[] tag;
        byte[] session;
        boolean loggedIn;

        Conn(Socket s) throws IOException {
            socket = s;
            socket.setSoTimeout(IDLE_TIMEOUT_MS);
            out = s.getOutputStream();
        }

        void run() {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            try (InputStream in = socket.getInputStream()) {
                int n;
                while ((n = in.read(chunk)) > 0) {
                    buf.write(chunk, 0, n);
                    for (byte[] f : FrameCodec.split(buf)) {
                        if (!handle(f)) {
                            return;
                        }
                    }
                }
            } catch (SocketTimeoutException e) {
                log("idle timeout gk=" + gk);
            } catch (IOException e) {
                // connection gone
            } finally {
                close();
            }
        }

        /** Returns false to end the connection. */
        boolean handle(byte[] f) {
            int func = f[1] & 0xFF;
            if (func >= 0xF0 && func <= 0xFE) {
                if (func == 0xFE) {
                    write(FrameCodec.heartAnswer());
                } else if (func == 0xFC) {
                    log("ack from gk=" + gk + " msgid=" + FrameCodec.unpack(f, 2));
                }
                return true;
            }
            if (!FrameCodec.checksumOk(f)) {
                log("bad checksum, frame dropped");
                return true;
            }
            int type = f[4] & 0xFF;
            switch (type) {
                case 0x25:
                    gk = FrameCodec.unpack(f, 5);
                    tag = store.randomLetters(4);
                    write(FrameCodec.negoAnswer(tag));
                    return true;
                case 0x28:
                    return login(f);
                case 0x29:
                    if (loggedIn && FrameCodec.unpack(f, 5) == gk && f[10] == session[0] && f[11] == session[1]) {
                        log("logout gk=" + gk);
                        return false;
                    }
                    return true;
                default:
                    if (type >= 0x30 && loggedIn && f.length >= 29) {
                        message(f, type);
                    }
                    return true;
            }
        }

        boolean login(byte[] f) {
            if (tag == null || f.length < 45) {
                return false;
            }
            long lgk = FrameCodec.unpack(f, 5);
            Store.User u = store.user(lgk);
            String pwd = new String(f, 10, 32, StandardCharsets.US_ASCII);
            if (u == null || lgk != gk || !pwd.equals(Crypt.crypt(u.pwdHash + new String(tag, StandardCharsets.US_ASCII)))) {
                log("login refused gk=" + lgk);
                return false;
            }
            byte devType = f[43];
            Conn old;
            synchronized (ChatServer.this) {
                old = online.get(gk);
                session = store.randomLetters(2);
                loggedIn = true;
                online.put(gk, this);
            }
            if (old != null && old != this) {
                old.write(FrameCodec.kick(gk, old.session, devType));
                old.close();
            }
            write(FrameCodec.loginAnswer(session));
            log("login gk=" + gk);
            return true;
        }

        void message(byte[] f, int type) {
            long msgid = FrameCodec.unpack(f, 5);
            long to = FrameCodec.unpack(f, 15);
            if (FrameCodec.isRoomType(type)) {
                Store.Room room = store.room(to);
                if (room == null) {
                    write(FrameCodec.ackError(msgid, 1));
                    return;
                }
                long sid = store.nextRoomSid(room);
                byte[] out = FrameCodec.roomDelivery(f, sid);
                store.addRoomHistory(room, offMsg(f, type, sid));
                for (long m : store.roomMembers(room)) {
                    if (m != gk) {
                        Conn c = conn(m);
                        if (c != null) {
                            c.write(out);
                        }
                    }
                }
                write(FrameCodec.ack(msgid));
                return;
            }
            if (store.blocks(to, gk)) {
                write(FrameCodec.ackError(msgid, 12));
                return;
            }
            Matcher invite = COMPANY_INVITE.matcher(type == 0x4D ? offMsg(f, type, 0).msg : "");
            if (invite.find()) {
                store.inviteToCompany(Long.parseLong(invite.group(1)), to);
            }
            Conn c = conn(to);
            if (c != null) {
                c.write(f);
            } else if (store.user(to) != null) {
                // storeOffline gives it its sid
                store.storeOffline(to, offMsg(f, type, 0));
            } else {
                write(FrameCodec.ackError(msgid, 1));
                return;
            }
            write(FrameCodec.ack(msgid));
        }

        /** The frame as an offline/history item (body decoded), with sid. */
        Store.OffMsg offMsg(byte[] f, int type, long sid) {
            Store.OffMsg m = new Store.OffMsg();
            m.sid = sid;
            m.from = FrameCodec.unpack(f, 10);
            m.msgid = FrameCodec.unpack(f, 5);
            m.date = FrameCodec.unpack(f, 20);
            m.type = type;
            m.control = f[27];
            byte[] body = Arrays.copyOfRange(f, 28, f.length - 1);
            if (f[1] == FrameCodec.ENC_D1) {
                body = FrameCodec.decodeD1(body);
            }
            m.msg = new String(body, StandardCharsets.UTF_8);
            return m;
        }

        Conn conn(long who) {
            synchronized (ChatServer.this) {
                return online.get(who);
            }
        }

        void write(byte[] f) {
            synchronized (out) {
                try {
                    out.write(f);
                    out.flush();
                } catch (IOException e) {
                    // the reader side notices the closed socket
                }
            }
        }

        void close() {
            synchronized (ChatServer.this) {
                if (online.get(gk) == this) {
                    online.remove(gk);
                }
                all.remove(this);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void log(String s) {
        System.out.println("[chat] " + s);
    }
}
