/*
 * A Serializable payment callback that receives a return code and an order id.
 */
package cn.mj.sdk.apiAndCallback;

import java.io.Serializable;

public interface ChargeCallback extends  Serializable{
	public void callback(int retCode,String orderId);
}
