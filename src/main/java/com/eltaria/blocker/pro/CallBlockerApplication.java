/*
 * Sets up the whole process. onCreate copies the bundled database when the databases directory is
 * missing, records first run, creates the purchase key store, caches the store URL and the
 * "unknown" string, runs initTask and starts Adjust tracking. initTask initializes the theme and
 * blocker managers, loads settings, creates AdPrefs and enables the passcode app lock. It then
 * starts CallBlockageService when the service is saved as on but not running, and initializes
 * billing. Static getters give the rest of the app the context and the cached values.
 */
package com.eltaria.blocker.pro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.eltaria.blocker.pro.activity.PasswordActivity;
import com.eltaria.blocker.pro.purchase.PurchaseKeys;
import com.eltaria.blocker.pro.preferences.AppPreferences;
import com.eltaria.blocker.pro.preferences.AppUtils;
import com.eltaria.blocker.pro.theme.BillingManager;
import com.eltaria.blocker.pro.theme.BlockerManager;
import com.eltaria.blocker.pro.theme.ThemeManager;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CallBlockerApplication extends Application {

    /**
     * Set first in onCreate; code that reads it before that gets null.
     */
    private static Context appContext;
    private static PurchaseKeys settingsStore;

    private static String unknownName;
    private static String playStoreUrl;

    private static boolean passcodeActive;
    private static boolean firstRun;

    private AdPrefs adPrefs;

    /**
     * onCreate calls run() directly, so this runs on the main thread before onCreate returns.
     */
    Runnable initTask = new Runnable() {
        @Override
        public void run() {
            ThemeManager.getInstance().initialize(appContext);
            BlockerManager.getInstance().initialize(appContext);
            BlockerManager.getInstance().loadSettings(appContext);
            adPrefs = new AdPrefs(getApplicationContext());
            initPasscodeLock();

            String serviceName = appContext.getPackageName() + "."
                    + CallBlockageService.class.getSimpleName();

            // Starts the service only when it is not already running and its saved status is on.
            if (!AppUtils.isServiceRunning(appContext, serviceName)) {
                if (AppPreferences.isServiceStatus(appContext)) {
                    appContext.startService(new Intent(appContext,
                            CallBlockageService.class));
                }
            }

            BillingManager.getInstance().init(appContext);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        setAppContext(getApplicationContext());
        // Runs before initTask initializes the managers.
        copyDatabaseFromAssets();
        firstRun = AppUtils.isFirstRun();

        settingsStore = new PurchaseKeys(appContext);

        playStoreUrl = "http://play.google.com/store/apps/details?id="
                + appContext.getPackageName();

        unknownName = appContext.getResources().getString(R.string.unknown);

        initTask.run();

        // The callbacks registered next forward each activity resume and pause to Adjust.
        AdjustConfig config = new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", "production");

        Adjust.onCreate(config);
        registerActivityLifecycleCallbacks(new AdjustActivityCallbacks());
    }

    /**
     * Only resume and pause are forwarded; the other lifecycle events do nothing.
     */
    private static final class AdjustActivityCallbacks implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityStarted(Activity activity) {}
    }


    public static void setPasscodeActive() {
        passcodeActive = true;
    }

    public static void clearPasscodeActive() {
        passcodeActive = false;
    }

    public static PurchaseKeys getSettingsStore() {
        return settingsStore;
    }

    private void initPasscodeLock() {
        // Makes PasswordActivity the lock screen for the app lock and sets the lock drawable as
        // its logo.
        LockManager lockManager = LockManager.getInstance();
        lockManager.enableAppLock(appContext,
                PasswordActivity.class);
        lockManager.getAppLock().setLogoId(R.drawable.security_lock);
    }

    private void releaseAdPrefs() {
        // Nulled after release, so onLowMemory followed by onTerminate releases only once. After
        // low memory the AdPrefs stays gone.
        if (adPrefs != null) {
            adPrefs.clearContext();
            adPrefs = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        releaseAdPrefs();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        releaseAdPrefs();
    }

    public static String getUnknownName() {
        return unknownName;
    }

    public static String getPlayStoreUrl() {
        return playStoreUrl;
    }

    private static void setAppContext(Context appContext) {
        CallBlockerApplication.appContext = appContext;
    }

    public static Context getAppContext() {
        return CallBlockerApplication.appContext;
    }

    private void copyDatabaseFromAssets() {

        synchronized (this) {
            // A failed copy removes the file and directory it made, so the next start copies again;
            // startup continues without a copied database.
            File dir = new File("/data/data/" + getPackageName()
                    + "/databases");
            try {
                // The copy only happens when the databases directory does not exist yet; an
                // existing directory skips it even if the file is absent.
                if (!dir.exists()) {
                    dir.mkdir();

                    final File db = new File(dir + "/callblocker.db");

                    if (!db.exists()) {
                        db.createNewFile();
                    }
                    // try-with-resources closes both streams even when the copy fails partway.
                    try (InputStream input = getResources().getAssets()
                            .open("callblocker.sqlite");
                         OutputStream output = new FileOutputStream(db.getAbsolutePath())) {
                        byte[] buffer = new byte[1024];
                        int length;
                        // Copies 1024 bytes at a time until read reports end of stream.
                        while ((length = input.read(buffer)) > 0) {
                            output.write(buffer, 0, length);
                        }
                    }
                }
            } catch (Exception e1) {
                new File(dir + "/callblocker.db").delete();
                dir.delete();
            }
        }

    }
}
