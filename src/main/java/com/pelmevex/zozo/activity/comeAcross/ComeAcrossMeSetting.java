/*
 * Lets the user pick a search radius on one slider and an age range on another, then sends both to
 * the server when the restore row is tapped. The slider listeners keep mRadius, min_age and
 * max_age current and OR a flag for each changed field into editBit. uPLoadSettingInfo reads those
 * fields and sends editBit as the mark. On confirmed success it stores the radius so that initData
 * can show it next time. Once a reply is parsed, every branch closes the activity.
 */
package com.pelmevex.zozo.activity.comeAcross;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.util.SharedPreferenceUtils;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.MySeekBar;
import com.pelmevex.zozo.view.RangeSeekBar;
import com.pelmevex.zozo.view.TitleBar;

import java.util.HashMap;

import org.json.JSONObject;

public class ComeAcrossMeSetting extends BaseActivity implements View.OnClickListener
{

    private LinearLayout restoreSetting;
    private TextView     tv_RestoreSetting, mDistance;
    private TextView     minAge, maxAge;
    private RangeSeekBar seekbar1, seekbar2;
    /**
     * mRadius stays 0 until seekbar1 reports a change. min_age and max_age stay 0 until the user
     * drags seekbar2, and a 0 age is sent as an empty string.
     */
    private int          mRadius, min_age, max_age;
    private static String TAG          = "ComeAcrossMeSetting";
    /**
     * Each flag is a separate single bit, so they can be ORed into editBit without clashing.
     * Editing the radius and the ages gives 0x40000 | 0x80000 | 0x100000 = 0x1C0000.
     */
    private final int     OY_RADIUS    = 0x40000;
    private final int     OY_AGEMIN    = 0x80000;
    private final int     OY_AGEMAX    = 0x100000;
    private MySeekBar mSeekBar;
    /**
     * Bitmask of the fields edited since onCreate, which resets it to 0; uPLoadSettingInfo sends
     * it as mark.
     */
    private int editBit;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        editBit = 0;
        setContentView(R.layout.activity_comeacross_self_setting);
        initTitleBar();
        // initView must run before initData and initEvent, which use the views it looks up. The
        // slider defaults set in initView are applied before any listener is attached, so they are
        // not counted as edits.
        initView();
        initData();
        initEvent();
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

                ComeAcrossMeSetting.this.finish();
            }
        });

        titleBar.setTitle("遇见设置");
        titleBar.setTitleColor(Color.WHITE);

        titleBar.setActionTextColor(Color.WHITE);
    }

    private void initView()
    {
        restoreSetting = (LinearLayout) findViewById(R.id.meet_info_restore);
        tv_RestoreSetting = (TextView) findViewById(R.id.tv_restore_meet_setting);
        tv_RestoreSetting.setTextColor(Color.WHITE);
        mDistance = (TextView) findViewById(R.id.tv_range_distance);
        minAge = (TextView) findViewById(R.id.tv_comeacross_setting_minage);
        maxAge = (TextView) findViewById(R.id.tv_comeacross_setting_maxage);
        seekbar1 = (RangeSeekBar) findViewById(R.id.seekbar1);
        seekbar1.setValue(90.0F);
        seekbar2 = (RangeSeekBar) findViewById(R.id.seekbar2);
        seekbar2.setValue(18.0F, 30.0F);

    }

    private void initData()
    {
        // The stored range is the bare radius number written after a successful upload. Before any
        // save, the empty default leaves the label blank.
        String distanceRange = SharedPreferenceUtils.getValue(this, "ComeAcrossSetting", "Range", "");
        Log.e(TAG, "S中距离范围是" + distanceRange);

        mDistance.setText(distanceRange + "");
    }

    private void setValueEdited(int bit)
    {
        // OR keeps earlier flags, so editing one field again leaves the mask unchanged, and no bit
        // is cleared while the activity lives.
        editBit = (editBit | bit);
    }

    private void initEvent()
    {

        restoreSetting.setOnClickListener(this);

        seekbar1.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener()
        {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser)
            {
                // The cast truncates, so 12.9 becomes 12 km. This listener does not check
                // isFromUser, so any change it reports marks the radius as edited.
                mRadius = (int) leftValue;
                seekbar1.setProgressDescription(mRadius + "KM");
                setValueEdited(OY_RADIUS);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft)
            {


            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser)
            {
                mRadius = (int) leftValue;
                // The thumb text follows every change, but this label is updated, with a KM
                // suffix, only when the drag ends.
                mDistance.setText(mRadius + " KM");
            }
        });

        seekbar2.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener()
        {

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser)
            {
                // Only user drags count; changes made in code leave the ages and editBit
                // untouched.
                if (isFromUser)
                {
                    // Unlike the radius cast, Math.round goes to the nearest value, so 24.6
                    // becomes 25. Both bounds are flagged together even if only one thumb moved.
                    min_age = Math.round(leftValue);
                    minAge.setText(min_age + "");
                    max_age = Math.round(rightValue);
                    maxAge.setText(max_age + "");
                    seekbar2.setLeftProgressDescription(min_age + "");
                    seekbar2.setRightProgressDescription(max_age + "");
                    setValueEdited(OY_AGEMIN | OY_AGEMAX);
                }

            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft)
            {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser)
            {

            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.meet_info_restore:

               uPLoadSettingInfo();
                break;
            default:
                break;
        }
    }

    private void uPLoadSettingInfo()
    {
        HashMap<String, Object> params = new HashMap<>();
        // The profile text fields are sent empty alongside the meet settings. name comes from the
        // stored nickname, or is empty if none is stored.
        params.put("type","updateuser");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session",Login.instance().websession);

        String name = SharedPreferenceUtils.getValue(this,"ComeAcrossSetting","NickName","");
        params.put("name",name);

        params.put("slogan","");
        params.put("job","");
        params.put("area","");
        params.put("college","");
        params.put("education","");
        params.put("hometown","");
        params.put("figure","");
        params.put("skincolor","");
        params.put("marriage","");
        params.put("emotion","");
        params.put("radius",mRadius);
        params.put("ageleft",min_age == 0 ? "" : min_age);
        params.put("ageright",max_age == 0 ? "" : max_age);
        params.put("fsex",1);
        params.put("mark",editBit);
        Log.e(TAG,"擦肩设置： " + params);

        WebMgr.instance().request_Meet(params, new WebMgrCompletion()
        {
            @Override
            public void parseJson(JSONObject json, int status)
            {
                // status 0 is the transport result. The server's own status field must also be 1
                // before the radius is saved and the success toast is shown.
                if (status==0)
                {
                    int code = json.optInt("status");
                    if (code == 1)
                    {
                        // Saves mRadius as a plain number string, which initData shows on the next
                        // visit.
                        SharedPreferenceUtils.putValue(ComeAcrossMeSetting.this,"ComeAcrossSetting","Range",mRadius+"");
                        showMiddleToast("保存成功...");
                        ComeAcrossMeSetting.this.finish();
                    }
                    else
                    {
                        ComeAcrossMeSetting.this.finish();
                    }
                }
                else
                {
                    ComeAcrossMeSetting.this.finish();
                }


            }

            @Override
            public void done()
            {

            }
        });


    }
}
