// Stand-in for the X5 browser-engine plug-in: the engine itself is not rebuilt here. PluginManager finds this
// class by name; it only records the activity that told it of its exit.
package com.lt.plugin.x5;

import android.app.Activity;
import android.util.Log;

import com.lt.plugin.IX5;

public class X5Plugin implements IX5 {
    public static Activity lastExited = null;

    @Override
    public void onActivityExit(Activity activity) {
        lastExited = activity;
        Log.i("X5Plugin", "activity exit: " + activity.getClass().getName());
    }
}
