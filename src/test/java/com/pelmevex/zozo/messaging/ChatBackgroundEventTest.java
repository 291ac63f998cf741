package com.pelmevex.zozo.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ImageView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.C1_ChatActivity;
import com.pelmevex.zozo.activity.F2_MoreInfoActivity;
import com.pelmevex.zozo.activity.room.BackGroundRoomActivity;
import com.pelmevex.zozo.manager.MsgMgr;

import org.junit.Test;

import zozostub.ContactsFixture;

/** Chat > contact > more info > chat background: the open chat shows the picked background at once. */
public class ChatBackgroundEventTest extends MsgTestBase {

    @Test
    public void thePickedBackgroundShowsInTheOpenChat() throws Exception {
        long a = server.addUser("13912300061", "secret1", "Ann");
        long b = server.addUser("13912300062", "secret2", "Bob");
        ContactsFixture.befriend(server, a, b, 1, 1);
        logIn("13912300061", "secret1", a);
        waitFor("the contacts", () -> MsgMgr.instance(app()).queryAContact(b) != null);
        C1_ChatActivity chat = openChat(b);
        ImageView bgView = chat.findViewById(R.id.backgroundimageview);
        assertNull(bgView.getDrawable());

        shadowOf(chat).clickMenuItem(R.id.action_contact);
        next(F2_MoreInfoActivity.class).findViewById(R.id.chatbg).performClick();
        BackGroundRoomActivity bg = next(BackGroundRoomActivity.class);
        ((CheckBox) bg.findViewById(R.id.departCheckBox2)).setChecked(true);
        findText(bg.findViewById(R.id.title_bar), "确定").performClick();

        assertEquals("two", app().getSharedPreferences("room", 0).getString("chat" + b, ""));
        waitFor("the background in the open chat", () -> bgView.getDrawable() != null);
    }
}
