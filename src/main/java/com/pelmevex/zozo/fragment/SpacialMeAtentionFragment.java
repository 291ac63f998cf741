/*
 * Fragment that shows a paged list of `Checkin` entries fetched with a "colummemlist" request,
 * with pull-to-refresh and automatic load-more. `webRequestList` is the single loader: refresh
 * clears `dataSource` and sends lastid 0, while load-more appends and sends the saved `lastid`
 * cursor. The adapter holds the same `dataSource` list, so it sees each change once notified. When
 * the adapter binds the last row it calls back into `onPullloadMore`, and `isLoading` and
 * `canloadmore` gate those calls. `RequsteCancel` triggers a refresh when it succeeds, or defers
 * one through `refreshAgain` if a load is still running.
 */
package com.pelmevex.zozo.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.home.K9_1_1_HDManagerActivity;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.interf.HomeEventListListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.Setting.Checkin;
import com.pelmevex.zozo.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpacialMeAtentionFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,HomeEventListListener{
	/**
	 * Picks which branch of `getView` builds rows; `onCreateView` sets it to 2.
	 */
	private int type;
	private TextView nodataTextView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private View blankLayout;
	public PagerSlidingTabStrip mTabStrip;
	protected ViewPager mViewPager;

	protected final boolean isRefreshing() {
		return swipeRefreshLayout.isRefreshing();
	}

	protected final void setRefreshing(boolean bl) {
		swipeRefreshLayout.setRefreshing(bl);
	}

	/**
	 * Must run before any request completes, because the request callbacks call
	 * `swipeRefreshLayout.setRefreshing` directly; `onCreateView` calls it before
	 * `webRequestList`.
	 */
	protected final void initRefreshLayout(View rootView) {
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(R.color.green);
	}

	/**
	 * Unlike the other helpers, this tolerates being called before `initRefreshLayout`.
	 */
	protected final void disableRefreshing() {
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setEnabled(false);
		}
	}

	protected final void enableSwipeRefresh(boolean bEnable) {
		swipeRefreshLayout.setEnabled(bEnable);
	}

	private int aid;
	public int index = 0;
	public WorkReportAdapter adapter;
	private ListView listView;
	/**
	 * This exact list instance is handed to the adapter in `initView`, so clearing or adding here
	 * changes what the adapter shows after notification.
	 */
	private List<Checkin> dataSource = new ArrayList<Checkin>();

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle mSavedState) {
		View rootView = inflater.inflate(R.layout.fragment_meissuespacial, container, false);
		type = 2;
		initView(rootView);
		initRefreshLayout(rootView);
		webRequestList(false);
		return rootView;
	}

	/**
	 * Shows the empty-state view for zero items and hides it otherwise; does nothing before
	 * `initView` has found the view.
	 */
	private void setBlankLayout() {
		if (blankLayout != null) {
			if (dataSource.size() == 0) {
				blankLayout.setVisibility(View.VISIBLE);
			} else {
				blankLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * `isLoading` makes overlapping list requests return immediately; `refreshAgain` records a
	 * refresh that was asked for while a load was running.
	 */
	private boolean isLoading = false;
	private boolean canloadmore = true;
	private boolean refreshAgain = false;
	/**
	 * Paging cursor: the `fid` of the last item of the most recent page, sent on load-more.
	 */
	private int lastid = 0;

	@Override
	public void onRefresh() {
		Log.d("[ZOZO]", "onRefresh :" + category);
		canloadmore = true;
		webRequestList(false);
	}

	@Override
	public void onPullloadMore(){
		if (canloadmore){
			Log.d("[ZOZO]", "onPullloadMore :" + category);
			webRequestList(true);
		}
	}

	/**
	 * The adapter is set only if it is not already attached, then notified, and the blank view is
	 * updated after the count is known.
	 */
	public void loadDataSource() {

		if (listView.getAdapter() != adapter) listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		setBlankLayout();
	}

	public int category;

	/**
	 * The list changes only when the callback status is 0 and the JSON "status" is 1. `isLoading`
	 * and the spinners are reset first, whatever the outcome, so a failed response still allows
	 * the next request.
	 */
	public void webRequestList(final boolean isloadmore) {
		if (isLoading) {
			return;
		}
		isLoading = true;
		showProgressBar(true);
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("type", "colummemlist");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("mode", 2);
		if (isloadmore) {
			params.put("lastid", lastid);
		} else {
			params.put("lastid", 0);
		}
		Log.d("[ZOZO]", "seachRoomRequestList params:" + params);
		WebMgr.instance().request_RoomDiscuWithZip(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int status) {
				isLoading = false;
				swipeRefreshLayout.setRefreshing(false);
				showProgressBar(false);
				if (status == 0) {
					Log.d("[ZOZO]", "seachRoomRequestList json:" + json);
					if (json.optInt("status") == 1) {
						// A refresh replaces old rows with the first page; a load-more keeps them
						// and appends.
						if (!isloadmore) {
							dataSource.clear();
						}
						JSONArray data = json.optJSONArray("data");

						if (data != null && data.length() > 0) {
							for (int i = 0; i < data.length(); i++) {
								JSONObject jitem = data.optJSONObject(i);
								Checkin feed = new Checkin();
								feed.fromJson(jitem);

								dataSource.add(feed);
								// the last item's fid is the paging cursor for the next request
								if (i == data.length() - 1) {
									lastid = feed.fid;
								}
							}
						}
						// A page of fewer than 20 items, or no data array, is taken as the end: 20
						// rows keep paging on, 13 rows turn it off.
						if (data == null || data.length() < 20) {
							canloadmore = false;
						}

						adapter.notifyDataSetChanged();

						// Attaches the adapter if needed, notifies again, and updates the
						// empty-state view for the new count.
						loadDataSource();
					}

				}
				// Runs after every response, including failures, so a refresh requested by
				// `RequsteCancel` during this load still happens.
				if (refreshAgain) {
					refreshAgain = false;
					onRefresh();
				}
			}

			@Override
			public void done() {
			}
		});
	}

	/**
	 * Opens the detail activity with the given id as the "id" extra.
	 */
	private void gotoDetail(int uid) {
		Intent i = new Intent(getActivity(), K9_1_1_HDManagerActivity.class);
		i.putExtra("id", uid);
		startActivity(i);
	}

	private void initView(View view) {

		listView = (ListView) view.findViewById(R.id.listView);
		blankLayout = view.findViewById(R.id.layout_no_data);

		// The fragment is passed as the listener so the adapter can ask for more rows; `listView`
		// set here is also needed by `loadDataSource`.
		adapter = new WorkReportAdapter(getActivity(), dataSource, this);
		listView.setAdapter(adapter);
	
		nodataTextView = (TextView) view.findViewById(R.id.nodataTextView);
	}

	/**
	 * Cached on each row view via `setTag`; the `attention` and `lianxi` fields are not filled by
	 * either branch.
	 */
	static class ViewHolder1 {
		ImageView avatar, renzheng, share;
		TextView attention, name, content, lianxi;
	}

	class WorkReportAdapter extends BaseAdapter {
		private static final int TYPE_ONTTYPE = 0;
		private static final int TYPE_TWOTYPE = 1;
		private static final int TYPE_MAX_COUNT = TYPE_TWOTYPE + 1;
		private List<Checkin> checkinList = new ArrayList<Checkin>();
		private LayoutInflater mLayoutInflater = null;
		private Context ctx;
		private HomeEventListListener listListener;

		public WorkReportAdapter(Context context, List<Checkin> list, HomeEventListListener listener) {
			ctx = context;
			mLayoutInflater = LayoutInflater.from(context);
			checkinList = list;
			listListener = listener;
		}

		/**
		 * Replaces the contents of the shared list, notifying only when the new list is non-empty.
		 */
		public void resetData(List<Checkin> list) {
			checkinList.clear();
			if (list != null && list.size() > 0) {
				checkinList.addAll(list);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return checkinList.size();
		}

		@Override
		public Object getItem(int position) {
			return checkinList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder1 holder1 = null;
			final Checkin checkin = checkinList.get(position);
			if (type == 2) {

				if (convertView == null) {
					holder1 = new ViewHolder1();
					convertView = mLayoutInflater.inflate(R.layout.spacialattenttionadapter, parent, false);
					holder1.avatar = (ImageView) convertView.findViewById(R.id.avatar);
					holder1.name = (TextView) convertView.findViewById(R.id.name_tv);
					holder1.content = (TextView) convertView.findViewById(R.id.sign_tv);
					holder1.share = (ImageView) convertView.findViewById(R.id.share);
					// The share icon and its label are hidden in this layout.
					holder1.share.setVisibility(View.GONE);
					convertView.findViewById(R.id.share_label).setVisibility(View.GONE);
					holder1.renzheng = (ImageView) convertView.findViewById(R.id.renzhen);
					convertView.setTag(holder1);
				} else {
					holder1 = (ViewHolder1) convertView.getTag();
				}
				String nickname = checkin.name;
				holder1.name.setText(nickname);

				String showpresent = checkin.present;
				if (!showpresent.isEmpty()) {
					holder1.content.setText(showpresent);
				} else {
					holder1.content.setText("");
				}
				String imagePath = WebMgr.composeComLogoPath(checkin.avatar);
				ImageLoader.getInstance().displayImage(imagePath, holder1.avatar, ImageLoadTool.optionsAvatar);
				

				// Current time in epoch seconds, compared with each level's end time. The checks
				// run in order, so a later active level overrides the icon: with all three ends in
				// the future, v3 shows. When no level is active, each end is 0 or below the time,
				// so the last check hides the icon. Exactly one path therefore sets visibility and
				// name colour, and a recycled row keeps nothing stale. Example: `l1end`=1000,
				// `l2end`=2000, `l3end`=0 at time 1500 shows v2.
				long time = System.currentTimeMillis() / 1000;
				if (checkin.l1end != 0 && time <= checkin.l1end) {
					holder1.renzheng.setVisibility(View.VISIBLE);
					holder1.renzheng.setImageResource(R.drawable.member_v1);
					holder1.name.setTextColor(getResources().getColor(R.color.comentname));
				}
				if (checkin.l2end != 0 && time <= checkin.l2end) {
					holder1.renzheng.setVisibility(View.VISIBLE);
					holder1.renzheng.setImageResource(R.drawable.member_v2);
					holder1.name.setTextColor(getResources().getColor(R.color.comentname));
				}
				if (checkin.l3end != 0 && time <= checkin.l3end) {
					holder1.renzheng.setVisibility(View.VISIBLE);
					holder1.renzheng.setImageResource(R.drawable.member_v3);
					holder1.name.setTextColor(getResources().getColor(R.color.comentname));
				}
				if (checkin.l1end < time && checkin.l2end < time && checkin.l3end < time) {
					holder1.renzheng.setVisibility(View.GONE);
					holder1.name.setTextColor(getResources().getColor(R.color.font_black_10));
				}
				// Opens an action sheet for this row's globalkey whose first button cancels the
				// follow.
				holder1.share.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onCreateActionBarMenu(checkin.globalkey, "取消关注", "推荐给好友");

					}
				});
			} else if (type == 1) {
				if (convertView == null) {
					holder1 = new ViewHolder1();
					convertView = mLayoutInflater.inflate(R.layout.meattenttionadapter, parent, false);
					holder1.avatar = (ImageView) convertView.findViewById(R.id.avatar);
					holder1.name = (TextView) convertView.findViewById(R.id.name_tv);
					holder1.content = (TextView) convertView.findViewById(R.id.sign_tv);
					holder1.renzheng = (ImageView) convertView.findViewById(R.id.renzhen);
					convertView.setTag(holder1);
				} else {
					holder1 = (ViewHolder1) convertView.getTag();
				}
				String nickname = checkin.name;
				holder1.name.setText(nickname);

				String showpresent = checkin.present;
				holder1.content.setText(showpresent);
				String imagePath = WebMgr.composeComLogoPath(checkin.avatar);
				ImageLoader.getInstance().displayImage(imagePath, holder1.avatar, ImageLoadTool.circleAvatar);

				long time = System.currentTimeMillis() / 1000;
				if (checkin.l1end != 0 && time <= checkin.l1end) {
					holder1.renzheng.setVisibility(View.VISIBLE);
					holder1.renzheng.setImageResource(R.drawable.member_v1);
					holder1.name.setTextColor(getResources().getColor(R.color.comentname));
				}
				if (checkin.l2end != 0 && time <= checkin.l2end) {
					holder1.renzheng.setVisibility(View.VISIBLE);
					holder1.renzheng.setImageResource(R.drawable.member_v2);
					holder1.name.setTextColor(getResources().getColor(R.color.comentname));
				}
				if (checkin.l3end != 0 && time <= checkin.l3end) {
					holder1.renzheng.setVisibility(View.VISIBLE);
					holder1.renzheng.setImageResource(R.drawable.member_v3);
					holder1.name.setTextColor(getResources().getColor(R.color.comentname));
				}
				if (checkin.l1end < time && checkin.l2end < time && checkin.l3end < time) {
					holder1.renzheng.setVisibility(View.GONE);
					holder1.name.setTextColor(getResources().getColor(R.color.font_black_10));
				}

			}

			// Fires on binding the last row; it can fire repeatedly as that row is rebound, and
			// `onPullloadMore` and `isLoading` stop duplicate requests.
			if ((checkinList.size() - position) <= 1) {
				if (listListener != null){
					listListener.onPullloadMore();
				}
			}

			// The whole row opens the user's info screen for this entry's globalkey.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Helper.gotoUserInfo(checkin.globalkey, ctx, false);
				}
			});
			return convertView;
		}
	}

	@Override
	public void onItemClick(int adapterPosition, int id, String txt) {

	}

	/**
	 * Sends the "followcolumn" request for `friendgk`. On success it refreshes the list, or sets
	 * `refreshAgain` if a list load is running, since a direct refresh would be dropped.
	 */
	public void RequsteCancel(long globalKey) {
		showProgressBar(true);
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("type", "followcolumn");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("friendgk", globalKey);
		params.put("mode", 2);
		Log.d("[ZOZO]", "seachRoomRequestList params:" + params);
		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int status) {
				swipeRefreshLayout.setRefreshing(false);
				showProgressBar(false);
				if (status == 0) {
					Log.d("[ZOZO]", "seachRoomRequestList json:" + json);
					if (json.optInt("status") == 1) {
						if (isLoading) {
							refreshAgain = true;
						} else {
							onRefresh();
						}
					}
				}
			}

			@Override
			public void done() {
			}
		});
	}

	/**
	 * `title` becomes the non-cancel buttons. Index 0 sends the cancel request and refreshes at
	 * once, before the response; the cancel callback then refreshes again or sets `refreshAgain`.
	 * Other indices do nothing.
	 */
	public void onCreateActionBarMenu(final long globalkey, String... title) {
		com.baoyz.actionsheet.ActionSheet.Builder builder = ActionSheet
				.createBuilder(getActivity(), getActivity().getSupportFragmentManager());
		builder.setCancelableOnTouchOutside(true);
		builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
		builder.setOtherButtonTitles(title);
		builder.setListener(new ActionSheet.ActionSheetListener() {

			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int index) {
				if (index == 0) {// 取消关注
					RequsteCancel(globalkey);
					onRefresh();
				}
			}

			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
			}
		});
		builder.show();
	}

}
