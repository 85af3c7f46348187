/*
 * Abstracts the web view the app drives, so callers can load pages, run scripts, handle lifecycle
 * and call page functions without tying themselves to one engine class. Besides the usual
 * WebView-style methods, it adds release, loadJavaScript for javascript: URLs, transport hand-off
 * for new windows, and callHandler.
 */
package browser;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Message;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

import java.util.Map;

import org.json.JSONObject;

public interface IWebView {
    /**
     * found is false when no page function answered, but answer can still be null when one did.
     */
    interface ResultCallback {
        void onResult(boolean found, Object answer);
    }

    Context getContext();
    WebSettings getSettings();
    String getUrl();
    String getTitle();
    boolean canGoBack();
    void goBack();
    void reload();
    void stopLoading();
    void loadUrl(String url);
    void loadUrl(String url, Map<String, String> headers);
    void loadData(String data, String mimeType, String encoding);
    void evaluateJavascript(String script, ValueCallback<String> callback);
    void onPause();
    void onResume();
    void pauseTimers();
    void resumeTimers();
    void dispatchConfigurationChanged(Configuration newConfig);
    void release();
    void loadJavaScript(String url);
    void setTransportWebView(Message message);
    void callHandler(String name, JSONObject data, ResultCallback callback);
}
