/*
 * Shows another user's profile and refreshes it from the server. The User passed in the intent is
 * drawn at once by displayUserInfo. onRefresh then asks WebMgr for that user's basic info, fills
 * the community list and two photo previews, and saves the result as a TContact through DBMgr.
 * When the save succeeds, the contact caches are updated and the privacy flags seemp, seemc and
 * stch are applied. The avatar is refreshed if the version changed, and the new data is copied
 * into curUser before displayUserInfo redraws. The shared state is curUser, tcontact, areavalue,
 * appeartimestring, canForeignTalk and the isRefreshing guard. Clicks open the detail, posts,
 * communities, phone menus, friend request or chat screens.
 */
package com.pelmevex.zozo.activity.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.external.tagview.Tag;
import com.external.tagview.TagView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BackActivity;
import com.pelmevex.zozo.activity.C1_ChatActivity;
import com.pelmevex.zozo.activity.D2_2_AuthFriendActivity;
import com.pelmevex.zozo.activity.F4_UserInfoDetailActivity;
import com.pelmevex.zozo.activity.MyTweetActivity;
import com.pelmevex.zozo.activity.community.HecommunityActivity;
import com.pelmevex.zozo.activity.community.L0_CommunityActivity;
import com.pelmevex.zozo.adapter.K1_EventAdapter;
import com.pelmevex.zozo.common.ClickSmallImage;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.db.entity.TContact;
import com.pelmevex.zozo.dialog.CustomDialog;
import com.pelmevex.zozo.event.MsgMgrEvent;
import com.pelmevex.zozo.interf.DBMgrCompletion;
import com.pelmevex.zozo.interf.HomeEventListListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.DBMgr;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.message.XChatModel;
import com.pelmevex.zozo.model.Community.Post;
import com.pelmevex.zozo.model.Communityroom;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.User;
import com.pelmevex.zozo.view.AutoHeightListView;
import com.pelmevex.zozo.view.AvatarCacheView;
import com.pelmevex.zozo.view.emoji.EmojiconTextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class F_StrangerViewActivity extends BackActivity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener ,HomeEventListListener {
    private static String TAG="F_StrangerViewActivity";

    EmojiconTextView nameView;
    AvatarCacheView avatarView;
    ImageView levelView;
    ImageView sexView;
    TextView zozonumber;
    EmojiconTextView tagsView;
    TagView tag_supply;
    TagView tag_need;
    TextView jifenView;
    View truenameDivider;
    TextView gpslocation;
    View companylayout;
    TextView memphoneView;
    TextView remarkView;
    TextView jobnameView;
    TextView realnameView;
    TextView departnameView;
    TextView workidView;
    TextView mobilephoneView;
    TextView comnameView;
    TextView kznumbertitle;
    AutoHeightListView communitylistview;
    TextView supplynovalue;
    TextView neednovalue;
    RelativeLayout mobilephoneLayout;
    RelativeLayout truenameRe;
    RelativeLayout companyRe;
    RelativeLayout dutyRe;
    View dutyDivide;
    View memphonelayout;
    View phomedivider;
    View remarklayout;
    FrameLayout userBackgroundLayout;
    FrameLayout toolbar_add;
    FrameLayout toolbar_send;


    ImageView s_photo1;
    ImageView s_photo2;


    /**
     * Rooms shown by communityAdapter. The list is cleared and refilled on each successful server
     * answer, so it only holds rooms from the latest answer.
     */
    private List<Communityroom> dataSource2 = new ArrayList<>();
    private List<Post> mainlyGetPics = new ArrayList<Post>();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Request guard, separate from the swipe layout's own spinner state. onRefresh sets it and the
     * server callback clears it.
     */
    private boolean isRefreshing = false;
    /**
     * Both strings are fields so a later redraw can combine them with bussp. areavalue is cleared
     * when no distance is computed, and the redraw then keeps the text set earlier.
     */
    private String areavalue="";
    private String appeartimestring="";
    /**
     * Starts at 1, so the send button works before the first answer arrives. After each successful
     * DB update it is replaced by the server's stch, and any value other than 1 makes toolbar_send
     * stop with a toast.
     */
    private int canForeignTalk = 1;

    /**
     * The profile being shown. It is read from the intent and, after each refresh, overwritten in
     * place by userFromTContact before the redraw.
     */
    User curUser;
    /**
     * Null until the first successful DB update. It then holds the server's privacy flags, which
     * displayUserInfo and the update callback read.
     */
    private TContact tcontact;


    /**
     * Reports the layout's spinner, not the field of the same name. This helper and the setters
     * below dereference swipeRefreshLayout, so initRefreshLayout must run first.
     */
    protected final boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    protected final void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }
    /**
     * Registers this activity as the refresh listener, so a pull gesture calls onRefresh.
     */
    protected final void initRefreshLayout() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
    }
    /**
     * This is the only helper that tolerates being called before initRefreshLayout.
     */
    protected final void disableRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    protected final void enableSwipeRefresh(boolean enable) {
        swipeRefreshLayout.setEnabled(enable);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView because displayUserInfo and onRefresh, both reached from initView,
        // use curUser.
        curUser = (User)getIntent().getSerializableExtra("curUser");
        Log.e(TAG,"F-StrangerViewActivity");
        setContentView(R.layout.f_activity_strange_view);
        initView();
        Log.e(TAG,"getKnowledge");



    }

    public K1_EventAdapter hostAdapter;

    /**
     * Binds the views and wires listeners, and the order matters. The adapter is attached while
     * dataSource2 is still empty. displayUserInfo draws the intent data before any server answer.
     * initRefreshLayout runs before the final onRefresh, because the answer calls setRefreshing on
     * the layout.
     */
    public void initView(){
        avatarView = (AvatarCacheView) findViewById(R.id.avatarView);
        nameView = (EmojiconTextView) findViewById(R.id.nameView);
        sexView = (ImageView) findViewById(R.id.sexView);
        zozonumber = (TextView) findViewById(R.id.zozonumber);
        levelView = (ImageView) findViewById(R.id.levelView);
        jifenView = (TextView) findViewById(R.id.jifenView);
        gpslocation = (TextView) findViewById(R.id.gpslocation); //位置
        tagsView = (EmojiconTextView) findViewById(R.id.tagsView);    //個性
        comnameView = (TextView) findViewById(R.id.comnameView);  //公司
        kznumbertitle = (TextView) findViewById(R.id.kznumbertitle);
        jobnameView = (TextView)findViewById(R.id.jobnameView); //职务
        tag_supply = (TagView)findViewById(R.id.tag_supply); //供应
        tag_need = (TagView)findViewById(R.id.tag_need); //需求
        phomedivider = findViewById(R.id.phomedivider);
        memphonelayout = findViewById(R.id.memphonelayout);
        remarklayout = findViewById(R.id.remarklayout);
        companylayout =  findViewById(R.id.companylayout);
        memphoneView = (TextView)findViewById(R.id.memphoneView);
        truenameDivider = findViewById(R.id.truenameDivider);
        truenameRe = (RelativeLayout)findViewById(R.id.truenameRe);
        companyRe = (RelativeLayout)findViewById(R.id.companyRe);
        dutyRe = (RelativeLayout)findViewById(R.id.dutyRe);
        dutyDivide = findViewById(R.id.dutyDivide);
        mobilephoneLayout = (RelativeLayout)findViewById(R.id.mobilephoneLayout);
        remarkView = (TextView)findViewById(R.id.remarkView);
        realnameView = (TextView)findViewById(R.id.realnameView); //真实姓名
        departnameView = (TextView)findViewById(R.id.departnameView); //部门

        communitylistview = (AutoHeightListView)findViewById(R.id.communitylistview);
        communitylistview.setAdapter(communityAdapter);

        mobilephoneView = (TextView)findViewById(R.id.mobilephoneView);//手机
        workidView = (TextView)findViewById(R.id.workidView); //工号
        supplynovalue = (TextView) findViewById(R.id.supplynovalue);
        neednovalue = (TextView) findViewById(R.id.neednovalue);

        userBackgroundLayout = (FrameLayout) findViewById(R.id.userBackgroundLayout);
        s_photo1 = (ImageView) findViewById(R.id.s_photo1);  //動態圖片
        s_photo2 = (ImageView) findViewById(R.id.s_photo2);

        initRefreshLayout();

        View morearrowView = (View) findViewById(R.id.morearrow);
        View galleryView = (View) findViewById(R.id.gallery);  //照片動態墻
        View usershowView = (View) findViewById(R.id.usershow);
        View mypublishView = (View) findViewById(R.id.mypublish);
        View mytweetView = (View) findViewById(R.id.mytweet);
        displayUserInfo();



        avatarView.setOnClickListener(this);
        morearrowView.setOnClickListener(this);
        galleryView.setOnClickListener(this);
        usershowView.setOnClickListener(this);
        mypublishView.setOnClickListener(this);
        mytweetView.setOnClickListener(this);


        View mobilephoneLayoutView = findViewById(R.id.mobilephoneLayout);//手机
        View memphoneClickView = findViewById(R.id.memphoneView); //备注
        mobilephoneLayoutView.setOnClickListener(this);
        memphoneClickView.setOnClickListener(this);

        userBackgroundLayout.setFocusable(true);
        userBackgroundLayout.setFocusableInTouchMode(true);
        // Focus goes to the background layout when the screen opens.
        userBackgroundLayout.requestFocus();

        toolbar_add = (FrameLayout) findViewById(R.id.toolbar_add); //添加好友
        toolbar_add.setOnClickListener(this);
        toolbar_send = (FrameLayout) findViewById(R.id.toolbar_send); //发信息
        toolbar_send.setOnClickListener(this);

        // Starts the first load without a gesture. The guard flag makes a pull during this request
        // return at once.
        onRefresh();
    }


    /**
     * Draws every field from curUser and, once it exists, from tcontact. It runs from initView and
     * again after each successful DB update, so it must work when repeated: the tag views are
     * emptied before refilling, and each text view is set in both branches.
     */
    private void displayUserInfo() {
        if (curUser != null){
            getSupportActionBar().setTitle(curUser.getDispName());
            avatarView.setAvatar(curUser.globalkey, curUser.avatar);
            nameView.setText(curUser.name);
            // When the logged-in user's company id is positive and curUser.company is non-empty,
            // the company name replaces the person's name. The length checks near the end of this
            // block decide the final header text.
            if (Login.instance().getCompany().comid > 0) {
                String com_name = curUser.company;
                if (!com_name.isEmpty()) {
                    nameView.setText(com_name);
                }
            } else {
                nameView.setText(curUser.name);
            }

            // Any sex value other than SEX_BOY shows the girl icon.
            int sexresid = curUser.sex == DBConst.SEX_BOY ? R.drawable.ic_sex_boy : R.drawable.ic_sex_girl;
            sexView.setImageResource(sexresid);
            sexView.setImageResource(sexresid);

            // Subtitle priority: the job if present, else the name when a company is set, else
            // jxid.
            if (curUser.job.length()>0){
                zozonumber.setText(curUser.job);
            }else if (curUser.company.length()>0){
                zozonumber.setText(curUser.name);
            }else {
                zozonumber.setText(curUser.jxid);
            }

            // Grades 2 to 6 choose their own image, and any other grade keeps level 1. For
            // example, grade 4 gives user_level4, while grade 0 or 9 gives user_level1.
            int levelid = R.drawable.user_level1;
            switch (curUser.grade) {
                case 2:
                    levelid = R.drawable.user_level2;
                    break;
                case 3:
                    levelid = R.drawable.user_level3;
                    break;
                case 4:
                    levelid = R.drawable.user_level4;
                    break;
                case 5:
                    levelid = R.drawable.user_level5;
                    break;
                case 6:
                    levelid = R.drawable.user_level6;
                    break;

            }


            levelView.setImageResource(levelid);

            // When viewing one's own profile, a fixed zero-distance, just-now text is shown.
            // areavalue is emptied so the bussp rule at the end leaves that text alone.
            if (curUser.globalkey == Login.instance().globalkey) {
                String selfdistance = 0 + "米" + " | " + "刚刚";
                gpslocation.setText(selfdistance);
                areavalue = "";
            } else {

                // A coordinate pair of exactly 0,0 on either side counts as no location. The text
                // is then cleared, and appeartimestring keeps whatever an earlier draw put there.
                if ((curUser.latitude == 0 && curUser.longitude == 0)
                        || (SettingMgr.instance(this).currentLocation.latitude == 0 &&
                        SettingMgr.instance(this).currentLocation.longitude == 0)) {
                    gpslocation.setText("");
                    areavalue = "";
                } else {
                    // Straight-line distance in metres between the user's stored coordinates and
                    // the device location kept by SettingMgr.
                    float distance = AMapUtils.calculateLineDistance(new LatLng(curUser.latitude, curUser.longitude), SettingMgr.instance(this).currentLocation);

                    // Under 1000 metres the value is truncated to whole metres, so 850.7 becomes
                    // "850米". Otherwise it is shown in kilometres with one decimal, so 2345
                    // becomes "2.3公里".
                    if (distance < 1000)
                        areavalue = (int) distance + "米";
                    else
                        areavalue = String.format("%.1f公里", distance / 1000);

                    // locationtime is compared with epoch seconds. Integer division gives these
                    // results: 45 s gives "刚刚", 1800 s gives "30分钟前", 5400 s gives "1小时前", 200000
                    // s gives "2天前", and anything over 259200 s gives "3天以上".
                    long timegap = System.currentTimeMillis() / 1000 - (curUser.locationtime);
                    if (timegap <= 60) {
                        appeartimestring = "刚刚";
                    } else if (timegap <= 60 * 60) {//1小时前
                        appeartimestring = ((int) (timegap) / 60) + "分钟前";
                    } else if (timegap <= 24 * 60 * 60) {//1天前
                        appeartimestring = ((int) (timegap) / 3600) + "小时前";
                    } else if (timegap <= 3 * 24 * 60 * 60) {
                        appeartimestring = ((int) (timegap) / 24 / 3600) + "天前";
                    } else {
                        appeartimestring = "3天以上";
                    }
                }
            }

            // Placeholder shown for each empty profile field below.
            String fixString = getString(R.string.setting_novalue);
            if (curUser.tags != null && curUser.tags.length() > 0)
                tagsView.setText(curUser.tags); //個性簽名
            else
                tagsView.setText(fixString);


            if (curUser.memophone != null && curUser.memophone.length() > 0) {
                remarkView.setText(curUser.memophone); //备注
            } else {
                remarkView.setText(fixString);
            }
            companylayout.setVisibility(View.VISIBLE);
            // A field that fails StringUtil.isValid shows the placeholder instead of its value.
            if (StringUtil.isValid(curUser.company)) //企業
                comnameView.setText(curUser.company);
            else
                comnameView.setText(fixString);
            if (StringUtil.isValid(curUser.truename))
                realnameView.setText(curUser.truename);
            else
                realnameView.setText(fixString);
            if (StringUtil.isValid(curUser.job))
                jobnameView.setText(curUser.job);
            else
                jobnameView.setText(fixString);
            if (StringUtil.isValid(curUser.phone))
                mobilephoneView.setText(curUser.phone);
            else
                mobilephoneView.setText(fixString);
            // Existing tags are removed first, so a redraw after refresh does not duplicate them.
            tag_supply.removeAllTags(); //供应

            if (curUser.supplys != null && curUser.supplys.length() > 0) {


                // The regex splits on the literal sequence "}@$". For example, "a}@$b}@$" gives
                // ["a","b"], and "}@$a" gives ["","a"], whose empty first entry is skipped by the
                // check below.
                String[] tags = curUser.supplys.split("\\}@\\$");
                if (tags != null && tags.length > 0) {
                    for (int i = 0; i < tags.length; i++) {
                        if (tags[i].length() == 0)
                            continue;
                        Tag tag = new Tag(tags[i]);
                        tag.layoutBorderSize = 1.0f;
                        tag.radius = 20;
                        tag.tagTextColor = getResources().getColor(R.color.menu_sub_color);
                        tag.layoutBorderColor = getResources().getColor(R.color.menu_sub_color);
                        tag.layoutColor = getResources().getColor(R.color.white);
                        tag.layoutColorPress = getResources().getColor(R.color.font_black_content_disabled);
                        tag_supply.addTag(tag);
                    }
                }

            }


            // The placeholder is shown instead of the tag view when no non-empty tag was added.
            if (tag_supply.getTags().size() > 0) {
                tag_supply.setVisibility(View.VISIBLE);
                supplynovalue.setVisibility(View.GONE);
            } else {
                tag_supply.setVisibility(View.GONE);
                supplynovalue.setVisibility(View.VISIBLE);
            }

            tag_need.removeAllTags(); //需要
            if (curUser.needs != null && curUser.needs.length() > 0) {


                String[] tags = curUser.needs.split("\\}@\\$");
                if (tags != null && tags.length > 0) {
                    for (int i = 0; i < tags.length; i++) {
                        if (tags[i].length() == 0)
                            continue;
                        Tag tag = new Tag(tags[i]);
                        tag.layoutBorderSize = 1.0f;
                        tag.radius = 20;
                        tag.tagTextColor = getResources().getColor(R.color.menu_sub_color);
                        tag.layoutBorderColor = getResources().getColor(R.color.menu_sub_color);
                        tag.layoutColor = getResources().getColor(R.color.white);
                        tag.layoutColorPress = getResources().getColor(R.color.font_black_content_disabled);
                        tag_need.addTag(tag);
                    }
                }

            }
            if (tag_need.getTags().size() > 0) {
                tag_need.setVisibility(View.VISIBLE);
                neednovalue.setVisibility(View.GONE);
            } else {
                tag_need.setVisibility(View.GONE);
                neednovalue.setVisibility(View.VISIBLE);
            }
            // These four checks cover every combination of company and job length above or at most
            // 1. Exactly one runs, so it fixes the final name, subtitle and jxid text over what
            // was set earlier. For example, company "AB" with job "X" takes this block: the name
            // shows the company and the subtitle shows the name. A one-character company counts as
            // absent here.
            if (curUser.company.length() > 1 && curUser.job.length() <= 1) {
                nameView.setText(curUser.company);
                zozonumber.setText(curUser.name);
                zozonumber.setVisibility(View.VISIBLE);
                jifenView.setText(curUser.jxid);
            }

            if (curUser.company.length() <= 1 && curUser.job.length() > 1) {
                nameView.setText(curUser.name);
                zozonumber.setText(curUser.job);
                zozonumber.setVisibility(View.VISIBLE);
                jifenView.setText(curUser.jxid);
            }
            if (curUser.company.length() > 1 && curUser.job.length() > 1) {
                nameView.setText(curUser.company);
                zozonumber.setVisibility(View.VISIBLE);
                zozonumber.setText(curUser.job);
                jifenView.setText(curUser.jxid);
            }

            if (curUser.company.length() <= 1 && curUser.job.length() <= 1) {
                nameView.setText(curUser.name);
                zozonumber.setVisibility(View.GONE);
                jifenView.setText(curUser.jxid);
            }
        }



        // The local avatar file path is attached as the avatar's tag. ClickSmallImage reads that
        // tag when the avatar is tapped.
        String imageFilepath = "file://" + MsgMgr.instance(this).getLocalAvatarPath(curUser.globalkey);

        ClickSmallImage.ClickImageParam  avatarParam = new ClickSmallImage.ClickImageParam(imageFilepath);
        avatarView.setTag(avatarParam);


        // With bussp "0" only the last-seen time is shown and the distance is hidden. tcontact is
        // null until the first successful DB update, so the first draw keeps whatever text was set
        // above, as does any draw without a computed distance.
        if (tcontact!=null && tcontact.bussp!=null && areavalue.length() > 0){

            if (tcontact.bussp.equals("0")){
                gpslocation.setText(appeartimestring);
            }else {
                gpslocation.setText(areavalue + " | " + appeartimestring);
            }

        }

    }


    /**
     * Loads the profile from the server, then chains: parse the answer, save via DBMgr, update
     * caches and visibility, optionally refresh the avatar, and redraw via displayUserInfo. Each
     * later step runs only if the step before succeeded.
     */
    @Override
    public void onRefresh() {
        if (isRefreshing) {
            return;
        }
        // Only one request runs at a time. The swipe gesture and initView share the flag, and
        // the answer clears it.
        isRefreshing = true;


        Log.e("[ZOZO]","CURUSER.GLOBALKEY"+curUser.globalkey);

        // The cached contact is looked up only to learn its current version. If no cached contact
        // is found, the version stays 0.
        TContact findContact = MsgMgr.instance(this).queryAContact(curUser.globalkey);

        boolean isValid = findContact!=null;


        long ver = 0;
        if (isValid)
            ver = findContact.getVer()&0xffffffffffff0000L;
        long avatarOldVer = ver;
        HashMap<String,Object> param = new HashMap<>();
        param.put("type","getuserbasic");
        param.put("globalkey", Login.instance().globalkey);
        param.put("session", Login.instance().websession);
        param.put("usergk", curUser.globalkey);
        WebMgr.instance().request_UserBasicInfo(param, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int status) {
                // The guard and spinner are cleared before any other check, so a failed, rejected
                // or post-logout answer still lets the next refresh start.
                isRefreshing = false;
                setRefreshing(false);
                // A global key of 0 counts as logged out, and the answer is then ignored.
                if (Login.instance().globalkey==0)
                    return;
                // Both the transport status 0 and the body status 1 are required. Any other answer
                // leaves the screen unchanged.
                if (status == 0) {
                    Log.e("[ZOOZ]", "MsgMgrjson" + json);
                    int s = json.optInt("status");
                    if (s == 1) {
                        JSONObject valuesObject = json.optJSONObject("data");
                        String seeme = valuesObject.optString("seemc");
                        String seemp = valuesObject.optString("seemp");
                        String bussp = valuesObject.optString("bussp");
                        int stch = valuesObject.optInt("stch");
                        int status1 = valuesObject.optInt("status");


                        JSONArray communityObj = valuesObject.optJSONArray("communitylist");
                        JSONArray disObj = valuesObject.optJSONArray("dislist");

                        if (valuesObject != null) {
                            final TContact pcontact = new TContact();
                            pcontact.setContactByJson(valuesObject);

                            // The rooms are cleared and the adapter notified even when the answer
                            // has no community list, so rooms from a previous answer disappear.
                            dataSource2.clear();

                            if (communityObj != null && communityObj.length() > 0) {

                                for (int i = 0; i < communityObj.length(); i++) {
                                    JSONObject object = communityObj.optJSONObject(i);
                                    Communityroom room = new Communityroom();
                                    room.FromJson(object);
                                    dataSource2.add(room);
                                }
                            }
                            communityAdapter.notifyDataSetChanged();

                            if (disObj != null && disObj.length() > 0) {

                                // Gathers the pictures of all posts in order. Only the first two
                                // are displayed.
                                List<String> images = new ArrayList<String>();
                                for (int i = 0; i < disObj.length(); i++) {
                                    JSONObject jsonUser = disObj.optJSONObject(i);
                                    if (jsonUser != null) {

                                        Post tmpPost = new Post();
                                        tmpPost.fromJson(jsonUser);
                                        Log.e(TAG, "动态图片" + tmpPost.pics.toString());
                                        if (tmpPost.pics != null && tmpPost.pics.size() > 0) {
                                            images.addAll(tmpPost.pics);

                                        }
                                    }
                                }

                                for (int i = 0; i < images.size(); i++) {
                                    Log.e(TAG, "images" + i + "    " + images.get(i).toString());
                                    final String PURItmp = images.get(i).toString();
                                    // The first picture fills s_photo1 unless its URL contains
                                    // "mp4". The second fills s_photo2 without that check, and
                                    // later pictures are not displayed.
                                    if (i == 0 && PURItmp != null && PURItmp.length() > 0 &&!PURItmp.contains("mp4")) {
                                        Log.e(TAG, "default_Image_fix" + PURItmp);

                                        ImageLoader.getInstance().displayImage(PURItmp, s_photo1, ImageLoadTool.optionsImage);
                                    }
                                    if (i==1 && PURItmp != null && PURItmp.length() > 0) {
                                        ImageLoader.getInstance().displayImage(PURItmp, s_photo2, ImageLoadTool.optionsImage);
                                    }
                                }
                            }





                            // The five values read above are assigned after setContactByJson, so
                            // they hold these values whatever that parse set.
                            pcontact.status = status1;
                            pcontact.seemc = seeme;
                            pcontact.seemp = seemp;
                            pcontact.bussp = bussp;
                            pcontact.stch = stch;

                            // The database write completes asynchronously. Only a DCRT_YES result
                            // updates caches, tcontact and the screen, and other results leave
                            // them as they were.
                            DBMgr.instance(F_StrangerViewActivity.this).updateAContact(pcontact, new DBMgrCompletion() {

                                @Override
                                public void DBMgrCompletionHandler(DBCompletionResultType type, Object data, int errcode) {
                                        if (Login.instance().globalkey==0)
                                    return;
                                    if (type == DBCompletionResultType.DCRT_YES) {
                                        // The contact and message caches take the new contact, and
                                        // the event lets other screens reload their contacts.
                                        MsgMgr.instance(F_StrangerViewActivity.this).cache_update_contact(pcontact);
                                        MsgMgr.instance(F_StrangerViewActivity.this).cache_updateMsgByContact(pcontact);
                                        // When the profile shown is the logged-in user's own, the
                                        // login's user object is refreshed too.
                                        if (pcontact.getGlobalkey() == Login.instance().globalkey) {
                                            Login.instance().curLoginUser.userFromTContact(pcontact);
                                        }

                                        EventBus.getDefault().post(new MsgMgrEvent(MsgMgrEvent.MMEvent.MME_DIDWEBUPDATECONTACTS));
                                        tcontact = pcontact;
                                        if (tcontact != null) {
                                            long newver = tcontact.getVer()&0xffffffffffff0000L;
                                            canForeignTalk = tcontact.stch;

                                            // seemp "0" hides the phone and true-name rows and
                                            // tags the phone view false, so tapping it does
                                            // nothing. Otherwise the tag true enables the phone
                                            // menu in mobilephoneLayout.
                                            if (F_StrangerViewActivity.this.tcontact.seemp.equals("0")) {

                                                mobilephoneLayout.setVisibility(View.GONE);
                                                mobilephoneView.setTag(false);
                                                truenameRe.setVisibility(View.GONE);
                                                truenameDivider.setVisibility(View.GONE);
                                                phomedivider.setVisibility(View.GONE);

                                            } else {

                                                mobilephoneLayout.setVisibility(View.VISIBLE);
                                                truenameRe.setVisibility(View.VISIBLE);

                                                mobilephoneView.setTag(true);
                                                truenameDivider.setVisibility(View.VISIBLE);
                                                phomedivider.setVisibility(View.VISIBLE);

                                            }


                                            // seemc "0" hides the company and duty rows.
                                            if (tcontact.seemc.equals("0")) {
                                                companyRe.setVisibility(View.GONE);
                                                dutyRe.setVisibility(View.GONE);
                                                dutyDivide.setVisibility(View.GONE);



                                            } else {

                                                MsgMgr mgr = MsgMgr.instance(F_StrangerViewActivity.this);
                                                // Before MsgMgr has finished its init, the company
                                                // and duty rows keep their current visibility.
                                                if (mgr._bHasInited)

                                                for (TContact con : mgr._contactsDict.values()) {
                                                    // The company and duty rows are shown only when the
                                                    // cache holds a contact that is not a friend and
                                                    // whose key is the logged-in user's own.
                                                    if (con != null && con.getRealCType() == DBConst.CT_FRIENDS)
                                                        continue;
                                                    if (con.getGlobalkey() == Login.instance().globalkey) {

                                                        Log.e("[ZOZO]","JINGLAILE");
                                                        companyRe.setVisibility(View.VISIBLE);
                                                        dutyRe.setVisibility(View.VISIBLE);
                                                        dutyDivide.setVisibility(View.VISIBLE);
                                                    }
                                                }



                                            }


                                            // The local avatar is refreshed only when the masked
                                            // version changed. Both branches end by copying
                                            // tcontact into curUser and calling displayUserInfo,
                                            // which now sees tcontact for the bussp rule.
                                            if (avatarOldVer != newver) {
                                                MsgMgr.instance(F_StrangerViewActivity.this).updateLocalAvatar(tcontact, new DBMgrCompletion() {
                                                    @Override
                                                    public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object retData, int retCode) {

                                                        Log.e("[ZOZO]","TTTTTTavatarOldVer != avatarNewVer"+tcontact.bussp);

                                                        curUser.userFromTContact(tcontact);
                                                        displayUserInfo();
                                                    }
                                                });
                                            } else {
                                                Log.e("[ZOZO]","TTTTTTavatarOldVer= avatarNewVer"+tcontact.bussp);

                                                curUser.userFromTContact(tcontact);
                                                displayUserInfo();
                                            }


                                        }


                                    }
                                }
                            });
                        }

                    }
                }
            }

            @Override
            public void done() {
            }
        });
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.avatarView:
                new ClickSmallImage(this).onClick(v);
                break;
            case R.id.morearrow:
                // The detail and friend-request screens receive the whole curUser as a
                // Serializable, while the gallery and posts screens receive only its key.
                Intent intent = new Intent(this, F4_UserInfoDetailActivity.class);
                Bundle data = new Bundle();
                data.putSerializable("curUser", curUser);
                intent.putExtras(data);
                startActivity(intent);
                break;
            case R.id.gallery:
                Intent intent2 = new Intent(this,MyTweetActivity.class);
                intent2.putExtra("globalkey",curUser.globalkey);
                intent2.putExtra("name",curUser.name);
                startActivity(intent2);
              break;
            case R.id.usershow:
              break;
            case R.id.mypublish:
                Intent intent3 = new Intent(this,HecommunityActivity.class);
                intent3.putExtra("globalkey",curUser.globalkey);
                startActivity(intent3);
              break;
            case R.id.mobilephoneLayout://手机弹出
                mobilephoneLayout();
          break;
            case R.id.memphoneView: //备注
                memphoneView  ();
                break;
            case  R.id.toolbar_add:  //添加好友
                toolbar_add  ();
                break;
            case  R.id.toolbar_send: //发信息
                toolbar_send ();
                break;
        }
    }

    /**
     * Opens the call/copy menu only when the view's tag is true and its text has at least five
     * characters. Before the first DB update the tag is null and the tap is ignored.
     */
    void mobilephoneLayout (){

        Object tagContent = mobilephoneView.getTag();
        // The cast unboxes the Boolean that the update callback stored with setTag.
        if (tagContent != null && (boolean)tagContent){
            // The phone text is captured once, so both menu items act on the number shown when the
            // menu opened. Index 0 calls and index 1 copies.
            final String phone = mobilephoneView.getText().toString();

            if (mobilephoneView.getText().length() >= 5){
                String title = phone + getString(R.string.user_phonenum_menu_title);
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(title);
                dialog.setItems(R.array.user_phone_pop_menu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == 0){
                            Helper.callPhone(F_StrangerViewActivity.this, phone);
                        }else if (which == 1){
                            Helper.copy(F_StrangerViewActivity.this, phone);
                            showButtomToast("已复制");
                        }


                    }
                });
                // show returns the dialog, which CustomDialog then styles.
                CustomDialog.dialogTitleLineColor(this, dialog.show());

            }
        }
    }


    /**
     * Opens a one-to-one chat with curUser. Sending is blocked unless canForeignTalk is 1. An
     * existing P2P chat with this user supplies its cid, and -1 is passed when none is found.
     */
    void toolbar_send (){
        Log.d("[ZOZO]", "toolbar_send");
        if (canForeignTalk != 1) {
            showButtomToast("用户只允许好友可以聊天，请先添加好友再发消息。");
            return;
        }

        long chat_id = -1;
        if (MsgMgr.instance(this)._chatsArray != null && MsgMgr.instance(this)._chatsArray.size() > 0) {
            for (XChatModel model : MsgMgr.instance(this)._chatsArray) {
                if (model.chattype == DBConst.CMT_P2P && model.chatwith == curUser.globalkey) {
                    chat_id = model.cid;
                    break;
                }
            }
        }

        Intent intent = new Intent(this, C1_ChatActivity.class);
        intent.putExtra("cid", chat_id);
        intent.putExtra("chatwith", curUser.globalkey);
        intent.putExtra("chattype", DBConst.CMT_P2P);
        startActivity(intent);

    }

     /**
      * Works like mobilephoneLayout but reads curUser.memophone directly and does not depend on
      * the privacy tag.
      */
     void memphoneView  (){
        if (curUser != null && curUser.memophone != null && curUser.memophone.length() >= 5){
            String title = curUser.memophone + getString(R.string.user_phonenum_menu_title);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(title);
            dialog.setItems(R.array.user_phone_pop_menu, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (which == 0){
                        Helper.callPhone(F_StrangerViewActivity.this, curUser.memophone);
                    }else if (which == 1){
                        Helper.copy(F_StrangerViewActivity.this, curUser.memophone);
                        showButtomToast("已复制");
                    }


                }
            });
            CustomDialog.dialogTitleLineColor(this, dialog.show());
        }
    }


    private void toolbar_add (){
        Intent intent = new Intent(this, D2_2_AuthFriendActivity.class);
        Bundle data = new Bundle();
        data.putSerializable("curUser", curUser);
        intent.putExtras(data);
        startActivity(intent);
    }


    @Override
    public void onPullloadMore(){

    }

    @Override
    public void onItemClick(int position, int whichone, String str) {

    }


    /**
     * Serves dataSource2 to the community list. The item id is simply the position.
     */
    BaseAdapter communityAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return dataSource2.size();
        }

        @Override
        public Object getItem(int position) {
            return dataSource2.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row stores itself as its own tag, so a recycled convertView returns the same
            // layout. The child views are looked up again on each call.
            LinearLayout vi = null;
            if (convertView == null) {
                vi = (LinearLayout) LayoutInflater.from(F_StrangerViewActivity.this).
                        inflate(R.layout.attenttionadapter2, null);
                vi.setTag(vi);
            } else {
                vi = (LinearLayout) convertView.getTag();
            }

            final Communityroom contentMap = (Communityroom) getItem(position);
            String str =  contentMap.present;

            ImageView icon = (ImageView) vi.findViewById(R.id.avatar);
            TextView title = (TextView) vi.findViewById(R.id.title);
            TextView present = (TextView) vi.findViewById(R.id.industry);

            TextView number = (TextView) vi.findViewById(R.id.number);
            title.setText(contentMap.name);
            number.setText(contentMap.count + "人");
            present.setText("" + contentMap.present);

            // The room's avatar field is turned into a full image path by WebMgr.
            String avatarURL = WebMgr.composeRoomPicPath(contentMap.avatar);


            //头像
            ImageLoader.getInstance().displayImage(avatarURL, icon,ImageLoadTool.optionsAvatarnodefault);

            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The room opens with type 0 when MsgMgr's rooms list already holds it, else
                    // with type 1. The int put here replaces the boolean put above, since an
                    // intent keeps one value per key.
                    boolean isCreate = false;
                    for (TChatRoom room : MsgMgr.instance(F_StrangerViewActivity.this)._roomsArray) {
                        if (room.getRoomid() == contentMap.roomid) {
                            isCreate = true;
                            break;
                        }
                    }

                    Intent intent = new Intent(F_StrangerViewActivity.this, L0_CommunityActivity.class);
                    intent.putExtra("type", true);
                    intent.putExtra("roomId", contentMap.roomid);
                    intent.putExtra("rname", contentMap.name);   //圈子名
                    intent.putExtra("creategk", contentMap.creategk);
                    intent.putExtra("joinType", contentMap.jointype);
                    intent.putExtra("allread", contentMap.allread);

                    if (isCreate){
                        intent.putExtra("type", 0);
                    }else {
                        intent.putExtra("type", 1);
                    }





                    startActivity(intent);
                }
            });


            // When the last row is drawn, the load-more hook is called.
            if (dataSource2.size() - position <= 1) {
                onPullloadMore();
            }
            return vi;
        }
    };


}
