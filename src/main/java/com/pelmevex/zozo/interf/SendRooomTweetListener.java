package com.pelmevex.zozo.interf;

import com.pelmevex.zozo.model.Community.Post;

/**
 * Asked to send a post (L0_CommunityActivity).
 */
public interface SendRooomTweetListener {

    void sendTweetClicked(Post post);
}
