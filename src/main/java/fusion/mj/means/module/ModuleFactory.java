/*
 * Singleton that creates the channel module on first request and returns that same module
 * afterwards.
 */
package fusion.mj.means.module;

import android.app.Activity;

import fusion.mj.communal.utils.various.ResUtils;

public class ModuleFactory {
    private static ModuleFactory instance;
    private CommonInterface channelModule;

    public static synchronized ModuleFactory getInstance() {
        if (instance == null)
            instance = new ModuleFactory();
        return instance;
    }

    public CommonInterface getChannelModule(Activity activity) {
        // Runs on every call, not just the first, pointing ResUtils at the application context so
        // the activity is not held.
        ResUtils.getInstance().init(activity.getApplicationContext());
        if (channelModule == null)
            channelModule = new MjChannelModule();
        return channelModule;
    }
}
