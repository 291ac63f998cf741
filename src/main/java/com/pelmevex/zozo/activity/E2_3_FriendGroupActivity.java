/*
 * Shows a four-column grid of nearby people passed in the "personlist" intent extra, and opens a
 * person's user page when their cell is tapped. GridFriendAdapter copies the list and sizes each
 * avatar to a square that fits four columns across the screen. For each cell it loads a cached
 * local avatar file when one exists and the avatar URL otherwise. It also sets a sex icon and a
 * distance from the current location stored in SettingMgr, shown in meters or kilometers.
 */
package com.pelmevex.zozo.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.MapNearbyPerson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class E2_3_FriendGroupActivity extends BackActivity {

	GridView gridView;
	ArrayList<MapNearbyPerson> personlist;

	private GridFriendAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.e2_3_activity_friend_group);

		// A missing extra leaves personlist null, and then no adapter is set, so the grid stays
		// empty.
		personlist = (ArrayList<MapNearbyPerson>) getIntent().getSerializableExtra("personlist");
		initViews();

	}

	private void initViews() {

		gridView = (GridView) findViewById(R.id.gridView);

		if (personlist != null) {
			adapter = new GridFriendAdapter(E2_3_FriendGroupActivity.this, personlist);
			gridView.setAdapter(adapter);

		}

	}

	private void personClick(MapNearbyPerson person) {
		if (person != null) {
			Helper.gotoUserInfo(person.globalkey, this, true);
		}
	}

	public class GridFriendAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;
		/**
		 * The adapter keeps its own copy, so later changes to the caller's list do not reach the
		 * grid.
		 */
		private List<MapNearbyPerson> dataSource = new ArrayList<MapNearbyPerson>();

		private int itemWidth = 0;

		public GridFriendAdapter(Context context, List<MapNearbyPerson> data) {
			this.mContext = context;
			this.inflater = LayoutInflater.from(this.mContext);
			this.dataSource.addAll(data);

			int spacing = this.mContext
					.getResources()
					.getDimensionPixelSize(
							R.dimen.mapfriend_gridlist_item_space);

			// Four columns with five gaps (both edges and three between). For example, a width of
			// 1080 px with 12 px spacing gives (1080 − 60) / 4 = 255 px.
			itemWidth = (ZozoApp.sWidthPix - spacing * 5) / 4;
		}

		@Override
		public int getCount() {

			return dataSource.size();
		}

		@Override
		public Object getItem(int position) {

			return dataSource.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MapNearbyPerson person = (MapNearbyPerson) getItem(position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.e2_3_griditem, null);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				holder.distence = (TextView) convertView
						.findViewById(R.id.distence);

				holder.sex = (ImageView) convertView.findViewById(R.id.sex);

				// The square size is applied only when a cell is inflated; recycled cells keep it.
				ViewGroup.LayoutParams lParams = holder.avatar.getLayoutParams();

				lParams.height = itemWidth;
				lParams.width = itemWidth;
				holder.avatar.setLayoutParams(lParams);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			if (person != null) {
				String path = MsgMgr.instance(mContext).getLocalAvatarPath(
						person.globalkey);
				File file = new File(path);
				String avatarPath = "";
				if (file.exists() && file.isFile()) {
					avatarPath = "file://" + path;
				} else {
					avatarPath = person.avatar;
				}

				ImageLoader.getInstance().displayImage(avatarPath,
						holder.avatar,
						ImageLoadTool.optionsAvatar);
				// Any value other than SEX_BOY shows the girl icon.
				if (person.sex == DBConst.SEX_BOY) {
					holder.sex.setImageResource(R.drawable.ic_sex_boy);
				} else {
					holder.sex.setImageResource(R.drawable.ic_sex_girl);
				}
				// The user's own entry always shows 0 meters, without any calculation.
				if (person.globalkey == Login.instance().globalkey) {
					holder.distence.setText("0米");
				} else {
					// Coordinates of exactly (0, 0), for either the person or the current
					// location, count as unknown, and the distance text is left blank.
					if ((person.latitude == 0.0 && person.longitude == 0.0)
							|| (SettingMgr.instance(mContext).currentLocation.latitude == 0.0 && SettingMgr
									.instance(mContext).currentLocation.longitude == 0.0)) {
						holder.distence.setText("");
					} else {
						float distence = AMapUtils.calculateLineDistance(
								new LatLng(person.latitude, person.longitude),
								SettingMgr.instance(mContext).currentLocation);
						// Under 1000 the distance is shown as whole meters, truncated: 850.9
						// becomes "850米". From 1000 it is shown in kilometers with one decimal:
						// 1534.7 becomes "1.5公里".
						if (distence < 1000) {
							holder.distence.setText((int) distence + "米");
						} else {
							holder.distence.setText(String.format("%.1f公里",
									distence / 1000));
						}

					}
				}

			}
			// The listener is set again on each bind, so a recycled cell opens the person it shows
			// now.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					personClick(person);

				}
			});

			return convertView;
		}

		class ViewHolder {
			public ImageView avatar;
			public TextView distence;
			public ImageView sex;
		}

	}

}
