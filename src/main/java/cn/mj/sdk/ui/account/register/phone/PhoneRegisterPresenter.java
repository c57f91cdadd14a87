/*
 * Sends SMS codes and phone-number registrations, with or without a real name, and turns the
 * server reply into saved account data and a login callback. getCode validates the phone and posts
 * a send-code request, and dealSendCode keeps the reply's code_sign and timeout in fields and
 * starts the view's countdown. The register methods validate their input and post the phone, the
 * code and those two fields, which stay null until a send-code reply has been parsed.
 * dealLoginOrRegisterResult decrypts the reply, saves it and fires the callback. start() must run
 * first to supply the context.
 */
package cn.mj.sdk.ui.account.register.phone;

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
 * @Description PhoneRegisterPresenter 手机号码注册
 */
public class PhoneRegisterPresenter extends BaseAccountPresenter implements PhoneRegisterContract.Presenter {
    /**
     * Application context from start(); null until then.
     */
    private Context mContext;

    private PhoneRegisterContract.View loginView;
    /**
     * timeout and sign come from the last parsed send-code reply and go out with every
     * registration; a new code replaces both.
     */
    protected String timeout;
    protected String sign;

    public PhoneRegisterPresenter(PhoneRegisterContract.View loginView) {
        super(loginView);

        this.loginView = loginView;
        // The presenter hands itself to the view here, so the fragment's taps reach this instance.
        loginView.setPresenter(this);
    }

    /**
     * An empty response or one without code_sign and timeout is shown as an SMS send failure and
     * starts no countdown.
     */
    private void dealSendCode(String result) {
        if (TextUtils.isEmpty(result)) {
            if (loginView != null) {
                loginView.showToast("网络异常, 短信发送失败");
            }
            return;
        }
        Pair<Boolean, String> decryptResult = decryptResult(result);
        // A decryption or server error shows its message and leaves sign and timeout as they were.
        if (decryptResult.first == false) {
            loginView.showToast(decryptResult.second);
            return;
        }
        String data = decryptResult.second;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data);
            // getString throws on a missing key, so the countdown starts only when both values
            // were read.
            sign = jsonObject.getString("code_sign");
            timeout = jsonObject.getString("timeout");
            loginView.showCodeCountdown();
        } catch (JSONException e) {
            e.printStackTrace();
            loginView.showToast("网络异常, 短信发送失败");
        }
    }


    /**
     * 用户协议验证
     */
    private boolean acceptAgreementValidation(boolean acceptAgreement) {
        if (acceptAgreement == false) {
            // Shown as a toast, and no request is sent.
            loginView.showToast("请勾选<网络服务协议及隐私政策>");
            return false;
        }
        return true;
    }


    @Override
    public void getCode(int type, String phone) {
        // The phone is checked before any request; an invalid number only shows the validation
        // message.
        Pair<Boolean, String> phoneValidation = phoneValidation(phone);
        if (phoneValidation.first == false) {
            if (loginView != null) {
                loginView.showToast(phoneValidation.second);
            }
            return;
        }
        final ApiClient apiClient = ApiClient.getInstance(mContext);
        // The caller's type goes into the request unchanged; both fragments pass 2.
        ApiClient.Request request = apiClient.sendCode(type, phone);
        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, request, null, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                dealSendCode(response);
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(Exception ex) {
                if (loginView != null) {
                    loginView.showToast(ex.getMessage());
                }
            }
        });
    }

    @Override
    public void phoneRegister(final int type, String phone, String code, boolean acceptAgreement) {

        // On failure the second element holds the message shown as a toast.
        Pair<Boolean, String> phoneAndCodeValidation = phoneAndCodeValidation(phone, code);
        if (phoneAndCodeValidation.first == false) {
            if (loginView != null) {
                loginView.showToast(phoneAndCodeValidation.second);
            }
            return;
        }
        if (acceptAgreementValidation(acceptAgreement)) {
            ApiClient apiClient = ApiClient.getInstance(mContext);
            // sign and timeout tie this registration to the code sent earlier; they are null if no
            // send-code reply was parsed.
            ApiClient.Request register = apiClient.register(phone, code, sign, timeout);
            HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, register, null, new ResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    // The final type parameter lets this callback pass the caller's type on to
                    // saveData.
                    dealLoginOrRegisterResult(type, mContext, response);
                }
            }, new ResponseErrorListener() {
                @Override
                public void onErrorResponse(Exception ex) {
                    if (loginView != null) {
                        loginView.showToast(ex.getMessage());
                    }
                }
            });
        }
    }

    @Override
    public void phoneRealNameRegister(final int type, String phone, String code, String realName, String idNumber, boolean acceptAgreement) {
        Pair<Boolean, String> phoneAndCodeValidation = phoneAndCodeValidation(phone, code);
        if (phoneAndCodeValidation.first == false) {
            if (loginView != null) {
                loginView.showToast(phoneAndCodeValidation.second);
            }
            return;
        }

        // Name and ID are checked only after phone and code pass, so errors appear one at a time.
        Pair<Boolean, String> realNameAndIdNumberValidation = realNameAndIdNumberValidation(realName, idNumber);
        if (realNameAndIdNumberValidation.first == false) {
            if (loginView != null) {
                loginView.showToast(realNameAndIdNumberValidation.second);
            }
            return;
        }

        if (acceptAgreementValidation(acceptAgreement)) {
            ApiClient apiClient = ApiClient.getInstance(mContext);
            // Same request as phoneRegister, with the real name and ID number added.
            ApiClient.Request register = apiClient.registerRealName(phone, code, sign, timeout, realName, idNumber);
            HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, register, null, new ResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    dealLoginOrRegisterResult(type, mContext, response);
                }
            }, new ResponseErrorListener() {
                @Override
                public void onErrorResponse(Exception ex) {
                    if (loginView != null) {
                        loginView.showToast(ex.getMessage());
                    }
                }
            });
        }
    }


    @Override
    public void start() {
        // Must run before getCode or any register call, because ApiClient.getInstance receives
        // this context.
        mContext = SdkCenterManger.getInstance().getApplication();
    }


    /**
     * 注册成功后 保存数据 并回调进入游戏方法
     */
    public boolean dealLoginOrRegisterResult(int type, Context context, String result) {
        // An empty reply returns false and shows nothing to the user.
        if (TextUtils.isEmpty(result)) {
            return false;
        }
        Pair<Boolean, String> decryptResult = decryptResult(result);
        if (decryptResult.first == false) {
            if (loginView != null) {
                loginView.showToast(decryptResult.second);
            }
            return false;
        }
        String data;
        try {
            data = decryptResult.second;
            ApiClient apiClient = ApiClient.getInstance(context);
            // Account data is saved before the session check, so with no session it is still
            // stored, but no log or callback follows.
            apiClient.saveData(type, data);
            if (CallbackResultService.mSession == null) {
                return false;
            }
            JSONObject resp = new JSONObject(data);
            // A missing user_id throws JSONException and ends in the toast below.
            String uid = (String) resp.get("user_id");
            //清除一键登录 手机验证码验证
            SpUtils.setBooleanValue(context, "phoneLoginAuth", false);
            // The order is screenshot, then registration log, then callBackLoginResult with false
            // as its second argument; the account presenter passes true there.
            loginView.showScreenShotSucc();
            apiClient.userRegLog(uid,2);

            callBackLoginResult(true, false);

        } catch (JSONException e) {
            e.printStackTrace();
            // The toast appends the decrypted reply text, so the failure shows what the server
            // sent.
            loginView.showToast("手机注册失败：" + decryptResult.second);
            return false;
        }
        return true;
    }


}
