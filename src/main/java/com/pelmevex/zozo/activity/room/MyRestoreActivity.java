package com.pelmevex.zozo.activity.room;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.TitleBar;

/**
 * 我的收藏 screen. The list view is found, but nothing in this class fills it.
 */
public class MyRestoreActivity extends BaseActivity {

    private static String TAG = MyRestoreActivity.class.getSimpleName();
    private ListView restoreListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView and touches no views.
        initDataBase();
        setContentView(R.layout.activity_my_restore);

        initTitleBar();
        initView();
        initData();
        initEvent();

    }

    private void initDataBase() {
        String fileName = Login.instance().globalkey + "Collectiion.db";

    }

    private void initTitleBar() {
        TitleBar restoreTitleBar = (TitleBar) findViewById(R.id.title_bar);
        restoreTitleBar.setLeftImageResource(R.drawable.title_back);
        restoreTitleBar.setLeftText("返回");
        restoreTitleBar.setLeftTextColor(Color.WHITE);
        // The back button only finishes this activity.
        restoreTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        restoreTitleBar.setTitle("我的收藏");
        restoreTitleBar.setTitleColor(Color.WHITE);
        restoreTitleBar.setDividerColor(Color.GRAY);

    }

    private void initView() {
        restoreListView = (ListView)findViewById(R.id.list_view_restore);
    }

    private void initData() {

    }

    private void initEvent() {

    }
}
