/*
 * Shows a pull-to-refresh list of accounts fetched from WebMgr with request type "colummemlist",
 * paged by a lastid cursor. onCreateView sets type to 2, binds WorkReportAdapter to the shared
 * dataSource list and fires the first load. webRequestList fills dataSource in its callback,
 * either replacing it or appending to it. The adapter asks for the next page whenever it renders
 * the last row. A row's menu can unfollow an account through RequsteCancel, which reloads the
 * list; isLoading drops overlapping loads, and refreshAgain carries one reload past a load that is
 * already in flight.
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
import com.pelmevex.zozo.activity.WhoSpacialActivity;
import com.pelmevex.zozo.activity.home.K9_1_1_HDManagerActivity;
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

/**
 * 特别关注我 关注我的人
 */
public class AtentionMeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,HomeEventListListener{
	
	/**
	 * Assigned in initRefreshLayout during onCreateView. isRefreshing, setRefreshing,
	 * enableSwipeRefresh and both request callbacks dereference it without a null check, so they
	 * must not run before the view exists. Only disableRefreshing tolerates null.
	 */
	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView listView;
	/**
	 * fid of the last row of the newest page, sent as "lastid" on load-more. A fresh load sends 0
	 * instead. An empty page leaves it unchanged.
	 */
	private int lastid;
	/**
	 * The same list instance is handed to the adapter, which keeps it as checkinList, so changes
	 * here are what the list shows after a notify.
	 */
	private List<Checkin> dataSource = new ArrayList<Checkin>();
	private int aid;
	private TextView nodataTextView;
	public int category; 
	public int index = 0;
	public WorkReportAdapter adapter;
	private View blankLayout;
	/**
	 * Picks the row layout in WorkReportAdapter.getView. It is set to 2 before the adapter exists,
	 * so the type-2 branch renders every row.
	 */
	private int type;
	
	
	public PagerSlidingTabStrip mTabStrip;
	protected ViewPager mViewPager;
	
	protected final boolean isRefreshing() {
		return swipeRefreshLayout.isRefreshing();
	}
	
	protected final void setRefreshing(boolean isLoading) {
		swipeRefreshLayout.setRefreshing(isLoading);
	}
	
	/**
	 * Wires the pull gesture to onRefresh and must run before any method that touches
	 * swipeRefreshLayout.
	 */
	protected final void initRefreshLayout(View convertView) {
		swipeRefreshLayout = (SwipeRefreshLayout) convertView.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(R.color.green);
	}
	
	protected final void disableRefreshing() {
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setEnabled(false);
		}
	}
	
	protected final void enableSwipeRefresh(boolean enable){
		swipeRefreshLayout.setEnabled(enable);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.activity_meissuespacial, container, false);
		type = 2;
		initView(convertView);
		initRefreshLayout(convertView);
		webRequestList(false);
		return convertView;
	}
	
	/**
	 * Shows layout_no_data only while dataSource is empty, and is a no-op if that view was not
	 * found.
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
	 * True from the moment a list request is sent until its callback runs. While it is set,
	 * webRequestList returns without sending anything.
	 */
	private boolean isLoading = false;
	/**
	 * Cleared when a page has fewer than 20 rows, which stops onPullloadMore. onRefresh sets it
	 * back to true.
	 */
	private boolean canloadmore = true;
	/**
	 * Set when an unfollow succeeds while a list load is running. That load's callback then clears
	 * it and calls onRefresh.
	 */
	private boolean refreshAgain = false;

	@Override
	public void onRefresh() {
		Log.d("[ZOZO]", "onRefresh :"+category);
		// A refresh starts paging again from the top, so load-more must be allowed again.
		canloadmore = true;
		webRequestList(false);
	}

	@Override
	public void onPullloadMore() {
		
		// Called by the adapter on every last-row render, so this flag and the isLoading guard are
		// what keep it from flooding requests.
		if (canloadmore) {
			Log.d("[ZOZO]", "onPullloadMore :"+category);
			webRequestList(true);
		}
	}

	/**
	 * Reattaches the adapter if the ListView holds a different one, then redraws and updates the
	 * empty view.
	 */
	public void loadDataSource() {
		if (listView.getAdapter() != adapter) {
			listView.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
		setBlankLayout();
	}
	
	/**
	 * isloadmore=true appends the page after lastid; false reloads from lastid 0 and replaces the
	 * list once the reply succeeds. Any call made while another is pending is dropped, not queued.
	 */
	public void webRequestList(final boolean isloadmore) {

		if (isLoading) {
			return;
		}

		isLoading = true;
		showProgressBar(true);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", "colummemlist");
		map.put("globalkey", Login.instance().globalkey);
		map.put("session", Login.instance().websession);
		map.put("mode", 1);
		// Example: if the last page ended with fid 87, a load-more sends lastid 87, while a
		// refresh sends 0.
		if (isloadmore) {
			map.put("lastid", lastid);
		}else {
			map.put("lastid", 0);
		}

		Log.d("[ZOZO]",
				"seachRoomRequestList params:" + map);
		WebMgr.instance().request_RoomDiscuWithZip(map, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int errorId) {
				// Cleared first, even on error, so that the onRefresh triggered through
				// refreshAgain below is not dropped by the isLoading guard.
				isLoading = false;
				swipeRefreshLayout.setRefreshing(false);
				showProgressBar(false);

				if (errorId == 0) {
					Log.d("[ZOZO]", "seachRoomRequestList json:"
							+ json);

					int status = json.optInt("status");

					if (status == 1) {

						// The clear waits for a successful reply, so a failed refresh keeps the
						// old rows on screen.
						if (!isloadmore) {
							dataSource.clear();
						}

						JSONArray array = json.optJSONArray("data");
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.optJSONObject(i);

								Checkin room = new Checkin();
								room.fromJson(object);

								dataSource.add(room);
								// Only the final row sets the cursor. For example, 20 rows ending
								// at fid 87 leave lastid at 87.
								if (i == array.length() - 1) {
									lastid = room.fid;
								}

							}

						}

						// fewer than a full page means there is nothing more to load
						if (array == null || array.length() < 20) {
							canloadmore = false;
						}

						adapter.notifyDataSetChanged();
						loadDataSource();
					}
				}
				// Runs whatever errorId or status came back, so a deferred reload after an
				// unfollow always happens.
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
	 * Renders Checkin rows from the list it is given. The listener is told when the last row is
	 * drawn, which drives paging.
	 */
	class WorkReportAdapter extends BaseAdapter{

		/**
		 * Replaced in the constructor by the caller's list. Here that is dataSource itself, so
		 * resetData also clears the fragment's data.
		 */
		private List<Checkin> checkinList = new ArrayList<Checkin>();
		private static final int TYPE_MAX_COUNT = 2;
		private static final int TYPE_ONTTYPE = 0;
		private static final int TYPE_TWOTYPE = 1;
		private LayoutInflater mLayoutInflater = null;
		private HomeEventListListener listListener;
		private Context ctx;

		public WorkReportAdapter(Context context,
				List<Checkin> dataSource,
				HomeEventListListener listListener) {
			ctx = context;
			mLayoutInflater = LayoutInflater.from(context);
			checkinList = dataSource;
			this.listListener = listListener;
		}

		/**
		 * Empties the list, then copies in data. It only notifies when data is non-empty, so
		 * clearing alone does not redraw.
		 */
		public void resetData(List<Checkin> data) {
			checkinList.clear();
			if (data != null && data.size() > 0) {
				checkinList.addAll(data);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;  
			final Checkin check = checkinList.get(position);
			// type 2 uses the layout with a share button and optionsAvatar. type 1 uses
			// meattenttionadapter with circleAvatar and no share button. Any other value leaves a
			// recycled view as it was, and a null convertView stays null.
			if (type == 2) {
				ViewHolder1 holder = null;
				if (v == null) {
					holder = new ViewHolder1();
					v = mLayoutInflater.inflate(
							R.layout.spacialattenttionadapter, parent, false);
					holder.avatar = (ImageView) v.findViewById(R.id.avatar);
					holder.name = (TextView) v.findViewById(R.id.name_tv);
					holder.content = (TextView) v.findViewById(R.id.sign_tv);
					holder.share = (ImageView) v.findViewById(R.id.share);
					holder.renzheng = (ImageView) v.findViewById(R.id.renzhen);
					v.setTag(holder);
				} else {
					holder = (ViewHolder1)v.getTag();
				}
				String name = check.name;
				holder.name.setText(name);
				String content = check.present;
				if (!content.isEmpty()) {
					holder.content.setText(content);
				}else {
					holder.content.setText("");
				}
				String url = WebMgr.composeComLogoPath(check.avatar);
				ImageLoader.getInstance().displayImage(url, holder.avatar,
						ImageLoadTool.optionsAvatar);
				// Current Unix time in seconds, compared with each row's l1end, l2end and l3end.
				// Each later match overrides the icon, so the highest active level wins. Example:
				// l1end and l3end both in the future give member_v3.
				final long current = System.currentTimeMillis() / 1000L;
				if (check.l1end != 0 && current <= check.l1end) {
					holder.renzheng.setVisibility(View.VISIBLE);
					holder.renzheng.setImageResource(R.drawable.member_v1);
					holder.name.setTextColor(getResources().getColor(
							R.color.comentname));
				}

				if (check.l2end != 0 && current <= check.l2end) {
					holder.renzheng.setVisibility(View.VISIBLE);
					holder.renzheng
							.setImageResource(R.drawable.member_v2);
					holder.name.setTextColor(getResources().getColor(
							R.color.comentname));
				}
				if (check.l3end != 0 && current <= check.l3end) {
					holder.renzheng.setVisibility(View.VISIBLE);
					holder.renzheng
							.setImageResource(R.drawable.member_v3);
					holder.name.setTextColor(getResources().getColor(
							R.color.comentname));
				}
				// A zero end counts as past, because 0 < current. Every row therefore hits either
				// an active-level block or this one. That matters because a recycled view could
				// otherwise keep the previous row's icon and colour.
				if (check.l1end < current
						&& check.l2end < current
						&& check.l3end < current) {
					holder.renzheng.setVisibility(View.GONE);
					holder.name.setTextColor(getResources().getColor(
							R.color.font_black_10));
				}
				
				// The listener is set on every bind and captures this row's check, so a recycled
				// view never acts on an old row.
				holder.share.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						onCreateActionBarMenu(check.globalkey, "取消关注", "推荐给好友");
					}
				});
			}else if(type == 1) {
				ViewHolder1 holder = null;
				if (v == null) {
					holder = new ViewHolder1();
					v = mLayoutInflater.inflate(
							R.layout.meattenttionadapter, parent, false);
					holder.avatar = (ImageView) v.findViewById(R.id.avatar);
					holder.name = (TextView) v.findViewById(R.id.name_tv);
					holder.content = (TextView) v.findViewById(R.id.sign_tv);
					holder.renzheng = (ImageView) v.findViewById(R.id.renzhen);
					v.setTag(holder);
				} else {
					holder = (ViewHolder1)v.getTag();
				}
				String name = check.name;
				holder.name.setText(name);
				String content = check.present;
				holder.content.setText(content);
				String url = WebMgr.composeComLogoPath(check.avatar);
				ImageLoader.getInstance().displayImage(url, holder.avatar,
						ImageLoadTool.circleAvatar);
				final long current = System.currentTimeMillis() / 1000L;
				if (check.l1end != 0 && current <= check.l1end) {
					holder.renzheng.setVisibility(View.VISIBLE);
					holder.renzheng.setImageResource(R.drawable.member_v1);
					holder.name.setTextColor(getResources().getColor(
							R.color.comentname));
				}

				if (check.l2end != 0 && current <= check.l2end) {
					holder.renzheng.setVisibility(View.VISIBLE);
					holder.renzheng
							.setImageResource(R.drawable.member_v2);
					holder.name.setTextColor(getResources().getColor(
							R.color.comentname));
				}
				if (check.l3end != 0 && current <= check.l3end) {
					holder.renzheng.setVisibility(View.VISIBLE);
					holder.renzheng
							.setImageResource(R.drawable.member_v3);
					holder.name.setTextColor(getResources().getColor(
							R.color.comentname));
				}
				if (check.l1end < current
						&& check.l2end < current
						&& check.l3end < current) {
					holder.renzheng.setVisibility(View.GONE);
					holder.name.setTextColor(getResources().getColor(
							R.color.font_black_10));
				}
			}else {
				
			}
			// Fires only for the final row. Example: with 20 rows, position 19 gives 20 - 19 = 1,
			// which triggers onPullloadMore.
			if (checkinList.size() - position <= 1) {
				if (listListener != null) {
					listListener.onPullloadMore();
				}
			}
			// Opens WhoSpacialActivity for this row's account, passing globalkey under the extra
			// key "globkey".
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(), WhoSpacialActivity.class);
					intent.putExtra("globkey", check.globalkey);
					startActivity(intent);
				}
			});
			return v; 
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
	
	
	/**
	 * Opens K9_1_1_HDManagerActivity with the given id under the extra key "id".
	 */
	private void gotoDetail(int id) {

		
		Intent intent = new Intent(getActivity(),
				K9_1_1_HDManagerActivity.class);
		intent.putExtra("id", id);

		startActivity(intent);
	}
	
	/**
	 * The adapter is built with this fragment as its listener, so drawing the last row calls back
	 * into onPullloadMore.
	 */
	private void initView(View convertView) {
		listView = (ListView) convertView.findViewById(R.id.listView);
		blankLayout = convertView.findViewById(R.id.layout_no_data);
		
		adapter = new WorkReportAdapter(getActivity(), dataSource,
				this);
		listView.setAdapter(adapter);
		nodataTextView = (TextView) convertView.findViewById(R.id.nodataTextView);
	}
	
	/**
	 * Sends "followcolumn" with mode 2 and friendgk set to the chosen account. A reply with status
	 * 1 reloads the list.
	 */
	public void RequsteCancel(long globalkey) {
		showProgressBar(true);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", "followcolumn");
		map.put("globalkey", Login.instance().globalkey);
		map.put("session", Login.instance().websession);
		map.put("friendgk", globalkey);
		map.put("mode", 2);
		Log.d("[ZOZO]",
				"seachRoomRequestList params:" + map);
		WebMgr.instance().request_RoomDiscu(map, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int errorId) {
				swipeRefreshLayout.setRefreshing(false);
				showProgressBar(false);

				if (errorId == 0) {
					Log.d("[ZOZO]", "seachRoomRequestList json:"
							+ json);

					int status = json.optInt("status");

					if (status == 1) {
						// webRequestList would drop a reload that starts during a load, so the
						// reload is deferred through refreshAgain.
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
	 * Shows an ActionSheet with the given titles; choosing index 0 unfollows globalkey. onRefresh
	 * also starts at once, before the unfollow reply arrives. If that load is still running when
	 * the reply comes back, refreshAgain triggers one more reload.
	 */
	public void onCreateActionBarMenu(final long globalkey, String... str) {
		
		ActionSheet.Builder builder = ActionSheet
				.createBuilder(getActivity(), getActivity().getSupportFragmentManager());
		builder.setCancelableOnTouchOutside(true)
				.setCancelButtonTitle(getString(R.string.btn_dialog_cancel))
				.setOtherButtonTitles(str)
				.setListener(new ActionSheet.ActionSheetListener() {

					@Override
					public void onOtherButtonClick(ActionSheet actionSheet,
							int index) {
						if (index == 0) { // 取消关注
							RequsteCancel(globalkey);
							onRefresh();
						}
					}

					@Override
					public void onDismiss(ActionSheet actionSheet,
							boolean isCancel) {

					}
				});
		builder.show();
	}

	/**
	 * Caches row views on the row through setTag, so recycled rows skip findViewById.
	 */
	static class ViewHolder1 {
		ImageView avatar, share;// 头像 、分享表情
		TextView name; //名字
		TextView lianxi,attention;
		TextView content;//职位、公司、内容
		ImageView renzheng;
	}

	@Override
	public void onItemClick(int selectPosition, int category, String name) {
		
	}
	
}
