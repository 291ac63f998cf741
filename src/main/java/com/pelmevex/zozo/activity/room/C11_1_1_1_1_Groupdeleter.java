/*
 * Lets the user pick members of a chat room and remove them from it. onCreate reads the room id
 * from the intent, sendRequestMen gathers that room's members from MsgMgr's shared member
 * dictionary, and initView turns them into row maps in dataSource, sorted by pinyin and grouped
 * under letter headers, which C11_GroupmenberAadapter2 shows with checkboxes. Toggling a checkbox
 * writes "check" into those shared row maps and rebuilds a horizontal strip of selected avatars
 * through ListAdapter. The menu action sends a kickoff request with the checked global keys; on
 * success it notifies each removed member, asks for a room refresh, posts a room notice and
 * closes.
 */
package com.pelmevex.zozo.activity.room;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.db.entity.TRoomMember;
import com.pelmevex.zozo.event.WorkReportEvent;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.AvatarCacheView;
import com.pelmevex.zozo.view.SortSideBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除群成员
 */
public class C11_1_1_1_1_Groupdeleter extends BaseActivity implements SortSideBar.OnTouchingLetterChangedListener {

    /**
     * 选择类型
     */
    public static final String CONTACT_SEL = "contact";
    private SortSideBar sortSideBar;
    private ListView contactListView;
    private C11_GroupmenberAadapter2 contactAdapter;
    private int totalFriends;
    private TextView toast;
    /**
     * Rows shown by the list, each a map with keys tStaff (display name), compare (section label),
     * glabkey (global key as a string), image, check (selection flag) and tag ("2" shows the
     * section header, "1" hides it); the creator's row, when found, is added first.
     */
    private ArrayList<HashMap<String, Object>> dataSource = new ArrayList<HashMap<String, Object>>();
    /**
     * Holds only the rows whose section is '#', so they can be appended after all lettered rows.
     */
    private ArrayList<HashMap<String, Object>> dataSource2 = new ArrayList<HashMap<String, Object>>();
    /**
     * Checked rows captured when the kickoff request is built; the response callback reads it
     * again to notify each removed member.
     */
    List<HashMap<String, Object>> beHeardList;
    private LinearLayout nodataLinearLayout;
    private HorizontalListView horizontalListView;
    /**
     * Section label of the previous row during the tagging pass in initView; it starts empty so
     * the first row always gets a header.
     */
    private String tag = "";
    /**
     * Room members other than the creator, sorted by pinyin before being turned into rows.
     */
    private List<TRoomMember> tStaffsList = new ArrayList<>();
    /**
     * Global key of the room's creator, used to keep the creator out of the sorted member list.
     */
    private Long creatgk;
    private Long roomId;
    private String roomNmae;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c11_1_1_1__grouplinkman);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("删除群成员");
        // Falls back to 0 when the intent has no "roomid"; the list is built right away,
        // synchronously, inside onCreate.
        roomId = getIntent().getLongExtra("roomid", 0l);
        sendRequestMen();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        this.getMenuInflater().inflate(R.menu.menu_c11_gouplinkmen, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.b11_allsigin) {
            // Stays true only if no row is checked, in which case a prompt is shown instead of a
            // request.
            boolean isnull = true;
            for (int i = 0; i < dataSource.size(); i++) {
                if ((Boolean) dataSource.get(i).get("check")) {
                    isnull = false;
                    // Only one request is sent: it collects every checked row itself, so the loop
                    // stops at the first checked one.
                    uploardingAsignmentrGroup();

                    break;
                }
            }
            if (isnull) {
                showMiddleToast("请选择好友");
            }
        }

        // The home case returns early, but the delete action still falls through to the superclass
        // handler.
        return super.onOptionsItemSelected(item);
    }

    private void sendRequestMen() {
        // The room record supplies the creator's global key that splits the members below.
        TChatRoom room = MsgMgr.instance(this).queryAChatRoom(roomId);
        creatgk = room.getCreategk();
        // Members of every room are kept in one dictionary, so each entry is filtered by room id.
        Map<String, TRoomMember> roomMemberMap = MsgMgr.instance(this)._roomMembersDict;
        for (String key : roomMemberMap.keySet()) {
            TRoomMember roomMember = roomMemberMap.get(key);
            if (roomMember.getRoomid() == roomId.longValue()) {
                // Non-creators are deferred for sorting; the creator is turned into a row at once
                // so it ends up ahead of everyone else.
                if (roomMember.getGlobalkey() != creatgk.longValue()) {
                    tStaffsList.add(roomMember);
                } else {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // The creator is shown by name card when it has one, otherwise by plain name.
                    if (roomMember.getNamecard().isEmpty()) {
                        map.put("tStaff", roomMember.getName());
                    } else {
                        map.put("tStaff", roomMember.getNamecard());
                    }
                    // This label becomes the creator's section header and never matches a sidebar
                    // letter.
                    map.put("compare", "管理员");
                    map.put("glabkey", "" + roomMember.getGlobalkey());
                    map.put("image", roomMember.getAvatar());
                    map.put("check", false);
                    dataSource.add(map);
                }
            }
        }
        // initView must run first: it binds the views through initRes, and initAdapter then uses
        // contactListView.
        initView();
        initAdapter();
    }

    void initView() {
        initRes();
        // The empty-state layout is shown only when the room has no members at all, creator
        // included.
        if (tStaffsList.size() <= 0 && dataSource.size() <= 0) {
            nodataLinearLayout.setVisibility(View.VISIBLE);
        } else {
            StringSortByPinyin stringSortByPinyin = new StringSortByPinyin();
            // Members are sorted case-insensitively by the pinyin of their name, the same
            // source the section letter below comes from.
            if (tStaffsList.size() > 1) {
                Collections.sort(tStaffsList, stringSortByPinyin);
            }
            for (int i = 0; i < tStaffsList.size(); i++) {
                // A name with no pinyin keeps '\0', which falls outside 'A'..'Z' and is therefore
                // filed under '#'.
                char ch = '\0';
                String pinyin = PinYin.getPinyin(tStaffsList.get(i).getName());
                if (pinyin != null && pinyin.length() > 0) {
                    ch = pinyin.charAt(0);
                }
                // Any first letter outside uppercase A to Z, lowercase included, is grouped as
                // '#'.
                if (ch < 'A' || ch > 'Z')
                    ch = '#';
                //保存#
                if (ch == '#') {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("tStaff", tStaffsList.get(i).getName());
                    map.put("compare", ch + "");
                    map.put("image", tStaffsList.get(i).getAvatar());
                    map.put("glabkey", "" + tStaffsList.get(i).getGlobalkey());
                    map.put("check", false);
                    dataSource2.add(map);
                } else {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("tStaff", tStaffsList.get(i).getName());
                    map.put("compare", ch + "");
                    map.put("image", tStaffsList.get(i).getAvatar());
                    map.put("glabkey", "" + tStaffsList.get(i).getGlobalkey());
                    map.put("check", false);
                    dataSource.add(map);
                }
            }
            // Appending the '#' rows last keeps them below all lettered sections, matching the
            // usual sidebar order.
            for (HashMap<String, Object> map : dataSource2
                    ) {
                dataSource.add(map);
            }
            // Headers are marked by comparing each row with the one before it; for labels 管理员, A,
            // A, B the tags come out 2, 2, 1, 2.
            for (HashMap<String, Object> map : dataSource
                    ) {
                if (map.get("compare").equals(tag)) {
                    map.put("tag", "1");
                } else {
                    map.put("tag", "2");
                }
                tag = (String) map.get("compare");
            }
        }

    }


    /**
     * Looks up the views, wires the sidebar to the toast text and this activity, and pauses image
     * loading while the list is scrolling or flung.
     */
    protected void initRes() {
        sortSideBar = (SortSideBar) findViewById(R.id.sidrbar);
        contactListView = (ListView) findViewById(R.id.contact_list);
        toast = (TextView) findViewById(R.id.toast);
        horizontalListView = (HorizontalListView) findViewById(R.id.recyclerview);
        sortSideBar.setTextView(toast);
        sortSideBar.setOnTouchingLetterChangedListener(this);
        nodataLinearLayout = (LinearLayout) findViewById(R.id.layout_no_data);
        // 滚动时暂停加载图片
        contactListView.setOnScrollListener(new PauseOnScrollListener(
                ImageLoader.getInstance(), true, true));


    }


    /**
     * 加载群成员列表
     */
    private void initAdapter() {
        // The adapter keeps a reference to this same list, so check flags it writes are what the
        // delete action reads.
        contactAdapter = new C11_GroupmenberAadapter2(C11_1_1_1_1_Groupdeleter.this,dataSource);
        contactListView.setAdapter(contactAdapter);
    }

    @Override
    public void onTouchingLetterChanged(String s) {

        // Letter touches before the rows are built are ignored.
        if (contactAdapter == null || dataSource.size() == 0) {
            return;
        }

        // When no row carries the touched letter, position stays 0 and the list jumps to the top.
        int position = 0;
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
     * Binds each row map to a name, optional section letter, avatar and checkbox, and keeps the
     * row's "check" flag and the selected-avatar strip in step with the checkbox.
     */
    public class C11_GroupmenberAadapter2 extends BaseAdapter {
        private LayoutInflater mLayoutInflater = null;
        /**
         * Refers to the activity's row list passed into the constructor, not to a separate copy.
         */
        private List<HashMap<String, Object>> dataSource = new ArrayList<HashMap<String, Object>>();
        /**
         * Rebuilt from scratch on every checkbox change as the rows whose "check" is true, in list
         * order.
         */
        private List<HashMap<String, Object>> heardList = new ArrayList<HashMap<String, Object>>();
        private int phoneNuble = 0;
        private Context ctx;


        public C11_GroupmenberAadapter2(Context ctx, List<HashMap<String, Object>> dataList) {
            this.ctx = ctx;
            mLayoutInflater = LayoutInflater.from(ctx);
            this.dataSource = dataList;
        }

        public void resetData(List<Object> dataList) {
            dataList.clear();
            if (dataList != null && dataList.size() > 0) {
                dataList.addAll(dataList);
            }
            notifyDataSetChanged();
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

        class ViewHolder {
            AvatarCacheView avatar;
            TextView name;
            TextView zhimu;
            TextView numblePhone;
            CheckBox checkBox;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            phoneNuble = 0;
            final HashMap<String, Object> map = dataSource.get(position);
            final ViewHolder vh; // 缓存控件

            // Views are inflated once and their children cached in a ViewHolder; recycled rows
            // reuse the cached views.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.c11_contactadapter_item, parent, false);
                vh.avatar = (AvatarCacheView) convertView.findViewById(R.id.b11_tstatffadapter_avatar);
                vh.name = (TextView) convertView.findViewById(R.id.b11_tstatffadapter_name);
                vh.zhimu = (TextView) convertView.findViewById(R.id.b11_tstatffzhimu);
                vh.numblePhone = (TextView) convertView.findViewById(R.id.b11_tstaffphonenumble_tv);
                vh.checkBox = (CheckBox) convertView.findViewById(R.id.departCheckBox);
                // 将缓存的控件添加到layout
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag(); // 获取缓存的控件
            }
            // Rows tagged "1" hide the section letter; rows tagged "2" show their compare label
            // above the name.
            if (map.get("tag").equals("1")) {
                vh.zhimu.setVisibility(View.GONE);
                vh.name.setText((String) map.get("tStaff"));
                String imagPath = (String) map.get("image");
                imagPath = WebMgr.composeComLogoPath(imagPath);


                // On this branch the avatar view receives only the global key and raw image value,
                // without the ImageLoader call made for header rows.
                vh.avatar.setAvatar(DataUtil.getLong(map.get("glabkey"), 0L), (String) map.get("image"));


            } else if (map.get("tag").equals("2")) {
                vh.zhimu.setVisibility(View.VISIBLE);
                vh.zhimu.setText((String) map.get("compare"));
                vh.name.setText((String) map.get("tStaff"));
                String imagPath = (String) map.get("image");
                imagPath = WebMgr.composeComLogoPath(imagPath);

                ImageLoader.getInstance().displayImage(imagPath, vh.avatar, ImageLoadTool.circleAvatar);
                vh.avatar.setAvatar(DataUtil.getLong(map.get("glabkey"), 0L), (String) map.get("image"));


            }


            // The old listener is cleared first so that setting the recycled checkbox to this
            // row's state does not fire a handler bound to another position.
            vh.checkBox.setOnCheckedChangeListener(null);
            if ((Boolean) dataSource.get(position).get("check")) {
                vh.checkBox.setChecked(true);
            } else {
                vh.checkBox.setChecked(false);
            }
            vh.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked == true) {
                        // Row 0, where the creator's row sits when the creator was found, cannot
                        // be checked: the box is reset and a prompt shown.
                        if (position == 0) {
                            vh.checkBox.setChecked(false);
                            dataSource.get(position).put("check", false);
                            showMiddleToast("不能选自己");
                        } else {
                            dataSource.get(position).put("check", true);
                            // After the flag is set, the strip's list is rebuilt from all checked
                            // rows and a fresh ListAdapter is installed on the horizontal list.
                            heardList.clear();
                            for (int i = 0; i < dataSource.size(); i++) {
                                if ((Boolean) dataSource.get(i).get("check") == true) {
                                    heardList.add(dataSource.get(i));
                                    ListAdapter adapter = new ListAdapter(C11_1_1_1_1_Groupdeleter.this);
                                    adapter.resetData(heardList);
                                    horizontalListView.setAdapter(adapter);
                                } else {
                                    if (heardList.contains(dataSource.get(i))) {
                                        heardList.remove(dataSource.get(i));
                                    }
                                    ListAdapter adapter = new ListAdapter(C11_1_1_1_1_Groupdeleter.this);
                                    adapter.resetData(heardList);
                                    horizontalListView.setAdapter(adapter);
                                }
                            }
                        }
                    } else if (isChecked == false) {
                        // Unchecking clears the flag and rebuilds the strip the same way, so it
                        // ends up with the remaining checked rows.
                        heardList.clear();
                        dataSource.get(position).put("check", false);
                        for (int i = 0; i < dataSource.size(); i++) {
                            if ((Boolean) dataSource.get(i).get("check") == true) {
                                heardList.add(dataSource.get(i));
                                ListAdapter adapter = new ListAdapter(C11_1_1_1_1_Groupdeleter.this);
                                adapter.resetData(heardList);
                                horizontalListView.setAdapter(adapter);
                            } else {
                                if (heardList.contains(dataSource.get(i))) {
                                    heardList.remove(dataSource.get(i));
                                }
                                ListAdapter adapter = new ListAdapter(C11_1_1_1_1_Groupdeleter.this);
                                adapter.resetData(heardList);
                                horizontalListView.setAdapter(adapter);
                            }
                        }
                    }


                }
            });
            return convertView;

        }
    }


    /**
     * 踢出选中的群成员
     */
    private void uploardingAsignmentrGroup() {
        // Builds the friendgk value: checked global keys joined by commas, e.g. keys 101 and 205
        // give "101,205".
        StringBuffer sb = new StringBuffer();
        beHeardList = new ArrayList<HashMap<String, Object>>();
        for (int j = 0; j < dataSource.size(); j++) {
            if ((Boolean) dataSource.get(j).get("check")) {
                beHeardList.add(dataSource.get(j));
            }
        }
        for (int i = 0; i < beHeardList.size(); i++) {
            if (i == beHeardList.size() - 1) {
                sb.append(beHeardList.get(i).get("glabkey"));
            } else {
                sb.append(beHeardList.get(i).get("glabkey"));
                sb.append(",");
            }
        }
        String beHeard = sb.toString();

        // The progress bar stays up until the response callback hides it.
        showProgressBar(true);
        HashMap<String, Object> mapTemp = new HashMap<String, Object>();

        mapTemp.put("type", "kickoff");
        mapTemp.put("globalkey", Login.instance().globalkey);
        mapTemp.put("session", Login.instance().websession);
        mapTemp.put("roomid", roomId);
        // The request carries the caller's global key and session, the room id and the
        // comma-joined list of members to remove.
        mapTemp.put("friendgk", beHeard);

        // 日志中不输出会话
        HashMap<String, Object> logParams = new HashMap<String, Object>(mapTemp);
        logParams.remove("session");
        Log.d("[ZOZO]", "PARAMrecord:" + logParams.toString());

        WebMgr.instance().request_ChatRoom(mapTemp, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject jobj, int error) {
                showProgressBar(false);
                // A nonzero error and a status other than 1 both end in the same failure prompt,
                // and the screen stays open.
                if (error == 0) {
                    Log.d("[ZOZO]", "textjsonrecord" + jobj + ";error:" + error);
                    if (jobj.optInt("status") == 1) {
                        showMiddleToast("成功删除");
                        TChatRoom room = MsgMgr.instance(C11_1_1_1_1_Groupdeleter.this).queryAChatRoom(roomId);
                        // Each removed member gets a private notice whose JSON holds the
                        // operator's name (u), the operator's global key (g), the room id (d) and
                        // the room name (n), prefixed with "v".
                        if (beHeardList.size() > 0) {
                            for (HashMap<String, Object> map : beHeardList
                                    ) {
                                try {
                                    JSONObject roomInfo = new JSONObject();
                                    roomInfo.put("u", Login.instance().curLoginUser.name);
                                    roomInfo.put("g", Login.instance().globalkey);
                                    roomInfo.put("d", roomId);
                                    roomInfo.put("n", room.getRoomname());
                                    String kickMember = "v" + roomInfo.toString();
                                    Log.d("[ZOZO]", "message" + kickMember + "roomNmae------>" + roomNmae);
                                    // A key that does not parse gives 0, and that member is
                                    // skipped by the check below.
                                    Long globkey = DataUtil.getLong((String) map.get("glabkey"), 0L);
                                    Log.d("[ZOZO]", "globkey------>" + globkey);
                                    // 给被踢出群组的成员发踢出群组的通知
                                    if (globkey > 0) {
                                        MsgMgr.instance(C11_1_1_1_1_Groupdeleter.this).doSendNotiMsgCenter_Message(kickMember, globkey,
                                                System.currentTimeMillis() / 1000, DBConst.MMT_NOTI_ROOM_KICKOFF);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // A placeholder room with only the id and version 0 is handed to
                        // doWebUpdateRooms so the room is fetched again, and the event asks
                        // listeners for a web update.
                        TChatRoom chatRoom = new TChatRoom();
                        chatRoom.initDefault();
                        chatRoom.setRoomid(roomId);
                        chatRoom.setVer(0);
                        ArrayList<TChatRoom> rooms = new ArrayList<>();
                        rooms.add(chatRoom);
                        MsgMgr.instance(C11_1_1_1_1_Groupdeleter.this).doWebUpdateRooms(rooms);
                        EventBus.getDefault().post(new WorkReportEvent(WorkReportEvent.WREvent.WRE_NEEDWEBUPDATE));
                        // 发群通知消息
                        int openTime = jobj.optInt("time");
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("t", "c");
                            obj.put("u", Login.instance().curLoginUser.name);
                            // The notice carries the server's "time" field from the response, 0 if
                            // it is absent.
                            obj.put("d", openTime);
                            String noti_msg = obj.toString();
                            MsgMgr.instance(C11_1_1_1_1_Groupdeleter.this).doSendNotiRoomNotitextMessage(noti_msg, roomId, System.currentTimeMillis() / 1000);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The screen closes only on success; on failure the checked rows remain
                        // for another try.
                        C11_1_1_1_1_Groupdeleter.this.finish();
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
     * Feeds the horizontal strip with the avatars of the checked rows, one item per row map.
     */
    public class ListAdapter extends BaseAdapter {


        class ViewHolder {
            public AvatarCacheView avatarCacheView;
        }

        private Context ctx;
        List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();


        public ListAdapter(Context ctx) {
            this.ctx = ctx;
        }

        /**
         * Copies the entries into its own list, so later changes to the list passed in do not
         * alter what the strip shows.
         */
        public void resetData(List<HashMap<String, Object>> dataList) {
            this.dataList.clear();
            this.dataList.addAll(dataList);

            this.notifyDataSetChanged();
        }

        public int getCount() {
            return dataList.size();
        }

        public Object getItem(int position) {
            return dataList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            Map room = dataList.get(position);

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Items are inflated without a parent; after that the cached holder is reused like
                // the main list's rows.
                convertView = LayoutInflater.from(ctx).inflate(R.layout.c11_groupimagviewadapter, null);
                holder.avatarCacheView = (AvatarCacheView) convertView.findViewById(R.id.b11_tstatffadapter_avatar);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String imagPath = (String) room.get("image");
            imagPath = WebMgr.composeComLogoPath(imagPath);


            ImageLoader.getInstance().displayImage(imagPath, holder.avatarCacheView, ImageLoadTool.circleAvatar);
            holder.avatarCacheView.setAvatar(DataUtil.getLong(room.get("glabkey"), 0L), (String) room.get("image"));

            // The row map is also kept on the view under depart_tag, alongside the holder stored
            // as the default tag.
            convertView.setTag(R.id.depart_tag, room);
            return convertView;
        }

    }

    /**
     * 中文转拼音排序
     */
    class StringSortByPinyin implements Comparator<TRoomMember> {

        /**
         * Orders members by the pinyin of their plain name, ignoring case, so members with the
         * same pinyin keep no set order among themselves.
         */
        @Override
        public int compare(TRoomMember tstaff1, TRoomMember tstaff2) {
            String a = PinYin.getPinyin(tstaff1.getName());
            String b = PinYin.getPinyin(tstaff2.getName());
            return a.compareToIgnoreCase(b);
        }

    }

}
