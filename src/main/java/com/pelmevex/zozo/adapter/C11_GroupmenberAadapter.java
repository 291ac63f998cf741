/*
 * Binds a list of string maps to group-member rows in a list view, recycling row views through a
 * ViewHolder stored as each row's tag. The adapter keeps the caller's list itself, so resetData
 * empties and refills that same list and then calls notifyDataSetChanged. Each map's "tag" value
 * picks the row style: "1" shows a name and avatar with the letter header hidden, and "2" also
 * shows the "compare" text as a header above the name.
 */
package com.pelmevex.zozo.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.view.AvatarCacheView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class C11_GroupmenberAadapter extends BaseAdapter {
	private static String TAG = "C11_GroupmenberAadapter";

	private Context ctx;
	private LayoutInflater mLayoutInflater = null;
	private List<HashMap<String, String>> dataSource = new ArrayList<HashMap<String,String>>();
	private int phoneNuble = 0 ;
	/**
	 * The given list is stored by reference, not copied, so changes made through either the caller
	 * or this adapter are seen by both.
	 */
	public C11_GroupmenberAadapter(Context ctx,
			List<HashMap<String, String>> dataSource) {
		this.ctx = ctx;
		mLayoutInflater = LayoutInflater.from(ctx);
		this.dataSource = dataSource;
	}

	/**
	 * Each element is cast to HashMap, so an element of another type throws ClassCastException
	 * partway through the refill. A null or empty list leaves the adapter empty.
	 */
	public void resetData(List<Object> list) {
		dataSource.clear();
		if (list != null && list.size() > 0) {
			for (Object item : list) {
				dataSource.add((HashMap<String, String>) item);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return dataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final View myConvertView;
		 phoneNuble = 0 ;
		final HashMap<String, String> map = dataSource.get(position);
		// Child views are inflated and looked up only when there is no recycled row; otherwise the
		// holder saved in the recycled row's tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			myConvertView = mLayoutInflater.inflate(R.layout.b11_tsatffadapter_item, parent, false);
			holder.avatar = (AvatarCacheView) myConvertView.findViewById(R.id.b11_tstatffadapter_avatar);
			holder.name = (TextView) myConvertView.findViewById(R.id.b11_tstatffadapter_name);
			holder.zhimu = (TextView) myConvertView.findViewById(R.id.b11_tstatffzhimu);
			holder.numblePhone = (TextView) myConvertView.findViewById(R.id.b11_tstaffphonenumble_tv);
			myConvertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
			myConvertView = convertView;
		}
		{
			// Both branches pass the avatar view the "glabkey" value, read as a long with 0L as
			// DataUtil.getLong's default, together with the "image" value.
			if(map.get("tag").equals("1")){
				holder.zhimu.setVisibility(View.GONE);
				holder.name.setText(map.get("tStaff"));
				Log.e(TAG, "群成员名字"+map.get("tStaff"));
				WebMgr.composeComLogoPath(map.get("image"));
				
				holder.avatar.setAvatar(DataUtil.getLong(map.get("glabkey"), 0L), map.get("image"));
				
			}else if(map.get("tag").equals("2")){
				holder.zhimu.setVisibility(View.VISIBLE);
				holder.zhimu.setText(map.get("compare"));
				holder.name.setText(map.get("tStaff"));
				
				
				String people_path = WebMgr.composeComLogoPath(map.get("image"));
				ImageLoader.getInstance().displayImage(people_path, holder.avatar, ImageLoadTool.circleAvatar);
				holder.avatar.setAvatar(DataUtil.getLong(map.get("glabkey"), 0L), map.get("image"));
				
			}
			
			
				
			
		}
		
		return myConvertView;
	}

	

	class ViewHolder{
		AvatarCacheView avatar;
		TextView name;
		TextView zhimu;
		TextView numblePhone;
	}
}
