package com.pelmevex.zozo.contacts;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.message.XTContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import zozostub.ContactsFixture;

/** The contact tab lists the friends by pinyin sections; the group spinner filters them. */
@RunWith(RobolectricTestRunner.class)
public class BrowseContactsTest extends ContactsTestBase {

    /** The list rows as text: a section letter, or the contact's name. */
    static List<String> rows(ListView list) {
        ListAdapter a = list.getAdapter();
        List<String> r = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            if (o instanceof String) {
                r.add((String) o);
            } else if (o instanceof XTContact) {
                r.add(((XTContact) o).t.getName());
            }
        }
        return r;
    }

    @Test
    public void contactTabListsFriendsByPinyinAndGroup() throws Exception {
        long alice = server.addUser("13800000001", "secret1", "Alice");
        long bob = server.addUser("13800000002", "secret2", "Bob");
        long zhang = server.addUser("13800000003", "secret3", "张三");
        long dave = server.addUser("13800000004", "secret4", "Dave");
        ContactsFixture.befriend(server, alice, bob, 1, 1);
        ContactsFixture.befriend(server, alice, zhang, 3, 3);
        ContactsFixture.post(server, alice, "group.php", "type", "addgroup", "groupname", "Golf", "isprivate", "0");
        ContactsFixture.befriend(server, alice, dave, 10, 1);
        login("13800000001", "secret1");
        waitFor("contacts synced", () -> MsgMgr.instance(RuntimeEnvironment.getApplication())._contactsDict.keySet().containsAll(List.of(bob, zhang, dave)));

        MainActivity main = openMain();
        ListView list = contactList(main);
        waitFor("list filled", () -> rows(list).size() == 6);
        assertEquals(List.of("B", "Bob", "D", "Dave", "Z", "张三"), rows(list));

        // group spinner: All, Business, Staff, Friends, Golf, Others (each group once)
        Spinner spinner = findSpinner(main);
        assertEquals(6, spinner.getAdapter().getCount());
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 3, 3);
        waitFor("friends group", () -> rows(list).size() == 2);
        assertEquals(List.of("Z", "张三"), rows(list));
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 4, 4);
        waitFor("Golf group", () -> rows(list).size() == 2);
        assertEquals(List.of("D", "Dave"), rows(list));
    }

    @Test
    public void searchFiltersByNameOrMemo() throws Exception {
        long alice = server.addUser("13800000001", "secret1", "Alice");
        long bob = server.addUser("13800000002", "secret2", "Bob");
        long carol = server.addUser("13800000003", "secret3", "Carol");
        ContactsFixture.befriend(server, alice, bob, 1, 1);
        ContactsFixture.befriend(server, alice, carol, 1, 1);
        ContactsFixture.post(server, alice, "friendmodi.php", "type", "modifriend", "moditype", "10",
                "friendgk", "" + carol, "memo", "Golf partner", "memophone", "");
        login("13800000001", "secret1");
        waitFor("contacts synced", () -> MsgMgr.instance(RuntimeEnvironment.getApplication())._contactsDict.keySet().containsAll(List.of(bob, carol)));
        MainActivity main = openMain();
        ListView list = contactList(main);
        waitFor("list filled", () -> rows(list).size() == 4);

        // the contact tab's search field in the tool bar
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        android.support.v7.widget.SearchView search = (android.support.v7.widget.SearchView)
                android.support.v4.view.MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        search.setQuery("golf", false);
        // sections follow the shown name, which is the memo when there is one
        assertEquals(List.of("G", "Carol"), rows(list));
        search.setQuery("", false);
        assertEquals(List.of("B", "Bob", "G", "Carol"), rows(list));
    }

    /** Opens the contact tab and returns its list. */
    static ListView contactList(MainActivity main) {
        main.findViewById(R.id.tab_contact).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return main.findViewById(R.id.contact_list);
    }

    static Spinner findSpinner(MainActivity main) {
        return main.getSupportActionBar().getCustomView().findViewById(R.id.spinner);
    }
}
