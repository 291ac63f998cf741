/*
 * Shows the member list of one chat room, or only a join prompt when the intent's type is 1.
 * Member pages come from MsgMgr.webQueryRoomMembers; each reply turns the room's TRoomMember rows
 * into CommuUser entries appended to dataSource, which MemberAdapter draws with avatar, level
 * badge and role. Paging is driven by the scroll listener: when the footer row is the last visible
 * item and scrolling stops, the next page is asked for if the previous reply was full. Swipe
 * refresh and a WRE_MEMBER event both clear the list and reload page 1, and a chat-room update
 * event swaps the join prompt for the list once the room exists locally.
 */
package com.pelmevex.zozo.activity.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.room.C11_AdditionalinformationActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.db.entity.TRoomMember;
import com.pelmevex.zozo.event.MsgMgrEvent;
import com.pelmevex.zozo.event.WorkReportEvent;
import com.pelmevex.zozo.interf.DBMgrCompletion;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Community.CommuUser;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.support.FootUpdate;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class L0_MemberActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        FootUpdate.LoadMore, AbsListView.OnScrollListener {

    private static String TAG = "L0_MemberActivity";
    private String name;
    private ListView listView;
    private View blankLayout;
    private MemberAdapter adapter;
    /**
     * Rows shown by the adapter, in arrival order except that on page 1 the creator is moved to
     * index 0; it is cleared before every reload from page 1 and only appended to otherwise.
     */
    private List<CommuUser> dataSource = new ArrayList<CommuUser>();
    private long lastid = 0;
    boolean bCanLoadMore = false;
    boolean isLoading = false;
    /**
     * Incremented by each sendRequstMen call; a reply whose captured number no longer matches is
     * from an older request and is discarded.
     */
    private int requestSeq = 0;
    /**
     * True only for the first member request of this activity; sendRequstMen sets it to false
     * right after issuing the call, so refreshes and later pages pass false.
     */
    boolean force = true;
    /**
     * Set from the last reply: true only when that page held at least 20 rows, which is what
     * allows onScrollStateChanged to ask for the next page.
     */
    public boolean willLoardMore = false;// 是否读取更多
    /**
     * Adapter position of the last visible row, kept by onScroll and compared with the item count
     * in onScrollStateChanged.
     */
    private int lastItem = 0;
    /**
     * Last page number requested; reset to 1 on every reload and incremented before each next-page
     * request.
     */
    private int page = 1;
    private long creategk;
    private long joinType;
    private View footer;

    boolean willLoadMore = false;

    private LinearLayout nolimits_Layout;
    private LinearLayout joinRoom;
    /**
     * From the intent extra "type"; 1 means the user has not joined the room, so only the join
     * prompt is shown, anything else shows the member list.
     */
    private int type;
    private TextView nodatatextview;
    private ProgressBar progressBar;

    private long roomid;

    private SwipeRefreshLayout swipeRefreshLayout;

    protected final boolean isRefreshing()
    {
        return swipeRefreshLayout.isRefreshing();
    }

    protected final void setRefreshing(boolean refresh)
    {
        swipeRefreshLayout.setRefreshing(refresh);
    }

    /**
     * Must run before any request is sent, because the member callback and onRefresh call
     * swipeRefreshLayout directly.
     */
    protected final void initRefreshLayout()
    {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
    }

    protected final void disableRefreshing()
    {
        if (swipeRefreshLayout != null) swipeRefreshLayout.setEnabled(false);
    }

    protected final void enableSwipeRefresh(boolean enabled)
    {
        swipeRefreshLayout.setEnabled(enabled);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l0_member_fragment);
        Intent intent = getIntent();
        // Reads the intent extras; joinType defaults to 9 when absent, which matches neither
        // branch of the join click handler, so the button then does nothing.
        roomid = intent.getLongExtra("roomId", 0);
        type = intent.getIntExtra("type", 0);
        name = getIntent().getStringExtra("name");//群组名
        creategk = getIntent().getLongExtra("creategk", 0);
        joinType = getIntent().getIntExtra("joinType", 9);
        initRefreshLayout();
        // Subscribes with priority 130 so the two onEventMainThread methods receive
        // WorkReportEvent and MsgMgrEvent until onDestroy unregisters.
        EventBus.getDefault().register(this, 130);
        initNotRoomMember();

        Log.e(TAG, "L0_MemberActivity onCreate");
    }

    /**
     * Returns true after setting up the join prompt (type 1) and false after building the list and
     * sending the page-1 request; the list views are only created on the second path.
     */
    private boolean initNotRoomMember()
    {
        nolimits_Layout = (LinearLayout) findViewById(R.id.layout_no_limits);
        joinRoom = (LinearLayout) findViewById(R.id.toolbar_comment2);

        if (type == 1)
        {// 未加入该群
            // joinType 1 opens a form carrying roomId, name and creategk; joinType 0 sends the
            // join request at once through uploardingAplyGroup.
            joinRoom.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (joinType == 1) {
                        Intent intent = new Intent(L0_MemberActivity.this,
                                C11_AdditionalinformationActivity.class);
                        intent.putExtra("roomId", roomid);
                        intent.putExtra("name", name);
                        intent.putExtra("creategk", creategk);
                        startActivity(intent);
                    } else if (joinType == 0) {
                        uploardingAplyGroup();
                    }
                }
            });
            nolimits_Layout.setVisibility(View.VISIBLE);
            joinRoom.setVisibility(View.VISIBLE);
            return true;
        } else
        {
            nolimits_Layout.setVisibility(View.GONE);
            joinRoom.setVisibility(View.GONE);
            // initViews adds a footer to the ListView, so this branch is expected to run once per
            // activity; after an event switches type to 0 it is never re-entered.
            initViews();

            dataSource.clear();
            adapter = new MemberAdapter(this);
            listView.setAdapter(adapter);
            sendRequstMen(1);
            return false;
        }

    }

    /**
     * Fetches one page of room members and appends them; the page number is captured by the
     * callback, so the page-1 creator swap applies only to replies for page 1.
     */
    private void sendRequstMen(final int pages){
        showProgressBar(true);
        final int seq = ++requestSeq;
        isLoading = true;
        MsgMgr.instance(this)
                .webQueryRoomMembers(roomid, pages, force, new DBMgrCompletion()
                {
                    @Override
                    public void DBMgrCompletionHandler(DBCompletionResultType type,
                                                       Object data, int version)
                    {

                        // The refresh spinner and progress bar are cleared before the sequence
                        // check, so even a stale reply stops the indicators.
                        swipeRefreshLayout.setRefreshing(false);
                        showProgressBar(false);
                        if (seq != requestSeq)
                            return;
                        isLoading = false;
                        if (type == DBCompletionResultType.DCRT_YES)
                        {
                            ArrayList<TRoomMember> memberArray = (ArrayList<TRoomMember>) data;

                            Log.e(TAG, "memberArray群成员数量:  " + memberArray.size());
                            for (int j = 0; j < memberArray.size(); j++)
                            {
                                TRoomMember tMember = memberArray.get(j);
                                // Rows for other rooms in the returned array are skipped, so the
                                // appended count can be smaller than memberArray.size(), while the
                                // footer logic below still uses the full size.
                                if (tMember.getRoomid() == roomid)
                                {
                                    CommuUser user = new CommuUser();
                                    user.globalkey = tMember.getGlobalkey();
                                    user.name = tMember.getName();
                                    user.avatar = tMember.getAvatar();
                                    user.nameCard = tMember.getNamecard();

                                    user.l3end = tMember.l3end;
                                    user.l2end = tMember.l2end;
                                    user.l1end = tMember.l1end;

                                    String company = tMember.getCompany();
                                    if (company.isEmpty())
                                        user.company = "";
                                    else
                                        user.company = company;

                                    String job = tMember.getJob();
                                    if (job.isEmpty())
                                        user.job = "";

                                    user.job = job;

                                    // Creator is checked before manager, so a member whose auth
                                    // has both bits gets role 2; role 2 is creator, 1 manager, 0
                                    // ordinary member.
                                    if ((tMember.getAuth() & DBConst.CRA_CREATOR) == DBConst.CRA_CREATOR)
                                    {// 群主
                                        user.role = 2;
                                    } else if ((tMember.getAuth() & DBConst.CRA_MANAGER) == DBConst.CRA_MANAGER)
                                    {// 管理员
                                        user.role = 1;
                                    } else
                                    {
                                        user.role = 0;
                                    }
                                    dataSource.add(user);

                                    // After each append on page 1, i ends as the last index whose
                                    // role is 2 (0 if none) and that row is swapped to the front.
                                    // Example: A(role 0) then B(role 2): after A, swap(0,0)
                                    // changes nothing; after B, i=1 and the list becomes B, A;
                                    // later rows leave the creator at 0.
                                    if (pages == 1)
                                    {
                                        int i = 0;
                                        for (int t = 0; t < dataSource.size(); t++)
                                        {
                                            if (dataSource.get(t).role == 2)
                                            {
                                                i = t;
                                            }
                                        }
                                        Collections.swap(dataSource, 0, i);
                                    }
                                }

                            }

                            // A page of 20 or more rows is taken as a sign that more may follow,
                            // so the footer shows its spinner; 1 to 19 rows shows the end-of-list
                            // text; an empty reply hides the footer even when earlier pages are
                            // still listed.
                            if (memberArray.size() >= 20)
                            {
                                willLoardMore = true;
                                footer.setVisibility(View.VISIBLE);
                                nodatatextview.setVisibility(View.GONE);
                                progressBar.setVisibility(View.VISIBLE);
                            } else
                            {
                                if (memberArray.size() > 0)
                                {
                                    footer.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    nodatatextview.setVisibility(View.VISIBLE);
                                } else
                                {
                                    footer.setVisibility(View.GONE);
                                    nodatatextview.setVisibility(View.GONE);
                                }

                                willLoardMore = false;
                            }

                            adapter.notifyDataSetChanged();

                            setBlankLayout();
                        } else
                        {

                            // On a failed query the spinner is replaced by the end text if rows
                            // are already shown, otherwise the footer is hidden; paging stops
                            // either way.
                            if (dataSource.size() > 0)
                            {
                                progressBar.setVisibility(View.GONE);
                                nodatatextview.setVisibility(View.VISIBLE);
                            } else
                            {
                                footer.setVisibility(View.GONE);
                                nodatatextview.setVisibility(View.GONE);
                            }
                            willLoardMore = false;
                        }

                    }
                });

        if (force)
            force = false;
    }

    /**
     * Any WRE_MEMBER event (the log text refers to setting an administrator) reloads the whole
     * list from page 1, except while only the join prompt is shown.
     */
    public void onEventMainThread(WorkReportEvent event){
        switch (event.getEvent()){
            case WRE_MEMBER:
                Log.e(TAG, "设置管理员我收到了");
                if (type == 1)
                    break;
                dataSource.clear();
                page = 1;
                sendRequstMen(1);
                break;
            default:
                break;
        }
    }

    /**
     * Footer rows sit after the adapter's rows, so the footer's adapter position equals
     * adapter.getCount(), which onScrollStateChanged relies on.
     */
    private void initViews()
    {
        listView = (ListView) findViewById(R.id.listView);
        blankLayout = findViewById(R.id.layout_no_data);
        footer = LayoutInflater.from(this).inflate(R.layout.business_listview_foot, null, false);
        nodatatextview = (TextView) footer.findViewById(R.id.nodatatextview);
        progressBar = (ProgressBar) footer.findViewById(R.id.progressBar);
        listView.addFooterView(footer);
        listView.setOnScrollListener(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.v("[ZOZO]", "L0_TweetActivity onDestroy");
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(MsgMgrEvent event)
    {
        switch (event.event)
        {
            // Once the user is not yet a member but the room now exists in the local store after a
            // room update, the screen switches to member mode and builds the list.
            case MME_DIDUPDATECHATROOMS:
                if (type == 1)
                {
                    TChatRoom chatroom = MsgMgr.instance(L0_MemberActivity.this).queryAChatRoom(
                            roomid);
                    if (chatroom != null)
                    {
                        type = 0;
                        initNotRoomMember();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the empty-state layout only when no rows are held; the null check covers the case
     * where initViews never ran.
     */
    private void setBlankLayout()
    {
        if (blankLayout != null)
        {
            if (dataSource.size() == 0)
            {
                blankLayout.setVisibility(View.VISIBLE);
            } else
            {
                blankLayout.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.v("[ZOZO]", "L0_MemberActivity onResume");
    }

    /**
     * Caches the row's child views in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder
    {
        TextView name,company;
        ImageView avatar, renzhen;
        TextView role, job;
        ImageView roleflag;
        View rolelayout;
    }

    private class MemberAdapter extends BaseAdapter
    {
        private Context ctx;
        private LayoutInflater mLayoutInflater = null;

        public MemberAdapter(Context ctx)
        {
            super();
            this.ctx = ctx;
            mLayoutInflater = LayoutInflater.from(ctx);
        }

        /**
         * Count excludes the footer row added by initViews.
         */
        public int getCount()
        {
            if (dataSource == null)
            {
                return 0;
            }

            return dataSource.size();
        }

        @Override
        public long getItemId(int i)
        {

            return i;
        }

        @Override
        public Object getItem(int i)
        {
            // Positions outside the row range, such as the footer's, return null instead of
            // throwing.
            if (i >= getCount() || i < 0)
            {
                return null;
            }

            return dataSource.get(i);
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewgroup)
        {
            final CommuUser cu = dataSource.get(i);
            ViewHolder holder = null;
            if (view == null)
            {

                holder = new ViewHolder();
                view = mLayoutInflater.inflate(R.layout.l0_member_item, viewgroup, false);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.avatar = (ImageView) view.findViewById(R.id.avatar);
                holder.renzhen = (ImageView) view.findViewById(R.id.renzhen);
                holder.job = (TextView) view.findViewById(R.id.job);
                holder.role = (TextView) view.findViewById(R.id.role);
                holder.roleflag = (ImageView) view.findViewById(R.id.roleflag);
                holder.rolelayout = (View) view.findViewById(R.id.rolelayout);
                holder.company = (TextView) view.findViewById(R.id.company);

                view.setTag(holder);
            } else
            {
                holder = (ViewHolder) view.getTag();
            }

            String avatarpath = MsgMgr.instance(ctx).getLocalAvatarPath(cu.globalkey);

            File icon = new File(avatarpath);
            String uri = null;
            if (icon.exists() && icon.isFile())
            {
                uri = "file://" + avatarpath;

            } else
            {
                uri = WebMgr.instance().composeAvatarPath(cu.avatar);

            }
            ImageLoader.getInstance().displayImage(uri, holder.avatar, ImageLoadTool.circleAvatar);

            // An empty group nickname falls back to the user's plain name.
            if(cu.nameCard.isEmpty())
                holder.name.setText(cu.name);
            else
                holder.name.setText(cu.nameCard);

            if(cu.vstate == 1){
                holder.renzhen.setVisibility(View.VISIBLE);
                holder.name.setTextColor(getResources().getColor(R.color.comentname));
            }else{
                holder.renzhen.setVisibility(View.GONE);
            }
            holder.job.setText(cu.job);

            // Level end times are compared in seconds, and the three checks run in order l1, l2,
            // l3, so the highest still-active level sets the badge icon. Example: now 1000, l1end
            // 0, l2end 1500, l3end 900 gives the v2 icon, and the final check keeps it visible
            // because 1500 is not below 1000.
            long curTime = System.currentTimeMillis() / 1000;
            if (cu.l1end != 0 && curTime <= cu.l1end){
                holder.renzhen.setVisibility(View.VISIBLE);
                holder.renzhen.setImageResource(R.drawable.member_v1);
                holder.name.setTextColor(getResources().getColor(R.color.comentname));
            }

            if (cu.l2end != 0 && curTime <= cu.l2end){
                holder.renzhen.setVisibility(View.VISIBLE);
                holder.renzhen.setImageResource(R.drawable.member_v2);
                holder.name.setTextColor(getResources().getColor(R.color.comentname));
            }

            if (cu.l3end != 0 && curTime <= cu.l3end){
                holder.renzhen.setVisibility(View.VISIBLE);
                holder.renzhen.setImageResource(R.drawable.member_v3);
                holder.name.setTextColor(getResources().getColor(R.color.comentname));
            }
            // When every level end time is below now (0 counts as below), the badge is hidden and
            // the name reset to black; this runs after the vstate branch, so it also hides a badge
            // that branch showed, and it resets colours left on recycled rows.
            if((cu.l1end < curTime) && ( cu.l2end < curTime) && (cu.l3end < curTime)){
                holder.renzhen.setVisibility(View.GONE);
                holder.name.setTextColor(ctx.getResources().getColor(R.color.font_black_10));
            }

            // Role 2 shows the creator label and icon, role 1 the manager label and icon; other
            // members have the role area hidden.
            if (cu.role == 2)
            {
                // 群主
                holder.role.setText("群主");
                Log.e(TAG, "群主");
                holder.roleflag.setImageDrawable(getResources().getDrawable(
                        R.drawable.commu_quzhu));
                holder.rolelayout.setVisibility(View.VISIBLE);
            } else if (cu.role == 1)
            {
                holder.role.setText("管理员");
                Log.e(TAG, "管理员");
                holder.roleflag.setImageDrawable(getResources()
                        .getDrawable(R.drawable.commu_gly));
                holder.rolelayout.setVisibility(View.VISIBLE);
            } else
            {
                holder.role.setText("");
                holder.rolelayout.setVisibility(View.GONE);
            }


            holder.company.setText(cu.company);

            // Tapping a row opens that user's profile by global key.
            view.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    Helper.gotoUserInfo(cu.globalkey, ctx,false);

                }
            });

            // Drawing the last row calls loadMore, which returns at once, so paging actually comes
            // from onScrollStateChanged.
            if (i == (dataSource.size() - 1))
            {
                loadMore();
            }
            return view;
        }
    }

    @Override
    public void loadMore()
    {
        //默认不上拉
        return;
    }

    @Override
    public void onRefresh() {
             if(type != 1){
                 dataSource.clear();
                 page = 1;
                 sendRequstMen(1);
             }

    }

    //滑动监听
    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        Log.e(TAG, "scrollState=" + i + "    adapter.getCount()" + adapter.getCount());
        // Requests the next page only when scrolling has stopped with the footer as the last
        // visible row, the last reply was full, and no request is in flight. Example: 20 rows,
        // footer at position 20, first visible 12 and 9 visible gives lastItem 20, equal to the
        // count.
        if ((lastItem == adapter.getCount()) && (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
            Log.e(TAG, "拉到最底部");
            if(willLoardMore && !isLoading){
                page++;
                sendRequstMen(page);
            }
            Log.e(TAG,"page="+page+"  willLoardMore"+willLoardMore);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Position of the last visible row, counting the footer.
        lastItem = (firstVisibleItem + visibleItemCount) - 1;
        Log.e(TAG,"lastItem="+lastItem);
    }

    /**
     * Posts a joingroup request with the user's global key, web session and the room id; a reply
     * status of 1 means the application was accepted.
     */
    private void uploardingAplyGroup()
    {
        showProgressBar(true);
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("type", "joingroup");
        params.put("globalkey", Login.instance().globalkey);

        params.put("session", Login.instance().websession);
        params.put("roomid", roomid);

        Log.d("[ZOZO]", "uploardingAplyGroupPARAM:" + params.toString());

        WebMgr.instance().request_ChatRoom(params, new WebMgrCompletion()
        {

            @Override
            public void parseJson(JSONObject json, int error)
            {
                showProgressBar(false);
                if (error == 0)
                {
                    int status = json.optInt("status");
                    Log.d("[ZOZO]", "json" + json + ";error:" + error);
                    if (status == 1)
                    {
                        showMiddleToast("申请成功");
                        // Registers a default local record for the room with version 0 so MsgMgr
                        // has the room before its full data is fetched.
                        TChatRoom info = new TChatRoom();
                        info.initDefault();
                        info.setRoomid(roomid);
                        info.setVer(0);

                        ArrayList<TChatRoom> roomsArray = new ArrayList<TChatRoom>();
                        roomsArray.add(info);

                        MsgMgr.instance(L0_MemberActivity.this).doWebUpdateRooms(roomsArray);
                        // 群申请通知数据
                        String content;
                        // The notification body is a JSON object with keys t, u and d; d is
                        // derived by DataUtil.getInt from the current time in seconds, and the
                        // message is sent to the room with that same seconds timestamp.
                        long sequenceid = (System.currentTimeMillis() / 1000);
                        int delay = DataUtil.getInt(sequenceid);
                        JSONObject innerJS;
                        try
                        {
                            innerJS = new JSONObject();

                            innerJS.put("t", "a");

                            innerJS.put("u", Login.instance().curLoginUser.name);
                            innerJS.put("d", delay);

                            content = innerJS.toString();

                            MsgMgr.instance(L0_MemberActivity.this).doSendNotiRoomNotitextMessage(
                                    content, roomid, (System.currentTimeMillis() / 1000));

                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                    } else
                    {
                        // A non-1 status and a transport error (error not 0) both end with the
                        // same failure toast.
                        showMiddleToast(R.string.send_feedback_faild);
                    }
                } else
                {
                    showMiddleToast(R.string.send_feedback_faild);
                }

            }

            @Override
            public void done()
            {

            }
        });

    }
}
