package com.pelmevex.zozo.support.audio;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

/**
 * Writes the frames SpeexEncoder gets from the codec to an Ogg/Speex-style .spx file, one codec
 * frame per packet. All integers are little-endian.
 *
 * The file is a single Ogg logical stream (RFC 3533) of pages:
 *   page  = "OggS", version 0, header type (0x02 first page, 0x04 last page, else 0),
 *           granule position (int64: samples up to the end of the page), stream serial (int32),
 *           page sequence number (int32, from 0), CRC32 (int32, Ogg polynomial 0x04c11db7,
 *           computed over the whole page with this field set to 0), segment count (1 byte),
 *           segment table (the lacing values: each packet as 255s then a value below 255),
 *           then the packets' bytes. A packet never continues on the next page.
 *   page 0: the 80-byte header packet: "Speex   " (8 bytes), version string (20 bytes, zero
 *           padded), version id 1, header size 80, sample rate, mode (0 below 12 kHz, 1 below
 *           24 kHz, else 2), bitstream version 4, channels 1, bitrate -1, frame size
 *           FRAME_SIZE (samples per packet), vbr 0, frames per packet 1, extra headers 0 and
 *           two reserved 0s (each an int32).
 *   page 1: the comment packet: vendor length, vendor string, comment count 0.
 *   page 2..: audio, up to PACKETS_PER_PAGE packets per page; the last page (written by stop)
 *           carries the 0x04 flag and may hold no packet at all.
 * A reader skips the two header pages and hands each audio packet, whole, to the codec's decode.
 */
public class SpeexWriteClient {

    /**
     * Samples coded into one packet, as SpeexEncoder's callers feed them.
     */
    public static final int FRAME_SIZE = 160;
    private static final int PACKETS_PER_PAGE = 10;
    private static final String VERSION = "1.2";
    private static final String VENDOR = "SpeexWriteClient";

    private static final int[] CRC_TABLE = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            int r = i << 24;
            for (int j = 0; j < 8; j++) {
                r = (r & 0x80000000) != 0 ? (r << 1) ^ 0x04c11db7 : r << 1;
            }
            CRC_TABLE[i] = r;
        }
    }

    private int sampleRate = 8000;
    private OutputStream out;
    private int serialNo;
    private int pageSeq;
    private long granulePos;

    // packets of the audio page being filled
    private byte[][] packets = new byte[PACKETS_PER_PAGE][];
    private int packetCount;

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * Creates (or truncates) the file and writes the two header pages.
     */
    public void start(String path) {
        try {
            out = new BufferedOutputStream(new FileOutputStream(path));
            serialNo = new Random().nextInt();
            pageSeq = 0;
            granulePos = 0;
            packetCount = 0;
            writePage(new byte[][]{buildSpeexHeader()}, 1, 0x02);
            writePage(new byte[][]{buildComment()}, 1, 0);
        } catch (IOException e) {
            Log.e("[ZOZO]", "SpeexWriteClient start failed: " + path, e);
            out = null;
        }
    }

    /**
     * Adds one encoded frame (the first len bytes of data, copied) as a packet.
     */
    public void writeTag(byte[] data, int len) {
        if (out == null) {
            return;
        }
        byte[] packet = new byte[len];
        System.arraycopy(data, 0, packet, 0, len);
        packets[packetCount++] = packet;
        granulePos += FRAME_SIZE;
        if (packetCount == PACKETS_PER_PAGE) {
            flushPage(0);
        }
    }

    /**
     * Writes the last page, flagged end-of-stream, and closes the file.
     */
    public void stop() {
        if (out == null) {
            return;
        }
        flushPage(0x04);
        try {
            out.close();
        } catch (IOException e) {
            Log.e("[ZOZO]", "SpeexWriteClient close failed", e);
        }
        out = null;
    }

    private void flushPage(int headerType) {
        try {
            writePage(packets, packetCount, headerType);
        } catch (IOException e) {
            Log.e("[ZOZO]", "SpeexWriteClient write failed", e);
        }
        for (int i = 0; i < packetCount; i++) {
            packets[i] = null;
        }
        packetCount = 0;
    }

    private void writePage(byte[][] pagePackets, int count, int headerType) throws IOException {
        int segments = 0;
        int bodyLen = 0;
        for (int i = 0; i < count; i++) {
            segments += pagePackets[i].length / 255 + 1;
            bodyLen += pagePackets[i].length;
        }
        byte[] page = new byte[27 + segments + bodyLen];
        page[0] = 'O';
        page[1] = 'g';
        page[2] = 'g';
        page[3] = 'S';
        page[4] = 0;
        page[5] = (byte) headerType;
        long granule = pageSeq < 2 ? 0 : granulePos;
        for (int i = 0; i < 8; i++) {
            page[6 + i] = (byte) (granule >>> (8 * i));
        }
        putInt(page, 14, serialNo);
        putInt(page, 18, pageSeq++);
        putInt(page, 22, 0);
        page[26] = (byte) segments;
        int seg = 27;
        int pos = 27 + segments;
        for (int i = 0; i < count; i++) {
            byte[] p = pagePackets[i];
            int left = p.length;
            while (left >= 255) {
                page[seg++] = (byte) 255;
                left -= 255;
            }
            page[seg++] = (byte) left;
            System.arraycopy(p, 0, page, pos, p.length);
            pos += p.length;
        }
        putInt(page, 22, crc(page));
        out.write(page);
    }

    private byte[] buildSpeexHeader() {
        byte[] h = new byte[80];
        byte[] magic = "Speex   ".getBytes();
        System.arraycopy(magic, 0, h, 0, 8);
        byte[] ver = VERSION.getBytes();
        System.arraycopy(ver, 0, h, 8, ver.length);
        putInt(h, 28, 1);                 // version id
        putInt(h, 32, 80);                // header size
        putInt(h, 36, sampleRate);
        putInt(h, 40, sampleRate < 12000 ? 0 : (sampleRate < 24000 ? 1 : 2));
        putInt(h, 44, 4);                 // mode bitstream version
        putInt(h, 48, 1);                 // channels
        putInt(h, 52, -1);                // bitrate
        putInt(h, 56, FRAME_SIZE);
        putInt(h, 60, 0);                 // vbr
        putInt(h, 64, 1);                 // frames per packet
        putInt(h, 68, 0);                 // extra headers
        putInt(h, 72, 0);
        putInt(h, 76, 0);
        return h;
    }

    private static byte[] buildComment() {
        byte[] vendor = VENDOR.getBytes();
        byte[] c = new byte[4 + vendor.length + 4];
        putInt(c, 0, vendor.length);
        System.arraycopy(vendor, 0, c, 4, vendor.length);
        putInt(c, 4 + vendor.length, 0);
        return c;
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >>> 8);
        b[off + 2] = (byte) (v >>> 16);
        b[off + 3] = (byte) (v >>> 24);
    }

    private static int crc(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc = (crc << 8) ^ CRC_TABLE[((crc >>> 24) & 0xff) ^ (b & 0xff)];
        }
        return crc;
    }
}
