package cn.mj.sdk.util;

import android.content.Context;

/**
 * Resource id of a type (layout, id, style, ...) looked up by name in the app's package.
 */
public class ResIdManger {

    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
