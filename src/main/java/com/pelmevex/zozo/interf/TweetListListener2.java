package com.pelmevex.zozo.interf;

import android.view.View;

import com.pelmevex.zozo.model.RoomDynamic;

/**
 * Row callbacks of C1_TweetAdapter (room dynamics).
 */
public interface TweetListListener2 {

    void onTweetClicked(RoomDynamic tweet);

    void onUserClicked(long globalkey);

    void onComment(RoomDynamic tweet, View view);

    void onLike(RoomDynamic tweet);

    void onDelete(RoomDynamic tweet);

    void onPullloadMore();
}
