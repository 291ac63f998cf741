/*
 * Lists red packets fetched with a "myfredbag" request, in pages keyed by the rid of the last
 * loaded row. sendRequest is the single loader. isLoading blocks overlapping calls, and
 * willLoadMore picks between appending after lastid and replacing the list from lastid 0.
 * Pull-to-refresh, OK results from started activities, and the adapter binding the last row all
 * lead into it. The adapter shows each packet's name, date, sent amount and logo, and a tap opens
 * QiangRedListActivity for that rid. The activity finishes on a WRE_CLOSERED event.
 */
package com.pelmevex.zozo.activity.redpacket;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.event.WorkReportEvent;
import com.pelmevex.zozo.interf.ShifuListListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.RedPacket;
import com.pelmevex.zozo.model.RoomDynamic;
import com.pelmevex.zozo.model.Shifu;
import com.pelmevex.zozo.support.FootUpdate;
import com.pelmevex.zozo.view.TitleBar;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendRedListActivity extends BaseActivity implements
		android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener, FootUpdate.LoadMore,ShifuListListener {
	/**
	 * Request codes checked in onActivityResult; both refresh the list when the result is OK.
	 */
	public static final int RESULT_SEND = 1005;
	public static final int RESULT_EDIT_TWEET = 1006;
	private View actions_layout;
	private ListView listView;
	private LayoutInflater inflater;
	private SwipeRefreshLayout swipeRefreshLayout;
	private View blankLayout;
	/**
	 * Set at the start of sendRequest and cleared first in its callback; while true, refresh and
	 * load-more requests are ignored.
	 */
	boolean isLoading = false;
	/**
	 * Rows behind the adapter. They are cleared only when a successful reply arrives for a
	 * refresh, never for a load-more.
	 */
	private List<RedPacket> dataSource = new ArrayList<RedPacket>();
	private short chartype;
	private long cid;
	protected ArrayList<RoomDynamic> mData = new ArrayList<RoomDynamic>();

	protected final boolean isRefreshing() {
		return swipeRefreshLayout.isRefreshing();
	}

	protected final void setRefreshing(boolean enable) {
		swipeRefreshLayout.setRefreshing(enable);
	}

	protected final void initRefreshLayout() {
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(R.color.green);
	}

	protected final void disableRefreshing() {
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setEnabled(false);
		}
	}

	protected final void enableSwipeRefresh(boolean flag) {
		swipeRefreshLayout.setEnabled(flag);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// init must run before initRefreshLayout because it looks up the SwipeRefreshLayout that
		// initRefreshLayout configures. The adapter is attached before the first request so the
		// reply's notifyDataSetChanged reaches the list.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendredpackerlistactivity);
		init();
		initTitleBar();
		initViews();
		initRefreshLayout();
		listView.setAdapter(adapter);
		sendRequest();
		// Registered with priority 130 so this screen receives the close event.
		EventBus.getDefault().register(this, 130);
	}

	public void onEventMainThread(WorkReportEvent event) {
		switch (event.getEvent()) {
		// Only WRE_CLOSERED acts; every other event is ignored.
		case WRE_CLOSERED:
			finish();
			break;
		default:
			break;
		}
	}

	private void initViews() {
		// Both extras default to 0 when absent. The title bar is set up a second time here, after
		// onCreate already did it.
		cid = getIntent().getLongExtra("cid", 0);
		chartype = getIntent().getShortExtra("chattype", (short) 0);
		initTitleBar();
	}

	private void init() {
		listView = (ListView) findViewById(R.id.listView);
		blankLayout = findViewById(R.id.layout_no_data);
		actions_layout = findViewById(R.id.actions_layout);
		inflater = LayoutInflater.from(this);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
	}

	private void initTitleBar() {
		TitleBar title_bar = (TitleBar) findViewById(R.id.title_bar);
		title_bar.setVisibility(View.VISIBLE);
		title_bar.setLeftImageResource(R.drawable.title_back);
		title_bar.setLeftText("返回");
		title_bar.setLeftTextColor(Color.WHITE);
		title_bar.setLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SendRedListActivity.this.finish();
			}
		});
		title_bar.setTitle("红包");
		title_bar.setTitleColor(Color.WHITE);
	}

	private void setBlankLayout() {
		// Guards against a layout without layout_no_data. Otherwise the blank view shows only when
		// the list is empty after a successful reply.
		if (blankLayout == null) {
			return;
		}
		if (dataSource.size() == 0) {
			blankLayout.setVisibility(View.VISIBLE);
		} else {
			blankLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v("[ZOZO]", "L0_TweetActivity onResume");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("[ZOZO]", "L0_TweetActivity onDestroy");
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onPullloadMore() {
		loadMore();
	}

	private void sendRequest() {
		if (isLoading)
			return;
		isLoading = true;
		// The full-screen progress bar appears only while the list is empty; later loads rely on
		// the swipe indicator.
		if (dataSource.size() <= 0) {
			showProgressBar(true);
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "myfredbag");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		// A refresh always starts from lastid 0. A load-more continues after the rid saved from
		// the previous full page.
		if (willLoadMore) {
			params.put("lastid", lastid);
		} else {
			params.put("lastid", 0);
		}
		Log.d("[ZOZO]", "E0_TweetActivity params:" + params);
		WebMgr.instance().request_CommunityWithZip(params,
				new WebMgrCompletion() {
					@Override
					public void parseJson(JSONObject json, int error_code) {
						// Loading state is reset before the result is checked, so a failed reply
						// still lets the next refresh or load-more go through.
						isLoading = false;
						swipeRefreshLayout.setRefreshing(false);
						showProgressBar(false);
						if (error_code == 0) {
							Log.d("[ZOZO]", "E0_TweetActivity json:" + json);
							int status = json.optInt("status");
							if (status == 1) {
								// Clearing happens only after a status-1 reply, so a failed
								// refresh keeps the old rows on screen.
								if (!willLoadMore) {
									dataSource.clear();
								}
								JSONArray array = json.optJSONArray("data");
								if (array != null && array.length() > 0) {

									if (array != null) {
										for (int i = 0; i < array.length(); i++) {
											JSONObject obj = array
													.optJSONObject(i);
											if (obj != null) {
												RedPacket room = new RedPacket();
												room.fromJson(obj);
												dataSource.add(room);
											}
										}
									}

									// A page of 20 or more raw entries, counting any skipped
									// nulls, is treated as full. For example, 20 rows ending in
									// rid 851 make the next load-more send lastid 851. A shorter
									// or empty page stops further load-more.
									if (array.length() >= 20) {
										lastid = dataSource.get(
												dataSource.size() - 1).rid;
										bCanLoadMore = true;
									} else {
										bCanLoadMore = false;
									}
								} else {
									bCanLoadMore = false;
								}
								adapter.notifyDataSetChanged();
								setBlankLayout();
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
	 * Set by loadMore and stays set until the next onRefresh clears it, so repeated load-mores
	 * keep appending.
	 */
	boolean willLoadMore = false;
	private long lastid = 0;
	boolean bCanLoadMore = false;

	@Override
	public void loadMore() {
		// Ignored while a request is in flight or after the last page came back short.
		if (!isLoading && bCanLoadMore) {
			Log.d("[ZOZO]", "tweet loadMore");
			willLoadMore = true;
			sendRequest();
		}
	}

	@Override
	public void onRefresh() {
		// Unlike loadMore, refresh is allowed after a short page because it resets willLoadMore
		// and starts again from lastid 0.
		if (isLoading)
			return;
		Log.d("[ZOZO]", "tweet onRefresh");
		willLoadMore = false;
		sendRequest();
	}

	BaseAdapter adapter = new BaseAdapter() {
		public int getCount() {
			return dataSource.size();
		}

		public Object getItem(int arg0) {
			return dataSource.get(arg0);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		// Rows are recycled through the ViewHolder stored in the view's tag, so only a new row
		// inflates the layout and looks up its children.
		public View getView(final int index, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.sendredlistadaper, null);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.sendmoney = (TextView) convertView
						.findViewById(R.id.send);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.avatar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final RedPacket share = dataSource.get(index);
			holder.name.setText(share.name);
			// createtime holds seconds as text; appending "000" turns it into milliseconds, so
			// "1234" becomes "1234000". It is then formatted as yyyy-MM-dd in the device time
			// zone, with 0 as the parse fallback.
			String dt = share.createtime+"000";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date dateNow = new Date(DataUtil.getLong(dt, 0));
			String date = sdf.format(dateNow);
			holder.time.setText(date);
			holder.sendmoney.setText("发出"+share.money+"元");
			String logourl = share.logourl;
			// Built the same way as on the detail screen and shown with optionsAvatar.
			String imageURL =String.format("%s%s%s",
					   "http://www.appserver.example/" , "resource/buslogo/", logourl);
			String avatarUrl = String.format("%s", imageURL);
			ImageLoader.getInstance().displayImage(avatarUrl,
					holder.imageView, ImageLoadTool.optionsAvatar);
			// Binding the last row (index == size - 1) asks for the next page. loadMore's guards
			// make this do nothing while loading or after a short page.
			if (dataSource.size() - index <= 1) {
				onPullloadMore();
			}
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(SendRedListActivity.this, QiangRedListActivity.class);
					// The rid is read from dataSource by index when the row is clicked, not when
					// it is bound.
					intent.putExtra("rid", dataSource.get(index).rid);
					startActivity(intent);		
				}
			});
			return convertView;
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Both request codes lead to the same refresh; RESULT_SEND is compared against
		// Activity.RESULT_OK and RESULT_EDIT_TWEET against the inherited constant of the same
		// value.
		if (requestCode == RESULT_SEND) {
			if (resultCode == Activity.RESULT_OK) {
				onRefresh();
			}
		} else if (requestCode == RESULT_EDIT_TWEET) {
			if (resultCode == RESULT_OK) {
				onRefresh();
			}
		}
	}

	class ViewHolder {
		TextView time;
		TextView name;
		TextView sendmoney;
		ImageView imageView;
	}

	/**
	 * ShifuListListener callbacks are left empty on this screen.
	 */
	@Override
	public void onItemClicked(Shifu item) {
		
	}

	@Override
	public void onQiangClicked(Shifu shifu) {
		
	}
	public void onChatClicked(long qzkey) {
		
	}

}
