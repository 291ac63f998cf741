/*
 * Shows a paged list of events that can be refreshed by swiping and extended by pulling. A swipe
 * refresh requests from lastid 0 and replaces the list, while load-more sends the aid of the last
 * item received and appends. A page shorter than 20 items ends load-more until the next refresh.
 * The type read from the host activity picks both the status filter sent and the screen opened on
 * item click.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.home.HostDataActivity;
import com.pelmevex.zozo.activity.home.K1_2_EventDetailActivity;
import com.pelmevex.zozo.activity.home.K1_4_TicketActivity;
import com.pelmevex.zozo.activity.home.K9_1_1_HDManagerActivity;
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

public class HostDataFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, HomeEventListListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    public int index = 0;
    private boolean isLoading = false;
    /**
     * Set false when a page returns fewer than 20 items, and set true again only by onRefresh.
     */
    private boolean canloadmore = true;
    private LinearLayout blankLayout;
    public K1_EventAdapter adapter;
    private ListView listView;
    /**
     * Copied from the host activity and passed to the adapter; it is not the "mode" request
     * parameter.
     */
    private int mode;
    /**
     * Sent as the request's "mode" parameter.
     */
    public int category;
    /**
     * Copied from the host activity; decides the status filter sent and which screen an item click
     * opens.
     */
    private int type;
    public PagerSlidingTabStrip mTabStrip;
    protected ViewPager mViewPager;
    /**
     * aid of the last item of the most recent page, sent as "lastid" when loading more.
     */
    private int lastid = 0;
    private int aid;

    /**
     * The same list object is given to the adapter, and resetData reloads it after each change.
     */
    private List<HomeEvent> dataSource = new ArrayList<>();

    /**
     * These helpers use swipeRefreshLayout directly, so they need initRefreshLayout to have run
     * first.
     */
    protected final boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    protected final void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    protected final void initRefreshLayout(View rootView) {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
    }

    /**
     * Unlike the other helpers, this one may be called before initRefreshLayout and then does
     * nothing.
     */
    protected final void disableRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    protected final void enableSwipeRefresh(boolean enable) {
        swipeRefreshLayout.setEnabled(enable);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pastmeissue, container, false);

        // The host must be a HostDataActivity; any other activity makes this cast throw.
        HostDataActivity activity = (HostDataActivity) getActivity();

        type = activity.type;
        mode = activity.mode;

        // Both the adapter and the refresh layout must exist before the request, because its
        // callback uses both.
        initView(view);
        initRefreshLayout(view);
        webRequestList(false);

        return view;
    }

    private void setBlankLayout() {
        if (blankLayout == null)
            return;
        // Shows the no-data layout only when the list is empty after a response.
        if (dataSource.size() == 0)
            blankLayout.setVisibility(View.VISIBLE);
        else
            blankLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        Log.d("[ZOZO]", "onRefresh :" + category);
        // A swipe re-enables load-more and requests with lastid 0, which clears the list when the
        // response succeeds.
        canloadmore = true;
        webRequestList(false);
    }

    @Override
    public void onItemClick(int pos1, int pos2, String content) {
        // Type 1 opens the manager detail with content; type 2 opens event detail with id pos1;
        // type 3 opens tickets with mode 0 and cid pos1. Other types do nothing.
        if (type == 1)
            gotoDetail(pos1, content);

        if (type == 2) {
            Intent intent = new Intent(getActivity(), K1_2_EventDetailActivity.class);
            intent.putExtra("id", pos1);
            startActivity(intent);
        }
        if (type == 3) {  // 门票的
            Intent intent = new Intent(getActivity(), K1_4_TicketActivity.class);
            intent.putExtra("mode", 0);
            intent.putExtra("cid", pos1);
            startActivity(intent);
        }
    }

    @Override
    public void onPullloadMore() {
        if (!canloadmore)
            return;
        Log.d("[ZOZO]", "onPullloadMore :" + category);
        webRequestList(true);
    }

    public void loadDataSource() {
        adapter.resetData(dataSource);
    }


    public void webRequestList(boolean isloadmore) {
        if (isLoading)
            return;
        isLoading = true;
        showProgressBar(true);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "actilist");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("roomid", 0);
        params.put("mode", category);
        params.put("friendgk", ((HostDataActivity) getActivity()).globkely);
        // Type 1 asks for status 2, types 2 and 3 ask for status 1, and any other type sends no
        // status.
        if (type == 1) {
            params.put("status", 2);
        } else if (type == 2) {
            params.put("status", 1);
        } else if (type == 3) {
            params.put("status", 1);
        }

        // For example, after a page whose last item has aid 117, load-more sends lastid 117.
        if (isloadmore) {
            params.put("lastid", lastid);
        } else
            params.put("lastid", 0);

        Log.d("[ZOZO]", "webRequestList params:" + params);

        WebMgr.instance().request_RoomDiscuWithZip(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject jo, int status) {

                // Reset before the status checks so that a failed response still stops the
                // spinners and allows another request.
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                showProgressBar(false);

                if (status == 0) {
                    Log.d("[ZOZO]", "webRequestList json:" + jo);
                    if (jo.optInt("status") == 1) {
                        // A fresh load replaces the list, while load-more appends to it.
                        if (!isloadmore)
                            dataSource.clear();

                        JSONArray newArray = jo.optJSONArray("data");
                        if (!(newArray == null || newArray.length() <= 0)) {
                            for (int loop = 0; loop < newArray.length(); loop++) {
                                JSONObject indexj = newArray.optJSONObject(loop);
                                HomeEvent eeee = new HomeEvent();
                                eeee.fromJson(indexj);
                                dataSource.add(eeee);

                                // An empty page leaves lastid unchanged.
                                if (loop == newArray.length() - 1)
                                    lastid = eeee.aid;
                            }
                        }
                        // 不足一页（20 条）时不再加载更多
                        if (newArray == null || newArray.length() < 20) {
                            // For example, 12 items stop further loading. Exactly 20 items allow
                            // one more request, which stops loading if it returns fewer.
                            canloadmore = false;
                        }
                        // On failure neither the list nor the blank layout is updated.
                        loadDataSource();

                        setBlankLayout();
                    }
                }
            }

            @Override
            public void done() {

            }
        });
    }


    /**
     * Opens K9_1_1_HDManagerActivity with the clicked item's content and id.
     */
    private void gotoDetail(int pos, String bulletin_content) {
        Intent intent = new Intent(getActivity(), K9_1_1_HDManagerActivity.class);
        intent.putExtra("content", bulletin_content);
        intent.putExtra("id", pos);
        startActivity(intent);
    }

    private void initView(View view) {

        listView = (ListView) view.findViewById(R.id.listView);
        blankLayout = (LinearLayout) view.findViewById(R.id.layout_no_data);


        adapter = new K1_EventAdapter(getActivity(),
                dataSource, this, mode);

        listView.setAdapter(adapter);
    }

}
