package com.pelmevex.zozo.activity.room;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BackActivity;

/**
 * First step of creating a group from the group list: pick the kind of group; the group editor
 * (C11_1_1_EditGroupActivity) opens with roomtype 0 and that kind as "class". The list is in
 * class-code order (0 行业交流 … 11 灌水聊天, the codes CreateByTypeFragment uses), so a row's
 * position is its code.
 */
public class C11_1_GroupTypeActivity extends BackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c11_1_activity_group_type);
        setTitle(R.string.act_grouptype_title);

        ListView listView = (ListView) findViewById(R.id.typeListView);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.act_grouptype_items)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(C11_1_GroupTypeActivity.this, C11_1_1_EditGroupActivity.class);
                intent.putExtra("roomtype", DBConst.CRT_NORMAL);
                intent.putExtra("class", position);
                startActivity(intent);
                finish();
            }
        });
    }
}
