/*
 * Lets the user pick a nearby place on an AMap map and returns it to the caller as a PoiItem extra
 * under CHOOSE_LOCATION with RESULT_OK. A single high-accuracy location fix sets centerP and
 * starts a category search within seachdistance metres. After that, a camera move of more than 30
 * m re-centres and searches again, typing a keyword runs a keyword search, and scrolling to the
 * list footer fetches the next page of the current query. All searches share the query, poiSearch,
 * currentPage and isSearching fields. onPoiSearched accepts only results whose query equals the
 * latest one, and appends them to LocationAdapter after a clear driven by needclear.
 */
package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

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
import com.pelmevex.zozo.activity.util.StringUtil;
import com.pelmevex.zozo.adapter.LocationAdapter;
import com.pelmevex.zozo.view.SearchEditText2;

import java.util.List;

/**
 * Acts as its own location source, location listener, POI search listener, camera listener and
 * list scroll listener, so all callbacks land on this one object and share its fields.
 */
public class SearchQureyLocationActivity extends BaseActivity implements LocationSource, AMapLocationListener,PoiSearch.OnPoiSearchListener, AMap.OnCameraChangeListener,AbsListView.OnScrollListener {
    /**
     * Extra key under which the chosen PoiItem is returned to the caller.
     */
    public static final String CHOOSE_LOCATION = "location";
    /**
     * Intent extra; when true, setUpMap turns off the map's scroll gestures, zoom gestures and
     * zoom controls.
     */
    public static final String EXTRA_CANNOTMOVABLE = "cannotmovable";
    /**
     * Intent extra giving the nearby-search radius in metres; it defaults to 1000, and a value of
     * exactly 500 hides the keyword search bar.
     */
    public static final String EXTRA_SEACHDISTANCE= "seachdistance";
    private AMap aMap;
    private MapView mapView;
    private UiSettings mUiSettings;

    /**
     * Set by activate and cleared by deactivate; onLocationChanged ignores fixes while it is null.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    private PoiSearch poiSearch;
    private PoiSearch.Query query;
    private PoiResult poiResult; // poi返回的结果

    private List<PoiItem> poiItems;// poi数据
    /**
     * Zero-based page of the current query; each new search resets it to 0 and only nextSearch
     * advances it.
     */
    private int currentPage = 0;//当前页码

    private EditText etLocation;
    private LocationAdapter listAdapter;
    private ListView listView;
    private SearchEditText2 searchEditText;
    /**
     * Centre of the last nearby search; null until the first successful fix, and neither search
     * method sends a request while it is null.
     */
    private LatLonPoint centerP = null;
    /**
     * Index of the last visible list row, written by onScroll and compared with the adapter count
     * in onScrollStateChanged.
     */
    private int lastItem =0;

    /**
     * Keeps nextSearch from firing while a request is in flight; every search start sets it and
     * onPoiSearched clears it first thing.
     */
    private boolean isSearching=false;
    /**
     * When true, the next non-empty result page replaces the list instead of being appended; a
     * keyword search or a re-centred search sets it.
     */
    private boolean needclear =false;
    /**
     * true:不可移动，直接选择点
     */
    private boolean cannotmovable = false;
    private int seachdistance;
    private LinearLayout seachLinearLayout;

    /**
     * Lets only the first successful fix move the camera.
     */
    private boolean bsetZoom = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qurey_search_location);
        getSupportActionBar().setTitle("位置");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        cannotmovable = intent.getBooleanExtra(EXTRA_CANNOTMOVABLE, false);
        seachdistance = intent.getIntExtra(EXTRA_SEACHDISTANCE, 1000);
        mapView = (MapView) findViewById(R.id.map);
        listView = (ListView) findViewById(R.id.poilist);
        seachLinearLayout = (LinearLayout) findViewById(R.id.searchLocatin_LinearLayout);
        searchEditText = (SearchEditText2) findViewById(R.id.searchedittext);
        // A radius of exactly 500 hides the keyword bar, leaving only the nearby list.
        if(seachdistance == 500){
            seachLinearLayout.setVisibility(View.GONE);
        }
        // The footer sits at index listAdapter.getCount(), which is how onScroll and
        // onScrollStateChanged detect that the bottom has been reached.
        View location_listview_foot = getLayoutInflater().inflate(R.layout.location_listview_foot, null, false);
        listView.addFooterView(location_listview_foot);
        // The MapView must receive onCreate before init calls getMap on it.
        mapView.onCreate(savedInstanceState);// 此方法必须重写

        init();
        listAdapter = new LocationAdapter(SearchQureyLocationActivity.this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows that carry no PoiItem tag are ignored, and tapping the row that is already
                // selected does nothing.
                if (view.getTag(R.id.poiitem_id) == null) return;
                if (listAdapter.selidx != position) {
                    listAdapter.selidx=position;
                    listAdapter.notifyDataSetChanged();
                    PoiItem item = (PoiItem) view.getTag(R.id.poiitem_id);
                    LatLonPoint latLonPoint = item.getLatLonPoint();
                    // Centres the map on the tapped place at zoom 18; this fires
                    // onCameraChangeFinish, which starts a new nearby search if the place lies
                    // more than 30 m from centerP.
                    CameraUpdate cameraUpdate = CameraUpdateFactory
                            .newLatLngZoom(new LatLng(latLonPoint.getLatitude(),
                                    latLonPoint.getLongitude()), 18);
                    aMap.moveCamera(cameraUpdate);
                }
            }
        });
        listView.setOnScrollListener(this);
        etLocation = (EditText) findViewById(R.id.etLocation);
        searchEditText.SeachEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Only text accepted by StringUtil.isValid triggers a keyword search.
                if (StringUtil.isValid(s.toString())) {
                    needclear = true;
                    doSearchQuery(s.toString());
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });
    }
    /**
     * 初始化AMap对象
     */
    private void init() {
        // Keeps the map objects from being set up twice.
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
            setUpMap();
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_location_center));// 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.BLUE);// 设置圆形的边框颜色
        myLocationStyle.strokeWidth(2f);// 设置圆形的边框粗细
        myLocationStyle.radiusFillColor(getResources().getColor(R.color.map_radius_fillcolor));// 设置圆形的填充颜色
        aMap.setMyLocationStyle(myLocationStyle);
        // Registering this activity as the location source means the map requests fixes through
        // activate and deactivate.
        aMap.setLocationSource(this);// 设置定位监听

        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        aMap.setOnCameraChangeListener(this);
        if(cannotmovable){
            mUiSettings.setZoomControlsEnabled(false);
            mUiSettings.setScrollGesturesEnabled(false);
            mUiSettings.setZoomGesturesEnabled(false);
        }else{
            mUiSettings.setZoomControlsEnabled(true);
            mUiSettings.setScrollGesturesEnabled(true);
            mUiSettings.setZoomGesturesEnabled(true);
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
        // Stopping location on pause also destroys the client and clears mListener, so a later
        // activate builds a fresh client.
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
        // mlocationClient may already be null here, because deactivate in onPause clears it.
        if (null != mlocationClient) {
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
        final int menuItemId = item.getItemId();
        if (menuItemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (menuItemId == R.id.submit) {
            // Only a selected place is returned; with no selection the tap falls through to the
            // default handling and the screen stays open.
            PoiItem poiItem = listAdapter.getSelPoiItem();
            if (poiItem != null) {
                Intent intentSeachLocation = new Intent();
                LatLonPoint latLonPoint = poiItem.getLatLonPoint();
                Log.e("[ZOZO]", "定位界面获取到的坐标latLonPoint.getLatitude():"+latLonPoint.getLatitude()+";latLonPoint.getLongitude()"+latLonPoint.getLongitude());
                intentSeachLocation.putExtra(CHOOSE_LOCATION,poiItem);
                setResult(RESULT_OK,intentSeachLocation);
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 定位回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes that arrive after deactivate, while mListener is null, are dropped.
        if (mListener != null && amapLocation != null) {
            // An error code of 0 means success; any other code is only logged.
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                Log.d("[ZOZO]", "地图定位成功");
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                if (!bsetZoom) {
                    bsetZoom = true;
                    CameraUpdate cameraUpdate = CameraUpdateFactory
                            .newLatLngZoom(new LatLng(amapLocation.getLatitude(),
                                    amapLocation.getLongitude()), 18);
                    aMap.moveCamera(cameraUpdate);
                }
                // Only the first fix sets the search centre and starts the category search; later
                // centres come from camera moves.
                if(centerP==null){
                    centerP = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
                    doSearchQuery();
                    Log.d("[ZOZO]",
                            String.format("地图定位成功 --> 查询 %f,%f", centerP.getLatitude(), centerP.getLongitude()));
                }

            } else {
                // 显示错误信息ErrCode是错误码，errInfo是错误信息
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("[ZOZO]", errText);
            }
        }
    }

    /**
     * 激活定位 实现定位回调
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        // A client is created once per activate/deactivate cycle, and with once-only location it
        // delivers a single fix.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mlocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setOnceLocation(true);//仅定位一次
            // 设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clearing the listener first turns any late callback into a no-op in onLocationChanged.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * 开始POI搜索
     */
    protected void doSearchQuery() {
        // Each call starts a new query from page 0, and nextSearch pages within this query until
        // another search replaces it.
        isSearching = true;
        aMap.setOnMapClickListener(null);// 进行poi搜索时清除掉地图点击事件
        currentPage = 0;
        // Category search with an empty keyword, limited to the three listed types.
        query = new PoiSearch.Query("", "餐饮服务|商务住宅|生活服务","");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示城市区号或者城市名
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页
        query.setLimitDiscount(false);
        query.setLimitGroupbuy(false);
        if(centerP!=null){
            poiSearch = new PoiSearch(SearchQureyLocationActivity.this, query);
            poiSearch.setOnPoiSearchListener(this);
            // 设置周边搜索的中心点以及区域
            poiSearch.setBound(new PoiSearch.SearchBound(centerP, seachdistance, true));
            Log.d("[ZOZO]", "START SEARCH query:"+query.toString());
            poiSearch.searchPOIAsyn();// 异步搜索
        }

    }
    /**
     * 开始POI搜索:按照关键字搜索
     */
    protected void doSearchQuery(String keyString) {
        // Flags the search as keyword-driven, so the camera move made when its first page arrives
        // does not trigger a nearby search that would replace the results.
        isTextSearching = true;
        isSearching = true;
        aMap.setOnMapClickListener(null);// 进行poi搜索时清除掉地图点击事件
        currentPage = 0;
        // No bound is set here, unlike the nearby search, but centerP must still be non-null for
        // the request to go out.
        query = new PoiSearch.Query(keyString, "", "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示城市区号或者城市名
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页
        query.setLimitDiscount(false);
        query.setLimitGroupbuy(false);
        if(centerP!=null){
            poiSearch = new PoiSearch(SearchQureyLocationActivity.this, query);
            poiSearch.setOnPoiSearchListener(this);
            Log.d("[ZOZO]", "START SEARCH  query:"+query.toString()+"keyword:"+keyString);
            poiSearch.searchPOIAsyn();// 异步搜索
        }
    }

    /**
     * 查询搜索
     */
    public void nextSearch() {
        // Pages reuse the same query and poiSearch objects, so their results pass the equality
        // check in onPoiSearched.
        if (isSearching) {//防止重复请求
            return;
        }
        if (query != null && poiSearch != null && poiResult != null) {
            // Example: with 3 pages and currentPage 1, the test 3 - 1 > 1 holds and page 2 is
            // loaded; at currentPage 2 the test fails and no request is sent.
            if (poiResult.getPageCount() - 1 > currentPage) {
                currentPage++;
                query.setPageNum(currentPage);// 设置查后一页
                isSearching = true;
                poiSearch.searchPOIAsyn();
            }
        }
    }
    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Cleared on every outcome, including errors and stale results, so paging can resume.
        isSearching = false;
        if (rCode == 0) {
            Log.d("[ZOZO]", "onPoiSearched" + " rCode: " + rCode+"result="+result.getQuery().toString());
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // Results from an older query, for example a nearby search overtaken by a keyword
                // search, are dropped.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    poiItems = poiResult.getPois();// 取得当前页的poiitem数据
                    Log.d("[ZOZO]", "onPoiSearched" + " count: " + poiItems.size()+"poiItems="+poiItems.toString());
                    if (poiItems != null && poiItems.size() > 0) {
                        // The clear waits until a non-empty page arrives, so an empty or failed
                        // new search leaves the previous list showing.
                        if(needclear){
                            listAdapter.clearPoiData();
                            needclear=false;
                        }
                        listAdapter.appendPoiData(poiItems);
                        listAdapter.notifyDataSetChanged();
                        // The page counts as a first page when the adapter count equals this
                        // page's size after appending; for example, a cleared list plus 20 items
                        // gives 20 == 20, while page 2 gives 40 != 20.
                        if (listAdapter.getCount() == poiItems.size()) {//第一页数据
                            Log.d("[ZOZO]", "重新移动");
                            listView.setSelection(0);
                            LatLonPoint centerLatLonPoint = poiItems.get(0).getLatLonPoint();
                            CameraUpdate cameraUpdate = CameraUpdateFactory
                                    .newLatLngZoom(new LatLng(centerLatLonPoint.getLatitude(),
                                            centerLatLonPoint.getLongitude()), 18);
                            // This move fires onCameraChangeFinish; for a keyword search
                            // isTextSearching absorbs it, and for a nearby search a first place
                            // more than 30 m from centerP re-centres and searches again.
                            aMap.moveCamera(cameraUpdate);
                        }
                    } else {
                        // Resetting the flag here lets the next camera move search normally,
                        // because no move to a result will use it up.
                        isTextSearching = false;
                        showButtomToast(R.string.location_no_result);
                    }

                }
            } else {
                isTextSearching = false;
                showButtomToast(R.string.location_no_result);
            }
        } else {
            isTextSearching = false;
            showButtomToast(R.string.location_error_network);
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    /**
     * Set by keyword searches and consumed by the next onCameraChangeFinish, which then skips its
     * distance-based search.
     */
    private boolean isTextSearching = false;

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        LatLng position = cameraPosition.target;
        Log.d("[ZOZO]", String.format("地图移动 --> 查询 %f,%f", position.latitude, position.longitude));
        if (centerP != null) {
            LatLng centerLatLng = cameraPosition.target;
            // Straight-line distance in metres between the last search centre and the new camera
            // target.
            float distance = AMapUtils.calculateLineDistance(new LatLng(centerP.getLatitude(),centerP.getLongitude()),centerLatLng);//计算两点的距离
            if(isTextSearching){//通过查询输入关键字的搜索
                isTextSearching=false;
                return;
            }
            // Moves of 30 m or less are ignored to avoid repeated queries; for example, a 45 m pan
            // re-centres on the new target and replaces the list.
            if (distance > 30) {//误差较小的情况不进行搜索，防止多次查询，限制精度
                centerP = new LatLonPoint(centerLatLng.latitude, centerLatLng.longitude);
                needclear = true;
                doSearchQuery();
                Log.d("[ZOZO]",
                        String.format("地图移动 --> 查询 %f,%f,%f", centerLatLng.latitude, centerLatLng.longitude,distance));
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.i("[ZOZO]", "scrollState="+scrollState);
        // Example: with 20 places plus the footer, a view showing rows 12 to 20 gives lastItem 20,
        // equal to the count of 20, so the footer is visible and the next page is requested once
        // scrolling stops.
        if (lastItem == listAdapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            Log.d("[ZOZO]", "拉到最底部");
            nextSearch();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index of the last visible row, footer included, since visibleItemCount counts the
        // footer.
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }

}
