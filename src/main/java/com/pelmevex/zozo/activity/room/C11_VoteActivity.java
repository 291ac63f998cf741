package com.pelmevex.zozo.activity.room;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.WebConst;
import com.pelmevex.zozo.activity.BackActivity;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.Vote;
import com.pelmevex.zozo.model.Vote2;
import com.pelmevex.zozo.view.CreateVoteView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The votes of a group (group info grid, "roomId"), each row opening it (roominfoz getvotelist),
 * and a new one: a title, two or more options (CreateVoteView rows), single or multiple choice,
 * anonymous or not, and how long it runs. The settings go into the vote content JSON
 * C11_VoteDetailActivity reads (Vote: h anonymous, m 1 single / 2 multiple, t end time in seconds,
 * s the options as Vote2 JSON), sent with roominfo:createvote; the new vote then opens.
 */
public class C11_VoteActivity extends BackActivity {

    private static final int[] DAYS = {1, 3, 7};

    private long roomId;
    private EditText editTitle;
    private LinearLayout optionLayout;
    private CheckBox multiCheck, anonymousCheck;
    private Spinner timeSpinner;
    private boolean isSending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c11_activity_vote);
        setTitle(R.string.act_vote_title);
        roomId = getIntent().getLongExtra("roomId", 0);

        editTitle = (EditText) findViewById(R.id.editTitle);
        optionLayout = (LinearLayout) findViewById(R.id.optionLayout);
        multiCheck = (CheckBox) findViewById(R.id.multiCheck);
        anonymousCheck = (CheckBox) findViewById(R.id.anonymousCheck);
        timeSpinner = (Spinner) findViewById(R.id.timeSpinner);
        findViewById(R.id.addOption).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOption();
            }
        });
        addOption();
        addOption();
        loadVotes();
    }

    /** The room's votes (roominfoz getvotelist), newest first, above the new one: a row opens the vote. */
    private void loadVotes() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("type", WebConst.WEBDOTYPE_GETVOTELIST);
        param.put("globalkey", Login.instance().globalkey);
        param.put("session", Login.instance().websession);
        param.put("roomid", roomId);
        WebMgr.instance().request_roominfozWithZip(param, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int error) {
                JSONArray data = error == 0 && json.optInt("status") == 1 ? json.optJSONArray("data") : null;
                LinearLayout voteLayout = (LinearLayout) findViewById(R.id.voteLayout);
                for (int i = 0; data != null && i < data.length(); i++) {
                    final int vid = data.optJSONObject(i).optInt("vid");
                    TextView row = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, voteLayout, false);
                    row.setText(data.optJSONObject(i).optString("title"));
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(C11_VoteActivity.this, C11_VoteDetailActivity.class);
                            intent.putExtra("vid", vid);
                            intent.putExtra("roomId", roomId);
                            startActivity(intent);
                        }
                    });
                    voteLayout.addView(row);
                }
            }

            @Override
            public void done() {
            }
        });
    }

    private void addOption() {
        CreateVoteView option = new CreateVoteView(this);
        option.getnumbleSetText().setText(String.valueOf(optionLayout.getChildCount() + 1));
        option.getEditText().setHint(getString(R.string.act_vote_option_hint, optionLayout.getChildCount() + 1));
        optionLayout.addView(option);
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
        if (title.length() == 0) {
            showMiddleToast(R.string.act_vote_need_title);
            return;
        }
        JSONArray options = new JSONArray();
        for (int i = 0; i < optionLayout.getChildCount(); i++) {
            String text = ((CreateVoteView) optionLayout.getChildAt(i)).getEditText().getText().toString().trim();
            if (text.length() > 0) {
                Vote2 option = new Vote2();
                option.makeJsons(new JSONArray(), text);
                options.put(option.jsons);
            }
        }
        if (options.length() < 2) {
            showMiddleToast(R.string.act_vote_need_options);
            return;
        }
        long endtime = System.currentTimeMillis() / 1000 + DAYS[timeSpinner.getSelectedItemPosition()] * 24L * 3600;
        Vote vote = new Vote();
        vote.makeJsons(anonymousCheck.isChecked() ? 1 : 0, multiCheck.isChecked() ? 2 : 1,
                String.valueOf(endtime), options);

        if (isSending) {
            return;
        }
        isSending = true;
        showProgressBar(true);
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("type", "createvote");
        param.put("globalkey", Login.instance().globalkey);
        param.put("session", Login.instance().websession);
        param.put("roomid", roomId);
        param.put("title", title);
        param.put("content", vote.jsons);
        WebMgr.instance().request_Roominfo(param, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int error) {
                isSending = false;
                showProgressBar(false);
                if (error == 0 && json.optInt("status") == 1) {
                    Intent intent = new Intent(C11_VoteActivity.this, C11_VoteDetailActivity.class);
                    intent.putExtra("vid", json.optInt("data"));
                    intent.putExtra("roomId", roomId);
                    startActivity(intent);
                    finish();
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
