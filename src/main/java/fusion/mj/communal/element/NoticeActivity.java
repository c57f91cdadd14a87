/*
 * Reads the title, text and exit flag from the starting intent and fills the layout's views, found
 * by name through ResUtils. It hands the OK button to NoticeActivityClickListener with this
 * activity.
 */
package fusion.mj.communal.element;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import fusion.mj.communal.utils.various.ResUtils;

/**
 * A full-page notice: title, text and one button. With the exit flag "1" the button quits
 * through FusionExit; otherwise it tells mListener and closes the page.
 */
public class NoticeActivity extends Activity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TEXT = "text";
    public static final String EXTRA_EXIT = "exit";

    /**
     * Static and public, so one listener serves every instance and stays set until replaced.
     */
    public static PageListener mListener;

    private String exitFlag;

    public interface PageListener {
        void pageFinish();
    }

    /**
     * Null when the intent carried no exit extra.
     */
    String getExitFlag() {
        return exitFlag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.getId(this, "pb_notice_activity", "layout"));
        exitFlag = getIntent().getStringExtra(EXTRA_EXIT);
        ((TextView) findViewById(ResUtils.getId(this, "pb_notice_title", "id"))).setText(getIntent().getStringExtra(EXTRA_TITLE));
        ((TextView) findViewById(ResUtils.getId(this, "pb_notice_msg", "id"))).setText(getIntent().getStringExtra(EXTRA_TEXT));
        findViewById(ResUtils.getId(this, "pb_notice_ok", "id")).setOnClickListener(new NoticeActivityClickListener(this));
    }
}
