/*
 * Lets the user tick up to ten first-level industries and saves the choice. The incoming
 * "industry" extra is a comma-separated list of hids; each one is resolved to its first-level
 * name, and those names start out ticked. The ticked state lives in list, with one map per
 * first-level category. Saving expands each ticked category into all of its second-level hids,
 * joins them with commas, posts them through submitIndustry and returns the same string in the
 * result intent.
 */
package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.IndustryMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IndustrySelActivity3 extends BaseActivity {
	
	private ListView listview;
	private ArrayList<String> mainData;
	/**
	 * Each map uses keys built from the row's own index, e.g. row 4 stores "4data" for the name
	 * and "4boolean" for the ticked flag, so reads must use the index the map was stored at.
	 */
	private ArrayList<Map<Object, Object>> list = new ArrayList<Map<Object, Object>>();
	private ArrayList<Integer> selectedCodes = new ArrayList<Integer>();
	private ArrayList<String> industryList = new ArrayList<String>();
	private ArrayList<Boolean> listBoolean;
	private StringBuffer buffer;

	private Map<String, ArrayList<IndustryMgr.HangyeMapIndex>> secondLevelMap;
	private String industry;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_industry_sel3);
		
		industry = getIntent().getStringExtra("industry");
		
		if (industry != null && !industry.isEmpty()) {
			// Example: "12,15" is split into two hids, each resolved to its first-level name; two
			// hids in the same category add that name twice, which is harmless because only
			// contains() is used below.
			if (industry.contains(",")) {
				String[] array = industry.split(",");
				for (int i = 0; i < array.length; i++) {
					IndustryMgr.HangyeMapIndex d = IndustryMgr.instance(ZozoApp
							.getInstance().getApplicationContext()).getData(
							DataUtil.getInt(array[i]));
					industryList.add(d.big);
				}
			} else {
				IndustryMgr.HangyeMapIndex d = IndustryMgr.instance(
						ZozoApp.getInstance().getApplicationContext())
						.getData(DataUtil.getInt(industry));
				industryList.add(d.big);

			}
		}
		
		listBoolean = new ArrayList<Boolean>();
		mainData = IndustryMgr.instance(
				ZozoApp.getInstance().getApplicationContext()).firstLevelArray;

		secondLevelMap = IndustryMgr.instance(
				ZozoApp.getInstance().getApplicationContext()).secondLevelMap;
		// Rows are built in mainData order, so an index into list is also an index into mainData.
		for (int i = 0; i < mainData.size(); i++) {
			Map<Object, Object> map = new HashMap<Object, Object>();
			map.put(i + "data", mainData.get(i));
			if (industryList.contains(mainData.get(i))) {
				map.put(i + "boolean", true);
			} else {
				map.put(i + "boolean", false);
			}
			list.add(map);
		}
		initTitleBar();
		initView();

	}

	private void initView() {
		listview = (ListView) findViewById(R.id.mainlist);
		listview.setAdapter(adapter);
		
	}

	private void initTitleBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);

		titleBar.setLeftImageResource(R.drawable.title_back);
		titleBar.setLeftText("返回");
		titleBar.setLeftTextColor(Color.WHITE);

		titleBar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setTitle("行业选择");
		titleBar.setTitleColor(Color.WHITE);
		titleBar.setDividerColor(Color.GRAY);

		titleBar.setActionTextColor(Color.WHITE);
		titleBar.addAction(new TitleBar.TextAction("保存") {
			@Override
			public void performAction(View view) {
				
				for (int i = 0; i < list.size(); i++) {
					Map<Object, Object> map = list.get(i);
					String indus = (String) map.get(i + "data");
					boolean match = (Boolean) map.get(i + "boolean");
					if (match == true) {
						// Adds every second-level hid of a ticked category, so one tick can
						// contribute many codes.
						List<IndustryMgr.HangyeMapIndex> select = secondLevelMap.get(indus);
						for (int j = 0; j < select.size(); j++) {
							int code = select.get(j).hid;
							selectedCodes.add(code);
						}
					}

				}
				buffer = new StringBuffer();
				// With nothing ticked, a toast asks the user to choose and the screen stays open.
				if (selectedCodes.size() > 0) {
					for (int i = 0; i < selectedCodes.size(); i++) {
						if (i == 0) {
							buffer.append(selectedCodes.get(i));
						} else {
							buffer.append(",");
							buffer.append(selectedCodes.get(i));
						}

					}
					// Sends the request and then sets the result and finishes at once, without
					// waiting for the server's reply.
					submitIndustry(buffer.toString());
					Intent intent = new Intent();
					if (buffer.toString().isEmpty()) {
						intent.putExtra("industry", "");
					} else {
						intent.putExtra("industry", buffer.toString());
					}
					setResult(RESULT_OK, intent);
					finish();
				} else {
					showMiddleToast("请选择行业");
				}
				
			}
		});
		
	}

	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Map<Object, Object> map = list.get(position);
			// Inflates a fresh row on every call, ignoring convertView, so each bind builds a new
			// Holder.
			convertView = LayoutInflater.from(IndustrySelActivity3.this)
					.inflate(R.layout.industry_main_item2, null);
			final Holder holder = new Holder();
			holder.textView = (TextView) convertView.findViewById(R.id.title);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkbox);
			boolean match = (Boolean) map.get(position + "boolean");
			String indus = (String) map.get(position + "data");
			holder.textView.setText(indus);
			holder.checkBox.setChecked(match);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the on-screen checkbox and writes the toggled state to both the row's
					// map and the checkbox.
					boolean checked = holder.checkBox.isChecked();
					if (checked) {
						map.put(position + "boolean", false);
						holder.checkBox.setChecked(false);
					} else {
						// 统计已选中的行业数量
						listBoolean.clear();
						// Counts ticked rows before ticking another: with 9 ticked the tap makes
						// 10, and with 10 ticked it only shows the toast. Unticking is never
						// limited.
						for (int i = 0; i < list.size(); i++) {
							Map<Object, Object> map = list.get(i);
							boolean match = (Boolean) map.get(i+"boolean");
							if (match == true) {
								listBoolean.add(match);
							}
						}
						if (listBoolean.size() < 10) {
							map.put(position + "boolean", true);
							holder.checkBox.setChecked(true);
						}else {
							showMiddleToast("不能超过10个行业");
						}
					}
				}
			});
			return convertView;
		}

		class Holder {
			TextView textView;
			CheckBox checkBox;

		}
	};

	/**
	 * Posts type "renmai", the login's globalkey and websession, and the comma-separated codes as
	 * workclass through WebMgr.request_seting.
	 */
	private void submitIndustry(String industry) {
		showProgressBar(true);
		HashMap<String, Object> post = new HashMap<String, Object>();
		post.put("type", "renmai");
		post.put("globalkey", Login.instance().globalkey);
		post.put("session", Login.instance().websession);
		post.put("workclass", industry);
		WebMgr.instance().request_seting(post, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject jsonObject, int taskType) {
				// Hides the progress bar for every parsed response.
				showProgressBar(false);
				// Only taskType 0 with status 1 counts as success and shows nothing; any other
				// status or taskType shows the send_feedback_faild toast.
				if (taskType == 0) {
					int status = jsonObject.optInt("status");
					if (status == 1) {
						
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

}
