/*
 * Shows a paged list of people, either filtered by industry, area and sex or found by a name
 * search, and lets the user open smart-match screens for needs and supplies. Both request methods
 * append the users they parse to listUser, which backs the adapter. They share page, willLoardMore
 * and the footer state with the scroll listener that asks for the next page. The search text
 * decides which request a refresh or scroll uses: empty text means the industry filter, anything
 * else the name search. Sub-screens report back through onActivityResult, which either restarts
 * the list from page 1 or joins returned need or supply items and sends them with submit2.
 */
package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.baoyz.actionsheet.ActionSheet;
import com.baoyz.actionsheet.ActionSheet.ActionSheetListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.activity.home.B1_SmartMatchActivity;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.db.entity.TContact;
import com.pelmevex.zozo.event.MsgMgrEvent;
import com.pelmevex.zozo.event.MsgMgrEvent.MMEvent;
import com.pelmevex.zozo.interf.HomeTopMenuListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.User;
import com.pelmevex.zozo.view.DragView;
import com.pelmevex.zozo.view.TitleBar;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class K4_BusinessMenActivity extends com.pelmevex.zozo.activity.BaseActivity implements HomeTopMenuListener, OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
	ListView listView;
	private LayoutInflater layout;
	private SwipeRefreshLayout swipeRefreshLayout;
	private TextView hagnyetextView, nodatatextview;
	ViewGroup _root;
	EditText editText;
	private ImageView deletrImageView;
	private View deleterWord;
	private View addFriendsWord;
	private LinearLayout industrylayout;
	private LinearLayout nodatalayout;
	private String industry;
	private User user;
	private StringBuffer buf;
	private DragView addFriends;
	private LinearLayout groupLinearlayout;
	private long currentDownTime;
	private ImageView reddot1, reddot2;
	private View parentView;

	/**
	 * Request codes for startActivityForResult. 1006 comes back from the industry picker, opened
	 * by the industry label or the sheet's second item, and 1007 from the filter screen.
	 */
	private static final int RESULT_INDUSTRY = 1006;
	private static final int RESULT_INDUSTRYS = 1007;

	private int xDelta;
	private int yDelta;
	private ArrayList<User> listUser;
	View need;
	View provider;
	private static String TAG = "K4_BusinessMenActivity";
	/**
	 * Bit flags OR-ed into editBit by setValueEdited: 1 << 14 is 16384 for supplies and 1 << 15 is
	 * 32768 for needs. submit2 tests each bit to pick the fields to send and sends the whole mask
	 * as mark, so editing both sends 49152.
	 */
	private final int UBT_SUPPLYS = 1 << 14;
	private final int UBT_NEEDS = 1 << 15;
	/**
	 * Request code for the need and supply editor; its result is handled in the
	 * RESULT_REQUEST_SETOP branch.
	 */
	private final int RESULT_REQUEST_SETOP = 1009;
	/**
	 * Built once, when the activity object is constructed, from the cache directory, the static
	 * prefix and the login key at that moment. The prefix is a compile-time constant, so it
	 * already holds its value here.
	 */
	String pathSave = ZozoApp.getInstance().getCacheDataPath() + SMARTMATCHBUFDATASAVEPATH + Login.instance().globalkey;
	/**
	 * Bits of the profile fields changed so far; while it is zero, submit2 returns without a
	 * request.
	 */
	private int editBit = 0;
	public static final String SMARTMATCHBUFDATASAVEPATH = "smbuf_";
	/**
	 * Which editor was last opened from the header: 1 after the need button, 2 after the provider
	 * button. onActivityResult reads the needs or the supplys array for these and returns without
	 * submitting for any other value.
	 */
	private int ns = 0;
	private ProgressBar progressBar;
	public ViewPager viewPager;
	/**
	 * Page number of the last request; reset to 1 whenever the list is cleared and raised by one
	 * for each load-more in onScrollStateChanged.
	 */
	private int page = 1;
	/**
	 * Last visible adapter position, written by onScroll and compared with adapter.getCount() when
	 * scrolling stops.
	 */
	private int lastItem = 0;
	/**
	 * Set only when the last response held 20 or more users, meaning another page may exist. It is
	 * cleared before each next-page request, so repeated idle events cannot send the same page
	 * twice.
	 */
	public boolean willLoardMore = false;
	public View footer;
	/**
	 * Filter values returned by the filter screen; 0 and 2 are that result's fallbacks, and an
	 * area of 0 is left out of the request.
	 */
	int area = 0;
	int sex = 2;
	static final int IMAGE_SIZE = 108;

	protected final boolean isRefreshing() {
		return swipeRefreshLayout.isRefreshing();
	}

	protected final void setRefreshing(boolean b) {
		swipeRefreshLayout.setRefreshing(b);
	}

	/**
	 * Must run before any request finishes, because both request callbacks call
	 * setRefreshing(false) on this layout.
	 */
	protected final void initRefreshLayout() {
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(R.color.green);
	}

	/**
	 * Unlike the other helpers, this one tolerates being called before initRefreshLayout has found
	 * the layout.
	 */
	protected final void disableRefreshing() {
		if (swipeRefreshLayout != null)
			swipeRefreshLayout.setEnabled(false);
	}

	protected final void enableSwipeRefresh(boolean isRefreshable) {
		swipeRefreshLayout.setEnabled(isRefreshable);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initView finds the views that OnClick binds and initData fills, and
		// initData may start the first request at once. user is copied last, and it is only read
		// later, when editor results come back.
		super.onCreate(savedInstanceState);
		Log.e("[ZOZO]", "BusinessMenonCreate");
		setContentView(R.layout.activity_business_people_base);
		// Registered with priority 10; onEventMainThread then receives MsgMgrEvent posts,
		// including the ones this class makes itself.
		EventBus.getDefault().register(this, 10);
		initView();
		initRefreshLayout();
		OnClick();
		initData();
		initTitleBar();
		user = new User(Login.instance().curLoginUser);

	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@SuppressWarnings("deprecation")
	private void initTitleBar() {
		final TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setVisibility(View.VISIBLE);
		// 设置标题、标题获取后可进行相应改变、更改文字+图片、监听器
		titleBar.setLeftImageResource(R.drawable.title_back);
		titleBar.setLeftText("返回");
		titleBar.setLeftTextColor(Color.WHITE);
		titleBar.setLeftClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				K4_BusinessMenActivity.this.finish();
			}
		});
		titleBar.setTitle("人脉");
		titleBar.setTitleColor(Color.WHITE);
		titleBar.setActionTextColor(Color.WHITE);
		// Opens the same two-item sheet as onEditClick: index 0 opens the filter screen, any other
		// index opens the industry picker.
		final ImageView image = (ImageView) titleBar.addAction(new TitleBar.ImageAction(R.drawable.ic_action_common) {
			@Override
			public void performAction(View view) {
				onCreateActionBarMenu("筛选人脉","修改行业");
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register in onCreate, so no events reach a destroyed activity.
		EventBus.getDefault().unregister(this);
	}
	/**
	 * Adapter over listUser. Its count leaves out the list's header and footer, and onScroll's
	 * arithmetic depends on that.
	 */
	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return listUser.size();
		}

		@Override
		public Object getItem(int position) {
			return listUser.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			// A new row stores itself as its own tag, so a recycled row is taken back from the tag
			// of convertView.
			if (convertView == null) {
				v = (LinearLayout) layout.inflate(R.layout.peoplebaseadapter, null);
				v.setTag(v);
			} else {
				v = (View) convertView.getTag();
			}
			final User user = listUser.get(position);
			ImageView image = (ImageView) v.findViewById(R.id.avatar);
			TextView textView = (TextView) v.findViewById(R.id.title);
			TextView company = (TextView) v.findViewById(R.id.industry);
			TextView jobTextView = (TextView) v.findViewById(R.id.number);
			textView.setText(user.name);
			// The view with id number shows the company, and the one with id industry shows the
			// job.
			jobTextView.setText(user.company);
			company.setText(user.job);
			String url = WebMgr.composeComLogoPath(user.avatar);
			ImageLoader.getInstance().displayImage(url, image, ImageLoadTool.optionsAvatarnodefault);
			// Each bind attaches a fresh listener that captures this row's user, so a recycled row
			// opens the right profile.
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Helper.gotoUserInfo(user.globalkey, K4_BusinessMenActivity.this, false);
				}
			});
			final String name = user.name;
			int len = listUser.size();

			textView.setText(name);
			long now = System.currentTimeMillis() / 1000;
			return v;
		}
	};

	private void initData() {
		listUser = new ArrayList<User>();
		listView.setAdapter(adapter);
		// The saved industry decides the first screen. Empty shows the industry prompt and hides
		// the footer spinner; anything else loads page 1 with area 0 and sex 2.
		industry = SettingMgr.instance(K4_BusinessMenActivity.this).industry;
		Log.e("[ZOZO]", "indust" + industry);
		if (industry.isEmpty()) {
			industrylayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} else {
			industrylayout.setVisibility(View.GONE);
			RequstPeopleBase(industry, 1, 0, 2);
		}

		// The dots reflect the unread counts at start; onEventMainThread keeps them current
		// afterwards.
		if (Login.instance().smartmatchBuf().unread_need > 0) {
			reddot1.setVisibility(View.VISIBLE);
		} else {
			reddot1.setVisibility(View.GONE);
		}

		if (Login.instance().smartmatchBuf().unread_supply > 0) {
			reddot2.setVisibility(View.VISIBLE);
		} else {
			reddot2.setVisibility(View.GONE);
		}

	};
	private void initView() {
		listView = (ListView) findViewById(R.id.listView);
		layout = LayoutInflater.from(this);
		// The header holds the need and provider buttons and the search box, and the footer holds
		// the spinner and the end-of-list text. They make the list two rows longer than the
		// adapter, and they are added here, before initData sets the adapter.
		View view = layout.inflate(R.layout.peoplebase_header, null);
		footer = LayoutInflater.from(this).inflate(R.layout.business_listview_foot, null, false);
		progressBar = (ProgressBar) footer.findViewById(R.id.progressBar);
		listView.addFooterView(footer);
		listView.addHeaderView(view);
		listView.setOnScrollListener(this);
		need = view.findViewById(R.id.need);
		provider = view.findViewById(R.id.provider);
		editText = (EditText) view.findViewById(R.id.editText);
		hagnyetextView = (TextView) findViewById(R.id.hangye);
		deletrImageView = (ImageView) view.findViewById(R.id.imageviewdeleter);
		deleterWord = view.findViewById(R.id.imageviewdeleter_word);
		industrylayout = (LinearLayout) findViewById(R.id.industrylayout);
		nodatalayout = (LinearLayout) findViewById(R.id.layout_no_data);
		reddot1 = (ImageView) findViewById(R.id.hongImage);
		reddot2 = (ImageView) findViewById(R.id.hongImage2);
		nodatatextview = (TextView) footer.findViewById(R.id.nodatatextview);
		groupLinearlayout = (LinearLayout) findViewById(R.id.linearLayout);
		_root = (ViewGroup) findViewById(R.id.rootView);
		addFriends = (DragView) findViewById(R.id.addfriend);
		addFriendsWord = findViewById(R.id.addfriend_word);
		addFriends.setImageResource(R.drawable.oneaddfriends);
		addFriendsWord.setVisibility(View.VISIBLE);
		addFriends.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent addFriend = new Intent(K4_BusinessMenActivity.this, onetepFriendActivity.class);
				// The add-friend screen receives every user loaded so far as the "list" extra.
				addFriend.putExtra("list", listUser);
				startActivity(addFriend);

			}
		});
	}
	private void OnClick() {
		hagnyetextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_industyr = new Intent(K4_BusinessMenActivity.this, IndustrySelActivity3.class);
				// The picker gets the current industry, and its answer is handled under
				// RESULT_INDUSTRY.
				intent_industyr.putExtra("industry", industry);
				startActivityForResult(intent_industyr, RESULT_INDUSTRY);
			}
		});

		need.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no needs saved yet, the need button opens the editor first (ns 1, sn 1).
				// Once needs exist, it opens smart match with EXTRA_NEED 1, posts the update event
				// and hides the first dot.
				if (Login.instance().curLoginUser.needs.isEmpty()) {
					ns = 1;

					Intent intent = new Intent(K4_BusinessMenActivity.this, BusineesOPActivity.class);
					intent.putExtra("supplys", "");
					intent.putExtra("needs", "");
					intent.putExtra("opTag", UBT_SUPPLYS);
					intent.putExtra("sn", 1);
					startActivityForResult(intent, RESULT_REQUEST_SETOP);
				} else {
					Log.e("[ZOZO]", "unreedlistsupply" + Login.instance().smartmatchBuf().dataSource_unread_supply.toString());
					Intent intent_smart = new Intent(K4_BusinessMenActivity.this, B1_SmartMatchActivity.class);
					intent_smart.putExtra(B1_SmartMatchActivity.EXTRA_NEED, 1);
					startActivity(intent_smart);
					EventBus.getDefault().post(new MsgMgrEvent(MMEvent.MME_DIDUPDATESMARTMATCH));
					reddot1.setVisibility(View.GONE);
				}

			}
		});
		provider.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors the need button for supplies: the editor with ns 2 and sn 2 when none
				// are saved, otherwise smart match with EXTRA_NEED 2 and the second dot hidden.
				if (Login.instance().curLoginUser.supplys.isEmpty()) {
					ns = 2;
					Intent intent2 = new Intent(K4_BusinessMenActivity.this, BusineesOPActivity.class);
					intent2.putExtra("supplys", "");
					intent2.putExtra("needs", "");
					intent2.putExtra("opTag", UBT_SUPPLYS);
					intent2.putExtra("sn", 2);
					startActivityForResult(intent2, RESULT_REQUEST_SETOP);
				} else {
					Log.e("[ZOZO]", "unreedlist" + Login.instance().smartmatchBuf().dataSource_unread_need.toString());
					Intent intent_smart = new Intent(K4_BusinessMenActivity.this, B1_SmartMatchActivity.class);
					intent_smart.putExtra(B1_SmartMatchActivity.EXTRA_NEED, 2);
					startActivity(intent_smart);
					EventBus.getDefault().post(new MsgMgrEvent(MMEvent.MME_DIDUPDATESMARTMATCH));
					reddot2.setVisibility(View.GONE);
				}

			}
		});

		editText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// A search action always empties the list and resets page to 1. An empty key then
				// returns true without a request, which leaves the list blank.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					listUser.clear();
					adapter.notifyDataSetChanged();
					page = 1;
					String key = editText.getText().toString();
					if (key.isEmpty()) {
						return handled = true;
					}
					SeachRequst(key, page);
					handled = true;
				}
				return handled;
			}
		});

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The delete icon and its label show only while the box has text, so clearing it
				// with setText("") also hides them.
				if (s.toString().isEmpty()) {
					deletrImageView.setVisibility(View.GONE);
					deleterWord.setVisibility(View.GONE);
				} else {
					deletrImageView.setVisibility(View.VISIBLE);
					deleterWord.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		deletrImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});

	}

	/**
	 * EventBus calls this on the main thread because of its name. Only MME_DIDUPDATESMARTMATCH is
	 * handled, and it re-reads both unread counts.
	 */
	public void onEventMainThread(MsgMgrEvent msg) {
		switch (msg.event) {

		case MME_DIDUPDATESMARTMATCH:
			if (Login.instance().smartmatchBuf().unread_need > 0) {
				reddot1.setVisibility(View.VISIBLE);
			} else {
				reddot1.setVisibility(View.GONE);
			}

			if (Login.instance().smartmatchBuf().unread_supply > 0) {
				reddot2.setVisibility(View.VISIBLE);
			} else {
				reddot2.setVisibility(View.GONE);
			}

			break;
		default:
			break;
		}
	}
	/**
	 * index in the listener is the position among the given titles, so callers pass the filter
	 * title first and the industry title second.
	 */
	public void onCreateActionBarMenu(String...titles) {
		ActionSheet.Builder builder = ActionSheet.createBuilder(this, getSupportFragmentManager());
		builder.setCancelableOnTouchOutside(true);
		builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
		builder.setOtherButtonTitles(titles);
		builder.setListener(new ActionSheetListener() {
			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int index) {
				if (index == 0) {
					Intent intent = new Intent(K4_BusinessMenActivity.this, BusinessPeopleBaseScreeActivity.class);
					startActivityForResult(intent, RESULT_INDUSTRYS);

				} else {
					Intent intent_industyr = new Intent(K4_BusinessMenActivity.this, IndustrySelActivity3.class);
					intent_industyr.putExtra("industry", industry);
					startActivityForResult(intent_industyr, RESULT_INDUSTRY);
				}
			}

			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
			}
		});
		builder.show();
	}
	/**
	 * Builds a type screen request: workclass only for a non-empty industry, area only when
	 * non-zero, page only when non-zero, and sex always. For example, industry X, page 2, area 0
	 * and sex 2 send type, globalkey, session, workclass, page and sex, but no area.
	 */
	private void RequstPeopleBase(String industry, int page, int out_newworkclass, int out_sex) {

		showProgressBar(true);
		HashMap params = new HashMap();
		params.put("type", "screen");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		if (!industry.isEmpty()) {
			params.put("workclass", industry);
		}
		if (out_newworkclass != 0) {
			params.put("area", out_newworkclass);
		}
		if (page != 0) {
			params.put("page", page);
		}
		params.put("sex", out_sex);
		Log.e("[ZOZO]", "busiparams" + params.toString());
		WebMgr.instance().request_LBSActionWithZip(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int code) {
				Log.e("[ZOZO]", "busiparamsJSON" + json);
				showProgressBar(false);
				swipeRefreshLayout.setRefreshing(false);
				// A transport error or a status other than 1 shows a toast and leaves listUser and
				// willLoardMore as they were.
				if (code != 0 || json.optInt("status") != 1) {
					showMiddleToast(R.string.send_feedback_faild);
					return;
				}
				JSONArray dataJson = json.optJSONArray("data");
				if (dataJson != null && dataJson.length() > 0) {
					for (int i = 0; i < dataJson.length(); i++) {
						JSONObject UserOj = dataJson.optJSONObject(i);
						Log.e(TAG, "BusinessMen_individual: " + UserOj.toString());// 数据
						User tempUser = new User();
						tempUser.basicFromJson(UserOj);
						// Users are appended rather than replaced, so each page adds to the
						// earlier ones.
						listUser.add(tempUser);
					}
				} else {
					addFriends.setVisibility(View.GONE);
					addFriendsWord.setVisibility(View.GONE);
					industrylayout.setVisibility(View.GONE);
					nodatalayout.setVisibility(View.VISIBLE);
				}
				// This check looks at the whole accumulated list, so an empty later page still
				// leaves the earlier rows and the add-friend button shown.
				if (listUser.size() > 0) {
					_root.setVisibility(View.VISIBLE);
					addFriends.setVisibility(View.VISIBLE);
					addFriendsWord.setVisibility(View.VISIBLE);
					industrylayout.setVisibility(View.GONE);
					nodatalayout.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				} else {
					addFriends.setVisibility(View.GONE);
					addFriendsWord.setVisibility(View.GONE);
					industrylayout.setVisibility(View.GONE);
					nodatalayout.setVisibility(View.VISIBLE);
				}
				Log.e("[ZOZO]", "dataJson.length()" + (dataJson == null ? 0 : dataJson.length()));
				// A page of 20 or more may have more behind it. Otherwise the footer hides only
				// when fewer than 20 users are loaded in total. For example, 20 then 5 gives 25
				// users, so the footer stays, with the spinner hidden and the end text shown.
				if (dataJson != null && dataJson.length() >= 20) {
					willLoardMore = true;
					footer.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					nodatatextview.setVisibility(View.GONE);
				} else {
					if (listUser.size() < 20) {
						footer.setVisibility(View.GONE);
					}
					if (dataJson != null && dataJson.length() > 0) {
						progressBar.setVisibility(View.GONE);
						nodatatextview.setVisibility(View.VISIBLE);
					} else {
						nodatatextview.setVisibility(View.GONE);
					}
					willLoardMore = false;
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void done() {
				
			}
		});
	}

	/**
	 * Name search with type screen2, and page is always sent. The callback follows
	 * RequstPeopleBase's, except that it hides _root on an empty page, leaves the add-friend
	 * button alone and refreshes the adapter only when users exist.
	 */
	private void SeachRequst(String name, int page) {
		showProgressBar(true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "screen2");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("name", name);
		params.put("page", page);
		WebMgr.instance().request_LBSActionWithZip(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int code) {
				showProgressBar(false);
				swipeRefreshLayout.setRefreshing(false);
				if (code != 0 || json.optInt("status") != 1) {
					showMiddleToast(R.string.send_feedback_faild);
					return;
				}
				JSONArray dataJson = json.optJSONArray("data");
				if (dataJson != null && dataJson.length() > 0) {

					for (int i = 0; i < dataJson.length(); i++) {
						JSONObject UserOj = dataJson.optJSONObject(i);
						User tempUser = new User();
						tempUser.basicFromJson(UserOj);
						listUser.add(tempUser);
						Log.e(TAG, "dataJson != null && dataJson.length() > 0");
					}
				} else {
					Log.e(TAG, "dataJson == null && dataJson.length() !> 0");
					nodatalayout.setVisibility(View.VISIBLE);
					industrylayout.setVisibility(View.GONE);
					// Shown again just below if earlier pages left users in listUser.
					_root.setVisibility(View.GONE);
				}
				if (listUser.size() > 0) {
					_root.setVisibility(View.VISIBLE);
					industrylayout.setVisibility(View.GONE);
					nodatalayout.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				} else {
					nodatalayout.setVisibility(View.VISIBLE);
				}

				if (dataJson != null && dataJson.length() >= 20) {
					willLoardMore = true;
					footer.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					nodatatextview.setVisibility(View.GONE);
				} else {
					if (listUser.size() < 20) {
						footer.setVisibility(View.GONE);
					}
					if (dataJson != null && dataJson.length() > 0) {
						progressBar.setVisibility(View.GONE);
						nodatatextview.setVisibility(View.VISIBLE);
					} else {
						nodatatextview.setVisibility(View.GONE);
					}

					willLoardMore = false;
				}
			}

			@Override
			public void done() {
				
			}
		});
	}

	/**
	 * Sends only the fields whose bits are set, plus the mask as mark. On success, the local user
	 * is copied into the logged-in user and the matching contact row, and RESULT_OK is set for
	 * this activity's caller.
	 */
	void submit2() {
		if (editBit == 0) {
			return;
		}

		showProgressBar(true,getResources().getString(R.string.hint_submiting));
		HashMap params = new HashMap();
		params.put("type", "updateuser");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		if ((editBit & UBT_SUPPLYS) > 0) {
			params.put("supplys", user.supplys);
		}

		if ((editBit & UBT_NEEDS) > 0) {
			params.put("needs", user.needs);
		}

		params.put("mark", editBit);
		Log.e("[ZOZO]", "PARAMS" + params.toString());
		WebMgr.instance().request_UserBasicInfo(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int code) {
				showProgressBar(false);
				// If the login key has become zero by the time the reply arrives, nothing is
				// updated, not even the toast.
				if (Login.instance().globalkey == 0) {
					return;
				}

				Log.e("[ZOZO]", "json" + json.toString());
				if (code != 0 || json.optInt("status") != 1) {
					showMiddleToast(R.string.web_update_failed);
					return;
				}
				Login.instance().curLoginUser.userFromUser(user);
				TContact tc = MsgMgr.instance(K4_BusinessMenActivity.this).queryAContact(Login.instance().globalkey);
				tc.setContactByUser(user);
				MsgMgr.instance(K4_BusinessMenActivity.this).updateAContact(tc);

				showMiddleToast(R.string.web_update_success);
				K4_BusinessMenActivity.this.setResult(RESULT_OK, null);
			}

			@Override
			public void done() {
			}
		});
	}

	/**
	 * Bits are only ever added, so each submit2 resends every field edited since the activity was
	 * created.
	 */
	private void setValueEdited(int bit) {
		editBit = editBit | bit;
	}
	/**
	 * Writes the JSON text to pathSave, replacing any earlier file there. A null object writes
	 * nothing, and I/O errors are printed and not rethrown.
	 */
	public void saveToDisk(JSONObject json) {
		if (json == null) {
			return;
		}
		File ddistsave = new File(pathSave);
		try {
			String result = json.toString();
			FileOutputStream fos = new FileOutputStream(ddistsave);
			PrintStream ps = new PrintStream(fos);
			ps.print(result);
			ps.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("[ZOZO]", "最里面的activity有返回值了");
		switch (requestCode) {
		case RESULT_INDUSTRY:
			if (resultCode == RESULT_OK) {
				// The pick is kept in SettingMgr, so initData uses it next time. A non-empty
				// industry clears the search text and restarts at page 1 with the current area and
				// sex; an empty one shows the industry prompt over an empty list.
				industry = data.getStringExtra("industry");
				SettingMgr.instance(K4_BusinessMenActivity.this).industry = industry;
				if (!industry.isEmpty()) {
					editText.setText("");
					listUser.clear();
					adapter.notifyDataSetChanged();
					page = 1;
					RequstPeopleBase(industry, 1, area, sex);
					industrylayout.setVisibility(View.GONE);

				} else {
					editText.setText("");
					listUser.clear();
					page = 1;
					industrylayout.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
			}
			break;

		case RESULT_INDUSTRYS:
			if (resultCode == RESULT_OK) {
				industry = data.getStringExtra("industry");
				// Missing extras fall back to 0 and 2. When the industry is empty and both are at
				// those fallbacks, no request is made and the list stays as it was.
				area = data.getIntExtra("area", 0);
				sex = data.getIntExtra("sex", 2);

				if (industry.isEmpty() && area == 0 && sex == 2) {
				} else {
					listUser.clear();
					page = 1;
					RequstPeopleBase(industry, 1, area, sex);
				}
				adapter.notifyDataSetChanged();
			}
			break;

		case RESULT_REQUEST_SETOP:
			if (resultCode == RESULT_OK) {
				Log.e("[ZOZO]", "我需要回来");
				// buf is rebuilt for each result; an empty returned array returns before submit2,
				// so nothing is sent.
				buf = new StringBuffer();
				if (ns == 1) {
					String[] supplysArray = data.getStringArrayExtra("needs");
					for (int i = 0; i < supplysArray.length; i++) {
						Log.e("[ZOZO]", "supplyArray" + "    " + supplysArray[i]);
					}
					Log.e("[ZOZO]", "supplyArray" + supplysArray.length);
					if (supplysArray.length <= 0) {
						return;
					}
					if (supplysArray.length > 0) {
						for (int i = 0; i < supplysArray.length; i++) {
							if (i == 0) {
								buf.append(supplysArray[i]);
							} else {
								// Items are joined with "}@$", as the profile reads them. For
								// example, {"a","b"} becomes a}@$b. A single item is stored
								// without a separator.
								buf.append("}@$");
								buf.append(supplysArray[i]);
							}
						}
						user.needs = buf.toString();
						setValueEdited(UBT_NEEDS);
					}
				} else {
					if (ns == 2) {
						// For the provider editor, the supplys array is read and stored in
						// user.supplys under the supplies bit.
						String[] needArray = data.getStringArrayExtra("supplys");
						Log.e("[ZOZO]", "needArray" + needArray.length);
						for (int i = 0; i < needArray.length; i++) {
							Log.e("[ZOZO]", "needArray" + needArray[i]);
						}
						if (needArray.length <= 0) {
							return;
						}
						if (needArray.length > 0) {
							for (int i = 0; i < needArray.length; i++) {
								if (i == 0) {
									buf.append(needArray[i]);
								} else {
									buf.append("}@$");
									buf.append(needArray[i]);
								}
							}
							user.supplys = buf.toString();
							setValueEdited(UBT_SUPPLYS);
						}
					} else {
						return;
					}

				}
				Log.e("[ZOZO]", "BUF" + buf.toString());
				// Runs only after a bit was set above, so submit2 always finds editBit non-zero
				// here.
				submit2();
			}
			break;

		default:
			break;
		}
	}
	@Override
	public void onEditClick() {
		Log.e("[ZOZO]", "WOBEIDIANLE ");
		// The sheet opens only while the pager shows page 2.
		if (viewPager.getCurrentItem() == 2) {
			onCreateActionBarMenu("筛选人脉","修改行业");
		}
	}
	@Override
	public void onSearchClick() {
	}
	@Override
	public void onTabSwitch(int index) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.e("[ZOZO]", "scrollState=" + scrollState + "    adapter.getCount()" + adapter.getCount());
		// Loads the next page when scrolling stops with the footer in view; see onScroll for how
		// lastItem lines up with getCount().
		if (lastItem == adapter.getCount() && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			Log.e("[ZOZO]", "拉到最底部");
			if (willLoardMore) {
				page++;
				willLoardMore = false;
				// The current search text picks the request: empty continues the filter list,
				// anything else continues the name search.
				String key = editText.getText().toString();
				if (key.isEmpty()) {
					RequstPeopleBase(industry, page, area, sex);
				} else {
					SeachRequst(key, page);
				}
			}

			Log.e("[ZOZO]", "page=" + page + "  willLoardMore" + willLoardMore);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The first 1 turns the count into the last visible position, and the second drops the
		// header, so lastItem equals adapter.getCount() when the footer row is visible. With 20
		// users the list has 22 rows, and first 15 with 7 visible gives 15 + 7 - 2 = 20.
		lastItem = firstVisibleItem + visibleItemCount - 1 - 1;
		Log.e("[ZOZO]", "lastItem=" + lastItem);
	}
	@Override
	public void onRefresh() {
		// Pull to refresh always restarts from page 1. A search key reruns the search, an empty
		// industry just stops the spinner, and otherwise the filter list reloads with area 0 and
		// sex 2 instead of the area and sex fields.
		listUser.clear();
		adapter.notifyDataSetChanged();
		page = 1;
		String key = editText.getText().toString();
		if (key.isEmpty()) {
			if (industry.isEmpty()) {
				swipeRefreshLayout.setRefreshing(false);
				return;
			} else {
				RequstPeopleBase(industry, page, 0, 2);
			}
		} else {
			SeachRequst(key, page);
		}
	}
}
