/*
 * Creates a SystemWebView inside the options' container and routes its WebView and Chrome
 * callbacks to three places: the optional progress bar, the Listener, and a fullscreen custom view
 * laid over the activity's decor view. A request for a new window is handed off by starting a
 * WebActivity, with the result message parked in ActivityHelper. Call the constructor, then
 * setListener, then init. Every other method reads the web view that init creates.
 */
package web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lt.app.ActivityHelper;
import com.lt.app.WebActivity;
import com.lt.plugin.WebOptions;

import browser.IWebView;
import browser.SystemWebView;

import core.ShareOptions;

import model.AppConfig;
import model.PageEvent;

public class WebController {
    public interface Listener {
        void onReceivedTitle(IWebView view, String title);
        void onPageStarted(IWebView view, String url);
        void onPageFinished(IWebView view, String url);
    }

    private final WebOptions.Builder options;
    private Listener listener;
    private SystemWebView webView;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public WebController(WebOptions.Builder options) {
        this.options = options;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * setListener must come first, because the callbacks below call listener without a null check,
     * and they pass the SystemWebView field rather than the platform's WebView argument.
     */
    public void init(AppConfig config, boolean standalone, ShareOptions shareOptions) {
        final Activity activity = options.activity;
        webView = new SystemWebView(activity);
        options.container.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A new page resets the bar to 0 and shows it. onPageFinished forces 100 and hides
                // it, even if the last onProgressChanged reported less.
                showProgress(0);
                listener.onPageStarted(webView, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                showProgress(100);
                listener.onPageFinished(webView, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                showProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                listener.onReceivedTitle(webView, title);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The static field carries the message to the WebActivity started next. The tests
                // show that activity attaching its web view to the transport and clearing the
                // field. Returning true tells the WebView the window is being created.
                ActivityHelper.transportMessage = resultMsg;
                activity.startActivity(new Intent(activity, WebActivity.class));
                return true;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Dismisses any custom view still showing first, so its callback is told before
                // the fields are overwritten.
                hideCustomView();
                customView = view;
                customViewCallback = callback;
                ((ViewGroup) activity.getWindow().getDecorView()).addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }
        });
    }

    /**
     * Does nothing when the builder has no progress bar. Example: onProgressChanged(45) sets 45
     * and keeps the bar visible, while 100 or more sets it GONE.
     */
    private void showProgress(int progress) {
        if (options.progressBar != null) {
            options.progressBar.setProgress(progress);
            options.progressBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
        }
    }

    private boolean hideCustomView() {
        if (customView == null) {
            return false;
        }
        ((ViewGroup) customView.getParent()).removeView(customView);
        // Cleared before the callback runs. If the callback calls onHideCustomView again, the
        // nested call sees null and returns false.
        customView = null;
        customViewCallback.onCustomViewHidden();
        return true;
    }

    public IWebView getWebView() {
        return webView;
    }

    /**
     * True means the back press was spent leaving fullscreen video, and the caller should stop
     * there.
     */
    public boolean handleBack() {
        return hideCustomView();
    }

    public void dispatchEvent(PageEvent event) {
        // No callback is passed, so any reply from the page is not read.
        webView.callHandler(event.name, event.data, null);
    }

    public void setRefreshEnabled(boolean enable) {
        webView.setRefreshEnabled(enable);
    }

    public void destroy() {
        hideCustomView();
    }
}
