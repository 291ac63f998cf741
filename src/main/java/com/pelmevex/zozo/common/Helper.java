package com.pelmevex.zozo.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.Bitmap;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.F2_FriendViewActivity;
import com.pelmevex.zozo.activity.util.F_StrangerViewActivity;
import com.pelmevex.zozo.db.entity.TContact;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens: opening a user's profile, number parsing, dp/px,
 * phone/clipboard actions, audio file paths, picture cropping, QR code names, and the Markdown
 * conversions of post texts.
 */
public class Helper {

    /** The preset group pictures, chosen by number 1 to 10 (index 0 to 9). */
    public static final int[] headPicture = {R.drawable.roomheadpicture1,
            R.drawable.roomheadpicture2, R.drawable.roomheadpicture3,
            R.drawable.roomheadpicture1, R.drawable.roomheadpicture5,
            R.drawable.roomheadpicture6, R.drawable.roomheadpicture7,
            R.drawable.roomheadpicture8, R.drawable.roomheadpicture9,
            R.drawable.roomheadpicture10};

    /** Characters allowed in the path part of a web address. */
    private static final String URL_PATH = "(/[A-Za-z0-9\\-._~:/?#@!$&'*+,;=%]*)?";

    /**
     * A web address with an http/https scheme, or one starting with "www.", e.g.
     * "http://a.example/x?y=1" or "www.a.example".
     */
    public static final Pattern MSGURL = Pattern.compile(
            "(https?://[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*(:\\d+)?"
                    + "|www\\.[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)+(:\\d+)?)" + URL_PATH,
            Pattern.CASE_INSENSITIVE);

    /**
     * A mainland mobile number (11 digits starting with 13-19) or a landline with area code
     * ("010-12345678", "075512345678"), not inside a longer run of digits.
     */
    public static final Pattern TELPHONENUM = Pattern.compile(
            "(?<!\\d)(1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8})(?!\\d)");

    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

    // ---------------------------------------------------------------- profile

    /**
     * Opens the profile of the user with this global key: the friend screen
     * (F2_FriendViewActivity) for one's own account and for a contact that is a friend
     * (real contact type 2), the stranger screen (F_StrangerViewActivity) for everyone else.
     * The screen gets the user as its "curUser" extra, filled from the local contact when there
     * is one. fromList is true where the tap comes from a list of people found (nearby map,
     * applicants); it does not change which screen opens.
     */
    public static void gotoUserInfo(long globalkey, Context context, boolean fromList) {
        TContact contact = MsgMgr.instance(context).queryAContact(globalkey);
        boolean isFriend = globalkey == Login.instance().globalkey
                || (contact != null && contact.getRealCType() == DBConst.CT_FRIENDS);
        User user = contact != null ? new User(contact) : User.userWithGlobalKey(globalkey);

        Intent intent;
        if (isFriend) {
            intent = new Intent(context, F2_FriendViewActivity.class);
            intent.putExtra(F2_FriendViewActivity.EXTRA_CURUSER, user);
        } else {
            intent = new Intent(context, F_StrangerViewActivity.class);
            intent.putExtra("curUser", user);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---------------------------------------------------------------- numbers and text

    /** The integer in the text (surrounding spaces allowed), or 0 if there is none. */
    public static int string2int(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The long in the text (surrounding spaces allowed), or 0 if there is none. */
    public static long string2long(String str) {
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The number in the text (surrounding spaces allowed), or 0 if there is none. */
    public static double string2double(String str) {
        try {
            return Double.parseDouble(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** True for a non-empty text made only of the digits 0-9. */
    public static boolean isPureInt(String str) {
        return str != null && str.matches("[0-9]+");
    }

    /** The digits of the text in order, everything else dropped: "138 0013-8000" gives "13800138000". */
    public static String pureNumFromStr(String str) {
        if (str == null) {
            return "";
        }
        return str.replaceAll("[^0-9]", "");
    }

    /** True for an 11-digit mainland mobile number starting with 13 to 19. */
    public static boolean isMobileNumber(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    /** True when the text starts with "http://" or "https://" (any case). */
    public static boolean isUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /** 16-bit little-endian PCM bytes to samples; an odd last byte is dropped. */
    public static short[] toShortArray(byte[] data) {
        short[] out = new short[data.length / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (short) ((data[2 * i] & 0xFF) | (data[2 * i + 1] << 8));
        }
        return out;
    }

    // ---------------------------------------------------------------- screen sizes

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(float pxValue, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getDisplayWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Width of one cell of the chat "more" menu, which shows four cells a row. */
    public static int getElementSzie(Context context) {
        return getDisplayWidthPixels(context) / 4;
    }

    /**
     * How many characters of textSizeSp fit on one line of the screen width less marginDp.
     */
    public static int maxWord(Context context, int textSizeSp, int marginDp) {
        float density = context.getResources().getDisplayMetrics().density;
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        float lineWidth = getDisplayWidthPixels(context) - marginDp * density;
        return (int) (lineWidth / (textSizeSp * scaledDensity));
    }

    // ---------------------------------------------------------------- device actions

    /** Opens the dialer with the number filled in; the user places the call. */
    public static void callPhone(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Puts the text on the clipboard. */
    public static void copy(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** The app's version name, or "" if it cannot be read. */
    public static String getVersionString(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Starts the system crop screen on uri, writing a outputX x outputY JPEG (square aspect) to
     * outputUri. The result comes back to the activity under requestCode.
     */
    public static void cropImageUri(Activity activity, Uri uri, Uri outputUri, int outputX, int outputY,
                                    int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, requestCode);
    }

    // ---------------------------------------------------------------- files

    /**
     * A new file path for a voice recording of this account:
     * &lt;files&gt;/audio/&lt;globalkey&gt;/&lt;millis&gt;.spx. The folder is created.
     */
    public static String getAudioSavePath(long globalkey, Context context) {
        File dir = new File(context.getFilesDir(), "audio/" + globalkey);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, System.currentTimeMillis() + ".spx").getAbsolutePath();
    }

    /**
     * Where a downloaded voice file with this name is kept: &lt;cache&gt;/voice/&lt;name&gt;. The
     * folder is created; the file itself exists only once downloaded.
     */
    public static String getShifuRemoteAudioSavePath(String name, Context context) {
        File dir = new File(context.getCacheDir(), "voice");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name).getAbsolutePath();
    }

    /** Copies source over dest. */
    public static void copyFileUsingFileChannels(File source, File dest) throws IOException {
        FileChannel in = null;
        FileChannel out = null;
        try {
            in = new FileInputStream(source).getChannel();
            out = new FileOutputStream(dest).getChannel();
            out.transferFrom(in, 0, in.size());
        } finally {
            if (in != null) in.close();
            if (out != null) out.close();
        }
    }

    // ---------------------------------------------------------------- QR codes

    /** File name of a user's QR code picture under resource/erwm/: "member_&lt;globalkey&gt;.png". */
    public static String getUserQRcodeUrl(long globalkey) {
        return "member_" + globalkey + ".png";
    }

    /** File name of a group's QR code picture under resource/erwm/: "room_&lt;roomid&gt;.png". */
    public static String getRoomQRcodeUrl(long roomid) {
        return "room_" + roomid + ".png";
    }

    private static final Pattern HTML_IMG = Pattern.compile(
            "<img\\b[^>]*?\\bsrc\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);

    /** The src of every &lt;img&gt; tag in the HTML, in order; empty for null. */
    public static ArrayList<String> getHtmlImgList(String html) {
        ArrayList<String> list = new ArrayList<String>();
        if (html == null) {
            return list;
        }
        Matcher m = HTML_IMG.matcher(html);
        while (m.find()) {
            list.add(m.group(1));
        }
        return list;
    }

    // ---------------------------------------------------------------- Markdown

    private static final Pattern MD_PROTECT = Pattern.compile(
            "!?\\[[^\\]]*\\]\\([^)]*\\)|<[^>]*>");

    /**
     * Turns each bare web address in the text into a Markdown link, "[addr](addr)", so the server
     * stores it as a link. A "www." address gets "http://" in its target. Addresses already
     * inside a Markdown link or an HTML tag are left alone.
     */
    public static String url2md(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        Matcher keep = MD_PROTECT.matcher(text);
        int pos = 0;
        while (keep.find()) {
            out.append(linkUrls(text.substring(pos, keep.start())));
            out.append(keep.group());
            pos = keep.end();
        }
        out.append(linkUrls(text.substring(pos)));
        return out.toString();
    }

    private static String linkUrls(String text) {
        Matcher m = MSGURL.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String url = m.group();
            String target = isUrl(url) ? url : "http://" + url;
            m.appendReplacement(sb, Matcher.quoteReplacement("[" + url + "](" + target + ")"));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static final Pattern MD_HEADER = Pattern.compile("^(#{1,6})\\s*(.*?)\\s*#*\\s*$");
    private static final Pattern MD_UL_ITEM = Pattern.compile("^\\s{0,3}[-*+]\\s+(.*)$");
    private static final Pattern MD_OL_ITEM = Pattern.compile("^\\s{0,3}\\d+\\.\\s+(.*)$");
    private static final Pattern MD_QUOTE = Pattern.compile("^\\s{0,3}>\\s?(.*)$");
    private static final Pattern MD_HTML_BLOCK = Pattern.compile(
            "^<(p|div|table|ul|ol|pre|blockquote|h[1-6])\\b.*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private static final Pattern MD_CODE = Pattern.compile("`([^`]+)`");
    private static final Pattern MD_IMAGE = Pattern.compile("!\\[([^\\]]*)\\]\\(\\s*([^)\\s]+)(?:\\s+\"[^\"]*\")?\\s*\\)");
    private static final Pattern MD_LINK = Pattern.compile("\\[([^\\]]*)\\]\\(\\s*([^)\\s]+)(?:\\s+\"[^\"]*\")?\\s*\\)");
    private static final Pattern MD_AUTOLINK = Pattern.compile("<((?:https?|ftp)://[^>\\s]+)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern MD_TAG = Pattern.compile("<[^>]*>");
    private static final Pattern MD_STRONG = Pattern.compile("(\\*\\*|__)(?=\\S)(.+?)(?<=\\S)\\1");
    private static final Pattern MD_EM_STAR = Pattern.compile("\\*(?=\\S)(.+?)(?<=\\S)\\*");
    private static final Pattern MD_EM_UNDER = Pattern.compile("(?<![A-Za-z0-9])_(?=\\S)(.+?)(?<=\\S)_(?![A-Za-z0-9])");
    private static final char HOLD = '\u0001';

    /**
     * Markdown to HTML for post and comment texts. Blocks are separated by blank lines; a block
     * is a header (#), a quote (>), a bullet or numbered list, an HTML block passed through, or
     * else a paragraph &lt;p&gt;..&lt;/p&gt; in which a line ending in two spaces gets &lt;br /&gt;.
     * Inline: `code`, pictures ![a](u), links [t](u), &lt;http://..&gt;, **strong** or __strong__
     * and *em* or _em_. HTML already in the text is kept as it is. Blank input gives "".
     */
    public static String md2html(String md) {
        if (md == null) {
            return "";
        }
        String text = md.replace("\r\n", "\n").replace('\r', '\n');
        StringBuilder out = new StringBuilder();
        for (String block : text.split("\n[ \t]*\n")) {
            if (block.trim().isEmpty()) {
                continue;
            }
            if (out.length() > 0) {
                out.append("\n");
            }
            out.append(blockToHtml(block));
        }
        return out.toString();
    }

    private static String blockToHtml(String block) {
        String[] lines = block.split("\n");
        // drop blank lines at the start of the block
        int first = 0;
        while (first < lines.length && lines[first].trim().isEmpty()) {
            first++;
        }
        String firstLine = lines[first];

        Matcher header = MD_HEADER.matcher(firstLine);
        if (lines.length - first == 1 && header.matches()) {
            int level = header.group(1).length();
            return "<h" + level + ">" + inlineToHtml(header.group(2)) + "</h" + level + ">";
        }
        if (allMatch(lines, first, MD_QUOTE)) {
            StringBuilder inner = new StringBuilder();
            for (int i = first; i < lines.length; i++) {
                Matcher m = MD_QUOTE.matcher(lines[i]);
                m.matches();
                inner.append(m.group(1)).append("\n");
            }
            return "<blockquote>\n" + md2html(inner.toString()) + "\n</blockquote>";
        }
        if (allMatch(lines, first, MD_UL_ITEM)) {
            return listToHtml(lines, first, MD_UL_ITEM, "ul");
        }
        if (allMatch(lines, first, MD_OL_ITEM)) {
            return listToHtml(lines, first, MD_OL_ITEM, "ol");
        }
        String joined = join(lines, first);
        if (MD_HTML_BLOCK.matcher(joined.trim()).matches()) {
            return joined;
        }
        String para = inlineToHtml(joined).replaceAll(" {2,}\n", "<br />\n");
        return "<p>" + para + "</p>";
    }

    private static boolean allMatch(String[] lines, int first, Pattern p) {
        for (int i = first; i < lines.length; i++) {
            if (!p.matcher(lines[i]).matches()) {
                return false;
            }
        }
        return true;
    }

    private static String listToHtml(String[] lines, int first, Pattern item, String tag) {
        StringBuilder sb = new StringBuilder("<" + tag + ">\n");
        for (int i = first; i < lines.length; i++) {
            Matcher m = item.matcher(lines[i]);
            m.matches();
            sb.append("<li>").append(inlineToHtml(m.group(1))).append("</li>\n");
        }
        return sb.append("</").append(tag).append(">").toString();
    }

    private static String join(String[] lines, int first) {
        StringBuilder sb = new StringBuilder();
        for (int i = first; i < lines.length; i++) {
            if (i > first) {
                sb.append("\n");
            }
            sb.append(lines[i]);
        }
        return sb.toString();
    }

    private static String inlineToHtml(String text) {
        ArrayList<String> held = new ArrayList<String>();
        text = hold(MD_CODE, text, held, 1, "<code>", "</code>", true);
        Matcher m = MD_IMAGE.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(
                    keep(held, "<img src=\"" + m.group(2) + "\" alt=\"" + m.group(1) + "\" />")));
        }
        m.appendTail(sb);
        text = sb.toString();

        m = MD_LINK.matcher(text);
        sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(
                    keep(held, "<a href=\"" + m.group(2) + "\">") + m.group(1) + keep(held, "</a>")));
        }
        m.appendTail(sb);
        text = sb.toString();

        m = MD_AUTOLINK.matcher(text);
        sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(
                    keep(held, "<a href=\"" + m.group(1) + "\">" + m.group(1) + "</a>")));
        }
        m.appendTail(sb);
        text = sb.toString();

        // HTML tags already in the text keep their attributes untouched by the emphasis rules
        m = MD_TAG.matcher(text);
        sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(keep(held, m.group())));
        }
        m.appendTail(sb);
        text = sb.toString();

        text = MD_STRONG.matcher(text).replaceAll("<strong>$2</strong>");
        text = MD_EM_STAR.matcher(text).replaceAll("<em>$1</em>");
        text = MD_EM_UNDER.matcher(text).replaceAll("<em>$1</em>");

        // put the held pieces back, innermost last so nested holds resolve
        for (int i = held.size() - 1; i >= 0; i--) {
            text = text.replace(HOLD + String.valueOf(i) + HOLD, held.get(i));
        }
        return text;
    }

    private static String hold(Pattern p, String text, ArrayList<String> held, int group,
                               String open, String close, boolean escape) {
        Matcher m = p.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String body = m.group(group);
            if (escape) {
                body = body.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(keep(held, open + body + close)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String keep(ArrayList<String> held, String piece) {
        held.add(piece);
        return HOLD + String.valueOf(held.size() - 1) + HOLD;
    }
}
