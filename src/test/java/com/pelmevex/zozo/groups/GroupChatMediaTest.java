package com.pelmevex.zozo.groups;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.C3_ChatRoomActivity;
import com.pelmevex.zozo.message.XMessageModel;
import com.pelmevex.zozo.view.emoji.EmotionsPageView;

import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Test;

import pl.droidsonroids.gif.GifDrawable;
import zozostub.ChatPeer;

/**
 * An emotion, a picture and a voice message in a room go to every other member (room frames
 * 70, 71, 78 with the server's sid), and those of another member show in the room chat.
 */
public class GroupChatMediaTest extends GroupTestBase {

    @Test
    public void emotionPictureAndVoiceReachEveryMember() throws Exception {
        hearTone();
        long a = server.addUser("13933310001", "secret1", "Ann");
        long b = server.addUser("13933310002", "secret2", "Bob");
        long c = server.addUser("13933310003", "secret3", "Cid");
        long roomid = roomOf(new OtherUser(server, "13933310001", "secret1"), "Painters", 0,
                new OtherUser(server, "13933310002", "secret2"), new OtherUser(server, "13933310003", "secret3"));
        logIn("13933310001", "secret1", a);
        waitFor("the room from the login", () -> msgMgr().queryAChatRoom(roomid) != null);
        ChatPeer bob = peer(b, "secret2");
        ChatPeer cid = peer(c, "secret3");
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        C3_ChatRoomActivity chat = openRoomChat(roomid);

        // a picture emotion goes alone as frame 70
        chat.findViewById(R.id.show_emo_btn).performClick();
        advance(100);
        EmotionsPageView pages = chat.findViewById(R.id.view_epv);
        pages.setPageSelect(2);
        advance(100);
        tapEmotion(pages, 2);
        ChatPeer.Msg emo = arrived(bob, 'p', roomid, a);
        assertTrue(emo.body, emo.body.contains("小骷髅"));
        arrived(cid, 'p', roomid, a);
        waitFor("the emotion's ack", () -> shows(chat, m -> m.getMsgtype() == 3 && m.getMsgstate() == 11));

        // a picture from the "+" menu is uploaded and sent as frame 71
        chatMenu(chat, 0);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        answerPhotoPick(chat, pick, "easel.jpg", Color.RED);
        String pic = roomBody(arrived(bob, 'q', roomid, a));
        String name = pic.substring(0, pic.indexOf(';'));
        assertTrue(bob.download("resource/picture/" + name).length > 0);
        arrived(cid, 'q', roomid, a);
        waitFor("the picture's ack", () -> shows(chat, m -> m.getMsgtype() == 4 && m.getMsgstate() == 11));

        // a held voice button records, uploads and sends frame 78
        holdToRecord(chat);
        JSONObject voice = new JSONObject(roomBody(arrived(bob, 'x', roomid, a)));
        assertTrue(bob.download("resource/voice/" + voice.getString("u")).length > 1000);
        arrived(cid, 'x', roomid, a);
        waitFor("the voice's ack", () -> shows(chat, m -> m.getMsgtype() == 13 && m.getMsgstate() == 11));

        // Bob's emotion, picture and voice show in Ann's room chat with their room sid, and reach Cid
        long bEmo = bob.send('p', roomid, roomBody(emo), 1);
        long bPic = bob.send('q', roomid, name + ";" + name, 1);
        long bVoice = bob.send('x', roomid, "{\"u\":\"" + voice.getString("u") + "\",\"n\":2,\"t\":\"\"}", 1);
        waitFor("Bob's emotion", () -> shows(chat, fromBob(b, bEmo, 3)));
        Drawable gif = ((ImageView) cellOf(chat, bEmo).findViewById(R.id.message_image)).getDrawable();
        assertTrue(gif instanceof GifDrawable && ((GifDrawable) gif).getCurrentFrame().getPixel(24, 24) != 0);
        waitFor("Bob's picture", () -> shows(chat, fromBob(b, bPic, 4)));
        waitFor("Bob's voice", () -> shows(chat, fromBob(b, bVoice, 13)));
        arrived(cid, 'x', roomid, b);
    }

    private static Predicate<XMessageModel> fromBob(long b, long msgid, int msgtype) {
        return m -> m.getMessageid() == msgid && m.getFromgk() == b && m.getMsgdir() == 2
                && m.getMsgtype() == msgtype && m.getSid() > 0;
    }

    /** Waits for a room frame of this type from this sender at the peer. */
    private static ChatPeer.Msg arrived(ChatPeer p, char type, long roomid, long from) {
        ChatPeer.Msg[] found = new ChatPeer.Msg[1];
        waitFor("frame " + type + " at the peer", () -> (found[0] = p.received().stream()
                .filter(m -> m.type == type && m.to == roomid && m.from == from).findFirst().orElse(null)) != null);
        return found[0];
    }

    /** The body of a room frame after the server's 5-byte sid. */
    private static String roomBody(ChatPeer.Msg m) {
        return m.body.substring(5);
    }

    private static View cellOf(Activity chat, long msgid) {
        ListView lv = chat.findViewById(R.id.message_list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof XMessageModel && ((XMessageModel) o).getMessageid() == msgid) {
                return lv.getAdapter().getView(i, null, lv);
            }
        }
        throw new AssertionError("no message " + msgid);
    }
}
