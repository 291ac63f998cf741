package com.pelmevex.zozo.activity.room;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BackActivity;
import com.pelmevex.zozo.event.WorkReportEvent;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;

import java.util.HashMap;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Posts a new group notice (title and text) for "roomId" with roominfo:createnotice; the notice
 * list then reloads from the server.
 */
public class C11_1_1_1_GroupEditNoticActivity extends BackActivity {

    private long roomId;
    private EditText editTitle, editContent;
    private boolean isSending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c11_1_1_1_activity_group_edit_notice);
        setTitle(R.string.act_notice_title);
        roomId = getIntent().getLongExtra("roomId", 0);
        editTitle = (EditText) findViewById(R.id.editTitle);
        editContent = (EditText) findViewById(R.id.editContent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common_ok, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.submit) {
            submit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void submit() {
        String title = editTitle.getText().toString().trim();
        String content = editContent.getText().toString().trim();
        if (title.length() == 0) {
            showMiddleToast(R.string.act_notice_need_title);
            return;
        }
        if (content.length() == 0) {
            showMiddleToast(R.string.act_notice_need_content);
            return;
        }
        if (isSending) {
            return;
        }
        isSending = true;
        showProgressBar(true);
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("type", "createnotice");
        param.put("globalkey", Login.instance().globalkey);
        param.put("session", Login.instance().websession);
        param.put("roomid", roomId);
        param.put("title", title);
        param.put("content", content);
        WebMgr.instance().request_Roominfo(param, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int error) {
                isSending = false;
                showProgressBar(false);
                if (error == 0 && json.optInt("status") == 1) {
                    showMiddleToast("提交成功");
                    EventBus.getDefault().post(new WorkReportEvent(WorkReportEvent.WREvent.WRE_NEEDWEBUPDATE));
                    finish();
                } else if (error == 0 && json.optInt("status") == 130) {
                    showMiddleToast("公告中含有敏感词!!!");
                } else {
                    showMiddleToast(R.string.send_feedback_faild);
                }
            }

            @Override
            public void done() {
            }
        });
    }
}
