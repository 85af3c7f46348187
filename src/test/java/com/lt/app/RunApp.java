package com.lt.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import online.xtim.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app from its launcher under Robolectric and prints what the screen shows (see README). */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 100 && (activity.webView == null || activity.navBar.logoView.getVisibility() != View.VISIBLE); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        if (activity.webView == null) {
            System.out.println("no page opened: " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
            return;
        }
        System.out.println("url loaded: " + shadowOf(activity.getWebView()).getLastLoadedUrl());
        System.out.println("title: '" + activity.navBar.titleView.getText() + "'");
        View logo = activity.navBar.logoView;
        System.out.println("logo: " + (logo.getVisibility() == View.VISIBLE ? logo.getLayoutParams().width + "x" + logo.getLayoutParams().height + " px" : "none"));
        StringBuilder buttons = new StringBuilder();
        for (int id : new int[]{R.id.nav_back, R.id.nav_leftbtn, R.id.nav_drawer, R.id.nav_qr, R.id.nav_home, R.id.nav_rightbtn, R.id.nav_share, R.id.nav_more}) {
            View button = activity.findViewById(id);
            if (button.getVisibility() == View.VISIBLE) {
                buttons.append(activity.getResources().getResourceEntryName(id)).append(' ');
            }
        }
        System.out.println("nav bar buttons: " + buttons);
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; activity.tabBar != null && i < activity.tabBar.getChildCount(); i++) {
            tabs.append(((TextView) activity.tabBar.getChildAt(i)).getText()).append(' ');
        }
        System.out.println("tab bar: " + tabs);
        Thread.sleep(1000);
    }
}
