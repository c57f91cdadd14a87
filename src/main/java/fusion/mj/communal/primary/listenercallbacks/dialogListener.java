/*
 * Three hooks: the dialog closing, and its confirm and cancel buttons.
 */
package fusion.mj.communal.primary.listenercallbacks;

/**
 * NoticeDialog's callbacks.
 */
public interface dialogListener {
    void onDismiss();

    void clickConfirm();

    void clickCancel();
}
