/*
 * Shows a paged, pull-to-refresh list of follow relationships in one of two modes, picked by the
 * "type" intent extra: 1 for "关注我的" and 2 for "关注的主办方". onCreate builds the title bar, list and
 * adapter, then loads the first page through webRequestList. The reply fills dataSource, a list
 * the adapter reads directly, and updates the lastid cursor and the canloadmore flag. The adapter
 * asks the activity for the next page when it draws the last row, and a swipe reloads from the
 * first page. In mode 2 each row opens a menu whose first choice sends an unfollow request and
 * then reloads.
 */
package com.pelmevex.zozo.activity.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.interf.HomeEventListListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.Setting.Checkin;
import com.pelmevex.zozo.view.PagerSlidingTabStrip;
import com.pelmevex.zozo.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as both the swipe listener (onRefresh) and the adapter's HomeEventListListener, so the
 * adapter's end-of-list callback comes back into onPullloadMore here.
 */
public class K9_1_1_AtentionMeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, HomeEventListListener {
    public WorkReportAdapter adapter;
    public PagerSlidingTabStrip mTabStrip;
    public int index = 0;
    /**
     * Never assigned in this class, so it stays 0, and it is only read in log messages.
     */
    public int category;
    private View blankLayout;
    protected ViewPager mViewPager;

    private boolean isLoading = false;
    /**
     * Read once in onCreate with a default of 0; with 0 no "mode" parameter is sent and no title
     * is set.
     */
    private int type;//1关注我的 2关注的主办方

    /**
     * These wrappers use swipeRefreshLayout, which stays null until initRefreshLayout runs; only
     * disableRefreshing checks for null.
     */
    protected final boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    protected final void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Must run after setContentView and before the first request, because the request callback
     * calls swipeRefreshLayout.setRefreshing directly.
     */
    protected final void initRefreshLayout() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.green); // 设置进度条样式
    }

    protected final void disableRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    protected final void enableSwipeRefresh(boolean enable) {
        swipeRefreshLayout.setEnabled(enable);
    }

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Cleared when a page comes back with fewer than 20 items; only onRefresh sets it back to
     * true.
     */
    private boolean canloadmore = true;
    /**
     * Cursor for paging: the fid of the last item of the most recent page, sent as "lastid" on
     * load-more requests.
     */
    private int lastid = 0;
    /**
     * The adapter holds this same list object, so clearing or adding here changes what the
     * ListView shows once it is notified.
     */
    private List<Checkin> dataSource = new ArrayList<Checkin>();
    private int aid;
    private TextView nodataTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meissue);
        // Read before initTitleBar, because the title text depends on it.
        type = getIntent().getIntExtra("type", 0);
        initTitleBar();
        initView();
        initRefreshLayout();
        webRequestList(false);
    }

    /**
     * 根据数据显示或隐藏空白项layout
     */
    private void setBlankLayout() {
        // The empty view is shown only when dataSource has no items; the null check covers a
        // layout that has no layout_no_data view.
        if (blankLayout != null) {
            if (dataSource.size() == 0)
                blankLayout.setVisibility(View.VISIBLE);
            else
                blankLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        Log.d("[ZOZO]", "onRefresh :" + this.category);
        // Re-enables paging before reloading from lastid 0; if a request is already running,
        // webRequestList returns at once and this refresh does nothing.
        this.canloadmore = true;
        webRequestList(false);
    }

    @Override
    public void onPullloadMore() {
        // Also guarded by isLoading inside webRequestList, so repeated last-row draws cannot stack
        // requests.
        if (canloadmore) {
            Log.d("[ZOZO]", "onPullloadMore :" + this.category);
            webRequestList(true);
        }
    }

    /**
     * Attaching the adapter when needed and then refreshing the empty-state view keeps the blank
     * layout in step with dataSource after every load.
     */
    public void loadDataSource() {
        // initView has already set this adapter, so the set normally happens only if the list's
        // adapter was swapped.
        if (listView.getAdapter() != adapter)
            listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        setBlankLayout();
    }


    /**
     * 请求关注列表
     */
    public void webRequestList(final boolean isloadmore) {

        // Allows one list request at a time; only the response callback clears the flag.
        if (this.isLoading)
            return;
        this.isLoading = true;
        this.showProgressBar(true);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "follolist");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        // The mapping is reversed: type 2 sends mode 1 and type 1 sends mode 2.
        if (type == 2)
            params.put("mode", 1);
        else if (type == 1)
            params.put("mode", 2);
        // A fresh load always sends lastid 0, so the server starts from the first page whatever
        // the old cursor was.
        if (isloadmore) {
            params.put("lastid", lastid);
        } else {
            params.put("lastid", 0);
        }
        Log.d("[ZOZO]", "seachRoomRequestList params:" + params);
        WebMgr.instance().request_RoomDiscuWithZip(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int error) {
                // Flags and spinners are reset before the error check, so a failed request also
                // ends the loading state.
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                showProgressBar(false);

                if (error == 0) {
                    Log.d("[ZOZO]", "seachRoomRequestList json:" + json);
                    int status = json.optInt("status");
                    if (status == 1) {
                        // Only a fresh load clears the list, so load-more pages are appended after
                        // the rows already shown.
                        if (!isloadmore) {
                            dataSource.clear();
                        }
                        JSONArray list = json.optJSONArray("data");
                        if (list != null && list.length() > 0) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject jsonData = list.optJSONObject(i);
                                Checkin data = new Checkin();
                                data.fromJson(jsonData);
                                dataSource.add(data);
                                // For a page of 20 items, lastid becomes the fid of the item at
                                // index 19; an empty page leaves lastid unchanged.
                                if (i == list.length() - 1) {
                                    lastid = data.fid;
                                }
                            }
                        }
                        // 20 is taken as a full page: a page of 7 stops paging, while exactly 20
                        // keeps it on, so the next load-more may return empty and only then stop.
                        if (list == null || list.length() < 20) {
                            canloadmore = false;
                        }

                        // loadDataSource notifies the adapter again and also updates the empty
                        // view, so it must follow any change to dataSource.
                        adapter.notifyDataSetChanged();
                        loadDataSource();
                    }
                }
            }

            @Override
            public void done() {
            }
        });
    }

    private void gotoDetail(int fid) {
        Intent intent = new Intent(this, K9_1_1_HDManagerActivity.class);
        intent.putExtra("id", fid);
        startActivity(intent);
    }

    /**
     * Mode 0 or any other value leaves the title unset; the back button just finishes the
     * activity.
     */
    private void initTitleBar() {
        TitleBar bar = (TitleBar) findViewById(R.id.title_bar);
        bar.setLeftImageResource(R.drawable.title_back);
        bar.setLeftText("返回");
        bar.setLeftTextColor(Color.WHITE);
        bar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (type == 1)
            bar.setTitle("关注我的");
        else if (type == 2)
            bar.setTitle("关注的主办方");
        bar.setTitleColor(Color.WHITE);
        bar.setDividerColor(Color.GRAY);
    }

    private ListView listView;

    private void initView() {
        listView = (ListView) findViewById(R.id.listView);
        blankLayout = findViewById(R.id.layout_no_data);
        // The adapter gets dataSource itself, not a copy, and this activity as its listener for
        // end-of-list loads.
        adapter = new WorkReportAdapter(this, dataSource, this);
        listView.setAdapter(adapter);

        nodataTextView = (TextView) findViewById(R.id.nodataTextView);
    }

    /**
     * Reads the outer type field to pick the row layout, so one adapter instance serves whichever
     * mode the activity was opened in.
     */
    class WorkReportAdapter extends BaseAdapter {
        private static final int TYPE_ONTTYPE = 0;
        private static final int TYPE_TWOTYPE = 1;
        private static final int TYPE_MAX_COUNT = TYPE_TWOTYPE + 1;
        private List<Checkin> checkinList = new ArrayList<Checkin>();

        private Context ctx;
        private LayoutInflater mLayoutInflater = null;
        private HomeEventListListener listListener;

        /**
         * Stores the caller's list by reference; the ArrayList created in the field initializer is
         * replaced.
         */
        public WorkReportAdapter(Context ctx, List<Checkin> dataSouce, HomeEventListListener listector) {
            this.ctx = ctx;
            mLayoutInflater = LayoutInflater.from(ctx);
            this.checkinList = dataSouce;
            this.listListener = listector;
        }

        /**
         * Clears the held list, which is the activity's dataSource, then copies the new items in;
         * the view is notified only when the new list is not empty.
         */
        public void resetData(List<Checkin> dataSouce) {
            checkinList.clear();
            if (dataSouce != null && dataSouce.size() > 0) {
                checkinList.addAll(dataSouce);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return checkinList.size();
        }

        @Override
        public Object getItem(int position) {
            return checkinList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Checkin checkin = checkinList.get(position);

            // Mode 2 rows use attenttionadapter with a share button; mode 1 rows use
            // meattenttionadapter without one.
            if (type == 2) {
                ViewHolder1 holder = null;
                if (convertView == null) {
                    holder = new ViewHolder1();
                    convertView = mLayoutInflater.inflate(R.layout.attenttionadapter, parent, false);
                    holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    holder.name = (TextView) convertView.findViewById(R.id.name_tv);
                    holder.content = (TextView) convertView.findViewById(R.id.sign_tv);
                    holder.share = (ImageView) convertView.findViewById(R.id.share);
                    holder.renzheng = (ImageView) convertView.findViewById(R.id.renzhen);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder1) convertView.getTag();
                }

                String name = checkin.name;
                holder.name.setText(name);
                String text = checkin.present;
                // Empty text falls back to a placeholder; present is expected to be non-null here,
                // since isEmpty is called on it.
                if (!text.isEmpty())
                    holder.content.setText(text);
                else
                    holder.content.setText("Ta组织活动太忙,还没腾出空写简介");
                String currentImageUrl = WebMgr.composeComLogoPath(checkin.avatar);
                ImageLoader.getInstance().displayImage(currentImageUrl, holder.avatar, ImageLoadTool.circleAvatar);

                // Time in seconds, compared with the l1end, l2end and l3end expiry values.
                long currentTime = System.currentTimeMillis() / 1000;
                // The three checks run in order, so the highest active level wins: with l1end and
                // l3end both in the future, member_v3 ends up shown.
                if (checkin.l1end != 0 && currentTime <= checkin.l1end) {
                    holder.renzheng.setVisibility(View.VISIBLE);
                    holder.renzheng.setImageResource(R.drawable.member_v1);
                    holder.name.setTextColor(getResources().getColor(R.color.comentname));
                }
                if (checkin.l2end != 0 && currentTime <= checkin.l2end) {
                    holder.renzheng.setVisibility(View.VISIBLE);
                    holder.renzheng.setImageResource(R.drawable.member_v2);
                    holder.name.setTextColor(getResources().getColor(R.color.comentname));

                }
                if (checkin.l3end != 0 && currentTime <= checkin.l3end) {
                    holder.renzheng.setVisibility(View.VISIBLE);
                    holder.renzheng.setImageResource(R.drawable.member_v3);
                    holder.name.setTextColor(getResources().getColor(R.color.comentname));

                }
                // A zero end counts as expired here; when every end is before now, the badge is
                // hidden and the name goes back to the normal color, undoing state left from a
                // reused row.
                if (checkin.l1end < currentTime && checkin.l2end < currentTime && checkin.l3end < currentTime) {
                    holder.renzheng.setVisibility(View.GONE);
                    holder.name.setTextColor(getResources().getColor(R.color.font_black_10));
                }

                // Menu index 0 ("取消关注") unfollows this row's globalkey; index 1 has no action.
                holder.share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCreateActionBarMenu(checkin.globalkey, "取消关注", "推荐给好友");
                    }
                });
            } else if (type == 1) {
                ViewHolder1 holder = null;
                if (convertView == null) {
                    holder = new ViewHolder1();
                    convertView = mLayoutInflater.inflate(R.layout.meattenttionadapter, parent, false);
                    holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    holder.name = (TextView) convertView.findViewById(R.id.name_tv);
                    holder.content = (TextView) convertView.findViewById(R.id.sign_tv);
                    holder.renzheng = (ImageView) convertView.findViewById(R.id.renzhen);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder1) convertView.getTag();
                }

                String name = checkin.name;
                holder.name.setText(name);
                String text = checkin.present;
                holder.content.setText(text);
                String currentImageUrl = WebMgr.composeComLogoPath(checkin.avatar);
                ImageLoader.getInstance().displayImage(currentImageUrl, holder.avatar, ImageLoadTool.circleAvatar);

                long currentTime = System.currentTimeMillis() / 1000;
                if (checkin.l1end != 0 && currentTime <= checkin.l1end) {
                    holder.renzheng.setVisibility(View.VISIBLE);
                    holder.renzheng.setImageResource(R.drawable.member_v1);
                    holder.name.setTextColor(getResources().getColor(R.color.comentname));

                }
                if (checkin.l2end != 0 && currentTime <= checkin.l2end) {
                    holder.renzheng.setVisibility(View.VISIBLE);
                    holder.renzheng.setImageResource(R.drawable.member_v2);
                    holder.name.setTextColor(getResources().getColor(R.color.comentname));

                }
                if (checkin.l3end != 0 && currentTime <= checkin.l3end) {
                    holder.renzheng.setVisibility(View.VISIBLE);
                    holder.renzheng.setImageResource(R.drawable.member_v3);
                    holder.name.setTextColor(getResources().getColor(R.color.comentname));

                }
                if (checkin.l1end < currentTime && checkin.l2end < currentTime && checkin.l3end < currentTime) {
                    holder.renzheng.setVisibility(View.GONE);
                    holder.name.setTextColor(getResources().getColor(R.color.font_black_10));
                }
            }

            // Fires when the last row is drawn: with 20 items, drawing position 19 asks the
            // activity for the next page, which canloadmore and isLoading may ignore.
            if (checkinList.size() - position <= 1 && listListener != null) {
                listListener.onPullloadMore();
            }
            return convertView;
        }
    }

    /**
     * Cached on each row view through setTag so recycled rows skip findViewById; attention and
     * lianxi are not filled in by this adapter.
     */
    static class ViewHolder1 {
        ImageView avatar;
        TextView name;
        TextView content;
        ImageView renzheng;
        ImageView share;
        TextView attention, lianxi;

    }


    /**
     * Sends an unfollow ("followac", mode 2) for friendgk and, when the server answers status 1,
     * reloads the list from its first page.
     */
    public void RequsteCancel(long globalkey) {

        this.showProgressBar(true);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "followac");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("friendgk", globalkey);
        params.put("mode", 2);
        Log.d("[ZOZO]", "seachRoomRequestList params:" + params);
        WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int error) {
                // This request does not set or check isLoading, so it can run alongside a list
                // load.
                swipeRefreshLayout.setRefreshing(false);
                showProgressBar(false);

                if (error == 0) {
                    Log.d("[ZOZO]", "seachRoomRequestList json:" + json);
                    int status = json.optInt("status");
                    if (status == 1) {
                        onRefresh();
                    }
                }
            }

            @Override
            public void done() {
            }
        });
    }

    /**
     * The titles go in as the sheet's other buttons, so their order sets the selectIndex values
     * handled below.
     */
    public void onCreateActionBarMenu(final long globalkey, String... titles) {
        ActionSheet.Builder builder = ActionSheet.createBuilder(this, getSupportFragmentManager());
        builder.setCancelableOnTouchOutside(true);
        builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
        builder.setOtherButtonTitles(titles);
        builder.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet arg0, boolean arg1) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet arg0, int selectIndex) {
                switch (selectIndex) {
                    case 0:
                        // onRefresh runs right away, before the unfollow reply; if that reload is
                        // still running when the reply's own onRefresh comes, the isLoading guard
                        // drops the second reload.
                        RequsteCancel(globalkey);
                        onRefresh();
                        break;
                    case 1:
                        break;
                    default:
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Part of HomeEventListListener; row taps do nothing in this activity.
     */
    @Override
    public void onItemClick(int i, int globalkey, String name) {

    }
}
