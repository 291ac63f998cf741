/*
 * Shows selectable options from a list of maps. Each map gives a drawable resource id under "t"
 * and a Boolean under "checked". getView ignores convertView and inflates a fresh row on every
 * call, then tags the row with its map so a click handler can read or change it. resetData swaps
 * in a new list and notifies the view at once.
 */
package com.pelmevex.zozo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.pelmevex.zozo.R;

import java.util.List;
import java.util.Map;

public class DreamPlanModeAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> mapList;
	private LayoutInflater mLayoutInflater = null;

	/**
	 * The list is kept by reference, so edits to the caller's maps show on the next redraw.
	 */
	public DreamPlanModeAdapter(Context context, List<Map<String, Object>> mapList) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		this.mapList = mapList;
	}

	public void resetData(List<Map<String, Object>> mapList) {
		this.mapList = mapList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return (mapList == null) ? 0 : mapList.size();
	}

	@Override
	public Object getItem(int position) {
		return mapList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
    private int temp = -1;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Each map must hold an Integer under "t" and a non-null Boolean under "checked", or the
		// casts and unboxing below throw.
		Map<String, Object> map = mapList.get(position);
		// The recycled view is ignored, so every bind inflates a new row.
		convertView = mLayoutInflater.inflate(R.layout.dreamplanmodeadapter, null);
		
		((ImageView) convertView.findViewById(R.id.content)).setImageDrawable(mContext.getResources().getDrawable((Integer)map.get("t")));
		
		((CheckBox) convertView.findViewById(R.id.checkbox)).setChecked((Boolean) map.get("checked"));
		
		// The tag is the map itself, not a copy, so writing to it changes the adapter's data.
		convertView.setTag(map);
		return convertView;
	}

	public int getTemp() {
		return temp;
	}
}
