/*
 * Shows a column article in a WebView and lets the user comment on it, delete it if they wrote it,
 * or report it otherwise. onCreate reads the author key, article id, content, picture and title
 * from the intent, then loads the article page for the signed-in user. It also stores a share
 * address and the text fields in static fields. Sending a comment goes through onClickSend: it
 * posts an "applydis" request and, on success, clears the input and reloads the page. The
 * title-bar menu either calls deleteTweet, which returns RESULT_OK with ACTION 3 to the caller, or
 * starts ReportIllegalActivity.
 */
package com.pelmevex.zozo.activity.community;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.WebConst;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.ReportIllegalActivity;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.fragment.EmojiFragment;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Comment2;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.support.EmojiMapUtil;
import com.pelmevex.zozo.view.PopupMenu;
import com.pelmevex.zozo.view.TitleBar;
import com.pelmevex.zozo.view.layout.EnterEmojiLayout;
import com.pelmevex.zozo.view.layout.EnterLayout;

import java.util.HashMap;

import org.json.JSONObject;

public class SpacialActivity extends BaseActivity implements EmojiFragment.IntfEnterEmojiLayout {
    private static String TAG = "SpacialActivity";
    private WebView webView;
    private long roomId;
    /**
     * globkey is the signed-in user's key. friendGk is the author key passed in the "globkey"
     * extra; it is compared with globkey to choose the menu.
     */
    private Long globkey;
    private Long friendGk;
    private int did;
    private PopupMenu popupMenu;
    private ImageView mCollectView;
    private EnterEmojiLayout mEnterLayout;
    private EditText content;
    /**
     * pic, CONTENT, TITLE and shareUrl are static, so each onCreate overwrites them with the
     * latest article's values.
     */
    public static String pic = "";

    public static String  CONTENT = "";
    public static String  TITLE = "";
    public static  String shareUrl = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spacial);
        globkey = Login.instance().curLoginUser.globalkey;
        // If the key or did extra is missing, it is read as 0.
        friendGk = getIntent().getLongExtra("globkey", 0);
        did = getIntent().getIntExtra("did", 0);
        CONTENT = getIntent().getStringExtra("content");
        pic = getIntent().getStringExtra("pic");
        // Only characters in the range U+4E00 to U+9FA5 are kept. For example, "Hi 你好!" becomes
        // "你好", and text with none of them falls back to the default below.
        CONTENT = CONTENT.replaceAll("[^\u4e00-\u9fa5]", "");
        if (CONTENT.isEmpty()) {
            CONTENT = "示例应用";
        }
        Log.e(TAG, "CONTENT是" + CONTENT);
        TITLE = getIntent().getStringExtra("title");
        initTitleBar();
        webView = (WebView)this.findViewById(R.id.webview);
        Global.initWebView(webView);
        try {
            // The page address carries the user's key and qpp=1. The share address puts 0 in place
            // of the key and drops qpp.
            webView.loadUrl("http://www.column-site.example/column/column.php?globalkey=" + globkey + "&did=" + did + "&qpp=1");
            shareUrl = "http://www.column-site.example/column/column.php?globalkey=0&did=" + did;
        } catch (Exception e) {
        }
        // The input bar is text-only with small emoji, and onClickSend is its send handler.
        // getEnterLayout hands this same object to the emoji fragment through the interface.
        mEnterLayout = new EnterEmojiLayout(this, onClickSend, EnterLayout.Type.TextOnly, EnterEmojiLayout.EmojiType.SmallOnly);

    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setLeftImageResource(R.drawable.title_back);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        titleBar.setTitle("专栏详情");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setActionTextColor(Color.WHITE);

        // The action's view is kept as mCollectView so the popup menu can be anchored to it.
        mCollectView = (ImageView) titleBar.addAction(new TitleBar.ImageAction(R.drawable.ic_action_common) {
            @Override
            public void performAction(View view) {
                setPopumenu();
            }
        });
    }

    //标题栏菜单：作者可删除文章，其他人可举报
    private void setPopumenu() {
        String[] mMenuNames;
        // friendGk is the article author's key from the "globkey" extra. The empty string fills
        // the unused slots, so delete stays at ITEM1 and report at ITEM2.
        if (friendGk == Login.instance().curLoginUser.globalkey) {
            mMenuNames = new String[]{"删除文章", "", ""};
        } else {
            mMenuNames = new String[]{"", "举报", ""};
        }
        // Every menu colour is 0.
        int[] mMenuColors = new int[]{0, 0, 0};
        popupMenu = new PopupMenu(this, mMenuNames, mMenuColors);
        popupMenu.showLocation(mCollectView);
        popupMenu.setOnItemClickListener(new PopupMenu.OnItemClickListener() {
            @Override
            public void onClick(PopupMenu.MENUITEM which, String name) {
                if (which == PopupMenu.MENUITEM.ITEM1) {
                    deleteTweet(did);
                } else if (which == PopupMenu.MENUITEM.ITEM2) {
                    Intent intent = new Intent(SpacialActivity.this, ReportIllegalActivity.class);
                    // The report passes the article's did and the author's globalkey.
                    intent.putExtra("reporttype", 1);
                    intent.putExtra("postid", did);
                    intent.putExtra("globalkey", friendGk.longValue());
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * Sends a "deldiscuz" request for the given did. Status 1 sets the result to ACTION 3 with an
     * empty DATA and closes the screen. Any other status, or a request that fails (ret not 0),
     * shows the same removal-failed toast and keeps the screen open.
     */
    public void deleteTweet(int did) {
        HashMap<String, Object> params = new java.util.HashMap<String, Object>();
        params.put("type", "deldiscuz");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("did", did);

        WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int ret) {
                if (ret == 0) {
                    int status = json.optInt("status");
                    if (status == 1) {
                        Intent data = new Intent();
                        data.putExtra("ACTION", 3);
                        data.putExtra("DATA", "");
                        SpacialActivity.this.setResult(RESULT_OK, data);
                        finish();
                    } else {
                        showMiddleToast(R.string.tweet_remove_failed);

                    }
                } else {
                    showMiddleToast(R.string.tweet_remove_failed);
                }
            }

            @Override
            public void done() {
            }
        });

    }
    View.OnClickListener onClickSend = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A signed-in key of 0 stops the send with a load-failed toast, before any input is
            // read.
            if (globkey == 0) {
                showButtomToast(R.string.tweet_load_failed);
                return;
            }
            String content = mEnterLayout.getContent().toString().trim();
            // Input is trimmed first, so text made only of spaces sends nothing.
            if(content.length() == 0) {
                return;
            }

            // The progress bar is shown here and hidden at the start of parseJson, whatever the
            // result.
            showProgressBar(true);

            // The text goes through EmojiMapUtil.unicode2emoji and then Helper.url2md, and the
            // result is sent as the content parameter.
            String strUrl = EmojiMapUtil.unicode2emoji(content);
            strUrl = Helper.url2md(strUrl);
            java.util.HashMap<String, Object> params = new java.util.HashMap<String, Object>();
            params.put("type", "applydis");
            params.put("globalkey", Login.instance().globalkey);
            params.put("session", Login.instance().websession);
            params.put("did", did);//文章id
            params.put("content", strUrl); //回复内容
            params.put("roomid",roomId);//房间ID
            Log.d("[ZOZO]","params did=" + did + " roomid=" + roomId);
            WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {

                @Override
                public void parseJson(JSONObject json, int ret) {
                    showProgressBar(false);
                    if (ret == 0) {
                        int status = json.optInt("status");
                        Log.d("[ZOZO]","json"+json);
                        if (status == 1) {
                            JSONObject data = json.optJSONObject("data");
                            // If status is 1 but there is no data object, the input is not cleared
                            // and no toast is shown.
                            if (data != null) {
                                Comment2 comment = new Comment2();
                                comment.fromJson(data);
                                Log.d("[ZOZO]","comment"+ comment.owner.globalkey+" avatar;" +comment.owner.avatar);
                                // On success the input is cleared, restoreDelete is given the
                                // parsed comment, and the keyboard is hidden. The page then
                                // reloads from the same address as in onCreate.
                                mEnterLayout.clearContent();
                                mEnterLayout.restoreDelete(comment);
                                mEnterLayout.hideKeyboard();
                                webView.loadUrl("http://www.column-site.example/column/column.php?globalkey=" + globkey + "&did=" + did + "&qpp=1");
                                showMiddleToast(R.string.tweet_comment_ok);
                            }
                        }else if(status ==WebConst.Error_sensitive_words){

                            showMiddleToast("评论中含有敏感词!!!");

                        }

                    } else {
                        showMiddleToast(R.string.tweet_comment_failed);
                    }
                }

                @Override
                public void done() {

                }
            });
        }
    };



    public static final int MARKET_TYPE_WECHAT = 1;
    public static final int MARKET_TYPE_SINA = 16;

    private static final int MSG_TOAST = 1;
    private static final int MSG_ACTION_CCALLBACK = 2;
    private static final int MSG_CANCEL_NOTIFY = 3;


    @Override
    public EnterLayout getEnterLayout() {
        return mEnterLayout;
    }
}
