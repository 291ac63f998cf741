package com.pelmevex.zozo.view.emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelmevex.zozo.view.emoji.interf.IEMView;

import java.util.List;

/**
 * Grid adapter for one page of emotions: each cell shows the emotion's drawable and reports
 * display and taps to the IEMView listener.
 */
public class EmotionsAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Emotion> mData;
    private int mItemHeight = 0;
    private int mItemPadding = 0;
    private IEMView mListener;

    public EmotionsAdapter(Context context, List<Emotion> data) {
        mContext = context;
        mData = data;
    }

    /**
     * Cell height in pixels (0 leaves it to the image) and the padding around each image.
     */
    public void setHeight(int height, int padding) {
        mItemHeight = height;
        mItemPadding = padding;
    }

    public void setOnItemListener(IEMView listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Emotion getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    mItemHeight > 0 ? mItemHeight : AbsListView.LayoutParams.WRAP_CONTENT));
            imageView.setPadding(mItemPadding, mItemPadding, mItemPadding, mItemPadding);
        } else {
            imageView = (ImageView) convertView;
        }
        final Emotion emotion = getItem(position);
        if (emotion.getIcon() != 0) {
            imageView.setImageResource(emotion.getIcon());
        } else {
            imageView.setImageDrawable(null);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(emotion);
                }
            }
        });
        if (mListener != null) {
            mListener.onItemDisplay(emotion);
        }
        return imageView;
    }
}
