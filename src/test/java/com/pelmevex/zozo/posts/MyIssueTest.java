package com.pelmevex.zozo.posts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.AppTestBase;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.businesspeople.MyissueActivity;
import com.pelmevex.zozo.activity.community.L2_TweetDetailActivity;
import com.pelmevex.zozo.fragment.MySpacialFragment;
import com.pelmevex.zozo.fragment.MyTweetFragment;
import com.pelmevex.zozo.fragment.MyTweetSmallFragment;
import com.pelmevex.zozo.model.Login;

import org.junit.Test;

/** My posts (a like from a post's detail kept on the way back) and my columns (Me tab); who follows my columns. */
public class MyIssueTest extends AppTestBase {

    @Test
    public void myPostsAndMyColumnsWithTheirFollowers() throws Exception {
        OtherUser bob = OtherUser.register(server, "13900000501", "Bob");
        MainActivity main = loggedIn("13900000500");
        OtherUser me = OtherUser.of(server, Login.instance().globalkey, Login.instance().websession);
        long post = me.post("a plain post");
        long column = me.column("My column", "a long article");
        bob.post("not mine");
        bob.call("jxapi/roomdiscu.php", "type", "followcolumn", "friendgk", me.gk, "mode", 1);
        bob.call("jxapi/roomdiscu.php", "type", "applydis", "did", column, "content", "well written", "roomid", 0);

        main.findViewById(R.id.tab_me).performClick();
        idle();
        main.findViewById(R.id.community).performClick();
        MyissueActivity issue = next(MyissueActivity.class);

        MyTweetFragment posts = fragment(issue.getSupportFragmentManager(), MyTweetFragment.class);
        ListView list = posts.getView().findViewById(R.id.listView);
        // The posts page keeps plain and video posts; the columns have their own page.
        waitFor("my posts", () -> rowCount(list) == 1);
        assertEquals(post, FeedTest.row(list, 0).did);
        // a like given in the post's detail shows on the page on the way back
        assertEquals(0, FeedTest.row(list, 0).likenum);
        FeedTest.rowView(list, 0).findViewById(R.id.content).performClick();
        Intent asked = shadowOf(issue).getNextStartedActivityForResult().intent;
        L2_TweetDetailActivity detail = next(L2_TweetDetailActivity.class);
        detail.findViewById(R.id.zanbtn).performClick();
        waitFor("the like to count", () -> "1".equals(((TextView) detail.findViewById(R.id.zannum)).getText().toString()));
        detail.onBackPressed(); // closes the input panel
        detail.onBackPressed();
        shadowOf(issue).receiveResult(asked, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitFor("the like counted on my posts page", () -> FeedTest.row(list, 0).likenum == 1);

        issue.findViewById(R.id.tab2).performClick();
        idle();
        MySpacialFragment columns = fragment(issue.getSupportFragmentManager(), MySpacialFragment.class);
        TextView comments = columns.getView().findViewById(R.id.apply);
        waitFor("my columns' counts", () -> "1".equals(comments.getText().toString()));
        // 关注我的 counts Bob, who follows me; 我关注的 counts nobody
        assertEquals("1", ((TextView) columns.getView().findViewById(R.id.du)).getText().toString());
        assertEquals("0", ((TextView) columns.getView().findViewById(R.id.comment)).getText().toString());
        MyTweetSmallFragment mine = fragment(columns.getChildFragmentManager(), MyTweetSmallFragment.class);
        ListView colList = mine.getView().findViewById(R.id.listView);
        waitFor("my column articles", () -> rowCount(colList) == 1);
        assertEquals(column, FeedTest.row(colList, 0).did);
    }
}
