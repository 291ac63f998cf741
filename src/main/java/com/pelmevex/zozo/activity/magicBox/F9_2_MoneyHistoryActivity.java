/*
 * Shows the logged-in user's money records as a paged list that fetches the next page when its
 * last row is drawn. sendRequest builds a signed request. Its callback fills dataSource, moves
 * lastid to the last record's rid, and uses the page size to decide whether more pages may exist.
 * HistAdapter renders dataSource and calls loadMore from getView, which goes ahead only when
 * nothing is loading and the previous page was full.
 */
package com.pelmevex.zozo.activity.magicBox;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.hezi.BuhuoMoneyRecord;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class F9_2_MoneyHistoryActivity extends BaseActivity {
	private ListView  	histListView;
	private View blankLayout;
	private List<BuhuoMoneyRecord> dataSource = new ArrayList<BuhuoMoneyRecord>();
	boolean bCanLoadMore = false;
	boolean isLoading = false;
	boolean willLoadMore = false;
	/**
	 * A page holding at least this many records is taken to mean another page may follow.
	 */
	private int MAGIC_NUM = 20;
	private HistAdapter adapter;
	/**
	 * rid of the last loaded record, sent as lastid when loading more; a refresh sends 0 instead.
	 */
	private int lastid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f9_2_activity_money_history);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("资金明细");

		histListView = (ListView) findViewById(R.id.histlist);
		blankLayout = findViewById(R.id.layout_no_data);
		adapter = new HistAdapter(this);
		histListView.setAdapter(adapter);

		sendRequest();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	

	private void setBlankLayout() {
		if (blankLayout != null) {
			if (dataSource.size() == 0) {
				blankLayout.setVisibility(View.VISIBLE);
			} else {
				blankLayout.setVisibility(View.GONE);
			}
		}
	}

	public void loadMore() {
		// Skips when a request is in flight or the last page was short or empty, so redrawing the
		// last row does not queue requests.
		if (isLoading || !bCanLoadMore) {
			return;
		}
		willLoadMore = true;
		sendRequest();
	}

	private void sendRequest() {
		if (isLoading) {
			return;
		}
		isLoading = true;
		showProgressBar(true);

		HashMap<String, Object> params = new HashMap<String, Object>();
		
		params.put("type", "buhuomoneyrecord");
		params.put("phone", Login.instance().phone);
		// Unix time in seconds; the same value goes into the time parameter and into the seccode
		// input.
		long timestamp = System.currentTimeMillis() / 1000;
		params.put("time", timestamp);
		
		params.put("platform", "android");
		// Fallback sent as version when the package info lookup throws.
		String curVersionCode = "60";
		try {
			curVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + "";
			Log.e("[ZOZO]", "curVersionCode:  " + curVersionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		params.put("version", curVersionCode);
		// ZzcryptWrapper computes seccode from the phone, the same timestamp and a salt, joined in
		// this query-string form.
		String keyArg = "phone=" + Login.instance().phone
				+ "&time=" + timestamp
				+ "&salt=" + "SECCODE_SALT_PLACEHOLDER";
		String seccode = ZzcryptWrapper.instance().make_crypt_ec_m(keyArg);
		params.put("seccode", seccode);
		

		// 发送
		if (willLoadMore) {
			params.put("lastid", lastid);
		} else {
			params.put("lastid", 0);
		}

		Log.d("[ZOZO]", "PARAM:" + params.toString());
		WebMgr.instance().request_HeziReportWithZip(params,
				new WebMgrCompletion() {
					@Override
					public void parseJson(JSONObject json, int error) {
						isLoading = false;
						showProgressBar(false);
						if (error == 0) {
							int status = json.optInt("status");
							Log.d("[ZOZO]",
									"sendRequest:" + json.toString());

							if (status == 1) {
								JSONArray arr = json.optJSONArray("data");
								if (arr != null && arr.length() > 0) {
									// 解析
									if (!willLoadMore) { // 当刷新数据时
										dataSource.clear();
									}
									for (int i = 0; i < arr.length(); ++i) {
										JSONObject item = arr.optJSONObject(i);
										if (item != null) {
											BuhuoMoneyRecord record = new BuhuoMoneyRecord();
											record.fromJson(item);
											dataSource.add(record);
										}
									}
									lastid = dataSource.get(dataSource.size()-1).rid ;
									// 是否还有更多
									if (arr.length() >= MAGIC_NUM) {
										bCanLoadMore = true; 				// 返回数量达到每页数量，可能还有下一页
									} else {
										bCanLoadMore = false;	// 当请求数量小于查询数量 ，没有下一页了
									}

									// 通知更新新
									adapter.notifyDataSetChanged();
								} else { // 没有数据时
									bCanLoadMore = false;
								}
							} else {
								showMiddleToast(R.string.pay_query_moneyhist_failed) ;
							}
							// Runs after every response with error 0, failures included, so the
							// empty-data view follows the current list size.
							setBlankLayout(); // 设置提示数据为空
						}
					}

					@Override
					public void done() {
						

					}
				});
	}

	private class HistAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater = null;
		private Context ctx;

		public HistAdapter(Context c) {
			ctx = c;
			mLayoutInflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			if (dataSource == null)
				return 0;
			return dataSource.size();
		}

		@Override
		public Object getItem(int i) {
			if (i < getCount() && i >= 0)
				return dataSource.get(i);
			return null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AFViewHolder holder;
			BuhuoMoneyRecord record = dataSource.get(position);
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.f8_2_hist_item, parent, false);
				holder = new AFViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.info = (TextView) convertView.findViewById(R.id.info);
				convertView.setTag(holder);
			} else {
				holder = (AFViewHolder) convertView.getTag();
			}

		
			// Times arrive in seconds; 1000L makes the product a long before getTimeFull receives
			// it as milliseconds.
			holder.time.setText(Global.getTimeFull(record.time * 1000L));	
			// money is in hundredths. For dir 0, 1250 shows as "+ ¥12.50" in green under the 补货
			// title and the goods name. Any other dir shows "- ¥12.50" under 提现.
			double money = (double)record.money / 100.0;
			String showMoneyStr = "";
			if (record.dir == 0) {
				holder.title.setText("补货--" + record.goods);
				showMoneyStr = String.format("+ ¥%.2f", money);
				holder.info.setTextColor(getResources().getColor(R.color.font_green));
			} else {
				holder.title.setText("提现");
				showMoneyStr = String.format("- ¥%.2f", money);
				holder.info.setTextColor(getResources().getColor(R.color.menu_normal_color));
			}
			holder.info.setText(showMoneyStr);
			
			// True only for the last row, so scrolling to the bottom asks loadMore for the next
			// page.
			if (dataSource.size() - position <= 1) {   
				loadMore();
			}
			
			return convertView;
		}

	}

	/**
	 * Keeps the row's three TextViews in the view tag, so recycled rows skip findViewById.
	 */
	static class AFViewHolder {
		TextView title, time, info;
	}

}
