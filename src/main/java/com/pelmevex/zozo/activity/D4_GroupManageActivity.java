package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.WebConst;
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
 * group:addgroup, adds a password-protected one (isprivate 1, the password as memo; its friends
 * stay hidden until the password is entered), and opens D4_1_SecretPwdActivity to unlock the
 * password-protected groups.
 */
public class D4_GroupManageActivity extends BackActivity implements View.OnClickListener {

    private final int RESULT_REQUEST_NEW_GROUP = 1001;
    private final int RESULT_REQUEST_SECRET_NAME = 1002;
    private final int RESULT_REQUEST_SECRET_PWD = 1003;
    private final int EDITFLAG_NEWGROUP = 1;

    /** Name of the protected group being made, kept while its password is asked. */
    private String secretName;

    private ArrayList<TContactsGroup> dataSource = new ArrayList<TContactsGroup>();
    private ArrayList<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d4_activity_group_manage);
        setTitle(R.string.act_groupmanage_title);

        findViewById(R.id.addgroup).setOnClickListener(this);
        findViewById(R.id.addsecretgroup).setOnClickListener(this);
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
            askText(R.string.cgm_newgroup, R.string.setting_textlen_max10, 10, RESULT_REQUEST_NEW_GROUP);
        } else if (id == R.id.addsecretgroup) {
            askText(R.string.cgm_newgroup, R.string.setting_textlen_max10, 10, RESULT_REQUEST_SECRET_NAME);
        } else if (id == R.id.unlockgroup) {
            startActivity(new Intent(this, D4_1_SecretPwdActivity.class));
        }
    }

    /** Asks for a text (a group name or password) in SettingTextActivity; it comes back as "editvalue". */
    private void askText(int title, int hint, int maxWords, int requestCode) {
        Intent intent = new Intent(this, SettingTextActivity.class);
        intent.putExtra("stTitle", getString(title));
        intent.putExtra("stHint", getString(hint));
        intent.putExtra("stValue", "");
        intent.putExtra("stEditTag", EDITFLAG_NEWGROUP);
        intent.putExtra("stMaxWords", maxWords);
        intent.putExtra("stCanbeNull", false);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        String value = data.getStringExtra("editvalue");
        if (value == null || value.trim().length() == 0) {
            return;
        }
        value = value.trim();
        if (requestCode == RESULT_REQUEST_NEW_GROUP || requestCode == RESULT_REQUEST_SECRET_NAME) {
            for (TContactsGroup one : MsgMgr.instance(this)._groupsArray) {
                if (one.getName().equals(value)) {
                    showMiddleToast(R.string.cgm_hint_samename);
                    return;
                }
            }
            if (requestCode == RESULT_REQUEST_NEW_GROUP) {
                addNewGroup(value, "");
            } else {
                // the password next
                secretName = value;
                askText(R.string.act_groupmanage_secret_pwd, R.string.setting_textlen_max20, 20, RESULT_REQUEST_SECRET_PWD);
            }
        } else if (requestCode == RESULT_REQUEST_SECRET_PWD && secretName != null) {
            addNewGroup(secretName, value);
            secretName = null;
        }
    }

    /** An empty password makes a normal group; any other makes a password-protected one. */
    private void addNewGroup(final String gname, final String password) {
        showProgressBar(true, R.string.cgm_adding_newgroup);
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("type", "addgroup");
        param.put("globalkey", Login.instance().globalkey);
        param.put("session", Login.instance().websession);
        param.put("groupname", gname);
        param.put("isprivate", password.length() > 0 ? 1 : 0);
        if (password.length() > 0) {
            param.put("memo", password);
        }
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
                        curOne.setMemo(password);
                        curOne.setVer(1);
                        MsgMgr.instance(D4_GroupManageActivity.this).addAContactGroup(curOne, new DBMgrCompletion() {
                            @Override
                            public void DBMgrCompletionHandler(DBCompletionResultType result, Object userdata, int err) {
                                showProgressBar(false);
                                refreshUI();
                            }
                        });
                        return;
                    } else if (status == WebConst.Error_contacts_group_maxnum) {
                        showProgressBar(false);
                        showMiddleToast(R.string.cgm_error_maxgroup);
                        return;
                    } else if (status == WebConst.Error_contacts_group_samename) {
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
