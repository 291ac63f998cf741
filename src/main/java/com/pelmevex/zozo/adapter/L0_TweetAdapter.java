/*
 * Feeds a ListView of community posts. It keeps its own copy of the Post objects and, for each
 * row, picks one of six row layouts from the post's mode and picture count. That layout's view
 * holder is then filled with the author header, membership badge, age, location, like and comment
 * counts and the post body. getItemViewType and getView share the same type numbers, and
 * getViewTypeCount keeps recycled rows within one type, so each render method can cast
 * convertView's tag to its own holder class. Author, post, comment, like, delete and red-packet
 * taps go to the PostListListener delegate, location taps start activities directly, and binding
 * the last row asks the delegate for the next page.
 */
package com.pelmevex.zozo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.activity.community.ShowCreatplaceActivity;
import com.pelmevex.zozo.activity.messagerDestoy.ChatLocationViewActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.common.ClickSmallImage;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.HtmlContent;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.common.LongClickLinkMovementMethod;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.interf.PostListListener;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Community.Post;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.support.EmojiMapUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Each render method either inflates a row or reuses one, then sets every view it shows again. A
 * recycled row still carries the previous post's text, colours, visibility and listeners, so
 * leaving out an else branch that resets a view lets stale data from another post appear.
 */
public class L0_TweetAdapter extends BaseAdapter {
    String TAG = L0_TweetAdapter.class.getSimpleName();
    /**
     * Used for the inflater, resource colours, MsgMgr lookups and for starting the location
     * activities from row clicks. Those intents are started on it without extra flags, so an
     * Activity context is expected here.
     */
    private Context ctx;
    /**
     * Receives the row actions: author, post, like, delete, red-packet taps and the request for
     * more data. Most listeners check it for null at click time, and the last-row load request is
     * skipped when it is null.
     */
    private PostListListener delegate;
    /**
     * Created once from ctx in the constructor and reused for every inflate, with parent passed
     * and attachToRoot false so the row gets the list's layout params without being added to the
     * list.
     */
    private LayoutInflater mLayoutInflater = null;
    /**
     * Set once in the constructor: the screen width in dp minus 72 and 8 dp, converted to px and
     * divided by three. A 360 dp screen leaves 280 dp, and each thumbnail is a third of 280 dp in
     * pixels. renderNineView uses it as both width and height of every grid slot, making the
     * thumbnails square.
     */
    private int mPxImageWidth; // 图片显示的px尺寸
    /**
     * The adapter's own list of posts. getCount, getItem and the last-row checks in every render
     * method read it, and only the constructor and resetData change it.
     */
    private ArrayList<Post> dataSource = new ArrayList<Post>();
    private AlertDialog mAD;
    /**
     * Copies the given posts into dataSource, so later changes to the caller's list do not reach
     * the adapter until resetData is called. A null or empty list leaves the adapter empty.
     */
    public L0_TweetAdapter(Context ctx, PostListListener delegate, List<Post> posts) {
        Log.e(TAG,"L0_TweetAdapter_sss");
        this.ctx = ctx;
        mLayoutInflater = LayoutInflater.from(this.ctx);
        this.delegate = delegate;
        if (posts != null && posts.size() > 0) {
            dataSource.clear();
            dataSource.addAll(posts);
        }

        // 图片的边长为屏宽dp减去边距后再除以 3
        mPxImageWidth = Global.dpToPx(ZozoApp.sWidthDp - 72 - 8) / 3;
    }

    /**
     * Replaces the whole content with a copy of posts; null or empty leaves the list empty.
     * notifyDataSetChanged makes the ListView call getView again, and that rebinds every listener
     * with the new post and position.
     */
    public void resetData(List<Post> posts) {
        dataSource.clear();
        if (posts != null && posts.size() > 0) {
            dataSource.addAll(posts);
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSource.get(position);
    }

    /**
     * The position serves as the id, so an id names a slot in the list rather than a post and
     * changes meaning after resetData.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must be one more than the largest value getItemViewType returns. ListView only passes a
     * convertView built for the same type, and that is what lets each render method cast the tag
     * to its own holder class without checking.
     */
    @Override
    public int getViewTypeCount() {
        return 6; // 返回类型数量（0到5）
    }

    /**
     * Maps Post.mode to row types: mode 0 gives 1 with more than one picture and 0 otherwise, mode
     * 2 gives 3, mode 4 gives 4, mode 1 gives 2, mode 5 gives 5, and any other mode falls back to
     * 0. A mode 0 post with three pics is type 1 and goes to renderNineView. A mode 0 post with a
     * null pics list, or one picture, is type 0 and goes to renderOneView.
     */
    @Override
    public int getItemViewType(int position) {
        Post tweet = (Post) getItem(position);
        Log.e(TAG,"ItemViewType_whatJJJ    "+tweet.mode);
        if (tweet.mode == 0) { // 图片
            if (tweet.pics != null && tweet.pics.size() > 1) { // 多张图
                return 1;
            } else { // 1张图
                return 0;
            }
        } else if (tweet.mode == 2) {  //视频
            Log.e(TAG,"shipinaaa");
            return 3;
        }else if(tweet.mode == 4){
            return 4;
        }else if (tweet.mode == 1) { //专栏
            return 2;
        }else if(tweet.mode == 5){ //红包
            Log.e(TAG,"hongbaoaaa");
            return 5;
        }
        return 0;
    }

    /**
     * Deleting through removebtn is offered to the creator of the post's chat room or to the
     * post's author. For everyone else the button and its word are hidden and its listener
     * cleared, so a recycled row cannot delete the post it showed before.
     */
    private void bindRemove(ImageView removebtn, TextView removebtnLabel, final Post tweet, final int position) {
        // The post's chat room is looked up locally by roomid. When no room is found, the author
        // check on the right of the condition still decides on its own.
        final TChatRoom chatRoom = MsgMgr.instance(ctx).queryAChatRoom(tweet.roomid);
        // Both comparisons use Login.instance().globalkey. The remove label in the render methods
        // uses Login.instance().curLoginUser.globalkey instead, so the delete icon and the remove
        // label follow separate rules.
        if ((chatRoom != null && chatRoom.getCreategk() == Login.instance().globalkey) || Login.instance().globalkey == tweet.globalkey) {
            removebtn.setVisibility(View.VISIBLE);
            removebtnLabel.setVisibility(View.VISIBLE);
            removebtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (delegate != null) {
                        delegate.onDelete(tweet, position);
                    }
                }
            });
        } else {
            removebtn.setVisibility(View.GONE);
            removebtnLabel.setVisibility(View.GONE);
            removebtn.setOnClickListener(null);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Dispatches on the same type number the ListView used to pick convertView, so each render
        // method gets either null or a view it built itself: 1 goes to renderNineView, 2 to
        // renderSpacilView, 3 to renderVideoView, 4 to renderPlaceView, 5 to renderRedBagView, and
        // 0 to renderOneView.
        int type = getItemViewType(position);
        View view = null;
        // 根据类型执行不同的加载方式
        if (type == 1) {
            view = renderNineView(position, convertView, parent);
        } else if (type == 2) {
            view = renderSpacilView(position, convertView, parent);
        } else if (type == 3) {
            view = renderVideoView(position, convertView, parent);
        } else if (type == 4) {
            view = renderPlaceView(position, convertView, parent);
        }else if(type == 5){
            Log.e("[ZOZO]","tweet.mode == 5。。。。。。type == 10");
            view = renderRedBagView(position, convertView, parent);
        } else {
            view = renderOneView(position, convertView, parent);
        }
        return view;
    }

    /**
     * Caches the views of the l0_tweet_video layout, including the JZVideoPlayerStandard.
     * renderVideoView looks them up with findViewById once per inflated row and then reads them
     * from the tag.
     */
    static class VideoViewHolder {
        public TextView discuseTextView;
        public TextView bottomTime;
        public ImageView zanImageView;
        public TextView zannum;
        public ImageView removebtn;
        public TextView removebtnLabel;
        public TextView palacete;
        public View tweetItem;
        public TextView time;
        public TextView name;
        public TextView sex;
        public TextView content;
        public TextView remove;
        public View sepbg;
        public ImageView avatar;
        public ImageView renzhen;
        public ImageView offical;
        public ImageView img0;
        public TextView title;
        public JZVideoPlayerStandard jcVideoPlayer;
        public LinearLayout placeli;
        public View toolbar_zan;
        public View toolbar_comment; //评论
        public TextView redbag_title;
    }

    /**
     * Shared by renderNineView, which uses the l0_tweet layout with nine image slots and three row
     * layouts, and renderPlaceView, which uses tweet_place with start, end, distance and date
     * labels. Each method fills only the fields its layout has, so the others stay null in that
     * row's holder.
     */
    static class ViewHolder {
        public TextView discuseTextView;
        public ImageView zanImageView;
        public TextView zannum;
        public ImageView removebtn;
        public TextView removebtnLabel;
        public TextView palacete;
        public View tweetItem;
        public TextView time;
        public TextView name;
        public TextView sex;
        public TextView content;
        public TextView remove;
        public View sepbg;
        public ImageView avatar;
        public ImageView renzhen;
        public ImageView offical;
        /**
         * img0 to img8 go into an array in this order in renderNineView, where array index n is
         * grid slot n, three slots per row.
         */
        public ImageView img0;
        public ImageView img1;
        public ImageView img2;
        public ImageView img3;
        public ImageView img4;
        public ImageView img5;
        public ImageView img6;
        public ImageView img7;
        public ImageView img8;
        public TextView longTe;
        public TextView bottomTime;
        /**
         * The three rows of the picture grid. renderNineView shows one, two or three of them
         * depending on the picture count, which hides the slots of the unused rows as a group.
         */
        public View imagesLayout0;
        public View imagesLayout1;
        public View imagesLayout2;
        public LinearLayout placeli;
        public TextView startPlace;
        public TextView endPlace;
        public TextView endTime;
        public View toolbar_zan;
        public View toolbar_comment; //评论
    }

    /**
     * Used by renderOneView, renderSpacilView and renderRedBagView with three different layouts.
     * img0 is the single picture, the cover image or the red-packet icon respectively, and title
     * and redbag_title are looked up only by the layouts that have them.
     */
    static class OViewHolder {
        public TextView discuseTextView;
        public TextView bottomTime;
        public ImageView zanImageView;
        public TextView zannum;
        public ImageView removebtn;
        public TextView removebtnLabel;
        public TextView palacete;
        public View tweetItem;
        public TextView time;
        public TextView name;
        public TextView sex;
        public TextView content;
        public TextView remove;
        public View sepbg;
        public ImageView avatar;
        public ImageView renzhen;
        public ImageView offical;
        public TextView title;
        public ImageView img0;

        public LinearLayout placeli;

        public View toolbar_zan;
        public View toolbar_comment; //评论
        public TextView redbag_title;

    }

    /**
     * Binds a mode 5 post: the usual author header, a body run through the HTML, emoji and
     * markdown steps, and a red-packet icon and title chosen from redbag.type and the money left.
     * Tapping the icon calls onRedBagClicked. The method reads tweet.redbag without a check, so
     * posts of this mode must carry one.
     */
    public View renderRedBagView(int position, View convertView, final ViewGroup parent) {
        Log.e(TAG,"redBag_viewCreated");
        View view;
        final OViewHolder holder;
        // A null convertView means a fresh inflate: every view is looked up once and the holder is
        // stored as the tag. Otherwise the tag set here earlier is reused; type 5 rows are only
        // recycled into type 5, so the cast always matches.
        if (convertView == null) {
            holder = new OViewHolder();
            view = mLayoutInflater.inflate(R.layout.l0_tweet_redpocket, parent, false);
            holder.tweetItem = view.findViewById(R.id.redbag_tweet_item);
            holder.avatar = (ImageView) view.findViewById(R.id.avatar);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.renzhen = (ImageView) view.findViewById(R.id.renzhen);
            holder.offical = (ImageView) view.findViewById(R.id.iv_offical);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.sex = (TextView) view.findViewById(R.id.sex);
            holder.content = (TextView) view.findViewById(R.id.content);
            holder.zannum = (TextView) view.findViewById(R.id.zannum);
            holder.removebtn = (ImageView) view.findViewById(R.id.removebtn);
            holder.removebtnLabel = (TextView) view.findViewById(R.id.removebtn_label);
            holder.remove = (TextView) view.findViewById(R.id.remove);
            holder.palacete = (TextView) view.findViewById(R.id.placetextview);
            holder.placeli = (LinearLayout) view.findViewById(R.id.placeli);
            holder.discuseTextView = (TextView) view.findViewById(R.id.tb_commentnum_tv);  //评论
            holder.zanImageView = (ImageView) view.findViewById(R.id.zan_ic);

            holder.bottomTime = (TextView) view.findViewById(R.id.bottomTime);

            holder.img0 = (ImageView) view.findViewById(R.id.iv_room_red_pocket_pic);  //红包图标

            holder.toolbar_zan = view.findViewById(R.id.toolbar_zan);
            holder.toolbar_comment = view.findViewById(R.id.toolbar_comment); //评论
            holder.sepbg = view.findViewById(R.id.sepbg);

            holder.redbag_title = (TextView) view.findViewById(R.id.tv_redbag_text);

            view.setTag(holder);
        } else {
            holder = (OViewHolder) convertView.getTag();
            view = convertView;
        }
        final Post tweet = (Post) getItem(position);
        //已赞显示红色
        if(tweet.cid==1)
        {
            // cid equal to 1 selects the red like icon and, in the next check, red count text. Any
            // other value sets the plain icon and dark text, which matters when a recycled row
            // last showed a post with cid 1.
            holder.zanImageView.setImageResource(R.drawable.ic_hongzan);

        }
        else
        {
            holder.zanImageView.setImageResource(R.drawable.ic_zan);
        }
        if(tweet.cid==1)
        {
            holder.zannum.setTextColor(ctx.getResources().getColor(R.color.red));
        }else
        {
            //黑色
            holder.zannum.setTextColor(ctx.getResources().getColor(R.color.font_black_4));
        }

        // 填充数据显示
        String avatarUrl = WebMgr.composeAvatarPath(tweet.avatar);
        // ImageLoader loads the avatar asynchronously with the avatar display options, and
        // composeAvatarPath turns the stored avatar value into the address it loads from.
        ImageLoader.getInstance().displayImage(avatarUrl, holder.avatar, ImageLoadTool.optionsAvatar);
        holder.name.setText(tweet.name);

        // Membership expiries are compared in seconds against the device clock. The three checks
        // run in order and each overwrites the icon, so the highest active level wins: with l1end
        // and l3end both in the future, member_v3 is shown.
        long nowSecond = System.currentTimeMillis() / 1000;
        if (tweet.l1end != 0 && nowSecond <= tweet.l1end) {
            holder.renzhen.setVisibility(View.VISIBLE);
            holder.renzhen.setImageResource(R.drawable.member_v1);
            holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
        }
        if (tweet.l2end != 0 && nowSecond <= tweet.l2end) {
            holder.renzhen.setVisibility(View.VISIBLE);
            holder.renzhen.setImageResource(R.drawable.member_v2);
            holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
        }
        if (tweet.l3end != 0 && nowSecond <= tweet.l3end) {
            holder.renzhen.setVisibility(View.VISIBLE);
            holder.renzhen.setImageResource(R.drawable.member_v3);
            holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
        }
        // A zero expiry counts as past because nowSecond is always positive. Only when all three
        // are past is the badge hidden and the name colour reset; without this branch a recycled
        // row would keep the previous author's badge and name colour.
        if (tweet.l1end < nowSecond && tweet.l2end < nowSecond && tweet.l3end < nowSecond) {
            holder.renzhen.setVisibility(View.GONE);
            holder.name.setTextColor(ctx.getResources().getColor(R.color.font_black_10));
        }

        // Authors with a globalkey under 10000 get the official mark, and everyone else has it
        // hidden. The same threshold decides administrator rights for the signed-in user just
        // below.
        if (tweet.globalkey < 10000) {
            holder.offical.setVisibility(View.VISIBLE);
        } else {
            holder.offical.setVisibility(View.GONE);
        }

        // Visibility of the remove label is set only by this administrator check: shown with a
        // delete listener for keys under 10000, hidden otherwise.
        if (Login.instance().curLoginUser.globalkey < 10000) {  //管理员
            holder.remove.setVisibility(View.VISIBLE);
            holder.remove.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    delegate.onDelete(tweet, position);
                }
            });
        } else {
            holder.remove.setVisibility(View.GONE);
        }
        // For the author's own post this installs the same delete action again without changing
        // visibility. The else-if hides the label once more for non-administrators viewing someone
        // else's post.
        if (Login.instance().curLoginUser.globalkey == tweet.globalkey) {//自己的
            holder.remove.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    delegate.onDelete(tweet, position);
                }
            });
        } else if (Login.instance().curLoginUser.globalkey >= 10000) {  //非管理员才隐藏
            holder.remove.setVisibility(View.GONE);
        }
        // tpub is in seconds; multiplying by 1000L gives milliseconds in long arithmetic before
        // Global.dayToNow turns it into relative text. This row never changes the colour of
        // bottomTime, so it keeps the layout's colour.
        holder.bottomTime.setText(Global.dayToNow(tweet.tpub * 1000L));

        String str = tweet.content;
        // The body is trimmed, reduced to HtmlContent.parseMessage's text, has its emoji codes
        // mapped to unicode, and is passed with the context to addQuanWen before newline and
        // markdown handling. tweet.content must be non-null for trim.
        String strQuanwen = EmojiMapUtil.emoji2unicode(HtmlContent.parseMessage(str.trim()).text);
        String contentquanwen = tweet.addQuanWen(strQuanwen, ctx);

        // Newlines become <br /> before markdown conversion so line breaks survive into the HTML,
        // e.g. "a\nb" becomes "a<br />b".
        String contentBr = contentquanwen.replace("\n","<br />");

        Log.e("[ZOZO]", "POST contentquanwen=" + contentBr);

        String contentHtml = Helper.md2html(contentBr);

        Log.e("[ZOZO]", "Helper.md2htmle contentquanwen"+contentHtml);

        Log.e("[ZOZO]","99ONESTRREPLACE:"+contentHtml+"  LENTH   "+contentHtml.length());
        if(contentHtml.isEmpty())
        {
            //显示
            holder.content.setVisibility(View.VISIBLE);
        }else
        {
            holder.content.setVisibility(View.GONE);
        }

        // Paragraph tags become spans before changeHyperlinkColor builds the Spannable, e.g.
        // "<p>hi</p>" becomes "<span>hi</span>".
        String contentstr = contentHtml.replace("<p>", "<span>").replace("</p>", "</span>");





        // The final visibility of the body follows this length check: non-empty HTML is coloured
        // and shown, empty HTML hides the view.
        if (contentstr.length() > 0) {
            Spannable spanText = Global.changeHyperlinkColor(contentstr);
            holder.content.setText(spanText);
            Log.e(TAG, "超链接被替换" + spanText);
            holder.content.setVisibility(View.VISIBLE);
        } else {
            holder.content.setVisibility(View.GONE);
        }


        // The movement method is set on every bind. A TextView needs a link movement method for
        // its link spans to react to touches, and this one comes from
        // LongClickLinkMovementMethod.getInstance with the context.
        holder.content.setMovementMethod(LongClickLinkMovementMethod.getInstance(ctx));

        // A count of zero or less shows a fixed label instead of a number, so "0" is never
        // displayed.
        if (tweet.likenum > 0) {
            holder.zannum.setText(tweet.likenum + "");
        } else {
            holder.zannum.setText("赞");
        }
        //处理红包图标
        //判断红包类型
        float moneyleft = Float.parseFloat(tweet.redbag.moneyleft);
        // moneyleft arrives as a string and Float.parseFloat throws for null or non-numeric text,
        // so a red-packet post needs a numeric moneyleft. Any value above zero counts as money
        // left: "0.01" keeps the full icon and "0" switches to the spent icon.
        Log.e(TAG,"红包类型是____"+tweet.redbag.type);
        // The title is cleared first. Types 2, 3 and 4 set both the title and the icon in each
        // branch. Type 5 sets only the icon, and clears it once no money remains. Neither type 5
        // nor the default branch writes redbag_title.
        holder.redbag_title.setText("");
        switch(tweet.redbag.type)
        {
            case 2:  //普通发财红包
                if(moneyleft>0)
                {
                    holder.redbag_title.setText("恭喜发财");
                    holder.img0.setImageResource(R.drawable.common_redbag);
                }else{
                    holder.redbag_title.setText("恭喜发财");
                    holder.img0.setImageResource(R.drawable.common_redbag_over);
                }
                break;
            case 3: //密码红包
                if(moneyleft>0)
                {
                    holder.redbag_title.setText("密码红包");
                    Log.e(TAG,"红包里没有钱了");
                    holder.img0.setImageResource(R.drawable.pwd_redbag);
                }else{
                    Log.e(TAG,"红包里没有钱了");
                    holder.redbag_title.setText("密码红包");
                    holder.img0.setImageResource(R.drawable.pwd_redbag_over);
                }
                break;
            case 4: //问答红包
                if(moneyleft>0)
                {
                    holder.redbag_title.setText("问答红包");
                    holder.img0.setImageResource(R.drawable.question_redbag);
                }else{
                    holder.redbag_title.setText("问答红包");
                    holder.img0.setImageResource(R.drawable.question_redbag_over);
                }
                break;
            case 5:  //商家
                if(moneyleft>0)
                {
                    holder.img0.setImageResource(R.drawable.business_redpocket);
                }else{
                    holder.img0.setImageDrawable(null);
                }
                break;
            // An unrecognised type falls back to the ordinary red-packet icon whatever moneyleft
            // holds, and the log line records the type for inspection.
            default:
                holder.img0.setImageResource(R.drawable.common_redbag);
                Log.e(TAG,"redBag的type到底是几:"+tweet.redbag.type);
        }

        // 点击红包图标
        holder.img0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's listener is replaced on every bind, so a recycled row reports the
                // post and position it currently shows.
                if (delegate != null) {
                    delegate.onRedBagClicked(tweet,position);
                }
            }
        });



        // Age is a whole-year difference. MsgMgr.getTime() and the birthday, both in seconds, are
        // each formatted to a four-digit year in the default time zone and parsed back to int,
        // then subtracted. A birthday late in year Y against a current time early in year Y+20
        // still gives 20. A zero or negative birthday leaves age 0.
        int age = 0;
        if (tweet.birthday > 0) {
            long time = MsgMgr.instance(ctx).getTime() * 1000L;
            String now = new SimpleDateFormat("yyyy").format(time);
            String old = new SimpleDateFormat("yyyy").format(tweet.birthday * 1000L);
            int nowYear = DataUtil.getInt(now);
            int osldYear = DataUtil.getInt(old);
            age = nowYear - osldYear;
        }
        //主界面显示
        if (tweet.company.length() > 0) {
            // The line under the name shows company and job joined by a slash: company A and job B
            // give "A/B". Either one alone shows by itself, and with neither the text is cleared
            // so a recycled row does not keep old text. Both fields must be non-null.
            if (tweet.job.length() > 0) {
                holder.time.setText(tweet.company + "/" + tweet.job);
            } else {
                holder.time.setText(tweet.company);
            }
        } else if (tweet.job.length() > 0) {
            holder.time.setText(tweet.job);
        } else {
            holder.time.setText("");
        }


        //性别和年龄
        if (tweet.sex == DBConst.SEX_GIRL) {
            // Any sex value other than SEX_GIRL gets the male symbol and background. An unknown
            // age of 0 shows the symbol followed by padding spaces instead of a number.
            if (age > 0) {
                holder.sex.setText("♀ " + age);
            } else {
                holder.sex.setText("♀   ");
            }
            holder.sex.setBackgroundResource(R.drawable.bt_round_girl);
        } else {
            if (age > 0) {
                holder.sex.setText("♂ " + age);
            } else {
                holder.sex.setText("♂    ");
            }
            holder.sex.setBackgroundResource(R.drawable.bt_round_boy);
        }

        Log.e("[ZOZO]","A9GE"+age);


        // applynum is shown as the comment count when positive, with the fixed label otherwise.
        if (tweet.applynum > 0) {
            holder.discuseTextView.setText(tweet.applynum + "");  //评论的个数
        } else {
            holder.discuseTextView.setText("评论");
        }

        // locahost must be non-null. An empty value hides the whole location row, and the other
        // branch shows it again for recycled rows.
        if (tweet.locahost.isEmpty()) {
            holder.placeli.setVisibility(View.GONE);
        } else {
            holder.placeli.setVisibility(View.VISIBLE);

            //地址高亮处理

            if (tweet.locahost.contains(",")) {
                //截取第一个逗号之前的

                String oaddress = tweet.locahost;
                // A comma-separated location shows only the text before the first comma, e.g.
                // "Park,Street 1" shows "Park".
                String[] vser = oaddress.split(",");

                holder.palacete.setText(vser[0]);
            } else if (tweet.locahost.contains(";")) {
                // A location without a comma but with semicolons is shown with them removed, e.g.
                // "Home;" shows "Home". It also gets the lighter colour below, and tapping its row
                // does nothing.
                String afterReplace = tweet.locahost.replace(";", "");
                holder.palacete.setText(afterReplace);
            } else {
                holder.palacete.setText(tweet.locahost);
            }

            // The colour is decided apart from the text, so a value with both a comma and a
            // semicolon shows its first comma part in the semicolon colour.
            if (tweet.locahost.contains(";")) {
                holder.palacete.setTextColor(ctx.getResources().getColor(R.color.font_black_9));
            } else {
                holder.palacete.setTextColor(ctx.getResources().getColor(R.color.font_black_10));
            }

            // The handler reads tweet.locahost again at tap time. Comma values open
            // ShowCreatplaceActivity with the whole string as "city". Semicolon values return
            // without navigating. Any other value opens ChatLocationViewActivity with the string
            // as "url". Both activities receive the post's latitude and longitude.
            holder.placeli.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tweet.locahost.contains(",")) {
                        Intent intent = new Intent(ctx, ShowCreatplaceActivity.class);
                        intent.putExtra("city", tweet.locahost);
                        intent.putExtra("latitude", tweet.latitude);
                        intent.putExtra("longitude", tweet.longitude);
                        ctx.startActivity(intent);
                    } else {
                        //没有包含逗号的  也就是地址是一个字符串
                        if (tweet.locahost.contains(";")) {
                            return;
                        }
                        Intent intent = new Intent(ctx, ChatLocationViewActivity.class);
                        intent.putExtra("latitude", tweet.latitude);
                        intent.putExtra("longitude", tweet.longitude);
                        intent.putExtra("url", tweet.locahost);
                        ctx.startActivity(intent);
                    }
                }
            });
        }

        // The separator under the row is hidden only for the last item, and the else branch
        // restores it when a recycled row is bound at another position.
        if (position == dataSource.size() - 1) {
            holder.sepbg.setVisibility(View.GONE);
        } else {
            holder.sepbg.setVisibility(View.VISIBLE);
        }

        // The author key is copied into a final local for the listener, and avatar and name share
        // one listener instance, so both open the same user.
        final long gk = tweet.globalkey;
        View.OnClickListener toUser = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onUserClicked(gk);
                }
            }
        };
        holder.avatar.setOnClickListener(toUser);
        holder.name.setOnClickListener(toUser);

        // The whole row, the body text and the comment button all open the post through
        // onPostClicked. Only the like button also passes the position.
        holder.tweetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }
            }
        });
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }
            }
        });
        // 点击评论按钮可以评论
        holder.toolbar_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }
            }
        });

        // 点击赞
        holder.toolbar_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    // onLike receives the post and the position captured at this bind. Both are
                    // replaced whenever the row is bound again.
                    delegate.onLike(tweet, position);
                }
            }
        });
        // The delete icon and its label are decided per bind by bindRemove, apart from the remove
        // label handled above.
        bindRemove(holder.removebtn, holder.removebtnLabel, tweet, position);

        // size minus position is at most 1 only for the last position, so onPullloadMore fires on
        // every bind of the last row. That includes rebinds after scrolling back or after
        // notifyDataSetChanged, so the delegate has to tolerate repeated calls.
        if (dataSource.size() - position <= 1 && delegate != null) {
            // 预加载：当达到最后一条时就预加载下一页数据
            delegate.onPullloadMore();
        }

        return view;
    }


    /**
     * Binds a mode 4 post as a route card. Instead of the body it shows a start point, end point
     * and total distance parsed from the content, plus a date from tweet.time. The header,
     * location, like, comment and delete handling match the other rows, but this layout has no
     * official mark and no pending state.
     */
    public View renderPlaceView(int position, View convertView, final ViewGroup parent) {
        View view;
        final ViewHolder holder;
        // Type 4 rows are only recycled into type 4, so the ViewHolder tag here always comes from
        // tweet_place, even though renderNineView uses the same holder class for another layout.
        if (convertView == null) {
            holder = new ViewHolder();
            view = mLayoutInflater.inflate(R.layout.tweet_place, parent, false);
            holder.tweetItem = view.findViewById(R.id.TweetItem);
            holder.avatar = (ImageView) view.findViewById(R.id.avatar);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.renzhen = (ImageView) view.findViewById(R.id.renzhen);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.sex = (TextView) view.findViewById(R.id.sex);
            holder.content = (TextView) view.findViewById(R.id.content);
            holder.zannum = (TextView) view.findViewById(R.id.zannum);
            holder.removebtn = (ImageView) view.findViewById(R.id.removebtn);
            holder.removebtnLabel = (TextView) view.findViewById(R.id.removebtn_label);
            holder.startPlace = (TextView) view.findViewById(R.id.startplace);
            holder.endPlace = (TextView) view.findViewById(R.id.endplace);
            holder.endTime = (TextView) view.findViewById(R.id.titletime);
            holder.longTe = (TextView) view.findViewById(R.id.longTe);
            holder.palacete = (TextView) view.findViewById(R.id.placetextview);
            holder.placeli = (LinearLayout) view.findViewById(R.id.placeli);
            holder.discuseTextView = (TextView) view.findViewById(R.id.tb_commentnum_tv);  //评论
            holder.zanImageView = (ImageView) view.findViewById(R.id.zan_ic);

            holder.bottomTime = (TextView) view.findViewById(R.id.bottomTime);

            holder.remove = (TextView) view.findViewById(R.id.remove);
            holder.img0 = (ImageView) view.findViewById(R.id.img0);


            holder.toolbar_zan = view.findViewById(R.id.toolbar_zan);
            holder.toolbar_comment = view.findViewById(R.id.toolbar_comment); //评论
            holder.sepbg = view.findViewById(R.id.sepbg);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        final Post tweet = (Post) getItem(position);

        //已赞显示红色
        if(tweet.cid==1)
        {
            // Same liked-state rule as the other rows: cid 1 means red icon and red count, and
            // anything else resets both for a recycled row.
            holder.zanImageView.setImageResource(R.drawable.ic_hongzan);

        }
        else
        {
            holder.zanImageView.setImageResource(R.drawable.ic_zan);
        }
        if(tweet.cid==1)
        {
            holder.zannum.setTextColor(ctx.getResources().getColor(R.color.red));
        }else
        {
            //黑色
            holder.zannum.setTextColor(ctx.getResources().getColor(R.color.font_black_4));
        }


        String avatarUrl = WebMgr.composeAvatarPath(tweet.avatar);
        ImageLoader.getInstance().displayImage(avatarUrl, holder.avatar, ImageLoadTool.optionsAvatar);

        // Same remove-label rules as in renderRedBagView: shown to administrators with a delete
        // listener, the listener installed again for the author's own post, and the label hidden
        // for other non-administrators.
        if (Login.instance().curLoginUser.globalkey < 10000) {  //管理员
            holder.remove.setVisibility(View.VISIBLE);
            holder.remove.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    delegate.onDelete(tweet, position);
                }
            });
        } else {
            holder.remove.setVisibility(View.GONE);
        }

        if (Login.instance().curLoginUser.globalkey == tweet.globalkey) {//自己的
            holder.remove.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    delegate.onDelete(tweet, position);
                }
            });
        } else if (Login.instance().curLoginUser.globalkey >= 10000) {  //非管理员才隐藏
            holder.remove.setVisibility(View.GONE);
        }

        holder.name.setText(tweet.name);

        // The badge checks overwrite one another in level order, so the last active level wins.
        // The all-expired check below hides the badge and resets the name colour, and that reset
        // is what clears a badge left from a recycled row.
        long nowSecond = System.currentTimeMillis() / 1000;
        if (tweet.l1end != 0 && nowSecond <= tweet.l1end) {
            holder.renzhen.setVisibility(View.VISIBLE);
            holder.renzhen.setImageResource(R.drawable.member_v1);
            holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
        }
        if (tweet.l2end != 0 && nowSecond <= tweet.l2end) {
            holder.renzhen.setVisibility(View.VISIBLE);
            holder.renzhen.setImageResource(R.drawable.member_v2);
            holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
        }
        if (tweet.l3end != 0 && nowSecond <= tweet.l3end) {
            holder.renzhen.setVisibility(View.VISIBLE);
            holder.renzhen.setImageResource(R.drawable.member_v3);
            holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
        }
        if (tweet.l1end < nowSecond && tweet.l2end < nowSecond && tweet.l3end < nowSecond) {
            holder.renzhen.setVisibility(View.GONE);
            holder.name.setTextColor(ctx.getResources().getColor(R.color.font_black_10));
        }


        // Whole-year age from the formatted years of MsgMgr.getTime() and the birthday. A birthday
        // of 0 or less leaves age 0, which the sex label shows as padding only.
        int age = 0;
        if (tweet.birthday > 0) {
            long time = MsgMgr.instance(ctx).getTime() * 1000L;
            String now = new SimpleDateFormat("yyyy").format(time);
            String old = new SimpleDateFormat("yyyy").format(tweet.birthday * 1000L);
            int nowYear = DataUtil.getInt(now);
            int osldYear = DataUtil.getInt(old);
            age = nowYear - osldYear;
        }
        //主界面显示
        if (tweet.company.length() > 0) {
            // Company and job are joined as "company/job" when both exist; otherwise one of them,
            // or empty text to clear a recycled row.
            if (tweet.job.length() > 0) {
                holder.time.setText(tweet.company + "/" + tweet.job);
            } else {
                holder.time.setText(tweet.company);
            }
        } else if (tweet.job.length() > 0) {
            holder.time.setText(tweet.job);
        } else {
            holder.time.setText("");
        }


        //性别和年龄
        if (tweet.sex == DBConst.SEX_GIRL) {
            // Female posts get the female symbol and background and all others the male ones. The
            // age is appended only when it is above zero.
            if (age > 0) {
                holder.sex.setText("♀ " + age);
            } else {
                holder.sex.setText("♀   ");
            }
            holder.sex.setBackgroundResource(R.drawable.bt_round_girl);
        } else {
            if (age > 0) {
                holder.sex.setText("♂ " + age);
            } else {
                holder.sex.setText("♂    ");
            }
            holder.sex.setBackgroundResource(R.drawable.bt_round_boy);
        }

        // Relative publish time from tpub seconds. Route posts never show a pending state.
        holder.bottomTime.setText(Global.dayToNow(tweet.tpub * 1000L));

        String str = tweet.content;

        // The three route labels are cleared first, so content that does not parse leaves them
        // empty instead of showing a recycled row's route.
        holder.startPlace.setText("");
        holder.endPlace.setText("");
        holder.longTe.setText("");
        if (!str.isEmpty()) {
            // Content of five characters or less is skipped. The link-coloured Spannable is turned
            // back into plain text before splitting. Only a split into exactly three parts is
            // used: "A-B-12km" gives start A, end B and "总里程 12km". A name that itself contains
            // "-" produces more parts, and then the three labels stay empty.
            if (str.length() > 5) {
                String contentstr = str.replace("<p>", "<span>").replace("</p>", "</span>");
                String nore = Global.changeHyperlinkColor(contentstr).toString();
                if (nore.contains("-")) {
                    String[] array = nore.split("-");
                    if (array.length == 3) {
                        holder.startPlace.setText(array[0]);  //起点
                        holder.endPlace.setText(array[1]);   //终点
                        holder.longTe.setText("总里程 " + array[2]);
                    }
                }
            }
        }

        // tweet.time is treated as seconds: appending "000" as text multiplies it by 1000, so 1234
        // becomes "1234000" ms. DataUtil.getLong is given 0L as its fallback, and the result is
        // formatted as year-month-day in the default time zone.
        String timestr = tweet.time + "000";
        String endtime = new SimpleDateFormat("yyyy-MM-dd").format(new Date(DataUtil.getLong(timestr, 0L)));
        holder.endTime.setText(endtime);

        // The content view is always hidden for route posts; its movement method and click
        // listener are still attached below.
        holder.content.setVisibility(View.GONE);

        holder.content.setMovementMethod(LongClickLinkMovementMethod.getInstance(ctx));

        // The like count or its fixed label is set on every bind, so a recycled row never keeps
        // another post's number.
        if (tweet.likenum > 0) {
            holder.zannum.setText(tweet.likenum + "");
        } else {
            holder.zannum.setText("赞");
        }

        if (tweet.applynum > 0) {
            holder.discuseTextView.setText(tweet.applynum + "");  //评论的个数
        } else {
            holder.discuseTextView.setText("评论");
        }

        // Location handling matches the other rows: empty hides the row, a comma shows the first
        // part, semicolons are removed and greyed, and the tap target depends on the same
        // characters.
        if (tweet.locahost.isEmpty()) {
            holder.placeli.setVisibility(View.GONE);

        } else {
            holder.placeli.setVisibility(View.VISIBLE);

            //地址高亮处理

            if (tweet.locahost.contains(",")) {
                //截取第一个逗号之前的
                String oaddress = tweet.locahost;
                String[] vser = oaddress.split(",");
                holder.palacete.setText(vser[0]);
            } else if (tweet.locahost.contains(";")) {
                String afterReplace = tweet.locahost.replace(";", "");
                holder.palacete.setText(afterReplace);
            } else {
                holder.palacete.setText(tweet.locahost);
            }
            if (tweet.locahost.contains(";")) {
                holder.palacete.setTextColor(ctx.getResources().getColor(R.color.font_black_9));
            } else {

                holder.palacete.setTextColor(ctx.getResources().getColor(R.color.font_black_10));
            }

            // At tap time a comma value opens ShowCreatplaceActivity, a semicolon value does
            // nothing, and a plain value opens ChatLocationViewActivity, each with the post's
            // coordinates.
            holder.placeli.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tweet.locahost.contains(",")) {
                        Intent intent = new Intent(ctx, ShowCreatplaceActivity.class);
                        intent.putExtra("city", tweet.locahost);
                        intent.putExtra("latitude", tweet.latitude);
                        intent.putExtra("longitude", tweet.longitude);
                        ctx.startActivity(intent);
                    } else {
                        //没有包含逗号的  也就是地址是一个字符串
                        if (tweet.locahost.contains(";")) {
                            return;
                        }
                        Intent intent = new Intent(ctx, ChatLocationViewActivity.class);
                        intent.putExtra("latitude", tweet.latitude);
                        intent.putExtra("longitude", tweet.longitude);
                        intent.putExtra("url", tweet.locahost);
                        ctx.startActivity(intent);
                    }
                }
            });
        }

        ArrayList<String> pics = null;
        if (tweet.pics != null && tweet.pics.size() > 0) {
            pics = new ArrayList<String>(tweet.pics.size());
            pics.addAll(tweet.pics);
        }

        // Only the last row hides its separator; every other position shows it again.
        if (position == dataSource.size() - 1) {
            holder.sepbg.setVisibility(View.GONE);
        } else {
            holder.sepbg.setVisibility(View.VISIBLE);
        }

        // Avatar and name share one listener carrying the author's globalkey to onUserClicked.
        final long gk = tweet.globalkey;
        View.OnClickListener toUser = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onUserClicked(gk);
                }
            }
        };
        holder.avatar.setOnClickListener(toUser);
        holder.name.setOnClickListener(toUser);

        // Tapping the card, the hidden body or the comment button opens the post through the
        // delegate.
        holder.tweetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }
            }
        });
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }
            }
        });
        // 点击评论按钮可以评论
        holder.toolbar_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }
            }
        });

        // 点击赞
        holder.toolbar_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onLike(tweet, position);
                }
            }
        });
        // The delete icon follows bindRemove: shown to the chat room's creator and to the author,
        // hidden with its listener cleared for everyone else.
        bindRemove(holder.removebtn, holder.removebtnLabel, tweet, position);

        // Reaching the last row asks for the next page on every bind of that row, when a delegate
        // exists.
        if (dataSource.size() - position <= 1 && delegate != null) {
            // 预加载：当达到最后一条时就预加载下一页数据
            delegate.onPullloadMore();
        }

        return view;

    }

    /**
     * Binds a mode 0 post with two or more pictures into a grid of up to nine square thumbnails
     * sized by mPxImageWidth. For the signed-in user's own posts outside a chat room it shows a
     * pending or not-passed state instead of the time. getItemViewType only routes posts whose
     * pics list is non-null with more than one entry here, and the unchecked tweet.pics.size()
     * below relies on that.
     */
    public View renderNineView(int position, View convertView, final ViewGroup parent) {
        final Post tweet;
        View view;
        final ViewHolder holder;
        // Type 1 rows recycle only into type 1, so the tag is always a ViewHolder built from
        // l0_tweet with all nine image slots filled in.
        if (convertView == null) {
            holder = new ViewHolder();
            view = mLayoutInflater.inflate(R.layout.l0_tweet, parent, false);
            holder.tweetItem = view.findViewById(R.id.TweetItem);
            holder.avatar = (ImageView) view.findViewById(R.id.avatar);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.renzhen = (ImageView) view.findViewById(R.id.renzhen);
            holder.offical = (ImageView) view.findViewById(R.id.iv_offical);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.sex = (TextView) view.findViewById(R.id.sex);
            holder.content = (TextView) view.findViewById(R.id.content);
            holder.zannum = (TextView) view.findViewById(R.id.zannum);
            holder.removebtn = (ImageView) view.findViewById(R.id.removebtn);
            holder.removebtnLabel = (TextView) view.findViewById(R.id.removebtn_label);
            holder.imagesLayout0 = view.findViewById(R.id.imagesLayout0);
            holder.imagesLayout1 = view.findViewById(R.id.imagesLayout1);
            holder.imagesLayout2 = view.findViewById(R.id.imagesLayout2);
            holder.palacete = (TextView) view.findViewById(R.id.placetextview);
            holder.placeli = (LinearLayout) view.findViewById(R.id.placeli);
            holder.discuseTextView = (TextView) view.findViewById(R.id.tb_commentnum_tv);  //评论
            holder.zanImageView = (ImageView) view.findViewById(R.id.zan_ic);

            holder.bottomTime = (TextView) view.findViewById(R.id.bottomTime);

            holder.remove = (TextView) view.findViewById(R.id.remove);
            holder.img0 = (ImageView) view.findViewById(R.id.img0);
            holder.img1 = (ImageView) view.findViewById(R.id.img1);
            holder.img2 = (ImageView) view.findViewById(R.id.img2);
            holder.img3 = (ImageView) view.findViewById(R.id.img3);
            holder.img4 = (ImageView) view.findViewById(R.id.img4);
            holder.img5 = (ImageView) view.findViewById(R.id.img5);
            holder.img6 = (ImageView) view.findViewById(R.id.img6);
            holder.img7 = (ImageView) view.findViewById(R.id.img7);
            holder.img8 = (ImageView) view.findViewById(R.id.img8);

            holder.toolbar_zan = view.findViewById(R.id.toolbar_zan);
            holder.toolbar_comment = view.findViewById(R.id.toolbar_comment); //评论
            holder.sepbg = view.findViewById(R.id.sepbg);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        tweet = (Post) getItem(position);

        //已赞显示红色
        if(tweet.cid==1)
        {
            // cid 1 selects the red like icon and red count text; other values restore the plain
            // look for recycled rows.
            holder.zanImageView.setImageResource(R.drawable.ic_hongzan);

        }
        else
        {
            holder.zanImageView.setImageResource(R.drawable.ic_zan);
        }
        if(tweet.cid==1)
        {
            holder.zannum.setTextColor(ctx.getResources().getColor(R.color.red));
        }else
        {
            //黑色
            holder.zannum.setTextColor(ctx.getResources().getColor(R.color.font_black_4));
        }


        // 填充数据显示
        String avatarUrl = WebMgr.composeAvatarPath(tweet.avatar);
        ImageLoader.getInstance().displayImage(avatarUrl, holder.avatar, ImageLoadTool.optionsAvatar);

        // Administrators, with a globalkey under 10000, see the remove label; others have it
        // hidden here.
        if (Login.instance().curLoginUser.globalkey < 10000) {  //管理员
            holder.remove.setVisibility(View.VISIBLE);
            holder.remove.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    delegate.onDelete(tweet, position);
                }
            });
        } else {
            holder.remove.setVisibility(View.GONE);
        }
        // The author's own post gets the delete listener again without a visibility change; other
        // non-administrators have the label hidden once more.
        if (Login.instance().curLoginUser.globalkey == tweet.globalkey) {//自己的
            holder.remove.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    delegate.onDelete(tweet, position);
                }
            });
        } else if (Login.instance().curLoginUser.globalkey >= 10000) {  //非管理员才隐藏
            holder.remove.setVisibility(View.GONE);
        }
        holder.name.setText(tweet.name);

        // The badge levels are checked in order, and each active one overwrites the previous icon,
        // so member_v3 wins over member_v2 and member_v1.
        long nowSecond = System.currentTimeMillis() / 1000;
        if (tweet.l1end != 0 && nowSecond <= tweet.l1end) {
            holder.renzhen.setVisibility(View.VISIBLE);
            holder.renzhen.setImageResource(R.drawable.member_v1);
            holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
        }
        if (tweet.l2end != 0 && nowSecond <= tweet.l2end) {
            holder.renzhen.setVisibility(View.VISIBLE);
            holder.renzhen.setImageResource(R.drawable.member_v2);
            holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
        }
        if (tweet.l3end != 0 && nowSecond <= tweet.l3end) {
            holder.renzhen.setVisibility(View.VISIBLE);
            holder.renzhen.setImageResource(R.drawable.member_v3);
            holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
        }
        // With every expiry in the past, including zero values, the badge is hidden and the name
        // goes back to the default colour.
        if (tweet.l1end < nowSecond && tweet.l2end < nowSecond && tweet.l3end < nowSecond) {
            holder.renzhen.setVisibility(View.GONE);
            holder.name.setTextColor(ctx.getResources().getColor(R.color.font_black_10));
        }

        // An author globalkey under 10000 shows the official mark; the else branch hides it for
        // recycled rows.
        if (tweet.globalkey < 10000) {
            holder.offical.setVisibility(View.VISIBLE);
        } else {
            holder.offical.setVisibility(View.GONE);
        }


        // The year difference between MsgMgr.getTime() and the birthday gives age. Month and day
        // are ignored, so the value can be one year above the exact age.
        int age = 0;
        if (tweet.birthday > 0) {
            long time = MsgMgr.instance(ctx).getTime() * 1000L;
            String now = new SimpleDateFormat("yyyy").format(time);
            String old = new SimpleDateFormat("yyyy").format(tweet.birthday * 1000L);
            int nowYear = DataUtil.getInt(now);
            int osldYear = DataUtil.getInt(old);
            age = nowYear - osldYear;
        }
        //主界面显示
        if (tweet.company.length() > 0) {
            // The header line shows "company/job", one of them, or empty text.
            if (tweet.job.length() > 0) {
                holder.time.setText(tweet.company + "/" + tweet.job);
            } else {
                holder.time.setText(tweet.company);
            }
        } else if (tweet.job.length() > 0) {
            holder.time.setText(tweet.job);
        } else {
            holder.time.setText("");
        }


        //性别和年龄
        if (tweet.sex == DBConst.SEX_GIRL) {
            // The sex label gets its symbol, the age when above zero, and a background per sex.
            if (age > 0) {
                holder.sex.setText("♀ " + age);
            } else {
                holder.sex.setText("♀   ");
            }
            holder.sex.setBackgroundResource(R.drawable.bt_round_girl);
        } else {
            if (age > 0) {
                holder.sex.setText("♂ " + age);
            } else {
                holder.sex.setText("♂    ");
            }
            holder.sex.setBackgroundResource(R.drawable.bt_round_boy);
        }


        // The state shows only for the signed-in user's own posts outside a chat room (roomid 0 or
        // less) with status 0 or 60. Status 0 shows the pending label in grey and status 60 the
        // not-passed label in red. All other posts show relative publish time. Each branch sets
        // its colour, since a recycled row may carry either one.
        if (tweet.roomid <= 0 && tweet.globalkey == Login.instance().globalkey
                && (tweet.status == 0 || tweet.status == 60)) {
            if (tweet.status == 0) {
                holder.bottomTime.setText("审核中");
                holder.bottomTime.setTextColor(ctx.getResources().getColor(R.color.font_black_4));
            } else {
                holder.bottomTime.setText("不通过");
                holder.bottomTime.setTextColor(ctx.getResources().getColor(R.color.red));
            }
        } else {
            holder.bottomTime.setText(Global.dayToNow(tweet.tpub * 1000L));
            holder.bottomTime.setTextColor(ctx.getResources().getColor(R.color.font_black_6));
        }

        // This row skips the emoji, addQuanWen and markdown steps used by the single-picture and
        // red-packet rows: only trim and the <p> to <span> swap run before changeHyperlinkColor.
        String contentstr = tweet.content.trim().replace("<p>", "<span>").replace("</p>", "</span>");

        // Non-empty content is coloured and shown; empty content hides the view so a recycled row
        // does not keep old text.
        if (contentstr.length() > 0) {
            Spannable spanText = Global.changeHyperlinkColor(contentstr);
            spanText.toString(); //测试一下

            holder.content.setText(spanText);
            holder.content.setVisibility(View.VISIBLE);
        } else {
            holder.content.setVisibility(View.GONE);
        }


        // Setting the movement method makes the link spans in the body respond to touches.
        holder.content.setMovementMethod(LongClickLinkMovementMethod.getInstance(ctx));

        // At least one like shows the number; zero shows the fixed label.
        if (tweet.likenum > 0) {
            holder.zannum.setText(tweet.likenum + "");
        } else {
            holder.zannum.setText("赞");
        }

        // A positive comment count is shown as a number, otherwise the fixed label.
        if (tweet.applynum > 0) {
            holder.discuseTextView.setText(tweet.applynum + "");  //评论的个数
        } else {
            holder.discuseTextView.setText("评论");
        }

        // An empty location hides the row; otherwise the text and colour follow the comma and
        // semicolon rules.
        if (tweet.locahost.isEmpty()) {
            holder.placeli.setVisibility(View.GONE);
        } else {
            holder.placeli.setVisibility(View.VISIBLE);

            //地址高亮处理

            if (tweet.locahost.contains(",")) {
                //截取第一个逗号之前的
                String oaddress = tweet.locahost;
                String[] vser = oaddress.split(",");
                holder.palacete.setText(vser[0]);
            } else if (tweet.locahost.contains(";")) {
                String afterReplace = tweet.locahost.replace(";", "");
                holder.palacete.setText(afterReplace);
            } else {
                holder.palacete.setText(tweet.locahost);
            }
            if (tweet.locahost.contains(";")) {
                holder.palacete.setTextColor(ctx.getResources().getColor(R.color.font_black_9));
            } else {

                holder.palacete.setTextColor(ctx.getResources().getColor(R.color.font_black_10));
            }

            // The tap target is chosen from the location string at tap time: comma opens the place
            // view, semicolon does nothing, anything else opens the chat location view.
            holder.placeli.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tweet.locahost.contains(",")) {
                        Intent intent = new Intent(ctx, ShowCreatplaceActivity.class);
                        intent.putExtra("city", tweet.locahost);
                        intent.putExtra("latitude", tweet.latitude);
                        intent.putExtra("longitude", tweet.longitude);
                        ctx.startActivity(intent);
                    } else {
                        //没有包含逗号的  也就是地址是一个字符串
                        if (tweet.locahost.contains(";")) {
                            return;
                        }
                        Intent intent = new Intent(ctx, ChatLocationViewActivity.class);
                        intent.putExtra("latitude", tweet.latitude);
                        intent.putExtra("longitude", tweet.longitude);
                        intent.putExtra("url", tweet.locahost);
                        ctx.startActivity(intent);
                    }
                }
            });
        }

        // pics is a separate copy of the address list, shared by every ClickImageParam of this
        // row. Each image's param holds it with that picture's index, so the viewer opens on the
        // tapped picture.
        ArrayList<String> pics = null;
        if (tweet.pics != null && tweet.pics.size() > 0) {
            pics = new ArrayList<String>(tweet.pics.size());
            pics.addAll(tweet.pics);
        }

        // Array order matches the grid: indexes 0 to 2 are the first row, 3 to 5 the second and 6
        // to 8 the third, which is how the row-layout visibility below lines up with the slots.
        ImageView[] images = new ImageView[] { holder.img0, holder.img1, holder.img2, holder.img3, holder.img4, holder.img5, holder.img6,
                holder.img7, holder.img8 };
        int i = 0;

        // 按图片数量排列显示
        ClickSmallImage click;
        ClickSmallImage.ClickImageParam params;
        // Four pictures form a 2x2 grid; other counts fill rows left to right. Two or three use
        // one row, five or six two rows, and seven or more three rows. Pictures past the ninth are
        // not shown.
        int picNum = tweet.pics.size();

        // view elements 设置状态
        if (picNum <= 3) {
            // Slots past picNum in the first row are hidden. The second and third rows are hidden
            // as whole layouts, so their slots are left as they were.
            for (i = 0; i < 3; i++) {
                if (i < picNum) {
                    ImageLoader.getInstance().displayImage(tweet.pics.get(i), images[i], ImageLoadTool.optionsImage);
                    Log.e(TAG, "图片的地址是：" + tweet.pics.get(i));
                    params = new ClickSmallImage.ClickImageParam(pics, i, false);
                    images[i].setTag(params);
                    click = new ClickSmallImage(ctx, tweet.did);
                    images[i].setOnClickListener(click);

                    // The layout params are changed in place to make each slot a square of
                    // mPxImageWidth px; the new size takes effect on the row's next layout pass.
                    ViewGroup.LayoutParams lp = images[i].getLayoutParams();
                    lp.width = mPxImageWidth;
                    lp.height = mPxImageWidth;

                    images[i].setVisibility(View.VISIBLE);
                } else {
                    images[i].setVisibility(View.GONE);
                }
            }
            // images layout view 设置状态
            holder.imagesLayout0.setVisibility(View.VISIBLE);
            holder.imagesLayout1.setVisibility(View.GONE);
            holder.imagesLayout2.setVisibility(View.GONE);
        } else if (picNum == 4) {
            // With four pictures, pictures 0 and 1 fill slots 0 and 1. Pictures 2 and 3 go to
            // slots 3 and 4 through k, so slots 2 and 5 are hidden. The click param keeps the
            // picture index i, not the slot k, so slot 3 opens picture 2.
            for (i = 0; i < 2; i++) {
                ImageLoader.getInstance().displayImage(tweet.pics.get(i), images[i], ImageLoadTool.optionsImage);
                params = new ClickSmallImage.ClickImageParam(pics, i, false);
                images[i].setTag(params);
                click = new ClickSmallImage(ctx, tweet.did);
                images[i].setOnClickListener(click);

                ViewGroup.LayoutParams lp = images[i].getLayoutParams();
                lp.width = mPxImageWidth;
                lp.height = mPxImageWidth;

                images[i].setVisibility(View.VISIBLE);
            }

            int k = 3;

            for (i = 2; i < picNum; i++) {
                ImageLoader.getInstance().displayImage(tweet.pics.get(i), images[k], ImageLoadTool.optionsImage);
                params = new ClickSmallImage.ClickImageParam(pics, i, false);
                images[k].setTag(params);
                click = new ClickSmallImage(ctx, tweet.did);
                images[k].setOnClickListener(click);

                ViewGroup.LayoutParams lp = images[k].getLayoutParams();
                lp.width = mPxImageWidth;
                lp.height = mPxImageWidth;

                images[k].setVisibility(View.VISIBLE);
                k += 1;
            }
            images[2].setVisibility(View.GONE);
            images[5].setVisibility(View.GONE);
            // images layout view 设置状态
            holder.imagesLayout0.setVisibility(View.VISIBLE);
            holder.imagesLayout1.setVisibility(View.VISIBLE);
            holder.imagesLayout2.setVisibility(View.GONE);
        } else if (picNum <= 6) {
            for (i = 0; i < 6; i++) {
                if (i < picNum) {
                    ImageLoader.getInstance().displayImage(tweet.pics.get(i), images[i], ImageLoadTool.optionsImage);
                    params = new ClickSmallImage.ClickImageParam(pics, i, false);
                    images[i].setTag(params);
                    click = new ClickSmallImage(ctx, tweet.did);
                    images[i].setOnClickListener(click);

                    ViewGroup.LayoutParams lp = images[i].getLayoutParams();
                    lp.width = mPxImageWidth;
                    lp.height = mPxImageWidth;

                    images[i].setVisibility(View.VISIBLE);
                } else {
                    images[i].setVisibility(View.GONE);
                }
            }
            // images layout view 设置状态
            holder.imagesLayout0.setVisibility(View.VISIBLE);
            holder.imagesLayout1.setVisibility(View.VISIBLE);
            holder.imagesLayout2.setVisibility(View.GONE);
        } else {
            // Seven or more pictures use all three rows, and the loop stops at nine slots. With
            // seven, slots 7 and 8 are hidden.
            for (i = 0; i < 9; i++) {
                if (i < picNum) {
                    ImageLoader.getInstance().displayImage(tweet.pics.get(i), images[i], ImageLoadTool.optionsImage);
                    params = new ClickSmallImage.ClickImageParam(pics, i, false);
                    images[i].setTag(params);
                    click = new ClickSmallImage(ctx, tweet.did);
                    images[i].setOnClickListener(click);

                    ViewGroup.LayoutParams lp = images[i].getLayoutParams();
                    lp.width = mPxImageWidth;
                    lp.height = mPxImageWidth;

                    images[i].setVisibility(View.VISIBLE);
                } else {
                    images[i].setVisibility(View.GONE);
                }
            }
            // images layout view 设置状态
            holder.imagesLayout0.setVisibility(View.VISIBLE);
            holder.imagesLayout1.setVisibility(View.VISIBLE);
            holder.imagesLayout2.setVisibility(View.VISIBLE);
        }

        // The separator is hidden for the last position only and shown for the rest.
        if (position == dataSource.size() - 1) {
            holder.sepbg.setVisibility(View.GONE);
        } else {
            holder.sepbg.setVisibility(View.VISIBLE);
        }

        // The author key is captured once, and avatar and name share the listener that calls
        // onUserClicked.
        final long gk = tweet.globalkey;
        View.OnClickListener toUser = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onUserClicked(gk);
                }
            }
        };
        holder.avatar.setOnClickListener(toUser);
        holder.name.setOnClickListener(toUser);

        // Card, body and comment button all call onPostClicked with the post bound here.
        holder.tweetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }
            }
        });
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }
            }
        });
        // 点击评论按钮可以评论
        holder.toolbar_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }
            }
        });

        // 点击赞
        holder.toolbar_zan.setOnClickListener(new View.OnClickListener() {
            // onLike gets the post and the position captured at this bind.
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onLike(tweet, position);
                }
            }
        });

        // bindRemove sets the delete icon and its label from chat room creator and authorship.
        bindRemove(holder.removebtn, holder.removebtnLabel, tweet, position);


        // Binding the last position requests the next page, again on each rebind of that row.
        if (dataSource.size() - position <= 1 && delegate != null) {
            // 预加载：当达到最后一条时就预加载下一页数据
            delegate.onPullloadMore();
        }


        return view;
    }

    /**
     * 显示只有一张图的显示
     */
    public View renderOneView(int position, View convertView, final ViewGroup parent) {
        // Serves type 0, which covers mode 0 posts with at most one picture and any mode
        // getItemViewType does not recognise. The body goes through the same parse, emoji,
        // addQuanWen and markdown steps as the red-packet row. img0 shows the first picture when
        // there is one and is hidden otherwise.
        final Post tweet;
        View view;
        final OViewHolder holder;
        // Type 0 rows are only recycled into type 0, so the tag is always an OViewHolder built
        // from l0_tweet_one.
        if (convertView == null) {
            holder = new OViewHolder();
            view = mLayoutInflater.inflate(R.layout.l0_tweet_one, parent, false);
            holder.tweetItem = view.findViewById(R.id.TweetItem);
            holder.avatar = (ImageView) view.findViewById(R.id.avatar);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.renzhen = (ImageView) view.findViewById(R.id.renzhen);
            holder.offical = (ImageView) view.findViewById(R.id.iv_offical);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.sex = (TextView) view.findViewById(R.id.sex);
            holder.content = (TextView) view.findViewById(R.id.content);
            holder.zannum = (TextView) view.findViewById(R.id.zannum);
            holder.removebtn = (ImageView) view.findViewById(R.id.removebtn);
            holder.removebtnLabel = (TextView) view.findViewById(R.id.removebtn_label);
            holder.remove = (TextView) view.findViewById(R.id.remove);
            holder.palacete = (TextView) view.findViewById(R.id.placetextview);
            holder.placeli = (LinearLayout) view.findViewById(R.id.placeli);
            holder.discuseTextView = (TextView) view.findViewById(R.id.tb_commentnum_tv);  //评论
            holder.zanImageView = (ImageView) view.findViewById(R.id.zan_ic);

            holder.bottomTime = (TextView) view.findViewById(R.id.bottomTime);

            holder.img0 = (ImageView) view.findViewById(R.id.img0);

            holder.toolbar_zan = view.findViewById(R.id.toolbar_zan);
            holder.toolbar_comment = view.findViewById(R.id.toolbar_comment); //评论
            holder.sepbg = view.findViewById(R.id.sepbg);

            view.setTag(holder);
        } else {
            holder = (OViewHolder) convertView.getTag();
            view = convertView;
        }

        tweet = (Post) getItem(position);

        //已赞显示红色
        if(tweet.cid==1)
        {
            // cid 1 selects the red like icon and count colour; anything else restores the
            // defaults.
            holder.zanImageView.setImageResource(R.drawable.ic_hongzan);

        }
        else
        {
            holder.zanImageView.setImageResource(R.drawable.ic_zan);
        }
        if(tweet.cid==1)
        {
            holder.zannum.setTextColor(ctx.getResources().getColor(R.color.red));
        }else
        {
            //黑色
            holder.zannum.setTextColor(ctx.getResources().getColor(R.color.font_black_4));
        }


        // 填充数据显示
        String avatarUrl = WebMgr.composeAvatarPath(tweet.avatar);
        ImageLoader.getInstance().displayImage(avatarUrl, holder.avatar, ImageLoadTool.optionsAvatar);

        holder.name.setText(tweet.name);

        // Badge levels are checked in order, so the highest active one sets the icon.
        long nowSecond = System.currentTimeMillis() / 1000;
        if (tweet.l1end != 0 && nowSecond <= tweet.l1end) {
            holder.renzhen.setVisibility(View.VISIBLE);
            holder.renzhen.setImageResource(R.drawable.member_v1);
            holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
        }
        if (tweet.l2end != 0 && nowSecond <= tweet.l2end) {
            holder.renzhen.setVisibility(View.VISIBLE);
            holder.renzhen.setImageResource(R.drawable.member_v2);
            holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
        }
        if (tweet.l3end != 0 && nowSecond <= tweet.l3end) {
            holder.renzhen.setVisibility(View.VISIBLE);
            holder.renzhen.setImageResource(R.drawable.member_v3);
            holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
        }
        // All three expiries in the past hide the badge and reset the name colour for recycled
        // rows.
        if (tweet.l1end < nowSecond && tweet.l2end < nowSecond && tweet.l3end < nowSecond) {
            holder.renzhen.setVisibility(View.GONE);
            holder.name.setTextColor(ctx.getResources().getColor(R.color.font_black_10));
        }
        // The official mark shows for authors with a globalkey under 10000.
        if (tweet.globalkey < 10000) {
            holder.offical.setVisibility(View.VISIBLE);
        } else {
            holder.offical.setVisibility(View.GONE);
        }

        // The remove label is shown only to administrators; the own-post branch below installs the
        // listener again and the else-if hides the label for other non-administrators.
        if (Login.instance().curLoginUser.globalkey < 10000) {  //管理员
            holder.remove.setVisibility(View.VISIBLE);
            holder.remove.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    delegate.onDelete(tweet, position);
                }
            });
        } else {
            holder.remove.setVisibility(View.GONE);
        }
        if (Login.instance().curLoginUser.globalkey == tweet.globalkey) {//自己的
            holder.remove.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    delegate.onDelete(tweet, position);
                }
            });
        } else if (Login.instance().curLoginUser.globalkey >= 10000) {  //非管理员才隐藏
            holder.remove.setVisibility(View.GONE);
        }

        // Own posts outside a chat room with status 0 or 60 show the pending or not-passed label
        // with its colour; everything else shows relative time in the regular colour.
        if (tweet.roomid <= 0 && tweet.globalkey == Login.instance().globalkey
                && (tweet.status == 0 || tweet.status == 60)) {
            if (tweet.status == 0) {
                holder.bottomTime.setText("审核中");
                holder.bottomTime.setTextColor(ctx.getResources().getColor(R.color.font_black_4));
            } else {
                holder.bottomTime.setText("不通过");
                holder.bottomTime.setTextColor(ctx.getResources().getColor(R.color.red));
            }
        } else {
            holder.bottomTime.setText(Global.dayToNow(tweet.tpub * 1000L));
            holder.bottomTime.setTextColor(ctx.getResources().getColor(R.color.font_black_6));
        }

        String str = tweet.content;
        String strQuanwen = EmojiMapUtil.emoji2unicode(HtmlContent.parseMessage(str.trim()).text);
        String contentquanwen = tweet.addQuanWen(strQuanwen, ctx);

        // Each newline becomes <br /> before md2html so the converted HTML keeps the line breaks.
        String contentBr = contentquanwen.replace("\n","<br />");

        String contentHtml = Helper.md2html(contentBr);

        if(contentHtml.isEmpty())
        {
            //显示
            holder.content.setVisibility(View.VISIBLE);
        }else
        {
            holder.content.setVisibility(View.GONE);
        }

        // Paragraph tags are swapped for spans before the hyperlink colouring, e.g. "<p>x</p>"
        // becomes "<span>x</span>".
        String contentstr = contentHtml.replace("<p>", "<span>").replace("</p>", "</span>");

        // The content view is shown only when the converted text is non-empty, and this branch
        // sets the visibility the row ends up with.
        if (contentstr.length() > 0) {
            Spannable spanText = Global.changeHyperlinkColor(contentstr);
            holder.content.setText(spanText);
            Log.e(TAG,"超链接被替换 "+contentstr);

            WebChromeClient chromeClient = new WebChromeClient(){
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view,title);
                    Log.e(TAG,"网页的标题头是"+title);
                }
            };

            holder.content.setVisibility(View.VISIBLE);
        } else {
            holder.content.setVisibility(View.GONE);
        }


        // The movement method lets link spans in the body react to taps and long presses.
        holder.content.setMovementMethod(LongClickLinkMovementMethod.getInstance(ctx));

        if (tweet.likenum > 0) {
            holder.zannum.setText(tweet.likenum + "");
        } else {
            holder.zannum.setText("赞");
        }

        /********************** 单图区域 ***************************/
        if (tweet.pics != null && tweet.pics.size() > 0) {
            // The first picture loads here. Its click data, and hiding img0 when there are no
            // pictures, are handled further down where the pics copy is made.
            ImageLoader.getInstance().displayImage(tweet.pics.get(0), holder.img0, ImageLoadTool.optionsImage);
        }

        // Age in whole years from formatted years; 0 when the birthday is not positive.
        int age = 0;
        if (tweet.birthday > 0) {
            long time = MsgMgr.instance(ctx).getTime() * 1000L;
            String now = new SimpleDateFormat("yyyy").format(time);
            String old = new SimpleDateFormat("yyyy").format(tweet.birthday * 1000L);
            int nowYear = DataUtil.getInt(now);
            int osldYear = DataUtil.getInt(old);
            age = nowYear - osldYear;
        }
        //主界面显示
        if (tweet.company.length() > 0) {
            // "company/job", either one alone, or empty text for recycled rows.
            if (tweet.job.length() > 0) {
                holder.time.setText(tweet.company + "/" + tweet.job);
            } else {
                holder.time.setText(tweet.company);
            }
        } else if (tweet.job.length() > 0) {
            holder.time.setText(tweet.job);
        } else {
            holder.time.setText("");
        }


        //性别和年龄
        if (tweet.sex == DBConst.SEX_GIRL) {
            // The sex symbol and background are set, with the age appended when above zero.
            if (age > 0) {
                holder.sex.setText("♀ " + age);
            } else {
                holder.sex.setText("♀   ");
            }
            holder.sex.setBackgroundResource(R.drawable.bt_round_girl);
        } else {
            if (age > 0) {
                holder.sex.setText("♂ " + age);
            } else {
                holder.sex.setText("♂    ");
            }
            holder.sex.setBackgroundResource(R.drawable.bt_round_boy);
        }

        Log.e("[ZOZO]","A9GE"+age);


        // The comment count appears as a number when positive, otherwise the fixed label.
        if (tweet.applynum > 0) {
            holder.discuseTextView.setText(tweet.applynum + "");  //评论的个数
        } else {
            holder.discuseTextView.setText("评论");
        }

        // An empty location hides the row; otherwise the display text and colour follow the comma
        // and semicolon rules used in every row type.
        if (tweet.locahost.isEmpty()) {
            holder.placeli.setVisibility(View.GONE);
        } else {
            holder.placeli.setVisibility(View.VISIBLE);

            //地址高亮处理

            if (tweet.locahost.contains(",")) {
                //截取第一个逗号之前的

                String oaddress = tweet.locahost;
                String[] vser = oaddress.split(",");

                holder.palacete.setText(vser[0]);
            } else if (tweet.locahost.contains(";")) {
                String afterReplace = tweet.locahost.replace(";", "");
                holder.palacete.setText(afterReplace);
            } else {
                holder.palacete.setText(tweet.locahost);
            }

            if (tweet.locahost.contains(";")) {
                holder.palacete.setTextColor(ctx.getResources().getColor(R.color.font_black_9));
            } else {
                holder.palacete.setTextColor(ctx.getResources().getColor(R.color.font_black_10));
            }

            // At tap time, comma values open ShowCreatplaceActivity, semicolon values do nothing,
            // and other values open ChatLocationViewActivity.
            holder.placeli.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tweet.locahost.contains(",")) {
                        Intent intent = new Intent(ctx, ShowCreatplaceActivity.class);
                        intent.putExtra("city", tweet.locahost);
                        intent.putExtra("latitude", tweet.latitude);
                        intent.putExtra("longitude", tweet.longitude);
                        ctx.startActivity(intent);
                    } else {
                        //没有包含逗号的  也就是地址是一个字符串
                        if (tweet.locahost.contains(";")) {
                            return;
                        }
                        Intent intent = new Intent(ctx, ChatLocationViewActivity.class);
                        intent.putExtra("latitude", tweet.latitude);
                        intent.putExtra("longitude", tweet.longitude);
                        intent.putExtra("url", tweet.locahost);
                        ctx.startActivity(intent);
                    }
                }
            });
        }

        ArrayList<String> pics = null;
        // Tapping the single picture opens a copy of the list at index 0. A post with no pictures
        // hides img0, so a recycled row does not show the previous picture.
        if (tweet.pics != null && tweet.pics.size() > 0) {
            pics = new ArrayList<String>(tweet.pics.size());
            pics.addAll(tweet.pics);

            ClickSmallImage.ClickImageParam params = new ClickSmallImage.ClickImageParam(pics, 0, false);
            holder.img0.setTag(params);
            ClickSmallImage click = new ClickSmallImage(ctx, tweet.did);
            holder.img0.setOnClickListener(click);
            holder.img0.setVisibility(View.VISIBLE);
        } else {
            holder.img0.setVisibility(View.GONE);
        }

        // Only the last row hides its separator.
        if (position == dataSource.size() - 1) {
            holder.sepbg.setVisibility(View.GONE);
        } else {
            holder.sepbg.setVisibility(View.VISIBLE);
        }

        // Avatar and name share one listener that passes the author's globalkey.
        final long gk = tweet.globalkey;
        View.OnClickListener toUser = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onUserClicked(gk);
                }
            }
        };
        holder.avatar.setOnClickListener(toUser);
        holder.name.setOnClickListener(toUser);

        // The card, body and comment button all open the post through onPostClicked.
        holder.tweetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }
            }
        });
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }
            }
        });
        // 点击评论按钮可以评论
        holder.toolbar_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }
            }
        });

        // 点击赞
        holder.toolbar_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onLike(tweet, position);
                }
            }
        });
        // bindRemove decides the delete icon and its label for this row.
        bindRemove(holder.removebtn, holder.removebtnLabel, tweet, position);

        // The last row triggers onPullloadMore each time it is bound.
        if (dataSource.size() - position <= 1 && delegate != null) {
            // 预加载：当达到最后一条时就预加载下一页数据
            delegate.onPullloadMore();
        }



        return view;
    }

    /**
     * 显示只有视频的情况
     */
    public View renderVideoView(int position, View convertView, final ViewGroup parent) {
        // Binds a mode 2 post: the shared header and body handling, plus a JZVideoPlayerStandard
        // set up from the first two pics entries. The avatar may also come from a local file.
        final Post tweet;
        View view;
        final VideoViewHolder holder;
        // Type 3 rows are only recycled into type 3, so the tag is always a VideoViewHolder and
        // the player view moves from post to post with the row.
        if (convertView == null) {
            holder = new VideoViewHolder();
            view = mLayoutInflater.inflate(R.layout.l0_tweet_video, parent, false);
            holder.tweetItem = view.findViewById(R.id.TweetItem);
            holder.avatar = (ImageView) view.findViewById(R.id.avatar);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.renzhen = (ImageView) view.findViewById(R.id.renzhen);
            holder.offical = (ImageView) view.findViewById(R.id.iv_offical);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.sex = (TextView) view.findViewById(R.id.sex);
            holder.content = (TextView) view.findViewById(R.id.content);
            holder.zannum = (TextView) view.findViewById(R.id.zannum);
            holder.removebtn = (ImageView) view.findViewById(R.id.removebtn);
            holder.removebtnLabel = (TextView) view.findViewById(R.id.removebtn_label);
            holder.palacete = (TextView) view.findViewById(R.id.placetextview);
            holder.placeli = (LinearLayout) view.findViewById(R.id.placeli);
            holder.discuseTextView = (TextView) view.findViewById(R.id.tb_commentnum_tv);  //评论
            holder.remove = (TextView) view.findViewById(R.id.remove);
            holder.zanImageView = (ImageView) view.findViewById(R.id.zan_ic);

            holder.bottomTime = (TextView) view.findViewById(R.id.bottomTime);

            holder.jcVideoPlayer = (JZVideoPlayerStandard) view.findViewById(R.id.videoplayer);

            holder.toolbar_zan = view.findViewById(R.id.toolbar_zan);
            holder.toolbar_comment = view.findViewById(R.id.toolbar_comment); //评论
            holder.sepbg = view.findViewById(R.id.sepbg);

            view.setTag(holder);
        } else {
            holder = (VideoViewHolder) convertView.getTag();
            view = convertView;
        }

        tweet = (Post) getItem(position);

        holder.jcVideoPlayer.setBackgroundColor(0); //透明

        // Administrators see the remove label with a delete listener; others have it hidden, and
        // the own-post branch below only installs the listener again.
        if (Login.instance().curLoginUser.globalkey < 10000) {  //管理员
            holder.remove.setVisibility(View.VISIBLE);
            holder.remove.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    delegate.onDelete(tweet, position);
                }
            });
        } else {
            holder.remove.setVisibility(View.GONE);
        }
        if (Login.instance().curLoginUser.globalkey == tweet.globalkey) {//自己的
            holder.remove.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    delegate.onDelete(tweet, position);
                }
            });
        } else if (Login.instance().curLoginUser.globalkey >= 10000) {  //非管理员才隐藏
            holder.remove.setVisibility(View.GONE);
        }
        //已赞显示红色
        if(tweet.cid==1)
        {
            // cid 1 selects the red like icon; the next check sets the matching count colour.
            holder.zanImageView.setImageResource(R.drawable.ic_hongzan);

        }
        else
        {
            holder.zanImageView.setImageResource(R.drawable.ic_zan);
        }
        if(tweet.cid==1)
        {
            holder.zannum.setTextColor(ctx.getResources().getColor(R.color.red));
        }else
        {
            //黑色
            holder.zannum.setTextColor(ctx.getResources().getColor(R.color.font_black_4));
        }

        // 填充数据显示

        String avatarUrl = MsgMgr.instance(ctx).getLocalAvatarPath(tweet.globalkey);
        File file = new File(avatarUrl);
        if (file.exists() && file.isFile()) {
            avatarUrl = "file://" + avatarUrl;
        } else {
            avatarUrl = WebMgr.composeAvatarPath(tweet.avatar);
        }
        ImageLoader.getInstance().displayImage(avatarUrl, holder.avatar, ImageLoadTool.optionsAvatar);

        holder.name.setText(tweet.name);

        // The badge level checks overwrite in order, so the highest active level shows.
        long nowSecond = System.currentTimeMillis() / 1000;
        if (tweet.l1end != 0 && nowSecond <= tweet.l1end) {
            holder.renzhen.setVisibility(View.VISIBLE);
            holder.renzhen.setImageResource(R.drawable.member_v1);
            holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
        }
        if (tweet.l2end != 0 && nowSecond <= tweet.l2end) {
            holder.renzhen.setVisibility(View.VISIBLE);
            holder.renzhen.setImageResource(R.drawable.member_v2);
            holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
        }
        if (tweet.l3end != 0 && nowSecond <= tweet.l3end) {
            holder.renzhen.setVisibility(View.VISIBLE);
            holder.renzhen.setImageResource(R.drawable.member_v3);
            holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
        }

        if (tweet.l1end < nowSecond && tweet.l2end < nowSecond && tweet.l3end < nowSecond) {
            holder.renzhen.setVisibility(View.GONE);
            holder.name.setTextColor(ctx.getResources().getColor(R.color.font_black_10));  //变黑色了
        }

        // An author globalkey under 10000 shows the official mark; others hide it.
        if (tweet.globalkey < 10000) {
            holder.offical.setVisibility(View.VISIBLE);
        } else {
            holder.offical.setVisibility(View.GONE);
        }


        // Whole-year age from the years of MsgMgr.getTime() and the birthday, both in seconds.
        int age = 0;
        if (tweet.birthday > 0) {
            long time = MsgMgr.instance(ctx).getTime() * 1000L;
            String now = new SimpleDateFormat("yyyy").format(time);
            String old = new SimpleDateFormat("yyyy").format(tweet.birthday * 1000L);
            int nowYear = DataUtil.getInt(now);
            int osldYear = DataUtil.getInt(old);
            age = nowYear - osldYear;
        }
        //主界面显示
        if (tweet.company.length() > 0) {
            // Company and job become "company/job", one of them, or empty text.
            if (tweet.job.length() > 0) {
                holder.time.setText(tweet.company + "/" + tweet.job);
            } else {
                holder.time.setText(tweet.company);
            }
        } else if (tweet.job.length() > 0) {
            holder.time.setText(tweet.job);
        } else {
            holder.time.setText("");
        }


        //性别和年龄
        if (tweet.sex == DBConst.SEX_GIRL) {
            // The sex label shows its symbol and background, with the age only when above zero.
            if (age > 0) {
                holder.sex.setText("♀ " + age);
            } else {
                holder.sex.setText("♀   ");
            }
            holder.sex.setBackgroundResource(R.drawable.bt_round_girl);
        } else {
            if (age > 0) {
                holder.sex.setText("♂ " + age);
            } else {
                holder.sex.setText("♂    ");
            }
            holder.sex.setBackgroundResource(R.drawable.bt_round_boy);
        }


        // Own posts outside a chat room with status 0 show the pending label and with status 60
        // the not-passed label. Other posts show relative time, and each branch sets its colour.
        if (tweet.roomid <= 0 && tweet.globalkey == Login.instance().globalkey
                && (tweet.status == 0 || tweet.status == 60)) {
            if (tweet.status == 0) {
                holder.bottomTime.setText("审核中");
                holder.bottomTime.setTextColor(ctx.getResources().getColor(R.color.font_black_4));
            } else {
                holder.bottomTime.setText("不通过");
                holder.bottomTime.setTextColor(ctx.getResources().getColor(R.color.red));
            }
        } else {
            holder.bottomTime.setText(Global.dayToNow(tweet.tpub * 1000L));
            holder.bottomTime.setTextColor(ctx.getResources().getColor(R.color.font_black_6));
        }

        // The body here is only trimmed and given span tags, without the emoji or markdown steps;
        // content must be non-null for trim.
        String str = tweet.content.trim();


        if (str.isEmpty()) {
            holder.content.setVisibility(View.VISIBLE);
        } else {
            holder.content.setVisibility(View.GONE);
        }
        // Paragraph tags become spans before changeHyperlinkColor builds the Spannable.
        String strquanwen = str.replace("<p>", "<span>").replace("</p>", "</span>");

        // The visibility the body ends up with comes from this check: non-empty text is shown,
        // empty text hides the view.
        if (strquanwen.length() > 0) {
            Spannable spanText = Global.changeHyperlinkColor(strquanwen);
            holder.content.setText(spanText);
            holder.content.setVisibility(View.VISIBLE);
        } else {
            holder.content.setVisibility(View.GONE);
        }

        holder.content.setMovementMethod(LongClickLinkMovementMethod.getInstance(ctx));

        // The like count shows when positive, otherwise the fixed label.
        if (tweet.likenum > 0) {
            holder.zannum.setText(tweet.likenum + "");
        } else {
            holder.zannum.setText("赞");
        }

        /************ 视频区域 ************/

        if (tweet.pics != null && tweet.pics.size() > 0 && tweet.pics.size() >= 2) {
            //第一个是视频地址，第二个是缩略图
            String picpic = tweet.pics.get(1);

            // pics holds the video URL at index 0 and the thumbnail URL at index 1. With fewer
            // than two entries the player is cleared during this bind.
            String videoOne = tweet.pics.get(0);

            Log.e("ListView中的视频网络地址是：", videoOne);
            Log.e("ListView中的图片网络地址是：", picpic);
            // The video address goes to setUp with an empty title, and the thumbnail address loads
            // separately into the player's thumbImageView.
            holder.jcVideoPlayer.setUp(videoOne, 0, "");

            ImageLoader.getInstance().displayImage(picpic, holder.jcVideoPlayer.thumbImageView, ImageLoadTool.optionsImage);
        } else {
            // The player is reused with the row, so resetting it with an empty address and
            // clearing the thumbnail keeps a recycled row from showing the previous post's video.
            holder.jcVideoPlayer.setUp("", 0, "");
            holder.jcVideoPlayer.thumbImageView.setImageDrawable(null);
        }

        // Comment count or the fixed label, set on every bind.
        if (tweet.applynum > 0) {
            holder.discuseTextView.setText(tweet.applynum + "");  //评论的个数
        } else {
            holder.discuseTextView.setText("评论");
        }

        // An empty location hides the row; otherwise its text and colour follow the comma and
        // semicolon rules.
        if (tweet.locahost.isEmpty()) {
            holder.placeli.setVisibility(View.GONE);
        } else {
            holder.placeli.setVisibility(View.VISIBLE);

            //地址高亮处理

            if (tweet.locahost.contains(",")) {
                //截取第一个逗号之前的
                String oaddress = tweet.locahost;
                String[] vser = oaddress.split(",");
                holder.palacete.setText(vser[0]);
            } else if (tweet.locahost.contains(";")) {
                String afterReplace = tweet.locahost.replace(";", "");
                holder.palacete.setText(afterReplace);
            } else {
                holder.palacete.setText(tweet.locahost);
            }
            if (tweet.locahost.contains(";")) {
                holder.palacete.setTextColor(ctx.getResources().getColor(R.color.font_black_9));
            } else {

                holder.palacete.setTextColor(ctx.getResources().getColor(R.color.font_black_10));
            }

            // Tap handling reads the location again: comma opens the place view, semicolon
            // returns, and anything else opens the chat location view with the coordinates.
            holder.placeli.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tweet.locahost.contains(",")) {
                        Intent intent = new Intent(ctx, ShowCreatplaceActivity.class);
                        intent.putExtra("city", tweet.locahost);
                        intent.putExtra("latitude", tweet.latitude);
                        intent.putExtra("longitude", tweet.longitude);
                        ctx.startActivity(intent);
                    } else {
                        //没有包含逗号的  也就是地址是一个字符串
                        if (tweet.locahost.contains(";")) {
                            return;
                        }
                        Intent intent = new Intent(ctx, ChatLocationViewActivity.class);
                        intent.putExtra("latitude", tweet.latitude);
                        intent.putExtra("longitude", tweet.longitude);
                        intent.putExtra("url", tweet.locahost);
                        ctx.startActivity(intent);
                    }
                }
            });
        }

        // The separator hides only under the last row.
        if (position == dataSource.size() - 1) {
            holder.sepbg.setVisibility(View.GONE);
        } else {
            holder.sepbg.setVisibility(View.VISIBLE);
        }

        // The author key is captured for the avatar and name listener.
        final long gk = tweet.globalkey;
        View.OnClickListener toUser = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onUserClicked(gk);
                }
            }
        };
        holder.avatar.setOnClickListener(toUser);
        holder.name.setOnClickListener(toUser);

        // Card, body and comment button open the post through the delegate.
        holder.tweetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }
            }
        });
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }
            }
        });
        // 点击评论按钮可以评论
        holder.toolbar_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }
            }
        });

        // 点击赞
        holder.toolbar_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onLike(tweet, position);
                }
            }
        });
        // bindRemove sets the delete icon from chat room creator and authorship.
        bindRemove(holder.removebtn, holder.removebtnLabel, tweet, position);


        // Binding the last position requests more data on each bind of that row.
        if (dataSource.size() - position <= 1 && delegate != null) {
            // 预加载：当达到最后一条时就预加载下一页数据
            delegate.onPullloadMore();
        }


        return view;
    }




    /**
     * Binds a mode 1 post: a title, a cover image in img0, and the shared header, location and
     * toolbar. The body text is not set here. The cover is the first picture, or the author's
     * avatar when there is none, and both load with the avatar display options.
     */
    public View renderSpacilView(int position, View convertView, final ViewGroup parent) {
        final Post tweet;
        View view;
        final OViewHolder holder;
        // Type 2 rows are only recycled into type 2, so the tag is always an OViewHolder built
        // from l0_spicel_one.
        if (convertView == null) {
            holder = new OViewHolder();
            view = mLayoutInflater.inflate(R.layout.l0_spicel_one, parent, false);
            holder.tweetItem = view.findViewById(R.id.TweetItem);
            holder.avatar = (ImageView) view.findViewById(R.id.avatar);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.remove = (TextView) view.findViewById(R.id.remove);
            holder.renzhen = (ImageView) view.findViewById(R.id.renzhen);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.sex = (TextView) view.findViewById(R.id.sex);
            holder.content = (TextView) view.findViewById(R.id.content);
            holder.zannum = (TextView) view.findViewById(R.id.zannum);
            holder.removebtn = (ImageView) view.findViewById(R.id.removebtn);
            holder.removebtnLabel = (TextView) view.findViewById(R.id.removebtn_label);
            holder.palacete = (TextView) view.findViewById(R.id.placetextview);
            holder.placeli = (LinearLayout) view.findViewById(R.id.placeli);
            holder.discuseTextView = (TextView) view.findViewById(R.id.tb_commentnum_tv);  //评论
            holder.zanImageView = (ImageView) view.findViewById(R.id.zan_ic);
            holder.title = (TextView) view.findViewById(R.id.tileTe);
            holder.bottomTime = (TextView) view.findViewById(R.id.bottomTime);

            holder.img0 = (ImageView) view.findViewById(R.id.img0);

            holder.toolbar_zan = view.findViewById(R.id.toolbar_zan);
            holder.toolbar_comment = view.findViewById(R.id.toolbar_comment); //评论
            holder.sepbg = view.findViewById(R.id.sepbg);

            view.setTag(holder);
        } else {
            holder = (OViewHolder) convertView.getTag();
            view = convertView;
        }

        tweet = (Post) getItem(position);

        holder.title.setText(tweet.title);

        //已赞显示红色
        if(tweet.cid==1)
        {
            // cid 1 selects the red like icon; the next check sets the matching count colour.
            holder.zanImageView.setImageResource(R.drawable.ic_hongzan);

        }
        else
        {
            holder.zanImageView.setImageResource(R.drawable.ic_zan);
        }
        if(tweet.cid==1)
        {
            holder.zannum.setTextColor(ctx.getResources().getColor(R.color.red));
        }else
        {
            //黑色
            holder.zannum.setTextColor(ctx.getResources().getColor(R.color.font_black_4));
        }


        // 填充数据显示
        String avatarUrl = WebMgr.composeAvatarPath(tweet.avatar);

        Log.e("[ZOZO]","专栏走着22222:");
        ImageLoader.getInstance().displayImage(avatarUrl, holder.avatar, ImageLoadTool.optionsAvatar);


        // The remove label shows only for administrators; the own-post branch installs the
        // listener again and the else-if hides the label for other non-administrators.
        if (Login.instance().curLoginUser.globalkey < 10000) {  //管理员
            holder.remove.setVisibility(View.VISIBLE);
            holder.remove.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    delegate.onDelete(tweet, position);
                }
            });
        } else {
            holder.remove.setVisibility(View.GONE);
        }
        if (Login.instance().curLoginUser.globalkey == tweet.globalkey) {//自己的
            holder.remove.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    delegate.onDelete(tweet, position);
                }
            });
        } else if (Login.instance().curLoginUser.globalkey >= 10000) {  //非管理员才隐藏
            holder.remove.setVisibility(View.GONE);
        }

        Log.e("[ZOZO]","专栏走着44444:");
        holder.name.setText(tweet.name);

        // The badge checks run in order, so the highest active level sets the icon.
        long nowSecond = System.currentTimeMillis() / 1000;
        if (tweet.l1end != 0 && nowSecond <= tweet.l1end) {
            holder.renzhen.setVisibility(View.VISIBLE);
            holder.renzhen.setImageResource(R.drawable.member_v1);
            holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
        }
        if (tweet.l2end != 0 && nowSecond <= tweet.l2end) {
            holder.renzhen.setVisibility(View.VISIBLE);
            holder.renzhen.setImageResource(R.drawable.member_v2);
            holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
        }
        if (tweet.l3end != 0 && nowSecond <= tweet.l3end) {
            holder.renzhen.setVisibility(View.VISIBLE);
            holder.renzhen.setImageResource(R.drawable.member_v3);
            holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
        }
        // When every expiry is past, the badge hides and the name colour resets.
        if (tweet.l1end < nowSecond && tweet.l2end < nowSecond && tweet.l3end < nowSecond) {
            holder.renzhen.setVisibility(View.GONE);
            holder.name.setTextColor(ctx.getResources().getColor(R.color.font_black_10));
        }

        Log.e("[ZOZO]","专栏走着55:");
        // Age is the difference of four-digit years, 0 when the birthday is not positive.
        int age = 0;
        if (tweet.birthday > 0) {
            long time = MsgMgr.instance(ctx).getTime() * 1000L;
            String now = new SimpleDateFormat("yyyy").format(time);
            String old = new SimpleDateFormat("yyyy").format(tweet.birthday * 1000L);
            int nowYear = DataUtil.getInt(now);
            int osldYear = DataUtil.getInt(old);
            age = nowYear - osldYear;
        }
        //主界面显示
        if (tweet.company.length() > 0) {
            // The header line shows "company/job", one of them, or empty text.
            if (tweet.job.length() > 0) {
                holder.time.setText(tweet.company + "/" + tweet.job);
            } else {
                holder.time.setText(tweet.company);
            }
        } else if (tweet.job.length() > 0) {
            holder.time.setText(tweet.job);
        } else {
            holder.time.setText("");
        }


        //性别和年龄
        if (tweet.sex == DBConst.SEX_GIRL) {
            // The symbol and background follow sex, with the age shown only when above zero.
            if (age > 0) {
                holder.sex.setText("♀ " + age);
            } else {
                holder.sex.setText("♀   ");
            }
            holder.sex.setBackgroundResource(R.drawable.bt_round_girl);
        } else {
            if (age > 0) {
                holder.sex.setText("♂ " + age);
            } else {
                holder.sex.setText("♂    ");
            }
            holder.sex.setBackgroundResource(R.drawable.bt_round_boy);
        }

        // Always relative publish time; this row type never shows a pending state.
        holder.bottomTime.setText(Global.dayToNow(tweet.tpub * 1000L));

        holder.content.setMovementMethod(LongClickLinkMovementMethod.getInstance(ctx));

        if (tweet.likenum > 0) {
            holder.zannum.setText(tweet.likenum + "");
        } else {
            holder.zannum.setText("赞");
        }

        if (tweet.pics != null && tweet.pics.size() > 0) {
            ImageLoader.getInstance().displayImage(tweet.pics.get(0), holder.img0, ImageLoadTool.optionsAvatar);
        } else {
            // Falling back to the author's avatar keeps the cover slot filled, so a recycled row
            // does not keep the previous post's cover.
            String avatarpath = WebMgr.composeAvatarPath(tweet.avatar);
            ImageLoader.getInstance().displayImage(avatarpath, holder.img0, ImageLoadTool.optionsAvatar);
        }

        // The comment count shows when positive, otherwise the fixed label.
        if (tweet.applynum > 0) {
            holder.discuseTextView.setText(tweet.applynum + "");  //评论的个数
        } else {
            holder.discuseTextView.setText("评论");
        }

        // An empty location hides the row; otherwise the text and colour follow the comma and
        // semicolon rules.
        if (tweet.locahost.isEmpty()) {
            holder.placeli.setVisibility(View.GONE);
        } else {
            holder.placeli.setVisibility(View.VISIBLE);

            //地址高亮处理

            if (tweet.locahost.contains(",")) {
                //截取第一个逗号之前的
                String oaddress = tweet.locahost;
                String[] vser = oaddress.split(",");
                holder.palacete.setText(vser[0]);
            } else if (tweet.locahost.contains(";")) {
                String afterReplace = tweet.locahost.replace(";", "");
                holder.palacete.setText(afterReplace);
            } else {
                holder.palacete.setText(tweet.locahost);
            }
            if (tweet.locahost.contains(";")) {
                holder.palacete.setTextColor(ctx.getResources().getColor(R.color.font_black_9));
            } else {

                holder.palacete.setTextColor(ctx.getResources().getColor(R.color.font_black_10));
            }

            Log.e("[ZOZO]","专栏走着6666:");
            // At tap time, comma values open ShowCreatplaceActivity, semicolon values return, and
            // other values open ChatLocationViewActivity.
            holder.placeli.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tweet.locahost.contains(",")) {
                        Intent intent = new Intent(ctx, ShowCreatplaceActivity.class);
                        intent.putExtra("city", tweet.locahost);
                        intent.putExtra("latitude", tweet.latitude);
                        intent.putExtra("longitude", tweet.longitude);
                        ctx.startActivity(intent);
                    } else {
                        //没有包含逗号的  也就是地址是一个字符串
                        if (tweet.locahost.contains(";")) {
                            return;
                        }
                        Intent intent = new Intent(ctx, ChatLocationViewActivity.class);
                        intent.putExtra("latitude", tweet.latitude);
                        intent.putExtra("longitude", tweet.longitude);
                        intent.putExtra("url", tweet.locahost);
                        ctx.startActivity(intent);
                    }
                }
            });
        }

        // Only the last position hides the separator.
        if (position == dataSource.size() - 1) {
            holder.sepbg.setVisibility(View.GONE);
        } else {
            holder.sepbg.setVisibility(View.VISIBLE);
        }

        // The author key is captured for the shared avatar and name listener.
        final long gk = tweet.globalkey;
        View.OnClickListener toUser = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onUserClicked(gk);
                }
            }
        };
        Log.e("[ZOZO]","专栏走着77777:");
        holder.avatar.setOnClickListener(toUser);
        holder.name.setOnClickListener(toUser);

        // Card, body and comment button open the post through onPostClicked.
        holder.tweetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }
            }
        });
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }
            }
        });
        // 点击评论按钮可以评论
        holder.toolbar_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }
            }
        });

        // 点击赞
        holder.toolbar_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onLike(tweet, position);
                }
            }
        });

        Log.e("[ZOZO]","专栏走着777:");

        // bindRemove decides the delete icon and its label for this post.
        bindRemove(holder.removebtn, holder.removebtnLabel, tweet, position);

        Log.e("[ZOZO]","专栏走着888888:");
        // The next page is requested whenever the last row is bound and a delegate exists.
        if (dataSource.size() - position <= 1 && delegate != null) {
            // 预加载：当达到最后一条时就预加载下一页数据
            delegate.onPullloadMore();
        }


        return view;
    }
}
