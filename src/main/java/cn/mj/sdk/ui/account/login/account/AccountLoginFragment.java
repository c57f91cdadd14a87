/*
 * Shows the account-and-password login screen and sends the user on to registration, phone login
 * or the help dialog. In onAttach a LoginPresenter is created and started. mPresenter is filled
 * only through setPresenter. The login button calls mPresenter.login with type 0 and the typed
 * credentials, and results come back through showLoginSuccess, loginFail or showLoginNotice.
 * processLogic builds a dropdown of saved accounts from a user file and prefills both fields from
 * the shared CallbackResultService.mSession. All navigation goes through BRouter route strings
 * into the same content container.
 */
package cn.mj.sdk.ui.account.login.account;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.LoginActivity;
import cn.mj.sdk.SdkCenterManger;
import cn.mj.sdk.adapter.SelectItemAdapter;
import cn.mj.sdk.apiAndCallback.ApiClient;
import cn.mj.sdk.apiAndCallback.Constants;
import cn.mj.sdk.entry.LoginNotice;
import cn.mj.sdk.entry.UserInfo;
import cn.mj.sdk.ui.BaseFragment;
import cn.mj.sdk.ui.PermissionFragment;
import cn.mj.sdk.ui.account.login.LoginContract;
import cn.mj.sdk.ui.account.login.LoginPresenter;
import cn.mj.sdk.ui.dialog.DialogHelper;
import cn.mj.sdk.ui.dialog.HelpDialog;
import cn.mj.sdk.ui.dialog.TipsWithThreeActionsDialog;
import cn.mj.sdk.ui.floatView.FloatLogView;
import cn.mj.sdk.util.AllCapTransformationMethod;
import cn.mj.sdk.util.Logger;
import cn.mj.sdk.util.ResourceUtil;
import cn.mj.sdk.util.UserFileUtil;
import cn.mj.sdk.util.ViewClickTimes;

import fusion.mj.communal.business.BRouter;

import java.util.ArrayList;

public class AccountLoginFragment extends BaseFragment<LoginContract.Presenter> implements LoginContract.View {
    private PopupWindow selectPopupWindow;
    private View selectView;
    private EditText userName;
    private EditText password;
    private RelativeLayout userNameLayout;
    private TextView phoneLogin;
    private TextView forgetPassword;
    private Button loginBtn;
    private TextView registerBtn;
    private ImageView pullImage;
    private ImageView pass_eye;
    /**
     * Time of the last login tap, in milliseconds, used to drop taps that come too close together.
     */
    private long currClickTime = 0;
    private TextView mLogoConfigTv;
    private ImageView mLogoIv;
    private LoginContract.Presenter mPresenter;
    /**
     * True while the password is shown as plain text; false at start, matching the masked field.
     */
    boolean isOpen = false;

    @Override
    protected void findViewById() {
        userName = (EditText) findViewById("pb_login_account_username");
        // A transformation method changes only how the text is displayed, so getText still returns
        // the characters as typed.
        userName.setTransformationMethod(new AllCapTransformationMethod());
        password = (EditText) findViewById("pb_login_account_password");
        userNameLayout = (RelativeLayout) findViewById("pb_login_account_username_layout");
        phoneLogin = (TextView) findViewById("tv_pb_login__phone_login");
        forgetPassword = (TextView) findViewById("pb_login_account_help");
        loginBtn = (Button) findViewById("pb_login_account_login");
        // registerBtn is the view whose id ends in forget_password; onClick opens registration for
        // it.
        registerBtn = (TextView) findViewById("pb_login_account_forget_password");
        pass_eye = (ImageView) findViewById("pb_pass_eye");
        pullImage = (ImageView) findViewById("pb_login_account_select");
        mLogoConfigTv = (TextView)findViewById("pb_log_config_tv");
    }

    @Override
    protected void loadViewLayout() {
        setContentView("pb_login_account");
    }

    @Override
    protected void processLogic() {
        // Builds selectView before the first dropdown tap, since selectAccount does nothing while
        // selectView is null.
        initPopuWindow(mActivity);
        // mSession is null when no session exists, and the fields then stay empty.
        if (null != CallbackResultService.mSession) {
            userName.setText(CallbackResultService.mSession.userName);
            password.setText(CallbackResultService.mSession.password);
        }
    }

    @Override
    protected void setListener() {
        phoneLogin.setOnClickListener(this);
        forgetPassword.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        pullImage.setOnClickListener(this);
        pass_eye.setOnClickListener(this);
        // 10 taps within 2 seconds switch on debug mode and the floating log view
        ViewClickTimes.setClickTimes(mLogoConfigTv, 10, 2000, new ViewClickTimes.ViewClickListener() {
            @Override
            public void onClickTimes() {
                SdkCenterManger.getInstance().setDebuggable(true);
                Logger.init(true);
                // Debug mode and logging are already on at this point, even if the permission is
                // denied; only the floating log view depends on the grant.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, true, new PermissionFragment.PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        FloatLogView.getInstance(SdkCenterManger.getInstance().getContext()).show();
                    }

                    @Override
                    public void onPermissionDenied() {
                        toast("打开授权才能支持调用该模式...");
                    }
                });

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A presenter is created for this view on every attach; login taps use mPresenter, so it
        // must have been set through setPresenter by then.
        new LoginPresenter(this).start();
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    public void onClick(View v) {
        if (loginBtn == v) {
            long currentTimeMillis = System.currentTimeMillis();
            // Taps closer than CLICK_INTER are ignored, and each ignored tap still resets the
            // timestamp. With an interval of 1000 ms, taps at 0, 500 and 1200 ms give one login:
            // 500 is dropped and becomes the new reference, so 1200 is also dropped.
            if (currentTimeMillis - currClickTime < Constants.CLICK_INTER) {
                currClickTime = currentTimeMillis;
                return;
            }
            currClickTime = currentTimeMillis;
            // Login goes ahead whether or not storage permission is granted. A denial only adds a
            // toast saying the account and password cannot be saved.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, false, new PermissionFragment.PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    showLoading("登录中...");
                    mPresenter.login(0, userName.getText().toString(), password.getText().toString());

                }

                @Override
                public void onPermissionDenied() {
                    showLoading("登录中...");
                    mPresenter.login(0, userName.getText().toString(), password.getText().toString());
                    toast("拒绝权限后，无法保存账号和密码，请您开启存储权限");


                }
            });

        } else if (pullImage == v) {
            selectAccount(mActivity);
        } else if (registerBtn == v) {
            // The real-name registration route is used only when init results exist and
            // getRegUiCfg() is 1. A missing init result falls back to plain registration, and both
            // branches log event 2.
            if (CallbackResultService.initResult != null && CallbackResultService.initResult.getRegUiCfg() == 1) {
                LoginActivity.recordLog(mActivity, 2);//实名认证注册
                BRouter.get().jump(getActivity(), getContentId(), "account/realname/register", null);
            } else {
                LoginActivity.recordLog(mActivity, 2);//普通注册
                BRouter.get().jump(getActivity(), getContentId(), "account/register", null);
            }
        } else if (pass_eye == v) {
            // PasswordTransformationMethod masks the text and HideReturnsTransformationMethod
            // shows it. The eye icon and isOpen are switched together so they stay in step.
            if (isOpen) {//更改为不打开
                pass_eye.setImageResource(ResourceUtil.getDrawableId(mActivity, "pb_eye_close"));
                isOpen = false;
                password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {//更改为打开
                password.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                pass_eye.setImageResource(ResourceUtil.getDrawableId(mActivity, "pb_eye_open"));
                isOpen = true;
            }
        } else if (forgetPassword == v) {
            LoginActivity.recordLog(mActivity, 5);//忘记密码
            new HelpDialog(mActivity).show();
        } else if (phoneLogin == v) {
            // The shared isAutoPhoneLogin flag picks the authenticated phone route over the plain
            // phone login route.
            if (CallbackResultService.isAutoPhoneLogin) {
                BRouter.get().jump(getActivity(), getContentId(), "phone/login/auth", null);
            } else {
                BRouter.get().jump(getActivity(), getContentId(), "phone/login", null);
            }
            LoginActivity.recordLog(mActivity, 3);//手机号登录

        }
    }

    private void initPopuWindow(Activity mActivity) {
        // The saved-account list is read once, when the screen is set up, from a file under the
        // app's internal files directory. Accounts saved later appear only after the fragment is
        // built again.
        UserFileUtil userFileUtil = UserFileUtil.getInstance(mActivity.getFilesDir() + "/Android/data/qianxi/USER.DAT");
        final ArrayList<UserInfo> users = userFileUtil.getUsers();
        selectView = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, "pb_login_select"), null);
        ListView listView = (ListView) selectView.findViewById(ResourceUtil.getId(mActivity, "pb_login_select_list_view"));
        listView.setAdapter(new SelectItemAdapter(mActivity, users));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same users list the adapter was given, so rows and
                // entries line up.
                UserInfo user = users.get(position);
                String name = user.getUserName();
                String password = user.getUserPassword();
                userName.setText(name);
                // The qualified field is needed because the local variable password shadows it.
                AccountLoginFragment.this.password.setText(password);
                if (selectPopupWindow != null && selectPopupWindow.isShowing()) {
                    selectPopupWindow.dismiss();
                }
            }
        });
    }

    /**
     * The first call creates the popup and shows it. Later calls toggle it between shown and
     * dismissed, and the arrow icon is swapped to match.
     */
    public void selectAccount(final Context activity) {
        if (null != selectPopupWindow) {
            if (selectPopupWindow.isShowing()) {
                pullImage.setImageResource(ResourceUtil.getDrawableId(activity, "pb_login_register_arrow_down"));
                selectPopupWindow.dismiss();
            } else {
                pullImage.setImageResource(ResourceUtil.getDrawableId(activity, "pb_login_register_arrow_up"));
                selectPopupWindow.showAsDropDown(userNameLayout);
            }
        } else {
            if (null == selectView) return;
            // The popup is as wide as the user name row at the moment it is first opened. Being
            // focusable, it takes touches, and with a background set it closes on an outside tap.
            selectPopupWindow = new PopupWindow(selectView, userNameLayout.getWidth(), WindowManager.LayoutParams.WRAP_CONTENT, true);
            selectPopupWindow.setBackgroundDrawable(activity.getResources().getDrawable(ResourceUtil.getDrawableId(activity, "pb_login_select_bg")));
            // Resets the arrow however the popup closes, including an item pick or an outside tap,
            // not only the toggle.
            selectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    pullImage.setImageResource(ResourceUtil.getDrawableId(activity, "pb_login_register_arrow_down"));
                }
            });
            pullImage.setImageResource(ResourceUtil.getDrawableId(activity, "pb_login_register_arrow_up"));
            selectPopupWindow.showAsDropDown(userNameLayout);
        }
    }

    @Override
    public void showLoginSuccess() {
        // getActivity is null once the fragment is detached. Finishing the host activity closes
        // the whole login flow.
        if (getActivity()!=null){
            getActivity().finish();
        }
    }

    @Override
    public void showCodeCountdown() {

    }

    @Override
    public void showLoginNotice() {
        // Shown only when init results carry a notice. The notice view is logged with the session
        // id, or "0" when there is no session, and both confirm and close finish the activity.
        if (CallbackResultService.initResult != null && CallbackResultService.initResult.getLoginNotice() != null) {
            ApiClient.getInstance(mActivity).sendNoticeLog(0, CallbackResultService.initResult.getLoginNotice().getId(), CallbackResultService.mSession != null ? CallbackResultService.mSession.sessionId : "0");
            LoginNotice loginNotice = CallbackResultService.initResult.getLoginNotice();
            TipsWithThreeActionsDialog dialog = DialogHelper.showTipsOnlyNoCancel(mActivity, loginNotice.getTitle(), loginNotice.getContent(), "好的, 我知道了");
            dialog.setOnConfirmListener(new TipsWithThreeActionsDialog.TipsActionListener() {
                @Override
                public void onConfirm() {
                    mActivity.finish();
                }
            });
            dialog.setOnCloseListener(new TipsWithThreeActionsDialog.TipsCloseListener() {
                @Override
                public void onClose() {
                    mActivity.finish();
                }
            });
        }
    }

    @Override
    public void loginFail(String err) {
        // Hides the "logging in" indicator started by the login tap before showing the error.
        dismissLoading();
        toast(err);
    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean onBackPressed() {
        // Back always jumps to the "first" route, and returning true reports the press as handled.
        BRouter.get().jump(getActivity(), getContentId(), "first", null);
        return true;
    }
}
