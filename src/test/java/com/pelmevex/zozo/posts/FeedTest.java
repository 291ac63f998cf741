package com.pelmevex.zozo.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.AppTestBase;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.E0_TweetActivity;
import com.pelmevex.zozo.activity.K6_TweetActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.model.Community.Post;
import com.pelmevex.zozo.model.Login;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import zozostub.VipSeed;

/** The feeds (square, friends, the platform's), paging, pull to refresh, likes, moderation. */
public class FeedTest extends AppTestBase {

    /** The feed's posts as the list shows them (header rows skipped). */
    static Post row(ListView list, int i) {
        ListAdapter a = list.getAdapter();
        return (Post) a.getItem(i + list.getHeaderViewsCount());
    }

    static View rowView(ListView list, int i) {
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    @Test
    public void squareShowsOthersPostsAndLikesThem() throws Exception {
        OtherUser bob = OtherUser.register(server, "13900000101", "Bob");
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -30);
        bob.call("jxapi/member.php", "type", "updateuser", "birth", born.getTimeInMillis() / 1000);
        VipSeed.give(server, bob.gk, 1, 30);
        long did = bob.post("hello square");
        MainActivity main = loggedIn("13900000100");

        E0_TweetActivity feed = openSquare(main);
        ListView list = feed.findViewById(R.id.listView);
        // The stub lives for the whole class: the newest post of the square is Bob's.
        waitFor("the square's posts", () -> rowCount(list) > 0);
        assertEquals(did, row(list, 0).did);
        assertTrue(row(list, 0).content.contains("hello square"));

        View r = rowView(list, 0);
        assertEquals("Bob", ((TextView) r.findViewById(R.id.name)).getText().toString());
        // the author's VIP badge and age come from his wallet and profile
        assertEquals(View.VISIBLE, r.findViewById(R.id.renzhen).getVisibility());
        assertEquals("♂ 30", ((TextView) r.findViewById(R.id.sex)).getText().toString());
        r.findViewById(R.id.toolbar_zan).performClick();
        waitFor("the like to be taken", () -> row(list, 0).cid == 1);
        assertEquals(1, row(list, 0).likenum);
        JSONObject xq = bob.call("jxapi/roomdiscuz.php", "type", "clickxqlist", "did", did);
        assertEquals("Ann", xq.getJSONArray("data").getJSONObject(0).getString("name"));
        // Bob removes the post, so taking the like back fails and the like stays shown
        bob.call("jxapi/roomdiscu.php", "type", "deldiscuz", "did", did);
        rowView(list, 0).findViewById(R.id.toolbar_zan).performClick();
        waitFor("the failure", () -> feed.getString(R.string.tweet_like_failed).equals(latestToast()));
        assertEquals(1, row(list, 0).cid);
        assertEquals(1, row(list, 0).likenum);
    }

    @Test
    public void friendsCircleShowsFriendsAndMineButNotStrangers() throws Exception {
        OtherUser bob = OtherUser.register(server, "13900000111", "Bob");
        OtherUser eve = OtherUser.register(server, "13900000112", "Eve");
        OtherUser ann = OtherUser.register(server, "13900000110", "Ann");
        bob.befriend(ann);
        MainActivity main = loggedIn("13900000110", OtherUser.PASSWORD, ann.gk);
        ann = OtherUser.of(server, Login.instance().globalkey, Login.instance().websession);
        // The app takes its friends from the server after logging in (getgf).
        waitFor("Bob among Ann's friends", () -> MsgMgr.instance(main).queryAContact(bob.gk) != null
                && MsgMgr.instance(main).queryAContact(bob.gk).getRealCType() == 2);
        long fromBob = bob.post("from a friend");
        eve.post("from a stranger");
        long mine = ann.post("my own");

        main.findViewById(R.id.tab_func).performClick();
        idle();
        main.findViewById(R.id.dream).performClick();
        E0_TweetActivity feed = next(E0_TweetActivity.class);
        ListView list = feed.findViewById(R.id.listView);
        assertEquals(1, list.getHeaderViewsCount());
        waitFor("the friends' posts", () -> rowCount(list) == 2);
        assertEquals(mine, row(list, 0).did);
        assertEquals(fromBob, row(list, 1).did);

        // a friend's post offers no delete; my own does, and goes
        assertEquals(View.GONE, rowView(list, 1).findViewById(R.id.removebtn).getVisibility());
        rowView(list, 0).findViewById(R.id.removebtn).performClick();
        clickDialog(R.id.ok);
        waitFor("my post deleted", () -> rowCount(list) == 1 && row(list, 0).did == fromBob);
    }

    /** The service's own account (globalkey below 10000) is offered the delete link on another's post. */
    @Test
    public void theServiceAccountSeesTheDeleteLinkOnAnothersPost() throws Exception {
        OtherUser bob = OtherUser.register(server, "13900000161", "Bob");
        long did = bob.post("for the admin");
        long admin = server.addServiceUser(9161, "13900000160", "secret1", "Admin");
        E0_TweetActivity feed = openSquare(loggedIn("13900000160", "secret1", admin));
        ListView list = feed.findViewById(R.id.listView);
        waitFor("Bob's post", () -> rowCount(list) > 0 && row(list, 0).did == did);
        assertEquals(View.VISIBLE, rowView(list, 0).findViewById(R.id.remove).getVisibility());
    }

    /** The feed opened as one user's posts (mode 3) or as my own (mode 4) shows only that author's. */
    @Test
    public void hisPostsAndMyPostsShowOnlyTheirAuthor() throws Exception {
        OtherUser bob = OtherUser.register(server, "13900000163", "Bob");
        MainActivity main = loggedIn("13900000162");
        OtherUser ann = OtherUser.of(server, Login.instance().globalkey, Login.instance().websession);
        long fromBob = bob.post("Bob's own");
        long mine = ann.post("Ann's own");

        ListView his = open(E0_TweetActivity.class, new Intent(main, E0_TweetActivity.class)
                .putExtra("fetchMode", 3).putExtra("globalkey", bob.gk)).findViewById(R.id.listView);
        waitFor("Bob's posts", () -> rowCount(his) == 1);
        assertEquals(fromBob, row(his, 0).did);
        ListView my = open(E0_TweetActivity.class, new Intent(main, E0_TweetActivity.class)
                .putExtra("fetchMode", 4)).findViewById(R.id.listView);
        waitFor("my posts", () -> rowCount(my) == 1);
        assertEquals(mine, row(my, 0).did);
    }

    /** K6_TweetActivity (discover tab): the platform's posts; arriving in a new city offers a post. */
    @Test
    public void arrivingInAnotherCityPostsTheMoveOnThePlatformFeed() throws Exception {
        OtherUser bob = OtherUser.register(server, "13900000141", "Bob");
        long did = bob.post("platform hello");
        MainActivity main = loggedIn("13900000140");
        main.findViewById(R.id.tab_func).performClick();
        idle();
        main.findViewById(R.id.func_tweet).performClick();
        K6_TweetActivity first = next(K6_TweetActivity.class);
        fix("", "杭州市", 30.2741, 120.1551);
        ListView firstList = first.findViewById(R.id.listView);
        waitFor("the platform's posts", () -> rowCount(firstList) > 0 && row(firstList, 0).did == did);
        first.finish();
        // a like on my post: the feed shows its notice bar
        long mine = OtherUser.of(server, Login.instance().globalkey, Login.instance().websession).post("mine");
        bob.call("jxapi/roomdiscu.php", "type", "clicklike", "did", mine, "cid", 1, "roomid", 0);

        main.findViewById(R.id.func_tweet).performClick();
        K6_TweetActivity feed = next(K6_TweetActivity.class);
        ListView list = feed.findViewById(R.id.listView);
        waitFor("the feed's first load", () -> rowCount(list) > 0);
        waitFor("the notice bar", () -> feed.findViewById(R.id.messageli).getVisibility() == View.VISIBLE);
        fix("", "上海市", 31.2304, 121.4737);
        clickDialog(R.id.ok);
        waitFor("the move on the feed", () -> rowCount(list) > 0 && row(list, 0).mode == 4);
        assertTrue(row(list, 0).content.contains("杭州市-上海市-"));
        assertEquals(Login.instance().globalkey, row(list, 0).globalkey);
        JSONArray near = bob.call("jxapi/lbsz.php", "type", "nearbyperson", "latitude", 31.2304,
                "longitude", 121.4737, "page", 1).getJSONArray("data");
        boolean placed = false;
        for (int i = 0; i < near.length(); i++) {
            placed |= near.getJSONObject(i).getLong("globalkey") == Login.instance().globalkey;
        }
        assertTrue(placed);
    }

    @Test
    public void squarePagesByTwentyWhenTheLastRowShows() throws Exception {
        OtherUser bob = OtherUser.register(server, "13900000121", "Bob");
        for (int i = 1; i <= 25; i++) {
            bob.post("paged post " + i);
        }
        MainActivity main = loggedIn("13900000120");
        E0_TweetActivity feed = openSquare(main);
        ListView list = feed.findViewById(R.id.listView);
        waitFor("the first page", () -> rowCount(list) == 20);
        assertTrue(row(list, 0).content.contains("paged post 25"));
        assertTrue(row(list, 19).content.contains("paged post 6"));
        rowView(list, 19);
        waitFor("the second page", () -> rowCount(list) > 20);
        assertTrue(row(list, 24).content.contains("paged post 1"));
    }

    @Test
    public void pullingTheSquareDownShowsWhatCameSince() throws Exception {
        OtherUser bob = OtherUser.register(server, "13900000151", "Bob");
        long first = bob.post("before the pull");
        MainActivity main = loggedIn("13900000150");
        E0_TweetActivity feed = openSquare(main);
        ListView list = feed.findViewById(R.id.listView);
        waitFor("the square", () -> rowCount(list) > 0 && row(list, 0).did == first);
        long since = bob.post("after the pull");
        SwipeRefreshLayout pull = feed.findViewById(R.id.swipeRefreshLayout);
        // the user drags the list down and lets go
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 900; y += 30) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, 10 + y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 910, 0));
        assertTrue(pull.isRefreshing());
        // the layout calls its listener from the spinner view's onAnimationEnd, which Robolectric never calls
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        waitFor("the new post on top", () -> rowCount(list) > 1 && row(list, 0).did == since);
    }

    @Test
    public void aModeratorRefusesAPostFromTheSquare() throws Exception {
        OtherUser bob = OtherUser.register(server, "13900000131", "Bob");
        long passed = bob.post("already passed");
        long did = bob.post("please review me");
        long gk = server.addUser("13900000130", "secret1", "Mod");
        server.setRole(gk, 2);
        MainActivity main = loggedIn("13900000130", "secret1", gk);
        OtherUser.of(server, gk, Login.instance().websession)
                .call("jxapi/roomdiscu.php", "type", "tweetshenhe", "did", passed, "mode", 1);
        E0_TweetActivity feed = openSquare(main);
        ListView list = feed.findViewById(R.id.listView);
        waitFor("the square", () -> rowCount(list) > 0);

        View bar = feed.getSupportActionBar().getCustomView();
        assertEquals("功能", ((TextView) bar.findViewById(R.id.titlebar_righttext)).getText().toString());
        bar.findViewById(R.id.rl_titlebar_righttext).performClick();
        idle();
        findText(feed.getWindow().getDecorView(), "开始审核").performClick();
        // The review list has the new post first and not the one already passed.
        waitFor("the posts under review", () -> rowCount(list) > 0 && row(list, 0).did == did
                && (rowCount(list) == 1 || row(list, 1).did != passed));
        rowView(list, 0).findViewById(R.id.toolbar_zan).performClick();
        idle();
        findText(feed.getWindow().getDecorView(), "不通过").performClick();
        waitFor("the refused post to leave the list", () -> rowCount(list) == 0 || row(list, 0).did != did);
        JSONObject square = bob.call("jxapi/roomdiscuz.php", "type", "fetchtweetsnew", "mode", 0, "lastid", 0,
                "roomid", 0);
        for (int i = 0; i < square.getJSONArray("data").length(); i++) {
            assertTrue(square.getJSONArray("data").getJSONObject(i).getLong("did") != did);
        }
    }
}
