/*
 * Mutable holder for the activity, container and progress bar used to set up a web view.
 */
package com.lt.plugin;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class WebOptions {
    public static class Builder {
        public final Activity activity;
        public ViewGroup container;
        public ProgressBar progressBar;

        public Builder(Activity activity) {
            this.activity = activity;
        }
    }
}
