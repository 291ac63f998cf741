/*
 * Loads one activity's details from the server by the id passed in the launching Intent, shows
 * them, and lets the user change the start time, end time and address before sending a
 * modification request. onCreate builds the title bar and views first and calls fetchDetail last,
 * because the fetch callback writes into those views and into curEvent. The two date pickers and
 * the location search result write their values into curEvent, and sendRequest later reads them
 * from there. The 修改 action is inert until a detail response has parsed successfully, so an edit
 * is never sent for an activity that failed to load.
 */
package com.pelmevex.zozo.activity.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.SearchQureyLocationActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.common.DateUtil;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.AddressMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Home.HomeEvent;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.DatePickerDialog;
import com.pelmevex.zozo.view.TitleBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 修改活动
 */
public class K9_1_1_ModifiedHD extends BaseActivity {

    /**
     * Request code for the location search screen; onActivityResult handles a result only when it
     * carries this code and RESULT_OK.
     */
    public static final int RESULT_REQUEST_QEURY_LOCATION = 1000;

    private boolean isnotshow = false;
    /**
     * Shared by both the start and end pickers; each picker click replaces it with a fresh
     * Calendar holding the current time.
     */
    private Calendar startCalendar;
    /**
     * Activity id from the Intent extra "id", 0 when that extra is absent; it is sent as "aid" in
     * both the detail request and the modify request.
     */
    private int aid = 0;
    private HomeEvent curEvent;
    /**
     * tstart and end hold the loaded start and end times in seconds, copied once the detail has
     * parsed; the pickers change curEvent, not these.
     */
    private long tstart;
    private long end;
    private String addr;
    /**
     * Set only after a detail response with status 1 has been parsed, and never cleared.
     */
    private boolean detailLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_modified_hd);

        aid = getIntent().getIntExtra("id",0);
        initTitleBar();
        initView();
        fetchDetail();
    }

    private TextView edittitle, editpersons, editfee;
    private EditText editaddr;
    private View event_class, event_opentime, event_endtime, event_addr;
    private TextView event_class_tv, event_opentime_tv, event_endtime_tv, event_addr_tv;
    private ImageView addimg;
    private TextView richTextEditor;

    private void initView() {
        // curEvent exists from here on, so the picker result can write to it before the detail has
        // loaded.
        curEvent = new HomeEvent();

        event_class = findViewById(R.id.event_class);
        event_opentime = findViewById(R.id.event_opentime);
        event_endtime = findViewById(R.id.event_endtime);
        event_addr = findViewById(R.id.event_addr);

        edittitle = (TextView) findViewById(R.id.edittitle);
        editpersons = (TextView) findViewById(R.id.editpersons2);
        editfee = (TextView) findViewById(R.id.editfee2);
        editaddr = (EditText) findViewById(R.id.editaddr);
        editaddr.setVisibility(View.VISIBLE);

        event_class_tv = (TextView) findViewById(R.id.event_class_tv2);
        event_opentime_tv = (TextView) findViewById(R.id.event_opentime_tv2);
        event_endtime_tv = (TextView) findViewById(R.id.event_endtime_tv2);
        event_addr_tv = (TextView) findViewById(R.id.event_addr_tv);

        // On API 23 and above the search screen opens only when fine location is already granted;
        // otherwise the click requests the permission, showing an explanation dialog first when
        // the system says a rationale should be shown, and does not open the search.
        event_addr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= 23) {// Android 6.0 起需要运行时申请定位权限
                    int checkSelfPermission1 = ContextCompat.checkSelfPermission(K9_1_1_ModifiedHD.this, Manifest.permission.ACCESS_FINE_LOCATION);
                    if (checkSelfPermission1 != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(K9_1_1_ModifiedHD.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            showDialog("权限提示", "发送位置需要开启定位的权限,否则不能使用位置功能", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelAlertDialog();
                                    // Only the 开启 button requests the permission, using the same
                                    // request code as the direct request below; both buttons
                                    // dismiss the dialog.
                                    ActivityCompat.requestPermissions(K9_1_1_ModifiedHD.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100 + 100);

                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelAlertDialog();
                                }
                            }, "开启","取消");
                        } else {
                            ActivityCompat.requestPermissions(K9_1_1_ModifiedHD.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100 + 100);
                        }
                    }else{
                        queryAddr();
                    }
                }else{
                    queryAddr();
                }
            }
        });
        richTextEditor = (TextView) findViewById(R.id.hddetail);
        addimg = (ImageView) findViewById(R.id.addimg);
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setLeftImageResource(R.drawable.title_back);
        mTitleBar.setLeftText("返回");
        mTitleBar.setLeftTextColor(Color.WHITE);
        mTitleBar.setDividerColor(Color.GRAY);
        mTitleBar.setActionTextColor(Color.WHITE);
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setTitle("活动管理");
        mTitleBar.setTitleColor(Color.WHITE);
        mTitleBar.setDividerColor(Color.GRAY);

        // The "修改" action does nothing until the detail has loaded.
        TitleBar.TextAction action = new TitleBar.TextAction("修改") {

            @Override
            public void performAction(View view) {
                if (!detailLoaded) {
                    return;
                }
                sendRequest();
            }
        };
        mTitleBar.addAction(action);
    }

    private void queryAddr(){
        // The chosen place comes back through onActivityResult as a PoiItem under the "location"
        // extra.
        Intent intent = new Intent(K9_1_1_ModifiedHD.this,SearchQureyLocationActivity.class);
        intent.putExtra("cannotmovable",false);
        startActivityForResult(intent,RESULT_REQUEST_QEURY_LOCATION);
    }

    /**
     * Fetches the activity detail, authenticated with the shared Login globalkey and websession,
     * and fills the form from the response.
     */
    public void fetchDetail() {
        showProgressBar(true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "roomactixq");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("aid", aid);

        Log.d("[ZOZO]", "fetchDetail params:"+params);
        WebMgr.instance().request_RoomDiscuWithZip(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int status) {
                showProgressBar(false);
                // A status of 0 from WebMgr and a JSON "status" of 1 are both required; in any
                // other case only the spinner is hidden and detailLoaded stays false.
                if (status == 0) {
                    Log.d("[ZOZO]", "fetchDetail json:"+json);
                    if (json.optInt("status") == 1) {
                        JSONObject jsonObject = json.optJSONObject("data");
                        curEvent.fromJson(jsonObject);
                        detailLoaded = true;

                        //活动主题名
                        edittitle.setText(curEvent.title);
                        //活动开始时间
                        String startdate = curEvent.tstart + "000";

                        // Formats in the device's default time zone and locale.
                        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        String startedateStr = dateformat.format(new Date(DataUtil.getLong(startdate, 0)));
                        event_opentime_tv.setText(startedateStr);
                        // The start picker listener is attached to the whole event_opentime row.
                        event_opentime.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The picker opens on the current time, and the same moment is
                                // passed to setMinDate below.
                                startCalendar = Calendar.getInstance();
                                DatePickerDialog dialog = new DatePickerDialog(K9_1_1_ModifiedHD.this, new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth, int hour, int minute) {
                                        // set() leaves the SECOND and MILLISECOND fields as
                                        // getInstance() filled them, so the stored value keeps the
                                        // seconds of the moment the dialog was opened; the
                                        // division by 1000 drops only the milliseconds.
                                        startCalendar.set(year, month, dayOfMonth, hour, minute);
                                        event_opentime_tv.setText(DateUtil.format(startCalendar.getTime()));
                                        // Only curEvent changes here; the new value reaches the
                                        // server when sendRequest reads curEvent.tstart.
                                        curEvent.tstart = startCalendar.getTimeInMillis() / 1000;
                                        long ago = tstart;
                                        long now = curEvent.tstart;
                                    }
                                }, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH),
                                        startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE));
                                dialog.setMinDate(startCalendar.getTime());
                                dialog.show();
                            }
                        });

                        //活动结束时间
                        String enddate = curEvent.tend + "000";

                        SimpleDateFormat dateformat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        String endedateStr = dateformat2.format(new Date(DataUtil.getLong(enddate, 0)));
                        event_endtime_tv.setText(endedateStr);
                        // Unlike the start picker, this listener is attached to the text view
                        // event_endtime_tv rather than its row; the picker likewise starts at the
                        // current time.
                        event_endtime_tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startCalendar = Calendar.getInstance();
                                DatePickerDialog dialog = new DatePickerDialog(K9_1_1_ModifiedHD.this, new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth, int hour, int minute) {
                                        startCalendar.set(year, month, dayOfMonth, hour, minute);
                                        event_endtime_tv.setText(DateUtil.format(startCalendar.getTime()));
                                        // Nothing here compares the new end time with the start
                                        // time.
                                        curEvent.tend = startCalendar.getTimeInMillis() / 1000;
                                        long ago = end;
                                        long now = curEvent.tend;
                                    }
                                }, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH),
                                        startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE));
                                dialog.setMinDate(startCalendar.getTime());
                                dialog.show();
                            }
                        });

                        //地址
                        editaddr.setText(curEvent.addr);
                        // Keeps copies of the loaded address and times next to curEvent, which
                        // later picks can change.
                        addr = curEvent.addr;
                        tstart = curEvent.tstart;
                        end = curEvent.tend;
                        // Persons, fee, title and detail are only displayed; sendRequest does not
                        // send them.
                        editpersons.setText(curEvent.num + "人");
                        editfee.setText(curEvent.fee + "元/人");

                        richTextEditor.setText(curEvent.detail);
                        //活动推荐
                        JSONArray jsonArray = json.optJSONArray("tui");
                        if (jsonArray != null) {
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject subJsonObject = jsonArray.optJSONObject(i);
                                    HomeEvent subHomeEvent = new HomeEvent();
                                    subHomeEvent.fromJson(subJsonObject);
                                }
                            }
                        }
                    }
                }

            }

            @Override
            public void done() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_REQUEST_QEURY_LOCATION && resultCode == RESULT_OK) {
            // Reads the place chosen on the search screen; nothing further happens when the extra
            // holds no PoiItem.
            PoiItem poi = data.getParcelableExtra("location");
            if(poi != null){
                LatLonPoint latLonPoint = poi.getLatLonPoint();
                String pro = poi.getProvinceName();
                String city = poi.getCityName();
                String district = poi.getAdName();
                // Coordinates are stored in curEvent before the address text is built, whichever
                // branch follows.
                curEvent.latitude = latLonPoint.getLatitude();
                curEvent.longitude = latLonPoint.getLongitude();
                // The default display region is "province city"; each branch below may replace or
                // extend it.
                String addr = pro+" "+city;
                AddressMgr addressMgr = AddressMgr.instance(K9_1_1_ModifiedHD.this);
                // For these four city names the loop below looks for an index whose prov field
                // equals the POI's city and whose city field equals its district.
                if ("北京市".equals(poi.getCityName()) || "天津市".equals(poi.getCityName())
                        || "上海市".equals(poi.getCityName()) || "重庆市".equals(poi.getCityName())) {
                    Set<String> proSet = addressMgr.mapProv.keySet();
                    AddressMgr.CityMapIndex proCity = new AddressMgr.CityMapIndex();
                    Log.d("[ZOZO]","省大小"+proSet.size());
                    // break leaves only the inner loop, so a match in a later province overwrites
                    // an earlier one; with no match proCity stays a new CityMapIndex.
                    for (String key : proSet) {
                        List<AddressMgr.CityMapIndex> cityList = addressMgr.mapProv.get(key);
                        for (AddressMgr.CityMapIndex index:cityList) {
                            if (index.prov.equals(city) && index.city.equals(district)) {
                                Log.d("[ZOZO]","cityName:"+city+";districtName:"+district);
                                addr = city+" "+district;
                                proCity = index;
                                break;
                            }
                        }
                    }
                    // The matched entry's lid is looked up in mapDistrict; when it has no district
                    // list, that entry itself supplies curEvent.city.
                    Integer id = proCity.lid;
                    List<AddressMgr.CityMapIndex> distinctList = addressMgr.mapDistrict.get(id);
                    AddressMgr.CityMapIndex distinctCity = new AddressMgr.CityMapIndex();
                    if (distinctList == null||distinctList.size() == 0) {
                        distinctCity = proCity;
                    }
                    // The saved address is "title(region snippet)", for example title A, region "X
                    // Y" and snippet B give "A(X Y B)".
                    String aa = poi.getTitle()+"("+addr+" "+poi.getSnippet()+")";
                    curEvent.city = distinctCity.lid;
                    curEvent.addr = aa;
                    editaddr.setText(curEvent.addr);
                    Log.d("[ZOZO]","no province city lid="+curEvent.city+"addr="+curEvent.addr);
                }else {
                    // For other cities the lid comes from AddressMgr.getLid(pro, city), and its
                    // district list is searched by district name.
                    Integer id = addressMgr.getLid(pro, city);
                    List<AddressMgr.CityMapIndex> districtList = addressMgr.mapDistrict.get(id);
                    AddressMgr.CityMapIndex districtCity = new AddressMgr.CityMapIndex();
                    if (districtList != null) {
                        for (AddressMgr.CityMapIndex index:districtList) {
                            // The first district whose name equals the POI's district name wins.
                            if (index.district.equals(district)) {
                                districtCity = index;
                                break;
                            }
                        }
                    }
                    // The district name is appended to the region only when a match with a
                    // non-empty name was found.
                    if (districtCity.district != null && districtCity.district.length() >0) {
                        addr = addr +" "+districtCity.district;
                    }
                    String aa = poi.getTitle()+"("+addr+" "+poi.getSnippet()+")";
                    // curEvent.city starts as the city lid and is replaced by the district's lid
                    // only when that lid is positive.
                    curEvent.city = id;
                    if (districtCity.lid > 0) {
                        curEvent.city = districtCity.lid;
                    }
                    curEvent.addr = aa;
                    editaddr.setText(curEvent.addr);
                    Log.d("[ZOZO]","city lid="+curEvent.city+"addr="+curEvent.addr);

                }
                // The address field remains editable, and sendRequest sends whatever text it holds
                // at that point, so manual edits override the generated address.
                editaddr.setVisibility(View.VISIBLE);
                showMiddleToast("点击详细地址可以进行编辑");

            }

        }
    }

    /**
     * Sends the modification; it is reached only through the 修改 action after the detail has
     * loaded.
     */
    private void sendRequest() {

        showProgressBar(true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "modifyac");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("aid", aid);
        // Start and end are sent in seconds, the same unit the detail response provided.
        params.put("start", curEvent.tstart);
        params.put("end", curEvent.tend);
        params.put("latitude", curEvent.latitude);
        params.put("longitude", curEvent.longitude);
        // This sends the current text of editaddr.
        params.put("location", editaddr.getText().toString());

        Log.d("[ZOZO]", "投票 params:" + params.toString());
        WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int status) {
                showProgressBar(false);
                if (status == 0) {
                    Log.d("[ZOZO]", "json:" + json.toString());
                    Integer s = json.optInt("status");
                    // Success requires a JSON "status" of 1; any other value shows the failure
                    // string, and a nonzero WebMgr status shows no message.
                    if (s == 1) {
                        showMiddleToast("修改成功");

                    } else {
                        showMiddleToast(R.string.send_feedback_faild);
                    }
                }

            }

            @Override
            public void done() {

            }
        });

    }
}
