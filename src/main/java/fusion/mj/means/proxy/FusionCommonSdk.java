package fusion.mj.means.proxy;

import android.app.Activity;

import cn.mj.sdk.SdkCenterManger;
import cn.mj.sdk.apiAndCallback.ExitCallback;

/**
 * The channel's face to the shared layer: its key (prefix of the channel's meta-data and resource
 * names) and the exit.
 */
public class FusionCommonSdk {
    private static FusionCommonSdk instance;

    public static synchronized FusionCommonSdk getInstance() {
        if (instance == null)
            instance = new FusionCommonSdk();
        return instance;
    }

    public static String getKey() {
        return "qianxi";
    }

    /**
     * Shows the SDK's exit dialog; on confirm (code 0) the activity finishes.
     */
    public void FusionExit(final Activity activity) {
        SdkCenterManger.getInstance().showExitView(activity, new ExitCallback() {
            @Override
            public void onFinish(String result, int resultCode) {
                if (resultCode == 0)
                    activity.finish();
            }
        });
    }
}
