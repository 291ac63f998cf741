package com.pelmevex.zozo.common;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * App-wide helpers: dp conversion, time texts, link colouring, file paths, the soft keyboard.
 */
public class Global {

    private static final String TAG = "[ZOZO]";

    /** Colour of the links in post and comment texts. */
    private static final int LINK_COLOR = 0xFF3E84C6;

    public static final SimpleDateFormat mDateMD = new SimpleDateFormat("MM-dd");
    public static final SimpleDateFormat mDateMDHM = new SimpleDateFormat("MM-dd HH:mm");
    public static final SimpleDateFormat mDateYMDHH = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static final SimpleDateFormat DateFormatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * The text of a post or comment with its pictures taken out (see HtmlContent.parseMessage).
     */
    public static class MessageParse {
        public String text = "";
        public ArrayList<String> uris = new ArrayList<String>();
    }

    /**
     * dp to pixels with the screen density, rounded to the nearest pixel.
     */
    public static int dpToPx(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * How long ago the time (epoch ms) was: "刚刚" under a minute, "N分钟前" under an hour,
     * "N小时前" within today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" earlier this year and
     * "yyyy-MM-dd" before that. A time in the future counts as "刚刚".
     */
    public static String dayToNow(long time) {
        long now = System.currentTimeMillis();
        long minutes = (now - time) / 60000;
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long todayStart = today.getTimeInMillis();
        if (time >= todayStart) {
            return (minutes / 60) + "小时前";
        }
        Date date = new Date(time);
        today.add(Calendar.DAY_OF_MONTH, -1);
        if (time >= today.getTimeInMillis()) {
            return "昨天 " + new SimpleDateFormat("HH:mm").format(date);
        }
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        if (day.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd HH:mm").format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * The date of a time (epoch ms) as "yyyy-MM-dd".
     */
    public static String dayFromTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    /**
     * Full date and time of a time (epoch ms) as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getTimeFull(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    /**
     * The time left from now to end (both epoch ms) as "D天H小时M分", leaving out leading zero
     * parts: 90 minutes gives "1小时30分", 20 minutes gives "20分". Anything under a minute gives
     * "0分".
     */
    public static String getDistanceTime(long end, long now) {
        long diff = Math.max(0, end - now) / 60000;
        long days = diff / (24 * 60);
        long hours = diff / 60 % 24;
        long minutes = diff % 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append("天");
        }
        if (days > 0 || hours > 0) {
            sb.append(hours).append("小时");
        }
        sb.append(minutes).append("分");
        return sb.toString();
    }

    /**
     * Turns HTML into styled text whose links are drawn in the link colour without underline.
     * The links keep their address, so a tap still opens it.
     */
    public static Spannable changeHyperlinkColor(String content) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(Html.fromHtml(content));
        URLSpan[] spans = ssb.getSpans(0, ssb.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = ssb.getSpanStart(span);
            int end = ssb.getSpanEnd(span);
            int flags = ssb.getSpanFlags(span);
            ssb.removeSpan(span);
            ssb.setSpan(new ColoredURLSpan(span.getURL()), start, end, flags);
        }
        return ssb;
    }

    private static class ColoredURLSpan extends URLSpan {
        ColoredURLSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(LINK_COLOR);
            ds.setUnderlineText(false);
        }
    }

    /**
     * True when the field holds nothing but whitespace.
     */
    public static boolean isEmptyContainSpace(EditText editText) {
        return editText.getText().toString().trim().isEmpty();
    }

    /**
     * The file path of a picture uri: the path itself for a file:// uri, the MediaStore DATA
     * column for a content:// uri (null if the provider has none).
     */
    public static String getPath(Context context, Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Logs a caught exception with its stack trace.
     */
    public static void errorLog(Throwable e) {
        Log.e(TAG, "error", e);
    }

    /**
     * Shows (show true) or hides the soft keyboard for the view.
     */
    public static void popSoftkeyboard(Context context, View view, boolean show) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (show) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String readTextFile(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Sets a web view up for the app's pages: JavaScript and DOM storage on, pages fitted to the
     * screen width, and links opened inside the same view.
     */
    public static void initWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }
}
