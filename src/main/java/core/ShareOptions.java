package core;

import android.net.Uri;

public class ShareOptions {
    public boolean overrideShare = false;
    public boolean showShare = false;

    public static ShareOptions fromUrl(String url) {
        ShareOptions options = new ShareOptions();
        try {
            String value = Uri.parse(url).getQueryParameter("showShare");
            options.overrideShare = value != null;
            options.showShare = "1".equals(value) || "true".equals(value);
        } catch (UnsupportedOperationException e) {
            options.overrideShare = false;
        }
        return options;
    }
}
