/*
 * Drives the SDK's LoginActivity under Robolectric through each sign-in and registration route,
 * against AccountServer, and checks both the screens and the server's records. Most tests open a
 * route with start, which runs init with AccountServer.APP_ID first, or reopen the already
 * initialised SDK with openLogin. They then type and click by view-id name and wait for an entry
 * in logins. assertLoggedIn consumes that entry, so a test that logs in twice needs one
 * assertLoggedIn per login. Request counts from sent show which attempts the screens stopped
 * before they reached the server, and clock moves the main looper through timed steps.
 */
package cn.mj.sdk.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.LoginActivity;
import cn.mj.sdk.SdkTestBase;
import cn.mj.sdk.ui.account.auth.phone.PhoneLoginAuthFragment;
import cn.mj.sdk.ui.account.login.FirstFragment;
import cn.mj.sdk.ui.account.login.account.AccountLoginFragment;
import cn.mj.sdk.ui.account.login.phone.PhoneLoginFragment;
import cn.mj.sdk.util.FileUtil;
import stubserver.AccountServer;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1-7 of the login and register screens, from the screen to the game's LoginCallback. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest extends SdkTestBase {

    /**
     * An 11-digit number starting with 1, the only form AccountServer.sendCode accepts; it serves
     * as the device's line-1 number and, after one-tap sign-in, as the account name too.
     */
    private static final String PHONE = "13800138000";

    private static String text(LoginActivity a, String id) {
        // Works for any TextView subclass, EditText and Button included; a view of another type
        // fails the test with ClassCastException.
        return ((TextView) view(a, id)).getText().toString();
    }

    private static void agree(LoginActivity a) {
        ((CheckBox) view(a, "pb_login_acceptAgreement")).setChecked(true);
    }

    /** Waits for the LoginCallback and checks it reports success for user's uid; a reply clears the list. */
    private void assertLoggedIn(String user) {
        await(() -> !logins.isEmpty());
        assertEquals(0, logins.get(0)[0]);
        // The server keeps user_id as a String (createAccount numbers them from 100001), so the
        // callback's second value must be that same String.
        assertEquals(AccountServer.account(user).get("user_id"), logins.get(0)[1]);
        // Without the clear, a later assertLoggedIn would pass at once on this old entry instead
        // of waiting for the next login.
        logins.clear();
    }

    private static long sent(String call) {
        // handle records API calls as "ct/ac" and pages by their path, so a call name such as
        // "user/login" never matches a page request.
        return AccountServer.requests().stream().filter(call::equals).count();
    }

    private LoginActivity start(String route) {
        // init/init fails unless app_id and app_key match the server's, so a non-zero result here
        // means the screen would open on an uninitialised SDK.
        assertEquals(0, init(AccountServer.APP_ID));
        return openLogin(route);
    }

    private static void clock(int seconds) {
        // The main looper is paused, so delayed UI work runs only when this moves its clock; tasks
        // due within the span run in order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void accountLoginFromFirst() {
        AccountServer.addAccount("player01", "secret1");
        LoginActivity a = start("first");
        // Without the agreement ticked, the click only raises a toast and the screen stays on
        // FirstFragment.
        click(a, "pb_login_account_register");
        assertEquals("请勾选<网络服务协议与隐私协议>", getTextOfLatestToast());
        assertTrue(shown(a) instanceof FirstFragment);
        agree(a);
        click(a, "pb_login_account_register");
        assertTrue(shown(a) instanceof AccountLoginFragment);
        type(a, "pb_login_account_username", "player01");
        type(a, "pb_login_account_password", "secret1");
        click(a, "pb_login_account_login");
        assertLoggedIn("player01");
        assertTrue(a.isFinishing());
        // One login request in all: the rejected click at 74 never reached the server.
        assertEquals(1, sent("user/login"));
    }

    @Test
    public void autoLoginWithSavedAccount() {
        AccountServer.addAccount("player01", "secret1");
        FileUtil.saveUserInfo(app, "player01", "secret1");
        LoginActivity a = start("auto/login");
        assertEquals("player01", text(a, "pb_login_auto_username"));
        // Two seconds after opening, the auto-login has not fired; one more second at 96 fires it,
        // so the delay lies between 2 and 3 seconds.
        clock(2);
        assertTrue(logins.isEmpty());
        clock(1);
        assertLoggedIn("player01");
        a = openLogin("auto/login");
        // Tapping change account on a fresh auto-login screen moves to the account form with the
        // saved name filled in.
        click(a, "pb_login_auto_change_account");
        assertTrue(shown(a) instanceof AccountLoginFragment);
        assertEquals("player01", text(a, "pb_login_account_username"));
        // Four seconds is past the auto-login delay; the count of one at 103 comes from the first
        // login, so switching accounts cancels the pending auto-login.
        clock(4);
        assertEquals(1, sent("user/login"));
    }

    @Test
    public void phoneLoginWithSmsCode() throws Exception {
        // With a line-1 number the one-tap route signs in at once; the server then creates an
        // account named PHONE with PHONE as its mobile, which the SMS login below looks up by
        // phone.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(PHONE);
        start("phone/login/auth");
        assertLoggedIn(PHONE);
        LoginActivity a = openLogin("phone/login");
        type(a, "pb_login_phone_number", PHONE);
        click(a, "pb_login_phone_get_code");
        // The button turns into a countdown only after send_code has answered, so the test waits
        // for it rather than checking at once.
        await(() -> !view(a, "pb_login_phone_get_code").isEnabled());
        assertEquals("60s", text(a, "pb_login_phone_get_code"));
        type(a, "pb_login_phone_code", "0");
        click(a, "pb_login_phone_game_login");
        // checkCode removes the pending code only when it matches, so after this failure the real
        // code is still accepted at 121.
        await(() -> "验证码错误".equals(getTextOfLatestToast()));
        assertTrue(logins.isEmpty());
        Thread.sleep(1000);
        // lastSmsCode gives the 6-digit code the server generated, as the phone would have
        // received it.
        type(a, "pb_login_phone_code", AccountServer.lastSmsCode(PHONE));
        click(a, "pb_login_phone_game_login");
        assertLoggedIn(PHONE);
    }

    @Test
    public void oneTapLoginOnlyWithPhoneNumber() {
        LoginActivity a = start("first");
        agree(a);
        // With no line-1 number on the device, the phone button leads to the SMS form rather than
        // to one-tap sign-in.
        click(a, "pb_login_phone_phone_register");
        assertTrue(shown(a) instanceof PhoneLoginFragment);
        // Opening the one-tap route directly without a number makes the token request fail; the
        // screen shows a toast, falls back to FirstFragment and reports no login.
        a = openLogin("phone/login/auth");
        assertEquals("获取loginToken失败", getTextOfLatestToast());
        assertTrue(shown(a) instanceof FirstFragment);
        assertTrue(logins.isEmpty());
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(PHONE);
        // Same steps as 128 to 130, but with a number on the device the tap now opens
        // PhoneLoginAuthFragment and signs in.
        a = start("first");
        agree(a);
        click(a, "pb_login_phone_phone_register");
        assertTrue(shown(a) instanceof PhoneLoginAuthFragment);
        assertLoggedIn(PHONE);
        assertTrue(CallbackResultService.isLogin);
    }

    @Test
    public void quickRegister() {
        LoginActivity a = start("quick/register");
        // With reg_auto_pwd_cfg at its default 0 the quick form leaves the password empty.
        assertEquals("", text(a, "pb_register_account_password"));
        // initConfig is the server's live map; the change applies from the next init, which start
        // runs at 150.
        AccountServer.initConfig().put("reg_auto_pwd_cfg", 1);
        a = start("quick/register");
        String name = text(a, "pb_register_account_username");
        String pwd = text(a, "pb_register_account_password");
        assertFalse(view(a, "pb_register_account_password").isFocusable());
        click(a, "pb_register_account_register");
        assertLoggedIn(name);
        // The password shown on the form is the one the server stored, so the screen generated it
        // and sent it unchanged.
        assertEquals(pwd, AccountServer.account(name).get("password"));
        // register marks a visitor only when reg_channel is "1", so the quick form must send that
        // value; the plain form at 175 does not.
        assertEquals(1, AccountServer.account(name).get("is_visitor"));
        // After a quick registration exactly one .png file is in external storage's DCIM folder.
        String[] shots = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).list();
        assertEquals(1, shots.length);
        assertTrue(shots[0].endsWith(".png"));
    }

    @Test
    public void accountRegister() {
        LoginActivity a = start("account/register");
        type(a, "pb_register_account_username", "abcdefg");
        type(a, "pb_register_account_password", "secret1");
        click(a, "pb_register_account_register");
        assertEquals("\u7528\u6237\u540d\u9700\u4e3a5-20\u4f4d\u5b57\u6bcd\u4e0e\u6570\u5b57\u7ec4\u5408", getTextOfLatestToast());
        a = openLogin("account/register");
        // The reopened form fills the username in itself; the test keeps that name and supplies
        // only a password.
        String name = text(a, "pb_register_account_username");
        type(a, "pb_register_account_password", "secret1");
        click(a, "pb_register_account_register");
        assertLoggedIn(name);
        assertEquals(0, AccountServer.account(name).get("is_visitor"));
        assertEquals(1, sent("user/register"));
    }

    @Test
    public void accountRealNameRegister() {
        // init runs here directly because realNameForm opens the register screen itself through
        // openLogin.
        assertEquals(0, init(AccountServer.APP_ID));
        LoginActivity a = realNameForm("11010119900231123X");
        click(a, "pb_register_real_name_account_register");
        assertEquals("\u8eab\u4efd\u8bc1\u683c\u5f0f\u9519\u8bef", getTextOfLatestToast());
        a = realNameForm("11010120000101123X");
        String name = text(a, "pb_register_real_account_name_username");
        click(a, "pb_register_real_name_account_register");
        await(() -> !logins.isEmpty());
        // The server's ageOf gives the completed years from 2000-01-01 to today, the same Period
        // sum as here; the callback's fourth value must carry that age.
        assertEquals(Period.between(LocalDate.of(2000, 1, 1), LocalDate.now()).getYears(), logins.get(0)[3]);
        assertEquals(1, logins.get(0)[4]);
        assertLoggedIn(name);
        assertEquals(1, sent("user/register_real_name"));
    }

    private LoginActivity realNameForm(String idNumber) {
        LoginActivity a = openLogin("account/realname/register");
        type(a, "pb_register_real_name_account_password", "secret1");
        type(a, "pb_register_real_name", "张三");
        type(a, "pb_register_real_name_id_number", idNumber);
        return a;
    }
}
