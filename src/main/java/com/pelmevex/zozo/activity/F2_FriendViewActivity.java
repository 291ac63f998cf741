/*
 * Shows another user's profile screen. onCreate reads the User from the intent, displayUserInfo
 * draws it at once, and onRefresh then asks the server for that user's basic info. The reply is
 * saved as a TContact through DBMgr, the MsgMgr caches are updated, and the screen is redrawn from
 * the saved contact. The same reply fills dataSource2, which the anonymous communityAdapter lists,
 * and supplies the two photo thumbnails. Server flags (seemp, seemc, bussp) decide which phone,
 * name, company and location rows show, and view tags set during display and refresh tell the
 * click handlers whether a phone dialog may open. curUser must be set before initView runs, and
 * tcontact stays null until the first successful refresh.
 */
package com.pelmevex.zozo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import com.pelmevex.zozo.activity.community.HecommunityActivity;
import com.pelmevex.zozo.activity.community.L0_CommunityActivity;
import com.pelmevex.zozo.activity.util.StringUtil;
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
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取用户资料
 */
public class F2_FriendViewActivity extends BackActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, HomeEventListListener {

    private static String TAG = "F2_FriendViewActivity";

    /**
     * Intent key for the serialized User shown here; the same key is used when this screen passes
     * the user on to the more-info and detail screens.
     */
    public static String EXTRA_CURUSER = "curUser";
    /**
     * Boolean extra set to true when F2_MoreInfoActivity is opened from action_more.
     */
    private static String EXTRA_FRIEND = "friend";

    /**
     * Contact built from the latest server reply and saved to the database; it is null until the
     * first refresh completes, and displayUserInfo only picks the location text from its bussp
     * flag once it is set.
     */
    private TContact tcontact;

    /**
     * Community rooms from the reply's "communitylist", read live by communityAdapter; cleared and
     * refilled on each successful refresh.
     */
    private List<Communityroom> dataSource2 = new ArrayList<Communityroom>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView f_photo1;
    private ImageView f_photo2;

    /**
     * Guards onRefresh against overlapping requests, separately from the spinner state that
     * isRefreshing() reports; it is cleared only when the web callback's parseJson runs.
     */
    private boolean isRefreshing = false;

    /**
     * Needs initRefreshLayout to have run first, because swipeRefreshLayout is null until then;
     * the same holds for setRefreshing and enableSwipeRefresh.
     */
    protected final boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    protected final void setRefreshing(boolean r) {
        swipeRefreshLayout.setRefreshing(r);
    }

    /**
     * Binds the pull-to-refresh container and routes its pull gesture to onRefresh on this
     * activity.
     */
    protected final void initRefreshLayout() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
    }

    /**
     * Unlike the other helpers, this one checks for null, so it can be called before
     * initRefreshLayout without failing.
     */
    protected final void disableRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * Called by communityAdapter when the last row is drawn; it does nothing here, so the room
     * list is never extended past the first reply.
     */
    @Override
    public void onPullloadMore() {
    }

    protected final void enableSwipeRefresh(boolean enable) {
        swipeRefreshLayout.setEnabled(enable);
    }


    User curUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f2_activity_friend_view);
        curUser = (User) getIntent().getSerializableExtra(EXTRA_CURUSER);
        initView();
    }


    /**
     * Requests the user's posts with action "fetchroomtweets" and fills the two photo slots from
     * their pictures, using the same picture rule as the "dislist" branch in onRefresh. The
     * session values come from the Login singleton, so a user must be logged in.
     */
    private void initPicData() {
        Log.e(TAG, "initPics");
        HashMap<String, Object> par = new HashMap<String, Object>();
        par.put("type", "fetchroomtweets");  //请求的动作
        par.put("globalkey", Login.instance().globalkey);   //用户globalKey
        par.put("session", Login.instance().websession); //用户凭证
        par.put("mode", 1);
        par.put("friendgk", curUser.globalkey); //好友的globalkey

        WebMgr.instance().request_roomdiscuz(par, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int err) {
                Log.e(TAG, "error_123" + err);
                // err is the transport result; a non-zero value only shows a toast, while a reply
                // whose status is not 1 is ignored silently.
                if (err == 0) {
                    int status = json.optInt("status");//返回的状态
                    if (status == 1) {
                        Log.e(TAG, "status_123" + status);
                        JSONArray dataArray = json.optJSONArray("data");

                        Log.e(TAG, "dataArrayLength" + (dataArray != null ? dataArray.length() : 0));

                        // Pictures from every post are gathered in post order into one flat list,
                        // so the first two pictures overall fill the slots even when they come
                        // from different posts.
                        if (dataArray != null && dataArray.length() > 0) {
                            JSONObject data = null;
                            List<String> images = new ArrayList<>();
                            for (int i = 0; i < dataArray.length(); i++) {
                                data = dataArray.optJSONObject(i);
                                if (data != null) {
                                    Post p = new Post();
                                    p.fromJson(data);
                                    Log.e(TAG, "动态图片" + p.pics.toString());
                                    if (p.pics != null && p.pics.size() > 0) {
                                        images.addAll(p.pics);
                                    }
                                }
                            }

                            // Only indexes 0 and 1 are used and later pictures are ignored. The
                            // "mp4" check applies only to the first slot. For example, the list
                            // [a.jpg, b.mp4, c.jpg] puts a.jpg in f_photo1 and the b.mp4 URL in
                            // f_photo2.
                            for (int k = 0; k < images.size(); k++) {
                                Log.e(TAG, "images" + k + "    " + images.get(k).toString());
                                String purl = images.get(k).toString();
                                if (k == 0 && purl != null && purl.length() > 0 && !purl.contains("mp4")) {
                                    Log.e(TAG, "default_Image_fix" + purl);
                                    ImageLoader.getInstance().displayImage(purl, f_photo1, ImageLoadTool.optionsImage);
                                }
                                if (k == 1 && purl != null && purl.length() > 0) {
                                    ImageLoader.getInstance().displayImage(purl, f_photo2, ImageLoadTool.optionsImage);
                                }
                            }
                        }
                    }
                } else {
                    showMiddleToast("bad net request");
                }
            }

            @Override
            public void done() {

            }
        });
    }

    /**
     * Looks up every view, shows what the intent's User already holds, then calls onRefresh to
     * fetch fresh data. displayUserInfo runs before the listeners are attached and before the
     * first refresh.
     */
    public void initView() {

        Log.e(TAG, "initView");
        getSupportActionBar().setTitle("详细资料");

        avatarView = (AvatarCacheView) findViewById(R.id.avatarView);
        nameView = (EmojiconTextView) findViewById(R.id.nameView);
        tagsView = (EmojiconTextView) findViewById(R.id.tagsView);
        sexView = (ImageView) findViewById(R.id.sexView);
        actions_layout = (FrameLayout) findViewById(R.id.actions_layout);
        userBackgroundLayout = (FrameLayout) findViewById(R.id.userBackgroundLayout);
        zozonumber = (TextView) findViewById(R.id.zozonumber);
        jifenView = (TextView) findViewById(R.id.jifenView);
        gpslocation = (TextView) findViewById(R.id.gpslocation);
        comnameView = (TextView) findViewById(R.id.comnameView);
        kznumbertitle = (TextView) findViewById(R.id.kznumbertitle);
        jobnameView = (TextView) findViewById(R.id.jobnameView);
        memphoneView = (TextView) findViewById(R.id.memphoneView);
        mobilephoneView = (TextView) findViewById(R.id.mobilephoneView);
        workidView = (TextView) findViewById(R.id.workidView);
        supplynovalue = (TextView) findViewById(R.id.supplynovalue);
        neednovalue = (TextView) findViewById(R.id.neednovalue);
        remarkView = (TextView) findViewById(R.id.remarkView);
        realnameView = (TextView) findViewById(R.id.realnameView);
        departnameView = (TextView) findViewById(R.id.departnameView);
        levelView = (ImageView) findViewById(R.id.levelView);
        f_photo1 = (ImageView) findViewById(R.id.f_photo1);
        f_photo2 = (ImageView) findViewById(R.id.f_photo2);

        tag_supply = (TagView) findViewById(R.id.tag_supply);
        tag_need = (TagView) findViewById(R.id.tag_need);
        phomedivider = (View) findViewById(R.id.phomedivider);
        memphonelayout = (View) findViewById(R.id.memphonelayout);
        remarklayout = (View) findViewById(R.id.remarklayout);
        companylayout = (View) findViewById(R.id.companylayout);
        truenameDivider = (View) findViewById(R.id.truenameDivider);
        dutyDivide = (View) findViewById(R.id.dutyDivide);
        truenameRe = (RelativeLayout) findViewById(R.id.truenameRe);
        companyRe = (RelativeLayout) findViewById(R.id.companyRe);
        dutyRe = (RelativeLayout) findViewById(R.id.dutyRe);
        mobilephoneLayout = (RelativeLayout) findViewById(R.id.mobilephoneLayout);
        communitylistview = (AutoHeightListView) findViewById(R.id.communitylistview);
        // The adapter reads dataSource2, which is still empty here, so the list starts blank until
        // the refresh reply arrives.
        communitylistview.setAdapter(communityAdapter);
        toolbar_send = (FrameLayout) findViewById(R.id.toolbar_send);
        toolbar_send.setOnClickListener(this);

        // The bottom send bar is made visible only when the profile is not the logged-in user's
        // own. Nothing in this class hides it again.
        if (Login.instance().curLoginUser.globalkey != curUser.globalkey) {
            actions_layout.setVisibility(View.VISIBLE);
        }

        // Must come before onRefresh below, because the refresh callback calls
        // swipeRefreshLayout.setRefreshing(false).
        initRefreshLayout();

        View morearrow = findViewById(R.id.morearrow);
        View gallery = findViewById(R.id.gallery);
        View usershow = findViewById(R.id.usershow);
        View mypublish = findViewById(R.id.mypublish);
        View mytweet = findViewById(R.id.mytweet);

        displayUserInfo();

        avatarView.setOnClickListener(this);

        morearrow.setOnClickListener(this);
        gallery.setOnClickListener(this);
        usershow.setOnClickListener(this);
        mypublish.setOnClickListener(this);
        mytweet.setOnClickListener(this);
        // Starts the first server fetch without a pull gesture; the isRefreshing flag stops a pull
        // made meanwhile from sending a second request.
        onRefresh();

        // Gives focus to the background layout so that no other focusable child takes it when the
        // screen opens.
        userBackgroundLayout.setFocusable(true);
        userBackgroundLayout.setFocusableInTouchMode(true);
        userBackgroundLayout.requestFocus();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the contact menu whose action_more item is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_contact_more, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only action_more is handled here; every item, handled or not, is still passed to the
        // superclass.
        if (id == R.id.action_more) {
            action_more();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * For another user, opens F2_MoreInfoActivity with the User and the friend flag. For the own
     * profile, shows a toast pointing to the "Mine" tab instead.
     */
    void action_more() {
        if (Login.instance().curLoginUser.globalkey != curUser.globalkey) {
            Intent it = new Intent(this, F2_MoreInfoActivity.class);
            it.putExtra(EXTRA_FRIEND, true);
            Bundle bd = new Bundle();
            bd.putSerializable(EXTRA_CURUSER, curUser);
            it.putExtras(bd);
            startActivity(it);
        } else {
            showMiddleToast("更多请到'我的'中查看");
        }
    }

    AvatarCacheView avatarView;  //头像
    EmojiconTextView nameView;
    EmojiconTextView tagsView;
    ImageView sexView; //性别
    ImageView levelView;
    FrameLayout actions_layout;//底部发信息栏
    FrameLayout userBackgroundLayout;

    TextView zozonumber; //职位名称
    TextView jifenView;
    TextView gpslocation; //gps位置

    TextView comnameView; //公司名称
    TextView kznumbertitle; //卓卓号
    TextView jobnameView; //职位名称
    TextView memphoneView; //备注电话
    TextView remarkView;
    TextView mobilephoneView; //本人手机

    TagView tag_supply; //供应资源
    TagView tag_need; //需求资源


    TextView workidView; //员工号
    TextView realnameView; //真实名字
    TextView departnameView; //部门名字

    TextView supplynovalue;
    TextView neednovalue;

    AutoHeightListView communitylistview;
    private FrameLayout toolbar_send;

    View memphonelayout;
    View remarklayout;
    View companylayout;
    RelativeLayout truenameRe;
    RelativeLayout mobilephoneLayout;
    RelativeLayout companyRe; //公司名称
    RelativeLayout dutyRe;

    View phomedivider;
    View truenameDivider;
    View dutyDivide;

    /**
     * Distance text such as "850米", computed in displayUserInfo and combined with the time text
     * only when the contact's bussp flag is not "0".
     */
    private String areavalue = "";
    /**
     * Relative time since the user's last location report, such as "2分钟前". It stays empty when
     * either side has no location or when the profile is the user's own.
     */
    private String appeartimestring = "";

    /**
     * Fills every profile field from curUser. It is called once from initView and again after each
     * saved refresh, so each branch sets both the shown and the hidden state, keeping a redraw
     * from carrying over old values. The first part runs only when curUser is non-null; the avatar
     * and location steps at the end run in every case.
     */
    private void displayUserInfo() {
        //用户不空时
        if (curUser != null) {
            avatarView.setAvatar(curUser.globalkey, curUser.avatar);

            //昵称, 官方帐号
            if (Login.instance().getCompany().comid > 0) {
                String offname = curUser.company;
                if (!offname.isEmpty()) {
                    nameView.setText(offname);
                }
            } else {
                nameView.setText(curUser.getDispName());
            }
            // Any sex value other than SEX_BOY, including unset values, shows the girl icon.
            int sexResId = (curUser.sex == DBConst.SEX_BOY) ? R.drawable.ic_sex_boy : R.drawable.ic_sex_girl;
            sexView.setImageResource(sexResId);

            // Picks the subtitle in this order: job, then name if a company is set, then the
            // user's jxid. The company/job cases below replace this text as well.
            if (curUser.job.length() > 0) {
                zozonumber.setText(curUser.job); //职位名称
            } else if (curUser.company.length() > 0) {
                zozonumber.setText(curUser.name);
            } else {
                zozonumber.setText(curUser.jxid); //用户名/卓卓号
            }

            //星级
            int level_resid = R.drawable.user_level1;
            // Grades 2 to 6 map to their own icons; any other value, such as 0, 1 or 7, keeps the
            // level-1 icon.
            switch (curUser.grade) {
                case 2:
                    level_resid = R.drawable.user_level2;
                    break;
                case 3:
                    level_resid = R.drawable.user_level3;
                    break;
                case 4:
                    level_resid = R.drawable.user_level4;
                    break;
                case 5:
                    level_resid = R.drawable.user_level5;
                    break;
                case 6:
                    level_resid = R.drawable.user_level6;
                    break;
            }
            levelView.setImageResource(level_resid);

            //根据双方位置计算距离和出现时间，位置为0时不显示
            if (curUser.globalkey == Login.instance().globalkey) { //用户本人
                gpslocation.setText("0米" + " | " + "刚刚");
                Log.e(TAG, "111111");
            } else if ((curUser.latitude == 0 && curUser.longitude == 0) || (SettingMgr.instance(this).currentLocation.latitude == 0 && SettingMgr.instance(this).currentLocation.longitude == 0)) {
                gpslocation.setText("");
                Log.e(TAG, "22222" + "   SettingMgr.instance(this).currentLocation.latitude" + SettingMgr.instance(this).currentLocation.latitude + "   SettingMgr.instance(this).currentLocation.longitude" + SettingMgr.instance(this).currentLocation.longitude + "   curUser.latitude" + curUser.latitude + "  curUser.longitude" + curUser.longitude);
            } else { //将双方的地址进行对比，计算相距多少米
                Log.e(TAG, "33333");

                // The result is in meters, as the branches below treat it. Below 1000 it is cut to
                // whole meters, so 850.7 gives "850米". Otherwise it is shown in kilometers to one
                // decimal, so 2360 gives "2.4公里".
                float distance = AMapUtils.calculateLineDistance(new LatLng(curUser.latitude, curUser.longitude), SettingMgr.instance(this).currentLocation);
                if (distance < 1000) {
                    areavalue = (int) distance + "米";
                } else {
                    areavalue = String.format("%.1f公里", (distance / 1000));
                }

                // locationtime is in epoch seconds, since it is compared with the current millis
                // divided by 1000. Worked values: 45 gives "刚刚", 150 gives "2分钟前", 7200 gives
                // "2小时前", 200000 gives "2天前", and anything over 259200 gives "3天以上".
                long seconds = System.currentTimeMillis() / 1000 - curUser.locationtime;
                if (seconds <= 60) {
                    appeartimestring = "刚刚";
                } else if (seconds <= 60 * 60) {
                    appeartimestring = ((int) seconds / 60) + "分钟前";
                } else if (seconds <= 60 * 60 * 24) {
                    appeartimestring = ((int) seconds / 3600) + "小时前";
                } else if (seconds <= 60 * 60 * 24 * 3) {
                    appeartimestring = ((int) seconds / (3600 * 24)) + "天前";
                } else {
                    appeartimestring = "3天以上";
                }

            }
            // Placeholder text from resources, used for every empty field below.
            String tipsValue = getString(R.string.setting_novalue);
            if (curUser.tags != null && curUser.tags.length() > 0) {
                tagsView.setText(curUser.tags); //个性签名
            } else {
                tagsView.setText(tipsValue);
            }
            if (curUser.memophone != null && curUser.memophone.length() > 0) {
                remarkView.setText(curUser.memophone);
                // The tag records whether a real remark number is shown; remarklayout reads it to
                // decide whether its call/copy dialog may open.
                remarkView.setTag(true);
            } else {
                remarkView.setText(tipsValue);
                remarkView.setTag(false);
            }

            // The company row is set visible on each redraw. Whether the company and duty rows
            // stay visible is decided separately, by seemc in the refresh callback.
            companylayout.setVisibility(View.VISIBLE);
            if (StringUtil.isValid(curUser.company)) {
                comnameView.setText(curUser.company);
            } else {
                comnameView.setText(tipsValue);
            }
            if (StringUtil.isValid(curUser.truename)) {
                realnameView.setText(curUser.truename);
            } else {
                realnameView.setText(tipsValue);
            }
            if (StringUtil.isValid(curUser.job)) {
                jobnameView.setText(curUser.job);
            } else {
                jobnameView.setText(tipsValue);
            }
            if (StringUtil.isValid(curUser.phone)) {
                mobilephoneView.setText(curUser.phone);
            } else {
                mobilephoneView.setText(tipsValue);
            }

            // Old tags are removed first because this method runs again after each refresh.
            tag_supply.removeAllTags(); //供应 设置
            if (curUser.supplys != null && curUser.supplys.length() > 0) {
                // Splits on the literal sequence "}@$" and skips empty pieces. For example,
                // "}@$steel}@$glass" becomes the tags "steel" and "glass", with the empty leading
                // piece dropped.
                String[] supplyList_1 = curUser.supplys.split("\\}@\\$");
                if (supplyList_1 != null && supplyList_1.length > 0) {
                    for (int i = 0; i < supplyList_1.length; i++) {
                        if (supplyList_1[i].length() == 0) {
                            continue;
                        }
                        Tag tag = new Tag(supplyList_1[i]);
                        tag.layoutBorderSize = 1f;
                        tag.radius = 20f;
                        tag.tagTextColor = getResources().getColor(R.color.menu_sub_color);
                        tag.layoutBorderColor = getResources().getColor(R.color.menu_sub_color);
                        tag.layoutColor = getResources().getColor(R.color.white);
                        tag.layoutColorPress = getResources().getColor(R.color.font_black_content_disabled);
                        tag_supply.addTag(tag);

                    }
                }
            }
            // With no usable supply tags, the tag view is hidden and the placeholder text is shown
            // in its place.
            final int supplysize = tag_supply.getTags().size();
            if (supplysize > 0) {
                tag_supply.setVisibility(View.VISIBLE);
                supplynovalue.setVisibility(View.GONE);
            } else {
                tag_supply.setVisibility(View.GONE);
                supplynovalue.setVisibility(View.VISIBLE);
            }


            // Same parsing and styling as the supply tags, applied to the user's needs string.
            tag_need.removeAllTags(); //需求 设置
            if (curUser.needs != null && curUser.needs.length() > 0) {
                String[] supplyList_1 = curUser.needs.split("\\}@\\$");
                if (supplyList_1 != null && supplyList_1.length > 0) {
                    for (int i = 0; i < supplyList_1.length; i++) {
                        if (supplyList_1[i].length() == 0) {
                            continue;
                        }
                        Tag tag = new Tag(supplyList_1[i]);
                        tag.layoutBorderSize = 1f;
                        tag.radius = 20f;
                        tag.tagTextColor = getResources().getColor(R.color.menu_sub_color);
                        tag.layoutBorderColor = getResources().getColor(R.color.menu_sub_color);
                        tag.layoutColor = getResources().getColor(R.color.white);
                        tag.layoutColorPress = getResources().getColor(R.color.font_black_content_disabled);
                        tag_need.addTag(tag);

                    }
                }
            }
            final int needsize = tag_need.getTags().size();
            if (needsize > 0) {
                tag_need.setVisibility(View.VISIBLE);
                neednovalue.setVisibility(View.GONE);
            } else {
                tag_need.setVisibility(View.GONE);
                neednovalue.setVisibility(View.VISIBLE);
            }


            // These four checks cover every combination of company and job longer than one
            // character, so exactly one runs and its texts replace the name and subtitle set
            // earlier. Example: company "Acme" and job "" shows Acme as the name and the user's
            // name as the subtitle.
            if (curUser.company.length() > 1 && curUser.job.length() <= 1) {
                nameView.setText(curUser.company);

                zozonumber.setText(curUser.name);
                zozonumber.setVisibility(View.VISIBLE);

                jifenView.setText(curUser.jxid);
            }

            if (curUser.company.length() <= 1 && curUser.job.length() > 1) {
                nameView.setText(curUser.getDispName());

                zozonumber.setText(curUser.job);
                zozonumber.setVisibility(View.VISIBLE);

                jifenView.setText(curUser.jxid);
            }

            if (curUser.company.length() > 1 && curUser.job.length() > 1) {
                Log.e("[ZOZO]", "COMJOB" + curUser.jxid);

                nameView.setText(curUser.company);

                zozonumber.setVisibility(View.VISIBLE);
                zozonumber.setText(curUser.job);

                jifenView.setText(curUser.jxid);
            }

            // With neither a company nor a job, the subtitle row is hidden and the jxid still goes
            // to jifenView.
            if (curUser.company.length() <= 1 && curUser.job.length() <= 1) {
                nameView.setText(curUser.getDispName());

                zozonumber.setVisibility(View.GONE);
                jifenView.setText(curUser.jxid);
            }
        }

        // Points the avatar view at the locally cached avatar file. ClickSmallImage reads this tag
        // when the avatar is tapped in onClick.
        String avatarURL = "file://" + MsgMgr.instance(this).getLocalAvatarPath(curUser.globalkey); //获取用户头像路径
        ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(avatarURL);
        avatarView.setTag(param);

        Log.e("[ZOZO]", "bussp" + curUser.bussp);
        // Takes effect only after a refresh has set tcontact. A bussp value of "0" shows only the
        // time, and any other value shows "distance | time", such as "850米 | 2分钟前".
        if (tcontact != null && tcontact.bussp != null) {
            if (tcontact.bussp.equals("0")) {
                gpslocation.setText(appeartimestring);
            } else {
                gpslocation.setText(areavalue + " | " + appeartimestring);
            }
        }
    }


    /**
     * Fetches the user's basic info with action "getuserbasic". Before the request, it reads the
     * locally stored contact's version with the low 16 bits cleared, so the reply's version can be
     * compared with it to detect an avatar change.
     */
    @Override
    public void onRefresh() {
        if (isRefreshing) {
            return;
        }
        isRefreshing = true;
        TContact pcontact = MsgMgr.instance(this).queryAContact(curUser.globalkey);
        long sversion = 0;
        if (pcontact != null) {
            // Keeps the high 48 bits and zeroes the low 16; for example, version 0x12345 becomes
            // 0x10000. A contact that is not stored locally gives 0, so any non-zero server value
            // counts as a change.
            sversion = pcontact.getVer() & 0xffffffffffff0000L; //保留高48位 其余16位置0
        }

        final long localverupdate = sversion; //本地头像版本

        HashMap<String, Object> par = new HashMap<String, Object>();
        par.put("type", "getuserbasic");
        par.put("globalkey", Login.instance().globalkey);
        par.put("session", Login.instance().websession);
        par.put("usergk", curUser.globalkey);

        WebMgr.instance().request_UserBasicInfo(par, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int err) {
                // The guard flag and the spinner are cleared before any check, so a failed or
                // logged-out reply still lets the next pull send a request.
                isRefreshing = false;
                swipeRefreshLayout.setRefreshing(false);
                // A globalkey of 0 means no one is logged in, so the reply is dropped without
                // touching the database or the caches.
                if (Login.instance().globalkey == 0) { //如果用户没有登录，不进行以下操作
                    return;
                }
                if (err == 0) {
                    Log.e("[ZOOZ]", "MsgMgrjson" + json);
                    int status = json.optInt("status");//返回的状态
                    if (status == 1) {
                        JSONObject data = json.optJSONObject("data");
                        if (data == null) {
                            return;
                        }
                        // The visibility flags are read directly from the reply and copied onto
                        // the contact after setContactByJson, replacing whatever that call set for
                        // these fields.
                        final String seemc = data.optString("seemc");//获取是否可见的状态
                        final String seemp = data.optString("seemp");
                        final String bussp = data.optString("bussp");
                        final int stch = data.optInt("stch");
                        final int sttt = data.optInt("status");
                        JSONArray dataarray = data.optJSONArray("communitylist");

                        JSONArray pics = data.optJSONArray("dislist");

                        if (data != null) {
                            final TContact c = new TContact();
                            c.setContactByJson(data);  //获取用户基本信息
                            // The old rooms are cleared before refilling, and the adapter is
                            // notified even when the new list is empty, so a user who left every
                            // community shows an empty list.
                            dataSource2.clear();

                            if (dataarray != null && dataarray.length() > 0) {
                                for (int i = 0; i < dataarray.length(); i++) {
                                    JSONObject object = dataarray.optJSONObject(i);
                                    Communityroom communityroom = new Communityroom();
                                    communityroom.FromJson(object);
                                    dataSource2.add(communityroom);
                                }
                            }
                            communityAdapter.notifyDataSetChanged();

                            //动态图片
                            if (pics != null && pics.length() > 0) {
                                JSONObject data2 = null;
                                List<String> images = new ArrayList<>();
                                for (int i = 0; i < pics.length(); i++) {
                                    data2 = pics.optJSONObject(i);
                                    if (data2 != null) {
                                        Post p = new Post();
                                        p.fromJson(data2);
                                        Log.e(TAG, "动态图片" + p.pics.toString());
                                        if (p.pics != null && p.pics.size() > 0) {
                                            images.addAll(p.pics);
                                        }
                                    }
                                }

                                for (int i = 0; i < images.size(); i++) {
                                    Log.e(TAG, "images" + i + "    " + images.get(i).toString());
                                    String purl = images.get(i).toString();
                                    if (i == 0 && purl != null && purl.length() > 0 && !purl.contains("mp4")) {
                                        Log.e(TAG, "default_Image_fix" + purl);
                                        ImageLoader.getInstance().displayImage(purl, f_photo1, ImageLoadTool.optionsImage);
                                    }
                                    if (i == 1 && purl != null && purl.length() > 0) {
                                        ImageLoader.getInstance().displayImage(purl, f_photo2, ImageLoadTool.optionsImage);
                                    }
                                }
                            }

                            c.status = sttt;
                            c.seemc = seemc;
                            c.seemp = seemp;
                            c.bussp = bussp;
                            c.stch = stch;

                            //更新联系人
                            DBMgr.instance(F2_FriendViewActivity.this).updateAContact(c, new DBMgrCompletion() {
                                @Override
                                public void DBMgrCompletionHandler(DBCompletionResultType rt, Object obj, int retsult) {
                                    if (Login.instance().globalkey == 0) { //已退出登录
                                        return;
                                    }
                                    if (rt == DBCompletionResultType.DCRT_YES) {
                                        // Refreshes the cached contact and the messages tied to
                                        // it. The logged-in user's own object is rebuilt when this
                                        // contact is the user themselves, and the event lets other
                                        // screens that listen for contact updates refresh.
                                        MsgMgr.instance(F2_FriendViewActivity.this).cache_update_contact(c);
                                        MsgMgr.instance(F2_FriendViewActivity.this).cache_updateMsgByContact(c);
                                        if (c.getGlobalkey() == Login.instance().globalkey) {
                                            Login.instance().curLoginUser.userFromTContact(c);
                                        }
                                        EventBus.getDefault().post(new MsgMgrEvent(MsgMgrEvent.MMEvent.MME_DIDWEBUPDATECONTACTS));

                                        //显示后台返回数据
                                        tcontact = c;
                                        if (tcontact != null) {

                                            long version = tcontact.getVer() & 0xffffffffffff0000L;

                                            // A seemp of "0" hides the mobile number and real-name
                                            // rows with their dividers, and tags the number as not
                                            // usable, so mobilephoneLayout opens no dialog.
                                            if (tcontact.seemp.equals("0")) {
                                                mobilephoneLayout.setVisibility(View.GONE);
                                                truenameRe.setVisibility(View.GONE);

                                                mobilephoneView.setTag(false);
                                                Log.e("[ZOZO]", "设置tag未false");

                                                truenameDivider.setVisibility(View.GONE);
                                                phomedivider.setVisibility(View.GONE);
                                            } else {
                                                mobilephoneLayout.setVisibility(View.VISIBLE);

                                                mobilephoneView.setTag(true);
                                                Log.e("[ZOZO]", "设置tag未true");
                                                truenameRe.setVisibility(View.VISIBLE);

                                                truenameDivider.setVisibility(View.VISIBLE);
                                                phomedivider.setVisibility(View.VISIBLE);

                                            }
                                            // A seemc of "0" hides the company and duty rows.
                                            // Otherwise the rows are re-shown only inside the
                                            // cache loop below.
                                            if (tcontact.seemc.equals("0")) {
                                                companyRe.setVisibility(View.GONE);
                                                dutyRe.setVisibility(View.GONE);
                                                dutyDivide.setVisibility(View.GONE);

                                            } else {
                                                MsgMgr manager = MsgMgr.instance(F2_FriendViewActivity.this);
                                                // Returning here ends the whole callback, so the
                                                // avatar update and the redraw after it are skipped
                                                // as well.
                                                if (!manager._bHasInited) { //未初始化则直接返回
                                                    return;
                                                }

                                                // Walks the cached contacts. The company and duty
                                                // rows become visible only when an entry gets past
                                                // the skip test; if none does, they keep their
                                                // current visibility.
                                                Iterator iter = manager._contactsDict.values().iterator();
                                                while (iter.hasNext()) {
                                                    TContact pTContact = (TContact) iter.next();
                                                    if (pTContact != null && pTContact.getRealCType() == DBConst.CT_FRIENDS || pTContact.getGlobalkey() != Login.instance().globalkey) {
                                                        continue;
                                                    }
                                                    Log.e("[ZOZO]", "JINGLAILE");
                                                    companyRe.setVisibility(View.VISIBLE);
                                                    dutyRe.setVisibility(View.VISIBLE);
                                                    dutyDivide.setVisibility(View.VISIBLE);
                                                }
                                            }

                                            //头像版本变化时先更新本地头像
                                            if (localverupdate != version) {
                                                Log.d("[ZOZO]", "用户头像更新");
                                                MsgMgr.instance(F2_FriendViewActivity.this).updateLocalAvatar(tcontact, new DBMgrCompletion() {
                                                            @Override
                                                            public void DBMgrCompletionHandler(DBCompletionResultType rt, Object obj, int retcode) {
                                                                // Copies the saved contact into curUser so that
                                                                // displayUserInfo, which reads only curUser and
                                                                // tcontact, shows the server values.
                                                                curUser.userFromTContact(tcontact);
                                                                displayUserInfo();
                                                            }
                                                        }
                                                );
                                            } else {
                                                Log.e("[ZOZO]", "用户更新");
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.remarklayout:
                remarklayout();
                break;
            case R.id.morearrow:
                // The detail screen gets the whole User under the same key this screen was opened
                // with.
                Intent itmore = new Intent(F2_FriendViewActivity.this, F4_UserInfoDetailActivity.class);
                Bundle bd = new Bundle();
                bd.putSerializable(EXTRA_CURUSER, curUser);
                itmore.putExtras(bd);
                startActivity(itmore);

                break;
            case R.id.mypublish:
                // The community and gallery screens receive only the globalkey (and, for the
                // gallery, the name), not the full User.
                Intent itmypublish = new Intent(F2_FriendViewActivity.this, HecommunityActivity.class);
                itmypublish.putExtra("globalkey", curUser.globalkey);
                startActivity(itmypublish);
                break;
            case R.id.gallery:
                Intent itgallery = new Intent(F2_FriendViewActivity.this, MyTweetActivity.class);
                itgallery.putExtra("globalkey", curUser.globalkey);
                itgallery.putExtra("name", curUser.name);
                startActivity(itgallery);
                break;
            case R.id.avatarView:
                // ClickSmallImage reads the ClickImageParam that displayUserInfo stored as the
                // avatar tag.
                ClickSmallImage clickImage = new ClickSmallImage(this);
                clickImage.onClick(v);
                break;
            case R.id.mobilephoneLayout:
                mobilephoneLayout();
                break;
            case R.id.memphoneView:
                memphoneView();
                break;
            case R.id.toolbar_send:
                toolbar_send();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the call/copy menu for the shown mobile number. It does nothing until a refresh has
     * tagged the view, or when seemp hid the number. Texts shorter than five characters, such as
     * an empty number, also open nothing.
     */
    void mobilephoneLayout() {

        Log.e("[ZOZO]", "我被点击中哈哈哈");
        Object ost = mobilephoneView.getTag();
        if (ost != null) {
            Log.e("[ZOZO]", "我不等于空");
            if ((boolean) ost) {
                // The number is captured once, so the dialog acts on the text shown when it
                // opened, even if a refresh changes the view later.
                final String phone = mobilephoneView.getText().toString();
                {
                    if (mobilephoneView.getText().length() >= 5) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setItems(R.array.user_phone_pop_menu, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Item 0 of user_phone_pop_menu calls the number and item 1 copies
                                // it and confirms with a toast; any other index does nothing.
                                if (which == 0) {
                                    Helper.callPhone(F2_FriendViewActivity.this, phone);
                                } else if (which == 1) {
                                    Helper.copy(F2_FriendViewActivity.this, phone);
                                    showButtomToast("已复制");
                                }
                            }
                        });
                        CustomDialog.dialogTitleLineColor(F2_FriendViewActivity.this, builder.show());
                    }
                }
            }
        }

    }

    /**
     * Same menu for the remark number, gated by the tag displayUserInfo sets: true only when
     * memophone is non-empty. The tag is read as a boolean, so it relies on displayUserInfo having
     * run.
     */
    void remarklayout() {
        boolean ost = (boolean) remarkView.getTag();
        if (ost) {
            final String phone = remarkView.getText().toString();
            {
                if (remarkView.getText().length() >= 5) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setItems(R.array.user_phone_pop_menu, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                Helper.callPhone(F2_FriendViewActivity.this, phone);
                            } else if (which == 1) {
                                Helper.copy(F2_FriendViewActivity.this, phone);
                                showButtomToast("已复制");
                            }
                        }
                    });
                    CustomDialog.dialogTitleLineColor(F2_FriendViewActivity.this, builder.show());
                }
            }
        }

    }

    /**
     * Opens the chat screen for this user. It reuses the id of the first cached P2P chat with
     * them, or passes -1 when no such chat is found.
     */
    void toolbar_send() {
        Log.d("[ZOZO]", "toolbar_send");
        long cid = -1;
        if (MsgMgr.instance(this)._chatsArray != null && MsgMgr.instance(this)._chatsArray.size() > 0) {
            for (XChatModel chat : MsgMgr.instance(this)._chatsArray) {
                if (chat.chattype != DBConst.CMT_P2P) {
                    continue;
                }
                if (chat.chatwith != curUser.globalkey) {
                    continue;
                }
                cid = chat.cid;
                break;
            }
        }

        Intent it = new Intent(this, C1_ChatActivity.class);
        it.putExtra("cid", cid);
        it.putExtra("chatwith", curUser.globalkey);
        it.putExtra("chattype", DBConst.CMT_P2P);
        startActivity(it);
    }

    /**
     * Builds the call/copy menu straight from curUser.memophone rather than from a view tag, with
     * the number prefixed to the menu title. It needs at least five characters.
     */
    void memphoneView() {
        if (curUser != null) {
            if (curUser.memophone != null && curUser.memophone.length() >= 5) {
                String title = curUser.memophone + getString(R.string.user_phonenum_menu_title);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(title);
                builder.setItems(R.array.user_phone_pop_menu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Helper.callPhone(F2_FriendViewActivity.this, curUser.memophone);
                        } else if (which == 1) {
                            Helper.copy(F2_FriendViewActivity.this, curUser.memophone);
                            showButtomToast("已复制");
                        }
                    }
                });

                CustomDialog.dialogTitleLineColor(this, builder.show());
            }
        }
    }


    /**
     * Lists the rooms in dataSource2. Each row shows the room's name, member count and present
     * text, and tapping a row opens that community.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = null;
            // The inflated row stores itself as its tag, so v is always the row view itself,
            // whether it is new or recycled.
            if (convertView == null) {
                convertView = (LinearLayout) LayoutInflater.from(F2_FriendViewActivity.this).inflate(R.layout.attenttionadapter2, null);
                v = convertView;
                convertView.setTag(v);
            } else {
                v = (View) convertView.getTag();
            }
            final Communityroom contentMap = dataSource2.get(position);

            String uri = contentMap.present;

            ImageView avatar = (ImageView) v.findViewById(R.id.avatar);
            TextView title = (TextView) v.findViewById(R.id.title);
            TextView industry = (TextView) v.findViewById(R.id.industry);
            TextView number = (TextView) v.findViewById(R.id.number);
            title.setText(contentMap.name);
            number.setText(contentMap.count + "人");
            industry.setText("" + contentMap.present);
            // The room's avatar value is turned into a full picture URL before loading; the loader
            // options used show no default image.
            String strUrl = WebMgr.composeRoomPicPath(contentMap.avatar);

            ImageLoader.getInstance().displayImage(strUrl, avatar, ImageLoadTool.optionsAvatarnodefault);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MsgMgr meg = MsgMgr.instance(F2_FriendViewActivity.this);
                    boolean bin = false;
                    // Checks whether the room is among the cached rooms in MsgMgr, meaning the
                    // user has joined it.
                    for (TChatRoom room : meg._roomsArray) {
                        if (room.getRoomid() == contentMap.roomid) {
                            bin = true;
                            break;
                        }
                    }

                    Intent it = new Intent(F2_FriendViewActivity.this, L0_CommunityActivity.class);
                    // The later putExtra calls with the same "type" key replace this boolean, so
                    // the screen receives the int 0 for a joined room and 1 otherwise.
                    it.putExtra("type", true);
                    it.putExtra("roomId", contentMap.roomid);
                    it.putExtra("rname", contentMap.name);
                    it.putExtra("creategk", contentMap.creategk);
                    it.putExtra("joinType", contentMap.jointype);
                    it.putExtra("allread", contentMap.allread);
                    if (bin) {
                        it.putExtra("type", 0);
                    } else {
                        it.putExtra("type", 1);
                    }
                    startActivity(it);
                }
            });

            // True only for the last row: with five rooms, position 4 gives 5 - 4 = 1 and calls
            // onPullloadMore.
            if (dataSource2.size() - position <= 1) {     //当你快要看到底部的时候
                onPullloadMore();
            }

            return convertView;
        }
    };


    /**
     * Required by HomeEventListListener; item clicks are not handled on this screen.
     */
    @Override
    public void onItemClick(int index, int status, String info) {
    }
}
