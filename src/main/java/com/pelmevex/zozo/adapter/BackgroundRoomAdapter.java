/*
 * Shows picture thumbnails, each with a checkbox, from a list of maps whose keys are built from a
 * reversed index. The image path is also stored on the image view as a ClickSmallImage parameter.
 */
package com.pelmevex.zozo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.common.ClickSmallImage;

import java.util.ArrayList;
import java.util.Map;

public class BackgroundRoomAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater = null;
	private ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Context ctx;

	public BackgroundRoomAdapter(Context context,
			ArrayList<Map<String, Object>> list) {
		ctx = context;
		mLayoutInflater = LayoutInflater.from(ctx);
		this.list = list;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// keys inside the map are indexed in reverse order
		int reversePosition = list.size() - 1 - position;
		Map<String, Object> map = list.get(position);

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.backgroundroomadapter, null);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkbox);
			holder.pictureImageView = (ImageView) convertView
					.findViewById(R.id.imageview);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The map must hold a Boolean and a String under these keys: the Boolean is unboxed by
		// setChecked and replace is called on the String, so a missing value throws.
		Boolean isCheckBox =(Boolean) map.get("boolean" + reversePosition);
		final String uri = (String) map.get("uri" + reversePosition);
		ImageLoader.getInstance().displayImage(uri,
				holder.pictureImageView);
		ClickSmallImage.ClickImageParam clickImageParam = new ClickSmallImage.ClickImageParam(uri.replace("file://", ""));
		holder.pictureImageView.setTag(clickImageParam);
		holder.checkBox.setChecked(isCheckBox);
		return convertView;
	}

	class ViewHolder {
		CheckBox checkBox;
		ImageView pictureImageView;

	}

}
