/*
 * Shows a searchable list of community rooms. Rooms are loaded from the web API into dataSource
 * and drawn by an inline BaseAdapter under a search-box header. With no keyword and no filters,
 * RoomRequestList pages through the unfiltered list by the last room's id. A keyword, or a city or
 * type chosen on the filter screen, switches to seachRoomRequestList, which only fetches page 1.
 * Both requests share the isLoading flag, so a second request is dropped until the first response
 * arrives. Tapping a row opens the room; a long press can dissolve it through groupMember, which
 * chains into uploardingDeleterGroup.
 */
package com.pelmevex.zozo.activity.community;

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

/**
 * Acts as its own pull-to-refresh listener, list-item listener and load-more hook, so onRefresh,
 * onItemClick, onPullloadMore and loadMore are the entry points those callbacks use.
 */
public class SeachComunityandRoomActivity extends  BaseActivity  implements
        SwipeRefreshLayout.OnRefreshListener,
        HomeEventListListener, FootUpdate.LoadMore {
	

	/**
	 * Request code for the filter screen; onActivityResult reads location and commutype back only
	 * for this code.
	 */
	public static final int RESULT_CREATROOM = 1005;
	BaseAdapter adapter;
	private ListView listView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private EditText SeachEditText;
	private LinearLayout  blankLayout;
	  protected ViewPager mViewPager;
	  LayoutInflater inflator;
	  private RelativeLayout firstView;
	  /**
	   * Set when either list request is sent and cleared at the start of its response handler.
	   * While it is true, refresh, load-more and new searches return without sending anything.
	   */
	  private boolean isLoading = false;
	  public int category;
	    
	  public PagerSlidingTabStrip mTabStrip;
	  
	  protected final boolean isRefreshing() {
	        return swipeRefreshLayout.isRefreshing();
	    }

	    protected final void setRefreshing(boolean refreshing) {
	        swipeRefreshLayout.setRefreshing(refreshing);
	    }

	    protected final void initRefreshLayout() {
	        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
	        swipeRefreshLayout.setOnRefreshListener(this);
	        swipeRefreshLayout.setColorSchemeResources(R.color.green);
	    }
	    
	    /**
	     * Only this helper tolerates a missing layout; the others assume initRefreshLayout has
	     * already assigned swipeRefreshLayout.
	     */
	    protected final void disableRefreshing() {
	        if (swipeRefreshLayout != null) {
	            swipeRefreshLayout.setEnabled(false);
	        }
	    }

	    protected final void enableSwipeRefresh(boolean enable) {
	        swipeRefreshLayout.setEnabled(enable);
	    }
	    
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_seachmeissue);
			// initView builds the list and sends the first unfiltered request before the title bar
			// and refresh layout are set up.
			initView();
			initTitleBar();
		     initRefreshLayout();
		}
		private ImageView mCollectView;
		/**
		 * The back item finishes the activity, and the single image action opens the popup menu
		 * anchored to that action's view.
		 */
		private TitleBar initTitleBar() {

			TitleBar titlebar = (TitleBar) findViewById(R.id.title_bar);
			titlebar.setLeftImageResource(R.drawable.title_back);
			titlebar.setLeftText("返回");
			titlebar.setLeftTextColor(Color.WHITE);
			titlebar.setLeftClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();	
				}
			});
			titlebar.setTitle("找社群");
			titlebar.setTitleColor(Color.WHITE);
            titlebar.setActionTextColor(Color.WHITE);
            mCollectView = (ImageView) titlebar
                    .addAction(new TitleBar.ImageAction(
                            R.drawable.ic_action_common) {
                        @Override
                        public void performAction(View view) {
                            setPopumenu();
                        }
                    });
			return titlebar;
		}
		private PopupMenu popupMenu;
		  /**
		   * The menu is rebuilt on every tap. The first entry opens ScreenRoomActivity with the
		   * current location and commutype and waits for its result under RESULT_CREATROOM. The
		   * other two entries only show a toast.
		   */
		  private void setPopumenu(){
	            String[] str = { "筛选社群", "", "" };
	            popupMenu = new PopupMenu(this, str, new int[] { 0, 0, 0 });
	            popupMenu.showLocation(mCollectView);
	            popupMenu.setOnItemClickListener(new PopupMenu.OnItemClickListener() {

	                @Override
	                public void onClick(PopupMenu.MENUITEM item, String title) {


	                    if (item == PopupMenu.MENUITEM.ITEM1) {
	                    	Intent intent = new Intent(SeachComunityandRoomActivity.this, ScreenRoomActivity.class);
	                    	intent.putExtra("location", location);
	                    	intent.putExtra("commutype", commutype);
	                    	SeachComunityandRoomActivity.this.startActivityForResult(intent,RESULT_CREATROOM);
	                    } else if (item == PopupMenu.MENUITEM.ITEM2) {
	                        showMiddleToast("2");
	                    } else if (item == PopupMenu.MENUITEM.ITEM3) {
                          showMiddleToast("3");
	                    }
	                }

	            });
	        }
		/**
		 * Shows the empty-state layout exactly when dataSource holds no rooms. It is called after
		 * each successful response, so the state matches what the adapter shows.
		 */
		private void setBlankLayout() {
			if (blankLayout != null) {
				if ((this.dataSource.size() == 0)) {
					blankLayout.setVisibility(View.VISIBLE);
				} else {
					blankLayout.setVisibility(View.GONE);
				}
			}
		}

		public void loadDataSource() {

		}

		/**
		 * The two conditions below are complementary, so exactly one request is sent. For example,
		 * an empty keyword with location 0 and commutype 0 reloads the unfiltered list, while
		 * keyword "abc" or location 5 runs a page-1 search.
		 */
		@Override
		public void onRefresh() {
			if (isLoading) {
				return;
			}
			Log.d("[ZOZO]", "tweet onRefresh");
			// Clearing willLoadMore makes RoomRequestList send lastid 0 and replace the list
			// instead of appending to it.
			this.willLoadMore = false;
			s = SeachEditText.getText().toString();
			if(s.isEmpty() && location == 0 && commutype == 0){
				RoomRequestList();
			}
			if(!s.isEmpty() || location !=0
					|| commutype !=0 ){
				seachRoomRequestList(false,s,1);
			}
		
		}

		/**
		 * Opens the event detail screen for tid with type 1; position and title are not used.
		 */
		@Override
		public void onItemClick(int tid, int position, String title) {
			
			Intent intent = new Intent(this,K1_2_EventDetailActivity.class);
	    	intent.putExtra("id", tid);
	    	intent.putExtra("type", 1);
	    	startActivity(intent);
		}
		public int index =0; 
		@Override
		public void onPullloadMore() {
			
			loadMore();
		}

		public String s = "";
		private List<Communityroom> dataSource = new ArrayList<Communityroom>();
		/**
		 * Only the unfiltered list is paged this way, because bCanLoadMore becomes true only in
		 * RoomRequestList after a full page.
		 */
		@Override
		public void loadMore() {
			if (isLoading || !bCanLoadMore){
				return;
			}
			 
			Log.d("[ZOZO]", "tweet loadMore");
			
			this.willLoadMore = true;
			RoomRequestList();
		}
		private String name = null;
		
		private int mode = 9;
		/**
		 * The arid of the last room in the latest full unfiltered page; it is sent as lastid on
		 * the next load-more.
		 */
		private int lastId = 0;
		 boolean bCanLoadMore = false;
		 /**
		  * Chooses between continuing (append, send lastId) and restarting (clear, send 0) in
		  * RoomRequestList. The response handler reads it again, but both places that set it
		  * return early while isLoading is true, so it stays fixed while a request is in flight.
		  */
		 boolean  willLoadMore  = false;
		 
		/**
		 * A zero filter or an empty keyword is sent as an empty string rather than left out, so
		 * mode, city and name are always present. For example, location 0, commutype 3 and keyword
		 * "" give mode 3, city "" and name "".
		 */
		public void seachRoomRequestList(final boolean isloadmore, String keyword,int page) {
			if (isLoading) {
				return;
			}
			// Set before the request is built, so overlapping triggers are ignored until parseJson
			// resets it.
			isLoading = true;
			showProgressBar(true);

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("type", "searchmgroup");
			params.put("globalkey", Login.instance().globalkey);
			params.put("session", Login.instance().websession);
			
			params.put("page", page);
			if (commutype != 0) {
				params.put("mode", commutype);
			}else{
				params.put("mode", "");
			}
			 
			if (location != 0) {
				params.put("city", location);
			}else{
				params.put("city", "");
			}
			if(!keyword.isEmpty()) {
				params.put("name", keyword);
			} else{
				params.put("name", "");
			}
			    
			   
			Log.d("[ZOZO]", "seachRoomRequestList params:" + params);

			WebMgr.instance().request_CommunityWithZip(params,
					new WebMgrCompletion() {

						@Override
						public void parseJson(JSONObject json, int type) {
							// The flag and the indicators are reset before the response is
							// checked, so a failed or empty reply still lets the next request go
							// out.
							isLoading = false;
							swipeRefreshLayout.setRefreshing(false);
							showProgressBar(false);
							Log.d("[ZOZO]", "seachRoomRequestList json:" + json);

							// Only type 0 with status 1 touches the list; any other response
							// leaves dataSource as it was.
							if (type == 0) {
								int status = json.optInt("status");

								if (status == 1) {
									// A fresh search replaces the list; every caller shown passes
									// false here.
									if (!isloadmore) {
										dataSource.clear();
									}

									JSONArray rows = json.optJSONArray("data");
									// A missing or empty data array leaves the list empty, which
									// setBlankLayout then shows as the empty state.
									if ((rows != null) && (rows.length() > 0)) {
										for (int i = 0; i < rows.length(); i++) {
										
											JSONObject jsonObject = rows.optJSONObject(i);
											Communityroom room = new Communityroom();
											room.FromJson(jsonObject);
											dataSource.add(room);
										}
									}
									// No cursor is kept here and both callers pass page 1, so
									// loadMore, which pages only the unfiltered list, stays off.
									bCanLoadMore = false;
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
		 * Requests the unfiltered community list in pages keyed by the last room's arid rather
		 * than by a page number.
		 */
		public void RoomRequestList() {
			if (isLoading) {
				return;
			}
			isLoading = true;
			showProgressBar(true);

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("type", "allcomunity");
			params.put("globalkey", Login.instance().globalkey);
			params.put("session", Login.instance().websession);
				
			    if (willLoadMore) {
			    	params.put("lastid", lastId);
			    }else{
			    	params.put("lastid", 0);
			    }	
			    
			   
			Log.d("[ZOZO]", "seachRoomRequestList params:" + params);

			WebMgr.instance().request_CommunityWithZip(params,
					new WebMgrCompletion() {

						@Override
						public void parseJson(JSONObject json, int type) {
							isLoading = false;
							swipeRefreshLayout.setRefreshing(false);
							showProgressBar(false);
							Log.d("[ZOZO]", "seachRoomRequestList json:" + json);

							if (type == 0) {
								int status = json.optInt("status");

								if (status == 1) {
									if (!willLoadMore) {
										dataSource.clear();
									}

									JSONArray rows = json.optJSONArray("data");
									if ((rows != null) && (rows.length() > 0)) {
										for (int i = 0; i < rows.length(); i++) {
										
											JSONObject jsonObject = rows.optJSONObject(i);
											Communityroom room = new Communityroom();
											room.FromJson(jsonObject);
											dataSource.add(room);
										
										}
									}
									// A page shorter than 20 rows is taken as the last one. For
									// example, 20 rows set lastId to the arid of the 20th room and
									// allow another load, while 7 rows stop paging.
									if(rows == null || rows.length() < 20){
										bCanLoadMore = false; 
									}else{
										lastId = dataSource.get(dataSource.size()-1).arid;
										bCanLoadMore = true;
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
		 * The search header is added before setAdapter; on older Android versions ListView rejects
		 * a header added after the adapter is set.
		 */
		private void initView(){
			listView = (ListView) findViewById(R.id.listView);
			// 创建第一条搜索栏
	    	  View header = LayoutInflater.from(this).inflate(R.layout.seachviewlayout2, null);
	    	  SeachEditText =   (EditText) header.findViewById(R.id.editText);
	    	  final ImageView deleter = (ImageView) header.findViewById(R.id.imageview);
	    	  final View deleterWord = header.findViewById(R.id.imageview_word);
	    	  
	    	   // Only the keyboard search action is handled. It returns true even while a request
	    	   // is running, so that key press is consumed without starting a search.
	    	   SeachEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
	    			@Override
	    			public boolean onEditorAction(TextView v, int actionId,
	    					KeyEvent event) {
	    				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
	    					String keyword = SeachEditText.getText().toString();
	    					if (isLoading) {
	    						return true;
	    					}
	    					// The list is emptied on screen before the request goes out, so
	    					// earlier results disappear even if the search returns nothing.
	    					dataSource.clear();
	    					adapter.notifyDataSetChanged();
	    					// Besides the typed keyword, the search also carries the current
	    					// location and commutype filters.
	    					seachRoomRequestList(false,keyword,1);

	    						  return true;
	    					  }  
	    				return false;  
	    			}  
	    	  });  
	    	  deleter.setOnClickListener(new View.OnClickListener() {
	    			@Override
	    			public void onClick(View v) {
	    				SeachEditText.setText("");
	    			}
	    		});
	    		// Both clear icons follow the text: they are hidden when it is empty and shown
	    		// otherwise, including right after the clear icon empties it.
	    		SeachEditText.addTextChangedListener(new TextWatcher() {
	    			
	    			@Override
	    			public void onTextChanged(CharSequence s, int start, int before,
	    					int count) {
	    				if (s.toString().isEmpty()) {
	    					deleter.setVisibility(View.GONE);
	    					deleterWord.setVisibility(View.GONE);
	    				}else {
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
	    		
	    	  
	    	  listView.addHeaderView(header);
				blankLayout = (LinearLayout) findViewById(R.id.layout_no_data);
			    inflator = LayoutInflater.from(this);
				
				adapter = new BaseAdapter() {

					@Override
					public int getCount() {
						// The adapter reads dataSource directly, so each change to dataSource must
						// be followed by notifyDataSetChanged, as the response handlers and the
						// search action do.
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
					public View getView(final int position, View convertView,
							ViewGroup parent) {
						
						    View rowView;
							// A new row stores itself as its tag, and a recycled row is fetched
							// back from that tag, so convertView is reused whole.
							if (convertView == null) {
								
								rowView = (LinearLayout) inflator.inflate(
										R.layout.attenttionadapter2, null);
								rowView.setTag(rowView);
							} else {
								rowView = (View) convertView.getTag();
							}
							final Communityroom contentMap = dataSource.get(position);
							final String cover = contentMap.present;
						
							final ImageView imageViwe = (ImageView) rowView
									.findViewById(R.id.avatar);
							TextView titleName = (TextView) rowView.findViewById(R.id.title);
							
							TextView mindustry = (TextView) rowView.findViewById(R.id.industry);
							TextView industry2 = (TextView) rowView.findViewById(R.id.number);
							titleName.setText(contentMap.name);
							
							industry2.setText(contentMap.count+"人");
							mindustry.setText(contentMap.present + "");
							// WebMgr turns the avatar field into a full URL, which Universal Image
							// Loader then loads asynchronously into the row's ImageView.
							String url = WebMgr.composeRoomPicPath(contentMap.avatar);
							ImageLoader.getInstance().displayImage(url, imageViwe,ImageLoadTool.optionsAvatarnodefault);
							rowView.setOnClickListener( new View.OnClickListener() {
										
								         @Override
								         public void onClick(View view) {
													 // Looks the room up by roomid among MsgMgr's cached
													 // chat rooms; the result decides the value of the
													 // type extra.
													 List<TChatRoom> _roomsArray = MsgMgr.instance(SeachComunityandRoomActivity.this)._roomsArray;
													 boolean bFound = false;
													 for (TChatRoom croom : _roomsArray) {
														if (croom.getRoomid() == contentMap.roomid) {
															    bFound = true;
															    break;
														}
													}	 
													 
													Intent intent = new Intent(SeachComunityandRoomActivity.this,L0_CommunityActivity.class);
													intent.putExtra("type", true);
													intent.putExtra("roomId", contentMap.roomid);
													intent.putExtra("rname", contentMap.name);
													intent.putExtra("creategk", contentMap.creategk);
													intent.putExtra("joinType", contentMap.jointype);
													intent.putExtra("allread", contentMap.allread);
													// This int replaces the boolean put earlier under
													// the same type key. The receiver gets 0 when the
													// room was found locally and 1 otherwise.
													if (bFound) {
														intent.putExtra("type", 0);
													}else{
														intent.putExtra("type", 1);
													}
													
													SeachComunityandRoomActivity.this.startActivity(intent);  	

									         }

							}); 
							
							rowView.setOnLongClickListener(new View.OnLongClickListener() {
								
								@Override
								public boolean onLongClick(View v) {
							       // The delete dialog is offered only when the logged-in user's
							       // globalkey is below 10000.
							       if (Login.instance().curLoginUser.globalkey < 10000L){
                                       	
							    	   showDialog("删除该群", "", new View.OnClickListener() {
												public void onClick(View v) {
													    // The row is the one that was long-pressed.
													    groupMember(contentMap.roomid,contentMap.name);
														cancelAlertDialog();
														// This reload is sent without waiting for the
														// dismissal response; uploardingDeleterGroup
														// refreshes again through onRefresh once the
														// dismissal succeeds.
														RoomRequestList();
											
												}
											}, new View.OnClickListener() {
												public void onClick(View v) {
													cancelAlertDialog();
												}
											}, "确定", "取消");
											
									}
							    	  // The long press is consumed only when the dialog is shown.
							    	  // Otherwise the ordinary click listener may still fire when
							    	  // the finger lifts.
							    	  return Login.instance().curLoginUser.globalkey < 10000L;
								}
							});
							// Near the end of the list, request the next page
							if ((dataSource.size() - position) <= 1) {
								// For example, with 20 rooms, binding position 19 gives 20 - 19 =
								// 1 and calls onPullloadMore; loadMore then decides whether a
								// request is actually sent.
								onPullloadMore();
							}
							return rowView;

					      }

				};

				listView.setAdapter(adapter);

				// The first unfiltered load; with willLoadMore still false, it sends lastid 0.
				RoomRequestList();
		}
		
		/**
		 * Filter values returned by ScreenRoomActivity. A value of 0 means no filter, and that is
		 * how onRefresh chooses between the unfiltered list and a search.
		 */
		private int commutype = 0;
		private int location = 0;
		@Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Results are read only when the filter screen returned data; a missing extra defaults
			// to 0.
			if (requestCode == RESULT_CREATROOM && data != null) {
				location =data.getIntExtra("location", 0);
				commutype = data.getIntExtra("commutype", 0);
				String seach = SeachEditText.getText().toString();
			   // When both filters come back as 0, no request is sent here and the list keeps its
			   // current contents.
			   if(location !=0 || commutype !=0 ){
					seachRoomRequestList(false,seach,1);
				}
				
			}   
		}
	 
		// 上传取消群的通知
		private void uploardingDeleterGroup(final long roomId,final String roomNmae, final String gklist) {

			// Sends dismissroomex for the room. gklist is the comma-separated key list returned by
			// groupMember; on success each key gets a notice, and then the local room is removed.
			showProgressBar(true);

			HashMap<String, Object> params = new HashMap<String, Object>();

			params.put("type", "dismissroomex");
			params.put("globalkey", Login.instance().globalkey);
			params.put("session", Login.instance().websession);
			params.put("roomid", roomId);
			Log.e("[ZOZO]", "PARAM:" + params.toString());

			WebMgr.instance().request_Chatroom(params, new WebMgrCompletion() {

				@Override
				public void parseJson(JSONObject json, int type) {

					showProgressBar(false);
					if (type == 0) {
						int status = json.optInt("status");
						Log.e("[ZOZO]", "json:" + json.toString());
						if (status == 1) {
							 List<Long>  tRoomMember = new  ArrayList<Long>();
							 // A list such as "12,34" becomes the keys 12 and 34, and one without
							 // a comma, such as "56", becomes a single key.
							 if(gklist.contains(",")){
								 String temList[] = gklist.split(",");
								 for (int i = 0; i < temList.length; i++) {
									 tRoomMember.add(DataUtil.getLong(temList[i],0L));
								}
							 }else{
							    tRoomMember.add(DataUtil.getLong(gklist,0L));
							 }
							for (int i = 0; i < tRoomMember.size(); i++) {
								    Log.e("[ZOZO]", "tRoomMember" + tRoomMember.get(i));
									// 通知变更
							        try {
							          JSONObject joNotice = new JSONObject();
								    joNotice.put("u", Login.instance().curLoginUser.name);
								    joNotice.put("g", Login.instance().globalkey);
								    joNotice.put("d", roomId);
								    joNotice.put("n", roomNmae);
							        // The notice text is the letter v followed by a JSON object
							        // holding the current user's name and globalkey and the room's
							        // id and name.
							        String msgselfnotice = "v" + joNotice.toString();
						            	
						        	Long ruserId = tRoomMember.get(i);
						        			
									// Keys that are not positive are skipped; each entry is parsed
									// by DataUtil.getLong with 0 as its fallback.
									if (ruserId > 0) {
										MsgMgr.instance(SeachComunityandRoomActivity.this).doSendNotiMsgCenter_Message(msgselfnotice,ruserId, System.currentTimeMillis() / 1000, DBConst.MMT_NOTI_ROOM_KICKOFF);
									}
							} catch (JSONException e) {
								e.printStackTrace();
							}
				
						}
								showMiddleToast("提交成功");
								// The room is removed from the local cache only if MsgMgr still
								// holds it. The WorkReportEvent asking for a web update is posted
								// from the removal's completion callback.
								TChatRoom roomFounded = MsgMgr.instance(SeachComunityandRoomActivity.this)
										.queryAChatRoom(roomId);
								if (roomFounded != null) {
									ArrayList<TChatRoom> removeArr = new ArrayList<TChatRoom>();
									removeArr.add(roomFounded);

									MsgMgr.instance(SeachComunityandRoomActivity.this).doRemoveRooms(
											removeArr,
											new DBMgrCompletion(){

												@Override
												public void DBMgrCompletionHandler(
														com.pelmevex.zozo.interf.DBMgrCompletion.DBCompletionResultType resultType,
														Object result, int dataLength) {
													EventBus.getDefault()
															.post(new WorkReportEvent(
																	WorkReportEvent.WREvent.WRE_NEEDWEBUPDATE));
												}
											});
								}
								// onRefresh reloads whichever list matches the current keyword and
								// filters; the return skips the failure toast below.
								onRefresh();
								return;
						}
					}
					// Reached for a non-zero response type or any status other than 1.
					showMiddleToast(R.string.send_feedback_faild);
				}

				@Override
				public void done() {

				}

			});

		}

		/**
		 * First step of dissolving a room. It sends dismissroomex and, on status 1, hands the
		 * returned data string to uploardingDeleterGroup as the key list.
		 */
		private void groupMember(final long roomuid, final String roomNmae) {

			showProgressBar(true);

			HashMap<String, Object> params = new HashMap<String, Object>();

			
			params.put("type", "dismissroomex");
			params.put("globalkey", Login.instance().globalkey);
			params.put("session", Login.instance().websession);
			params.put("roomid", roomuid);
			Log.e("[ZOZO]", "PARAM:" + params.toString());

			WebMgr.instance().request_Chatroom(params, new WebMgrCompletion() {

				@Override
				public void parseJson(JSONObject json, int type) {

					showProgressBar(false);
					if (type == 0) {
						int status = json.optInt("status");
						if (status == 1) {
							    Log.e("[ZOZO]", "json:" + json.toString());
							    String gklist = json.optString("data");
							    // An empty data string ends the flow with no notices, no local
							    // removal and no toast, since the return below still runs.
							    if (!gklist.isEmpty()) {
							    	uploardingDeleterGroup(roomuid,roomNmae,gklist);
								}
							    return;
						}
					}
					showMiddleToast(R.string.send_feedback_faild);
				}

				@Override
				public void done() {

				}

			});

		}

}
