package com.pelmevex.zozo.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.A2_LoginActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.model.Login;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import zozostub.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper of the me and discover tests: the stub server behind the JVM proxy, a login through
 * the app's own login screen, and polling of the main looper while okhttp answers.
 */
public final class AppRun {

    private AppRun() {
    }

    /** Starts the stub on a free HTTP port (chat on 5555 when free) and points the app at it. */
    public static StubServer startStub() throws IOException {
        StubServer s = new StubServer(0, 5555);
        try {
            s.start();
        } catch (IOException e) {
            s = new StubServer(0, 0);
            s.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + s.getHttpPort());
        return s;
    }

    /** Logs in on A2_LoginActivity and returns the MainActivity it opens. */
    public static MainActivity login(String phone, String pwd) {
        // The manifest carries no versionName, which the login request sends as softver.
        Context ctx = RuntimeEnvironment.getApplication();
        PackageInfo pi = shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName());
        if (pi.versionName == null) {
            pi.versionName = "1.0";
        }
        ActivityController<A2_LoginActivity> lc = Robolectric.buildActivity(A2_LoginActivity.class).setup();
        A2_LoginActivity la = lc.get();
        ((EditText) la.findViewById(R.id.editName)).setText(phone);
        ((EditText) la.findViewById(R.id.editPassword)).setText(pwd);
        la.findViewById(R.id.loginButton).performClick();
        Intent next = waitStarted(la, MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // After the login the app fetches its own contact row; the profile screens update it.
        waitFor(() -> MsgMgr.instance(main).queryAContact(Login.instance().globalkey) != null);
        return main;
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

    /**
     * Clicks the first view under root whose text is text (e.g. a title bar action), or the
     * nearest parent of it that takes clicks.
     */
    public static void clickText(View root, String text) {
        View v = findText(root, text);
        if (v == null) {
            throw new AssertionError("no view with text " + text);
        }
        while (!v.hasOnClickListeners() && v != root && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View findText(View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findText(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Polls the main looper until the activity has started an activity of class cls; returns its intent. */
    public static Intent waitStarted(Activity a, Class<?> cls) {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(a).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Builds and sets up the activity that a started; the caller has clicked what starts it. */
    public static <T extends Activity> T open(Activity a, Class<T> cls) {
        return Robolectric.buildActivity(cls, waitStarted(a, cls)).setup().get();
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
