// Stand-in for the native part of android-gif-drawable 1.2.17: the class holding its JNI methods
// (backed by libpl_droidsonroids_gif.so, which cannot load on a desktop JVM). The library's own Java
// classes (GifDrawable, GifImageView, ...) are used as served; compiled from here, this class
// replaces the served one. It decodes the GIF in plain Java (GIF87a/89a, LZW, interlace, frame
// disposal, transparency, NETSCAPE2.0 loop count) and renders the frames into the Bitmap that
// GifDrawable hands it, returning each frame's duration. It never loads the native library.
package pl.droidsonroids.gif;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class GifInfoHandle {
    private int width;
    private int height;
    /** Times the animation plays; 0 = for ever. Without a NETSCAPE2.0 block it plays once. */
    private int loopCount = 1;
    private boolean opaque;
    private List<Frame> frames = new ArrayList<>();
    private int[] canvas;
    private int[] saved;
    private int frameIndex = -1;
    private int loop;
    private boolean completed;
    private long nextFrameTime;
    private long remainder = -1;
    private boolean recycled;

    GifInfoHandle(AssetFileDescriptor afd) throws IOException {
        byte[] data;
        try {
            data = read(afd);
        } finally {
            afd.close();
        }
        parse(data);
    }

    /** Reads the asset's bytes from its descriptor, from the start offset for its length. */
    private static byte[] read(AssetFileDescriptor afd) throws IOException {
        FileChannel ch = new FileInputStream(afd.getFileDescriptor()).getChannel();
        long pos = afd.getStartOffset();
        long len = afd.getLength();
        if (len < 0) {
            len = ch.size() - pos;
        }
        ByteBuffer buf = ByteBuffer.allocate((int) len);
        while (buf.hasRemaining()) {
            int n = ch.read(buf, pos + buf.position());
            if (n < 0) {
                throw error(GifError.EOF_TOO_SOON);
            }
        }
        return buf.array();
    }

    private static GifIOException error(GifError e) {
        return new GifIOException(e.errorCode, null);
    }

    private static class Frame {
        int left, top, w, h;
        boolean interlaced;
        int[] colors;
        byte[] pixels;
        int disposal;
        int transparent = -1;
        int delay;
    }

    // ---- parsing (GIF89a: header, logical screen, blocks up to the trailer) ----

    private byte[] in;
    private int p;

    private int u8() throws GifIOException {
        if (p >= in.length) {
            throw error(GifError.EOF_TOO_SOON);
        }
        return in[p++] & 0xff;
    }

    private int u16() throws GifIOException {
        return u8() | (u8() << 8);
    }

    private int[] colorTable(int size) throws GifIOException {
        int[] c = new int[256];
        for (int i = 0; i < size; i++) {
            c[i] = 0xff000000 | (u8() << 16) | (u8() << 8) | u8();
        }
        return c;
    }

    /** Reads data sub-blocks up to the zero-length terminator and returns them joined. */
    private byte[] subBlocks() throws GifIOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n;
        while ((n = u8()) != 0) {
            if (p + n > in.length) {
                throw error(GifError.EOF_TOO_SOON);
            }
            out.write(in, p, n);
            p += n;
        }
        return out.toByteArray();
    }

    private void parse(byte[] data) throws GifIOException {
        in = data;
        p = 0;
        if (data.length < 6 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            throw error(GifError.NOT_GIF_FILE);
        }
        p = 6;
        width = u16();
        height = u16();
        int packed = u8();
        u8(); // background colour index: cleared areas are left transparent
        u8(); // pixel aspect ratio
        if (width == 0 || height == 0) {
            throw error(GifError.INVALID_SCR_DIMS);
        }
        int[] global = (packed & 0x80) != 0 ? colorTable(2 << (packed & 7)) : null;
        boolean transparency = false;
        boolean clears = false;
        Frame gce = new Frame();
        for (boolean end = false; !end; ) {
            int block = u8();
            if (block == 0x21) {
                int label = u8();
                byte[] ext = subBlocks();
                if (label == 0xf9 && ext.length >= 4) {
                    gce.disposal = (ext[0] >> 2) & 7;
                    gce.delay = ((ext[1] & 0xff) | ((ext[2] & 0xff) << 8)) * 10;
                    gce.transparent = (ext[0] & 1) != 0 ? ext[3] & 0xff : -1;
                } else if (label == 0xff && ext.length >= 14 && ext[11] == 1
                        && "NETSCAPE2.0".equals(new String(ext, 0, 11))) {
                    loopCount = (ext[12] & 0xff) | ((ext[13] & 0xff) << 8);
                }
            } else if (block == 0x2c) {
                Frame f = gce;
                gce = new Frame();
                f.left = u16();
                f.top = u16();
                f.w = u16();
                f.h = u16();
                int fp = u8();
                f.interlaced = (fp & 0x40) != 0;
                f.colors = (fp & 0x80) != 0 ? colorTable(2 << (fp & 7)) : global;
                if (f.colors == null) {
                    throw error(GifError.NO_COLOR_MAP);
                }
                if (f.w == 0 || f.h == 0) {
                    throw error(GifError.INVALID_IMG_DIMS);
                }
                int minCodeSize = u8();
                f.pixels = lzw(subBlocks(), minCodeSize, f.w * f.h);
                transparency |= f.transparent >= 0;
                clears |= f.disposal == 2;
                frames.add(f);
            } else if (block == 0x3b) {
                end = true;
            } else {
                throw error(GifError.WRONG_RECORD);
            }
        }
        in = null;
        if (frames.isEmpty()) {
            throw error(GifError.NO_FRAMES);
        }
        Frame first = frames.get(0);
        opaque = !transparency && !clears && first.left == 0 && first.top == 0
                && first.w >= width && first.h >= height;
        canvas = new int[width * height];
    }

    /**
     * Variable-length-code LZW as GIF uses it: codes start at minCodeSize+1 bits and grow to 12,
     * with the clear and end-of-information codes after the roots. Returns the colour indexes.
     */
    private static byte[] lzw(byte[] data, int minCodeSize, int count) {
        byte[] out = new byte[count];
        int clear = 1 << minCodeSize;
        int eoi = clear + 1;
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        for (int i = 0; i < clear && i < 4096; i++) {
            suffix[i] = (byte) i;
        }
        int size = minCodeSize + 1;
        int avail = clear + 2;
        int old = -1;
        byte firstByte = 0;
        int acc = 0, bits = 0, pos = 0, n = 0;
        while (n < count) {
            while (bits < size && pos < data.length) {
                acc |= (data[pos++] & 0xff) << bits;
                bits += 8;
            }
            if (bits < size) {
                break;
            }
            int code = acc & ((1 << size) - 1);
            acc >>>= size;
            bits -= size;
            if (code == clear) {
                size = minCodeSize + 1;
                avail = clear + 2;
                old = -1;
                continue;
            }
            if (code == eoi) {
                break;
            }
            if (old == -1) {
                firstByte = suffix[code];
                out[n++] = firstByte;
                old = code;
                continue;
            }
            int cur = code;
            int sp = 0;
            if (code >= avail) {
                // the code being defined right now: the previous string plus its own first byte
                stack[sp++] = firstByte;
                code = old;
            }
            while (code >= clear) {
                stack[sp++] = suffix[code];
                code = prefix[code];
            }
            firstByte = suffix[code];
            stack[sp++] = firstByte;
            if (avail < 4096) {
                prefix[avail] = (short) old;
                suffix[avail] = firstByte;
                avail++;
                if (avail == (1 << size) && size < 12) {
                    size++;
                }
            }
            old = cur;
            while (sp > 0 && n < count) {
                out[n++] = stack[--sp];
            }
        }
        return out;
    }

    // ---- rendering ----

    private void draw(int index) {
        if (index == 0) {
            Arrays.fill(canvas, 0);
        } else {
            Frame prev = frames.get(index - 1);
            if (prev.disposal == 2) {
                fill(prev, 0);
            } else if (prev.disposal == 3 && saved != null) {
                System.arraycopy(saved, 0, canvas, 0, canvas.length);
            }
        }
        Frame f = frames.get(index);
        if (f.disposal == 3) {
            saved = canvas.clone();
        }
        for (int r = 0; r < f.h; r++) {
            int y = f.top + (f.interlaced ? interlacedRow(r, f.h) : r);
            if (y >= height) {
                continue;
            }
            for (int x = 0; x < f.w && f.left + x < width; x++) {
                int c = f.pixels[r * f.w + x] & 0xff;
                if (c != f.transparent) {
                    canvas[y * width + f.left + x] = f.colors[c];
                }
            }
        }
    }

    /** The image row that the r-th row stored in an interlaced frame of height h belongs to. */
    private static int interlacedRow(int r, int h) {
        int pass1 = (h + 7) / 8;
        if (r < pass1) {
            return r * 8;
        }
        r -= pass1;
        int pass2 = (h + 3) / 8;
        if (r < pass2) {
            return 4 + r * 8;
        }
        r -= pass2;
        int pass3 = (h + 1) / 4;
        if (r < pass3) {
            return 2 + r * 4;
        }
        return 1 + (r - pass3) * 2;
    }

    private void fill(Frame f, int color) {
        for (int y = f.top; y < f.top + f.h && y < height; y++) {
            for (int x = f.left; x < f.left + f.w && x < width; x++) {
                canvas[y * width + x] = color;
            }
        }
    }

    /**
     * Renders the next frame into the bitmap. Returns the milliseconds until the frame after it is
     * due, or -1 when the animation has ended (a still image ends at its only frame).
     */
    synchronized long renderFrame(Bitmap bitmap) {
        if (recycled || completed) {
            return -1;
        }
        int next = frameIndex + 1;
        if (next == frames.size()) {
            next = 0;
            loop++;
        }
        draw(next);
        bitmap.setPixels(canvas, 0, width, 0, 0, width, height);
        frameIndex = next;
        if (frameIndex == frames.size() - 1
                && (frames.size() == 1 || (loopCount != 0 && loop + 1 >= loopCount))) {
            completed = true;
            return -1;
        }
        // a zero delay is shown as 100 ms, as browsers do, rather than spinning the render thread
        long delay = frames.get(frameIndex).delay > 0 ? frames.get(frameIndex).delay : 100;
        nextFrameTime = SystemClock.uptimeMillis() + delay;
        return delay;
    }

    /** Keeps the time left until the next frame, for restoreRemainder when the animation resumes. */
    synchronized void saveRemainder() {
        remainder = recycled || completed || frameIndex < 0
                ? -1 : Math.max(0, nextFrameTime - SystemClock.uptimeMillis());
    }

    /** The saved time left until the next frame, or -1 (render at once) if none was kept. */
    synchronized long restoreRemainder() {
        long r = remainder;
        remainder = -1;
        return r;
    }

    /** Rewinds to the first frame and loop; false when there is nothing to rewind. */
    synchronized boolean reset() {
        if (recycled || (frameIndex <= 0 && loop == 0 && !completed)) {
            return false;
        }
        frameIndex = -1;
        loop = 0;
        completed = false;
        remainder = -1;
        return true;
    }

    synchronized void recycle() {
        recycled = true;
        frames = null;
        canvas = null;
        saved = null;
    }

    synchronized boolean isRecycled() {
        return recycled;
    }

    synchronized int getWidth() {
        return width;
    }

    synchronized int getHeight() {
        return height;
    }

    synchronized boolean isOpaque() {
        return opaque;
    }
}
