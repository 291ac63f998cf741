/*
 * Shows one chat's system notifications (room invites and applications, company invites, order and
 * wallet notices) as a scrolling list, and lets the user act on them. Messages are loaded through
 * MsgMgr into the shared msgArray. addMsgTime then interleaves time-hint rows, and the
 * C2_MsgCenterAdapter redraws from that same list. EventBus events from MsgMgr trigger reloads,
 * and row taps and right-button taps parse the JSON after each message's first character.
 * Accepting an invite or application goes through WebMgr; on success the code marks the message
 * with state 44, sends an answer notification back and refreshes rooms or company membership.
 */
package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.WebConst;
import com.pelmevex.zozo.adapter.C2_MsgCenterAdapter;
import com.pelmevex.zozo.common.DateUtil;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.db.entity.TMessage;
import com.pelmevex.zozo.event.MsgMgrEvent;
import com.pelmevex.zozo.interf.DBMgrCompletion;
import com.pelmevex.zozo.interf.MsgCenterCellDelegate;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.message.XHintStringModel;
import com.pelmevex.zozo.message.XMessageModel;
import com.pelmevex.zozo.model.Login;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers for MsgMgrEvent at priority 200 in onCreate and unregisters in onDestroy. It acts as
 * the adapter's MsgCenterCellDelegate for row and right-button taps, and as the SwipeRefreshLayout
 * listener for pull-to-load.
 */
public class C2_MsgCenterActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, MsgCenterCellDelegate {
    /**
     * Intent extra keys read in onCreate: chat type as a short, chat id as a long, and a string
     * whose presence picks the title.
     */
    public static final String EXTRA_CHATTYPE = "chattype";
    public static final String EXTRA_CID = "cid";
    public static final String EXTRA_QIANG = "qiang";
    private static String TAG = C2_MsgCenterActivity.class.getSimpleName();
    private final int RESULT_REQUEST_ANSWER_APPLY_CHECKPWD = 1000;
    private final int RESULT_REQUEST_ADD_STAFF = 1001;
    /**
     * Taken from the intent in onCreate, with 0 as the default for both. Passed to every MsgMgr
     * load and read-marking call, and compared against event params so that events for other chats
     * are ignored.
     */
    private short curChattype;
    private long curCid;
    private XMessageModel curOpMsg;
    private ListView listViewMsg = null;
    private C2_MsgCenterAdapter msgAdapter;
    /**
     * Owned by this activity, but also handed to the adapter in initViews and to MsgMgr's load
     * calls, which fill it. addMsgTime rewrites it in place, so every holder sees the same rows:
     * XMessageModel entries with XHintStringModel time rows in between.
     */
    private ArrayList<Object> msgArray = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set from each load callback: true only when the result type is DCRT_CANLOADMORE.
     */
    private boolean bCanLoadMore = false;
    /**
     * Guard so that only one doLoadAChatMore request runs at a time. Set before the call and
     * cleared at the end of its callback.
     */
    private boolean loadingMoreMessage = false;
    /**
     * Guard against a second company-invite request while one is pending. It is cleared first
     * thing in the web callback, whatever the outcome.
     */
    private boolean iswebprocessing = false;

    /**
     * All of these helpers except disableRefreshing dereference swipeRefreshLayout directly. They
     * throw a NullPointerException if called before initRefreshLayout has run from initViews.
     */
    protected final boolean isRefreshing() {
        return this.swipeRefreshLayout.isRefreshing();
    }

    protected final void setRefreshing(boolean refreshing) {
        this.swipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Looks up the layout, routes pull gestures to onRefresh and tints the spinner with the green
     * colour resource.
     */
    protected final void initRefreshLayout() {
        this.swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        this.swipeRefreshLayout.setOnRefreshListener(this);
        this.swipeRefreshLayout.setColorSchemeResources(R.color.green);
    }

    /**
     * The only refresh helper that tolerates a call before the layout has been looked up; it does
     * nothing in that case.
     */
    protected final void disableRefreshing() {
        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setEnabled(false);
        }
    }

    protected final void enableSwipeRefresh(boolean enabled) {
        this.swipeRefreshLayout.setEnabled(enabled);
    }

    /**
     * The order matters here. msgArray must exist before initViews, because the adapter is built
     * around that list. Registration with EventBus comes before doReloadData, so load-related
     * events posted during the first load are delivered.
     */
    protected void onCreate(Bundle bundle) {
        String title;
        super.onCreate(bundle);
        setContentView(R.layout.c2_activity_msg_center);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.curCid = getIntent().getLongExtra(EXTRA_CID, 0);
        this.curChattype = getIntent().getShortExtra(EXTRA_CHATTYPE, (short) 0);
        String qiang = getIntent().getStringExtra(EXTRA_QIANG);
        Log.e(TAG, "C2_MsgCenterActivity cid= " + this.curCid + " curChattype=" + this.curChattype + " qiang=" + qiang);
        this.msgArray = new ArrayList();
        initViews();
        EventBus.getDefault().register(this, 200);
        doReloadData();
        // A null or empty qiang extra gives the message-center title. Any other value, for example
        // "1", gives the chat_title_shifu title.
        if (qiang == null || "".equals(qiang)) {
            title = getString(R.string.title_msgcenter);
        } else {
            title = getString(R.string.chat_title_shifu);
        }
        getSupportActionBar().setTitle(title);
    }

    private void initViews() {
        initRefreshLayout();
        this.listViewMsg = (ListView) findViewById(R.id.msgListView);
        this.msgAdapter = new C2_MsgCenterAdapter(this, this, this.msgArray);
        this.listViewMsg.setAdapter(this.msgAdapter);
    }

    /**
     * Unregisters from EventBus so that a finished activity stops receiving MsgMgr events.
     */
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Marks this chat's messages as read through MsgMgr each time the screen comes to the front.
     * onStop repeats the call, so messages that arrived while the screen was showing are also
     * marked.
     */
    protected void onResume() {
        super.onResume();
        MsgMgr.instance(this).setChatAllMsgReadWithoutFromGK(this.curCid, this.curChattype);
    }

    protected void onStop() {
        MsgMgr.instance(this).setChatAllMsgReadWithoutFromGK(this.curCid, this.curChattype);
        super.onStop();
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * A pull gesture does not reload from scratch. It goes through doLoadMoreData, which loads
     * more messages into msgArray without scrolling to the bottom.
     */
    public void onRefresh() {
        doLoadMoreData();
    }

    // Rebuilds msgArray, inserting a time hint before a message sent more than 180 seconds after the previous one.
    private void addMsgTime() {
        // A null or empty list is left as it is, so no hint rows are added. The current rows are
        // copied to oldItems and msgArray is cleared, so the loop can rebuild it in place without
        // touching the list it iterates over.
        if (this.msgArray != null && this.msgArray.size() != 0) {
            Log.e(TAG, "msgArray.size()是" + this.msgArray.size());
            Log.e(TAG, "msgArray中有：" + this.msgArray);
            ArrayList oldItems = new ArrayList(this.msgArray.size());
            ArrayList messages = new ArrayList();
            oldItems.addAll(this.msgArray);
            this.msgArray.clear();
            long lastDate = 0;
            if (oldItems.size() > 0) {
                Iterator iterator = oldItems.iterator();
                while (iterator.hasNext()) {
                    Object item = iterator.next();
                    // Only XMessageModel items are carried over. XHintStringModel rows from an
                    // earlier pass are dropped here and regenerated, so calling this again does
                    // not pile up duplicate hints.
                    if (item instanceof XMessageModel) {
                        XMessageModel xMessageModel = (XMessageModel) item;
                        messages.add(xMessageModel);
                        Log.e(TAG, "item" + xMessageModel.getMessage());
                        // msgdate is in seconds, and lastDate starts at 0, so the first message
                        // gets a hint whenever its timestamp is above 180. Example: with dates
                        // 1000, 1100 and 1400, hints go before 1000 (gap 1000) and 1400 (gap 300),
                        // but not before 1100 (gap 100).
                        if (xMessageModel.getMsgdate() - lastDate > 180) {
                            XHintStringModel xHintStringModel = new XHintStringModel();
                            // The seconds value is multiplied by 1000L because Date takes
                            // milliseconds. The long literal keeps the product from overflowing
                            // int arithmetic.
                            xHintStringModel.dtstring = DateUtil.getTimeDiffDesc(new Date(xMessageModel.getMsgdate() * 1000L));
                            xHintStringModel.type = XHintStringModel.HINTSTRING_TYPE.HST_TIME;
                            this.msgArray.add(xHintStringModel);
                        }
                        // Updated for every message, not only those that got a hint. Each gap is
                        // therefore measured from the message directly before it.
                        lastDate = xMessageModel.getMsgdate();
                        this.msgArray.add(xMessageModel);
                        Log.e(TAG, "申请入群的每条信息是" + xMessageModel.getMessage());
                    }
                }
                Log.e(TAG, "B_size: " + messages.size());
                for (int i = 0; i < messages.size() - 1; i++) {
                    Log.e(TAG, "firstOuter_i: " + i);
                    for (int j = messages.size() - 1; j > i; j--) {
                        Log.e(TAG, "firstOuter_j: " + j);
                        try {
                            Log.e(TAG, "jsonObject1_s: " + ((XMessageModel) messages.get(j)).getMessage().substring(1));
                            JSONObject jSONObject = new JSONObject(((XMessageModel) messages.get(j)).getMessage().substring(1));
                            int d1 = jSONObject.getInt("d");
                            String n1 = jSONObject.getString("n");
                            Log.e(TAG, "d1: " + d1 + " ss1:  " + n1);
                        } catch (JSONException | StringIndexOutOfBoundsException e) {
                            e.printStackTrace();
                            Log.e(TAG, "bugs_json");
                        }
                        try {
                            Log.e(TAG, "jsonObject1_ss: " + ((XMessageModel) messages.get(i)).getMessage());
                            JSONObject jSONObject2 = new JSONObject(((XMessageModel) messages.get(i)).getMessage().substring(1));
                            int d2 = jSONObject2.getInt("d");
                            String n2 = jSONObject2.getString("n");
                            Log.e(TAG, "d2: " + d2 + " ss2: " + n2);
                        } catch (JSONException | StringIndexOutOfBoundsException e2) {
                            e2.printStackTrace();
                            Log.e(TAG, "bugs_json2");
                        }
                        if (((XMessageModel) messages.get(j)).getMessage().equals(((XMessageModel) messages.get(i)).getMessage())) {
                            Log.e(TAG, "remove_1: " + j);
                            messages.remove(j);
                        }
                    }
                }
                Log.e(TAG, "B_size_2: " + messages.size());
                for (int i = 0; i < messages.size(); i++) {
                    Log.e(TAG, "solve_repete:" + ((XMessageModel) messages.get(i)).getMessage());
                }
            } else {
                XHintStringModel xHintStringModel2 = new XHintStringModel();
                xHintStringModel2.dtstring = getResources().getString(R.string.msg_nomsg);
                xHintStringModel2.type = XHintStringModel.HINTSTRING_TYPE.HST_TIME;
                this.msgArray.add(xHintStringModel2);
            }
        }
    }

    /**
     * addMsgTime has to run before resetMsgArray, so the adapter receives the list with its hint
     * rows. Scrolling comes last, so the selection index counts those rows too.
     */
    private void onReload() {
        addMsgTime();
        if (this.msgAdapter != null) {
            this.msgAdapter.resetMsgArray(this.msgArray);
            this.msgAdapter.notifyDataSetChanged();
        }
        scrollToBottomListItem();
    }

    /**
     * Same refresh as onReload but keeps the current scroll position. Used after read-state
     * changes, removals, ACKs and load-more, where jumping to the bottom would move the user.
     */
    private void onReloadWithoutScroll() {
        addMsgTime();
        if (this.msgAdapter != null) {
            this.msgAdapter.resetMsgArray(this.msgArray);
            this.msgAdapter.notifyDataSetChanged();
        }
    }

    /**
     * MsgMgr fills msgArray for curCid and then calls back. Any result other than DCRT_NO triggers
     * onReload, which redraws the list and scrolls to the last row; DCRT_NO leaves the list as it
     * is. bCanLoadMore is updated in either case.
     */
    public void doReloadData() {
        MsgMgr.instance(this).doLoadAChat(this.curCid, this.msgArray, new DBMgrCompletion() {
            public void DBMgrCompletionHandler(DBCompletionResultType dBCompletionResultType, Object obj, int i) {
                if (dBCompletionResultType == DBCompletionResultType.DCRT_CANLOADMORE) {
                    C2_MsgCenterActivity.this.bCanLoadMore = true;
                } else {
                    C2_MsgCenterActivity.this.bCanLoadMore = false;
                }
                if (dBCompletionResultType != DBCompletionResultType.DCRT_NO) {
                    C2_MsgCenterActivity.this.onReload();
                }
            }
        });
    }

    /**
     * Identical to doReloadData except that the callback redraws through onReloadWithoutScroll.
     */
    public void doReloadDataWithoutScroll() {
        MsgMgr.instance(this).doLoadAChat(this.curCid, this.msgArray, new DBMgrCompletion() {
            public void DBMgrCompletionHandler(DBCompletionResultType dBCompletionResultType, Object obj, int i) {
                if (dBCompletionResultType == DBCompletionResultType.DCRT_CANLOADMORE) {
                    C2_MsgCenterActivity.this.bCanLoadMore = true;
                } else {
                    C2_MsgCenterActivity.this.bCanLoadMore = false;
                }
                if (dBCompletionResultType != DBCompletionResultType.DCRT_NO) {
                    C2_MsgCenterActivity.this.onReloadWithoutScroll();
                }
            }
        });
    }

    /**
     * If a load-more is already running, only the spinner started by the pull gesture is hidden
     * and no second request is made. Otherwise the callback hides the spinner, records whether
     * more can be loaded, redraws without scrolling unless the result is DCRT_NO, and finally
     * clears loadingMoreMessage.
     */
    public void doLoadMoreData() {
        if (!this.loadingMoreMessage) {
            this.loadingMoreMessage = true;
            MsgMgr.instance(this).doLoadAChatMore(this.curCid, this.msgArray, new DBMgrCompletion() {
                public void DBMgrCompletionHandler(DBCompletionResultType dBCompletionResultType, Object obj, int i) {
                    C2_MsgCenterActivity.this.swipeRefreshLayout.setRefreshing(false);
                    if (dBCompletionResultType == DBCompletionResultType.DCRT_CANLOADMORE) {
                        C2_MsgCenterActivity.this.bCanLoadMore = true;
                    } else {
                        C2_MsgCenterActivity.this.bCanLoadMore = false;
                    }
                    if (dBCompletionResultType != DBCompletionResultType.DCRT_NO) {
                        C2_MsgCenterActivity.this.onReloadWithoutScroll();
                    }
                    C2_MsgCenterActivity.this.loadingMoreMessage = false;
                }
            });
            return;
        }
        this.swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Selects the last row. With 10 rows it calls setSelection(9); with 0 or 1 row nothing is
     * done.
     */
    private void scrollToBottomListItem() {
        ListView listView = this.listViewMsg;
        if (listView != null) {
            int size = this.msgArray.size();
            if (size > 1) {
                listView.setSelection(size - 1);
                Log.d("[ZOZO]", "lv.setSelection " + size);
            }
        }
    }

    /**
     * Tapping a row. Invite-answer and kickoff notices do nothing. Withdrawal notices open the
     * wallet when their JSON has r equal to 1. Apply, new-order and check-in notices pass a
     * positive d to gotoShifuDetail. Cancel and status-change notices open the wallet when s is
     * 60, and otherwise behave like the previous group.
     */
    public void onItemClick(int i, Object obj) {
        if (obj == null) {
            return;
        }
        if (obj instanceof XMessageModel) {
            XMessageModel xMessageModel = (XMessageModel) obj;
            short msgtype = xMessageModel.getMsgtype();
            if (msgtype != DBConst.MMT_NOTI_MONEY_TIXIAN) {
                if (!(msgtype == DBConst.MMT_NOTI_ROOM_INVITE_ANSWER || msgtype == DBConst.MMT_NOTI_ROOM_KICKOFF)) {
                    switch (msgtype) {
                        case DBConst.MMT_NOTI_APPLY_ORDER:
                        case DBConst.MMT_NOTI_APPLY_ORDER_ANSWER:
                        case DBConst.MMT_NOTI_NEWORDER_BROADCAST:
                        case DBConst.MMT_NOTI_CHECKIN_B:
                            // The message text is a one-character prefix followed by JSON, so at
                            // least two characters are needed before substring(1) is parsed. A
                            // text that is not valid JSON is caught and only printed.
                            if (xMessageModel.getMessage().length() > 1) {
                                String substring = xMessageModel.getMessage().substring(1);
                                try {
                                    JSONObject jSONObject = new JSONObject(substring);
                                    if (jSONObject != null) {
                                        int optInt = jSONObject.optInt("d");
                                        if (optInt > 0) {
                                            gotoShifuDetail(optInt);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case DBConst.MMT_NOTI_CANCEL_ORDER:
                        case DBConst.MMT_NOTI_CANCEL_ORDER_ANSWER:
                        case DBConst.MMT_NOTI_ORDER_STATUS_CHANGE:
                            if (xMessageModel.getMessage().length() > 1) {
                                String substring = xMessageModel.getMessage().substring(1);
                                try {
                                    JSONObject jSONObject = new JSONObject(substring);
                                    if (jSONObject != null) {
                                        int optInt = jSONObject.optInt("d");
                                        // The s check is made before d, so a notice with s equal
                                        // to 60 opens the wallet even when d is positive.
                                        if (jSONObject.optInt("s") == 60) {
                                            startActivity(new Intent(this, F8_MyWalletActivity.class));
                                        } else if (optInt > 0) {
                                            gotoShifuDetail(optInt);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else if (xMessageModel.getMessage().length() > 1) {
                String substring = xMessageModel.getMessage().substring(1);
                try {
                    JSONObject jSONObject = new JSONObject(substring);
                    // optInt returns 0 when r is missing, so only an explicit r of 1 opens the
                    // wallet.
                    if (jSONObject != null && jSONObject.optInt("r") == 1) {
                        startActivity(new Intent(this, F8_MyWalletActivity.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles the accept button on a row. Company invites pass the JSON's d as the company id and
     * the sender's key from getFromgk. Room invites and room applications pass d as the room id, g
     * as the other user's key, and n and u as room and user names. Other types, null objects and
     * texts of one character or less are ignored.
     */
    public void onRButtonClick(int i, Object obj) {
        if (obj != null && (obj instanceof XMessageModel)) {
            XMessageModel xMessageModel = (XMessageModel) obj;
            switch (xMessageModel.getMsgtype()) {
                case DBConst.MMT_NOTI_COMPANY_INVITE:
                    if (xMessageModel.getMessage().length() > 1) {
                        try {
                            JSONObject jSONObject = new JSONObject(xMessageModel.getMessage().substring(1));
                            // optLong returns 0 for a missing d, so such a message still sends a
                            // request, with company id 0.
                            acceptCompanyInvite(jSONObject.optLong("d"), xMessageModel.getFromgk(), xMessageModel);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                case DBConst.MMT_NOTI_ROOM_INVITE:
                    if (xMessageModel.getMessage().length() > 1) {
                        String substring = xMessageModel.getMessage().substring(1);
                        Log.e(TAG, "MMT_NOTI_ROOM_INVITE的jsonstring是" + substring);
                        try {
                            JSONObject jSONObject = new JSONObject(substring);
                            if (jSONObject != null) {
                                long roomId = jSONObject.optLong("d");
                                long globkey = jSONObject.optLong("g");
                                upDataCheckin(roomId, jSONObject.optString("n"), globkey, xMessageModel, jSONObject.optString("u"));
                                return;
                            }
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                    } else {
                        return;
                    }
                case DBConst.MMT_NOTI_ROOM_APPLY:
                    if (xMessageModel.getMessage().length() > 1) {
                        String substring = xMessageModel.getMessage().substring(1);
                        Log.e(TAG, "MMT_NOTI_ROOM_APPLY的jsonstring是：" + substring);
                        try {
                            JSONObject jSONObject = new JSONObject(substring);
                            if (jSONObject != null) {
                                long roomId = jSONObject.optLong("d");
                                long globkey = jSONObject.optLong("g");
                                upDataJoinGroup(roomId, jSONObject.optString("n"), globkey, xMessageModel, jSONObject.optString("u"));
                                return;
                            }
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                    } else {
                        return;
                    }
                case DBConst.MMT_NOTI_NEW_REDBAG:
                    if (xMessageModel.getMessage().length() > 1) {
                        String substring = xMessageModel.getMessage().substring(1);
                        try {
                            JSONObject jSONObject = new JSONObject(substring);
                            if (jSONObject != null) {
                                jSONObject.optLong("i");
                                jSONObject.optLong("n");
                                jSONObject.optString("u");
                                jSONObject.optLong("g");
                                jSONObject.optLong("d");
                                return;
                            }
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                    } else {
                        return;
                    }
                case DBConst.MMT_NOTI_GET_REDBAG:
                    if (xMessageModel.getMessage().length() > 1) {
                        String substring = xMessageModel.getMessage().substring(1);
                        try {
                            JSONObject jSONObject = new JSONObject(substring);
                            if (jSONObject != null) {
                                jSONObject.optLong("i");
                                jSONObject.optLong("n");
                                jSONObject.optString("u");
                                jSONObject.optLong("g");
                                jSONObject.optLong("d");
                                jSONObject.optLong("m");
                                return;
                            }
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                    } else {
                        return;
                    }
                default:
                    return;
            }
        }
    }

    /**
     * Called on the main thread by EventBus, so it can touch views and the adapter directly. Init,
     * contact updates and auto-destroy reload and scroll to the bottom. Read-state and removal
     * events reload in place.
     */
    public void onEventMainThread(MsgMgrEvent msgMgrEvent) {
        switch (msgMgrEvent.event) {
            case MME_DIDMSGMGRFINISHEDINIT:
            case MME_DIDWEBUPDATECONTACTS:
            case MME_DIDAUTODESTROYMSGDIE:
                doReloadData();
                return;
            case MME_DIDSENDOUTREADSTATEMSG:
                doReloadDataWithoutScroll();
                return;
            case MME_DIDUPDATECHATROOMS:
            case MME_DIDUPDATECOMPANY:
                // A room or company just joined here: its invitation's row now reads as accepted.
                this.msgAdapter.notifyDataSetChanged();
                return;
            case MME_DIDRECEIVEAMSG:
                // The first param is cast to TMessage before the null check, so a param of another
                // type would throw here. Messages for other chats are ignored.
                TMessage tMessage = (TMessage) msgMgrEvent.getParams().get(0);
                if (tMessage == null) {
                    return;
                }
                if (tMessage instanceof TMessage) {
                    if (this.curCid != tMessage.getCid()) {
                        return;
                    }
                    // The message is marked MS_READ_CLEAR_BADGE only while MsgMgr is not in
                    // background mode. A message that arrives in the background keeps its unread
                    // state.
                    if (!MsgMgr.instance(this)._bIsBackgroundRun) {
                        MsgMgr.instance(this).doUpdateStateByMsgID(tMessage.getMessageid(), tMessage.getFromgk(), DBConst.MS_READ_CLEAR_BADGE);
                    }
                    doReloadData();
                }
                return;
            case MME_DIDOFFLINEMSGDOWNLOADED:
                // Offline downloads for other chats are ignored. For this chat the list is
                // reloaded, and everything is marked read again, because the downloaded messages
                // arrived after onResume had marked the chat.
                if (((Long) msgMgrEvent.getParams().get(0)).longValue() == this.curCid) {
                    doReloadData();
                    MsgMgr.instance(this).setChatAllMsgReadWithoutFromGK(this.curCid, this.curChattype);
                }
                return;
            case MME_DIDREMOVEAMESSAGE:
                doReloadDataWithoutScroll();
                return;
            case MME_DIDSENDRECIVEACK:
                // The param carries the id of the message that was acknowledged. Only messages
                // sent by the user, with direction MD_FROMME, are compared; other rows are only
                // logged.
                long longValue = ((Long) msgMgrEvent.getParams().get(0)).longValue();
                Log.e("[ZOZO]", "C1 -- didSendReciveACK = " + longValue);
                Iterator iterator = this.msgArray.iterator();
                while (iterator.hasNext()) {
                    Object item = iterator.next();
                    if (item instanceof XMessageModel) {
                        XMessageModel xMessageModel = (XMessageModel) item;
                        if (xMessageModel.getMsgdir() != DBConst.MD_FROMME) {
                            Log.e(TAG, "msg.getMessage()是:" + xMessageModel.getMessage());
                        } else if (xMessageModel.getMessageid() == longValue) {
                            Log.e(TAG, "C1 reload -- didSendReciveACK = " + longValue);
                            doReloadDataWithoutScroll();
                            // Ending the scan at the first match means at most one reload is
                            // started per acknowledgement.
                            break;
                        }
                    }
                }
                return;
            case MME_DIDAUTODESTROYMSGDIEWITHCID:
                if (((Long) msgMgrEvent.getParams().get(0)).longValue() == this.curCid) {
                    doReloadData();
                }
                return;
            default:
                return;
        }
    }

    /**
     * Answers a room invite with mode 1. The progress bar stays up until parseJson runs. On status
     * 1 the code marks the invite message with state 44, sends a "t"-prefixed answer to the
     * inviter when globkey is positive, asks MsgMgr to refresh the room with version 0, posts a
     * room notice using the server's time, and then redraws and loads more. Status 1004 means the
     * user is already a member. Any other status, or a non-zero result code, shows the failure
     * toast.
     */
    private void upDataCheckin(final long roomId, final String roomName, final long globkey, final XMessageModel msg, final String name) {
        showProgressBar(true);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("type", "answerinvite");
        hashMap.put("globalkey", Login.instance().globalkey);
        hashMap.put("session", Login.instance().websession);
        hashMap.put("roomid", Long.valueOf(roomId));
        hashMap.put("mode", Integer.valueOf(1));
        WebMgrCompletion completion = new WebMgrCompletion() {
            public void done() {
            }

            public void parseJson(JSONObject jSONObject, int i) {
                C2_MsgCenterActivity.this.showProgressBar(false);
                if (i == 0) {
                    int status = jSONObject.optInt("status");
                    if (status == 1) {
                        C2_MsgCenterActivity.this.showMiddleToast("成功接受邀请");
                        MsgMgr.instance(C2_MsgCenterActivity.this).doUpdateStateByMsgID(msg.getMessageid(), msg.getFromgk(), (short) 44);
                        try {
                            JSONObject d = new JSONObject();
                            d.put("u", Login.instance().curLoginUser.name);
                            d.put("r", 1);
                            d.put("g", Login.instance().globalkey);
                            d.put("d", roomId);
                            d.put("n", roomName);
                            String str = "t" + d.toString();
                            // A missing g in the invite JSON gives 0 from optLong. In that case no
                            // answer is sent, but the room is still refreshed.
                            if (globkey > 0) {
                                MsgMgr.instance(C2_MsgCenterActivity.this).doSendNotiMsgCenter_Message(str, globkey, System.currentTimeMillis() / 1000, DBConst.MMT_NOTI_ROOM_INVITE_ANSWER);
                            }
                            TChatRoom tChatRoom = new TChatRoom();
                            tChatRoom.initDefault();
                            tChatRoom.setRoomid(roomId);
                            // The room is queued for refresh as a default TChatRoom with only its
                            // id and version 0 set. It sits inside the same try block, so a
                            // JSONException while building the answer also skips it.
                            tChatRoom.setVer(0);
                            ArrayList<TChatRoom> arrayList = new ArrayList<>();
                            arrayList.add(tChatRoom);
                            MsgMgr.instance(C2_MsgCenterActivity.this).doWebUpdateRooms(arrayList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // optInt gives 0 when the response has no time field, and that 0 is then
                        // sent as d in the room notice.
                        int time = jSONObject.optInt("time");
                        try {
                            JSONObject d2 = new JSONObject();
                            d2.put("t", "a");
                            d2.put("u", name);
                            d2.put("d", time);
                            String d2str = d2.toString();
                            MsgMgr.instance(C2_MsgCenterActivity.this).doSendNotiRoomNotitextMessage(d2str, roomId, System.currentTimeMillis() / 1000);
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                        C2_MsgCenterActivity.this.msgAdapter.notifyDataSetChanged();
                        C2_MsgCenterActivity.this.onRefresh();
                        return;
                    } else if (status == 1004) {
                        C2_MsgCenterActivity.this.showMiddleToast("你已是群成员，不能重复加入");
                        return;
                    }
                }
                C2_MsgCenterActivity.this.showMiddleToast(R.string.send_feedback_faild);
            }
        };
        WebMgr.instance().request_ChatRoom(hashMap, completion);
    }

    /**
     * Answers an application to join a room with mode 1, passing the applicant's key as friendgk.
     * On success it follows the same steps as upDataCheckin, with three differences: the answer is
     * "u"-prefixed and sent with the MMT_NOTI_ROOM_APPLY_ANSWER type; the room refresh runs even
     * if building the answer fails; and onRefresh is called without an explicit adapter notify.
     */
    private void upDataJoinGroup(final long roomId, final String roomName, final long globkey, final XMessageModel msg, final String name) {
        showProgressBar(true);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("type", "answerapply");
        hashMap.put("globalkey", Login.instance().globalkey);
        hashMap.put("session", Login.instance().websession);
        hashMap.put("roomid", Long.valueOf(roomId));
        hashMap.put("friendgk", Long.valueOf(globkey));
        hashMap.put("mode", Integer.valueOf(1));
        WebMgrCompletion completion = new WebMgrCompletion() {
            public void done() {
            }

            public void parseJson(JSONObject jSONObject, int i) {
                C2_MsgCenterActivity.this.showProgressBar(false);
                if (i == 0) {
                    int status = jSONObject.optInt("status");
                    if (status == 1) {
                        C2_MsgCenterActivity.this.showMiddleToast("成功接受申请");
                        MsgMgr.instance(C2_MsgCenterActivity.this).doUpdateStateByMsgID(msg.getMessageid(), msg.getFromgk(), (short) 44);
                        try {
                            JSONObject d = new JSONObject();
                            d.put("u", Login.instance().curLoginUser.name);
                            d.put("r", 1);
                            d.put("g", Login.instance().globalkey);
                            d.put("d", roomId);
                            d.put("n", roomName);
                            String str = "u" + d.toString();
                            if (globkey > 0) {
                                MsgMgr.instance(C2_MsgCenterActivity.this).doSendNotiMsgCenter_Message(str, globkey, System.currentTimeMillis() / 1000, DBConst.MMT_NOTI_ROOM_APPLY_ANSWER);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        TChatRoom tChatRoom = new TChatRoom();
                        tChatRoom.initDefault();
                        tChatRoom.setRoomid(roomId);
                        tChatRoom.setVer(0);
                        ArrayList<TChatRoom> arrayList = new ArrayList<>();
                        arrayList.add(tChatRoom);
                        MsgMgr.instance(C2_MsgCenterActivity.this).doWebUpdateRooms(arrayList);
                        int time = jSONObject.optInt("time");
                        try {
                            JSONObject d2 = new JSONObject();
                            d2.put("t", "a");
                            d2.put("u", name);
                            d2.put("d", time);
                            String d2str = d2.toString();
                            MsgMgr.instance(C2_MsgCenterActivity.this).doSendNotiRoomNotitextMessage(d2str, roomId, System.currentTimeMillis() / 1000);
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                        C2_MsgCenterActivity.this.onRefresh();
                        return;
                    } else if (status == 1004) {
                        C2_MsgCenterActivity.this.showMiddleToast("你已是群成员，不能重复加入");
                        return;
                    }
                }
                C2_MsgCenterActivity.this.showMiddleToast(R.string.send_feedback_faild);
            }
        };
        WebMgr.instance().request_ChatRoom(hashMap, completion);
    }

    /**
     * Accepts a company invite with pass set to 1. Calls made while a request is pending are
     * dropped without feedback. On status 1 the code sends a "b"-prefixed answer to togk, tells
     * MsgMgr that the user has become a company member, stores comid on the login's company and
     * marks the invite message with state 44. Error_company_have_join_other and
     * Error_unauth_action get their own toasts. Other statuses and failed requests show the
     * network-error toast at the bottom.
     */
    private void acceptCompanyInvite(final long comid, final long togk, final XMessageModel xMessageModel) {
        if (!this.iswebprocessing) {
            this.iswebprocessing = true;
            showProgressBar(true);
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("type", "invitereply");
            hashMap.put("globalkey", Login.instance().globalkey);
            hashMap.put("session", Login.instance().websession);
            hashMap.put("comid", Long.valueOf(comid));
            hashMap.put("pass", Integer.valueOf(1));
            WebMgrCompletion completion = new WebMgrCompletion() {
                public void done() {
                }

                public void parseJson(JSONObject jSONObject, int i) {
                    C2_MsgCenterActivity.this.iswebprocessing = false;
                    C2_MsgCenterActivity.this.showProgressBar(false);
                    if (i == 0) {
                        int status = jSONObject.optInt("status");
                        Log.d("[ZOZO]", "status=" + status);
                        if (status == 1) {
                            try {
                                JSONObject jSONObject2 = new JSONObject();
                                jSONObject2.put("r", 1);
                                jSONObject2.put("u", Login.instance().curLoginUser.name);
                                jSONObject2.put("d", comid);
                                String str = "b" + jSONObject2.toString();
                                MsgMgr.instance(C2_MsgCenterActivity.this).doSendNotiMsgCenter_Message(str, togk, System.currentTimeMillis() / 1000, DBConst.MMT_NOTI_COMPANY_INVITE_ANSWER);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            MsgMgr.instance(C2_MsgCenterActivity.this).onBecomeMemberOfCompany();
                            // getCompany() is dereferenced directly, so this step requires Login
                            // to already hold a company object.
                            Login.instance().getCompany().comid = comid;
                            MsgMgr.instance(C2_MsgCenterActivity.this).doUpdateStateByMsgID(xMessageModel.getMessageid(), xMessageModel.getFromgk(), (short) 44);
                        } else if (status == WebConst.Error_company_have_join_other) {
                            C2_MsgCenterActivity.this.showMiddleToast(R.string.company_error_have_join_other);
                        } else if (status != WebConst.Error_unauth_action) {
                            C2_MsgCenterActivity.this.showButtomToast(R.string.error_network_error);
                        } else {
                            C2_MsgCenterActivity.this.showMiddleToast(R.string.error_notauth);
                        }
                    } else {
                        C2_MsgCenterActivity.this.showButtomToast(R.string.error_network_error);
                    }
                }
            };
            WebMgr.instance().request_CompanyAction(hashMap, completion);
        }
    }

    private void gotoShifuDetail(int i) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
