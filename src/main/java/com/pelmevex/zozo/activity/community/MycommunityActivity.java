/*
 * Shows the signed-in user's communities in a list with pinned section headers, split into rooms
 * the user created and rooms the user joined. webRequestList fetches the list with the login's
 * globalkey and session, parses it into dataSource, and fills two parallel lists, headerlist and
 * contentMapList, which ApprovalSectionedAdapter reads by section index. Pull-to-refresh, a
 * WRE_NEEDWEBUPDATE event from EventBus and activity creation all run that request. A room made
 * through the title-bar menu is instead inserted locally in onActivityResult. The search row at
 * the top of the list opens a popup that filters the rooms held by MsgMgr by name and opens the
 * chosen one.
 */
package com.pelmevex.zozo.activity.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.util.ScreenUtils;
import com.pelmevex.zozo.adapter.SectionedBaseAdapter;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.event.WorkReportEvent;
import com.pelmevex.zozo.interf.HomeEventListListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.message.XChatModel;
import com.pelmevex.zozo.model.Communityroom;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.PagerSlidingTabStrip;
import com.pelmevex.zozo.view.PinnedHeaderListView;
import com.pelmevex.zozo.view.PopupMenu;
import com.pelmevex.zozo.view.SearchView;
import com.pelmevex.zozo.view.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MycommunityActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, HomeEventListListener {
	/**
	 * Request code for the create-room screen; onActivityResult matches it before inserting the
	 * returned room.
	 */
	public static final int RESULT_CREATROOM = 1006;
	private static String TAG = "MycommunityActivity";
	private PinnedHeaderListView listView;
	private int aid;
	private int type;
	public int category;
	public ApprovalSectionedAdapter adapter;
	public PagerSlidingTabStrip mTabStrip;
	protected ViewPager mViewPager;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Rooms with mode 1, shown under the joined header; each status-1 response replaces this with
	 * a new list.
	 */
	private ArrayList<Communityroom> list = new ArrayList<Communityroom>();
	/**
	 * Rooms with mode 2, shown under the created header, which is the first section whenever this
	 * list is not empty.
	 */
	private ArrayList<Communityroom> list2 = new ArrayList<Communityroom>();
	private PopupWindow popupWindow;
	private ImageView iv_menu;
	public int index = 0;
	protected final boolean isRefreshing() {
		return swipeRefreshLayout.isRefreshing();
	}
	protected final void setRefreshing(boolean refreshing) {
		swipeRefreshLayout.setRefreshing(refreshing);
	}
	/**
	 * The response callback in webRequestList calls swipeRefreshLayout without a null check, so
	 * this assignment has to happen before that callback runs; onCreate calls this right after
	 * initView has started the first request.
	 */
	protected final void initRefreshLayout() {
		swipeRefreshLayout = (android.support.v4.widget.SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(R.color.green);
	}
	/**
	 * Unlike the other refresh helpers, this one tolerates a layout that has not been looked up
	 * yet.
	 */
	protected final void disableRefreshing() {
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setEnabled(false);
		}
	}
	protected final void enableSwipeRefresh(boolean enable) {
		swipeRefreshLayout.setEnabled(enable);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycommunity);
		initView();
		initRefreshLayout();
		initTitleBar();
		// Registers with priority 10 on the greenrobot EventBus so onEventMainThread receives
		// WorkReportEvent on the main thread; onDestroy removes the registration.
		EventBus.getDefault().register(this, 10);
	}

	/**
	 * The search row added as a list header does not search by itself; a tap on it opens the
	 * search popup. The first list request starts at the end of this method.
	 */
	private void initView() {
		listView = (PinnedHeaderListView) findViewById(R.id.pinnedListView);
		SearchView searchView = new SearchView(this);
		layout = (LinearLayout) findViewById(R.id.linearLayout);
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow();
			}
		});
		listView.addHeaderView(searchView);	
		blankLayout = findViewById(R.id.layout_no_data);
		nodataTextView = (TextView)findViewById(R.id.nodataTextView);
		webRequestList();
	}
	private void initTitleBar() {
		TitleBar bar = (TitleBar) findViewById(R.id.title_bar);
		bar.setLeftImageResource(R.drawable.title_back);
		bar.setLeftText("返回");
		bar.setLeftTextColor(Color.WHITE);
		bar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MycommunityActivity.this.finish();
			}
		});
		bar.setTitle("我的圈子");
		bar.setTitleColor(Color.WHITE);
		bar.setActionTextColor(Color.WHITE);
		// The image action keeps its view in mCollectView because setPopumenu anchors the menu to
		// it.
		mCollectView = (ImageView) bar.addAction(new TitleBar.ImageAction(
				R.drawable.ic_action_common) {
			@Override
			public void performAction(View view) {
				setPopumenu();
			}
		});
	}
	/**
	 * Every room from the last status-1 response in server order, plus rooms added at the front by
	 * onActivityResult. setBlankLayout reads only its size, so rooms of a mode other than 1 or 2
	 * still count as data.
	 */
	private List<Communityroom> dataSource = new ArrayList();
	private int lastid = 0;
	/**
	 * Set while a request is in flight; webRequestList ignores calls until the response clears it.
	 */
	private boolean isLoading = false;
	private boolean canloadmore = true;
	/**
	 * Section room lists in display order. Entry i belongs to headerlist entry i, and both are
	 * cleared and refilled together.
	 */
	private List<List<Communityroom>> contentMapList = new ArrayList();
	private List<String> headerlist = new ArrayList();
	private ImageView mCollectView;
	private PopupMenu popupMenu;
	/**
	 * The no-data view follows dataSource rather than the section count. A response whose rooms
	 * all have a mode other than 1 or 2 leaves no sections but still hides the view.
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
	 * A new menu is built on every tap. Only the first item has a label and an icon. It opens the
	 * create screen for a result so that onActivityResult can add the new room.
	 */
	private void setPopumenu() {
		String item[] = new String[] { "创建圈子", "", "" };
		popupMenu = new PopupMenu(this, item, new int[] {
				R.drawable.chuangjianqun, 0, 0 });
		popupMenu.showLocation(mCollectView);
		popupMenu.setOnItemClickListener(new PopupMenu.OnItemClickListener() {
			@Override
			public void onClick(final PopupMenu.MENUITEM itemId, String itemString) {
				if (itemId == PopupMenu.MENUITEM.ITEM1) {
					Intent intent = new Intent(MycommunityActivity.this,
							L1_ApplyAccountActivity.class);
					startActivityForResult(intent, RESULT_CREATROOM);
				} else if (itemId == PopupMenu.MENUITEM.ITEM2) {
					MycommunityActivity.this.showMiddleToast("2");
				} else if (itemId == PopupMenu.MENUITEM.ITEM3) {
					MycommunityActivity.this.showMiddleToast("3");
				}
			}
		});
	}
	@Override
	public void onPullloadMore() {
	}
	/**
	 * Reached from the swipe gesture and from WRE_NEEDWEBUPDATE. If a request is already in flight
	 * the call is dropped, and the spinner clears when that earlier response reaches parseJson.
	 */
	@Override
	public void onRefresh() {
		Log.d("[ZOZO]", "onRefresh :" + category);
		canloadmore = true;
		webRequestList();
	}
	private LinearLayout layout;
	/**
	 * The three lists are cleared only when a status-1 response refills them, right before the
	 * adapter is rebuilt, so the rows shown stay until then, also after a failed response.
	 * isLoading stays set until the response arrives.
	 */
	public void webRequestList() {
		if (isLoading) {
			return;
		}
		isLoading = true;
		showProgressBar(true);
		// type names the server action; globalkey and session from the Login singleton identify
		// the user.
		HashMap params = new HashMap();
		params.put("type", "comunitylist");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		// 不输出 session
		Log.d("[ZOZO]", "seachRoomRequestList type:" + params.get("type"));
		WebMgr.instance().request_CommunityWithZip(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject r, int errornum) {
				// These three steps run for every response that reaches parseJson, whether or not
				// errornum is 0, so the spinner and the loading guard are reset even on errors.
				isLoading = false;
				swipeRefreshLayout.setRefreshing(false);
				showProgressBar(false);
				if (errornum == 0)// 解析成功
				{
					Log.d("[ZOZO]", "seachRoomRequestList json:" + r);
					if (r.optInt("status") == 1) {
						headerlist.clear();
						dataSource.clear();
						contentMapList.clear();
						list = new ArrayList<Communityroom>();
						list2 = new ArrayList<Communityroom>();
						JSONArray jary = r.optJSONArray("data");
						// An empty data array skips the parsing but still reaches the adapter step
						// below, which leaves an adapter with no sections and shows the no-data
						// view.
						if(jary.length()>0){
							for (int i = 0; i < jary.length(); i++) {
								JSONObject sub = jary.optJSONObject(i);
								Communityroom entity = new Communityroom();
								entity.FromJson(sub);
								dataSource.add(entity);
							}
							// Example: data with modes [1, 2, 2] puts the second and third rooms
							// in list2 and the first in list. That gives the sections 我创建的社群 with
							// 2 rooms, then 我加入的社群 with 1. A room of any other mode lands in
							// neither list.
							if (dataSource.size() > 0)
								for (int i= 0; i < dataSource.size(); i++) {
									int model = dataSource.get(i).mode;
									if (model == 2) {
										list2.add(dataSource.get(i));
									} else if(model == 1) {
										list.add(dataSource.get(i));
									}
								}
							if (list2.size() > 0) {
								contentMapList.add(list2);
								headerlist.add("我创建的社群");
							}
							if (list.size() > 0) {
								contentMapList.add(list);
								headerlist.add("我加入的社群");
							}
						}	
						// A new adapter is set on every success. It keeps headerlist and
						// contentMapList themselves rather than copies, and onActivityResult
						// relies on this when it refills them.
						adapter = new MycommunityActivity.ApprovalSectionedAdapter(
								headerlist, contentMapList);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						setBlankLayout();
					}
				}
			}
			@Override
			public void done() {
			}
		});
	}
	/**
	 * Only WRE_NEEDWEBUPDATE is handled; any other event passes through the switch with no effect.
	 */
	public void onEventMainThread(WorkReportEvent event) {
		switch (event.getEvent()) {
		case WRE_NEEDWEBUPDATE:
			onRefresh();
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	/**
	 * Caches the three views of a search-result row so that recycled rows skip the findViewById
	 * lookups.
	 */
	static class ComViewHolder {
		ImageView logo;
		TextView name;
		TextView comid;
	}
	/**
	 * Adapter for the search popup's result list. The constructor copies the given rooms into its
	 * own list, so later changes to the caller's list do not reach it.
	 */
	public class G1_AddCompanyAdapter extends BaseAdapter {
		private ArrayList<TChatRoom> dataSource = new ArrayList();
		private Context ctx;
		private LayoutInflater mLayoutInflater = null;

		public G1_AddCompanyAdapter(Context context, List<TChatRoom> results) {
			ctx = context;
			mLayoutInflater = LayoutInflater.from(context);
			if (results != null && results.size() > 0) {
				dataSource.clear();
				dataSource.addAll(results);
			}
		}
		/**
		 * Replaces the rows with the given rooms; null or empty input leaves the adapter empty.
		 * The caller still has to notify the view.
		 */
		public void resetData(List<TChatRoom> searchrooms) {
			dataSource.clear();
			if (searchrooms != null && searchrooms.size() > 0) {
				dataSource.addAll(searchrooms);
			}
		}
		@Override
		public int getCount() {
			if (dataSource == null) {
				return 0;
			}
			return dataSource.size();
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public Object getItem(int position) {
			// Out-of-range positions, negative ones included, return null instead of throwing.
			if (position < getCount() && position >= 0) {
				return dataSource.get(position);
			} else {
				return null;
			}
		}
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			MycommunityActivity.ComViewHolder wrapper;
			final TChatRoom room = dataSource.get(position);
			if (view == null) {
				view = mLayoutInflater.inflate(R.layout.c11_seachadapter2,
						parent, false);
				wrapper = new MycommunityActivity.ComViewHolder();
				wrapper.logo = (ImageView) view.findViewById(R.id.logo);
				wrapper.name = ((TextView) view.findViewById(R.id.name));
				wrapper.comid = ((TextView) view.findViewById(R.id.comid));
				view.setTag(wrapper);
			} else {
				wrapper = (MycommunityActivity.ComViewHolder) view.getTag();
			}
			TChatRoom item = dataSource.get(position);
			wrapper.name.setText(item.getRoomname());
			// The room id is shown in parentheses after the name; for example, room id 42 shows as
			// (42).
			wrapper.comid.setText("(" + item.getRoomid() + ")");
			String picpath = WebMgr.composeRoomPicPath(item.getAvatar());
			ImageLoader.getInstance().displayImage(picpath, wrapper.logo,
					ImageLoadTool.optionsAvatarnodefault);
			// Opens the community screen for this room with type 0, then dismisses popupWindow,
			// the popup built by showPopupWindow that holds this result list.
			view.setOnClickListener(new View.OnClickListener() { // 进入群聊
				@Override
				public void onClick(View v) {
					long cid = -1L;
					if ((MsgMgr.instance(MycommunityActivity.this)._chatsArray != null)
							&& (MsgMgr.instance(MycommunityActivity.this)._chatsArray.size() > 0)) { // 判断聊天列表中是否存在聊天
						for (XChatModel chat : MsgMgr.instance(MycommunityActivity.this)._chatsArray) {
							if ((chat.chattype == DBConst.CMT_P2Q)
									&& (chat.chatwith == dataSource.get(position).getRoomid())) {
								cid = chat.cid;
								break;
							}
						}
					}
					Intent intent = new Intent(MycommunityActivity.this,
							L0_CommunityActivity.class);
					intent.putExtra("roomId", room.getRoomid());
					intent.putExtra("type", 0);
					intent.putExtra("rname", room.getRoomname());
					startActivity(intent);
					popupWindow.dismiss();
				}
			});
			return view;
		}
	}
	/**
	 * Right-aligns the popup to the screen and places it below the anchor, or above it when the
	 * space under the anchor is too short. Example: screen 1080x1920, anchor top 1700 and height
	 * 100, popup measured 400x300. Only 120 px remain below the anchor, which is less than 300, so
	 * the result is x = 680, y = 1400.
	 */
	private static int[] calculatePopWindowPos(View anchorView, View popupView) {
		int windowPos[] = new int[2];
		final int anchorLoc[] = new int[2];
		anchorView.getLocationOnScreen(anchorLoc);
		final int anchorHeight = anchorView.getHeight();
		final int screenHeight = ScreenUtils.getScreenHeight(anchorView
				.getContext());
		final int screenWidth = ScreenUtils.getScreenWidth(anchorView
				.getContext());
		popupView.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		int popHeight = popupView.getMeasuredHeight();
		int popWidth = popupView.getMeasuredWidth();
		boolean isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < popHeight);
		if (isNeedShowUp) {
			windowPos[0] = screenWidth - popWidth;
			windowPos[1] = anchorLoc[1] - popHeight;
		} else {
			windowPos[0] = screenWidth - popWidth;
			windowPos[1] = anchorLoc[1] + anchorHeight;
		}
		return windowPos;
	}
	/**
	 * Section i uses header i and room list i. Positions are indices within a section, so
	 * getItemId values repeat across sections.
	 */
	class ApprovalSectionedAdapter extends SectionedBaseAdapter implements
			PinnedHeaderListView.PinnedSectionedHeaderAdapter {
		private List<String> headList = new ArrayList();
		private List<List<Communityroom>> approvalMap = new ArrayList();
		public ApprovalSectionedAdapter(List<String> headList,
				List<List<Communityroom>> approvalMap) {
			this.headList = headList;
			this.approvalMap = approvalMap;
		}
		@Override
		public Object getItem(int section, int position) {
			return ((List) approvalMap.get(section)).get(position);
		}
		@Override
		public long getItemId(int section, int position) {
			return position;
		}
		@Override
		public int getSectionCount() {
			return headList.size();
		}
		@Override
		public int getCountForSection(int section) {
			return ((List) approvalMap.get(section)).size();
		}
		@Override
		public View getItemView(int section, final int position, View convertView, ViewGroup parent) {
			LinearLayout mView = null;
			// A reused convertView keeps its old contents, so the tag, texts, image and click
			// listener are all rewritten below for the current room.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mView = (LinearLayout) inflater.inflate(R.layout.attenttionadapter2, null);
			} else {
				mView = (LinearLayout) convertView;
			}
			final Communityroom s = approvalMap.get(section).get(position);
			mView.setTag(s);
			String present = s.present;
			ImageView avatar = (ImageView) mView.findViewById(R.id.avatar);
			TextView title = (TextView) mView.findViewById(R.id.title);
			TextView achiver = (TextView) mView.findViewById(R.id.industry);
			TextView countTextView = (TextView) mView.findViewById(R.id.number);
			title.setText(s.name);
			// Member count with the 人 suffix; for example, a count of 15 shows as 15人.
			countTextView.setText(s.count + "人");
			achiver.setText("" + s.present);
			String picpath = WebMgr.composeRoomPicPath(s.avatar); // 显示在聊天列表的图片
			ImageLoader.getInstance().displayImage(picpath, avatar, ImageLoadTool.optionsAvatarnodefault);		
			// Unlike the search popup rows, this also passes creategk along with the room id, name
			// and type 0.
			mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(MycommunityActivity.this,
							L0_CommunityActivity.class);
					intent.putExtra("type", 0);
					intent.putExtra("roomId", s.roomid);
					intent.putExtra("rname", s.name);
					intent.putExtra("creategk", s.creategk);
					Log.e(MycommunityActivity.TAG, "群详情：    " + "roomId："
							+ s.roomid
							+ "rname：" + s.name
							+ "creategk：" + s.creategk);
					startActivity(intent);
				}
			});
			return mView;
		}
		@Override
		public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
			LinearLayout layout = null;
			if (convertView == null) {
				LayoutInflater inflator = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				layout = (LinearLayout) inflator.inflate(
						R.layout.g0_3_approval_template_section_view, null);
			} else {
				layout = (LinearLayout) convertView;
			}
			layout.setTag(headList.get(section));
			// Takes the count from the activity's contentMapList rather than approvalMap; these
			// are the same object while this adapter is the one built from it. A created section
			// with 2 rooms shows as 我创建的社群(2).
			int count = ((List) MycommunityActivity.this.contentMapList.get(section))
					.size();
			String time = headList.get(section);
			TextView textView = (TextView) layout.findViewById(R.id.textItem);
			textView.setText(time + "(" + count + ")");
			return layout;
		}
	}
	private View blankLayout;
	private TextView nodataTextView;
	/**
	 * Builds a new focusable popup on each tap, anchored to the top of layout. It dims the
	 * activity window to alpha 0.3, and onDismiss restores 1.0 however the popup is closed.
	 */
	private void showPopupWindow() { // 搜索圈子弹窗
		View mPopView = LayoutInflater.from(this).inflate(
				R.layout.view_searchview2, null);
		TextView cacel = (TextView) mPopView.findViewById(R.id.cacel);
		final EditText editText = (EditText) mPopView
				.findViewById(R.id.editText);
		final ImageView deleter = (ImageView) mPopView
				.findViewById(R.id.imageview);
		final View deleterWord = mPopView.findViewById(R.id.imageview_word);
		deleter.setVisibility(View.GONE);
		deleterWord.setVisibility(View.GONE);
		final ListView listView = (ListView) mPopView
				.findViewById(R.id.listview);
		popupWindow = new PopupWindow(mPopView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		popupWindow.showAtLocation(layout, Gravity.TOP, 0, 0);
		final WindowManager.LayoutParams param = getWindow().getAttributes();
		param.alpha = 0.3f;
		getWindow().setAttributes(param);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				param.alpha = 1.0f;
				getWindow().setAttributes(param);
			}
		});
		cacel.setOnClickListener(new View.OnClickListener() { // 取消
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear buttons show whenever the raw text is not empty, even if it is only
				// spaces, while the search below uses the trimmed keyword.
				if (s.toString().isEmpty()) {
					deleter.setVisibility(View.GONE);
					deleterWord.setVisibility(View.GONE);
				} else {
					deleter.setVisibility(View.VISIBLE);
					deleterWord.setVisibility(View.VISIBLE);
				}
				// Matches are rebuilt from MsgMgr's rooms on every change. A room qualifies when
				// its name contains the keyword, case-sensitively, and its type is
				// DBConst.CRT_COMMUNITY. An empty keyword matches nothing, so the result list is
				// hidden.
				List<TChatRoom> searchrooms = new ArrayList();
				String keyword = s.toString().trim();
				for (TChatRoom item : MsgMgr.instance(MycommunityActivity.this)._roomsArray) {
					if ((keyword.length() > 0) && (keyword != null)) {
						if ((item.getRoomname().contains(keyword))
								&& (item.getType() == DBConst.CRT_COMMUNITY)) {
							searchrooms.add(item);
						}
					}
				}
				if (searchrooms.size() > 0) {
					listView.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.GONE);
				}
				// A new adapter is set on each change instead of calling resetData on the current
				// one.
				MycommunityActivity.G1_AddCompanyAdapter adapter = new MycommunityActivity.G1_AddCompanyAdapter(
						MycommunityActivity.this, searchrooms);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		deleter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged, which hides the clear buttons and the
				// result list.
				editText.setText("");
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Before a first successful load, list and list2 are empty and the adapter is set here. The
		// new room is put first in the "created" group and in dataSource, so the "no data" view
		// goes, and both sections are rebuilt in the same order as webRequestList.
		if (requestCode == RESULT_CREATROOM && resultCode == RESULT_OK) {
			// 刷新
			Communityroom roomEntity = (Communityroom) data
					.getSerializableExtra("comunity");
			list2.add(0,roomEntity);		
			dataSource.add(0, roomEntity);
			contentMapList.clear();
			headerlist.clear();
			if(list2.size()>0){
				contentMapList.add(list2);
				headerlist.add("我创建的社群");
			}if(list.size()>0){
				contentMapList.add(list);
				headerlist.add("我加入的社群");
			}
			// An existing adapter already holds headerlist and contentMapList, which were just
			// refilled, so notifying it is enough.
			if (adapter == null) {
				adapter = new MycommunityActivity.ApprovalSectionedAdapter(headerlist, contentMapList);
				listView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
			setBlankLayout();
		}
	}
	@Override
	public void onItemClick(int id, int position, String title) {	
	}
}
