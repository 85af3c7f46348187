/*
 * Immutable named event with a JSON payload, passed to a page host.
 */
package model;

import org.json.JSONObject;

public class PageEvent {
    public final String name;
    public final JSONObject data;

    public PageEvent(String name, JSONObject data) {
        this.name = name;
        this.data = data;
    }
}
