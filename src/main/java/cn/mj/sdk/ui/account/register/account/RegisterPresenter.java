/*
 * Validates account-name registrations, posts them to the server and turns the reply into saved
 * account data and a login callback. Both register methods run the inherited username and password
 * checks; the real-name path also checks the name and ID, and then the agreement flag is checked.
 * A POST is submitted only if every check passes, and its reply goes to dealRegisterResult, which
 * decrypts it, saves it through ApiClient and notifies the view and the login callback. start()
 * must run before any registration, because it sets the context that ApiClient receives.
 */
package cn.mj.sdk.ui.account.register.account;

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
import cn.mj.sdk.util.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description RegisterPresenter
 */

public class RegisterPresenter extends BaseAccountPresenter implements RegisterContract.Presenter {

    /**
     * Null until start() sets it to the application context; both register paths and the response
     * handling use it.
     */
    private Context mContext;

    private RegisterContract.View loginView;
    protected String timeout;
    protected String sign;

    public RegisterPresenter(RegisterContract.View loginView) {
        super(loginView);

        this.loginView = loginView;
        // The presenter registers itself with the view, so the view's taps reach this presenter
        // without further wiring.
        loginView.setPresenter(this);
    }

    /**
     * 用户协议验证
     */
    private boolean acceptAgreementValidation(boolean acceptAgreement) {
        // A false flag shows the agreement message and stops the flow, so no request is sent.
        if (acceptAgreement == false) {
            loginView.fail("请勾选<网络服务协议及隐私政策>");
            return false;
        }
        return true;
    }

    @Override
    public void accoutRegister(final int type,int channel,String userName, String password, boolean acceptAgreement) {
        // The first element says whether the name and password passed; on failure the second
        // element holds the message shown to the user.
        Pair<Boolean, String> userNameAndPasswordValidation = userNameAndPasswordValidation(type, userName, password);
        if (userNameAndPasswordValidation.first == false) {
           loginView.fail(userNameAndPasswordValidation.second);
            return;
        }
        if (acceptAgreementValidation(acceptAgreement)) {
            ApiClient apiClient = ApiClient.getInstance(mContext);
            ApiClient.Request register = apiClient.register(userName, password,channel);
            // The request is asynchronous, so the type is captured as final and handed on, letting
            // saveData store the reply under the caller's type.
            HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, register, null, new ResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                  dealRegisterResult(type,mContext, response);
                }
            }, new ResponseErrorListener() {
                @Override
                public void onErrorResponse(Exception ex) {
                    // Transport failures show the exception message directly in the view.
                    if(loginView!=null)
                    loginView.fail(ex.getMessage());
                }
            });
        }
    }

    @Override
    public void accountRealNameRegister(final int type,String userName, String password, String realName, String idNumber, boolean acceptAgreement) {
        Pair<Boolean, String> userNameAndPasswordValidation = userNameAndPasswordValidation(type, userName, password);
        if (userNameAndPasswordValidation.first == false) {
            if(loginView!=null)
            loginView.fail(userNameAndPasswordValidation.second);
            return;
        }
        // Name and ID are checked only after the credentials pass, so the user sees one error at a
        // time, credentials first.
        Pair<Boolean, String> realNameAndIdNumberValidation = realNameAndIdNumberValidation(realName, idNumber);
        if (realNameAndIdNumberValidation.first == false) {
           if(loginView!=null)
               loginView.fail(realNameAndIdNumberValidation.second);
            return;
        }

        if (acceptAgreementValidation(acceptAgreement)) {
            ApiClient apiClient = ApiClient.getInstance(mContext);
            ApiClient.Request register = apiClient.registerRealName(userName, password, realName, idNumber);
            HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, register, null, new ResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    dealRegisterResult(type,mContext, response);
                }
            }, new ResponseErrorListener() {
                @Override
                public void onErrorResponse(Exception ex) {
                    if(loginView!=null)
                    loginView.fail(ex.getMessage());
                }
            });
        }
    }

    @Override
    public void start() {
        // Uses the application context, which stays valid after the registering screen is gone.
        mContext =  SdkCenterManger.getInstance().getApplication();
    }


    /**
     * 注册成功后 保存数据 并回调进入游戏方法
     */
    public boolean dealRegisterResult(int type,Context context, String result) {
        // An empty reply returns false without telling the view anything.
        if (TextUtils.isEmpty(result)) {
            return false;
        }
        try {
            Pair<Boolean, String> decryptResult = decryptResult(result);
            // A reply that fails decryption or reports an error shows its message and stops before
            // anything is saved.
            if (decryptResult.first == false) {
                loginView.fail(decryptResult.second);
                return false;
            }
            String data = decryptResult.second;
            ApiClient apiClient = ApiClient.getInstance(context);
            // Data is saved before the session check, so with no session the account data is still
            // stored, but no log or callback follows.
            apiClient.saveData(type, data);
            if (CallbackResultService.mSession == null) {
                return false;
            }
            JSONObject resp = new JSONObject(data);
            // A missing user_id key throws JSONException, which ends in the catch below.
            String uid = (String) resp.get("user_id");
            //清除一键登录 手机验证码验证
            SpUtils.setBooleanValue(context, "phoneLoginAuth", false);
            // The order here is view screenshot, then registration log, then the login callback
            // with both flags true.
            loginView.showScreenShotSucc();
            apiClient.userRegLog(uid,2);
            //注册成功
            callBackLoginResult(true,true);

        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON is reported through the login callback with code 1 rather than
            // through the view.
            callBackLoginResultWithFail(1,"注册失败");
            return false;
        }
        return true;
    }


}
