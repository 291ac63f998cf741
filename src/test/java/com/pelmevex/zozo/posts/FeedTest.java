package com.pelmevex.zozo.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.A2_LoginActivity;
import com.pelmevex.zozo.activity.E0_TweetActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.db.entity.TContact;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.model.Community.Post;
import com.pelmevex.zozo.model.Login;

import org.json.JSONObject;
import org.junit.Test;

/** Job 57: the feeds (square, friends), paging, likes and deleting one's own post. */
public class FeedTest extends PostsTestBase {

    static MainActivity loggedIn(PostsTestBase t, String phone) {
        long gk = server.addUser(phone, "secret1", "Ann");
        logIn(t.open(A2_LoginActivity.class), phone, "secret1");
        MainActivity main = t.next(MainActivity.class);
        waitFor("the chat channel to log in", () -> server.isOnline(gk));
        return main;
    }

    /** The feed's posts as the list shows them (header rows skipped). */
    static Post row(ListView list, int i) {
        ListAdapter a = list.getAdapter();
        return (Post) a.getItem(i + list.getHeaderViewsCount());
    }

    static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    static View rowView(ListView list, int i) {
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    @Test
    public void squareShowsOthersPostsAndLikesThem() throws Exception {
        OtherUser bob = OtherUser.register(server, "13900000101", "Bob");
        long did = bob.post("hello square");
        MainActivity main = loggedIn(this, "13900000100");

        main.findViewById(R.id.tab_func).performClick();
        idle();
        main.findViewById(R.id.kzgc).performClick();
        E0_TweetActivity feed = next(E0_TweetActivity.class);
        ListView list = (ListView) feed.findViewById(R.id.listView);
        // The stub lives for the whole class: the newest post of the square is Bob's.
        waitFor("the square's posts", () -> rows(list) > 0);
        assertEquals(did, row(list, 0).did);
        assertTrue(row(list, 0).content.contains("hello square"));

        View r = rowView(list, 0);
        assertEquals("Bob", ((TextView) r.findViewById(R.id.name)).getText().toString());
        r.findViewById(R.id.toolbar_zan).performClick();
        waitFor("the like to be taken", () -> row(list, 0).cid == 1);
        assertEquals(1, row(list, 0).likenum);
        JSONObject xq = bob.call("jxapi/roomdiscuz.php", "type", "clickxqlist", "did", did);
        assertEquals("Ann", xq.getJSONArray("data").getJSONObject(0).getString("name"));
    }

    @Test
    public void friendsCircleShowsFriendsAndMineButNotStrangers() throws Exception {
        OtherUser bob = OtherUser.register(server, "13900000111", "Bob");
        OtherUser eve = OtherUser.register(server, "13900000112", "Eve");
        MainActivity main = loggedIn(this, "13900000110");
        OtherUser ann = OtherUser.of(server, Login.instance().globalkey, Login.instance().websession);
        bob.befriend(ann);
        // Bob is in Ann's contacts on her phone, as the contacts' add-friend flow leaves him.
        TContact c = new TContact();
        c.setGlobalkey(bob.gk);
        c.setName("Bob");
        c.setCtype((short) 2);
        c.setGtype((short) 1);
        MsgMgr.instance(main).cache_update_contact(c);
        long fromBob = bob.post("from a friend");
        eve.post("from a stranger");
        long mine = ann.post("my own");

        main.findViewById(R.id.tab_func).performClick();
        idle();
        main.findViewById(R.id.dream).performClick();
        E0_TweetActivity feed = next(E0_TweetActivity.class);
        ListView list = (ListView) feed.findViewById(R.id.listView);
        assertEquals(1, list.getHeaderViewsCount());
        waitFor("the friends' posts", () -> rows(list) == 2);
        assertEquals(mine, row(list, 0).did);
        assertEquals(fromBob, row(list, 1).did);
    }

    @Test
    public void squarePagesByTwentyWhenTheLastRowShows() throws Exception {
        OtherUser bob = OtherUser.register(server, "13900000121", "Bob");
        for (int i = 1; i <= 25; i++) {
            bob.post("paged post " + i);
        }
        MainActivity main = loggedIn(this, "13900000120");
        main.findViewById(R.id.tab_func).performClick();
        idle();
        main.findViewById(R.id.kzgc).performClick();
        E0_TweetActivity feed = next(E0_TweetActivity.class);
        ListView list = (ListView) feed.findViewById(R.id.listView);
        waitFor("the first page", () -> rows(list) == 20);
        assertTrue(row(list, 0).content.contains("paged post 25"));
        assertTrue(row(list, 19).content.contains("paged post 6"));
        rowView(list, 19);
        waitFor("the second page", () -> rows(list) > 20);
        assertTrue(row(list, 24).content.contains("paged post 1"));
    }
}
