/*
 * Shows a sales report screen: it requests report data from a web service once the view is
 * created, fills five lookup maps from the JSON answer and then turns them into text tables drawn
 * as rows in a LinearLayout. doHeziWebUpdate builds the signed request, and its callback clears
 * and refills the maps and calls refreshData. refreshData rebuilds dataSource, first with one
 * summary table from calc_huizong, then with one table per hotel from calc_hoteldata, and drawView
 * inflates one row view per table line. Both calc methods need nwatchday, which only a successful
 * answer sets, and build nothing while it is still zero.
 */
package com.pelmevex.zozo.fragment;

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
import android.widget.LinearLayout;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.hezi.GoodsShort;
import com.pelmevex.zozo.model.hezi.HotelGoods;
import com.pelmevex.zozo.model.hezi.HotelReport;
import com.pelmevex.zozo.model.hezi.HotelShort;
import com.pelmevex.zozo.model.hezi.ReportExcelLine;
import com.pelmevex.zozo.model.hezi.ReportExcelModel;
import com.pelmevex.zozo.view.TableRowTextView;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class F9_Hz_SaleFragment extends BaseFragment {

	/**
	 * Goods per hotel, keyed "hid.<hid>"; within one list each gid appears once, because every add
	 * first checks the list for that gid.
	 */
	private Map<String, ArrayList<HotelGoods>> hotelGoodsDict;
	/**
	 * Per-hotel money reports keyed "<hid>_<type>_<day>", with no gid; several goods rows of the
	 * same hotel and day fold into one entry here.
	 */
	private Map<String, HotelReport> hotelReportMoneyDict;
	/**
	 * Per-goods reports keyed "<hid>_<type>_<day>_<gid>"; calc_hoteldata builds the same key
	 * format to look rows up.
	 */
	private Map<String, HotelReport> hotelReportGoodsDict;
	/**
	 * Hotels keyed "hid_<hid>"; this underscore form differs from the dot form used by
	 * hotelGoodsDict, and calc_hoteldata formats the dot form itself.
	 */
	private Map<String, HotelShort> hotelDict;
	private Map<String, GoodsShort> goodsDict;

	/**
	 * One model per drawn table: the summary first, then one per hotel.
	 */
	private ArrayList<ReportExcelModel> dataSource;

	private LinearLayout excelwrapper;

	/**
	 * Blocks a second request while one is pending; only the response callback sets it back to
	 * false.
	 */
	private boolean isLoading = false;

	/**
	 * Report day in milliseconds, taken from the server's seconds; zero until a successful answer
	 * arrives.
	 */
	private long nwatchday = 0L;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The maps are created once per fragment instance; the response handler clears and refills
		// them, so they survive a view being recreated.
		hotelGoodsDict = new HashMap<String, ArrayList<HotelGoods>>();
		hotelReportMoneyDict = new HashMap<String, HotelReport>();
		hotelReportGoodsDict = new HashMap<String, HotelReport>();
		hotelDict = new HashMap<String, HotelShort>();
		goodsDict = new HashMap<String, GoodsShort>();
		dataSource = new ArrayList<ReportExcelModel>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.f9_hz_fragment_sale, container, false);

		excelwrapper = (LinearLayout)view.findViewById(R.id.gridwrapper);

		// Each new view starts a fresh request, unless the isLoading guard is still set.
		doHeziWebUpdate();

		return view;
	}

	private void refreshData() {

		// Clearing first stops a second answer from stacking tables on top of the old ones in
		// dataSource.
		dataSource.clear();

		calc_huizong();
		calc_hoteldata();

		drawView();
	}

	private void calc_huizong() {

		// Without a report day no date keys can be built, so no summary table is added.
		if( nwatchday <= 0L ) return;

		// 金额汇总
		BigDecimal jintian = new BigDecimal("0.00");
		BigDecimal zuori = new BigDecimal("0.00");
		BigDecimal benzhou = new BigDecimal("0.00");
		BigDecimal month = new BigDecimal("0.00");
		BigDecimal year = new BigDecimal("0.00");

		java.text.SimpleDateFormat sdf1 = new java.text.SimpleDateFormat("yyyyMMdd");
		java.text.SimpleDateFormat sdf2 = new java.text.SimpleDateFormat("yyyyMM");
		java.util.Date nwatchday_date = new Date(nwatchday);
		// Dates become yyyyMMdd integers, so numeric order matches calendar order and the >= test
		// below works on plain ints.
		int ymd_jintian = Helper.string2int(sdf1.format(nwatchday_date));
		int ymd_month = Helper.string2int(sdf2.format(nwatchday_date));
		// 86400000 ms is one day, so this is the day before the report day.
		Date zuori_date = new Date(nwatchday - 86400000L); // 昨日
		// 518400000 ms is six days; counting the report day itself, the ">= ymd_benzhou" test
		// covers seven days.
		Date benzhou_date = new Date(nwatchday - 518400000L); // 六天前
		int ymd_zuori = Helper.string2int(sdf1.format(zuori_date));
		int ymd_benzhou = Helper.string2int(sdf1.format(benzhou_date));

		for (String key : hotelReportMoneyDict.keySet()) {

			HotelReport hotelReport = hotelReportMoneyDict.get(key);
			if( hotelReport == null ) continue;
			// Day reports count toward the daily figures; a report dated today or yesterday also
			// adds to the seven-day sum.
			if( hotelReport.type == 0 ) { // 天

				if( hotelReport.day == ymd_jintian ) {

					jintian = jintian.add(new BigDecimal(hotelReport.money));
				} else if( hotelReport.day == ymd_zuori ) {

					zuori = zuori.add(new BigDecimal(hotelReport.money));
				}

				// 本周
				if( hotelReport.day >= ymd_benzhou ) {

					benzhou = benzhou.add(new BigDecimal(hotelReport.money));
				}
			} else if( hotelReport.type == 1 ) {// 月

				// Month reports are compared with the yyyyMM integer, so only the report day's
				// month counts.
				if( hotelReport.day == ymd_month ) {
					month = month.add(new BigDecimal(hotelReport.money));
				}

				Log.d("[ZOZO]", "month:" + hotelReport.day + " money="+hotelReport.money+" ymd_month="+ymd_month);
			} else if( hotelReport.type == 2 ) { // 年
				// Year reports are summed without checking their day field.
				year = year.add(new BigDecimal(hotelReport.money));
			}
		}

		// 本月 = month + jintian，今年 = year + jintian
		month = month.add(jintian);
		year = year.add(jintian);

		// Each table's first line is its title; every later line pairs a label with an amount.
		ReportExcelModel tableData = new ReportExcelModel();

		ReportExcelLine line = new ReportExcelLine();
		line.textArray.add("销售额汇总");
		tableData.addALine(line);

		line = new ReportExcelLine();

		line.textArray.add(getCharSequenceBuilder("今日", 0, 2, Color.BLUE));

		// The whole amount string, not just the number, is coloured red because the span runs from
		// 0 to str.length().
		String str = String.format("%.2f 元", jintian.doubleValue());
		line.textArray.add(getCharSequenceBuilder(str, 0, str.length(), Color.RED));

		tableData.addALine(line);

		line = new ReportExcelLine();
		line.textArray.add("昨日"); line.textArray.add(String.format("%.2f 元", zuori.doubleValue()));
		tableData.addALine(line);

		line = new ReportExcelLine();
		line.textArray.add("七日"); line.textArray.add(String.format("%.2f 元", benzhou.doubleValue()));
		tableData.addALine(line);

		line = new ReportExcelLine();
		line.textArray.add("本月"); line.textArray.add(String.format("%.2f 元", month.doubleValue()));
		tableData.addALine(line);

		line = new ReportExcelLine();
		line.textArray.add("今年"); line.textArray.add(String.format("%.2f 元", year.doubleValue()));
		tableData.addALine(line);

		dataSource.add(tableData);
	}

	private void calc_hoteldata() {

		if (nwatchday <= 0L)
			return;

		java.text.SimpleDateFormat sdf1 = new java.text.SimpleDateFormat("yyyyMMdd");
		java.text.SimpleDateFormat sdf2 = new java.text.SimpleDateFormat("yyyyMM");
		java.util.Date nwatchday_date = new Date(nwatchday);
		int ymd_jintian = Helper.string2int(sdf1.format(nwatchday_date));
		int ymd_month = Helper.string2int(sdf2.format(nwatchday_date));

		// HashMap key order decides the order of hotel tables, not the order the server sent.
		for (String key : hotelDict.keySet()) {

			HotelShort hotel = hotelDict.get(key);

			// Per-hotel table: title with the short name, a yellow header row, one row per known
			// goods item, then a total row.
			ReportExcelModel tableData = new ReportExcelModel();

			ReportExcelLine line = new ReportExcelLine();
			line.textArray.add(hotel.shortname);
			tableData.addALine(line);

			line = new ReportExcelLine();
			line.textArray.add("商品");
			line.textArray.add("今日");
			line.textArray.add("本月");
			line.bgMap.put(0, Color.YELLOW);
			line.bgMap.put(1, Color.YELLOW);
			line.bgMap.put(2, Color.YELLOW);
			tableData.addALine(line);

			BigDecimal jintian_heji = new BigDecimal("0.00");
			BigDecimal month_heji = new BigDecimal("0.00");
			int jintian_countsum = 0;
			int month_countsum = 0;

			boolean isValid = false;
			// Must match the "hid.%d" key used when hotelGoodsDict was filled, or every hotel
			// would show "无商品".
			String hidChar = String.format("hid.%d", hotel.hid);
			ArrayList<HotelGoods> hotelGoodsList = hotelGoodsDict.get(hidChar);
			if (hotelGoodsList != null && hotelGoodsList.size() > 0) {

				// Set whenever the list is non-empty, even if every item is skipped below; the
				// total row then reads 0/0.00.
				isValid = true;
				for (HotelGoods hotelGoods : hotelGoodsList) {

					String gidChar = String.format("gid_%d", hotelGoods.gid);
					GoodsShort goods = goodsDict.get(gidChar);
					// Goods without an entry in goodsDict get no row and add nothing to the
					// totals.
					if (goods == null)
						continue;

					line = new ReportExcelLine();
					line.textArray.add(goods.shortname);

					BigDecimal jintian_money = new BigDecimal("0.00");
					int jintian_count = 0;

					// 该商品的日销售金额
					String day_hgidChar = String.format("%d_%d_%d_%d", hotel.hid, 0, ymd_jintian, hotelGoods.gid);
					// Day reports use type 0 and the yyyyMMdd key, matching the key built while
					// parsing "today" and "hgmoney".
					HotelReport hotelReport_day = hotelReportGoodsDict.get(day_hgidChar);
					if (hotelReport_day != null) {

						// The day cell shows the server's money string as is, while the month
						// cells are rounded with %.2f.
						String strr = String.format("%d/%s", hotelReport_day.sum, hotelReport_day.money);
						line.textArray.add(strr);

						jintian_count = hotelReport_day.sum;
						jintian_money = new BigDecimal(hotelReport_day.money);

						jintian_countsum += hotelReport_day.sum;

						jintian_heji = jintian_heji.add(jintian_money);
					} else {
						line.textArray.add("0/0.00");
					}

					// 该商品的月销售金额
					String month_hgidChar = String.format("%d_%d_%d_%d", hotel.hid, 1, ymd_month, hotelGoods.gid);
					// Month reports use type 1 and the yyyyMM integer as the day part of the key.
					HotelReport hotelReport_month = hotelReportGoodsDict.get(month_hgidChar);
					if (hotelReport_month != null) {

						// The stored month figure is topped up with today's; e.g. month 10/100.00
						// plus today 3/30.00 shows 13/130.00.
						int month_count = jintian_count + hotelReport_month.sum;
						BigDecimal month_money = new BigDecimal(hotelReport_month.money).add(jintian_money);

						String strr = String.format("%d/%.2f", month_count, month_money.doubleValue());
						line.textArray.add(strr);

						month_countsum += month_count;

						month_heji = month_heji.add(month_money);
					} else {

						// With no month report the month cell repeats today's count and money,
						// which may be 0/0.00.
						String strr = String.format("%d/%.2f", jintian_count, jintian_money.doubleValue());
						line.textArray.add(strr);

						month_countsum += jintian_count;

						month_heji = month_heji.add(jintian_money);
					}

					tableData.addALine(line);
				}
			}

			if (isValid) {
				// 合计

				line = new ReportExcelLine();

				// The span of 0 to 2 covers exactly the two characters of "合计".
				line.textArray.add(getCharSequenceBuilder("合计", 0, 2, Color.BLUE));

				String str = String.format("%d/%.2f", jintian_countsum, jintian_heji.doubleValue());
				line.textArray.add(getCharSequenceBuilder(str, 0, str.length(), Color.BLUE));

				str = String.format("%d/%.2f", month_countsum, month_heji.doubleValue());
				line.textArray.add(getCharSequenceBuilder(str, 0, str.length(), Color.BLUE));

				tableData.addALine(line);
			} else {

				// Hotels with no goods list still get a placeholder row, so every hotel in
				// hotelDict produces a table.
				line = new ReportExcelLine();
				line.textArray.add("无商品");
				line.textArray.add("0/0.00");
				line.textArray.add("0/0.00");
				tableData.addALine(line);
			}

			dataSource.add(tableData);
		}
	}

	private void drawView() {

		int height_dp = 40;
		float scale = getResources().getDisplayMetrics().density;
		// dp to px with rounding: 40 dp at density 2.0 gives 80.5, cast to 80 px; at density 1.5
		// it gives 60 px.
		int line_height = (int) (height_dp * scale + 0.5f);
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());

		int i_row = 0;
		for(ReportExcelModel excelModel : dataSource) {
			
			boolean isFirst = true;
			for(ReportExcelLine excelLine : excelModel.datas) {
				
				LinearLayout.LayoutParams cellLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, line_height);
				View view2 = inflater.inflate(R.layout.table_excel_cell, excelwrapper, false);
				TableRowTextView cellView = (TableRowTextView)view2.findViewById(R.id.tableRow);
				// Only lines with colours set pass a map, so rows without colours keep the cell
				// view's default.
				if (excelLine.bgMap.size() > 0) {
                    cellView.setBgColorMap(excelLine.bgMap);
                }

				cellView.setTextList(excelLine.textArray);

				// Each table after the first gets a 15 dp gap above its first line, separating
				// tables visually.
				if (isFirst && i_row > 0) {
                    cellLayoutParams.topMargin = Helper.dip2px(getActivity(), 15);
                }

				// Rows are appended to excelwrapper; this method does not remove any rows already
				// there.
				excelwrapper.addView(view2, cellLayoutParams);

				isFirst = false;
			}
			
			i_row++;
		}
	}

	private SpannableStringBuilder getCharSequenceBuilder(String text, int startindex, int endindex, int color) {
		// The span covers startindex up to but not including endindex; EXCLUSIVE_EXCLUSIVE keeps
		// it from spreading to text inserted at either edge.
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		ssb.setSpan(new ForegroundColorSpan(color),
				startindex, endindex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置指定位置文字的前景色
		return ssb;
	}

	// ---------- http获取

	private void doHeziWebUpdate() {

		// Only one request at a time; the flag is cleared in parseJson.
		if (isLoading)
			return;
		isLoading = true;

		showProgressBar(true);

		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("type", "reportmoney");
		// F9_Hz_SaleActivity hands a hotel id ("hid") to show that one hotel.
		int hid = getArguments() == null ? 0 : getArguments().getInt("hid");
		// A positive hid from the arguments switches the request type and names that one hotel;
		// missing arguments give 0 and the default type.
		if (hid > 0) {
			params.put("type", "reportjxsonemoney");
			params.put("hotel", hid);
		}
		params.put("phone", Login.instance().phone);

		// The same seconds value goes into both "time" and the string signed for "seccode", so
		// they must come from this one variable.
		long timestamp = System.currentTimeMillis() / 1000;
		params.put("time", timestamp);
		params.put("platform", "android");

		String curversion = null;
		try {
			
			PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0);
			curversion = "" + packageInfo.versionCode;
			Log.e("[ZOZO]", "curVersionCode:  " + curversion);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// If the package info cannot be read, "60" is sent as the version instead.
			curversion = "60";
		}
		params.put("version", curversion);

		// The signed string combines phone and timestamp; the resulting seccode goes in with the
		// plain phone and time.
		String comb = "phone=" + Login.instance().phone + "&time=" + timestamp + "&salt=YOUR_API_SALT";

		String seccode = ZzcryptWrapper.instance().make_crypt_ec_m(comb);
		params.put("seccode", seccode);

		Log.e("[ZOZO]", String.format("params_get: %s", params.toString()));
		WebMgr.instance().request_HeziReportWithZip(params, new WebMgrCompletion() {
			@Override
			public void done() {}

			@Override
			public void parseJson(JSONObject json, int errcode) {
				// The flag and the progress bar are reset before the activity check, so a later
				// request can still run after a detached answer.
				isLoading = false;
				F9_Hz_SaleFragment.this.showProgressBar(false);
				// The screen may have been closed before the answer came.
				if (getActivity() == null) {
					return;
				}

				// A nonzero errcode ends here with no message and no change to the maps.
				if (errcode == 0) {

					Log.d("[ZOZO]", "hotel report json: " + json.toString());

					int status = json.optInt("status");
					if (status == 1) {

						// The server's watchday is in seconds; multiplying by 1000 turns it into
						// the milliseconds that Date expects.
						nwatchday = json.optLong("watchday");
						nwatchday *= 1000L;

						// 清除原有
						hotelGoodsDict.clear();
						// All five maps are emptied before parsing so nothing from an earlier
						// answer is mixed in.
						hotelReportGoodsDict.clear();
						hotelReportMoneyDict.clear();
						hotelDict.clear();
						goodsDict.clear();

						// 可见主体商品清单
						JSONArray hotelgoods = json.optJSONArray("hotelgoods");
						// Builds each hotel's goods list, skipping a gid the hotel's list already
						// holds.
						if (hotelgoods != null && hotelgoods.length() > 0) {

							int count = hotelgoods.length();
							for (int i = 0; i < count; i++) {

								JSONObject dic = hotelgoods.optJSONObject(i);

								HotelGoods hotelGoods = new HotelGoods();
								hotelGoods.fromJson(dic);

								String hidChar = String.format("hid.%d", hotelGoods.hid);
								ArrayList<HotelGoods> hotelGoodsList = hotelGoodsDict.get(hidChar);
								if (hotelGoodsList != null) {

									boolean isExisted = false;
									for (HotelGoods hg : hotelGoodsList) {

										if (hg.gid == hotelGoods.gid) {

											isExisted = true;
											break;
										}
									}

									if (isExisted == false) {

										hotelGoodsList.add(hotelGoods);
									}

								} else {

									hotelGoodsList = new ArrayList<HotelGoods>();
									hotelGoodsList.add(hotelGoods);
									hotelGoodsDict.put(hidChar, hotelGoodsList);
								}
							}
						}

						// 今日
						JSONArray today = json.optJSONArray("today");
						if (today != null && today.length() > 0) {

							int count = today.length();
							for (int i = 0; i < count; i++) {

								JSONObject dic = today.optJSONObject(i);

								HotelReport hotelReport = new HotelReport();
								hotelReport.fromJson(dic);

								String hgidChar = String.format("%d_%d_%d",
										hotelReport.hid, hotelReport.type, hotelReport.day);
								// Several "today" rows with the same hotel, type and day are
								// merged into a new report whose count and money are the sums,
								// e.g. 2/10.00 and 1/5.50 give 3/15.50.
								HotelReport oldHotelReport = hotelReportMoneyDict.get(hgidChar);
								if (oldHotelReport != null) {

									HotelReport hotelReportSum = new HotelReport();
									hotelReportSum.hid = oldHotelReport.hid;
									hotelReportSum.gid = oldHotelReport.gid;
									hotelReportSum.type = oldHotelReport.type;
									hotelReportSum.day = oldHotelReport.day;

									hotelReportSum.sum = oldHotelReport.sum + hotelReport.sum;

									BigDecimal money = new BigDecimal(oldHotelReport.money);
									money = money.add(new BigDecimal(hotelReport.money));
									hotelReportSum.money = money.toString();

									// The merged copy replaces the old entry, so the report
									// objects kept in hotelReportGoodsDict are not changed.
									hotelReportMoneyDict.remove(hgidChar);
									hotelReportMoneyDict.put(hgidChar, hotelReportSum);
								} else {
									hotelReportMoneyDict.put(hgidChar, hotelReport);
								}

								String hotelGoodshgidChar = String.format("%d_%d_%d_%d",
										hotelReport.hid, hotelReport.type,
										hotelReport.day, hotelReport.gid);
								// The per-goods entry keeps the single row; a later "hgmoney" row
								// with the same key replaces it.
								hotelReportGoodsDict.put(hotelGoodshgidChar, hotelReport);


								// 销售记录中的商品若不在清单中则补入
								String hidChar = String.format("hid.%d", hotelReport.hid);
								ArrayList<HotelGoods> hotelGoodsList = hotelGoodsDict.get(hidChar);
								// Goods that were sold but are missing from the list are added
								// with lid 0, but only for hotels that already have a list and
								// only for gid > 0.
								if (hotelGoodsList != null && hotelReport.gid > 0) {

									boolean isExisted = false;
									for (HotelGoods hg : hotelGoodsList) {

										if (hg.gid == hotelReport.gid) {

											isExisted = true;
											break;
										}
									}

									if (isExisted == false) {

										HotelGoods h = new HotelGoods();
										h.hid = hotelReport.hid;
										h.lid = 0;
										h.gid = hotelReport.gid;

										hotelGoodsList.add(h);

										Log.e("[ZOZO]", String.format("发现销售记录中有未授权商品：hid=%d, gid=%d", hotelReport.hid, hotelReport.gid));
									}
								}
							}
						}


						// 总金额
						JSONArray hmoney = json.optJSONArray("hmoney");
						if (hmoney != null && hmoney.length() > 0) {

							int count = hmoney.length();
							for (int i = 0; i < count; i++) {

								JSONObject dic = hmoney.optJSONObject(i);

								HotelReport hotelReport = new HotelReport();
								hotelReport.fromJson(dic);

								String hgidChar = String.format("%d_%d_%d",
										hotelReport.hid, hotelReport.type,
										hotelReport.day);

								// put replaces any "today" total stored under the same
								// hid/type/day key.
								hotelReportMoneyDict.put(hgidChar, hotelReport);
							}
						}


						// 商品金额
						JSONArray hgmoney = json.optJSONArray("hgmoney");
						if (hgmoney != null && hgmoney.length() > 0) {

							int count = hgmoney.length();
							for (int i = 0; i < count; i++) {

								JSONObject dic = hgmoney.optJSONObject(i);

								HotelReport hotelReport = new HotelReport();
								hotelReport.fromJson(dic);

								String hgidChar = String.format("%d_%d_%d_%d",
										hotelReport.hid, hotelReport.type,
										hotelReport.day, hotelReport.gid);
								// Per-goods totals are stored under the four-part key used by
								// calc_hoteldata.
								hotelReportGoodsDict.put(hgidChar, hotelReport);


								// 销售记录中的商品若不在清单中则补入
								String hidChar = String.format("hid.%d", hotelReport.hid);
								ArrayList<HotelGoods> hotelGoodsList = hotelGoodsDict.get(hidChar);
								// Same top-up rule as for "today": sold goods missing from an
								// existing hotel list are appended.
								if (hotelGoodsList != null && hotelReport.gid > 0) {

									boolean isExisted = false;
									for (HotelGoods hg : hotelGoodsList) {

										if (hg.gid == hotelReport.gid) {

											isExisted = true;
											break;
										}
									}

									if (isExisted == false) {

										HotelGoods h = new HotelGoods();
										h.hid = hotelReport.hid;
										h.lid = 0;
										h.gid = hotelReport.gid;

										hotelGoodsList.add(h);

										Log.e("[ZOZO]", String.format("发现销售记录中有未授权商品：hid=%d, gid=%d", hotelReport.hid, hotelReport.gid));
									}
								}
							}
						}


						// 酒店
						JSONArray hotel = json.optJSONArray("hotel");
						if (hotel != null && hotel.length() > 0) {

							int count = hotel.length();
							for (int i = 0; i < count; i++) {

								JSONObject dic = hotel.optJSONObject(i);

								HotelShort hotelshort = new HotelShort();
								hotelshort.fromJson(dic);

								// Only hotels listed in "hotel" get a table, whatever other arrays
								// mention.
								String hidChar = String.format("hid_%d", hotelshort.hid);
								hotelDict.put(hidChar, hotelshort);
							}
						}


						// 商品
						JSONArray goods = json.optJSONArray("goods");
						if (goods != null && goods.length() > 0) {

							int count = goods.length();
							for (int i = 0; i < count; i++) {

								JSONObject dic = goods.optJSONObject(i);

								GoodsShort goodsShort = new GoodsShort();
								goodsShort.fromJson(dic);

								String gidChar = String.format("gid_%d", goodsShort.gid);
								goodsDict.put(gidChar, goodsShort);
							}
						}

						// The tables are rebuilt only after every array is parsed, since
						// calc_hoteldata reads all five maps together.
						refreshData();
						return;
					} else if (status == 7001) {

						// A 7001 or 7002 status shows the same not-authorised message; the maps
						// keep the values just cleared and nothing is redrawn.
						F9_Hz_SaleFragment.this.showMiddleToast(R.string.error_notauth);
						return;
					} else if (status == 7002) {

						F9_Hz_SaleFragment.this.showMiddleToast(R.string.error_notauth);
						return;
					} else if (status == 7020) {

						F9_Hz_SaleFragment.this.showMiddleToast("您没有可供查看的酒店。");
						return;
					} else {

						// Any other status shows the network error message.
						F9_Hz_SaleFragment.this.showMiddleToast(R.string.error_network_error);
					}
				}
			}
		});
	}
}
