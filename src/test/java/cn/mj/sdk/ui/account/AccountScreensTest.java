/*
 * Exercises LoginActivity's screens directly: openLogin picks a route, views are found by resource
 * name, typed into and clicked, and results are read from the LoginCallback reports in logins,
 * from toasts and from AccountServer's records. Server config set through initConfig() before
 * register() or init() decides which follow-up fragment appears after an account register
 * (real-name or bind-phone) and whether it can be closed. Other tests cover the saved-account
 * drop-down, the password eye, the help dialog's copy button, agreement and policy links, ten taps
 * that turn on debug logging, and tap counters uploaded with the login_register log.
 */
package cn.mj.sdk.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;
import static stubserver.AccountServer.account;
import static stubserver.AccountServer.initConfig;
import static stubserver.AccountServer.lastParams;
import static stubserver.AccountServer.lastSmsCode;
import static stubserver.AccountServer.requests;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.CommonWebviewActivity;
import cn.mj.sdk.LoginActivity;
import cn.mj.sdk.SdkTestBase;
import cn.mj.sdk.entry.UserInfo;
import cn.mj.sdk.ui.account.other.bind.BindPhoneFragment;
import cn.mj.sdk.ui.account.other.realname.RealNameFragment;
import cn.mj.sdk.util.Logger;
import cn.mj.sdk.util.ResourceUtil;
import cn.mj.sdk.util.SpUtils;
import cn.mj.sdk.util.UserFileUtil;
import stubserver.AccountServer;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 8-15 of the login screens: phone register, real-name and bind-phone steps, account screen extras, tap logs. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends SdkTestBase {

    /**
     * A valid 11-digit number, used for register and bind flows and as the server key for the
     * account created from it.
     */
    private static final String PHONE = "13900000001";
    /**
     * 18 characters with birth date 19900101; used as the valid ID, while its 17-character prefix
     * is used as the invalid one.
     */
    private static final String ID_NO = "110101199001011234";

    /**
     * Logger's state is static, so debug mode and the listener turned on by the tap test are reset
     * after every test to keep them out of the next one.
     */
    @After
    public void debugOff() {
        Logger.init(false);
        Logger.setLogListener(null);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Number of exact occurrences of call in the server's request log.
     */
    private static int count(String call) {
        return Collections.frequency(requests(), call);
    }

    /**
     * Moves the paused main looper's clock ahead by ms, running every post due in that span.
     */
    private static void clock(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Asks for a code on the screen, waits for the reply and types the code the stand-in sent. */
    /** Registers a new account on the account register screen; returns when the next screen shows or it closes. */
    private LoginActivity register() {
        LoginActivity a = openLogin("account/register");
        // The current fragment is captured so the await can tell when a new step such as real-name
        // or bind-phone has replaced it.
        Fragment before = shown(a);
        type(a, "pb_register_account_password", "abc12345");
        click(a, "pb_register_account_register");
        // Returns either when the activity finishes, with no extra step, or when a different
        // fragment is shown.
        await(() -> a.isFinishing() || shown(a) != before);
        return a;
    }

    /**
     * Waits until exactly n reports exist, then checks that the nth has code 0, the session's
     * oldId as uid, and the given real-name status.
     */
    private void assertReport(int n, int realNameStatus) {
        await(() -> logins.size() == n);
        assertEquals(0, logins.get(n - 1)[0]);
        assertEquals(CallbackResultService.mSession.oldId, logins.get(n - 1)[1]);
        assertEquals(realNameStatus, logins.get(n - 1)[4]);
    }

    @Test
    public void phoneRegister() {
        init(AccountServer.APP_ID);
        LoginActivity a = openLogin("phone/register");
        // A 7-digit number is rejected locally with a toast and sends no request, which is why
        // send_code is counted only once.
        type(a, "pb_register_phone_number", "1390000");
        click(a, "pb_register_phone_get_code");
        assertEquals("\u624b\u673a\u53f7\u683c\u5f0f\u9519\u8bef", getTextOfLatestToast());
        code(a, PHONE, "pb_register_phone_number", "pb_register_phone_get_code", "pb_register_phone_code");
        click(a, "pb_register_phone_register");
        assertReport(1, 0);
        assertEquals(1, count("user/send_code"));
        assertEquals(PHONE, account(PHONE).get("mobile"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void phoneRealNameRegister() throws InterruptedException {
        init(AccountServer.APP_ID);
        LoginActivity a = openLogin("phone/realname/register");
        code(a, PHONE, "pb_register_real_name_phone_number", "pb_register_real_name_phone_get_code", "pb_register_real_name_phone_code");
        type(a, "pb_register_real_name", "Zhang");
        // A 17-character ID number is rejected locally with a toast before any request is sent.
        type(a, "pb_register_real_name_id_number", "11010119900101123");
        click(a, "pb_register_real_name_phone_register");
        assertEquals("\u8eab\u4efd\u8bc1\u683c\u5f0f\u9519\u8bef", getTextOfLatestToast());
        // The register button's tap filter uses the wall clock, not the looper's, so only a real
        // sleep lets the second tap through.
        Thread.sleep(1050); // the register button drops taps within 1 s (wall clock)
        type(a, "pb_register_real_name_id_number", ID_NO);
        click(a, "pb_register_real_name_phone_register");
        assertReport(1, 1);
        assertEquals(1, count("user/phone_register_real_name"));
        assertEquals(1, account(PHONE).get("real_name_status"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void realNameAfterLogin() {
        init(AccountServer.APP_ID);
        // With cfg 1 the real-name step is mandatory: the close button is hidden and no report
        // arrives until the form is committed, which reports status 1.
        initConfig().put("login_real_name_cfg", 1);
        LoginActivity a = register();
        assertTrue(shown(a) instanceof RealNameFragment);
        assertEquals(View.GONE, view(a, "pb_real_name_close").getVisibility());
        assertTrue(logins.isEmpty());
        type(a, "pb_real_name_add_name", "Zhang");
        type(a, "pb_real_name_add_id_number", ID_NO);
        click(a, "pb_real_name_add_commit");
        assertReport(1, 1);
        assertEquals(1, account(CallbackResultService.mSession.userName).get("real_name_status"));
        assertTrue(a.isFinishing());

        // With cfg 2 the close button shows, and closing reports a login with real-name status 0.
        initConfig().put("login_real_name_cfg", 2);
        a = register();
        assertEquals(View.VISIBLE, view(a, "pb_real_name_close").getVisibility());
        click(a, "pb_real_name_close");
        assertReport(2, 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void bindPhoneWhenDue() {
        init(AccountServer.APP_ID);
        Map<String, Object> risk = new HashMap<String, Object>();
        // mode 2 with showtype 1 makes the bind-phone step appear with no close button, so the
        // login can only end by binding a number.
        risk.put("mode", 2);
        risk.put("showtype", 1);
        initConfig().put("risk_tips_cfg", risk);
        LoginActivity a = register();
        assertTrue(shown(a) instanceof BindPhoneFragment);
        assertEquals(View.GONE, view(a, "pb_bind_phone_close").getVisibility());
        code(a, PHONE, "pb_bind_phone_add_name", "pb_bind_phone_get_code", "pb_bind_phone_add_code");
        String right = lastSmsCode(PHONE);
        // A wrong code (the right one with "1" appended) gets a toast and no login report.
        type(a, "pb_bind_phone_add_code", right + "1");
        click(a, "pb_bind_phone_add_commit");
        await(() -> "验证码错误".equals(getTextOfLatestToast()));
        assertTrue(logins.isEmpty());
        type(a, "pb_bind_phone_add_code", right);
        click(a, "pb_bind_phone_add_commit");
        assertReport(1, 0);
        assertEquals(PHONE, CallbackResultService.mSession.mobile);
        assertEquals(PHONE, account(CallbackResultService.mSession.userName).get("mobile"));
        assertTrue(a.isFinishing());

        // mode 1, showtype 0: once a day, with a close button
        risk.put("mode", 1);
        risk.put("showtype", 0);
        a = register();
        assertEquals(View.VISIBLE, view(a, "pb_bind_phone_close").getVisibility());
        click(a, "pb_bind_phone_close");
        assertReport(2, 0);
        assertTrue(a.isFinishing());
        // On the same day the third register skips the bind step and finishes straight away.
        a = register();
        assertReport(3, 0);
        assertTrue(a.isFinishing());
        // the next day it asks again
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        // lastTime is stored as an ISO date in the default preferences, so moving it back one day
        // makes the bind step due again.
        sp.edit().putString("lastTime", LocalDate.parse(sp.getString("lastTime", "")).minusDays(1).toString()).commit();
        a = register();
        assertTrue(shown(a) instanceof BindPhoneFragment);
    }

    @Test
    public void savedAccountsDropDown() {
        UserFileUtil file = UserFileUtil.getInstance(app.getFilesDir() + "/Android/data/qianxi/USER.DAT");
        file.saveUser(new UserInfo("older01", "pwd111"));
        // The list shows the newest user first: position 1 fills older01, and clearing position 0
        // leaves only older01.
        file.saveUser(new UserInfo("newer02", "pwd222"));
        LoginActivity a = openLogin("account/login");
        click(a, "pb_login_account_select");
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(ResourceUtil.getId(a, "pb_login_select_list_view"));
        idle();
        assertEquals(2, list.getChildCount());
        // Picking an item fills both fields and closes the popup.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("older01", text(view(a, "pb_login_account_username")));
        assertEquals("pwd111", text(view(a, "pb_login_account_password")));
        assertFalse(popup.isShowing());

        click(a, "pb_login_account_select");
        // The clear button on a row removes the user from both the adapter and the file.
        list.getChildAt(0).findViewById(ResourceUtil.getId(a, "tv_login_select_account_clear")).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, file.getUsers().size());
        assertEquals("older01", file.getUsers().get(0).getUserName());
    }

    @Test
    public void passwordEyeHelpAndLinks() {
        init(AccountServer.APP_ID);
        LoginActivity a = openLogin("account/login");
        EditText pwd = view(a, "pb_login_account_password");
        // Each tap on the eye toggles between shown and masked password.
        click(a, "pb_pass_eye");
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(a, "pb_pass_eye");
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals("800800800", copyFromHelp(a));

        LoginActivity first = openLogin("first");
        click(first, "pb_login_agreement");
        // On the "first" route the agreement and policy links open CommonWebviewActivity at fixed
        // paths on the local server.
        assertEquals("http://127.0.0.1:18931/agreement", startedUrl());
        click(first, "tv_pb_login_privacy_policy");
        assertEquals("http://127.0.0.1:18931/policy", startedUrl());

        initConfig().put("help_url", "k1_k2_\u7fa4:654321");
        initConfig().put("policy_url", "");
        // Re-init picks up the new config: help copies the new number, and an empty policy_url
        // makes the policy link open nothing and show a toast.
        init(AccountServer.APP_ID);
        assertEquals("654321", copyFromHelp(a));
        click(first, "tv_pb_login_privacy_policy");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("获取隐私协议失败", getTextOfLatestToast());
    }

    private String startedUrl() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonWebviewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("webview_url");
    }

    /**
     * Opens help, taps its copy button, closes the dialog and returns the clipboard's first item.
     */
    private String copyFromHelp(LoginActivity a) {
        click(a, "pb_login_account_help");
        Dialog help = ShadowDialog.getLatestDialog();
        help.findViewById(ResourceUtil.getId(a, "btn_copy_qq")).performClick();
        help.dismiss();
        return ((ClipboardManager) app.getSystemService(ClipboardManager.class)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void tenTapsTurnOnDebugLog() {
        init(AccountServer.APP_ID);
        LoginActivity a = openLogin("account/login");
        View logo = view(a, "pb_log_config_tv");
        // Nine taps, a 2.1 s gap on the looper clock and one more tap leave debug off, because the
        // gap restarts the count; that tap and nine more make ten in a row, which turns debug on.
        for (int i = 0; i < 9; i++) {
            logo.performClick();
        }
        clock(2100);
        logo.performClick();
        assertFalse(Logger.isDebug());
        for (int i = 0; i < 9; i++) {
            logo.performClick();
        }
        assertTrue(Logger.isDebug());
        // The debug log view is expected as the last child added to the game window's decor view,
        // showing "FloatLogView show".
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        View log = decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(View.VISIBLE, log.getVisibility());
        assertTrue(text(log).contains("FloatLogView show"));
    }

    @Test
    public void tapCountsReachServer() {
        // Taps happen before init; each tapped control counts into SpUtils, giving 1 for four
        // counters while log2_4 stays 0.
        LoginActivity a = openLogin("account/login");
        click(a, "pb_login_account_help");
        ShadowDialog.getLatestDialog().dismiss();
        click(a, "pb_login_account_forget_password");
        click(a, "tv_pb_jump_login_phone");
        click(a, "tv_pb_login__phone_login");
        // Init starts the logger timer, which uploads the counters with login_register; after the
        // upload they are reset to 0 in SpUtils.
        init(AccountServer.APP_ID);
        await(() -> lastParams("login_register") != null);
        Map<String, String> p = lastParams("login_register");
        assertEquals("1", p.get("log2_1"));
        assertEquals("1", p.get("log2_2"));
        assertEquals("1", p.get("log2_3"));
        assertEquals("0", p.get("log2_4"));
        assertEquals("1", p.get("log2_5"));
        await(() -> SpUtils.getIntValue(app, "log2_5") == 0);
        assertEquals(0, SpUtils.getIntValue(app, "log2_1"));
    }
}
