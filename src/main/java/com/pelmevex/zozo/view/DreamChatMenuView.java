package com.pelmevex.zozo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.pelmevex.zozo.adapter.ChatMenuGridViewAdapter;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.manager.ChatMenuMgr;
import com.pelmevex.zozo.model.ChatMenuModel;

/**
 * Extras menu of the dream answer chat. Answers can only carry a picture from the album, so the
 * menu is a single 4-column page holding the gallery entry of the chat menu.
 */
public class DreamChatMenuView extends LinearLayout {

    private static final ChatMenuModel[] MENUDATA = {
            ChatMenuMgr.MENUDATA[ChatMenuMgr.CHATMENU_GALLERY]
    };

    private OnChatMenuGridViewItemClick onChatMenuGridViewItemClick;

    public DreamChatMenuView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public DreamChatMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnChatMenuGridViewItemClick(OnChatMenuGridViewItemClick onChatMenuGridViewItemClick) {
        this.onChatMenuGridViewItemClick = onChatMenuGridViewItemClick;
    }

    /**
     * Builds the grid. Does nothing until a click listener is set.
     */
    public void setAdapter() {
        if (onChatMenuGridViewItemClick == null) {
            return;
        }
        removeAllViews();
        Context context = getContext();
        GridView grid = new GridView(context);
        grid.setNumColumns(4);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setBackgroundColor(Color.TRANSPARENT);
        grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        grid.setVerticalScrollBarEnabled(false);
        grid.setPadding(8, 8, 8, 8);
        grid.setHorizontalSpacing(Helper.dip2px(context, 20));
        grid.setVerticalSpacing(Helper.dip2px(context, 14));
        grid.setGravity(Gravity.CENTER);
        grid.setAdapter(new ChatMenuGridViewAdapter(context, MENUDATA));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onChatMenuGridViewItemClick.onItemClick(position, 0);
            }
        });
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public interface OnChatMenuGridViewItemClick {
        void onItemClick(int menuindex, int pageNo);
    }
}
