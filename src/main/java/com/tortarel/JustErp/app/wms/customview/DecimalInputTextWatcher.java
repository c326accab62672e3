package com.tortarel.JustErp.app.wms.customview;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an EditText to a decimal number with at most decimalDigits places within
 * [minvalue, maxValue]. Extra decimal places are cut off; an entry that is out of range or no
 * number puts back the text from before the edit. ".5" becomes "0.5".
 */
public class DecimalInputTextWatcher implements TextWatcher {
    private final EditText mEditText;
    private final int mDecimalDigits;
    private double mMaxValue = Double.MAX_VALUE;
    private double mMinValue = -Double.MAX_VALUE;
    private String mBefore = "";

    public DecimalInputTextWatcher(EditText editText, int decimalDigits) {
        mEditText = editText;
        mDecimalDigits = decimalDigits;
    }

    public DecimalInputTextWatcher maxValue(double maxValue) {
        mMaxValue = maxValue;
        return this;
    }

    public DecimalInputTextWatcher minvalue(double minValue) {
        mMinValue = minValue;
        return this;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        mBefore = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        if (text.isEmpty()) {
            return;
        }
        String fixed = text.startsWith(".") ? "0" + text : text;
        int dot = fixed.indexOf('.');
        if (dot >= 0 && fixed.length() - dot - 1 > mDecimalDigits) {
            fixed = fixed.substring(0, dot + 1 + mDecimalDigits);
        }
        try {
            double value = Double.parseDouble(fixed);
            if (value > mMaxValue || value < mMinValue) {
                fixed = mBefore;
            }
        } catch (NumberFormatException e) {
            fixed = mBefore;
        }
        if (!fixed.equals(text)) {
            mEditText.removeTextChangedListener(this);
            mEditText.setText(fixed);
            mEditText.setSelection(fixed.length());
            mEditText.addTextChangedListener(this);
        }
    }
}
