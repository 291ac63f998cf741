/*
 * Stand-in for the maker's native frame library (zozoseckit), which is not available. It builds
 * and parses the chat frames in plain Java. The layout below is the one the in-tree decoder
 * (xframe.PickupFrameDecoder), XFrameConst and HZXFrameMgr's Java builders fix; where they leave
 * a choice, this stand-in decides it, and the test server in stubs/server (zozostub.FrameCodec)
 * follows exactly the same description. D1 here is NOT the product's cipher: it is a simple
 * reversible byte mapping (see encodeD1).
 *
 * Shared frame description (client <-> stubs/server):
 *   Every frame is FF ... 00 and holds no other FF byte.
 *   Control frames (byte[1] in F0..FE, no checksums):
 *     FF FE 00                 heartbeat, client -> server
 *     FF FD 00                 heartbeat answer, server -> client
 *     FF FC <id:5> 00          ACK of message id
 *     FF FB <id:5> err 00      ACK with error code err
 *     FF FA <secs:5> 00        server time
 *   Other frames: [0] FF, [1] encoding A1 (plain) or D1, [2] sum and [3] xor of bytes
 *   [4 .. len-2] (a result of FF is stored as 00), [4] type, then:
 *     25 negotiation  C->S  <gk:5> 00                                         (11 bytes)
 *     26 nego answer  S->C  t0 t1 t2 t3 00       (4-byte tag, no 00/FF)       (10 bytes)
 *     28 login        C->S  <gk:5> <pwd:32 ASCII> logintype devtype <token> 00
 *                           pwd = crypt(md5pwd + tag as text); logintype 1 manual / 2 auto
 *     2A login answer S->C  S0 S1 00             (2-byte session, no 00/FF)   (8 bytes)
 *     29 logout       C->S  <gk:5> S0 S1 00                                   (13 bytes)
 *     21 kick         S->C  <gk:5> S0 S1 devtype 00                           (14 bytes)
 *     messages (type >= 0x30):
 *       <msgid:5>@5 <fromgk:5>@10 <togk:5>@15 <time secs:5>@20 S0 S1@25 control@27 body@28 00
 *       room frames from the server (types 0x6E..0x78) carry one more field right after control:
 *       <sid:5>@28, each PACKDATA byte plus 1 (so 01..80, never 00), and the body starts at @33.
 *       A room frame from the client has no sid (the server assigns it); togk is the room id.
 *   <x:5> is XFrameUtil.PACKDATA (4 bytes with bit 7 cleared, 5th byte = the four top bits).
 *   The body is UTF-8; with encoding D1 it is encodeD1(UTF-8). It never holds 00 or FF.
 *   A frame is at most 8192 bytes.
 *
 * D1 mapping (encodeD1/decodeD1, also used at rest by DBMgr): each byte b becomes x = b ^ 0x5A;
 * x values 00, FE and FF are written as the pair FE 01, FE 02 and FE 03; any other x is written
 * as is. The output therefore never holds 00 or FF, and decodeD1 reverses it.
 */
package com.pelmevex.zozoseckit;

import com.pelmevex.zozo.interf.XFrameHandler;

import java.io.ByteArrayOutputStream;

public class ZzsecWrapper {

    private static final int MAX_FRAME = 8192;
    private static final byte ENC_PLAIN = (byte) 0xA1;
    private static final byte ENC_D1 = (byte) 0xD1;
    private static final int D1_KEY = 0x5A;

    private static ZzsecWrapper inst;

    private XFrameHandler handler;

    private ZzsecWrapper() {
    }

    /**
     * A null handler keeps the handler set by an earlier call.
     */
    public static synchronized ZzsecWrapper instance(XFrameHandler h) {
        if (inst == null) {
            inst = new ZzsecWrapper();
        }
        if (h != null) {
            inst.handler = h;
        }
        return inst;
    }

    public byte[] prepareHeartFrame() {
        return new byte[]{(byte) 0xFF, (byte) 0xFE, 0x00};
    }

    public byte[] prepareAckFrame(long seq) {
        byte[] ret = new byte[8];
        ret[0] = (byte) 0xFF;
        ret[1] = (byte) 0xFC;
        pack(seq, ret, 2);
        ret[7] = 0x00;
        return ret;
    }

    public byte[] prepareNegotiationFrame(long gk) {
        byte[] ret = new byte[11];
        head(ret, ENC_PLAIN, (byte) 0x25);
        pack(gk, ret, 5);
        ret[10] = 0x00;
        checksum(ret);
        return ret;
    }

    public byte[] prepareLoginFrame(long gk, byte[] pwd, int len, byte loginType, byte devType, byte[] token, int tokenLen) {
        if (pwd == null || len != 32 || pwd.length < len || token == null || tokenLen < 0 || token.length < tokenLen) {
            return new byte[0];
        }
        if (!bodyAllowed(pwd, 0, len) || !bodyAllowed(token, 0, tokenLen) || loginType == 0 || devType == 0) {
            return new byte[0];
        }
        byte[] ret = new byte[10 + len + 2 + tokenLen + 1];
        head(ret, ENC_PLAIN, (byte) 0x28);
        pack(gk, ret, 5);
        System.arraycopy(pwd, 0, ret, 10, len);
        ret[10 + len] = loginType;
        ret[11 + len] = devType;
        System.arraycopy(token, 0, ret, 12 + len, tokenLen);
        ret[ret.length - 1] = 0x00;
        checksum(ret);
        return ret;
    }

    public byte[] prepareLogoutFrame(long gk, byte[] session) {
        if (session == null || session.length < 2) {
            return new byte[0];
        }
        byte[] ret = new byte[13];
        head(ret, ENC_PLAIN, (byte) 0x29);
        pack(gk, ret, 5);
        ret[10] = session[0];
        ret[11] = session[1];
        ret[12] = 0x00;
        checksum(ret);
        return ret;
    }

    public byte[] prepareOutFrame(long fromgk, long togk, long msgid, byte stype, byte enc, byte[] session, byte[] body, int bodyLen, byte control, long msgdate) {
        if (session == null || session.length < 2 || body == null || bodyLen < 0 || body.length < bodyLen || control == 0) {
            return new byte[0];
        }
        byte[] payload;
        if (enc == ENC_D1) {
            payload = encodeD1(body, bodyLen);
        } else {
            payload = new byte[bodyLen];
            System.arraycopy(body, 0, payload, 0, bodyLen);
            if (!bodyAllowed(payload, 0, payload.length)) {
                return new byte[0];
            }
        }
        int total = 29 + payload.length;
        if (total > MAX_FRAME) {
            return new byte[0];
        }
        byte[] ret = new byte[total];
        head(ret, enc, stype);
        pack(msgid, ret, 5);
        pack(fromgk, ret, 10);
        pack(togk, ret, 15);
        pack(msgdate, ret, 20);
        ret[25] = session[0];
        ret[26] = session[1];
        ret[27] = control;
        System.arraycopy(payload, 0, ret, 28, payload.length);
        ret[total - 1] = 0x00;
        checksum(ret);
        return ret;
    }

    /**
     * Parses one whole frame (FF .. 00) and calls the matching handler method.
     */
    public void processFrame(byte[] frame, int len) {
        XFrameHandler h = handler;
        if (h == null || frame == null) {
            return;
        }
        if (len > frame.length) {
            len = frame.length;
        }
        if (len < 3 || frame[0] != (byte) 0xFF) {
            h.onHandleErrorFrame(1);
            return;
        }
        int func = frame[1] & 0xFF;
        if (func >= 0xF0 && func <= 0xFE) {
            switch (func) {
                case 0xFD:
                case 0xFE:
                    h.onHandleHeartFrame();
                    return;
                case 0xFC:
                    if (len >= 8) {
                        h.onHandleAckFrame(unpack(frame, 2));
                        return;
                    }
                    break;
                case 0xFB:
                    if (len >= 9) {
                        h.onHandleAckErrorFrame(unpack(frame, 2), frame[7]);
                        return;
                    }
                    break;
                case 0xFA:
                    if (len >= 8) {
                        h.onHandleTimeFrame(unpack(frame, 2));
                        return;
                    }
                    break;
                default:
                    h.onHandleUnknownFrame(copy(frame, 0, len));
                    return;
            }
            h.onHandleErrorFrame(2);
            return;
        }
        if (len < 6) {
            h.onHandleErrorFrame(2);
            return;
        }
        if (!checksumMatches(frame, len)) {
            h.onHandleErrorFrame(3);
            return;
        }
        byte enc = frame[1];
        int type = frame[4] & 0xFF;
        if (type == 0x26) {
            h.onHandleFrame_NegoRsp(copy(frame, 5, len - 6));
        } else if (type == 0x2A) {
            h.onHandleFrame_LoginRsp(copy(frame, 5, len - 6));
        } else if (type == 0x21) {
            if (len < 14) {
                h.onHandleErrorFrame(2);
                return;
            }
            h.onHandleFrame_KickOut(unpack(frame, 5), copy(frame, 10, 2), frame[12]);
        } else if ((type >= 0x30 && type <= 0x5A) || (type >= 0x61 && type <= 0x6A)) {
            if (len < 29) {
                h.onHandleErrorFrame(2);
                return;
            }
            byte[] body = body(enc, frame, 28, len - 1);
            h.onHandleGenerelFrame((byte) type, enc, unpack(frame, 5), unpack(frame, 10), unpack(frame, 15),
                    unpack(frame, 20), frame[27], body, body.length);
        } else if (type >= 0x6E && type <= 0x78) {
            if (len < 34) {
                h.onHandleErrorFrame(2);
                return;
            }
            byte[] sid = new byte[5];
            for (int i = 0; i < 5; i++) {
                sid[i] = (byte) (frame[28 + i] - 1);
            }
            byte[] body = body(enc, frame, 33, len - 1);
            h.onHandleRoomFrame((byte) type, enc, unpack(frame, 5), unpack(frame, 10), unpack(frame, 15),
                    unpack(frame, 20), unpack(sid, 0), frame[27], body, body.length);
        } else {
            h.onHandleUnknownFrame(copy(frame, 0, len));
        }
    }

    public byte[] encodeD1(byte[] data, int len) {
        if (data == null) {
            return new byte[0];
        }
        if (len > data.length) {
            len = data.length;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(len + 8);
        for (int i = 0; i < len; i++) {
            int x = (data[i] ^ D1_KEY) & 0xFF;
            if (x == 0x00) {
                out.write(0xFE);
                out.write(0x01);
            } else if (x == 0xFE) {
                out.write(0xFE);
                out.write(0x02);
            } else if (x == 0xFF) {
                out.write(0xFE);
                out.write(0x03);
            } else {
                out.write(x);
            }
        }
        return out.toByteArray();
    }

    public byte[] decodeD1(byte[] data, int len) {
        if (data == null) {
            return new byte[0];
        }
        if (len > data.length) {
            len = data.length;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(len);
        for (int i = 0; i < len; i++) {
            int x = data[i] & 0xFF;
            if (x == 0xFE && i + 1 < len) {
                int e = data[++i] & 0xFF;
                x = e == 0x01 ? 0x00 : (e == 0x02 ? 0xFE : 0xFF);
            }
            out.write(x ^ D1_KEY);
        }
        return out.toByteArray();
    }

    private byte[] body(byte enc, byte[] frame, int from, int end) {
        byte[] raw = copy(frame, from, end - from);
        if (enc == ENC_D1) {
            return decodeD1(raw, raw.length);
        }
        return raw;
    }

    private static void head(byte[] buf, byte enc, byte type) {
        buf[0] = (byte) 0xFF;
        buf[1] = enc;
        buf[4] = type;
    }

    private static boolean bodyAllowed(byte[] b, int off, int len) {
        for (int i = off; i < off + len; i++) {
            if (b[i] == 0x00 || b[i] == (byte) 0xFF) {
                return false;
            }
        }
        return true;
    }

    private static byte[] copy(byte[] src, int off, int len) {
        byte[] r = new byte[Math.max(len, 0)];
        System.arraycopy(src, off, r, 0, r.length);
        return r;
    }

    private static byte[] sums(byte[] buf, int len) {
        byte sum = 0;
        byte xor = 0;
        for (int i = 4; i < len - 1; i++) {
            sum += buf[i];
            xor ^= buf[i];
        }
        if (sum == (byte) 0xFF) {
            sum = 0;
        }
        if (xor == (byte) 0xFF) {
            xor = 0;
        }
        return new byte[]{sum, xor};
    }

    private static void checksum(byte[] buf) {
        byte[] s = sums(buf, buf.length);
        buf[2] = s[0];
        buf[3] = s[1];
    }

    private static boolean checksumMatches(byte[] buf, int len) {
        byte[] s = sums(buf, len);
        return buf[2] == s[0] && buf[3] == s[1];
    }

    /**
     * XFrameUtil.PACKDATA written at buf[off..off+4].
     */
    private static void pack(long v, byte[] buf, int off) {
        int b0 = (int) ((v >> 24) & 0xFF);
        int b1 = (int) ((v >> 16) & 0xFF);
        int b2 = (int) ((v >> 8) & 0xFF);
        int b3 = (int) (v & 0xFF);
        buf[off] = (byte) (b0 & 0x7F);
        buf[off + 1] = (byte) (b1 & 0x7F);
        buf[off + 2] = (byte) (b2 & 0x7F);
        buf[off + 3] = (byte) (b3 & 0x7F);
        buf[off + 4] = (byte) (((b0 >> 7) << 3) | ((b1 >> 7) << 2) | ((b2 >> 7) << 1) | (b3 >> 7));
    }

    /**
     * XFrameUtil.UNPACKDATA of buf[off..off+4], as an unsigned 32-bit value.
     */
    private static long unpack(byte[] buf, int off) {
        int p = buf[off + 4];
        long b0 = (buf[off] & 0x7F) | (((p >> 3) & 1) << 7);
        long b1 = (buf[off + 1] & 0x7F) | (((p >> 2) & 1) << 7);
        long b2 = (buf[off + 2] & 0x7F) | (((p >> 1) & 1) << 7);
        long b3 = (buf[off + 3] & 0x7F) | ((p & 1) << 7);
        return (b0 << 24) | (b1 << 16) | (b2 << 8) | b3;
    }
}
