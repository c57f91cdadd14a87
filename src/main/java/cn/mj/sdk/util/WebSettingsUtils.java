package cn.mj.sdk.util;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebSettingsUtils {

    /** Enables JavaScript and DOM storage, then loads the url. */
    public static void webSettings(Context context, WebView webView, String url) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.loadUrl(url);
    }
}
