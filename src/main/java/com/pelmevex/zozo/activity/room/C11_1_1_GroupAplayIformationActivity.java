/*
 * Shows a chat room's profile to someone who may apply to join it, built from the TChatRoom passed
 * in the launching intent. onCreate reads that room, then initView fills the header (id, class
 * label, member count, name, avatar, description) and stores totalNum, which initData then divides
 * by. initData turns the room's age, address, industry and gender tallies into a label and a
 * percentage on four circular progress bars. Click handlers lead to the join-application screen,
 * the member list, a people breakdown or a full-size avatar viewer. uploardingAplyGroup posts a
 * join request and notifies the room creator; searchUserWithStr fetches rooms by name into room2.
 */
package com.pelmevex.zozo.activity.room;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.ImagePagerActivity;
import com.pelmevex.zozo.activity.peopleBase.PeopleBaseRoom;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.AddressMgr;
import com.pelmevex.zozo.manager.IndustryMgr;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.NameNum;
import com.pelmevex.zozo.view.CircleTextProgressbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能描述：群资料页面 申请加群
 */
public class C11_1_1_GroupAplayIformationActivity extends BaseActivity implements OnChartValueSelectedListener{

	private LinearLayout memberLiearLayout;
	private LinearLayout groupManagerLinearLayout;
	private ImageView roomHearPicture;
	private TextView deleterTextView;
	private TextView introduceTextView;
	private TextView roomidTextView;
	private TextView roomClassTextView;
	private TextView roomNameTextView;
	private TextView NumBerTextView;
	private CircleTextProgressbar circleTextProgressbar_1;
	private CircleTextProgressbar circleTextProgressbar_2;
	private CircleTextProgressbar circleTextProgressbar_3;
	private CircleTextProgressbar circleTextProgressbar_4;

	private TextView textView_age;
	private TextView textView_lady;
	private TextView textView_addr;
	private TextView textView_industy;
	private LinearLayout linearLayout_prope;
	/**
	 * Room member count from room.getTotalnum(); it is the denominator of every percentage in
	 * initData, so it must be set before initData runs.
	 */
	private int totalNum;

	/**
	 * Built-in avatars chosen by a numeric avatar string: value i in 1..10 selects
	 * headPicture[i-1].
	 */
	int[] headPicture = new int[] { R.drawable.roomheadpicture1, R.drawable.roomheadpicture2,
			R.drawable.roomheadpicture3, R.drawable.roomheadpicture1, 
			R.drawable.roomheadpicture5, R.drawable.roomheadpicture6,
			R.drawable.roomheadpicture7, R.drawable.roomheadpicture8,
			R.drawable.roomheadpicture9, R.drawable.roomheadpicture10 };
	/**
	 * Read from the "roomId" extra with a default of 0, and passed on as "roomid" to later screens
	 * and to the join request.
	 */
	private Long roomId;
	private String roomNmae;
	private Long creatgk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c11_1_1__applyiformotiongroup);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("群资料");
		Intent intent = this.getIntent();
		// The "TChatRoom" extra must be present, since room is dereferenced right away and in
		// every later step.
		room = (TChatRoom) intent.getSerializableExtra("TChatRoom");
		roomNmae = room.getRoomname();
		creatgk = room.getCreategk();
		roomId =  intent.getLongExtra("roomId", 0);

		// initView runs first because it finds the views and sets totalNum, both of which initData
		// uses.
		initView();
		initData();
		onClick();
	}
	
	/**
	 * For each tally list, sorts it by count descending and shows only the first (largest) bucket
	 * as "label-count" plus its share of totalNum.
	 */
	private void initData(){
		ArrayList<NameNum> ageList = room.ageList;
		sort(ageList);
		NameNum numName = ageList.get(0);
		textView_age.setText(numName.name+"后-"+numName.num);
		// The fraction is scaled before the int cast, so it truncates: 7 of 30 members gives
		// 23.33, shown as 23%.
		int proagess = (int)((numName.num)/(float)totalNum*100);
		circleTextProgressbar_1.setProgressColor(getResources().getColor(R.color.material_blue_500));
		circleTextProgressbar_1.setProgress(proagess);	
		circleTextProgressbar_1.setText(proagess+"%");
		
		
		ArrayList<NameNum> addrList = room.addrList;
		sort(addrList);
		NameNum numName2 = addrList.get(0);
		int num = (int)((numName2.num)/(float)totalNum*100);
		// A name of "0" means no region; any other name is parsed as a city code and looked up
		// through AddressMgr.
		if (!numName2.name.equals("0")) {
			AddressMgr.CityMapIndex cityMapIndex = AddressMgr.instance(
					C11_1_1_GroupAplayIformationActivity.this).queryCity(
					DataUtil.getInt(numName2.name));
			// For these four municipalities the province name is shown instead of the city name.
			if (cityMapIndex.prov.equals("北京市")) {
				textView_addr.setText("北京市-" + numName2.num+"人");
			} else if (cityMapIndex.prov.equals("天津市")) {
				textView_addr.setText("天津市-" + numName2.num+"人");
			} else if (cityMapIndex.prov.equals("重庆市")) {
				textView_addr.setText("重庆市-" + numName2.num+"人");
			} else if (cityMapIndex.prov.equals("上海市")) {
				textView_addr.setText("上海市-" + numName2.num+"人");
			} else {
				textView_addr.setText( cityMapIndex.city + "-" + numName2.num+"人");
			}

		} else {
			textView_addr.setText("未知-" + numName2.num+"人");
		}
		circleTextProgressbar_3.setText(num+"%");
		circleTextProgressbar_3.setProgress(num);
		
		ArrayList<NameNum> industryList = room.industryList;
		sort(industryList);
		NameNum numName3 =  industryList.get(0);
		int hangyeNum = (int)((numName3.num)/(float)totalNum*100);
		// A code of "0" and a code IndustryMgr cannot resolve both show the 其他 label.
		if (!numName3.name.equals("0")) {
			IndustryMgr.HangyeMapIndex index = IndustryMgr.instance(
					C11_1_1_GroupAplayIformationActivity.this)
					.getData(DataUtil.getInt(numName3.name));
			if (index == null) {
				textView_industy.setText("其他-" + numName3.num+"人");
			} else {
				textView_industy.setText(index.big + "-"
						+ numName3.num+"人");
			}
		} else {
			textView_industy.setText("其他-" + numName3.num+"人");
		}
		circleTextProgressbar_4.setText(hangyeNum+"%");
		circleTextProgressbar_4.setProgress(hangyeNum);
		
		// This list is not sorted; it takes the count of the entry named "girl", the last one if
		// there are several, and 0 people and 0% if there is none.
		ArrayList<NameNum> genderList = room.genderList;
		int num2 = 0;
		for (int i = 0; i < genderList.size(); i++) {
			if (genderList.get(i).name.equals("girl")) {
				num2 =genderList.get(i).num;
			}
		}
		int sex= (int)(num2/(float)totalNum*100);
		textView_lady.setText("女性-" + num2+"人");
		circleTextProgressbar_2.setText(sex+"%");
		circleTextProgressbar_2.setProgress(sex);
		
		// Hands the whole room object to PeopleBaseRoom for the detailed breakdown.
		linearLayout_prope.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(C11_1_1_GroupAplayIformationActivity.this, PeopleBaseRoom.class);
				it.putExtra("room", room);
				startActivity(it);
			}
		});
		
	}

	/**
	 * Both handlers finish this screen after starting the next one, so Back does not return here.
	 */
	private void onClick() {
		deleterTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 加群申请alert
				Intent intent = new Intent(
						C11_1_1_GroupAplayIformationActivity.this,
						C11_1_1_1_AdditionalinformationActivity.class);
				// 传递房间号码
				intent.putExtra("roomid", roomId);
				// The application screen also gets the name, creator key and full room object, not
				// just the id.
				intent.putExtra("name", roomNmae);
				intent.putExtra("creatgk", creatgk);
				intent.putExtra("TChatRoom", room);
				startActivity(intent);
				finish();
			}
		});
		memberLiearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the apply screen, the member list gets the id, name and creator key but
				// not the room object.
				Intent intent = new Intent(
						C11_1_1_GroupAplayIformationActivity.this,
						C12_1_1_1_Groupmember.class);
				intent.putExtra("roomid", roomId);
				intent.putExtra("name", roomNmae);
				intent.putExtra("creatgk", creatgk);
				startActivity(intent);
				finish();
			}
		});

	}

	private void initView() {
		roomHearPicture = (ImageView) findViewById(R.id.roomimageview);
		deleterTextView = (TextView) findViewById(R.id.deleter_textview);
		introduceTextView = (TextView) findViewById(R.id.c11_1_edit_introduce_edittext2);
		memberLiearLayout = (LinearLayout) findViewById(R.id.c11_1_edit_group_linearlayout);
		groupManagerLinearLayout = (LinearLayout) findViewById(R.id.c11_1_edit_groupguimo_linearlayout);

		roomidTextView = (TextView) findViewById(R.id.roomIdtextview);
		roomidTextView.setText(room.getRoomid() + "");
		roomClassTextView = (TextView) findViewById(R.id.roomclass);
		roomNameTextView = (TextView) findViewById(R.id.roomName);
		NumBerTextView = (TextView) findViewById(R.id.f8_province_bankname_Textview);
		
		circleTextProgressbar_1 = (CircleTextProgressbar) findViewById(R.id.tv_red_progress1);
		// Every bar uses COUNT progress type; bar 1 gets its progress color later, in initData.
		circleTextProgressbar_1.setProgressType(CircleTextProgressbar.ProgressType.COUNT);
		linearLayout_prope = (LinearLayout) findViewById(R.id.linearLayout_prope);

		circleTextProgressbar_1.setOutLineColor(getResources().getColor(R.color.material_blue_500));
		
		circleTextProgressbar_2 = (CircleTextProgressbar) findViewById(R.id.tv_red_progress2);
		circleTextProgressbar_2.setProgressColor(getResources().getColor(R.color.toolbar_red_bottom_bg));
		circleTextProgressbar_2.setOutLineColor(getResources().getColor(R.color.toolbar_red_bottom_bg));
		circleTextProgressbar_2.setProgressType(CircleTextProgressbar.ProgressType.COUNT);
		
		circleTextProgressbar_3 = (CircleTextProgressbar) findViewById(R.id.tv_red_progress3);
		circleTextProgressbar_3.setProgressColor(getResources().getColor(R.color.tag_supply_textColor));
		circleTextProgressbar_3.setOutLineColor(getResources().getColor(R.color.tag_supply_textColor));
		circleTextProgressbar_3.setProgressType(CircleTextProgressbar.ProgressType.COUNT);
		
		circleTextProgressbar_4 = (CircleTextProgressbar) findViewById(R.id.tv_red_progress4);
		circleTextProgressbar_4.setProgressColor(getResources().getColor(R.color.timeline_clickable_text_highlighted_background));
		circleTextProgressbar_4.setOutLineColor(getResources().getColor(R.color.timeline_clickable_text_highlighted_background));
		circleTextProgressbar_4.setProgressType(CircleTextProgressbar.ProgressType.COUNT);
		
		textView_age = (TextView) findViewById(R.id.textview_age);
		textView_lady = (TextView) findViewById(R.id.textview_lady);
		textView_addr = (TextView) findViewById(R.id.textview_adr);
		textView_industy = (TextView) findViewById(R.id.textview_hangye);
		int maxNumber = room.getMaxnum();
		totalNum = room.getTotalnum();
		NumBerTextView.setText(totalNum + "/" + maxNumber);
		// Maps the room class code to its label; codes outside 0 to 11 leave the layout's default
		// text.
		int roomclass = DataUtil.getInt(Short.valueOf(room.getRoomclass()));
		if (roomclass == 0) {
			roomClassTextView.setText("行业交流");
		} else if (roomclass == 1) {
			roomClassTextView.setText("商会");
		} else if (roomclass == 4) {
			roomClassTextView.setText("同学");
		} else if (roomclass == 5) {
			roomClassTextView.setText("亲友");
		} else if (roomclass == 6) {
			roomClassTextView.setText("校友");
		} else if (roomclass == 7) {
			roomClassTextView.setText("生活休闲");
		} else if (roomclass == 8) {
			roomClassTextView.setText("兴趣爱好");
		} else if (roomclass == 9) {
			roomClassTextView.setText("小区物业");
		} else if (roomclass == 10) {
			roomClassTextView.setText("车友会");
		}else if (roomclass == 11) {
			roomClassTextView.setText("其他");
		}else if (roomclass == 2) {
			roomClassTextView.setText("产品品牌");
		}else if (roomclass == 3) {
			roomClassTextView.setText("企业同事");
		}

		if (room.getRoomname().isEmpty()) {
			roomNameTextView.setText("");
		} else {
			roomNameTextView.setText(room.getRoomname());
		}
		Log.d("[ZOZO]", "room.getAvatar()"
				+ room.getAvatar());
		// An avatar string longer than 5 characters is a server picture path; a shorter non-empty
		// one is a built-in avatar index; an empty one gets the first built-in avatar.
		if (room.getAvatar().length()> 5) {
			String imageUri = WebMgr.composeRoomPicPath(room.getAvatar());
			ImageLoader.getInstance()
					.displayImage(imageUri, roomHearPicture, ImageLoadTool.optionsAvatarnodefault);
		} else if (room.getAvatar().length()>0){
			
			// A value that cannot be parsed becomes 0. Then 0 and anything above 10 show
			// headPicture[0], and 1 to 10 show headPicture[idx-1], e.g. "3" shows headPicture[2].
			int originIndex= DataUtil.getInt(room.getAvatar(), 0);
			if(originIndex == 0){
				String mDrawableUrl = "drawable://" + headPicture[originIndex];
				ImageLoader.getInstance().displayImage(mDrawableUrl, roomHearPicture,
						ImageLoadTool.optionsAvatarnodefault);
			}else if(originIndex<11){
				String mDrawableUrl = "drawable://" + headPicture[originIndex-1];
				ImageLoader.getInstance().displayImage(mDrawableUrl, roomHearPicture,
						ImageLoadTool.optionsAvatarnodefault);
			}else if(originIndex>10){
				String mDrawableUrl = "drawable://" + headPicture[0];
				ImageLoader.getInstance().displayImage(mDrawableUrl, roomHearPicture,
						ImageLoadTool.optionsAvatarnodefault);
			}
		}else{
			String mDrawableUrl = "drawable://" + headPicture[0];
			ImageLoader.getInstance().displayImage(mDrawableUrl, roomHearPicture,
					ImageLoadTool.optionsAvatarnodefault);
		}
		// Tapping opens ImagePagerActivity with a one-item list at position 0 and editing turned
		// off.
		roomHearPicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (room.getAvatar().length() > 5 ) {
					String picPath = WebMgr.composeRoomPicPath(room.getAvatar());
					Intent intent = new Intent(
							C11_1_1_GroupAplayIformationActivity.this,
							ImagePagerActivity.class);
					ArrayList<String> list = new ArrayList<String>();
					list.add(picPath);
					intent.putExtra("mArrayUri", list);
					intent.putExtra("mPagerPosition", 0);
					intent.putExtra("needEdit", false);
					startActivity(intent);
					list.clear();
				} else {
					Intent intent = new Intent(
							C11_1_1_GroupAplayIformationActivity.this,
							ImagePagerActivity.class);
					ArrayList<String> list = new ArrayList<String>();
					// Values outside 1 to 10, such as "0" or "15", are clamped to 1, which shows
					// headPicture[0].
					int originIdx = DataUtil.getInt(room.getAvatar());
					if (originIdx > 10 || originIdx < 1){
						originIdx = 1;
					}
					String mDrawableUrl = "drawable://" + headPicture[originIdx - 1];
					list.add(mDrawableUrl);
					intent.putExtra("mArrayUri", list);
					intent.putExtra("mPagerPosition", 0);
					intent.putExtra("needEdit", false);
					startActivity(intent);
				}
			}
		});
		introduceTextView.setText(room.getDescr());
		 // Appending "000" turns the second-based time into milliseconds, e.g. "1500000000"
		 // becomes "1500000000000"; a value that fails to parse gives 0, the epoch.
		 String roomiime = room.getTime() + "000";
		 SimpleDateFormat sfd = new SimpleDateFormat("yyyy年MM月dd日 ");
		 String time = sfd.format(new Date(DataUtil.getLong(roomiime, 0)));

	}

	/**
	 * The action bar home arrow closes the screen; other items are left unhandled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return false;
	}

	/**
	 * Sends a "roomapply" request with the login key, session and roomId; the progress bar stays
	 * until the callback runs.
	 */
	private void uploardingAplyGroup() {//加群申请

		showProgressBar(true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "roomapply");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("roomid", roomId);

		Log.d("[ZOZO]", "PARAM:" + params.toString());

		WebMgr.instance().request_Chatroom(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int networkState) {

				showProgressBar(false);
				// networkState 0 means a response arrived; the server's status 1 means the
				// application was accepted.
				if (networkState == 0) {
					int status = json.optInt("status");
					if (status == 1) {
						showMiddleToast("申请成功");
						try {
							// The notification is "s" followed by JSON with the applicant name
							// (u), applicant key (g), room id (d) and room name (n), sent to the
							// creator with the current time in seconds.
							JSONObject obj = new JSONObject();
							obj.put("u", Login.instance().curLoginUser.name);
							obj.put("g", Login.instance().globalkey);
							obj.put("d", roomId);
							obj.put("n", room.getRoomname());
							String notiText = "s"
									+ obj.toString();
							long sendgk = room.getCreategk();
							// No notification is sent when the room has no positive creator key.
							if(sendgk>0){
								MsgMgr.instance(
										C11_1_1_GroupAplayIformationActivity.this)
										.doSendNotiMsgCenter_Message(notiText,
												sendgk,
												System.currentTimeMillis() / 1000,
												DBConst.MMT_NOTI_ROOM_APPLY);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The screen closes only after a successful application; on failure it
						// stays open with a toast.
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
	 * Searches rooms by name, page 1; input that is blank after trimming sends no request.
	 */
	private void searchUserWithStr(String roomName) {
		String trimmedName = roomName.trim();
		Log.d("[ZOZO]", "searchCOMWithStr:" + trimmedName);
		if (trimmedName.length() > 0) {
			showProgressBar(true, getString(R.string.loading));
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("type", "searchroom");
			params.put("globalkey", Login.instance().globalkey);
			params.put("session", Login.instance().websession);
			params.put("name", roomName);
			params.put("page", 1);
			Log.d("[ZOZO]", "params----->" + params);
			WebMgr.instance().request_ChatRoomWithZip(params,
					new WebMgrCompletion() {

						@Override
						public void parseJson(JSONObject json, int networkState) {
							showProgressBar(false);
							if (networkState == 0) {
								Log.d("[ZOZO]", "json----->"
										+ json);
								int status = json.optInt("status");
								if (status == 1) {
									// 成功
									JSONArray array1 = json.optJSONArray("data");
									if (array1 != null && array1.length() > 0) {
										for (int i = 0; i < array1.length(); i++) {
											JSONObject jsonObj = array1
													.optJSONObject(i);
											if (jsonObj != null) {
												// Each result overwrites room2, so after the loop it
												// holds the last non-null room in the array.
												room2 = new TChatRoom();
												room2.dataFromJson(jsonObj);
											}
										}
									}
								}
							}
						}

						@Override
						public void done() {
						}
					});
		}
	}
	/**
	 * In-place bubble sort by num, largest first; it swaps only when a count is strictly smaller,
	 * so equal counts keep their order, and lists of zero or one item return unchanged.
	 */
	public void sort(ArrayList<NameNum> array){
		
		if(array.size() <= 1)return;
		// 按人数从多到少排序
		for(int i = 0;i<array.size()-1;i++){
			for(int j = 0;j<array.size()-i-1;j++){
				if(array.get(j).num<array.get(j+1).num){
					Collections.swap( array, j, j+1 );
				}
			}
		}	
	}
	private TChatRoom room;
	private TChatRoom room2;
	/**
	 * Required by OnChartValueSelectedListener; both callbacks have empty bodies.
	 */
	@Override
	public void onValueSelected(Entry e, Highlight h) {
		
	}

	@Override
	public void onNothingSelected() {
		
	}

}
