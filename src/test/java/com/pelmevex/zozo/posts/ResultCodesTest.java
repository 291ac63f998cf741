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
import com.pelmevex.zozo.fragment.MyTweetFragment;
import com.pelmevex.zozo.model.Login;

import org.junit.Test;

/** The result of a post's detail reaches the posts page that opened it. */
public class ResultCodesTest extends AppTestBase {

    /** Job 62: a post of mine liked in its detail shows the like on my posts page on the way back. */
    @Test
    public void myPostsPageTakesBackItsDetailsChange() throws Exception {
        MainActivity main = loggedIn("13900000900");
        OtherUser.of(server, Login.instance().globalkey, Login.instance().websession).post("count my likes");
        main.findViewById(R.id.tab_me).performClick();
        idle();
        main.findViewById(R.id.community).performClick();
        MyissueActivity issue = next(MyissueActivity.class);
        ListView list = (ListView) fragment(issue.getSupportFragmentManager(), MyTweetFragment.class)
                .getView().findViewById(R.id.listView);
        waitFor("my post", () -> rowCount(list) == 1);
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
    }
}
