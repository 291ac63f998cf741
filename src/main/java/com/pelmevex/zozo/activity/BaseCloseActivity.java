package com.pelmevex.zozo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * Base of the steps of a multi-screen flow: each one closes when the last step broadcasts
 * "receiver_action_finish_a".
 */
public class BaseCloseActivity extends BaseActivity {
    public static final String RECEIVER_ACTION_FINISH_A = "receiver_action_finish_a";

    private BroadcastReceiver mCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (RECEIVER_ACTION_FINISH_A.equals(intent.getAction())) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Android 14 on, a receiver of the app's own action must say that other apps can't reach it.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mCloseReceiver, new IntentFilter(RECEIVER_ACTION_FINISH_A), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mCloseReceiver, new IntentFilter(RECEIVER_ACTION_FINISH_A));
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mCloseReceiver);
        super.onDestroy();
    }
}
