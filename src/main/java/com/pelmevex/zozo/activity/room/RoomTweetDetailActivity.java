/*
 * Shows one room dynamic as a list header with its comments below, and lets the user like it,
 * comment on it, reply to comments, delete their own comments, delete the dynamic if it is theirs,
 * or report it. onCreate reads the dynamic and room id from the Intent, builds the header through
 * initHead, points the comment editor at the dynamic and starts refreshComments. Each server
 * action goes through WebMgr with the current login key and session, and its callback updates the
 * shared tweetObject counters, mData and the header info text. The dirty flag collects successful
 * changes, so that onBackPressed can hand the updated dynamic back to the caller.
 */
package com.pelmevex.zozo.activity.room;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.ReportIllegalActivity;
import com.pelmevex.zozo.common.ClickSmallImage;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.common.LongClickLinkMovementMethod;
import com.pelmevex.zozo.dialog.DialogCopy;
import com.pelmevex.zozo.fragment.EmojiFragment;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Comment;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.RoomDynamic;
import com.pelmevex.zozo.support.EmojiMapUtil;
import com.pelmevex.zozo.support.TweetLikeAnimation;
import com.pelmevex.zozo.view.layout.EnterEmojiLayout;
import com.pelmevex.zozo.view.layout.EnterLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so a pull-to-refresh reloads the comments, and IntfEnterEmojiLayout
 * so the emoji fragment can reach the editor through getEnterLayout.
 */
public class RoomTweetDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, EmojiFragment.IntfEnterEmojiLayout {
    public static final String EXTRA_TWEET = "tweetObject";
    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Comments shown under the header, newest first after a send; the adapter reads this list and
     * callbacks change it on the main thread, always followed by notifyDataSetChanged.
     */
    private ArrayList<Comment> mData = new ArrayList<Comment>();
    private RoomDynamic tweetObject;
    private Comment commentObject;
    /**
     * Set before a comment list request and cleared in its parseJson, so a pull-to-refresh during
     * a load starts no second request.
     */
    private boolean isLoading = false;
    /**
     * Becomes true after a like, a comment or a comment deletion succeeds; onBackPressed then
     * returns ACTION 3 with the changed dynamic.
     */
    private boolean dirty;
    /**
     * Header view, inflated once and reused by initHead and refreshHeadCommentInfo; null until
     * initHead runs.
     */
    View mListHead;
    private EnterEmojiLayout mEnterLayout;
    /**
     * Side length in pixels of each square thumbnail, three to a row.
     */
    private int mPxImageWidth;
    /**
     * Room id from the Intent, 0 when the extra is missing; it is sent with the like, comment,
     * list and comment deletion requests.
     */
    private long roomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tweet_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("群动态");

        // Subtracts 24 + 6 dp of margins from the screen width in dp before converting, then
        // splits the result into three; with sWidthDp 360 the converted width is 330 dp, and each
        // thumbnail gets a third of its pixels.
        mPxImageWidth = Global.dpToPx(ZozoApp.sWidthDp - 24 - 6) / 3;

        Intent intent = getIntent();
        tweetObject = (RoomDynamic) intent.getSerializableExtra(EXTRA_TWEET);
        // Only a serialized RoomDynamic is read from EXTRA_TWEET; if it is missing, tweetObject
        // stays null, initHead fills nothing and refreshComments returns at once.
        roomId = intent.getLongExtra("roomId", 0);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        listView = (ListView) findViewById(R.id.listView);
        mEnterLayout = new EnterEmojiLayout(this, onClickSend, EnterLayout.Type.TextOnly, EnterEmojiLayout.EmojiType.SmallOnly);

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);

        // The header is added before setAdapter, which older ListView versions require for header
        // views.
        initHead();
        listView.setAdapter(adapter);

        // Tags the editor with a Comment built from the dynamic before anything can be sent, so
        // onClickSend always finds a reply target; the keyboard stays closed here.
        prepareAddComment(tweetObject, false);
        refreshComments();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tweet_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // The overflow action offers a single report button; index is not checked because it is
        // the only other button.
        if (id == R.id.action_tweet) {
            ActionSheet
                    .createBuilder(this, getSupportFragmentManager())
                    .setCancelButtonTitle(
                            getString(R.string.btn_dialog_cancel))
                    .setOtherButtonTitles(
                            getString(R.string.tweet_illegal_report))
                    .setCancelableOnTouchOutside(true)
                    .setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet,
                                                       int index) {
                            Intent intent = new Intent(
                                    RoomTweetDetailActivity.this,
                                    ReportIllegalActivity.class);
                            // Report type 1 and the dynamic's did and globalkey are passed to the
                            // report screen.
                            intent.putExtra("reporttype", 1);
                            intent.putExtra("postid", tweetObject.did);
                            intent.putExtra("globalkey", tweetObject.globalkey);
                            startActivity(intent);
                        }

                        @Override
                        public void onDismiss(ActionSheet actionSheet,
                                              boolean isCancel) {
                        }
                    }).show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A first back press only closes an open emoji or text panel; a later press leaves the
        // screen.
        if (mEnterLayout.isEnterPanelShowing()) {
            mEnterLayout.closeEnterPanel();
            return;
        }

        // The result is set only when something changed, so the caller gets RESULT_OK with ACTION
        // 3 and the whole dynamic, and otherwise the default result.
        if (dirty) {
            Intent intent = new Intent();
            intent.putExtra("ACTION", 3);
            intent.putExtra("DATA", tweetObject);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onRefresh() {
        refreshComments();
    }

    /**
     * Fills the header from tweetObject and wires its buttons; the like button's handler changes
     * tweetObject.cid and likenum locally before doLike confirms them, and doLike's failure path
     * reverses them.
     */
    private void initHead() {
        // Guards against adding a second header if this is called again; the views below are
        // looked up again on each call.
        if (mListHead == null) {
            mListHead = mInflater.inflate(R.layout.tweet_detail_head2, null, false);
            listView.addHeaderView(mListHead, null, false);
        }
        final View tweetGood = mListHead.findViewById(R.id.tweetGood);
        ImageView avatar = (ImageView) mListHead.findViewById(R.id.avatar);
        TextView name = (TextView) mListHead.findViewById(R.id.name);
        TextView time = (TextView) mListHead.findViewById(R.id.time);
        TextView content = (TextView) mListHead.findViewById(R.id.content);
        final TextView info = (TextView) mListHead.findViewById(R.id.info);

        final ImageView likeBtn = (ImageView) mListHead.findViewById(R.id.likeBtn);
        ImageView commentBtn = (ImageView) mListHead.findViewById(R.id.commentBtn);
        TextView deleteBtn = (TextView) mListHead.findViewById(R.id.deleteBtn);

        View imagesLayout0 = mListHead.findViewById(R.id.imagesLayout0);
        View imagesLayout1 = mListHead.findViewById(R.id.imagesLayout1);
        ImageView image0 = (ImageView) mListHead.findViewById(R.id.image0);
        ImageView image1 = (ImageView) mListHead.findViewById(R.id.image1);
        ImageView image2 = (ImageView) mListHead.findViewById(R.id.image2);
        ImageView image3 = (ImageView) mListHead.findViewById(R.id.image3);
        ImageView image4 = (ImageView) mListHead.findViewById(R.id.image4);
        ImageView image5 = (ImageView) mListHead.findViewById(R.id.image5);

        content.setOnLongClickListener(DialogCopy.getInstance());

        mListHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示评论面板
                prepareAddComment(tweetObject, true);
            }
        });

        // Without a dynamic the header keeps its layout defaults and gets no button handlers.
        if (tweetObject != null) {
            String pathAvatar = MsgMgr.instance(RoomTweetDetailActivity.this).getLocalAvatarPath(tweetObject.globalkey);
            String uriAvatar;
            File flAvatar = new File(pathAvatar);
            // A cached avatar file on local storage is preferred and loaded as a file URI;
            // otherwise the dynamic's own avatar URL is used.
            if (flAvatar.exists() && flAvatar.isFile()) {
                uriAvatar = "file://" + pathAvatar;
            } else {
                uriAvatar = tweetObject.avatar;
            }
            ImageLoader.getInstance().displayImage(uriAvatar, avatar, ImageLoadTool.optionsAvatar);
            name.setText(tweetObject.name);
            time.setText(Global.dayToNow(tweetObject.time * 1000L));

            // Text that is only whitespace hides the content view with GONE, so it takes no space
            // in the header.
            String trim = tweetObject.content.trim();
            if (trim.length() > 0) {
                content.setText(Global.changeHyperlinkColor(trim));
                content.setVisibility(View.VISIBLE);
            } else {
                content.setVisibility(View.GONE);
            }
            content.setMovementMethod(LongClickLinkMovementMethod.getInstance(this));
            // Builds the summary from the two counters, leaving out any counter that is 0;
            // applynum 3 and likenum 5 give "3评论  5点赞", while applynum 0 and likenum 5 give "
            // 5点赞" with the two leading spaces.
            String infoText = "";
            if (tweetObject.applynum > 0) {
                infoText = tweetObject.applynum + "评论";
            }
            if (tweetObject.likenum > 0) {
                infoText = infoText + "  " + tweetObject.likenum + "点赞";
            }
            info.setText(infoText);

            // The delete button stays INVISIBLE rather than GONE for others' dynamics, so the
            // header layout does not shift.
            boolean mine = tweetObject.globalkey == Login.instance().globalkey;
            if (mine) {
                deleteBtn.setVisibility(View.VISIBLE);
            } else {
                deleteBtn.setVisibility(View.INVISIBLE);
            }

            likeBtn.setImageResource(tweetObject.cid == 1 ? R.drawable.tweet_btn_liked
                    : R.drawable.tweet_btn_like);

            // Full picture paths for every URL are built for the image viewer, so a tap on any
            // thumbnail can page through all pictures, including any past the sixth.
            final ArrayList<String> allUrls;
            if (tweetObject.urls != null && tweetObject.urls.size() > 0) {
                allUrls = new ArrayList<String>(tweetObject.urls.size());
                for (int i = 0; i < tweetObject.urls.size(); i++) {
                    String path = WebMgr.instance().composeRoomPicPath(tweetObject.urls.get(i));
                    allUrls.add(path);
                }
            } else {
                allUrls = null;
            }

            // Six slots in two rows of three; each slot below the picture count loads its picture,
            // gets a click param carrying its own index and is forced to mPxImageWidth square.
            ImageView imageArray[] = {image0, image1, image2, image3, image4, image5};
            int length = tweetObject.urls != null && tweetObject.urls.size() > 0 ? tweetObject.urls.size() : 0;
            for (int i = 0; i < 6; i++) {
                // Slots past the picture count become INVISIBLE, keeping the grid aligned; with 4
                // pictures, slots 0 to 3 show and slots 4 and 5 are blank.
                if (i < length) {
                    String url = WebMgr.instance().composeRoomPicPath(tweetObject.urls.get(i));
                    ImageLoader.getInstance().displayImage(url, imageArray[i], ImageLoadTool.optionsImage);
                    ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(allUrls, i, false);
                    imageArray[i].setTag(param);
                    ClickSmallImage clickListener = new ClickSmallImage(this);
                    imageArray[i].setOnClickListener(clickListener);
                    ViewGroup.LayoutParams params = imageArray[i].getLayoutParams();
                    params.width = mPxImageWidth;
                    params.height = mPxImageWidth;
                    imageArray[i].setVisibility(View.VISIBLE);
                } else {
                    imageArray[i].setVisibility(View.INVISIBLE);
                }
            }

            // The first row shows when there is at least one picture; with 4 pictures both rows
            // show, and with 3 only the first.
            if (tweetObject.urls != null && tweetObject.urls.size() > 0) {
                imagesLayout0.setVisibility(View.VISIBLE);
            } else {
                imagesLayout0.setVisibility(View.GONE);
            }
            // The second row appears only when there are more than three pictures.
            if (tweetObject.urls != null && tweetObject.urls.size() > 3) {
                imagesLayout1.setVisibility(View.VISIBLE);
            } else {
                imagesLayout1.setVisibility(View.GONE);
            }

            // The avatar and name open the owner's profile through owner.globalkey, copied into a
            // final local for the listener.
            final long globalkey = tweetObject.owner.globalkey;
            View.OnClickListener userInfoListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helper.gotoUserInfo(globalkey, RoomTweetDetailActivity.this, false);
                }
            };
            avatar.setOnClickListener(userInfoListener);
            name.setOnClickListener(userInfoListener);
            commentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doCommentBtnClicked();
                }
            });
            likeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The animation plays only when going from not liked to liked; cid 1 means
                    // liked and cid 0 not liked.
                    final boolean liked = tweetObject.cid == 1;
                    if (!liked) {
                        TweetLikeAnimation.playAnimation(tweetGood, v);
                    }
                    // Flips cid between 0 and 1; any other value is left as it is.
                    if (tweetObject.cid == 0) {
                        tweetObject.cid = 1;
                    } else if (tweetObject.cid == 1) {
                        tweetObject.cid = 0;
                    }
                    likeBtn.setImageResource(tweetObject.cid == 1 ? R.drawable.tweet_btn_liked
                            : R.drawable.tweet_btn_like);
                    // Counts are changed right away; with cid 0 and likenum 4, a tap gives cid 1
                    // and likenum 5, and a second tap gives cid 0 and likenum 4; the count never
                    // drops below 0.
                    if (tweetObject.cid == 1) {
                        tweetObject.likenum++;
                    } else {
                        tweetObject.likenum--;
                        if (tweetObject.likenum < 0) {
                            tweetObject.likenum = 0;
                        }
                    }
                    // Rebuilds the same summary as above from the updated counters before the
                    // server has answered.
                    String infoText = "";
                    if (tweetObject.applynum > 0) {
                        infoText = tweetObject.applynum + "评论";
                    }
                    if (tweetObject.likenum > 0) {
                        infoText = infoText + "  " + tweetObject.likenum + "点赞";
                    }
                    info.setText(infoText);
                    // 发送请求修改赞的状态到服务器
                    doLike();
                }
            });

            // The delete handler is set only for one's own dynamic and cleared otherwise, matching
            // the button's visibility.
            if (mine) {
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteTweet();
                    }
                });
            } else {
                deleteBtn.setOnClickListener(null);
            }
        }
    }

    /**
     * Redraws only the summary line from tweetObject; callers use it after a comment send, a
     * comment deletion or a like that the server rejected.
     */
    private void refreshHeadCommentInfo() {
        if (mListHead == null) {
            return;
        }
        TextView info = (TextView) mListHead.findViewById(R.id.info);
        String infoText = "";
        if (tweetObject.applynum > 0) {
            infoText = tweetObject.applynum + "评论";
        }
        if (tweetObject.likenum > 0) {
            infoText = infoText + "  " + tweetObject.likenum + "点赞";
        }
        info.setText(infoText);
    }

    private void doCommentBtnClicked() {
        prepareAddComment(tweetObject, true);
    }

    /**
     * Sends the like state that the button handler has already applied, so it must run after cid
     * has been flipped.
     */
    private void doLike() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // cid 0 is sent as "0", and any other value as "1".
        if (tweetObject.cid == 0) {
            params.put("cid", "0");
        } else {
            params.put("cid", "1");
        }
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("did", tweetObject.did);
        params.put("type", "clicklike");
        params.put("roomid", roomId);

        WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int status) {
                // Success needs both a transport status of 0 and a status field of 1 in the reply.
                boolean ok = status == 0 && (json.optInt("status") == 1);
                if (!ok) {
                    showMiddleToast(R.string.tweet_like_failed);
                    // On failure the flip is undone: cid goes back and likenum moves the opposite
                    // way, still clamped at 0. refreshHeadCommentInfo then redraws the info text,
                    // and the like button image is reset.
                    if (tweetObject.cid == 1) {
                        tweetObject.cid = 0;
                    } else {
                        tweetObject.cid = 1;
                    }

                    if (tweetObject.cid == 1) {
                        tweetObject.likenum++;
                    } else {
                        tweetObject.likenum--;
                        if (tweetObject.likenum < 0) {
                            tweetObject.likenum = 0;
                        }
                    }
                    refreshHeadCommentInfo();
                    ((ImageView) mListHead.findViewById(R.id.likeBtn)).setImageResource(
                            tweetObject.cid == 1 ? R.drawable.tweet_btn_liked : R.drawable.tweet_btn_like);
                } else {
                    int flag = tweetObject.cid;
                    // Only a confirmed like marks the screen dirty, so a rejected one is not
                    // reported back to the caller.
                    dirty = true;
                    Log.d("[ZOZO]", "点赞成功!");
                }
            }

            @Override
            public void done() {
            }
        });
    }

    /**
     * Asks the server to delete the dynamic; on success the screen closes with ACTION 2 and the
     * did, so the caller can drop that entry.
     */
    private void deleteTweet() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "deldiscuz");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("did", tweetObject.did);

        WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int status) {
                boolean ok = status == 0 && (json.optInt("status") == 1);
                // Nothing local changes on failure; only a toast is shown.
                if (ok) {
                    Intent intent = new Intent();
                    intent.putExtra("ACTION", 2);
                    intent.putExtra("DATA", tweetObject.did);
                    setResult(RESULT_OK, intent);
                    finish();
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
     * Deletes one of the user's own comments, then removes it from the list and lowers the comment
     * count.
     */
    private void deleteComment(final Comment comment) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "delapply");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("did", tweetObject.did);
        params.put("roomid", roomId);
        params.put("aid", comment.aid);

        WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int status) {
                // The list and counter change only after the server confirms; a failed request
                // leaves them as they were.
                boolean ok = status == 0 && (json.optInt("status") == 1);
                if (ok) {
                    // Removes the same object the adapter bound, and applynum is clamped at 0;
                    // with applynum 1 it becomes 0, and the "评论" part drops out of the summary.
                    mData.remove(comment);
                    tweetObject.applynum--;
                    if (tweetObject.applynum < 0) {
                        tweetObject.applynum = 0;
                    }
                    adapter.notifyDataSetChanged();
                    refreshHeadCommentInfo();
                    dirty = true;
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
     * Chooses the action for a tapped comment by comparing its owner's globalkey with the
     * logged-in user's.
     */
    private void doCommentClicked(final Comment comment) {
        boolean mine = comment.owner.globalkey == Login.instance().globalkey;
        // For one's own comment a confirmation dialog asks before deleting; the dialog is closed
        // right after the request is sent, without waiting for the reply.
        if (mine) {
            showDialog(getString(R.string.tweet_tweet),
                    getString(R.string.tweet_remove_comment_hint), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteComment(comment);
                            cancelAlertDialog();
                        }
                    });
        } else {
            // 弹出回复窗口
            prepareAddComment(comment, true);
        }
    }

    /**
     * Reloads the whole comment list for the dynamic with lastid 0 and mode 1.
     */
    private void refreshComments() {
        // Returns early while a load is running or when there is no dynamic to load.
        if (isLoading || tweetObject == null) {
            return;
        }
        isLoading = true;
        showProgressBar(true);
        HashMap<String, Object> unicParams = new HashMap<String, Object>();
        unicParams.put("type", "applylist");
        unicParams.put("globalkey", Login.instance().globalkey);
        unicParams.put("session", Login.instance().websession);
        unicParams.put("roomid", roomId);
        unicParams.put("lastid", 0);
        unicParams.put("did", tweetObject.did);
        unicParams.put("mode", 1);
        // only the parameter names are logged, the session must not reach the log
        Log.d("[ZOZO]", "params=" + unicParams.keySet());
        WebMgr.instance().request_roomdiscuz(unicParams,
                new WebMgrCompletion() {
                    @Override
                    public void parseJson(JSONObject json, int status) {
                        // The loading flag, spinner and refresh indicator are reset first, so they
                        // clear on failure too.
                        isLoading = false;
                        swipeRefreshLayout.setRefreshing(false);
                        showProgressBar(false);
                        Log.d("[ZOZO]", "json=" + json);
                        if (status == 0) {
                            int ret = json.optInt("status");
                            if (ret == 1) {
                                JSONArray array = json.optJSONArray("data");
                                // The list is replaced only when the reply has at least one
                                // comment; an empty or missing data array leaves the current list
                                // as it is.
                                if (array != null && array.length() > 0) {
                                    mData.clear();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject obj = array.optJSONObject(i);
                                        if (obj != null) {
                                            Comment comment = new Comment();
                                            comment.fromJson(obj);
                                            mData.add(comment);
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
     * Sends the editor text as a new comment on the dynamic or as a reply, using the Comment that
     * prepareAddComment stored in the editor's tag.
     */
    View.OnClickListener onClickSend = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (tweetObject == null) {
                showButtomToast(R.string.tweet_load_failed);
                return;
            }
            String content = mEnterLayout.getContent().trim();
            if (content.length() == 0) {
                return;
            }
            showProgressBar(true);

            // The tag is set by prepareAddComment, called in onCreate, so it holds a Comment
            // whenever tweetObject is present.
            Comment replyObj = (Comment) mEnterLayout.content.getTag();
            long did = replyObj.did;

            // The text is converted by EmojiMapUtil.unicode2emoji before being sent.
            content = EmojiMapUtil.unicode2emoji(content);
            // A reply to a comment with pid above 0 and a known owner is prefixed "@name ", so
            // "ok" to a user named Li is sent as "@Li ok".
            if (replyObj.pid > 0 && replyObj.owner != null) {
                // 回复另一个评论
                content = "@" + replyObj.owner.name + " " + content;
            }

            // The request uses the did of the tagged Comment, so replies and top-level comments go
            // to the same endpoint.
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("type", "applydis");
            params.put("globalkey", Login.instance().globalkey);
            params.put("session", Login.instance().websession);
            params.put("did", did);
            params.put("content", content);
            params.put("roomid", roomId);

            // only the parameter names are logged, the session must not reach the log
            Log.d("[ZOZO]", "params" + params.keySet());
            WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
                @Override
                public void parseJson(JSONObject json, int status) {
                    showProgressBar(false);
                    if (status == 0) {
                        Log.d("[ZOZO]", "json" + json);
                        int ok = json.optInt("status");
                        // Only a reply with status 1 and a data object counts as sent; every other
                        // path falls through to the failure toast below.
                        if (ok == 1) {
                            JSONObject data = json.optJSONObject("data");
                            if (data != null) {
                                Comment comment = new Comment();
                                comment.fromJson(data);
                                if (tweetObject != null) {
                                    tweetObject.addNewComment(comment);

                                }
                                // The new comment goes to the top of the list, and the header
                                // summary is redrawn from tweetObject.
                                mData.add(0, comment);
                                adapter.notifyDataSetChanged();

                                refreshHeadCommentInfo();

                                mEnterLayout.clearContent();
                                mEnterLayout.restoreDelete(comment);
                                mEnterLayout.hideKeyboard();
                                showMiddleToast(R.string.tweet_comment_ok);
                                dirty = true;
                                // Returns so the failure toast below is skipped after a send
                                // succeeds.
                                return;
                            }
                        }
                    }
                    // Reached on a transport error, a status other than 1 or a missing data
                    // object; the editor text is kept for another try.
                    showMiddleToast(R.string.tweet_comment_failed);
                }

                @Override
                public void done() {
                }
            });
        }
    };

    /**
     * Lists mData one row per comment; the ListView places the header before these rows, so
     * positions here index mData directly.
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
            // Row ids are just positions; no stable ids are used.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows keep their views in a ViewHolder, so findViewById runs only when a row
            // is first inflated.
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
            // Listeners are set again on each bind because a recycled row may now show a different
            // comment.
            final Comment comment = mData.get(position);

            String pathAvatar = MsgMgr.instance(RoomTweetDetailActivity.this).getLocalAvatarPath(comment.owner.globalkey);
            String uriAvatar;
            File flAvatar = new File(pathAvatar);
            if (flAvatar.exists() && flAvatar.isFile()) {
                uriAvatar = "file://" + pathAvatar;
            } else {
                uriAvatar = comment.owner.avatar;
            }

            ImageLoader.getInstance().displayImage(uriAvatar, holder.avatar, ImageLoadTool.optionsAvatar);
            holder.name.setText(comment.owner.name);
            holder.time.setText(Global.dayToNow(comment.time * 1000L));
            String trim = comment.content.trim();
            // Empty comment text is hidden with INVISIBLE, which keeps the row height, unlike the
            // header's GONE.
            if (trim.length() > 0) {
                holder.content.setText(Global.changeHyperlinkColor(trim));
                holder.content.setVisibility(View.VISIBLE);
            } else {
                holder.content.setVisibility(View.INVISIBLE);
            }

            // A tap on the text or on the whole row runs doCommentClicked, so either one deletes
            // or replies.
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
                    Helper.gotoUserInfo(globalkey, RoomTweetDetailActivity.this, false);
                }
            });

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
     * Caches the four views of a comment row, stored as the row view's tag.
     */
    static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView time;
        TextView content;
    }

    /**
     * Points the editor at a reply target: a Comment is replied to as it is, while a RoomDynamic
     * is wrapped in a new Comment so that onClickSend can read the did and pid in the same way.
     */
    void prepareAddComment(Object commentObj, boolean openKeyboard) {
        EditText edit = mEnterLayout.content;
        Comment comment = null;
        // The hint names the comment's owner, and the Comment becomes the editor tag read on send.
        if (commentObj instanceof Comment) {
            comment = (Comment) commentObj;
            edit.setHint("回复 " + comment.owner.name);
            edit.setTag(comment);
        } else if (commentObj instanceof RoomDynamic) {
            comment = new Comment((RoomDynamic) commentObj);
            edit.setHint("评论动态");
            edit.setTag(comment);
        }
        // restoreLoad is handed the chosen Comment, or null when commentObj is neither type; in
        // that case the hint and tag stay as they were.
        mEnterLayout.restoreLoad(comment);
        if (openKeyboard) {
            edit.requestFocus();
            Global.popSoftkeyboard(this, edit, true);
        }
    }

    /**
     * Lets EmojiFragment reach the editor, so picked emoji go into the same text field that
     * onClickSend reads.
     */
    @Override
    public EnterLayout getEnterLayout() {
        return mEnterLayout;
    }
}
