/*
 * Shows chat rooms near the user's location. onCreate builds the list with a search header and
 * starts a location query, and QueryCurrentLocationCompletion turns the reported city into an area
 * code and calls RequstRoom. RequstRoom posts a paged "nearbychat" request, and its callback
 * replaces or extends list and pushes a copy into G1_AddCompanyAdapter. Pull-to-refresh, load-more
 * and the request callback share the flags isisLoading, iswillLoadMore and isbCanLoadMore, the
 * cursor islastId and the area locationNumber, and RequstRoom will not start while a request is in
 * flight. Tapping a row opens either the room's join information screen or its chat, depending on
 * whether MsgMgr already knows the room.
 */
package com.pelmevex.zozo.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.C3_ChatRoomActivity;
import com.pelmevex.zozo.activity.room.C11_1_1_GroupAplayIformationActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.interf.QueryLocationListener;
import com.pelmevex.zozo.interf.ShifuListListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.AddressMgr;
import com.pelmevex.zozo.manager.LocationMgr;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.message.XChatModel;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.Shifu;
import com.pelmevex.zozo.support.FootUpdate;
import com.pelmevex.zozo.view.PagerSlidingTabStrip;
import com.pelmevex.zozo.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ShifuListListener's three callbacks are left empty here, and a tab click simply triggers a full
 * refresh.
 */
public class NearbyroomActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, FootUpdate.LoadMore, ShifuListListener, PagerSlidingTabStrip.OnClickTabListener, QueryLocationListener
{
	

	SwipeRefreshLayout swipeRefreshLayout;
	private EditText SeachEditText;
	G1_AddCompanyAdapter adapter;
	ListView listView;
	/**
	 * Holds every room loaded so far, across pages; seachList is the filtered subset built from it
	 * on search, and the adapter keeps its own copy of whichever one is shown.
	 */
	ArrayList<TChatRoom> list;
	LinearLayout nodatali;
	ArrayList<TChatRoom> seachList;

	/**
	 * Area code of the last located city, reused by refresh and load-more; it stays 0 until
	 * QueryCurrentLocationCompletion matches a city.
	 */
	private int locationNumber;
	/**
	 * Built-in room avatars; getView picks entry n-1 when a room's avatar string is a number n
	 * from 1 to 10.
	 */
	int[] headPicture ={R.drawable.roomheadpicture1,R.drawable.roomheadpicture2,R.drawable.roomheadpicture3,R.drawable.roomheadpicture1,R.drawable.roomheadpicture5,
R.drawable.roomheadpicture6,R.drawable.roomheadpicture7,R.drawable.roomheadpicture8,R.drawable.roomheadpicture9,R.drawable.roomheadpicture10};
	protected final boolean isRefreshing()
	{
		return swipeRefreshLayout.isRefreshing();
	}

	protected final void setRefreshing(boolean r)
	{
		swipeRefreshLayout.setRefreshing(r);
	}

	/**
	 * Must run after setContentView because it looks up the layout's refresh view; the other
	 * refresh helpers assume swipeRefreshLayout is already set.
	 */
	protected final void initRefreshLayout()
	{
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(R.color.green);
	}

	protected final void disableRefreshing()
	{
		if (swipeRefreshLayout != null)
		{
			swipeRefreshLayout.setEnabled(false);
		}
	}

	protected final void enableSwipeRefresh(boolean enable)
	{
		swipeRefreshLayout.setEnabled(enable);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearbyroom);
		// The refresh layout and adapter must exist before the location callback can call
		// RequstRoom, because its response handler uses both.
		initRefreshLayout();
		initView();
		initTitleBar();
		// No rooms are fetched until this query reports back through
		// QueryCurrentLocationCompletion.
		LocationMgr.instance().startLocation(this);

	}

	private void initTitleBar()
	{
		TitleBar bar = (TitleBar) findViewById(R.id.title_bar);

		bar.setLeftImageResource(R.drawable.title_back);
		// The left button reads "Back" and closes the activity; the title reads "groups in the
		// same city".
		bar.setLeftText("返回");
		bar.setLeftTextColor(Color.WHITE);
		bar.setLeftClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();

			}
		});
		bar.setTitle("同城的群");
		bar.setTitleColor(Color.WHITE);
	}

	private void initView()
	{
		list = new ArrayList<TChatRoom>();
		seachList = new ArrayList<TChatRoom>();
		ListView listView = (ListView) findViewById(R.id.listView);
		View headerView = LayoutInflater.from(this).inflate(R.layout.seachviewlayout2, null);
		// The search box is a list header, so it scrolls away together with the rows.
		listView.addHeaderView(headerView);
		SeachEditText = (EditText) headerView.findViewById(R.id.editText);
		nodatali = (LinearLayout) findViewById(R.id.layout_no_data);
		final ImageView deleter = (ImageView) headerView.findViewById(R.id.imageview);
		final View deleterWord = headerView.findViewById(R.id.imageview_word);

		// Filtering runs only when the keyboard's search action is pressed. It keeps the rooms
		// whose names contain the typed text, so an empty query matches every loaded room again.
		SeachEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// 搜索按钮
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					String seachString = SeachEditText.getText().toString();
					seachList.clear();
					for (int i = 0; i < list.size(); i++)
					{
						String title = list.get(i).getRoomname();
						if (title.contains(seachString) || title.equals(seachString))
						{
							seachList.add(list.get(i));
						}
					}
					// The adapter now shows seachList; the next refresh or page load resets it to
					// the full list.
					adapter.resetData(seachList);
					adapter.notifyDataSetChanged();
					return true;
				}
				return false;
			}
		});

		deleter.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Clearing the text only hides the clear icons through the watcher below; it does
				// not re-run the filter.
				SeachEditText.setText("");

			}
		});

		SeachEditText.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

				// The clear icon and its label are visible only while the box holds text.
				if (s.toString().isEmpty())
				{
					deleter.setVisibility(View.GONE);
					deleterWord.setVisibility(View.GONE);
				} else
				{
					deleter.setVisibility(View.VISIBLE);
					deleterWord.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});

		adapter = new G1_AddCompanyAdapter(NearbyroomActivity.this, list);
		listView.setAdapter(adapter);

	}

	@Override
	public void loadMore()
	{
		// Skips while a request is in flight or after a short page. isbCanLoadMore starts false,
		// so nothing loads more until a full page has arrived.
		if (isisLoading==true || isbCanLoadMore == false)
			return;
		// Makes RequstRoom send islastId as the cursor and the callback append instead of
		// replacing.
		iswillLoadMore = true;
		RequstRoom(locationNumber);

	}

	@Override
	public void onClickTab(View view, int tabIndex)
	{
		onRefresh();
	}

	@Override
	public void onRefresh()
	{
		if (isisLoading==true)
		{
			return;
		}
		iswillLoadMore = false;
		// The adapter holds its own copy, so the old rows stay on screen until the new page's
		// callback calls resetData.
		list.clear();
		RequstRoom(locationNumber);

	}

	@Override
	public void onPullloadMore()
	{
		loadMore();

	}
	
	@Override
	public void onItemClicked(Shifu shifu)
	{
		
	}

	@Override
	public void onQiangClicked(Shifu shifu)
	{
		
	}

	@Override
	public void onChatClicked(long cid)
	{
		
	}

	@Override
	public void QueryCurrentLocationCompletion(LatLng latlng, String province, String city, boolean suss)
	{
		Log.e("[ZOZO]","nearBy定位中");
		if (suss)
		{
			Log.e("[ZOZO]", "nearBy QueryCurrentLocationCompletion latitude=" + latlng.latitude + " longitude=" + latlng.longitude + " city=" + city + " pro" + province);

		}
		AddressMgr addressMgr = new AddressMgr(NearbyroomActivity.this);

		// Four cities are matched by name before the table lookup, each with a fixed area code
		// that is both requested and kept in locationNumber. For example, a reported city of "上海市"
		// contains "上海" and requests area 9.
		if (city.contains("上海"))
		{
			RequstRoom(9);
			locationNumber=9;
		} else if (city.contains("北京"))
		{
			RequstRoom(1);
			locationNumber=1;
		} else if (city.contains("天津"))
		{
			RequstRoom(2);
			locationNumber=2;
		} else if (city.contains("重庆"))
		{
			RequstRoom(22);
			locationNumber=22;
		} else
		{
			// Other cities are found by substring match of the reported name against each city
			// entry (level 1: a district carries its city's name too) of the AddressMgr city table.
			Map<Integer, AddressMgr.CityMapIndex> mapcity = addressMgr.mapCity;
			// The first level-1 entry whose name appears in the reported city wins, in the map's
			// iteration order. If none matches, no request is made and locationNumber keeps its
			// previous value.
			Iterator iterator = mapcity.keySet().iterator();
			while (iterator.hasNext())
			{
				Integer key = (Integer) iterator.next();
				AddressMgr.CityMapIndex mapIndex = mapcity.get(key);
				Log.e("[ZOZO]", "S" + mapIndex.city);
				String localcity = mapIndex.city;
				if (mapIndex.level == 1 && city.contains(localcity))
				{
					RequstRoom(mapIndex.lid);
					locationNumber=mapIndex.lid;
					break;
				}
			}
		}

	}


	
	boolean isbCanLoadMore = false;
	boolean isisLoading = false;
	boolean iswillLoadMore = false;
	private int islastId = 0;
	/**
	 * Sends one page request for the given area. lastid is islastId when loading more and 0 for a
	 * first page or refresh. isisLoading guards against overlap and is cleared only in parseJson.
	 */
	private void RequstRoom(int area)
	{
		if (isisLoading==true)
			return;
		isisLoading = true;
		showProgressBar(true);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "nearbychat");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("area", area);
		if (iswillLoadMore)
			params.put("lastid", islastId);
		else
			params.put("lastid", 0);

		Log.e("[ZOZO]","params" + params.toString());
		WebMgr.instance().request_ChatRoomWithZip(params, new WebMgrCompletion()
		{

			@Override
			public void parseJson(JSONObject dic, int code)
			{
				Log.e("[ZOZO]","JSON" + dic);

				// The loading flag and both spinners are cleared before the result is checked, so
				// the user can retry after a failed response.
				isisLoading = false;
				showProgressBar(false);
				swipeRefreshLayout.setRefreshing(false);
				int status_login;
				if (code == 0)
				{
					// A refresh or first load replaces the list; a load-more appends to it.
					if (iswillLoadMore == false)
						list.clear();
					status_login = dic.optInt("status");
					if (status_login == 1)
					{
						JSONArray arr = dic.optJSONArray("data");
						if (arr != null && arr.length() > 0)
						{
							for (int i = 0; i < arr.length(); i++) // 循环解析
							{
								JSONObject obj = arr.optJSONObject(i);
								TChatRoom mchat = new TChatRoom();
								mchat.dataFromJson(obj);
								list.add(mchat);
							}
						}
						Log.e("[ZOZO]", "LISTSIZE" + list.size());
						// resetData copies list, so the adapter shows later additions only after
						// the next reset.
						adapter.resetData(list);
						adapter.notifyDataSetChanged();

						// a full page means more rooms may follow
						if (arr != null && arr.length() > 0)
						{
							// A page of 20 or more rooms counts as full, and the last room's arid
							// becomes the next cursor. For example, 20 rooms ending at arid 345
							// make the next load send lastid=345, while 7 rooms stop further
							// paging. An empty page leaves isbCanLoadMore unchanged.
							if (arr.length() >= 20)
							{
								islastId = list.get(list.size() - 1).arid;
								isbCanLoadMore = true;
							} else
							{
								isbCanLoadMore = false;
							}
						}
						// The empty-state view reflects the whole loaded list, not just the latest
						// page.
						if (list.size() <= 0)
						{
							nodatali.setVisibility(View.VISIBLE);
						} else
						{
							nodatali.setVisibility(View.GONE);
						}

					} else
					{
						// The toast is shown both for a non-1 status and for a non-zero transport
						// code.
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

	


		
		/**
		 * Caches a row's three views in its tag, so recycled rows skip findViewById.
		 */
		static class ComViewHolder {
			ImageView logo;
			TextView name;
			TextView comid;
		}
		

		
		/**
		 * Works on its own ArrayList copy of the rooms given to the constructor or resetData, so
		 * callers must call resetData and then notifyDataSetChanged to show changes.
		 */
		public class G1_AddCompanyAdapter extends BaseAdapter {
			
			
			private LayoutInflater mLayoutInflater = null;
			private ArrayList<TChatRoom> dataSource = new ArrayList<TChatRoom>();
			private Context ctx;
			
			public G1_AddCompanyAdapter(Context c,List<TChatRoom> l) {
				ctx = c;
				mLayoutInflater = LayoutInflater.from(c);
				if(l != null && l.size() > 0)
				{
					dataSource.clear();
					dataSource.addAll(l);
				}		
			}
			public void resetData(List<TChatRoom> l){
				dataSource.clear();
				if(l != null && l.size() > 0)
				{		
					dataSource.addAll(l);			
				}
			}
			public int getCount() {
				if(dataSource== null)return 0;
				return dataSource.size();
			}

			/**
			 * Returns null for positions outside the copied data instead of throwing.
			 */
			public Object getItem(int position) {
				if(position >= getCount() || position < 0){
					return null;
				}
				return dataSource.get(position);
			}

			/**
			 * The row position doubles as the item id.
			 */
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				final TChatRoom roomItem=dataSource.get(position);
				ComViewHolder holder = null;
				// Inflates a new row only when there is no recycled view; otherwise it reuses the
				// holder stored in the tag.
				if (convertView == null)
				{
					convertView = mLayoutInflater.inflate(R.layout.c11_seachadapter3, parent, false);
					holder = new ComViewHolder();
					holder.logo = (ImageView) convertView.findViewById(R.id.logo);
					holder.name = (TextView) convertView.findViewById(R.id.name);
					holder.comid = (TextView) convertView.findViewById(R.id.comid);
					convertView.setTag(holder);
				} else
				{
					holder = (ComViewHolder) convertView.getTag();
				}
				final TChatRoom room = dataSource.get(position);
				holder.name.setText(room.getRoomname());
				holder.comid.setText("(" + room.getRoomid() + ")"); 

				
				// The avatar string picks the image. Longer than 5 characters, it is a server
				// picture name made into a URL by WebMgr.composeRoomPicPath. From 1 to 5
				// characters, it is read as a number through DataUtil.getInt with a default of 0.
				// For example, "3" shows headPicture[2], while 0 or anything above 10 shows
				// headPicture[0]. An empty string also shows headPicture[0].
				if(room.getAvatar().length()> 5)
				{
					String URL = WebMgr.composeRoomPicPath(room.getAvatar());
					ImageLoader.getInstance().displayImage(URL, holder.logo, ImageLoadTool.optionsAvatarnodefault);
				}else if(room.getAvatar().length()>0)
				{
					int num =DataUtil.getInt(room.getAvatar(), 0);
					if(num==0)
					{
						String URL = "drawable://" + headPicture[num];
						ImageLoader.getInstance().displayImage(URL, holder.logo, ImageLoadTool.optionsAvatarnodefault);
							
					}else if(num<11)
					{
						String URL = "drawable://" + headPicture[num-1];
						ImageLoader.getInstance().displayImage(URL, holder.logo, ImageLoadTool.optionsAvatarnodefault);
						
					}else if(num>10)
					{
						String URL = "drawable://" + headPicture[0];
						ImageLoader.getInstance().displayImage(URL, holder.logo, ImageLoadTool.optionsAvatarnodefault);
						
					}
				}else
				{
					String URL = "drawable://" + headPicture[0];
					ImageLoader.getInstance().displayImage(URL, holder.logo, ImageLoadTool.optionsAvatarnodefault);
					
				}
				convertView.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						// If the room is unknown to MsgMgr locally, the join-information screen
						// opens with the room passed as a serializable extra; if it is known, its
						// chat opens.
						TChatRoom croom = MsgMgr.instance(NearbyroomActivity.this).queryAChatRoom(room.getRoomid());

							if (croom == null)
							{
								Intent intent = new Intent(NearbyroomActivity.this, C11_1_1_GroupAplayIformationActivity.class);
								intent.putExtra("roomId", room.getRoomid());
								Bundle bundle = new Bundle();
								bundle.putSerializable("TChatRoom", roomItem);
								intent.putExtras(bundle);
								startActivity(intent);
							} else
							{
								// Stays -1 when MsgMgr's chat list holds no group conversation
								// with this room, and C3_ChatRoomActivity receives that value as
								// is.
								long cid = -1;
								if (MsgMgr.instance(NearbyroomActivity.this)._chatsArray != null && MsgMgr.instance(NearbyroomActivity.this)._chatsArray.size() > 0)
								{
									// chat type 2 is a group chat
									for (XChatModel cm : MsgMgr.instance(NearbyroomActivity.this)._chatsArray)
									{
										if (cm.chattype == DBConst.CMT_P2Q && cm.chatwith == dataSource.get(position).getRoomid())
										{
											cid = cm.cid;
											break;
										}
									}
								}
								Intent it = new Intent(NearbyroomActivity.this, C3_ChatRoomActivity.class);
								it.putExtra("cid", cid);
								it.putExtra("chatwith", dataSource.get(position).getRoomid());
								it.putExtra("chattype", DBConst.CMT_P2Q); 
								startActivity(it);
							}
						
					}
				});
				return convertView;
			}
			
		}


}
