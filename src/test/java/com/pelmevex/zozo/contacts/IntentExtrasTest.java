package com.pelmevex.zozo.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.D3_2_GroupSelActivity;
import com.pelmevex.zozo.activity.F2_FriendViewActivity;
import com.pelmevex.zozo.activity.F2_MoreInfoActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.SettingTextActivity;
import com.pelmevex.zozo.manager.MsgMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import zozostub.ContactsFixture;

/** Extras read with the type they were put with: the new-group editor gets its title and hint as text. */
@RunWith(RobolectricTestRunner.class)
public class IntentExtrasTest extends ContactsTestBase {

    @Test
    public void theNewGroupEditorIsTitledAndHinted() throws Exception {
        long alice = server.addUser("13800000001", "secret1", "Alice");
        long bob = server.addUser("13800000002", "secret2", "Bob");
        ContactsFixture.befriend(server, alice, bob, 1, 1);
        login("13800000001", "secret1");
        waitFor("contacts synced", () -> MsgMgr.instance(RuntimeEnvironment.getApplication()).queryAContact(bob) != null);
        MainActivity main = openMain();
        ListView list = BrowseContactsTest.contactList(main);
        waitFor("Bob listed", () -> BrowseContactsTest.rows(list).contains("Bob"));
        FriendProfileTest.contactRow(list, "Bob").performClick();
        F2_FriendViewActivity view = next(main, F2_FriendViewActivity.class);
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_more));
        F2_MoreInfoActivity more = next(view, F2_MoreInfoActivity.class);

        more.findViewById(R.id.groupinfo).performClick();
        Intent pick = shadowOf(more).getNextStartedActivityForResult().intent;
        D3_2_GroupSelActivity sel = Robolectric.buildActivity(D3_2_GroupSelActivity.class, pick).setup().get();
        ListView groups = sel.findViewById(R.id.groupListView);
        groups.getAdapter().getView(0, null, groups).findViewById(R.id.addgroup).performClick();
        Intent i = shadowOf(sel).getNextStartedActivityForResult().intent;
        SettingTextActivity st = Robolectric.buildActivity(SettingTextActivity.class, i).setup().get();
        assertEquals(st.getString(R.string.cgm_newgroup), String.valueOf(st.getSupportActionBar().getTitle()));
        assertEquals(st.getString(R.string.setting_textlen_max10),
                String.valueOf(((EditText) st.findViewById(R.id.editview)).getHint()));
    }
}
