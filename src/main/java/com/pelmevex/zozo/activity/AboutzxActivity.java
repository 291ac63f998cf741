/*
 * Draws a title bar whose back action closes the screen, and three rows for about, update check
 * and feedback. The about and feedback rows open AboutActivity and FeedbackActivity. The update
 * row calls AppUpdateUtil.checkVersion with mHandler and message code 1. When message 1 arrives
 * and the installed build is not the latest, the handler starts the download and stores the
 * current time under "updatetime".
 */
package com.pelmevex.zozo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.util.AppUpdateUtil;
import com.pelmevex.zozo.activity.util.PreferencesUtil;
import com.pelmevex.zozo.view.TitleBar;

public class AboutzxActivity extends Activity {

    RelativeLayout relativeLayoutGy,relativeLayoutFx,relativeLayoutYj;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutzx);
        initTitleBar();
        initView();

    }


    private void initView(){
        // Field names and ids do not line up: the checkupdate2 row opens the about screen and the
        // checkupdate row runs the update check.
        relativeLayoutGy = (RelativeLayout) findViewById(R.id.checkupdate2);
        relativeLayoutFx = (RelativeLayout) findViewById(R.id.checkupdate);
        relativeLayoutYj = (RelativeLayout) findViewById(R.id.feedback);
        relativeLayoutGy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutzxActivity.this,AboutActivity.class);
                startActivity(intent);
            }
        });
        relativeLayoutFx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code 1 passed here is the msg.what value that handleMessage reacts to.
                AppUpdateUtil.checkVersion(AboutzxActivity.this, mHandler, 1, false);
            }
        });
        relativeLayoutYj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutzxActivity.this,FeedbackActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftImageResource(R.drawable.title_back);//返回按钮
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle("关于掌信云");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread creating the activity, so
     * handleMessage runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    // A false result means a newer version exists, so the download starts and the
                    // time in epoch milliseconds is saved; other message codes are ignored.
                    boolean isUpdate = AppUpdateUtil.isLastVersion(AboutzxActivity.this);
                    if(!isUpdate){
                        AppUpdateUtil.newInstance(AboutzxActivity.this).downloadFile(AboutzxActivity.this);
                        PreferencesUtil.put(AboutzxActivity.this,"updatetime",System.currentTimeMillis());
                        break;
                    }
                    break;
            }
        }
    };
}
