/*
 * Shows a conversation list of Dream messages. Each row shows an avatar and name chosen by who
 * published the thread, an unread dot, a content preview (prefixed for the user's own messages),
 * and a session time. As in DreadReadAdapter, the caller's list is shared, and binding the last
 * row asks the DreamListListener to load more. Long presses and taps are sent to the same listener
 * with the item and its position.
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
import com.pelmevex.zozo.common.DateUtil;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.interf.DreamListListener;
import com.pelmevex.zozo.manager.AddressMgr;
import com.pelmevex.zozo.model.Dream;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.support.EmojiMapUtil;
import com.pelmevex.zozo.view.AvatarCacheView;
import com.pelmevex.zozo.view.emoji.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class DreamMessagerAdapter extends BaseAdapter {

    private Context mContext;
    public List<Dream> list = new ArrayList<Dream>();
    private DreamListListener delegate;
    private int mode;

    /**
     * Keeps the given list by reference; a null list would make getCount throw.
     */
    public DreamMessagerAdapter(Context mContext, List<Dream> list, int mode, DreamListListener delegate) {
        this.mContext = mContext;
        this.list = list;
        this.mode = mode;
        this.delegate = delegate;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final Dream dream = list.get(position);
        final ViewHolder holder;
        if (view == null) {
            // Inflated without a parent, so the root's XML layout parameters are not applied
            // against the list.
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.dream_chat_item, null);
            holder = new ViewHolder();
            holder.avatar = (AvatarCacheView) view.findViewById(R.id.avatar);
            holder.badge = (TextView) view.findViewById(R.id.badge);
            holder.badgedot = (ImageView) view.findViewById(R.id.badgedot);
            holder.name = (EmojiconTextView) view.findViewById(R.id.name);
            holder.content = (EmojiconTextView) view.findViewById(R.id.content);
            holder.draft = (TextView) view.findViewById(R.id.draft);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.sepline = view.findViewById(R.id.sepline);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The dot shows only when status is 1 and the message came from another user; the user's
        // own messages never show it.
        if (dream.status == 1) {
            if (dream.fromgk != Login.instance().curLoginUser.globalkey) {
                holder.badgedot.setVisibility(View.VISIBLE);
            } else {
                holder.badgedot.setVisibility(View.GONE);
            }
        } else {
            holder.badgedot.setVisibility(View.GONE);
        }
        String contentString = "";
        // When the logged-in user published the thread, the row shows favatar and fname; otherwise
        // it shows avatar and name.
        if (dream.pubgk == Login.instance().curLoginUser.globalkey) {
            ImageLoader.getInstance().displayImage(dream.favatar, holder.avatar, ImageLoadTool.optionsAvatar);
            holder.name.setText(dream.fname);
        } else {
            ImageLoader.getInstance().displayImage(dream.avatar, holder.avatar, ImageLoadTool.optionsAvatar);
            holder.name.setText(dream.name);
        }

        if (dream.area != 0) {
            AddressMgr.CityMapIndex place = AddressMgr.instance(mContext).queryCity(dream.area);
            contentString = place.prov + place.city;
        }

        // The preview text is the content passed through EmojiMapUtil.emoji2unicode.
        contentString = EmojiMapUtil.emoji2unicode(dream.content);
        // Messages whose fromgk matches Login.instance().globalkey get the "我：" prefix. Each
        // branch checks text first, then voiceurl, then picurl.
        if (dream.fromgk == Login.instance().globalkey) {
            if (!contentString.isEmpty())
                holder.content.setText("我：" + contentString);
            else if (!dream.voiceurl.isEmpty())
                holder.content.setText("我： [语音]");
            else if (!dream.picurl.isEmpty())
                holder.content.setText("我： [图片]");

        } else {
            if (!contentString.isEmpty())
                holder.content.setText(contentString);
            else if (!dream.voiceurl.isEmpty())
                holder.content.setText("[语音]");
            else if (!dream.picurl.isEmpty())
                holder.content.setText("[图片]");
        }
        // time is narrowed to int before DateUtil.getSessionTime formats it.
        holder.time.setText(DateUtil.getSessionTime((int) dream.time));

        // Holds only for the last position and repeats on every rebind of that row.
        if (list.size() - position <= 1) {
            if (delegate != null)
                delegate.onPullloadMore();
        }
        
        
        // Returning false leaves the long press unconsumed, so the tap listener also runs when the
        // finger lifts.
        view.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				delegate.onDreamClicked(dream,position);
				return false;
			}
		});
        
        // The item is read from the list at tap time, so the tap reports whatever entry is at that
        // position then.
        view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delegate.Clicked(list.get(position), position);
			}
		});
        
        	return view;
    }

    public class ViewHolder {
        AvatarCacheView avatar;
        TextView badge;
        ImageView badgedot;
        EmojiconTextView name;
        EmojiconTextView content;
        TextView draft;
        TextView time;
        View sepline;
    }
}
