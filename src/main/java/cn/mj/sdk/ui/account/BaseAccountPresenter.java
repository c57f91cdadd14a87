package cn.mj.sdk.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Pair;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.entry.Session;
import cn.mj.sdk.ui.BaseFragment;
import cn.mj.sdk.ui.account.login.LoginContract;
import cn.mj.sdk.ui.account.login.OldLoginPresenter;
import cn.mj.sdk.ui.account.other.realname.RealNameFragment;
import cn.mj.sdk.ui.fragment.BaseView;
import cn.mj.sdk.util.Logger;
import cn.mj.sdk.util.Utils;

import fusion.mj.communal.business.BRouter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared part of the account presenters: input checks, reply decryption and the end of a login
 * (real-name and bind-phone steps, then the report to the game). The checks return
 * Pair(true, "") or Pair(false, message for the user).
 */
public class BaseAccountPresenter {

    private static final String ROUTE_REAL_NAME = "realname";
    private static final String ROUTE_BIND_PHONE = "bind/phone";

    private BaseView<?> mView;

    public BaseAccountPresenter(BaseView<?> view) {
        this.mView = view;
    }

    /**
     * Pair(false, msg) for an empty reply, a code other than 0 or data that cannot be read; else
     * Pair(true, decrypted data JSON).
     */
    protected Pair<Boolean, String> decryptResult(String response) {
        if (TextUtils.isEmpty(response)) {
            return new Pair<Boolean, String>(false, "\u7f51\u7edc\u5f02\u5e38");
        }
        try {
            JSONObject result = new JSONObject(response);
            int code = result.getInt("code");
            if (code != 0) {
                return new Pair<Boolean, String>(false, result.getString("msg"));
            }
            return new Pair<Boolean, String>(true, OldLoginPresenter.decryptResponseResult(response));
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            return new Pair<Boolean, String>(false, "\u7f51\u7edc\u5f02\u5e38");
        }
    }

    public static Pair<Boolean, String> phoneValidation(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return new Pair<Boolean, String>(false, "\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
        }
        if (!Utils.phoneValidation(phone)) {
            return new Pair<Boolean, String>(false, "\u624b\u673a\u53f7\u683c\u5f0f\u9519\u8bef");
        }
        return new Pair<Boolean, String>(true, "");
    }

    protected Pair<Boolean, String> phoneAndCodeValidation(String phone, String code) {
        if (TextUtils.isEmpty(phone)) {
            return new Pair<Boolean, String>(false, "\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
        }
        if (TextUtils.isEmpty(code)) {
            return new Pair<Boolean, String>(false, "\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a");
        }
        if (!Utils.phoneValidation(phone)) {
            return new Pair<Boolean, String>(false, "\u624b\u673a\u53f7\u683c\u5f0f\u9519\u8bef");
        }
        return new Pair<Boolean, String>(true, "");
    }

    public static Pair<Boolean, String> realNameAndIdNumberValidation(String realName, String idNumber) {
        if (TextUtils.isEmpty(realName)) {
            return new Pair<Boolean, String>(false, "\u59d3\u540d\u4e0d\u80fd\u4e3a\u7a7a");
        }
        if (TextUtils.isEmpty(idNumber)) {
            return new Pair<Boolean, String>(false, "\u8eab\u4efd\u8bc1\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
        }
        if (!Utils.idNumberValidation(idNumber)) {
            return new Pair<Boolean, String>(false, "\u8eab\u4efd\u8bc1\u683c\u5f0f\u9519\u8bef");
        }
        return new Pair<Boolean, String>(true, "");
    }

    /**
     * Types 0 and 6 (account and auto login) use the login user name rule, the others the
     * register rule.
     */
    protected Pair<Boolean, String> userNameAndPasswordValidation(int type, String username, String password) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            return new Pair<Boolean, String>(false, "\u7528\u6237\u540d\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
        }
        if ("_".equals(username.charAt(0) + "")) {
            return new Pair<Boolean, String>(false, "\u7528\u6237\u540d\u4e0d\u80fd\u4ee5_\u5f00\u5934");
        }
        if (type == 0 || type == 6) {
            if (!Utils.usernameValidationForLogin(username)) {
                return new Pair<Boolean, String>(false, "\u7528\u6237\u540d\u9700\u4e3a5-20\u4f4d\u5b57\u6bcd\u6216\u6570\u5b57");
            }
        } else {
            if (!Utils.usernameValidationForRegister(username)) {
                return new Pair<Boolean, String>(false, "\u7528\u6237\u540d\u9700\u4e3a5-20\u4f4d\u5b57\u6bcd\u4e0e\u6570\u5b57\u7ec4\u5408");
            }
        }
        if (!Utils.passwordValidation(password)) {
            return new Pair<Boolean, String>(false, "\u767b\u5f55\u5bc6\u7801\u9700\u4e3a6-20\u4f4d\u5b57\u6bcd\u6216\u6570\u5b57");
        }
        return new Pair<Boolean, String>(true, "");
    }

    /**
     * The last step of a login: reports the session to the game, then shows the login notice when
     * the init data has one and the view can show it, else closes the login screen.
     */
    protected void callBackLoginResult() {
        if (CallbackResultService.mSession != null) {
            if (CallbackResultService.loginCallBack != null) {
                CallbackResultService.loginCallBack.callback(0
                        , String.valueOf(CallbackResultService.mSession.oldId)
                        , CallbackResultService.mSession.timestamp
                        , CallbackResultService.mSession.sign
                        , "\u767b\u5f55\u6210\u529f"
                        , CallbackResultService.mSession.age
                        , CallbackResultService.mSession.realNameStatus
                        , CallbackResultService.mSession.isVisitor);
                CallbackResultService.isLogin = true;
            }
        }

        if (CallbackResultService.initResult != null && CallbackResultService.initResult.getLoginNotice() != null
                && mView instanceof LoginContract.View) {
            ((LoginContract.View) mView).showLoginNotice();
        } else {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Ends a login that may still owe a step. realNameDue: open the real-name screen when the
     * session must be real-named (login_real_name_cfg != 0) and is not yet. bindPhoneDue: else open
     * the bind-phone screen when the session has no phone and risk_tips_cfg asks for one. Otherwise
     * callBackLoginResult().
     */
    public void callBackLoginResult(boolean realNameDue, boolean bindPhoneDue) {
        Session session = CallbackResultService.mSession;
        if (realNameDue && session != null && session.loginRealNameCfg != 0 && session.realNameStatus != 1) {
            jump(ROUTE_REAL_NAME, RealNameFragment.newBundle("login", 0));
            return;
        }
        if (bindPhoneDue && session != null && TextUtils.isEmpty(session.mobile) && isBindPhoneDue(session)) {
            jump(ROUTE_BIND_PHONE, null);
            return;
        }
        callBackLoginResult();
    }

    /**
     * Reports a failed login to the game and shows msg.
     */
    protected void callBackLoginResultWithFail(int code, String msg) {
        if (CallbackResultService.loginCallBack != null) {
            CallbackResultService.loginCallBack.callback(code, null, null, null, msg, 0, 0, 1);
        }
        if (mView instanceof BaseFragment) {
            ((BaseFragment<?>) mView).showToast(msg);
        }
    }

    /**
     * risk_tips_cfg: mode 0 asks every time; mode 1 or 2 ask every time when showtype != 0, else
     * once a day.
     */
    private boolean isBindPhoneDue(Session session) {
        if (session.riskTipsCfg == null) {
            return false;
        }
        try {
            Logger.d("JSONject:" + session.riskTipsCfg, "qianxi_sdk");
            int mode = session.riskTipsCfg.getInt("mode");
            int showtype = session.riskTipsCfg.getInt("showtype");
            if (mode == 0) {
                return true;
            } else if (mode == 1 || mode == 2) {
                if (showtype != 0) {
                    return true;
                }
                Context context = getActivity();
                if (context != null && !OldLoginPresenter.isTodayFirstLogin(context)) {
                    Logger.d("不当天");
                    return true;
                }
                Logger.d("当天");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private FragmentActivity getActivity() {
        if (mView instanceof Fragment) {
            return ((Fragment) mView).getActivity();
        }
        return null;
    }

    /**
     * Replaces the view's screen with the route's, in the same host.
     */
    private void jump(String route, Bundle args) {
        if (mView instanceof BaseFragment) {
            BaseFragment<?> fragment = (BaseFragment<?>) mView;
            BRouter.get().jump(fragment.getActivity(), fragment.getContentId(), route, args);
        }
    }
}
