/*
 * Runs the one-tap phone login screen. On attach it builds a presenter, which registers itself
 * back through setPresenter. processLogic then starts the verification flow with the agreement and
 * policy URLs taken from the shared init result. Each callback from that flow either hands a token
 * and operator to the presenter or routes back to the "first" screen. The isClickLoginBtn flag,
 * set by event code 8, keeps a later event code 1 from navigating away. Presenter failures show a
 * toast and also return to the "first" screen through onBackPressed.
 */
package cn.mj.sdk.ui.account.auth.phone;

import android.content.Context;
import android.view.View;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.ui.BaseFragment;
import cn.mj.sdk.util.SpUtils;

import com.module.jpush.sdk.JGMannage;
import com.module.jpush.sdk.JGVerifyListener;

import fusion.mj.communal.business.BRouter;

public class PhoneLoginAuthFragment extends BaseFragment<PhoneLoginAuthContract.Presenter> implements PhoneLoginAuthContract.View{

    private PhoneLoginAuthContract.Presenter mPresenter;
    private boolean isClickLoginBtn;
    /**
     * These empty defaults stay in place when no init result is available.
     */
    private String agreementUrl = "";
    private String policyUrl = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenter constructor calls setPresenter on this fragment, which fills mPresenter.
        // start() supplies the application context that the presenter's ApiClient calls use.
        new PhoneLoginAuthPresenter(this).start();
    }

    @Override
    protected void loadViewLayout() {
        setContentView("pb_login_auth_view_content");
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void findViewById() {
    }

    @Override
    protected void processLogic() {
        showLoading("正在加载");
        if (CallbackResultService.initResult != null) {
            agreementUrl = CallbackResultService.initResult.getAgreementUrl();
            policyUrl = CallbackResultService.initResult.getPolicyUrl();
        }
        JGMannage.getInstance().login(mActivity, agreementUrl, policyUrl, new JGVerifyListener() {
            @Override
            public void onClicked(boolean clicked) {
                //点击其他登录方式
                BRouter.get().jump(getActivity(), getContentId(), "first", null);
            }

            @Override
            public void onEvent(int code, String message) {
                dismissLoading();
                // Code 1 navigates away only while code 8 has not been seen; once it has, later
                // code 1 events are ignored.
                if (code == 1 && !isClickLoginBtn) {
                    BRouter.get().jump(getActivity(), getContentId(), "first", null);
                }
                if (code == 8) {
                    isClickLoginBtn = true;
                }
            }

            @Override
            public void onResult(int code, String loginToken, String operator) {
                dismissLoading();
                // Only code 6000 passes the token on to the presenter; every other code returns to
                // the first screen.
                if (code == 6000) {
                    SpUtils.setBooleanValue(mActivity, "isPhoneLoginAuth", true);//将标志置为true  代表当前手机用户一键登录过
                    mPresenter.phoneLoginAuth(loginToken, operator);
                } else {
                    // Codes below 6000 also clear the shared auto-login switch, which
                    // FirstFragment reads to choose between the one-tap and the code-based phone
                    // screens. For example, 5999 clears it, while 6001 leaves it set and only
                    // shows a toast.
                    if (code < 6000){
                        CallbackResultService.isAutoPhoneLogin = false;
                    }

                    BRouter.get().jump(getActivity(), getContentId(), "first", null);//一键认证失败时回到首页

                    if (code == 6001) {
                        toast("获取loginToken失败");
                    } else if (code == 6004) {
                        toast("正在登录中，稍后再试");
                    }
                }
            }
        });

    }

    @Override
    protected void setListener() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void fail(String err) {
        dismissLoading();
        toast(err);
        // This navigates to the first screen rather than closing, because onBackPressed here
        // always jumps there and returns true.
        onBackPressed();
    }

    @Override
    public void showLoginSuccess() {

    }

    @Override
    public void setPresenter(PhoneLoginAuthContract.Presenter presenter) {
        this.mPresenter = presenter;

    }

    @Override
    public boolean onBackPressed() {
        BRouter.get().jump(getActivity(), getContentId(), "first", null);
        return true;
    }
}
