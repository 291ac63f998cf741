/*
 * Shows one tweet in a screen whose list header holds the tweet itself and whose rows hold its
 * comments, and lets the user like it, report it, delete it, and add or delete comments. onCreate
 * builds the header and the input bar, points the input at the tweet, then loads the comments.
 * Each action sends a request through WebMgr and updates tweetObject, mData and the header's count
 * line in the completion callback. The EditText tag on the input bar holds the current reply
 * target; prepareAddComment sets it and onClickSend reads it. The dirty flag records any
 * successful change, so the finishing intent can pass the edited tweet back to the caller.
 */
package com.pelmevex.zozo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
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
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.Tweet;
import com.pelmevex.zozo.support.EmojiMapUtil;
import com.pelmevex.zozo.support.TweetLikeAnimation;
import com.pelmevex.zozo.view.layout.EnterEmojiLayout;
import com.pelmevex.zozo.view.layout.EnterLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TweetDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, EmojiFragment.IntfEnterEmojiLayout {

    /**
     * Side length in px of each square thumbnail, so three fit in one row.
     */
    private int mPxImageWidth; //图片宽度
    public final static String EXTRA_TWEET = "tweetObject";
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private EnterEmojiLayout mEnterLayout;
    private Tweet.TweetObject tweetObject;
    private Tweet.Comment commentObject;

    /**
     * Set by successful like, comment and comment-delete callbacks; onBackPressed reads it to
     * decide whether to return the changed tweet as a result.
     */
    private boolean dirty;

    /**
     * Backing list for the adapter, with the newest comment at index 0 once posted locally.
     */
    private ArrayList<Tweet.Comment> mData = new ArrayList<>();
    /**
     * Guards refreshComments so a pull-to-refresh during a running request does not start a second
     * one; cleared in the callback.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tweet_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Screen width minus 30dp of margins, split into three. For example, with sWidthDp 360 the
        // 330dp is converted to px, and if that came to 990 each thumbnail would be 330px.
        mPxImageWidth = Global.dpToPx(ZozoApp.sWidthDp - 24 - 6) / 3;

        // Can be null if the extra is absent; initHead, refreshComments and onClickSend each check
        // for that.
        tweetObject = (Tweet.TweetObject)getIntent().getSerializableExtra(EXTRA_TWEET);

        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        listView = (ListView)findViewById(R.id.listView);

        // Must exist before prepareAddComment, which writes into its EditText.
        mEnterLayout = new EnterEmojiLayout(this, onClickSend, EnterLayout.Type.TextOnly, EnterEmojiLayout.EmojiType.SmallOnly);

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);

        // Adds the header before setAdapter, which ListView on older Android versions requires.
        initHead();

        listView.setAdapter(adapter);
        // Makes the tweet the default reply target without raising the keyboard. A null
        // tweetObject falls into prepareAddComment's else branch.
        prepareAddComment(tweetObject, false);
        refreshComments();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tweet_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_tweet) {
            // Offers a single report option. Choosing it opens ReportIllegalActivity with type 2
            // and the tweet's id and owner key. This branch still falls through to super's result.
            ActionSheet.createBuilder(this, getSupportFragmentManager())
                    .setCancelButtonTitle(getString(R.string.btn_dialog_cancel))
                    .setOtherButtonTitles(getString(R.string.tweet_illegal_report))
                    .setCancelableOnTouchOutside(true)
                    .setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                        }

                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                            // 举报
                            Intent intent = new Intent(TweetDetailActivity.this, ReportIllegalActivity.class);
                            intent.putExtra("reporttype", 2);
                            intent.putExtra("postid", tweetObject.tid);
                            intent.putExtra("globalkey", tweetObject.owner.globalkey);
                            startActivity(intent);
                        }
                    }).show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A first back press only closes an open emoji or enter panel; a later one leaves the
        // screen.
        if (mEnterLayout.isEnterPanelShowing()) {
            mEnterLayout.closeEnterPanel();
        } else {
            if (dirty) {
                Intent intent = new Intent();
                // ACTION 3 with the whole tweet as DATA hands the caller the changed like and
                // comment counts. Without dirty no result is set.
                intent.putExtra("ACTION", 3);
                intent.putExtra("DATA", tweetObject);
                setResult(Activity.RESULT_OK, intent);
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onRefresh() {
        refreshComments();
    }

    /**
     * Inflated only once, so later calls to initHead rebind the views without adding a second
     * header.
     */
    View mListHead;

    private void initHead() {
        if (null == mListHead) {
            mListHead = mInflater.inflate(R.layout.tweet_detail_head, null, false);
            // Header is not selectable (false), so ListView does not treat taps on it as item
            // clicks; the header's own listener below handles them.
            listView.addHeaderView(mListHead, null, false);
        }

        ImageView avatar = (ImageView)mListHead.findViewById(R.id.avatar);
        TextView name = (TextView)mListHead.findViewById(R.id.name);
        TextView time = (TextView)mListHead.findViewById(R.id.time);
        TextView content = (TextView)mListHead.findViewById(R.id.content);
        TextView info = (TextView)mListHead.findViewById(R.id.info);
        ImageView likeBtn = (ImageView)mListHead.findViewById(R.id.likeBtn);
        ImageView commentBtn = (ImageView)mListHead.findViewById(R.id.commentBtn);
        TextView deleteBtn = (TextView)mListHead.findViewById(R.id.deleteBtn);
        View imagesLayout0 = mListHead.findViewById(R.id.imagesLayout0);
        View imagesLayout1 = mListHead.findViewById(R.id.imagesLayout1);
        ImageView image0 = (ImageView)mListHead.findViewById(R.id.image0);
        ImageView image1 = (ImageView)mListHead.findViewById(R.id.image1);
        ImageView image2 = (ImageView)mListHead.findViewById(R.id.image2);
        ImageView image3 = (ImageView)mListHead.findViewById(R.id.image3);
        ImageView image4 = (ImageView)mListHead.findViewById(R.id.image4);
        ImageView image5 = (ImageView)mListHead.findViewById(R.id.image5);
        //点赞动画
        View tweetGood = mListHead.findViewById(R.id.tweetGood);
        content.setOnLongClickListener(DialogCopy.getInstance());
        // A tap anywhere on the header turns the reply target back to the tweet itself, after a
        // reply to a comment was prepared.
        mListHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareAddComment(tweetObject, true);
            }
        });

        if (null != tweetObject) {
            String avatarpath = MsgMgr.instance(this).getLocalAvatarPath(tweetObject.owner.globalkey);
            String uri;
            File f = new File(avatarpath);
            // Uses the avatar cached on disk by MsgMgr when a regular file exists there, and
            // otherwise the owner's remote avatar URL.
            if (f.exists() && f.isFile()) {
                uri = "file://" + avatarpath;
            } else {
                uri = tweetObject.owner.avatar;
            }

            ImageLoader.getInstance().displayImage(uri, avatar, ImageLoadTool.optionsAvatar);
            name.setText(tweetObject.owner.name);
            // created_at is in seconds; multiplying by 1000L turns it into milliseconds in long
            // arithmetic.
            time.setText(Global.dayToNow(tweetObject.created_at * 1000L));
            String msg_content = tweetObject.content.trim();
            if (msg_content.length() > 0) {
                Spanned spanned = Global.changeHyperlinkColor(msg_content);
                content.setText(spanned);
                content.setVisibility(View.VISIBLE);
            } else {
                // GONE so that an image-only tweet leaves no empty text line.
                content.setVisibility(View.GONE);
            }
            content.setMovementMethod(LongClickLinkMovementMethod.getInstance(this));
            //评论,点赞
            String commentInfo = "";
            if (tweetObject.comments > 0) {
                commentInfo += tweetObject.comments + "评论";
            }
            if (tweetObject.likes > 0) {
                commentInfo += "  " + tweetObject.likes + "点赞";
            }
            info.setText(commentInfo);
            if (tweetObject.owner.globalkey == Login.instance().globalkey) {
                deleteBtn.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the row's layout the same for other users'
                // tweets.
                deleteBtn.setVisibility(View.INVISIBLE);
            }

            likeBtn.setImageResource(tweetObject.liked ? R.drawable.tweet_btn_liked : R.drawable.tweet_btn_like);


            //图片
            ArrayList<String> smallUris = null;
            if (tweetObject.uris != null && tweetObject.uris.size() > 0) {
                // A separate copy of the URIs is shared by every thumbnail's click tag, so
                // ClickSmallImage can page through all of them starting at index i.
                smallUris = new ArrayList<String>(tweetObject.uris.size());
                smallUris.addAll(tweetObject.uris);
            }
            ImageView[] imageViews = new ImageView[6];
            imageViews[0] = image0;
            imageViews[1] = image1;
            imageViews[2] = image2;
            imageViews[3] = image3;
            imageViews[4] = image4;
            imageViews[5] = image5;
            // Caps nothing by itself; the loop below shows at most the six available views. For
            // example, 8 URIs show images 0 to 5.
            int imagesCount = (tweetObject.uris ==null || tweetObject.uris.size() <=0 ) ? 0 : tweetObject.uris.size();

            for (int i = 0; i < imageViews.length; i++) {
                if (i < imagesCount) {
                    ImageLoader.getInstance().displayImage(tweetObject.uris.get(i),imageViews[i],ImageLoadTool.optionsImage);

                    ClickSmallImage.ClickImageParam tag = new ClickSmallImage.ClickImageParam(smallUris, i, false);
                    imageViews[i].setTag(tag);
                    ClickSmallImage clickSmallImage = new ClickSmallImage(this);
                    imageViews[i].setOnClickListener(clickSmallImage);
                    ViewGroup.LayoutParams layoutParams = imageViews[i].getLayoutParams();
                    layoutParams.width = mPxImageWidth;
                    layoutParams.height = mPxImageWidth;
                    imageViews[i].setVisibility(View.VISIBLE);
                } else {
                    // Unused slots stay INVISIBLE, not GONE, so filled slots keep their column
                    // positions within a row.
                    imageViews[i].setVisibility(View.INVISIBLE);
                }
            }

            // The first row of three shows only when there is at least one image.
            if (tweetObject.uris == null || tweetObject.uris.size() <= 0) {
                imagesLayout0.setVisibility(View.GONE);
            } else {
                imagesLayout0.setVisibility(View.VISIBLE);
            }

            // The second row shows only for more than three images. For example, 4 URIs show both
            // rows with image3 visible and image4 and image5 invisible.
            if (tweetObject.uris == null || tweetObject.uris.size() <= 3) {
                imagesLayout1.setVisibility(View.GONE);
            } else {
                imagesLayout1.setVisibility(View.VISIBLE);
            }

            // Copied to a final local so the anonymous listener captures the key as it is now.
            final long globalkey = tweetObject.owner.globalkey;
            View.OnClickListener clickUserInfo = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helper.gotoUserInfo(globalkey, TweetDetailActivity.this, false);
                }
            };
            avatar.setOnClickListener(clickUserInfo);
            name.setOnClickListener(clickUserInfo);

            commentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doCommentBtnClicked();
                }
            });
            likeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //获得之前是否被赞过
                    boolean oldLiked = Login.instance().tweetLikeMgr().queryIsLiked(tweetObject.tid);
                    if (!oldLiked) {
                        //播放动画
                        TweetLikeAnimation.playAnimation(tweetGood, v);
                    }

                    // Optimistic update: flag, icon and count change before the request. doLike
                    // reads the new flag to choose "like" or "unlike", so this toggle must come
                    // first.
                    tweetObject.liked = !tweetObject.liked;
                    likeBtn.setImageResource(tweetObject.liked ? R.drawable.tweet_btn_liked : R.drawable.tweet_btn_like);
                    //点赞数
                    if (tweetObject.liked) {
                        tweetObject.likes++;
                    } else {
                        tweetObject.likes--;
                        // Clamps at zero so a stale count cannot show a negative number.
                        if (tweetObject.likes < 0)
                            tweetObject.likes = 0;
                    }
                    String commentInfo = "";
                    if (tweetObject.comments > 0) {
                        commentInfo += tweetObject.comments + "评论";
                    }
                    if (tweetObject.likes > 0) {
                        commentInfo += "  " + tweetObject.likes + "点赞";
                    }
                    info.setText(commentInfo);

                    // On failure the callback in doLike restores the flag and count.
                    doLike();
                }
            });
            // Only the owner gets a delete handler; for others the listener is cleared, because
            // this method can run again.
            if (tweetObject.owner.globalkey == Login.instance().globalkey) {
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
     * Rewrites only the comment and like text in the header, in the same format as initHead, after
     * a count changes in a callback. Returns early if the header was never built.
     */
    private void refreshHeadCommentInfo() {
        if (null == mListHead) {
            return;
        }
        TextView info = (TextView)mListHead.findViewById(R.id.info);
        String commentInfo = "";
        if (tweetObject.comments > 0) {
            commentInfo += tweetObject.comments + "评论";
        }
        if (tweetObject.likes > 0) {
            commentInfo += "  " + tweetObject.likes + "点赞";
        }
        info.setText(commentInfo);
    }

    private void doCommentBtnClicked() {
        prepareAddComment(tweetObject, true);
    }

    /**
     * Sends "like" or "unlike" from the already toggled flag. On success it records the new state
     * in the like manager and sets dirty. On failure it shows a toast and reverses the toggle and
     * count exactly as the click did, so a net zero change results.
     */
    private void doLike() {
        HashMap<String, Object> args = new HashMap<>();
        if (tweetObject.liked) {
            args.put("type", "like");
        } else {
            args.put("type", "unlike");
        }
        args.put("globalkey", Login.instance().globalkey);
        args.put("session", Login.instance().websession);
        args.put("tid", tweetObject.tid);

        WebMgr.instance().request_Tweet_DoLike(args, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject jsonObject, int error) {
                // Success needs both no transport error and status 1 in the response body.
                boolean ok = ((error == 0) && jsonObject.optInt("status") == 1);
                if (ok) {
                    if (tweetObject.liked) {
                        //标记点赞
                        Login.instance().tweetLikeMgr().addLiked(tweetObject.tid);
                    } else {
                        //去除标记
                        Login.instance().tweetLikeMgr().removeLiked(tweetObject.tid);
                    }
                    dirty = true;
                    Log.d("[ZOZO]", "点赞成功!");
                } else {
                    showMiddleToast(R.string.tweet_like_failed);
                    // Same toggle logic as the click handler, run again to return to the state
                    // before the tap.
                    tweetObject.liked = !tweetObject.liked;
                    if (tweetObject.liked) {
                        tweetObject.likes++;
                    } else {
                        tweetObject.likes--;
                        if (tweetObject.likes < 0)
                            tweetObject.likes = 0;
                    }
                    refreshHeadCommentInfo();
                }
            }

            @Override
            public void done() {

            }
        });
    }

    //删除动态
    private void deleteTweet() {
        HashMap<String, Object> args = new HashMap<>();
        args.put("type", "delete");
        args.put("globalkey", Login.instance().globalkey);
        args.put("session", Login.instance().websession);
        args.put("tid", tweetObject.tid);
        args.put("pid", tweetObject.pid);

        WebMgr.instance().request_Tweet_DeleteTweet(args, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject jsonObject, int error) {
                if (0 == error && jsonObject.optInt("status") == 1) {
                    //删除成功
                    Intent intent = new Intent();
                    intent.putExtra("ACTION", 2);
                    intent.putExtra("DATA", tweetObject.tid);
                    setResult(Activity.RESULT_OK, intent);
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
     * Uses the same endpoint as deleteTweet, with the comment's pid in place of the tweet's. tid
     * stays the tweet's id.
     */
    private void deleteComment(Tweet.Comment comment) {
        HashMap<String, Object> args = new HashMap<>();
        args.put("type", "delete");
        args.put("globalkey", Login.instance().globalkey);
        args.put("session", Login.instance().websession);
        args.put("tid", tweetObject.tid);
        args.put("pid", comment.pid);

        WebMgr.instance().request_Tweet_DeleteTweet(args, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject jsonObject, int error) {
                if ((0 == error) && jsonObject.optInt("status") == 1) {
                    //删除成功
                    mData.remove(comment);
                    // Lowered locally and clamped at zero, since the list is not reloaded after a
                    // delete.
                    tweetObject.comments--;
                    if (tweetObject.comments < 0) {
                        tweetObject.comments = 0;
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

    //点击评论：自己的评论可删除，否则回复
    private void doCommentClicked(final Tweet.Comment comment) {
        // Only the author of a comment gets the delete confirmation; tapping anyone else's comment
        // makes it the reply target.
        if (comment.owner.globalkey == Login.instance().globalkey) {
            showDialog(getString(R.string.tweet_tweet), getString(R.string.tweet_remove_comment_hint), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteComment(comment);
                    // Dismisses the dialog right after sending the request; the result arrives
                    // later in deleteComment's callback.
                    cancelAlertDialog();
                }
            });
        } else {
            prepareAddComment(comment, true);
        }
    }

    //更新评论
    private void refreshComments() {
        if (isLoading) {
            return;
        }

        // With no tweet there is no tid to ask for, so the spinner is never shown.
        if (null == tweetObject) {
            return;
        }

        isLoading = true;
        showProgressBar(true);

        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("type", "thread_detail");
        args.put("globalkey", Login.instance().globalkey);
        args.put("session", Login.instance().websession);
        args.put("tid", tweetObject.tid);
        // One request for page 1 with up to 200 comments; this screen does not page beyond that.
        args.put("page", 1);
        args.put("pagesize", 200);

        WebMgr.instance().request_Tweet_Comments(args, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject jsonObject, int error) {
                // Loading state and both spinners are reset before any early return, so a failed
                // request does not leave the refresh indicator running.
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                showProgressBar(false);

                if (0 != error) {
                    return;
                }

                if (jsonObject.optInt("status") != 1) {
                    return;
                }

                JSONArray array = jsonObject.optJSONArray("data");
                Log.d("[ZOZO]", "new tweetObject count=" + (array == null ? 0 : array.length()));
                // An empty or missing array returns before mData.clear(), so the rows already
                // shown stay.
                if (null == array || array.length() <= 0) {
                    return;
                }

                mData.clear();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObj = array.optJSONObject(i);
                    // Null entries in the array are skipped rather than turned into empty
                    // comments.
                    if (jsonObj != null) {
                        Tweet.Comment comment = new Tweet.Comment();
                        comment.fromJson(jsonObj);
                        mData.add(comment);
                    }
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void done() {

            }
        });
    }

    /**
     * Makes postObject the reply target. A Comment is used as it is, a TweetObject is wrapped in a
     * new Comment, and any other value (including null) leaves the tag unchanged and passes null
     * to restoreLoad. The local commentObject shadows the field of the same name, which this
     * method does not touch.
     */
    void prepareAddComment(Object postObject, boolean showKeyboard) {
        EditText content = mEnterLayout.content;
        Tweet.Comment commentObject;

        if (postObject instanceof Tweet.Comment) {
            commentObject = (Tweet.Comment)postObject;
            content.setHint("回复 " + commentObject.owner.name);
            // The tag is what onClickSend reads to decide whom the posted text replies to.
            content.setTag(commentObject);
        } else if (postObject instanceof Tweet.TweetObject) {
            commentObject = new Tweet.Comment((Tweet.TweetObject)postObject);
            content.setHint("评论动态");
            content.setTag(commentObject);
        } else {
            commentObject = null;
        }

        mEnterLayout.restoreLoad(commentObject);
        if (showKeyboard) {
            content.requestFocus();
            // Focus is requested before the keyboard is raised so the keyboard targets this
            // EditText.
            Global.popSoftkeyboard(this, content, true);
        }
    }

    View.OnClickListener onClickSend = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null == tweetObject) {
                showButtomToast(R.string.tweet_load_failed);
                return;
            }
            // Blank or whitespace-only input returns quietly, before the progress bar is shown.
            String content = mEnterLayout.getContent().trim();
            if (content.length() == 0)
                return;
            showProgressBar(true);
            // Assumes prepareAddComment has set a Comment tag, which onCreate does whenever
            // tweetObject is non-null.
            Tweet.Comment template = (Tweet.Comment)mEnterLayout.content.getTag();
            // The request's tid comes from the target's tid field, whether the target wraps the
            // tweet or is an existing comment.
            long pid = template.tid;
            content = EmojiMapUtil.unicode2emoji(content);
            // A target with pid above zero and a known owner is treated as a comment being
            // answered, so "@name " goes before the text. For example, replying to an owner named
            // Ann with "hi" sends "@Ann hi".
            if (template.pid > 0 && template.owner != null)
                content = "@" + template.owner.name + " " + content;
            HashMap<String, Object> args = new HashMap<String, Object>();
            args.put("type", "reply");
            args.put("globalkey", Login.instance().globalkey);
            args.put("session", Login.instance().websession);
            args.put("tid", pid);
            args.put("message", content);
            WebMgr.instance().request_Tweet_DoComment(args, new WebMgrCompletion() {
                @Override
                public void parseJson(JSONObject jsonObject, int error) {
                    showProgressBar(false);
                    boolean ok = ((error == 0) && jsonObject.optInt("status") == 1);

                    if (ok) {
                        // The server returns the created comment under "data"; a success without
                        // it is reported as a failure below.
                        JSONObject jobj = jsonObject.optJSONObject("data");
                        if (jobj != null) {
                            Tweet.Comment comment = new Tweet.Comment();
                            comment.fromJson(jobj);
                            if (tweetObject != null) {
                                tweetObject.addNewComment(comment);
                            }
                            // Inserted at index 0 so the new comment appears first, right under
                            // the header.
                            mData.add(0, comment);
                            adapter.notifyDataSetChanged();
                            // Reads tweetObject.comments, which addNewComment may have changed, to
                            // redraw the count line.
                            refreshHeadCommentInfo();
                            mEnterLayout.clearContent();
                            mEnterLayout.restoreDelete(comment);
                            mEnterLayout.hideKeyboard();
                            showMiddleToast(R.string.tweet_comment_ok);
                            dirty = true;
                            // Leaves early so the failure toast below runs only when ok is false
                            // or "data" is missing.
                            return;
                        }
                    }

                    showMiddleToast(R.string.tweet_comment_failed);
                }

                @Override
                public void done() {

                }
            });

        }
    };

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        // Rows have no stable ids, so the position serves as the id.
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new view is inflated only when none is given, and its
            // ViewHolder saves the findViewById lookups on later binds.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.comment_item, parent, false);
                holder = new ViewHolder();
                holder.avatar = (ImageView)convertView.findViewById(R.id.avatar);
                holder.name = (TextView)convertView.findViewById(R.id.name);
                holder.time = (TextView)convertView.findViewById(R.id.time);
                holder.content = (TextView)convertView.findViewById(R.id.content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            final Tweet.Comment comment = mData.get(position);
            // Same choice between local and remote avatar as in the header, applied per comment.
            String avatarpath = MsgMgr.instance(TweetDetailActivity.this).getLocalAvatarPath(comment.owner.globalkey);
            String uri;
            File f = new File(avatarpath);
            if (f.exists() && f.isFile()) {
                uri = "file://" + avatarpath;
            } else {
                uri = comment.owner.avatar;
            }

            ImageLoader.getInstance().displayImage(uri, holder.avatar, ImageLoadTool.optionsAvatar);
            holder.name.setText(comment.owner.name);
            holder.time.setText(Global.dayToNow(comment.created_at * 1000L));
            String msg_content = comment.content.trim();
            if (msg_content.length() > 0) {
                Spanned spanned = Global.changeHyperlinkColor(msg_content);
                holder.content.setText(spanned);
                holder.content.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the row height steady for a comment with blank content.
                holder.content.setVisibility(View.INVISIBLE);
            }
            // Listeners are set again on every bind because recycled views would otherwise still
            // point at the comment shown there before.
            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doCommentClicked(comment);
                }
            });
            // The copy dialog on long press sits next to the click handler, so a tap replies or
            // deletes and a long press copies.
            holder.content.setOnLongClickListener(DialogCopy.getInstance());
            final long globalkey = comment.owner.globalkey;
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helper.gotoUserInfo(globalkey, TweetDetailActivity.this, false);
                }
            });
            //整个item点击事件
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
     * Holds one row's child views, kept as the row view's tag.
     */
    static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView time;
        TextView content;
    }

    /**
     * Hands mEnterLayout to EmojiFragment through its interface so chosen emoji go into this
     * screen's input field.
     */
    @Override
    public EnterLayout getEnterLayout() {
        return mEnterLayout;
    }
}
