/*
 * Shows one community post in detail: a header with author, badges, text, a picture grid and like,
 * comment and view counts, then a list of the post's comments. onCreate reads the Post and flags
 * from the Intent, builds the title-bar menu and header from it, then sends four requests whose
 * callbacks fill mData, listZan, the view count and a fresh tweetObject. Commenting, replying,
 * liking, deleting, pinning and reporting follow the same request-then-update pattern. A
 * successful change sets dirty, which makes leaving return ACTION 3 with the current tweetObject.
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

import com.baoyz.actionsheet.ActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.WebConst;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.ReportIllegalActivity;
import com.pelmevex.zozo.activity.ZanListActivity;
import com.pelmevex.zozo.common.ClickSmallImage;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.common.LongClickLinkMovementMethod;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.dialog.DialogCopy;
import com.pelmevex.zozo.event.SetEvent;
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

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class L2_TweetDetailActivity extends BaseActivity implements EmojiFragment.IntfEnterEmojiLayout
{
    /**
     * Log tag used by the few Log.e calls that do not use the shared "[ZOZO]" tag.
     */
    final String TAG = L2_TweetDetailActivity.class.getSimpleName();
    /**
     * Intent extra key under which the caller passes the serialized Post shown here.
     */
    public final static String EXTRA_TWEET = "tweetObject";
    /**
     * The post on screen. It starts as the Intent's copy and is replaced by sendRequst when the
     * detail reply arrives, so listeners read this field at click time rather than a captured
     * copy.
     */
    private Post tweetObject;
    /**
     * Room the post belongs to; defaults to 0 when the caller gives no "roomId". It selects the
     * title-bar menu and is sent with comment, delete, like and pin requests.
     */
    private long roomId = 0;

    private EnterEmojiLayout mEnterLayout;
    /**
     * Comments shown by the adapter. refreshComments replaces it in server order, a newly posted
     * comment is inserted at index 0, and deleteComment removes entries.
     */
    private ArrayList<Comment2> mData = new ArrayList<Comment2>();
    /**
     * People who liked the post, filled by sendRequstZanMen. onLike puts the current user at index
     * 0 on like and may drop index 0 on unlike; only index 0's name and the list size feed the
     * liker label.
     */
    private ArrayList<Post> listZan = new ArrayList<Post>();
    private ListView listView;
    /**
     * Set by any successful comment, comment deletion, like or pin change. When true, the back
     * handlers and onStop set RESULT_OK with ACTION 3 and the current tweetObject.
     */
    private boolean dirty;
    /**
     * Side length in pixels of each grid thumbnail, computed in initHead.
     */
    private int mPxImageWidth;
    private Intent intent;
    /**
     * From the "type" extra. When 0, sending a comment requires the room to be found locally
     * through MsgMgr.
     */
    private int type;
    /**
     * Stops refreshComments from starting a second request while one is in flight; cleared in the
     * callback.
     */
    private boolean isLoading = false;

    private TextView zannum;
    private TextView pingte, pariseMen, liuran;
    private ImageView ic_zan;
    /**
     * The input EditText of mEnterLayout, assigned by prepareAddComment. It stays null until
     * onCreate's first prepareAddComment call, and it is not the header's content TextView of the
     * same name in initHead.
     */
    private EditText content;
    /**
     * From the "pingtai" extra; 1 makes refreshComments send mode 0, anything else sends mode 1.
     */
    private int pingtai;


    /**
     * Order matters here: the input layout must exist before prepareAddComment uses it, and the
     * header is added before setAdapter, which older ListView versions require. The four requests
     * then run independently, and each callback touches only its own views and data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l2_activity_tweet_detail);

        intent = getIntent();

        type = intent.getIntExtra("type", 0);
        tweetObject = (Post) intent.getSerializableExtra(EXTRA_TWEET);
        roomId = intent.getLongExtra("roomId", 0);
        pingtai = intent.getIntExtra("pingtai", 0);
        initTiterBar();

        listView = (ListView) findViewById(R.id.listView);
        mEnterLayout = new EnterEmojiLayout(this, onClickSend, EnterLayout.Type.TextOnly, EnterEmojiLayout.EmojiType.SmallOnly);
        initHead();
        listView.setAdapter(adapter);
        // Points the input at the post itself, so a plain send is a top-level comment, without
        // focusing or raising the keyboard.
        prepareAddComment(tweetObject, false);
        // Data
        refreshComments();
        // 请求详情数据---->浏览数
        sendRequst();
        // 浏览请求
        sendRequstLiuran();
        // 请求详情数据---->点赞人的数据
        sendRequstZanMen();
    }

    // 日志中不输出会话
    private static HashMap<String, Object> withoutSession(HashMap<String, Object> param)
    {
        // Shallow copy so the session value can be dropped for logging while the map passed to the
        // request keeps it.
        HashMap<String, Object> copy = new HashMap<String, Object>(param);
        copy.remove("session");
        return copy;
    }

    /**
     * Sets the back action and title, then adds one action icon whose menu depends on the viewer.
     * If the room is found and the viewer created it, the icon opens pin or unpin plus delete.
     * Otherwise, if the viewer posted, it offers delete plus report; anyone else gets report only.
     * When the room is not found, only the poster and other-viewer cases apply.
     */
    private void initTiterBar()
    {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftImageResource(R.drawable.title_back);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setLeftClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Same result rule as the key and back handlers: only a changed post is handed
                // back, under ACTION 3.
                if (dirty)
                {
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

        // roomId 0, the default, is looked up like any other id; a null result takes the else
        // branch below.
        TChatRoom tChatRoom = MsgMgr.instance(this).queryAChatRoom(roomId);
        if (tChatRoom != null)
        {
            //群主显示置顶/取消置顶和删除，发布者显示删除和举报，其他人只显示举报
            long GK = tChatRoom.getCreategk();
            Log.e("[ZOZO]", "GK" + GK);
            // This check comes first, so a room creator who also wrote the post gets the pin menu,
            // not the delete-and-report one.
            if (GK == Login.instance().globalkey)
            {
                int mDivider = Color.GRAY;

                titleBar.setDividerColor(mDivider);
                ImageView ivAction = (ImageView) titleBar.addAction(new TitleBar.ImageAction(R.drawable.ic_action_common)
                {
                    @Override
                    public void performAction(View view)
                    {
                        // type is read when the icon is tapped, so after a successful pin Stick
                        // has flipped it and the label switches. Both labels lead to Stick through
                        // choice 0.
                        if (tweetObject.type == 0)
                        {
                            L2_TweetDetailActivity.this.onCreateActionBarMenu(tweetObject, "置顶", "删除");
                        }
                        else
                        {
                            L2_TweetDetailActivity.this.onCreateActionBarMenu(tweetObject, "取消置顶", "删除");
                        }
                    }
                });
            }
            else if (Login.instance().globalkey == tweetObject.globalkey)
            {
                int mDivider = Color.GRAY;
                titleBar.setDividerColor(mDivider);
                ImageView ivAction = (ImageView) titleBar.addAction(new TitleBar.ImageAction(R.drawable.ic_action_common)
                {
                    @Override
                    public void performAction(View view)
                    {
                        L2_TweetDetailActivity.this.onCreateActionBarMenu2(tweetObject, "删除", "举报");
                    }
                });
            }
            else
            {
                int mDivider = Color.GRAY;
                titleBar.setDividerColor(mDivider);
                ImageView ivAction = (ImageView) titleBar.addAction(new TitleBar.ImageAction(R.drawable.ic_action_common)
                {
                    @Override
                    public void performAction(View view)
                    {
                        L2_TweetDetailActivity.this.onCreateActionBarMenu3(tweetObject, "举报");
                    }
                });
            }
        }
        else
        {
            if (Login.instance().globalkey == tweetObject.globalkey)
            {
                int mDivider = Color.GRAY;

                titleBar.setDividerColor(mDivider);
                ImageView ivAction = (ImageView) titleBar.addAction(new TitleBar.ImageAction(R.drawable.ic_action_common)
                {
                    @Override
                    public void performAction(View view)
                    {
                        L2_TweetDetailActivity.this.onCreateActionBarMenu2(tweetObject, "删除", "举报");
                    }
                });
            }
            else
            {
                int mDivider = Color.GRAY;

                titleBar.setDividerColor(mDivider);
                ImageView ivAction = (ImageView) titleBar.addAction(new TitleBar.ImageAction(R.drawable.ic_action_common)
                {
                    @Override
                    public void performAction(View view)
                    {
                        L2_TweetDetailActivity.this.onCreateActionBarMenu3(tweetObject, "举报");
                    }
                });
            }
        }
    }

    /**
     * Because back is consumed here when pressed, the later onBackPressed mainly serves callers
     * that invoke it directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first closes an open input panel; otherwise it sets the result and finishes here.
        // Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (mEnterLayout.isEnterPanelShowing())
            {
                mEnterLayout.closeEnterPanel();
                return true;
            }
            if (dirty)
            {
                Intent intent = new Intent();
                intent.putExtra("ACTION", 3);
                intent.putExtra("DATA", tweetObject);
                setResult(RESULT_OK, intent);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Header view for the post, inflated once and reused if initHead runs again.
     */
    View mListHead;

    /**
     * Fills the list header from tweetObject and wires its buttons: avatar and name open the
     * author's profile, the comment button and header tap aim the input at the post, the liker
     * label opens the liker list, the like button toggles the like, and the delete button is shown
     * only to the post's author. Nothing is filled when tweetObject is null, though the view
     * lookups still run.
     */
    private void initHead()
    {
        // Three thumbnails share the screen width minus 24 dp three times and 8 dp. For a 360 dp
        // screen that is 280 dp; if dpToPx returns 560 pixels, each thumbnail is 560 / 3 = 186
        // pixels after integer division.
        mPxImageWidth = Global.dpToPx(ZozoApp.sWidthDp - 24 * 3 - 8) / 3;
        if (mListHead == null)
        {
            mListHead = mInflater.inflate(R.layout.l2_tweet_detail_head, null, false);
            TextView removeButton = (TextView) mListHead.findViewById(R.id.removebtn);
            // Header is not selectable as a list item, so only its own child listeners react.
            listView.addHeaderView(mListHead, null, false);
            removeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showDialog(getString(R.string.dlg_title_hint), getString(R.string.tweet_remove_hint), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            cancelAlertDialog();
                            deleteTweet(tweetObject);
                        }
                    }, null, getString(R.string.txt_common_del), getString(R.string.btn_dialog_cancel));
                }
            });
        }

        mListHead.findViewById(R.id.TweetItem);

        TextView titleText = (TextView) mListHead.findViewById(R.id.tileTe);
        ImageView avatar = (ImageView) mListHead.findViewById(R.id.avatar);
        TextView name = (TextView) mListHead.findViewById(R.id.name);
        ImageView renzhen = (ImageView) mListHead.findViewById(R.id.renzhen);
        ImageView offical = (ImageView) mListHead.findViewById(R.id.iv_offical);
        TextView time = (TextView) mListHead.findViewById(R.id.time);
        TextView content = (TextView) mListHead.findViewById(R.id.content);
        zannum = (TextView) mListHead.findViewById(R.id.zannum);
        TextView removeButton = (TextView) mListHead.findViewById(R.id.removebtn);
        View imagesLayout0 = mListHead.findViewById(R.id.imagesLayout0);
        View imagesLayout1 = mListHead.findViewById(R.id.imagesLayout1);
        View imagesLayout2 = mListHead.findViewById(R.id.imagesLayout2);
        View oneImg = mListHead.findViewById(R.id.oneimg);
        View imageLayout = mListHead.findViewById(R.id.nineimg);
        pingte = (TextView) mListHead.findViewById(R.id.pingte);
        liuran = (TextView) mListHead.findViewById(R.id.liuran);
        pariseMen = (TextView) mListHead.findViewById(R.id.pariseTe);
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
        final ImageView oneImg0 = (ImageView) mListHead.findViewById(R.id.oneimg0);
        View zanbtn = mListHead.findViewById(R.id.zanbtn);
        ImageView commentbtn = (ImageView) mListHead.findViewById(R.id.commentbtn);
        // 为内容添加长按监听
        content.setOnLongClickListener(DialogCopy.getInstance());

        // Tapping anywhere on the header, outside child views with their own listeners, makes the
        // next send a comment on the post and opens the keyboard.
        mListHead.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                prepareAddComment(tweetObject, true);
            }
        });

        if (tweetObject != null)
        {
            //标题
            titleText.setText(tweetObject.title);
            //本地是否有头像资源，有就加载，无则在网络加载
            String avatarUri = MsgMgr.instance(L2_TweetDetailActivity.this).getLocalAvatarPath(tweetObject.globalkey);
            File f = new File(avatarUri);
            if (f.exists() && f.isFile())
            {
                avatarUri = "file://" + avatarUri;
            }
            else
            {
                avatarUri = WebMgr.composeAvatarPath(tweetObject.avatar);
            }

            ImageLoader.getInstance().displayImage(avatarUri, avatar, ImageLoadTool.optionsAvatar);
            //拿到评论数目
            if (tweetObject.applynum > 0)
            {
                pingte.setText(tweetObject.applynum + "");
            }
            else
            {
                pingte.setText("评论");
            }
            //拿到发布人的名字
            name.setText(tweetObject.name);
            //时间
            time.setText(Global.dayToNow(tweetObject.tpub * 1000L));
            // Current time in seconds, compared with the l1end, l2end and l3end fields below.
            long curTs = System.currentTimeMillis() / 1000;
            // The three membership checks run in order and each can overwrite the badge, so the
            // highest unexpired level wins. With curTs 1000, l1end 2000 and l3end 1500, the v1
            // badge is set and then replaced by v3. An end value of 0 never shows a badge.
            if (tweetObject.l1end != 0 && curTs <= tweetObject.l1end)
            {
                renzhen.setVisibility(View.VISIBLE);
                renzhen.setImageResource(R.drawable.member_v1);
                name.setTextColor(getResources().getColor(R.color.comentname));
            }
            if (tweetObject.l2end != 0 && curTs <= tweetObject.l2end)
            {
                renzhen.setVisibility(View.VISIBLE);
                renzhen.setImageResource(R.drawable.member_v2);
                name.setTextColor(getResources().getColor(R.color.comentname));

            }
            if (tweetObject.l3end != 0 && curTs <= tweetObject.l3end)
            {
                renzhen.setVisibility(View.VISIBLE);
                renzhen.setImageResource(R.drawable.member_v3);
                name.setTextColor(getResources().getColor(R.color.comentname));

            }
            // Hides the badge only when all three end times are strictly before now; an end time
            // equal to curTs still counts as valid above.
            if (tweetObject.l1end < curTs&&tweetObject.l2end < curTs&&tweetObject.l3end < curTs)
            {
                renzhen.setVisibility(View.GONE);
                name.setTextColor(getResources().getColor(R.color.font_black_10));

            }

            // Keys below 10000 get the official mark.
            if (tweetObject.globalkey < 10000)
                offical.setVisibility(View.VISIBLE);
            else
                offical.setVisibility(View.GONE);
            //动态详情
            String strConvertedTweet = tweetObject.content.trim().replace("<p>","<span>").replace("</p>","</span>");
            if (strConvertedTweet.length() > 0)
            {
                content.setText(Global.changeHyperlinkColor(strConvertedTweet));
                content.setVisibility(View.VISIBLE);
            }
            else
            {
                content.setVisibility(View.GONE);
            }
            content.setMovementMethod(LongClickLinkMovementMethod.getInstance(this));
            // Like count text follows the same rule as comments: a number when positive, the
            // placeholder word otherwise.
            if (tweetObject.likenum > 0)
            {
                zannum.setText(tweetObject.likenum + "");
            }
            else
            {
                zannum.setText("赞");
                zannum.setTextColor(getResources().getColor(R.color.font_black_9));
            }
            // Without a positive readnum the view label keeps its layout text until sendRequst
            // refreshes it.
            if (tweetObject.readnum > 0)
            {
                liuran.setText(tweetObject.readnum + "人浏览");
            }
            // cid is the viewer's like state: 1 gives red text and the red icon, any other value
            // the grey text and plain icon.
            if (tweetObject.cid == 1)
            {
                zannum.setTextColor(getResources().getColor(R.color.red));
            }
            else
            {
                zannum.setTextColor(getResources().getColor(R.color.font_black_9));
            }
            ic_zan.setImageResource((tweetObject.cid == 1) ? (R.drawable.ic_hongzan) : (R.drawable.ic_zan));
            //拿到每一张图片
            int imgTotal = tweetObject.pics.size();
            Log.d("[ZOZO]", "IMAGE COUNT=" + imgTotal);
            if (imgTotal > 1)
            {
                ArrayList<String> srcList = null;
                if (tweetObject.pics != null && tweetObject.pics.size() > 0)
                {
                    srcList = new ArrayList<String>(tweetObject.pics.size());
                    srcList.addAll(tweetObject.pics);
                }


                // Slots 0-2 sit in the first row, 3-5 in the second and 6-8 in the third, matching
                // the row visibility set after the loops.
                ImageView[] imageViews = {img0, img1, img2, img3, img4, img5, img6, img7, img8};

                // Up to three pictures use the first row and hide its unused slots; for 2 pictures
                // slot 2 is hidden.
                if (imgTotal <= 3)
                {
                    for (int i = 0; i < 3; i++)
                    {
                        if (i < imgTotal)
                        {
                            ImageLoader.getInstance().displayImage(tweetObject.pics.get(i), imageViews[i], ImageLoadTool.optionsImage);
                            // Each tapped view carries the whole URL list plus its own index as
                            // tag, so the viewer opened by ClickSmallImage can start at the right
                            // picture.
                            ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(srcList, i, false);
                            imageViews[i].setTag(param);
                            ClickSmallImage listener = new ClickSmallImage(L2_TweetDetailActivity.this);
                            imageViews[i].setOnClickListener(listener);
                            ViewGroup.LayoutParams params = imageViews[i].getLayoutParams();
                            params.width = mPxImageWidth;
                            params.height = mPxImageWidth;
                            imageViews[i].setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            imageViews[i].setVisibility(View.GONE);
                        }
                    }
                }
                else if (imgTotal == 4)
                {
                    // 四张图片按两行两列显示
                    for (int i = 0; i < 2; i++)
                    {
                        ImageLoader.getInstance().displayImage(tweetObject.pics.get(i), imageViews[i], ImageLoadTool.optionsImage);
                        ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(srcList, i, false);
                        imageViews[i].setTag(param);
                        ClickSmallImage listener = new ClickSmallImage(L2_TweetDetailActivity.this);
                        imageViews[i].setOnClickListener(listener);
                        ViewGroup.LayoutParams params = imageViews[i].getLayoutParams();
                        params.width = mPxImageWidth;
                        params.height = mPxImageWidth;
                        imageViews[i].setVisibility(View.VISIBLE);
                    }
                    // i indexes the picture and j the slot, so the click tag keeps the picture
                    // index. Picture 2 goes to slot 3 but its tag still says index 2.
                    for (int i = 2, j = 3; i < 4; i++, j++)
                    {
                        ImageLoader.getInstance().displayImage(tweetObject.pics.get(i), imageViews[j], ImageLoadTool.optionsImage);
                        ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(srcList, i, false);
                        imageViews[j].setTag(param);
                        ClickSmallImage listener = new ClickSmallImage(L2_TweetDetailActivity.this);
                        imageViews[j].setOnClickListener(listener);
                        ViewGroup.LayoutParams params = imageViews[j].getLayoutParams();
                        params.width = mPxImageWidth;
                        params.height = mPxImageWidth;
                        imageViews[j].setVisibility(View.VISIBLE);
                    }
                    // Third column of both rows is hidden to keep the square shape.
                    imageViews[2].setVisibility(View.GONE);
                    imageViews[5].setVisibility(View.GONE);
                }
                else if (imgTotal <= 6)
                {
                    for (int i = 0; i < 6; i++)
                    {
                        if (i < imgTotal)
                        {
                            ImageLoader.getInstance().displayImage(tweetObject.pics.get(i), imageViews[i], ImageLoadTool.optionsImage);
                            ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(srcList, i, false);
                            imageViews[i].setTag(param);
                            ClickSmallImage listener = new ClickSmallImage(L2_TweetDetailActivity.this);
                            imageViews[i].setOnClickListener(listener);
                            ViewGroup.LayoutParams params = imageViews[i].getLayoutParams();
                            params.width = mPxImageWidth;
                            params.height = mPxImageWidth;
                            imageViews[i].setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            imageViews[i].setVisibility(View.GONE);
                        }
                    }
                }
                else
                {
                    // Seven or more fill all three rows; pictures past the ninth are not shown.
                    for (int i = 0; i < 9; i++)
                    {
                        if (i < imgTotal)
                        {
                            ImageLoader.getInstance().displayImage(tweetObject.pics.get(i), imageViews[i], ImageLoadTool.optionsImage);
                            ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(srcList, i, false);
                            imageViews[i].setTag(param);
                            ClickSmallImage listener = new ClickSmallImage(L2_TweetDetailActivity.this);
                            imageViews[i].setOnClickListener(listener);
                            ViewGroup.LayoutParams params = imageViews[i].getLayoutParams();
                            params.width = mPxImageWidth;
                            params.height = mPxImageWidth;
                            imageViews[i].setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            imageViews[i].setVisibility(View.GONE);
                        }
                    }
                }
                // Row visibility mirrors the branches above: one row up to 3 pictures, two rows
                // for 4 to 6, three rows above that.
                if (imgTotal <= 3)
                {
                    imagesLayout0.setVisibility(View.VISIBLE);
                    imagesLayout1.setVisibility(View.GONE);
                    imagesLayout2.setVisibility(View.GONE);
                }
                else if (imgTotal == 4)
                {
                    imagesLayout0.setVisibility(View.VISIBLE);
                    imagesLayout1.setVisibility(View.VISIBLE);
                    imagesLayout2.setVisibility(View.GONE);
                }
                else if (imgTotal <= 6)
                {
                    imagesLayout0.setVisibility(View.VISIBLE);
                    imagesLayout1.setVisibility(View.VISIBLE);
                    imagesLayout2.setVisibility(View.GONE);
                }
                else
                {
                    imagesLayout0.setVisibility(View.VISIBLE);
                    imagesLayout1.setVisibility(View.VISIBLE);
                    imagesLayout2.setVisibility(View.VISIBLE);
                }
                imageLayout.setVisibility(View.VISIBLE);
                oneImg.setVisibility(View.GONE);
            }//大于一张图片
            //一张图片的
            else if (tweetObject.pics != null && tweetObject.pics.size() > 0)
            {
                ArrayList<String> srcList = new ArrayList<String>(tweetObject.pics.size());
                srcList.addAll(tweetObject.pics);
                ImageLoader.getInstance().displayImage(tweetObject.pics.get(0), oneImg0, ImageLoadTool.optionsImage);
                oneImg0.setTag(new ClickSmallImage.ClickImageParam(srcList, 0, false));
                oneImg0.setOnClickListener(new ClickSmallImage(L2_TweetDetailActivity.this));

                oneImg0.setVisibility(View.VISIBLE);
                imageLayout.setVisibility(View.GONE);
                oneImg.setVisibility(View.VISIBLE);
            }

            else
            {
                // With no pictures the single-image container stays visible but its image view is
                // hidden.
                oneImg0.setVisibility(View.GONE);
                imageLayout.setVisibility(View.GONE);
                oneImg.setVisibility(View.VISIBLE);
            }
            // Captures the author key now, so these listeners keep opening the same author even
            // after sendRequst replaces tweetObject.
            final long globalkey = tweetObject.globalkey;
            View.OnClickListener onUserClicked;
            onUserClicked = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onUserClicked(globalkey);
                }
            };
            avatar.setOnClickListener(onUserClicked);
            name.setOnClickListener(onUserClicked);

            commentbtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    doCommentBtnClicked();
                }
            });
            //点赞人
            pariseMen.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Extras for the liker list: the post author's key under "globkey", the post
                    // id, and type 1.
                    Intent intent1 = new Intent(L2_TweetDetailActivity.this, ZanListActivity.class);
                    intent1.putExtra("globkey", tweetObject.globalkey);
                    intent1.putExtra("did", tweetObject.did);
                    intent1.putExtra("type", 1);
                    startActivity(intent1);
                }
            });
            zanbtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onLike(tweetObject);
                }
            });
            //删除动态
            if (tweetObject.globalkey == Login.instance().globalkey)
            {
                removeButton.setVisibility(View.VISIBLE);
                removeButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showDialog(getString(R.string.dlg_title_hint), getString(R.string.tweet_remove_hint), new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                cancelAlertDialog();
                                deleteTweet(tweetObject);
                            }
                        }, null, getString(R.string.txt_common_del), getString(R.string.btn_dialog_cancel));
                    }
                });
            }
            else
            {
                removeButton.setVisibility(View.GONE);
                removeButton.setOnClickListener(null);
            }
        }
    }

    //去资料的详情
    private void onUserClicked(long globalKey)
    {
        Helper.gotoUserInfo(globalKey, L2_TweetDetailActivity.this, false);
    }

    private void doCommentBtnClicked()
    {
        prepareAddComment(tweetObject, true);
    }

    /**
     * Sends deldiscuz with the post id. On status 1 it posts SetEvent.TWEET_RFRESH on the
     * EventBus, returns RESULT_OK with an Intent that carries no ACTION extra, and finishes. A
     * network error or any other status shows the failure toast and keeps the screen open.
     */
    public void deleteTweet(final Post tweetObject)
    {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("type", "deldiscuz");
        param.put("globalkey", Login.instance().globalkey);
        param.put("session", Login.instance().websession);
        param.put("did", tweetObject.did);
        WebMgr.instance().request_RoomDiscu(param, new WebMgrCompletion()
        {
            @Override
            public void parseJson(JSONObject json, int e)
            {
                if (e == 0)
                {
                    int status = json.optInt("status");

                    if (status == 1)
                    {
                        EventBus.getDefault().post(SetEvent.TWEET_RFRESH);
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                        return;
                    }
                }
                showMiddleToast(R.string.tweet_remove_failed);
            }

            @Override
            public void done()
            {
            }
        });
    }

    /**
     * Sends delapply for one comment. On status 1 it removes the comment from mData, lowers
     * tweetObject.comments without going below 0, lowers applynum through reducePinNumble,
     * refreshes the list and sets dirty. Any failure shows the delete-failed toast.
     */
    private void deleteComment(final Comment2 comment)
    {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("type", "delapply");
        param.put("globalkey", Login.instance().globalkey);
        param.put("session", Login.instance().websession);
        param.put("did", tweetObject.did);
        param.put("roomid", roomId);
        param.put("aid", comment.aid);
        WebMgr.instance().request_RoomDiscu(param, new WebMgrCompletion()
        {
            @Override
            public void parseJson(JSONObject json, int e)
            {
                if (e == 0)
                {
                    int status = json.optInt("status");
                    if (status == 1)
                    {
                        mData.remove(comment);
                        tweetObject.comments--;
                        if (tweetObject.comments < 0)
                            tweetObject.comments = 0;
                        adapter.notifyDataSetChanged();

                        //评论篇数减少的方法
                        reducePinNumble();
                        dirty = true;
                        return;
                    }
                }
                showMiddleToast(R.string.tweet_remove_comment_failed);
            }

            @Override
            public void done()
            {
            }
        });
    }

    //浏览
    private void sendRequstLiuran()
    {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("type", "readdis");
        param.put("globalkey", Login.instance().globalkey);
        param.put("session", Login.instance().websession);
        param.put("did", tweetObject.did);
        Log.e("[ZOZO]","sendRequstLiuran请求详情params;"+withoutSession(param).toString());
        WebMgr.instance().request_RoomDiscu(param, new WebMgrCompletion()
        {
            @Override
            public void parseJson(JSONObject json, int e)
            {
                if (e == 0)
                {
                    Log.e("[ZOZO]","sendRequstLiuran请求详情json----->tweet;"+json);
                    int status = json.optInt("status");
                    JSONArray tJsonDataArray = json.optJSONArray("data");
                }
            }

            @Override
            public void done()
            {
            }
        });
    }

    //动态详情
    private void sendRequst()
    {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("type", "disxq");
        param.put("globalkey", Login.instance().globalkey);
        param.put("session", Login.instance().websession);
        param.put("did", tweetObject.did);
        Log.e("[ZOZO]","请求详情params;"+withoutSession(param).toString());
        WebMgr.instance().request_RoomDiscuWithZip(param, new WebMgrCompletion()
        {
            @Override
            public void parseJson(JSONObject json, int e)
            {
                if (e == 0)
                {
                    Log.e("[ZOZO]","请求详情json----->tweet;"+json);
                    int status = json.optInt("status");
                    JSONArray tJsonDataArray = json.optJSONArray("data");
                    if (status == 1)
                    {
                        JSONObject postJson = tJsonDataArray.optJSONObject(0);
                        tweetObject = new Post();
                        tweetObject.fromJson(postJson);

                        if (tweetObject.readnum > 0)
                        {
                            liuran.setText(tweetObject.readnum + "人浏览");
                        }
                    }
                }
            }

            @Override
            public void done()
            {
            }
        });
    }

    /**
     * Lowers applynum by one and redraws the counter. A value at or below zero shows the
     * placeholder word, so 1 becomes 0 and the label changes from "1" to the word.
     */
    private void reducePinNumble()
    {
        tweetObject.applynum--;
        if (tweetObject.applynum > 0)
        {
            pingte.setText(tweetObject.applynum + "");
        }
        else
        {
            pingte.setText("评论");
        }
    }

    /**
     * Send handler for the input layout. The target comes from the input's tag, a Comment2 set by
     * prepareAddComment, either wrapping the post or being the comment replied to.
     */
    View.OnClickListener onClickSend = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {

            if (tweetObject == null)
            {
                showButtomToast(R.string.tweet_load_failed);
                return;
            }
            // Only type 0 checks membership; other types let the send go ahead without a room
            // lookup.
            if (type == 0)
            {
                TChatRoom tChatRoom = MsgMgr.instance(L2_TweetDetailActivity.this).queryAChatRoom(roomId);
                if (tChatRoom == null)
                {
                    showMiddleToast("你还不是该群里的成员，不能发布评论");
                    return;
                }
            }
            // Blank or whitespace-only input is dropped silently, before the progress bar is
            // shown.
            String source = mEnterLayout.getContent().trim();
            if (source.length() == 0)
                return;

            showProgressBar(true);

            final Comment2 parent = (Comment2) mEnterLayout.content.getTag();

            long did = parent.did;
            String input = EmojiMapUtil.unicode2emoji(source);

            // Text goes through emoji conversion and then Helper.url2md before the reply prefix is
            // added, so the prefix itself is never converted.
            input = Helper.url2md(input);
            Log.e("[ZOZO]", "input " + input);

            Log.e(TAG, "妈的怎么不打印了*******************妈的怎么不打印了******************妈的怎么不打印了*****************妈的怎么不打印了");
            // Only a real comment, with an owner and a positive aid, gets a prefix. Owner name N
            // and text "hi" give "@N hi"; a wrapper for the post has no prefix.
            if (parent.owner != null && parent.aid > 0)
                input = "@" + parent.owner.name + " " + input;

            final String strDesc = input;

            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("type", "applydis");
            param.put("globalkey", Login.instance().globalkey);
            param.put("session", Login.instance().websession);
            param.put("did", did);
            param.put("content", strDesc);
            param.put("roomid", roomId);
            Log.e("[ZOZO]", "params" + withoutSession(param));
            WebMgr.instance().request_RoomDiscu(param, new WebMgrCompletion()
            {
                @Override
                public void parseJson(JSONObject json, int e)
                {
                    Log.e("[ZOZO]", "动态详情评论里面含有敏感词网络返回的值error是：" + e);
                    // Progress bar is hidden on every reply, before the outcome is checked.
                    showProgressBar(false);

                    if (e == 0)
                    {
                        Log.e(TAG, "动态详情评论里面含有敏感词网络返回的值error是：" + e);
                        int status = json.optInt("status");
                        Log.e("[ZOZO]", "json" + json);

                        // Status 1 with non-null "data" is the only success path. A sensitive-word
                        // status gets its own toast, while status 1 without data or any other
                        // status ends with no message.
                        if (status == 1)
                        {
                            JSONObject tJsonData = json.optJSONObject("data");
                            if (tJsonData != null)
                            {
                                Comment2 comment = new Comment2();
                                comment.fromJson(tJsonData);
                                Log.d("[ZOZO]", "comment" + comment.owner.globalkey + " avatar;" + comment.owner.avatar);
                                // 加到动态对象上
                                if (tweetObject != null)
                                {
                                    // The post is updated through addNewComment, and the counter
                                    // below is read from applynum afterwards.
                                    tweetObject.addNewComment(comment);
                                }
                                //把刚添加的评论加到列表上
                                mData.add(0, comment);
                                adapter.notifyDataSetChanged();
                                //更新评论数
                                if (tweetObject.applynum > 0)
                                {
                                    pingte.setText(tweetObject.applynum + "");
                                }
                                else
                                {
                                    pingte.setText("评论");
                                }

                                mEnterLayout.clearContent();
                                mEnterLayout.restoreDelete(comment);

                                mEnterLayout.hideKeyboard();
                                showMiddleToast(R.string.tweet_comment_ok);
                                // Resets the input to target the post, so the next send is a
                                // top-level comment and not another reply to the same person.
                                content.setHint("评论");
                                content.setTag(new Comment2(tweetObject));
                                dirty = true;
                                return;
                            }
                        }
                        else if (status == WebConst.Error_sensitive_words)
                        {
                            showMiddleToast("评论中含有敏感词!!!");
                        }
                    }
                    else
                    {
                        showMiddleToast(R.string.tweet_comment_failed);
                    }
                }

                @Override
                public void done()
                {
                }
            });
        }
    };

    /**
     * Adapter over mData for the comment rows below the header. Rows reuse their views through
     * ViewHolder, and each bind rebuilds its click listeners for the comment now at that position.
     */
    BaseAdapter adapter = new BaseAdapter()
    {
        @Override
        public int getCount()
        {
            return mData.size();
        }

        @Override
        public Object getItem(int i)
        {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            // Position is used as the id; ids shift whenever a comment is inserted or removed.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.comment_item, parent, false);
                holder = new ViewHolder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            final Comment2 comment = mData.get(position);

            Log.e("[ZOZO]", "99999content" + comment.content);

            // Same local-avatar preference as the header, but the fallback is comment.owner.avatar
            // as given, without WebMgr.composeAvatarPath.
            String avatarUri = MsgMgr.instance(L2_TweetDetailActivity.this).getLocalAvatarPath(comment.owner.globalkey);
            File f = new File(avatarUri);
            if (f.exists() && f.isFile())
            {
                avatarUri = "file://" + avatarUri;
            }
            else
            {
                avatarUri = comment.owner.avatar;
            }

            ImageLoader.getInstance().displayImage(avatarUri, holder.avatar, ImageLoadTool.optionsAvatar);
            holder.name.setText(comment.owner.name);
            holder.time.setText(Global.dayToNow(comment.time * 1000L));
            String STR = comment.content.trim().replace("<p>","<span>").replace("</p>","</span>");
            Log.e("[ZOZO]","STR"+STR);
            if (STR.length() > 0)
            {
                holder.content.setText(Global.changeHyperlinkColor(STR));
                holder.content.setVisibility(View.VISIBLE);
            }
            else
            {
                // Empty comment text uses INVISIBLE, not GONE, so the row keeps the text area's
                // space.
                holder.content.setVisibility(View.INVISIBLE);
            }

            // Text and whole row share one handler: the viewer's own comment offers deletion,
            // anyone else's starts a reply.
            holder.content.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    doCommentClicked(comment);
                }
            });
            // 为内容添加长按监听
            holder.content.setOnLongClickListener(DialogCopy.getInstance());
            final long GK = comment.owner.globalkey;

            holder.avatar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Helper.gotoUserInfo(GK, L2_TweetDetailActivity.this, false);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    doCommentClicked(comment);
                }
            });
            return convertView;
        }
    };

    /**
     * Ownership is judged by comparing the comment owner's key with the logged-in key. For the
     * owner it shows a confirm dialog whose OK calls deleteComment; for others it aims the input
     * at that comment.
     */
    private void doCommentClicked(final Comment2 comment)
    {
        if (comment.owner.globalkey == Login.instance().globalkey)
        {
            showDialog(getString(R.string.tweet_tweet), getString(R.string.tweet_remove_comment_hint), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    deleteComment(comment);
                    cancelAlertDialog();
                }
            });
        }
        else
        {
            prepareAddComment(comment, true);
        }
    }

    /**
     * Sets the input's hint and tag for the send target. A Comment2 becomes a reply, and a Post is
     * wrapped in a new Comment2 for a top-level comment. Any other object, including null, leaves
     * hint and tag unchanged and passes null to restoreLoad. z true also focuses the input and
     * raises the keyboard.
     */
    void prepareAddComment(Object o, boolean z)
    {
        content = mEnterLayout.content;
        Comment2 comment;
        if (o instanceof Comment2)
        {
            comment = (Comment2) o;
            content.setHint("回复 " + comment.owner.name);
            content.setTag(comment);
        }
        else if (o instanceof Post)
        {
            comment = new Comment2((Post) o);
            content.setHint("评论动态");
            content.setTag(comment);
        }
        else
        {
            comment = null;
        }
        mEnterLayout.restoreLoad(comment);
        if (z)
        {
            content.requestFocus();
            Global.popSoftkeyboard(this, content, true);
        }
    }

    /**
     * Same panel-first order as onKeyDown: an open input panel is closed and nothing else happens;
     * otherwise the result is set when dirty and the default handling follows.
     */
    @Override
    public void onBackPressed()
    {
        if (mEnterLayout.isEnterPanelShowing())
        {
            mEnterLayout.closeEnterPanel();
            return;
        }
        if (dirty)
        {
            Intent intent = new Intent();
            intent.putExtra("ACTION", 3);
            intent.putExtra("DATA", tweetObject);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    /**
     * Repeats the result step whenever the activity stops, so a changed post is reported even when
     * it is left without the back handlers.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        if (dirty)
        {
            Intent intent = new Intent();
            intent.putExtra("ACTION", 3);
            intent.putExtra("DATA", tweetObject);
            setResult(RESULT_OK, intent);
        }
    }

    /**
     * Cached child views of one comment row, stored as the row's tag.
     */
    static class ViewHolder
    {
        public ImageView avatar;
        public TextView name;
        public TextView time;
        public TextView content;
    }

    /**
     * Loads the comments from lastid 0, the first page, and replaces mData. A reply with an empty
     * or missing "data" array keeps the current list. The mode value comes from pingtai. isLoading
     * and the progress bar are reset on every reply, including errors.
     */
    private void refreshComments()
    {
        if (isLoading || tweetObject == null)
            return;

        isLoading = true;
        showProgressBar(true);

        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("type", "applylist");
        param.put("globalkey", Login.instance().globalkey);
        param.put("session", Login.instance().websession);
        param.put("roomid", roomId);
        param.put("lastid", 0);
        param.put("did", tweetObject.did);
        if (pingtai == 1)
        {
            param.put("mode", 0);
        }
        else
        {
            param.put("mode", 1);
        }
        Log.e("[ZOZO]", "params=" + withoutSession(param));
        WebMgr.instance().request_roomdiscuz(param, new WebMgrCompletion()
        {
            @Override
            public void parseJson(JSONObject json, int e)
            {
                isLoading = false;
                showProgressBar(false);
                if (e == 0)
                {
                    int status = json.optInt("status");
                    Log.e("[ZOZO]", "json=" + json);

                    if (status == 1)
                    {
                        JSONArray array = json.optJSONArray("data");

                        Log.e("[ZOZO]", "new tweetObject count=" + (array == null ? 0 : array.length()));
                        if (array != null && array.length() > 0)
                        {
                            mData.clear();

                            for (int i = 0; i < array.length(); i++)
                            {
                                JSONObject json1 = array.optJSONObject(i);
                                if (json1 != null)
                                {
                                    Comment2 comment = new Comment2();
                                    comment.fromJson(json1);
                                    mData.add(comment);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void done()
            {
            }
        });
    }

    /**
     * Toggles the viewer's like: cid 0 sends "1" to like, otherwise "0" to unlike. On success it
     * updates cid, likenum and the liker label locally rather than reloading listZan. On any
     * outcome it redraws the count, icon and color from tweetObject, so a failure leaves the
     * previous state shown. With likenum 3 and cid 0, success gives cid 1, the label "4" in red
     * and the red icon.
     */
    public void onLike(final Post post)
    {
        HashMap<String, Object> param = new HashMap<String, Object>();
        if (post.cid == 0)
        {
            param.put("cid", "1");
        }
        else
        {
            param.put("cid", "0");
        }

        param.put("globalkey", Login.instance().globalkey);
        param.put("session", Login.instance().websession);
        param.put("did", post.did);
        param.put("type", "clicklike");//点赞
        param.put("roomid",roomId);

        Log.d("[ZOZO]", "params = " + withoutSession(param));

        WebMgr.instance().request_RoomDiscu(param, new WebMgrCompletion()
        {
            @Override
            public void parseJson(JSONObject json, int e)
            {
                boolean success = false;
                if (e == 0)
                {
                    Log.d("[ZOZO]", "json = " + json);
                    int status = json.optInt("status");

                    if (status == 1)
                    {
                        dirty = true;
                        success = true;
                    }
                }

                if (success)
                {
                    if (post.cid == 0)
                    {
                        tweetObject.cid = 1;
                        tweetObject.likenum = tweetObject.likenum + 1;
                        // Local entry with only the viewer's name, put at the front so the label
                        // names the viewer first; it shadows the parameter only inside this block.
                        Post post = new Post();
                        post.name = Login.instance().curLoginUser.name;
                        listZan.add(0, post);
                        // 点赞
                        if (listZan.size()>0) {
                            String zanMen = listZan.get(0).name;
                            pariseMen.setVisibility(View.VISIBLE);
                            // Wording depends on the liker count and on whether the viewer wrote
                            // the post: one liker uses the single form, more use the "..等人" form.
                            if (listZan.size() == 1) {
                                Log.e("[ZOZO]","tweetObject.globalkey"+tweetObject.globalkey);
                                if (tweetObject.globalkey == Login.instance().globalkey) {
                                    pariseMen.setText(zanMen+"赞了你的动态");
                                }else{
                                    pariseMen.setText(zanMen+"赞了他的动态");
                                }
                            }
                            else {
                                if (tweetObject.globalkey == Login.instance().globalkey) {
                                    pariseMen.setText(zanMen + "..等人赞了你的动态");
                                } else {
                                    pariseMen.setText(zanMen + "..等人赞了他的动态");
                                }
                            }
                        }else{
                            pariseMen.setVisibility(View.GONE);
                        }
                    }
                    else if (post.cid == 1)
                    {
                        tweetObject.cid = 0;
                        tweetObject.likenum = tweetObject.likenum - 1;
                        // 取消点赞
                        if (tweetObject.likenum > 0) {
                            String name = Login.instance().curLoginUser.name;
                            String zanMen = listZan.isEmpty() ? null : listZan.get(0).name;
                            if (zanMen != null && zanMen.endsWith(name)) {
                                listZan.remove(0);
                            }
                            if (listZan.size()>0) {
                                String zanMen1 = listZan.get(0).name;
                                    pariseMen.setVisibility(View.VISIBLE);
                                    if (listZan.size() == 1) {
                                        Log.e("[ZOZO]","tweetObject.globalkey"+tweetObject.globalkey);
                                        if (tweetObject.globalkey==Login.instance().globalkey){
                                            pariseMen.setText(zanMen1+"赞了你的动态");
                                        }else{
                                            pariseMen.setText(zanMen1+"赞了他的动态");
                                        }
                                    }
                                    else {
                                        if (tweetObject.globalkey==Login.instance().globalkey){
                                            pariseMen.setText(zanMen1+"..等人赞了你的动态");
                                        }else{
                                            pariseMen.setText(zanMen1+"..等人赞了他的动态");
                                        }
                                    }
                            }else{
                                pariseMen.setVisibility(View.GONE);
                            }
                        }else{
                            pariseMen.setVisibility(View.GONE);
                        }
                    }
                }
                else
                {
                    showMiddleToast(R.string.tweet_like_failed);
                }
                if (tweetObject.likenum > 0)
                {
                    zannum.setText(tweetObject.likenum + "");
                }
                else
                {
                    zannum.setText("赞");
                    zannum.setTextColor(getResources().getColor(R.color.font_black_9));
                }
                ic_zan.setImageResource((tweetObject.cid == 1) ? (R.drawable.ic_hongzan) : (R.drawable.ic_zan));

                if (tweetObject.cid == 1)
                {
                    zannum.setTextColor(getResources().getColor(R.color.red));
                }
                else
                {
                    zannum.setTextColor(getResources().getColor(R.color.font_black_9));
                }
                // Refreshes the comment rows as well; the header views above are set directly.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void done()
            {
            }
        });
    }


    /**
     * Menu for the room creator. Choice 0 runs Stick, choice 1 deletes the post at once without
     * the confirm dialog the header button uses.
     */
    public void onCreateActionBarMenu(final Post post, String... string)
    {
        ActionSheet.Builder builder = ActionSheet.createBuilder(this, getSupportFragmentManager());
        builder.setCancelableOnTouchOutside(true);
        builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
        builder.setOtherButtonTitles(string);
        builder.setListener(new ActionSheet.ActionSheetListener()
        {
            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int which)
            {
                if (which == 0)
                {
                    Stick(post);
                }
                else if (which == 1)
                {
                    deleteTweet(post);
                }
            }

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel)
            {

            }
        });
        builder.show();
    }

    /**
     * Menu for the post's author. Choice 0 deletes at once, choice 1 opens the report screen with
     * reporttype 1, the post id, mode 0 and the author key.
     */
    public void onCreateActionBarMenu2(final Post post, String... string)
    {
        ActionSheet.Builder builder = ActionSheet.createBuilder(this, getSupportFragmentManager());
        builder.setCancelableOnTouchOutside(true);
        builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
        builder.setOtherButtonTitles(string);
        builder.setListener(new ActionSheet.ActionSheetListener()
        {
            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int which)
            {
                if (which == 0)
                {
                    deleteTweet(post);
                }
                else if (which == 1)
                {
                    Intent intent = new Intent(L2_TweetDetailActivity.this, ReportIllegalActivity.class);
                    intent.putExtra("reporttype", 1);
                    intent.putExtra("postid", tweetObject.did);
                    intent.putExtra("mode", 0);
                    intent.putExtra("globalkey", tweetObject.globalkey);
                    startActivity(intent);
                }
            }

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel)
            {

            }
        });
        builder.show();
    }

    /**
     * Menu with one entry, so any choice opens the report screen, with the same extras as
     * onCreateActionBarMenu2 except mode.
     */
    public void onCreateActionBarMenu3(final Post post, String... string)
    {
        ActionSheet.Builder builder = ActionSheet.createBuilder(this, getSupportFragmentManager());
        builder.setCancelableOnTouchOutside(true);
        builder.setCancelButtonTitle(getString(R.string.btn_dialog_cancel));
        builder.setOtherButtonTitles(string);
        builder.setListener(new ActionSheet.ActionSheetListener()
        {
            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int which)
            {
                    Intent intent = new Intent(L2_TweetDetailActivity.this, ReportIllegalActivity.class);
                    intent.putExtra("reporttype", 1);
                    intent.putExtra("postid", tweetObject.did);
                    intent.putExtra("globalkey", tweetObject.globalkey);
                    startActivity(intent);
            }

            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel)
            {

            }
        });
        builder.show();
    }
    //置顶
    public void Stick(final Post post)
    {
        // Sends topdiscuz with mode 1 when post.type is 0 and mode 2 otherwise. Success sets dirty
        // and toggles tweetObject.type, so the next menu offers the other action. Any failure
        // shows the toast.
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("type", "topdiscuz");
        param.put("globalkey", Login.instance().globalkey);
        param.put("session", Login.instance().websession);
        param.put("did", post.did);
        param.put("roomid", roomId);
        if (post.type == 0)
        {
            param.put("mode", 1);
        }
        else
        {
            param.put("mode", 2);
        }
        Log.e("[ZOZO]", "PARAMD" + withoutSession(param).toString());
        WebMgr.instance().request_RoomDiscu(param, new WebMgrCompletion()
        {
            @Override
            public void parseJson(JSONObject json, int e)
            {
                if (e == 0)
                {
                    Log.e("[ZOZO]", "json" + json.toString());

                    int status = json.optInt("status");
                    if (status == 1)
                    {
                        // Flips type from the post passed in, which is the tweetObject read when
                        // the menu was opened, so the next menu shows the other label.
                        tweetObject.type = (post.type == 0) ? 1 : 0;
                        dirty = true;
                        return;
                    }
                }
                showMiddleToast("置顶失败");
            }

            @Override
            public void done()
            {
            }
        });
    }

    //点赞人
    private void sendRequstZanMen()
    {
        // Cleared before the request, so the list holds only this reply's likers; onLike later
        // edits it locally.
        listZan.clear();
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("type", "clickxqlist");
        param.put("globalkey", Login.instance().globalkey);
        param.put("session", Login.instance().websession);
        param.put("did", tweetObject.did);
        Log.e("[ZOZO]","sendRequstZanMen请求详情params;"+withoutSession(param).toString());
        WebMgr.instance().request_RoomDiscuWithZip(param, new WebMgrCompletion()
        {
            @Override
            public void parseJson(JSONObject json, int e)
            {
                if (e == 0)
                {
                    Log.e("[ZOZO]","sendRequstZanMen请求详情json----->tweet;"+json);
                    int status = json.optInt("status");
                    JSONArray dataArray = json.optJSONArray("data");
                    if (status == 1)
                    {
                        Log.e("[ZOZO]","dataArray.size"+(dataArray == null ? 0 : dataArray.length()));
                        // Status 1 with no likers hides the label; a network error or other status
                        // leaves it as the layout had it.
                        if (dataArray == null || dataArray.length() <= 0)
                        {
                            pariseMen.setVisibility(View.GONE);
                        }
                        else
                        {
                            if (dataArray != null)
                            {
                                for (int i = 0; i < dataArray.length(); i++)
                                {
                                    JSONObject postJson = dataArray.optJSONObject(i);
                                    if (postJson != null)
                                    {
                                        Post post = new Post();
                                        post.fromJson(postJson);
                                        listZan.add(post);
                                    }
                                }
                            }
                            // First liker's name plus single or "..等" wording, and "你" or "他"
                            // depending on whether the viewer wrote the post.
                            if (listZan.size()>0) {
                                String zanMen = listZan.get(0).name;
                                pariseMen.setVisibility(View.VISIBLE);
                                if (listZan.size() == 1) {
                                    Log.e("[ZOZO]", "tweetObject.globalkey" + tweetObject.globalkey);
                                    if (tweetObject.globalkey == Login.instance().globalkey) {
                                        pariseMen.setText(zanMen + "赞了你的动态");
                                    } else {
                                        pariseMen.setText(zanMen + "赞了他的动态");
                                    }
                                } else {
                                    if (tweetObject.globalkey == Login.instance().globalkey) {
                                        pariseMen.setText(zanMen+"..等赞了你的动态");
                                    } else {
                                        pariseMen.setText(zanMen+"..等赞了他的动态");
                                    }
                                }
                            }else{
                                pariseMen.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }

            @Override
            public void done()
            {
            }
        });
    }

    /**
     * Gives the EmojiFragment.IntfEnterEmojiLayout caller the input layout built in onCreate.
     */
    @Override
    public EnterLayout getEnterLayout() {
        return mEnterLayout;
    }
}
