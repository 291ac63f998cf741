/*
 * Lists map points of interest as title-and-snippet rows, with a marker shown only on the row
 * whose index is held in selidx. Callers append result batches and read back the selected PoiItem;
 * each row view also carries its PoiItem under a tag key.
 */
package com.pelmevex.zozo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.pelmevex.zozo.R;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends BaseAdapter {	 
	private LayoutInflater mLayoutInflater = null;
	private ArrayList<PoiItem> dataSource = new ArrayList<PoiItem>();
	/**
	 * Selected row index, -1 meaning no selection; set from outside and read by getView and
	 * getSelPoiItem.
	 */
	public int selidx;

	public LocationAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		selidx = -1;
	}
	
	/**
	 * Does not call notifyDataSetChanged, so callers must refresh the list themselves.
	 */
	public void appendPoiData(List<PoiItem> lst){
		if(lst!=null)
			dataSource.addAll(lst);
	}
	
	public PoiItem getSelPoiItem(){
		// Returns null when nothing is selected or when the index is past the current data, e.g.
		// after a clear.
		if(selidx<dataSource.size() && selidx != -1)
			return dataSource.get(selidx);
		return null;
	}
	
	public void clearPoiData(){
		dataSource.clear();
		// After a clear the first row is selected, so the first POI of the next appended batch is
		// the selection.
		this.selidx = 0;
	}
    
	@Override
	public int getCount() {
		if(dataSource==null)
			return 0;
		return dataSource.size();
	}
	@Override
	public Object getItem(int position) {
    if((position <getCount()) && (position >= 0)){
			return dataSource.get(position);
		}else
			return null;
	}
	@Override
	public long getItemId(int position) {
		return (long)position ;
	}
	
	static class POIViewHolder {
        TextView primary;
        TextView secondary;
        ImageView checkbox;

        public POIViewHolder() {
			super();
		}
    }
	

    public boolean aBoolean = false;   
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		PoiItem poi = dataSource.get(position);
		POIViewHolder holder;
		if(convertView == null)
		{
		    convertView = mLayoutInflater.inflate(R.layout.location_list_item,parent, false);
	        // set up the ViewHolder
	        holder = new POIViewHolder();
	        holder.primary =(TextView) convertView.findViewById(R.id.primary);
	        holder.secondary =(TextView) convertView.findViewById(R.id.secondary);
	        holder.checkbox = (ImageView) convertView.findViewById(R.id.checkbox);
	        convertView.setTag(holder);
		}else{
	        // fill data
	        holder = (POIViewHolder) convertView.getTag();
		}
			 
        holder.primary.setText(poi.getTitle());
        holder.secondary.setText(poi.getSnippet());

        // INVISIBLE rather than GONE keeps the row layout the same width whether or not it is
        // selected.
        holder.checkbox.setVisibility(selidx==position ? View.VISIBLE : View.INVISIBLE);

        
        // Keyed tag keeps the holder under the plain tag while letting code that holds the row
        // view read back its PoiItem.
        convertView.setTag(R.id.poiitem_id, poi);

		return convertView;
	}
		
}
