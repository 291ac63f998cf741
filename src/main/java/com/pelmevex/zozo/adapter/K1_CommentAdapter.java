/*
 * Lists comments on a post, with each row showing the commenter's avatar, name, date and text.
 * Comments are copied into commentList by the constructor and by resetData, and getView binds a
 * recycled row. Taps go to the EventCommentListListener: a tap on the row reports the comment's
 * aid, and a tap on the avatar or name reports the commenter's global key. Binding the last row
 * also asks the listener to load more comments, so paging is driven by scrolling to the end.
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
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.interf.EventCommentListListener;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Home.EventComment;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class K1_CommentAdapter extends BaseAdapter {
    private Context ctx;
    private List<EventComment> commentList = new ArrayList<EventComment>();
    private LayoutInflater mLayoutInflater = null;
    private EventCommentListListener listener;

    /**
     * dataList must not be null here because it is added directly, whereas resetData accepts null.
     */
    public K1_CommentAdapter(Context ctx, List<EventComment> dataList, EventCommentListListener listener) {
        this.ctx = ctx;
        commentList.addAll(dataList);
        mLayoutInflater = LayoutInflater.from(ctx);
        this.listener = listener;
    }

    //重置动态评论
    public void resetData(List<EventComment> dataList) {
        // Clearing first means null or empty input leaves an empty list, and the list is then
        // redrawn here through notifyDataSetChanged.
        commentList.clear();
        if (dataList != null && dataList.size() > 0) {
            commentList.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public Object getItem(int position) {
        return commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        //动态评论
        final EventComment comment = commentList.get(position);
        // Child views are inflated and cached only when there is no row to recycle.
        if (view == null) {
            holder = new ViewHolder();
            view = mLayoutInflater.inflate(R.layout.k1_1_event_comment, parent, false);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.avatar = (ImageView) view.findViewById(R.id.avatar);
            holder.content = (TextView) view.findViewById(R.id.content);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.line = view.findViewById(R.id.sepline);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // 显示头像
        String avatarFile = MsgMgr.instance(ctx).getLocalAvatarPath(comment.globalkey);
        String avatarPath = "";
        File f = new File(avatarFile);
        if (f.exists() && f.isFile()) {
            avatarPath = "file://" + avatarFile;
        } else {
            WebMgr.instance();
            avatarPath = WebMgr.composeAvatarPath(comment.avatar);
        }
        // Displayed with the shared circle-avatar options.
        ImageLoader.getInstance().displayImage(avatarPath, holder.avatar, ImageLoadTool.circleAvatar);

        holder.name.setText(comment.name);
        // comment.time is in seconds, and the long literal makes the product long, so it cannot
        // overflow int even if time is an int; 1,700,000,000 s becomes 1,700,000,000,000 ms.
        Date date = new Date(comment.time * 1000L);
        String timeStr = Global.mDateMD.format(date);
        holder.time.setText(timeStr);
        holder.content.setText(comment.content);
        // Values are copied into finals so each click closure keeps this row's comment even after
        // the row is rebound.
        final int aid = comment.aid;
        //评论内容点击
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentClick(aid);
                }
            }
        });
        final long globalKey = comment.globalkey;
        //评论人头像名字点击
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserClick(globalKey);
                }
            }
        };
        holder.avatar.setOnClickListener(clickListener);
        holder.name.setOnClickListener(clickListener);
        // This fires each time the last row is bound, including rebinds while scrolling, so the
        // listener must tolerate repeated calls; with one comment it fires on the first bind.
        if (position == commentList.size() - 1 && listener != null) {
            listener.onCommentPullloadMore();
        }

        return view;
    }

    /**
     * Child views found once at inflation.
     */
    class ViewHolder {
        TextView name;
        ImageView avatar;
        TextView content;
        TextView time;
        View line;
    }
}
