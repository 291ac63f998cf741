/*
 * Lists hotels page by page with each hotel's amount for today, under a header table of summed
 * sales, and opens F9_Hz_SaleActivity with the hotel's hid when a row is tapped. doHeziWebUpdate
 * sends a signed, paged request. Its callback keeps the totals from a page-1 reply and maps each
 * per-hotel report under a "hid_<id>" key in hotelReportMoneyDict. It then appends the hotels to
 * dataSource and calls refreshData. refreshData rebuilds the summary through calc_huizong and
 * drawView only when the current page is 1, then notifies the adapter, which looks up each row's
 * amount by the same key. Binding the last row triggers the next page, gated by isLoading and
 * canloadmore.
 */
package com.pelmevex.zozo.activity.magicBox;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BackActivity;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.hezi.HotelReport;
import com.pelmevex.zozo.model.hezi.HotelShort;
import com.pelmevex.zozo.model.hezi.ReportExcelLine;
import com.pelmevex.zozo.model.hezi.ReportExcelModel;
import com.pelmevex.zozo.view.TableRowTextView;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 经销商销量页面，告诉经销商有哪家酒店，以及今日天的销量是多少
 */
public class F9_Hz_JXSSaleActivity extends BackActivity {
	private HotelAdapter adapter = null;
	private ArrayList<HotelShort> dataSource;
	private ListView hotelListView;
	/**
	 * Set before a request and cleared first thing in its callback, so only one request runs at a
	 * time.
	 */
	private boolean isLoading = false;
	/**
	 * Starts true and only ever becomes false here, after a short page or a status other than 1.
	 */
	private boolean canloadmore = true;
	private int curpage = 1;// 协议规定的当前页数
	private int lastid = 0;
	
	/**
	 * These amount strings come from a page-1 reply; calc_huizong parses them as BigDecimal.
	 */
	private String lastyearmoney = "";
	private String yearmoney = "";
	private String monthmoney = "";
	private String sixdaymoney = "";
	private String yesterdaymoney = "";
	private String todaymoney = "";
	/**
	 * Holds "watchday" times 1000; calc_huizong builds the summary only when this is above 0.
	 */
	private long nwatchday = 0;// 今日毫秒
	private Map<String, ReportExcelModel> hotelExcelDict = null;
	/**
	 * Keys are built as "hid_" plus the id, so hid 42 is stored under "hid_42".
	 */
	private Map<String, HotelReport> hotelReportMoneyDict = null; // hotelid和hotel reportmodel
	/**
	 * The container inside the list header that drawView fills with summary rows.
	 */
	private LinearLayout excelwrapper;
	/**
	 * Summary built by calc_huizong; null makes drawView leave the header table empty.
	 */
	ReportExcelModel huizongExcel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f9_hz_activity_jxssale);
		setTitle("销量信息");
		
		lastyearmoney = "";
		yearmoney = "";
		monthmoney = "";
		sixdaymoney = "";
		yesterdaymoney = "";
		todaymoney = "";
		hotelReportMoneyDict = new HashMap<String, HotelReport>();
		dataSource = new ArrayList<HotelShort>();
		LinearLayout wrapper = (LinearLayout) mInflater.inflate(
				R.layout.f9_excel_header, null, false);
		excelwrapper = (LinearLayout) wrapper.findViewById(R.id.gridwrapper);
		hotelListView = (ListView) findViewById(R.id.hotellist);
		// The header is added before setAdapter, so it scrolls with the hotel rows.
		hotelListView.addHeaderView(wrapper);
		adapter = new HotelAdapter(this);
		hotelListView.setAdapter(adapter);
		doHeziWebUpdate(false);
	}

	private void refreshData() {
		// Loading later pages leaves the table as it is. Setting the summary to null first means
		// that when calc_huizong returns early, drawView clears the table.
		if (this.curpage == 1) {// 更新汇总
			this.huizongExcel = null;
			calc_huizong();
			drawView();
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds a title line and then today, yesterday, month, this-year and last-year lines. The
	 * month and year totals add today's amount: for example, monthmoney "100.00" and todaymoney
	 * "25.50" show "125.50 元".
	 */
	private void calc_huizong() {
		if (nwatchday <= 0)
			return; // 什么都没有，不应该花显示;
		BigDecimal bdto = new BigDecimal(todaymoney);
		BigDecimal bdyes = new BigDecimal(yesterdaymoney);
		BigDecimal bdmon = new BigDecimal(monthmoney);
		BigDecimal bdy = new BigDecimal(yearmoney);
		BigDecimal bdly = new BigDecimal(lastyearmoney);
		bdmon = bdmon.add(bdto);
		bdy = bdy.add(bdto);

		ReportExcelModel model = new ReportExcelModel();
		ReportExcelLine line = new ReportExcelLine();
		line.textArray.add("销售额汇总");
		model.addALine(line);

		// 今日
		line = new ReportExcelLine();
		// The two-character label is coloured blue and the whole amount string red.
		CharSequence cs = this.getCharSequenceBuilder("今日", 0, 2, Color.BLUE);
		line.textArray.add(cs);
		// The amount is formatted from doubleValue to two decimals.
		String str = String.format("%.2f 元", bdto.doubleValue());
		CharSequence strbuilder = this.getCharSequenceBuilder(str, 0,
				str.length(), Color.RED);
		line.textArray.add(strbuilder);
		model.addALine(line);

		line = new ReportExcelLine();
		line.textArray.add("昨日");
		line.textArray.add(String.format("%.2f 元", bdyes.doubleValue()));
		model.addALine(line);

		line = new ReportExcelLine();
		line.textArray.add("本月");
		line.textArray.add(String.format("%.2f 元", bdmon.doubleValue()));
		model.addALine(line);

		line = new ReportExcelLine();
		line.textArray.add("今年");
		line.textArray.add(String.format("%.2f 元", bdy.doubleValue()));
		model.addALine(line);

		line = new ReportExcelLine();
		line.textArray.add("去年");
		line.textArray.add(String.format("%.2f 元", bdly.doubleValue()));
		model.addALine(line);

		this.huizongExcel = model;
	}

	private void drawView() {
		// Converts 40 dp to pixels, rounded, as each row's fixed height; density 2.0 gives 80 px.
		int px = (int) (getResources().getDisplayMetrics().density * 40 + 0.5f);
		LayoutInflater mInflater = LayoutInflater.from(this);
		// Cleared before the null check, so a null summary leaves the table empty.
		excelwrapper.removeAllViews();
		if (huizongExcel == null) {
			return;
		}

		Iterator<ReportExcelLine> iter = huizongExcel.datas.iterator();
		while (iter.hasNext()) {
			ReportExcelLine line = iter.next();

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, px);
			View view = mInflater.inflate(R.layout.table_excel_cell,
					excelwrapper, false);
			TableRowTextView table = (TableRowTextView) view
					.findViewById(R.id.tableRow);
			// Background colours are passed on only when the line has some.
			if (line.bgMap.size() > 0) {
				table.setBgColorMap(line.bgMap);
			}
			table.setTextList(line.textArray);
			excelwrapper.addView(view, params);
		}
	}

	/**
	 * Called by getView on the last row; does nothing once canloadmore is false.
	 */
	public void onHotelPullloadMore() {
		Log.d("[ZOZO]", "onHotelPullloadMore");
		if (canloadmore) {
			doHeziWebUpdate(true);
		}
	}

	/**
	 * Colours characters from start up to end minus one; the exclusive flags keep text later
	 * inserted at either edge uncoloured.
	 */
	private SpannableStringBuilder getCharSequenceBuilder(CharSequence c,
			int start, int end, int color) {
		SpannableStringBuilder stylebuilder = new SpannableStringBuilder(c);
		stylebuilder.setSpan(new ForegroundColorSpan(color), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return stylebuilder;
	}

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
			// The list holds only the hotels loaded so far, so position is always a valid index
			// into it.
			final HotelShort hotel = dataSource.get(position);
			AFViewHolder holder = null;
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
			// Uses the same key format as the callback, so a hotel finds its report from any
			// loaded page.
			String hidkey = String.format("hid_%d", hotel.hid);
			HotelReport hr = hotelReportMoneyDict.get(hidkey);
			String name = "未知";
			if (hotel != null) {
				name = hotel.shortname;
			}
			holder.lefttext.setText(name);
			// The amount stays blank when no report for this hotel has arrived.
			holder.righttext.setText(hr != null ? hr.money : "");

			if (position == dataSource.size() - 1) {
				holder.devideline.setVisibility(View.GONE);
			} else {
				holder.devideline.setVisibility(View.VISIBLE);
			}
			// Set on every bind, so a recycled row opens the hotel now at this position.
			holder.hotelitem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(F9_Hz_JXSSaleActivity.this,
							F9_Hz_SaleActivity.class);
					intent.putExtra("hid", hotel.hid);
					startActivity(intent);
				}
			});
			// 滑到最后一项时加载下一页
			if (position == dataSource.size() - 1) {
				onHotelPullloadMore();
			}
			return convertView;
		}
	}

	/**
	 * Same request shape as the room list, but with type "reportjxsmoney" and a reply that also
	 * carries totals and per-hotel reports.
	 */
	private void doHeziWebUpdate(final boolean ismore) {
		if (isLoading)
			return;
		isLoading = true;
		showProgressBar(true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "reportjxsmoney");
		params.put("phone", Login.instance().phone);
		long cur = System.currentTimeMillis() / 1000;
		params.put("time", cur);
		params.put("platform", "android");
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
		// The signed string uses the same cur value sent as "time".
		String codesource = "phone=" + Login.instance().phone + "&time=" + cur
				+ "&salt=YOUR_SALT";
		// 调用加密算法
		String secode = ZzcryptWrapper.instance().make_crypt_ec_m(codesource);
		params.put("seccode", secode);
		// For example, curpage 2 asks for page 3; a fresh load asks for page 1.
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
						// Cleared first, so an error reply (errorId not 0) also unblocks the next
						// attempt.
						isLoading = false;
						showProgressBar(false);
						if (errorId == 0) {
							Log.d("[ZOZO]", "hotel report json: "
									+ result.toString());
							int status = result.optInt("status");
							if (status == 1) {
								nwatchday = result.optLong("watchday");
								// The server's watchday is in seconds and is turned into
								// milliseconds here.
								nwatchday *= 1000; // java的单位机毫秒
								curpage = result.optInt("page");
								// Only a page-1 reply updates the totals, so later pages keep the
								// first values.
								if (curpage == 1) {// 第一页，此数据有效
									todaymoney = result
											.optString("todaymoney");
									yesterdaymoney = result
											.optString("yesterdaymoney");
									sixdaymoney = result
											.optString("sixdaymoney");
									monthmoney = result
											.optString("monthmoney");
									yearmoney = result.optString("yearmoney");
									lastyearmoney = result
											.optString("lastyearmoney");
								}
								// Clamped after the page-1 check: a reply with no "page" (0)
								// counts as page 1 for paging and refreshData but stores no
								// totals.
								if (curpage < 1) {
									curpage = 1;
								}
								// A fresh load clears both the list and the report map; load-more
								// adds to both, and a report with a key already present replaces
								// the earlier one.
								if (!ismore) {
									dataSource.clear();
									hotelReportMoneyDict.clear();
								}
								JSONArray todaydatas = result
										.optJSONArray("today");
								if (todaydatas != null && todaydatas.length() > 0) {
									for (int i = 0; i < todaydatas.length(); i++) {
										JSONObject json = todaydatas
												.optJSONObject(i);
										HotelReport hd = new HotelReport();
										// Each report is filed under its own hid, so its amount
										// shows on whichever hotel row has that id.
										hd.fromJson(json);
										String key = String.format("hid_%d",
												hd.hid);
										hotelReportMoneyDict.put(key, hd);
									}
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
								// Fewer than 20 hotels, or no array, ends paging.
								if (hotels == null || hotels.length() < 20) {// 不足一页（20条）时没有更多数据
									canloadmore = false;
								}
								// Runs after both the reports and the hotels are in place, so the
								// rows bind with their amounts.
								refreshData();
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
