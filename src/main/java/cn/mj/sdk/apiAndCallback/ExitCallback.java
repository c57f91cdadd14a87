/*
 * A callback that receives an exit result string and an integer result code.
 */
package cn.mj.sdk.apiAndCallback;

public interface ExitCallback   {

	public void onFinish(String result,int resultCode);
}
