package com.pelmevex.zozo.dreams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import android.widget.EditText;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.dream.AnswerDreamActivity;
import com.pelmevex.zozo.activity.dream.MainDream;
import com.pelmevex.zozo.common.photopick.ImageInfo;
import com.pelmevex.zozo.common.photopick.PhotoPickActivity;
import com.pelmevex.zozo.dialog.DreamContentDialog;
import com.pelmevex.zozo.dialog.DreamContentVoiceTextDialog;
import com.pelmevex.zozo.model.Dream;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.message.DreamCellVoiceView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import zozostub.DreamsApi;

/** Pick up a dream in the dreams' first tab and reply to its publisher. */
public class PickUpDreamTest extends DreamsTestBase {

    /** Logs in, opens the dreams and taps the earth; returns the dialog (of class cls) of the dream picked up. */
    private <T extends android.app.Dialog> T pickUp(String phone, Class<T> cls) {
        MainDream dreams = openDreams(logInAs(phone, "secret2"));
        dreams.findViewById(R.id.imageeath).performClick();
        waitForAdvancing("the picked-up dream", () -> cls.isInstance(shownDialog()));
        return cls.cast(shownDialog());
    }

    @Test
    public void pickUpADreamAndReplyWithText() {
        long bob = server.addUser("13700000001", "x", "Bob");
        long mid = DreamsApi.publish(server, bob, "I dream of flying", "", "", 1);
        DreamContentDialog d = pickUp("13700000002", DreamContentDialog.class);
        long alice = Login.instance().globalkey;
        assertEquals("I dream of flying", d.content.getText().toString());
        assertEquals("Bob", d.name.getText().toString());

        d.putBack.performClick();
        AnswerDreamActivity answer = next(AnswerDreamActivity.class);
        ((EditText) answer.findViewById(R.id.message_text)).setText("me too");
        answer.findViewById(R.id.send_message_btn).performClick();
        waitFor("the reply to reach the server",
                () -> DreamsApi.chatTexts(server, mid, bob, alice).size() == 1);
        assertEquals(Arrays.asList("me too"), DreamsApi.chatTexts(server, mid, bob, alice));

        // Enter on the keyboard sends as well
        EditText edit = answer.findViewById(R.id.message_text);
        edit.setText("see you");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor("the second reply", () -> DreamsApi.chatTexts(server, mid, bob, alice).size() == 2);
        assertEquals(Arrays.asList("me too", "see you"), DreamsApi.chatTexts(server, mid, bob, alice));
    }

    @Test
    public void replyWithAPictureFromTheAlbum() throws Exception {
        long bob = server.addUser("13700000003", "x", "Bob");
        long mid = DreamsApi.publish(server, bob, "", "", "sea1.jpg,sea2.jpg", 4);
        // a dream of pictures only opens the dialog that shows them
        DreamContentVoiceTextDialog d = pickUp("13700000004", DreamContentVoiceTextDialog.class);
        long alice = Login.instance().globalkey;
        assertEquals(2, d.gridView.getAdapter().getCount());
        d.putBack.performClick();
        AnswerDreamActivity answer = next(AnswerDreamActivity.class);

        File jpg = new File(answer.getCacheDir(), "reply.jpg");
        try (FileOutputStream o = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(answer).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        answer.findViewById(R.id.show_add_photo_btn).performClick();
        GridView menu = (GridView) ((ViewGroup) answer.findViewById(R.id.view_chatmenu)).getChildAt(0);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        Intent pick = shadowOf(answer).getNextStartedActivityForResult().intent;
        assertEquals(PhotoPickActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<ImageInfo> chosen = new ArrayList<>();
        chosen.add(new ImageInfo("file://" + jpg.getAbsolutePath()));
        shadowOf(answer).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", chosen));

        waitFor("the picture reply", () -> DreamsApi.chatTexts(server, mid, bob, alice).size() == 1);
        String name = DreamsApi.chatTexts(server, mid, bob, alice).get(0);
        assertTrue(Files.isRegularFile(server.getDataDir().resolve("resource/dream/" + name)));
    }

    @Test
    public void replyWithVoiceHeldToRecord() throws Exception {
        // the microphone hears a steady tone
        hearTone();
        long bob = server.addUser("13700000005", "x", "Bob");
        long mid = DreamsApi.publish(server, bob, "I dream of singing", "", "", 1);
        pickUp("13700000006", DreamContentDialog.class).putBack.performClick();
        long alice = Login.instance().globalkey;
        AnswerDreamActivity answer = next(AnswerDreamActivity.class);

        shadowOf(answer).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        holdToRecord(answer);

        // the Speex file goes up with updreamspx and the reply names it with its length
        waitFor("the voice reply", () -> DreamsApi.chatTexts(server, mid, bob, alice).size() == 1);
        String[] voice = DreamsApi.chatTexts(server, mid, bob, alice).get(0).split(";");
        assertEquals(2, voice.length);
        int seconds = Integer.parseInt(voice[1]);
        assertTrue("length " + seconds, seconds >= 1 && seconds <= 3);
        long size = Files.size(server.getDataDir().resolve("resource/dream/" + voice[0]));
        assertTrue("voice file of " + size + " bytes", size > 1000);

        // my reply keeps its own play animation when a cell for an incoming voice is made
        ListView list = answer.findViewById(R.id.listView);
        waitFor("the reply in the list", () -> list.getAdapter().getCount() > 0
                && ((Dream) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).type == 2);
        int last = list.getAdapter().getCount() - 1;
        View mine = list.getAdapter().getView(last, null, list);
        DreamCellVoiceView.inflater(answer, list, false);
        list.getAdapter().getView(last, mine, list);
        assertEquals(R.anim.voice_play_fromme,
                shadowOf(mine.findViewById(R.id.audio_antt_view).getBackground()).getCreatedFromResId());
    }
}
