/*
 * Defines the view and presenter for code-based phone login and account login. The presenter
 * requests codes and submits credentials; the view shows failures, success, a login notice and the
 * code countdown.
 */
package cn.mj.sdk.ui.account.login;

import android.content.Context;

import cn.mj.sdk.ui.fragment.BasePresenter;
import cn.mj.sdk.ui.fragment.BaseView;

public interface LoginContract {

    interface View extends BaseView<Presenter> {

        Context getContext();

        void loginFail(String err);

        void showLoginSuccess();//显示登录成功

        void showLoginNotice();//显示登录须知

        void showCodeCountdown();
    }

    interface Presenter extends BasePresenter {
        void getCode(int type, String phone);
        void phoneLogin(int type, String phone, String code);
        void login(int type, String username, String password);
    }
}
