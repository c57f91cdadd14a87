/*
 * A login callback carrying the return code, uid, timestamp, sign, message, age, real-name status
 * and visitor flag.
 */
package cn.mj.sdk.apiAndCallback;

public interface LoginCallback {
	
	public void callback(int retCode,String uid,String timestamp,String sign,String msg, int age, int realNameStatus, int isVisitor);
}
