/*
 * Contract for a screen that hosts a page: its container and web view, event dispatch, back
 * handling and background listeners.
 */
package core;

import android.view.ViewGroup;
import android.webkit.WebView;

import model.PageEvent;

public interface PageHost {
    ViewGroup getContentContainer();
    WebView getWebView();
    void dispatchEvent(PageEvent event);
    void handleBackPress();
    void setEnterBackgroundListener(js.JsCallback listener);
    void setLeaveBackgroundListener(js.JsCallback listener);
}
