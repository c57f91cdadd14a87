/*
 * Mutable account state. UserDataBase stores only userName and password, while
 * BaseAccountPresenter reads mobile, loginRealNameCfg, realNameStatus and riskTipsCfg to choose
 * the next login step.
 */
package cn.mj.sdk.entry;

import org.json.JSONObject;

/**
 * 当前登录账号的会话信息 (由 ApiClient.saveData 根据登录/注册返回的数据填充)
 */
public class Session {

    public String userName;
    public String password;
    public String newPassword;
    public String mobile;
    public String email;
    public String sessionId;
    public String oldId;
    public String timestamp;
    public String sign;

    public int age;
    public int realNameStatus;
    public int isVisitor;
    public int loginRealNameCfg;
    public int chargeLimit;
    public int chargeLimitViewCfg;

    // {"mode":..,"showtype":..}
    public JSONObject riskTipsCfg;
}
