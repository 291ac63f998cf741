/*
 * Shows the chat list screen and launches every action reachable from it. Chats are loaded through
 * MsgMgr into one shared dataSource list, which a C0_ChatAdapter renders under a search header.
 * MsgMgrEvent and XFMgrStateEvent events from EventBus reload the list and retitle the host
 * MainActivity. Cell taps, long-press and swipe callbacks from the adapter open chat screens or a
 * remove menu. A pop-up menu leads to adding friends, sharing, scanning and a location screen,
 * with runtime permission checks before the last two. The share flow ends in a notification that
 * is cancelled later through handleMessage.
 */
package com.pelmevex.zozo.fragment;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.mob.tools.utils.UIHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.yalantis.contextmenu.lib.ContextMenuDialogFragment;
import com.yalantis.contextmenu.lib.MenuObject;
import com.yalantis.contextmenu.lib.MenuParams;
import com.yalantis.contextmenu.lib.interfaces.OnMenuItemClickListener;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.C1_ChatActivity;
import com.pelmevex.zozo.activity.C2_ComNotiActivity;
import com.pelmevex.zozo.activity.C2_MsgCenterActivity;
import com.pelmevex.zozo.activity.C3_ChatRoomActivity;
import com.pelmevex.zozo.activity.D1_AddUserActivity;
import com.pelmevex.zozo.activity.E0_TweetActivity;
import com.pelmevex.zozo.activity.E2_MapFriendsActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.businesspeople.BusinessPeopleBaseActivity;
import com.pelmevex.zozo.activity.club.ClubcenterActivity;
import com.pelmevex.zozo.activity.home.K9_1_HostSeachViewActivity;
import com.pelmevex.zozo.activity.magicBox.NewQRScanActivity;
import com.pelmevex.zozo.activity.redpacket.RedListActivity;
import com.pelmevex.zozo.adapter.C0_ChatAdapter;
import com.pelmevex.zozo.dialog.CustomDialog;
import com.pelmevex.zozo.event.MsgMgrEvent;
import com.pelmevex.zozo.interf.ChatCellDelegate;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.manager.XFrameMgr;
import com.pelmevex.zozo.message.XChatModel;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.Setting.AppSetting;
import com.pelmevex.zozo.view.ShareDialog;
import com.pelmevex.zozo.xframe.XFMgrStateEvent;
import com.pelmevex.zozocrypt.ZzcryptWrapper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the adapter's cell delegate (taps and menus), its swipe listener (delete, scroll and
 * quiet view), and the Handler.Callback that the delayed notification cancel is routed to.
 */
public class C0_MessageFragment extends BaseFragment implements
         ChatCellDelegate,Handler.Callback,C0_ChatAdapter.onSwipeListener {

    /**
     * Host activity, cast to MainActivity in both onCreate and onCreateView; it supplies the title
     * view and the add button, so hosting this fragment in any other activity fails with a
     * ClassCastException.
     */
    private MainActivity activity;
    private static String TAG = "C0_MessageFragment";
    /**
     * Values of Message.what that handleMessage switches on; showNotification in this class only
     * sends MSG_CANCEL_NOTIFY.
     */
    private final static int MSG_TOAST = 1;
    private final static int MSG_ACTION_CCALLBACK = 2;
    private final static int MSG_CANCEL_NOTIFY = 3;
    public static final int MARKET_TYPE_WECHAT = 1;
    public static final int MARKET_TYPE_SINA = 16;
    public static final String TITLE  = "示例应用分享";
    /**
     * Static, so every instance shares it; it stays empty until onCreate reads the share text
     * resource, and both the share request and the SMS body read it afterwards.
     */
    public static  String CONTENT ="";
    private View noChatView;
    /**
     * The one list object handed to the adapter and filled by MsgMgr.doLoadChats; because the
     * instance is retained, it survives a configuration change and is only created when still
     * null.
     */
    private ArrayList<XChatModel> dataSource;
    private ListView chatListView;
    private C0_ChatAdapter chatAdapter;
    private View searchBar;
    /**
     * Header holding the search bar; it is replaced by initView on each onCreateView, so searchBar
     * always points into the newest header.
     */
    View mHeaderView ;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps dataSource and chatAdapter across
        // configuration changes, and onCreate is not called again. That is why onCreateView reuses
        // an existing adapter instead of always building a new one.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        Log.v("[ZOZO]", "C0_MessageFragment onCreate");
        // Needs an attached activity; calling onCreate before attach would throw a
        // NullPointerException here.
        CONTENT=  getActivity().getResources().getString(R.string.share_content);

        // The header built here is thrown away when onCreateView calls initView again, so the
        // click listener is only ever attached to the later one.
        initView();
        if(dataSource==null)
            dataSource = new ArrayList<>();
        // Priority 190 lets this subscriber receive posted events ahead of lower-priority
        // subscribers; registration lasts until onDestroy, which a retained fragment does not
        // reach on configuration changes.
        EventBus.getDefault().register(this,190); // priority
        activity = (MainActivity) getActivity();
    }

    /**
     * Inflates the search header without a parent and keeps its search bar; the header is only
     * added to a list in onCreateView.
     */
    private void initView() {
        mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.head_search,null);
        searchBar = mHeaderView.findViewById(R.id.top_search_bar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        View c0Message = inflater.inflate(R.layout.c0_message, container, false);
        Log.v("[ZOZO]", "C0_MessageFragment onCreateView");
        activity = (MainActivity) getActivity();
        noChatView = c0Message.findViewById(R.id.layout_no_chat);
        chatListView = (ListView)c0Message.findViewById(R.id.chatListView);
        // The header view is inflated again with the current activity and added to each new
        // ListView. It must be added before setAdapter below, because older ListView versions
        // reject addHeaderView after an adapter is set.
        initView();
        chatListView.addHeaderView(mHeaderView);
        // On the first view creation chatAdapter is still null, so loadDataSource only fills
        // dataSource and toggles the empty view; the new adapter below then receives the filled
        // list.
        loadDataSource();

        if(chatAdapter==null)
            chatAdapter = new C0_ChatAdapter(getActivity(), this, dataSource, chatListView);
        else
            chatAdapter.resetChatsArray(dataSource);

        // When the room list is non-empty the adapter is handed dataSource again; with an empty or
        // null list nothing extra happens.
        ArrayList roomlists = SettingMgr.instance(getActivity()).roomList;

        if(roomlists!=null&&roomlists.size()>0)
        {
            Log.e("[ZOZO]","ROOMLIST"+roomlists);
            chatAdapter.resetChatsArray(dataSource);
        }

        chatListView.setAdapter(chatAdapter);
        chatAdapter.setOnDelListener(this);
        // Image loading is paused during both scrolling and flinging, so thumbnails load only once
        // the list settles.
        chatListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        // Sets the title from the current socket status right away instead of waiting for the next
        // XFMgrStateEvent.
        updateTitleWithXFrameState(XFrameMgr.instance(getContext()).getSocketStatus());
        // The add button belongs to the activity, so each onCreateView replaces its listener with
        // one that points at this fragment.
        activity.add_Messager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAdd();
            }
        });

        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), K9_1_HostSeachViewActivity.class);
                startActivity(intent);
                Log.v("[ZOZO]", "C0_HomeFragment onSearchClick");
            }
        });

        return c0Message;
    }

    @Override
    public void onResume(){
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("[ZOZO]", "C0_MessageFragment onDestroy");
        // Pairs with the registration in onCreate; without it the bus keeps this fragment alive
        // and keeps calling its handlers.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds six entries whose list order is their click position: 0 add friend, 1 invite, 2 scan,
     * 3 feed, 4 find, 5 business. Any insertion or reordering must be matched in the switch below,
     * or taps open the wrong screen.
     */
    public void clickAdd(){
        Log.v("[ZOZO]", "menu --> action_add");
        List<MenuObject> menuObjects = new ArrayList<>();

        MenuObject add = new MenuObject("添加好友");
        add.setDividerColor(getResources().getColor(R.color.transparent));
        add.setBgResource(R.drawable.phone_transparent);
        add.setResource(R.drawable.icon_add_friend);
        menuObjects.add(add);
        MenuObject shareFriends = new MenuObject("邀请");
        shareFriends.setDividerColor(getResources().getColor(R.color.transparent));
        shareFriends.setBgResource(R.drawable.phone_transparent);
        shareFriends.setResource(R.drawable.icon_share);
        menuObjects.add(shareFriends);
        MenuObject scan = new MenuObject("扫一扫");
        scan.setDividerColor(getResources().getColor(R.color.transparent));
        scan.setBgResource(R.drawable.phone_transparent);
        scan.setResource(R.drawable.icon_sys);
        menuObjects.add(scan);
        MenuObject friendMomnet = new MenuObject("好友动态");
        friendMomnet.setDividerColor(getResources().getColor(R.color.transparent));
        friendMomnet.setBgResource(R.drawable.phone_transparent);
        friendMomnet.setResource(R.drawable.icon_dongtai);
        menuObjects.add(friendMomnet);

        MenuObject lookFriend = new MenuObject("找一找");
        lookFriend.setDividerColor(getResources().getColor(R.color.transparent));
        lookFriend.setBgResource(R.drawable.phone_transparent);
        lookFriend.setResource(R.drawable.icon_zyz);
        menuObjects.add(lookFriend);
        MenuObject shangjiren = new MenuObject("商机人脉");
        shangjiren.setDividerColor(getResources().getColor(R.color.transparent));
        shangjiren.setBgResource(R.drawable.phone_transparent);
        shangjiren.setResource(R.drawable.icon_sj);
        menuObjects.add(shangjiren);


        // Animation runs 20 ms, the menu closes on outside touch and its offset is taken from the
        // shortcuts_height dimension.
        MenuParams menuParams = new MenuParams();
        menuParams.setActionBarSize((int) getResources().getDimension(R.dimen.shortcuts_height));
        menuParams.setMenuObjects(menuObjects);
        menuParams.setClosableOutside(true);
        menuParams.setClipToPadding(true);
        menuParams.setAnimationDuration(20);
        ContextMenuDialogFragment mMenuDialogFragment = ContextMenuDialogFragment.newInstance(menuParams);
        mMenuDialogFragment.show(getFragmentManager(), "ContextMenuDialogFragment");
        // The listener is set after show, which still works because it is only read when an item
        // is tapped.
        mMenuDialogFragment.setItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(View clickedView, int position) {
                switch (position) {
                    case 0:
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), D1_AddUserActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        doWorkBeforeShare(); //邀请
                        break;
                    case 2:
                        starCheckScan(); //扫一扫
                        break;
                    case 3:
                        //好友动态
                        Intent friendMomnet = new Intent(getActivity(),E0_TweetActivity.class);
                        friendMomnet.putExtra("fetchMode",1);
                        startActivity(friendMomnet);
                        break;
                    case 4:
                        //找一找
                        if (SettingMgr.instance(getActivity()).appSetting.bMapHideMe) {
                            String str = getResources().getString(R.string.setting_mapfriend_find_tip);
                            showDialog("找一找提示", str, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    C0_MessageFragment.super.cancelAlertDialog();
                                    startCheckLocationPermission();
                                }
                            }, null, getResources().getString(R.string.setting_mapfriend_find_on), getResources().getString(R.string.btn_dialog_cancel));
                        } else {
                            startCheckLocationPermission();
                        }
                        break;
                    case 5:
                        //商机人脉
                        Intent shangjiren = new Intent(getActivity(),BusinessPeopleBaseActivity.class);
                        startActivity(shangjiren);
                        break;
                }
            }
        });
    }

    /**
     * Opens the QR scanner; every caller reaches it only once both permissions are held or the
     * device is below API 23.
     */
    private void startScanActivity(){
        Log.e(TAG, "startScanActivity");
        Intent intent = new Intent(getActivity(), NewQRScanActivity.class);
        startActivity(intent);
    }

    /** 检测扫一扫的权限  */
    public void starCheckScan(){
        //检测读文件权限和相机权限
        if (Build.VERSION.SDK_INT>=23){
            // Scanning needs both permissions; if either one is missing, the request below asks
            // for both together under code 200.
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED&&
                    ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED
                    ){
                // 权限已经被授予
                startScanActivity();
            } else {
                // When the system would show no rationale for either permission (first request, or
                // denied with never ask again) it requests straight away; otherwise it explains
                // first and requests on confirm.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)&&!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA}, 200);
                } else {
                    // The request is made through the activity, not the fragment, so where its
                    // result is delivered depends on MainActivity.
                    showDialog("权限提示", "扫一扫需要开启读文件和摄像头的权限,否则不能使用此功能", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            C0_MessageFragment.super.cancelAlertDialog();
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA}, 200);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            C0_MessageFragment.super.cancelAlertDialog();
                        }
                    }, "开启", "取消");
                }
            }
        }else {
            // Below API 23 permissions are granted at install, so the scanner opens without a
            // check.
            startScanActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        switch (requestCode)
        {
            case 100:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    Intent intent = new Intent(getActivity(), E2_MapFriendsActivity.class);
                    startActivity(intent);
                } else {
                    showDialog("权限提示", "找一找需要开启定位的权限,否则不能使用找一找功能", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            C0_MessageFragment.super.cancelAlertDialog();
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},100);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            C0_MessageFragment.super.cancelAlertDialog();
                        }
                    }, "开启", "取消");
                }
                break;
            case 200:
                // Requires two results and both granted, in the order they were requested: storage
                // at index 0, camera at index 1; an empty array from a cancelled request falls to
                // the toast.
                if (grantResults.length>1&&grantResults[0] == PackageManager.PERMISSION_GRANTED&&grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    startScanActivity();
                }else {
                    showMiddleToast("扫一扫需要开启读取文件、照相机的权限");
                }
                break;
        }
    }

    /**
     * On API 23 and up the map screen opens only once fine location is granted; otherwise the
     * request uses code 100, and onRequestPermissionsResult opens the map or explains again.
     */
    public void startCheckLocationPermission(){
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showDialog("权限提示", "找一找需要开启定位的权限,否则不能使用找一找功能", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            C0_MessageFragment.super.cancelAlertDialog();
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},100);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            C0_MessageFragment.super.cancelAlertDialog();
                        }
                    }, "开启", "取消");
                } else {
                    // Using the fragment's requestPermissions sends the result to this fragment's
                    // onRequestPermissionsResult under code 100.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                }
            } else {
                Intent intent = new Intent(getActivity(), E2_MapFriendsActivity.class);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(getActivity(), E2_MapFriendsActivity.class);
            startActivity(intent);
        }
    }


    /**
     * The bus calls this on the main thread, so reloading and touching the adapter here is done on
     * the UI thread; any event not listed is ignored.
     */
    public void onEventMainThread(MsgMgrEvent evt) {
        switch (evt.event) {
            case MME_DIDMSGMGRFINISHEDINIT:
            case MME_DIDRECEIVEAMSG:
            case MME_DIDSENDOUTAMSG:
            case MME_DIDSETCHATREADSTATE:
            case MME_DIDWEBUPDATECONTACTS:
            case MME_DIDOFFLINECHATDOWNLOADED:
            case MME_DIDREMOVEACHAT:
            case MME_DIDREMOVEAMESSAGE:
            case MME_DIDUPDATECHATROOMS:
            case MME_DIDUPDATEAROOMMEMBERS:
            case MME_DIDRETREATMSGWITHFROMGK:
            case MME_Draft:
                loadDataSource();
                break;
            // Handled the same way as the group above, with a full reload of the chat list.
            case MME_DIDUNLOCKCONTACTS:
                loadDataSource();
                break;
            default:break;
        }
    }

    /**
     * Called on the main thread for every socket state the bus posts, including the ones posted by
     * didClickCell.
     */
    public void onEventMainThread(XFMgrStateEvent evt) {
        updateTitleWithXFrameState(evt);
    }

    /**
     * Maps the connection state to the title text: the four states up to login show connecting,
     * disconnected shows disconnect, and every other state shows the normal title.
     */
    private void updateTitleWithXFrameState(XFMgrStateEvent state) {
        String str;
        switch (state) {
            case STATE_XFMGR_CONNECTING:
            case STATE_XFMGR_OPENING:
            case STATE_XFMGR_NEGOTIATING:
            case STATE_XFMGR_LOGINING:
                str = getString(R.string.chat_title_state_connecting);
                break;
            case STATE_XFMGR_DISCONNECTED:
                str = getString(R.string.chat_title_state_disconnect);
                break;
            default:
                if (MsgMgr.instance(getContext()).getUnreadNum() > 0)
                    str = getString(R.string.chat_title_state_normal);
                else
                    str = getString(R.string.chat_title_state_normal);
                break;
        }
        Log.d("[ZOZO]", "xframgr state --> title = " + str);

        // Relies on activity having been set in onCreate, which runs before any event can arrive.
        activity.title_Messager.setText(str);
    }


    //================================数据加载========================
    private void loadDataSource() {
        // doLoadChats fills dataSource in place and returns whether it did; on false neither the
        // adapter nor the empty view changes.
        if (MsgMgr.instance(getActivity()).doLoadChats(dataSource)) {
            // Null before the first onCreateView has built the adapter; the refresh is skipped
            // then, because the new adapter reads dataSource when it is built.
            if(chatAdapter!=null) {
                chatAdapter.resetChatsArray(dataSource);
                chatAdapter.notifyDataSetChanged();
            }
            setNoChatView();
        }
    }

    /**
     * The empty-chat view appears only when dataSource has no entries; before any view exists
     * noChatView is null and nothing happens.
     */
    private void setNoChatView() {
        if (noChatView != null) {
            if (dataSource.size() == 0) {
                noChatView.setVisibility(View.VISIBLE);
            } else {
                noChatView.setVisibility(View.GONE);
            }
        }
    }

    //================================事件代理========================
    //点击cell
    @Override
    public void didClickCell(XChatModel xchat, View aView) {
        // A null model from the adapter is ignored, and no state event is posted either.
        if (xchat == null) {
            return;
        }
        Log.e(TAG,"chatType"+xchat.chattype);
        // The screen is chosen by chattype: message center and shifu types both open
        // C2_MsgCenterActivity, the shifu one with an extra "qiang" flag; company opens
        // C2_ComNotiActivity, room opens C3_ChatRoomActivity, red bag opens RedListActivity, and
        // any other type falls through to C1_ChatActivity.
        if (xchat.chattype == DBConst.CMT_P2P_MSGCENTER) {
            Log.d("[ZOZO]", "CMT_P2P_MSGCENTER");
            Intent intent = new Intent(getActivity(), C2_MsgCenterActivity.class);
            intent.putExtra("cid", xchat.cid);
            intent.putExtra("chattype", xchat.chattype);
            startActivity(intent);
        } else if (xchat.chattype == DBConst.CMT_P2P_SHIFU) {
            Log.d("[ZOZO]", "CMT_P2P_SHIFU");
            Intent intent = new Intent(getActivity(), C2_MsgCenterActivity.class);
            intent.putExtra("cid", xchat.cid);
            intent.putExtra("qiang","qiang");
            intent.putExtra("chattype", xchat.chattype);
            startActivity(intent);
        } else if (xchat.chattype == DBConst.CMT_P2P_COMPANY) {
            Log.d("[ZOZO]", "CMT_P2P_COMPANY");
            Intent intent = new Intent(getActivity(), C2_ComNotiActivity.class);
            intent.putExtra("cid", xchat.cid);
            intent.putExtra("chattype", xchat.chattype);
            startActivity(intent);
        }else if (xchat.chattype == DBConst.CMT_P2Q) // chat room
        {
            Log.e(TAG,"chatType"+xchat.chattype);
            Intent intent=new Intent(getActivity(),C3_ChatRoomActivity.class);
            intent.putExtra("cid",xchat.cid);
            intent.putExtra("chatwith",xchat.chatwith);
            intent.putExtra("chattype",xchat.chattype);
            startActivity(intent);
        } else if (xchat.chattype == DBConst.CMT_P2P_NOTIMSG) {
            // This type only logs; no screen opens.
            Log.d("[ZOZO]", "CMT_P2P_NOTIMSG");
        }else if (xchat.chattype==DBConst.CMT_P2P_REDBAG){ // red packet
            Intent intent = new Intent(getActivity(), RedListActivity.class);
            intent.putExtra("chattype", xchat.chattype);
            intent.putExtra("cid", xchat.cid);
            startActivity(intent);
        } else {
            // Default branch covers ordinary chats and any chattype not matched above, passing
            // cid, chatwith and chattype.
            Log.e(TAG,"C1_ChatActivity");
            Intent intent = new Intent(getActivity(), C1_ChatActivity.class);
            intent.putExtra("cid", xchat.cid);
            intent.putExtra("chatwith", xchat.chatwith);
            intent.putExtra("chattype", xchat.chattype);
            startActivity(intent);
        }
        // This is posted after every tap, including type 3, which opens nothing. It carries the
        // current socket status and reaches this fragment's own XFMgrStateEvent handler, so the
        // title is refreshed from that status.
        EventBus.getDefault().post(XFrameMgr.instance(getContext()).getSocketStatus());
    }

    /**
     * Long-press menu: the item list depends on chattype and unread count, and membership decides
     * whether quiet viewing is allowed.
     */
    @Override
    public void needPopMenu(final XChatModel chat, View aView) {
        //点击 “消息”列表 弹出
        if (chat == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Membership means any of l1end, l2end or l3end is non-zero and not yet passed, compared
        // in seconds; with now 1000, l1end 0, l2end 900 and l3end 1200, only l3end qualifies, so
        // vip is true.
        long dis = System.currentTimeMillis()/1000;
        AppSetting seting = SettingMgr.instance(getActivity()).appSetting;
        boolean vip = false;
        if (seting.l1end!=0 && dis<=seting.l1end)
            vip = true;
        if (seting.l2end!=0 && dis<=seting.l2end)
            vip = true;
        if (seting.l3end!=0 && dis<=seting.l3end)
            vip = true;

        Log.e("[ZOZO]","chattype"+chat.chattype+"  unread"+chat.getUnread());
        // Type 1 chats and any chat with unread messages get the fuller menu from chat_pop_menu;
        // all others get chat_pop_menu2, which only offers removal here.
        if(chat.chattype == 1 || chat.getUnread() > 0){
            final boolean finalIsMember = vip;
            builder.setItems(R.array.chat_pop_menu, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface,int pos) {
                    // Removal is left to MsgMgr; this list is not edited directly and is rebuilt
                    // when an event such as MME_DIDREMOVEACHAT reaches onEventMainThread.
                    if (pos == 0) {
                        MsgMgr.instance(getContext()).doRemoveAChat(chat.cid, null);
                    }
                    if (pos == 1)//静默查看
                    {
                        // Quiet viewing applies only to type 1; for a chat of another type that
                        // has unread messages, position 1 does nothing.
                        if(chat.chattype == 1){
                            if(!finalIsMember) {
                                showDialog("", "会员查看消息可以不标记为已读", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent =new Intent(getActivity(), ClubcenterActivity.class);
                                        startActivity(intent);
                                        cancelAlertDialog();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        cancelAlertDialog();
                                    }
                                }, "开通会员", "取消");
                            }else {
                                Intent intent = new Intent(getActivity(), C1_ChatActivity.class);
                                intent.putExtra("cid", chat.cid);
                                intent.putExtra("chatwith", chat.chatwith);
                                intent.putExtra("chattype", chat.chattype);
                                intent.putExtra("quietly",true);
                                startActivity(intent);
                            }
                        }
                    }
                }});
        }else{
            // Only position 0 is handled, and it removes the chat.
            builder.setItems(R.array.chat_pop_menu2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface,int pos) {
                    if (pos == 0) {
                        MsgMgr.instance(getContext()).doRemoveAChat(chat.cid, null);
                    }
                }
            });
        }
        // show builds and displays the dialog, and the returned instance is passed on for title
        // styling.
        AlertDialog alertDialog=builder.show();
        CustomDialog.dialogTitleLineColor(getActivity(),alertDialog);
    }

    /**
     * Receives the delayed notification cancel that showNotification schedules through UIHandler,
     * and the share result codes; it always returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_TOAST: {
                String text = String.valueOf(msg.obj);
                Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_ACTION_CCALLBACK: {
                switch (msg.arg1) {
                    case 1: {
                        // 成功
                        showNotification(2000, "分享成功");
                    } break;
                    case 2: {
                        // 失败
                        String expName = msg.obj.getClass().getSimpleName();
                        if ("WechatClientNotExistException".equals(expName)
                                || "WechatTimelineNotSupportedException".equals(expName)
                                || "WechatFavoriteNotSupportedException".equals(expName)) {
                            showNotification(2000, "目前您的微信版本过低或未安装微信，需要安装微信才能使用");
                        } else {
                            showNotification(2000, "分享失败");
                        }
                    } break;
                    case 3: {
                        // 取消
                        showNotification(2000, "分享已取消");
                    } break;
                }
            } break;
            // obj holds the NotificationManager and arg1 the notification id, both set by
            // showNotification.
            case MSG_CANCEL_NOTIFY: {
                NotificationManager nm = (NotificationManager) msg.obj;
                if (nm != null) {
                    nm.cancel(msg.arg1);
                }
            } break;
        }
        return false;
    }

    /**
     * Posts a ticker notification under one fixed id and, when cancelTime is positive, schedules
     * its removal after that many milliseconds; any exception, such as a missing context, is
     * caught and printed.
     */
    private void showNotification(long cancelTime, String text) {
        try {
            NotificationManager nm = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Every notification shares this id, so the cancel below removes an earlier one before
            // the new one is posted.
            final int id = 165191050;
            nm.cancel(id);

            Notification.Builder builder = new Notification.Builder(getActivity());
            builder.setAutoCancel(true);
            builder.setTicker(getString(R.string.app_name) + text);
            builder.setContentIntent(PendingIntent.getActivity(getActivity(), 0, new Intent(), 0));
            builder.setSmallIcon(R.mipmap.ic_launcher);
            final Notification notification = builder.getNotification();
            nm.notify(id, notification);

            // With 2000 passed by handleMessage, the MSG_CANCEL_NOTIFY message reaches
            // handleMessage about two seconds later and cancels this id.
            if (cancelTime > 0) {
                Message msg = new Message();
                msg.what = MSG_CANCEL_NOTIFY;
                msg.obj = nm;
                msg.arg1 = id;
                UIHandler.sendMessageDelayed(msg, cancelTime, this);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the invite request from the logged-in phone and the share text, then shows the share
     * dialog only if the server reports success.
     */
    private void doWorkBeforeShare() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", "sharepromote");
        map.put("phone", Login.instance().phone);

        map.put("market", MARKET_TYPE_WECHAT);
        map.put("title", TITLE);
        map.put("content",CONTENT);
        map.put("url", "http://www.demo-app.example/share/share.php");

        // Each code is make_crypt_ec_m applied to the previous value plus a fixed suffix:
        // sharecode is derived from the digest of the phone, and code from sharecode. That is why
        // sharecode must be computed before code.
        String tmp = ZzcryptWrapper.instance().make_crypt_ec_m(Login.instance().phone) + ".YOUR_SERVICE_KEY";
        final String sharecode = ZzcryptWrapper.instance().make_crypt_ec_m(tmp);
        map.put("sharecode", sharecode);
        tmp = sharecode + ".YOUR_SERVICE_KEY";
        final String code = ZzcryptWrapper.instance().make_crypt_ec_m(tmp);
        map.put("code", code);

        // Any non-zero rc or a status other than 1 shows a failure toast and returns; the empty
        // done callback does nothing.
        WebMgr.instance().request_Shifu_ShareYingXiao(map,new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject jobj, int rc) {
                showProgressBar(false);
                if ((rc != 0) || (jobj.optInt("status") != 1)) {
                    showMiddleToast(R.string.shifu_send_comment_failed);
                    return;
                }

                //分享弹窗
                final ShareDialog d = new ShareDialog(getContext());
                Window window = d.getWindow();
                final WindowManager.LayoutParams lp = window.getAttributes();
                lp.x = 0;//新位置X坐标
                // Setting y to the display height pushes the dialog to the bottom of the screen,
                // with x 0 at the left edge.
                lp.y = window.getWindowManager().getDefaultDisplay().getHeight() ; //新位置Y坐标
                d.onWindowAttributesChanged(lp);
                d.setCanceledOnTouchOutside(true);
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View v = inflater.inflate(R.layout.dialog_share_platform, null);
                d.setContentView(v);
                d.setShareCode(sharecode, code,"","","","");
                d.show();

                //设置dialog宽度
                d.getWindow().getAttributes().width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                // The width is written into the window's current attributes and applied together
                // with lp only after show, so the dialog spans the full display width.
                d.getWindow().setAttributes(lp);

                //点击事件
                ImageView sharemsgbtn = (ImageView) d.findViewById(R.id.share_btn_message);
                // Only the message button gets a listener here; it closes the dialog before
                // opening the SMS composer.
                sharemsgbtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                        onMessageShareClick();
                    }
                });

            }

            @Override
            public void done() {

            }
        });


    }

    /**
     * Opens the system SMS composer with the share text followed by the site link as the message
     * body.
     */
    public  void onMessageShareClick(){
        //发送分享内容
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
        intent.putExtra("sms_body", CONTENT + "http://www.demo-app.example");
        intent.setType("vnd.android-dir/mms-sms");
        startActivity(intent);
    }

    /**
     * Removes by cid only, so position and view are unused; the list changes once the removal
     * event triggers a reload.
     */
    @Override
    public void onDel(XChatModel xchat, View aView,int position) {
        MsgMgr.instance(getContext()).doRemoveAChat(xchat.cid, null);
    }

    /**
     * Scrolls the list so the given adapter position comes into view.
     */
    @Override
    public void onTop(int position) {
        chatListView.smoothScrollToPosition(position);
    }
    /**
     * Swipe action for quiet viewing, which follows the same rules as the long-press menu without
     * first showing a menu in the eligible cases.
     */
    @Override
    public void secreteSee(final XChatModel xchat, View aView,int pos) {
        if (xchat == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        long dis = System.currentTimeMillis()/1000;
        AppSetting seting = SettingMgr.instance(getActivity()).appSetting;
        boolean vip = false;
        if (seting.l1end!=0 && dis<=seting.l1end)
            vip = true;
        if (seting.l2end!=0 && dis<=seting.l2end)
            vip = true;
        if (seting.l3end!=0 && dis<=seting.l3end)
            vip = true;


        Log.e("[ZOZO]","chattype"+xchat.chattype+"  unread"+xchat.getUnread());
        // The removal menu is built only for a chat that is not type 1 and has no unread messages;
        // all other chats take the else branch and never reach the dialog below.
        if(xchat.chattype != 1 && xchat.getUnread() <= 0){
            builder.setItems(R.array.chat_pop_menu2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface,int pos) {
                    if (pos == 0) {
                        MsgMgr.instance(getContext()).doRemoveAChat(xchat.cid, null);
                    }
                }
            });
        }else
        {
            // Type 1 chats either open the membership prompt (non-member) or open C1_ChatActivity
            // with quietly set (member); a chat of another type with unread messages gets no
            // action.
            final boolean finalIsMember = vip;
            if (xchat.chattype == 1) {
                if (!finalIsMember) {
                    showDialog("", "会员查看消息可以不标记为已读", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), ClubcenterActivity.class);
                            startActivity(intent);
                            cancelAlertDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelAlertDialog();
                        }
                    }, "开通会员", "取消");
                    return;
                } else {
                    Intent intent = new Intent(getActivity(), C1_ChatActivity.class);
                    intent.putExtra("cid", xchat.cid);
                    intent.putExtra("chatwith", xchat.chatwith);
                    intent.putExtra("chattype",xchat.chattype);
                    intent.putExtra("quietly", true);
                    startActivity(intent);
                }
            }
            // Returning here skips the dialog at the end, whose builder has no items in this
            // branch.
            return;
        }
        AlertDialog alertDialog =  builder.show();
        CustomDialog.dialogTitleLineColor(getActivity(),alertDialog);
    }

}
