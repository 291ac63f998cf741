package com.pelmevex.zozo.interf;

import android.view.View;

import com.pelmevex.zozo.model.Tweet.TweetObject;

/**
 * Row callbacks of E1_TweetAdapter.
 */
public interface TweetListListener {

    void onTweetClicked(TweetObject tweet);

    void onUserClicked(long globalkey);

    void onComment(TweetObject tweet, View view);

    void onLike(TweetObject tweet);

    void onDelete(TweetObject tweet);

    void onPullloadMore();
}
