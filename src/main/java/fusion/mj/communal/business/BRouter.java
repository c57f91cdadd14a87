package fusion.mj.communal.business;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import fusion.mj.communal.utils.various.FLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Route table: route name -> fragment class. The SDK fills it (register), screens switch with
 * jump, which puts a new instance of the route's fragment into the container in place of the
 * current one.
 */
public class BRouter {

    private static final String TAG = "BRouter";

    private static BRouter instance;

    private final Map<String, Class<? extends Fragment>> routes = new HashMap<String, Class<? extends Fragment>>();

    public static synchronized BRouter get() {
        if (instance == null) {
            instance = new BRouter();
        }
        return instance;
    }

    public void register(String route, Class<? extends Fragment> fragmentClass) {
        routes.put(route, fragmentClass);
    }

    /**
     * Replaces the fragment in containerId with a new instance of the route's fragment, args as its
     * arguments. The transaction is committed, not executed at once, so a screen may jump from
     * inside its own view creation or a callback.
     */
    public void jump(FragmentActivity activity, int containerId, String route, Bundle args) {
        Class<? extends Fragment> fragmentClass = routes.get(route);
        if (fragmentClass == null) {
            FLogger.e(TAG, "no fragment registered for route " + route);
            return;
        }
        // A closed or closing screen has nowhere to go.
        if (activity == null || activity.isFinishing()) {
            FLogger.d(TAG, "jump to " + route + " dropped, activity gone");
            return;
        }
        Fragment fragment = Fragment.instantiate(activity, fragmentClass.getName(), args);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, route)
                .commitAllowingStateLoss();
    }
}
