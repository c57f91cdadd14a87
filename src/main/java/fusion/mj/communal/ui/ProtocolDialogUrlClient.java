/*
 * WebView client that loads each requested URL in the same WebView and returns true, so the host
 * WebView handles all navigation itself.
 */
package fusion.mj.communal.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class ProtocolDialogUrlClient extends WebViewClient  {
    final ProtocolDialog dialog;

    ProtocolDialogUrlClient(ProtocolDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
