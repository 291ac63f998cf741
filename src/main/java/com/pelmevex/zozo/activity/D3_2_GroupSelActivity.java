/*
 * Shows the contact groups MsgMgr reports as selectable, lets the user tick one, and returns its
 * group type, name and row index to the caller through setResult. The adapter keeps its own copy
 * of the rows and the ticked index. Tapping a row moves the tick, and the OK menu item reads the
 * ticked group back from the adapter. A header row opens a text editor for a new group name; a
 * unique non-empty name is sent to the server, and on success the group is stored locally and the
 * list is reloaded from MsgMgr.
 */
package com.pelmevex.zozo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.List;

import org.json.JSONObject;

public class D3_2_GroupSelActivity extends BackActivity {

    int curSel;
    ListView groupListView;
    private ContactsGroupAdapter adapter;
    private View listHeaderView;
    /**
     * EXTRA_EDITTAG and EXTRA_EDITTAGVALUE share the key edittag, so the incoming tag value is
     * written back under the same key in the result.
     */
    public static String EXTRA_CURSEL = "curSel";
    public static String EXTRA_EDITTAG = "edittag";
    public static final String EXTRA_EDITTAGVALUE = "edittag";
    public static final String EXTRA_ROWVALUE = "row";

    public static final String SEL_GTYPE = "gtype";
    public static final String SEL_GTYPENAME = "gname";
    long edittag;

    private final int RESULT_REQUEST_NEW_GROUP = 1001;
    private final int EDITFLAG_NEWGROUP = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d3_2_activity_group_sel);

        Intent intent = getIntent();
        // curSel is the row to tick at start; it indexes the adapter's rows, not ListView
        // positions, so the header row does not shift it.
        curSel = intent.getIntExtra(EXTRA_CURSEL, 0);
        edittag = intent.getLongExtra(EXTRA_EDITTAG, 0);

        initView();
    }


    public void initView() {
        groupListView = (ListView) findViewById(R.id.groupListView);

        // The header is added before setAdapter; it takes no row index of its own because row
        // clicks are handled on each row view with the adapter position.
        listHeaderView = mInflater.inflate(R.layout.d3_2_groupsel_list_head, null, false);
        groupListView.addHeaderView(listHeaderView);

        listHeaderView.findViewById(R.id.addgroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(D3_2_GroupSelActivity.this, SettingTextActivity.class);
                intent.putExtra("stTitle", getString(R.string.cgm_newgroup));
                intent.putExtra("stHint", getString(R.string.setting_textlen_max10));
                intent.putExtra("stValue", "");
                // The editor is limited to 10 characters and may not be left empty;
                // onActivityResult acts only when the returned edittag equals EDITFLAG_NEWGROUP.
                intent.putExtra("stEditTag", EDITFLAG_NEWGROUP);
                intent.putExtra("stMaxWords", 10);
                intent.putExtra("stCanbeNull", false);
                startActivityForResult(intent, RESULT_REQUEST_NEW_GROUP);
            }
        });

        // dataSource must be loaded before the adapter is built, since the adapter copies its rows
        // at construction.
        loadDataSource();

        adapter = new ContactsGroupAdapter(this, dataSource, curSel);
        groupListView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common_ok, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.submit) {
            submit();
        }
        return super.onOptionsItemSelected(item);
    }

    void submit() {
        short gtype = adapter.getSelGtype();

        // A gtype of 0 means no row exists at curIdx, for example an empty list; the screen then
        // stays open with no message. Because this check runs first, getSelGtypeName below is only
        // reached with an index inside the list.
        if (gtype == 0)
        {
            return ;
        }

        Intent intent = new Intent();
        intent.putExtra(SEL_GTYPE, gtype);
        intent.putExtra(EXTRA_EDITTAGVALUE, edittag);
        intent.putExtra(EXTRA_ROWVALUE, adapter.getCurIdx());
        intent.putExtra(SEL_GTYPENAME, adapter.getSelGtypeName());
        setResult(RESULT_OK, intent);
        finish();
    }

    private ArrayList<TContactsGroup> dataSource = new ArrayList<TContactsGroup>();

    /**
     * The same list object is cleared and refilled. The adapter holds a separate copy, so
     * refreshUI must also pass the list to resetData before redrawing.
     */
    private void loadDataSource() {
        dataSource.clear();
        MsgMgr.instance(this).loadCanSelectContactsGroup(dataSource);
    }

    private void refreshUI() {
        loadDataSource();
        adapter.resetData(dataSource);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESULT_REQUEST_NEW_GROUP && resultCode == RESULT_OK) {
            if (data == null)
                return;

            String newValue = data.getStringExtra("editvalue");
            int editflag = data.getIntExtra("edittag", 0);
            // Only results carrying the new-group flag are handled; a blank name after trimming is
            // ignored without a message.
            if (editflag == EDITFLAG_NEWGROUP) {
                //新建
                String gname = newValue.trim();
                if (gname.length() > 0) {
                    //检测是否已经存在名称
                    for (TContactsGroup one : dataSource) {
                        if (one.getName().equals(gname)) {
                            showMiddleToast(R.string.cgm_hint_samename);
                            return;
                        }
                    }

                    addNewGroup(gname);
                }
            }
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
                // isParseOK being true at the end means the generic failure toast is shown, and
                // each handled branch clears it. It stays true for a nonzero errcode, an unlisted
                // status, or status 1 with a returned group type of 0 or less.
                boolean isParseOK = true;
                if (errcode == 0) {
                    final int status = json.optInt("status");
                    if (status == 1) {
                        // The server returns the new group type as data, narrowed to a short.
                        short gtypenew = (short) json.optInt("data");
                        if (gtypenew > 0) {
                            isParseOK = false;
                            TContactsGroup curOne = new TContactsGroup();
                            curOne.setGtype(gtypenew);
                            curOne.setName(gname);
                            curOne.setMemo("");
                            curOne.setVer(1);
                            MsgMgr.instance(D3_2_GroupSelActivity.this).addAContactGroup(curOne, new DBMgrCompletion() {
                                // Only on this path is the progress bar hidden inside the database
                                // callback, after the group is saved and before the list is
                                // reloaded.
                                @Override
                                public void DBMgrCompletionHandler(DBCompletionResultType result, Object userdata, int errcode) {
                                    showProgressBar(false);
                                    //刷新全部
                                    refreshUI();
                                }
                            });
                        }
                    } else if (status == WebConst.Error_contacts_group_maxnum) {
                        showProgressBar(false);
                        isParseOK = false;
                        showMiddleToast(R.string.cgm_error_maxgroup);
                    } else if (status == WebConst.Error_contacts_group_samename) {
                        showProgressBar(false);
                        isParseOK = false;
                        showMiddleToast(R.string.cgm_error_samename);
                    }
                }

                if (isParseOK) {
                    showProgressBar(false);
                    showMiddleToast(R.string.web_submit_failed);

                }
            }

            @Override
            public void done() {
            }
        });

    }

    static class CGViewHolder {
        TextView name;
        ImageView checkbox;
    }

    private class ContactsGroupAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater = null;
        private ArrayList<TContactsGroup> tgdataSource = new ArrayList<TContactsGroup>();
        /**
         * Index into tgdataSource of the ticked row; it is kept across resetData, so after a
         * reload the tick stays on the same position.
         */
        private int curIdx = 0;

        public ContactsGroupAdapter(Context context, List<TContactsGroup> data,int curidx) {
            super();
            mLayoutInflater = LayoutInflater.from(context);
            this.curIdx = curidx;
            // An empty or null list leaves the copy empty rather than failing.
            if (data != null && data.size() > 0) {
                tgdataSource.clear();
                tgdataSource.addAll(data);
            }
        }

        public void resetData(List<TContactsGroup> newSource) {
            this.tgdataSource.clear();
            if (newSource != null && newSource.size() > 0) {
                tgdataSource.addAll(newSource);
            }
        }

        public short getSelGtype() {
            // getItem returns null for an index outside the rows, which maps to 0 here.
            TContactsGroup one = (TContactsGroup) getItem(curIdx);
            if (one != null) {
                return one.getGtype();
            }

            return 0;
        }

        public String getSelGtypeName() {
            // Reads the list directly, so an index outside the rows throws; submit calls this only
            // after getSelGtype returned nonzero.
            TContactsGroup one = tgdataSource.get(curIdx);
            if (one != null) {
                return one.getName();
            }

            return "";
        }

        public int getCurIdx() {
            return curIdx;
        }

        @Override
        public int getCount() {
            if (tgdataSource == null)
                return 0;
            return tgdataSource.size();
        }

        @Override
        public Object getItem(int position) {
            if (position >= getCount())
                return null;

            if (position < 0) {
                return null;
            }

            return tgdataSource.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final TContactsGroup one = tgdataSource.get(position);
            CGViewHolder holder = null;

            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.list_item_1_text_check, parent, false);
                holder = new CGViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.title);
                holder.checkbox = (ImageView) convertView.findViewById(R.id.checkbox);

                convertView.setTag(holder);
            } else {
                holder = (CGViewHolder) convertView.getTag();
            }

            holder.name.setText(one.getName());

            if (curIdx == position)
                holder.checkbox.setVisibility(View.VISIBLE);
            else
                holder.checkbox.setVisibility(View.INVISIBLE);

            // A new listener is set on every bind so the captured position matches the row shown;
            // tapping sets curIdx and redraws, moving the tick.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    curIdx = position;
                    onSelChanged(curIdx);
                }
            });

            return convertView;
        }
    }

    /**
     * newSel is not read; a full redraw is enough because each row compares its position with
     * curIdx when bound.
     */
    private void onSelChanged(int newSel) {
        adapter.notifyDataSetChanged();
    }

}
