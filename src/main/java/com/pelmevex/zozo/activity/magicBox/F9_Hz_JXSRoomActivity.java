/*
 * Shows a paged list of hotels fetched from the server and, when one is tapped, opens a room,
 * stock or repair-device screen for it, chosen by the list mode passed in the intent. onCreate
 * reads the mode, attaches the adapter and requests page 1. The adapter's getView asks for the
 * next page whenever it binds the last row. The reply callback then appends rows, updates curpage
 * and canloadmore, and refreshes the list and its empty view. A RECEIVER_ACTION_FINISH_A broadcast
 * closes the screen; its receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.pelmevex.zozo.activity.magicBox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BackActivity;
import com.pelmevex.zozo.activity.BaseCloseActivity;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.hezi.HotelShort;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 经销商房型页面，告诉经销商有哪家酒店可以看房态
 */
public class F9_Hz_JXSRoomActivity extends BackActivity {
	private HotelAdapter adapter = null;
	private ArrayList<HotelShort> dataSource;
	private ListView hotelListView;
	private View blankLayout;
	/**
	 * Set before a request and cleared at the start of its callback; while true, doHeziWebUpdate
	 * returns at once, so repeated binds of the last row start no second request.
	 */
	private boolean isLoading = false;
	/**
	 * Starts true and is only ever set to false here (on a short page or any status other than 1),
	 * after which no further page is requested.
	 */
	private boolean canloadmore = true;
	/**
	 * Page number the server last reported, kept at 1 or more; a load-more request asks for
	 * curpage + 1.
	 */
	private int curpage = 1;// 协议规定的当前页数
	/**
	 * Any value other than 0 or 1 acts like 2, both for the title and for the screen opened on
	 * tap.
	 */
	private int listmode = 0; //0表示房态 列表，1 表示库存列表， 2表示故障报修-选择酒店。

	public static final String EXTRA_LIST_MODE = "listmode";
	private FinishActivityRecevier mRecevier;
	public static final String RECEIVER_ACTION_FINISH_A = "receiver_action_finish_a";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f9_hz_activity_jxsroom);
		// The receiver must exist before registerFinishReciver, which passes it to the
		// registration call.
		mRecevier = new FinishActivityRecevier();
		registerFinishReciver();
		// A missing extra gives mode 0.
		listmode = getIntent().getIntExtra(EXTRA_LIST_MODE, 0);
		if (listmode == 0) {
			setTitle("酒店客房信息");
		} else if (listmode == 1) {
			setTitle("酒店库存信息");
		} else {
			setTitle("故障报修-选择酒店");
		}

		dataSource = new ArrayList<HotelShort>();
		hotelListView = (ListView) findViewById(R.id.hotellist);
		blankLayout = findViewById(R.id.layout_no_data);
		adapter = new HotelAdapter(this);
		hotelListView.setAdapter(adapter);
		// The first load asks for page 1 and replaces the list.
		doHeziWebUpdate(false);
	}

	private void registerFinishReciver() {
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(RECEIVER_ACTION_FINISH_A);
		// Registration goes through the BaseCloseActivity helper, while onDestroy unregisters
		// directly on this activity.
		BaseCloseActivity.registerCloseReceiver(this, mRecevier, mIntentFilter);
	}

	@Override
	protected void onDestroy() {
		if (mRecevier != null) {
			unregisterReceiver(mRecevier);
		}
		super.onDestroy();
	}

	private class FinishActivityRecevier extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter holds only this action, and the action is checked again before the screen
			// finishes.
			if (RECEIVER_ACTION_FINISH_A.equals(intent.getAction())) {
				finish();
			}
		}
	}

	/**
	 * Shows the no-data view only when the list is empty; it is called after each successful load.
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

	/**
	 * Called by getView when the last row is bound; this is the only path that loads later pages.
	 */
	public void onHotelPullloadMore() {
		Log.d("[ZOZO]", "onHotelPullloadMore");
		if (canloadmore) {
			doHeziWebUpdate(true);
		}
	}

	/**
	 * Caches a row's views in its tag so recycled rows skip findViewById.
	 */
	static class AFViewHolder {
		public TextView lefttext;
		public TextView righttext;
		public View devideline;
		public View hotelitem;
	}

	private class HotelAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater = null;
		private Context ctx;

		public HotelAdapter(Context context) {
			ctx = context;
			this.mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			if (dataSource == null)
				return 0;
			Log.e("[ZOZO]", "getCount=" + dataSource.size());
			return dataSource.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions give null instead of throwing.
			if (position >= this.getCount() || position < 0)
				return null;

			return dataSource.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final HotelShort hotel = dataSource.get(position);
			AFViewHolder holder = null;
			// Inflates only when there is no recycled row; otherwise it reuses the holder stored
			// in the tag.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.f9_hz_hotel_item, parent, false);
				holder = new AFViewHolder();
				holder.lefttext = (TextView) convertView
						.findViewById(R.id.lefttext);
				holder.righttext = (TextView) convertView
						.findViewById(R.id.righttext);
				holder.devideline = convertView.findViewById(R.id.devideline);
				holder.hotelitem = convertView.findViewById(R.id.hotelitem);
				convertView.setTag(holder);
			} else {
				holder = (AFViewHolder) convertView.getTag();
			}

			holder.lefttext.setText(hotel.shortname);
			// This list shows no value in the right column.
			holder.righttext.setText("");

			// The last row hides its divider.
			if (position == dataSource.size() - 1) {
				holder.devideline.setVisibility(View.GONE);
			} else {
				holder.devideline.setVisibility(View.VISIBLE);
			}
			// The listener is set on every bind, so a recycled row opens the hotel now at this
			// position.
			holder.hotelitem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = null;
					if (listmode == 0) {
						intent = new Intent(F9_Hz_JXSRoomActivity.this,
								F9_Hz_RoomActivity.class);
					} else if (listmode == 1) {
						intent = new Intent(F9_Hz_JXSRoomActivity.this,
								F9_Hz_StockActivity.class);
					} else {
						intent = new Intent(F9_Hz_JXSRoomActivity.this,
								F9_Hz_RepairDeviceSelActivity.class);
					}
					// The chosen screen receives the hotel id under the "hid" key.
					intent.putExtra("hid", hotel.hid);
					startActivity(intent);
				}
			});

			// 滑到最后一项时加载下一页
			if (position == dataSource.size() - 1) {
				// With 20 rows loaded, binding row 19 asks for page curpage + 1 unless paging has
				// ended.
				onHotelPullloadMore();
			}

			return convertView;
		}
	}

	/**
	 * Builds the request from type, phone, time in seconds, platform, version, a seccode and the
	 * page number, then handles the reply in the callback.
	 */
	private void doHeziWebUpdate(final boolean ismore) {
		if (isLoading)
			return;
		isLoading = true;
		showProgressBar(true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "reportmyhotels");
		params.put("phone", Login.instance().phone);
		long cur = System.currentTimeMillis() / 1000;
		params.put("time", cur);
		params.put("platform", "android");
		// Used as the version when the package lookup fails.
		String curVersionCode = "60";
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			curVersionCode = (pi.versionCode) + "";
			Log.e("[ZOZO]", "curVersionCode:  " + curVersionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		params.put("version", curVersionCode);
		// The signed string uses the same cur value sent as "time", so both match.
		String codesource = "phone=" + Login.instance().phone + "&time=" + cur
				+ "&salt=YOUR_SALT";
		// 调用加密算法
		String secode = ZzcryptWrapper.instance().make_crypt_ec_m(codesource);
		params.put("seccode", secode);
		// For example, with curpage 3 a load-more asks for page 4; a fresh load always asks for
		// page 1.
		if (ismore) {
			params.put("page", curpage + 1);
		} else {
			params.put("page", 1);
		}
		Log.e("[ZOZO]", "params_get: " + params.toString());
		WebMgr.instance().request_HeziReportWithZip(params,
				new WebMgrCompletion() {
					@Override
					public void parseJson(JSONObject result, int errorId) {
						// Cleared before anything else, so any reply unblocks loading; when
						// errorId is not 0 nothing else changes, and the next bind of the last row
						// can retry.
						isLoading = false;
						showProgressBar(false);
						if (errorId == 0) {
							Log.d("[ZOZO]", "hotel stock json: "
									+ result.toString());
							int status = result.optInt("status");
							if (status == 1) {
								// optInt gives 0 when "page" is missing, and the check below lifts
								// that to 1.
								curpage = result.optInt("page");
								if (curpage < 1) {
									curpage = 1;
								}
								// A fresh load replaces the list, while a load-more appends to it.
								if (!ismore) {
									dataSource.clear();
								}
								JSONArray hotels = result.optJSONArray("hotel");
								if (hotels != null && hotels.length() > 0) {
									for (int i = 0; i < hotels.length(); i++) {
										JSONObject json = hotels
												.optJSONObject(i);
										HotelShort hs = new HotelShort();
										hs.fromJson(json);
										dataSource.add(hs);
									}
								}
								// For example, 20 rows keep paging on, while 7 rows or no array
								// end it.
								if (hotels == null || hotels.length() < 20) {// 不足一页（20条）时没有更多数据
									canloadmore = false;
								}
								adapter.notifyDataSetChanged();
								setBlankLayout();
							} else if (status == 7001 || status == 7002) {// 没有登录或者登录验证有问题
								canloadmore = false;
								showMiddleToast(R.string.error_notauth);
							} else if (status == 7020) {// 没有可供查看的酒店
								canloadmore = false;
								showMiddleToast("您没有可供查看的酒店。");
							} else {
								canloadmore = false;
								showMiddleToast(R.string.error_network_error);
							}
						}
					}

					@Override
					public void done() {
					}
				});
	}

}
