package fusion.mj.communal.utils.various;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the host app's manifest meta-data (application level).
 */
public class ManifestUtil {

    private static Bundle getMetaData(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            FLogger.Ex("fusion_sdk", e);
            return null;
        }
    }

    public static boolean getMetaBoolean(Context context, String key, boolean def) {
        Bundle metaData = getMetaData(context);
        if (metaData == null)
            return def;
        return metaData.getBoolean(key, def);
    }

    /**
     * Null when the entry is absent. A value aapt stored as a number is returned as its text.
     */
    public static String getMetaString(Context context, String key) {
        Bundle metaData = getMetaData(context);
        if (metaData == null || metaData.get(key) == null)
            return null;
        return String.valueOf(metaData.get(key));
    }
}
