/*
 * Shows one room vote fetched from the server, lets the user submit choices while the vote's
 * status is 1 and its sid is 0, and lets the vote's creator or the room's creator close or delete
 * it. onCreate reads the vote and room ids, intitView binds views and loads the room, onClick
 * wires the submit button, and requestAnnouncement fills the screen from one "getvotexq" response,
 * adding one VoteDetailView row per option. Per-option tallies come from the index-aligned lists
 * voteGlobkeyList and choiceList, which the menu also passes to the record screen. Submit, close
 * and delete each send one request and finish with RESULT_OK when the reply's status is 1.
 */
package com.pelmevex.zozo.activity.room;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.ImagePagerActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.activity.util.StringUtil;
import com.pelmevex.zozo.adapter.G11_AnnoucementPictureAdapter;
import com.pelmevex.zozo.comdb.entity.TDepart;
import com.pelmevex.zozo.comdb.entity.TStaff;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.db.entity.TRoomMember;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.Vote;
import com.pelmevex.zozo.model.Vote2;
import com.pelmevex.zozo.view.AutoHeightGridView;
import com.pelmevex.zozo.view.AvatarCacheView;
import com.pelmevex.zozo.view.VoteDetailView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class C11_VoteDetailActivity extends BaseActivity {
	private int vid;//投票的vid
	/**
	 * Read from the intent with default 0; used for the room lookup, the request parameters and to
	 * match room members.
	 */
	private long roomId;
	private TextView nameTextView,timeTextView,titleTextView, votenumbleTextView,chioceTextView;//联系人，时间，标题,单多选/群名字
	private AvatarCacheView avatarCacheView;//头像控件
	private String choiceIndex;//选项
	private LinearLayout linearLayout;
	/**
	 * Rows appended by addCreatvoteitem, in the same order as the children of linearLayout.
	 */
	private List<VoteDetailView> voteDetailItemViewsList = new ArrayList<>();
	/**
	 * Number of options in the vote's content array; the submit button reads the checkbox of the
	 * first viewNumble children of linearLayout, so option i must be child i.
	 */
	private int viewNumble;
	/**
	 * Filled with the user's own option indices when the rows are shown read-only.
	 */
	private List<Integer> myChoiceList = new ArrayList<>();//多选所有的选项
	/**
	 * Starts at 1 and is replaced by the vote creator's key once the fetch succeeds;
	 * onCreateOptionsMenu compares it with the logged-in key.
	 */
	private Long voteGlobkey = 1L;
	/**
	 * The logged-in user's own comma-separated option indices from the response; stays null if the
	 * user is not among the voters.
	 */
	private String choose;
	private ImageView yjsImageView;//已结束图标
	/**
	 * Departments resolved from the vote's depart field.
	 */
	private ArrayList<TDepart> tDepartsList;
	/**
	 * Distinct staff of those departments, gathered after the fetch.
	 */
	private List<TStaff> tStaffsList;
	/**
	 * Replaced by a new list for each option row while rows are built, then filled with the keys
	 * of that option's voters.
	 */
	private List<Long> globkeyList;
	/**
	 * One key per voter, index-aligned with choiceList so entry m of both belongs to the same
	 * voter.
	 */
	private ArrayList<Integer> voteGlobkeyList;
	private TChatRoom room;
	private Button button;
	/**
	 * Set only after a successful fetch; the record menu item shows a toast until then.
	 */
	private boolean recordTag = false;
	private Menu mMenu;
	/**
	 * Each voter's raw choose string, for example "0,2".
	 */
	private ArrayList<String> choiceList;
	private ArrayList<String> chooseList;
	private int isnotshowname;
	private int voteNumbleMen;
	/**
	 * Last computed share of voters for an option, used to scale a bar.
	 */
	double barRatio;
	private int height;
	/**
	 * Full bar width in pixels: screen width in dp minus 87 dp (50+12+5+20); a 360 dp screen gives
	 * 273 dp converted to px.
	 */
	private int mPxBarWidth;
	/**
	 * Vote status from the response: 0 shows the ended icon and read-only rows, 1 shows "in
	 * progress" text.
	 */
	private int status2;
	/**
	 * Taken from the response's "sid"; 0 with status 1 allows voting, 1 hides the button and makes
	 * rows read-only.
	 */
	private int cid;
	/**
	 * Raw content JSON forwarded to the record screen.
	 */
	private String intentContent;
	/**
	 * One entry per chosen option per voter, so its size is the total ballot count shown in the
	 * header.
	 */
	private List<String> voteChoiceList;//投票选择的选项值
	/**
	 * Extras are read before intitView because the room lookup there uses roomId, and views and
	 * lists must exist before requestAnnouncement's callback writes to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_b11__vote_detail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("投票详情");
		Intent intent=getIntent();
		vid=intent.getIntExtra("vid",0);
		roomId=intent.getLongExtra("roomId",0);
		intitView();
		onClick();
		requestAnnouncement();
	}
	private void intitView() {
		linearLayout=(LinearLayout)findViewById(R.id.b11voteditail_linearlayout);
		nameTextView=(TextView)findViewById(R.id.b11_votedetail_name);
		timeTextView=(TextView)findViewById(R.id.b11_votedetail_time);
		titleTextView=(TextView)findViewById(R.id.b11_votedetail_tile);
		chioceTextView=(TextView)findViewById(R.id.b11_votedetail_choice);
		votenumbleTextView=(TextView)findViewById(R.id.b11_votedetail_votenumble);
	    avatarCacheView=(AvatarCacheView)findViewById(R.id.b11_votedetail_avatar);
		yjsImageView=(ImageView)findViewById(R.id.yjs);
		chooseList = new ArrayList<>();
		button=(Button)findViewById(R.id.tijaiobutton);
		tStaffsList=new ArrayList<>();
		tDepartsList=new ArrayList<>();
		voteGlobkeyList = new ArrayList<>();
		choiceList = new ArrayList<>();
		voteChoiceList = new ArrayList<>();
		// Computed once here and reused by every bar width calculation.
		mPxBarWidth = Global.dpToPx(ZozoApp.sWidthDp-50-12-5-20);
		Log.d("[ZOZO]", "mPxBarWidth" + mPxBarWidth);
		// The room loaded here is read by onCreateOptionsMenu to check the room creator's key.
		room = MsgMgr.instance(this).queryAChatRoom(roomId);
	}

	/**
	 * Builds the submission from the checked rows as comma-separated option indices; checking
	 * options 0 and 2 gives "0,2". An empty result shows a toast and sends nothing.
	 */
	private void onClick() {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuffer choiceIndex =new StringBuffer();
				int m=0;
				if(viewNumble>0){
					for(int i=0;i<viewNumble;i++){
						CheckBox box = (CheckBox) linearLayout.getChildAt(i).findViewById(R.id.checkbox);
						if(box.isChecked()){
							// The first checked index is appended without a leading comma, the
							// rest with one.
							if(m==0){
								choiceIndex.append(""+i);
							}else{
								choiceIndex.append(","+i);
							}
							m+=1;
						}
					}
				}
				if(!StringUtil.isValid(choiceIndex.toString())){
					showMiddleToast("请选择投票选项");
					return;
				}
				sendRequest(choiceIndex.toString());
			}
		});

	}

	/**
	 * Must run before the caller reads the new row back with linearLayout.getChildAt(i), since
	 * rows are only added at the end.
	 */
	public void addCreatvoteitem() {
		VoteDetailView voteDetailView = new VoteDetailView(this);
		linearLayout.addView(voteDetailView);
		voteDetailItemViewsList.add(voteDetailView);
	}
	/**
	 * Shows the vote menu only to the vote's creator or the room's creator; before the fetch
	 * voteGlobkey is still 1, and invalidateOptionsMenu after the fetch re-runs this check with
	 * the real key.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		if(voteGlobkey.longValue() == Login.instance().globalkey||room.getCreategk()==Login.instance().globalkey) {
			getMenuInflater().inflate(R.menu.menu_b11_vote, menu);
		}
		return true;
	}

	/**
	 * Delete and close each send one request; the record item opens the record screen only after
	 * data has loaded; home finishes and then still falls through to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.votedeleterr) {
			sendRequestDeleterVote();
			return true;
		} else if(id==R.id.voteclose){
			sendRequestCloseVote();
			return true;
		}else if(id==R.id.voteremenbel){

			if (recordTag) {
				Intent intent = new Intent(C11_VoteDetailActivity.this, C11_1_RecordVoteActivity.class);
				intent.putExtra("viewNumble",viewNumble);
				intent.putExtra("intentContent",intentContent);
				intent.putIntegerArrayListExtra("voteGlobkeyList", voteGlobkeyList);
				intent.putStringArrayListExtra("choiceList", choiceList);
				startActivity(intent);
			}else {
				showMiddleToast("无数据，请检查网路");
			}
			return true;
		}else if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Fetches the vote details and builds the whole screen inside the callback, clearing the
	 * voter, department and choice lists first so that the rows are built only from this response.
	 */
	private void requestAnnouncement() {
		voteGlobkeyList.clear();
		tDepartsList.clear();
		choiceList.clear();
		showProgressBar(true);
		HashMap params=new HashMap();
		params.put("type","getvotexq");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("roomid",roomId);
		params.put("vid",vid);
		Log.d("[ZOZO]","PARAM:" + params.toString());
		WebMgr.instance().request_roominfozWithZip(params,new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject jsonObject, int error) {
				showProgressBar(false);
				if (error==0) {
					Log.d("[ZOZO]", "textjson" + jsonObject + ";error:" + error);
					int status = jsonObject.optInt("status");
					if(status==1){
						JSONObject jobj = jsonObject.optJSONObject("data");
						// The voter list is read from the top level of the response, not from
						// "data".
						JSONArray getvotes=jsonObject.optJSONArray("getvote");
						//获取和处理投票的信息
						if(getvotes!=null&&getvotes.length()>0){
							for(int i=0;i<getvotes.length();i++){
								JSONObject getvoteitem=getvotes.optJSONObject(i);
								long globalkey=getvoteitem.optLong("globalkey");
								// Stored through DataUtil.getInt because the list is passed on as
								// an Integer list extra.
								voteGlobkeyList.add(DataUtil.getInt(globalkey));
								String itemChoose= getvoteitem.optString("choose");
								choiceList.add(itemChoose);
								if(Login.instance().globalkey==globalkey){
									//如果是自己，获取自己的选项
									choose=getvoteitem.optString("choose");
								}
							}
						}
						// Flattens all choose strings into single indices; ["0,2","1"] becomes
						// ["0","2","1"] and the header shows 3 ballots. Blank strings add nothing.
						if(choiceList.size()>0){
							for(int i=0;i<choiceList.size();i++){
								if(StringUtil.isValid(choiceList.get(i))){
									if(choiceList.get(i).contains(",")){
										String[] shuz=choiceList.get(i).split(",");
										for(int m=0;m<shuz.length;m++){
											voteChoiceList.add(shuz[m]);
										}
									}else{
										voteChoiceList.add(choiceList.get(i));
									}
								}
							}
						}
						String title=jobj.optString("title");
						String content=jobj.optString("content");
						intentContent=content;
						// First decode of the content, used for the end time label and
						// isnotshowname.
						Vote vote =new Vote();
						vote.decodeTimeJsons(content);
						String name=jobj.optString("name");
						String member=jobj.optString("member");
						String depart=jobj.optString("depart");
						int time=jobj.optInt("time");
						status2 = jobj.optInt("status");
						cid=jobj.optInt("sid");
						// Voting is offered only when sid is 0 and the vote is open; sid 1 hides
						// the button, and status 0 below hides it again regardless of sid.
						if(cid==0&&status2==1){
							button.setVisibility(View.VISIBLE);
						}else if(cid==1){
							button.setVisibility(View.GONE);
						}
						if(status2==0){
							votenumbleTextView.setText("共计"+voteChoiceList.size()+"票");
							button.setVisibility(View.GONE);
							yjsImageView.setVisibility(View.VISIBLE);
						}else if(status2==1){
							votenumbleTextView.setText("进行中，共计"+voteChoiceList.size()+"票");
							yjsImageView.setVisibility(View.GONE);
						}
						isnotshowname = vote.isnotshowname;
						// The vote creator's key; used for the menu check and to find the
						// creator's avatar and name.
						Long globalkey=jobj.optLong("globalkey");
						voteGlobkey=globalkey;
						titleTextView.setText(title);
						//初始化投票详情的second JSON
						Vote vote1=new Vote();
						vote1.decodeTimeJsons(content);
						JSONArray jsonArray=vote1.content;
						//获取单多选
						if(vote1.isnotmorechoice==1){
							chioceTextView.setText("(单选)");
						}else if(vote1.isnotmorechoice==2){
							chioceTextView.setText("(多选)");
						}
						// The server time is in seconds; appending "000" to its decimal string
						// multiplies it by 1000 to get milliseconds.
						String timeMillis=String.valueOf(time)+"000";
						SimpleDateFormat formatter = new SimpleDateFormat("MM/dd HH:mm");
						String currentDate = formatter.format(new Date(DataUtil.getLong(timeMillis, 0)));
						int votemember=0;
						if(!member.equals("")){
							if(member.contains(",")){
								String [] str=member.split(",");
								for(int i=0;i<str.length;i++){
									votemember+=1;
								}
							}
						}
						// A comma list is resolved id by id; a single id is resolved directly. Ids
						// the company lookup cannot find are dropped.
						if(StringUtil.isValid(depart)){
							if(StringUtil.isValid(depart)){
								if(depart.contains(",")){
									String[] departstr=depart.split(",");
									for(int i=0;i<departstr.length;i++){
										long dids=DataUtil.getLong(departstr[i],0);
										TDepart tdepart=Login.instance().getCompany().queryADepart(dids);
										if(tdepart!=null){
											tDepartsList.add(tdepart);
										}
									}
								}else{
									TDepart tDepart=Login.instance().getCompany().queryADepart(DataUtil.getInt(depart));
									if(tDepart!=null){
										tDepartsList.add(tDepart);
									}
								}
							}
						}
						//循环遍历部门获取其staffs
						for(TDepart tDepart:tDepartsList){
							List<Long> globkes=Login.instance().getCompany().queryAllMembersOfADepart(tDepart.getDid());
							if(globkes.size()>0){
								for(int v=0;v<globkes.size();v++){
									if(!tStaffsList.contains(Login.instance().getCompany().queryAStaff(globkes.get(v)))){
										tStaffsList.add(Login.instance().getCompany().queryAStaff(globkes.get(v)));
									}
								}
							}
						}
						// Number of voters who answered; it is the denominator of every bar ratio
						// below.
						double voter=voteGlobkeyList.size();
						double voted=tStaffsList.size();
						timeTextView.setText("结束时间：" + vote.time);
						// Scans every cached room member for the creator in this room, showing the
						// name card when it is not empty and the plain name otherwise.
						if(globalkey>0){
							Map<String, TRoomMember> membersDict = MsgMgr.instance(C11_VoteDetailActivity.this)._roomMembersDict;
							Map<String, TRoomMember> roomMembersDict = membersDict;
							Iterator iter3 = roomMembersDict.keySet().iterator();
							while (iter3.hasNext()) {
								String key = (String)iter3.next();
								TRoomMember roomMember = roomMembersDict.get(key);
								if(roomMember.getRoomid()==roomId&&roomMember.getGlobalkey()==globalkey) {
									avatarCacheView.setAvatar(globalkey, roomMember.getAvatar());
									if(!roomMember.getNamecard().isEmpty()){
										nameTextView.setText(roomMember.getNamecard());
									}else{
										nameTextView.setText(roomMember.getName());
									}
								}
							}
						}
						// One row per option in the content array.
						viewNumble=jsonArray.length();
						if(viewNumble>0){
							for(int i=0;i<viewNumble;i++){
								final List pictureList=new ArrayList<String>();
								 globkeyList=new ArrayList<Long>();
								addCreatvoteitem();
								//获取second json中相应值并传给Adapter
								String jsonValues=jsonArray.optString(i);
								//获取viewdidView上的值
								View view=linearLayout.getChildAt(i);
								AutoHeightGridView gridView=(AutoHeightGridView)view.findViewById(R.id.b11_votedetail_gridView);
								TextView titleTextView=(TextView)view.findViewById(R.id.createadapter_edittext);
								final TextView zhuXingNumblew=(TextView)view.findViewById(R.id.zhxingtunumble);
								final TextView zhuXinTu=(TextView)view.findViewById(R.id.zhuxingtu);
								final CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkbox);
								// Collects the voters who picked option i; with choiceList
								// ["0,2","2"] and keys [A,B], option 2 gets A and B and option 0
								// gets only A.
								if (choiceList.size()>0){
									for(int m=0;m<choiceList.size();m++){
										if(StringUtil.isValid(choiceList.get(m))){
											if(choiceList.get(m).contains(",")){
												String [] dd=choiceList.get(m).split(",");
												for(int k=0;k<dd.length;k++){
													if(i==DataUtil.getInt(dd[k])){
														globkeyList.add(DataUtil.getLong(voteGlobkeyList.get(m),0));
													}
												}
											}else{
												if(i==DataUtil.getInt(choiceList.get(m))){
													globkeyList.add(DataUtil.getLong(voteGlobkeyList.get(m),0));
												}
											};
										}
									}
								}
								// In an open vote, checking a row previews a full-width bar with
								// count 1, and unchecking hides it. In single choice, checking one
								// row unchecks every other row, which fires their listeners and
								// hides their bars.
								if(cid==0&&status2==1){
									final TextView finalZhuXinTu = zhuXinTu;
									final TextView finalZhuXingNumblew = zhuXingNumblew;
									final int finalI = i;
									Log.d("[ZOZO]","  //未投票//未关闭，");
									final Vote finalVote = vote1;
									checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
										@Override
										public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
											if(isChecked){
												finalZhuXingNumblew.setText("1");
												finalZhuXinTu.setVisibility(View.VISIBLE);
												ViewGroup.LayoutParams layoutParams=finalZhuXinTu.getLayoutParams();
												layoutParams.width=mPxBarWidth;
												layoutParams.height=3;
												finalZhuXinTu.setLayoutParams(layoutParams);
												if(finalVote.isnotmorechoice==1&&cid==0&&status2==1){//单选
													//单选时取消其他选项的勾选
													Log.d("[ZOZO]","//单选，未投票未关闭投票");
													 int p=finalI;
													for(int k=0;k<viewNumble;k++){
														CheckBox box = (CheckBox) linearLayout.getChildAt(k).findViewById(R.id.checkbox);
														if(p!=k){
															box.setChecked(false);
														}
													}
												}
											}else{
												finalZhuXingNumblew.setText("0");
												finalZhuXinTu.setVisibility(View.GONE);
											}
										}
									});
								}
								// Read-only mode: the listener redraws the bar from the voter list
								// in globkeyList and the voter count, whether the box is checked
								// or not.
								if(cid==1||status2==0){
									final TextView finalZhuXingNumblew1 = zhuXingNumblew;;
									final TextView finalZhuXinTu2 = zhuXinTu;
									checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
										@Override
										public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
											Log.d("[ZOZO]","//已经投票33//已经关闭330");
											double bar=globkeyList.size();
											if(isChecked){
												Log.d("[ZOZO]","//已经投票33//已经关闭33");
												finalZhuXingNumblew1.setText(""+DataUtil.getInt(bar));
												if(bar>0){
													finalZhuXinTu2.setVisibility(View.VISIBLE);
													// With 2 of 4 voters the ratio is 0.5 and the bar is
													// half of mPxBarWidth; with no voters the ratio
													// falls back to 1.
													if(voter!=0){
														barRatio = bar/voter;
													}else{
														barRatio = 1;
													}
													double barWidth = mPxBarWidth;
													barWidth =barWidth*barRatio;
													ViewGroup.LayoutParams layoutParams=finalZhuXinTu2.getLayoutParams();
													int i=(int)barWidth;
													layoutParams.width=i;
													layoutParams.height=3;
													finalZhuXinTu2.setLayoutParams(layoutParams);
												}else{
													finalZhuXinTu2.setVisibility(View.GONE);
												}
											}else {
												finalZhuXingNumblew1.setText(""+DataUtil.getInt(bar));
												if(bar>0){
													finalZhuXinTu2.setVisibility(View.VISIBLE);
													if(voter!=0){
														barRatio = bar/voter;
													}else{
														barRatio = 1;
													}
													double barWidth = mPxBarWidth;
													barWidth =barWidth*barRatio;
													ViewGroup.LayoutParams layoutParams=finalZhuXinTu2.getLayoutParams();
													int i=(int)barWidth;
													layoutParams.width=i;
													layoutParams.height=3;
													finalZhuXinTu2.setLayoutParams(layoutParams);
												}else{
													finalZhuXinTu2.setVisibility(View.GONE);
												}
											}
										}
									});
									// Pre-checks the user's own choices; setChecked fires the
									// listener just set, which draws those rows' bars.
									if(StringUtil.isValid(choose)){
										if(choose.contains(",")){
											String [] dd=choose.split(",");
											for(int k=0;k<dd.length;k++){
												if(i==DataUtil.getInt(dd[k])){
													//传给显示已经选择的选择项
													checkBox.setChecked(true);
													myChoiceList.add(i);
												}
											}
										}else{
											if(i==DataUtil.getInt(choose)){
												checkBox.setChecked(true);
												myChoiceList.add(i);
											}
										}
									}
									// Draws the bar directly as well, so that options the user did
									// not pick, whose listener never fires, also show their tally.
									if(cid==1||status2==0){
												double bar=globkeyList.size();
												zhuXingNumblew.setText(""+DataUtil.getInt(bar));
												if(bar>0){
													zhuXinTu.setVisibility(View.VISIBLE);
													if(voter!=0){
														barRatio = bar/voter;
													}else{
														barRatio = 1;
													}
													double barWidth = mPxBarWidth;
													barWidth =barWidth*barRatio;
													ViewGroup.LayoutParams layoutParams=zhuXinTu.getLayoutParams();
													layoutParams.width=(int)barWidth;
													layoutParams.height=3;
													zhuXinTu.setLayoutParams(layoutParams);
												}
									}
									// Rows in this mode cannot be changed by the user.
									checkBox.setClickable(false);
									checkBox.setEnabled(false);
								}
								// Each option's JSON gives its text and picture list; the grid is
								// only made visible when there is at least one picture.
								Vote2 vote2=new Vote2();
								vote2.decodeTimeJsons(jsonValues);
								titleTextView.setText(vote2.content);
								JSONArray jsimg=vote2.piclist;
								for(int j=0;j<jsimg.length();j++){
									pictureList.add(jsimg.optString(j));
								}
								if(pictureList.size()>0){
									gridView.setVisibility(View.VISIBLE);
								}
								/**图片**/
								gridView.setAdapter(new G11_AnnoucementPictureAdapter(C11_VoteDetailActivity.this, pictureList));
								//点击事件，点击全屏查看
								gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										if (!StringUtil.isValid((String) pictureList.get(position)))
											return;
										String url = WebMgr.composeCompanyResPath((String) pictureList.get(position));
										Intent intent = new Intent(C11_VoteDetailActivity.this, ImagePagerActivity.class);
										ArrayList<String> mArrayUri = new ArrayList<String>();
										mArrayUri.add(url);
										int mPagerPosition = 0;
										intent.putExtra("mArrayUri", mArrayUri);
										intent.putExtra("mPagerPosition", mPagerPosition);
										intent.putExtra("needEdit", false);
										startActivity(intent);
										mArrayUri.clear();
									}
								});
							}

						}
						// Enables the record menu item, then invalidateOptionsMenu re-runs the
						// menu check with the creator key now set.
						recordTag = true;
						invalidateOptionsMenu();
					}else{
						// A reply whose status is not 1 shows the failure toast, as does a request
						// error below.
						showMiddleToast(R.string.send_feedback_faild);
					}
				}else{
					showMiddleToast(R.string.send_feedback_faild);
				}
			}
			public void done() {

			}
		});
	}

	//投票
	private void sendRequest(String check) {
		// Submits the chosen indices as "choose"; on status 1 it shows a toast and finishes with
		// RESULT_OK. A nonzero error only hides the progress bar.
		showProgressBar(true);
		HashMap params=new HashMap();
		params.put("type","setvote");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("roomid",roomId);
		params.put("vid",vid);
		params.put("choose",check);
		Log.d("[ZOZO]","投票 params:" + params.toString());
		WebMgr.instance().request_Roominfo(params,new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject jsonObject, int error) {
				showProgressBar(false);
				if (error==0) {
					Log.d("[ZOZO]", "json:"+ jsonObject.toString());
					int status = jsonObject.optInt("status");
					if(status==1){
						JSONArray jDataArray = jsonObject.optJSONArray("data");
						showMiddleToast("投票成功");
						setResult(RESULT_OK);
						finish();
					}else{
						showMiddleToast(R.string.send_feedback_faild);
					}

				}
			}
			public void done() {

			}
		});
	}

	//删除投票
	private void sendRequestDeleterVote() {
		// Deletes the vote; on status 1 it finishes with RESULT_OK, otherwise it shows the failure
		// toast.
		showProgressBar(true);
		HashMap params=new HashMap();
		params.put("type","delvote");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("roomid",roomId);
		params.put("vid",vid);
		Log.d("[ZOZO]","投票 params:" + params.toString());
		WebMgr.instance().request_Roominfo(params,new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject jsonObject, int error) {
				showProgressBar(false);
				if (error==0) {
					Log.d("[ZOZO]", "json:"+ jsonObject.toString());
					int status = jsonObject.optInt("status");
					if(status==1){
						showMiddleToast("成功删除该投票");
						setResult(RESULT_OK);
						finish();
					}else{
						showMiddleToast(R.string.send_feedback_faild);
					}

				}
			}
			public void done() {

			}
		});
	}

	//关闭投票
	private void sendRequestCloseVote() {
		// Ends the vote with "endvote", following the same reply handling as delete.
		showProgressBar(true);
		HashMap params=new HashMap();
		params.put("type","endvote");
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("roomid",roomId);
		params.put("vid",vid);
		Log.d("[ZOZO]","投票 params:" + params.toString());
		WebMgr.instance().request_Roominfo(params,new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject jsonObject, int error) {
				showProgressBar(false);
				if (error==0) {
					Log.d("[ZOZO]", "json:"+ jsonObject.toString());
					int status = jsonObject.optInt("status");
					if(status==1){
						showMiddleToast("成功关闭该投票");
						setResult(RESULT_OK);
						finish();
					}else{
						showMiddleToast(R.string.send_feedback_faild);
					}

				}
			}
			public void done() {

			}
		});
	}

	/**
	 * 递归获取部门及其子部门下的员工
	 * */
	public List<TStaff> getstaffList(TDepart depart){
		// Adds a department's staffs to the shared tStaffsList, then recurses depth first into
		// each non-null sub-department, and returns that same shared list.
		if(depart.staffs!=null&&depart.staffs.size()>0){
			if(!tStaffsList.contains(depart.staffs)){
				tStaffsList.addAll(depart.staffs);
			}
		}
		List<TDepart> tDepartList=depart.departs;
		if(tDepartList!=null&&tDepartList.size()>0){
			for(int i=0;i<tDepartList.size();i++){
				TDepart newDePat=tDepartList.get(i);
				if(newDePat!=null){
					getstaffList(newDePat);
				}
			}
		}
		return tStaffsList;
	}
}
