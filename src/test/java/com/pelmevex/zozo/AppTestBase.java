package com.pelmevex.zozo;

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
import com.pelmevex.zozo.manager.HZXFrameMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.manager.XFrameMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.ShifuMe;
import com.pelmevex.zozocrypt.ZzcryptWrapper;
import com.pelmevex.zozoseckit.ZzsecWrapper;

import de.greenrobot.event.EventBus;

import okhttp3.OkHttpClient;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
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
 * Runs the app under Robolectric against the server stand-in: one StubServer per test class on
 * 127.0.0.1 (a free HTTP port used as the JVM's HTTP proxy, chat on 5555 as SettingMgr dials),
 * screens opened the way the app opens them, and the app's process-wide state (its singletons)
 * dropped after each test, as a new process would start without it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static final long TIMEOUT_MS = 20000;

    protected static StubServer server;

    private final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // The app always dials chat port 5555; another run on this machine may hold it for a while.
        long end = System.nanoTime() + 180 * 1000000000L;
        while (true) {
            try {
                server = new StubServer(0, 5555);
                server.start();
                break;
            } catch (BindException e) {
                if (System.nanoTime() > end) {
                    throw e;
                }
                Thread.sleep(500);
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
    }

    @After
    public void endProcess() throws Exception {
        try {
            closeScreens();
        } finally {
            dropProcessState();
        }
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
                () -> (started[0] = nextAppScreen()) != null);
        assertEquals(started[0].toString(), expected.getName(),
                started[0].getComponent() == null ? null : started[0].getComponent().getClassName());
        return open(expected, started[0]);
    }

    /** The next activity the app started, passing over the system's permission screen. */
    private static Intent nextAppScreen() {
        Intent i;
        do {
            i = shadowOf(app()).getNextStartedActivity();
        } while (i != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction()));
        return i;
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
        endAppProcess();
    }

    /**
     * The app's process ends, as between two runs of the app: its HTTP calls and chat connection
     * are cut and their threads have finished, the managers' worker threads are done, and every
     * static the app keeps (singletons, handlers, held screens and listeners, the few remembered
     * values) is back to what a new process starts with. Every test base ends a test with this;
     * ProcessEnd runs it again before each test, for tests that end without it.
     */
    public static synchronized void endAppProcess() throws Exception {
        endHttpCalls();
        endChatConnections();
        List<Field> statics = appStatics();
        // The process's worker threads end with it: let the singletons' executors finish first.
        for (Field f : statics) {
            Object inst = f.getType() == f.getDeclaringClass() ? f.get(null) : null;
            if (inst == null) {
                continue;
            }
            for (Field e : f.getType().getDeclaredFields()) {
                if (!Modifier.isStatic(e.getModifiers()) && ExecutorService.class.isAssignableFrom(e.getType())) {
                    e.setAccessible(true);
                    ExecutorService ex = (ExecutorService) e.get(inst);
                    if (ex != null) {
                        ex.shutdown();
                        ex.awaitTermination(10, TimeUnit.SECONDS);
                    }
                }
            }
        }
        for (Field f : statics) {
            Class<?> t = f.getType();
            if (t.isPrimitive() || t == String.class) {
                f.set(null, INITIAL.get(f));
            } else if (t == Login.class || t == ShifuMe.class) {
                // created with the class, never lazily
                f.set(null, t.getDeclaredConstructor().newInstance());
            } else if (!OkHttpClient.class.isAssignableFrom(t)) {
                f.set(null, null);
            }
        }
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /** The values the app's classes start with, taken before the app first runs in this sandbox. */
    private static final java.util.Map<Field, Object> INITIAL = new java.util.HashMap<>();

    private static List<Field> appStatics;

    /**
     * The app's static fields that hold state: not final, not a constant name (TAG, EXTRA_...).
     * The first call (before the app ran, see ProcessEnd) also notes the primitive and String
     * ones' starting values.
     */
    private static List<Field> appStatics() throws Exception {
        if (appStatics != null) {
            return appStatics;
        }
        List<Field> out = new ArrayList<>();
        File root = new File(ZozoApp.class.getResource("ZozoApp.class").toURI()).getParentFile();
        String pkg = ZozoApp.class.getPackage().getName();
        List<String> names = new ArrayList<>();
        classNames(root, pkg, names);
        // the stand-ins of the app's native libraries keep their own singletons
        names.add(ZzsecWrapper.class.getName());
        names.add(ZzcryptWrapper.class.getName());
        for (String name : names) {
            Class<?> c;
            Field[] fields;
            try {
                c = Class.forName(name, false, ZozoApp.class.getClassLoader());
                if (c.isInterface() || c.isAnnotation()) {
                    continue;
                }
                fields = c.getDeclaredFields();
            } catch (Throwable e) {
                continue;
            }
            for (Field f : fields) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.isSynthetic()
                        || f.getName().equals("TAG") || f.getName().startsWith("EXTRA_")) {
                    continue;
                }
                boolean value = f.getType().isPrimitive() || f.getType() == String.class;
                if (c == AppUpdateUtil.class && f.getName().equals("APP_LOCAL_URL")) {
                    // its download path lies in each test's own storage: see freshUpdateState()
                    continue;
                }
                f.setAccessible(true);
                out.add(f);
                if (value) {
                    INITIAL.put(f, f.get(null));
                }
            }
        }
        appStatics = out;
        return out;
    }

    private static void classNames(File dir, String pkg, List<String> out) {
        File[] kids = dir.listFiles();
        if (kids == null) {
            return;
        }
        for (File k : kids) {
            if (k.isDirectory()) {
                classNames(k, pkg + "." + k.getName(), out);
            } else if (k.getName().endsWith(".class") && !k.getName().matches(".*\\$\\d.*")
                    && !k.getName().startsWith("R$") && !k.getName().equals("R.class")
                    && !k.getName().equals("BuildConfig.class")) {
                out.add(pkg + "." + k.getName().substring(0, k.getName().length() - 6));
            }
        }
    }

    /** Cancels the app's HTTP calls and waits until okhttp's threads have given them up. */
    private static void endHttpCalls() throws Exception {
        Field cf = WebMgr.class.getDeclaredField("client");
        cf.setAccessible(true);
        OkHttpClient client = (OkHttpClient) cf.get(null);
        client.dispatcher().cancelAll();
        long end = System.nanoTime() + 10 * 1000000000L;
        while (client.dispatcher().runningCallsCount() > 0 && System.nanoTime() < end) {
            Thread.sleep(10);
        }
        client.connectionPool().evictAll();
    }

    /**
     * Closes the chat connections and waits for the connection threads to end, so that no
     * late disconnect callback reaches the next process's managers.
     */
    private static void endChatConnections() throws Exception {
        for (Class<?> c : new Class<?>[] {XFrameMgr.class, HZXFrameMgr.class}) {
            Field f = c.getDeclaredField("inst");
            f.setAccessible(true);
            Object mgr = f.get(null);
            if (mgr != null) {
                c.getMethod("disconnect").invoke(mgr);
            }
        }
        long end = System.nanoTime() + 10 * 1000000000L;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("SocketThread") && t != Thread.currentThread()) {
                t.join(Math.max(1, (end - System.nanoTime()) / 1000000L));
            }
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
