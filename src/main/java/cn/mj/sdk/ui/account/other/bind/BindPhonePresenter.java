/*
 * Validates the phone number and code, sends the send-code and bind requests, and turns their
 * responses into View callbacks. start must run before either request because it sets the context
 * ApiClient is built from. A send-code response carries code_sign and timeout, which are kept in
 * fields and sent with the later bind request, so sending a code is meant to come first. A
 * successful bind stores the returned number on the shared session and reports the login result.
 */
package cn.mj.sdk.ui.account.other.bind;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.SdkCenterManger;
import cn.mj.sdk.apiAndCallback.ApiClient;
import cn.mj.sdk.http.HttpRequestManager;
import cn.mj.sdk.http.ResponseErrorListener;
import cn.mj.sdk.http.ResponseListener;
import cn.mj.sdk.ui.account.BaseAccountPresenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机
 */
public class BindPhonePresenter extends BaseAccountPresenter implements BindPhoneContract.Presenter {

    /**
     * Same object the constructor registers this presenter with through setPresenter.
     */
    private BindPhoneContract.View loginView;
    private Context mContext;
    /**
     * Null until a send-code response has been parsed; each new code overwrites both.
     */
    protected String sign;
    protected String timeout;

    public BindPhonePresenter(BindPhoneContract.View view) {
        super(view);
        loginView = view;
        loginView.setPresenter(this);
    }

    @Override
    public void start() {
        mContext = SdkCenterManger.getInstance().getApplication();
    }

    /**
     * An empty response is reported as a network failure. Otherwise the pair from decryptResult is
     * read as a success flag plus either the data JSON or an error message.
     */
    private void dealSendCode(String response) {
        if (TextUtils.isEmpty(response)) {
            if (loginView != null) {
                loginView.fail("网络异常, 短信发送失败");
                return;
            }
        }
        Pair<Boolean, String> result = decryptResult(response);
        if (!result.first) {
            if (loginView != null) {
                loginView.fail(result.second);
            }
            return;
        }
        String dataJson = result.second;
        try {
            JSONObject dataJsonObj = new JSONObject(dataJson);
            // getString throws if either key is missing, which lands in the catch and is shown as
            // the same network failure as an empty response.
            sign = dataJsonObj.getString("code_sign");
            timeout = dataJsonObj.getString("timeout");
            loginView.showCodeCountdown();
        } catch (JSONException e) {
            e.printStackTrace();
            loginView.fail("网络异常, 短信发送失败");
        }
    }

    @Override
    public void getCode(int type, String phoneNum) {
        // 发送验证码参数校验
        Pair<Boolean, String> validation = phoneValidation(phoneNum);
        if (!validation.first) {
            loginView.fail(validation.second);
            return;
        }

        // 准备请求
        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST,
                ApiClient.getInstance(mContext).sendCode(type, phoneNum),
                null, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dealSendCode(response);
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception error) {
                        if (loginView != null) {
                            loginView.fail(error.getMessage());
                        }
                    }
                });
    }

    @Override
    public void bindPhone(String phoneNum, String code) {
        //  短信验证码参数校验
        Pair<Boolean, String> validation = phoneAndCodeValidation(phoneNum, code);
        if (!validation.first) {
            if (loginView != null) {
                loginView.fail(validation.second);
            }
            return;
        }
        // 准备请求
        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST,
                ApiClient.getInstance(mContext).bindPhone(phoneNum, code, sign, timeout),
                null, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Pair<Boolean, String> result = decryptResult(response);
                        if (result.first) {
                            String dataJson = result.second;
                            try {
                                JSONObject dataJsonObj = new JSONObject(dataJson);
                                // Only a response with a "phone" key counts as bound; without it
                                // nothing is shown.
                                if (dataJsonObj.has("phone")) {
                                    String phone = dataJsonObj.getString("phone");
                                    CallbackResultService.mSession.mobile = phone;
                                    // fail is used here for the success text because in
                                    // BindPhoneFragment it dismisses loading and shows a toast;
                                    // completeBindPhone then dismisses again, and the login result
                                    // is reported.
                                    loginView.fail("手机绑定成功");
                                    loginView.completeBindPhone();
                                    callBackLoginResult(false, false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (loginView != null) {
                                loginView.fail(result.second);
                            }
                            return;
                        }
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception error) {
                        if (loginView != null) {
                            loginView.fail(error.getMessage());
                        }
                    }
                });
    }
}
