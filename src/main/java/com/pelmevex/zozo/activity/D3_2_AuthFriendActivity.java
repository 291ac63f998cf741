/*
 * Collects a friend-verification note and a contact group, then asks the server to add the user
 * passed in the launching intent as a friend. The prefilled note is capped at 40 characters by a
 * watcher that also updates the counter. The group defaults to the commercial type and can be
 * changed through the group picker, whose result comes back in onActivityResult. The OK menu item
 * runs submit, which sends the request. For each entry the server returns on success, addFriend
 * builds a local add-friend record, fills its name and avatar from whichever list the intent
 * supplied, and hands it to MsgMgr before the screen closes.
 */
package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.WebConst;
import com.pelmevex.zozo.common.enter.SimpleTextWatcher;
import com.pelmevex.zozo.db.entity.TAddFriend;
import com.pelmevex.zozo.event.MsgMgrEvent;
import com.pelmevex.zozo.event.SetEvent;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.RecommendGuy;
import com.pelmevex.zozo.model.User;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class D3_2_AuthFriendActivity extends BackActivity implements View.OnClickListener {

    /**
     * Intent keys: the list extra holds RecommendGuy items when the frommain flag is set and User
     * items otherwise.
     */
    public static final String EXTRA_CURUSER = "curUser";
    public static final String EXTRA_LIST = "list";
    EditText editview;
    TextView countview;
    private static final int MAXWORDS = 40;

    List<RecommendGuy> guyList;
    List<User> list;
    private boolean isFromMain =false;

    TextView groupname;

    /**
     * Group type sent as gtype in the request; groupSelRow is the picker row to pre-check when the
     * picker is reopened.
     */
    private short gtypeSel;
    private String gtypeName;
    private int groupSelRow = 0;
    public static final int REQUEST_SELGROUP = 102;

    private static String TAG = D3_2_AuthFriendActivity.class.getSimpleName();
    String curUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d2_2_activity_auth_friend);

        // Only one of guyList and list is filled, chosen by the frommain flag; the other stays
        // null, and addFriend reads the same flag to pick which one to search.
        Intent intent = getIntent();
        isFromMain = intent.getBooleanExtra("frommain",false);
        if (isFromMain) {
            guyList = (List<RecommendGuy>) intent.getSerializableExtra(EXTRA_LIST);
        }else{
            list = (List<User>) intent.getSerializableExtra(EXTRA_LIST);
        }
        curUser = intent.getStringExtra(EXTRA_CURUSER);

        initView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.selgroup) {
            selgroup();
        }
    }

    public void initView() {
        editview = (EditText) findViewById(R.id.editview);
        countview = (TextView) findViewById(R.id.countview);
        groupname = (TextView) findViewById(R.id.groupname);

        findViewById(R.id.selgroup).setOnClickListener(this);

        gtypeSel = DBConst.FGT_COMMERCIAL;
        gtypeName = getString(R.string.contactgroup_commerical);
        groupname.setText(gtypeName);

        // The watcher is attached after this prefilled text is set, so the prefix is neither
        // trimmed nor counted until the first edit.
        editview.setText(getString(R.string.af_auth_me) + Login.instance().curLoginUser.name);
        editview.addTextChangedListener(textWatcher);
    }

    TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Over the limit, one character just before the cursor is removed. That removal fires
            // this callback again, so a paste that reaches 45 characters is trimmed one by one
            // back to 40 before the counter shows 40/40.
            int selend = editview.getSelectionStart();
            int selstart = editview.getSelectionEnd();
            if (s.toString().length() > MAXWORDS) {
                s.delete(selend - 1, selstart);
            }
            countview.setText(s.length() + "/" + MAXWORDS);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELGROUP) {
            if (resultCode == RESULT_OK) {
                if (data == null)
                    return;
                // A missing gtype extra falls back to 0 and a missing name to null.
                gtypeSel = data.getShortExtra(D3_2_GroupSelActivity.SEL_GTYPE, (short) 0);
                groupSelRow = data.getIntExtra(D3_2_GroupSelActivity.EXTRA_ROWVALUE, 0);
                gtypeName = data.getStringExtra(D3_2_GroupSelActivity.SEL_GTYPENAME);
                groupname.setText(gtypeName);
            }
        }
    }

    void submit() {
        String self = editview.getText().toString().trim();
        if (self.length() == 0) {
            showMiddleToast(R.string.af_auth_string_0);
            return;
        }
        //发送验证消息
        sendAuth(self);
        // The event is posted right after the request is queued, not after the server answers, and
        // also when sendAuth returned early for a null target.
        Log.e(TAG, "submit_add_friend");
        EventBus.getDefault().post(new MsgMgrEvent(MsgMgrEvent.MMEvent.MME_RECOMMENDGUYADD));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common_ok, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.submit) {
            submit();
        }
        return super.onOptionsItemSelected(item);
    }

    //向服务器发送自己的信息
    private void sendAuth(final String requestString) {
        // Without a target user no request is sent and no message is shown.
        if (curUser == null)
            return;
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("type", "queryaddmorefriend");
        param.put("globalkey", Login.instance().globalkey);
        param.put("session", Login.instance().websession);
        param.put("friendgk", curUser);
        //分组
        param.put("gtype", gtypeSel);

        Log.e("[ZOZO]", "PARAM" + param.toString());
        WebMgr.instance().request_addFriendWithBlock(param, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int errcode) {
                // A nonzero errcode leaves the screen open with no message.
                if (errcode == 0) {
                    final int status = json.optInt("status");
                    Log.e("[ZOZO]", "status" + status);
                    if (status == 1) {
                        // Each entry of data carries a globalkey and a code and yields one local
                        // record through addFriend, so two entries give two records and two
                        // success toasts; the screen closes even when data is empty.
                        JSONArray jd = json.optJSONArray("data");
                        if (jd != null && jd.length() > 0) {
                            for (int i = 0; i < jd.length(); i++) {
                                JSONObject o = jd.optJSONObject(i);
                                long globalkey = o.optLong("globalkey");
                                String code = o.optString("code");
                                addFriend(code, requestString, globalkey);
                            }
                        }
                        finish();
                        EventBus.getDefault().post(SetEvent.ADDFRIENTD);
                    } else if (status == WebConst.Error_already_send_addrequest) {
                        showMiddleToast(R.string.af_already_send_addrequest);
                    } else if (status == WebConst.Error_myfriend_exceed_max) {
                        showMiddleToast(R.string.af_exceed_max);
                    } else if (status == WebConst.Error_hisfriend_exceed_max) {
                        showMiddleToast(R.string.af_other_exceed_max);
                    } else if (status == 201) {
                        showMiddleToast(R.string.web_submit_failed);
                    } else {

                        showMiddleToast(R.string.web_submit_failed);
                    }
                }
            }

            @Override
            public void done() {
            }
        });
    }

    //构建好友验证请求并发送
    public void addFriend(String code, String msg, long globalkey) {
        Log.e("[ZOZO]", "7777globalkey" + globalkey);
        // The stored message joins four parts with the separator }@$: for code A1 and note hi it
        // becomes A1}@$hi}@$ followed by the sender's name, the separator and the sender's avatar.
        String message = String.format("%s%s%s%s%s%s%s", code, "}@$", msg, "}@$", Login.instance().curLoginUser.name, "}@$", Login.instance().curLoginUser.avatar);
        TAddFriend data = new TAddFriend();
        data.setFromgk(Login.instance().globalkey);
        data.setTogk(globalkey);
        data.setPhone(Login.instance().curLoginUser.phone);
        data.setMessage(message);
        data.setMsgstate(DBConst.MS_SENDING);
        data.setProgress(DBConst.AFP_SENDREQUEST);
        data.setSource(DBConst.AFS_BYSEARCH_NUMBER);
        data.setDir(DBConst.MD_FROMME);
        // Message time is kept in whole seconds.
        data.setMsgdate(System.currentTimeMillis() / 1000);
        data.setBereadtime(0L);
        // Name and avatar come from the first list entry whose globalkey matches; with no match
        // they stay unset on the record.
        if (isFromMain) {
            for (int i = 0; i < guyList.size(); i++) {
                if (globalkey == guyList.get(i).globalkey) {
                    data.setName(guyList.get(i).name);
                    data.setAvatar(guyList.get(i).avatar);
                    break;
                }
            }
        }else{
            for (int i = 0; i < list.size(); i++) {
                if (globalkey == list.get(i).globalkey) {
                    data.setName(list.get(i).name);
                    data.setAvatar(list.get(i).avatar);
                    break;
                }
            }
        }

        //添加一条验证请求
        MsgMgr.instance(this).doSendNotiAddFriend_Message(data);
        showMiddleToast(R.string.af_auth_send_ok);
    }

    void selgroup() {
        Intent intent = new Intent(this, D3_2_GroupSelActivity.class);
        // The last confirmed row is passed so the picker ticks it again.
        intent.putExtra(D3_2_GroupSelActivity.EXTRA_CURSEL, groupSelRow);
        intent.putExtra(D3_2_GroupSelActivity.EXTRA_EDITTAG, 0);
        startActivityForResult(intent, REQUEST_SELGROUP);
    }
}
