/*
 * Inflates a layout chosen by name without a parent, and getView hands it out for a caller to
 * place. initParams fills the title and message and routes the OK button to the given listener.
 */
package fusion.mj.communal.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import fusion.mj.communal.utils.various.ResUtils;

/**
 * The warning-style body of NoticeDialog (layout pb_notice_tips): title, message and an OK button.
 */
public class NoticeTipsView {
    private Activity activity;
    private View view;

    public interface Listener {
        void clickOk();
    }

    public NoticeTipsView(Activity activity) {
        this(activity, "pb_notice_tips");
    }

    /**
     * Lets a subclass in this package pick its layout, which must hold pb_notice_title,
     * pb_notice_msg and pb_notice_ok, or initParams fails on a null view.
     */
    NoticeTipsView(Activity activity, String layout) {
        this.activity = activity;
        view = LayoutInflater.from(activity).inflate(ResUtils.getId(activity, layout, "layout"), null);
    }

    public void initParams(String title, String msg, final Listener listener) {
        ((TextView) view.findViewById(ResUtils.getId(activity, "pb_notice_title", "id"))).setText(title);
        ((TextView) view.findViewById(ResUtils.getId(activity, "pb_notice_msg", "id"))).setText(msg);
        view.findViewById(ResUtils.getId(activity, "pb_notice_ok", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes OK do nothing.
                if (listener != null)
                    listener.clickOk();
            }
        });
    }

    public View getView() {
        return view;
    }
}
