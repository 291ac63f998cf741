/*
 * Backs a list of User rows on the add-contact screen. The constructor and resetData copy the
 * given entries into the adapter's own list. getView inflates d1_adduser_item rows, reusing
 * recycled rows through a view holder, fills in avatar, name and status, and passes row taps to
 * the ListWithButtonListener. resetData does not call notifyDataSetChanged, so the caller has to
 * call it afterwards.
 */
package com.pelmevex.zozo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.interf.ListWithButtonListener;
import com.pelmevex.zozo.model.User;
import com.pelmevex.zozo.view.AvatarCacheView;

import java.util.ArrayList;
import java.util.List;

public class D1_AddContactAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater = null;
	/**
	 * Owned by the adapter and never reassigned, so changes to the caller's list appear only after
	 * another resetData.
	 */
	private ArrayList<User> dataSource = new ArrayList<User>();
	private Context ctx = null;
	private ListWithButtonListener delegate = null;

	public D1_AddContactAdapter(Context context, ListWithButtonListener dele, List<User> data) {
		ctx = context;
		mLayoutInflater = LayoutInflater.from(context);
		delegate = dele;
		if (data != null && data.size() > 0) {
			dataSource.clear();
			dataSource.addAll(data);
		}
	}

	/**
	 * Clears first, so a null or empty argument leaves the adapter empty rather than keeping the
	 * old rows.
	 */
	public void resetData(List<User> newdata) {
		this.dataSource.clear();
		if (newdata != null && newdata.size() > 0)
			this.dataSource.addAll(newdata);
	}

	@Override
	public int getCount() {
		if (dataSource == null)
			return 0;
		return dataSource.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions outside 0..count-1 return null instead of throwing.
		if (position < getCount() && position >= 0)
			return dataSource.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		final UserViewHolder viewholder;
		// Indexed without a range check, so position must be below getCount().
		final User user = dataSource.get(position);

		// Only a freshly inflated row builds a holder; recycled rows carry theirs in the view tag.
		if (convertView == null) {
			view = mLayoutInflater.inflate(R.layout.d1_adduser_item, parent, false);
			viewholder = new UserViewHolder();
			viewholder.avatar = (AvatarCacheView) view.findViewById(R.id.avatar);
			viewholder.name = (TextView) view.findViewById(R.id.name);
			viewholder.status = (TextView) view.findViewById(R.id.status);
			view.setTag(viewholder);
		} else {
			viewholder = (UserViewHolder) view.getTag();
		}

		// A globalkey of 1 gets the bundled gk1 drawable instead of a cached avatar lookup.
		if (user.globalkey == 1) {
			viewholder.avatar.setAvatarResource(R.drawable.gk1);
		} else {
			viewholder.avatar.setAvatar(user.globalkey, user.avatar);
		}

		viewholder.name.setText(user.name);
		// Every branch sets the status text, including the empty fallback, so a recycled row never
		// keeps the previous user's label.
		if (user.canaddfriend == 10)
			viewholder.status.setText(ctx.getString(R.string.add_contact_added));
		else if (user.canaddfriend == 2) {
			viewholder.status.setText("已申请");
		} else
			viewholder.status.setText("");

		// The listener is set on each bind so that a recycled row reports the user it currently
		// shows.
		if (delegate != null) {
			final View itemView = view;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delegate.onItemClick(user, itemView);
				}
			});
		}
		return view;
	}

	static class UserViewHolder {
		AvatarCacheView avatar;
		TextView name;
		TextView status;
	}
}
