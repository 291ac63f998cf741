/*
 * Lists people fetched for the aid passed in the Intent, under a title asking the user to choose
 * who helps check tickets, and sends the chosen global keys to the server. webRequestList fetches
 * pages into dataSource using lastid as a cursor. The adapter draws each Checkin row, flips the
 * row's b flag on tap, and asks for the next page when the last row is drawn. webRequestList skips
 * a call while isLoading is set, and each completion handler here clears that flag and stops the
 * refresh spinner. The title bar's OK action gathers the ticked rows, calls setManager and closes
 * the screen.
 */
package com.pelmevex.zozo.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.interf.HomeEventListListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.Setting.Checkin;
import com.pelmevex.zozo.view.PagerSlidingTabStrip;
import com.pelmevex.zozo.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class K10_1_1_AplayManagerActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, HomeEventListListener {

	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView listView;
	private View blankLayout;

	/**
	 * isLoading blocks overlapping list requests, canloadmore turns false once a page comes back
	 * short, and lastid holds the fid of the last row received, which is sent to fetch the next
	 * page.
	 */
	private boolean isLoading = false;
	private boolean canloadmore = true;
	private int lastid = 0;
	private ArrayList<Long> globkeyList;
	private int aid;
	public PagerSlidingTabStrip mTabStrip;
	protected ViewPager mViewPager;
	public int category;
	public int index = 0;
	/**
	 * Holds one row's views; getView fills only avatar, name, content and checkBox, and builds a
	 * new holder for every row.
	 */
	static class ViewHolder1 {
		ImageView avatar;
		TextView name;
		TextView attention;
		TextView lianxi;
		TextView content;
		CheckBox checkBox;
		ImageView share;
	}

	protected final boolean isRefreshing() {
		return this.swipeRefreshLayout.isRefreshing();
	}

	protected final void setRefreshing(final boolean refreshing) {
		this.swipeRefreshLayout.setRefreshing(refreshing);
	}

	protected final void initRefreshLayout() {
		this.swipeRefreshLayout = (SwipeRefreshLayout) this
				.findViewById(R.id.swipeRefreshLayout);
		this.swipeRefreshLayout.setOnRefreshListener(this);
		this.swipeRefreshLayout.setColorSchemeResources(R.color.green);
	}

	/**
	 * Unlike the other refresh helpers, this one does nothing if initRefreshLayout has not run
	 * yet.
	 */
	protected final void disableRefreshing() {
		if (this.swipeRefreshLayout != null) {
			this.swipeRefreshLayout.setEnabled(false);
		}
	}

	protected final void enableSwipeRefresh(final boolean enable) {
		this.swipeRefreshLayout.setEnabled(enable);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meissue2);
		this.aid = getIntent().getIntExtra("aid", 0);
		mLayoutInflater = LayoutInflater.from(this);
		initTitleBar();
		initView();
		// initRefreshLayout runs before the first request because the completion handler calls
		// setRefreshing on swipeRefreshLayout. mLayoutInflater is set before initView attaches the
		// adapter that inflates rows with it.
		initRefreshLayout();
		webRequestList(false);
	}

	/** 空提示文字 */
	private void setBlankLayout() {
		// Nothing happens if the layout has no layout_no_data view; otherwise the blank hint shows
		// only while dataSource is empty.
		if (blankLayout != null) {
			if (dataSource.size() == 0) {
				blankLayout.setVisibility(View.VISIBLE);
			} else
				blankLayout.setVisibility(View.GONE);
		}
	}

	public void onRefresh() {
		Log.d("[ZOZO]","onRefresh :" + category);
		// Resetting canloadmore lets paging resume after a refresh. The request with isloadmore
		// false sends lastid 0 and replaces the list on success.
		canloadmore = true;
		webRequestList(false);
	}

	public void onPullloadMore() {
		// Once a short page has set canloadmore to false, reaching the end of the list sends
		// nothing until onRefresh resets the flag.
		if (canloadmore) {
		    Log.d("[ZOZO]","onPullloadMore :" + category);
			webRequestList(true);
		}
	}

	@Override
	public void onItemClick(int category, int aid, String message) {

	}

	public void loadDataSource() {
		// Reattaches the adapter only if another one was set, then redraws the list and updates
		// the blank hint.
		if (listView.getAdapter() != adapter) {
			listView.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
		setBlankLayout();
	}

	/** 请求列表数据 */
	public void webRequestList(final boolean isloadmore) {
		// A call made while a request is pending is dropped, not queued; the spinner it would
		// start is stopped when the pending reply arrives.
		if (this.isLoading) {
			return;
		}
		this.isLoading = true;
		showProgressBar(true);
		HashMap<String, Object> params = new HashMap<>();
		params.put("type", "joinren");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("aid", aid);
		// Example: the first call sends lastid 0. If 20 rows come back, lastid becomes the fid of
		// the 20th row, and the next load-more sends that value.
		if (isloadmore) {
			params.put("lastid", this.lastid);
		} else {
			params.put("lastid", 0);
		}

        Log.d("[ZOZO]","seachRoomRequestList params:" + params);
		WebMgr.instance().request_RoomDiscuWithZip(params,
				new WebMgrCompletion() {
					@Override
					public void parseJson(JSONObject json, int errorCode) {
						isLoading = false;
						swipeRefreshLayout.setRefreshing(false);
						showProgressBar(false);
						if (errorCode == 0) {
						    Log.d("[ZOZO]","seachRoomRequestList json:" + json);
							int status = json.optInt("status");
							if (status == 1) {
								// The list is cleared only after a reply with status 1, so a
								// failed refresh keeps the old rows on screen.
								if (!isloadmore) {
									dataSource.clear();
								}

								JSONArray articles = json.optJSONArray("data");
								if (articles != null && articles.length() > 0) {
									for (int i = 0; i < articles.length(); i++) {
										JSONObject object = articles
												.optJSONObject(i);
										Checkin checkin = new Checkin();
										checkin.fromJson(object);
										dataSource.add(checkin);
										// Only the fid of the last array element is kept as the
										// paging cursor.
										if (i == articles.length() - 1) {
											lastid = checkin.fid;
										}
									}
								}
								// A page shorter than 20 ends paging: with 20 rows canloadmore
								// stays true, while with 7 rows or a missing array it turns false.
								if (articles == null || articles.length() < 20) {
									canloadmore = false;
								}
								loadDataSource();
							}
						}
					}

					@Override
					public void done() {

					}
				});
	}

	public void setManager(ArrayList<Long> globalKeys) {
		StringBuffer friendKey = new StringBuffer();
	    String friendKeys;
		// Joins the keys with commas and no trailing separator, so [11, 22, 33] becomes
		// "11,22,33"; an empty list gives an empty string.
		if (globalKeys.size() > 0) {
			for (int m = 0; m < globalKeys.size(); m++) {
				friendKey.append(globalKeys.get(m));
				  if (m != globalKeys.size() - 1)
					  friendKey.append(",");
				  
			}
		}
		friendKeys = friendKey.toString();
		showProgressBar(true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "settickren");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("aid", aid);
		params.put("friendgk", friendKeys);

		// Only errorCode is checked and the reply is logged. The OK action finishes the activity
		// right after this call, so no result is shown on this screen.
		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int errorCode) {
				isLoading = false;
				swipeRefreshLayout.setRefreshing(false);
				showProgressBar(false);
				if (errorCode == 0) {
					Log.d("[ZOZO]","seachRoomRequestList json:" + json);
					json.optInt("status");
				}
			}

			@Override
			public void done() {

			}
		});

	}

	/** 列表适配器，点击条目切换选中状态 */
	BaseAdapter adapter = new BaseAdapter() {
	    // Points at the enclosing activity so that getView can call onPullloadMore.
	    HomeEventListListener listListener = K10_1_1_AplayManagerActivity.this;
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			final Checkin checkin = dataSource.get(position);
			final ViewHolder1 holder = new ViewHolder1();
			View view = mLayoutInflater.inflate(R.layout.meattenttionadapter2,
					arg2, false);
			holder.avatar = (ImageView) view.findViewById(R.id.avatar);
			holder.name = (TextView) view.findViewById(R.id.name_tv);
			holder.content = (TextView) view.findViewById(R.id.sign_tv);
			holder.checkBox = (CheckBox) view
					.findViewById(R.id.departCheckBox);

			// The check box mirrors the row's b flag, which is the selection state that the OK
			// action reads later.
			holder.checkBox.setChecked(checkin.b);

			final String name = checkin.name;
			holder.name.setText(name);

			final String present = checkin.present;
			holder.content.setText(present);

			String avatar = WebMgr.instance().composeComLogoPath(
					checkin.avatar);
			ImageLoader.getInstance().displayImage(avatar, holder.avatar,ImageLoadTool.circleAvatar);
			
			// Drawing the last row, at position size-1, requests the next page; with 20 rows,
			// drawing position 19 triggers it. webRequestList ignores repeat calls while a load is
			// in progress.
			if (dataSource.size() - position <= 1 && dataSource != null) {
				listListener.onPullloadMore();
			}

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap anywhere on the row flips b and redraws the whole list, so the check
					// box follows the new state.
					if (dataSource.get(position).b) {
						dataSource.get(position).b = false;
						notifyDataSetChanged();
					} else {
						dataSource.get(position).b = true;
						notifyDataSetChanged();
					}

				}
			});

			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return dataSource.get(position);
		}

		@Override
		public int getCount() {
			return dataSource.size();
		}
	};
	private LayoutInflater mLayoutInflater;
	private List<Checkin> dataSource = new ArrayList<>();

	/** TitleBar */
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
		titleBar.setTitle("请选择协助验票的人");
		titleBar.setTitleColor(Color.WHITE);
		titleBar.setDividerColor(Color.GRAY);
		titleBar.setActionTextColor(Color.WHITE);
		titleBar.addAction(new TitleBar.TextAction(getString(R.string.btn_dialog_ok)) {
			@Override
			public void performAction(View view) {
				// A fresh list is built on each tap from the rows whose b is true. When no row is
				// ticked, no request is sent and the screen just closes.
				globkeyList = new ArrayList<Long>();
				for (int i = 0; i < dataSource.size(); i++) {
					if (dataSource.get(i).b) {
						Long gloCheck = dataSource.get(i).globalkey;
						globkeyList.add(gloCheck);
					}
				}
				if (globkeyList.size() > 0) {
					setManager(globkeyList);
				}
				// finish runs right after setManager starts its request, without waiting for the
				// reply.
				finish();

			}
		});
	}

	/** 控件初始化及事件绑定 */
	private void initView() {

		listView = (ListView) findViewById(R.id.listView);
		this.blankLayout = this.findViewById(R.id.layout_no_data);
		// The adapter is attached while dataSource is still empty; loadDataSource redraws it once
		// rows arrive.
		listView.setAdapter(adapter);

	}

	/**
	 * Shows an action sheet whose first extra button, at index 0, sends a cancel request for
	 * globalkey and then refreshes. Other indexes and the cancel button do nothing.
	 */
	public void onCreateActionBarMenu(final long globalkey,
			String... company_buttons) {
		ActionSheet.Builder builder = ActionSheet
				.createBuilder(this, getSupportFragmentManager());
		builder.setCancelableOnTouchOutside(true);
		builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
		builder.setOtherButtonTitles(company_buttons);
		builder.setListener(new ActionSheet.ActionSheetListener() {

			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

			}

			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int index) {

				switch (index) {
				case 0:
					RequsteCancel(globalkey);
					// onRefresh is called right after RequsteCancel sends its request, so the list
					// request may go out before the cancel reply arrives.
					onRefresh();
					break;
				default:
					break;
				}
			}
		});

		builder.show();
	}

	/**
	 * Sends a followac request with mode 2 for a single friendgk. Like the other handlers, its
	 * completion handler clears isLoading and stops the spinner.
	 */
	public void RequsteCancel(long globalkey) {
		showProgressBar(true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "followac");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("friendgk", globalkey);
		params.put("mode", 2);

        Log.d("[ZOZO]","seachRoomRequestList params:" + params);
		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int errorCode) {
				isLoading = false;
				swipeRefreshLayout.setRefreshing(false);
				showProgressBar(false);
				if (errorCode == 0) {
				    Log.d("[ZOZO]","seachRoomRequestList json:" + json);
					json.optInt("status");
				}
			}

			@Override
			public void done() {
				return;
			}
		});
	}

	/**
	 * Opens K9_1_1_HDManagerActivity and passes the given id under the extra "id".
	 */
	private void gotoDetail(int articleId) {
		Intent intent = new Intent(this, K9_1_1_HDManagerActivity.class);
		intent.putExtra("id", articleId);
		this.startActivity(intent);
	}
}
