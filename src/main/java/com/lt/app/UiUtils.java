/*
 * Launches an external QR scan, loads a scanned network URL into the web view that asked for it,
 * and parses #RRGGBB or #AARRGGBB colors. The scan target is held statically between
 * startActivityForResult and the result that BaseActivity forwards.
 */
package com.lt.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.webkit.URLUtil;

import browser.IWebView;

public class UiUtils {
    public static final int REQUEST_SCAN = 0x5143;
    private static IWebView scanTarget;

    public static void scanQrCode(Activity activity, IWebView webView) {
        scanTarget = webView;
        try {
            activity.startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_SCAN);
        } catch (ActivityNotFoundException e) {
            // No app handles the scan action, so no result will come back.
            scanTarget = null;
        }
    }

    static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SCAN || scanTarget == null) {
            return;
        }
        String text = resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra("SCAN_RESULT") : null;
        // Only http or https text is loaded; any other result is dropped.
        if (URLUtil.isNetworkUrl(text)) {
            scanTarget.loadUrl(text);
        }
        scanTarget = null;
    }

    public static int parseColor(String color, int def) {
        if (color == null || !color.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})")) {
            return def;
        }
        long value = Long.parseLong(color.substring(1), 16);
        // Six-digit colors get full alpha, so "#336699" becomes 0xff336699.
        return (int) (color.length() == 7 ? value | 0xff000000L : value);
    }
}
