package com.pelmevex.zozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.activity.A2_LoginActivity;
import com.pelmevex.zozo.activity.C2_MsgCenterActivity;
import com.pelmevex.zozo.activity.E0_TweetActivity;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.community.L0_CommunityActivity;
import com.pelmevex.zozo.activity.community.MycommunityActivity;
import com.pelmevex.zozo.activity.dream.DreamMessagerActivity;
import com.pelmevex.zozo.activity.dream.MainDream;
import com.pelmevex.zozo.activity.home.K9_1_HostSeachViewActivity;
import com.pelmevex.zozo.activity.room.C11_TweetSendActivity;
import com.pelmevex.zozo.activity.util.AppUpdateUtil;
import com.pelmevex.zozo.adapter.SectionedBaseAdapter;
import com.pelmevex.zozo.common.photopick.ImageInfo;
import com.pelmevex.zozo.common.photopick.PhotoPickActivity;
import com.pelmevex.zozo.fragment.C0_MessageFragment;
import com.pelmevex.zozo.fragment.D0_ContactFragment;
import com.pelmevex.zozo.fragment.E0_FuncFragment;
import com.pelmevex.zozo.fragment.F0_MeFragment;
import com.pelmevex.zozo.manager.HZXFrameMgr;
import com.pelmevex.zozo.manager.LocationMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.manager.XFrameMgr;
import com.pelmevex.zozo.message.XChatModel;
import com.pelmevex.zozo.message.XMessageModel;
import com.pelmevex.zozo.message.XTContact;
import com.pelmevex.zozo.view.TitleBar;
import com.pelmevex.zozo.view.emoji.Emotion;
import com.pelmevex.zozo.view.emoji.EmotionsPageView;

import de.greenrobot.event.EventBus;

import okhttp3.OkHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import zozostub.ChatPeer;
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

    private final List<ChatPeer> peers = new ArrayList<>();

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
            for (ChatPeer p : peers) {
                p.close();
            }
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

    /** What the QR code shown in view reads, or null while it shows none. */
    protected static String qrText(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        try {
            return qrText(b.getWidth(), b.getHeight(), px);
        } catch (ReaderException e) {
            return null;
        }
    }

    /** What a picture of width x height ARGB pixels that holds only a QR code reads. */
    protected static String qrText(int width, int height, int[] px) throws ReaderException {
        // Read as a pure code: finder-pattern search misreads about one random code in fifty.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, px))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** Waits for the app to start an activity of class cls (skipping others) and returns the intent. */
    protected static Intent startedIntent(Class<?> cls) {
        return firstStarted(shadowOf(app()), cls);
    }

    /** Waits for the app to start an activity of class cls (skipping others) and opens it. */
    protected <T extends Activity> T started(Class<T> cls) {
        return open(cls, startedIntent(cls));
    }

    /** Waits for the activity a to start cls (skipping others) and returns the intent. */
    protected static Intent startedBy(Activity a, Class<?> cls) {
        return firstStarted(shadowOf(a), cls);
    }

    /** Waits for the activity a to start cls (skipping others) and opens it. */
    protected <T extends Activity> T open(Activity a, Class<T> cls) {
        return open(cls, startedBy(a, cls));
    }

    /** Waits for an activity of class cls among those started from this context (skipping others). */
    private static Intent firstStarted(org.robolectric.shadows.ShadowContextWrapper from, Class<?> cls) {
        Intent[] found = new Intent[1];
        waitFor("an activity to start (expected " + cls.getSimpleName() + ")", () -> {
            Intent i;
            while ((i = from.getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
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
     * static the app and the stand-ins of its libraries keep (singletons, handlers, held screens,
     * registered listeners, remembered values) is back to what a new process starts with. Every
     * test base ends a test with this; ProcessEnd runs it again before each test, for tests that
     * end without it.
     */
    @SuppressWarnings("unchecked")
    public static synchronized void endAppProcess() throws Exception {
        endHttpCalls();
        endChatConnections();
        List<Field> statics = new ArrayList<>(appStatics());
        for (Field f : standInStatics) {
            // a stand-in's class not loaded yet holds nothing of the run
            if (!UNSAFE.shouldBeInitialized(f.getDeclaringClass())) {
                statics.add(f);
            }
        }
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
            Object initial = INITIAL.get(f);
            if (!INITIAL.containsKey(f)) {
                // a stand-in's: its registries emptied, what it holds dropped
                if (Modifier.isFinal(f.getModifiers())) {
                    Object c = f.get(null);
                    if (c instanceof Map) {
                        ((Map<?, ?>) c).clear();
                    } else {
                        ((Collection<?>) c).clear();
                    }
                } else if (!f.getType().isPrimitive()) {
                    f.set(null, null);
                }
            } else if (Modifier.isFinal(f.getModifiers())) {
                // a collection the class fills as it runs: back to what the class made it with
                if (initial instanceof Map) {
                    ((Map<Object, Object>) f.get(null)).clear();
                    ((Map<Object, Object>) f.get(null)).putAll((Map<?, ?>) initial);
                } else {
                    ((Collection<Object>) f.get(null)).clear();
                    ((Collection<Object>) f.get(null)).addAll((Collection<?>) initial);
                }
            } else if (initial != null && f.getType() == f.getDeclaringClass()) {
                // a singleton created with its class (Login, ShifuMe): a new process makes a new one
                f.set(null, newInstance(f.getType(), initial));
            } else if (!OkHttpClient.class.isAssignableFrom(f.getType())) {
                f.set(null, initial);
            }
        }
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /** The values the app's statics start with, taken before the app first runs in this sandbox. */
    private static final Map<Field, Object> INITIAL = new HashMap<>();

    private static List<Field> appStatics;

    /**
     * The statics that hold the process's state, in the app's classes and in the stand-ins of
     * outside libraries (stubs/client), which live in the app's process too: every non-final
     * one but constant names (TAG, EXTRA_...), and the final collections the code fills as it
     * runs. The first call, before the app ran in this sandbox (see ProcessEnd), notes the
     * values they start with; for a final collection, a copy of what it holds.
     */
    private static List<Field> appStatics() throws Exception {
        if (appStatics != null) {
            return appStatics;
        }
        List<String> names = new ArrayList<>();
        File root = new File(ZozoApp.class.getResource("ZozoApp.class").toURI()).getParentFile();
        typeNames(root, ZozoApp.class.getPackage().getName(), ".class", names);
        List<String> standInNames = new ArrayList<>();
        File standIns = new File(System.getProperty("basedir", System.getProperty("user.dir")), "stubs/client");
        typeNames(standIns, "", ".java", standInNames);
        List<Class<?>> classes = loaded(names);
        List<Field> out = new ArrayList<>();
        for (Class<?> c : loaded(standInNames)) {
            // Some stand-ins need the main looper when their class is set up, which does not
            // exist before the first test: they are not set up here, and their state is not
            // noted but dropped (see endAppProcess).
            for (Field f : statics(c)) {
                if (!Modifier.isFinal(f.getModifiers()) || isCollection(f)) {
                    f.setAccessible(true);
                    standInStatics.add(f);
                }
            }
        }
        for (Class<?> c : classes) {
            for (Field f : statics(c)) {
                int m = f.getModifiers();
                if (c == AppUpdateUtil.class && f.getName().equals("APP_LOCAL_URL")) {
                    // it lies in each test's own storage: see freshUpdateState()
                    continue;
                }
                if (Modifier.isFinal(m) && !isCollection(f)) {
                    continue;
                }
                f.setAccessible(true);
                Object v = f.get(null);
                if (Modifier.isFinal(m)) {
                    if (v == null || v.getClass().getName().startsWith("java.util.Collections$")
                            || v.getClass().getName().startsWith("java.util.ImmutableCollections$")) {
                        continue;
                    }
                    v = v instanceof Map ? new HashMap<>((Map<?, ?>) v) : new ArrayList<>((Collection<?>) v);
                }
                INITIAL.put(f, v);
                out.add(f);
            }
        }
        appStatics = out;
        return out;
    }

    private static final List<Field> standInStatics = new ArrayList<>();

    private static final sun.misc.Unsafe UNSAFE;

    static {
        try {
            Field u = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            u.setAccessible(true);
            UNSAFE = (sun.misc.Unsafe) u.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Class<?>> loaded(List<String> names) {
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            try {
                addWithNested(Class.forName(name, false, ZozoApp.class.getClassLoader()), classes);
            } catch (Throwable e) {
                // a class the sandbox cannot load holds no state of the run
            }
        }
        return classes;
    }

    /** A class's statics but constant names (TAG, EXTRA_...). */
    private static List<Field> statics(Class<?> c) {
        List<Field> out = new ArrayList<>();
        try {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !f.isSynthetic() && !f.getName().equals("TAG")
                        && !f.getName().startsWith("EXTRA_")) {
                    out.add(f);
                }
            }
        } catch (Throwable e) {
            // fields of types the sandbox cannot load: nothing of the run
        }
        return out;
    }

    private static boolean isCollection(Field f) {
        return Collection.class.isAssignableFrom(f.getType()) || Map.class.isAssignableFrom(f.getType());
    }

    private static void addWithNested(Class<?> c, List<Class<?>> out) {
        if (c.isInterface() || c.isAnnotation()) {
            return;
        }
        out.add(c);
        for (Class<?> n : c.getDeclaredClasses()) {
            addWithNested(n, out);
        }
    }

    /** A fresh instance of a singleton's class, or the first one when it has no plain constructor. */
    private static Object newInstance(Class<?> c, Object first) {
        try {
            java.lang.reflect.Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            return k.newInstance();
        } catch (ReflectiveOperationException e) {
            return first;
        }
    }

    /**
     * The top-level classes of a tree of files ending in suffix: the app's package from its
     * compiled class files (".class", R and BuildConfig left out), the stand-ins' from their
     * sources (".java").
     */
    private static void typeNames(File dir, String pkg, String suffix, List<String> out) {
        File[] kids = dir.listFiles();
        if (kids == null) {
            return;
        }
        for (File k : kids) {
            String n = k.getName();
            if (k.isDirectory()) {
                typeNames(k, pkg.isEmpty() ? n : pkg + "." + n, suffix, out);
            } else if (n.endsWith(suffix) && !n.contains("$") && !n.equals("R" + suffix)
                    && !n.equals("BuildConfig" + suffix)) {
                out.add(pkg + "." + n.substring(0, n.length() - suffix.length()));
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

    /** The user that loggedIn put on the stand-in. */
    protected long gk;

    /** Puts Ann on the stand-in under phone, logs her in on the login screen and waits for the chat login. */
    protected MainActivity loggedIn(String phone) {
        return loggedIn(phone, "secret1", server.addUser(phone, "secret1", "Ann"));
    }

    /** Logs in the user gk, already on the stand-in, on the login screen and waits for the chat login. */
    protected MainActivity loggedIn(String phone, String password, long gk) {
        return loggedIn(open(A2_LoginActivity.class), phone, password, gk);
    }

    /** Logs the user gk in on this login screen and waits for MainActivity and the chat login. */
    protected MainActivity loggedIn(A2_LoginActivity login, String phone, String password, long gk) {
        this.gk = gk;
        logIn(login, phone, password);
        MainActivity main = next(MainActivity.class);
        waitFor("the chat channel to log in", () -> server.isOnline(gk));
        return main;
    }

    /** The position fix the location SDK hands to LocationMgr's listener (the client finds none under Robolectric). */
    protected static void fix(String prov, String city, double lat, double lon) {
        AMapLocation loc = new AMapLocation("gps");
        loc.setProvince(prov);
        loc.setCity(city);
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        loc.setErrorCode(0);
        LocationMgr.instance().onLocationChanged(loc);
    }

    /** From the main screen's search bar: the search's page tab, with text typed and searched. */
    protected K9_1_HostSeachViewActivity search(MainActivity main, int page, String text) {
        main.findViewById(R.id.top_search_bar).performClick();
        K9_1_HostSeachViewActivity search = next(K9_1_HostSeachViewActivity.class);
        ((ViewPager) search.findViewById(R.id.g11_pager)).setCurrentItem(page, false);
        idle();
        EditText box = search.findViewById(R.id.editText);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search;
    }

    /** The first fragment of class cls that fm holds, or null. */
    protected static <T extends Fragment> T fragment(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /** The square: the func tab's 广场 entry. */
    protected E0_TweetActivity openSquare(MainActivity main) {
        main.findViewById(R.id.tab_func).performClick();
        idle();
        main.findViewById(R.id.kzgc).performClick();
        return next(E0_TweetActivity.class);
    }

    /** The square's title bar button that opens the send screen. */
    protected C11_TweetSendActivity openPublish(E0_TweetActivity feed) {
        feed.getSupportActionBar().getCustomView().findViewById(R.id.rl_titlebar_righttext).performClick();
        return next(C11_TweetSendActivity.class);
    }

    /** The dreams: the func tab's dream entry. */
    protected MainDream openDreams(MainActivity main) {
        main.findViewById(R.id.tab_func).performClick();
        idle();
        main.findViewById(R.id.func_dream).performClick();
        return next(MainDream.class);
    }

    /** The dreams' chats with the people who answered mine (tab "mine", its message entry). */
    protected DreamMessagerActivity dreamInbox(MainActivity main) {
        MainDream dreams = openDreams(main);
        dreams.findViewById(R.id.tabMine).performClick();
        idle();
        dreams.findViewById(R.id.message).performClick();
        return next(DreamMessagerActivity.class);
    }

    /** The me tab's "my communities" item. */
    protected MycommunityActivity myCommunities(MainActivity main) {
        main.findViewById(R.id.tab_me).performClick();
        idle();
        main.findViewById(R.id.mycommunity).performClick();
        return next(MycommunityActivity.class);
    }

    /** My first community, opened from the me tab's "my communities" with its pages embedded. */
    protected L0_CommunityActivity openMyCommunity(MainActivity main) {
        ListView mine = myCommunities(main).findViewById(R.id.pinnedListView);
        waitFor("my community", () -> mine.getAdapter() != null && sections(mine).getSectionCount() > 0);
        allowEmbeddedActivities();
        sections(mine).getItemView(0, 0, null, mine).performClick();
        return next(L0_CommunityActivity.class);
    }

    /**
     * The community's embedded page (A posts, B chat, C members, D information), its parent the
     * community screen as on a device (Robolectric's shadow keeps none).
     */
    protected static Activity embeddedPage(L0_CommunityActivity community, String id) {
        Activity page = ((LocalActivityManager) org.robolectric.util.ReflectionHelpers.getField(community, "manager")).getActivity(id);
        shadowOf(page).setParent(community);
        return page;
    }

    /** The sectioned adapter of a list such as MycommunityActivity's. */
    protected static SectionedBaseAdapter sections(ListView lv) {
        return (SectionedBaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    /**
     * Lets LocalActivityManager start embedded activities (L0_CommunityActivity's pages). On SDK 35,
     * ActivityThread.performLaunchActivity first asks whether the intent is an SDK-sandbox activity
     * when the aconfig flag sandbox_activity_sdk_based_context is on; that asks the package manager
     * for the sandbox package name, which Robolectric's IPackageManager proxy does not implement
     * (and its ActivityThread has no system context). The flag is turned off, as on platforms
     * without that feature; the rest of startActivityNow runs unchanged.
     */
    protected static void allowEmbeddedActivities() {
        com.android.sdksandbox.flags.FakeFeatureFlagsImpl flags = new com.android.sdksandbox.flags.FakeFeatureFlagsImpl(
                new com.android.sdksandbox.flags.FeatureFlagsImpl());
        flags.setFlag(com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS", flags);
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

    // ------------------------------------------------------------------ the microphone

    /** The microphone hears a steady 440 Hz tone, in real time. */
    protected static void hearTone() {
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

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                try {
                    Thread.sleep(sizeInShorts / 16);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < sizeInShorts; i++) {
                    audioData[offsetInShorts + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (t++) / 16000.0));
                }
                return sizeInShorts;
            }
        });
    }

    @After
    public void quietMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    /** Taps the screen's voice button, then holds its record button for 1.6 s and lets go. */
    protected static void holdToRecord(Activity screen) throws InterruptedException {
        screen.findViewById(R.id.voice_btn).performClick();
        idle();
        View hold = screen.findViewById(R.id.record_voice_btn);
        long down = SystemClock.uptimeMillis();
        hold.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(1600);
        hold.dispatchTouchEvent(MotionEvent.obtain(down, down + 1600, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    // ------------------------------------------------------------------ chat

    /** Another user on the chat channel (closed after the test). */
    protected ChatPeer peer(long gk, String password) throws Exception {
        ChatPeer p = ChatPeer.login(server, gk, password);
        peers.add(p);
        return p;
    }

    /** The newest message the chat screen shows, or null. */
    protected static XMessageModel lastShown(Activity chat) {
        ListView lv = chat.findViewById(R.id.message_list);
        for (int i = lv.getAdapter().getCount() - 1; i >= 0; i--) {
            if (lv.getAdapter().getItem(i) instanceof XMessageModel) {
                return (XMessageModel) lv.getAdapter().getItem(i);
            }
        }
        return null;
    }

    /** True when the chat screen shows a message that matches. */
    protected static boolean shows(Activity chat, Predicate<XMessageModel> p) {
        ListView lv = chat.findViewById(R.id.message_list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof XMessageModel && p.test((XMessageModel) o)) {
                return true;
            }
        }
        return false;
    }

    /** Position in the conversation list (C0) of the chat with chatwith, -1 when absent. */
    protected static int chatRow(ListView list, long chatwith) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof XChatModel && ((XChatModel) o).chatwith == chatwith) {
                return i;
            }
        }
        return -1;
    }

    /** Position in the conversation list (C0) of the first chat of this chattype, -1 when absent. */
    public static int chatRowOfType(ListView list, int chattype) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof XChatModel && ((XChatModel) o).chattype == chattype) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the accept button of the message centre's newest notice, once there is one. */
    public static void acceptNewest(C2_MsgCenterActivity centre) {
        ListView notices = centre.findViewById(R.id.msgListView);
        waitFor("the notice", () -> notices.getAdapter().getCount() > 0);
        notices.getAdapter().getView(notices.getAdapter().getCount() - 1, null, notices)
                .findViewById(R.id.rbutton).performClick();
    }

    /** The row of the contact tab's group list (C11_GroupChatActivity) that shows the room. */
    public static View roomRow(ListView list, long roomid) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.getTag() instanceof Map && Long.valueOf(roomid).equals(((Map<?, ?>) row.getTag()).get("id"))) {
                return row;
            }
        }
        throw new AssertionError("room " + roomid + " not in the group list");
    }

    /** Enters the pay password in the screen's password dialog and confirms it. */
    public static void enterPayPassword(FragmentActivity a, String pwd) {
        idle();
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("dialog_inputpwd");
        assertNotNull("no pay password dialog", f);
        View root = ((DialogFragment) f).getDialog().getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.editpwd)).setText(pwd);
        root.findViewById(R.id.okbtn).performClick();
        idle();
    }

    /** Opens the chat's "+" panel and taps its item at index (0 picture, 2 card, 3 location). */
    protected static void chatMenu(Activity chat, int index) {
        chat.findViewById(R.id.show_add_photo_btn).performClick();
        idle();
        GridView grid = find(chat.findViewById(R.id.view_chatmenu), GridView.class);
        grid.performItemClick(grid.getAdapter().getView(index, null, grid), index, index);
        idle();
    }

    /** Answers the photo picker that chat started with a 64x48 JPEG of one colour, saved as name. */
    protected static void answerPhotoPick(Activity chat, Intent pick, String name, int color) throws IOException {
        File jpg = new File(app().getCacheDir(), name);
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<ImageInfo> picked = new ArrayList<>();
        picked.add(new ImageInfo(Uri.fromFile(jpg).toString()));
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(PhotoPickActivity.EXTRA_RESULT, picked));
    }

    /** The first view of this type at or under v, or null. */
    public static <T extends View> T find(View v, Class<T> type) {
        return type.cast(first(v, type::isInstance));
    }

    /** The first view at or under v (depth first, in layout order) that matches, or null. */
    private static View first(View v, Predicate<View> p) {
        if (p.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View r = first(g.getChildAt(i), p);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** Taps the first emotion of the event type shown on the emotion panel's current page. */
    protected static void tapEmotion(EmotionsPageView pages, int eventType) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (!(pages.getChildAt(i) instanceof GridView)) {
                continue;
            }
            GridView g = (GridView) pages.getChildAt(i);
            for (int k = 0; k < g.getAdapter().getCount(); k++) {
                Emotion e = (Emotion) g.getAdapter().getItem(k);
                if (e.getEventType() == eventType) {
                    g.getAdapter().getView(k, null, g).performClick();
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no emotion of type " + eventType + " shown");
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

    /** Like waitFor, moving the app's clock on by 100 ms a round (for what the app posts with a delay). */
    protected static void waitForAdvancing(String what, BooleanSupplier cond) {
        waitFor(what, () -> {
            advance(100);
            return cond.getAsBoolean();
        });
    }

    /**
     * Waits until every HTTP call the app has made has come back and its answer has run on the
     * main looper: for checks that an answer changed nothing, instead of a fixed pause.
     */
    public static void waitForAnswers() {
        OkHttpClient client = org.robolectric.util.ReflectionHelpers.getStaticField(WebMgr.class, "client");
        waitFor("the app's requests to be answered",
                () -> client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0);
        idle();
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

    /** A showing dialog of this type, if any, whatever showed after it (a background refresh's progress dialog). */
    protected static <T extends Dialog> T shownDialog(Class<T> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                return type.cast(d);
            }
        }
        return null;
    }

    /**
     * A dialog is showing with this text (the progress dialog doesn't count). Any showing dialog is
     * read: another screen's progress dialog may have shown and hidden since.
     */
    protected static boolean dialogSays(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null
                    && visibleTexts(d.getWindow().getDecorView()).toString().contains(text)) {
                return true;
            }
        }
        return false;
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

    /** The first view at or under v that shows exactly this text, or null. */
    public static View findText(View v, String text) {
        return first(v, x -> x instanceof TextView && text.contentEquals(((TextView) x).getText()));
    }

    /**
     * Clicks the first view under root that shows exactly this text (e.g. a title bar action), or
     * the nearest parent of it that takes clicks; fails when there is none.
     */
    public static void clickText(View root, String text) {
        View v = findText(root, text);
        assertNotNull("no \"" + text + "\" shown", v);
        while (!v.hasOnClickListeners() && v != root && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    /** The position of gk's row in the contacts list, -1 while it has none. */
    protected static int contactRow(ListView list, long gk) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof XTContact && ((XTContact) o).t.getGlobalkey() == gk) {
                return i;
            }
        }
        return -1;
    }

    /** The rows a list shows, its header and footer rows not counted (0 before it has an adapter). */
    protected static int rowCount(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** l's list scrolled so that all its shown items are in view, then at rest: where a list asks for its next page. */
    protected static void scrollToEnd(AbsListView.OnScrollListener l, ListView list, int shown) {
        l.onScroll(list, 0, shown, shown);
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * The title bar action (the view TitleBar tags with its Action) at or under v that shows text,
     * or the first one when text is null; null when there is none.
     */
    public static View titleAction(View v, String text) {
        return first(v, x -> x.getTag() instanceof TitleBar.Action
                && (text == null || x instanceof TextView && text.contentEquals(((TextView) x).getText())));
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
