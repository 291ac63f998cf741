package com.pelmevex.zozo.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.pelmevex.zozo.AppTestBase;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.E0_TweetActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.ReportIllegalActivity;
import com.pelmevex.zozo.activity.WhoSpacialActivity;
import com.pelmevex.zozo.activity.businesspeople.MyissueActivity;
import com.pelmevex.zozo.activity.community.SpacialActivity;
import com.pelmevex.zozo.fragment.AtentionMeFragment;
import com.pelmevex.zozo.fragment.MySpacialFragment;
import com.pelmevex.zozo.fragment.SpacialMeAtentionFragment;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.Setting.Checkin;
import com.pelmevex.zozo.view.TitleBar;

import org.json.JSONObject;
import org.junit.Test;

/** Reading and commenting on a column; the columnists' followers. */
public class ColumnTest extends AppTestBase {

    @Test
    public void aColumnOnTheSquareOpensAndTakesAComment() throws Exception {
        OtherUser bob = OtherUser.register(server, "13900000601", "Bob");
        long did = bob.column("Bob writes", "a long article");
        MainActivity main = loggedIn("13900000600");
        E0_TweetActivity feed = openSquare(main);
        ListView list = feed.findViewById(R.id.listView);
        waitFor("the column on the square", () -> rowCount(list) > 0 && FeedTest.row(list, 0).did == did);
        FeedTest.rowView(list, 0).findViewById(R.id.content).performClick();
        SpacialActivity column = next(SpacialActivity.class);
        // the web view's column page, through the proxy as the web view loads it
        String url = shadowOf((WebView) column.findViewById(R.id.webview)).getLastLoadedUrl();
        String page;
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            page = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
        assertTrue(page.contains("Bob writes") && page.contains("a long article"));

        ((EditText) column.findViewById(R.id.enter_content)).setText("good read");
        column.findViewById(R.id.enter_send).performClick();
        waitFor("the comment to be taken", () -> ((EditText) column.findViewById(R.id.enter_content)).length() == 0);
        JSONObject comments = bob.call("jxapi/roomdiscuz.php", "type", "applylist", "did", did, "lastid", 0);
        assertEquals("good read", comments.getJSONArray("data").getJSONObject(0).getString("content"));
        assertEquals(Login.instance().globalkey, comments.getJSONArray("data").getJSONObject(0).getLong("globalkey"));

        // the title bar's menu: another's column offers only the report
        ViewGroup bar = column.findViewById(R.id.title_bar);
        View menuButton = null;
        for (View v : bar.getTouchables()) {
            if (v.getTag() instanceof TitleBar.Action) menuButton = v;
        }
        menuButton.performClick();
        View menu = shadowOf(app()).getLatestPopupWindow().getContentView();
        assertEquals(View.GONE, menu.findViewById(R.id.ly_item1).getVisibility());
        menu.findViewById(R.id.ly_item2).performClick();
        // the report names the column
        assertEquals(did, next(ReportIllegalActivity.class).getIntent().getIntExtra("postid", 0));
    }

    @Test
    public void whoFollowsMeAndWhomIFollow() throws Exception {
        OtherUser bob = OtherUser.register(server, "13900000611", "Bob");
        OtherUser carol = OtherUser.register(server, "13900000612", "Carol");
        MainActivity main = loggedIn("13900000610");
        OtherUser me = OtherUser.of(server, Login.instance().globalkey, Login.instance().websession);
        bob.call("jxapi/roomdiscu.php", "type", "followcolumn", "friendgk", me.gk, "mode", 1);
        me.call("jxapi/roomdiscu.php", "type", "followcolumn", "friendgk", carol.gk, "mode", 1);
        long bobsColumn = bob.column("Bob writes", "a long article");

        main.findViewById(R.id.tab_me).performClick();
        idle();
        main.findViewById(R.id.community).performClick();
        MyissueActivity issue = next(MyissueActivity.class);
        issue.findViewById(R.id.tab2).performClick();
        idle();
        MySpacialFragment columns = fragment(issue.getSupportFragmentManager(), MySpacialFragment.class);
        columns.getView().findViewById(R.id.dinyueli).performClick();
        idle();
        AtentionMeFragment followers = fragment(columns.getChildFragmentManager(), AtentionMeFragment.class);
        ListView fl = followers.getView().findViewById(R.id.listView);
        waitFor("my followers", () -> fl.getAdapter().getCount() == 1);
        assertEquals(bob.gk, ((Checkin) fl.getAdapter().getItem(0)).globalkey);
        // a follower's row opens that follower's columns
        fl.getAdapter().getView(0, null, fl).performClick();
        WhoSpacialActivity bobs = next(WhoSpacialActivity.class);
        ListView bl = bobs.findViewById(R.id.listView);
        waitFor("Bob's columns", () -> rowCount(bl) == 1 && FeedTest.row(bl, 0).did == bobsColumn);

        columns.getView().findViewById(R.id.mydingyue).performClick();
        idle();
        SpacialMeAtentionFragment followed = fragment(columns.getChildFragmentManager(),
                SpacialMeAtentionFragment.class);
        ListView fd = followed.getView().findViewById(R.id.listView);
        waitFor("whom I follow", () -> fd.getAdapter().getCount() == 1);
        assertEquals(carol.gk, ((Checkin) fd.getAdapter().getItem(0)).globalkey);

        // unfollow Carol from the row's menu
        fd.getAdapter().getView(0, null, fd).findViewById(R.id.share).performClick();
        idle();
        findText(issue.getWindow().getDecorView(), "取消关注").performClick();
        waitFor("Carol no longer followed", () -> {
            try {
                return me.call("jxapi/roomdiscuz.php", "type", "colummemlist", "mode", 2, "lastid", 0)
                        .getJSONArray("data").length() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
