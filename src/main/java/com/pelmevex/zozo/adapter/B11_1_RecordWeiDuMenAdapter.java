/*
 * Lists staff members with a name, an avatar and an optional checkbox, keeping which positions are
 * checked in the public isSelected map that callers read. Select-all and clear-all, set through
 * setEveryChoice and setCancel, take effect as rows are bound, writing each bound position into
 * isSelected. Tapping a row toggles its checkbox and its map entry directly, and checked rows draw
 * their avatar dimmer.
 */
package com.pelmevex.zozo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.comdb.entity.TStaff;
import com.pelmevex.zozo.view.AvatarCacheView;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("UseSparseArrays") public class B11_1_RecordWeiDuMenAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater = null;
	private ArrayList<TStaff> tStaffsList = new ArrayList<TStaff>();
	private Context ctx;
	private String avatar;
	/**
	 * Keyed by list position and pre-filled with false for every position present at construction;
	 * getView and the row click keep it in step with the checkboxes.
	 */
	public HashMap<Integer, Boolean> isSelected;
	public B11_1_RecordWeiDuMenAdapter(Context context,ArrayList<TStaff> tStaffsList)
	{
		ctx = context;
		mLayoutInflater = LayoutInflater.from(ctx);
		this.tStaffsList = tStaffsList;
		isSelected = new HashMap<Integer, Boolean>();
		for(int i=0;i<tStaffsList.size();i++){
			isSelected.put(i, false);
		}
	}
	boolean showCheckBox = false;
	public void setVisibility(Boolean show){
			this.showCheckBox = show;
			
	}
	boolean quan = false;
	boolean quanCancle = false;
	/**
	 * Both setters always leave exactly one of quan and quanCancle true, so after the first call
	 * to either, the stored isSelected value no longer sets the checkbox at bind time.
	 */
	public void setEveryChoice(Boolean every){
		if (every) {
			this.quan=true;
			this.quanCancle=false;
		}else {
			this.quan=false;
			this.quanCancle=true;
		}
		
	}
	public void setCancel(Boolean cancel){
		if (cancel) {
			this.quanCancle=true;
			this.quan = false;
		}else {
			this.quanCancle = false;
			this.quan = true;
		}
		
	}
	@Override
	public int getCount() {
		return tStaffsList.size();		
		
	}

	@Override
	public Object getItem(int position) {
		return tStaffsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.b11_voteweidumenadateritem, null);
				holder = new ViewHolder();
				holder.nameTextView = (TextView) convertView
						.findViewById(R.id.g11_annoucementweidunametextview2);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.departCheckBox);
				holder.pictureImageView = (AvatarCacheView) convertView
						.findViewById(R.id.g11_annoucementweidutouxiangImagerview2);
				convertView.setTag(holder);
			
		} else {
				holder = (ViewHolder) convertView.getTag();
		}
		
		// In select-all or clear-all mode, each bind overwrites this position's selection from the
		// flag, so a tapped row returns to the flag's state when it is bound again.
		if (quan) {
			holder.checkBox.setChecked(true);
			isSelected.put(position, true);
			
		}
		if (quanCancle) {
			holder.checkBox.setChecked(false);
			isSelected.put(position, false);
		}
		if (!quan && !quanCancle) {
			holder.checkBox.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
		}
		
		// Checked avatars are drawn at alpha 80, unchecked ones at 190.
		if (holder.checkBox.isChecked()) {
			holder.pictureImageView.setAlpha(80);
		}else {
			holder.pictureImageView.setAlpha(190);
		}
		
		
		TStaff tStaff = tStaffsList.get(position);
		holder.nameTextView.setText(tStaff.getName());
		avatar = tStaff.getAvatar();
		holder.pictureImageView.setAvatar(tStaff.getGlobalkey(), avatar);
		// With the checkbox hidden, every bound row is unchecked and its selection cleared,
		// whatever the mode flags say.
		if(showCheckBox){
			holder.checkBox.setVisibility(View.VISIBLE);
		}else {
			holder.checkBox.setVisibility(View.GONE);
			holder.pictureImageView.setAlpha(190);
			holder.checkBox.setChecked(false);
			isSelected.put(position, false);
		}

		// Set again on each bind so that the final position and holder refer to the row now shown.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (holder.checkBox.isChecked()) {
					holder.checkBox.setChecked(false);
					isSelected.put(position, false);
					if (holder.checkBox.isChecked()) {
						holder.pictureImageView.setAlpha(80);
					}else {
						holder.pictureImageView.setAlpha(190);
					}
				}else {
					holder.checkBox.setChecked(true);
					isSelected.put(position, true);
					if (holder.checkBox.isChecked()) {
						holder.pictureImageView.setAlpha(80);
					}else {
						holder.pictureImageView.setAlpha(190);
					}
				}
				
			}
		});
		
		return convertView;
	}

	class ViewHolder {
		TextView nameTextView;
		CheckBox checkBox;
		AvatarCacheView pictureImageView;
		
	}

}
