package com.pelmevex.zozo.discover;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BusinessPeopleBaseScreeActivity;
import com.pelmevex.zozo.activity.IndustrySelActivity3;
import com.pelmevex.zozo.activity.K4_BusinessMenActivity;
import com.pelmevex.zozo.activity.businesspeople.BusinessPeopleBaseActivity;
import com.pelmevex.zozo.fragment.E0_FuncFragment;
import com.pelmevex.zozo.me.AppRun;
import com.pelmevex.zozo.me.StubLoginTestBase;
import com.pelmevex.zozo.model.User;

import org.junit.Before;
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

/** Business contacts with an industry filter (K4_BusinessMenActivity, IndustrySelActivity3, lbsz:screen). */
@RunWith(RobolectricTestRunner.class)
public class BusinessContactsTest extends StubLoginTestBase {
    private long me;

    @Before
    public void setUp() throws Exception {
        me = startAndLogInAlice("13800000031", "secret");
        main.findViewById(R.id.tab_func).performClick();
    }

    private static Map<String, Object> hangye(int hid) {
        Map<String, Object> m = new HashMap<>();
        m.put("hangye", (long) hid);
        return m;
    }

    @Test
    public void pickingAnIndustryListsItsPeople() {
        long bob = server.addUser("13800000032", "x", "Bob");
        long carol = server.addUser("13800000033", "x", "Carol");
        DiscoverProbe.profile(server, bob, hangye(102));
        DiscoverProbe.profile(server, carol, hangye(201));

        AppRun.fragmentView(main, E0_FuncFragment.class).findViewById(R.id.relationship).performClick();
        K4_BusinessMenActivity contacts = open(main, K4_BusinessMenActivity.class);
        // No industry chosen yet: the screen asks for one.
        contacts.findViewById(R.id.hangye).performClick();
        Intent pick = startedBy(contacts, IndustrySelActivity3.class);
        IndustrySelActivity3 sel = Robolectric.buildActivity(IndustrySelActivity3.class, pick).setup().get();
        ListView rows = sel.findViewById(R.id.mainlist);
        // The first category (信息技术: 101, 102, 103).
        rows.getAdapter().getView(0, null, rows).performClick();
        clickText(sel.findViewById(R.id.title_bar), "保存");
        assertEquals("101,102,103", shadowOf(sel).getResultIntent().getStringExtra("industry"));
        shadowOf(contacts).receiveResult(pick, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());

        ListView list = contacts.findViewById(R.id.listView);
        AppRun.waitFor(() -> countUsers(list) == 1);
        assertEquals("Bob", firstUser(list).name);
        AppRun.waitFor(() -> "101,102,103".equals(MeProbe.profile(server, me, "renmai")));
    }

    private K4_BusinessMenActivity openContacts() {
        AppRun.fragmentView(main, E0_FuncFragment.class).findViewById(R.id.relationship).performClick();
        return open(main, K4_BusinessMenActivity.class);
    }

    @Test
    public void searchingByNameFindsCompanyAndJobToo() {
        long bob = server.addUser("13800000032", "x", "Bob");
        long carol = server.addUser("13800000033", "x", "Carol");
        Map<String, Object> com = new HashMap<>();
        com.put("comname", "Bobcat Design");
        DiscoverProbe.profile(server, carol, com);

        K4_BusinessMenActivity contacts = openContacts();
        EditText search = contacts.findViewById(R.id.editText);
        search.setText("Bob");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = contacts.findViewById(R.id.listView);
        AppRun.waitFor(() -> countUsers(list) == 2);
    }

    @Test
    public void theFilterScreenNarrowsBySex() {
        long bob = server.addUser("13800000032", "x", "Bob");
        long carol = server.addUser("13800000033", "x", "Carol");
        Map<String, Object> girl = new HashMap<>();
        girl.put("sex", 1);
        DiscoverProbe.profile(server, carol, girl);

        K4_BusinessMenActivity contacts = openContacts();
        // 女性 (row 1 of the sex list)
        filter(contacts, 1);
        ListView list = contacts.findViewById(R.id.listView);
        AppRun.waitFor(() -> countUsers(list) == 1);
        assertEquals("Carol", firstUser(list).name);
        // 男性 (row 0) alone is a condition too
        filter(contacts, 0);
        AppRun.waitFor(() -> countUsers(list) == 1 && "Bob".equals(firstUser(list).name));

        // a place alone (the picker's first city) keeps both sexes
        Map<String, Object> place = new HashMap<>();
        place.put("area", 110101);
        DiscoverProbe.profile(server, bob, place);
        DiscoverProbe.profile(server, carol, place);
        filter(contacts, -1);
        AppRun.waitFor(() -> countUsers(list) == 2);
    }

    @Test
    public void theNextPageKeepsTheFilter() {
        Map<String, Object> girl = new HashMap<>();
        girl.put("sex", 1);
        for (int i = 0; i < 21; i++) {
            DiscoverProbe.profile(server, server.addUser(String.format("137000001%02d", i), "x", "Girl" + i), girl);
        }
        server.addUser("13800000032", "x", "Bob");

        K4_BusinessMenActivity contacts = openContacts();
        filter(contacts, 1);
        ListView list = contacts.findViewById(R.id.listView);
        AppRun.waitFor(() -> countUsers(list) == 20);
        // scrolled to the footer (header + 20 rows + footer), the next page comes: the last woman only
        scrollToEnd(contacts, list, 22);
        AppRun.waitFor(() -> countUsers(list) == 21);
    }

    /** Opens the filter screen from the title bar, picks the sex row (or, when -1, the first city) and saves. */
    private void filter(K4_BusinessMenActivity contacts, int sexRow) {
        android.view.ViewGroup bar = contacts.findViewById(R.id.title_bar);
        // The title bar's action: 筛选人脉 opens the filter screen.
        View action = ((android.view.ViewGroup) bar.getChildAt(bar.getChildCount() - 2)).getChildAt(0);
        action.performClick();
        MapFriendsTest.clickSheetButton(contacts, "筛选人脉");
        Intent fi = startedBy(contacts, BusinessPeopleBaseScreeActivity.class);
        BusinessPeopleBaseScreeActivity filter = Robolectric.buildActivity(BusinessPeopleBaseScreeActivity.class, fi).setup().get();
        if (sexRow >= 0) {
            filter.findViewById(R.id.menre).performClick();
            AppRun.clickDialogItem(sexRow);
        } else {
            filter.findViewById(R.id.hostname).performClick();
            clickText(shownDialog().getWindow().getDecorView(), "确定");
        }
        clickText(filter.findViewById(R.id.title_bar), "保存");
        shadowOf(contacts).receiveResult(fi, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    @Test
    public void theMessageTabMenuOpensContactsOfMySavedIndustries() {
        long bob = server.addUser("13800000032", "x", "Bob");
        DiscoverProbe.profile(server, bob, hangye(102));
        Map<String, Object> renmai = new HashMap<>();
        renmai.put("renmai", "101,102");
        DiscoverProbe.profile(server, me, renmai);
        // The followed industries come with the next login.
        logIn("13800000031", "secret", me);

        main.add_Messager.performClick();
        AppRun.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("ContextMenuDialogFragment") != null
                && main.getSupportFragmentManager().findFragmentByTag("ContextMenuDialogFragment").getView() != null);
        clickText(main.getSupportFragmentManager().findFragmentByTag("ContextMenuDialogFragment").getView(), "商机人脉");
        BusinessPeopleBaseActivity people = open(main, BusinessPeopleBaseActivity.class);
        ListView list = people.findViewById(R.id.listView);
        AppRun.waitFor(() -> countUsers(list) == 1);
        assertEquals("Bob", firstUser(list).name);
    }

    static int countUsers(ListView list) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof User) {
                n++;
            }
        }
        return n;
    }

    static User firstUser(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof User) {
                return (User) list.getAdapter().getItem(i);
            }
        }
        return null;
    }
}
