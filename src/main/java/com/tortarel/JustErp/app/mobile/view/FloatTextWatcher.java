/*
 * Limits an EditText's text to a set number of integer and decimal digits by editing the Editable
 * in afterTextChanged. Each edit returns at once because editing the Editable calls
 * afterTextChanged again, and that pass checks the rest. For example, with (8, 2), pasting
 * "123456789.123" first becomes "12345678.123", then "12345678.12".
 */
package com.tortarel.JustErp.app.mobile.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 金额 / 小数输入限制：整数部分最多 integerLength 位，小数部分最多 decimalLength 位。
 * 例如 new FloatTextWatcher(8, 2) 时 "123456789" 截为 "12345678"，"1.234" 截为 "1.23"，"." 补为 "0."
 */
public class FloatTextWatcher implements TextWatcher {

    private final int integerLength;
    private final int decimalLength;

    public FloatTextWatcher(int integerLength, int decimalLength) {
        this.integerLength = integerLength;
        this.decimalLength = decimalLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        if (text.length() == 0) {
            return;
        }
        // 以小数点开头时前面补 0
        if (text.startsWith(".")) {
            s.insert(0, "0");
            return;
        }
        int dot = text.indexOf('.');
        String integerPart = dot >= 0 ? text.substring(0, dot) : text;
        // 整数部分超长时删掉多出的位
        if (integerPart.length() > integerLength) {
            // Only the digits after the limit are removed, so any decimal part is kept:
            // "123456789.5" becomes "12345678.5".
            s.delete(integerLength, integerPart.length());
            return;
        }
        if (dot >= 0) {
            // With no decimals allowed, the dot and everything after it are removed: "12.5"
            // becomes "12".
            if (decimalLength <= 0) {
                s.delete(dot, text.length());
                return;
            }
            // 小数部分超长时删掉多出的位
            int decimalCount = text.length() - dot - 1;
            if (decimalCount > decimalLength) {
                s.delete(dot + 1 + decimalLength, text.length());
            }
        }
    }
}
