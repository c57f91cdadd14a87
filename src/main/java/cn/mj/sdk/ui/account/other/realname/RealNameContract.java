/*
 * Declares the presenter and view pair for real-name entry: the view hands name and ID to
 * submitRealName and receives messages through fail.
 */
package cn.mj.sdk.ui.account.other.realname;

import cn.mj.sdk.ui.fragment.BasePresenter;
import cn.mj.sdk.ui.fragment.BaseView;

public interface RealNameContract {

	interface Presenter extends BasePresenter {
		void submitRealName(int realNameType, String realName, String idNumber);
	}

	interface View extends BaseView<Presenter> {
		void fail(String msg);
	}
}
