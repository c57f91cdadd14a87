package cn.mj.sdk.wvhelper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

/**
 * The "GAMESDK" JavaScript bridge of WebviewDialog's page: the customer service QQ and its description,
 * copying the QQ number, and closing the dialog.
 */
public class WVInterface {

    private Context mContext;
    private String kfQQ;
    private String kfDesc;
    private WebViewAction action;

    public WVInterface(Context context, String kfQQ, String kfDesc, WebViewAction action) {
        this.mContext = context;
        this.kfQQ = kfQQ;
        this.kfDesc = kfDesc;
        this.action = action;
    }

    @JavascriptInterface
    public void close() {
        if (action != null) {
            action.close();
        }
    }

    @JavascriptInterface
    public String getKfQQ() {
        return kfQQ;
    }

    @JavascriptInterface
    public String getKfDesc() {
        return kfDesc;
    }

    /**
     * 复制客服QQ
     */
    @JavascriptInterface
    public void copyKfQQ() {
        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("Label", kfQQ));
        // JS 桥在后台线程调用，提示放到主线程
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
