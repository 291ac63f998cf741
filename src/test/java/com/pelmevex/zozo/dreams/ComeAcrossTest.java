package com.pelmevex.zozo.dreams;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.comeAcross.ComeAcrossMeActivity;
import com.pelmevex.zozo.activity.comeAcross.MainComeAcrossActivity;
import com.pelmevex.zozo.model.Login;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import zozostub.DreamsApi;

/** Job: the come-across cards (func tab > 遇见). */
public class ComeAcrossTest extends DreamsTestBase {

    private MainComeAcrossActivity openCards(MainActivity main) {
        main.findViewById(R.id.tab_func).performClick();
        idle();
        main.findViewById(R.id.func_meet).performClick();
        return next(MainComeAcrossActivity.class);
    }

    private static Map<String, String> card(String name, String fsex) {
        Map<String, String> m = new HashMap<>();
        m.put("name", name);
        m.put("fsex", fsex);
        m.put("slogan", "hi from " + name);
        return m;
    }

    @Test
    public void withoutMyCardTheAppLeadsToSettingIt() {
        MainActivity main = logInAs("13700000041", "secret1");
        openCards(main);
        waitFor("the question to set my card", () -> shownDialog() != null);
        clickDialog(R.id.ok);
        next(ComeAcrossMeActivity.class);
    }

    @Test
    public void cardsOfTheWantedSexAndAFavourite() {
        MainActivity main = logInAs("13700000051", "secret1");
        long me = Login.instance().globalkey;
        long bob = server.addUser("13700000052", "x", "Bob");
        long dora = server.addUser("13700000053", "x", "Dora");
        Map<String, Object> girl = new HashMap<>();
        girl.put("sex", 1);
        zozostub.DiscoverProbe.profile(server, dora, girl);
        DreamsApi.setCard(server, me, card("Me", "1"));
        DreamsApi.setCard(server, bob, card("Bobby", "2"));
        DreamsApi.setCard(server, dora, card("Dori", "2"));

        MainComeAcrossActivity cards = openCards(main);
        ViewPager pager = cards.findViewById(R.id.come_across_viewpager);
        waitFor("the cards", () -> pager.getAdapter() != null);
        // only the women, as my card asks
        assertEquals(1, pager.getAdapter().getCount());
        View page = pager.getChildAt(0);
        assertEquals("Dori", ((TextView) page.findViewById(R.id.etv_come_across_name)).getText().toString());

        page.findViewById(R.id.iv_comeacross_adore).performClick();
        waitFor("the favourite", () -> DreamsApi.likedBy(server, me, true).equals(Collections.singleton(dora)));
    }
}
