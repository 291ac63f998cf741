package com.pelmevex.zozo.activity.room;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.WebConst;
import com.pelmevex.zozo.activity.BackActivity;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The note sent with a request to join a group, opened from a group's public page with "roomid",
 * "name" and "creatgk": cr:roomapply, then the note goes to the group owner's message centre
 * (notice 109), as C11_AdditionalinformationActivity does for the search results.
 */
public class C11_1_1_1_AdditionalinformationActivity extends BackActivity {

    private long roomId;
    private String roomName;
    private long createGk;
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c11_1_1_1__additionalinformation);
        setTitle("附加消息");
        Intent intent = getIntent();
        roomId = intent.getLongExtra("roomid", 0);
        roomName = intent.getStringExtra("name");
        createGk = intent.getLongExtra("creatgk", 0);

        editText = (EditText) findViewById(R.id.g11_announcement_et);
        if (Login.instance().globalkey > 0) {
            String dispName = Login.instance().curLoginUser.getDispName();
            if (!dispName.isEmpty())
                editText.setText("我是" + dispName);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_c11_groupnext, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.b11_allsigin) {
            String message = editText.getText().toString();
            applyGroup(message.isEmpty() ? "你好" : message);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void applyGroup(final String message) {
        showProgressBar(true);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "roomapply");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("roomid", roomId);
        WebMgr.instance().request_Chatroom(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject jsonObj, int result) {
                showProgressBar(false);
                if (result == 0) {
                    int status = jsonObj.optInt("status");
                    if (status == 1) {
                        showMiddleToast("申请成功");
                        try {
                            // "s" + {u user name, g own globalkey, d room id, n room name, m note}
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("u", Login.instance().curLoginUser.name);
                            jsonObject.put("g", Login.instance().globalkey);
                            jsonObject.put("d", roomId);
                            jsonObject.put("n", roomName);
                            jsonObject.put("m", message);
                            if (createGk > 0) {
                                MsgMgr.instance(C11_1_1_1_AdditionalinformationActivity.this).doSendNotiMsgCenter_Message(
                                        "s" + jsonObject.toString(), createGk, System.currentTimeMillis() / 1000, DBConst.MMT_NOTI_ROOM_APPLY);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        finish();
                        return;
                    } else if (status == WebConst.Error_room_menmaxnumber_max) {
                        showMiddleToast("群人数到达上限，不能再加入");
                        return;
                    }
                }
                showMiddleToast(R.string.send_feedback_faild);
            }

            @Override
            public void done() {
            }
        });
    }
}
