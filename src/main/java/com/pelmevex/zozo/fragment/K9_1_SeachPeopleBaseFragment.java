/*
 * Searches community rooms by name and lists the results with pull-to-refresh, but without a
 * footer or scroll paging. webRequestList keeps the query and mode and sends one page request
 * through WebMgr. Its callback replaces or extends dataSource, shows the blank view when the
 * result is empty and refreshes the adapter. isLoading blocks a second request until the first
 * callback returns. Tapping a row opens the room screen with extras that depend on whether the
 * room is among the user's chat rooms.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class K9_1_SeachPeopleBaseFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, HomeEventListListener {

    LayoutInflater inflator;
    private ListView listView;
    private LinearLayout blankLayout;
    private RelativeLayout firstView;
    private SwipeRefreshLayout swipeRefreshLayout;
    public int index = 0;
    /**
     * Blocks overlapping requests: it is set before sending and cleared in the callback.
     */
    private boolean isLoading = false;
    /**
     * Cleared when a page returns fewer than 20 rooms and set again on refresh; in this class it
     * only decides whether onPullloadMore logs.
     */
    private boolean canloadmore = true;
    public PagerSlidingTabStrip mTabStrip;
    protected ViewPager mViewPager;
    /**
     * Rows served by the adapter; a fresh search replaces them and a load-more call appends to
     * them.
     */
    private List<Communityroom> dataSource = new ArrayList<>();
    private String name =null;
    /**
     * Last query text, reused by onRefresh.
     */
    public String s="";
    /**
     * Search mode sent with each request; it stays 9 until webRequestList stores another value.
     */
    private int mode = 9;
    public int category;

    protected final boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    protected final void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Must run after inflation; setRefreshing, isRefreshing and enableSwipeRefresh use the field
     * it sets without a null check, unlike disableRefreshing.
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
     * Shows the blank view only when dataSource is empty; does nothing until initView has found
     * that view.
     */
    private void setBlankLayout() {
        if (blankLayout != null) {
            if (dataSource.size() == 0) {
                blankLayout.setVisibility(View.VISIBLE);
            } else {
                blankLayout.setVisibility(View.GONE);
            }
        }
    }


    public void loadDataSource() {
    }
    @Override
    public void onRefresh() {
        Log.d("[ZOZO]", "onRefresh :" + category);

        this.canloadmore = true;
        // A refresh always asks for page 1 of the stored query, even an empty one, and replaces
        // the list.
        webRequestList(false,s,mode,1);

    }

    @Override
    public void onItemClick(int id, int type, String title) {
        // The type extra is always 1; the type and title arguments are not used.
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
     * Stores the query and mode before the isLoading check, so a call made during a request
     * updates them but sends nothing. Otherwise it posts a searchcommunity request for the given
     * page with the login's global key and session.
     */
    public void webRequestList(final boolean isloadmore,String s,int mode,int page) {
        this.firstView.setVisibility(View.GONE);
     this.s=s;
        this.mode =mode;
        if (isLoading) {
            return;
        }
        isLoading = true;
        showProgressBar(true);
        HashMap map = new HashMap();

        map.put("type", "searchcommunity");
        map.put("globalkey", Login.instance().globalkey);
        map.put("session", Login.instance().websession);


        map.put("name", s);
        map.put("page", page);
        map.put("mode",mode);
        Log.d("[ZOZO]", "seachRoomRequestList params: name=" + s + ", page=" + page + ", mode=" + mode);
        WebMgr.instance().request_CommunityWithZip(map, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int resultCode) {
                // The flags and spinners are cleared before the result checks, so a failed request
                // or a status other than 1 ends loading and leaves the list unchanged.
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                showProgressBar(false);
                if (resultCode == 0) {
                    Log.d("[ZOZO]", "seachRoomRequestList json:" + json);
                    int status = json.optInt("status");
                    if (status == 1) {
                        // A fresh search drops the old rows; a load-more call keeps them and
                        // appends.
                        if (isloadmore == false) {
                            dataSource.clear();
                        }
                        JSONArray dataArray = json.optJSONArray("data");

                        if (dataArray != null && dataArray.length() > 0) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject singleRoom = dataArray.optJSONObject(i);
                                Communityroom room = new Communityroom();
                                room.FromJson(singleRoom);
                                dataSource.add(room);
                            }
                        }
                        // A missing array or fewer than 20 rows is taken as the last page.
                        // Example: 12 rooms clears canloadmore, while 20 rooms leave it as it was.
                        if (dataArray == null || dataArray.length() < 20) {
                            canloadmore = false;
                        }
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
    /**
     * No footer or scroll listener is added, so more rows arrive only when a caller passes
     * isloadmore true.
     */
    private void initView(View view){
        firstView= (RelativeLayout)view.findViewById(R.id.firstView);

        listView = (ListView) view.findViewById(R.id.listView);

        blankLayout = (LinearLayout) view.findViewById(R.id.layout_no_data);

        inflator = LayoutInflater.from(getActivity());
        listView.setAdapter(adapter);
    }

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
                // Each row view is its own tag, so a recycled convertView is reused and its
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
            number.setText(contentMap.count+"人");
            industry.setText("" + contentMap.present + "");
            // The image path is built by WebMgr.communityPicPath from the room's stored avatar
            // value.
            String pic_path = WebMgr.communityPicPath(contentMap.avatar);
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

                    // A joined room is opened with type 0 and only its id and name; otherwise type
                    // 1 is sent and creategk is added.
                    if (isJoinRoom) {
                        Intent intent = new Intent(getActivity(), L0_CommunityActivity.class);
                        intent.putExtra("type", 0);
                        intent.putExtra("roomId", contentMap.roomid);
                        intent.putExtra("rname", contentMap.name);
                        startActivity(intent);

                    } else {
                        Intent intent = new Intent(getActivity(), L0_CommunityActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("roomId", contentMap.roomid);
                        intent.putExtra("rname", contentMap.name);
                        intent.putExtra("creategk", contentMap.creategk);
                        startActivity(intent);
                    }

                }
            });

            return view;
        }
    };
}
