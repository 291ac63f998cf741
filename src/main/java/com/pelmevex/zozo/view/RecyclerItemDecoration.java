/*
 * Gives every RecyclerView item an equal margin on all sides and pads the list itself by the same
 * amount.
 */
package com.pelmevex.zozo.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * recyclerview item之间的间隔
 * 使用方法：mRecyclerView.addItemDecoration(new RecyclerItemDecoration(15));
 */
public class RecyclerItemDecoration extends RecyclerView.ItemDecoration {

    private int halfSpace = 0;

    public RecyclerItemDecoration(int space) {
        // Integer halving: a space of 15 gives 7, so neighbours sit 14 apart and the edge gap is
        // also 14.
        this.halfSpace = space / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the left padding is compared, so the padding is applied once. Turning clipping off
        // lets items scroll through that padding.
        if (parent.getPaddingLeft() != halfSpace) {
            parent.setPadding(halfSpace, halfSpace, halfSpace, halfSpace);
            parent.setClipToPadding(false);
        }
        outRect.top = halfSpace;
        outRect.bottom = halfSpace;
        outRect.left = halfSpace;
        outRect.right = halfSpace;
    }
}
