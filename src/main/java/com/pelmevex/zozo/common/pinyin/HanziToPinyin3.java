package com.pelmevex.zozo.common.pinyin;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits a name into tokens for sorting contacts by pinyin: runs of Latin letters and digits
 * (LATIN), runs of Chinese characters (PINYIN, with their pinyin in upper case as target, e.g.
 * "张三" gives "ZHANGSAN"), and everything else (UNKNOWN).
 *
 * The pinyin comes from the platform ICU "Han-Latin" transliterator (android.icu, present on the
 * device from API 24 and in the android-all jar used by the tests); the JDK alone has no pinyin
 * table. Names are read with the "/Names" variant, so a surname such as 单 reads "SHAN" and 曾
 * reads "ZENG". Tone marks and spaces between syllables are dropped.
 */
public class HanziToPinyin3 {

    private static HanziToPinyin3 sInstance;

    private final Transliterator mTransliterator;

    private HanziToPinyin3() {
        mTransliterator = Transliterator.getInstance("Han-Latin/Names; Latin-Ascii; Any-Upper");
    }

    public static synchronized HanziToPinyin3 getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin3();
        }
        return sInstance;
    }

    /**
     * The tokens of input in order; a null or empty input gives an empty list. Whitespace
     * separates tokens and is not itself returned.
     */
    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null || input.isEmpty()) {
            return tokens;
        }
        StringBuilder run = new StringBuilder();
        int runType = 0;
        for (int i = 0; i < input.length(); ) {
            int cp = input.codePointAt(i);
            i += Character.charCount(cp);
            int type;
            if (Character.isWhitespace(cp)) {
                addToken(tokens, run, runType);
                runType = 0;
                continue;
            } else if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
                type = Token.PINYIN;
            } else if (cp < 0x80 && Character.isLetterOrDigit(cp)) {
                type = Token.LATIN;
            } else {
                type = Token.UNKNOWN;
            }
            if (type != runType) {
                addToken(tokens, run, runType);
                runType = type;
            }
            run.appendCodePoint(cp);
        }
        addToken(tokens, run, runType);
        return tokens;
    }

    private void addToken(ArrayList<Token> tokens, StringBuilder run, int type) {
        if (run.length() == 0) {
            return;
        }
        String source = run.toString();
        run.setLength(0);
        String target = source;
        if (type == Token.PINYIN) {
            target = mTransliterator.transliterate(source).replace(" ", "");
        }
        tokens.add(new Token(type, source, target));
    }

    /**
     * One piece of the input: its type, the original text (source) and, for PINYIN, the pinyin
     * (target; for the other types target equals source).
     */
    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }
}
