/*
 * onCreate builds the page: a title-less window, the layout found by name, an attach-state
 * listener on rl_content, a URL client on the WebView, the loaded url and an agree handler. The
 * three helper classes get this dialog and reach its package-private fields.
 */
package fusion.mj.communal.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import fusion.mj.communal.utils.various.ResUtils;

/**
 * The agreement page in a dialog: links stay in its WebView; the agree button sets clickAgreed
 * and tells the listener, which closes the dialog when it wants.
 */
public class ProtocolDialog extends Dialog {
    private String url;
    /**
     * Starts false. It is package-private, like listener and rl_content, so the helpers in this
     * package can reach them.
     */
    boolean clickAgreed = false;
    Listener listener;
    RelativeLayout rl_content;

    public interface Listener {
        void agreed(ProtocolDialog dialog);
    }

    public ProtocolDialog(Context context, String url, Listener listener) {
        super(context);
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.getId(getContext(), "pb_protocol_dialog", "layout"));
        rl_content = (RelativeLayout) findViewById(ResUtils.getId(getContext(), "rl_content", "id"));
        rl_content.addOnAttachStateChangeListener(new ProtocolDialogAttachListener(this));
        WebView webView = (WebView) findViewById(ResUtils.getId(getContext(), "pb_protocol_webview", "id"));
        webView.setWebViewClient(new ProtocolDialogUrlClient(this));
        // Dialog.onCreate runs once, when the dialog is first shown, so the url loads once per
        // dialog.
        webView.loadUrl(url);
        findViewById(ResUtils.getId(getContext(), "pb_protocol_agree", "id")).setOnClickListener(new ProtocolDialogAgreeListener(this));
    }
}
