package com.pelmevex.zozo.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.D4_GroupManageActivity;
import com.pelmevex.zozo.activity.D6_MemoActivity;
import com.pelmevex.zozo.activity.F2_FriendViewActivity;
import com.pelmevex.zozo.activity.F2_MoreInfoActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.ReportIllegalActivity;
import com.pelmevex.zozo.activity.SettingTextActivity;
import com.pelmevex.zozo.manager.MsgMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import zozostub.ContactsFixture;

/** A friend's more-info screen (group, blacklist, delete, report, a service account's status row) and group management. */
@RunWith(RobolectricTestRunner.class)
public class MoreInfoTest extends ContactsTestBase {

    long alice;
    long bob;
    MainActivity main;
    /** When set, Alice is the service's own account with this globalkey (below 10000). */
    long serviceKey;

    F2_MoreInfoActivity openMoreInfo() throws Exception {
        return openMoreInfo(() -> { });
    }

    /** Alice and her friend Bob; before Alice logs in, the server is given what beforeLogin does. */
    F2_MoreInfoActivity openMoreInfo(Runnable beforeLogin) throws Exception {
        alice = serviceKey > 0 ? server.addServiceUser(serviceKey, "13800000001", "secret1", "Alice")
                : server.addUser("13800000001", "secret1", "Alice");
        bob = server.addUser("13800000002", "secret2", "Bob");
        ContactsFixture.befriend(server, alice, bob, 1, 1);
        beforeLogin.run();
        login("13800000001", "secret1");
        waitFor("contacts synced", () -> MsgMgr.instance(RuntimeEnvironment.getApplication()).queryAContact(bob) != null);
        main = openMain();
        ListView list = BrowseContactsTest.contactList(main);
        waitFor("Bob listed", () -> BrowseContactsTest.rows(list).contains("Bob"));
        FriendProfileTest.contactRow(list, "Bob").performClick();
        F2_FriendViewActivity view = next(main, F2_FriendViewActivity.class);
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_more));
        return next(view, F2_MoreInfoActivity.class);
    }

    /** Types the text into SettingTextActivity opened for result by from and hands it back. */
    static void enterText(Activity from, String text) {
        Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
        SettingTextActivity st = Robolectric.buildActivity(SettingTextActivity.class, i).setup().get();
        ((EditText) st.findViewById(R.id.editview)).setText(text);
        st.onOptionsItemSelected(new RoboMenuItem(R.id.submit));
        shadowOf(from).receiveResult(i, Activity.RESULT_OK, shadowOf(st).getResultIntent());
    }

    @Test
    public void newGroupThenMoveTheFriendIntoIt() throws Exception {
        F2_MoreInfoActivity more = openMoreInfo();
        more.findViewById(R.id.groupinfo).performClick();
        Intent pick = shadowOf(more).getNextStartedActivityForResult().intent;
        com.pelmevex.zozo.activity.D3_2_GroupSelActivity sel =
                Robolectric.buildActivity(com.pelmevex.zozo.activity.D3_2_GroupSelActivity.class, pick).setup().get();
        ListView groups = sel.findViewById(R.id.groupListView);
        // the header's "new group" button
        groups.getAdapter().getView(0, null, groups).findViewById(R.id.addgroup).performClick();
        // the editor gets its title and hint as text
        SettingTextActivity st = Robolectric.buildActivity(SettingTextActivity.class,
                shadowOf(sel).peekNextStartedActivityForResult().intent).setup().get();
        assertEquals(st.getString(R.string.cgm_newgroup), String.valueOf(st.getSupportActionBar().getTitle()));
        assertEquals(st.getString(R.string.setting_textlen_max10),
                String.valueOf(((EditText) st.findViewById(R.id.editview)).getHint()));
        enterText(sel, "Golf");
        waitFor("Golf listed", () -> groups.getAdapter().getCount() == 5);
        groups.getAdapter().getView(4, null, groups).performClick();
        sel.onOptionsItemSelected(new RoboMenuItem(R.id.submit));
        shadowOf(more).receiveResult(pick, Activity.RESULT_OK, shadowOf(sel).getResultIntent());

        waitFor("moved", () -> MsgMgr.instance(more).queryAContact(bob).getGtype() == 10);
        assertEquals(Integer.valueOf(10), ContactsFixture.friendGroup(server, alice, bob));
        // and back to a fixed group
        more.findViewById(R.id.groupinfo).performClick();
        AddFriendTest.pickGroup(more, shadowOf(more).getNextStartedActivityForResult().intent, "同事");
        waitFor("moved to 同事", () -> MsgMgr.instance(more).queryAContact(bob).getGtype() == 2);
        assertEquals(Integer.valueOf(2), ContactsFixture.friendGroup(server, alice, bob));
    }

    @Test
    public void theMemoScreenOpensAgainWithTheSavedMemo() throws Exception {
        F2_MoreInfoActivity more = openMoreInfo();
        more.findViewById(R.id.domemo).performClick();
        Intent i = shadowOf(more).getNextStartedActivityForResult().intent;
        D6_MemoActivity memo = Robolectric.buildActivity(D6_MemoActivity.class, i).setup().get();
        ((EditText) memo.findViewById(R.id.editmemo)).setText("Bobby");
        memo.onOptionsItemSelected(new RoboMenuItem(R.id.submit));
        shadowOf(more).receiveResult(i, Activity.RESULT_OK, shadowOf(memo).getResultIntent());
        waitFor("memo stored", () -> "Bobby".equals(MsgMgr.instance(more).queryAContact(bob).getMemo()));
        more.findViewById(R.id.domemo).performClick();
        assertEquals("Bobby", shadowOf(more).getNextStartedActivityForResult().intent.getStringExtra("memovalue"));
    }

    @Test
    public void blockReportAndDelete() throws Exception {
        F2_MoreInfoActivity more = openMoreInfo();
        assertEquals(View.GONE, more.findViewById(R.id.stopwho).getVisibility()); // service accounts only
        CheckBox black = more.findViewById(R.id.blacklistcheck);
        black.performClick();
        ShadowLooper.idleMainLooper();
        // opened again, the screen reads the blacklist back (fetchpersonauth)
        F2_MoreInfoActivity again = Robolectric.buildActivity(F2_MoreInfoActivity.class, more.getIntent()).setup().get();
        CheckBox blackAgain = again.findViewById(R.id.blacklistcheck);
        waitFor("blocked", blackAgain::isChecked);

        more.findViewById(R.id.report).performClick();
        ReportIllegalActivity report = next(more, ReportIllegalActivity.class);
        RadioGroup reasons = report.findViewById(R.id.reasonGroup);
        ((RadioButton) reasons.getChildAt(0)).setChecked(true);
        report.findViewById(R.id.submitButton).performClick();
        waitFor("report sent", report::isFinishing);

        more.findViewById(R.id.toolbar_remove).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.ok).performClick();
        waitFor("deleted", more::isFinishing);
        assertNull(ContactsFixture.friendGroup(server, alice, bob));
        waitFor("Bob kept as a stranger", () -> MsgMgr.instance(more).queryAContact(bob).getRealCType() == 1);
    }

    @Test
    public void aServiceAccountSilencesAFriend() throws Exception {
        serviceKey = 8;
        F2_MoreInfoActivity more = openMoreInfo();
        more.findViewById(R.id.stopwho).performClick();
        waitFor("the status choices", () -> more.getSupportFragmentManager().findFragmentByTag("actionSheet") != null
                && more.getSupportFragmentManager().findFragmentByTag("actionSheet").getView() != null);
        findText(more.getSupportFragmentManager().findFragmentByTag("actionSheet").getView(), "禁言").performClick();
        TextView status = more.findViewById(R.id.stopstatus);
        waitFor("Bob silenced", () -> "禁言".contentEquals(status.getText()));
    }

    @Test
    public void clearTheChat() throws Exception {
        F2_MoreInfoActivity more = openMoreInfo(() -> ContactsFixture.keepOffline(server, bob, alice, 'a', "hello Alice"));
        MsgMgr mm = MsgMgr.instance(more);
        waitFor("chat with Bob", () -> hasChatWith(mm, bob));
        more.findViewById(R.id.clearchat).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitFor("chat removed", () -> !hasChatWith(mm, bob));
    }

    static boolean hasChatWith(MsgMgr mm, long gk) {
        for (com.pelmevex.zozo.message.XChatModel m : mm._chatsArray) {
            if (m.chatwith == gk) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void groupManagerAddsAGroup() throws Exception {
        server.addUser("13800000001", "secret1", "Alice");
        login("13800000001", "secret1");
        waitFor("MsgMgr ready", () -> MsgMgr.instance(RuntimeEnvironment.getApplication())._bHasInited);
        main = openMain();
        BrowseContactsTest.contactList(main);
        contactMenu(main, R.id.action_groupmanager);
        D4_GroupManageActivity manage = next(main, D4_GroupManageActivity.class);
        ListView groups = manage.findViewById(R.id.groupListView);
        waitFor("fixed groups", () -> groups.getAdapter().getCount() == 3);
        manage.findViewById(R.id.addgroup).performClick();
        enterText(manage, "Golf");
        waitFor("Golf listed", () -> groups.getAdapter().getCount() == 4);
        // the same name again is refused
        manage.findViewById(R.id.addgroup).performClick();
        enterText(manage, "Golf");
        ShadowLooper.idleMainLooper();
        assertEquals(4, groups.getAdapter().getCount());
    }
}
