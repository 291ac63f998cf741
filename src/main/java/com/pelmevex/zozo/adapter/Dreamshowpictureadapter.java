/*
 * Shows a list of dream pictures, one image per string item. For each row, getView turns the item
 * into a loadable path with WebMgr.composeDreamPath and has the shared ImageLoader draw it into
 * the row's ImageView, using the avatar display options. Row views are reused through a ViewHolder
 * stored as the view tag.
 */
package com.pelmevex.zozo.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.manager.WebMgr;

import java.util.ArrayList;

public class Dreamshowpictureadapter extends BaseAdapter{
	ArrayList<String> mData;
	Context mcontext;
	LayoutInflater mInflater;
	ImageSize mSize;
	int imageWidth;
	/**
	 * The list is kept by reference, not copied, so changes the caller makes to it appear once the
	 * list view refreshes.
	 */
	public Dreamshowpictureadapter(ArrayList<String>  data, Context context,  int width, 
			ImageSize size) {
		mData=data;
		mcontext=context;
	
		mInflater=LayoutInflater.from(mcontext);
		
	
	}
	
	@Override
	public int getCount() {
		
		// The list must be non-null because size() is called on it directly.
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.e("[ZOZO]", "position: "+mData.size());
		ViewHolder holder;
		// The ImageView lookup runs only when a fresh row is inflated. Reused rows get their
		// holder back from the tag.
		if (convertView==null) {
			holder=new ViewHolder();
			convertView =mInflater.inflate(R.layout.dreamimage_make_tweet, null);
			holder.image = (ImageView)convertView.findViewById(R.id.imager);
			RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams)holder.image.getLayoutParams();
			convertView.setTag(holder);
		}else  {
			holder=(ViewHolder)convertView.getTag();
		}
		// A reused view may still show the previous item's image, so the load is started on every
		// bind to replace it.
		String path = WebMgr.composeDreamPath(mData.get(position));
		ImageLoader.getInstance().displayImage(path, holder.image, ImageLoadTool.optionsAvatar);
		return convertView;
	}
	
	class ViewHolder{
		String uri="";
		ImageView image;
	}

}
