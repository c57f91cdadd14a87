/*
 * Hosts the SDK's login and registration screens in a single fragment container. Route names are
 * mapped to fragment classes once, when the class loads. onCreate shows the route passed in the
 * start intent, and a back press goes to the shown fragment before the activity handles it.
 * recordLog keeps per-code tap counts in preferences for a later report.
 */
package cn.mj.sdk;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.mj.sdk.ui.BaseFragment;
import cn.mj.sdk.ui.account.auth.phone.PhoneLoginAuthFragment;
import cn.mj.sdk.ui.account.login.FirstFragment;
import cn.mj.sdk.ui.account.login.account.AccountLoginFragment;
import cn.mj.sdk.ui.account.login.auto.AutoLoginFragment;
import cn.mj.sdk.ui.account.login.phone.PhoneLoginFragment;
import cn.mj.sdk.ui.account.other.bind.BindPhoneFragment;
import cn.mj.sdk.ui.account.other.realname.RealNameFragment;
import cn.mj.sdk.ui.account.register.account.AccountRealNameRegisterFragment;
import cn.mj.sdk.ui.account.register.account.AccountRegisterFragment;
import cn.mj.sdk.ui.account.register.account.QuickRegisterFragment;
import cn.mj.sdk.ui.account.register.phone.PhoneRealNameRegisterFragment;
import cn.mj.sdk.ui.account.register.phone.PhoneRegisterFragment;
import cn.mj.sdk.util.ResourceUtil;
import cn.mj.sdk.util.SpUtils;

import fusion.mj.communal.business.BRouter;

/**
 * Host of the login screens: one fragment container (layout pb_activity_login). Started with the
 * route to show first (EXTRA_ROUTE, "first" when missing).
 */
public class LoginActivity extends FragmentActivity {

    /**
     * SdkApiImpl.openLoginActivity fills this extra with one of the route names registered below.
     */
    public static final String EXTRA_ROUTE = "route";

    static {
        // Registration runs once when the class is loaded, which is before any onCreate can call
        // jump. Because of this, every route SdkApiImpl can ask for ("first", "auto/login",
        // "phone/login/auth", "account/login") resolves to a fragment class.
        BRouter.get().register("first", FirstFragment.class);
        BRouter.get().register("account/login", AccountLoginFragment.class);
        BRouter.get().register("phone/login", PhoneLoginFragment.class);
        BRouter.get().register("phone/login/auth", PhoneLoginAuthFragment.class);
        BRouter.get().register("account/register", AccountRegisterFragment.class);
        BRouter.get().register("account/realname/register", AccountRealNameRegisterFragment.class);
        BRouter.get().register("quick/register", QuickRegisterFragment.class);
        BRouter.get().register("phone/register", PhoneRegisterFragment.class);
        BRouter.get().register("phone/realname/register", PhoneRealNameRegisterFragment.class);
        BRouter.get().register("auto/login", AutoLoginFragment.class);
        BRouter.get().register("realname", RealNameFragment.class);
        BRouter.get().register("bind/phone", BindPhoneFragment.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "pb_activity_login"));
        // After a re-creation the fragment manager restores the shown screen itself.
        if (savedInstanceState == null) {
            String route = getIntent().getStringExtra(EXTRA_ROUTE);
            // A missing extra gives null and an empty one gives ""; both fall back to the first
            // screen.
            if (TextUtils.isEmpty(route)) {
                route = "first";
            }
            // The fragment goes into pb_login_container, the same container onBackPressed looks up
            // to find the shown screen.
            BRouter.get().jump(this, ResourceUtil.getId(this, "pb_login_container"), route, null);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(ResourceUtil.getId(this, "pb_login_container"));
        // The shown fragment gets the back press first. The activity's default handling runs only
        // when that fragment is not a BaseFragment or returns false.
        if (fragment instanceof BaseFragment && ((BaseFragment<?>) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Counts a tap on a login screen under SpUtils int "log2_" + code; ApiClient sends and clears
     * the counts.
     */
    public static void recordLog(Context context, int code) {
        // Example: recordLog(context, 3) with log2_3 holding 2 stores 3.
        // ApiClient.sendLoginRegisterLog reads only codes 1 to 8, so taps recorded under any other
        // code are counted but never reported.
        String key = "log2_" + code;
        SpUtils.setIntValue(context, key, SpUtils.getIntValue(context, key) + 1);
    }
}
