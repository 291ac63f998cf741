package zozostub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * One area's endpoints (messaging, contacts, groups...). HttpApi asks each area in turn for the
 * php files that its own switch doesn't know; an area answers null for a file that isn't its own.
 * Each area keeps its own state in its own class; Store holds the users, sessions and rooms that
 * the areas share.
 */
abstract class Area {
    final HttpApi api;
    final Store store;

    Area(HttpApi api) {
        this.api = api;
        this.store = api.store();
    }

    /** path is the whole request path (jxapi/, api2/, charge/...), file its last part. */
    abstract Map<String, Object> route(String path, String file, Map<String, String> p);

    Store.User auth(Map<String, String> p) {
        return api.auth(p);
    }

    static Map<String, Object> status(int s, Object... kv) {
        return HttpApi.status(s, kv);
    }

    static int toInt(String s) {
        return HttpApi.toInt(s);
    }

    static long toLong(String s) {
        return HttpApi.toLong(s);
    }

    /** Seconds since 1970, as every time the areas hand out. */
    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static double toDouble(String s) {
        if (s == null) {
            return 0;
        }
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Page page (from 1; less counts as 1) of size rows of all. */
    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** True when type is one of types (a type that isn't this area's gets null, before the session check). */
    static boolean oneOf(String type, String... types) {
        return Arrays.asList(types).contains(type);
    }

    /** A file upload (file part "upfile") kept under resource/dir/: data = its stored name; 301 without a file. */
    Map<String, Object> uploadFile(Map<String, String> p, String dir) {
        return uploadFile(p, dir, null);
    }

    /** uploadFile, handing the caller and the stored name to kept (when not null) once the file is kept. */
    Map<String, Object> uploadFile(Map<String, String> p, String dir, BiConsumer<Store.User, String> kept) {
        Store.User me = auth(p);
        if (me == null) {
            return status(201);
        }
        String name = api.saveUpload(p, dir);
        if (name == null) {
            return status(301);
        }
        if (kept != null) {
            kept.accept(me, name);
        }
        return status(1, "data", name);
    }

    /**
     * The scan code of a room or member (kind "room" or "member") as resource/erwm/kind_id.png,
     * holding what the discover scanner (NewQRScanActivity) reads: pelmevex#kind#base64(id)#seccode.
     */
    void writeScanCode(String kind, long id) {
        String text = "pelmevex#" + kind + "#" + java.util.Base64.getEncoder().encodeToString(
                String.valueOf(id).getBytes(java.nio.charset.StandardCharsets.UTF_8)) + "#" + store.randomHex(8);
        try {
            writeQrCode(text, "erwm", kind + "_" + id);
        } catch (java.io.IOException | com.google.zxing.WriterException e) {
            throw new RuntimeException(e);
        }
    }

    /** A 300x300 QR code of text, kept as resource/&lt;folder&gt;/&lt;name&gt;.png for the app to load. */
    void writeQrCode(String text, String folder, String name) throws java.io.IOException, com.google.zxing.WriterException {
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(m.getWidth(), m.getHeight(),
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        java.nio.file.Path dir = api.dataDir().resolve("resource").resolve(folder);
        java.nio.file.Files.createDirectories(dir);
        javax.imageio.ImageIO.write(img, "png", dir.resolve(name + ".png").toFile());
    }
}
