/*
 * Shows the entry screen for choosing how to sign in: quick registration, phone login, account
 * login, or reading the service agreement and privacy policy. Each click is dispatched by
 * comparing the clicked view with the stored widgets. The three sign-in choices first require the
 * agreement checkbox to be ticked, then jump to a route inside the same content container; phone
 * and account login log a numbered event first. The shared init result decides whether quick
 * registration is shown, which registration screen opens, and which document URLs load. The shared
 * auto-login switch decides between the one-tap and code-based phone screens.
 */
package cn.mj.sdk.ui.account.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.CommonWebviewActivity;
import cn.mj.sdk.LoginActivity;
import cn.mj.sdk.ui.BaseFragment;
import cn.mj.sdk.util.ToastUitl;

import fusion.mj.communal.business.BRouter;

public class FirstFragment extends BaseFragment<LoginContract.Presenter> {
    private ImageButton fastRegister;
    private ImageButton phone_loginBtn;
    private ImageButton loginBtn;
    private TextView agreement;
    private TextView privacyPolicy;
    private CheckBox acceptAgreement;
    private LinearLayout mFastRegisterLayout;

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void findViewById() {
        fastRegister = (ImageButton)findViewById("pb_login_account_fast_register");
        phone_loginBtn = (ImageButton) findViewById("pb_login_phone_phone_register");
        loginBtn = (ImageButton) findViewById("pb_login_account_register");
        agreement = (TextView)findViewById("pb_login_agreement");
        acceptAgreement = (CheckBox) findViewById("pb_login_acceptAgreement");
        privacyPolicy = (TextView) findViewById("tv_pb_login_privacy_policy");
        mFastRegisterLayout = (LinearLayout) findViewById("pb_fast_register_ll");
    }

    @Override
    protected void loadViewLayout() {
        setContentView("pb_login");
    }

    @Override
    protected void setListener() {
        // The agreement checkbox gets no listener; its state is only read at click time.
        fastRegister.setOnClickListener(this);
        phone_loginBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        agreement.setOnClickListener(this);
        privacyPolicy.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
        // Without an init result the quick-register row stays visible. With one, any
        // quick_register value other than 1, for example 0 or 2, hides it.
        if (CallbackResultService.initResult != null && CallbackResultService.initResult.getQuick_register() != 1){
            mFastRegisterLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
    }

    @Override
    public void showToast(String message) {

    }

    @Override
    public void onClick(View v) {
            if (fastRegister == v) {

                // An unticked checkbox shows a toast and ends the click here, before any log or
                // navigation.
                if (!acceptAgreementValidation(acceptAgreement.isChecked())) return;

            // A reg UI config of 1 logs event 2 and opens the real-name registration route. Any
            // other value, or a missing init result, goes to quick/register without logging.
            if (CallbackResultService.initResult != null && CallbackResultService.initResult.getRegUiCfg() == 1){
                LoginActivity.recordLog(mActivity,2);
                BRouter.get().jump(getActivity(), getContentId(), "account/realname/register", null);
            }else {
                BRouter.get().jump(getActivity(), getContentId(), "quick/register", null);
            }
        }  else if (phone_loginBtn == v) {
            if (!acceptAgreementValidation(acceptAgreement.isChecked())) return;
                LoginActivity.recordLog(mActivity,1);
                // PhoneLoginAuthFragment clears this switch on result codes below 6000, and
                // PhoneLoginAuthPresenter clears it on a failed decrypt. After either, this button
                // opens the code-based phone screen instead.
                if (CallbackResultService.isAutoPhoneLogin){
                    BRouter.get().jump(getActivity(), getContentId(), "phone/login/auth", null);
                }else {
                    BRouter.get().jump(getActivity(), getContentId(), "phone/login", null);
                }
        } else if (loginBtn ==v) {
            if (!acceptAgreementValidation(acceptAgreement.isChecked())) return;
                LoginActivity.recordLog(mActivity,3);
                BRouter.get().jump(getActivity(), getContentId(), "account/login", null);
        }else if (agreement == v){
            // The agreement opens in the in-app web view only when a non-empty URL is known, and
            // it is logged as event 7. The privacy-policy branch below logs nothing.
            if (CallbackResultService.initResult != null && !TextUtils.isEmpty(CallbackResultService.initResult.getAgreementUrl())){
                LoginActivity.recordLog(mActivity,7);
                Intent i = new Intent(mActivity, CommonWebviewActivity.class);
                i.putExtra("webview_url",CallbackResultService.initResult.getAgreementUrl());
                i.putExtra("flag",1);
                startActivity(i);
            }else {
                ToastUitl.ToastMessage(mActivity,"获取网络协议失败");
            }
        }else if (privacyPolicy == v){
            if (CallbackResultService.initResult !=null && !TextUtils.isEmpty(CallbackResultService.initResult.getPolicyUrl())){
                Intent i = new Intent(mActivity, CommonWebviewActivity.class);
                i.putExtra("webview_url",CallbackResultService.initResult.getPolicyUrl());
                i.putExtra("flag",1);
                startActivity(i);
            }else {
                ToastUitl.ToastMessage(mActivity,"获取隐私协议失败");
            }
        }
    }

    /**
     * Returns the checkbox state unchanged and shows a toast only when it is false.
     */
    private boolean acceptAgreementValidation(boolean checked) {
        if (!checked){
            ToastUitl.ToastMessage(mActivity,"请勾选<网络服务协议与隐私协议>");
            return false;
        }
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // finishFragment runs first; the base class result is then returned as this method's
        // result.
        finishFragment();
        return super.onBackPressed();
    }
}
