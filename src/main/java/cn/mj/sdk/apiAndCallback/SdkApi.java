/*
 * The contract that SdkCenterManger delegates to, with one method per SDK operation. It covers
 * application create, init and release; the login and relogin screens; payment; exit; creating and
 * showing or hiding the floating view; real-name checks; account-time uploads; VIP loading from
 * role parameters; and registering the channel callback. Every method returns void, so calls that
 * produce a result report it through the callback argument they take.
 */
package cn.mj.sdk.apiAndCallback;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.mj.sdk.entry.QianxiPayInfo;
import cn.mj.sdk.entry.QianxiinitInfo;

import java.util.Map;

public interface SdkApi {

    void onApplicationCreate(Application application);

    void init(Activity context, QianxiinitInfo info, InitCallback initCallback);

    void showloginView(Activity activity, LoginCallback loginCallback);

    void showReLogionView(Activity activity, LoginCallback loginCallback);

    void DoRelease(Context context);

    void startLoadVip(Map<String, String> params);

    void showChargeView(Activity ctx, QianxiPayInfo payInfo, ChargeCallback callback);

    void setDebuggable(boolean isDebuggable);

    void showExit(Activity activity, ExitCallback exitCallback);

    void createFloatView(int[] center);

    void controlFlowView(Activity ctx, boolean show);

    void checkRealNameInfo(Activity activity, String name, String idCard, String phone, SdkCallBack callback);

    void uploadAccountTimes(Activity activity, String accountName, String accountPw, long inout, SdkCallBack callback);

    void setCommonQxSdkCallBack(CommonQxCallBack qxCallBack);
}
