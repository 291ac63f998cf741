package com.pelmevex.zozo.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.C1_ChatActivity;
import com.pelmevex.zozo.activity.D6_MemoActivity;
import com.pelmevex.zozo.activity.F2_FriendViewActivity;
import com.pelmevex.zozo.activity.F4_UserInfoDetailActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.home.B3_NearbyPersonActivity;
import com.pelmevex.zozo.db.entity.TContact;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.message.XTContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import zozostub.ContactsFixture;

/** A friend's profile from the contact list, and a memo set from the list's menu. */
@RunWith(RobolectricTestRunner.class)
public class FriendProfileTest extends ContactsTestBase {

    long alice;
    long bob;

    MainActivity loginWithBob() throws Exception {
        alice = server.addUser("13800000001", "secret1", "Alice");
        bob = server.addUser("13800000002", "secret2", "Bob");
        ContactsFixture.befriend(server, alice, bob, 2, 2);
        login("13800000001", "secret1");
        waitFor("contacts synced", () -> MsgMgr.instance(RuntimeEnvironment.getApplication()).queryAContact(bob) != null);
        return openMain();
    }

    /** The list row of the named contact, as a view the adapter made. */
    static android.view.View contactRow(ListView list, String name) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            if (o instanceof XTContact && name.equals(((XTContact) o).t.getName())) {
                return a.getView(i, null, list);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void friendProfileOpensChatAndDetails() throws Exception {
        MainActivity main = loginWithBob();
        ContactsFixture.post(server, bob, "community.php", "type", "crecomm", "roomname", "Anglers", "city", "0",
                "avatar", "", "mode", "3", "descr", "fish", "jointype", "0", "allread", "0");
        ContactsFixture.post(server, bob, "lbs.php", "type", "setpos", "latitude", "31.2300", "longitude", "121.4800",
                "hidepos", "0", "sex", "0");
        // the nearby people screen takes Alice's own position
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens the login started
        }
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.findViewById(R.id.tab_func).performClick();
        idle();
        main.findViewById(R.id.nearby_people).performClick();
        B3_NearbyPersonActivity nearby = next(B3_NearbyPersonActivity.class);
        fix("上海市", "上海市", 31.23, 121.47);
        waitFor("Alice placed", () -> SettingMgr.instance(nearby).currentLocation.latitude != 0);
        main.findViewById(R.id.tab_contact).performClick();
        idle();
        ListView list = BrowseContactsTest.contactList(main);
        waitFor("Bob listed", () -> BrowseContactsTest.rows(list).contains("Bob"));
        contactRow(list, "Bob").performClick();

        F2_FriendViewActivity view = next(main, F2_FriendViewActivity.class);
        // how far away he was last placed and when, from his last position on the server
        TextView where = view.findViewById(R.id.gpslocation);
        waitFor("his distance and when", () -> where.getText().toString().matches("\\d+米 \\| 刚刚"));
        waitFor("profile loaded", () -> "13800000002".equals(((TextView) view.findViewById(R.id.mobilephoneView)).getText().toString()));
        assertEquals("Bob", ((TextView) view.findViewById(R.id.nameView)).getText().toString());
        // the communities he is in are listed on the profile
        ListView his = view.findViewById(R.id.communitylistview);
        waitFor("his community", () -> his.getAdapter() != null && his.getAdapter().getCount() == 1);
        assertEquals("Anglers", ((TextView) his.getAdapter().getView(0, null, his).findViewById(R.id.title)).getText().toString());

        view.findViewById(R.id.morearrow).performClick();
        F4_UserInfoDetailActivity detail = next(view, F4_UserInfoDetailActivity.class);
        assertTrue(!detail.isFinishing());

        // his posts and his communities
        view.findViewById(R.id.gallery).performClick();
        Intent posts = shadowOf(view).getNextStartedActivity();
        assertEquals("com.pelmevex.zozo.activity.MyTweetActivity", posts.getComponent().getClassName());
        assertEquals(bob, posts.getLongExtra("globalkey", 0));
        view.findViewById(R.id.mypublish).performClick();
        Intent communities = shadowOf(view).getNextStartedActivity();
        assertEquals("com.pelmevex.zozo.activity.community.HecommunityActivity", communities.getComponent().getClassName());
        assertEquals(bob, communities.getLongExtra("globalkey", 0));

        view.findViewById(R.id.toolbar_send).performClick();
        Intent chat = shadowOf(view).getNextStartedActivity();
        assertEquals(C1_ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob, chat.getLongExtra("chatwith", 0));
    }

    @Test
    public void memoFromTheContactList() throws Exception {
        MainActivity main = loginWithBob();
        ListView list = BrowseContactsTest.contactList(main);
        waitFor("Bob listed", () -> BrowseContactsTest.rows(list).contains("Bob"));
        contactRow(list, "Bob").performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 0, 0);

        Intent memoIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        D6_MemoActivity memo = Robolectric.buildActivity(D6_MemoActivity.class, memoIntent).setup().get();
        ((EditText) memo.findViewById(R.id.editmemo)).setText("Bobby");
        ((EditText) memo.findViewById(R.id.editmemophone)).setText("0571-1234567");
        memo.onOptionsItemSelected(new RoboMenuItem(R.id.submit));
        shadowOf(main).receiveResult(memoIntent, Activity.RESULT_OK, shadowOf(memo).getResultIntent());

        MsgMgr mm = MsgMgr.instance(RuntimeEnvironment.getApplication());
        waitFor("memo stored", () -> "Bobby".equals(mm.queryAContact(bob).getMemo()));
        String[] m = ContactsFixture.memo(server, alice, bob);
        assertEquals("Bobby", m[0]);
        assertEquals("0571-1234567", m[1]);
        // the list shows the memo in place of the name
        waitFor("list shows memo", () -> BrowseContactsTest.rows(list).contains("Bob"));
        TContact c = mm.queryAContact(bob);
        assertEquals("0571-1234567", c.getMemophone());
        // a memo longer than the screen's 20 characters opens cut to 20
        memoIntent.putExtra(D6_MemoActivity.EXTRA_MEMOVALUE, "ABCDEFGHIJKLMNOPQRSTUVWXY");
        D6_MemoActivity longMemo = Robolectric.buildActivity(D6_MemoActivity.class, memoIntent).setup().get();
        assertEquals("ABCDEFGHIJKLMNOPQRST", ((EditText) longMemo.findViewById(R.id.editmemo)).getText().toString());
    }
}
