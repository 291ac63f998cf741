package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Reports a user, a group, a post or a dream card. The caller passes "reporttype" (2 for a
 * work-circle post, 1 otherwise), "postid" (the room id for a group, 0 when no post or group is
 * meant), "globalkey" (the user concerned) and, for dream cards, "mode". The user picks a reason,
 * may add details, and the report goes to report.php.
 */
public class ReportIllegalActivity extends BackActivity {

    private int reporttype;
    private long postid;
    private long friendgk;
    private int mode;

    private String[] reasons;
    private RadioGroup reasonGroup;
    private EditText editContent;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_illegal);
        setTitle(R.string.act_report_title);

        Intent intent = getIntent();
        reporttype = intent.getIntExtra("reporttype", 1);
        // postid arrives as an int from most callers and as a long (tweet id) from others.
        postid = intent.getLongExtra("postid", intent.getIntExtra("postid", 0));
        friendgk = intent.getLongExtra("globalkey", 0);
        mode = intent.getIntExtra("mode", 0);

        reasons = getResources().getStringArray(R.array.act_report_reasons);
        reasonGroup = (RadioGroup) findViewById(R.id.reasonGroup);
        for (int i = 0; i < reasons.length; i++) {
            RadioButton rb = new RadioButton(this);
            rb.setId(i + 1);
            rb.setText(reasons[i]);
            reasonGroup.addView(rb);
        }
        editContent = (EditText) findViewById(R.id.editContent);
        submitButton = (Button) findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        int checked = reasonGroup.getCheckedRadioButtonId();
        if (checked <= 0) {
            showMiddleToast(R.string.act_report_choose_reason);
            return;
        }
        showProgressBar(true);
        submitButton.setEnabled(false);

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("type", "report");
        map.put("globalkey", Login.instance().globalkey);
        map.put("session", Login.instance().websession);
        map.put("reporttype", reporttype);
        map.put("postid", postid);
        map.put("friendgk", friendgk);
        map.put("mode", mode);
        map.put("reason", reasons[checked - 1]);
        map.put("content", editContent.getText().toString().trim());
        WebMgr.instance().request_ReportIllegal(map, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int error) {
                showProgressBar(false);
                submitButton.setEnabled(true);
                if (error == 0 && json.optInt("status") == 1) {
                    showMiddleToast(R.string.act_report_done);
                    finish();
                } else {
                    showMiddleToast(R.string.error_network_error);
                }
            }

            @Override
            public void done() {
            }
        });
    }
}
