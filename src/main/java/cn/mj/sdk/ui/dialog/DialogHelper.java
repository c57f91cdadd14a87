package cn.mj.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Builds and shows the SDK's common dialogs.
 */
public class DialogHelper {

    /**
     * A tips dialog with a title, a text, one action button and the close icon, no cancel button.
     * The caller adds the confirm and close listeners.
     */
    public static TipsWithThreeActionsDialog showTipsOnlyNoCancel(Activity activity, String title, String content, String action) {
        TipsWithThreeActionsDialog dialog = new TipsWithThreeActionsDialog(activity, true, false);
        dialog.setTitleText(title);
        dialog.setContentText(content);
        dialog.setActionText(action);
        dialog.show();
        return dialog;
    }

    /**
     * Shows the loading dialog with this message; its animation runs while it is shown.
     */
    public static Dialog showProgress(Activity activity, String message, boolean cancelable) {
        final MyProgressDialog dialog = new MyProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog.stopAnimation();
            }
        });
        dialog.show();
        dialog.startAnimation();
        return dialog;
    }
}
