/*
 * Page display settings backed by a JSON object. The public fields reflect the JSON only after
 * prepare() runs, so any apply must be followed by prepare before the fields are read.
 */
package model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageConfig implements Cloneable {
    private JSONObject json;
    public boolean showTitle = true;
    public boolean share = false;
    public NavAction left;
    public NavAction right;
    public List<NavAction> actions = new ArrayList<>();

    public PageConfig() {
        this(new JSONObject());
    }

    public PageConfig(JSONObject json) {
        this.json = json;
    }

    public void prepare() {
        showTitle = json.optBoolean("showTitle", true);
        share = json.optBoolean("share", false);
        left = NavAction.from(json.optJSONObject("left"));
        right = NavAction.from(json.optJSONObject("right"));
        actions = new ArrayList<>();
        JSONArray list = json.optJSONArray("actions");
        for (int i = 0; list != null && i < list.length(); i++) {
            // Non-object entries yield null and are skipped.
            NavAction action = NavAction.from(list.optJSONObject(i));
            if (action != null) {
                actions.add(action);
            }
        }
    }

    @Override
    public PageConfig clone() {
        try {
            // Round-tripping through text gives a deep copy, so applying rules to the clone leaves
            // the original untouched.
            return new PageConfig(new JSONObject(json.toString()));
        } catch (JSONException e) {
            return new PageConfig();
        }
    }

    public void apply(PageRule rule) {
        try {
            for (Iterator<String> keys = rule.json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!"match".equals(key)) {
                    // Rule keys overwrite page keys; for example, base {"share":false} with rule
                    // {"match":"/post/","share":true} gives share true after prepare.
                    json.put(key, rule.json.get(key));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
