/*
 * URL and broadcast-receiver helpers shared by plugins.
 */
package com.lt.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

public class Tools {
    public static String processUrl(Context context, String url) {
        if (TextUtils.isEmpty(Uri.parse(url).getScheme())) {
            return "file:///android_asset/" + (url.startsWith("/") ? url.substring(1) : url);
        }
        return url;
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, String action) {
        IntentFilter filter = new IntentFilter(action);
        // From Android 13 an export flag is required; RECEIVER_NOT_EXPORTED limits the receiver to
        // this app's own broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
