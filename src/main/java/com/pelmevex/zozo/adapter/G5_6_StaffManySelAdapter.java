/*
 * Builds one list that mixes department rows, staff rows with a checkbox, and separator rows,
 * choosing the row kind with instanceof on each element. getItemViewType and getViewTypeCount
 * report three kinds, so the list only hands each branch a recycled view of its own layout and
 * holder. Tapping a staff row flips the checkbox and the staff object's stored flag together, then
 * notifies the OrgViewListener. lastdepartidx marks which department row hides its divider.
 */
package com.pelmevex.zozo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.comdb.entity.TDepart;
import com.pelmevex.zozo.comdb.entity.TStaff;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.interf.OrgViewListener;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class G5_6_StaffManySelAdapter extends BaseAdapter {

	/**
	 * These values must stay in the range 0 to 2, because getViewTypeCount returns 3.
	 */
	private static final int ITEMTYPE_DEPART = 0;
	private static final int ITEMTYPE_STAFF = 1;
	private static final int ITEMTYPE_SEPRATOR = 2;
	private LayoutInflater mLayoutInflater = null;
	private Context contex;
	private OrgViewListener delegate;
	
	private ArrayList<Object> dataSource = new ArrayList<Object>();
	
	/**
	 * The position of the row whose department divider is hidden. A negative value means no
	 * department row hides it.
	 */
	private int lastdepartidx;
	
	static class SepViewHolder {
		TextView name;
	}
	
	static class DepartViewHolder {
		TextView name;
		TextView num;
		View sepline;
	}
	
	static class StaffViewHolder {
		ImageView avatar;
		TextView name;
		View sepline;
		View staffSelLayout;
		CheckBox staffCheckBox;
	}
	
	public G5_6_StaffManySelAdapter(Context contex, OrgViewListener delegate, List<Object> list, int lastdepartidx) {
		super();
		this.contex = contex;
		mLayoutInflater = LayoutInflater.from(this.contex);
		this.delegate = delegate;
		this.lastdepartidx = lastdepartidx;
		// The list must be non-null, because addAll is called on it directly.
		dataSource.addAll(list);
	}
	
	public void resetData(List<Object> list, int lastdepartidx) {
		this.lastdepartidx = lastdepartidx;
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
		// Out-of-range positions return null here, while getView and getItemViewType index the
		// list directly.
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
	public int getItemViewType(int position) {
		// Any element that is neither a TDepart nor a TStaff counts as a separator, and its
		// toString() becomes the label.
		Object value = dataSource.get(position);
		if(value instanceof TDepart) {
			return ITEMTYPE_DEPART;
		}
		else if(value instanceof TStaff) {
			return ITEMTYPE_STAFF;
		}
		else {
			return ITEMTYPE_SEPRATOR;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Object value = dataSource.get(position);
		if(value instanceof TDepart) {
			DepartViewHolder holder;
			if(convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.g5_depart_item, parent, false);
				holder = new DepartViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.num = (TextView) convertView.findViewById(R.id.number);
				holder.sepline = convertView.findViewById(R.id.sepline);
				
				convertView.setTag(holder);
			}
			else {
				holder = (DepartViewHolder) convertView.getTag();
			}
			
			final TDepart depart = (TDepart) value;
			int staffNum = depart.totalStaffs;
			holder.name.setText(depart.getName());
			if(staffNum > 0) {
				holder.num.setText(String.valueOf(staffNum));
			}
			else {
				holder.num.setText("");
			}
			// For example, with lastdepartidx 2, only the department at position 2 hides its
			// divider. A value of -1 never matches.
			if(lastdepartidx >= 0 && lastdepartidx == position) {
				holder.sepline.setVisibility(View.INVISIBLE);
			}
			else {
				holder.sepline.setVisibility(View.VISIBLE);
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(delegate != null) {
						delegate.onDepartPressed(depart);
					}
				}});
			// The entity is stored under a separate key, so it sits beside the holder tag without
			// replacing it. Staff rows use the same key.
			convertView.setTag(R.id.depart_tag, depart);
		}
		else if(value instanceof TStaff) {
			final StaffViewHolder holder;
			if(convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.g5_6_staff_item, parent, false);
				holder = new StaffViewHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.sepline = convertView.findViewById(R.id.sepline);
				holder.staffSelLayout=convertView.findViewById(R.id.staffSelLayout);
				holder.staffCheckBox=(CheckBox)convertView.findViewById(R.id.staffCheckBox);
				convertView.setTag(holder);
			}
			else {
				holder = (StaffViewHolder) convertView.getTag();
			}
			
			final TStaff staff = (TStaff) value;
			// The local cached avatar file is used if present. Otherwise the stored avatar name is
			// turned into a URL by WebMgr.composeAvatarPath.
			String localpath = MsgMgr.instance(contex).getLocalAvatarPath(staff.getGlobalkey());
			File pic = new File(localpath);
			String url = "";
			if(pic.exists() && pic.isFile()) {
				url = "file://"+localpath;
			}
			else {
				url = WebMgr.composeAvatarPath(staff.getAvatar());
			}
			ImageLoader.getInstance().displayImage(url, holder.avatar, ImageLoadTool.optionsAvatar);
			holder.name.setText(staff.getName());
			// The checkbox is always set from the staff object, so a recycled row does not keep an
			// earlier staff member's check state.
			holder.staffCheckBox.setChecked(staff.isCheckbox());
			// Only the last row of the whole list hides its divider.
			if((getCount() - 1) == position) {
				holder.sepline.setVisibility(View.INVISIBLE);
			}
			else {
				holder.sepline.setVisibility(View.VISIBLE);
			}
			
			// With a null delegate, the tap changes nothing. Otherwise the checkbox and the staff
			// flag are flipped in step before the delegate is told.
			holder.staffSelLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(delegate != null) {
						if(holder.staffCheckBox.isChecked()){
							holder.staffCheckBox.setChecked(false);
							staff.setCheckbox(false);
						}else{
							holder.staffCheckBox.setChecked(true);
							staff.setCheckbox(true);
						}
						delegate.onStaffPressed(staff);
					}
				}});
			
			convertView.setTag(R.id.depart_tag, staff);
		}
		else {
			SepViewHolder holder;
			if(convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.g5_sep_item, parent, false);
				holder = new SepViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			}
			else {
				holder = (SepViewHolder) convertView.getTag();
			}
			
			// An empty label hides the separator's text, leaving the row as a plain gap.
			String name = value.toString();
			if(name.length() > 0) {
				holder.name.setText(name);
				holder.name.setVisibility(View.VISIBLE);
			}
			else {
				holder.name.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

}
