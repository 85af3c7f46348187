/*
 * Launches MainActivity under Robolectric against whatever answers config_url, for example the
 * server in stubs/server, and prints the loaded URL, the title, the logo width, the visible nav
 * bar buttons and the tab titles.
 */
package com.lt.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app from its launcher under Robolectric and prints what the screen shows (see README). */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to 100 rounds, each a real 100 ms sleep plus 100 ms of looper time, until the
        // web view exists and the logo shows. It prints what it has either way.
        for (int i = 0; i < 100 && (a.webView == null || a.navBar.logoView.getVisibility() != View.VISIBLE); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        System.out.println("url loaded: " + (a.webView == null ? "none" : a.webView.getUrl()));
        if (a.navBar != null) {
            System.out.println("title: '" + a.navBar.titleView.getText() + "', logo: " + a.navBar.logoView.getLayoutParams().width + " px wide");
            StringBuilder shown = new StringBuilder("nav bar buttons:");
            for (int i = 0; i < a.navBar.root.getChildCount(); i++) {
                View child = a.navBar.root.getChildAt(i);
                // Buttons are the children of the nav bar root's child groups. Each visible one is
                // printed under its resource entry name.
                for (int j = 0; child instanceof android.view.ViewGroup && j < ((android.view.ViewGroup) child).getChildCount(); j++) {
                    View button = ((android.view.ViewGroup) child).getChildAt(j);
                    shown.append(button.getVisibility() == View.VISIBLE ? " " + a.getResources().getResourceEntryName(button.getId()) : "");
                }
            }
            System.out.println(shown);
            // The tab loop is skipped when there is no tab bar.
            for (int i = 0; a.tabBar != null && i < a.tabBar.getChildCount(); i++) {
                System.out.println("tab: " + ((TextView) a.tabBar.getChildAt(i)).getText());
            }
        }
        Thread.sleep(1000);
    }
}
