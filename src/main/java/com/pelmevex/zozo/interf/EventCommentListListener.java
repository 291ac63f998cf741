package com.pelmevex.zozo.interf;

/**
 * Row callbacks of K1_CommentAdapter.
 */
public interface EventCommentListListener {

    void onUserClick(long globalkey);

    void onCommentClick(int index);

    void onCommentPullloadMore();
}
