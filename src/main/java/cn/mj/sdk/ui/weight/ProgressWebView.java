package cn.mj.sdk.ui.weight;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * WebView with a thin horizontal progress bar along its top edge while a page loads.
 */
public class ProgressWebView extends WebView {

    private final ProgressBar progressBar;
    private boolean progressBarVisible = true;

    public ProgressWebView(Context context) {
        super(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        int height = (int) (3 * context.getResources().getDisplayMetrics().density);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
        progressBar.setMax(100);
        addView(progressBar);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Shows the bar while loading (true) or never (false). The bar follows the WebChromeClient
     * set here; a host that sets its own client replaces it.
     */
    public void setProgressBarVisible(boolean visible) {
        progressBarVisible = visible;
        progressBar.setVisibility(visible && progressBar.getProgress() < 100 ? View.VISIBLE : View.GONE);
    }

    private void setProgress(int progress) {
        progressBar.setProgress(progress);
        progressBar.setVisibility(progressBarVisible && progress < 100 ? View.VISIBLE : View.GONE);
    }
}
