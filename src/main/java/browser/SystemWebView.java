/*
 * Platform WebView implementation of IWebView that adds a pull-down-to-reload gesture, a
 * javascript: URL runner, new-window transport hand-off and a bridge to global page functions. The
 * touch handler keeps pullStartY between the down and up events of one gesture. It reloads only
 * after setRefreshEnabled(true) has been called.
 */
package browser;

import android.content.Context;
import android.os.Message;
import android.view.MotionEvent;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemWebView extends WebView implements IWebView {
    private boolean refreshEnabled = false;
    /**
     * -1 means the current gesture did not start at the top of the page.
     */
    private float pullStartY = -1;

    public SystemWebView(Context context) {
        super(context);
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pullStartY = getScrollY() == 0 ? event.getY() : -1;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Example: at density 2.0 the drag must exceed 160 px from the down point, and the
            // page must still be at the top when the finger lifts.
            float pulled = pullStartY < 0 ? 0 : event.getY() - pullStartY;
            if (refreshEnabled && getScrollY() == 0 && pulled > 80 * getResources().getDisplayMetrics().density) {
                reload();
            }
            pullStartY = -1;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void release() {
        destroy();
    }

    @Override
    public void loadJavaScript(String url) {
        // Drops the first eleven characters without checking them, so url must start with
        // javascript:.
        evaluateJavascript(url.substring("javascript:".length()), null);
    }

    @Override
    public void setTransportWebView(Message message) {
        ((WebViewTransport) message.obj).setWebView(this);
        message.sendToTarget();
    }

    @Override
    public void callHandler(String name, JSONObject data, ResultCallback callback) {
        // Wrapping the result in an array tells a missing function (null) apart from one that
        // returns null ([null]); data is spliced in as its JSON text.
        String script = "(function(){var f=window[" + JSONObject.quote(name) + "];"
                + "return typeof f==='function'?[f(" + data + ")]:null;})()";
        evaluateJavascript(script, value -> {
            if (callback == null) {
                return;
            }
            Object answer = null;
            try {
                // Example: "[null]" gives JSONObject.NULL, so found is true and answer is null;
                // "null" or unparsable text gives found false.
                answer = value == null || "null".equals(value) ? null : new JSONArray(value).opt(0);
            } catch (JSONException e) {
                answer = null;
            }
            callback.onResult(answer != null, answer == JSONObject.NULL ? null : answer);
        });
    }
}
