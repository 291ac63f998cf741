package zozostub;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat frame layout, the same as the app-side stand-in
 * stubs/client/com/pelmevex/zozoseckit/ZzsecWrapper.java (keep both in step):
 *
 *   Every frame is FF ... 00 and holds no other FF byte.
 *   Control frames (byte[1] in F0..FE, no checksums):
 *     FF FE 00 heartbeat (client) · FF FD 00 heartbeat answer (server)
 *     FF FC <id:5> 00 ACK · FF FB <id:5> err 00 ACK with error · FF FA <secs:5> 00 time
 *   Other frames: [1] encoding A1 plain / D1, [2] sum and [3] xor of bytes [4 .. len-2]
 *   (a result of FF is stored as 00), [4] type:
 *     25 negotiation  C->S  <gk:5> 00                                          11 bytes
 *     26 nego answer  S->C  t0 t1 t2 t3 00    (tag, no 00/FF)                  10 bytes
 *     28 login        C->S  <gk:5> <pwd:32> logintype devtype <token> 00
 *     2A login answer S->C  S0 S1 00          (session, no 00/FF)               8 bytes
 *     29 logout       C->S  <gk:5> S0 S1 00                                    13 bytes
 *     21 kick         S->C  <gk:5> S0 S1 devtype 00                            14 bytes
 *     type >= 0x30    <msgid:5>@5 <fromgk:5>@10 <togk:5>@15 <time:5>@20 S0 S1@25 control@27
 *                     body@28 00. Room frames sent by the server (0x6E..0x78) put <sid:5> at
 *                     @28 with every byte plus 1, and the body at @33. togk of a room frame is
 *                     the room id.
 *   <x:5> = PACKDATA: 4 big-endian bytes with bit 7 cleared, 5th byte = the four top bits.
 *   D1 body: every byte b gives x = b ^ 0x5A; x = 00 / FE / FF is written FE 01 / FE 02 / FE 03.
 */
final class FrameCodec {

    static final byte ENC_PLAIN = (byte) 0xA1;
    static final byte ENC_D1 = (byte) 0xD1;
    static final int MAX_FRAME = 8192;

    private FrameCodec() {
    }

    static boolean isRoomType(int type) {
        return type >= 0x6E && type <= 0x78;
    }

    /**
     * Splits buffered input into whole frames. Bytes before the first FF are dropped; a frame
     * cut by the next FF is dropped too. The incomplete tail stays in the buffer.
     */
    static List<byte[]> split(ByteArrayOutputStream buf) {
        List<byte[]> out = new ArrayList<>();
        byte[] d = buf.toByteArray();
        int pos = 0;
        while (true) {
            int begin = -1;
            for (int i = pos; i < d.length; i++) {
                if (d[i] == (byte) 0xFF) {
                    begin = i;
                    break;
                }
            }
            if (begin < 0) {
                pos = d.length;
                break;
            }
            int next = -1;
            for (int i = begin + 1; i < d.length; i++) {
                if (d[i] == (byte) 0xFF) {
                    next = i;
                    break;
                }
            }
            int limit = next < 0 ? d.length : next;
            int len = frameLength(d, begin, limit);
            if (len > 0) {
                byte[] f = new byte[len];
                System.arraycopy(d, begin, f, 0, len);
                out.add(f);
                pos = begin + len;
            } else if (next >= 0) {
                pos = next;
            } else {
                pos = begin;
                break;
            }
        }
        byte[] rest = new byte[d.length - pos];
        System.arraycopy(d, pos, rest, 0, rest.length);
        buf.reset();
        buf.write(rest, 0, rest.length);
        return out;
    }

    /** Length of the frame at d[begin], or 0 when it is not complete before limit. */
    private static int frameLength(byte[] d, int begin, int limit) {
        int avail = limit - begin;
        if (avail < 3) {
            return 0;
        }
        int func = d[begin + 1] & 0xFF;
        int fixed = 0;
        if (func >= 0xF0 && func <= 0xFE) {
            switch (func) {
                case 0xFE:
                case 0xFD:
                    fixed = 3;
                    break;
                case 0xFC:
                case 0xFA:
                    fixed = 8;
                    break;
                case 0xFB:
                    fixed = 9;
                    break;
                default:
                    return 0;
            }
        } else {
            if (avail < 6) {
                return 0;
            }
            int type = d[begin + 4] & 0xFF;
            if (type == 0x25) {
                fixed = 11;
            } else if (type == 0x29) {
                fixed = 13;
            } else if (type == 0x21) {
                fixed = 14;
            } else {
                int from = type >= 0x30 ? 27 : (type == 0x28 ? 10 : (type == 0x26 || type == 0x2A ? 4 : 5));
                for (int i = begin + from; i < limit; i++) {
                    if (d[i] == 0x00) {
                        return i - begin + 1;
                    }
                }
                return 0;
            }
        }
        if (avail < fixed || d[begin + fixed - 1] != 0x00) {
            return 0;
        }
        return fixed;
    }

    static byte[] sums(byte[] f, int len) {
        byte sum = 0;
        byte xor = 0;
        for (int i = 4; i < len - 1; i++) {
            sum += f[i];
            xor ^= f[i];
        }
        if (sum == (byte) 0xFF) {
            sum = 0;
        }
        if (xor == (byte) 0xFF) {
            xor = 0;
        }
        return new byte[]{sum, xor};
    }

    static void checksum(byte[] f) {
        byte[] s = sums(f, f.length);
        f[2] = s[0];
        f[3] = s[1];
    }

    static boolean checksumOk(byte[] f) {
        byte[] s = sums(f, f.length);
        return f[2] == s[0] && f[3] == s[1];
    }

    static void pack(long v, byte[] buf, int off) {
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

    static long unpack(byte[] buf, int off) {
        int p = buf[off + 4];
        long b0 = (buf[off] & 0x7F) | (((p >> 3) & 1) << 7);
        long b1 = (buf[off + 1] & 0x7F) | (((p >> 2) & 1) << 7);
        long b2 = (buf[off + 2] & 0x7F) | (((p >> 1) & 1) << 7);
        long b3 = (buf[off + 3] & 0x7F) | ((p & 1) << 7);
        return (b0 << 24) | (b1 << 16) | (b2 << 8) | b3;
    }

    private static byte[] head(int len, byte type) {
        byte[] f = new byte[len];
        f[0] = (byte) 0xFF;
        f[1] = ENC_PLAIN;
        f[4] = type;
        return f;
    }

    static byte[] heartAnswer() {
        return new byte[]{(byte) 0xFF, (byte) 0xFD, 0x00};
    }

    static byte[] ack(long msgid) {
        byte[] f = new byte[8];
        f[0] = (byte) 0xFF;
        f[1] = (byte) 0xFC;
        pack(msgid, f, 2);
        return f;
    }

    static byte[] ackError(long msgid, int err) {
        byte[] f = new byte[9];
        f[0] = (byte) 0xFF;
        f[1] = (byte) 0xFB;
        pack(msgid, f, 2);
        f[7] = (byte) err;
        return f;
    }

    static byte[] negoAnswer(byte[] tag) {
        byte[] f = head(10, (byte) 0x26);
        System.arraycopy(tag, 0, f, 5, 4);
        checksum(f);
        return f;
    }

    static byte[] loginAnswer(byte[] session) {
        byte[] f = head(8, (byte) 0x2A);
        f[5] = session[0];
        f[6] = session[1];
        checksum(f);
        return f;
    }

    static byte[] kick(long gk, byte[] session, byte devType) {
        byte[] f = head(14, (byte) 0x21);
        pack(gk, f, 5);
        f[10] = session[0];
        f[11] = session[1];
        f[12] = devType;
        checksum(f);
        return f;
    }

    /**
     * Rebuilds a room frame received from a member for delivery: same header and body, with the
     * server's sid inserted after the control byte.
     */
    static byte[] roomDelivery(byte[] in, long sid) {
        byte[] f = new byte[in.length + 5];
        System.arraycopy(in, 0, f, 0, 28);
        byte[] s = new byte[5];
        pack(sid, s, 0);
        for (int i = 0; i < 5; i++) {
            f[28 + i] = (byte) (s[i] + 1);
        }
        System.arraycopy(in, 28, f, 33, in.length - 28);
        checksum(f);
        return f;
    }

    static byte[] encodeD1(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 8);
        for (byte b : data) {
            int x = (b ^ 0x5A) & 0xFF;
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

    static byte[] decodeD1(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        for (int i = 0; i < data.length; i++) {
            int x = data[i] & 0xFF;
            if (x == 0xFE && i + 1 < data.length) {
                int e = data[++i] & 0xFF;
                x = e == 0x01 ? 0x00 : (e == 0x02 ? 0xFE : 0xFF);
            }
            out.write(x ^ 0x5A);
        }
        return out.toByteArray();
    }
}
