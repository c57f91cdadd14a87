/*
 * Robolectric tests that drive the SDK through its screens against the AccountServer in
 * stubserver. They cover init with a saved account, a wrong app id and an unreachable API url;
 * login replies that fail the server check or the payload check; an account surviving restarts and
 * a phone login; and the input rules. Results are read from CallbackResultService's static isInit
 * and mSession, the logins list, toasts and the stored files. Because those statics persist, tests
 * clear mSession by hand before re-running init.
 */
package cn.mj.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.os.Environment;

import cn.mj.sdk.apiAndCallback.ApiClient;
import cn.mj.sdk.db.UserDataBase;
import cn.mj.sdk.entry.UserInfo;
import cn.mj.sdk.ui.account.login.LoginContract;
import cn.mj.sdk.ui.account.login.LoginPresenter;
import cn.mj.sdk.util.FileUtil;
import cn.mj.sdk.util.UserFileUtil;
import cn.mj.sdk.util.Utils;
import stubserver.AccountServer;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreServicesTest extends SdkTestBase {

    /**
     * Opens the account login route, types both fields by resource name and taps login. It does
     * not wait, so callers await the outcome.
     */
    private LoginActivity login(String user, String pwd) {
        LoginActivity activity = openLogin("account/login");
        type(activity, "pb_login_account_username", user);
        type(activity, "pb_login_account_password", pwd);
        click(activity, "pb_login_account_login");
        return activity;
    }

    @Test
    public void initLoadsSavedAccountAndRefusesWrongAppOrNoNetwork() {
        // An account saved before init must become the session and the first stored session.
        FileUtil.saveUserInfo(app, "zmuser01", "zmpwd01");
        // init returns 0 on success and 1 on failure in these tests.
        assertEquals(0, init(AccountServer.APP_ID));
        assertTrue(CallbackResultService.isInit);
        assertEquals("zmuser01", CallbackResultService.mSession.userName);
        assertEquals("zmpwd01", CallbackResultService.mSession.password);
        assertEquals("zmuser01", UserDataBase.getInstance(app).getAllSessions()[0].userName);
        assertTrue(new File(app.getFilesDir(), "INIT.DAT").exists());

        // An unknown app id fails, clears isInit and names the id in a toast.
        assertEquals(1, init("99999"));
        assertFalse(CallbackResultService.isInit);
        assertTrue(getTextOfLatestToast().toString().contains("99999"));

        // Points the qianxi_api_url meta-data at local port 1, so even the right app id now fails.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("qianxi_api_url", "http://127.0.0.1:1/");
        assertEquals(1, init(AccountServer.APP_ID));
    }

    @Test
    public void accountRepliesAreCheckedAndDecrypted() {
        init(AccountServer.APP_ID);
        AccountServer.addAccount("player01", "secret01");
        LoginActivity activity = login("player01", "wrong01");
        // Waits until the server has seen the login request and some toast has appeared.
        await(() -> AccountServer.requests().contains("user/login") && getTextOfLatestToast() != null);
        assertEquals("player01", AccountServer.lastParams("login").get("user_name"));
        assertEquals("\u7528\u6237\u540d\u6216\u5bc6\u7801\u9519\u8bef", getTextOfLatestToast());
        assertNull(CallbackResultService.mSession);

        LoginPresenter presenter = new LoginPresenter((LoginContract.View) shown(activity));
        // A reply with code 0 is still refused when its data payload fails the check: false, an
        // error toast, no session and no login callback.
        assertFalse(presenter.dealLoginResult(0, app,
                "{\"code\":0,\"msg\":\"ok\",\"data\":{\"d\":\"QUJDREVGR0hJSktMTU5PUA==\",\"ts\":\"1\"}}"));
        // Runs queued work so the toast is up before it is read.
        idle();
        assertEquals("\u7f51\u7edc\u5f02\u5e38", getTextOfLatestToast());
        assertNull(CallbackResultService.mSession);
        assertTrue(logins.isEmpty());
    }

    @Test
    public void savedAccountComesBackOnNextStart() throws Exception {
        init(AccountServer.APP_ID);
        AccountServer.addAccount("player02", "secret02");
        login("player02", "secret02");
        await(() -> !logins.isEmpty());
        assertEquals(0, logins.get(0)[0]);
        assertEquals("secret02", UserDataBase.getInstance(app).getAllSessions()[0].password);
        // The account list file lists the new account first, with its password.
        UserInfo listed = UserFileUtil.getInstance(app.getFilesDir()
                + "/Android/data/qianxi/USER.DAT").getUsers().get(0);
        assertEquals("player02", listed.getUserName());
        assertEquals("secret02", listed.getUserPassword());
        assertEquals("player02", FileUtil.getUserInfo(app).getUserName());
        // the passwords stay in the app's own storage, none in shared storage
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Android/data/qianxi").exists());

        // bind a phone on the stand-in; a new process logs in by its code: the saved password stays
        LoginActivity bind = openLogin("bind/phone");
        // Enters the phone number, asks for a code and fills the code field, naming each view by
        // resource id.
        code(bind, "13677778888", "pb_bind_phone_add_name", "pb_bind_phone_get_code", "pb_bind_phone_add_code");
        click(bind, "pb_bind_phone_add_commit");
        await(() -> logins.size() == 2);
        // Clearing ApiClient's static instance and mSession makes the next init start from
        // scratch.
        Field client = ApiClient.class.getDeclaredField("instance");
        client.setAccessible(true);
        client.set(null, null);
        CallbackResultService.mSession = null;
        assertEquals(0, init(AccountServer.APP_ID));
        LoginActivity phone = openLogin("phone/login");
        code(phone, "13677778888", "pb_login_phone_number", "pb_login_phone_get_code", "pb_login_phone_code");
        click(phone, "pb_login_phone_game_login");
        await(() -> logins.size() == 3);
        // The phone login maps to the same account and leaves its stored password unchanged.
        assertEquals("player02", CallbackResultService.mSession.userName);
        assertEquals("secret02", UserDataBase.getInstance(app).getAllSessions()[0].password);

        CallbackResultService.mSession = null;
        // A plain init, with no login screen, restores the saved account as the session.
        assertEquals(0, init(AccountServer.APP_ID));
        assertEquals("player02", CallbackResultService.mSession.userName);
        assertEquals("secret02", CallbackResultService.mSession.password);
    }

    @Test
    public void inputRulesAndRandomNames() {
        assertTrue(Utils.phoneValidation("13800138000"));
        assertFalse(Utils.phoneValidation("23800138000") || Utils.phoneValidation("1380013800"));
        // A final X and a leap day, 20000229, are accepted; 19900230, month 13, a lowercase x and
        // 16 characters are not.
        assertTrue(Utils.idNumberValidation("11010519491231002X") && Utils.idNumberValidation("110105200002290011"));
        assertFalse(Utils.idNumberValidation("110105199002300011") || Utils.idNumberValidation("110105190013010011")
                || Utils.idNumberValidation("11010519491231002x") || Utils.idNumberValidation("1101051949123100"));
        assertTrue(Utils.usernameValidationForLogin("abcde") && Utils.usernameValidationForLogin("12345"));
        // The last one is 21 characters.
        assertFalse(Utils.usernameValidationForLogin("abcd") || Utils.usernameValidationForLogin("abc_de")
                || Utils.usernameValidationForLogin("a1234567890123456789z"));
        assertTrue(Utils.usernameValidationForRegister("abc12"));
        assertFalse(Utils.usernameValidationForRegister("abcdef") || Utils.usernameValidationForRegister("123456"));
        assertTrue(Utils.passwordValidation("abc123") && Utils.passwordValidation("12345678901234567890"));
        assertFalse(Utils.passwordValidation("abc12") || Utils.passwordValidation("abc 123")
                || Utils.passwordValidation("123456789012345678901"));
        // Each of 200 random results must pass both rules; being random, a failure may not repeat
        // on every run.
        for (int i = 0; i < 200; i++) {
            String random = Utils.getRandomUserNameOrPassword();
            assertTrue(random, Utils.usernameValidationForRegister(random) && Utils.passwordValidation(random));
        }
    }
}
