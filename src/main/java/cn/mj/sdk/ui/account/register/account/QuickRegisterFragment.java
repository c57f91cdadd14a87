/*
 * Shows a fast registration form whose username is random and cannot be focused, and whose
 * password is also random and locked when RegAutoPwdCfg is 1. Register requests storage write
 * permission and then calls accoutRegister with 1 and 1 whether or not it is granted. Login routes
 * to the account login page, and back routes to the first page. Results come back through fail,
 * which dismisses loading and toasts, showLoginSuccess, which finishes the activity, and
 * showScreenShotSucc, which saves a screenshot of the window.
 */
package cn.mj.sdk.ui.account.register.account;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.LoginActivity;
import cn.mj.sdk.ui.BaseFragment;
import cn.mj.sdk.ui.PermissionFragment;
import cn.mj.sdk.util.AllCapTransformationMethod;
import cn.mj.sdk.util.ResourceUtil;
import cn.mj.sdk.util.ScreenShotUtils;
import cn.mj.sdk.util.Utils;

import fusion.mj.communal.business.BRouter;

public class QuickRegisterFragment extends BaseFragment<RegisterContract.Presenter> implements RegisterContract.View {
    private EditText userName;
    private EditText password;
    private Button registerBtn;
    private TextView loginBtn;
    private RegisterContract.Presenter mPresenter;
    @Override
    protected void findViewById() {

        userName = (EditText) findViewById(ResourceUtil.getId(mActivity, "pb_register_account_username"));
        password = (EditText) findViewById(ResourceUtil.getId(mActivity, "pb_register_account_password"));
        registerBtn = (Button) findViewById(ResourceUtil.getId(mActivity, "pb_register_account_register"));
        loginBtn = (TextView)findViewById(ResourceUtil.getId(mActivity,"pb_register_account_login"));

    }

    @Override
    protected void loadViewLayout() {
        setContentView("pb_fast_register_account");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenter reaches this fragment only through setPresenter, which must happen before
        // register is tapped.
        new RegisterPresenter(this).start();
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void processLogic() {
        userName.setTransformationMethod(new AllCapTransformationMethod());
        // Making the field non-focusable stops the user from editing the generated name.
        userName.setFocusable(false);
        String name = Utils.getRandomUserNameOrPassword();
        userName.setText(name);

        // With a null initResult or any other value the password is neither generated nor locked,
        // so the user types it.
        if (CallbackResultService.initResult != null && CallbackResultService.initResult.getRegAutoPwdCfg() == 1) {
            String passwd = Utils.getRandomUserNameOrPassword();
            password.setText(passwd);
            password.setFocusable(false);
        }
    }

    @Override
    protected void setListener() {
        registerBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (loginBtn == v) {
            LoginActivity.recordLog(mActivity,1);
            BRouter.get().jump(getActivity(),getContentId(), "account/login", null);
        } else if (registerBtn == v) {
            // Both callbacks send the same trimmed values, so a denied permission still registers.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},false,
                    new PermissionFragment.PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            // The second argument is 1 here, where the standard account screen
                            // passes 0.
                            mPresenter.accoutRegister(1,1,userName.getText().toString().trim(), password.getText().toString().trim(), true);
                        }

                        @Override
                        public void onPermissionDenied() {
                            mPresenter.accoutRegister(1,1,userName.getText().toString().trim(), password.getText().toString().trim(), true);
                        }
                    });

        }
    }

    @Override
    public void showLoginSuccess() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void showScreenShotSucc() {
        try {
            // Names the saved image by the epoch time in whole seconds, e.g. 1234567 ms gives
            // "1234"; any exception is only printed.
            long date = System.currentTimeMillis() / 1000;
            Bitmap bitmap = ScreenShotUtils.captureScreenWindow(mActivity);
            ScreenShotUtils.saveBitmapForSdCard(mActivity, "" + date, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fail(String msg) {
        dismissLoading();
        toast(msg);
    }

    @Override
    public void setPresenter(RegisterContract.Presenter presenter) {
        mPresenter = presenter;
    }
    @Override
    public boolean onBackPressed() {
        // Back does not defer to the base handling or the fragment stack; it routes to "first" and
        // returns true.
        BRouter.get().jump(getActivity(), getContentId(), "first", null);
        return true;
    }
}
