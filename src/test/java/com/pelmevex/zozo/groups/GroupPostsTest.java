package com.pelmevex.zozo.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.E0_TweetActivity;
import com.pelmevex.zozo.activity.room.C11_1_1_GroupInformationActivity;
import com.pelmevex.zozo.activity.room.C11_TweetSendActivity;
import com.pelmevex.zozo.model.Community.Post;

import org.junit.Test;

/** A group's posts, from the group information screen's grid, and one published there. */
public class GroupPostsTest extends GroupTestBase {

    @Test
    public void theGroupsPostsFromItsInformationScreen() throws Exception {
        long a = server.addUser("13955500001", "secret1", "Ann");
        server.addUser("13955500002", "secret2", "Bob");
        server.addUser("13955500003", "secret3", "Cat");
        OtherUser bob = new OtherUser(server, "13955500002", "secret2");
        long roomid = roomOf(bob, "Bakers", 0, new OtherUser(server, "13955500001", "secret1"));
        assertEquals(1, bob.post("roomdiscu.php", "crediscuz", "roomid", roomid, "content", "bread on friday",
                "mode", 0).getInt("status"));
        // a post outside the group stays out of its list
        OtherUser cat = new OtherUser(server, "13955500003", "secret3");
        assertEquals(1, cat.post("roomdiscu.php", "crediscuz", "content", "my own square post", "gchang", 1,
                "mode", 0).getInt("status"));

        logIn("13955500001", "secret1", a);
        waitFor("the room from the login", () -> msgMgr().queryAChatRoom(roomid) != null);
        C11_1_1_GroupInformationActivity info = groupInfo(roomid);
        GridView grid = info.findViewById(R.id.gridview);
        // notice, files, posts (群动态), album, votes
        grid.getAdapter().getView(2, null, grid).performClick();
        Intent it = startedBy(info, E0_TweetActivity.class);
        assertEquals(2, it.getIntExtra("fetchMode", -1));
        E0_TweetActivity feed = open(E0_TweetActivity.class, it);
        ListView list = feed.findViewById(R.id.listView);
        waitFor("the group's post", () -> rowCount(list) > 0);
        assertEquals(1, rowCount(list));
        assertTrue(((Post) list.getAdapter().getItem(list.getHeaderViewsCount())).content.contains("bread on friday"));

        // a post published from the group's feed lands in the group
        C11_TweetSendActivity send = openPublish(feed);
        ((EditText) send.findViewById(R.id.enter_content)).setText("cakes on saturday");
        shadowOf(send).clickMenuItem(R.id.action_add);
        waitFor("the post to be sent", send::isFinishing);
        shadowOf(feed).receiveResult(new Intent(feed, C11_TweetSendActivity.class), Activity.RESULT_OK,
                shadowOf(send).getResultIntent());
        waitFor("the new post in the group", () -> rowCount(list) == 2);
        assertTrue(((Post) list.getAdapter().getItem(list.getHeaderViewsCount())).content.contains("cakes on saturday"));
    }
}
