/*
 * Typed reads and writes on one private SharedPreferences file. Every setter saves with apply, so
 * a later read sees the value at once while the disk write runs in the background.
 */
package cn.mj.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's SharedPreferences.
 */
public class SpUtils {

    private static final String SP_NAME = "qianxi_sdk";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static void setIntValue(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }

    public static int getIntValue(Context context, String key) {
        // A missing key reads as 0, so a stored 0 and no entry look alike.
        return getSp(context).getInt(key, 0);
    }

    public static void setStringValue(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    public static String getStringValue(Context context, String key) {
        return getSp(context).getString(key, null);
    }
}
