package cn.mj.sdk.util;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's package.
 */
public class ResourceUtil {

    public static int getId(Context context, String name) {
        return ResIdManger.getResId(context, "id", name);
    }

    public static int getLayoutId(Context context, String name) {
        return ResIdManger.getResId(context, "layout", name);
    }

    public static int getDrawableId(Context context, String name) {
        return ResIdManger.getResId(context, "drawable", name);
    }
}
