/*
 * Shows the phone-number login screen and turns its clicks into presenter calls or route jumps.
 * The layout is inflated and its views are looked up by resource name. Each clickable view then
 * gets this fragment as its listener, and onClick tells them apart by identity. Sending a code and
 * logging in go through the presenter built in onAttach, which reports back through the View
 * callbacks: a countdown on the code button, a toast on failure, or closing the host activity on
 * success. The register and account-login links and Back switch screens through the router.
 */
package cn.mj.sdk.ui.account.login.phone;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.LoginActivity;
import cn.mj.sdk.apiAndCallback.Constants;
import cn.mj.sdk.ui.BaseFragment;
import cn.mj.sdk.ui.account.login.LoginContract;
import cn.mj.sdk.ui.account.login.LoginPresenter;
import cn.mj.sdk.ui.dialog.HelpDialog;
import cn.mj.sdk.ui.weight.CountDownTimerButton;
import cn.mj.sdk.util.ResourceUtil;

import fusion.mj.communal.business.BRouter;

/**
 * 手机登录
 */
public class PhoneLoginFragment extends BaseFragment<LoginContract.Presenter> implements LoginContract.View {

    /**
     * Null until setPresenter runs; every presenter call in onClick relies on it having been set
     * by then.
     */
    private LoginContract.Presenter mPresenter;

    private TextView phoneRegister;
    private EditText phoneNumber;
    private EditText code;
    private TextView help;
    private TextView getCode;
    private Button phoneLoginBtn;
    private TextView accountLoginBtn;

    /**
     * Time of the last login tap in epoch milliseconds; starting at zero lets the first tap always
     * pass the interval check.
     */
    private long currClickTime = 0;

    @Override
    protected void findViewById() {
        phoneNumber = (EditText) findViewById(ResourceUtil.getId(mActivity, "pb_login_phone_number"));
        code = (EditText) findViewById(ResourceUtil.getId(mActivity, "pb_login_phone_code"));
        phoneRegister = (TextView) findViewById(ResourceUtil.getId(mActivity, "tv_pb_login_phone_register"));
        help = (TextView) findViewById(ResourceUtil.getId(mActivity, "pb_login_phone_help"));
        getCode = (TextView) findViewById(ResourceUtil.getId(mActivity, "pb_login_phone_get_code"));
        phoneLoginBtn = (Button) findViewById(ResourceUtil.getId(mActivity, "pb_login_phone_game_login"));
        accountLoginBtn = (TextView) findViewById(ResourceUtil.getId(mActivity, "pb_login_phone_account_login"));
    }

    @Override
    protected void loadViewLayout() {
        setContentView("pb_login_phone");
    }

    @Override
    protected void setListener() {
        phoneRegister.setOnClickListener(this);
        help.setOnClickListener(this);
        getCode.setOnClickListener(this);
        phoneLoginBtn.setOnClickListener(this);
        accountLoginBtn.setOnClickListener(this);
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void processLogic() {

    }

    @Override
    public void onClick(View v) {
        if (phoneRegister == v) {
            // A missing init result falls back to the plain register route; only regUiCfg equal to
            // 1 picks the real-name register route, and both branches log event 4 first.
            if (CallbackResultService.initResult != null && CallbackResultService.initResult.getRegUiCfg() == 1) {
                LoginActivity.recordLog(mActivity, 4);
                BRouter.get().jump(getActivity(), getContentId(), "phone/realname/register", null);
            } else {
                LoginActivity.recordLog(mActivity, 4);
                BRouter.get().jump(getActivity(), getContentId(), "phone/register", null);
            }
        } else if (help == v) {
            LoginActivity.recordLog(mActivity, 6);
            HelpDialog helpDialog = new HelpDialog(mActivity);
            helpDialog.show();
        } else if (getCode == v) {
            mPresenter.getCode(1, phoneNumber.getText().toString().trim());
        } else if (phoneLoginBtn == v) {
            // Taps closer than CLICK_INTER are dropped but still move currClickTime, so steady
            // tapping keeps being dropped: with an interval of 1000 ms, taps at t, t+800 and
            // t+1600 let only the first through, since each later tap is 800 ms after the one
            // before it.
            long cur = System.currentTimeMillis();
            if ((cur - currClickTime) < Constants.CLICK_INTER) {
                currClickTime = cur;
                return;
            }

            currClickTime = cur;
            mPresenter.phoneLogin(2, phoneNumber.getText().toString().trim(), code.getText().toString().trim());
        } else if (accountLoginBtn == v) {
            LoginActivity.recordLog(mActivity, 1);
            BRouter.get().jump(getActivity(), getContentId(), "account/login", null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A new presenter is created each time the fragment attaches; mPresenter is only filled
        // when setPresenter is called.
        new LoginPresenter(this).start();
    }

    @Override
    public void showLoginNotice() {

    }

    @Override
    public void showCodeCountdown() {
        new CountDownTimerButton(getCode).start();
    }

    @Override
    public void showLoginSuccess() {
        // getActivity() is null once the fragment is detached, so a late success result then does
        // nothing.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void loginFail(String errorMsg) {
        toast(errorMsg);
    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean onBackPressed() {
        BRouter.get().jump(getActivity(), getContentId(), "first", null);
        return true;
    }
}
