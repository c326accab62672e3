package com.tortarel.JustErp.lib.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps a number typed into a field within its size: at most intLength digits before the point
 * and, when decimalLength is above 0, at most decimalLength digits after it. Extra digits are
 * dropped as they are typed. Text that is not a number (letters, other signs) is left alone.
 * Subclasses override afterTextChanged and call super first.
 */
public class FloatTextWatcher implements TextWatcher {

    private final int mIntLength;
    private final int mDecimalLength;

    public FloatTextWatcher(int intLength, int decimalLength) {
        mIntLength = intLength;
        mDecimalLength = decimalLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s == null || s.length() == 0) {
            return;
        }
        String text = s.toString();
        if (!text.matches("-?[0-9]*\\.?[0-9]*")) {
            return;
        }
        int signLength = text.startsWith("-") ? 1 : 0;
        int point = text.indexOf('.');
        int intEnd = point >= 0 ? point : text.length();
        int intDigits = intEnd - signLength;
        if (intDigits > mIntLength) {
            // Drops the digits typed past the limit, keeping any decimal part.
            s.delete(signLength + mIntLength, intEnd);
            return;
        }
        if (point >= 0 && mDecimalLength > 0) {
            int decimals = text.length() - point - 1;
            if (decimals > mDecimalLength) {
                s.delete(point + 1 + mDecimalLength, text.length());
            }
        }
    }
}
