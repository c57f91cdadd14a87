/*
 * Shows a borderless loading dialog with a message line and a frame animation, both taken from the
 * layout named by UiConstants. Callers set the text and start or stop the animation themselves.
 */
package cn.mj.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mj.sdk.ui.UiConstants;
import cn.mj.sdk.util.ResIdManger;

class MyProgressDialog extends Dialog {

    private TextView mMessage;
    private AnimationDrawable animationDrawable;

    public MyProgressDialog(Context context) {
        super(context);
        // A transparent background plus 0.8 dim leaves only the inflated view visible over a
        // darkened screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setDimAmount(0.8f);
        // Requested before setContentView, which the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflate = LayoutInflater.from(context);

        View view = inflate.inflate(ResIdManger.getResId(context, "layout",
                UiConstants.get().getLayout().pb_loading()), null);

        mMessage = view.findViewById(ResIdManger.getResId(context, "id",
                "tv_loading_message"));

        ImageView imageView = view.findViewById(ResIdManger.getResId(context,
                "id","img_loading"));

        // The image's drawable in the layout must be an AnimationDrawable, or this cast throws.
        animationDrawable = (AnimationDrawable) imageView.getDrawable();

        setContentView(view);
    }

    void setMessage(String message) {
        mMessage.setText(message);
    }

    /**
     * Both start and stop check isRunning first, so repeated calls have no effect.
     */
    void startAnimation() {
        if (animationDrawable != null) {
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        }

    }

    void stopAnimation() {
        if (animationDrawable != null) {
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
        }
    }
}
