/*
 * Shows a chat location on an AMap map view and offers to start navigation to it in an installed
 * map app. The intent's latitude and longitude centre the camera at zoom 15, and the "url" extra
 * fills the place label and names the destination. Tapping the place row checks installed packages
 * for three map apps, collects the ones found into mapList and opens an action sheet with a button
 * for each. A one-second handler loop counts down from 30, updating and pulsing timeView, and then
 * closes the screen. The activity's lifecycle calls are forwarded to the MapView.
 */
package com.pelmevex.zozo.activity.messagerDestoy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.baoyz.actionsheet.ActionSheet;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BackActivity;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatLocationViewActivity extends BackActivity{
	private MapView mapView;
	/**
	 * Filled lazily by init() from mapView, so it is only usable after mapView has been found and
	 * onCreate has been forwarded to it.
	 */
	private AMap aMap;
    private LinearLayout goLinearLayout;
    /**
     * Both coordinates fall back to 0 when the intent carries no such extra.
     */
    double latitude;
    double longitude;
    private String location;
    private TextView placeTextView;
    /**
     * Each entry holds a display label under "t" and false under "checked"; only "t" is read when
     * building the action sheet.
     */
    private List<Map<String,Object>>		mapList = new ArrayList<Map<String,Object>>();
	protected TextView timeView;
	private Handler handler = new Handler();
	/**
	 * Seconds left on the countdown; setTime() decrements it once per tick until it reaches 0.
	 */
	private int time = 30;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatactivity_location_view);
		getSupportActionBar().setTitle("位置");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		latitude = getIntent().getDoubleExtra("latitude", 0);
		longitude = getIntent().getDoubleExtra("longitude", 0);
		// The same text serves as the visible place label and, URI-encoded, as the destination
		// name in both navigation URIs.
		location = getIntent().getStringExtra("url");
		timeView = (TextView)findViewById(R.id.timeView);
		Log.d("[ZOZO]", "查看地图 latitude=" + latitude + ",longitude=" + longitude);
		mapView = (MapView)findViewById(R.id.map);
		 placeTextView = (TextView) findViewById(R.id.placeTextView);
		placeTextView.setText(location);
        goLinearLayout = (LinearLayout) findViewById(R.id.place_this);
        goLinearLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Cleared on every tap so labels from an earlier tap are not listed twice.
				mapList.clear();
				isAvilible(ChatLocationViewActivity.this);
				// The checks run in a fixed order (com.autonavi.minimap, com.baidu.BaiduMap, then
				// com.tencent.map), so mapList keeps that order; the two-app branches below depend
				// on it.
				if(packageNames.contains("com.autonavi.minimap")){
            		Map<String,Object> m = new HashMap<String,Object>();
            		m.put("t", "高德地图");
            		m.put("checked", false);
            		mapList.add(m);
            	}
            	if(packageNames.contains("com.baidu.BaiduMap")){
            		Map<String,Object> m = new HashMap<String,Object>();
            		m.put("t", "百度地图");
            		m.put("checked", false);
            		mapList.add(m);
            	}
            	if(packageNames.contains("com.tencent.map")){
            		Map<String,Object> m = new HashMap<String,Object>();
            		m.put("t", "腾讯地图");
            		m.put("checked", false);
            		mapList.add(m);
            	}
            	if(mapList.size() > 0){
            		// With one app found, the sheet gets a single button carrying that app's
            		// label.
            		if(mapList.size() == 1){																	//总共有一个地图软件
            			if(mapList.get(0).get("t").equals("百度地图")){
            				onCreateActionBarMenu("百度地图");
            			}
            			if(mapList.get(0).get("t").equals("高德地图")){
            				onCreateActionBarMenu("高德地图");
            			}
            			if(mapList.get(0).get("t").equals("腾讯地图")){
            				onCreateActionBarMenu("腾讯地图");
            			}
            		}
            		// The three pair checks cover every pair the insertion order can produce; each
            		// passes the labels in reverse order, so with the autonavi and tencent
            		// packages installed the tencent label becomes button 0.
            		if(mapList.size() == 2){																	//总共有两个地图软件
            			if(mapList.get(0).get("t").equals("高德地图") && mapList.get(1).get("t").equals("百度地图")){
            				onCreateActionBarMenu("百度地图","高德地图");
            			}
            			if(mapList.get(0).get("t").equals("高德地图") && mapList.get(1).get("t").equals("腾讯地图")){
            				onCreateActionBarMenu("腾讯地图","高德地图");
            			}
            			if(mapList.get(0).get("t").equals("百度地图") && mapList.get(1).get("t").equals("腾讯地图")){
            				onCreateActionBarMenu("腾讯地图","百度地图");
            			}
            		}
            		// With all three apps found, the labels are passed in a fixed order (tencent,
            		// baidu, autonavi) regardless of mapList.
            		if(mapList.size() == 3){																	//总共有三个地图软件
            			onCreateActionBarMenu("腾讯地图","百度地图","高德地图");
            		
            		}
            	}else{
            		// No supported map app was found; both dialog listeners only dismiss the
            		// dialog.
            		showDialog("提示", "您还未下载任何地图软件", new View.OnClickListener() {
        				
        				@Override
        				public void onClick(View v) {
        					cancelAlertDialog();
        				}
        			},new View.OnClickListener() {
        				
        				@Override
        				public void onClick(View v) {
        					cancelAlertDialog();
        				}
        			},"知道了","");
            	}
			}
        });
		// The MapView must receive onCreate before init() asks it for the AMap instance and the
		// camera is moved.
		mapView.onCreate(savedInstanceState);
		init();
		// Centres the map on the shared point at zoom level 15.
		CameraUpdate we = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15f);
		aMap.moveCamera(we);
		setTime();
	}
	/**
	 * Opens an action sheet whose buttons carry the given labels in argument order; the listener
	 * reads others[index], so a button's behaviour depends on its label and not its position.
	 */
	public void onCreateActionBarMenu(String ...others) {
		ActionSheet.Builder builder= ActionSheet.createBuilder(this, getSupportFragmentManager());
		builder.setCancelableOnTouchOutside(true);
		builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
		builder.setOtherButtonTitles(others);
		builder.setListener(new ActionSheet.ActionSheetListener() {
			@Override
			public void onOtherButtonClick(ActionSheet sheet, int index) {
				// The three index branches do the same thing and differ only in which element of
				// others they read.
				if(index == 0){
					String m = others[0];
					if(m.equals("百度地图")){
					    	Log.d("[ZOZO]", "百度地图");
					    	Intent intent;  
							try {  
							    // Builds a baidu intent: URI with the destination coordinates, the
							    // encoded place name, driving mode and a fixed region; a
							    // URISyntaxException is only logged and no activity starts.
							    intent = Intent.getIntent("intent://map/direction?" +  "destination=latlng:"+latitude+","+longitude+"|name:"+Uri.encode(location)+ 
							    		"&mode=driving&" +  
							            "region="+"北京"+"&" +  
							            "src=示例应用#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
							    startActivity(intent); //启动调用  
							} catch (URISyntaxException e) {  
							    Log.d("intent", e.getMessage());  
							}    
				    }
					if(m.equals("高德地图")){
					    	Log.d("[ZOZO]", "高德地图");
					    try {  
						    Intent intent = Intent. getIntent("androidamap://navi?sourceApplication=示例应用&poiname="+Uri.encode(location)+"&lat="+latitude+"&lon="+longitude+"&dev=0");   
							startActivity(intent);  
						} catch (URISyntaxException e) {  
							e.printStackTrace();  
						}  
				    }
					// Choosing the tencent label shows a toast and starts no navigation.
					if(m.equals("腾讯地图")){
						 showMiddleToast("暂不支持手机app端腾讯地图导航");
				    }
				}else if(index == 1){
					Log.d("[ZOZO]", "高德地图");
					String m = others[1];
					if(m.equals("百度地图")){
					    	Log.d("[ZOZO]", "百度地图");
					    	Intent intent;  
							try {  
							    intent = Intent.getIntent("intent://map/direction?" +  "destination=latlng:"+latitude+","+longitude+"|name:"+Uri.encode(location)+ 
							    		"&mode=driving&" +  
							            "region="+"北京"+"&" +  
							            "src=示例应用#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
							    startActivity(intent); //启动调用  
							} catch (URISyntaxException e) {  
							    Log.e("intent", e.getMessage());  
							}   
					}
					if(m.equals("高德地图")){
					    	Log.d("[ZOZO]", "高德地图");
					    try {  
						    Intent intent = Intent. getIntent("androidamap://navi?sourceApplication=示例应用&poiname="+Uri.encode(location)+"&lat="+latitude+"&lon="+longitude+"&dev=0");   
							startActivity(intent);  
						} catch (URISyntaxException e) {  
							e.printStackTrace();  
						}  
				    }
					if(m.equals("腾讯地图")){
						 showMiddleToast("暂不支持手机app端腾讯地图导航");
				    }
				}else if(index == 2){
					Log.d("[ZOZO]", "高德地图");
					String m = others[2];
					if(m.equals("百度地图")){
					    	Log.d("[ZOZO]", "百度地图");
					    	Intent intent;  
							try {  
							    intent = Intent.getIntent("intent://map/direction?" +  "destination=latlng:"+latitude+","+longitude+"|name:"+Uri.encode(location)+ 
							    		"&mode=driving&" +  
							            "region="+"北京"+"&" +  
							            "src=示例应用#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
							    startActivity(intent); //启动调用  
							} catch (URISyntaxException e) {  
							    Log.e("intent", e.getMessage());  
							}   
					}
					if(m.equals("高德地图")){
					    	Log.d("[ZOZO]", "高德地图");
					    try {  
						    Intent intent = Intent. getIntent("androidamap://navi?sourceApplication=示例应用&poiname="+Uri.encode(location)+"&lat="+latitude+"&lon="+longitude+"&dev=0");   
							startActivity(intent);  
						} catch (URISyntaxException e) {  
							e.printStackTrace();  
						}  
				    }
					if(m.equals("腾讯地图")){
						 showMiddleToast("暂不支持手机app端腾讯地图导航");
				    }
				}
			}
			// Dismissal and cancel need no handling.
			@Override
			public void onDismiss(ActionSheet sheet, boolean isCancel) {
				
			}
		});
		builder.show();
	}
	/**
	 * Fetches the map from the view once; later calls keep the existing instance.
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
	    }
	}
	/**
	 * The MapView's onResume, onPause, onSaveInstanceState and onDestroy are forwarded from the
	 * matching activity callbacks so the map follows the screen's lifecycle.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}	
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending countdown tick so it cannot call finish() or touch views after the
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		mapView.onDestroy();
	}
	/**
	 * Filled by isAvilible(); the click handler only checks membership, so a name listed more than
	 * once gives the same result.
	 */
	List<String> packageNames=new ArrayList<String>();
	/**
	 * Adds the package name of each installed package to packageNames; if the package manager
	 * returns null, nothing is added.
	 */
	private void isAvilible(Context context) { 
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager 
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息 
        if(pinfo != null){ 
            for(int i = 0; i < pinfo.size(); i++){ 
                String pn = pinfo.get(i).packageName; 
                packageNames.add(pn); 
            } 
        } 
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar up arrow behaves like the back key.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Each tick schedules the next one before updating the label, so the count runs 29, 28, ... 0;
	 * the tick after 0 calls finish(), about 31 seconds after the screen opens.
	 */
	public void setTime(){
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(time <= 0){
					finish();
				}else{
					time --;
					setTime();
					timeView.setText(time + "");
					startAnimal();
				}
			}
		}, 1000);
	}
	private void startAnimal(){
		// Shrinks the counter from full to half size about its centre over one second, matching
		// the tick interval; without fillAfter the view snaps back to full size before the next
		// tick.
		AnimationSet aSet = new AnimationSet(true);   
		ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.5f, 1, 0.5f, Animation.RELATIVE_TO_SELF,   
	         0.5f, Animation.RELATIVE_TO_SELF, 0.5f);   
		 scaleAnimation.setDuration(1000);
		 aSet.addAnimation(scaleAnimation);
		 timeView.startAnimation(aSet);
	}
}
