/*
 * Shows a paged list of events loaded from the server, with the list variant, title and click
 * targets chosen by the intent's "type" extra. webRequestList sends the request and, on success,
 * either replaces or appends to dataSource. It records the last item's aid as the cursor for the
 * next page and stops paging when a page has fewer than 20 items. Pull-to-refresh and a DEL_DD bus
 * event reload from the start, while onPullloadMore appends. isLoading stops requests from
 * overlapping.
 */
package com.pelmevex.zozo.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.adapter.K1_EventAdapter;
import com.pelmevex.zozo.event.SetEvent;
import com.pelmevex.zozo.interf.HomeEventListListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Home.HomeEvent;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.PagerSlidingTabStrip;
import com.pelmevex.zozo.view.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class K9_1_MeissueActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, HomeEventListListener {

	private SwipeRefreshLayout swipeRefreshLayout;
	private LinearLayout blankLayout;
	private ListView listView;
	public K1_EventAdapter adapter;
	/**
	 * Sent as the request's "mode" parameter and logged; it is not the same field as mode.
	 */
	public int category;
	public int index = 0;
	public PagerSlidingTabStrip mTabStrip;
	protected ViewPager mViewPager;
	/**
	 * True from the start of a request until its callback; while true, webRequestList returns at
	 * once, so a refresh during a load-more is dropped.
	 */
	private boolean isLoading = false;
	/**
	 * Reset to true on refresh and set false once a page comes back with fewer than 20 items.
	 */
	private boolean canloadmore = true;
	/**
	 * aid of the last item of the latest non-empty page, sent as the cursor when appending.
	 */
	private int lastid = 0;
	private List<HomeEvent> dataSource = new ArrayList<HomeEvent>();
	/**
	 * type 3 is also handled, as a ticket list, in the title, the request and item clicks.
	 */
	private int type; // 1我发布的,2我参与的,4协助验票
	/**
	 * Passed only to the adapter; the request uses category instead.
	 */
	private int mode;
	/**
	 * Sent as "friendgk"; it is 0 when the intent has no value.
	 */
	private long globkey;
	private String name = null; // 可能有自己的，也有可能是好友的
	private int aid;//活动id

	protected final boolean isRefreshing() {
		return swipeRefreshLayout.isRefreshing();
	}

	protected final void setRefreshing(boolean refreshing) {
		swipeRefreshLayout.setRefreshing(refreshing);
	}

	protected final void initRefreshLayout() {
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(R.color.green);
	}

	protected final void disableRefreshing() {
		// Null-checked because this may run before initRefreshLayout; the other helpers assume the
		// layout is already found.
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
		setContentView(R.layout.activity_meissue);
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		mode = intent.getIntExtra("mode", 0);
		globkey = intent.getLongExtra("globkey", 0);
		name = intent.getStringExtra("name");
		Log.d("[ZOZO]", "mode :"+mode);
		initTitleBar();
		initView();
		// Must precede webRequestList, whose callback calls swipeRefreshLayout; initView must also
		// come first because the callback uses adapter.
		initRefreshLayout();
		webRequestList(false);
		// Registered with priority 130 and unregistered in onDestroy.
		EventBus.getDefault().register(this, 130);
	}

	/**
	 * Delivered on the main thread; DEL_DD reloads the list from its first page.
	 */
	public void onEventMainThread(SetEvent event) {
		switch (event) {
		case DEL_DD:
			onRefresh();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void setBlankLayout() {
		Log.d("[ZOZO]", "dataSource :"+dataSource.size());
		if (blankLayout != null) {
			// Shown exactly when the list is empty after a successful load.
			if (dataSource.size() == 0) {
				blankLayout.setVisibility(View.VISIBLE);
			} else {
				blankLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onRefresh() {
		Log.d("[ZOZO]", "onRefresh :"+category);
		// Re-enables paging; webRequestList(false) sends lastid 0 and clears the list once a
		// response succeeds.
		canloadmore = true;
		webRequestList(false);
	}

	@Override
	public void onItemClick(int aid, int position, String content) {
		if (type == 1) { //我发布的
			gotoDetail(aid,dataSource.get(position).content);
		}
		if (type == 2) { //我参与的
			Intent intent = new Intent(this,K1_2_EventDetailActivity.class);
			intent.putExtra("id", aid);
			intent.putExtra("type", 1);
			startActivity(intent);
		}
		if (type == 3) {
			Log.d("[ZOZO]", "onItemClick id :"+aid);
			Intent intent = new Intent(this,K1_4_TicketActivity.class);
			intent.putExtra("mode", 0);
			intent.putExtra("cid", aid);
			startActivity(intent);
		}
		if (type == 4) { //协助验票
			startActivity(new Intent(this, K9_CheckTicketActivity.class));
		}
	}

	@Override
	public void onPullloadMore() {
		// After a short page, pulls do nothing until a refresh resets canloadmore.
		if (canloadmore) {
			Log.d("[ZOZO]", "onPullloadMore :"+category);
			webRequestList(true);
		}
	}

	public void loadDataSource() {
		adapter.resetData(dataSource);
	}

	public void webRequestList(boolean iscache) {
		if (isLoading) return;
		isLoading = true;
		showProgressBar(true);
		HashMap params = new HashMap<>();
		params.put("type", "actilist");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("roomid", 0);
		params.put("mode", category);
		params.put("friendgk", globkey);
		// type 2 and type 3 send the same status; any other type sends no status at all.
		if (type == 1) { 	//我发布的
			params.put("status", 2);
		}else if (type == 2) { //我参与的
			params.put("status", 1);
		}else if (type == 3) {
			params.put("status", 1);
		}else if (type == 4) { //协助验票
			params.put("status", 4);
		}
		// Appending sends the stored cursor; a fresh load sends 0 to start from the beginning.
		if (iscache) {
			params.put("lastid", lastid);
		} else {
			params.put("lastid",0);
		}
		Log.d("[ZOZO]", "seachRoomRequestList params:"+params);
		WebMgr.instance().request_RoomDiscuWithZip(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int error) {
				// Loading state and spinners are reset before the error check, so a failed request
				// doesn't leave isLoading stuck at true.
				isLoading = false;
				swipeRefreshLayout.setRefreshing(false);
				showProgressBar(false);
				if (error != 0){
					return;
				}
				Log.d("[ZOZO]", "seachRoomRequestList json:"+json);
				// Any other status leaves dataSource and the list unchanged.
				if (json.optInt("status") == 1) {
					// The list is cleared only after a successful fresh response, so the old
					// entries stay visible if the request fails.
					if (!iscache) {
						dataSource.clear();
					}

					JSONArray jsonArray = json.optJSONArray("data");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject value = jsonArray.optJSONObject(i);
							HomeEvent item = new HomeEvent();
							item.fromJson(value);
							dataSource.add(item);

							// An empty or missing array leaves lastid unchanged.
							if (i == jsonArray.length() - 1) {
								lastid = item.aid;
							}
						}
					}
					// Example: 20 items keep paging on, while 19 items or no array turn it off. A
					// full final page leads to one more request that returns nothing, and that
					// request turns it off.
					if (jsonArray == null || jsonArray.length() < 20) {
						canloadmore = false;
					}
					loadDataSource();
					setBlankLayout();
				}
			}

			@Override
			public void done() {

			}
		});

	}
	// 跳转到详情页
	private void gotoDetail(int aid,String content) {
		Intent intent = new Intent(this, K9_1_1_HDManagerActivity.class);
		intent.putExtra("id", aid);
		intent.putExtra("content", content);
		startActivity(intent);
	}
	

	private void initTitleBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftImageResource(R.drawable.title_back);
		titleBar.setLeftText("返回");
		titleBar.setLeftTextColor(-1);
		titleBar.setLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				K9_1_MeissueActivity.this.finish();
			}
		});
		
		// A non-null name uses a friend's-events title whatever the type.
		if (name == null) { //自己的活动
			if (type == 1) {
				titleBar.setTitle("我发布的");
				// the host's own entries, shown only on my published events
				findViewById(R.id.followers).setVisibility(View.VISIBLE);
				findViewById(R.id.sponsor).setVisibility(View.VISIBLE);
				findViewById(R.id.followers).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(K9_1_MeissueActivity.this, K9_1_1_AtentionMeActivity.class).putExtra("type", 1));
					}
				});
				findViewById(R.id.sponsor).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(K9_1_MeissueActivity.this, K9_SponsorActivity.class));
					}
				});
			}else if (type == 2) {
				titleBar.setTitle("我参与的");
			}else if (type == 3) { //活动门票
				titleBar.setTitle("活动门票");
			}
		}else { //好友的活动
			titleBar.setTitle(name+"参与的活动");
		}
		
		// Runs after both branches, so type 4 always gets this title.
		if (type == 4) { //协助验票
			titleBar.setTitle("协助验票");
		}
		
		titleBar.setTitleColor(-1);
		titleBar.setDividerColor(Color.GRAY);
	}
	private void initView() {
		listView = (ListView) findViewById(R.id.listView);
		blankLayout = (LinearLayout) findViewById(R.id.layout_no_data);
		// The adapter gets the same dataSource list that webRequestList fills and loadDataSource
		// passes back to resetData.
		adapter = new K1_EventAdapter(this, dataSource, this,mode);
		listView.setAdapter(adapter);
	}

}
