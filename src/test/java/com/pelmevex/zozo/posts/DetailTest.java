package com.pelmevex.zozo.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.AppTestBase;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.E0_TweetActivity;
import com.pelmevex.zozo.activity.K6_TweetActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.ZanListActivity;
import com.pelmevex.zozo.activity.community.L2_TweetDetailActivity;
import com.pelmevex.zozo.activity.community.L2_TweetVideoDetailActivity;
import com.pelmevex.zozo.activity.community.MessageTweetDetailActivity;
import com.pelmevex.zozo.activity.community.MessageTweetVideoDetailActivity;
import com.pelmevex.zozo.activity.community.NotRoomTweetDetailActivity;
import com.pelmevex.zozo.activity.room.E0_TweetDetailActivity;
import com.pelmevex.zozo.activity.room.TweetRedBagDetailActivity;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.model.Comment2;
import com.pelmevex.zozo.model.Community.Post;
import com.pelmevex.zozo.model.Login;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import zozostub.PayApi;

/**
 * A post's detail (comment, reply, like, pin, delete; a video post's and a red-packet post's detail);
 * the author's like and comment notices, and the post opened from them.
 */
public class DetailTest extends AppTestBase {

    private E0_TweetActivity square(String phone) {
        return openSquare(loggedIn(phone));
    }

    /** A video post's clip and cover, uploaded as the app uploads them; the player's MediaPlayer knows the clip. */
    private static String[] clip(OtherUser who) throws Exception {
        String clip = who.upload("videoup.php", "clip.mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        String cover = who.upload("uproompic.php", "cover.jpg", new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://www.app-server.example/resource/video/" + clip),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        return new String[] {clip, cover};
    }

    /** Taps the detail's player and waits until it plays. */
    private void play(Activity detail) {
        ViewGroup player = detail.findViewById(R.id.videoplayer);
        View play = null;
        for (int i = 0; i < player.getChildCount(); i++) {
            if (player.getChildAt(i) instanceof ImageView && player.getChildAt(i).hasOnClickListeners()) {
                play = player.getChildAt(i);
            }
        }
        play.performClick();
        View button = play;
        waitFor("the video to play", () -> button.getVisibility() == View.GONE);
    }

    private E0_TweetDetailActivity openFirst(E0_TweetActivity feed, long did) {
        ListView list = feed.findViewById(R.id.listView);
        waitFor("the square's posts", () -> rowCount(list) > 0 && FeedTest.row(list, 0).did == did);
        FeedTest.rowView(list, 0).findViewById(R.id.content).performClick();
        return next(E0_TweetDetailActivity.class);
    }

    @Test
    public void commentAndLikeSomeonesPostThenTheAuthorSeesTheNotices() throws Exception {
        OtherUser bob = OtherUser.register(server, "13900000301", "Bob");
        long did = bob.post("comment on me");
        E0_TweetDetailActivity detail = openFirst(square("13900000300"), did);
        ListView comments = detail.findViewById(R.id.listView);

        ((EditText) detail.findViewById(R.id.enter_content)).setText("nice one");
        detail.findViewById(R.id.enter_send).performClick();
        waitFor("the comment to show", () -> comments.getAdapter().getCount() == comments.getHeaderViewsCount() + 1);
        Comment2 c = (Comment2) comments.getAdapter().getItem(comments.getHeaderViewsCount());
        assertTrue(c.content.contains("nice one"));
        assertEquals(Login.instance().globalkey, c.owner.globalkey);

        detail.findViewById(R.id.zanbtn).performClick();
        waitFor("the like to count", () -> "1".equals(((TextView) detail.findViewById(R.id.zannum)).getText().toString()));

        JSONObject xq = bob.call("jxapi/roomdiscuz.php", "type", "disxq", "did", did);
        JSONObject post = xq.getJSONArray("data").getJSONObject(0);
        assertEquals(1, post.getInt("likenum"));
        assertEquals(1, post.getInt("applynum"));

        // Bob's phone: one comment and one like waiting, handed over once.
        JSONObject n = bob.call("jxapi/roomdiscuz.php", "type", "clicklist", "mode", 2);
        JSONArray apply = n.getJSONArray("apply");
        assertEquals(1, apply.length());
        assertEquals("nice one", apply.getJSONObject(0).getString("content"));
        assertEquals(1, n.getJSONArray("click").length());
        JSONObject again = bob.call("jxapi/roomdiscuz.php", "type", "friclicklist", "mode", 1);
        assertEquals(0, again.getJSONArray("apply").length() + again.getJSONArray("click").length());
    }

    @Test
    public void aReplyToSomeonesCommentThenTheReplyIsRemoved() throws Exception {
        OtherUser bob = OtherUser.register(server, "13900000341", "Bob");
        long did = bob.post("reply to me");
        bob.call("jxapi/roomdiscu.php", "type", "applydis", "did", did, "content", "any thoughts?", "roomid", 0);
        E0_TweetDetailActivity detail = openFirst(square("13900000340"), did);
        ListView comments = detail.findViewById(R.id.listView);
        int head = comments.getHeaderViewsCount();
        waitFor("Bob's comment", () -> comments.getAdapter().getCount() == head + 1);

        // tapping Bob's comment makes the input a reply to it
        comments.getAdapter().getView(head, null, comments).findViewById(R.id.content).performClick();
        EditText input = detail.findViewById(R.id.enter_content);
        assertEquals("回复 Bob", input.getHint().toString());
        input.setText("here is one");
        detail.findViewById(R.id.enter_send).performClick();
        waitFor("the reply to show", () -> comments.getAdapter().getCount() == head + 2);
        JSONArray list = bob.call("jxapi/roomdiscuz.php", "type", "applylist", "did", did, "lastid", 0)
                .getJSONArray("data");
        assertEquals("@Bob here is one", list.getJSONObject(0).getString("content"));

        // tapping my own reply offers to remove it
        comments.getAdapter().getView(head, null, comments).findViewById(R.id.content).performClick();
        clickDialog(R.id.ok);
        waitFor("the reply to go", () -> comments.getAdapter().getCount() == head + 1);
        list = bob.call("jxapi/roomdiscuz.php", "type", "applylist", "did", did, "lastid", 0).getJSONArray("data");
        assertEquals(1, list.length());
        assertEquals("any thoughts?", list.getJSONObject(0).getString("content"));
        // the next message is a plain comment again
        input.setText("thanks all");
        detail.findViewById(R.id.enter_send).performClick();
        waitFor("the comment to show", () -> comments.getAdapter().getCount() == head + 2);
        assertEquals("thanks all", bob.call("jxapi/roomdiscuz.php", "type", "applylist", "did", did, "lastid", 0)
                .getJSONArray("data").getJSONObject(0).getString("content"));
    }

    @Test
    public void aCommunitysCreatorPinsAPostFromItsPostsPage() throws Exception {
        OtherUser bob = OtherUser.register(server, "13900000351", "Bob");
        OtherUser me = OtherUser.register(server, "13900000352", "Ann");
        long roomid = me.call("jxapi/community.php", "type", "crecomm", "roomname", "Pinners", "city", 0,
                "avatar", "", "mode", 3, "descr", "pins", "jointype", 0, "allread", 0).getLong("roomid");
        bob.call("jxapi/chatroom.php", "type", "joingroup", "roomid", roomid);
        long did = bob.call("jxapi/roomdiscu.php", "type", "crediscuz", "content", "pin me", "url", "",
                "roomid", roomid, "mode", 0).getJSONObject("data").getLong("did");
        MainActivity main = loggedIn("13900000352", OtherUser.PASSWORD, me.gk);
        waitFor("the community from the login", () -> MsgMgr.instance(main).queryAChatRoom(roomid) != null);

        Activity posts = embeddedPage(openMyCommunity(main), "A");
        ListView list = posts.findViewById(R.id.listView);
        waitFor("the community's post", () -> rowCount(list) > 0 && FeedTest.row(list, 0).did == did);
        FeedTest.rowView(list, 0).findViewById(R.id.content).performClick();
        L2_TweetDetailActivity detail = next(L2_TweetDetailActivity.class);
        titleAction(detail.findViewById(R.id.title_bar), null).performClick();
        idle();
        findText(detail.getWindow().getDecorView(), "置顶").performClick();
        waitFor("the post to be pinned", () -> {
            try {
                JSONArray top = bob.call("jxapi/roomdiscuz.php", "type", "fetchroomtweets", "lastid", 0, "mode", 0,
                        "roomid", roomid).getJSONArray("top");
                return top.length() == 1 && top.getJSONObject(0).getLong("did") == did;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aVideoPostFromAnotherPhoneOpensInTheVideoDetailToPlayCommentAndLike() throws Exception {
        OtherUser bob = OtherUser.register(server, "13900000331", "Bob");
        String[] clip = clip(bob);
        long did = bob.video("watch this", clip[0], clip[1]);

        ListView list = (ListView) square("13900000330").findViewById(R.id.listView);
        waitFor("the square's posts", () -> rowCount(list) > 0 && FeedTest.row(list, 0).did == did);
        FeedTest.rowView(list, 0).findViewById(R.id.content).performClick();
        L2_TweetVideoDetailActivity detail = next(L2_TweetVideoDetailActivity.class);
        assertTrue(((TextView) detail.findViewById(R.id.content)).getText().toString().contains("watch this"));
        play(detail);

        ((EditText) detail.findViewById(R.id.enter_content)).setText("great clip");
        detail.findViewById(R.id.enter_send).performClick();
        ListView comments = detail.findViewById(R.id.listView);
        waitFor("the comment to show", () -> comments.getAdapter().getCount() == comments.getHeaderViewsCount() + 1);
        detail.findViewById(R.id.zanbtn).performClick();
        waitFor("the like to count", () -> "1".equals(((TextView) detail.findViewById(R.id.zannum)).getText().toString()));

        JSONObject post = bob.call("jxapi/roomdiscuz.php", "type", "disxq", "did", did).getJSONArray("data").getJSONObject(0);
        assertEquals(1, post.getInt("likenum"));
        assertEquals("great clip", post.getJSONArray("apply").getJSONObject(0).getString("content"));

        // who liked it
        detail.findViewById(R.id.zantv).performClick();
        ListView likers = next(ZanListActivity.class).findViewById(R.id.listView);
        waitFor("the likers", () -> likers.getAdapter() != null && likers.getAdapter().getCount() == 1);
        assertEquals(Login.instance().globalkey, ((Post) likers.getAdapter().getItem(0)).globalkey);
    }

    @Test
    public void theAuthorDeletesTheirPostFromItsDetail() throws Exception {
        MainActivity main = loggedIn("13900000310");
        OtherUser me = OtherUser.of(server, Login.instance().globalkey, Login.instance().websession);
        long did = me.post("soon gone");
        E0_TweetDetailActivity detail = openFirst(openSquare(main), did);
        View remove = detail.findViewById(R.id.removebtn);
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        clickDialog(R.id.ok);
        waitFor("the detail to close", detail::isFinishing);
        JSONObject xq = me.call("jxapi/roomdiscuz.php", "type", "disxq", "did", did);
        assertEquals(0, xq.getInt("status"));
    }

    @Test
    public void theAuthorDeletesTheirPostFirstThingAndTheCallerHearsOfIt() throws Exception {
        loggedIn("13900000311");
        OtherUser me = OtherUser.of(server, Login.instance().globalkey, Login.instance().websession);
        Post post = new Post();
        post.did = (int) me.post("soon gone");
        post.globalkey = Login.instance().globalkey;
        NotRoomTweetDetailActivity detail = open(NotRoomTweetDetailActivity.class, new Intent()
                .putExtra(NotRoomTweetDetailActivity.EXTRA_TWEET, post).putExtra("type", 1));
        detail.findViewById(R.id.removebtn).performClick();
        clickDialog(R.id.ok);
        waitFor("the detail to close", detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void theAuthorOpensTheNoticesFromTheirFriendsCircleAndRepliesOnThePost() throws Exception {
        OtherUser bob = OtherUser.register(server, "13900000321", "Bob");
        MainActivity main = loggedIn("13900000320");
        OtherUser me = OtherUser.of(server, Login.instance().globalkey, Login.instance().websession);
        long did = me.post("like me");
        bob.call("jxapi/roomdiscu.php", "type", "clicklike", "did", did, "cid", 1, "roomid", 0);
        bob.call("jxapi/roomdiscu.php", "type", "applydis", "did", did, "content", "lovely", "roomid", 0);

        main.findViewById(R.id.tab_func).performClick();
        idle();
        main.findViewById(R.id.dream).performClick();
        E0_TweetActivity feed = next(E0_TweetActivity.class);
        View bar = feed.findViewById(R.id.messageli);
        waitFor("the notice bar", () -> bar.getVisibility() == View.VISIBLE);
        assertEquals("您有2条消息", ((TextView) feed.findViewById(R.id.messge)).getText().toString());
        bar.performClick();
        ZanListActivity notices = next(ZanListActivity.class);
        ListView list = notices.findViewById(R.id.listView);
        waitFor("the notices", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, bar.getVisibility());

        // the comment's notice opens my post, where I answer Bob
        View notice = list.getAdapter().getView(0, null, list);
        assertEquals("Bob评论了你", ((TextView) notice.findViewById(R.id.content)).getText().toString());
        notice.performClick();
        MessageTweetDetailActivity detail = next(MessageTweetDetailActivity.class);
        ListView comments = detail.findViewById(R.id.listView);
        waitFor("my post and Bob's comment", () -> comments.getAdapter() != null
                && comments.getAdapter().getCount() == comments.getHeaderViewsCount() + 1);
        assertTrue(((TextView) detail.findViewById(R.id.content)).getText().toString().contains("like me"));
        comments.getAdapter().getView(comments.getHeaderViewsCount(), null, comments).findViewById(R.id.content)
                .performClick();
        ((EditText) detail.findViewById(R.id.enter_content)).setText("thanks");
        detail.findViewById(R.id.enter_send).performClick();
        waitFor("the reply to show", () -> comments.getAdapter().getCount() == comments.getHeaderViewsCount() + 2);
        JSONArray replies = bob.call("jxapi/roomdiscuz.php", "type", "applylist", "did", did, "lastid", 0)
                .getJSONArray("data");
        assertEquals("@Bob thanks", replies.getJSONObject(0).getString("content"));
        // the next message is a plain comment again
        ((EditText) detail.findViewById(R.id.enter_content)).setText("thanks all");
        detail.findViewById(R.id.enter_send).performClick();
        waitFor("the comment to show", () -> comments.getAdapter().getCount() == comments.getHeaderViewsCount() + 3);
        assertEquals("thanks all", bob.call("jxapi/roomdiscuz.php", "type", "applylist", "did", did, "lastid", 0)
                .getJSONArray("data").getJSONObject(0).getString("content"));
    }

    /** My video post (sent from another phone of mine): Bob's like shows in the notices, which open its video detail. */
    @Test
    public void aNoticeOnMyVideoPostOpensItsVideoDetail() throws Exception {
        OtherUser bob = OtherUser.register(server, "13900000371", "Bob");
        MainActivity main = loggedIn("13900000370");
        OtherUser me = OtherUser.of(server, Login.instance().globalkey, Login.instance().websession);
        String[] clip = clip(me);
        long did = me.video("my clip", clip[0], clip[1]);
        bob.call("jxapi/roomdiscu.php", "type", "clicklike", "did", did, "cid", 1, "roomid", 0);

        main.findViewById(R.id.tab_func).performClick();
        idle();
        main.findViewById(R.id.dream).performClick();
        E0_TweetActivity feed = next(E0_TweetActivity.class);
        View bar = feed.findViewById(R.id.messageli);
        waitFor("the notice bar", () -> bar.getVisibility() == View.VISIBLE);
        bar.performClick();
        ListView list = next(ZanListActivity.class).findViewById(R.id.listView);
        waitFor("Bob's like", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View notice = list.getAdapter().getView(0, null, list);
        assertEquals("Bob赞了你", ((TextView) notice.findViewById(R.id.content)).getText().toString());
        notice.performClick();
        MessageTweetVideoDetailActivity detail = next(MessageTweetVideoDetailActivity.class);
        waitFor("my post", () -> detail.findViewById(R.id.content) != null
                && ((TextView) detail.findViewById(R.id.content)).getText().toString().contains("my clip"));
        assertEquals("1", ((TextView) detail.findViewById(R.id.zannum)).getText().toString());
        play(detail);
    }

    /** A post with a red packet, from the discover tab's platform feed to its own detail, commented there. */
    @Test
    public void aPostWithARedPacketOpensFromThePlatformFeedAndIsCommented() throws Exception {
        OtherUser bob = OtherUser.register(server, "13900000361", "Bob");
        PayApi.deposit(server, bob.gk, 5);
        PayApi.setPayPassword(server, bob.gk, "123456");
        bob.redbagPost("lucky post", "2", "123456");
        MainActivity main = loggedIn("13900000360");
        main.findViewById(R.id.tab_func).performClick();
        idle();
        main.findViewById(R.id.func_tweet).performClick();
        ListView list = (ListView) next(K6_TweetActivity.class).findViewById(R.id.listView);
        waitFor("the post with its packet", () -> rowCount(list) > 0 && FeedTest.row(list, 0).mode == 5);
        long did = FeedTest.row(list, 0).did;
        FeedTest.rowView(list, 0).findViewById(R.id.content).performClick();
        TweetRedBagDetailActivity detail = next(TweetRedBagDetailActivity.class);
        assertTrue(((TextView) detail.findViewById(R.id.content)).getText().toString().contains("lucky post"));

        ((EditText) detail.findViewById(R.id.enter_content)).setText("thank you");
        detail.findViewById(R.id.enter_send).performClick();
        ListView comments = detail.findViewById(R.id.listView);
        waitFor("the comment to show", () -> comments.getAdapter().getCount() == comments.getHeaderViewsCount() + 1);
        JSONArray got = bob.call("jxapi/roomdiscuz.php", "type", "applylist", "did", did, "lastid", 0)
                .getJSONArray("data");
        assertEquals("thank you", got.getJSONObject(0).getString("content"));
    }
}
