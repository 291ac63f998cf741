// Stand-in for the native zozocrypt wrapper (libzozocrypt). The digest it gives is the
// 32-character lowercase hex MD5 of the UTF-8 bytes of its input.
package com.pelmevex.zozocrypt;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ZzcryptWrapper {
    private static final char[] HEX = "0123456789abcdef".toCharArray();
    private static ZzcryptWrapper sInstance;

    public static synchronized ZzcryptWrapper instance() {
        if (sInstance == null) {
            sInstance = new ZzcryptWrapper();
        }
        return sInstance;
    }

    public String make_crypt_ec_m(String src) {
        byte[] in = src.getBytes(Charset.forName("UTF-8"));
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(in);
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java and Android platform.
            throw new IllegalStateException(e);
        }
        char[] out = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[digest[i] & 0x0f];
        }
        return new String(out);
    }
}
