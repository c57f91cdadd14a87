/*
 * Builds a hint dialog from a layout and a style, both resolved by name through UiConstants and
 * ResIdManger. The constructor inflates the layout, keeps its title, text, bottom row and two
 * buttons, and makes both buttons just close the dialog. The caller then fills in the title and
 * text, calls showBottomAction to show the button row, and can replace the button handlers with
 * setBottomActionClick.
 */
package cn.mj.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.mj.sdk.ui.UiConstants;
import cn.mj.sdk.util.ResIdManger;

/**
 * Hint dialog: a title, a text and, once showBottomAction is called, a cancel and a confirm
 * button. Layout pb_dialog_hint.
 */
public class BaseHintDialog extends Dialog {

    private TextView title;
    private TextView content;
    private View bottomAction;
    private TextView cancel;
    private TextView confirm;

    public BaseHintDialog(Activity activity) {
        super(activity, ResIdManger.getResId(activity, "style", UiConstants.get().getStyle().pbDialog()));
        // Dialog requires requestWindowFeature to run before setContentView, so these two calls
        // must stay in this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(activity).inflate(ResIdManger.getResId(activity, "layout", UiConstants.get().getLayout().pb_dialog_hint()), null);
        setContentView(view);

        // The layout must define all five ids; cancel and confirm are used straight away below, so
        // a missing one fails in the constructor.
        title = (TextView) view.findViewById(ResIdManger.getResId(activity, "id", "tv_hint_title"));
        content = (TextView) view.findViewById(ResIdManger.getResId(activity, "id", "tv_hint_content"));
        bottomAction = view.findViewById(ResIdManger.getResId(activity, "id", "ll_hint_bottom_action"));
        cancel = (TextView) view.findViewById(ResIdManger.getResId(activity, "id", "tv_hint_cancel"));
        confirm = (TextView) view.findViewById(ResIdManger.getResId(activity, "id", "tv_hint_confirm"));

        // Until the caller sets its own handlers both buttons just close the dialog.
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        cancel.setOnClickListener(dismiss);
        confirm.setOnClickListener(dismiss);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setContent(String text) {
        content.setText(text);
    }

    /**
     * Only shows the row; its starting visibility comes from the layout XML.
     */
    public void showBottomAction() {
        bottomAction.setVisibility(View.VISIBLE);
    }

    /**
     * This replaces the default dismiss handlers, so a listener here that does not call dismiss()
     * leaves the dialog open after a click.
     */
    public void setBottomActionClick(View.OnClickListener cancelListener, View.OnClickListener confirmListener) {
        cancel.setOnClickListener(cancelListener);
        confirm.setOnClickListener(confirmListener);
    }
}
