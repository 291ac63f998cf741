package com.pelmevex.zozo.events;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.home.K1_2_EventDetailActivity;
import com.pelmevex.zozo.activity.home.K9_1_1_AtentionMeActivity;
import com.pelmevex.zozo.activity.home.K9_1_MeissueActivity;
import com.pelmevex.zozo.pay.PayAppTestBase;

import org.junit.Test;

import zozostub.EventsApi;

/**
 * Issue 10, jobs 87 and 88: the events I signed up for, following their host from the detail, and
 * the host's followers. Neither list is started by any screen, so the test opens them.
 */
public class EventHostTest extends PayAppTestBase {

    private static final long DAY = 86400;

    @Test
    public void followTheHostOfAnEventIJoined() throws Exception {
        long host = server.addUser("13900000091", "secret1", "Host");
        long kim = server.addUser("13900000092", "secret1", "Kim");
        long now = System.currentTimeMillis() / 1000;
        int aid = EventsApi.addEvent(server, host, "Go night", "<p>Go</p>", now + DAY, now + 2 * DAY,
                "Club", "0", 0, 0);
        EventsApi.signUp(server, aid, kim);

        startAndLogIn(kim, "13900000092", "secret1");
        K9_1_MeissueActivity joined = open(K9_1_MeissueActivity.class,
                new Intent(app(), K9_1_MeissueActivity.class).putExtra("type", 2));
        ListView list = joined.findViewById(R.id.listView);
        waitFor("my events", () -> list.getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount() > 0);
        rows(list).get(0).performClick();
        K1_2_EventDetailActivity detail = next(K1_2_EventDetailActivity.class);
        waitFor("the detail", () -> "Go night".equals(text(detail, R.id.title_tv)));
        detail.findViewById(R.id.focus).performClick();
        waitForToast("关注成功");

        otherPhone();
        startAndLogIn(host, "13900000091", "secret1");
        K9_1_1_AtentionMeActivity fans = open(K9_1_1_AtentionMeActivity.class,
                new Intent(app(), K9_1_1_AtentionMeActivity.class).putExtra("type", 1));
        ListView people = fans.findViewById(R.id.listView);
        waitFor("the followers", () -> people.getAdapter() != null && people.getAdapter().getCount() > 0);
        rows(people);
        assertTrue(visibleTexts(people).toString(), visibleTexts(people).contains("Kim"));
    }
}
