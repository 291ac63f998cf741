/*
 * An EditText whose input connection turns the IME's one-character backward delete into a DEL key
 * press, so code listening for key events also sees soft-keyboard backspace; every other deletion
 * and key event goes to the wrapped connection unchanged.
 */
package com.pelmevex.zozo.view.richeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class DeletableEditText extends EditText {
    public DeletableEditText(Context context, AttributeSet attrSet, int defStyleInt) {
        super(context, attrSet, defStyleInt);
    }

    public DeletableEditText(Context context, AttributeSet attrSet) {
        super(context, attrSet);
    }

    public DeletableEditText(Context context) {
        super(context);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection input = super.onCreateInputConnection(outAttrs);
        // Every connection handed to the IME is wrapped; passing true for mutable lets the
        // wrapper's target be replaced later through setTarget.
        return new DeleteInputConnection(input, true);
    }

    private class DeleteInputConnection extends InputConnectionWrapper {
        public DeleteInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Only (1, 0), a plain backspace, is converted, while (2, 0) or (1, 1) reach the
            // wrapped connection; the UP event is sent only if the DOWN event returned true.
            if (beforeLength == 1 && afterLength == 0) {
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }
}
