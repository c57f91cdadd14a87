package cn.mj.sdk.ui.account.login;

import android.content.Context;

import cn.mj.sdk.ui.fragment.BasePresenter;
import cn.mj.sdk.ui.fragment.BaseView;

/**
 * Contract for code-based phone login and account/password login.
 */
public interface LoginContract {

    interface View extends BaseView<Presenter> {

        Context getContext();

        void loginFail(String err);

        void showLoginSuccess();//显示登录成功

        void showLoginNotice();//显示登录须知

        void showCodeCountdown();
    }

    interface Presenter extends BasePresenter {
        /**
         * The first int is a type forwarded to the API or to result handling, not a phone number.
         */
        void getCode(int phone, String phoneStr);
        void phoneLogin(int phone, String phoneStr, String code);
        void login(int account, String usernameStr, String passwordStr);
    }
}
