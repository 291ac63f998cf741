/*
 * Shows a feed of RoomDynamic posts, each with an avatar, name, relative time, text, comment and
 * like counts, and up to six thumbnail images in two rows of three. getView fills a recycled row
 * through its ViewHolder and rebinds every click listener to the current post. User, post,
 * comment, like, delete and load-more events go to the TweetListListener2 delegate when one is
 * set. Liking is toggled locally on the post object, which updates its count and the row at once
 * before the delegate is told.
 */
package com.pelmevex.zozo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.common.ClickSmallImage;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.common.LongClickLinkMovementMethod;
import com.pelmevex.zozo.dialog.DialogCopy;
import com.pelmevex.zozo.interf.TweetListListener2;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.RoomDynamic;
import com.pelmevex.zozo.support.TweetLikeAnimation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class C1_TweetAdapter extends BaseAdapter {
	private Context ctx;
	private TweetListListener2 delegate;
	private LayoutInflater mLayoutInflater = null;
	private ArrayList<RoomDynamic> dataSource = new ArrayList<RoomDynamic>();
	public C1_TweetAdapter(Context context, TweetListListener2 delegate, List<RoomDynamic> data
			) {
		this.ctx = context;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.delegate = delegate;
		if (data != null && data.size() > 0) {
			this.dataSource.clear();
			this.dataSource.addAll(data);
		}
		
		// This is the side length of each square thumbnail in pixels: the screen width in dp,
		// minus margins of 17 dp × 4 and 6 dp, split into three columns. With 360 dp that leaves
		// 286 dp, which is converted to pixels and then divided by 3 with integer truncation.
		mPxImageWidth = Global.dpToPx(ZozoApp.sWidthDp - 17 * 4 - 6) / 3;
	}
	

	/**
	 * The given posts are copied into the adapter's own list; a null or empty list leaves it
	 * empty.
	 */
	public void resetData(List<RoomDynamic> list) {
		dataSource.clear();
		if (list != null && list.size() > 0) {
			this.dataSource.addAll(list);
		}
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
		return position;
	}

	private int mPxImageWidth;
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			
			convertView = mLayoutInflater.inflate(R.layout.c2_roomtweet, parent, false);
			
			vh.tweetItem = convertView.findViewById(R.id.TweetItem);
			vh.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			vh.name = (TextView) convertView.findViewById(R.id.name);
			vh.time = (TextView) convertView.findViewById(R.id.time);
			vh.content = (TextView) convertView.findViewById(R.id.content);
			vh.info = (TextView) convertView.findViewById(R.id.info);
			vh.likeBtn = (ImageView) convertView.findViewById(R.id.likeBtn);
			vh.commentBtn = (ImageView) convertView.findViewById(R.id.commentBtn);
			
			// The holder is also stored on the like button under a keyed tag, which leaves the
			// button's plain tag free.
			vh.likeBtn.setTag(R.id.likeBtn, vh);
			
			
			vh.deleteBtn = (TextView) convertView.findViewById(R.id.deleteBtn);
			vh.imagesLayout0 = convertView.findViewById(R.id.imagesLayout0);
			vh.imagesLayout1 = convertView.findViewById(R.id.imagesLayout1);
			vh.image0 = (ImageView) convertView.findViewById(R.id.image0);
			vh.image1 = (ImageView) convertView.findViewById(R.id.image1);
			vh.image2 = (ImageView) convertView.findViewById(R.id.image2);
			vh.image3 = (ImageView) convertView.findViewById(R.id.image3);
			vh.image4 = (ImageView) convertView.findViewById(R.id.image4);
			vh.image5 = (ImageView) convertView.findViewById(R.id.image5);
			
			vh.tweetGood = convertView.findViewById(R.id.tweetGood);
			
			
			vh.content.setOnLongClickListener(DialogCopy.getInstance());
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		
		
		final RoomDynamic tweet = (RoomDynamic) getItem(position);
		
		String avatarPath = MsgMgr.instance(ctx).getLocalAvatarPath(tweet.globalkey);
		File file = new File(avatarPath);
		if (!(file.exists() && file.isFile())) {
			avatarPath = WebMgr.composeAvatarPath(tweet.avatar);
		} else {
			avatarPath = "file://" + avatarPath;
		}
		ImageLoader.getInstance().displayImage(avatarPath, vh.avatar, ImageLoadTool.optionsAvatar);
		
		vh.name.setText(tweet.name);
		vh.time.setText(Global.dayToNow(tweet.time * 1000));
		
		
		final String content = tweet.content.trim();
		if (content.length() > 0) {
			vh.content.setText(Global.changeHyperlinkColor(content));
			vh.content.setVisibility(View.VISIBLE);
		} else {
			vh.content.setVisibility(View.GONE);
		}
		
		vh.content.setMovementMethod(LongClickLinkMovementMethod.getInstance(ctx));
		
		// info
		String info = "";
		
		// Zero counts are left out. For example, 3 comments and 0 likes give "3评论", while 0
		// comments and 2 likes give "  2点赞" with two leading spaces.
		if (tweet.applynum > 0) {
			info += tweet.applynum + "评论";
		}
		
		if (tweet.likenum > 0) {
			info += "  ";
			info += tweet.likenum + "点赞";
		}
		
		vh.info.setText(info);
		
		// delete ?
		if (tweet.globalkey == Login.instance().globalkey) {
			vh.deleteBtn.setVisibility(View.VISIBLE);
		} else {
			vh.deleteBtn.setVisibility(View.INVISIBLE);
		}
		
		// is liked ?
		vh.likeBtn.setImageResource(tweet.cid == 1 ? R.drawable.tweet_btn_liked : R.drawable.tweet_btn_like);
		
		
		
		
		// Full-size paths for every image are built once and handed to each thumbnail's click
		// parameter, together with that thumbnail's index.
		ArrayList<String> originAllImageUrls = null;
		if (tweet.urls != null && tweet.urls.size() > 0)
		{
			originAllImageUrls = new ArrayList<String>(tweet.urls.size());
			for (int i = 0; i < tweet.urls.size(); ++i)
			{
				originAllImageUrls.add(WebMgr.instance().composeRoomPicPath(tweet.urls.get(i)));
			}
		}
		
		final ImageView[] images = new ImageView[] {vh.image0, vh.image1, vh.image2, vh.image3, vh.image4, vh.image5 };
		final int count = ((tweet.urls != null && tweet.urls.size() > 0) ? tweet.urls.size() : 0);
		
		// The loop fills the six fixed slots. With 4 urls, slots 0–3 load images and get click
		// handlers and the square size, while slots 4–5 become INVISIBLE. With more than six urls,
		// only the first six get thumbnails, although the list given to each click parameter holds
		// all of them.
		for (int i = 0; i < 6; ++i)
		{
			if (i < count)
			{
				String path = WebMgr.instance().composeRoomPicPath(tweet.urls.get(i));
				ImageLoader.getInstance().displayImage(path, images[i], ImageLoadTool.optionsImage);
				ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(originAllImageUrls, i, false);
				images[i].setTag(param);
				ClickSmallImage csi = new ClickSmallImage(ctx);
				images[i].setOnClickListener(csi);
				
				ViewGroup.LayoutParams params = images[i].getLayoutParams();
				params.width = mPxImageWidth;
				params.height = mPxImageWidth;
				images[i].setVisibility(View.VISIBLE);
				
			}
			else
			{
				images[i].setVisibility(View.INVISIBLE);
			}
		}
		
		
		if (tweet.urls != null && tweet.urls.size() > 0)
		{
			vh.imagesLayout0.setVisibility(View.VISIBLE);
		}
		else
		{
			vh.imagesLayout0.setVisibility(View.GONE);
		}
		
		// The second row is shown only when there are more than three images, so 1–3 images use
		// one row and 4–6 use two.
		if (tweet.urls != null && tweet.urls.size() > 3)
		{
			vh.imagesLayout1.setVisibility(View.VISIBLE);
		}
		else
		{
			vh.imagesLayout1.setVisibility(View.GONE);
		}
		

		// callback
		final long  globalkey = tweet.globalkey;
		// Listeners are set again on every bind because a recycled row would otherwise keep the
		// handlers for the post it showed before.
		OnClickListener userClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delegate != null) {
					delegate.onUserClicked(globalkey);
				}
			}
		};
		vh.avatar.setOnClickListener(userClickListener);
		vh.name.setOnClickListener(userClickListener);
		
		
		vh.tweetItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (delegate != null) {
					delegate.onTweetClicked(tweet);
				}
				
			}
		});
		vh.content.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (delegate != null) {
					delegate.onTweetClicked(tweet);
				}
			}
		});
		
		final ViewHolder vh2 = vh;
		vh.commentBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (delegate != null) {
					delegate.onComment(tweet, vh2.commentBtn);
				}
				
			}
		});
		// The handler flips cid between 0 and 1, leaving other values as they are, and plays the
		// like animation only when cid was not 1. It then adjusts likenum with a floor of 0,
		// rebuilds the info text the same way as the bind above, and finally notifies the
		// delegate.
		vh.likeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				boolean isLiked = (tweet.cid == 1);
				if (isLiked == false)
				{
					TweetLikeAnimation.playAnimation(vh2.tweetGood, v);
				}
				
				
				if (tweet.cid == 0){
					tweet.cid = 1;
				} else if (tweet.cid == 1) {
					tweet.cid = 0;
				}
				vh2.likeBtn.setImageResource(tweet.cid == 1 ? R.drawable.tweet_btn_liked : R.drawable.tweet_btn_like);
				
				if (tweet.cid == 1) {
					tweet.likenum++;
				} else {
					tweet.likenum--;
					if (tweet.likenum < 0) {
						tweet.likenum = 0;
					}
				}
				
				String info = "";
				if (tweet.applynum > 0) {
					info += tweet.applynum + "评论";
				}
				
				if (tweet.likenum > 0) {
					info += "  ";
					info += tweet.likenum + "点赞";
				}
				vh2.info.setText(info);
				
				if (delegate != null) {
					delegate.onLike(tweet);
				}
			}
		});
		if (tweet.globalkey == Login.instance().globalkey) {
			vh.deleteBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (delegate != null) {
						delegate.onDelete(tweet);
					}
				}
			});
		} else {
			// The handler is cleared for other users' posts so that a recycled row does not keep a
			// delete handler for an earlier post.
			vh.deleteBtn.setOnClickListener(null);
		}

		
		// When the last row is bound, the delegate is asked to load more; with 20 posts, position
		// 19 gives left = 1. This fires again each time that row is bound.
		int left = dataSource.size() - position;
		if (left <= 1) {
			if (delegate != null) {
				delegate.onPullloadMore();
			}
		}
		
		return convertView;
	}
	
	/**
	 * One instance is made per inflated row and saved as the row view's tag, so reuse skips
	 * findViewById.
	 */
	static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView time;
		TextView content;
		TextView info;
		ImageView likeBtn;
		ImageView commentBtn;
		TextView deleteBtn;
		
		View imagesLayout0;
		View imagesLayout1;
		
		ImageView image0, image1, image2, image3, image4, image5;
		
		View tweetItem;
		
		View tweetGood;
	}
}
