package com.pelmevex.zozo.events;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.home.K1_2_EventDetailActivity;
import com.pelmevex.zozo.activity.home.K9_1_MeissueActivity;
import com.pelmevex.zozo.fragment.K9_1_MeissueFragment;
import com.pelmevex.zozo.pay.PayAppTestBase;

/** The ways into the events: the search tab's events page and "my events" on the me tab. */
public abstract class EventsTestBase extends PayAppTestBase {

    protected static final long DAY = 86400;

    protected static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Logs in, searches the events tab of the search screen for text and opens the first event found. */
    protected K1_2_EventDetailActivity findEvent(long gk, String phone, String text) {
        MainActivity main = startAndLogIn(gk, phone, "secret1");
        K9_1_MeissueFragment events = fragment(search(main, 2, text).getSupportFragmentManager(), K9_1_MeissueFragment.class);
        assertNotNull("no events tab", events);
        View page = events.getView();
        ListView list = page.findViewById(R.id.listView);
        waitFor("the events found", () -> list.getAdapter().getCount() > 1);
        rows(list).get(0).performClick();
        K1_2_EventDetailActivity detail = next(K1_2_EventDetailActivity.class);
        waitFor("the event's detail", () -> text(detail, R.id.title_tv).length() > 0);
        return detail;
    }

    /** Logs in and opens the events I host from the me tab. */
    protected K9_1_MeissueActivity myEvents(long gk, String phone) {
        meEntry(startAndLogIn(gk, phone, "secret1"), R.id.my_events);
        return next(K9_1_MeissueActivity.class);
    }

    /** Taps the me tab's entry with this id. */
    protected static void meEntry(MainActivity main, int id) {
        main.findViewById(R.id.tab_me).performClick();
        idle();
        main.findViewById(id).performClick();
    }
}
