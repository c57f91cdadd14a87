/*
 * Holds nothing but a public, non-final static tag.
 */
package fusion.mj.communal.utils.various;

public class SdkFileUtil {
    public static String TAG = "SdkFileUtil";
}
