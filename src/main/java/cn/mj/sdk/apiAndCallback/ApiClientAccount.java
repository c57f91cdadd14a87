/*
 * An ApiClient subclass whose only behaviour is passing the context to the parent constructor.
 */
package cn.mj.sdk.apiAndCallback;

import android.content.Context;

public class ApiClientAccount extends ApiClient {

    static ApiClientAccount apiClientAccount;
    private static String uid;

    public ApiClientAccount(Context mContext) {
        super(mContext);
    }

}
