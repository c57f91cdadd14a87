/*
 * Host-side example of driving the SDK through SdkCenterManger. On creation it hands over the
 * Application and initializes with fixed demo credentials. It asks for the login screen only when
 * the init callback reports code 0, and it prints both results. Each resume is forwarded to the
 * SDK as well.
 */
package cn.mj.example;

import android.app.Activity;
import android.os.Bundle;

import cn.mj.sdk.SdkCenterManger;
import cn.mj.sdk.apiAndCallback.InitCallback;
import cn.mj.sdk.apiAndCallback.LoginCallback;
import cn.mj.sdk.entry.QianxiinitInfo;

/**
 * The example game: the host's part only. The splash screen opens it (manifest meta-data
 * qianxi_entryactivity); it starts the SDK, asks for the login screen and prints what the SDK reports.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkCenterManger.getInstance().onAppCreate(getApplication());

        QianxiinitInfo info = new QianxiinitInfo();
        info.appId = "10001";
        info.appKey = "demo_key";
        info.clientSecret = "demo_secret";
        // The login request is made from inside the init callback, so it is sent only after init
        // has reported its result.
        SdkCenterManger.getInstance().init(this, info, new InitCallback() {
            @Override
            public void callback(int retCode, String msg) {
                System.out.println("init: code=" + retCode + " msg=" + msg);
                // Any non-zero code ends the flow here: no login screen is requested and only the
                // init line is printed.
                if (retCode == 0) {
                    SdkCenterManger.getInstance().showloginView(GameActivity.this, new LoginCallback() {
                        @Override
                        public void callback(int retCode, String uid, String timestamp, String sign, String msg,
                                             int age, int realNameStatus, int isVisitor) {
                            // Only code, uid, msg, age and real-name status are printed;
                            // timestamp, sign and the visitor flag arrive but are not used.
                            System.out.println("login: code=" + retCode + " uid=" + uid + " msg=" + msg
                                    + " age=" + age + " realNameStatus=" + realNameStatus);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume is forwarded on every return to the game, not only after the first creation.
        SdkCenterManger.getInstance().onResume(this);
    }
}
