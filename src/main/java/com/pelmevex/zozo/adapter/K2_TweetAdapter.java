/*
 * Feeds a ListView with RoomFocus posts, choosing one of four row layouts per item: a single
 * picture, a grid of up to nine pictures, a video, or a special layout. getView asks
 * getItemViewType for the row kind and hands off to the matching render method. That method reuses
 * a recycled row's holder from its tag or inflates a fresh row, then binds the title, room avatar
 * and name, content, like state and counts, place, media and click listeners. Clicks on the
 * avatar, name, item, content and enter button go to the CommonTweetListListener when one was
 * given. Binding the last row also asks that listener for the next page, so reaching the end of
 * the list drives paging.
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
import com.pelmevex.zozo.interf.CommonTweetListListener;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Community.RoomFocus;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布内容列表/话题列表
 */
public class K2_TweetAdapter extends BaseAdapter{

    /**
     * Used to resolve colors and to build the image click listeners and the link movement method
     * on every bind.
     */
    private Context ctx = null;
    private LayoutInflater mLayoutInflater = null;
    /**
     * May be null; each forwarding site checks it first, so a null delegate turns off click
     * forwarding and next-page requests.
     */
    private CommonTweetListListener delegate = null;
    /**
     * Owned by the adapter and never null; the constructor and resetData copy the caller's
     * elements into it, so adding to or removing from the caller's list later does not change the
     * rows.
     */
    private ArrayList<RoomFocus> dataSource = new ArrayList<>();

    /**
     * A null or empty list leaves the adapter with zero rows instead of failing; on a new instance
     * the clear before addAll has nothing to remove.
     */
    public K2_TweetAdapter(Context ctx, CommonTweetListListener delegate, List<RoomFocus> dataSource) {
        this.ctx = ctx;
        this.mLayoutInflater = LayoutInflater.from(ctx);
        this.delegate = delegate;
        if (dataSource != null && dataSource.size() > 0) {
            this.dataSource.clear();
            this.dataSource.addAll(dataSource);
        }
    }

    /**
     * Replaces all items, and null or empty input leaves zero rows. Nothing here notifies the
     * list, so the caller has to call notifyDataSetChanged before the rows change on screen.
     */
    public void resetData(List<RoomFocus> dataSource) {
        this.dataSource.clear();
        if (dataSource != null && dataSource.size() > 0) {
            this.dataSource.addAll(dataSource);
        }
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public Object getItem(int i) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount minus 1; the
        // render methods depend on the list passing a valid position.
        return dataSource.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so an id belongs to a slot, not to a post, and changes
        // meaning after resetData.
        return i;
    }


    /**
     * Maps each item to a row kind. Mode 0 with a null, empty or one-entry picture list gives 0;
     * mode 0 with two or more pictures gives 1; mode 2 gives 3; any other mode gives 2. For
     * example, mode 0 with three pictures returns 1 and is drawn by renderNineView, while mode 5
     * returns 2 and uses the special layout.
     */
    @Override
    public int getItemViewType(int position) {
        RoomFocus tweet = (RoomFocus)getItem(position);
        if(tweet.mode==0){
            if(tweet.pics==null||tweet.pics.size()<=1){
                return 0;
            }else{
                return 1;
            }
        }
        if(tweet.mode==2){
            return 3;
        }
        return 2;
    }

    /**
     * Must stay at 4 because the types above run from 0 to 3. The ListView keeps one recycle pool
     * per type and needs every returned type to be below this count.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * The view type decides which layout a recycled row came from, so each render method can cast
     * the row's tag to its own holder class. Type 2, and any value not matched above it, goes to
     * the special layout.
     */
    @Override
    public View getView(final int i, View view, ViewGroup adapterView) {
        int type = getItemViewType(i);
        if(type == 1){
            return renderNineView(i,view,adapterView);
        }else if(type == 0){
            return renderOneView(i,view,adapterView);
        }else if(type == 3){
            return renderVideoView(i,view,adapterView);
        }else{
            return renderSpacilView(i,view,adapterView);
        }
    }
    /**
     * Binds a multi-picture post. The picture count picks the grid shape: two or three pictures
     * fill one row, exactly four form two rows of two, five or six fill two rows of three, and
     * seven to nine use three rows. Slots beyond the count are hidden. Each shown image gets its
     * own click listener and a tag holding the full picture list and that picture's index.
     */
    public View renderNineView(int i, View view, ViewGroup adapterView) {
        ViewHolder viewHolder = null;
        View rowView  = view;
        // A null convertView means no recycled row is available. The lookups then run once, and
        // the holder is kept in the row's tag so later binds skip findViewById.
        if(view == null){
            viewHolder = new ViewHolder();
            rowView = mLayoutInflater.inflate(R.layout.k2_tweet, adapterView, false);
            viewHolder.tweetItem = (View) rowView.findViewById(R.id.TweetItem);

            viewHolder.avatar = (ImageView) rowView.findViewById(R.id.avatar);
            viewHolder.name = (TextView) rowView.findViewById(R.id.name);
            viewHolder.content = (TextView) rowView.findViewById(R.id.content);          //内容
            viewHolder.zannum = (TextView) rowView.findViewById(R.id.zannum);

            viewHolder.imagesLayout0 = (View) rowView.findViewById(R.id.imagesLayout0);
            viewHolder.imagesLayout1 = (View) rowView.findViewById(R.id.imagesLayout1);
            viewHolder.imagesLayout2 = (View) rowView.findViewById(R.id.imagesLayout2);

            viewHolder.palacete = (TextView)rowView.findViewById(R.id.placetextview);
            viewHolder.placeli= (LinearLayout) rowView.findViewById(R.id.placeli);
            viewHolder.discuseTextView  = (TextView) rowView.findViewById(R.id.tb_commentnum_tv);
            viewHolder.zanImageView = (ImageView) rowView.findViewById(R.id.zan_ic);

            viewHolder.titler = (TextView) rowView.findViewById(R.id.tileTe);

            viewHolder.img0 = (ImageView) rowView.findViewById(R.id.img0);
            viewHolder.img1 = (ImageView) rowView.findViewById(R.id.img1);
            viewHolder.img2 = (ImageView) rowView.findViewById(R.id.img2);
            viewHolder.img3 = (ImageView) rowView.findViewById(R.id.img3);
            viewHolder.img4 = (ImageView) rowView.findViewById(R.id.img4);
            viewHolder.img5 = (ImageView) rowView.findViewById(R.id.img5);
            viewHolder.img6 = (ImageView) rowView.findViewById(R.id.img6);
            viewHolder.img7 = (ImageView) rowView.findViewById(R.id.img7);
            viewHolder.img8 = (ImageView) rowView.findViewById(R.id.img8);

            viewHolder.tv_enter = (TextView) rowView.findViewById(R.id.tv_enter);//进入
            viewHolder.toolbar_zan = rowView.findViewById(R.id.toolbar_zan);//点赞
            viewHolder.toolbar_comment = rowView.findViewById(R.id.toolbar_comment);//评论

            viewHolder.sepbg = rowView.findViewById(R.id.sepbg);
            rowView.setTag(viewHolder);
        }else{
            // The recycled row came from the same layout because getItemViewType keeps the types
            // apart, so its tag is a ViewHolder.
            viewHolder = (ViewHolder) rowView.getTag();
        }

        final RoomFocus tweet = (RoomFocus)getItem(i);
        viewHolder.titler.setText(tweet.title);
        // cid equal to 1 switches both the icon and the count color to the red pair. Both branches
        // set a value because a recycled row may still show the other state.
        viewHolder.zanImageView.setImageResource(tweet.cid == 1 ? R.drawable.ic_hongzan : R.drawable.ic_zan);
        if( tweet.cid == 1){
            viewHolder.zannum.setTextColor(ctx.getResources().getColor(R.color.red));
        }else{
            viewHolder.zannum.setTextColor(ctx.getResources().getColor(R.color.font_black_9));
        }

        // The room avatar field goes through WebMgr.composeRoomPicPath before loading, and the
        // circleAvatar options are used for this image.
        String roomavatarPath = WebMgr.composeRoomPicPath(tweet.roomavatar);
        ImageLoader.getInstance().displayImage(roomavatarPath, viewHolder.avatar, ImageLoadTool.circleAvatar);

        viewHolder.name.setText(tweet.roomname);
        // content must be non-null here. Paragraph tags are swapped for span tags before the text
        // goes to Global.changeHyperlinkColor, and text that is empty after trimming hides the
        // view instead.
        String contentString =  tweet.content.trim();
        contentString = contentString.replace("<p>", "<span>");
        contentString = contentString.replace("</p>", "</span>");
        if(contentString.length() > 0){
            viewHolder.content.setText(Global.changeHyperlinkColor(contentString));
            viewHolder.content.setVisibility(View.VISIBLE);
        }else{
            viewHolder.content.setVisibility(View.GONE);
        }
        // Set on every bind, whether or not the content view ends up visible.
        viewHolder.content.setMovementMethod(LongClickLinkMovementMethod.getInstance(ctx));
        viewHolder.zannum.setText(""+tweet.likenum);
        viewHolder.discuseTextView.setText(tweet.applynum+"");
        // locahost must be non-null. An empty value hides the whole place row; any other value is
        // shown in it.
        if(tweet.locahost.isEmpty()){
            viewHolder.placeli.setVisibility(View.GONE);
        }else{
            viewHolder.placeli.setVisibility(View.VISIBLE);
            viewHolder.palacete.setText(tweet.locahost);
        }
        // A separate copy of the pictures, left null when there are none, shared by every image
        // param built below.
        ArrayList<String> picList = null;
        if( tweet.pics != null && tweet.pics.size() > 0 ){
            picList = new ArrayList<String>( tweet.pics.size() );
            picList.addAll( tweet.pics );
        }
        // The holder's nine slots in reading order, so the loops can address them by index. Slots
        // 0 to 2, 3 to 5 and 6 to 8 belong to imagesLayout0, 1 and 2, as the visibility settings
        // below treat them.
        ImageView[] imgs = new ImageView[9];
        imgs[0] = viewHolder.img0;
        imgs[1] = viewHolder.img1;
        imgs[2] = viewHolder.img2;
        imgs[3] = viewHolder.img3;
        imgs[4] = viewHolder.img4;
        imgs[5] = viewHolder.img5;
        imgs[6] = viewHolder.img6;
        imgs[7] = viewHolder.img7;
        imgs[8] = viewHolder.img8;

        // getItemViewType returns type 1 only when pics has at least two entries, so the list is
        // non-null here and imgsNum is at least 2.
        int imgsNum = tweet.pics.size();


        // Two or three pictures use one row, and slots past the count are hidden; two pictures
        // show slots 0 and 1 and hide slot 2. In this branch the listener is built without
        // tweet.did, while the other branches pass it.
        if(imgsNum <=3 ) {
            //1 2 3
            for(int index = 0;index < 3;index ++) {
                if(index < imgsNum) {
                    ImageLoader.getInstance().displayImage(tweet.pics.get(index), imgs[index], ImageLoadTool.optionsImage);
                    ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(picList, index, false);
                    imgs[index].setTag(param);
                    ClickSmallImage clickSmallImage = new ClickSmallImage(ctx);
                    imgs[index].setOnClickListener(clickSmallImage);
                    imgs[index].setVisibility(View.VISIBLE);
                }else{
                    imgs[index].setVisibility(View.GONE);
                }
            }
            viewHolder.imagesLayout0.setVisibility(View.VISIBLE);
            viewHolder.imagesLayout1.setVisibility(View.GONE);
            viewHolder.imagesLayout2.setVisibility(View.GONE);
        }else if(imgsNum == 4){
            //1 2
            //4 5
            for(int index = 0;index < 2;index ++) {
                // Exactly four pictures form a two by two grid; pictures 0 and 1 go into slots 0
                // and 1 of the first row.
                ImageLoader.getInstance().displayImage(tweet.pics.get(index), imgs[index], ImageLoadTool.optionsImage);
                ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(picList, index, false);
                imgs[index].setTag(param);
                ClickSmallImage clickSmallImage  = new ClickSmallImage(ctx,tweet.did);
                imgs[index].setOnClickListener(clickSmallImage);
                imgs[index].setVisibility(View.VISIBLE);
            }
            // Pictures 2 and 3 skip slot 2 and land in slots 3 and 4, the first two slots of the
            // second row. The variable it tracks the slot while index tracks the picture, so the
            // click param carries picture index 2 or 3, not the slot number.
            for(int index = 2,it = 3;index < 4;index++,it ++){
                ImageLoader.getInstance().displayImage(tweet.pics.get(index), imgs[it], ImageLoadTool.optionsImage);
                ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(picList, index, false);
                imgs[it].setTag(param);
                ClickSmallImage clickSmallImage  = new ClickSmallImage(ctx,tweet.did);
                imgs[it].setOnClickListener(clickSmallImage);
                imgs[it].setVisibility(View.VISIBLE);
            }
            // Slots 2 and 5 are the third column of each row, and hiding them leaves the two by
            // two shape. They must be hidden explicitly because a recycled row may have shown
            // them.
            imgs[2].setVisibility(View.GONE);
            imgs[5].setVisibility(View.GONE);
            viewHolder.imagesLayout0.setVisibility(View.VISIBLE);
            viewHolder.imagesLayout1.setVisibility(View.VISIBLE);
            viewHolder.imagesLayout2.setVisibility(View.GONE);

        }else if(imgsNum<=6){
            //1 2 3
            //4 5 6
            for(int index = 0;index < 6;index++) {
                // Five or six pictures fill the first two rows in order; with five, slot 5 is
                // hidden.
                if(index < imgsNum){
                    ImageLoader.getInstance().displayImage(tweet.pics.get(index), imgs[index], ImageLoadTool.optionsImage);
                    ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(picList, index, false);
                    imgs[index].setTag(param);
                    ClickSmallImage clickSmallImage  = new ClickSmallImage(ctx,tweet.did);
                    imgs[index].setOnClickListener(clickSmallImage);
                    imgs[index].setVisibility(View.VISIBLE);
                }else{
                    imgs[index].setVisibility(View.GONE);
                }
            }

            // The third row is hidden even when a recycled row last showed seven or more pictures.
            viewHolder.imagesLayout0.setVisibility(View.VISIBLE);
            viewHolder.imagesLayout1.setVisibility(View.VISIBLE);
            viewHolder.imagesLayout2.setVisibility(View.GONE);

        }else if(imgsNum<=9){
            //1 2 3
            //4 5 6
            //7 8 9
            for(int index = 0;index < 9;index++) {
                // Seven to nine pictures use all three rows; eight pictures, for example, fill
                // slots 0 to 7 and hide slot 8.
                if(index < imgsNum){
                    ImageLoader.getInstance().displayImage(tweet.pics.get(index), imgs[index], ImageLoadTool.optionsImage);
                    ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(picList, index, false);
                    imgs[index].setTag(param);
                    ClickSmallImage clickSmallImage  = new ClickSmallImage(ctx,tweet.did);
                    imgs[index].setOnClickListener(clickSmallImage);
                    imgs[index].setVisibility(View.VISIBLE);
                }else{
                    imgs[index].setVisibility(View.GONE);
                }
            }
            viewHolder.imagesLayout0.setVisibility(View.VISIBLE);
            viewHolder.imagesLayout1.setVisibility(View.VISIBLE);
            viewHolder.imagesLayout2.setVisibility(View.VISIBLE);
        }

        //粗分割线最后一个去除
        if(i==dataSource.size()-1){
            // Only the last row drops the thick separator; with 10 items that is position 9. The
            // else branch restores the separator on a row recycled from the last position.
            viewHolder.sepbg.setVisibility(View.GONE);
        }else{
            viewHolder.sepbg.setVisibility(View.VISIBLE);
        }
        // Copied into a final local so the anonymous listener can capture it.
        final long globalkey = tweet.globalkey;
        // New listeners are attached on each bind and replace those from the row's previous item,
        // so a recycled row always reports the post it currently shows.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null) {
                    delegate.onUserClicked(globalkey);
                }
            }
        };
        // Avatar and name share one listener, which reports the author key rather than the whole
        // post.
        viewHolder.avatar.setOnClickListener(onClickListener);
        viewHolder.name.setOnClickListener(onClickListener);

        //推文点击
        viewHolder.tweetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }
            }
        });
        // The content view gets its own listener as well as the item, and it routes to the same
        // onPostClicked callback as a tap on the item.
        viewHolder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }
            }
        });
        // The enter button reports the post through onClickFunc1, which is separate from
        // onPostClicked.
        viewHolder.tv_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onClickFunc1(tweet);
                }
            }
        });
        //加载下一页
        if(((dataSource.size()-i)<=1)&&delegate!=null){
            // The condition holds only for the last position; with 20 items, i = 19 gives 20 - 19
            // = 1. The call happens whenever that row is bound, including when the same row is
            // bound again, so the delegate receives it each time.
            delegate.onPullloadMore();
        }
        return rowView;
    }
    /**
     * Binds a post with at most one picture, using the k2_tweet_one layout and an OViewHolder. The
     * shared fields are bound the same way as in renderNineView, and the single picture, when
     * there is one, is loaded into img0 with a click param at index 0.
     */
    public View renderOneView(final int i, View view, ViewGroup adapterView) {
        OViewHolder viewHolder = null;
        View rowView  = view;
        // OViewHolder is shared by three layouts. getItemViewType keeps their recycled rows apart,
        // so the cast on the recycled path always meets the matching layout.
        if(view == null){
            viewHolder = new OViewHolder();
            rowView = mLayoutInflater.inflate(R.layout.k2_tweet_one, adapterView, false);
            viewHolder.tweetItem = (View) rowView.findViewById(R.id.TweetItem);

            viewHolder.avatar = (ImageView) rowView.findViewById(R.id.avatar);
            viewHolder.name = (TextView) rowView.findViewById(R.id.name);
            viewHolder.content = (TextView) rowView.findViewById(R.id.content);          //内容
            viewHolder.zannum = (TextView) rowView.findViewById(R.id.zannum);
            viewHolder.palacete = (TextView)rowView.findViewById(R.id.placetextview);
            viewHolder.placeli= (LinearLayout) rowView.findViewById(R.id.placeli);
            viewHolder.discuseTextView = (TextView) rowView.findViewById(R.id.tb_commentnum_tv);
            viewHolder.zanImageView = (ImageView) rowView.findViewById(R.id.zan_ic);
            viewHolder.title = (TextView) rowView.findViewById(R.id.tileTe);

            viewHolder.img0 = (ImageView) rowView.findViewById(R.id.img0);
            viewHolder.tv_enter = (TextView) rowView.findViewById(R.id.tv_enter);//进入
            viewHolder.toolbar_zan = rowView.findViewById(R.id.toolbar_zan);//点赞
            viewHolder.toolbar_comment = rowView.findViewById(R.id.toolbar_comment);//评论
            viewHolder.sepbg = rowView.findViewById(R.id.sepbg);
            rowView.setTag(viewHolder);

        }else{
            viewHolder = (OViewHolder) rowView.getTag();
        }

        final RoomFocus tweet = (RoomFocus)getItem(i);
        viewHolder.title.setText(tweet.title);
        viewHolder.title.setText(tweet.title);
        viewHolder.zanImageView.setImageResource(tweet.cid == 1 ? R.drawable.ic_hongzan : R.drawable.ic_zan);
        if( tweet.cid == 1){
            viewHolder.zannum.setTextColor(ctx.getResources().getColor(R.color.red));
        }else{
            viewHolder.zannum.setTextColor(ctx.getResources().getColor(R.color.font_black_9));
        }

        String roomavatarPath = WebMgr.composeRoomPicPath(tweet.roomavatar);
        ImageLoader.getInstance().displayImage(roomavatarPath, viewHolder.avatar, ImageLoadTool.circleAvatar);

        viewHolder.name.setText(tweet.roomname);

        String contentString =  tweet.content.trim();
        contentString = contentString.replace("<p>", "<span>");
        contentString = contentString.replace("</p>", "</span>");
        if(contentString.length() > 0){
            viewHolder.content.setText(Global.changeHyperlinkColor(contentString));
            viewHolder.content.setVisibility(View.VISIBLE);
        }else{
            viewHolder.content.setVisibility(View.GONE);
        }
        viewHolder.content.setMovementMethod(LongClickLinkMovementMethod.getInstance(ctx));
        viewHolder.zannum.setText(""+tweet.likenum);
        // Loads the first picture only when one exists; with no picture, img0 is hidden further
        // down.
        if (tweet.pics != null && tweet.pics.size()>0){
            ImageLoader.getInstance().displayImage( tweet.pics.get(0), viewHolder.img0, ImageLoadTool.optionsImage);
        }
        viewHolder.discuseTextView.setText(tweet.applynum+"");
        if(tweet.locahost.isEmpty()){
            viewHolder.placeli.setVisibility(View.GONE);
        }else{
            viewHolder.placeli.setVisibility(View.VISIBLE);
            viewHolder.palacete.setText(tweet.locahost);
        }
        //图片

        if( tweet.pics != null && tweet.pics.size() > 0 ) {
            ArrayList<String> picList = new ArrayList<String>(tweet.pics.size());
            picList.addAll( tweet.pics );
            ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(picList, 0, false);
            viewHolder.img0.setTag(param);
            ClickSmallImage clickSmallImage  = new ClickSmallImage(ctx,tweet.did);
            viewHolder.img0.setOnClickListener(clickSmallImage);
            viewHolder.img0.setVisibility(View.VISIBLE);

        }else{
            viewHolder.img0.setVisibility(View.GONE);
        }
        //粗分割线最后一个去除
        if(i==dataSource.size()-1){
            viewHolder.sepbg.setVisibility(View.GONE);
        }else{
            viewHolder.sepbg.setVisibility(View.VISIBLE);
        }

        final long globalkey = tweet.globalkey;
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null) {
                    delegate.onUserClicked(globalkey);
                }
            }
        };
        viewHolder.avatar.setOnClickListener(onClickListener);
        viewHolder.name.setOnClickListener(onClickListener);
        //推文点击
        viewHolder.tweetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }
            }
        });
        viewHolder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }
            }
        });
        viewHolder.tv_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onClickFunc1(tweet);
                }
            }
        });
        //加载下一页
        if(((dataSource.size()-i)<=1)&&delegate!=null){
            delegate.onPullloadMore();
        }
        return rowView;
    }
    /**
     * Binds a mode 2 post with the k2_tweetvedio layout. The first picture entry is used as the
     * video address and the second as its thumbnail. With fewer than two entries, or a null second
     * entry, the player stays hidden.
     */
    public View renderVideoView(final int i, View view, ViewGroup adapterView) {
        OViewHolder viewHolder = null;
        View rowView  = view;
        if(view == null){
            viewHolder = new OViewHolder();
            rowView = mLayoutInflater.inflate(R.layout.k2_tweetvedio, adapterView, false);
            viewHolder.tweetItem = (View) rowView.findViewById(R.id.TweetItem);

            viewHolder.avatar = (ImageView) rowView.findViewById(R.id.avatar);
            viewHolder.name = (TextView) rowView.findViewById(R.id.name);
            viewHolder.content = (TextView) rowView.findViewById(R.id.content);          //内容
            viewHolder.zannum = (TextView) rowView.findViewById(R.id.zannum);
            viewHolder.palacete = (TextView)rowView.findViewById(R.id.placetextview);
            viewHolder.placeli= (LinearLayout) rowView.findViewById(R.id.placeli);
            viewHolder.discuseTextView = (TextView) rowView.findViewById(R.id.tb_commentnum_tv);
            viewHolder.zanImageView = (ImageView) rowView.findViewById(R.id.zan_ic);
            viewHolder.title = (TextView) rowView.findViewById(R.id.tileTe);

            // Only this layout has the player. img0 is not looked up here, so it stays null in
            // holders built by this method.
            viewHolder.jcVideoPlayer = (JZVideoPlayerStandard) rowView.findViewById(R.id.videoplayer);
            viewHolder.tv_enter = (TextView) rowView.findViewById(R.id.tv_enter);//进入
            viewHolder.toolbar_zan = rowView.findViewById(R.id.toolbar_zan);//点赞
            viewHolder.toolbar_comment = rowView.findViewById(R.id.toolbar_comment);//评论
            viewHolder.sepbg = rowView.findViewById(R.id.sepbg);
            rowView.setTag(viewHolder);

        }else{
            viewHolder = (OViewHolder) rowView.getTag();
        }

        final RoomFocus tweet = (RoomFocus)getItem(i);
        viewHolder.title.setText(tweet.title);
        viewHolder.title.setText(tweet.title);
        viewHolder.zanImageView.setImageResource(tweet.cid == 1 ? R.drawable.ic_hongzan : R.drawable.ic_zan);
        if( tweet.cid == 1){
            viewHolder.zannum.setTextColor(ctx.getResources().getColor(R.color.red));
        }else{
            viewHolder.zannum.setTextColor(ctx.getResources().getColor(R.color.font_black_9));
        }

        String roomavatarPath = WebMgr.composeRoomPicPath(tweet.roomavatar);
        ImageLoader.getInstance().displayImage(roomavatarPath, viewHolder.avatar, ImageLoadTool.circleAvatar);

        viewHolder.name.setText(tweet.roomname);

        String contentString =  tweet.content.trim();
        contentString = contentString.replace("<p>", "<span>");
        contentString = contentString.replace("</p>", "</span>");
        if(contentString.length() > 0){
            viewHolder.content.setText(Global.changeHyperlinkColor(contentString));
            viewHolder.content.setVisibility(View.VISIBLE);
        }else{
            viewHolder.content.setVisibility(View.GONE);
        }
        viewHolder.content.setMovementMethod(LongClickLinkMovementMethod.getInstance(ctx));
        viewHolder.zannum.setText(""+tweet.likenum);
        viewHolder.discuseTextView.setText(tweet.applynum+"");
        if(tweet.locahost.isEmpty()){
            viewHolder.placeli.setVisibility(View.GONE);
        }else{
            viewHolder.placeli.setVisibility(View.VISIBLE);
            viewHolder.palacete.setText(tweet.locahost);
        }
        //视频  第2图片
        viewHolder.jcVideoPlayer.setVisibility(View.GONE);
        if( tweet.pics != null && tweet.pics.size() > 0 ) {
            // pics may be null; the player stays hidden unless it is set up below.
            if (tweet.pics.size()>=2 ){
                // Entry order matters: index 1 is the cover image and index 0 the video, so a
                // two-entry list plays entry 0 with entry 1 as its thumbnail.
                String  videoImgPath=  tweet.pics.get(1);
                String  videoPath=  tweet.pics.get(0);
                if (videoImgPath!=null){
                    // setUp receives the video address, the numeric argument 0 and a fixed title
                    // string; the thumbnail is loaded and the player shown only after that.
                    viewHolder.jcVideoPlayer.setUp(videoPath
                            , 0,
                            "示例平台");
                    // The thumbnail is a network address and goes through ImageLoader like the
                    // other pictures.
                    ImageLoader.getInstance().displayImage(videoImgPath, viewHolder.jcVideoPlayer.thumbImageView, ImageLoadTool.optionsImage);
                    viewHolder.jcVideoPlayer.setVisibility(View.VISIBLE);
                }
            }

        }
        //粗分割线最后一个去除
        if(i==dataSource.size()-1){
            viewHolder.sepbg.setVisibility(View.GONE);
        }else{
            viewHolder.sepbg.setVisibility(View.VISIBLE);
        }

        final long globalkey = tweet.globalkey;
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null) {
                    delegate.onUserClicked(globalkey);
                }
            }
        };
        viewHolder.avatar.setOnClickListener(onClickListener);
        viewHolder.name.setOnClickListener(onClickListener);
        //推文点击
        viewHolder.tweetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }
            }
        });
        viewHolder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }
            }
        });
        viewHolder.tv_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onClickFunc1(tweet);
                }
            }
        });
        //加载下一页
        if(((dataSource.size()-i)<=1)&&delegate!=null){
            delegate.onPullloadMore();
        }
        return rowView;
    }
    /**
     * Binds every mode other than 0 and 2, using the k2_tweet_spicel layout. It follows
     * renderOneView, except that the content text is trimmed but its paragraph tags are not
     * replaced.
     */
    public View renderSpacilView(final int i, View view, ViewGroup adapterView) {
        OViewHolder viewHolder = null;
        View rowView  = view;
        if(view == null){
            viewHolder = new OViewHolder();
            rowView = mLayoutInflater.inflate(R.layout.k2_tweet_spicel, adapterView, false);
            viewHolder.tweetItem = (View) rowView.findViewById(R.id.TweetItem);

            viewHolder.avatar = (ImageView) rowView.findViewById(R.id.avatar);
            viewHolder.name = (TextView) rowView.findViewById(R.id.name);
            viewHolder.content = (TextView) rowView.findViewById(R.id.content);          //内容
            viewHolder.zannum = (TextView) rowView.findViewById(R.id.zannum);
            viewHolder.palacete = (TextView)rowView.findViewById(R.id.placetextview);
            viewHolder.placeli= (LinearLayout) rowView.findViewById(R.id.placeli);
            viewHolder.discuseTextView = (TextView) rowView.findViewById(R.id.tb_commentnum_tv);
            viewHolder.zanImageView = (ImageView) rowView.findViewById(R.id.zan_ic);
            viewHolder.title = (TextView) rowView.findViewById(R.id.tileTe);
            viewHolder.img0 = (ImageView) rowView.findViewById(R.id.img0);
            viewHolder.tv_enter = (TextView) rowView.findViewById(R.id.tv_enter);//进入
            viewHolder.toolbar_zan = rowView.findViewById(R.id.toolbar_zan);//点赞
            viewHolder.toolbar_comment = rowView.findViewById(R.id.toolbar_comment);//评论
            viewHolder.sepbg = rowView.findViewById(R.id.sepbg);
            rowView.setTag(viewHolder);

        }else{
            viewHolder = (OViewHolder) rowView.getTag();
        }

        final RoomFocus tweet = (RoomFocus)getItem(i);
        viewHolder.title.setText(tweet.title);
        viewHolder.title.setText(tweet.title);
        viewHolder.zanImageView.setImageResource(tweet.cid == 1 ? R.drawable.ic_hongzan : R.drawable.ic_zan);
        if( tweet.cid == 1){
            viewHolder.zannum.setTextColor(ctx.getResources().getColor(R.color.red));
        }else{
            viewHolder.zannum.setTextColor(ctx.getResources().getColor(R.color.font_black_9));
        }

        String roomavatarPath = WebMgr.composeRoomPicPath(tweet.roomavatar);
        ImageLoader.getInstance().displayImage(roomavatarPath, viewHolder.avatar, ImageLoadTool.circleAvatar);

        viewHolder.name.setText(tweet.roomname);

        // Unlike the other three layouts, there is no paragraph-to-span replacement before the
        // text goes to Global.changeHyperlinkColor.
        String contentString =  tweet.content.trim();
        if(contentString.length() > 0){
            viewHolder.content.setText(Global.changeHyperlinkColor(contentString));
            viewHolder.content.setVisibility(View.VISIBLE);
        }else{
            viewHolder.content.setVisibility(View.GONE);
        }
        viewHolder.content.setMovementMethod(LongClickLinkMovementMethod.getInstance(ctx));
        viewHolder.zannum.setText(""+tweet.likenum);
        // As in renderOneView, the first picture is loaded only when the list has one; img0 is
        // shown or hidden below.
        if (tweet.pics != null && tweet.pics.size()>0){
            ImageLoader.getInstance().displayImage( tweet.pics.get(0), viewHolder.img0, ImageLoadTool.optionsImage);
        }


        viewHolder.discuseTextView.setText(tweet.applynum+"");
        if(tweet.locahost.isEmpty()){
            viewHolder.placeli.setVisibility(View.GONE);
        }else{
            viewHolder.placeli.setVisibility(View.VISIBLE);
            viewHolder.palacete.setText(tweet.locahost);
        }
        //图片

        if( tweet.pics != null && tweet.pics.size() > 0 ) {
            ArrayList<String> picList = new ArrayList<String>(tweet.pics.size());
            picList.addAll( tweet.pics );
            ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(picList, 0, false);
            viewHolder.img0.setTag(param);
            ClickSmallImage clickSmallImage  = new ClickSmallImage(ctx,tweet.did);
            viewHolder.img0.setOnClickListener(clickSmallImage);
            viewHolder.img0.setVisibility(View.VISIBLE);

        }else{
            viewHolder.img0.setVisibility(View.GONE);
        }
        //粗分割线最后一个去除
        if(i==dataSource.size()-1){
            viewHolder.sepbg.setVisibility(View.GONE);
        }else{
            viewHolder.sepbg.setVisibility(View.VISIBLE);
        }

        final long globalkey = tweet.globalkey;
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null) {
                    delegate.onUserClicked(globalkey);
                }
            }
        };
        viewHolder.avatar.setOnClickListener(onClickListener);
        viewHolder.name.setOnClickListener(onClickListener);
        //推文点击
        viewHolder.tweetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }
            }
        });
        viewHolder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null) {
                    delegate.onPostClicked(tweet);
                }
            }
        });
        viewHolder.tv_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onClickFunc1(tweet);
                }
            }
        });
        //加载下一页
        if(((dataSource.size()-i)<=1)&&delegate!=null){
            delegate.onPullloadMore();
        }
        return rowView;
    }
    /**
     * Holds the views of the grid layout, looked up once per inflated row. The nine image slots
     * are grouped with the row containers imagesLayout0, 1 and 2 in the order renderNineView fills
     * them.
     */
    static class ViewHolder
    {
        View tweetItem;

        ImageView avatar;

        TextView name;
        TextView content;
        TextView zannum;

        View imagesLayout0;
        ImageView img0;
        ImageView img1;
        ImageView img2;
        View imagesLayout1;
        ImageView img3;
        ImageView img4;
        ImageView img5;
        View imagesLayout2;
        ImageView img6;
        ImageView img7;
        ImageView img8;

        LinearLayout placeli;
        TextView palacete;

        TextView discuseTextView;

        ImageView zanImageView;
        TextView titler;

        TextView tv_enter;
        View toolbar_zan;
        View toolbar_comment;
        View sepbg;
    }
    /**
     * Shared by the single, video and special layouts. Each render method fills only the fields
     * its layout provides, so img0 is unset for video rows and jcVideoPlayer is unset for the
     * other two kinds.
     */
    static class OViewHolder
    {
        View tweetItem;

        ImageView avatar;

        TextView name;
        TextView content;
        TextView zannum;

        ImageView img0;


        LinearLayout placeli;
        TextView palacete;

        TextView discuseTextView;

        TextView title;
        TextView tv_enter;
        ImageView zanImageView;


        View toolbar_zan;
        View toolbar_comment;
        View sepbg;

        JZVideoPlayerStandard jcVideoPlayer;
    }
}
