/*
 * A launch screen that waits 1.2 seconds and then sends the user on. When the launching intent's
 * data has the query parameter from=h5cs, it sets ZozoApp.showcschat first. On first run,
 * redirectTo opens the guide screen and records in the "config" preferences that it has been
 * shown. On later runs it opens the main screen if auto-login is on and the login screen if not,
 * and it finishes itself in every case.
 */
package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.manager.SettingMgr;

public class StartActivity extends BaseActivity {
    private boolean isNotFirst;
    /**
     * Holds the delayed redirect, which onDestroy cancels so no screen is started after this one
     * is gone.
     */
    private final Handler handler = new Handler();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("[ZOZO]", "StartActivity start");
        setContentView(View.inflate(this, R.layout.start_activity, null));
        
        Intent intent = getIntent();
        String scheme = intent.getScheme();
        Uri data = intent.getData();
        Log.d("[ZOZO]", "oncreate scheme:"+scheme);
        if (data!=null && "h5cs".equals(data.getQueryParameter("from"))) {
            ZozoApp.showcschat=true;
        }

        handler.postDelayed(new Runnable() {
            public void run() {
                redirectTo();
            }
        }, 1200);

    }

    /**
     * 跳转到...
     */
    private void redirectTo(){
        boolean autologin = SettingMgr.instance(StartActivity.this).isAutoLogin();
        SharedPreferences mySharePreferences = getSharedPreferences("config", MODE_PRIVATE);
        // A missing "content" key reads as true, so a fresh install counts as a first run.
        boolean isfirst = mySharePreferences.getBoolean("content", true);
        if(isfirst) {
        	SharedPreferences.Editor editor = mySharePreferences.edit();
        	editor.putBoolean("content", false);
        	// commit writes synchronously, so the flag is saved before the guide screen starts.
        	editor.commit();
	        Intent intent = new Intent(this, GuiderActivity.class);
	        startActivity(intent);
	        finish();
	        return;
        }
        if (autologin) {
            startActivity(new Intent(this, MainActivity.class));
   
        } else {
            startActivity(new Intent(this, A2_LoginActivity.class));
        }
        finish();
        Log.d("[ZOZO]", "StartActivity call MainActivity");
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
