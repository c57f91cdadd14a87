/*
 * Declares a single no-argument onFinish callback for signalling completion.
 */
package cn.mj.sdk.apiAndCallback;

public interface AnimationCallBack {
    public void onFinish();
}
