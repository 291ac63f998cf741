/*
 * Shows a searchable list of community rooms with pull-to-refresh and paged loading. Two request
 * paths fill the shared dataSource. RoomRequestList fetches the unfiltered list in pages keyed by
 * lastId, while seachRoomRequestList sends the typed name plus the location and commutype filters
 * returned by the filter screen and replaces the list. Both paths share the isLoading flag, so
 * only one of them runs at a time; each completion clears the flag, stops the spinner, updates the
 * empty-state view and notifies the adapter. Tapping a row opens the room, and a long press by a
 * user whose globalkey is below 10000 dismisses the room on the server, notifies its members and
 * removes the local copy.
 */
package com.pelmevex.zozo.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.home.K1_2_EventDetailActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.event.WorkReportEvent;
import com.pelmevex.zozo.interf.DBMgrCompletion;
import com.pelmevex.zozo.interf.HomeEventListListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Communityroom;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.support.FootUpdate;
import com.pelmevex.zozo.view.PagerSlidingTabStrip;
import com.pelmevex.zozo.view.PopupMenu;
import com.pelmevex.zozo.view.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class K9_1_SeachComunityActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, HomeEventListListener, FootUpdate.LoadMore {
    /**
     * Request code for the filter screen opened from the popup menu; onActivityResult reads
     * location and commutype back only under this code.
     */
    public static final int RESULT_CREATROOM = 1005;
    private ListView listView;
    LayoutInflater inflator;

    private SwipeRefreshLayout swipeRefreshLayout;
    protected final boolean isRefreshing () { return swipeRefreshLayout.isRefreshing(); }
    protected final void setRefreshing(boolean value) { swipeRefreshLayout.setRefreshing(value); }
    /**
     * Binds the pull gesture to onRefresh; both request completions call setRefreshing(false) on
     * this field.
     */
    protected final void initRefreshLayout() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
    }

    /**
     * The null check lets this run before initRefreshLayout has assigned the field, unlike
     * enableSwipeRefresh, which has no check.
     */
    protected final void disableRefreshing () {
        if (this.swipeRefreshLayout != null)
            this.swipeRefreshLayout.setEnabled(false);
    }

    public PagerSlidingTabStrip mTabStrip;
    public int category;
    public int index = 0;
    /**
     * Guard shared by seachRoomRequestList and RoomRequestList: it is set when a request is sent
     * and cleared at the start of its parseJson, so a call made in between is dropped rather than
     * queued. The dismiss requests do not touch it.
     */
    private boolean isLoading = false;
    protected final void enableSwipeRefresh (boolean enabled)
    {
        swipeRefreshLayout.setEnabled(enabled);
    }

    /**
     * Rows shown by the adapter; both request paths clear and refill it, and only RoomRequestList
     * with willLoadMore set appends to it.
     */
    private List<Communityroom> dataSource = new ArrayList<>();
    private String name = null;
    private LinearLayout blankLayout;
    public String s = "";

    private RelativeLayout firstView;
    private EditText SeachEditText;
    private int mode = 9;
    protected ViewPager mViewPager;
    /**
     * The arid of the last row after a full unfiltered page; it is sent as lastid when
     * willLoadMore is set, while 0 asks for the first page.
     */
    private int lastId = 0;

    private ImageView mCollectView;
    private PopupMenu popupMenu;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seachmeissue);
        initView();
        initTitleBar();
        initRefreshLayout();
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setLeftImageResource(R.drawable.title_back);
        mTitleBar.setLeftText("返回");
        mTitleBar.setLeftTextColor(0xFFFFFFFF);
        mTitleBar.setLeftClickListener(new
                                               View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       finish();
                                                   }
                                               });
        mTitleBar.setTitle("找社群");
        mTitleBar.setTitleColor(0xFFFFFFFF);
        mTitleBar.setActionTextColor(0xFFFFFFFF);

        TitleBar.ImageAction imageBarAction=new TitleBar.ImageAction(R.drawable.ic_action_common) {
            @Override
            public void performAction(View view) {
                setPopumenu();

            }
        };
        mCollectView = (ImageView)mTitleBar.addAction(imageBarAction);
    }
    /**
     * Only the first entry has a label; it opens ScreenRoomActivity seeded with the current
     * filters, and the chosen values come back through onActivityResult under RESULT_CREATROOM.
     */
    private void setPopumenu(){
        String []array={"筛选社群","",""};
        int array_img[]={0,0,0};
        popupMenu = new PopupMenu(this, array,array_img );
        popupMenu.showLocation(mCollectView);
        popupMenu.setOnItemClickListener(new PopupMenu.OnItemClickListener() {

            @Override
            public void onClick(PopupMenu.MENUITEM item, String itemName) {

                if(item==PopupMenu.MENUITEM.ITEM1)
                {
                    Intent intent=new Intent(K9_1_SeachComunityActivity.this,ScreenRoomActivity.class);
                    intent.putExtra("location",location);
                    intent.putExtra("commutype",commutype);
                    startActivityForResult(intent, RESULT_CREATROOM);

                }else if(item==PopupMenu.MENUITEM.ITEM2)
                {
                    showMiddleToast("2");
                }else if(item==PopupMenu.MENUITEM.ITEM3)
                {
                    showMiddleToast("3");
                }
            }
        });
    }
    /**
     * Shows the empty-state layout when dataSource has no rows and hides it otherwise; it is
     * called after each successful list response, and the null check covers calls made before
     * initView has found the layout.
     */
    private void setBlankLayout() {//设置暂无动态弹窗
        if (blankLayout!=null) {
            if (dataSource.size()==0) {
                blankLayout.setVisibility(View.VISIBLE);
            }else {
                blankLayout.setVisibility(View.GONE);
            }
        }

    }
    /**
     * bCanLoadMore is set true only by RoomRequestList after a page of 20 or more rows, and a
     * search always sets it false, so loadMore only continues the unfiltered list. willLoadMore
     * tells RoomRequestList to send lastId and append rather than clear; onRefresh sets it false
     * and loadMore sets it true.
     */
    boolean bCanLoadMore = false;
    boolean willLoadMore = false;

    //HomeEventListListener Implements
    @Override
    public void onRefresh() {
        if (this.isLoading)
            return;

        Log.d("[ZOZO]", "tweet onRefresh");
        this.willLoadMore = false;
        // The two conditions below are exact opposites, so one request runs: empty text with both
        // filters at 0 reloads the first unfiltered page, and anything else runs a page-1 search.
        // For example, text "" with commutype 3 takes the search branch.
        s=SeachEditText.getText().toString();
        if (s.isEmpty()&&this.location==0&&commutype==0)
        {
            RoomRequestList();

        }

        if (!s.isEmpty()||this.location!=0||commutype!=0){
            seachRoomRequestList(false,s,1);
        }

    }

    @Override
    public void onItemClick(int position, int eventId, String method) {
        Intent intent=new Intent(K9_1_SeachComunityActivity.this,K1_2_EventDetailActivity.class);
        intent.putExtra("id", position);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    //FootUpdate.LoadMore
    @Override
    public void onPullloadMore() {
        this.loadMore();
    }

    /**
     * Ignored while a request is running, after a short last page, or while search results are
     * shown; otherwise the next page after lastId is requested and appended.
     */
    @Override
    public void loadMore() {

        if (this.isLoading)
            return;
        if (!bCanLoadMore)
            return;

        Log.d("[ZOZO]", "tweet loadMore");
        this.willLoadMore = true;
        RoomRequestList();
    }

    public void loadDataSource() {

    }
    private int commutype=0;
    private int location=0;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View itemView = null;
            // The inflated row is stored as its own tag, so a recycled convertView yields the same
            // layout and only its fields are rewritten below.
            if (convertView == null) {
                LinearLayout itemLayout = (LinearLayout) inflator.inflate(R.layout.attenttionadapter2, null);
                itemLayout.setTag(itemLayout);
                itemView = itemLayout;
            } else
                itemView = (View) convertView.getTag();
            final Communityroom coumember = dataSource.get(position);
            final String present=coumember.present;

            ImageView avatarview = (ImageView) itemView.findViewById(R.id.avatar);

            TextView titleTv=(TextView)itemView.findViewById(R.id.title);
            TextView industry=(TextView)itemView.findViewById(R.id.industry);
            TextView number=(TextView) itemView.findViewById(R.id.number);
            titleTv.setText(coumember.name);
            number.setText(coumember.count+"人");
            industry.setText(coumember.present+"");
            final String picurl = WebMgr.composeRoomPicPath(coumember.avatar);


            ImageLoader.getInstance().displayImage(picurl, avatarview, ImageLoadTool.optionsAvatarnodefault);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // whetherExit is true when the room id is among the chat rooms MsgMgr already
                    // holds; it picks the type extra below, 0 for a known room and 1 otherwise.
                    boolean whetherExit = false;
                    for (TChatRoom aRoom : MsgMgr.instance(K9_1_SeachComunityActivity.this)._roomsArray) {
                        if (aRoom.getRoomid() == coumember.roomid) {
                            whetherExit = true;
                            break;
                        }
                    }
                    Intent intent = new Intent(K9_1_SeachComunityActivity.this, L0_CommunityActivity.class);
                    // The later putExtra calls with the same "type" key replace this boolean with
                    // the int 0 or 1, so the started screen receives the int.
                    intent.putExtra("type", true);
                    intent.putExtra("roomId", coumember.roomid);
                    intent.putExtra("rname", coumember.name);
                    intent.putExtra("creategk", coumember.creategk);//group create gk
                    intent.putExtra("joinType", coumember.jointype);
                    intent.putExtra("allread", coumember.allread);
                    if (whetherExit) {
                        intent.putExtra("type", 0);
                    } else {
                        intent.putExtra("type", 1);
                    }
                    startActivity(intent);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only a logged-in user whose globalkey is below 10000 gets the delete dialog;
                    // for others the method returns false, so the long press is not consumed.
                    if (Login.instance().curLoginUser.globalkey<10000){
                        showDialog("删除该群", "",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View v) {
                                        // The row is the one that was long-pressed, taken from
                                        // coumember rather than looked up again by position.
                                        Communityroom coumember_=coumember;
                                        // groupMember only sends the dismiss request, so the list
                                        // reload on the next line starts without waiting for its
                                        // answer; the reload after a successful dismissal happens
                                        // through onRefresh in uploardingDeleterGroup.
                                        groupMember(coumember_.roomid,coumember_.name);
                                        cancelAlertDialog();
                                        RoomRequestList();

                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        cancelAlertDialog();

                                    }
                                }, "确定", "取消");
                        return true;
                    }

                    return false;
                }
            });
            // Rendering the last row, for example position 19 of 20 rows, asks for the next page;
            // loadMore drops the call unless paging is allowed and no request is running.
            if (dataSource.size()-position<=1)
            {
                K9_1_SeachComunityActivity.this.onPullloadMore();
            }
            return itemView;
        }



    };


    /**
     * mode, city and name are sent as their values when set and as empty strings when they are 0
     * or empty; page is passed through unchanged. isload true would keep the existing rows, but
     * every caller here passes false, so results replace the list.
     */
    public void seachRoomRequestList(boolean isload,final String searchName, final int page)
    {
        if (isLoading)
            return;
        isLoading = true;
        showProgressBar(true);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "searchmgroup");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("page", page);
        if (commutype!=0)
            params.put("mode", commutype);
        else
            params.put("mode","");
        if (location!=0)
            params.put("city", location);
        else
            params.put("city", "");
        if (!searchName.isEmpty())
            params.put("name", searchName);
        else
            params.put("name", "");

        Log.d("[ZOZO]", "seachRoomRequestList params:"+params);
        WebMgr.instance().request_CommunityWithZip(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int flag) {
                // Runs before the flag and status checks, so a failed response still unblocks
                // later requests and stops the spinner.
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                showProgressBar(false);

               Log.d("[ZOZO]", "seachRoomRequestList json:"+json);
                // Only flag 0 with status 1 changes the list; any other response leaves the rows
                // and the empty-state view as they were.
                if (flag == 0) {
                    int status = json.optInt("status");
                    if (status == 1) {
                              //获取整体页面信息

                        if (!isload) {
                            dataSource.clear();
                        }

                        JSONArray amemberarray = json.optJSONArray("data");
                        // A missing or empty data array adds nothing, but the list was already
                        // cleared above, so the empty-state layout is shown.
                        if (amemberarray!=null&&amemberarray.length()>0) {
                            for (int i = 0; i < amemberarray.length(); i++) {
                                JSONObject amember = amemberarray.optJSONObject(i);
                                Communityroom coumember=new Communityroom();
                                coumember.FromJson(amember);
                                dataSource.add(coumember);

                            }

                        }

                        // Search results are not paged further. Paging goes through
                        // RoomRequestList, which would append the unfiltered list, so it stays off.
                        bCanLoadMore=false;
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
     * Loads the unfiltered community list, either the first page when willLoadMore is false or the
     * page after lastId when it is true.
     */
    public void  RoomRequestList()
    {
        if (isLoading)
            return;
        isLoading = true;
        showProgressBar(true);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "allcomunity");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);

        // onRefresh and loadMore change willLoadMore only when no request is running, so the value
        // read again in parseJson is the one this request was sent with.
        if (willLoadMore) {
            params.put("lastid", lastId);

        } else {
            params.put("lastid", 0);
        }

        Log.d("[ZOZO]", "seachRoomRequestList params:"+params);
        WebMgr.instance().request_CommunityWithZip(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int flag) {
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                showProgressBar(false);

                Log.d("[ZOZO]", "seachRoomRequestList json:"+json);
                if (flag == 0) {
                    int status = json.optInt("status");
                    if (status == 1) {
                        //获取整体页面信息

                        if (!willLoadMore) {
                            dataSource.clear();
                        }

                        JSONArray amemberarray = json.optJSONArray("data");
                        if (amemberarray!=null&&amemberarray.length()>0) {
                            for (int i = 0; i < amemberarray.length(); i++) {
                                JSONObject amember = amemberarray.optJSONObject(i);
                                Communityroom coumember=new Communityroom();
                                coumember.FromJson(amember);
                                dataSource.add(coumember);

                            }

                        }

                        // A page of fewer than 20 rows, or none, ends paging. A full page records
                        // the arid of the last row as lastId, which is safe because at least 20
                        // rows were just added. For example, a first page of 20 rows stores the
                        // arid of row 19 for the next lastid, and a later page of 7 rows turns
                        // paging off.
                        if (amemberarray==null||amemberarray.length()<20)
                        {
                            bCanLoadMore=false;
                        }else {

                            lastId = dataSource.get(dataSource.size() - 1).arid;
                            bCanLoadMore=true;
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
     * The search box layout becomes the list header, so it scrolls with the rows. It is added
     * before setAdapter, which older ListView versions require. inflator is also assigned before
     * setAdapter because getView uses it. The first unfiltered page is requested last.
     */
    private void initView() {
        listView = (ListView)findViewById(R.id.listView);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View  mOther3View = mInflater.inflate(R.layout.seachviewlayout2, null,
                false);
        SeachEditText = (EditText) mOther3View.findViewById(R.id.editText);
        final ImageView deleter=(ImageView) mOther3View.findViewById(R.id.imageview);
        final View deleterWord = mOther3View.findViewById(R.id.imageview_word);

        SeachEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard search action always requests page 1 and replaces the list. While a
                // request is running, the clear is skipped and seachRoomRequestList returns early,
                // so the key press has no effect.
                if(actionId==EditorInfo.IME_ACTION_SEARCH)
                {
                    //处理事件
                    String text=SeachEditText.getText().toString();
                    // When no request is running, the old rows are dropped and the adapter is
                    // notified before the new search is sent.
                    if (!isLoading) {
                        dataSource.clear();
                        adapter.notifyDataSetChanged();
                    }
                    seachRoomRequestList(false,text,1);

                    return true;
                }else
                {
                    return false;
                }

            }
        });
        deleter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged, which hides both clear controls; no new
                // request is sent.
                SeachEditText.setText("");
            }
        });
        SeachEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Both clear controls are visible only while the field has text.
                if (charSequence.toString().isEmpty())
                {
                    deleter.setVisibility(View.GONE);
                    deleterWord.setVisibility(View.GONE);
                }else
                {

                    deleter.setVisibility(View.VISIBLE);
                    deleterWord.setVisibility(View.VISIBLE);

                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        listView.addHeaderView(mOther3View);//添加headview
        blankLayout=(LinearLayout)findViewById(R.id.layout_no_data);
        inflator = LayoutInflater.from(this);
        listView.setAdapter(adapter);//设置适配器
        RoomRequestList();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-null result under this code stores both filters, with missing extras read as 0.
        // A search runs only if at least one filter is nonzero; setting both back to 0 keeps the
        // current rows until the next refresh, which then loads the unfiltered list.
        if (requestCode==RESULT_CREATROOM&&data!=null)
        {
            int location_=data.getIntExtra("location",0);
            int type=data.getIntExtra("commutype",0);

            this.location=location_;
            this.commutype=type;
            String text=SeachEditText.getText().toString();
            if (location_!=0||type!=0){
                seachRoomRequestList(false,text,1);
            }
        }
    }

    /**
     * Called by groupMember with the member list it received; it sends the dismiss request for the
     * room, and on success notifies each member and drops the local copy of the room.
     */
    private void uploardingDeleterGroup(final long roomId, final String roomName, final String gklist) {

        showProgressBar(true);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "dismissroomex");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);

        params.put("roomid", roomId);
        Log.e("[ZOZO]", "PARAM:" + params.toString());

        WebMgr.instance().request_Chatroom(params, new WebMgrCompletion() {


            @Override
            public void parseJson(JSONObject json, int flag) {

                showProgressBar(false);
                if (flag == 0) {
                    int status = json.optInt("status");
                    Log.e("[ZOZO]", "json:" + json.toString());
                    if (status == 1) {
                        List<Long> tRoomMember = new ArrayList<Long>();
                        // gklist "12,34" yields members 12 and 34, and "56" yields 56. Each entry
                        // goes through DataUtil.getLong with default 0, and any value of 0 or
                        // below is skipped by the check further down.
                        if (gklist.contains(",")) {
                            String[] results = gklist.split(",");
                            for (int i = 0; i < results.length; i++) {
                                long gid = DataUtil.getLong(results[i], 0);
                                tRoomMember.add(Long.valueOf(gid));
                            }
                        } else {
                            long gid = DataUtil.getLong(gklist, 0);
                            tRoomMember.add(Long.valueOf(gid));

                        }
                        for (int i = 0; i < tRoomMember.size(); i++) {
                            Log.e("[ZOZO]", "tRoomMember" + tRoomMember.get(i));
                            JSONObject data = new JSONObject();

                            try {
                                data.put("u", Login.instance().curLoginUser.name);//发起者 // 创建者
                                data.put("g", Login.instance().globalkey);//发起者id  //创建者id

                                data.put("d", roomId); //目标id //群id  解散也是 群id
                                data.put("n", roomName); //目标名称  // 群名称 解散也是 群名称
                                // The notice body is "v" followed by JSON holding u for the sender
                                // name, g for the sender globalkey, d for the room id and n for
                                // the room name.
                                String str = "v" + data.toString();

                                Long gk = tRoomMember.get(i);

                                // Members whose key is 0 or negative get no notice.
                                if (gk.longValue() > 0) {

                                    // The timestamp is in seconds, from the millisecond clock
                                    // divided by 1000.
                                    MsgMgr.instance(K9_1_SeachComunityActivity.this).doSendNotiMsgCenter_Message(
                                            str,
                                            gk,
                                            (System.currentTimeMillis() / 1000),
                                            DBConst.MMT_NOTI_ROOM_KICKOFF);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }


                        showMiddleToast("提交成功");

                        // The local room is removed only if MsgMgr has a copy; the completion
                        // posts WRE_NEEDWEBUPDATE without checking the result.
                        TChatRoom mRoom = MsgMgr.instance(K9_1_SeachComunityActivity.this).queryAChatRoom(roomId);

                        if (mRoom != null) {
                            final ArrayList<TChatRoom> roomsarray = new ArrayList<TChatRoom>();
                            roomsarray.add(mRoom);

                            MsgMgr.instance(K9_1_SeachComunityActivity.this).doRemoveRooms(roomsarray, new DBMgrCompletion() {
                                @Override
                                public void DBMgrCompletionHandler(DBCompletionResultType result, Object _value, int flag) {
                                    EventBus.getDefault().post(new WorkReportEvent(WorkReportEvent.WREvent.WRE_NEEDWEBUPDATE));
                                }
                            });
                        }
                        // Reloads the list using the current text and filters; this is skipped if
                        // a list request is still running.
                        onRefresh();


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
     * First step of the long-press deletion: it asks the server to dismiss the room. On status 1,
     * a non-empty data string is taken as the member list and passed to uploardingDeleterGroup.
     * Empty data ends the flow there, with no notices and no local removal.
     */
    private void groupMember(final long roomId, final String roomName) {

        showProgressBar(true);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "dismissroomex");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);

        params.put("roomid", roomId);
        Log.e("[ZOZO]", "PARAM:" + params.toString());
        WebMgr.instance().request_Chatroom(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int flag) {
                showProgressBar(false);
                if (flag == 0) {
                    int status = json.optInt("status"); //服务器返回解散结果
                    if (status == 1) {
                        Log.e("[ZOZO]", "json:" + json.toString());
                        String s = json.optString("data");
                        if (!s.isEmpty()) {
                            uploardingDeleterGroup(roomId,roomName,s);
                        }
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
}
