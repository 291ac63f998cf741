package com.pelmevex.zozo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pelmevex.zozo.interf.OnLogoutListener;
import com.pelmevex.zozo.manager.DBMgr;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.manager.StateMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.manager.XFrameMgr;

import java.io.File;
import java.util.ArrayList;

/**
 * The application object. It owns the cache folders, the screen width used by the layouts, the
 * image loader and the login lifecycle of the managers. The managers are created here, on the
 * main thread, because each of them binds a Handler to the thread that creates it.
 */
public class ZozoApp extends Application {

    private static ZozoApp inst = null;

    // 屏幕宽度(dp / 像素)
    public static int sWidthDp;
    public static int sWidthPix;

    // 通过h5链接(from=h5cs)打开，进入主界面后打开客服聊天
    public static boolean showcschat = false;

    private ArrayList<OnLogoutListener> logoutListeners = new ArrayList<OnLogoutListener>();

    // 可见的Activity数，为0时应用在后台
    private int startedActivities = 0;

    public static ZozoApp getInstance() {
        return inst;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        inst = this;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        sWidthPix = dm.widthPixels;
        sWidthDp = (int) (dm.widthPixels / dm.density);

        // Both folders must exist before any setting file or cached file is written into them.
        new File(getCacheConfigPath()).mkdirs();
        new File(getCacheDataPath()).mkdirs();

        initImageLoader();
        registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // The managers bind their handlers to the main thread.
        WebMgr.instance();
        XFrameMgr.instance(this);
        DBMgr.instance(this);
        MsgMgr.instance(this);
        StateMgr.instance(this);

        // Restores savegk.set and app.set; a saved globalkey means auto-login.
        SettingMgr.instance(this).commonInit();
        if (SettingMgr.instance(this).isAutoLogin()) {
            Log.d("[ZOZO]", "ZozoApp auto login gk=" + SettingMgr.instance(this).loginGK);
            loginInit();
        }
    }

    /**
     * Tells MsgMgr whether any activity is visible; received messages are not marked read while
     * the app runs in the background.
     */
    private ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
            MsgMgr.instance(ZozoApp.this)._bIsBackgroundRun = false;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (startedActivities > 0) {
                startedActivities--;
            }
            MsgMgr.instance(ZozoApp.this)._bIsBackgroundRun = startedActivities == 0;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Setting files (*.set). The path ends with "/" so callers append a file name.
     */
    public String getCacheConfigPath() {
        return getFilesDir().getAbsolutePath() + "/config/";
    }

    /**
     * Cached data (avatars, pictures, voices, buffers). The path ends with "/".
     */
    public String getCacheDataPath() {
        return getFilesDir().getAbsolutePath() + "/data/";
    }

    /**
     * Runs after a login (manual, or the saved one at start-up): opens the account's database and
     * lets every manager load its per-account state.
     */
    public void loginInit() {
        WebMgr.instance().onLoginInit();
        XFrameMgr.instance(this).onLoginInit();
        DBMgr.instance(this).onLoginInit();
        SettingMgr.instance(this).onLoginInit();
        StateMgr.instance(this).onLoginInit();
        MsgMgr.instance(this).onLoginInit();
    }

    /**
     * Reverse order of loginInit: the message manager drops its data before the database closes.
     */
    public void logoutFini() {
        MsgMgr.instance(this).onLogoutFini();
        StateMgr.instance(this).onLogoutFini();
        SettingMgr.instance(this).onLogoutFini();
        DBMgr.instance(this).onLogoutFini();
        XFrameMgr.instance(this).onLogoutFini();
        WebMgr.instance().onLogoutFini();
    }

    public void addLogoutListener(OnLogoutListener listener) {
        if (!logoutListeners.contains(listener)) {
            logoutListeners.add(listener);
        }
    }

    public void removeLogoutListener(OnLogoutListener listener) {
        logoutListeners.remove(listener);
    }

    /**
     * Listeners usually finish themselves (and so remove themselves) inside onLogout, so a copy
     * is walked.
     */
    public void doLogoutAllListener() {
        ArrayList<OnLogoutListener> listeners = new ArrayList<OnLogoutListener>(logoutListeners);
        for (OnLogoutListener l : listeners) {
            l.onLogout();
        }
    }
}
