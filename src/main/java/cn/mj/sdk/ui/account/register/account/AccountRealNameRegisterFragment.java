/*
 * Shows a registration form that also takes a real name and ID number. It is prefilled with a
 * random username and, when the init config asks for it, a random password. The register button is
 * debounced, requests storage write permission, and then calls accountRealNameRegister with type 4
 * whether or not permission was granted. The presenter answers through fail, through
 * showLoginSuccess, which finishes the hosting activity, and through showScreenShotSucc, which
 * saves a screenshot of the window. The other buttons log a code and route to the account login or
 * phone real-name register pages.
 */
package cn.mj.sdk.ui.account.register.account;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.LoginActivity;
import cn.mj.sdk.apiAndCallback.Constants;
import cn.mj.sdk.ui.BaseFragment;
import cn.mj.sdk.ui.PermissionFragment;
import cn.mj.sdk.util.AllCapTransformationMethod;
import cn.mj.sdk.util.Logger;
import cn.mj.sdk.util.ResourceUtil;
import cn.mj.sdk.util.ScreenShotUtils;
import cn.mj.sdk.util.Utils;

import fusion.mj.communal.business.BRouter;

public class AccountRealNameRegisterFragment extends BaseFragment<RegisterContract.Presenter> implements RegisterContract.View {
    private EditText userName;
    private EditText password;
    private EditText realName;
    private EditText idNumber;
    private Button registerBtn;
    private CheckBox acceptAgreement;
    private Button loginBtn;
    private TextView help;
    private TextView agreement;
    private RegisterContract.Presenter mPresenter;
    private TextView phoneRealNameRegister;
    private long currClickTime = 0;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mPresenter is filled only through setPresenter; onClick relies on it being set by the
        // time register is tapped.
        new RegisterPresenter(this).start();
    }

    @Override
    protected void findViewById() {
        userName = (EditText) findViewById(ResourceUtil.getId(mActivity, "pb_register_real_account_name_username"));
        password = (EditText) findViewById(ResourceUtil.getId(mActivity, "pb_register_real_name_account_password"));
        realName = (EditText) findViewById(ResourceUtil.getId(mActivity, "pb_register_real_name"));
        idNumber = (EditText) findViewById(ResourceUtil.getId(mActivity, "pb_register_real_name_id_number"));
        registerBtn = (Button) findViewById(ResourceUtil.getId(mActivity, "pb_register_real_name_account_register"));
        loginBtn = (Button) findViewById(ResourceUtil.getId(mActivity,"pb_register_real_name_account_login"));
        phoneRealNameRegister = (TextView)findViewById(ResourceUtil.getId(mActivity,"pb_register_real_name_account_phone_register"));
    }


    @Override
    protected void loadViewLayout() {
        setContentView("pb_register_real_name_account");
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void processLogic() {
        // The transformation changes only how the username is displayed; getText still returns the
        // text as it was entered.
        userName.setTransformationMethod(new AllCapTransformationMethod());
        String name = Utils.getRandomUserNameOrPassword();
        userName.setText(name);
        // Both config checks allow for a null initResult; with no init result the password stays
        // empty and the phone link keeps its layout visibility.
        if (CallbackResultService.initResult != null && CallbackResultService.initResult.getRegAutoPwdCfg() == 1) {
            String passwd = Utils.getRandomUserNameOrPassword();
            password.setText(passwd);
        }
        if (CallbackResultService.initResult != null && CallbackResultService.initResult.getPhoneLoginCfg() == 1) {
            phoneRealNameRegister.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListener() {
        registerBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        phoneRealNameRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (registerBtn == v) {
            long now = System.currentTimeMillis();
            // A tap within CLICK_INTER of the last one is ignored but still updates currClickTime,
            // so only a pause of at least that interval lets the next tap through.
            if (now - currClickTime < Constants.CLICK_INTER) {
                currClickTime = now;
                return;
            }
            currClickTime = now;
            // Both callbacks make the same call, so a denied permission does not stop
            // registration; the username and password are sent as typed, while the name and ID are
            // trimmed.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},false,
                    new PermissionFragment.PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            mPresenter.accountRealNameRegister(4,
                                    userName.getText().toString(), password.getText().toString(), realName.getText().toString().trim(), idNumber.getText().toString().trim(), true);
                        }

                        @Override
                        public void onPermissionDenied() {
                            mPresenter.accountRealNameRegister(4,
                                    userName.getText().toString(), password.getText().toString(), realName.getText().toString().trim(), idNumber.getText().toString().trim(), true);
                        }
                    });
        } else if (loginBtn == v) {
            // The second argument is the log code given to recordLog: 1 for the login route here,
            // 4 for the phone route below.
            LoginActivity.recordLog(mActivity,1);
            BRouter.get().jump(getActivity(), getContentId(), "account/login", null);
        } else if (phoneRealNameRegister == v) {
            LoginActivity.recordLog(mActivity,4);
            BRouter.get().jump(getActivity(), getContentId(), "phone/realname/register", null);
        }
    }

    @Override
    public void showLoginSuccess() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void fail(String msg) {
        toast(msg);
    }

    @Override
    public void showScreenShotSucc() {
        try {
            // The file name is the current epoch time in whole seconds, e.g. 1234567 ms becomes
            // "1234"; any failure in capturing or saving is only printed.
            long date = System.currentTimeMillis() / 1000;
            Bitmap bitmap = ScreenShotUtils.captureScreenWindow(mActivity);
            ScreenShotUtils.saveBitmapForSdCard(mActivity, "" + date, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter(RegisterContract.Presenter presenter) {
        mPresenter = presenter;
    }
    @Override
    public boolean onBackPressed() {
        // With no activity or no fragment list, the fragment finishes itself and returns true.
        if (mActivity == null || mActivity.getSupportFragmentManager().getFragments() == null){
            finishFragment();
            return true;
        }
        int size = mActivity.getSupportFragmentManager().getFragments().size();
        Logger.d("size==" + size);
        // With more than one fragment in the manager the base handling applies; with one or none
        // the router jumps to "first" instead.
        if (size> 1) {
            return super.onBackPressed();
        } else {
            BRouter.get().jump(getActivity(), getContentId(), "first", null);
            return true;
        }
    }
}
