package com.pelmevex.zozo.contacts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.A2_LoginActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.model.Login;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import zozostub.StubServer;

/**
 * One stub server per test, a user logged in through the app's login screen, and the app's
 * process state dropped after each test (com.pelmevex.zozo.AppTestBase keeps the way to do it).
 */
public abstract class ContactsTestBase {

    protected StubServer server;
    protected long meGk;

    @Before
    public void startServer() throws Exception {
        // The app always dials chat port 5555; other test runs on this machine may hold it a while.
        long end = System.currentTimeMillis() + 180000;
        while (true) {
            server = new StubServer(0, 5555);
            try {
                server.start();
                break;
            } catch (java.net.BindException e) {
                server.stop();
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getHttpPort());
    }

    /** The app's process ends with the test: its singletons are dropped as AppTestBase does it. */
    @After
    public void stopServer() throws Exception {
        try {
            java.lang.reflect.Method drop = com.pelmevex.zozo.AppTestBase.class.getDeclaredMethod("dropProcessState");
            drop.setAccessible(true);
            drop.invoke(null);
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    /** Polls the main looper until the condition holds (10 s at most). */
    protected static void waitFor(String what, Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (cond.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Logs in on A2_LoginActivity and waits until MsgMgr has loaded the account and synced contacts. */
    protected void login(String phone, String pwd) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo pi = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (pi.versionName == null) {
            pi.versionName = "1.0";
        }
        A2_LoginActivity login = Robolectric.buildActivity(A2_LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editName)).setText(phone);
        ((EditText) login.findViewById(R.id.editPassword)).setText(pwd);
        login.findViewById(R.id.loginButton).performClick();
        waitFor("login", () -> Login.instance().globalkey != 0 && MsgMgr.instance(RuntimeEnvironment.getApplication())._bHasInited);
        meGk = Login.instance().globalkey;
        ShadowLooper.idleMainLooper();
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
}
