/*
 * Picks the web view cache mode from connectivity: with no connected network it serves cached
 * content first, otherwise it uses normal caching. The continuation always runs synchronously once
 * the mode is set.
 */
package core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebSettings;

import browser.IWebView;

public class LocalCache {
    public static void prepare(Runnable then, IWebView webView) {
        ConnectivityManager manager = (ConnectivityManager) webView.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing connectivity service counts as offline.
        boolean offline = network == null || !network.isConnected();
        webView.getSettings().setCacheMode(offline ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_DEFAULT);
        then.run();
    }
}
