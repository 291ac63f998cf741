/*
 * Shows a list of nearby users fetched from the web for the current location, with paging on
 * scroll and a filter by sex and recency. Startup asks LocationMgr for a position, and its
 * callback stores it and calls initFetchNearbyData. Later fetches go through
 * filterFetchNearbyData; both paths use webFetchNearbyData, which fills dataSource and listUser
 * before the adapter is reset. The bIsWebFetching flag allows one request at a time: a filter
 * change during a request is held in pendingFilterFetch and run when the response arrives. The
 * floating drag view opens another screen with the users of the last page received.
 */
package com.pelmevex.zozo.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.amap.api.maps.model.LatLng;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BackActivity;
import com.pelmevex.zozo.activity.onetepFriendActivity;
import com.pelmevex.zozo.adapter.B0_HomeAdapter;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.event.MsgMgrEvent;
import com.pelmevex.zozo.interf.AvatarListCellListener;
import com.pelmevex.zozo.interf.DBMgrCompletion;
import com.pelmevex.zozo.interf.DBMgrCompletion.DBCompletionResultType;
import com.pelmevex.zozo.interf.QueryLocationListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.LocationMgr;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Home.HomePost;
import com.pelmevex.zozo.model.Home.NearbyPerson;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.User;
import com.pelmevex.zozo.view.DragView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class B3_NearbyPersonActivity extends BackActivity implements
		AvatarListCellListener,AbsListView.OnScrollListener,SwipeRefreshLayout.OnRefreshListener, QueryLocationListener {
	
	ListView listView;
	private DragView dragAdd;
	private RelativeLayout oneKeyAdd;

	private B0_HomeAdapter adapter;
	/**
	 * Rows shown by the adapter; the list is cleared only when page 1 succeeds, so later pages
	 * append to it.
	 */
	private List<HomePost> dataSource = new ArrayList<HomePost>();
	/**
	 * Replaced by each non-empty response, so it holds only the users of the most recent page,
	 * including entries left out of dataSource.
	 */
	private List<User> listUser = new ArrayList<User>();
	/**
	 * True from the moment a request is sent until its response reaches parseJson; it guards
	 * against overlapping requests.
	 */
	private boolean bIsWebFetching;

	/**
	 * Index one past the last visible row; onScroll updates it, and onScrollStateChanged compares
	 * it with the adapter count to detect the end of the list.
	 */
	private int lastItem = 0;

	// 下拉菜单参数
	private int filter_sex, filter_time;
	public static final int REQUEST_FILTERPERSON = 102;
	private boolean canLoadMore;//是否能加载更多
	private boolean isLoadingMore;//是否正在加载更多数据
	private int loadPage;
	/**
	 * Set when a new filter arrives during a request; the next response is then discarded and a
	 * page-1 filtered fetch starts instead.
	 */
	private boolean pendingFilterFetch;

	// 刷新
	protected SwipeRefreshLayout swipeRefreshLayout;
    protected final boolean isRefreshing() {return swipeRefreshLayout.isRefreshing();}
    protected final void setRefreshing(boolean refreshing) {swipeRefreshLayout.setRefreshing(refreshing);}
    
    protected final void initRefreshLayout() {
        this.swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        this.swipeRefreshLayout.setOnRefreshListener(this);
        this.swipeRefreshLayout.setColorSchemeResources(R.color.green);
    }

    protected final void disableRefreshing(){
        if (swipeRefreshLayout != null) swipeRefreshLayout.setEnabled(false);
    }

    protected final void enableSwipeRefresh(boolean enable){
        swipeRefreshLayout.setEnabled(enable);
    }
    


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b3_activity_nearby_person);

		initView();
		iniData();
		iniEvent();
		// Registers for MsgMgrEvent with priority 170; the matching unregister is in onDestroy.
		EventBus.getDefault().register(this, 170);
	}

	private void iniEvent() {
		dragAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(B3_NearbyPersonActivity.this,onetepFriendActivity.class);
				// Passes the users of the last received page; the cast works because listUser is
				// an ArrayList, which is Serializable.
				intent.putExtra("list", (Serializable)listUser);
				startActivity(intent);
			}
		});
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_nearbyperson_filter, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.action_filter){
			action_filter();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * On a location update the same list is handed to the adapter again so the rows redraw; no new
	 * request is made.
	 */
	public void onEventMainThread(MsgMgrEvent event) {
		switch (event.event) {
		case MME_DIDUPDATELOCATION:
			Log.d("[ZOZO]", "HOME:更新坐标");
			
			if (adapter != null) {
				adapter.resetData(dataSource);
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	public void initView() {
		listView = (ListView) findViewById(R.id.listView);
		oneKeyAdd = (RelativeLayout)findViewById(R.id.rootView_onekey_add);
		dragAdd = (DragView)findViewById(R.id.addfriend_drag_view);
		dragAdd.setImageResource(R.drawable.oneaddfriends);
		
		initRefreshLayout();
		// Pull-to-refresh is switched off, so the swipe gesture does not start a refresh.
		enableSwipeRefresh(false);
        
		bIsWebFetching = false;
		
		canLoadMore = false;
		isLoadingMore = false;
		loadPage = 1;
		// These defaults match the ones B3_1_FilterActivity assumes when no extra is given: all
		// sexes and the 30-day window.
		filter_sex = B3_1_FilterActivity.PFS_ALL;
		filter_time = B3_1_FilterActivity.PFT_3DO;
		ArrayList<Long> unFocusList = new ArrayList<Long>();
		adapter = new B0_HomeAdapter(this, this, dataSource, unFocusList, false);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);

		// Fetching only begins once this reports back through QueryCurrentLocationCompletion.
		LocationMgr.instance().startLocation(this);
	}

	private void iniData() {
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a submitted filter counts; backing out of the filter screen leaves the current list
		// and settings unchanged.
		if(requestCode == REQUEST_FILTERPERSON && resultCode == RESULT_OK && intent != null){
			//保存数据
			int sex,time;
			sex = intent.getIntExtra(B3_1_FilterActivity.EXTRA_SEXVALUE, B3_1_FilterActivity.PFS_ALL);
			time = intent.getIntExtra(B3_1_FilterActivity.EXTRA_TIMEVALUE, B3_1_FilterActivity.PFT_3DO);
			filter_sex = sex;
			filter_time = time;
			
			//重新加载数据
			loadPage = 1;
			// A request already in flight would make webFetchNearbyData refuse the new one, so the
			// filtered fetch is deferred until that response arrives.
			if (bIsWebFetching) {
				pendingFilterFetch = true;
			} else {
				filterFetchNearbyData();
			}
		}
	}
	
	//=====以下处理点击事件⬇
	
	private void action_filter(){
		Intent intent = new Intent(B3_NearbyPersonActivity.this, B3_1_FilterActivity.class);    						
		// Sends the current selections so the filter screen opens with them highlighted.
		intent.putExtra(B3_1_FilterActivity.EXTRA_FILTER_SEX,filter_sex);
		intent.putExtra(B3_1_FilterActivity.EXTRA_FILTER_TIME, filter_time);
		startActivityForResult(intent, REQUEST_FILTERPERSON);
	}
	
	@Override
	public void onCellClick(Object sender, View v) {
		HomePost post = (HomePost) sender;
		if (post != null) {
			// hptype 2 marks the nearby-person rows built in webFetchNearbyData; other row types
			// are ignored.
			if (post.hptype == 2) {
				// 点击进入用户主页
				NearbyPerson person = (NearbyPerson) post.pdata;
				if (person != null)
					Helper.gotoUserInfo(person.globalkey, this, false);
			}
		}
	}

	@Override
	public void onCellLongPressed(Object sender, View v) {
	}

	@Override
	public void onAvatarClick(Object sender, View v) {
		HomePost post = (HomePost) sender;
		if (post != null) {
			if (post.hptype == 2) {
				// 点击头像进入用户主页
				NearbyPerson person = (NearbyPerson) post.pdata;
				if (person != null)
					Helper.gotoUserInfo(person.globalkey, this, false);
			}
		}
	}
	
	//滚动监听
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 清空滚动视图Cell动画
		view.clearAnimation();
		
		// Example: with 20 rows, the first visible row at 12 and 8 rows visible, lastItem is 20,
		// so stopping the scroll there requests the next page if canLoadMore is set.
		if (lastItem == adapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// 如果可以加载更多
			if (canLoadMore) {
				// 加载更多
				loadMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		 lastItem = firstVisibleItem + visibleItemCount;
		 view.clearAnimation();
	}

	@Override
	public void QueryCurrentLocationCompletion(LatLng location, String formattedAddress,
			String streetName,boolean save) {
		Log.e("[ZOZO]", "nearBy定位中");
		// The location is stored only when save is true, but the first fetch starts either way and
		// reads whatever SettingMgr currently holds.
		if (save) {
			SettingMgr.instance(this).setCurrentLocation(location);
		}
		initFetchNearbyData();
	}

	private void webFetchNearbyData(final int page, int gender, long date, final DBMgrCompletion completion){
		// Refusals go through the completion without touching bIsWebFetching; the callers here
		// then hide the progress bar and show no toast.
		if(bIsWebFetching){
			if(completion != null){
				completion.DBMgrCompletionHandler(
						DBCompletionResultType.DCRT_ISFETCHING, null, 0);
			}
			return;
		}else if(SettingMgr.instance(this).currentLocation.longitude == 0 && 
				SettingMgr.instance(this).currentLocation.latitude == 0){
			if(completion != null){
				completion.DBMgrCompletionHandler(
						DBCompletionResultType.DCRT_NODATA, null, 0);
			}
			return;
		}
		bIsWebFetching = true;
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("type", "nearbyperson");
		param.put("globalkey", Login.instance().globalkey);
		param.put("session", Login.instance().websession);
		param.put("latitude", SettingMgr.instance(this).currentLocation.latitude);
		param.put("longitude", SettingMgr.instance(this).currentLocation.longitude);
		param.put("page", page);
		param.put("date", date);
		param.put("sex", gender);

		// 不记录session
		Log.d("[ZOZO]", "request type=nearbyperson page=" + page + " date=" + date);
		WebMgr.instance().request_LBSActionWithZip(param,
				new WebMgrCompletion() {
		
		
					@Override
					public void parseJson(JSONObject json, int status) {
						bIsWebFetching = false;
						// The stale response is dropped without calling its completion, and page 1
						// is fetched with the new filters.
						if (pendingFilterFetch) {
							pendingFilterFetch = false;
							isLoadingMore = false;
							loadPage = 1;
							filterFetchNearbyData();
							return;
						}
						// Success needs both a web-layer status of 0 and a JSON status field of 1;
						// anything else ends in DCRT_NO.
						if (status == 0) {
							Log.d("[ZOZO]", "json="+json.toString());
							int istatus = json.optInt("status");
							
							if (istatus == 1) {
								if (page == 1) {
									dataSource.clear();
								}
								JSONArray array = json.optJSONArray("data");
								if(array != null && array.length() > 0){
									listUser.clear();
									for(int i = 0 ; i < array.length(); i++){
										JSONObject tempjson = array.optJSONObject(i);
										User tempuser = new User();
										tempuser.basicFromJson(tempjson);
										listUser.add(tempuser);
										
										HomePost temp = new HomePost();
										NearbyPerson pdate = new NearbyPerson();
										pdate.fromJson(tempjson);
										temp.pdata = pdate;
										temp.hptype = 2;
										// Rows whose globalkey equals the logged-in user's or
										// equals 1 are left out of the list, but they are still
										// added to listUser.
										if (pdate.globalkey != Login.instance().globalkey && pdate.globalkey != 1)
											dataSource.add(temp);
									}
								}
								
								// A page of 20 or more entries means another page may exist; a
								// shorter page stops loading on scroll.
								if(array != null && array.length() >= 20){
									canLoadMore = true;
								}else{
									canLoadMore = false;
								}
								if(completion != null){
									completion.DBMgrCompletionHandler(
											DBCompletionResultType.DCRT_YES, null, 0);
								}
								return;
							}
						}
						if(completion != null){
							completion.DBMgrCompletionHandler(
									DBCompletionResultType.DCRT_NO, null, 0);
						}
					}
					
		
					@Override
					public void done() {
					}
				});
	}
	/**
	 * 初始化加载时
	 */
	private void initFetchNearbyData(){
		showProgressBar(true);
		// Dates are Unix seconds. The first load always asks for all sexes (2) and the past 30
		// days, that is now minus 2,592,000 seconds, ignoring the filter fields.
		long deadline = System.currentTimeMillis() / 1000;
		deadline = deadline - (60 * 60 * 24 * 30);
		loadPage = 1;
		webFetchNearbyData(loadPage, 2, deadline, new DBMgrCompletion() {
			
			@Override
			public void DBMgrCompletionHandler(DBCompletionResultType result,
					Object data, int refId) {
				showProgressBar(false);
				if(result == DBCompletionResultType.DCRT_YES){
					if(dataSource.size() == 0){
						showButtomToast(R.string.home_webload_nomore_data);
					}
					adapter.resetData(dataSource);
					adapter.notifyDataSetChanged();
				}else if(result == DBCompletionResultType.DCRT_NO){
					showButtomToast(R.string.web_fetchdata_failed);
				}else if(result == DBCompletionResultType.DCRT_NODATA){
					showButtomToast(R.string.home_webload_nomore_data);
				}
			}
		});
		
	}
	/**
	 * 筛选或加载更多时
	 */
	private void filterFetchNearbyData(){
		showProgressBar(true);
		//筛选条件
		int sex;
		long time;
		long deadline = 0;
		// The value 2 sent for PFS_ALL is the same value initFetchNearbyData sends.
		if(filter_sex == B3_1_FilterActivity.PFS_BOY){
			sex = DBConst.SEX_BOY;
		}else if(filter_sex == B3_1_FilterActivity.PFS_GIRL){
			sex = DBConst.SEX_GIRL;
		}else {
			sex = 2;
		}
		// Example: at now = 1,000,000 s, PFT_1D gives a deadline of 913,600 and PFT_3D gives
		// 740,800; unknown values fall back to 30 days.
		time = System.currentTimeMillis() / 1000;
		switch(filter_time){
		case B3_1_FilterActivity.PFT_1H:
			deadline = time - (60 * 60);
			break;
		case B3_1_FilterActivity.PFT_1D:
			deadline = time - (60 * 60 * 24);
			break;
		case B3_1_FilterActivity.PFT_3D:
			deadline = time - (60 * 60 * 24 * 3);
			break;
		case B3_1_FilterActivity.PFT_3DO:
			deadline = time - (60 * 60 * 24 * 30);
			break;
		default:
			deadline = time - (60 * 60 * 24 * 30);
			break;
		}
		
		webFetchNearbyData(loadPage, sex, deadline, new DBMgrCompletion() {
			
			@Override
			public void DBMgrCompletionHandler(DBCompletionResultType result,
					Object data, int refId) {
				// 隐藏刷新动画
				isLoadingMore = false;
				showProgressBar(false);
				if(result == DBCompletionResultType.DCRT_YES){
					if(dataSource.size() == 0){
						showButtomToast(R.string.home_webload_nomore_data);
					}
					adapter.resetData(dataSource);
					adapter.notifyDataSetChanged();
				}else if(result == DBCompletionResultType.DCRT_NO){
					// Undoes loadMore's increment so the next scroll retries the same page; page 1
					// is never lowered.
					if (loadPage > 1) loadPage--;
					showButtomToast(R.string.web_fetchdata_failed);
				}else if(result == DBCompletionResultType.DCRT_NODATA){
					showButtomToast(R.string.home_webload_nomore_data);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		
	}
	private void loadMore() {
		// 如果正在加载或者无法继续加载
		if (isLoadingMore || bIsWebFetching) {
			return;
		}
		isLoadingMore = true;
		loadPage++;
		filterFetchNearbyData();
	}

}
