/*
 * Screen for registering by phone number with a real name and ID number. onAttach creates a
 * PhoneRegisterPresenter, which installs itself as this fragment's presenter, and onClick forwards
 * taps to it. The code button asks for an SMS code, and the register button submits phone, code,
 * name and ID. The presenter calls back into this view for the countdown, toasts, the success
 * screenshot and closing the activity.
 */
package cn.mj.sdk.ui.account.register.phone;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.mj.sdk.LoginActivity;
import cn.mj.sdk.apiAndCallback.Constants;
import cn.mj.sdk.ui.BaseFragment;
import cn.mj.sdk.ui.dialog.DialogHelper;
import cn.mj.sdk.ui.weight.CountDownTimerButton;
import cn.mj.sdk.util.ResourceUtil;
import cn.mj.sdk.util.ScreenShotUtils;
import cn.mj.sdk.util.ToastUitl;

import fusion.mj.communal.business.BRouter;

public class PhoneRealNameRegisterFragment extends BaseFragment<PhoneRegisterContract.Presenter>
        implements PhoneRegisterContract.View {


    private PhoneRegisterContract.Presenter mPresenter;

    private EditText phoneNumber, code, realName, idNumber;
    private TextView getCode, phoneLogin;
    private Button phoneRegisterBtn;
    private Dialog dialog;
    /**
     * Time in milliseconds of the last register tap, used to drop taps that come too close
     * together.
     */
    private long currClickTime = 0L;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenter's constructor calls setPresenter, so mPresenter is set before any click
        // can arrive; start() then gives it the application context.
        new PhoneRegisterPresenter(this).start();
    }

    @Override
    protected void findViewById() {
        phoneNumber = (EditText) findViewById(ResourceUtil.getId(mActivity, "pb_register_real_name_phone_number"));
        code = (EditText) findViewById(ResourceUtil.getId(mActivity, "pb_register_real_name_phone_code"));
        realName = (EditText) findViewById(ResourceUtil.getId(mActivity, "pb_register_real_name"));
        idNumber = (EditText) findViewById(ResourceUtil.getId(mActivity, "pb_register_real_name_id_number"));
        getCode = (TextView) findViewById(ResourceUtil.getId(mActivity, "pb_register_real_name_phone_get_code"));
        phoneRegisterBtn = (Button) findViewById(ResourceUtil.getId(mActivity, "pb_register_real_name_phone_register"));
        phoneLogin = (TextView) findViewById(ResourceUtil.getId(mActivity, "pb_register_real_name_phone_login"));
    }

    @Override
    protected void loadViewLayout() {
        setContentView("pb_register_real_name_phone");
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void setListener() {
        getCode.setOnClickListener(this);
        phoneRegisterBtn.setOnClickListener(this);
        phoneLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (getCode == v) {
            // Only the phone is trimmed here; the register call below sends the raw field texts.
            mPresenter.getCode(2, phoneNumber.getText().toString().trim());
        } else if (phoneRegisterBtn == v) {
            long clickTime = System.currentTimeMillis();
            // A dropped tap still updates currClickTime, so taps kept closer than CLICK_INTER
            // apart are all ignored until the user pauses for at least that long.
            if ((clickTime - currClickTime) < Constants.CLICK_INTER) {
                currClickTime = clickTime;
                return;
            }
            currClickTime = clickTime;

            // Type 5 is passed on to saveData, and the agreement flag is always true, so the
            // presenter's agreement check never blocks from here.
            mPresenter.phoneRealNameRegister(5, phoneNumber.getText().toString(), code.getText().toString()
                    , realName.getText().toString(), idNumber.getText().toString(), true);
        } else if (phoneLogin == v) {
            LoginActivity.recordLog(mActivity, 3);
            BRouter.get().jump(getActivity(), getContentId(), "phone/login", null);
        }
    }

    @Override
    protected void processLogic() {

    }

    @Override
    public void showCodeCountdown() {
        // Runs the countdown on the get-code view itself; the presenter calls this only after it
        // has parsed a send-code reply.
        new CountDownTimerButton(getCode).start();
    }

    @Override
    public void showLoginSuccess() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }


    @Override
    public void showLoading(String text) {
        // An existing dialog is reused and shown again, keeping the text it was first built with.
        if (dialog == null) {
            dialog = DialogHelper.showProgress(mActivity, text, false);
        }
        dialog.show();
    }

    @Override
    public void dismissLoading() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Clearing the field in finally means the next showLoading builds a fresh dialog, even
            // if dismiss threw.
            dialog = null;
        }
    }

    //显示toast
    @Override
    public void showToast(String message) {
        ToastUitl.ToastMessage(mActivity, message);
    }

    @Override
    public void showScreenShotSucc() {
        try{
            // The file name is the current time in whole seconds; for example, 12345678901 ms
            // gives the name 12345678.
            Long currentTime = System.currentTimeMillis() /1000;
            Bitmap bitmap = ScreenShotUtils.captureScreenWindow(mActivity);
            ScreenShotUtils.saveBitmapForSdCard(mActivity,currentTime+"",bitmap);
        }catch (Exception e){
            // Capture or save failures are only printed, so the registration flow continues
            // without the screenshot.
            e.printStackTrace();
        }
    }


    @Override
    public void setPresenter(PhoneRegisterContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean onBackPressed() {
        // Back always goes to the first route and reports the press as handled.
        BRouter.get().jump(getActivity(), getContentId(), "first", null);
        return true;
    }

}
