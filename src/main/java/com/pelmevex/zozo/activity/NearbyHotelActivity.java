/*
 * Shows a paged list of hotels near the location held by SettingMgr, fetched from the server
 * through WebMgr. onCreate builds the title bar, list, swipe layout and distance popup, then
 * starts the first fetch for page 0. webFetchHotelByData adds each page's hotels to the shared
 * dataSource list, sets canLoadMore, and reports the outcome through a DBMgrCompletion. The
 * callers then copy dataSource into the adapter. Scrolling to the end of the list while idle calls
 * loadMore, which asks for the next page. bIsWebFetching and isLoadingMore keep requests from
 * overlapping.
 */
package com.pelmevex.zozo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.messagerDestoy.ChatLocationViewActivity;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.interf.DBMgrCompletion;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Hotel;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.CustomPopwindow;
import com.pelmevex.zozo.view.SelectHotelDistancePop;
import com.pelmevex.zozo.view.TitleBar;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearbyHotelActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
		SwipeRefreshLayout.OnRefreshListener, SelectHotelDistancePop.DistanceSelectListener  {

	private static String TAG = "NearbyHotelActivity";

	private View baseLine, popShowLocationDistance;
	private PopupWindow mPopupWindow, popupWindowCur;
	/**
	 * Search radius sent as the "radius" request parameter; it stays at its initial 50000 because
	 * no code here changes it.
	 */
	private int distance = 50000;
	private ListView listView;
	private Hotel hotel;
	private PopupWindow mCurPopupWindow;
	/**
	 * Accumulates every page fetched so far; the adapter keeps its own copy, so changes here show
	 * only after resetData.
	 */
	private ArrayList<Hotel> dataSource = new ArrayList<>();

	private NearByHotelAdapter adapter;
	protected SwipeRefreshLayout swipeRefreshLayout;

	private boolean isLoadingMore;  // 是否已经正在加载
	private boolean canLoadMore;  	// 是否需要加载更多
	/**
	 * True from just before a request is sent until its parseJson runs; while set, new fetches are
	 * answered with DCRT_ISFETCHING instead.
	 */
	private boolean bIsWebFetching;

	/**
	 * One past the index of the last visible row, recomputed in onScroll and compared with the
	 * adapter count to detect the end of the list.
	 */
	private int lastItem = 0;
	private int loadPage;  // 加载更多时索要数据的页数

	private SelectHotelDistancePop mSelectHotelPopupwindow;
	private CustomPopwindow mCustomPopWindow;

	private RelativeLayout distanceFilter; /* 距离过滤 */
	private ImageView nearbyArrowDown;  // 实现下拉三角形转上拉状态
	private ImageView nearbyArrowUp;
	private TextView textNearby; // 动态变化的textView
	private boolean isUpArrowShow = false;
	private boolean isNearByClick = true;

	private RelativeLayout starFilter;
	private TextView textStar;
	private ImageView starArrowDown;  // 实现下拉三角形转上拉状态
	private ImageView starArrowUp;

	/**
	 * Star filter sent as "star"; it stays empty because no code here sets it.
	 */
	private String hotelStar = "";
	private TextView distance0,distance1,distance2,distance3,distance4;//初始化5个Text
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because every init method below looks up views in it.
		setContentView(R.layout.activity_nearby_hotel);
		
		initLocation();
		initTitleBar();
		initView();
		initData();
		initEvent();
	}
	
	/**
	 * Configures the shared title bar: the left back button closes the activity, and the title
	 * reads "附近酒店".
	 */
	private void initTitleBar(){
		TitleBar title_bar = (TitleBar)findViewById(R.id.title_bar);
		title_bar.setVisibility(View.VISIBLE);
		title_bar.setLeftImageResource(R.drawable.title_back);
		title_bar.setLeftText("返回");
		title_bar.setLeftTextColor(Color.WHITE);
		title_bar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		title_bar.setTitle("附近酒店");
		title_bar.setTitleColor(Color.WHITE);
		title_bar.setActionTextColor(Color.WHITE);
	}
	
	private void initLocation() {

	}
	
	/**
	 * Binds the filter bars and list, resets the paging flags and sets the adapter, then builds
	 * the popup and starts the first fetch. The fetch comes last so the adapter already exists
	 * when its callback runs.
	 */
	private void initView() {

		findViewById(R.id.map_find_hotel).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listview_nearby_hotel);

		// 距离过滤
		distanceFilter = (RelativeLayout) findViewById(R.id.rl_filter_distance);
		distanceFilter.setOnClickListener(this);
		nearbyArrowDown = (ImageView) findViewById(R.id.spinner_nearby_down);
		nearbyArrowUp = (ImageView) findViewById(R.id.spinner_nearby_up);
		textNearby = (TextView) findViewById(R.id.tv_text_nearby_root);
		
		starFilter = (RelativeLayout)findViewById(R.id.rl_filter_star);
		starFilter.setOnClickListener(this);
		textStar = (TextView)findViewById(R.id.arrow_hotel_star);
		starArrowDown = (ImageView)findViewById(R.id.iv_arrow_hotel_star_down);
		starArrowUp = (ImageView)findViewById(R.id.iv_arrow_hotel_star_up);
		
		baseLine = findViewById(R.id.divide_15_top_black);
		popShowLocationDistance = findViewById(R.id.divide_15_top_black);

		// initRefreshLayout must run before enableSwipeRefresh, which uses the swipeRefreshLayout
		// field it assigns; pull-to-refresh stays disabled.
		initRefreshLayout();  
		enableSwipeRefresh(false);   
		bIsWebFetching = false;
		canLoadMore = false;
		isLoadingMore = false;
		loadPage = 0;
		listView.setOnScrollListener(this);
		// The adapter is built from a still-empty dataSource; rows appear only after a fetch calls
		// resetData.
		adapter = new NearByHotelAdapter(this, dataSource);
		listView.setAdapter(adapter);
		
		//-----------------弹出窗口相关-------------------------
		initPopupWindow();
		getDataFromNetFirst();
	}
	
	/**
	 * Loads page 0 with no star filter. On DCRT_YES it copies dataSource into the adapter and
	 * redraws; on other results it only shows a toast or logs.
	 */
	private void getDataFromNetFirst() {
		loadPage = 0;
		// 第一次从网络获取数据
		webFetchHotelByData(loadPage, distance, "",new DBMgrCompletion() {
			@Override
			public void DBMgrCompletionHandler(DBCompletionResultType result,
					Object obj, int nFlag) {
				showProgressBar(false);
				Log.e(TAG, "nearby_hotel_result：" + result);		
				Log.e(TAG, "dataSource.sizeOuter:   " + dataSource.size());
				if (result == DBCompletionResultType.DCRT_YES) {
					Log.e(TAG, "dataSource.size_Inner:   " + dataSource.size());
					if (dataSource.size() == 0) {
						NearbyHotelActivity.this.showButtomToast(R.string.home_webload_nomore_data);
						Log.e(TAG, "fetched_none_data");
					}
					
					for(int i = 0; i < dataSource.size(); i++) {
						Log.e(TAG,"data_one:"+dataSource.get(0).address +"  "+ dataSource.get(0).image);
					}
					
					// resetData copies the list, so notifyDataSetChanged has to follow it for the
					// ListView to show the new rows.
					adapter.resetData(dataSource);
					Log.e(TAG, "adapterResetData");
					adapter.notifyDataSetChanged();
				} else if (result == DBCompletionResultType.DCRT_NO) {
					Log.e(TAG, "fetched_data_failed");
					NearbyHotelActivity.this.showButtomToast(R.string.web_fetchdata_failed);
				} else if (result == DBCompletionResultType.DCRT_NODATA) {
					Log.e(TAG, "fetch_no_data ");
					NearbyHotelActivity.this.showButtomToast(R.string.home_webload_nomore_data);
				} else {
					Log.e(TAG, "wangluoError");
				}
			}
		});
	}
	// 进行条件过滤并重新获取网络数据
	private void filterFetchHotelbyData() {
		// Fetches the page in loadPage with the current radius and star filter. Its only caller is
		// loadMore, which has already advanced loadPage.
		showProgressBar(true);
		webFetchHotelByData(loadPage, distance, hotelStar, new DBMgrCompletion() {  
			@Override
			public void DBMgrCompletionHandler(DBCompletionResultType result,
					Object obj, int nFlag) {
				Log.e(TAG, "分批加载数据页数 "+ loadPage +"   result "+result);
				// Clearing isLoadingMore on every result lets the next scroll to the bottom
				// request another page.
				isLoadingMore = false;
				showProgressBar(false);
				Log.e(TAG, "first_fetch_result: " + result);
				if (result == DBCompletionResultType.DCRT_YES) {
					if (dataSource.size() == 0) {
						NearbyHotelActivity.this.showButtomToast(R.string.home_webload_nomore_data);
					}
					Log.e(TAG, "first_acquired_size: " + dataSource.size());
					adapter.resetData(dataSource);
					adapter.notifyDataSetChanged();
				} else if (result == DBCompletionResultType.DCRT_NO) {
					// Undoes loadMore's increment so the same page is asked for again next time.
					// Example: a failed request for page 2 sets loadPage back to 1.
					loadPage--;
					NearbyHotelActivity.this.showButtomToast(R.string.web_fetchdata_failed);
				} else if (result == DBCompletionResultType.DCRT_NODATA) {
					NearbyHotelActivity.this.showButtomToast(R.string.home_webload_nomore_data);
				}
			}	
		});
	}
	
	/**
	 * The coordinates of the most recent request, copied from SettingMgr's current location.
	 */
	private double longitude;
	private double latitude;
	
	/**
	 * Builds the request map and sends it with WebMgr.request_Hotel. The asynchronous reply parses
	 * the "data" array into Hotel objects in dataSource and maps the result onto DBMgrCompletion
	 * result types for compl, which may be null.
	 */
	private void webFetchHotelByData(int page, int distance, String hotelStar, final DBMgrCompletion compl) {
		// Only one request may be in flight; a caller arriving during one is told DCRT_ISFETCHING
		// at once and no request is sent.
		if (bIsWebFetching) {
			if (compl != null) {
				compl.DBMgrCompletionHandler(DBMgrCompletion.DBCompletionResultType.DCRT_ISFETCHING, null, 0);
			}
			return;
		}
		longitude = SettingMgr.instance(this).currentLocation.longitude;
		latitude = SettingMgr.instance(this).currentLocation.latitude;
		// A location of exactly (0, 0) is treated as no fix. A toast is shown and the method
		// returns without sending a request and without calling compl.
		if (SettingMgr.instance(this).currentLocation.longitude == 0	&& SettingMgr.instance(this).currentLocation.latitude == 0) {
			showButtomToast("location_service_invalid");
			Log.e(TAG, "currentLocation_hotel: "+ SettingMgr.instance(this).currentLocation.longitude + "                  " + SettingMgr.instance(this).currentLocation.latitude);
			return;
		}
		// Set before sending so that any call made before the reply arrives takes the
		// DCRT_ISFETCHING branch above.
		bIsWebFetching = true;
		// Seconds since the epoch; the same string goes into the parameter string and into the
		// "time" entry, so both carry one value.
		String time = "" + System.currentTimeMillis() / 1000;
		String param = "longitude=" + longitude + "&latitude=" + latitude + "&time=" + time;
		// The longitude, latitude and time string is passed to ZzcryptWrapper, and the value it
		// returns is sent as "seccode".
		String seccode = ZzcryptWrapper.instance().make_crypt_ec_m(param);
		HashMap<String, Object> parram = new HashMap<String, Object>();
		parram.put("type", "nearbyhotel");
		parram.put("phone", Login.instance().phone);
		parram.put("session", Login.instance().websession);
		parram.put("time", time);
		parram.put("seccode", seccode);
		parram.put("longitude", longitude);
		parram.put("latitude", latitude);
		parram.put("radius", distance);
		parram.put("star", hotelStar);
		parram.put("page", page);
		Log.e(TAG, "params_info: "+parram);
		// Captures this request's page so the reply can tell a first page, which replaces
		// dataSource, from a later page, which is appended.
		final int fetchPage = page;
		WebMgr.instance().request_Hotel(parram, new WebMgrCompletion() {
			
			@Override
			public void parseJson(JSONObject json, int error_code) {
				showProgressBar(false);
				// The flag is cleared before compl runs, so a completion handler is free to start
				// the next fetch.
				bIsWebFetching = false;
				Log.e(TAG, "hotel_error:" + error_code);
				if (error_code == 0) {
					int status = json.optInt("status");
					Log.e(TAG, "hotel_status: " + status);
					// A status other than 1 with error_code 0 reports DCRT_NO.
					if (status == 1) {
						Log.e(TAG, "hotel_json: "+json.toString());
						JSONArray param_array = json.optJSONArray("data");   
						Log.e(TAG, "hotelArray_length: " + (param_array != null ? param_array.length() : 0));
						if (param_array != null && param_array.length() > 0) {
							// A non-empty first page replaces the whole list; later pages are
							// appended to it.
							if (fetchPage == 0) {
								dataSource.clear();
							}
							// The same hotel field is reassigned for each entry; each new Hotel is
							// filled from its JSON object and appended.
							for (int i = 0; i < param_array.length(); i++) {
								JSONObject object = param_array.optJSONObject(i);
								hotel = new Hotel();
								hotel.fromJson(object);
								Log.e(TAG, "hotel_fetch_name: "+hotel.name);					
								dataSource.add(hotel);	
							}
						}
						// A full page of 20 or more items means more may follow. Example: 20 items
						// set canLoadMore to true, 12 items set it to false, and a missing array
						// sets it to false.
						if (param_array != null	&& param_array.length() >= 20) {    
							Log.e(TAG,"条件成立");
							canLoadMore = true;
						} else {
							Log.e(TAG,"不成立——");
							canLoadMore = false;
						}
						if (compl != null) {
							compl.DBMgrCompletionHandler(DBMgrCompletion.DBCompletionResultType.DCRT_YES, null, 0);
						}
					} else if (compl != null) {
						compl.DBMgrCompletionHandler(DBMgrCompletion.DBCompletionResultType.DCRT_NO, null, 0);
					}
				} else {
					Log.e(TAG, "net_error_when_fetching_nearby_hotel");
					if (compl != null) {
						compl.DBMgrCompletionHandler(DBMgrCompletion.DBCompletionResultType.DCRT_NO, null,0);
					}
				}
			}

			@Override
			public void done() {
			}
		});
	}
	/**
	 * Asks for the next page unless a load or any fetch is already running. Example: with loadPage
	 * at 0 it asks for page 1.
	 */
	private void loadMore() {
		if (isLoadingMore || bIsWebFetching) {
			return;
		}
		isLoadingMore = true;
		// The page number is advanced before the request, and it is rolled back if the request
		// fails.
		loadPage++;
		Log.e(TAG, "loadMore    loadPage :  " + loadPage);
		filterFetchHotelbyData();
		
	}
	
	private void initData() {
		
	}
	
	private void initEvent() {
		
	}
	
	/**
	 * Handles the distance filter bar and the five popup items; the popup item cases only log the
	 * clicked view id.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {   
		case 2:
			isNearByClick = false;
			break;
		// Clicking the distance bar toggles the popup, dropping it down below baseLine, and then
		// shows the up arrow in both cases.
		case R.id.rl_filter_distance:
			isNearByClick = true;
			if(popupWindowCur.isShowing()){
				popupWindowCur.dismiss();
			}
			else{
				popupWindowCur.showAsDropDown(baseLine);
			}
			nearbyArrowDown.setVisibility(View.GONE);
			nearbyArrowUp.setVisibility(View.VISIBLE);
			break;
		case R.id.tip_text0:
			Log.e(TAG, "click_0: "+view.getId());
			break;
		case R.id.tip_text1:
			Log.e(TAG, "click_1: "+view.getId());
			break;
		case R.id.tip_text2:
			Log.e(TAG, "click_2: "+view.getId());
			break;
		case R.id.tip_text3:
			Log.e(TAG, "click_3: "+view.getId());
			break;
		case R.id.tip_text4:
			Log.e(TAG, "click_4: "+view.getId());
			break;
		}
		if (isNearByClick) {
			
		}else{
			// 这里可根据其他过滤选项添加逻辑事件
		}
	}
	
	@Override
	public void onItemSelected(int location, int select) {
		
	}
	
	/**
	 * The popup is created once, with a content view that has this activity as its item click
	 * handler. The final true makes the window focusable.
	 */
	public void initPopupWindow(){
		View contentView = createPopupContentView(baseLine.getContext()); 
		//设置宽和高  
		popupWindowCur = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);  
	}
	
	/**
	 * Inflates the distance choices layout, keeps its five TextViews in distance0 to distance4,
	 * and routes their clicks to onClick.
	 */
	private View createPopupContentView(Context context) {   
		LayoutInflater inflater = LayoutInflater.from(context);   
		View myView = inflater.inflate(R.layout.popup_top_arrow_distancelayout, null);  
		distance0 = (TextView) myView.findViewById(R.id.tip_text0);
		distance1 = (TextView) myView.findViewById(R.id.tip_text1);  
		distance2 = (TextView) myView.findViewById(R.id.tip_text2);  
		distance3 = (TextView) myView.findViewById(R.id.tip_text3);
		distance4 = (TextView) myView.findViewById(R.id.tip_text4);  
		distance0.setOnClickListener(this); 
		distance1.setOnClickListener(this);  
		distance2.setOnClickListener(this);  
		distance3.setOnClickListener(this);  
		distance4.setOnClickListener(this);    
		return myView; 
	}
	
	/**
	 * Inflates a second copy of the distance layout whose items 1 to 4 show a toast with their own
	 * text and dismiss mPopupWindow if it exists.
	 */
	private View getPopupWindowContentView() {   
		// 一个自定义的布局，作为显示的内容  
		int layoutId = R.layout.popup_top_arrow_distancelayout;    
		View contentView = LayoutInflater.from(this).inflate(layoutId, null);  
		View.OnClickListener menuItemOnClickListener = new View.OnClickListener() {      
			public void onClick(View v) {           
				Toast.makeText(v.getContext(), "Click " + ((TextView) v).getText(), Toast.LENGTH_SHORT).show();              
				if (null != mPopupWindow) {          
					mPopupWindow.dismiss();       
				}
			} 
		}; 
		View menuItem = contentView.findViewById(R.id.tip_text1);    
		menuItem.setOnClickListener(menuItemOnClickListener);    
		menuItem = contentView.findViewById(R.id.tip_text2);      
		menuItem.setOnClickListener(menuItemOnClickListener);  
		menuItem = contentView.findViewById(R.id.tip_text3);         
		menuItem.setOnClickListener(menuItemOnClickListener);   
		menuItem = contentView.findViewById(R.id.tip_text4);     
		menuItem.setOnClickListener(menuItemOnClickListener);
		return contentView;  
	}
	
	/**      
	 * 为弹窗内的各子项设置点击事件
	 * @param clickView 包含各子项的View 
	 */   
	private void handleLogic(View clickView) {   // 设置每个子布局的事件监听器     
		// Each click dismisses mCustomPopWindow when it is set, then toasts a label picked by the
		// clicked item's id; an unknown id toasts an empty string.
		View.OnClickListener handler = new View.OnClickListener() {  
			public void onClick(View v) {  
				if (mCustomPopWindow != null) {    
					mCustomPopWindow.dissmiss();  
				}  
				String tip = "";  
				switch (v.getId()) { 
				case R.id.tip_text1: 
				tip = "点击 Item菜单1"; 
				break; 
				case R.id.tip_text2:   tip = "点击 Item菜单2"; 
				break; 
				case R.id.tip_text3: 
					tip = "点击 Item菜单3";  
					break; 
				case R.id.tip_text4:  
					tip = "点击 Item菜单4";  
					break; 
				default:   
					break;  
				}           
				Toast.makeText(NearbyHotelActivity.this, tip, Toast.LENGTH_SHORT).show();    
			}     
		};
		View tvUp = clickView.findViewById(R.id.tip_text1);    
		View tvDown = clickView.findViewById(R.id.tip_text2);     
		View tvLeft = clickView.findViewById(R.id.tip_text3);    
		View tvRight = clickView.findViewById(R.id.tip_text4);          
		tvUp.setOnClickListener(handler);        
		tvDown.setOnClickListener(handler);    
		tvLeft.setOnClickListener(handler);    
		tvRight.setOnClickListener(handler);      
	}        
	
	/**
	 * The activity itself becomes the refresh listener, so a pull gesture would call onRefresh.
	 */
	protected final void initRefreshLayout() {
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(R.color.green);
	}
	protected final void enableSwipeRefresh(boolean enable) {
		swipeRefreshLayout.setEnabled(enable);
	}
	/**
	 * Called when the scroll state changes. A load starts only when the list has stopped at its
	 * end and the last page was full.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {    
		view.clearAnimation();
		Log.e(TAG, "lastItem  "+lastItem +"    adapter.getCount()   "+adapter.getCount()+"    scrollState     "+scrollState);
		// Example: with 20 rows, firstVisibleItem 15 and 5 visible rows give lastItem 20, which
		// matches getCount, so loadMore runs once the scroll is idle.
		if (lastItem == adapter.getCount() && scrollState == SCROLL_STATE_IDLE && canLoadMore) {    // 在滚动到最后一个Item时要进行加载相关的逻辑    
			Log.e(TAG,"拉到最底部");
			loadMore();
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,  int totalItemCount) {   
		// Recorded on every scroll, so onScrollStateChanged sees the position at the moment
		// scrolling stops.
		lastItem = firstVisibleItem + visibleItemCount;    
		view.clearAnimation();
	}
	
	@Override
	public void onRefresh() {
		
	}
	
	/**
	 * Holds its own copy of the hotels and builds one row per hotel. Tapping a row opens
	 * ChatLocationViewActivity at that hotel's position.
	 */
	public class NearByHotelAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater = null;
		private ArrayList<Hotel> hotelData = new ArrayList<Hotel>();  
		private Context context;

		/**
		 * Copies the given list instead of keeping it, so later changes to that list are not seen
		 * until resetData.
		 */
		public NearByHotelAdapter(Context context, ArrayList<Hotel> data) {
			this.context = context;
			mLayoutInflater = LayoutInflater.from(context);  
			if (data != null) { 
				hotelData.addAll(data);
			}
		}
		/**
		 * Replaces the adapter's list with a copy of hotelSource; the caller must call
		 * notifyDataSetChanged afterwards.
		 */
		public void resetData(ArrayList<Hotel> hotelSource) {
			Log.e(TAG,"curlist_size: "+ hotelSource.size());
			if (hotelSource != null) {
				this.hotelData.clear();
				this.hotelData.addAll(hotelSource);
				Log.e(TAG, "is_not_null_curlist_size: " + this.hotelData.size());
			} else {
				this.hotelData = new ArrayList<Hotel>();
				this.hotelData.addAll(hotelSource);
				Log.e(TAG, "is_null_surlist_size: " + this.hotelData.size());
			}
		}
		@Override
		public int getCount() {   
			return this.hotelData.size();
		}

		@Override
		public Object getItem(int i) {
			return this.hotelData.get(i);
		}

		@Override
		public long getItemId(int i) { 
			return i;
		}

		/**
		 * Inflates a row and caches its views in a ViewHolderHotel through setTag only when no
		 * recycled row is given; a recycled row reuses its holder.
		 */
		@Override
		public View getView(int i, View rowView, ViewGroup parent) {
			
			ViewHolderHotel holderHotel = null;
			if (rowView == null) {
				holderHotel = new ViewHolderHotel();
				rowView = mLayoutInflater.inflate(R.layout.list_hotel_layout, parent, false);
				holderHotel.hotelPic = (ImageView)rowView.findViewById(R.id.iv_hotel_image);
				holderHotel.isCooperate = (ImageView)rowView.findViewById(R.id.iv_is_cooperate);
				holderHotel.hotelName = (TextView)rowView.findViewById(R.id.tv_hotel_name);
				holderHotel.hotelScore = (TextView)rowView.findViewById(R.id.tv_hotel_score);
				holderHotel.hotelLevel = (TextView)rowView.findViewById(R.id.tv_hotel_level);
				holderHotel.hotelDistance = (TextView)rowView.findViewById(R.id.tv_hotel_distance);
				holderHotel.hotelPrice = (TextView)rowView.findViewById(R.id.tv_hotel_price);
				rowView.setTag(holderHotel);
			} else {
				holderHotel = (ViewHolderHotel) rowView.getTag();
			}
			
			final Hotel perHotel = (Hotel) getItem(i);
			// The image loader runs only when the hotel has a non-empty image address.
			if(perHotel.image.length() > 0){
				ImageLoader.getInstance().displayImage(perHotel.image, holderHotel.hotelPic, ImageLoadTool.optionsHotelPic);
			}
			Log.e(TAG, "box_is_cooperated: "+ perHotel.hashezi);
			// hashezi 0 hides the cooperation mark; any other value shows it.
			if (perHotel.hashezi == 0) {
				holderHotel.isCooperate.setVisibility(View.GONE);
			} else {
				holderHotel.isCooperate.setVisibility(View.VISIBLE);
			}
			holderHotel.hotelName.setText(perHotel.name);
			holderHotel.hotelScore.setText(perHotel.score + "");
			holderHotel.hotelLevel.setText(perHotel.stardesc);
			// The distance from the server is divided by 1000 as a float. Example: juli 1530 shows
			// "距您1.53公里".
			holderHotel.hotelDistance.setText("距您" + (float) perHotel.juli / 1000 + "公里");
			holderHotel.hotelPrice.setText("¥ " + perHotel.price);
			
			// The listener captures this row's hotel, so the map screen gets its lat, lon and
			// name; the name goes under the "url" key.
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override 
				public void onClick(View v) {
					Intent viewMap = new Intent(context, ChatLocationViewActivity.class);
					viewMap.putExtra("latitude", perHotel.lat);
					viewMap.putExtra("longitude", perHotel.lon);
					viewMap.putExtra("url", perHotel.name);
					startActivity(viewMap);
				}
			});  

			return rowView;
		}
	}


	/**
	 * Row views found once at inflation and stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	public class ViewHolderHotel {
		ImageView hotelPic, isCooperate; 
		TextView hotelName, hotelScore, hotelLevel, hotelDistance, hotelPrice;
	}
}
