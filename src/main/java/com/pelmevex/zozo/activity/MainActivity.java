/*
 * Runs the app's main screen: four bottom tabs switch hidden or shown fragments in one container,
 * and a toolbar whose custom view changes with the tab. onCreate builds the toolbar views first,
 * then the tabs, then subscribes to EventBus message-manager events that refresh tab badges and
 * the contacts-group spinner. It also fetches recommended friends into guyList and shows them once
 * in a full-screen popup, which can open a friend-request screen for one person or for all. Timers
 * started in onCreate check for app updates, upload the location, and prompt once for a fuller
 * profile.
 */
package com.pelmevex.zozo.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.activity.util.AppUpdateUtil;
import com.pelmevex.zozo.activity.util.PreferencesUtil;
import com.pelmevex.zozo.activity.util.SharedPreferenceUtils;
import com.pelmevex.zozo.adapter.RecommendedAdapter;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.db.entity.TContactsGroup;
import com.pelmevex.zozo.event.MsgMgrEvent;
import com.pelmevex.zozo.event.ZZAppEvent;
import com.pelmevex.zozo.fragment.BaseFragment;
import com.pelmevex.zozo.fragment.C0_MessageFragment;
import com.pelmevex.zozo.fragment.D0_ContactFragment;
import com.pelmevex.zozo.fragment.E0_FuncFragment;
import com.pelmevex.zozo.fragment.F0_MeFragment;
import com.pelmevex.zozo.interf.AvatarListCellListener;
import com.pelmevex.zozo.interf.HomeTopMenuListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.manager.XFrameMgr;
import com.pelmevex.zozo.message.XChatModel;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.RecommendGuy;
import com.pelmevex.zozo.model.User;
import com.pelmevex.zozo.view.NaviTabButton;
import com.pelmevex.zozo.view.RecyclerItemDecoration;
import com.pelmevex.zozo.view.TitleBar;
import com.pelmevex.zozo.xframe.XFMgrStateEvent;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		AvatarListCellListener {

	private static String TAG = "MainActivity";
	/**
	 * Set in onCreate and cleared in onDestroy, so getMainActivity returns null before the first
	 * creation and after the activity is destroyed.
	 */
	private static MainActivity curMainActivity = null;

	public static MainActivity getMainActivity() {
		return curMainActivity;
	}

	private View ignoreView, barCustomHome, barCustomContact;
	public ImageView add_Messager;

	public TextView tv_ignore;
	public View func_RightMore;
    public TextView title_Messager;
	/**
	 * 底部的4个Tab的查看
	 */
	
	NaviTabButton navMessage, navContact, navFunc, navMe;
	/**
	 * Tab indexes run 0 to 3 and also index mTitle; func is 1 and contact is 2, which differs from
	 * the left-to-right order of the nav buttons' fields.
	 */
	public static final int TABIDX_MESSAGE = 0;
	public static final int TABIDX_FUNC = 1;
	public static final int TABIDX_CONTACT = 2;
	public static final int TABIDX_ME = 3;
	public static final int TAB_TOTAL = 4;

	// 底部的Tab
	C0_MessageFragment messageFragment;
	D0_ContactFragment contactFragment;
	E0_FuncFragment funcFragment;
	F0_MeFragment meFragment;
	private int width;

    private RecommendedAdapter recAdapter;
	private Button oneKeyAddButton;
	private View parent;
	private View popView;

    private Button buttonCancleAdd;
	RecyclerView listViewPop;
	private PopupWindow popWindow;

	private int cur_Tab;
	private int cur_TopTab;
	private String[] cgMenuTitles;
	private int[] cgMenuIcons;
	private String[] mTitle = new String[TAB_TOTAL];
	public Toolbar toolbar;
	private HomeTopMenuListener topMenuListener = null;

	private List<RecommendGuy> guyList = new ArrayList<>();
	/**
	 * Handles the message that AppUpdateUtil.checkVersion is given through this handler with what
	 * value 1; the download starts only when the installed version is not the latest.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (!AppUpdateUtil.isLastVersion(MainActivity.this)) {
					AppUpdateUtil.newInstance(MainActivity.this)
							.downloadFile(MainActivity.this);
				}
				break;
			}
		};
	};

	/**
	 * Replaces the list reference; oneKeyAddAll and later recommendation replies then use the new
	 * list.
	 */
	public void setList(List<RecommendGuy> guyList) {
		this.guyList = guyList;
	}

	private JSONArray dataArray;

	public ImageView searchBar;

	public MySpinnerAdapter mSpinnerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		curMainActivity = this;
		setContentView(R.layout.activity_main);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		initToolbar();

		// Starting at -1 means no tab matches, so the OnTabSelected(0) inside initTab does not
		// return early and really shows the message tab.
		cur_Tab = -1;
		// Tab fragments that the framework restored are taken back, so no tab is added twice.
		messageFragment = (C0_MessageFragment) getSupportFragmentManager().findFragmentByTag("tab_message");
		contactFragment = (D0_ContactFragment) getSupportFragmentManager().findFragmentByTag("tab_contact");
		funcFragment = (E0_FuncFragment) getSupportFragmentManager().findFragmentByTag("tab_func");
		meFragment = (F0_MeFragment) getSupportFragmentManager().findFragmentByTag("tab_me");
		// initTab must run after initToolbar: its OnTabSelected(0) calls restoreActionBar, which
		// installs ignoreView, and the tab click handlers use title_Messager and tv_ignore from
		// that view.
		initTab();

		getFrendsRecommended();
		// Registers with priority 200, so this activity gets events before lower-priority
		// subscribers; onDestroy unregisters it.
		EventBus.getDefault().register(this, 200);
		// Needs navMessage and navContact, which initTab has just looked up.
		refreshUnreadMsg();
		refreshContactTip();

		// 150 is already above the limit of 144, so the first run, 1 s later, checks right away.
		// After that the counter resets to 0 and needs 145 runs of 10 minutes (about 24 h) before
		// the next check. The stored "updatetime" adds a second one-day gate.
		updateTimes = 150;
		updateRunnable = new Runnable() {
			@Override
			public void run() {
				updateTimes++;
				if (updateTimes > 12 * 12) {
					updateTimes = 0;
					long lastTime = PreferencesUtil
							.getLong(
									MainActivity.this,
									"updatetime",
									0L);
					// check for a new version at most once a day
					if (System.currentTimeMillis() - lastTime > 86400000L) {
						AppUpdateUtil.checkVersion(MainActivity.this,
								mHandler, 1, true);
					}
				}
				// The runnable posts itself again every 600000 ms (10 minutes); only onDestroy
				// stops the chain.
				updateHandler.postDelayed(updateRunnable,
						600000L);
			}
		};
		updateHandler.postDelayed(updateRunnable, 1000);
		initPermission();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				SettingMgr.instance(MainActivity.this).checkUploadLocation(
						false);
			}
		}, 2000);

		// Profile prompt 3 s after start. It shows only while the "noname" flag is still true and
		// the logged-in user has an empty supplys list.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				SharedPreferences sp = getSharedPreferences("noname",
						Context.MODE_PRIVATE);
				boolean noname = sp.getBoolean("noname", true);
				if (noname == false) {
					return;
				}
				User curLoginUser = Login.instance().curLoginUser;
				if (curLoginUser != null && curLoginUser.supplys.isEmpty()) {
					showDialog("",
							"完善个人资料后有助于我们为您推送您感兴趣的动态",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											MainActivity.this,
											F3_SettingMineInfoActivity.class);
									startActivity(intent);
									cancelAlertDialog();
								}
							}, new View.OnClickListener() {// 取消

								@Override
								public void onClick(View v) {
									cancelAlertDialog();
								}
							}, "完善资料", "以后再说");

					// The flag is cleared only when the dialog was shown. If there is no user yet,
					// or supplys is not empty, the check runs again on the next creation.
					SharedPreferences.Editor myEdit = sp.edit();
					myEdit.putBoolean("noname", false);
					myEdit.commit();
				}
			}
		}, 3000);
	}


	/**
	 * Asks the server for recommended friends with the login's globalkey and session. Entries are
	 * added to guyList, not replacing it, and the popup opens only while the "isAdd" preference is
	 * false.
	 */
	private void getFrendsRecommended() {
		HashMap params = new HashMap<>();
		params.put("type", "recommend");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);

		Log.e(TAG, "params抢聊天红包的" + params);
		WebMgr.instance().request_Memberz(
				params,
				new WebMgrCompletion() {
					@Override
					public void parseJson(JSONObject json, int result) {
						Log.e(TAG,
								"*******************************parseJson中的status2131297937");
						// result 0 is the only case parsed; within it, status 1 carries the data
						// and status 121 only logs that no recommendation is needed.
						if (result == 0) {
							int status = json.optInt("status");
							if (status == 1) {

								Log.e(TAG, "聊天红包领取结果status是：" + status);
								JSONArray guyJson = json.optJSONArray("data");

								Log.e(TAG, "guyJsonSize: " + (guyJson != null ? guyJson.length() : 0));

								if (guyJson != null && guyJson.length() > 0) {

									for (int i = 0; i < guyJson.length(); i++) {
										JSONObject mRecJson = guyJson
												.optJSONObject(i);
										RecommendGuy guy = new RecommendGuy();
										guy.fromJson(mRecJson);
										guyList.add(guy);
									}
									Log.e(TAG, "forGuyList: " + guyList.size() + "  name:  ");

									// showRecommendedLayout sets this flag to true, so the popup
									// appears at most once until the preference is cleared.
									boolean isAdd = (boolean) SharedPreferenceUtils.getValue(MainActivity.this, "recommended", "isAdd", false);
									if(isAdd){
										return;
									}else{
										showRecommendedLayout(guyList);
									}

								}
								Log.e(TAG, "dataArray_length: " + (guyJson != null ? guyJson.length() : 0));
								Log.e(TAG, "recommended_guy: " + json.toString());

								JSONArray userArray = json
										.optJSONArray("userbasic");

							} else if (status == 121) {

								Log.e(TAG,"无需推荐好友");

							}

						}
					}

					@Override
					public void done() {
					}
				});

	}

	/**
	 * Feeds the contacts-group spinner from parallel arrays: titles and icon resources that share
	 * one index. checkPos marks the highlighted row in the dropdown; the spinner's listener
	 * updates it.
	 */
	public class MySpinnerAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private String group_names[];
		private int spinnerIcons[];
		int checkPos = 0;

		public MySpinnerAdapter(LayoutInflater inflater, String[] group_names,
				int[] spinnerIcons) {
			super();
			this.inflater = inflater;
			this.group_names = group_names;
			this.spinnerIcons = spinnerIcons;
		}

		/**
		 * Only swaps the arrays; the caller must call notifyDataSetChanged afterwards, as
		 * refreshContactsGroup does.
		 */
		public void setData(String[] group_names, int[] spinnerIcons) {
			this.group_names = group_names;
			this.spinnerIcons = spinnerIcons;
		}

		public void setCheckPos(int checkPos) {
			this.checkPos = checkPos;
		}

		public int getCheckPos() {
			return checkPos;
		}

		@Override
		public int getCount() {
			// The count comes from the icon array, so group_names must be at least as long;
			// reloadContactsGroup builds both with the same length.
			if (spinnerIcons == null)
				return 0;
			return spinnerIcons.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; callers get no group object from it.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.contacts_spinner_layout_head, parent, false);
			}
			((TextView) convertView).setText(group_names[position]);
			return convertView;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.contacts_spinner_layout_item, parent, false);
			}
			((TextView) convertView.findViewById(R.id.title))
					.setText(group_names[position]);
			((ImageView) convertView.findViewById(R.id.icon))
					.setImageResource(spinnerIcons[position]);

			// Rows are recycled, so every row's background is set in both branches; otherwise a
			// reused view could keep the highlight.
			if (checkPos == position) {
				convertView
						.setBackgroundColor(getResources().getColor(
								R.color.divide));
			} else
				convertView.setBackgroundColor(getResources().getColor(
						R.color.transparent));

			return convertView;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	/**
	 * Builds a popup the size of the screen over the activity's root content view, with a 3-column
	 * grid of recommended people. The cells report to this activity through
	 * AvatarListCellListener, and the two buttons go to onClick.
	 */
	private void showRecommendedLayout(List<RecommendGuy> guyList) {
		parent = ((ViewGroup) this.findViewById(android.R.id.content))
				.getChildAt(0);
		popView = View.inflate(this, R.layout.popwindow_recommended_guy, null);
        listViewPop = (RecyclerView) popView
				.findViewById(R.id.recycleview_recomended);

		TitleBar mTitleBar = (TitleBar) popView
				.findViewById(R.id.title_bar_pop);
		mTitleBar.setTitle("好友推荐");

		oneKeyAddButton = (Button) popView.findViewById(R.id.button_addall);
		oneKeyAddButton.setOnClickListener(this);
        buttonCancleAdd = (Button)popView.findViewById(R.id.button_add_cancel);
        buttonCancleAdd.setOnClickListener(this);

        RecyclerItemDecoration divider = new RecyclerItemDecoration(10);
        listViewPop.addItemDecoration(divider);
        GridLayoutManager manager = new GridLayoutManager(this,3);
        listViewPop.setLayoutManager(manager);

		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;

		popWindow = new PopupWindow(popView, screenWidth, screenHeight);
		popWindow.setAnimationStyle(R.style.AnimBottom);
		// Focusable and not outside-touchable, so the popup takes key and touch input until one of
		// its buttons or the MME_RECOMMENDGUYADD event dismisses it.
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(false);
		ColorDrawable dw = new ColorDrawable(0xf0f0f0);
		popWindow.setBackgroundDrawable(dw);
		popWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Cell width is the app's stored screen width minus 180 px, split in three; for example
        // 1080 px gives (1080 - 180) / 3 = 300 px.
        int recommendWidth = (ZozoApp.sWidthPix - 180)/3;
        recAdapter = new RecommendedAdapter(guyList,recommendWidth,this);
		Log.e(TAG, "guyList_grade: " + guyList.size());
		listViewPop.setAdapter(recAdapter);
        recAdapter.notifyDataSetChanged();

		// Saved once the popup is shown, which stops getFrendsRecommended from opening it again.
		SharedPreferenceUtils.putValue(MainActivity.this,"recommended","isAdd",true);

	}

	/**
	 * On API 23 and later, requests with code 100 the listed permissions that are not granted yet.
	 * If the system says a rationale should be shown for any of them, a dialog explains first and
	 * the request starts from its confirm button.
	 */
	private void initPermission() {
		if (Build.VERSION.SDK_INT >= 23) {
			String[] permissions = {
					Manifest.permission.ACCESS_NETWORK_STATE,
					Manifest.permission.INTERNET,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.ACCESS_FINE_LOCATION,
			};

			List<String> permissionList = new ArrayList<String>();
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(this, permission)
						!= PackageManager.PERMISSION_GRANTED) {
					permissionList.add(permission);
				}
			}
			// toArray fills this array because it has exactly the list's size, so the rationale
			// loop below iterates the same permissions as permissionsToRequest.
			String[] buffer = new String[permissionList.size()];
			if (!permissionList.isEmpty()) {
				final String[] permissionsToRequest = permissionList
						.toArray(buffer);
				boolean explainPermision = false;
				for (String permission : buffer) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(
							this, permission)) {
						explainPermision = true;
						break;
					}

				}

				if (explainPermision) {
					showDialog("权限提示",
							"需要访问SD卡，拍照，获取手机状态等功能,否则不能使用相关功能",
							new View.OnClickListener() {// 去开启

								@Override
								public void onClick(View v) {
									cancelAlertDialog();
									ActivityCompat
											.requestPermissions(
													MainActivity.this,
													permissionsToRequest, 100);
								}
							}, new View.OnClickListener() {// 取消

								@Override
								public void onClick(View v) {
									cancelAlertDialog();
								}
							}, "开启", "取消");
				} else {
					ActivityCompat.requestPermissions(this,
							permissionsToRequest, 100);
				}
			}

		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Only the first result is checked. If it is missing or denied, the dialog offers to
		// request the full fixed permission list again, not just the ones refused.
		if (requestCode == 100) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			} else {
				showDialog("权限提示",
						"需要访问SD卡，拍照，获取手机状态等功能,否则不能使用相关功能",
						new View.OnClickListener() {// 去开启

							@Override
							public void onClick(View v) {
								cancelAlertDialog();
								ActivityCompat
										.requestPermissions(
												MainActivity.this,
												new String[] {
														Manifest.permission.ACCESS_NETWORK_STATE,
														Manifest.permission.INTERNET,
														Manifest.permission.WRITE_EXTERNAL_STORAGE,
														Manifest.permission.READ_EXTERNAL_STORAGE,
														Manifest.permission.ACCESS_FINE_LOCATION },
												100);
							}
						}, new View.OnClickListener() {// 取消

							@Override
							public void onClick(View v) {
								cancelAlertDialog();
							}
						}, "开启", "取消");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Stops the self-reposting update check, which would otherwise keep running with a
		// reference to this activity.
		updateHandler.removeCallbacks(updateRunnable);
		curMainActivity = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A one-shot flag: it is cleared before the chat opens, so returning to this activity does
		// not open the chat again.
		if (ZozoApp.showcschat) {
			ZozoApp.showcschat = false;
			// 加载客服聊天
			long cid = -1;
			if (MsgMgr.instance(this)._chatsArray != null
					&& MsgMgr.instance(this)._chatsArray.size() > 0)
				for (XChatModel cm : MsgMgr.instance(this)._chatsArray) {
					// Looks for the existing point-to-point chat whose partner id is 1; cid stays
					// -1 when there is none, and the chat screen is opened with -1.
					if (cm.chattype == DBConst.CMT_P2P && cm.chatwith == 1) {
						cid = cm.cid;
						break;
					}
				}
			Intent chatIntent = new Intent(this, C1_ChatActivity.class);
			chatIntent.putExtra("cid", cid);
			chatIntent.putExtra("chatwith", 1L);
			chatIntent.putExtra("chattype", DBConst.CMT_P2P); // customer
														// service
			startActivity(chatIntent);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// The visible fragment may consume Back. Otherwise the home screen is launched, and this
		// activity stays in its task without being finished.
		BaseFragment fragment = getCurFragment();
		if (fragment != null) {
			if (fragment.handleBackPress())
				return;
		}
		// 回到桌面
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	};


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
			case R.id.button_add_cancel:
				cancelAddRecommendedGuy();
				break;
			case R.id.button_addall:
				oneKeyAddAll();
				break;
		}
    }

	/**
	 * Avatar taps from the recommendation grid open that person's profile by globalkey; a null
	 * item is ignored.
	 */
	@Override
	public void onAvatarClick(Object user, View v) {
		if(user==null){
			return;
		}
		RecommendGuy mUser = (RecommendGuy) user;
		Helper.gotoUserInfo(mUser.globalkey, this, false);
	}


	@Override
	public void onCellClick(Object a, View v) {
        // Copies the recommended person's key, avatar and name into a User that is passed as a
        // Serializable extra to the friend-request screen.
        RecommendGuy guy = (RecommendGuy) a;
        User mUser = new User();
        mUser.globalkey = guy.globalkey;
        mUser.avatar = guy.avatar;
        mUser.name = guy.name;

        Intent newIntent = new Intent(this, D2_2_AuthFriendActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("curUser", mUser);
        newIntent.putExtras(bundle);
        startActivity(newIntent);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onCellLongPressed(Object a, View v) {

	}
    /**
     * Builds cgMenuTitles and cgMenuIcons in this order: the first four default groups, then the
     * secret group if there is one, then custom groups, then the "no group" entry last. For
     * example, with 2 custom groups and a secret group, allItems = 5 + 2 + 1 = 8. Indexes 0-3 are
     * defaults, 4 is secret, 5-6 are custom and 7 is "no group", so every slot is filled.
     */
    public void reloadContactsGroup() {
        String[] stings = getResources().getStringArray(R.array.contacts_group_default);
        int[] icons = { R.drawable.nav_group_all, R.drawable.nav_group_commercial, R.drawable.nav_group_staff, R.drawable.nav_group_friend, R.drawable.nav_group_others };
        ArrayList<String> cgs = new ArrayList<String>();

        // Custom groups are read only after MsgMgr has finished initializing; before that only the
        // default entries are listed.
        if (MsgMgr.instance(this)._bHasInited && MsgMgr.instance(this)._groupsArray.size() > 0) {
            for (TContactsGroup g : MsgMgr.instance(this)._groupsArray) {
                if (g != null && g.getGtype() <= DBConst.FGT_SELFDEF_MAX) {
                    cgs.add(g.getName());
                }
            }
        }
        boolean hasSecretCg = MsgMgr.instance(this)._deProtectGroupDict.size() > 0;
        int allItems = icons.length + cgs.size() + (hasSecretCg ? 1 : 0);
        cgMenuTitles = new String[allItems];
        cgMenuIcons = new int[allItems];
        // Only icons.length - 1 defaults are copied here, because the fifth slot's icon,
        // nav_group_others, is reused for the "no group" entry at the end.
        for (int i = 0; i < icons.length - 1; i++) {
            cgMenuTitles[i] = stings[i];
            cgMenuIcons[i] = icons[i];
        }
        int i = icons.length - 1;
        if (hasSecretCg) {
            cgMenuTitles[i] = getResources().getString(R.string.contactgroup_secret);
            cgMenuIcons[i] = R.drawable.nav_group_secret;
            i++;
            Log.d("[ZOZO]", "reloadContactsGroup _deProtectGroupDict > 0 ");
        }

        if (cgs.size() > 0) {
            for (String s : cgs) {
                cgMenuTitles[i] = s;
                cgMenuIcons[i] = R.drawable.nav_group_customize; // hardcode
                i++;
            }
        }
        cgMenuTitles[i] = getResources().getString(R.string.contactgroup_nonegroup);
        cgMenuIcons[i] = R.drawable.nav_group_others;// hardcode
        Log.d("[ZOZO]", "reloadContactsGroup i = " + i);
    }

    /**
     * Rebuilds the group lists and keeps the spinner's current position, falling back to 0 if the
     * list got shorter. It then calls the listener directly so contactFragment reloads even when
     * the position has not changed.
     */
    public void refreshContactsGroup() {
        Spinner spinner = null;
        int checkPos = 0;
        if (barCustomContact != null) {
            spinner = (Spinner) barCustomContact.findViewById(R.id.spinner);
            checkPos = spinner.getSelectedItemPosition();
        }
        reloadContactsGroup();
        if (mSpinnerAdapter != null) {
            mSpinnerAdapter.setData(cgMenuTitles, cgMenuIcons);
            mSpinnerAdapter.notifyDataSetChanged();
        }

        if (spinner != null) {
            if (checkPos >= cgMenuTitles.length)
                checkPos = 0;
            // re-dispatch the selection so contactFragment reloads its group
            spinner.getOnItemSelectedListener().onItemSelected(null, null, checkPos, checkPos);
        }
    }

	/**
	 * Builds both custom toolbar views once: the contacts spinner bar and the shared
	 * message/function bar, whose title, ignore and edit views are kept in fields for the tab
	 * click handlers.
	 */
	private void initToolbar() {
		reloadContactsGroup();
		mSpinnerAdapter = new MySpinnerAdapter(getLayoutInflater(),
				cgMenuTitles, cgMenuIcons);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		barCustomContact = LayoutInflater.from(this).inflate(
				R.layout.actionbar_custom_spinner, null); // customContact;
		ignoreView = LayoutInflater.from(this).inflate(
				R.layout.actionbar_messager_event, null); // customIgnore;

        tv_ignore = (TextView) ignoreView.findViewById(R.id.ignore);
        add_Messager = (ImageView) ignoreView
				.findViewById(R.id.editbtn);
        title_Messager = (TextView) ignoreView.findViewById(R.id.title);

        func_RightMore = (View) ignoreView.findViewById(R.id.right_func_more);

        Spinner spinner = (Spinner) barCustomContact
				.findViewById(R.id.spinner);
		spinner.setAdapter(mSpinnerAdapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Records the choice for the dropdown highlight and forwards the index to
						// contactFragment. The index refers to the order that reloadContactsGroup
						// built.
						mSpinnerAdapter.setCheckPos(position);
						Log.d("[ZOZO]", "用户分组选中 " + position);
						if (contactFragment != null)
							contactFragment.onGroupChanged(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
					}
				});
	}

	private void initTab() {
		mTitle[TABIDX_MESSAGE] = getString(R.string.main_tab_name_message);
		// Only the ME tab shows mTitle in the action bar, through restoreActionBar; the other tabs
		// use custom views and an empty title.
		mTitle[TABIDX_CONTACT] = "";
		mTitle[TABIDX_FUNC] = "我的头";
		mTitle[TABIDX_ME] = getString(R.string.main_tab_name_me);
		navMessage = (NaviTabButton) findViewById(R.id.tab_message);
		navContact = (NaviTabButton) findViewById(R.id.tab_contact);
		navFunc = (NaviTabButton) findViewById(R.id.tab_func);
		navMe = (NaviTabButton) findViewById(R.id.tab_me);

		navMessage.setTitle(getString(R.string.main_tab_name_message));
		navMessage.setIndex(TABIDX_MESSAGE);
		navMessage.setSelectedImage(getResources().getDrawable(
				R.drawable.tab_ms_s));
		navMessage.setUnselectedImage(getResources().getDrawable(
				R.drawable.tab_ms_n));
		navContact.setTitle(getString(R.string.main_tab_name_contact));
		navContact.setIndex(TABIDX_CONTACT);
		navContact.setSelectedImage(getResources().getDrawable(
				R.drawable.tab_tx_s));
		navContact.setUnselectedImage(getResources().getDrawable(
				R.drawable.tab_tx_n));
		navFunc.setTitle(getString(R.string.main_tab_name_app));
		navFunc.setIndex(TABIDX_FUNC);
		navFunc.setSelectedImage(getResources().getDrawable(R.drawable.tab_yy_s));
		navFunc.setUnselectedImage(getResources().getDrawable(
				R.drawable.tab_yy_n));
		navMe.setTitle(getString(R.string.main_tab_name_me));
		navMe.setIndex(TABIDX_ME);
		navMe.setSelectedImage(getResources().getDrawable(
				R.drawable.tab_mine_s));
		navMe.setUnselectedImage(getResources().getDrawable(
				R.drawable.tab_mine_n));

		// 设置OnTab的点击事件
		navMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

                // The message and function handlers set up the shared toolbar view before
                // switching; the contact and me handlers do not, because those tabs use other
                // bars.
                title_Messager.setText("掌信云");

                // The ignore button is shown only while there are unread messages;
                // refreshUnreadMsg keeps this in step afterwards.
                if (MsgMgr.instance(MainActivity.this).getUnreadNum() > 0) {
                    tv_ignore.setVisibility(View.VISIBLE);
                } else {
                    tv_ignore.setVisibility(View.GONE);
                }
                add_Messager.setVisibility(View.VISIBLE);
                ignoreView.findViewById(R.id.editbtn_text).setVisibility(View.VISIBLE);
                func_RightMore.setVisibility(View.GONE);

				OnTabSelected(TABIDX_MESSAGE);
			}
		});
		navContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnTabSelected(TABIDX_CONTACT);
			}
		});
		navFunc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                title_Messager.setText("发现");
                tv_ignore.setVisibility(View.GONE);
                add_Messager.setVisibility(View.GONE);
                ignoreView.findViewById(R.id.editbtn_text).setVisibility(View.GONE);
                func_RightMore.setVisibility(View.VISIBLE);

				OnTabSelected(TABIDX_FUNC);
			}
		});
		navMe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnTabSelected(TABIDX_ME);
			}
		});
		OnTabSelected(0);

	}

	/**
	 * Maps cur_Tab to its fragment; it returns null while cur_Tab is -1 or the fragment has not
	 * been created yet.
	 */
	public BaseFragment getCurFragment() {
		BaseFragment f = null;
		switch (cur_Tab) {
		case TABIDX_MESSAGE:
			f = messageFragment;
			break;
		case TABIDX_FUNC:
			f = funcFragment;
			break;
		case TABIDX_CONTACT:
			f = contactFragment;
			break;
		case TABIDX_ME:
			f = meFragment;
			break;
		default:
			break;
		}
		return f;
	}

	/**
	 * Selecting the tab that is already shown does nothing. Leaving the contacts tab first
	 * notifies contactFragment, and the action bar is switched before the fragment transaction.
	 */
	void OnTabSelected(int selectedIdx) {
		if (cur_Tab == selectedIdx)
			return;
		if (cur_Tab == TABIDX_CONTACT && contactFragment != null)
			contactFragment.onTabChanged();
		cur_Tab = selectedIdx;

		restoreActionBar();

		if (selectedIdx == TABIDX_MESSAGE) {

			// Each branch hides the other three fragments and then adds the target with its tag
			// the first time, or shows it. The tags are the ones onCreate looks up to reuse
			// restored fragments.
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			// 隐藏其他Fragment
			if (contactFragment != null)
				ft.hide(contactFragment);
			if (funcFragment != null)
				ft.hide(funcFragment);
			if (meFragment != null)
				ft.hide(meFragment);

			if (messageFragment == null) {
				messageFragment = new C0_MessageFragment();
				ft.add(R.id.fragment_container, messageFragment,
						"tab_message");
				Log.i("[ZOZO]", "Fragment add tab_message");
			} else {
				// show the target fragment
				ft.show(messageFragment);
				Log.i("[ZOZO]", "Fragment show tab_message");
			}

			ft.commit();
			navMessage.setSelectedButton(true);
			navContact.setSelectedButton(false);
			navFunc.setSelectedButton(false);
			navMe.setSelectedButton(false);
		} else if (selectedIdx == TABIDX_CONTACT) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			// 隐藏其他Fragment
			if (messageFragment != null)
				ft.hide(messageFragment);
			if (funcFragment != null)
				ft.hide(funcFragment);
			if (meFragment != null)
				ft.hide(meFragment);

			if (contactFragment == null) {

				contactFragment = new D0_ContactFragment();
				ft.add(R.id.fragment_container, contactFragment,
						"tab_contact");
				Log.i("[ZOZO]", "Fragment add tab_contact");
			} else {
				// show the target fragment
				ft.show(contactFragment);
				Log.i("[ZOZO]", "Fragment show tab_contact");
			}
			ft.commit();
			navMessage.setSelectedButton(false);
			navContact.setSelectedButton(true);
			navFunc.setSelectedButton(false);
			navMe.setSelectedButton(false);
		} else if (selectedIdx == TABIDX_FUNC) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			// 隐藏其他Fragment
			if (messageFragment != null)
				ft.hide(messageFragment);
			if (contactFragment != null)
				ft.hide(contactFragment);
			if (meFragment != null)
				ft.hide(meFragment);

			if (funcFragment == null) {
				funcFragment = new E0_FuncFragment();
				ft.add(R.id.fragment_container, funcFragment, "tab_func");
				Log.i("[ZOZO]", "Fragment add tab_func");
			} else {
				// show the target fragment
				ft.show(funcFragment);
				Log.i("[ZOZO]", "Fragment show tab_func");
			}
			ft.commit();
			navMessage.setSelectedButton(false);
			navContact.setSelectedButton(false);
			navFunc.setSelectedButton(true);
			navMe.setSelectedButton(false);
			// mTitle[cur_Tab] is safe here because cur_Tab has just been set to TABIDX_FUNC,
			// inside the range 0 to 3.
			Log.e(TAG, "发现的mTitle[tab]中的tab是："+cur_Tab+"     mTitle[tab]的值是"+mTitle[cur_Tab]);


		} else if (selectedIdx == TABIDX_ME) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			// 隐藏其他Fragment
			if (messageFragment != null)
				ft.hide(messageFragment);
			if (contactFragment != null)
				ft.hide(contactFragment);
			if (funcFragment != null)
				ft.hide(funcFragment);

			if (meFragment == null) {

				meFragment = new F0_MeFragment();
				ft.add(R.id.fragment_container, meFragment, "tab_me");
				Log.i("[ZOZO]", "Fragment add tab_me");
			} else {
				// show the target fragment
				ft.show(meFragment);
				Log.i("[ZOZO]", "Fragment show tab_me");
			}
			ft.commit();
			navMessage.setSelectedButton(false);
			navContact.setSelectedButton(false);
			navFunc.setSelectedButton(false);
			navMe.setSelectedButton(true);
		}
	}

	/**
	 * 更新指定Tab的标题；若该Tab为当前Tab，同时更新ActionBar的标题。
	 */
	public void setToolbarTitle(int currentTab, String newTitle) {
		// Indexes outside 0 to TAB_TOTAL - 1 are ignored.
		if (currentTab >= TAB_TOTAL || currentTab < 0)
			return;

		mTitle[currentTab] = newTitle;
		// The action bar changes only when the tab is the current one; other tabs keep the text in
		// mTitle for restoreActionBar.
		if (cur_Tab == currentTab) {
			ActionBar actionBar = getSupportActionBar();
			actionBar.setTitle(newTitle);
		}
	}

	private void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();

		// The message and function tabs share ignoreView, stretched to fill the bar; contacts uses
		// the spinner bar. Only the remaining tab, ME, shows a plain title from mTitle.
		if (cur_Tab == TABIDX_MESSAGE) {
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(ignoreView, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT));
			actionBar.setTitle("");
		} else if (cur_Tab == TABIDX_CONTACT) {
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(barCustomContact);
			actionBar.setTitle("");
		} else if (cur_Tab == TABIDX_FUNC) {
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(ignoreView, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT));
			actionBar.setTitle("");
		} else {
			actionBar.setDisplayShowCustomEnabled(false);

			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(mTitle[cur_Tab]);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens the login screen with the reason and hint text, then posts the logout event and calls
	 * ZozoApp's logout listeners.
	 */
	public void setupLoginActivity(int reason, String hintText) {
		Intent loginIntent = new Intent(MainActivity.this,
				A2_LoginActivity.class);
		loginIntent.putExtra("reason", reason);
		loginIntent.putExtra("hintText", hintText);
		startActivity(loginIntent);
		EventBus.getDefault().post(ZZAppEvent.ZZE_LOGOUT);
		ZozoApp.getInstance().doLogoutAllListener();
	}

	private int updateTimes;
	private Handler updateHandler = new Handler();
	private Runnable updateRunnable;

	public void onEventMainThread(MsgMgrEvent event) {
		switch (event.event) {
		// MsgMgr finishing its setup, unlocking contacts and changing groups all rebuild the
		// spinner, because each can change the group list.
		case MME_DIDMSGMGRFINISHEDINIT:
			refreshContactsGroup();
			break;
		case MME_UNREADNUMCHANGED:
			refreshUnreadMsg();
			break;
		case MME_NEEDREFRESHADDFRIEND:
			refreshContactTip();
			break;
		case MME_DIDUNLOCKCONTACTS:
			refreshUnreadMsg();
			refreshContactsGroup();
			break;
		case MME_DIDCHANGECONTACTSGROUP:
			refreshContactsGroup();
			break;
		case MME_DIDUPDATESMARTMATCH: {
			refreshSmartMatchTip();
		}
		break;
		// Closes the recommendation popup once people have been added. This case has no break, so
		// it runs into default, which only breaks.
		case MME_RECOMMENDGUYADD:
			popWindow.setFocusable(false);
			popWindow.dismiss();
			Log.e(TAG,"add_finished");

		default:
			break;
		}
	}

	/**
	 * Sets the message tab's badge count. The ignore button's visibility changes only while the
	 * message tab is shown. When the socket is connected, the message tab title is set to the
	 * normal chat state.
	 */
	private void refreshUnreadMsg() {
		int unread = MsgMgr.instance(this).getUnreadNum();
		navMessage.setUnreadNotify(unread);
		XFMgrStateEvent socketState = XFrameMgr.instance(this).getSocketStatus();
		if (unread > 0) {
			if (cur_Tab == TABIDX_MESSAGE)
                tv_ignore.setVisibility(View.VISIBLE);
		} else {
			if (cur_Tab == TABIDX_MESSAGE)
                tv_ignore.setVisibility(View.GONE);
		}
		if (socketState == XFMgrStateEvent.STATE_XFMGR_CONNECTED) {
			setToolbarTitle(TABIDX_MESSAGE,
					getString(R.string.chat_title_state_normal));
		}
	}

	private void refreshContactTip() {
		int unread = MsgMgr.instance(this).getUnreadAddFriend();
		navContact.setUnreadNotify(unread);
	}
    /**
     * The function tab's dot uses the sum of the unread need and supply counts from the
     * smart-match buffer.
     */
    public void refreshSmartMatchTip() {
        int unread = Login.instance().smartmatchBuf().unread_need + Login.instance().smartmatchBuf().unread_supply;
        navFunc.setUnreadDot(unread);
    }

	/**
	 * Joins every recommended person's globalkey with commas, e.g. keys a, b, c give "a,b,c". It
	 * sends that string and the whole list to the batch friend-request screen, marked as coming
	 * from the main screen.
	 */
	private void oneKeyAddAll() {

		StringBuffer user_gks = new StringBuffer();
		for(int i=0;i<guyList.size();i++){
			Log.e("[ZOZO]","JKJKJKK"+guyList.get(i).jifen);
			if(i==guyList.size()-1){
				user_gks.append(guyList.get(i).globalkey);
			}else{
				user_gks.append(guyList.get(i).globalkey + ",");
			}
		}

		Intent intent = new Intent(MainActivity.this, D3_2_AuthFriendActivity.class);
		intent.putExtra("frommain",true);
		intent.putExtra("curUser",user_gks.toString());
		Bundle myBundle = new Bundle();
		myBundle.putSerializable("list",(Serializable)guyList);
		intent.putExtras(myBundle);
		startActivity(intent);
	}

    /**
     * Closes the popup only. The "isAdd" flag is already set, so the recommendations are not shown
     * again automatically.
     */
    private void cancelAddRecommendedGuy(){
        popWindow.dismiss();
    }

}
