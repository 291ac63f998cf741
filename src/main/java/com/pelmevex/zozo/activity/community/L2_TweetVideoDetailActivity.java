/*
 * Shows one community post that carries a video, with the post in a list header and its comments
 * as the list rows below. onCreate reads the serialized Post and the type, pingtai and roomId
 * extras, then builds the title bar menu, the header, the comment adapter and the input bar. It
 * then fires four independent requests: post detail, read record, likers and comments. Each reply
 * updates the shared fields tweetObject, mData or listZan, and the views bound to them. Successful
 * likes, pins and comment changes set dirty. Every exit path then returns RESULT_OK with ACTION 3
 * and the post, so the caller can refresh its copy.
 */
package com.pelmevex.zozo.activity.community;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.baoyz.actionsheet.ActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.WebConst;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.ReportIllegalActivity;
import com.pelmevex.zozo.activity.ZanListActivity;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.common.LongClickLinkMovementMethod;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.dialog.DialogCopy;
import com.pelmevex.zozo.fragment.EmojiFragment;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Comment2;
import com.pelmevex.zozo.model.Community.Post;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.support.EmojiMapUtil;
import com.pelmevex.zozo.view.TitleBar;
import com.pelmevex.zozo.view.layout.EnterEmojiLayout;
import com.pelmevex.zozo.view.layout.EnterLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the emoji fragment's interface so that fragment can reach the same EnterEmojiLayout
 * the screen uses for comment input, through getEnterLayout.
 */
public class L2_TweetVideoDetailActivity extends BaseActivity implements EmojiFragment.IntfEnterEmojiLayout {

    /**
     * Intent extra key under which the caller passes the serialized Post; it is read once in
     * onCreate.
     */
    public static final String EXTRA_TWEET = "tweetObject";
    /**
     * Inflated once by initHead and then reused; the null check there keeps a second call from
     * adding a second header to the list.
     */
    View mListHead;
    private ListView listView;
    private Post tweetObject;
    /**
     * Set true after a successful comment send or delete, like toggle or pin. The title bar back
     * button, onKeyDown and onBackPressed all read it to decide whether to hand the post back as a
     * result.
     */
    private boolean dirty;
    /**
     * Defaults to 0 when the extra is absent; with 0, onClickSend refuses to send unless a local
     * chat room record exists for roomId.
     */
    private int type;
    /**
     * Defaults to 0. Used to look up the local chat room and sent as roomid with comment, like,
     * pin, comment-delete and comment-list requests.
     */
    private long roomId;
    /**
     * Chooses the comment-list mode: 1 sends mode 0, any other value sends mode 1.
     */
    private int pingtai;
    private EnterEmojiLayout mEnterLayout;
    private TextView zantv;
    private TextView zannum;
    private TextView pingte;
    private TextView liuran;
    /**
     * The enter layout's input box, reassigned on every prepareAddComment; it is not the header's
     * body TextView, which is a local with the same name inside initHead.
     */
    private EditText content;
    private Intent intent;
    private ImageView ic_zan;
    /**
     * Comments backing the adapter. A sent comment is inserted at index 0, a deleted one is
     * removed, and refreshComments replaces the whole list only when the server returns at least
     * one entry.
     */
    private ArrayList<Comment2> mData = new ArrayList<>();
    /**
     * Keeps refreshComments from starting a second request while one is pending; cleared at the
     * top of its callback.
     */
    private boolean isLoading = false;
    /**
     * People who liked the post. Only the first entry's name and the list size feed the zantv
     * summary text.
     */
    private ArrayList<Post> listZan = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.l2_activity_tweet_detail);
        intent = getIntent();

        type = intent.getIntExtra("type", 0);
        // May be null if the caller omitted the extra. Only initHead, refreshComments and
        // onClickSend test it for null; the other startup calls read its fields directly.
        tweetObject = (Post) intent.getSerializableExtra(EXTRA_TWEET);
        pingtai = intent.getIntExtra("pingtai", 0);
        roomId = intent.getLongExtra("roomId", 0);
        // Runs before the list is built because the menu choice depends on tweetObject and roomId.
        initTiterBar();

        listView = (ListView) findViewById(R.id.listView);
        // Created before prepareAddComment at startup, which reads its content field and tags it
        // with the reply target.
        mEnterLayout = new EnterEmojiLayout(this, onClickSend, EnterLayout.Type.TextOnly, EnterEmojiLayout.EmojiType.SmallOnly);
        // The header is added before setAdapter, because older ListView releases reject
        // addHeaderView once an adapter is set.
        initHead();
        listView.setAdapter(adapter);
        // Points the input at the post itself without raising the keyboard, so a send before any
        // tap still has a Comment2 tag to read.
        prepareAddComment(tweetObject, false);
        refreshComments();

        // These requests run concurrently and their callbacks may land in any order. sendRequst
        // swaps tweetObject for a new object, so handlers that run after it act on the fresh copy.
        sendRequst();
        sendRequstLiuran();
        sendRequstZanMen();

    }

    /**
     * Sets a back button and one overflow action whose menu depends on role. The room creator gets
     * pin or unpin plus delete, the post author gets delete plus report, and anyone else gets
     * report only. The creator case needs a local chat room record; without one only the author
     * test is made.
     */
    private void initTiterBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftImageResource(R.drawable.title_back);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Returns the post with ACTION 3 only when something changed here; otherwise the
                // caller sees the default cancelled result.
                if (dirty) {
                    Intent intent = new Intent();
                    intent.putExtra("ACTION", 3);
                    intent.putExtra("DATA", tweetObject);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
        titleBar.setTitle(getString(R.string.l2_tweet_detail_title));
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setSubTitleColor(Color.WHITE);
        // A null result means no local room is stored for roomId, which routes to the
        // author-or-other branch at the bottom.
        TChatRoom mChatRoom = MsgMgr.instance(this).queryAChatRoom(roomId);
        if(mChatRoom!=null) {
            long gk = mChatRoom.getCreategk();
            Log.e("[ZOZO]", "GK" + gk);
            // The room creator's key is compared with the logged-in user's key, so the creator
            // sees pin controls even on other people's posts.
            if (gk == Login.instance().globalkey) {
                titleBar.setDividerColor(0xff888888);
                ImageView imagRightText = (ImageView) titleBar.addAction(new TitleBar.ImageAction(R.drawable.ic_action_common) {
                    @Override
                    public void performAction(View view) {
                        // tweetObject is read when the action is tapped, not when the bar is
                        // built. The label follows its type at that moment: 0 offers pin, anything
                        // else offers unpin, matching the mode Stick sends.
                        if (tweetObject.type == 0) {
                            onCreateActionBarMenu(tweetObject, "置顶", "删除");
                        } else {
                            onCreateActionBarMenu(tweetObject, "取消置顶", "删除");
                        }
                    }
                });
            } else {
                // Not the creator, but the author of this post: delete and report are offered.
                if(Login.instance().globalkey == tweetObject.globalkey){
                    titleBar.setDividerColor(0xff888888);
                    ImageView imagRightText2 = (ImageView) titleBar.addAction(new TitleBar.ImageAction(R.drawable.ic_action_common) {
                        @Override
                        public void performAction(View view) {
                            onCreateActionBarMenu2(tweetObject, "删除", "举报");

                        }
                    });
                }else{
                    titleBar.setDividerColor(0xff888888);
                    ImageView imagRightText2 = (ImageView) titleBar.addAction(new TitleBar.ImageAction(R.drawable.ic_action_common) {
                        @Override
                        public void performAction(View view) {
                            onCreateActionBarMenu3(tweetObject, "举报");

                        }
                    });
                }

            }
        }else {
            // No local room record, so only authorship decides between the delete-plus-report menu
            // and the report-only menu.
            if(Login.instance().globalkey == tweetObject.globalkey){
                titleBar.setDividerColor(0xff888888);
                ImageView imagRightText2 = (ImageView) titleBar.addAction(new TitleBar.ImageAction(R.drawable.ic_action_common) {
                    @Override
                    public void performAction(View view) {
                        onCreateActionBarMenu2(tweetObject, "删除", "举报");

                    }
                });
            }else{
                titleBar.setDividerColor(0xff888888);
                ImageView imagRightText2 = (ImageView) titleBar.addAction(new TitleBar.ImageAction(R.drawable.ic_action_common) {
                    @Override
                    public void performAction(View view) {
                        onCreateActionBarMenu3(tweetObject, "举报");

                    }
                });
            }
        }
    }

    /**
     * Consumes the back key. It sets the same result as onBackPressed when dirty and then
     * delegates to it, so a visible video or an open input panel is still handled first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dirty) {
                Intent intent = new Intent();
                intent.putExtra("ACTION", 3);
                intent.putExtra("DATA", tweetObject);
                setResult(RESULT_OK, intent);
            }
            // onBackPressed may only close fullscreen video or the input panel and keep the
            // activity open; the result set above then simply stays pending.
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Inflates the header on first call and binds the post's fields to it. Every call looks the
     * views up again from mListHead, and the zantv, zannum, pingte, liuran and ic_zan fields are
     * captured here for later updates from network callbacks.
     */
    private void initHead() {
        if (mListHead == null) {
            mListHead = mInflater.inflate(R.layout.l2_tweet_videodetail_head, null, false);
            TextView removeBtn = (TextView) mListHead.findViewById(R.id.removebtn);
            // Added as non-selectable so list item clicks ignore it; adapter positions still start
            // at the first comment because ListView offsets for headers itself.
            listView.addHeaderView(mListHead, null, false);
            // This listener survives only when tweetObject is null and binding stops early.
            // Otherwise the branch at the end replaces it for the author or clears it for everyone
            // else.
            removeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(getString(R.string.dlg_title_hint), getString(R.string.tweet_remove_hint), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelAlertDialog();
                            deleteTweet(tweetObject);
                        }
                    }, null, getString(R.string.txt_common_del),
                            getString(R.string.btn_dialog_cancel));
                }
            });
        }
        View tweet = mListHead.findViewById(R.id.TweetItem);
        TextView tileTe = (TextView) mListHead.findViewById(R.id.tileTe);
        ImageView avatar = (ImageView) mListHead.findViewById(R.id.avatar);
        TextView name = (TextView) mListHead.findViewById(R.id.name);
        ImageView renzhen = (ImageView) mListHead.findViewById(R.id.renzhen);
        TextView time = (TextView) mListHead.findViewById(R.id.time);
        TextView content = (TextView) mListHead.findViewById(R.id.content);
        zantv = (TextView) mListHead.findViewById(R.id.zantv);
        zannum = (TextView) mListHead.findViewById(R.id.zannum);
        TextView removeBtn = (TextView) mListHead.findViewById(R.id.removebtn);
        View imagesLayout0 = mListHead.findViewById(R.id.imagesLayout0);
        View imagesLayout1 = mListHead.findViewById(R.id.imagesLayout1);
        View imagesLayout2 = mListHead.findViewById(R.id.imagesLayout2);
        View oneImg = mListHead.findViewById(R.id.oneimg);
        View nine = mListHead.findViewById(R.id.nineimg);
        pingte = (TextView) mListHead.findViewById(R.id.pingte);
        liuran = (TextView) mListHead.findViewById(R.id.liuran);
        ImageView img0 = (ImageView) mListHead.findViewById(R.id.img0);
        ImageView img1 = (ImageView) mListHead.findViewById(R.id.img1);
        ImageView img2 = (ImageView) mListHead.findViewById(R.id.img2);
        ImageView img3 = (ImageView) mListHead.findViewById(R.id.img3);
        ImageView img4 = (ImageView) mListHead.findViewById(R.id.img4);
        ImageView img5 = (ImageView) mListHead.findViewById(R.id.img5);
        ImageView img6 = (ImageView) mListHead.findViewById(R.id.img6);
        ImageView img7 = (ImageView) mListHead.findViewById(R.id.img7);
        ImageView img8 = (ImageView) mListHead.findViewById(R.id.img8);
        ic_zan = (ImageView) mListHead.findViewById(R.id.ic_zan);
        JZVideoPlayer video = (JZVideoPlayer) mListHead.findViewById(R.id.videoplayer);

        View zanbtn = mListHead.findViewById(R.id.zanbtn);
        ImageView commenbtn = (ImageView) mListHead.findViewById(R.id.commentbtn);
        // Long-pressing the body text opens the shared copy dialog.
        content.setOnLongClickListener(DialogCopy.getInstance());

        // Tapping anywhere on the header aims the input at the post and raises the keyboard.
        mListHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareAddComment(tweetObject, true);
            }
        });

        // The field lookups and the header click above still happen, so the header exists but
        // shows only its layout defaults.
        if (tweetObject == null) {
            return;
        }

        tileTe.setText(tweetObject.title);

        // A cached avatar file for the author wins; otherwise the server avatar field is turned
        // into a full path by WebMgr.
        String localPath = MsgMgr.instance(this).getLocalAvatarPath(tweetObject.globalkey);
        String url;
        File file = new File(localPath);
        if (file.exists() && file.isFile()) {
            url = "file://" + localPath;
        } else {
            url = WebMgr.composeAvatarPath(tweetObject.avatar);
        }

        ImageLoader.getInstance().displayImage(url, avatar, ImageLoadTool.optionsAvatar);

        // A positive comment count is shown as a number; zero or less shows the plain comment
        // label instead.
        if (tweetObject.applynum > 0) {
            pingte.setText(tweetObject.applynum + "");
        } else {
            pingte.setText("评论");
        }
        name.setText(tweetObject.name);
        // tpub holds seconds and dayToNow gets milliseconds. If tpub is an int, the long literal
        // stops overflow: 1,700,000,000 × 1000 is far above 2,147,483,647.
        time.setText(Global.dayToNow(tweetObject.tpub * 1000L));
        // Seconds, to compare with the l1end, l2end and l3end expiry times.
        long currentTime = System.currentTimeMillis() / 1000;
        //认证
        if (tweetObject.l1end != 0 && currentTime <= tweetObject.l1end) {
            renzhen.setVisibility(View.VISIBLE);
            renzhen.setImageResource(R.drawable.member_v1);
            name.setTextColor(getResources().getColor(R.color.comentname));
        }
        if (tweetObject.l2end != 0 && currentTime <= tweetObject.l2end) {
            renzhen.setVisibility(View.VISIBLE);
            renzhen.setImageResource(R.drawable.member_v2);
            name.setTextColor(getResources().getColor(R.color.comentname));
        }
        if (tweetObject.l3end != 0 && currentTime <= tweetObject.l3end) {
            renzhen.setVisibility(View.VISIBLE);
            renzhen.setImageResource(R.drawable.member_v3);
            name.setTextColor(getResources().getColor(R.color.comentname));
        }
        // Hidden only when all three ends are in the past. Zero ends count as past, since 0 <
        // currentTime, so a post with all three at 0 shows no badge and a black name.
        if (tweetObject.l1end < currentTime && tweetObject.l2end < currentTime && tweetObject.l3end < currentTime) {
            renzhen.setVisibility(View.GONE);
            name.setTextColor(getResources().getColor(R.color.font_black_10));
        }

        //封装详情正文数据
        String contentText = tweetObject.content.trim().replace("<p>", "<span>")
                .replace("</p>", "</span>");
        // The text is trimmed before the length test, so whitespace-only content hides the view.
        // Paragraph tags are swapped for span tags before Global.changeHyperlinkColor formats it.
        if (contentText.length() > 0) {
            content.setText(Global.changeHyperlinkColor(contentText));
            content.setVisibility(View.VISIBLE);
        } else {
            content.setVisibility(View.GONE);
        }
        // The movement method is set even when the view is hidden, so links work if the text is
        // shown later.
        content.setMovementMethod(LongClickLinkMovementMethod.getInstance(this));

        // A zero like count shows the label in grey; the colour is then set again below from cid.
        if (tweetObject.likenum > 0) {
            zannum.setText(tweetObject.likenum + "");
        } else {
            zannum.setText("赞");
            zannum.setTextColor(getResources().getColor(R.color.font_black_9));
        }

        // cid 1 marks the current user's like, the same value onLike sends to like. It gives a red
        // count and the red icon; any other value gives grey and the plain icon.
        if (tweetObject.cid == 1) {
            zannum.setTextColor(getResources().getColor(R.color.red));
        } else {
            zannum.setTextColor(getResources().getColor(R.color.font_black_9));
        }

        ic_zan.setImageResource(tweetObject.cid == 1 ? R.drawable.ic_hongzan : R.drawable.ic_zan);


        // At least two entries are needed: the first is passed to the player's setUp, and the
        // second is only checked for null. With zero or one entry the player keeps its layout
        // state.
        Log.d("[ZOZO]", "IMAGE COUNT=" + tweetObject.pics.size());
        if (tweetObject.pics.size() > 0) {
            if (tweetObject.pics.size() >= 2) {
                String videoUrl = tweetObject.pics.get(1);
                String firsFrameImageUrl = tweetObject.pics.get(0);
                if (videoUrl != null) {
                    video.setUp(firsFrameImageUrl, 0);
                }
            }

        }

        // Copied into a final local so the listener keeps the author key even if tweetObject is
        // replaced later.
        final long userKey = tweetObject.globalkey;

        View.OnClickListener userInfoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserClicked(userKey);
            }
        };

        avatar.setOnClickListener(userInfoClickListener);
        name.setOnClickListener(userInfoClickListener);

        commenbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommentBtnClicked();
            }
        });

        zanbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLike(tweetObject);

            }
        });
        // Opens the liker list for this post with the author key, post id and type 1.
        zantv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(L2_TweetVideoDetailActivity.this, ZanListActivity.class);
                intent.putExtra("globkey", tweetObject.globalkey);
                intent.putExtra("did", tweetObject.did);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });


        // Only the author sees the remove button, which asks for confirmation before deleteTweet.
        // Other users get it hidden with no listener.
        if (tweetObject.globalkey == Login.instance().globalkey) {
            removeBtn.setVisibility(View.VISIBLE);
            removeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(getString(R.string.dlg_title_hint), getString(R.string.tweet_remove_hint), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelAlertDialog();
                            deleteTweet(tweetObject);
                        }
                    }, null, getString(R.string.txt_common_del),
                            getString(R.string.btn_dialog_cancel));
                }
            });
        } else {
            removeBtn.setVisibility(View.GONE);
            removeBtn.setOnClickListener(null);
        }
    }


    /**
     * Opens the profile screen for the given user key; used by both the header avatar and the
     * name.
     */
    private void onUserClicked(long globalkey) {

        Helper.gotoUserInfo(globalkey, L2_TweetVideoDetailActivity.this, false);

    }

    /**
     * Sends a readdis request for this post with the logged-in key and session.
     */
    private void sendRequstLiuran() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "readdis");//请求类型
        params.put("globalkey", Login.instance().globalkey);//当前登录用户
        params.put("session", Login.instance().websession);//登录帐号的session
        params.put("did", tweetObject.did);//帖子id
        Log.e("[ZOZO]", "sendRequstLiuran请求详情params;" + params.toString());
        WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {

            @Override
            public void parseJson(JSONObject json, int responseCode) {
                if (responseCode == 0) {
                    Log.e("[ZOZO]", "sendRequstLiuran请求详情json----->tweet;" + json);

                    json.optInt("status");
                    json.optJSONArray("data");
                }


            }

            @Override
            public void done() {

            }
        });
    }

    /**
     * Fetches the post detail through the zipped request. On status 1 it replaces tweetObject with
     * a new Post parsed from the first data entry. The header is not bound again, so only the
     * read-count text shows the new object, while later likes, comments, menus and results all use
     * it.
     */
    private void sendRequst() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "disxq");//请求类型
        params.put("globalkey", Login.instance().globalkey);//当前登录用户
        params.put("session", Login.instance().websession);//登录帐号的session
        params.put("did", tweetObject.did);//帖子id
        Log.e("[ZOZO]", "请求详情params;" + params.toString());
        WebMgr.instance().request_RoomDiscuWithZip(params, new WebMgrCompletion() {

            @Override
            public void parseJson(JSONObject json, int responseCode) {
                if (responseCode == 0) {
                    Log.e("[ZOZO]", "请求详情json----->tweet;" + json);

                    int status = json.optInt("status");
                    JSONArray dataArray = json.optJSONArray("data");
                    if (status == 1) {
                        JSONObject dataObject = dataArray.optJSONObject(0);
                        tweetObject = new Post();
                        tweetObject.fromJson(dataObject);
                        // A read count of zero leaves liuran with whatever text the layout gives
                        // it.
                        if (tweetObject.readnum > 0) {
                            liuran.setText(tweetObject.readnum + "人浏览");

                        }

                    }
                }


            }

            @Override
            public void done() {

            }
        });
    }

    /**
     * Loads the people who liked the post and builds the zantv summary. The list is cleared before
     * the request so a repeated call does not add duplicates. With one liker the text is the name
     * plus the single-liker phrase; with more it uses the "..等人" form. Either form picks 你的 when
     * the viewer wrote the post and 他的 otherwise.
     */
    private void sendRequstZanMen() {
        listZan.clear();
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "clickxqlist");//请求类型
        params.put("globalkey", Login.instance().globalkey);//当前登录用户
        params.put("session", Login.instance().websession);//登录帐号的session
        params.put("did", tweetObject.did);//帖子id
        Log.e("[ZOZO]", "sendRequstZanMen请求详情params;" + params.toString());
        WebMgr.instance().request_RoomDiscuWithZip(params, new WebMgrCompletion() {

            @Override
            public void parseJson(JSONObject json, int responseCode) {
                if (responseCode == 0) {
                    Log.e("[ZOZO]", "sendRequstZanMen请求详情json----->tweet;" + json);

                    int status = json.optInt("status");
                    JSONArray dataArray = json.optJSONArray("data");
                    if (status == 1) {
                        Log.e("[ZOZO]", "dataArray.size" + (dataArray == null ? 0 : dataArray.length()));

                        // A null or empty data array hides the summary line.
                        if (!(dataArray == null) && dataArray.length() > 0) {
                            if (dataArray != null) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject object = dataArray.optJSONObject(i);
                                    if (object != null) {
                                        Post nTweet = new Post();
                                        nTweet.fromJson(object);
                                        listZan.add(nTweet);
                                    }
                                }
                                // Null entries are skipped, so the list can still be empty after a
                                // non-empty array; in that case the summary is hidden. Example:
                                // two likers A and B on the viewer's own post give "A..等人赞了你的动态".
                                if (listZan.size() > 0) {
                                    String ldname = listZan.get(0).name;
                                    zantv.setVisibility(View.VISIBLE);

                                    if (listZan.size() == 1) {
                                        Log.e("[ZOZO]", "tweetObject.globalkey" + tweetObject.globalkey);
                                        if (tweetObject.globalkey == Login.instance().globalkey) {
                                            zantv.setText(ldname + "赞了你的动态");
                                        } else {
                                            zantv.setText(ldname + "赞了他的动态");
                                        }

                                    } else {
                                        if (tweetObject.globalkey == Login.instance().globalkey) {
                                            zantv.setText(ldname + "..等人赞了你的动态");
                                        } else {
                                            zantv.setText(ldname + "..等人赞了他的动态");
                                        }

                                    }
                                } else {
                                    zantv.setVisibility(View.GONE);
                                }

                            }

                        } else {
                            zantv.setVisibility(View.GONE);
                        }


                    }
                }


            }

            @Override
            public void done() {

            }
        });
    }

    /**
     * Same as tapping the header: aim the input at the post and raise the keyboard.
     */
    private void doCommentBtnClicked() {
        prepareAddComment(tweetObject, true);
    }

    /**
     * Deletes the post on the server. Status 1 returns ACTION 3 with the post and finishes,
     * whether or not dirty is set. A non-zero response code or any other status only shows the
     * removal-failed toast. Reached from the header remove button after confirmation and directly
     * from the action sheets.
     */
    public void deleteTweet(final Post tweet) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "deldiscuz");//删除论坛主题
        params.put("globalkey", Login.instance().globalkey);//当前登录用户
        params.put("session", Login.instance().websession);//当前登录用户的session
        params.put("did", tweet.did);//话题id

        WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int responseCode) {
                if (responseCode == 0) {
                    int status = json.optInt("status");
                    if (status == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("ACTION", 3);
                        intent.putExtra("DATA", tweetObject);
                        setResult(RESULT_OK, intent);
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

    /**
     * Deletes one comment by its aid within this post and room. On status 1 it removes the comment
     * from mData and lowers the post's comments field, held at 0. It also lowers applynum through
     * reducePinNumble, refreshes the rows and marks dirty. A failure only shows a toast.
     */
    private void deleteComment(final Comment2 comment) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "delapply");//删除评论
        params.put("globalkey", Login.instance().globalkey);//当前登录用户
        params.put("session", Login.instance().websession);//当前登录用户的session
        params.put("did", tweetObject.did);//话题id
        params.put("roomid", roomId);//聊天室id
        params.put("aid", comment.aid);//评论id

        WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int responseCode) {
                if (responseCode == 0) {
                    int status = json.optInt("status");
                    if (status == 1) {
                        // remove(Object) matches by equals, so the instance the row was bound to
                        // is the one taken out.
                        mData.remove(comment);
                        tweetObject.comments--;
                        if (tweetObject.comments < 0) {
                            tweetObject.comments = 0;
                        }
                        adapter.notifyDataSetChanged();
                        reducePinNumble();
                        dirty = true;
                    } else {
                        showMiddleToast(R.string.tweet_remove_comment_failed);
                    }
                } else {
                    showMiddleToast(R.string.tweet_remove_comment_failed);
                }
            }

            @Override
            public void done() {

            }
        });
    }

    /**
     * Lowers applynum by one with no lower limit and rebuilds the label. From 1 the value becomes
     * 0, which shows the comment label rather than a number; any value at or below zero does the
     * same.
     */
    private void reducePinNumble() {
        tweetObject.applynum--;
        if (tweetObject.applynum > 0) {
            pingte.setText(tweetObject.applynum + "");
        } else {
            pingte.setText("评论");
        }
    }

    /**
     * Releases every video player so playback does not continue while the screen is not in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        JZVideoPlayer.releaseAllVideos();
    }

    /**
     * Stores the reply target as a Comment2 in the input's tag, which onClickSend later reads for
     * the post id and the @ prefix. A Comment2 target gets a reply hint with its owner's name. A
     * Post is wrapped in a new Comment2 with the post-comment hint. Any other object leaves last
     * null and the tag as it was.
     */
    void prepareAddComment(Object object, boolean doShowSoftKeyboard) {
        Comment2 last = null;
        // Taken from the enter layout each time so the field always points at the live input box.
        content = mEnterLayout.content;
        if (object instanceof Comment2) {
            last = (Comment2) object;
            content.setHint("回复 " + last.owner.name);
            content.setTag(last);
        } else if (object instanceof Post) {
            last = new Comment2((Post)object);
            content.setHint("评论动态");
            content.setTag(last);
        }
        mEnterLayout.restoreLoad(last);
        // Focus is requested before the keyboard pops so the keyboard attaches to this input.
        if (doShowSoftKeyboard) {
            content.requestFocus();
            Global.popSoftkeyboard(this, content, true);
        }
    }

    /**
     * Each step consumes back on its own. A fullscreen video exits first, then an open input panel
     * closes, and only then is the result set when dirty and the activity closed.
     */
    @Override
    public void onBackPressed() {
        if (JZVideoPlayer.backPress()) {
            return;
        }
        if (mEnterLayout.isEnterPanelShowing()) {
            mEnterLayout.closeEnterPanel();
            return;
        }
        if (dirty) {
            Intent intent = new Intent();
            intent.putExtra("ACTION", 3);
            intent.putExtra("DATA", tweetObject);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    /**
     * Sends the typed comment for the target held in the input's tag. It first needs a loaded post
     * and, when type is 0, a local chat room record. Empty trimmed text is dropped silently. The
     * progress bar shows before the request and is hidden first thing in the callback.
     */
    View.OnClickListener onClickSend = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (tweetObject == null) {
                showButtomToast(R.string.tweet_load_failed);
                return;
            }
            if (type == 0) {
                TChatRoom GK = MsgMgr.instance(L2_TweetVideoDetailActivity.this).queryAChatRoom(roomId);
                if (GK == null) {
                    showMiddleToast("你还不是该群里的成员，不能发布评论");
                    return;
                }
            }
            String conentStr = mEnterLayout.getContent().trim();
            if (conentStr.length() == 0) {
                return;
            }
            showProgressBar(true);

            // Set by prepareAddComment; did comes from the target, so a reply to a comment is
            // posted under that comment's did.
            Comment2 viewTag = (Comment2) mEnterLayout.content.getTag();
            long did = viewTag.did;
            conentStr = EmojiMapUtil.unicode2emoji(conentStr);
            Log.d("[ZOZO]", "commentObject.pid" + viewTag.aid
                    + "commentObject.owner" + viewTag.owner
            );
            // Only an existing comment with a positive aid and an owner gets the @ prefix.
            // Replying with "ok" to a comment whose owner name is N sends "@N ok", while a comment
            // on the post sends "ok" unchanged.
            if (viewTag.owner != null && viewTag.aid > 0) {
                conentStr = "@" + viewTag.owner.name + " " + conentStr;
            }

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("type", "applydis");//评论论坛话题
            params.put("globalkey", Login.instance().globalkey);//当前登录用户
            params.put("session", Login.instance().websession);//当前登录用户的session
            params.put("did", did);//话题id
            params.put("content", conentStr);//已编码后的内容
            params.put("roomid", roomId);//聊天室id
            Log.d("[ZOZO]", "params" + params);
            WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
                @Override
                public void parseJson(JSONObject json, int responseCode) {
                    showProgressBar(false);
                    if (responseCode == 0) {
                        int status = json.optInt("status");
                        Log.d("[ZOZO]", "json" + json);
                        if (status == 1) {
                            // This endpoint returns the new comment as a single object in data,
                            // not an array as the list endpoints do.
                            JSONObject dataArray = json.optJSONObject("data");

                            if (dataArray != null) {
                                Comment2 newComment = new Comment2();

                                newComment.fromJson(dataArray);
                                Log.d("[ZOZO]", "comment" + newComment.owner.globalkey
                                        + " avatar;" + newComment.owner.avatar);


                                if (tweetObject != null) {
                                    // The comment is added to the post before the label below is
                                    // rebuilt from tweetObject.applynum.
                                    tweetObject.addNewComment(newComment);
                                }
                                // Index 0 puts the new comment at the top of the list.
                                mData.add(0, newComment);
                                adapter.notifyDataSetChanged();
                                if (tweetObject.applynum > 0) {
                                    pingte.setText(tweetObject.applynum + "");
                                } else {
                                    pingte.setText("评论");
                                }
                                mEnterLayout.clearContent();
                                mEnterLayout.restoreDelete(newComment);
                                mEnterLayout.hideKeyboard();
                                showMiddleToast(R.string.tweet_comment_ok);
                                // After any send the target goes back to the post, so the next
                                // send is a top-level comment even if this one was a reply.
                                content.setHint("评论");
                                content.setTag(new Comment2(tweetObject));
                                dirty = true;
                            }
                        } else if (status == WebConst.Error_sensitive_words) {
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

    /**
     * Tapping one's own comment asks to delete it; tapping anyone else's aims the input at that
     * comment as a reply and raises the keyboard.
     */
    private void doCommentClicked(final Comment2 comment) {

        if (comment.owner.globalkey == Login.instance().globalkey) {
            showDialog(getString(R.string.tweet_tweet), getString(R.string.tweet_remove_comment_hint), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request is started before the dialog is dismissed; its result arrives
                    // later through deleteComment's callback.
                    deleteComment(comment);
                    cancelAlertDialog();
                }
            });
        } else {
            prepareAddComment(comment, true);
        }
    }

    /**
     * Loads the comment list for this post, starting from lastid 0. Only a successful reply with
     * at least one entry replaces mData. An empty, failed or non-1 reply keeps the current rows.
     * The isLoading flag and the progress bar are reset in the callback whatever the result.
     */
    private void refreshComments() {

        if (isLoading || tweetObject == null) {
            return;
        }

        isLoading = true;

        showProgressBar(true);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "applylist");  //评论列表
        params.put("globalkey", Login.instance().globalkey);  //当前登录用户
        params.put("session", Login.instance().websession);  //当前登录用户的session
        params.put("roomid", roomId);  //聊天室id
        params.put("lastid", 0);  //最后一条评论ID
        params.put("did", tweetObject.did);
        // pingtai 1 maps to mode 0, and every other value, including the default 0, maps to mode
        // 1.
        if (pingtai == 1) {
            params.put("mode", 0);
        } else {
            params.put("mode", 1);
        }
        Log.d("[ZOZO]", "refreshComments params=" + params);
        WebMgr.instance().request_roomdiscuz(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int responseCode) {
                isLoading = false;
                showProgressBar(false);

                if (responseCode == 0) {
                    int status = json.optInt("status");
                    Log.d("[ZOZO]", "refreshComments json=" + json);
                    if (status == 1) {
                        JSONArray dataArray = json.optJSONArray("data");
                        Log.d("[ZOZO]", "new tweetObject count=" + (dataArray == null ? 0 : dataArray.length()));
                        if (dataArray != null && dataArray.length() > 0) {
                            mData.clear();
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject object = dataArray.optJSONObject(i);
                                if (object != null) {
                                    Comment2 nTweet = new Comment2();
                                    nTweet.fromJson(object);
                                    mData.add(nTweet);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void done() {

            }
        });
    }

    /**
     * Toggles the like. cid 0 sends cid "1" to like, and any other value sends "0" to unlike. Only
     * after status 1 are the local cid, likenum and listZan changed, and dirty set. The count,
     * colour and icon are then rebuilt from tweetObject whether the call worked or not, so a
     * failure leaves the previous state on screen.
     */
    public void onLike(final Post tweet) {
        HashMap<String, Object> params = new HashMap<String, Object>();

        if (tweet.cid == 0) {//赞
            params.put("cid", "1");//帖子状态 1赞 0 取消赞
        } else {//取消赞
            params.put("cid", "0");//帖子状态 1赞 0 取消赞
        }
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("did", tweet.did);
        params.put("type", "clicklike");
        params.put("roomid", roomId);
        Log.d("[ZOZO]", "params = " + params);
        WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int responseCode) {
                boolean succ = false;

                if (responseCode == 0) {
                    Log.d("[ZOZO]", "json = " + json);
                    int status = json.optInt("status");
                    if (status == 1) {
                        succ = true;
                        dirty = true;
                    }
                }

                if (succ) {
                    if (tweet.cid == 0) {
                        tweetObject.cid = 1;
                        tweetObject.likenum = tweetObject.likenum + 1;

                        // A Post carrying only the current user's name stands in for the new
                        // liker, so the summary leads with the viewer without reloading the liker
                        // list.
                        Post ntweetObject2 = new Post();
                        ntweetObject2.name = Login.instance().curLoginUser.name;
                        listZan.add(0, ntweetObject2);
                        if (listZan.size() > 0) {
                            String ldname = listZan.get(0).name;

                            zantv.setVisibility(View.VISIBLE);

                            if (listZan.size() == 1) {
                                Log.e("[ZOZO]", "tweetObject.globalkey" + tweetObject.globalkey);
                                if (tweetObject.globalkey == Login.instance().globalkey) {
                                    zantv.setText(ldname + "赞了你的动态");
                                } else {
                                    zantv.setText(ldname + "赞了他的动态");
                                }

                            } else {
                                if (tweetObject.globalkey == Login.instance().globalkey) {
                                    zantv.setText(ldname + "..等人赞了你的动态");
                                } else {
                                    zantv.setText(ldname + "..等人赞了他的动态");
                                }

                            }
                        } else {
                            zantv.setVisibility(View.GONE);
                        }
                    } else if (tweet.cid == 1) {
                        tweetObject.cid = 0;
                        tweetObject.likenum = tweetObject.likenum - 1;
                        // When the count falls to zero the summary is hidden without looking at
                        // listZan.
                        if (tweetObject.likenum > 0) {
                            String mydetail = Login.instance().curLoginUser.name;
                            // The first entry is removed only when its name ends with the current
                            // user's name. Example: with likers [viewer, A] on someone else's
                            // post, unliking leaves [A] and the text "A赞了他的动态".
                            if (!listZan.isEmpty() && listZan.get(0).name.endsWith(mydetail)) {

                                listZan.remove(0);
                            }
                            if (listZan.size() > 0) {
                                String ldname = listZan.get(0).name;
                                zantv.setVisibility(View.VISIBLE);

                                if (listZan.size() == 1) {
                                    Log.e("[ZOZO]", "tweetObject.globalkey" + tweetObject.globalkey);
                                    if (tweetObject.globalkey == Login.instance().globalkey) {
                                        zantv.setText(ldname + "赞了你的动态");
                                    } else {
                                        zantv.setText(ldname + "赞了他的动态");
                                    }

                                } else {
                                    if (tweetObject.globalkey == Login.instance().globalkey) {
                                        zantv.setText(ldname + "..等人赞了你的动态");
                                    } else {
                                        zantv.setText(ldname + "..等人赞了他的动态");
                                    }

                                }
                            } else {
                                zantv.setVisibility(View.GONE);
                            }
                        } else {
                            zantv.setVisibility(View.GONE);
                        }

                    }
                } else {
                    showMiddleToast(R.string.tweet_like_failed);
                }
                // Runs for success and failure alike; the grey colour set here for zero likes is
                // then overwritten by the cid-based colour below.
                if (tweetObject.likenum > 0) {
                    zannum.setText(tweetObject.likenum + "");
                } else {
                    zannum.setText("赞");
                    zannum.setTextColor(getResources().getColor(R.color.font_black_9));
                }

                ic_zan.setImageResource(tweetObject.cid == 1 ? R.drawable.ic_hongzan : R.drawable.ic_zan);

                if (tweetObject.cid == 1) {
                    zannum.setTextColor(getResources().getColor(R.color.red));
                } else {
                    zannum.setTextColor(getResources().getColor(R.color.font_black_9));
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void done() {

            }
        });
    }

    /**
     * Builds one row per comment in mData, recycling row views through a ViewHolder kept in the
     * view's tag. Positions count from the first comment, since ListView offsets for the header
     * itself.
     */
    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just its position, so ids change whenever a comment is inserted or
            // removed above a row.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row is inflated only when there is no recycled view; otherwise the holder
            // stored in the tag gives back its child views.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.comment_item, parent, false);
                holder = new ViewHolder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Comment2 comment = mData.get(position);

            // A cached avatar file is preferred. Otherwise owner.avatar is passed to the loader as
            // it is, without the path composing used for the header avatar.
            String localPath = MsgMgr.instance(L2_TweetVideoDetailActivity.this).getLocalAvatarPath(comment.owner.globalkey);
            String url;
            File file = new File(localPath);
            if (file.exists() && file.isFile()) {
                url = "file://" + localPath;
            } else {
                url = comment.owner.avatar;
            }
            ImageLoader.getInstance().displayImage(url, holder.avatar, ImageLoadTool.optionsAvatar);

            holder.name.setText(comment.owner.name);
            // The comment time is in seconds like tpub, so it is scaled the same way before
            // dayToNow.
            holder.time.setText(Global.dayToNow(comment.time * 1000L));
            String contentText = comment.content.trim().replace("<p>", "<span>").replace("</p>", "</span>");
            if (contentText.length() > 0) {
                holder.content.setText(Global.changeHyperlinkColor(contentText));
                holder.content.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE, not GONE, keeps the row's height when a comment has no text, unlike
                // the header body.
                holder.content.setVisibility(View.INVISIBLE);
            }
            // Listeners are set on every bind so a recycled row acts on the comment now shown in
            // it, not the one it first held.
            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doCommentClicked(comment);
                }
            });
            holder.content.setOnLongClickListener(DialogCopy.getInstance());
            final long globalkey = comment.owner.globalkey;
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helper.gotoUserInfo(globalkey, L2_TweetVideoDetailActivity.this, false);
                }
            });
            // A tap anywhere in the row behaves like a tap on its text: delete your own comment,
            // or reply to someone else's.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doCommentClicked(comment);
                }
            });

            return convertView;
        }
    };

    /**
     * Caches the four child views of one comment row so getView skips repeated findViewById calls
     * on recycled rows.
     */
    static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView time;
        TextView content;
    }

    /**
     * Creator menu. The first button pins or unpins through Stick, and the second deletes the post
     * directly, without the confirmation the header remove button shows.
     */
    public void onCreateActionBarMenu(final Post tweetObject, String... titles) {
        ActionSheet.Builder builder = ActionSheet.createBuilder(this, getSupportFragmentManager());
        builder.setCancelableOnTouchOutside(true);
        builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
        builder.setOtherButtonTitles(titles);
        builder.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                if (index == 0) {
                    Stick(tweetObject);
                } else if (index == 1) {
                    deleteTweet(tweetObject);
                }
            }
        });
        builder.show();
    }

    /**
     * Author menu. The first button deletes the post; the second opens the report screen with
     * report type 1 and the id and author key of the activity's current tweetObject field, not the
     * parameter.
     */
    public void onCreateActionBarMenu2(final Post tweetObject, String... titles) {
        ActionSheet.Builder builder = ActionSheet.createBuilder(this, getSupportFragmentManager());
        builder.setCancelableOnTouchOutside(true);
        builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
        builder.setOtherButtonTitles(titles);
        builder.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                if (index == 0) {
                    deleteTweet(tweetObject);
                } else if (index == 1) {

                    Intent intent = new Intent(L2_TweetVideoDetailActivity.this, ReportIllegalActivity.class);
                    intent.putExtra("reporttype", 1);
                    intent.putExtra("postid", L2_TweetVideoDetailActivity.this.tweetObject.did);
                    intent.putExtra("globalkey", L2_TweetVideoDetailActivity.this.tweetObject.globalkey);
                    startActivity(intent);
                }
            }
        });
        builder.show();
    }

    /**
     * Report-only menu. Any button index opens the report screen, since it is built with a single
     * title.
     */
    public void onCreateActionBarMenu3(final Post tweetObject, String... titles) {
        ActionSheet.Builder builder = ActionSheet.createBuilder(this, getSupportFragmentManager());
        builder.setCancelableOnTouchOutside(true);
        builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
        builder.setOtherButtonTitles(titles);
        builder.setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                Intent intent = new Intent(L2_TweetVideoDetailActivity.this, ReportIllegalActivity.class);
                intent.putExtra("reporttype", 1);
                intent.putExtra("postid", tweetObject.did);
                intent.putExtra("globalkey", tweetObject.globalkey);
                startActivity(intent);
            }
        });
        builder.show();
    }

    /**
     * Pins or unpins the post in this room: type 0 sends mode 1 and any other type sends mode 2.
     * Status 1 only sets dirty so the caller is told on exit; any failure shows a toast.
     */
    public void Stick(final Post tweet) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "topdiscuz");//置顶论坛主题
        params.put("globalkey", Login.instance().globalkey);//当前登录用户
        params.put("session", Login.instance().websession);//当前登录用户的session
        params.put("did", tweet.did);//话题id
        params.put("roomid", roomId);//聊天室id
        if (tweet.type == 0) {//置顶
            params.put("mode", 1);
        } else {
            params.put("mode", 2);
        }
        Log.e("[ZOZO]", "PARAMD" + params.toString());
        WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int responseCode) {
                if (responseCode == 0) {
                    Log.e("[ZOZO]", "json" + json.toString());
                    int status = json.optInt("status");
                    if (status == 1) {
                        dirty = true;
                    } else {
                        showMiddleToast("置顶失败");
                    }
                } else {
                    showMiddleToast("置顶失败");
                }
            }

            @Override
            public void done() {

            }
        });
    }


    /**
     * Called through the emoji fragment's interface to reach the input layout that emoji should go
     * into.
     */
    @Override
    public EnterLayout getEnterLayout() {
        return mEnterLayout;
    }
}
