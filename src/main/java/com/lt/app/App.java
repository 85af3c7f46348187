/*
 * Application object that holds the process-wide config, the page tracker, the launch timestamp
 * and a count of started activities. loadConfig fetches config JSON on a worker thread. When the
 * config reports ok, it is stored statically and in preferences, and the outcome is posted to the
 * main thread; getCachedConfig reads that stored text back. Activities report their start and stop
 * so the app can broadcast foreground and background changes within its own package.
 */
package com.lt.app;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lt.plugin.Callback;

import core.PageTracker;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import model.AppConfig;

import online.xtim.app.R;

public class App extends Application {
    private static App instance;
    /**
     * Set by loadConfig and LaunchHelper.applyCachedConfig and cleared by onExit; while it is
     * null, feature checks fall back to their defaults.
     */
    static AppConfig config;
    public final PageTracker pageTracker = new PageTracker();
    /**
     * elapsedRealtime milliseconds recorded when the config finishes loading, then compared with
     * config.splash.
     */
    long launchTime = 0;
    private int startedActivities = 0;
    private boolean inBackground = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    public static AppConfig getConfig() {
        return config;
    }

    private static SharedPreferences prefs() {
        return instance.getSharedPreferences("app", MODE_PRIVATE);
    }

    public static AppConfig getCachedConfig() {
        // Missing or unparsable stored text yields null rather than an exception.
        String text = prefs().getString("config", null);
        try {
            return text == null ? null : AppConfig.fromJson(text);
        } catch (Exception e) {
            return null;
        }
    }

    public static void loadConfig(final Callback<AppConfig> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final String address = instance.getString(R.string.config_url);
        new Thread(() -> {
            AppConfig loaded = null;
            try (InputStream in = new URL(address).openStream()) {
                // The \A delimiter makes next() return the whole stream as one token.
                String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                loaded = AppConfig.fromJson(text);
                // Only an ok config replaces the live one and is cached, but the callback still
                // receives a non-ok config; it gets null only on a network or parse failure.
                if (loaded.isOk) {
                    config = loaded;
                    prefs().edit().putString("config", text).apply();
                }
            } catch (Exception e) {
                loaded = null;
            }
            final AppConfig result = loaded;
            main.post(() -> callback.onResult(result));
        }).start();
    }

    public static boolean isAllowed(int feature, boolean def) {
        return config == null ? def : config.features.contains(feature);
    }

    public void onExit() {
        config = null;
    }

    public boolean shouldDefer() {
        // Example: splash 3000 with 1200 ms since launchTime gives true; the result is always
        // false while no config is loaded.
        return config != null && SystemClock.elapsedRealtime() - launchTime < config.splash;
    }

    public Map<String, String> getHeaders(String referer) {
        Map<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(referer)) {
            headers.put("Referer", referer);
        }
        return headers;
    }

    void onActivityStarted() {
        // Only the first start after the app went to the background broadcasts; the very first
        // launch does not, because inBackground starts false.
        if (startedActivities++ == 0 && inBackground) {
            sendAppState(false);
        }
    }

    void onActivityStopped() {
        // Fires when the last started activity stops.
        if (--startedActivities == 0) {
            sendAppState(true);
        }
    }

    private void sendAppState(boolean enterBackground) {
        inBackground = enterBackground;
        sendBroadcast(new Intent("ym_app_state_changed").setPackage(getPackageName())
                .putExtra("ym_app_enter_bg", enterBackground));
    }
}
