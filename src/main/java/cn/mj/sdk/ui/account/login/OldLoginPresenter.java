/*
 * Drives the legacy login and registration screen by checking form input, sending each request
 * through HttpRequestManager with parameters built by ApiClient, and turning the server's JSON
 * replies into view calls and shared session state. Every request method first runs one or more
 * validators that show a toast and return false on bad input, then issues an asynchronous POST
 * whose success listener hands the body to a shared result handler. Successful replies carry an
 * encrypted data block that decryptResponseResult opens. The code_sign and timeout returned by
 * getCode are kept in fields and sent with the later phone-code login, register and bind requests,
 * so a code request must succeed first. start() must run before any request method, because every
 * ApiClient lookup uses the context it sets.
 */
package cn.mj.sdk.ui.account.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.SdkCenterManger;
import cn.mj.sdk.apiAndCallback.ApiClient;
import cn.mj.sdk.http.HttpRequestManager;
import cn.mj.sdk.http.ResponseErrorListener;
import cn.mj.sdk.http.ResponseListener;
import cn.mj.sdk.util.EncoderUtil;
import cn.mj.sdk.util.Encryption;
import cn.mj.sdk.util.Logger;
import cn.mj.sdk.util.SpUtils;
import cn.mj.sdk.util.StrUtil;
import cn.mj.sdk.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OldLoginPresenter implements OldLoginContract.Presenter{


    private OldLoginContract.View loginView;
    /**
     * Null until start() runs. Each request and the result handler pass it to
     * ApiClient.getInstance, and isTodayFirstLogin reads default preferences through it.
     */
    private Context mContext;

    /**
     * Written only by dealSendCode after a successful code request, and sent together with timeout
     * by phoneLogin, phoneRegister, phoneRealNameRegister and bindPhone. Both keep their previous
     * values, or stay null, until a code request succeeds.
     */
    protected String sign;
    protected String timeout;

    /**
     * Registers this presenter with the view straight away, so the view can call back into it
     * before start() has run.
     */
    public OldLoginPresenter(OldLoginContract.View loginView){
        this.loginView = loginView;
        loginView.setPresenter(this);
    }

    @Override
    public void start() {
        this.mContext = SdkCenterManger.getInstance().getApplication();
    }

    /**
     * 校验手机号码
     */
    private boolean phoneValidation(String phone){
        // The empty check comes first, so Utils.phoneValidation never receives an empty string.
        // Each failure shows one toast and stops.
        if(TextUtils.isEmpty(phone)){
            loginView.showToast("\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
            return false;
        }
        if(!Utils.phoneValidation(phone)){
            loginView.showToast("\u624b\u673a\u53f7\u683c\u5f0f\u9519\u8bef");
            return false;
        }
        return true;
    }

    /**
     * Checks run in a fixed order and stop at the first failure. For phone "abc" with an empty
     * code, the toast is about the missing code, not about the phone format, because the format
     * check runs last.
     */
    private boolean phoneAndCodeValidation(String phone, String code){
        if(TextUtils.isEmpty(phone)){
            loginView.showToast("\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
            return false;
        }

        if(TextUtils.isEmpty(code)){
            loginView.showToast("\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a");
            return false;
        }

        if(!Utils.phoneValidation(phone)){
            loginView.showToast("\u624b\u673a\u53f7\u683c\u5f0f\u9519\u8bef");
            return false;
        }

        return true;
    }

    private void dealSendCode(String response){

        // With a view present, an empty body shows a toast and returns before any JSON parsing.
        if(TextUtils.isEmpty(response)){
            if(loginView != null){
                loginView.showToast("\u7f51\u7edc\u5f02\u5e38, \u77ed\u4fe1\u53d1\u9001\u5931\u8d25");
                return;
            }
        }

        try {
            JSONObject object = new JSONObject(response);
            int code = object.getInt("code");
            // When the code is non-zero, the server's msg is shown as-is and sign and timeout are
            // left untouched.
            if(code != 0){
                String msg = object.getString("msg");
                loginView.showToast(msg);
            }else{
                // The plain top-level JSON only carries code and msg. The decrypted payload must
                // hold code_sign and timeout. If either is missing, the JSONException branch shows
                // the same toast used for an empty response.
                String decryptResult = decryptResponseResult(response);
                JSONObject codeObject = new JSONObject(decryptResult);
                sign = codeObject.getString("code_sign");
                timeout = codeObject.getString("timeout");

                // The countdown starts only after both values are stored, so a later submit can
                // use them.
                loginView.showCodeCountdown();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            loginView.showToast("\u7f51\u7edc\u5f02\u5e38, \u77ed\u4fe1\u53d1\u9001\u5931\u8d25");
        }

    }

    private boolean  acceptAgreementValidation(boolean accept){

        if(!accept){
            loginView.showToast("\u8bf7\u52fe\u9009<\u7f51\u7edc\u670d\u52a1\u534f\u8bae\u53ca\u9690\u79c1\u653f\u7b56>");
            return false;
        }

        return true;
    }

    /**
     * Protected, so subclasses can reuse it. The name and ID number are checked for emptiness
     * before Utils.idNumberValidation runs, and only the first failure is reported.
     */
    protected boolean realNameAndIdNumberValidation(String realName, String idNumber){
        if(TextUtils.isEmpty(realName)){
            loginView.showToast("\u59d3\u540d\u4e0d\u80fd\u4e3a\u7a7a");
            return false;
        }
        if(TextUtils.isEmpty(idNumber)){
            loginView.showToast("\u8eab\u4efd\u8bc1\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
            return false;
        }
        if(!Utils.idNumberValidation(idNumber)){
            loginView.showToast("\u8eab\u4efd\u8bc1\u683c\u5f0f\u9519\u8bef");
            return false;
        }
        return true;
    }

    /**
     * 发送验证码
     */
    @Override
    public void getCode(int registerFlag, String phone) {
        // registerFlag is passed unchanged to ApiClient.sendCode. Nothing is sent if the phone
        // check fails.
        if(phoneValidation(phone)){
            loginView.showLoading("");
            HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST
                    , ApiClient.getInstance(mContext).sendCode(registerFlag, phone), null, new ResponseListener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The loading indicator is dismissed before the reply is parsed, so it
                            // goes away even when dealSendCode only shows an error toast.
                            loginView.dismissLoading();
                            dealSendCode(response);
                        }
                    }, new ResponseErrorListener() {
                        @Override
                        public void onErrorResponse(Exception e) {
                            if(loginView != null){
                                loginView.dismissLoading();
                                loginView.showToast(e.getMessage());
                            }
                        }
                    });

        }

    }

    /**
     * 账号密码登录
     */
    @Override
    public void login(final int type, String username, String password) {
        // type decides which username rule the validator applies and which branch
        // dealLoginOrRegisterResult takes once the reply arrives.
        if(userNameAndPasswordValidation(type,username,password)){
            HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST
                    , ApiClient.getInstance(mContext).login(username, password), null, new ResponseListener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if(loginView == null){
                                Logger.d("loginView === null");
                                return;
                            }
                            loginView.dismissLoading();
                            dealLoginOrRegisterResult(type, mContext, response);
                        }
                    }, new ResponseErrorListener() {
                        @Override
                        public void onErrorResponse(Exception e) {
                            if(loginView != null){
                                loginView.dismissLoading();
                                loginView.showToast(e.getMessage());
                            }
                        }
                    });

        }

    }

    /**
     * 手机号登录
     */
    @Override
    public void phoneLogin(final int type, String phone, String verifyCode) {
        // Sends the sign and timeout from the most recent successful getCode along with the phone
        // and code.
        if(phoneAndCodeValidation(phone, verifyCode)){
            loginView.showLoading("\u8d26\u53f7\u767b\u5f55\u4e2d");
            HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST
                    , ApiClient.getInstance(mContext).login(phone, verifyCode, sign, timeout), null, new ResponseListener<String>() {
                        @Override
                        public void onResponse(String response) {
                            loginView.dismissLoading();
                            dealLoginOrRegisterResult(type,mContext,response);
                        }
                    }, new ResponseErrorListener() {
                        @Override
                        public void onErrorResponse(Exception e) {
                            if(loginView != null){
                                loginView.dismissLoading();
                                loginView.showToast(e.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * 注册
     * */
    @Override
    public void accoutRegister(final int type, final int registerType, String username, String password, boolean accept) {
        // The && chain short-circuits, so the agreement check and its toast are reached only when
        // the username and password pass.
        if(userNameAndPasswordValidation(type,username,password)
                && acceptAgreementValidation(accept)){
            loginView.showLoading("\u8d26\u53f7\u6ce8\u518c\u4e2d");
            HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST
                    , ApiClient.getInstance(mContext).register(username, password,registerType), null, new ResponseListener<String>() {
                        @Override
                        public void onResponse(String response) {
                            loginView.dismissLoading();
                            dealLoginOrRegisterResult(type,mContext,response);
                        }
                    }, new ResponseErrorListener() {
                        @Override
                        public void onErrorResponse(Exception e) {
                            if(loginView != null){
                                loginView.dismissLoading();
                                loginView.showToast(e.getMessage());
                            }
                        }
                    });
        }
    }


    @Override
    public void phoneLoginAuth(String phone,String verifyCode) {
        // Runs no validation and shows no loading indicator. The request value "2" and the result
        // type 2 are fixed, so the reply is handled on the phone-login path.
        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST
                , ApiClient.getInstance(mContext).phoneLoginAuth("2", phone, verifyCode), null, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dealLoginOrRegisterResult(2,mContext,response);
                        Logger.d("autoPhoneLogin response:"+response);
                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception e) {
                        if(loginView != null){
                            loginView.showToast(e.getMessage());
                        }
                    }
                });
    }




    /**
     * 手机号注册
     *
     * @param type          注册类型
     * @param phone         手机号
     * @param verifyCode    验证码
     * @param agreeProtocol 是否同意用户协议
     */
    @Override
    public void phoneRegister(final int type, String phone, String verifyCode, boolean agreeProtocol) {
        // Same flow as phoneLogin plus the agreement check, and it also relies on sign and timeout
        // from an earlier getCode.
        if(phoneAndCodeValidation(phone, verifyCode)
                && acceptAgreementValidation(agreeProtocol)){
            loginView.showLoading("\u8d26\u53f7\u6ce8\u518c\u4e2d");
            HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST
                    , ApiClient.getInstance(mContext).register(phone, verifyCode, sign, timeout), null, new ResponseListener<String>() {
                        @Override
                        public void onResponse(String response) {
                            loginView.dismissLoading();
                            dealLoginOrRegisterResult(type,mContext,response);
                        }
                    }, new ResponseErrorListener() {
                        @Override
                        public void onErrorResponse(Exception e) {
                            if(loginView != null){
                                loginView.dismissLoading();
                                loginView.showToast(e.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * 账号实名认证注册
     *
     * @param type         注册类型
     * @param userName     用户名
     * @param password     密码
     * @param realName     真实姓名
     * @param idCardNumber 身份证号
     * @param aggreeProtocol  是否同意用户协议
     */
    @Override
    public void accountRealNameRegister(final int type, String userName, String password, String realName,
                                        String idCardNumber, boolean aggreeProtocol) {
        // The three validators run in order and stop at the first failure, so at most one toast
        // appears per attempt.
        if(userNameAndPasswordValidation(type, userName, password)
                && realNameAndIdNumberValidation(realName, idCardNumber)
                && acceptAgreementValidation(aggreeProtocol)){
            loginView.showLoading("\u8d26\u53f7\u6ce8\u518c\u4e2d");
            HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST
                    , ApiClient.getInstance(mContext).registerRealName(userName, password, realName, idCardNumber), null, new ResponseListener<String>() {
                        @Override
                        public void onResponse(String response) {
                            loginView.dismissLoading();
                            dealLoginOrRegisterResult(type,mContext,response);
                        }
                    }, new ResponseErrorListener() {
                        @Override
                        public void onErrorResponse(Exception e) {
                            if(loginView != null){
                                loginView.dismissLoading();
                                loginView.showToast(e.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * 手机号实名认证注册
     *
     * @param type          注册类型
     * @param phone         手机号
     * @param verifyCode    验证码
     * @param realName      真实姓名
     * @param idCardNumber  身份证号
     * @param agreeProtocol 是否同意用户协议
     */
    @Override
    public void phoneRealNameRegister(final int type, String phone, String verifyCode, String realName, String idCardNumber, boolean agreeProtocol) {
        // Combines the phone-code checks with the real-name checks and sends the stored sign and
        // timeout along with the identity fields.
        if(phoneAndCodeValidation(phone, verifyCode)
                && realNameAndIdNumberValidation(realName,idCardNumber)
                && acceptAgreementValidation(agreeProtocol)){
            loginView.showLoading("\u8d26\u53f7\u6ce8\u518c\u4e2d");
            HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST
                    , ApiClient.getInstance(mContext).registerRealName(phone, verifyCode, sign, timeout, realName, idCardNumber), null, new ResponseListener<String>() {
                        @Override
                        public void onResponse(String response) {
                            loginView.dismissLoading();
                            dealLoginOrRegisterResult(type,mContext,response);
                        }
                    }, new ResponseErrorListener() {
                        @Override
                        public void onErrorResponse(Exception e) {
                            if(loginView != null){
                                loginView.dismissLoading();
                                loginView.showToast(e.getMessage());
                            }
                        }
                    });

        }
    }

    /**
     * 绑定手机号
     *
     * @param phone         手机号
     * @param verifyCode    验证码
     */
    @Override
    public void bindPhone(String phone, String verifyCode) {
         // Handles its own reply instead of using dealLoginOrRegisterResult, because success only
         // updates the session's mobile field.
         if(phoneAndCodeValidation(phone, verifyCode)){
             loginView.showLoading("\u5b9e\u540d\u9a8c\u8bc1\u4e2d");
             HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST
                     , ApiClient.getInstance(mContext).bindPhone(phone, verifyCode, sign, timeout), null, new ResponseListener<String>() {
                         @Override
                         public void onResponse(String response) {
                             try {
                                 loginView.dismissLoading();
                                 JSONObject result = new JSONObject(response);

                                 int code = result.getInt("code");
                                 //返回成功
                                 if(code == 0){
                                     String responseJb = decryptResponseResult(response);
                                     JSONObject obj = new JSONObject(responseJb);
                                     // A successful reply without a phone key shows nothing and
                                     // does not call completeBindPhone.
                                     if(obj.has("phone")){
                                         CallbackResultService.mSession.mobile = obj.getString("phone");
                                         loginView.showToast("\u624b\u673a\u7ed1\u5b9a\u6210\u529f");
                                         loginView.completeBindPhone();
                                     }
                                 }else{
                                     // The server message is prefixed with ", " so it reads as a
                                     // suffix to the failure toast.
                                     String msg = ", " + result.getString("msg");
                                     loginView.showToast("\u624b\u673a\u7ed1\u5b9a\u5931\u8d25"+msg);
                                 }
                             } catch (JSONException e) {
                                 e.printStackTrace();
                                 loginView.showToast("\u624b\u673a\u7ed1\u5b9a\u5931\u8d25");
                             }
                         }
                     }, new ResponseErrorListener() {
                         @Override
                         public void onErrorResponse(Exception e) {
                             if(loginView != null){
                                 loginView.dismissLoading();
                                 loginView.showToast(e.getMessage());
                             }
                         }
                     });

        }
    }

    /**
     * 补充实名
     *
     * @param realName      真实姓名
     * @param idNumber      身份证
     */
    @Override
    public void submitRealName(int type, String realName, String idNumber) {
         if(realNameAndIdNumberValidation(realName, idNumber)){
             loginView.showLoading("\u5b9e\u540d\u9a8c\u8bc1\u4e2d");
             // Dereferences CallbackResultService.mSession to get sessionId, so a session must
             // already exist. type and the fixed "0" are passed through to ApiClient.addRealName.
             HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST
                     , ApiClient.getInstance(mContext).addRealName(type,CallbackResultService.mSession.sessionId, realName, idNumber,"0"), null, new ResponseListener<String>() {
                         @Override
                         public void onResponse(String response) {
                             try {
                                 loginView.dismissLoading();
                                 JSONObject result = new JSONObject(response);

                                 int code = result.getInt("code");
                                 //返回成功
                                 if(code == 0){
                                     String responseJb = decryptResponseResult(response);
                                     JSONObject obj = new JSONObject(responseJb);

                                     String status = obj.getString("real_name_status");
                                     Logger.d("real name status: " + status);
                                     // Only the string "1" counts as verified. Any other status
                                     // shows the failure toast and leaves the session unchanged.
                                     if("1".equals(status)){
                                         CallbackResultService.mSession.realNameStatus = 1;
                                         // age is optional in the reply. When it is absent, the
                                         // session keeps its previous age.
                                         if(obj.has("age")){
                                             CallbackResultService.mSession.age = obj.getInt("age");
                                         }
                                         loginView.showToast("\u5b9e\u540d\u9a8c\u8bc1\u6210\u529f");
                                         loginView.completeRealName();
                                     }else{
                                         loginView.showToast("\u5b9e\u540d\u9a8c\u8bc1\u5931\u8d25");
                                     }

                                 }else{
                                     String msg = result.getString("msg");
                                     loginView.showToast("\u5b9e\u540d\u9a8c\u8bc1\u5931\u8d25"+msg);
                                 }
                             } catch (JSONException e) {
                                 // A parse failure here is only logged. The loading indicator has
                                 // already been dismissed, but the user sees no toast.
                                 Logger.d("real name JSONException: " + e.getMessage());
                                 e.printStackTrace();
                             }
                         }
                     }, new ResponseErrorListener() {
                         @Override
                         public void onErrorResponse(Exception e) {
                             if(loginView != null){
                                 loginView.dismissLoading();
                                 loginView.showToast(e.getMessage());
                             }
                             Logger.d("real name Exception: " + e.getMessage());
                         }
                     });

         }
    }

    /**
     * 登录结果回调
     */
    @Override
    public void callBackLoginResult() {
        // Reports success to the registered login callback with code 0 and the session's id,
        // timestamp, sign, age, real-name status and visitor flag. isLogin is set only when a
        // callback exists to receive the result.
        if(CallbackResultService.mSession != null){
            if( CallbackResultService.loginCallBack!= null) {
                CallbackResultService.loginCallBack.callback(0
                        , String.valueOf(CallbackResultService.mSession.oldId)
                        , CallbackResultService.mSession.timestamp
                        , CallbackResultService.mSession.sign
                        , "\u767b\u5f55\u6210\u529f"
                        , CallbackResultService.mSession.age
                        , CallbackResultService.mSession.realNameStatus
                        , CallbackResultService.mSession.isVisitor);
                CallbackResultService.isLogin = true;
            }
        }

        // The login notice is checked separately from the callback, so it can be shown even when
        // there is no session or callback.
        if(CallbackResultService.initResult != null && CallbackResultService.initResult.getLoginNotice() != null){
            loginView.showLoginNotice();
        }

    }


    /**
     * 登录，注册通用验证
     */
    protected boolean userNameAndPasswordValidation(int type, String username, String password){
        // The empty check must come first, because the next line reads charAt(0) and would fail on
        // an empty username.
        if(TextUtils.isEmpty(username)||TextUtils.isEmpty(password)){
            loginView.showToast("\u7528\u6237\u540d\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
            return false;
        }
        // Rejects a leading underscore before the pattern checks. For example, "_abc12" fails here
        // whatever its length.
        if("_".equals(username.charAt(0)+"")){
            loginView.showToast("\u7528\u6237\u540d\u4e0d\u80fd\u4ee5_\u5f00\u5934");
            return false;
        }
        // Types 0 and 6 use the login username rule and every other type uses the register rule.
        // The password rule is the same for all types.
        if(type==0||type==6) {
            if (!Utils.usernameValidationForLogin(username)) {
                loginView.showToast("\u7528\u6237\u540d\u9700\u4e3a5-20\u4f4d\u5b57\u6bcd\u6216\u6570\u5b57");
                return false;
            }
        }else{
            if(!Utils.usernameValidationForRegister(username)){
                loginView.showToast("\u7528\u6237\u540d\u9700\u4e3a5-20\u4f4d\u5b57\u6bcd\u4e0e\u6570\u5b57\u7ec4\u5408");
                return false;
            }
        }
        if(!Utils.passwordValidation(password)){
            loginView.showToast("\u767b\u5f55\u5bc6\u7801\u9700\u4e3a6-20\u4f4d\u5b57\u6bcd\u6216\u6570\u5b57");
            return false;
        }

        return true;
    }



    /**
     * Central handler for login and register replies. It returns true when the reply was accepted
     * and some follow-up UI was shown, and false on an empty body, a missing session, a server
     * error or a parse failure. The order matters: decrypt and save first, then the real-name
     * prompt for the relevant types, then the bind-phone prompt driven by riskTipsCfg, and finally
     * the success toast.
     */
    public boolean dealLoginOrRegisterResult(int type, Context context, String response){
        if(TextUtils.isEmpty(response)){
            return false;
        }
        try {
            JSONObject result = new JSONObject(response);

            int code = result.getInt("code");
            //返回成功
            if(code == 0){
                // The decrypted payload is handed to ApiClient.saveData before the session is
                // read, and the session is checked only after that call.
                String responseJb = decryptResponseResult(response);
                ApiClient.getInstance(context).saveData(type,responseJb);
                // If no session exists after saving, the method returns false without showing
                // anything or dismissing any pop-up.
                if(CallbackResultService.mSession==null){
                    return false;
                }
                JSONObject obj = new JSONObject(responseJb);
                String userId = (String) obj.get("user_id");
                // Every accepted reply clears the phoneLoginAuth flag, including those that come
                // from phoneLoginAuth itself.
                SpUtils.setBooleanValue(context,"phoneLoginAuth",false);
                // Login types 0, 2 and 6 log with code 3. They stop at the real-name pop-up when
                // the session's loginRealNameCfg is non-zero.
                if(type==0||type==2||type==6) {
                    ApiClient.getInstance(context).userRegLog(userId,3);
                    if (CallbackResultService.mSession.loginRealNameCfg != 0) {
                        loginView.showRealNamePop(false);
                        return true;
                    }
                }else if(type==1||type==3){
                    loginView.showScreenShotSucc();
                    ApiClient.getInstance(context).userRegLog(userId,2);
                    if (CallbackResultService.initResult != null && CallbackResultService.initResult.getRegUiCfg() == 2) {
                        SpUtils.setIntValue(context,"log2_8",SpUtils.getIntValue(context,"log2_8")+1);
                        loginView.showRealNamePop(true);
                        return true;
                    }
                    if(CallbackResultService.mSession.loginRealNameCfg != 0){
                        loginView.showRealNamePop(false);
                        return true;
                    }
                }
                Logger.d("JSONject:"+CallbackResultService.mSession.riskTipsCfg,"qianxi_sdk");
                // Types 4 and 5 arrive here directly. If riskTipsCfg lacks mode or showtype,
                // getInt throws and the reply is reported through toastFailedResult.
                int mode=CallbackResultService.mSession.riskTipsCfg.getInt("mode");
                int showtype=CallbackResultService.mSession.riskTipsCfg.getInt("showtype");
                // Only types 0, 6 and 1 can get the bind-phone prompt. Types 2 and 3 skip to the
                // success toast.
                if(type==0||type==6||type==1) {
                    // With mode 0 the bind-phone pop-up is shown and execution still falls through
                    // to toastSuccessResult.
                    if (mode == 0) {
                        loginView.showBindPhonePop();
                    } else if (mode == 1 || mode == 2) {
                        // A non-zero showtype prompts on every login. With showtype 0, the prompt
                        // appears only when isTodayFirstLogin returns false, which is the first
                        // check on a given date. Later checks that day fall through to the success
                        // toast.
                        if (showtype != 0) {
                            loginView.showBindPhonePop();
                            return true;
                        } else {
                            boolean isTodayFirst = isTodayFirstLogin(context);
                            if (!isTodayFirst) {
                                Logger.d("不当天");
                                loginView.showBindPhonePop();
                                return true;
                            } else {
                                Logger.d("当天");
                            }
                        }
                    }
                }
                // Reached when no earlier step returned. Mode values other than 0, 1 and 2 also
                // end up here.
                toastSuccessResult(type);

                return true;
            }else{
                // A non-zero code surfaces the server's msg as a toast and returns false without
                // calling the login callback.
                String msg = result.getString("msg");
                if(loginView != null){
                    loginView.showToast(msg);
                }
                return false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSON failure in the success path, including a bad decrypted payload or missing
            // risk fields, ends up reporting failure to both the callback and the view.
            toastFailedResult(type,response);
        }
       return  false;
    }

    /**
     * Builds the failure text from a prefix when the body is empty, a label chosen by type, and ",
     * " plus the server msg when one can be read. For a body that is not JSON, codeInt stays 1 and
     * msg stays "", so the text is the prefix plus the label alone.
     */
    private void toastFailedResult(int type, String response) {
        StringBuilder builder = new StringBuilder();
        if(TextUtils.isEmpty(response)){
            builder.append("\u7f51\u7edc\u5f02\u5e38, ");
        }
        int codeInt=1;
        String msg = "";
        try {
            JSONObject result = new JSONObject(response);
            // codeInt is assigned before msg is read, so a reply with a code but no msg keeps its
            // real code and an empty msg.
            codeInt = result.getInt("code");
            msg = ", " + result.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (type){
            case 0:
                builder.append("\u8d26\u53f7\u767b\u5f55\u5931\u8d25");
                break;
            case 1:
                builder.append("\u8d26\u53f7\u6ce8\u518c\u5931\u8d25");
                break;
            case 2:
                builder.append("\u624b\u673a\u767b\u5f55\u5931\u8d25");
                break;
            case 3:
                builder.append("\u624b\u673a\u6ce8\u518c\u5931\u8d25");
                break;
            case 4:
                builder.append("\u8d26\u6237\u5b9e\u540d\u6ce8\u518c\u5931\u8d25");
                break;
            case 5:
                builder.append("\u624b\u673a\u5b9e\u540d\u6ce8\u518c\u5931\u8d25");
                break;
            case 6:
                builder.append("\u81ea\u52a8\u767b\u5f55\u5931\u8d25");
                break;
            default:
                break;
        }
        builder.append(msg);
        if(CallbackResultService.loginCallBack!= null){
            // The callback gets null id, timestamp and sign, age 0, real-name status 0 and 1 for
            // the last argument.
            CallbackResultService.loginCallBack.callback(codeInt,null,null,null,builder.toString(),0,0,1);
        }
        if(loginView != null){
            loginView.showToast(builder.toString());
        }
    }

    /**
     * Picks a label by type and logs it. For types outside 0 to 6 the label stays "".
     */
    private void toastSuccessResult(int type) {
        String msg = "";
        switch (type){
            case 0:
                msg = "\u8d26\u53f7\u767b\u5f55\u6210\u529f";
                break;
            case 1:
                msg = "\u8d26\u53f7\u6ce8\u518c\u6210\u529f";
                break;
            case 2:
                msg = "\u624b\u673a\u767b\u5f55\u6210\u529f";
                break;
            case 3:
                msg = "\u624b\u673a\u6ce8\u518c\u6210\u529f";
                break;
            case 4:
                msg = "\u8d26\u6237\u5b9e\u540d\u6ce8\u518c\u6210\u529f";
                break;
            case 5:
                msg = "\u624b\u673a\u5b9e\u540d\u6ce8\u518c\u6210\u529f";
                break;
            case 6:
                msg = "\u81ea\u52a8\u767b\u5f55\u6210\u529f";
                break;
            default:
                break;
        }
        // Both branches end in showLoginSuccess. Only the logged text differs: type 1 logs a fixed
        // string, and other types log the chosen label.
        if(type == 1){
            Logger.d("\u8d26\u53f7\u6ce8\u518c\u6210\u529f");
            loginView.showLoginSuccess();
        }else{
            Logger.d(msg);
            loginView.showLoginSuccess();
        }

    }


    /**
     * 解密服务器返回结果
     * @param response  服务器返回的原串
     */
    public static String decryptResponseResult(String response) throws JSONException {
        // Expects the reply to hold data.d (the ciphertext) and data.ts. A missing field throws
        // JSONException to the caller.
        JSONObject resultJB = new JSONObject(response);
        JSONObject data = resultJB.getJSONObject("data");
        String d = data.getString("d");
        String ts = data.getString("ts");
        // The key is derived only from ts: its MD5 result is concatenated with itself and passed
        // to StrUtil.getEvenStr. The same ts always gives the same key.
        String md5 = EncoderUtil.encodeByMD5(ts);
        String key = StrUtil.getEvenStr(md5 + md5);
        return Encryption.decrypt(d, key);
    }

    /**
     *
     * 返回当天首次登录,每天第一次false，以后都是true
     *
     */
    public static boolean isTodayFirstLogin(Context context){
        // Keeps the last checked date and a first-run flag in the default SharedPreferences.
        // apply() writes them asynchronously.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = dateFormat.format(new Date());
        // With no stored date, the default is today's date, so the very first call takes the
        // same-day branch and relies on todayFirst being true.
        String lastTime=sp.getString("lastTime",date);
        boolean todayFirst = sp.getBoolean("todayFirst", true);
        Logger.d("lastTime:"+lastTime+",todayTime:"+date);
        // Trace: the first ever call stores todayFirst=false and returns false, and a second call
        // that day returns true. On a new date, the else branch stores the new date and returns
        // false, and later calls that date return true, because todayFirst is already false.
        if(lastTime.equals(date)){
            if(todayFirst){
                editor.putBoolean("todayFirst", false);
                editor.putString("lastTime",date);
                editor.apply();
                return false;
            }
            return true;
        }else{
            // Only the date is updated here, and todayFirst keeps whatever value it had before.
            editor.putString("lastTime",date);
            editor.apply();
        }
        return false;
    }

}
