package com.pelmevex.zozo.contacts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pelmevex.zozo.AppTestBase;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.A2_LoginActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.model.Login;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * One stub server per test, a user logged in through the app's login screen, and the app's
 * process state dropped after each test (as AppTestBase does it).
 */
public abstract class ContactsTestBase extends AppTestBase {

    protected long meGk;

    @Before
    public void freshServer() throws Exception {
        stopServer();
        startServer();
    }

    /** The app's process ends: its singletons are dropped as AppTestBase does it. */
    protected static void dropProcessState() throws Exception {
        com.pelmevex.zozo.AppTestBase.endAppProcess();
    }

    /** The app on another phone: the process state is dropped and ZozoApp created again. */
    protected static void newDevice() throws Exception {
        dropProcessState();
        SettingMgrFiles.clear(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().onCreate();
    }

    /**
     * Polls the main looper until the condition holds (10 s at most); unlike AppTestBase's, the
     * app's clock moves on 50 ms each time, as these screens' delayed steps need.
     */
    protected static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Logs in on A2_LoginActivity and waits until MsgMgr has loaded the account and synced contacts. */
    protected void login(String phone, String pwd) throws Exception {
        A2_LoginActivity login = Robolectric.buildActivity(A2_LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editName)).setText(phone);
        ((EditText) login.findViewById(R.id.editPassword)).setText(pwd);
        login.findViewById(R.id.loginButton).performClick();
        waitFor("login", () -> Login.instance().globalkey != 0 && MsgMgr.instance(RuntimeEnvironment.getApplication())._bHasInited);
        meGk = Login.instance().globalkey;
        ShadowLooper.idleMainLooper();
    }

    /** Taps an item of the tool bar menu (the contact tab's: add friend, group management...). */
    protected static void contactMenu(MainActivity main, int itemId) {
        ShadowLooper.idleMainLooper();
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertTrue("menu item missing", menu.findItem(itemId) != null);
        menu.performIdentifierAction(itemId, 0);
    }

    protected MainActivity openMain() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        return c.get();
    }

    /** The activity the given one started last, built and set up. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", i != null);
        assertTrue("started " + i.getComponent(), i.getComponent().getClassName().equals(cls.getName()));
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** The app's own files (settings, databases), as on a phone where it was never used. */
    static final class SettingMgrFiles {
        static void clear(android.content.Context c) {
            delete(c.getFilesDir());
            for (String db : c.databaseList()) {
                c.deleteDatabase(db);
            }
            c.getSharedPreferences("config", 0).edit().clear().commit();
        }

        private static void delete(java.io.File f) {
            java.io.File[] kids = f.listFiles();
            if (kids != null) {
                for (java.io.File k : kids) {
                    delete(k);
                }
            }
            if (!f.equals(RuntimeEnvironment.getApplication().getFilesDir())) {
                f.delete();
            }
        }
    }
}
