/*
 * Shows the members of one chat room as a paged list with pull-to-refresh, and gives the room
 * creator extra actions from the title bar. onCreate reads the room id, name and creator key from
 * the intent, builds the views, then asks MsgMgr for page 1. Each success callback turns the
 * returned TRoomMember rows for this room into CommuUser beans in dataSource, which MemberAdapter
 * renders. The callback and the scroll listener share willLoardMore, isLoading and page, which
 * together decide whether reaching the footer requests page + 1; a pull-to-refresh starts over at
 * page 1. The title-bar action opens an ActionSheet that starts the invite or delete screens, and
 * a separate kickoff routine removes members on the server, sends notifications and lowers the
 * cached room count.
 */
package com.pelmevex.zozo.activity.room;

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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.db.entity.TRoomMember;
import com.pelmevex.zozo.event.WorkReportEvent;
import com.pelmevex.zozo.interf.DBMgrCompletion;
import com.pelmevex.zozo.interf.HomeEventListListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Community.CommuUser;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.User;
import com.pelmevex.zozo.support.FootUpdate;
import com.pelmevex.zozo.view.AvatarCacheView;
import com.pelmevex.zozo.view.PagerSlidingTabStrip;
import com.pelmevex.zozo.view.TitleBar;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群成员列表
 */
public class C12_1_1_1_Groupmember extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        FootUpdate.LoadMore, HomeEventListListener, AbsListView.OnScrollListener {
    private static String TAG = "C12_1_1_1_Groupmember";

    private LayoutInflater inflate;
    private long roomId;
    private String roomName;
    public int category, index = 0;
    private int type, aid;
    /**
     * isLoading is set when a next-page request starts and cleared in every callback, success or
     * not, so a second idle scroll at the bottom cannot start another request while one is
     * pending.
     */
    private boolean isLoading = false, canloadmore = true;
    private int lastid = 0;
    /**
     * Passed to webQueryRoomMembers; it is true only for the first request this screen makes,
     * because sendRequstMen clears it right after that call.
     */
    private boolean force = true;
    /**
     * Rows for the anonymous adapter below, each a map keyed by "member" plus position and "i"
     * plus position; onRefresh clears it.
     */
    private ArrayList<Map<String, Object>> list = new ArrayList<>();
    private MemberAdapter newAdapter;
    /**
     * Members rendered by MemberAdapter; replaced when page 1 arrives and extended by each later
     * page.
     */
    private List<CommuUser> dataSource = new ArrayList<>();

    private TextView nodataTextView, nodatatextview;
    private View blankLayout, footer;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True when the last page received held 20 or more rows, which is the signal that another page
     * may exist.
     */
    public boolean willLoardMore = false;
    /**
     * Set in onScroll as first visible index plus visible count minus 1, so it counts the footer
     * row as well.
     */
    private int lastItem = 0;   //最后一个显示的item
    /**
     * Last page loaded successfully, starting at 1; only a success callback moves it, so a failed
     * next-page request leaves it unchanged and the next scroll asks for the same page again.
     */
    private int page = 1;
    private ProgressBar progressBar;
    /**
     * Creator's global key from the intent, 0 when absent; compared with the logged-in user's key
     * to decide which menu items the title bar offers.
     */
    private long creatgk;

    public PagerSlidingTabStrip mTabStrip;
    protected ViewPager mViewPager;

    private ListView listView;//群成员列表

    /**
     * Adapter over list that inflates c12_contactadapter_item rows with the checkbox hidden; each
     * row looks up its TRoomMember and checked flag under keys built from its own position, so the
     * map at index n must hold both the "member" and the "i" key for n.
     */
    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, Object> map = list.get(position);
            Log.e(TAG, "item" + map.toString());

            ViewHolder holder;
            // A new row view and holder are built only when there is no view to recycle; a
            // recycled view already carries its holder in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflate.inflate(R.layout.c12_contactadapter_item, parent, false);
                holder.avatar = (AvatarCacheView) convertView.findViewById(R.id.b11_tstatffadapter_avatar);
                holder.name = (TextView) convertView.findViewById(R.id.b11_tstatffadapter_name);
                holder.numblePhone = (TextView) convertView.findViewById(R.id.b11_tstaffphonenumble_tv);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.departCheckBox);
                holder.checkBox.setVisibility(View.GONE);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            final TRoomMember men = (TRoomMember) map.get("member" + position);
            // The flag is unboxed directly, so every map must hold a Boolean under this key.
            boolean checked = (Boolean) map.get("i" + position);
            holder.name.setText(men.getName());
            Log.e(TAG, "men_getName: " + men.getName());
            WebMgr.composeComLogoPath(men.getAvatar());
            holder.avatar.setAvatar(DataUtil.getLong(men.getGlobalkey(), 0L), men.getAvatar());
            if (checked) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            // Tapping a row opens the user-info screen for that member's global key.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Helper.gotoUserInfo(User.userWithGlobalKey(men.getGlobalkey()).globalkey,
                            C12_1_1_1_Groupmember.this, false);
                }
            });
            return convertView;
        }

        // Caches the four views of one c12_contactadapter_item row for the adapter above.
        class ViewHolder {
            AvatarCacheView avatar;
            CheckBox checkBox;
            TextView name;
            TextView numblePhone;
        }
    };

    public C12_1_1_1_Groupmember() {
    }

    protected final boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    protected final void setRefreshing(boolean b) {
        swipeRefreshLayout.setRefreshing(b);
    }

    protected final void initRefreshLayout() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
    }

    /**
     * The null check lets this run before initRefreshLayout has found the view; the other refresh
     * helpers assume the view is already set.
     */
    protected final void disableRefreshing() {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setEnabled(false);
    }

    protected final void enableSwipeRefresh(boolean refreshable) {
        swipeRefreshLayout.setEnabled(refreshable);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The init calls run in this order because the request started by initData reports into
        // swipeRefreshLayout, the footer views and blankLayout, which initRefreshLayout and
        // initView create first.
        super.onCreate(bundle);
        Log.e(TAG, "C12_1_1_1_Groupmember");
        setContentView(R.layout.c12_deleterman);
        Intent intent = this.getIntent();
        // The room id defaults to 0 when absent; it is both the query key and the filter applied
        // to every returned member.
        roomId = intent.getLongExtra("roomid", 0L);
        roomName = intent.getStringExtra("name");
        creatgk= intent.getLongExtra("creatgk",0);//群创建者的globalkey

        initTitleBar();
        initRefreshLayout();
        initView();
        initData();
    }

    private void initData() {
        listView = (ListView) findViewById(R.id.listView);
        newAdapter = new MemberAdapter(this);
        listView.setAdapter(newAdapter);
        sendRequstMen(page);//请求群成员数据
    }



    /**
     * Requests one page of members for roomId and, on success, merges it into dataSource and sets
     * the footer state. The callback captures the page argument, so the page field moves only once
     * that page has arrived. Example: with page at 2 a scroll requests 3; if the result is not
     * DCRT_YES, page stays 2 and isLoading is cleared, so the next idle scroll at the footer asks
     * for 3 again.
     */
    private void sendRequstMen(int page) {
        MsgMgr.instance(this).webQueryRoomMembers(roomId, page, force,
                new DBMgrCompletion() {
                    @Override
                    public void DBMgrCompletionHandler(
                            DBCompletionResultType type1, Object arg, int err) {
                        // The spinner and the loading flag are reset before the result is checked,
                        // so both also clear on failure.
                        swipeRefreshLayout.setRefreshing(false);
                        isLoading = false;
                        if (type1 == DBCompletionResultType.DCRT_YES) {
                            C12_1_1_1_Groupmember.this.page = page;
                            ArrayList<TRoomMember> roommen = (ArrayList<TRoomMember>) arg;
                            Log.e(TAG, "men" + roommen.size());
                            // The first page replaces the whole list; later pages are
                            // appended to it.
                            if (page == 1)
                                dataSource.clear();
                            //TRoomMember对象是数据库中相关的内容 CommuUser是bean   在此是将TRoomMember中的常用内容存入CommuUser中
                            for (int i = 0; i < roommen.size(); i++) {
                                TRoomMember member = roommen.get(i);
                                // Only rows whose room id matches this screen's room are kept; the
                                // others are dropped but still count toward the 20-row page test
                                // below.
                                if (member.getRoomid() == roomId) {
                                    CommuUser user = new CommuUser();
                                    user.globalkey = member.getGlobalkey();
                                    user.name = member.getName();
                                    user.avatar = member.getAvatar();
                                    user.nameCard = member.getNamecard();
                                    user.l3end = member.l3end;
                                    user.l2end = member.l2end;
                                    user.l1end = member.l1end;

                                    String company = member.getCompany();
                                    if (company.isEmpty()) {
                                        user.company = "";
                                    } else {
                                        user.company = company;
                                    }

                                    String job = member.getJob();
                                    if (job.isEmpty()) {
                                        user.job = "";
                                    }
                                    user.job = job;

                                    // The creator bit is tested first, so a member carrying both
                                    // the creator and the manager bits is shown as creator (2).
                                    if ((member.getAuth() & DBConst.CRA_CREATOR) == DBConst.CRA_CREATOR) {
                                        user.role = 2;//群主
                                    } else if ((member.getAuth() & DBConst.CRA_MANAGER) == DBConst.CRA_MANAGER) {
                                        user.role = 1;//管理员
                                    } else {
                                        user.role = 0;//普通成员
                                    }
                                    dataSource.add(user);
                                    // On page 1, after each add the last creator found is swapped
                                    // to index 0. Example: [A(0), B(0), C(2)] gives k = 2 and
                                    // becomes [C, B, A]; with no creator k stays 0 and the swap
                                    // changes nothing.
                                    if (page == 1) {
                                        //保证数据有序  role为群主的要在第一个
                                        int k = 0;
                                        for (int j = 0; j < dataSource.size(); j++) {
                                            if (dataSource.get(j).role == 2) {
                                                k = j;
                                            }
                                        }
                                        Collections.swap(dataSource, 0, k);
                                    }
                                }
                            }

                            if (dataSource.size() <= 0) {                //没有数据显示
                                blankLayout.setVisibility(View.VISIBLE); //显示空的xml
                                footer.setVisibility(View.GONE);          //不显示底部的上拉加载更多
                                nodatatextview.setVisibility(View.GONE); //不显示    没有更多群成员
                            } else { //有数据的情况下
                                progressBar.setVisibility(View.GONE);        //进度条不显示
                                nodatatextview.setVisibility(View.VISIBLE); //显示   没有更多群成员
                            }

                            //添加数据之后 要使用  newAdapter.notifyDataSetChanged();   进行刷新  否则列表中不显示
                            if (roommen.size() >= 20) {
                                // Reached when the raw page held at least 20 rows. Example: 20
                                // rows keep the spinner and allow another page, 7 rows show the
                                // no-more text, and 0 rows hide the whole footer.
                                willLoardMore = true;           //将可以加载更多
                                nodatatextview.setVisibility(View.GONE);//不显示    没有更多群成员
                                progressBar.setVisibility(View.VISIBLE); //进度条显示
                            } else {
                                if (roommen.size() > 0) {
                                    progressBar.setVisibility(View.GONE);//隐藏进度条
                                    nodatatextview.setVisibility(View.VISIBLE);//没有更多群成员！
                                } else {
                                    footer.setVisibility(View.GONE);//底布局完全消失
                                    nodatatextview.setVisibility(View.GONE);//没有更多群成员！淡去
                                }
                                willLoardMore = false; //继续加载则上拉没有反应
                            }
                            newAdapter.notifyDataSetChanged();
                        }
                    }
                });

        // The first call has already received force = true, so clearing it here makes every later
        // request, refreshes included, pass false.
        if(force){
            force=false;
        }
    }

    /**
     * Sets up the title bar: the left back item finishes the activity, and the single image action
     * opens the bottom menu.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);

        titleBar.setLeftImageResource(R.drawable.title_back);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle("群成员");
        titleBar.setTitleColor(Color.WHITE);

        titleBar.setDividerColor(Color.GRAY);
        titleBar.setActionTextColor(Color.WHITE);

        titleBar.setActionTextColor(Color.WHITE);
        ImageView imageView = (ImageView) titleBar.addAction(new TitleBar.ImageAction(R.drawable.ic_action_common) {
            @Override
            public void performAction(View view) {
                // Only the user whose global key equals creatgk gets the delete item; everyone
                // else sees invite alone, so index 1 never reaches the listener for them.
                if(Login.instance().curLoginUser.globalkey == creatgk) {//群主可邀请新成员 也可删除成员
                    onCreateActionBarMenu("邀请新成员", "删除成员");
                }else{
                    onCreateActionBarMenu("邀请新成员");
                }
            }
        });
    }

    /**
     * Adds the paging footer (spinner plus no-more text) to the list before initData sets the
     * adapter, and registers this activity as the scroll listener so that reaching the footer can
     * request the next page.
     */
    private void initView() {
        listView = (ListView) findViewById(R.id.listView);
        blankLayout = findViewById(R.id.layout_no_data);
        footer = LayoutInflater.from(this).inflate(R.layout.business_listview_foot, null, false);
        nodatatextview = (TextView) footer.findViewById(R.id.nodatatextview);
        progressBar = (ProgressBar) footer.findViewById(R.id.progressBar);
        listView.addFooterView(footer); //添加底部加载布局
        listView.setOnScrollListener(this);
        nodataTextView = (TextView) findViewById(R.id.nodataTextView);
        inflate = LayoutInflater.from(this);
    }

    @Override
    public void onRefresh() {
        // dataSource itself is cleared only when the page-1 success callback runs, so the old
        // members stay visible until the new ones arrive.
        list.clear();
        page = 1;
        sendRequstMen(page); //重新请求第一页数据
    }

    /**
     * 底部弹框的满足点击的具体动作
     *
     * @param menuItems 弹框中的选项
     */
    public void onCreateActionBarMenu(String... menuItems) {
        ActionSheet.Builder builder = ActionSheet.createBuilder(this, getSupportFragmentManager());
        builder.setCancelableOnTouchOutside(true); //点击外部可取消
        builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
        builder.setOtherButtonTitles(menuItems);

        // Button indexes follow the order of menuItems: 0 opens the invite screen with the room id
        // and name, and 1 opens the delete screen with the room id only.
        builder.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                if (index==0){//邀请新成员
                    Intent intent1 = new Intent(C12_1_1_1_Groupmember.this, C11_1_1_1_Grouplinkman.class);
                    intent1.putExtra("roomid", roomId);
                    intent1.putExtra("name", roomName);
                    startActivity(intent1);
                }else if (index==1){   //删除成员
                    Intent intent2 = new Intent(C12_1_1_1_Groupmember.this, C12_1_1_1_1_Groupdeleter.class);
                    intent2.putExtra("roomid", roomId);
                    startActivity(intent2);
                }
            }
        });

        builder.show();
    }

    //删除群成员
    private void uploardingAsignmentrGroup(final List<TRoomMember> dataSource) {
        // Joins the members' global keys with commas for the friendgk parameter. Example: keys 11,
        // 22 and 33 give "11,22,33".
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < dataSource.size(); i++) {
            if (i == dataSource.size() - 1)
                buffer.append(dataSource.get(i).getGlobalkey());
            else {
                buffer.append(dataSource.get(i).getGlobalkey());
                buffer.append(",");
            }
        }

        final String friendgks = buffer.toString();
        showProgressBar(true);

        // The kickoff request carries the caller's global key and web session alongside the room
        // id and the joined keys.
        HashMap<String, Object> PARAM = new HashMap();
        PARAM.put("type", "kickoff");
        PARAM.put("globalkey", Login.instance().globalkey);
        PARAM.put("session", Login.instance().websession);
        PARAM.put("roomid", roomId);
        PARAM.put("friendgk", friendgks);
        Log.d("[ZOZO]", "PARAMrecord:" + PARAM.toString());
        WebMgr.instance().request_ChatRoom(PARAM, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject response, int err) {
                showProgressBar(false);
                // Success needs both a zero error code and status 1 in the response; any other
                // outcome shows the failure toast and leaves the screen open.
                if (err == 0) {
                    Log.d("[ZOZO]", "textjsonrecord" + response + ";error:" + err);
                    int status = response.optInt("status");
                    if (status == 1) {
                        showMiddleToast("成功删除");
                        //记录
                        TChatRoom room = MsgMgr.instance(C12_1_1_1_Groupmember.this).queryAChatRoom(roomId);

                        // Each removed member with a positive global key gets a kickoff
                        // notification whose content is "v" followed by a JSON object with the
                        // remover's name and key, the room id and the room name.
                        if (dataSource.size() > 0) {
                            for (TRoomMember member : dataSource) {
                                JSONObject remindObj = new JSONObject();
                                try {
                                    remindObj.put("u", Login.instance().curLoginUser.name);
                                    remindObj.put("g", Login.instance().globalkey);
                                    remindObj.put("d", roomId);
                                    remindObj.put("n", room.getRoomname());
                                    String content = "v" + remindObj.toString();
                                    Long globalKey = member.getGlobalkey();
                                    if (globalKey > 0)
                                        MsgMgr.instance(C12_1_1_1_Groupmember.this).doSendNotiMsgCenter_Message(content, globalKey, System.currentTimeMillis() / 1000L, DBConst.MMT_NOTI_ROOM_KICKOFF);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The cached member count is lowered by the number removed, e.g. 10 - 3 =
                        // 7, and written through doWebUpdateRooms as a fresh TChatRoom with
                        // version 0; a WRE_NEEDWEBUPDATE event is then posted.
                        int num = room.getTotalnum() - dataSource.size();
                        TChatRoom room1 = new TChatRoom();
                        room1.initDefault();
                        room1.setRoomid(roomId);
                        room1.setVer(0);
                        room1.setTotalnum(num);
                        ArrayList<TChatRoom> arrayList = new ArrayList<TChatRoom>();
                        arrayList.add(room1);
                        MsgMgr.instance(C12_1_1_1_Groupmember.this).doWebUpdateRooms(arrayList);
                        EventBus.getDefault().post(new WorkReportEvent(WorkReportEvent.WREvent.WRE_NEEDWEBUPDATE));
                        // A room notice carrying the server's time value and the remover's name is
                        // then posted into the room before the activity closes.
                        int time = response.optInt("time");
                        JSONObject remindObj = new JSONObject();
                        try {
                            remindObj.put("t", "c");
                            remindObj.put("u", Login.instance().curLoginUser.name);
                            remindObj.put("d", time);
                            String content = remindObj.toString();
                            MsgMgr.instance(C12_1_1_1_Groupmember.this).doSendNotiRoomNotitextMessage(content, roomId, System.currentTimeMillis() / 1000L);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        finish();
                    } else {
                        showMiddleToast(R.string.send_feedback_faild);
                    }
                } else {
                    showMiddleToast(R.string.send_feedback_faild);
                }
            }

            @Override
            public void done() {

            }
        });
    }

    /**
     * Caches the views of one l0_member_item row for MemberAdapter.
     */
    static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView role;
        ImageView roleflag;
        View rolelayout;
        TextView company;
        TextView job;

        ImageView renzhen;
    }

    /**
     * Renders each dataSource entry with avatar, display name, certification badge, role or job,
     * and company.
     */
    private class MemberAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater = null;
        private Context ctx;

        public MemberAdapter(Context c) {
            ctx = c;
            mLayoutInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            if (dataSource == null)
                return 0;
            else
                return dataSource.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions yield null instead of throwing.
            if (position < getCount() && position >= 0)
                return dataSource.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CommuUser cu = dataSource.get(position);

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.l0_member_item, parent, false);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.renzhen = (ImageView) convertView.findViewById(R.id.renzhen);
                holder.job = (TextView) convertView.findViewById(R.id.job);
                holder.role = (TextView) convertView.findViewById(R.id.role);
                holder.roleflag = (ImageView) convertView.findViewById(R.id.roleflag);
                holder.rolelayout = convertView.findViewById(R.id.rolelayout);
                holder.company = (TextView) convertView.findViewById(R.id.company);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            String imgpath = MsgMgr.instance(ctx).getLocalAvatarPath(cu.globalkey);
            File f = new File(imgpath);
            if (!f.exists() || !f.isFile()) {
                imgpath = WebMgr.instance().composeAvatarPath(cu.avatar);
            } else {
                imgpath = "file://" + imgpath;
            }

            ImageLoader.getInstance().displayImage(imgpath, holder.avatar, ImageLoadTool.circleAvatar);

            // A non-empty name card takes precedence over the plain name.
            if (cu.nameCard.isEmpty()) {
                holder.name.setText(cu.name);
            } else {
                holder.name.setText(cu.nameCard);
            }

            if(cu.vstate==1){
                holder.renzhen.setVisibility(View.VISIBLE);
                holder.name.setTextColor(getResources().getColor(R.color.comentname));
            }else {
                holder.renzhen.setVisibility(View.GONE);
            }
            Log.e(TAG, "cu_job:  "+cu.job);
            //认证
            long now = System.currentTimeMillis() / 1000L;
            holder.renzhen.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The three level checks run in order and each overrides the one before, so the
            // highest active level wins. A level is active when its end is non-zero and not yet
            // past. Example: now = 1000, l1end = 2000, l2end = 500, l3end = 0 shows member_v1;
            // with l3end = 3000 as well, member_v3 is shown.
            if (cu.l1end != 0 && now <= cu.l1end) {
                holder.renzhen.setVisibility(View.VISIBLE);
                holder.renzhen.setImageResource(R.drawable.member_v1);
                holder.name.setTextColor(getResources().getColor(R.color.comentname));
            }
            if (cu.l2end != 0 && now <= cu.l2end) {
                holder.renzhen.setVisibility(View.VISIBLE);
                holder.renzhen.setImageResource(R.drawable.member_v2);
                holder.name.setTextColor(getResources().getColor(R.color.comentname));
            }
            if (cu.l3end != 0 && now <= cu.l3end) {
                holder.renzhen.setVisibility(View.VISIBLE);
                holder.renzhen.setImageResource(R.drawable.member_v3);
                holder.name.setTextColor(getResources().getColor(R.color.comentname));
            }
            // When every end time lies before now, the badge is hidden and the name takes the
            // uncertified colour, overriding the vstate branch above.
            if (cu.l1end < now && cu.l2end < now && cu.l3end < now) {
                holder.renzhen.setVisibility(View.GONE);
                holder.name.setTextColor(ctx.getResources().getColor(R.color.font_black_10));//未认证
            }

            // Creator and manager rows show a labelled flag; for ordinary members the job text is
            // set but its layout is hidden.
            if(cu.role==2){
                holder.role.setText("群主");
                Log.e(TAG, "群主");
                holder.roleflag.setImageDrawable(getResources().getDrawable(R.drawable.commu_quzhu));
                holder.rolelayout.setVisibility(View.VISIBLE);
            }else if(cu.role==1){
                holder.role.setText("管理员");
                Log.e(TAG, "管理员");
                holder.roleflag.setImageDrawable(getResources().getDrawable(R.drawable.commu_gly));
                holder.rolelayout.setVisibility(View.VISIBLE);
            }else {
                holder.role.setText(cu.job);
                holder.rolelayout.setVisibility(View.GONE);
            }
            holder.company.setText(cu.company);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Helper.gotoUserInfo(cu.globalkey, ctx, false);
                }
            });
            // Rendering the last row calls loadMore, whose body in this class is empty; paging
            // comes from onScrollStateChanged.
            if (position == dataSource.size() - 1) {
                loadMore();
            }
            return convertView;
        }
    }

    @Override
    public void loadMore() {
    }

    @Override
    public void onItemClick(int position, int cid, String type) {
    }

    @Override
    public void onPullloadMore() {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.e(TAG, "scrollState=" + scrollState + "    adapter.getCount()" + newAdapter.getCount());
        // The ListView gives the footer the position equal to the adapter count, so this test
        // means the footer row is on screen. Example: 20 members put the footer at position 20;
        // first visible 12 with 9 visible gives lastItem 20, and on idle page + 1 is requested if
        // willLoardMore is set and nothing is loading.
        if (lastItem == (newAdapter.getCount()) && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            Log.e(TAG, "拉到最底部le...");
            if (willLoardMore && !isLoading) {
                // The next page is requested; the page number advances when that page arrives.
                isLoading = true;
                sendRequstMen(page + 1);
            }
            Log.e(TAG, "page=" + page + "  willLoardMore" + willLoardMore);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastItem = (firstVisibleItem + visibleItemCount - 1);
        Log.e(TAG, "lastItem=" + lastItem);
    }
}
