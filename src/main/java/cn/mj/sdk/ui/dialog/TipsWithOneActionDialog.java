/*
 * Shows a non-cancelable tip with a title, a description and one button, normally created through
 * getAndShow. The constructor stores the texts and listener. onCreate sets the named layout, and
 * initView fills in whichever texts are non-empty. Pressing the button calls the listener with the
 * dialog and then dismisses it.
 */
package cn.mj.sdk.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.mj.sdk.ui.UiConstants;

public class TipsWithOneActionDialog extends AlertDialog implements View.OnClickListener {
    private String title;
    private String desc;

    private Activity context;
    private TextView tv_title;
    private TextView tv_desc;

    private Button btn_action;
    private ActionListener actionListener;
    private String actionName;

    protected TipsWithOneActionDialog(Activity context, String title, String desc, String actionName, ActionListener actionListener) {
        // The theme is resolved by style name from UiConstants within the activity's package.
        super(context, context.getResources().getIdentifier(UiConstants.get().getStyle().pbDialog(), "style", context.getPackageName()));

        this.title = title;
        this.desc = desc;
        this.actionName = actionName;
        this.context = context;
        this.actionListener = actionListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getContext().getResources().getIdentifier(UiConstants.get().getLayout().pb_tips(), "layout", context.getPackageName()));
        initView();
    }

    //Activity关闭时可以置空防泄露
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        context = null;
    }

    /**
     * context is cleared here as well as on detach; later code reads resources through
     * getContext() instead.
     */
    @Override
    protected void onStop() {
        super.onStop();
        context = null;
    }

    private void initView() {
        tv_title = findViewById(getContext().getResources().getIdentifier("tvTitle", "id", getContext().getPackageName()));
        tv_desc = findViewById(getContext().getResources().getIdentifier("tvDesc", "id", getContext().getPackageName()));

        btn_action = findViewById(getContext().getResources().getIdentifier("btn_action", "id", getContext().getPackageName()));
        btn_action.setOnClickListener(this);

        // Empty or null texts leave the layout's defaults in place.
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }

        if (!TextUtils.isEmpty(desc)) {
            tv_desc.setText(desc);
        }

        if (!TextUtils.isEmpty(actionName)) {
            btn_action.setText(actionName);
        }

    }

    @Override
    public void onClick(View v) {
        // The button id is resolved by name again on each click to recognise the action button.
        if (v.getId() == getContext().getResources().getIdentifier("btn_action", "id", getContext().getPackageName())) {
            if (actionListener != null)
                actionListener.onClick(this);
            // Dismissed only after the listener runs, so the listener still sees a showing dialog.
            this.dismiss();
        }
    }

    public interface ActionListener {
        void onClick(Dialog dialog);
    }

    /**
     * Window attributes are set before show, making the dialog fill the screen and centring it.
     * With setCancelable(false) the back key does not close it, which leaves the button as the way
     * out.
     */
    public static AlertDialog getAndShow(Activity activity, String title, String desc, String actionName, ActionListener actionListener) {
        AlertDialog dialog = new TipsWithOneActionDialog(activity, title, desc, actionName, actionListener);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.getWindow().setAttributes(layoutParams);

        dialog.setCancelable(false);

        dialog.show();

        return dialog;
    }
}
