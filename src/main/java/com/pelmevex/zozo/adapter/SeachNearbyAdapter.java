/*
 * Shows Communityroom records in rows built from layout attenttionadapter2, with name, member
 * count, the present text and an avatar. Unlike the other room adapters, the avatar string is
 * always passed to WebMgr.composeRoomPicPath and loaded from the server, whatever its length.
 */
package com.pelmevex.zozo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Communityroom;

import java.util.List;

public class SeachNearbyAdapter extends BaseAdapter {
	private List<Communityroom> dataSource;
	private Context context;
	private LayoutInflater inflator;
	public SeachNearbyAdapter(Context ctx,List<Communityroom> ds){
		dataSource = ds;
		context = ctx;
		inflator = LayoutInflater.from(ctx);
	}
	@Override
	public int getCount() {
		return dataSource.size();
	}

	@Override
	public Object getItem(int arg0) {
		return dataSource.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Ids are the positions, so they shift when the list changes.
		return arg0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (null == convertView) {
			convertView = (LinearLayout) inflator
					.inflate(R.layout.attenttionadapter2, null);
			view = convertView;
			convertView.setTag(convertView);
		} else {
			// A recycled row carries itself as its tag, so this returns convertView unchanged.
			view = (View) convertView.getTag();
		}
		Communityroom gm = dataSource.get(position);
		String description = gm.present;
		ImageView avatar;
		TextView title, industry, number;
		avatar = (ImageView) view.findViewById(R.id.avatar);
		title = (TextView) view.findViewById(R.id.title);
		industry = (TextView) view.findViewById(R.id.industry);
		number = (TextView) view.findViewById(R.id.number);
		title.setText(gm.name);
		number.setText(gm.count + "人");
		// Concatenating with an empty string turns the present value into text, so a null value
		// appears as the word null.
		industry.setText("" + gm.present);
		// No length check is made here, so a short numeric avatar string is also treated as a
		// server path.
		String logoPath = WebMgr.composeRoomPicPath(gm.avatar);
		ImageLoader.getInstance().displayImage(logoPath, avatar, ImageLoadTool.optionsAvatarnodefault);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
		return view;
	}

}
