package com.pelmevex.zozo.view.emoji;

import java.io.Serializable;

/**
 * One cell of an emotion page: the text it stands for, the drawable shown for it and what a tap
 * does (0 inserts the text, 1 deletes one character, 2 sends it at once as a sticker).
 */
public class Emotion implements Serializable {

    private String emoji;
    private int icon;
    private int eventType;

    public Emotion(String emoji, int icon, int eventType) {
        this.emoji = emoji;
        this.icon = icon;
        this.eventType = eventType;
    }

    public static Emotion fromCodePoint(int codePoint, int icon, int eventType) {
        return new Emotion(new String(Character.toChars(codePoint)), icon, eventType);
    }

    public static Emotion fromChar(char ch, int icon, int eventType) {
        return new Emotion(Character.toString(ch), icon, eventType);
    }

    public static Emotion fromChars(String chars, int icon, int eventType) {
        return new Emotion(chars, icon, eventType);
    }

    public String getEmoji() {
        return emoji;
    }

    public int getIcon() {
        return icon;
    }

    public int getEventType() {
        return eventType;
    }
}
