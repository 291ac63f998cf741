/*
 * Lets the user pick one member of a chat room from a letter-indexed list, either to hand over
 * room ownership or to return that member's key to the calling screen. onCreate reads the room id
 * and mode, sendRequestMen splits the room's members into the creator and the rest, and initView
 * sorts and groups them into the dataSource list of row maps. The adapter renders that same list
 * and writes each row's "check" flag. The menu action then reads those flags: in mode 0 it posts a
 * transfer request and, on success, updates the local room record and notifies the new owner;
 * otherwise it finishes with the chosen key as the result.
 */
package com.pelmevex.zozo.activity.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.external.horizontallistview.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.common.pinyin.PinYin;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.db.entity.TRoomMember;
import com.pelmevex.zozo.interf.DBMgrCompletion;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.AvatarCacheView;
import com.pelmevex.zozo.view.SortSideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class C11_1_1_1_1_GroupAssignment extends BaseActivity implements SortSideBar.OnTouchingLetterChangedListener {

	private SortSideBar sortSideBar;
	private HorizontalListView horizontalListView;
	private ListView contactListView;
	private TextView toast;
	private LinearLayout nodataLinearLayout;
	/**
	 * Rows that were checked when the transfer request was built; rebuilt on every call.
	 */
	List<HashMap<String, Object>> beHeardList;
	public static final String CONTACT_SEL = "contact";

	/**
	 * Rows shown in the list, each a map with tStaff (display name), compare (section label),
	 * glabkey (member key as a string), image, check (Boolean) and tag ("2" opens a section, "1"
	 * continues one). The adapter holds this same list, so its check edits are what the menu
	 * handler reads.
	 */
	private ArrayList<HashMap<String, Object>> dataSource = new ArrayList<HashMap<String, Object>>();
	/**
	 * Rows labeled '#', held back so they can be appended after every letter section.
	 */
	private ArrayList<HashMap<String, Object>> dataSource2 = new ArrayList<HashMap<String, Object>>();
	private C11_GroupmenberAadapter2 contactAdapter;

	/**
	 * Label of the previous row while initView assigns section flags; starting empty makes the
	 * first row always open a section.
	 */
	private String tag = "";

	private int totalFriends;

	private List<TRoomMember> tStaffsList = new ArrayList<TRoomMember>();
	Intent intent;

	private Long roomId;
	private String roomNmae;
	private Long creatgk;
	/**
	 * Mode from the "tag" extra: 0 means ownership transfer, any other value means plain member
	 * selection returned to the caller.
	 */
	private int tag2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c11_1_1_1__grouplinkman);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		intent = getIntent();
		// Missing extras fall back to room 0 and mode 0 (transfer).
		roomId = intent.getLongExtra("roomid", 0);
		tag2 = intent.getIntExtra("tag", 0);
		if (tag2 == 0) {
			setTitle("群管理权转让");

		} else {
			setTitle("请选择成员");
		}
		// Reads members and builds the views, so it must run after setContentView.
		sendRequestMen();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		getMenuInflater().inflate(R.menu.menu_c11_gouplinkmen, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		if (android.R.id.home == id) {
			finish();
			return true;
		}
		// The adapter clears every other row whenever one is checked, so at most one row is
		// checked here.
		if (R.id.b11_allsigin == id) {

			boolean can = true;
			;
			StringBuffer stringBuffer = new StringBuffer();
			// Any checked row starts the request, which collects the checked rows itself; can
			// stays true only when nothing is checked, which shows the toast.
			if (tag2 == 0) {
				for (int i = 0; i < dataSource.size(); i++) {
					if ((boolean) dataSource.get(i).get("check")) {
						uploardingAsignmentrGroup();
						can = false;
						break;
					}
				}
				if (can) {
					showMiddleToast("请选择好友");
				}

			} else {
				for (int i = 0; i < dataSource.size(); i++) {
					if ((boolean) dataSource.get(i).get("check")) {
						Long friendgk = DataUtil.getLong((String) dataSource.get(i).get("glabkey"), 0L);
						// The incoming intent is reused as the result, so the caller gets its own
						// extras back plus "friendgk".
						intent.putExtra("friendgk", friendgk);
						setResult(RESULT_OK, intent);
						finish();
						can = false;
						break;

					}
				}
				if(can){showMiddleToast("请选择好友");}
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private void sendRequestMen() {
		// 从数据库根据请求列表
		TChatRoom tChatRoom = MsgMgr.instance(this).queryAChatRoom(roomId);
		creatgk = tChatRoom.getCreategk();
		roomNmae = tChatRoom.getRoomname();
		
		// Walks the member dictionary of all rooms, keeping only this room's members. The creator
		// becomes a row at once, under the admin label and shown by name card when one is set;
		// everyone else goes to tStaffsList for sorting. Since this runs before initView adds the
		// others, the creator row, when found, sits at position 0, which the adapter uses to
		// refuse it in transfer mode.
		Map<String, TRoomMember> map = MsgMgr.instance(this)._roomMembersDict;
		for (String key : map.keySet()) {
			TRoomMember tRoomMember = map.get(key);
			if (tRoomMember.getRoomid() == roomId) {
				if (tRoomMember.getGlobalkey() == creatgk) {
					HashMap<String, Object> item = new HashMap<String, Object>();
					if (tRoomMember.getNamecard().isEmpty()) {
						item.put("tStaff", tRoomMember.getName());
					} else {
						item.put("tStaff", tRoomMember.getNamecard());
					}
					item.put("compare", "管理员");
					item.put("glabkey", tRoomMember.getGlobalkey() + "");
					item.put("image", tRoomMember.getAvatar());
					item.put("check", false);
					dataSource.add(item);
				} else {
					tStaffsList.add(tRoomMember);
				}
			}
		}

		initView();
		initAdapter();
	}

	void initView() {

		initRes();

		// With no members at all only the empty-state layout is shown and the list gets no rows.
		if (tStaffsList.size() <= 0 && dataSource.size() <= 0) {
			nodataLinearLayout.setVisibility(View.VISIBLE);
			return;
		} else {
			if (tStaffsList.size() > 1) {
				Collections.sort(tStaffsList, new StringSortByPinyin());
			}
			for (int i = 0; i < tStaffsList.size(); i++) {

				HashMap<String, Object> item;

				String pinyin = PinYin.getPinyin(tStaffsList.get(i).getName()); // 第一步：把String转换为汉语拼音
				char headerChar = pinyin != null && pinyin.length() > 0 ? pinyin.charAt(0) : 0; // 第三步：取字符串第一个char字符
				// Only an uppercase ASCII first letter becomes a section label; anything else,
				// including an empty pinyin where headerChar is 0, falls under '#'. For example a
				// pinyin starting with "Z" gives "Z", one starting with a digit gives "#".
				if (headerChar < 'A' || headerChar > 'Z') {
					headerChar = '#';
				}
				if (headerChar == '#') {
					item = new HashMap<String, Object>();
					// Non-creator rows always show getName, unlike the creator row, which prefers
					// the name card.
					item.put("tStaff", tStaffsList.get(i).getName());
					item.put("compare", headerChar + "");
					item.put("image", tStaffsList.get(i).getAvatar());
					item.put("glabkey", tStaffsList.get(i).getGlobalkey() + "");
					item.put("check", false);
					dataSource2.add(item);
				} else {
					item = new HashMap<String, Object>();
					item.put("tStaff", tStaffsList.get(i).getName());
					item.put("compare", headerChar + "");
					item.put("image", tStaffsList.get(i).getAvatar());
					item.put("glabkey", tStaffsList.get(i).getGlobalkey() + "");
					item.put("check", false);
					dataSource.add(item);
				}
			}
			// Appending the '#' rows last keeps them after the letter sections, although the
			// pinyin sort interleaved them.
			for (HashMap<String, Object> hashMap : dataSource2) {
				dataSource.add(hashMap);
			}
			// A row whose label differs from the previous row's gets "2" and shows a header; a
			// repeat gets "1". Example: labels 管理员, A, A, B give 2, 2, 1, 2.
			for (HashMap<String, Object> hashMap : dataSource) {
				if (hashMap.get("compare").equals(tag)) {
					hashMap.put("tag", "1");
				} else {

					hashMap.put("tag", "2");
				}
				tag = (String) hashMap.get("compare");

			}

		}

	}

	/**
	 * Binds the views and wires the side bar to show the touched letter in the toast view and to
	 * call onTouchingLetterChanged.
	 */
	protected void initRes() {
		sortSideBar = (com.pelmevex.zozo.view.SortSideBar) findViewById(R.id.sidrbar);
		contactListView = (ListView) findViewById(R.id.contact_list);
		toast = (TextView) findViewById(R.id.toast);
		horizontalListView = (HorizontalListView) findViewById(R.id.recyclerview);
		sortSideBar.setTextView(toast);
		// 设置右侧触摸监听
		sortSideBar.setOnTouchingLetterChangedListener(this);

		// 去除没有的数据提示
		nodataLinearLayout = (LinearLayout) findViewById(R.id.layout_no_data);

		// Image loading is paused while the list scrolls or flings.
		contactListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		// 滚动
	}

	private void initAdapter() {

		// The adapter gets dataSource itself, not a copy.
		contactAdapter = new C11_GroupmenberAadapter2(this, dataSource);
		contactListView.setAdapter(contactAdapter);
	}

	/**
	 * 字母点击事件的监听
	 */
	@Override
	public void onTouchingLetterChanged(String s) {
		// 该字母首次出现的位置
		if (contactAdapter == null || dataSource.size() == 0)
			return;
		// Jumps to the first row whose label equals the touched letter; position starts at 0, so a
		// letter with no rows scrolls to the top and the check below always passes.
		int position = 0;
		for (int i = 0; i < dataSource.size(); i++) {
			if (dataSource.get(i).get("compare").equals(s)) {
				position = i;
				break;
			}
		}
		if (position >= 0) {
			contactListView.setSelection(position);
		}
	}

	/**
	 * Avatar-only adapter over its own list; resetData copies the given entries into dataList, so
	 * later additions to or removals from the caller's list do not change the rows until the next
	 * reset.
	 */
	public class ListAdapter extends BaseAdapter {
		List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
		private Context ctx;

		public ListAdapter(Context ctx) {

			this.ctx = ctx;
		}

		public void resetData(List<HashMap<String, Object>> dataList) {
			this.dataList.clear();
			this.dataList.addAll(dataList);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {

			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			public AvatarCacheView avatarCacheView;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			Map item = dataList.get(position);
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(ctx).inflate(R.layout.c11_groupimagviewadapter, null);
				holder.avatarCacheView = (AvatarCacheView) view.findViewById(R.id.b11_tstatffadapter_avatar);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			String logoPath = WebMgr.composeComLogoPath((String) item.get("image"));
			ImageLoader.getInstance().displayImage(logoPath, holder.avatarCacheView, ImageLoadTool.circleAvatar);
			holder.avatarCacheView.setAvatar(DataUtil.getLong(item.get("glabkey"), 0L), (String) item.get("image"));

			// The row map is stored under depart_tag, separate from the holder kept under the
			// default tag.
			view.setTag(R.id.depart_tag, item);

			return view;
		}

	}

	/**
	 * Sends the transfer request for the checked rows and, on success, updates the local room and
	 * notifies the new owner before closing.
	 */
	private void uploardingAsignmentrGroup() {
		StringBuffer stringBuffer = new StringBuffer();

		beHeardList = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < dataSource.size(); i++) {
			if ((boolean) dataSource.get(i).get("check")) {
				beHeardList.add(dataSource.get(i));
			}
		}
		for (int i = 0; i < beHeardList.size(); i++) {
			// A comma goes only between entries, so keys 12 and 34 give "12,34"; with the
			// adapter's single selection the string holds one key.
			if (i == beHeardList.size() - 1) {
				stringBuffer.append(beHeardList.get(i).get("glabkey"));
			} else {
				stringBuffer.append(beHeardList.get(i).get("glabkey"));
				stringBuffer.append(",");
			}

		}
		final String friendgk = stringBuffer.toString();
		showProgressBar(true);
		HashMap<String, Object> paramhash = new HashMap<String, Object>();
		paramhash.put("type", "transfer");
		paramhash.put("globalkey", Login.instance().globalkey);
		paramhash.put("session", Login.instance().websession);
		paramhash.put("roomid", roomId);
		paramhash.put("friendgk", friendgk);// 新管理员globalkey使用,分隔,
		// the session token is kept out of the log
		HashMap<String, Object> logParams = new HashMap<String, Object>(paramhash);
		logParams.remove("session");
		Log.d("[ZOZO]", "PARAMrecord:" + logParams.toString());
		WebMgr.instance().request_ChatRoom(paramhash, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject dict, int error) {

				showProgressBar(false);
				Log.d("[ZOZO]", "textjsonrecord" + dict + ";error:" + error);

				// Success needs both no transport error and status 1 in the reply; anything else
				// shows the failure toast and the screen stays open.
				if (error == 0 && dict.optInt("status") == 1) {
					showMiddleToast("群转让成功");
					final TChatRoom tChatRoom = MsgMgr.instance(C11_1_1_1_1_GroupAssignment.this).queryAChatRoom(roomId);
					// friendgk is parsed as a single Long for the local record, with 0 as the
					// fallback.
					Long globkey = DataUtil.getLong(friendgk, 0L);
					tChatRoom.setCreategk(globkey);
					tChatRoom.getVer();
					// finish() below is called right after doUpdateARoom returns, so nothing here
					// waits for the completion callback.
					MsgMgr.instance(C11_1_1_1_1_GroupAssignment.this).doUpdateARoom(tChatRoom, new DBMgrCompletion() {

						@Override
						public void DBMgrCompletionHandler(DBMgrCompletion.DBCompletionResultType result, Object d, int param) {
							// The notification body is "x" plus JSON with the sender's name (u)
							// and key (g) and the room's id (d) and name (n); the result type
							// passed to the callback is not checked.
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("u", Login.instance().curLoginUser.name);
								jsonObject.put("g", Login.instance().globalkey);
								jsonObject.put("d", roomId);
								jsonObject.put("n", roomNmae);// 群名
								String message = "x" + jsonObject.toString();
								// Only a positive key gets the MMT_NOTI_ROOM_TRANSFER message,
								// stamped with the current time in seconds.
								if (globkey > 0 ) {
									MsgMgr.instance(C11_1_1_1_1_GroupAssignment.this).doSendNotiMsgCenter_Message(message, globkey, System.currentTimeMillis() / 1000, DBConst.MMT_NOTI_ROOM_TRANSFER);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					finish();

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
	 * getPinyin is dereferenced here, so it must not return null for any member name, whereas
	 * initView checks for null.
	 */
	class StringSortByPinyin implements Comparator<TRoomMember> {
		@Override
		public int compare(TRoomMember m1, TRoomMember m2) {
			// Orders case-insensitively by the pinyin of each member's name.
			return PinYin.getPinyin(m1.getName()).compareToIgnoreCase(PinYin.getPinyin(m2.getName()));

		}

	}

	/**
	 * Renders dataSource rows with an optional section header and a checkbox, and keeps the
	 * single-selection rule by editing the rows' check flags.
	 */
	public class C11_GroupmenberAadapter2 extends BaseAdapter {
		private Context ctx;
		private LayoutInflater mLayoutInflater = null;
		/**
		 * The empty list is replaced in the constructor by the activity's list.
		 */
		private List<HashMap<String, Object>> dataSource = new ArrayList<HashMap<String, Object>>();
		private List<HashMap<String, Object>> heardList = new ArrayList<HashMap<String, Object>>();

		private int phoneNuble = 0;

		class ViewHolder {
			TextView name;
			AvatarCacheView avatar;
			TextView zhimu;
			TextView numblePhone;
			CheckBox checkBox;
		}

		public C11_GroupmenberAadapter2(Context ctx, List<HashMap<String, Object>> dataSource) {
			this.ctx = ctx;
			mLayoutInflater = LayoutInflater.from(ctx);
			this.dataSource = dataSource;

		}

		/**
		 * The input is copied before clearing, so passing this adapter's own list does not empty
		 * it first; because the list is shared, the activity sees the new rows too, and any entry
		 * that is not a HashMap throws ClassCastException.
		 */
		public void resetData(List<Object> datalist1) {
			List<Object> copy = new ArrayList<Object>(datalist1);
			dataSource.clear();
			for (Object o : copy) {
				dataSource.add((HashMap<String, Object>) o);
			}
			notifyDataSetChanged();

		}

		@Override
		public int getCount() {
			return dataSource.size();
		}

		@Override
		public Object getItem(int position) {
			return dataSource.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			phoneNuble = 0;
			HashMap<String, Object> item = dataSource.get(position);

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.c11_contactadapter_item, parent, false);
				holder.avatar = (AvatarCacheView) convertView.findViewById(R.id.b11_tstatffadapter_avatar);
				holder.name = (TextView) convertView.findViewById(R.id.b11_tstatffadapter_name);
				holder.zhimu = (TextView) convertView.findViewById(R.id.b11_tstatffzhimu);
				holder.numblePhone = (TextView) convertView.findViewById(R.id.b11_tstaffphonenumble_tv);
				holder.checkBox = ((CheckBox) convertView.findViewById(R.id.departCheckBox));

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();

			}
			// Tag "1" rows hide the header; tag "2" rows show the label as the header and also
			// load the avatar through ImageLoader, while both call setAvatar with the row's key
			// and image.
			if (item.get("tag").equals("1")) {
				holder.zhimu.setVisibility(View.GONE);

				holder.name.setText((String) item.get("tStaff"));
				WebMgr.composeComLogoPath((String) item.get("image"));

				holder.avatar.setAvatar(DataUtil.getLong(item.get("glabkey"), 0L), (String) item.get("image"));

			} else if (item.get("tag").equals("2")) {
				holder.zhimu.setVisibility(View.VISIBLE);
				holder.zhimu.setText((String) item.get("compare"));
				holder.name.setText((String) item.get("tStaff"));
				String logoPath = WebMgr.composeComLogoPath((String) item.get("image"));

				ImageLoader.getInstance().displayImage(logoPath, holder.avatar, ImageLoadTool.circleAvatar);
				holder.avatar.setAvatar(DataUtil.getLong(item.get("glabkey"), 0L), (String) item.get("image"));

			}
			// detach the recycled row's listener so setChecked does not change the previous row's data
			holder.checkBox.setOnCheckedChangeListener(null);
			// Recycled views keep the last row's box state, so it is restored from the row's flag
			// on each bind.
			if ((boolean) dataSource.get(position).get("check")) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}

			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					// Checking a row clears every other row's flag, so at most one is checked. In
					// transfer mode position 0 is never stored as checked: the toast shows, the
					// other rows are cleared, and the rebind resets its box to false. Unchecking
					// only clears this row.
					if (tag2 == 0) {
						if (isChecked) {

							if (position != 0) {
								dataSource.get(position).put("check", true);

							} else {
								showMiddleToast("不能转让给自己");
							}
							for (int i = 0; i < dataSource.size(); i++) {
								if (position != i) {
									dataSource.get(i).put("check", false);
								}
							}
							notifyDataSetChanged();
						} else {
							if (!isChecked)
								dataSource.get(position).put("check", false);
						}
						// Rebinding the visible rows makes every box match the flags just changed.
						notifyDataSetChanged();
					} else {
						// In selection mode every position, including 0, can be checked.
						if (isChecked) {
							dataSource.get(position).put("check", true);
							for (int i = 0; i < dataSource.size(); i++) {
								if (position != i) {
									dataSource.get(i).put("check", false);
								}
							}
							notifyDataSetChanged();
						} else {
							if (!isChecked)
								dataSource.get(position).put("check", false);
						}
						notifyDataSetChanged();
					}

				}
			});

			return convertView;
		}

	}
}
