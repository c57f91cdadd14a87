/*
 * A single callback that receives real-name results as one parameter string.
 */
package cn.mj.sdk.apiAndCallback;

/**
 * qx sdk回调给渠道的统一方法
 */
public interface CommonQxCallBack {
    void realNameOnFinish(String params);
}
