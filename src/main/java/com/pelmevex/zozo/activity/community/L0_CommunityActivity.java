/*
 * Shows one community room as four swipeable tab pages (post feed, room chat, member list, group
 * information), each page being a child activity started through a LocalActivityManager, with its
 * window view placed in the pager. onCreate reads the room details from the launching intent,
 * passes them on to each child, binds the adapter and tab strip, and then starts a chain of
 * runtime permission prompts: checkReadStorage, then photo, then sendLocation. Results of
 * activities started from the pages come back to this host, and onActivityResult forwards each one
 * to the child of the page currently shown. The pages live in pageList, which the inner adapter
 * reads by position together with tabtitles.
 */
package com.pelmevex.zozo.activity.community;

import android.Manifest;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.room.C11_1_1_GroupInformationActivity;
import com.pelmevex.zozo.interf.SendRooomTweetListener;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.message.XChatModel;
import com.pelmevex.zozo.model.Community.Post;
import com.pelmevex.zozo.view.TitleBar;

import java.util.ArrayList;

public class L0_CommunityActivity extends BaseActivity {

    public static final String Result_type = "type";
    /**
     * Request codes checked in onActivityResult: RESULT_SEND and RESULT_EDIT_TWEET are handled for
     * the post page, and RESULT_INTEREST for the group information page.
     */
    public static final int RESULT_SEND = 1005;
    public static final int RESULT_EDIT_TWEET = 1006;
    protected static final int RESULT_REQUEST_QEURY_LOCATION = 1002;
    public static final int RESULT_INTEREST = 0X1D3;

    /**
     * These are filled from the launching intent in onCreate; when an extra is absent, type and
     * roomid stay 0 and joinType and allread become 9.
     */
    private int type = 0;
    public long roomid = 0L;
    private String rname;
    private long createGk;
    private int joinType;
    private int allread;

    private ViewPager viewPager;
    private SmartTabLayout viewPagerTab;
    private FuncPagerAdapter pagerAdapter;
    /**
     * The insertion order fixes the page index: 0 is posts ("A"), 1 is chat ("B"), 2 is members
     * ("C") and 3 is group information ("D"); onActivityResult relies on indices 0 and 1 matching
     * "A" and "B".
     */
    private ArrayList<View> pageList;
    /**
     * getPageTitle indexes this list by page position, so the string array it is copied from needs
     * at least as many entries as pageList has pages.
     */
    private ArrayList<String> tabtitles = new ArrayList<String>();

    private LinearLayout joincommunity;
    /**
     * Created with single mode on, so the manager keeps only one child resumed at a time; all four
     * children still stay alive under their ids.
     */
    private LocalActivityManager manager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l0_activity_community);

        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        roomid = intent.getLongExtra("roomId", 0);
        rname = intent.getStringExtra("rname");
        createGk = intent.getLongExtra("creategk", 0);
        joinType = intent.getIntExtra("joinType", 9);
        allread = intent.getIntExtra("allread", 9);
        Log.d("[ZOZO]","L0_CommunityActivity roomid=" + roomid + " createGk=" + createGk + " allread=" + allread);

        initTitleBar(rname);

        viewPager = (ViewPager)findViewById(R.id.pager);
        viewPagerTab = (SmartTabLayout)findViewById(R.id.viewpagertab);
        pageList = new ArrayList<View>();
        manager = new LocalActivityManager(this, true);
        // This has to run before any child is started, because it hands the saved state to the
        // manager so the children can restore theirs.
        manager.dispatchCreate(savedInstanceState);

        Intent tweetIntent = new Intent(this, L0_TweetActivity.class);
        tweetIntent.putExtra("roomId", roomid);
        tweetIntent.putExtra("type", type);
        tweetIntent.putExtra("name", rname);
        tweetIntent.putExtra("creategk", createGk);
        tweetIntent.putExtra("joinType", joinType);
        tweetIntent.putExtra("allread", allread);
        // The ids "A" to "D" are the keys later passed to manager.getActivity to reach each child.
        pageList.add(getView("A", tweetIntent));

        Intent chatIntent = new Intent(this, L2_RoomChatActivity.class);
        // Stays -1 when no chat matches. Otherwise the first room-chat (CMT_P2Q) entry in MsgMgr
        // whose chatwith equals roomid supplies its cid: for roomid 42 with chats [(P2Q, 7), (P2Q,
        // 42, cid 5)], cid 5 is passed.
        long tmp_cid = -1;
        if (MsgMgr.instance(this)._chatsArray!=null&&MsgMgr.instance(this)._chatsArray.size()>0){
            for (XChatModel chat : MsgMgr.instance(this)._chatsArray){
                if(chat.chattype != DBConst.CMT_P2Q) continue;
                if(chat.chatwith == roomid){
                    tmp_cid = chat.cid;
                    break;
                }
            }
        }
        chatIntent.putExtra("cid", tmp_cid);
        chatIntent.putExtra("chatwith", roomid);
        chatIntent.putExtra("chattype", DBConst.CMT_P2Q);
        chatIntent.putExtra("type", type);
        chatIntent.putExtra("name", rname);
        chatIntent.putExtra("creategk", createGk);
        chatIntent.putExtra("joinType", joinType);
        pageList.add(getView("B", chatIntent));

        Intent memberIntent = new Intent(this, L0_MemberActivity.class);
        memberIntent.putExtra("roomId", roomid);
        memberIntent.putExtra("type", type);
        memberIntent.putExtra("name", rname);
        memberIntent.putExtra("creategk", createGk);
        memberIntent.putExtra("joinType", joinType);
        pageList.add(getView("C", memberIntent));

        // This child reads the room id under the lower-case key "roomid", unlike the other three
        // pages.
        Intent interestIntent = new Intent(this, C11_1_1_GroupInformationActivity.class);
        interestIntent.putExtra("roomid", roomid);
        interestIntent.putExtra("type", type);
        interestIntent.putExtra("name", rname);
        intent.putExtra("action", false);
        interestIntent.putExtra("creategk", createGk);
        interestIntent.putExtra("joinType", joinType);
        pageList.add(getView("D", interestIntent));

        pagerAdapter = new FuncPagerAdapter();
        //Tab titles are stored in the string array
        String[] tabNames = getResources().getStringArray(R.array.community_tabname);
        // The titles go into tabtitles before the adapter is attached, so the tab strip finds a
        // title for each page when it builds its tabs.
        Log.d("[ZOZO]", "TABS = " + tabNames.length);
        for (int i = 0; i < tabNames.length; i++) {
            tabtitles.add(tabNames[i]);
        }

        // setViewPager builds one tab per page from the adapter's titles, so the adapter has to be
        // set first.
        viewPager.setAdapter(pagerAdapter);
        viewPagerTab.setViewPager(viewPager);
        // Three permission prompts are raised in turn, each with its own request code: 300 for
        // storage and audio, 100 for storage and camera, 200 for fine location. The platform drops
        // a request made while another is pending, so each step starts the next once it is
        // answered (onRequestPermissionsResult), cancelled, or has nothing to ask.
        checkReadStorage();
    }

    /**
     * Sets up the title bar with the room name as its title; the back image and text finish this
     * activity, which also tears down the child pages.
     */
    private void initTitleBar(String rname) {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftImageResource(R.drawable.title_back);
        titleBar.setLeftText("返回");//left text
        titleBar.setLeftTextColor(Color.WHITE); //left text color
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle(rname);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setDividerColor(Color.GRAY);

        titleBar.setActionTextColor(Color.WHITE);
        titleBar.addAction(new TitleBar.TextAction("") {
            @Override
            public void performAction(View view) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this activity's own teardown, the chat child registered under "B" is given an
        // explicit onDestroy call.
        Log.d("[ZOZO]","L0_CommunityActivityonDestroy");
        ((L2_RoomChatActivity)manager.getActivity("B")).onDestroy();
    }

    /**
     * Starts the child activity under the given id and uses its window's decor view as the page
     * content.
     */
    private View getView(String id, Intent intent) {
        return manager.startActivity(id, intent).getDecorView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routing depends only on the visible page. On page 0, RESULT_SEND with RESULT_OK hands
        // the Post from the "DATA" extra to the post child, and RESULT_EDIT_TWEET hands it a new
        // empty Post. On page 1, every result goes to the chat child. On pages 2 and 3, only
        // RESULT_INTEREST with non-null data reaches the group child; anything else is dropped.
        // For example, a RESULT_SEND arriving while the chat page is shown goes to the chat child.
        int idx = viewPager.getCurrentItem();
        Log.d("[ZOZO]","L0_CommunityActivity onActivityResult idx=" + idx + " requestCode=" + requestCode + " resultCode=" + resultCode);
        if(idx == 0) {
            if(requestCode == RESULT_SEND) {
                if(resultCode == RESULT_OK){
                    Post post = (Post)data.getSerializableExtra("DATA");
                    ((SendRooomTweetListener)manager.getActivity("A")).sendTweetClicked(post);
                }
            } else if(requestCode == RESULT_EDIT_TWEET) {
                if(resultCode == RESULT_OK){
                    Post post = new Post();
                    ((SendRooomTweetListener)manager.getActivity("A")).sendTweetClicked(post);
                }
            }
        } else if(idx == 1) {
            ((L2_RoomChatActivity)manager.getActivity("B")).onActivityResult(requestCode, resultCode, data);
        } else if(requestCode == RESULT_INTEREST && data != null){
            ((C11_1_1_GroupInformationActivity)manager.getActivity("D")).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * First step of the permission chain. Below API 23 nothing is asked and the later steps are
     * not reached, since install-time permissions apply; when both storage and audio are already
     * granted it moves straight on to photo.
     */
    protected void checkReadStorage() {
        if (Build.VERSION.SDK_INT >= 23) {
            //判断权限
            if (ContextCompat.checkSelfPermission(L0_CommunityActivity.this, Manifest.permission
                    .READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(L0_CommunityActivity.this, Manifest
                    .permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
            //没有权限
            {
                // The rationale check is true only after an earlier denial. In that case the
                // reason is explained first, and "取消" closes the dialog without requesting.
                if (ActivityCompat.shouldShowRequestPermissionRationale(L0_CommunityActivity
                        .this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        || ActivityCompat.shouldShowRequestPermissionRationale(L0_CommunityActivity
                        .this, Manifest.permission.RECORD_AUDIO)) {
                    // The first listener belongs to "开启" and asks for the permissions; the second
                    // belongs to "取消" and skips on to the camera step so the chain still advances.
                    showDialog("权限提示", "聊天需要开启读取文件的权限,否则不能使用发送图片、录音等功能", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed before the system prompt appears, so the two
                            // are never shown together.
                            L0_CommunityActivity.super.cancelAlertDialog();
                            ActivityCompat.requestPermissions(L0_CommunityActivity.this, new String[]
                                    {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest
                                            .permission.RECORD_AUDIO}, 300);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            L0_CommunityActivity.super.cancelAlertDialog();
                            photo();
                        }
                    }, "开启", "取消");
                } else {
                    //申请权限
                    ActivityCompat.requestPermissions(L0_CommunityActivity.this, new String[]
                            {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission
                                    .RECORD_AUDIO}, 300);
                }
            } else {
                photo();
            }
        }
    }
    //相机权限申请
    public void photo(){
        //       if 语句判断用户是否为6.0以上的手机
        if (Build.VERSION.SDK_INT >= 23) {
            //判断权限
            if (ContextCompat.checkSelfPermission(L0_CommunityActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(L0_CommunityActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                //没有权限
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale(L0_CommunityActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        || ActivityCompat.shouldShowRequestPermissionRationale(L0_CommunityActivity.this, Manifest.permission.CAMERA)) {
                    showDialog("权限提示", "使用相机需要获取访问权限，否则不能用拍摄功能", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            L0_CommunityActivity.super.cancelAlertDialog();
                            ActivityCompat.requestPermissions(L0_CommunityActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            L0_CommunityActivity.super.cancelAlertDialog();
                            sendLocation();
                        }
                    }, "开启", "取消");
                } else {
                    //申请权限
                    ActivityCompat.requestPermissions(L0_CommunityActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
                }
            } else {
                sendLocation();
            }
        }
    }
    /**
     * Last step: asks only for fine location under code 200. Nothing follows it, so its "取消"
     * button just closes the dialog and an answer to code 200 is not acted on.
     */
    protected void sendLocation(){
        if (Build.VERSION.SDK_INT >= 23) {
            //判断权限
            if (ContextCompat.checkSelfPermission(L0_CommunityActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            //没有权限
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showDialog("权限提示", "发送位置需要开启定位的权限,否则不能使用发送位置功能", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            L0_CommunityActivity.super.cancelAlertDialog();
                            ActivityCompat.requestPermissions(L0_CommunityActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 200);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            L0_CommunityActivity.super.cancelAlertDialog();

                        }
                    }, "开启", "取消");
                } else {
                    //申请权限
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 200);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted or not, an answer starts the next prompt; no step asks its own again.
        if (requestCode == 300) {
            photo();
        } else if (requestCode == 100) {
            sendLocation();
        }
    }

    /**
     * The pages are views built up front, so each view serves as its own page key. instantiateItem
     * adds the stored view to the container and returns it, and destroyItem only removes it from
     * the container while pageList keeps it for the next time the page is shown.
     */
    private class FuncPagerAdapter extends PagerAdapter {

        private int mChildCount = 0;
        private int mIDBase = 0;

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager)container).removeView(pageList.get(position));
        }

        @Override
        public int getCount() {
            return pageList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager)container).addView(pageList.get(position));
            Log.e("[ZOZO]", "POSITION" + position);
            return pageList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabtitles.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // An identity comparison is enough because instantiateItem returns the very view it
            // added.
            return arg0 == arg1;
        }
    }
}
