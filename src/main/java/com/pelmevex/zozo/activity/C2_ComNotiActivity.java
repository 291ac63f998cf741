/*
 * Shows one conversation's messages, chosen by the cid and chat type in the launching Intent, in a
 * ListView backed by C2_ComNotiAdapter, and loads older messages when the list is pulled down.
 * MsgMgr.doLoadAChat and doLoadAChatMore fill the shared msgArray. Their completion callbacks set
 * bCanLoadMore and call onReload or onReloadWithoutScroll. Those run addMsgTime to insert time
 * hint cells and then hand the rebuilt array to the adapter. MsgMgrEvent events from EventBus
 * start the same reloads when they concern this chat, and onResume and onStop mark the chat read
 * through MsgMgr.
 */
package com.pelmevex.zozo.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.adapter.C2_ComNotiAdapter;
import com.pelmevex.zozo.common.DateUtil;
import com.pelmevex.zozo.db.entity.TMessage;
import com.pelmevex.zozo.event.MsgMgrEvent;
import com.pelmevex.zozo.interf.DBMgrCompletion;
import com.pelmevex.zozo.interf.MsgCenterCellDelegate;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.message.XHintStringModel;
import com.pelmevex.zozo.message.XMessageModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;

/**
 * The activity is both the swipe listener and the cell delegate that the adapter is built with, so
 * list taps arrive in onItemClick and onRButtonClick.
 */
public class C2_ComNotiActivity extends  BaseActivity implements SwipeRefreshLayout.OnRefreshListener, MsgCenterCellDelegate {
   /**
    * Intent extra keys read in onCreate; a missing extra falls back to 0 for both.
    */
   public static final String EXTRA_CID = "cid";
    public static final String EXTRA_CHATTYPE = "chattype";

    /**
     * Only this helper checks for null; the three below need initRefreshLayout to have assigned
     * swipeRefreshLayout first, which onCreate does through initViews.
     */
    protected final void disableRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    protected final void enableSwipeRefresh(boolean enable) {
        swipeRefreshLayout.setEnabled(enable);
    }
    protected final boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }
    protected final void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
    * 初始化UI
     */
    protected final void initRefreshLayout() {
        // 不用框架的，自己定制一个swipe
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // A pull-down gesture calls onRefresh, which loads older messages instead of reloading the
        // current ones.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
    }

    private void gotoShifuDetail(int position) {
    }

    /**
     * 数据相关
     */
    private C2_ComNotiAdapter msgAdapter;
    /**
     * The same list object is given to the adapter and to the MsgMgr loaders, which fill it in
     * place. After addMsgTime it holds XMessageModel cells mixed with XHintStringModel cells.
     */
    private ArrayList<Object> msgArray = null;
    /**
     * Every load completion overwrites this: true only for DCRT_CANLOADMORE, false for any other
     * result.
     */
    private boolean bCanLoadMore = false;
    private long   curCid;  //当前聊天人的cid
    private short  curChattype; //当前的聊天类型
    private XMessageModel curOpMsg;
    private final int RESULT_REQUEST_ANSWER_APPLY_CHECKPWD = 1000;
    private final int RESULT_REQUEST_ADD_STAFF = 1001;
    /**
     * 滚动相关
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listViewMsg = null;
    /**
     * Keeps two older-message loads from overlapping; it is set before the load starts and cleared
     * in the load's completion.
     */
    private boolean loadingMoreMessage = false;
    private boolean iswebprocessing = false;
    /**
     * 界面生命周期
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c2_activity_comnoti);
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //保存数据
        curCid = getIntent().getLongExtra(EXTRA_CID, 0);
        curChattype = getIntent().getShortExtra(EXTRA_CHATTYPE, (short)0);
        Log.d("[ZOZO]", "C2_ComNotiActivity cid= " + curCid + " curChattype=" + curChattype);
        ///新建消息数组
        msgArray = new ArrayList<Object>();
        //初始化
        initViews();
        //开启事件驱动
        EventBus.getDefault().register(this, 200);
        // The title is set after the load is started, so it does not wait for the data.
        doReloadData(); //加载最近聊天记录
        getSupportActionBar().setTitle(getString(R.string.chat_activity_title));
    }

    private void initViews() {
        initRefreshLayout();
        listViewMsg = (ListView) findViewById(R.id.msgListView);

        msgAdapter = new C2_ComNotiAdapter(this, this, msgArray);
        listViewMsg.setAdapter(msgAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so events stop reaching the activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ///在前端的时候更新未读标识
        MsgMgr.instance(this).setChatAllMsgReadWithoutFromGK(curCid, curChattype);
    }

    @Override
    protected void onStop() {
         // Marking read again before stopping also covers messages that arrived while the screen
         // was visible.
         MsgMgr.instance(this).setChatAllMsgReadWithoutFromGK(curCid, curChattype);
        super.onStop();
    }

    /**
     * 菜单相关
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     *  滚动相关
     */
    @Override
    public void onRefresh() {
        doLoadMoreData();
    }
    /**
     * 解析获得的消息数组
     */
    private void addMsgTime() {
        // Rebuilds msgArray in place. It drops every cell that is not an XMessageModel, which
        // removes the hints from an earlier pass so they do not pile up. It then puts a time hint
        // before each message more than 180 seconds after the previous one. Example: for messages
        // at 1000, 1100 and 1400 seconds, the first gets a hint because it is compared against 0,
        // 1100 gets none because the gap is 100, and 1400 gets one because the gap is 300. An
        // empty list turns into a single "no messages" hint.
        if (msgArray == null)
            return;
        long preMsgTime = 0;
        ArrayList<Object> tempArray = new ArrayList<Object>(msgArray.size());
        tempArray.addAll(msgArray);
        msgArray.clear();
        if(tempArray.size() > 0) {
            for(Object o : tempArray) {
                if (! (o instanceof XMessageModel))
                    continue;
                XMessageModel msg = (XMessageModel)o;
                // Message dates are in seconds, as the multiplication by 1000 for Date shows, so
                // 180 means three minutes.
                if(msg.getMsgdate() - preMsgTime > 180) {
                    XHintStringModel cell = new XHintStringModel();
                    cell.dtstring = DateUtil.getTimeDiffDesc(new Date(msg.getMsgdate() * 1000L));
                    cell.type = XHintStringModel.HINTSTRING_TYPE.HST_TIME;
                    msgArray.add(cell);
                }
                preMsgTime = msg.getMsgdate();
                msgArray.add(msg);
            }
        } else {
            XHintStringModel cell = new XHintStringModel();
            cell.dtstring = getResources().getString(R.string.msg_nomsg);
            cell.type = XHintStringModel.HINTSTRING_TYPE.HST_TIME;
            msgArray.add(cell);
        }
    }

    /**
     * 加载数据
     */
    private void onReload() {
        // Full reload path: it rebuilds the cells, pushes them to the adapter and jumps to the
        // newest message at the bottom.
        addMsgTime();
        if (msgAdapter != null) {
            msgAdapter.resetMsgArray(msgArray);
            msgAdapter.notifyDataSetChanged();
        }
        scrollToBottomListItem();
    }
    /**
     * Same as onReload without the scroll, for updates where the reader's position should stay.
     */
    private void onReloadWithoutScroll() {
        addMsgTime();
        if (msgAdapter != null) {
            msgAdapter.resetMsgArray(msgArray);
            msgAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载聊天消息数据
     */

    public void doReloadData() {
        //加载消息
        MsgMgr.instance(this).doLoadAChat(curCid, msgArray, new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object data, int code) {
                // The load callback decides the paging flag and whether to redraw.
                if (resultType == DBCompletionResultType.DCRT_CANLOADMORE)
                    bCanLoadMore = true;
                else
                    bCanLoadMore = false;
                // A DCRT_NO result leaves the list and the adapter untouched.
                if (resultType != DBCompletionResultType.DCRT_NO) {
                    onReload();
                }
            }
        });
    }

    /**
     * 重新加载数据，不滚动到底部
     */
    public void doReloadDataWithoutScroll() {
        MsgMgr.instance(this).doLoadAChat(curCid, msgArray, new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object data, int code) {
                if (resultType == DBCompletionResultType.DCRT_CANLOADMORE)
                    bCanLoadMore = true;
                else
                    bCanLoadMore = false;

                if (resultType != DBCompletionResultType.DCRT_NO)
                    onReloadWithoutScroll();
            }
        });
    }
    /**
     * 下拉刷新加载更多数据
     */
    public void doLoadMoreData() {
        //判断标识，加载中
        if (loadingMoreMessage) {
            //设置下拉菊花的隐藏
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        // Set before the asynchronous call, so a second pull that comes before the completion is
        // turned away by the check above.
        loadingMoreMessage = true;
        //加载更多数据
        MsgMgr.instance(this).doLoadAChatMore(curCid, msgArray, new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object data, int code) {
                // The spinner is hidden on every result, including DCRT_NO.
                swipeRefreshLayout.setRefreshing(false);
                if (resultType == DBCompletionResultType.DCRT_CANLOADMORE)
                    bCanLoadMore = true;
                else
                    bCanLoadMore = false;

                if (resultType != DBCompletionResultType.DCRT_NO)
                    onReloadWithoutScroll();
                loadingMoreMessage = false;
            }
        });
    }

    /**
     * 滚动到最底部
     */
    private void scrollToBottomListItem() {
        ListView lv = listViewMsg;
        if (null != lv)  {
            // The count includes hint cells. With one cell or none, for example only the "no
            // messages" hint, no scroll happens.
            int count = msgArray.size();
            if (count > 1) {
                lv.setSelection(count - 1);
                Log.d("[ZOZO]", "lv.setSelection "+ count);
            }
        }
    }


    /**
     * 数据列表点击监听
     */
    @Override
    public void onItemClick(int position, Object data) {
        // Null cell data is ignored.
        if (null == data)
            return;
        if (data instanceof XMessageModel) {
            XMessageModel child = (XMessageModel) data;
            child.getMsgtype();
        }

    }
    @Override
    public void onRButtonClick(int position, Object child) {
    }

    /**
     * EventBus calls methods with this name on the main thread, so the reloads here can touch the
     * views directly.
     */
    public void onEventMainThread(MsgMgrEvent msgMgrEvent) {
        switch (msgMgrEvent.event) {

            case MME_DIDMSGMGRFINISHEDINIT:
            case MME_DIDWEBUPDATECONTACTS: //向服务器更新联系人成功
            case MME_DIDAUTODESTROYMSGDIE: // 自动销毁消息运行完毕
                //重新加载所有数据
                doReloadData();
                break;
            case MME_DIDSENDOUTREADSTATEMSG: {
                //发送已经读取到的状态
                doReloadDataWithoutScroll();
                break;
            }
            // The first event parameter is expected to be the stored TMessage. Messages for
            // another cid are ignored.
            case MME_DIDRECEIVEAMSG: {
                //当接受到新消息的时候刷新数据
                Object firstArg = msgMgrEvent.getParams().get(0);
                if (null == firstArg)
                    break;
                if (firstArg instanceof TMessage) {
                    TMessage nMessage = (TMessage) firstArg;
                    // When the app is in the foreground, a message for this chat is marked read
                    // with the badge cleared before the list reloads.
                    if (curCid != nMessage.getCid())    ////不是当前cId的信息，则丢弃
                        break;
                    //如果当前不在后台运行
                    if(!MsgMgr.instance(this)._bIsBackgroundRun ) {
                        //将消息置为已读的状态
                        MsgMgr.instance(this).doUpdateStateByMsgID(nMessage.getMessageid(),nMessage.getFromgk(),DBConst.MS_READ_CLEAR_BADGE);
                    }
                    //刷新当前页面(数据库已经插入消息，这里直接显示最新的消息
                    doReloadData();
                }

                break;
            }
            case MME_DIDOFFLINEMSGDOWNLOADED: {
                // The comparison with curCid unboxes _rid, because curCid is a primitive long, so
                // it compares values rather than references.
                Long _rid = (Long) msgMgrEvent.getParams().get(0);
                //如果不是当前聊天的信息，就不更新
                if (_rid == curCid) {
                    doReloadData(); //刷新数据
                    MsgMgr.instance(this).setChatAllMsgReadWithoutFromGK(curCid, curChattype);
                }
                break;
            }
            case MME_DIDREMOVEAMESSAGE: {
                doReloadDataWithoutScroll();
                break;
            }
            case MME_DIDSENDRECIVEACK: { //发送成功
                // Only a message this user sent (MD_FROMME) that has this id and is currently
                // shown causes a redraw; other acknowledgements are ignored.
                long msgid = (Long) msgMgrEvent.getParams().get(0);
                Log.d("[ZOZO]", "C1 -- didSendReciveACK = " + msgid);
                //找到消息id
                boolean bNeedRedraw = false;
                for(Object msgCell : msgArray) {
                    if (!(msgCell instanceof XMessageModel))
                        continue;
                    XMessageModel msg = (XMessageModel)msgCell;
                    if (msg.getMsgdir() == DBConst.MD_FROMME &&  msg.getMessageid() == msgid) {
                        bNeedRedraw = true;
                        break;
                    }
                }
                //消息id在里面则重新加载
                if (bNeedRedraw) {
                    Log.d("[ZOZO]", "C1 reload -- didSendReciveACK = " + msgid);
                    doReloadDataWithoutScroll();
                }
                break;

            }
            // Reloads only when the auto-destroy run concerned this chat's cid, which is compared
            // numerically as in the offline case.
            case MME_DIDAUTODESTROYMSGDIEWITHCID: {
                Long _cid = (Long) msgMgrEvent.getParams().get(0);
                if (_cid == curCid)
                    doReloadData();
                break;
            }
        }
    }
}
