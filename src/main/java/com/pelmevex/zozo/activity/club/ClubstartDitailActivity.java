/*
 * Fetches the signed-in member's membership tiers once when the screen is created and shows up to
 * three tiers (V1, V2, V3), each with its length in days and its start and end times. onCreate
 * loads the layout, initView binds the views and wires the card tap, then sendRequest posts a
 * "memplist" request through WebMgr using the login's globalkey and session. The callback shows
 * each tier row whose end is later than the time this activity was built and whose span is
 * positive. Status 1032 shows the no-data layout, and any other status shows a failure toast.
 */
package com.pelmevex.zozo.activity.club;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class ClubstartDitailActivity extends BaseActivity implements View.OnClickListener {
    private TextView grade, grade2, grade3;
    private TextView day, day2, day3;
    private TextView start, start2, start3;
    private TextView end, end2, end3;
    private LinearLayout vvv1, vvv2, vvv3, moneyLinearLayou, DataLinearLayout;
    /**
     * Set once when the instance is constructed, not when the response arrives, so every tier is
     * judged against this moment in milliseconds.
     */
    private long current = System.currentTimeMillis(); //当前时间


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The up arrow enabled here is handled in onOptionsItemSelected by closing the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_club_ditail);
        setTitle("会员详情");
        initView();
        // Must run after initView, because the response callback writes into the views bound
        // there.
        sendRequest();
    }


    //初始化
    private void initView() {
        grade = (TextView) findViewById(R.id.grade);
        day = (TextView) findViewById(R.id.dayv2);
        start = (TextView) findViewById(R.id.start222);
        end = (TextView) findViewById(R.id.start22);
        vvv1 = (LinearLayout) findViewById(R.id.v1v1);
        grade2 = (TextView) findViewById(R.id.gradev2);
        day2 = (TextView) findViewById(R.id.day);
        start2 = (TextView) findViewById(R.id.start);
        end2 = (TextView) findViewById(R.id.start2v3);
        vvv2 = (LinearLayout) findViewById(R.id.v2v2);
        grade3 = (TextView) findViewById(R.id.gradev3);
        day3 = (TextView) findViewById(R.id.dayv3);
        start3 = (TextView) findViewById(R.id.startv3);
        end3 = (TextView) findViewById(R.id.start2);
        vvv3 = (LinearLayout) findViewById(R.id.v3v3);
        moneyLinearLayou = (LinearLayout) findViewById(R.id.visitingcard);
        DataLinearLayout = (LinearLayout) findViewById(R.id.layout_no_data);

        // Only the card gets this listener, so in onClick only the visitingcard branch does
        // anything; the other cases have empty bodies.
        moneyLinearLayou.setOnClickListener(this);

    }

    //监听
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.day:
                break;
            case R.id.grade:
                break;
            case R.id.start:
                break;
            case R.id.visitingcard:
                // Finishing after the start removes this detail screen from the back stack, so
                // Back from the club center skips it.
                startActivity(new Intent(ClubstartDitailActivity.this, ClubcenterActivity.class));
                finish();
                break;
        }
    }

    //请求会员信息
    private void sendRequest() {
        // Turned off at the top of parseJson for every result, including a nonzero error_code,
        // which otherwise leaves the screen unchanged.
        showProgressBar(true);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "memplist");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        Log.d("[ZOZO]", "投票 params type:" + params.get("type"));
        // done() is empty; all handling happens in parseJson.
        WebMgr.instance().request_roomdiscuz(params, new WebMgrCompletion() {
            @Override
            public void done() {

            }

            @Override
            public void parseJson(JSONObject jsonObj, int error_code) {
                showProgressBar(false);
                if (error_code == 0) {
                    int status = jsonObj.optInt("status");
                    switch (status) {
                        case 1: {
                            // optLong yields 0 for a missing key, so a tier without an end time
                            // fails its check below and stays unshown.
                            JSONObject dataObj = jsonObj.optJSONObject("data");
                            long l1start = dataObj.optLong("l1start");
                            long l1end = dataObj.optLong("l1end");
                            long l2start = dataObj.optLong("l2start");
                            long l2end = dataObj.optLong("l2end");
                            long l3start = dataObj.optLong("l3start");
                            long l3end = dataObj.optLong("l3end");
                            // Server times are in seconds and current is in milliseconds, hence
                            // the factor 1000; for example, an end of 1500 seconds becomes 1500000
                            // ms before the comparison.
                            if (l1end * 1000 > current) {
                                //V1
                                long Ctime = l1end - l1start;
                                // Uses the device's default locale and time zone, with minutes as
                                // the finest unit shown.
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                // A span of zero or less hides the tier even when its end time is
                                // still in the future.
                                if (Ctime > 0) {
                                    vvv1.setVisibility(View.VISIBLE);
                                    // The card becomes visible as soon as any tier is shown; each
                                    // tier's branch sets it independently.
                                    moneyLinearLayou.setVisibility(View.VISIBLE);
                                    // Integer division truncates partial days: a span of 2592000
                                    // seconds gives 30 and shows "30天", while 129600 seconds (1.5
                                    // days) gives 1.
                                    int datel1 = (int) (Ctime / (60 * 60 * 24));
                                    grade.setText("V1");
                                    day.setText(datel1 + "天");
                                    // Appending "000" builds the millisecond value as text, so
                                    // 1500 becomes "1500000", which DataUtil.getLong turns into
                                    // the Date argument.
                                    String d1 = l1start + "000";
                                    String d2 = l1end + "000";
                                    String l1sta = formatter.format(new Date(DataUtil.getLong(d1, 0)));
                                    String l1en = formatter.format(new Date(DataUtil.getLong(d2, 0)));

                                    start.setText("" + l1sta);
                                    end.setText("" + l1en);
                                }
                            }
                            // V2 follows the same rules as V1 and is checked separately, so more
                            // than one tier can be shown at the same time.
                            if (l2end * 1000 > current) {

                                long Ctime2 = l2end - l2start;
                                if (Ctime2 > 0) {
                                    vvv2.setVisibility(View.VISIBLE);
                                    moneyLinearLayou.setVisibility(View.VISIBLE);
                                    int datel2 = (int) (Ctime2 / (60 * 60 * 24));
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                    grade2.setText("V2");
                                    day2.setText(datel2 + "天");
                                    String d3 = l2start + "000";
                                    String d4 = l2end + "000";
                                    String l2sta = formatter.format(new Date(DataUtil.getLong(d3, 0)));
                                    String l2en = formatter.format(new Date(DataUtil.getLong(d4, 0)));

                                    start2.setText("" + l2sta);
                                    end2.setText("" + l2en);

                                }
                            }

                            // V3 repeats the same expiry and span checks and formats its times in
                            // the same way.
                            if (l3end * 1000 > current) {
                                long Ctime3 = l3end - l3start;
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                if (Ctime3 > 0) {
                                    vvv3.setVisibility(View.VISIBLE);
                                    moneyLinearLayou.setVisibility(View.VISIBLE);
                                    int datel3 = (int) (Ctime3 / (60 * 60 * 24));
                                    grade3.setText(" V3");
                                    day3.setText(datel3 + "天");
                                    String d5 = l3start + "000";
                                    String d6 = l3end + "000";
                                    String l3sta = formatter.format(new Date(DataUtil.getLong(d5, 0)));
                                    String l3en = formatter.format(new Date(DataUtil.getLong(d6, 0)));

                                    start3.setText(l3sta);
                                    end3.setText(l3en);

                                }
                            }
                        }
                        break;
                        // 1032 shows the no-data layout and sets no tier row.
                        case 1032: {
                            DataLinearLayout.setVisibility(View.VISIBLE);


                        }
                        break;
                        default:
                            // Any other status, 0 included, ends with the send_feedback_faild
                            // toast.
                            showMiddleToast(R.string.send_feedback_faild);
                            break;
                    }
                }
            }
        });
    }
}
