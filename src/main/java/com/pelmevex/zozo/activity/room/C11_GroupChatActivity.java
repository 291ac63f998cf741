/*
 * Shows the user's group chats as a pinned-section list and opens a chat room when a row is
 * tapped. onCreate builds the title bar, pull-to-refresh and list views, asks MsgMgr to update
 * rooms from the web, and renders MsgMgr's in-memory room array through initData. initData runs
 * again on pull-to-refresh and on each WRE_NEEDWEBUPDATE event. It splits the non-community rooms
 * into a "created by me" section and a "joined" section, filling the two parallel lists that
 * ApprovalSectionedAdapter reads. A search popup filters the same room array by name as the user
 * types and lists the matches with G1_AddCompanyAdapter.
 */
package com.pelmevex.zozo.activity.room;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.C3_ChatRoomActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.activity.util.MapUtil;
import com.pelmevex.zozo.adapter.SectionedBaseAdapter;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.event.WorkReportEvent;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.message.XChatModel;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.PinnedHeaderListView;
import com.pelmevex.zozo.view.PopupMenu;
import com.pelmevex.zozo.view.SearchView;
import com.pelmevex.zozo.view.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群聊
 */
public class C11_GroupChatActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private ImageView mCollectView;

    private PopupMenu popupMenu;

    private PinnedHeaderListView pinnedListView;

    private ApprovalSectionedAdapter sectionedAdapter;

    private LinearLayout layout;

    private LinearLayout nodataLinearLayout;

    private TextView nodataTextView;

    private PopupWindow popupWindow;

    private View beloView;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Avatar pictures chosen by number: a short numeric avatar string n from 1 to 10 maps to index
     * n-1, so "3" shows headPicture[2]; 0 and values above 10 fall back to index 0.
     */
    int[] headPicture = {R.drawable.roomheadpicture1, R.drawable.roomheadpicture2, R.drawable.roomheadpicture3, R.drawable.roomheadpicture1, R.drawable.roomheadpicture5, R.drawable.roomheadpicture6,
            R.drawable.roomheadpicture7, R.drawable.roomheadpicture8, R.drawable.roomheadpicture9, R.drawable.roomheadpicture10};

    /**
     * Section headers, one map per section with the key "title2"; index i here titles the row list
     * at index i of contentMapList.
     */
    private List<Map<String, Object>> headMapList = new ArrayList<Map<String, Object>>();

    public static final int REQUEST_RESPONSE_TPLEDIT = 10;

    /**
     * Rows per section, each row a map with keys "title", "id" and "creatgk"; always grown
     * together with headMapList so the two stay the same length.
     */
    private List<List<Map<String, Object>>> contentMapList = new ArrayList<List<Map<String, Object>>>();

    /**
     * MyRoom, joinRoom and one gate the section-building blocks in initData; initData sets all of
     * them true before building, so both blocks run on every call.
     */
    private boolean MyRoom = true;

    private boolean comRom = true;

    private boolean joinRoom = true;

    private boolean one = true;

    protected final boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    protected final void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Must run before initData, which ends by calling setRefreshing(false) on this layout.
     */
    protected final void initRefreshLayout() {

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
    }

    /**
     * Checks for null so it can be called even before initRefreshLayout has assigned the layout.
     */
    protected final void disableRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    protected final void enableSwipeRefresh(boolean enable) {
        swipeRefreshLayout.setEnabled(enable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c11__group_chat);
        // Views are set up before initData because initData writes to pinnedListView,
        // nodataLinearLayout and swipeRefreshLayout.
        initTitleBar();
        initRefreshLayout();
        initViews();

        ArrayList<TChatRoom> rooms = MsgMgr.instance(this)._roomsArray;

        // The list is rendered from the current in-memory array right away; a later
        // WRE_NEEDWEBUPDATE event makes initData rebuild it.
        MsgMgr.instance(this).doWebUpdateRooms(rooms);

        initData();

        // Registered with EventBus priority 10; onDestroy unregisters so events stop reaching a
        // finished activity.
        EventBus.getDefault().register(this, 10);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread, so initData can touch views directly.
     */
    public void onEventMainThread(WorkReportEvent event) {
        switch (event.getEvent()) {
            case WRE_NEEDWEBUPDATE:
                initData();
                break;

            default:
                break;
        }
    }

    private void initTitleBar() {

        TitleBar tb = (TitleBar) findViewById(R.id.title_bar);
        tb.setLeftImageResource(R.drawable.title_back);
        tb.setLeftText("返回");
        tb.setLeftTextColor(Color.WHITE);
        tb.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                C11_GroupChatActivity.this.finish();
            }
        });
        tb.setTitle("群聊");
        tb.setTitleColor(Color.WHITE);
        tb.setActionTextColor(Color.WHITE);

        //添加右侧Action
        mCollectView = (ImageView) tb.addAction(new TitleBar.ImageAction(R.drawable.ic_action_common) {
            @Override
            public void performAction(View view) {
                C11_GroupChatActivity.this.setPopumenu();
            }
        });
    }

    private void initViews() {
        pinnedListView = (PinnedHeaderListView) findViewById(R.id.pinnedListView);
        // The search view is added as a list header, so it scrolls with the list; tapping it opens
        // the full search popup instead of taking input itself.
        SearchView searchView = new SearchView(this);
        pinnedListView.addHeaderView(searchView);
        nodataLinearLayout = (LinearLayout) findViewById(R.id.layout_no_data);
        nodataTextView = (TextView) findViewById(R.id.nodatatextview);
        beloView = findViewById(R.id.view);
        layout = (LinearLayout) findViewById(R.id.framelayout);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                C11_GroupChatActivity.this.showPopupWindow();
            }
        });

    }

    /**
     * Builds a new PopupMenu on each tap; item 1 opens group creation, item 2 opens group search,
     * and the third, untitled entry with icon 0 only shows a toast reading "3".
     */
    private void setPopumenu() {
        String[] menuTitle = new String[]{"创建群", "查找群", ""};

        popupMenu = new PopupMenu(this, menuTitle, new int[]{R.drawable.chuangjianqun,
                R.drawable.chaozhaoqun, 0});

        popupMenu.showLocation(mCollectView);
        popupMenu.setOnItemClickListener(new PopupMenu.OnItemClickListener() {
            @Override
            public void onClick(PopupMenu.MENUITEM menuItem, String msg) {
                if (menuItem == PopupMenu.MENUITEM.ITEM1) {
                    Intent intent = new Intent(C11_GroupChatActivity.this, C11_1_GroupTypeActivity.class);
                    C11_GroupChatActivity.this
                            .startActivity(intent);
                } else if (menuItem == PopupMenu.MENUITEM.ITEM2) {
                    Intent intent = new Intent(C11_GroupChatActivity.this, C11_1_SearchGroupActivity.class);
                    C11_GroupChatActivity.this
                            .startActivity(intent);

                } else if (menuItem == PopupMenu.MENUITEM.ITEM3) {
                    showMiddleToast("3");
                }
            }
        });
    }

    /**
     * Opens a drop-down search panel under beloView, dims the activity while it is shown, and
     * refills its result list from MsgMgr's rooms on each text change.
     */
    private void showPopupWindow() {

        View contentView = LayoutInflater.from(this).inflate(R.layout.view_searchview2, null);
        TextView cancelTextView = (TextView) contentView.findViewById(R.id.cacel);
        final EditText editText = (EditText) contentView.findViewById(R.id.editText);

        final ImageView deleter = (ImageView) contentView.findViewById(R.id.imageview);
        final View deleterWord = contentView.findViewById(R.id.imageview_word);
        deleter.setVisibility(View.GONE);
        deleterWord.setVisibility(View.GONE);
        final ListView listView = (ListView) contentView.findViewById(R.id.listview);

        //得到contentView, 手动设置宽高
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //在beloView下方显示
        popupWindow.showAsDropDown(beloView);

        //让界面出现屏幕变暗的效果
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window attributes are captured once as params; the dismiss listener below changes
        // that same object back to full opacity, so every way of closing the popup undoes the
        // dimming.
        params.alpha = 0.3f;
        getWindow().setAttributes(params);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //在弹出窗体消失时恢复透明度
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon and its label are shown only while the field holds text.
                if (s.toString().isEmpty()) {

                    deleter.setVisibility(View.GONE);
                    deleterWord.setVisibility(View.GONE);

                } else {
                    deleter.setVisibility(View.VISIBLE);
                    deleterWord.setVisibility(View.VISIBLE);
                }


                // A fresh result list is built on every keystroke: a room matches when its name
                // contains the trimmed text and its type is CRT_NORMAL. An empty or all-space
                // entry gives no results, so the list is hidden.
                ArrayList<TChatRoom> roomList = new ArrayList<TChatRoom>();
                String key = s.toString().trim();
                ArrayList<TChatRoom> rooms = MsgMgr.instance(C11_GroupChatActivity.this)._roomsArray;
                for (TChatRoom chatRoom : rooms) {
                    if (key.length() > 0) {
                        if (key == null) {
                            continue;
                        }
                        if (chatRoom.getRoomname().contains(key) && chatRoom.getType() == DBConst.CRT_NORMAL) {
                            roomList.add(chatRoom);
                        }
                    }
                }

                if (roomList.size() > 0)
                    listView.setVisibility(View.VISIBLE);
                else
                    listView.setVisibility(View.GONE);

                // A new adapter is set on each change rather than reusing one, so the list always
                // shows exactly this keystroke's matches.
                G1_AddCompanyAdapter adapter = new G1_AddCompanyAdapter(C11_GroupChatActivity.this, roomList);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        deleter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string, which hides the
                // clear icon and the result list.
                editText.setText("");
            }
        });
    }

    /**
     * Rebuilds both section lists from scratch from MsgMgr's room array and redraws the pinned
     * list. Rooms of type CRT_COMMUNITY are left out. Rooms whose creator key equals the logged-in
     * user's globalkey go into the first section, "我创建的群", and all others into "我加入的群". For
     * example, 3 created rooms and 2 joined rooms give the headers "我创建的群(3)" and "我加入的群(2)". A
     * section is added only when it has at least one row.
     */
    private void initData() {
        one = true;
        comRom = true;
        MyRoom = true;
        joinRoom = true;
        // The lists are cleared in place rather than replaced, because an existing
        // ApprovalSectionedAdapter holds these same list objects.
        headMapList.clear();
        contentMapList.clear();

        ArrayList<TChatRoom> rooms = MsgMgr.instance(this)._roomsArray;


        if (rooms.size() > 0) {
            if (MyRoom) {
                List<Map<String, Object>> contentMapList1 = new ArrayList<Map<String, Object>>();
                MyRoom = false;
                for (int i = 0; i < rooms.size(); i++) {
                    if (rooms.get(i).getType() != DBConst.CRT_COMMUNITY) {
                        // The created-rooms section comes first, so it is section 0 whenever it
                        // exists.
                        if (rooms.get(i).getCreategk() == Login.instance().globalkey) {
                            Map<String, Object> mapItem1 = new HashMap<String, Object>();
                            mapItem1.put("title", rooms.get(i).getRoomname());
                            mapItem1.put("id", rooms.get(i).getRoomid());
                            mapItem1.put("creatgk", rooms.get(i).getCreategk());
                            contentMapList1.add(mapItem1);
                        }
                    }
                }
                // The header and its rows are added together, which keeps headMapList and
                // contentMapList the same length.
                if (contentMapList1.size() > 0) {


                    //section标题
                    Map<String, Object> mapHead = new HashMap<String, Object>();
                    mapHead.put("title2", "我创建的群");
                    headMapList.add(mapHead);
                    contentMapList.add(contentMapList1);
                }

            }
            if (one) {
                if (joinRoom) {
                    List<Map<String, Object>> contentMapList1 = new ArrayList<Map<String, Object>>();
                    joinRoom = false;
                    for (int i = 0; i < rooms.size(); i++) {
                        if (rooms.get(i).getType() != DBConst.CRT_COMMUNITY) {
                            if (rooms.get(i).getCreategk() != Login.instance().globalkey) {
                                Map<String, Object> mapItem1 = new HashMap<String, Object>();
                                mapItem1.put("title", rooms.get(i).getRoomname());
                                mapItem1.put("id", rooms.get(i).getRoomid());
                                mapItem1.put("creatgk", rooms.get(i).getCreategk());
                                contentMapList1.add(mapItem1);
                            }
                        }
                    }
                    if (contentMapList1.size() > 0) {


                        //section标题
                        Map<String, Object> mapHead = new HashMap<String, Object>();
                        mapHead.put("title2", "我加入的群");
                        headMapList.add(mapHead);
                        contentMapList.add(contentMapList1);
                    }

                }
                one = false;
            }
        }

        Log.e("[ZOZO]","SIXE"+headMapList.size()+"contentMapList"+contentMapList.size());
        // The empty-state layout shows when neither section has rows, including when MsgMgr has no
        // rooms at all.
        if (headMapList.size() <= 0) {
            nodataLinearLayout.setVisibility(View.VISIBLE);
        } else {
            nodataLinearLayout.setVisibility(View.GONE);
        }
        if (contentMapList.size() > 0 & contentMapList != null) {
            Log.e("[ZOZO]","contentMapList.size() > 0");
            // A non-empty result gets a new adapter; when everything is empty, the old adapter is
            // only notified, and because it shares the cleared lists it then reports zero
            // sections.
            sectionedAdapter = new ApprovalSectionedAdapter(headMapList, contentMapList);
            pinnedListView.setAdapter(sectionedAdapter);
        } else if (sectionedAdapter != null) {
            sectionedAdapter.notifyDataSetChanged();
        }

        // Stops the pull-to-refresh spinner for every caller, including onCreate and event-driven
        // rebuilds.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * A pull re-reads only MsgMgr's in-memory rooms; it does not call doWebUpdateRooms.
     */
    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public void onClick(View v) {

    }

    //分组列表的数据适配器
    class ApprovalSectionedAdapter extends SectionedBaseAdapter implements PinnedHeaderListView.PinnedSectionedHeaderAdapter {

        private List<Map<String, Object>> headList = new ArrayList<Map<String, Object>>();
        private List<List<Map<String, Object>>> approvalMap = new ArrayList<List<Map<String, Object>>>();

        public ApprovalSectionedAdapter(
                List<Map<String, Object>> headList,
                List<List<Map<String, Object>>> approvalMap) {
            super();
            // The lists are kept by reference, so initData can clear and refill them and then call
            // notifyDataSetChanged.
            this.headList = headList;
            this.approvalMap = approvalMap;

            Log.e("[ZOZO]", "ApprovalSectionedAdapter" + "headList" + headList.size() + "  ApprovalSectionedAdapter" + "contentMapList" + approvalMap.size());
        }

        @Override
        public Object getItem(int section, int position) {
            // Returns only the room name of the row, not the whole row map.
            return MapUtil.getString(approvalMap.get(section).get(position), "title");
        }

        @Override
        public int getSectionCount() {
            return headList.size();
        }

        @Override
        public int getCountForSection(int section) {
            return approvalMap.get(section).size();
        }

        /**
         * Fills a row with the room name and avatar, and opens that room's chat on tap. A recycled
         * convertView is reused as is, because every child view is reset below.
         */
        @Override
        public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {
            LinearLayout layout = null;
            if (convertView == null) {
                LayoutInflater inflator = (LayoutInflater) parent
                        .getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                layout = (LinearLayout) inflator.inflate(R.layout.g0_3_approval_item_view, null);
            } else {
                layout = (LinearLayout) convertView;
            }
            Map<String, Object> obj = approvalMap.get(section).get(position);
            layout.setTag(obj);

            String content = MapUtil.getString(obj, "title");

            Log.e("[ZOZO]", "ApprovalSectionedAdapter" + "content" + content);

            TextView textview = (TextView) layout.findViewById(R.id.textItem);
            textview.setText(content);
            ImageView avatarImageView = (ImageView) layout.findViewById(R.id.avatar);
            final long roomid = MapUtil.getLong(obj, "id");
            // Room details come from MsgMgr by the row's id rather than from the row map, which
            // holds only the name, id and creator.
            final TChatRoom room = MsgMgr.instance(C11_GroupChatActivity.this).queryAChatRoom(roomid);
            // Normal rooms with an avatar longer than 5 characters load a remote picture path.
            // Shorter avatars are turned into a number with DataUtil.getInt, passing 0, and pick a
            // bundled picture: "7" gives headPicture[6], while "0", an empty avatar or a number
            // over 10 gives headPicture[0]. Other room types always use the remote path.
            if (room.getType() == DBConst.CRT_NORMAL) {
                if (room.getAvatar().length() > 5) {
                    String strUrl = WebMgr.composeRoomPicPath(room.getAvatar());
                    ImageLoader.getInstance().displayImage(strUrl, avatarImageView, ImageLoadTool.optionsAvatarnodefault);
                } else {
                    if (room.getAvatar().length() > 0) {
                        int path = DataUtil.getInt(room.getAvatar(), 0);
                        if (path == 0) {
                            String strUrl = "drawable://" + headPicture[path];
                            ImageLoader.getInstance().displayImage(strUrl, avatarImageView, ImageLoadTool.optionsAvatarnodefault);

                        } else if (path < 11) {
                            String strUrl = "drawable://" + headPicture[path - 1];
                            ImageLoader.getInstance().displayImage(strUrl, avatarImageView, ImageLoadTool.optionsAvatarnodefault);

                        } else if (path > 10) {
                            String strUrl = "drawable://" + headPicture[0];
                            ImageLoader.getInstance().displayImage(strUrl, avatarImageView, ImageLoadTool.optionsAvatarnodefault);

                        }

                    } else {
                        String strUrl = "drawable://" + headPicture[0];
                        ImageLoader.getInstance().displayImage(strUrl, avatarImageView, ImageLoadTool.optionsAvatarnodefault);

                    }
                }
            } else {
                String strUrl = WebMgr.composeRoomPicPath(room.getAvatar());
                ImageLoader.getInstance().displayImage(strUrl, avatarImageView, ImageLoadTool.optionsAvatarnodefault);
            }


            // The divider is hidden under the last row of each section: with 3 rows, position 2
            // gives nextPosition 3, which equals the size.
            final View view = layout.findViewById(R.id.line);
            final List<Map<String, Object>> sectionList = approvalMap.get(section);
            int nextPosition = position + 1;
            if (sectionList.size() == nextPosition) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            View templLayout = layout.findViewById(R.id.templLayout);

            templLayout.setClickable(true);
            // The listener is set again on each bind, so a recycled row always opens the room it
            // currently shows.
            templLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks for an existing CMT_P2Q conversation with this room among MsgMgr's
                    // chats and passes its cid; -1 is sent when none is found.
                    long current_cid = -1;
                    if (MsgMgr.instance(C11_GroupChatActivity.this)._chatsArray != null && MsgMgr.instance(C11_GroupChatActivity.this)._chatsArray.size() > 0) {
                        for (XChatModel e : MsgMgr.instance(C11_GroupChatActivity.this)._chatsArray) {
                            if (e.chattype != DBConst.CMT_P2Q) {
                                continue;
                            }
                            if (e.chatwith == roomid) {
                                current_cid = e.cid;
                                break;
                            }
                        }
                    }

                    short roomType = room.getType();
                    Intent intent = new Intent(C11_GroupChatActivity.this, C3_ChatRoomActivity.class);
                    intent.putExtra("cid", current_cid);
                    intent.putExtra("chatwith", roomid);
                    intent.putExtra("chattype", DBConst.CMT_P2Q);
                    // The room type is passed as an int, converted from the short that getType
                    // returns.
                    intent.putExtra("roomtype", (int) roomType);
                    C11_GroupChatActivity.this.startActivity(intent);

                }
            });
            return layout;
        }

        @Override
        public long getItemId(int section, int position) {
            return position;
        }

        /**
         * The header shows the section title with its row count in brackets. It reads the count
         * from the outer contentMapList, which is the same list object this adapter holds as
         * approvalMap.
         */
        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            LinearLayout layout = null;
            if (convertView == null) {
                LayoutInflater inflator = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                layout = (LinearLayout) inflator.inflate(R.layout.g0_3_approval_template_section_view, null);
            } else {
                layout = (LinearLayout) convertView;
            }
            layout.setTag(headList.get(section));
            int size = contentMapList.get(section).size();
            String title = MapUtil.getString(headList.get(section), "title2");
            ((TextView) layout.findViewById(R.id.textItem)).setText(title + "(" + size + ")");
            return layout;
        }
    }

    /**
     * Caches one search-result row's child views in its tag, so a recycled row skips the
     * findViewById calls.
     */
    static class ComViewHolder {

        ImageView logo;

        TextView name;

        TextView comid;
    }

    /**
     * Lists the rooms that match the search text inside the popup; a tap opens that room's chat
     * and closes the popup.
     */
    public class G1_AddCompanyAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater = null;
        private ArrayList<TChatRoom> dataSource = new ArrayList<TChatRoom>();

        private Context ctx;



        /**
         * The given rooms are copied into dataSource, so later changes to the caller's list do not
         * affect this adapter; a null or empty list leaves it empty.
         */
        public G1_AddCompanyAdapter(Context ctx, List<TChatRoom> companyList) {
            super();
            this.ctx = ctx;
            this.mLayoutInflater = LayoutInflater.from(ctx);
            //初始化
            if (companyList != null && companyList.size() > 0) {
                dataSource.clear();
                dataSource.addAll(companyList);
            }
        }



        /**
         * @msg 重置数据
         **/
        public void resetData(List<TChatRoom> dataSet) {
            dataSource.clear();
            if (dataSet != null && dataSet.size() > 0) {
                dataSource.addAll(dataSet);
            }
        }

        @Override
        public int getCount() {

            if (dataSource == null) {
                return 0;
            }
            return dataSource.size();
        }

        /**
         * Returns null for any position outside 0 to getCount()-1 instead of throwing.
         */
        @Override
        public Object getItem(int location) {
            if (location >= getCount() || location < 0) {
                return null;
            }

            return dataSource.get(location);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final TChatRoom bean = dataSource.get(position);
            ComViewHolder holder = null;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(
                        R.layout.c11_seachadapter2, parent, false);

                holder = new ComViewHolder();

                holder.logo = (ImageView)convertView.findViewById(R.id.logo);
                holder.name = (TextView)convertView.findViewById(R.id.name);
                holder.comid = (TextView)convertView.findViewById(R.id.comid);

                convertView.setTag(holder);
            }
            // The holder is always read back from the tag, whether the row was just inflated or
            // recycled.
            holder = (ComViewHolder) convertView.getTag();

            final TChatRoom cObj = dataSource.get(position);
            holder.name.setText(cObj.getRoomname());
            // The room id is shown in brackets next to the name, for example "(1024)".
            holder.comid.setText("(" + cObj.getRoomid() +")");

            // Uses the same avatar rules as the group list: more than 5 characters means a remote
            // path, and a shorter number from 1 to 10 picks headPicture[n-1], with index 0 as the
            // fallback.
            if (cObj.getAvatar().length() > 5) {
                String strUrl = WebMgr.composeRoomPicPath(cObj.getAvatar());
                ImageLoader.getInstance().displayImage(strUrl, holder.logo, ImageLoadTool.optionsAvatarnodefault);
            } else {
                if (cObj.getAvatar().length() > 0) {
                    int path = DataUtil.getInt(cObj.getAvatar(), 0);
                    if (path == 0) {
                        String strUrl = "drawable://" + headPicture[path];
                        ImageLoader.getInstance().displayImage(strUrl, holder.logo, ImageLoadTool.optionsAvatarnodefault);
                    } else if (path < 11) {
                        String strUrl = "drawable://" + headPicture[path - 1];
                        ImageLoader.getInstance().displayImage(strUrl, holder.logo, ImageLoadTool.optionsAvatarnodefault);

                    } else if (path > 10) {
                        String strUrl = "drawable://" + headPicture[0];
                        ImageLoader.getInstance().displayImage(strUrl, holder.logo, ImageLoadTool.optionsAvatarnodefault);

                    }

                } else {
                    String strUrl = "drawable://" + headPicture[0];
                    ImageLoader.getInstance().displayImage(strUrl, holder.logo, ImageLoadTool.optionsAvatarnodefault);

                }
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finds an existing CMT_P2Q chat for the tapped room, with -1 when none
                    // exists. Unlike the group list, no roomtype extra is sent here.
                    long current_cid = -1;
                    if (MsgMgr.instance(C11_GroupChatActivity.this)._chatsArray != null && MsgMgr.instance(C11_GroupChatActivity.this)._chatsArray.size() > 0) {
                        for (XChatModel e : MsgMgr.instance(C11_GroupChatActivity.this)._chatsArray) {
                            if (e.chattype != DBConst.CMT_P2Q) {
                                continue;
                            }
                            if (e.chatwith == dataSource.get(position).getRoomid()) {
                                current_cid = e.cid;
                                break;
                            }
                        }
                    }

                    Intent intent = new Intent(C11_GroupChatActivity.this, C3_ChatRoomActivity.class);
                    intent.putExtra("cid", current_cid);
                    intent.putExtra("chatwith", dataSource.get(position).getRoomid());
                    intent.putExtra("chattype", DBConst.CMT_P2Q);
                    C11_GroupChatActivity.this.startActivity(intent);
                    // Dismissing the popup also runs its dismiss listener, which restores the
                    // activity window's opacity.
                    popupWindow.dismiss();
                }
            });

            return convertView;
        }
    }
}
