/*
 * Defines both sides of account-name registration. The presenter drives the view to report
 * success, errors or a screenshot. The view calls the presenter with the entered fields and gets
 * it through setPresenter, which it inherits from BaseView.
 */
package cn.mj.sdk.ui.account.register.account;

import android.content.Context;

import cn.mj.sdk.ui.fragment.BasePresenter;
import cn.mj.sdk.ui.fragment.BaseView;

public interface RegisterContract {
    interface View extends BaseView<RegisterContract.Presenter> {

        /**
         * 显示登录结果
         */
        void showLoginSuccess();

        /**
         * 显示错误信息
         */
        void fail(String msg);

        /**
         * 获取上下文
         *
         * @return context
         */
        Context getContext();

        /**
         * The presenter calls this after a successful registration, before the login callback
         * fires.
         */
        void showScreenShotSucc();
    }


    interface Presenter extends BasePresenter {

        /**
         * 普通注册
         */
        void accoutRegister(int type,int channel ,String userName, String password, boolean acceptAgreement);

        /**
         * 实名注册
         */
        void accountRealNameRegister(int type,String userName, String password, String realName, String idNumber
                , boolean acceptAgreement);
    }



}
