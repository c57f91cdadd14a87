/*
 * Defines the two sides of the phone-binding screen: the presenter sends a code or binds the
 * number, and the view shows the countdown, completion or failure.
 */
package cn.mj.sdk.ui.account.other.bind;

import cn.mj.sdk.ui.fragment.BasePresenter;
import cn.mj.sdk.ui.fragment.BaseView;

public interface BindPhoneContract {
    interface View extends BaseView<Presenter> {

        void showCodeCountdown();

        void completeBindPhone();

        void fail(String msg);

    }

    interface Presenter extends BasePresenter {

        void getCode(int type, String phoneNum);

        void bindPhone(String phone, String code);

    }
}
