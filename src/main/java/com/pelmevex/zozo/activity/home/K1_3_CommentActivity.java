/*
 * Shows the comments for one item, identified by the "id" extra, and lets the user add a comment.
 * onCreate binds the list view to an adapter over dataSource and requests the first page right
 * away. After that, the adapter's load-more callback fetches further pages, using lastid as the
 * position marker. The comment button opens a reply dialog, and non-empty text from it is posted
 * to the server. On success the new comment is inserted at the top and broadcast on the EventBus.
 * Both requests share the isLoading flag, so only one runs at a time and a second call is dropped.
 */
package com.pelmevex.zozo.activity.home;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.adapter.K1_CommentAdapter;
import com.pelmevex.zozo.dialog.EventReplyDialog;
import com.pelmevex.zozo.event.MsgMgrEvent;
import com.pelmevex.zozo.interf.EventCommentListListener;
import com.pelmevex.zozo.interf.OnDlgClickListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Home.EventComment;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class K1_3_CommentActivity extends BaseActivity implements EventCommentListListener {

    public K1_CommentAdapter commentAdapter;
    private ListView         commentListView;
    private View             commentBtn;
    /**
     * Item id read from the "id" extra, defaulting to 0; it is sent as "aid" with both the list
     * request and the new-comment request.
     */
    private int              aid;

    /**
     * Set before each request and cleared first thing in its parseJson callback; while true,
     * webRequestList and doWebComment both return without doing anything.
     */
    private boolean          isLoading  = false;
    /**
     * Becomes false once a successful page has no data array or fewer than 20 items, and nothing
     * in this class sets it back to true, so later load-more callbacks stop requesting.
     */
    private boolean          canloadmore= true;
    /**
     * Holds the aid field of the last item of the most recent non-empty page; it is sent as
     * "lastid" on load-more requests.
     */
    private int              lastid     = 0;    // 服务器拉取消息的
    /**
     * The same list instance is handed to the adapter; both callbacks mutate it and then pass it
     * back through resetData.
     */
    private List<EventComment> dataSource = new ArrayList<EventComment>();   // 实体数据
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k1_3_activity_comment);

        aid = getIntent().getIntExtra("id", 0);
        
        /*
         * title
         */
        TitleBar titlebar = (TitleBar) findViewById(R.id.title_bar);
        titlebar.setLeftImageResource(R.drawable.title_back);
        titlebar.setLeftText("返回");
        titlebar.setLeftTextColor(Color.WHITE);
        titlebar.setLeftClickListener(new OnClickListener() {
            public void onClick(View v) {
                K1_3_CommentActivity.this.finish();
            }
        });
        titlebar.setTitle("评论");
        titlebar.setTitleColor(Color.WHITE);
        titlebar.setDividerColor(Color.GRAY);

        /*
         * main view
         */
        commentBtn = findViewById(R.id.commentBtn);
        commentListView = (ListView) findViewById(R.id.commentListView);

        // The activity itself is the EventCommentListListener, so the adapter's user, comment and
        // load-more callbacks arrive in the three methods at the end of this class.
        commentAdapter = new K1_CommentAdapter(this,dataSource,this);
        commentListView.setAdapter(commentAdapter);
        
        commentBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doComment();
            }
        });

        // Initial load with bAdd false, which sends lastid 0.
        webRequestList(false);
    }
    
    // 评论事件
    private void doComment() {
        try {
            EventReplyDialog dlg = EventReplyDialog.newInstance("我要评论", "请输入评论内容");
            dlg.setOkHandler(new OnDlgClickListener() {
                @Override
                public void onClickOKWithString(String str) {
                    // Only non-null, non-empty text reaches the server; an empty submission just
                    // shows a toast and no request is made.
                    if (str != null && !"".equals(str)) {
                        doWebComment(str);
                    }else {
                        K1_3_CommentActivity.this.showMiddleToast("请输入评论内容");
                    }
                }

                @Override
                public void onClickOK() {}
            });
            dlg.show(getSupportFragmentManager().beginTransaction(), "dialog_acceptance");
        }catch(Exception e) {
        }
    }
 
    public void webRequestList(boolean bAdd) {
        // A call made while another request is pending returns at once and is not queued.
        if (isLoading) { return; }
        isLoading = true;
        this.showProgressBar(true);

        HashMap map = new HashMap();
        map.put("type", "applyaclist");
        map.put("globalkey", Login.instance().globalkey);
        map.put("session", Login.instance().websession);
        map.put("aid", aid);
        // Example: the first load sends lastid 0; if that page's last item had aid 57, the next
        // load-more sends lastid 57.
        if (bAdd)
            map.put("lastid", lastid);
        else
            map.put("lastid", 0);
        
        Log.d("[ZOZO]", "seachRoomRequestList params:"+map);
        WebMgr.instance().request_RoomDiscuWithZip(map,new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int errocode) {
                // The flag and progress bar are reset before the result is checked, so a failed
                // response still allows new requests.
                isLoading = false;
                showProgressBar(false);

                Log.d("[ZOZO]", "seachRoomRequestList json:"+json);
                if(errocode != 0) { 
                }else {
                    // Only status 1 counts as success; any other status leaves dataSource and the
                    // adapter untouched.
                    if (json.optInt("status") == 1) {
                        JSONArray array = json.optJSONArray("data");
                        if (array != null && array.length() > 0) {
                            for(int i = 0;i < array.length();i++) {
                                JSONObject obj = array.optJSONObject(i);
                                EventComment sr = new EventComment();
                                sr.fromJson(obj);
                                // Items are appended after those already loaded, so successive
                                // pages accumulate in the order the server returns them.
                                dataSource.add(sr);
                                if (i == array.length() - 1) {
                                    lastid = sr.aid;
                                }
                            }
                        }
                        // A full page is 20 items: a page of 20 keeps loading enabled, while a
                        // page of 13 or a missing array disables it.
                        if (array == null || array.length() < 20) {
                            canloadmore = false;
                        }
                        commentAdapter.resetData(dataSource);
                    }
                }
            }

            @Override
            public void done() {}
        });
    }
    
    // 此处为新增评论
    private void doWebComment(final String scomment) {
        // Shares isLoading with webRequestList, so a comment submitted while a page is loading is
        // dropped with no message.
        if (isLoading) { return; }
        isLoading = true;
        this.showProgressBar(true);

        HashMap map = new HashMap();
        map.put("type", "applyac");
        map.put("globalkey", Login.instance().globalkey);
        map.put("session", Login.instance().websession);
        map.put("aid", aid);
        map.put("content", scomment);

        Log.d("[ZOZO]", "doWebComment params:"+map);
        WebMgr.instance().request_RoomDiscu(map,new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int errocode) {
                isLoading = false;
                showProgressBar(false);

                Log.d("[ZOZO]", "doWebComment json:"+json);
                if(errocode != 0) { 
                    K1_3_CommentActivity.this.showMiddleToast("评论失败");
                }else {
                    if (json.optInt("status") == 1) {
                        // The new entry is built locally from the logged-in user and the text that
                        // was sent; the response body is only checked for status.
                        EventComment comment = new EventComment();
                        comment.aid = aid;
                        comment.name = Login.instance().curLoginUser.name;
                        comment.globalkey = Login.instance().globalkey;
                        comment.content = scomment;
                        // Milliseconds are divided down to whole seconds, e.g. 1234567890 ms
                        // becomes 1234567.
                        comment.time = System.currentTimeMillis()/1000;
                        comment.avatar = Login.instance().curLoginUser.avatar;
                        
                        // Inserted at index 0, so the new comment shows above all loaded pages
                        // without refetching.
                        dataSource.add(0,comment);
                        commentAdapter.resetData(dataSource);

                        // 评论成功
                        EventBus.getDefault().post(new MsgMgrEvent(MsgMgrEvent.MMEvent.MME_PUBACOMMENT,comment)); 
                        K1_3_CommentActivity.this.showMiddleToast("评论成功");
                    }
                }
            }

            @Override
            public void done() {}
        });
    }

	@Override
	public void onUserClick(long user) {
		Log.d("[ZOZO]", "onUserClick:"+user);		
	}
	
	@Override
	public void onCommentClick(int index) {
		Log.d("[ZOZO]", "onCommentClick:"+index);
	}

	@Override
	public void onCommentPullloadMore() {
		Log.d("[ZOZO]", "onCommentPullloadMore");
		// A new page is requested only while canloadmore is true, and webRequestList still drops
		// the call if a request is pending.
		if (canloadmore) { webRequestList(true); }
	}
}
