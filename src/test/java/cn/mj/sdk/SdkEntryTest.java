/*
 * Drives the SDK through SdkCenterManger as a game would, against the local AccountServer, and
 * checks what comes out: services started and stopped, activities opened with a route or URL
 * extra, requests the server recorded, and codes passed to callbacks. SdkTestBase's @Before runs
 * first and clears CallbackResultService's static fields and the SdkCenterManger singleton, so
 * sdk() always receives the fresh instance that onAppCreate was called on. Tests that need a user
 * go through login(), which seeds a saved account so that showloginView takes the auto-login
 * route. Replies arrive on the HTTP thread, so checks wait with await(), which pumps the main
 * looper between polls.
 */
package cn.mj.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.AccountServer.APP_ID;
import static stubserver.AccountServer.account;
import static stubserver.AccountServer.initConfig;
import static stubserver.AccountServer.lastParams;
import static stubserver.AccountServer.requests;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.mj.sdk.apiAndCallback.SdkCallBack;
import cn.mj.sdk.db.UserDataBase;
import cn.mj.sdk.entry.QianxiPayInfo;
import cn.mj.sdk.entry.Session;
import cn.mj.sdk.ui.dialog.HelpDialog;
import cn.mj.sdk.ui.dialog.WebviewDialog;
import cn.mj.sdk.util.Logger;
import cn.mj.sdk.util.PhoneInfoUtil;
import cn.mj.sdk.wvhelper.WVInterface;
import fusion.mj.means.proxy.FusionUserExtraData;
import stubserver.AccountServer;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The SDK entry as a game calls it: SdkCenterManger -> SdkApiImpl, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SdkEntryTest extends SdkTestBase {

    /**
     * Base URL that SDK pages are expected to open under; tests compare each started webview_url
     * extra against it plus a path such as "center" or "pay?order_id=<id>".
     */
    private static final String SERVER = "http://127.0.0.1:" + AccountServer.PORT + "/";
    private SdkCenterManger sdk;
    /**
     * Every SdkCallBack call lands here as {code, msg} in arrival order, so tests read results by
     * position and wait on its size.
     */
    private final List<Object[]> results = new ArrayList<Object[]>();
    private final SdkCallBack callBack = (code, msg) -> results.add(new Object[]{code, msg});

    @Before
    public void sdk() {
        // Runs after the base class has set the singleton field to null, so getInstance returns
        // the instance set up for this test rather than one from an earlier test.
        sdk = SdkCenterManger.getInstance();
    }

    @Test
    public void initStartsServiceAndTimersAndLoginOpensOnTheFirstRoute() {
        // A log entry is recorded before init; the await below expects init's timers to produce
        // both a /red_dot and a log/login_register request.
        LoginActivity.recordLog(app, 1);
        assertEquals(0, init(APP_ID));
        // getNextStartedService pops the oldest queued start, so init must have started
        // CallbackResultService before anything else.
        assertEquals(CallbackResultService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        await(() -> requests().contains("/red_dot") && requests().contains("log/login_register"));
        assertFalse(CallbackResultService.isAutoPhoneLogin);
        sdk.showloginView(game, loginCallback);
        // With no line number on the device, login opens LoginActivity on the "first" route.
        assertEquals("first", route());
        // Once the telephony shadow reports a line number, a second init sets isAutoPhoneLogin and
        // login switches to the "phone/login/auth" route.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("13800138000");
        assertEquals(0, init(APP_ID));
        assertTrue(CallbackResultService.isAutoPhoneLogin);
        sdk.showloginView(game, loginCallback);
        assertEquals("phone/login/auth", route());
        login();
        // After a successful login, showReloginView must drop mSession and reopen on the account
        // login route.
        sdk.showReloginView(game, loginCallback);
        assertNull(CallbackResultService.mSession);
        assertEquals("account/login", route());
    }

    @Test
    public void chargeNeedsLoginAndSucceedsOnlyWhenPaid() {
        QianxiPayInfo pay = new QianxiPayInfo();
        pay.cpOrderId = "cp-1";
        pay.productName = "gems";
        pay.amount = 600;
        List<Object[]> charges = new ArrayList<Object[]>();
        // Called before any login, showChargeView answers synchronously with a single nonzero
        // code, so no await is needed for the first entry.
        sdk.showChargeView(game, pay, (code, orderId) -> charges.add(new Object[]{code, orderId}));
        assertEquals(1, charges.size());
        assertNotEquals(0, charges.get(0)[0]);
        login();
        sdk.showChargeView(game, pay, (code, orderId) -> charges.add(new Object[]{code, orderId}));
        // After login the order is created on the server, but the code is still nonzero because
        // nothing is paid yet; the returned order id must match a server order carrying cp-1.
        await(() -> charges.size() == 2);
        String orderId = (String) charges.get(1)[1];
        assertNotEquals(0, charges.get(1)[0]);
        assertEquals("cp-1", AccountServer.order(orderId).get("cp_order_id"));
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(CommonWebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(SERVER + "pay?order_id=" + orderId, page.getStringExtra("webview_url"));
        // Payment is marked by the game's cpOrderId, so a third charge with the same cp-1 order
        // must report code 0.
        AccountServer.markPaid("cp-1");
        sdk.showChargeView(game, pay, (code, id) -> charges.add(new Object[]{code, id}));
        await(() -> charges.size() == 3);
        assertEquals(0, charges.get(2)[0]);
    }

    @Test
    public void floatBallRedDotAndRelease() {
        Map<String, Object> redDot = new HashMap<String, Object>();
        redDot.put("update", true);
        // With "update": true in the red_dot config, the red dot on the float ball is expected to
        // turn visible once the /red_dot reply arrives.
        initConfig().put("red_dot", redDot);
        LoginActivity.recordLog(app, 1);
        assertEquals(0, init(APP_ID));
        sdk.createFloatView(new int[]{100, 200});
        View dot = view(game, "pb_float_ball_red_dot");
        // The ball is taken as the dot's parent view, so its visibility is what controlFlowView
        // toggles.
        View ball = (View) dot.getParent();
        assertEquals(View.VISIBLE, ball.getVisibility());
        await(() -> dot.getVisibility() == View.VISIBLE && requests().contains("log/login_register"));
        sdk.controlFlowView(game, false);
        assertEquals(View.GONE, ball.getVisibility());
        sdk.controlFlowView(game, true);
        assertEquals(View.VISIBLE, ball.getVisibility());
        ball.performClick();
        // Tapping the ball opens the user centre page at SERVER + "center".
        assertEquals(SERVER + "center", shadowOf(game).getNextStartedActivity().getStringExtra("webview_url"));
        Activity shop = Robolectric.buildActivity(Activity.class).setup().get();
        // Showing the ball on a different activity detaches it from the game's window and builds a
        // new ball inside shop.
        sdk.controlFlowView(shop, true);
        assertNull(ball.getParent());
        View shopBall = (View) view(shop, "pb_float_ball_red_dot").getParent();
        assertEquals(View.VISIBLE, shopBall.getVisibility());
        // DoRelease must remove the current ball and stop CallbackResultService.
        sdk.DoRelease(game);
        assertNull(shopBall.getParent());
        assertEquals(CallbackResultService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // stopped timers start again on the next init
        LoginActivity.recordLog(app, 1);
        assertEquals(0, init(APP_ID));
        // The server's request log is only reset in the base setup, so the second init brings each
        // count to exactly 2, which proves the timers restarted.
        await(() -> count("/red_dot") == 2 && count("log/login_register") == 2);
    }

    @Test
    public void realNameCheckAndPlayTimesAndRoleData() {
        login();
        String[] realName = {null};
        // The common callback receives the raw user-info string after a successful real-name
        // check; realName[0] stays null until then.
        sdk.setCommonQxSdkCallBack(params -> realName[0] = params);
        // Three bad inputs: an empty name, an impossible birth date (19900230, 30 February) and a
        // 7-digit phone. All three are rejected locally with nonzero codes and no request is sent.
        sdk.checkRealNameInfo(game, "", "110101199003074514", "13800138000", callBack);
        sdk.checkRealNameInfo(game, "Li Lei", "110101199002304514", "13800138000", callBack);
        sdk.checkRealNameInfo(game, "Li Lei", "110101199003074514", "1380013", callBack);
        assertEquals(3, results.size());
        for (Object[] result : results) {
            assertNotEquals(0, result[0]);
        }
        assertFalse(requests().contains("user/check_real_name"));
        // Birth date 20990307 passes the local format check, but the server answers code 1 with
        // its own message and the common callback is not called.
        sdk.checkRealNameInfo(game, "Li Lei", "110101209903074514", "13800138000", callBack);
        await(() -> results.size() == 4);
        assertEquals(1, results.get(3)[0]);
        assertEquals("身份证号无效", results.get(3)[1]);
        assertNull(realName[0]);
        // Valid input gives code 0, sets real_name_status "1", and the age is computed from birth
        // date 1990-03-07 to today's date.
        sdk.checkRealNameInfo(game, "Li Lei", "110101199003074514", "13800138000", callBack);
        await(() -> results.size() == 5);
        assertEquals(0, results.get(4)[0]);
        assertTrue(realName[0].contains("\"real_name_status\":\"1\""));
        assertTrue(sdk.isRealName());
        assertEquals(Period.between(LocalDate.of(1990, 3, 7), LocalDate.now()).getYears(), sdk.getUserAge());

        // Channel name and id set here are expected again in the role_data request as "ch9" and
        // "9".
        sdk.setChannelName("ch9");
        sdk.setChannelId(9);
        // A correct username and password make the server store play_times 1 and the timestamp as
        // the string last_inout; a wrong password gets code 1.
        sdk.uploadAccountTimes(game, "gamer1", "pw1234", 1700000000L, callBack);
        await(() -> results.size() == 6);
        assertEquals(0, results.get(5)[0]);
        assertEquals(1, account("gamer1").get("play_times"));
        assertEquals("1700000000", account("gamer1").get("last_inout"));
        sdk.uploadAccountTimes(game, "gamer1", "wrong1", 1L, callBack);
        await(() -> results.size() == 7);
        assertEquals(1, results.get(6)[0]);
        assertEquals("用户名或密码错误", results.get(6)[1]);

        FusionUserExtraData role = new FusionUserExtraData();
        HashMap<String, Object> spare = new HashMap<String, Object>();
        spare.put("transformLevel", "5");
        role.setSpare(spare);
        // Eight data types are submitted but only three role_data requests are expected, the last
        // of which has role id r3, r4 or r8.
        for (int type : new int[]{1, 2, 5, 6, 7, 3, 4, 8}) {
            role.setDataType(type);
            role.setRoleId("r" + type);
            sdk.submitRoleData(game, role);
        }
        await(() -> count("user/role_data") >= 3);
        // idle() after the await lets any further posted uploads run, so the count of 3 also
        // proves that nothing beyond three is sent.
        idle();
        assertEquals(3, count("user/role_data"));
        Map<String, String> sent = lastParams("role_data");
        assertTrue(sent.get("role_id").matches("r[348]"));
        assertEquals("ch9", sent.get("channel"));
        assertEquals("9", sent.get("channel_id"));
        // The spare key transformLevel must reach the server renamed to transform_level.
        assertTrue(sent.get("spare").contains("\"transform_level\":\"5\""));
    }

    @Test
    public void sessionAndUserCentreBridge() throws Exception {
        initConfig().put("help_url", "800800800_kf");
        login();
        // Uid and age come from the server's account record, and a fresh account is not
        // real-named.
        assertEquals(account("gamer1").get("user_id"), sdk.getUid());
        assertFalse(sdk.isRealName());
        assertEquals(account("gamer1").get("age"), sdk.getUserAge());
        sdk.setDebuggable(true);
        assertTrue(Logger.isDebug());
        sdk.setDebuggable(false);
        assertFalse(Logger.isDebug());
        // Landscape qualifiers are set before onResume; the centre later reports
        // screen_orientation 2, which is Configuration.ORIENTATION_LANDSCAPE.
        RuntimeEnvironment.setQualifiers("+land");
        sdk.onResume(Robolectric.buildActivity(Activity.class).setup().get());

        Intent intent = new Intent(app, CommonWebviewActivity.class).putExtra("webview_url", SERVER + "center");
        CommonWebviewActivity centre = Robolectric.buildActivity(CommonWebviewActivity.class, intent).setup().get();
        // CommonWebviewActivity puts its WebView as the first child of fl_container and registers
        // the bridge under the name "QXSDK".
        WebView web = (WebView) ((ViewGroup) view(centre, "fl_container")).getChildAt(0);
        CommonWebviewActivity.QxsdkJs js = (CommonWebviewActivity.QxsdkJs) shadowOf(web).getJavascriptInterface("QXSDK");
        // getUserInfo only returns data after a page under SERVER has started; a page on another
        // host makes it return "".
        shadowOf(web).getWebViewClient().onPageStarted(web, SERVER + "center", null);
        JSONObject info = new JSONObject(js.getUserInfo());
        assertEquals("gamer1", info.getJSONObject("user_info").getString("name"));
        assertEquals(2, info.getJSONObject("ext_footer").getInt("screen_orientation"));
        // a page of another site, reached from the centre, gets no user data
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://news.example.org/a", null);
        assertEquals("", js.getUserInfo());
        js.UpdatePassword("newpw9");
        // UpdatePassword must update both the in-memory session and the first saved session in
        // UserDataBase.
        assertEquals("newpw9", CallbackResultService.mSession.password);
        assertEquals("newpw9", UserDataBase.getInstance(app).getAllSessions()[0].password);
        js.UpdateMobile("13900139000");
        assertEquals("13900139000", CallbackResultService.mSession.mobile);
        // The string "false" clears the mobile number to "" instead of being stored as-is.
        js.UpdateMobile("false");
        assertEquals("", CallbackResultService.mSession.mobile);
        js.updaterealNameStatus(1);
        assertTrue(sdk.isRealName());
        js.updateNotice(true);
        // The defaults here are the opposite of the expected values, so a missing NOTICE_STATE key
        // fails the check.
        assertTrue(app.getSharedPreferences("qianxi_sdk", 0).getBoolean(PhoneInfoUtil.NOTICE_STATE, false));
        js.updateNotice(false);
        assertFalse(app.getSharedPreferences("qianxi_sdk", 0).getBoolean(PhoneInfoUtil.NOTICE_STATE, true));
        // the page calls these on the bridge's own thread
        onBridgeThread(js::Services);
        assertTrue(ShadowDialog.getLatestDialog() instanceof HelpDialog);
        onBridgeThread(js::showloginView);
        // Login from the bridge asks for confirmation first; confirming clears the session and
        // opens the account login route.
        click(ShadowDialog.getLatestDialog(), "tv_hint_confirm");
        assertNull(CallbackResultService.mSession);
        assertEquals("account/login", route());
    }

    /**
     * Runs call on a new thread and joins it, then idles the main looper so anything the call
     * posted to the UI thread has run before the asserts.
     */
    private static void onBridgeThread(Runnable call) throws InterruptedException {
        Thread bridge = new Thread(call);
        bridge.start();
        bridge.join();
        idle();
    }

    @Test
    public void exitDialogAndWebviewDialogClose() {
        int[] exit = {-1};
        sdk.showExitView(game, (result, code) -> exit[0] = code);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(0, exit[0]);
        sdk.showExitView(game, (result, code) -> exit[0] = code);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotEquals(0, exit[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        WebviewDialog dialog = new WebviewDialog(game, SERVER + "center", "800800800", "kf");
        dialog.show();
        ViewGroup box = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((WVInterface) shadowOf((WebView) box.getChildAt(0)).getJavascriptInterface("GAMESDK")).close();
        idle();
        assertFalse(dialog.isShowing());
    }

    /** Logs in as a game does on a device with a saved account: init, showloginView, auto login. */
    private void login() {
        // The server account and the locally saved session share the same credentials, so the auto
        // login can succeed.
        AccountServer.addAccount("gamer1", "pw1234");
        Session saved = new Session();
        saved.userName = "gamer1";
        saved.password = "pw1234";
        UserDataBase.getInstance(app).update(saved);
        // Clearing mSession makes showloginView treat the user as logged out and pick the
        // auto/login route for the saved account.
        CallbackResultService.mSession = null;
        assertEquals(0, init(APP_ID));
        sdk.showloginView(game, loginCallback);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals("auto/login", intent.getStringExtra(LoginActivity.EXTRA_ROUTE));
        Robolectric.buildActivity(LoginActivity.class, intent).setup();
        // The paused main looper's clock is moved 3 s ahead so that delayed posts in LoginActivity
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> !logins.isEmpty());
        // logins.get(0) is checked, so this helper expects to produce the test's first login
        // report.
        assertEquals(0, logins.get(0)[0]);
    }

    private String route() {
        // The started activity is consumed from the queue, so each call reads the next route the
        // game opened.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra(LoginActivity.EXTRA_ROUTE);
    }

    /**
     * Counts exact matches in the server's request log, so "/red_dot" and "red_dot" are different
     * keys.
     */
    private static int count(String request) {
        int n = 0;
        for (String r : requests()) {
            n += r.equals(request) ? 1 : 0;
        }
        return n;
    }

    private static void click(Dialog dialog, String id) {
        // The id is looked up by name in the "cn.mj.sdk" package resources of the dialog's
        // context, then the looper is idled so the click's effects run.
        dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", "cn.mj.sdk")).performClick();
        idle();
    }
}
