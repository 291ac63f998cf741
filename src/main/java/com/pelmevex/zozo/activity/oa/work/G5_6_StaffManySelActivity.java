/*
 * Lets the user pick several staff members by browsing the company department tree, and returns
 * their keys and names joined by commas. buildData fills orgList for the department whose id is
 * curFid. buildBread fills the breadcrumb path. breadNav2Depart reruns both when a department or a
 * breadcrumb is tapped. Selection is marked by the checkbox flag on each shared TStaff object:
 * onStaffPressed mirrors that flag into selTStaffList and the avatar strip, and chearCheckBoxSel
 * resets every flag on start, submit and back so the next use starts empty.
 */
package com.pelmevex.zozo.activity.oa.work;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.external.horizontallistview.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.util.StringUtil;
import com.pelmevex.zozo.adapter.G5_6_StaffManySelAdapter;
import com.pelmevex.zozo.adapter.G5_BreadAdapter;
import com.pelmevex.zozo.comdb.entity.TDepart;
import com.pelmevex.zozo.comdb.entity.TStaff;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.interf.OrgBreadListener;
import com.pelmevex.zozo.interf.OrgViewListener;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class G5_6_StaffManySelActivity extends BaseActivity implements OrgViewListener, OrgBreadListener {

    /**
     * Result extra holding the selected names, comma-joined in the same order as EXTRA_GLOBALKEYS.
     */
    public static final String EXTRA_NAMES = "names";

    public static final String EXTRA_GLOBALKEYS = "globalkeys";

    public static final int REQUEST_GLOBALKEY = 17;



    private TDepart tDepart; //选中的目标部门

    private HorizontalListView hlvList; //导航

    private View emptyView;

    private G5_6_StaffManySelAdapter adapter;

    private ListView listView;

    private G5_BreadAdapter breadAdapter;

    /**
     * Mixed rows for the list: String entries are group headers, with the empty string opening the
     * first group, and they are followed by TDepart and TStaff rows. buildData refills this list
     * in place.
     */
    private List<Object> orgList = new ArrayList<>();

    private List<G5_BreadAdapter.BreadItem> breadSource = new ArrayList<>();

    //最后一个部门在列表中的位置
    private int lastdepartidx = 0;

    /**
     * Id of the department being shown. It starts at 0, and buildData falls back to the first
     * department in the list when no id matches.
     */
    private int curFid = 0;

    /**
     * Staff chosen so far, in tap order; this order decides the order of the returned keys and
     * names.
     */
    private List<TStaff> selTStaffList = new ArrayList<>();

    private HorizontalListView selectedList;

    /**
     * Feeds the horizontal avatar strip of chosen staff. It keeps its own copy of the list,
     * refreshed through resetData.
     */
    private ListStaffAdapter listStaffAdapter;

    private String globalkeys = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g5_6_activity_staff_sel);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        globalkeys = getIntent().getStringExtra(EXTRA_GLOBALKEYS);
        listStaffAdapter = new ListStaffAdapter(this);
        // The flags live on the company-wide TStaff objects held by Login, so they are cleared
        // before the list is built to drop any selection left from an earlier screen.
        chearCheckBoxSel();
        initView();
        initData();
    }

    private void initView() {
        hlvList = (HorizontalListView) findViewById(R.id.hlvList);
        selectedList = (HorizontalListView) findViewById(R.id.selectedList);
        emptyView = findViewById(R.id.layout_org_empty);
        listView = (ListView) findViewById(R.id.listView);
        selectedList.setAdapter(listStaffAdapter);
    }

    /**
     * buildData must run before buildBread because it sets tDepart, the point the breadcrumb walk
     * starts from. The adapters then wrap the lists that later navigation refills.
     */
    private void initData() {
        buildData();
        buildBread(tDepart);
        adapter = new G5_6_StaffManySelAdapter(this, this, orgList, lastdepartidx);
        listView.setAdapter(adapter);
        breadAdapter = new G5_BreadAdapter(this, this, breadSource);
        hlvList.setAdapter(breadAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is routed to onBackPressed, so the checkbox reset runs;
        // repeated key events fall through to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Gives the base class first claim on the item; only items it leaves unhandled reach the
        // home and submit branches.
        if(super.onOptionsItemSelected(item)){
            return true;
        }
        int id = item.getItemId();
        if(id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if(id == R.id.submit) {
            Intent data = new Intent();
            String tmpvalue = "";
            String tmpname = "";
            // Builds both strings in one pass so key i and name i match. For example, staff with
            // keys 5 and 9 named A and B give "5,9" and "A,B", and an empty selection gives two
            // empty strings.
            for (TStaff s : selTStaffList) {
                if (tmpvalue.length() > 0) {
                    tmpvalue += ",";
                    tmpname += ",";
                }
                tmpvalue += s.getGlobalkey();
                tmpname += s.getName();
            }
            // Flags are cleared before finishing so the shared staff objects carry no selection
            // into the next screen.
            chearCheckBoxSel();
            data.putExtra(EXTRA_GLOBALKEYS,tmpvalue);
            data.putExtra(EXTRA_NAMES,tmpname);
            setResult(Activity.RESULT_OK,data);
            finish();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        chearCheckBoxSel();
    }

    /**
     * Walks every staff in the company map and unsets its checkbox flag; a null or empty map
     * leaves nothing to do.
     */
    private void chearCheckBoxSel() {
        Map<Long, TStaff> staffMap = Login.instance().getCompany().staffMap();
        if(staffMap != null && staffMap.size() > 0) {
            for(TStaff s : staffMap.values()) {
                s.setCheckbox(false);
            }
        }
    }

    /**
     * Builds up to three groups for the current department: sub-departments sorted by seq, then
     * the leader and assistant under their header, then the remaining staff. For example, 2
     * sub-departments, a leader, and 3 staff of whom one is the leader give: "" at 0, departments
     * at 1 and 2 (lastdepartidx 2), the leader header at 3, the leader at 4, the members header at
     * 5, and two staff at 6 and 7.
     */
    private void buildData() {
        //设置初始值
        tDepart = null;
        orgList.clear();
        lastdepartidx = 0;
        List<TDepart> list = Login.instance().getCompany().departsList();
        for (TDepart d : list) {
            if (d.getDid() == curFid) {
                tDepart = d;
                break;
            }
        }

        // Assumes departsList is non-empty; an unknown curFid falls back to its first entry.
        if(tDepart == null) {
            tDepart = list.get(0);
        }

        // cnt only decides between showing the list and showing the empty view. It counts
        // sub-departments, staff, and any leader or assistant found.
        int cnt = 0;

        //1.最底层的部门数据
        if (tDepart.departs != null && tDepart.departs.size() > 0) {
            List<TDepart> departs = tDepart.departs;
            int departCnt = departs.size();
            cnt += departs.size();
        }

        if(tDepart.staffs != null && tDepart.staffs.size() > 0) {
            cnt += tDepart.staffs.size();
        }

        long p_globalkey = tDepart.getGlobalkey();
        long p_assistant = tDepart.getAssistant();

        List<TStaff> leaderList = new ArrayList<>();

        // A key of 0 or less means no leader or assistant is set; a key that queryAStaff cannot
        // resolve is also skipped.
        if(p_globalkey > 0) {
            TStaff p_tStaff = Login.instance().getCompany().queryAStaff(p_globalkey);
            if(p_tStaff != null) {
                leaderList.add(p_tStaff);
                cnt += 1;
            }
        }

        if(p_assistant > 0) {
            TStaff a_tStaff = Login.instance().getCompany().queryAStaff(p_assistant);
            if(a_tStaff != null) {
                leaderList.add(a_tStaff);
                cnt += 1;
            }
        }

        if(cnt > 0) {
            //第一个分组的开始
            orgList.add("");
            lastdepartidx = 0; //表示这是最后一个数据
            if ( tDepart.departs != null && tDepart.departs.size() > 0) {
                List<TDepart> departs = new ArrayList<>();
                departs.addAll(tDepart.departs);
                // Sorts ascending by seq. Equal seq returns 0, and Collections.sort is stable, so
                // such departments keep their source order.
                Collections.sort(departs, new Comparator<TDepart>() {
                    @Override
                    public int compare(TDepart lhs, TDepart rhs) {
                        int ret = 0;
                        if(lhs.getSeq()>rhs.getSeq()){
                            ret = 1;
                        }else if(lhs.getSeq()<rhs.getSeq()){
                            ret = -1;
                        }
                        return ret;
                    }
                });
                orgList.addAll(departs);
                //有了Group, 最后一个将变成前一个
                if(orgList.size()>1) {
                    lastdepartidx = orgList.size() - 1;
                }
            }
            //第二个分组 : 如果负责人/助理存在 , 这个组需要存在
            if (leaderList.size() > 0) {
                Log.d("[ZOZO]", "负责人/助理");
                orgList.add("负责人/助理");
                orgList.addAll(leaderList);
            }

            //处理staffs中的负责/助理(如果存在,那么将从这个队列中删除,从上面 leaderList中获取)
            if (tDepart.staffs != null && tDepart.staffs.size() > 0) {
                //第三个分组 : 如果员工存在，这个组需要存在。如果是最后一个分组，不需要显示组名
                String mgrDepartNm = "";
                // A header is used only when rows already come before the staff; when the staff
                // are the only group after the opening empty string, they follow it with no extra
                // header. The root department (did 0) gets a different header from other
                // departments.
                if (orgList.size() > 1) {
                    if (tDepart.getDid() == 0) {
                        //根结点
                        mgrDepartNm = "未分配成员";
                    } else {
                        mgrDepartNm = "部门成员";
                    }
                }

                List<TStaff> addlist = new ArrayList<>();
                for(TStaff s : tDepart.staffs) {
                    // The leader and assistant are dropped here because they already appear in the
                    // leader group, so nobody is listed twice.
                    if(s.getGlobalkey() != p_globalkey && s.getGlobalkey() != p_assistant) {
                        addlist.add(s);
                    }
                }
                if(addlist.size() > 0 && StringUtil.isValid(mgrDepartNm)) {
                    orgList.add(mgrDepartNm);
                }

                orgList.addAll(addlist);
            }
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }




    }

    /**
     * Walks up the parent chain through getFid, inserting each level at the front so the root ends
     * up first. The loop stops when no department has the parent id. For example, department 7
     * with parent 3, whose parent 0 has a parent id matching nothing, yields root, 3, 7. Each step
     * scans departsList, and the root's title comes from a string resource instead of its name.
     */
    private void buildBread(TDepart tDepart) {
        breadSource.clear();
        while(true) {
            String title = tDepart.getName();
            if(tDepart.getDid() == 0) {
                title = getString(R.string.company_org_root);
            }
            Log.d("[ZOZO]", "buildBread:" + tDepart.getName() + " did:" + tDepart.getDid());
            G5_BreadAdapter.BreadItem breadItem = new G5_BreadAdapter.BreadItem(tDepart.getDid(), title);
            breadSource.add(0, breadItem);
            int fid = tDepart.getFid();
            tDepart = null;
            for (TDepart d : Login.instance().getCompany().departsList()) {
                if (d.getDid() == fid) {
                    tDepart = d;
                    break;
                }
            }
            if(tDepart == null) {
                break;
            }
        }
    }

    @Override
    public void breadNav2Depart(int fid) {
        // Tapping the breadcrumb of the department already shown does nothing, which avoids a
        // needless rebuild.
        if(curFid == fid) {
            //已经是当前节点，不能再次选中
            return;
        }
        curFid = fid;
        // Same order as in initData: buildData sets tDepart before buildBread reads it, and both
        // adapters then get the refilled lists.
        buildData();
        buildBread(tDepart);

        breadAdapter.resetData(breadSource);
        breadAdapter.notifyDataSetChanged();

        adapter.resetData(orgList, lastdepartidx);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDepartLongPressed(TDepart tDepart) {

    }

    @Override
    public void onDepartPressed(TDepart departDepart) {
        //进入下一级, 重置adapter
        breadNav2Depart(departDepart.getDid());
    }

    @Override
    public void onDepartSelected(TDepart tDepart, boolean selected) {
        //do nothing;
    }

    @Override
    public void onStaffPressed(TStaff tStaff) {
        // The staff's checkbox flag decides the branch. If it is set, the staff was just chosen
        // and is appended; if it is unset, the staff is removed. The strip is then refreshed from
        // the whole list.
        if(tStaff.isCheckbox()) {  //新添加的Staff
            selTStaffList.add(tStaff);
        } else {
            selTStaffList.remove(tStaff);
        }
        listStaffAdapter.resetData(selTStaffList);
    }

    @Override
    public void onStaffLongPressed(TStaff tStaff) {

    }

    /**
     * Shows the chosen staff as avatars; tapping one removes it from the selection.
     */
    public class ListStaffAdapter extends BaseAdapter {

        private Context ctx;

        private List<TStaff> dataList = new ArrayList<>();

        public ListStaffAdapter(Context context) {
            ctx = context;
        }

        /**
         * Copies the given list into dataList, so changes to the caller's list show only after
         * another resetData.
         */
        public void resetData(List<TStaff> tStaffs) {
            dataList.clear();
            dataList.addAll(tStaffs);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            final TStaff tStaff = dataList.get(position);

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ctx).inflate(R.layout.g5_6_staff_add_item, null);
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //显示头像
            String avatarPath = MsgMgr.instance(ctx).getLocalAvatarPath(tStaff.getGlobalkey());
            File f = new File(avatarPath);
            boolean isFileExists = f.exists() && f.isFile();
            Log.d("[ZOZO]","f.exists():" + f.exists() + ";f.isFile():" + f.isFile());
            String avatarUri = "file://" + avatarPath;
            if(!isFileExists) {
                //如果本地不存在头像,从远程下载获取
                avatarUri = WebMgr.composeAvatarPath(tStaff.getAvatar());
            }
            ImageLoader.getInstance().displayImage(avatarUri, holder.avatar, ImageLoadTool.optionsAvatar);

            // The listener is set on every bind so a recycled row removes the staff it now shows.
            // The staff leaves the selection and loses its checkbox flag, then both the department
            // list and this strip are redrawn.
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selTStaffList.remove(tStaff);
                    tStaff.setCheckbox(false);
                    adapter.notifyDataSetChanged();
                    listStaffAdapter.resetData(selTStaffList);
                    dataList.remove(tStaff);
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        class ViewHolder {
            public ImageView avatar;
        }
    }
}
