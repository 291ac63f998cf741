/*
 * Searches chat rooms by name, pages through the results and lists them, with pull-to-refresh and
 * load-more on scroll. A search sends a "searchroom" request with the login key, session, trimmed
 * text and page number; the reply callback fills searchedArray, copies it into the adapter and
 * sets the footer and empty views. Refresh restarts at page 1 with the last string; scrolling to
 * the footer after a full page asks for the next page. Tapping a row opens the room's information
 * screen if the room is in MsgMgr's room list, otherwise the join-application screen.
 */
package com.pelmevex.zozo.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.room.C11_1_1_GroupAplayIformationActivity;
import com.pelmevex.zozo.activity.room.C11_1_1_GroupInformationActivity2;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索群聊
 */
public class K9_HostSearchGroupFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, PagerSlidingTabStrip.OnClickTabListener,
		AbsListView.OnScrollListener {
	private String TAG = K9_HostSearchGroupFragment.class.getSimpleName();
	private String curSearchString;
	/**
	 * Results of every page loaded so far for the current search; the adapter keeps its own copy,
	 * so changes here show only after resetData.
	 */
	public List<TChatRoom> searchedArray = new ArrayList<TChatRoom>();
	private TextView searchBtn;
	private SearchView searchView;
	private ListView userListView;
	private View noResultView;
	private View footer;
	private LinearLayout nodeata;
	private TextView nodatatextview;
	private ProgressBar progressBar;

	/**
	 * Built-in room pictures for short avatar values: "0" maps to index 0, "1" to "10" map to
	 * index value minus 1 (so "3" shows roomheadpicture3), and larger numbers fall back to index
	 * 0.
	 */
	int[] headPicture = { R.drawable.roomheadpicture1,
			R.drawable.roomheadpicture2, R.drawable.roomheadpicture3,
			R.drawable.roomheadpicture1, R.drawable.roomheadpicture5,
			R.drawable.roomheadpicture6, R.drawable.roomheadpicture7,
			R.drawable.roomheadpicture8, R.drawable.roomheadpicture9,
			R.drawable.roomheadpicture10 };
	/**
	 * Child views of a row, kept in the row's tag so recycled rows skip findViewById.
	 */
	static class ComViewHolder {
		ImageView logo;
		TextView name;
		TextView comid;
	}

	/**
	 * Last non-empty search string, reused by onRefresh and load-more; while it is still empty,
	 * pull-to-refresh does nothing.
	 */
	public String s = "";
	/**
	 * Set only when a page came back with 20 or more rows, and cleared before the next page is
	 * asked for, so one scroll to the bottom sends at most one extra request until that reply
	 * arrives.
	 */
	public boolean willLoardMore = false;
	/**
	 * Adapter position of the last visible row, updated by onScroll and compared with the row
	 * count in onScrollStateChanged.
	 */
	private int lastItem = 0;
	/**
	 * Page number of the newest request; 1 after a new search or refresh, then raised by one for
	 * each load-more.
	 */
	private int page = 1;
	boolean willLoadMore = false;
	private SwipeRefreshLayout swipeRefreshLayout;
	private RelativeLayout firstView;

	protected final boolean isRefreshing() {
		return this.swipeRefreshLayout.isRefreshing();
	}

	protected final void setRefreshing(boolean r) {
		this.swipeRefreshLayout.setRefreshing(r);
	}

	/**
	 * Must run before any search, since the reply callback and the whitespace branch call
	 * setRefreshing on this field without a null check.
	 */
	protected final void initRefreshLayout(View v) {
		this.swipeRefreshLayout = (SwipeRefreshLayout) v
				.findViewById(R.id.swipeRefreshLayout);
		this.swipeRefreshLayout.setOnRefreshListener(this);
		this.swipeRefreshLayout.setColorSchemeResources(R.color.green);
	}

	protected final void disableRefreshing() {
		if (this.swipeRefreshLayout != null) {
			this.swipeRefreshLayout.setEnabled(false);
		}
	}

	protected final void enableSwipeRefresh(boolean enable) {
		this.swipeRefreshLayout.setEnabled(enable);
	}

	/**
	 * Starts over at page 1 with the saved string, emptying the list first so stale rows don't
	 * stay on screen while waiting.
	 */
	public void onRefresh() {
		if (s.isEmpty())
			return;
		Log.d("[ZOZO]", "tweet onRefresh");
		willLoardMore = false;
		page = 1;
		searchedArray.clear();
		searchUserWithStr(s, 1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.activity_searchroom_group, container, false);
		initRefreshLayout(rootView);
		initView(rootView);
		Log.e(TAG, "search_something");
		return rootView;
	}

	private G1_AddCompanyAdapter adapter;

	/*
	 * 初始化控件
	 */
	private void initView(View rootView) {
		userListView = (ListView) rootView.findViewById(R.id.userListView);
		noResultView = rootView.findViewById(R.id.layout_no_result);
		adapter = new G1_AddCompanyAdapter(getActivity(),
				searchedArray);
		firstView = (RelativeLayout) rootView.findViewById(R.id.firstView);
		nodeata = (LinearLayout) rootView.findViewById(R.id.layout_no_data);

		// 初始化页脚
		footer = LayoutInflater.from(getActivity()).inflate(
				R.layout.business_listview_foot, null, false);
		nodatatextview = (TextView) footer.findViewById(R.id.nodatatextview);
		progressBar = (ProgressBar) footer.findViewById(R.id.progressBar);
		// 设置listview的页脚和适配器
		userListView.addFooterView(footer);
		userListView.setOnScrollListener(this);
		userListView.setAdapter(adapter);
	}

	/**
	 * Shows the no-data layout and hides the footer when nothing was found, the reverse otherwise;
	 * runs after each reply.
	 */
	private void setNoUserView() {
		if (nodeata != null) {
			if (searchedArray.size() == 0) {
				nodeata.setVisibility(View.VISIBLE);
				footer.setVisibility(View.GONE);
			} else {
				nodeata.setVisibility(View.GONE);
				footer.setVisibility(View.VISIBLE);
			}
		}
	}

	/*
	 * 搜索群聊
	 */
	public void searchUserWithStr(String searchString, final int page) {
		// An empty string returns without touching the screen. A whitespace-only string still
		// hides firstView and becomes s, but sends no request. The request carries the trimmed
		// text.
		if (searchString.isEmpty())
			return;
		firstView.setVisibility(View.GONE);
		s = searchString;
		this.page = page;
		String trimmed = searchString.trim();
		Log.d("[ZOZO]", "searchCOMWithStr:" + trimmed);
		if (trimmed.length() > 0) {
			showProgressBar(true, getString(R.string.loading));
			// 发个网络消息，去搜索带参数
			HashMap<String, Object> params = new HashMap<String, Object>();
			/** globalkey 是 登录用户id */
			/** session 是 登录密钥 */
			params.put("type", "searchroom");
			params.put("globalkey", Login.instance().globalkey);
			params.put("session", Login.instance().websession);
			params.put("name", trimmed);
			params.put("page", page);
			Log.d("[ZOZO]", "params----->" + params);
			WebMgr.instance().request_ChatRoomWithZip(params,
					new WebMgrCompletion() {
						@Override
						public void done() {

						}

						@Override
						public void parseJson(JSONObject json, int errCode) {
							showProgressBar(false);
							// For page 1 the list is emptied before parsing, on failed requests
							// too; rows of later pages are appended.
							if (page == 1)
								searchedArray.clear();
							// The refresh spinner stops whatever the outcome, including network
							// errors.
							swipeRefreshLayout.setRefreshing(false);
							if (errCode == 0) {
								Log.d("[ZOZO]", "json----->" + json);
								// Rows are read only when the request succeeded (errCode 0) and
								// the server reports status 1; otherwise the list keeps its old
								// rows, or stays empty for page 1.
								int status = json.optInt("status");
								if (status == 1) {
									JSONArray userListJson = json
											.optJSONArray("data");
									if (userListJson != null
											&& userListJson.length() > 0) {
										for (int i = 0; i < userListJson
												.length(); i++) {
											JSONObject comJson = userListJson
													.optJSONObject(i);
											if (comJson != null) {
												TChatRoom user = new TChatRoom();
												user.dataFromJson(comJson);
												searchedArray.add(user);
											}
										}
										// 判断搜索结果够不够，够就再显示”更多“
										if (userListJson.length() >= 20) {
											willLoardMore = true;

											nodatatextview
													.setVisibility(View.GONE);
											progressBar
													.setVisibility(View.VISIBLE);
										} else {
											if (userListJson.length() > 0) {
												progressBar
														.setVisibility(View.GONE);
												nodatatextview
														.setVisibility(View.VISIBLE);
											} else {
												footer.setVisibility(View.GONE);
												nodatatextview
														.setVisibility(View.GONE);
											}
											willLoardMore = false;
										}
									}
								}
							}
							setNoUserView();
							
							// Copies searchedArray into the adapter's own list, so it must come
							// before notifyDataSetChanged for new rows to show.
							adapter.resetData(searchedArray);
							adapter.notifyDataSetChanged();
						}
					});
		} else {
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Feeds the result list into the ListView, reading rows from a private copy of the list filled
	 * by resetData.
	 */
	public class G1_AddCompanyAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater = null;
		private Context ctx;

		/**
		 * The list is empty when the fragment builds the adapter, so rows first appear through
		 * resetData.
		 */
		public G1_AddCompanyAdapter(Context ctx, List<TChatRoom> dataArray) {
			this.ctx = ctx;
			mLayoutInflater = LayoutInflater.from(this.ctx);
			if (dataArray != null && dataArray.size() > 0) {
				this.dataSource.clear();
				this.dataSource.addAll(dataArray);
			}
		}

		private ArrayList<TChatRoom> dataSource = new ArrayList<TChatRoom>();

		public void resetData(List<TChatRoom> dataArray) {
			this.dataSource.clear();
			if (dataArray != null && dataArray.size() > 0) {
				this.dataSource.addAll(dataArray);
			}

		}

		public int getCount() {
			if (this.dataSource == null) {
				return 0;
			}
			return this.dataSource.size();
		}

		public Object getItem(int position) {
			if (position < this.getCount() && position >= 0) {
				return this.dataSource.get(position);
			}
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		boolean isMy = false;

		/**
		 * Both c and room point to the same element; the row shows name, description and avatar,
		 * and its click listener is replaced each time the view is reused.
		 */
		public View getView(int position, View v, ViewGroup parent) {
			final TChatRoom c = dataSource.get(position);
			ComViewHolder viewHolder = null;

			if (v == null) {
				v = this.mLayoutInflater.inflate(
						R.layout.c11_seachadapter, parent, false);
				viewHolder = new ComViewHolder();
				viewHolder.logo = (ImageView) v.findViewById(R.id.logo);
				viewHolder.name = (TextView) v.findViewById(R.id.name);
				viewHolder.comid = (TextView) v.findViewById(R.id.comid);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ComViewHolder) v.getTag();
			}
			final TChatRoom room = dataSource.get(position);
			viewHolder.name.setText(room.getRoomname());
			viewHolder.comid.setText(room.getDescr());
			// Avatars longer than 5 characters are treated as server paths built by
			// WebMgr.composeRoomPicPath; shorter ones are parsed as a built-in picture number,
			// with 0 as the value if parsing fails.
			if (room.getAvatar().length() > 5) {
				String uri = WebMgr.composeRoomPicPath(room.getAvatar());
				ImageLoader.getInstance().displayImage(uri, viewHolder.logo,
						ImageLoadTool.optionsAvatarnodefault);
			} else if (room.getAvatar().length() > 0) {
				int roomnum = DataUtil.getInt(room.getAvatar(), 0);
				String uri;
				if (roomnum == 0) {
					uri = "drawable://" + headPicture[roomnum];
					ImageLoader.getInstance().displayImage(uri, viewHolder.logo,
							ImageLoadTool.optionsAvatarnodefault);
				} else if (roomnum < 11) {
					uri = "drawable://" + headPicture[roomnum - 1];
					ImageLoader.getInstance().displayImage(uri, viewHolder.logo,
							ImageLoadTool.optionsAvatarnodefault);
				} else if (roomnum > 10) {
					uri = "drawable://" + headPicture[0];
					ImageLoader.getInstance().displayImage(uri, viewHolder.logo,
							ImageLoadTool.optionsAvatarnodefault);
				}
			} else {
				String uri = "drawable://" + headPicture[0];
				ImageLoader.getInstance().displayImage(uri, viewHolder.logo,
						ImageLoadTool.optionsAvatarnodefault);
			}

			// Membership is decided by matching roomid against MsgMgr's room list: members get the
			// room screen with roomid, name and creator key; others get the application screen
			// with roomId and the whole room serialized.
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Shared flag on the adapter, reset on each click before the search so an
					// earlier match doesn't carry over.
					isMy = false;
					for (TChatRoom chatRoom : MsgMgr
							.instance(getActivity())._roomsArray) {
						if (chatRoom.getRoomid() == c.getRoomid()) {
							isMy = true;
							break;
						}
					}
					if (isMy) {
						Intent intent = new Intent(getActivity(),
								C11_1_1_GroupInformationActivity2.class);
						intent.putExtra("roomid", room.getRoomid());
						intent.putExtra("name", room.getRoomname());
						intent.putExtra("creatgk", room.getCreategk());
						startActivity(intent);
					} else {
						Intent intent2 = new Intent(getActivity(),
								C11_1_1_GroupAplayIformationActivity.class);
						intent2.putExtra("roomId", room.getRoomid());
						Bundle bundle = new Bundle();
						bundle.putSerializable("TChatRoom", c);
						intent2.putExtras(bundle);
						startActivity(intent2);
					}

				}
			});

			return v;
		}

	}

	public void onClickTab(View view, int i) {

		Log.d("[ZOZO]", "onfragment" + i);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.e("[ZOZO]", "scrollState=" + scrollState + "    adapter.getCount()"
				+ adapter.getCount());
		// The footer is the row just after the last result, so lastItem equals the count only when
		// the footer is visible; state 0 is the idle state. E.g. 20 results: footer at position
		// 20, first visible 12 plus 9 visible minus 1 gives 20.
		if (lastItem == adapter.getCount() && scrollState == 0) {// 拉到最底部且列表停止滚动
			Log.e("[ZOZO]", "拉到最底部");
			if (willLoardMore) {// 判断是否要继续加载更多
				willLoardMore = false;
				page++;
				searchUserWithStr(s, page);
			}
			Log.e("[ZOZO]", "page=" + page + "  willLoardMore" + willLoardMore);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Counts the footer as a row, since ListView positions include it.
		lastItem = firstVisibleItem + visibleItemCount - 1;
		Log.e("[ZOZO]", "lastItem=" + lastItem);
	}
}
