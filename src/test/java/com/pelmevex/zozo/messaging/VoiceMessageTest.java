package com.pelmevex.zozo.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.C1_ChatActivity;
import com.pelmevex.zozo.handler.AudioPlayerHandler;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.message.XMessageModel;
import com.pelmevex.zozo.view.message.MsgCellVoiceTextView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;

import zozostub.ChatPeer;
import zozostub.ContactsFixture;

/**
 * A voice message recorded with the voice button (held, then released) is Speex-coded,
 * uploaded (upspx) and sent as frame 6A with its length; the other side can fetch the file.
 */
public class VoiceMessageTest extends MsgTestBase {

    @Test
    public void holdToRecordSendsAVoiceMessage() throws Exception {
        // the microphone hears a steady tone
        hearTone();
        long a = server.addUser("13912300001", "secret1", "Ann");
        long b = server.addUser("13912300002", "secret2", "Bob");
        ChatPeer bob = peer(b, "secret2");
        ContactsFixture.befriend(server, a, b, 1, 1);
        logIn("13912300001", "secret1", a);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        C1_ChatActivity chat = openChat(b);

        holdToRecord(chat);

        waitFor("the voice message", () -> bob.received().stream().anyMatch(m -> m.type == 'j'));
        JSONObject voice = new JSONObject(bob.received().stream().filter(m -> m.type == 'j').findFirst().get().body);
        assertTrue("length " + voice.getInt("n"), voice.getInt("n") >= 1 && voice.getInt("n") <= 3);
        byte[] spx = bob.download("resource/voice/" + voice.getString("u"));
        assertTrue("voice file of " + spx.length + " bytes", spx.length > 1000);
        waitFor("the ack", () -> shows(chat, m -> m.getMsgtype() == 13 && m.getMsgstate() == 11));
        assertEquals("", voice.getString("t"));

        // the same recording sent back with a text plays in Ann's chat
        long back = bob.send('j', a, "{\"u\":\"" + voice.getString("u") + "\",\"n\":2,\"t\":\"hello\"}", 1);
        waitFor("Bob's voice", () -> shows(chat, m -> m.getMessageid() == back && m.getMsgtype() == 13));
        File local = new File(MsgMgr.instance(app()).getLocalVoicePath(b, back));
        ListView lv = chat.findViewById(R.id.message_list);
        int pos = -1;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof XMessageModel && ((XMessageModel) o).getMessageid() == back) {
                pos = i;
            }
        }
        MsgCellVoiceTextView cell = (MsgCellVoiceTextView) lv.getAdapter().getView(pos, null, lv);
        waitFor("the download", () -> local.length() == spx.length);
        cell.getMessageLayout().performClick();
        waitFor("the playback", () -> advanced(300) && local.getPath().equals(AudioPlayerHandler.getInstance().getCurrentPlayPath()));
    }
}
