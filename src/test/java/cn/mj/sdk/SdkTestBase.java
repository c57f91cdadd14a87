package cn.mj.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.mj.sdk.apiAndCallback.LoginCallback;
import cn.mj.sdk.entry.QianxiinitInfo;
import cn.mj.sdk.util.ResourceUtil;
import stubserver.AccountServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the SDK's tests share: the stand-in server, a game activity, the SDK's static state, waiting for replies. */
public abstract class SdkTestBase {

    protected Application app;
    protected Activity game;
    /** Each LoginCallback report: {retCode, uid, msg, age, realNameStatus}. */
    protected final List<Object[]> logins = new ArrayList<Object[]>();
    protected final LoginCallback loginCallback = (code, uid, ts, sign, msg, age, realName, visitor) ->
            logins.add(new Object[]{code, uid, msg, age, realName});

    @Before
    public void setUpSdk() throws Exception {
        AccountServer.start();
        AccountServer.reset();
        CallbackResultService.mSession = null;
        CallbackResultService.initResult = null;
        CallbackResultService.isInit = false;
        CallbackResultService.isLogin = false;
        CallbackResultService.isAutoPhoneLogin = false;
        CallbackResultService.loginCallBack = null;
        CallbackResultService.commonCallBack = null;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // a new SdkCenterManger per test: its SdkApiImpl keeps the receiver of the Application it was inited in
        Field instance = SdkCenterManger.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SdkCenterManger.getInstance().onAppCreate(app);
    }

    @After
    public void stopTimers() {
        CallbackResultService.stopRedDotTask();
        CallbackResultService.stopLoggerTask();
    }

    /** Inits the SDK as the example game does and returns the InitCallback's code. */
    protected int init(String appId) {
        QianxiinitInfo info = new QianxiinitInfo();
        info.appId = appId;
        info.appKey = AccountServer.APP_KEY;
        info.clientSecret = "demo_secret";
        final int[] code = {-1};
        SdkCenterManger.getInstance().init(game, info, (retCode, msg) -> code[0] = retCode);
        await(() -> code[0] != -1);
        return code[0];
    }

    /** Runs the main looper until done holds (replies arrive from the HTTP thread), at most 10 s. */
    protected static void await(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the login screen on a route, as SdkApiImpl does. */
    protected LoginActivity openLogin(String route) {
        CallbackResultService.loginCallBack = loginCallback;
        Intent intent = new Intent(app, LoginActivity.class).putExtra(LoginActivity.EXTRA_ROUTE, route);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The fragment the login screen shows. */
    protected static Fragment shown(LoginActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(ResourceUtil.getId(activity, "pb_login_container"));
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(Activity activity, String id) {
        return (T) activity.findViewById(ResourceUtil.getId(activity, id));
    }

    protected static void type(Activity activity, String id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    /** Types phone, has the stand-in send its code and types that code. */
    protected static void code(LoginActivity a, String phone, String phoneId, String getCodeId, String codeId) {
        type(a, phoneId, phone);
        click(a, getCodeId);
        await(() -> !view(a, getCodeId).isEnabled()); // the reply's countdown started
        type(a, codeId, AccountServer.lastSmsCode(phone));
    }

    protected static void click(Activity activity, String id) {
        view(activity, id).performClick();
        idle();
    }
}
