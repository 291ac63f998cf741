package com.pelmevex.zozo.activity.room;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BackActivity;
import com.pelmevex.zozo.db.entity.TContact;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.Vote;
import com.pelmevex.zozo.model.Vote2;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The ballots of a group vote, per option (from C11_VoteDetailActivity): "intentContent" is the
 * vote's content JSON, "viewNumble" its option count, and "voteGlobkeyList"/"choiceList" pair each
 * voter with the option indexes they chose ("0,2"). Each row is an option with its number of
 * votes and, unless the vote is anonymous, who chose it.
 */
public class C11_1_RecordVoteActivity extends BackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c11_1_activity_record_vote);
        setTitle(R.string.act_recordvote_title);

        int viewNumble = getIntent().getIntExtra("viewNumble", 0);
        String content = getIntent().getStringExtra("intentContent");
        ArrayList<Integer> voteGlobkeyList = getIntent().getIntegerArrayListExtra("voteGlobkeyList");
        ArrayList<String> choiceList = getIntent().getStringArrayListExtra("choiceList");

        Vote vote = new Vote();
        if (content != null) {
            vote.decodeTimeJsons(content);
        }
        JSONArray options = vote.content;

        ArrayList<String> rows = new ArrayList<String>();
        for (int i = 0; i < viewNumble; i++) {
            String title = "";
            if (options != null) {
                Vote2 option = new Vote2();
                option.decodeTimeJsons(options.optString(i));
                title = option.content;
            }
            int count = 0;
            StringBuilder voters = new StringBuilder();
            if (choiceList != null && voteGlobkeyList != null) {
                for (int m = 0; m < choiceList.size() && m < voteGlobkeyList.size(); m++) {
                    String choose = choiceList.get(m);
                    if (choose == null) {
                        continue;
                    }
                    for (String one : choose.split(",")) {
                        if (one.trim().equals(String.valueOf(i))) {
                            count++;
                            if (voters.length() > 0) {
                                voters.append("、");
                            }
                            voters.append(voterName(voteGlobkeyList.get(m)));
                        }
                    }
                }
            }
            String row = String.format("%d. %s  (%d票)", i + 1, title, count);
            // isnotshowname 1 is an anonymous vote: counts only.
            if (vote.isnotshowname != 1 && voters.length() > 0) {
                row += "\n" + voters;
            }
            rows.add(row);
        }

        ListView listView = (ListView) findViewById(R.id.recordListView);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    private String voterName(long gk) {
        if (gk == Login.instance().globalkey) {
            return Login.instance().curLoginUser.getDispName();
        }
        TContact contact = MsgMgr.instance(this).queryAContact(gk);
        return contact != null ? contact.getName() : String.valueOf(gk);
    }
}
