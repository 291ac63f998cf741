package com.pelmevex.zozo.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.C3_ChatRoomActivity;
import com.pelmevex.zozo.activity.C3_RoomConditionActivity;
import com.pelmevex.zozo.view.message.BaseMsgCellView;

import org.junit.Test;

import zozostub.ChatPeer;

/** A room chat tells apart the results of the screens it starts. */
public class ResultCodesTest extends GroupTestBase {

    /** The owner picks how long to mute a member, from the member's avatar, and is still in the room chat. */
    @Test
    public void aMuteTimePickedForAMemberLeavesTheRoomChatOpen() throws Exception {
        long a = server.addUser("13933300901", "secret1", "Ann");
        long b = server.addUser("13933300902", "secret2", "Bob");
        long roomid = roomOf(new OtherUser(server, "13933300901", "secret1"), "Talkers", 0,
                new OtherUser(server, "13933300902", "secret2"));
        logIn("13933300901", "secret1", a);
        waitFor("the room and Bob from the login", () -> msgMgr().queryARoomMember(roomid, b) != null);
        C3_ChatRoomActivity chat = openRoomChat(roomid);
        ChatPeer bob = peer(b, "secret2");
        bob.send('n', roomid, "loud words", 1);
        waitFor("Bob's text", () -> lastShown(chat) != null && "loud words".equals(lastShown(chat).getMessage()));

        ListView lv = chat.findViewById(R.id.message_list);
        int last = lv.getAdapter().getCount() - 1;
        ((BaseMsgCellView) lv.getAdapter().getView(last, null, lv)).getAvatarView().performLongClick();
        idle();
        findText(chat.getWindow().getDecorView(), "禁言").performClick();
        Intent asked = startedBy(chat, C3_RoomConditionActivity.class);
        C3_RoomConditionActivity time = open(C3_RoomConditionActivity.class, asked);
        ((CheckBox) time.findViewById(R.id.departCheckBox)).setChecked(true);
        titleAction(time.findViewById(R.id.title_bar), "确定").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(time).getResultCode());
        shadowOf(chat).receiveResult(asked, shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());
        assertFalse(chat.isFinishing());
    }
}
