package com.pelmevex.zozo.messaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.C1_ChatActivity;
import com.pelmevex.zozo.activity.F2_MoreInfoActivity;
import com.pelmevex.zozo.activity.SettingAsrActivity;
import com.pelmevex.zozo.activity.SingleSelectActivity;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.SettingMgr;

import org.junit.Test;
import org.robolectric.Robolectric;

import zozostub.ContactsFixture;

/** The voice message settings: chat > contact > more info > voice settings > pick the recognition language. */
public class AsrSettingTest extends MsgTestBase {

    @Test
    public void pickTheRecognitionLanguage() throws Exception {
        long a = server.addUser("13912300003", "secret1", "Ann");
        long b = server.addUser("13912300004", "secret2", "Bob");
        ContactsFixture.befriend(server, a, b, 1, 1);
        logIn("13912300003", "secret1", a);
        waitFor("the contacts", () -> MsgMgr.instance(app()).queryAContact(b) != null);
        C1_ChatActivity chat = openChat(b);

        shadowOf(chat).clickMenuItem(R.id.action_contact);
        F2_MoreInfoActivity more = next(F2_MoreInfoActivity.class);
        more.findViewById(R.id.asrsetting).performClick();
        SettingAsrActivity asr = next(SettingAsrActivity.class);
        assertEquals("普通话", ((TextView) asr.findViewById(R.id.asr_text)).getText().toString());

        asr.findViewById(R.id.asrsetting).performClick();
        Intent pick = shadowOf(asr).getNextStartedActivityForResult().intent;
        SingleSelectActivity sel = Robolectric.buildActivity(SingleSelectActivity.class, pick).setup().get();
        ListView langs = sel.findViewById(R.id.groupListView);
        langs.getAdapter().getView(3, null, langs).performClick();
        shadowOf(sel).clickMenuItem(R.id.submit);
        shadowOf(asr).receiveResult(pick, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());

        assertEquals("英文", ((TextView) asr.findViewById(R.id.asr_text)).getText().toString());
        restartFromStart();
        assertEquals(3, SettingMgr.instance(app()).appSetting.nasrlang);
    }
}
