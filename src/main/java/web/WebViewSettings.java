/*
 * Turns on JavaScript, DOM storage and multiple windows, which WebChromeClient.onCreateWindow
 * needs in order to be called, then applies the caller's cache mode.
 */
package web;

import android.webkit.WebSettings;

import browser.IWebView;

public class WebViewSettings {
    public static void configure(IWebView webView, int cacheMode) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(cacheMode);
    }
}
