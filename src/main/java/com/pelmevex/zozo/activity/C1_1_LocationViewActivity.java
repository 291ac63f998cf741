/*
 * Shows a single map position passed in through the launching intent and lets the user hand it off
 * to an installed navigation app. onCreate reads latitude, longitude and a place label from the
 * intent extras and centres the AMap view on that point. It also wires the place row so that a tap
 * scans installed packages, collects up to three map-app entries in mapList and opens an action
 * sheet through onCreateActionBarMenu. The sheet's click handler maps the tapped row back to its
 * title and builds the matching launch intent. Each activity lifecycle callback is forwarded to
 * the MapView.
 */
package com.pelmevex.zozo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.baoyz.actionsheet.ActionSheet;
import com.pelmevex.zozo.R;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class C1_1_LocationViewActivity extends BackActivity {
    private MapView mapView;
    /**
     * Coordinates of the shown point; they stay 0.0 when the intent carries no such extra, which
     * centres the camera at latitude 0, longitude 0.
     */
    double latitude = 0.0;
    double longitude = 0.0;
    private AMap aMap;
    private TextView placeTextView;
    /**
     * Text from the intent's "url" extra, used both as the on-screen label and, URI-encoded, as
     * the destination name in the navigation links.
     */
    private String location;
    private LinearLayout goLinearLayout;
    /**
     * Rebuilt on every tap of the place row; each entry holds a title under "t" and a "checked"
     * flag set to false. Its order is fixed by the checks in the click handler:
     * com.autonavi.minimap first, then com.baidu.BaiduMap, then com.tencent.map.
     */
    private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
    /**
     * Filled by isAvilible with installed package names; the shown code appends to it and never
     * empties it.
     */
    List<String> packageNames = new ArrayList<String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c1_1_activity_location_view);
        getSupportActionBar().setTitle("位置");
        // 设置显示返回按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        latitude = getIntent().getDoubleExtra("latitude", 0.0);
        longitude = getIntent().getDoubleExtra("longitude", 0.0);
        location = getIntent().getStringExtra("url");
        Log.d("[ZOZO]", "查看地图 latitude=" + latitude + ",longitude=" + longitude);

        mapView = (MapView) findViewById(R.id.map);
        placeTextView = (TextView) findViewById(R.id.placeTextView);
        placeTextView.setText(location);
        goLinearLayout = (LinearLayout) findViewById(R.id.place_this);
        goLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing first keeps a second tap from stacking extra entries on top of the
                // previous scan.
                mapList.clear();
                // Refreshes packageNames before the contains checks below read it.
                isAvilible(C1_1_LocationViewActivity.this);
                if (packageNames.contains("com.autonavi.minimap")) {
                    Map pathLoc = new HashMap();
                    pathLoc.put("t", "高德地图");
                    pathLoc.put("checked", false);
                    mapList.add(pathLoc);
                }
                if (packageNames.contains("com.baidu.BaiduMap")){
                    Map pathLoc = new HashMap();
                    pathLoc.put("t", "百度地图");
                    pathLoc.put("checked", false);
                    mapList.add(pathLoc);
                }
                if (packageNames.contains("com.tencent.map")){
                    Map pathLoc = new HashMap();
                    pathLoc.put("t", "腾讯地图");
                    pathLoc.put("checked", false);
                    mapList.add(pathLoc);
                }
                // The titles passed to the sheet run in the reverse of mapList's order. For
                // example, with only com.baidu.BaiduMap and com.tencent.map installed, mapList is
                // [百度地图, 腾讯地图], the third two-entry check matches, and the sheet lists 腾讯地图 as row
                // 0 and 百度地图 as row 1.
                if(mapList.size()>0){
                    if(mapList.size()==1){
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
                    // Because mapList is always filled in the same order, only these three pairs
                    // can occur, and each two-entry list matches exactly one branch.
                    if(mapList.size()==2){
                        if(mapList.get(0).get("t").equals("高德地图")
                                && mapList.get(1).get("t").equals("百度地图")){
                            onCreateActionBarMenu("百度地图", "高德地图");
                        }
                        if(mapList.get(0).get("t").equals("高德地图")
                                && mapList.get(1).get("t").equals("腾讯地图")){
                            onCreateActionBarMenu("腾讯地图", "高德地图");
                        }
                        if(mapList.get(0).get("t").equals("百度地图")
                                && mapList.get(1).get("t").equals("腾讯地图")){
                            onCreateActionBarMenu("腾讯地图", "百度地图");
                        }
                    }
                    if(mapList.size()==3){
                        onCreateActionBarMenu("腾讯地图", "百度地图", "高德地图");
                    }
                }else{
                    // With no matching package a notice dialog appears instead of the sheet; both
                    // of its button handlers just close it.
                    showDialog("提示", "您还未下载任何地图软件", new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            cancelAlertDialog();

                        }
                    }, new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            cancelAlertDialog();
                        }
                    },"知道了", "");
                }
            }
        });
        // The map view receives onCreate before init calls getMap, and moveCamera needs the AMap
        // that init stores, so these three steps keep this order.
        mapView.onCreate(savedInstanceState);
        init();
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 18);
        aMap.moveCamera(cu);
    }

    // 显示导航地图选择菜单
    public void onCreateActionBarMenu(final String ... others) {
        // The sheet's other-button rows follow the order of others, and the listener captures the
        // same array, so a row index maps straight back to its title.
        ActionSheet.Builder builder = ActionSheet.createBuilder(C1_1_LocationViewActivity.this, getSupportFragmentManager());
        builder.setCancelableOnTouchOutside(true);
        builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
        builder.setOtherButtonTitles(others);
        builder.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int rowId) {
                // rowId indexes others, so the three branches differ only in which element they
                // read; each then compares that title and launches or rejects the matching app.
                if (rowId == 0) {
                    String s = others[0];
                    if (s.equals("百度地图")) {
                        String nagivationurl = "intent://map/direction?destination=latlng:" + latitude + "," + longitude + "|name:" + Uri.encode(location) + "&mode=driving&region=北京&src=DemoApp#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
                        Log.d("[ZOZO]", "百度地图");
                        try {
                            Intent intent = Intent.getIntent(nagivationurl);
                            startActivity(intent);
                        } catch (URISyntaxException e) {
                            Log.d("intent", e.getMessage());
                        }
                    }
                    if (s.equals("高德地图")) {
                        // The label is URI-encoded so spaces or ampersands in it cannot break the
                        // query string; lat and lon are plain double strings, so 39.9 becomes
                        // "39.9".
                        String poiname = Uri.encode(location);
                        String lat = latitude + "";
                        String lon = longitude + "";
                        String dev = "0";
                        Log.d("[ZOZO]", "高德地图");
                        try {

                            Intent intent = Intent.getIntent("androidamap://navi?sourceApplication=DemoApp&poiname=" + poiname + "&lat=" + lat + "&lon=" + lon + "&dev=" + dev);
                            startActivity(intent);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                    if (s.equals("腾讯地图")) {
                        // No link is built for the com.tencent.map entry; a toast is shown
                        // instead.
                        showMiddleToast("暂不支持手机app端腾讯地图导航");
                    }
                } else if (rowId == 1) {
                    Log.d("[ZOZO]", "高德地图");
                    String s = others[1];
                    if (s.equals("百度地图")) {
                        String nagivationurl = "intent://map/direction?destination=latlng:" + latitude + "," + longitude + "|name:" + Uri.encode(location) + "&mode=driving&region=北京&src=DemoApp#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
                        Log.d("[ZOZO]", "百度地图");
                        try {
                            Intent intent = Intent.getIntent(nagivationurl);
                            startActivity(intent);
                        } catch (URISyntaxException e) {
                            Log.e("intent", e.getMessage());
                        }
                    }
                    if (s.equals("高德地图")) {
                        String poiname = Uri.encode(location);
                        String lat = latitude + "";
                        String lon = longitude + "";
                        String dev = "0";
                        Log.d("[ZOZO]", "高德地图");
                        try {

                            Intent intent = Intent.getIntent("androidamap://navi?sourceApplication=DemoApp&poiname=" + poiname + "&lat=" + lat + "&lon=" + lon + "&dev=" + dev);
                            startActivity(intent);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                    if (s.equals("腾讯地图")) {
                        showMiddleToast("暂不支持手机app端腾讯地图导航");
                    }
                } else if (rowId == 2) {
                    Log.d("[ZOZO]", "高德地图");
                    // Only reachable when all three titles were passed, since two titles give rows
                    // 0 and 1 only.
                    String s = others[2];
                    if (s.equals("百度地图")) {
                        String nagivationurl = "intent://map/direction?destination=latlng:" + latitude + "," + longitude + "|name:" + Uri.encode(location) + "&mode=driving&region=北京&src=DemoApp#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
                        Log.d("[ZOZO]", "百度地图");
                        try {
                            Intent intent = Intent.getIntent(nagivationurl);
                            startActivity(intent);
                        } catch (URISyntaxException e) {
                            Log.e("intent", e.getMessage());
                        }
                    }
                    if (s.equals("高德地图")) {
                        String poiname = Uri.encode(location);
                        String lat = latitude + "";
                        String lon = longitude + "";
                        String dev = "0";
                        Log.d("[ZOZO]", "高德地图");
                        try {

                            Intent intent = Intent.getIntent("androidamap://navi?sourceApplication=DemoApp&poiname=" + poiname + "&lat=" + lat + "&lon=" + lon + "&dev=" + dev);
                            startActivity(intent);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                    if (s.equals("腾讯地图")) {
                        showMiddleToast("暂不支持手机app端腾讯地图导航");
                    }
                }
            }
        });
        // Nothing is launched until the user taps a row; cancel or an outside touch dismisses with
        // no action.
        builder.show();
    }

    /**
     * Fetches the AMap once; later calls keep the stored instance.
     */
    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView is driven by these forwarded callbacks, so each activity lifecycle step is
        // passed on after the superclass call.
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
        // The map state saved here is what mapView.onCreate(savedInstanceState) in onCreate
        // receives after the activity is recreated.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Scans every installed package with flag 0 and appends each name to packageNames; nothing is
     * removed, so a name seen in an earlier scan stays present and contains still finds it.
     */
    private void isAvilible(Context context) {


        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();

        //获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);

        //提取所有已安装的包名
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home; it is handled like the
        // back key and reported as consumed, while other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            // 处理返回事件
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
