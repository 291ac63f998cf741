/*
 * Lets the user pick a place for a post by locating the device once, centring the map and listing
 * nearby AMap POI results under a city header row. The first location fix sets the search centre
 * and starts a paged search. Moving the map more than 30 m re-centres and searches again.
 * Scrolling to the footer fetches the next page. The flags isSearching, isTextSearching, needclear
 * and firstFalse coordinate these asynchronous callbacks, all of which arrive on this one
 * instance. Submit, or a result from the SeachnearbyPlace screen, returns either a chosen PoiItem
 * or a city string to the caller.
 */
package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.adapter.LocationAdapter;
import com.pelmevex.zozo.view.SearchEditText;

import java.util.List;

/**
 * Serves as its own location source, location listener, POI search listener, camera listener and
 * list scroll listener, so every callback reads and writes the same fields below.
 */
public class SearchQureyLocationSendTweetActivity extends BaseActivity implements LocationSource,
		AMapLocationListener, PoiSearch.OnPoiSearchListener, AMap.OnCameraChangeListener,AbsListView.OnScrollListener{

	/**
	 * Result extra key for city text; it is set to an empty string whenever a PoiItem is returned
	 * under CHOOSE_LOCATION.
	 */
	public static final String CITY="city";
	public static final String CHOOSE_LOCATION = "location";
	/**
	 * Request code for SeachnearbyPlace; onActivityResult only handles results carrying this code.
	 */
	public static final int SCREATPLACE = 1005;//选择位置的页面
	/**
	 * Read once in onCreate with a default of false; when true, setUpMap turns off map gestures
	 * and zoom buttons.
	 */
	public static final String EXTRA_CANNOTMOVABLE="cannotmovable";
	/**
	 * Search radius in metres for the category search, defaulting to 1000 when the extra is
	 * absent.
	 */
	public static final String EXTRA_SEACHDISTANCE="seachdistance";
	
	private AMap aMap;
	private MapView mapView;
	private UiSettings mUiSettings;

	private ListView listView;
	private LocationAdapter listAdapter;
	private TextView cityNmae;
	
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	private PoiSearch.Query query;// Poi查询条件类
	private PoiSearch poiSearch;// POI搜索
	private PoiResult poiResult; // poi返回的结果
	private List<PoiItem> poiItems;
	
	/**
	 * Ensures only the first successful fix moves the camera.
	 */
	private boolean bsetZoom = false;
	private int currentPage = 0;
	/**
	 * Centre of the current search; it stays null until the first fix, which is the only fix that
	 * starts a search, and later camera moves are measured against it.
	 */
	private LatLonPoint centerP = null;
	/**
	 * Index of the last visible list row, header included, kept current by onScroll for the
	 * bottom-of-list check.
	 */
	private int lastItem = 0;
	/**
	 * True while a request is outstanding so nextSearch does not overlap it; onPoiSearched clears
	 * it.
	 */
	private boolean isSearching = false;
	/**
	 * Set by keyword search so the next camera-finish callback is skipped instead of starting a
	 * category search.
	 */
	private boolean isTextSearching=false;
	/**
	 * When true, the next non-empty result replaces the list instead of being appended.
	 */
	private boolean needclear=false;
	
	private int seachdistance;
	private EditText etLocation;
	private boolean cannotmovable=false;
	private LinearLayout cityHeardLayout,nocityHeardLayout;
	private ImageView cityIm,nocityIm;
	private View cityWord,nocityWord;
	private LinearLayout seachLinearLayout;
	private SearchEditText seachEditText;
	/**
	 * Stays false until the first camera-driven re-search, so that search appends and only later
	 * ones set needclear.
	 */
	private boolean firstFalse=false;
	private boolean showSeach=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qurey_search_tweetlocation);
		getSupportActionBar().setTitle("位置");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		
		Intent getintent[]={getIntent()};
		
		cannotmovable=getintent[0].getBooleanExtra(EXTRA_CANNOTMOVABLE, false);
		// Default radius of 1000 metres, passed to SearchBound in doSearchQuery.
		seachdistance=getintent[0].getIntExtra(EXTRA_SEACHDISTANCE, 1000);
		
		mapView = (MapView) findViewById(R.id.map);
		listView = (ListView) findViewById(R.id.poilist);
		seachLinearLayout=(LinearLayout)findViewById(R.id.searchLocatin_LinearLayout);
		seachEditText=(SearchEditText) findViewById(R.id.searchedittext);
		
		// Row order is header at position 0, then POI rows, then this footer at adapter count plus
		// 1; onScrollStateChanged and the click handler rely on that layout.
		View footview=getLayoutInflater().inflate(R.layout.location_listview_foot, null, false);
		listView.addFooterView(footview);
		
		mapView.onCreate(savedInstanceState);
		init();
		initheardView();
		listAdapter = new LocationAdapter(this);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				
				Log.e("[ZOZO]", "POSITION"+position+"   slidex"+listAdapter.selidx);
				// Header and footer rows carry no POI tag, so taps on them are ignored here.
				if (v.getTag(R.id.poiitem_id) == null) return;
				
				// Hiding all four header marks keeps a header choice and a POI choice from both
				// showing as selected.
				listAdapter.selidx=0;
				nocityIm.setVisibility(View.GONE);
				nocityWord.setVisibility(View.GONE);
				cityIm.setVisibility(View.GONE);
				cityWord.setVisibility(View.GONE);
				// Subtracts 1 because the header takes position 0. Tapping position 1 selects
				// adapter index 0.
				listAdapter.selidx=position-1;
				listAdapter.notifyDataSetChanged();
				PoiItem poiItem = (PoiItem) v.getTag(R.id.poiitem_id);
				LatLonPoint ll=poiItem.getLatLonPoint();
				// Moves the camera to the tapped POI at zoom 18.
				CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
						new LatLng(ll.getLatitude(), ll.getLongitude()), 18);
				aMap.moveCamera(update);
			}
		});
		listView.setOnScrollListener(this);
		etLocation=(EditText)findViewById(R.id.etLocation);
		seachEditText.SeachEditText.setOnClickListener(new View.OnClickListener() {//搜索时显示一个窗体，在上面搜
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(SearchQureyLocationSendTweetActivity.this,SeachnearbyPlace.class);
				startActivityForResult(intent, SCREATPLACE);
			}
		});
		
		seachEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(SearchQureyLocationSendTweetActivity.this,SeachnearbyPlace.class);
				startActivityForResult(intent, SCREATPLACE);
			}
		});
	
	}
	
	
	
	//显示附近市名
	private void initheardView() {
		// Builds the header with the city name and two toggle rows, "city" and "nocity", each with
		// its own mark and label.
		View view=getLayoutInflater().inflate(R.layout.loacationcityhead, null, false);
		cityNmae=(TextView)view.findViewById(R.id.cityprimary);
		nocityHeardLayout=(LinearLayout)view.findViewById(R.id.nocity);
		cityHeardLayout=(LinearLayout)view.findViewById(R.id.city);
		cityIm=(ImageView)view.findViewById(R.id.citycheckbox);
		nocityIm=(ImageView)view.findViewById(R.id.checkbox);
		cityWord=view.findViewById(R.id.citycheckbox_word);
		nocityWord=view.findViewById(R.id.checkbox_word);
		// Starts with the nocity mark hidden; the submit handler treats a hidden nocity mark as
		// choosing the city.
		nocityIm.setVisibility(View.GONE);
		nocityWord.setVisibility(View.GONE);
		// Clearing selidx to -1 deselects any POI. The click then flips which of the two marks
		// shows: a hidden nocity mark becomes visible, otherwise the city mark returns.
		nocityHeardLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				listAdapter.selidx=-1;
				listAdapter.notifyDataSetChanged();
				if (nocityIm.getVisibility()==View.GONE) {
					nocityIm.setVisibility(View.VISIBLE);
					nocityWord.setVisibility(View.VISIBLE);
					cityIm.setVisibility(View.GONE);
					cityWord.setVisibility(View.GONE);
				}else {
					nocityIm.setVisibility(View.GONE);
					nocityWord.setVisibility(View.GONE);
					cityIm.setVisibility(View.VISIBLE);
					cityWord.setVisibility(View.VISIBLE);
				}
			}
		});
		
		
		// Mirrors the nocity handler, with selidx -1 and a swap of the two marks based on nocity's
		// current visibility.
		cityHeardLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				listAdapter.selidx=-1;
				listAdapter.notifyDataSetChanged();
				if (nocityIm.getVisibility()==View.VISIBLE) {
					nocityIm.setVisibility(View.GONE);
					nocityWord.setVisibility(View.GONE);
					cityIm.setVisibility(View.VISIBLE);
					cityWord.setVisibility(View.VISIBLE);
				}else {
					nocityIm.setVisibility(View.VISIBLE);
					nocityWord.setVisibility(View.VISIBLE);
					cityIm.setVisibility(View.GONE);
					cityWord.setVisibility(View.GONE);
				}
			}
		});
		// Added before setAdapter in onCreate, so the header occupies position 0 of the list.
		listView.addHeaderView(view);
	}



	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// The guard means the map is fetched and configured only once per activity instance.
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings=aMap.getUiSettings();
			setUpMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.map_location_center));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.BLUE);
		myLocationStyle.strokeWidth(2);// 设置圆形的边框粗细
		myLocationStyle.radiusFillColor(getResources().getColor(R.color.map_radius_fillcolor));
		aMap.setMyLocationStyle(myLocationStyle);
		// Makes this activity the map's location source, so the map calls activate and deactivate.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位,false表示隐藏定位层并不可触发定位,默认是false
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		aMap.setOnCameraChangeListener(this);
		
				// With cannotmovable, the map moves only through code: list taps and the camera
				// moves made in the location and search callbacks.
				if(cannotmovable){
				
				mUiSettings.setZoomControlsEnabled(false);//设置默认缩放按钮是否显示
				mUiSettings.setScrollGesturesEnabled(false);   //设置地图是否可以手手势滑动
				mUiSettings.setZoomGesturesEnabled(false);     //设置地图是否可以手势缩放大小
				
			}else{
				
				mUiSettings.setZoomControlsEnabled(true);//设置默认缩放按钮是否显示
				mUiSettings.setScrollGesturesEnabled(true);   //设置地图是否可以手手势滑动
				mUiSettings.setZoomGesturesEnabled(true);     //设置地图是否可以手势缩放大小
			}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops and releases the location client and clears mListener. Because mlocationClient
		// ends up null, a later activate builds a fresh client.
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// The client may already be null after deactivate in onPause.
		if(null != mlocationClient){
			mlocationClient.onDestroy();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_common_ok, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (id == R.id.submit) {
			Intent intent = new Intent();
			// Three outcomes: a selected POI returns it with an empty CITY. With no POI and the
			// nocity mark hidden, CITY is the header's city text. Otherwise CITY is empty.
			PoiItem poiItem=listAdapter.getSelPoiItem();
			if (poiItem!=null) {
				LatLonPoint latLonPoint=poiItem.getLatLonPoint();
				Log.e("[ZOZO]", "定位界面获取到的坐标latLonPoint.getLatitude():"+latLonPoint.getLatitude()+";latLonPoint.getLongitude()"+latLonPoint.getLongitude());
				intent.putExtra(CHOOSE_LOCATION, poiItem);
				
				intent.putExtra(CITY, "");
				setResult(RESULT_OK, intent);
				finish();
			}else {
				if (nocityIm.getVisibility()==View.GONE) {
					Intent data = new Intent();
					// getText yields a CharSequence, so the extra is stored as a CharSequence.
					data.putExtra(CITY, cityNmae.getText());
					setResult(RESULT_OK, data);
					finish();
				}else {
					intent.putExtra(CITY, "");
					setResult(RESULT_OK, intent);
					finish();
				}
				
			}
			
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// mListener is null after deactivate, so fixes delivered after pause are dropped.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null
					&& amapLocation.getErrorCode() == 0) {
				Log.d("[ZOZO]", "地图定位成功");
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				// Only the first good fix recentres the camera, at zoom 18.
				if(!bsetZoom){
					bsetZoom = true;
					CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
							new LatLng(amapLocation.getLatitude(), amapLocation
									.getLongitude()), 18);
					aMap.moveCamera(update);
				}
				// Only the first good fix sets centerP and starts a search; afterwards camera
				// moves drive searching.
				if(centerP==null){
					centerP = new LatLonPoint(amapLocation.getLatitude(),
							amapLocation.getLongitude());
					doSearchQuery();
					Log.d("[ZOZO]", String.format("地图定位成功 --> 查询 %f,%f", centerP.getLatitude(),centerP.getLongitude()));
				}

			} else {
				// A non-zero error code is only logged; no search starts and centerP stays null.
				String errText = "定位失败," + amapLocation.getErrorCode() + ": "
						+ amapLocation.getErrorInfo();
				Log.e("[ZOZO]", errText);
			}
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			mlocationClient.setLocationListener(this);
			mLocationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// One-shot mode yields a single fix rather than continuous updates.
			mLocationOption.setOnceLocation(true);
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	/**
	 * 开始进行poi搜索
	 */
	protected void doSearchQuery() {
		// Resets to page 0 and builds a new query object, so responses to any earlier query fail
		// the equality check in onPoiSearched.
		isSearching=true;
		aMap.setOnMapClickListener(null);
		currentPage = 0;
		// Empty keyword with categories separated by "|"; the empty region argument means
		// nationwide per the inline note, with the bound below limiting the area.
		query = new PoiSearch.Query("", "餐饮服务|商务住宅|生活服务", "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query.setPageSize(20);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页
		
		query.setLimitDiscount(false);
		query.setLimitGroupbuy(false);

		// With no centre yet, the query is prepared but nothing is sent.
		if (centerP != null) {
			poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			// A circle of seachdistance metres around centerP; the true argument asks for results
			// sorted by distance.
			poiSearch.setBound(new PoiSearch.SearchBound(centerP, seachdistance, true));
			Log.d("[ZOZO]", "START SEARCH "+"query:"+query.toString());
			poiSearch.searchPOIAsyn();// 异步搜索
		}
	}
	
	
	/**
	 * Keyword variant using a fixed 1500 m radius. It sets isTextSearching so the camera move
	 * triggered by its first page does not start a category search over it.
	 */
	protected void doSearchQuery(String SecfoodSeach) {// 开始进行poi搜索
		isTextSearching=true;
		isSearching=true;
		aMap.setOnMapClickListener(null);
		currentPage = 0;
		query = new PoiSearch.Query(SecfoodSeach, "", "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query.setPageSize(20);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页
		query.setLimitDiscount(false);
		query.setLimitGroupbuy(false);

		if (centerP != null) {
			poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.setBound(new PoiSearch.SearchBound(centerP, 1500, true));
			Log.e("[ZOZO]", "START SEARCH "+" query:"+query.toString()+"keyword:"+SecfoodSeach);
			poiSearch.searchPOIAsyn();// 异步搜索
		}
	}
	
	
	
	/**
	 * Does nothing while a request is in flight or before any result exists.
	 */
	public void nextSearch(){
		if(isSearching)return;
		if (query != null && poiSearch != null && poiResult != null) {
			// Pages are numbered from 0. With 3 pages and currentPage 1, 2 > 1 so page 2 is
			// fetched; at currentPage 2 it stops. The same query object is reused, so its result
			// still matches.
			if (poiResult.getPageCount() - 1 > currentPage) {
				currentPage++;
				query.setPageNum(currentPage);// 设置查后一页
				isSearching=true;
				poiSearch.searchPOIAsyn();
			}
		}
	}

	/**
	 * POI信息查询回调方法
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rcode) {
		// Cleared first, so any response, including a failure, unblocks nextSearch.
		isSearching=false;
		// A non-zero rcode is treated as a network error at the end of this method.
		if (rcode == 0) {
			Log.e("[ZOZO]", "onPoiSearched" + " rCode: " + rcode  +"result="+result.getQuery().toString());
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// Drops responses for a query that a newer doSearchQuery has replaced.
				if (result.getQuery().equals(query)) {// 是否是同一条
					poiResult = result;
					poiItems = poiResult.getPois();// 取得当前页的poiitem数据，页数从数字0开始
					
					// The header city name comes from the first POI of each non-empty page.
					String cName=(poiItems!=null&&poiItems.size()>0)?poiItems.get(0).getCityName():null;
					if(cName!=null){
					cityNmae.setText(cName);
					}
					Log.e("[ZOZO]", "onPoiSearched" + " count: " + poiItems.size() + "poiItems="+poiItems.toString());
					if (poiItems != null&& poiItems.size() > 0) {
						
						Log.e("[ZOZO8]", "onPoiSearched"+needclear);
						// A pending re-centre replaces the old rows with this page instead of
						// adding to them.
						if (needclear) {
							listAdapter.clearPoiData();
							needclear=false;
							showSeach=true;
						}
						listAdapter.appendPoiData(poiItems);
						
						listAdapter.notifyDataSetChanged();
						// Equal counts mean the list was empty before this append. For example, 20
						// rows added to an empty list gives a count of 20. That case scrolls to
						// the top and moves the camera to the first POI, which fires
						// onCameraChangeFinish.
						if (listAdapter.getCount()==poiItems.size()) {//判断是不是搜索的第一页
							Log.e("[ZOZO]", "重新移动");
							listView.setSelection(0);
							LatLonPoint ll=poiItems.get(0).getLatLonPoint();
							CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
									new LatLng(ll.getLatitude(), ll.getLongitude()), 18);
									aMap.moveCamera(update);
						}
					} else {
						Log.e("[ZOZO]", "结果小于零");
						isTextSearching=false;
						showSeach=false;
						showButtomToast(R.string.location_no_result);
					}
				}
			}else{
				Log.e("[ZOZO]", "结果没有");
				isTextSearching=false;
				showSeach=false;
				showButtomToast(R.string.location_no_result);
			}// end if
		} else {// end if rcode
			// A failed request ends any keyword-search state and shows the network message.
			isTextSearching=false;
			showButtomToast(R.string.location_error_network);
		}
	}
	
	@Override
	public void onCameraChange(CameraPosition position) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		// Runs when a camera move settles, whether from a gesture or from code.
		LatLng target = position.target;
		Log.d("[ZOZO]",
				String.format("地图移动 --> 查询 %f,%f", target.latitude, target.longitude));

		if(centerP!=null){
			
			LatLng center = position.target;
			// Straight-line distance in metres from the current search centre to the new camera
			// target.
			float distance = AMapUtils.calculateLineDistance(new LatLng(
					centerP.getLatitude(), centerP.getLongitude()), center);
			// Consumes the one camera move that follows a keyword search without searching again.
			if(isTextSearching){
				isTextSearching=false;//清除那次地图不需要改变的结果
				return;
			}else if (distance > 30) {
				
			    
				centerP = new LatLonPoint(center.latitude,
						center.longitude);
				
				// The first camera-driven re-search appends; every later one sets needclear so its
				// first result replaces the list.
				if (firstFalse) {
					needclear=true;
				}
				firstFalse=true;
				
				
				Log.e("[ZOZO8]", "onCameraChangeFinish"+needclear);
				
				doSearchQuery();
				// 发送查询
				Log.e("[ZOZO]", String.format("地图移动 --> 查询 %f,%f,%f",center.latitude,  center.longitude, distance));
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.e("[ZOZO]", "scrollState="+scrollState+"   lastItem"+ lastItem+" count"+listAdapter.getCount());
		// The footer sits at adapter count plus 1. With 20 POIs, lastItem 21 while the list is
		// idle (state 0) means the footer is in view, so the next page is requested.
		if (lastItem == listAdapter.getCount()+1 && scrollState == 0) {
			Log.e("[ZOZO]", "拉到最底部");
			nextSearch();
		}
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible row, counting the header row.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {//得到搜索的地点并关闭这个页面
		super.onActivityResult(requestCode, resultCode, data);
		// Handles the place chosen on SeachnearbyPlace and forwards it as this screen's own
		// result.
		if(requestCode==SCREATPLACE&&resultCode==RESULT_OK){
			String city = data.getStringExtra(CITY);
			
			
			PoiItem poiItem = data.getParcelableExtra(CHOOSE_LOCATION); 
			
			
			
			// A returned POI is passed straight back with an empty CITY, as in the submit handler.
			if (poiItem!=null) {
				Intent intent = new Intent();
				LatLonPoint latLonPoint=poiItem.getLatLonPoint();
				Log.e("[ZOZO]", "定位界面获取到的坐标latLonPoint.getLatitude():"+latLonPoint.getLatitude()+";latLonPoint.getLongitude()"+latLonPoint.getLongitude());
				intent.putExtra(CHOOSE_LOCATION, poiItem);
				
				intent.putExtra(CITY, "");
				setResult(RESULT_OK, intent);
				finish();
			}else {
				Intent intent = new Intent();
				
				// With no POI, the result joins the header city name and the returned city with "
				// ." between them, for example "A" and "B" give "A .B".
				intent.putExtra(CITY, cityNmae.getText()+" ."+city);
				setResult(RESULT_OK, intent);
				finish();
				
			}
		}
		
		
	}
	

}
