/*
 * Carries out each SdkApi call. init fetches configuration through CallbackResultService; on
 * success it starts that service, its logger and red-dot tasks, and a receiver for the
 * account-switch broadcast. The login calls store the game's callback in CallbackResultService and
 * open LoginActivity on a chosen route. Charge, real-name and play-time calls post through
 * HttpRequestManager and turn the server JSON into callback codes. Shared state lives in
 * CallbackResultService statics (session, login flag, callbacks, init result) plus the last
 * Activity seen here, and DoRelease stops what a successful init started.
 */
package cn.mj.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import cn.mj.sdk.apiAndCallback.ApiClient;
import cn.mj.sdk.apiAndCallback.ChargeCallback;
import cn.mj.sdk.apiAndCallback.CommonQxCallBack;
import cn.mj.sdk.apiAndCallback.ExitCallback;
import cn.mj.sdk.apiAndCallback.InitCallback;
import cn.mj.sdk.apiAndCallback.LoginCallback;
import cn.mj.sdk.apiAndCallback.SdkApi;
import cn.mj.sdk.apiAndCallback.SdkCallBack;
import cn.mj.sdk.entry.QianxiPayInfo;
import cn.mj.sdk.entry.QianxiinitInfo;
import cn.mj.sdk.entry.Session;
import cn.mj.sdk.http.HttpRequestManager;
import cn.mj.sdk.http.ResponseErrorListener;
import cn.mj.sdk.http.ResponseListener;
import cn.mj.sdk.ui.account.BaseAccountPresenter;
import cn.mj.sdk.ui.account.login.OldLoginPresenter;
import cn.mj.sdk.ui.floatView.FlyingBall;
import cn.mj.sdk.util.Logger;
import cn.mj.sdk.util.ToastUitl;

import fusion.mj.communal.primary.listenercallbacks.dialogListener;
import fusion.mj.communal.ui.NoticeDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's work behind SdkCenterManger: one behaviour per SdkApi method.
 */
public class SdkApiImpl implements SdkApi {

    /** 用户中心切换账号的广播（CommonWebviewActivity 发出） */
    private static final String ACTION_CHANGE_USER = "cn.game.change.user";

    /** 本地失败（无会话、参数错误、网络异常、解析失败）回调的错误码 */
    private static final int CODE_FAIL = 1;

    /**
     * Set only by onApplicationCreate; startLoadVip falls back to SdkCenterManger's context while
     * it is still null.
     */
    private Application mApplication;
    /**
     * Last Activity passed to init or to a login call; the account-switch receiver opens the
     * re-login screen on it.
     */
    private Activity mActivity;

    /**
     * Non-null exactly while the receiver is registered. It lets a second successful init skip
     * registering again, and it tells DoRelease whether there is anything to unregister.
     */
    private BroadcastReceiver changeUserReceiver;
    private Context receiverContext;

    @Override
    public void onApplicationCreate(Application application) {
        this.mApplication = application;
    }

    @Override
    public void init(final Activity context, QianxiinitInfo info, final InitCallback initCallback) {
        mActivity = context;
        CallbackResultService.getInitData(true, context, info.appId, info.appKey, info.clientSecret, new InitCallback() {
            @Override
            public void callback(int retCode, String msg) {
                // Service, tasks and receiver start only on code 0, but the game's callback below
                // receives every result, success or failure.
                if (retCode == 0) {
                    Context appContext = context.getApplicationContext();
                    context.startService(new Intent(context, CallbackResultService.class));
                    CallbackResultService.startLoggerTask(appContext);
                    CallbackResultService.startRedDotTask(appContext);
                    registerChangeUserReceiver(appContext);
                }
                if (initCallback != null) {
                    initCallback.callback(retCode, msg);
                }
            }
        });
    }

    @Override
    public void showloginView(Activity activity, LoginCallback loginCallback) {
        mActivity = activity;
        CallbackResultService.loginCallBack = loginCallback;
        String route;
        Session session = CallbackResultService.mSession;
        // Example: a saved session with user name "a" and password "p" goes to "auto/login". A
        // session with an empty user name or password falls through to the phone-auth flag and
        // then to "first".
        if (session != null && !TextUtils.isEmpty(session.userName) && !TextUtils.isEmpty(session.password)) {
            route = "auto/login";
        } else if (CallbackResultService.isAutoPhoneLogin) {
            route = "phone/login/auth";
        } else {
            route = "first";
        }
        Logger.d("showloginView route=" + route);
        openLoginActivity(activity, route);
    }

    @Override
    public void showReLogionView(Activity activity, LoginCallback loginCallback) {
        mActivity = activity;
        CallbackResultService.loginCallBack = loginCallback;
        // The login flag and session are cleared before the screen opens. Until a new login sets
        // them, showChargeView fails for lack of a session, and the float and menu logs are
        // skipped.
        CallbackResultService.isLogin = false;
        CallbackResultService.mSession = null;
        openLoginActivity(activity, "account/login");
    }

    private void openLoginActivity(Activity activity, String route) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(LoginActivity.EXTRA_ROUTE, route);
        activity.startActivity(intent);
    }

    /**
     * 用户中心点击切换账号后，打开重新登录界面
     */
    private void registerChangeUserReceiver(Context appContext) {
        // Guard keeps a repeated successful init from registering a second receiver for the same
        // action.
        if (changeUserReceiver != null) {
            return;
        }
        changeUserReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d("receive " + intent.getAction());
                // Prefers the Activity last seen by this class. Re-login reuses whatever login
                // callback the game last supplied, so the game hears the new login through its
                // earlier callback.
                Activity activity = mActivity != null ? mActivity : SdkCenterManger.getInstance().getContext();
                if (activity != null) {
                    showReLogionView(activity, CallbackResultService.loginCallBack);
                }
            }
        };
        // Kept so DoRelease unregisters on the same context that registered.
        receiverContext = appContext;
        IntentFilter filter = new IntentFilter(ACTION_CHANGE_USER);
        // Android 13+ needs an export flag; the broadcast comes from this app only
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(changeUserReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(changeUserReceiver, filter);
        }
    }

    @Override
    public void DoRelease(Context context) {
        // Stops the service, both periodic tasks and the floating ball, then unregisters the
        // receiver if one exists. A second call skips the unregister because both fields were
        // cleared.
        context.stopService(new Intent(context, CallbackResultService.class));
        CallbackResultService.stopRedDotTask();
        CallbackResultService.stopLoggerTask();
        FlyingBall.getInstance().remove();
        if (changeUserReceiver != null) {
            receiverContext.unregisterReceiver(changeUserReceiver);
            changeUserReceiver = null;
            receiverContext = null;
        }
    }

    @Override
    public void startLoadVip(Map<String, String> params) {
        Context context = mApplication != null ? mApplication : SdkCenterManger.getInstance().getContext();
        // Role parameters are sent on top of the common ones; the reply and any error are only
        // logged, and nothing reaches the game.
        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST,
                ApiClient.getInstance(context).roleData(params), null, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.d("role data response: " + response);
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception e) {
                        Logger.d("role data error: " + e.getMessage());
                    }
                });
    }

    @Override
    public void showChargeView(final Activity ctx, QianxiPayInfo payInfo, final ChargeCallback callback) {
        // Without a session no order request is made, and the game gets CODE_FAIL with a null
        // order id.
        if (CallbackResultService.mSession == null) {
            Logger.d("charge without login");
            callback.callback(CODE_FAIL, null);
            return;
        }
        CallbackResultService.chargeCallBack = callback;
        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST,
                ApiClient.getInstance(ctx).charge(payInfo), null, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            // The code is read from the raw reply, and the data part is decrypted
                            // only when the code is 0. A non-zero code is shown as a toast and
                            // handed to the game unchanged, with no order id.
                            int code = result.getInt("code");
                            if (code != 0) {
                                ToastUitl.ToastMessage(ctx, result.optString("msg"));
                                callback.callback(code, null);
                                return;
                            }
                            JSONObject obj = new JSONObject(OldLoginPresenter.decryptResponseResult(response));
                            String orderId = obj.optString("order_id");
                            int status = obj.optInt("status");
                            String payUrl = obj.optString("pay_url");
                            Logger.d("charge order_id=" + orderId + " status=" + status);
                            // An empty pay_url opens no page, but the callback still runs. The
                            // callback comes right after the page is started, so an order whose
                            // status is still 0 at that moment is reported as CODE_FAIL together
                            // with its order id.
                            if (!TextUtils.isEmpty(payUrl)) {
                                Intent intent = new Intent(ctx, CommonWebviewActivity.class);
                                intent.putExtra("webview_url", payUrl);
                                ctx.startActivity(intent);
                            }
                            // 只有服务端确认已支付才回调成功
                            callback.callback(status == 1 ? 0 : CODE_FAIL, orderId);
                        } catch (JSONException e) {
                            // Malformed JSON in either the raw reply or the decrypted data ends
                            // here, with CODE_FAIL and no order id.
                            Logger.d("charge JSONException: " + e.getMessage());
                            callback.callback(CODE_FAIL, null);
                        }
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception e) {
                        Logger.d("charge error: " + e.getMessage());
                        // Transport errors give the same result as a parse failure: CODE_FAIL and
                        // no order id.
                        callback.callback(CODE_FAIL, null);
                    }
                });
    }

    @Override
    public void setDebuggable(boolean isDebuggable) {
        Logger.init(isDebuggable);
    }

    @Override
    public void showExit(Activity activity, final ExitCallback exitCallback) {
        // Confirm reports ("exit", 0) and cancel reports ("cancel", CODE_FAIL); a plain dismiss
        // reports nothing, so the game may get no callback at all.
        NoticeDialog dialog = new NoticeDialog(activity, "确定退出游戏吗？", "取消", "退出", new dialogListener() {
            @Override
            public void onDismiss() {

            }

            @Override
            public void clickConfirm() {
                exitCallback.onFinish("exit", 0);
            }

            @Override
            public void clickCancel() {
                exitCallback.onFinish("cancel", CODE_FAIL);
            }
        });
        dialog.show(NoticeDialog.TYPE_EXIT);
    }

    @Override
    public void createFloatView(int[] center) {
        // The center array is passed straight through, while controlFlowView passes null instead.
        FlyingBall.getInstance().show(center);
    }

    @Override
    public void controlFlowView(Activity ctx, boolean show) {
        // When an init result exists, it is loaded into the ball on every call before show or
        // hide. Before a successful init, only the show or hide happens.
        if (CallbackResultService.initResult != null) {
            FlyingBall.getInstance().load(ctx, CallbackResultService.initResult);
        }
        if (show) {
            FlyingBall.getInstance().show(null);
        } else {
            FlyingBall.getInstance().hide();
        }
    }

    @Override
    public void checkRealNameInfo(Activity activity, String name, String idCard, String phone, SdkCallBack callback) {
        // Example: a valid name and id number with an invalid phone yield the phone check's
        // message. An invalid name or id stops before the phone is checked. Any failure returns
        // CODE_FAIL locally, and no request is sent.
        Pair<Boolean, String> check = BaseAccountPresenter.realNameAndIdNumberValidation(name, idCard);
        if (check.first) {
            check = BaseAccountPresenter.phoneValidation(phone);
        }
        if (!check.first) {
            callback.callback(CODE_FAIL, check.second);
            return;
        }
        // true lets a successful reply update the current session's real-name status and age.
        submitWithCallBack(ApiClient.getInstance(activity).checkRealNameInfo(name, idCard, phone), callback, true);
    }

    @Override
    public void uploadAccountTimes(Activity activity, String accountName, String accountPw, long inout, SdkCallBack callback) {
        // false: the server code and msg go to the game with no change to the session.
        submitWithCallBack(ApiClient.getInstance(activity).uploadAccountTimes(accountName, accountPw, inout), callback, false);
    }

    @Override
    public void setCommonQxSdkCallBack(CommonQxCallBack qxCallBack) {
        // Stored statically, so the last callback set here is the one submitWithCallBack and other
        // parts of the SDK reach.
        CallbackResultService.commonCallBack = qxCallBack;
    }

    /**
     * 提交请求，把服务端的 code 与 msg 回调给游戏；realName 为 true 时成功结果（解密后的 JSON）
     * 更新会话的实名状态与年龄，并交给 CallbackResultService.commonCallBack
     */
    private void submitWithCallBack(ApiClient.Request request, final SdkCallBack callback, final boolean realName) {
        // The game's callback receives the server code and msg for every parsable reply. On code 0
        // with realName, the decrypted data is also passed to commonCallBack, even when its status
        // is not "1" and the session is left unchanged.
        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, request, null,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            int code = result.getInt("code");
                            String msg = result.optString("msg");
                            if (code == 0 && realName) {
                                String data = OldLoginPresenter.decryptResponseResult(response);
                                // 同 RealNamePresenter: 只有状态 "1" 更新会话
                                JSONObject obj = new JSONObject(data);
                                Session session = CallbackResultService.mSession;
                                if (session != null && "1".equals(obj.optString("real_name_status"))) {
                                    session.realNameStatus = 1;
                                    // optInt with session.age as the default keeps the previous
                                    // age when the reply has no age field.
                                    session.age = obj.optInt("age", session.age);
                                }
                                if (CallbackResultService.commonCallBack != null) {
                                    CallbackResultService.commonCallBack.realNameOnFinish(data);
                                }
                            }
                            callback.callback(code, msg);
                        } catch (JSONException e) {
                            Logger.d("JSONException: " + e.getMessage());
                            // An unparsable raw reply, or unparsable decrypted data, gives
                            // CODE_FAIL with the parse message. In that case commonCallBack is not
                            // called.
                            callback.callback(CODE_FAIL, e.getMessage());
                        }
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception e) {
                        // Transport errors give CODE_FAIL with the exception's message.
                        callback.callback(CODE_FAIL, e.getMessage());
                    }
                });
    }
}
