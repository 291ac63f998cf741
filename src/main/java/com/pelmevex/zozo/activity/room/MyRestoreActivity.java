/*
 * Shows the logged-in account's favourites as a plain text list. onCreate sets up the title bar
 * and finds the list view, then initData requests the favourites with the user's globalkey and
 * session. The reply callback fills the list with the content string of each entry.
 */
package com.pelmevex.zozo.activity.room;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.TitleBar;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的收藏 screen: the account's favourites (saved with func.php addfavorite), newest first.
 */
public class MyRestoreActivity extends BaseActivity {

    private static String TAG = MyRestoreActivity.class.getSimpleName();
    private ListView restoreListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView because it only uses the login data and no views.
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
        // The back arrow and its text close the screen.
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
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The type "favorite" selects the listing request, and globalkey and session identify the
        // user.
        params.put("type", "favorite");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        WebMgr.instance().request_FuncCollectWithZip(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int id) {
                // A failed request (non-zero id) or a status other than 1 leaves the list empty
                // without any message.
                if (id != 0 || json.optInt("status") != 1) {
                    return;
                }
                JSONArray data = json.optJSONArray("data");
                ArrayList<String> items = new ArrayList<String>();
                // When the data array is absent the loop adds nothing, and a missing content field
                // becomes an empty string through optString.
                for (int i = 0; data != null && i < data.length(); i++) {
                    items.add(data.optJSONObject(i).optString("content"));
                }
                // Each reply replaces the adapter, and simple_list_item_1 shows each string as a
                // single row of text.
                restoreListView.setAdapter(new ArrayAdapter<String>(MyRestoreActivity.this,
                        android.R.layout.simple_list_item_1, items));
            }

            @Override
            public void done() {
            }
        });
    }

    private void initEvent() {

    }
}
