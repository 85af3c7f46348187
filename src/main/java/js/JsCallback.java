/*
 * Names a page JavaScript function on a web view; spent marks a one-shot callback that has already
 * been used.
 */
package js;

import browser.IWebView;

public class JsCallback {
    public final IWebView webView;
    public final String name;
    public boolean spent = false;

    public JsCallback(IWebView webView, String name) {
        this.webView = webView;
        this.name = name;
    }
}
