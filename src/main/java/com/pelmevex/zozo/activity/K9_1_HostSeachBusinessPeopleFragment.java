/*
 * Shows a paged, pull-to-refresh list of users found by a name search, and opens a user's profile
 * when a row is tapped. SeachRequst sends the name and page to WebMgr and appends each returned
 * user to listUser, which the anonymous adapter reads directly. When the list is idle with the
 * footer in view and the last response held at least 20 entries, the next page is requested. A
 * swipe refresh clears the list and starts again at page 1. Both paths reuse the stored title, so
 * SeachRequst must first run with a non-empty name before either can load anything.
 */
package com.pelmevex.zozo.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.fragment.BaseFragment;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.User;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own refresh and scroll listener. The isLoading and willLoardMore flags together
 * decide whether a scroll may start another request.
 */
public class K9_1_HostSeachBusinessPeopleFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener {

    private LayoutInflater layout;
    ListView listView;

    public ArrayList<User> listUser;

    private final static int RESULT_INDUSTRY = 1006;
    private final static int RESULT_INDUSTRYS = 1007;
    /**
     * True from the moment a request is sent until its callback runs. onScrollStateChanged checks
     * it so that an idle scroll at the bottom does not start a second request for the next page.
     */
    private boolean isLoading = false;

    private ProgressBar progressBar;
    /**
     * Last searched name, stored by SeachRequst and resent by refresh and paging. While it is
     * empty no search has run, so onRefresh only stops the spinner.
     */
    public String title = "";
    /**
     * Index of the last visible list row, with the footer row counted, kept current by onScroll.
     */
    private int lastItem = 0;
    /**
     * Page to send with the next request, starting at 1. Paging raises it, refresh resets it, and
     * a failed request steps it back.
     */
    private int page = 1;
    boolean willLoadMore = false;
    /**
     * Set when the latest response held 20 or more users, which means another page may exist. It
     * is the flag that gates paging.
     */
    public boolean willLoardMore = false;
    private LinearLayout nodatalayout;
    private TextView nodatatextview;
    private RelativeLayout firstView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String industry;

    @Override
    public void onRefresh() {
        if (!title.isEmpty()) {
            Log.d("[ZOZO]", "tweet onRefresh");
            // Clearing the list and notifying the adapter before the request empties the screen at
            // once. SeachRequst only appends, so the response then refills the list from page 1.
            willLoardMore = false;
            page = 1;
            listUser.clear();
            adapter.notifyDataSetChanged();
            SeachRequst(title, page);
        } else {
            // Without a search term there is nothing to reload, so the spinner that the swipe
            // started is stopped here.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_business_people_base,
                container, false);

        initRefreshLayout(rootView);

        // Order matters here: initView adds the footer before initData attaches the adapter, and
        // listUser must exist before the list view first asks the adapter for its count.
        initView(rootView);
        OnClick();
        initData();
        return rootView;

    }

    /**
     * Reads listUser live, so every change to that list must be followed by notifyDataSetChanged.
     * Positions map one to one onto list indexes, and the footer row is not counted.
     */
    BaseAdapter adapter =new BaseAdapter(){

        @Override
        public int getCount() {
            return listUser.size();
        }

        @Override
        public Object getItem(int position) {
            return listUser.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout layoutView;
            // A new row stores itself as its own tag, so reading a recycled convertView back
            // through getTag yields the same layout.
            if(convertView==null){
                 layoutView = (LinearLayout) layout.inflate(R.layout.peoplebaseadapter,null);
                layoutView.setTag(layoutView);
            }else {
                layoutView = (LinearLayout)convertView.getTag();
            }

            final User user = listUser.get(position);
            ImageView avatar = (ImageView) layoutView
                    .findViewById(R.id.avatar);
            TextView  title = (TextView) layoutView
                    .findViewById(R.id.title);
            TextView  industry = (TextView) layoutView
                    .findViewById(R.id.industry);
            TextView  number = (TextView)layoutView.findViewById(R.id.number);

            title.setText(user.name);
            number.setText(user.company);
            industry.setText(user.job);

            // The user's avatar value goes through WebMgr.composeComLogoPath to form the URL that
            // ImageLoader loads into the row.
            String str = WebMgr.composeComLogoPath(user.avatar);
            ImageLoader.getInstance().displayImage(str,
                    avatar, ImageLoadTool.optionsAvatarnodefault);
            // The listener captures this row's user. When a row is recycled the new listener
            // replaces the old one, so a tap opens the profile for the row now shown.
            layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helper.gotoUserInfo(user.globalkey, getActivity(), false);
                }
            });

            return layoutView;
        }
    };

    //以下为swipeLayout下拉刷新的方法
    protected final boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    protected final void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    protected final void initRefreshLayout(View root) {
        swipeRefreshLayout = (SwipeRefreshLayout) root
                .findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
    }

    protected final void disableRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    protected final void enableSwipeRefresh(boolean enabled) {
        swipeRefreshLayout.setEnabled(enabled);
    }

    private View footer;


    /**
     * Creates the list that the adapter and SeachRequst share. It must exist before setAdapter,
     * because the list view asks the adapter for its count.
     */
    private void initData() {
        listUser = new ArrayList<>();
        listView.setAdapter(adapter);

    }

    private void initView(View v) {
        layout = LayoutInflater.from(getActivity());
        listView = (ListView) v.findViewById(R.id.listView);
        nodatalayout = (LinearLayout) v.findViewById(R.id.layout_no_data);
        firstView = (RelativeLayout) v.findViewById(R.id.firstView);
        // The footer holds both the loading spinner and the end-of-results text, and SeachRequst
        // switches between them.
        footer = LayoutInflater.from(getActivity()).inflate(R.layout.business_listview_foot, null, false);
        nodatatextview = (TextView) footer.findViewById(R.id.nodatatextview);
        progressBar = (ProgressBar) footer.findViewById(R.id.progressBar);
        listView.addFooterView(footer);
        listView.setOnScrollListener(this);

    }

    private void OnClick() {

    }

    /**
     * Callers pass the page explicitly: 1 for a new search, or the incremented page when paging.
     */
    public void SeachRequst(String s, int page) {
        firstView.setVisibility(View.GONE);
        showProgressBar(true);
        isLoading = true;
        title = s;
        this.page = page;
        HashMap<String, Object> params = new HashMap<>();
        params.put("type","screen2");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("name", s);
        params.put("page", page);
        WebMgr.instance().request_LBSActionWithZip(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject jobj, int result) {
                // The spinner, the loading flag and the pull-to-refresh state are all reset before
                // the result is checked, so no failure path leaves progress UI running.
                showProgressBar(false);
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                if (result == 0) {
                    if (jobj.optInt("status") == 1) {
                        JSONArray array = jobj.optJSONArray("data");
                        // Users are appended, never replaced. A search only starts from an empty
                        // list when onRefresh has cleared it first.
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jo = array.optJSONObject(i);
                                User user = new User();
                                user.basicFromJson(jo);
                                listUser.add(user);
                            }
                        }
                        // Twenty entries count as a full page. Example: 20 users keeps the spinner
                        // in the footer and allows page 2, 7 users shows the end-of-results text,
                        // and 0 users hides both.
                        if (array != null && array.length() >= 20) {
                            willLoardMore = true;
                            nodatatextview.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);

                        } else {
                            if (array != null && array.length() > 0) {
                                progressBar.setVisibility(View.GONE);
                                nodatatextview.setVisibility(View.VISIBLE);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                nodatatextview.setVisibility(View.GONE);
                            }
                            willLoardMore = false;

                        }
                        // The empty-state layout depends on the whole list, not just this page. An
                        // empty page 3 after filled pages therefore still shows the list.
                        if (listUser.size() > 0) {
                            nodatalayout.setVisibility(View.GONE);
                            footer.setVisibility(View.VISIBLE);

                        } else {
                            nodatalayout.setVisibility(View.VISIBLE);
                            footer.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        showMiddleToast(R.string.send_feedback_faild);
                    }
                } else {
                    // A failed request steps the page back, so the next bottom scroll asks for the
                    // same page again. Page 1 is never lowered.
                    if (K9_1_HostSeachBusinessPeopleFragment.this.page > 1) {
                        K9_1_HostSeachBusinessPeopleFragment.this.page--;
                    }
                    showMiddleToast(R.string.send_feedback_faild);
                }
            }

            @Override
            public void done() {


            }

        });

    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.e("[ZOZO]", "scrollState=" + scrollState + "    adapter.getCount()" + adapter.getCount());
        // With the footer as the extra last row, its index equals adapter.getCount(). Example:
        // with 20 users the footer sits at index 20, so lastItem 20 with the list at rest means
        // the bottom was reached.
        if (lastItem == adapter.getCount() && scrollState == SCROLL_STATE_IDLE) {
            Log.e("[ZOZO]", "拉到最底部");
            if (willLoardMore && !isLoading) {
                page++;
                SeachRequst(title, page);
            }
            Log.e("[ZOZO]", "page=" + page + "  willLoardMore" + willLoardMore);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index of the last row on screen. The footer counts as a row, which the bottom check in
        // onScrollStateChanged relies on.
        lastItem = firstVisibleItem + visibleItemCount - 1;
        Log.e("[ZOZO]", "lastItem=" + lastItem);
    }
}
