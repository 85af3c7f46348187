/*
 * Builds a side-panel WebView from the config's drawer page and shows or hides it over the main
 * content. Links tapped in the panel load in the main web view and close the panel. setup replaces
 * the single instance on every call and leaves it null when no drawer is configured, so callers
 * must check getInstance for null.
 */
package web;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lt.app.App;
import com.lt.plugin.Tools;

import browser.IWebView;

public class DrawerController {
    private static DrawerController instance;
    private final WebView panel;

    private DrawerController(ViewGroup drawerLayout, IWebView main, String page) {
        panel = new WebView(drawerLayout.getContext());
        panel.getSettings().setJavaScriptEnabled(true);
        panel.setBackgroundColor(Color.WHITE);
        panel.setVisibility(View.GONE);
        panel.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                main.loadUrl(url);
                handleBack();
                return true;
            }
        });
        // Example: a 1080 px wide screen gives an 864 px panel.
        int width = (int) (drawerLayout.getResources().getDisplayMetrics().widthPixels * 0.8f);
        // The layout params are FrameLayout ones pinned to the start edge, so the drawer layout
        // must accept them.
        drawerLayout.addView(panel, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        panel.loadUrl(Tools.processUrl(drawerLayout.getContext(), page));
    }

    public static void setup(View drawerLayout, IWebView main) {
        model.AppConfig config = App.getConfig();
        boolean hasDrawer = config != null && config.drawer != null && !config.drawer.isEmpty();
        instance = hasDrawer ? new DrawerController((ViewGroup) drawerLayout, main, config.drawer) : null;
    }

    public static DrawerController getInstance() {
        return instance;
    }

    public boolean isOpen() {
        return panel.getVisibility() == View.VISIBLE;
    }

    public void toggle() {
        panel.setVisibility(isOpen() ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns whether the back press was consumed by closing the panel.
     */
    public boolean handleBack() {
        if (!isOpen()) {
            return false;
        }
        panel.setVisibility(View.GONE);
        return true;
    }
}
