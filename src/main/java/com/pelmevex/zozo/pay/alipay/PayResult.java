package com.pelmevex.zozo.pay.alipay;

import android.text.TextUtils;

/**
 * The answer of PayTask.pay, a string of the form
 * resultStatus={9000};memo={...};result={...}
 * Each value is the text between "key={" and the "}" that closes that part (the one before the
 * next ";key={" or at the end), so a value may itself hold ';' or braces. A missing part reads
 * as null. resultStatus 9000 means paid, 8000 means the result is not known yet.
 */
public class PayResult {
    private static final String[] KEYS = {"resultStatus", "memo", "result"};

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult))
            return;

        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
    }

    private static String getValue(String content, String key) {
        int start = findPart(content, key, 0);
        if (start < 0) {
            return null;
        }
        start += key.length() + 2;
        // the part ends where the next known part starts
        int next = content.length();
        for (String other : KEYS) {
            int pos = findPart(content, other, start);
            if (pos >= 0 && pos < next) {
                next = pos;
            }
        }
        int end = content.lastIndexOf('}', next - 1);
        if (end < start) {
            return null;
        }
        return content.substring(start, end);
    }

    /**
     * Index of "key={" at the start of content or right after a ';', from fromIndex on; -1 if none.
     */
    private static int findPart(String content, String key, int fromIndex) {
        String part = key + "={";
        int pos = content.indexOf(part, fromIndex);
        while (pos >= 0) {
            if (pos == 0 || content.charAt(pos - 1) == ';') {
                return pos;
            }
            pos = content.indexOf(part, pos + 1);
        }
        return -1;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
