/*
 * Shows the information screen of one group chat room. onCreate reads the room id, name and
 * creator key from the launching Intent, then loads the room and its members from MsgMgr's
 * in-memory data. From that data it fills the name, address, member count, class label and avatar,
 * and builds two grids: fixed feature tiles, and a strip of up to five member avatars with add and
 * remove cells. Creator-only rows are shown when the logged-in globalkey matches the room's
 * creategk. The receive-mode toggle and the action sheet send an rcvtype request through WebMgr,
 * and a successful answer makes MsgMgr refresh the room.
 */
package com.pelmevex.zozo.activity.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baoyz.actionsheet.ActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.C3_ChatRoomActivity;
import com.pelmevex.zozo.activity.ImagePagerActivity;
import com.pelmevex.zozo.activity.ReportIllegalActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.db.entity.TRoomMember;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.message.XChatModel;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.AutoHeightGridView;
import com.pelmevex.zozo.view.AvatarCacheView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The fields are filled in initView and then read by the click listeners and adapters, so the
 * listeners depend on initView having run first.
 */
public class C11_1_1_GroupInformationActivity2 extends BaseActivity {
	private static String TAG = "C11_1_1_GroupInformationActivity2";
	private Long roomId;
	private String roomNmae;
	private ToggleButton toggleButton;
	private RelativeLayout toggleButtonLinearLayout;
	private LinearLayout zhuangrangLinearLayout,memberLiearLayout,hintLinearLayout;
	private LinearLayout groupManagerLinearLayout;
	/**
	 * Feature tiles for the top grid. ChatTypeAdapter keeps this same list object, so changing one
	 * changes the other.
	 */
	private List<Map<String, Object>> gridviewList = new ArrayList<Map<String, Object>>();
	private TextView hintTextView,hintTextView2,roomNameTextView,NumBerTextView,adrTextView,roomidTextView;
	private TextView deleterTextView;
	private AutoHeightGridView gridView;
	private ChatTypeAdapter adaper;
	/**
	 * Creator key taken from the Intent and only passed on to the member list screen; the creator
	 * checks on this screen use room.getCreategk() instead.
	 */
	private Long creatgk;
	private TChatRoom room;
	private ImageView roomHearPicture;
	private TextView roomClassTextView;
	private GridView roomMemberGridView;
	private LinearLayout reportTextView;
	private int tag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView( R.layout.activity_c11_1_1__my_group2 );
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle( "群资料" );
		Log.e(TAG, "群资料");

		Intent it = getIntent();

		// A missing extra leaves roomId at 0. The extras must be read before initView, because
		// initView looks up the room by roomId.
		roomId = it.getLongExtra("roomid", 0);
		roomNmae = it.getStringExtra("name");
		creatgk = it.getLongExtra("creatgk", 0l);

		// initView must run before initGridview, because initGridview sets an adapter on
		// roomMemberGridView, which initView finds.
		initView();
		initGridview();
		onClick();
	}

	private void onClick(){
		deleterTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stays -1 when no existing chat with this room is found, and is then passed to
				// C3_ChatRoomActivity unchanged.
				long cid = -1L;
				// Takes the first group chat (CMT_P2Q) in MsgMgr's chat list whose chatwith equals
				// this room, so the chat screen can reopen it by its cid.
				if (MsgMgr.instance(C11_1_1_GroupInformationActivity2.this)._chatsArray != null && MsgMgr.instance(C11_1_1_GroupInformationActivity2.this)._chatsArray.size() > 0) {
					for (XChatModel cm : MsgMgr.instance(C11_1_1_GroupInformationActivity2.this)._chatsArray) {
						if (cm.chattype == DBConst.CMT_P2Q&&cm.chatwith==roomId) {
							cid  = cm.cid;
							break;
						}
					}
				}
				Intent it = new Intent(C11_1_1_GroupInformationActivity2.this, C3_ChatRoomActivity.class);
				it.putExtra("cid", cid);
				it.putExtra("chatwith", roomId);
				it.putExtra("chattype", DBConst.CMT_P2Q);
				startActivity(it);
			}
		});
		// The member row opens the full member list with the same three extras this screen was
		// started with.
		memberLiearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e(TAG, "群成员被点击");
				Intent it = new Intent(C11_1_1_GroupInformationActivity2.this, C11_1_1_1_Groupmember.class);
				it.putExtra("roomid", roomId);
				it.putExtra("name", roomNmae);
				it.putExtra("creatgk", creatgk);
				startActivity(it);
				
			}
		});
	}
	/**
	 * Ten built-in room pictures, indexed by a short numeric avatar minus one; for example avatar
	 * "3" shows headPicture[2].
	 */
	int[] headPicture = {R.drawable.roomheadpicture1,R.drawable.roomheadpicture2,R.drawable.roomheadpicture3,R.drawable.roomheadpicture1,R.drawable.roomheadpicture5,R.drawable.roomheadpicture6,R.drawable.roomheadpicture7,R.drawable.roomheadpicture8,R.drawable.roomheadpicture9,R.drawable.roomheadpicture10};
	// Set while the saved state is put on the toggle, so that only user changes send a request.
	private boolean restoringToggle = false;
	private void initView(){
		roomHearPicture = (ImageView) findViewById(R.id.roomimageview);
		deleterTextView = (TextView) findViewById(R.id.deleter_textview);
		gridView = (AutoHeightGridView) findViewById(R.id.gridview);
		toggleButton = (ToggleButton) findViewById(R.id.creatVote__tbt);
		toggleButtonLinearLayout = (RelativeLayout) findViewById(R.id.group_xiaoximiandarao);
		memberLiearLayout = (LinearLayout) findViewById(R.id.c11_1_edit_group_linearlayout);
		groupManagerLinearLayout = (LinearLayout) findViewById(R.id.c11_1_edit_groupguimo_linearlayout);
		// initView calls getters on room directly, so the room must already be in MsgMgr for this
		// id.
		room = MsgMgr.instance(this).queryAChatRoom(roomId);
		roomNameTextView = (TextView) findViewById(R.id.roomName);
		zhuangrangLinearLayout = (LinearLayout) findViewById(R.id.groupmen_zhuanrang);
		NumBerTextView = (TextView) findViewById(R.id.f8_province_bankname_Textview);
		roomidTextView = (TextView) findViewById(R.id.roomIdtextview);
		adrTextView = (TextView) findViewById(R.id.addrtextview);
		hintLinearLayout = (LinearLayout) findViewById(R.id.c11_1_edit_suozaidi_linearlayout2);
		hintTextView = (TextView) findViewById(R.id.TextViewMessager);
		hintTextView2 = (TextView) findViewById(R.id.c11_1_edit_suozaidi_textview2);
		reportTextView = (LinearLayout) findViewById(R.id.c11_1_edit_xingqu_linearlayout);
		roomClassTextView = (TextView) findViewById(R.id.roomclass);
		
		adrTextView.setText(room.getAddr());
		roomidTextView.setText("群号" + room.getRoomid());
		roomMemberGridView = (GridView) findViewById(R.id.roomMemberGridView);
		Map<String, TRoomMember> roomMembersDict = MsgMgr.instance(this)._roomMembersDict;
		ArrayList<TRoomMember> roomMemberlist = new ArrayList<TRoomMember>();
		// Counts only the members of this room across MsgMgr's member map; for example 12 matching
		// entries show "12人".
		for (TRoomMember member : roomMembersDict.values()) {
			if (member.getRoomid() == roomId){
				roomMemberlist.add(member);
			}
		}
		NumBerTextView.setText(roomMemberlist.size() + "人");
		
		// Transfer and group-manager rows are shown only when the logged-in user is the room's
		// creator.
		if (room.getCreategk() == Login.instance().globalkey) {
			zhuangrangLinearLayout.setVisibility(View.VISIBLE);
			groupManagerLinearLayout.setVisibility(View.VISIBLE);
		}
		if (room.getRoomname().isEmpty()) {
			roomNameTextView.setText("");
		}else {
			roomNameTextView.setText(room.getRoomname());
		}
		// Avatars longer than 5 chars are server pictures; shorter ones pick a built-in head picture
		if (room.getAvatar().length()>5) {
			String url = WebMgr.composeRoomPicPath(room.getAvatar());
			ImageLoader.getInstance().displayImage(url, roomHearPicture, ImageLoadTool.optionsAvatarnodefault);
		}else {
			if (room.getAvatar().length()>0) {
				// 0 is the fallback value. Worked cases: "0" gives index 0, "7" gives
				// headPicture[6], and "15" is over 10 and falls back to headPicture[0].
				int tag = DataUtil.getInt(room.getAvatar(),0);
				if (tag==0) {
					String url = "drawable://"+headPicture[tag];
					ImageLoader.getInstance().displayImage(url, roomHearPicture, ImageLoadTool.optionsAvatarnodefault);
				}else if (tag<11) {
					String url = "drawable://"+headPicture[tag - 1];
					ImageLoader.getInstance().displayImage(url, roomHearPicture, ImageLoadTool.optionsAvatarnodefault);
				}else if (tag>10) {
					String url = "drawable://"+headPicture[0];
					ImageLoader.getInstance().displayImage(url, roomHearPicture, ImageLoadTool.optionsAvatarnodefault);
				}
			}else {
				// An empty avatar string also shows the first built-in picture.
				String url = "drawable://"+headPicture[0];
				ImageLoader.getInstance().displayImage(url, roomHearPicture, ImageLoadTool.optionsAvatarnodefault);
			}
		}

		// Tapping the avatar opens ImagePagerActivity on a single image, with editing off: the
		// server URL for long avatars, a drawable URI otherwise.
		roomHearPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (room.getAvatar().length()>5) {
					String url = WebMgr.composeRoomPicPath(room.getAvatar());
					Intent it = new Intent(C11_1_1_GroupInformationActivity2.this, ImagePagerActivity.class);
					ArrayList<CharSequence> mArrayUri = new ArrayList<CharSequence>();
					mArrayUri.add(url);
					it.putExtra("mArrayUri", mArrayUri);

					it.putExtra("mPagerPosition", 0);
					it.putExtra("needEdit", false);
					startActivity(it);
					mArrayUri.clear();
				}else{
					Intent it = new Intent(C11_1_1_GroupInformationActivity2.this, ImagePagerActivity.class);
					ArrayList<CharSequence> mArrayUri = new ArrayList<CharSequence>();
					int tag;
					// Numbers outside 1 to 10 are forced to 1; for example "0" or "12" both show
					// headPicture[0], and "4" shows headPicture[3].
					int abc = DataUtil.getInt(room.getAvatar());
					if (abc>10 ||abc<1 ) {
						abc = 1;
						tag=abc;
						mArrayUri.add("drawable://"+headPicture[tag - 1]);
					}else{
						tag=abc;
						mArrayUri.add("drawable://"+headPicture[tag - 1]);
					}
					it.putExtra("mArrayUri", mArrayUri);
						
					it.putExtra("mPagerPosition", 0);
					it.putExtra("needEdit", false);
					startActivity(it);
				}
			}
		});
		
		
		
		
		groupManagerLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(C11_1_1_GroupInformationActivity2.this, C11_1_1_GroupManager.class);
				it.putExtra("roomid", roomId);
				startActivity(it);
				
			}
		});
		
		zhuangrangLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(C11_1_1_GroupInformationActivity2.this, C11_1_1_1_1_GroupAssignment.class);
				it.putExtra("roomid", roomId);
				startActivity(it);
			}
		});
		
		// Tapping the whole row flips the toggle. That fires the checked-change listener below,
		// just as tapping the toggle itself would.
		toggleButtonLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (toggleButton.isChecked()) {
					toggleButton.setChecked(false);
				}else{
					toggleButton.setChecked(true);
				}
				
			}
		});
			toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Turning the toggle on only reveals the mode row, and the mode is chosen
					// there through the action sheet. Turning it off sends rcvtype 0, unless the
					// saved state is being restored.
					if (isChecked) {
						hintLinearLayout.setVisibility(View.VISIBLE);
					}else if(!isChecked){
						hintLinearLayout.setVisibility(View.GONE);
						if(!restoringToggle){
							uploardingNoReciveMessage(0);
						}
					}
					
				}
			});
		hintLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The three titles map to action sheet indexes 0, 1 and 2, which
				// onOtherButtonClick turns into rcvtype 1, 0 and 2.
				onCreateActionBarMenu("接收群消息但不提醒","接收群消息并提醒","屏蔽群消息");
			}
		});
		
		// Each tile map needs a String under "title" and an Integer drawable id under "picture",
		// because ChatTypeAdapter.getView casts both.
		HashMap<String, Object> picHashMap  = new HashMap<String, Object>();
		picHashMap.put("title", "公告");
		picHashMap.put("picture", R.drawable.gonggao);
		gridviewList.add(picHashMap);
		HashMap<String, Object> picHashMap1  = new HashMap<String, Object>();
		picHashMap1.put("title", "文件");
		picHashMap1.put("picture", R.drawable.uplordqunwenjian);
		gridviewList.add(picHashMap1);
		HashMap<String, Object> picHashMap2  = new HashMap<String, Object>();
		picHashMap2.put("title", "群动态");
		picHashMap2.put("picture", R.drawable.qundongtai);
		gridviewList.add(picHashMap2);
		HashMap<String, Object> picHashMap4  = new HashMap<String, Object>();
		picHashMap4.put("title", "相册");
		picHashMap4.put("picture", R.drawable.upqunxiangce);
		gridviewList.add(picHashMap4);
		HashMap<String, Object> picHashMap3  = new HashMap<String, Object>();
		picHashMap3.put("title", "群投票");
		picHashMap3.put("picture", R.drawable.quntoupiao);
		gridviewList.add(picHashMap3);
		adaper = new ChatTypeAdapter(this, gridviewList);
		gridView.setAdapter(adaper);
		
		
		reportTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(C11_1_1_GroupInformationActivity2.this, ReportIllegalActivity.class);
				// A group report is sent as reporttype 1 with the room id as postid, along with the
				// reporting user's globalkey.
				it.putExtra("reporttype", 1);
				it.putExtra("postid", roomId);
				it.putExtra("globalkey", Login.instance().globalkey);
				startActivity(it);
			}
		});
		// Maps the room's numeric class to a label. Codes outside 0 to 11 leave the text view as
		// it was inflated.
		int roomclassInt = DataUtil.getInt(room.getRoomclass());
		if (roomclassInt==0) {
			roomClassTextView.setText("行业交流");
		}else if (roomclassInt==1) {
			roomClassTextView.setText("商会");
		}else if (roomclassInt==4) {
			roomClassTextView.setText("同学");
		}else if (roomclassInt==5) {
			roomClassTextView.setText("亲友");
		}else if (roomclassInt==6) {
			roomClassTextView.setText("校友");
		}else if (roomclassInt==7) {
			roomClassTextView.setText("生活休闲");
		}else if (roomclassInt==8) {
			roomClassTextView.setText("兴趣爱好");
		}else if (roomclassInt==9) {
			roomClassTextView.setText("小区物业");
		}else if (roomclassInt==10) {
			roomClassTextView.setText("车友会");
		}else if (roomclassInt==11) {
			roomClassTextView.setText("其他");
		}else if (roomclassInt==2) {
			roomClassTextView.setText("产品品牌");
		}else if (roomclassInt==3) {
			roomClassTextView.setText("企业同事");
		}
		
		Map<String, TRoomMember> roomMembersDict2 = MsgMgr.instance(this)._roomMembersDict;
		restoringToggle = true;
		// Entries are matched by globalkey alone, so every matching entry in the map sets the
		// toggle, and the last one in iteration order wins.
		for (String string : roomMembersDict2.keySet()) {
			TRoomMember member = roomMembersDict2.get(string);
			if (member.getGlobalkey() == Login.instance().globalkey) {
				int rcvtype = DataUtil.getInt(member.getRcvtype(),0);
				// Mode 0, also the fallback, unchecks the toggle. Modes 1 and 2 check it and show
				// both hint texts.
				if (rcvtype==0) {
					toggleButton.setChecked(false);
				}else if (rcvtype==1) {
					hintLinearLayout.setVisibility(View.VISIBLE);
					hintTextView2.setVisibility(View.VISIBLE);
					toggleButton.setChecked(true);
					hintTextView.setText("接收不提醒");
					hintTextView2.setText("接收不提醒");
				}else if (rcvtype==2) {
					toggleButton.setChecked(true);
					hintLinearLayout.setVisibility(View.VISIBLE);
					hintTextView2.setVisibility(View.VISIBLE);
					hintTextView.setText("不接收");
					hintTextView2.setText("不接收");
				}
			}
		}
		restoringToggle = false;
	}
	/**
	 * Collects this room's members from MsgMgr and shows the first five in map iteration order.
	 * For example, 8 members give 5 avatars, plus the add cell, plus a remove cell for the
	 * creator.
	 */
	public void initGridview(){
		ArrayList<TRoomMember> roomMemberlist = new ArrayList<TRoomMember>();
		ArrayList<TRoomMember> arrayList = new ArrayList<TRoomMember>();
		Map<String, TRoomMember> roomMembersDict= MsgMgr.instance(this)._roomMembersDict;
		for (String string : roomMembersDict.keySet()) {
			TRoomMember member = roomMembersDict.get(string);
			if (member.getRoomid()==roomId) {
				roomMemberlist.add(member);
			}
		}
		for (int i = 0; i < roomMemberlist.size(); i++) {
			if (i<5) {
				arrayList.add(roomMemberlist.get(i));
			}
		}
		roomMeberGridviewAdapter roomMeberGridviewAdapter = new roomMeberGridviewAdapter(this, arrayList);
		roomMemberGridView.setAdapter(roomMeberGridviewAdapter);
	}

	class ViewHolder1 {
		ImageView avatar;
		TextView name;
	}
	/**
	 * Backs the feature tile grid. Each cell shows a map's "picture" drawable and "title" text.
	 */
	class ChatTypeAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater = null;
		private List<Map<String, Object>> checkinList = new ArrayList<Map<String, Object>>();
		private Context ctx;

		public ChatTypeAdapter(Context context, List<Map<String, Object>> list) {
			ctx = context;
			mLayoutInflater = LayoutInflater.from(ctx);
			checkinList = list;
		}

		/**
		 * Clears the held list first, so a null or empty argument leaves the grid empty.
		 * notifyDataSetChanged then redraws it.
		 */
		public void resetData(List<Map<String, Object>> resetlist) {
			checkinList.clear();
			if (resetlist != null && resetlist.size() > 0) {
				checkinList.addAll(resetlist);
			}
			notifyDataSetChanged();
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final Map<String, Object> map = checkinList.get(position);
			ViewHolder1 holder;
			// Recycles cells through the ViewHolder1 tag, so findViewById runs only when a cell is
			// first inflated.
			if (convertView == null) {
				holder = new ViewHolder1();
				convertView = mLayoutInflater.inflate(R.layout.c11_groupitem,
						parent, false);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.imageview);
				holder.name = (TextView) convertView
						.findViewById(R.id.textview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder1) convertView.getTag();
			}
			Map<String, Object> map2 = checkinList.get(position);
			String title = (String) map2.get("title");
			int picture = (Integer) map2.get("picture");
			holder.avatar.setImageResource(picture);
			holder.name.setText(title);

			return convertView;
		}
	}
	class ViewHolder2 {
		AvatarCacheView avatar;
	}
	/**
	 * Cell layout for n members: positions 0 to n-1 are avatars, n is the add cell, and n+1 is the
	 * remove cell. For example, with 3 members the creator sees 5 cells and other users see 4.
	 */
	class roomMeberGridviewAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater = null;
		private Context ctx;
		ArrayList<TRoomMember> list = new ArrayList<TRoomMember>();

		public roomMeberGridviewAdapter(Context context,ArrayList<TRoomMember> list) {
			ctx = context;
			mLayoutInflater = LayoutInflater.from(ctx);
			this.list=list;

		}


		// The creator gets both an add and a remove button, others only an add button
		@Override
		public int getCount() {
			if (Login.instance().globalkey ==room.getCreategk()) {
				return list.size()+2;
			}else{
				return list.size()+1;
			}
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Stays null for the add and remove positions, which have no member behind them.
			TRoomMember member = null;
			if (position<list.size()) {
				member = list.get(position);
			}

			ViewHolder2 holder;
			if (convertView == null) {
				holder = new ViewHolder2();
				convertView = mLayoutInflater.inflate(R.layout.c11_groupmemberadapter,parent, false);
				holder.avatar = (AvatarCacheView) convertView.findViewById(R.id.imageview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}

			if (position == list.size()) {
				holder.avatar.setAvatarResource(R.drawable.jn_add_normal);
			}

			if (Login.instance().globalkey == room.getCreategk()) {
				if (position == list.size()+1) {
					holder.avatar.setAvatarResource(R.drawable.jn_jian_normal);
				}

				// Member avatars are drawn only at member positions; the add and remove cells keep
				// the icons set just above.
				if (position == list.size()+1||position == list.size()) {

				}else {
					holder.avatar.setAvatar(member.getGlobalkey(), member.getAvatar());
				}

			} else {
				if (member != null) {
					if (list.size()!=position) {
						holder.avatar.setAvatar(member.getGlobalkey(), member.getAvatar());
					}
				}
			}
			((TextView) convertView.findViewById(R.id.imageview_word)).setText(position == list.size() ? getString(R.string.btn_common_add) : position == list.size() + 1 ? getString(R.string.txt_common_del) : "");
			// Click routing: position n opens the contact picker to add members, position n+1
			// (creator only) opens the removal screen, and any member cell opens the member list.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (position == list.size()) {
						Intent addIt = new Intent(C11_1_1_GroupInformationActivity2.this, C11_1_1_1_Grouplinkman.class);
						addIt.putExtra("roomid", roomId);
						addIt.putExtra("name", room.getRoomname());
						startActivity(addIt);
					}

					if (room.getCreategk() == Login.instance().globalkey) {
						if (position == list.size()+1) {
							Intent jianIt = new Intent(C11_1_1_GroupInformationActivity2.this,C11_1_1_1_1_Groupdeleter.class);
							jianIt.putExtra("roomid", roomId);
							jianIt.putExtra("name", room.getRoomname());
							startActivity(jianIt);
						}
						if (position==list.size()||position == list.size()+1) {

						}else {
							Intent it = new Intent(C11_1_1_GroupInformationActivity2.this, C11_1_1_1_Groupmember.class);
							it.putExtra("roomid", roomId);
							it.putExtra("name", roomNmae);
							it.putExtra("creatgk", creatgk);
							startActivity(it);
						}


					} else {
						if (position != list.size()) {
							Intent it = new Intent(C11_1_1_GroupInformationActivity2.this, C11_1_1_1_Groupmember.class);
							it.putExtra("roomid", roomId);
							it.putExtra("name", roomNmae);
							it.putExtra("creatgk", creatgk);
							startActivity(it);
						}
					}
				}
			});
			return convertView;
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The action bar's up arrow, enabled in onCreate, closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return false;
	}

	/**
	 * The button titles appear in the order given, and each button's position comes back as the
	 * index in onOtherButtonClick.
	 */
	public void onCreateActionBarMenu(final String... buttons) {
		ActionSheet.Builder dialog = ActionSheet.createBuilder(this,
				getSupportFragmentManager());
		dialog.setCancelableOnTouchOutside(true);
		dialog.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
		dialog.setOtherButtonTitles(buttons);
		dialog.setListener(new ActionSheet.ActionSheetListener() {
			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int index) {
				// Sent as the rcvtype the member's state is read with on load: 1 no alerts, 0
				// alerts, 2 blocked. The hint text changes right away, before the server answers.
				if (index == 0) {
					uploardingNoReciveMessage(1);
					hintTextView.setVisibility(View.VISIBLE);
					hintTextView.setText("接收群消息但不提醒");
				} else if (index == 1) {
					uploardingNoReciveMessage(0);
					hintTextView.setVisibility(View.VISIBLE);
					hintTextView.setText("接收群消息并提醒");
				}
				else if(index==2){
					hintTextView.setVisibility(View.VISIBLE);
					hintTextView.setText("屏蔽群消息");
					uploardingNoReciveMessage(2);
				}
			}

			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
			}
		});
		dialog.show();
	}
	/**
	 * Sends the chosen receive mode for the logged-in user in this room, with roomid as a string
	 * and rcvtype as an int. The progress bar shown here is hidden again in parseJson, whatever
	 * the result.
	 */
	private void uploardingNoReciveMessage(final int recviceType){
		showProgressBar(true);
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("type", "rcvtype");
		p.put("globalkey",Login.instance().globalkey);
		p.put("session",Login.instance().websession);
		p.put("rcvtype", recviceType);

		p.put("roomid",roomId+"");
		Log.d("[ZOZO]", "PARAM: roomid=" + roomId + ", rcvtype=" + recviceType);

		WebMgrCompletion wc = new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject jb, int ec) {
				showProgressBar(false);
				// Success needs both no transport error (ec 0) and a status of 1 in the reply. On
				// success the hint text is set again to match the mode sent.
				if (ec == 0 && jb.optInt("status") == 1) {
					showMiddleToast("开启成功");
					if (recviceType == 1) {
						hintTextView.setVisibility(View.VISIBLE);
						hintTextView.setText("接收群消息但不提醒");
					} else if (recviceType == 0) {
						hintTextView.setVisibility(View.VISIBLE);
						hintTextView.setText("接收群消息并提醒");
					} else if (recviceType==2) {
						hintTextView.setVisibility(View.VISIBLE);
						hintTextView.setText("屏蔽群消息");
					}
					// Re-queries the room from MsgMgr instead of using the room field, and hands
					// it to doWebUpdateRooms as a one-item list.
					TChatRoom zChatRoom = MsgMgr.instance(C11_1_1_GroupInformationActivity2.this).queryAChatRoom(roomId);
					ArrayList<TChatRoom> list = new ArrayList<TChatRoom>();
					list.add(zChatRoom);
					MsgMgr.instance(C11_1_1_GroupInformationActivity2.this).doWebUpdateRooms(list);
				} else {
					showMiddleToast(R.string.send_feedback_faild);
				}
			}
			@Override
			public void done() {

			}
		};
		WebMgr.instance().request_Chatroom(p, wc);
	}
}
