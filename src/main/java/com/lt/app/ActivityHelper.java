/*
 * Static helpers for navigation and window styling: opening a page in a new WebActivity, routing a
 * URL to MainActivity from any context, showing a one-button alert, and setting the status bar
 * color or icon tone.
 */
package com.lt.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;

public class ActivityHelper {
    public static Message transportMessage = null;

    /**
     * The URL travels as the intent data and the referer under an extra key; finish closes the
     * calling activity after the new page starts.
     */
    public static void openPage(Activity activity, String url, String referer, boolean finish) {
        activity.startActivity(new Intent(activity, WebActivity.class).setData(Uri.parse(url))
                .putExtra("com.lt.app.k_referer", referer));
        if (finish) {
            activity.finish();
        }
    }

    public static void dispatchUrl(Context context, String url) {
        // NEW_TASK lets a non-activity context start it, and REORDER_TO_FRONT reuses a running
        // MainActivity instead of stacking another.
        context.startActivity(new Intent(context, MainActivity.class).putExtra("url", url)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    public static void showAlert(Activity activity, String title, String msg, DialogInterface.OnDismissListener listener) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
                .setPositiveButton(android.R.string.ok, null).setOnDismissListener(listener).show();
    }

    /**
     * The view must belong to an Activity context, or the cast fails.
     */
    public static void setStatusBarColor(View view, int color) {
        ((Activity) view.getContext()).getWindow().setStatusBarColor(color);
    }

    public static void setStatusBarDarkText(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit changes; all other system UI flags are kept.
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
