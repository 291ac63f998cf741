/*
 * Shows a room's members as a paged, searchable list with a checkbox on each row. Depending on the
 * type extra, it either removes the checked members from the room or sends them to the server as
 * room admins. onCreate reads the room and creator keys from the intent, builds the title bar,
 * refresh control, search header and footer, then asks MsgMgr for page 1. Rows live in list as one
 * map per position, keyed by that position, and the adapter, the title action and the selection
 * collector all read them that way. Scrolling onto the footer fetches the next page while
 * willLoardMore is set, and a keyboard search replaces the rows with server results.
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.db.entity.TRoomMember;
import com.pelmevex.zozo.event.MsgMgrEvent;
import com.pelmevex.zozo.event.WorkReportEvent;
import com.pelmevex.zozo.interf.DBMgrCompletion;
import com.pelmevex.zozo.interf.HomeEventListListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.AvatarCacheView;
import com.pelmevex.zozo.view.PagerSlidingTabStrip;
import com.pelmevex.zozo.view.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own pull-to-refresh and scroll listener, so onRefresh and the two scroll
 * callbacks at the end drive page loading.
 */
public class C12_1_1_1_1_Groupdeleter extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,HomeEventListListener,AbsListView.OnScrollListener {

    private EditText SeachEditText;
    private ListView listView;
    private View footer;
    private View blankLayout;
    private ProgressBar progressBar;
    private LinearLayout layout;
    private LayoutInflater inflate;
    private PopupWindow popupWindow;
        public  int category=0;
        public PagerSlidingTabStrip mTabStrip;
        protected ViewPager mViewPager;
        public int index=0;
        private TextView nodataTextView=null;
        private SwipeRefreshLayout swipeRefreshLayout;
        /**
         * Set while a member search is in flight; seachRoomRequestList ignores new searches until
         * the reply arrives.
         */
        private boolean isLoading=false;
        /**
         * Set while a page request is in flight; onScrollStateChanged will not request another
         * page until the MsgMgr callback clears it.
         */
        private boolean isPageLoading=false;
        private TextView nodatatextview;
        private boolean canloadmore=true;
        private int lastid=0;
   /**
    * True only for the first sendRequstMen call, which passes it to webQueryRoomMembers and then
    * flips it to false, so every later request, refreshes included, passes false.
    */
   private boolean force=true;
        /**
         * 0 means the title action removes members and 1 means it sets admins, as chosen in
         * initTitleBar.
         */
        private int type;
        /**
         * One map per row: the map at position p holds the TRoomMember under "member"+p and its
         * checked flag under "i"+p, so keys must stay equal to positions whenever rows are added.
         */
        private ArrayList<Map<String ,Object >>list=new ArrayList<>();

        private int aid;

		private int creatIndex;
		protected final boolean isRefreshing() {
			return swipeRefreshLayout.isRefreshing();
		}

		// 设置是否在刷新单元结束标志
		protected final void setRefreshing(boolean refreshing) {
			swipeRefreshLayout.setRefreshing(refreshing);
		}

		// 初始意设置刷新控件
		protected final void initRefreshLayout() {
			// This must run before any request, because both request callbacks call setRefreshing
			// on this field.
			swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
			swipeRefreshLayout.setOnRefreshListener(this);
			swipeRefreshLayout.setColorSchemeResources(R.color.green);
		}

		// 关闭下拉刷新
		protected final void disableRefreshing() {
			// Unlike the other helpers, this one tolerates being called before initRefreshLayout.
			if (swipeRefreshLayout != null) {
				swipeRefreshLayout.setEnabled(false);
			}
		}

		// 启用下拉刷新
		protected final void enableSwipeRefresh(boolean enable) {
			swipeRefreshLayout.setEnabled(enable);
		}
		
		/**
		 * True when the last page returned 39 or more rows, which lets a scroll to the bottom ask
		 * for another page.
		 */
		public boolean willLoardMore = false;
		/**
		 * Index of the last visible ListView row, header and footer included, updated by onScroll.
		 */
		private int lastItem = 0;;
		
		/**
		 * Current page number sent to webQueryRoomMembers; reset to 1 by onRefresh and advanced by
		 * onScrollStateChanged.
		 */
		private int page = 1;
		/**
		 * Global key of the room creator, which the removal path refuses to remove.
		 */
		private long creatGk=0;
		private long roomId;
    @Override


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c12_deleterman);

        // Missing extras fall back to 0, so a missing type opens the removal mode.
        Intent intent=getIntent();
        creatGk=intent.getLongExtra("creatgk", 0);
        roomId=intent.getLongExtra("roomid", 0);
        type=intent.getIntExtra("type", 0);
        inflate = LayoutInflater.from(this);
		// Order matters: the refresh layout and the footer views must exist before initData starts
		// the first request, whose callback uses both.
		initTitleBar();
        initRefreshLayout();
        initView();
        initData();

    }
    private void initData() {
    	listView = (ListView) findViewById(R.id.listView);
		layout=(LinearLayout) findViewById(R.id.linearLayout);

        // The header and footer were added in initView, which runs before the adapter is set here.
        listView.setAdapter(adapter);
         	 sendRequstMen(page);
    }
    
    
    private void sendRequstMen(int page){
    	isPageLoading = true;
    	 // Fetches one page of members for roomId; the result arrives in the DBMgrCompletion
    	 // callback as a list of TRoomMember.
    	 MsgMgr.instance(C12_1_1_1_1_Groupdeleter.this).webQueryRoomMembers(roomId, page, force,new DBMgrCompletion(){
	 				@Override
	 				public void DBMgrCompletionHandler(DBCompletionResultType rstType,
	 						Object data, int cbParam) {
	                     // Both loading indicators are cleared on every result; on anything but
	                     // DCRT_YES nothing else changes and the rows stay as they were.
	                     isPageLoading = false;
	                     swipeRefreshLayout.setRefreshing(false);
	                     if(rstType==DBMgrCompletion.DBCompletionResultType.DCRT_YES){
	                    	
	                    		 swipeRefreshLayout.setRefreshing(false);

	                    	 ArrayList<TRoomMember> 	 memberArray=(ArrayList<TRoomMember>)data;
	                    	 Log.e("[ZOZO]", "memberArray"+memberArray.size());
	                    	 Log.e("[ZOZO]", "33333咒我了"+list.size());
// With no rows yet, the page's members get keys 0 to n-1.
if (list.size()==0) {
	                    	for (int i = 0; i < memberArray.size(); i++) {
	                    		 Map<String, Object> mip=new HashMap<>();
	                    	    	 mip.put("member"+i, memberArray.get(i));
	                    	         mip.put("i"+i, false);
	                    	    list.add(mip);
							}
				} else {
					
					
					// Later pages continue the keys from the current size. For example, on page 2
					// with 40 rows already shown and 40 new members, i runs 40 to 79 and index
					// runs 0 to 39.
					int totalCount = list.size() + memberArray.size();
					for (int i = list.size(); i < totalCount; i++) {

						Log.e("[ZOZO]", "咒我了" + i + "    " + list.size());

						Map<String, Object> mip = new HashMap<>();

						// 每页 40 条，换算成本页数据中的下标
						int index = i - (page - 1) * 40;
						Log.e("[ZOZO]", "咒我了" + i + "    " + ";" + index);
						mip.put("member" + i, memberArray.get(index));
						mip.put("i" + i, false);
						list.add(mip);


					}
				}

	                    		// Only logs each row, reading the member through its position key.
	                    		for (int i = 0; i <list.size(); i++) {
	                    			 Map<String , Object> mp=list.get(i);
	                    			TRoomMember hprinters= (TRoomMember)mp.get("member"+i);
	                    			  Log.e("[ZOZO]", "mip"+i+mp.get("i"+i)+"     ; "+hprinters.getName()+"    "+list.size());

	                    			
	                    		}
	              
	                    		
                     			// With no rows, the blank layout shows and the footer hides;
                     			// otherwise the footer's spinner gives way to its text.
                     			if (list.size() <=0) {
                     			  blankLayout.setVisibility(View.VISIBLE);
                     	   		   footer.setVisibility(View.GONE);
                     	   		 nodatatextview.setVisibility(View.GONE);
                     		   } else {
                     			   progressBar.setVisibility(View.GONE);
                     		   nodatatextview.setVisibility(View.VISIBLE);
                     		}
	                    		
	                    		// A page of 39 or more rows keeps paging open and shows the
	                    		// spinner. A shorter, non-empty page shows the end text, and an
	                    		// empty page hides the footer.
	                    		if (memberArray.size() >= 39) {
									willLoardMore = true;
									nodatatextview.setVisibility(View.GONE);
									progressBar.setVisibility(View.VISIBLE);
								} else {
									if (memberArray.size() > 0) {
										progressBar.setVisibility(View.GONE);
										nodatatextview.setVisibility(View.VISIBLE);

									} else {
										footer.setVisibility(View.GONE);
										nodatatextview.setVisibility(View.GONE);
									}
									willLoardMore = false;
								}
						adapter.notifyDataSetChanged();
	
            		  
          
	                     }
	             	
                        }});
    	      
    	// This runs right after the request is issued, so only the first call passes force as
    	// true.
    	if (force) {
			
    		force=false;
		}
    }
     
    /**
     * 初始化标题栏 
     */
    private void initTitleBar() {
    	// Label for the title action; it stays empty when type is neither 0 nor 1.
    	String name="";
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

		if (type==0) {
			name="删除";
		titleBar.setTitle("删除群成员");
		}else if (type==1) {
			name="确定";
		titleBar.setTitle("设置管理员");
 
		}
		titleBar.setTitleColor(Color.WHITE);
    	titleBar.setDividerColor(Color.GRAY);
    	titleBar.setActionTextColor(Color.WHITE);
    	// The action collects every checked row and hands the members to the removal or admin
    	// request for the current type.
    	titleBar.addAction(new TitleBar.TextAction(name) {
			@Override
			public void performAction(View view) {
				List<TRoomMember> dataSource=new ArrayList<>();
				for (int i = 0; i <list.size(); i++) {
					
					Map<String , Object>  mip=list.get(i);
					// The flag is read by its position key, so each row must still hold the key
					// that matches its index.
					Boolean isSelected=(Boolean)mip.get("i"+i);
					
						if (isSelected) {
						 TRoomMember member=(TRoomMember)mip.get("member"+i);
						dataSource.add(member);
						 
					}
				}
				
				// With nothing checked, the tap does nothing and the screen stays open.
				if (dataSource.size()>0) {
					if (type==0) {
						uploardingAsignmentrGroup(dataSource);
		            	  
					}else if (type==1) {
						setManager(dataSource,2,0);

					}
					// The screen closes as soon as the request is dispatched, without waiting for
					// the reply; the request's callback still runs later.
					finish();
				}
			}
    	    
    	});
      
    }
    /**
     * 初始化控件
     */
    private void initView(){
    	listView = (ListView) findViewById(R.id.listView);
    	blankLayout = findViewById(R.id.layout_no_data);
    	 // The search header is inflated here and added to the list below, ahead of the rows.
    	 View    headerView = LayoutInflater.from(this).inflate(R.layout.seachviewlayout2, null);
    		SeachEditText=(EditText)headerView.findViewById(R.id.editText);
    		 final ImageView	  deleter=(ImageView)headerView.findViewById(R.id.imageview);
    		 final View deleterWord = headerView.findViewById(R.id.imageview_word);
    		   
    		SeachEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    			
    			@Override	
    			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    				// Only the keyboard's search key starts a search. It clears the rows and stops
    				// paging so that scrolling cannot append member pages onto the results.
    				if (actionId == EditorInfo.IME_ACTION_SEARCH) { 
    					String keyWord=SeachEditText.getText().toString();
    					list.clear();
    					adapter.notifyDataSetChanged();
    					willLoardMore = false;
    					seachRoomRequestList(keyWord);
    					return true;
    	        		} 
    				return false; 
    			}
    		});
    		  deleter.setOnClickListener(new View.OnClickListener() {
  				
  				@Override
  				public void onClick(View arg0) { 
  					// Clearing the text only hides the clear controls through the watcher below;
  					// it does not reload the rows.
  					SeachEditText.setText("");
  				}
  			});
    		  SeachEditText.addTextChangedListener(new TextWatcher() {
  				
  				@Override
  				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {  
  					// The clear icon and its label are shown only while the field holds text.
  					if (arg0.toString().isEmpty()) {
  						  deleter.setVisibility(View.GONE);
  						  deleterWord.setVisibility(View.GONE);
  					}else {
  						  deleter.setVisibility(View.VISIBLE);
  						  deleterWord.setVisibility(View.VISIBLE);
  					}
  				}
  				
  				@Override
  				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { 
  					 
  				}
  				
  				@Override
  				public void afterTextChanged(Editable arg0) { 
  					
  				}
  			});
    	
    	// The footer holds the spinner and the end-of-list text that the page callback toggles.
    	footer = LayoutInflater.from(this).inflate(
				R.layout.business_listview_foot, null, false);
		nodatatextview =(TextView) footer.findViewById(R.id.nodatatextview);
		progressBar = (ProgressBar) footer.findViewById(R.id.progressBar);
		listView.addHeaderView(headerView);
		// With one header and one footer, the ListView has adapter.getCount() + 2 rows, which
		// onScrollStateChanged depends on.
		listView.addFooterView(footer);
		listView.setOnScrollListener(C12_1_1_1_1_Groupdeleter.this);

    	nodataTextView=(TextView)findViewById(R.id.nodataTextView);
    
    }

			@Override
			public void onRefresh() {
				// A refresh drops every row and reloads from page 1.
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				sendRequstMen(1);
			}
			
			@Override
			public void onItemClick(int position,int type,String name) { 
				
			}

			@Override
			public void onPullloadMore() {

			}

		/**
		 * Reads its row count and items straight from list, so every change to list must be
		 * followed by notifyDataSetChanged.
		 */
		BaseAdapter adapter= new BaseAdapter() {  
		 public class ViewHolder {
			  AvatarCacheView avatar;
			         TextView name;
			         TextView numblePhone;
			         CheckBox checkBox;
			     }
  
			@Override
			public int getCount() { 
				return list.size();
			}
		
			@Override
			public Object getItem(int arg0) {  
				return  list.get(arg0);
			}
		
			@Override
			public long getItemId(int arg0) {  
				return arg0;
			}
		
			@Override
			public View getView(final int position2, View arg1, ViewGroup arg2) {  

			
				// Each row's member and checked flag are looked up with keys built from the
				// position, following the scheme described at the list field.
				final  Map<String ,Object>map=list.get(position2);
				final ViewHolder vh;
				View view;

					if (arg1 == null) {
						vh=new ViewHolder();
						view = inflate.inflate(
								R.layout.c12_contactadapter_item, arg2, false);
						vh.avatar=(AvatarCacheView)view.findViewById(R.id.b11_tstatffadapter_avatar);
					vh.name = (TextView) view.findViewById(R.id.b11_tstatffadapter_name);
					vh.numblePhone = (TextView) view.findViewById(R.id.b11_tstaffphonenumble_tv);
					vh.checkBox = (CheckBox) view.findViewById(R.id.departCheckBox);
					view.setTag(vh);
					} else {
						view=arg1;
						 vh=(ViewHolder) view.getTag();
						 }
						Log.e("[ZOZO]", "蹦的"+position2);
						final   TRoomMember men =(TRoomMember)map.get("member"+position2);
				 boolean isChecked = (Boolean) map.get("i" + position2);
						vh.name.setText(men.getName());
						 
						WebMgr.composeComLogoPath(men.getAvatar()); 

	                    vh.avatar.setAvatar(DataUtil.getLong(men.getGlobalkey(), 0), men.getAvatar());

							// A recycled row view may still be checked from an earlier position,
							// so the box is always set from the map's flag.
							if (isChecked) { 
								vh.checkBox.setChecked(true);
								}else {
									vh.checkBox.setChecked(false);
	
						}
							// A tap toggles both the checkbox and the stored flag, except on the
							// row of the logged-in user, which returns early.
							view.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
						                 // 不能选中自己
						                 if (men.getGlobalkey()==Login.instance().globalkey) {
												return;
											}

									if (vh.checkBox.isChecked()) {
										vh.checkBox.setChecked(false);
										// The flag in list is what the title action reads, so it
										// is updated along with the checkbox.
										list.get(position2).put("i" + position2, false);

									} else {
										vh.checkBox.setChecked(true);
										list.get(position2).put("i" + position2, true);
									}
									
									adapter.notifyDataSetChanged(); 
								}
							});

							return view; 
				
		      		
					} 
				}    ;     
   
				/**
				 * Searches the room's members by name on the server and appends the matches to
				 * list. It does not touch page or the refresh state of paging.
				 */
				public void seachRoomRequestList(String nameString ){
					// A search already in flight makes this call a no-op, so the second query is
					// dropped rather than queued.
					if (this.isLoading) {
						return;
					}
					this.isLoading = true;
					showProgressBar(true);
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("type", "searchmember");
					params.put("globalkey", Login.instance().globalkey);
					params.put("session", Login.instance().websession);
					params.put("name",nameString );
					params.put("roomid", roomId);
					
					
					// The log gets a copy of the parameters without the session value.
					HashMap<String, Object> logParams = new HashMap<String, Object>(params);
					logParams.remove("session");
					Log.e("[ZOZO]", "seachRoomRequestList params:"+logParams);
					WebMgr.instance().request_ChatRoomWithZip(params, 
							new WebMgrCompletion(){
					
			 
								@Override
								public void done() {
									
								}
					
								@Override 
								public void parseJson(JSONObject json, int error) {
									// The loading flag and both progress indicators are reset
									// before the error check, so a failed search still unlocks the
									// next one.
									isLoading = false;

									swipeRefreshLayout.setRefreshing(false);

									showProgressBar(false);
									Log.e("[ZOZO]", "seachRoomRequestList json:"+json);
									// Rows are added only when there is no transport error and the
									// status is 1; in any other case the list stays cleared.
									if (error == 0) {
									final int status = json.optInt("status");
										if (status == 1) { 
										
											JSONArray array = json.optJSONArray("data");

											ArrayList<TRoomMember> memberArray = new ArrayList<>();
											for (int i = 0; i < array.length(); i++) {
												JSONObject object = array.optJSONObject(i);

												 TRoomMember member = new TRoomMember();
												 member.dataFromJson(object);
												
												memberArray.add(member);
											}
										   
											  // Keys continue from the current size so they stay
											  // equal to their positions.
											  int base = list.size();
											  for (int i = 0; i < memberArray.size(); i++) {
					                    		 Map<String, Object> mip=new HashMap<>();
					                    	    	 mip.put("member"+(base+i), memberArray.get(i));
					                    	         mip.put("i"+(base+i), false);
					                    	    list.add(mip);
											}
											  adapter.notifyDataSetChanged();
												
										}
									}}
					
								});
				
						}
				
				/**
				 * 将选中的成员踢出群
				 * 
				 * @param dataSource
				 *            要删除的群成员
				 */
				private void uploardingAsignmentrGroup(final List<TRoomMember> dataSource) {
					 
					// Joins the selected global keys with commas. For example, keys 5 and 9 become
					// "5,9", and a single key gets no comma.
					StringBuffer idBuffer = new StringBuffer();
							for (int i = 0; i < dataSource.size(); i++) {

							if (i == dataSource.size() - 1) {
								idBuffer.append(dataSource.get(i).getGlobalkey());

							} else {
								idBuffer.append(dataSource.get(i).getGlobalkey());
								idBuffer.append(",");
							}
						}
					  
					 final String friendgk = idBuffer.toString(); 
					  
					  
					   // 群主不能被删除
					   for (TRoomMember member : dataSource) {
						   // If the creator is among the selected members, the whole request is
						   // refused with a toast, and no one is removed.
						   if (member.getGlobalkey()==creatGk) {
								this.showMiddleToast("没有权限");
						        return;
							}
					   }
					   
					showProgressBar(true);
					HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("type", "kickoff");
				
						params.put("globalkey", Login.instance().globalkey);
						params.put("session", Login.instance().websession);
						params.put("roomid", roomId);
						params.put("friendgk", friendgk);
						
						
					HashMap<String, Object> logParams = new HashMap<String, Object>(params);
					logParams.remove("session");
					Log.e("[ZOZO]", "PARAMrecord:" + logParams.toString());
					// The kickoff request succeeds only when error is 0 and status is 1; every
					// other reply falls through to the failure toast at the end.
					WebMgr.instance().request_ChatRoom(params, new WebMgrCompletion() {
					
						@Override
						public void parseJson(JSONObject json, int error) {
							showProgressBar(false);
							if (error == 0) { 
								Log.e("[ZOZO]", "textjsonrecord" + json + ";error:" + error);
								final int status = json.optInt("status");
								if (status == 1) { 
						                
									
									
									showMiddleToast("成功删除");
									// The local room record supplies the room name for the notices
									// and the member total for the count update below.
									TChatRoom room= MsgMgr.instance(C12_1_1_1_1_Groupdeleter.this).queryAChatRoom(roomId);

									if (dataSource.size()>0) {
 	                                  // Each removed member with a positive global key gets a
 	                                  // kickoff notice. The notice is the text "v" followed by
 	                                  // JSON holding the sender's name and key, the room id and
 	                                  // the room name.
 	                                  for (TRoomMember member : dataSource) {

			                             	
											try {
												JSONObject object = new JSONObject();
											
												object.put("u",Login.instance().curLoginUser.name);
												object.put("g",Login.instance().globalkey);
												object.put("d",roomId);
												object.put("n",room.getRoomname());
		 
													String  sendString = "v"+object.toString();
			                             		long goolkey=member.getGlobalkey();
										
	 
			                             	if (goolkey>0) {

												MsgMgr.instance(C12_1_1_1_1_Groupdeleter.this).doSendNotiMsgCenter_Message(sendString, goolkey,System.currentTimeMillis()/1000,DBConst.MMT_NOTI_ROOM_KICKOFF);											 
												}
								 
												
												
											} catch (JSONException e) {
												 
												e.printStackTrace();
											}

  										
  				                       
	                                  	
									}
                                  }
             	                              // The local member total is lowered by the number
             	                              // removed. For example, a total of 12 with 3 removed
             	                              // becomes 9, and it is written back through
             	                              // doWebUpdateRooms.
             	                              int totleNum=room.getTotalnum()-dataSource.size();
        										TChatRoom tchatRoom = new TChatRoom();
        										tchatRoom.initDefault();
        										tchatRoom.setRoomid(roomId);
        										tchatRoom.setVer(0);
        										tchatRoom.setTotalnum(totleNum);

        										ArrayList<TChatRoom> array2 = new ArrayList<>();
        										array2.add(tchatRoom);
        										
        										MsgMgr.instance(C12_1_1_1_1_Groupdeleter.this).doWebUpdateRooms(array2);
        										
        										EventBus.getDefault().post(new WorkReportEvent(WorkReportEvent.WREvent.WRE_NEEDWEBUPDATE));
        										TRoomMember roomMember = new TRoomMember();
        										roomMember.initDefault();
        										 
        										roomMember.setRoomid(roomId);
        										// The batch for doRemoveRoomMembers lists the second
        										// and later members first and the first selected
        										// member last, so it holds one entry per removed
        										// member.
        										roomMember.setGlobalkey(dataSource.get(0).getGlobalkey());
        										ArrayList<TRoomMember> array4 = new ArrayList<>();
        										for (int i = 1; i < dataSource.size(); i++) {
        											TRoomMember other = new TRoomMember();
        											other.initDefault();
        											other.setRoomid(roomId);
        											other.setGlobalkey(dataSource.get(i).getGlobalkey());
        											array4.add(other);
        										}
        										array4.add(roomMember); 
        										MsgMgr.instance(C12_1_1_1_1_Groupdeleter.this).doRemoveRoomMembers(array4, new DBMgrCompletion() {
        											
        											@Override
        											public void DBMgrCompletionHandler(DBCompletionResultType rstType,
        													Object data, int cbParam) {
  
        												
        											}
        										});
                               // The server's time from the reply goes into the room notice sent
                               // to the whole room.
                               int time=json.optInt("time"); 
        						try {
        							JSONObject	contentJson = new JSONObject();
        						contentJson.put("t", "c");
        						contentJson.put("u",Login.instance().curLoginUser.name);
        						contentJson.put("d", time);
        						String contentString = contentJson.toString();
			 					MsgMgr.instance(C12_1_1_1_1_Groupdeleter.this).doSendNotiRoomNotitextMessage(contentString, roomId, System.currentTimeMillis()/1000);
								} catch (JSONException e) { 
									e.printStackTrace();
								}
											// These events are posted only after a successful
											// removal, so other screens refresh their member and
											// room data.
											EventBus.getDefault().post(new WorkReportEvent(WorkReportEvent.WREvent.WRE_MEMBER));

										EventBus.getDefault().post(new MsgMgrEvent(MsgMgrEvent.MMEvent.MME_DIDUPDATECHATROOMS));
									finish();
									return;
								}
							}
							// Shown for a transport error, a status other than 1, or the creator
							// guard not applying but the server rejecting the request.
							C12_1_1_1_1_Groupdeleter.this.showMiddleToast(R.string.send_feedback_faild);
							
						}

						@Override
						public void done() {

						}
					}); 
			 
			 
					
				}
				 
				/**
				 * Sends the checked members' keys to the community endpoint as a setadmin request.
				 * type is passed as the mode parameter, and the title action calls this with 2.
				 */
				private void setManager(final List<TRoomMember> dataSource, final int type, final long fansKey) {
					
					StringBuffer idBuffer = new StringBuffer();
					for (int i = 0; i < dataSource.size(); i++) {
						
						if (i == dataSource.size() - 1) {
							idBuffer.append(dataSource.get(i).getGlobalkey());
							
						} else {
							idBuffer.append(dataSource.get(i).getGlobalkey());
							idBuffer.append(",");
						}
					}
				 
					final String userkeys = idBuffer.toString(); 
					showProgressBar(true);
					 
					HashMap<String, Object> setManagerParams = new HashMap<String, Object>();
					setManagerParams.put("type", "setadmin");
					setManagerParams.put("globalkey", Login.instance().globalkey);
					setManagerParams.put("session", Login.instance().websession);
					setManagerParams.put("roomid", roomId);
					setManagerParams.put("friendgk", userkeys);
					setManagerParams.put("mode", type);

					HashMap<String, Object> logParams = new HashMap<String, Object>(setManagerParams);
					logParams.remove("session");
					Log.d("[ZOZO]", "PARAMrecord:" + logParams.toString());
					WebMgr.instance().request_Community(setManagerParams, new WebMgrCompletion() {
						
						@Override
						public void parseJson(JSONObject json, int error) {
							showProgressBar(false);
							if (error == 0) {
								Log.d("[ZOZO]", "textjsonrecord" + json + ";error:" + error);
								final int status = json.optInt("status");
								if (status == 1) {
									showMiddleToast("设置成功");
						 	                              
									 // The room is queried again after a successful setadmin, but
									 // its result is not used here.
									 MsgMgr.instance(C12_1_1_1_1_Groupdeleter.this).queryAChatRoom(roomId);
									
											EventBus.getDefault().post(new WorkReportEvent(WorkReportEvent.WREvent.WRE_MEMBER));
											finish();
											return;
										
										}   
									}
								
							// Any transport error or status other than 1 ends with the failure
							// toast and leaves the screen open.
							C12_1_1_1_1_Groupdeleter.this.showMiddleToast(R.string.send_feedback_faild);
							
						}

						@Override
						public void done() {

						}
							
							
					});
					
				}

	 
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

					Log.e("[ZOZO]", "scrollState=" + scrollState+"    "+"adapter.getCount()"+adapter.getCount());
					// 判断是否滚动到底部
					if (this.lastItem == adapter.getCount() + 1
							&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						Log.e("[ZOZO]", "拉到最底部");
						// The next page is requested only while the last page was full enough and
						// no page request is still pending.
						if (willLoardMore && !isPageLoading) {
							page++;
							sendRequstMen(page);
						}
						Log.e("[ZOZO]", "page="+page +"  willLoardMore" + willLoardMore);

					}

				}


				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

					// firstVisibleItem counts the header row too, which keeps this value in the
					// same index space as the footer test above.
					this.lastItem = firstVisibleItem + visibleItemCount - 1;
					Log.e("[ZOZO]", "lastItem=" + lastItem);
				}

}
