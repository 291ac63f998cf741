/*
 * Feeds a grid of picked photos, four per row, followed by one trailing add-photo cell. Photos
 * come as PhotoData entries copied in by the constructor or by resetData. Each visible cell loads
 * its image asynchronously through the shared ImageLoader at a fixed square size. Cells are
 * recycled while loads are still running, so every holder is kept in holderList with the URI it
 * currently shows. A finished load is applied to whichever holders still show that URI.
 */
package com.pelmevex.zozo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.photopick.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片gridview的适配器
 */
public class ImageGridAdapter extends BaseAdapter {
    List<PhotoData> dataSource = new ArrayList<PhotoData>();
    private LayoutInflater mInflater = null;
    private Context ctx;
    private int imageWidth;
    ImageSize mSize;
    /**
     * Every holder ever created, never removed; it is searched on each load completion.
     */
    ArrayList<ImageGridAdapter.ViewHolder> holderList = new ArrayList<ImageGridAdapter.ViewHolder>();

    //照片集 存放图片的 Uri 和 imageInfo
    public static class PhotoData {
        public Uri uri = Uri.parse("");
        public String serviceUri = "";
        public ImageInfo mImageinfo;

        /**
         * Local file entry: the URI points at the file and serviceUri keeps its default.
         */
        public PhotoData(File f, ImageInfo imageInfo) {
            uri = Uri.fromFile(f);
            mImageinfo = imageInfo;
        }

        /**
         * Entry built from strings, with no image info.
         */
        public PhotoData(String uriStr, String serviceUriStr) {
            uri = Uri.parse(uriStr);
            mImageinfo = null;
            serviceUri = serviceUriStr;
        }
    }

    public ImageGridAdapter(Context ctx, List<PhotoData> dataSource) {
        this.ctx = ctx;
        mInflater = LayoutInflater.from(ctx);
        //gridview一行显示4张图片
        imageWidth = Global.dpToPx(ZozoApp.sWidthDp - 24 - 24) / 4;
        // The cell width is the screen width in dp less 48 dp, converted to pixels and split four
        // ways; for example 360 dp becomes 312 dp before conversion. This square size is passed to
        // each load.
        mSize = new ImageSize(imageWidth, imageWidth);
        if (dataSource != null) {
            this.dataSource.addAll(dataSource);
        }
    }

    /**
     * Replaces the photos, and null empties the grid; the grid is not notified here.
     */
    public void resetData(List<PhotoData> dataSource) {
        this.dataSource.clear();
        if (dataSource != null) {
            this.dataSource.addAll(dataSource);
        }
    }

    @Override
    public int getCount() {
        // One extra cell for the add button, so an empty list still shows one cell.
        return dataSource.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; callers reach photos through dataSource.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing parent without attaching gives the inflated ImageView layout params, which
            // are then forced to a square of imageWidth.
            holder.image = (ImageView) mInflater.inflate(R.layout.image_make_tweet, parent, false); // 布局文件
            holderList.add(holder);
            holder.image.setTag(holder);
            ViewGroup.LayoutParams lp = holder.image.getLayoutParams();
            lp.width = imageWidth;
            lp.height = imageWidth;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The last cell is the add button. With six photos getCount is 7, and that cell is hidden
        // but still takes its grid slot.
        if (position == getCount() - 1) {
            //已有6张时不显示加号
            if (getCount() == 7) {
                holder.image.setVisibility(View.INVISIBLE);
            } else {
                holder.image.setVisibility(View.VISIBLE);
                holder.image.setImageResource(R.drawable.make_tweet_add);
                // Clearing uri keeps a late-finishing photo load from drawing over the plus icon
                // in this recycled cell.
                holder.uri = "";
            }
        } else {
            holder.image.setVisibility(View.VISIBLE);
            // Recording the URI before starting the load lets the callback find this holder, and
            // stops an older load for a previous position from overwriting it.
            holder.uri = dataSource.get(position).uri.toString();
            ImageLoader.getInstance().loadImage(dataSource.get(position).uri.toString(), mSize, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    for (ViewHolder holder : holderList) {
                        if (holder.uri.equals(imageUri)) {
                            holder.image.setImageBitmap(loadedImage);
                        }
                    }
                }
            });
        }

        // The ImageView itself is the cell's root view, which is why the holder is stored on it.
        return holder.image;
    }

    class ViewHolder {
        ImageView image;
        String uri = "";
    }
}
