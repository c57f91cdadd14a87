/*
 * Holds the SDK's shared static state (init result, current session, login and init flags,
 * callbacks) and runs initialization: getInitData posts to the init URL, parses the reply into
 * InitResult, and on code 0 loads a stored account into mSession, sets isInit, checks one-tap
 * phone login, loads the floating ball and saves the reply. Other classes read and change these
 * statics directly; the web view bridge, for example, edits mSession. Two daemon timers, one
 * polling red-dot updates and one uploading logs, are started and stopped through static methods.
 * Each start method is a no-op while its timer exists, and onDestroy cancels both.
 */
package cn.mj.sdk;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.util.Log;

import cn.mj.sdk.apiAndCallback.ApiClient;
import cn.mj.sdk.apiAndCallback.ChargeCallback;
import cn.mj.sdk.apiAndCallback.CommonQxCallBack;
import cn.mj.sdk.apiAndCallback.InitCallback;
import cn.mj.sdk.apiAndCallback.LoginCallback;
import cn.mj.sdk.apiAndCallback.RedDotUpdateCallback;
import cn.mj.sdk.db.UserDataBase;
import cn.mj.sdk.entry.InitResult;
import cn.mj.sdk.entry.RoleData;
import cn.mj.sdk.entry.Session;
import cn.mj.sdk.entry.UserInfo;
import cn.mj.sdk.http.HttpRequestManager;
import cn.mj.sdk.http.ResponseErrorListener;
import cn.mj.sdk.http.ResponseListener;
import cn.mj.sdk.ui.floatView.FlyingBall;
import cn.mj.sdk.util.FileUtil;
import cn.mj.sdk.util.Logger;
import cn.mj.sdk.util.ToastUitl;

import com.module.jpush.sdk.JGMannage;
import com.module.jpush.sdk.JGVerifyListener;

import java.util.Timer;
import java.util.TimerTask;

public class CallbackResultService extends Service {

    /**
     * Replaced on every init reply, even a failed one, and read later by the phone-login listener
     * and by the web view's help action.
     */
    public static InitResult initResult;
    /**
     * Null means the red-dot poller is not running; startRedDotTask and stopRedDotTask use that to
     * keep at most one timer.
     */
    private static Timer redDotTimer;
    private static Timer loggerTimer;

    public static LoginCallback loginCallBack;

    public static CommonQxCallBack commonCallBack;

    public static boolean isInit = false;
    public static String channelName;
    public static int channelId;
    public static int screenOrientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * The account currently in memory, shared across the SDK; autoLoadUser fills it only while it
     * is null.
     */
    public static Session mSession;
    public static boolean isLogin = false;
    public static RoleData roleData = null;

    public static boolean isOpenPush = false; //是否弹推送

    /**
     * Set to true only by the phone-login listener in getAutoPhoneLoginToken and never reset here.
     */
    public static boolean isAutoPhoneLogin = false;

    public static ChargeCallback chargeCallBack = null;

    
    public CallbackResultService() {

    }



    /**
     * 自动获取本地账号
     * @param context
     */
    public static void autoLoadUser(Context context) {
        UserDataBase db = UserDataBase.getInstance(context);
        // An existing in-memory session is kept as is, so a later init does not replace the
        // logged-in account.
        if (mSession == null) {
            Session[] sessions = db.getAllSessions();

            if (sessions != null && sessions.length > 0) {
                // Takes the first stored session, in whatever order UserDataBase returns them.
                mSession = sessions[0];
            } else {

                // Fallback when the database holds no session: rebuild one from the user info kept
                // in a file.
                UserInfo info = FileUtil.getUserInfo(context);

                if (info != null) {
                    mSession = new Session();
                    mSession.userName = info.getUserName();
                    mSession.password = info.getUserPassword();

                    // Writes the rebuilt session back so the next call finds it in the database.
                    db.update(mSession);
                }
            }
        } else {
            Logger.d("init no user");
        }
    }

    /**
     * 初始化接口
     * @param context
     * @param appId
     * @param appKey
     * @param clientSecret
     */
    protected static void getInitData(final boolean isManual, final Activity context, String appId, String appKey, String clientSecret,
                               final InitCallback initCallBack) {

        ApiClient apiClient = ApiClient.getInstance(context);

        String url = apiClient.init(appId, appKey, clientSecret);

        // The request is a POST with no body parameters; everything it needs is in the URL built
        // from the app credentials.
        HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, url, null, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {

                // parseJson may give null, which the else branch treats as a network failure.
                initResult = InitResult.parseJson(response);

                // Only result code 0 counts as success; any other code, or a null parse, goes to
                // the failure branch.
                if(initResult!=null&&initResult.getCode() == 0){
                    FileUtil.getUserInfo(context);

                    autoLoadUser(context);
                    isInit = true;

                    // Runs after initResult is set because the listener reads
                    // initResult.getPhoneAuth().
                    getAutoPhoneLoginToken(context);

                    //回调
                    if(isManual) {
                        // A successful automatic init is silent, while the failure branch below
                        // reports whatever isManual is.
                        initCallBack.callback(0, "初始化成功");
                    }
                    //加载悬浮窗
                    FlyingBall.getInstance().load(context, initResult);
                    //保存数据到本地
                    FileUtil.saveInitData(context, response);
                } else {
                    // Clears the flag and toasts either a network message (null parse) or the
                    // server's own message.
                    isInit = false;
                    ToastUitl.ToastMessage(context, initResult == null ? "网络异常, 初始化失败"
                            : ("初始化失败, "+initResult.getMessage()));
                    initCallBack.callback(1,"初始化失败");
                }
            }
        }, new ResponseErrorListener(){
            @Override
            public void onErrorResponse(Exception e) {
                // Transport errors are reported only for a manual init with a callback; isInit is
                // left unchanged.
                if(initCallBack != null && isManual) {
                    initCallBack.callback(1,"初始化失败"+e.getMessage());
                }
            }
        });
    }



    /**
     * 获取本机号码一键登录授权
     * @param context
     */
    protected static void getAutoPhoneLoginToken(Context context) {
        JGMannage.getInstance().init(context, new JGVerifyListener() {
            @Override
            public void onResult(int code, String content, String operator) {
                // Enables one-tap phone login only when the listener reports code 2000 and the
                // server's phoneAuth flag is 1.
                if(code == 2000 && initResult != null && initResult.getPhoneAuth() == 1) {
                    isAutoPhoneLogin = true;
                    Log.d("pb_sdk", "isAutoPhoneLogin:"+isAutoPhoneLogin);
                }
                Logger.d("getToken code=" + code + ", message=" + content +", operator="+operator);
            }

            @Override
            public void onEvent(int cmd, String msg) {

            }

            @Override
            public void onClicked(boolean isAutoPhoneLogin) {

            }
        });
    }





    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("CallbackResultService onCreate");
    }

    @Override
    public void onDestroy() {
        // Passing false leaves any foreground notification in place while the service stops.
        stopForeground(false);
        Logger.d("CallbackResultService onDestroy");
        stopRedDotTask();
        stopLoggerTask();
        super.onDestroy();
    }


    public static void startRedDotTask(Context mContext) {
        Logger.d("startRedDotTask");
        if(redDotTimer == null) {
            TimerTask task = new RedDotTimerTask(mContext);

            redDotTimer = new Timer(true);

            // Runs at once (delay 0), then every 600000 ms, which is 10 minutes, on a daemon
            // thread that does not keep the process alive.
            redDotTimer.schedule(task,
                    0,
                    600000);
        }
    }

    public static void stopRedDotTask() {
        if(redDotTimer != null) {
            // A cancelled Timer cannot be reused, so it is nulled to let startRedDotTask make a
            // new one.
            redDotTimer.cancel();
            redDotTimer = null;
        }
    }

    private static class RedDotTimerTask extends TimerTask{
        private Context mContext;

        public RedDotTimerTask(Context context) {
            super();
            mContext = context;
        }

        @Override
        public void run() {
            ApiClient.getInstance(mContext).redDotUpdate(mContext, new RedDotUpdateCallback() {
                @Override
                public void onFinish(boolean update, boolean forcedUpdate) {
                    if(!update && !forcedUpdate) {
                        Logger.d("红点无需更新");
                    } else {
                        Logger.d("检测到红点需要更新");
                        // Either flag being true makes the floating ball show the dot, with both
                        // flags passed on.
                        FlyingBall.getInstance().displayRedDot(update, forcedUpdate);
                    }
                }
            });
        }
    }



    /**
     * 通讯服务
     */
    public static void startLoggerTask(Context mContext) {
        if(loggerTimer == null) {
            TimerTask task = new LoggerTimerTask(mContext);

            loggerTimer = new Timer(true);

            // First run at once, then every 180000 ms, which is 3 minutes.
            loggerTimer.schedule(task,
                    0,
                    180000);
        }
    }

    public static void stopLoggerTask() {
        if(loggerTimer != null) {
            loggerTimer.cancel();
            loggerTimer = null;
        }
    }

    private static class LoggerTimerTask extends TimerTask{
        private Context mContext;

        public LoggerTimerTask(Context context) {
            super();
            mContext = context;
        }

        @Override
        public void run() {
            // The three log uploads run one after another on the timer thread, not the UI thread.
            ApiClient.getInstance(mContext).sendFloatViewLog();
            ApiClient.getInstance(mContext).sendLoginRegisterLog();
            ApiClient.getInstance(mContext).sendMenuLog();
        }
    }



    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind to it; the rest of the SDK uses its static members.
        return null;
    }
}
