/*
 * Shows a list of people fetched from the web service, filtered by a saved industry, by area and
 * sex from a filter screen, or by a name search, and lets the user open smart-match results for
 * needs or supplies. The header's need and provider entries either open the match screen, clearing
 * that side's unread count, or open an editor when the current user has none on that side. That
 * editor's result is joined into one string and sent by submit2. listUser backs the adapter and
 * every request appends to it, while ns and editBit carry state from the entry click through
 * onActivityResult to submit2.
 */
package com.pelmevex.zozo.activity.businesspeople;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.BusineesOPActivity;
import com.pelmevex.zozo.activity.BusinessPeopleBaseScreeActivity;
import com.pelmevex.zozo.activity.IndustrySelActivity3;
import com.pelmevex.zozo.activity.home.B1_SmartMatchActivity;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.db.entity.TContact;
import com.pelmevex.zozo.event.MsgMgrEvent;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.User;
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

public class BusinessPeopleBaseActivity extends BaseActivity {
	/**
	 * Request code for the industry picker, launched from both the industry text and the action
	 * sheet's second button; onActivityResult stores the chosen industry in SettingMgr and
	 * reloads.
	 */
	private static final int RESULT_INDUSTRY = 1006; 
	

	/**
	 * Its result carries the "industry", "area" and "sex" extras read in onActivityResult.
	 */
	private static final int RESULT_INDUSTRYS = 1007;// 请求  选择删选
	private User user;
	
	/**
	 * Bit flags ORed into editBit; submit2 tests each with a bitwise AND, so the two values must
	 * stay distinct single bits (0x4000 and 0x8000).
	 */
	private final int UBT_SUPPLYS      = 0x004000;
	private final int UBT_NEEDS        = 0x008000;


	private TextView hagnyetextView;
	ListView listView;
	EditText editText;
	View need;
	View provider;
	private ArrayList<User> listUser;
	private ImageView deletrImageView;
	private View deleterWord;
	private LinearLayout industrylayout;
	private String industry;
	private LayoutInflater layout;
	private LinearLayout nodatalayout;
	private ImageView reddot1;
	private ImageView reddot2;
	/**
	 * Request code for the needs/supplies editor; ns tells onActivityResult which array extra to
	 * read.
	 */
	private final int  RESULT_REQUEST_SETOP=1009;
	private StringBuffer buf;
	/**
	 * Built once at construction as cache dir + "smbuf_" + globalkey, so it keeps the globalkey
	 * current when the activity was created; saveToDisk writes here.
	 */
	String pathSave = ZozoApp.getInstance().getCacheDataPath() + SMARTMATCHBUFDATASAVEPATH + Login.instance().globalkey;
	public static final String SMARTMATCHBUFDATASAVEPATH = "smbuf_";
	/**
	 * Accumulates UBT_* flags via setValueEdited, which only ORs bits in, so a flag once set stays
	 * for the activity's life; zero makes submit2 return without a request.
	 */
	private int editBit = 0;
	/**
	 * 1 is set by the need entry and 2 by the provider entry; any other value makes the editor
	 * result be ignored.
	 */
	private int ns = 0;//定义标记变量判断点击的的是提供还是需求
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_people_base);
		// initView must run first, because OnClick and initData dereference the view fields it
		// fills.
		initView();
		OnClick();
		initData();
		
		initTitleBar();
		
		// Working copy of the logged-in user; onActivityResult writes needs or supplys into it and
		// submit2 copies it back into curLoginUser only after the server accepts the update.
		user = new User(Login.instance().curLoginUser);
		// Priority 10 subscription for onEventMainThread; onDestroy unregisters it.
		EventBus.getDefault().register(this,10);
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
	
	/**
	 * With no saved industry the prompt layout is shown and no request is made; otherwise page 1
	 * is requested with area 0, which is left out of the params, and sex 2.
	 */
	private void initData() {
		listUser = new ArrayList<User>();
		//添加适配器；
		listView.setAdapter(adapter);
		industry = SettingMgr.instance(this).industry;
		Log.e("[ZOZO]", "indust"+industry);
		if (industry.isEmpty()) {
			industrylayout.setVisibility(View.VISIBLE);
		} else {
			industrylayout.setVisibility(View.GONE);
			RequstPeopleBase(industry,1,0,2);
		}
		

		// Red dots mirror the smart-match unread counts; onEventMainThread repeats this check
		// whenever those counts change.
		if (Login.instance().smartmatchBuf().unread_need >0) {
			reddot1.setVisibility(View.VISIBLE);
		}else {
			reddot1.setVisibility(View.GONE);
		}
		
		if (Login.instance().smartmatchBuf().unread_supply > 0) {
			reddot2.setVisibility(View.VISIBLE);
		}else {
			reddot2.setVisibility(View.GONE);
		}
		
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listView);
		layout = LayoutInflater.from(this);
		// The header holds the search box and the need/provider entries, so it scrolls with the
		// list; the ListView keeps item positions relative to the adapter.
		View headerView = layout.inflate(R.layout.peoplebase_header, null);
		listView.addHeaderView(headerView);
		need = headerView.findViewById(R.id.need);
		provider = headerView.findViewById(R.id.provider);
		editText = (EditText) headerView.findViewById(R.id.editText);
		hagnyetextView = (TextView) findViewById(R.id.hangye);
		deletrImageView = (ImageView) headerView.findViewById(R.id.imageviewdeleter);
		deleterWord = headerView.findViewById(R.id.imageviewdeleter_word);
		industrylayout = (LinearLayout) findViewById(R.id.industrylayout);
		nodatalayout = (LinearLayout) findViewById(R.id.layout_no_data);
		reddot1 = (ImageView) findViewById(R.id.hongImage);
		reddot2 = (ImageView) findViewById(R.id.hongImage2);
		
	}

	private void OnClick() {
		
		hagnyetextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent add = new Intent(BusinessPeopleBaseActivity.this,IndustrySelActivity3.class);
				add.putExtra("industry", industry);
				startActivityForResult(add, RESULT_INDUSTRY);
			}
		});
		
		need.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A user with no needs is sent to the editor first; ns = 1 makes onActivityResult
				// read the "needs" array from the result.
				if(Login.instance().curLoginUser.needs.isEmpty()){
					ns = 1;
					Intent intent = new Intent(BusinessPeopleBaseActivity.this,BusineesOPActivity.class);
					intent.putExtra("opTag", UBT_SUPPLYS);
					intent.putExtra("supplys","");
					intent.putExtra("needs", "");
					intent.putExtra("sn", 1);
					startActivityForResult(intent,RESULT_REQUEST_SETOP);
				}else {
				Intent intent = new Intent(BusinessPeopleBaseActivity.this, B1_SmartMatchActivity.class);
				intent.putExtra(B1_SmartMatchActivity.EXTRA_NEED, 1);
				startActivity(intent);
				// The unread count is cleared before the event is posted so every subscriber, this
				// activity included, sees zero when it rereads the count.
				Login.instance().smartmatchBuf().clearUnreadn();
				EventBus.getDefault().post(new MsgMgrEvent(MsgMgrEvent.MMEvent.MME_DIDUPDATESMARTMATCH));
				reddot1.setVisibility(View.GONE);
				}
			} 
		});
		
		provider.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                 
				// Same flow as the need entry for the supply side; ns = 2 selects the "supplys"
				// array in onActivityResult.
				if(Login.instance().curLoginUser.supplys.isEmpty()){
					ns = 2;
					Intent intent = new Intent(BusinessPeopleBaseActivity.this,BusineesOPActivity.class);
					intent.putExtra("opTag", UBT_SUPPLYS);
					intent.putExtra("supplys","");
					intent.putExtra("needs", "");
					intent.putExtra("sn", 2);
					startActivityForResult(intent,RESULT_REQUEST_SETOP);
				}else {
					Intent intent = new Intent(BusinessPeopleBaseActivity.this, B1_SmartMatchActivity.class);
					intent.putExtra(B1_SmartMatchActivity.EXTRA_NEED, 2);
					startActivity(intent);
					Login.instance().smartmatchBuf().clearUnreads();
					EventBus.getDefault().post(new MsgMgrEvent(MsgMgrEvent.MMEvent.MME_DIDUPDATESMARTMATCH));
					reddot2.setVisibility(View.GONE);
				}
				
			}
		});
		
		
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action is consumed; the list is cleared first because
				// SeachRequst appends results rather than replacing them.
				if (actionId == EditorInfo.IME_ACTION_SEARCH ) {
					listUser.clear();
					adapter.notifyDataSetChanged();
					String curStrFieldValue = editText.getText().toString();
					SeachRequst(curStrFieldValue);
					return true;
				}
				return false;
			}
		});
		
		
		
		
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// The clear icon and its label are visible only while the box has text.
				if (s.toString().isEmpty()) {
					deletrImageView.setVisibility(View.GONE);
					deleterWord.setVisibility(View.GONE);
				} else {
					deletrImageView.setVisibility(View.VISIBLE);
					deleterWord.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		});
		
		deletrImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged, which hides the clear controls; the list
				// is not reloaded.
				editText.setText("");
				
			}
		});
	}
	
	/**
	 * EventBus delivers to this method on the main thread, so the dot views can be touched
	 * directly.
	 */
	public void onEventMainThread(MsgMgrEvent event) {
		switch (event.event) {
		case MME_DIDUPDATESMARTMATCH:{
			    
			if (Login.instance().smartmatchBuf().unread_need >0) {
				reddot1.setVisibility(View.VISIBLE);
			}else {
				reddot1.setVisibility(View.GONE);
			}
			
			if (Login.instance().smartmatchBuf().unread_supply > 0) {
				reddot2.setVisibility(View.VISIBLE);
			}else {
				reddot2.setVisibility(View.GONE);
			}
			break;
		}
		
		default:
			break;
		}
		
	}
	
	
	private void initTitleBar() {
		TitleBar tb = (TitleBar) findViewById(R.id.title_bar);
		tb.setLeftImageResource(R.drawable.title_back);
		tb.setLeftText("返回");
		tb.setLeftTextColor(android.graphics.Color.WHITE);
		tb.setLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tb.setTitle("商机人脉");
		tb.setTitleColor(android.graphics.Color.WHITE);
		tb.setDividerColor(android.graphics.Color.GRAY);
		
		tb.setActionTextColor(android.graphics.Color.WHITE);
		
		// The action opens a two-option sheet: "筛选人脉" at index 0 and "修改行业" at index 1.
		ImageView action = (ImageView) tb.addAction(new TitleBar.ImageAction(R.drawable.ic_action_common) {
			
			@Override
			public void performAction(View view) {
				onCreateActionBarMenu("筛选人脉", "修改行业");
			}
		});
	}
	
	public void onCreateActionBarMenu(String... strings) {
		ActionSheet.Builder builder = ActionSheet.createBuilder(this, getSupportFragmentManager());
		builder.setCancelableOnTouchOutside(true);
		builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
		builder.setOtherButtonTitles(strings);
		builder.setListener(new ActionSheet.ActionSheetListener() {

			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int index) {
				// Index counts only the "other" buttons from 0; cancel is not delivered here.
				if (index == 0) {
					Intent intent = new Intent(BusinessPeopleBaseActivity.this,BusinessPeopleBaseScreeActivity.class);
					startActivityForResult(intent, RESULT_INDUSTRYS);
				}else {
					Intent add = new Intent(BusinessPeopleBaseActivity.this,IndustrySelActivity3.class);
					add.putExtra("industry", industry);
					startActivityForResult(add, RESULT_INDUSTRY);
				}
			}

			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
			}
		});

		builder.show();
	}
	
	/**
	 * Rows come straight from listUser, so any change to that list must be followed by
	 * notifyDataSetChanged before the ListView lays out again.
	 */
	BaseAdapter adapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
				View view;
				if (convertView == null) {
					LinearLayout root = (LinearLayout) layout.inflate(R.layout.peoplebaseadapter, null);
					view = root;
					// The tag is the row root itself, so a recycled convertView yields the same
					// view; the child lookups still run on every bind.
					view.setTag(root);
				}else {
					view = (View) convertView.getTag();
				}
				
				final User user = listUser.get(position);
				ImageView image = (ImageView) view.findViewById(R.id.avatar);
				TextView textView = (TextView) view.findViewById(R.id.title);
				TextView textViewind = (TextView) view.findViewById(R.id.industry);
				TextView number = (TextView) view.findViewById(R.id.number);
				
				textView.setText(user.name);
			    number.setText(user.company);
			    textViewind.setText(user.job);
				String avatarUrl = WebMgr.composeComLogoPath(user.avatar);
				ImageLoader.getInstance().displayImage(avatarUrl, image,
						ImageLoadTool.optionsAvatarnodefault);
				// The listener is rebuilt on each bind so it captures the user for the row's
				// current position, not the one it first showed.
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Helper.gotoUserInfo(user.globalkey,BusinessPeopleBaseActivity.this,false);
					}
				});
				
				int count = listUser.size();
				textView.setText(user.name);
				long time = System.currentTimeMillis()/1000;
				
				return view;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			return listUser.get(position);
		}
		
		@Override
		public int getCount() {
			return listUser.size();
		}
	};
	
	
	/**
	 * workclass is omitted when empty, area and page when 0, while sex is always sent; e.g.
	 * initData's (industry, 1, 0, 2) sends type, globalkey, session, workclass, page=1 and sex=2
	 * with no area. Results are appended, so callers that replace the list clear it first.
	 */
	private void   RequstPeopleBase  (String workingclass,int  page,int area,int  sex){
		showProgressBar(true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "screen");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		if (!workingclass.isEmpty()) {
			params.put("workclass", workingclass);
		}
		if (area != 0) {
		params.put("area", area);
		}
		if (page != 0) {
		params.put("page", page);
		}
		params.put("sex", sex);
		// the session must not reach the log
		HashMap<String, Object> logParams = new HashMap<String, Object>(params);
		logParams.remove("session");
		Log.e("[ZOZO]", "params"+logParams.toString());
		WebMgr.instance().request_LBSActionWithZip(params, new WebMgrCompletion() {
			
			@Override
			public void parseJson(JSONObject json, int code) {
				Log.e("[ZOZO]", "JSON" + json);
				showProgressBar(false);
				// Success needs both a transport code of 0 and a "status" of 1; anything else only
				// shows a toast and leaves the list as it was.
				if (code == 0 && json.optInt("status") == 1 ) {
					JSONArray array = json.optJSONArray("data");
					if (array!= null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.optJSONObject(i);
							User user = new User();
							user.basicFromJson(obj);
							
							listUser.add(user);
							
						}
					}
					// A non-empty list hides both the industry prompt and the no-data view; an
					// empty one shows no-data without notifying the adapter, so callers that
					// cleared the list notify it themselves.
					if (listUser.size() > 0) {
						industrylayout.setVisibility(View.GONE);
						nodatalayout.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					} else {
						nodatalayout.setVisibility(View.VISIBLE);
					}
					
					
					
				}else {
					showMiddleToast(R.string.send_feedback_faild);
				}

			}

			@Override
			public void done() {
				
				
			}
		});
		
	}
	
	/**
	 * Name search using type "screen2", always page 1; parsing and list handling match
	 * RequstPeopleBase.
	 */
	private void SeachRequst(String string){
		showProgressBar(true);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", "screen2");
		map.put("globalkey", Login.instance().globalkey);
		map.put("session", Login.instance().websession);
		map.put("name", string);
		map.put("page", 1);
		WebMgr.instance().request_LBSActionWithZip(map, new WebMgrCompletion() {
			
			@Override
			public void parseJson(JSONObject json, int code) {
				showProgressBar(false);
				if (code == 0 && json.optInt("status") == 1 ) {
					JSONArray array = json.optJSONArray("data");
					if (array!= null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.optJSONObject(i);
							User user = new User();
							user.basicFromJson(obj);
							
							listUser.add(user);
							
						}
					}
					
					if (listUser.size() > 0) {
						industrylayout.setVisibility(View.GONE);
						nodatalayout.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					} else {
						nodatalayout.setVisibility(View.VISIBLE);
					}
					
				}else {
					showMiddleToast(R.string.send_feedback_faild);
				}
				
			}
			
			@Override
			public void done() {
				
			}
		});
	}
	
	/**
	 * Only the sides flagged in editBit are sent, and the whole mask goes as "mark"; e.g. after a
	 * needs edit editBit is 0x8000, so needs and mark=32768 are sent.
	 */
	void submit2(){
		if (editBit == 0) {
			return;
		}
		//更新用户基本信息
		showProgressBar(true, R.string.hint_submiting);
		HashMap<String, Object> params = new HashMap<String, Object>();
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
		// the session must not reach the log
		HashMap<String, Object> logParams = new HashMap<String, Object>(params);
		logParams.remove("session");
		Log.e("[ZOZO]", "PARAMS"+logParams.toString());
		WebMgr.instance().request_UserBasicInfo(params, new WebMgrCompletion() {

			@Override
			public void parseJson(JSONObject json, int code) {
				showProgressBar(false);
				// A globalkey of 0 means no one is logged in any more, so the response is dropped.
				if (Login.instance().globalkey == 0) {
					return;
				}
				Log.e("[ZOZO]", "json"+json.toString());
				if (code == 0 && json.optInt("status") == 1) {
					// On success the local user is copied into the login user and the cached
					// contact is refreshed, then RESULT_OK is set for this activity's caller.
					Login.instance().curLoginUser.userFromUser(user);
					TContact contact = MsgMgr.instance(BusinessPeopleBaseActivity.this).queryAContact(Login.instance().globalkey);
					contact.setContactByUser(user);
					MsgMgr.instance(BusinessPeopleBaseActivity.this).updateAContact(contact);
					showMiddleToast(R.string.web_update_success);
					setResult(RESULT_OK,null);
					
				} else {
					showMiddleToast(R.string.web_update_failed);
				}
				
			}

			@Override
			public void done() {
				
			}
		});
	}
	
	/**
	 * Bits are only ever added, never cleared.
	 */
	private void setValueEdited(int val) {
		editBit |= val;
		
	}
	
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  	super.onActivityResult(requestCode,  resultCode, data);
	  	if(requestCode == RESULT_INDUSTRY){
	  		if (resultCode == RESULT_OK) {
				// Stored in SettingMgr so the next initData loads with this industry.
				industry = data.getStringExtra("industry");
				SettingMgr.instance(BusinessPeopleBaseActivity.this).industry = industry;
				if (!industry.isEmpty()) {
					listUser.clear();
					adapter.notifyDataSetChanged();
					RequstPeopleBase(industry,1,0,2);
					industrylayout.setVisibility(View.GONE);
				}else {
					listUser.clear();
					industrylayout.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}

			}
	  	}else if (requestCode == RESULT_INDUSTRYS) {
	  		if (resultCode == RESULT_OK) {
				industry = data.getStringExtra("industry");
				int area = data.getIntExtra("area", 0);
				int sex = data.getIntExtra("sex", 0);
				// A request is made only when some filter differs from its default (empty
				// industry, area 0, sex 2); e.g. "", 0, 2 keeps the current list. A missing sex
				// extra reads as 0, which does trigger a request.
				if (!industry.isEmpty() || area != 0 || sex != 2) {
					listUser.clear();
					RequstPeopleBase(industry,1,area,sex);
				}
				
				adapter.notifyDataSetChanged();
			}
	  	}else if (requestCode==RESULT_REQUEST_SETOP) {
			if (resultCode==RESULT_OK) {
				
				Log.e("[ZOZO]", "我需要回来");
				// Entries are joined with the "}@$" separator, e.g. ["a","b","c"] becomes
				// "a}@$b}@$c".
				buf=new StringBuffer();
				if (ns == 1) {
					String[] needArray = data.getStringArrayExtra("needs");
					for (int i = 0; i < needArray.length; i++) {
						Log.e("[ZOZO]", "supplyArray    "+needArray[i]);
					}
					Log.e("[ZOZO]", "supplyArray"+needArray.length);
					// An empty selection returns before any flag is set or anything is submitted.
					if (needArray.length<=0) {
						return; 
					}
					int length = needArray.length;
					for (int i = 0; i <length; i++) {
						if (i==0) {
							buf.append(needArray[i]);
						}else {
							buf.append("}@$"+needArray[i]);
						}
						
					}
					user.needs=buf.toString();
					setValueEdited(UBT_NEEDS);
				}else if (ns == 2) {
					String[] supplysArray = data.getStringArrayExtra("supplys");
					Log.e("[ZOZO]", "needArray"+supplysArray.length);
					for (int i = 0; i < supplysArray.length; i++) {
						Log.e("[ZOZO]", "needArray"+supplysArray[i]);
					}
					
					if (supplysArray.length<=0) {
						return;
					}
					if (supplysArray.length > 0) {
						for (int i = 0; i < supplysArray.length; i++) {
							if (i==0) {
								buf.append(supplysArray[i]);
							}else {
								buf.append("}@$"+supplysArray[i]);
							}							
						}
						user.supplys = buf.toString();
					    setValueEdited(UBT_SUPPLYS);
					}
				}else {
					return;
				}
				Log.e("[ZOZO]", "BUF"+buf.toString());
				// Sends the joined value, together with any side flagged earlier in editBit.
				submit2();
			}
		}
	  	
	  }

	//写入缓存数据
		public void saveToDisk(JSONObject result) {
			// Writes result.toString() to pathSave, replacing earlier contents; a null result
			// writes nothing, and IO errors are only printed.
			if (result == null) {
				return;
			}
			
			File file = new File(pathSave);
			try {
				String string = result.toString();
				// Opening a FileOutputStream without append truncates any existing file.
				FileOutputStream outStream = new FileOutputStream(file);
				PrintStream output = new PrintStream(outStream);
				output.print(string);
				output.close();
				outStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	
}
