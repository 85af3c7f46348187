/*
 * Sends the visited pages, the package name and the app version as a JSON POST to the config's
 * report URL. The page list is copied on the calling thread. The request runs on a new thread, and
 * any failure is only logged.
 */
package core;

import android.app.Activity;
import android.text.TextUtils;

import com.lt.app.App;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class Reporter {
    public static void report(Activity activity) {
        model.AppConfig config = App.getConfig();
        // With no config or an empty report URL, nothing is sent.
        if (config == null || TextUtils.isEmpty(config.report)) {
            return;
        }
        JSONArray pages = new JSONArray(App.getInstance().pageTracker.getPages());
        new Thread(() -> {
            try {
                String packageName = activity.getPackageName();
                byte[] body = new JSONObject().put("package", packageName).put("pages", pages)
                        .put("version", activity.getPackageManager().getPackageInfo(packageName, 0).versionName)
                        .toString().getBytes("UTF-8");
                HttpURLConnection connection = (HttpURLConnection) new URL(config.report).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
                // Reading the response code waits for the server's reply before the connection is
                // closed.
                connection.getResponseCode();
                connection.disconnect();
            } catch (Exception e) {
                android.util.Log.w("Reporter", "report failed", e);
            }
        }).start();
    }
}
