package com.pelmevex.zozo.interf;

import com.pelmevex.zozo.model.Community.RoomFocus;

/**
 * Row callbacks of K2_TweetAdapter.
 */
public interface CommonTweetListListener {

    void onUserClicked(long globalkey);

    void onPostClicked(RoomFocus post);

    void onClickFunc1(RoomFocus post);

    void onPullloadMore();
}
