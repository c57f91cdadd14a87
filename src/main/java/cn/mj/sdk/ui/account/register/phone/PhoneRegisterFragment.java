/*
 * Screen for phone-number registration with an SMS code, plus links to phone login, help and
 * account registration. onAttach builds a PhoneRegisterPresenter that installs itself as this
 * fragment's presenter, and onClick routes taps either to the presenter or to named routes. Back
 * either defers to the base fragment or returns to the first route, depending on how many
 * fragments the activity holds.
 */
package cn.mj.sdk.ui.account.register.phone;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.mj.sdk.LoginActivity;
import cn.mj.sdk.apiAndCallback.Constants;
import cn.mj.sdk.ui.BaseFragment;
import cn.mj.sdk.ui.dialog.HelpDialog;
import cn.mj.sdk.ui.weight.CountDownTimerButton;
import cn.mj.sdk.util.Logger;
import cn.mj.sdk.util.ResourceUtil;

import fusion.mj.communal.business.BRouter;

public class PhoneRegisterFragment extends BaseFragment<PhoneRegisterContract.Presenter>
        implements PhoneRegisterContract.View {

    private PhoneRegisterContract.Presenter mPresenter;
    private EditText phoneNumber, code;
    private TextView getCode, phoneLogin;
    private TextView help, agreement;
    private Button phoneRegisterBtn;
    /**
     * Bound to the pb_register_phone_agreement view; a tap on it opens the account/register route.
     */
    private TextView accountRegisterBtn;

    private long currClickTime = 0L;

    @Override
    protected void findViewById() {
        phoneNumber = (EditText) findViewById(ResourceUtil.getId(mActivity, "pb_register_phone_number"));
        code = (EditText) findViewById(ResourceUtil.getId(mActivity, "pb_register_phone_code"));
        phoneLogin = (TextView) findViewById(ResourceUtil.getId(mActivity, "tv_pb_register_jump_login_phone"));
        help = (TextView) findViewById(ResourceUtil.getId(mActivity, "pb_register_phone_help"));
        getCode = (TextView) findViewById(ResourceUtil.getId(mActivity, "pb_register_phone_get_code"));
        phoneRegisterBtn = (Button) findViewById(ResourceUtil.getId(mActivity, "pb_register_phone_register"));
        accountRegisterBtn = (TextView) findViewById(ResourceUtil.getId(mActivity, "pb_register_phone_agreement"));
    }


    @Override
    protected void loadViewLayout() {
        setContentView("pb_register_phone");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenter sets mPresenter through setPresenter in its constructor, so clicks that
        // arrive after attach find it set.
        new PhoneRegisterPresenter(this).start();
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void setListener() {
        phoneLogin.setOnClickListener(this);
        help.setOnClickListener(this);
        getCode.setOnClickListener(this);
        phoneRegisterBtn.setOnClickListener(this);
        accountRegisterBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (phoneLogin == v) {
            LoginActivity.recordLog(mActivity, 3);
            BRouter.get().jump(getActivity(), getContentId(), "phone/login", null);
        } else if (help == v) {
            LoginActivity.recordLog(mActivity, 6);
            new HelpDialog(mActivity).show();
        } else if (getCode == v) {
            // Sends type 2, the same value the real-name screen uses for its code request.
            mPresenter.getCode(2, phoneNumber.getText().toString().trim());
        } else if (phoneRegisterBtn == v) {
            long clickTime = System.currentTimeMillis();
            // A tap within CLICK_INTER of the previous one is dropped but still resets the timer,
            // so a burst of taps submits at most once.
            if ((clickTime - currClickTime) < Constants.CLICK_INTER) {
                currClickTime = clickTime;
                return;
            }
            currClickTime = clickTime;
            // Both fields are trimmed; type 3 goes on to saveData, and the agreement flag is
            // always passed as true.
            mPresenter.phoneRegister(3, phoneNumber.getText().toString().trim(),
                    code.getText().toString().trim(), true);
        } else if (accountRegisterBtn == v) {
            LoginActivity.recordLog(mActivity, 2);
            BRouter.get().jump(getActivity(), getContentId(), "account/register", null);
        }
    }

    @Override
    protected void processLogic() {

    }

    @Override
    public void showCodeCountdown() {
        new CountDownTimerButton(getCode).start();
    }

    @Override
    public void showLoginSuccess() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
    /**
     * Left empty, so a successful registration from this screen saves no screenshot.
     */
    @Override
    public void showScreenShotSucc() {

    }

    @Override
    public void setPresenter(PhoneRegisterContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean onBackPressed() {

        if (mActivity != null && mActivity.getSupportFragmentManager().getFragments() != null
        ) {
            // With more than one fragment attached, the base back handling takes over; with a size
            // of 1 or less, back jumps to the first route instead.
            int size = mActivity.getSupportFragmentManager().getFragments().size();
            Logger.d("size=="+size);
            if (size  >1) {
                return super.onBackPressed();
            } else {
                BRouter.get().jump(getActivity(), getContentId(), "first", null);
                return true;
            }
        } else {
            // Without an activity or a fragment list, the fragment closes itself and consumes the
            // back press.
            finishFragment();
            return   true;
        }

    }


}
