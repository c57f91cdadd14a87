/*
 * Builds a tip dialog with a title, up to three description lines, and close, confirm and cancel
 * controls, all looked up by name in the layout named by UiConstants. The constructor inflates and
 * wires everything, so the setters may be called before show. Each control closes the dialog with
 * cancel() and then calls its own listener if one was set. Outside touches and the back key are
 * ignored, so only the visible controls close it.
 */
package cn.mj.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mj.sdk.ui.UiConstants;
import cn.mj.sdk.util.ResIdManger;

/**
 * 3个按钮的弹窗，可自定义标题、描述、按钮文本
 * 按钮可以选择是否需要左按钮样式
 */

public class TipsWithThreeActionsDialog extends Dialog {
    //关闭按钮、标题、描述和操作按钮
    private ImageView close;
    private TextView title;
    private TextView content;
    private TextView content1;
    private TextView content2;
    /**
     * The confirm button, called action throughout the code.
     */
    private TextView action;
    private TextView cancel;

    /**
     * Listeners are plain fields read at click time, so they can be set or replaced any time after
     * construction.
     */
    private TipsActionListener actionListener;
    private TipsCancelListener cancelListener;
    private TipsCloseListener closeListener;

    /**
     * 构造函数
     *
     * @param context    上下文
     * @param showClose  是否显示关闭按钮
     * @param showCancel 是否显示左边取消按钮
     */
    public TipsWithThreeActionsDialog(Context context, Boolean showClose, Boolean showCancel) {
        // Both flags are Boolean objects that are unboxed below, so passing null throws.
        super(context, ResIdManger.getResId(context, "style", UiConstants.get().getStyle().pbDialog()));
        setCanceledOnTouchOutside(false);

        // Must come before setContentView, which the platform requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(ResIdManger.getResId(context, "layout", UiConstants.get().getLayout().pb_dialog_tips()), null);
        this.setContentView(view);

        close = (ImageView) findViewById(ResIdManger.getResId(context, "id", "img_dialog_close"));
        title = (TextView) findViewById(ResIdManger.getResId(context, "id", "tv_dialog_title"));
        content = (TextView) findViewById(ResIdManger.getResId(context, "id", "tv_dialog_content"));
        content1 = (TextView) findViewById(ResIdManger.getResId(context, "id", "tv_dialog_content1"));
        content2 = (TextView) findViewById(ResIdManger.getResId(context, "id", "tv_dialog_content2"));
        action = (TextView) findViewById(ResIdManger.getResId(context, "id", "tv_dialog_action"));
        // Divider between the two buttons; it is hidden together with cancel so no stray line
        // remains.
        ImageView actionLine = (ImageView) findViewById(ResIdManger.getResId(context, "id", "img_dialog_action_line"));
        cancel = (TextView) findViewById(ResIdManger.getResId(context, "id", "tv_dialog_cancel"));

        //判断是否需要关闭按钮和左边取消事件
        if (!showClose) {
            close.setVisibility(View.GONE);
        }

        if (!showCancel) {
            cancel.setVisibility(View.GONE);
            actionLine.setVisibility(View.GONE);
        }

        //关闭按钮事件绑定
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() also fires any platform OnCancelListener set on the Dialog itself,
                // separately from closeListener; the isShowing check avoids cancelling twice.
                if (TipsWithThreeActionsDialog.this.isShowing())
                    TipsWithThreeActionsDialog.this.cancel();
                if (TipsWithThreeActionsDialog.this.closeListener != null)
                    TipsWithThreeActionsDialog.this.closeListener.onClose();
            }
        });

        //操作事件绑定
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TipsWithThreeActionsDialog.this.isShowing())
                    TipsWithThreeActionsDialog.this.cancel();
                if (TipsWithThreeActionsDialog.this.actionListener != null)
                    TipsWithThreeActionsDialog.this.actionListener.onConfirm();
            }
        });

        //取消事件绑定
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TipsWithThreeActionsDialog.this.isShowing())
                    TipsWithThreeActionsDialog.this.cancel();
                if (TipsWithThreeActionsDialog.this.cancelListener != null)
                    TipsWithThreeActionsDialog.this.cancelListener.onCancel();
            }
        });
    }


    //左按钮文本
    public void setCancelText(String message) {
        // Empty or null text leaves the layout's label in place; the same rule holds for the other
        // text setters.
        if (!TextUtils.isEmpty(message))
            cancel.setText(message);
    }

    //操作按钮文本
    public void setActionText(String message) {
        if (!TextUtils.isEmpty(message))
            action.setText(message);
    }

    //设置标题
    public void setTitleText(String message) {
        if (!TextUtils.isEmpty(message))
            title.setText(message);
    }

    //描述，可以用html来个性化设置外观
    public void setContentText(String message) {
        // The text goes through Html.fromHtml, so markup in message is rendered rather than shown
        // literally.
        if (!TextUtils.isEmpty(message))
            content.setText(Html.fromHtml(message));
    }

    //描述，可以用html来个性化设置外观
    public void setContent1Text(String message) {
        if (!TextUtils.isEmpty(message)) {
            // The line is made visible only when text is given; otherwise it keeps whatever
            // visibility the layout sets.
            content1.setVisibility(View.VISIBLE);
            content1.setText(Html.fromHtml(message));
        }
    }

    //描述，可以用html来个性化设置外观
    public void setContent2Text(String message) {
        if (!TextUtils.isEmpty(message)) {
            content2.setVisibility(View.VISIBLE);
            content2.setText(Html.fromHtml(message));
        }
    }


    /**
     * 操作按钮的回调监听
     *
     * @param listener
     */
    public void setOnConfirmListener(TipsActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * 取消按钮的回调监听
     *
     * @param listener
     */
    public void setOnCancelListener(TipsCancelListener listener) {
        // Takes a TipsCancelListener, so this overloads rather than replaces
        // Dialog.setOnCancelListener; both kinds can be set, and both respond to a cancel-button
        // tap.
        this.cancelListener = listener;
    }

    /**
     * 关闭按钮的回调监听
     *
     * @param listener
     */
    public void setOnCloseListener(TipsCloseListener listener) {
        this.closeListener = listener;
    }

    /**
     * 操作按钮的回调接口（可扩展）
     */
    public interface TipsActionListener {
        //操作回调
        public void onConfirm();
    }

    /**
     * 取消按钮的回调接口（可扩展）
     */
    public interface TipsCancelListener {
        //取消操作回调
        public void onCancel();
    }

    /**
     * Fired by the close icon after the dialog has been cancelled.
     */
    public interface TipsCloseListener {
        //关闭操作回调
        public void onClose();
    }

    //屏蔽手机返回键,禁止返回
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the dialog cannot be dismissed that way; every other key goes
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
