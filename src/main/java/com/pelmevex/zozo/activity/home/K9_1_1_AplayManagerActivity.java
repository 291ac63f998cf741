/*
 * Shows a paged list of the people returned by a "joinren" request for the id passed in as "aid",
 * with pull-to-refresh and automatic loading of more rows. onCreate sets up the title bar, the
 * list and the refresh layout, then sends the first request. webRequestList lets only one request
 * run at a time, and its callback either replaces or extends dataSource, which the adapter holds
 * by reference, before loadDataSource redraws the list. When the adapter draws the last row it
 * calls onPullloadMore, which asks for the next page until a page shorter than 20 rows clears
 * canloadmore.
 */
package com.pelmevex.zozo.activity.home;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.common.Helper;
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

public class K9_1_1_AplayManagerActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, HomeEventListListener {
    private ListView listView;
    public PagerSlidingTabStrip mTabStrip;
    public int category;
    public int index = 0;
    /**
     * Set before each list request and cleared in its callback, so a refresh and a load-more
     * cannot run at once and append the same page twice.
     */
    private boolean isLoading = false;

    private View blankLayout;

    public WorkReportAdapter adapter;

    /**
     * These helpers use swipeRefreshLayout without a null check, so they need initRefreshLayout to
     * have run first; only disableRefreshing tolerates a missing layout.
     */
    protected final boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    protected final void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Looks the layout up in the content view, so it must run after setContentView.
     */
    protected final void initRefreshLayout() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
    }

    protected final void disableRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }

    }

    protected final void enableSwipeRefresh(boolean enabled) {
        swipeRefreshLayout.setEnabled(enabled);
    }

    protected ViewPager mViewPager;



    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Reset to true on each refresh and cleared once a page comes back with fewer than 20 rows.
     */
    private boolean canloadmore = true;
    /**
     * fid of the last record of the most recent page, sent as the paging cursor by load-more
     * requests.
     */
    private int lastid = 0;


    /**
     * The adapter receives this same list object, so rows added or cleared here are what it draws
     * after notifyDataSetChanged.
     */
    private List<Checkin> dataSource = new ArrayList<Checkin>();

    private int aid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meissue);
        // Falls back to 0 when the starting intent has no "aid" extra.
        aid = getIntent().getIntExtra("aid", 0);
        initTitleBar();
        initView();
        // Must come before the first request, because the response callback calls setRefreshing on
        // this layout.
        initRefreshLayout();

        // The first load is a refresh, so it sends lastid 0 and clears the list on success.
        webRequestList(false);
    }

    /**
     * Shows the no-data hint only when the list is empty, and does nothing if the hint view was
     * not found.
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
    public void onItemClick(int groupId, int position, String name) {

    }



    @Override
    public void onRefresh() {
        Log.d("[ZOZO]", "onRefresh :" + category);
        // A manual refresh starts from the first page again, so paging is re-enabled before the
        // request.
        canloadmore = true;
        webRequestList(false);
    }


    @Override
    public void onPullloadMore() {
        // Once a short page has arrived, rows that reach the end of the list stop sending
        // requests.
        if (canloadmore == true) {
            Log.d("[ZOZO]", "onPullloadMore :" + category);
            webRequestList(true);
        }
    }

    public void loadDataSource() {
        // Reattaches the adapter if the list lost it, then redraws from the shared dataSource.
        if (listView.getAdapter() != adapter) {
            listView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
        setBlankLayout();
    }

    public void webRequestList(final boolean isloadmore) {
        // A call made while another list request is running is dropped, not queued.
        if (isLoading)
            return;
        else
            isLoading = true;
        showProgressBar(true);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "joinren");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("aid", aid);
        // Load-more continues after the last fid seen; a refresh sends 0 to start from the top.
        if (isloadmore == true) {
            params.put("lastid", lastid);
        } else {
            params.put("lastid", 0);
        }

        Log.d("[ZOZO]", "seachRoomRequestList params:" + params);

        WebMgr.instance().request_RoomDiscuWithZip(params, new WebMgrCompletion() {
            public void parseJson(final JSONObject json, int latesVercode) {
                // The flags and spinners are reset before checking the result, so a failed
                // response still allows later requests.
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                showProgressBar(false);
                // Only a zero version code with status 1 changes the list; any other response
                // leaves it as it was.
                if (latesVercode == 0) {
                    Log.d("[ZOZO]", "seachRoomRequestList json:" + json);
                    int status = json.optInt("status");
                    if (status == 1) {
                        // 刷新加此句，加载无此
                        if (isloadmore == false) {
                            // Clearing only on success keeps the old rows on screen while a
                            // refresh is pending.
                            dataSource.clear();
                        }
                        JSONArray data = json.optJSONArray("data");
                        if (data != null && data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonObject = data.optJSONObject(i);
                                Checkin ac_info = new Checkin();
                                ac_info.fromJson(jsonObject);
                                dataSource.add(ac_info);
                                // The cursor comes from the page's last element; if its fid is 57,
                                // the next load-more sends lastid 57.
                                if (i == data.length() - 1) {
                                    lastid = ac_info.fid;
                                }
                            }
                        }
                        // A full page is 20 rows: 20 keeps paging on, while 13 rows, an empty
                        // array or no array turns it off.
                        if (data == null || data.length() < 20)
                            canloadmore = false;

                        loadDataSource();
                    }
                }
            }

            @Override
            public void done() {

            }
        });

    }




    /**
     * Opens K9_1_1_HDManagerActivity with the given value under the "id" extra.
     */
    private void gotoDetail(final int aid) {
        Intent intent = new Intent(this, K9_1_1_HDManagerActivity.class);
        intent.putExtra("id", aid);
        startActivity(intent);

    }

    private void initTitleBar() {
        // 设置TitleBar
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
        titleBar.setTitle("已报名的人");
        titleBar.setTitleColor(Color.WHITE);

        titleBar.setDividerColor(Color.GRAY);
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listView);
        blankLayout = (View) findViewById(R.id.layout_no_data);//无数据提示

        adapter = new WorkReportAdapter(this, dataSource, this);
        listView.setAdapter(adapter);
    }

	/**
	 * Sends a "followac" request with mode 2 for the given key. The callback only hides the
	 * progress and refresh indicators and reads the status, so the list does not change here.
	 */
	public void RequsteCancel(final long friendgk){
		showProgressBar(true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "followac");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("friendgk", friendgk);
		params.put("mode", 2);

		Log.d("[ZOZO]", "seachRoomRequestList params:" + params);
		
		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
		    public void parseJson(final JSONObject json, int latesVercode){
		    	isLoading = false;		
				swipeRefreshLayout.setRefreshing(false);
				showProgressBar(false);
		    	if(latesVercode == 0) {
		    		Log.d("[ZOZO]", "seachRoomRequestList json:" + json);
		    		json.optInt("status");
		    	}
		    }
			@Override
			public void done() {
				
			}
		});
	}
	/**
	 * Caches a row's child views in the row's tag; getView fills only avatar, name and content.
	 */
	static class ViewHolder1 {
		public ImageView avatar;
		public TextView name;
		public TextView content;
		public ImageView share;
		public TextView attention;//关注
		public TextView lianxi;//连系
	
	}

	/**
	 * The extra strings become the sheet's buttons. Only the first button acts: it sends the
	 * cancel request and starts a refresh at the same moment, without waiting for the cancel
	 * response.
	 */
	public void onCreateActionBarMenu(final long globalkey, String... addition) {
		ActionSheet.Builder builder = ActionSheet.createBuilder(this, getSupportFragmentManager());
		builder.setCancelableOnTouchOutside(true);//点击其他地方是否响应
		builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
		builder.setOtherButtonTitles(addition);
		builder.setListener(new ActionSheet.ActionSheetListener() {
			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
			}

			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int index) {
				if (index == 0) {
					RequsteCancel(globalkey);
					onRefresh();
				}
			}
		});
		builder.show();

	}
	/**
	 * Draws rows from the activity's shared Checkin list and reports reaching the end through the
	 * listener.
	 */
	class WorkReportAdapter extends BaseAdapter {
		private static final int TYPE_ONTTYPE = 0;
		private static final int TYPE_TWOTYPE = 1;
		private static final int TYPE_MAX_COUNT = 2;

		private LayoutInflater mLayoutInflater = null;
		private List<Checkin> checkinList = new ArrayList<Checkin>();
		private HomeEventListListener listListener;

		private Context ctx;
		
		public WorkReportAdapter(Context context, List<Checkin> dataSource,
				HomeEventListListener listener) {
			ctx = context;
			mLayoutInflater = LayoutInflater.from(context);
			// Keeps the caller's list itself, not a copy, so changes made by the activity show up
			// here.
			checkinList = dataSource;
			this.listListener = listener;
		}
		/**
		 * Replaces the contents in place, but only notifies the list when the new data is
		 * non-empty.
		 */
		public void resetData(List<Checkin> dataSource){
			checkinList.clear();
			if (dataSource != null && dataSource.size() > 0) {
				checkinList.addAll(dataSource);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return checkinList.size();
		}

		@Override
		public Object getItem(int position) {
			return checkinList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row position doubles as the id, so ids do not follow an item when the list changes.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final Checkin check = checkinList.get(position);

			ViewHolder1 holder;

			// Inflates and caches views only for new rows; recycled rows reuse the holder stored
			// in their tag.
			if (null == convertView) {
				holder = new ViewHolder1();
				convertView = mLayoutInflater.inflate(R.layout.meattenttionadapter, parent, false);
				holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				holder.name = (TextView) convertView.findViewById(R.id.name_tv);
				holder.content = (TextView) convertView.findViewById(R.id.sign_tv);
				// 设置tag ,方便在复用holder
				convertView.setTag(holder);
			} else{
				holder = (ViewHolder1) convertView.getTag();
			}
			

			String name = check.name;
			holder.name.setText(name);
			String present = check.present;
			holder.content.setText(present);
		
			// The avatar field is turned into a full URL by WebMgr and drawn as a circle.
			String avatarUrl = WebMgr.composeComLogoPath(check.avatar);
			ImageLoader.getInstance().displayImage(avatarUrl, holder.avatar,
					ImageLoadTool.circleAvatar);//头像

				// Fires only for the last row: with 20 rows, position 19 gives 20 - 19 = 1 and
				// asks for more.
				if (checkinList.size() - position <= 1) {
					if (listListener != null)
						listListener.onPullloadMore();
				}
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping a row opens that person's profile by their global key.
						Helper.gotoUserInfo(check.globalkey, K9_1_1_AplayManagerActivity.this, true);
					}
				});
			return convertView;
		}

	}

}
