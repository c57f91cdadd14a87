/*
 * Declares a broader login contract. Its view covers loading indicators, toasts, pop-ups for phone
 * binding, real-name checks and password recovery, account history and fast-register display, the
 * code countdown and screenshots. Its presenter takes a type argument on most calls. It offers
 * login, phone and account registration, real-name registration and submission, phone binding,
 * code requests, the login result callback and one-tap phone login.
 */
package cn.mj.sdk.ui.account.login;

import android.content.Context;

import cn.mj.sdk.ui.fragment.BasePresenter;
import cn.mj.sdk.ui.fragment.BaseView;

public interface OldLoginContract {

    interface View extends BaseView<Presenter> {

        Context getContext();

        void showLoading(String msg);

        void dismissLoading();

        void showPopLoading();

        void showToast(String err);

        void showTitle(String title);

        void hidePopwindow();

        /**
         * Lets the presenter read the agreement checkbox itself, while the register methods
         * instead receive agreement as a boolean parameter.
         */
        boolean agreementIsChecked();

        void showLoginSuccess();//显示登录成功

        void showBindPhonePop();

        void completeBindPhone();

        void showRealNamePop(boolean cancel);

        void completeRealName();

        void showLoginNotice();//显示登录须知

        void showLoginSwitch(int position);//显示登录首页

        void showScreenShotSucc();

        void showLastAccount(String lastName,String lastPwd);

        void showFastRegisterAccount(String[] userPwd);

        void showHistoryAccount(String userName,String password);

        void showForgetPop();

        void showPhoneEmpty();

        void showCodeCountdown();

        void setLoginEnabled(boolean isAgree);

        void setLoginSwitchLimit(boolean isLimit);

        void selectRegisterMethod(int registerType);



        /**
         * Returns a boolean for the screenshot attempt; showScreenShotSucc is a separate view
         * call.
         */
        boolean screenshot();
    }

    interface Presenter extends BasePresenter {
        /**
         * These are constants for the type argument: 1 phone, 2 account, 3 fast register. They
         * share one int space, so a new type needs a distinct value.
         */
        int PHONE = 1;
        int ACCOUT = 2;
        int FAST_REGISTER = 3;

        void login(int type, String username, String password);
        void phoneLogin(int type, String phone, String verifyCode);
        void phoneRegister(int type, String phone, String verifyCode,boolean agreeProtocol);
        void accoutRegister(int type, int registerType, String username, String password,boolean accept);
        void accountRealNameRegister(int type, String userName, String password, String realName, String idCardNumber, boolean agreeProtocol);
        void phoneRealNameRegister(int type,String phone, String verifyCode, String realName, String idCardNumber,boolean agreeProtocol);
        void bindPhone(String phone, String verifyCode);
        void getCode(int type,String phone);
        void submitRealName(int type,String realName,String idNumber);
        void callBackLoginResult();
        void phoneLoginAuth(String loginToken,String operator);
    }
}
