package com.pelmevex.zozo.interf;

import android.view.View;

/**
 * Row callbacks of the people lists (home, nearby, condition, possible); data is the row's HomePost.
 */
public interface AvatarListCellListener {

    void onCellClick(Object data, View view);

    void onCellLongPressed(Object data, View view);

    void onAvatarClick(Object data, View view);
}
