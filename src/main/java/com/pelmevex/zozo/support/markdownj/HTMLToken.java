/*
 * Immutable value holding one piece of HTML, either a tag or plain text; the private constructor
 * means instances come only from the tag and text factories, and there are no setters.
 */
package com.pelmevex.zozo.support.markdownj;

public class HTMLToken {
    private boolean isTag;
    private String text;

    private HTMLToken(boolean isTag, String text) {
        super();
        this.isTag = isTag;
        this.text = text;
    }

    public static HTMLToken tag(String s) {
        return new HTMLToken(true, s);
    }

    public static HTMLToken text(String s) {
        return new HTMLToken(false, s);
    }

    public boolean isTag() {
        return isTag;
    }

    public String getText() {
        return text;
    }

    /**
     * Prints the kind, then the text, for example "tag: <b>".
     */
    public String toString() {
        return (isTag() ? "tag" : "text") + ": " + getText();
    }
}
