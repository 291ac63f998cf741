/*
 * Shows the user's friend contacts from the message manager's in-memory contact dictionary,
 * optionally narrowed to one contact group, lets the user pick one of them, and hands that
 * contact's global key back to the calling screen. The group is chosen from a popup opened by the
 * action bar title; each choice clears the lists and runs sendRequestMen again, which filters
 * contacts, then initView sorts them by pinyin and builds one row map per contact, and initAdapter
 * binds those maps to the list. The row maps in dataSource are shared by reference between the
 * activity and the list adapter, so check flags the adapter writes are the ones the menu action
 * reads. The side letter bar scrolls the list to the first row of the touched letter, and a
 * horizontal strip shows the avatar of the checked row.
 */
package com.pelmevex.zozo.activity.club;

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
import android.view.WindowManager;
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
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.AvatarCacheView;
import com.pelmevex.zozo.view.SortSideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 成员列表
 */
public class Clublinkman extends BaseActivity implements SortSideBar.OnTouchingLetterChangedListener {

    /**
     * Replaced with a new adapter on every load by initAdapter; while it is still null, letter-bar
     * touches are ignored.
     */
    private C11_GroupmenberAadapter2 contactAdapter;

    private ListView contactListView;

    /**
     * Rows in display order: contacts whose first pinyin letter is A to Z in sort order, then all
     * '#' rows. Each map carries tStaff (name), compare (header letter), image, glabkey (global
     * key as a string), check and tag.
     */
    private ArrayList<HashMap<String, Object>> dataSource = new ArrayList<>();
    /**
     * Holding list for rows whose letter became '#'; initView appends it to the end of dataSource
     * so those rows sort last.
     */
    private ArrayList<HashMap<String, Object>> dataSource2 = new ArrayList<>();
    private SortSideBar sortSideBar;

    private TextView toast;
    private LinearLayout nodataLinearLayout;

    /**
     * Header letter of the previous row while initView marks headers; it must be "" before a
     * reload so the first row always starts a new section.
     */
    private String tag = "";
    private HorizontalListView horizontalListView;
    private RelativeLayout relativeLayout;

    List<HashMap<String, Object>> beHeardList;

    /**
     * Contacts matching the current group; sendRequestMen appends to it, so it has to be cleared
     * before any reload.
     */
    private List<TContact> tStaffsList = new ArrayList<>();
    public static final String CONTACT_SEL = "contact";
    //ActionBar
    private ActionBar actionBar;
    private TextView spinner;
    private int totalFriends;
    //群id
    private Long roomId;
    private String roomNmae;
    private MySpinnerAdapter adapter;
    /**
     * One map per contact group with name, picture (a drawable id) and check; an entry's index is
     * the group value sent to the filter.
     */
    private ArrayList<Map<String, Object>> spinnerList = new ArrayList<Map<String, Object>>();
    /**
     * 0 means all friends; any other value is matched against each contact's getGtype.
     */
    private int group = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first because initActionBar and initRes look up views in it.
        setContentView(R.layout.activity_c11_1_1_1__grouplinkman);

        //初始化
        initActionBar();
        // Fills spinnerList after initActionBar already built the spinner adapter on it; this
        // works because the adapter holds the same list object, not a copy.
        reloadContactsGroup();
        getIntent();
        // initRes must run before sendRequestMen: the load writes to nodataLinearLayout and binds
        // contactListView, both of which are looked up here.
        this.initRes();
        this.sendRequestMen();
    }

    /**
     * Replaces the action bar title with a custom view whose text opens the group popup; picking a
     * group reloads the contact list for that group.
     */
    private void initActionBar() {
        relativeLayout = (RelativeLayout) findViewById(R.id.RelativeLayout);
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);//设置是否响应顶栏的Home按钮回退事件，默认是false
        actionBar.setDisplayShowHomeEnabled(false);//不显示应用图标
        actionBar.setDisplayShowTitleEnabled(false);//设置显是否显示App title，默认是true
        actionBar.setDisplayShowCustomEnabled(true);//显示自定义视图
        View customView = LayoutInflater.from(this).inflate(R.layout.actionbar_layout, null);
        spinner = (TextView) customView.findViewById(R.id.spinner);
        actionBar.setCustomView(customView);

        adapter = new MySpinnerAdapter(this, spinnerList);

        spinner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new popup is built on each tap but reuses the one spinner adapter, so the
                // highlight of the last chosen group carries over.
                final PopupWindow popupWindow = new PopupWindow(Clublinkman.this);
                View view = LayoutInflater.from(Clublinkman.this).inflate(R.layout.listpopupwindow, null);
                ListView listView = (ListView) view.findViewById(R.id.listview);

                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
                listView.setAdapter(adapter);
                popupWindow.setContentView(view);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
                popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                // Transparent background; on older Android versions a popup closes on outside
                // touches only when it has a background drawable.
                popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                // The negative y offset moves the popup up by 100 pixels so it overlaps the title
                // instead of hanging fully below it.
                popupWindow.showAsDropDown(spinner, 0, -100);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                        // Only the tapped entry keeps check true, so the spinner adapter
                        // highlights just that group next time the popup opens.
                        for (int i = 0; i < spinnerList.size(); i++) {
                            if (i == position) {
                                (spinnerList.get(i)).put("check", true);
                            } else {
                                (spinnerList.get(i)).put("check", false);
                            }
                        }
                        popupWindow.dismiss();

                        // After the loop above exactly one entry is checked, so this body and the
                        // reload run once. Example: tapping the third entry sets group to 2 and
                        // reloads only friends whose getGtype() is 2.
                        for (int i = 0; i < spinnerList.size(); i++) {
                            boolean check = (Boolean) (spinnerList.get(i)).get("check");
                            if (check) {
                                String name = (String) (spinnerList.get(i)).get("name");
                                spinner.setText(name);
                                group = position;
                                // initView appends to these lists and compares against tag, so
                                // without this reset the old rows would stay and the first header
                                // letter could be lost.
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
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps repeated menu creation from adding the same items twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_c11_gouplinkmen, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        // Takes the first checked row; the list adapter's check handler unchecks every other row
        // when one is checked, so at most one is expected.
        if (id == R.id.b11_allsigin) {
            long globkey;
            boolean flag = false;
            for (int i = 0; i < dataSource.size(); i++) {
                flag = (Boolean) dataSource.get(i).get("check");
                // The key was stored as a string in initView; parsing falls back to 0 when it is
                // not a number.
                globkey = DataUtil.getLong((String) dataSource.get(i).get("glabkey"), 0L);
                if (flag) {
                    final long finalGlobkey = globkey;
                    // On confirm, the row's key goes back to the caller under the extra "globkey"
                    // with RESULT_OK and the screen closes; on cancel only the dialog closes.
                    showDialog("", "你确定为" + dataSource.get(i).get("tStaff") + "开通会员么" , new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.putExtra("globkey", finalGlobkey);
                            setResult(RESULT_OK,intent);
                            cancelAlertDialog();
                            finish();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            cancelAlertDialog();
                        }
                    },"确定","取消");

                    // Leaving here keeps flag true, which skips the "select a friend" toast below.
                    break;
                }

            }
            // When nothing is checked, flag holds the last row's false (or its initial false for
            // an empty list). Example: three rows, none checked, so the toast is shown.
            if (flag != true) {
                showMiddleToast("请选择好友");
            }


        }
        // Every item, including the handled sign-up action, still passes through the base
        // implementation.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pairs the default group names with five icons by index, so the string array needs at least
     * five entries or drop[j] throws.
     */
    private void reloadContactsGroup() {

        String[] drop = getResources().getStringArray(R.array.contacts_group_default);
        int[] icons = {R.drawable.nav_group_all,
                R.drawable.nav_group_commercial,
                R.drawable.nav_group_staff,
                R.drawable.nav_group_friend,
                R.drawable.nav_group_others
        };
        for (int j = 0; j < icons.length; j++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", drop[j]);
            map.put("picture", icons[j]);
            // Only the first entry, all friends, starts checked, matching the initial group value
            // 0.
            if (j == 0)
                map.put("check", true);
            else
                map.put("check", false);
            spinnerList.add(map);
        }


    }


    //本地数据库 请求员工数据
    private void sendRequestMen() {

        // If the message manager has not finished initialising, nothing is loaded and the views
        // keep their current state.
        MsgMgr msgMgr = MsgMgr.instance(this);
        if (!msgMgr._bHasInited)
            return;

        //普通联系人
        ArrayList<TContact> arContact = new ArrayList<TContact>();
        // Reset before the scan; the friend count is not updated further below.
        this.totalFriends = 0;
       ArrayList<TContact> arFriendship = new ArrayList<TContact>();
        for (TContact tc : msgMgr._contactsDict.values()) {

            if (tc == null)
                continue;
            // Only contacts whose real contact type is a friend are kept; null entries in the
            // dictionary are skipped above.
            int ctype = tc.getRealCType();
            //员工
            if (ctype == DBConst.CT_FRIENDS) {
                //全部
                if (group == 0) {
                    // Group 0 takes every friend, and continue skips the per-group test below.
                    tStaffsList.add(tc);
                    continue;
                }
                if (tc.getGtype() == group) {
                    tStaffsList.add(tc);
                }
            }
        }
        //没数据
        if (tStaffsList.size() <= 0) {
            // The empty-state layout is shown when no friend matched the current group.
            nodataLinearLayout.setVisibility(View.VISIBLE);
        } else {
            nodataLinearLayout.setVisibility(View.GONE);
        }
        // initView fills dataSource from tStaffsList, and only then does initAdapter bind it.
        initView();

        //刷新列表适配器
        initAdapter();//刷新后的结果
    }

    /**
     * Turns tStaffsList into row maps in display order and marks which rows start a new letter
     * section.
     */
    void initView() {

        if (tStaffsList.size() > 0) {
            //按拼音首字母排序
            if (tStaffsList.size() > 1) {
                // Sorting uses each contact's stored pinyin, ignoring case; a single contact needs
                // no sort.
                Collections.sort(tStaffsList, new StringSortByPinyin());
            }
            for (int i = 0; i < tStaffsList.size(); i++) {

                char firstChar = 0;
                //获取名称
                String name = tStaffsList.get(i).getDispName();
                String head;
                if (name != null) {
                    head = PinYin.getPinyin(name);
                } else head = PinYin.getPinyin(tStaffsList.get(i).getName());

                if (head != null && head.length() > 0) {
                    // Only the first pinyin character counts. Example: "Zhang" gives 'Z'; a string
                    // starting with a digit or lowercase letter, or an empty one (leaving char 0),
                    // falls to '#' below.
                    firstChar = head.charAt(0);

                }
                if (firstChar < 'A' || firstChar > 'Z') {
                    //遇到特殊首字母或数字
                    firstChar = '#';
                }
                //如果为`#`，放到列表末尾
                if (firstChar == '#') {
                    // Rows whose letter is '#' wait in dataSource2 so they can be placed after
                    // every A to Z row.
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();

                    if (name != null) {
                        hashMap.put("tStaff", name);
                    } else

                    {
                        hashMap.put("tStaff", tStaffsList.get(i).getName());
                    }

                    hashMap.put("compare", firstChar + "");
                    hashMap.put("image", tStaffsList.get(i).getAvatar());
                    // The global key is stored as a string; the menu action and the adapters parse
                    // it back to a long.
                    hashMap.put("glabkey", tStaffsList.get(i).getGlobalkey() + "");
                    // Each rebuilt row starts unchecked, so changing the group drops any earlier
                    // selection.
                    hashMap.put("check", false);
                    this.dataSource2.add(hashMap);

                } else {
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();

                    if (name != null) {
                        hashMap.put("tStaff", name);
                    } else {
                        hashMap.put("tStaff", tStaffsList.get(i).getName());

                    }
                    hashMap.put("compare", firstChar + "");
                    hashMap.put("image", tStaffsList.get(i).getAvatar());
                    hashMap.put("glabkey", tStaffsList.get(i).getGlobalkey() + "");
                    hashMap.put("check", false);
                    this.dataSource.add(hashMap);
                }
            }
            // Appends the '#' rows after all lettered rows, giving them one section at the end.
            for (HashMap hashmap : dataSource2) {
                this.dataSource.add(hashmap);
            }

            // A row gets tag "1" when its letter equals the previous row's, and "2" when it starts
            // a new section. Example: letters A, A, B with tag starting as "" give "2", "1", "2".
            for (HashMap hashMap : this.dataSource) {
                if (hashMap.get("compare").equals(this.tag)) {
                    hashMap.put("tag", "1");
                } else {
                    hashMap.put("tag", "2");
                }
                this.tag = (String) hashMap.get("compare");
            }

        } else {
            // Shows the empty state when there are no contacts to turn into rows.
            nodataLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    //初始化ui
    protected void initRes() {

        // Looks up the views that the later load and the letter bar use.
        this.sortSideBar = (SortSideBar) findViewById(R.id.sidrbar);
        this.contactListView = (ListView) findViewById(R.id.contact_list);
        this.toast = (TextView) findViewById(R.id.toast);
        horizontalListView = (HorizontalListView) findViewById(R.id.recyclerview);

        // While a letter is touched, the side bar shows it in this text view.
        this.sortSideBar.setTextView(toast);
        sortSideBar.setOnTouchingLetterChangedListener(this);

        //没有数据
        nodataLinearLayout = (LinearLayout) findViewById(R.id.layout_no_data);
        //滚动时暂停图片加载
        this.contactListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    private void initAdapter() {

        // The adapter keeps this dataSource list itself, so check flags it writes are seen by the
        // menu action.
        contactAdapter = new C11_GroupmenberAadapter2(this, dataSource);
        contactListView.setAdapter(contactAdapter);
        contactAdapter.notifyDataSetChanged();


    }

    /**
     * description 按字母定位列表
     *
     * @param str
     */
    @Override
    public void onTouchingLetterChanged(String str) {

        // Nothing to scroll before the first load or when the list is empty.
        if (contactAdapter == null || dataSource.size() == 0)
            return;
        int position = 0;
        // Finds the first row whose header letter equals the touched one. Example: touching "#"
        // jumps to the first '#' row at the end; a letter with no rows leaves position 0, the top.
        for (int index = 0; index < dataSource.size(); index++) {

            if (dataSource.get(index).get("compare").equals(str)) {
                position = index;
                break;
            }
        }
        if (position >= 0) {
            contactListView.setSelection(position);
        }

    }
    private void upDataCheckin() {
        StringBuffer sb = new StringBuffer();
        beHeardList = new ArrayList<HashMap<String, Object>>();

        for (int i = 0; i < dataSource.size(); i++)
            if ((Boolean) dataSource.get(i).get("check")) {
                HashMap<String, Object> map = dataSource.get(i);
                beHeardList.add(map);
            }

        for (int i = 0; i < beHeardList.size(); i++)
            if (i == (beHeardList.size() - 1))
                sb.append(beHeardList.get(i).get("glabkey"));
            else {
                sb.append(beHeardList.get(i).get("glabkey"));
                sb.append(",");
            }

        String friedgks = sb.toString();
        this.showProgressBar(true);
        HashMap<String, Object> paras = new HashMap<String, Object>();
        paras.put("type", "roominvite");
        paras.put("globalkey", Login.instance().globalkey);
        paras.put("session", Login.instance().websession);
        paras.put("roomid", roomId);
        paras.put("friendgk", friedgks);
        Log.d("[ZOZO]", "PARAMrecord: roomid=" + roomId + ", friendgk=" + friedgks);
        WebMgr.instance().request_ChatRoom(paras, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject rootObj, int errCode) {
                showProgressBar(false);

                if (errCode == 0) {
                    int status = rootObj.optInt("status");
                    if (status == 1) {
                        showMiddleToast("加群邀请发送成功");
                        if (beHeardList.size() > 0)
                            for (HashMap<String, Object> map : beHeardList) {
                                try {
                                    JSONObject jsontcRoomIntro = new JSONObject();
                                    jsontcRoomIntro.put("u", Login.instance().curLoginUser.name);
                                    jsontcRoomIntro.put("g", Login.instance().globalkey);
                                    jsontcRoomIntro.put("d", roomId);
                                    jsontcRoomIntro.put("n", roomNmae);
                                    String noteMsg = "r" + jsontcRoomIntro.toString();
                                    Long gobalkey = DataUtil.getLong((String) map.get("glabkey"), 0L);
                                    if (gobalkey > 0)
                                        MsgMgr.instance(Clublinkman.this).doSendNotiMsgCenter_Message(noteMsg, gobalkey,
                                                System.currentTimeMillis() / 1000, DBConst.MMT_NOTI_ROOM_INVITE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        finish();
                    } else {
                        showMiddleToast(R.string.send_feedback_faild);
                    }

                } else {
                    showMiddleToast(R.string.send_feedback_faild);
                }
            }

            @Override
            public void done() {
            }
        });
    }

    /**
     * 联系人 adapter
     */
    public class C11_GroupmenberAadapter2 extends BaseAdapter {
        // 导入布局
        private LayoutInflater mLayoutInflater = null;
        // 联系人数组.
        private List<HashMap<String, Object>> dataSource = new ArrayList<HashMap<String, Object>>();
        private Context ctx;
        /**
         * The currently checked rows, rebuilt on each check change and copied into the horizontal
         * avatar strip.
         */
        private List<HashMap<String, Object>> heardList = new ArrayList<>();
        private int phoneNuble = 0;


        // 构造方法，完成相关的初始化
        public C11_GroupmenberAadapter2(Context context, List<HashMap<String, Object>> data) {
            // Stores the caller's list itself, so later changes to it show after
            // notifyDataSetChanged.
            this.ctx = context;
            mLayoutInflater = LayoutInflater.from(context);
            this.dataSource = data;

        }

        public void resetData(List<Object> data) {
            data.clear();
            if (data != null && data.size() > 0)
                data.addAll(data);
            notifyDataSetChanged();

        }

        /**
         * One list row per entry of the shared row list.
         */
        public int getCount() {

            return dataSource.size();
        }


        public Object getItem(int arg0) {

            return dataSource.get(arg0);
        }


        public long getItemId(int arg0) {

            return arg0;
        }

        /**
         * Binds one contact row, reusing the recycled view's holder when there is one, and
         * installs the single-selection checkbox handler.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            phoneNuble = 0;
            HashMap<String, Object> dataItem = dataSource.get(position);

            ViewHolder holder = null;
            if (convertView == null) {
                // A new row view is inflated only when no recycled view is offered; its child
                // views are cached in the holder through setTag.
                holder = new ViewHolder();
                //使用自定义的布局文件作为ListView的Item样式
                convertView = mLayoutInflater.inflate(R.layout.c11_contactadapter_item, parent, false);

                holder.avatar = (AvatarCacheView) convertView.findViewById(R.id.b11_tstatffadapter_avatar);
                holder.name = (TextView) convertView.findViewById(R.id.b11_tstatffadapter_name);
                holder.zhimu = (TextView) convertView.findViewById(R.id.b11_tstatffzhimu);
                holder.numblePhone = (TextView) convertView.findViewById(R.id.b11_tstaffphonenumble_tv);
                //checkbox
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.departCheckBox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The recycled row's old listener is detached and setChecked runs before this row's
            // new listener is attached, so restoring the stored state here runs no selection handler.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked((Boolean) dataItem.get("check"));


            // Every row gets a tag of "1" or "2" in initView; a map without one would make this
            // equals call throw. Rows with "1" continue a section, so their letter header is
            // hidden.
            if (dataItem.get("tag").equals("1")) {
                //设置首字母不可见
                holder.zhimu.setVisibility(View.GONE);
                holder.name.setText((String) dataItem.get("tStaff"));
                String avatarPath = (String) dataItem.get("image");
                avatarPath = WebMgr.composeComLogoPath(avatarPath);
                // Avatar is set from the parsed global key (0 when unparsable) and the raw image
                // value.
                holder.avatar.setAvatar(DataUtil.getLong(dataItem.get("glabkey"), 0L), (String) dataItem.get("image"));

            } else

            {
                // Rows with "2" start a section and show their header letter above the name.
                if (dataItem.get("tag").equals("2")) {
                    //拿到首字母
                    holder.zhimu.setVisibility(View.VISIBLE);
                    holder.zhimu.setText((String) dataItem.get("compare"));
                    holder.name.setText((String) dataItem.get("tStaff"));
                    String avatarPath = (String) dataItem.get("image");
                    avatarPath = WebMgr.composeComLogoPath(avatarPath);
                    // These rows also start a circle-cropped ImageLoader load of the composed
                    // avatar path before setAvatar.
                    ImageLoader.getInstance().displayImage(avatarPath, holder.avatar, ImageLoadTool.circleAvatar);
                    holder.avatar.setAvatar(DataUtil.getLong(dataItem.get("glabkey"), 0L), (String) dataItem.get("image"));

                }
            }


            //这里是checkBox的点击方法
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    //选中时只保留当前一项
                    if (isChecked) {

                        // Checking one row unchecks all others, so the list keeps at most one
                        // selection.
                        dataSource.get(position).put("check", true);
                        heardList.clear();
                        for (int i = 0; i < dataSource.size(); i++)
                            if (i != position)
                                dataSource.get(i).put("check", false);
                        // Rebuilds heardList from the checked rows and hands a fresh strip adapter
                        // a copy of it. Example: checking row 3 of 5 leaves heardList holding only
                        // row 3, so the strip shows one avatar.
                        for (int i = 0; i < dataSource.size(); i++)
                            if ((Boolean) dataSource.get(i).get("check")) {
                                heardList.add(dataSource.get(i));
                                ListAdapter listAdapter = new ListAdapter(Clublinkman.this);
                                listAdapter.resetData(heardList);
                                horizontalListView.setAdapter(listAdapter);
                            } else {
                                if (heardList.contains(dataSource.get(i))) {
                                    heardList.remove(dataSource.get(i));
                                }
                                ListAdapter listAdapter = new ListAdapter(Clublinkman.this);
                                listAdapter.resetData(heardList);
                                horizontalListView.setAdapter(listAdapter);
                            }
                        // Redraws the list so any other visible checkbox that was on now shows
                        // off.
                        notifyDataSetChanged();

                    } else if (!isChecked) {

                        // Unchecking clears this row; with no other row checked, heardList ends
                        // empty and the strip shows nothing.
                        heardList.clear();
                        dataSource.get(position).put("check", false);
                        for (int i = 0; i < dataSource.size(); i++)


                            if ((Boolean) dataSource.get(i).get("check")) {
                                heardList.add(dataSource.get(i));
                                ListAdapter listAdapter = new ListAdapter(Clublinkman.this);
                                listAdapter.resetData(heardList);
                                horizontalListView.setAdapter(listAdapter);
                            } else {
                                if (heardList.contains(dataSource.get(i))) {
                                    heardList.remove(dataSource.get(i));
                                }
                                ListAdapter listAdapter = new ListAdapter(Clublinkman.this);
                                listAdapter.resetData(heardList);
                                horizontalListView.setAdapter(listAdapter);
                            }
                        notifyDataSetChanged();


                    }
                }
            });


            return convertView;
        }

        /**
         * description 显示个人头像等信息的
         */
        class ViewHolder {
            AvatarCacheView avatar;
            TextView name;

            TextView numblePhone;
            TextView zhimu; //首字母
            CheckBox checkBox;
        }
    }

    /**
     * description 实现名称的排序
     * 按拼音升序，不区分大小写
     */
    class StringSortByPinyin implements Comparator<TContact> {
        //实现比较器
        @Override
        public int compare(TContact first, TContact second) {
            // Ascending by stored pinyin, ignoring case; every contact needs a non-null pinyin or
            // this call throws.
            return (first.getPinyin().compareToIgnoreCase(second.getPinyin()));
        }
    }

    //实现头像列表
    public class ListAdapter extends BaseAdapter {
        private Context ctx;
        /**
         * The strip's own list; resetData copies entries into it, so clearing heardList later does
         * not empty a strip that is already shown.
         */
        List<HashMap<String, Object>> dataList = new ArrayList<>();


        public ListAdapter(Context context) {

            this.ctx = context;

        }

        /**
         * Replaces the strip contents with the given rows and redraws.
         */
        public void resetData(List<HashMap<String, Object>> data1) {

            dataList.clear();
            dataList.addAll(data1);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            Map<String, Object> dataItem = dataList.get(position);

            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                //使用自定义的布局文件作为ListView的Item样式
                convertView = LayoutInflater.from(ctx).inflate(R.layout.c11_groupimagviewadapter, null);
                viewHolder.avatarCacheView = (AvatarCacheView) convertView.findViewById(R.id.b11_tstatffadapter_avatar);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Loads the composed avatar path as a circle image, then hands the raw image value and
            // parsed key to setAvatar.
            String avatarPath = (String) dataItem.get("image");
            avatarPath = WebMgr.composeComLogoPath(avatarPath);
            ImageLoader.getInstance().displayImage(avatarPath, viewHolder.avatarCacheView, ImageLoadTool.circleAvatar);
            viewHolder.avatarCacheView.setAvatar(DataUtil.getLong(dataItem.get("glabkey"), 0L), (String) dataItem.get("image"));
            // The row map is attached to the item view under a separate tag key, leaving the
            // holder in the plain tag.
            convertView.setTag(R.id.depart_tag, dataItem);
            return convertView;
        }

        //实现ViewHolder类
        class ViewHolder {
            AvatarCacheView avatarCacheView;

        }
    }


    // Adapter
    class ViewHolder {
        /**
         * Holder for one group row in the popup: icon and name.
         */
        ImageView imageView;
        TextView name;


    }

    public class MySpinnerAdapter extends BaseAdapter {
        /**
         * Keeps the activity's spinnerList itself, so check flags set by the popup click handler
         * decide the highlight.
         */
        public MySpinnerAdapter(Context contex, ArrayList<Map<String, Object>> array) {
            inflater = LayoutInflater.from(contex);
            this.spinnerList = array;
        }

        private ArrayList<Map<String, Object>> spinnerList = new ArrayList<Map<String, Object>>();
        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return spinnerList.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the position itself, not the group map.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup arg2) {
            ViewHolder holder = null;


            Map<String, Object> itemData = spinnerList.get(position);
            if (contentView == null) {
                holder = new ViewHolder();
                contentView = inflater.inflate(R.layout.contacts_spinner_layout_item, arg2, false);
                holder.name = (TextView) contentView.findViewById(R.id.title);
                holder.imageView = (ImageView) contentView.findViewById(R.id.icon);
                contentView.setTag(holder);
            } else {
                holder = (ViewHolder) contentView.getTag();
            }

            String naem = (String) itemData.get("name");
            // picture holds a drawable resource id, set in reloadContactsGroup.
            int imageurl = (Integer) itemData.get("picture");
            final boolean check = (Boolean) itemData.get("check");

            holder.name.setText(naem);
            holder.imageView.setImageResource(imageurl);
            //被选中的item
            if (check) {
                // The checked group's row gets the divider colour; every other row is drawn white.
                contentView.setBackgroundColor(getResources().getColor(R.color.divide));
            } else {
                contentView.setBackgroundColor(getResources().getColor(R.color.white));
            }

            // The parent passed in is the popup's ListView; performItemClick calls the item
            // listener set in initActionBar with this row's position.
            holder.imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap on the icon picks the group like a tap on its row.
                    ((AdapterView<?>) arg2).performItemClick(v, position, position);
                }
            });

            return contentView;
        }


    }

}
