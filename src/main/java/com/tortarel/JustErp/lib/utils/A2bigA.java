package com.tortarel.JustErp.lib.utils;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows the lower-case letters a-z of a field as upper case; the text itself stays as typed.
 */
public class A2bigA extends ReplacementTransformationMethod {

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
