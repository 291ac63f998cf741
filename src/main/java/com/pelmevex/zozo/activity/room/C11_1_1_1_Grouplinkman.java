/*
 * Lets the user pick friends from the local contact cache and invite them into a chat room whose
 * id and name arrive in the launching Intent. Contacts are filtered by the group chosen in the
 * action-bar dropdown, sorted, and turned into row maps with an initial letter, which feed a
 * checkbox list and a side letter bar. Each check change rebuilds a horizontal strip of avatars
 * for the selected rows. The menu action joins the selected global keys into one roominvite
 * request and, on success, sends each invitee a notification message before closing.
 */
package com.pelmevex.zozo.activity.room;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.external.horizontallistview.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.common.pinyin.PinYin;
import com.pelmevex.zozo.db.entity.TContact;
import com.pelmevex.zozo.db.entity.TRoomMember;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.AvatarCacheView;
import com.pelmevex.zozo.view.SortSideBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群加人：从通讯录选择联系人邀请入群
 *
 */
public class C11_1_1_1_Grouplinkman extends BaseActivity implements SortSideBar.OnTouchingLetterChangedListener {
    public static final String CONTACT_SEL = "contact";

    //群ID
    private Long roomId;
    //群名字
    private String roomNmae;
    /**
     * Letter index beside the list; touching a letter calls onTouchingLetterChanged, which scrolls
     * the list to the first row with that initial.
     */
    private SortSideBar sortSideBar;
    private ListView contactListView;
    private C11_GroupmenberAadapter2 contactAdapter;
    private TextView toast;
    private LinearLayout nodataLinearLayout;
    /**
     * Rows shown by the contact list, each a map with keys tStaff, compare, image, glabkey, check
     * and tag; rows with A–Z initials come first and '#' rows are appended after them.
     */
    private ArrayList<HashMap<String, Object>> dataSource = new ArrayList<HashMap<String, Object>>();
    /**
     * Holds only the '#' rows while initView runs, so they can be appended after all lettered
     * rows.
     */
    private ArrayList<HashMap<String, Object>> dataSource2 = new ArrayList<HashMap<String, Object>>();

    /**
     * Initial of the previous row while initView walks dataSource; it must be reset to "" before a
     * rebuild so the first row gets a header.
     */
    private String tag = "";
    /**
     * Friends matching the current group filter; it keeps growing across calls unless cleared
     * first, which the dropdown handler does before reloading.
     */
    private List<TContact> tStaffsList = new ArrayList<>();
    private ActionBar actionBar;
    private int totalFriends;
    private TextView spinner;

    /**
     * Dropdown entries with keys name, picture and check; exactly one entry has check true after a
     * selection.
     */
    private ArrayList<Map<String, Object>> spinnerList = new ArrayList<>();
    private MySpinnerAdapter adapter;

    private HorizontalListView horizontalListView;
    private RelativeLayout relativeLayout;

    /**
     * Index of the chosen dropdown entry; 0 keeps every friend, any other value keeps only
     * contacts whose getGtype() equals this index.
     */
    private int group = 0;//默认为全部联系人

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c11_1_1_1__grouplinkman);

        // The dropdown adapter is built here around spinnerList, which reloadContactsGroup fills
        // next; the adapter holds the same list object, so it sees those entries.
        initActionBar();
        reloadContactsGroup();
        Intent intent = this.getIntent();
        roomId = intent.getLongExtra("roomid",0);
        roomNmae=intent.getStringExtra("name");
        Log.d("[ZOZO]","roomId--->"+roomId);
        // initRes must run before sendRequestMen, because that method sets the visibility of
        // nodataLinearLayout and attaches an adapter to contactListView.
        initRes();
        sendRequestMen();
    }

    private void initActionBar() {
        relativeLayout = (RelativeLayout) findViewById(R.id.RelativeLayout);
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        View view = LayoutInflater.from(C11_1_1_1_Grouplinkman.this).inflate(R.layout.actionbar_layout, null);
        spinner = (TextView) view.findViewById(R.id.spinner);
        actionBar.setCustomView(view);
        adapter = new MySpinnerAdapter(C11_1_1_1_Grouplinkman.this, spinnerList);
        spinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every tap, showing the shared dropdown adapter as a list
                // just below the title text.
                final PopupWindow popupWindow = new PopupWindow(C11_1_1_1_Grouplinkman.this);
                View view = LayoutInflater.from(C11_1_1_1_Grouplinkman.this).inflate(R.layout.listpopupwindow, null);
                final ListView listView = (ListView) view.findViewById(R.id.listview);
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
                listView.setAdapter(adapter);
                popupWindow.setContentView(view);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                popupWindow.setWidth(ActionBar.LayoutParams.WRAP_CONTENT);
                popupWindow.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
                popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                popupWindow.showAsDropDown(spinner, 0, -100);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                        // Marks only the tapped entry as checked, so the adapter paints it with
                        // the divide colour and the others with white.
                        for (int j = 0; j < spinnerList.size(); j++) {
                            if (j == i) {

                                spinnerList.get(j).put("check", true);
                            } else {
                                spinnerList.get(j).put("check", false);
                            }

                        }
                        popupWindow.dismiss();
                        for (int x = 0; x < spinnerList.size(); x++) {
                            if ((boolean) spinnerList.get(x).get("check")) {
                                String text = (String) spinnerList.get(x).get("name");
                                spinner.setText(text);
                                // The tapped index becomes the group filter; the contact lists and
                                // the header tag are cleared so sendRequestMen rebuilds from
                                // scratch instead of appending to the old rows.
                                group = i;
                                tStaffsList.clear();
                                dataSource.clear();
                                dataSource2.clear();
                                tag = "";

                                sendRequestMen();

                                break;
                            }
                        }

                    }
                });
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        menu.clear();
        this.getMenuInflater().inflate(R.menu.menu_c11_gouplinkmen, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int nItemId = item.getItemId();
        if (nItemId == android.R.id.home) {
            finish();
            return true;
        } else if (nItemId == R.id.b11_allsigin) {

            // The invite is sent only if at least one row is checked; the loop stops at the first
            // checked row and calls upDataCheckin once, otherwise a toast asks the user to choose
            // friends.
            int len = dataSource.size();
            boolean isSlected = true;
            for (int i = 0; i < len; i++) {
                boolean check = (boolean) dataSource.get(i).get("check");
                if (check) {
                    isSlected = false;
                    upDataCheckin();
                    break;
                }
            }

            if (isSlected) {
                showMiddleToast("请选择好友");
            }

        }

        return super.onOptionsItemSelected(item);
    }

    private void reloadContactsGroup() {

        // Builds one dropdown entry per icon; the string array must have at least five names, and
        // the first entry, the unfiltered view, starts checked.
        String[] groupName = getResources().getStringArray(R.array.contacts_group_default);
        int[] groupPictures = new int[]{
                R.drawable.nav_group_all,
                R.drawable.nav_group_commercial,
                R.drawable.nav_group_staff,
                R.drawable.nav_group_friend,
                R.drawable.nav_group_others,
        };

        for (int i = 0; i < groupPictures.length; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("name", groupName[i]);
            map.put("picture", groupPictures[i]);
            if (i == 0) {
                map.put("check", true);
            } else {
                map.put("check", false);
            }
           spinnerList.add(map);
        }
    }

    /**
     * Collects friends from the in-memory contact map, applies the group filter, then builds the
     * rows and adapter; it returns without touching the screen if MsgMgr is not ready yet.
     */
    private void sendRequestMen() {
        MsgMgr msgMgr = MsgMgr.instance(this);
        if (!msgMgr._bHasInited)
            return;
        List<TContact> contactsList = new ArrayList<>();
        totalFriends = 0;
        List<TContact> sList = new ArrayList<>();
        Collection<TContact> allValues = msgMgr._contactsDict.values();
        for(TContact c : allValues){
            // Null values in the contact map are skipped; only contacts whose real type is
            // CT_FRIENDS are candidates.
            if(c == null)
                continue;
            if(c.getRealCType() == DBConst.CT_FRIENDS){
                if(group==0){
                    tStaffsList.add(c);
                }else {
                    if(c.getGtype() == group){
                        tStaffsList.add(c);
                    }
                }
            }
        }

        // Shows the empty-state layout when the filter leaves no friends; initView and initAdapter
        // still run, so the list gets an empty adapter.
        if (tStaffsList.size() <= 0) {
            nodataLinearLayout.setVisibility(View.VISIBLE);
        } else {
            nodataLinearLayout.setVisibility(View.GONE);
        }
        initView();
        initAdapter();
    }

    /**
     * Turns tStaffsList into row maps: it sorts by each contact's pinyin, finds each row's initial
     * from the display name or, if that is null, the name, and then marks where letter headers go.
     */
    void initView() {

        if (tStaffsList.size() > 0) {
            if (tStaffsList.size() > 1) {
                // Sorting runs only for two or more contacts; the comparator compares getPinyin()
                // values ignoring case.
                Collections.sort(tStaffsList, new StringSortByPinyin());
            }
            for (int i = 0; i < tStaffsList.size(); i++) {
                //获取拼音首个字母
                String sdispname = tStaffsList.get(i).getDispName();
                String pinyin;
                if (sdispname != null) {
                    pinyin = PinYin.getPinyin(sdispname);
                } else {
                    pinyin = PinYin.getPinyin(tStaffsList.get(i).getName());
                }
                // ch stays 0 when no pinyin is produced, and the range check below then files that
                // contact under '#'.
                char ch = 0;
                if (pinyin != null && pinyin.length() > 0) {
                    ch = pinyin.charAt(0);
                }
                //非大写字母归入 #
                if (ch >= 'A' && ch <= 'Z') {
                    //ch的值不变；
                } else {
                    ch = '#';
                }
                //存入
                if (ch == '#') {
                    // Both branches build the same map and differ only in the target list, so '#'
                    // rows can be placed after every lettered row.
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    if (sdispname != null) {
                        map.put("tStaff", sdispname);
                    } else {
                        map.put("tStaff", tStaffsList.get(i).getName());
                    }
                    map.put("compare", "" + ch);
                    map.put("image", tStaffsList.get(i).getAvatar());
                    map.put("glabkey", "" + tStaffsList.get(i).getGlobalkey());
                    map.put("check", false);
                    dataSource2.add(map);
                } else {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    if (sdispname != null) {
                        map.put("tStaff", sdispname);
                    } else {
                        map.put("tStaff", tStaffsList.get(i).getName());
                    }
                    map.put("compare", "" + ch);
                    map.put("image", tStaffsList.get(i).getAvatar());
                    map.put("glabkey", "" + tStaffsList.get(i).getGlobalkey());
                    map.put("check", false);
                    dataSource.add(map);
                }

            }
            for (HashMap<String, Object> map : dataSource2) {
                dataSource.add(map);
            }
            // Each row gets tag "1" when its initial equals the previous row's and "2" when it
            // starts a new letter; initials A, A, B give 2, 1, 2, and only "2" rows show the
            // letter header.
            for (HashMap<String, Object> map : dataSource) {
                if (map.get("compare").equals(tag)) {
                    map.put("tag", "1");
                } else {
                    map.put("tag", "2");
                }
                tag = (String) map.get("compare");
            }

        } else {
            nodataLinearLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 初始化控件
     */
    protected void initRes() {

        // Looks up the views and wires the side bar to the overlay text and to this activity's
        // letter listener.
        sortSideBar = (SortSideBar) findViewById(R.id.sidrbar);
        contactListView = (ListView) findViewById(R.id.contact_list);
        toast = (TextView) findViewById(R.id.toast);
        horizontalListView = (HorizontalListView) findViewById(R.id.recyclerview);
        sortSideBar.setTextView(toast);
        sortSideBar.setOnTouchingLetterChangedListener(this);
        nodataLinearLayout = (LinearLayout) findViewById(R.id.layout_no_data);
        // Pauses image loading during scroll and fling so the avatar loads don't compete with
        // scrolling.
        contactListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // A new adapter is made on each reload; it holds the same dataSource list object that the
        // dropdown handler clears.
        contactAdapter = new C11_GroupmenberAadapter2(C11_1_1_1_Grouplinkman.this, dataSource);
        contactListView.setAdapter(contactAdapter);
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * 侧边栏刷新监听
     */
    @Override
    public void onTouchingLetterChanged(String s) {

        // Defaults to the top row, so a letter with no matching row scrolls to position 0.
        int position = 0;
        if (contactAdapter == null || dataSource.size() == 0) {
            return;
        }
        for (int i = 0; i < dataSource.size(); i++) {
            HashMap<String, Object> compareMap = dataSource.get(i);
            String rowInitial = (String) compareMap.get("compare");
            if (rowInitial.equals(s)) {
                position = i;
                break;
            }
        }
        //滚动到指定位置
        if (position >= 0)
            contactListView.setSelection(position);
    }

    /**
     * Compares TContact.getPinyin() ignoring case, so "ab" and "AB" sort as equal.
     */
    class StringSortByPinyin implements Comparator<TContact> {

        @Override
        public int compare(TContact lhs, TContact rhs) {
            return lhs.getPinyin().compareToIgnoreCase(rhs.getPinyin());//拼音排序
        }
    }

    /**
     * Holder for the dropdown rows; the contact list adapter declares its own holder with the same
     * name.
     */
    class ViewHolder {
        TextView name;
        ImageView imageView;
    }

    /**
     * Renders the group dropdown; it reads the same list the activity changes on selection, so a
     * fresh getView shows the new check state.
     */
    public class MySpinnerAdapter extends BaseAdapter {

        private ArrayList<Map<String, Object>> spinnerList = new ArrayList<>();
        private LayoutInflater inflater;

        public MySpinnerAdapter(Context context, ArrayList<Map<String, Object>> spinnerList) {

            this.inflater = LayoutInflater.from(context);
            this.spinnerList = spinnerList;
        }

        @Override
        public int getCount() {
            return spinnerList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than the entry map; the click handler works from
            // the index only.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The name, picture and check values are cast directly, so every entry must carry all
            // three keys, as reloadContactsGroup guarantees.
            Map<String, Object> map = spinnerList.get(i);
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.contacts_spinner_layout_item, viewGroup, false);
                holder.name = (TextView) view.findViewById(R.id.title);
                holder.imageView = (ImageView) view.findViewById(R.id.icon);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            String title = (String) map.get("name");
            int resId = (int) map.get("picture");
            boolean Check = (boolean) map.get("check");
            holder.name.setText(title);
            holder.imageView.setImageResource(resId);
            if (Check) {
                view.setBackgroundColor(getResources().getColor(R.color.divide));
            } else {
                view.setBackgroundColor(getResources().getColor(R.color.white));
            }
            return view;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


    }

    /**
     * Renders contact rows with an optional letter header, avatar and checkbox, and keeps the
     * check flag in each row map so recycled views show the right state.
     */
    public class C11_GroupmenberAadapter2 extends BaseAdapter {

       private LayoutInflater mLayoutInflater = null;
        private List<HashMap<String, Object>> dataSource = new ArrayList<>();
        private Context ctx;
        private List<HashMap<String, Object>> heardList = new ArrayList<>();
        /**
         * Reset at the start of every getView.
         */
        private int phoneNuble = 0;

        public C11_GroupmenberAadapter2(Context context, List<HashMap<String, Object>> list) {
            this.ctx = context;
            this.mLayoutInflater = LayoutInflater.from(ctx);
            this.dataSource = list;
        }

        public void resetData(List<Object> data) {
            data.clear();
            if (data != null && data.size() > 0) {
                data.addAll(data);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return dataSource.size();
        }

        @Override
        public Object getItem(int i) {
            return dataSource.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            ViewHolder holder;
            // map comes from the list the activity rebuilds; position must be valid for that list
            // when the view is drawn.
            phoneNuble = 0;
            HashMap<String, Object> map = dataSource.get(position);
            if (view == null) {

                holder = new ViewHolder();
                view = mLayoutInflater.inflate(R.layout.c11_contactadapter_item, viewGroup, false);
                holder.avatar = (AvatarCacheView) view.findViewById(R.id.b11_tstatffadapter_avatar);
                holder.name = (TextView) view.findViewById(R.id.b11_tstatffadapter_name);
                holder.zhimu = (TextView) view.findViewById(R.id.b11_tstatffzhimu);
                holder.numblePhone = (TextView) view.findViewById(R.id.b11_tstaffphonenumble_tv);
                holder.checkBox = (CheckBox) view.findViewById(R.id.departCheckBox);
                view.setTag(holder);
            } else {

                holder = (ViewHolder) view.getTag();
            }
            // Rows without a tag, or with any value other than "1" or "2", keep the text and
            // avatar of whatever row last used this recycled view.
            String tag = (String) map.get("tag");
            if (tag.equals("1")) {
                holder.zhimu.setVisibility(View.GONE);
                holder.name.setText((String) map.get("tStaff"));
                String imageUrl = WebMgr.composeComLogoPath((String) map.get("image"));
                holder.avatar.setAvatar(DataUtil.getLong(map.get("glabkey"), 0), (String) map.get("image"));
            } else if (tag.equals("2")) {
                // Header rows show the initial and load the avatar through ImageLoader with the
                // circle style before setAvatar is called with the global key.
                holder.zhimu.setVisibility(View.VISIBLE);
                holder.zhimu.setText((String) map.get("compare"));
                holder.name.setText((String) map.get("tStaff"));
                String imageUrl = WebMgr.composeComLogoPath((String) map.get("image"));
                ImageLoader.getInstance().displayImage(imageUrl, holder.avatar, ImageLoadTool.circleAvatar);
                holder.avatar.setAvatar(DataUtil.getLong(map.get("glabkey"), 0), (String) map.get("image"));
            }

            // The old listener is removed before setChecked; otherwise a recycled view's listener,
            // bound to an earlier position, would fire and change that other row's flag.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked((boolean) map.get("check"));
            final ViewHolder vh = holder;

            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // On check, the current room is queried and its members are scanned; a friend
                    // who is already a member of this room is unchecked again and a toast says so.
                    if (isChecked) {
                        MsgMgr.instance(C11_1_1_1_Grouplinkman.this).queryAChatRoom(roomId);
                        for (TRoomMember _member : MsgMgr.instance(C11_1_1_1_Grouplinkman.this)._roomMembersDict.values()) {
                                 if(DataUtil.getLong((String) dataSource.get(position).get("glabkey"),0) == _member.getGlobalkey() && _member.getRoomid() ==roomId){
                                dataSource.get(position).put("check", false);
                                // setChecked(false) fires this listener again with false, which
                                // clears the flag and rebuilds the strip before the return below.
                                vh.checkBox.setChecked(false);
                                showMiddleToast("已是群成员");
                                return;
                            }else{
                                     dataSource.get(position).put("check", true);
                                       }
                        }
                        // heardList is rebuilt from every checked row in dataSource order, and the
                        // strip gets a new adapter holding a copy of it.
                        heardList.clear();
                            for (int i = 0; i < dataSource.size(); i++) {
                                boolean ischeckin = (boolean) (dataSource.get(i).get("check"));
                                if (ischeckin) {
                                    heardList.add(dataSource.get(i));
                                    ListAdapter adapter = new ListAdapter(C11_1_1_1_Grouplinkman.this);
                                    adapter.resetData(heardList);
                                    horizontalListView.setAdapter(adapter);
                                } else {
                                    if (heardList.contains(dataSource.get(i))) {
                                        heardList.remove(dataSource.get(i));
                                    }
                                    ListAdapter adapter = new ListAdapter(C11_1_1_1_Grouplinkman.this);
                                    adapter.resetData(heardList);
                                    horizontalListView.setAdapter(adapter);
                                }

                        }

                    } else if (!isChecked) {
                        // Clearing the flag first makes the rebuild below leave this row out of
                        // the strip.
                        heardList.clear();
                        dataSource.get(position).put("check", false);
                        for (int i = 0; i < dataSource.size(); i++) {
                            boolean ischeckin = (boolean) (dataSource.get(i).get("check"));
                            if (ischeckin) {
                                heardList.add(dataSource.get(i));
                                ListAdapter adapter = new ListAdapter(C11_1_1_1_Grouplinkman.this);
                                adapter.resetData(heardList);
                                horizontalListView.setAdapter(adapter);
                            } else {
                                if (heardList.contains(dataSource.get(i))) {
                                    heardList.remove(dataSource.get(i));
                                }

                                ListAdapter adapter = new ListAdapter(C11_1_1_1_Grouplinkman.this);
                                adapter.resetData(heardList);
                                horizontalListView.setAdapter(adapter);
                            }

                        }
                    }


                }
            });

            return view;
        }

        class ViewHolder {

            AvatarCacheView avatar;
            TextView name;
            TextView zhimu;
            TextView numblePhone;
            CheckBox checkBox;
        }

    }

    /**
     * Backs the horizontal strip of selected avatars; it keeps its own list so later changes to
     * heardList don't reach it until resetData is called.
     */
    public class ListAdapter extends BaseAdapter {
        List<HashMap<String, Object>> dataList = new ArrayList<>();
        private Context ctx;

        public ListAdapter(Context context) {
            this.ctx = context;

        }

        /**
         * Copies the map references into dataList and redraws; passing an empty list empties the
         * strip.
         */
        public void resetData(List<HashMap<String, Object>> data) {
            dataList.clear();
            dataList.addAll(data);
            notifyDataSetChanged();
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
            Map<String, Object> map = dataList.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ctx).inflate(R.layout.c11_groupimagviewadapter, null);
                holder.avatarCacheView = (AvatarCacheView) convertView.findViewById(R.id.b11_tstatffadapter_avatar);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The path is built from the row's image value and loaded with the circle style, then
            // setAvatar is also given the parsed global key, 0 if it cannot be read.
            String image = WebMgr.composeComLogoPath((String) map.get("image"));
            ImageLoader.getInstance().displayImage(image, holder.avatarCacheView, ImageLoadTool.circleAvatar);
            holder.avatarCacheView.setAvatar(DataUtil.getLong(map.get("glabkey"), 0), (String) map.get("image"));
            // Stores the row map on the view under depart_tag so click code can read it from the
            // view.
            convertView.setTag(R.id.depart_tag, map);
            return convertView;
        }


        class ViewHolder {
            public AvatarCacheView avatarCacheView;
        }
    }

    /**
     * Gathers the checked rows, joins their global keys with commas and sends one roominvite
     * request for roomId; keys 101 and 205 give "101,205".
     */
    private void upDataCheckin() {
        StringBuffer stringBuffer = new StringBuffer();
        // Kept in a field because the callback below needs the same selection after this method
        // returns.
        beHeardList = new ArrayList<>();
        for (int i = 0; i < dataSource.size(); i++) {
            boolean checked = (boolean) (dataSource.get(i).get("check"));

            if (checked) {
                beHeardList.add(dataSource.get(i));

            }
        }

        for (int j = 0; j < beHeardList.size(); j++) {
            // No comma follows the last key, so a single selection gives just that key.
            if (j == beHeardList.size() -1) {
                stringBuffer.append(beHeardList.get(j).get("glabkey"));
            } else {
                stringBuffer.append(beHeardList.get(j).get("glabkey"));
                stringBuffer.append(",");
            }
        }
        final String gloalKeys = stringBuffer.toString();
        // The progress bar stays up until the callback, which hides it before anything else.
        showProgressBar(true);
        HashMap<String, Object> param = new HashMap<>();
        param.put("type", "roominvite");
        param.put("globalkey", Login.instance().globalkey);
        param.put("session", Login.instance().websession);
        param.put("roomid", roomId);
        param.put("friendgk", gloalKeys);
        Log.d("[ZOZO]", "PARAMrecord:" + param.toString());
        WebMgr.instance().request_ChatRoom(param, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject relt, int error) {

                showProgressBar(false);

                // Success needs both a zero transport error and status 1 in the reply; any other
                // outcome falls through to the failure toast.
                if (error == 0) {
                    Log.d("[ZOZO]", "textjsonrecord" + relt + ";error:" + error);
                    int status = relt.optInt("status");
                    if (status == 1) {
                        showMiddleToast("加群邀请发送成功");
                        for (HashMap<String, Object> map : beHeardList) {
                            try {
                                // Each invitee gets a notification whose body is "r" followed by a
                                // JSON object with the sender's name u, sender key g, room id d
                                // and room name n.
                                JSONObject object  = new JSONObject();
                                object.put("u",Login.instance().curLoginUser.name);
                                object.put("g", Login.instance().globalkey);
                                object.put("d",roomId);
                                object.put("n", roomNmae);
                                String content = "r"+object.toString();
                              Long gk =   DataUtil.getLong((String) map.get("glabkey"),0);

                               // Rows whose key parses to 0 or less get no notification, so a key
                               // that cannot be read is skipped rather than sent.
                               if(gk>0){
                                   MsgMgr.instance(C11_1_1_1_Grouplinkman.this).doSendNotiMsgCenter_Message(content, gk, System.currentTimeMillis()/1000, DBConst.MMT_NOTI_ROOM_INVITE);
                               }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Closes the screen only after all notifications are queued; the return
                        // stops the failure toast from showing.
                        finish();
                        return;
                    }
                }
                showMiddleToast(R.string.send_feedback_faild);
            }

            @Override
            public void done() {
            }
        });
    }

    /**
     * Snapshot of the rows selected when the invite was sent; it is replaced on each upDataCheckin
     * call.
     */
    List<HashMap<String,Object>> beHeardList ;


}
