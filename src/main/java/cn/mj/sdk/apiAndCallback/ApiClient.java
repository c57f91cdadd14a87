/*
 * Builds every request the SDK sends. Each Request starts from commonParams (app id, channel, SDK
 * version and, once a session exists, its id) and gets its address from UrlBuilder by domain,
 * controller and action. Login and register methods remember the submitted account, so saveData
 * can keep its password with the session the server returns. Log calls post with no listeners,
 * except the login-register tap counts, which are reduced by the amount sent once the server
 * answers with code 0. The single instance keeps the latest non-null Context and the app id set by
 * init, so requests built before init carry no app id.
 */
package cn.mj.sdk.apiAndCallback;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.db.UserDataBase;
import cn.mj.sdk.entry.QianxiPayInfo;
import cn.mj.sdk.entry.Session;
import cn.mj.sdk.entry.UserInfo;
import cn.mj.sdk.http.HttpRequestManager;
import cn.mj.sdk.http.ResponseErrorListener;
import cn.mj.sdk.http.ResponseListener;
import cn.mj.sdk.util.FileUtil;
import cn.mj.sdk.util.Logger;
import cn.mj.sdk.util.SpUtils;
import cn.mj.sdk.util.UserFileUtil;

import fusion.mj.communal.utils.various.ManifestUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器接口: 组装请求, 保存登录信息, 上报日志
 */
public class ApiClient {

    /** 服务器地址 (宿主 AndroidManifest 的 meta-data) */
    private static final String META_API_URL = "qianxi_api_url";
    /**
     * Appended to getFilesDir() in saveData, so the file sits under the app's own files directory.
     */
    private static final String USER_FILE = "/Android/data/qianxi/USER.DAT";

    /**
     * Created by the first getInstance call and only assigned there.
     */
    private static ApiClient instance;

    /**
     * Replaced by each getInstance call with a non-null context, so manifest lookups, storage and
     * preferences use the latest caller's context.
     */
    protected Context mContext;

    /**
     * Set by init; until then commonParams puts null under app_id.
     */
    private String appId;
    // 最近一次登录/注册提交的账号密码, saveData 时保存
    private String lastUserName;
    /**
     * Only the user-name/password login and the two account register methods set this pair.
     * Phone-code logins leave the previous pair in place, and saveData compares it by user name.
     */
    private String lastPassword;

    /**
     * 请求: 地址和表单参数
     */
    public static class Request {
        public final String url;
        /**
         * The map stays mutable after construction: roleData and sendLoginRegisterLog add entries
         * to it after the Request is built.
         */
        public final Map<String, String> params;

        public Request(String url, Map<String, String> params) {
            this.url = url;
            this.params = params;
        }
    }

    protected ApiClient(Context context) {
        this.mContext = context;
    }

    public static synchronized ApiClient getInstance(Context context) {
        // A null context keeps the stored one, and any other replaces it; the first call must pass
        // a usable context, because later calls rely on it.
        if (instance == null) {
            instance = new ApiClient(context);
        } else if (context != null) {
            instance.mContext = context;
        }
        return instance;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 初始化地址: 服务器地址, 参数都在 query 中
     */
    public String init(String appId, String appKey, String clientSecret) {
        // Stored here for every later commonParams call, so this must run before other requests if
        // they are to carry the app id.
        this.appId = appId;
        String baseUrl = ManifestUtil.getMetaString(mContext, META_API_URL);
        Map<String, String> params = commonParams();
        params.put("app_key", appKey);
        params.put("client_secret", clientSecret);
        // Unlike the other calls, this returns only a URL. It is the address from the manifest
        // meta-data, with the encoded common parameters, app key and client secret appended after
        // "&", so nothing travels in a form body.
        return UrlBuilder.getInstance().getUrl(baseUrl, "init", "init") + "&" + HttpRequestManager.encode(params);
    }

    /**
     * 发送验证码 type: 1 登录, 2 注册/绑定
     */
    public Request sendCode(int type, String phone) {
        return userRequest("send_code", "type", String.valueOf(type), "phone", phone);
    }

    public Request login(String userName, String password) {
        // Must happen before the reply arrives, so saveData can match the returned user name and
        // keep this password.
        rememberAccount(userName, password);
        return userRequest("login", "user_name", userName, "password", password);
    }

    public Request login(String phone, String code, String sign, String timeout) {
        return userRequest("phone_login", "phone", phone, "code", code, "code_sign", sign, "timeout", timeout);
    }

    /**
     * 账号注册 channel: 0 普通注册, 1 快速注册
     */
    public Request register(String userName, String password, int channel) {
        rememberAccount(userName, password);
        return userRequest("register", "user_name", userName, "password", password, "reg_channel", String.valueOf(channel));
    }

    public Request register(String phone, String code, String sign, String timeout) {
        return userRequest("phone_register", "phone", phone, "code", code, "code_sign", sign, "timeout", timeout);
    }

    public Request registerRealName(String userName, String password, String realName, String idNo) {
        rememberAccount(userName, password);
        return userRequest("register_real_name", "user_name", userName, "password", password,
                "real_name", realName, "id_no", idNo);
    }

    public Request registerRealName(String phone, String code, String sign, String timeout, String realName, String idNo) {
        return userRequest("phone_register_real_name", "phone", phone, "code", code, "code_sign", sign,
                "timeout", timeout, "real_name", realName, "id_no", idNo);
    }

    public Request bindPhone(String phone, String code, String sign, String timeout) {
        return userRequest("bind_phone", "phone", phone, "code", code, "code_sign", sign, "timeout", timeout);
    }

    public Request addRealName(int type, String sessionId, String realName, String idNo, String flag) {
        return userRequest("add_real_name", "type", String.valueOf(type), "session_id", sessionId,
                "real_name", realName, "id_no", idNo, "flag", flag);
    }

    /**
     * 一键登录: 用运营商令牌换取账号
     */
    public Request phoneLoginAuth(String type, String loginToken, String operator) {
        return userRequest("phone_login_auth", "type", type, "login_token", loginToken, "operator", operator);
    }

    public Request checkRealNameInfo(String realName, String idCard, String phone) {
        return userRequest("check_real_name", "real_name", realName, "id_no", idCard, "phone", phone);
    }

    public Request uploadAccountTimes(String userName, String password, long inout) {
        return userRequest("play_times", "user_name", userName, "password", password, "inout", String.valueOf(inout));
    }

    public Request roleData(Map<String, String> roleParams) {
        // Role parameters are added after the common ones, so a role key with the same name, such
        // as "app_id", overwrites the common value.
        Request request = userRequest("role_data");
        request.params.putAll(roleParams);
        return request;
    }

    /**
     * 下单 (支付域名), 返回 {"order_id":..,"status":0|1,"pay_url":..}
     */
    public Request charge(QianxiPayInfo info) {
        // The only request built on the TYPE_ZF domain; every field goes in as a form pair, with
        // amount converted by String.valueOf.
        return request(UrlBuilder.TYPE_ZF, "pay", "charge", "cp_order_id", info.cpOrderId,
                "product_id", info.productId, "product_name", info.productName, "server_id", info.serverId,
                "role_id", info.roleId, "role_name", info.roleName, "extra", info.extra,
                "amount", String.valueOf(info.amount));
    }

    /**
     * 保存登录/注册返回的账号信息 (已解密的 data)
     */
    public void saveData(int type, String result) {
        try {
            JSONObject obj = new JSONObject(result);
            Session session = new Session();
            session.userName = obj.optString("user_name");
            session.oldId = obj.optString("old_id");
            session.sessionId = obj.optString("session_id");
            session.timestamp = obj.optString("timestamp");
            session.sign = obj.optString("sign");
            session.mobile = obj.optString("mobile");
            session.email = obj.optString("email");
            session.age = obj.optInt("age");
            session.realNameStatus = obj.optInt("real_name_status");
            session.isVisitor = obj.optInt("is_visitor");
            session.chargeLimit = obj.optInt("charge_limit");
            session.loginRealNameCfg = obj.optInt("login_real_name_cfg");
            session.chargeLimitViewCfg = obj.optInt("charge_limit_view_cfg");
            session.riskTipsCfg = obj.optJSONObject("risk_tips_cfg");
            // 服务器不返回密码, 保留提交的密码; 没有提交密码的登录 (手机验证码) 沿用已保存的密码
            if (session.userName.equals(lastUserName)) {
                session.password = lastPassword;
            } else {
                for (Session saved : UserDataBase.getInstance(mContext).getAllSessions()) {
                    if (session.userName.equals(saved.userName)) {
                        session.password = saved.password;
                    }
                }
            }
            // The current session is replaced as a whole, so nothing from an earlier session
            // carries over except the password found above.
            CallbackResultService.mSession = session;

            UserDataBase.getInstance(mContext).update(session);
            // Only a known password is written to the user file and through FileUtil; the database
            // gets the session either way.
            if (!TextUtils.isEmpty(session.password)) {
                UserFileUtil.getInstance(mContext.getFilesDir() + USER_FILE)
                        .saveUser(new UserInfo(session.userName, session.password));
                FileUtil.saveUserInfo(mContext, session.userName, session.password);
            }
        } catch (JSONException e) {
            Logger.d("saveData error: " + e.getMessage());
            // Unparsable data clears the current session, so later showChargeView calls fail for
            // lack of a session.
            CallbackResultService.mSession = null;
        }
    }

    /**
     * 注册(kind 2) / 登录(kind 3) 日志
     */
    public void userRegLog(String userId, int kind) {
        send(logRequest("user_reg", "user_id", userId, "kind", String.valueOf(kind)));
    }

    public void sendNoticeLog(int type, int noticeId, String sessionId) {
        send(logRequest("notice", "type", String.valueOf(type), "notice_id", String.valueOf(noticeId),
                "session_id", sessionId));
    }

    public void sendFloatViewLog() {
        // Float-view and menu logs are sent only while CallbackResultService.isLogin is set.
        if (CallbackResultService.isLogin) {
            send(logRequest("float_view"));
        }
    }

    public void sendMenuLog() {
        if (CallbackResultService.isLogin) {
            send(logRequest("menu"));
        }
    }

    /**
     * 上报登录注册界面的点击次数 (LoginActivity.recordLog 记录的 log2_1 .. log2_8), 成功后清除
     */
    public void sendLoginRegisterLog() {
        final Context context = mContext;
        // One snapshot per code, index code-1. All eight are sent, zeros included, once at least
        // one is non-zero.
        final int[] counts = new int[8];
        boolean hasLog = false;
        Request request = logRequest("login_register");
        for (int code = 1; code <= counts.length; code++) {
            counts[code - 1] = SpUtils.getIntValue(context, "log2_" + code);
            request.params.put("log2_" + code, String.valueOf(counts[code - 1]));
            hasLog = hasLog || counts[code - 1] > 0;
        }
        if (!hasLog) {
            return;
        }
        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, request, null, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (isSuccess(response)) {
                    for (int code = 1; code <= counts.length; code++) {
                        String key = "log2_" + code;
                        // Subtracting the snapshot instead of zeroing keeps taps recorded while
                        // the request was in flight. For example, 3 are sent, 2 more are tapped
                        // meanwhile, and 5 - 3 = 2 remain for the next report. A non-zero or
                        // unparsable reply leaves the counts to be sent again.
                        SpUtils.setIntValue(context, key, SpUtils.getIntValue(context, key) - counts[code - 1]);
                    }
                }
            }
        }, null);
    }

    /**
     * 红点检测: 初始化返回的 red_dot_url, 否则默认地址; 返回 {"update":bool,"forced_update":bool}
     */
    public void redDotUpdate(Context context, final RedDotUpdateCallback callback) {
        String url = Constants.RED_DOT_UPDATE_URL;
        // The server-given address is used only when init has produced a result with a non-empty
        // red-dot URL.
        if (CallbackResultService.initResult != null && !TextUtils.isEmpty(CallbackResultService.initResult.getRedDotUrl())) {
            url = CallbackResultService.initResult.getRedDotUrl();
        }
        // Sent as a GET with the common parameters. On a transport error or bad JSON only a log
        // line is written, so callback is not called in those cases.
        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.GET, new Request(url, commonParams()), null, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    callback.onFinish(obj.optBoolean("update"), obj.optBoolean("forced_update"));
                } catch (JSONException e) {
                    Logger.d("red dot error: " + e.getMessage());
                }
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(Exception e) {
                Logger.d("red dot error: " + e.getMessage());
            }
        });
    }

    /**
     * 网页用的渠道信息 (fuse_channel_info)
     */
    public void getWebviewCommonsdkParms(JSONObject out) throws JSONException {
        // appId is null until init runs; channel_id is put as its own value here, while
        // commonParams sends it as text.
        out.put("app_id", appId);
        out.put("channel", CallbackResultService.channelName);
        out.put("channel_id", CallbackResultService.channelId);
        out.put("sdk_version", Constants.SDK_VERSION);
    }

    /**
     * 网页用的设备信息 (ext_footer)
     */
    public void getCommonsdkParms(JSONObject out) throws JSONException {
        out.put("sdk_version", Constants.SDK_VERSION);
        out.put("os", "android");
        out.put("os_version", Build.VERSION.RELEASE);
        out.put("model", Build.MODEL);
        out.put("screen_orientation", CallbackResultService.screenOrientation);
    }

    private void rememberAccount(String userName, String password) {
        lastUserName = userName;
        lastPassword = password;
    }

    /**
     * LinkedHashMap keeps insertion order, so the common parameters come before the
     * action-specific ones when the map is read in order. session_id is included only when a
     * session with a non-empty id exists.
     */
    private Map<String, String> commonParams() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("app_id", appId);
        params.put("channel", CallbackResultService.channelName);
        params.put("channel_id", String.valueOf(CallbackResultService.channelId));
        params.put("sdk_version", Constants.SDK_VERSION);
        if (CallbackResultService.mSession != null && !TextUtils.isEmpty(CallbackResultService.mSession.sessionId)) {
            params.put("session_id", CallbackResultService.mSession.sessionId);
        }
        return params;
    }

    private Request request(int domainType, String ct, String ac, String... keyValues) {
        Map<String, String> params = commonParams();
        // Arguments are read as key/value pairs; a trailing key without a value is dropped, for
        // example ("a","1","b") adds only a=1. A pair whose key matches a common parameter
        // overwrites it.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return new Request(UrlBuilder.getInstance().getUrl(domainType, ct, ac), params);
    }

    private Request userRequest(String ac, String... keyValues) {
        return request(UrlBuilder.TYPE_USER, "user", ac, keyValues);
    }

    private Request logRequest(String ac, String... keyValues) {
        return request(UrlBuilder.TYPE_USER, "log", ac, keyValues);
    }

    private void send(Request request) {
        // No listeners are given, so the reply and any error are ignored.
        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, request, null, null, null);
    }

    private static boolean isSuccess(String response) {
        try {
            // A missing "code" counts as -1, so it reads as failure; an unparsable reply also
            // gives false.
            return new JSONObject(response).optInt("code", -1) == 0;
        } catch (JSONException e) {
            return false;
        }
    }
}
