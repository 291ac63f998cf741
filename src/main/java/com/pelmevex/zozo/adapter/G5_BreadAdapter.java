/*
 * Shows a breadcrumb trail of departments from BreadItem entries holding an id and a title. The
 * last entry gets the menu_normal_color text and earlier ones get lightblue. The arrow is hidden
 * for entries whose id is 0. Tapping any entry, including the last, sends its id to the
 * OrgBreadListener's breadNav2Depart.
 */
package com.pelmevex.zozo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.interf.OrgBreadListener;

import java.util.ArrayList;
import java.util.List;

public class G5_BreadAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater = null;
	private Context context;
	private OrgBreadListener delegate;
	
	private List<BreadItem> dataSource = new ArrayList<BreadItem>();
	
	static class BreadViewHolder {
		TextView name;
		ImageView arrow;
	}
	
	public G5_BreadAdapter(Context context, OrgBreadListener delegate, List<BreadItem> list) {
		super();
		this.context = context;
		mLayoutInflater = LayoutInflater.from(this.context);
		this.delegate = delegate;
		// The list must be non-null, because addAll is called on it directly. Its elements are
		// copied, so the caller's list can change later without affecting the rows.
		dataSource.addAll(list);
	}
	
	public void resetData(List<BreadItem> list) {
		dataSource.clear();
		dataSource.addAll(list);
	}

	@Override
	public int getCount() {
		if(dataSource == null) {
			return 0;
		}
		return dataSource.size();
	}

	@Override
	public Object getItem(int position) {
		if(position >= this.getCount() || position < 0) {
			return null;
		}
		return dataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BreadItem item = dataSource.get(position);
		BreadViewHolder holder;
		if(convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.g5_bread_item, parent, false);
			holder = new BreadViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
			
			convertView.setTag(holder);
		}
		else {
			holder = (BreadViewHolder) convertView.getTag();
		}
		
		holder.name.setText(item.title);
		// For example, with three items, positions 0 and 1 use lightblue and position 2 uses
		// menu_normal_color.
		if(position == (this.getCount() - 1)) {
			holder.name.setTextColor(context.getResources().getColor(R.color.menu_normal_color));
		}
		else {
			holder.name.setTextColor(context.getResources().getColor(R.color.lightblue));
		}
		
		// The arrow is hidden only for id 0 and shown for every other id.
		if(item.did == 0) {
			holder.arrow.setVisibility(View.GONE);
		}
		else {
			holder.arrow.setVisibility(View.VISIBLE);
		}
		
		// The id is copied into a final local so this row's listener, which is replaced on every
		// bind, sends the id of the item it was bound to.
		final int fdid = item.did;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(delegate != null) {
					delegate.breadNav2Depart(fdid);
				}
			}});
		
		return convertView;
	}

	/**
	 * One breadcrumb entry: the department id sent on tap and the text shown. Both fields are
	 * public and can be changed.
	 */
	public static class BreadItem {
		public int did;
		public String title;
		public BreadItem(int did, String title) {
			super();
			this.did = did;
			this.title = title;
		}
	}
}
