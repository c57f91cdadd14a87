/*
 * Drives phone-code and username/password login against the server. getCode validates the number
 * and requests a code; dealSendCode then keeps the returned sign and timeout. phoneLogin later
 * sends those two values with the phone and code, so a code request must succeed before a phone
 * login can carry them. Both login paths feed the reply to dealLoginResult, which decrypts it,
 * saves it under the caller's type and, once a session exists, reports success. start() must run
 * before any request, because it sets the application context used by every ApiClient call.
 */
package cn.mj.sdk.ui.account.login;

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
import cn.mj.sdk.util.Logger;
import cn.mj.sdk.util.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter extends BaseAccountPresenter implements LoginContract.Presenter {

    private LoginContract.View loginView;

    /**
     * These are set only by a successful dealSendCode and reused by every later phoneLogin until
     * the next code request replaces them.
     */
    protected String sign;
    protected String timeout;

    private Context mContext;

    public LoginPresenter(LoginContract.View view) {
        super(view);
        this.loginView = view;
        view.setPresenter(this);
    }

    /**
     * Handles the reply to a code request and stores its sign and timeout for the next phoneLogin.
     */
    private void dealSendCode(String result) {
        if (TextUtils.isEmpty(result)) {
            if (loginView != null) {
                loginView.loginFail("网络异常, 短信发送失败");
                return;
            }
        }
        Pair<Boolean, String> pair = decryptResult(result);
       if (!pair.first) {//解析失败时将错误信息返回， 方便UI显示
            loginView.loginFail(pair.second);
            return;
        }

        result = pair.second;

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
            // The countdown starts only if both fields parse; else the view is told that sending failed.
            sign = jsonObject.getString("code_sign");
            timeout = jsonObject.getString("timeout");
            loginView.showCodeCountdown();
        } catch (JSONException e) {
            e.printStackTrace();
            loginView.loginFail("网络异常, 短信发送失败");
        }
    }


    @Override
    public void getCode(int type, final String phone) {
        // Validation runs before any network call, so an invalid number never reaches the server;
        // the message in pair.second is shown unchanged.
        Pair<Boolean, String> pair = phoneValidation(phone);
        if (!pair.first) {//校验失败时将错误信息返回， 方便UI显示
            if (loginView != null) {
                loginView.loginFail(pair.second);
            }
            return;
        }

        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, ApiClient.getInstance(mContext).sendCode(type, phone),
                null, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dealSendCode(response);
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception error) {
                        if (loginView != null) {
                            loginView.loginFail(error.getMessage());
                        }
                    }
                });
    }

    @Override
    public void login(final int type, final String username, final String pwd) {
        // The type goes only to validation and to dealLoginResult as the save type; the request
        // itself sends just the username and password.
        Pair<Boolean, String> pair = userNameAndPasswordValidation(type, username, pwd);
        if (!pair.first) {
            loginView.loginFail(pair.second);
            return;
        }
        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, ApiClient.getInstance(mContext).login(username, pwd),
                null, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null view here only logs and drops the response, so nothing is saved.
                        if (loginView == null) {
                            Logger.d("loginView === null");
                            return;
                        }
                        dealLoginResult(type,mContext, response);
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception error) {
                        if (loginView != null) {
                            loginView.loginFail(error.getMessage());

                        }
                    }
                });
    }


    @Override
    public void phoneLogin(final int type, final String phone, String code) {
        Pair<Boolean, String> pair = phoneAndCodeValidation(phone,code);
        if (!pair.first) {
            loginView.loginFail(pair.second);
            return;
        }
        // sign and timeout come from the last successful code request; if none has succeeded yet,
        // they are still null when sent.
        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, ApiClient.getInstance(mContext).login(phone, code,sign,timeout),
                null, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dealLoginResult(type,mContext, response);
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception error) {
                        if(loginView != null) {
                            loginView.loginFail(error.getMessage());
                        }
                    }
                });
    }

    @Override
    public void start() {
        mContext = SdkCenterManger.getInstance().getApplication();
    }



    /**
     * Returns false on an empty, undecryptable or sessionless result, or when user_id cannot be
     * read (the view is told the login failed); else true.
     */
    public boolean dealLoginResult(int type,final Context mContext, String result) {
        // An empty body returns false without telling the view.
        if (TextUtils.isEmpty(result)) {
            return false;
        }
        Pair<Boolean, String> pair = decryptResult(result);
        if (!pair.first) {//解析失败时将错误信息返回， 方便UI显示
            loginView.loginFail(pair.second);
            return false;
        }
         result = pair.second;
        // The decrypted body is saved before the session check, so it is stored even when the
        // method then returns false.
        ApiClient.getInstance(mContext).saveData(type,result);
        if (CallbackResultService.mSession == null){
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            String user_id = (String) jsonObject.get("user_id");
            SpUtils.setBooleanValue(mContext,"phoneLoginAuth",false);//将标志置为false
            // The registration log is sent with the value 3, the same value the one-tap presenter
            // uses.
            ApiClient.getInstance(mContext).userRegLog(user_id,3);
            Logger.d("自动登录成功");
            loginView.showLoginSuccess();
                // This uses the no-argument callback, where the one-tap presenter calls
                // callBackLoginResult(true, false).
                callBackLoginResult();
        } catch (JSONException e) {
            e.printStackTrace();
            loginView.loginFail("网络异常");
            return false;
        }
        return true;
    }
}
