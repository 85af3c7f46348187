/*
 * Per-page display options read either from a JSON object or from a URL's query parameters through
 * one shared key reader. When a key is absent or unreadable, strings are null and numbers are -1,
 * so callers can tell "not set" apart from an explicit 0.
 */
package core;

import android.net.Uri;

import com.lt.plugin.Func;

import org.json.JSONObject;

public class PageOptions {
    public String titleText;
    public String titleColor;
    public String titleTextColor;
    public String statusBarColor;
    public String url;
    public int showTitle = -1;
    public int fullScreen = -1;
    public int screenOrientation = -1;
    public int statusBarBlackText = -1;
    public int refresh = -1;

    public static PageOptions fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // The has check guards optString, which would otherwise turn a missing key into an
            // empty string.
            return from(name -> object.has(name) ? object.optString(name) : null);
        } catch (Exception e) {
            return new PageOptions();
        }
    }

    public static PageOptions fromUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            return from(uri::getQueryParameter);
        } catch (Exception e) {
            return new PageOptions();
        }
    }

    private static PageOptions from(Func<String, String> get) {
        PageOptions options = new PageOptions();
        options.titleText = get.call("titleText");
        options.titleColor = get.call("titleColor");
        options.titleTextColor = get.call("titleTextColor");
        options.statusBarColor = get.call("statusBarColor");
        options.url = get.call("url");
        options.showTitle = number(get.call("showTitle"));
        options.fullScreen = number(get.call("fullScreen"));
        options.screenOrientation = number(get.call("screenOrientation"));
        options.statusBarBlackText = number(get.call("statusBarBlackText"));
        options.refresh = number(get.call("refresh"));
        return options;
    }

    private static int number(String value) {
        try {
            // parseInt throws NumberFormatException for null too, so "1" gives 1 while a missing
            // value or "yes" gives -1.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
