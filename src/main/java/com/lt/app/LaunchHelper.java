/*
 * Launch-time glue between activities and App: it stores a cached config, stamps the load time,
 * and delays work until the configured splash time has passed.
 */
package com.lt.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lt.plugin.PluginManager;

import model.AppConfig;

public class LaunchHelper {
    public static void applyCachedConfig(Activity activity, AppConfig config) {
        App.config = config;
    }

    public static void onConfigLoaded(Activity activity, AppConfig config) {
        App.getInstance().launchTime = SystemClock.elapsedRealtime();
    }

    public static void runWhenReady(Activity activity, AppConfig config, Runnable runnable) {
        // Example: launchTime 10000, splash 2000 and now 11500 leave 500 ms; a negative remainder,
        // as with no config, runs the task at once.
        long left = App.getInstance().launchTime + (config == null ? 0 : config.splash) - SystemClock.elapsedRealtime();
        new Handler(Looper.getMainLooper()).postDelayed(runnable, Math.max(0, left));
    }

    public static boolean isTbs() {
        return App.getConfig() != null && App.getConfig().hasOption(3);
    }

    public static boolean isSmartEngine() {
        return isTbs() && PluginManager.getX5() != null;
    }
}
