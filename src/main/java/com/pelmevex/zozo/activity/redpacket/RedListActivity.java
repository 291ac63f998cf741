/*
 * Lists the user's red packets from a "redbaglist" request and opens a detail screen for the
 * tapped one. sendRequest posts through WebMgr with lastid as the cursor. Its callback inserts
 * each returned packet at the front of dataSource, which the anonymous adapter renders, then
 * scrolls to the last row. A pull-to-refresh goes through loadMore, so after the first response it
 * fetches another batch only when the previous one had at least 20 rows. WRE_DATACHANGED events
 * patch matching packets in place.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.event.WorkReportEvent;
import com.pelmevex.zozo.interf.ShifuListListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.RedPacket;
import com.pelmevex.zozo.model.RoomDynamic;
import com.pelmevex.zozo.model.Shifu;
import com.pelmevex.zozo.support.FootUpdate;
import com.pelmevex.zozo.view.TitleBar;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedListActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, FootUpdate.LoadMore, ShifuListListener {

	public static final int RESULT_SEND = 1005;
	public static final int RESULT_EDIT_TWEET = 1006;

	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView listView;
	private View blankLayout;
	private View actions_layout;
	/**
	 * Guards sendRequest against overlapping requests; cleared first in the response callback,
	 * whether or not the call succeeded.
	 */
	boolean isLoading = false;
	private List<RedPacket> dataSource = new ArrayList<RedPacket>();;
	protected ArrayList<RoomDynamic> mData = new ArrayList<RoomDynamic>();
	private LayoutInflater inflater;

	/**
	 * Paging cursor sent with every request, 0 on the first; after each non-empty batch it is the
	 * aid of the row at index 0.
	 */
	private long lastid = 0L;
	private long cid;
	private short chartype;
	/**
	 * Set only from a response: true after a batch of 20 or more rows, false after a shorter or
	 * empty one, which makes later pulls only stop the spinner.
	 */
	private boolean bCanLoadMore = false;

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.redadapter, null);

				holder.blessing = (TextView) convertView
						.findViewById(R.id.bless);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.desplace = (TextView) convertView
						.findViewById(R.id.desplace);
				holder.tishi = (RelativeLayout) convertView
						.findViewById(R.id.tishiling);
				holder.time = (TextView) convertView.findViewById(R.id.time);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final RedPacket red = dataSource.get(position);
			holder.blessing.setText(red.blessing);
			holder.name.setText(red.name);

			// The status is turned into an int for the taken/not-taken choice below.
			int ii = DataUtil.getInt(red.status);
			// The long literal makes the product long, so seconds such as 1400000000 become
			// 1400000000000 milliseconds without int overflow.
			String timeString = Global.getTimeFull(red.createtime * 1000L);
			holder.time.setText(timeString);

			// 状态为2、3、4时显示为已领取
			if (ii == 2 || ii == 3 || ii == 4) {
				// The banner appears only for statuses 2, 3 and 4; any other value shows "未领取" in
				// red.
				holder.tishi.setVisibility(View.VISIBLE);
				holder.desplace.setText("已领取" + red.name + "的红包");
				holder.desplace.setTextColor(getResources().getColor(R.color.font_black_9));
			} else {
				holder.tishi.setVisibility(View.GONE);
				holder.desplace.setText("未领取");
				holder.desplace.setTextColor(getResources().getColor(R.color.red));
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent inte = new Intent(RedListActivity.this,
							ReddetailActivity.class);
					// The packet is looked up by position at click time and passed to
					// ReddetailActivity as a Serializable extra under "red".
					inte.putExtra("red", (Serializable) dataSource
							.get(position));
					startActivity(inte);
				}
			});

			return convertView;
		}

	};

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView name;
		TextView blessing;
		TextView desplace;
		TextView time;
		RelativeLayout tishi;
	}

	// -----------------------------------------------------------

	protected final boolean isRefreshing() {
		return swipeRefreshLayout.isRefreshing();
	}

	protected final void setRefreshing(boolean refreshing) {
		swipeRefreshLayout.setRefreshing(refreshing);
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

	protected final void enableSwipeRefresh(boolean enabled) {
		swipeRefreshLayout.setEnabled(enabled);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redpackerlistactivity);

		// init binds listView and swipeRefreshLayout before initTitleBar, setAdapter and the
		// request use them, and initViews must run before the read-marking call below so that cid
		// is set.
		init();
		initTitleBar();
		initViews();
		initRefreshLayout();

		listView.setAdapter(adapter);
		sendRequest();
		// Subscribes with priority 130 so onEventMainThread receives WorkReportEvent; onDestroy
		// unregisters.
		EventBus.getDefault().register(this, 130);
		// cid must already be read from the intent, which initViews does above. The call marks
		// messages of that red packet chat as read.
		MsgMgr.instance(this).setChatAllMsgReadWithoutFromGK(cid,
				DBConst.CMT_P2P_REDBAG);
	}

	/**
	 * Only WRE_DATACHANGED is handled: the event's first parameter is taken as a RedPacket and its
	 * status, qmoney, rstatus and gettime are copied onto the row with the same rid, leaving that
	 * row's other fields as they were.
	 */
	public void onEventMainThread(WorkReportEvent event) {

		switch (event.getEvent()) {
		case WRE_DATACHANGED:
			RedPacket red = (RedPacket) event.getParams().get(0);

			if (red != null) {
				for (RedPacket xv : dataSource) {
					if (xv.rid == red.rid) {
						xv.status = red.status;
						xv.qmoney = red.qmoney;
						xv.rstatus = red.rstatus;
						xv.gettime = red.gettime;
						Log.d("[ZOZO]", "REDBAG changed:" + xv.name + " status="
								+ xv.status + " money=" + xv.qmoney);
						// Stops at the first match, so if two rows share a rid only the earlier
						// one is updated.
						break;
					}
				}

				// Runs even when no row matched, which just redraws the current rows.
				adapter.notifyDataSetChanged();

			}
			break;
		}
	}

	private void initViews() {
		// cid and chartype default to 0 when the extras are absent.
		cid = getIntent().getLongExtra("cid", 0);
		chartype = getIntent().getShortExtra("chattype", (short) 0);

		initTitleBar();
	}

	// 初始化控件
	private void init() {
		listView = (ListView) findViewById(R.id.listView);
		blankLayout = findViewById(R.id.layout_no_data);
		actions_layout = findViewById(R.id.actions_layout);
		inflater = LayoutInflater.from(this);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
	}

	private void initTitleBar() {
		TitleBar tb = (TitleBar) findViewById(R.id.title_bar);

		tb.setVisibility(View.VISIBLE);
		tb.setLeftImageResource(R.drawable.title_back);
		tb.setLeftText("返回");
		tb.setLeftTextColor(Color.WHITE);
		tb.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				RedListActivity.this.finish();
			}
		});
		tb.setTitle("红包");
		tb.setTitleColor(Color.WHITE);
	}

	/**
	 * Shows the no-data view only while dataSource is empty; called after each successful
	 * response.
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
	public void onResume() {

		super.onResume();
		Log.v("[ZOZO]", "RedListActivity onResume");

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		Log.v("[ZOZO]", "RedListActivity onDestroy");
		EventBus.getDefault().unregister(this);
	}

	private void sendRequest() {
		if (isLoading == true) {
			// When a request is already running, the swipe spinner is stopped here so the gesture
			// ends at once; the running request's callback updates the list.
			swipeRefreshLayout.setRefreshing(false);
			return;
		}
		isLoading = true;
		if (dataSource.size() <= 0) {
			// The progress bar is shown only while the list is empty, so later batches keep the
			// list on screen.
			showProgressBar(true);
		}

		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("type", "redbaglist");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("lastid", lastid);

		Log.d("[ZOZO]", "RedListActivity params:" + params);

		WebMgr.instance().request_CommunityWithZip(params,
				new WebMgrCompletion() {
					@Override
					public void parseJson(JSONObject json, int errorCode) {
						isLoading = false;
						// The swipe spinner and progress bar are stopped before the status checks,
						// so they also end when the call fails.
						swipeRefreshLayout.setRefreshing(false);
						showProgressBar(false);

						if (errorCode == 0) {
							Log.d("[ZOZO]", "RedListActivity json:" + json);
							int status = json.optInt("status");
							if (status == 1) {
								JSONArray dataArray = json.optJSONArray("data");
								if (dataArray != null && dataArray.length() > 0) {
									if (dataArray != null) {
										for (int i = 0; i < dataArray.length(); i++) {

											JSONObject aObj = dataArray
													.optJSONObject(i);

											if (aObj != null) {
												RedPacket dd = new RedPacket();
												dd.fromJson(aObj);
												// Each row goes in at index 0, so a batch [A, B, C]
												// ends up as C, B, A ahead of the rows already held,
												// reversing the server order.
												dataSource.add(0, dd);

											}
										}
									}

									// After those inserts, index 0 holds the batch's last array
									// element, so in the [A, B, C] example C's aid becomes the
									// next cursor.
									lastid = dataSource.get(0).aid;

									// A batch of 20 or more rows is taken as full and allows
									// another fetch; fewer ends paging.
									if (dataArray.length() >= 20) {
										bCanLoadMore = true;
									} else {
										bCanLoadMore = false;
									}
								} else {
									bCanLoadMore = false;
								}

								Log.d("[ZOZO]", "dataArray.length()="
										+ (dataArray != null ? dataArray.length() : 0) + " lastid="
										+ lastid + " bCanLoadMore="
										+ bCanLoadMore);

								adapter.notifyDataSetChanged();
								int len = dataSource.size();
								// Scrolls to the bottom row whenever there are two or more rows,
								// e.g. row 24 of 25, even after older rows were added at the top.
								if (len > 1)
									listView.setSelection(dataSource.size() - 1);
								setBlankLayout();
								return;
							}
						}

						// Reached when errorCode is non-zero or status is not 1; dataSource is
						// left unchanged.
						showMiddleToast(R.string.send_feedback_faild);
					}

					@Override
					public void done() {

					}
				}); // request_CommunityWithZip

	}

	@Override
	public void loadMore() {
		if ((isLoading == true) || (bCanLoadMore == false)) {
			// Stops the spinner when nothing will load, so a pull-to-refresh that is refused does
			// not keep spinning.
			swipeRefreshLayout.setRefreshing(false);
			return;
		}

		sendRequest();
	}

	@Override
	public void onRefresh() {
		// A pull does not reload from the start; it asks for the next batch with the current
		// lastid, subject to loadMore's guards.
		loadMore();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes match RESULT_SEND and RESULT_EDIT_TWEET; a RESULT_OK result for either one
		// goes through onRefresh and so through loadMore's guards.
		if (requestCode == RESULT_SEND) {
			if (resultCode == Activity.RESULT_OK) {
				onRefresh();
			}
		} else if (requestCode == RESULT_EDIT_TWEET) {
			if (resultCode == Activity.RESULT_OK) {
				onRefresh();
			}

		}
	}

	@Override
	public void onPullloadMore() {

	}

	@Override
	public void onItemClicked(Shifu user) {

	}

	@Override
	public void onQiangClicked(Shifu user) {

	}

	@Override
	public void onChatClicked(long aGlobalKey) {

	}

}
