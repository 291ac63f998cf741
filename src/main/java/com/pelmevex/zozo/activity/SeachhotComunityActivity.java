/*
 * Shows a pull-to-refresh list of hot communities and lets the user search it by text, plus type
 * and city filters that another screen returns through onActivityResult. RoomRequestList and
 * seachRoomRequestList fill dataSource through WebMgr, and the anonymous adapter draws it. The
 * shared isLoading flag keeps list requests from overlapping. searchPage tells loadMore whether
 * the next page comes from the hot list or from the last search. When the last row is drawn, the
 * adapter asks for more. A long press can delete a community in three steps: groupMember, then
 * uploardingDeleterGroup, then onRefresh to reload.
 */
package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.graphics.Color;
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
import com.pelmevex.zozo.activity.community.L0_CommunityActivity;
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

public class SeachhotComunityActivity extends  BaseActivity implements SwipeRefreshLayout.OnRefreshListener, HomeEventListListener, FootUpdate.LoadMore
{

    /**
     * Like setRefreshing and enableSwipeRefresh, this needs initRefreshLayout to have set
     * swipeRefreshLayout first.
     */
    protected final boolean isRefreshing()
    { return swipeRefreshLayout.isRefreshing();}

    protected final void setRefreshing(boolean b) { swipeRefreshLayout.setRefreshing(b); }


    /**
     * Hooks the pull gesture to onRefresh, which restarts paging from the first page and keeps the
     * current text and filters.
     */
    protected final void initRefreshLayout() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
    }


    /**
     * The null check lets this run before initRefreshLayout, unlike the other refresh helpers.
     */
    protected final void disableRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    protected final void enableSwipeRefresh(boolean canRefresh)
    {
        swipeRefreshLayout.setEnabled(canRefresh);
    }

    public int category; //类目
    public int index = 0;
    /**
     * Found in initRefreshLayout; every list callback uses it to stop the spinner.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set when a list request starts and cleared first in its callback. RoomRequestList,
     * seachRoomRequestList, onRefresh and loadMore all return at once while it is true, so at most
     * one list request runs at a time.
     */
    private boolean isLoading = false;
    private RelativeLayout firstView;
    private ImageView mCollectView;
    private LinearLayout blankLayout;
    private PopupMenu popupMenu;
    /**
     * Rows drawn by the adapter. Each page callback either clears it or appends to it, depending
     * on whether the request was a load-more.
     */
    private List<Communityroom> dataSource = new ArrayList<Communityroom>();
    /**
     * Search text of the last search, stored so loadMore can fetch later pages of the same query.
     */
    private String name = null;
    public String s ="";
    private int mode = 9;
     private EditText SeachEditText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seachmeissue);
        // initView also sends the first hot-community request, so the list starts loading as the
        // screen opens.
        initView();
        initTitleBar();
        initRefreshLayout();
       }

    public PagerSlidingTabStrip mTabStrip;
    protected ViewPager mViewPager;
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
        titleBar.setTitle("热门社群");
        titleBar.setTitleColor(Color.WHITE);
    }
    private void setBlankLayout() {
        // The no-data layout shows only while dataSource is empty, and it is updated after each
        // successful page.
        if (blankLayout != null) {
            if (dataSource.size() == 0) {
                blankLayout.setVisibility(View.VISIBLE);
            } else {
                blankLayout.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void onRefresh() {
        // A pull during a running request is dropped, and the running request's callback stops the
        // spinner.
        if (isLoading) return;
        Log.d("[ZOZO]", "tweet onRefresh");
        // Clearing willLoadMore and loadPage makes the hot-list callback replace the rows and
        // start again from page 0.
        willLoadMore = false;
        loadPage = 0;
        s = SeachEditText.getText().toString();
        // Empty text with both filters at 0 returns to the hot list. For example, text "",
        // location 0 and commutype 0 call RoomRequestList, while text "tea" searches page 1.
        if (s.isEmpty() && location == 0 && commutype == 0)
        {
            RoomRequestList();
        }
        // A filter alone, with empty text, also runs the search.
        if (!s.isEmpty()||location != 0||commutype != 0) {
            seachRoomRequestList(false,s,1);
        }
    }

    @Override
    public void onItemClick(int idx, int aType, String duration) {
        //圈子点击事件
        Intent intent = new Intent(this,K1_2_EventDetailActivity.class);
        // The clicked index goes out as the id extra, with a fixed type of 1, to the event detail
        // screen.
        intent.putExtra("id",idx);
        intent.putExtra("type",1);
        startActivity(intent);
    }

    //LoadMore
    @Override
    public void onPullloadMore() {
        loadMore();
    }
    /**
     * Set by each successful page callback. It is true only when that page held at least 20
     * entries, and loadMore does nothing while it is false.
     */
    boolean	bCanLoadMore = false;
    /**
     * Tells the hot-list callback to append instead of clear. Only loadMore sets it to true.
     */
    boolean	willLoadMore = false;
    private int commutype = 0;  //社群类型
    private int location = 0;  //社群地址
    /**
     * Hot-list page number, starting at 0. loadMore raises it by one before each request.
     */
    public int loadPage = 0;  //加载页码
    private int searchPage = 0;  // last search page requested, 0 while the list holds hot communities
    @Override
    public void loadMore() {
        // After a search filled the list, the next search page is requested. Otherwise pages come
        // from RoomRequestList with loadPage.
        if (isLoading) return;
        if (!bCanLoadMore) return;
        Log.d("[ZOZO]", "tweet loadMore");
        // Example: a search for "tea" filled page 1 with 20 rows, so searchPage is 1 and this asks
        // for page 2 of "tea" with the same filters, appending the results.
        if (searchPage > 0) {
            seachRoomRequestList(true, name, searchPage + 1);
            return;
        }
        willLoadMore = true;
        loadPage++;
        RoomRequestList();

    }
   public void RoomRequestList() {
                 if (isLoading) return;
                 isLoading = true;
                 // A zero searchPage marks the rows as hot-list content, so later loadMore calls
                 // page through loadPage.
                 searchPage = 0;
                 showProgressBar(true);

                 HashMap<String, Object> params = new HashMap<String, Object>();
                 params.put("type","hotcommu");
                 params.put("globalkey", Login.instance().globalkey);
                 params.put("session",Login.instance().websession);
                 params.put("page",loadPage);

             // The logged copy drops the session key, so the session token stays out of the log.
             HashMap<String, Object> logParams = new HashMap<String, Object>(params);
             logParams.remove("session");
             Log.e("[ZOZO]", "seachRoomRequestList params:" + logParams);
                 WebMgr.instance().request_ChatRoomWithZip(
                     params,
                     new WebMgrCompletion(){
                         public void parseJson(JSONObject json, int status) {
                             // isLoading is cleared before any status check, so a failed or
                             // rejected response does not block later requests.
                             isLoading = false;
                             swipeRefreshLayout.setRefreshing(false);
                             showProgressBar(false);
                             Log.e("[ZOZO]", "seachRoomRequestList json:" + json);
                             // status is the transport result and code is the server's own status.
                             // Only 0 and 1 together touch the list; otherwise the rows and
                             // bCanLoadMore stay as they were.
                             if (status == 0) {
                                 int code = json.optInt("status");
                                 if (code == 1) {
                                     // A refresh replaces the rows, and a load-more keeps them and
                                     // appends the new page.
                                     if (!willLoadMore) {
                                         dataSource.clear();
                                     }
                                     JSONArray arr = json.optJSONArray("data");
                                     if (arr != null && arr.length()>0) {
                                         for (int i=0; i < arr.length(); i++) {
                                             JSONObject item = arr.optJSONObject(i);
                                             Communityroom obj = new Communityroom();
                                             obj.FromJson(item);
                                             dataSource.add(obj);
                                         }
                                     }
                                     //根据返回的数据判断是否还能加载更多
                                     if (arr == null || arr.length() < 20) {
                                         bCanLoadMore = false;
                                     } else {
                                         bCanLoadMore = true;

                                     }
                                     setBlankLayout();
                                     // The list redraws only after a successful page. A failure
                                     // leaves the old rows on screen.
                                     adapter.notifyDataSetChanged();
                                 }
                             }

                         }
                         public void done() {

                         }
                     });
             }

    /**
     * 搜索社群列表
     */
    public void seachRoomRequestList(final  boolean isloadmore,String name,int page) {
        // Same guard as RoomRequestList. The page number here starts at 1, and the type and city
        // filters come from the fields set in onActivityResult.
        if (isLoading) return;
        isLoading = true;
        // searchPage and name are stored before the response arrives, so loadMore pages this query
        // from now on.
        searchPage = page;
        this.name = name;
        showProgressBar(true);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type","searchmgroup");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session",Login.instance().websession);
        params.put("page",page);
        // Unset filters and empty text are still sent as empty strings, so every search carries
        // mode, city and name keys.
        if (commutype != 0)
        {
            params.put("mode",commutype);
        }else{
            params.put("mode","");
        }
        if (location != 0)
        {
            params.put("city",location);
        }else{
            params.put("city","");
        }
        if (!name.isEmpty())
        {
            params.put("name",name);
        }else{
            params.put("name","");
        }

        HashMap<String, Object> logParams = new HashMap<String, Object>(params);
        logParams.remove("session");
        Log.d("[ZOZO]", "seachRoomRequestList params:" + logParams);
        WebMgr.instance().request_CommunityWithZip(
                params,
                new WebMgrCompletion(){
                    public void parseJson(JSONObject json, int status) {
                        isLoading = false;
                        swipeRefreshLayout.setRefreshing(false);
                        showProgressBar(false);
                        Log.d("[ZOZO]", "seachRoomRequestList json:" + json);
                        if (status == 0) {
                            int code = json.optInt("status");
                            if (code == 1) {
                                // isloadmore is false for a refresh, a new search or a filter
                                // change, and these replace the rows. A true value appends the
                                // next page.
                                if (!isloadmore) {
                                    dataSource.clear();
                                }
                                JSONArray arr = json.optJSONArray("data");
                                if (arr != null && arr.length()>0) {
                                    for (int i=0; i < arr.length(); i++) {
                                        JSONObject item = arr.optJSONObject(i);
                                        Communityroom obj = new Communityroom();
                                        obj.FromJson(item);
                                        dataSource.add(obj);
                                    }
                                }
                                //根据返回的数据判断是否还能加载更多
                                if (arr == null || arr.length() < 20) {
                                    bCanLoadMore = false;
                                } else {
                                    bCanLoadMore = true;

                                }
                                setBlankLayout();
                                adapter.notifyDataSetChanged();
                            }
                        }

                    }
                    public void done() {

                    }
                });
    }

     /**
     * 初始化界面

     */

    private ListView listView;
    LayoutInflater inflator;
    private void initView() {
        listView = (ListView) findViewById(R.id.listView);
        // The search box sits in a list header, so it scrolls with the rows and is not counted
        // among the adapter's positions.
        View view = LayoutInflater.from(this).inflate(R.layout.seachviewlayout2, null);
        listView.addHeaderView(view);
        SeachEditText = (EditText) view.findViewById(R.id.editText);
        final ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        final View imageViewWord = view.findViewById(R.id.imageview_word);
        SeachEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {
                // Only the keyboard's search action runs a search. Other actions return false, so
                // their default handling goes on.
                if (actionID ==EditorInfo.IME_ACTION_SEARCH)
                {
                    String name = SeachEditText.getText().toString();
                    // While a request is in flight the search is ignored and the list is kept.
                    if (isLoading) return true;
                    // The list is cleared before the request, and the adapter is told at once.
                    dataSource.clear();
                    adapter.notifyDataSetChanged();
                    // A keyboard search keeps the current type and city filters, because
                    // seachRoomRequestList reads them from the fields.
                    seachRoomRequestList(false,name,1);
                    return  true;
                }
                return  false;
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                     // Clearing the text fires onTextChanged below, which hides both icons. No
                     // request is made here.
                     SeachEditText.setText("");
             }
         });

         SeachEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s)
            {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

                // Both the clear icon and the word icon show only while the box holds text.
                if (s.toString().isEmpty() == true)
                {
                    imageView.setVisibility(View.GONE);
                    imageViewWord.setVisibility(View.GONE);
                }
                else
                {
                    imageView.setVisibility(View.VISIBLE);
                    imageViewWord.setVisibility(View.VISIBLE);
                }
             }
        });

        blankLayout = (LinearLayout) findViewById(R.id.layout_no_data);
        inflator = LayoutInflater.from(this);
        // The adapter is attached before the first request, so that request's notifyDataSetChanged
        // reaches the list.
        listView.setAdapter(adapter);
        RoomRequestList();
     }
    public static final int RESULT_CREATROOM = 1005;
    @Override
    protected void onActivityResult(int request, int result, Intent data) {
         // Only request code 1005 is handled. The returned location and commutype replace the
         // filters, and a missing extra reads as 0.
         if (request == RESULT_CREATROOM) {
             location = data.getIntExtra("location", 0);
             commutype = data.getIntExtra("commutype", 0);
             String title =SeachEditText.getText().toString();
             // With both filters back at 0, the fields are cleared but the list is not reloaded
             // until the next refresh or search.
             if (location != 0||commutype != 0)
             {
                     seachRoomRequestList(false, title,1); //加载数据
             }

         }
     }


    /**
     * Reads rows straight from dataSource, and each item id is simply the row's position.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            // Each inflated row stores itself as its tag, so a recycled convertView is reused as
            // is and its child views are looked up again.
            if (convertView == null) {
                LinearLayout layout;
                layout = (LinearLayout) inflator.inflate(R.layout.attenttionadapter2, null);
                view = layout;
                view.setTag(view);
             } else {
                view = (View) convertView.getTag();
            }
             final Communityroom contentMap = dataSource.get(position);
             String roomname = contentMap.present;
             ImageView headImageView = (ImageView) view.findViewById(R.id.avatar);
             TextView nameTextView = (TextView) view.findViewById(R.id.title);
              TextView jobTextView = (TextView) view.findViewById(R.id.industry);
             TextView friendstext = (TextView) view.findViewById(R.id.number);

             nameTextView.setText(contentMap.name);
             // The member count is shown with the 人 suffix, and present fills the industry line.
             friendstext.setText(contentMap.count +"人");
             jobTextView.setText(contentMap.present +"");


             // WebMgr turns the stored avatar name into a full picture path, which loads with the
             // no-default avatar options.
             String avatarurl = WebMgr.composeRoomPicPath(contentMap.avatar);
             ImageLoader.getInstance().displayImage(avatarurl, headImageView, ImageLoadTool.optionsAvatarnodefault);

              view.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // Membership comes from matching roomid against the rooms MsgMgr holds. The
                     // result goes to the community screen as type 0 for a member and 1 otherwise.
                     boolean isMem = false;
                     for(TChatRoom room : MsgMgr.instance(SeachhotComunityActivity.this)._roomsArray) {
                         if (room.getRoomid() == contentMap.roomid) {
                             isMem = true;
                             break;
                         }
                     }
                     Intent intent = new Intent(SeachhotComunityActivity.this, L0_CommunityActivity.class);
                     // The int stored under the same key further down replaces this boolean type
                     // extra in the intent.
                     intent.putExtra("type", true);//是否加入该群
                     intent.putExtra("roomId", contentMap.roomid);
                     intent.putExtra("rname", contentMap.name);
                     intent.putExtra("creategk", contentMap.creategk);
                     intent.putExtra("joinType", contentMap.jointype);
                        intent.putExtra("allread", contentMap.allread);
                     if(isMem){
                         intent.putExtra("type", 0);//是否加入该群
                     }else{
                         intent.putExtra("type", 1);//是否加入该群
                     }
                     startActivity(intent);
              }
              });

             //长按删除社群
             view.setOnLongClickListener(new View.OnLongClickListener() {
                 @Override
                 public boolean onLongClick(View view) {
                      // Only users whose globalkey is below 10000 get the delete dialog and have
                      // the long press consumed.
                      if (Login.instance().curLoginUser.globalkey <  10000) {
                        showDialog("删除该群","", new View.OnClickListener() {
                             @Override
                             public void onClick(View v) {
                                 // position is the value captured when this row was bound, and it
                                 // is looked up again in dataSource when the confirm button is
                                 // pressed.
                                 Communityroom troom =  dataSource.get(position);
                                 // groupMember only starts the request. The hot list is reloaded
                                 // right away below, and again through onRefresh after the second
                                 // deletion request succeeds.
                                 groupMember(troom.roomid,troom.name); //获取群成员后解散该群
                                  cancelAlertDialog();
                                 // Paging is reset only when no request is running. While one
                                 // runs, RoomRequestList returns at once anyway.
                                 if (!isLoading) {
                                     willLoadMore = false;
                                     loadPage = 0;
                                 }
                                 RoomRequestList();
                             }
                         }, new View.OnClickListener() {
                             @Override
                             public void onClick(View v) {
                                 cancelAlertDialog();
                              }
                         },"确定","取消");
                        return true;
                     }
                     // For other users the press is left unconsumed, so the click listener also
                     // fires on release.
                     return false;
                 }
             });

             // Drawing the last row asks for more. With 20 rows, position 19 gives 20 - 19 = 1 and
             // calls onPullloadMore, and loadMore then checks isLoading and bCanLoadMore.
             if (dataSource.size() - position <= 1) {
                 onPullloadMore();
             }

             return view;
         }
     };
//删除前获取该群的成员列表
    private void groupMember(final long roomid, final String roomname) {
        // First step of deletion: sends dismissroomex for the room. If the server answers status 1
        // with a non-empty data string, that string goes to uploardingDeleterGroup.
        showProgressBar(true);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "dismissroomex");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("roomid", roomid);
        HashMap<String, Object> logParams = new HashMap<String, Object>(params);
        logParams.remove("session");
        Log.e("[ZOZO]", "PARAM:" + logParams.toString());
        WebMgr.instance().request_Chatroom(
                params,
                new WebMgrCompletion() {
                    public void parseJson(JSONObject json, int status) {
                        showProgressBar(false);
                        if (status == 0) {
                            int code = json.optInt("status");
                            if (code == 1) {
                                Log.e("[ZOZO]", "json:" + json.toString());
                                final String data = json.optString("data");
                                // An empty data string ends the flow quietly, with no second
                                // request and no error toast.
                                if (!data.isEmpty()) {
                                    uploardingDeleterGroup(roomid, roomname, data);
                                }
                                return;
                            }
                        }
                        // Reached on a transport error or on any server status other than 1.
                        showMiddleToast(R.string.send_feedback_faild);
                    }
                    public void done() {

                    }
                });
    }
    //删除该群 上传给服务器
    private void uploardingDeleterGroup(final long roomid, final String roomname, final String roomlist) {
        // Second step: sends dismissroomex for the same room again. On status 1 it sends a notice
        // to each id listed in roomlist, removes the local room and reloads the list.
        showProgressBar(true);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "dismissroomex");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("roomid", roomid);
        HashMap<String, Object> logParams = new HashMap<String, Object>(params);
        logParams.remove("session");
        Log.e("[ZOZO]", "PARAM:" + logParams.toString() );
        WebMgr.instance().request_Chatroom(
                params,
                new WebMgrCompletion() {
                    public void parseJson(JSONObject json, int status) {
                        showProgressBar(false);
                        if (status == 0) {
                            int code = json.optInt("status");
                            Log.e("[ZOZO]", "json:" + json.toString());
                            if (code == 1) {
                                List<Long> rommIdArrayList = new ArrayList<Long>();
                                // roomlist is a comma-separated id string: "12,34" gives [12, 34]
                                // and "12" gives [12]. Each entry is read with DataUtil.getLong,
                                // using 0 as the default.
                                if (roomlist.contains(","))  //判断是否存在拼接符号
                                {
                                    String[] values = roomlist.split(",");
                                    for (int i=0; i < values.length; i++) {
                                        rommIdArrayList.add(DataUtil.getLong(values[i], 0L));
                                    }
                                }else{
                                    rommIdArrayList.add(DataUtil.getLong(roomlist, 0L));
                                }
                                for (int i=0; i < rommIdArrayList.size(); i++) {
                                    Log.e("[ZOZO]", "tRoomMember" + rommIdArrayList.get(i) );
                                    try {
                                        // The notice body is the letter v followed by JSON holding
                                        // the current user's name, the globalkey, the room id and
                                        // the room name.
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("u", Login.instance().curLoginUser.name);
                                        jsonObject.put("g", Login.instance().globalkey);
                                        jsonObject.put("d", roomid);
                                        jsonObject.put("n", roomname);
                                        String msgText = "v" + jsonObject.toString();

                                        Long rommIdIndex = rommIdArrayList.get(i);
                                        // Ids not above 0 get no notice.
                                        if (rommIdIndex > 0) {
                                            // The send time is in whole seconds, as expected by
                                            // doSendNotiMsgCenter_Message here.
                                            long sendTime = (System.currentTimeMillis() / 1000);
                                            MsgMgr.instance(SeachhotComunityActivity.this).doSendNotiMsgCenter_Message(msgText, rommIdIndex, sendTime, DBConst.MMT_NOTI_ROOM_KICKOFF);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                                showMiddleToast("提交成功");
                                // The room is removed from local storage only if MsgMgr finds it.
                                // The update event is posted after that removal completes.
                                TChatRoom room = MsgMgr.instance(SeachhotComunityActivity.this).queryAChatRoom(roomid);
                                if(room!=null) {
                                    ArrayList<TChatRoom> rooms = new ArrayList<TChatRoom>();
                                    rooms.add(room);
                                    MsgMgr.instance(SeachhotComunityActivity.this).doRemoveRooms(rooms, new DBMgrCompletion() {
                                        @Override
                                        public void DBMgrCompletionHandler(DBMgrCompletion.DBCompletionResultType result, Object data, int datatype) {
                                            EventBus.getDefault().post(new WorkReportEvent(WorkReportEvent.WREvent.WRE_NEEDWEBUPDATE));
                                        }
                                    });
                                }
                                // onRefresh reloads with the current search text and filters. It
                                // does nothing if a list request is still running.
                                onRefresh();
                                return;
                            }
                        }
                        // Shown when the transport fails or the server status is not 1. In that
                        // case no notices are sent and the list is left alone.
                        showMiddleToast(R.string.send_feedback_faild);
                    }

                    public void done() {

                    }
                });
    }

    public void loadDataSource() {}
}
