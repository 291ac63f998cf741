/*
 * Shows who has taken one red packet, whose id arrives as the "rid" intent extra, along with two
 * counts from the server in a list header. sendRequest posts a "redbaggeted" request through
 * WebMgr. Its callback fills dataSource, which the anonymous adapter renders. onRefresh starts
 * again from lastid 0 and clears the list, while loadMore pages on from lastid. Paging is driven
 * by the adapter, which calls onPullloadMore when it binds the last row, and the isLoading,
 * willLoadMore, bCanLoadMore and lastid fields must stay in step across these paths.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.common.Helper;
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

// 已领取红包列表
public class QiangRedListActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, FootUpdate.LoadMore, ShifuListListener {

	/**
	 * Request codes checked in onActivityResult; a RESULT_OK result for either one triggers
	 * onRefresh.
	 */
	public static final int RESULT_SEND = 1005;
	public static final int RESULT_EDIT_TWEET = 1006;

	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView listView;
	private View blankLayout;
	private View actions_layout;
	/**
	 * Set before a request is sent and cleared first thing in the callback, so any response, even
	 * a failed one, allows the next request; sendRequest, loadMore and onRefresh all return early
	 * while it is set.
	 */
	boolean isLoading = false;
	private List<RedPacket> dataSource = new ArrayList<RedPacket>();;
	protected ArrayList<RoomDynamic> mData = new ArrayList<RoomDynamic>();
	private LayoutInflater inflater;
	/**
	 * Chooses between paging and restarting: when true the request sends lastid and the new rows
	 * are appended, when false it sends 0 and the callback clears dataSource first. loadMore sets
	 * it and only onRefresh clears it.
	 */
	boolean willLoadMore = false;
	/**
	 * aid of the last row after a full page, sent as the paging cursor while willLoadMore is true.
	 */
	private long lastid = 0L;
	private long cid;
	private short chartype;
	private long rid;
	/**
	 * Becomes true only after a page of at least 20 rows, so a shorter or empty page ends paging
	 * until a refresh brings a full page again.
	 */
	boolean bCanLoadMore = false;
	/**
	 * Header labels for the server's "ycount" and "countleft" values.
	 */
	TextView getNumble, numble;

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

			final RedPacket red = dataSource.get(position);
			holder.name.setText(red.qname);

			// createtime is in seconds; appending three zeros turns it into milliseconds as text,
			// e.g. "1400000000" becomes "1400000000000", which DataUtil.getLong then reads with 0
			// as its default argument.
			String i = red.createtime + "000";

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy" + "-"
					+ "MM-dd");
			Date d = new Date(DataUtil.getLong(i, 0));
			String sd = sdf.format(d); // 时间戳转换日期

			holder.time.setText(sd);
			holder.sendmoney.setText("领取" + red.qmoney + "元");

			// The avatar URL joins a fixed host, the avatar resource path and red.qavatar.
			String imgUrl = String.format("%s", String.format("%s%s%s",
					"http://www.redpacket-host.example/", "resource/avatar/",
					red.qavatar));
			ImageLoader.getInstance().displayImage(imgUrl, holder.imageView);

			// 显示到列表最后一条时加载更多
			if ((dataSource.size() - position) <= 1) {
				// size minus position is at most 1 only at the last index, e.g. 20 rows and
				// position 19; loadMore ignores the call while a request runs or after a short
				// page, so rebinding the last row does not send repeated requests.
				onPullloadMore();
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the profile of whoever took the packet, keyed by qglobalkey.
					Helper.gotoUserInfo(red.qglobalkey, QiangRedListActivity.this, false);
				}
			});

			return convertView;
		}

	};

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView time;
		TextView name;
		TextView sendmoney;
		ImageView imageView;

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

	/**
	 * Null-checked, unlike its siblings, so it can be called before init has bound
	 * swipeRefreshLayout.
	 */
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
		setContentView(R.layout.qiangredpackerlistactivity);
		// Identifies the packet whose takers are listed; 0 when the extra is absent.
		rid = getIntent().getLongExtra("rid", 0);
		Log.e("[ZOZO]", "RID" + rid);
		// init must run first because it binds listView and swipeRefreshLayout, which
		// initRefreshLayout, setAdapter and the request callback all use.
		init();
		initTitleBar();
		initViews();
		initRefreshLayout();

		listView.setAdapter(adapter);
		sendRequest();
		// Subscribes with priority 130 so onEventMainThread receives WorkReportEvent; onDestroy
		// unregisters.
		EventBus.getDefault().register(this, 130);
	}

	/**
	 * Only WRE_CLOSERED is handled; it closes this screen.
	 */
	public void onEventMainThread(WorkReportEvent event) {

		switch (event.getEvent()) {
		case WRE_CLOSERED:
			finish();
			break;
		}
	}

	private void initViews() {
		cid = getIntent().getLongExtra("cid", 0);
		chartype = getIntent().getShortExtra("chattype", (short) 0);

		initTitleBar();
	}

	// 初始化控件
	private void init() {

		// The header holds the two count labels and is the list's first row; the adapter's
		// positions still start at the first packet because ListView offsets header rows itself.
		View HeaderView = LayoutInflater.from(this).inflate(
				R.layout.headredqiang, null);
		getNumble = (TextView) HeaderView.findViewById(R.id.righttext1);
		numble = (TextView) HeaderView.findViewById(R.id.weite);
		listView = (ListView) findViewById(R.id.listView);
		listView.addHeaderView(HeaderView);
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

				QiangRedListActivity.this.finish();
			}
		});
		tb.setTitle("红包领取详情");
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
		// 加载更多
		loadMore();
	}

	private void sendRequest() {
		if (isLoading == true) {
			return;
		}
		isLoading = true;
		// The progress bar is shown only for a first or empty load, so later pages keep the list
		// on screen.
		if (dataSource.size() <= 0) {
			showProgressBar(true);
		}

		HashMap<String, Object> params = new HashMap<String, Object>();
		// { type:'redbaggeted',lastid:「最后领取红包ID],rid:[红包ID]}
		params.put("type", "redbaggeted");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("rid", rid);
		if (willLoadMore == true)
			params.put("lastid", lastid);
		else
			params.put("lastid", 0);
		Log.d("[ZOZO]", "qiang params:" + params);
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

							Log.d("[ZOZO]", "qiang json:" + json);
							int status = json.optInt("status");

							if (status == 1) {
								// Clearing only on a refresh replaces the list; a paged response
								// is appended after the rows already shown.
								if (willLoadMore == false) {
									dataSource.clear();
								}

								JSONArray dataArray = json.optJSONArray("data");
								String data = json.optString("ycount");
								String datam = json.optString("countleft");
								getNumble.setText(data + "个");
								numble.setText(datam + "个");
								if (dataArray != null && dataArray.length() > 0) {
									if (dataArray != null) {
										for (int i = 0; i < dataArray.length(); i++) {

											JSONObject aObj = dataArray
													.optJSONObject(i);

											if (aObj != null) {
												RedPacket dd = new RedPacket();
												dd.fromJson(aObj);
												dataSource.add(dd);
}
										}
									}

									// A page of 20 or more rows counts as full, and its last row's
									// aid becomes the cursor: 20 rows whose last aid is 57 make
									// the next request send lastid 57.
									if (dataArray.length() >= 20) {
										lastid = dataSource.get(
												dataSource.size() - 1).aid;
										bCanLoadMore = true;
									} else {
										bCanLoadMore = false;
									}
								} else {
									bCanLoadMore = false;
								}
								adapter.notifyDataSetChanged();
								setBlankLayout();
								return;
							}
						}

						// Reached when errorCode is non-zero or status is not 1; the list is left
						// as it was.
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
			return;
		}
		Log.d("[ZOZO]", "tweet loadMore");
		// Must be set before sendRequest so the params carry lastid instead of 0.
		willLoadMore = true;
		sendRequest();
	}

	@Override
	public void onRefresh() {
		// Ignored while a request runs; that request's callback still stops the swipe spinner.
		if (isLoading == true) {
			return;
		}
		Log.d("[ZOZO]", "tweet onRefresh");
		willLoadMore = false;
		sendRequest();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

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
	public void onItemClicked(Shifu user) {

	}

	@Override
	public void onQiangClicked(Shifu user) {

	}

	@Override
	public void onChatClicked(long aGlobalKey) {

	}

}
