/*
 * Keeps one floating ball for the whole process. load() binds it to the game activity and saves
 * the user-centre URL in SpUtils; show() must come after load() or it only logs. show() inflates
 * the ball into the decor view once and places it by a centre point. Clicking the ball clears the
 * red dot and opens CommonWebviewActivity with the saved URL. displayRedDot() keeps the dot state
 * in a field, so a ball inflated later starts with the same dot visibility.
 */
package cn.mj.sdk.ui.floatView;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.mj.sdk.CommonWebviewActivity;
import cn.mj.sdk.apiAndCallback.Constants;
import cn.mj.sdk.entry.InitResult;
import cn.mj.sdk.util.Logger;
import cn.mj.sdk.util.ResourceUtil;
import cn.mj.sdk.util.SpUtils;

/**
 * 悬浮球：加在游戏 Activity 窗口（decor view）上的小按钮，点击打开用户中心（init 返回的 float_url），
 * 右上角红点提示用户中心有更新。
 */
public class FlyingBall {

    private static FlyingBall instance;

    private Activity mActivity;
    private View ballView;
    private View redDot;
    /** 悬浮球中心点 {x, y}（像素），null 时靠左居中 */
    private int[] mCenter;
    /**
     * This flag is not reset by remove(), so a re-inflated ball gets the current dot state.
     */
    private boolean redDotVisible = false;

    private FlyingBall() {
    }

    public static synchronized FlyingBall getInstance() {
        if (instance == null) {
            instance = new FlyingBall();
        }
        return instance;
    }

    /**
     * 初始化成功后调用：记下游戏 Activity 与用户中心地址
     */
    public void load(Activity activity, InitResult initResult) {
        // Moving to another activity detaches the ball from the old window; calling load again
        // with the same activity keeps the ball in place.
        if (mActivity != activity) {
            remove();
        }
        mActivity = activity;
        // The URL is stored in SpUtils rather than a field, and openUserCenter reads it back from
        // there.
        SpUtils.setStringValue(activity, Constants.SP_FLOAT_CONFIG_URL, initResult.getFloatUrl());
    }

    /**
     * 显示悬浮球
     * @param center 中心点 {x, y}，null 时保持上次位置
     */
    public void show(int[] center) {
        if (mActivity == null) {
            Logger.d("FlyingBall not loaded");
            return;
        }
        // A null centre keeps the last position, whether that is a point or the default
        // left-middle placement.
        if (center != null) {
            mCenter = center;
        }
        if (ballView == null) {
            FrameLayout decorView = (FrameLayout) mActivity.getWindow().getDecorView();
            // The decor view is passed as parent with attachToRoot false, so the layout XML's
            // sizes become FrameLayout.LayoutParams; the cast after this block relies on that.
            ballView = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, "pb_float_ball"), decorView, false);
            redDot = ballView.findViewById(ResourceUtil.getId(mActivity, "pb_float_ball_red_dot"));
            redDot.setVisibility(redDotVisible ? View.VISIBLE : View.GONE);
            ballView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserCenter();
                }
            });
            decorView.addView(ballView);
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ballView.getLayoutParams();
        if (mCenter == null) {
            // The margins are reset so that an earlier custom position does not shift the default
            // spot.
            params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            params.leftMargin = 0;
            params.topMargin = 0;
        } else {
            params.gravity = Gravity.LEFT | Gravity.TOP;
            // The halving uses the declared width and height, so these must be fixed pixel sizes.
            // For example, a 120×120 ball with centre {50, 400} gets leftMargin max(0, 50−60) = 0
            // and topMargin 340.
            params.leftMargin = Math.max(0, mCenter[0] - params.width / 2);
            params.topMargin = Math.max(0, mCenter[1] - params.height / 2);
        }
        ballView.setLayoutParams(params);
        ballView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (ballView != null) {
            ballView.setVisibility(View.GONE);
        }
    }

    public void remove() {
        if (ballView != null) {
            ViewGroup parent = (ViewGroup) ballView.getParent();
            if (parent != null) {
                parent.removeView(ballView);
            }
            // Dropping the references makes the next show() inflate a fresh ball; mActivity is
            // kept.
            ballView = null;
            redDot = null;
        }
    }

    /**
     * 红点：有更新（或强制更新）时显示；可在任意线程调用
     */
    public void displayRedDot(final boolean update, final boolean forcedUpdate) {
        // The flag is set before the null check, so a call made before load() still decides the
        // dot of the first ball.
        redDotVisible = update || forcedUpdate;
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check runs on the UI thread because remove() may have cleared redDot before
                // the posted task runs.
                if (redDot != null) {
                    redDot.setVisibility(redDotVisible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    private void openUserCenter() {
        String url = SpUtils.getStringValue(mActivity, Constants.SP_FLOAT_CONFIG_URL);
        Logger.d("FlyingBall open " + url);
        // Opening the user centre counts as seeing the update, so the dot is hidden and stays
        // hidden on the next inflation.
        redDotVisible = false;
        redDot.setVisibility(View.GONE);
        Intent intent = new Intent(mActivity, CommonWebviewActivity.class);
        intent.putExtra("webview_url", url);
        mActivity.startActivity(intent);
    }
}
