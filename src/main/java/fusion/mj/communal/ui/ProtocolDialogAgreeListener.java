/*
 * Handles the agree click: it sets the ProtocolDialog's clickAgreed flag, then hands the dialog to
 * its listener's agreed callback when a listener exists.
 */
package fusion.mj.communal.ui;

import android.view.View;

class ProtocolDialogAgreeListener implements View.OnClickListener {
    final ProtocolDialog dialog;

    ProtocolDialogAgreeListener(ProtocolDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.clickAgreed =true;
        if(this.dialog.listener!=null)
            this.dialog.listener.agreed(this.dialog);
    }
}
