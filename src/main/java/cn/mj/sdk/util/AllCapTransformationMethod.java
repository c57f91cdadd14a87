/*
 * Shows each of the 26 lowercase ASCII letters as the uppercase letter at the same index; all
 * other characters appear unchanged.
 */
package cn.mj.sdk.util;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows lowercase letters as capitals; the text itself is unchanged.
 */
public class AllCapTransformationMethod extends ReplacementTransformationMethod {

    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
