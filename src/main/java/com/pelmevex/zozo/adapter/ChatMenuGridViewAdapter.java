/*
 * Binds a fixed array of chat menu entries, each an image resource and a title, to grid cells.
 * Inflated cells are reused through a view holder kept in each cell's tag.
 */
package com.pelmevex.zozo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.model.ChatMenuModel;

/**
 * 聊天菜单Adapter
 */
public class ChatMenuGridViewAdapter extends BaseAdapter {

    static class GridViewHolder {
        public ImageView image;
        public TextView title;
    }
    private Context context = null;
    private LayoutInflater mLayoutInflater = null;

    /**
     * The array is held by reference, not copied. getCount reads its length, so the array must not
     * be null.
     */
    private ChatMenuModel[] chatMenus = null;

    public ChatMenuGridViewAdapter(Context ctx, ChatMenuModel[] menus){
        context = ctx;
        chatMenus = menus;
        mLayoutInflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return chatMenus.length;
    }

    @Override
    public Object getItem(int position) {

        // No range check; the position must index the array.
        return chatMenus[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GridViewHolder holder = null;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.chatmenu_griditem, parent, false);

            holder = new GridViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.menu_img);
            holder.title = (TextView) convertView.findViewById(R.id.menu_title);

            convertView.setTag(holder);
        }
        else  {
            holder = (GridViewHolder) convertView.getTag();
        }

        ChatMenuModel menuModel = chatMenus[position];

        // A null entry skips binding, so a recycled cell keeps the image and title it showed
        // before.
        if (menuModel != null) {
            holder.image.setImageResource(menuModel.imgID);
            holder.title.setText(menuModel.title);
        }

        return convertView;
    }
}
