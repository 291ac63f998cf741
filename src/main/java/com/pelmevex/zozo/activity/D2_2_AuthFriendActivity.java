/*
 * Composes and sends a friend request to a user passed in as a serialized User under
 * EXTRA_CURUSER. The screen opens with the commercial group and a greeting that ends in the
 * logged-in user's name, and a text watcher caps the message at MAXWORDS characters. The group
 * comes back from D3_2_GroupSelActivity through onActivityResult, and groupSelRow carries the last
 * row back to it. The submit menu item runs submit and then sendAuth, which posts a
 * "queryaddfriend" request. When the server answers with status 1, the returned token is joined
 * with the message into a TAddFriend record, MsgMgr sends it, and the activity closes.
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
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.User;

import java.util.HashMap;

import org.json.JSONObject;

// 申请加为好友
public class D2_2_AuthFriendActivity extends BackActivity implements View.OnClickListener {

    /**
     * Intent key for the target User; D3_1_MBPhoneFriendActivity fills it when it opens this
     * screen.
     */
    public static String EXTRA_CURUSER = "curUser";
    /**
     * Null when the extra is missing, and sendAuth then sends nothing.
     */
    User curUser;

    /**
     * Request code that onActivityResult matches to accept only the group selector's result.
     */
    public static final int REQUEST_SELGROUP = 102;

    private short gtypeSel;		// 将要把对方设置成哪一种
    private String gtypeName;	// 将要把对方设置成哪种名字
    /**
     * Sent to the selector as "curSel" and updated from its "row" result, so the selector reopens
     * on the last choice.
     */
    private int   groupSelRow = 0; // 当作参数，用于选择组

    /**
     * The watcher enforces this length limit and shows it in the counter as "n/40".
     */
    private final static int MAXWORDS = 40;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_common_ok, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The submit item runs submit, and the call to super still happens.
        if (id == R.id.submit) {
            this.submit();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d2_2_activity_auth_friend);

        Intent theIntent = getIntent();
        this.curUser = (User) theIntent.getSerializableExtra(EXTRA_CURUSER);

        this.initView();
    }

    @Override
    public void onClick(View view) {
        // Only the selgroup view registers this activity as its click listener.
        if ( view.getId() == R.id.selgroup ) {
            this.selgroup();
        }
    }

    EditText  	editview;
    TextView  	countview;
    TextView    groupname;

    void initView() {
        this.editview = (EditText) findViewById(R.id.editview);
        this.countview = (TextView) findViewById(R.id.countview);
        this.groupname = (TextView) findViewById(R.id.groupname);

        findViewById(R.id.selgroup).setOnClickListener(this);

        // The commercial group is used until the selector returns another one.
        this.gtypeSel = DBConst.FGT_COMMERCIAL;
        this.gtypeName = this.getString(R.string.contactgroup_commerical);
        this.groupname.setText(gtypeName);

        // Prefilled with a greeting resource followed by the current user's name; the watcher is
        // attached after this.
        this.editview.setText(this.getString(R.string.af_auth_me) + Login.instance().curLoginUser.name);
        this.editview.addTextChangedListener(this.textWatcher);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled selector or a missing intent keeps the previous choice. Missing extras fall
        // back to gtype 0 and row 0.
        if (REQUEST_SELGROUP == requestCode && RESULT_OK == resultCode && null != intent) {
            this.gtypeSel = intent.getShortExtra("gtype", (short) 0);
            this.groupSelRow = intent.getIntExtra("row", 0);
            this.gtypeName = intent.getStringExtra("gname");
            this.groupname.setText(this.gtypeName);
        }
    }

    void submit() {
        // The text is trimmed, so whitespace-only text counts as empty and shows a toast instead
        // of sending.
        String requestString = editview.getText().toString().trim();
        if ( requestString.length() == 0 ) {
            this.showMiddleToast(R.string.af_auth_string_0);
            return;
        }

        this.sendAuth(requestString);
    }

    void selgroup() {
        // The "edittag" value of 0 goes with the current row; the result arrives under
        // REQUEST_SELGROUP.
        Intent theIntent = new Intent(this, D3_2_GroupSelActivity.class);
        theIntent.putExtra("curSel", this.groupSelRow);
        theIntent.putExtra("edittag", 0);

        this.startActivityForResult(theIntent, REQUEST_SELGROUP);
    }

    private void sendAuth(final String requestString) {
        if ( this.curUser==null ) return;
        HashMap<String,Object> request = new HashMap<>();
        request.put("type", "queryaddfriend");
        request.put("globalkey", Login.instance().globalkey);
        request.put("session", Login.instance().websession);
        request.put("friendgk", this.curUser.globalkey);
        // The chosen group type is stored as a short.
        request.put("gtype", this.gtypeSel);
        // 日志中不输出session
        HashMap<String,Object> logRequest = new HashMap<>(request);
        logRequest.remove("session");
        Log.e("[ZOZO]", "sendAuth：" + logRequest.toString());
        // Only error == 0 is handled; any other error code shows nothing.
        WebMgr.instance().request_addFriendWithBlock(request, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int error) {
                if (error == 0) {
                    int status = json.optInt("status");
                    if ( status == 1 ) {
                        // On success, the "data" field carries the token.
                        String token = json.optString("data");	// 1.token值
                        // token}@$附言}@$name}@$avatar
                        String message = String.format("%s%s%s%s%s%s%s", token,
                                "}@$", requestString,
                                "}@$", Login.instance().curLoginUser.name,
                                "}@$", Login.instance().curLoginUser.avatar );

                        Log.e("[ZOZO]", "message; " + requestString);
                        // Local record of an outgoing request: sending state, request-sent
                        // progress, direction from me, and read time 0.
                        TAddFriend addF = new TAddFriend();
                        addF.setFromgk(Login.instance().globalkey);
                        addF.setTogk(curUser.globalkey);
                        addF.setName(curUser.getDispName());
                        addF.setAvatar(curUser.avatar);
                        addF.setPhone(curUser.phone);   // 2.手机号
                        addF.setMessage(message);       // 3.备注
                        addF.setMsgstate(DBConst.MS_SENDING);
                        addF.setProgress(DBConst.AFP_SENDREQUEST);
                        addF.setSource(DBConst.AFS_BYSEARCH_NUMBER); // 4. 对方通过什么方式添加
                        addF.setDir( DBConst.MD_FROMME);
                        // Stored in seconds, not milliseconds.
                        addF.setMsgdate(System.currentTimeMillis() / 1000);
                        addF.setBereadtime(0l);

                        MsgMgr.instance(D2_2_AuthFriendActivity.this).doSendNotiAddFriend_Message(addF);

                        showMiddleToast(R.string.af_auth_send_ok);
                        Log.i("[ZOZO]", "friend req :" + requestString);
                        finish();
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
            public void done() { }
        });
    }

    // 限制附言字数并显示已输入字数
    TextWatcher textWatcher = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable editable) {
            // Example: typing a 41st character at the end leaves start and end at 41, so
            // delete(40, 41) removes that character. The delete runs this method again, and at 40
            // characters nothing more is removed.
            int selectionStart = editview.getSelectionStart();
            int selectionEnd = editview.getSelectionEnd();
            if (editable.toString().length() > MAXWORDS) {
                editable.delete(selectionStart - 1 , selectionEnd);
            }
            countview.setText(editable.length() + "/" + MAXWORDS);
        }
    };

}
