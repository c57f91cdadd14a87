/*
 * Attach-state listener that only logs the view's height under SdkFileUtil.TAG on attach and
 * detach. It changes no state of the ProtocolDialog it holds.
 */
package fusion.mj.communal.ui;

import android.util.Log;
import android.view.View;

import fusion.mj.communal.utils.various.SdkFileUtil;

class ProtocolDialogAttachListener implements View.OnAttachStateChangeListener {
    final ProtocolDialog dialog;

    ProtocolDialogAttachListener(ProtocolDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        Log.d(SdkFileUtil.TAG, "onViewAttachedToWindow: " + v.getHeight());
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        Log.d(SdkFileUtil.TAG, "onViewDetachedFromWindow: " + v.getHeight());
    }
}
