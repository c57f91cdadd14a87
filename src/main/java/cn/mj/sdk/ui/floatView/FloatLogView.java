/*
 * Shows the SDK's debug log in an overlay at the bottom of one activity's window. On its first
 * show() it adds a text view to the decor view and registers as the Logger listener. Each logged
 * line goes into a bounded list, and the whole list is redrawn on the UI thread.
 */
package cn.mj.sdk.ui.floatView;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.mj.sdk.util.Logger;

import java.util.LinkedList;

/**
 * 调试日志浮层：在 Activity 窗口底部显示调试模式下写出的日志（最近 MAX_LINES 行）。
 */
public class FloatLogView {

    /**
     * When a 31st line arrives, the oldest line is dropped, so the overlay holds at most 30 lines.
     */
    private static final int MAX_LINES = 30;

    private static FloatLogView instance;

    private final Activity mActivity;
    private TextView logText;
    private final LinkedList<String> lines = new LinkedList<String>();

    private FloatLogView(Activity activity) {
        this.mActivity = activity;
    }

    public static synchronized FloatLogView getInstance(Activity activity) {
        // A new activity gets a new instance. Logger keeps a single listener, so once the new
        // instance's show() runs, log lines go only to the new overlay.
        if (instance == null || instance.mActivity != activity) {
            instance = new FloatLogView(activity);
        }
        return instance;
    }

    public void show() {
        // Only the first call creates the view and registers the listener; later calls just make
        // it visible again.
        if (logText == null) {
            logText = new TextView(mActivity);
            logText.setTextColor(Color.WHITE);
            logText.setTextSize(10);
            logText.setBackgroundColor(0x99000000);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            FrameLayout decorView = (FrameLayout) mActivity.getWindow().getDecorView();
            decorView.addView(logText, params);

            Logger.setLogListener(new Logger.LogListener() {
                @Override
                public void onLog(String tag, String msg) {
                    addLine(tag + ": " + msg);
                }
            });
        }
        logText.setVisibility(TextView.VISIBLE);
        // This line goes through the listener registered above, so in debug mode it becomes the
        // overlay's first line.
        Logger.d("FloatLogView show");
    }

    /** 日志可能来自任意线程，在主线程更新文本 */
    private void addLine(String line) {
        final String text;
        // The list is locked because lines can arrive from several threads. The text is built
        // under the same lock, so each post carries a consistent snapshot.
        synchronized (lines) {
            lines.add(line);
            while (lines.size() > MAX_LINES) {
                lines.removeFirst();
            }
            StringBuilder builder = new StringBuilder();
            for (String l : lines) {
                builder.append(l).append('\n');
            }
            text = builder.toString();
        }
        // Each line posts a full snapshot of the list, so the text the UI thread applies last
        // always holds the newest lines.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logText.setText(text);
            }
        });
    }
}
