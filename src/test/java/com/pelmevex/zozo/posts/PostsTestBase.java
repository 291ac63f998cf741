package com.pelmevex.zozo.posts;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.ZozoApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.activity.A2_LoginActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.util.AppUpdateUtil;
import com.pelmevex.zozo.fragment.C0_MessageFragment;
import com.pelmevex.zozo.fragment.D0_ContactFragment;
import com.pelmevex.zozo.fragment.E0_FuncFragment;
import com.pelmevex.zozo.fragment.F0_MeFragment;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.manager.XFrameMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozocrypt.ZzcryptWrapper;
import com.pelmevex.zozoseckit.ZzsecWrapper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import zozostub.StubServer;

/**
 * (A copy of the lead's pending AppTestBase, kept in this package until it lands.)
 * Runs the app under Robolectric against the server stand-in: one StubServer per test class on
 * 127.0.0.1 (a free HTTP port used as the JVM's HTTP proxy, chat on 5555 as SettingMgr dials),
 * screens opened the way the app opens them, and the app's process-wide state (its singletons)
 * dropped after each test, as a new process would start without it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PostsTestBase {

    private static final long TIMEOUT_MS = 20000;

    protected static StubServer server;

    private final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // The app always dials chat port 5555; other test runs on this machine may hold it a while.
        for (int tries = 0; ; tries++) {
            server = new StubServer(0, 5555);
            try {
                server.start();
                break;
            } catch (java.net.BindException e) {
                server.stop();
                if (tries >= 300) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getHttpPort()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshUpdateState() {
        // AppUpdateUtil keeps its versions and the download path in statics, set at class load.
        AppUpdateUtil.CURRENT_APP_VERSION = 0;
        AppUpdateUtil.SERVER_APP_VERSION = 0;
        AppUpdateUtil.APP_DOWNLOAD_URL = "";
        AppUpdateUtil.APP_LOCAL_URL = Environment.getExternalStorageDirectory() + "/zxApp.apk";
        // The generated manifest has no versionName yet; login sends it as softver.
        android.content.pm.PackageInfo pi = shadowOf(app().getPackageManager())
                .getInternalMutablePackageInfo(app().getPackageName());
        if (pi.versionName == null) {
            pi.versionName = "1.0";
        }
    }

    @After
    public void endProcess() throws Exception {
        closeScreens();
        dropProcessState();
    }

    // ------------------------------------------------------------------ screens

    /** Starts the app as the launcher does: the ACTION_MAIN/CATEGORY_LAUNCHER activity of the manifest. */
    protected Activity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        ResolveInfo ri = app().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no launcher activity in the manifest", ri);
        intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return open(Class.forName(ri.activityInfo.name).asSubclass(Activity.class), intent);
    }

    protected <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(app(), cls));
    }

    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Waits for the app to start an activity, checks it is the expected one and opens it. */
    protected <T extends Activity> T next(Class<T> expected) {
        Intent[] started = new Intent[1];
        waitFor("an activity to start (expected " + expected.getSimpleName() + ")",
                () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return open(expected, started[0]);
    }

    /** The app's screens end when the user leaves it; then the process is gone. */
    protected void closeScreens() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).close();
        }
        opened.clear();
        idle();
    }

    /** A new start of the app's process: screens closed, statics dropped, ZozoApp created again. */
    protected void restartApp() throws Exception {
        killApp();
        app().onCreate();
    }

    /** The user leaves the app and its process ends; app().onCreate() starts it again. */
    protected void killApp() throws Exception {
        closeScreens();
        dropProcessState();
        shadowOf(app()).clearNextStartedActivities();
    }

    private static void dropProcessState() throws Exception {
        Field xf = XFrameMgr.class.getDeclaredField("inst");
        xf.setAccessible(true);
        if (xf.get(null) != null) {
            ((XFrameMgr) xf.get(null)).disconnect();
        }
        List<Class<?>> singletons = new ArrayList<>();
        File managers = new File(SettingMgr.class.getResource("SettingMgr.class").toURI()).getParentFile();
        for (String name : managers.list()) {
            if (name.endsWith(".class") && !name.contains("$")) {
                singletons.add(Class.forName("com.pelmevex.zozo.manager." + name.replace(".class", ""), false,
                        SettingMgr.class.getClassLoader()));
            }
        }
        singletons.add(Login.class);
        singletons.add(MainActivity.class);
        singletons.add(ZzsecWrapper.class);
        singletons.add(ZzcryptWrapper.class);
        for (Class<?> c : singletons) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, c == Login.class ? new Login() : null);
                }
            }
        }
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /** Fills the login screen's fields and taps its login button. */
    protected static void logIn(A2_LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.editName)).setText(phone);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
    }

    /** Taps each of MainActivity's four tabs and checks that its fragment is the one showing. */
    protected static void assertFourTabs(MainActivity main) {
        int[] tabs = {R.id.tab_message, R.id.tab_contact, R.id.tab_func, R.id.tab_me};
        Class<?>[] pages = {C0_MessageFragment.class, D0_ContactFragment.class, E0_FuncFragment.class,
                F0_MeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            View tab = main.findViewById(tabs[i]);
            assertTrue("tab " + i + " not shown", tab.isShown());
            tab.performClick();
            idle();
            List<String> showing = new ArrayList<>();
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) {
                    showing.add(f.getClass().getSimpleName());
                }
            }
            assertEquals(Collections.singletonList(pages[i].getSimpleName()), showing);
        }
    }

    // ------------------------------------------------------------------ waiting

    /** Runs the main looper until cond holds; okhttp, netty and the chat server run on other threads. */
    protected static void waitFor(String what, BooleanSupplier cond) {
        long end = System.nanoTime() + TIMEOUT_MS * 1000000L;
        while (true) {
            idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the app's clock on, running what was posted with a delay up to then. */
    protected static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // ------------------------------------------------------------------ reading the screen

    protected static ZozoApp app() {
        return (ZozoApp) RuntimeEnvironment.getApplication();
    }

    protected static String latestToast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** The dialog on top, if one is showing. */
    protected static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Clicks the app's own dialog button (layout_alertdialog: ok / cancel). */
    protected static void clickDialog(int buttonId) {
        Dialog d = shownDialog();
        assertNotNull("no dialog showing", d);
        d.findViewById(buttonId).performClick();
        idle();
    }

    /** The texts of the visible TextViews (buttons and fields included), in layout order. */
    protected static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
