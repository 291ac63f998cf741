/*
 * Builds an HTML page by loading the asset company.html, keeping its text in a lazily created
 * singleton, and putting caller content in place of the ${webview_content} placeholder. Callers
 * get the shared object from instance() and then call comBasicPatternedWithContent, which loads
 * the template on its first use.
 */
package com.pelmevex.zozo.manager;

import android.content.Context;

import com.pelmevex.zozo.common.Global;

import java.io.IOException;
import java.io.InputStream;

public class WebContentMgr
{
    private static final String CONTENTMATCHER = "${webview_content}";

    private static volatile WebContentMgr inst;
    private String com_basic_pattern_htmlStr;

    public static WebContentMgr instance() {
        // Double-checked locking: the outer null test skips the lock once the instance exists, and
        // the volatile field makes a fully built instance visible to other threads.
        if (inst == null) { synchronized (WebContentMgr.class) { if (inst == null) inst = new WebContentMgr(); } }
        return inst;
    }

    public String comBasicPatternedWithContent(Context act, String content) {
        // Null or empty content returns an empty string without reading the asset.
        if (content == null || content.length() == 0) return "";
        // String.replace works on the literal placeholder, not a regex, and replaces every
        // occurrence of it.
        return com_basic_pattern_htmlStr(act).replace(CONTENTMATCHER, content);
    }

    private String com_basic_pattern_htmlStr(Context act)
    {
        if (com_basic_pattern_htmlStr == null) {
            // If reading fails the field stays null, so the next call tries the read again; until
            // then the template is empty, and the replace yields an empty string.
            try {
                InputStream in= act.getAssets().open("company.html");
                com_basic_pattern_htmlStr = Global.readTextFile(in);
            } catch (IOException e) { e.printStackTrace(); return ""; }
        }
        return com_basic_pattern_htmlStr;
    }
}
