package com.pelmevex.zozo.common.pinyin;

import com.pelmevex.zozo.common.pinyin.HanziToPinyin3.Token;

import java.util.ArrayList;

/**
 * 根据中文获取拼音
 *
 */
public class PinYin {

    /**
     * Returns the upper-case pinyin of the given text.
     * The initial letter must be capital
     * If the initial letter is not capital, call "#"+name
     * @param name
     * @return the pinyin
     */
    public static String getPinyin(String name) {
        // A null or empty token list leaves the builder empty, so the method returns "" and no "#"
        // is added.
        ArrayList<Token> tokens = HanziToPinyin3.getInstance().get(name);
        StringBuilder sb = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {
            for (Token token : tokens) {
                // type 2: token converted to pinyin
                if (2 == token.type) {
                    sb.append(token.target);
                } else {
                    sb.append(token.source);
                }
            }
        }
        // Upper-casing comes before the check below, so "zhang" becomes "ZHANG" and passes as a
        // letter.
        name = sb.toString().toUpperCase();

        // The initial letter must be capital
        if (!name.isEmpty()) {
            char initialLetter = name.charAt(0);
            // Any other first character, such as a digit or symbol, gets a "#" prefix. For
            // example, "3abc" becomes "#3ABC".
            if (initialLetter < 'A' || initialLetter > 'Z') {
                name = "#" + name;
            }
        }
        return name;
    }

}
