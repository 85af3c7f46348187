/*
 * Horizontal tab bar built from a JSON array of title/url objects, shown as equal-width text tabs.
 * setContent rebuilds the bar and resets the selection to the first tab. updateContent rebuilds it
 * but keeps the current index, clamped to the new tab count. Tapping a tab highlights it and
 * passes its url to the listener.
 */
package com.lt.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

public class LTTabView extends LinearLayout {
    public interface LTTabViewListener {
        void onTabSelected(String url);
    }

    private LTTabViewListener listener;
    private int selected = 0;

    public LTTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLTTabViewListener(LTTabViewListener listener) {
        this.listener = listener;
    }

    public void setContent(String json) {
        selected = 0;
        updateContent(json);
    }

    public void updateContent(String json) {
        removeAllViews();
        try {
            JSONArray items = new JSONArray(json);
            for (int i = 0; i < items.length(); i++) {
                final int index = i;
                // A missing url becomes an empty string, which is still passed to the listener.
                final String url = items.getJSONObject(i).optString("url");
                TextView tab = new TextView(getContext());
                tab.setText(items.getJSONObject(i).optString("title"));
                tab.setGravity(Gravity.CENTER);
                tab.setOnClickListener(v -> {
                    select(index);
                    if (listener != null) {
                        listener.onTabSelected(url);
                    }
                });
                addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
        } catch (JSONException e) {
            // A parse error also drops any tabs already added, leaving an empty bar.
            removeAllViews();
        }
        // Example: with selected 3 and two new tabs, tab 1 is selected; with no tabs, min gives
        // -1, which select clamps to 0.
        select(Math.min(selected, getChildCount() - 1));
    }

    private void select(int index) {
        // The stored index is never negative, even when no tabs exist.
        selected = Math.max(index, 0);
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == selected ? 0xff1565c0 : 0xff616161);
            getChildAt(i).setSelected(i == selected);
        }
    }
}
