package com.pelmevex.zozo.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.pelmevex.zozo.AppTestBase;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.E1_1_TweetSendActivity;
import com.pelmevex.zozo.activity.E1_TweetActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.TweetDetailActivity;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.Tweet;

import org.json.JSONObject;
import org.junit.Test;

/** The api2 work circle, opened from the discover tab. */
public class WorkCircleTest extends AppTestBase {

    @Test
    public void postReplyAndLikeInTheWorkCircle() throws Exception {
        OtherUser bob = OtherUser.register(server, "13900000701", "Bob");
        long bobs = bob.call("api2/topicpost.php", "type", "post", "message", "bob's news").getJSONObject("data")
                .getLong("tid");
        bob.call("api2/topicpost.php", "type", "reply", "tid", bobs, "message", "noted");
        MainActivity main = loggedIn("13900000700");
        main.findViewById(R.id.tab_func).performClick();
        idle();
        main.findViewById(R.id.func_workcircle).performClick();
        E1_TweetActivity circle = next(E1_TweetActivity.class);
        ListView list = circle.findViewById(R.id.listView);
        waitFor("Bob's post in the circle", () -> list.getAdapter().getCount() == 1);

        shadowOf(circle).clickMenuItem(R.id.action_new);
        Intent write = shadowOf(circle).getNextStartedActivityForResult().intent;
        E1_1_TweetSendActivity send = open(E1_1_TweetSendActivity.class, write);
        ((EditText) send.findViewById(R.id.enter_content)).setText("work news");
        shadowOf(send).clickMenuItem(R.id.submit);
        waitFor("the post to be sent", send::isFinishing);
        shadowOf(circle).receiveResult(write, Activity.RESULT_OK, shadowOf(send).getResultIntent());
        waitFor("the new post in the list", () -> list.getAdapter().getCount() == 2);
        assertTrue(((Tweet.TweetObject) list.getAdapter().getItem(0)).content.contains("work news"));

        // Bob's post's detail, with his reply: Ann replies and likes it.
        Tweet.TweetObject t = (Tweet.TweetObject) list.getAdapter().getItem(1);
        FeedTest.rowView(list, 1).findViewById(R.id.content).performClick();
        Intent show = shadowOf(circle).getNextStartedActivityForResult().intent;
        TweetDetailActivity detail = open(TweetDetailActivity.class, show);
        ListView replies = detail.findViewById(R.id.listView);
        waitFor("Bob's reply in the detail", () -> replies.getAdapter().getCount() == replies.getHeaderViewsCount() + 1);
        ((EditText) detail.findViewById(R.id.enter_content)).setText("first reply");
        detail.findViewById(R.id.enter_send).performClick();
        waitFor("the reply in the detail", () -> replies.getAdapter().getCount() == replies.getHeaderViewsCount() + 2);

        replies.getAdapter().getView(0, null, replies).findViewById(R.id.likeBtn).performClick();
        waitFor("the like to be taken", () -> Login.instance().tweetLikeMgr().queryIsLiked(t.tid));
        JSONObject page = OtherUser.of(server, Login.instance().globalkey, Login.instance().websession)
                .call("api2/topiclist.php", "type", "thread_list", "tid", 0, "pagesize", 20);
        JSONObject row = page.getJSONArray("data").getJSONObject(1);
        assertEquals(2, row.getInt("content"));
        assertEquals(1, row.getInt("likes"));
        JSONObject thread = bob.call("api2/topiclist.php", "type", "thread_detail", "tid", t.tid, "page", 1,
                "pagesize", 20);
        assertEquals("noted", thread.getJSONArray("data").getJSONObject(0).getString("message"));
        assertEquals("first reply", thread.getJSONArray("data").getJSONObject(1).getString("message"));
    }
}
