/*
 * Renders a tweet feed from its own list of Tweet.TweetObject. Each row shows the owner's avatar
 * (a cached local file if one exists, otherwise the remote URL), the name, the relative time,
 * linked content, comment and like counts, and up to six thumbnails in two rows of three. Clicks
 * go to a TweetListListener delegate. The like button first changes the tweet object in place and
 * redraws the counts, then notifies the delegate. Binding the last row asks the delegate to load
 * more. resetData only replaces the list, so the caller must still call notifyDataSetChanged.
 */
package com.pelmevex.zozo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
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
import com.pelmevex.zozo.interf.TweetListListener;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.Tweet;
import com.pelmevex.zozo.support.TweetLikeAnimation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class E1_TweetAdapter extends BaseAdapter {
	
	static class ViewHolder {
		View tweetItem;
		ImageView avatar;
		TextView name;
		TextView time;
		TextView content;
		TextView info;
		ImageView likeBtn;
		ImageView commentBtn;
		TextView deleteBtn;
		
		/**如果多张图片 ，将其分成两行*/
		View imagesLayout0;
		View imagesLayout1;
		
		ImageView image0;
		ImageView image1;
		ImageView image2;
		ImageView image3;
		ImageView image4;
		ImageView image5;
		View tweetGood;
	}
	
	private LayoutInflater mLayoutInflater = null;
	private Context ctx;
	private TweetListListener delegate;
	/**
	 * Both the constructor and resetData copy the elements into this list. Later changes to the
	 * caller's list do not affect the rows, but the tweet objects are shared, so like toggles
	 * change the caller's objects too.
	 */
	private ArrayList<Tweet.TweetObject> dataSource = new ArrayList<Tweet.TweetObject>();
	
	private int mPxImageWidth;
	
	public E1_TweetAdapter(Context ctx, TweetListListener delegate, List<Tweet.TweetObject> list) {
		super();
		this.ctx = ctx;
		mLayoutInflater = LayoutInflater.from(this.ctx);
		this.delegate = delegate;
		if(list != null && list.size() > 0) {
			dataSource.clear();
			dataSource.addAll(list);
		}
		
		// The screen width in dp is reduced by 30 dp and converted to pixels, then split into
		// three equal square thumbnails per row. For example, if sWidthDp is 360, dpToPx(330) is
		// divided by three.
		int pxMax = Global.dpToPx(ZozoApp.sWidthDp - 4*6 - 6);
		mPxImageWidth = pxMax / 3;
	}
	
	/**
	 * A null or empty list leaves the adapter with zero rows, because the clear always runs.
	 */
	public void resetData(List<Tweet.TweetObject> list) {
		dataSource.clear();
		if(list != null && list.size() > 0) {
			dataSource.addAll(list);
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		if(convertView == null) {
			vh = new ViewHolder();
			// Passing the parent with attachToRoot false lets the row's root layout params apply
			// without adding the view twice.
			convertView = mLayoutInflater.inflate(R.layout.c1_tweet, parent, false);
			vh.tweetItem = convertView.findViewById(R.id.TweetItem);
			vh.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			vh.name = (TextView) convertView.findViewById(R.id.name);
			vh.time = (TextView) convertView.findViewById(R.id.time);
			vh.content = (TextView) convertView.findViewById(R.id.content);
			vh.info = (TextView) convertView.findViewById(R.id.info);
			vh.likeBtn = (ImageView) convertView.findViewById(R.id.likeBtn);
			vh.commentBtn = (ImageView) convertView.findViewById(R.id.commentBtn);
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
			
			// The long-click copy listener does not depend on the row, so it is attached once at
			// inflation instead of on every bind.
			vh.content.setOnLongClickListener(DialogCopy.getInstance());
			convertView.setTag(vh);
		}
		else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		final Tweet.TweetObject tweet = (Tweet.TweetObject) getItem(position);

		//show avatar
		String localpath = MsgMgr.instance(ctx).getLocalAvatarPath(tweet.owner.globalkey);
		File pic = new File(localpath);
		String url = "";
		if(pic.exists() && pic.isFile()) {
			url = "file://"+localpath;
		}
		else {
			url = tweet.owner.avatar;
		}
		ImageLoader.getInstance().displayImage(url, vh.avatar, ImageLoadTool.optionsAvatar);
		vh.name.setText(tweet.owner.name);
		
		// created_at is a long in seconds, so the product is a long; 1,500,000,000 s × 1000 would
		// overflow an int.
		vh.time.setText(Global.dayToNow(tweet.created_at*1000));

		// Content is trimmed, so whitespace-only content hides the text view. tweet.content must
		// be non-null.
		String content = tweet.content.trim();
		if (content.length()>0) {
			vh.content.setText(Global.changeHyperlinkColor(content));
			vh.content.setVisibility(View.VISIBLE);
		}else {
			vh.content.setVisibility(View.GONE);
		}
		
		vh.content.setMovementMethod(LongClickLinkMovementMethod.getInstance(ctx));
		// Each part appears only when its count is positive. For example, 3 comments and 0 likes
		// gives "3评论", and 0 comments with 5 likes gives "  5点赞" with the two leading spaces.
		String info = "";
		if(tweet.comments > 0) {
			info += tweet.comments+"评论";
		}
		if(tweet.likes > 0) {
			info += "  ";
			info += tweet.likes+"点赞";
		}
		vh.info.setText(info);
		// Both sides are compared as long values (see globalkey below), so this is a numeric
		// match. INVISIBLE keeps the button's space in the layout for rows of other owners.
		if(tweet.owner.globalkey == Login.instance().globalkey) {
			vh.deleteBtn.setVisibility(View.VISIBLE);
		}
		else {
			vh.deleteBtn.setVisibility(View.INVISIBLE);
		}
		vh.likeBtn.setImageResource(tweet.liked?R.drawable.tweet_btn_liked:R.drawable.tweet_btn_like);
		
		{
			// A copy of all URIs is shared by every thumbnail's click parameter, so the image
			// viewer gets the whole set plus the tapped index.
			ArrayList<String> imageURIs = null;
			if(tweet.uris != null && tweet.uris.size() > 0) {
				imageURIs = new ArrayList<String>(tweet.uris.size());
				imageURIs.addAll(tweet.uris);
			}
			
			ImageView[] imageViews = new ImageView[]{vh.image0, vh.image1, vh.image2, vh.image3, vh.image4, vh.image5};
			// With 4 URIs, views 0 to 3 are loaded and shown and views 4 and 5 go invisible.
			// Invisible slots keep their width, so the shown thumbnails stay in their columns. Any
			// URIs past the sixth are not shown.
			int imageNum = (tweet.uris!=null&&tweet.uris.size()>0)?tweet.uris.size():0;
			for(int idx = 0; idx < imageViews.length; idx++) {
				if(idx < imageNum) {
					ImageLoader.getInstance().displayImage(tweet.uris.get(idx), imageViews[idx], ImageLoadTool.optionsImage);
					ClickSmallImage.ClickImageParam param = new ClickSmallImage.ClickImageParam(imageURIs, idx, false);
					imageViews[idx].setTag(param);
					ClickSmallImage click = new ClickSmallImage(ctx);
					imageViews[idx].setOnClickListener(click);
					// The pixel size is written into the existing LayoutParams object, so each
					// thumbnail is a square one third of the computed width.
					ViewGroup.LayoutParams params = imageViews[idx].getLayoutParams();
					params.width = mPxImageWidth;
					params.height = mPxImageWidth;
					imageViews[idx].setVisibility(View.VISIBLE);
				}
				else {
					imageViews[idx].setVisibility(View.INVISIBLE);
				}
			}
			
			// The first row of thumbnails shows when there is at least one image. The second row
			// shows only for more than three images: 2 images hide it, and 4 show it.
			if(tweet.uris!=null&&tweet.uris.size() > 0 ) {
				vh.imagesLayout0.setVisibility(View.VISIBLE);
			}
			else {
				vh.imagesLayout0.setVisibility(View.GONE);
			}
			
			if(tweet.uris!=null&&tweet.uris.size() > 3 ) {
				vh.imagesLayout1.setVisibility(View.VISIBLE);
			}
			else {
				vh.imagesLayout1.setVisibility(View.GONE);
			}
		}
				
		// Rows are recycled, so every listener is set again on each bind and captures this row's
		// key and tweet, not those of an earlier bind.
		final long globalkey = tweet.owner.globalkey;
		View.OnClickListener userClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(delegate != null) {
					delegate.onUserClicked(globalkey);
				}
			}
		};
		vh.avatar.setOnClickListener(userClick);
		vh.name.setOnClickListener(userClick);
		
		vh.tweetItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(delegate != null) {
					delegate.onTweetClicked(tweet);
				}
			}});
		
		vh.content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(delegate != null) {
					delegate.onTweetClicked(tweet);
				}
			}});
		
		vh.commentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(delegate != null) {
					delegate.onComment(tweet, vh.commentBtn);
				}
			}});
		
		// The animation plays only when the like manager reports the tweet as not liked yet. The
		// local flag and count then toggle whatever the delegate does. The count is held at zero
		// or above, and the info text is rebuilt the same way as during binding.
		vh.likeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Login.instance().tweetLikeMgr().queryIsLiked(tweet.tid) == false) {
					TweetLikeAnimation.playAnimation(vh.tweetGood, v);
				}
				tweet.liked = !tweet.liked;
				vh.likeBtn.setImageResource(tweet.liked?R.drawable.tweet_btn_liked:R.drawable.tweet_btn_like);
				if(tweet.liked) {
					tweet.likes++;
				}
				else {
					tweet.likes--;
					if(tweet.likes < 0) {
						tweet.likes = 0;
					}
				}
				
				String info = "";
				if(tweet.comments > 0) {
					info += tweet.comments+"评论";
				}
				if(tweet.likes > 0) {
					info += "  ";
					info += tweet.likes+"点赞";
				}
				vh.info.setText(info);
				
				if(delegate != null) {
					delegate.onLike(tweet);
				}
			}});
		
		// The listener is cleared for tweets of other owners, so a recycled row does not keep a
		// previous owner's delete action.
		if(tweet.owner.globalkey == Login.instance().globalkey) {
			vh.deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(delegate != null) {
						delegate.onDelete(tweet);
					}
				}});
		}
		else {
			vh.deleteBtn.setOnClickListener(null);
		}
		
		// For example, with 20 tweets, binding position 19 gives 1 remaining and triggers loading
		// more. Rebinding the last row triggers it again, so the delegate must tolerate repeated
		// calls.
		int remainNum = dataSource.size() - position;
		if(remainNum <= 1) {
			if(delegate != null) {
				delegate.onPullloadMore();
			}
		}
		
		return convertView;
	}

	
	
}
