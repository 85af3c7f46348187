/*
 * Shares a page as plain text through ACTION_SEND, optionally through the system chooser.
 */
package core;

import android.content.Intent;

import browser.IWebView;

public class ShareHelper {
    public static void share(int target, IWebView webView, String title, String url, boolean chooser) {
        String shareTitle = title != null ? title : webView.getTitle();
        String shareUrl = url != null ? url : webView.getUrl();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, shareTitle)
                .putExtra(Intent.EXTRA_TEXT, shareTitle == null ? shareUrl : shareTitle + " " + shareUrl);
        webView.getContext().startActivity(chooser ? Intent.createChooser(send, shareTitle) : send);
    }
}
