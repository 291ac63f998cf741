package zozostub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the minibar boxes' side of the box channel (the app's HZXFrameMgr): a TCP port on
 * the box host where each connection plays the box that logs in on it.
 *
 * Client frames (FF A1 sum xor type ...): 0x25 negotiation (phone16 at 5) gets 0x26 with an
 * 8-letter session at 5-12; 0x23 login (phone16 at 5, 02, "abcdefgh" at 22, crypt(session +
 * password + "abcdefgh") at 30-61, device id space-padded at 62-77) gets 0x2A when the device
 * and its password match; 0x41 open-box (msgid 5-8, phone16 9-24, session 25-32, device 33-48,
 * 1 at 49, door at 50, crypt(bytes 4..50)[0:8] at 51-58) opens that door. When a door is closed
 * ({@link HotelApi#closeDoor}) the box reports 0x42: status 1 at 49, the door count n at 50 and
 * n (door, state) pairs from 51, state 2 = closed, 1 = open. Heartbeats FF FE 00 get FF FD 00.
 */
final class BoxChannel {

    /** What the box channel needs from the hotel's state. */
    interface Boxes {
        /** The password of the box with this device id, or null if there is none. */
        String password(String deviceid);

        /** The box's doors: true = open. */
        boolean[] doors(String deviceid);

        /** The app opened a door of the box. */
        void opened(String deviceid, int door);
    }

    private final Boxes boxes;
    private final ServerSocket server;
    private final List<Conn> conns = new ArrayList<>();

    BoxChannel(String host, Boxes boxes) throws IOException {
        this.boxes = boxes;
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getByName(host), 0));
        Thread t = new Thread(this::acceptLoop, "box-channel");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return server.getLocalPort();
    }

    void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // closing anyway
        }
        synchronized (conns) {
            for (Conn c : conns) {
                c.close();
            }
            conns.clear();
        }
    }

    /** Every connection logged in as this box reports its doors. */
    void reportDoors(String deviceid) {
        List<Conn> to = new ArrayList<>();
        synchronized (conns) {
            for (Conn c : conns) {
                if (deviceid.equals(c.deviceid)) {
                    to.add(c);
                }
            }
        }
        boolean[] open = boxes.doors(deviceid);
        for (Conn c : to) {
            c.send(stateFrame(open));
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Conn c = new Conn(s);
                synchronized (conns) {
                    conns.add(c);
                }
                Thread t = new Thread(c::readLoop, "box-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private final class Conn {
        final Socket socket;
        String session;
        String deviceid;

        Conn(Socket socket) {
            this.socket = socket;
        }

        void readLoop() {
            try (InputStream in = socket.getInputStream()) {
                ByteArrayOutputStream cur = null;
                boolean handled = false;
                int b;
                while ((b = in.read()) >= 0) {
                    if (b == 0xff) {
                        cur = new ByteArrayOutputStream();
                        handled = false;
                    }
                    if (cur == null || handled) {
                        continue;
                    }
                    cur.write(b);
                    byte[] f = cur.toByteArray();
                    if (complete(f)) {
                        handled = true;
                        handle(f);
                    }
                }
            } catch (IOException e) {
                // the app went away
            } finally {
                close();
                synchronized (conns) {
                    conns.remove(this);
                }
            }
        }

        /** A frame is handled once the bytes its type needs have arrived. */
        private boolean complete(byte[] f) {
            if (f.length >= 3 && (f[1] & 0xff) >= 0xf0) {
                return true;
            }
            if (f.length < 5) {
                return false;
            }
            switch (f[4]) {
                case 0x25:
                    return f.length >= 22;
                case 0x23:
                    return f.length >= 79;
                case 0x41:
                    return f.length >= 60;
                default:
                    return true;
            }
        }

        private void handle(byte[] f) {
            if ((f[1] & 0xff) >= 0xf0) {
                if ((f[1] & 0xff) == 0xfe) {
                    send(new byte[]{(byte) 0xff, (byte) 0xfd, 0});
                }
                return;
            }
            switch (f[4]) {
                case 0x25: {
                    session = randomLetters(8);
                    byte[] r = new byte[14];
                    r[0] = (byte) 0xff;
                    r[1] = (byte) 0xa1;
                    r[4] = 0x26;
                    System.arraycopy(session.getBytes(StandardCharsets.US_ASCII), 0, r, 5, 8);
                    send(checksum(r));
                    break;
                }
                case 0x23: {
                    String dev = new String(f, 62, 16, StandardCharsets.US_ASCII).trim();
                    String pwd = boxes.password(dev);
                    String sent = new String(f, 30, 32, StandardCharsets.US_ASCII);
                    String salt = new String(f, 22, 8, StandardCharsets.US_ASCII);
                    if (session != null && pwd != null && sent.equals(Crypt.crypt(session + pwd + salt))) {
                        deviceid = dev;
                        send(checksum(new byte[]{(byte) 0xff, (byte) 0xa1, 0, 0, 0x2a, 'O', 'K', 0}));
                    }
                    break;
                }
                case 0x41: {
                    String dev = new String(f, 33, 16, StandardCharsets.US_ASCII).trim();
                    String ses = new String(f, 25, 8, StandardCharsets.US_ASCII);
                    String check = Crypt.crypt(new String(f, 4, 47, StandardCharsets.UTF_8)).substring(0, 8);
                    if (dev.equals(deviceid) && ses.equals(session) && f[49] == 1
                            && check.equals(new String(f, 51, 8, StandardCharsets.US_ASCII))) {
                        boxes.opened(dev, f[50]);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        synchronized void send(byte[] frame) {
            try {
                OutputStream o = socket.getOutputStream();
                o.write(frame);
                o.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already gone
            }
        }
    }

    /** 0x42: filler up to 48 (no 00 or FF: the app's decoder ends a frame at the first 00 from 27). */
    static byte[] stateFrame(boolean[] open) {
        int n = open.length;
        byte[] r = new byte[51 + 2 * n + 1];
        r[0] = (byte) 0xff;
        r[1] = (byte) 0xa1;
        r[4] = 0x42;
        for (int i = 5; i < 49; i++) {
            r[i] = 0x20;
        }
        r[49] = 1;
        r[50] = (byte) n;
        for (int d = 0; d < n; d++) {
            r[51 + 2 * d] = (byte) (d + 1);
            r[52 + 2 * d] = (byte) (open[d] ? 1 : 2);
        }
        return checksum(r);
    }

    /** [2] byte sum and [3] xor over bytes 4..len-2, an FF result stored as 0. */
    static byte[] checksum(byte[] r) {
        byte sum = 0;
        byte xor = 0;
        for (int i = 4; i < r.length - 1; i++) {
            sum += r[i];
            xor ^= r[i];
        }
        r[2] = sum == (byte) 0xff ? 0 : sum;
        r[3] = xor == (byte) 0xff ? 0 : xor;
        return r;
    }

    private static final java.security.SecureRandom RANDOM = new java.security.SecureRandom();

    private static String randomLetters(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append((char) ('a' + RANDOM.nextInt(26)));
        }
        return sb.toString();
    }
}
