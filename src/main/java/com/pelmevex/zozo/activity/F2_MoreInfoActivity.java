/*
 * Shows a settings screen for one contact, passed in as a serialized User, where the user can edit
 * its memo and group, toggle the blacklist, clear the chat, report, remove the friend and, for
 * some logged-in accounts, set the contact's status. onCreate reads the intent extras, and
 * initView then fills the views from that User, from the local contact store in MsgMgr and from a
 * server fetch of relation flags. Each action either opens another activity for a result, which
 * onActivityResult turns into a changeMemo or changeGroup request, or sends a WebMgr request
 * directly. Replies arrive in WebMgrCompletion.parseJson, where req_id 0 with status 1 counts as
 * success, and only then are curUser, the local contact and the labels updated. curUser is shared
 * by nearly every method and must be non-null when initView runs.
 */
package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.room.BackGroundRoomActivity;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.db.entity.TContact;
import com.pelmevex.zozo.db.entity.TContactsGroup;
import com.pelmevex.zozo.event.MsgMgrEvent;
import com.pelmevex.zozo.interf.DBMgrCompletion;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.message.XChatModel;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.User;
import com.pelmevex.zozo.view.AvatarCacheView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Handles all clicks itself through onClick, which dispatches on the view id to one method per
 * row.
 */
public class F2_MoreInfoActivity extends BackActivity implements View.OnClickListener{
    private static String TAG = "F2_MoreInfoActivity";

    /**
     * Intent extra keys: callers put the User under EXTRA_CURUSER and a boolean under
     * EXTRA_FRIEND, and a missing friend flag reads as false.
     */
    public static String EXTRA_FRIEND = "friend";
    public static String EXTRA_CURUSER = "curUser";
    /**
     * Request code for the chat background picker; it stays distinct from the memo and group codes
     * (1001 and 1002) that onActivityResult checks.
     */
    public static final int RESULT_BACKGROUD = 1000;

    AvatarCacheView avatar;
    TextView nameTextView;
    TextView memoView;
    TextView groupname;
    LinearLayout beizhuli;
    LinearLayout fenzhuli;
    TextView stopstatus;
    LinearLayout stopwho;
    User curUser;
    boolean friend;

    private TextView tv_protect;

    /**
     * onActivityResult compares requestCode against these to tell the memo editor's result from
     * the group selector's.
     */
    private final int RESULT_REQUEST_DOMEMO     = 1001;
    private final int RESULT_REQUEST_SELGROUP   = 1002;

    CheckBox noseemyshowcheck, noseehisshowcheck, msgmutecheck, blacklistcheck;
    /**
     * Local toggle states, each flipped by its own method; bblacklist is also overwritten from
     * server replies in requstlimits and addBlacklist.
     */
    private boolean bmyshowcheck;
    private boolean bhisshowcheck;
    private boolean bmsgmute;
    private boolean bblacklist;
    FrameLayout actions_layout;

    /**
     * Raw flags from the fetchpersonauth reply; only isblack drives the UI, and all four stay 0
     * until a status 1 reply arrives.
     */
    private int isblack = 0, ismsgnoalert = 0, notseemytweet = 0, notseehistweet = 0;

    /******** 分组选择 *******/
    private ArrayList<TContactsGroup> groupDataSource = new ArrayList<TContactsGroup>();
    /**
     * Row in groupDataSource of the contact's current group, handed to the group selector as its
     * first selection; it stays 0 when no group matches or the contact is protected.
     */
    private int groupSelRow = 0;
    /******** 分组选择 end *******/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.e(TAG, "per_guys_info_activity");

        setContentView(R.layout.f2_activity_more_info);
        
        Intent intent = getIntent();
        // Extras are read before initView because initView dereferences curUser right away.
        curUser = (User) intent.getSerializableExtra(EXTRA_CURUSER);
        friend = intent.getBooleanExtra(EXTRA_FRIEND, false);

        initView();
    }

    public void initView() {
        findViewById(R.id.domemo).setOnClickListener(this);
        findViewById(R.id.groupinfo).setOnClickListener(this);
        findViewById(R.id.chatbg).setOnClickListener(this);
        findViewById(R.id.asrsetting).setOnClickListener(this);
        findViewById(R.id.clearchat).setOnClickListener(this);
        findViewById(R.id.report).setOnClickListener(this);
        findViewById(R.id.toolbar_remove).setOnClickListener(this);
        findViewById(R.id.ll_start_gorup_chat).setOnClickListener(this);
        findViewById(R.id.blacklistcheck).setOnClickListener(this);
        findViewById(R.id.stopwho).setOnClickListener(this);

        groupname = (TextView) findViewById(R.id.groupname);
        beizhuli = (LinearLayout) findViewById(R.id.beizhuli);
        fenzhuli = (LinearLayout) findViewById(R.id.fenzhuli);

        avatar = (AvatarCacheView) findViewById(R.id.avatar);
        memoView = (TextView) findViewById(R.id.memoView);
        stopstatus = (TextView) findViewById(R.id.stopstatus);
        stopwho = (LinearLayout) findViewById(R.id.stopwho);

        actions_layout = (FrameLayout) findViewById(R.id.actions_layout);
        noseemyshowcheck = (CheckBox) findViewById(R.id.noseemyshowcheck);
        noseehisshowcheck = (CheckBox) findViewById(R.id.noseehisshowcheck);
        msgmutecheck = (CheckBox) findViewById(R.id.msgmutecheck);
        blacklistcheck = (CheckBox) findViewById(R.id.blacklistcheck);
        nameTextView = (TextView) findViewById(R.id.nameTextView);

        // The memo, group and action rows are made visible only for a contact found locally with
        // the friend type; in every other case they keep the visibility set by the layout.
        TContact con = MsgMgr.instance(this).queryAContact(curUser.globalkey);
        if (con != null) {
            switch (con.getRealCType()) {
            case DBConst.CT_FRIENDS:
                // contact type 2 shows memo, group and action rows
                beizhuli.setVisibility(View.VISIBLE);
                fenzhuli.setVisibility(View.VISIBLE);
                actions_layout.setVisibility(View.VISIBLE);
                break;
            default:

                break;
            }
        }

        // Fills groupDataSource with the selectable groups; both the name lookup below and
        // changeGroup search this list by gtype.
        MsgMgr.instance(this).loadCanSelectContactsGroup(groupDataSource);
        String gname = null;
        tv_protect = (TextView) findViewById(R.id.tv_protect);
        if (curUser != null) {
            // gtype 40..240 are protected groups
            if (curUser.gtype >= DBConst.FGT_SECRET_1 && curUser.gtype <= DBConst.FGT_SECRET_END) {
                tv_protect.setText(getString(R.string.pwdsafe_quxiaobaohu));
            }
            else {

                tv_protect.setText(getString(R.string.pwdsafe_fenzu));

                for (int i = 0; i < groupDataSource.size(); i++) {
                    TContactsGroup r = groupDataSource.get(i);
                    if (r.getGtype() == curUser.gtype) {
                        gname = r.getName();
                        groupSelRow = i;
                        break;
                    }
                }
            }

            // When no group matched, gname is still null here and is turned into an empty string
            // before it reaches the label.
            gname = gname == null ? "" : gname;
            groupname.setText(gname);
            memoView.setText(curUser.memophone);
        }

        // Starts the asynchronous fetch of relation flags; the blacklist box is only synced with
        // the server once that reply arrives.
        requstlimits(curUser.globalkey);
        avatar.setAvatar(curUser.globalkey, curUser.avatar);
        nameTextView.setText(curUser.name);
        // The status row is shown only when the logged-in user's key is below 10000.
        if (Login.instance().curLoginUser.globalkey < 10000) {
            stopwho.setVisibility(View.VISIBLE);
        }

        Log.e("[ZOZO]", "curUser.status"+curUser.status);
        // Statuses 0, 2 and 3 each set a label; any other value leaves the text from the layout.
        if (curUser.status == 0) {
            stopstatus.setText("正常");
        } else if (curUser.status == 2) {
            stopstatus.setText("禁言");
        } else if (curUser.status == 3) {
            stopstatus.setText("禁用");
        }
    }

    /**
     * Asks for confirmation first; the positive button closes the dialog and then sends the delete
     * request, while cancel does nothing more.
     */
    void toolbar_remove() {
        if (curUser != null) {
            showDialog( getString(R.string.dlg_title_hint),
                    getString(R.string.user_remove_hint),
                    new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    F2_MoreInfoActivity.super.cancelAlertDialog();
                    removeFriend(curUser.globalkey);
                }
            }, null,getString(R.string.btn_user_remove), getString(R.string.btn_dialog_cancel));
        }

    }

    void avatar() {
        Helper.gotoUserInfo(curUser.globalkey, this, false);
    }

    /**
     * Null memo fields are passed as empty strings so the memo editor always gets both extras;
     * onActivityResult reads the contact key back from the result's globalkey extra.
     */
    void domemo() {
        if (curUser != null) {
            String memo = curUser.memo;
            String memophone = curUser.memophone;
            memo = memo == null ? "" : memo;
            memophone = memophone == null ? "" : memophone;

            Intent intent = new Intent(this, D6_MemoActivity.class);
            intent.putExtra("memovalue", memo);
            intent.putExtra("memophonevalue", memophone);
            intent.putExtra("gk", curUser.globalkey);
            startActivityForResult(intent, RESULT_REQUEST_DOMEMO);
        }
    }

    /**
     * The three titles map by position to statuses 0, 2 and 3 in onCreateActionBarMenu.
     */
    void stopwho() {
        onCreateActionBarMenu("正常", "禁言", "停用");
    }


    /**
     * A protected contact must first confirm leaving protection, and the selector then opens at
     * row 0; any other contact opens it at groupSelRow. gk travels as edittag and is read back
     * from the result to pick the contact to change.
     */
    void groupinfo() {
        if (curUser != null) {
            short gtype = curUser.gtype; 
            final long gk = curUser.globalkey;
            if (gtype >= DBConst.FGT_SECRET_1 && gtype <= DBConst.FGT_SECRET_END) {
                showDialog( getString(R.string.dlg_title_hint),
                        getString(R.string.pwdsafe_switchto_normalgroup),
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        F2_MoreInfoActivity.super.cancelAlertDialog();
                        Intent intent = new Intent(F2_MoreInfoActivity.this, D3_2_GroupSelActivity.class);
                        intent.putExtra("curSel", 0);
                        intent.putExtra("edittag", gk);
                        startActivityForResult(intent, RESULT_REQUEST_SELGROUP);
                    }
                }, null, getString(R.string.btn_pwdsafe_cancel_protect), getString(R.string.btn_dialog_cancel));
                
            }
            else {
                Intent intent = new Intent(this, D3_2_GroupSelActivity.class);
                intent.putExtra("curSel", groupSelRow);
                intent.putExtra("edittag", gk);
                startActivityForResult(intent, RESULT_REQUEST_SELGROUP);
            }
        }
    }

    /**
     * Opens the background picker with type 2 and the contact's key as the room id, under request
     * code RESULT_BACKGROUD.
     */
    void chatbg() {
        Intent intent = new Intent(this, BackGroundRoomActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("roomid", curUser.globalkey);
        startActivityForResult(intent, RESULT_BACKGROUD);
    }

    void asrsetting() {
        Intent intent = new Intent(this, SettingAsrActivity.class);
        startActivity(intent);
    }

    /**
     * Clears only after confirmation; clearChats runs before the dialog is dismissed.
     */
    void clearchat() {
        showDialog( getString(R.string.dlg_title_hint),
                getString(R.string.chat_clearhint),
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearChats();
                F2_MoreInfoActivity.super.cancelAlertDialog();
            }
        }, null);
    }

    /**
     * Flips the flag and then pushes it to the check box so the two stay in step; the matching
     * check variants flip only the flag, for clicks where the box has already toggled itself.
     */
    void noseemyshow() {
        noseemyshowcheck();
        noseemyshowcheck.setChecked(bmyshowcheck);
    }

    void noseemyshowcheck() {
        bmyshowcheck = bmyshowcheck ? false : true;
    }

    void noseehisshow() {
        noseehisshowcheck();
        noseehisshowcheck.setChecked(bhisshowcheck);
    }

    void noseehisshowcheck() {
        bhisshowcheck = bhisshowcheck ? false : true;
    }

    void msgmute() {
        msgmutecheck();
        msgmutecheck.setChecked(bmsgmute);
    }

    void msgmutecheck() {
        bmsgmute = bmsgmute ? false : true;
    }

    void blacklist() {
        blacklistcheck();
        blacklistcheck.setChecked(bblacklist);
    }

    /**
     * Flips bblacklist before any reply and sends the matching mode; a click on the box toggles
     * the box itself, so onClick calls this method rather than blacklist.
     */
    void blacklistcheck() {
        bblacklist = !bblacklist;
        if (bblacklist) {
            addBlacklist(1, curUser.globalkey);
        } else {
            addBlacklist(0, curUser.globalkey);
        }
    }

    void detailinfo() {
    }

    /**
     * Sends nothing when curUser is null; otherwise opens the report screen with type 1, post id 0
     * and the contact's key.
     */
    void report() {
        if (curUser != null) {
            Intent intent = new Intent(this, ReportIllegalActivity.class);
            intent.putExtra("reporttype", 1);
            intent.putExtra("postid", 0);
            intent.putExtra("globalkey", curUser.globalkey);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The memo label shows the new phone memo at once, before the server confirms; a missing
        // globalkey extra reads as 0 and skips changeMemo, so the label can change with no request
        // sent.
        if (requestCode == RESULT_REQUEST_DOMEMO) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String memo = data.getStringExtra("memo");
                    String memophone = data.getStringExtra("memophone");
                    memoView.setText(memophone);

                    long gk = data.getLongExtra("globalkey", 0);
                    if (gk > 0) {
                        changeMemo(gk, memo, memophone);
                    }
                }
            }
        } else if (requestCode == RESULT_REQUEST_SELGROUP) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // gtype and edittag both default to 0 when missing, and the request is sent
                    // only when both are positive; groupSelRow is stored either way, so the next
                    // selector opens at the returned row.
                    short gtype = data.getShortExtra("gtype", (short) 0);
                    final long gk = data.getLongExtra("edittag", 0);
                    groupSelRow = data.getIntExtra("row", 0);
                    Log.d("[ZOZO]", "modi group gtype = " + gtype + "gk = " + gk);
                    if (gtype > 0 && gk > 0) {
                        changeGroup(gk, gtype);
                    }
                }
            }
        }
    }

    /**
     * Sends both memo fields with moditype UUDT_MEMO | UUDT_MEMOPHONE, marking both as changed.
     * Success needs req_id 0, status 1 and a local contact.
     */
    private void changeMemo(final long gk, final String memo, final String memophone) {
        showProgressBar(R.string.contact_updating_memo);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "modifriend");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("memo", memo);
        params.put("memophone", memophone);
        params.put("friendgk", gk);
        params.put("moditype", DBConst.UUDT_MEMO | DBConst.UUDT_MEMOPHONE);  // :改变备注

        // Every failing branch hides the progress bar and shows the same failure toast; done is
        // empty, so all handling happens in parseJson.
        WebMgr.instance().request_updateFriend(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int req_id) {
                if (req_id == 0) {
                    int status = json.optInt("status");
                    if (status == 1) {
                        // curUser is updated as soon as status is 1, even when the local contact
                        // lookup below then fails and the failure toast is shown.
                        curUser.memo = memo;
                        curUser.memophone = memophone;
                        TContact con = MsgMgr.instance(F2_MoreInfoActivity.this).queryAContact(gk);
                        if (con != null) {
                            con.setMemo(memo);
                            con.setMemophone(memophone);
                            MsgMgr.instance(F2_MoreInfoActivity.this).updateAContact(con);
                            Log.d("[ZOZO]", "changememo c=" + con.getName());
                            showProgressBar(false);
                            showMiddleToast(R.string.contact_modi_memo_ok);
                        }
                        else {
                            showProgressBar(false);
                            showMiddleToast(R.string.contact_modi_memo_failed);
                        }
                    }
                    else {
                        showProgressBar(false);
                        showMiddleToast(R.string.contact_modi_memo_failed);
                    }
                }
                else {
                    showProgressBar(false);
                    showMiddleToast(R.string.contact_modi_memo_failed);
                }
            }

            @Override
            public void done() {
            }
        });
    }

    /**
     * Works like changeMemo but for the group; on status 1, curUser.gtype, the group label and the
     * protect label are updated before the local contact is looked up.
     */
    private void changeGroup(final long gk, final short gtype) {
        showProgressBar(true, R.string.pwdsafe_is_modifing_group);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "modifriend");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("gtype", gtype);
        params.put("friendgk", gk);
        params.put("moditype", DBConst.UUDT_GROUP);  // :改变分组

        WebMgr.instance().request_updateFriend(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int req_id) {
                if (req_id == 0) {
                    int status = json.optInt("status");
                    if (status == 1) {
                        curUser.gtype = gtype;
                        String gname = "";
                        // The name is found by scanning groupDataSource for the new gtype, and a
                        // gtype missing from the list clears the label; the protect label uses the
                        // same range test as initView.
                        for (TContactsGroup r : groupDataSource) {
                            if (r.getGtype() == gtype) {
                                gname = r.getName();
                                break;
                            }
                        }
                        groupname.setText(gname);
                        tv_protect.setText(getString(gtype >= DBConst.FGT_SECRET_1 && gtype <= DBConst.FGT_SECRET_END ? R.string.pwdsafe_quxiaobaohu : R.string.pwdsafe_fenzu));
                        TContact con = MsgMgr.instance(F2_MoreInfoActivity.this).queryAContact(gk);
                        if (con != null) {
                            con.setGtype(gtype);
                            MsgMgr.instance(F2_MoreInfoActivity.this).updateAContact(con);
                            Log.d("[ZOZO]", "changeGroup c=" + con.getName() + " gtype =" + con.getGtype());
                            showProgressBar(false);
                            showMiddleToast(R.string.contact_modi_group_ok);
                        } else {
                            showProgressBar(false);
                            showMiddleToast(R.string.contact_modi_group_failed);
                        }
                    } else {
                        showProgressBar(false);
                        showMiddleToast(R.string.contact_modi_group_failed);
                    }
                } else {
                    showProgressBar(false);
                    showMiddleToast(R.string.contact_modi_group_failed);
                }
            }

            @Override
            public void done() {
            }
        });
    }

    /**
     * Finds the first chat in MsgMgr's _chatsArray whose chatwith equals the contact's key; when
     * there is no such chat, nothing is removed and no toast appears.
     */
    private void clearChats() {
        if (curUser != null) {
            XChatModel cm = null;
            for (XChatModel m : MsgMgr.instance(F2_MoreInfoActivity.this)._chatsArray) {
                if (m.chatwith == curUser.globalkey) {
                    cm = m;
                    break;
                }
            }

            if (cm != null) {
                MsgMgr.instance(F2_MoreInfoActivity.this).doRemoveAChat(cm.cid, new DBMgrCompletion() {
                    @Override
                    public void DBMgrCompletionHandler(DBCompletionResultType rt, Object obj, int tag) {
                        Log.e(TAG, "is_friend_chat_clear_chat_history");
                        EventBus.getDefault().post(new MsgMgrEvent(MsgMgrEvent.MMEvent.MME_DIDREMOVEACHAT));
                        showMiddleToast(R.string.chat_clear_ok);
                    }
                });
            }
        }
    }

    /**
     * Success removes the local contact and finishes this activity; if the server reports success
     * but no local contact exists, the failure toast is shown and the screen stays open.
     */
    private void removeFriend(final long cgk) {
        showProgressBar(true, R.string.user_is_removing);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "delfriend");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("friendgk", cgk);

        WebMgr.instance().request_updateFriend(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int req_id) {
                if (req_id == 0) {
                    int status = json.optInt("status");
                    if (status == 1) {
                        TContact con = MsgMgr.instance(F2_MoreInfoActivity.this).queryAContact(cgk);
                        if (con != null) {

                            MsgMgr.instance(F2_MoreInfoActivity.this).removeAContact(con);

                            showProgressBar(false);
                            showMiddleToast(R.string.user_remove_ok);
                            finish();
                        }
                        else {
                            showProgressBar(false);
                            showMiddleToast(R.string.user_remove_failed);
                        }
                    }
                    else {
                        showProgressBar(false);
                        showMiddleToast(R.string.user_remove_failed);
                    }
                }
                else {
                    showProgressBar(false);
                    showMiddleToast(R.string.user_remove_failed);
                }
            }

            @Override
            public void done() {
            }
        });
    }

    /**
     * Mode 1 adds to the blacklist and 0 removes. On failure bblacklist goes back to the value it
     * had before blacklistcheck flipped it, and the check box is set to match.
     */
    private void addBlacklist(final int mode, final long friendgk) {
        showProgressBar(true, "正在进行");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "blackperson");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("friendgk", friendgk);
        params.put("mode", mode);    // 1==拉黑

        Log.d("[ZOZO]", "addBlacklist" + "params=" + params.toString());

        WebMgr.instance().request_addFriendWithBlock(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int req_id) {
                Log.d("[ZOZO]", "addBlacklist" + "json=" + json.toString());
                if (req_id == 0) {
                    // On success the box is left as the click set it, because bblacklist already
                    // matches it; only the failure branches call setChecked.
                    showProgressBar(false);

                    if (json.optInt("status") == 1) {
                        if (mode == 1) {
                            bblacklist = true;
                        } else {
                            bblacklist = false;
                        }
                    }
                    else {
                        if (mode == 1) {
                            bblacklist = false;
                        }
                        else {
                            bblacklist = true;
                        }
                        blacklistcheck.setChecked(bblacklist);
                        showProgressBar(false);
                        showMiddleToast("请检查网络");
                    }
                }
                else {
                    if (mode == 1) {
                        bblacklist = false;
                    }
                    else {
                        bblacklist = true;
                    }
                    blacklistcheck.setChecked(bblacklist);
                    showProgressBar(false);
                    showMiddleToast("请检查网络");
                }
            }

            @Override
            public void done() {
            }
        });
    }

    /**
     * Fetches the four relation flags with type fetchpersonauth and syncs bblacklist and the check
     * box from isblack, where 0 means not blacklisted and any other value means blacklisted.
     */
    private void requstlimits(final long friendgk) {
        showProgressBar(true, "");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "fetchpersonauth");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("friendgk", friendgk);

        Log.d("[ZOZO]", "requstlimits" + "params=" + params.toString());

        WebMgr.instance().request_addFriendWithBlock(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int req_id) {

                if (req_id == 0) {
                    Log.d("[ZOZO]", "requstlimits" + "json=" + json.toString());
                    showProgressBar(false);
                    int status = json.optInt("status");

                    if (status == 1) {
                        JSONObject data = json.optJSONObject("data");
                        isblack = data.optInt("isblack");
                        ismsgnoalert = data.optInt("ismsgnoalert");
                        notseemytweet = data.optInt("notseemytweet");
                        notseehistweet = data.optInt("notseehistweet");

                        if (isblack == 0) {
                            bblacklist = false;
                            blacklistcheck.setChecked(false);
                        } else {
                            bblacklist = true;
                            blacklistcheck.setChecked(true);
                        }
                    }
                    else if (status == 120) {
                        if (isblack == 0) {
                            bblacklist = false;
                            blacklistcheck.setChecked(false);
                        } else {
                            bblacklist = true;
                            blacklistcheck.setChecked(true);
                        }
                    }
                    else {
                        showProgressBar(false);
                    }
                }
                else {
                    showProgressBar(false);
                }
            }

            @Override
            public void done() {
            }
        });
    }

    /**
     * Builds a cancelable action sheet whose other buttons carry the given titles in order;
     * indexes 0, 1 and 2 become setStop(0), setStop(2) and setStop(3), any further index is
     * ignored, and dismissal does nothing.
     */
    public void onCreateActionBarMenu(String... strings ) {
        ActionSheet.Builder builder = ActionSheet.createBuilder(this, getSupportFragmentManager());
        builder.setCancelableOnTouchOutside(true);
        builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
        builder.setOtherButtonTitles(strings);
        builder.setListener(new ActionSheet.ActionSheetListener() {

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {

                if (index == 0) {
                    setStop(0);
                }
                else if (index == 1) {
                    setStop(2);
                }
                else if (index == 2) {
                    setStop(3);
                }

            }
        });
        builder.show();
    }

    /**
     * Sends the chosen status for the contact with no progress bar; only a reply with req_id 0 and
     * status 1 changes the status label, so a failure keeps the old label and shows no message.
     */
    private void setStop(final int tag) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "setstatus");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("friendgk", curUser.globalkey);
        params.put("status", tag);//0正常 2禁言 3停用

        Log.e("[ZOZO]", "sendRequstLihua请求详情params;" + params.toString());

        WebMgr.instance().request_UserBasicInfo(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int req_id) {

                if (req_id == 0) {
                    int status = json.optInt("status");
                    json.optJSONArray("data");
                    if (status == 1)
                    {
                        // Any tag other than 0 or 2 falls to the third label, and
                        // onCreateActionBarMenu only ever passes 3 here.
                        if (tag == 0) {

                            stopstatus.setText("正常");
                        } else if (tag == 2) {
                            stopstatus.setText("禁言");
                        }
                        else {
                            stopstatus.setText("停用");
                        }
                    }
                }
            }

            @Override
            public void done() {
            }
        });
    }

    /**
     * Dispatches each click by view id, and unknown ids fall through to default and are ignored;
     * for the check box ids only the local flag is flipped, since the box toggles itself.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.avatar:
            avatar();
            break;
        case R.id.toolbar_remove:
            toolbar_remove();

            break;
        case R.id.domemo:
            domemo();

            break;
        case R.id.groupinfo:
            groupinfo();
            break;
        case R.id.chatbg:
            chatbg();
            break;
        case R.id.asrsetting:
            asrsetting();
            break;
        case R.id.clearchat:
            clearchat();
            break;
        case R.id.noseemyshowcheck:
            noseemyshowcheck();
            break;
        case R.id.noseehisshowcheck:
            noseehisshowcheck();
            break;
        case R.id.msgmutecheck:
            msgmutecheck();
            break;
        case R.id.report:
            report();
            break;
        case R.id.blacklistcheck:
            blacklistcheck();
            break;
        case R.id.stopwho:
            stopwho();
            break;
        case R.id.ll_start_gorup_chat:
            organizeAGroup();
            break;
        default:
            break;
        }
    }

    /**
     * Opens OriganizeGroupActivity with no extras and does not wait for a result.
     */
    private void organizeAGroup() {
        Intent intent = new Intent(this, OriganizeGroupActivity.class);
        startActivity(intent);
    }
}
