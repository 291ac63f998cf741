package com.pelmevex.zozo.activity.room;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BackActivity;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.db.entity.TRoomMember;
import com.pelmevex.zozo.manager.MsgMgr;

import java.util.ArrayList;

/**
 * The members of a group chat (opened from the chat room's menu with "roomid"), as MsgMgr holds
 * them; the group card name is shown where one is set. Tapping a member opens their profile.
 */
public class C11_1_1_GroupRomveListViewActivity extends BackActivity {

    private ArrayList<Long> gks = new ArrayList<Long>();
    private ArrayList<String> names = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c11_1_1_activity_group_member_list);
        setTitle("群成员");
        long roomId = getIntent().getLongExtra("roomid", 0);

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
                Helper.gotoUserInfo(gks.get(position), C11_1_1_GroupRomveListViewActivity.this, false);
            }
        });
        findViewById(R.id.layout_no_data).setVisibility(names.size() == 0 ? View.VISIBLE : View.GONE);
    }
}
