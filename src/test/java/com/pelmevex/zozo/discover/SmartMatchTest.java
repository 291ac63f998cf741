package com.pelmevex.zozo.discover;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.external.tagview.TagView;
import com.pelmevex.zozo.activity.BusineesOPActivity;
import com.pelmevex.zozo.activity.K4_BusinessMenActivity;
import com.pelmevex.zozo.activity.SettingTextActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.home.B1_SmartMatchActivity;
import com.pelmevex.zozo.activity.home.B4_2_GoodsDetailActivity;
import com.pelmevex.zozo.fragment.E0_FuncFragment;
import com.pelmevex.zozo.me.AppRun;
import com.pelmevex.zozo.me.StubLoginTestBase;
import com.pelmevex.zozo.model.Home.HomePost;
import com.pelmevex.zozo.model.Home.NearbyPerson;
import com.pelmevex.zozo.model.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import zozostub.DiscoverProbe;
import zozostub.MeProbe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Smart match (B1_SmartMatchActivity, lbsz:firstpage2) from the business contacts' need pane. */
@RunWith(RobolectricTestRunner.class)
public class SmartMatchTest extends StubLoginTestBase {
    private static Map<String, Object> field(String k, Object v) {
        Map<String, Object> m = new HashMap<>();
        m.put(k, v);
        return m;
    }

    private B1_SmartMatchActivity openNeeds(MainActivity main) {
        main.findViewById(R.id.tab_func).performClick();
        AppRun.fragmentView(main, E0_FuncFragment.class).findViewById(R.id.relationship).performClick();
        K4_BusinessMenActivity contacts = open(main, K4_BusinessMenActivity.class);
        View need = contacts.findViewById(R.id.need);
        need.performClick();
        return open(contacts, B1_SmartMatchActivity.class);
    }

    /** Adds a tag through the "+" tag of the editor and the text screen it opens. */
    private static void addTag(BusineesOPActivity op, TagView tags, String text) {
        tags.getChildAt(tags.getChildCount() - 1).performClick();
        Intent i = startedBy(op, SettingTextActivity.class);
        SettingTextActivity st = Robolectric.buildActivity(SettingTextActivity.class, i).setup().get();
        ((EditText) st.findViewById(R.id.editview)).setText(text);
        shadowOf(st).clickMenuItem(R.id.submit);
        shadowOf(op).receiveResult(i, shadowOf(st).getResultCode(), shadowOf(st).getResultIntent());
    }

    @Test
    public void withoutNeedsTheNeedPaneAsksForThemAndSavesThem() throws Exception {
        long me = server.addUser("13800000044", "secret", "Alice");
        MainActivity main = logIn("13800000044", "secret", me);
        main.findViewById(R.id.tab_func).performClick();
        AppRun.fragmentView(main, E0_FuncFragment.class).findViewById(R.id.relationship).performClick();
        K4_BusinessMenActivity contacts = open(main, K4_BusinessMenActivity.class);
        contacts.findViewById(R.id.need).performClick();
        Intent opIntent = startedBy(contacts, BusineesOPActivity.class);
        BusineesOPActivity op = Robolectric.buildActivity(BusineesOPActivity.class, opIntent).setup().get();
        TagView needs = op.findViewById(R.id.tag_need);
        addTag(op, needs, "design");
        addTag(op, needs, "printing");
        // Leaving with new tags asks whether to save them.
        op.onBackPressed();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        shadowOf(contacts).receiveResult(opIntent, shadowOf(op).getResultCode(), shadowOf(op).getResultIntent());

        AppRun.waitFor(() -> "design}@$printing".equals(MeProbe.profile(server, me, "needs")));
        AppRun.waitFor(() -> "design}@$printing".equals(Login.instance().curLoginUser.needs));
    }

    @Test
    public void peopleWhoSupplyMyNeedsAreMatchedOnce() throws Exception {
        long me = server.addUser("13800000041", "secret", "Alice");
        long bob = server.addUser("13800000042", "x", "Bob");
        long carol = server.addUser("13800000043", "x", "Carol");
        DiscoverProbe.profile(server, me, field("needs", "design}@$printing"));
        DiscoverProbe.profile(server, bob, field("supplys", "Design"));
        DiscoverProbe.profile(server, carol, field("supplys", "catering"));
        MainActivity main = logIn("13800000041", "secret", me);

        B1_SmartMatchActivity match = openNeeds(main);
        ListView list = match.findViewById(R.id.listView);
        AppRun.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Bob", ((NearbyPerson) ((HomePost) list.getAdapter().getItem(0)).pdata).name);
        assertEquals(1, Login.instance().smartmatchBuf().unread_need);

        // Asked again with the last id seen, the server sends nothing new.
        long lastid = Login.instance().smartmatchBuf().lastid_need;
        B1_SmartMatchActivity again = openNeeds(main);
        ListView listAgain = again.findViewById(R.id.listView);
        AppRun.waitFor(() -> Login.instance().smartmatchBuf().lastid_need == lastid && listAgain.getAdapter().getCount() == 1);
        waitForAnswers();
        assertEquals(1, Login.instance().smartmatchBuf().dataSource_need.size());
    }

    @Test
    public void goodsMatchingMyNeedsOpenTheirDetail() throws Exception {
        long me = server.addUser("13800000045", "secret", "Alice");
        long dan = server.addUser("13800000046", "x", "Dan");
        DiscoverProbe.profile(server, me, field("needs", "printing"));
        long com = DiscoverProbe.addCompany(server, "Dan Print Ltd", dan);
        DiscoverProbe.addGoods(server, com, "Printing", "Leaflets in a day");
        DiscoverProbe.addGoods(server, com, "Catering", "Lunch boxes");
        MainActivity main = logIn("13800000045", "secret", me);

        B1_SmartMatchActivity match = openNeeds(main);
        ListView list = match.findViewById(R.id.listView);
        AppRun.waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        row.performClick();
        Intent i = startedBy(match, B4_2_GoodsDetailActivity.class);
        B4_2_GoodsDetailActivity detail = Robolectric.buildActivity(B4_2_GoodsDetailActivity.class, i).setup().get();
        assertEquals("Printing", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals("Leaflets in a day", ((TextView) detail.findViewById(R.id.content)).getText().toString());
        assertEquals("Dan Print Ltd", ((TextView) detail.findViewById(R.id.company)).getText().toString());
        assertEquals("Dan", ((TextView) detail.findViewById(R.id.name)).getText().toString());
    }
}
