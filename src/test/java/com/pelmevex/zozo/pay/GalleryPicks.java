package com.pelmevex.zozo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.pelmevex.zozo.AppTestBase;
import com.pelmevex.zozo.R;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper for the profile screens that save with a logo: their title-bar save action, the
 * screens they start for a result, and a logo picked in the gallery.
 */
public final class GalleryPicks {

    private GalleryPicks() {
    }

    /** Taps the title bar's save action. */
    public static void save(Activity a) {
        View v = AppTestBase.titleAction(a.findViewById(R.id.title_bar), null);
        assertTrue("no save action", v != null);
        v.performClick();
    }

    /** The next screen the activity started for a result (the system's permission request skipped). */
    public static ShadowActivity.IntentForResult started(Activity a, Class<?> expected) {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        while (r != null && r.intent.getComponent() == null && !Intent.ACTION_PICK.equals(r.intent.getAction())) {
            r = shadowOf(a).getNextStartedActivityForResult();
        }
        if (expected != null) {
            assertEquals(expected.getName(), r.intent.getComponent().getClassName());
        }
        return r;
    }

    public static File jpeg(Activity a, String name) throws Exception {
        File f = new File(a.getCacheDir(), name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        return f;
    }

    /** The logo row, the gallery item of its chooser, and this picture handed back by the gallery. */
    public static void pickLogoFromGallery(Activity a, File jpg) {
        shadowOf(a).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA);
        a.findViewById(R.id.avatarlayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = started(a, null);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
