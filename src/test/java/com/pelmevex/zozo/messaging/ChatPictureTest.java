package com.pelmevex.zozo.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;

import com.pelmevex.zozo.activity.C1_ChatActivity;
import com.pelmevex.zozo.common.photopick.PhotoPickActivity;

import org.junit.Test;

import zozostub.ChatPeer;
import zozostub.ContactsFixture;

/** A picture picked in the chat's "+" menu is uploaded (uppicture) and sent as frame 64. */
public class ChatPictureTest extends MsgTestBase {

    @Test
    public void pickedPictureReachesTheOtherSide() throws Exception {
        long a = server.addUser("13933300001", "secret1", "Ann");
        long b = server.addUser("13933300002", "secret2", "Bob");
        ChatPeer bob = peer(b, "secret2");
        ContactsFixture.befriend(server, a, b, 1, 1);
        logIn("13933300001", "secret1", a);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        C1_ChatActivity chat = openChat(b);

        chatMenu(chat, 0);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(PhotoPickActivity.class.getName(), pick.getComponent().getClassName());
        answerPhotoPick(chat, pick, "beach.jpg", Color.BLUE);

        waitFor("the picture frame", () -> bob.received().stream().anyMatch(m -> m.type == 'd'));
        String body = bob.received().stream().filter(m -> m.type == 'd').findFirst().get().body;
        String name = body.substring(0, body.indexOf(';'));
        assertTrue(bob.download("resource/picture/" + name).length > 0);
        waitFor("the ack", () -> shows(chat, m -> m.getMsgtype() == 4 && m.getMsgstate() == 11));

        // and Bob's picture shows in Ann's chat
        bob.send('d', a, name + ";" + name, 1);
        waitFor("Bob's picture", () -> shows(chat, m -> m.getMsgdir() == 2 && m.getMsgtype() == 4));
    }
}
