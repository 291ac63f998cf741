/*
 * Binds a list of community posts to list rows, choosing one of four row layouts for each post: a
 * single-image row, a grid of up to nine images, a row for other post modes, and a video row.
 * getView asks getItemViewType for the post's type and hands off to the matching render method.
 * That method inflates or recycles a row, caches its child views in a holder stored as the view's
 * tag, fills text, avatar, badge and images, and rebinds the click listeners. Every user action is
 * forwarded to the PostListListener, which is checked for null before each call. The posts live in
 * a private copy that resetData replaces, and binding the final row asks the listener to load
 * more.
 */
package com.pelmevex.zozo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.common.ClickSmallImage;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.common.LongClickLinkMovementMethod;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.interf.PostListListener;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Community.Post;
import com.pelmevex.zozo.model.Login;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of types 0, 2 and 3 share OViewHolder, while type 1 uses ViewHolder. The fields below are
 * shared state that every render method reads, and nothing in this class changes them after
 * construction except dataSource.
 */
public class E0_TweetAdapter extends BaseAdapter {

    /**
     * Created once from the constructor's context and reused for every inflation in the four
     * render methods.
     */
    private LayoutInflater mLayoutInflater = null;
    /**
     * The adapter's own copy of the posts, never null, so getCount is 0 when nothing is set.
     * Positions passed to getItem and to the render methods index into this list.
     */
    private ArrayList<Post> dataSource = new ArrayList<>();
    /**
     * May be null, so every click handler and the load-more trigger test it before calling.
     */
    private PostListListener delegate;
    /**
     * Used to read color resources, to reach the MsgMgr instance and to create the ClickSmallImage
     * handlers for thumbnails.
     */
    private Context ctx;

    /**
     * Copies the given posts into the adapter's own list, so later adds or removes on the caller's
     * list do not change what is shown. A null or empty list leaves the adapter empty, and unlike
     * resetData no change notification is sent here.
     */
    public E0_TweetAdapter(Context context, PostListListener listener, List<Post> list) {
        ctx = context;
        mLayoutInflater = LayoutInflater.from(context);
        delegate = listener;
        if (list != null && list.size() > 0) {
            dataSource.clear();
            dataSource.addAll(list);
        }
    }

    /**
     * Replaces all posts. Clearing first means a null or empty list empties the feed, and
     * notifyDataSetChanged then makes the list rebind its visible rows, which reruns the render
     * methods below.
     */
    public void resetData(List<Post> list) {
        dataSource.clear();
        if (list != null && list.size() > 0) {
            dataSource.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1, since it
        // indexes straight into dataSource.
        return dataSource.get(position);
    }

    /**
     * The position doubles as the id, so ids shift when posts are inserted or removed and do not
     * stay attached to a post across resetData.
     */
    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * Maps a post to a row type in the range 0 to 3 from its mode and picture count. For example,
     * mode 0 with four pictures gives 1 and uses the grid, mode 0 with one picture or none gives
     * 0, mode 2 gives 3, and mode 1 or any other value gives 2.
     */
    @Override
    public int getItemViewType(int position) {
        Post post = (Post) getItem(position);
        if (post.mode == 0) { //mode=0代表普通信息类型
            // A null picture list counts as no pictures, so such a post falls to the single-image
            // layout.
            if (post.pics != null && post.pics.size() > 1) {
                return 1; //N幅图片布局
            } else {
                return 0;//单张图片
            }
        } else if (post.mode == 2) //<2>类型代表的是视频信息
        {
            return 3;
        } else {
            return 2;//其它类型
        }

    }

    /**
     * Must match the number of distinct values getItemViewType returns (0 to 3). The list keeps
     * one recycle pool per type, so a return value of 4 or more there would break recycling.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * Dispatches on the row type, and type 0 falls through to renderOneView. Views are recycled
     * only among rows of the same type, so each render method can cast the recycled view's tag to
     * the holder class it created.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        int type = getItemViewType(position);
        if (type == 1) {
            return renderNineView(position, view, viewGroup);
        } else if (type == 2) {
            return renderSpacilView(position, view, viewGroup);
        } else if (type == 3) {
            return renderVideoView(position, view, viewGroup);
        }

        return renderOneView(position, view, viewGroup);
    }

    /**
     * Binds a mode-0 post with at least two pictures, so picNum below is never 0 or 1 here. The
     * pictures go into nine ImageViews arranged as three rows of three, and the picture count
     * decides which rows and cells are shown.
     */
    public View renderNineView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View ret = null;
        // On first use the layout is inflated, each child is looked up once, and the holder is
        // stored as the tag. A recycled view reuses that holder and skips the lookups.
        if (null == convertView) {
            viewHolder = new ViewHolder();
            ret = mLayoutInflater.inflate(R.layout.e0_tweet, parent, false);

            viewHolder.tweetItem = ret.findViewById(R.id.TweetItem);
            viewHolder.avatar = (ImageView) ret.findViewById(R.id.avatar);
            viewHolder.name = (TextView) ret.findViewById(R.id.name);
            viewHolder.renzhen = (ImageView) ret.findViewById(R.id.renzhen);
            viewHolder.time = (TextView) ret.findViewById(R.id.time);
            viewHolder.content = (TextView) ret.findViewById(R.id.content);
            viewHolder.zannum = (TextView) ret.findViewById(R.id.zannum);
            viewHolder.removebtn = (TextView) ret.findViewById(R.id.removebtn);

            viewHolder.imagesLayout0 = ret.findViewById(R.id.imagesLayout0);
            viewHolder.imagesLayout1 = ret.findViewById(R.id.imagesLayout1);
            viewHolder.imagesLayout2 = ret.findViewById(R.id.imagesLayout2);
            viewHolder.palacete = (TextView) ret.findViewById(R.id.placetextview);
            viewHolder.placeli = (LinearLayout) ret.findViewById(R.id.placeli);
            viewHolder.discuseTextView = (TextView) ret.findViewById(R.id.tb_commentnum_tv);
            viewHolder.zanImageView = (ImageView) ret.findViewById(R.id.zan_ic);

            viewHolder.title = (TextView) ret.findViewById(R.id.tileTe);


            viewHolder.img0 = (ImageView) ret.findViewById(R.id.img0);
            viewHolder.img1 = (ImageView) ret.findViewById(R.id.img1);
            viewHolder.img2 = (ImageView) ret.findViewById(R.id.img2);
            viewHolder.img3 = (ImageView) ret.findViewById(R.id.img3);
            viewHolder.img4 = (ImageView) ret.findViewById(R.id.img4);
            viewHolder.img5 = (ImageView) ret.findViewById(R.id.img5);
            viewHolder.img6 = (ImageView) ret.findViewById(R.id.img6);
            viewHolder.img7 = (ImageView) ret.findViewById(R.id.img7);
            viewHolder.img8 = (ImageView) ret.findViewById(R.id.img8);
            viewHolder.toolbar_zan = ret.findViewById(R.id.toolbar_zan);
            viewHolder.toolbar_comment = ret.findViewById(R.id.toolbar_comment);
            viewHolder.sepbg = ret.findViewById(R.id.sepbg);
            ret.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            ret = convertView;
        }
        // Everything from here is rewritten on every bind, because a recycled row still carries
        // the previous post's text, visibility and listeners.
        final Post tweet = (Post) getItem(position);
        viewHolder.title.setText(tweet.title);
        // A cid of 1 selects the red icon here and the red count color just below, and any other
        // value selects the plain icon and grey text. Both branches must stay so that a recycled
        // row is reset either way.
        viewHolder.zanImageView.setImageResource(tweet.cid == 1 ? R.drawable.ic_hongzan : R.drawable.ic_zan);
        if (tweet.cid == 1) {
            viewHolder.zannum.setTextColor(ctx.getResources().getColor(R.color.red));
        } else {
            viewHolder.zannum.setTextColor(ctx.getResources().getColor(R.color.font_black_9));
        }
        String strAvatarLocal = MsgMgr.instance(ctx).getLocalAvatarPath(tweet.globalkey);
        File file = new File(strAvatarLocal);
        String strPath = null;
        if (file.exists() && file.isFile()) {
            strPath = "file://" + strAvatarLocal;
        } else {
            strPath = WebMgr.composeAvatarPath(tweet.avatar);
        }
        ImageLoader.getInstance().displayImage(strPath, viewHolder.avatar, ImageLoadTool.optionsAvatar);
        viewHolder.name.setText(tweet.name);

        // Badge tiers compare end times in seconds with the current time. The checks run in order,
        // so when several tiers are active the later one wins: with l1end and l3end both in the
        // future, member_v3 is shown. An end time of 0 means that tier is off.
        long nowTime = System.currentTimeMillis() / 1000;
        if (tweet.l1end != 0 && nowTime <= tweet.l1end) {
            viewHolder.renzhen.setVisibility(View.VISIBLE);
            viewHolder.renzhen.setImageResource(R.drawable.member_v1);
            viewHolder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
        }
        if (tweet.l2end != 0 && nowTime <= tweet.l2end) {
            viewHolder.renzhen.setVisibility(View.VISIBLE);
            viewHolder.renzhen.setImageResource(R.drawable.member_v2);
            viewHolder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
        }
        if (tweet.l3end != 0 && nowTime <= tweet.l3end) {
            viewHolder.renzhen.setVisibility(View.VISIBLE);
            viewHolder.renzhen.setImageResource(R.drawable.member_v3);
            viewHolder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
        }
        // Runs when no tier is active, hiding the badge and restoring the normal name color. An
        // end time of 0 is below now, so it counts as expired, and without this step a recycled
        // row would keep the last post's badge.
        if (tweet.l1end < nowTime && tweet.l2end < nowTime && tweet.l3end < nowTime) {
            viewHolder.renzhen.setVisibility(View.GONE);
            viewHolder.name.setTextColor(ctx.getResources().getColor(R.color.font_black_10));
        }
        // The line under the name shows company and job joined by a slash, the company alone, or,
        // when there is no company, the relative time of tpub. tpub is in seconds and is
        // multiplied by 1000L into a long millisecond value, for example 1,700,000,000 becomes
        // 1,700,000,000,000.
        if (tweet.company.length() > 0) {
            if (tweet.job.length() > 0) {
                viewHolder.time.setText(tweet.company + "/" + tweet.job);
            } else {
                viewHolder.time.setText(tweet.company);
            }

        } else {
            viewHolder.time.setText(Global.dayToNow(tweet.tpub * 1000L));
        }
        // The content is trimmed and its paragraph tags become span tags before the text goes to
        // changeHyperlinkColor. Content that is empty or only whitespace hides the text view
        // instead.
        String strContent = tweet.content.trim().replace("<p>", "<span>").replace("</p>", "</span>");
        if (strContent.length() > 0) {
            viewHolder.content.setText(Global.changeHyperlinkColor(strContent));
            viewHolder.content.setVisibility(View.VISIBLE);
        } else {
            viewHolder.content.setVisibility(View.GONE);
        }
        // Set on every bind so that touches on the content's links go through
        // LongClickLinkMovementMethod.
        viewHolder.content.setMovementMethod(LongClickLinkMovementMethod.getInstance(ctx));
        // A like count of zero shows a fixed label instead of the number, and the comment count
        // from applynum follows the same rule just below.
        if (tweet.likenum > 0) {
            viewHolder.zannum.setText(tweet.likenum + "");
        } else {
            viewHolder.zannum.setText("赞");
        }

        if (tweet.applynum > 0) {
            viewHolder.discuseTextView.setText(tweet.applynum + "");
        } else {
            viewHolder.discuseTextView.setText("评论");
        }

        // The place row is hidden when locahost is empty and otherwise shows its text.
        if (tweet.locahost.isEmpty()) {
            viewHolder.placeli.setVisibility(View.GONE);
        } else {
            viewHolder.placeli.setVisibility(View.VISIBLE);
            viewHolder.palacete.setText(tweet.locahost);
        }
        // pics stays null only when a post has no pictures, which this layout never receives. This
        // copy is the list handed to every thumbnail's click parameter, together with that
        // thumbnail's index.
        ArrayList<String> pics = null;
        if (tweet.pics != null && tweet.pics.size() > 0) {
            pics = new ArrayList<>(tweet.pics.size());
            pics.addAll(tweet.pics);
        }
        ImageView[] imgViews = new ImageView[]{viewHolder.img0, viewHolder.img1, viewHolder.img2, viewHolder.img3,
                viewHolder.img4, viewHolder.img5, viewHolder.img6, viewHolder.img7, viewHolder.img8};
        // picNum picks one of four grids: up to three pictures fill row 0, exactly four form a
        // two-by-two grid, five or six fill rows 0 and 1, and seven to nine use all three rows.
        int picNum = tweet.pics.size();

        // Only row 0 is used. With two pictures, cells 0 and 1 are loaded and cell 2 is hidden,
        // while rows 1 and 2 are hidden as wholes, so their cells need no change.
        if (picNum <= 3) {
            for (int i = 0; i < 3; i++) {
                if (i < picNum) {
                    ImageLoader.getInstance().displayImage(tweet.pics.get(i), imgViews[i], ImageLoadTool.optionsImage);
                    // Each visible cell gets a new ClickSmallImage listener and a tag holding the
                    // full picture list and the index of the picture that cell shows.
                    ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(pics, i, false);
                    imgViews[i].setTag(param);
                    ClickSmallImage clickSmall = new ClickSmallImage(ctx);
                    imgViews[i].setOnClickListener(clickSmall);
                    imgViews[i].setVisibility(View.VISIBLE);
                } else {
                    imgViews[i].setVisibility(View.GONE);

                }
            }
            viewHolder.imagesLayout0.setVisibility(View.VISIBLE);
            viewHolder.imagesLayout1.setVisibility(View.GONE);
            viewHolder.imagesLayout2.setVisibility(View.GONE);
        } else if (picNum == 4) {
            for (int i = 0; i < 2; i++) {

                ImageLoader.getInstance().displayImage(tweet.pics.get(i), imgViews[i],
                        ImageLoadTool.optionsImage);
                ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(pics, i, false);
                imgViews[i].setTag(param);
                ClickSmallImage clickSmall = new ClickSmallImage(ctx);
                imgViews[i].setOnClickListener(clickSmall);
                imgViews[i].setVisibility(View.VISIBLE);
            }
            // i indexes the pictures and j the cells: picture 2 goes to cell 3 and picture 3 to
            // cell 4. The click parameter keeps i, so a tap opens the matching picture in the
            // list.
            for (int i = 2, j = 3; i < 4; i++, j++) {

                ImageLoader.getInstance().displayImage(tweet.pics.get(i), imgViews[j],
                        ImageLoadTool.optionsImage);

                ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(pics, i, false);
                imgViews[j].setTag(param);
                ClickSmallImage clickSmall = new ClickSmallImage(ctx);
                imgViews[j].setOnClickListener(clickSmall);
                imgViews[j].setVisibility(View.VISIBLE);
            }
            // Cells 2 and 5, the third column of each visible row, are hidden to keep the grid two
            // cells wide.
            imgViews[2].setVisibility(View.GONE);
            imgViews[5].setVisibility(View.GONE);
            viewHolder.imagesLayout0.setVisibility(View.VISIBLE);
            viewHolder.imagesLayout1.setVisibility(View.VISIBLE);
            viewHolder.imagesLayout2.setVisibility(View.GONE);
        } else if (picNum <= 6) {
            for (int i = 0; i < 6; i++) {
                if (i < picNum) {

                    ImageLoader.getInstance().displayImage(tweet.pics.get(i), imgViews[i],
                            ImageLoadTool.optionsImage);

                    ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(pics, i, false);
                    imgViews[i].setTag(param);
                    ClickSmallImage clickSmall = new ClickSmallImage(ctx);
                    imgViews[i].setOnClickListener(clickSmall);
                    imgViews[i].setVisibility(View.VISIBLE);
                } else {
                    imgViews[i].setVisibility(View.GONE);
                }

            }
            viewHolder.imagesLayout0.setVisibility(View.VISIBLE);
            viewHolder.imagesLayout1.setVisibility(View.VISIBLE);
            viewHolder.imagesLayout2.setVisibility(View.GONE);
        } else if (picNum <= 9) {
            for (int i = 0; i < 9; i++) {
                if (i < picNum) {
                    ImageLoader.getInstance().displayImage(tweet.pics.get(i), imgViews[i],
                            ImageLoadTool.optionsImage);

                    ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(pics, i, false);
                    imgViews[i].setTag(param);
                    ClickSmallImage clickSmall = new ClickSmallImage(ctx);
                    imgViews[i].setOnClickListener(clickSmall);
                    imgViews[i].setVisibility(View.VISIBLE);
                } else {
                    imgViews[i].setVisibility(View.GONE);
                }

            }
            viewHolder.imagesLayout0.setVisibility(View.VISIBLE);
            viewHolder.imagesLayout1.setVisibility(View.VISIBLE);
            viewHolder.imagesLayout2.setVisibility(View.VISIBLE);
        }


        // The separator under the row is hidden only for the last post in dataSource.
        if (position == dataSource.size() - 1) {
            viewHolder.sepbg.setVisibility(View.GONE);
        } else {
            viewHolder.sepbg.setVisibility(View.VISIBLE);
        }
        // globalkey is copied into a final local so the anonymous listener can capture it. One
        // listener object serves both the avatar and the name.
        final long globalkey = tweet.globalkey;
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onUserClicked(globalkey);
                }

            }
        };
        viewHolder.avatar.setOnClickListener(onClickListener);
        viewHolder.name.setOnClickListener(onClickListener);
        // Listeners are created anew on every bind because they capture this binding's post and
        // position. Keeping the old ones on a recycled row would report the previous post.
        viewHolder.tweetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }

            }
        });
        viewHolder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }
            }
        });
        viewHolder.toolbar_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onComment(tweet);
                }
            }
        });
        // onLike, like onDelete below, receives the position captured at bind time along with the
        // post.
        viewHolder.toolbar_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onLike(tweet, position);
                }

            }
        });
        // The delete button appears only when the post's chat room is found through MsgMgr and the
        // logged-in user either created that room or wrote the post.
        TChatRoom tChatRoom = MsgMgr.instance(ctx).queryAChatRoom(tweet.roomid);
        if (tChatRoom != null) {
            if (tChatRoom.getCreategk() == Login.instance().globalkey || Login.instance().globalkey == tweet.globalkey) {
                viewHolder.removebtn.setVisibility(View.VISIBLE);
                viewHolder.removebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (delegate != null) {
                            delegate.onDelete(tweet, position);
                        }
                    }
                });
            } else {
                // Hiding the button is not enough on a recycled row, so the listener is also
                // cleared and the previous post's delete handler cannot fire.
                viewHolder.removebtn.setVisibility(View.GONE);
                viewHolder.removebtn.setOnClickListener(null);
            }
        } else {
            viewHolder.removebtn.setVisibility(View.GONE);
            viewHolder.removebtn.setOnClickListener(null);
        }
        // True for the last position: with 20 posts, position 19 gives 20 - 19 = 1. onPullloadMore
        // is called each time that row is bound, so the listener can receive repeated requests for
        // the same end of the list.
        if (dataSource.size() - position <= 1) {
            if (delegate != null) {
                delegate.onPullloadMore();
            }
        }
        return ret;
    }

    /**
     * Binds a mode-0 post with one picture or none, using a layout with a single image cell. Apart
     * from the image handling, the steps match renderNineView.
     */
    public View renderOneView(final int position, View convertView, ViewGroup parent) {
        OViewHolder viewHolder;
        View ret = null;
        if (null == convertView) {
            viewHolder = new OViewHolder();
            ret = mLayoutInflater.inflate(R.layout.e0_tweet_one, parent, false);

            viewHolder.tweetItem = ret.findViewById(R.id.TweetItem);
            viewHolder.avatar = (ImageView) ret.findViewById(R.id.avatar);
            viewHolder.name = (TextView) ret.findViewById(R.id.name);
            viewHolder.renzhen = (ImageView) ret.findViewById(R.id.renzhen);
            viewHolder.time = (TextView) ret.findViewById(R.id.time);
            viewHolder.content = (TextView) ret.findViewById(R.id.content);
            viewHolder.zannum = (TextView) ret.findViewById(R.id.zannum);

            viewHolder.removebtn = (TextView) ret.findViewById(R.id.removebtn);

            viewHolder.palacete = (TextView) ret.findViewById(R.id.placetextview);
            viewHolder.placeli = (LinearLayout) ret.findViewById(R.id.placeli);
            viewHolder.discuseTextView = (TextView) ret.findViewById(R.id.tb_commentnum_tv);
            viewHolder.zanImageView = (ImageView) ret.findViewById(R.id.zan_ic);

            viewHolder.title = (TextView) ret.findViewById(R.id.tileTe);


            viewHolder.img0 = (ImageView) ret.findViewById(R.id.img0);

            viewHolder.toolbar_zan = ret.findViewById(R.id.toolbar_zan);
            viewHolder.toolbar_comment = ret.findViewById(R.id.toolbar_comment);
            viewHolder.sepbg = ret.findViewById(R.id.sepbg);
            ret.setTag(viewHolder);
        } else {
            viewHolder = (OViewHolder) convertView.getTag();
            ret = convertView;
        }
        // As in the grid row, every field below is set on each bind so that nothing from a
        // recycled row is left behind.
        final Post tweet = (Post) getItem(position);
        viewHolder.title.setText(tweet.title);
        viewHolder.zanImageView.setImageResource(tweet.cid == 1 ? R.drawable.ic_hongzan : R.drawable.ic_zan);
        if (tweet.cid == 1) {
            viewHolder.zannum.setTextColor(ctx.getResources().getColor(R.color.red));
        } else {
            viewHolder.zannum.setTextColor(ctx.getResources().getColor(R.color.font_black_9));
        }
        String strAvatarLocal = MsgMgr.instance(ctx).getLocalAvatarPath(tweet.globalkey);
        File file = new File(strAvatarLocal);
        String strPath = null;
        if (file.exists() && file.isFile()) {
            strPath = "file://" + strAvatarLocal;
        } else {
            strPath = WebMgr.composeAvatarPath(tweet.avatar);
        }
        ImageLoader.getInstance().displayImage(strPath, viewHolder.avatar, ImageLoadTool.optionsAvatar);
        viewHolder.name.setText(tweet.name);

        // Same badge rules as the grid row: later tiers override earlier ones, and the badge is
        // hidden when all end times are past.
        long nowTime = System.currentTimeMillis() / 1000;
        if (tweet.l1end != 0 && nowTime <= tweet.l1end) {
            viewHolder.renzhen.setVisibility(View.VISIBLE);
            viewHolder.renzhen.setImageResource(R.drawable.member_v1);
            viewHolder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
        }
        if (tweet.l2end != 0 && nowTime <= tweet.l2end) {
            viewHolder.renzhen.setVisibility(View.VISIBLE);
            viewHolder.renzhen.setImageResource(R.drawable.member_v2);
            viewHolder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
        }
        if (tweet.l3end != 0 && nowTime <= tweet.l3end) {
            viewHolder.renzhen.setVisibility(View.VISIBLE);
            viewHolder.renzhen.setImageResource(R.drawable.member_v3);
            viewHolder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
        }
        if (tweet.l1end < nowTime && tweet.l2end < nowTime && tweet.l3end < nowTime) {
            viewHolder.renzhen.setVisibility(View.GONE);
            viewHolder.name.setTextColor(ctx.getResources().getColor(R.color.font_black_10));
        }
        if (tweet.company.length() > 0) {
            if (tweet.job.length() > 0) {
                viewHolder.time.setText(tweet.company + "/" + tweet.job);
            } else {
                viewHolder.time.setText(tweet.company);
            }

        } else {
            viewHolder.time.setText(Global.dayToNow(tweet.tpub * 1000L));
        }
        String strContent = tweet.content.trim().replace("<p>", "<span>").replace("</p>", "</span>");
        if (strContent.length() > 0) {
            viewHolder.content.setText(Global.changeHyperlinkColor(strContent));
            viewHolder.content.setVisibility(View.VISIBLE);
        } else {
            viewHolder.content.setVisibility(View.GONE);
        }
        viewHolder.content.setMovementMethod(LongClickLinkMovementMethod.getInstance(ctx));

        if (tweet.likenum > 0) {
            viewHolder.zannum.setText(tweet.likenum + "");
        } else {
            viewHolder.zannum.setText("赞");
        }
        // Loads the first picture. When there are no pictures, img0 is hidden further down, so a
        // recycled row's old image is not seen.
        if (tweet.pics != null && tweet.pics.size() > 0) {
            ImageLoader.getInstance().displayImage(tweet.pics.get(0), viewHolder.img0,
                    ImageLoadTool.optionsImage);
        }

        if (tweet.applynum > 0) {
            viewHolder.discuseTextView.setText(tweet.applynum + "");
        } else {
            viewHolder.discuseTextView.setText("评论");
        }
        if (tweet.locahost.isEmpty()) {
            viewHolder.placeli.setVisibility(View.GONE);
        } else {
            viewHolder.placeli.setVisibility(View.VISIBLE);
            viewHolder.palacete.setText(tweet.locahost);
        }
        // This layout only receives posts with at most one picture, so the list given to the click
        // parameter holds that picture at index 0.
        if (tweet.pics != null && tweet.pics.size() > 0) {
            ArrayList<String> pics = new ArrayList<>(tweet.pics.size());
            pics.addAll(tweet.pics);
            ClickSmallImage.ClickImageParam param =
                    new ClickSmallImage.ClickImageParam(pics, 0, false);
            viewHolder.img0.setTag(param);
            ClickSmallImage clickSmall = new ClickSmallImage(ctx);
            viewHolder.img0.setOnClickListener(clickSmall);
            viewHolder.img0.setVisibility(View.VISIBLE);
        } else {
            viewHolder.img0.setVisibility(View.GONE);
        }


        if (position == dataSource.size() - 1) {
            viewHolder.sepbg.setVisibility(View.GONE);
        } else {
            viewHolder.sepbg.setVisibility(View.VISIBLE);
        }
        final long globalkey = tweet.globalkey;
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onUserClicked(globalkey);
                }

            }
        };
        viewHolder.avatar.setOnClickListener(onClickListener);
        viewHolder.name.setOnClickListener(onClickListener);
        viewHolder.tweetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }

            }
        });
        viewHolder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }
            }
        });
        viewHolder.toolbar_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onComment(tweet);
                }
            }
        });
        viewHolder.toolbar_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onLike(tweet, position);
                }

            }
        });
        // Same delete-button rule as the grid row, including clearing the listener in both hidden
        // cases.
        TChatRoom tChatRoom = MsgMgr.instance(ctx).queryAChatRoom(tweet.roomid);
        if (tChatRoom != null) {
            if (tChatRoom.getCreategk() == Login.instance().globalkey || Login.instance().globalkey == tweet.globalkey) {
                viewHolder.removebtn.setVisibility(View.VISIBLE);
                viewHolder.removebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (delegate != null) {
                            delegate.onDelete(tweet, position);
                        }
                    }
                });
            } else {
                viewHolder.removebtn.setVisibility(View.GONE);
                viewHolder.removebtn.setOnClickListener(null);
            }
        } else {
            viewHolder.removebtn.setVisibility(View.GONE);
            viewHolder.removebtn.setOnClickListener(null);
        }
        // Binding the last post here also triggers onPullloadMore, whatever layout the earlier
        // rows use.
        if (dataSource.size() - position <= 1) {
            if (delegate != null) {
                delegate.onPullloadMore();
            }
        }
        return ret;
    }


    /**
     * Binds posts whose mode is neither 0 nor 2. Unlike the other layouts it makes no setText call
     * on the content, only sets its movement method, and it never hides img0, which is loaded with
     * the avatar display options.
     */
    public View renderSpacilView(final int position, View convertView, ViewGroup parent) {
        OViewHolder viewHolder;
        View ret = null;
        if (null == convertView) {
            viewHolder = new OViewHolder();
            ret = mLayoutInflater.inflate(R.layout.e0_spicel_one, parent, false);

            viewHolder.tweetItem = ret.findViewById(R.id.TweetItem);
            viewHolder.avatar = (ImageView) ret.findViewById(R.id.avatar);
            viewHolder.name = (TextView) ret.findViewById(R.id.name);
            viewHolder.renzhen = (ImageView) ret.findViewById(R.id.renzhen);
            viewHolder.time = (TextView) ret.findViewById(R.id.time);
            viewHolder.content = (TextView) ret.findViewById(R.id.content);
            viewHolder.zannum = (TextView) ret.findViewById(R.id.zannum);

            viewHolder.removebtn = (TextView) ret.findViewById(R.id.removebtn);

            viewHolder.palacete = (TextView) ret.findViewById(R.id.placetextview);
            viewHolder.placeli = (LinearLayout) ret.findViewById(R.id.placeli);
            viewHolder.discuseTextView = (TextView) ret.findViewById(R.id.tb_commentnum_tv);
            viewHolder.zanImageView = (ImageView) ret.findViewById(R.id.zan_ic);

            viewHolder.title = (TextView) ret.findViewById(R.id.tileTe);


            viewHolder.img0 = (ImageView) ret.findViewById(R.id.img0);

            viewHolder.toolbar_zan = ret.findViewById(R.id.toolbar_zan);
            viewHolder.toolbar_comment = ret.findViewById(R.id.toolbar_comment);
            viewHolder.sepbg = ret.findViewById(R.id.sepbg);
            ret.setTag(viewHolder);
        } else {
            viewHolder = (OViewHolder) convertView.getTag();
            ret = convertView;
        }
        final Post tweet = (Post) getItem(position);
        viewHolder.title.setText(tweet.title);
        viewHolder.zanImageView.setImageResource(tweet.cid == 1 ? R.drawable.ic_hongzan : R.drawable.ic_zan);
        if (tweet.cid == 1) {
            viewHolder.zannum.setTextColor(ctx.getResources().getColor(R.color.red));
        } else {
            viewHolder.zannum.setTextColor(ctx.getResources().getColor(R.color.font_black_9));
        }
        String strAvatarLocal = MsgMgr.instance(ctx).getLocalAvatarPath(tweet.globalkey);
        File file = new File(strAvatarLocal);
        String strPath = null;
        if (file.exists() && file.isFile()) {
            strPath = "file://" + strAvatarLocal;
        } else {
            strPath = WebMgr.composeAvatarPath(tweet.avatar);
        }
        ImageLoader.getInstance().displayImage(strPath, viewHolder.avatar, ImageLoadTool.optionsAvatar);
        viewHolder.name.setText(tweet.name);

        // Same badge rules as the other layouts, with the same reset when every tier has expired.
        long nowTime = System.currentTimeMillis() / 1000;
        if (tweet.l1end != 0 && nowTime <= tweet.l1end) {
            viewHolder.renzhen.setVisibility(View.VISIBLE);
            viewHolder.renzhen.setImageResource(R.drawable.member_v1);
            viewHolder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
        }
        if (tweet.l2end != 0 && nowTime <= tweet.l2end) {
            viewHolder.renzhen.setVisibility(View.VISIBLE);
            viewHolder.renzhen.setImageResource(R.drawable.member_v2);
            viewHolder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
        }
        if (tweet.l3end != 0 && nowTime <= tweet.l3end) {
            viewHolder.renzhen.setVisibility(View.VISIBLE);
            viewHolder.renzhen.setImageResource(R.drawable.member_v3);
            viewHolder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
        }
        if (tweet.l1end < nowTime && tweet.l2end < nowTime && tweet.l3end < nowTime) {
            viewHolder.renzhen.setVisibility(View.GONE);
            viewHolder.name.setTextColor(ctx.getResources().getColor(R.color.font_black_10));
        }
        if (tweet.company.length() > 0) {
            if (tweet.job.length() > 0) {
                viewHolder.time.setText(tweet.company + "/" + tweet.job);
            } else {
                viewHolder.time.setText(tweet.company);
            }

        } else {
            viewHolder.time.setText(Global.dayToNow(tweet.tpub * 1000L));
        }

        viewHolder.content.setMovementMethod(LongClickLinkMovementMethod.getInstance(ctx));

        if (tweet.likenum > 0) {
            viewHolder.zannum.setText(tweet.likenum + "");
        } else {
            viewHolder.zannum.setText("赞");
        }
        // img0 shows the first picture when there is one, and otherwise the author's remote
        // avatar. Both use the avatar display options.
        if (tweet.pics != null && tweet.pics.size() > 0) {
            ImageLoader.getInstance().displayImage(tweet.pics.get(0), viewHolder.img0,
                    ImageLoadTool.optionsAvatar);
        } else {
            String path = WebMgr.composeAvatarPath(tweet.avatar);
            ImageLoader.getInstance().displayImage(path, viewHolder.img0,
                    ImageLoadTool.optionsAvatar);
        }
        if (tweet.applynum > 0) {
            viewHolder.discuseTextView.setText(tweet.applynum + "");
        } else {
            viewHolder.discuseTextView.setText("评论");
        }
        if (tweet.locahost.isEmpty()) {
            viewHolder.placeli.setVisibility(View.GONE);
        } else {
            viewHolder.placeli.setVisibility(View.VISIBLE);
            viewHolder.palacete.setText(tweet.locahost);
        }
        // Without pictures, img0 keeps showing the avatar, but its tag and click listener are
        // cleared so a recycled row cannot open the previous post's pictures.
        if (tweet.pics != null && tweet.pics.size() > 0) {
            ArrayList<String> pics = new ArrayList<>(tweet.pics.size());
            pics.addAll(tweet.pics);
            ClickSmallImage.ClickImageParam param =
                    new ClickSmallImage.ClickImageParam(pics, 0, false);
            viewHolder.img0.setTag(param);
            ClickSmallImage clickSmall = new ClickSmallImage(ctx);
            viewHolder.img0.setOnClickListener(clickSmall);
            viewHolder.img0.setVisibility(View.VISIBLE);
        } else {
            viewHolder.img0.setTag(null);
            viewHolder.img0.setOnClickListener(null);
        }


        if (position == dataSource.size() - 1) {
            viewHolder.sepbg.setVisibility(View.GONE);
        } else {
            viewHolder.sepbg.setVisibility(View.VISIBLE);
        }
        final long globalkey = tweet.globalkey;
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onUserClicked(globalkey);
                }

            }
        };
        viewHolder.avatar.setOnClickListener(onClickListener);
        viewHolder.name.setOnClickListener(onClickListener);
        viewHolder.tweetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }

            }
        });
        viewHolder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }
            }
        });
        viewHolder.toolbar_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onComment(tweet);
                }
            }
        });
        viewHolder.toolbar_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onLike(tweet, position);
                }

            }
        });
        // Same delete-button rule as the grid row: room creator or post author only.
        TChatRoom tChatRoom = MsgMgr.instance(ctx).queryAChatRoom(tweet.roomid);
        if (tChatRoom != null) {
            if (tChatRoom.getCreategk() == Login.instance().globalkey || Login.instance().globalkey == tweet.globalkey) {
                viewHolder.removebtn.setVisibility(View.VISIBLE);
                viewHolder.removebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (delegate != null) {
                            delegate.onDelete(tweet, position);
                        }
                    }
                });
            } else {
                viewHolder.removebtn.setVisibility(View.GONE);
                viewHolder.removebtn.setOnClickListener(null);
            }
        } else {
            viewHolder.removebtn.setVisibility(View.GONE);
            viewHolder.removebtn.setOnClickListener(null);
        }
        // Same load-more trigger as the other layouts.
        if (dataSource.size() - position <= 1) {
            if (delegate != null) {
                delegate.onPullloadMore();
            }
        }
        return ret;
    }


    /**
     * Binds mode-2 posts using a JZVideoPlayerStandard in place of images. pics holds the video
     * address at index 0 and the thumbnail address at index 1.
     */
    public View renderVideoView(final int position, View convertView, ViewGroup parent) {
        OViewHolder viewHolder;
        View ret = null;
        if (null == convertView) {
            viewHolder = new OViewHolder();
            // This layout's holder does not look up removebtn, and nothing below touches it.
            ret = mLayoutInflater.inflate(R.layout.l0_tweet_video, parent, false);
            viewHolder.tweetItem = ret.findViewById(R.id.TweetItem);
            viewHolder.avatar = (ImageView) ret.findViewById(R.id.avatar);
            viewHolder.name = (TextView) ret.findViewById(R.id.name);
            viewHolder.renzhen = (ImageView) ret.findViewById(R.id.renzhen);
            viewHolder.time = (TextView) ret.findViewById(R.id.time);
            viewHolder.content = (TextView) ret.findViewById(R.id.content);
            viewHolder.zannum = (TextView) ret.findViewById(R.id.zannum);
            viewHolder.palacete = (TextView) ret.findViewById(R.id.placetextview);
            viewHolder.placeli = (LinearLayout) ret.findViewById(R.id.placeli);
            viewHolder.discuseTextView = (TextView) ret.findViewById(R.id.tb_commentnum_tv);
            viewHolder.zanImageView = (ImageView) ret.findViewById(R.id.zan_ic);

            viewHolder.title = (TextView) ret.findViewById(R.id.tileTe);
            viewHolder.jcVideoPlayer = (JZVideoPlayerStandard) ret.findViewById(R.id.videoplayer);
            viewHolder.toolbar_zan = ret.findViewById(R.id.toolbar_zan);
            viewHolder.toolbar_comment = ret.findViewById(R.id.toolbar_comment);
            viewHolder.sepbg = ret.findViewById(R.id.sepbg);
            ret.setTag(viewHolder);
        } else {
            viewHolder = (OViewHolder) convertView.getTag();
            ret = convertView;
        }
        final Post tweet = (Post) getItem(position);
        viewHolder.title.setText(tweet.title);
        viewHolder.zanImageView.setImageResource(tweet.cid == 1 ? R.drawable.ic_hongzan : R.drawable.ic_zan);
        if (tweet.cid == 1) {
            viewHolder.zannum.setTextColor(ctx.getResources().getColor(R.color.red));
        } else {
            viewHolder.zannum.setTextColor(ctx.getResources().getColor(R.color.font_black_9));
        }
        String strAvatarLocal = MsgMgr.instance(ctx).getLocalAvatarPath(tweet.globalkey);
        File file = new File(strAvatarLocal);
        String strPath = null;
        if (file.exists() && file.isFile()) {
            strPath = "file://" + strAvatarLocal;
        } else {
            strPath = WebMgr.composeAvatarPath(tweet.avatar);
        }
        ImageLoader.getInstance().displayImage(strPath, viewHolder.avatar, ImageLoadTool.optionsAvatar);
        viewHolder.name.setText(tweet.name);
        long nowTime = System.currentTimeMillis() / 1000;
        if (tweet.l1end != 0 && nowTime <= tweet.l1end) {
            viewHolder.renzhen.setVisibility(View.VISIBLE);
            viewHolder.renzhen.setImageResource(R.drawable.member_v1);
            viewHolder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
        }
        if (tweet.l2end != 0 && nowTime <= tweet.l2end) {
            viewHolder.renzhen.setVisibility(View.VISIBLE);
            viewHolder.renzhen.setImageResource(R.drawable.member_v2);
            viewHolder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
        }
        if (tweet.l3end != 0 && nowTime <= tweet.l3end) {
            viewHolder.renzhen.setVisibility(View.VISIBLE);
            viewHolder.renzhen.setImageResource(R.drawable.member_v3);
            viewHolder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
        }
        if (tweet.l1end < nowTime && tweet.l2end < nowTime && tweet.l3end < nowTime) {
            viewHolder.renzhen.setVisibility(View.GONE);
            viewHolder.name.setTextColor(ctx.getResources().getColor(R.color.font_black_10));
        }
        if (tweet.company.length() > 0) {
            if (tweet.job.length() > 0) {
                viewHolder.time.setText(tweet.company + "/" + tweet.job);
            } else {
                viewHolder.time.setText(tweet.company);
            }

        } else {
            viewHolder.time.setText(Global.dayToNow(tweet.tpub * 1000L));
        }
        // Content handling matches the grid row: paragraph tags become span tags, and empty text
        // hides the view.
        String strContent = tweet.content.trim().replace("<p>", "<span>").replace("</p>", "</span>");
        if (strContent.length() > 0) {
            viewHolder.content.setText(Global.changeHyperlinkColor(strContent));
            viewHolder.content.setVisibility(View.VISIBLE);
        } else {
            viewHolder.content.setVisibility(View.GONE);
        }
        viewHolder.content.setMovementMethod(LongClickLinkMovementMethod.getInstance(ctx));
        if (tweet.likenum > 0) {
            viewHolder.zannum.setText(tweet.likenum + "");
        } else {
            viewHolder.zannum.setText("赞");
        }
        viewHolder.jcVideoPlayer.setVisibility(View.GONE);
        if (tweet.pics != null && tweet.pics.size() > 0) {
            // The player is set up only when the list holds at least two entries and the thumbnail
            // entry is non-null. Otherwise it stays hidden, so a recycled player shows no old source.
            if (tweet.pics.size() >= 2) {
                String imgeUrl = tweet.pics.get(1);
                String url = tweet.pics.get(0);
                if (imgeUrl != null) {
                    // setUp gives the player the video address and a fixed title. The thumbnail is
                    // then loaded into the player's own thumbImageView with the image options.
                    viewHolder.jcVideoPlayer.setUp(url, 0, "示例应用");
                    ImageLoader.getInstance().displayImage(imgeUrl, viewHolder.jcVideoPlayer.thumbImageView,
                            ImageLoadTool.optionsImage);
                    viewHolder.jcVideoPlayer.setVisibility(View.VISIBLE);
                }
            }
        }
        // Comment count and place row follow the same rules as in the other layouts.
        if (tweet.applynum > 0) {
            viewHolder.discuseTextView.setText(tweet.applynum + "");
        } else {
            viewHolder.discuseTextView.setText("评论");
        }
        if (tweet.locahost.isEmpty()) {
            viewHolder.placeli.setVisibility(View.GONE);
        } else {
            viewHolder.placeli.setVisibility(View.VISIBLE);
            viewHolder.palacete.setText(tweet.locahost);
        }
        if (position == dataSource.size() - 1) {
            viewHolder.sepbg.setVisibility(View.GONE);
        } else {
            viewHolder.sepbg.setVisibility(View.VISIBLE);
        }
        final long globalkey = tweet.globalkey;
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onUserClicked(globalkey);
                }

            }
        };
        viewHolder.avatar.setOnClickListener(onClickListener);
        viewHolder.name.setOnClickListener(onClickListener);
        viewHolder.tweetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }

            }
        });
        viewHolder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }
            }
        });
        // In this row the comment toolbar calls onPostClicked, while the other layouts call
        // onComment.
        viewHolder.toolbar_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }
            }
        });
        viewHolder.toolbar_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onLike(tweet, position);
                }

            }
        });
        MsgMgr.instance(ctx).queryAChatRoom(tweet.roomid);

        // Same load-more trigger as the other layouts, so binding the last post asks for more
        // whatever its type.
        if (dataSource.size() - position <= 1) {
            if (delegate != null) {
                delegate.onPullloadMore();
            }
        }
        return ret;
    }

    /**
     * Holder shared by the single-image, other-mode and video layouts. Each layout fills only the
     * fields it has, so jcVideoPlayer is set only for video rows, and removebtn is left unset for
     * them.
     */
    static class OViewHolder {
        View tweetItem;
        ImageView avatar;
        ImageView renzhen;
        TextView name;
        TextView time;
        TextView content;
        TextView zannum;
        TextView discuseTextView;
        TextView removebtn;
        ImageView zanImageView;
        TextView title;
        ImageView img0;
        LinearLayout placeli;
        TextView palacete;
        View toolbar_zan;
        View toolbar_comment;
        View sepbg;
        JZVideoPlayerStandard jcVideoPlayer;
    }

    /**
     * Holder for the grid layout. The nine cells are grouped by row under imagesLayout0 to
     * imagesLayout2, and renderNineView hides whole rows through those parents.
     */
    static class ViewHolder {
        View tweetItem;
        ImageView avatar;
        ImageView renzhen;
        TextView name;
        TextView time;
        TextView content;
        TextView zannum;
        TextView discuseTextView;
        View imagesLayout0;
        ImageView img0, img1, img2;
        View imagesLayout1;
        ImageView img3, img4, img5;
        View imagesLayout2;
        ImageView img6, img7, img8;
        TextView removebtn;
        ImageView zanImageView;

        TextView title;
        LinearLayout placeli;
        TextView palacete;
        View toolbar_zan;
        View toolbar_comment;
        View sepbg;
    }

}
