/*
 * RecyclerView adapter for recommended users, each shown as a square avatar, a name and a checkbox
 * that mirrors the user's jifen field, where 0 means checked. The adapter works on its own copy of
 * the list. Ticking or unticking a box writes jifen back into that RecommendGuy and passes the
 * whole list to MainActivity.setList. The adapter's own setList replaces the copy and redraws.
 */
package com.pelmevex.zozo.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.interf.AvatarListCellListener;
import com.pelmevex.zozo.model.RecommendGuy;

import java.util.ArrayList;
import java.util.List;

public class RecommendedAdapter extends  RecyclerView.Adapter<RecommendedAdapter.ViewHolder>{

	public List<RecommendGuy> dataSource = new ArrayList<RecommendGuy>();
	private LayoutInflater mLayoutInflater = null;
	private AvatarListCellListener delegate;
	List<RecommendGuy> list=new ArrayList<>();
	/**
	 * Pixel width used for both the avatar square and its container.
	 */
	int with;
	RelativeLayout relativeLayout;
	MainActivity activity;
	private static String TAG = "RecommendedAdapter";

	public RecommendedAdapter(List<RecommendGuy> list, int with, MainActivity activity) {
		// The given users are copied, so later structural changes to the caller's list are not
		// seen.
		this.list.addAll(list);
		Log.e(TAG, "list_adapterSize: "+list.size());
		this.with=with;
		this.activity = activity;
	}

	public void setList(List<RecommendGuy> list) {
		this.list.clear();
		this.list.addAll(list);
        notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated without a parent, so the root's layout params are not taken from the
		// RecyclerView.
		View view = View.inflate(parent.getContext(), R.layout.addfrienditem, null);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		final RecommendGuy guy=list.get(position);
		// Sizes are reapplied on every bind. For example, with = 200 gives a 200 by 200 avatar and
		// a 200-wide container whose height wraps its content.
		ViewGroup.LayoutParams layoutParams = holder.avatarIv.getLayoutParams();
		layoutParams.width=with;
		layoutParams.height=with;
		holder.avatarIv.setLayoutParams(layoutParams);
		ViewGroup.LayoutParams layoutParams1 = holder.relativeLayout.getLayoutParams();
		// The container may have no layout params yet, in which case new ones are made.
		if(layoutParams1!=null){
			layoutParams1.width=with;
			layoutParams1.height=ViewGroup.LayoutParams.WRAP_CONTENT;
		}else{
			layoutParams1=new ViewGroup.LayoutParams(with,ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		holder.relativeLayout.setLayoutParams(layoutParams1);
		holder.nameTv.setText(guy.name);
		ImageLoader.getInstance().displayImage(guy.avatar,holder.avatarIv,ImageLoadTool.optionsAvatar);
		// The old listener is removed before the box is set. Otherwise, a recycled holder's
		// listener for another user would fire and write jifen into that user.
		holder.checkBox.setOnCheckedChangeListener(null);
		if(guy.jifen==0){
			holder.checkBox.setChecked(true);
		}else{
			holder.checkBox.setChecked(false);
		}
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked stores jifen 0 and unchecked stores 1, matching the bind above, which
				// treats any nonzero value as unchecked. The full list, not just this user, goes
				// to the activity on each change.
				if(isChecked){
					guy.jifen=0;
				}else{
					guy.jifen=1;
				}
				activity.setList(list);
			}
		});
	}


	@Override
	public int getItemCount() {
		return list == null ? 0 : list.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		TextView nameTv;
		ImageView avatarIv;
		CheckBox checkBox;
		RelativeLayout relativeLayout;

		public ViewHolder(View itemView) {
			super(itemView);
			nameTv = (TextView) itemView.findViewById(R.id.name);
			avatarIv = (ImageView) itemView.findViewById(R.id.image);
			checkBox = (CheckBox) itemView.findViewById(R.id.checbox);
			relativeLayout = (RelativeLayout) itemView.findViewById(R.id.relativelayout);
		}
	}
}
