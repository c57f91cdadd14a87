package cn.mj.sdk.wvhelper;

/**
 * What a page in WebviewDialog may ask of its dialog.
 */
public interface WebViewAction {
    void close();
}
