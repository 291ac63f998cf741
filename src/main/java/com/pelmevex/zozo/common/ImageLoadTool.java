package com.pelmevex.zozo.common;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.pelmevex.zozo.R;

/**
 * The shared image loader display options. All of them cache in memory and on disk.
 */
public class ImageLoadTool {

    /** Avatars: the default avatar while loading, for an empty uri and on failure. */
    public static final DisplayImageOptions optionsAvatar = placeholder(R.drawable.avatar)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /** Avatars with no placeholder: the view keeps what it shows until the picture arrives. */
    public static final DisplayImageOptions optionsAvatarnodefault = cached()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /** Avatars drawn as a circle, with the default avatar as placeholder. */
    public static final DisplayImageOptions circleAvatar = placeholder(R.drawable.avatar)
            .displayer(new CircleBitmapDisplayer())
            .build();

    /** Pictures in posts and lists: the default picture for an empty uri and on failure, faded in. */
    public static final DisplayImageOptions optionsImage = placeholder(R.drawable.default_image)
            .resetViewBeforeLoading(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new FadeInBitmapDisplayer(300))
            .build();

    /** General pictures (logos, covers, QR codes): the default picture for an empty uri and on failure. */
    public static final DisplayImageOptions options = cached()
            .showImageForEmptyUri(R.drawable.default_image)
            .showImageOnFail(R.drawable.default_image)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /** Hotel photos in the nearby list. */
    public static final DisplayImageOptions optionsHotelPic = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_image)
            .showImageForEmptyUri(R.drawable.default_image)
            .showImageOnFail(R.drawable.default_image)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Chat bubble pictures, loaded synchronously as bitmaps and masked by the bubble view; full
     * colour so the mask edges stay clean.
     */
    public static final DisplayImageOptions optionsMsgBubble = cached()
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    /** Memory and disk cache, pictures turned by their EXIF orientation. */
    private static DisplayImageOptions.Builder cached() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true);
    }

    /** As cached(), showing the picture while loading, for an empty uri and on failure. */
    private static DisplayImageOptions.Builder placeholder(int res) {
        return cached()
                .showImageOnLoading(res)
                .showImageForEmptyUri(res)
                .showImageOnFail(res);
    }

    /**
     * Drops every memory-cached size of this uri, so the next display reads the file again
     * (used after a local avatar file was replaced).
     */
    public static void removeMemoryCache(String uri) {
        MemoryCacheUtils.removeFromCache(uri, ImageLoader.getInstance().getMemoryCache());
    }
}
