package com.pelmevex.zozo.interf;

import com.pelmevex.zozo.model.Community.Post;

/**
 * Row callbacks of the post lists (E0_TweetAdapter, L0_TweetAdapter, SpacialTweetAdapter...).
 */
public interface PostListListener {

    void onPullloadMore();

    void onLike(Post post, int position);

    void onComment(Post post);

    void onUserClicked(long globalkey);

    void onRedBagClicked(Post post, int position);

    void onShare(Post post);

    void onDelete(Post post, int position);

    void onPostClicked(Post post);
}
