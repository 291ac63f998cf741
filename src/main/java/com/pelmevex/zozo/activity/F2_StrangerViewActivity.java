/*
 * Shows the profile of another user, handed in as a serialized User through the launching intent,
 * and keeps it current from the server. onCreate reads the user, and initView binds the views and
 * at once calls onRefresh. onRefresh asks MsgMgr for the user's basic info, re-reads the stored
 * contact, refreshes the avatar when its version changed, and then copies the contact into curUser
 * and redraws through displayUserInfo. Clicks on the toolbar, avatar and phone row all come back
 * through onClick. The methods share curUser and the isRefreshing flag.
 */
package com.pelmevex.zozo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.external.tagview.Tag;
import com.external.tagview.TagView;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.util.StringUtil;
import com.pelmevex.zozo.comdb.entity.TDepart;
import com.pelmevex.zozo.comdb.entity.TStaff;
import com.pelmevex.zozo.common.ClickSmallImage;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.db.entity.TContact;
import com.pelmevex.zozo.dialog.CustomDialog;
import com.pelmevex.zozo.interf.DBMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.message.XChatModel;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.User;
import com.pelmevex.zozo.view.AvatarCacheView;
import com.pelmevex.zozo.view.emoji.EmojiconTextView;

/**
 * The activity is its own refresh and click listener, so the swipe gesture and every clickable
 * view call back into this instance.
 */
public class F2_StrangerViewActivity  extends BackActivity
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Key for the serializable User that onCreate reads; toolbar_add passes the user on to the
     * next screen under the same literal.
     */
    public static final String EXTRA_CURUSER = "curUser";
    private String TAG = F2_StrangerViewActivity.class.getSimpleName();

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Stops onRefresh from starting a second fetch while one is pending; it is set before the
     * request and cleared only in the completion callback. It is separate from isRefreshing(),
     * which reports the spinner state.
     */
    private boolean isRefreshing = false;

    protected final boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    protected final void setRefreshing(boolean _refresh) {
        swipeRefreshLayout.setRefreshing(_refresh);
    }

    /**
     * Must run after setContentView and before the other refresh helpers, because those use
     * swipeRefreshLayout without a null check.
     */
    protected final void initRefreshLayout() {
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
    }

    /**
     * The only refresh helper that checks for null, so it alone is harmless before
     * initRefreshLayout.
     */
    protected final void disableRefreshing() {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setEnabled(false);
    }

    protected final void enableSwipeRefresh(boolean enable) {
        swipeRefreshLayout.setEnabled(enable);
    }

    /**
     * The profile on display; each successful refresh overwrites it in place through
     * userFromTContact, and it is passed on to the add-friend screen.
     */
    User curUser;

    ImageView sexView;
    ImageView levelView;
    TextView zozonumber;
    TextView jifenView;
    TextView gpslocation;
    AvatarCacheView avatarView;
    EmojiconTextView nameView;
    EmojiconTextView tagsView;
    TextView    comnameView;
    View        companylayout;
    TextView    realnameView;
    TextView    departnameView;
    RelativeLayout mobilephoneLayout;
    TextView    mobilephoneView;
    TextView    workidView;
    TextView    jobnameView;
    TextView    memphoneView;

    TagView  tag_supply;
    TagView  tag_need;
    TextView supplynovalue;
    TextView neednovalue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "f2_strangerViewActivity_info");
        setContentView(R.layout.f2_activity_stranger_view);

        Intent intent = getIntent();
        // onRefresh uses curUser.globalkey straight away through initView, so the caller must
        // supply this extra.
        curUser = (User)intent.getSerializableExtra(EXTRA_CURUSER);
        initView();
    }

    /**
     * Views are only bound here: displayUserInfo is called only from the refresh callbacks, so the
     * fields keep their layout defaults until a fetch succeeds.
     */
    public void initView() {
        getSupportActionBar().setTitle("详细资料");
        avatarView = (AvatarCacheView) findViewById(R.id.avatarView);
        nameView = (EmojiconTextView) findViewById(R.id.nameView);
        sexView = (ImageView) findViewById(R.id.sexView);
        zozonumber = (TextView) findViewById(R.id.zozonumber);
        levelView = (ImageView) findViewById(R.id.levelView);
        jifenView = (TextView) findViewById(R.id.jifenView);
        gpslocation = (TextView) findViewById(R.id.gpslocation);
        tagsView = (EmojiconTextView) findViewById(R.id.tagsView);

        companylayout = (View) findViewById(R.id.companylayout);
        comnameView = (TextView) findViewById(R.id.comnameView);
        realnameView = (TextView) findViewById(R.id.realnameView);
        departnameView = (TextView) findViewById(R.id.departnameView);
        mobilephoneView = (TextView) findViewById(R.id.mobilephoneView);
        workidView = (TextView) findViewById(R.id.workidView);
        jobnameView = (TextView) findViewById(R.id.jobnameView);
        memphoneView = (TextView) findViewById(R.id.memphoneView);

        tag_supply=(TagView)findViewById(R.id.tag_supply);
        tag_need=(TagView)findViewById(R.id.tag_need);
        supplynovalue=(TextView)findViewById(R.id.supplynovalue);
        neednovalue=(TextView)findViewById(R.id.neednovalue);

        mobilephoneLayout=(RelativeLayout)findViewById(R.id.mobilephoneLayout);

        // Both toolbar buttons share this activity as listener; onClick tells them apart by view
        // id.
        View addButton = (View) findViewById(R.id.toolbar_add);
        View sendButton = (View) findViewById(R.id.toolbar_send);

        avatarView.setOnClickListener(this);
        mobilephoneLayout.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        initRefreshLayout();
        onRefresh();
    }

    /**
     * Fills every view from curUser and runs again after each successful refresh, so the tag views
     * are cleared before they are rebuilt.
     */
    private void displayUserInfo() {
        if (curUser!=null)
        {
            avatarView.setAvatar(curUser.globalkey,curUser.avatar);
            nameView.setText(curUser.getDispName());
            // Any sex value other than SEX_BOY shows the girl icon.
            int sex = (curUser.sex==DBConst.SEX_BOY)?R.drawable.ic_sex_boy:R.drawable.ic_sex_girl;
            sexView.setImageResource(sex);
            zozonumber.setText(curUser.jxid);

            // Grades 2 to 6 pick their own icon; 1 and any other value fall back to the level-1
            // icon.
            int grade = R.drawable.user_level1;
            switch (curUser.grade)
            {
                case 2:
                    grade = R.drawable.user_level2;
                    break;
                case 3:
                    grade = R.drawable.user_level3;
                    break;
                case 4:
                    grade = R.drawable.user_level4;
                    break;
                case 5:
                    grade = R.drawable.user_level5;
                    break;
                case 6:
                    grade = R.drawable.user_level6;
                    break;
                case 1:
                default:
                    grade = R.drawable.user_level1;
                    break;
            }

            levelView.setImageResource(grade);
            jifenView.setText("100");

            // When the viewed user is the logged-in user, zero distance is shown instead of a
            // computed one.
            if (curUser.globalkey == Login.instance().globalkey) {
                gpslocation.setText("0米 | 刚刚");
            }else{
                // A zero latitude and longitude on either the viewed user or the current location
                // counts as unknown, so the location text is left empty.
                if ((curUser.latitude==0&&curUser.longitude==0)||
                        (SettingMgr.instance(F2_StrangerViewActivity.this).currentLocation.latitude==0&&
                                SettingMgr.instance(F2_StrangerViewActivity.this).currentLocation.longitude==0))
                    gpslocation.setText("");
                else {
                    //距离转换
                    float distanceval = AMapUtils.calculateLineDistance(new LatLng(curUser.latitude, curUser.longitude), SettingMgr.instance(F2_StrangerViewActivity.this).currentLocation);
                    // calculateLineDistance returns metres. Under 1000 the value is truncated to
                    // whole metres, e.g. 742.6 gives "742米"; otherwise it is shown in kilometres
                    // with one decimal, e.g. 2345 gives "2.3公里".
                    String distance = "";
                    if (distanceval < 1000) {
                        distance = (int) distanceval + "米";
                    } else {
                        distance = String.format("%.1f公里", (distanceval / 1000));
                    }
                    //时间显示
                    String timeinfo = "";
                    // v is the age of the location fix in seconds. Up to 60 counts as just now, up
                    // to 3600 as whole minutes (150 gives "2分钟前"), up to 86400 as hours, up to
                    // three days as days, and anything older gets a fixed text. A locationtime in
                    // the future makes v negative, which lands in the first bucket.
                    long v = System.currentTimeMillis() / 1000 - curUser.locationtime;
                    if (v <= 60)
                        timeinfo = "刚刚";
                    else if (v > 60 && v <= 3600)
                        timeinfo = (int) (v / 60) + "分钟前";
                    else if (v > 3600 && v <= 86400)
                        timeinfo = (int) (v / 3600) + "小时前";
                    else if (v > 86400 && v <= 86400 * 3)
                        timeinfo = (int) (v / 86400) + "天前";
                    else
                        timeinfo = "3天以上";

                    gpslocation.setText(distance + " | " + timeinfo);
                }
            }

            // Placeholder shown in every profile field that has no value.
            String novalue = this.getString(R.string.setting_novalue);

            if((curUser.tags!=null)&&(curUser.tags.length()>0)) {
                tagsView.setText(curUser.tags);
            }else{
                tagsView.setText(novalue);
            }

            // The company block appears only when the logged-in user has a company (comid > 0) and
            // the viewed user is found among its staff; otherwise it is hidden.
            if((Login.instance().getCompany().comid>0))
            {
                TStaff staff = Login.instance().getCompany().queryAStaff(curUser.globalkey);
                if (staff!=null)
                {
                    companylayout.setVisibility(View.VISIBLE);
                    String comname = Login.instance().getCompany().comname;
                    if (StringUtil.isValid(comname))
                        comnameView.setText(comname);
                    else
                        comnameView.setText(novalue);

                    if(StringUtil.isValid(staff.getName()))
                        realnameView.setText(staff.getName());
                    else
                        realnameView.setText(novalue);

                    // The department is looked up through the staff record's fid.
                    TDepart dep = Login.instance().getCompany().queryADepart(staff.getFid());
                    if(StringUtil.isValid(dep.getName()))
                        departnameView.setText(dep.getName());
                    else
                        departnameView.setText(novalue);

                    if(StringUtil.isValid(staff.getZhiwu()))
                        jobnameView.setText(staff.getZhiwu());
                    else
                        jobnameView.setText(novalue);

                    // The Boolean tag on mobilephoneView is what mobilephoneLayout reads to decide
                    // whether to offer the call and copy menu; a hidden number stores true and a
                    // visible one false.
                    if(StringUtil.isValid(staff.getPhone()))
                    {
                        if (staff.getHide()) {//隐藏手机号码
                            mobilephoneView.setTag(true);
                            mobilephoneView.setText("对方已隐藏");
                        }else{
                            mobilephoneView.setTag(false);
                            mobilephoneView.setText(staff.getPhone());
                        }
                    }
                    else
                        mobilephoneView.setText(novalue);

                    if(StringUtil.isValid(staff.getTelephone()))
                        memphoneView.setText(staff.getTelephone());
                    else
                        memphoneView.setText(novalue);

                    if(StringUtil.isValid(staff.getWorkid()))
                        workidView.setText(staff.getWorkid());
                    else
                        workidView.setText(novalue);
                }else{
                    companylayout.setVisibility(View.GONE);
                }
            }else {
                companylayout.setVisibility(View.GONE);
            }

            //供应
            tag_supply.removeAllTags();
            // Supply entries come as one string separated by the literal "}@$", with } and $
            // escaped for the regex. "A}@$B}@$" splits into ["A","B"] because split drops trailing
            // empties, while "}@$A" gives ["","A"], and the empty piece is skipped below.
            if((curUser.supplys!=null)&&(curUser.supplys.length()>0)){
                String[] supply =curUser.supplys.split("\\}@\\$");
                if (supply!=null&&supply.length>0){
                    for (int i=0;i<supply.length;i++){
                        if(supply[i].length()==0) continue;
                        // Every tag gets the same style: a 1-pixel border, radius 20, and text and
                        // border colours from resources.
                        Tag tag1 = new Tag(supply[i]);
                        tag1.layoutBorderSize = 1;
                        tag1.radius=20f;
                        tag1.tagTextColor=getResources().getColor(R.color.menu_sub_color);
                        tag1.layoutBorderColor=getResources().getColor(R.color.menu_sub_color);
                        tag1.layoutColor =getResources().getColor(R.color.white);
                        tag1.layoutColorPress=getResources().getColor(R.color.font_black_content_disabled);
                        tag_supply.addTag(tag1);
                    }

                }
            }
            // Visibility depends on how many tags were actually added, so a string made only of
            // separators still shows the placeholder.
            if(tag_supply.getTags().size()>0){
                tag_supply.setVisibility(View.VISIBLE);
                supplynovalue.setVisibility(View.GONE);
            }else{
                tag_supply.setVisibility(View.GONE);
                supplynovalue.setVisibility(View.VISIBLE);
            }
            //需求
            tag_need.removeAllTags();
            // Needs are parsed the same way as supplies; the local array reuses the name supply
            // but fills tag_need.
            if((curUser.needs!=null)&&(curUser.needs.length()>0)){
                String[] supply =curUser.needs.split("\\}@\\$");
                if (supply!=null&&supply.length>0){
                    for (int i=0;i<supply.length;i++){
                        if(supply[i].length()==0) continue;
                        Tag tag1 = new Tag(supply[i]);
                        tag1.layoutBorderSize = 1;
                        tag1.radius=20f;
                        tag1.tagTextColor=getResources().getColor(R.color.menu_sub_color);
                        tag1.layoutBorderColor=getResources().getColor(R.color.menu_sub_color);
                        tag1.layoutColor =getResources().getColor(R.color.white);
                        tag1.layoutColorPress=getResources().getColor(R.color.font_black_content_disabled);
                        tag_need.addTag(tag1);
                    }

                }
            }
            if(tag_need.getTags().size()>0){
                tag_need.setVisibility(View.VISIBLE);
                neednovalue.setVisibility(View.GONE);
            }else{
                tag_need.setVisibility(View.GONE);
                neednovalue.setVisibility(View.VISIBLE);
            }
        }
        String filename = "file://"+ MsgMgr.instance(F2_StrangerViewActivity.this).getLocalAvatarPath(curUser.globalkey);
        ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(filename);
        avatarView.setTag(param);
    }

    /**
     * Called once from initView and again on each swipe gesture; the isRefreshing guard drops
     * calls made while a fetch is pending.
     */
    @Override
    public void onRefresh() {
        if (isRefreshing) return;
        isRefreshing = true;

        // Avatar version of the locally stored contact before the fetch; it stays 0 when no
        // contact is stored.
        long oldVer=0;
        //查询本地联系人的头像版本
        TContact contact = MsgMgr.instance(F2_StrangerViewActivity.this).queryAContact(curUser.globalkey);
        if (contact!=null) {
            // Masking with ~0xffff clears the low 16 bits so only the upper bits are compared,
            // e.g. 0x30005 becomes 0x30000.
            oldVer =contact.getVer() & (~0xffff);
        }

        // Final copy so the anonymous callback below can capture it.
        final long avatarOldVer = oldVer;
        //请求用户基本信息
        MsgMgr.instance(this).fetchStrangerBasicInfo(curUser.globalkey, new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBCompletionResultType finished, Object result, int returnValue) {
                // The flag and spinner are reset whatever the result, so a failed fetch can be
                // retried by swiping again.
                isRefreshing = false;
                F2_StrangerViewActivity.this.swipeRefreshLayout.setRefreshing(false);
                // On success the contact is re-read from MsgMgr rather than taken from the
                // callback's result object.
                if (finished == DBCompletionResultType.DCRT_YES) {

                    //更新用户信息
                    final TContact t= MsgMgr.instance(F2_StrangerViewActivity.this).queryAContact(curUser.globalkey);
                    if (t!=null)
                    {
                        //通过版本高位的变化来判断头像是否已经更新
                        long newVer = t.getVer() & (~0xffff);
                        // When the upper version bits differ, the redraw waits for
                        // updateLocalAvatar's completion and runs whatever that completion
                        // reports; otherwise it redraws at once.
                        if (avatarOldVer != newVer ) {
                            //更新头像，并且更新用户信息
                            Log.d("[ZOZO]","用户头像更新");
                            //进行头像请求
                            MsgMgr.instance(F2_StrangerViewActivity.this).updateLocalAvatar(t, new DBMgrCompletion() {
                                @Override
                                public void DBMgrCompletionHandler(DBCompletionResultType finished, Object result, int returnValue) {
                                    Log.d("[ZOZO]","用户头像更新 --> 用户更新");
                                    curUser.userFromTContact(t);
                                    displayUserInfo();
                                }
                            });
                        } else {
                            //刷新界面显示
                            Log.d("[ZOZO]","用户更新");
                            curUser.userFromTContact(t);
                            displayUserInfo();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the four clickable views registered in initView.
        switch (v.getId()) {
            case R.id.toolbar_send:
                toolbar_send();
                break;
            case R.id.toolbar_add:
                toolbar_add();
                break;
            case R.id.avatarView:
                new ClickSmallImage(this).onClick(v);
                break;
            case R.id.mobilephoneLayout:
                mobilephoneLayout();
                break;
        }
    }

    /**
     * Acts only when the phone tag is false, meaning a visible number; a null tag or true does
     * nothing. Text shorter than five characters is ignored too. Menu item 0 dials and item 1
     * copies the number and shows a toast.
     */
    void mobilephoneLayout() {
        Boolean hide = (Boolean)mobilephoneView.getTag();
        if (hide != null&&!hide)
        {
            final String phone=mobilephoneView.getText().toString();
            if (mobilephoneView.getText().length()>=5) {
                String title = phone+ getString(R.string.user_phonenum_menu_title);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(title);
                builder.setItems(R.array.user_phone_pop_menu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case 0: {//呼叫
                                Helper.callPhone(F2_StrangerViewActivity.this, phone);
                                break;
                            }
                            case 1: {//复制
                                Helper.copy(F2_StrangerViewActivity.this, phone);
                                F2_StrangerViewActivity.this.showButtomToast("已复制");
                                break;
                            }
                        }
                    }
                });
                // show() returns the dialog, which CustomDialog then restyles with the title line
                // colour.
                CustomDialog.dialogTitleLineColor(this, builder.show());
            }
        }
    }

    /**
     * Looks through MsgMgr's chat list for an existing one-to-one chat with this user and passes
     * its cid, or -1 when none is found, to C1_ChatActivity together with the partner key and chat
     * type.
     */
    void toolbar_send() {
        long cid =-1;
        if(MsgMgr.instance(F2_StrangerViewActivity.this)._chatsArray != null && MsgMgr.instance(F2_StrangerViewActivity.this)._chatsArray.size()>0) {
            for (XChatModel chat : MsgMgr.instance(F2_StrangerViewActivity.this)._chatsArray) {
                if ( chat.chattype == DBConst.CMT_P2P && chat.chatwith == curUser.globalkey ) {
                    cid = chat.cid;
                    break;
                }
            }
        }
        Intent intent = new Intent(F2_StrangerViewActivity.this, C1_ChatActivity.class);
        intent.putExtra("cid",cid);
        intent.putExtra("chatwith", curUser.globalkey);
        intent.putExtra("chattype", DBConst.CMT_P2P);
        startActivity(intent);
    }

    /**
     * Opens D2_2_AuthFriendActivity with the current, possibly refreshed, user serialized under
     * "curUser".
     */
    void toolbar_add() {
        Intent intent = new Intent(this, D2_2_AuthFriendActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("curUser", curUser);
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
