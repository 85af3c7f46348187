package com.lt.plugin;

import android.app.Activity;

/**
 * Plugin interface that is notified with an activity when that activity exits.
 */
public interface IX5 {
    void onActivityExit(Activity activity);
}
