package com.pelmevex.zozo.support;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maps emoji between the text the user sees and the text sent to and kept by the server.
 * Emoji outside the Basic Multilingual Plane (4 bytes in UTF-8, a surrogate pair in Java) travel
 * as the code ":<hex code point>:", e.g. U+1F604 as ":1f604:", so the server only ever stores
 * 1- to 3-byte characters. Characters inside the BMP, such as U+263A, are sent as they are.
 */
public class EmojiMapUtil {

    private static final Pattern EMOJI_CODE = Pattern.compile(":([0-9a-fA-F]{5,6}):");

    /**
     * Replaces every ":<hex>:" code that names a supplementary code point with that character.
     */
    public static String emoji2unicode(String text) {
        if (text == null || text.indexOf(':') < 0) {
            return text;
        }
        Matcher m = EMOJI_CODE.matcher(text);
        StringBuffer sb = new StringBuffer(text.length());
        while (m.find()) {
            int codePoint = Integer.parseInt(m.group(1), 16);
            String replacement = m.group(0);
            if (codePoint >= Character.MIN_SUPPLEMENTARY_CODE_POINT && codePoint <= Character.MAX_CODE_POINT) {
                replacement = new String(Character.toChars(codePoint));
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Replaces every supplementary character with its ":<hex>:" code.
     */
    public static String unicode2emoji(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            int codePoint = text.codePointAt(i);
            if (Character.isSupplementaryCodePoint(codePoint)) {
                sb.append(':').append(Integer.toHexString(codePoint)).append(':');
            } else {
                sb.appendCodePoint(codePoint);
            }
            i += Character.charCount(codePoint);
        }
        return sb.toString();
    }
}
