/*
 * Shows the chat rooms of one room class, picked by the "roomtype" extra, under a search header,
 * with pull-to-refresh and paging as the list scrolls. Two request paths fill the same dataSource
 * and share the isLoading and bCanLoadMore flags. The class list pages by the arid of its last row
 * (lastId), and the search pages by number (searchPage). loadMore picks between the two by
 * checking searchPage. Tapping a row opens the application screen when MsgMgr has no local record
 * of the room, and otherwise opens the chat room directly.
 */
package com.pelmevex.zozo.activity.room;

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
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.C3_ChatRoomActivity;
import com.pelmevex.zozo.activity.home.K1_2_EventDetailActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.interf.HomeEventListListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.message.XChatModel;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.support.FootUpdate;
import com.pelmevex.zozo.view.PagerSlidingTabStrip;
import com.pelmevex.zozo.view.PopupMenu;
import com.pelmevex.zozo.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onRefresh answers the swipe gesture, onItemClick answers HomeEventListListener, and loadMore and
 * onPullloadMore answer FootUpdate.LoadMore and the last-row check in getView.
 */
public class TypeRoomActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, HomeEventListListener, FootUpdate.LoadMore {

	private EditText SeachEditText;
	private PopupMenu popupMenu;
	private LinearLayout blankLayout;
	private ImageView mCollectView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private LayoutInflater inflator;
    private RelativeLayout firstView;// 第一个页面
	public PagerSlidingTabStrip mTabStrip;
	protected ViewPager mViewPager;
	public int index = 0;
    public int category;
    /**
     * Set just before a request is sent and cleared first thing in every response callback. Every
     * request method and loadMore return early while it is set, so only one request runs at a
     * time.
     */
    private boolean isLoading = false;
	
	/**
	 * isRefreshing, setRefreshing and enableSwipeRefresh use swipeRefreshLayout without a null
	 * check, so they need initRefreshLayout to have run; only disableRefreshing tolerates a null
	 * field.
	 */
	protected final boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    protected final void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Both response callbacks call swipeRefreshLayout.setRefreshing, so this field must be set
     * before any response is handled.
     */
    protected final void initRefreshLayout() {
        swipeRefreshLayout =
                (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.green);
    }
	
	protected final void disableRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }
    }
	
	protected final void enableSwipeRefresh(boolean enabled) {
        swipeRefreshLayout.setEnabled(enabled);
    }

	/**
	 * Backs the adapter. A fresh response clears it before adding rows; a load-more response
	 * appends to it.
	 */
	private List<TChatRoom> dataSource = new ArrayList<TChatRoom>();
    /**
     * Keeps the last search keyword so loadMore can ask for the next page of the same search.
     */
    private String name = null;
	public String s = "";
	private int mode = 9;
    /**
     * Compared with requestCode in onActivityResult, whose result extras carry the city and mode
     * filters.
     */
    public static final int RESULT_CREATROOM=1005;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seachmeissue);
        // Both extras are read before initView because initView sends the first room-list request,
        // which uses type as roomclass.
        title = getIntent().getStringExtra("title");
        type = getIntent().getIntExtra("roomtype",0);
        initView();
        initTitleBar();
        // Runs after initView has already sent the first request, so the response callback relies
        // on this field being set by the time it runs.
        initRefreshLayout();
	}

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftImageResource(R.drawable.title_back);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.setTitle(title);
        titleBar.setTitleColor(Color.WHITE);
    }

    public void loadDataSource(){

    }
	
	/**
	 * Called only after a successful response, so a failed request leaves the blank view as it
	 * was.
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

    @Override
    public void onRefresh() {
        // Returning here leaves the swipe spinner showing until the running request's callback
        // turns it off.
        if (isLoading)
            return;
		Log.d("[ZOZO]", "tweet onRefresh");
	    // With willLoadMore false, RoomRequestList sends lastid 0 and clears the list instead of
	    // appending to it.
	    willLoadMore = false;
        s=SeachEditText.getText().toString();
        // An empty keyword with no filter means the plain class list. A keyword, or a city or
        // mode filter left from onActivityResult, means a search instead.
        if(s.isEmpty() && location==0 && commutype==0){
            RoomRequestList();
        }
        if(!s.isEmpty() || location!=0 || commutype!=0){
            seachRoomRequestList(false, s, 1);
        }
    }

    /**
     * Ignores its type and img arguments and always passes type 1 to the detail screen.
     */
    @Override
    public void onItemClick(int id, int type, String img) {
        Intent intent =new Intent(this,K1_2_EventDetailActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("type", 1);
        startActivity(intent);
	}
// 请求房间列表
    public  void RoomRequestList(){

        // Resetting searchPage to 0 marks the list as the class list, so loadMore comes back here
        // rather than to the search.
        if (isLoading)
            return;
        isLoading = true;
        searchPage = 0;

        showProgressBar(true);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "roomlist");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("roomclass", type);
        // A load-more sends the arid of the last row already shown. For example, after a full page
        // whose last arid is 512, the next request sends lastid 512.
        if(willLoadMore){
            params.put("lastid", lastId);
        }else {
            params.put("lastid", 0);
        }
            Log.e("[ZOZO]", "seachRoomRequestList params:" + params);
            WebMgr.instance().request_ChatRoomWithZip(params, new WebMgrCompletion() {


                @Override
                public void done() {
                }

                @Override
                public void parseJson(final JSONObject json, int errcode) {
                    // Loading state, spinner and progress bar are reset before errcode is checked,
                    // so a failed request still unlocks later requests.
                    isLoading = false;
                    swipeRefreshLayout.setRefreshing(false);
                    showProgressBar(false);
                    Log.e("[ZOZO]", "seachRoomRequestList json:" + json);
                    // Unless errcode is 0 and status is 1, the list and both paging fields stay as
                    // they were.
                    if (errcode == 0 && json.optInt("status") == 1) {

                        // willLoadMore is reset only in onRefresh, so every load-more keeps
                        // appending until the next refresh.
                        if (!willLoadMore) {
                            dataSource.clear();
                        }

                        JSONArray datas = json.optJSONArray("data");
                        if (datas != null && datas.length() > 0) {
                            for (int i = 0; i < datas.length(); i++) {
                                JSONObject data = datas.optJSONObject(i);
                                TChatRoom msg = new TChatRoom();
                                msg.dataFromJson(data);
                                dataSource.add(msg);
                            }
                        }
                        // A page of fewer than 20 rows, or none, is taken as the last one. With 20
                        // rows, lastId becomes the last row's arid and paging stays on. The size-1
                        // index is reached only after at least 20 rows were added, so it cannot be
                        // -1.
                        if (datas == null || datas.length() < 20) {
                            bCanLoadMore = false;
                        } else {
                            lastId = dataSource.get(dataSource.size() - 1).arid;
                            bCanLoadMore = true;
                        }
                        setBlankLayout();
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

    /**
     * The search header is added before setAdapter, which older ListView versions require.
     */
    private void initView() {
		listView = (ListView) findViewById(R.id.listView);
        inflator=LayoutInflater.from(this);
		View view=inflator.inflate(R.layout.seachviewlayout2, null);
		listView.addHeaderView(view);
		
		SeachEditText=(EditText) view.findViewById(R.id.editText);
        final ImageView deleter=(ImageView) view.findViewById(R.id.imageview);
        final View deleterWord = view.findViewById(R.id.imageview_word);
        SeachEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action clears the visible list at once and then asks for page 1. The
                // city and mode filters still apply.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword=SeachEditText.getText().toString();
                    // While a request runs, the action is consumed but nothing is cleared or sent.
                    if (isLoading) return true;
                    dataSource.clear();
                    adapter.notifyDataSetChanged();
                    seachRoomRequestList(false, keyword, 1);
                    return true;
                }
                return false;
            }
        });

        deleter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text does not reload; the watcher below only hides the two clear
                // controls.
                SeachEditText.setText("");
            }
        });



        SeachEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both clear controls are visible only while the field holds text.
                if (s.toString().isEmpty()) {
                    deleter.setVisibility(View.GONE);
                    deleterWord.setVisibility(View.GONE);
                } else {
                    deleter.setVisibility(View.VISIBLE);
                    deleterWord.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

		blankLayout=(LinearLayout) findViewById(R.id.layout_no_data);
        inflator =LayoutInflater.from(this);

		listView.setAdapter(adapter);
        // First load of the class list for the room type read in onCreate.
        RoomRequestList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The filters are stored even when both come back 0, and onRefresh later reads them. A
        // search is sent here only when at least one filter is set.
        if (requestCode == RESULT_CREATROOM && data != null) {
            location=data.getIntExtra("location",0);
            commutype=data.getIntExtra("commutype",0);
            String keyword=SeachEditText.getText().toString();
            if(location!=0 ||commutype!=0){
                seachRoomRequestList(false, keyword, 1);
            }
        }
    }
/**
 * 0 means no filter for commutype and location; the search then sends an empty string for that
 * key.
 */
private int commutype = 0;
    private int location = 0;
    public void seachRoomRequestList(final boolean isloadmore, String keyword, int page) {
		if (isLoading)
			return;
        
        isLoading = true;
        // loadMore asks for searchPage + 1. For example, a new search sets page 1, and the next
        // scroll to the end requests page 2.
        searchPage = page;
        name = keyword;
        showProgressBar(true);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "searchmgroup");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("page", page);
        // Unset filters and an empty keyword are sent as empty strings, so every search request
        // carries mode, city and name.
        if(commutype!= 0){
            params.put("mode", commutype);
        }else {
            params.put("mode", "");
        }
        if(location!=0){
            params.put("city", location);
        }else {
            params.put("city","");
        }
        if(!keyword.isEmpty()){
            params.put("name", keyword);
        }else {
            params.put("name", "");
        }
        Log.d("[ZOZO]", "seachRoomRequestList params:" + params);
        WebMgr.instance().request_CommunityWithZip(params, new WebMgrCompletion() {

            @Override
            public void done() {
            }

            @Override
            public void parseJson(final JSONObject json, int errcode) {
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                showProgressBar(false);
                Log.d("[ZOZO]", "seachRoomRequestList json:" + json);
                if (errcode == 0 && json.optInt("status") == 1) {

                    // A load-more appends to the rows already shown; a new search replaces them.
                    if (!isloadmore) {
                        dataSource.clear();
                    }

                    JSONArray datas = json.optJSONArray("data");
                    if (datas != null && datas.length() > 0) {
                        for (int i = 0; i < datas.length(); i++) {
                            JSONObject data = datas.optJSONObject(i);
                            TChatRoom msg = new TChatRoom();
                            msg.dataFromJson(data);
                            dataSource.add(msg);
                        }
                    }
                    // Same 20-row page rule as the room list; loadMore then asks for the next
                    // search page.
                    if (datas == null || datas.length() < 20) {
                        bCanLoadMore = false;
                    } else {
                        bCanLoadMore = true;
                    }
                    setBlankLayout();
                    adapter.notifyDataSetChanged();
                }

            }
        });

    }
	private int lastId = 0;
	private int searchPage = 0;  // last search page requested, 0 while the list holds the class list
    private int type = 0;
    private String title = "";
    /**
     * Set only from the row count of the last successful response. It stays false until a full
     * 20-row page arrives.
     */
    boolean bCanLoadMore = false;
    /**
     * Tells RoomRequestList whether to send lastId and append, or to send 0 and clear.
     */
    boolean willLoadMore=false;
	@Override
	public void onPullloadMore() {
		loadMore();
	}

	@Override
	public void loadMore() {
		// Nothing happens while a request runs or after a short page.
		Log.e("[ZOZO]", "isLoading"+isLoading+"   bCanLoadMore"+bCanLoadMore);
		if (isLoading || !bCanLoadMore) {
			return;
		} else {
			Log.e("[ZOZO]", "tweet loadMore");
			// A searchPage above 0 means the list holds search results, so paging goes on with the
			// same keyword and filters.
			if (searchPage > 0) {
				seachRoomRequestList(true, name, searchPage + 1);
				return;
			}
			willLoadMore = true;
			    RoomRequestList();
		}
	}

	/**
	 * Draws one row per dataSource entry and starts loadMore when the last row is bound.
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

			View view = null;

			// The tag of a new row is the row itself, so a recycled convertView is reused as it
			// is. Every child view is bound again on each call.
			if (convertView == null)  {
                LinearLayout  layout = (LinearLayout) inflator.inflate(R.layout.attenttionadapter2, null);
				view=layout;
				view.setTag(view);
			} else {
				view = (View) convertView.getTag();
			}
            final TChatRoom contentMap = dataSource.get(position);
			String industry=contentMap.getDescr();
            ImageView  imageView = (ImageView) view.findViewById(R.id.avatar);
            TextView titleView = (TextView) view.findViewById(R.id.title);
            TextView textView2 = (TextView) view.findViewById(R.id.industry);
            TextView numberView = (TextView) view.findViewById(R.id.number);
            titleView.setText(contentMap.getRoomname());
            numberView.setText(contentMap.getTotalnum() + "人");
            textView2.setText(industry);

            // An avatar longer than 5 characters is a server picture path. 1 to 5 characters are
            // parsed as a preset number. A parsed id of 0 shows headPicture[0], 1 to 10 shows
            // headPicture[id - 1] ("3" gives headPicture[2]), and above 10 shows headPicture[0].
            // An empty avatar also shows headPicture[0].
            if (contentMap.getAvatar().length() > 5) {
              String photoUrl = WebMgr.composeRoomPicPath(contentMap.getAvatar());
              ImageLoader.getInstance().displayImage(photoUrl, imageView,
                  ImageLoadTool.optionsAvatarnodefault);
              } else if (contentMap.getAvatar().length() > 0) { // 预设头像编号
                  int id = DataUtil.getInt(contentMap.getAvatar(), 0);
                  if (id == 0) {
                     String photoUrl = "drawable://" + Helper.headPicture[id];
                     ImageLoader.getInstance().displayImage(photoUrl, imageView,
                          ImageLoadTool.optionsAvatarnodefault);
                 }else if (id < 11) {
                    String photoUrl = "drawable://" + Helper.headPicture[id - 1];
                    ImageLoader.getInstance().displayImage(photoUrl, imageView,
                          ImageLoadTool.optionsAvatarnodefault);
                  } else if (id > 10) {
                    String photoUrl = "drawable://" + Helper.headPicture[0];
                    ImageLoader.getInstance().displayImage(photoUrl, imageView,
                        ImageLoadTool.optionsAvatarnodefault);
                  }
               } else { // 默认头像
                  String photoUrl = "drawable://" + Helper.headPicture[0];
                  ImageLoader.getInstance().displayImage(photoUrl, imageView,
                      ImageLoadTool.optionsAvatarnodefault);
              }

              // Same decision as gotoDtial, taken when the whole row is tapped.
              view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final TChatRoom room = dataSource.get(position);

                        // 判断是否进入房间
                        TChatRoom group = MsgMgr.instance(TypeRoomActivity.this)
                            .queryAChatRoom(dataSource.get(position).getRoomid());
                        if (group == null) {

                            Intent intent = new Intent(TypeRoomActivity.this, C11_1_1_GroupAplayIformationActivity.class);
                            intent.putExtra("roomId", room.getRoomid());
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("TChatRoom", contentMap);
                            intent.putExtras(bundle);
                            startActivity(intent);

                        } else { // 在该房间。直接进房间

                            // Stays -1 when _chatsArray has no CMT_P2Q chat whose chatwith matches
                            // this room id, and the chat room screen still opens.
                            long cid = -1;
                            if (MsgMgr.instance(TypeRoomActivity.this)._chatsArray != null && MsgMgr.instance(TypeRoomActivity.this)._chatsArray.size() > 0) {

                                for (XChatModel chat : MsgMgr.instance(TypeRoomActivity.this)._chatsArray) {

                                    if (chat.chattype == DBConst.CMT_P2Q && chat.chatwith == dataSource.get(position).getRoomid()) {
                                        cid = chat.cid;
                                        break;
                                    }
                                }
                            }
                            Intent intent = new Intent(TypeRoomActivity.this, C3_ChatRoomActivity.class);
                            intent.putExtra("cid", cid);
                            intent.putExtra("chatwith", dataSource.get(position).getRoomid());
                            intent.putExtra("chattype", DBConst.CMT_P2Q);
                            startActivity(intent);
                        }
                    }
                });
			// tt is 1 only when the last row is bound. For example, with 40 rows, binding position
			// 39 gives tt 1 and calls loadMore, which returns at once if a request is running or
			// no page remains.
			int tt=dataSource.size()-position;
			Log.e("[ZOZO]", "dataSource.size()"+dataSource.size()+"       "+"position"+position);
			if(tt<=1){
				onPullloadMore();
			}

			// Tapping the description text runs gotoDtial, which makes the same decision as
			// tapping the row.
			textView2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int pos = position;
					gotoDtial(pos);
				}
			});
			
			return view;
		}
	};


    /**
     * A room that MsgMgr cannot find locally opens the application screen with the room passed
     * whole in the intent. Otherwise the chat room opens with the cid of the matching CMT_P2Q
     * chat, or -1 when there is none.
     */
    public void gotoDtial(int pos){

        final TChatRoom room = dataSource.get(pos);

        // 判断是否进入房间
        TChatRoom group = MsgMgr.instance(TypeRoomActivity.this)
                .queryAChatRoom(dataSource.get(pos).getRoomid());
        if (group == null) {

            Intent intent = new Intent(TypeRoomActivity.this, C11_1_1_GroupAplayIformationActivity.class);
            intent.putExtra("roomId", room.getRoomid());
            Bundle bundle = new Bundle();
            bundle.putSerializable("TChatRoom", room);
            intent.putExtras(bundle);
            startActivity(intent);

        } else { // 在该房间。直接进房间

            long cid = -1;
            if (MsgMgr.instance(TypeRoomActivity.this)._chatsArray != null && MsgMgr.instance(TypeRoomActivity.this)._chatsArray.size() > 0) {

                for (XChatModel chat : MsgMgr.instance(TypeRoomActivity.this)._chatsArray) {

                    if (chat.chattype == DBConst.CMT_P2Q && chat.chatwith == dataSource.get(pos).getRoomid()) {
                        cid = chat.cid;
                        break;
                    }
                }
            }
            Intent intent = new Intent(TypeRoomActivity.this, C3_ChatRoomActivity.class);
            intent.putExtra("cid", cid);
            intent.putExtra("chatwith", dataSource.get(pos).getRoomid());
            intent.putExtra("chattype", DBConst.CMT_P2Q);
            startActivity(intent);
        }
    }
}
