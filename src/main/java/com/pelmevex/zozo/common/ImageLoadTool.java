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
    public static final DisplayImageOptions optionsAvatar = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.avatar)
            .showImageForEmptyUri(R.drawable.avatar)
            .showImageOnFail(R.drawable.avatar)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /** Avatars with no placeholder: the view keeps what it shows until the picture arrives. */
    public static final DisplayImageOptions optionsAvatarnodefault = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /** Avatars drawn as a circle, with the default avatar as placeholder. */
    public static final DisplayImageOptions circleAvatar = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.avatar)
            .showImageForEmptyUri(R.drawable.avatar)
            .showImageOnFail(R.drawable.avatar)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .displayer(new CircleBitmapDisplayer())
            .build();

    /** Pictures in posts and lists: the default picture for an empty uri and on failure, faded in. */
    public static final DisplayImageOptions optionsImage = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_image)
            .showImageForEmptyUri(R.drawable.default_image)
            .showImageOnFail(R.drawable.default_image)
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(300))
            .build();

    /** General pictures (logos, covers, QR codes): the default picture for an empty uri and on failure. */
    public static final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.default_image)
            .showImageOnFail(R.drawable.default_image)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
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
    public static final DisplayImageOptions optionsMsgBubble = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    /**
     * Drops every memory-cached size of this uri, so the next display reads the file again
     * (used after a local avatar file was replaced).
     */
    public static void removeMemoryCache(String uri) {
        MemoryCacheUtils.removeFromCache(uri, ImageLoader.getInstance().getMemoryCache());
    }
}
