/*
 * Parsed app configuration: strings, the splash time, integer sets for flags, options and
 * features, a default page config and URL-matched page rules. fromJson reads every field with a
 * default, so missing keys give empty strings, 0 or empty sets rather than nulls; only page stays
 * null when absent.
 */
package model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {
    public boolean isOk;
    public String msg;
    public String url;
    public String title;
    public String navLogo;
    public String tb;
    public String tab;
    public int tabh;
    /**
     * Milliseconds, compared by App and LaunchHelper against elapsedRealtime differences.
     */
    public long splash;
    public String report;
    public String drawer;
    public Set<Integer> flags;
    public Set<Integer> options;
    public Set<Integer> features;
    public PageConfig page;
    public List<PageRule> pages = new ArrayList<>();

    public static AppConfig fromJson(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        AppConfig config = new AppConfig();
        config.isOk = json.optBoolean("ok", false);
        config.msg = json.optString("msg");
        config.url = json.optString("url");
        config.title = json.optString("title");
        config.navLogo = json.optString("navLogo");
        // Kept as raw JSON text whether the value is an object, an array or a string; an absent
        // key gives an empty string.
        config.tb = json.has("tb") ? json.get("tb").toString() : "";
        config.tab = json.has("tab") ? json.get("tab").toString() : "";
        config.tabh = json.optInt("tabh");
        config.splash = json.optLong("splash");
        config.report = json.optString("report");
        config.drawer = json.optString("drawer");
        config.flags = numbers(json.optJSONArray("flags"));
        config.options = numbers(json.optJSONArray("options"));
        config.features = numbers(json.optJSONArray("features"));
        JSONObject page = json.optJSONObject("page");
        config.page = page == null ? null : new PageConfig(page);
        JSONArray pages = json.optJSONArray("pages");
        for (int i = 0; pages != null && i < pages.length(); i++) {
            // A non-object element makes getJSONObject throw, which fails the whole parse.
            config.pages.add(new PageRule(pages.getJSONObject(i)));
        }
        return config;
    }

    private static Set<Integer> numbers(JSONArray array) {
        Set<Integer> set = new HashSet<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // Non-numeric elements become 0, and duplicates collapse in the set.
            set.add(array.optInt(i));
        }
        return set;
    }

    public boolean hasFlag(int flag) {
        // flags and options are non-null only on instances built by fromJson.
        return flags.contains(flag);
    }

    public boolean hasOption(int option) {
        return options.contains(option);
    }
}
