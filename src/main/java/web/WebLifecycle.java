/*
 * Forwards activity lifecycle and configuration changes to at most one bound IWebView, pausing or
 * resuming both the view and its timers. onStart and onStop reuse resume and pause, and every call
 * does nothing while no view is bound.
 */
package web;

import android.content.res.Configuration;

import browser.IWebView;

public class WebLifecycle {
    private IWebView bound;

    public void attach(IWebView webView) {
        bound = webView;
    }

    /**
     * Clears only when the same instance is passed, so a late detach from an old view cannot
     * unbind one attached after it.
     */
    public void detach(IWebView webView) {
        if (bound == webView) {
            bound = null;
        }
    }

    public void onPause() {
        if (bound != null) {
            bound.onPause();
            bound.pauseTimers();
        }
    }

    public void onResume() {
        if (bound != null) {
            bound.onResume();
            bound.resumeTimers();
        }
    }

    public void onStart() {
        onResume();
    }

    public void onStop() {
        onPause();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (bound != null) {
            bound.dispatchConfigurationChanged(newConfig);
        }
    }
}
