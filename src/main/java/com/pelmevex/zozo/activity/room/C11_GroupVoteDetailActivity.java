/*
 * Shows the details of a group vote to remove one member from a chat room, and lets the user back
 * it with a payment. onCreate reads the vote, its room, the vote id and the list of vote records
 * from the Intent, keeping only records with the same vid. It then finds views, fills them from
 * the vote and wires the pay button, in that order. The target member's name and avatar, like each
 * record row's, come from a scan of MsgMgr's shared room-member dictionary. Network actions post a
 * map tagged by "type" through WebMgr and close the screen with RESULT_OK when the reply has
 * status 1.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.activity.util.StringUtil;
import com.pelmevex.zozo.comdb.entity.TDepart;
import com.pelmevex.zozo.comdb.entity.TStaff;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.db.entity.TRoomMember;
import com.pelmevex.zozo.interf.ShifuListListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.GroupVote;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.AutoHeightListView;
import com.pelmevex.zozo.view.AvatarCacheView;
import com.pelmevex.zozo.view.VoteDetailView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/*
 * 投票详情
 */
public class C11_GroupVoteDetailActivity  extends BaseActivity{

	/**
	 * List of support records; innitData shows it and sets a VoteAdapter only when the vote's set
	 * is 1.
	 */
	private AutoHeightListView linearLayout;
	private List<VoteDetailView> voteDetailItemViewsList = new ArrayList<VoteDetailView>();
	private Menu mMenu;
	private List<Integer> myChoiceList = new ArrayList<Integer>();
	private Long voteGlobkey = (long) 1;
	/**
	 * Screen width in dp less 87 dp (50+12+5+20), converted to pixels in intitView.
	 */
	private int mPxBarWidth;
	private TextView nameTextView;
	private TextView timeTextView;
	private TextView titleTextView;
	private TextView chioceTextView;
	private AvatarCacheView avatarCacheView;
	private TChatRoom room;
	private ArrayList<String> chooseList;
	private ImageView yjsImageView;
	private TextView votenumbleTextView;
	private  int viewNumble;
	private  EditText editText;

	private Button button;
	
	private static final int RESULT_REQUEST_PAY = 1005;
	private ArrayList<Integer> voteGlobkeyList;
	
	private LinearLayout moneyLinearLayout;
	
	/**
	 * Vote passed as the "vote" extra; innitData reads its fields without a null check, so the
	 * caller must supply it.
	 */
	private GroupVote vote;
	/**
	 * Room id from the "roomid" extra, 0 if absent; used to match room members and sent with each
	 * request.
	 */
	private long roomId;
	private int vid;
	private ArrayList<String> choiceList;
	private int cid;
	private String choiceIndex;
	private List<TStaff> tStaffsList;
	private ArrayList<TDepart> tDepartsList;
	private String intentContent;
	private int voteNumbleMen;
	private boolean recordTag = false;
	/**
	 * Replaced in onCreate by the "voteList" extra; List3 keeps only the entries whose vid equals
	 * this screen's vid.
	 */
	private List<GroupVote> List2=new ArrayList<GroupVote>();
	private List<GroupVote> List3=new ArrayList<GroupVote>();
	/**
	 * From the "globkey" extra; forwarded to the pay screen as "friendgk".
	 */
	private long globkey;
	private int status2;
	private int isnotshowname;
	private double d;
	private List<String> voteChoiceList;
	/**
	 * Amount parsed from the input box; a value is only sent on to the pay screen when it lies in
	 * 0.1..1.
	 */
	private double money2;
	private int height;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c11__groupvote_detail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Intent intent = getIntent();
		vid=intent.getIntExtra("vid", 0);
		roomId = intent.getLongExtra("roomid", 0);
		vote=(GroupVote) intent.getSerializableExtra("vote");
		// The caller must put a "voteList" extra, because size() is called on it below with no
		// null check.
		List2=(List<GroupVote>) intent.getSerializableExtra("voteList");
		globkey = intent.getLongExtra("globkey", 0);
		// Example: records with vids 3, 5, 3 and a vid of 3 give List3 the two vid-3 records, in
		// their original order.
		if(List2.size()>0){
			for (int i = 0; i < List2.size(); i++) {
				if(List2.get(i).vid==vid){
					List3.add(List2.get(i));
				}
			}
		}
	
		// intitView must run first, because innitData and onClick use the views it finds; roomId
		// is already set, which the room lookup in intitView needs.
		intitView();
		innitData();
		onClick();
	}

	/**		
	 * 初始化数据
	 */
	private void innitData() {
		int set=vote.set;
		int status = vote.status;
		// Status 1 with set 0 shows the pay button and amount input; any other combination hides
		// both and shows the yjs image.
		if(status==1&&set==0){
			button.setVisibility(View.VISIBLE);
			moneyLinearLayout.setVisibility(View.VISIBLE);
		}else if(status==1&&set==1){
			button.setVisibility(View.GONE);
			yjsImageView.setVisibility(View.VISIBLE);
			moneyLinearLayout.setVisibility(View.GONE);
		}else{
			button.setVisibility(View.GONE);
			yjsImageView.setVisibility(View.VISIBLE);
			moneyLinearLayout.setVisibility(View.GONE);
			
		}
		int cretime=vote.cretime;
		int endtime=vote.endtime;
		// Seconds become milliseconds by appending three zeros to the text, e.g. 60 becomes
		// "60000", which DataUtil.getLong turns back into a long.
		String timeString= cretime+"000";
		String end= endtime+"000";
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy/MM/dd/ HH:mm");
		String times = sdr.format(new Date(DataUtil.getLong(timeString,0)));
		String times2 = sdr.format(new Date(DataUtil.getLong(end,0)));
		// Both times must format to valid strings, but only the end time is displayed.
		if( StringUtil.isValid(times) && StringUtil.isValid(times2) ){
			timeTextView.setText("截止时间: "+times2);
		}
		// Unboxed by the comparison below, so the vote's globalkey must be non-null.
		Long globalkey =vote.globalkey;
		if (globalkey > 0) {
			// Every dictionary entry is checked, and both room id and global key must match. A
			// non-empty name card is preferred over the plain name for the label and the title.
			Map<String, TRoomMember> map = MsgMgr.instance(this)._roomMembersDict;
			Set<String> set2 = map.keySet();
			for (String key : set2) {
				TRoomMember member = map.get(key);
				if (member.getRoomid() == roomId) {
					if (member.getGlobalkey() == globalkey.longValue()) {
						if (!member.getNamecard().isEmpty()) {
							nameTextView.setText("来自"+member.getNamecard());
						}else{
							nameTextView.setText("来自"+member.getName());
						}
						avatarCacheView.setAvatar(globalkey, member.getAvatar());
						if (!member.getNamecard().isEmpty()) {
							setTitle("将"+member.getNamecard()+"移出本群");
						}else{
							setTitle("将"+member.getName()+"移出本群");		
						}
					}		
				}
			}
		}
		
	
		// Records are listed only when set is 1; otherwise the list stays hidden and gets no
		// adapter.
		if (set==1) {
			linearLayout.setVisibility(View.VISIBLE);
			VoteAdapter VoteAdapter=new VoteAdapter(this,List3);
			linearLayout.setAdapter(VoteAdapter);
		}else{
			linearLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * 初始化布局
	 */
	private void intitView() {
		linearLayout = (AutoHeightListView) findViewById(R.id.b11voteditail_linearlayout);		
		nameTextView = (TextView) findViewById(R.id.b11_votedetail_name);
		timeTextView = (TextView) findViewById(R.id.b11_votedetail_time);
		titleTextView = (TextView) findViewById(R.id.b11_votedetail_tile);
		chioceTextView = (TextView) findViewById(R.id.b11_votedetail_choice);
		votenumbleTextView = (TextView) findViewById(R.id.b11_votedetail_votenumble);
		avatarCacheView = (AvatarCacheView) findViewById(R.id.b11_votedetail_avatar);
		yjsImageView = (ImageView) findViewById(R.id.yjs);
		chooseList = new ArrayList<String>();
		button = (Button) findViewById(R.id.tijaiobutton);
		moneyLinearLayout = (LinearLayout) findViewById(R.id.c11_1_edit_group_linearlayout2);
		tStaffsList = new ArrayList<TStaff>();
		tDepartsList = new ArrayList<TDepart>();	
		voteGlobkeyList = new ArrayList<Integer>();
		choiceList = new ArrayList<String>();
		voteChoiceList = new ArrayList<String>();
		 mPxBarWidth = Global.dpToPx(ZozoApp.sWidthDp - 50 - 12 - 5 - 20);
		 editText = (EditText) findViewById(R.id.f8_province_bankname_Textview2);
		 // Looks up the room by roomId, which onCreate reads before calling this method.
		 room = MsgMgr.instance(C11_GroupVoteDetailActivity.this).queryAChatRoom(roomId);
	}
	
	/**
	 * 点击事件
	 */
	private void onClick(){	
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty input is ignored with no message; any other text is parsed with 0 as the
				// fallback.
				String s = editText.getText().toString();
				if (!s.isEmpty()) {
					money2 = DataUtil.getDouble(s, 0);
					// Both bounds are inclusive: "0.5" opens the pay screen, while "2" or "0.05"
					// shows the range toast.
					if (money2 >= 0.1 && money2 <= 1) {
						Intent intent = new Intent(C11_GroupVoteDetailActivity.this, C11_1_1_PayActivity.class);
						intent.putExtra("pay",money2 );
						intent.putExtra("roomid", roomId);
						intent.putExtra("vid", vid);
						intent.putExtra("friendgk", globkey);
						startActivity(intent);
						// The pay screen replaces this one rather than stacking on top of it.
						finish();
					}else{
						showMiddleToast("请输入大于0.1元或者小于1元的金额");
					}
				}
			}
		});
	}


	/**
	 * 点击添加投票项
	 */
	public void addCreatvoteitem() {
			VoteDetailView itemview = new VoteDetailView(this);
			linearLayout.addView(itemview);
			voteDetailItemViewsList.add(itemview);
	}
	
	
	
	/**
	 * Caches a row's subviews in the row's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder1 {
		AvatarCacheView avatar;
		TextView name;
		TextView time;
	}

	/**
	 * One row per GroupVote record, showing the supporter's avatar, name and amount.
	 */
	class VoteAdapter extends BaseAdapter {

		private static final int TYPE_ONTTYPE = 0;
		private static final int TYPE_MAX_COUNT = TYPE_ONTTYPE + 2;
		private static final int TYPE_TWOTYPE = 1;

		private Context ctx;
		private LayoutInflater mLayoutInflater = null;
		private List<GroupVote> List2 = new ArrayList<GroupVote>();
		private ShifuListListener listListener;

		public VoteAdapter(Context ctx,  List<GroupVote> list2) {
			this.ctx = ctx;
			mLayoutInflater = LayoutInflater.from(ctx);
			// Keeps the caller's list itself, so changes made through resetData also change the
			// activity's List3.
			this.List2 = list2;
		}

		/**
		 * Clears before copying, so passing the same list the adapter already holds leaves it
		 * empty.
		 */
		public void resetData(List<GroupVote> datas) {
			List2.clear();
			if (datas != null && datas.size() > 0) {
				List2.addAll(datas);
			}
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return List2.size();
		}
		
		@Override
		public Object getItem(int position) {
			return List2.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions and carry no meaning.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			GroupVote item = this.List2.get(position);
			ViewHolder1 holder1;
			
			// A new row is inflated without attaching it to the parent; otherwise the holder is
			// taken from the recycled row's tag.
			if (convertView == null) {
				holder1 = new ViewHolder1();
				convertView = mLayoutInflater.inflate(
						R.layout.c11_groupvoterecord_item, parent, false);
						
				holder1.avatar = (AvatarCacheView)convertView.findViewById(R.id.avatar);
				holder1.name = (TextView)convertView.findViewById(R.id.b11_voteadatperitem_time_name);
				holder1.time = (TextView)convertView.findViewById(R.id.b11_voteadatperitem_time);
				convertView.setTag(holder1);
			} else {
				holder1 = (ViewHolder1)convertView.getTag();
			}
			int cretime=item.cretime;
			int endtime=item.endtime;
			Double money=item.money;
			// The amount text is shown only for non-zero amounts. The unboxing requires money to be
			// non-null.
			if (money!=0) {
				// For example, a money value of 0.5 shows "发出0.5元支持".
				holder1.time.setText("发出"+money+"元支持");
			} else {
				holder1.time.setText("");
			}
			
			Long  globalkey = item.globalkey;			
			// First scan sets the avatar and the second sets the name; both match room id and
			// global key, and both need a non-null globalkey.
			if (globalkey > 0) {
				Map<String, TRoomMember> map = MsgMgr.instance(C11_GroupVoteDetailActivity.this)._roomMembersDict;
				Set<String> set2 = map.keySet();
				for (String key : set2) {
					TRoomMember member = map.get(key);
					if (member.getRoomid() == roomId) {
						if (member.getGlobalkey() == globalkey.longValue()) {
							holder1.avatar.setAvatar(globalkey, member.getAvatar());
						}
					}
				}
			}
			
			if (globalkey > 0) {
				Map<String, TRoomMember> map = MsgMgr.instance(C11_GroupVoteDetailActivity.this)._roomMembersDict;
				Set<String> set2 = map.keySet();
				for (String key : set2) {
					TRoomMember member = map.get(key);
					if (member.getRoomid() ==  roomId) {
						if (member.getGlobalkey() == globalkey.longValue()) {
							if (!member.getNamecard().isEmpty()) {
								holder1.name.setText(member.getNamecard());
							}else{
								holder1.name.setText(member.getName());
							}
						
						}
					}
				}
			}
			
			int vid=item.vid;
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
			}
		});
			return convertView;
		}

	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//投票删除
		int id = item.getItemId();
		// The delete item sends the delvote request; the screen closes only after a successful
		// reply.
		if (id == R.id.votedeleterr) {
			sendRequestDeleterVote();
			return true;
		}else if (id == R.id.allvote2 ) {
			// Both listeners are empty, so the dialog's only job is to show the rules text.
			showDialog("群删人规则",
					"为了净化群内环境，减少群主的管理时间，提高管理效率，设计“群协管员”功能。采用群内成员通过投票决定将群内某一个成员移除群。规则如下：1.群内发起人可以支付0.1-1元之间进行投票，其他任何成员跟投，在金额达到5元后，系统将自动删除改成员。2.在发起后3小时内未达到预期目的的，系统将立刻启动退款到您的所在钱包里。24小时如果未收到请联系客服人员。", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			}, "知道了", null);
			return true;
		}
		else if (id == android.R.id.home) {
			// Home closes the screen, and the item is still passed on to the superclass.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Sends a "setrmdel" request for amount d. On status 1 it shows a toast, returns RESULT_OK and
	 * closes; a nonzero errcode only hides the progress bar.
	 */
	private void sendRequest(double d) {

		showProgressBar(true);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type","setrmdel");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("roomid", roomId);
		params.put("vid", vid);
		params.put("money", d);
		Log.d("[ZOZO]", "投票 params:" + params.toString());
		// Callbacks run the UI calls directly, so the screen must still exist when the reply
		// arrives.
		WebMgr.instance().request_Roominfo(
				params, new WebMgrCompletion() {

					@Override
					public void parseJson(JSONObject json, int errcode) {
						showProgressBar(false);
						if (errcode == 0) {
							Log.d("[ZOZO]", "json:" + json.toString());
							int status = json.optInt("status");
							if (status == 1) {
								json.optJSONArray("data");
								showMiddleToast("投票成功");
								setResult(RESULT_OK);
								finish();
							} else {
								showMiddleToast(R.string.send_feedback_faild);
							}
						}
					}
					@Override
					public void done() {
					}
				});
	}
	
	// 	delvote删除投票
	private void sendRequestDeleterVote() {

		// The progress bar is hidden in parseJson on every reply, whatever the error code.
		showProgressBar(true);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", "delvote");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("roomid", roomId);
		params.put("vid", vid);
		Log.d("[ZOZO]", "投票 params:" + params.toString());
		WebMgr.instance().request_Roominfo(
				params, new WebMgrCompletion() {
					
					@Override
					public void parseJson(JSONObject json, int errcode) {
						showProgressBar(false);
						if (errcode == 0) {
							Log.d("[ZOZO]", "json:" + json.toString());
							int status = json.optInt("status");
							// Only status 1 counts as success; any other status shows the generic
							// failure string.
							if (status == 1) {
								showMiddleToast("成功删除该投票");
								setResult(RESULT_OK);
								finish();
							} else {
								showMiddleToast(R.string.send_feedback_faild);
							}
						}
					}
					@Override
					public void done() {
					}
				});
	}
	//	endvote关闭投票
	private void sendRequestCloseVote() {

		// Unlike the other two requests, this one sends the company's comid instead of roomid and
		// goes through request_Annoucement; getCompany() must return a non-null company.
		showProgressBar(true);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type","endvote");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("comid", Login.instance().getCompany().comid);
		params.put("vid", vid);
		Log.d("[ZOZO]", "投票 params:" + params.toString());
		WebMgr.instance().request_Annoucement(
				params, new WebMgrCompletion() {

					@Override
					public void parseJson(JSONObject json, int errcode) {
						showProgressBar(false);
						if (errcode == 0) {
							Log.d("[ZOZO]", "json:" + json.toString());
							// As with the other requests, status 1 closes the screen with
							// RESULT_OK.
							int status = json.optInt("status");
							if (status == 1) {
								showMiddleToast("成功关闭该投票");
								setResult(RESULT_OK);
								finish();
							} else {
								showMiddleToast(R.string.send_feedback_faild);
							}
						}
					}

					@Override
					public void done() {
					}
				});
	}

}
