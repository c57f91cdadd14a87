package cn.mj.sdk.ui.weight;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 60 s countdown on the "get code" text: the view is disabled and shows the seconds left, then
 * gets its text back and is enabled again.
 */
public class CountDownTimerButton extends CountDownTimer {

    private static final long TOTAL_MILLIS = 60 * 1000;
    private static final long INTERVAL_MILLIS = 1000;

    private final TextView textView;
    private final CharSequence originalText;

    public CountDownTimerButton(TextView textView) {
        super(TOTAL_MILLIS, INTERVAL_MILLIS);
        this.textView = textView;
        this.originalText = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        textView.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        textView.setText(originalText);
        textView.setEnabled(true);
    }
}
