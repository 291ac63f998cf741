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
        registerCloseReceiver(this, mCloseReceiver, new IntentFilter(RECEIVER_ACTION_FINISH_A));
    }

    /**
     * Registers a receiver of the app's own close action. From Android 14 on, such a receiver must
     * say that other apps can't reach it.
     */
    public static void registerCloseReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mCloseReceiver);
        super.onDestroy();
    }
}
