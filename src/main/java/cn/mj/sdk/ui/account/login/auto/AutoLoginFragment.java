/*
 * Shows the remembered account name and logs it in automatically after three seconds unless the
 * user switches accounts. When mSession lacks a non-empty user name or password, it jumps straight
 * to the "first" route instead. When the timer runs out, login is called with type 6 and the
 * session credentials. Tapping change account cancels the timer, clears the shared login state and
 * opens account login. onDestroyView cancels the timer so no login fires after the view is gone.
 */
package cn.mj.sdk.ui.account.login.auto;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.LoginActivity;
import cn.mj.sdk.ui.BaseFragment;
import cn.mj.sdk.ui.account.login.LoginContract;
import cn.mj.sdk.ui.account.login.LoginPresenter;
import cn.mj.sdk.util.ResourceUtil;

import fusion.mj.communal.business.BRouter;

public class AutoLoginFragment extends BaseFragment<LoginContract.Presenter> implements LoginContract.View {

    private TextView username;
    private TextView changeAccount;
    private CountDownTimer countDownTimer;
    private LoginContract.Presenter mPresenter;

    @Override
    protected void findViewById() {
        username = (TextView) findViewById(ResourceUtil.getId(mActivity, "pb_login_auto_username"));
        changeAccount = (TextView) findViewById(ResourceUtil.getId(mActivity, "pb_login_auto_change_account"));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        new LoginPresenter(this).start();
    }

    @Override
    protected void loadViewLayout() {
        setContentView("pb_login_auto");
    }

    @Override
    protected void processLogic() {
        if (null != CallbackResultService.mSession && !TextUtils.isEmpty(CallbackResultService.mSession.userName) && !TextUtils.isEmpty(CallbackResultService.mSession.password)) {
            username.setText(CallbackResultService.mSession.userName);
            // Runs 3000 ms with 1000 ms ticks; onTick is empty, so only onFinish has an effect.
            countDownTimer = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // Reads mSession at finish time rather than from a copy taken when the timer
                    // started.
                    mPresenter.login(6, CallbackResultService.mSession.userName, CallbackResultService.mSession.password);
                }
            };
            countDownTimer.start();
        } else {
            BRouter.get().jump(getActivity(), getContentId(), "first", null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void setListener() {
        changeAccount.setOnClickListener(this);
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    public void onClick(View v) {
        if (changeAccount == v) {
            countDownTimer.cancel();
            // The session is cleared before autoLoadUser runs and before the jump to account
            // login.
            CallbackResultService.isLogin = false;
            CallbackResultService.mSession = null;
            CallbackResultService.autoLoadUser(mActivity);
            BRouter.get().jump(getActivity(), getContentId(), "account/login", null);
            LoginActivity.recordLog(mActivity, 1);//换用其他账号登录
        }
    }

    @Override
    public void showLoginSuccess() {

    }

    @Override
    public void showCodeCountdown() {

    }

    @Override
    public void showLoginNotice() {
    }

    @Override
    public void loginFail(String err) {
        // Only toasts, since this screen shows no loading indicator to dismiss.
        toast(err);
    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        mPresenter = presenter;
    }

}
