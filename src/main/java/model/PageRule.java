/*
 * URL rule whose match regex selects the pages its other keys apply to.
 */
package model;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class PageRule {
    final JSONObject json;
    public final String match;

    public PageRule(JSONObject json) {
        this.json = json;
        this.match = json.optString("match", "");
    }

    public boolean matches(String url) {
        // find matches anywhere in the URL; an empty pattern or a null URL never matches.
        return url != null && !match.isEmpty() && Pattern.compile(match).matcher(url).find();
    }
}
