/*
 * Shows event search results from a "searchcommunity" request as HomeEvent rows in a
 * pull-to-refresh list with a status footer. webRequestList stores the search text s, the mode and
 * the page, appends the parsed events to dataSource and gives that list to the adapter. When
 * scrolling stops on the footer, the next page is requested. onRefresh clears the list and repeats
 * the search from page 1 with the stored mode. onCreateView sets up the list, footer and refresh
 * layout that a request's callback uses, so requests can be made only after it has run.
 */
package com.pelmevex.zozo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.home.K1_2_EventDetailActivity;
import com.pelmevex.zozo.adapter.K1_EventAdapter;
import com.pelmevex.zozo.interf.HomeEventListListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Home.HomeEvent;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class K9_1_MeissueFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, HomeEventListListener,AbsListView.OnScrollListener {
    public int index = 0;
    private ListView listView;
    public K1_EventAdapter adapter;
    public PagerSlidingTabStrip mTabStrip;
    protected ViewPager mViewPager;
    public int category;
    private LinearLayout blankLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout firstView;

    /**
     * Set while a request runs and cleared in its callback, so scrolling cannot start overlapping
     * page requests.
     */
    private boolean isLoading = false;
    private boolean canloadmore = true;
    private long globkey;
    /**
     * aid of the last event in the most recent non-empty batch.
     */
    private int lastid = 0;
    /**
     * Same list object the adapter wraps; each response appends to it and onRefresh clears it.
     */
    public List<HomeEvent> dataSource = new ArrayList<>();


    private View footer;

    private ProgressBar progressBar;
    private TextView nodatatextview;
    private String name = null;

    protected final boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    protected final void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    protected final void initRefreshLayout(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
    }

    protected final void disableRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    protected final void enableSwipeRefresh(boolean enable) {
        swipeRefreshLayout.setEnabled(enable);
    }

    /**
     * Last search text; it stays empty until webRequestList runs, and onRefresh returns early
     * while it is empty.
     */
    public String s = "";
    /**
     * Search mode reused by onRefresh and paging; it is 9 until webRequestList stores another.
     */
    private int mode = 9;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seachmeissue, container, false);
        initView(view);
        initRefreshLayout(view);
        return view;
    }

    private void setBlankLayout() {
        if (blankLayout != null) {
            // The footer is hidden together with the list, so an empty result shows only the blank
            // layout.
            if (dataSource.size() == 0) {
                footer.setVisibility(View.GONE);
                blankLayout.setVisibility(View.VISIBLE);
            } else {
                footer.setVisibility(View.VISIBLE);
                blankLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Nothing happens before the first search. page and dataSource are reset here because
        // webRequestList only appends.
        if (s.isEmpty()) {
            return;
        }
        Log.d("[ZOZO]", "tweet onRefresh");
        willLoardMore = false;
        page = 1;
        dataSource.clear();
        webRequestList(page, s, mode);
    }

    @Override
    public void onItemClick(int eventId, int event, String name) {
        // Only eventId is passed on, together with the fixed type 1; the event and name arguments
        // are not used.
        Intent intent = new Intent(getActivity(), K1_2_EventDetailActivity.class);
        intent.putExtra("id", eventId);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    @Override
    public void onPullloadMore() {
        if (canloadmore) {
            Log.d("[ZOZO]", "onPullloadMore :" + category);
        }
    }

    public void loadDataSource() {

        // Hands the adapter the same dataSource list again; the caller still calls
        // notifyDataSetChanged.
        adapter.resetData(dataSource);
    }

    /**
     * Position of the last visible row, written by onScroll and compared with adapter.getCount()
     * to detect the footer.
     */
    private int lastItem = 0;
    /**
     * Page last requested; onScrollStateChanged raises it before each next-page request.
     */
    private int page = 1;
    boolean willLoadMore = false;
    /**
     * True only when the last successful response held 20 or more events.
     */
    public boolean willLoardMore = false;

    public void webRequestList(int page, String searchText, int mode) {
        firstView.setVisibility(View.GONE);
        this.s = searchText;
        this.mode = mode;
        this.page = page;
        // Unlike the footer spinner, the full progress indicator is shown for every page, not just
        // the first.
        showProgressBar(true);
        isLoading = true;
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "searchcommunity");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("name", searchText);
        params.put("page", page);
        params.put("mode", mode);
        Log.e("[ZOZO]", "webRequestList params:" + params);

        WebMgr.instance().request_CommunityWithZip(params, new WebMgrCompletion() {
                    @Override
                    public void parseJson(JSONObject json, int errorno) {
                        swipeRefreshLayout.setRefreshing(false);
                        showProgressBar(false);
                        isLoading = false;
                        if (errorno == 0) {
                            Log.e("[ZOZO]", "webRequestList json:" + json);

                            int status = json.optInt("status");
                            if (status == 1) {
                                JSONArray arrEvents = json.optJSONArray("data");
                                // A missing data array is treated as empty, so the footer logic
                                // below always has an array to measure.
                                if (arrEvents == null) {
                                    arrEvents = new JSONArray();
                                }
                                if (arrEvents != null && arrEvents.length() > 0) {
                                    for (int i = 0; i < arrEvents.length(); i++) {
                                        JSONObject jsonOut = arrEvents.optJSONObject(i);
                                        HomeEvent home = new HomeEvent();
                                        home.fromJson(jsonOut);
                                        dataSource.add(home);
                                        // lastid takes the aid of the last event in this batch; an
                                        // empty batch leaves it unchanged.
                                        if (i == arrEvents.length() - 1) {
                                            lastid = home.aid;
                                        }
                                    }
                                }
                                // 20 or more events keep the footer spinner and permit another
                                // page, and 1 to 19 show the end text. An empty page hides only
                                // the text; setBlankLayout then decides whether the footer itself
                                // shows.
                                if (arrEvents.length() >= 20) {

                                    K9_1_MeissueFragment.this.willLoardMore = true;
                                    nodatatextview.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.VISIBLE);
                                } else {

                                    if (arrEvents.length() > 0) {
                                        progressBar.setVisibility(View.GONE);
                                        nodatatextview.setVisibility(View.VISIBLE);

                                    } else {
                                        nodatatextview.setVisibility(View.GONE);

                                    }
                                    K9_1_MeissueFragment.this.willLoardMore = false;
                                }
                                // The adapter gets the list first, then setBlankLayout sets the
                                // footer and empty view from the new size, and only then is the
                                // list redrawn.
                                loadDataSource();
                                setBlankLayout();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void done() {

                    }
                }

        );
    }


    private void initView(View view) {
        firstView = (RelativeLayout) view.findViewById(R.id.firstView);
        listView = (ListView) view.findViewById(R.id.listView);
        blankLayout = (LinearLayout) view.findViewById(R.id.layout_no_data);
        // The adapter is built on dataSource itself, so appended events appear once
        // notifyDataSetChanged runs.
        adapter = new K1_EventAdapter(getActivity(), dataSource, this, 0);
        footer = LayoutInflater.from(getActivity()).inflate(R.layout.business_listview_foot,
                null, false);
        nodatatextview = (TextView) footer.findViewById(R.id.nodatatextview);
        progressBar = (ProgressBar) footer.findViewById(R.id.progressBar);
        // The footer follows the adapter's rows at position adapter.getCount(), which
        // onScrollStateChanged compares with lastItem.
        listView.addFooterView(footer);
        listView.setOnScrollListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.e("[ZOZO]", "scrollState=" + scrollState + "    adapter.getCount()" + adapter.getCount());
        // Requests the next page when scrolling stops with the footer as the last visible row, the
        // last response was full and no request is running. For example, 20 events put the footer
        // at 20, which is reached when the first visible row is 15 and 6 rows are on screen.
        if (lastItem == adapter.getCount() && scrollState == SCROLL_STATE_IDLE) {
            Log.e("[ZOZO]", "拉到最底部");
            if (willLoardMore && !isLoading) {
                page = page + 1;
                this.webRequestList(page, s, mode);
            }
            Log.e("[ZOZO]", "page=" + page + "  willLoardMore" + willLoardMore);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Position of the last row on screen, the footer included.
        lastItem = firstVisibleItem + visibleItemCount - 1;
        Log.e("[ZOZO]", "lastItem=" + lastItem);
    }

}
