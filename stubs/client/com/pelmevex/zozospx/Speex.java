// Stand-in for the native Speex codec wrapper (libzozospx). No Speex codec is available, so
// this class codes each frame with 4-bit IMA ADPCM instead. Every encoded frame stands alone:
//   bytes 0-1  sample count n (little-endian)
//   bytes 2-3  first sample, 16-bit signed (little-endian)
//   byte  4    ADPCM step index (0..88)
//   bytes 5..  one 4-bit code for each of the other n-1 samples, low nibble first
// A 160-sample frame thus takes 85 bytes. decode() reverses encode() with the usual ADPCM loss.
package com.pelmevex.zozospx;

public class Speex {
    private static final int HEADER = 5;

    private static final int[] INDEX_TABLE = {
            -1, -1, -1, -1, 2, 4, 6, 8,
            -1, -1, -1, -1, 2, 4, 6, 8
    };

    private static final int[] STEP_TABLE = {
            7, 8, 9, 10, 11, 12, 13, 14, 16, 17,
            19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
            50, 55, 60, 66, 73, 80, 88, 97, 107, 118,
            130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
            337, 371, 408, 449, 494, 544, 598, 658, 724, 796,
            876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066,
            2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358,
            5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
            15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767
    };

    /**
     * The step index reached at the end of the last frame; the next frame starts from it, so the
     * step size keeps adapting across frames.
     */
    private int encIndex;

    public void init() {
        encIndex = 0;
    }

    /**
     * Codes n samples of in, starting at off, into out. Returns the number of bytes written.
     */
    public int encode(short[] in, int off, byte[] out, int n) {
        if (n <= 0) {
            return 0;
        }
        int len = HEADER + n / 2;
        int predictor = in[off];
        int index = encIndex;
        out[0] = (byte) (n & 0xff);
        out[1] = (byte) ((n >> 8) & 0xff);
        out[2] = (byte) (predictor & 0xff);
        out[3] = (byte) ((predictor >> 8) & 0xff);
        out[4] = (byte) index;
        for (int i = HEADER; i < len; i++) {
            out[i] = 0;
        }
        for (int i = 1; i < n; i++) {
            int step = STEP_TABLE[index];
            int diff = in[off + i] - predictor;
            int code = 0;
            if (diff < 0) {
                code = 8;
                diff = -diff;
            }
            int delta = step >> 3;
            if (diff >= step) {
                code |= 4;
                diff -= step;
                delta += step;
            }
            step >>= 1;
            if (diff >= step) {
                code |= 2;
                diff -= step;
                delta += step;
            }
            step >>= 1;
            if (diff >= step) {
                code |= 1;
                delta += step;
            }
            predictor = clamp((code & 8) != 0 ? predictor - delta : predictor + delta);
            index = nextIndex(index, code);

            int pos = HEADER + (i - 1) / 2;
            if (((i - 1) & 1) == 0) {
                out[pos] |= (byte) code;
            } else {
                out[pos] |= (byte) (code << 4);
            }
        }
        encIndex = index;
        return len;
    }

    /**
     * Decodes one frame of size bytes made by encode into out. Returns the number of samples.
     */
    public int decode(byte[] in, short[] out, int size) {
        if (size < HEADER) {
            return 0;
        }
        int n = (in[0] & 0xff) | ((in[1] & 0xff) << 8);
        int predictor = (short) ((in[2] & 0xff) | ((in[3] & 0xff) << 8));
        int index = in[4] & 0xff;
        out[0] = (short) predictor;
        for (int i = 1; i < n; i++) {
            int b = in[HEADER + (i - 1) / 2] & 0xff;
            int code = ((i - 1) & 1) == 0 ? (b & 0x0f) : (b >> 4);
            int step = STEP_TABLE[index];
            int delta = step >> 3;
            if ((code & 4) != 0) delta += step;
            if ((code & 2) != 0) delta += step >> 1;
            if ((code & 1) != 0) delta += step >> 2;
            predictor = clamp((code & 8) != 0 ? predictor - delta : predictor + delta);
            index = nextIndex(index, code);
            out[i] = (short) predictor;
        }
        return n;
    }

    public void close() {
        encIndex = 0;
    }

    private static int nextIndex(int index, int code) {
        index += INDEX_TABLE[code];
        if (index < 0) return 0;
        if (index > 88) return 88;
        return index;
    }

    private static int clamp(int v) {
        if (v > Short.MAX_VALUE) return Short.MAX_VALUE;
        if (v < Short.MIN_VALUE) return Short.MIN_VALUE;
        return v;
    }
}
