/*
 * Adapts a list of Post objects for a list view, picking one of three row layouts per post. A post
 * with mode 0 and more than one picture gets a grid of up to nine thumbnails; mode 0 with zero or
 * one picture gets a single-image row; any other mode gets a third layout whose image falls back
 * to the avatar. getView routes each position through getItemViewType to one of three render
 * methods. Each render method inflates or recycles its layout with a holder kept in the view tag,
 * binds text, badges, counts and images, and sends clicks to the PostListListener. The dataSource
 * list is the only shared state; resetData replaces it, and binding the last row asks the listener
 * to load more.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.common.ClickSmallImage;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.common.LongClickLinkMovementMethod;
import com.pelmevex.zozo.interf.PostListListener;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Community.Post;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class  SpacialTweetAdapter extends BaseAdapter{
	/**
	 * Built once in the constructor from ctx and reused by every render method to inflate rows.
	 */
	private LayoutInflater mLayoutInflater = null;
	/**
	 * The adapter's own list; the constructor and resetData copy element references into it, so
	 * adding or removing items in the caller's list has no effect until resetData is called again.
	 */
	private ArrayList<Post> dataSource = new ArrayList<Post>();
	/**
	 * Used for colour resources, the avatar path lookup and each ClickSmallImage handler.
	 */
	private Context ctx;
	/**
	 * May be null; every click handler and the load-more check test it before calling.
	 */
	private PostListListener delegate;
	
	/**
	 * A null or empty posts list leaves the adapter with zero rows.
	 */
	public SpacialTweetAdapter(Context ctx, PostListListener delegate, List<Post> posts){
		this.ctx = ctx;
		mLayoutInflater = LayoutInflater.from(ctx);
		this.delegate = delegate;
		if(posts!=null && posts.size()>0){
			dataSource.clear();
			dataSource.addAll(posts);
		}
	}	
	
/**
 * The list is always cleared first, so passing null or an empty list empties the adapter;
 * notifyDataSetChanged then makes the attached list view ask again for counts and rows.
 */
public void resetData(List<Post> posts){
	dataSource.clear();
	if(posts!=null && posts.size()>0){
		dataSource.addAll(posts);
	}
	notifyDataSetChanged();
}
	
/**
 * Holds the views of the grid layout so findViewById runs only when a row is first inflated, not
 * on every recycle.
 */
static class ViewHolder
	{
		// 头像
		ImageView avatar;
		// 名字
		TextView name;
		/**
		 * Badge image whose visibility and drawable come from the l1end, l2end and l3end checks.
		 */
		ImageView renzhen;
		// 帖子时间
		TextView time;
		// 内容
		TextView content;
		// 标题
		TextView title;
		// 帖子赞
		TextView zannum;
		// 地址
		TextView palacete;
		/**
		 * Container for the place text, hidden when the post's locahost is empty.
		 */
		LinearLayout placeli;
		// 评论
		TextView discuseTextView;
		// 移除
		ImageView removebtn;
		// 赞
		ImageView zanImageView;
		/**
		 * Grid cells; the binding code treats img0-img2 as row one, img3-img5 as row two and
		 * img6-img8 as row three.
		 */
		ImageView img0;
		ImageView img1;
		ImageView img2;
		ImageView img3;
		ImageView img4;
		ImageView img5;
		ImageView img6;
		ImageView img7;
		ImageView img8;
		/**
		 * Row containers shown or hidden according to the picture count.
		 */
		View imagesLayout0;
		View imagesLayout1;
		View imagesLayout2;
		// 底部块
		View sepbg;
		/**
		 * Toolbar areas that trigger like and comment callbacks.
		 */
		View toolbar_zan;
		View toolbar_comment;
		/**
		 * Whole-row view whose click opens the post.
		 */
		View tweetItem;
	}
	/**
	 * Holder for the single-image layout and the third layout; same fields as ViewHolder but with
	 * one image cell and no row containers.
	 */
	static class OViewHolder
	{
		// 头像
		ImageView avatar;
		// 名字
		TextView name;
		ImageView renzhen;
		// 帖子时间
		TextView time;
		// 内容
		TextView content;
		// 标题
		TextView title;
		// 帖子赞
		TextView zannum;
		// 地址
		TextView palacete;
		LinearLayout placeli;
		// 评论
		TextView discuseTextView;
		// 移除
		ImageView removebtn;
		// 赞
		ImageView zanImageView;
		ImageView img0;
		// 底部块
		View sepbg;
		View toolbar_zan;
		View toolbar_comment;
		View tweetItem;
	}
	
	@Override
	public int getCount() {
		return dataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return dataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change when resetData reorders or replaces posts.
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must equal the number of values getItemViewType can return (0, 1, 2) so the list view
		// only recycles a row into the same type; otherwise getTag would return the wrong holder
		// class and the cast would fail.
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Example: mode 0 with three pictures gives 1 (grid), mode 0 with one picture or null pics
		// gives 0 (single), and any nonzero mode gives 2 whatever its pictures.
		Post mTweet = (Post) getItem(position);
		if(mTweet.mode==0){
			if(mTweet.pics!=null&&mTweet.pics.size()>1){
				return 1;
			}
			return 0;
		}else{
			return 2;
		}
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Because of the view-type contract, convertView here is null or a row from the same
		// render method.
		int viewType = getItemViewType(position);
		if(viewType ==1){
			return renderNineView(position,convertView,parent);
			
		}else if(viewType==2){
		 return renderSpacilView(position,convertView,parent);
		}
		else {
			return renderOneView(position,convertView,parent);
		}
	}
	
	/**
	 * Only reached through getView for type 1, so pics is non-null with at least two entries; that
	 * is why size() below is read without a null check.
	 */
	public View renderNineView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
    	if (convertView == null){
      		holder = new ViewHolder();
      		// Passing parent with false lets the layout take the parent's layout params without
      		// attaching the row; the list view attaches it.
      		convertView = mLayoutInflater.inflate(R.layout.spacialtweet, parent, false);
      		holder.tweetItem = convertView.findViewById(R.id.TweetItem);
      		holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
      		holder.name = (TextView) convertView.findViewById(R.id.name);
      		holder.renzhen = (ImageView)convertView.findViewById(R.id.renzhen);
      		holder.time = (TextView) convertView.findViewById(R.id.time);
      		holder.content = (TextView) convertView.findViewById(R.id.content);
      		holder.zannum = (TextView) convertView.findViewById(R.id.zannum);
      		holder.removebtn = (ImageView) convertView.findViewById(R.id.removebtn);
      		holder.imagesLayout0 =  convertView.findViewById(R.id.imagesLayout0);
      		holder.imagesLayout1 =  convertView.findViewById(R.id.imagesLayout1);
      		holder.imagesLayout2 =  convertView.findViewById(R.id.imagesLayout2);
      		holder.palacete = (TextView) convertView.findViewById(R.id.placetextview);
      		holder.placeli = (LinearLayout) convertView.findViewById(R.id.placeli);
      		holder.discuseTextView = (TextView) convertView.findViewById(R.id.tb_commentnum_tv);
      		holder.zanImageView = (ImageView) convertView.findViewById(R.id.zan_ic);
      		holder.title = (TextView) convertView.findViewById(R.id.tileTe);
      		holder.img0 = (ImageView) convertView.findViewById(R.id.img0);
      		holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
      		holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
      		holder.img3 = (ImageView) convertView.findViewById(R.id.img3);
      		holder.img4 = (ImageView) convertView.findViewById(R.id.img4);
      		holder.img5 = (ImageView) convertView.findViewById(R.id.img5);
      		holder.img6 = (ImageView) convertView.findViewById(R.id.img6);
      		holder.img7 = (ImageView) convertView.findViewById(R.id.img7);
      		holder.img8 = (ImageView) convertView.findViewById(R.id.img8);
      		holder.toolbar_zan = convertView.findViewById(R.id.toolbar_zan);
      		holder.toolbar_comment = convertView.findViewById(R.id.toolbar_comment);
      		holder.sepbg = convertView.findViewById(R.id.sepbg);
      		// 设置视图标记
         	convertView.setTag(holder);
     	} else {
     	  // 获取视图标记
         	holder = (ViewHolder) convertView.getTag();
     	}   
    	// Every field below is set in both directions, because a recycled row still shows the
    	// previous post's values.
    	final Post Tweet = (Post) getItem(position);
    	holder.title.setText(Tweet.title);
    	// 初始化赞
		//cid 是否点赞 0没点赞，1已点赞
    	holder.zanImageView.setImageResource( Tweet.cid ==1? R.drawable.ic_hongzan : R.drawable.ic_zan);
    	// The count turns red for a liked post and gray otherwise.
    	if(Tweet.cid==1){
    		holder.zannum.setTextColor(ctx.getResources().getColor(R.color.red));
    	}else{
    		holder.zannum.setTextColor(ctx.getResources().getColor(R.color.font_black_9));
    	}
    	
    	String isAvatarpath = MsgMgr.instance(ctx).getLocalAvatarPath(Tweet.globalkey);
    	File file = new File(isAvatarpath);
	   	String avatarUrl; 
    	if (file.exists() && file.isFile()) {
    		avatarUrl = "file://" + isAvatarpath;
    	}else{
    		avatarUrl  = WebMgr.composeAvatarPath(Tweet.avatar);
    	}
    			ImageLoader.getInstance().displayImage(avatarUrl, holder.avatar, ImageLoadTool.optionsAvatar);
    			holder.name.setText(Tweet.name);
		// The badge end times are compared in seconds, so the clock is divided by 1000.
		long current_time = System.currentTimeMillis()/1000;
		// The three checks run in order and each overwrites the badge, so the highest unexpired
		// level wins; e.g. with l1end and l3end both in the future, member_v3 is shown.
		if(Tweet.l1end!=0&&current_time<=Tweet.l1end){
			holder.renzhen.setVisibility(View.VISIBLE);
			holder.renzhen.setImageResource(R.drawable.member_v1);
			holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
		} 
		if(Tweet.l2end!=0&&current_time<=Tweet.l2end){
			holder.renzhen.setVisibility(View.VISIBLE);
			holder.renzhen.setImageResource(R.drawable.member_v2);
			holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
		} 
		if(Tweet.l3end!=0&&current_time<=Tweet.l3end){
			holder.renzhen.setVisibility(View.VISIBLE);
			holder.renzhen.setImageResource(R.drawable.member_v3);
			holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
		} 
		// Hides the badge only when all three end times are before now; a zero end time counts as
		// expired here, so a post with all three at zero has no badge.
		if(Tweet.l1end<current_time&&Tweet.l2end<current_time&&Tweet.l3end<current_time){
			holder.renzhen.setVisibility(View.GONE);
			holder.name.setTextColor(ctx.getResources().getColor(R.color.font_black_10));
		}
		//用人单位/岗位
		if(Tweet.company.length()>0){
			if(Tweet.job.length()>0){
				holder.time.setText(Tweet.company+"/"+Tweet.job);
			}else{
				holder.time.setText(Tweet.company);
			}
		}else{
			// tpub is in seconds and is scaled to milliseconds for Global.dayToNow.
			long time =Tweet.tpub*1000L;
			holder.time.setText(Global.dayToNow(time));
		}
		// 处理内容
		String article = Tweet.content.trim().replace("<p>","<span>").replace("</p>","</span>"); // 开始替换大段的换行
		if (article.length() > 0) {
			holder.content.setText(Global.changeHyperlinkColor(article));
			holder.content.setVisibility(View.VISIBLE);
		} else {
			holder.content.setVisibility(View.GONE);
		}
		// Set on every bind so links inside the content respond to taps and long presses through
		// LongClickLinkMovementMethod.
		holder.content.setMovementMethod(LongClickLinkMovementMethod.getInstance(ctx));
		// Zero or negative counts show a text label instead of a number; the same rule applies to
		// the comment count below.
		if (Tweet.likenum > 0)
			holder.zannum.setText("" + Tweet.likenum);
		else
			holder.zannum.setText("赞");
		if (Tweet.applynum  > 0)
			holder.discuseTextView.setText("" + Tweet.applynum);
		else
			holder.discuseTextView.setText("评论");
		// locahost must be non-null, since isEmpty is called on it directly.
		if (Tweet.locahost.isEmpty()) {
			holder.placeli.setVisibility(View.GONE);
		} else {
			holder.placeli.setVisibility(View.VISIBLE);
			holder.palacete.setText(Tweet.locahost);
		}
		// One copy of the picture list is shared by every cell's ClickImageParam for this post;
		// the params differ only in the index of the picture tapped.
		ArrayList<String> picsArr = null;
		if (Tweet.pics != null && Tweet.pics.size() > 0) {
			picsArr = new ArrayList<String>(Tweet.pics.size());
			picsArr.addAll(Tweet.pics);
		}
		// Cells in grid order, so imageViewList[k] is row k/3, column k%3.
		ImageView imageViewList[] = new ImageView[] {holder.img0,holder.img1,holder.img2,holder.img3,holder.img4,holder.img5,holder.img6,holder.img7,holder.img8};
		int size = Tweet.pics.size();
	    // With two or three pictures only the first row shows; e.g. two pictures make img0 and
	    // img1 visible and img2 gone.
	    if(size<=3){
	    	for(int i=0;i<3;i++){
	    		if(i<size){
		    		ImageLoader.getInstance().displayImage(Tweet.pics.get(i), imageViewList[i],ImageLoadTool.optionsImage);
		    		ClickSmallImage.ClickImageParam param =new ClickSmallImage.ClickImageParam(picsArr, i,false);
		    		imageViewList[i].setTag(param);
		    		ClickSmallImage clickImg=new ClickSmallImage(ctx);
					imageViewList[i].setOnClickListener(clickImg);
		    		imageViewList[i].setVisibility(View.VISIBLE);
		    	}else{
		    		imageViewList[i].setVisibility(View.GONE);
		    	}
	    	}
	    	holder.imagesLayout0.setVisibility(View.VISIBLE);
	    	holder.imagesLayout1.setVisibility(View.GONE);
	    	holder.imagesLayout2.setVisibility(View.GONE);
	    }else if(size==4){
	    	// 四张图按两行两列显示：第一行用第0、1格，第二行用第3、4格
	    	for(int i=0;i<2;i++){
	    		// The ClickImageParam stores picture index i, not cell index, so a tap always
	    		// opens the matching picture.
	    		ImageLoader.getInstance().displayImage(Tweet.pics.get(i), imageViewList[i],ImageLoadTool.optionsImage);
	    		ClickSmallImage.ClickImageParam param =new ClickSmallImage.ClickImageParam(picsArr, i,false);
	    		imageViewList[i].setTag(param);
	    		ClickSmallImage clickImg=new ClickSmallImage(ctx);
				imageViewList[i].setOnClickListener(clickImg);
	    		imageViewList[i].setVisibility(View.VISIBLE);
	    	}
	    	// j runs one ahead of i, so pictures 2 and 3 land in cells 3 and 4, and their params
	    	// keep indices 2 and 3, so tapping cell 3 opens picture 2.
	    	for(int i=2,j=3;i<4;i++,j++){
	    		ImageLoader.getInstance().displayImage(Tweet.pics.get(i), imageViewList[j],ImageLoadTool.optionsImage);
	    		ClickSmallImage.ClickImageParam param =new ClickSmallImage.ClickImageParam(picsArr, i,false);
	    		imageViewList[j].setTag(param);
	    		ClickSmallImage clickImg=new ClickSmallImage(ctx);
				imageViewList[j].setOnClickListener(clickImg);
	    		imageViewList[j].setVisibility(View.VISIBLE);
	    	}
	    	// These two cells must be hidden explicitly, because a recycled row may have shown
	    	// them for a post with more pictures.
	    	imageViewList[2].setVisibility(View.GONE);
	    	imageViewList[5].setVisibility(View.GONE);
	    	holder.imagesLayout0.setVisibility(View.VISIBLE);
	    	holder.imagesLayout1.setVisibility(View.VISIBLE);
	    	holder.imagesLayout2.setVisibility(View.GONE);
	    }else if(size>=4&&size<=6){
	    	for(int i=0;i<6;i++){
	    		if(i<size){
		    		ImageLoader.getInstance().displayImage(Tweet.pics.get(i), imageViewList[i],ImageLoadTool.optionsImage);
		    		ClickSmallImage.ClickImageParam param =new ClickSmallImage.ClickImageParam(picsArr, i,false);
		    		imageViewList[i].setTag(param);
		    		ClickSmallImage clickImg=new ClickSmallImage(ctx);
					imageViewList[i].setOnClickListener(clickImg);
		    		imageViewList[i].setVisibility(View.VISIBLE);
		    	}else{
		    		imageViewList[i].setVisibility(View.GONE);
		    	}
	    	}
	    	holder.imagesLayout0.setVisibility(View.VISIBLE);
	    	holder.imagesLayout1.setVisibility(View.VISIBLE);
	    	holder.imagesLayout2.setVisibility(View.GONE);
	    }else if(size>6&&size<=9){
	    	for(int i=0;i<9;i++){
	    		if(i<size){
		    		ImageLoader.getInstance().displayImage(Tweet.pics.get(i), imageViewList[i],ImageLoadTool.optionsImage);
		    		ClickSmallImage.ClickImageParam param =new ClickSmallImage.ClickImageParam(picsArr, i,false);
		    		imageViewList[i].setTag(param);
		    		ClickSmallImage clickImg=new ClickSmallImage(ctx);
					imageViewList[i].setOnClickListener(clickImg);
		    		imageViewList[i].setVisibility(View.VISIBLE);
		    	}else{
		    		imageViewList[i].setVisibility(View.GONE);
		    	}
	    	}
	    	holder.imagesLayout0.setVisibility(View.VISIBLE);
	    	holder.imagesLayout1.setVisibility(View.VISIBLE);
	    	holder.imagesLayout2.setVisibility(View.VISIBLE);
	    }
		
		// Only the last row drops its bottom separator; both branches are needed because rows are
		// recycled.
		if (position == dataSource.size() - 1){
			holder.sepbg.setVisibility(View.GONE);
		}
      else{
			holder.sepbg.setVisibility(View.VISIBLE);
		}
	
      // Copied into a local so the anonymous listener can capture it; the same listener serves
      // both avatar and name.
      long globalkey=Tweet.globalkey;
      View.OnClickListener listnerGotoUserPage = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delegate != null)
					delegate.onUserClicked(globalkey);
			}
		};
		holder.avatar.setOnClickListener(listnerGotoUserPage);
		holder.name.setOnClickListener(listnerGotoUserPage);
		// The row and the content text both open the post captured for this bind.
		holder.tweetItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delegate != null) 
					delegate.onPostClicked(Tweet);
			}
		});
		holder.content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delegate != null)
					delegate.onPostClicked(Tweet);
			}
		});
		
		holder.toolbar_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delegate != null)
					delegate.onComment(Tweet);
			}
		});
		
		// The position captured here is the one at bind time and goes to onLike with the post.
		holder.toolbar_zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delegate != null)
					delegate.onLike(Tweet, position);
			}
		});
		
		// 检查是否读取没有读取的贴子
		if (dataSource.size() - position <= 1) {
			// Fires whenever the last row is bound, including re-binds while scrolling, so the
			// listener must handle repeated calls.
			if (delegate != null)
				delegate.onPullloadMore();
		}
		return convertView;
	}

	/**
	 * Binds type 0 rows (mode 0 with at most one picture) using OViewHolder; img0 shows the first
	 * picture or is hidden.
	 */
	public View renderOneView(int position, View convertView, ViewGroup parent) {
		OViewHolder holder = null;
    	if (convertView == null){
      		holder = new OViewHolder();
      		// Uses a different layout from the grid, so its holder is OViewHolder and the getTag
      		// cast below depends on the view-type separation.
      		convertView = mLayoutInflater.inflate(R.layout.spacialtweetoneadapter, parent, false);
      		holder.tweetItem = convertView.findViewById(R.id.TweetItem);
      		holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
      		holder.name = (TextView) convertView.findViewById(R.id.name);
      		holder.renzhen = (ImageView)convertView.findViewById(R.id.renzhen);
      		holder.time = (TextView) convertView.findViewById(R.id.time);
      		holder.content = (TextView) convertView.findViewById(R.id.content);
      		holder.zannum = (TextView) convertView.findViewById(R.id.zannum);
      		holder.removebtn = (ImageView) convertView.findViewById(R.id.removebtn);
      		holder.palacete = (TextView) convertView.findViewById(R.id.placetextview);
      		holder.placeli = (LinearLayout) convertView.findViewById(R.id.placeli);
      		holder.discuseTextView = (TextView) convertView.findViewById(R.id.tb_commentnum_tv);
      		holder.zanImageView = (ImageView) convertView.findViewById(R.id.zan_ic);
      		holder.title = (TextView) convertView.findViewById(R.id.tileTe);
      		holder.img0 = (ImageView) convertView.findViewById(R.id.img0);
    		holder.toolbar_zan = convertView.findViewById(R.id.toolbar_zan);
    		holder.toolbar_comment = convertView.findViewById(R.id.toolbar_comment);
    		holder.sepbg = convertView.findViewById(R.id.sepbg);
    		// 设置视图标记
         	convertView.setTag(holder);
     	} else {
     	  // 获取视图标记
         	holder = (OViewHolder) convertView.getTag();
     	}   
    	final Post Tweet = (Post) getItem(position);
    	holder.title.setText(Tweet.title);
    	// 初始化赞
		//cid 是否点赞 0没点赞，1已点赞
    	holder.zanImageView.setImageResource( Tweet.cid ==1? R.drawable.ic_hongzan : R.drawable.ic_zan);
    	if(Tweet.cid==1){
    		holder.zannum.setTextColor(ctx.getResources().getColor(R.color.red));
    	}else{
    		holder.zannum.setTextColor(ctx.getResources().getColor(R.color.font_black_9));
    	}
    	
    	// Same local-file-first avatar choice as in the grid row.
    	String isAvatarpath = MsgMgr.instance(ctx).getLocalAvatarPath(Tweet.globalkey);
    	File file = new File(isAvatarpath);
    	String avatarUrl; 
    	if (file.exists() && file.isFile()) {
    		avatarUrl = "file://" + isAvatarpath;
    	}else{
    		avatarUrl  = WebMgr.composeAvatarPath(Tweet.avatar);
    	}
    			ImageLoader.getInstance().displayImage(avatarUrl, holder.avatar, ImageLoadTool.optionsAvatar);
    			holder.name.setText(Tweet.name);
		long current_time = System.currentTimeMillis()/1000;
		if(Tweet.l1end!=0&&current_time<=Tweet.l1end){
			holder.renzhen.setVisibility(View.VISIBLE);
			holder.renzhen.setImageResource(R.drawable.member_v1);
			holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
		} 
		if(Tweet.l2end!=0&&current_time<=Tweet.l2end){
			holder.renzhen.setVisibility(View.VISIBLE);
			holder.renzhen.setImageResource(R.drawable.member_v2);
			holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
		} 
		if(Tweet.l3end!=0&&current_time<=Tweet.l3end){
			holder.renzhen.setVisibility(View.VISIBLE);
			holder.renzhen.setImageResource(R.drawable.member_v3);
			holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
		} 
		if(Tweet.l1end<current_time&&Tweet.l2end<current_time&&Tweet.l3end<current_time){
			holder.renzhen.setVisibility(View.GONE);
			holder.name.setTextColor(ctx.getResources().getColor(R.color.font_black_10));
		}
    	//用人单位/岗位
    		if(Tweet.company.length()>0){
    			if(Tweet.job.length()>0){
    				holder.time.setText(Tweet.company+"/"+Tweet.job);
    			}else{
    				holder.time.setText(Tweet.company);
    			}
    		}else{
    			// tpub is scaled from seconds to milliseconds, as in the grid row.
    			long time =Tweet.tpub*1000L;
    			holder.time.setText(Global.dayToNow(time));
    		}
			// 处理内容
			String article = Tweet.content.trim().replace("<p>","<span>").replace("</p>","</span>"); // 开始替换大段的换行
			if (article.length() > 0) {
				holder.content.setText(Global.changeHyperlinkColor(article));
				holder.content.setVisibility(View.VISIBLE);
			} else {
				holder.content.setVisibility(View.GONE);
			}
			holder.content.setMovementMethod(LongClickLinkMovementMethod.getInstance(ctx));
			if (Tweet.likenum > 0)
				holder.zannum.setText("" + Tweet.likenum);
			else
				holder.zannum.setText("赞");
			// Only the first picture is ever loaded here, even if pics had more.
			if(Tweet.pics!=null&&Tweet.pics.size()>0){
				ImageLoader.getInstance().displayImage(Tweet.pics.get(0), holder.img0,ImageLoadTool.optionsImage);
			}
			if (Tweet.applynum  > 0)
				holder.discuseTextView.setText("" + Tweet.applynum);
			else
				holder.discuseTextView.setText("评论");
			if (Tweet.locahost.isEmpty()) {
				holder.placeli.setVisibility(View.GONE);
			} else {
				holder.placeli.setVisibility(View.VISIBLE);
				holder.palacete.setText(Tweet.locahost);
			}
			// The param gets the whole picture list and index 0, so a tap opens the first picture.
			if (Tweet.pics != null && Tweet.pics.size() > 0) {
				ArrayList<String> picArr = new ArrayList<String>(Tweet.pics.size());
				picArr.addAll(Tweet.pics);
				ClickSmallImage.ClickImageParam param =new ClickSmallImage.ClickImageParam(picArr, 0,false);
				holder.img0.setTag(param);
				ClickSmallImage clickImg=new ClickSmallImage(ctx);
				holder.img0.setOnClickListener(clickImg);
        		holder.img0.setVisibility(View.VISIBLE);
        	}else{
        		holder.img0.setVisibility(View.GONE);
        	}
			// The separator rule matches the grid row: hidden only on the last position.
			if (position == dataSource.size() - 1){
				holder.sepbg.setVisibility(View.GONE);
			}
          else{
				holder.sepbg.setVisibility(View.VISIBLE);
			}
	
          long globalkey=Tweet.globalkey;
          View.OnClickListener listnerGotoUserPage = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (delegate != null)
						delegate.onUserClicked(globalkey);
				}
			};
			
			holder.avatar.setOnClickListener(listnerGotoUserPage);
			holder.name.setOnClickListener(listnerGotoUserPage);
			holder.tweetItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (delegate != null) 
						delegate.onPostClicked(Tweet);
				}
			});
			holder.content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (delegate != null)
						delegate.onPostClicked(Tweet);
				}
			});
			
			holder.toolbar_comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (delegate != null)
						delegate.onComment(Tweet);
				}
			});
			
			holder.toolbar_zan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (delegate != null)
						delegate.onLike(Tweet, position);
				}
			});
			// 检查是否读取没有读取的贴子
			if (dataSource.size() - position <= 1) {
				if (delegate != null)
					delegate.onPullloadMore();
			}
			return convertView;
	}
	
	/**
	 * Binds type 2 rows (any nonzero mode); unlike renderOneView it always shows the relative
	 * publish time with no company/job line, and never hides img0.
	 */
	public View renderSpacilView(int position, View convertView, ViewGroup parent) {
		OViewHolder holder = null;
    	if (convertView == null){
      		holder = new OViewHolder();
      		// A third layout, also recycled through OViewHolder.
      		convertView = mLayoutInflater.inflate(R.layout.spacialspacialtweet, parent, false);
      		holder.tweetItem = convertView.findViewById(R.id.TweetItem);
      		holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
      		holder.name = (TextView) convertView.findViewById(R.id.name);
      		holder.renzhen = (ImageView)convertView.findViewById(R.id.renzhen);
      		holder.time = (TextView) convertView.findViewById(R.id.time);
      		holder.content = (TextView) convertView.findViewById(R.id.content);
      		holder.zannum = (TextView) convertView.findViewById(R.id.zannum);
      		holder.removebtn = (ImageView) convertView.findViewById(R.id.removebtn);
      		holder.palacete = (TextView) convertView.findViewById(R.id.placetextview);
      		holder.placeli = (LinearLayout) convertView.findViewById(R.id.placeli);
      		holder.discuseTextView = (TextView) convertView.findViewById(R.id.tb_commentnum_tv);
      		holder.zanImageView = (ImageView) convertView.findViewById(R.id.zan_ic);
      		holder.title = (TextView) convertView.findViewById(R.id.tileTe);
      		holder.img0 = (ImageView) convertView.findViewById(R.id.img0);
    		holder.toolbar_zan = convertView.findViewById(R.id.toolbar_zan);
    		holder.toolbar_comment = convertView.findViewById(R.id.toolbar_comment);
    		holder.sepbg = convertView.findViewById(R.id.sepbg);
    		// 设置视图标记
         	convertView.setTag(holder);
     	} else {
     	  // 获取视图标记
         	holder = (OViewHolder) convertView.getTag();
     	}   
    	final Post Tweet = (Post) getItem(position);
    	holder.title.setText(Tweet.title);
    	// 初始化赞
		//cid 是否点赞 0没点赞，1已点赞
    	holder.zanImageView.setImageResource( Tweet.cid ==1? R.drawable.ic_hongzan : R.drawable.ic_zan);
    	if(Tweet.cid==1){
    		holder.zannum.setTextColor(ctx.getResources().getColor(R.color.red));
    	}else{
    		holder.zannum.setTextColor(ctx.getResources().getColor(R.color.font_black_9));
    	}
    	
    	String isAvatarpath = MsgMgr.instance(ctx).getLocalAvatarPath(Tweet.globalkey);
    	File file = new File(isAvatarpath);
    	String avatarUrl; 
    	if (file.exists() && file.isFile()) {
    		avatarUrl = "file://" + isAvatarpath;
    	}else{
    		avatarUrl  = WebMgr.composeAvatarPath(Tweet.avatar);
    	}
    			ImageLoader.getInstance().displayImage(avatarUrl, holder.avatar, ImageLoadTool.optionsAvatar);
    			holder.name.setText(Tweet.name);
		long current_time = System.currentTimeMillis()/1000;
		if(Tweet.l1end!=0&&current_time<=Tweet.l1end){
			holder.renzhen.setVisibility(View.VISIBLE);
			holder.renzhen.setImageResource(R.drawable.member_v1);
			holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
		} 
		if(Tweet.l2end!=0&&current_time<=Tweet.l2end){
			holder.renzhen.setVisibility(View.VISIBLE);
			holder.renzhen.setImageResource(R.drawable.member_v2);
			holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
		} 
		if(Tweet.l3end!=0&&current_time<=Tweet.l3end){
			holder.renzhen.setVisibility(View.VISIBLE);
			holder.renzhen.setImageResource(R.drawable.member_v3);
			holder.name.setTextColor(ctx.getResources().getColor(R.color.comentname));
		} 
		if(Tweet.l1end<current_time&&Tweet.l2end<current_time&&Tweet.l3end<current_time){
			holder.renzhen.setVisibility(View.GONE);
			holder.name.setTextColor(ctx.getResources().getColor(R.color.font_black_10));
		}
    			// The time line here ignores company and job.
    			holder.time.setText(Global.dayToNow(Tweet.tpub * 1000L));
			if (Tweet.likenum > 0)
				holder.zannum.setText("" + Tweet.likenum);
			else
				holder.zannum.setText("赞");
			// With several pictures only the first is displayed; the click param below still
			// carries the full list.
			if(Tweet.pics!=null&&Tweet.pics.size()>0){
				ImageLoader.getInstance().displayImage(Tweet.pics.get(0), holder.img0,ImageLoadTool.optionsImage);
			}
			if (Tweet.applynum  > 0)
				holder.discuseTextView.setText("" + Tweet.applynum);
			else
				holder.discuseTextView.setText("评论");
			if (Tweet.locahost.isEmpty()) {
				holder.placeli.setVisibility(View.GONE);
			} else {
				holder.placeli.setVisibility(View.VISIBLE);
				holder.palacete.setText(Tweet.locahost);
			}
			if (Tweet.pics != null && Tweet.pics.size() > 0) {
				ArrayList<String> picArr = new ArrayList<String>(Tweet.pics.size());
				picArr.addAll(Tweet.pics);
				ClickSmallImage.ClickImageParam param =new ClickSmallImage.ClickImageParam(picArr, 0,false);
				holder.img0.setTag(param);
				ClickSmallImage clickImg=new ClickSmallImage(ctx);
				holder.img0.setOnClickListener(clickImg);
        		holder.img0.setVisibility(View.VISIBLE);
        	}else{
        		// 没有图片时用头像代替
        		holder.img0.setTag(null);
        		holder.img0.setOnClickListener(null);
              // Uses the avatar URL chosen above and the avatar display options rather than the
              // picture options.
              ImageLoader.getInstance().displayImage(avatarUrl, holder.img0, ImageLoadTool.optionsAvatar);
        	}
			// The last position has no separator; other rows show it again after recycling.
			if (position == dataSource.size() - 1){
				holder.sepbg.setVisibility(View.GONE);
			}
          else{
				holder.sepbg.setVisibility(View.VISIBLE);
			}
	
          long globalkey=Tweet.globalkey;
          View.OnClickListener listnerGotoUserPage = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (delegate != null)
						delegate.onUserClicked(globalkey);
				}
			};
			
			holder.avatar.setOnClickListener(listnerGotoUserPage);
			holder.name.setOnClickListener(listnerGotoUserPage);
			holder.tweetItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (delegate != null) 
						delegate.onPostClicked(Tweet);
				}
			});
			holder.content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (delegate != null)
						delegate.onPostClicked(Tweet);
				}
			});
			
			holder.toolbar_comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (delegate != null)
						delegate.onComment(Tweet);
				}
			});
			
			holder.toolbar_zan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (delegate != null)
						delegate.onLike(Tweet, position);
				}
			});
			// 检查是否读取没有读取的贴子
			if (dataSource.size() - position <= 1) {
				// Same rule as the other layouts: binding the last row asks for more posts each
				// time it happens.
				if (delegate != null)
					delegate.onPullloadMore();
			}
			return convertView;
	}
}
