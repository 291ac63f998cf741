package com.pelmevex.zozo.activity.set;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BackActivity;
import com.pelmevex.zozo.db.entity.TContact;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The blacklist (privacy settings): the people the server lists for member:fetchblacklist
 * (data[] of userbasic). Tapping one offers to take them off it with member:blackperson
 * mode 0, which also clears the contact's blacklist bit.
 */
public class BlacklistActivity extends BackActivity {

    private ArrayList<TContact> dataSource = new ArrayList<TContact>();
    private ArrayList<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private View blankLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklist);
        setTitle(R.string.act_blacklist_title);

        blankLayout = findViewById(R.id.layout_no_data);
        ListView listView = (ListView) findViewById(R.id.blackListView);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final TContact contact = dataSource.get(position);
                showDialog(getString(R.string.dlg_title_hint),
                        String.format(getString(R.string.act_blacklist_remove_confirm), contact.getName()),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelAlertDialog();
                                removeFromBlacklist(contact);
                            }
                        });
            }
        });
        loadData();
    }

    private void loadData() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "fetchblacklist");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        WebMgr.instance().request_addFriendWithBlock(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int err) {
                JSONArray data = (err == 0 && json.optInt("status") == 1) ? json.optJSONArray("data") : null;
                if (data == null) {
                    showMiddleToast("请检查网络");
                    return;
                }
                dataSource.clear();
                names.clear();
                for (int i = 0; i < data.length(); i++) {
                    TContact contact = new TContact();
                    contact.setContactByJson(data.optJSONObject(i));
                    dataSource.add(contact);
                    names.add(contact.getName());
                }
                adapter.notifyDataSetChanged();
                blankLayout.setVisibility(dataSource.size() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void done() {
            }
        });
    }

    private void removeFromBlacklist(final TContact contact) {
        showProgressBar(true);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "blackperson");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("friendgk", contact.getGlobalkey());
        params.put("mode", 0);
        WebMgr.instance().request_addFriendWithBlock(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int err) {
                showProgressBar(false);
                if (err == 0 && json.optInt("status") == 1) {
                    contact.setCtype((short) (contact.getCtype() & ~DBConst.CT_BLACKLIST));
                    MsgMgr.instance(BlacklistActivity.this).updateAContact(contact);
                    loadData();
                } else {
                    showMiddleToast("请检查网络");
                }
            }

            @Override
            public void done() {
            }
        });
    }
}
