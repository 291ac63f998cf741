package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.db.entity.TContact;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.message.XChatModel;

import java.util.ArrayList;

/**
 * Picks who a message is forwarded to: the people of the recent one-to-one chats, or anyone from
 * the contact list (D5_ContactSelActivity). Returns the pick as "contact" (globalkey) and "name".
 */
public class RecentlyContactActivity extends BackActivity {

    private final int RESULT_REQUEST_SEL_CONTACT = 1001;

    private ArrayList<Long> gks = new ArrayList<Long>();
    private ArrayList<String> names = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recently_contact);
        setTitle(R.string.act_recent_title);

        findViewById(R.id.moreContacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(RecentlyContactActivity.this, D5_ContactSelActivity.class),
                        RESULT_REQUEST_SEL_CONTACT);
            }
        });

        MsgMgr msgMgr = MsgMgr.instance(this);
        if (msgMgr._chatsArray != null) {
            for (XChatModel chat : msgMgr._chatsArray) {
                // Only chats with one person; groups and notices cannot be forwarded to here.
                if (chat.chattype != DBConst.CMT_P2P || chat.chatwith <= 0) {
                    continue;
                }
                String name = chat.name;
                TContact contact = msgMgr.queryAContact(chat.chatwith);
                if (contact != null) {
                    name = contact.getName();
                }
                gks.add(chat.chatwith);
                names.add(name == null ? String.valueOf(chat.chatwith) : name);
            }
        }

        ListView listView = (ListView) findViewById(R.id.recentListView);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                returnContact(gks.get(position), names.get(position));
            }
        });
    }

    private void returnContact(long gk, String name) {
        Intent data = new Intent();
        data.putExtra("contact", gk);
        data.putExtra("name", name);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_REQUEST_SEL_CONTACT && resultCode == RESULT_OK && data != null) {
            returnContact(data.getLongExtra("contact", 0), data.getStringExtra("name"));
        }
    }
}
