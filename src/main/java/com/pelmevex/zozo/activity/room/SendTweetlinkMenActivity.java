/*
 * Shows a pick list of friend contacts and returns the ones the user checks to the caller.
 * onCreate builds the action bar and the group entries, binds the views, then calls
 * sendRequestMen. sendRequestMen filters MsgMgr's contact dictionary into tStaffsList by the
 * selected group, initView turns those contacts into row maps in dataSource, and initAdapter binds
 * the rows to the list. The list adapter, the letter side bar and the confirm menu item all share
 * the same dataSource maps, which use the keys tStaff, compare, image, glabkey, check and tag.
 * Checked rows are mirrored as avatars in a horizontal strip, and the confirm item returns their
 * keys and names as comma-joined strings.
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
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.view.AvatarCacheView;
import com.pelmevex.zozo.view.SortSideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  选择联系人
 */
public class SendTweetlinkMenActivity extends BaseActivity implements SortSideBar.OnTouchingLetterChangedListener {

    public static final String CONTACT_SEL = "contact";

    /**
     * Rows shown in the contact list: all rows that start with a letter, followed by all '#' rows.
     * The adapter keeps this same list instance, so check flags set in the list are visible here
     * when the confirm item reads them.
     */
    private ArrayList<HashMap<String,Object>> dataSource = new ArrayList<HashMap<String, Object>>();
    /**
     * Holds the '#' rows only while initView runs, so they can be appended after the lettered
     * rows.
     */
    private ArrayList<HashMap<String, Object>> dataSource2 = new ArrayList<HashMap<String, Object>>();
    private C11_GroupmenberAadapter2 contactAdapter;
    private SortSideBar sortSideBar;
    private ListView contactListView;
    private LinearLayout nodataLinearLayout;
    private ActionBar actionBar;
    /**
     * Letter of the previous row while initView marks section headers. It must be reset to ""
     * before a reload so that the first row of the new list gets a header.
     */
    private String tag = "";
    private RelativeLayout relativeLayout;
    /**
     * Strip of avatars for the currently checked rows. It is rebuilt whenever a checkbox changes.
     */
    private HorizontalListView horizontalListView;
    /**
     * Given to the side bar, which shows the touched letter in it.
     */
    private TextView toast;
    //顶部列表
    List<HashMap<String,Object>> beHeardList;

    private TextView spinner;
    private MySpinnerAdapter adapter;
    /**
     * Friend contacts of the selected group. sendRequestMen appends to it, so it must be cleared
     * before each reload, and initView sorts it.
     */
    private List<TContact> tStaffsList = new ArrayList<TContact>();
    /**
     * Group entries with the keys name, picture and check. MySpinnerAdapter shares this instance,
     * so check flags changed in the popup show up the next time it opens.
     */
    private ArrayList<Map<String, Object>> spinnerList = new ArrayList<Map<String, Object>>();
    /**
     * Position of the selected group entry. 0 takes every friend; any other value is compared
     * directly with each contact's getGtype().
     */
    private int group = 0;
    // 总数
    private int totalFriends ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c11_1_1_1__grouplinkman);
        initActionBar();
        reloadContactsGroup();
        getIntent();
        // initRes must run before sendRequestMen, because sendRequestMen and the methods it calls
        // use nodataLinearLayout and contactListView.
        initRes();
        sendRequestMen();
    }



    /**
     * 初始化actionBar
     */
    private void initActionBar(){
        relativeLayout = (RelativeLayout)findViewById(R.id.RelativeLayout);
        actionBar = getSupportActionBar();
        //可以给这个控件绑定一些事件,比如说设置背景(setHomeAsUpIndicator)是否显示
        actionBar.setHomeButtonEnabled(true);
        //是否显示应用图标
        actionBar.setDisplayShowHomeEnabled(false);
        //是否显示title
        actionBar.setDisplayShowTitleEnabled(false);
        //显示自定义的View
        actionBar.setDisplayShowCustomEnabled(true);
        //设置自定义ActionBar的view
        View v = LayoutInflater.from(this).inflate(R.layout.actionbar_layout, null);
        // This text view inside the custom action bar acts as the group selector; clicking it
        // opens the group popup.
        spinner = (TextView) v.findViewById(R.id.spinner);
        actionBar.setCustomView(v);
        adapter = new MySpinnerAdapter(this, spinnerList);
        spinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPopupWindows();
            }
        });
    }

    /**
     * Builds a new popup every time the selector is clicked, reusing the shared spinner adapter.
     * Choosing an entry marks it as the only checked group and reloads the contacts for it.
     */
    private void initPopupWindows(){
        final PopupWindow popupWindow = new PopupWindow(this);
        View view = LayoutInflater.from(this).inflate(R.layout.listpopupwindow, null);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        listView.setAdapter(adapter);
        popupWindow.setContentView(view);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable, here fully transparent, is what lets PopupWindow dismiss on an
        // outside touch on older platform versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // The vertical offset is in pixels; -100 lifts the popup up over the selector.
        popupWindow.showAsDropDown(spinner, 0, -100);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // 切换分组后重新加载联系人
                for(int j = 0;j < spinnerList.size(); j++){
                    if (j == i){
                        spinnerList.get(j).put("check", true);
                    }else{
                        spinnerList.get(j).put("check", false);
                    }
                }
                popupWindow.dismiss();
                // Finds the checked entry (the clicked one) and starts a full reload. Clearing the
                // lists and tag stops old contacts and old header letters from carrying over into
                // the new group's rows.
                for(int j = 0;j < spinnerList.size(); j++){
                    if (((Boolean) spinnerList.get(j).get("check") == true)) {
                        String text = (String) spinnerList.get(j).get("name");
                        spinner.setText(text);
                        group = i;
                        tStaffsList.clear();
                        dataSource.clear();
                        dataSource2.clear();
                        tag = "";
                        sendRequestMen();
                    }
                }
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
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        if (android.R.id.home == id) {
            finish();
            return true;
        }
        // The confirm item gathers every checked row and returns the result to the calling
        // activity.
        if (R.id.b11_allsigin == id){
            ArrayList<String> glabkeys = new ArrayList<String>();
            ArrayList<String> tstaffs  = new ArrayList<String>();
            Intent data = new Intent();
            // Stays true only when no row is checked.
            Boolean fla = true;
            StringBuffer glabkeyssb = new StringBuffer();
            StringBuffer tstaffssb  = new StringBuffer();
            // Walks the rows in display order and adds each checked row's glabkey and tStaff at
            // the same time. This keeps the two joined strings aligned by position.
            for(int i = 0 ; i < dataSource.size(); i++){
                Boolean check = (Boolean) dataSource.get(i).get("check");
                String glabkey = (String)dataSource.get(i).get("glabkey");
                String tStaff  = (String)dataSource.get(i).get("tStaff");
                if (check){
                    glabkeys.add(glabkey);
                    tstaffs.add(tStaff);
                    fla = false;
                }
            }
            // Joins the entries with commas but no trailing comma: keys "12" and "34" become
            // "12,34", and an empty list gives "".
            for(int i = 0 ; i < glabkeys.size(); i++){
                if (i == 0){
                    glabkeyssb.append(glabkeys.get(i));
                }else{
                    glabkeyssb.append(",");
                    glabkeyssb.append(glabkeys.get(i));
                }
            }

            for(int i = 0 ; i < tstaffs.size(); i++){
                if (i == 0){
                    tstaffssb.append(tstaffs.get(i));
                }else{
                    tstaffssb.append(",");
                    tstaffssb.append(tstaffs.get(i));
                }
            }

            // The keys go out under the extra "globakey" and the display names under "name".
            data.putExtra("globakey",glabkeyssb.toString());
            data.putExtra("name", tstaffssb.toString());
            setResult(RESULT_OK, data);
            // The activity finishes with RESULT_OK even when nothing is checked; in that case both
            // extras are empty strings and the toast asks the user to pick a friend.
            super.finish();
            if (fla){
                showMiddleToast("请选择好友");
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 创建分组
     */
    private void reloadContactsGroup() {
        // The names come from an array resource and the icons from this parallel array. The loop
        // runs over the five icons, so the string array needs at least five entries.
        String[] default_groups_name = getResources().getStringArray(R.array.contacts_group_default);
        int[] default_groups_img = { R.drawable.nav_group_all, R.drawable.nav_group_commercial, R.drawable.nav_group_staff,
                R.drawable.nav_group_friend, R.drawable.nav_group_others };

        for (int i = 0; i < default_groups_img.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("name", default_groups_name[i]);
            map.put("picture", default_groups_img[i]);
            // The first entry starts checked, matching the initial group value of 0 (all friends).
            if (i == 0) {
                map.put("check", true);
            } else {
                map.put("check", false);
            }
            spinnerList.add(map);
        }
    }

    /**
     *  获取所有联系人
     */
    private void sendRequestMen(){
        // If MsgMgr has not finished initializing, nothing is loaded: no adapter is set and the
        // empty view is not toggled.
        MsgMgr ma = MsgMgr.instance(this);
        if (ma._bHasInited == false)
            return;

        List<TContact> tlist = new ArrayList<TContact>();
        totalFriends = 0;
        List<TContact> realList = new ArrayList<TContact>();
        // Skips null entries and keeps only contacts whose real type is CT_FRIENDS. For group 0
        // every friend is kept; otherwise a friend is kept only when its gtype equals the spinner
        // position.
        for (TContact tContact : ma._contactsDict.values()) {
            if (tContact != null)
            {
                if (tContact.getRealCType() == DBConst.CT_FRIENDS)  // 只要真联系人
                {
                    if (group == 0){
                        tStaffsList.add(tContact);
                    }else{
                        if (tContact.getGtype() == group){
                            tStaffsList.add(tContact);
                        }
                    }
                }
            }
        }
        for(int i = 0 ; i < tStaffsList.size(); i++){
            Log.e("[ZOZO]", "tStaffsList没排列：" + tStaffsList.get(i).getName());
        }
        // Shows the no-data layout when the selected group has no friends and hides it otherwise.
        if (tStaffsList.size() <= 0){
            nodataLinearLayout.setVisibility(View.VISIBLE);
        }else{
            nodataLinearLayout.setVisibility(View.GONE);
        }
        // initView builds the rows from tStaffsList, and initAdapter then binds them to the list.
        initView();
        initAdapter();
    }

    /**
     * 排序
     */
    class StringSortByPinyin implements Comparator<TContact> {
        @Override
        public int compare(TContact o1, TContact o2){
            return o1.getPinyin().compareToIgnoreCase(o2.getPinyin());
        }
    }

    /**
     * Sorts the friends and turns each one into a row map, putting non-letter names in a trailing
     * '#' section and marking which rows start a new letter section.
     */
    void initView(){
        if (tStaffsList.size() > 0) {
            if (tStaffsList.size() > 1){
                Collections.sort(tStaffsList, new StringSortByPinyin());
            }

            for (int index = 0; index < tStaffsList.size(); index++) {
                // The header letter uses the pinyin of the display name, or of the name when no
                // display name is set. The displayed text follows the same fallback.
                String dispName = tStaffsList.get(index).getDispName();
                String pinyin;
                if (dispName != null)
                {
                    pinyin = PinYin.getPinyin(dispName);
                }
                else
                    pinyin = PinYin.getPinyin(tStaffsList.get(index).getName());
                // Only an uppercase 'A' to 'Z' keeps its letter. A null or empty pinyin leaves 0,
                // and any other first character, lowercase included, becomes '#'.
                char firstLetter = 0;
                if (pinyin != null && pinyin.length() > 0) {
                    firstLetter = pinyin.charAt(0);
                }
                if (firstLetter < 'A' || firstLetter > 'Z') {
                    firstLetter = '#';
                }
                if (firstLetter == '#') {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    if (dispName != null) {
                        map.put("tStaff", dispName);
                    } else {
                        map.put("tStaff", tStaffsList.get(index).getName());
                    }
                    map.put("compare", firstLetter + "");
                    map.put("image", tStaffsList.get(index).getAvatar());
                    // The global key is stored as a string, and every row starts unchecked.
                    map.put("glabkey", tStaffsList.get(index).getGlobalkey() + "");
                    map.put("check",false);
                    dataSource2.add(map);     // 放非字母符号
                }else{
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    if (dispName != null) {
                        map.put("tStaff", dispName);
                    } else {
                        map.put("tStaff", tStaffsList.get(index).getName());
                    }
                    map.put("compare", firstLetter + "");
                    map.put("image", tStaffsList.get(index).getAvatar());
                    map.put("glabkey", tStaffsList.get(index).getGlobalkey() + "");
                    map.put("check",false);
                    dataSource.add(map);// 放字母
                }
            }

            // Adding the '#' rows after the loop keeps the '#' section at the end no matter where
            // the sort put them.
            for (HashMap<String,Object> map : dataSource2){   //添加字符
                dataSource.add(map);
            }
            // 首字母与上一项相同标记为"1"（不显示字母头），否则为"2"
            for(HashMap map : dataSource){
                if(map.get("compare").equals(tag)){
                    map.put("tag", "1");
                }else{
                    map.put("tag", "2");
                }
                tag = (String) map.get("compare");
            }
        }else{
            // With no friends, no rows are built and the no-data layout is shown.
            nodataLinearLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * initRes
     */
    protected void initRes() {
        // Looks up the list, side bar, toast view, avatar strip and empty layout from the layout
        // already set in onCreate.
        sortSideBar = (SortSideBar) findViewById(R.id.sidrbar);
        contactListView = (ListView) findViewById(R.id.contact_list);
        toast = (TextView) findViewById(R.id.toast);
        horizontalListView = (HorizontalListView) findViewById(R.id.recyclerview);
        sortSideBar.setTextView(toast);
        //事件设置
        sortSideBar.setOnTouchingLetterChangedListener(this);
        nodataLinearLayout = (LinearLayout)findViewById(R.id.layout_no_data);
        // Pauses image loading while the list is scrolled or flung, and resumes it when scrolling
        // stops.
        contactListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true,true));
    }

    /**
     * 适配器
     */
    @SuppressWarnings("unchecked")
    private void initAdapter(){
        // The adapter gets the activity's dataSource instance itself, so its rows and the confirm
        // item's rows are the same maps.
        contactAdapter = new C11_GroupmenberAadapter2(this, dataSource);
        contactListView.setAdapter(contactAdapter);
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * Avatar-only adapter for the horizontal strip. resetData copies the given rows into its own
     * list and refreshes.
     */
    public class ListAdapter extends BaseAdapter {
        List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
        private Context ctx;

        public ListAdapter(Context context) {
            ctx = context;
        }

        public void resetData(List<HashMap<String, Object>> list) {
            dataList.clear();
            dataList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return this.dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, Object> dataItem = this.dataList.get(position);

            View contentView = convertView;
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                contentView = LayoutInflater.from(ctx).inflate(R.layout.c11_groupimagviewadapter, null);

                viewHolder.avatarCacheView = (AvatarCacheView) contentView.findViewById(R.id.b11_tstatffadapter_avatar);
                contentView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Loads the circular avatar from the composed path, then also passes the global key to
            // setAvatar, parsed as a long with 0 as the default.
            String imgPath = WebMgr.composeComLogoPath((String) dataItem.get("image"));
            ImageLoader.getInstance().displayImage(imgPath, viewHolder.avatarCacheView, ImageLoadTool.circleAvatar);
            viewHolder.avatarCacheView.setAvatar(DataUtil.getLong(dataItem.get("glabkey"), 0L), (String) dataItem.get("image"));
            // Stores the row map on the view under a separate tag id, so it does not replace the
            // view holder tag.
            contentView.setTag(R.id.depart_tag, dataItem);
            return contentView;
        }

        class ViewHolder {
            public AvatarCacheView avatarCacheView;
        }
    }
    /**
     * Adapter
     *头像：b11_tstatffadapter_avatar
     *名字：b11_tstatffadapter_name
     *电话：b11_tstaffphonenumble_tv
     */
    public class C11_GroupmenberAadapter2 extends BaseAdapter{
        private LayoutInflater mLayoutInflater = null;
        /**
         * Shadows the activity field; the constructor assigns it the activity's list, so both
         * names refer to the same rows.
         */
        private List<HashMap<String, Object>> dataSource = new ArrayList<HashMap<String, Object>>();
        private Context ctx;
        /**
         * Checked rows shown in the avatar strip. It is rebuilt from every row whenever a checkbox
         * changes.
         */
        private List<HashMap<String,Object>> heardList = new ArrayList<HashMap<String, Object>>(); //选中人员锁定
        private int phoneNuble = 0;

        /**
         *  初始化Adapter，并赋值数据
         *
         * @param context
         * @param list
         */
        public C11_GroupmenberAadapter2(Context context, List<HashMap<String,Object>> list){
            ctx = context;
            mLayoutInflater = LayoutInflater.from(ctx);
            dataSource = list;
        }

        public void resetData(List<Object> list){
            list.clear();
            if (list != null && list.size() > 0)
            {
                list.addAll(list);
            }
            notifyDataSetChanged();//数据集变化后,通知adapter
        }

        @Override
        public int getCount() {
            return dataSource.size();
        }

        @Override
        public Object getItem(int position) {
            return dataSource.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            phoneNuble = 0;
            // 读取当前数据源位置的字典项, 来填充数据
            HashMap<String, Object> dataItem = dataSource.get(position);
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.c11_contactadapter_item, parent, false);//加载布局
                viewHolder.avatar   = (AvatarCacheView) convertView.findViewById(R.id.b11_tstatffadapter_avatar);
                viewHolder.name     = (TextView) convertView.findViewById(R.id.b11_tstatffadapter_name);
                viewHolder.zhimu    = (TextView) convertView.findViewById(R.id.b11_tstatffzhimu);
                viewHolder.numblePhone = (TextView) convertView.findViewById(R.id.b11_tstaffphonenumble_tv);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.departCheckBox);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Rows tagged "1" hide the letter header and only call setAvatar. Rows tagged "2" show
            // their compare letter and also load the image through ImageLoader.
            if (dataItem.get("tag").equals("1")) {
                viewHolder.zhimu.setVisibility(View.GONE);
                viewHolder.name.setText((String) dataItem.get("tStaff"));
                String imgPath = WebMgr.composeComLogoPath((String) dataItem.get("image"));
                viewHolder.avatar.setAvatar(DataUtil.getLong(dataItem.get("glabkey"), 0L), (String) dataItem.get("image"));

            } else if (dataItem.get("tag").equals("2")){
                viewHolder.zhimu.setVisibility(View.VISIBLE);
                viewHolder.zhimu.setText((String) dataItem.get("compare"));
                viewHolder.name.setText((String) dataItem.get("tStaff"));
                String imgPath = WebMgr.composeComLogoPath((String) dataItem.get("image"));
                ImageLoader.getInstance().displayImage(imgPath, viewHolder.avatar
                        , ImageLoadTool.circleAvatar);
                viewHolder.avatar.setAvatar(DataUtil.getLong(dataItem.get("glabkey"), 0L), (String) dataItem.get("image"));
            }
            // The listener is removed first because this view may be recycled. Without that,
            // setChecked would fire the previous row's listener and write this row's state into
            // the wrong map.
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            viewHolder.checkBox.setChecked((Boolean) dataItem.get("check"));
            // Writes the new flag into this row, then rescans all rows so the strip lists checked
            // rows in list order, not click order. For example, checking C and then A gives a
            // strip of A, C.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b == true) {
                        dataSource.get(position).put("check",true);
                        heardList.clear();
                        for (int index = 0;index < dataSource.size();index ++){
                            if ((Boolean)dataSource.get(index).get("check") == true){
                                heardList.add(dataSource.get(index));
                                ListAdapter listAdapter = new ListAdapter(SendTweetlinkMenActivity.this);
                                listAdapter.resetData(heardList);
                                horizontalListView.setAdapter(listAdapter);
                            }else{
                                if (heardList.contains(dataSource.get(index))){
                                    heardList.remove(dataSource.get(index));
                                }
                                ListAdapter listAdapter = new ListAdapter(SendTweetlinkMenActivity.this);
                                listAdapter.resetData(heardList);
                                horizontalListView.setAdapter(listAdapter);
                            }
                        }
                    }else if (b == false){
                        heardList.clear();
                        dataSource.get(position).put("check",false);
                        for (int index = 0;index < dataSource.size();index ++){
                            if ((Boolean)dataSource.get(index).get("check") == true){
                                heardList.add(dataSource.get(index));
                                ListAdapter listAdapter = new ListAdapter(SendTweetlinkMenActivity.this);
                                listAdapter.resetData(heardList);
                                horizontalListView.setAdapter(listAdapter);
                            }else{
                                if (heardList.contains(dataSource.get(index))){
                                    heardList.remove(dataSource.get(index));
                                }
                                ListAdapter listAdapter = new ListAdapter(SendTweetlinkMenActivity.this);
                                listAdapter.resetData(heardList);
                                horizontalListView.setAdapter(listAdapter);
                            }
                        }
                    }
                }
            });
            return convertView;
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
     * Scrolls the list to the first row whose letter equals the touched one. If no row matches,
     * position stays 0 and the list jumps to the top.
     */
    @Override
    public void onTouchingLetterChanged(String s) {
        // The adapter is null until a load has completed, for example when MsgMgr was not ready.
        if (contactAdapter == null) {
            return;
        }
        if (dataSource.size() == 0) {
            return;
        }

        int position = 0;
        for (int index = 0; index < dataSource.size(); index++){
            if (dataSource.get(index).get("compare").equals(s)){
                position = index;
                break;
            }
        }
        if (position < 0) {
            return;
        }
        contactListView.setSelection(position);
    }

    /**
     * View holder for rows of the group popup.
     */
    class ViewHolder{
        ImageView imageView;
        TextView name;
    }

    /**
     * 分组下拉列表适配器
     */
    public class MySpinnerAdapter extends BaseAdapter{
        private LayoutInflater inflater;
        private ArrayList<Map<String, Object>> spinnerList = new ArrayList<Map<String, Object>>();

        public MySpinnerAdapter(Context context, ArrayList<Map<String, Object>> list) {
            inflater = LayoutInflater.from(context);
            spinnerList = list;
        }

        @Override
        public int getCount() {
            return spinnerList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder mHolder;
            Map<String, Object> map = spinnerList.get(i);
            if (view == null){
                mHolder = new ViewHolder();
                view = inflater.inflate(R.layout.contacts_spinner_layout_item, viewGroup, false);
                mHolder.name = (TextView) view.findViewById(R.id.title);
                mHolder.imageView = (ImageView) view.findViewById(R.id.icon);
                view.setTag(mHolder);
            }else{
                mHolder = (ViewHolder) view.getTag();
            }
            String name = (String) map.get("name");
            // The picture value is a drawable resource id stored as an Integer.
            int imgId = (Integer) map.get("picture");
            boolean bool = (Boolean) map.get("check");
            mHolder.name.setText(name);
            mHolder.imageView.setImageResource(imgId);
            // The selected group is highlighted with the divide color; all other entries are
            // white.
            if (bool){
                view.setBackgroundColor(getResources().getColor(R.color.divide));
            }else
            {
                view.setBackgroundColor(getResources().getColor(R.color.white));
            }
            return view;
        }
    }
}
