package com.pelmevex.zozo.me;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper of the me and discover tests: polling of the main looper, with the app's clock moving
 * on, while okhttp answers.
 */
public final class AppRun {

    private AppRun() {
    }

    /** The view of the fragment of class cls that the activity shows, once it is there. */
    public static View fragmentView(FragmentActivity a, Class<? extends Fragment> cls) {
        final View[] v = new View[1];
        waitFor(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(f) && f.getView() != null) {
                    v[0] = f.getView();
                    return true;
                }
            }
            return false;
        });
        return v[0];
    }

    /** Clicks item i of the list in the latest (support) AlertDialog. */
    public static void clickDialogItem(int i) {
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ListView lv = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getListView()
                : ((android.support.v7.app.AlertDialog) d).getListView();
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getAdapter().getItemId(i));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond holds (10 s at most). */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
