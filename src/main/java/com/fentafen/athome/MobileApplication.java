package com.fentafen.athome;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.fentafen.athome.util.LaunchDarklyManager;
import com.zalbetia.dxa.builder.prod.DXA;
import com.zalbetia.dxa.common.enums.CustomerConsentType;
import com.zalbetia.dxa.common.internal.models.DXAConfig;

import java.lang.ref.WeakReference;

/**
 * The application: holds the application context, a main-thread Handler that the rest of the app
 * posts to, and the activity in front (for helpers that need one).
 */
public class MobileApplication extends Application {

    private static MobileApplication instance;
    private static Handler mainHandler;
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        com.fentafen.athome.util.CoBrowseSession.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = new WeakReference<>(activity);
            }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<>(activity);
            }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) {
                if (currentActivity.get() == activity) {
                    currentActivity = new WeakReference<>(null);
                }
            }
        });
        startDxa();
        LaunchDarklyManager.INSTANCE.initLaunchDarkly(this);
    }

    /**
     * DXA records the screens the app reports itself (startNewScreen/stopScreen on each screen,
     * with the views it masks), so it runs in manual mode with analytics and recording consent.
     * Its account and property ids are nowhere in the tree: the settings dxa.account.id and
     * dxa.property.id give them, and without them DXA stays uninitialized (every call does nothing).
     */
    private void startDxa() {
        String account = System.getProperty("dxa.account.id");
        String property = System.getProperty("dxa.property.id");
        if (account != null && property != null) {
            DXA.getInstance(this).initialize(new DXAConfig(Long.parseLong(account), Long.parseLong(property),
                    CustomerConsentType.ANALYTICS_AND_RECORDING, true));
        }
    }

    public static MobileApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Resources getAppResources() {
        return instance.getResources();
    }

    public static Resources getResource() {
        return getAppResources();
    }

    /** The activity last created or resumed, while it is alive; null otherwise. */
    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    private static synchronized Handler handler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static void post(Runnable r) {
        handler().post(r);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        handler().postDelayed(r, delayMillis);
    }

    /** Runs r at once when called on the main thread, else posts it there. */
    public static void postToMainThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler().post(r);
        }
    }

    public static void postToMainThreadDelayed(Runnable r, long delayMillis) {
        handler().postDelayed(r, delayMillis);
    }

    public static void removeCallbacks(Runnable r) {
        handler().removeCallbacks(r);
    }

    /** Fire tablets and other Amazon devices report "Amazon" as the manufacturer. */
    public static boolean isAmazonDevice() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** A release build is one that is not debuggable. */
    public static boolean isProdBuild() {
        return instance != null
                && (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    private static PackageInfo packageInfo() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static long getVersionCode() {
        PackageInfo info = packageInfo();
        if (info == null) {
            return 0;
        }
        return Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
    }

    public static String getDeviceAndroidId() {
        return Settings.Secure.getString(instance.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
