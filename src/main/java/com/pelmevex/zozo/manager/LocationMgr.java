/*
 * Wraps the AMap location client to get one-shot, high-accuracy fixes with address lookup.
 * startLocation creates a client, registers this object as its listener and starts it.
 * onLocationChanged caches the latest coordinate, province and city and hands them to the listener
 * given to startLocation. A call made while a fix is pending is answered at once from the cache
 * instead of starting another request. stopLocation stops and destroys the client and clears the
 * listener.
 */
package com.pelmevex.zozo.manager;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.interf.QueryLocationListener;

public class LocationMgr extends BaseManager implements AMapLocationListener{
	private static volatile LocationMgr inst;
	private boolean isLocating;
	private LatLng lastLocation;
	private String lastProv;
	private String lastCity;

	public AMapLocationClient mLocationClient = null;
	public AMapLocationClientOption mLocationOption = null;

	private QueryLocationListener completion = null;

	/**
	 * Built on the application context from ZozoApp rather than on a caller's context.
	 */
	public static LocationMgr instance(){
		if(inst == null){
			synchronized (LocationMgr.class) {
				if(inst == null){
					inst = new LocationMgr(ZozoApp.getInstance().getApplicationContext());
				}
			}
		}
		return inst;
	}

	public LocationMgr(Context c) {
		super(c);
		onInit();
		Log.d("[ZOZO]" , "LocationMgr#creating LocationMgr");
	}
	
	@Override
	public void onInit() {
		mLocationOption = new AMapLocationClientOption();
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        // One fix per start rather than continuous updates.
        mLocationOption.setOnceLocation(true);
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(2000);
        isLocating = false;
        lastLocation = null;
        lastProv = "";
        lastCity = "";
	}

	@Override
	public void onFini() { }

	@Override
	public void onLoginInit() {
	}

	@Override
	public void onLogoutFini() {
		
	}

	public void startLocation(QueryLocationListener l){
		// A second caller gets the cached values, with status true only when an earlier fix
		// succeeded, and is not kept for the pending result.
		if(isLocating){
			if(l != null){
				boolean status = lastLocation == null ? false : true;
				l.QueryCurrentLocationCompletion(lastLocation, lastProv, lastCity, status);
			}
			Log.d("[ZOZO]","正在定位，重复调用");
			return;
		}
		isLocating = true;
		completion = l;
		mLocationClient = new AMapLocationClient(this.ctx);
		mLocationClient.setLocationListener(this);
		mLocationClient.setLocationOption(mLocationOption);
		Log.d("[ZOZO]","LocationMgr startLocation");
		mLocationClient.startLocation();
	}

	/**
	 * Works when no client exists; once completion is cleared, a late result is still cached but
	 * reported to no one.
	 */
	public void stopLocation(){
		if(mLocationClient != null){
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
		}
		completion = null;
		mLocationClient = null;
		isLocating = false;
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// A null location is ignored and leaves isLocating set.
		if(aMapLocation != null){
			if(aMapLocation.getErrorCode() == 0){
				//可在其中解析amapLocation获取相应内容。
				Log.d("[ZOZO]","定位成功");
				lastLocation = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
				String prov = aMapLocation.getProvince();
				String city = aMapLocation.getCity();
				lastProv = prov;
				lastCity = city;
				if(completion != null){
					completion.QueryCurrentLocationCompletion(lastLocation, prov, city, true);
				}
			}else{
				Log.e("[ZOZO]","location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:"+ aMapLocation.getErrorInfo());
				// Failure clears the cache, so a later overlapping startLocation reports status
				// false.
				lastLocation = null;
				lastProv = "";
				lastCity = "";

				if(completion != null){
					completion.QueryCurrentLocationCompletion(null, null, null, false);
				}
			}
			// Cleared once a result arrives or on stopLocation, which allows the next start.
			isLocating = false;
		}
	}
}
