/*
 * Keeps the uptimes of recent taps on the view. Once the given number of them fall within ms of
 * the latest, the listener runs and the count restarts.
 */
package cn.mj.sdk.util;

import android.os.SystemClock;
import android.view.View;

import java.util.LinkedList;

/**
 * Calls a listener when a view is tapped a number of times within a time span.
 */
public class ViewClickTimes {

    public interface ViewClickListener {
        void onClickTimes();
    }

    public static void setClickTimes(View view, final int times, final long ms, final ViewClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            private final LinkedList<Long> hits = new LinkedList<Long>();

            @Override
            public void onClick(View v) {
                long now = SystemClock.uptimeMillis();
                hits.addLast(now);
                // The newest tap has age 0, so the list never empties. With times 3 and ms 1000,
                // taps at 0, 400 and 900 fire; if the third tap comes at 1100 instead, 0 is
                // dropped and nothing fires.
                while (now - hits.getFirst() > ms) {
                    hits.removeFirst();
                }
                if (hits.size() >= times) {
                    hits.clear();
                    listener.onClickTimes();
                }
            }
        });
    }
}
