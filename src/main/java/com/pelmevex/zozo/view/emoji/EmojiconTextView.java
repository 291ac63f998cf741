package com.pelmevex.zozo.view.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * TextView that shows the emoji characters of EmotionsUtils.EMOJIDATA as their pictures, sized
 * to the text.
 */
public class EmojiconTextView extends TextView {

    private static Map<String, Integer> sEmojiIcons = null;

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null || text.length() == 0) {
            super.setText(text, type);
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        addEmojis(getContext(), builder, (int) getTextSize());
        super.setText(builder, type);
    }

    /**
     * Puts an ImageSpan of the emoji's picture over every known emoji in the text. Emoji that
     * already carry an ImageSpan are left as they are.
     */
    static void addEmojis(Context context, Spannable text, int size) {
        Map<String, Integer> icons = emojiIcons();
        int length = text.length();
        int i = 0;
        while (i < length) {
            int codePoint = Character.codePointAt(text, i);
            int count = Character.charCount(codePoint);
            Integer icon = icons.get(new String(Character.toChars(codePoint)));
            if (icon != null && text.getSpans(i, i + count, ImageSpan.class).length == 0) {
                Drawable drawable = context.getResources().getDrawable(icon);
                drawable.setBounds(0, 0, size, size);
                text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), i, i + count,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += count;
        }
    }

    private static synchronized Map<String, Integer> emojiIcons() {
        if (sEmojiIcons == null) {
            sEmojiIcons = new HashMap<String, Integer>();
            for (Emotion e : EmotionsUtils.EMOJIDATA) {
                sEmojiIcons.put(e.getEmoji(), e.getIcon());
            }
        }
        return sEmojiIcons;
    }
}
