package cn.mj.sdk.wvhelper;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * The "GAMESDK" JavaScript bridge of WebviewDialog's page: closing the dialog.
 */
public class WVInterface {

    private WebViewAction action;

    public WVInterface(Context context, String kfQQ, String kfDesc, WebViewAction action) {
        this.action = action;
    }

    @JavascriptInterface
    public void close() {
        if (action != null) {
            action.close();
        }
    }
}
