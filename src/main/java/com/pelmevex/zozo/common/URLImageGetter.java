package com.pelmevex.zozo.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Html.ImageGetter for &lt;img&gt; tags in a TextView: each picture starts empty and is loaded
 * through the image loader; when it arrives it is scaled to at most the view's width and the
 * text is laid out again.
 */
public class URLImageGetter implements Html.ImageGetter {

    private final Context mContext;
    private final TextView mTextView;

    public URLImageGetter(Context context, TextView textView) {
        mContext = context;
        mTextView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        final HolderDrawable holder = new HolderDrawable();
        ImageLoader.getInstance().loadImage(source, ImageLoadTool.optionsImage,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage == null) {
                            return;
                        }
                        int width = loadedImage.getWidth();
                        int height = loadedImage.getHeight();
                        int maxWidth = mTextView.getWidth() - mTextView.getPaddingLeft()
                                - mTextView.getPaddingRight();
                        if (maxWidth > 0 && width > maxWidth) {
                            height = height * maxWidth / width;
                            width = maxWidth;
                        }
                        BitmapDrawable d = new BitmapDrawable(mContext.getResources(), loadedImage);
                        d.setBounds(0, 0, width, height);
                        holder.drawable = d;
                        holder.setBounds(0, 0, width, height);
                        mTextView.setText(mTextView.getText());
                    }
                });
        return holder;
    }

    /** Stands in for the picture in the text until it has loaded. */
    private static class HolderDrawable extends BitmapDrawable {
        Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
