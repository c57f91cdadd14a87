/*
 * Shows the phone-binding screen and hands its input to BindPhonePresenter, created in onAttach,
 * whose constructor calls setPresenter. Each request button first puts up a loading indicator.
 * Every View callback that answers takes it down again, adding a countdown on the code button or a
 * toast. Whether the close icon shows depends on the risk-tips mode in the shared session.
 */
package cn.mj.sdk.ui.account.other.bind;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.ui.BaseFragment;
import cn.mj.sdk.ui.account.BaseAccountPresenter;
import cn.mj.sdk.ui.weight.CountDownTimerButton;
import cn.mj.sdk.util.ResourceUtil;

import org.json.JSONException;

/**
 * 绑定手机
 */
public class BindPhoneFragment extends BaseFragment<BindPhoneContract.Presenter>
        implements View.OnClickListener, BindPhoneContract.View {

    /**
     * Set by BindPhonePresenter's constructor through setPresenter during onAttach.
     */
    private BindPhoneContract.Presenter mPresenter;
    private EditText etPhoneNumber, etCode;
    private TextView getCode;
    private Button addBindPhoneBtn;
    private ImageView mCloseIv;

    @Override
    protected void findViewById() {
        etPhoneNumber = (EditText) findViewById(ResourceUtil.getId(getContext(), "pb_bind_phone_add_name"));
        etCode = (EditText) findViewById(ResourceUtil.getId(getContext(), "pb_bind_phone_add_code"));
        getCode = (TextView) findViewById(ResourceUtil.getId(getContext(), "pb_bind_phone_get_code"));
        addBindPhoneBtn = (Button) findViewById(ResourceUtil.getId(getContext(), "pb_bind_phone_add_commit"));
        mCloseIv = (ImageView) findViewById(ResourceUtil.getId(mActivity, "pb_bind_phone_close"));
    }

    @Override
    protected void loadViewLayout() {
        setContentView("pd_bind_phone_add");
    }

    @Override
    protected void setListener() {
        getCode.setOnClickListener(this);
        addBindPhoneBtn.setOnClickListener(this);
        mCloseIv.setOnClickListener(this);
    }

    @Override
    protected void getExtraParams() {
    }

    @Override
    protected void processLogic() {
        try {
            // Mode 2 hides the close icon; any other mode shows it. If the session or its config
            // is null, the layout's own visibility stays. A missing or non-numeric "mode" makes
            // getInt throw, which is only logged.
            if (CallbackResultService.mSession != null && CallbackResultService.mSession.riskTipsCfg != null) {
                if (CallbackResultService.mSession.riskTipsCfg.getInt("mode") == 2) {
                    mCloseIv.setVisibility(View.GONE);
                } else {
                    mCloseIv.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (addBindPhoneBtn == view) {
            showLoading("加载中");
            mPresenter.bindPhone(etPhoneNumber.getText().toString(), etCode.getText().toString());
        } else if (getCode == view) {
            showLoading("获取中");
            // Code requests here use type 2, while the phone login screen uses 1.
            mPresenter.getCode(2, etPhoneNumber.getText().toString().trim());
        } else if (mCloseIv == view) {
            // Closing reports the login result through the presenter only when it is a
            // BaseAccountPresenter; otherwise the tap does nothing.
            if (mPresenter instanceof BaseAccountPresenter) {
                ((BaseAccountPresenter) mPresenter).callBackLoginResult(false, false);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        new BindPhonePresenter(this).start();
    }

    @Override
    public boolean onBackPressed() {
        // Back does nothing here beyond returning true.
        return true;
    }

    @Override
    public void showCodeCountdown() {
        dismissLoading();
        new CountDownTimerButton(getCode).start();
    }

    @Override
    public void completeBindPhone() {
        dismissLoading();
    }

    @Override
    public void fail(String msg) {
        dismissLoading();
        showToast(msg);
    }

    @Override
    public void setPresenter(BindPhoneContract.Presenter presenter) {
        mPresenter = presenter;
    }
}
