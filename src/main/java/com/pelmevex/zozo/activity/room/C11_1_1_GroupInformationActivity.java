/*
 * Shows a chat group's profile page: its avatar, name and number, the user's own group card name,
 * a grid of group features, a preview of up to five members, and charts of the members' largest
 * age, gender, location and industry groups. onCreate reads the room id and mode flags from the
 * intent and calls initData. In type 1 initData shows only a join bar. Otherwise it loads the room
 * from MsgMgr, wires the views in initView and starts web searches whose callbacks pass the
 * returned room to initData(TChatRoom) for the charts and to sendRequstMen for the member grid.
 * User actions (mute toggle, card name, exit or dismiss, join) each send a web request whose
 * callback updates the views and the shared MsgMgr and SettingMgr state. The action flag switches
 * between a standalone screen with its own action bar and a page hosted by a parent activity.
 */
package com.pelmevex.zozo.activity.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baoyz.actionsheet.ActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.E0_TweetActivity;
import com.pelmevex.zozo.activity.ImagePagerActivity;
import com.pelmevex.zozo.activity.QrcodeViewActivity;
import com.pelmevex.zozo.activity.ReportIllegalActivity;
import com.pelmevex.zozo.activity.SettingMLTextActivity;
import com.pelmevex.zozo.activity.community.ChangeAccountActivity;
import com.pelmevex.zozo.activity.peopleBase.PeopleBaseRoom;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.db.entity.TRoomMember;
import com.pelmevex.zozo.event.MsgMgrEvent;
import com.pelmevex.zozo.event.WorkReportEvent;
import com.pelmevex.zozo.interf.DBMgrCompletion;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.AddressMgr;
import com.pelmevex.zozo.manager.CommuTypeMgr;
import com.pelmevex.zozo.manager.IndustryMgr;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.message.XChatModel;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.NameNum;
import com.pelmevex.zozo.view.AutoHeightGridView;
import com.pelmevex.zozo.view.AvatarCacheView;
import com.pelmevex.zozo.view.CircleTextProgressbar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listeners and web callbacks read the fields below, which hold the state set from the intent and
 * from the local room record, so each listener works with whatever values those fields hold when
 * it fires.
 */
public class C11_1_1_GroupInformationActivity extends BaseActivity {

    /**
     * Request code for the card-name editor, handled in onActivityResult. In embedded mode the
     * editor is started from the parent activity.
     */
    public static final  int RESULT_INTEREST = 467;
    public static final int MARKET_TYPE_WECHAT = 1;
    /**
     * Request code for BackGroundRoomActivity. onActivityResult has no branch for it, so that
     * result only reaches super.onActivityResult.
     */
    public static final int RESULT_BACKGROUD = 468;
    /**
     * Request code for the member-removal screen. When it returns RESULT_OK, onActivityResult
     * rebuilds the views and the member grid.
     */
    public static final int RESULT_DELETER = 469;
    private static String TAG = C11_1_1_GroupInformationActivity.class.getSimpleName();
    public static String TITLE = "示例云邀请";
    private AutoHeightGridView gridView;
    private TextView deleterTextView;
    private ImageView roomHearPicture;
    private ToggleButton toggleButton;
    private LinearLayout memberLiearLayout;
    private TextView roomNameTextView;
    private TextView NumBerTextView;
    private TextView nameTextView;
    private TextView hintTextView;
    private TextView roomidTextView;
    private TextView roomClassTextView;
    private LinearLayout reportTextView;
    private RelativeLayout clearLinearLayout;
    private LinearLayout backgroudLiearLayout;
    private LinearLayout groupManagerLinearLayout;
    private LinearLayout zhuangrangLinearLayout;
    private LinearLayout setCardNameLinearLayout;
    private ScrollView scrollView;
    private ActionBar actionBar;
    private LinearLayout setmanagetLayout;
    private LinearLayout shareRoom;
    /**
     * Read from the "roomid" extra, defaulting to 0. With 0, initData stops before any room
     * lookup.
     */
    private Long roomId;
    /**
     * Local room record from MsgMgr.queryAChatRoom. initView only runs when it is non-null, so the
     * listeners set there can dereference it.
     */
    private TChatRoom room;
    /**
     * When 1, the page shows only the join bar. The MME_DIDUPDATECHATROOMS handler resets it to 0
     * once the room exists locally.
     */
    private int type;
    /**
     * Creator's global key, read from the "creategk" extra and replaced by the room's value in
     * action mode. Dismissing skips this key when notifying members, and exiting notifies only
     * this key.
     */
    private Long creatgk;
    /**
     * Room name from the "name" extra, replaced by the stored room name in action mode. It is sent
     * in the exit and dismiss notices and passed to the member list.
     */
    private String roomNmae;
    /**
     * Set to the room's total in initView, then replaced by the girl plus boy count in
     * initData(TChatRoom). It is the denominator of every chart percentage.
     */
    private int totalNum;
    private ChatTypeAdapter adaper;
    /**
     * Backing list of the feature grid. Each map holds a "title" string and a "picture" drawable
     * id, in the order ChatTypeAdapter relies on.
     */
    private List<Map<String, Object>> gridviewList;
    private GridView roomMemberGridView;
    /**
     * Mutable holder, so anonymous listeners and web callbacks share the current card text. Its
     * value stays null until initView finds the user's member record or the editor returns.
     */
    private Name name;
    /**
     * True when the page stands alone with its own action bar, false when a parent activity hosts
     * it. Grid items, the card word limit and result routing all depend on it.
     */
    private boolean action;
    private LinearLayout Qr_layout;
    /**
     * Read with default 9. On a click of the join bar, 1 opens the additional-information screen,
     * 0 applies at once, and any other value does nothing.
     */
    private int joinType;
    private int tag;
    private LinearLayout limits_Layout;
    private LinearLayout joinRoom;
    private CircleTextProgressbar circleTextProgressbar_1;
    private CircleTextProgressbar circleTextProgressbar_2;
    private CircleTextProgressbar circleTextProgressbar_3;
    private CircleTextProgressbar circleTextProgressbar_4;
    private TextView textView_age;
    private TextView textView_lady;
    private TextView textView_addr;
    private TextView textView_industy;
    /**
     * Room built from the latest search result. It is null until a search callback runs, and it is
     * what the statistics row hands to PeopleBaseRoom.
     */
    private TChatRoom room2;
    private LinearLayout linearLayout_propety;
    private View divider;

    /**
     * Ten built-in avatars, indexed by the room's numeric avatar code minus one.
     */
    int[] headPicture = new int[]{R.drawable.roomheadpicture1, R.drawable.roomheadpicture2, R.drawable.roomheadpicture3,
            R.drawable.roomheadpicture1,
            R.drawable.roomheadpicture5, R.drawable.roomheadpicture6, R.drawable.roomheadpicture7,
            R.drawable.roomheadpicture8, R.drawable.roomheadpicture9, R.drawable.roomheadpicture10};
    /**
     * Starts false. Each creator-only check is ORed with it, so setting it true grants the same
     * controls as being the creator.
     */
    private boolean manager = false;
    /**
     * True only while initView applies the saved mute state, so the toggle listener can tell those
     * calls from user taps.
     */
    private boolean restoringToggle = false;
    private String content = "名片分享";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_c11_1_1__my_group);
        Intent intent=getIntent();
        // A missing extra yields 0, which initData treats as "no room" and stops.
        roomId=intent.getLongExtra("roomid", 0);
        type=intent.getIntExtra("type", 0);
        creatgk=intent.getLongExtra("creategk", 0);
        action=intent.getBooleanExtra("action", false);
        // The default 9 matches neither join branch, so without this extra the join bar ignores
        // clicks.
        joinType=getIntent().getIntExtra("joinType", 9);
        roomNmae=intent.getStringExtra("name");
        // Registers with priority 130 so that onEventMainThread receives MsgMgrEvent posts. It
        // must run before initData so that a room-update event arriving during loading is not
        // missed.
        EventBus.getDefault().register(this, 130);
        initData();
    }

    /**
     * Builds the page for the current mode. It runs again from the event handler, so every step
     * here must tolerate being repeated.
     */
    private void initData() {
        limits_Layout= (LinearLayout) findViewById(R.id.layout_no_limits);
        joinRoom= (LinearLayout) findViewById(R.id.toolbar_comment2);
        // Join-only mode: the room is not expected to exist locally yet, so this branch wires only
        // the join bar and returns before any room lookup.
        if(type==1) {
            joinRoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (joinType == 1) {
                        Intent intent=new Intent(C11_1_1_GroupInformationActivity.this,C11_AdditionalinformationActivity.class);
                        intent.putExtra("roomId", roomId);
                        intent.putExtra("name", roomNmae);
                        intent.putExtra("creategk", creatgk);
                        startActivity(intent);
                    } else if (joinType == 0) {
                        uploardingAplyGroup();
                    }
                }
            });
            limits_Layout.setVisibility(View.VISIBLE);
            joinRoom.setVisibility(View.VISIBLE);
            // Returning here leaves initView's views unfound; any later code that touches them
            // must first go through the non-type-1 path.
            return;
        }
        limits_Layout.setVisibility(View.GONE);
        joinRoom.setVisibility(View.GONE);
        // No room id and no local room both leave the page empty. A later MME_DIDUPDATECHATROOMS
        // event can build it once the room is stored.
        if(roomId==0)return;
        room = MsgMgr.instance(this).queryAChatRoom(roomId);
        if(room == null)return;
        // initView must run before onClick, because onClick attaches listeners to views that
        // initView looks up.
        initView();
        if(action){
            // Action mode starts both the community search and the room search. Each callback
            // overwrites room2 and redraws the charts, so whichever response arrives last decides
            // what is shown.
            searchUserWithStrComunity(roomId+"",1);
            actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("群资料");
            // initView may have shown the manage row for the creator; action mode hides it again
            // here, after initView has run.
            setmanagetLayout.setVisibility(View.GONE);
            searchUserWithStr(roomId+"");
            // Stored room values replace the intent extras, so later notices and screens use the
            // saved name and creator.
            roomNmae=room.getRoomname();
            creatgk=room.getCreategk();
        }else{
            searchUserWithStrComunity(roomId+"",1);
            // In embedded mode the manage row is shown to the creator or a manager.
            if(room.getCreategk()== Login.instance().globalkey || manager){
                setmanagetLayout.setVisibility(View.VISIBLE);
            }
        }
        onClick();
    }

    /**
     * Wires the exit or dismiss row, the member-list row and the manage row. Call it only after
     * initView has assigned those views.
     */
    private void onClick() {
        deleterTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The creator's confirm button dismisses the whole group through
                // uploardingDeleterGroup. Anyone else leaves through uploardingDeleterGroup2.
                if(room.getCreategk()==Login.instance().globalkey){
                    showDialog("提示", "您是群主，退出该群后，该群将解散？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uploardingDeleterGroup();
                            // In embedded mode the hosting activity is finished right after the
                            // request is sent, without waiting for its response.
                            if(!action){
                                C11_1_1_GroupInformationActivity.this.getParent().finish();
                            }
                            cancelAlertDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelAlertDialog();
                        }
                    });
                }else{
                    showDialog("提示", "您确定退出该群吗？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uploardingDeleterGroup2();
                            if(!action){
                                C11_1_1_GroupInformationActivity.this.getParent().finish();
                            }
                            cancelAlertDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelAlertDialog();
                        }
                    });
                }
            }
        });
        memberLiearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "群成员........");
                // The creator key goes out under "creatgk" here, while onCreate reads "creategk";
                // the member screen must use this spelling.
                Intent intent=new Intent(C11_1_1_GroupInformationActivity.this,C12_1_1_1_Groupmember.class);
                intent.putExtra("roomid",roomId);
                intent.putExtra("name",roomNmae);
                intent.putExtra("creatgk",creatgk);
                startActivity(intent);
            }
        });
       setmanagetLayout.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // Opens the member-removal screen with type 1. Unlike the grid's remove tile, it is
               // not started for a result, so returning does not refresh this page.
               Intent intent=new Intent(C11_1_1_GroupInformationActivity.this,C12_1_1_1_1_Groupdeleter.class);
               intent.putExtra("roomid",roomId);
               intent.putExtra("type",1);
               startActivity(intent);
           }
       });
    }

    /**
     * Finds every view, fills the header, card, avatar, feature grid, class and mute state, and
     * attaches row listeners. It reads room, so room must be non-null, and it runs again after a
     * successful member removal.
     */
    private void initView() {
        // Recreated on each call, so repeated calls do not stack duplicate feature items.
        gridviewList = new ArrayList<Map<String,Object>>();
        name=new Name();
        scrollView= (ScrollView) findViewById(R.id.scollerview);
        roomHearPicture= (ImageView) findViewById(R.id.roomimageview);
        deleterTextView = (TextView) findViewById(R.id.deleter_textview);
        gridView = (AutoHeightGridView) findViewById(R.id.gridview);
        toggleButton = (ToggleButton) findViewById(R.id.creatVote__tbt);
        memberLiearLayout = (LinearLayout) findViewById(R.id.c11_1_edit_group_linearlayout);
        groupManagerLinearLayout = (LinearLayout) findViewById(R.id.c11_1_edit_groupguimo_linearlayout);
        roomNameTextView = (TextView) findViewById(R.id.roomName);
        zhuangrangLinearLayout = (LinearLayout) findViewById(R.id.groupmen_zhuanrang);
        NumBerTextView= (TextView) findViewById(R.id.f8_province_bankname_Textview);
        setCardNameLinearLayout= (LinearLayout) findViewById(R.id.f8add_province_bankname_linearlayout);
        nameTextView= (TextView) findViewById(R.id.c11_1_1_editgroutname_edittext);
        hintTextView = (TextView) findViewById(R.id.TextViewMessager);
        roomidTextView = (TextView) findViewById(R.id.roomIdtextview);
        roomidTextView.setText("群号：" + room.getRoomid());
        roomClassTextView = (TextView) findViewById(R.id.roomclass);
        roomMemberGridView = (GridView) findViewById(R.id.roomMemberGridView);
        reportTextView = (LinearLayout) findViewById(R.id.c11_1_edit_xingqu_linearlayout);
        clearLinearLayout = (RelativeLayout) findViewById(R.id.c11_1_edit_miaoshu_linearlayout);
        backgroudLiearLayout= (LinearLayout) findViewById(R.id.c11_1_edit_jiaqunyangzheng_linearlayout3);
        setmanagetLayout= (LinearLayout) findViewById(R.id.c11_1_setmanagerli);
        linearLayout_propety= (LinearLayout) findViewById(R.id.linearLayout_li);
        Qr_layout= (LinearLayout) findViewById(R.id.c11_1_edit_jiaqunyangzheng_linearlayout2);
        divider=findViewById(R.id.guanlidivieder);
        circleTextProgressbar_1= (CircleTextProgressbar) findViewById(R.id.tv_red_progress1);
        // The four charts count as COUNT type with their own colours. initData(TChatRoom) uses 1
        // for age, 2 for women, 3 for location and 4 for industry.
        circleTextProgressbar_1.setProgressType(CircleTextProgressbar.ProgressType.COUNT);
        circleTextProgressbar_1.setProgressColor(this.getResources().getColor(R.color.tag_need_lv));
        circleTextProgressbar_1.setOutLineColor(this.getResources().getColor(R.color.tag_need_hui));
        circleTextProgressbar_1.setTextColor(this.getResources().getColor(R.color.tag_need_lv));
        circleTextProgressbar_2 = (CircleTextProgressbar) findViewById(R.id.tv_red_progress2);
        circleTextProgressbar_2.setProgressColor(this.getResources().getColor(R.color.tag_need_keyred));
        circleTextProgressbar_2.setOutLineColor(this.getResources().getColor(R.color.tag_need_hui));
        circleTextProgressbar_2.setTextColor(this.getResources().getColor(R.color.tag_need_keyred));
        circleTextProgressbar_2.setProgressType(CircleTextProgressbar.ProgressType.COUNT);
        circleTextProgressbar_3 = (CircleTextProgressbar) findViewById(R.id.tv_red_progress3);
        circleTextProgressbar_3.setProgressColor(this.getResources().getColor(R.color.tag_need_hui));
        circleTextProgressbar_3.setOutLineColor(this.getResources().getColor(R.color.tag_need_hui));
        circleTextProgressbar_3.setTextColor(this.getResources().getColor(R.color.tag_need_hui));
        circleTextProgressbar_3.setProgressType(CircleTextProgressbar.ProgressType.COUNT);
        circleTextProgressbar_4 = (CircleTextProgressbar) findViewById(R.id.tv_red_progress4);
        circleTextProgressbar_4.setProgressColor(this.getResources().getColor(R.color.tag_need_));
        circleTextProgressbar_4.setOutLineColor(this.getResources().getColor(R.color.tag_need_hui));
        circleTextProgressbar_4.setTextColor(this.getResources().getColor(R.color.tag_need_));
        circleTextProgressbar_4.setProgressType(CircleTextProgressbar.ProgressType.COUNT);
        textView_age= (TextView) findViewById(R.id.textview_age);
        textView_lady= (TextView) findViewById(R.id.textview_lady);
        textView_addr= (TextView) findViewById(R.id.textview_adr);
        textView_industy= (TextView) findViewById(R.id.textview_hangye);
        totalNum=room.getTotalnum();
        // Scans MsgMgr's shared member map for the logged-in user's record in this room. If none
        // is found, the card text keeps its layout value and name.name stays null.
        Map<String, TRoomMember> _roomMembersDict = MsgMgr.instance(this)._roomMembersDict;
        for (String s : _roomMembersDict.keySet()) {
            TRoomMember tRoomMember = _roomMembersDict.get(s);
            if (tRoomMember.getRoomid() == roomId) {
                if (tRoomMember.getGlobalkey() == Login.instance().curLoginUser.globalkey) {
                    // An empty card shows the not-set label and stores "" so the editor opens
                    // blank.
                    if(tRoomMember.getNamecard().length()>0){
                        nameTextView.setText(tRoomMember.getNamecard());
                        name.name=tRoomMember.getNamecard();
                    }else{
                        nameTextView.setText("未设置");
                        name.name="";
                    }
                }
            }
        }

        // Ownership transfer, group management, the manage row and its divider are shown only when
        // the logged-in key equals the room's creator key.
        if(room.getCreategk()==Login.instance().globalkey){
            zhuangrangLinearLayout.setVisibility(View.VISIBLE);
            groupManagerLinearLayout.setVisibility(View.VISIBLE);
            setmanagetLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }else{
            divider.setVisibility(View.GONE);
        }
        if(room.getRoomname().isEmpty()){
            roomNameTextView.setText("");
        }else{
            roomNameTextView.setText(room.getRoomname());
        }
        // Avatars longer than five characters are treated as uploaded image paths. Shorter values
        // are parsed as a built-in index from 1 to 10. For example "3" selects roomheadpicture3,
        // while "12" gives index 11, which is out of range and falls back to the first picture.
        if (room.getAvatar().length()>5) {
            String url = WebMgr.composeRoomPicPath(room.getAvatar());
            ImageLoader.getInstance().displayImage(url, roomHearPicture, ImageLoadTool.optionsAvatarnodefault);
        }else if(room.getAvatar().length()>0){
            int avatar= DataUtil.getInt(room.getAvatar(), 0);
            int avatarIndex=avatar-1;
            // A parsed 0 gives index -1, so it is clamped to the first picture along with values
            // above 10.
            if(avatarIndex<0||avatarIndex>9)avatarIndex=0;
            String url = "drawable://" + headPicture[avatarIndex];
            ImageLoader.getInstance().displayImage(url,roomHearPicture, ImageLoadTool.optionsAvatarnodefault);
        }else{ String url = "drawable://" + headPicture[0];
            ImageLoader.getInstance().displayImage(url,roomHearPicture, ImageLoadTool.optionsAvatarnodefault);
        }
        roomHearPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same length rule as the header, so the full-screen viewer shows the
                // same picture.
                if (room.getAvatar().length()>5) {
                    String url = WebMgr.composeRoomPicPath(room.getAvatar());
                    Intent intent = new Intent(C11_1_1_GroupInformationActivity.this, ImagePagerActivity.class);
                    ArrayList<String> mArrayUri = new ArrayList<String>();
                    mArrayUri.add(url);
                    intent.putExtra("mArrayUri", mArrayUri);
                    intent.putExtra("mPagerPosition", 0);
                    intent.putExtra("needEdit", false);
                    startActivity(intent);
                    mArrayUri.clear();
                } else {
                    Intent intent = new Intent(C11_1_1_GroupInformationActivity.this,ImagePagerActivity.class);
                    ArrayList<String> headpictureList = new ArrayList<>();
                    int avatar = DataUtil.getInt(room.getAvatar());
                    // Clamps to 1..10 before subtracting one. For example "0" or "11" both show
                    // the first built-in picture.
                    if(avatar>10||avatar<1)avatar=1;
                    headpictureList.add("drawable://"+headPicture[avatar-1]);
                    intent.putExtra("mArrayUri",headpictureList);
                    intent.putExtra("mPagerPosition",0);
                    intent.putExtra("needEdit",false);
                    startActivity(intent);
                }
            }
        });
        groupManagerLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In action mode management opens the group editor with tag 18. Embedded mode
                // opens ChangeAccountActivity with only the room id.
                if(action){
                    Intent intent0 = new Intent(C11_1_1_GroupInformationActivity.this, C11_1_1_EditGroupActivity.class);
                    intent0.putExtra("roomid", roomId);
                    intent0.putExtra("tag", 18);
                    startActivity(intent0);
                }else{
                    Intent intent=new Intent(C11_1_1_GroupInformationActivity.this, ChangeAccountActivity.class);
                    intent.putExtra("roomid", roomId);
                    startActivity(intent);
                }
            }
        });
        zhuangrangLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current stored room name along with the id to the ownership-transfer
                // screen.
                Intent intent2 = new Intent(C11_1_1_GroupInformationActivity.this, C12_1_1_1_1_GroupAssigmment.class);
                intent2.putExtra("roomid",roomId);
                intent2.putExtra("name",room.getRoomname());
                startActivity(intent2);
            }
        });
        // The listener is attached before the saved state is restored at the end of initView; it
        // ignores the setChecked calls made there, so only user changes send an
        // uploardingNoReciveMessage request.
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (restoringToggle) return;
                // A checked toggle asks the server for receive type 1, unchecked for 0. The hint
                // and the saved room list change only when the server reports success.
                if (isChecked) {
                    uploardingNoReciveMessage(1);
                } else {
                    uploardingNoReciveMessage(0);
                }
            }
        });
        Qr_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "group_avatar: " +room.getAvatar()+"   address:  "+ room.getAddr());
                // The QR address is a fixed base path followed by Helper.getRoomQRcodeUrl(roomId).
                // The whole room object is passed serialized, with title code 2.
                String url= String.format("%s%s%s","http://www.app.example/", "resource/erwm/", Helper.getRoomQRcodeUrl(roomId));
                Intent intent=new Intent(C11_1_1_GroupInformationActivity.this,QrcodeViewActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("room",room);
                intent.putExtras(bundle);
                intent.putExtra("title",2);
                intent.putExtra("name",room.getRoomname());
                intent.putExtra("url",url);
                startActivity(intent);
            }
        });
        linearLayout_propety.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // room2 is null until a search response has been parsed, so a tap before then
                // passes no room.
                Intent intent=new Intent(C11_1_1_GroupInformationActivity.this, PeopleBaseRoom.class);
                intent.putExtra("room",room2);
                startActivity(intent);
            }
        });
        setCardNameLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches open the same editor. Only the word limit differs: 20 in action
                // mode and 60 otherwise. An empty value is allowed. Without action the page is
                // embedded in L0_CommunityActivity, which hands the result back to it.
                if(action){
                    Intent intent = new Intent(C11_1_1_GroupInformationActivity.this,SettingMLTextActivity.class);
                    intent.putExtra("stTitle","群名片");
                    intent.putExtra("stHint","请输入名片");
                    intent.putExtra("stValue",name.name);
                    intent.putExtra("stEditTag", 0);
                    intent.putExtra("stMaxWords", 20);
                    intent.putExtra("stCanbeNull", true);
                    startActivityForResult(intent, RESULT_INTEREST);
                }else{
                    Intent intent = new Intent(C11_1_1_GroupInformationActivity.this,SettingMLTextActivity.class);
                    intent.putExtra("stTitle","群名片");
                    intent.putExtra("stHint","请输入名片");
                    intent.putExtra("stValue",name.name);
                    intent.putExtra("stEditTag", 0);
                    intent.putExtra("stMaxWords", 60);
                    intent.putExtra("stCanbeNull", true);
                    getParent().startActivityForResult(intent, RESULT_INTEREST);
                }
            }
        });


        reportTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Report type 1 with the room id as the reported post id and the user's own key.
                Intent intent = new Intent(C11_1_1_GroupInformationActivity.this,ReportIllegalActivity.class);
                intent.putExtra("reporttype",1);
                intent.putExtra("postid",roomId);
                intent.putExtra("globalkey",Login.instance().globalkey);
                startActivity(intent);
            }
        });
        backgroudLiearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the background picker with type 1 for this room.
                Intent intent = new Intent(C11_1_1_GroupInformationActivity.this, BackGroundRoomActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("roomid", roomId);
                startActivityForResult(intent, RESULT_BACKGROUD);
            }
        });
        clearLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing chat history runs only after the user confirms; cancelling just closes
                // the dialog.
                showDialog(getString(R.string.dlg_title_hint), getString(R.string.chat_clearhint), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearChats();
                        C11_1_1_GroupInformationActivity.super.cancelAlertDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelAlertDialog();
                    }
                });
            }
        });
         //公告、群文件、群动态、群投票、相册
        Map<String, Object> map = new HashMap<>();
        map.put("title","公告");
        map.put("picture", R.drawable.gonggao);
        gridviewList.add(map);

        if(action) {
            map = new HashMap<>();
            map.put("title", "文件");
            map.put("picture", R.drawable.qunwenjian);
            gridviewList.add(map);
            map = new HashMap<>();
            map.put("title", "群动态");
            map.put("picture", R.drawable.qundongtai);
            gridviewList.add(map);
            map = new HashMap<>();
            map.put("title", "相册");
            map.put("picture", R.drawable.qunxiangce);
            gridviewList.add(map);
        }
        map = new HashMap<>();
        map.put("title","群投票");
        map.put("picture", R.drawable.quntoupiao);
        gridviewList.add(map);
         adaper = new ChatTypeAdapter(C11_1_1_GroupInformationActivity.this, gridviewList);
        gridView.setAdapter(adaper);

        // Maps the stored numeric class code to a label in action mode only. Codes outside 0 to 11
        // leave the text as it was, and the community search callback may later replace it with a
        // CommuTypeMgr name.
        if (action) {
            int roomclass = DataUtil.getInt(room.getRoomclass());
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
            } else if (roomclass == 11) {
                roomClassTextView.setText("其他");
            } else if (roomclass==2) {
                roomClassTextView.setText("产品品牌");
            } else if (roomclass==3) {
                roomClassTextView.setText("企业同事");
            }
        }
        // SettingMgr's list holds the ids of rooms that receive messages without alerts. For
        // example, with [5, 9] and room 9 the toggle starts checked.
        ArrayList<Long> roomList = SettingMgr.instance(C11_1_1_GroupInformationActivity.this).roomList;
        Log.e("[ZOZO]", "ROOMLIST"+roomList);
        // If the list is null or empty, neither the toggle nor the hint is touched, so both keep
        // their layout defaults.
        boolean equals =(roomList!=null)&&(roomList.size()>0);
        // Must be reset to false after these calls, or later user taps on the toggle would be
        // ignored.
        restoringToggle = true;
        if (equals) {
            if(roomList.contains(roomId)){
                toggleButton.setChecked(true);
                hintTextView.setText("接收群消息但不提醒");
            }else{
                toggleButton.setChecked(false);
                hintTextView.setText("接收群消息并提醒");
            }
        }
        restoringToggle = false;
    }

    /**
     * EventBus delivers MsgMgrEvent here on the main thread. Only chat-room updates are acted on.
     */
    public void onEventMainThread(MsgMgrEvent events) {
        switch (events.event) {
            case MME_DIDUPDATECHATROOMS:
                // Once the room exists locally, type is forced to 0 so that initData leaves
                // join-only mode and builds the full page. Every later update rebuilds it again.
                TChatRoom chatRoom = MsgMgr.instance(this).queryAChatRoom(roomId);
                if (chatRoom != null) {
                    type=0;
                    initData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills the member count and the four statistic charts from a room parsed out of a search
     * response. Each list is sorted so that index 0 holds the largest group.
     */
    private void initData(TChatRoom room) {
        ArrayList<NameNum> how_many_group_individual = room.genderList;
        Log.e(TAG, "how_many_group_individual: " + how_many_group_individual.size());
        short girlNum=0;
        short manNum=0;
        for (int i = 0; i < how_many_group_individual.size(); i++) {
            if(how_many_group_individual.get(i).name.equals("girl")){
                // Counts are cast to short, so values above 32767 wrap. If a name appears twice,
                // the later entry wins.
                girlNum= ((short) how_many_group_individual.get(i).num);
            }
            if(how_many_group_individual.get(i).name.equals("boy")){
                manNum= ((short) how_many_group_individual.get(i).num);
            }
        }
        // With no "girl" or "boy" entries, totalNum is 0, and every percentage is then shown as 0.
        totalNum=girlNum+manNum;
        int max =  room.getMaxnum();
        String str = "" + max;
        String num =  room.getTotalnum()+"";
        // Uses the room's own total rather than the gender sum. For example, 120 members with a
        // maximum of 500 shows 120/500.
        NumBerTextView.setText(num+"/"+str+"人");
        // Both searches reach this line in action mode, so the member grid may be loaded twice.
        sendRequstMen(1);
        ArrayList<NameNum> ageList = room.ageList;
        sort(ageList);
        // An empty age list leaves chart 1 and its label unchanged.
        if(ageList.size()>0){
            NameNum nameNum = ageList.get(0);
            // The label is the age bucket name, a fixed suffix and the count. For example, bucket
            // "90" with 25 members gives 25% when totalNum is 100.
            textView_age.setText(nameNum.name + "后-"+ nameNum.num);
            int num1 = percentOfTotal(nameNum.num);
            circleTextProgressbar_1.setProgress(num1);
            circleTextProgressbar_1.setText(num1+"%");
        }
        ArrayList<NameNum> addrList = room.addrList;
        int num_add = 0;
        sort(addrList);
        if(addrList.size()>0){
            NameNum nameNum_addr = addrList.get(0);
            num_add = percentOfTotal(nameNum_addr.num);
            // A location code of "0" means unknown. Other codes are resolved through
            // AddressMgr.queryCity.
            if(!nameNum_addr.name.equals("0")){
                AddressMgr instance = AddressMgr.instance(this);
                int code = DataUtil.getInt(nameNum_addr.name);
                AddressMgr.CityMapIndex cityMapIndex = instance.queryCity(code);
                Log.d("[ZOZO]", "curcity"+cityMapIndex+"   "+nameNum_addr.name);
                // For these four municipalities the province name is shown; everywhere else the
                // city name is shown.
                if(cityMapIndex.prov.equals("北京市")){
                    textView_addr.setText("北京市" + "-" + nameNum_addr.num+"人");
                }else if(cityMapIndex.prov.equals("天津市")){
                    textView_addr.setText("天津市" + "-" + nameNum_addr.num+"人");
                }else if(cityMapIndex.prov.equals("重庆市")){
                    textView_addr.setText("重庆市" + "-" + nameNum_addr.num+"人");
                }else if(cityMapIndex.prov.equals("上海市")){
                    textView_addr.setText("上海市" + "-" + nameNum_addr.num+"人");
                }else{
                    textView_addr.setText(cityMapIndex.city + "-" + nameNum_addr.num+"人");
                }
            }else{
                textView_addr.setText("未知" + "-" + nameNum_addr.num+"人");
            }
        }

        // num_add stays 0 when the location list is empty, so chart 3 then shows 0%.
        circleTextProgressbar_3.setText(num_add+"%");
        circleTextProgressbar_3.setProgress(num_add);
        int num_hangye=0;
        ArrayList<NameNum> workList=room.industryList;
        sort(workList);
        if(workList.size()>0) {
            NameNum nameNum = workList.get(0);
            num_hangye = percentOfTotal(nameNum.num);
            // An industry code of "0", or one that IndustryMgr cannot resolve, falls back to the
            // "other" label.
            if(!nameNum.name.equals("0")){
                IndustryMgr instance1 = IndustryMgr.instance(this);
                int code = DataUtil.getInt(nameNum.name);
                final IndustryMgr.HangyeMapIndex data = instance1.getData(code);
                if(data == null){
                    textView_industy.setText("其他" + "-" + nameNum.num+"人");
                }else{
                    textView_industy.setText(data.big+ "-" + nameNum.num + "人");
                }
            }else{
                textView_industy.setText("其他" + "-" + nameNum.num+"人");
            }
        }
        circleTextProgressbar_4.setText(num_hangye+"%");
        circleTextProgressbar_4.setProgress(num_hangye);
        int num_lady=0;
        ArrayList<NameNum> sexList=room.genderList;
        // Rescans the gender list as ints for the women chart; the last "girl" entry wins.
        for (int i = 0; i < sexList.size(); i++) {
            if(sexList.get(i).name.equals("girl")){
                num_lady=sexList.get(i).num;
            }
        }
        // Example: 30 women of totalNum 100 gives 30%.
        int num_lady_grouad = percentOfTotal(num_lady);
        textView_lady.setText("女性"+"-" + num_lady +"人");
        circleTextProgressbar_2.setText(num_lady_grouad+"%");
        circleTextProgressbar_2.setProgress(num_lady_grouad);
    }

    /**
     * num as a whole percentage of totalNum, or 0 when totalNum is 0.
     */
    private int percentOfTotal(int num) {
        // Float division truncated toward zero, so 2 of 3 gives 66 rather than 67.
        return totalNum==0?0:(int) (((float) num/totalNum)*100);
    }

    /**
     * Loads one page of this room's members, then shows them in the member grid.
     */
    private void sendRequstMen(int page) {
        // Fetches the requested page into MsgMgr's shared member map. Only a DCRT_YES result
        // rebuilds the grid; other results leave the old grid in place.
        MsgMgr.instance(this).webQueryRoomMembers(roomId, page, false, new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBCompletionResultType rstType, Object data, int cbParam) {
                if (rstType == DBMgrCompletion.DBCompletionResultType.DCRT_YES) {
                    initGridview();
                }
            }
        });
    }

    /**
     * Rebuilds the member preview from MsgMgr's shared map. It can be called from the network
     * callback or after a member removal.
     */
    public void initGridview(){
        ArrayList<TRoomMember> roomMembers = new ArrayList<>();
        ArrayList<TRoomMember> mList = new ArrayList<>();
        Map<String, TRoomMember> _roomMembersDict = MsgMgr.instance(this)._roomMembersDict;
        for (String s : _roomMembersDict.keySet()) {
            TRoomMember tRoomMember = _roomMembersDict.get(s);
            Log.e("[ZOZO]", "人    "+tRoomMember.getName()+" roomid ;"+tRoomMember.getRoomid());
            // The shared map holds members of every room, so entries are filtered by roomId.
            if (tRoomMember.getRoomid() == roomId) {
                    roomMembers.add(tRoomMember);
            }
        }
        for (int i = 0; i <roomMembers.size(); i++) {
            // Keeps at most five members and no more than the room's maximum. For example, eight
            // members in a room of 500 keep the first five in map iteration order.
            if(i<room.getMaxnum()&&i<5){
                mList.add(roomMembers.get(i));
            }
        }
        roomMeberGridviewAdapter roomMeber = new roomMeberGridviewAdapter(this, mList);
        roomMemberGridView.setAdapter(roomMeber);
    }


    /**
     * Action-sheet version of the mute toggle. Item 0 sends receive type 0 and item 1 sends type
     * 1; cancelling or dismissing sends nothing.
     */
    public void onCreateActionBarMenu(String... items){
        ActionSheet.Builder builder = ActionSheet.createBuilder(this, getSupportFragmentManager());
        builder.setCancelableOnTouchOutside(true);
        builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
        builder.setOtherButtonTitles(items);
        builder.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                if( index==0 ){
                    uploardingNoReciveMessage(0);
                }else if( index==1 ){
                    uploardingNoReciveMessage(1);
                }
            }
        });
        builder.show();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the home button is handled, by finishing. Other items return false so they pass on.
        if ( id == android.R.id.home )
        {
            this.finish();
            return true;
        }
        return false;
    }
    /**
     * 备注群名片
     */
    private void uploardingSetingName(){
        // Sends the card text for the user's own key as both globalkey and friendgk. name.name
        // must already hold the new value, which onActivityResult sets first.
        showProgressBar(true);
        HashMap<String,Object> params = new HashMap<String, Object>();
        params.put("type", "namecard");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("friendgk", Login.instance().globalkey);
        params.put("roomid",roomId);
        params.put("namecard",name.name);
        Log.d("[ZOZO]", "PARAM:" + params.toString());
        WebMgr.instance().request_Chatroom(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject jsonData, int error) {
                showProgressBar(false);
                // On success the in-memory member record is updated and saved through
                // doUpdateARoomMember, then WRE_MEMBER is posted. Any network error or other
                // status shows the failure toast, while the text view keeps the new value.
                if ( error == 0 ) {
                    int status = jsonData.optInt("status");
                    if ( status == 1)
                    {
                        // 成功
                        showMiddleToast("设置成功");
                        Map<String, TRoomMember> _roomMembersDict = MsgMgr.instance(C11_1_1_GroupInformationActivity.this)._roomMembersDict;
                        for (String s : _roomMembersDict.keySet()) {
                            TRoomMember tRoomMember = _roomMembersDict.get(s);
                            if (tRoomMember.getRoomid() == roomId) {
                                if (tRoomMember.getGlobalkey() == Login.instance().curLoginUser.globalkey) {
                                    tRoomMember.setNamecard(name.name);
                                    MsgMgr.instance(C11_1_1_GroupInformationActivity.this).doUpdateARoomMember(tRoomMember, new DBMgrCompletion() {
                                        @Override
                                        public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object data, int extra) {

                                        }
                                    });
                                }
                            }
                        }
                        EventBus.getDefault().post(new WorkReportEvent(WorkReportEvent.WREvent.WRE_MEMBER));
                        return;
                    }
                }
                // 失败
                showMiddleToast(R.string.send_feedback_faild);

            }

            @Override
            public void done() {

            }
        });
    }
    /**
     * 是否接收群消息
     */
    private void uploardingNoReciveMessage( final int recviceType ){
        // On success, type 1 adds the room to SettingMgr's list and type 0 removes it. A failure
        // shows a toast but does not uncheck the toggle.
        showProgressBar(true);
        HashMap<String,Object> params = new HashMap<String, Object>();
        params.put("type", "rcvtype");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("rcvtype", recviceType);
        params.put("roomid",roomId);
        Log.e("[ZOZO]", "PARAM:" + params.toString());
        WebMgr.instance().request_Chatroom(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject jsonData, int error) {
                showProgressBar(false);
                if ( error == 0 ) {
                    Log.e("[ZOZO]", "json" + jsonData + ";error:" + error);
                    int status = jsonData.optInt("status");
                    if ( status == 1)
                    {
                        // 成功
                        if(recviceType==1){
                            hintTextView.setText("屏蔽群消息提醒");
                            ArrayList<Long> rommList = SettingMgr.instance(C11_1_1_GroupInformationActivity.this).roomList;
                            // The contains check keeps the room from being listed twice.
                            if(rommList!=null&&!rommList.contains(roomId))
                                rommList.add(roomId);
                        }else if(recviceType==0){
                            hintTextView.setText("接收群消息并提醒");
                            ArrayList<Long> rommList = SettingMgr.instance(C11_1_1_GroupInformationActivity.this).roomList;
                            // roomId is a Long, so remove(Object) is chosen and the entry is
                            // removed by value, not by index.
                            if(rommList!=null&&rommList.contains(roomId))
                               rommList.remove(roomId);
                        }
                        return;
                    }
                }
                // 失败
                showMiddleToast(R.string.send_feedback_faild);
            }
            @Override
            public void done() {

            }

        });
    }
    /**
     * 解散群
     */
    private void uploardingDeleterGroup(){
        // Dismisses the room on the server. On success it notifies each other member, removes the
        // room locally, sets RESULT_OK and finishes.
        showProgressBar(true);
        HashMap<String,Object> params = new HashMap<String, Object>();
        params.put("type", "dismissroom");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("roomid",roomId);
        Log.d("[ZOZO]", "PARAM:" + params.toString());
        WebMgr.instance().request_Chatroom(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject jsonData, int error) {
                showProgressBar(false);
                if ( error == 0 ) {
                    int status = jsonData.optInt("status");
                    if (status == 1) {
                        // Collects this room's members from the shared map before the local room
                        // is removed.
                        ArrayList<TRoomMember> gList = new ArrayList<TRoomMember>();
                        Map<String, TRoomMember> _roomMembersDict = MsgMgr.instance(C11_1_1_GroupInformationActivity.this)._roomMembersDict;
                        for (String s : _roomMembersDict.keySet()) {
                            TRoomMember tRoomMember = _roomMembersDict.get(s);
                            if (tRoomMember.getRoomid() == roomId) {
                                gList.add(tRoomMember);
                            }
                        }

                        Log.e("[ZOZO]", "CREATGK" + String.valueOf(creatgk));
                        if (gList.size() > 0) {

                            for (TRoomMember tRoomMember : gList) {
                                Log.e("[ZOZO]", "tRoomMember" + tRoomMember.getGlobalkey());

                                // Each member except the creator gets a "v"-prefixed JSON notice
                                // with the sender's name and key, the room id and name, sent as
                                // MMT_NOTI_ROOM_KICKOFF. Keys of 0 or less are skipped.
                                if (tRoomMember.getGlobalkey() != creatgk) {
                                    try {
                                        JSONObject json2 = new JSONObject();
                                        json2.put("u", Login.instance().curLoginUser.name);
                                        json2.put("g", Login.instance().globalkey);
                                        json2.put("d", roomId);
                                        json2.put("n", roomNmae);
                                        String typeString = "v";
                                        String jsonstr = json2.toString();
                                        String noticeString = typeString + jsonstr;
                                        Long receiver = tRoomMember.getGlobalkey();//接收方
                                        if (receiver > 0) {
                                            MsgMgr.instance(C11_1_1_GroupInformationActivity.this).doSendNotiMsgCenter_Message(noticeString, receiver, System.currentTimeMillis() / 1000, DBConst.MMT_NOTI_ROOM_KICKOFF);
                                        }
                                    } catch (JSONException e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            }
                        }


                        showMiddleToast("提交成功");
                        ArrayList<TChatRoom> temp = new ArrayList<TChatRoom>();
                        temp.add(room);
                        // The refresh event is posted only after the local removal completes, but
                        // finish() below runs without waiting for it.
                        MsgMgr.instance(C11_1_1_GroupInformationActivity.this).doRemoveRooms(temp, new DBMgrCompletion() {
                            @Override
                            public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object data, int extra) {
                                // 刷新 聊天界面
                                EventBus.getDefault().post(new WorkReportEvent(WorkReportEvent.WREvent.WRE_NEEDWEBUPDATE));

                            }
                        });
                        Intent intent = new Intent();
                        C11_1_1_GroupInformationActivity.this.setResult(-1, intent);
                        finish();

                        return;
                    }
                }
                // 失败
                showMiddleToast(R.string.send_feedback_faild);

            }

            @Override
            public void done() {

            }
        });
    }
    /**
     * 退出群
     */
    private void uploardingDeleterGroup2(){
        // Leaves the room on the server. On success it removes the room locally, notifies the
        // creator and the room, sets RESULT_OK and finishes.
        showProgressBar(true);
        HashMap<String,Object> params = new HashMap<String, Object>();
        params.put("type", "exit");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("roomid",roomId);
        Log.d("[ZOZO]", "PARAM:" + params.toString());
        WebMgr.instance().request_Chatroom(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject jsonData, int error) {
                showProgressBar(false);
                if ( error == 0 ) {
                    int status = jsonData.optInt("status");
                    if (status == 1) {
                        showMiddleToast("成功退出");

                        ArrayList<TChatRoom> temp = new ArrayList<TChatRoom>();
                        temp.add(room);
                        // Inside the removal callback a "w"-prefixed notice goes to the creator as
                        // MMT_NOTI_ROOM_EXIT, followed by the refresh event. With a creator key of
                        // 0 only the refresh is posted.
                        MsgMgr.instance(C11_1_1_GroupInformationActivity.this).doRemoveRooms(temp, new DBMgrCompletion() {
                            @Override
                            public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object data, int extra) {

                                try {
                                    JSONObject json2 = new JSONObject();
                                    json2.put("u", Login.instance().curLoginUser.name);
                                    json2.put("g", Login.instance().globalkey);
                                    json2.put("d", roomId);
                                    json2.put("n", roomNmae);
                                    String typeString = "w";
                                    String jsonstr = json2.toString();
                                    String noticeString = typeString + jsonstr;
                                    Long receiver = creatgk;//接收方
                                    if (receiver > 0) {
                                        MsgMgr.instance(C11_1_1_GroupInformationActivity.this).doSendNotiMsgCenter_Message(noticeString, receiver, System.currentTimeMillis() / 1000, DBConst.MMT_NOTI_ROOM_EXIT);
                                    }
                                } catch (JSONException e2) {
                                    e2.printStackTrace();
                                }
                                // 刷新 聊天界面
                                EventBus.getDefault().post(new WorkReportEvent(WorkReportEvent.WREvent.WRE_NEEDWEBUPDATE));
                            }
                        });
                        // The room notice of type "b" carries the server's "time" value (0 if
                        // absent). It is sent at once rather than after the local removal, and
                        // only when the room has a positive creator key.
                        int nowt = jsonData.optInt("time");
                        try {
                            JSONObject json = new JSONObject();
                            json.put("t", "b");
                            json.put("u", Login.instance().curLoginUser.name);
                            json.put("d", nowt);
                            String jsonString = json.toString();
                            if(Long.valueOf(room.getCreategk())>0){
                                MsgMgr.instance(C11_1_1_GroupInformationActivity.this).doSendNotiRoomNotitextMessage(jsonString,roomId,System.currentTimeMillis() / 1000);
                            }
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                        Intent intent = new Intent();
                        C11_1_1_GroupInformationActivity.this.setResult(-1, intent);
                        finish();
                        return;
                    }
                }
                // 失败
                showMiddleToast(R.string.send_feedback_faild);
            }


            @Override
            public void done() {

            }
        });
    }

    /**
     * 清除群内的聊天记录
     */
    private void clearChats(){
        // Removes the first chat whose chatwith equals the room id, then stops. If none matches,
        // nothing is removed and no toast appears.
        for (XChatModel xChatModel : MsgMgr.instance(this)._chatsArray) {
            if(xChatModel.chatwith==roomId){
                MsgMgr.instance(this).doRemoveAChat(xChatModel.cid, new DBMgrCompletion() {
                    @Override
                    public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object data, int extra) {
                      Log.e(TAG, "clear_chatsList");
                        showMiddleToast(R.string.chat_clear_ok);
                    }
                });
                break;
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled editor returns null data, so nothing is uploaded. A null "editvalue" is
        // shown as blank and sent as a null card.
        if(requestCode == RESULT_INTEREST){// 设置群名片
            if( data != null ){
                String roomNameString = data.getStringExtra("editvalue");
                name.name=roomNameString;
                if(name.name!=null && name.name.length()>0 ){
                    nameTextView.setText(name.name);
                }else{
                    nameTextView.setText("");
                }
                uploardingSetingName();
            }
        }else if(requestCode==RESULT_DELETER) {
            if (resultCode == RESULT_OK) {
                initView();
                initGridview();
            }
        }
        // super is called for every request code, including the background picker's.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Searches rooms by name, using the room id as the search text. Every returned item replaces
     * room2 and redraws the charts, so the last item wins. A blank key sends nothing and shows no
     * progress bar.
     */
    private void  searchUserWithStr( String strKey ){
        if ( strKey.trim().length() > 0 ) {
            // 请求service 获取
            showProgressBar(true, getString(R.string.loading));
            final HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("type", "searchroom");
            params.put("globalkey", Login.instance().globalkey);
            params.put("session", Login.instance().websession);
            params.put("name", strKey);
            params.put("page", 1);
            WebMgr.instance().request_ChatRoomWithZip(params, new WebMgrCompletion() {
                @Override
                public void parseJson(JSONObject jsonData, int error) {
                    showProgressBar(false);
                    if (error == 0) {
                        int status = jsonData.optInt("status");
                        if (status == 1) {
                            JSONArray array = jsonData.optJSONArray("data");
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jobj = array.optJSONObject(i);
                                    if (jobj != null) {
                                        room2 = new TChatRoom();
                                        room2.dataFromJson(jobj);
                                        initData(room2);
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
     * Same flow as searchUserWithStr through the community search with mode 2, plus the class
     * label from CommuTypeMgr. The blank check uses the trimmed key, but the request sends strKey
     * as given.
     */
    private void searchUserWithStrComunity( String strKey,int page){
        String trimmedKey = strKey.trim();
        Log.d("[ZOZO]", "searchCOMWithStr:"+trimmedKey);
        if ( trimmedKey.length() > 0 ) {
            // 请求service 获取
            showProgressBar(true, getString(R.string.loading));
            final HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("type", "searchcommunity");
            params.put("globalkey", Login.instance().globalkey);
            params.put("session", Login.instance().websession);
            params.put("name", strKey);
            params.put("page",page);
            params.put("mode",2);
            Log.d("[ZOZO]", "searchUserWithStrComunityparams----->" + params);
            WebMgr.instance().request_CommunityWithZip(params, new WebMgrCompletion() {
                @Override
                public void parseJson(JSONObject jsonData, int error) {
                    showProgressBar(false);
                    if (error == 0) {
                        Log.d("[ZOZO]", "searchUserWithStrComunityjson----->" + jsonData);
                        int status = jsonData.optInt("status");
                        if (status == 1) {
                            JSONArray array = jsonData.optJSONArray("data");
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jobj = array.optJSONObject(i);
                                    if (jobj != null) {
                                        TChatRoom tChatRoom = new TChatRoom();
                                        tChatRoom.dataFromJson(jobj);
                                        room2=tChatRoom;
                                        initData(tChatRoom);
                                        CommuTypeMgr.CommuTypeMapIndex data = CommuTypeMgr.instance(C11_1_1_GroupInformationActivity.this).getData(tChatRoom.getType());
                                        if (data != null) {
                                            roomClassTextView.setText(data.second);
                                        }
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

    // 排序
    public void sort(ArrayList<NameNum> num) {
        // Lists of zero or one entries are already in order.
        if (num.size() <= 1) {
            return;
        }
        for (int i = 0; i < num.size() - 1; i++) {
            boolean isSorted = true;
            for (int j = 0; j < num.size() - i - 1; j++) {
                // Bubble sort by num, largest first; equal counts are not swapped, so their order
                // is kept. For example [3,7,5] becomes [7,3,5] and then [7,5,3] in the first pass,
                // and the second pass makes no swap and stops.
                if (num.get(j).num < num.get(j + 1).num) {
                    isSorted = false;
                    Collections.swap(num, j, j + 1);// 交换代码
                }
            }
            // 如果没有发生交换，说明已完成排序，无需再进行比较
            if (isSorted) {
                break;
            }
        }
    }
    /**
     * 申请加群
     */
    private void uploardingAplyGroup(){
        // Applies to join the room. On success it stores a placeholder room with version 0 through
        // doWebUpdateRooms and posts a type "a" room notice with the user's name and the current
        // time in seconds.
        showProgressBar(true);
        HashMap<String, Object> param = new HashMap<String ,Object>();
        param.put("type", "joingroup");
        param.put("globalkey", Login.instance().globalkey);
        param.put("session", Login.instance().websession);
        param.put("roomid", roomId);
        Log.d("[ZOZO]", "uploardingAplyGroupPARAM:" + param.toString());
        WebMgr.instance().request_ChatRoom(param, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject jsonData, int error) {
            showProgressBar(false);
            if (error == 0) {
                Log.d("[ZOZO]", "json" + jsonData + ";error:" + error);
                int status = jsonData.optInt("status");
                if (status == 1) {
                    showMiddleToast("申请成功");
                    TChatRoom tChatRoom = new TChatRoom();
                    tChatRoom.initDefault();
                    tChatRoom.setRoomid(roomId);
                    tChatRoom.setVer(0);
                    ArrayList<TChatRoom> data = new ArrayList<>();
                    data.add(tChatRoom);
                    MsgMgr.instance(C11_1_1_GroupInformationActivity.this).doWebUpdateRooms(data);
                    /*********增加群公告********/
                    int now = DataUtil.getInt(System.currentTimeMillis() / 1000);
                    try {
                        JSONObject json = new JSONObject();
                        json.put("t", "a");
                        json.put("u", Login.instance().curLoginUser.name);
                        json.put("d", now);
                        String jsonString = json.toString();
                        MsgMgr.instance(C11_1_1_GroupInformationActivity.this).doSendNotiRoomNotitextMessage(jsonString, roomId, System.currentTimeMillis() / 1000);
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    return;
                }
            }
            // 失败
            showMiddleToast(R.string.send_feedback_faild);
        }

        @Override
        public void done() {

        }

    });
}
    /**
     * Feeds the feature grid from maps holding "title" text and a "picture" drawable id. It routes
     * clicks by position, so the list order built in initView must not change.
     */
    class ChatTypeAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater = null;
        private Context ctx;
        private List<Map<String,Object>> checkinList = new ArrayList<Map<String, Object>>();

        public ChatTypeAdapter(Context context, List<Map<String,Object>> checkinList) {
            this.ctx = context;
            this.mLayoutInflater = LayoutInflater.from(context);
            this.checkinList = checkinList;
        }

        public void resetData(List<Map<String, Object>> checkinList1) {
            checkinList1.clear();
            if(checkinList1 != null){
                if(checkinList1.size() > 0){
                    checkinList1.addAll(checkinList1);
                }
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The inflated row is reused through its tag, so only the icon, text and listener are
            // set for each position.
            ViewHolder1 viewholder = null;
            if ( convertView == null )
            {
                viewholder = new ViewHolder1();
                convertView = mLayoutInflater.inflate(R.layout.c11_groupitem, parent, false);
                viewholder.avatar = (ImageView) convertView.findViewById(R.id.imageview);
                viewholder.name= (TextView) convertView.findViewById(R.id.textview);
                convertView.setTag(viewholder);
            }else{
                viewholder = (ViewHolder1) convertView.getTag();
            }
            Map<String,Object> hashMap = checkinList.get(position);
            final String name = (String) hashMap.get("title");
            int picture= (int) hashMap.get("picture");
            viewholder.avatar.setImageResource(picture);
            viewholder.name.setText(name);

            // Routes by adapter position in the fixed order 0 notice, 1 folder, 2 tweet, 3 photo,
            // 4 vote, matching the five-item grid built in initView; without action the grid is
            // 0 notice, 1 vote.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(TAG,"position"+position);
                    if(position==0){
                        Intent intent=new Intent(C11_1_1_GroupInformationActivity.this, C11_1_1_GroupNoticeActivity.class);
                        intent.putExtra("roomId",roomId);
                        startActivity(intent);
                    }else if(action&&position==1){
                        Intent intent=new Intent(C11_1_1_GroupInformationActivity.this, C11_1_1_GroupFolderActivity.class);
                        intent.putExtra("roomId", roomId);
                        intent.putExtra("fid", 0);
                        intent.putExtra("rname", name);
                        startActivity(intent);
                    }else if(position==2){

                        Intent intent=new Intent(C11_1_1_GroupInformationActivity.this, E0_TweetActivity.class);
                        intent.putExtra("roomId",roomId);
                        intent.putExtra("fetchMode",2);
                        startActivity(intent);
                    }
                    else if(position==3){
                        Intent intent=new Intent(C11_1_1_GroupInformationActivity.this, C11_1_1_GroupPhotoActivity.class);
                        intent.putExtra("roomId",roomId);
                        startActivity(intent);
                    }else if(position==4||(!action&&position==1)){
                        Intent intent=new Intent(C11_1_1_GroupInformationActivity.this, C11_VoteActivity.class);
                        intent.putExtra("roomId", roomId);
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }
    }
    /**
     * View holder for a feature-grid row: icon and title.
     */
    class ViewHolder1 {
        ImageView avatar;
        TextView name;
    }

    /**
     * Shows the member preview followed by an add tile at list.size() and, for the creator or a
     * manager, a remove tile at list.size()+1. For example, three members seen by the creator give
     * positions 0 to 2 for members, 3 for add and 4 for remove.
     */
    class roomMeberGridviewAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater = null;
        private Context ctx;
        ArrayList<TRoomMember> list=new ArrayList<TRoomMember>();
        public roomMeberGridviewAdapter(Context context, ArrayList<TRoomMember> list) {
            this.ctx = context;
            this.mLayoutInflater = LayoutInflater.from(context);
            this.list=list;
        }
        @Override
        public int getCount() {
            // Adds one tile for the add button, and a second for the remove button when the user
            // is the creator or a manager.
            if(Login.instance().globalkey == room.getCreategk()||manager) {
                return list.size() + 2;
            }else{
                return list.size() + 1;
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
            // Stays null for tile positions, so member fields may be read only below list.size().
            TRoomMember tRoomMember=null;
            if(position<list.size()){
                tRoomMember = list.get(position);
            }
            ViewHolder2 viewholder = null;
            if (convertView == null) {
                viewholder = new ViewHolder2();
                convertView = mLayoutInflater.inflate(R.layout.c11_groupmemberadapter, parent, false);
                viewholder.avatar = (AvatarCacheView) convertView.findViewById(R.id.imageview);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder2) convertView.getTag();
            }
            // A recycled row keeps its previous image, so each position sets its own. Tile
            // positions get an icon and a label, and member positions get their avatar.
            if (position == list.size()){
                viewholder.avatar.setAvatarResource(R.drawable.jn_add_normal);
            }
            if(Login.instance().globalkey == room.getCreategk()||manager) {
                if (position == list.size() + 1) {
                    viewholder.avatar.setAvatarResource(R.drawable.jn_jian_normal);
                }
            }
            if(Login.instance().globalkey == room.getCreategk()||manager) {
                if (position != list.size()+1&&position!=list.size()) {
                    viewholder.avatar.setAvatar(tRoomMember.getGlobalkey(), tRoomMember.getAvatar());
                }
            }else{
                if (tRoomMember != null) {
                   if(list.size()!=position){
                       viewholder.avatar.setAvatar(tRoomMember.getGlobalkey(), tRoomMember.getAvatar());
                   }
                }
            }
            ((TextView) convertView.findViewById(R.id.imageview_word)).setText(position == list.size() ? getString(R.string.btn_common_add) : position == list.size() + 1 ? getString(R.string.txt_common_del) : "");
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The add tile opens the contact picker for this room.
                    if(position==list.size()){
                        Intent intent = new Intent(C11_1_1_GroupInformationActivity.this, C11_1_1_1_Grouplinkman.class);
                        intent.putExtra("roomid",roomId);
                        intent.putExtra("name",room.getRoomname());
                        startActivity(intent);
                    }
                    if(room.getCreategk()==Login.instance().globalkey||manager){
                        // The remove tile is started for RESULT_DELETER, so a successful removal
                        // refreshes this page.
                        if(position==list.size()+1){
                            Intent intent = new Intent(C11_1_1_GroupInformationActivity.this, C12_1_1_1_1_Groupdeleter.class);
                            intent.putExtra("roomid", roomId);
                            intent.putExtra("name", room.getRoomname());
                            intent.putExtra("creatgk", creatgk);
                            startActivityForResult(intent, RESULT_DELETER);
                        }
                        if(position!=list.size()&&position!=list.size()+1){
                            Intent intent=new Intent(C11_1_1_GroupInformationActivity.this,C12_1_1_1_Groupmember.class);
                            intent.putExtra("roomid",roomId);
                            intent.putExtra("name",roomNmae);
                            intent.putExtra("creatgk",creatgk);
                            startActivity(intent);
                        }
                    }else{
                        // Without creator or manager rights, every position except the add tile
                        // opens the full member list.
                        if(position!=list.size()){
                            Intent intent=new Intent(C11_1_1_GroupInformationActivity.this,C12_1_1_1_Groupmember.class);
                            intent.putExtra("roomid",roomId);
                            intent.putExtra("name",roomNmae);
                            intent.putExtra("creatgk",creatgk);
                            startActivity(intent);
                        }
                    }
                }
            });
            return convertView;
        }
    }
    /**
     * View holder for a member-grid cell, which only reuses the avatar view.
     */
    class ViewHolder2 {
        AvatarCacheView avatar;

    }
    /**
     * Shared mutable box for the card text, read and written by listeners and callbacks.
     */
    class Name{
        String name;
    }

}
