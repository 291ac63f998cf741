/*
 * Shows a chat room's shared photos as a four-column grid, loads them page by page from the server
 * and lets the room's creator batch-delete selected photos. Each page response is appended to
 * list, and a parallel booleansList holds one selection flag per photo. Each successful page
 * response posts a WRE_DATACHANGED event, and onEventMainThread attaches or refreshes the adapter.
 * Binding the last cell calls onPullloadMore, which requests the next page while the previous page
 * was full. Batch mode is entered through an action sheet: it shows checkboxes and a bottom bar
 * whose delete action sends the selected ids and closes the screen on success.
 */
package com.pelmevex.zozo.activity.room;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.ImagePagerActivity;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.event.WorkReportEvent;
import com.pelmevex.zozo.interf.ShifuListListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.GroupPhotoFolder;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.Shifu;
import com.pelmevex.zozo.support.FootUpdate;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 					群相册
 */
public class C11_1_1_1_GroupPhotoPicture extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, FootUpdate.LoadMore,ShifuListListener{
	private GridView gridview;
	private long roomId;
	/**
	 * Photos loaded so far across all pages, in display order; cleared by onRefresh before the
	 * first page is requested again.
	 */
	private ArrayList<GroupPhotoFolder> list = new ArrayList<GroupPhotoFolder>();
	/**
	 * Selection state parallel to list: entry i is a one-entry map whose only key is i, so a
	 * lookup reads booleansList.get(i).get(i).
	 */
	private ArrayList<Map<Integer, Boolean>> booleansList = new ArrayList<Map<Integer, Boolean>>();
	/**
	 * Scratch list holding only the most recent page, used to work out which positions are new and
	 * where the next page starts.
	 */
	ArrayList<GroupPhotoFolder> pageList = new ArrayList<GroupPhotoFolder>();
	private TextView cancelmessageTextView;
	private LinearLayout belowLinearLayout;
	private TextView deleterTextView;
	private TextView allChoiceTextView;
	/**
	 * Read from the launching intent and sent as the locurl request parameter on every page
	 * request.
	 */
	private int fid;// 文件夹id
	/**
	 * The adapter asks for the next page through this reference when the last cell is bound.
	 */
	private ShifuListListener listListener = this;
	private LinearLayout nodataLinearLayout;
	/**
	 * Looked up by roomId; its creator key decides whether the batch-management menu is offered.
	 */
	private TChatRoom room;

	protected final boolean isRefreshing() {
		return swipeRefreshLayout.isRefreshing();
	}

	protected final void setRefreshing(boolean refreshing) {
		swipeRefreshLayout.setRefreshing(refreshing);
	}

	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Must run after setContentView and before the first request, because the response callback
	 * calls setRefreshing(false) on this layout.
	 */
	protected final void initRefreshLayout() {
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(R.color.green);
	}

	protected final void disableRefreshing() {
		if (swipeRefreshLayout != null)
			swipeRefreshLayout.setEnabled(false);
	}

	protected final void enableSwipeRefresh(boolean enable) {
		swipeRefreshLayout.setEnabled(enable);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c11_1_1_1__group_photo_picture);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("群相册");
		Intent intent = getIntent();
		// Missing extras fall back to 0 for both the room id and the folder id.
		roomId = intent.getLongExtra("roomid", 0);
		fid = intent.getIntExtra("fid", 0);
		room = MsgMgr.instance(this).queryAChatRoom(roomId);
		initview();
		initRefreshLayout();
		mFootUpdate.init(gridview, mInflater, this);
		// Starts the first page load; the grid fills when the response posts its data-changed
		// event.
		onRefresh();
		EventBus.getDefault().register(this, 10);
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu paramMenu) {
		paramMenu.clear();
		// The menu appears only when the logged-in user's key equals the room creator's key and
		// batch mode is off (hideMenuFlag is 1 while the checkbox bar is shown).
		if (room.getCreategk() == Login.instance().globalkey&&hideMenuFlag == 0) {
			getMenuInflater().inflate(R.menu.c11_groupphotopicture, paramMenu);
		}
		return true;
	}


	public void onEventMainThread(WorkReportEvent wrevent) {
		switch (wrevent.getEvent()) {
		case WRE_DATACHANGED:
			// The adapter is attached to the grid on the first data-changed event; after that,
			// only a redraw is requested.
			if (gridview.getAdapter() != adapter) {
				gridview.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			setBlankLayout();
			break;
		case WRE_NEEDWEBUPDATE:
			onRefresh();
			break;
		}
	}

	/**
	 * Shows the no-data view while list is empty and hides it otherwise.
	 */
	private void setBlankLayout() {
		if (blankLayout != null) {
			if (list.size() == 0) {
				blankLayout.setVisibility(View.VISIBLE);
			} else {
				blankLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		// Opens an action sheet with one option; choosing it (index 0) switches the grid into
		// selection mode.
		if (id == R.id.b11_allsigin) {
			onCreateActionBarMenu("批量管理图片");
		}
		return super.onOptionsItemSelected(item);
	}

	private View blankLayout;

	private void initview() {
		gridview = (GridView) findViewById(R.id.pinnedListView);
		blankLayout = findViewById(R.id.layout_no_data);
		// The same view as blankLayout, held under a LinearLayout type.
		nodataLinearLayout = (LinearLayout) findViewById(R.id.layout_no_data);
		belowLinearLayout = (LinearLayout) findViewById(R.id.g11_annoucementweiduxiaoxi_ln);
		deleterTextView = (TextView) findViewById(R.id.g11_annoucementweiduxiaoxi_xiaoxifasong);
		allChoiceTextView = (TextView) findViewById(R.id.g11_annoucementweiduxiaoxi_quanxuan);
		cancelmessageTextView = (TextView) findViewById(R.id.g11_annoucementweiduxiaoxi_cancel);
	}

	/**
	 * 0 means tapping a photo opens the viewer; 1 means tapping toggles its checkbox.
	 */
	private int editMode = 0;
	/**
	 * True only when the last page returned at least 40 photos, so a further page may exist.
	 */
	boolean canLoadMore = false;
	/**
	 * Set for the whole time a request is in flight; refresh and load-more both return early while
	 * it is true.
	 */
	boolean isLoading = false;
	/**
	 * Chooses between continuing after lastId and restarting from 0.
	 */
	boolean willLoadMore = false;
	/**
	 * The fid of the last photo in the most recent full page, used as the paging cursor.
	 */
	private int lastId = 0;
	private int hideMenuFlag=0;
	private void Loadingfolder2(int locurl) {
		if (isLoading)
			return;
		isLoading = true;
		showProgressBar(true);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("type", "photolist");
		param.put("globalkey", Login.instance().globalkey);
		param.put("session", Login.instance().websession);
		param.put("roomid", roomId);
		param.put("locurl", locurl);
		// A refresh sends lastid 0; a load-more sends the cursor, e.g. 87 if the previous full
		// page ended with a photo whose fid is 87.
		if (willLoadMore) {
			param.put("lastid", lastId);
		} else {
			param.put("lastid", 0);
		}
		WebMgr.instance().request_roominfozWithZip(param,
				new WebMgrCompletion() {
					@Override
					public void parseJson(JSONObject json, int errorCode) {
						// Cleared before the response is checked, so a failed request still lets
						// the next refresh or load-more go ahead.
						isLoading = false;
						swipeRefreshLayout.setRefreshing(false);
						showProgressBar(false);
						if (errorCode == 0) {
							int status = json.optInt("status");
							if (status == 1) {
								JSONArray data = json.optJSONArray("data");
								pageList.clear();
								if (data != null && data.length() > 0) {

									for (int i = 0; i < data.length(); i++) {
										JSONObject robject = data
												.optJSONObject(i);
										GroupPhotoFolder user = new GroupPhotoFolder();
										user.fromJson(robject);
										pageList.add(user);
									}
									// New photos are appended after the existing ones; the loop
									// below adds their selection entries at the matching
									// positions.
									list.addAll(pageList);

									// one selection entry per newly added photo, keyed by its position
									for (int i = list.size() - pageList.size(); i < list.size(); i++) {

										Map<Integer, Boolean> allSelectMap = new HashMap<Integer, Boolean>();
										allSelectMap.put(i, false);
										booleansList.add(allSelectMap);
									}
									// A page of 40 or more photos sets the cursor to its last
									// photo and allows another request; e.g. a page of 25 stops
									// paging.
									if (pageList.size() >= 40) {
										lastId = pageList
												.get(pageList.size() - 1).fid;
										canLoadMore = true;
									} else {
										canLoadMore = false;
									}
								} else {
									// An empty or missing data array ends paging without changing
									// the loaded photos.
									canLoadMore = false;
								}
								
								// Handled in onEventMainThread, which attaches or refreshes the
								// adapter and toggles the empty view.
								EventBus.getDefault().post(
										new WorkReportEvent(WorkReportEvent.WREvent.WRE_DATACHANGED));

							} else {
								// A non-1 status leaves list and the paging flags unchanged apart
								// from the loading state.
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

	@Override
	public void onRefresh() {
		if (isLoading) {
			return;
		}
		list.clear();
		booleansList.clear();
		adapter.notifyDataSetChanged();
		willLoadMore = false;
		Loadingfolder2(fid);
	}

	@Override
	public void onPullloadMore() {
		if (isLoading) {
			return;
		}
		if (canLoadMore) {
			willLoadMore = true;
			Loadingfolder2(fid);
		}
	}

	
	private FootUpdate mFootUpdate = new FootUpdate();

	@Override
	public void loadMore() {
	}

	/**
	 * Cells are backed directly by list and booleansList, and the position doubles as the item id.
	 */
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			// New cells are sized once here; recycled cells keep their size and only have their
			// content rebound.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.c11_1_1_groupphotopictureactivity, parent,
						false);

				// square cells, four per row
				int width = Global.dpToPx((ZozoApp.sWidthDp - 6) / 4);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.departCheckBox);
				holder.image = (ImageView) convertView
						.findViewById(R.id.imageview);

				holder.relativelayout = (RelativeLayout) convertView
						.findViewById(R.id.RelativeLayout);
				ViewGroup.LayoutParams params = holder.relativelayout.getLayoutParams();
				params.height = width;
				params.width = width;
				holder.relativelayout.setLayoutParams(params);

				ViewGroup.LayoutParams params2 = holder.image.getLayoutParams();
				params2.height = width;
				params2.width = width;
				holder.image.setLayoutParams(params2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			GroupPhotoFolder folder = list.get(position);

			// The checkbox state is set from booleansList on every bind, so a recycled cell does
			// not keep the previous photo's tick.
			Boolean checkab = booleansList.get(position).get(position);
			if (checkab != null) {
				holder.checkBox.setChecked(checkab);
			}
			// For an empty url, any pending load into this recycled ImageView is cancelled and the
			// image cleared, so the cell does not show an earlier photo.
			if (!folder.url.isEmpty()) {
				String photoUrl = WebMgr.composeRoomPhotoPath(folder.url);
				ImageLoader.getInstance().displayImage(photoUrl,
						holder.image,
						ImageLoadTool.optionsAvatarnodefault);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.image);
				holder.image.setImageDrawable(null);
			}
			// Checkbox visibility follows editMode on every bind, so a redraw after a mode change
			// updates all visible cells.
			if (editMode == 1) {
				holder.checkBox.setVisibility(View.VISIBLE);
			} else if (editMode == 0) {
				holder.checkBox.setVisibility(View.GONE);
			}
			// True only for the last position (list.size() - position equals 1), which asks for
			// the next page as the user scrolls to the end.
			if(list.size()-position<=1){
				if(listListener != null){
					listListener.onPullloadMore();
				}
			}
			final ViewHolder e = holder;
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// In browse mode the viewer gets the full URL list of all loaded photos plus
					// the tapped position, so it can page through every loaded photo.
					if (editMode == 0) {
						Intent intent = new Intent(
								C11_1_1_1_GroupPhotoPicture.this,
								ImagePagerActivity.class);
						ArrayList<String> imgUrl = new ArrayList<String>();
						for (int i = 0; i < list.size(); i++) {

							imgUrl.add(WebMgr
									.composeRoomPhotoPath(list.get(i).url));
						}
						intent.putExtra("mArrayUri", imgUrl);
						intent.putExtra("mPagerPosition", position);
						intent.putExtra("needEdit", false);
						startActivity(intent);
					}
					// In selection mode a tap flips both the visible checkbox and the stored flag,
					// keeping the two in step.
					if (editMode == 1) {
						if (e.checkBox.isChecked()) {
							e.checkBox.setChecked(false);

							Map<Integer, Boolean> getMap = booleansList
									.get(position);
							getMap.put(position, false);

						} else {
							e.checkBox.setChecked(true);

							Map<Integer, Boolean> getMap = booleansList
									.get(position);
							getMap.put(position, true);
						}
					}

				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView image;
			RelativeLayout relativelayout;
			CheckBox checkBox;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	};

	/**
	 * Builds an action sheet whose buttons are the given titles; the listener reacts to index 0
	 * only, the first title.
	 */
	public void onCreateActionBarMenu(String... string) {
		ActionSheet.Builder builder = ActionSheet.createBuilder(this,
				getSupportFragmentManager());
		builder.setCancelableOnTouchOutside(true);
		builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
		builder.setOtherButtonTitles(string);
		builder.setListener(new ActionSheet.ActionSheetListener() {
			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int index) {
				if (index == 0) {
					editMode = 1;
					// Batch mode starts only when the bottom bar is hidden; hiding the menu stops
					// the sheet from being opened again while selecting.
					if (belowLinearLayout.getVisibility() == View.GONE) {
						belowLinearLayout.setVisibility(View.VISIBLE);
						hideMenuFlag = 1;
						invalidateOptionsMenu();
						adapter = adapter;
						adapter.notifyDataSetChanged();
					}

					// The bar's click handlers are assigned each time index 0 is chosen, replacing
					// any earlier ones.
					deleterTextView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Scans the flags for at least one selected photo; with none selected
							// only a prompt is shown and no request is sent.
							boolean isdelete = false;
							for (int i = 0; i < booleansList.size(); i++) {
								boolean flag = booleansList.get(i).get(i);
								if (flag) {
									isdelete = true;
									break;

								}

							}
							if (isdelete == true) {
								upload_AnnounImageFloder();
							} else {
								showMiddleToast("请选择相片");
							}
						}
					});
					cancelmessageTextView
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Leaving batch mode hides the bar, restores the menu and
									// clears every selection flag before redrawing.
									if (belowLinearLayout.getVisibility() == View.VISIBLE) {
										belowLinearLayout
												.setVisibility(View.GONE);
										editMode = 0;
										hideMenuFlag=0;
										invalidateOptionsMenu();
										adapter = adapter;
										for (int i = 0; i < booleansList.size(); i++) {

											booleansList.get(i).put(i, false);
										}
										adapter.notifyDataSetChanged();
									}
								}
							});
					allChoiceTextView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Marks every loaded photo as selected; photos from pages not yet
							// loaded have no flags and are not affected.
							for (int i = 0; i < booleansList.size(); i++) {
								booleansList.get(i).put(i, true);
							}
							adapter.notifyDataSetChanged();
						}
					});

				}
			}

			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
			}
		});
		builder.show();
	}

	/**
	 * Sends a delete request for every selected photo's fid, joined by commas without a trailing
	 * comma; e.g. selected fids 12, 15 and 20 give "12,15,20".
	 */
	private void upload_AnnounImageFloder() {

		StringBuffer buffer = new StringBuffer();
		ArrayList<Integer> aid = new ArrayList<Integer>();
		for (int i = 0; i < booleansList.size(); i++) {
			boolean flag = booleansList.get(i).get(i);
			if (flag) {
				aid.add(list.get(i).fid);
			}
		}
		if (aid.size() > 0) {
			for (int i = 0; i < aid.size(); i++) {
				if (i != aid.size() - 1) {
					buffer.append(aid.get(i));
					buffer.append(",");
				} else {
					buffer.append(aid.get(i));
				}
			}
		}

		showProgressBar(true);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("type", "delfile");
		param.put("globalkey", Login.instance().globalkey);
		param.put("session", Login.instance().websession);
		param.put("mode", 1);
		param.put("roomid", roomId);
		param.put("fid", buffer.toString());
		WebMgr.instance().request_Roominfo(param,
						new WebMgrCompletion() {
							@Override
							public void parseJson(JSONObject json, int errorCode) {

								showProgressBar(false);
								if (errorCode == 0) {
									int status = json.optInt("status");
									if (status == 1) {
										int data = json.optInt("data");

										showMiddleToast("成功删除");

										// On success other subscribers are told to reload from the
										// server, and this screen closes.
										EventBus.getDefault().post(
												new WorkReportEvent(
														WorkReportEvent.WREvent.WRE_NEEDWEBUPDATE));
										finish();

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
	/**
	 * These list callbacks are empty; this class uses its listener role only to call
	 * onPullloadMore on itself.
	 */
	@Override
	public void onItemClicked(Shifu shifu) {
		
	}
	@Override
	public void onQiangClicked(Shifu shifu) {
		
	}
	@Override
	public void onChatClicked(long code) {
		
	}
}
