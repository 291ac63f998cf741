package com.pelmevex.zozo.common;

import android.text.Editable;
import android.widget.EditText;

import com.pelmevex.zozo.common.enter.SimpleTextWatcher;

/**
 * Keeps an amount field to a valid money value while typing.
 */
public class MoneyInput {

    /**
     * At most two digits after the decimal point, a leading "." becomes "0.", and a leading zero
     * must be followed by ".": "1.234" is cut to "1.23", "." becomes "0." and "05" becomes "5".
     */
    public static void setPricePoint(final EditText editText) {
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                int dot = text.indexOf('.');
                if (dot >= 0 && text.length() - dot - 1 > 2) {
                    s.delete(dot + 3, s.length());
                    return;
                }
                if (text.startsWith(".")) {
                    s.insert(0, "0");
                    return;
                }
                if (text.length() > 1 && text.startsWith("0") && text.charAt(1) != '.') {
                    s.delete(0, 1);
                }
            }
        });
    }
}
