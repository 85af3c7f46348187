/*
 * Base activity that feeds every start and stop into App's foreground counter and forwards
 * activity results to UiUtils for scan handling. It also exposes config feature checks and the
 * shared page tracker. It records whether it was opened by a VIEW intent and can extend layout
 * into display cutouts on Android P and later.
 */
package com.lt.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.WindowManager;

import core.PageTracker;

public class BaseActivity extends Activity {
    public boolean acceptIntentData = false;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        acceptIntentData = Intent.ACTION_VIEW.equals(getIntent().getAction());
    }

    public boolean isFeatureEnabled(int feature, boolean def) {
        return App.isAllowed(feature, def);
    }

    public PageTracker getPageTracker() {
        return App.getInstance().pageTracker;
    }

    public void prepareFullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each onStart must pair with an onStop so that App's count drops back to zero when the
        // app goes to the background.
        App.getInstance().onActivityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        App.getInstance().onActivityStopped();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        UiUtils.onActivityResult(requestCode, resultCode, intent);
    }
}
