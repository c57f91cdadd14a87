/*
 * Turns the init reply into a config holder. parseJson reads code and msg from the outer JSON, and
 * only on code 0 decrypts the reply through OldLoginPresenter.decryptResponseResult and reads the
 * settings from the decrypted JSON. On that path it also passes domain to UrlBuilder, so a
 * successful parse sets the global host as a side effect. The getters only return the parsed
 * fields.
 */
package cn.mj.sdk.entry;

import android.text.TextUtils;

import cn.mj.sdk.apiAndCallback.UrlBuilder;
import cn.mj.sdk.ui.account.login.OldLoginPresenter;
import cn.mj.sdk.util.Logger;

import org.json.JSONObject;

/**
 * 初始化接口返回的配置
 */
public class InitResult {

    private int code;
    private String msg;
    private int phoneAuth;
    private String helpUrl;
    private LoginNotice loginNotice;
    private int quickRegister;
    private int regUiCfg;
    private String agreementUrl;
    private String policyUrl;
    private int regAutoPwdCfg;
    private int phoneLoginCfg;
    private String floatUrl;
    private String redDotUrl;

    /**
     * 解析初始化返回: code != 0 时只保留 code 和 msg; 返回无法解析时为 null
     */
    public static InitResult parseJson(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject resultJB = new JSONObject(response);
            InitResult result = new InitResult();
            // getInt throws when code is missing or not a number, and the catch turns that into
            // null.
            result.code = resultJB.getInt("code");
            result.msg = resultJB.optString("msg");
            if (result.code != 0) {
                return result;
            }
            // The whole reply string is handed to the decryptor, not a single field. A decrypt or
            // parse failure also ends in null.
            JSONObject obj = new JSONObject(OldLoginPresenter.decryptResponseResult(response));

            // The opt readers give 0 or an empty string for absent keys, so a missing setting
            // never fails the parse.
            result.phoneAuth = obj.optInt("phone_auth");
            result.helpUrl = obj.optString("help_url");
            JSONObject notice = obj.optJSONObject("login_notice");
            // loginNotice stays null when login_notice is absent or not an object, and callers
            // test it for null.
            if (notice != null) {
                result.loginNotice = new LoginNotice(notice.optInt("id"), notice.optString("title"), notice.optString("content"));
            }
            result.quickRegister = obj.optInt("quick_register");
            result.regUiCfg = obj.optInt("reg_ui_cfg");
            result.agreementUrl = obj.optString("agreement_url");
            result.policyUrl = obj.optString("policy_url");
            result.regAutoPwdCfg = obj.optInt("reg_auto_pwd_cfg");
            result.phoneLoginCfg = obj.optInt("phone_login_cfg");
            result.floatUrl = obj.optString("float_url");
            result.redDotUrl = obj.optString("red_dot_url");
            //初始化全局域名
            UrlBuilder.getInstance().init(obj.optString("domain"));
            return result;
        } catch (Exception e) {
            Logger.d("init result error: " + e.getMessage());
            return null;
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return msg;
    }

    public int getPhoneAuth() {
        return phoneAuth;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public LoginNotice getLoginNotice() {
        return loginNotice;
    }

    public int getQuick_register() {
        return quickRegister;
    }

    public int getRegUiCfg() {
        return regUiCfg;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public String getPolicyUrl() {
        return policyUrl;
    }

    public int getRegAutoPwdCfg() {
        return regAutoPwdCfg;
    }

    public int getPhoneLoginCfg() {
        return phoneLoginCfg;
    }

    public String getFloatUrl() {
        return floatUrl;
    }

    public String getRedDotUrl() {
        return redDotUrl;
    }
}
