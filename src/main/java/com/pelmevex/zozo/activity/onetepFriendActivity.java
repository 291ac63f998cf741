/*
 * Shows a three-column grid of users passed in by the caller, lets the viewer filter them by sex
 * from an action sheet, and opens D3_2_AuthFriendActivity with every user. The user list arrives
 * as the "list" extra in onCreate and must be read before initView, because initView builds the
 * adapter from it. Filtering fills a separate screeninglist, so the field list stays whole, and
 * list is what the button sends. The activity registers with EventBus in onCreate, unregisters in
 * onDestroy, and closes on an ADDFRIENTD event.
 */
package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baoyz.actionsheet.ActionSheet;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.adapter.addFriendAdapter;
import com.pelmevex.zozo.event.SetEvent;
import com.pelmevex.zozo.model.User;
import com.pelmevex.zozo.view.TitleBar;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class onetepFriendActivity extends AppCompatActivity {

    private List<User> list = new ArrayList<>();
    /**
     * Holds the filtered subset for the adapter; it is cleared and refilled on each filter choice
     * rather than replaced.
     */
    private List<User> screeninglist = new ArrayList<>();
    private RecyclerView recyclerView;
    private int width;
    private Button button;
    private Intent intent;
    private addFriendAdapter adapter;
    private ImageView mCollectView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onetep_friend);
        intent = getIntent();
        // If the extra is absent, getSerializableExtra returns null and this replaces the empty
        // default list with null.
        list = (ArrayList<User>) intent.getSerializableExtra("list");
        EventBus.getDefault().register(this);
        initView();
        initTitleBar();
    }

    private void initTitleBar() {
        final TitleBar bar = (TitleBar) findViewById(R.id.title_bar);
        bar.setLeftImageResource(R.drawable.title_back);
        bar.setLeftText("返回");
        bar.setLeftTextColor(Color.WHITE);
        bar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bar.setTitle("要添加的人");
        bar.setTitleColor(Color.WHITE);
        bar.setActionTextColor(Color.WHITE);
        mCollectView = (ImageView) bar.addAction(new TitleBar.ImageAction(R.drawable.ic_action_common) {
            @Override
            public void performAction(View view) {
                onCreateActionBarMenu("女生", "男生", "全部");
            }
        });
    }

    private void initView() {
        // Subtracts 180 from the screen width, then splits the rest across the three grid columns,
        // e.g. 1080 px gives (1080 - 180) / 3 = 300.
        width = (ZozoApp.sWidthPix - 180) / 3;
        recyclerView = (RecyclerView) findViewById(R.id.recycleview);
        button = (Button) findViewById(R.id.button);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new addFriendAdapter(list, width,this);
        recyclerView.setAdapter(adapter);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins every globalkey with commas and no trailing comma, e.g. keys a, b, c give
                // "a,b,c"; an empty list gives "".
                StringBuffer id = new StringBuffer();
                for (int i = 0;i < list.size();i++){
                    Log.e("[ZOZO]","JKJKJKK"+list.get(i).jifen);
                    if (i == list.size()-1)id.append(list.get(i).globalkey);
                    else id.append(list.get(i).globalkey+",");
                }
                Intent intent = new Intent(onetepFriendActivity.this,D3_2_AuthFriendActivity.class);
                intent.putExtra("curUser", id.toString());
                Bundle bundle = new Bundle();
                // Sends the full list, not the filtered one, next to the joined id string.
                bundle.putSerializable("list", (Serializable) list);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Only swaps the field; the adapter keeps the list it was built with until setList is called
     * on it.
     */
    public void setList(List<User> list){
        this.list = list;
    }

    /**
     * EventBus runs methods named onEventMainThread on the main thread; only ADDFRIENTD closes the
     * screen, and other values are ignored.
     */
    public void onEventMainThread(SetEvent event) {
        switch (event) {
            case ADDFRIENTD:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so the bus stops delivering events to this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    public void onCreateActionBarMenu(String... buttonTitles) {
        ActionSheet.Builder builder = ActionSheet.createBuilder(this, getSupportFragmentManager());
        builder.setCancelableOnTouchOutside(true);
        builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
        builder.setOtherButtonTitles(buttonTitles);
        builder.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                // Index follows the title order given in initTitleBar: 0 keeps users with sex 1, 1
                // keeps sex 0, and 2 keeps everyone. A user with any other sex value appears only
                // under 2.
                switch (index) {
                    case 0:// 筛选女生
                        screeninglist.clear();
                        screeninglist.addAll(list);
                        // Removes through the iterator so the list can shrink during the loop
                        // without a ConcurrentModificationException.
                        for (Iterator iterator = screeninglist.iterator();iterator.hasNext();){
                            User music = (User) iterator.next();
                            if ( music.sex != 1)iterator.remove();
                        }
                        break;
                    case 1:// 筛选男生
                        screeninglist.clear();
                        screeninglist.addAll(list);
                        for (Iterator iterator = screeninglist.iterator();iterator.hasNext();){
                            User music = (User) iterator.next();
                            if ( music.sex != 0)iterator.remove();
                        }
                        break;
                    case 2:// 全部
                        screeninglist.clear();
                        screeninglist.addAll(list);
                        break;
                }
                Log.e("[ZOZO]","SCREENINGLIST"+screeninglist.size()+"    "+list.size());
                // Passes the same screeninglist instance every time, so the adapter sees its
                // contents change.
                adapter.setList(screeninglist);
            }
        });
        builder.show();
    }

}
