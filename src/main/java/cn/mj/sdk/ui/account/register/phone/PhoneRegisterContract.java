/*
 * Contract between the phone registration screens and their presenter. The view calls getCode and
 * one of the two register methods, and the presenter answers through the countdown, toast,
 * screenshot and success callbacks. Both phone fragments implement View and share
 * PhoneRegisterPresenter.
 */
package cn.mj.sdk.ui.account.register.phone;

import android.content.Context;

import cn.mj.sdk.ui.fragment.BasePresenter;
import cn.mj.sdk.ui.fragment.BaseView;

public interface PhoneRegisterContract {

    interface Presenter extends BasePresenter {

        /**
         * 获取验证码
         */
        void getCode(int type, String phoneNumber);

        /**
         * 手机号注册
         */
        void phoneRegister(int type, String phone, String code, boolean acceptAgreement);

        /**
         * 手机号实名注册
         */
        void phoneRealNameRegister(int type, String phone, String code, String realName, String idNumber
                , boolean acceptAgreement);


    }

    interface View extends BaseView<PhoneRegisterContract.Presenter> {
        /**
         * 显示验证码倒计时
         */
        void showCodeCountdown();


        /**
         * 显示登陆成功
         */
        void showLoginSuccess();

        /**
         * 获取上下文
         *
         * @return context
         */
        Context getContext();

        void showToast(String message);


        /**
         * Invoked after a successful registration; an implementation may leave it empty.
         */
        void  showScreenShotSucc();
    }
}
