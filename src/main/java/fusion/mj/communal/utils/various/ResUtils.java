package fusion.mj.communal.utils.various;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Finds resources of the app package by name. ModuleFactory gives it the application context.
 */
public class ResUtils {
    private static ResUtils instance;
    private Context mContext;

    public static synchronized ResUtils getInstance() {
        if (instance == null)
            instance = new ResUtils();
        return instance;
    }

    public void init(Context context) {
        mContext = context;
    }

    /**
     * The id of the app's resource of that type and name, 0 when there is none.
     */
    public static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Null when not initialised or when the app has no drawable of that name.
     */
    public Drawable getDrawable(String name) {
        if (mContext == null)
            return null;
        int id = getId(mContext, name, "drawable");
        return id == 0 ? null : mContext.getResources().getDrawable(id);
    }
}
