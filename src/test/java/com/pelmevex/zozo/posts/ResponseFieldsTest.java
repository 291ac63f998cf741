package com.pelmevex.zozo.posts;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.AppTestBase;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.E0_TweetActivity;
import com.pelmevex.zozo.activity.MainActivity;

import java.util.Calendar;

import org.junit.Test;

import zozostub.VipSeed;

/** The author's VIP badge and age on a post row come from the author's wallet and profile. */
public class ResponseFieldsTest extends AppTestBase {

    @Test
    public void aVipAuthorsPostShowsTheBadgeAndAge() throws Exception {
        OtherUser bob = OtherUser.register(server, "13900000701", "Bob");
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -30);
        bob.call("jxapi/member.php", "type", "updateuser", "birth", born.getTimeInMillis() / 1000);
        VipSeed.give(server, bob.gk, 1, 30);
        long did = bob.post("from a member");
        MainActivity main = loggedIn("13900000700");

        E0_TweetActivity feed = openSquare(main);
        ListView list = (ListView) feed.findViewById(R.id.listView);
        waitFor("Bob's post", () -> rowCount(list) > 0 && FeedTest.row(list, 0).did == did);
        View r = FeedTest.rowView(list, 0);
        assertEquals(View.VISIBLE, r.findViewById(R.id.renzhen).getVisibility());
        assertEquals("♂ 30", ((TextView) r.findViewById(R.id.sex)).getText().toString());
    }
}
