/*
 * Shows the members of one chat room as a list indexed by letter. onCreate reads the room id, room
 * name and creator key from the intent. sendRequestMen then filters the shared MsgMgr member
 * dictionary down to that room, turning the creator into a leading 管理员 row and collecting everyone
 * else. initView sorts the others by pinyin, builds one map row per member and marks where each
 * letter group starts. Touching the side bar jumps the list to the first row of that letter, and
 * the options menu opens an action sheet to invite members or, for the creator, delete them.
 */
package com.pelmevex.zozo.activity.room;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.adapter.C11_GroupmenberAadapter;
import com.pelmevex.zozo.common.pinyin.PinYin;
import com.pelmevex.zozo.db.entity.TRoomMember;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.SortSideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

//群成员主页
public class C11_1_1_1_Groupmember extends BaseActivity implements SortSideBar.OnTouchingLetterChangedListener {

    private static String TAG = C11_1_1_1_Groupmember.class.getSimpleName();
    public static final String CONTACT_SEL = "contact";
    private SortSideBar sortSideBar;
    private TextView toast;
    private C11_GroupmenberAadapter contactAdapter;
    private ListView contactListView;
    private LinearLayout nodataLinearLayout;

    /**
     * Rows handed to the adapter. Each map holds tStaff (the shown name), compare (a section
     * letter or 管理员), glabkey, image and, after initView, tag. The creator row is always added
     * first.
     */
    private ArrayList<HashMap<String, String>> dataSource = new ArrayList<HashMap<String, String>>();
    /**
     * Collects rows whose section became '#', so they can be appended after all lettered rows and
     * end the list.
     */
    private ArrayList<HashMap<String, String>> dataSource2 = new ArrayList<HashMap<String, String>>();
    private Long roomId;
    private Long creatgk;
    /**
     * Holds the previous row's compare value while tags are assigned; starting empty means the
     * first row always gets tag "2".
     */
    private String tag = "";
    private int totalFriends;
    private int activitytag;
    private String roomName;
    /**
     * Non-creator members of this room; filled by sendRequestMen and sorted in initView before
     * rows are built.
     */
    private List<TRoomMember> tStaffsList = new ArrayList<TRoomMember>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c11_1_1_1__groupmember);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("群成员");
        Log.e(TAG,"消息界面点击群聊---点击人群---群资料--点击群成员---群成员");
        Intent intent = getIntent();
        // Missing extras fall back to 0 for roomid and creatgk.
        roomId = intent.getLongExtra("roomid", 0);
        roomName = intent.getStringExtra("name");
        creatgk = intent.getLongExtra("creatgk", 0);
        sendRequestMen();
    }


    private void sendRequestMen() {
        // Walks every cached member across all rooms and keeps only those in this room. Dictionary
        // order does not matter because tStaffsList is sorted later.
        Map<String, TRoomMember> rmDict = MsgMgr.instance(this)._roomMembersDict;
        Set<String> keySet =  rmDict.keySet();
        for(String key:keySet){
            TRoomMember tRM = rmDict.get(key);
            if(tRM.getRoomid() == roomId){
                if(tRM.getGlobalkey() != creatgk){
                    tStaffsList.add(tRM);
                }else{
                        HashMap<String, String> map = new HashMap<String, String>();
                        // A non-empty name card takes precedence over the account name; initView
                        // and the comparator use the same rule, so the sort order matches the text
                        // shown.
                        if(tRM.getNamecard().isEmpty()){
                            map.put("tStaff", tRM.getName());
                        }else{
                            map.put("tStaff", tRM.getNamecard());
                        }
                        map.put("compare", ""+"管理员");
                        map.put("glabkey", "" + tRM.getGlobalkey());
                        map.put("image", tRM.getAvatar());
                        dataSource.add(map);
                }
            }
        }
        // Runs only after the loop, because initView reads both tStaffsList and dataSource.
        initView();
    }

    void initView() {
        initRes();
        // The no-data layout is shown only when neither list has anything, and initAdapter is
        // still called in that case.
        if (tStaffsList.size() <= 0 && dataSource.size()<=0) {
            nodataLinearLayout.setVisibility(View.VISIBLE);
        } else {
            //群组中的非管理员
            if (tStaffsList.size() > 1)
                Collections.sort(tStaffsList, new StringSortByPinyin());
            for (int i = 0; i < tStaffsList.size(); i++) {
                String colname = "";
                if(tStaffsList.get(i).getNamecard().isEmpty()){
                    colname = PinYin.getPinyin(tStaffsList.get(i).getName());
                }else{
                    colname = PinYin.getPinyin(tStaffsList.get(i).getNamecard());
                }
                // name stays 0 when the pinyin is null or empty, which is below 'A', so such
                // members land in the '#' group. For example, pinyin "LI" gives 'L', while a name
                // whose pinyin starts with a digit gives '#'.
                char name = 0;
                if (colname != null && colname.length() > 0) {
                    name = colname.charAt(0);
                }
                if (name < 'A' || name > 'Z') {
                    name = '#';
                }
                if (name == '#') {
                    HashMap<String, String> map = new HashMap<String, String>();
                    if(tStaffsList.get(i).getNamecard().isEmpty()){
                        map.put("tStaff", tStaffsList.get(i).getName());
                    }else{
                        map.put("tStaff", tStaffsList.get(i).getNamecard());
                    }
                    map.put("compare", "" + name);
                    map.put("glabkey", "" + tStaffsList.get(i).getGlobalkey());
                    map.put("image", tStaffsList.get(i).getAvatar());
                    dataSource2.add(map);
                } else {
                    HashMap<String, String> map = new HashMap<String, String>();
                    if(tStaffsList.get(i).getNamecard().isEmpty()){
                        map.put("tStaff", tStaffsList.get(i).getName());
                    }else{
                        map.put("tStaff", tStaffsList.get(i).getNamecard());
                    }
                    map.put("compare", "" + name);
                    map.put("glabkey", "" + tStaffsList.get(i).getGlobalkey());
                    map.put("image", tStaffsList.get(i).getAvatar());
                    dataSource.add(map);
                }
            }
            // Appending the '#' rows here keeps them behind every lettered row, even though the
            // sort may have placed them earlier.
            for (HashMap<String, String> m : dataSource2) {
                dataSource.add(m);
            }
            // A row whose compare matches the previous row's gets tag "1"; the first row of each
            // run gets "2". For compare values 管理员, A, A, B the tags come out as 2, 2, 1, 2.
            for (HashMap<String, String> m : dataSource) {
                if (m.get("compare").equals(tag)) {
                    m.put("tag", "1");
                } else {
                    m.put("tag", "2");
                }
                tag = m.get("compare");
            }
        }
        initAdapter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps repeated calls from inflating the same items twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.addgroup_member, menu);
        return super.onCreateOptionsMenu(menu);
    }

    protected void initRes() {
        sortSideBar = (SortSideBar) findViewById(R.id.sidrbar);
        contactListView = (ListView) findViewById(R.id.contact_list);
        toast = (TextView) findViewById(R.id.toast);
        // The side bar receives the toast TextView and reports letter touches back to
        // onTouchingLetterChanged.
        sortSideBar.setTextView(toast);
        sortSideBar.setOnTouchingLetterChangedListener(this);
        nodataLinearLayout = ((LinearLayout) findViewById(R.id.layout_no_data));
        // The two true flags make Universal Image Loader pause loading while the list scrolls and
        // while it flings.
        contactListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
            return true;
        } else if (id == R.id.b11_allsigin) {
            // Only the room creator gets the second title, so index 1 in the sheet can only occur
            // for the creator.
            if (Login.instance().curLoginUser.globalkey == creatgk) {
                onCreateActionBarMenu("邀请新成员", "删除成员");
            }else{
                onCreateActionBarMenu("邀请新成员");
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void initAdapter() {
        contactAdapter = new C11_GroupmenberAadapter(C11_1_1_1_Groupmember.this, dataSource);
        contactListView.setAdapter(contactAdapter);
    }


    /**
     * Each string becomes one sheet button in the given order, and a button's position is the
     * index passed to onOtherButtonClick.
     */
    public void onCreateActionBarMenu(String... menuInfo) {

        ActionSheet.Builder builder = ActionSheet.createBuilder(this, getSupportFragmentManager());

        builder.setCancelableOnTouchOutside(true);
        builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
        builder.setOtherButtonTitles(menuInfo);
        builder.setListener(new ActionSheet.ActionSheetListener() {

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                // Index 0 is always the invite entry; index 1 is delete and exists only when two
                // titles were passed.
                if (index == 0) {

                    Intent intent = new Intent(C11_1_1_1_Groupmember.this, C11_1_1_1_Grouplinkman.class);
                    intent.putExtra("roomid", roomId);
                    intent.putExtra("name", roomName);
                    startActivity(intent);
                } else if (index == 1) {
                    Intent intent = new Intent(C11_1_1_1_Groupmember.this, C12_1_1_1_1_Groupdeleter.class);
                    intent.putExtra("roomid", roomId);
                    startActivity(intent);
                }
            }
        });
        builder.show();
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // position starts at 0, so a letter with no matching row scrolls the list to the top.
        int position = 0;
        // 该字母首次出现的位置
        if(contactAdapter == null || dataSource.size()==0)
        {
            return;
        }
        // Rows are grouped by compare value, so the first match is the start of that letter's
        // group.
        for (int i = 0; i < dataSource.size(); i++) {
            if (dataSource.get(i).get("compare").equals(s)) {
                position = i;
                break;
            }
        }
        if (position >= 0) {
            contactListView.setSelection(position);
        }
    }

    /**
     * Orders members by the pinyin of their shown name, ignoring case.
     */
    class StringSortByPinyin implements Comparator<TRoomMember>{

        @Override
        public int compare(TRoomMember lhs, TRoomMember rhs) {
            // 名片为空时按名字排序，与列表显示的名字一致
            String lval = PinYin.getPinyin(lhs.getNamecard().isEmpty() ? lhs.getName() : lhs.getNamecard());
            String rval = PinYin.getPinyin(rhs.getNamecard().isEmpty() ? rhs.getName() : rhs.getNamecard());
            // compareToIgnoreCase makes "li" and "LI" sort as equal, so members can be sorted
            // correctly whatever case PinYin returns.
            return (lval.compareToIgnoreCase(rval));
        }
    }

}
