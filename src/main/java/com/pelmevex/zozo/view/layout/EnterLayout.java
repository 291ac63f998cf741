package com.pelmevex.zozo.view.layout;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.model.Comment2;
import com.pelmevex.zozo.model.Tweet;
import com.pelmevex.zozo.view.emoji.Emotion;

import java.util.HashMap;
import java.util.Map;

/**
 * The comment input bar of a screen (layout view_common_enter_emoji, included by the screen):
 * the text field, its send button and the keyboard. Unsent text is kept as a draft per comment
 * target for as long as the app runs.
 */
public class EnterLayout {

    /**
     * What the bar can enter.
     */
    public enum Type {
        TextOnly
    }

    /** Drafts by comment target, see draftKey. */
    private static final Map<String, String> sDrafts = new HashMap<String, String>();

    protected final Activity mActivity;
    protected final View mRoot;
    protected final View mSendButton;
    public EditText content;

    /** The target whose draft is in the text field, or null. */
    private Object mRestoreObject;

    public EnterLayout(Activity activity, View.OnClickListener sendTextOnClick, Type type) {
        mActivity = activity;
        mRoot = activity.findViewById(R.id.commonEnterRoot);
        content = (EditText) activity.findViewById(R.id.enter_content);
        mSendButton = activity.findViewById(R.id.enter_send);
        if (sendTextOnClick == null) {
            mSendButton.setVisibility(View.GONE);
        } else {
            mSendButton.setOnClickListener(sendTextOnClick);
        }
    }

    public String getContent() {
        return content.getText().toString();
    }

    public void clearContent() {
        content.setText("");
    }

    public void hide() {
        mRoot.setVisibility(View.GONE);
    }

    public void show() {
        mRoot.setVisibility(View.VISIBLE);
    }

    public boolean isShow() {
        return mRoot.getVisibility() == View.VISIBLE;
    }

    public void popKeyboard() {
        content.requestFocus();
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(content, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
    }

    /**
     * Inserts the emotion's text at the cursor, or appends it when there is no cursor.
     */
    public void insertEmoji(Emotion emotion) {
        int index = content.getSelectionStart();
        Editable editable = content.getEditableText();
        if (index < 0) {
            editable.append(emotion.getEmoji());
        } else {
            editable.insert(index, emotion.getEmoji());
        }
    }

    /**
     * Works like the keyboard's delete key.
     */
    public void deleteOneChar() {
        content.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    /**
     * Keeps the text typed for the previous target as its draft, then fills the field with the
     * draft of this target (empty when it has none).
     */
    public void restoreLoad(Object object) {
        saveDraft();
        mRestoreObject = object;
        String key = draftKey(object);
        String draft = key == null ? null : sDrafts.get(key);
        content.setText(draft == null ? "" : draft);
        content.setSelection(content.getText().length());
    }

    /**
     * Drops the draft of this target, e.g. once its comment was sent.
     */
    public void restoreDelete(Object object) {
        String key = draftKey(object);
        if (key != null) {
            sDrafts.remove(key);
            if (key.equals(draftKey(mRestoreObject))) {
                mRestoreObject = null;
            }
        }
    }

    /**
     * Keeps the current text as the draft of the current target and detaches the field from it.
     */
    public void restoreSaveStop() {
        saveDraft();
        mRestoreObject = null;
    }

    private void saveDraft() {
        String key = draftKey(mRestoreObject);
        if (key == null) {
            return;
        }
        String text = getContent();
        if (text.length() == 0) {
            sDrafts.remove(key);
        } else {
            sDrafts.put(key, text);
        }
    }

    /**
     * A reply is drafted per post and replied comment; other objects have no draft.
     */
    private static String draftKey(Object object) {
        if (object instanceof Tweet.Comment) {
            Tweet.Comment c = (Tweet.Comment) object;
            return "tweet_" + c.tid + "_" + c.pid;
        }
        if (object instanceof Comment2) {
            Comment2 c = (Comment2) object;
            return "post_" + c.did + "_" + c.aid;
        }
        return null;
    }
}
