/*
 * Submits a one-tap phone login token to the server and turns the reply into a logged-in session.
 * start() must be called first, because it fetches the application context that every ApiClient
 * call here uses. A reply is decrypted and saved with type 2. If a session then exists and user_id
 * parses, the method writes false to the phoneLoginAuth preference, sends a registration log, and
 * reports success to the view and the login callback. Decryption failures and transport errors go
 * to the view's fail; JSON errors go to the failure callback.
 */
package cn.mj.sdk.ui.account.auth.phone;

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

import fusion.mj.communal.utils.various.FLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginAuthPresenter extends BaseAccountPresenter implements PhoneLoginAuthContract.Presenter {

    private PhoneLoginAuthContract.View loginView;

    protected String sign;

    private Context mContext;

    public PhoneLoginAuthPresenter(PhoneLoginAuthContract.View view) {
        super(view);
        this.loginView = view;
        view.setPresenter(this);
    }

    @Override
    public void phoneLoginAuth(String loginToken,String operator) {
        // The literal "2" is sent as the first request argument, and the response handler saves
        // the result with the same type 2.
        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, ApiClient.getInstance(mContext).phoneLoginAuth("2",loginToken,operator),
                null, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dealLoginOrRegisterResult(2,mContext, response);
                        Logger.d("autoPhoneLogin response:" + response);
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
    public void start() {
        mContext = SdkCenterManger.getInstance().getApplication();
    }

    /**
     * Returns true only after a session exists and user_id is read. An empty result returns false
     * without telling the view.
     */
    public boolean dealLoginOrRegisterResult(int type, final Context mContext, String result) {
        if (TextUtils.isEmpty(result)) {
            return false;
        }
        Pair<Boolean, String> pair = decryptResult(result);
        if (!pair.first) {//解析失败时将错误信息返回， 方便UI显示
            if (loginView != null) {
                // A decryption failure also turns off one-tap login for later visits to the first
                // screen.
                CallbackResultService.isAutoPhoneLogin = false;
                loginView.fail(pair.second);
            }
            return false;
        }
        result = pair.second;

        ApiClient.getInstance(mContext).saveData(type, result);
        // If the shared session is still null after saving, the method returns false without
        // notifying the view or the callback.
        if (CallbackResultService.mSession == null) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            String user_id = (String) jsonObject.get("user_id");
            SpUtils.setBooleanValue(mContext, "phoneLoginAuth", false);//将标志置为false
            ApiClient.getInstance(mContext).userRegLog(user_id, 3);

            loginView.showLoginSuccess();
            callBackLoginResult(true, false);
            FLogger.d("手机一键登录成功");
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON or a missing user_id ends here and is reported through the failure
            // callback with code 1 and the decrypted body.
            callBackLoginResultWithFail(1, pair.second);
            return false;
        }

    }
}
