package com.lt.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import online.xtim.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LaunchTest extends AppTestBase {
    @Test
    public void launchOpensHomeBuildsNavBarAndReports() throws Exception {
        MainActivity a = launch("\"title\":\"Shop\",\"flags\":[1,7],\"page\":{\"share\":true,"
                + "\"right\":{\"url\":\"http://app.test/r\"},\"actions\":[{\"title\":\"A\",\"url\":\"http://app.test/a\"}]}");
        assertEquals(HOME, web(a).getLastLoadedUrl());
        assertEquals("Shop", a.navBar.titleView.getText().toString());
        for (View button : new View[]{a.navBar.qrButton, a.navBar.homeButton, a.navBar.shareButton, a.navBar.moreButton, a.navBar.rightButton}) {
            assertEquals(View.VISIBLE, button.getVisibility());
        }
        assertEquals(View.GONE, a.navBar.backButton.getVisibility());
        waitFor(() -> !reports.isEmpty());
        assertTrue(reports.get(0), reports.get(0).contains("\"package\":\"online.xtim.app\""));
        assertTrue(reports.get(0), reports.get(0).contains("\"pages\":[\"http:\\/\\/app.test\\/home\"]"));
    }

    @Test
    public void cachedConfigStandsUntilTheServerAnswersAndSplashDefersThePage() throws Exception {
        App.getInstance().getSharedPreferences("app", 0).edit().putString("config", config("\"title\":\"Cached\"")).commit();
        gate = new CountDownLatch(1);
        serve(config("\"title\":\"Live\",\"splash\":3000"));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Cached", App.getConfig().title);
        gate.countDown();
        waitFor(() -> "Live".equals(App.getConfig().title));
        assertNull(a.webView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(HOME, web(a).getLastLoadedUrl());
    }

    @Test
    public void launchFailsWithAnAlertThenCloses() throws Exception {
        MainActivity down = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertAlertCloses(down, down.getString(R.string.network_error));
        serve("{\"ok\":false,\"msg\":\"Closed today\"}");
        assertAlertCloses(Robolectric.buildActivity(MainActivity.class).setup().get(), "Closed today");
    }

    private static void assertAlertCloses(MainActivity activity, String message) throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(!activity.isFinishing() && alert.isShowing());
        alert.dismiss();
        waitFor(activity::isFinishing);
    }
}
