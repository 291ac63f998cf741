package com.pelmevex.zozo.communities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.SettingMLTextActivity;
import com.pelmevex.zozo.activity.community.L0_CommunityActivity;
import com.pelmevex.zozo.activity.community.L2_TweetVideoDetailActivity;
import com.pelmevex.zozo.groups.GroupTestBase;
import com.pelmevex.zozo.groups.OtherUser;
import com.pelmevex.zozo.model.Community.Post;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/** A community's embedded pages get back the results of the screens they start, as on a device. */
@Config(shadows = EmbeddedAsker.class)
public class ResultCodesTest extends GroupTestBase {

    /** Opens my one community from the me tab, its pages embedded. */
    private L0_CommunityActivity open(long a, String phone) throws Exception {
        return openMyCommunity(logIn(phone, "secret1", a));
    }

    private static Post row(ListView list) {
        return (Post) list.getAdapter().getItem(list.getHeaderViewsCount());
    }

    /** A video post liked in its detail shows the like on the posts page on the way back. */
    @Test
    public void thePostsPageTakesBackItsVideoDetailsChange() throws Exception {
        long a = server.addUser("13999900901", "secret1", "Ann");
        OtherUser ann = new OtherUser(server, "13999900901", "secret1");
        long roomid = ann.post("community.php", "crecomm", "roomname", "Filmers", "city", 0, "avatar", "",
                "mode", 3, "descr", "clips", "jointype", 0, "allread", 0).getLong("roomid");
        ann.post("roomdiscu.php", "crediscuz", "roomid", roomid, "content", "my clip", "url", "clip.mp4,cover.jpg",
                "mode", 2);
        L0_CommunityActivity community = open(a, "13999900901");
        ListView list = (ListView) embeddedPage(community, "A").findViewById(R.id.listView);
        waitFor("the video on the posts page", () -> rowCount(list) == 1);
        assertEquals(0, row(list).likenum);

        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.content).performClick();
        Intent asked = shadowOf(community).getNextStartedActivityForResult().intent;
        L2_TweetVideoDetailActivity detail = next(L2_TweetVideoDetailActivity.class);
        detail.findViewById(R.id.zanbtn).performClick();
        waitFor("the like to count", () -> "1".equals(((TextView) detail.findViewById(R.id.zannum)).getText().toString()));
        detail.onBackPressed(); // closes the input panel
        detail.onBackPressed();
        EmbeddedAsker.receiveResult(community, asked, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitFor("the like counted on the posts page", () -> rowCount(list) == 1 && row(list).likenum == 1);
    }

    /** My card name set on the information page is kept. */
    @Test
    public void theInformationPageTakesBackMyCardName() throws Exception {
        long a = server.addUser("13999900902", "secret1", "Ann");
        server.addUser("13999900903", "secret2", "Bob");
        OtherUser bob = new OtherUser(server, "13999900903", "secret2");
        long roomid = bob.post("community.php", "crecomm", "roomname", "Namers", "city", 0, "avatar", "",
                "mode", 3, "descr", "cards", "jointype", 0, "allread", 0).getLong("roomid");
        new OtherUser(server, "13999900902", "secret1").post("chatroom.php", "joingroup", "roomid", roomid);
        L0_CommunityActivity community = open(a, "13999900902");
        ((ViewPager) community.findViewById(R.id.pager)).setCurrentItem(3);
        idle();
        embeddedPage(community, "D").findViewById(R.id.f8add_province_bankname_linearlayout).performClick();
        Intent asked = shadowOf(community).getNextStartedActivityForResult().intent;
        SettingMLTextActivity st = next(SettingMLTextActivity.class);
        ((EditText) st.findViewById(R.id.editview)).setText("Annie");
        st.onOptionsItemSelected(new RoboMenuItem(R.id.submit));
        EmbeddedAsker.receiveResult(community, asked, shadowOf(st).getResultCode(), shadowOf(st).getResultIntent());
        waitFor("my card name on the server", () -> "Annie".equals(memberString(bob, roomid, a, "namecard")));
    }

    private static String memberString(OtherUser asker, long roomid, long gk, String key) {
        try {
            return member(asker, roomid, gk).getString(key);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
