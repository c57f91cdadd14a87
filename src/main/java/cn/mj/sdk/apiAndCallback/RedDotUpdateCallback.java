/*
 * A callback that reports two flags: whether an update exists and whether it is forced.
 */
package cn.mj.sdk.apiAndCallback;

public interface RedDotUpdateCallback {

    void onFinish(boolean update,boolean forcedUpdate);
}
