/*
 * Shows nearby users on a map as clustered avatar markers, and lets the user filter them by sex or
 * hide their own position. One location fix from the AMap location client centres the camera and
 * records the user's own point. After that, each finished camera move uses the zoom and the
 * distance moved to decide whether to query the server again. Each reply becomes RegionItem points
 * handed to ClusterMgr, with this activity registered as its marker renderer and click listener.
 * The resetTimes counter is shared by the fetch and the marker callbacks, and stops avatar loads
 * for a replaced point set from drawing markers.
 */
package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.baoyz.actionsheet.ActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.MapNearbyPerson;
import com.pelmevex.zozo.support.map.Cluster;
import com.pelmevex.zozo.support.map.ClusterClickListener;
import com.pelmevex.zozo.support.map.ClusterItem;
import com.pelmevex.zozo.support.map.ClusterMgr;
import com.pelmevex.zozo.support.map.MarkerRender;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements LocationSource so the map asks it for locations, and AMapLocationListener so the
 * location client reports fixes to it.
 */
public class E2_MapFriendsActivity extends BaseActivity implements
		LocationSource, AMapLocationListener, AMap.OnCameraChangeListener,
		MarkerRender, ClusterClickListener {

	/**
	 * Request code whose result carries an int extra "sex" on the same 0/1/2 scale as filter_sex.
	 */
	public static final int REQUEST_FILTERPERSON 	= 0x66;
	/**
	 * Request code for FindmoveActivity, started from the image view; its result may carry a
	 * PoiItem for the camera to jump to.
	 */
	public static final int REQUEST_MAP 			= 0x67;

	private AMap aMap;
	private MapView mapView;
	/**
	 * Listener handed in by the map in activate and cleared in deactivate; while it is null,
	 * onLocationChanged ignores late fixes.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;

	private ClusterMgr clusterMgr;
	/**
	 * Counts the point resets, so an avatar still loading for a cluster that a reset dropped adds
	 * no marker.
	 */
	private int resetTimes = 0;

	/**
	 * False until the first successful fix; onCameraChangeFinish does nothing before then, because
	 * location and myMarker come from that fix.
	 */
	private boolean bInitLocation;
	/**
	 * Zoom of the last handled camera move; starting at 0 makes the first handled move compute
	 * radius.
	 */
	private float lastzoom;

	/**
	 * Centre used for the next query: first the located position, then each finished camera
	 * target.
	 */
	private LatLng location = null;
	/**
	 * Half the visible longitude span in degrees, sent as the query radius; recomputed only when
	 * the zoom changes.
	 */
	private double radius;
	
	private ImageView imageView;

	// 上次获取数据的参数
	private LatLng lastFetchLocation = null;
	/**
	 * Radius of the last query; it starts at 0, so a first radius of at least 0.001 degrees
	 * triggers a fetch.
	 */
	private double lastFetchRadius;
	
	//标记自己
	private RegionItem myMarker = null;
	
	//只看 男 还是 女
	private int filter_sex;
	
	/**
	 * Set while a hide-position request is in flight, so repeated taps send only one request;
	 * cleared when its reply is parsed.
	 */
	private boolean isFind = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.e2_activity_map_friends);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		mapView = (MapView) this.findViewById(R.id.map);
		imageView = (ImageView) this.findViewById(R.id.image);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(E2_MapFriendsActivity.this, FindmoveActivity.class);
				startActivityForResult(mIntent, REQUEST_MAP);
			}
		});

		// The MapView gets its own lifecycle call here, before init takes the AMap from the view.
		mapView.onCreate(savedInstanceState);

		init();

		// The progress bar stays until the first location reply, success or failure, in
		// onLocationChanged.
		showProgressBar(true, getString(R.string.map_friend_is_locating));
	}

	/**
	 * filter_sex starts at 2, everyone. The map is set up only once, and the cluster manager is
	 * built on it afterwards, so aMap must exist before initClusterMgr.
	 */
	private void init() {
		filter_sex = 2;
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		initClusterMgr();
	}

	private void setUpMap() {
		bInitLocation = false;
		lastzoom = 0;

		// Registering this activity as the location source and enabling my-location makes the map
		// call activate, which starts the location client.
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);

		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		aMap.setOnCameraChangeListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops and releases the location client whenever the screen leaves the foreground.
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// deactivate may already have destroyed and cleared the client, hence the null check.
		if (null != mlocationClient) {
			mlocationClient.onDestroy();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mInflater = getMenuInflater();
		mInflater.inflate(R.menu.menu_mapfriend, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (id == R.id.action_filter) {
			// Label order is the index order handled in onCreateActionBarMenu: 0 girls, 1 boys, 2
			// everyone, 3 hide my position and leave.
			onCreateActionBarMenu("只看女生","只看男生","查看全部","清除位置信息并退出");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Shows the strings as action-sheet buttons. The listener maps the button index to filter_sex
	 * and refetches, or for index 3 hides the user's own position.
	 */
	public void onCreateActionBarMenu(final String... strings) {
		ActionSheet.Builder builder = ActionSheet.createBuilder(this,
				getSupportFragmentManager());
		builder.setCancelableOnTouchOutside(true);
		builder.setCancelButtonTitle(
				getString(R.string.btn_dialog_cancel));
		builder.setOtherButtonTitles(strings);
		builder.setListener(new ActionSheet.ActionSheetListener() {

			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int index) {
				if (index == 0) {
					filter_sex = 0;
					// true resets the clusters, so people the new filter excludes don't stay on
					// the map.
					filterFetchNearbyData(true);
				} else if (index == 1) {
					filter_sex = 1;
					filterFetchNearbyData(true);
				} else if (index == 2) {
					filter_sex = 2;
					filterFetchNearbyData(true);
				} else if (index == 3) {
					// A successful hide request finishes the activity.
					doFindYiFind(true);
				}
			}

			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

			}
		});
		builder.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_FILTERPERSON:
			if (resultCode == RESULT_OK && data != null) {
				// A missing extra falls back to 2, showing everyone.
				filter_sex = data.getIntExtra("sex", 2);
				filterFetchNearbyData(true);
			}
			break;

		case REQUEST_MAP:
			if (resultCode == RESULT_OK) {
				Log.e("[ZOZO]","我被地图屌回来了");
				if(data!=null){
					PoiItem mPoiInfo = data.getParcelableExtra("cameraupdate");
					Log.e("[ZOZO]","我是空的");
					if(mPoiInfo!=null){
						Log.e("[ZOZO]","我不是空的");
						LatLonPoint mLatLonPoint = mPoiInfo.getLatLonPoint();
						// Zoom 18 centres closely on the place chosen in FindmoveActivity.
						CameraUpdate cu0 =CameraUpdateFactory.newLatLngZoom(new LatLng(mLatLonPoint.getLatitude(), mLatLonPoint.getLongitude()), 18);
						aMap.moveCamera(cu0);
					}
				}
			}
			break;

		default:
			break;
		}
	}

	
	
	// 以下是注册地图的回调
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// mListener is null after deactivate, so fixes arriving after the first handled one, or
		// after onPause, are dropped.
		if (mListener != null && aLocation != null) {
			if (aLocation != null && aLocation.getErrorCode() == 0) {
				Log.d("[ZOZO]", "地图定位成功");
				bInitLocation = true;
				mListener.onLocationChanged(aLocation);// 显示系统小蓝点

				// Only the first successful fix moves the camera, to zoom 13.5, so later fixes
				// don't pull the view away from where the user panned.
				if (bsetZoom == false) {
					bsetZoom = true;
					CameraUpdate cu0 = CameraUpdateFactory.newLatLngZoom(
							new LatLng(aLocation.getLatitude(), aLocation
									.getLongitude()), 13.5f);
					aMap.moveCamera(cu0); 
				}
  
				location = new LatLng(aLocation.getLatitude(),
						aLocation.getLongitude());
 
				// The user's own point is built once, from the login user and the first fix; fetch
				// replies reuse its coordinates for the user's own entry.
				if (myMarker == null) {
					MapNearbyPerson person = new MapNearbyPerson();
					person.globalkey = Login.instance().globalkey;
					person.avatar = WebMgr.composeAvatarPath(Login.instance().curLoginUser.avatar);
					person.latitude = location.latitude;
					person.longitude =location.longitude;
					person.sex = Login.instance().curLoginUser.sex;
					myMarker = new RegionItem(person);
				}  
				 
				// One fix is enough, so the client is stopped and released right after it.
				deactivate();

				showProgressBar(false);
			} else {
				Log.e("[ZOZO]",
						"定位失败," + aLocation.getErrorCode() + ": "
								+ aLocation.getErrorInfo());
				showProgressBar(false);
				showMiddleToast(R.string.map_friend_failed_locate);
			}
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The client is built only if none exists; with setOnceLocation(true) it reports a single
		// fix to onLocationChanged.
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

			mLocationOption.setOnceLocation(true);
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
		// Clearing the listener makes onLocationChanged ignore anything still delivered; nulling
		// the client lets activate build a fresh one.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	@Override
	public void onCameraChange(CameraPosition cameraPostion) {

	}

	/**
	 * Cluster radius in dp, converted to pixels in initClusterMgr.
	 */
	private int clusterRadius = 30; // 聚合半径

	/**
	 * Set by the first successful fix, so the camera is moved to that fix only once.
	 */
	private boolean bsetZoom = false;

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPostion) {
		Log.d("[ZOZO]", String.format("地图移动 -->  %f,%f", cameraPostion.target.latitude, cameraPostion.target.longitude));
		// Moves before the first fix are ignored, since location and the own point are not set
		// yet.
		if (bInitLocation == false)
			return;
		boolean bFetch = false;

		location = cameraPostion.target;
  
		// Visible bounds at the new zoom; their spans drive both the radius and the move test
		// below.
		LatLngBounds bounds = aMap.getProjection().getMapBounds(
				cameraPostion.target, cameraPostion.zoom); 
		
		// 计算半径
		boolean bChangeRadius = false;
		// Radius changes only with zoom. Example: bounds from longitude 116.30 to 116.50 give a
		// radius of 0.10 degrees. bChangeRadius then makes the fetch replace the clusters instead
		// of extending them.
		if (lastzoom != cameraPostion.zoom) {
			lastzoom = cameraPostion.zoom;
			radius = Math.abs(bounds.southwest.longitude
					- bounds.northeast.longitude) / 2;
			Log.d("[ZOZO]", "更新半径信息 radius:" + radius);
			bChangeRadius = true;
		}
		
		// The radius is compared with the last queried radius, not the last zoom, so a zoom change
		// that yields nearly the same span counts as unchanged.
		double hdata = Math.abs(radius- lastFetchRadius) ;

		// 半径基本不变时，只有中心点移动足够大才重新获取数据
		if (hdata < 0.001f) {  
			double latichange = Math.abs(lastFetchLocation.latitude - location.latitude);
			double longchange = Math.abs(lastFetchLocation.longitude - location.longitude);
			
			double width = Math.abs(bounds.southwest.longitude
					- bounds.northeast.longitude); 
			double height = Math.abs(bounds.southwest.latitude
					- bounds.northeast.latitude); 
			Log.d("[ZOZO]",String.format("半径不变 (latimove:%f,longmove:%f,height:%f,width:%f)", latichange,longchange,height,width));
			// Example: visible height 0.15 and width 0.20 degrees; a move of 0.01 latitude and
			// 0.015 longitude gives ratios 0.067 and 0.075, both under 0.1, so nothing is fetched.
			// A longitude move of 0.03 gives 0.15 and fetches. Moves are measured from the last
			// fetch centre, so small pans add up.
			if (latichange / height < 0.1 && longchange / width < 0.1) {
				Log.i("[ZOZO]", "中心点移动小于半径的0.1 ，不更新数据。");
			}
			else{
				bFetch = true;
			}
		} else {
			bFetch = true;
		}

		if (bFetch) {
			// A pan alone appends points to the existing clusters; a zoom change resets them.
			filterFetchNearbyData(bChangeRadius);
		} 
	}

	private void initClusterMgr() {
		// The manager draws through this activity's addAMarker and updateAMarker and reports taps
		// to onClick.
		clusterMgr = new ClusterMgr(aMap, Global.dpToPx(clusterRadius), this);
		clusterMgr.setMarkerRenderer(this);
		clusterMgr.setOnClusterClickListener(this);
	}

	@Override
	public void onClick(Marker clickedMarker, Cluster cluster) {
		if (cluster.getClusterItems().size() > 1) { // 显示组列表
			ArrayList<MapNearbyPerson> pl = new ArrayList<MapNearbyPerson>();
			for (ClusterItem item : cluster.getClusterItems()) {
				pl.add((MapNearbyPerson) item.getObject());
			}

			Intent intent = new Intent(E2_MapFriendsActivity.this,
					E2_3_FriendGroupActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("personlist", pl);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			MapNearbyPerson person = (MapNearbyPerson) cluster.getClusterItems()
					.get(0).getObject();
			if (person != null) {
				Helper.gotoUserInfo(person.globalkey, E2_MapFriendsActivity.this,
						true);
			}
		}

	}

	@Override
	public void addAMarker(final AMap aMap, final Cluster cluster) {
		ClusterItem ca = cluster.getClusterItems().get(0);
		Object pObject = ca.getObject();
		if (pObject == null)
			return;
		if (pObject instanceof MapNearbyPerson) {
			final MapNearbyPerson person = (MapNearbyPerson) pObject;
			// Snapshot of resetTimes: if a reset happens before the image arrives, the callback
			// sees a different count and adds nothing.
			final int reset = resetTimes;
			String cachepath = MsgMgr.instance(this).getLocalAvatarPath(
					person.globalkey);
			String loadPath = null;
			File file = new File(cachepath);
			if (file.exists() && file.isFile()) {
				loadPath = "file://" + cachepath;
			} else {
				loadPath = person.avatar;
			}

			int clubmarksize = Global.dpToPx(59);
			ImageSize targetSize = new ImageSize(clubmarksize, clubmarksize);
			Log.d("[ZOZO]", "getDrawClusterable:" + loadPath + " size:"
					+ targetSize.toString());
			ImageLoader.getInstance().loadImage(loadPath, targetSize,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							if (reset != resetTimes)
								return;

							LayoutInflater localLayoutInflater = LayoutInflater
									.from(E2_MapFriendsActivity.this);
							View localView = localLayoutInflater.inflate(
									R.layout.e2_mapfriend_marker, null);
							if (localView != null) {
								ImageView avatarsmall = (ImageView) localView
										.findViewById(R.id.avatar);
								TextView numTv = (TextView) localView
										.findViewById(R.id.num);
								if (loadedImage != null)
									avatarsmall.setImageBitmap(loadedImage);
								int n = cluster.getClusterCount();
								// Counts above 9 show as "..." to fit the badge, and the badge is
								// made visible only for more than one person.
								if (n > 9) {
									numTv.setText("...");
								} else {
									numTv.setText(String.valueOf(n));
								}

								if (n > 1)
									numTv.setVisibility(View.VISIBLE);

								LatLng latlng = cluster.getCenterLatLng();
								MarkerOptions markerOptions = new MarkerOptions();
								// Anchored at bottom centre, so the pin's tip sits on the cluster
								// centre.
								markerOptions.anchor(0.5f, 1.0f).icon(BitmapDescriptorFactory.fromView(localView))
										.position(latlng);
								Marker marker = aMap.addMarker(markerOptions);
								// Marker and cluster point to each other, so a tap can find the
								// cluster and updateAMarker can replace this marker.
								marker.setObject(cluster);
								cluster.marker = marker;
								Log.d("[ZOZO]",
										"添加MARKER:" + person.globalkey
												+ "坐标:" + latlng.toString());
							}
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							// A failed load still adds the marker, just without an avatar image.
							onLoadingComplete(imageUri, view, null);
						}
					});
		}
	}

	@Override
	public void updateAMarker(final AMap aMap, final Cluster cluster) {
		// Redraws a cluster that already has a marker, with the same avatar and badge rules as
		// addAMarker, by removing the old marker and adding a new one. A cluster with no marker
		// yet, such as one whose avatar is still loading, is skipped.
		if (cluster.marker == null)
			return;
		ClusterItem ca = cluster.getClusterItems().get(0);
		Object pObject = ca.getObject();
		if (pObject == null)
			return;
		if (pObject instanceof MapNearbyPerson) {
			final MapNearbyPerson person = (MapNearbyPerson) pObject;
			final int reset = resetTimes;
			String cachepath = MsgMgr.instance(this).getLocalAvatarPath(
					person.globalkey);
			String loadPath = null;
			File file = new File(cachepath);
			if (file.exists() && file.isFile()) {
				loadPath = "file://" + cachepath;
			} else {
				loadPath = person.avatar;
			}

			int clubmarksize = Global.dpToPx(59);
			ImageSize targetSize = new ImageSize(clubmarksize, clubmarksize);
			Log.d("[ZOZO]", "getDrawClusterable:" + loadPath + " size:"
					+ targetSize.toString());

			ImageLoader.getInstance().loadImage(loadPath, targetSize,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							if (reset != resetTimes)
								return;

							LayoutInflater localLayoutInflater = LayoutInflater
									.from(E2_MapFriendsActivity.this);
							View localView = localLayoutInflater.inflate(
									R.layout.e2_mapfriend_marker, null);
							if (localView != null) {
								ImageView avatarsmall = (ImageView) localView
										.findViewById(R.id.avatar);
								TextView numTv = (TextView) localView
										.findViewById(R.id.num);
								avatarsmall.setImageBitmap(loadedImage);
								int n = cluster.getClusterCount();
								if (n > 9) {
									numTv.setText("...");
								} else {
									numTv.setText(String.valueOf(n));
								}

								if (n > 1)
									numTv.setVisibility(View.VISIBLE);
								// 修改已有Marker

								cluster.marker.setObject(null);
								cluster.marker.remove();
								Log.d("[ZOZO]", "添加MARKER");
								LatLng latlng = cluster.getCenterLatLng();
								MarkerOptions markerOptions = new MarkerOptions();
								markerOptions.anchor(0.5f, 1.0f).icon(
										BitmapDescriptorFactory
												.fromView(localView)).position(
										latlng);
								Marker marker = aMap.addMarker(markerOptions);
								marker.setObject(cluster);
								cluster.marker = marker;
							}
						}
					});
		}
	}
 

	/**
	 * Cluster point for one person, keyed by globalkey. Its position is fixed from the person's
	 * coordinates at construction, so later changes to the person don't move it.
	 */
	public class RegionItem implements ClusterItem {
		private LatLng mLatLng;
		private MapNearbyPerson	person;

		public RegionItem(MapNearbyPerson _person) {
			person = _person;
			mLatLng = new LatLng(person.latitude, person.longitude);
		}

		@Override
		public long getkey() {
			return person.globalkey;
		}

		@Override
		public LatLng getPosition() {
			return mLatLng;
		}

		@Override
		public Object getObject() {
			return person;
		}
	}
	
	/**
	 * Queries the server for people within radius of location, filtered by sex. iszoom true
	 * replaces all clustered points; false appends them to the current ones.
	 */
	private void filterFetchNearbyData(final boolean iszoom) {

		showProgressBar(true);
		
		// filter_sex 0 and 1 map to the DBConst girl and boy codes; 2, or any other value, is sent
		// as 2, meaning everyone.
		int _fSex = 2;
		if (filter_sex == 0) {
			_fSex = DBConst.SEX_GIRL; 
		} else if (filter_sex == 1) {
			_fSex = DBConst.SEX_BOY; 
		} else if (filter_sex == 2) {
			_fSex = 2; 
		}

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "findperson2");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("latitude", location.latitude);	 
		params.put("longitude", location.longitude); 
		params.put("sex", _fSex);
		params.put("radius", radius);		
		// While the user's position is hidden, setshow is sent; the first reply with status 1
		// clears and saves the flag below, so only that query carries it.
		if(SettingMgr.instance(E2_MapFriendsActivity.this).appSetting.bMapHideMe ){ //我不要出现 在地图中  但是 查看别人
			params.put("setshow", 1);
		} 

		// Recorded when the request is sent, not when it succeeds, so the move test measures from
		// the requested centre even if the reply fails.
		lastFetchLocation = location;
		lastFetchRadius = radius;
		
		Log.d("[ZOZO]", "filterFetchNearbyData"+params.toString());
		final int fSex = _fSex;
		WebMgr.instance().request_LBSActionWithZip(params,new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject s, int size) {
				showProgressBar(false);

				// Only size 0 with status 1 is used; any other reply just hides the progress bar.
				if (size == 0) {
					int status = s.optInt("status");
					if (status == 1) {
						JSONArray array = s.optJSONArray("data");
						if (array != null && array.length() > 0) {
							List<ClusterItem> newitems = new ArrayList<ClusterItem>();
							boolean hadGlobal = false;//  我是否在 返回列表里 
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.optJSONObject(i);
								MapNearbyPerson person = new MapNearbyPerson();
								person.fromJson(object);
								Log.i("[ZOZO]","用户坐标 latitude:"+person.latitude+" longitude:"+person.longitude);
								
								// The server's entry for the user is moved to the locally located
								// position.
								if (person.globalkey == Login.instance().globalkey && myMarker!=null) {
									//用户自己 替换 成 定位得到的位置 
									person.latitude = myMarker.person.latitude;
									person.longitude = myMarker.person.longitude;
									Log.i("[ZOZO]","替换自己的坐标");
									hadGlobal = true;
								}
								newitems.add(new RegionItem(person));
							}

							//如果 列表中没有  自己  并且 用户自己  的 性别符合要求
							if(hadGlobal == false)
							{
								// The user is added only when the current filter includes them;
								// with "boys only", a user whose sex is the girl code is left out.
								boolean sexIsMatch = ( fSex == 2 || Login.instance().curLoginUser.sex == fSex ) ;
								if( sexIsMatch  &&  myMarker!=null){
									newitems.add(myMarker);
									Log.i("[ZOZO]","添加自己的坐标");
								}
							}
							
							// If nothing came back and the user wasn't added, the existing
							// clusters stay, even after a zoom.
							if (newitems.size() > 0) { 
								if(iszoom) {
									// Bumped before the reset, so avatar loads started for the
									// previous points are dropped.
									resetTimes++;
									clusterMgr.resetPoints(newitems);
								} else
									clusterMgr.appendPoints(newitems);
							}
						}   
						
						if(SettingMgr.instance(E2_MapFriendsActivity.this).appSetting.bMapHideMe){
							SettingMgr.instance(E2_MapFriendsActivity.this).appSetting.bMapHideMe = false;
							SettingMgr.instance(E2_MapFriendsActivity.this).saveAppSetting();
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
	 * Asks the server to hide (true) or show (false) the user's map position, then stores the
	 * choice in bMapHideMe. A successful hide closes the screen; any failure shows the matching
	 * toast.
	 */
	private void doFindYiFind(final boolean hide) {
		if(isFind){
			return;
		}
		isFind = true;
		showProgressBar(true);
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "sethidepos"); 
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("hidepos", hide?1:0);  
		
		Log.d("[ZOZO]","PARAM:"+ params.toString());
		WebMgr.instance().request_LBSAction(params, new WebMgrCompletion() {

			@Override
			public void done() {

			}

			@Override
			public void parseJson(JSONObject s, int size) {
				// Cleared on any parsed reply, so the next tap can send again.
				isFind = false;
				showProgressBar(false);

				if (size == 0) {
					int status = s.optInt("status");
					Log.d("[ZOZO]","doFindYiFind:" + s.toString());
					if (status == 1) {
						 
						if(hide){
							SettingMgr.instance(E2_MapFriendsActivity.this).appSetting.bMapHideMe = true;
							SettingMgr.instance(E2_MapFriendsActivity.this).saveAppSetting(); 
							Log.d("[ZOZO]","设置为 TRUE");
							
							showMiddleToast(R.string.setting_mapfriend_off_success);
							
							finish();
						} else {
							SettingMgr.instance(E2_MapFriendsActivity.this).appSetting.bMapHideMe = false;
							SettingMgr.instance(E2_MapFriendsActivity.this).saveAppSetting(); 
							Log.d("[ZOZO]","设置为 FALSE");
							showMiddleToast(R.string.setting_mapfriend_on_success);
						}
						
						// Returning skips the failure toast below, which covers a non-zero size or
						// a status other than 1.
						return;
					}
				}
				if(hide)
					showMiddleToast(R.string.setting_mapfriend_off_failed);
				else
					showMiddleToast(R.string.setting_mapfriend_on_failed);
			}
		});
	}
	
}
