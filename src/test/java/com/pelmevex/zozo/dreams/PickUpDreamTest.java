package com.pelmevex.zozo.dreams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import android.widget.EditText;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.dream.AnswerDreamActivity;
import com.pelmevex.zozo.activity.dream.MainDream;
import com.pelmevex.zozo.common.photopick.ImageInfo;
import com.pelmevex.zozo.common.photopick.PhotoPickActivity;
import com.pelmevex.zozo.dialog.DreamContentDialog;
import com.pelmevex.zozo.dialog.DreamContentVoiceTextDialog;
import com.pelmevex.zozo.model.Login;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;

import zozostub.DreamsApi;

/** Job: pick up a dream in the dreams' first tab and reply to its publisher. */
public class PickUpDreamTest extends DreamsTestBase {

    @After
    public void quietMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void pickUpADreamAndReplyWithText() {
        long bob = server.addUser("13700000001", "x", "Bob");
        long mid = DreamsApi.publish(server, bob, "I dream of flying", "", "", 1);
        MainActivity main = logInAs("13700000002", "secret2");
        long alice = Login.instance().globalkey;
        MainDream dreams = openDreams(main);

        dreams.findViewById(R.id.imageeath).performClick();
        waitAdvancing("the picked-up dream", () -> shownDialog() instanceof DreamContentDialog);
        DreamContentDialog d = (DreamContentDialog) shownDialog();
        assertEquals("I dream of flying", d.content.getText().toString());
        assertEquals("Bob", d.name.getText().toString());

        d.putBack.performClick();
        AnswerDreamActivity answer = next(AnswerDreamActivity.class);
        ((EditText) answer.findViewById(R.id.message_text)).setText("me too");
        answer.findViewById(R.id.send_message_btn).performClick();
        waitFor("the reply to reach the server",
                () -> DreamsApi.chatTexts(server, mid, bob, alice).size() == 1);
        assertEquals(Arrays.asList("me too"), DreamsApi.chatTexts(server, mid, bob, alice));
    }

    @Test
    public void replyWithAPictureFromTheAlbum() throws Exception {
        long bob = server.addUser("13700000003", "x", "Bob");
        long mid = DreamsApi.publish(server, bob, "", "", "sea1.jpg,sea2.jpg", 4);
        MainActivity main = logInAs("13700000004", "secret2");
        long alice = Login.instance().globalkey;
        MainDream dreams = openDreams(main);
        dreams.findViewById(R.id.imageeath).performClick();
        // a dream of pictures only opens the dialog that shows them
        waitAdvancing("the picked-up dream", () -> shownDialog() instanceof DreamContentVoiceTextDialog);
        DreamContentVoiceTextDialog d = (DreamContentVoiceTextDialog) shownDialog();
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
        long bob = server.addUser("13700000005", "x", "Bob");
        long mid = DreamsApi.publish(server, bob, "I dream of singing", "", "", 1);
        MainActivity main = logInAs("13700000006", "secret2");
        long alice = Login.instance().globalkey;
        MainDream dreams = openDreams(main);
        dreams.findViewById(R.id.imageeath).performClick();
        waitAdvancing("the picked-up dream", () -> shownDialog() instanceof DreamContentDialog);
        ((DreamContentDialog) shownDialog()).putBack.performClick();
        AnswerDreamActivity answer = next(AnswerDreamActivity.class);

        shadowOf(answer).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        answer.findViewById(R.id.voice_btn).performClick();
        idle();
        View hold = answer.findViewById(R.id.record_voice_btn);
        long down = SystemClock.uptimeMillis();
        hold.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(1600);
        hold.dispatchTouchEvent(MotionEvent.obtain(down, down + 1600, MotionEvent.ACTION_UP, 10, 10, 0));

        // the Speex file goes up with updreamspx and the reply names it with its length
        waitFor("the voice reply", () -> DreamsApi.chatTexts(server, mid, bob, alice).size() == 1);
        String[] voice = DreamsApi.chatTexts(server, mid, bob, alice).get(0).split(";");
        assertEquals(2, voice.length);
        int seconds = Integer.parseInt(voice[1]);
        assertTrue("length " + seconds, seconds >= 1 && seconds <= 3);
        long size = Files.size(server.getDataDir().resolve("resource/dream/" + voice[0]));
        assertTrue("voice file of " + size + " bytes", size > 1000);
    }
}
