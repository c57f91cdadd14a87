package fusion.mj.communal.ui;

import android.app.Activity;

/**
 * The normal-style body of NoticeDialog (layout pb_notice_news, the message scrolls). Its Listener
 * is the inherited NoticeTipsView.Listener.
 */
public class NoticeNewsView extends NoticeTipsView {
    public NoticeNewsView(Activity activity) {
        super(activity, "pb_notice_news");
    }
}
