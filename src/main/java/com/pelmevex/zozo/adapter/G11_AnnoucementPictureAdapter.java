/*
 * Shows a list of picture names as images, hiding each row's name label. Each string is turned
 * into a resource path by WebMgr.composeCompanyResPath and loaded with the shared ImageLoader. A
 * null list yields zero rows.
 */
package com.pelmevex.zozo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.manager.WebMgr;

import java.util.List;

public class G11_AnnoucementPictureAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater = null;
	private List<String> pictureList;
	private Context ctx;

	public G11_AnnoucementPictureAdapter(Context ctx,List<String> pictureList) {
		super();
		this.ctx = ctx;
		this.mLayoutInflater = LayoutInflater.from(this.ctx);
		// The list is stored by reference and may be null.
		this.pictureList=pictureList;
	}

	class ViewHolder {
		ImageView pictureImageView;
		TextView nameTextView;
	}

	@Override
	public int getCount() {
		// Returning zero for a null list means getView and getItem are never asked for a row, so
		// their direct get calls are not reached.
		return pictureList==null?0:pictureList.size();
	}

	@Override
	public Object getItem(int position) {
		return pictureList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Both views are looked up only for a freshly inflated row. Reused rows take the
			// holder from the tag.
			convertView = mLayoutInflater.inflate(R.layout.g11_annoucementweidumenadateritem, null);
			holder = new ViewHolder();
			holder.nameTextView = (TextView) convertView.findViewById(R.id.g11_annoucementweidunametextview);
			holder.pictureImageView = (ImageView) convertView.findViewById(R.id.g11_annoucementweidutouxiangImagerview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The layout's name label is hidden on every bind, so only the picture shows.
		holder.nameTextView.setVisibility(View.GONE);
		String path = WebMgr.composeCompanyResPath(pictureList.get(position));
		ImageLoader.getInstance().displayImage(path,holder.pictureImageView, ImageLoadTool.options);
		return convertView;
	}

}
