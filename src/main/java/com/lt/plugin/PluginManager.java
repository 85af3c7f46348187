/*
 * Loads an optional plugin class by reflection and reports whether it is in use for the web
 * engine.
 */
package com.lt.plugin;

import android.app.Activity;

public class PluginManager {
    private static IX5 x5;

    public static synchronized IX5 getX5() {
        if (x5 == null) {
            try {
                x5 = (IX5) Class.forName("com.lt.plugin.x5.X5Plugin").getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                // x5 stays null, so every later call tries to load the class again.
                return null;
            }
        }
        return x5;
    }

    public static void initEngine(Activity activity, boolean tbs, Func<Integer, Boolean> isAllowed, Callback<Boolean> callback) {
        final boolean x5InUse = tbs && getX5() != null;
        if (callback != null) {
            // The result is delivered on the UI thread and is true only when tbs is set and the
            // plugin loaded.
            activity.runOnUiThread(() -> callback.onResult(x5InUse));
        }
    }
}
