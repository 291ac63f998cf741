package com.pelmevex.zozo.interf;


/**
 * Row callbacks of D2_AddFriendAdapter; the item is the row's TAddFriend.
 */
public interface AddFriendCellListener {

    void onAvatarClicked(Object item);

    void onButtonClicked(Object item);

    void onAFLongClicked(Object item);
}
