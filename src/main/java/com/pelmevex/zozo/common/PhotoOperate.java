package com.pelmevex.zozo.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Makes an upload-sized copy of a picture: the picture is shrunk so its longer side is at most
 * MAX_SIDE pixels and re-encoded as JPEG, lowering the quality until the file fits the byte limit.
 * The copy is a new file in the app's cache folder; the original is never changed.
 */
public class PhotoOperate {

    private static final long DEFAULT_MAX_BYTES = 400 * 1024;
    private static final int MAX_SIDE = 1280;
    private static final int MIN_QUALITY = 30;

    private Context mContext;

    /**
     * Only keeps the context; it may be created as an activity field before onCreate.
     */
    public PhotoOperate(Context context) {
        mContext = context;
    }

    public File scal(Uri uri) throws IOException {
        return scal(uri, DEFAULT_MAX_BYTES);
    }

    /**
     * uri may be a file:// or a content:// uri. Throws when the picture cannot be read or decoded.
     */
    public File scal(Uri uri, long maxBytes) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = open(uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not a picture: " + uri);
        }

        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap;
        in = open(uri);
        try {
            bitmap = BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("cannot decode: " + uri);
        }

        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > MAX_SIDE) {
            float ratio = (float) MAX_SIDE / longer;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                    Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        while (bos.size() > maxBytes && quality > MIN_QUALITY) {
            quality -= 10;
            bos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        }
        bitmap.recycle();

        File file = File.createTempFile("scal_", ".jpg", mContext.getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        try {
            bos.writeTo(out);
        } finally {
            out.close();
        }
        return file;
    }

    private InputStream open(Uri uri) throws IOException {
        InputStream in = mContext.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return in;
    }
}
