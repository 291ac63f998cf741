/*
 * Searches community rooms by name and shows the results in a paged list with pull-to-refresh and
 * scroll-to-bottom loading. webRequestList sends the query, page and mode through WebMgr. Its
 * callback then replaces or extends dataSource, updates the footer and blank view, and refreshes
 * the adapter. The query, mode and page are kept in fields, so onRefresh can restart at page 1 and
 * onScrollStateChanged can ask for the next page. The scroll callbacks share lastItem, while
 * isLoading and willLoardMore decide whether another request may start. Tapping a row opens the
 * room screen with a type that depends on whether the room is already among the user's chat rooms.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.community.L0_CommunityActivity;
import com.pelmevex.zozo.activity.home.K1_2_EventDetailActivity;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.interf.HomeEventListListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Communityroom;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class K9_1_SeachComunityFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, HomeEventListListener ,AbsListView.OnScrollListener{

    private static String TAG = "K9_1_SeachComunityFragment";
    LayoutInflater inflator;
    private ListView listView;
    private View footer;
    private LinearLayout blankLayout;
    private RelativeLayout firstView;
    private SwipeRefreshLayout swipeRefreshLayout;
    public int index = 0;
    /**
     * Set while a search request is in flight and cleared in its callback; the scroll handler
     * starts no next page while it is true.
     */
    private boolean isLoading = false;
    /**
     * Reset to true on refresh; in this class only onPullloadMore reads it, and only to decide
     * whether to log.
     */
    private boolean canloadmore = true;
    public PagerSlidingTabStrip mTabStrip;
    protected ViewPager mViewPager;
    /**
     * Rows served by the adapter; a fresh search replaces them and a next-page load appends to
     * them.
     */
    public List<Communityroom> dataSource = new ArrayList<>();
    private String name = null;
    /**
     * Last query text sent; when it is empty, onRefresh skips the request.
     */
    public String s = "";
    /**
     * Search mode sent with each request; it stays 9 until webRequestList stores a caller's value.
     */
    private int mode = 9;
    public int category;
    private ProgressBar progressBar;
    private TextView nodatatextview;
    /**
     * Position of the last visible list row, written by onScroll and compared with the row count
     * to tell when the footer is in view.
     */
    private int lastItem = 0;
    /**
     * Page number of the last request; a refresh sets it to 1, and each scroll-triggered load adds
     * one.
     */
    private int page = 1;
    /**
     * True when the last page held at least 20 rooms, which is taken to mean another page may
     * exist.
     */
    public boolean willLoardMore = false;
    public String title = "";

    protected final boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    protected final void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Must run after the layout is inflated, because the other refresh helpers use the field it
     * sets; only disableRefreshing checks that field for null.
     */
    protected final void initRefreshLayout(View mainView) {
        swipeRefreshLayout = (SwipeRefreshLayout) mainView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
    }

    protected final void disableRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    protected final void enableSwipeRefresh(boolean isEnabled) {
        swipeRefreshLayout.setEnabled(isEnabled);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_seachmeissue, container, false);
        initView(view);
        initRefreshLayout(view);

        return view;
    }

    /**
     * With no rows, the blank view is shown and the footer hidden, so an empty result shows
     * neither spinner nor end text; otherwise the reverse. Does nothing until initView has found
     * the blank view.
     */
    private void setBlankLayout() {
        if (blankLayout != null) {
            if (dataSource.size() == 0) {
                blankLayout.setVisibility(View.VISIBLE);
                footer.setVisibility(View.GONE);
            } else {
                blankLayout.setVisibility(View.GONE);
                footer.setVisibility(View.VISIBLE);
            }
        }
    }


    public void loadDataSource() {
    }

    @Override
    public void onRefresh() {
        Log.d("[ZOZO]", "onRefresh :" + category);

        this.canloadmore = true;
        // With no query there is nothing to re-run, so the spinner is stopped at once rather than
        // left waiting for a callback that will not come.
        if(s.isEmpty()){
            setRefreshing(false);
            return;
        }
        // A refresh starts over at page 1, and because isloadmore is false the callback replaces
        // the list instead of appending.
        this.page = 1;
        webRequestList(false,s,mode,this.page);

    }

    @Override
    public void onItemClick(int id, int type, String title) {
        // The type extra is always 1 here; the type and title arguments are not used.
        Intent intent = new Intent(getActivity(), K1_2_EventDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    @Override
    public void onPullloadMore() {
        if (canloadmore) {
            Log.d("[ZOZO]", "onPullloadMore :" + category);
        }
    }


    /**
     * Stores the query, mode and page for later refresh and paging calls, then posts a
     * searchcommunity request with the login's global key and session. It does not check isLoading
     * itself; the scroll handler checks it before calling. isloadmore chooses between replacing
     * and appending in the callback.
     */
    public void webRequestList(final boolean isloadmore, String s, int mode, int page) {
        this.firstView.setVisibility(View.GONE);
        this.s = s;
        this.mode = mode;
        this.page = page;
        isLoading = true;
        showProgressBar(true);
        HashMap map = new HashMap();

        map.put("type", "searchcommunity");
        map.put("globalkey", Login.instance().globalkey);
        map.put("session", Login.instance().websession);


        map.put("name", s);
        map.put("page", page);
        map.put("mode", mode);
        Log.e("[ZOZO]", "seachRoomRequestList params: name=" + s + ", page=" + page + ", mode=" + mode);
        WebMgr.instance().request_CommunityWithZip(map, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int resultCode) {
                // The loading flag, refresh spinner and progress bar are cleared before the result
                // checks. A failed request or a status other than 1 therefore still ends loading
                // and leaves the list unchanged.
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                showProgressBar(false);
                if (resultCode == 0) {
                    Log.e("[ZOZO]", "seachRoomRequestList json:" + json);
                    int status = json.optInt("status");
                    if (status == 1) {
                        // A fresh search drops the old rows; a next-page load keeps them and
                        // appends the new ones.
                        if (isloadmore == false) {
                            dataSource.clear();
                        }
                        JSONArray dataArray = json.optJSONArray("data");Log.e(TAG, "新增的有那些数据**************新增的有那些数据**************dataArray:"+dataArray);

                        if (dataArray != null && dataArray.length() > 0) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject singleRoom = dataArray.optJSONObject(i);
                                Communityroom room = new Communityroom();
                                room.FromJson(singleRoom);
                                dataSource.add(room);
                            }
                        }

                        // A page of 20 rows counts as full. Example: 20 rows shows the footer
                        // spinner and allows another load; 7 rows shows the end text and stops
                        // paging; 0 rows hides the end text and stops paging.
                        if (dataArray != null && dataArray.length() >= 20) {
                            willLoardMore = true;
                            nodatatextview.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                        } else {
                            if (dataArray != null && dataArray.length() > 0) {
                                progressBar.setVisibility(View.GONE);
                                nodatatextview.setVisibility(View.VISIBLE);
                            } else {
                                nodatatextview.setVisibility(View.GONE);
                            }
                            willLoardMore = false;
                        }
                        // Runs after the list is updated so that the blank view reflects the new
                        // row count.
                        setBlankLayout();
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void done() {
            }
        });
    }

    private void initView(View view) {
        firstView = (RelativeLayout) view.findViewById(R.id.firstView);
        listView = (ListView) view.findViewById(R.id.listView);
        blankLayout = (LinearLayout) view.findViewById(R.id.layout_no_data);

        inflator = LayoutInflater.from(getActivity());

        // The footer holds the paging spinner and the end text. As a list footer it sits at
        // position dataSource.size(), which is the value onScrollStateChanged compares lastItem
        // against.
        footer = LayoutInflater.from(getActivity()).inflate(R.layout.business_listview_foot, null, false);
        nodatatextview = (TextView) footer.findViewById(R.id.nodatatextview);
        progressBar = (ProgressBar) footer.findViewById(R.id.progressBar);
        listView.addFooterView(footer);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
    }

    /**
     * Serves dataSource rows; getCount leaves out the footer, which ListView adds on its own.
     */
    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return dataSource.size();
        }

        @Override
        public Object getItem(int position) {
            return dataSource.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (convertView == null) {
                view = (LinearLayout) inflator.inflate(R.layout.attenttionadapter2, null);
                // Each row view is its own tag, so a recycled convertView is reused as is and its
                // children are looked up again on every call.
                view.setTag(view);
            } else {
                view = (View) convertView.getTag();
            }

            final Communityroom contentMap = dataSource.get(position);
            String keywords = contentMap.present;

            ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView industry = (TextView) view.findViewById(R.id.industry);
            TextView number = (TextView) view.findViewById(R.id.number);

            title.setText(contentMap.name);
            number.setText(contentMap.count + "人");
            industry.setText("" + contentMap.present + "");
            // WebMgr builds the image path from the room's stored avatar value before the image is
            // loaded.
            String pic_path = WebMgr.composeRoomPicPath(contentMap.avatar);
            ImageLoader.getInstance().displayImage(pic_path, avatar, ImageLoadTool.optionsAvatarnodefault);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A room counts as joined only if its roomid matches one of the chat rooms
                    // held by MsgMgr.
                    boolean isJoinRoom = false;
                    List<TChatRoom> list = MsgMgr.instance(getActivity())._roomsArray;
                    for (TChatRoom room1 : list) {
                        if (room1.getRoomid() == contentMap.roomid) {
                            isJoinRoom = true;
                            break;
                        }
                    }
                    Intent intent = new Intent(getActivity(), L0_CommunityActivity.class);
                    // The int put under the same key below replaces this boolean type extra, so
                    // the activity receives 0 for a joined room and 1 otherwise.
                    intent.putExtra("type", true);
                    intent.putExtra("roomId", contentMap.roomid);
                    intent.putExtra("rname", contentMap.name);
                    intent.putExtra("creategk", contentMap.creategk);
                    intent.putExtra("joinType", contentMap.jointype);
                    intent.putExtra("allread", contentMap.allread);
                    if (isJoinRoom) {
                        intent.putExtra("type", 0);

                    } else {
                        intent.putExtra("type", 1);
                    }
                    startActivity(intent);

                }
            });

            return view;
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.e("[ZOZO]", "scrollState="+scrollState+"    adapter.getCount()"+adapter.getCount());
        // Loads the next page only when the last visible row is the footer and scrolling has
        // stopped. Example: with 20 rows plus the footer, first visible 12 and 9 visible give
        // lastItem 20, which equals getCount() of 20.
        if (lastItem == adapter.getCount() ) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // 执行加载数据
                Log.e("[ZOZO]", "拉到最底部");
                if (willLoardMore && !isLoading) {
                    // page is raised before the request so the stored page matches the one asked
                    // for; passing true makes the callback append.
                    page++;
                    webRequestList(true, s, mode, page);
                }

                Log.e("[ZOZO]", "page="+page+"  willLoardMore"+willLoardMore );
            }

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index of the last visible item, footer included; the -1 turns a count into a zero-based
        // position.
        lastItem = firstVisibleItem + visibleItemCount - 1;
        Log.e("[ZOZO]", "lastItem="+lastItem);
    }
}
