/*
 * Title and URL pair for a navigation button; null JSON gives null, and missing keys give empty
 * strings.
 */
package model;

import org.json.JSONObject;

public class NavAction {
    public String title;
    public String url;

    public static NavAction from(JSONObject json) {
        if (json == null) {
            return null;
        }
        NavAction action = new NavAction();
        action.title = json.optString("title", "");
        action.url = json.optString("url", "");
        return action;
    }
}
