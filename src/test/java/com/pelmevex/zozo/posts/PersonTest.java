package com.pelmevex.zozo.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.pelmevex.zozo.AppTestBase;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.E0_TweetActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.MyTweetActivity;
import com.pelmevex.zozo.activity.ReportIllegalActivity;
import com.pelmevex.zozo.activity.community.L2_TweetDetailActivity;
import com.pelmevex.zozo.activity.util.F_StrangerViewActivity;
import com.pelmevex.zozo.model.Comment2;

import org.json.JSONObject;
import org.junit.Test;

/** One person's posts and the L2 detail (comment, report) from a stranger's page. */
public class PersonTest extends AppTestBase {

    @Test
    public void aStrangersPostsThenCommentAndReportOne() throws Exception {
        OtherUser bob = OtherUser.register(server, "13900000801", "Bob");
        long first = bob.post("bob one");
        long second = bob.post("bob two");
        MainActivity main = loggedIn("13900000800");
        E0_TweetActivity feed = openSquare(main);
        ListView square = feed.findViewById(R.id.listView);
        waitFor("the square", () -> rowCount(square) > 0 && FeedTest.row(square, 0).did == second);
        FeedTest.rowView(square, 0).findViewById(R.id.avatar).performClick();
        F_StrangerViewActivity page = next(F_StrangerViewActivity.class);
        page.findViewById(R.id.gallery).performClick();
        MyTweetActivity posts = next(MyTweetActivity.class);
        ListView list = posts.findViewById(R.id.listView);
        waitFor("Bob's posts", () -> rowCount(list) == 2);
        assertEquals(first, FeedTest.row(list, 1).did);

        FeedTest.rowView(list, 1).findViewById(R.id.content).performClick();
        L2_TweetDetailActivity detail = next(L2_TweetDetailActivity.class);
        ListView comments = detail.findViewById(R.id.listView);
        ((EditText) detail.findViewById(R.id.enter_content)).setText("hello bob");
        detail.findViewById(R.id.enter_send).performClick();
        waitFor("the comment", () -> comments.getAdapter().getCount() > comments.getHeaderViewsCount());
        assertTrue(((Comment2) comments.getAdapter().getItem(comments.getHeaderViewsCount())).content.contains("hello bob"));

        titleAction(detail.findViewById(R.id.title_bar), null).performClick();
        idle();
        findText(detail.getWindow().getDecorView(), "举报").performClick();
        ReportIllegalActivity report = next(ReportIllegalActivity.class);
        RadioGroup reasons = report.findViewById(R.id.reasonGroup);
        reasons.getChildAt(0).performClick();
        report.findViewById(R.id.submitButton).performClick();
        waitFor("the report to be taken", report::isFinishing);
        JSONObject xq = bob.call("jxapi/roomdiscuz.php", "type", "disxq", "did", first);
        assertEquals(1, xq.getJSONArray("data").getJSONObject(0).getInt("applynum"));
    }
}
