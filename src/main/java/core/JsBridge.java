/*
 * Delivers a result to a page-side JavaScript callback by calling it with a {code, data} object.
 */
package core;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {
    public static String pendingUrl = null;

    public static void invoke(Activity activity, int code, Object data, js.JsCallback callback, boolean keep) {
        if (callback == null || callback.spent) {
            return;
        }
        // Unless keep is set, later calls with the same callback are ignored.
        callback.spent = !keep;
        JSONObject result = new JSONObject();
        try {
            result.put("code", code).put("data", data == null ? JSONObject.NULL : data);
        } catch (JSONException e) {
            return;
        }
        String script = callback.name + "(" + result + ")";
        // Example: code 0 with null data runs name({"code":0,"data":null}) on the UI thread.
        activity.runOnUiThread(() -> callback.webView.evaluateJavascript(script, null));
    }
}
