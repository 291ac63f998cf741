/*
 * Lets the user pick one staff member by browsing the company department tree, and returns the
 * chosen staff's globalkey as the activity result. The starting department comes from EXTRA_FID.
 * buildData turns it into grouped rows for G5_OrgAdapter, and buildBread turns it into the
 * breadcrumb path. breadNav2Depart reruns both when a department or a breadcrumb is tapped, and a
 * tap on a staff row ends the screen at once.
 */
package com.pelmevex.zozo.activity.oa.work;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.external.horizontallistview.HorizontalListView;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.util.StringUtil;
import com.pelmevex.zozo.adapter.G5_BreadAdapter;
import com.pelmevex.zozo.adapter.G5_OrgAdapter;
import com.pelmevex.zozo.comdb.entity.TDepart;
import com.pelmevex.zozo.comdb.entity.TStaff;
import com.pelmevex.zozo.interf.OrgBreadListener;
import com.pelmevex.zozo.interf.OrgViewListener;
import com.pelmevex.zozo.model.Login;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class G5_6_StaffSelActivity extends BaseActivity implements OrgViewListener, OrgBreadListener {

    public static final String EXTRA_GLOBALKEY = "globalkey";

    /**
     * Intent extra with the id of the department to open first. A missing extra gives 0, and an id
     * matching no department falls back to the first in the list.
     */
    public static final String EXTRA_FID = "fid";

    private TDepart tDepart; //选中的目标部门

    private HorizontalListView hlvList; //导航

    private View emptyView;

    private G5_OrgAdapter adapter;

    private ListView listView;

    private G5_BreadAdapter breadAdapter;

    /**
     * Rows for the list: String entries are group headers, with the empty string opening the first
     * group, and they are followed by TDepart and TStaff rows.
     */
    private List<Object> orgList = new ArrayList<>();

    private List<G5_BreadAdapter.BreadItem> breadSource = new ArrayList<>();

    //最后一个部门在列表中的位置
    private int lastdepartidx = 0;

    private int curFid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g5_6_activity_staff_sel);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        curFid = getIntent().getIntExtra(EXTRA_FID, 0);
        initView();
        initData();
    }

    private void initView() {
        hlvList = (HorizontalListView) findViewById(R.id.hlvList);
        emptyView = findViewById(R.id.layout_org_empty);
        listView = (ListView) findViewById(R.id.listView);
    }

    /**
     * buildData runs first because it sets tDepart, the starting point of the breadcrumb walk.
     */
    private void initData() {
        buildData();
        buildBread(tDepart);
        adapter = new G5_OrgAdapter(this, this, orgList, lastdepartidx, false);
        listView.setAdapter(adapter);
        breadAdapter = new G5_BreadAdapter(this, this, breadSource);
        hlvList.setAdapter(breadAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds up to three groups: sub-departments sorted by seq, then the leader and assistant
     * under their header, then the other staff under a header that depends on whether this is the
     * root (did 0). With no sub-departments or leaders, the staff follow the opening empty string
     * without a header; with no rows at all, the empty view is shown.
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

        // Assumes departsList has at least one entry.
        if(tDepart == null) {
            tDepart = list.get(0);
        }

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

        // Only positive keys that queryAStaff resolves are listed and counted.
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
                // Sorts by ascending seq; ties return 0 and keep their order, since
                // Collections.sort is stable.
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
                orgList.add("负责人/助理");
                orgList.addAll(leaderList);
            }

            //处理staffs中的负责/助理(如果存在,那么将从这个队列中删除,从上面 leaderList中获取)
            if (tDepart.staffs != null && tDepart.staffs.size() > 0) {
                //第三个分组 : 如果员工存在，这个组需要存在。如果是最后一个分组，不需要显示组名
                String mgrDepartNm = "";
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
                    // The leader and assistant are shown in their own group, so they are left out
                    // here.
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
     * Builds breadcrumbs from the root to the current department by following parent ids and
     * inserting each level at the front. The walk ends when no department matches the parent id,
     * and did 0 takes its title from a string resource.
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
        // Tapping the current department's breadcrumb is ignored; otherwise both lists are rebuilt
        // and pushed to their adapters.
        if(curFid == fid) {
            //已经是当前节点，不能再次选中
            return;
        }
        curFid = fid;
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
        // Single selection: the pressed staff's globalkey is returned with RESULT_OK and the
        // screen closes.
        Intent data = new Intent();
        data.putExtra(EXTRA_GLOBALKEY, tStaff.getGlobalkey());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onStaffLongPressed(TStaff tStaff) {

    }
}
