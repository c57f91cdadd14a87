/*
 * Shows a web page in a WebView centred on a dimmed full-screen layout, sized by screen
 * orientation. A JavaScript bridge built from the support contact values lets the page close the
 * dialog. The url is handed to WebSettingsUtils after the bridge is registered.
 */
package cn.mj.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import cn.mj.sdk.apiAndCallback.Constants;
import cn.mj.sdk.util.WebSettingsUtils;
import cn.mj.sdk.wvhelper.WVInterface;
import cn.mj.sdk.wvhelper.WebViewAction;

public class WebviewDialog extends Dialog {

    private String url;
    private String kfQQ;
    private String kfDesc;

    /**
     * Tag placed on the root layout so the view can be found by tag.
     */
    private String VIEW_TAG_DIALOG = "dialogView";

    public WebviewDialog(Context context, String url, String kfQQ, String kfDesc) {
        super(context, android.R.style.Theme_DeviceDefault_Dialog);

        this.kfDesc = kfDesc;
        this.kfQQ = kfQQ;
        this.url = url;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before setContentView, which the platform requires for window features.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        relativeLayout.setBackgroundColor(Color.parseColor("#b0000000"));

        WebView wv = new WebView(getContext());

        RelativeLayout.LayoutParams params = null;

        // Portrait uses 300 by 500 dp; landscape swaps this to 500 by 300.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            params = new RelativeLayout.LayoutParams(dip2Px(300), dip2Px(500));
        } else {
            params = new RelativeLayout.LayoutParams(dip2Px(500), dip2Px(300));
        }
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        wv.setLayoutParams(params);
        // The bridge's close action dismisses this dialog, and the bridge is exposed to page
        // scripts under Constants.JS_INTERFACE_NAME.
        wv.addJavascriptInterface(new WVInterface(getContext(), kfQQ, kfDesc, new WebViewAction() {
            @Override
            public void close() {
                WebviewDialog.this.dismiss();
            }
        }), Constants.JS_INTERFACE_NAME);

        relativeLayout.addView(wv);

        WebSettingsUtils.webSettings(getContext(), wv, url);

        relativeLayout.setTag(VIEW_TAG_DIALOG);

        setContentView(relativeLayout);
    }

    /**
     * Converts to pixels rounded to the nearest whole value: 300 dp at density 1.5 gives 450.5,
     * cast to 450, and at density 2 it gives 600.
     */
    protected int dip2Px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
