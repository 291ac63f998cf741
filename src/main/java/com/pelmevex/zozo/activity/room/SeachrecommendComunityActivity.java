/*
 * Shows a pageable list of chat rooms and opens a room's community screen when a row is tapped.
 * The list starts with the server's recommended rooms and switches to search results once the user
 * enters a keyword or returns filter values. Both request methods share dataSource and the
 * isLoading flag, so only one request runs at a time and a call made while busy is dropped. Each
 * reply either replaces or extends the list, then sets bCanLoadMore from the page size. Drawing
 * the last row calls loadMore, which continues whichever mode filled the list last, as recorded in
 * searchPage. Two private helpers dismiss a room on the server, notify its members and remove the
 * local copy.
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
import com.pelmevex.zozo.activity.community.L0_CommunityActivity;
import com.pelmevex.zozo.activity.home.K1_2_EventDetailActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.event.WorkReportEvent;
import com.pelmevex.zozo.interf.DBMgrCompletion;
import com.pelmevex.zozo.interf.HomeEventListListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.support.FootUpdate;
import com.pelmevex.zozo.view.PagerSlidingTabStrip;
import com.pelmevex.zozo.view.PopupMenu;
import com.pelmevex.zozo.view.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeachrecommendComunityActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, HomeEventListListener, FootUpdate.LoadMore {
    /**
     * Set just before either request is sent and cleared at the start of its reply handler,
     * whatever the status; while it is set, refresh, paging and new requests return at once.
     */
    private boolean isLoading = false;
    /**
     * Rows drawn by the adapter; the two request methods replace or extend this list and getView
     * reads it.
     */
    private List<TChatRoom> dataSource = new ArrayList<TChatRoom>();
    /**
     * Keyword of the last search, reused by loadMore to ask for the next search page.
     */
    private String name = null;
    public int category;
    public int index = 0;
    private LinearLayout blankLayout;
    /**
     * Search text read from the edit box on each refresh.
     */
    public String s = "";
    private int mode = 9;
    private ListView listView;
    LayoutInflater inflator;
    /**
     * True only when the last successful reply held a full page of 20 or more rows; loadMore does
     * nothing while it is false.
     */
    boolean bCanLoadMore = false;
    /**
     * Tells the RoomRequestList reply whether to append (true) or replace; search calls carry the
     * same choice in their isloadmore argument instead.
     */
    boolean willLoadMore = false;
    private PopupMenu popupMenu;
    private EditText SeachEditText;
    private SwipeRefreshLayout swipeRefreshLayout;
   protected ViewPager mViewPager;
    private RelativeLayout firstView;
    private ImageView mCollectView;
    public PagerSlidingTabStrip mTabStrip;
    /**
     * Filter values set in onActivityResult; 0 means no filter, and such a filter is sent to the
     * server as an empty string.
     */
    private int commutype = 0;
    private int location = 0;
    /**
     * Zero-based page of the recommended list, whereas search pages count from 1.
     */
    public int loadPage = 0;
    private int searchPage = 0;  // last search page requested, 0 while the list holds recommended rooms
    /**
     * Request code checked in onActivityResult before the location and commutype extras are read.
     */
    public static final int RESULT_CREATROOM = 1005;
    protected final boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    protected final void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    protected final void initRefreshLayout() {
        swipeRefreshLayout = ((SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout));
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
    }

    /**
     * Unlike the neighbouring helpers, this one tolerates a call made before initRefreshLayout has
     * assigned the layout.
     */
    protected final void disableRefreshing() {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setEnabled(false);
    }

    protected final void enableSwipeRefresh(boolean refresh) {
        swipeRefreshLayout.setEnabled(refresh);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seachmeissue);
        // initView already starts the first recommended request, and its reply handler uses
        // swipeRefreshLayout, which initRefreshLayout assigns right after.
        initView();
        initTitleBar();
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
                SeachrecommendComunityActivity.this.finish();
            }

        });
        titleBar.setTitle("群聊推荐");
        titleBar.setTitleColor(Color.WHITE);
    }
    private void setBlankLayout() {
        if (blankLayout != null) {

            // The empty-state view shows only when no rows are loaded; the method runs after each
            // successful reply.
            if (dataSource.size() == 0) {
                blankLayout.setVisibility(View.VISIBLE);
            } else {
                blankLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRefresh() {
        // A refresh during a request is ignored; the running request's reply stops the spinner.
        if (isLoading)
            return;
        Log.d("[ZOZO]", "tweet onRefresh");
        // This makes the next RoomRequestList replace the rows with the first page instead of
        // appending them.
        willLoadMore = false;
        loadPage = 0;
	   s=SeachEditText.getText().toString();
	   // With no text and no filters, page 0 of the recommended list is reloaded.
	   if(s.isEmpty()&&location==0&&commutype==0){
		RoomRequestList();   
	   }
       // A filter alone, with empty text, also runs the search.
       if(!s.isEmpty()||location!=0||commutype!=0){
           seachRoomRequestList(false,s,1);	   
       }
    }

    /**
     * Adapter over dataSource; the search header that initView adds sits above its rows.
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
            View viewCategory;
            if (convertView == null) {
                viewCategory = (LinearLayout) inflator.inflate(
                        R.layout.attenttionadapter2, null);
                // The inflated row stores itself as its tag, so a recycled view is recovered
                // through that tag.
                viewCategory.setTag(viewCategory);
            } else
                viewCategory = (View) convertView.getTag();

            final TChatRoom contentMap = dataSource.get(position);
            String industry=contentMap.getDescr();
            ImageView Avatar = (ImageView) viewCategory.findViewById(R.id.avatar);
            TextView title = ((TextView) viewCategory.findViewById(R.id.title));
            TextView numbers=((TextView) viewCategory.findViewById(R.id.industry));
            TextView isOK = (TextView) viewCategory.findViewById(R.id.number);
            title.setText(contentMap.getRoomname());
            isOK.setText(contentMap.getTotalnum()+"人");
            numbers.setText(industry);
            // An avatar string longer than 5 characters is a server picture name that is turned
            // into a URL. A shorter one is a built-in head index: "3" picks headPicture[2], while
            // "0", "12" or an empty string pick headPicture[0].
            if (contentMap.getAvatar().length() > 5) {
                String strUrl = WebMgr.composeRoomPicPath(contentMap.getAvatar());
                ImageLoader.getInstance().displayImage(strUrl, Avatar,
                        ImageLoadTool.optionsAvatarnodefault);
            } else {

                if (contentMap.getAvatar().length() > 0) {
                    int head_type = DataUtil.getInt(contentMap.getAvatar(), 0);
                    if (head_type == 0) {
                        String url = "drawable://"
                                + Helper.headPicture[head_type];
                        ImageLoader.getInstance().displayImage(url, Avatar,
                                ImageLoadTool.optionsAvatarnodefault);
                    } else {
                        if(head_type<11){
                        	 String url = "drawable://"
                                     + Helper.headPicture[head_type-1];
                             ImageLoader.getInstance().displayImage(url, Avatar,
                                     ImageLoadTool.optionsAvatarnodefault);
                        }else{
                        	if(head_type>10){
                        		 String url = "drawable://"
                                         + Helper.headPicture[0];
                                 ImageLoader.getInstance().displayImage(url, Avatar,
                                         ImageLoadTool.optionsAvatarnodefault); 
                        	}
                        } 
                    }
                } else {
                    String url = "drawable://"
                            + Helper.headPicture[0];
                    ImageLoader.getInstance().displayImage(url, Avatar,
                            ImageLoadTool.optionsAvatarnodefault);
                }

            }
            viewCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                  int type= 0;
					// Looks for this room id in the message manager's room list; the type sent to
					// the community screen is 0 when the room is found and 1 when it is not.
					Iterator<TChatRoom> iterator=MsgMgr.instance(SeachrecommendComunityActivity.this)._roomsArray.iterator();
	                	while(iterator.hasNext()){
	                		TChatRoom troom=iterator.next();
	                		if(troom.getRoomid()==contentMap.getRoomid()){
	                			type=1;
	                			break;
	                		}
	                	}
	                	Intent intent = new Intent(SeachrecommendComunityActivity.this,
		        				L0_CommunityActivity.class);
			   			// The int "type" put below replaces this boolean, because extras keep one
			   			// value per key.
			   			intent.putExtra("type", true);
			   			intent.putExtra("roomId", contentMap.getRoomid());
			   			intent.putExtra("rname", contentMap.getRoomname());
			   			intent.putExtra("creategk", contentMap.getCreategk());
			   			intent.putExtra("joinType", (int) contentMap.getJointype());
			   			intent.putExtra("allread", contentMap.allread);
			   			if(type==1){
		        			 intent.putExtra("type", 0);
		        		}else{
		        			 intent.putExtra("type", 1);
		        		}
		        		 SeachrecommendComunityActivity.this.startActivity(intent);
                }
            });
            // Drawing the last row asks for the next page. loadMore returns early while a request
            // is running or after a short page, so repeated redraws send no extra requests.
            if (dataSource.size() - position <= 1) {
                onPullloadMore();
            }
            return viewCategory;
        }

    };
    @Override
    public void onItemClick(int id, int type, String extra) {
        Intent intent = new Intent(this, K1_2_EventDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", 1);
        this.startActivity(intent);
    }

    @Override
    public void onPullloadMore() {
        loadMore();
    }

    @Override
    public void loadMore() {
        if (isLoading)
            return;
        if (!bCanLoadMore)
            return;
        Log.d("[ZOZO]", "tweet loadMore");
        // After a search filled the list, the next search page is requested. Otherwise paging
        // continues the recommended list; loadPage starts at 0 and onRefresh resets it.
        if (searchPage > 0) {
            // For example, after page 2 of a search, searchPage is 2, so page 3 is requested with
            // the stored keyword and appended.
            seachRoomRequestList(true, name, searchPage + 1);
            return;
        }
        willLoadMore = true;
        loadPage=loadPage+1;
        RoomRequestList();
    }

    /**
     * Searches rooms by keyword together with the current commutype and location filters; pages
     * count from 1. Setting searchPage here keeps later paging in search mode until
     * RoomRequestList sets it back to 0.
     */
    public void seachRoomRequestList(final boolean isloadmore,String keyword,int page) {
        if (isLoading)
            return;

        isLoading = true;
        searchPage = page;
        this.name = keyword;
        showProgressBar(true);

        HashMap params = new HashMap();
        params.put("type", "searchmgroup");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("page", page);

        // Unset filters and an empty keyword are still sent, as empty strings, rather than left
        // out.
        if (commutype!=0) {
            params.put("mode", commutype);
        } else {
            params.put("mode", "");
        }
        if (location!=0) {
            params.put("city",location );
        } else {
            params.put("city", "");
        }
        if (!keyword.isEmpty()) {
            params.put("name",keyword);
        } else {
            params.put("name", "");
        }
        Log.d("[ZOZO]", "seachRoomRequestList params:" + params);

        WebMgr.instance().request_CommunityWithZip(params,
                new WebMgrCompletion() {

                    @Override
                    public void parseJson(JSONObject json, int status) {

                        // The busy flag and spinners are reset before the status checks, so a
                        // failed or rejected reply still lets the next request run and leaves the
                        // rows as they were.
                        isLoading = false;
                        swipeRefreshLayout.setRefreshing(false);
                        showProgressBar(false);
                        Log.d("[ZOZO]", "seachRoomRequestList json:"+json);
                        // status 0 is the request's own result; the server's status field must
                        // also be 1 before any rows change.
                        if (status == 0) {
                            int ret_status = json.optInt("status");
                            if (ret_status == 1) {
                                // A first-page search replaces the rows; a search loadMore appends
                                // to them.
                                if (isloadmore == false) {
                                    dataSource.clear();
                                }

                                JSONArray dataJsonArray;

                                dataJsonArray = json.optJSONArray("data");

                                if (dataJsonArray != null
                                        && dataJsonArray.length() > 0) {

                                    for (int i = 0; i < dataJsonArray.length(); i++) {
                                        JSONObject tmpObj = dataJsonArray
                                                .optJSONObject(i);
                                        TChatRoom tChatRoom = new TChatRoom();
                                        tChatRoom.dataFromJson(tmpObj);
                                        dataSource.add(tChatRoom);
                                    }
                                }
                                // A missing data array or a page of fewer than 20 rows counts as
                                // the last page: 20 rows keep paging on, 7 rows stop it.
                                if(dataJsonArray == null || dataJsonArray.length()<20){
                                	bCanLoadMore=false;
                                }else{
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
    
    public void RoomRequestList() {
        // Loads page loadPage of the recommended rooms. Resetting searchPage to 0 sends later
        // paging back to this method instead of to the search.
        if (isLoading)
            return;

        isLoading = true;
        searchPage = 0;
        showProgressBar(true);

        HashMap params = new HashMap();
        params.put("type", "roomtuijian");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("page",loadPage);
        Log.e("[ZOZO]", "seachRoomRequestList params:" + params);

        WebMgr.instance().request_ChatRoomWithZip(params,
                new WebMgrCompletion() {

                    @Override
                    public void parseJson(JSONObject json, int status) {

                        isLoading = false;
                        swipeRefreshLayout.setRefreshing(false);
                        showProgressBar(false);
                        Log.e("[ZOZO]", "seachRoomRequestList json:"+json);
                        if (status == 0) {
                            int ret_status = json.optInt("status");
                            if (ret_status == 1) {
                                // willLoadMore is read when the reply arrives, and onRefresh and
                                // loadMore set it before calling.
                                if (willLoadMore == false) {
                                    dataSource.clear();
                                }

                                JSONArray dataJsonArray;

                                dataJsonArray = json.optJSONArray("data");

                                if (dataJsonArray != null
                                        && dataJsonArray.length() > 0) {

                                    for (int i = 0; i < dataJsonArray.length(); i++) {
                                        JSONObject tmpObj = dataJsonArray
                                                .optJSONObject(i);
                                        TChatRoom tChatRoom = new TChatRoom();
                                        tChatRoom.dataFromJson(tmpObj);
                                        dataSource.add(tChatRoom);
                                    }
                                }
                                if(dataJsonArray == null || dataJsonArray.length()<20){
                                	bCanLoadMore=false;
                                }else{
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

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A search runs only when at least one filter is nonzero.
		// Clearing both filters leaves the current rows unchanged.
		if (requestCode == RESULT_CREATROOM && data != null) {
            location=data.getIntExtra("location", 0);
            commutype=data.getIntExtra("commutype", 0);
            // The current text is searched together with the new filters, starting again from page
            // 1.
            String keyword=SeachEditText.getText().toString();
			if(location!=0||commutype!=0){
				 seachRoomRequestList(false,keyword,1);
			}
        }
    }
    private void initView() {

		// Builds the search header, wires its search key, clear button and text watcher, attaches
		// the adapter, then requests page 0 of the recommended list.
		listView=(ListView)findViewById(R.id.listView);
		View view2= LayoutInflater.from(this).inflate(R.layout.seachviewlayout2, null);
		listView.addHeaderView(view2);
		  SeachEditText=((EditText)view2.findViewById(R.id.editText));
		  final ImageView deleter= (ImageView)view2.findViewById(R.id.imageview);
		  final View deleterWord = view2.findViewById(R.id.imageview_word);
		  SeachEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int i,
						KeyEvent keyEvent) {
					if (i == EditorInfo.IME_ACTION_SEARCH) {
						String keyword=SeachEditText.getText().toString();
						// While a request is in flight the search is ignored and the list is kept.
						// Otherwise the list is emptied, and the adapter told, before the request.
						if (isLoading) {
							return true;
						}
						dataSource.clear();
						adapter.notifyDataSetChanged();
						seachRoomRequestList(false,keyword,1);
						return true;
					}
					return false;
				}

			});
		  deleter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Clearing the text fires the watcher below, which hides both clear views; the
					// list is not reloaded.
					SeachEditText.setText("");
				}
			});
		  SeachEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Both clear views are shown only while the box holds text.
					if (s.toString().isEmpty()) {
						deleter.setVisibility(View.GONE);
						deleterWord.setVisibility(View.GONE);
					}else{
						deleter.setVisibility(View.VISIBLE);
						deleterWord.setVisibility(View.VISIBLE);
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		 blankLayout = (LinearLayout) findViewById(R.id.layout_no_data);
		inflator = LayoutInflater.from(this);
		listView.setAdapter(adapter);
		RoomRequestList();
	}

  //退群和解散群
    private void uploardingDeleterGroup(final long roomid,final String roomName,final String gklist) {
        // Sends dismissroomex for roomid. After success it sends a notice to each member key
        // listed, comma separated, in gklist.
        showProgressBar(true);
        HashMap params = new HashMap();
        params.put("type","dismissroomex");//提交信息服务器
        		
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("roomid", roomid);
      
        Log.e("[ZOZO]", "PARAM:" + params.toString());
        WebMgr.instance().request_Chatroom(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int status) {
                showProgressBar(false);
                if (status == 0) {
                    int ret_status = json.optInt("status");
                    Log.e("[ZOZO]", "json:"+ json.toString());
                    if (ret_status == 1) {
                    	List<Long> tRoomMember=new ArrayList<Long>();;
                    	//先把后台返回的成员列表转化成数组
                    	if(gklist.contains(",")){
                    		String[] strarray=gklist.split(",");
                    		for(int i=0;i<strarray.length;i++){
                    			long gk=DataUtil.getLong(strarray[i],0L);
                    			tRoomMember.add(gk);
                    		}
                    	}else{
                    		long gk=DataUtil.getLong(gklist,0L);
                			tRoomMember.add(gk);
                    	}
                    	for(int i=0;i<tRoomMember.size();i++){
                    		Log.e("[ZOZO]", "tRoomMember" + tRoomMember.get(i));
		                	try{
		                		 JSONObject msgcontent = new JSONObject();
		                		 msgcontent.put("u",Login.instance().curLoginUser.name);
		                 		msgcontent.put("g",Login.instance().globalkey);
		                 		msgcontent.put("d",roomid);
		                 		msgcontent.put("n",roomName);
		                 		 // The notice is "v" followed by JSON holding the sender's name
		                 		 // (u), own key (g), room id (d) and room name (n), sent as a room
		                 		 // kick-off notice stamped with the current time in seconds.
		                 		 String sendContent="v"+msgcontent.toString();
		                         Long userGK =tRoomMember.get(i);
	                    			if(userGK>0){
		                    			MsgMgr.instance(SeachrecommendComunityActivity.this).doSendNotiMsgCenter_Message(sendContent, userGK, System.currentTimeMillis()/1000, DBConst.MMT_NOTI_ROOM_KICKOFF);
		                    		}
		                	}catch(JSONException e1){
		                		// A JSON error skips only that member, and the loop goes on to the
		                		// next one.
		                		e1.printStackTrace();
		                	}
                    	}
                        showMiddleToast("提交成功");
                        // The local room is removed only when the manager still holds it, and the
                        // web-update event is posted once that removal completes.
                        TChatRoom troom = MsgMgr.instance(SeachrecommendComunityActivity.this).queryAChatRoom(roomid);
                        if(troom!=null){
                            ArrayList<TChatRoom> tchatRooms= new ArrayList<TChatRoom>();
                            tchatRooms.add(troom);
                        	MsgMgr.instance(SeachrecommendComunityActivity.this).doRemoveRooms(tchatRooms, new DBMgrCompletion() {
    							@Override
    							public void DBMgrCompletionHandler(DBMgrCompletion.DBCompletionResultType dbResultType, Object obj, int value2) {
    								EventBus.getDefault().post(new WorkReportEvent(WorkReportEvent.WREvent.WRE_NEEDWEBUPDATE));
    							}
    						});
                        
                        }
                        // Reloads the list, in search or recommended mode depending on the current
                        // text and filters.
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
     * Sends the same dismissroomex request and reads its data field as the member key list. When
     * that list is not empty it is passed to uploardingDeleterGroup, which sends the request again
     * and then notifies each member.
     */
    private void groupMember(final long roomid,final String roomName) {
        showProgressBar(true);
        HashMap params = new HashMap();
        params.put("type","dismissroomex");//提交信息服务器
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("roomid", roomid);
      
        Log.e("[ZOZO]", "PARAM:" + params.toString());
        WebMgr.instance().request_Chatroom(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int status) {

                showProgressBar(false);
                if (status == 0) {
                    int ret_status = json.optInt("status");
                    if (ret_status == 1) {
                    	Log.e("[ZOZO]", "json:"+ json.toString());
                    	// optString returns an empty string when data is absent, so in that case
                    	// nothing further happens.
                    	String gklist=json.optString("data");
                    	if(!gklist.isEmpty()){
                    		uploardingDeleterGroup(roomid,roomName,gklist);
                    	}
                    }else{
                    	showMiddleToast(R.string.send_feedback_faild);
                    }
                }else{
                	showMiddleToast(R.string.send_feedback_faild);
               }
            }

            @Override
            public void done() {
            }

        });
    }
	public void loadDataSource() {

	}
}
