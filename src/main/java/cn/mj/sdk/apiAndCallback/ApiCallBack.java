/*
 * Declares one callback that receives a response body as a string.
 */
package cn.mj.sdk.apiAndCallback;

public interface ApiCallBack {
    public void onFinish(String responseContent);
}
