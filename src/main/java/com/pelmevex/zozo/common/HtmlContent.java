package com.pelmevex.zozo.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Separates the pictures from the text of a post or comment.
 */
public class HtmlContent {

    /** An HTML picture tag; group 1 is its src. */
    private static final Pattern IMG_TAG = Pattern.compile(
            "<img\\b[^>]*?\\bsrc\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>", Pattern.CASE_INSENSITIVE);
    /** A Markdown picture, ![alt](url); group 1 is the url. */
    private static final Pattern MD_IMAGE = Pattern.compile("!\\[[^\\]]*\\]\\(\\s*([^)\\s]+)[^)]*\\)");
    /** Either kind of picture, so they are found in the order they appear. */
    private static final Pattern ANY_IMAGE = Pattern.compile(
            "(?i:" + IMG_TAG.pattern() + ")|" + MD_IMAGE.pattern());

    /**
     * Every picture (an &lt;img&gt; tag or a Markdown ![..](..) picture) is removed from the text
     * and its address appended to uris, in the order they appear. For example
     * "hi&lt;img src="a.jpg" /&gt;" gives text "hi" and uris ["a.jpg"]. The rest of the text is
     * returned as it is.
     */
    public static Global.MessageParse parseMessage(String content) {
        Global.MessageParse parse = new Global.MessageParse();
        if (content == null) {
            return parse;
        }
        String text = extract(ANY_IMAGE, content, parse);
        parse.text = text;
        return parse;
    }

    private static String extract(Pattern pattern, String content, Global.MessageParse parse) {
        Matcher m = pattern.matcher(content);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String uri = null;
            for (int g = 1; uri == null && g <= m.groupCount(); g++) {
                uri = m.group(g);
            }
            parse.uris.add(uri);
            m.appendReplacement(sb, "");
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
