/*
 * A generic callback that receives a return code and a message string.
 */
package cn.mj.sdk.apiAndCallback;

public interface SdkCallBack {
    void callback(int retCode,String message);
}
