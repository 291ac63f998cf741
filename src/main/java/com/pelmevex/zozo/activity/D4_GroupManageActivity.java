package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.db.entity.TContactsGroup;
import com.pelmevex.zozo.interf.DBMgrCompletion;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Contact group management (contacts tab menu): lists the groups, adds a new one with
 * group:addgroup, and opens D4_1_SecretPwdActivity to unlock the password-protected groups.
 */
public class D4_GroupManageActivity extends BackActivity implements View.OnClickListener {

    private final int RESULT_REQUEST_NEW_GROUP = 1001;
    private final int EDITFLAG_NEWGROUP = 1;

    private ArrayList<TContactsGroup> dataSource = new ArrayList<TContactsGroup>();
    private ArrayList<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d4_activity_group_manage);
        setTitle(R.string.act_groupmanage_title);

        findViewById(R.id.addgroup).setOnClickListener(this);
        findViewById(R.id.unlockgroup).setOnClickListener(this);
        ListView groupListView = (ListView) findViewById(R.id.groupListView);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        groupListView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on return from D4_1, whose unlocking changes which groups can be listed.
        refreshUI();
    }

    private void refreshUI() {
        dataSource.clear();
        MsgMgr.instance(this).loadCanSelectContactsGroup(dataSource);
        names.clear();
        for (TContactsGroup g : dataSource) {
            names.add(g.getName());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.addgroup) {
            Intent intent = new Intent(this, SettingTextActivity.class);
            intent.putExtra("stTitle", R.string.cgm_newgroup);
            intent.putExtra("stHint", R.string.setting_textlen_max10);
            intent.putExtra("stValue", "");
            intent.putExtra("stEditTag", EDITFLAG_NEWGROUP);
            intent.putExtra("stMaxWords", 10);
            intent.putExtra("stCanbeNull", false);
            startActivityForResult(intent, RESULT_REQUEST_NEW_GROUP);
        } else if (id == R.id.unlockgroup) {
            startActivity(new Intent(this, D4_1_SecretPwdActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_REQUEST_NEW_GROUP && resultCode == RESULT_OK && data != null) {
            String gname = data.getStringExtra("editvalue");
            if (gname == null || gname.trim().length() == 0) {
                return;
            }
            gname = gname.trim();
            for (TContactsGroup one : dataSource) {
                if (one.getName().equals(gname)) {
                    showMiddleToast(R.string.cgm_hint_samename);
                    return;
                }
            }
            addNewGroup(gname);
        }
    }

    private void addNewGroup(final String gname) {
        showProgressBar(true, R.string.cgm_adding_newgroup);
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("type", "addgroup");
        param.put("globalkey", Login.instance().globalkey);
        param.put("session", Login.instance().websession);
        param.put("groupname", gname);
        param.put("isprivate", 0);
        WebMgr.instance().request_ContactsGroupAction(param, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int errcode) {
                if (errcode == 0) {
                    int status = json.optInt("status");
                    short gtypenew = (short) json.optInt("data");
                    if (status == 1 && gtypenew > 0) {
                        TContactsGroup curOne = new TContactsGroup();
                        curOne.setGtype(gtypenew);
                        curOne.setName(gname);
                        curOne.setMemo("");
                        curOne.setVer(1);
                        MsgMgr.instance(D4_GroupManageActivity.this).addAContactGroup(curOne, new DBMgrCompletion() {
                            @Override
                            public void DBMgrCompletionHandler(DBCompletionResultType result, Object userdata, int err) {
                                showProgressBar(false);
                                refreshUI();
                            }
                        });
                        return;
                    } else if (status == 110) {
                        showProgressBar(false);
                        showMiddleToast(R.string.cgm_error_maxgroup);
                        return;
                    } else if (status == 113) {
                        showProgressBar(false);
                        showMiddleToast(R.string.cgm_error_samename);
                        return;
                    }
                }
                showProgressBar(false);
                showMiddleToast(R.string.web_submit_failed);
            }

            @Override
            public void done() {
            }
        });
    }
}
