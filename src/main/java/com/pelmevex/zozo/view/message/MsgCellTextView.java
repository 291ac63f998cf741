/*
 * Shows a text chat message in which phone numbers and web addresses become tappable links. The
 * static inflater sets direction and room before afterInflate, which reads the direction to find
 * the progress bar. render then sets the text and rebuilds its links. Two platform Linkify passes
 * create the links, and each is then swapped for an inner clickable span. That span opens web
 * addresses in WebActivity and phone numbers with a VIEW intent, using the context kept by the
 * constructor.
 */
package com.pelmevex.zozo.view.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.text.util.LinkifyCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.WebActivity;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.message.XMessageModel;
import com.pelmevex.zozo.view.emoji.EmojiconTextView;

public class MsgCellTextView extends BaseMsgCellView {

    private EmojiconTextView messageTV;
    /**
     * Kept from the constructor so the inner MyURLSpan can start activities when a link is tapped.
     */
    private Context context;

    public static MsgCellTextView inflater(Context context, ViewGroup root,
                                           boolean fromMe, boolean isRoom) {

        int layoutId = fromMe ? R.layout.msgcell_text_fromme_item : R.layout.msgcell_text_tome_item;
        MsgCellTextView textView = (MsgCellTextView) LayoutInflater
                .from(context).inflate(layoutId, root, false);
        textView.setIsFromMe(fromMe);
        textView.setIsRoom(isRoom);

        // Must come after setIsFromMe because afterInflate branches on isFromMe. onFinishInflate
        // already ran inside inflate, before the direction was known.
        textView.afterInflate();
        return textView;
    }

    public MsgCellTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        messageTV = (EmojiconTextView) findViewById(R.id.message_content);
    }

    protected void afterInflate() {
        // Only sent cells look up a progress bar; on received cells the inherited field is left as
        // it was.
        if (isFromMe) {
            progressBar = (ProgressBar) findViewById(R.id.progress);
        }
    }

    @Override
    public void render(XMessageModel message, Context context) {
        super.render(message, context);
        String textContent = xmessage.getMessage();
        // The plain text is set first, then replaced by the linked version built in addLinks2Url.
        messageTV.setText(textContent);
        addLinks2Url(messageTV, textContent);
    }

    public TextView getMessageTV() {
        return messageTV;
    }

    private void addLinks2Url(TextView tv, String textContent) {

        SpannableString ss = new SpannableString(textContent);
        // Phone matches get a "tel:" prefix in their URL, which onClick later uses to tell them
        // apart from web links.
        Linkify.addLinks(ss, Helper.TELPHONENUM, "tel:");
        tv.setText(ss);

        // "https://" is a scheme of its own, so an https address keeps it; "http://" goes only
        // before an address that has neither (www.).
        LinkifyCompat.addLinks(tv, Helper.MSGURL, "http://", new String[]{"https://"}, null, null);
        tv.setLinksClickable(true);
        // LinkMovementMethod is what routes touches on the text to the spans' onClick.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        CharSequence sx = tv.getText();
        // If neither pass set Spannable text, this block is skipped and the text from the passes
        // is kept unchanged.
        if (sx instanceof Spannable) {
            int end = sx.length();
            Spannable sp = (Spannable) tv.getText();

            URLSpan[] us = sp.getSpans(0, end, URLSpan.class);

            SpannableStringBuilder style = new SpannableStringBuilder(sx);
            style.clearSpans();// should clear old spans

            // Each URLSpan from both passes is replaced at its exact start and end by a MyURLSpan.
            // After clearSpans, these are the only spans in the text.
            for (URLSpan url : us) {
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                Log.d("[ZOZO]" , "add links :" + url.getURL()) ;
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            tv.setText(style);
        }

    }

    private class MyURLSpan extends ClickableSpan {

        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // With no call to the superclass, only this colour is applied, so links are drawn in
            // this blue and not underlined.
            ds.setColor(Color.argb(255, 47, 149, 255));
        }

        @Override
        public void onClick(View widget) {
            Log.d("[ZOZO]", "MyURLSpan CLICK :" + mUrl);
            if (context != null) {
                // The full match on MSGURL is checked before the tel: test, so a web address opens
                // WebActivity with the "url" extra. A tel: URL goes to ACTION_VIEW, and anything
                // else does nothing.
                if (Helper.MSGURL.matcher(mUrl).matches()) {
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", mUrl);
                    context.startActivity(intent);
                } else if (mUrl.startsWith("tel:")) {
                    Intent myIntentDial = new Intent("android.intent.action.VIEW", Uri.parse(mUrl));
                    context.startActivity(myIntentDial);
                }
            }
        }
    }
}
