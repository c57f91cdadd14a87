/*
 * Keeps every second character from index 0: "abcde" gives "ace", and an empty string gives an
 * empty one.
 */
package cn.mj.sdk.util;

public class StrUtil {

    /**
     * The characters at the even indices 0, 2, 4, ...
     */
    public static String getEvenStr(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i += 2) {
            sb.append(str.charAt(i));
        }
        return sb.toString();
    }
}
