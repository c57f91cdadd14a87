/*
 * Pairs the one-tap phone login screen, which reports failure or success, with a presenter that
 * submits the login token and operator to the server.
 */
package cn.mj.sdk.ui.account.auth.phone;

import android.content.Context;

import cn.mj.sdk.ui.fragment.BasePresenter;
import cn.mj.sdk.ui.fragment.BaseView;

public interface PhoneLoginAuthContract {

    interface View extends BaseView<Presenter> {

        Context getContext();

        void fail(String err);

        void showLoginSuccess();
    }

    interface Presenter extends BasePresenter {
        void phoneLoginAuth(String loginToken,String operator);
    }
}
