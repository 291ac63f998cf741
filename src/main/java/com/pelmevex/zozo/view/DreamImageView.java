package com.pelmevex.zozo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.manager.BubbleNPMgr;

/**
 * Picture of a dream chat message, loaded from its url and cut to the chat bubble shape of the
 * sender's side.
 */
public class DreamImageView extends ImageView {

    private String mUrl;
    private boolean mFromMe;

    public DreamImageView(Context context) {
        super(context);
    }

    public DreamImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * fromMe picks the bubble of a message the user sent (drawn on the right).
     */
    public void setImageData(String url, boolean fromMe) {
        mUrl = url;
        mFromMe = fromMe;
        setImageDrawable(null);
        final String requested = url;
        ImageLoader.getInstance().loadImage(url, ImageLoadTool.optionsMsgBubble, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The view may have been rebound to another message meanwhile.
                if (requested != null && requested.equals(mUrl)) {
                    renderBubble(loadedImage);
                }
            }
        });
    }

    /**
     * Fits the picture into a box 30% of the screen wide and 1.6 times as tall, then masks it
     * with the bubble.
     */
    private void renderBubble(Bitmap src) {
        if (src == null) {
            return;
        }
        int maxw = (int) (ZozoApp.sWidthPix * 0.3);
        int maxh = (int) (maxw * 1.6);
        float scale = Math.min(1.0f, Math.min((float) maxw / src.getWidth(), (float) maxh / src.getHeight()));
        int w = Math.max(1, (int) (src.getWidth() * scale));
        int h = Math.max(1, (int) (src.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(src, w, h, false);
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(scaled, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        (mFromMe ? BubbleNPMgr.instance().getToNP(getContext())
                : BubbleNPMgr.instance().getFromNP(getContext()))
                .draw(canvas, new Rect(0, 0, w, h), paint);
        setImageBitmap(output);
    }
}
