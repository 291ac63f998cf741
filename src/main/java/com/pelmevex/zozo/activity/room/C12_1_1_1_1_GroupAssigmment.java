/*
 * Lets the user pick one member of a chat room, either to hand the room over to them or to return
 * that member to the calling screen. The room id and a mode flag come from the launching intent.
 * Members are fetched page by page through MsgMgr and appended to a list of maps, which the inner
 * adapter shows with a checkbox on each row. When the user scrolls to the footer after a full
 * batch, the next page is requested; pull-to-refresh clears the list and starts again at page 1.
 * The title bar's OK action reads the checked entry: in mode 0 it posts a transfer request and
 * notifies the new owner, and in any other mode it sets the activity result and closes.
 */
package com.pelmevex.zozo.activity.room;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.db.entity.TRoomMember;
import com.pelmevex.zozo.interf.DBMgrCompletion;
import com.pelmevex.zozo.interf.HomeEventListListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.AvatarCacheView;
import com.pelmevex.zozo.view.PagerSlidingTabStrip;
import com.pelmevex.zozo.view.TitleBar;
import com.pelmevex.zozo.view.TitleBar.TextAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class C12_1_1_1_1_GroupAssigmment extends BaseActivity implements
		android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener,
		HomeEventListListener , OnScrollListener {
	/**
	 * Set when the scroll handler sends a next-page request and cleared at the start of every
	 * response callback, so only one load-more request is in flight at a time.
	 */
	private boolean isLoading = false;
	private boolean canloadmore = true;
	private TextView nodatatextview;

	protected ViewPager mViewPager;
	public int category;

	private ProgressBar progressBar;

	public PagerSlidingTabStrip mTabStrip;

	private int lastid = 0;
	private int aid;
	private ListView listView;

	private int type;

	private LayoutInflater inflate;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Passed to webQueryRoomMembers; true only for the first request this activity makes, then
	 * cleared right after that call.
	 */
	private boolean force = true;
	private View footer;
	private long roomId;
	/**
	 * Each entry holds two keys suffixed with the entry's own index in this list: "member"+n for
	 * the TRoomMember and "i"+n for its checked flag, so the third entry uses member2 and i2. The
	 * adapter and the OK action look entries up by position, so appending must keep that suffix in
	 * step with the index.
	 */
	private ArrayList<Map<String ,Object> > list = new ArrayList<Map<String,Object>>();
	private int creatIndex;
	private  int tagType;
	
	/**
	 * True when the most recent batch had at least 20 rows; the scroll handler asks for another
	 * page only while it is set.
	 */
	public  boolean willLoardMore = false;
	/**
	 * ListView position of the last visible row, set in onScroll; the footer counts as a row
	 * there.
	 */
	private int lastItem = 0;
	/**
	 * Page number of the latest member request, starting at 1; raised by the scroll handler and
	 * reset by onRefresh.
	 */
	private  int page = 1;

	public int index = 0;
	private TextView nodataTextView;
	private View blankLayout;
	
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

	protected final void disableRefreshing() {
		if (swipeRefreshLayout != null)
			swipeRefreshLayout.setEnabled(false);
	}

	protected final void enableSwipeRefresh(boolean enabled) {
		swipeRefreshLayout.setEnabled(enabled);
	}

	/**
	 * Renders list entries on recycled rows, reading each member and its checked flag under keys
	 * suffixed with the row position.
	 */
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View layout = null;
			Map<String ,Object>  map = list.get(position);
			final ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();

				layout = inflate.inflate(R.layout.c12_contactadapter_item,
						parent, false);
				vh.avatar = (AvatarCacheView) layout
						.findViewById(R.id.b11_tstatffadapter_avatar);
				vh.name = (TextView) layout
						.findViewById(R.id.b11_tstatffadapter_name);
				vh.numblePhone = (TextView )layout.findViewById(R.id.b11_tstaffphonenumble_tv);
				vh.checkBox = (CheckBox) layout.findViewById(R.id.departCheckBox);
				layout.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
				layout = convertView;
			}
			
				TRoomMember member = (TRoomMember) map.get("member" + position);
				boolean i =	(Boolean) map.get("i" + position);
				vh.name.setText(member.getName());
				
				WebMgr.composeComLogoPath(member.getAvatar());
				// The avatar is keyed by the member's global key converted with DataUtil.getLong,
				// with 0 as the default passed in.
				vh.avatar.setAvatar(DataUtil.getLong(
						member.getGlobalkey(),
						0L), member.getAvatar());
				if (i) {
					vh.checkBox.setChecked(true);
				}else {
					vh.checkBox.setChecked(false);
				}
			// single selection: checking one member unchecks all others
			layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Clicking a row that is already checked only clears its flag, which can leave
					// no member selected; the other branch keeps at most one flag true.
					if (vh.checkBox.isChecked()) {
						vh.checkBox.setChecked(false);
						list.get(position).put("i"+ position, false);
					} else {
						vh.checkBox.setChecked(true);
						for (int i=0 ;i<list.size(); i++) {
							if (i == position) {
								list.get(i).put("i"+ i, true);
							}else {
								list.get(i).put("i"+ i, false);
							}
						}
					}
					// Redraws every row so the checkboxes on recycled views match the updated
					// flags.
					adapter.notifyDataSetChanged();
				}
			});
			return layout;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		class ViewHolder {
			AvatarCacheView avatar ;
			TextView name ;
			TextView numblePhone ;
			CheckBox checkBox;
		}

	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.c12_deleterman);
		Intent intent = getIntent();
		// Missing extras fall back to room 0 and to mode 0, the transfer mode.
		roomId = intent.getLongExtra("roomid", 0L);
		tagType = intent.getIntExtra("type", 0);
		inflate = LayoutInflater.from(this);
		// The refresh layout and views must exist before initData, because the first request's
		// callback writes to swipeRefreshLayout, the footer and blankLayout.
		initRefreshLayout();
		initTitleBar();
		initView();
		initData();
	}
	
	private void initData() {
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		sendRequstMen(page);
	}
	
	/**
	 * Reads the local room record first so the callback can compare member keys with its creator,
	 * then asks MsgMgr for one page. On success the page is filtered, appended and the footer
	 * updated; on failure only the spinner stops and a toast is shown.
	 */
	private void sendRequstMen(int  page) {
		final TChatRoom chatRoom = MsgMgr.instance(C12_1_1_1_1_GroupAssigmment.this).queryAChatRoom(roomId);
		MsgMgr.instance(this).webQueryRoomMembers(roomId, page , force, new DBMgrCompletion() {
			@Override
			public void DBMgrCompletionHandler(DBCompletionResultType type, Object result, int resultCode) {
				// Cleared on both success and failure, so a failed load-more does not block later
				// scroll requests.
				isLoading = false;
				if (type == DBCompletionResultType.DCRT_YES) {
					ArrayList<TRoomMember> dataSource = (ArrayList<TRoomMember>) result;
					swipeRefreshLayout.setRefreshing(false);
					final int batchSize = dataSource.size();
					// leave the room creator out of the selectable members
					creatIndex = -1;
					// Only one row is removed: the last one whose key equals the room's creator
					// key.
					for(int i=0 ;i<dataSource.size(); i++){
						if (dataSource.get(i).getGlobalkey() == chatRoom.getCreategk()) {
							creatIndex = i;
						}
					}
					if (creatIndex >= 0) {
						dataSource.remove(creatIndex);
					}
					for(int i=0 ;i<dataSource.size(); i++){
						// keys carry the item's position in the whole list, as the adapter reads them
						int index = list.size();
		    			HashMap<String, Object> map = new HashMap<String,Object>();
		    			map.put("member"+index, dataSource.get(i));
		    			map.put("i"+index, false);
		    			list.add(map);
		    		}
					// An empty list shows the blank layout and hides the footer. Otherwise the
					// footer shows its text with the spinner hidden, which the batch-size check
					// below may change.
					if (list.size() <= 0) {
						blankLayout.setVisibility(View.VISIBLE);
						footer.setVisibility(View.GONE);
						nodatatextview.setVisibility(View.GONE);
					}else {
						blankLayout.setVisibility(View.GONE);
						footer.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						nodatatextview.setVisibility(View.VISIBLE);
					}

					
					// A batch of 20 or more rows is taken to mean another page may follow. The
					// size is counted before the creator is removed, so a page holding the
					// creator still counts as 20.
					if (batchSize >= 20) {
						willLoardMore= true;
						nodatatextview.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
					}else {
						// A short page: if rows remain, the footer shows its end text; if none
						// remain, such as a one-row page that held only the creator, the footer is
						// hidden.
						if (dataSource.size() > 0) {
							progressBar.setVisibility(View.GONE);
							nodatatextview.setVisibility(View.VISIBLE);
						}else {
							footer.setVisibility(View.GONE);
							nodatatextview.setVisibility(View.GONE);
						}
						willLoardMore = false;
						
					}
			
					adapter.notifyDataSetChanged();
					} else {
						swipeRefreshLayout.setRefreshing(false);
						showMiddleToast(R.string.send_feedback_faild);
					}
			}
		});
		// force is turned off right after the first request is sent, not in the callback, so every
		// later request, refreshes included, passes false.
		if (force) {
			force = false;
		}
	}
	
	private void initTitleBar() {
		TitleBar mTitleBar = (TitleBar) findViewById(R.id.title_bar);
		mTitleBar.setLeftImageResource(R.drawable.title_back);
		//"返回"按钮
		mTitleBar.setLeftText("返回");
		mTitleBar.setLeftTextColor(Color.WHITE);
		mTitleBar.setLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//"标题"颜色、分割线颜色、"功能"按钮颜色
		if (tagType == 0) {
			// Mode 0 is room transfer; any other value selects a member to remove, as the title
			// text says.
			mTitleBar.setTitle("群转让");
		}else {
			mTitleBar.setTitle("请选择要踢的成员");
		}
		mTitleBar.setTitleColor(Color.WHITE);
		mTitleBar.setDividerColor(Color.GRAY);
		mTitleBar.setActionTextColor(Color.WHITE);

		TextAction TextAction = new TextAction(getString(R.string.btn_dialog_ok)) {
			@Override
			public void performAction(View view) {
				// Collects the members whose flag is true, looking each up by its position suffix;
				// the click handler allows at most one.
				List<TRoomMember> dataSource = new ArrayList<TRoomMember>();
				for(int i=0 ; i<list.size(); i++){
					boolean b = (boolean) list.get(i).get("i"+i);
					if (b) {
						
						dataSource.add((TRoomMember)  list.get(i).get("member"+i));
					}
				}
				// With nothing checked the action does nothing and the screen stays open.
				if (dataSource.size() >0) {
					if (tagType == 0 ) {
						uploardingAsignmentrGroup(dataSource);
					} else {
						// Other modes return the first selected member's key and name to the
						// caller as the activity result.
						long  friendgk = dataSource.get(0).getGlobalkey();
						String  name = dataSource.get(0).getName();
						Intent i = new Intent();
						i.putExtra("globalkey", friendgk);
						i.putExtra("name", name);
						setResult(RESULT_OK, i);
						finish();
					}
				}else {
					return;
				}
			}
		};
		mTitleBar.addAction(TextAction);
	}
	
	private void initView() {
		listView = (ListView) findViewById(R.id.listView);
		
		blankLayout = findViewById(R.id.layout_no_data);
		footer = LayoutInflater.from(this).inflate(R.layout.business_listview_foot, null, false);
		nodatatextview = (TextView)footer.findViewById(R.id.nodatatextview);
		progressBar = (ProgressBar) footer.findViewById(R.id.progressBar);
		listView.addFooterView(footer);
		listView.setOnScrollListener(this);
		nodataTextView = (TextView) findViewById(R.id.nodataTextView);
	}

	@Override
	public void onRefresh() {
		list.clear();
		adapter.notifyDataSetChanged();
		page =1;
		sendRequstMen(1);
	}

	@Override
	public void onPullloadMore() {
	}

	@Override
	public void onItemClick(int position, int item, String value) {

	}

    /**
     * Joins the selected members' global keys with commas (a single key gets no comma) and posts a
     * transfer request for the room. On status 1 it sends a room-transfer notification to that key
     * and closes; any other outcome shows a failure toast and keeps the screen open.
     */
    private void uploardingAsignmentrGroup(final List<TRoomMember> dataSource) {
    	StringBuffer  globakeyString= new StringBuffer();
    	for (int i=0 ; i< dataSource.size(); i++) {
    		if (i == dataSource.size() -1) {
    			globakeyString.append(dataSource.get(i).getGlobalkey());
    		} else {
				globakeyString.append(dataSource.get(i).getGlobalkey());
    			globakeyString.append(",");
    		}
    	}
    	final String friendgk = globakeyString.toString();
		
    	// The progress bar stays up until parseJson runs.
    	showProgressBar(true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "transfer");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("roomid", roomId);
		params.put("friendgk", friendgk);
		WebMgr.instance().request_ChatRoom(params, new WebMgrCompletion() {
					@Override
					public void done() {
					}

					@Override
					public void parseJson(JSONObject data, int resultCode) {
						showProgressBar(false);
						if (resultCode == 0 && data.optInt("status") == 1) {
								showMiddleToast("成功转让");
								final TChatRoom room =  MsgMgr.instance(C12_1_1_1_1_GroupAssigmment.this).queryAChatRoom(roomId);
								if (dataSource.size() > 0) {
									for (int i = 0; i < dataSource.size(); i++) {
										TRoomMember member = dataSource.get(i);
										JSONObject jsonObject;
										try {
											jsonObject = new JSONObject();
											// Notification payload: u is the current user's name,
											// g their global key, d the room id and n the room
											// name; the serialized JSON gets an "x" prefix.
											jsonObject.put("u",Login.instance().curLoginUser.name);
											jsonObject.put("g",Login.instance().globalkey);
											jsonObject.put("d",roomId);
											jsonObject.put("n", room.getRoomname());
											String content ="x" +  jsonObject.toString();
											// The notification is sent only when DataUtil.getLong
											// turns the joined key string into a positive value.
											Long gk = DataUtil.getLong(friendgk, 0L);
											if (gk > 0L) {
												// The timestamp is passed in seconds.
												MsgMgr.instance(C12_1_1_1_1_GroupAssigmment.this).doSendNotiMsgCenter_Message(content,gk, System.currentTimeMillis() / 1000L,DBConst.MMT_NOTI_ROOM_TRANSFER);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
								finish();
						}else{
							showMiddleToast(R.string.send_feedback_faild);
						}
					}
				});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		/*
		 *   返回值
			OnScrollListener.SCROLL_STATE_IDLE(0)：不滚动
			OnScrollListener.SCROLL_STATE_TOUCH_SCROLL(1)：触摸滚动
			OnScrollListener.SCROLL_STATE_FLING(2)：滚动
		 
		 * */
		Log.e("[ZOZO]" , "scrollState="+scrollState +"    adapter.getCount()" + adapter.getCount());
		// Example: with 20 members, getCount is 20, since this adapter does not count the footer,
		// while the footer sits at ListView position 20. When the footer is the last visible view,
		// lastItem is 20, so this check passes once scrolling stops.
		if (lastItem == adapter.getCount() && scrollState == OnScrollListener.SCROLL_STATE_IDLE ) {
		
			Log.e("[ZOZO]" , "拉到最底部");
			//排除拖动转态的时间
			if (willLoardMore && !isLoading) {
				//加载更多的功能
				isLoading = true;
				// isLoading is set before the request so that more idle events at the bottom do
				// not ask for a page again until the callback runs.
				page++;
				sendRequstMen(page);
			}

			Log.e("[ZOZO]" , "page="+page +"  willLoardMore" + willLoardMore);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first 15 plus 6 visible gives lastItem 20.
		lastItem  = (firstVisibleItem + visibleItemCount - 1);
		Log.e("[ZOZO]" , "lastItem="+lastItem);
	}
}
