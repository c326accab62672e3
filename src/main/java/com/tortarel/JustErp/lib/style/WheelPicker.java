/*
 * Shows a list on a NumberPicker whose values are the list indices 0..size-1, each labelled with
 * String.valueOf of its item, so the picked value is the item's index. Keyboard focus on the inner
 * field is blocked, and the wheel stops at both ends instead of wrapping.
 */
package com.tortarel.JustErp.lib.style;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel of the items of a list, each shown by its toString(); getCurrentItemPosition() is the index
 * of the item in the middle of the wheel.
 */
public class WheelPicker extends NumberPicker {

    private List<?> mData = new ArrayList<>();

    public WheelPicker(Context context) {
        super(context);
        init();
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
    }

    public void setData(List<?> data) {
        mData = data == null ? new ArrayList<>() : data;
        // The labels are cleared before the range changes, so the old array is never asked for an
        // index beyond its length. For three items the range becomes 0..2 with value 0. An empty
        // list leaves range 0..0 with no labels, so position 0 is returned even though no item
        // exists.
        setDisplayedValues(null);
        setMinValue(0);
        if (mData.isEmpty()) {
            setMaxValue(0);
            return;
        }
        String[] values = new String[mData.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(mData.get(i));
        }
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
        setValue(0);
        setWrapSelectorWheel(false);
    }

    public List getData() {
        return mData;
    }

    public int getCurrentItemPosition() {
        return getValue();
    }
}
