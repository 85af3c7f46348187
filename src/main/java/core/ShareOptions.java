/*
 * Reads the showShare query parameter into two flags.
 */
package core;

import android.net.Uri;

public class ShareOptions {
    public boolean overrideShare = false;
    public boolean showShare = false;

    public static ShareOptions fromUrl(String url) {
        ShareOptions options = new ShareOptions();
        Uri uri = Uri.parse(url);
        String value = uri.isHierarchical() ? uri.getQueryParameter("showShare") : null;
        options.overrideShare = value != null;
        // Example: ?showShare=0 sets overrideShare true and showShare false; only "1" or "true"
        // turn sharing on.
        options.showShare = "1".equals(value) || "true".equals(value);
        return options;
    }
}
