/*
 * A screen that only shows the activity_my_dream layout, with no logic or data loading of its own.
 */
package com.pelmevex.zozo.activity.dream;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pelmevex.zozo.R;

/**
 * 描述:我的梦想
 */
public class MyDream extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_dream);
    }
}
