/*
 * Shows a table for one hotel listing its boxes by room, with when each box was last online and
 * when it last made a sale. onCreate reads the hotel id and calls doHeziWebUpdate, which posts a
 * signed reportroom request. A status-1 reply fills hotel, deviceArray and two lookup maps, one
 * keyed by device id and one by mid. refreshData then turns these into one ReportExcelModel
 * through calc_hzdata, and drawView inflates a row view for each line into the wrapper layout.
 * getTimeAgo and getCharSequenceBuilder format the cell text.
 */
package com.pelmevex.zozo.activity.magicBox;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BackActivity;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.hezi.HeziDate;
import com.pelmevex.zozo.model.hezi.HeziDevice;
import com.pelmevex.zozo.model.hezi.HotelShort;
import com.pelmevex.zozo.model.hezi.ReportExcelLine;
import com.pelmevex.zozo.model.hezi.ReportExcelModel;
import com.pelmevex.zozo.view.TableRowTextView;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客房信息
 * 
 */
public class F9_Hz_RoomActivity extends BackActivity {

	/**
	 * Blocks a second request while one is pending. parseJson clears it.
	 */
	private boolean isLoading = false;
	public static final String EXTRA_HID = "hid";
	/**
	 * Set only from the first entry of the reply's hotel array. While it is null, calc_hzdata
	 * builds no table.
	 */
	private HotelShort hotel;

	private LinearLayout excelwrapper;

	private ArrayList<HeziDevice> deviceArray;
	/**
	 * Keys take the form "deviceid_<deviceid>", so calc_hzdata can find each device's last login.
	 */
	private Map<String, HeziDate> loginDict;
	/**
	 * Keys take the form "mid_<mid>" and hold each device's last sale.
	 */
	private Map<String, HeziDate> saleDict;
	private ArrayList<ReportExcelModel> dataSource;

	private int hotelid = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f9_hz_activity_room);

		hotelid = getIntent().getIntExtra(EXTRA_HID, 0);
		setTitle("客房信息");

		deviceArray = new ArrayList<HeziDevice>();
		loginDict = new HashMap<String, HeziDate>();
		saleDict = new HashMap<String, HeziDate>();

		// Holds one ReportExcelModel per table. drawView adds top spacing before every table after
		// the first.
		dataSource = new ArrayList<ReportExcelModel>();

		excelwrapper = (LinearLayout) findViewById(R.id.gridwrapper);

		doHeziWebUpdate();
	}

	/**
	 * Rebuilds the model list from the fetched collections and then draws it. calc_hzdata must run
	 * before drawView, because drawView reads only dataSource.
	 */
	private void refreshData() {
		dataSource.clear();

		calc_hzdata();

		drawView();
	}

	/**
	 * 动态数据
	 * */
	private void calc_hzdata() {
		// Without hotel info the table is skipped, so dataSource stays empty and drawView adds no
		// views.
		if (hotel == null) {
			return;
		}

		// The table's lines come in this order: the hotel name, the yellow header, then one row
		// per device or a single placeholder row.
		ReportExcelModel bb = new ReportExcelModel();

		// 酒店名
		ReportExcelLine aaHotel = new ReportExcelLine();
		aaHotel.textArray.add(hotel.shortname);
		bb.addALine(aaHotel);

		// 顶部标题
		ReportExcelLine ee = new ReportExcelLine();
		ee.textArray.add("房间");
		ee.textArray.add("最近上线");
		ee.textArray.add("最近销售");

		// bgMap maps a column index to a background color. All three header cells are yellow.
		ee.bgMap.put(0, Color.YELLOW);
		ee.bgMap.put(1, Color.YELLOW);
		ee.bgMap.put(2, Color.YELLOW);
		bb.addALine(ee);

		// 房间列表
		if (deviceArray.size() > 0) {
			for (HeziDevice device : deviceArray) {
				ReportExcelLine aa = new ReportExcelLine();
				aa.textArray.add(device.room);

				// 在线状态
				if (device.status == 1) {
					// A device with status 1 shows "online" with all three characters in green.
					// Otherwise the cell shows its last login time from loginDict.
					CharSequence cs = getCharSequenceBuilder("在线中", 0, 3, Color.GREEN);
					aa.textArray.add(cs);
				} else {
					// This key format must match the one used when doHeziWebUpdate fills
					// loginDict.
					String deviceid = String.format("deviceid_%s", device.deviceid);
					HeziDate loginresp = loginDict.get(deviceid);
					// A missing entry, or a date of 0 or less, shows "no record".
					if (loginresp != null && loginresp.date > 0) {
						String ret = getTimeAgo(loginresp.date);
						aa.textArray.add(ret);
					} else {
						aa.textArray.add("无记录");
					}
				}

				// 最近销售
				String midStr = String.format("mid_%d", device.mid);
				// The sale lookup uses the device's mid, in the same "mid_%d" format the response
				// loop used. A found time is shown in blue over its whole length.
				HeziDate timeresp = saleDict.get(midStr);
				if (timeresp != null && timeresp.date > 0) {
					String ret = getTimeAgo(timeresp.date);

					CharSequence cs = getCharSequenceBuilder(ret, 0, ret.length(), Color.BLUE);
					aa.textArray.add(cs);
				} else {
					aa.textArray.add("无记录");
				}
				bb.addALine(aa);
			}
		} else {
			// With no devices, a single placeholder row keeps the table at three columns.
			ReportExcelLine aa = new ReportExcelLine();
			aa.textArray.add("无记录");
			aa.textArray.add("");
			aa.textArray.add("");
			bb.addALine(aa);
		}

		dataSource.add(bb);
	}

	private void drawView() {
		int padding = 40;
		// Converts 40dp to pixels for the row height, rounding to the nearest pixel. For example,
		// density 1.5 gives 40*1.5+0.5 = 60.5, which truncates to 60.
		final int hh = (int) (padding * getResources().getDisplayMetrics().density + 0.5f);

		LayoutInflater inflater = LayoutInflater.from(this);

		// jj counts tables, so only the first line of the second and later tables gets a 15dp top
		// margin.
		int jj = 0;
		for (ReportExcelModel aa : dataSource) {
			boolean isfirst = true;
			for (ReportExcelLine bb : aa.datas) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, hh);

				View v = inflater.inflate(R.layout.table_excel_cell, excelwrapper, false);
				TableRowTextView ctv = (TableRowTextView) v.findViewById(R.id.tableRow);

				// Background colors are applied only to lines that define some, such as the
				// header.
				if (bb.bgMap.size() > 0) {
					ctv.setBgColorMap(bb.bgMap);
				}
				ctv.setTextList(bb.textArray);

				if (isfirst && jj > 0) {
					lp.topMargin = Helper.dip2px(this, 15f);
				}
				excelwrapper.addView(v, lp);
				isfirst = false;
			}

			jj++;
		}
	}

	/**
	 * Formats a past Unix time in seconds as a relative label. A diff of 60 or less, including any
	 * future time, gives "just now". Up to one hour gives whole minutes, up to a day gives whole
	 * hours, and up to 90 days gives whole days. Anything beyond gives "over 3 months ago". For
	 * example, a diff of 7300 gives 7300/3600 = 2 hours.
	 */
	private String getTimeAgo(long timesec) {
		long nowsec = System.currentTimeMillis() / 1000;

		String ret = "";
		long diff = nowsec - timesec;
		if (diff <= 60) {
			ret = "刚刚";
		} else if (diff > 60 && diff <= 3600) { //小于1个小时
			// The cast binds before the division, so diff is truncated to int first and then
			// divided. For example, 150 seconds gives 2 minutes.
			int mm = (int) diff / 60;
			ret = "" + mm + "分钟前";
		} else if (diff > 3600 && diff <= 86400) { //小于24个小时
			int mm = (int) diff / 3600;
			ret = "" + mm + "小时前";
		} else if (diff > 86400 && diff <= 90 * 86400) {
			int mm = (int) diff / 86400;
			ret = "" + mm + "天前";
		} else {
			ret = "3个月以前";
		}

		return ret;
	}

	/**
	 * Colors the characters of str from startindex (inclusive) to endindex (exclusive). Both
	 * indices must lie within str.
	 */
	private SpannableStringBuilder getCharSequenceBuilder(String str, int startindex, int endindex,
			int color) {
		SpannableStringBuilder charSequence = new SpannableStringBuilder(str);
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);

		charSequence.setSpan(foregroundColorSpan, startindex, endindex,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return charSequence;
	}

	private void doHeziWebUpdate() {
		// Calls are ignored while a report request is still pending.
		if (isLoading) {
			return;
		}
		isLoading = true;
		showProgressBar(true);

		HashMap<String, Object> params_get = new HashMap<String, Object>();
		params_get.put("type", "reportroom");
		params_get.put("phone", Login.instance().phone);

		// 获得秒数
		long time_sec = System.currentTimeMillis() / 1000;
		params_get.put("time", time_sec);
		params_get.put("platform", "android");

		// 获取应用版本
		String curVersionCode = "60";
		// If the package lookup fails, the version falls back to "60".
		try {
			curVersionCode = "" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			Log.e("[ZOZO]", "curVersionCode:  " + curVersionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		params_get.put("version", curVersionCode);

		// salt是静态值
		String strseccode_req = "phone=" + Login.instance().phone + "&time=" + time_sec + "&salt="
				+ "SERVER_SALT_PLACEHOLDER";
		// The seccode is computed over phone, time and a fixed salt, in that order. Unlike the
		// repair request, it includes no device id.
		String seccode = ZzcryptWrapper.instance().make_crypt_ec_m(strseccode_req);
		params_get.put("seccode", seccode);
		params_get.put("hotel", hotelid);

		Log.e("[ZOZO]", "params_get: " + params_get.toString());

		WebMgr.instance().request_HeziReportWithZip(params_get, new WebMgrCompletion() {
			public void parseJson(JSONObject root, int error) {
				// This reset runs on every reply, so loading is re-enabled even when error is
				// nonzero. In that case only the progress bar changes.
				isLoading = false;
				showProgressBar(false);

				if (error == 0) {
					Log.d("[ZOZO]", "hotel stock json: " + root.toString());

					int state = root.optInt("status");
					if (state == 1) {

						// Old data is cleared only on a status-1 reply. Any other status leaves
						// earlier data as it was.
						deviceArray.clear();
						loginDict.clear();
						saleDict.clear();

						//处理酒店信息
						JSONArray ha = root.optJSONArray("hotel");
						// Only the first hotel entry is used. If the array is absent or empty,
						// hotel keeps its previous value.
						if (ha != null && ha.length() > 0 && ha.length() > 0) {
							JSONObject obj = ha.optJSONObject(0);

							HotelShort hotelModel = new HotelShort();
							hotelModel.fromJson(obj);

							hotel = hotelModel;
						}
						//处理盒子列表
						JSONArray ja = root.optJSONArray("device");
						if (ja != null && ja.length() > 0) {
							for (int jj = 0; jj < ja.length(); ++jj) {
								JSONObject obj = ja.optJSONObject(jj);

								HeziDevice deviceModel = new HeziDevice();
								deviceModel.fromJson(obj);

								//填充数组
								deviceArray.add(deviceModel);
							}
						}

						//处理最近上线
						JSONArray hh = root.optJSONArray("login");
						if (hh != null && hh.length() > 0) {
							for (int jj = 0; jj < hh.length(); ++jj) {
								JSONObject obj = hh.optJSONObject(jj);

								HeziDate loginModel = new HeziDate();
								loginModel.fromJson(obj);
								//填充数组
								String key = String.format("deviceid_%s", loginModel.deviceid);
								// A later entry with the same deviceid replaces an earlier one in
								// the map.
								loginDict.put(key, loginModel);
							}
						}

						//处理最近销售
						JSONArray ii = root.optJSONArray("sale");
						if (ii != null && ii.length() > 0) {
							for (int jj = 0; jj < ii.length(); ++jj) {
								JSONObject obj = ii.optJSONObject(jj);

								HeziDate saleModel = new HeziDate();
								saleModel.fromJson(obj);

								//填充数组
								String key = String.format("mid_%d", saleModel.mid);
								// A later entry with the same mid replaces an earlier one, so the
								// last sale listed wins.
								saleDict.put(key, saleModel);
							}
						}

						// The table is rebuilt only after all three collections are filled,
						// because calc_hzdata reads them together.
						refreshData();

					} else if (state == 7001 || state == 7002) {
						// Status 7001 or 7002 shows the not-authorized message. Status 7020 shows
						// a message that there is no hotel to view, and any other status shows the
						// network error.
						showMiddleToast(R.string.error_notauth);

					} else if (state == 7020) {
						showMiddleToast("您没有可供查看的酒店。");

					} else {
						showMiddleToast(R.string.error_network_error);
					}

				}

			}

			public void done() {

			}
		});
	}

}
