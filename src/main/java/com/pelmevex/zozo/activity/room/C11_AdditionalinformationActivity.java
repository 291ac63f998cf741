/*
 * Collects a join message for one room, sends the join request and then notifies the key passed in
 * by the caller. The room id, room name and notification key come from intent extras in onCreate,
 * and the text field is prefilled with the user's display name. The menu action passes the text,
 * or a default greeting when the field is empty, to uploardingAplyGroup. The request carries only
 * the room id and login credentials; the message goes only into the notification built after a
 * successful response.
 */
package com.pelmevex.zozo.activity.room;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.WebConst;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写群申请附加信息页面
 */
public class C11_AdditionalinformationActivity extends BaseActivity {

    /**
     * From the "roomId" extra; 0 when the extra is missing.
     */
    private long roomId;
    private Intent intent;
    private EditText editText;
    private String roomName;		//群聊name
    /**
     * From the "creategk" extra; the success notification is sent to this key, and a value of 0
     * (missing extra) skips the notification.
     */
    private long createGk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c11_1_1_1__additionalinformation);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //是否显示返回键
        intent = getIntent();
        roomId = intent.getLongExtra("roomId", 0);
        roomName = intent.getStringExtra("name");
        createGk = intent.getLongExtra("creategk",0);
        setTitle("附加消息");
        initView();
    }

    private void initView() {
        editText = (EditText) findViewById(R.id.g11_announcement_et);
        // Prefills only when logged in (globalkey above 0) and the display name is non-empty; for
        // example a display name "A" gives the text "我是A".
        if (Login.instance().globalkey > 0) {
            String dispName = Login.instance().curLoginUser.getDispName();
            if (!dispName.isEmpty())
                editText.setText("我是" + dispName);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        menu.clear();
        // The menu is cleared first so its items are not added twice if the menu is rebuilt.
        getMenuInflater().inflate(R.menu.menu_c11_groupnext, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                finish();
                return true;
            case R.id.b11_allsigin:
                String nextStepString = editText.getText().toString();
                // An empty field sends "你好" as the message instead.
                if (nextStepString.isEmpty()) {
                    uploardingAplyGroup("你好");
                }else {
                    uploardingAplyGroup(nextStepString);
                }
                break;
            default:
                break;
        }
        // Returns false for every item, including the ones handled above.
        return false;
    }

    /**
     * Sends the join request. On status 1 it shows a success toast, notifies the creator and
     * closes the page. Status 1030 shows the room-full toast; any other outcome shows the failure
     * toast. Both keep the page open.
     */
    private void uploardingAplyGroup(final String message){
        showProgressBar(true);
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "roomapply");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        // The message argument is not part of the request; it is used only in the notification
        // built on success.
        params.put("roomid",roomId);

        Log.d("[ZOZO]", "PARAM:" + params.toString());
        WebMgr.instance().request_Chatroom(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject jsonObj, int result) {
                showProgressBar(false);
                if (result == 0) {
                    int status = jsonObj.optInt("status");
                    if (status == 1) {
                        showMiddleToast("申请成功");
                        try {
                            // The payload holds the sender's name and key, the room id and name,
                            // and the message, serialized and prefixed with "s". The timestamp
                            // sent with it is in seconds.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("u",Login.instance().curLoginUser.name);
                            jsonObject.put("g",Login.instance().globalkey);
                            jsonObject.put("d",roomId);
                            jsonObject.put("n",roomName);
                            jsonObject.put("m",message);
                            String text = "s" + jsonObject.toString();
                            long creatorGk = createGk;
                            if (creatorGk > 0) {
                                MsgMgr.instance(C11_AdditionalinformationActivity.this).doSendNotiMsgCenter_Message(text, creatorGk, System.currentTimeMillis() / 1000, DBConst.MMT_NOTI_ROOM_APPLY);
                            }
                        }catch (JSONException e){
                            // A JSON error only skips the notification; the page still closes
                            // because finish follows the try.
                            e.printStackTrace();
                        }
                        finish();
                        return;
                    }else if (status == WebConst.Error_room_menmaxnumber_max){
                        showMiddleToast("群人数到达上限，不能再加入");
                        return;
                    }
                }
                // Reached for a transport failure (result not 0) and for any status other than the
                // two handled above.
                showMiddleToast(R.string.send_feedback_faild);
            }

            @Override
            public void done() {

            }
        });
    }
}
