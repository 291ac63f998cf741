package com.pelmevex.zozo.groups;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.C3_ChatRoomActivity;
import com.pelmevex.zozo.common.photopick.ImageInfo;
import com.pelmevex.zozo.common.photopick.PhotoPickActivity;
import com.pelmevex.zozo.message.XMessageModel;
import com.pelmevex.zozo.view.emoji.Emotion;
import com.pelmevex.zozo.view.emoji.EmotionsPageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;

import pl.droidsonroids.gif.GifDrawable;
import zozostub.ChatPeer;

/**
 * Job 36: an emotion, a picture and a voice message in a room go to every other member (room frames
 * 70, 71, 78 with the server's sid), and those of another member show in the room chat.
 */
public class GroupChatMediaTest extends GroupTestBase {

    @After
    public void quietMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void emotionPictureAndVoiceReachEveryMember() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int t;

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(sizeInBytes / 32);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i + 1 < sizeInBytes; i += 2) {
                    short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * (t++) / 16000.0));
                    audioData[offsetInBytes + i] = (byte) v;
                    audioData[offsetInBytes + i + 1] = (byte) (v >> 8);
                }
                return sizeInBytes;
            }
        });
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
        EmotionsPageView pages = (EmotionsPageView) chat.findViewById(R.id.view_epv);
        pages.setPageSelect(2);
        advance(100);
        tapEmotion(pages, 2);
        ChatPeer.Msg emo = arrived(bob, 'p', roomid, a);
        assertTrue(emo.body, emo.body.contains("小骷髅"));
        arrived(cid, 'p', roomid, a);
        waitFor("the emotion's ack", () -> shows(chat, m -> m.getMsgtype() == 3 && m.getMsgstate() == 11));

        // a picture from the "+" menu is uploaded and sent as frame 71
        chat.findViewById(R.id.show_add_photo_btn).performClick();
        idle();
        GridView menu = findGrid(chat.findViewById(R.id.view_chatmenu));
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        idle();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        File jpg = new File(app().getCacheDir(), "easel.jpg");
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<ImageInfo> picked = new ArrayList<>();
        picked.add(new ImageInfo(Uri.fromFile(jpg).toString()));
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(PhotoPickActivity.EXTRA_RESULT, picked));
        String pic = roomBody(arrived(bob, 'q', roomid, a));
        String name = pic.substring(0, pic.indexOf(';'));
        assertTrue(bob.download("resource/picture/" + name).length > 0);
        arrived(cid, 'q', roomid, a);
        waitFor("the picture's ack", () -> shows(chat, m -> m.getMsgtype() == 4 && m.getMsgstate() == 11));

        // a held voice button records, uploads and sends frame 78
        chat.findViewById(R.id.voice_btn).performClick();
        idle();
        View hold = chat.findViewById(R.id.record_voice_btn);
        long down = SystemClock.uptimeMillis();
        hold.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(1600);
        hold.dispatchTouchEvent(MotionEvent.obtain(down, down + 1600, MotionEvent.ACTION_UP, 10, 10, 0));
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

    private static boolean shows(Activity chat, Predicate<XMessageModel> p) {
        ListView lv = (ListView) chat.findViewById(R.id.message_list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof XMessageModel && p.test((XMessageModel) o)) {
                return true;
            }
        }
        return false;
    }

    private static View cellOf(Activity chat, long msgid) {
        ListView lv = (ListView) chat.findViewById(R.id.message_list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof XMessageModel && ((XMessageModel) o).getMessageid() == msgid) {
                return lv.getAdapter().getView(i, null, lv);
            }
        }
        throw new AssertionError("no message " + msgid);
    }

    /** Taps the first emotion of the event type shown on the emotion panel's current page. */
    private static void tapEmotion(EmotionsPageView pages, int eventType) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (!(pages.getChildAt(i) instanceof GridView)) {
                continue;
            }
            GridView g = (GridView) pages.getChildAt(i);
            for (int k = 0; k < g.getAdapter().getCount(); k++) {
                Emotion e = (Emotion) g.getAdapter().getItem(k);
                if (e.getEventType() == eventType) {
                    g.getAdapter().getView(k, null, g).performClick();
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no emotion of type " + eventType + " shown");
    }

    private static GridView findGrid(View v) {
        if (v instanceof GridView) {
            return (GridView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                GridView r = findGrid(g.getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
