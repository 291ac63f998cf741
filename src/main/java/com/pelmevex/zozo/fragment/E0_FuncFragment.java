/*
 * Builds the feature tab of MainActivity. Its entries are shown or hidden from the string flags in
 * SettingMgr's appSetting, and onClick routes each tap to the activity for that feature. Nearby
 * people, scan and find first pass a runtime permission check on API 23 and up. That check either
 * opens the activity at once or requests the permission under code 300, 200 or 100, and
 * onRequestPermissionsResult matches the code back to the same feature. The fragment is registered
 * on EventBus from onCreate to onDestroy, and SetEvent deliveries re-apply the visibility flags
 * while it lives.
 */
package com.pelmevex.zozo.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.E0_1_SecretaryActivity;
import com.pelmevex.zozo.activity.E0_TweetActivity;
import com.pelmevex.zozo.activity.E1_TweetActivity;
import com.pelmevex.zozo.activity.K6_TweetActivity;
import com.pelmevex.zozo.activity.E2_MapFriendsActivity;
import com.pelmevex.zozo.activity.K4_BusinessMenActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.comeAcross.MainComeAcrossActivity;
import com.pelmevex.zozo.activity.dream.MainDream;
import com.pelmevex.zozo.activity.ManageFuncPageActivity;
import com.pelmevex.zozo.activity.NearbyHotelActivity;
import com.pelmevex.zozo.activity.home.B3_NearbyPersonActivity;
import com.pelmevex.zozo.activity.home.K9_1_HostSeachViewActivity;
import com.pelmevex.zozo.activity.magicBox.NewQRScanActivity;
import com.pelmevex.zozo.activity.room.SeachRoomActivity;
import com.pelmevex.zozo.event.MsgMgrEvent;
import com.pelmevex.zozo.event.SetEvent;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * A single listener serves every entry, and onClick tells them apart by view id.
 */
public class E0_FuncFragment extends BaseFragment implements View.OnClickListener {

    View searchBar;
    View people_NearBy,fjdrView;
    View scanView,zyzView;

    View dividerfj,dividerzz;

    private LinearLayout txmsRe;

    /**
     * Stops doFindYiFind from sending a second request while one is pending; the response callback
     * clears it.
     */
    private boolean isFind = false;
    ImageView reddot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance is not destroyed on configuration changes, so onCreate and the
        // EventBus registration run once per instance, while onCreateView runs again for each new
        // view.
        setRetainInstance(true);
        // Priority 10 makes this subscriber receive an event ahead of lower-priority subscribers
        // on the same posting thread. EventBus finds the onEventMainThread methods by their name.
        EventBus.getDefault().register(this, 10);
        // The host must be MainActivity, or this cast throws ClassCastException; onCreateView
        // repeats the cast for the current host.
        activity = (MainActivity) getActivity();
    }

    private MainActivity activity;
    private ImageView dot;

    String TAG = MainActivity.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // All view fields below belong to this inflated layout, so they are valid only after
        // onCreateView has run.
        View mainView = inflater.inflate(R.layout.e0_func, container, false);
        searchBar = mainView.findViewById(R.id.top_search_bar);
        // 附近的人
        people_NearBy = mainView.findViewById(R.id.nearby_people);


        LinearLayout sg = (LinearLayout) mainView.findViewById(R.id.kzgc);

        // 扫一扫
        scanView = mainView.findViewById(R.id.func_scan);

        // 贴心秘书
        View txms = mainView.findViewById(R.id.txms);

        // 找一找
        zyzView = mainView.findViewById(R.id.zyz);

        // 关系网
        View gxw = mainView.findViewById(R.id.relationship);


        // 梦想领域
        LinearLayout mxly = (LinearLayout) mainView.findViewById(R.id.dream);

        dividerfj = mainView.findViewById(R.id.fj);

        txmsRe = (LinearLayout) mainView.findViewById(R.id.txmsRe);

        if (Login.instance().smartmatchBuf().unread_need > 0 || Login.instance().smartmatchBuf().unread_supply > 0) {
        }

        // The flags are compared with "1", so any other value hides the entry; the flag must be
        // non-null, because equals is called on it.
        if (SettingMgr.instance(getActivity()).appSetting.nearp.equals("1")) {
            people_NearBy.setVisibility(View.VISIBLE);
            dividerfj.setVisibility(View.VISIBLE);
        } else {
            people_NearBy.setVisibility(View.GONE);
            dividerfj.setVisibility(View.GONE);
        }

        if (SettingMgr.instance(getActivity()).appSetting.find.equals("1")) {
            zyzView.setVisibility(View.VISIBLE);

        } else {
            zyzView.setVisibility(View.GONE);
        }

        Log.e("[ZOZO]", "S贴心秘书" + SettingMgr.instance(getActivity()).appSetting.sec);
        if (SettingMgr.instance(getActivity()).appSetting.sec.equals("1")) {
            txmsRe.setVisibility(View.VISIBLE);
        } else {
            txmsRe.setVisibility(View.GONE);
        }

        // This decides the divider's final state and overrides the divider set in the nearp block
        // above. For example, nearp "0" with find "1" first hides the divider, then shows it again
        // here.
        if (!SettingMgr.instance(getActivity()).appSetting.find.equals("1")
                && !SettingMgr.instance(getActivity()).appSetting.nearp.equals("1")) {
            dividerfj.setVisibility(View.GONE);
        } else {
            dividerfj.setVisibility(View.VISIBLE);
        }

        sg.setOnClickListener(this);
        people_NearBy.setOnClickListener(this);
        scanView.setOnClickListener(this);
        txms.setOnClickListener(this);
        // 找一找
        zyzView.setOnClickListener(this);
        gxw.setOnClickListener(this);
        mxly.setOnClickListener(this);
        mainView.findViewById(R.id.func_dream).setOnClickListener(this);
        mainView.findViewById(R.id.func_meet).setOnClickListener(this);
        mainView.findViewById(R.id.func_workcircle).setOnClickListener(this);
        mainView.findViewById(R.id.func_tweet).setOnClickListener(this);
        mainView.findViewById(R.id.func_nearbyhotel).setOnClickListener(this);
        mainView.findViewById(R.id.func_searchgroup).setOnClickListener(this);



        Log.v("[ZOZO]", "E0_FuncFragment onCreateView");

        //APP更多按钮响应
        activity = (MainActivity) getActivity();
        // The more button belongs to the activity, so each new view replaces its listener;
        // func_RightMore must already be set up by MainActivity.
        activity.func_RightMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置功能页面按钮，管理常用功能
                Intent managerFunc = new Intent(getActivity(), ManageFuncPageActivity.class);
                startActivity(managerFunc);
            }
        });

        //搜索功能按钮
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), K9_1_HostSeachViewActivity.class);
                startActivity(intent);
                Log.v("[ZOZO]", "C0_HomeFragment onSearchClick");
            }
        });


        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever items the menu already holds before the super call, so this tab adds no
        // menu items of its own.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onClick(View view) {
        // Ids missing from this switch reach default and do nothing.
        switch (view.getId()) {

            //扫一扫
            case R.id.func_scan:
                Log.e(TAG, "mainFace_scan: ");
                starCheckScan();
                break;
            case R.id.txms:
                Intent txmsIntent = new Intent(getActivity(), E0_1_SecretaryActivity.class);
                startActivity(txmsIntent);
                break;
            case R.id.zyz:

                // When the user is hidden on the map, a dialog asks to become visible first; its
                // cancel listener is null. Confirming starts doFindYiFind(false) and then the
                // permission check right away, without waiting for the server's answer.
                if (SettingMgr.instance(getActivity()).appSetting.bMapHideMe) {
                    showDialog("找一找提示",
                            getResources().getString(R.string.setting_mapfriend_find_tip),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    doFindYiFind(false);
                                    cancelAlertDialog();
                                    startCheckLocationPermission();
                                }
                            }, null,
                            getResources().getString(R.string.setting_mapfriend_find_on), getResources().getString(R.string.btn_dialog_cancel));

                } else {
                    startCheckLocationPermission();
                }
                break;
            case R.id.relationship:
                Intent gxwdIntent = new Intent(getActivity(), K4_BusinessMenActivity.class);
                startActivity(gxwdIntent);
                break;
            case R.id.dream:
                Intent mxlyIntent = new Intent(getActivity(), E0_TweetActivity.class);
                // Two entries open the same activity and differ only in this extra: dream passes 1
                // and kzgc passes 0.
                mxlyIntent.putExtra("fetchMode", 1);
                startActivity(mxlyIntent);
                break;
            case R.id.func_dream:
                startActivity(new Intent(getActivity(), MainDream.class));
                break;
            case R.id.func_meet:
                startActivity(new Intent(getActivity(), MainComeAcrossActivity.class));
                break;
            case R.id.func_workcircle:
                startActivity(new Intent(getActivity(), E1_TweetActivity.class));
                break;
            case R.id.func_tweet:
                startActivity(new Intent(getActivity(), K6_TweetActivity.class));
                break;
            case R.id.func_nearbyhotel:
                startActivity(new Intent(getActivity(), NearbyHotelActivity.class));
                break;
            case R.id.func_searchgroup:
                startActivity(new Intent(getActivity(), SeachRoomActivity.class));
                break;
            case R.id.nearby_people:
                //附近的人
                startChecNeerbyPeople();
                break;
            case R.id.kzgc:
                Intent kzgcIntent = new Intent(getActivity(), E0_TweetActivity.class);
                kzgcIntent.putExtra("fetchMode", 0);
                startActivity(kzgcIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Final step of the nearby-people path, reached either after the permission check or once the
     * grant arrives for code 300.
     */
    private void neerbyPeople() {
        Intent nearby = new Intent(getActivity(), B3_NearbyPersonActivity.class);
        startActivity(nearby);
    }

    //    附近的人权限
    public void startChecNeerbyPeople() {
        // Below API 23 permissions are granted at install, so the activity opens at once. On newer
        // versions, a missing location permission leads either to a rationale dialog or to a
        // direct request. The dialog appears when shouldShowRequestPermissionRationale is true,
        // that is, when the user has denied the permission before. The answer comes back in
        // onRequestPermissionsResult under code 300.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showDialog("权限提示",
                            "附近的人需要开启定位的权限,否则不能使用此功能",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelAlertDialog();
                                    // Fragment.requestPermissions sends the result to this
                                    // fragment's onRequestPermissionsResult.
                                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 300);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelAlertDialog();
                                }
                            },
                            "开启", "取消");
                } else {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 300);
                }
            } else {
                neerbyPeople();
            }
        } else {
            neerbyPeople();
        }
    }

    //跳转扫一扫
    private void startScanActivity() {
        Log.e(TAG, "startScanActivity");
        Intent scanDmIntent = new Intent(getActivity(), NewQRScanActivity.class);
        startActivity(scanDmIntent);
    }

    /**
     * Needs both storage and camera: if either one is missing, both are requested together under
     * code 200.
     */
    public void starCheckScan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // The rationale dialog is shown if either permission qualifies for a rationale.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                    showDialog("权限提示",
                            "扫一扫需要开启读文件和摄像头的权限,否则不能使用此功能",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelAlertDialog();
                                    // The order storage, camera matters, because case 200 reads
                                    // grantResults[0] and [1] in this order.
                                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 200);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelAlertDialog();
                                }
                            },
                            "开启", "取消");
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 200);
                }
            } else {
                startScanActivity();
            }
        } else {
            startScanActivity();
        }
    }

    //找一找权限
    public void startCheckLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showDialog("权限提示",
                            "找一找需要开启定位的权限,否则不能使用找一找功能",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelAlertDialog();
                                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelAlertDialog();
                                }
                            },
                            "开启", "取消");
                } else {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                }
            } else {
                Intent intentMapFriend = new Intent(getActivity(), E2_MapFriendsActivity.class);
                startActivity(intentMapFriend);
            }
        } else {
            Intent intentMapFriend = new Intent(getActivity(), E2_MapFriendsActivity.class);
            startActivity(intentMapFriend);
        }
    }

    /**
     * Codes are matched to their features: 300 is nearby people, 200 is scan and 100 is find. An
     * empty grantResults, for example after an interrupted request, fails the length check and
     * counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 300:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    neerbyPeople();
                } else {
                    // A denied location permission brings back the same dialog. Its confirm button
                    // requests code 300 again, so the user can go round again until they cancel.
                    showDialog("权限提示",
                            "附近的人需要开启定位的权限,否则不能使用此功能",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelAlertDialog();
                                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 300);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelAlertDialog();
                                }
                            },
                            "开启", "取消");
                }
                break;
            case 200:
                // Both entries are read: READ_EXTERNAL_STORAGE and CAMERA, in the order they were
                // requested.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    startScanActivity();
                } else {
                    // A partial grant also ends here. For example, [GRANTED, DENIED] fails the
                    // check on grantResults[1], so only a toast is shown and there is no retry
                    // dialog.
                    showMiddleToast("扫一扫需要开启读取文件、照相机的权限");
                }
                break;
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intentMapFriend = new Intent(getActivity(), E2_MapFriendsActivity.class);
                    startActivity(intentMapFriend);
                } else {
                    showDialog("权限提示",
                            "找一找需要开启定位的权限,否则不能使用找一找功能",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelAlertDialog();
                                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelAlertDialog();
                                }
                            },
                            "开启", "取消");
                }
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(MsgMgrEvent event) {
        switch (event.event) {
            case MME_DIDUPDATESMARTMATCH:
                if (Login.instance().smartmatchBuf().unread_need > 0 || Login.instance().smartmatchBuf().unread_supply > 0) {
                }
                break;
            default:
                break;
        }
    }

    /**
     * EventBus delivers these on the main thread, so views can be changed directly; each case
     * reads the current flags again from SettingMgr.
     */
    public void onEventMainThread(SetEvent event) {
        switch (event) {
            case SET_SG:
                if(SettingMgr.instance(getActivity()).appSetting.event.equals("1")){
                    dividerfj.setVisibility(View.VISIBLE);
                }else {
                    dividerfj.setVisibility(View.GONE);
                }

                // The divider ends up visible if find or event is "1". For example, event "0" with
                // find "1" hides it in the block above and then shows it again here.
                if (!SettingMgr.instance(getActivity()).appSetting.find.equals("1")
                        && !SettingMgr.instance(getActivity()).appSetting.event.equals("1")) {
                    dividerfj.setVisibility(View.GONE);
                } else {
                    dividerfj.setVisibility(View.VISIBLE);
                }


                if (SettingMgr.instance(getActivity()).appSetting.find.equals("1")) {
                    SettingMgr.instance(getActivity()).appSetting.event.equals("1");
                }
                break;
            case SET_FJ:
                // Repeats the nearp and divider logic from onCreateView, so a change to a setting
                // takes effect without a new view.
                if (SettingMgr.instance(getActivity()).appSetting.nearp.equals("1")) {
                    people_NearBy.setVisibility(View.VISIBLE);
                    dividerfj.setVisibility(View.VISIBLE);
                } else {
                    people_NearBy.setVisibility(View.GONE);
                    dividerfj.setVisibility(View.GONE);
                }

                if (!SettingMgr.instance(getActivity()).appSetting.find.equals("1")
                        && !SettingMgr.instance(getActivity()).appSetting.nearp.equals("1")) {
                    dividerfj.setVisibility(View.GONE);
                } else {
                    dividerfj.setVisibility(View.VISIBLE);
                }

                if (SettingMgr.instance(getActivity()).appSetting.find.equals("1")) {
                    SettingMgr.instance(getActivity()).appSetting.nearp.equals("1");
                }
                break;
            case SET_MS:

                // The secretary entry follows the sec flag, as it does in onCreateView.
                if (SettingMgr.instance(getActivity()).appSetting.sec.equals("1")) {
                    txmsRe.setVisibility(View.VISIBLE);
                    txmsRe.setVisibility(View.VISIBLE);
                } else {
                    txmsRe.setVisibility(View.GONE);
                    txmsRe.setVisibility(View.GONE);
                }
                break;
            case SET_ZZ:

                // Shows or hides find from its flag, then recomputes the divider from find and
                // nearp.
                if (SettingMgr.instance(getActivity()).appSetting.find.equals("1")) {
                    zyzView.setVisibility(View.VISIBLE);

                } else {
                    zyzView.setVisibility(View.GONE);

                }

                if (!SettingMgr.instance(getActivity()).appSetting.find.equals("1")
                        && !SettingMgr.instance(getActivity()).appSetting.nearp.equals("1")) {
                    dividerfj.setVisibility(View.GONE);
                } else {
                    dividerfj.setVisibility(View.VISIBLE);
                }


                if (SettingMgr.instance(getActivity()).appSetting.find.equals("1")) {
                    SettingMgr.instance(getActivity()).appSetting.nearp.equals("1");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server to hide the user's map position when bHide is true, or to show it when
     * false. The result is stored locally only when the server reports success.
     */
    private void doFindYiFind(final boolean bHide) {
        if (isFind == true) {
            return;
        }
        isFind = true;
        // The progress bar stays on until parseJson reports a response.
        showProgressBar(true);
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("type", "sethidepos");
        param.put("globalkey", Login.instance().globalkey);
        param.put("session", Login.instance().websession);
        // hidepos is sent as 1 to hide and 0 to show.
        param.put("hidepos", bHide ? 1 : 0);
        Log.d("[ZOZO]", "PARAM:" + param.toString());
        WebMgr.instance().request_LBSAction(param, new WebMgrCompletion() {
            @Override
            public void done() {

            }

            @Override
            public void parseJson(JSONObject jo, int errorCode) {
                // Clears the guard and the progress bar on every response, whether it succeeded or
                // not.
                isFind = false;
                showProgressBar(false);
                // Success requires errorCode 0 and status 1. For example, errorCode 0 with status
                // 0 falls through to the failure toast below.
                if (errorCode == 0) {
                    int nStatus = jo.optInt("status");
                    Log.d("[ZOZO]", "doFindYiFind:" + jo.toString());
                    if (nStatus == 1) {
                        if (bHide) {
                            // Saves the new value to storage with saveAppSetting, so bMapHideMe is
                            // kept; the dialog in onClick reads this flag.
                            SettingMgr.instance(getActivity()).appSetting.bMapHideMe = true;
                            SettingMgr.instance(getActivity()).saveAppSetting();
                            Log.d("[ZOZO]", "设置为 TRUE");
                            showMiddleToast(R.string.setting_mapfriend_off_success);
                        } else {
                            SettingMgr.instance(getActivity()).appSetting.bMapHideMe = false;
                            SettingMgr.instance(getActivity()).saveAppSetting();
                            Log.d("[ZOZO]", "设置为 FALSE");
                            showMiddleToast(R.string.setting_mapfriend_on_success);
                        }
                        // Returns so that the failure toast below is shown only on the failure
                        // paths.
                        return;
                    }
                }

                if (bHide) {
                    showMiddleToast(R.string.setting_mapfriend_off_failed);
                } else {
                    showMiddleToast(R.string.setting_mapfriend_on_failed);
                }
            }
        });
    }


}
