/*
 * Fills a grid of square cells, each showing a drawable and a title taken from one map in the
 * list. Each map must hold a String under "title" and an Integer drawable resource id under
 * "picture"; a missing picture fails when it is unboxed. Every cell's container is resized to size
 * by size pixels on each bind, and ViewHolder1 keeps the looked-up views with the recycled cell.
 */
package com.pelmevex.zozo.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmevex.zozo.R;

import java.util.List;
import java.util.Map;

public class SeachRoomTypeAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater = null;
	private List<Map<String, Object>> checkinList;
	private Context ctx;
	private int size;
	public SeachRoomTypeAdapter(Context context, List<Map<String, Object>> data,int size) {
		super();
		ctx = context;
		mLayoutInflater = LayoutInflater.from(context);
		this.checkinList = data;
		Log.e("[ZOZO]", "CHECKINLIST"+data.size());
		this.size = size;
	}
	@Override
	public int getCount() {
		return checkinList.size();
	}
	@Override
	public Object getItem(int arg0) {
		return checkinList.get(arg0);
	}
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder1 holder1;
		View view = null;
		if(convertView == null){
			holder1 = new ViewHolder1();
			// Inflating against the parent without attaching gives the cell layout params of the
			// grid's type.
			view = mLayoutInflater.inflate(R.layout.seachgroupchatgridview, parent,false);
			holder1.avatar = (ImageView) view.findViewById(R.id.imageview);
			holder1.name = (TextView) view.findViewById(R.id.textview);
			holder1.linearLayout = (LinearLayout) view.findViewById(R.id.li);
			view.setTag(holder1);
		}else{
			holder1 = (ViewHolder1)convertView.getTag();
			view = convertView;
		}
		// Resizing runs on every bind, not only on inflate, so recycled cells also take the
		// current size.
		ViewGroup.LayoutParams params = holder1.linearLayout.getLayoutParams();
		params.height = size;
		params.width = size;
		holder1.linearLayout.setLayoutParams(params);
		Map<String,Object> map = checkinList.get(position);
		String name = (String) map.get("title");
		int avatar = (Integer)map.get("picture");
		holder1.avatar.setImageResource(avatar);
		holder1.name.setText(name);
		return view;
	}
	
}
