/*
 * Adapter that turns a shared list of Dream messages into chat rows for an Android list view.
 * getItemViewType maps each message's toMe flag and type code to one of six row kinds. getView
 * builds text and image rows from a freshly inflated layout, while voice rows go through
 * voiceCellRender, which reuses the recycled view. Taps and long presses are reported to
 * DreamMsgCellDelegate, and binding the last row asks the PostListListener for more data. setList
 * swaps the backing list and triggers a redraw.
 */
package com.pelmevex.zozo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.interf.DreamMsgCellDelegate;
import com.pelmevex.zozo.interf.PostListListener;
import com.pelmevex.zozo.model.Dream;
import com.pelmevex.zozo.support.EmojiMapUtil;
import com.pelmevex.zozo.view.AvatarCacheView;
import com.pelmevex.zozo.view.DreamImageView;
import com.pelmevex.zozo.view.emoji.EmojiconTextView;
import com.pelmevex.zozo.view.message.DreamCellVoiceView;

import java.util.List;

public class AnswerDreamMessagerAdapter extends BaseAdapter
{

	/**
	 * Must be non-null before the list view queries the adapter, because getCount, getItem and
	 * getView dereference it directly.
	 */
	public List<Dream> list = null;
	private Context mContext;
	private LayoutInflater inflater;
	private PostListListener delegate;
	private DreamMsgCellDelegate msgCellDelegate;

	public AnswerDreamMessagerAdapter(Context mContext, List<Dream> list, PostListListener delegate,DreamMsgCellDelegate msgCellDelegate)
	{
		this.mContext = mContext;
		this.list = list;
		this.delegate = delegate;
		this.msgCellDelegate = msgCellDelegate;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Replaces the reference rather than copying items; notifyDataSetChanged makes the list view
	 * re-query count and rows.
	 */
	public void setList(List<Dream> list)
	{
		this.list = list;
		this.notifyDataSetChanged();
	}

	public int getCount()
	{
		return list.size();
	}

	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public int getItemViewType(int position)
	{
		Dream dream = list.get(position);
		if (dream.toMe)
		{
			if (dream.type == 1)//文本消息
				return 0;
			else if (dream.type == 2)//语音消息
				return 2;
			else if (dream.type == 3)//图片消息
				return 4;
		}
		else
		{
			if (dream.type == 1)//文本消息
				return 1;
			else if (dream.type == 2)//语音消息
				return 3;
			else if (dream.type == 3)//图片消息
				return 5;
		}

		return 0;
	}

	public class ViewHolder
	{

		TextView time;
		EmojiconTextView content;
		AvatarCacheView avatar;
		DreamImageView imageView;
		EmojiconTextView name;

		View audioAnttView;
		ProgressBar progressBar;
		TextView audioDuration;
		RelativeLayout messageLayout;
	}

	/**
	 * Text and image branches inflate a new layout with a null parent on every call, so the
	 * incoming convertView is discarded for those kinds. A code outside 0 to 5 returns convertView
	 * unchanged.
	 */
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final Dream dream = list.get(position);
		int TYPE = getItemViewType(position);// 数据类型，同getViewTypeCount
		View rView = null;
		Log.e("[ZOZO]", "TYPE" + TYPE + "dreamcontent" + dream.content);
		if (TYPE == 0)// 我说的文字
		{
			Log.e("[ZOZO]", "走零");
			ViewHolder vh = new ViewHolder();

			convertView = inflater.inflate(R.layout.dream_text_fromme_item, null);
			vh.content = (EmojiconTextView) convertView.findViewById(R.id.message_content);
			vh.avatar = (AvatarCacheView) convertView.findViewById(R.id.avatar);
			ImageLoader.getInstance().displayImage(list.get(position).avatar, vh.avatar, ImageLoadTool.optionsAvatar);
			String content = list.get(position).content;
			Log.e("[ZOZO]", "getViewdreamcontent" + list.get(position).content);
			// The raw content passes through EmojiMapUtil.emoji2unicode before being shown in the
			// EmojiconTextView.
			content = EmojiMapUtil.emoji2unicode(content);
			vh.content.setText(content);
			rView = convertView;
		}
		else if (TYPE == 1)// 别人说的文字
		{
			ViewHolder vh = new ViewHolder();

			convertView = inflater.inflate(R.layout.msgcell_text_tome_item, null);
			vh.content = (EmojiconTextView) convertView.findViewById(R.id.message_content);
			vh.avatar = (AvatarCacheView) convertView.findViewById(R.id.avatar);
			ImageLoader.getInstance().displayImage(dream.avatar, vh.avatar, ImageLoadTool.optionsAvatar);
			String content = dream.content;
			content = EmojiMapUtil.emoji2unicode(content);
			vh.content.setText(content);

			rView = convertView;
		}
		else if (TYPE == 2)// 我发送的语音消息
		{
			rView = voiceCellRender(position, convertView, parent, true);
		}
		else if (TYPE == 3)// 别人发送的语音消息
		{
			rView = voiceCellRender(position, convertView, parent, false);
		}
		else if (TYPE == 4)// 我发送的图片消息
		{
			ViewHolder vh = new ViewHolder();

			convertView = inflater.inflate(R.layout.dream_imager_fromme_item, null);
			vh.imageView = (DreamImageView) convertView.findViewById(R.id.imager);
			vh.avatar = (AvatarCacheView) convertView.findViewById(R.id.avatar);
			Log.e("[ZOZO]", "4消息picurl" + dream.picurl + "4消息avatar" + dream.avatar);
			ImageLoader.getInstance().displayImage(dream.avatar, vh.avatar, ImageLoadTool.optionsAvatar);

			// The boolean passed to setImageData is true for toMe image rows and false for the
			// other side.
			vh.imageView.setImageData(dream.picurl, true);
			rView = convertView;
			// The listener reads list.get(position) when tapped, not when bound. If setList has
			// replaced the list in between, the item at that index in the new list is reported.
			vh.imageView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Log.e("[ZOZO]", "点击了");
					if (msgCellDelegate != null)
					{
						msgCellDelegate.onCellDisplayed(list.get(position));
					}
				}
			});
		}
		else if (TYPE == 5)// 别人发送的图片
		{
			ViewHolder vh = new ViewHolder();

			convertView = inflater.inflate(R.layout.dream_imager_tome_item, null);
			vh.imageView = (DreamImageView) convertView.findViewById(R.id.imager);
			vh.avatar = (AvatarCacheView) convertView.findViewById(R.id.avatar);
			Log.e("[ZOZO]", "5消息avatar" + dream.picurl);
			ImageLoader.getInstance().displayImage(dream.avatar, vh.avatar, ImageLoadTool.optionsAvatar);
			vh.imageView.setImageData(dream.picurl, false);
			rView = convertView;
			vh.imageView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Log.e("[ZOZO]", "点击了");
					if (msgCellDelegate != null)
					{
						msgCellDelegate.onCellDisplayed(list.get(position));
					}
				}
			});

		}
		else
		{
			rView = convertView;
		}

		// 滑到最后一条时加载更多
		if (this.list.size() - position <= 1 && delegate != null)
		{
			delegate.onPullloadMore();
		}

		// Attached to every kind of row. Returning false does not mark the long press as handled.
		rView.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				msgCellDelegate.needPopMenu(list.get(position), position);
				return false;
			}
		});

		return rView;
	}

	@Override
	public int getViewTypeCount()
	{
		// BaseAdapter's default is 1, so this reports 6 kinds, matching codes 0 to 5 from
		// getItemViewType.
		return super.getViewTypeCount() + 5;
		// 如果向对话中加入新的类型就起这里加1
	}

	/**
	 * The cast on a recycled view relies on ListView only passing back views of the same view
	 * type. Voice codes 2 and 3 are distinct, so a recycled view already has the matching
	 * direction.
	 */
	private View voiceCellRender(final int position, View convertView, ViewGroup parent, boolean toMe)
	{
		Log.e("[ZOZO]", "voiceCellRender1");
		DreamCellVoiceView fvoiceRenderView = null;

		if (convertView == null)
		{
			Log.e("[ZOZO]", "voiceCellRender2");
			fvoiceRenderView = DreamCellVoiceView.inflater(mContext, parent, toMe);

		}
		else
		{
			fvoiceRenderView = (DreamCellVoiceView) convertView;

		}
		// Final copy so the click listener can hand the exact cell view to
		// multiMediaMessageDidSelectedOnMessage.
		final DreamCellVoiceView f = fvoiceRenderView;
		fvoiceRenderView.getMessageLayout().setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Log.e("[ZOZO]", "点击了");
				if (msgCellDelegate != null)
				{
					msgCellDelegate.multiMediaMessageDidSelectedOnMessage(list.get(position), position, f);
				}
			}
		});
		fvoiceRenderView.getMessageLayout().setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				// Returning true marks a long press on the message bubble as handled.
				return true;
			}
		});
		// Runs after the listeners are attached, so every bind refreshes both the handlers and the
		// content for the current position.
		fvoiceRenderView.render(list.get(position), mContext);

		return fvoiceRenderView;

	}

	public long getItemId(int position)
	{
		// The position doubles as the item id, so ids are not stable when the list changes.
		return position;
	}

	/**
	 * Fits the bitmap into a box 30% of the screen width wide and 1.6 times that tall. When
	 * sWidthPix is 1000, the box is 300x480. A 600x400 bitmap gives scale_w 0.5 and scale_h 1.2,
	 * so the width stays 300 and the height becomes 400*0.5 = 200. A 100x100 bitmap fits, and
	 * being under 150 on both sides it is doubled to 200x200. A 200x200 bitmap fits but is not
	 * doubled.
	 */
	private Bitmap renderBubble(Bitmap bitmap)
	{

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int width_max = (int) (ZozoApp.sWidthPix * 0.3);
		int height_max = (int) (width_max * 1.6);

		Rect newRect = new Rect(0, 0, width_max, height_max);

		float scale_h = ((float) height_max) / ((float) h);
		float scale_w = ((float) width_max) / ((float) w);

		if (scale_w < 1.0f || scale_h < 1.0f)
		{
			if (scale_w <= scale_h)
			{
				newRect.bottom = (int) ((float) h * scale_w);
			}
			else
			{

				newRect.right = (int) ((float) w * scale_h);
			}
		}
		else
		{
			newRect.right = w;
			newRect.bottom = h;
			if (w < (int) (ZozoApp.sWidthPix * 0.15) && h < (int) (ZozoApp.sWidthPix * 0.15))
			{
				newRect.right = w * 2;
				newRect.bottom = h * 2;

			}
		}

		int newBitmap_w = newRect.width();
		int newBitmap_h = newRect.height();
		// The filter flag is false, so scaling skips bilinear filtering.
		Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, newBitmap_w, newBitmap_h, false);
		Bitmap.createBitmap(newBitmap_w, newBitmap_h, Bitmap.Config.ARGB_8888);

		return newBitmap;
	}

}
