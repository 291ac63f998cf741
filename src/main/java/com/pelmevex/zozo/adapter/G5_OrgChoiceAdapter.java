/*
 * Shows a list of departments as checkable rows for choosing. Each row has an arrow area that
 * passes a press to the OrgViewListener and a selection area that flips the department's own
 * checked flag and reports the new value. The flag lives on the TDepart object, so when a row is
 * rebuilt its checkbox is restored from that flag.
 */
package com.pelmevex.zozo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.comdb.entity.TDepart;
import com.pelmevex.zozo.comdb.entity.TStaff;
import com.pelmevex.zozo.interf.OrgViewListener;

import java.util.ArrayList;
import java.util.List;

public class G5_OrgChoiceAdapter extends BaseAdapter {

	private static final int			ITEMTYPE_DEPART = 0;
	private static final int			ITEMTYPE_STAFF = 1;
	private static final int			ITEMTYPE_SEPRATOR = 2;
	
	private Context						contex;
	private LayoutInflater				mLayoutInflater = null;
	private OrgViewListener				delegate;
	/**
	 * Only departments are held, so getItemViewType yields ITEMTYPE_DEPART for every non-null
	 * entry.
	 */
	private ArrayList<TDepart>			dataSource = new ArrayList<TDepart>();
	
	public G5_OrgChoiceAdapter(Context context, OrgViewListener dlg, List<TDepart> srcitem) {
		this.contex = context;
		mLayoutInflater = LayoutInflater.from(this.contex);
		this.delegate = dlg;
		
		dataSource.addAll(srcitem);
	}
	public void resetData(List<TDepart> srcitem) {
		dataSource.clear();
		dataSource.addAll(srcitem);
	}
	
	@Override
	public int getCount() {
		if (dataSource == null) return 0;
		
		return dataSource.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < getCount() && position >=0) {
			return dataSource.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}
	@Override
	public int getItemViewType(int position) {
		Object obj = dataSource.get(position);
		
		if (obj instanceof TDepart) return ITEMTYPE_DEPART;
		if (obj instanceof TStaff) return ITEMTYPE_STAFF;
		return ITEMTYPE_SEPRATOR;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// With no entries, the recycled view is handed back unchanged.
		if (dataSource == null || dataSource.size() <= 0) {
			return view;
		}
		final Object obj = dataSource.get(position);
		View v = null;
			
		// A fresh row is inflated on every call and the recycled view is not used, so no state
		// from a previous item carries over.
		v = mLayoutInflater.inflate(R.layout.g5_depart_choice_item,
				parent, false); 

		TextView name = (TextView) v.findViewById(R.id.name);
		View ll_selected = v.findViewById(R.id.ll_selected);
		View ll_arrow = v.findViewById(R.id.ll_arrow);
		final CheckBox departCbx = (CheckBox) v.findViewById(R.id.departCheckBox);
			
		if(obj instanceof TDepart) {
			final TDepart group = (TDepart) obj;

			name.setText(group.getName());
			departCbx.setChecked(group.isCheckbox());
			
			ll_arrow.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					if (delegate != null) {							
						delegate.onDepartPressed(group);
					}
				}
			});
			
			// toggles the department's selection
			ll_selected.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
						
					// The toggle runs only when a listener is set; without one, a tap changes
					// neither the checkbox nor the flag.
					if (delegate != null) {
						// Example: a department bound as checked is cleared on a tap and reported
						// with false; the next tap checks it again and reports true. The checkbox
						// tag mirrors the same Boolean.
						if (group.isCheckbox()) {
							departCbx.setChecked(false);
							departCbx.setTag(false);
							group.setCheckbox(false);
							delegate.onDepartSelected(group, false);
						}else {
							departCbx.setChecked(true);
							departCbx.setTag(true);
							group.setCheckbox(true);
							delegate.onDepartSelected(group, true);
						}
					}
				}
			});
		}
		return v;
	}
}
