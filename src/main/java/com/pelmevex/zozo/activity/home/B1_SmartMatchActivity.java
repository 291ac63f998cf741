/*
 * Lists smart-match results (people, companies and goods) held in the session's smartmatchBuf, and
 * lets the user open or prune them. The "need" extra picks the list: 1 shows dataSource_need, 2
 * shows dataSource_supply, and any other value shows nothing. loadDatasource copies the chosen
 * buffer list into dataSource and refreshes the adapter. It runs on start, after a server fetch
 * has been appended to the buffer, on a location-update event, and after any removal from a
 * long-press menu. Row, avatar and long-press callbacks arrive from the adapter as HomePost
 * objects and are dispatched on hptype.
 */
package com.pelmevex.zozo.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baoyz.actionsheet.ActionSheet;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.BusineesOPActivity;
import com.pelmevex.zozo.adapter.NearByAdapter;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.event.MsgMgrEvent;
import com.pelmevex.zozo.interf.AvatarListCellListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Home.GoodsPost;
import com.pelmevex.zozo.model.Home.HomePost;
import com.pelmevex.zozo.model.Home.NearbyEnt;
import com.pelmevex.zozo.model.Home.NearbyPerson;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The adapter reports row taps, long presses and avatar taps through AvatarListCellListener;
 * View.OnClickListener handles the R.id.hangye view.
 */
public class B1_SmartMatchActivity extends BaseActivity implements AvatarListCellListener, View.OnClickListener {

    /**
     * Intent key for need; a missing extra reads as 0, which loads no rows.
     */
    public static String EXTRA_NEED = "need";


    ListView listView;
    int need;

    private NearByAdapter adapter;
    /**
     * True while a server fetch is running, so webUpdateData skips new calls; only the response
     * callback clears it.
     */
    private boolean       bIsWebFetching;
    /**
     * Rebuilt from the buffer on each loadDatasource; the adapter receives this same list through
     * its constructor and through resetData.
     */
    private List<HomePost> dataSource = new ArrayList<>();
    /**
     * Assigned the buffer's own list objects rather than copies, so removals in onCellClick change
     * the unread state kept in smartmatchBuf.
     */
    List<Long> unreedlist;
    List<Long> unreedlist_need;
    /**
     * Empty-state view, toggled by initData.
     */
    LinearLayout layout_no_data;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.b1_activity_smart_match);
        need = getIntent().getIntExtra(EXTRA_NEED, 0);
        initView();
        EventBus.getDefault().register(this, 170);
    }

    /**
     * Shows the empty-state layout when dataSource has no rows and hides it otherwise; it has to
     * follow any change to dataSource.
     */
    private void initData() {
        if (dataSource.size() == 0) {
            layout_no_data.setVisibility(View.VISIBLE);
        }
        else {
            layout_no_data.setVisibility(View.GONE);
        }
    }


    /**
     * The back button only finishes the screen and sets no result.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) this.findViewById(R.id.title_bar);

        titleBar.setLeftImageResource(R.drawable.title_back);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                B1_SmartMatchActivity.this.finish();
            }
        });
        titleBar.setTitle("智能匹配");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setActionTextColor(Color.WHITE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (need == 2) {
            Login.instance().smartmatchBuf().clearUnreads();
        }else {
            Login.instance().smartmatchBuf().clearUnreadn();
        }
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Order matters here. The adapter is attached before loadDatasource so resetData reaches it,
     * and the cached rows are shown before webUpdateData asks the server for more.
     */
    private void initView() {
        listView = (ListView) findViewById(R.id.listView);
        layout_no_data = (LinearLayout) findViewById(R.id.layout_no_data);

        SettingMgr.instance(this).checkUploadLocation(false);

        bIsWebFetching = false;
        unreedlist=Login.instance().smartmatchBuf().dataSource_unread_supply;
        unreedlist_need=Login.instance().smartmatchBuf().dataSource_unread_need;

        // need 1 pairs the rows with the need unread list; every other value gets the supply
        // unread list.
        if (need==1) {
            adapter = new NearByAdapter(this, this, dataSource,unreedlist_need,true);
        } else{
             adapter = new NearByAdapter(this, this, dataSource,unreedlist,true);
        }
        listView.setAdapter(adapter);

        initTitleBar();
        loadDatasource();
        webUpdateData();
        initData();
    }

    /**
     * EventBus calls this on the main thread. Only MME_DIDUPDATELOCATION is handled, and it
     * reloads from the local buffer without a new server request.
     */
    public void onEventMainThread(MsgMgrEvent event) {
        switch (event.event) {
            case MME_DIDUPDATELOCATION:    //上传自身座标完成
            {
                Log.d("[ZOZO]", "HOME:更新坐标");
                loadDatasource();
            }
            break;
        }
    }

    /**
     * Replaces dataSource with the buffer list chosen by need, then refreshes the adapter and the
     * empty view. For example, need 2 with three supply posts gives three rows and hides the empty
     * layout, while need 0 always gives none and shows it.
     */
    private void loadDatasource() {
        dataSource.clear();

        if (need==1) {
            if (Login.instance().smartmatchBuf().dataSource_need.size() > 0) {

                for (HomePost hp : Login.instance().smartmatchBuf().dataSource_need) {
                    dataSource.add(hp);
                }
            }
        }else if (need==2){
            if (Login.instance().smartmatchBuf().dataSource_supply.size() > 0) {

                for (HomePost hp : Login.instance().smartmatchBuf().dataSource_supply) {
                    dataSource.add(hp);
                }
            }
        }



        if (adapter != null) {
            adapter.resetData(dataSource);
            adapter.notifyDataSetChanged();

        }
        initData();

    }


    @Override
    public void onCellClick(Object data, View view) {
        HomePost hp = (HomePost) data;
        if (hp != null) {
            switch (hp.hptype) {
                case 2: {    //附近的人
                    NearbyPerson np = (NearbyPerson) hp.pdata;
                    if (np != null) {
                        Helper.gotoUserInfo(np.globalkey, this, false);

                        if (need==1) {
                            // Boxing into Long makes List.remove take the remove(Object) overload,
                            // so the entry is removed by value rather than by index.
                            unreedlist_need.remove(Long.valueOf(np.globalkey));
                        }else{
                            unreedlist.remove(Long.valueOf(np.globalkey));
                        }
                    }

                    // Runs even when pdata is null, so the row is redrawn either way.
                    adapter.notifyDataSetChanged();

                }
                break;

                case 4: {    //商品
                    GoodsPost gp = (GoodsPost) hp.pdata;
                    if (gp != null) {
                        Intent intent = new Intent(this, B4_2_GoodsDetailActivity.class);
                        Bundle bundle = new Bundle();
                        // The whole GoodsPost travels as a Serializable extra under "goodspost".
                        bundle.putSerializable("goodspost", gp);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
                break;
                default: {

                }
            }

        }
    }



    /**
     * Opens BusineesOPActivity; reached from onClick on the R.id.hangye view.
     */
    void hangye() {

        Intent i = new Intent(this,BusineesOPActivity.class);
        startActivity(i);
    }

    @Override
    public void onCellLongPressed(Object data, final View view) {
        HomePost post = (HomePost) data;
        if (post != null) {
            switch (post.hptype) {
                case 2: {    //附近的人
                    final NearbyPerson np = (NearbyPerson) post.pdata;
                    if (np != null) {
                        ActionSheet.createBuilder(this, getSupportFragmentManager())
                                .setCancelButtonTitle(getString(R.string.btn_dialog_cancel))
                                .setOtherButtonTitles(getString(R.string.home_sm_nomatch_person))
                                .setCancelableOnTouchOutside(true)
                                .setListener(new ActionSheet.ActionSheetListener() {
                                    @Override
                                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                        // There is only one other button, so index is not checked.
                                        showDialog(
                                                getString(R.string.dlg_title_hint),
                                                getString(R.string.home_sm_nomatch_person_hint),
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        B1_SmartMatchActivity.super.cancelAlertDialog();
                                                        Login.instance().smartmatchBuf().blacklistPerson(np.globalkey);
                                                        loadDatasource();
                                                    }
                                                },
                                                null
                                        );
                                    }

                                    @Override
                                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                                    }
                                }).show();
                    }
                }
                break;

                case 3: {    //附近的企业
                    final NearbyEnt ne = (NearbyEnt) post.pdata;
                    if (ne != null) {
                        ActionSheet.createBuilder(this, getSupportFragmentManager())
                                .setCancelButtonTitle(getString(R.string.btn_dialog_cancel))
                                .setOtherButtonTitles(getString(R.string.txt_common_del), getString(R.string.sm_action_ent_nomore_match))
                                .setCancelableOnTouchOutside(true)
                                .setListener(new ActionSheet.ActionSheetListener() {
                                    @Override
                                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                        // Index 0 is delete and skips confirmation; index 1 asks
                                        // first and then blacklists the company.
                                        if (index == 0) {
                                            Login.instance().smartmatchBuf().removeAEntData(ne.comid);
                                            loadDatasource();
                                        } else if (index == 1) {
                                            showDialog(
                                                    getString(R.string.dlg_title_hint),
                                                    getString(R.string.sm_action_ent_nomore_match_hint),
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            B1_SmartMatchActivity.super.cancelAlertDialog();
                                                            Login.instance().smartmatchBuf().blacklistEnt(ne.comid);
                                                            loadDatasource();
                                                        }
                                                    },
                                                    null
                                            );
                                        }
                                    }

                                    @Override
                                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                                    }
                                }).show();
                    }
                }
                break;
                case 4: {    //商品
                    final GoodsPost gp = (GoodsPost) post.pdata;
                    if (gp != null) {
                        ActionSheet.createBuilder(this, getSupportFragmentManager())
                                .setCancelButtonTitle(getString(R.string.btn_dialog_cancel))
                                .setOtherButtonTitles(getString(R.string.txt_common_del))
                                .setCancelableOnTouchOutside(true)
                                .setListener(new ActionSheet.ActionSheetListener() {
                                    @Override
                                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                        // The single delete button asks for confirmation before
                                        // removing the goods entry by gid.
                                        showDialog(
                                                getString(R.string.dlg_title_hint),
                                                getString(R.string.home_sm_nomatch_person_hint),
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        B1_SmartMatchActivity.super.cancelAlertDialog();
                                                        Login.instance().smartmatchBuf().removeAGoods(gp.gid);
                                                        loadDatasource();
                                                    }
                                                },
                                                null
                                        );
                                    }

                                    @Override
                                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                                    }
                                }).show();
                    }
                }
                break;
                default: {

                }
            }

        }
    }

    @Override
    public void onAvatarClick(Object data, View view) {
        HomePost hp = (HomePost) data;
        if (hp != null) {
            switch (hp.hptype) {
                case 2: {    //附近的人
                    NearbyPerson np = (NearbyPerson) hp.pdata;
                    if (np != null) {
                        Helper.gotoUserInfo(np.globalkey, this, false);
                    }

                }
                break;

                case 4: {    //商品
                    GoodsPost gp = (GoodsPost) hp.pdata;
                    if (gp != null) {
                        Helper.gotoUserInfo(gp.globalkey, this, false);

                    }
                }
                break;
                default: {

                }
            }
        }
    }


    //从服务器更新数据
    private void webUpdateData() {

        // Fetches "firstpage2" results for the current location, passing lastid_need from the
        // buffer whatever the value of need. The flag blocks overlapping calls and is cleared at
        // the start of the response, so any reply allows the next fetch. On status 1 the reply is
        // appended to the buffer and the list reloaded; failures are dropped without a message.
        if (bIsWebFetching) {
            return;
        }

        bIsWebFetching = true;

        HashMap<String, Object> param = new HashMap<>();
        param.put("type", "firstpage2");
        param.put("globalkey", Login.instance().globalkey);
        param.put("session", Login.instance().websession);
        param.put("latitude", SettingMgr.instance(this).currentLocation.latitude);
        param.put("longitude", SettingMgr.instance(this).currentLocation.longitude);
        param.put("lastid",  Login.instance().smartmatchBuf().lastid_need);
            WebMgr.instance().request_LBSActionWithZip(param, new WebMgrCompletion() {
                @Override
                public void parseJson(org.json.JSONObject json, int error) {
                    bIsWebFetching = false;
                    if (error == 0) {
                        int status = json.optInt("status");

                        if (status == 1) {
                            //数据加入缓存
                            Login.instance().smartmatchBuf().appendData(json);
                            // Reloading from the buffer makes the appended rows visible and
                            // updates the empty layout.
                            loadDatasource();

                            return;
                        }
                    }
                }
                @Override
                public void done() {

                }
            }
            );

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.hangye) {

            hangye();

        }
    }
}
