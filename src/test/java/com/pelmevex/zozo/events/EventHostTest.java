package com.pelmevex.zozo.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.home.HostDataActivity;
import com.pelmevex.zozo.activity.home.K1_2_EventDetailActivity;
import com.pelmevex.zozo.activity.home.K9_1_1_AtentionMeActivity;
import com.pelmevex.zozo.activity.home.K9_1_MeissueActivity;
import com.pelmevex.zozo.fragment.HostDataFragment;

import java.util.List;

import org.junit.Test;

import zozostub.EventsApi;

/**
 * The host page, opened from the host's block on an event's detail, its events,
 * following the host, and the host's followers from "my events" on the me tab; beside it, the
 * events I join and the hosts I follow.
 */
public class EventHostTest extends EventsTestBase {

    @Test
    public void theHostPageFromAnEventThenTheHostSeesItsFollowers() throws Exception {
        long host = server.addUser("13900000091", "secret1", "Host");
        long kim = server.addUser("13900000092", "secret1", "Kim");
        long olga = server.addUser("13900000093", "secret1", "Olga");
        EventsApi.addEvent(server, host, "Go night", "<p>Go</p>", now() + DAY, now() + 2 * DAY, "Club", "0", 0, 0);
        int chess = EventsApi.addEvent(server, olga, "Chess evening", "<p>Chess</p>", now() + DAY, now() + 2 * DAY,
                "Park", "0", 0, 0);
        EventsApi.signUp(server, chess, host);

        K1_2_EventDetailActivity detail = findEvent(kim, "13900000092", "night");
        detail.findViewById(R.id.userlayout).performClick();
        HostDataActivity page = next(HostDataActivity.class);
        // the page's own name (its event rows below carry R.id.name too)
        assertEquals("Host", page.namete.getText().toString());
        HostDataFragment hosted = fragment(page.getSupportFragmentManager(), HostDataFragment.class);
        assertNotNull("no host events", hosted);
        ListView events = hosted.getView().findViewById(R.id.listView);
        waitFor("the host's events", () -> events.getAdapter().getCount() > 0);
        rows(events).get(0).performClick();
        K1_2_EventDetailActivity other = next(K1_2_EventDetailActivity.class);
        waitFor("the event", () -> "Chess evening".equals(text(other, R.id.title_tv)));

        detail.findViewById(R.id.focus).performClick();
        waitForToast("关注成功");

        otherPhone();
        MainActivity main = startAndLogIn(host, "13900000091", "secret1");
        meEntry(main, R.id.my_events);
        next(K9_1_MeissueActivity.class).findViewById(R.id.followers).performClick();
        K9_1_1_AtentionMeActivity fans = next(K9_1_1_AtentionMeActivity.class);
        ListView people = fans.findViewById(R.id.listView);
        waitFor("the followers", () -> people.getAdapter() != null && people.getAdapter().getCount() > 0);
        // the list's rows exist once it is laid out (rows)
        List<String> first = visibleTexts(rows(people).get(0));
        assertTrue(first.toString(), first.contains("Kim"));

        // the events the host takes part in
        meEntry(main, R.id.joined_events);
        ListView joined = next(K9_1_MeissueActivity.class).findViewById(R.id.listView);
        waitFor("the events joined", () -> joined.getAdapter().getCount() > 0);
        assertTrue(visibleTexts(rows(joined).get(0)).toString(), visibleTexts(rows(joined).get(0)).contains("Chess evening"));

        // Kim's followed hosts, one unfollowed from its sheet
        otherPhone();
        meEntry(startAndLogIn(kim, "13900000092", "secret1"), R.id.followed_hosts);
        K9_1_1_AtentionMeActivity hosts = next(K9_1_1_AtentionMeActivity.class);
        ListView followed = hosts.findViewById(R.id.listView);
        waitFor("the hosts followed", () -> followed.getAdapter() != null && followed.getAdapter().getCount() > 0);
        View row = rows(followed).get(0);
        assertTrue(visibleTexts(row).toString(), visibleTexts(row).contains("Host"));
        row.findViewById(R.id.share).performClick();
        idle();
        clickText(hosts.getWindow().getDecorView(), "取消关注");
        // the sheet's own refresh may pass the unfollow and drop the one after it: pull again as a user would
        waitFor("the host unfollowed", () -> {
            hosts.onRefresh();
            return followed.getAdapter().getCount() == 0;
        });
    }
}
