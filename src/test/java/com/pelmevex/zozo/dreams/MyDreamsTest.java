package com.pelmevex.zozo.dreams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.SettingTextActivity;
import com.pelmevex.zozo.activity.dream.MainDream;
import com.pelmevex.zozo.activity.dream.ReadDreamActivity;
import com.pelmevex.zozo.activity.dream.SetMyActivity;
import com.pelmevex.zozo.dialog.DreamContentDialog;
import com.pelmevex.zozo.model.Dream;
import com.pelmevex.zozo.model.Login;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;

import zozostub.DreamsApi;

/** My published and read dreams; my dream nickname. */
public class MyDreamsTest extends DreamsTestBase {

    private static String first(ListView list) {
        return ((Dream) list.getAdapter().getItem(0)).content;
    }

    @Test
    public void aDreamIsPickedUpOnceAndListedAsRead() {
        MainActivity main = logInAs("13700000021", "secret1");
        long alice = Login.instance().globalkey;
        long bob = server.addUser("13700000022", "x", "Bob");
        zozostub.DiscoverProbe.profile(server, bob, java.util.Collections.singletonMap("area", (Object) 440100));
        DreamsApi.publish(server, alice, "mine", "", "", 1);
        DreamsApi.publish(server, bob, "his", "", "", 3);

        MainDream dreams = openDreams(main);
        dreams.findViewById(R.id.imageeath).performClick();
        waitForAdvancing("the picked-up dream", () -> shownDialog() instanceof DreamContentDialog);
        ((DreamContentDialog) shownDialog()).replyButton.performClick();
        // my own dream is never picked up, and his only once
        dreams.findViewById(R.id.imageeath).performClick();
        waitFor("no more dreams", () -> "暂无梦想数据".equals(latestToast()));

        dreams.findViewById(R.id.tabMine).performClick();
        idle();
        dreams.findViewById(R.id.pub).performClick();
        ListView pub = next(ReadDreamActivity.class).findViewById(R.id.listView);
        waitFor("my published dream", () -> pub.getAdapter().getCount() == 1);
        assertEquals("mine", first(pub));

        dreams.findViewById(R.id.read).performClick();
        ListView read = next(ReadDreamActivity.class).findViewById(R.id.listView);
        waitFor("the dream I read", () -> read.getAdapter().getCount() == 1);
        assertEquals("his", first(read));
        // the row names where the dream comes from
        TextView place = read.getAdapter().getView(0, null, read).findViewById(R.id.place);
        assertEquals("广东省 广州市", place.getText().toString());
    }

    @Test
    public void settingMyDreamNickname() {
        MainActivity main = logInAs("13700000031", "secret1");
        long alice = Login.instance().globalkey;
        MainDream dreams = openDreams(main);
        shadowOf(dreams).clickMenuItem(R.id.dream_menu_setting);
        SetMyActivity setMy = next(SetMyActivity.class);
        TextView name = setMy.findViewById(R.id.name);
        // until set, the dream name is the account's
        waitFor("my dream name", () -> "U31".equals(name.getText().toString()));

        setMy.findViewById(R.id.namere).performClick();
        Intent edit = shadowOf(setMy).getNextStartedActivityForResult().intent;
        assertEquals(SettingTextActivity.class.getName(), edit.getComponent().getClassName());
        shadowOf(setMy).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("editvalue", "Dreamer"));
        waitFor("the new name", () -> "Dreamer".equals(name.getText().toString()));
        assertEquals("Dreamer", DreamsApi.dreamProfile(server, alice)[0]);
    }

    @Test
    public void changingMyDreamAvatar() throws Exception {
        MainActivity main = logInAs("13700000032", "secret1");
        long alice = Login.instance().globalkey;
        MainDream dreams = openDreams(main);
        shadowOf(dreams).clickMenuItem(R.id.dream_menu_setting);
        SetMyActivity setMy = next(SetMyActivity.class);
        shadowOf(setMy).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File jpg = new File(setMy.getCacheDir(), "me.jpg");
        writeJpeg(jpg);

        setMy.findViewById(R.id.avatar).performClick();
        android.support.v7.app.AlertDialog choose = (android.support.v7.app.AlertDialog) shownDialog();
        choose.getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(setMy).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(setMy).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
        Intent crop = shadowOf(setMy).getNextStartedActivityForResult().intent;
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(out.getPath()));
        shadowOf(setMy).receiveResult(crop, Activity.RESULT_OK, null);

        waitFor("the new avatar on the server", () -> !DreamsApi.dreamProfile(server, alice)[1].isEmpty());
        String name = DreamsApi.dreamProfile(server, alice)[1];
        assertTrue(Files.isRegularFile(server.getDataDir().resolve("resource/avatar/" + name)));
    }

    private static void writeJpeg(File f) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }
}
