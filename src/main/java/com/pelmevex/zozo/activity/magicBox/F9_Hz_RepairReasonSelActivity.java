/*
 * Lets the user pick one reason from a fixed list of box faults and submit it as a repair request.
 * onCreate reads the hotel id, door string, device id and room from the launching intent, builds
 * the five-item reason list and binds it to a single-choice list through MenuAdapter. The adapter
 * and the title bar's confirm action share the cursel index: tapping a row moves the check mark,
 * and confirm sends the reason at cursel. sendRequest posts a signed request through WebMgr. On
 * status 1 it broadcasts a finish action and closes the screen.
 */
package com.pelmevex.zozo.activity.magicBox;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.TitleBar;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class F9_Hz_RepairReasonSelActivity extends BaseActivity {

	/**
	 * A launching screen must use these intent extra keys. EXTRA_HID is read as an int that
	 * defaults to 0, and the other three are read as strings.
	 */
	public static final String EXTRA_HID = "hid";
	public static final String EXTRA_STRDOORS = "strdoors";
	public static final String EXTRA_DEVICEID = "deviceid";
	public static final String EXTRA_ROOM = "room";

	/**
	 * Blocks a second submit while a request is in flight. The completion's parseJson clears it.
	 */
	boolean isLoading = false;
	private ListView reasonListView;

	private ArrayList<String> dataSource;
	/**
	 * Index into dataSource of the checked reason. It starts at 0, so the first reason is
	 * preselected and confirm always has a valid index.
	 */
	private int cursel = 0;
	private MenuAdapter adapter;
	

	private String deviceid;
	private String room;
	private String strdoors;
	private int hotelid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.f9_hz_activity_repair_reason_sel);
		initTitleBar();
		
		hotelid = getIntent().getIntExtra(EXTRA_HID, 0);
		strdoors = getIntent().getStringExtra(EXTRA_STRDOORS);
		deviceid = getIntent().getStringExtra(EXTRA_DEVICEID);
		room = getIntent().getStringExtra(EXTRA_ROOM);
		
		// List order matters because the adapter hides the divider under the last entry and the
		// position doubles as cursel. The entries read: door won't open, door won't close, cannot
		// restock, box cannot go online, other fault.
		dataSource = new ArrayList<String>();
		dataSource.add("门无法打开");
		dataSource.add("门无法关闭");
		dataSource.add("无法补货");
		dataSource.add("盒子不能上线");
		dataSource.add("其他故障");

		reasonListView = (ListView) findViewById(R.id.reasonlist);
		adapter = new MenuAdapter(this);
		reasonListView.setAdapter(adapter);
	}

	/**
	 * 初始化顶部标题栏
	 */
	private void initTitleBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftImageResource(R.drawable.title_back);
		titleBar.setLeftText("返回");
		titleBar.setLeftTextColor(Color.WHITE);
		titleBar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		titleBar.setTitle("故障报修-选择故障");
		titleBar.setTitleColor(Color.WHITE);
		titleBar.setDividerColor(Color.GRAY);
		titleBar.setActionTextColor(Color.WHITE);
		// Confirm sends the checked reason's text itself as the reason parameter, not its index.
		titleBar.addAction(new TitleBar.TextAction("确定") {
			@Override
			public void performAction(View view) {
				String reason = dataSource.get(cursel);
				sendRequest(reason);
			}
		});
	}

	private void sendRequest(String reason) {
		// Taps on confirm are ignored until the current request returns.
		if (isLoading) {
			return;
		}
		isLoading = true;
		showProgressBar(true);
		
		HashMap<String, Object> params_repair = new HashMap<String, Object>();
		params_repair.put("type", "commitrepair");
		params_repair.put("phone", Login.instance().phone);

		// 获得秒数
		long time_sec = System.currentTimeMillis() / 1000;
		// The same seconds value goes into both this parameter and the signed string, so the two
		// always agree.
		params_repair.put("time", time_sec);
		params_repair.put("platform", "android");

		// 获取应用版本
		String curVersionCode = "60";
		// If the package info lookup fails, the version falls back to "60".
		try {
			curVersionCode = ""
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			Log.e("[ZOZO]", "curVersionCode:  " + curVersionCode);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		params_repair.put("version", curVersionCode);

		// salt是静态值
		String strseccode_req = "phone=" + Login.instance().phone + "&time=" + time_sec
				+ "&deviceid=" + deviceid + "&salt=" + "SERVER_SALT_PLACEHOLDER";
		// The seccode is computed over phone, time, deviceid and a fixed salt, joined in this
		// order. Any change to the field order or the values changes the result.
		String seccode = ZzcryptWrapper.instance().make_crypt_ec_m(strseccode_req);
		params_repair.put("seccode", seccode);
		params_repair.put("deviceid", deviceid);
		params_repair.put("room", room);
		params_repair.put("doors", strdoors);
		params_repair.put("reason", reason);

		Log.d("[ZOZO]", "PARAM:" + params_repair.toString());

		WebMgr.instance().request_HeziBuhuo(params_repair, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject root, int error) {
				// Loading state is reset before the error check, so a failed call does not block
				// later submits. When error is nonzero, the only visible effect is the progress
				// bar hiding.
				isLoading = false;
				showProgressBar(false);

				if (error == 0) {
					int state = root.optInt("status");
					Log.d("[ZOZO]", "sendRequest:" + root.toString());
					if (state == 1) {
						showMiddleToast("盒子报修已成功提交。");

						// The broadcast lets any receiver registered for this action react to the
						// successful submit before this screen closes.
						Intent intent = new Intent("receiver_action_finish_a");
						sendBroadcast(intent);

						F9_Hz_RepairReasonSelActivity.this.finish();
					} else if (state != 7001 && state != 7002) {
						showMiddleToast(R.string.error_network_error);
					} else {
						showMiddleToast(R.string.error_notauth);
					}
				}
			}

			@Override
			public void done() {
			}
		});
	}

	/**
	 * Holds a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	static class AFViewHolder {
		TextView lefttext;
		TextView righttext;
		ImageView ivCheck;
		View devideline;
		View menuitem;
	}

	private class MenuAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater = null;
		private Context ctx;

		public MenuAdapter(Context context) {
			ctx = context;
			mLayoutInflater = LayoutInflater.from(context);
		}

		/**
		 * Reports 0 rows while dataSource is still null, that is, before onCreate fills it.
		 */
		public int getCount() {
			if (dataSource == null) {
				return 0;
			}
			Log.e("[ZOZO]", "getCount=" + dataSource.size());
			return dataSource.size();
		}

		/**
		 * Positions outside 0..size-1 return null instead of throwing.
		 */
		public Object getItem(int position) {
			if (position < getCount() && position >= 0) {
				return dataSource.get(position);
			}
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int ncur, View convertView, ViewGroup parent) {
			AFViewHolder viewholder = null;
			String title = dataSource.get(ncur);
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.common_menu_check,
						parent, false);
				viewholder = new AFViewHolder();
				viewholder.lefttext = (TextView) convertView
						.findViewById(R.id.lefttext);
				viewholder.righttext = (TextView) convertView
						.findViewById(R.id.righttext);
				viewholder.devideline = (View) convertView
						.findViewById(R.id.devideline);
				viewholder.ivCheck = (ImageView) convertView
						.findViewById(R.id.checkbox);
				viewholder.menuitem = convertView.findViewById(R.id.menuitem);
				convertView.setTag(viewholder);

			} else {
				viewholder = (AFViewHolder) convertView.getTag();
			}

			viewholder.lefttext.setText(title);
			viewholder.righttext.setText("");
			// The divider is hidden only under the last row, for example row 4 of the five
			// reasons.
			if (ncur == dataSource.size() - 1) {
				viewholder.devideline.setVisibility(View.GONE);
			} else {
				viewholder.devideline.setVisibility(View.VISIBLE);
			}

			if (ncur == cursel) {
				viewholder.ivCheck.setVisibility(View.VISIBLE);
			} else {
				viewholder.ivCheck.setVisibility(View.INVISIBLE);
			}
			// The check label copies the check image's visibility, so both appear only on the
			// selected row.
			convertView.findViewById(R.id.checkbox_text).setVisibility(viewholder.ivCheck.getVisibility());

			// The listener is reattached on every bind, so a recycled row always reports its
			// current position. Tapping an unselected row moves cursel and redraws the list, and
			// tapping the selected row does nothing.
			viewholder.menuitem.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (ncur != cursel) {
						cursel = ncur;
						adapter.notifyDataSetChanged();
					}
				}
			});

			return convertView;
		}

	}

}
