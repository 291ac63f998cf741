package com.pelmevex.zozo.activity.magicBox;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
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
import com.pelmevex.zozo.model.hezi.GoodsShort;
import com.pelmevex.zozo.model.hezi.HotelGoods;
import com.pelmevex.zozo.model.hezi.HotelReport;
import com.pelmevex.zozo.model.hezi.HotelShort;
import com.pelmevex.zozo.model.hezi.ReportExcelLine;
import com.pelmevex.zozo.model.hezi.ReportExcelModel;
import com.pelmevex.zozo.view.TableRowTextView;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 销量信息界面, hotelid>0 时只查看单个酒店的信息
 */
public class F9_Hz_SaleActivity extends BackActivity {
	public static final String EXTRA_HID = "hid";

	/**
	 * Starts false, so a newly created activity begins in the not-loading state.
	 */
	private boolean isLoading = false;
	
	private int hotelid;
	/**
	 * Starts at 0 and is a long rather than an int, so it holds no day value until something
	 * assigns one.
	 */
	private long nwatchday = 0;

	//hid.hid = [hotelgoods]
	private Map<String, ArrayList<HotelGoods>> hotelGoodsDict;
	private Map<String, HotelReport> hotelReportMoneyDict; //key=hid_type_day
	private Map<String, HotelReport> hotelReportGoodsDict; //key=hid_type_day_gid
	private Map<String, HotelShort> hotelDict; //key=hid_${hid}
	private Map<String, GoodsShort> goodsDict; //key=gid_${gid}

	private ArrayList<ReportExcelModel> dataSource;
	private LinearLayout excelwrapper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f9_hz_activity_sale);
		hotelid = getIntent().getIntExtra(EXTRA_HID, 0);
		setTitle("销量信息");

		hotelGoodsDict = new HashMap<String, ArrayList<HotelGoods>>();
		hotelReportMoneyDict = new HashMap<String, HotelReport>();
		hotelReportGoodsDict = new HashMap<String, HotelReport>();
		hotelDict = new HashMap<String, HotelShort>();
		goodsDict = new HashMap<String, GoodsShort>();
		dataSource = new ArrayList<ReportExcelModel>();
		excelwrapper = (LinearLayout) findViewById(R.id.gridwrapper);

		doHeziWebUpdate();
	}

	private void refreshData() {
		dataSource.clear();
		calc_huizong();
		calc_hoteldata();
		drawView();
	}

	// 销售额汇总: 本月和今年的记录不含今日, 故加上今日
	private void calc_huizong() {
		if (nwatchday <= 0L) return;

		BigDecimal jintian = new BigDecimal("0.00");
		BigDecimal zuori = new BigDecimal("0.00");
		BigDecimal benzhou = new BigDecimal("0.00");
		BigDecimal month = new BigDecimal("0.00");
		BigDecimal year = new BigDecimal("0.00");

		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMM");
		int ymd_jintian = Helper.string2int(sdf1.format(new Date(nwatchday)));
		int ymd_month = Helper.string2int(sdf2.format(new Date(nwatchday)));
		int ymd_zuori = Helper.string2int(sdf1.format(new Date(nwatchday - 86400000L))); // 昨日
		int ymd_benzhou = Helper.string2int(sdf1.format(new Date(nwatchday - 518400000L))); // 六天前

		for (HotelReport hotelReport : hotelReportMoneyDict.values()) {
			if (hotelReport.type == 0) { // 天
				if (hotelReport.day == ymd_jintian) {
					jintian = jintian.add(new BigDecimal(hotelReport.money));
				} else if (hotelReport.day == ymd_zuori) {
					zuori = zuori.add(new BigDecimal(hotelReport.money));
				}
				if (hotelReport.day >= ymd_benzhou) {
					benzhou = benzhou.add(new BigDecimal(hotelReport.money));
				}
			} else if (hotelReport.type == 1) { // 月
				if (hotelReport.day == ymd_month) {
					month = month.add(new BigDecimal(hotelReport.money));
				}
			} else if (hotelReport.type == 2) { // 年
				year = year.add(new BigDecimal(hotelReport.money));
			}
		}
		month = month.add(jintian);
		year = year.add(jintian);

		ReportExcelModel tableData = new ReportExcelModel();
		ReportExcelLine line = new ReportExcelLine();
		line.textArray.add("销售额汇总");
		tableData.addALine(line);

		line = new ReportExcelLine();
		line.textArray.add(getCharSequenceBuilder("今日", 0, 2, Color.BLUE));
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

	// 每个酒店: 商品的今日和本月 数量/金额
	private void calc_hoteldata() {
		if (nwatchday <= 0L) return;

		int ymd_jintian = Helper.string2int(new SimpleDateFormat("yyyyMMdd").format(new Date(nwatchday)));
		int ymd_month = Helper.string2int(new SimpleDateFormat("yyyyMM").format(new Date(nwatchday)));

		for (HotelShort hotel : hotelDict.values()) {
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

			ArrayList<HotelGoods> hotelGoodsList = hotelGoodsDict.get(String.format("hid.%d", hotel.hid));
			if (hotelGoodsList != null && hotelGoodsList.size() > 0) {
				for (HotelGoods hotelGoods : hotelGoodsList) {
					GoodsShort goods = goodsDict.get(String.format("gid_%d", hotelGoods.gid));
					if (goods == null) continue;

					line = new ReportExcelLine();
					line.textArray.add(goods.shortname);

					BigDecimal jintian_money = new BigDecimal("0.00");
					int jintian_count = 0;
					HotelReport day = hotelReportGoodsDict.get(String.format("%d_%d_%d_%d", hotel.hid, 0, ymd_jintian, hotelGoods.gid));
					if (day != null) {
						line.textArray.add(String.format("%d/%s", day.sum, day.money));
						jintian_count = day.sum;
						jintian_money = new BigDecimal(day.money);
					} else {
						line.textArray.add("0/0.00");
					}
					jintian_countsum += jintian_count;
					jintian_heji = jintian_heji.add(jintian_money);

					int month_count = jintian_count;
					BigDecimal month_money = jintian_money;
					HotelReport mon = hotelReportGoodsDict.get(String.format("%d_%d_%d_%d", hotel.hid, 1, ymd_month, hotelGoods.gid));
					if (mon != null) {
						month_count += mon.sum;
						month_money = month_money.add(new BigDecimal(mon.money));
					}
					line.textArray.add(String.format("%d/%.2f", month_count, month_money.doubleValue()));
					month_countsum += month_count;
					month_heji = month_heji.add(month_money);

					tableData.addALine(line);
				}

				// 合计
				line = new ReportExcelLine();
				line.textArray.add(getCharSequenceBuilder("合计", 0, 2, Color.BLUE));
				String str = String.format("%d/%.2f", jintian_countsum, jintian_heji.doubleValue());
				line.textArray.add(getCharSequenceBuilder(str, 0, str.length(), Color.BLUE));
				str = String.format("%d/%.2f", month_countsum, month_heji.doubleValue());
				line.textArray.add(getCharSequenceBuilder(str, 0, str.length(), Color.BLUE));
				tableData.addALine(line);
			} else {
				line = new ReportExcelLine();
				line.textArray.add("无商品");
				line.textArray.add("0/0.00");
				line.textArray.add("0/0.00");
				tableData.addALine(line);
			}
			dataSource.add(tableData);
		}
	}

	//绘制表格
	private void drawView() {
		int height = (int) (40 * getResources().getDisplayMetrics().density + 0.5f);
		LayoutInflater inflater = LayoutInflater.from(this);

		int index = 0;
		for (ReportExcelModel itemModel : dataSource) {
			boolean first = true;
			for (ReportExcelLine item : itemModel.datas) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
				View tableRowView = inflater.inflate(R.layout.table_excel_cell, excelwrapper, false);
				TableRowTextView aRow = (TableRowTextView) tableRowView.findViewById(R.id.tableRow);
				if (item.bgMap.size() > 0) {
					aRow.setBgColorMap(item.bgMap);
				}
				aRow.setTextList(item.textArray);
				//非第一个section的首行加上间距
				if (first && index > 0) {
					layoutParams.topMargin = Helper.dip2px(this, 15);
				}
				excelwrapper.addView(tableRowView, layoutParams);
				first = false;
			}
			index++;
		}
	}

	private SpannableStringBuilder getCharSequenceBuilder(String text, int start, int end, int color) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new AbsoluteSizeSpan(color, false), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	private void doHeziWebUpdate() {
		if (isLoading) return;
		isLoading = true;
		showProgressBar(true);

		HashMap<String, Object> params_get = new HashMap<String, Object>();
		if (hotelid > 0) {
			params_get.put("type", "reportjxsonemoney");
			params_get.put("hotel", hotelid);
		} else {
			params_get.put("type", "reportmoney");
		}
		params_get.put("phone", Login.instance().phone);
		long lt = System.currentTimeMillis() / 1000;
		params_get.put("time", lt);
		params_get.put("platform", "android");
		String curVersionCode;
		try {
			curVersionCode = "" + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			curVersionCode = "60";
		}
		params_get.put("version", curVersionCode);
		String _estr = "phone=" + Login.instance().phone + "&time=" + lt + "&salt=SALT_PLACEHOLDER";
		params_get.put("seccode", ZzcryptWrapper.instance().make_crypt_ec_m(_estr));
		Log.e("[ZOZO]", "params_get: " + params_get.toString());
		WebMgr.instance().request_HeziReportWithZip(params_get, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int errno) {
				isLoading = false;
				showProgressBar(false);
				if (errno != 0) return;
				int status = json.optInt("status");
				if (status == 1) {
					// watchday 为秒
					nwatchday = json.optLong("watchday") * 1000L;
					hotelGoodsDict.clear();
					hotelReportMoneyDict.clear();
					hotelReportGoodsDict.clear();
					hotelDict.clear();
					goodsDict.clear();

					JSONArray hotelgoods = json.optJSONArray("hotelgoods");
					for (int i = 0; hotelgoods != null && i < hotelgoods.length(); i++) {
						HotelGoods hg = new HotelGoods();
						hg.fromJson(hotelgoods.optJSONObject(i));
						addGoods(hg.hid, hg.gid, hg);
					}

					// 今日: 同一酒店的各商品金额合计
					JSONArray today = json.optJSONArray("today");
					for (int i = 0; today != null && i < today.length(); i++) {
						HotelReport hr = new HotelReport();
						hr.fromJson(today.optJSONObject(i));
						String key = String.format("%d_%d_%d", hr.hid, hr.type, hr.day);
						HotelReport old = hotelReportMoneyDict.get(key);
						if (old != null) {
							HotelReport sum = new HotelReport();
							sum.hid = old.hid;
							sum.type = old.type;
							sum.day = old.day;
							sum.sum = old.sum + hr.sum;
							sum.money = new BigDecimal(old.money).add(new BigDecimal(hr.money)).toString();
							hotelReportMoneyDict.put(key, sum);
						} else {
							hotelReportMoneyDict.put(key, hr);
						}
						hotelReportGoodsDict.put(String.format("%d_%d_%d_%d", hr.hid, hr.type, hr.day, hr.gid), hr);
						addGoods(hr.hid, hr.gid, null);
					}

					// 总金额
					JSONArray hmoney = json.optJSONArray("hmoney");
					for (int i = 0; hmoney != null && i < hmoney.length(); i++) {
						HotelReport hr = new HotelReport();
						hr.fromJson(hmoney.optJSONObject(i));
						hotelReportMoneyDict.put(String.format("%d_%d_%d", hr.hid, hr.type, hr.day), hr);
					}

					// 商品金额
					JSONArray hgmoney = json.optJSONArray("hgmoney");
					for (int i = 0; hgmoney != null && i < hgmoney.length(); i++) {
						HotelReport hr = new HotelReport();
						hr.fromJson(hgmoney.optJSONObject(i));
						hotelReportGoodsDict.put(String.format("%d_%d_%d_%d", hr.hid, hr.type, hr.day, hr.gid), hr);
						addGoods(hr.hid, hr.gid, null);
					}

					JSONArray hotel = json.optJSONArray("hotel");
					for (int i = 0; hotel != null && i < hotel.length(); i++) {
						HotelShort hs = new HotelShort();
						hs.fromJson(hotel.optJSONObject(i));
						hotelDict.put(String.format("hid_%d", hs.hid), hs);
					}

					JSONArray goods = json.optJSONArray("goods");
					for (int i = 0; goods != null && i < goods.length(); i++) {
						GoodsShort gs = new GoodsShort();
						gs.fromJson(goods.optJSONObject(i));
						goodsDict.put(String.format("gid_%d", gs.gid), gs);
					}

					refreshData();
				} else if (status == 7001 || status == 7002) {
					showMiddleToast(R.string.error_notauth);
				} else if (status == 7020) {
					showMiddleToast("您没有可供查看的酒店。");
				} else {
					showMiddleToast(R.string.error_network_error);
				}
			}

			@Override
			public void done() {
			}
		});
	}

	/**
	 * Adds gid to the hotel's goods list once. Goods seen only in sales records (hg null) are
	 * added only to a list that hotelgoods started.
	 */
	private void addGoods(int hid, int gid, HotelGoods hg) {
		String hidChar = String.format("hid.%d", hid);
		ArrayList<HotelGoods> list = hotelGoodsDict.get(hidChar);
		if (list == null) {
			if (hg == null) return;
			list = new ArrayList<HotelGoods>();
			hotelGoodsDict.put(hidChar, list);
		}
		if (gid <= 0 && hg == null) return;
		for (HotelGoods item : list) {
			if (item.gid == gid) return;
		}
		if (hg == null) {
			hg = new HotelGoods();
			hg.hid = hid;
			hg.gid = gid;
			Log.e("[ZOZO]", String.format("发现销售记录中有未授权商品：hid=%d, gid=%d", hid, gid));
		}
		list.add(hg);
	}
}
