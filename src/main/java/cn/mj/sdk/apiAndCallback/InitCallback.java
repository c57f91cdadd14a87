/*
 * An initialization callback that receives a return code and a message.
 */
package cn.mj.sdk.apiAndCallback;

public interface InitCallback {

    public void callback(int retCode,String msg);

}
