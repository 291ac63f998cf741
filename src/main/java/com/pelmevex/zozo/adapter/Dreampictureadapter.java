/*
 * Shows picked photos (TweetPhotoData entries) as thumbnails. Each bind stores the row's uri in
 * its holder and asks ImageLoader to load that uri at the given ImageSize. The callback sets the
 * bitmap only if the holder still wants the same uri, so a recycled row does not get a late image
 * meant for an earlier position. The data list is held by reference.
 */
package com.pelmevex.zozo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.room.C11_TweetSendActivity;

import java.util.ArrayList;

public class Dreampictureadapter extends BaseAdapter {
    /**
     * Target size passed to every ImageLoader.loadImage call.
     */
    ImageSize mSize;
    int imageWidth;
    ArrayList<C11_TweetSendActivity.TweetPhotoData> mData;
    Context mcontext;
    LayoutInflater mInflater;

    public Dreampictureadapter(ArrayList<C11_TweetSendActivity.TweetPhotoData> data, Context context, int imageWidth, ImageSize size) {
        mData = data;
        mcontext = context;
        mSize = size;

        mInflater = LayoutInflater.from(mcontext);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Log.e("[ZOZO]", "position: " + mData.size());
        final ViewHolder holder;
        if (convertView == null) {
             holder = new ViewHolder();
            // Inflated with a null parent, so the root's XML layout parameters are not applied
            // against the grid.
            convertView = mInflater.inflate(R.layout.dreamimage_make_tweet, null);

            holder.image = (ImageView) convertView.findViewById(R.id.imager);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Uri uri = mData.get(position).uri;
        // Recorded before the load starts, so a callback from the row's previous binding no longer
        // matches.
        holder.uri = uri.toString();

        ImageLoader.getInstance().loadImage(uri.toString(), mSize, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Log.e("[ZOZO]", "adapterimageUri: " + imageUri);
                // If a row bound to uri a is rebound to b before a finishes, the callback for a
                // fails this check and is ignored.
                if (imageUri.equals(holder.uri)) {
                    holder.image.setImageBitmap(loadedImage);
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        ImageView image;
        String uri = "";

    }

}
