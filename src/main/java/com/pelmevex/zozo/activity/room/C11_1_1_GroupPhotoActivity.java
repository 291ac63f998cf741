/*
 * Shows a chat room's photo folders in a paged, pull-to-refresh list, lets the user create a new
 * folder by name, and either opens a tapped folder or hands it back to the calling screen.
 * onCreate reads the room id and a mode flag from the intent, then starts the first load through
 * onRefresh. Loadingfolder sends the page request, appends the parsed GroupPhotoFolder items to
 * list and posts a WRE_DATACHANGED event. onEventMainThread handles that event by attaching or
 * refreshing the adapter. Binding the last row calls onPullloadMore, which fetches the next page
 * from the last folder id. The isisLoading flag keeps requests from overlapping.
 */
package com.pelmevex.zozo.activity.room;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.db.entity.TRoomMember;
import com.pelmevex.zozo.event.WorkReportEvent;
import com.pelmevex.zozo.interf.ShifuListListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.GroupNotice;
import com.pelmevex.zozo.model.GroupPhotoFolder;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.Shifu;
import com.pelmevex.zozo.support.FootUpdate;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Of the callback methods this class implements, only onRefresh and onPullloadMore do any work;
 * the others have empty bodies.
 */
public class C11_1_1_GroupPhotoActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, FootUpdate.LoadMore, ShifuListListener {

    private View blankLayout;
    private ListView listView;
    private LinearLayout nodataLinearLayout;
    private Intent intent;
    /**
     * Read from the "roomId" extra, defaulting to 0, and sent as "roomid" in every request; it
     * also filters cached members when the uploader is looked up.
     */
    private long roomId;
    /**
     * Set to this in onCreate; getView checks it for null before calling onPullloadMore through
     * it.
     */
    ShifuListListener listListener;
    /**
     * All folders loaded so far and the only data source of the adapter; onRefresh empties it and
     * each page response appends to it.
     */
    private ArrayList<GroupPhotoFolder> list = new ArrayList<GroupPhotoFolder>();
    /**
     * Holds only the latest page, cleared on each response, so its size shows whether a full page
     * of 20 arrived.
     */
    private ArrayList<GroupPhotoFolder> list2 = new ArrayList<GroupPhotoFolder>();
    /**
     * Taken from the "tag" extra: 1 selects picker mode, where a tap returns the folder via
     * setResult; any other value opens the folder.
     */
    private int Tag;
    private int tag = 0;
    private FootUpdate mFootUpdate = new FootUpdate();
    /**
     * True only after a page with at least 20 folders; onPullloadMore requests nothing while it is
     * false.
     */
    boolean isbCanLoadMore = false;
    /**
     * Set before a page request is sent and cleared when its response arrives, so onRefresh and
     * onPullloadMore do nothing in between.
     */
    boolean isisLoading = false;
    /**
     * Chooses the lastid sent: islastId when paging on, 0 when reloading from the start.
     */
    boolean iswillLoadMore = false;
    /**
     * fid of the last folder on the most recent full page; it is the cursor for the next page.
     */
    private int islastId=0;
    private ArrayList<GroupNotice> noticesList = new ArrayList<>();
    private ArrayList<GroupNotice> noticesList2 = new ArrayList<>();

    private SwipeRefreshLayout swipeRefreshLayout;

    protected final boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    protected final void setRefreshing(boolean bRefreshing) {
        swipeRefreshLayout.setRefreshing(bRefreshing);
    }

    /**
     * Must run after setContentView, since it looks the layout up by id; the other refresh
     * helpers, apart from disableRefreshing, assume it already ran.
     */
    protected final void initRefreshLayout() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
    }

    protected final void disableRefreshing() {
        if (null != swipeRefreshLayout) {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    protected final void enableSwipeRefresh(boolean bEnable) {
        swipeRefreshLayout.setEnabled(bEnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c11_1_1__group_photo);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        this.setTitle("群相册");
        intent = getIntent();
        roomId = intent.getLongExtra("roomId", 0);
        Tag = intent.getIntExtra("tag", 0);

        listView = (ListView) findViewById(R.id.listview);
        blankLayout = findViewById(R.id.layout_no_data);
        // Same view id as blankLayout, so both fields refer to one view.
        nodataLinearLayout=(LinearLayout) findViewById(R.id.layout_no_data);
        initRefreshLayout();

        // The LoadMore callback passed here is this activity, whose loadMore is empty; paging runs
        // through onPullloadMore from getView instead.
        mFootUpdate.init(listView, mInflater, this);
        listListener = this;


        // onRefresh empties the list and sends the first page request; the adapter is attached
        // only when a WRE_DATACHANGED event is handled.
        onRefresh();
        // Subscribes with priority 10 so the onEventMainThread handler receives WorkReportEvent
        // posts.
        EventBus.getDefault().register(this, 10);
    }

    /**
     * WRE_DATACHANGED attaches the adapter the first time and only notifies it afterwards, then
     * updates the empty view; WRE_NEEDWEBUPDATE reloads from the first page.
     */
    public void onEventMainThread(WorkReportEvent event) {
        switch (event.getEvent()) {
            case WRE_DATACHANGED:
                if (listView.getAdapter() == null) {
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                setBlankLayout();
                break;
            case WRE_NEEDWEBUPDATE:
                onRefresh();
                break;
        }
    }


    /**
     * The empty-state view is visible exactly when list has no folders.
     */
    private void setBlankLayout() {
        if (blankLayout != null) {
            if (list.size() == 0) {
                blankLayout.setVisibility(View.VISIBLE);
            } else {
                blankLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops event delivery to this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        menu.clear();
        getMenuInflater().inflate(R.menu.c11_groupphoto, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        // Opens the edit screen for this room; no return follows, so the call also reaches the
        // superclass handler.
        if (id == R.id.action_reorder) {
            Intent intent = new Intent(C11_1_1_GroupPhotoActivity.this, C11_1_1_1_GroupEditPhotoActivity.class);
            intent.putExtra("roomId", roomId);
            startActivity(intent);
        }
        // Asks for a folder title in a dialog; confirming passes the text unchecked, even when
        // empty, to upLoadcreatfolder, and cancel does nothing.
        if (id == R.id.action_reorder2) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = this.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.c11_1_1_groupphotoname, null);
            final EditText editText = (EditText) dialogView.findViewById(R.id.eidttext);
            dialogBuilder.setTitle("请输入标题");
            dialogBuilder.setView(dialogView);
            dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String titleName = editText.getText().toString();
                    upLoadcreatfolder(titleName);
                }
            });
            dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });

            AlertDialog b = dialogBuilder.create();
            b.show();
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates a folder by sending an "upfiles" request with the name, room id, mode 3 and locurl
     * 0; on success it reloads the list through onRefresh.
     */
    private void upLoadcreatfolder(String name) {
        showProgressBar(true);
        HashMap<String, Object> PARAM = new HashMap<>();
        PARAM.put("type", "upfiles");
        PARAM.put("globalkey", Login.instance().globalkey);
        PARAM.put("session", Login.instance().websession);
        PARAM.put("name", name);
        PARAM.put("roomid", roomId);
        PARAM.put("mode", 3);
        PARAM.put("locurl", 0);
        Log.d("[ZOZO]", "PARAMrecord:" + PARAM.toString());
        WebMgr.instance().request_Roominfo(PARAM, new WebMgrCompletion() {
            @Override
            public void parseJson(org.json.JSONObject json, int error) {
                showProgressBar(false);
                if (error == 0) {
                    Log.d("[ZOZO]", "textjsonrecord" + json + ";error:" + error);
                    // Only status 1 with error 0 counts as success; any other result falls through
                    // to the failure toast.
                    if (json.optInt("status") == 1) {
                        json.optJSONObject("data");
                        onRefresh();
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
     * Fetches one page of folders; both callers pass tag 1 and locurl 0, and only tag 1 responses
     * are parsed.
     */
    private void Loadingfolder(final int tag, int locurl) {
        if (isisLoading) {
            return;
        }
        isisLoading = true;
        showProgressBar(true);
        HashMap<String, Object> PARAM = new HashMap<>();
        PARAM.put("type", "photolist");
        PARAM.put("globalkey", Login.instance().globalkey);
        PARAM.put("session", Login.instance().websession);
        PARAM.put("roomid", roomId);
        PARAM.put("locurl", locurl);
        // Example: a first page of 20 folders whose last fid is 57 sets islastId to 57, so the
        // next request sends lastid 57; a reload always sends 0.
        if (iswillLoadMore) {
            PARAM.put("lastid", islastId);
        } else {
            PARAM.put("lastid", 0);
        }
        Log.d("[ZOZO]", "PARAMrecord:" + PARAM.toString());
        WebMgr.instance().request_roominfozWithZip(PARAM, new WebMgrCompletion() {
            @Override
            public void parseJson(org.json.JSONObject json, int error) {
                // The loading flag and both progress indicators reset before the error check, so a
                // failed request still allows later refreshes.
                isisLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                showProgressBar(false);
                if (error == 0) {
                    Log.d("[ZOZO]", "textjsonrecord" + json + ";error:" + error);
                    if (json.optInt("status") == 1) {
                        // A success response with any other tag returns without parsing and
                        // without the failure toast.
                        if (tag == 1) {
                            list2.clear();
                            JSONArray fileArray = json.optJSONArray("file");
                            if (fileArray != null && fileArray.length() > 0) {

                                for (int i = 0; i < fileArray.length(); i++) {
                                    JSONObject fileobj = fileArray.optJSONObject(i);
                                    GroupPhotoFolder groupPhotoFolder = new GroupPhotoFolder();
                                    groupPhotoFolder.fromJson(fileobj);
                                    list2.add(groupPhotoFolder);
                                }
                                // append the new page to the existing list
                                list.addAll(list2);
                                // A full page of 20 or more keeps paging on and moves the cursor;
                                // a short page, such as 7 folders, marks the end.
                                if (list2.size() >= 20) {
                                    islastId = list2.get(list2.size() - 1).fid;
                                    isbCanLoadMore = true;

                                } else {
                                    isbCanLoadMore = false;

                                }

                            } else {
                                // An empty or missing "file" array also ends paging, and the event
                                // is still posted so the empty view updates.
                                isbCanLoadMore = false;
                            }
                            // The list is redrawn through the event bus rather than directly.
                            // onEventMainThread refreshes the adapter and the empty-state view on the
                            // main thread.
                            EventBus.getDefault().post(new WorkReportEvent(WorkReportEvent.WREvent.WRE_DATACHANGED));
                        }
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
     * Rows come from list by position; getItem returns null and the item id is the position, with
     * row views reused through ViewHolder.
     */
    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {

            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder vh = null;
            View resultView = null;
            if (null == view) {
                vh = new ViewHolder();
                resultView = mInflater.inflate(R.layout.c11_1_1_groupphotoactivity, viewGroup, false);
                vh.name = (TextView) resultView.findViewById(R.id.name);
                vh.image = (ImageView) resultView.findViewById(R.id.imageview);
                vh.numble = (TextView) resultView.findViewById(R.id.number);
                vh.name2 = (TextView) resultView.findViewById(R.id.sendname);

                resultView.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
                resultView = view;
            }
            final GroupPhotoFolder folder = list.get(i);
            // Finds the uploader by scanning every cached member and matching both this room and
            // the folder's globalkey. The name card is preferred, with the plain name as fallback.
            // If no member matches, the uploader text is left empty.
            vh.name2.setText("");
            if (folder.globalkey > 0) {
                Map<String, TRoomMember> memberMap = MsgMgr.instance(C11_1_1_GroupPhotoActivity.this)._roomMembersDict;

                // Each member of this room whose globalkey matches overwrites the label, so the
                // last match in map iteration order is what shows.
                for (String key : memberMap.keySet()) {
                    TRoomMember member = memberMap.get(key);
                    if (member.getRoomid() == roomId) {
                        if (member.getGlobalkey() == folder.globalkey.longValue()) {
                            if (!member.getNamecard().isEmpty()) {
                                vh.name2.setText("来自" + member.getNamecard());
                            } else
                                vh.name2.setText("来自" + member.getName());
                        }
                    }
                }
            }
            String name = folder.name;
            // An empty name shows an empty title.
            if (!name.isEmpty()) {
                vh.name.setText(name);
            } else {
                vh.name.setText("");
            }
            // With a cover path, the image is loaded from the composed room photo path and the
            // folder's count is shown; without one, the count reads 0 and the default drawable is
            // used.
            if (!folder.purl.isEmpty()) {
                String coverpath = WebMgr.composeRoomPhotoPath(folder.purl);
                ImageLoader.getInstance().displayImage(coverpath, vh.image, ImageLoadTool.optionsAvatarnodefault);
                vh.numble.setText(folder.num + "张");
            }else {
                vh.numble.setText(0+"张");
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.default_image, vh.image, ImageLoadTool.optionsAvatarnodefault);
            }
            // Binding the last row (i equal to size minus 1) asks for the next page;
            // onPullloadMore ignores it while loading or when no full page preceded it.
            if (list.size() - i <= 1) {
                if (null != listListener) {
                    listListener.onPullloadMore();
                }
            }
            resultView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Picker mode returns the folder's fid and name in the result intent and
                    // closes this screen.
                    if (Tag == 1) {
                        Intent intent = new Intent(C11_1_1_GroupPhotoActivity.this, C11_1_1_1_GroupEditPhotoActivity.class);
                        intent.putExtra("fid", folder.fid);
                        intent.putExtra("roomname", folder.name);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // Browsing mode opens the picture screen for the folder's fid and the room
                        // id.
                        Intent intent = new Intent(C11_1_1_GroupPhotoActivity.this, C11_1_1_1_GroupPhotoPicture.class);
                        intent.putExtra("fid", folder.fid);
                        intent.putExtra("roomid", roomId);
                        startActivity(intent);
                    }

                }
            });

            return resultView;
        }

        // Caches the four child views of a row so recycled views skip the id lookups.
        class ViewHolder {
            TextView name;
            ImageView image;
            TextView numble;
            TextView name2;


        }
    };

    /**
     * Reloads from the first page. If a load is already running, no new request starts and the
     * list is left as it is.
     */
    @Override
    public void onRefresh() {
        if (isisLoading) {
            return;
        }
        // Clearing and notifying before the request removes stale rows at once, and resetting
        // iswillLoadMore makes the request start at lastid 0.
        list.clear();
        adapter.notifyDataSetChanged();
        iswillLoadMore = false;
        Loadingfolder(1, 0);


    }

    @Override
    public void onChatClicked(long globalKey) {

    }

    @Override
    public void onPullloadMore() {
        if (isisLoading) {
            return;
        }
        // Only when the previous page was full is the next page requested, from the islastId
        // cursor.
        if (isbCanLoadMore) {
            iswillLoadMore = true;
            Loadingfolder(1, 0);
        }
    }

    @Override
    public void onItemClicked(Shifu shifu) {

    }

    @Override
    public void onQiangClicked(Shifu shifu) {

    }

    @Override
    public void loadMore() {

    }
}
