package com.pelmevex.zozo.activity.room;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.WebConst;
import com.pelmevex.zozo.activity.BackActivity;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.db.entity.TRoomMember;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.GroupVote;
import com.pelmevex.zozo.model.Login;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The members of a group chat (opened from the chat room's menu with "roomid"), as MsgMgr holds
 * them; the group card name is shown where one is set. Tapping a member whom a vote would remove
 * (roominfoz roomdellist) opens that vote, C11_GroupVoteDetailActivity; any other opens the profile.
 * A long press opens the member's vote, or starts one (3 hours, as the vote's rules say).
 */
public class C11_1_1_GroupRomveListViewActivity extends BackActivity {

    private ArrayList<Long> gks = new ArrayList<Long>();
    private ArrayList<String> names = new ArrayList<String>();
    private HashMap<Long, GroupVote> votes = new HashMap<Long, GroupVote>();
    private ArrayList<GroupVote> records = new ArrayList<GroupVote>();
    private long roomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c11_1_1_activity_group_member_list);
        setTitle("群成员");
        roomId = getIntent().getLongExtra("roomid", 0);

        for (TRoomMember member : MsgMgr.instance(this)._roomMembersDict.values()) {
            if (member.getRoomid() != roomId) {
                continue;
            }
            String namecard = member.getNamecard();
            gks.add(member.getGlobalkey());
            names.add(namecard != null && namecard.length() > 0 ? namecard : member.getName());
        }

        ListView listView = (ListView) findViewById(R.id.memberListView);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroupVote vote = votes.get(gks.get(position));
                if (vote == null) {
                    Helper.gotoUserInfo(gks.get(position), C11_1_1_GroupRomveListViewActivity.this, false);
                    return;
                }
                openVote(vote);
            }
        });
        // A long press starts a vote on a member whom none would remove yet (vid 0): the starter's
        // pledge on the pay screen makes it.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                GroupVote vote = votes.get(gks.get(position));
                if (vote == null) {
                    vote = new GroupVote();
                    vote.globalkey = gks.get(position);
                    vote.status = 1;
                    vote.cretime = (int) (System.currentTimeMillis() / 1000);
                    vote.endtime = vote.cretime + 3 * 3600;
                }
                openVote(vote);
                return true;
            }
        });
        findViewById(R.id.layout_no_data).setVisibility(names.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /** Votes are loaded again on coming back, so one just started opens from its member's row. */
    @Override
    protected void onResume() {
        super.onResume();
        loadVotes();
    }

    private void openVote(GroupVote vote) {
        Intent intent = new Intent(C11_1_1_GroupRomveListViewActivity.this, C11_GroupVoteDetailActivity.class);
        intent.putExtra("vid", vote.vid);
        intent.putExtra("roomid", roomId);
        intent.putExtra("vote", vote);
        intent.putExtra("voteList", records);
        intent.putExtra("globkey", vote.globalkey.longValue());
        startActivity(intent);
    }

    /** The room's removal votes, by the member each would remove, and their pledges. */
    private void loadVotes() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", WebConst.WEBDOTYPE_ROOMDELLIST);
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("roomid", roomId);
        WebMgr.instance().request_roominfozWithZip(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int errcode) {
                if (errcode != 0 || json.optInt("status") != 1) {
                    return;
                }
                JSONArray data = json.optJSONArray("data");
                votes.clear();
                for (int i = 0; data != null && i < data.length(); i++) {
                    GroupVote vote = new GroupVote();
                    vote.fromJson(data.optJSONObject(i));
                    votes.put(vote.globalkey, vote);
                }
                JSONArray record = json.optJSONArray("record");
                records.clear();
                for (int i = 0; record != null && i < record.length(); i++) {
                    GroupVote one = new GroupVote();
                    one.fromJson(record.optJSONObject(i));
                    records.add(one);
                }
            }

            @Override
            public void done() {
            }
        });
    }
}
