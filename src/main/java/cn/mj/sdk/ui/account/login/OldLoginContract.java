package cn.mj.sdk.ui.account.login;

import android.content.Context;

import cn.mj.sdk.ui.fragment.BasePresenter;
import cn.mj.sdk.ui.fragment.BaseView;

/**
 * Wider contract that puts login, registration, phone binding and real-name steps behind one view.
 */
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
         * Lets the presenter read the agreement checkbox state before it acts.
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

        void showHistoryAccount(String userName,String PwdStr);

        void showForgetPop();

        void showPhoneEmpty();

        void showCodeCountdown();

        void setLoginEnabled(boolean isAgree);

        void setLoginSwitchLimit(boolean isLimit);

        void selectRegisterMethod(int registerType);



        boolean screenshot();
    }

    /**
     * Interface fields are implicitly public static final, so implementers can use PHONE, ACCOUT
     * and FAST_REGISTER unqualified.
     */
    interface Presenter extends BasePresenter {
        int PHONE = 1;
        int ACCOUT = 2;
        int FAST_REGISTER = 3;

        void login(int phone, String usernameStr, String passwordStr);
        void phoneLogin(int phone, String usernameStr, String passwordStr);
        void phoneRegister(int phone, String usernameStr, String passwordStr,boolean isFastRegister);
        /**
         * The division argument is the only extra input compared with phoneRegister.
         */
        void accoutRegister(int phone, int division, String usernameStr, String passwordStr,boolean isFastRegister);
        void accountRealNameRegister(int phone, String usernameStr, String passwordStr, String realNameStr, String pwdStr, boolean isFastRegister);
        void phoneRealNameRegister(int phone,String numStr, String passwordStr, String numStr2, String pwdStr2,boolean isFastRegister);
        void bindPhone(String number, String code);
        void getCode(int type,String phone);
        void submitRealName(int type,String numStr,String certCode);
        void callBackLoginResult();
        /**
         * Same token and operator pair as the one-tap contract's phoneLoginAuth.
         */
        void phoneLoginAuth(String loginToken,String operator);
    }
}
