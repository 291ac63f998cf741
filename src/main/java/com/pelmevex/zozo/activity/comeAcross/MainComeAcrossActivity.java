/*
 * Shows a swipeable deck of people cards fetched from the server, after starting a
 * location-permission check and a VIP lookup. onCreate fires the VIP request and the card fetch
 * without waiting for either. A successful fetch fills a CardPagerAdapter from the reply's user
 * array and wires up the pager and the shadow transformer. initState may then jump straight to the
 * last card. The pager listener stamps the time whenever the last card is reached, and initState
 * compares against that stamp, so reopening within a minute resumes at the end.
 */
package com.pelmevex.zozo.activity.comeAcross;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.WebConst;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.util.SharedPreferenceUtils;
import com.pelmevex.zozo.dialog.ComeAcrossDialog;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.Meet;
import com.pelmevex.zozo.model.MeetPer;
import com.pelmevex.zozo.view.TitleBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainComeAcrossActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    private SingleDirectionViewPager mViewPager;
    private CardPagerAdapter         mCardAdapter;
    private ShadowTransformer        mCardShadowTransformer;
    private LinearLayout settingInfo;
    /**
     * 0 means no active membership; getVIPinfo sets 1 to 3.
     */
    private int       mVIPlever = 0;
    /**
     * Read when the card fetch succeeds, so the adapter gets whatever the VIP reply has set by
     * then. Both requests start in onCreate, and this code does not fix which reply arrives first.
     */
    private boolean   isVip     = false;
    private ImageView backEarlier, disLike, adoreHimOrHer, thumbUp;
    private static String TAG = "MainComeAcrossActivity";
    private ComeAcrossDialog mComeAcrossDialog;
    private List<Meet> dataSource = new ArrayList<>();
    /**
     * Raw user array from the last successful fetch; the page listener uses its size to detect the
     * last card.
     */
    private JSONArray  dataArray;
    /**
     * Index of the last card: the user count minus one.
     */
    private int        length;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        // The progress bar is hidden only when the fetch returns server status 1.
        showProgressBar(true);

        getVIPinfo();
        startCheckLocationPermission();

        setContentView(R.layout.activity_main_comeacross);

        initView();

        initTitleBar();
        // iniData comes after initView because a successful fetch sets the adapter on mViewPager.
        iniData();
        iniEvent();

    }

    private void startCheckLocationPermission()
    {
        String permission = Manifest.permission.ACCESS_FINE_LOCATION;
        // Runtime permissions apply from Android 6.0, so the request is made only there, and only
        // when fine location is not yet held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
        {
            // If the user has denied the permission before, a dialog explains the need and
            // requests it only on the confirm button. Otherwise the system prompt is shown
            // directly. Both paths use request code 100.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
            {
                showDialog("权限提示", "遇见需要开启定位的权限,否则不能使用遇见功能", new View.OnClickListener()
                {
                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onClick(View v)
                    {
                        cancelAlertDialog();
                        String permission = Manifest.permission.ACCESS_FINE_LOCATION;
                        requestPermissions(new String[]{permission}, 100);
                    }
                }, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        cancelAlertDialog();
                    }
                }, "开启", "取消");

            }
            else
            {
                requestPermissions(new String[]{permission}, 100);
            }
        }

    }


    private void initState(int length)
    {
           // A default of 1 makes the gap huge on first use, so the pager stays at the first card.
           long timeM= SharedPreferenceUtils.getValue(MainComeAcrossActivity.this,"ComeAcrossTime","curTime",1L);
            long curTime=new Date().getTime();
            long updateTime=curTime-timeM;
        // More than 60000 ms since the last-card stamp leaves the pager at the start; a shorter
        // gap jumps to the last card. Example: stamp 1,000,000 and now 1,030,000 give a gap of
        // 30000, so setCurrentItem(length) runs.
        if ( updateTime > 60000)
        {
            Log.e(TAG, "dertaTime" + updateTime + "COMEACROSS_WHOLE_DAY60000");
        }
        else
        {
            mViewPager.setCurrentItem(length);
            Log.e(TAG, "setCurrentItem" + length);

        }
    }

    private void getDataFromNet()
    {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "fetchdata");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        Log.e(TAG,"擦肩请求数据的参数："+params);
        WebMgr.instance().request_MeetWithZip(params, new WebMgrCompletion()
        {
            @Override
            public void parseJson(JSONObject json, int status)
            {
                // status 0 means a reply arrived, and the server's own status field then picks the
                // branch. Any other transport status only shows a network toast.
                if (status == 0)
                {
                    Log.e(TAG, "json:" + json.toString());
                    int sta = json.optInt("status");
                    Log.e(TAG, "擦肩status："+ sta );
                    switch (sta)
                    {
                        case 1:
                            dataArray = json.optJSONArray("user");
                            JSONArray myArray = json.optJSONArray("data");
                            Log.e(TAG,"myArray1_Length:  " + myArray.length());
                            for(int i=0; i<myArray.length();i++)
                            {
                                JSONObject jsonObject = myArray.optJSONObject(i);
                                if(jsonObject!=null)
                                {
                                    MeetPer meetPer = new MeetPer();
                                    meetPer.fromJson(jsonObject);
                                    Log.e(TAG,"地址__: " + meetPer.location + "  time: " + meetPer.time + "  friendgk: " + meetPer.friendgk);

                                }
                            }

                            Log.e(TAG,"我自己" + myArray.toString());
                            // length counts every entry, including non-object entries that the
                            // loop below skips.
                            length = dataArray.length() - 1;
                            // A new adapter is built for each successful fetch, taking isVip as it
                            // stands at that moment.
                            mCardAdapter = new CardPagerAdapter(MainComeAcrossActivity.this, isVip);
                            Log.e(TAG, "前10个人:" + dataArray.toString());
                            for (int i = 0; i < dataArray.length(); i++)
                            {
                                JSONObject jsonObject = dataArray.optJSONObject(i);
                                if (jsonObject != null)
                                {
                                    Log.e(TAG, "meetJson" + jsonObject.toString());
                                    Meet meet = new Meet();
                                    meet.fromJson(jsonObject);
                                    Log.e(TAG, "meet0" + meet.avatar);
                                    mCardAdapter.addCardItem(meet);
                                }
                            }
                            // mCardShadowTransformer is null until this line runs, so
                            // onCheckedChanged needs a successful fetch first.
                            mCardShadowTransformer = new ShadowTransformer(mViewPager, mCardAdapter);
                            mViewPager.setAdapter(mCardAdapter);
                            mViewPager.setPageTransformer(false, mCardShadowTransformer);
                            // Keeps three pages on each side of the current page alive.
                            mViewPager.setOffscreenPageLimit(3);
                            showProgressBar(false);
                            // Runs last, once the adapter holds all the cards, so the jump to
                            // index length lands on an existing page.
                            initState(length);
                            break;
                        // The profile for this feature is not set. The dialog's first button opens
                        // ComeAcrossMeActivity; the second closes this screen.
                        case WebConst.Error_comeacross_person_info_notset:
                            showDialog("", "您还没有设置偶遇 信息,去设置信息吧~", new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    Intent intent = new Intent(MainComeAcrossActivity.this, ComeAcrossMeActivity.class);
                                    startActivity(intent);
                                    cancelAlertDialog();
                                }
                            }, new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    finish();
                                }
                            }, "好", "以后再说");

                            break;
                        // Statuses 130 and 1032 are accepted with no action, and the progress bar
                        // stays up.
                        case 130:
                            break;

                        case 1032:
                            break;
                    }
                }
                else
                {
                    showMiddleToast("请检查网络...");
                }
            }

            @Override
            public void done()
            {

            }
        });
    }

    private void initView()
    {
        mViewPager = (SingleDirectionViewPager) findViewById(R.id.come_across_viewpager);
        settingInfo = (LinearLayout) findViewById(R.id.meet_info_setting);

    }

    private void iniData()
    {
        getDataFromNet();
    }

    private void iniEvent()
    {
        settingInfo.setOnClickListener(this);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int location)
            {
                // Pages exist only after a successful fetch has set dataArray. Reaching the last
                // card stores the current time that initState checks on the next open.
                if (location==dataArray.length()-1)
                {
                    long curTime=new Date().getTime();
                    SharedPreferenceUtils.putValue(MainComeAcrossActivity.this,"ComeAcrossTime","curTime",curTime);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }

        });

    }


    private void initTitleBar()
    {

        //初始化头部
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setLeftImageResource(R.drawable.title_back);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setLeftClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MainComeAcrossActivity.this.finish();
            }
        });

        titleBar.setTitle("遇见");
        titleBar.setTitleColor(Color.WHITE);

        titleBar.setActionTextColor(Color.WHITE);
    }

    /**
     * Fetches membership periods. It sets mVIPlever and isVip only on a reply with server status 1
     * and leaves them unchanged otherwise.
     */
    private void getVIPinfo()
    {

        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "memplist");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        WebMgr.instance().request_roomdiscuz(params, new WebMgrCompletion()
        {
            @Override
            public void parseJson(JSONObject json, int status)
            {
                if (status == 0)
                {
                    int code = json.optInt("status");
                    switch (code)
                    {
                        case 1:
                            JSONObject data = json.optJSONObject("data");
                            long l1srart = data.optLong("l1start");
                            long l1end = data.optLong("l1end");
                            long l2srart = data.optLong("l2start");
                            long l2end = data.optLong("l2end");
                            long l3srart = data.optLong("l3start");
                            long l3end = data.optLong("l3end");
                            long curSystemTime = System.currentTimeMillis();
                            // A level counts when its end, given in seconds and multiplied by 1000
                            // to compare with milliseconds, is in the future and comes after its
                            // start. Levels are checked 1 to 3, and later ones overwrite earlier
                            // ones, so the highest active level wins: with levels 1 and 3 active,
                            // the result is 3.
                            if ((l1end * 1000 > curSystemTime) && (l1end - l1srart > 0))
                            {
                                mVIPlever = 1;
                                isVip = true;
                            }

                            if ((l2end * 1000 > curSystemTime) && (l2end - l2srart > 0))
                            {
                                mVIPlever = 2;
                                isVip = true;
                            }
                            if ((l3end * 1000 > curSystemTime) && (l3end - l3srart > 0))
                            {
                                mVIPlever = 3;
                                isVip = true;
                            }
                            break;
                        case 1032:
                            break;
                    }
                }
            }

            @Override
            public void done()
            {

            }
        });

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.meet_info_setting:
                // Opens the profile settings screen, the same target as the dialog shown for an
                // unset profile.
                startActivity(new Intent(MainComeAcrossActivity.this,ComeAcrossMeActivity.class));
                break;

            default:
                break;


        }

    }

    private void backToEarlier()
    {
        IsVIP();
    }

    /**
     * Any level from 1 to 3 counts as VIP; 0 or any other value does not.
     */
    private boolean IsVIP()
    {
        switch (mVIPlever)
        {
            case 1:
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Turns card scaling on the transformer on or off; this needs the transformer built by a
        // successful fetch.
        mCardShadowTransformer.enableScaling(isChecked);
    }
}
