/*
 * Feeds a ListView a mixed list of departments, staff members and plain separator entries, and
 * picks one of three row layouts for each entry by its runtime class. Each layout gets its own
 * view holder, stored as the row's tag, and getItemViewType keeps recycled rows matched to the
 * right holder. Taps and long presses on department and staff rows are passed to the
 * OrgViewListener. lastdepartidx is set together with the data and marks which department row
 * drops its divider.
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
import com.pelmevex.zozo.comdb.entity.TDepart;
import com.pelmevex.zozo.comdb.entity.TStaff;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.interf.OrgViewListener;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class G5_OrgAdapter extends BaseAdapter {
	
	/**
	 * The three type codes run from 0 to 2 because ListView requires every value from
	 * getItemViewType to be below getViewTypeCount, which returns 3.
	 */
	private static final int			ITEMTYPE_DEPART = 0;
	private static final int			ITEMTYPE_STAFF = 1;
	private static final int			ITEMTYPE_SEPRATOR = 2;
	
	private Context						contex;
	private LayoutInflater				mLayoutInflater = null;
	private OrgViewListener				delegate;
	/**
	 * Position of the department row whose divider is hidden; any negative value hides none.
	 */
	private int							lastdepartidx;
	private boolean						multisel;
	/**
	 * Holds TDepart, TStaff or any other object, and any other object is shown as a separator
	 * using its toString text. Entries are copied in by reference, so later edits to the caller's
	 * list do not show until resetData is called.
	 */
	private ArrayList<Object>			dataSource = new ArrayList<Object>();
	
	public G5_OrgAdapter(Context context, OrgViewListener dlg, List<Object> srcitem, int lastDepartIdx, boolean mult) {
		this.contex = context;
		mLayoutInflater = LayoutInflater.from(this.contex);
		this.delegate = dlg;
		this.lastdepartidx = lastDepartIdx;
		this.multisel = mult;
		
		dataSource.addAll(srcitem);
	}
	/**
	 * Replaces the entries and the hidden-divider position together; nothing here notifies the
	 * list, so it redraws only after notifyDataSetChanged.
	 */
	public void resetData(List<Object> srcitem, int lastDepartIdx) {
		this.lastdepartidx = lastDepartIdx;
		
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
		// Out-of-range positions give null instead of throwing; getItemViewType and getView do no
		// such check.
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
		// Anything that is neither TDepart nor TStaff, such as a String heading, falls to the
		// separator type.
		Object obj = dataSource.get(position);
		
		if (obj instanceof TDepart) return ITEMTYPE_DEPART;
		if (obj instanceof TStaff) return ITEMTYPE_STAFF;
		return ITEMTYPE_SEPRATOR;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final Object obj = dataSource.get(position);
		View v = null;
		if (obj instanceof TDepart) {
			DepartViewHolder cell;
			
			// A non-null recycled view here came from a department row because its view type
			// matched, so the tag cast below holds.
			v = view;
			if (v == null) {
				v = mLayoutInflater.inflate(R.layout.g5_depart_item, parent, false);
				
				cell = new DepartViewHolder();
				cell.name = (TextView)v.findViewById(R.id.name);
				cell.num = (TextView)v.findViewById(R.id.number);
				cell.sepline = (View)v.findViewById(R.id.sepline);
				v.setTag(cell);
			}
			else {
				cell = (DepartViewHolder)v.getTag();
			}
			
			final TDepart group = (TDepart)obj;
			int num = group.totalStaffs;
			
			cell.name.setText(group.getName());
			// A count of zero or less leaves the number label blank instead of showing 0.
			if (num > 0) {
				cell.num.setText(String.valueOf(num));
			}
			else {
				cell.num.setText("");
			}
			// Example: with lastdepartidx 2, only the department at position 2 hides its divider;
			// with -1 every department keeps its divider.
			if (lastdepartidx >= 0 && lastdepartidx == position) {
				cell.sepline.setVisibility(View.INVISIBLE);
			}
			else {
				cell.sepline.setVisibility(View.VISIBLE);
			}
			// Listeners are set on every bind so that a recycled row calls back with the
			// department it now shows, not the one it was created for.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (delegate != null) delegate.onDepartPressed(group);
				}
			});
			v.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (delegate != null) delegate.onDepartLongPressed(group);
					
					// Returning true consumes the long press, so a plain click does not also fire.
					return true;
				}
			});
		}
		else if (obj instanceof TStaff) {
			StaffViewHolder cell;
			
			v = view;
			if (v == null) {
				v = mLayoutInflater.inflate(R.layout.g5_staff_item, parent, false);
				
				cell = new StaffViewHolder();
				cell.avatar = (ImageView)v.findViewById(R.id.avatar);
				cell.name = (TextView)v.findViewById(R.id.name);
				cell.sepline = (View)v.findViewById(R.id.sepline);
				v.setTag(cell);
			}
			else {
				cell = (StaffViewHolder)v.getTag();
			}
			
			final TStaff staff = (TStaff)obj;
			
			// prefer the locally cached avatar, fall back to the remote one
			String localpath = MsgMgr.instance(contex).getLocalAvatarPath(staff.getGlobalkey());
			String path = "";
			File f = new File(localpath);
			if(f.exists() && f.isFile()){
				path = "file://"+localpath;
			}else {
				path = WebMgr.composeAvatarPath(staff.getAvatar());
			}
			ImageLoader.getInstance().displayImage(path, cell.avatar, ImageLoadTool.optionsAvatar);
			cell.name.setText(staff.getName());
			
			// A staff row hides its divider only when it is the last entry of the whole list, e.g.
			// position 9 of 10 entries.
			if (getCount() - 1 == position) {
				cell.sepline.setVisibility(View.INVISIBLE);
			}
			else {
				cell.sepline.setVisibility(View.VISIBLE);
			}
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (delegate != null) delegate.onStaffPressed(staff);
				}
			});
			v.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (delegate != null) delegate.onStaffLongPressed(staff);
					
					return true;
				}
			});
		}
		else {
			SepViewHolder cell;
			
			v = view;
			if (v == null) {
				v = mLayoutInflater.inflate(R.layout.g5_sep_item, parent, false);
				
				cell = new SepViewHolder();
				cell.name = (TextView)v.findViewById(R.id.name);
				v.setTag(cell);
			}
			else {
				cell = (SepViewHolder)v.getTag();
			}
			
			String s = obj.toString();
			// An empty string sets the label to GONE, so it takes up no space in the separator
			// row.
			if (s.length() > 0) {
				cell.name.setText(s);
				cell.name.setVisibility(View.VISIBLE);
			}
			else {
				cell.name.setVisibility(View.GONE);
			}
		}
		return v;
	}
	
	static class DepartViewHolder {
		TextView		name;
		TextView		num;
		View			sepline;
	}
	static class StaffViewHolder {
		ImageView		avatar;
		TextView		name;
		View			sepline;
	}
	
	static class SepViewHolder {
		TextView		name;
	}
}
