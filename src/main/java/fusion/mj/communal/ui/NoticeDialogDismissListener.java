/*
 * Dismiss listener that passes onDismiss to the NoticeDialog's listener, if set, and clears its
 * mDialog so the next show builds anew.
 */
package fusion.mj.communal.ui;

import android.content.DialogInterface;

class NoticeDialogDismissListener implements DialogInterface.OnDismissListener {
    final NoticeDialog dialog;

    NoticeDialogDismissListener(NoticeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.dialog.listener != null)
            this.dialog.listener.onDismiss();
        this.dialog.mDialog = null;
    }
}
