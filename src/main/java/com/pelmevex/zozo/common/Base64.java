package com.pelmevex.zozo.common;

import java.io.ByteArrayOutputStream;

/**
 * Standard Base64 (RFC 4648 alphabet with '=' padding) decoding of QR code fields.
 */
public class Base64 {

    private static final String ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /**
     * Characters outside the alphabet (line breaks, spaces) are skipped, and decoding stops at the
     * first '='. A trailing group of 2 or 3 characters gives 1 or 2 bytes.
     */
    public static byte[] decode(String data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buffer = 0;
        int bits = 0;
        for (int i = 0; i < data.length(); i++) {
            char c = data.charAt(i);
            if (c == '=') {
                break;
            }
            int v = ALPHABET.indexOf(c);
            if (v < 0) {
                continue;
            }
            buffer = (buffer << 6) | v;
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                out.write((buffer >> bits) & 0xFF);
            }
        }
        return out.toByteArray();
    }
}
