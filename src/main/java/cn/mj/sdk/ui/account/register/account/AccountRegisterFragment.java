/*
 * Shows plain account registration with a random prefilled username and, if the config asks for
 * it, a random password. The debounced register button requests storage write permission and then
 * calls accoutRegister with 1 and 0 whatever the outcome. Other controls clear the username, open
 * the help dialog, route to account login, or route to one of two phone pages chosen by
 * isAutoPhoneLogin, each after logging a code. Results return through fail, which also dismisses
 * loading, through showLoginSuccess, which finishes the activity, and through showScreenShotSucc.
 */
package cn.mj.sdk.ui.account.register.account;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.LoginActivity;
import cn.mj.sdk.apiAndCallback.Constants;
import cn.mj.sdk.ui.BaseFragment;
import cn.mj.sdk.ui.PermissionFragment;
import cn.mj.sdk.ui.dialog.HelpDialog;
import cn.mj.sdk.util.AllCapTransformationMethod;
import cn.mj.sdk.util.Logger;
import cn.mj.sdk.util.ResourceUtil;
import cn.mj.sdk.util.ScreenShotUtils;
import cn.mj.sdk.util.Utils;

import fusion.mj.communal.business.BRouter;

public class AccountRegisterFragment extends BaseFragment<RegisterContract.Presenter> implements RegisterContract.View {
    private EditText userName;
    private EditText password;
    private Button registerBtn;
    private TextView loginBtn;
    private TextView phoneRegister;
    private ImageView clear;
    private RegisterContract.Presenter mPresenter;
    private TextView help;
    private long currClickTime = 0;
    @Override
    protected void findViewById() {
        userName = (EditText) findViewById(ResourceUtil.getId(mActivity, "pb_register_account_username"));
        // This is set while binding views, so it is in place before processLogic fills in the
        // random name; it affects display only.
        userName.setTransformationMethod(new AllCapTransformationMethod());
        password = (EditText) findViewById(ResourceUtil.getId(mActivity, "pb_register_account_password"));
        phoneRegister = (TextView)findViewById(ResourceUtil.getId(mActivity, "pb_login_phone_account_login"));
        help = (TextView)findViewById(ResourceUtil.getId(mActivity, "pb_login_account_help"));
        registerBtn = (Button) findViewById(ResourceUtil.getId(mActivity, "pb_register_account_register"));
        loginBtn = (TextView)findViewById(ResourceUtil.getId(mActivity,"tv_pb_jump_login_phone"));
        clear = (ImageView)findViewById(ResourceUtil.getId(mActivity,"pb_register_account_clear"));
    }

    @Override
    protected void loadViewLayout() {
        setContentView("pb_register_account");
    }

    @Override
    protected void processLogic() {
        String name = Utils.getRandomUserNameOrPassword();
        userName.setText(name);
        // A null initResult skips both config checks, leaving the password empty and the phone
        // link as the layout declares it.
        if (CallbackResultService.initResult != null && CallbackResultService.initResult.getRegAutoPwdCfg() == 1) {
            String passwd = Utils.getRandomUserNameOrPassword();
            password.setText(passwd);
        }
        if (CallbackResultService.initResult != null && CallbackResultService.initResult.getPhoneLoginCfg() == 1) {
            // The phone link is only ever made visible here, never hidden, so its default comes
            // from the layout.
            phoneRegister.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        new RegisterPresenter(this).start();
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void setListener() {
        phoneRegister.setOnClickListener(this);
        help.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        clear.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (phoneRegister == v) {
            LoginActivity.recordLog(mActivity,4);
            // The shared isAutoPhoneLogin flag picks the phone destination: the auth login page
            // when set, the phone register page otherwise.
            if (CallbackResultService.isAutoPhoneLogin) {
                BRouter.get().jump(getActivity(), getContentId(), "phone/login/auth", null);
            } else {
                BRouter.get().jump(getActivity(), getContentId(), "phone/register", null);
            }
        } else if (help == v) {
            LoginActivity.recordLog(mActivity,6);
            new HelpDialog(mActivity).show();
        } else if (registerBtn == v) {
            long now = System.currentTimeMillis();
            // Taps closer than CLICK_INTER to the previous one are dropped, and each dropped tap
            // still moves currClickTime forward.
            if (now - currClickTime < Constants.CLICK_INTER) {
                currClickTime = now;
                return;
            }
            currClickTime = now;
            // Granted and denied both register, so the permission result never blocks the request;
            // both fields are trimmed first.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},false,
                    new PermissionFragment.PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            // The second argument is 0 on this screen and 1 on the quick register
                            // screen; both screens pass 1 first.
                            mPresenter.accoutRegister(1,0,userName.getText().toString().trim(), password.getText().toString().trim(), true);
                        }

                        @Override
                        public void onPermissionDenied() {
                            mPresenter.accoutRegister(1,0,userName.getText().toString().trim(), password.getText().toString().trim(), true);
                        }
                    });
        } else if (loginBtn == v) {
            LoginActivity.recordLog(mActivity,1);
            BRouter.get().jump(getActivity(),getContentId(), "account/login", null);
        } else if (clear == v) {
            // Only the username is cleared; the password field keeps its text.
            userName.setText("");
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
        dismissLoading();
        toast(msg);
    }

    @Override
    public void showScreenShotSucc() {
        try {
            // The screenshot is named by the epoch time in whole seconds, e.g. 1234567 ms gives
            // "1234"; errors are printed and otherwise ignored.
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
        // A missing activity or fragment list finishes this fragment and returns true without
        // consulting the stack.
        if (mActivity == null || mActivity.getSupportFragmentManager().getFragments() == null){
            finishFragment();
            return true;
        }
        int size = mActivity.getSupportFragmentManager().getFragments().size();
        Logger.d("size==" + size);
        // More than one fragment lets the base class handle back; with one or none the router goes
        // to "first".
        if (size> 1) {
            return super.onBackPressed();
        } else {
            BRouter.get().jump(getActivity(), getContentId(), "first", null);
            return true;
        }
    }
}
