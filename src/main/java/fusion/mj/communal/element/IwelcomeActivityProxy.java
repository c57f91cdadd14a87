/*
 * A module implementing this returns, through getProxy, one object whose methods mirror the splash
 * activity's lifecycle and result callbacks, each taking that activity as its first argument.
 */
package fusion.mj.communal.element;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import fusion.mj.means.callback.ICommonCallBack;

/**
 * Implemented by a channel module that wants the splash's lifecycle.
 */
public interface IwelcomeActivityProxy {
    IwelcomeActivityLifeCycle getProxy();

    interface IwelcomeActivityLifeCycle {
        /**
         * The only hook given a callback, through which the module can report success or failure
         * with a code and message.
         */
        void welcomeActivityOnCreate(Activity activity, ICommonCallBack callBack);

        void welcomeActivityOnStart(Activity activity);

        void welcomeActivityOnResume(Activity activity);

        void welcomeActivityOnPause(Activity activity);

        void welcomeActivityOnStop(Activity activity);

        void welcomeActivityOnRestart(Activity activity);

        void welcomeActivityOnDestroy(Activity activity);

        /**
         * Same arguments as Activity.onRequestPermissionsResult, after the activity.
         */
        void welcomeActivityOnRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

        /**
         * Unlike the other hooks, its name carries no welcomeActivity prefix.
         */
        void onBackPressed(Activity activity);

        void welcomeActivityOnNewIntent(Activity activity, Intent intent);

        void welcomeActivityOnWindowFocusChanged(Activity activity, boolean hasFocus);

        void welcomeActivityOnConfigurationChanged(Activity activity, Configuration newConfig);

        void welcomeActivityOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }
}
