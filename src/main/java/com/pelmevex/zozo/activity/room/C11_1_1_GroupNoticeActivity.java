/*
 * Shows a room's group notices in a paged list with pull-to-refresh, for the roomId passed in the
 * Intent. onRefresh, the footer's load-more or the adapter's last-row hook all lead to
 * sendRequest, which sends a noticelist request through WebMgr and appends the parsed GroupNotice
 * objects to noticesList. The rows are not bound directly: the response callback posts
 * WRE_DATACHANGED on EventBus, and onEventMainThread hands noticesList to the adapter and updates
 * the empty view. isisLoading allows one request at a time, while isbCanLoadMore and islastId
 * carry the paging state from one page to the next.
 */
package com.pelmevex.zozo.activity.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.twotoasters.jazzylistview.JazzyListView;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.common.UpSlideInEffect;
import com.pelmevex.zozo.db.entity.TRoomMember;
import com.pelmevex.zozo.event.WorkReportEvent;
import com.pelmevex.zozo.interf.ShifuListListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.GroupNotice;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.Shifu;
import com.pelmevex.zozo.support.FootUpdate;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群信公告
 */
public class C11_1_1_GroupNoticeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, FootUpdate.LoadMore, ShifuListListener{

	private SwipeRefreshLayout swipeRefreshLayout;

	private G11_isReadFragmentAdapter adapter;


	/**
	 * Comes from the "roomId" extra, or 0 if the extra is absent; it is sent as roomid and used to
	 * match room members when rows are bound.
	 */
	Long roomId;

	private View blankLayout;

	private int tag = 0;

	private FootUpdate mFootUpdate = new FootUpdate();

	private JazzyListView listView;


	boolean isbCanLoadMore = false;
	/**
	 * Set when a request starts and cleared in its callback; onRefresh, sendRequest and loadMore
	 * all return early while it is set.
	 */
	boolean isisLoading = false;
	/**
	 * Picks which lastid the next request sends: islastId when true, 0 (the first page) when
	 * false.
	 */
	boolean iswillLoadMore = false;
	private int islastId = 0;

	private ArrayList<GroupNotice> noticesList = new ArrayList<GroupNotice>();
	/**
	 * Scratch buffer holding only the notices parsed from the latest response, before they are
	 * appended to noticesList.
	 */
	private ArrayList<GroupNotice> noticesList2 = new ArrayList<GroupNotice>();

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h2_1_fragment_my_shifu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("群公告");


        roomId = getIntent().getLongExtra("roomId", 0);
		

		initViews();
		
		this.initRefreshLayout();
		
		// Hands the list to the footer helper with this activity as its LoadMore callback, so a
		// footer pull ends up in loadMore.
		mFootUpdate.init(listView, mInflater, this);

		// This activity is both the context and the ShifuListListener, so the adapter's last-row
		// hook calls back into onPullloadMore here.
		adapter = new G11_isReadFragmentAdapter(this,this,1);
		listView.setAdapter(adapter);
		

		this.onRefresh();
		

		// Rows only appear once this activity's own WRE_DATACHANGED event reaches
		// onEventMainThread, so it must be registered by the time the first response arrives.
		EventBus.getDefault().register(this, 10);
    }
    
    //添加菜单item
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	menu.clear();
    	getMenuInflater().inflate(R.menu.menu_g11_announcement, menu);
    	
    	return super.onCreateOptionsMenu(menu);
    }

    /**
     * 菜单的点击事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int id = item.getItemId();
        switch (id) {
			case android.R.id.home://左上角返回图标
				finish();
				return true;
            // Opens the editor for this room; the case then breaks and falls through to the
            // superclass handler.
            case R.id.g11_announcement2_add_approval://添加
            	Intent addAnnouncementIntent = new Intent(this, C11_1_1_1_GroupEditNoticActivity.class);
            	addAnnouncementIntent.putExtra("roomId", roomId);
            	startActivity(addAnnouncementIntent);
            	break;


        }
    	return super.onOptionsItemSelected(item);
    }

    
    protected final boolean isRefreshing() {
		return swipeRefreshLayout.isRefreshing();
	}
	
	protected final void setRefreshing(boolean refreshing) {
		swipeRefreshLayout.setRefreshing(refreshing);
	}
	
	protected final void initRefreshLayout() {
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(
				R.id.swipeRefreshLayout);
	
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(R.color.green);
	}
	
	/**
	 * Unlike enableSwipeRefresh, this tolerates being called before initRefreshLayout has set the
	 * field.
	 */
	protected final void disableRefreshing() {
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setEnabled(false);
		}
	}
	protected final void enableSwipeRefresh(boolean bEnable) {
		swipeRefreshLayout.setEnabled(bEnable);
	}

	//接收eventbus消息
		public void onEventMainThread(WorkReportEvent event) {
			switch (event.getEvent()) {
			case WRE_DATACHANGED:
					// Rebinds the adapter to noticesList itself, so rows appended by sendRequest
					// show up after the notify.
					loadDataSource(noticesList);

					break;
				case WRE_NEEDWEBUPDATE:
					// Reloads from the first page, subject to the same in-flight guard as a pull.
					this.onRefresh();
					break;
			}

		}
	
	private void initViews(){
		listView = (JazzyListView)findViewById(R.id.listView);
		blankLayout = findViewById(R.id.layout_no_data);
		listView.setTransitionEffect(new UpSlideInEffect());
	}

	private void setBlankLayout() {
		if (blankLayout != null) {
			// With a failed refresh the list is already empty, so the no-data view is shown; a
			// failed later page leaves it hidden.
			if (noticesList.size() == 0) {
				blankLayout.setVisibility(View.VISIBLE);
			} else {
				blankLayout.setVisibility(View.GONE);
			}
		}
	}

	

    
    @Override
    public void onResume() {
        super.onResume();


    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Balances the register call in onCreate so the bus stops delivering events to a finished
    	// activity.
    	EventBus.getDefault().unregister(this);
    }

	@Override
	public void onRefresh() {
		// The list is emptied after the loading check, so a refresh drops the shown notices and
		// later pages start again from lastid 0; the adapter holds this same list, so its rows go
		// too.
		if (isisLoading) {
			return;
		}
		noticesList.clear();
		adapter.notifyDataSetChanged();
		iswillLoadMore = false;
		sendRequest();
	}
	//获取接口数据源操作
	private void sendRequest() {
		if(isisLoading){//防止多次重复点击
			return;
		}
		isisLoading = true;
		showProgressBar(true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		
		params.put("type", "noticelist");//服务器接口标识
	
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("roomid", roomId);

		// Example: if the previous page held 20 notices and the last had nid 57, the next page is
		// requested with lastid 57.
		if (iswillLoadMore) {
			params.put("lastid", islastId);
		}
		else {
			params.put("lastid", 0);
		}

		Log.d("[ZOZO]", " params:" + params.toString());
		//将接口连接、参数、回调监听传入Webmgr类的提交
		WebMgr.instance().request_roominfozWithZip(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject jsonObj, final int webresultcode) {
				//jsonObj就是接口返回的json包
				isisLoading = false;

				// Stops the spinner on every response, failed ones included, so the user can pull
				// again.
				swipeRefreshLayout.setRefreshing(false);
				showProgressBar(false);
				// Both a transport code of 0 and a JSON status of 1 are needed; on anything else
				// the list and paging flags stay as they were and no event is posted.
				if (webresultcode == 0 && jsonObj.optInt("status") == 1) {//数据返回成功
					noticesList2.clear();
					JSONArray jsonArry = jsonObj.optJSONArray("data");//读取data的数组数据
					if (jsonArry != null && jsonArry.length() > 0) {
						for (int i = 0; i < jsonArry.length(); i++) {
							JSONObject jsonObject = jsonArry.optJSONObject(i);
							GroupNotice notice = new GroupNotice();
							notice.fromJson(jsonObject);
							noticesList2.add(notice);
						}
						noticesList.addAll(noticesList2);
						// A full page of 20 or more suggests more data, so the last nid becomes
						// the cursor; a short page of, say, 13 ends paging.
						if (noticesList2.size() >= 20) {
							islastId = noticesList.get(noticesList.size() - 1).nid;
							isbCanLoadMore = true;
						}
						else{
							isbCanLoadMore = false;
						}

					}
					else{
						// An empty or missing data array also ends paging, and the event below
						// still fires so the empty view is updated.
						isbCanLoadMore = false;
					}

					EventBus.getDefault().post(new WorkReportEvent(WorkReportEvent.WREvent.WRE_DATACHANGED));

				} else {
					showMiddleToast(R.string.send_feedback_faild);
					setBlankLayout();
				}
				
			}

			@Override
			public void done() {

			}
		});
	}

	private void loadDataSource(List<GroupNotice> isNotDatas){
		ArrayList<GroupNotice> datas = new ArrayList<GroupNotice>();

		adapter.setList(isNotDatas);
		adapter.notifyDataSetChanged();
		setBlankLayout();
	}
	
	@Override
	public void loadMore() {
		if(!isisLoading){
			if (isbCanLoadMore) {
				iswillLoadMore = true;
				sendRequest();
			}
		}

	}

	@Override
	public void onPullloadMore() {
		loadMore();
	}



	public class G11_isReadFragmentAdapter extends BaseAdapter {
        	 private class ViewHolder{
                 TextView titleTextView;
                 TextView bumentTextView;
                 TextView timeTextView;
				TextView timeTextView2;
        	 }
        	 
        	 private LayoutInflater mLayoutInflater = null;
        	 private Context ctx;
        	   private List<GroupNotice> isNotReaderDatasList = new ArrayList<GroupNotice>();

			private ShifuListListener listListener;
        	 int tag = 0;

        	 
        	 public G11_isReadFragmentAdapter(Context context, ShifuListListener shifuListListener, int tag2){
        		 ctx = context;
        		 mLayoutInflater = LayoutInflater.from(context);
				listListener = shifuListListener;
              this.tag = tag2;
        		
        	 }

			public void setList(List<GroupNotice> recordsList)
			{
				// Keeps the list it is given rather than a copy, so later changes the activity
				// makes to that list show after a notify.
				this.isNotReaderDatasList = recordsList;

				notifyDataSetChanged();
			}
			@Override
			public int getCount() {
				// A null list counts as zero rows.
				return isNotReaderDatasList==null?0:isNotReaderDatasList.size();
			}


			@Override
			public Object getItem(int arg0) {
				return this.isNotReaderDatasList.get(arg0);
			}





			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder  holder;

				if(convertView == null)
				{
					convertView = mLayoutInflater.inflate(R.layout.c11_groupnoticeadapter,null);
					holder = new ViewHolder();
	                holder.titleTextView = (TextView) convertView.findViewById(R.id.g11_isreadfragmentadapter_titletextview);
	                holder.bumentTextView = (TextView)convertView.findViewById(R.id.g11_isreadfragmentadapter_bumenextview);
	                holder.timeTextView = (TextView) convertView.findViewById(R.id.g11_isreadfragmentadapter_timetextview);
					holder.timeTextView2 = (TextView) convertView.findViewById(R.id.g11_isreadfragmentadapter_timetextview2);

				convertView.setTag(holder);
				}else
				{
					holder = (ViewHolder)convertView.getTag();
				}

					String title = isNotReaderDatasList.get(position).title;
					String bumenasd = isNotReaderDatasList.get(position).content;
					int sjc = isNotReaderDatasList.get(position).time;

					long gkey = isNotReaderDatasList.get(position).globalkey;
					// 在群成员中查找发布者，优先显示群名片
					Map<String, TRoomMember> mbs = MsgMgr.instance(C11_1_1_GroupNoticeActivity.this)._roomMembersDict;
					// Cleared first because row views are recycled; without this, a notice whose
					// publisher is not among the room members would show the previous row's name.
					holder.timeTextView2.setText("");
					// The loop does not stop at a match, so if several members match, the last one
					// visited sets the text.
					for (String key : mbs.keySet()) {
						TRoomMember mb = mbs.get(key);
						if (mb.getRoomid() == roomId && mb.getGlobalkey() == gkey) {
							// A non-empty name card wins; otherwise the member's plain name is
							// shown.
							if (mb.getNamecard().length() > 0 && mb != null) {
								holder.timeTextView2.setText(mb.getNamecard());
							}
							else{
								holder.timeTextView2.setText(mb.getName());
							}

						}
					}

                holder.titleTextView.setText(title);

				// 时间为秒级时间戳，补齐为毫秒
				String str = sjc + "" + "000";
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date date = new Date(DataUtil.getLong(str, 0));
				String curStr = sdf.format(date);

                holder.timeTextView.setText(curStr);

				if (bumenasd != null && bumenasd.length() > 0) {
					holder.bumentTextView.setText(bumenasd);
				}
				else {
					holder.bumentTextView.setText("");
				}


            // True only for the last row: with 20 items, position 19 gives 20 - 19 = 1. It fires
            // on every bind of that row, and loadMore's checks drop repeated calls.
            if (isNotReaderDatasList.size() - position <= 1) {
				if(listListener != null){
					listListener.onPullloadMore();
				}

            }
				// Set again on every bind so a recycled view opens the notice at its current
				// position.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(C11_1_1_GroupNoticeActivity.this, C11_1_1_1_GroupNoticeDetail.class);
						GroupNotice notic = isNotReaderDatasList.get(position);
						if (notic != null) {
							// If that position holds a null entry, the detail screen starts
							// without a "notice" extra.
							intent.putExtra("notice", notic);
						}
						startActivity(intent);
					}
				});

				return convertView;

			}
			
		
			@Override
			public long getItemId(int pos) {
				// Row ids are just positions, so they are not stable once the list is cleared or
				// refilled.
				return pos;
			}

			
        	 
         }



	/**
	 * These ShifuListListener callbacks do nothing here; the adapter only ever calls
	 * onPullloadMore.
	 */
	@Override
	public void onItemClicked(Shifu shifu) {

	}

	@Override
	public void onChatClicked(long globalKey) {

	}

	@Override
	public void onQiangClicked(Shifu shifu) {

	}
}
