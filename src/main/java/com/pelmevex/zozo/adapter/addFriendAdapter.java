/*
 * Shows a list of User entries in a RecyclerView as fixed-width cells with name, avatar and a
 * checkbox. The checkbox mirrors each user's jifen field, checked when it is 0 and unchecked
 * otherwise. Ticking it writes 0 or 1 back into that User and hands the whole list to the owning
 * onetepFriendActivity through setList. The adapter keeps its own list, filled by the constructor
 * and replaced wholesale by setList.
 */
package com.pelmevex.zozo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.onetepFriendActivity;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.User;

import java.util.ArrayList;
import java.util.List;

public class addFriendAdapter extends RecyclerView.Adapter<addFriendAdapter.ViewHolder> {
    List<User> list = new ArrayList<>();
    RelativeLayout relativeLayout;
    int with;
    onetepFriendActivity activity;
    public addFriendAdapter(List<User> list,int with,onetepFriendActivity activity) {
        // The users are copied into this adapter's own list, so later additions to the caller's
        // list are not seen until setList; the User objects themselves are shared, so jifen
        // changes reach the caller.
        this.list.addAll(list);
        this.with = with;
        this.activity=activity;
    }
    public void setList(List<User> list){
        this.list.clear();
        this.list.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = View.inflate(parent.getContext(), R.layout.addfrienditem, null);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final User user = list.get(position);
        android.view.ViewGroup.LayoutParams layoutParams = holder.avatarIv.getLayoutParams();
        // The avatar is made square with side with, and the cell gets the same width with wrapped
        // height.
        layoutParams.height=with;
        layoutParams.width=with;
        holder.avatarIv.setLayoutParams(layoutParams);
        android.view.ViewGroup.LayoutParams params = holder.relativeLayout.getLayoutParams();
        // A view without layout params gets new ones, since width and height need an object to be
        // written into.
        if(params!=null){
            params.width=with;
            params.height=ViewGroup.LayoutParams.WRAP_CONTENT;
        }else{
            params=new ViewGroup.LayoutParams(with,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        holder.relativeLayout.setLayoutParams(params);
        holder.nameTv.setText(user.name);
        String url;
            url = WebMgr.composeComLogoPath(user.avatar);
            ImageLoader.getInstance().displayImage(url, holder.avatarIv, ImageLoadTool.optionsAvatarnodefault);
            // Removing the listener first stops setChecked from firing a listener left by an
            // earlier binding of this recycled holder, which would change the wrong user and call
            // activity.setList.
            holder.checkBox.setOnCheckedChangeListener(null);
            if(user.jifen==0){
                holder.checkBox.setChecked(true);
            }else{
                holder.checkBox.setChecked(false);
            }
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        user.jifen=0;
                    }else{
                        user.jifen=1;
                    }
                    activity.setList(list);
                }
            });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up the cell's views once per inflated item so each bind reuses them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;
        ImageView avatarIv;
        CheckBox checkBox;
        RelativeLayout relativeLayout;
        public ViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.name);
            avatarIv = (ImageView) itemView.findViewById(R.id.image);
            checkBox = (CheckBox) itemView.findViewById(R.id.checbox);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.relativelayout);
        }
    }
}
